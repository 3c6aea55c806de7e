/*
 * Lists the people the logged-in user can message and opens a conversation with one of them. The
 * role and user id saved in the "login" preferences choose the mode. Admins and superadmins pick
 * guardians or students from a two-item spinner. Other users see the teachers for one child stored
 * in the login database, and the spinner lists those children when there are several. Each list
 * comes from a GET request: a successful JSON reply is drawn by fillJsonData and cached in the
 * "receiverList" preferences, and that cache is read back when there is no network. Tapping a row
 * replaces this fragment with Messages, passing the receiver's id, photo and role as arguments.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.DTOs.ReceiverListDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.TeacherListAdapter;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both its spinner and its list: the selection handlers below reload the list, and the
 * row handler opens a conversation.
 */
public class MessageReceivers extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    private AppUtills connection;
    /**
     * Rows saved by the login database. Its size picks the non-admin layout, and a spinner
     * position is used as an index into it.
     */
    private List<LoginDto> loginDtoList;
    /**
     * Shared between the name loop in onCreateView and doServerRequest, which leaves the chosen
     * child here before reading its class and section.
     */
    private LoginDto loginDto;
    private View view;
    private ListView listViewTeacher;
    private Spinner spinnerChild;
    private RelativeLayout relative;
    private String role;
    private List<String> nameList = new ArrayList<>();
    private String userId;
    /**
     * Base URLs that get path segments appended: url takes class, section and user id, and
     * teacherConUrl takes user id, role and receiver group.
     */
    private String url = URLS.getTeacherList_url;
    private String teacherConUrl = URLS.getTeacherConv_url;
    private ProgressBar progressBar;
    private FloatingActionButton floatingActionButton;
    /**
     * Set in onDestroy. The response callbacks check it, so a reply that arrives after the
     * fragment is gone touches no views.
     */
    private boolean activityClosed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new AppUtills(getActivity());
        LoginDataBaseHandler dataBaseHandler = new LoginDataBaseHandler(getActivity());
        loginDtoList = dataBaseHandler.getAllUserDetails();

        SharedPreferences pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // "0" is the default when nothing was saved, and it goes into the request URLs unchanged.
        userId = pref.getString("userId", "0");

        Log.d("ID", userId);
        // Every branch below compares this with "admin" and "superadmin". Any other value,
        // including the default "0", takes the teacher-list path.
        role = pref.getString("role", "0");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_teacher_list, container, false);

        initializeUIElements();

        // Must run before any request, since makeJSONRequest shows and hides the progress bar it
        // creates.
        createProgressDialog(view);
        if (!role.equals("admin") && !role.equals("superadmin")) {
            floatingActionButton.setVisibility(View.GONE);
            // With one child there is nothing to choose, so the spinner is hidden and
            // doServerRequest falls back to index 0. With no children neither branch runs, and no
            // request is made here.
            if (loginDtoList.size() == 1) {
                spinnerChild.setVisibility(View.GONE);
                relative.setVisibility(View.GONE);
                doServerRequest();
            } else if (loginDtoList.size() > 1) {
                // The fragment outlives its view on the back stack, so the names of an earlier view go first.
                nameList.clear();
                for (int i = 0; i < loginDtoList.size(); i++) {
                    loginDto = loginDtoList.get(i);
                    String name = loginDto.getName();
                    nameList.add(name);
                }

                String[] childList = new String[nameList.size()];
                nameList.toArray(childList);

                // No request is made in this branch. The selection listener attached near the end
                // of this method calls doServerRequest once the spinner reports its selection.
                ArrayAdapter<String> adapter;
                adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerChild.setAdapter(adapter);

                for (int i = 0; i < childList.length; i++) {
                    adapter.add(childList[i]);
                }


            }
        } else {
            floatingActionButton.show();
            floatingActionButton.setVisibility(View.VISIBLE);

            ArrayAdapter<String> adapter;
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChild.setAdapter(adapter);

            // The order matters: position 0 means guardian and 1 means student in onItemSelected,
            // fillJsonData and onItemClick.
            adapter.add("Guardian");
            adapter.add("Student");

            // The guardian list loads first, matching the spinner's initial position 0, which
            // fillJsonData reads to pick the name field.
            String url = teacherConUrl + userId + "/" + role + "/guardian";
            Log.d("FINAL URL", url);
            if (!AppUtills.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
                // Admins cache both lists under key "0", so offline this shows whichever list was
                // stored last. The default "0" marks an empty cache.
                SharedPreferences preferences = getActivity().getSharedPreferences("receiverList", Context.MODE_PRIVATE);
                String jsonValue = preferences.getString("0", "0");
                if (!jsonValue.equals("0")) {
                    try {
                        JSONObject object = new JSONObject(jsonValue);
                        fillJsonData(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                makeJSONRequest(url, "0");
            }

            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden before the fragment is replaced. onResume shows it again for admins
                    // when this fragment returns.
                    floatingActionButton.hide();
                    GuardianSelector frag = new GuardianSelector();
                    getActivity().
                            getSupportFragmentManager().
                            beginTransaction()
                            .replace(R.id.relativeMain, frag)
                            .addToBackStack(null)
                            .commit();
                }
            });

        }


        spinnerChild.setOnItemSelectedListener(MessageReceivers.this);
        listViewTeacher.setOnItemClickListener(MessageReceivers.this);

        return view;

    }

    /**
     * Looks up views in the inflated layout, so view must be set first.
     */
    private void initializeUIElements() {
        listViewTeacher = (ListView) view.findViewById(R.id.listViewTeacherList);
        spinnerChild = (Spinner) view.findViewById(R.id.spinnerChildMessage);
        relative = (RelativeLayout) view.findViewById(R.id.relativePrimary);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.myFab);
        getActivity().setTitle("My Messages");

    }

    /**
     * Only a "success" status redraws the list and overwrites the cache entry at cacheKey. Any
     * other status shows a no-data toast, and a network error only hides the progress bar, so the
     * previous list stays on screen.
     */
    private void makeJSONRequest(String url, final String cacheKey) {
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (activityClosed) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                try {
                    Log.d("RESPONSE", response.toString());
                    String status = response.getString("status");
                    if (status.equals("success")) {

                        fillJsonData(response);

                        // Cache the response for offline use
                        SharedPreferences preferences = getActivity().getSharedPreferences("receiverList", Context.MODE_PRIVATE);
                        SharedPreferences.Editor myEdit = preferences.edit();
                        myEdit.putString(cacheKey, response.toString());
                        myEdit.apply();
                    } else {
                        Toast.makeText(getActivity(), R.string.noData, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        });

        AppController.getInstance().addToRequestQueue(request, "VOLLEY");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    /**
     * Builds a new row list from response.data and swaps in a new adapter. An empty array shows a
     * toast and keeps the old list. A missing key throws JSONException, which is printed and ends
     * the method before any adapter is set.
     */
    private void fillJsonData(JSONObject response) {
        try {
            JSONArray array = response.getJSONArray("data");

            if (array.length() == 0) {
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            } else {
                ReceiverListDto receiverDto;
                ArrayList<ReceiverListDto> teacherList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (role.equals("admin") || role.equals("superadmin")) {

                        // In this case the admin will be having a list of either the guardian or the students

                        String name;

                        // The name field follows the spinner: position 0 reads guardian_name and
                        // any other position reads student_name, so the spinner must already show
                        // the list that is being parsed.
                        if (spinnerChild.getSelectedItemPosition() == 0) {
                            name = object.getString("guardian_name");
                        } else {
                            name = object.getString("student_name");

                        }
                        String id = object.getString("id");
                        String imageUrl = object.getString("photo");
                        String newMessageCount = object.getString("unread_messages");

                        receiverDto = new ReceiverListDto();
                        receiverDto.setId(id);
                        receiverDto.setName(name);
                        receiverDto.setImageUrl(imageUrl);
                        // Admin rows carry no subjects, so check is always "no" here.
                        receiverDto.setCheck("no");
                        receiverDto.setNewMessageCount(newMessageCount);
                        teacherList.add(receiverDto);
                    } else {
                        String id = object.getString("teacher_id");
                        String name = object.getString("teacher_name");
                        String newMsgCount = object.getString("unread_messages");
                        String imageUrl = object.getString("photo");
                        // subjects arrives as a string that holds a JSON array, so it is parsed a
                        // second time. For example, "[]" gives check "no", and any array with one
                        // or more entries gives "yes".
                        String subject = object.getString("subjects");
                        JSONArray subjArray = new JSONArray(subject);

                        receiverDto = new ReceiverListDto();
                        receiverDto.setId(id);
                        receiverDto.setName(name);
                        receiverDto.setNewMessageCount(newMsgCount);
                        receiverDto.setImageUrl(imageUrl);
                        if (subjArray.length() == 0) {
                            receiverDto.setCheck("no");
                        } else {
                            receiverDto.setCheck("yes");
                        }
                        receiverDto.setSubject(subjArray);
                        teacherList.add(receiverDto);
                    }


                }

                // A new adapter each time, so no row from an earlier list is kept.
                TeacherListAdapter adapter = new TeacherListAdapter(getActivity(), teacherList);
                listViewTeacher.setAdapter(adapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // For admins, the position picks the URL suffix /guardian or /student, and both are cached
        // under key "0". For other roles, doServerRequest reads the selected position itself.
        if (role.equals("admin") || role.equals("superadmin")) {
            if (position == 0) {
                String url = teacherConUrl + userId + "/" + role + "/guardian";
                makeJSONRequest(url, "0");
            } else if (position == 1) {
                String url = teacherConUrl + userId + "/" + role + "/student";
                makeJSONRequest(url, "0");
            }
        } else {
            doServerRequest();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Reloads through the same path as a non-admin selection, which reads the child at the
        // spinner's current state.
        doServerRequest();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because fillJsonData fills the list with ReceiverListDto rows.
        ReceiverListDto receiverDto = (ReceiverListDto) parent.getItemAtPosition(position);
        String receiverId = receiverDto.getId();
        String imageUrl = receiverDto.getImageUrl();

        floatingActionButton.hide();

        android.support.v4.app.Fragment frag = new Messages();


        Bundle args = new Bundle();

        args.putString("receiverId", receiverId);
        args.putString("imageUrl", imageUrl);
        // Messages reads these keys in onCreate. Because check is "messageReceiver", not
        // "msgHistory", it takes the sender id from the login preferences.
        args.putString("position", Integer.toString(position));
        args.putString("check", "messageReceiver");


        // receiver_role goes into the Messages URL and its send parameters: admins address the
        // group chosen in the spinner, and every other role gets "admin".
        if (role.equals("admin") || role.equals("superadmin")) {


            if (spinnerChild.getSelectedItemPosition() == 0) {
                args.putString("receiver_role", "guardian");
            } else {
                args.putString("receiver_role", "student");
            }
        } else {
            args.putString("receiver_role", "admin");
        }
        frag.setArguments(args);

        getActivity().
                getSupportFragmentManager().
                beginTransaction()
                .replace(R.id.relativeMain, frag)
                .addToBackStack(null)
                .commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (role.equals("admin") || role.equals("superadmin")) {
            // Shows again the button that was hidden before navigating away; for other roles it
            // stays gone.
            floatingActionButton.show();
        }
    }

    /**
     * Takes the child at the spinner selection when the spinner is visible, or the first stored
     * child when it is gone, and builds url + classId/sectionId/userId. For example, spinner index
     * 1 with class 5, section 2 and user 17 gives url + "5/2/17" and cache key "1". Offline, the
     * JSON cached under that key is drawn instead, and the default "0" means nothing was cached.
     */
    private void doServerRequest() {
        int position = 0;
        if (spinnerChild.getVisibility() == View.VISIBLE) {
            position = spinnerChild.getSelectedItemPosition();
            loginDto = loginDtoList.get(position);
        } else if (spinnerChild.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
        }

        String classId = Integer.toString(loginDto.getClassId());
        String section = Integer.toString(loginDto.getSectionId());
        String finalUrl = url + classId + "/" + section + "/" + userId;
        Log.d("FINAL URL", finalUrl);
        if (!AppUtills.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            SharedPreferences preferences = getActivity().getSharedPreferences("receiverList", Context.MODE_PRIVATE);

            String jsonValue = preferences.getString(Integer.toString(position), "0");

            if (!jsonValue.equals("0")) {
                try {
                    JSONObject object = new JSONObject(jsonValue);
                    fillJsonData(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            makeJSONRequest(finalUrl, Integer.toString(position));
        }

    }


    /**
     * Adds a large progress bar, 150 by 150 pixels and centred, to the relativeMain layout inside
     * this fragment's view, and keeps it hidden until a request starts.
     */
    private void createProgressDialog(View view) {
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relativeMain);
        layout.addView(progressBar, params);
        progressBar.setVisibility(View.GONE);

    }
}
