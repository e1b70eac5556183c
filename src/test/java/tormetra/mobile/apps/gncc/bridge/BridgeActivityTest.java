/*
 * Walks BridgeActivity's three panels (personal, first next of kin, second next of kin) as carol.
 * For each panel, step fills every field but one, expects the "enter all fields" toast and no
 * progress to the next panel, then fills that field and submits again. After the third panel a PIN
 * dialog opens. A wrong PIN must leave the server's kin record for carol's phone empty, and the
 * right one must store exactly the three specs merged. Values come from semicolon specs parsed by
 * values(), and VIEWS turns each server field name into the view it is typed into.
 */
package tormetra.mobile.apps.gncc.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;

/** The member's personal details and two next of kin, in three steps, saved after the PIN. */
public class BridgeActivityTest extends JobTest {

    /**
     * Each spec is "Field=value" pairs joined by ";", keyed by the server's field names; fields
     * for the first and second next of kin end in 1 and 2.
     */
    private static final String PERSONAL = "Country=Zambia;Division=Lusaka;Location=Kabwata;SubLocation=Site and Service;"
            + "HouseNo=7;Nationality=Zambian;Profession=Nurse;Street=Burma Road;Marital=Married;EducationLevel=Diploma";
    private static final String KIN_ONE = "FName1=John;Surname1=Mwale;DOB1=4/7/1975;Gender1=Male;EducationLevel1=Degree;"
            + "ClientRelationship1=Husband;MobileNumber1=260971300001;Email1=john@example.com;Country1=Malawi;"
            + "Nationality1=Malawian;Profession1=Farmer;Street1=Kafue Road;Idno1=313131/31/1;Marital1=Married";
    private static final String KIN_TWO = "FName2=Ruth;Surname2=Phiri;DOB2=9/3/1990;Gender2=Female;EducationLevel2=Secondary;"
            + "ClientRelationship2=Sister;MobileNumber2=260971300002;Email2=ruth@example.com;Country2=Zambia;"
            + "Nationality2=Zambian;Profession2=Tailor;Street2=Chilimbulu Road;Idno2=323232/32/1;Marital2=Single";

    /** The form's view (id name after the panel's prefix) for each server field (without its 1 or 2). */
    private static final Map<String, String> VIEWS = new HashMap<>();

    static {
        // Pairs alternate server field and view suffix; fill builds the view id as prefix + "_" +
        // suffix, so prefix "kinone" with field DOB1 resolves to kinone_dob.
        String[] pairs = {"Country", "country", "Division", "division", "Location", "location", "SubLocation", "sub_location",
                "HouseNo", "house_no", "Nationality", "nationality", "Profession", "profession", "Street", "street",
                "Marital", "marital", "EducationLevel", "education", "FName", "firstname", "Surname", "lastname",
                "DOB", "dob", "Gender", "gender", "ClientRelationship", "relation", "MobileNumber", "mobile",
                "Email", "email", "Idno", "idno"};
        // Steps by two, so pairs[i] is the key and pairs[i + 1] its view suffix.
        for (int i = 0; i < pairs.length; i += 2) {
            VIEWS.put(pairs[i], pairs[i + 1]);
        }
    }

    @Test
    public void savesAllThreeStepsAfterThePin() {
        carol();
        BridgeActivity activity = start(BridgeActivity.class);

        // Each step leaves out a different kind of field: a text box (Street), the date picker
        // (DOB1) and an email box (Email2). R.id.kinone is the panel that must stay hidden until
        // the personal step is complete.
        step(activity, "personal", PERSONAL, "Street", R.id.kinone);
        step(activity, "kinone", KIN_ONE, "DOB1", R.id.kintwo);
        // 0 means there is no next panel; completing this step opens the PIN dialog instead.
        step(activity, "kintwo", KIN_TWO, "Email2", 0);

        Dialog pin = ShadowDialog.getLatestDialog();
        EditText pinBox = pin.findViewById(R.id.PinConfirmDE);
        // carol's passcode is 3333 (see carol()), so 3334 differs by one digit and must be
        // refused.
        pinBox.setText("3334");
        pin.findViewById(R.id.PinConfirmProceed).performClick();
        waitForToast("Kindly check the pin you entered.");
        // LinkedHashMap equals any Map with the same entries, so this asserts that nothing was
        // stored for carol's phone after the refused PIN.
        assertEquals(new LinkedHashMap<String, String>(), server.kin("260971000003"));

        pinBox.setText("3333");
        pin.findViewById(R.id.PinConfirmProceed).performClick();
        // The dialog holding btn_rate is the one that appears after the save goes through.
        waitFor("the rating dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate) != null);
        // The three specs' keys never collide, because the kin keys end in 1 or 2, so merging them
        // gives every field once.
        Map<String, String> expected = values(PERSONAL);
        expected.putAll(values(KIN_ONE));
        expected.putAll(values(KIN_TWO));
        assertEquals(expected, server.kin("260971000003"));
        assertNoProgress();
    }

    /**
     * Fills one step but the field left out, is refused, fills that field and goes on: to the panel
     * next, or (0) to the PIN dialog.
     */
    private static void step(BridgeActivity activity, String prefix, String spec, String leftOut, int next) {
        Map<String, String> values = values(spec);
        values.forEach((field, value) -> {
            if (!field.equals(leftOut)) {
                fill(activity, prefix, field, value);
            }
        });
        // Counting toasts before the submit proves the refusal put up a new toast, not a same-text
        // toast left over from an earlier step.
        int toasts = ShadowToast.shownToastCount();
        submit(activity, prefix);
        // Lowercased so the check passes whatever capitalization the toast uses.
        assertEquals("enter all fields", ShadowToast.getTextOfLatestToast().toLowerCase());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        if (next != 0) {
            assertEquals(View.GONE, activity.findViewById(next).getVisibility());
        } else {
            // On the last step the refused submit must not open the PIN dialog; the latest dialog
            // is then still the DOB2 date picker, which has no PinConfirmDE.
            assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.PinConfirmDE));
        }
        fill(activity, prefix, leftOut, values.get(leftOut));
        submit(activity, prefix);
        if (next != 0) {
            assertEquals(View.VISIBLE, activity.findViewById(next).getVisibility());
        }
    }

    private static void fill(BridgeActivity activity, String prefix, String field, String value) {
        // The trailing digit is stripped first, so DOB1 and DOB2 both map to "dob"; the id is then
        // looked up by name at runtime.
        View view = activity.findViewById(activity.getResources().getIdentifier(
                prefix + "_" + VIEWS.get(field.replaceAll("\\d$", "")), "id", activity.getPackageName()));
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            // Selects by matching each shown item to the value; the loop does not break, so with
            // duplicates the last match wins, and no match leaves the selection as it was.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).equals(value)) {
                    spinner.setSelection(i);
                }
            }
        } else if (field.startsWith("DOB")) {
            // Clicking the DOB field opens a DatePickerDialog, so the date is set on that picker
            // rather than typed.
            view.performClick();
            String[] date = value.split("/");
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Spec dates are day/month/year and DatePicker months start at 0, so 4/7/1975 becomes
            // updateDate(1975, 6, 4).
            picker.updateDate(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits until the picker's result has been written into the field.
            waitFor("the date of birth", () -> ((EditText) view).length() > 0);
        } else {
            ((EditText) view).setText(value);
        }
    }

    /** Clicks the step's button, the last view of its panel. */
    private static void submit(BridgeActivity activity, String prefix) {
        // The personal panel is R.id.personnal; any prefix other than personal and kinone falls
        // through to the kintwo panel.
        ViewGroup panel = activity.findViewById(prefix.equals("personal") ? R.id.personnal
                : prefix.equals("kinone") ? R.id.kinone : R.id.kintwo);
        // Relies on the step's button being its panel's last child.
        panel.getChildAt(panel.getChildCount() - 1).performClick();
    }

    private static Map<String, String> values(String spec) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : spec.split(";")) {
            // Splits at the first "=", so a value may contain "=" itself; a repeated key keeps its
            // first position but takes the later value.
            values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return values;
    }
}
