/*
 * Shows the exam timetable for a logged-in account: it fills an exam spinner from a cached or
 * downloaded exam list, and requests the routine for the chosen account and exam. That request
 * runs when a spinner selection changes or the list is swiped to refresh. Server replies go
 * through makeJSONRequest, which routes them by a check string either to parseJson (the exam list)
 * or to fillJsonData (routine rows). Each reply is cached in SharedPreferences so the same screens
 * can be rebuilt offline. examList is shared state: doServerRequest can only build a request after
 * parseJson has filled it.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eton.school.sos_surkhet.DTOs.ExamDetailDto;
import eton.school.sos_surkhet.DTOs.ExamDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.ExamListAdapter;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both spinners and the list share this one listener object, so the callbacks below tell the views
 * apart by id or by item type.
 */
public class ExamRoutine extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    private View rootView;
    private LoginDataBaseHandler handler;
    private ArrayList<ExamDto> examList;
    private AppUtills connection;
    private List<LoginDto> loginDtoList;
    private ArrayList<ExamDetailDto> examDetailList;
    private String tag_json_obj = "json_obj_req";
    private LoginDto loginDto;
    private List<String> nameList = new ArrayList<String>();
    private List<String> examNameList = new ArrayList<String>();
    private String url = URLS.examRoutine_url;
    private String examListUrl = URLS.getExamDetail;
    private Spinner spinnerExam, spinnerChild;
    private ListView listViewExam;
    private SwipeRefreshLayout swipeToRefreshVIew;
    /**
     * Spinners report their first selection on their own once laid out; this flag swallows that
     * first child-spinner event, so the start-up request comes from the exam spinner only.
     */
    private boolean initialDisplay = true;
    /**
     * data holds the cached exam-list JSON, where "0" is the default meaning nothing has been
     * cached yet.
     */
    private String sessionId, role, data;
    private AlertDialog alertDialog;
    /**
     * Set in onDestroy so that Volley replies arriving later are dropped before they touch the
     * views or getActivity().
     */
    private boolean activityClosed = false;

    public ExamRoutine() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new LoginDataBaseHandler(getActivity());
        connection = new AppUtills(getActivity());
        // sessionId is appended as _cur_ses_id to every URL built here; "0" is the fallback when
        // no login was stored.
        SharedPreferences preferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        sessionId = preferences.getString("sessionId", "0");
        role = preferences.getString("role", "0");
        SharedPreferences preferences1 = getActivity().getSharedPreferences("exam", Context.MODE_PRIVATE);
        data = preferences1.getString("data", "0");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_exam_routine, container, false);
        initializeUIElements();
        loginDtoList = handler.getAllUserDetails();
        // With a single account the child spinner is hidden, and doServerRequest then always uses
        // entry 0.
        if (loginDtoList.size() == 1) {
            spinnerChild.setVisibility(View.GONE);
        } else if (loginDtoList.size() > 1) {
            // The fragment outlives its view on the back stack: drop the names of an earlier view.
            nameList.clear();
            for (int i = 0; i < loginDtoList.size(); i++) {
                // Admin roles see the section code after each name, for example "Name - A", so
                // entries sharing a name can still be told apart.
                if (role.equals("admin") || role.equals("superadmin")) {
                    loginDto = loginDtoList.get(i);
                    String name = loginDto.getName();
                    String sectionCode = loginDto.getSectionCode();
                    nameList.add(name + " - " + sectionCode);
                } else {
                    loginDto = loginDtoList.get(i);
                    String name = loginDto.getName();
                    nameList.add(name);
                }
            }

            String[] names = new String[nameList.size()];
            nameList.toArray(names);

            ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChild.setAdapter(classAdapter);

            for (int i = 0; i < names.length; i++) {
                classAdapter.add(names[i]);
            }
        }

        // Offline, the cached exam list is shown if there is one. Online, the server is asked only
        // when nothing is cached, so a swipe refresh never refetches the exam list, only the
        // routine.
        if (!connection.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            if (!data.equals("0")) {
                parseJson(data);
            }
        } else {
            if (data.equals("0")) {
                makeJSONRequest(examListUrl + "?_cur_ses_id=" + sessionId, "examList", "position");
            } else {
                parseJson(data);
            }
        }

        spinnerExam.setOnItemSelectedListener(this);
        spinnerChild.setOnItemSelectedListener(this);
        listViewExam.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;

    }

    private void initializeUIElements() {
        listViewExam = (ListView) rootView.findViewById(R.id.listViewExamRoutine);

        spinnerChild = (Spinner) rootView.findViewById(R.id.spinnerChildExamRoutine);
        spinnerExam = (Spinner) rootView.findViewById(R.id.spinnerChooseExam);

        swipeToRefreshVIew = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperToRefresthLayout);

        swipeToRefreshVIew.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doServerRequest();
            }
        });
        getActivity().setTitle("Exam Routine");
    }

    /**
     * check picks the handling: "examList" parses the reply and stores its data under
     * "exam"/"data", while "routine" fills the list and stores the whole reply under
     * "examRoutine", keyed by position. The refresh indicator is switched on here and cleared by
     * either listener.
     */
    private void makeJSONRequest(String url, final String check, final String position) {
        Log.v("response url", url);
        swipeToRefreshVIew.setRefreshing(true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (activityClosed) {
                    return;
                }
                swipeToRefreshVIew.setRefreshing(false);
                try {
                    Log.d("RESPONSE", response.toString());
                    // Only a reply whose status is "success" is used; any other status shows the
                    // noData toast and caches nothing.
                    if (response.getString("status").equals("success")) {
                        if (check.equals("examList")) {
                            String data = response.getString("data");
                            parseJson(data);
                            SharedPreferences preferences = getActivity().getSharedPreferences("exam", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("data", data);
                            // commit writes synchronously, so the exam list is on disk before the
                            // next fragment start reads it in onCreate.
                            editor.commit();
                        } else if (check.equals("routine")) {
                            fillJsonData(response);
                            SharedPreferences preferences = getActivity().getSharedPreferences("examRoutine", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(position, response.toString());
                            editor.apply();
                        }

                    } else {
                        Toast.makeText(getActivity(), R.string.noData, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeToRefreshVIew.setRefreshing(false);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners report here; a child change after the first event and every exam change
        // each trigger a routine request.
        switch (parent.getId()) {
            case R.id.spinnerChildExamRoutine:
                if (initialDisplay) {
                    initialDisplay = false;
                } else {
                    doServerRequest();

                }
                break;
            case R.id.spinnerChooseExam:
                doServerRequest();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Expects a JSON array of objects that each have "id" and "exam_name". An empty or malformed
     * array leaves examList empty, and the exam spinner keeps its old adapter, so doServerRequest
     * then returns early.
     */
    private void parseJson(String data) {

        // examList and examNameList are rebuilt on every parse. Exam spinner positions index into
        // examList in doServerRequest.
        examList = new ArrayList<ExamDto>();
        examNameList.clear();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(data);
            if (jsonArray.length() == 0) {
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String exam_name = jsonObject.getString("exam_name");
                    ExamDto dto = new ExamDto();

                    dto.setExamId(id);
                    dto.setExamName(exam_name);
                    examList.add(dto);
                }
                // Names are copied in examList order, so spinner position i always maps to
                // examList entry i.
                for (int i = 0; i < examList.size(); i++) {
                    String examName = examList.get(i).getExamName();
                    examNameList.add(examName);
                }
                String[] examNames = new String[examNameList.size()];
                examNameList.toArray(examNames);

                ArrayAdapter<String> examAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
                examAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerExam.setAdapter(examAdapter);

                for (int i = 0; i < examNames.length; i++) {
                    examAdapter.add(examNames[i]);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
        // The cast relies on the list's adapter returning ExamDetailDto items, which fillJsonData
        // supplies through ExamListAdapter.
        ExamDetailDto dto = (ExamDetailDto) parent.getItemAtPosition(position);

        String subject = dto.getSubject();
        String date = dto.getDate();
        String time = dto.getTime();


        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogExam dialogExam = new DialogExam(subject, date, time);
        dialogExam.show(fragmentManager, "alert");
    }

    //Fills up data to Listview from JsonResponse
    public void fillJsonData(JSONObject response) {
        try {
            // The reply's "data" field is itself a JSON array string, so it is parsed a second
            // time here.
            String data = response.getString("data");
            JSONArray jsonArray;
            examDetailList = new ArrayList<ExamDetailDto>();
            jsonArray = new JSONArray(data);
            // On an empty array the toast is shown and the list keeps whatever adapter it already
            // had.
            if (jsonArray.length() == 0) {
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
                    String subjName = jsonArrayObject.getString("subject_name");
                    String date = jsonArrayObject.getString("start_date_in_ad");

                    // start date and time are joined by '*'
                    StringTokenizer tokenizer = new StringTokenizer(date, "*");
                    String dateSub = tokenizer.nextToken();
                    String timeSub = tokenizer.nextToken();

                    ExamDetailDto examDetailDto = new ExamDetailDto();
                    // Rows are numbered from 1 in server order.
                    examDetailDto.setNumber(i + 1);
                    examDetailDto.setSubject(subjName);
                    examDetailDto.setDate(dateSub);
                    examDetailDto.setTime(timeSub);
                    examDetailList.add(examDetailDto);
                }
                ExamListAdapter examListAdapter = new ExamListAdapter(getActivity(), examDetailList);
                listViewExam.setAdapter(examListAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the routine URL from the selected account's class and section ids and the selected
     * exam's id. For class 5, section 2 and exam "7" it yields url + "5/2/7?_cur_ses_id=" +
     * sessionId.
     */
    private void doServerRequest() {
        String classCode, sectionCode, examId;
        int childPosition, examPosition;
        if (spinnerChild.getVisibility() == View.VISIBLE) {
            childPosition = spinnerChild.getSelectedItemPosition(); // gets the selected position
            loginDto = loginDtoList.get(childPosition);
        } else {
            if (spinnerChild.getVisibility() == View.GONE) {
                loginDto = loginDtoList.get(0);
            }
            // Position 0 keeps the single-account cache key in the same form as the one written by
            // makeJSONRequest.
            childPosition = 0;
        }

        classCode = Integer.toString(loginDto.getClassId());
        sectionCode = Integer.toString(loginDto.getSectionId());
        examPosition = spinnerExam.getSelectedItemPosition();
        // no exam list loaded yet, so there is nothing to request
        if (examList == null || examPosition < 0 || examPosition >= examList.size()) {
            swipeToRefreshVIew.setRefreshing(false);
            return;
        }
        examId = examList.get(examPosition).getExamId();

        String examUrl = url + classCode + "/" + sectionCode + "/" + examId + "?_cur_ses_id=" + sessionId;
        Log.d("examurl", examUrl);

        if (!connection.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();

            SharedPreferences preferences = getActivity().getSharedPreferences("examRoutine", Context.MODE_PRIVATE);
            // The cache key is the child position followed by the exam position, so child 1 with
            // exam 0 reads "10", the same key that makeJSONRequest writes on a successful online
            // request.
            String data = preferences.getString(Integer.toString(childPosition) + Integer.toString(examPosition), "0");
            if (!data.equals("0")) {
                try {
                    fillJsonData(new JSONObject(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Passes the same concatenated positions as the cache key, so this reply can later be
            // replayed offline by the branch above.
            makeJSONRequest(examUrl, "routine", Integer.toString(childPosition) + Integer.toString(examPosition));
        }
    }
}
