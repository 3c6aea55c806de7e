/*
 * Lists the assignments for a stored login's class and section, fetched from the server or, when
 * offline, from the last saved reply. With one stored login the child spinner is hidden and the
 * fetch starts at once; with several, each spinner selection calls doServerRequest. That method
 * builds the URL from the chosen login's ids and either calls makeJSONRequest or loads the reply
 * saved under the spinner position in the "assignment" preferences. fillJsonData turns a reply
 * into AssignmentListAdapter rows, and tapping a row opens DialogAssignment.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eton.school.sos_surkhet.DTOs.AssignmentDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.AssignmentListAdapter;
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

public class Assignment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private ListView listViewAssignment;
    private Spinner spinnerChild;
    private View rootView;
    private LoginDataBaseHandler handler;
    private List<LoginDto> loginDtoList;
    private LoginDto loginDto;
    /**
     * Tag under which requests join the shared Volley queue.
     */
    private String tag_json_obj="json_obj_req";
    private AppUtills connection;
    private ProgressBar progressBar;
    /**
     * Spinner labels, one per stored login in the same order, so spinner position i matches
     * loginDtoList entry i.
     */
    private List<String> nameList=new ArrayList<>();
    private LinearLayout linearLayout;
    /**
     * Set in onDestroy so that a network reply arriving later does not touch a destroyed
     * fragment's views.
     */
    private boolean activityClosed=false;


    public Assignment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed=true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before any view exists, so onCreateView can read
        // logins right away.
        handler=new LoginDataBaseHandler(getActivity());
        connection=new AppUtills(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_assignment, container, false);
        // Views must be found before the progress bar and spinner setup below use them.
        initializeUIElements();
        createProgressDialog(rootView);
        loginDtoList=handler.getAllUserDetails();
        // With exactly one login there is nothing to choose, so the chooser is hidden and the
        // request starts now; with zero logins neither branch runs and nothing is requested here.
        if(loginDtoList.size()==1){
            spinnerChild.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            doServerRequest();
        }
        else if(loginDtoList.size()>1){
            // The fragment outlives its view on the back stack, so the names of an earlier view go first.
            nameList.clear();
            for(int i=0;i<loginDtoList.size();i++){
                String name=loginDtoList.get(i).getName();
                nameList.add(name);
            }
            String[] array = new String[nameList.size()];
            nameList.toArray(array);
            // The adapter starts empty and is filled by the loop below.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerChild.setAdapter(spinnerArrayAdapter);

            for (int j = 0; j < array.length; j++) {
                spinnerArrayAdapter.add(array[j]);
            }
        }
        // When there are several logins, the spinner's first reported selection is what starts the
        // initial request.
        spinnerChild.setOnItemSelectedListener(this);
        listViewAssignment.setOnItemClickListener(this);
        return rootView;
    }


    private void initializeUIElements() {
        linearLayout=(LinearLayout)rootView.findViewById(R.id.linearPrimary);
        listViewAssignment=(ListView)rootView.findViewById(R.id.listViewSubjectsAss);
        spinnerChild=(Spinner)rootView.findViewById(R.id.spinnerChildAss);
        getActivity().setTitle("Assignment");
    }



    /**
     * position is the spinner index as text and becomes the preferences key for the saved reply,
     * so doServerRequest finds it offline under the same key.
     */
    private void makeJSONRequest(String url, final String position){
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Once onDestroy has run, the reply is dropped before it reaches the
                        // progress bar or getActivity.
                        if(activityClosed){
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        try {
                            // Only a "success" reply is shown and cached. A missing status key
                            // throws JSONException, which is only logged.
                            if(response.getString("status").equals("success")){
                                fillJsonData(response);
                                SharedPreferences sharedPreferences=getActivity().getSharedPreferences("assignment", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor=sharedPreferences.edit();
                                // Overwrites the earlier reply saved for this position, e.g. key
                                // "1" for the second child.
                                editor.putString(position, response.toString());
                                editor.apply();
                            }
                            else{
                                Toast.makeText(getActivity(), R.string.noData, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress bar hides but the list keeps what it showed
                // before.
                progressBar.setVisibility(View.GONE);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // The cast relies on the adapter set in fillJsonData returning AssignmentDto items.
        AssignmentDto assignmentDto=(AssignmentDto)parent.getItemAtPosition(position);
        String filename=assignmentDto.getFile();
        String uploadedBy=assignmentDto.getUpLoadedBy();
        String subjectName=assignmentDto.getSubject();
        String downloadLink=assignmentDto.getDownloadLink();
        FragmentManager fm=getActivity().getSupportFragmentManager();
        // The dialog gets the tapped row's file name, uploader, subject and download link.
        DialogAssignment dialogAssignment=new DialogAssignment(getActivity(),filename,uploadedBy,subjectName,downloadLink,"assignments");
        dialogAssignment.show(fm, "alert");

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every selection, including the first, reloads the list for the login at the selected
        // position.
        doServerRequest();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * An empty data array only shows a toast and leaves the previous list in place; otherwise a
     * new adapter replaces the old one.
     */
    private void fillJsonData(JSONObject jsonObject) {
        JSONArray jsonArray;
        try {
            jsonArray=jsonObject.getJSONArray("data");
            if(jsonArray.length()==0){
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            }
            else{
                ArrayList<AssignmentDto> assignmentList=new ArrayList<AssignmentDto>();
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject assignmentJson=jsonArray.getJSONObject(i);
                    String filename=assignmentJson.getString("filename");
                    String subjectName=assignmentJson.getString("subject_name");
                    String downLinkCode=assignmentJson.getString("download_link");
                    String createdAtDate=assignmentJson.getString("created_at");
                    String createdBy=assignmentJson.getString("created_by");
                    // Keep only the date part of the timestamp
                    StringTokenizer stringTokenizer=new StringTokenizer(createdAtDate, " ");
                    // The text before the first space is kept, so a timestamp "D T" is shown as D.
                    String uploadedDate=stringTokenizer.nextToken();
                    AssignmentDto assignmentListDto=new AssignmentDto();
                    // Numbers start at 1, so the third array entry shows as 3.
                    assignmentListDto.setNumber(i+1);
                    assignmentListDto.setFile(filename);
                    assignmentListDto.setSubject(subjectName);
                    assignmentListDto.setUploadDate(uploadedDate);
                    assignmentListDto.setDownloadLink(downLinkCode);
                    assignmentListDto.setUploadedBy(createdBy);
                    assignmentList.add(assignmentListDto);
                }
                AssignmentListAdapter assignmentListAdapter=new AssignmentListAdapter(getActivity(), assignmentList);
                listViewAssignment.setAdapter(assignmentListAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getContext(),"testing",Toast.LENGTH_SHORT).show();
        }
    }

    private void doServerRequest() {
        String sectionId;
        String classId;
        int selected;
        // A visible spinner means several logins, and its selected position indexes loginDtoList.
        if(spinnerChild.getVisibility()==View.VISIBLE){
            selected=spinnerChild.getSelectedItemPosition();
            loginDto=loginDtoList.get(selected);
        }
        else if(spinnerChild.getVisibility()==View.GONE){
            loginDto=loginDtoList.get(0);
            selected=0;
        }
        else{
            selected=0;
        }
        sectionId=Integer.toString(loginDto.getSectionId());
        classId=Integer.toString(loginDto.getClassId());
        // For example, class 5 and section 2 give assignment_url followed by "5/2".
        String url=URLS.assignment_url + classId+"/"+sectionId;
        if(!AppUtills.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            SharedPreferences sharedPreferences=getActivity().getSharedPreferences("assignment",Context.MODE_PRIVATE);
            // "0" is the default and means nothing was saved for this position, so the list is
            // left as it is.
            String savedResponse=sharedPreferences.getString(Integer.toString(selected),"0");
            if(!savedResponse.equals("0")){
                try {
                    JSONObject jsonObject=new JSONObject(savedResponse);
                    fillJsonData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else{
            makeJSONRequest(url, Integer.toString(selected));
        }
    }

    private void createProgressDialog(View rootView) {
        progressBar=new ProgressBar(getActivity(),null,android.R.attr.progressBarStyleLarge);
        // A 150 by 150 pixel spinner, centred in the fragment's relative layout.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(150,150);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout mRelativeLayout=(RelativeLayout)rootView.findViewById(R.id.asignment_relative_layout);
        mRelativeLayout.addView(progressBar,params);
        // Kept hidden until makeJSONRequest shows it for a request.
        progressBar.setVisibility(View.GONE);
    }

}
