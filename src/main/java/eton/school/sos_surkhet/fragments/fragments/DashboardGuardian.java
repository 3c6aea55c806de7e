/*
 * Builds the guardian's home screen, which has a profile header filled from the "login"
 * preferences, a twelve-tile menu grid and a notice panel. The notice is drawn first from the JSON
 * cached under "notice". When the network is up, it is then fetched again with a GET to
 * URLS.getNotice_url. A successful answer is both shown through fillJsonData and written back to
 * that cache for the next start, and pull-to-refresh repeats the same request. Tapping a tile
 * either swaps a fragment into R.id.container with a back-stack entry or starts a separate
 * activity.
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
import android.widget.GridView;
import android.widget.TextView;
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

public class DashboardGuardian extends Fragment implements AdapterView.OnItemClickListener {

    private TextView textViewName, textViewAddress, textViewClass;
    private GridView gridView;
    private ExpandableHeightGridView expandableHeightGridView;
    private View view;
    private int images[];
    private CustomTextView textViewNotice, textViewTitle;
    private CircleImageView circleImageView;
    /**
     * Endpoint for the notice request; the answer is read as "status" plus a "data" value holding
     * a JSON object with "title" and "body".
     */
    private String url = URLS.getNotice_url;
    private AppUtills connection;
    private String name, photoUrl, address, notice,userName;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String names[];

    private CustomTextView userNameTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new AppUtills(getActivity());

        SharedPreferences preferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        name = preferences.getString("name", "0");
        preferences.getString("class_name", "0");
        photoUrl = preferences.getString("photoUrl", "0");
        address = preferences.getString("address", "0");
        userName = preferences.getString("username", "0");

        SharedPreferences noticePreferences = getActivity().getSharedPreferences("notice", Context.MODE_PRIVATE);
        notice = noticePreferences.getString("notice", "0");

    }

    /**
     * Inflates the layout, binds the views, then fills the header, grid and notice in that order.
     * initializeUIElements must have found the views before any setText or adapter call touches
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        connection = new AppUtills(getActivity());
        SharedPreferences preferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        name = preferences.getString("name", "0");
        preferences.getString("class_name", "0");
        photoUrl = preferences.getString("photoUrl", "0");
        address = preferences.getString("address", "0");

        SharedPreferences noticePreferences = getActivity().getSharedPreferences("notice", Context.MODE_PRIVATE);
        notice = noticePreferences.getString("notice", "0");

        initializeUIElements();

        textViewName.setText(name);
        textViewAddress.setText(address);

        // Twelve icons matched by index to the twelve labels below, and onItemClick depends on
        // that same order. Tiles 9 ("Fees") and 11 ("Billing Statement") share the fees drawable.
        images = new int[]{R.drawable.notification, R.drawable.message, R.drawable.routine,
                R.drawable.attendance, R.drawable.exam,R.drawable.assignments,R.drawable.bus, R.drawable.progress,R.drawable.calendar, R.drawable.fees, R.drawable.library,R.drawable.fees};

        names = new String[]{"Notifications", "Messages", "Routine", "Attendance", "Exam","Study Materials","Vehicle","Progress Report","Calendar","Fees","Library", "Billing Statement"};

        expandableHeightGridView.setExpanded(true);
        expandableHeightGridView.setAdapter(new GridAdapter(getActivity(), images, names));
        // The fragment itself receives tile taps through onItemClick.
        expandableHeightGridView.setOnItemClickListener(this);
        expandableHeightGridView.setFocusable(false);

        // The cached notice is shown before any network call. On a first run the stored value is
        // the "0" default, which new JSONObject rejects, so the exception is printed and the
        // notice views keep their layout state.
        try {
            fillJsonData(new JSONObject(notice));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When offline, only a toast is shown; the photo load and the fresh notice request are
        // skipped, leaving the cached notice on screen.
        if (!AppUtills.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
        } else {
            // Only an empty stored URL skips Picasso. Any other value, the "0" default included,
            // is loaded with profilepic shown as placeholder until the image arrives.
            if (!photoUrl.equals("")) {
                Picasso.with(getActivity())
                        .load(photoUrl).placeholder(R.drawable.profilepic)
                        .into(circleImageView);
            }
            makeJSONRequest();
        }

        return view;
    }

    /**
     * Looks up every view from the inflated layout, so it must run after view is assigned. It also
     * wires pull-to-refresh to the same request, shows the stored username and sets the title.
     */
    private void initializeUIElements() {
        textViewName = (TextView) view.findViewById(R.id.profile_name);
        textViewAddress = (TextView) view.findViewById(R.id.profile_address);
        textViewClass = (TextView) view.findViewById(R.id.profile_class);
        textViewNotice = (CustomTextView) view.findViewById(R.id.textViewNoticeContent);
        textViewTitle = (CustomTextView) view.findViewById(R.id.textViewNoticeTitle);
        circleImageView = (CircleImageView) view.findViewById(R.id.profile_image);
        expandableHeightGridView = (ExpandableHeightGridView) view.findViewById(R.id.gridViewGuardian);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperToRefresthLayout);


        //Start: setting up swipe refresh layout action
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeJSONRequest();
            }
        });
        //End

        userNameTextView = (CustomTextView) view.findViewById(R.id.userNameTExtView);
        // userName is read only in onCreate, which runs before onCreateView, so it is already set
        // here.
        userNameTextView.setText("User: "+userName);

        //Setting the title of the action bar
        getActivity().setTitle("Dashboard");
    }


    /**
     * Shows the refresh spinner and queues a GET through the app-wide Volley queue. The spinner is
     * hidden on both the success and error paths. An error shows nothing else, so the previous
     * notice stays on screen.
     */
    private void makeJSONRequest() {
        swipeRefreshLayout.setRefreshing(true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A screen closed before the answer came has no activity left to keep it in.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // Only a "status" of "success" updates the screen and cache; any other
                            // status shows the noData toast and keeps the old notice. A response
                            // with no "status" throws, and the exception is only printed.
                            if (response.getString("status").equals("success")) {
                                fillJsonData(response);

                                // The whole response is cached, in the same shape fillJsonData
                                // reads, so onCreateView can draw it offline on the next start.
                                SharedPreferences preferences = getActivity().getSharedPreferences("notice", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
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

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "JSON");
    }

    /**
     * getString returns a value's text, so "data" may be a nested object or a JSON string. If a
     * key is missing, the exception is printed and the strings not yet read stay null. Either way,
     * both notice views are then set and made visible.
     */
    private void fillJsonData(JSONObject response) {
        String message = null, title = null;
        JSONObject dataObject;
        try {
            String data = response.getString("data");
            dataObject = new JSONObject(data);

            title = dataObject.getString("title");
            message = dataObject.getString("body");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        textViewTitle.setText(title);
        textViewNotice.setText(message);
        textViewTitle.setVisibility(View.VISIBLE);
        textViewNotice.setVisibility(View.VISIBLE);
    }

    /**
     * Position follows the names order. Positions 7, 9 and 11 start activities and leave fragment
     * null, so no transaction runs; for example, "Fees" (9) opens BillingActivity and "Billing
     * Statement" (11) opens StatmentActivity. Every other position from 0 to 11 replaces
     * R.id.container with a back-stack entry, so Back returns here. Positions beyond these do
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new MyNotifications();
                break;
            case 1:
                fragment = new MessageReceivers();
                break;
            case 2:
                fragment = new Routine();
                break;
            case 3:
                fragment = new AttendenceWebView();
                break;
            case 4:
                fragment = new ExamRoutine();
                break;
            case 5:
                fragment = new Assignment();
                break;
            case 6:
                fragment = new LocateMyBus();
                break;
            case 7:
                startActivity(new Intent(getActivity(), GenerateReportActivity.class));
                break;

            case 8:
                fragment = new Calender();
                break;
            case 9:
                startActivity(new Intent(getActivity(), BillingActivity.class));
                break;
            case 10:
                fragment = new Library();
                break;
            case 11:
                startActivity(new Intent(getActivity(), StatmentActivity.class));
                break;

            default:
                break;
        }

        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, "")
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.dashboard);
    }

    /**
     * Re-reads the profile and notice preferences into the fields when the screen pauses;
     * onCreateView reads them again whenever the view is rebuilt.
     */
    @Override
    public void onPause() {
        super.onPause();

        connection = new AppUtills(getActivity());
        SharedPreferences preferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        name = preferences.getString("name", "0");
        preferences.getString("class_name", "0");
        photoUrl = preferences.getString("photoUrl", "0");
        address = preferences.getString("address", "0");

        SharedPreferences noticePreferences = getActivity().getSharedPreferences("notice", Context.MODE_PRIVATE);
        notice = noticePreferences.getString("notice", "0");

    }
}
