/*
 * Shows the attendance of a child stored in the local login database: a "today" status line, plus
 * a list for a chosen month and From/To date range. With one stored child the child spinner is
 * hidden and today's status is requested at once. With several children, each child selection
 * requests today's status for that child. A month selection after the spinner's first automatic
 * callback, or a one-second pause after editing the To date, runs spinnerMonthMethod. That method
 * builds a path-style URL and hands it to makeJSONRequest. makeJSONRequest queues a Volley GET on
 * the shared AppController queue and routes the reply by its check string to parseTodayStatus or
 * fillJsonData. Successful list replies are cached in the "attendance" preferences.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.AttendanceDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.AttendanceListAdapter;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attendance extends Fragment implements AdapterView.OnItemSelectedListener {
    private Spinner spinnerChild, spinnerMonth;
    private EditText editTextFromDate, editTextToDate;
    private CustomTextView textViewTodayStatus, textViewDate;
    private ImageView imageViewCalendar;
    private AppUtills appUtillsObj;
    private LoginDataBaseHandler db;
    private LoginDto loginDto;
    private List<LoginDto> loginDtoList;
    private AlertDialog alertDialog;
    /**
     * Tag handed to AppController with every queued request.
     */
    private String tag_json_obj = "json_obj_req";
    /**
     * Base URL; spinnerMonthMethod appends id, class, section, month, From and To as path
     * segments.
     */
    private String URL = URLS.attendance_url;// url of all attnedance
    /**
     * Cached list reply from the "attendance" preferences, or "0" when nothing has been stored
     * yet.
     */
    private String attendance;
    private View rootView;
    /**
     * Filled by fillJsonData; hidden when the server reports no attendance.
     */
    private ListView listViewAttendance;
    // variable for checking the appearance of spinner at the first time
    private boolean initialDisplay = true;
    /**
     * Child names in loginDtoList order, so a spinner position is also an index into loginDtoList.
     */
    private List<String> nameList = new ArrayList<String>();
    /**
     * Milliseconds the To date must stay unchanged before the list is requested.
     */
    private final long DELAY = 1000;
    /**
     * A cancelled Timer cannot schedule again, so afterTextChanged replaces this with a new one on
     * every edit.
     */
    private Timer timer = new Timer();
    /**
     * Set in onDestroy; onResponse checks it so late replies touch no views.
     */
    private boolean activityClosed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
        // A To date typed just before leaving must not load once the screen is gone, and a
        // pending request's dialog must not outlive it.
        timer.cancel();
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUtillsObj = new AppUtills(getActivity());
        db = new LoginDataBaseHandler(getActivity());
        SharedPreferences preference = this.getActivity().getSharedPreferences("attendance", Context.MODE_PRIVATE);
        // "0" is the fallback when no list reply was ever cached.
        attendance = preference.getString("attendance", "0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_daily_attendance, container, false);
        initializeUIElements();
        ArrayAdapter<CharSequence> adapterMonth = ArrayAdapter.createFromResource(getActivity(), R.array.engMonth,
                android.R.layout.simple_spinner_item);
        adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMonth.setAdapter(adapterMonth);
        // With zero stored children neither branch runs, so the child spinner stays visible but
        // empty.
        loginDtoList = db.getAllUserDetails();
        if (loginDtoList.size() == 1) {
            spinnerChild.setVisibility(View.GONE);
            // The spinner is already GONE here, so spinnerChildMethod takes loginDtoList entry 0.
            spinnerChildMethod();
        } else if (loginDtoList.size() > 1) {
            // The fragment outlives its view on the back stack: drop the names of an earlier view.
            nameList.clear();
            for (int i = 0; i < loginDtoList.size(); i++) {
                loginDto = loginDtoList.get(i);
                String name = loginDto.getName();
                nameList.add(name);
            }
            String[] array = new String[nameList.size()];
            nameList.toArray(array);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChild.setAdapter(adapter);
            // Names are added in list order, keeping spinner position equal to the loginDtoList
            // index.
            for (int i = 0; i < array.length; i++) {
                adapter.add(array[i]);
            }
        }

        editTextToDate.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() != 0) {
                }
                // Every change drops the task scheduled by the previous edit. Typing three
                // characters within a second therefore leaves only the last task, which fires one
                // second after the final keystroke.
                if (timer != null)
                    timer.cancel();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // wait until typing has paused before loading the attendance
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Runs on the Timer's background thread, which is why spinnerMonthMethod
                        // and makeJSONRequest post their UI work through runOnUiThread.
                        spinnerMonthMethod();
                    }
                }, DELAY);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        // Each spinner reports its initial selection once laid out: the child spinner then
        // requests today's status, and the month spinner's first call is swallowed by
        // initialDisplay.
        spinnerChild.setOnItemSelectedListener(this);
        spinnerMonth.setOnItemSelectedListener(this);
        return rootView;
    }

    private void initializeUIElements() {
        textViewTodayStatus = (CustomTextView) rootView.findViewById(R.id.textViewTodayStatus);
        textViewDate = (CustomTextView) rootView.findViewById(R.id.textViewDateAttendance);
        spinnerMonth = (Spinner) rootView.findViewById(R.id.spinnerMonth);
        listViewAttendance = (ListView) rootView.findViewById(R.id.listViewAttendance);
        editTextFromDate = (EditText) rootView.findViewById(R.id.editTextFrom);
        editTextToDate = (EditText) rootView.findViewById(R.id.editTextTo);
        spinnerChild = (Spinner) rootView.findViewById(R.id.spinnerChildAtt);
        imageViewCalendar = (ImageView) rootView.findViewById(R.id.imageCalendar);
    }

    /**
     * Sends a GET and handles the reply according to check. "today" fills the status line and
     * "allAtt" fills the list and caches the reply. All requests share one progress dialog, created
     * and shown via runOnUiThread because this can be called from the Timer thread.
     */
    private void makeJSONRequest(String url, final String check) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // One dialog is created lazily and reused by every later request.
                if (alertDialog == null)
                    alertDialog = new SpotsDialog(getActivity(), R.style.CustomLoading);
                alertDialog.show();
            }
        });

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Returns before dismissing, since onDestroy has already closed the dialog.
                if (activityClosed) {
                    return;
                }
                try {
                    Log.d("RESPONSE", response.toString());
                    // check decides how "data" is read; any other check value only logs the reply
                    // and closes the dialog.
                    if (check.equals("today")) {
                        String status = response.getString("status");
                        Log.d("STATUS", status);
                        if (status.equals("success")) {
                            parseTodayStatus(response);
                        } else if (status.equals("error")) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Attendance not done", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // An "error" status hides both the status line and the calendar icon
                            // instead of showing stale text.
                            textViewTodayStatus.setVisibility(View.GONE);
                            imageViewCalendar.setVisibility(View.GONE);
                        }
                    } else if (check.equals("allAtt")) {
                        final String status = response.getString("status");
                        if (status.equals("success")) {
                            fillJsonData(response);
                            // Stored under the same file and key that onCreate reads back.
                            SharedPreferences preference = Attendance.this.getActivity().getSharedPreferences("attendance", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preference.edit();
                            editor.putString("attendance", response.toString());
                            editor.apply();
                        } else if (status.equals("error")) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Attendance not done", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                    alertDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a JSONException as well, so the dialog closes whether or not
                // parsing worked.
                alertDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                alertDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonRequest, tag_json_obj);
    }

    /**
     * Expects data.attendance_details to be an array whose element 1 is a one-letter code. "a"
     * shows Absent, "p" Present and "l" Late. Any other code leaves the visible line with its
     * earlier text. Fewer than four elements make get(3) throw a JSONException, which is caught
     * and logged.
     */
    private void parseTodayStatus(JSONObject response) {
        try {
            textViewTodayStatus.setVisibility(View.VISIBLE);
            JSONObject dataJsonObject = response.getJSONObject("data");
            final JSONArray rows = dataJsonObject.getJSONArray("attendance_details");
            @SuppressWarnings("unused")
            String date = (String) (rows.get(3));
            String status = (String) (rows.get(1));
            if (status.equals("a")) {
                textViewTodayStatus.setText("Today: Absent");
            } else if (status.equals("p")) {
                textViewTodayStatus.setText("Today: Present");
            } else if (status.equals("l")) {
                textViewTodayStatus.setText("Today: Late");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, so the spinner's view id decides which request is
        // made.
        switch (parent.getId()) {
            case R.id.spinnerChildAtt:
                spinnerChildMethod();
                break;
            case R.id.spinnerMonth:
                // Skips only the very first call, which comes from layout and not from the user,
                // so no list request goes out before a month is picked.
                if (initialDisplay) {
                    initialDisplay = false;
                } else {
                    spinnerMonthMethod();
                }
                break;
            default:
                break;
        }
    }

    private void spinnerMonthMethod() {
        // A visible spinner means several children (its position indexes loginDtoList) or none,
        // and then there is nobody to request for. A hidden one means the only stored child.
        if (spinnerChild.getVisibility() == View.VISIBLE) {
            int itemIndex = spinnerChild.getSelectedItemPosition();
            if (itemIndex < 0)
                return;
            loginDto = loginDtoList.get(itemIndex);
        } else if (spinnerChild.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
        }
        String id = Integer.toString(loginDto.getId());
        String ClassId = Integer.toString(loginDto.getClassId());
        String sectionCode = loginDto.getSectionCode();
        // Spinner position is zero-based and padded to two digits: position 0 becomes "01",
        // position 9 becomes "10".
        String month = Integer.toString(spinnerMonth.getSelectedItemPosition() + 1);
        if (month.length() == 1) {
            month = "0" + month;
        }
        String to = editTextToDate.getText().toString();
        String from = editTextFromDate.getText().toString();
        // With id 7, class 3, section A and position 0, the URL ends in 7/3/A/01/ followed by the
        // From and To text, joined by slashes exactly as typed.
        String newURL = URL + id + "/" + ClassId + "/" + sectionCode + "/" + month + "/" + from + "/" + to;
        Log.d("FINAL URL", newURL);
        // Network is checked before the dates, and a request is sent only when neither date field
        // is empty.
        if (!AppUtills.isNetworkAvailable(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();

                }
            });
        } else {

            if (from.equals("")) {

                // May be running on the Timer thread, so setting the error is posted to the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        editTextFromDate.setError("Please enter date");

                    }
                });
            } else if (to.equals("")) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        editTextToDate.setError("Please enter date");

                    }
                });
            } else {
                // request the attendance for the chosen month and date range
                makeJSONRequest(newURL, "allAtt");
            }
        }
    }

    /**
     * "data" is read as text and reparsed as an object. In each row, element 1 is the status and
     * element 3 the date, and rows are numbered from 1. A malformed row throws out of the loop, so
     * the list keeps its previous adapter.
     */
    private void fillJsonData(JSONObject response) {
        try {
            String dataText = response.getString("data");
            String message = response.getString("message");
            // The server's message text, not an empty array, decides whether the list is hidden.
            if (message.equals("Attendance not found")) {
                Toast.makeText(getActivity(), "No attendance found for this month", Toast.LENGTH_SHORT).show();
                listViewAttendance.setVisibility(View.GONE);
            } else {
                JSONObject jsonData = new JSONObject(dataText);
                String attendanceDetails = jsonData.getString("attendance_details");
                ArrayList<AttendanceDto> data = new ArrayList<AttendanceDto>();
                JSONArray array = new JSONArray(attendanceDetails);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray row = array.getJSONArray(i);
                    String status = (String) row.get(1);
                    String dateInEnglish = (String) row.get(3);

                    AttendanceDto att = new AttendanceDto();
                    att.setNumber(i + 1);
                    att.setStatus(status);
                    att.setDate(dateInEnglish);
                    data.add(att);
                }
                listViewAttendance.setVisibility(View.VISIBLE);
                AttendanceListAdapter adapter = new AttendanceListAdapter(getActivity(), data);
                adapter.notifyDataSetChanged();
                listViewAttendance.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Chooses the child the same way spinnerMonthMethod does, then asks for that child's
     * attendance for today. It is called from onCreateView and onItemSelected, both on the UI
     * thread, so the toast is shown directly.
     */
    private void spinnerChildMethod() {
        if (spinnerChild.getVisibility() == View.VISIBLE) {
            int itemIndex = spinnerChild.getSelectedItemPosition();
            loginDto = loginDtoList.get(itemIndex);
        } else if (spinnerChild.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
        }
        String id = Integer.toString(loginDto.getId());
        String ClassId = Integer.toString(loginDto.getClassId());
        String sectionCode = loginDto.getSectionCode();

        // Unlike the list URL, this one carries only id, class and section, with no month or
        // dates.
        String attendanceUrlToday = URLS.attendanceToday_url + id + "/" + ClassId + "/" + sectionCode;
        Log.d("studentAttendence", attendanceUrlToday);
        if (!AppUtills.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
        } else {

            // request today's attendance of the selected child
            makeJSONRequest(attendanceUrlToday, "today");
        }
    }
}
