/*
 * Signs in a user whose username arrives as the "code" argument, once they type a passcode. A
 * login tap checks connectivity and a non-empty passcode, then registers for push messages through
 * GCMClientManager. Only when registration succeeds does it POST the username, passcode and
 * registration id through AppController's shared Volley queue. A "success" response refills the
 * login table with one row per class (admin, superadmin) or per entry in the "details" array
 * (student, guardian). It then stores the profile in the "login" shared preferences, starts the
 * activity for the role and finishes the host activity. The parsing loops overwrite instance
 * fields row by row, so the last row's values are the ones that reach the preferences.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.GoogleApiClient;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.activities.GCMClientManager;
import eton.school.sos_surkhet.activities.Guardian;
import eton.school.sos_surkhet.activities.Staff;
import eton.school.sos_surkhet.activities.Student;
import eton.school.sos_surkhet.activities.Teacher;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.Permissions;
import eton.school.sos_surkhet.utils.URLS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogScanner extends DialogFragment {

    /**
     * Tag under which the request is added to AppController's queue.
     */
    private String tag_json_obj = "json_obj_req";
    private Button buttonLogin, buttonCancel;
    private EditText editTextPasscode;
    private Context context;
    private View view;
    private GoogleApiClient client;
    // gcm
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private AppUtills connection;
    private String password;
    private String username;
    /**
     * Written to the preferences as "userId"; it stays null for roles other than admin,
     * superadmin, student and guardian unless an earlier login set it.
     */
    private String own_id;
    private String student_name;
    private String student_id;
    private String class_name;
    private String session_id;
    private String class_id;
    private String section_id;
    private String section_code;
    private JSONArray jsonArrayExam = new JSONArray();
    private Permissions permissions = new Permissions();
    /**
     * Set in onDestroy and checked by the response listener, because the request can finish after
     * the fragment is gone while parseJson still needs its context and activity.
     */
    private boolean activityClosed = false;
    private AlertDialog alertDialog;

    public DialogScanner() {

    }

    /**
     * The code (the username) is kept in the fragment's arguments, so a dialog the system recreates
     * still signs in that user.
     */
    @SuppressLint("ValidFragment")
    public DialogScanner(Context context, String code) {
        Bundle arguments = new Bundle();
        arguments.putString("code", code);
        setArguments(arguments);
        connection = new AppUtills(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before inflation because a window feature must be set before the content is.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The network check, both dialogs and parsing use the context of the activity shown.
        context = getActivity();
        username = getArguments().getString("code");
        view = inflater.inflate(R.layout.fragment_dialog_scanner, container);
        initializeUIElements();

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network is checked first, then an empty passcode; only when both pass does
                // sign-in start with push registration.
                if (!AppUtills.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.noInternet, Toast.LENGTH_SHORT).show();
                } else if (editTextPasscode.getText().toString().equals("")) {
                    editTextPasscode.setError("Passcode missing");
                } else {
                    getGcmId();
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    private void initializeUIElements() {
        editTextPasscode = (EditText) view.findViewById(R.id.editTextDialogScanner);
        buttonLogin = (Button) view.findViewById(R.id.buttonAddDialogScanner);
        buttonCancel = (Button) view.findViewById(R.id.buttonCancelDialogScanner);


    }

    private void getGcmId() {
        // Indeterminate spinner held while registration runs; both outcomes hide it.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "Please wait...", "", true);
        progressDialog.show();
        GCMClientManager pushClientManager = new GCMClientManager(getActivity(), SENDER_ID);
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                progressDialog.hide();
                // The POST is sent only after a registration id exists, because the request
                // carries that id as gcm_id.
                makeJSONRequest(URLS.login_url, registrationId);
            }

            @Override
            public void onFailure(String ex) {
                // Beyond the superclass handling, failure only hides the spinner; nothing is sent,
                // no message is shown, and the user can tap login again.
                super.onFailure(ex);
                progressDialog.hide();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    // Volley
    private void makeJSONRequest(String URL, final String gcm) {
        alertDialog = new SpotsDialog(context, R.style.CustomLoading);
        alertDialog.show();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Stops here once onDestroy has run, since parseJson uses the fragment's context
                // and activity.
                if (activityClosed)
                    return;

                Log.d("RESPONSE LOGIN", response);
                // Parse the response
                parseJson(response);
                // Dismissed only after parseJson returns, so the spinner stays up while the table
                // and preferences are written.
                alertDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only closes the spinner; the user sees no message.
                alertDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes these as the POST body when the request is sent, so the
                // passcode is read from the field at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", editTextPasscode.getText().toString());
                params.put("gcm_id", gcm);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are added to the request.
                return new HashMap<>();
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    private void parseJson(String response) {
        // The table is emptied before the response is parsed, so an "error" status or a malformed
        // body leaves no stored login rows.
        LoginDataBaseHandler dataBaseHandler = new LoginDataBaseHandler(context);
        dataBaseHandler.deleteAll();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // Only "success" and "error" are acted on; any other status leaves the screen
            // unchanged.
            if (status.equals("success")) {
                String role = jsonObject.getString("role");
                String unreadNotifications = jsonObject.getString("unread_notifications");

                JSONObject data = jsonObject.getJSONObject("data");
                String photo = data.getString("photo");
                JSONObject user_details = data.getJSONObject("user_details");

                // own_id is set for admin/superadmin, student and guardian. For any other role it
                // keeps whatever value it already had.
                if (role.equals("admin") || role.equals("superadmin")) {
                    own_id = user_details.getString("user_details_id");
                } else if (role.equals("student") || role.equals("guardian")) {
                    own_id = user_details.getString("id");
                }

                String name = user_details.getString("name");
                String email = user_details.getString("email");
                String current_address = user_details.getString("current_address");


                // if role is admin or superadmin, the class list and the exam list are read as well
                if (role.equals("admin") || role.equals("superadmin")) {
                    // Both arrays are required for these roles: a missing key throws and skips
                    // everything below, including the preferences and the new activity.
                    jsonArrayExam = data.getJSONArray("exam_details");
                    JSONArray classList = data.getJSONArray("classes");
                    if (classList.length() == 0) {
                        // With no classes, one row is still stored carrying the user's own id,
                        // with 0 for class, section and session.
                        dataBaseHandler.addLogin(new LoginDto("a", Integer.parseInt(own_id), 0, 0, 0, "z"));
                    } else {
                        // One row per class, each keyed by the user's own id; Integer.parseInt
                        // throws NumberFormatException on an id such as "12a", and the
                        // JSONException catch below does not handle it.
                        for (int i = 0; i < classList.length(); i++) {
                            JSONObject jo = classList.getJSONObject(i);
                            class_name = jo.getString("class_name");
                            class_id = jo.getString("class_id");
                            session_id = jo.getString("session_id");
                            section_id = jo.getString("section_id");
                            section_code = jo.getString("section_code");
                            // add all data to db
                            dataBaseHandler.addLogin(new LoginDto(class_name, Integer.parseInt(own_id), Integer.parseInt(class_id),
                                    Integer.parseInt(section_id), Integer.parseInt(session_id), section_code));
                        }
                    }
                } else if (role.equals("student") || role.equals("guardian")) {
                    // One row per entry, keyed by the entry's student_id; the name is the user's
                    // own name for a student and the entry's student_name for a guardian.
                    JSONArray details = data.getJSONArray("details");
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject jo = details.getJSONObject(i);
                        class_id = jo.getString("current_class_id");
                        session_id = jo.getString("current_session_id");
                        section_id = jo.getString("current_section_id");
                        section_code = jo.getString("current_section_code");
                        student_id = jo.getString("student_id");
                        class_name = jo.getString("current_class_name");
                        if (role.equals("student")) {
                            student_name = name;
                        } else if (role.equals("guardian")) {
                            student_name = jo.getString("student_name");
                        }
                        //put it into database
                        dataBaseHandler.addLogin(new LoginDto(student_name, Integer.parseInt(student_id), Integer.parseInt(class_id),
                                Integer.parseInt(section_id), Integer.parseInt(session_id), section_code));

                    }
                }
                // Written once after the loops. sessionId and class_name come from the last row
                // read, and examList stays "[]" unless the role is admin or superadmin.
                SharedPreferences.Editor editor = context.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                editor.putString("role", role);
                editor.putString("userId", own_id);
                editor.putString("name", name);
                editor.putString("username", username);
                editor.putString("email", email);
                editor.putString("photoUrl", photo);
                editor.putString("sessionId", session_id);
                // Joined as class and section, e.g. class_name "Five" and section_code "A" give
                // "Five-A".
                editor.putString("class_name", class_name + "-" + section_code);
                editor.putString("address", current_address);
                editor.putString("unread_notifications", unreadNotifications);
                editor.putString("examList", jsonArrayExam.toString());
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the activity started next can read these values.
                editor.apply();

                //role = superadmin/admin/student/guardian
                if (role.equals("admin"))
                    startActivity(new Intent(context, Teacher.class));
                else if (role.equals("student"))
                    startActivity(new Intent(context, Student.class));
                else if (role.equals("superadmin"))
                    startActivity(new Intent(context, Staff.class));
                else if (role.equals("guardian"))
                    startActivity(new Intent(context, Guardian.class));

                // finish the hosting activity once the next one is started
                getActivity().finish();

            } else if (status.equals("error")) {
                // Shown for the "error" status, after the login table has already been cleared
                // above.
                Toast.makeText(context, "Incorrect username or password", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A missing key or a non-JSON body ends here with only a stack trace; rows written
            // before the failure stay in the table and no activity is started.
            e.printStackTrace();
        }
    }


}
