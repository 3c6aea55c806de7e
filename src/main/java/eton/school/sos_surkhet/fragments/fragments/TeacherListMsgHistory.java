/*
 * Shows a teacher's message conversations with guardians and opens one on tap. The fragment
 * expects arguments holding "teacherId" and "position". With a network it fetches the conversation
 * list for that teacher and caches the raw reply in the "teacherHistoryList" preferences under the
 * position string. Without a network it rebuilds the list from that cache. Tapping a row replaces
 * the main container with a Messages fragment for that conversation, added to the back stack.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.ReceiverListDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.TeacherListAdapter;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListMsgHistory extends Fragment implements AdapterView.OnItemClickListener{
    private ListView listViewTeacher;
    private Spinner spinnerChild;
    private RelativeLayout relative;
    private FloatingActionButton floatingActionButton;

    private View view;
    /**
     * Set in onDestroy and checked first in the response callback, so a reply arriving after
     * destruction is ignored.
     */
    private boolean activityClosed = false;
    private String teacherConUrl = URLS.getTeacherConv_url;
    private AppUtills connection;
    private SpotsDialog alertDialog;
    private String teacherId;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new AppUtills(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_teacher_list, container, false);
        initializeUIElements();

        // The shared layout's child spinner, header area and action button are hidden, since this
        // screen only lists conversations.
        spinnerChild.setVisibility(View.GONE);
        relative.setVisibility(View.GONE);

        floatingActionButton.setVisibility(View.GONE);
        // getArguments must be non-null: a fragment created without arguments fails here with a
        // NullPointerException.
        Bundle bundle = getArguments();
        teacherId = bundle.getString("teacherId");
        // Used only as the cache key, so each distinct position string keeps its own cached reply.
        String position = bundle.getString("position");

        String finalTeacherUrl = teacherConUrl+teacherId;
        Log.d("FINAL URL", finalTeacherUrl);
        if(!connection.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            SharedPreferences teacherListPref = getActivity().getSharedPreferences("teacherHistoryList", Context.MODE_PRIVATE);
            // "0" marks a missing entry. Any other string is parsed as a full earlier reply and
            // shown with fillJsonData.
            String cachedTeacherList = teacherListPref.getString(position,"0");
            if(!cachedTeacherList.equals("0")){
                try {
                    JSONObject jsonObject = new JSONObject(cachedTeacherList);
                    fillJsonData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }else {
            makeJSONRequest(finalTeacherUrl,position);
        }
        listViewTeacher.setOnItemClickListener(this);
        return view;
    }

    private void initializeUIElements() {
        listViewTeacher = (ListView)view.findViewById(R.id.listViewTeacherList);
        spinnerChild = (Spinner)view.findViewById(R.id.spinnerChildMessage);
        relative = (RelativeLayout)view.findViewById(R.id.relativePrimary);
        floatingActionButton = (FloatingActionButton)view.findViewById(R.id.myFab);
    }

    /**
     * Shows a loading dialog and fetches the list. On status "success" it fills the list and
     * stores the reply text under position, so a later offline visit with the same position shows
     * it. Other statuses show the no-data message. The dialog is dismissed after either status and
     * in the error callback.
     */
    private void makeJSONRequest(String finalUrl, final String position) {
        alertDialog = new SpotsDialog(getActivity(), R.style.CustomLoading);
        alertDialog.show();
        JsonObjectRequest teacherReq = new JsonObjectRequest(Request.Method.GET, finalUrl, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(activityClosed) return;
                try {
                    String status = response.getString("status");
                    if(status.equals("success")){
                        fillJsonData(response);
                        SharedPreferences prefs = getActivity().getSharedPreferences("teacherHistoryList", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // apply writes the cache asynchronously, so the UI thread is not blocked
                        // by the write.
                        editor.putString(position,response.toString());
                        editor.apply();
                    }else{
                        Toast.makeText(getActivity(), R.string.noData, Toast.LENGTH_SHORT).show();
                    }
                    alertDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alertDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(teacherReq,"VOLLEY");
    }

    /**
     * Turns each entry of the "data" array into a ReceiverListDto with its id, guardian name,
     * photo URL and unread count, then sets a new adapter. An empty array only shows a toast and
     * leaves any earlier adapter in place. A missing key throws JSONException, which is logged,
     * and no adapter is set.
     */
    private void fillJsonData(JSONObject response) {
        try {
            JSONArray jsonArrayData = response.getJSONArray("data");
            if (jsonArrayData.length() == 0) {
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<ReceiverListDto> arrayList = new ArrayList<>();
                for (int i = 0; i < jsonArrayData.length(); i++) {
                    JSONObject object = jsonArrayData.getJSONObject(i);
                    String conversationId = object.getString("id");
                    String guardianName = object.getString("guardian_name");
                    String imgUrl = object.getString("photo");
                    String newMessage = object.getString("unread_messages");
                    ReceiverListDto receiver = new ReceiverListDto();
                    receiver.setId(conversationId);
                    receiver.setName(guardianName);
                    receiver.setImageUrl(imgUrl);
                    // Every row starts with its check flag set to "no".
                    receiver.setCheck("no");
                    receiver.setNewMessageCount(newMessage);
                    arrayList.add(receiver);
                }
                TeacherListAdapter teacherListAdapter = new TeacherListAdapter(getActivity(), arrayList);
                listViewTeacher.setAdapter(teacherListAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the tapped conversation. The bundle carries the conversation id as receiverId, the
     * teacher as senderId and the row index as a string, so row 2 gives "2". It also carries fixed
     * "msgHistory" and "guardian" markers for Messages.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
        ReceiverListDto selectedItem = (ReceiverListDto) parent.getItemAtPosition(position);
        String receiverId = selectedItem.getId();
        String imageUrl = selectedItem.getImageUrl();


        Fragment fragment = new Messages();
        Bundle bundle = new Bundle();
        bundle.putString("receiverId", receiverId);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("position", Integer.toString(position));
        bundle.putString("senderId", teacherId);
        bundle.putString("check", "msgHistory");
        bundle.putString("receiver_role", "guardian");
        fragment.setArguments(bundle);

        // addToBackStack lets the back button return to this list.
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.relativeMain, fragment)
                .addToBackStack(null)
                .commit();
    }
}
