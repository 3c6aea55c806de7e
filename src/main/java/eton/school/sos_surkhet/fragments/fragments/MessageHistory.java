/*
 * Shows a list of teachers fetched for the class and section of a user chosen from those stored
 * locally, and opens a detail screen for a tapped teacher. onCreateView fills a spinner with each
 * stored user's name and section code. Each selection builds a URL from that user's class and
 * section ids. When online, the JSON array is fetched, cached in SharedPreferences under the
 * spinner position, and shown through fillList; when offline, the cached array for that position
 * is shown if there is one. Tapping a teacher replaces the main container with
 * TeacherListMsgHistory, passing the teacher id and a position string.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.ConverstaionDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.ClassTeacherListAdapter;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHistory extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    private Spinner spinnerClass;
    private ListView listView;
    private View view;
    private AppUtills connection;
    private LoginDataBaseHandler handler;
    /**
     * Rebuilt from scratch on every fillList call, and backs the adapter currently set on the
     * list.
     */
    private ArrayList<ConverstaionDto> teacherListDto;
    private SpotsDialog alertDialog;
    List<LoginDto> loginDtoList;
    private List<String> nameList = new ArrayList<>();
    /**
     * Base endpoint. onItemSelected appends the class id and section id to it, separated by "/".
     */
    private String url = URLS.getMessageHistory_url;
    LoginDto loginDto;
    /**
     * Set in onDestroy, so a response arriving later returns before touching the activity or the
     * views.
     */
    private boolean activityClosed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new LoginDataBaseHandler(getActivity());
        connection = new AppUtills(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message_history, container, false);
        initializeUIElements();
        // The users are reloaded each time the view is created, so the spinner follows the current
        // database contents.
        loginDtoList = handler.getAllUserDetails();
        // The fragment outlives its view on the back stack, so the names of an earlier view go first.
        nameList.clear();
        for (int i = 0; i < loginDtoList.size(); i++) {
            loginDto = loginDtoList.get(i);
            String name = loginDto.getName();
            String sectionCode = loginDto.getSectionCode();
            // Each entry joins the name and section code with " - ". Its index matches
            // loginDtoList, which onItemSelected relies on.
            nameList.add(name + " - " + sectionCode);
        }
        String[] children = new String[nameList.size()];

        nameList.toArray(children);

        ArrayAdapter<String> spinnerNumberAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        spinnerNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerClass.setAdapter(spinnerNumberAdapter);

        for (int j = 0; j < children.length; j++) {
            spinnerNumberAdapter.add(children[j]);
        }
        // The listener is attached after the adapter is filled. The spinner's initial selection
        // then triggers the first load without a separate call.
        spinnerClass.setOnItemSelectedListener(this);
        listView.setOnItemClickListener(this);
        return view;
    }

    private void initializeUIElements() {
        spinnerClass = (Spinner) view.findViewById(R.id.spinnerClassMessageHistroy);
        listView = (ListView) view.findViewById(R.id.listViewTeacherMessageHistory);
        getActivity().setTitle("My Messages");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        String teacherId = ((ConverstaionDto) parent.getItemAtPosition(position)).getTeacherId();
        Bundle bundle = new Bundle();
        bundle.putString("teacherId", teacherId);
        // The list position and spinner position are joined with no separator. For example, item 1
        // with spinner position 0 gives "10".
        bundle.putString("position", Integer.toString(position) + Integer.toString(spinnerClass.getSelectedItemPosition()));

        TeacherListMsgHistory fragment = new TeacherListMsgHistory();
        fragment.setArguments(bundle);
        // The fragment is added to the back stack, so Back returns here and onCreateView runs
        // again, which is why nameList is cleared there.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.relativeMain, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner's current position, which is the same value as the position parameter,
        // and uses it to index loginDtoList.
        int childPosition = spinnerClass.getSelectedItemPosition();
        loginDto = loginDtoList.get(childPosition);
        String classId = Integer.toString(loginDto.getClassId());
        int sectionId = loginDto.getSectionId();
        String section = Integer.toString(sectionId);
        // For example, class id 3 and section id 7 give url + "3/7".
        String finalUrl = url + classId + "/" + section;
        Log.d("FINAL UR", finalUrl);
        if(connection.isNetworkAvailable(getActivity()) == false) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            // The offline cache is keyed by spinner position, not by class or section. "0" is the
            // default meaning nothing has been cached, and a cached string that fails to parse is
            // only logged.
            SharedPreferences preferences = getActivity().getSharedPreferences("teacherList", Context.MODE_PRIVATE);
            String cachedTeacherList = preferences.getString(Integer.toString(childPosition), "0");
            if(!cachedTeacherList.equals("0")) {
                try {
                    fillList(new JSONArray(cachedTeacherList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            makeJSONRequest(finalUrl, childPosition);
        }
    }

    private void makeJSONRequest(String finalUrl, final int childPosition) {
        // A new loading dialog is made for each request. It is dismissed on a non-empty response,
        // on an empty one, and on error.
        alertDialog = new SpotsDialog(getActivity(), R.style.CustomLoading);
        alertDialog.show();

        JsonArrayRequest request = new JsonArrayRequest(finalUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if(activityClosed) {
                    return;
                }
                Log.d("RESPONSE", response.toString());
                // Only a non-empty array is cached and shown. An empty one leaves the current list
                // and the earlier cache untouched, and shows the no-data message.
                if(response.length() > 0) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("teacherList", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Overwrites any earlier cache for this spinner position with the raw response
                    // text.
                    editor.putString(Integer.toString(childPosition), response.toString());
                    editor.apply();
                    fillList(response);
                    alertDialog.dismiss();
                } else if(response.length() == 0) {
                    alertDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.noData, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alertDialog.dismiss();
            }
        });

        AppController.getInstance().addToRequestQueue(request, "VOLLEY");
    }

    private void fillList(JSONArray response) {
        teacherListDto = new ArrayList<>();
        // An entry missing teacher_id or employee_name is skipped with a logged exception, and the
        // remaining entries are still listed.
        for(int i = 0; i < response.length(); i++) {
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                String teacherId = jsonObject.getString("teacher_id");
                String employeeName = jsonObject.getString("employee_name");
                ConverstaionDto teacher = new ConverstaionDto(employeeName, teacherId);
                teacherListDto.add(teacher);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter replaces the old one, so the list shows only this response.
        ClassTeacherListAdapter adapter = new ClassTeacherListAdapter(getActivity(), teacherListDto);
        listView.setAdapter(adapter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
