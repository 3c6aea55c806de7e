/*
 * Shows the teacher dashboard: profile details from the "login" preferences, a role-dependent grid
 * of tiles, and the latest notice. The notice is drawn first from the copy cached under "notice",
 * then refetched with a Volley GET when the network check passes and on every swipe-to-refresh. A
 * successful fetch updates the notice views and replaces the cache for the next launch. A
 * "superadmin" role gets one extra tile, and tile positions select which fragment replaces the
 * container.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.GridAdapter;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.ExpandableHeightGridView;
import eton.school.sos_surkhet.utils.URLS;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardTeacher extends Fragment implements AdapterView.OnItemClickListener {

    private View view;
    private String name, address, className, role, photoUrl, notice, userName;
    private AppUtills connection;
    private CustomTextView textViewName, textViewClass, textViewAddress,userNameTextView;
    private CircleImageView circleImageView;
    private ExpandableHeightGridView gridView;
    private int[] images;
    private String[] names;
    private CustomTextView textViewNotice, textViewTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String url = URLS.getNotice_url;

    /**
     * Becomes true in onDestroy; the success callback returns immediately when it is set, so late
     * replies do not reach views or getActivity().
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

        connection = new AppUtills(getActivity());

        SharedPreferences preferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // A missing role reads as "0", which is not "superadmin", so such users get the seven-tile
        // grid.
        role = preferences.getString("role", "0");
        name = preferences.getString("name", "0");
        className = preferences.getString("class_name", "0");
        photoUrl = preferences.getString("photoUrl", "0");
        address = preferences.getString("address", "0");
        userName = preferences.getString("username", "0");
        SharedPreferences noticePrefrence = getActivity().getSharedPreferences("notice", Context.MODE_PRIVATE);
        notice = noticePrefrence.getString("notice", "0");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        initializeUIElements();

        textViewName.setText(name);
        textViewAddress.setText(address);
        // Only the exact string "superadmin" selects eight tiles; the first seven entries match
        // the other lists in order, so switch positions 0 to 6 mean the same tile for both roles.
        if(role.equals("superadmin")) {
            images = new int[]{R.drawable.notification, R.drawable.message, R.drawable.attendance, R.drawable.exam, R.drawable.bus, R.drawable.calendar,R.drawable.progress,R.drawable.message};
            names = new String[]{"Notifications", "Messages", "Attendance", "Exam", "Vehicle", "Calendar","Exam marks","Message History"};
        }else{
            images=new int[]{R.drawable.notification,R.drawable.message,R.drawable.attendance,R.drawable.exam,R.drawable.bus,R.drawable.calendar,R.drawable.progress};
            names=new String[]{"Notifications","Messages","Attendance","Exam","Vehicle","Calendar","Exam marks"};
        }
        gridView.setExpanded(true);
        gridView.setAdapter(new GridAdapter(getActivity(),images,names));
        gridView.setOnItemClickListener(this);
        gridView.setFocusable(false);


        // The cached value is a whole earlier response; the "0" default is not a JSON object, so
        // parsing throws and the notice stays hidden until a fetch succeeds.
        try {
            JSONObject object = new JSONObject(notice);
            fillJsonData(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without network only a toast appears; the photo and the request are skipped, leaving any
        // cached notice.
        if (!AppUtills.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
        } else {

            if (!photoUrl.equals(""))
                Picasso.with(getActivity()).load(photoUrl).placeholder(R.drawable.profilepic).into(circleImageView);
            makeJSONRequest();
        }




        return view;
    }

    private void initializeUIElements() {
        //initialization
        textViewName = (CustomTextView) view.findViewById(R.id.profile_name);
        textViewAddress = (CustomTextView) view.findViewById(R.id.profile_address);
        textViewClass = (CustomTextView) view.findViewById(R.id.profile_class);
        circleImageView = (CircleImageView) view.findViewById(R.id.profile_image);
        textViewNotice = (CustomTextView) view.findViewById(R.id.textViewNoticeContent);
        textViewTitle = (CustomTextView) view.findViewById(R.id.textViewNoticeTitle);
        gridView = (ExpandableHeightGridView) view.findViewById(R.id.gridViewGuardian);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperToRefresthLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeJSONRequest();
            }
        });
        userNameTextView=(CustomTextView)view.findViewById(R.id.userNameTExtView);
        userNameTextView.setText("User: "+userName);
        getActivity().setTitle("Dashboard");
    }

    private void makeJSONRequest() {
        // The spinner is switched off again by both the success and the error listener.
        swipeRefreshLayout.setRefreshing(true);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (activityClosed)
                    return;
                swipeRefreshLayout.setRefreshing(false);

                try {
                    // A reply without "status" is only logged; a status other than "success" shows
                    // the no-data toast and the shown notice is kept.
                    String status = response.getString("status");
                    if (status.equals("success")) {
                        fillJsonData(response);
                        SharedPreferences noticePrefrence = getActivity().getSharedPreferences("notice", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = noticePrefrence.edit();
                        // Stores the top-level response so onCreateView can pass it straight to
                        // fillJsonData; apply() saves in the background.
                        editor.putString("notice", response.toString());
                        editor.apply();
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
                // Failures just stop the spinner, with no message.
                swipeRefreshLayout.setRefreshing(false);

            }
        });
        AppController.getInstance().addToRequestQueue(request, "JSON");
    }

    /**
     * Reads "data" as text, which works for a nested object or a JSON-encoded string, then parses
     * it for "title" and "body". A missing key is logged and leaves the remaining values null,
     * which are still set, and both views are made visible regardless.
     */
    private void fillJsonData(JSONObject response) {
        String title = null, body = null;
        try {
            String data = response.getString("data");
            JSONObject object=new JSONObject(data);
            title=object.getString("title");
            body=object.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        textViewTitle.setText(title);
        textViewNotice.setText(body);
        textViewTitle.setVisibility(View.VISIBLE);
        textViewNotice.setVisibility(View.VISIBLE);
    }


    /**
     * Case 7 is reachable only with the eight-tile superadmin grid. Each chosen fragment replaces
     * R.id.container under the tag "tag" and is added to the back stack, so Back returns to this
     * dashboard.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
        Fragment fragment=null;
        switch(position){
            case 0:
                fragment=new MyNotifications();
                break;
            case 1:
                fragment=new MessageReceivers();
                break;
            case 2:
                fragment=new TeacherAttendance();
                break;
            case 3:
                fragment=new ExamRoutine();
                break;
            case 4:
                fragment=new LocateMyBus();
                break;
            case 5:
                fragment=new Calender();
                break;
            case 6:
                fragment=new UploadMarks2();
                break;
            case 7:
                fragment=new MessageHistory();
                break;

        }
        if(fragment!=null) {
            fragmentManager.beginTransaction().replace(R.id.container, fragment,"tag").addToBackStack(null).commit();
        }
    }

    /**
     * Restores the dashboard title on every resume, including after returning from a tile's
     * fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.dashboard);
    }
}
