/*
 * Shows one row per student with roll, name and marks, followed by a footer row whose button
 * submits every student's marks for one exam, class, section and session. On click, the footer
 * gathers parallel per-student arrays from the DTO list and wraps them with the sheet ids in one
 * JSON object. It then either posts that object with Volley or, when offline or when the request
 * fails, stores it in SharedPreferences. The sub-subject id is read once from SharedPreferences
 * when the adapter is built. The context must be a FragmentActivity, because the result dialogs
 * are shown through its fragment manager.
 */
package eton.school.sos_surkhet.adapters;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import eton.school.sos_surkhet.DTOs.MarksDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.fragments.fragments.DialogAttendance;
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

public class MarksAdapter extends BaseAdapter {
    /**
     * This list is read when rows are bound and again at submit, so marks edited in the DTOs after
     * the rows are drawn are still what gets sent.
     */
    List<MarksDto> marksList;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * These scratch lists are rebuilt on each submit; entry i in each of them belongs to the
     * student at index i of marksList.
     */
    private List<String> subjectIdList;
    private List<String> marksArrayList;
    private List<String> commentList;
    private List<String> studentIdList;
    /**
     * Set during submit to the subject of the last student in the loop; it is used as
     * default_subject and in the offline storage key.
     */
    private String subjectId;
    private String subSubjectID;
    private List<String> subSubjectIdList;
    private List<String> practicalMarksList;
    private AppUtills connection;
    private String examId;
    private String sectionId;
    private String classId;
    private String sessionId;
    private ProgressDialog progressDialog;
    private boolean showPracticalMarks;

    public MarksAdapter(Context context, List<MarksDto> marksList, String examId, String sectionId, String classId, String sessionId, boolean showPracticalMarks) {
        this.context = context;
        this.marksList = marksList;
        this.examId = examId;
        this.sectionId = sectionId;
        this.classId = classId;
        this.sessionId = sessionId;
        connection = new AppUtills(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        subjectIdList = new ArrayList<>();
        marksArrayList = new ArrayList<>();
        commentList = new ArrayList<>();
        studentIdList = new ArrayList<>();
        practicalMarksList = new ArrayList<>();
        this.showPracticalMarks = showPracticalMarks;

        this.subSubjectIdList = new ArrayList<>();
        SharedPreferences subSubjectPreferences = context.getSharedPreferences("Sub_subject", Context.MODE_PRIVATE);
        // Defaults to "0" when nothing was saved under subsubjectID; the same value is sent for
        // every student.
        subSubjectID = subSubjectPreferences.getString("subsubjectID", "0");
        Log.v("subsubjectpassed", subSubjectID);

    }

    public int getCount() {
        int size = 1;
        // With 3 students there are 4 rows and position 3 is the footer; with none there is 1 row,
        // the footer alone.
        if (marksList.size() != 0) {
            size = marksList.size() + 1;
        }
        return size;
    }

    public Object getItem(int position) {
        return marksList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list view recycle footer views only into footer slots and student rows
        // only into student slots.
        return 2;
    }

    // The row after the last student is the submit footer
    @Override
    public int getItemViewType(int position) {
        // For 3 students, size minus 1 is 2, so positions 0 to 2 are type 0 and position 3 is type
        // 1; with no students, position 0 exceeds -1 and is the footer.
        return position > marksList.size() - 1 ? 1 : 0;
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (getItemViewType(position) == 1) {
            FooterViewHolder holder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.footer_view_attendance, viewGroup, false);
                holder = new FooterViewHolder();
                holder.submitButton = (Button) view.findViewById(R.id.buttonSubmitTeaAtt);
                view.setTag(holder);
            } else {
                holder = (FooterViewHolder) view.getTag();
            }
            // The listener is set on every bind and replaces the one from the previous bind of
            // this reused button.
            holder.submitButton.setOnClickListener(new View.OnClickListener() {
                // The JSONArray constructor that takes an array needs API level 19, which this
                // annotation targets.
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View view) {

                    // Clearing first keeps repeated taps from appending a second copy of every
                    // student to the arrays.
                    studentIdList.clear();
                    subjectIdList.clear();
                    marksArrayList.clear();
                    commentList.clear();
                    practicalMarksList.clear();
                    subSubjectIdList.clear();
                    Log.d("ATT LIST", marksList.toString());
                    for (int i = 0; i < marksList.size(); i++) {
                        String studentId = marksList.get(i).getStudentId();
                        subjectId = marksList.get(i).getSubjectId();
                        String practicalMarks;
                        String marks = marksList.get(i).getMarks();
                        practicalMarks = marksList.get(i).getPracticalmarks();
                        practicalMarksList.add(practicalMarks);
                        studentIdList.add(studentId);
                        subjectIdList.add(subjectId);
                        subSubjectIdList.add(subSubjectID);
                        marksArrayList.add(marks);
                        // Each student gets an empty comment so the comments array stays the same
                        // length as the others.
                        commentList.add("");
                        Log.d("SUB ADAP", subjectId);
                    }

                    String[] studentArray = new String[studentIdList.size()];
                    studentIdList.toArray(studentArray);
                    String[] subjectArray = new String[subjectIdList.size()];
                    subjectIdList.toArray(subjectArray);

                    String[] subsubjectArray = new String[subSubjectIdList.size()];
                    subSubjectIdList.toArray(subsubjectArray);

                    String[] marksArray = new String[marksArrayList.size()];
                    marksArrayList.toArray(marksArray);

                    String[] commentArray = new String[commentList.size()];

                    String[] practicalMarksArray = new String[practicalMarksList.size()];

                    practicalMarksList.toArray(practicalMarksArray);

                    commentList.toArray(commentArray);

                    // Every array holds one entry per student in marksList order, so entries pair
                    // up by index; e.g. student_id[1] goes with marks[1] and practical_marks[1].
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("session_id", sessionId);
                        jsonObject.put("exam_id", examId);
                        jsonObject.put("class_id", classId);
                        jsonObject.put("section_id", sectionId);
                        jsonObject.put("default_class", classId);
                        jsonObject.put("default_section", sectionId);
                        jsonObject.put("default_subject", subjectId);
                        jsonObject.put("sub_subject_id", (new JSONArray(subsubjectArray)));
                        jsonObject.put("subject_id", (new JSONArray(subjectArray)));
                        jsonObject.put("marks", (new JSONArray(marksArray)));
                        jsonObject.put("comments", (new JSONArray(commentArray)));
                        jsonObject.put("student_id", (new JSONArray(studentArray)));
                        jsonObject.put("practical_marks", (new JSONArray(practicalMarksArray)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This check runs before any request, so with no network no progress dialog is
                    // shown and nothing is queued.
                    if (!AppUtills.isNetworkAvailable(context)) {
                        // Offline: keep the payload so it can be uploaded later
                        keepForLater(jsonObject);

                    } else {
                        makeJSONRequest(URLS.uploadMarks_url, jsonObject);
                    }

                }
            });
        } else {
            ViewHolder holder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.custom_marks_list, viewGroup, false);
                holder = new ViewHolder();
                holder.textViewRoll = (CustomTextView) view.findViewById(R.id.subjectRoll);
                holder.textViewName = (CustomTextView) view.findViewById(R.id.subjectStudent);
                holder.textViewMarks = (CustomTextView) view.findViewById(R.id.subjectMarks);

                view.setTag(holder);
            } else {
                holder = (MarksAdapter.ViewHolder) view.getTag();
            }
            // The marks view is tagged with its position on every bind, so the tag follows
            // whichever student the reused row now shows.
            holder.textViewMarks.setTag(position);
            holder.textViewRoll.setText(marksList.get(position).getRoll());
            holder.textViewName.setText(marksList.get(position).getStudentName());
            // With practical marks shown, the cell holds two lines, e.g. theory 45 above practical
            // 20.
            if (showPracticalMarks) {
                holder.textViewMarks.setText(marksList.get(position).getMarks() + "\n" + marksList.get(position).getPracticalmarks());
            } else {
                holder.textViewMarks.setText(marksList.get(position).getMarks());
            }

            // Student rows alternate backgrounds by position, starting with the odd drawable at
            // position 0.
            if (position % 2 == 0) {
                view.setBackgroundResource(R.drawable.list_row_effect_odd);
            } else if (position % 2 == 1) {
                view.setBackgroundResource(R.drawable.list_row_effect_even);
            }
        }
        return view;
    }

    /**
     * Posts the payload as a form field rather than a JSON body and shows a progress dialog while
     * waiting. It reports the outcome through a dialog or a toast.
     */
    private void makeJSONRequest(String resource, final JSONObject jsonObject) {
        Log.d("PARAMS", jsonObject.toString());
        Log.d("PARAMS", resource);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        String REQUEST_TAG = "VOLLEY";
        StringRequest strReq = new StringRequest(
                Request.Method.POST, resource, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RESPONSE MARKS UP", response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Only a status of exactly success shows the success dialog; any other status
                    // shows the server's message field in a toast. A response that is not JSON, or
                    // that lacks these fields, is only logged.
                    if (responseJson.getString("status").equals("success")) {
                        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                        android.support.v4.app.DialogFragment fragment = new DialogAttendance("Success", "Marks updated successfully");
                        fragment.show(ft, "alert");
                    } else {
                        Toast.makeText(context, responseJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed after the try block so the dialog closes whether or not parsing
                // succeeded.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors keep the payload to be uploaded later, as offline
                keepForLater(jsonObject);
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("data_to_store", jsonObject.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                return headers;
            }
        };
        // The request runs asynchronously, and the callbacks above fire only once it completes or
        // fails.
        AppController.getInstance().addToRequestQueue(strReq, REQUEST_TAG);
    }

    /**
     * Keeps the payload for NetworkStatusChangeListener to upload once the device is online. One
     * entry per sheet: a new save replaces only a payload of the same exam, class, section, subject
     * and sub-subject saved earlier.
     */
    private void keepForLater(JSONObject jsonObject) {
        SharedPreferences preferences = context.getSharedPreferences("marksList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // For exam 5, class 2, section 1, subject 7 and sub-subject 0, the key is 5/2/1/7/0; apply
        // writes it to disk in the background.
        editor.putString(examId + "/" + classId + "/" + sectionId + "/" + subjectId + "/" + subSubjectID, jsonObject.toString());
        editor.apply();
        // Both the offline path and the error callback reach this cast, so either path needs a
        // FragmentActivity context to show the dialog.
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        android.support.v4.app.DialogFragment fragment = new DialogAttendance("Data Saved", "Marks will be updated when device connects to internet");
        fragment.show(ft, "alert");
    }

    /**
     * Caches the footer's submit button so the listener can be reattached without another lookup.
     */
    private class FooterViewHolder {
        Button submitButton;
    }

    /**
     * Caches a student row's text views, found once when the row is inflated.
     */
    private static class ViewHolder {

        private CustomTextView textViewRoll;
        private CustomTextView textViewPracticalMarks;
        private CustomTextView textViewName;
        private CustomTextView textViewMarks;
    }

}
