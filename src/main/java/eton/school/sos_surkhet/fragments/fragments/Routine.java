/*
 * Shows one child's class timetable for a weekday picked in a spinner. The children come from the
 * local login database, and a second spinner to choose between them appears only when more than
 * one child is stored. A day selection, a child selection after the first, or a pull-to-refresh
 * calls doServerRequest, which resolves the child's class, section and session ids and the day
 * name, then posts them through makeJSONRequest. Each response is parsed by fillJsonData into list
 * rows and cached in the "routine" preferences, and that cache is read back when there is no
 * network. Tapping a row opens a dialog with that period's subject, teacher and time span.
 */
package eton.school.sos_surkhet.fragments.fragments;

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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import eton.school.sos_surkhet.DTOs.DailyRoutineDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.DailyRoutineAdapter;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.SetDate;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Routine extends Fragment implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {
    /**
     * Root view inflated in onCreateView; initializeUIElements looks up every widget inside it, so
     * it must be assigned first.
     */
    private View view;
    private CustomTextView textViewDay;
    private ListView listViewDailyRoutine;
    private Spinner spinnerDay, spinnerChild;
    private String url = URLS.dailyRoutine_url;
    private LoginDataBaseHandler handler;
    private LoginDto loginDto;
    /**
     * Stored children in database order; a position in the child spinner is also an index into
     * this list.
     */
    private List<LoginDto> loginDtoList;
    private List<String> nameList = new ArrayList<String>();
    private AppUtills connector;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows for the day shown now; fillJsonData replaces it with a new list on each call instead of
     * clearing it.
     */
    ArrayList<DailyRoutineDto> listDailyRoutine;
    private String tag_json_obj = "json_obj_req";
    /**
     * Set in onDestroy so that a network response arriving afterwards returns before it reaches
     * getActivity() or the views.
     */
    private boolean activityClosed = false;
    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database handler and connector are created once per fragment instance, while the
        // view parts below can be rebuilt each time the view is recreated.
        handler = new LoginDataBaseHandler(getActivity());
        connector = new AppUtills(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily_routine, container, false);

        // Must run before the spinners, text view and list are used below, since it fills those
        // fields.
        initializeUIElements();

        //for spinner
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.days, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDay.setAdapter(spinnerAdapter);

        //for day and month
        SetDate date = new SetDate(getActivity());
        String day = date.setDay();
        String month = date.setMonth();
        // Heading text is the day and month strings from SetDate joined by a comma, e.g. "Tuesday,
        // March".
        textViewDay.setText(day + ", " + month);

        //for spinner
        loginDtoList = handler.getAllUserDetails();
        Log.v("size", "" + loginDtoList.size());
        // With exactly one child the spinner is hidden, and doServerRequest treats a hidden
        // spinner as meaning child 0. With no stored children neither branch runs.
        if (loginDtoList.size() == 1) {
            spinnerChild.setVisibility(View.GONE);
        } else if (loginDtoList.size() > 1) {
            // The fragment outlives its view on the back stack, so the names of an earlier view go first.
            nameList.clear();
            for (int i = 0; i < loginDtoList.size(); i++) {
                loginDto = loginDtoList.get(i);
                String childName = loginDto.getName();
                nameList.add(childName);
            }
            String[] childNames = new String[nameList.size()];
            nameList.toArray(childNames);

            // The adapter starts empty and is attached before the names are added; the names end
            // up in the same order as loginDtoList, so spinner positions match list indexes.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChild.setAdapter(adapter);

            for (int i = 0; i < childNames.length; i++) {
                adapter.add(childNames[i]);
            }
        }

        // No request is sent directly from here; the first load comes through these selection
        // callbacks or a swipe.
        spinnerDay.setOnItemSelectedListener(this);
        spinnerChild.setOnItemSelectedListener(this);
        listViewDailyRoutine.setOnItemClickListener(this);
        return view;
    }

    private void initializeUIElements() {
        textViewDay = (CustomTextView) view.findViewById(R.id.textViewDayRoutine);
        listViewDailyRoutine = (ListView) view.findViewById(R.id.listViewDailyRoutine);
        spinnerDay = (Spinner) view.findViewById(R.id.spinnerDayRoutine);
        spinnerChild = (Spinner) view.findViewById(R.id.spinnerChildDaily);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperToRefresthLayout);
        // A swipe reloads the current child and day with the same path as a spinner change.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doServerRequest();
            }
        });
        getActivity().setTitle("Routine");
    }

    // the child spinner fires once on setup; that first selection is skipped
    private boolean initialDisplay = true;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The two spinners share this listener and are told apart by their view ids.
        switch (parent.getId()) {
            case R.id.spinnerChildDaily:
                // Only the child spinner skips its first event; every day spinner event, the first
                // included, starts a request.
                if (initialDisplay) {
                    initialDisplay = false;
                } else {
                    doServerRequest();
                }
                break;
            case R.id.spinnerDayRoutine:
                doServerRequest();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Blurs the window behind the dialog about to open; the flag is added on each tap and is
        // not cleared here.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        DailyRoutineDto dailyRoutineDto = (DailyRoutineDto) parent.getItemAtPosition(position);
        String subject = dailyRoutineDto.getSubject();
        String teacher = dailyRoutineDto.getTeacher();
        String startTime = dailyRoutineDto.getStartTime();
        String endTime = dailyRoutineDto.getEndTime();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Start and end times joined by a hyphen, e.g. "10:00" and "10:45" give "10:00-10:45".
        String time = startTime + "-" + endTime;
        DialogExam examRoutine = new DialogExam(subject, teacher, time);
        examRoutine.show(fragmentManager, "alert");
    }

    /**
     * The position argument is the cache key built by doServerRequest, child position followed by
     * day position; it is used only when saving the response.
     */
    private void makeJSONRequest(String url, final String day, final String classID, final String sectionID,
                                 final String sessionID, final String position) {
        // The refresh spinner is turned on here and off in both the success and error listeners.
        swipeRefreshLayout.setRefreshing(true);
        StringRequest jsonRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (activityClosed) {
                    return;
                }

                // Parsing runs before caching, so a reply that fails to parse is still stored
                // under the key and will be shown again when offline.
                fillJsonData(response);
                // cache the response for offline use, keyed by child and day position
                SharedPreferences storeRoutine = getActivity().getSharedPreferences("routine", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = storeRoutine.edit();
                // Overwrites any earlier reply for the same child and day, e.g. key "13" for child
                // 1 and day position 3.
                edit.putString(position, response);
                edit.apply();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as POST form fields; the server receives session_id, class_id, section_id
                // and day.
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_id", sessionID);
                params.put("class_id", classID);
                params.put("section_id", sectionID);
                params.put("day", day);
                Log.d("session", sessionID);
                Log.d("classID", classID);
                Log.d("sectionID", sectionID);
                Log.d("dat", day);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, tag_json_obj);
    }

    //json parser-------------------------
    public void fillJsonData(String response) {

        try {
            Log.d("RESPONSE", response);
            // A new list is built per call, and the adapter below is also replaced each time
            // rather than notified.
            listDailyRoutine = new ArrayList<DailyRoutineDto>();
            final JSONArray jsonArray = new JSONArray(response);
            // Rows follow the array order, and the period number is the index plus one, so the
            // third object becomes period 3.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String subject = jsonObject.getString("subject");
                String teacher = jsonObject.getString("teacher");
                String startTime = jsonObject.getString("start_time");
                String endTime = jsonObject.getString("end_time");

                DailyRoutineDto dailyRoutineDto = new DailyRoutineDto();
                dailyRoutineDto.setSubject(subject);
                dailyRoutineDto.setTeacher(teacher);
                dailyRoutineDto.setStartTime(startTime);
                dailyRoutineDto.setEndTime(endTime);
                dailyRoutineDto.setPeriodNo(i+1);
                listDailyRoutine.add(dailyRoutineDto);
            }
        } catch (JSONException e) {
            // If an object is missing a key, the loop stops, and the rows parsed before it are
            // still shown by the adapter set below.
            e.printStackTrace();

        }
        DailyRoutineAdapter dailyRoutineAdapter = new DailyRoutineAdapter(getActivity(), listDailyRoutine);
        listViewDailyRoutine.setAdapter(dailyRoutineAdapter);
    }

    private void doServerRequest() {
        // Stays 0 when the child spinner is hidden, which matches the single-child case where
        // loginDtoList.get(0) is used.
        int childPosition = 0;
        if (spinnerChild.getVisibility() == View.VISIBLE) {
            int spinnerPosition = spinnerChild.getSelectedItemPosition();
            loginDto = loginDtoList.get(spinnerPosition);
            childPosition = spinnerPosition;
        } else if (spinnerChild.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
        }
        String classID = Integer.toString(loginDto.getClassId());
        String sectionID = Integer.toString(loginDto.getSectionId());
        String sessionId = Integer.toString(loginDto.getSessionId());
        int spinnerDayPosition = spinnerDay.getSelectedItemPosition();
        String day = null;
        // Day spinner positions 0 to 6 map to Sunday through Saturday; any other position leaves
        // day null.
        if (spinnerDayPosition == 0) {
            day = "Sunday";
        } else if (spinnerDayPosition == 1) {
            day = "Monday";
        } else if (spinnerDayPosition == 2) {
            day = "Tuesday";
        } else if (spinnerDayPosition == 3) {
            day = "Wednesday";
        } else if (spinnerDayPosition == 4) {
            day = "Thursday";
        } else if (spinnerDayPosition == 5) {
            day = "Friday";
        } else if (spinnerDayPosition == 6) {
            day = "Saturday";
        }
        // Without a network the cached reply for this child and day, if any, is shown at once. The
        // request below is still made in both branches.
        if (! AppUtills.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            SharedPreferences storeRoutine = getActivity().getSharedPreferences("routine", Context.MODE_PRIVATE);
            // "0" is the default for a missing key, so a cached reply that is literally "0" would
            // count as absent.
            String savedRoutine = storeRoutine.getString(Integer.toString(childPosition) + Integer.toString(spinnerDayPosition), "0");
            if (!savedRoutine.equals("0")) {
                fillJsonData(savedRoutine);
            }
        } else {
            Log.d("urlss", url);
        }
        makeJSONRequest(url, day, classID, sectionID, sessionId, Integer.toString(childPosition) + Integer.toString(spinnerDayPosition));
    }
}
