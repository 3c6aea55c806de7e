/*
 * Lets a teacher pick an exam, class-section, subject and optional sub-subject through four
 * cascading spinners, then loads and lists the students' marks for that choice. One request
 * fetches a flat array of rows, each carrying exam, class, section and subject fields, and
 * fillExams, fillClass and fillSubjects filter that shared array instead of calling the server
 * again. Each spinner's selection rebuilds the next one. The subject choice asks the server for
 * sub-subjects and falls back to marks by subject alone when there are none or the request fails.
 * Every list of names is paired with an id list kept in the same order, so one spinner position
 * indexes both, and tapping a student row opens DialogUploadMarks with that student's data.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import eton.school.sos_surkhet.DTOs.MarksDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.MarksAdapter;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadMarks2 extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listViewMarks;
    /**
     * Base for both marks URLs; class, section, subject and exam ids are appended to it as path
     * segments.
     */
    private String studentList_url= URLS.getStudentListMarks_url;
    private View view;
    private Spinner spinnerExam, spinnerClass, spinnerSubject, spinnerSubSubject;
    private AppUtills connection;
    private LoginDataBaseHandler handler;
    /**
     * Parallel lists: index i of classNameList, classIDArray and sectionIDArray describes the same
     * class-section, matching position i of spinnerClass.
     */
    private ArrayList<String> classIDArray, sectionIDArray,classNameList;
    /**
     * Parallel id/name pairs for the sub-subject and exam spinners; subSubjectIDs stays null until
     * the first subject is chosen, which onRefresh relies on.
     */
    private ArrayList<String> subSubjectIDs, subSubjectList, examIdArray, examListArray;
    /**
     * examId, sectionId and classId keep the selection of the last load so updateMarksList can
     * rebuild the adapter with the same ids.
     */
    private String role, sessionId, teacherId, subjectListUrl, exams,examId,sectionId,classId;
    private ArrayList<String> subjectIDlist, subjectNameLIst;
    private ArrayList<MarksDto> marksList;
    /**
     * hasPracticalMarks is recomputed from each marks response; activityClosed turns true in
     * onDestroy and makes network callbacks return before touching any view.
     */
    private boolean hasPracticalMarks, activityClosed;
    private MarksAdapter marksAdapter;
    /**
     * Whole subject-list response; the exam, class and subject spinners are all derived from it.
     */
    private JSONArray jsonArray;
    private ArrayAdapter<String> classAdapter, subSubjectAdapter, subjectAdapter, examAdapter;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeToRefreshLayout;
    /**
     * Full marks from the last marks response, handed on to the edit dialog.
     */
    private int theoryFull,practFull;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_upload_marks, container, false);
        // Order matters: initialiseUIElements creates progressDialog and the spinners, and
        // initialiseDatas builds subjectListUrl, both of which getSubjectLIst needs before it can
        // show the dialog and send the request.
        initialiseUIElements();
        initialiseDatas();
        getSubjectLIst();

        return view;
    }

    /**
     * Reads the stored login values, each defaulting to "0" when absent, and builds the
     * subject-list URL from them.
     */
    private void initialiseDatas() {

        handler = new LoginDataBaseHandler(getActivity());
        connection = new AppUtills(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        role = prefs.getString("role", "0");
        sessionId = prefs.getString("sessionId", "0");
        teacherId = prefs.getString("userId", "0");
        exams=prefs.getString("examList","0");
        Log.v("exams",exams);
        // A superadmin gets the role appended as an extra path segment, e.g. teacherId 12 gives
        // getSubject_url + "12/superadmin"; any other role gives getSubject_url + "12".
        if (role.equals("superadmin")) {
            subjectListUrl = URLS.getSubject_url + teacherId + "/" + role;

        } else {
            subjectListUrl = URLS.getSubject_url+ teacherId;
        }
    }

    /**
     * Finds the views and wires the cascade: an exam selection refills classes, a class selection
     * refills subjects, a subject selection fetches sub-subjects, and a sub-subject selection
     * loads marks.
     */
    private void initialiseUIElements() {

        listViewMarks=(ListView) view.findViewById(R.id.listViewMarks);
        listViewMarks.setOnItemClickListener(this);
        spinnerExam = (Spinner) view.findViewById(R.id.spinnerExam);
        spinnerExam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillClass();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerClass = (Spinner) view.findViewById(R.id.spinnerClass);
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillSubjects();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSubject = (Spinner) view.findViewById(R.id.spinnerSubject);
        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillSubSubjects();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSubSubject = (Spinner) view.findViewById(R.id.spinnerSubSubject);
        spinnerSubSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getMarksWithSubSubjects();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        swipeToRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperToRefresthLayout);
        swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nothing is reloaded before a subject is chosen. An empty sub-subject list means
                // the current subject has none, so the refresh reloads marks by subject alone.
                if (subSubjectIDs == null) {
                    swipeToRefreshLayout.setRefreshing(false);
                } else if (subSubjectIDs.isEmpty()){
                    getMarksWithoutSubSubjects();
                }else {
                    getMarksWithSubSubjects();
                }

            }
        });
        // Created here and reused by getSubjectLIst and fillSubSubjects, so it must exist before
        // either runs.
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        getActivity().setTitle("Upload Marks");


    }

    /**
     * Fetches the flat subject rows for this user. On success the array is kept in jsonArray and
     * fillExams starts the spinner cascade; on error only the dialog closes and the spinners stay
     * empty.
     */
    private void getSubjectLIst() {
        progressDialog.show();
        Log.v("response",subjectListUrl);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(subjectListUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Skips all UI work if the fragment was destroyed while the request was in flight.
                if (activityClosed)
                    return;
                progressDialog.dismiss();
               Log.v("response",response.toString());
                jsonArray = response;
                fillExams();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activityClosed)
                    return;
                progressDialog.dismiss();
            }
        });

        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, "VOLLEY");
    }

    /**
     * Lists each exam once, adding a row only when its exam_id is new, so rows (3,A), (3,A), (4,B)
     * give names [A, B] with ids [3, 4].
     */
    private void fillExams() {
        examIdArray = new ArrayList<>();
        examListArray = new ArrayList<>();
        // The adapter wraps examListArray itself and is set before filling, so the
        // notifyDataSetChanged after the loop is what makes the added entries show.
        examAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, examListArray);
        spinnerExam.setAdapter(examAdapter);

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String exam_id = jsonArray.getJSONObject(i).getString("exam_id");
                String exam_name = jsonArray.getJSONObject(i).getString("exam_name");

                if (!examIdArray.contains(exam_id)) {
                    examIdArray.add(exam_id);
                    examListArray.add(exam_name);
                }
            } catch (JSONException e) {
                // A row missing any of the fields is skipped and the remaining rows still load.
                e.printStackTrace();
            }
        }
        examAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the class-section list for the selected exam. Entries are deduplicated by the shown
     * label "class_name-section_code", e.g. class_name 5 and section_code A give "5-A", and the
     * class and section ids of the first row with that label are the ones kept.
     */
    private void fillClass() {
        // The spinner position indexes examIdArray because both lists were filled in the same
        // order.
        String exam_id = examIdArray.get(spinnerExam.getSelectedItemPosition());
        Log.v("exam_id",exam_id);
        classIDArray = new ArrayList<>();
        classNameList = new ArrayList<>();
        sectionIDArray = new ArrayList<>();
        classAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, classNameList);
        spinnerClass.setAdapter(classAdapter);

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (exam_id.equals(jsonArray.getJSONObject(i).getString("exam_id"))){
                    String class_id = jsonArray.getJSONObject(i).getString("class_id");
                    String section_id=jsonArray.getJSONObject(i).getString("section_id");
                    String class_name = jsonArray.getJSONObject(i).getString("class_name")
                            + "-" + jsonArray.getJSONObject(i).getString("section_code");

                    if (!classNameList.contains(class_name)) {
                        classNameList.add(class_name);
                        classIDArray.add(class_id);
                        sectionIDArray.add(section_id);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        classAdapter.notifyDataSetChanged();
    }

    /**
     * Lists the subjects whose row matches the selected exam, class and section on all three ids;
     * duplicates are dropped by subject name, keeping the first subject_id seen.
     */
    private void fillSubjects() {
        String exam= examIdArray.get(spinnerExam.getSelectedItemPosition());
        String class_id = classIDArray.get(spinnerClass.getSelectedItemPosition());
        // The section id comes from the same class spinner position, since each class entry stands
        // for one class-section pair.
        String section_id= sectionIDArray.get(spinnerClass.getSelectedItemPosition());

        subjectIDlist = new ArrayList<>();
        subjectNameLIst = new ArrayList<>();
        subjectAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, subjectNameLIst);
        spinnerSubject.setAdapter(subjectAdapter);

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String exam_id = jsonArray.getJSONObject(i).getString("exam_id");
                String class_item_id = jsonArray.getJSONObject(i).getString("class_id");
                String section_item_id= jsonArray.getJSONObject(i).getString("section_id");

                if (exam.equals(exam_id) &&class_id.equals(class_item_id)&&section_id.equals(section_item_id)) {
                    String subject_name = jsonArray.getJSONObject(i).getString("subject_name");
                    String subject_id = jsonArray.getJSONObject(i).getString("subject_id");

                    if (!subjectNameLIst.contains(subject_name)) {
                        subjectNameLIst.add(subject_name);
                        subjectIDlist.add(subject_id);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        subjectAdapter.notifyDataSetChanged();
    }
    /**
     * Resets the sub-subject spinner and hides the marks list, then asks the server for the
     * selected subject's sub-subjects. Until the response arrives subSubjectIDs is empty rather
     * than null.
     */
    private void fillSubSubjects() {
        progressDialog.show();

        // The list stays hidden until fillMarksLIst shows it for the new selection.
        listViewMarks.setVisibility(View.GONE);
        String subjectId = subjectIDlist.get(spinnerSubject.getSelectedItemPosition());
        subSubjectIDs = new ArrayList<>();
        subSubjectList = new ArrayList<>();
        subSubjectAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, subSubjectList);
        spinnerSubSubject.setAdapter(subSubjectAdapter);

        String subsubject_url = URLS.getGetSubSubject_url + "?subject_id=" + subjectId;


        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(subsubject_url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (activityClosed)
                    return;
                progressDialog.dismiss();
                Log.d("response", jsonArray.toString());

                // With no sub-subjects, marks are loaded by subject alone here, because an empty
                // sub-subject spinner offers no entry to select.
                if (jsonArray.length()==0){
                    getMarksWithoutSubSubjects();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // Get current json object
                        JSONObject subSubject = jsonArray.getJSONObject(i);

                        // Get the current sub-subject data
                        String sub_subject = subSubject.getString("sub_subject");
                        String sub_subject_id = subSubject.getString("sub_subject_id");


                        // IDs and names are added together so spinner position i maps to
                        // subSubjectIDs index i; once notified, picking an entry loads marks
                        // through getMarksWithSubSubjects.
                        subSubjectIDs.add(sub_subject_id);
                        subSubjectList.add(sub_subject);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                subSubjectAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (activityClosed)
                    return;
                progressDialog.dismiss();
                VolleyLog.d("ERROR", "Error: " + error.getMessage());
              // A failed sub-subject lookup is handled like a subject that has no sub-subjects.
              getMarksWithoutSubSubjects();

            }
        });
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, "VOLLEY");
    }

    /**
     * Shared GET for both kinds of marks URL: hides the list, shows the refresh indicator, and
     * passes a successful JSON object to fillMarksLIst.
     */
    private void getMarks(String url) {

        Log.v("URL",url);
        listViewMarks.setVisibility(View.GONE);
        swipeToRefreshLayout.setRefreshing(true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (activityClosed)
                    return;
                swipeToRefreshLayout.setRefreshing(false);

                Log.d("RESPONSE", response.toString());
                fillMarksLIst(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeToRefreshLayout.setRefreshing(false);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest,"VOLLEY");
    }

    /**
     * Builds MarksDto rows from the marks response and shows them through a new MarksAdapter. The
     * exam, section and class ids are read from the current spinner positions so the adapter gets
     * the selection the marks were loaded for.
     */
    private void fillMarksLIst(JSONObject response) {
        marksList = new ArrayList<>();

        examId =examIdArray.get(spinnerExam.getSelectedItemPosition());
        sectionId=sectionIDArray.get(spinnerClass.getSelectedItemPosition());
        classId=classIDArray.get(spinnerClass.getSelectedItemPosition());


        // A response object with no keys counts as no data, and the list stays hidden.
        if (response.length() == 0) {
            Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();

        } else {

            // The try wraps the whole loop, so a single student row missing a required field stops
            // the list from being shown at all.
            try {

                JSONObject fullAndPassMarksObject=response.getJSONObject("full_marks_pass_marks");
                 theoryFull=fullAndPassMarksObject.getInt("full_marks");
                 practFull=fullAndPassMarksObject.getInt("practical_full_marks");
                // Practical marks count only when their full marks exceed 1: a value of 0 or 1
                // gives false, 25 gives true.
                if (practFull>1){
                    hasPracticalMarks=true;
                }else {
                    hasPracticalMarks=false;
                }

                JSONArray studentArray = response.getJSONArray("student_marks");
                Log.d("response STUDENTARRAY", studentArray.toString());
                for (int i = 0; i < studentArray.length(); i++) {


                    // Get current json object
                    JSONObject student = studentArray.getJSONObject(i);

                    // Get the current student (json object) data
                     String marks = student.getString("marks");
                     // Students without a practical_marks field get "0".
                     String practicalMarks="0";
                    if (student.has("practical_marks")){
                         practicalMarks = student.getString("practical_marks");
                    }


                    // The shown name is first and last name joined by one space.
                    String studentName = student.getString("student_name") + " " + student.getString("last_name");
                    String studentId = student.getString("student_id");
                    String currentRollNumber = student.getString("current_roll_number");
                    String subjectId = student.getString("subject_id");

                    MarksDto marksDto = new MarksDto(marks, studentName, studentId, currentRollNumber,subjectId,practicalMarks);

                    marksList.add(marksDto);
                }

                marksAdapter = new MarksAdapter(getActivity(), marksList, examId,sectionId,classId,sessionId,hasPracticalMarks);
                listViewMarks.setAdapter(marksAdapter);
                listViewMarks.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads marks for the selected subject without a sub-subject filter, and stores "0" under
     * subsubjectID in the Sub_subject preferences to record that no sub-subject applies.
     */
    private void getMarksWithoutSubSubjects() {
        Toast.makeText(getContext(), "No SubSubjects", Toast.LENGTH_SHORT).show();

        int subject_position = spinnerSubject.getSelectedItemPosition();
        String exam= examIdArray.get(spinnerExam.getSelectedItemPosition());
        String class_id = classIDArray.get(spinnerClass.getSelectedItemPosition());
        String section_id=sectionIDArray.get(spinnerClass.getSelectedItemPosition());
        String subjectId = subjectIDlist.get(spinnerSubject.getSelectedItemPosition());
        SharedPreferences preferences=getContext().getSharedPreferences("Sub_subject",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("subsubjectID","0");
        editor.apply();

        // E.g. class 5, section 2, subject 14 and exam 3 give studentList_url + "5/2/14/3".
        String url = studentList_url + class_id + "/" + section_id + "/" +subjectId + "/" + exam;
        getMarks(url);
        Log.d("URL",url);

    }

    /**
     * Loads marks for the selected sub-subject, storing its id under subsubjectID in the
     * Sub_subject preferences and updating examId, classId and sectionId on the way.
     */
    private void getMarksWithSubSubjects() {
        int subject_position = spinnerSubject.getSelectedItemPosition();
         examId= examIdArray.get(spinnerExam.getSelectedItemPosition());
         classId = classIDArray.get(spinnerClass.getSelectedItemPosition());
         sectionId=sectionIDArray.get(spinnerClass.getSelectedItemPosition());
        String subjectId = subjectIDlist.get(subject_position);
        // subSubjectIDs must be non-empty here; onRefresh only calls this when it is, and the
        // spinner only selects existing entries.
        String subSubjectId=subSubjectIDs.get(spinnerSubSubject.getSelectedItemPosition());
        SharedPreferences preferences=getContext().getSharedPreferences("Sub_subject",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("subsubjectID",subSubjectId);
        editor.apply();

        // Same path as the plain URL plus a query, e.g. sub-subject 7 gives studentList_url +
        // "5/2/14/3?sub_subject_id=7".
        String url = studentList_url + classId + "/" + sectionId + "/" +subjectId + "/" + examId + "?sub_subject_id=" + subSubjectId;
        getMarks(url);

        Log.d("response  URL",url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once set, responses still in flight are ignored by their callbacks.
        activityClosed=true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Opens DialogUploadMarks for the tapped student, passing the whole marksList, the row
        // position and the full marks of the last response.
        MarksDto marksDto= (MarksDto) parent.getItemAtPosition(position);
        String studentName= marksDto.getStudentName();
        String studentId= marksDto.getStudentId();
        String marks= marksDto.getMarks();
        // Practical marks are sent as "0" unless the current subject has practical marks.
        String practMarks="0";
        if (hasPracticalMarks){
             practMarks= marksDto.getPracticalmarks();
        }

        Log.d("response STU NAME",studentName);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        DialogUploadMarks alert = new DialogUploadMarks(getActivity(),marksList,studentName,marks, studentId,position,hasPracticalMarks,practMarks,theoryFull,practFull);
        alert.show(ft, "alert");

    }

    /**
     * Rebuilds the adapter over the given list with the ids and practical flag of the last load,
     * replacing the adapter that fillMarksLIst set.
     */
    public void updateMarksList(List<MarksDto> marks) {
        marksAdapter=new MarksAdapter(getActivity(),marks, examId,sectionId,classId,sessionId,hasPracticalMarks);
        listViewMarks.setAdapter(marksAdapter);
    }
}
