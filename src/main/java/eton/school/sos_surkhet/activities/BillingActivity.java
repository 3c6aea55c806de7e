/*
 * Shows a fee statement for one child, for a chosen day, in a WebView. Children come from locally
 * stored login records: with one record the picker is hidden and today's statement loads at once,
 * and with several the spinner lists their names and its selection callback does the loading. The
 * date starts as today and is replaced by the value the date dialog delivers to onDataGot, which
 * this activity receives after registering with the shared listener manager. getStatement builds
 * the URL from the chosen child's ids, the date and a Base64 token, then loads it.
 */
package eton.school.sos_surkhet.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.fragments.fragments.chooseDateFragment;
import eton.school.sos_surkhet.task.listeners.DataGotListener;
import eton.school.sos_surkhet.task.listeners.DataListenerManager;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import interfaces.onBothDataGot;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BillingActivity extends AppCompatActivity implements DataGotListener, onBothDataGot {


    private LinearLayout linearLayout,linearLayoutWEbView;
    private Spinner spinnerChild;
    private List<String> nameList = new ArrayList<>();
    private AppUtills connection;
    private LoginDataBaseHandler handler;
    private List<LoginDto> loginDtoList;
    private LoginDto loginDto;
    /**
     * The id strings are rewritten on each getStatement call; calender holds today as yyyy-MM-dd,
     * and selectedDate stays empty until a date is picked.
     */
    private String childId,classId,sectionId,sesssionId,calender,selectedDate = "";
    private FloatingActionButton fab_calender;
    private TextView choseDate;
    private WebView billView;
    private ProgressBar progressBar;
    String role;
    String userID;
    String baseValue;
    String apiToken;
    SharedPreferences sharedPreferences;

    //to remove listeners.
    @Override
    protected void onDestroy() {
        // Registration happens in onCreate, so purging here ends this activity's time as a
        // listener before teardown.
        DataListenerManager.getInstance().purgeListeners();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        //progressbar
        createProgressDialog();

        // onDataGot is how the date dialog opened by the floating button reports the chosen date.
        DataListenerManager.getInstance().addDataGotListeners(this);
        handler = new LoginDataBaseHandler(getApplicationContext());
        connection = new AppUtills(getApplicationContext());

        spinnerChild = (Spinner)findViewById(R.id.spinnerInvoice);
        linearLayout = (LinearLayout)findViewById(R.id.linearInvoice);
        choseDate = (TextView) findViewById(R.id.chosen_date);

        fab_calender = (FloatingActionButton)findViewById(R.id.fab_get_calender);

        fab_calender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDataGot ignores the request code, so the 0 passed here only reaches the
                // dialog.
                new chooseDateFragment(0).show(getSupportFragmentManager(), "alert");
            }
        });

        linearLayoutWEbView = (LinearLayout)findViewById(R.id.linearLayoutWebView);
        billView = (WebView) findViewById(R.id.billWeb);
        billView.getSettings().setLoadWithOverviewMode(true);
        billView.getSettings().setUseWideViewPort(true);
        billView.getSettings().setBuiltInZoomControls(true);
        billView.getSettings().setDisplayZoomControls(false);
        billView.getSettings().setDomStorageEnabled(true);
        billView.getSettings().setSaveFormData(true);
        billView.getSettings().setAllowContentAccess(true);
        billView.getSettings().setAllowFileAccess(true);
        billView.getSettings().setAllowFileAccessFromFileURLs(true);
        billView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        role = sharedPreferences.getString("role", "0");
        userID = sharedPreferences.getString("userId", "0");

        // With userId "12" and role "parent", for example, the token is "12:parent" before Base64
        // encoding; the "0" defaults apply when nothing is stored.
        apiToken = userID+":"+role;
        baseValue = Base64.encodeToString(apiToken.getBytes(),Base64.DEFAULT);


        loginDtoList = handler.getAllUserDetails();

        // Zero stored records match neither branch, so no adapter is set and no statement is
        // loaded.
        if (loginDtoList.size()==1){
            spinnerChild.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        }

        else if (loginDtoList.size()>1) {
            for (int i = 0; i < loginDtoList.size(); i++) {
                String name = loginDtoList.get(i).getName();
                nameList.add(name);
            }

            String[] listArray = new String[nameList.size()];
            nameList.toArray(listArray);

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChild.setAdapter(spinnerAdapter);

            for (int i = 0; i < listArray.length; i++) {
                spinnerAdapter.add(listArray[i]);
            }
        }
        Date today = new Date(System.currentTimeMillis());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        calender = formatter.format(today);
        Log.v("calender test",calender);
        // With several records the spinner has an adapter and its selection callback performs the
        // first load; with one, the spinner is gone, so the load is started here.
        if (loginDtoList.size()==1){
            getStatement(calender, 0);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(today);

        spinnerChild.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // A picked date is kept when switching child; until a date is picked, today is
                // used.
                if (selectedDate.equals("")) {
                    getStatement(calender, 2);
                }else getStatement(selectedDate,2);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Expects the date as year-month-day split on "-". The parts go into a Calendar only to get
     * the localized weekday and month names for the label, and because Calendar months are
     * zero-based, a month part of "03" is stored as 2.
     */
    private void getStatement(String date,int mode){
        String[] splDate = date.split("-");

        Calendar now = Calendar.getInstance();

        now.set(Calendar.YEAR, Integer.parseInt(splDate[0]));
        now.set(Calendar.MONTH, Integer.parseInt(splDate[1]) - 1);
        now.set(Calendar.DAY_OF_MONTH, Integer.parseInt(splDate[2]));

        String req_day = splDate[2];
        String req_month = now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        String req_dayName = now.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG,Locale.getDefault());
        String req_year = splDate[0];

        choseDate.setText(req_dayName + " " + req_day + " " + req_month + ", " + req_year);

        Log.v("Date required",date);

        // Mode 0 forces the first record; any other mode uses the spinner's current position,
        // which matches the loginDtoList index because names were added in list order.
        if (spinnerChild.getVisibility() == View.VISIBLE) {
           if(mode == 0){
               loginDto = loginDtoList.get(0);
           }
           else{
               int childPosition = spinnerChild.getSelectedItemPosition();
               loginDto = loginDtoList.get(childPosition);
           }

        } else if (spinnerChild.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
        }

        childId = Integer.toString(loginDto.getId());
        classId = Integer.toString(loginDto.getClassId());
        sectionId = Integer.toString(loginDto.getSectionId());
        sesssionId = Integer.toString(loginDto.getSessionId());
        Log.v("response sessionID",sesssionId);
        progressBar.setVisibility(View.VISIBLE);

        // appendQueryParameter percent-encodes each value, so the "+", "/" and "=" characters of
        // the Base64 token pass intact.
        Uri builtUri = Uri.parse(URLS.getBillView).buildUpon()
                .appendQueryParameter("academic_session_id", sesssionId)
                .appendQueryParameter("class_id", classId)
                .appendQueryParameter("section_id",sectionId)
                .appendQueryParameter("nepDate",date)
                .appendQueryParameter("student_id",childId)
                .appendQueryParameter("apiToken",baseValue)
                .build();

        try {
            URL url = new URL(builtUri.toString());
            billView.loadUrl(url.toString());

            // Each call installs a new client whose only job is to hide the progress bar once the
            // page finishes loading.
            billView.setWebViewClient(new WebViewClient(){

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }

            });
            // the full URL carries the api token, so only the base URL is logged
            Log.d("URLS+++",URLS.getBillView);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDataGot(int request_code, String data) {

        String[] splDate = data.split("/");

        String day = splDate[1];
        String month = splDate[0];
        String year = splDate[2];

        Log.v("date go9t",year + "-" + month + "-" + day);
        selectedDate = year + "-"+month+"-"+day;
        getStatement(selectedDate,2);

    }

    private void createProgressDialog(){
        // Built in code as a 150 by 150 pixel large spinner centered in the root layout, and kept
        // hidden until getStatement shows it.
        progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams layout_params= new RelativeLayout.LayoutParams(150, 150);
        layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout relative_layout = (RelativeLayout) findViewById(R.id.activity_billing_relative_layout);
        relative_layout.addView(progressBar,layout_params);

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFullGot() {

    }
}
