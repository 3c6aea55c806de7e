/*
 * Shows a single general notice (title, body, and the date and time split from created_at),
 * fetched from the server when the network is available and otherwise from the last successful
 * reply cached in SharedPreferences. Online, makeJSONRequest shows a loading dialog and sends a
 * GET through the shared Volley queue. On a "success" status it both fills the views and stores
 * the whole reply. Offline, the stored string is parsed and handed to the same fillJsonData, so
 * both paths rely on one JSON shape holding a "data" object. The activityClosed flag set in
 * onDestroy keeps a late reply from touching the views.
 */
package eton.school.sos_surkhet.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralNotice extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView textViewDate,textViewTitle,textViewDesc,textViewTime;
    private SpotsDialog alertDialog;
    private LinearLayout linearLayout;

    /**
     * Set only in onDestroy and read by the network response callback, so a reply that arrives
     * after the screen is gone does not fill views or write the cache.
     */
    private boolean activityClosed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_general_notice);
            
            // initialize ui elements
            initializeUIElements();

            // Runs after initializeUIElements, which is where the toolbar field is looked up;
            // before that it would still be null.
            setSupportActionBar(toolbar);

    
            // check internet connection
            new AppUtills(this);
    
    
            if (!AppUtills.isNetworkAvailable(GeneralNotice.this)) {
    
                Toast.makeText(this, R.string.noInternet, Toast.LENGTH_SHORT).show();
                // Same preference file and key that the success path in makeJSONRequest writes, so
                // this reads the whole last successful response, status field included.
                SharedPreferences sharedPreferences = getSharedPreferences("genNotice", MODE_PRIVATE);
                String json_response = sharedPreferences.getString("genNotice", "0");
    
                // "0" is the default meaning nothing has been cached yet; then no notice fields
                // are filled and only the toast is shown.
                if (!json_response.equals("0")) {
                    try {
                        JSONObject jsonObject = new JSONObject(json_response);
                        fillJsonData(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
    
            } else {
                makeJSONRequest(URLS.getGeneralNotice_url);
            }
    
    
        }

    public void initializeUIElements() {
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewTitle = (TextView)findViewById(R.id.textViewTitle);
        textViewDesc = (TextView) findViewById(R.id.textViewDesc);
        textViewTime = (TextView)findViewById(R.id.textViewTime);
        linearLayout = (LinearLayout)findViewById(R.id.linearNot);
        toolbar = (Toolbar)findViewById(R.id.toolbar);

    }
    
        private void makeJSONRequest(String url) {
            // A new dialog is made for each request and kept in the field so both the success and
            // error listeners can dismiss it.
            alertDialog = new SpotsDialog(GeneralNotice.this,R.style.CustomLoading);
            alertDialog.show();
    
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
    
                        if (!activityClosed) {
                            try {
                                // Only a status of "success" is shown and cached, so a failed
                                // reply never overwrites the last good notice used offline.
                                if (response.getString("status").equals("success")) {
                                    fillJsonData(response);
                                    SharedPreferences sharedPreferences = getSharedPreferences("genNotice", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // The full response is stored, not just its data object,
                                    // because the offline path passes it straight back into
                                    // fillJsonData, which reads "data" itself.
                                    editor.putString("genNotice", String.valueOf(response));
        
                                    editor.apply();
        
                                } else {
                                    Toast.makeText(GeneralNotice.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                                }
        
                                alertDialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
    
                    alertDialog.dismiss();
                }
            });
    
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "VOLLEY");
    
        }
    
        private void fillJsonData(JSONObject response) {
            // The container is made visible before any field is read, so it shows even if a later
            // getString throws and leaves some views unset.
            linearLayout.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = response.getJSONObject("data");
    
                String title = jsonObject.getString("title");
                String text = jsonObject.getString("body");
                String dateTime = jsonObject.isNull("created_at") ? "" : jsonObject.getString("created_at");
    
                // Splits on spaces only: a created_at with a date part and a time part gives both,
                // and any further space-separated parts are ignored.
                StringTokenizer stringTokenizer = new StringTokenizer(dateTime, " ");
    
    
                String date = "N.A", time = "N.A";
    
    
                // A missing part stays "N.A": an empty or null created_at leaves both, a date alone the time.
                if (stringTokenizer.hasMoreTokens()) {
                    date = stringTokenizer.nextToken();
                }
                if (stringTokenizer.hasMoreTokens()) {
                    time = stringTokenizer.nextToken();
                }
    
                textViewTitle.setText(title);
                textViewDesc.setText(text);
    
                textViewDate.setText(date);
                textViewTime.setText(time);
    
    
                // end of set UI components
    
            } catch (JSONException e) {
                e.printStackTrace();
            }
    
        }

}
