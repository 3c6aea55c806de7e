/*
 * Shows the student dashboard: profile details read from the "login" preferences, a grid of twelve
 * feature tiles, and the latest notice. The notice is first drawn from the copy cached under
 * "notice" in preferences. It is then refetched with a Volley GET when the network check passes,
 * and again on each swipe-to-refresh. A successful fetch fills the notice views through
 * fillJsonData and overwrites the cached copy, so the next launch starts from it. Tile taps map
 * grid positions either to a replacement fragment or to a new activity.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.content.Context;
import android.content.Intent;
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
import eton.school.sos_surkhet.activities.BillingActivity;
import eton.school.sos_surkhet.activities.GenerateReportActivity;
import eton.school.sos_surkhet.activities.StatmentActivity;
import eton.school.sos_surkhet.adapters.GridAdapter;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.ExpandableHeightGridView;
import eton.school.sos_surkhet.utils.URLS;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardStudent extends Fragment implements AdapterView.OnItemClickListener {

    private View view;
    private String name, address, className, photoUrl, notice, userName;
    private AppUtills connection;
    private CircleImageView circleImageView;
    private CustomTextView textViewName, textViewClass, textViewAddress,userNameTextView;
    private ExpandableHeightGridView gridView;
    private int[] images;
    private String[] names;
    private CustomTextView textViewNotice, textViewTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String url = URLS.getNotice_url;
    /**
     * Set in onDestroy and checked first in the success callback, so a reply arriving after the
     * fragment is destroyed neither touches views nor calls getActivity().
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

        // Each profile value defaults to "0" when its key is missing, so the views show "0" rather
        // than nothing if no login data has been stored.
        SharedPreferences preferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        name = preferences.getString("name", "0");
        className = preferences.getString("class_name", "0");
        photoUrl = preferences.getString("photoUrl", "0");
        address = preferences.getString("address", "0");
        userName=preferences.getString("username", "0");
        SharedPreferences noticePrefrence = getActivity().getSharedPreferences("notice", Context.MODE_PRIVATE);
        // Holds the full server response saved by makeJSONRequest; with the "0" default, new
        // JSONObject("0") throws and no notice appears until a fetch succeeds.
        notice = noticePrefrence.getString("notice", "0");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        initializeUIElements();
        textViewName.setText(name);
        textViewAddress.setText(address);
        textViewClass.setText(className);
        // Index i of images pairs with index i of names, and the same index is the position
        // onItemClick switches on, so adding or reordering a tile means changing all three
        // together.
        images=new int[]{R.drawable.notification,R.drawable.message,R.drawable.routine,R.drawable.attendance,R.drawable.exam,R.drawable.assignments,R.drawable.bus,R.drawable.progress,R.drawable.calendar,R.drawable.fees,R.drawable.library,R.drawable.fees};
        names=new String[]{"Notifications","Messages","Routine","Attendance","Exam","Study Materials","Vehicle","Progress Report","Calendar","Fees","Library","Billing Statement"};
        gridView.setExpanded(true);
        gridView.setAdapter(new GridAdapter(getActivity(),images,names));
        gridView.setOnItemClickListener(this);
        gridView.setFocusable(false);


        // Draws the cached notice before any network call, so the last known notice is visible
        // even when offline.
        try {
            JSONObject object = new JSONObject(notice);
            fillJsonData(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Offline, only the toast is shown: the photo is not loaded, no request is sent and the
        // cached notice stays.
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
        circleImageView = (CircleImageView) view.findViewById(R.id.profile_image);
        textViewName = (CustomTextView) view.findViewById(R.id.profile_name);
        textViewAddress = (CustomTextView) view.findViewById(R.id.profile_address);
        textViewClass = (CustomTextView) view.findViewById(R.id.profile_class);
        textViewNotice = (CustomTextView) view.findViewById(R.id.textViewNoticeContent);
        textViewTitle = (CustomTextView) view.findViewById(R.id.textViewNoticeTitle);
        gridView=(ExpandableHeightGridView) view.findViewById(R.id.gridViewGuardian);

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
        // Turned on here and off in both listeners, so the first automatic fetch and manual swipes
        // share one indicator.
        swipeRefreshLayout.setRefreshing(true);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (activityClosed)
                    return;
                swipeRefreshLayout.setRefreshing(false);

                try {
                    // A missing "status" key throws and is only logged; any status other than
                    // "success" shows the no-data toast and keeps the notice already on screen.
                    String status = response.getString("status");
                    if (status.equals("success")) {
                        fillJsonData(response);
                        SharedPreferences noticePrefrence = getActivity().getSharedPreferences("notice", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = noticePrefrence.edit();
                        // The whole response is cached, not just "data", because onCreateView
                        // feeds it back through fillJsonData, which expects the top-level object;
                        // commit() writes synchronously.
                        editor.putString("notice", response.toString());
                        editor.commit();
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
                swipeRefreshLayout.setRefreshing(false);

            }
        });
        AppController.getInstance().addToRequestQueue(request, "JSON");
    }

    /**
     * getString("data") yields text whether the server sent a nested object or a JSON-encoded
     * string, and that text is parsed again for "title" and "body". If a key is missing the
     * exception is logged, the unread fields stay null and are still passed to setText, and both
     * views become visible in every case.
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
     * Positions 7, 9 and 11 start activities and leave fragment null, so only the other nine
     * replace R.id.container, each pushed on the back stack so Back returns here.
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
                fragment=new Routine();
                break;
            case 3:
                fragment=new AttendenceWebView();
                break;
            case 4:
                fragment=new ExamRoutine();
                break;
            case 5:
                fragment=new Assignment();
                break;
            case 6:
                fragment=new LocateMyBus();
                break;
            case 7:
                startActivity(new Intent(getActivity(),GenerateReportActivity.class));
                break;
            case 8:
                fragment=new Calender();
                break;
            case 9:
                startActivity(new Intent(getActivity(),BillingActivity.class));
                break;
            case 10:
                fragment=new Library();
                break;
            case 11:
                startActivity(new Intent(getActivity(),StatmentActivity.class));
                break;


        }
        if(fragment!=null) {
            fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Reapplies the dashboard title each time the fragment resumes, including after Back from a
     * tile's fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.dashboard);
    }
}
