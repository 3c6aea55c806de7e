/*
 * Binds a list of students to attendance rows, each with present, absent and late radio buttons
 * and a remarks button, and adds one footer row with two submit buttons. Checking a radio button
 * writes the status straight into the shared StudentListDto list, so that list is the only record
 * of the teacher's choices. A footer button has makedata turn the list into a JSON body, which is
 * either posted with Volley or, when the network check fails or the request errors, stored in
 * shared preferences under its URL. The submission type, "s" or "p", picks the success message and
 * is sent as a form field beside the body.
 */
package eton.school.sos_surkhet.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.ClassDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.DTOs.StudentListDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.fragments.fragments.DialogAttendance;
import eton.school.sos_surkhet.fragments.fragments.DialogTeacherAtt;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * This class will set up the student's data for attendance.
 */
public class TeacherTestAdapter extends BaseAdapter {

    /**
     * Loading dialog, created anew for each request and dismissed in both the response and the
     * error path.
     */
    private SpotsDialog alertDialog;
    private List<StudentListDto> attendanceList;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Index into the stored user list, used once in the constructor to pick loginDto.
     */
    private int spinnerPosition;
    private LoginDto loginDto;
    private List<LoginDto> loginDtoList;
    private LoginDataBaseHandler handler;
    private List<ClassDto> classDtoList;
    /**
     * Both are overwritten by makedata from the student rows and read later by the request's
     * getParams, so they carry the last student's values.
     */
    private String date, dateAd;
    AppUtills connection;
    /**
     * Base of the submit URL; makedata appends the class number and the section code.
     */
    private String url = URLS.getStudentList_url;
    /**
     * classId must parse as an int by the time a footer button is pressed.
     */
    private String classId,sectionCode;

    /**
     * this constructor of this class takes list of student's name as argument.
     *
     * @param attendanceList this list contains simple list of student's names.
     */
    public TeacherTestAdapter(Context context, List<StudentListDto> attendanceList
            , int spinnerPosition, List<ClassDto> classDtoList, String classId,String sectionCode) {
        this.context = context;
        this.attendanceList = attendanceList;
        this.layoutInflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.spinnerPosition = spinnerPosition;
        this.classDtoList = classDtoList;
        handler = new LoginDataBaseHandler(context);
        loginDtoList = handler.getAllUserDetails();
        // List.get throws IndexOutOfBoundsException when spinnerPosition is not below the number
        // of stored users.
        loginDto = loginDtoList.get(spinnerPosition);
        connection = new AppUtills(context);
        this.classId = classId;
        this.sectionCode= sectionCode;


    }

    @Override
    public int getCount() {
        // One extra row holds the footer: 3 students give 4 rows, and an empty list still gives 1,
        // so the submit buttons can always be reached.
        if (attendanceList.size() != 0) {
            return attendanceList.size() + 1;
        } else return 1;

    }


    /**
     * @param position this position stores the value of row number.
     * @return student stored at that position.
     */
    @Override
    public Object getItem(int position) {
        // Valid only for student positions; the footer's position equals the list size.
        return attendanceList.get(position);
    }

    /**
     * This method maps id of element with its position.
     *
     * @param position this gives position of element.
     * @return value of current position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, the student row (0) and the footer (1), so a recycled view of one kind is
        // never handed to the other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // The position just past the last student is the footer. With 3 students, positions 0 to 2
        // give 0 and position 3 gives 1; with none, position 0 gives 1.
        return position > attendanceList.size() - 1 ? 1 : 0;

    }

    /**
     * this method inflates the xml file. Each row is either a student row or the footer.
     * Student rows show data and footer gives save buttons for the data entered by users.
     * This method also sets radio buttons to show present, absent and late data.
     *
     * @param position    position of row.
     * @param convertView recycled view, if any.
     * @param parent      parent view.
     * @return student row view or footer view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (getItemViewType(position) == 1) {
            final FooterViewHolder holder;
            if (cell == null) {
                cell = layoutInflater.inflate(R.layout.footer_view_attendance, parent, false);
                holder = new FooterViewHolder();
                holder.submitButton = (Button) cell.findViewById(R.id.buttonSubmitTeaAtt);
                holder.submitAndNotify = (Button)cell.findViewById(R.id.buttonSubmitANDNOTIFy);
                holder.submitAndNotify.setVisibility(View.VISIBLE);
                cell.setTag(holder);
            } else {
                holder = (FooterViewHolder) cell.getTag();
            }

            // Listeners are set on every bind, not only on inflation. Both buttons go through
            // makedata and differ only in the type they pass.
            holder.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "s" is the plain save; its success message only reports the update.
                    makedata("s");

                }
            });
             holder.submitAndNotify.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     // "p" is the save whose success message says users will be notified.
                     makedata("p");

                 }
             });

        } else {
            final ViewHolder viewHolder;
            if (cell == null) {
                cell = layoutInflater.inflate(R.layout.custom_teacher_attendance, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textViewNumber = (CustomTextView) cell.findViewById(R.id.studentNumberTeacher);
                viewHolder.textViewName = (CustomTextView) cell.findViewById(R.id.studentNameTeacher);
                viewHolder.buttonRemarks = (Button) cell.findViewById(R.id.buttonRemarks);
                viewHolder.radioGroup = (RadioGroup) cell.findViewById(R.id.radioGroup);
                viewHolder.radioButtonPresent = (RadioButton) cell.findViewById(R.id.rbPresent);
                viewHolder.radioButtonAbsent = (RadioButton) cell.findViewById(R.id.rbAbsent);
                viewHolder.radioButtonLate = (RadioButton) cell.findViewById(R.id.rbLate);
                cell.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) cell.getTag();
            }

            // get particular data on the basis of group position.
            StudentListDto student = attendanceList.get(position);
            String name = student.getName();
            viewHolder.textViewNumber.setText(student.getNumber() + ".");
            viewHolder.textViewName.setText(name);
            // Tags are updated on every bind so that listeners on a recycled row read this row's
            // position, not the one it was inflated for. They are set before the radio buttons are
            // checked, so a listener left from an earlier bind and fired by setChecked writes this
            // student's own status back to them.
            viewHolder.radioGroup.setTag(position);
            viewHolder.buttonRemarks.setTag(position);
            // A status other than p, a or l checks nothing and leaves the group as the recycled
            // view had it.
            switch (student.getStatus()) {
                case "p":
                    viewHolder.radioButtonPresent.setChecked(true);
                    break;
                case "a":
                    viewHolder.radioButtonAbsent.setChecked(true);
                    viewHolder.buttonRemarks.setVisibility(View.VISIBLE);
                    break;
                case "l":
                    viewHolder.radioButtonLate.setChecked(true);
                    viewHolder.buttonRemarks.setVisibility(View.VISIBLE);
                    break;
            }

            // Replacing the listener after the checks above keeps this bind's own setChecked calls
            // from reaching it.
            viewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int radioId = group.getCheckedRadioButtonId();
                    // The position is read from the tag at click time, not captured, since the
                    // holder may have been rebound since.
                    int pos = (Integer) viewHolder.radioGroup.getTag();

                    // Remarks show only for absent or late; each choice is written into the shared
                    // list through upDate.
                    switch (radioId) {
                        case R.id.rbPresent:
                            viewHolder.buttonRemarks.setVisibility(View.GONE);
                            upDate("p", pos);
                            break;
                        case R.id.rbAbsent:
                            viewHolder.buttonRemarks.setVisibility(View.VISIBLE);
                            Log.d("ABSENT", "ABSENT");
                            upDate("a", pos);
                            break;
                        case R.id.rbLate:
                            viewHolder.buttonRemarks.setVisibility(View.VISIBLE);
                            Log.d("POSITION", Integer.toString(pos));
                            upDate("l", pos);
                            break;
                    }

                }
            });
            viewHolder.buttonRemarks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The student comes from the button's tag at click time, while the position
                    // handed to the dialog is the one captured at bind.
                    int index = (Integer) view.getTag();
                    StudentListDto student = attendanceList.get(index);
                    String name = student.getName();
                    String id = student.getId();
                    String date = student.getDate();
                    FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // The dialog receives the same list object, so whatever it changes there is
                    // seen by the next makedata.
                    DialogTeacherAtt dialogBox = new DialogTeacherAtt(attendanceList, name, date, id, position);
                    dialogBox.show(ft, "alert");
                }
            });

            // Positions are zero-based, so position 0, the first row, takes the odd colour.
            if (position % 2 == 0) {
                cell.setBackgroundResource(R.color.color_list_odd);
            } else if (position % 2 == 1) {
                cell.setBackgroundResource(R.color.color_list_even);
            }
        }
        return cell;
    }

    private void makedata(String type) {


        Log.d("TYPEIS", type);

        Log.d("ATT LIST", attendanceList.toString());
        // One JSON object per student, in list order.
        List<JSONObject> studentList = new ArrayList<>();
        studentList.clear();
        for (int i = 0; i < attendanceList.size(); i++) {
            String name, id, comment, status;
            name = attendanceList.get(i).getName();
            id = attendanceList.get(i).getId();
            comment = attendanceList.get(i).getComment();
            status = attendanceList.get(i).getStatus();
            // Overwritten on every pass, so after the loop date and dateAd hold the last student's
            // values; with an empty list they keep what they held before.
            dateAd = attendanceList.get(i).getDateAd();
            date = attendanceList.get(i).getDate();
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json drops a key whose value is null, so a student without a comment gives
                // an object without attendance_comment.
                jsonObject.put("student_id", id);
                jsonObject.put("attendance_comment", comment);
                jsonObject.put("attendance_status", status);
                jsonObject.put("name", name);

                studentList.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Wraps the student array together with the single shared date.
        JSONObject data = new JSONObject();
        try {
            data.put("attendance_details", new JSONArray(studentList));
            data.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Envelope sent to the server: {"status":"success","data":{...},"message":""}.
        JSONObject finalJSON = new JSONObject();

        try {
            finalJSON.put("status", "success");
            // accumulate on a key not yet present acts like put, so data stays a single object
            // rather than an array.
            finalJSON.accumulate("data", data);
            finalJSON.put("message", "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Throws NumberFormatException if classId is not an integer. Leading zeros are dropped:
        // "07" becomes 7, giving url + "7/A" for section "A".
        int classIdNumber = Integer.parseInt(classId);

        // For example, class "12" and section "B" give url + "12/B".
        String FinalUrl = url + classIdNumber+"/"+sectionCode ;
        Log.d("FinalUrl", FinalUrl);
        Log.d("JSON Att", data.toString());
        Log.d("JSON", finalJSON.toString());
        // The network check happens before any request, so an offline save never opens the loading
        // dialog.
        if(!connection.isNetworkAvailable(context)){
            // offline: keep the attendance to be sent once the device is online
            keepForLater(FinalUrl,finalJSON);

        }
        else
            makeJSONRequest(FinalUrl,finalJSON,type);

    }

    /**
     * Keeps the attendance for NetworkStatusChangeListener to send once the device is online. One
     * pending submission per class, under its URL: a later save of the class replaces it. Only the
     * body and URL are stored, not type or date_ad.
     */
    private void keepForLater(String FinalUrl, JSONObject finalJSON) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("attendanceList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(FinalUrl,finalJSON.toString());
        // apply writes in the background; the dialog below is shown without waiting for the write.
        editor.apply();

        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogAttendance dialogBox = new DialogAttendance("Data Saved","Attendance will be updated when device connects to internet");
        dialogBox.show(ft, "alert");
    }

    private void upDate(String status, int position) {
        StudentListDto student = attendanceList.get(position);
        // Changes the object inside the shared list; nothing is redrawn, since the checked radio
        // button already shows the new status.
        student.setStatus(status);
    }

    private void makeJSONRequest(String FinalUrl, final JSONObject data, final String type) {
        Log.d("Object", data.toString());
        // Shown until the response or error callback dismisses it.
        alertDialog = new SpotsDialog(context, R.style.CustomLoading);
        alertDialog.show();
        // The body travels as form fields from getParams, not as a raw JSON body.
        StringRequest request = new StringRequest(Request.Method.POST, FinalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when the reply has no status; that is caught
                    // below, and the dialog is still dismissed.
                    String status = jsonObject.getString("status");
                    Log.d("Statusstatus", status);

                    // Statuses other than error and success show nothing beyond closing the
                    // loading dialog.
                    if (status.equals("error")) {
                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    } else if (status.equals("success")) {

                        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // mess keeps "0" only for a type other than s or p.
                        String mess ="0";
                        if(type.equals("s"))
                            mess = "Attendance updated successfully";
                         else
                         if(type.equals("p"))
                             mess="Attendance updated successfully and will be notified to users";


                        DialogAttendance dialogBox = new DialogAttendance("Success",mess);
                        dialogBox.show(ft, "alert");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try and catch, so it runs for parse failures too.
                alertDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors keep the attendance to be sent later, as offline.
                keepForLater(FinalUrl, data);
                alertDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // data is the whole envelope built in makedata, serialised as one string field.
                params.put("data", data.toString());
                params.put("type", type);
                // dateAd is read when Volley builds the body, from the field set by the latest
                // makedata.
                params.put("date_ad", dateAd);
                Log.d("data", data.toString());
                Log.d("type", type);
                Log.d("Date", dateAd);


                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // Added to the app-wide queue under the tag "VOLLEY"; Volley delivers the callbacks on the
        // main thread, where the dialogs and toasts are shown.
        AppController.getInstance().addToRequestQueue(request, "VOLLEY");
    }

    /**
     * this class is used as view holder. It makes it possible to get elements in separate views
     * and anonymous functions. It also increment the performance of this app. so they are used in
     * adapter class.
     */
    private static class ViewHolder {
        /**
         * Widgets of one student row, found once per inflated view and reused on every rebind.
         */
        private Button buttonRemarks;
        private CustomTextView textViewName, textViewNumber;
        private RadioButton radioButtonPresent, radioButtonAbsent, radioButtonLate;
        private RadioGroup radioGroup;

    }

    /**
     * Normal view holder is used to access widgets react multiple views produced by list-view
     * rows.
     * footer-view holder is used to access widgets present in footer.
     */
    private class FooterViewHolder {
        /**
         * The two footer buttons, found once when the footer is inflated.
         */
        Button submitButton,submitAndNotify;


    }
}
