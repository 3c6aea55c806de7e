/*
 * Lets the user pick a child and a date for a daily report. The children come from the local login
 * database; with one stored child the chooser is hidden and entry 0 is used. The submit button
 * records the date as year-month-day and calls doServerRequest. That method builds a URL from the
 * chosen child's session, class and section ids plus the date, and shows DialogPDR with it.
 * makeRequest switches the screen into list mode, fetches rows with Volley into pdrDtos, the list
 * shared with pdrListAdapter, and gonePDR switches back to the picker.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.DTOs.PDRDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.PDRListAdapter;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDRFragment extends Fragment {


    private LinearLayout linearLayout;
    private Spinner spinnerChild;
    private Button submitPdr,gonePDR;
    private LoginDataBaseHandler handler;
    private LoginDto loginDto;
    private List<LoginDto> loginDtoList;
    /**
     * Filled in the same order as loginDtoList, so a spinner position is also an index into that
     * list.
     */
    private List<String> nameList = new ArrayList<>();
    private DatePicker datePicker;
    private AppUtills connection;
    private TextView showDate;
    /**
     * Set on each submit; calender is the date segment at the end of both request URLs.
     */
    private int day,month,year;
    private String calender;
    private ListView pdrList;
    private LinearLayout listlayout;
    private AlertDialog alertDialog;
    /**
     * The same list object is handed to pdrListAdapter, so it must be changed in place
     * (clear/add), never reassigned, or the adapter would keep showing the old list.
     */
    private List<PDRDto> pdrDtos = new ArrayList<>();
    private PDRListAdapter pdrListAdapter;


    public PDRFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler =new LoginDataBaseHandler(getActivity());
        connection = new AppUtills(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_pdr, container, false);

        linearLayout = (LinearLayout)view.findViewById(R.id.linearPDR);
        spinnerChild=(Spinner)view.findViewById(R.id.spinnerPDR);
        datePicker =(DatePicker)view.findViewById(R.id.datePicker);
        showDate = (TextView)view.findViewById(R.id.showDate);
        pdrList = (ListView)view.findViewById(R.id.pdrList);
        pdrListAdapter = new PDRListAdapter(getActivity(),pdrDtos);
        pdrList.setAdapter(pdrListAdapter);
        submitPdr=(Button)view.findViewById(R.id.sumbitPDR);
        gonePDR = (Button)view.findViewById(R.id.gonePDR);
        loginDtoList= handler.getAllUserDetails();
        // With exactly one stored child the chooser and its layout are hidden; doServerRequest
        // reads that GONE state to pick entry 0.
        if(loginDtoList.size() == 1) {
            spinnerChild.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);

        } else if(loginDtoList.size() > 1) {
            // The fragment outlives its view on the back stack, so the names of an earlier view go first.
            nameList.clear();
            for(int i=0;i<loginDtoList.size();i++){
                String name=loginDtoList.get(i).getName();
                nameList.add(name);
            }
            String[] items = new String[nameList.size()];
            nameList.toArray(items);
            ArrayAdapter< String > adapter = new ArrayAdapter< String >( getActivity(), android.R.layout.simple_spinner_item );
            adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
            spinnerChild.setAdapter( adapter );

            for ( String item : items ) {
                adapter.add( item );
            }
        }

        submitPdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                day = datePicker.getDayOfMonth();
                // DatePicker months are zero-based, hence + 1; the parts are joined without zero
                // padding, so the 5th of the third month ends in "-3-5".
                month = datePicker.getMonth() + 1;
                year = datePicker.getYear();
                calender=String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day);
                doServerRequest();
            }
        });
        gonePDR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the toggles made in makeRequest, returning from list mode to the date
                // picker.
                submitPdr.setVisibility(View.VISIBLE);
                datePicker.setVisibility(View.VISIBLE);
                pdrList.setVisibility(View.GONE);
                gonePDR.setVisibility(View.GONE);
            }
        });
        return view;
    }

    private void doServerRequest() {
        int childPosition = 0;
        String classUrl, sessionid,childclassID,childSectionID;
        // The chooser's visibility decides the source of the child: the selected position when
        // visible, the first entry when hidden.
        if(spinnerChild.getVisibility() == View.VISIBLE) {
            childPosition = spinnerChild.getSelectedItemPosition();
            loginDto = loginDtoList.get(childPosition);
        } else if(spinnerChild.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
            childPosition = 0;
        }

        childSectionID = Integer.toString(loginDto.getSectionId());
        childclassID =  Integer.toString(loginDto.getClassId());
        sessionid =  Integer.toString(loginDto.getSessionId());
        // For example, session 4, class 7 and section 1 give URLS.getPDR + "4/7/1/" followed by
        // calender.
        classUrl = URLS.getPDR + sessionid + "/" + childclassID + "/" + childSectionID + "/" + calender;

        Log.d("Session","8");
        Log.d("childclassID",childclassID);
        Log.d("SectionID",childSectionID);
        Log.d("CALENDER",calender );
        Log.d("URL",classUrl);

        // The dialog is given the built URL and shown under the tag "alert"; this happens before,
        // and regardless of, the network check below.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogPDR dialog = new DialogPDR(classUrl);
        dialog.show(fm, "alert");


        // Offline it shows a toast and looks up a saved string in the "assignment" preferences,
        // keyed by the child position as text ("0", "1", …), with "0" meaning nothing stored.
        if(!AppUtills.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("assignment", Context.MODE_PRIVATE);
            String classAssignment = sharedPreferences.getString(Integer.toString(childPosition), "0");

            if(!classAssignment.equals("0")) {
                try {
                    JSONObject jsonObject = new JSONObject(classAssignment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Switches to list mode: it hides the picker and submit button, shows the list and the back
     * button, and empties the shared row list before fetching.
     */
    private void makeRequest(String section,String classID,String session){
        datePicker.setVisibility(View.GONE);
        pdrList.setVisibility(View.VISIBLE);
        submitPdr.setVisibility(View.GONE);
        gonePDR.setVisibility(View.VISIBLE);
        pdrDtos.clear();

        // Loading indicator, closed in both the success and the error callback.
        alertDialog = new SpotsDialog(getActivity(),R.style.CustomLoading);
        alertDialog.show();




        // Each call builds its own request queue rather than using a shared one.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        String url = URLS.getPDR + section + "/" + classID + "/" + session + "/" + calender;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String checkStatus = jsonObject.getString("status");
                    alertDialog.dismiss();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < 5; i++) {
                        PDRDto pdrDto = new PDRDto();
                        JSONObject entry = jsonArray.getJSONObject(i);
                        // Each entry needs these six string keys; a missing one throws
                        // JSONException, caught below, which also skips notifyDataSetChanged.
                        String subject = entry.getString("subject_name");
                        String chapter = entry.getString("chapter");
                        String activity = entry.getString("class_activity");
                        String learning = entry.getString("learning_achievement");
                        String homework = entry.getString("homework");
                        String comment = entry.getString("comment");

                        pdrDto.setSubject(subject);
                        pdrDto.setChapter(chapter);
                        pdrDto.setClassActivity(activity);
                        pdrDto.setLearningAchievement(learning);
                        pdrDto.setHomework(homework);
                        pdrDto.setComment(comment);
                        pdrDtos.add(pdrDto);
                    }
                    // The adapter wraps pdrDtos itself, so this notification is all that is needed
                    // to redraw the new rows.
                    pdrListAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }},new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the indicator closes; the screen stays in list mode with an
                // empty list until gonePDR is pressed.
                alertDialog.dismiss();

            }});

        queue.add(stringRequest);
    }

}
