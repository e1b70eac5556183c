/*
 * Fetches supermarket names for the member's phone, lists them, and saves the one tapped as the
 * current choice. onCreate shows the stored choice, binds the list to names through the adapter
 * and starts getSupermarkets(). The reply refills names and notifies the adapter. A tap writes the
 * pick to shared preferences and calls showChoice() again. The adapter and the tap handler read
 * the same names list, so tapped positions match the rows on screen.
 */
package tormetra.mobile.apps.gncc.shopping;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

/**
 * Lists the supermarkets from the server. A pick is stored under SELECTED_SUPA and shown with the
 * shopping mode ("shoppinghadid": SHOPPINGONLY or SHOPADVANCE).
 */
public class SelectSupermarket extends AppCompatActivity {
    private static final String TAG = SelectSupermarket.class.getSimpleName();
    SharedPreferences sharedPreferences;
    ProgressDialog pDialog;
    /**
     * The adapter is built on this list itself, so the list must be changed in place and followed
     * by notifyDataSetChanged(); a new list assigned here would leave the adapter showing the old
     * one.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView choice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_supermarket);
        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME, MODE_PRIVATE);

        choice = findViewById(R.id.supermarket_choice);
        // Called before the fetch so that a choice saved on an earlier visit shows at once; a
        // value that was never set shows as an empty string.
        showChoice();

        ListView list = findViewById(R.id.supermarket_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // commit() writes the pick before showChoice() reads it back; position indexes
                // names directly, e.g. the third row stores names.get(2).
                sharedPreferences.edit().putString(StoredPreferences.SELECTED_SUPA, names.get(position)).commit();
                showChoice();
            }
        });

        getSupermarkets();
    }

    /**
     * Fills the two placeholders of the supermarket_choice string with the stored supermarket and
     * the stored shopping mode; each is empty when unset.
     */
    private void showChoice() {
        choice.setText(getString(R.string.supermarket_choice,
                sharedPreferences.getString(StoredPreferences.SELECTED_SUPA, ""),
                sharedPreferences.getString(StoredPreferences.KEY_SHOP_FROM, "")));
    }

    private void getSupermarkets() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                EndPoints.SUPERMARKETS_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "getSupermarkets() -> " + response);
                dismissDialog();
                // A reply such as [{"name":"A"},{"name":"B"}] becomes the rows A and B; an empty
                // array leaves the list empty, and a reply that is not an array, or an element
                // without "name", goes to App.error.
                try {
                    JSONArray supermarkets = new JSONArray(response);
                    names.clear();
                    for (int i = 0; i < supermarkets.length(); i++) {
                        names.add(supermarkets.getJSONObject(i).getString("name"));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    App.error(e, SelectSupermarket.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                App.failed(SelectSupermarket.this);
            }
        }) {

            // Volley puts the member's phone in the form-encoded POST body, reading it from
            // RealmUtils when the body is built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                return params;
            }

        };

        App.send(strReq, 1);
    }

    public void showDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    public void dismissDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Closing the dialog here keeps it from outliving the activity if the screen is destroyed
     * before the list arrives.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }
}
