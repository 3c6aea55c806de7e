/*
 * Shows a child's attendance for a date range as a server-rendered web page. The Start and End
 * buttons open chooseDateFragment with request codes 0 and 1. onDataGot, the DataGotListener
 * callback registered with DataListenerManager in onCreateView and purged in onDestroy, receives
 * the date for a code, writes it onto the matching button and calls onDataChange. onDataChange,
 * which also runs on child selection, builds a query-string URL from URLS.getWebAttendence and
 * loads it into the WebView. A ProgressBar added in code stays visible until the page finishes.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.task.listeners.DataGotListener;
import eton.school.sos_surkhet.task.listeners.DataListenerManager;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import interfaces.onBothDataGot;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AttendenceWebView extends Fragment implements onBothDataGot, DataGotListener {
    WebView attendenceData;
    Button startDate;
    Button endDate;
    private ProgressBar progressBar;
    private AlertDialog alertDialog;
    private Spinner spinnerChild;
    private LoginDataBaseHandler db;
    private LoginDto loginDto;
    private List<LoginDto> loginDtoList;
    private AppUtills appUtillsObj;
    private String attendance;
    private List<String> nameList = new ArrayList<String>();
    onBothDataGot onBothDataGots;
    LinearLayout webviewLayout;

    @Override
    public void onDestroy() {
        // Purged before super.onDestroy so the manager no longer calls back into this fragment.
        DataListenerManager.getInstance().purgeListeners();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered when the view is built so that dates picked in the dialogs reach onDataGot.
        DataListenerManager.getInstance().addDataGotListeners(this);
        View view = inflater.inflate(R.layout.fragment_attendence_web_view, container, false);
        startDate = (Button) view.findViewById(R.id.startDate);
        endDate = (Button) view.findViewById(R.id.EndDate);
        attendenceData = (WebView) view.findViewById(R.id.myattendence);
        spinnerChild = (Spinner) view.findViewById(R.id.spinnerChildAtt);
        webviewLayout = (LinearLayout) view.findViewById(R.id.webViewLayout);
        createProgressDialog(view);
        // The page is scaled to fit the screen width, and pinch zoom works without on-screen zoom
        // buttons.
        attendenceData.getSettings().setLoadWithOverviewMode(true);
        attendenceData.getSettings().setUseWideViewPort(true);
        attendenceData.getSettings().setBuiltInZoomControls(true);
        attendenceData.getSettings().setDisplayZoomControls(false);
        appUtillsObj = new AppUtills(getActivity());
        db = new LoginDataBaseHandler(getActivity());
        SharedPreferences preference = this.getActivity().getSharedPreferences("attendance", Context.MODE_PRIVATE);
        attendance = preference.getString("attendance", "0");
        loginDtoList = db.getAllUserDetails();
        // With no stored child the spinner stays visible and empty, and onDataChange then stops at
        // its negative index check.
        if (loginDtoList.size() == 1) {
            spinnerChild.setVisibility(View.GONE);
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
            for (int i = 0; i < array.length; i++) {
                adapter.add(array[i]);
            }
        }
        // Another child shows that child's attendance for the dates already chosen.
        spinnerChild.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onDataChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FragmentManager fm = getFragmentManager();
                // Code 0 belongs to the start date and 1 to the end date, matching the cases in
                // onDataGot.
                new chooseDateFragment(0).show(fm, "alert");
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FragmentManager fm = getFragmentManager();
                new chooseDateFragment(1).show(fm, "alert");
            }
        });

        getActivity().setTitle("Attendance");
        return view;
    }

    /**
     * Reloads the page whenever a date or the child changes. The page area is hidden first, and
     * nothing loads while either button still shows its placeholder label, compared ignoring case.
     */
    private void onDataChange() {
        // Hidden even when a date is still missing, so the page for an earlier range is not left
        // on screen.
        webviewLayout.setVisibility(View.GONE);
        // load only once both dates have been chosen
        if (!startDate.getText().toString().equalsIgnoreCase("Start Date") && !endDate.getText().toString().equalsIgnoreCase("End Date")) {

            if (spinnerChild.getVisibility() == View.VISIBLE) {
                int itemIndex = spinnerChild.getSelectedItemPosition();
                // no child stored: nobody to show
                if (itemIndex < 0)
                    return;
                loginDto = loginDtoList.get(itemIndex);
            } else if (spinnerChild.getVisibility() == View.GONE) {
                loginDto = loginDtoList.get(0);
            }
            String id = Integer.toString(loginDto.getId());
            String ClassId = Integer.toString(loginDto.getClassId());
            String sectionCode = loginDto.getSectionCode();

            // Building the url

            Uri uri = Uri.parse(URLS.getWebAttendence)
                    .buildUpon()
                    .appendQueryParameter("student_id", id)
                    .appendQueryParameter("date_range", startDate.getText().toString() + " - " + endDate.getText().toString())
                    .appendQueryParameter("class_id", ClassId)
                    .appendQueryParameter("section_code", sectionCode)
                    .build();
            try {
                // If the text does not form a valid URL, the exception is logged and nothing
                // loads, so the progress bar stays hidden.
                URL url = new URL(uri.toString());
                String pageUrl = url.toString();
                attendenceData.loadUrl(pageUrl);
                progressBar.setVisibility(View.VISIBLE);
                Log.d("studentAttendence", pageUrl);
                // Loading is asynchronous, so this client is in place before the page finishes.
                // onPageFinished then reveals the page area and hides the progress bar.
                attendenceData.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        webviewLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
                Log.d("URLS+++", url.toString());
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onDataGot(int requestCode, String date) {
        // Only codes 0 and 1 are handled; any other code is ignored.
        switch (requestCode) {
            case 0:
                startDate.setText(date);
                onDataChange();
                break;
            case 1:
                endDate.setText(date);
                onDataChange();
                break;
        }

    }

    /**
     * Builds a large 150x150 pixel ProgressBar centred in the fragment's RelativeLayout, kept
     * hidden until onDataChange starts a load.
     */
    private void createProgressDialog(View v) {
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.fragment_webView_relativelayout);
        rl.addView(progressBar, params);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFullGot() {
    }

    private void spinnerChildMethod() {

    }

}
