package tormetra.mobile.apps.gncc.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;

/** The member's messages with their replies, and sending one. */
public class MessageTest extends JobTest {

    @Test
    public void readsTheMessagesAndSendsOne() {
        alice();
        Message activity = start(Message.class);
        ListView list = activity.findViewById(R.id.lnlistview);
        waitFor("the messages", () -> list.getAdapter() != null);
        List<String> rows = rows(list);
        assertEquals(3, rows.size());
        assertEquals("Can I raise my loan limit? | 2025-11-20 14:05 | Your limit grows with your shares. Kindly keep saving."
                + " | 2025-11-21 08:30", rows.get(1));
        assertEquals("Is the office open on Saturday? | 2025-12-01 10:00 |  | ", rows.get(2));

        activity.findViewById(R.id.msgtosendbtn).performClick();
        waitForToast("Kindly enter the message to be sent!");
        assertNull(started(activity));

        EditText text = activity.findViewById(R.id.msgtosend);
        text.setText("Please send me my statement.");
        activity.findViewById(R.id.msgtosendbtn).performClick();
        waitForToast("success");
        assertEquals("", text.getText().toString());
        Message reloaded = follow(activity, Message.class);
        ListView newList = reloaded.findViewById(R.id.lnlistview);
        waitFor("the reloaded messages", () -> newList.getAdapter() != null);
        rows = rows(newList);
        assertEquals(4, rows.size());
        assertEquals("Please send me my statement.", rows.get(3).split(" \\| ")[0]);
    }

    @Test
    public void showsAFourCharacterReply() {
        server.answer("messages", 200, "{\"success\":1,\"mymessages\":[{\"mymessage\":\"Open today?\","
                + "\"enquirytime\":\"2025-12-01 10:00\",\"responsemessage\":\"Yes.\",\"responsetime\":\"2025-12-01 10:30\"}]}");
        alice();
        ListView list = start(Message.class).findViewById(R.id.lnlistview);
        waitFor("the messages", () -> list.getAdapter() != null);
        assertEquals("Open today? | 2025-12-01 10:00 | Yes. | 2025-12-01 10:30", rows(list).get(0));
    }

    @Test
    public void letsTheMemberTypeAgainAfterAFailedSend() {
        alice();
        Message activity = start(Message.class);
        waitForNoProgress();
        server.answer("messages/send", 0, "");
        EditText text = activity.findViewById(R.id.msgtosend);
        text.setText("Please send me my statement.");
        activity.findViewById(R.id.msgtosendbtn).performClick();
        waitForNoProgress();
        assertTrue(text.isFocusable() && text.isFocusableInTouchMode());
        assertTrue(activity.findViewById(R.id.msgtosendbtn).isFocusable());
        assertEquals("Please send me my statement.", text.getText().toString());
    }

    /** Each row's message, time asked, reply and time replied, as the list shows them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.mymessage) + " | " + text(row, R.id.enquirytime) + " | "
                    + text(row, R.id.responsemessage) + " | " + text(row, R.id.responsetime));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
