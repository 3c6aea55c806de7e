/*
 * Lists the guardians or students of a stored user's class and section, fetched from the server,
 * and opens a Messages fragment for the one tapped. Stored users come from LoginDataBaseHandler;
 * with one user the class spinner is hidden and the list is requested at once, while with several
 * the spinner holds one "name - section code" entry per user. Each selection in either spinner
 * calls doServerRequest, which builds the URL from the chosen user and receiverROle and hands it
 * to makeJSONRequest. The Volley response reaches fillList, which builds the list adapter.
 * receiverROle, loginDto, progressBar and activityClosed are shared by these steps.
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

import eton.school.sos_surkhet.DTOs.ClassDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.DTOs.ReceiverListDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.GuardianClassAdapter;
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
 * Lets the user pick a guardian or student to open the chat with.
 */

public class GuardianSelector extends Fragment implements AdapterView.OnItemClickListener {

    /* Global variables */
    View view;
    /**
     * Built in onCreate, before any view exists; doServerRequest checks the network through the
     * static AppUtills.isNetworkAvailable instead.
     */
    private AppUtills connection;
    private LoginDataBaseHandler handler;

    /**
     * The stored user whose class and section the last request used; doServerRequest overwrites it
     * on each call.
     */
    private LoginDto loginDto;
    /**
     * Filled in onCreateView; the position of the class spinner indexes into this list, so both
     * must keep the same order.
     */
    private List<LoginDto> loginDtoList;

    // contains url for getting guardian list
    private String getGuardianUrl = URLS.getGuardianList_url;

    /**
     * Replaced with a new list on each fillList call, so the adapter never shares items with an
     * earlier result.
     */
    private ArrayList<ReceiverListDto> receiverList;
    private Spinner spinnerClass;
    private Spinner spinnerRoleSelector;
    private ListView listViewGuardian;
    // used for storing list for getting class and section name
    private List<ClassDto> classDtoList;

    // contains string array for adapting to spinner for class
    private List<String> classNameList = new ArrayList<>();

    // used for storing user names with their section codes
    private List<String> nameList = new ArrayList<>();


    /**
     * Set in onDestroy and read by the Volley listener so a late response doesn't touch views or
     * getActivity() of a destroyed fragment.
     */
    private boolean activityClosed = false;
    /**
     * Empty until the role spinner reports a selection; "guardian" or "student" afterwards, and
     * used both in the URL and to pick the JSON name field.
     */
    private String receiverROle = "";

    /**
     * Created in createProgressDialog; makeJSONRequest dereferences it, so that method must run
     * before the first request.
     */
    private ProgressBar progressBar;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here, not in onCreateView, so it is ready when onCreateView reads the stored
        // users.
        handler = new LoginDataBaseHandler(getActivity());
        // used for checking internet connectivity
        connection = new AppUtills(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_guardian_selector, container, false);

        // Views and spinner listeners must exist before the branch below reads spinnerClass;
        // createProgressDialog must follow inflation because it adds the bar to the inflated
        // layout.
        initializeUIElements();
        createProgressDialog(view);

        // gets all stored user details and stores them in loginDtoList
        loginDtoList = handler.getAllUserDetails();
        // With zero stored users neither branch runs, the class spinner stays empty and
        // doServerRequest returns early.
        if (loginDtoList.size() == 1) {
            //hides spinner for class selection if single data present.
            spinnerClass.setVisibility(View.GONE);
            doServerRequest();

        } else if (loginDtoList.size() > 1) {

            //takes name and section code from LoginDto for the spinner entries.
            for (int j = 0; j < loginDtoList.size(); j++) {
                loginDto = loginDtoList.get(j);
                String name = loginDto.getName();
                String code = loginDto.getSectionCode();
                nameList.add(name + " - " + code);
            }

            String[] classname = new String[nameList.size()];
            nameList.toArray(classname); // fill the array
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerClass.setAdapter(dataAdapter);
            for (String aClassname : classname) {
                dataAdapter.add(aClassname);
            }

        }
        // The fragment itself handles list taps through onItemClick.
        listViewGuardian.setOnItemClickListener(this);

        return view;
    }

    private void initializeUIElements() {
        // doServerRequest compares this spinner's visibility with VISIBLE and GONE to decide which
        // stored user to use.
        spinnerClass = (Spinner) view.findViewById(R.id.spinnerClass);
        // handles the spinner item clicks.
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A different class means a different stored user, so the receiver list is fetched
                // again.
                doServerRequest();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Entries are added in a fixed order: position 0 is "Guardian", position 1 is "Student",
        // which the listener below relies on.
        spinnerRoleSelector = (Spinner) view.findViewById(R.id.spinnerRoleSelector);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRoleSelector.setAdapter(dataAdapter);
        dataAdapter.add("Guardian");
        dataAdapter.add("Student");

        spinnerRoleSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Any position other than 0 is treated as student; the lowercase value becomes the
                // last URL segment.
                if (position == 0) {
                    receiverROle = "guardian";
                } else {
                    receiverROle = "student";
                }
                doServerRequest();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });


        listViewGuardian = (ListView) view.findViewById(R.id.listViewGuardian);
    }

    /**
     * Makes a JSONRequest and handles the result either as a class list or as a receiver list.
     *
     * @param url This contain url for json file.
     * @param check "class" for a class list, anything else for a receiver list.
     */
    private void makeJSONRequest(String url, final String check) {

        // Shown before queuing; both the response and the error listener hide it again.
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest obreq = new JsonObjectRequest(
                Request.Method.GET, // method
                url, // http url
                null, // JSONObject, can be null
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Returning before hiding the progress bar is harmless here because the
                        // view is gone with the fragment.
                        if(activityClosed){
                            return;
                        }
                        Log.v("response",response.toString());
                        progressBar.setVisibility(View.GONE);
                        try {
                            // A status other than "success" shows the noData toast and leaves the
                            // current list as it was.
                            if (response.getString("status").equals("success")) {
                                String data = response.getString("data");
                                // The "class" branch caches the raw data string in the "class"
                                // preferences under "data"; commit writes it synchronously before
                                // returning.
                                if (check.equals("class")) {

                                    parseJson(data);
                                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("class", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("data", data);
                                    editor.commit();
                                } else {
                                    // The whole response is passed so fillList can read "data" as
                                    // a JSON array itself.
                                    fillList(response);
                                }

                            } else {
                                //shows toast if there is no data.
                                Toast.makeText(getActivity(), R.string.noData, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the bar is hidden on network or server errors; no message is shown
                        // and the list keeps its earlier contents.
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        // Add JsonObject request to request queue.
        AppController.getInstance().addToRequestQueue(obreq, "VOLLEY");
    }

    /**
     * Builds one ReceiverListDto per array element and replaces the list adapter; a JSONException,
     * such as a missing name field, stops the loop and leaves the adapter unchanged.
     */
    private void fillList(JSONObject response) {
        try {
            receiverList = new ArrayList<>();
            JSONArray jsonArray = response.getJSONArray("data");
            // On an empty array the toast shows, and the receivers of an earlier class or role are
            // taken off the list.
            if (jsonArray.length() == 0) {
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
                listViewGuardian.setAdapter(null);
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject subObject = jsonArray.getJSONObject(i);
                    String name;
                    // Guardian rows carry "guardian_name", student rows "student_name", so
                    // receiverROle must still match the role the request was made for.
                    if (receiverROle.equals("guardian")) {
                        name = subObject.getString("guardian_name");
                    } else {
                        name = subObject.getString("student_name");
                    }

                    String id = subObject.getString("id");

                    ReceiverListDto receiverListDto = new ReceiverListDto();
                    receiverListDto.setName(name);
                    // The name is stored as the image URL, and onItemClick forwards it to Messages
                    // under "imageUrl".
                    receiverListDto.setImageUrl(name);
                    receiverListDto.setId(id);
                    // A one-based row number as text: the first element, i = 0, gets "1".
                    receiverListDto.setCheck(Integer.toString(i + 1));

                    receiverList.add(receiverListDto);
                }

                // A new adapter is built each time; calling notifyDataSetChanged before it is
                // attached has no visible effect.
                GuardianClassAdapter guardianClassAdapter = new GuardianClassAdapter(getActivity(), receiverList);
                guardianClassAdapter.notifyDataSetChanged();
                listViewGuardian.setAdapter(guardianClassAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    Parses jsonArray for class and section name and sets it to the spinner.
    private void parseJson(String data) {
        //used for storing list from saved json data
        classDtoList = new ArrayList<>();

        try {
            // Reads a JSON array of class and section objects; each needs class_id, class_name,
            // section_id and section_code or the parse stops at that element.
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray.length() == 0) {
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String classId = jsonObject.getString("class_id");
                    String className = jsonObject.getString("class_name");
                    String sectionId = jsonObject.getString("section_id");
                    String sectionCode = jsonObject.getString("section_code");
                    ClassDto classDto = new ClassDto();
                    classDto.setClassName(className);
                    classDto.setClassId(classId);
                    classDto.setSectionId(sectionId);
                    classDto.setSectionCode(sectionCode);
                    classDtoList.add(classDto);
                }
                //used for getting class and section for spinner
                for (int j = 0; j < classDtoList.size(); j++) {
                    ClassDto classDto = classDtoList.get(j);
                    String name = classDto.getClassName();
                    String code = classDto.getSectionCode();
                    classNameList.add(name + " - " + code);
                }

                String[] classname = new String[classNameList.size()];
                classNameList.toArray(classname); // fill the array
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // This replaces the class spinner's adapter, so its positions then follow this
                // array rather than the stored user list.
                spinnerClass.setAdapter(dataAdapter);
                for (String aClassname : classname) {
                    dataAdapter.add(aClassname);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens Messages for the tapped row, passing the receiver id, the name stored as imageUrl, the
     * row position, the "check" marker and the current role.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReceiverListDto receiverListDto = (ReceiverListDto) parent.getItemAtPosition(position);

        String receiverId = receiverListDto.getId();
        String imageUrl = receiverListDto.getImageUrl();

        Fragment fragment = new Messages();
        Bundle bundle = new Bundle();
        bundle.putString("receiverId", receiverId);
        bundle.putString("imageUrl", imageUrl);
        // Stored as text: a tap on the third row passes "2".
        bundle.putString("position", Integer.toString(position));
        bundle.putString("check", "check");
        bundle.putSerializable("receiver_role", receiverROle);
        fragment.setArguments(bundle);
        // Added to the back stack so the back button returns to this selector.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.relativeGuardian, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Picks the stored user, builds the receiver URL and either requests it or shows the
     * noInternet toast; no cached data is read when offline.
     */
    private void doServerRequest() {
        // gets position from the spinner
        // used for getting classId and sectionId.

        String gClassId, gSectionId;
        // With no stored user there is no class to ask for.
        if (loginDtoList.isEmpty()) {
            return;
        }
        // The visible spinner's selected position selects the user; the hidden spinner means a
        // single user, taken from index 0.
        if (spinnerClass.getVisibility() == View.VISIBLE) {
            int classPosition = spinnerClass.getSelectedItemPosition();
            loginDto = loginDtoList.get(classPosition);
        } else if (spinnerClass.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
        }

        gClassId = Integer.toString(loginDto.getClassId());
        gSectionId = Integer.toString(loginDto.getSectionId());

        // Example: classId 5, sectionId 2 and role "guardian" append "5/2/guardian" to the base
        // URL; with receiverROle still empty the URL ends in "5/2/".
        String getGuardianUrlFinal = getGuardianUrl + gClassId + "/" + gSectionId + "/" + receiverROle;

        Log.v("URL",getGuardianUrlFinal);

        // check internet connection
        if (!AppUtills.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
        } else {
            // "guardian" is not "class", so the response takes the fillList path in
            // makeJSONRequest.
            makeJSONRequest(getGuardianUrlFinal, "guardian");
        }
    }

    /**
     * Adds a 150 by 150 large ProgressBar centred in relativeGuardian and hides it until a request
     * starts.
     */
    private void createProgressDialog(View view) {
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.relativeGuardian);
        relative.addView(progressBar, params);
        progressBar.setVisibility(View.GONE);

    }
}
