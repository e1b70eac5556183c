/*
 * An Android screen that loads the user's messages and their replies from a server into a list,
 * and sends a new message. onCreate wires up the views and starts getData. getData posts the
 * stored phone number through the app's shared Volley queue, turns the JSON reply into row maps,
 * and binds them to the list_messages layout. sendMessage posts the typed text. On any server
 * answer it replaces this activity with a fresh one, which loads the list again. Both requests and
 * the lifecycle callbacks share the one pDialog field, so each new dialog replaces the reference
 * to the previous one.
 */
package tormetra.mobile.apps.gncc.messages;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tormetra.mobile.apps.gncc.App;
import tormetra.mobile.apps.gncc.R;
import tormetra.mobile.apps.gncc.endpoints.EndPoints;
import tormetra.mobile.apps.gncc.preferences.StoredPreferences;
import tormetra.mobile.apps.gncc.utilities.RealmUtils;

public class Message extends AppCompatActivity {



    SharedPreferences sharedPreferences;
    EditText messageInput;

    SharedPreferences.Editor editor;
    TextView tvs,  RponseMsg,stats,  RponseTime;
    ImageView sendButton;
    ProgressDialog pDialog;
    LayoutInflater mInflater;
    ListView list;
    LinearLayout rl;
    /**
     * Both are overwritten for every row in getData's loop, so after a load they hold the values
     * of the last row parsed.
     */
    String reply ="";
    String replyTime ="";
    Layout Pls;
    /**
     * Backing list of the adapter, created once in onCreate; getData only appends to it, so a
     * second load on the same instance would add rows after the old ones.
     */
    ArrayList<HashMap<String, String>> messageRows;
    private static final String TAG_MESSAGE = "mymessage";
    private static final String TAG_MESSAGER = "responsemessage";



    JSONArray messageArray = null;



    /**
     * phoneNumber is set only after getData has been queued; neither request reads this field, as
     * both take the number from RealmUtils when the body is built.
     */
    String myJSON, phoneNumber =null, flag_visible =null;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        sharedPreferences = getSharedPreferences(StoredPreferences.SHARED_PREF_NAME,MODE_PRIVATE);

        messageInput = findViewById(R.id.msgtosend);
        sendButton=findViewById(R.id.msgtosendbtn);

        RponseMsg = findViewById(R.id.responsemessage);

        RponseTime = findViewById (R.id.responsetime);

        // Same view id as sendButton, so imageView and sendButton refer to one button, and focus
        // changes through either affect it.
        imageView = findViewById(R.id.msgtosendbtn);


 imageView.setFocusableInTouchMode(true);
            imageView.setFocusable(true);
LinearLayout rl = findViewById(R.id.customenquiry);

           mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          final View conView = mInflater.inflate(R.layout.list_messages, null);

        TextView xyz = conView.findViewById(R.id.responsemessage);
        xyz.setText("testing");



        // Empty until getData's response sets an adapter on it.
        list = findViewById(R.id.lnlistview);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
            }
        });


        messageRows = new ArrayList<HashMap<String, String>>();

        // Runs straight away, so the blocking dialog appears as soon as the screen is created.
        getData("test");

        phoneNumber=RealmUtils.getPhoneNumber ();


    }



    public void getData (String values)

    {

        // Not cancelable, so the screen waits until the response or error listener dismisses it,
        // or until onStop or onDestroy do.
        showDialog ();

        final StringRequest request = new StringRequest(Request.Method.POST, EndPoints.GET_MESSAGES,
                new Response.Listener < String > () {

                    @Override
                    public void onResponse(String response) {

                        Log.d("Response is ->", response );
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when "success" is missing or not a
                            // number, and the catch below then leaves the list without an adapter.
                            int success = jsonObject.getInt("success");
                            Log.d("Success", Integer.toString(success) );
                            // Example:
                            // {"success":1,"mymessages":[{"mymessage":"Hi","enquirytime":"t1","responsemessage":"null","responsetime":"null"}]}
                            // gives one row with mymessage "Hi", rqtym "t1" and empty reply and
                            // reply time.
                            if(success==1) {
                                // Any row missing one of the four keys throws; the catch below then
                                // sets no adapter, so no rows show at all.
                                messageArray = jsonObject.getJSONArray("mymessages");

                                for (int i = 0; i < messageArray.length(); i++) {
                                    JSONObject c = messageArray.getJSONObject(i);


                                  String  myMessage = c.getString("mymessage");
                                    String enquirytime = c.getString("enquirytime");
                                    reply = c.getString("responsemessage");
                                    replyTime = c.getString("responsetime");

                                    Log.d("length", Integer.toString(reply.length()) );
                                    HashMap<String, String> row = new HashMap<String, String>();

                                    // an unanswered message comes back as "null"
                                    if(reply.equalsIgnoreCase("null") )
                                    {
                                        Log.d("Responsss", reply );
                                        reply = "";
                                        replyTime = "";
                                    }

                                    row.put("mymessage", myMessage);
                                    row.put("rqtym", enquirytime);
                                    row.put("responsemessage", reply);
                                    row.put("restym", replyTime);
                                    messageRows.add(row);
                                }
                            }

                            else
                            {
                                // Any success value other than 1 takes this branch, and the
                                // adapter below is still set, with the rows already held.
                                Toast.makeText(getApplicationContext(), "You have 0 messages currently", Toast.LENGTH_LONG).show();


                            }

                            // Keys and view ids pair up by position: mymessage to mymessage, rqtym
                            // to enquirytime, responsemessage to responsemessage, restym to
                            // responsetime.
                            SimpleAdapter adapter = new SimpleAdapter(Message.this,
                                    messageRows, R.layout.list_messages,
                                    new String[]{"mymessage","rqtym", "responsemessage","restym"},
                                    new int[]{R.id.mymessage, R.id.enquirytime, R.id.responsemessage, R.id.responsetime});
                            list.setAdapter(adapter);
                        } catch (JSONException e) {
                            // The dialog was already dismissed above, so a malformed body only
                            // leaves a stack trace and an unchanged list.
                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {

            // The list stays as it was, and the user is told the messages could not be loaded.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                App.failed(Message.this);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley builds the request body, not when getData is called.
                params.put("phone", RealmUtils.getPhoneNumber());
                return params;
            }

        };

        // Every call uses the app's one queue, and its cache is cleared first.
        RequestQueue queue = App.requestQueue();
        queue.getCache().clear();


        // Together with the cache clear above, the list always comes from the network.
        request.setShouldCache(false);
        // A 50000 ms timeout with one retry; with backoff multiplier 1.0, Volley doubles the
        // timeout for the retry, to 100000 ms, before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                1.0f));
        queue.add(request);
    }

    /**
     * Sends the text in messageInput. The send button and the input lose focusability while the
     * request is in flight, so the text that getParams() reads later cannot be edited meanwhile; a
     * failed send gives it back.
     */
    public void sendMessage(View view) {

        // imageView is the send button itself, so this takes focusability away before the text is
        // checked.
        imageView.setFocusableInTouchMode(false);
        imageView.setFocusable(false);

         final String text = messageInput.getText().toString();



          // Only a truly empty box is refused; text of only spaces passes and is sent.
          if (text.length() == 0 || text.equalsIgnoreCase("")) {

            Toast.makeText(getApplicationContext(), "Kindly enter the message to be sent!", Toast.LENGTH_LONG).show();

        } else

        {

            // Turned back on by the success branch and by the error listener; the other-response
            // branch replaces the activity instead.
            sendButton.setFocusableInTouchMode(false);
            sendButton.setFocusable(false);

            messageInput.setFocusableInTouchMode(false);
            messageInput.setFocusable(false);



            // show a progress dialog
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Please Wait...");
            // Unlike the dialog in getData, the user can cancel this one with back, but the
            // request keeps running.
            pDialog.setCancelable(true);
            pDialog.show();

            final StringRequest request = new StringRequest(Request.Method.POST, EndPoints.SEND_MESSAGES,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }


                            // Only a body equal to "success", ignoring case, counts as sent; any
                            // other body is shown to the user as is.
                            if (response.equalsIgnoreCase("success"))

                            {

                                Log.d("Response is ->", response );
                                messageInput.setText ("");

                                sendButton.setFocusableInTouchMode(true);
                                sendButton.setFocusable(true);

                                messageInput.setFocusableInTouchMode(true);
                                messageInput.setFocusable(true);

                                Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();

                                // A fresh Message in place of this one reloads the list from the server.
                                Intent intent = new Intent(Message.this, Message.class);
                                // The new instance starts with an empty input box and calls
                                // getData again.
                                startActivity(intent);
                                finish();



                            }

                            else {

                                Log.d("Error with Response->", response );

                                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();

                                // The activity is replaced here as well, so the typed text is not
                                // kept for another try.
                                Intent intent = new Intent(Message.this, Message.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }

                    // The text stays in the box, and both take input again so it can be resent.
                    sendButton.setFocusableInTouchMode(true);
                    sendButton.setFocusable(true);

                    messageInput.setFocusableInTouchMode(true);
                    messageInput.setFocusable(true);

                    App.failed(Message.this);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("phone", RealmUtils.getPhoneNumber());
                    // Sent together with the phone number.
                    params.put("uniqueid", RealmUtils.getDeviceUniqueId());
                    // Read again from messageInput when Volley builds the body, not taken from the
                    // local text.
                    params.put("enquiry", (messageInput.getText().toString()));
                    return params;
                }

            };

                RequestQueue queue = App.requestQueue();
                queue.getCache().clear();


                request.setShouldCache(false);
                // Same timeout and retry as the message load.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        1,
                        1.0f));
                queue.add(request);
            }

    }


    /**
     * Replaces pDialog without dismissing an earlier dialog, so callers should not call it while
     * another is showing.
     */
    public void showDialog() {
        // show a progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    /**
     * Null and showing checks make it safe to call from several lifecycle callbacks in a row.
     */
    public void DismissDialog() {


        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // A request still in flight then finds the dialog not showing, so its own dismiss step
        // does nothing.
        DismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DismissDialog();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only when the activity is finishing; a pause for another reason keeps the dialog up.
        if (isFinishing())
        {
            if(pDialog!=null)
                pDialog.dismiss();
        }
    }

}
