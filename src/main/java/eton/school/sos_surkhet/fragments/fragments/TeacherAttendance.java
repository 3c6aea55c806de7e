/*
 * Loads a teacher's class roster with each student's attendance for the day and shows it in a
 * list. With one stored sign-in record the class comes from that record and the roster is
 * requested at once. With several, the teacher's assigned classes are fetched from the server into
 * a spinner, and each selection, like each pull-to-refresh, runs doServerRequest. The classID and
 * sectionName arrays are shared state: getClassList fills them, single-class mode replaces them
 * with one-element arrays, and the spinner position indexes them when the roster URL is built. The
 * activityClosed flag makes late network callbacks return without touching views.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.ClassDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.DTOs.StudentListDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.TeacherTestAdapter;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAttendance extends Fragment implements AdapterView.OnItemSelectedListener {

    private View view;
    private CustomTextView textViewChooseClass, textViewDate;
    private Spinner spinnerClass;
    private ListView listViewStudent;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String studentUrl = URLS.getStudentList_url;
    private List<String> nameList = new ArrayList<>();
    /**
     * Parallel arrays: index i of each describes the same class-section entry and matches spinner
     * row i. In single-class mode classID and sectionName hold one element taken from the stored
     * login record.
     */
    private String[] className, classID, sectionName, sectionID;
    private LoginDto loginDto;
    private List<LoginDto> loginDtoList;
    private LoginDataBaseHandler handler;
    private String teacherId;
    private AppUtills connection;
    private SpotsDialog alertDialog;
    /**
     * Set in onDestroy. Volley callbacks check it first, so a response arriving after the fragment
     * is gone does not touch its views or activity.
     */
    private boolean activityClosed = false;
    private List<ClassDto> classDtoList;
    private List<StudentListDto> studentDtoList;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new LoginDataBaseHandler(getActivity());
        connection = new AppUtills(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // Falls back to "0" when no user id was stored, and that value is appended to the
        // assigned-class URL as is.
        teacherId = prefs.getString("userId", "0");
        Log.d("TEACHERID", teacherId);

    }



    /**
     * Requests the classes assigned to teacherId, fills the four parallel arrays from the "data"
     * array and lists them in the spinner as "class-section". For example, class_name "Five" with
     * section_code "A" gives row "Five-A". On a parse or network error no rows are listed, so the
     * spinner has no selection and doServerRequest returns early.
     */
    private void getClassList() {
        // A separate queue is created per call, unlike the shared AppController queue used for
        // roster requests.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        alertDialog = new SpotsDialog(getActivity(), R.style.CustomLoading);
        String url = URLS.getAssignClass + teacherId;
        Log.d("urlss", url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseState) {
                        if (activityClosed) return;
                        Log.d("responseState", responseState);
                        try {
                            JSONObject jsonObject = new JSONObject(responseState);
                            JSONArray array = jsonObject.getJSONArray("data");
                            // The arrays are replaced rather than reused, so their lengths always
                            // match the latest response.
                            className = new String[array.length()];
                            classID = new String[array.length()];
                            sectionName = new String[array.length()];
                            sectionID = new String[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject entry = array.getJSONObject(i);
                                String name = entry.getString("class_name");
                                String classId = entry.getString("class_id");
                                String sectionName = entry.getString("section_code");
                                String sectionId = entry.getString("section_id");
                                className[i] = name;
                                classID[i] = classId;
                                // The local sectionName shadows the field here, so the field is
                                // reached through TeacherAttendance.this. In the second loop below
                                // the local is out of scope, and sectionName is the field again.
                                TeacherAttendance.this.sectionName[i] = sectionName;
                                sectionID[i] = sectionId;
                            }
                            // The adapter is attached before its rows are added. Once rows exist
                            // the spinner reports a selection, which leads to the first roster
                            // load through onItemSelected.
                            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerClass.setAdapter(arrayAdapter);
                            for (int i = 0; i < array.length(); i++) {
                                arrayAdapter.add(className[i] + "-" + sectionName[i]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);

    }

    /**
     * Picks the mode from the number of stored sign-in records. Exactly one hides the class
     * chooser and loads that record's roster immediately. More than one shows the chooser and
     * loads the class list from the server. With none, neither branch runs and nothing is
     * requested here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_teacher_attendance, container, false);
        initializeUIElements();
        loginDtoList = handler.getAllUserDetails();
        if (loginDtoList.size() == 1) {
            textViewChooseClass.setVisibility(View.GONE);
            spinnerClass.setVisibility(View.GONE);
            doServerRequest();
        } else if (loginDtoList.size() > 1) {
            textViewChooseClass.setVisibility(View.VISIBLE);
            for (int i = 0; i < loginDtoList.size(); i++) {
                loginDto = loginDtoList.get(i);
                String name = loginDto.getName();
                String sectionName = loginDto.getSectionCode();
                nameList.add(name+" - "+sectionName);
            }
            String[] item = new String[nameList.size()];
            nameList.toArray(item);
            getClassList();

        }
        // Registered after either branch. In single-class mode the spinner is hidden and gets no
        // adapter here, so selections come only from the multi-class path.
        spinnerClass.setOnItemSelectedListener(this);
        return view;
    }

    private void initializeUIElements() {
        textViewChooseClass = (CustomTextView) view.findViewById(R.id.chooseClassTeaAtt);
        textViewDate = (CustomTextView) view.findViewById(R.id.textViewDateTeaAtt);
        spinnerClass = (Spinner) view.findViewById(R.id.spinnerClassTeaAtt);
        listViewStudent = (ListView) view.findViewById(R.id.listViewStudentList);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperToRefresthLayout);
        // A pull reloads the roster for whatever class doServerRequest resolves at that moment.
        // Either makeJSONRequest or the early return in doServerRequest turns the indicator off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doServerRequest();
            }
        });
        getActivity().setTitle("Attendance");


    }

    /**
     * Rebuilds the roster from the "data" object. Its "date_ad" is shown as today's date, and each
     * "attendance_details" entry becomes a StudentListDto numbered from 1, so the third entry gets
     * number "3". A missing key throws JSONException, which is logged and leaves the previous
     * adapter on screen.
     */
    private void fillList(JSONObject response, int position, String clsId, String secId) {
        try {
            studentDtoList = new ArrayList<>();
            JSONObject object = response.getJSONObject("data");
            String date = object.getString("date");
            String todaysDate = object.getString("date_ad");
            textViewDate.setText("Today: "+todaysDate);
            JSONArray jsonArray = object.getJSONArray("attendance_details");
            // An empty list still reaches the adapter below, so the old rows are cleared after the
            // toast.
            if (jsonArray.length() == 0) {
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String studentName = obj.getString("name");
                    String studentId = obj.getString("student_id");
                    String attendanceStatus = obj.getString("attendance_status");
                    String attendanceComment = obj.getString("attendance_comment");
                        StudentListDto studentDto = new StudentListDto();
                        studentDto.setId(studentId);
                        studentDto.setDateAd(todaysDate);
                        studentDto.setName(studentName);
                        studentDto.setNumber(Integer.toString(i+1));
                        studentDto.setDate(date);
                        studentDto.setStatus(attendanceStatus);
                        studentDto.setComment(attendanceComment);
                        studentDtoList.add(studentDto);
                }
            }
            // position, clsId and secId are passed on unchanged from the request that produced
            // this response.
            TeacherTestAdapter attendanceAdapter = new TeacherTestAdapter(getActivity(), studentDtoList, position, classDtoList, clsId, secId);
            attendanceAdapter.notifyDataSetChanged();
            listViewStudent.setAdapter(attendanceAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the refresh indicator, fetches the roster and hands a "success" response to fillList,
     * while any other status shows the no-data message. The position, class id and section value
     * are captured as finals, so the callback uses the values of this request even if the spinner
     * changed meanwhile.
     */
    private void makeJSONRequest(String url, final int position, final String clsId, final String secId) {
        swipeRefreshLayout.setRefreshing(true);
        JsonObjectRequest attendanceReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (activityClosed) return;
                        // Stopped before parsing, so a parse failure still ends the indicator.
                        swipeRefreshLayout.setRefreshing(false);
                        Log.d("RESPONSE", response.toString());
                        try {
                            String status = response.getString("status");
                            if (status.equals("success")) {
                                fillList(response, position, clsId, secId);
                            } else {
                                Toast.makeText(getActivity(), R.string.noData, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error branch only stops the indicator and shows no message.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        AppController.getInstance().addToRequestQueue(attendanceReq, "json_obj_req");
    }

    /**
     * Every selection reloads the roster, including the one the spinner reports after its rows are
     * first added.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        doServerRequest();
    }

    /**
     * Resolves the class to load and builds the roster URL from studentUrl plus the class id and
     * section value joined by "/". For example, classID {"5"} and sectionName {"A"} at position 0
     * give a URL ending in "5/A". With the spinner shown, its position indexes the arrays from
     * getClassList. With it hidden, the arrays are first replaced by one-element arrays from the
     * single stored login record.
     */
    private void doServerRequest() {
        // Stays 0 in single-class mode, where the arrays hold one element.
        int classPosition = 0 ;
        if (spinnerClass.getVisibility() == View.VISIBLE) {
            int pos = spinnerClass.getSelectedItemPosition();
            // No class listed yet (or none at all): nothing to load, and a pull's indicator stops.
            if (pos < 0) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // The server may list more classes than were stored at sign-in.
            if (pos < loginDtoList.size()) {
                loginDto = loginDtoList.get(pos);
            }
            // classPosition indexes the server arrays, which match the spinner rows, not
            // loginDtoList.
            classPosition = pos;
        } else if (spinnerClass.getVisibility() == View.GONE) {

            // Reached only when the spinner is hidden, which onCreateView does only when exactly
            // one login record exists.
            loginDto = loginDtoList.get(0);
            classID = new String[]{Integer.toString(loginDto.getClassId())};
            sectionName = new String[]{loginDto.getSectionCode()};
        }
        String classId = classID[classPosition];
        // The second URL segment is taken from sectionName, so it is the section code shown in the
        // spinner row.
        String sectionId = sectionName[classPosition];

        String studentListUrl = studentUrl + classId + "/" + sectionId;

        // Without a network only a toast is shown, and the refresh indicator is left as it is.
        if (!connection.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
        } else {
            makeJSONRequest(studentListUrl, classPosition, classId, sectionId);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
