/*
 * Lets the signed-in user change their password. The button first checks for a network, then
 * makeRequest posts the user id and role from the login preferences, together with the old and new
 * passwords, through Volley. A spinner dialog shows while the request runs and is dismissed on
 * both response and error. The server's message appears as a toast, and the screen closes only
 * when the status is success.
 */
package eton.school.sos_surkhet.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the signed-in user's current and new password to the server and shows its answer.
 */
public class ChangePassword extends AppCompatActivity {

    private EditText editTextOldPassword, editTextNewPassword;
    /**
     * Kept as a field so that both Volley callbacks can dismiss the dialog that makeRequest
     * showed.
     */
    private SpotsDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle(R.string.changePassword);

        editTextOldPassword = (EditText) findViewById(R.id.editTextOldPassword);
        editTextNewPassword = (EditText) findViewById(R.id.editTextNewPassword);
        findViewById(R.id.buttonChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the request is never queued and only a toast appears.
                if (!AppUtills.isNetworkAvailable(ChangePassword.this)) {
                    Toast.makeText(ChangePassword.this, R.string.noInternet, Toast.LENGTH_SHORT).show();
                } else {
                    makeRequest();
                }
            }
        });
    }

    private void makeRequest() {
        // userId and role are read inside getParams when Volley builds the body, falling back to
        // empty strings when absent.
        final SharedPreferences login = getSharedPreferences("login", MODE_PRIVATE);
        // Both passwords are read once, at tap time, so later edits to the fields do not change
        // this request; the text is sent exactly as typed.
        final String oldPassword = editTextOldPassword.getText().toString();
        final String newPassword = editTextNewPassword.getText().toString();
        alertDialog = new SpotsDialog(this, R.style.CustomLoading);
        alertDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, URLS.changePassword_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                alertDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The toast shows the server's message for success and failure alike; a reply
                    // that is not JSON or lacks message or status ends in the catch with no toast.
                    Toast.makeText(ChangePassword.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getString("status").equals("success")) {
                        // Only a status of exactly success closes the screen, so after a failure
                        // the user stays here and can retry.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog just closes and no toast is shown.
                alertDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", login.getString("userId", ""));
                params.put("role", login.getString("role", ""));
                params.put("old_password", oldPassword);
                params.put("new_password", newPassword);
                return params;
            }
        };
        // Queued on the app-wide AppController queue under the tag json_obj_req.
        AppController.getInstance().addToRequestQueue(request, "json_obj_req");
    }
}
