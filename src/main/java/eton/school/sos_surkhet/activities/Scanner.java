/*
 * Logs a user in by scanning a QR code and routes them to a screen for their role. When the
 * decoder view reports a code, the camera preview is stopped, and the first five characters at
 * most are posted as "username" along with the device ID and the Firebase token. The JSON reply is
 * parsed into rows of the local login table and into the "login" SharedPreferences, and then the
 * activity opens the Student, Teacher or Guardian screen. The preview is started again only when
 * there is no network, when the request fails, or when the reply has status "error". The fields
 * own_id, session_id, class_name, section_code and student_name are filled inside parseJson's
 * loops, so the preferences get the values from the last row.
 */
package eton.school.sos_surkhet.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.firebase.iid.FirebaseInstanceId;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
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

public class Scanner extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    private TextView myTextView;
    private QRCodeReaderView mydecoderview;
    private AppUtills connection;
    /**
     * Login endpoint. It is passed into makeJSONRequest on each scan.
     */
    private String url = URLS.loginWithScanner_url;
    /**
     * Firebase registration token, read once in onCreate and sent as "gcm_id" with every login
     * request.
     */
    String instanceId;
    private AlertDialog alertDialog;
    /**
     * Scratch fields that parseJson writes on each loop pass. When the reply has several classes
     * or children, only the last entry's values are left in them when the preferences are saved.
     */
    private String own_id, session_id, section_code, class_name, student_name, deviceId;
    /**
     * Starts as an empty array and is replaced only for admin and superadmin roles, so the other
     * roles store "[]" as examList.
     */
    private JSONArray jsonArrayExam = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Permissions.verifyCameraPermission(Scanner.this);
        Permissions.verifyPhonePermissions(Scanner.this);
        Permissions.verifyMapPermissions(Scanner.this);
        Permissions.verifyStoragePermissions(Scanner.this);
        instanceId = FirebaseInstanceId.getInstance().getToken();
        connection = new AppUtills(this);
        setContentView(R.layout.activity_scanner);
        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        // Decoded codes now arrive in onQRCodeRead, and missing cameras arrive in cameraNotFound.
        mydecoderview.setOnQRCodeReadListener(this);


    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        // Stopping the preview first keeps further codes from being read while this one is handled
        // or its request is in flight.
        mydecoderview.getCameraManager().stopPreview();
        if (!AppUtills.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noInternet, Toast.LENGTH_SHORT).show();
            // Scanning resumes at once, so the user can try again after reconnecting.
            mydecoderview.getCameraManager().startPreview();
        } else {
            // Read at the scan, as the phone permission asked for in onCreate is granted later.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                final TelephonyManager phoneInfo = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // If the permission is not granted, deviceId keeps the value from an earlier scan,
                // or null on the first scan, and that is what gets sent as "imei".
                deviceId = phoneInfo.getDeviceId();
            }
            // Only the first five characters are used as the username, so "AB12345XYZ" sends
            // "AB123". Math.min keeps a shorter text such as "AB1" whole, where substring would
            // otherwise throw.
            String qr = text.substring(0, Math.min(5, text.length()));
            makeJSONRequest(url, instanceId, qr);
        }

    }

    /**
     * Frames without a code are ignored.
     */
    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    public void cameraNotFound() {
        Toast.makeText(this, "Camera not found", Toast.LENGTH_SHORT).show();
    }

    /**
     * The preview follows the activity lifecycle. It starts on each resume, even while a login
     * request is still pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mydecoderview.getCameraManager().startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mydecoderview.getCameraManager().stopPreview();
    }

    /**
     * Shows a spinner dialog and queues a form POST. On success the reply is parsed before the
     * dialog is dismissed. On a network error the dialog closes and scanning restarts. A
     * successful reply restarts scanning only through parseJson's "error" branch.
     */
    private void makeJSONRequest(String url, final String instanceId, final String qr) {
        alertDialog = new SpotsDialog(this, R.style.CustomLoading);
        alertDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("RESPONSE LOGIN", response);
                parseJson(response);
                alertDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                alertDialog.dismiss();
                mydecoderview.getCameraManager().startPreview();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form fields in the POST body.
                params.put("username", qr);
                params.put("imei", deviceId);
                params.put("gcm_id", instanceId);
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are added. An empty map is returned.
                Map<String, String> headers = new HashMap<String, String>();

                return headers;
            }
        };

        // Goes onto the app-wide request queue under the tag "json_obj_req".
        AppController.getInstance().addToRequestQueue(strReq, "json_obj_req");
    }

    private void parseJson(String response) {
        LoginDataBaseHandler handler = new LoginDataBaseHandler(this);
        // The whole login table is cleared before the status is checked. An "error" reply or
        // malformed JSON therefore also leaves the table empty.
        handler.deleteAll();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // A status other than "success" or "error" does nothing here: there is no toast,
            // scanning does not restart, and the activity stays open.
            if (status.equals("success")) {
                String role = jsonObject.getString("role");
                String unreadNotifications = jsonObject.getString("unread_notifications");
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                String photoUrl = jsonObjectData.getString("photo");
                JSONObject jsonObjectAccountDetails = jsonObjectData.getJSONObject("user_details");
                // The user's own id comes from "user_details_id" for admin roles and from "id" for
                // student and guardian roles.
                if (role.equals("admin")||role.equals("superadmin")) {
                    own_id = jsonObjectAccountDetails.getString("user_details_id");
                } else if (role.equals("student")||role.equals("guardian")) {
                    own_id = jsonObjectAccountDetails.getString("id");
                }
                final String name = jsonObjectAccountDetails.getString("name");
                final String userEmail = jsonObjectAccountDetails.getString("email");
                final String userAddress = jsonObjectAccountDetails.getString("current_address");
                final String username = jsonObjectAccountDetails.getString("username");
                if (role.equals("admin")||role.equals("superadmin")) {
                    jsonArrayExam = jsonObjectData.getJSONArray("exam_details");
                    JSONArray jsonArrayClasses = jsonObjectData.getJSONArray("classes");
                    // An admin with no classes gets one row named "a", holding the user's id, zero
                    // class, section and session ids, and code "z". In that case class_name and
                    // section_code stay as they were, null in a fresh activity, so the saved
                    // class_name becomes "null-null".
                    if (jsonArrayClasses.length() == 0) {
                        handler.addLogin(new LoginDto("a", Integer.parseInt(own_id), 0, 0, 0, "z"));
                    } else {
                        // Each class gives one row keyed by the admin's own id.
                        for (int i = 0; i < jsonArrayClasses.length(); i++) {
                            jsonObject = jsonArrayClasses.getJSONObject(i);
                            class_name = jsonObject.getString("class_name");
                            String classId = jsonObject.getString("class_id");
                            session_id = jsonObject.getString("session_id");
                            String sectionId = jsonObject.getString("section_id");
                            section_code = jsonObject.getString("section_code");
                            handler.addLogin(new LoginDto(class_name, Integer.parseInt(own_id), Integer.parseInt(classId), Integer.parseInt(sectionId), Integer.parseInt(session_id), section_code));
                        }
                    }
                } else if(role.equals("student")||role.equals("guardian")){
                    // Each entry in "details" gives one row keyed by student_id instead of own_id.
                    // A student row takes the account's own name, and a guardian row takes each
                    // child's "student_name".
                    JSONArray jsonArray = jsonObjectData.getJSONArray("details");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        String classId = jsonObject.getString("current_class_id");
                        session_id = jsonObject.getString("current_session_id");
                        String sectionId = jsonObject.getString("current_section_id");
                        section_code = jsonObject.getString("current_section_code");
                        String studentId = jsonObject.getString("student_id");
                        class_name = jsonObject.getString("current_class_name");
                        if (role.equals("student")) {
                            student_name = name;
                        } else if (role.equals("guardian")) {
                            student_name = jsonObject.getString("student_name");
                        }
                        handler.addLogin(new LoginDto(student_name, Integer.parseInt(studentId), Integer.parseInt(classId), Integer.parseInt(sectionId), Integer.parseInt(session_id), section_code));
                    }
                }
                // The preferences are written after all rows are stored. Their session and class
                // values come from the last entry processed.
                SharedPreferences sharedPref = this.getSharedPreferences("login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("role", role);
                editor.putString("userId", own_id);
                editor.putString("name", name);
                editor.putString("username", username);
                editor.putString("email", userEmail);
                editor.putString("photoUrl", photoUrl);
                editor.putString("sessionId", session_id);
                // Class and section are stored joined by a hyphen. For example, class "Five" and
                // section "A" give "Five-A".
                editor.putString("class_name", class_name + "-" + section_code);
                editor.putString("address", userAddress);
                editor.putString("unread_notifications", unreadNotifications);
                // The exam list is kept as JSON text for other screens to parse.
                editor.putString("examList", jsonArrayExam.toString());
                editor.apply();
                if (role.equals("student")) {
                    startActivity(new Intent(this, Student.class));
                } else if (role.equals("admin")||role.equals("superadmin")) {
                    startActivity(new Intent(this, Teacher.class));
                } else if (role.equals("guardian")) {
                    startActivity(new Intent(this, Guardian.class));
                }
                // The scanner is closed after any successful reply, even when the role matches
                // none of the branches above.
                finish();
            } else if (status.equals("error")) {
                // Tells the user to register the device, then restarts scanning so another code
                // can be tried.
                Toast.makeText(this, R.string.registerDevice, Toast.LENGTH_SHORT).show();
                mydecoderview.getCameraManager().startPreview();
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged. The caller still dismisses the dialog, but scanning
            // stays stopped.
            e.printStackTrace();
        }
    }
}
