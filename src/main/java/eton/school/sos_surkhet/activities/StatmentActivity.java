/*
 * Shows a student's statement as a web page inside a WebView. The query comes from a row of the
 * local login table plus a Base64 token built from the saved userId and role. With exactly one
 * row, the child picker and its layout are hidden and the statement loads at once. With several
 * rows, a spinner lists the names, and each selection reloads the page for that child. A
 * ProgressBar added in code covers the page until loading finishes. The activity registers with
 * DataListenerManager in onCreate and purges listeners in onDestroy, and onDataGot takes no
 * action.
 */
package eton.school.sos_surkhet.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.DTOs.StatementDtos;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.StatementAdapter;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.task.listeners.DataGotListener;
import eton.school.sos_surkhet.task.listeners.DataListenerManager;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class StatmentActivity extends AppCompatActivity implements DataGotListener {

    private FloatingActionButton fabRotate;
    private Spinner spinnerChild;
    private WebView statmentView;
    private LinearLayout linearLayout;
    private LinearLayout titleList;
    private ListView statementList;
    private Button sumbit;
    private TextView startDate;
    private TextView endDate;
    private ProgressBar progressBar;
    private String dateRange;
    private String[] debitArray;
    private String[] creditArray;
    private StatementAdapter statementAdapter;
    private String classId, sectionId, sesssionId;
    private AppUtills connection;
    private String userName;
    private String userID;
    String baseValue;
    String apiToken;
    private List<String> nameList = new ArrayList<>();
    private String openingBalance;
    private String closingbalance;
    private List<LoginDto> loginDtoList;
    private LoginDataBaseHandler handler;
    private LoginDto loginDto;
    private CustomTextView openingBalanceView;
    private CustomTextView closingBalanaceView;
    private String childId;
    private String Query_student = "studnet_id";
    private String Query_date = "date_range";
    private List<StatementDtos> statementDtoses = new ArrayList<>();
    SharedPreferences sharedPreferences;
    String role;


    @Override
    protected void onDestroy() {
        // Listeners are purged before the activity is torn down, so the manager holds no callback
        // into it afterwards.
        DataListenerManager.getInstance().purgeListeners();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statment);
        handler = new LoginDataBaseHandler(this);
        connection = new AppUtills(this);
        DataListenerManager.getInstance().addDataGotListeners(this);
        // Must run after setContentView, because it looks up statmentBillLinear in the inflated
        // layout.
        createProgressDialog();
        spinnerChild = (Spinner) findViewById(R.id.spinnerInvoice);
        linearLayout = (LinearLayout) findViewById(R.id.linearInvoice);
        statmentView = (WebView) findViewById(R.id.statmentView);
        fabRotate = (FloatingActionButton) findViewById(R.id.fabScreenRotate);
        // Overview mode with a wide viewport fits the page width to the screen. Built-in zoom
        // allows pinch zoom, while its on-screen buttons stay hidden.
        statmentView.getSettings().setLoadWithOverviewMode(true);
        statmentView.getSettings().setUseWideViewPort(true);
        statmentView.getSettings().setBuiltInZoomControls(true);
        statmentView.getSettings().setDisplayZoomControls(false);
        statmentView.getSettings().setJavaScriptEnabled(true);
        statmentView.getSettings().setDomStorageEnabled(true);
        statmentView.getSettings().setSaveFormData(true);
        statmentView.getSettings().setAllowContentAccess(true);
        statmentView.getSettings().setAllowFileAccess(true);
        statmentView.getSettings().setAllowFileAccessFromFileURLs(true);
        statmentView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        statmentView.getSettings().setDomStorageEnabled(true);
        statmentView.getSettings().setSupportZoom(true);
        statmentView.setWebViewClient(new WebViewClient());
        statmentView.setClickable(true);
        statmentView.setWebChromeClient(new WebChromeClient());
        sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        role = sharedPreferences.getString("role", "0");
        userID = sharedPreferences.getString("userId", "0");
        // With userId "12" and role "guardian", the token text is "12:guardian" before Base64
        // encoding. The defaults "0" give "0:0".
        apiToken = userID + ":" + role;
        // Base64.DEFAULT adds a line break at the end. appendQueryParameter later percent-encodes
        // it along with the rest of the value.
        baseValue = Base64.encodeToString(apiToken.getBytes(), Base64.DEFAULT);
        loginDtoList = handler.getAllUserDetails();

        // One row means a single student, so no picker is needed. With zero rows, neither branch
        // runs and no statement is requested.
        if (loginDtoList.size() == 1) {
            spinnerChild.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            getStatement();
        } else if (loginDtoList.size() > 1) {
            for (int i = 0; i < loginDtoList.size(); i++) {
                String childName = loginDtoList.get(i).getName();
                nameList.add(childName);

            }

            String[] spinnerValues = new String[nameList.size()];
            nameList.toArray(spinnerValues);
            // The adapter starts empty and is filled one name at a time, so the spinner order
            // matches the row order in loginDtoList.
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChild.setAdapter(spinnerAdapter);
            for (int i = 0; i < spinnerValues.length; i++) {
                spinnerAdapter.add(spinnerValues[i]);
            }


        }
        // A spinner that has items typically reports its initial selection, so the first child's
        // statement loads without a tap. When the spinner is hidden and empty, no selection events
        // arrive.
        spinnerChild.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getStatement();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        fabRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeScreenOrientation();
            }
        });
    }

    /**
     * Flips between portrait and landscape. Once an orientation has been requested, the screen no
     * longer follows the sensor.
     */
    private void changeScreenOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void getStatement() {
        int childPosition;
        // A visible spinner chooses the row by its selected position. A hidden one always uses the
        // first row.
        if (spinnerChild.getVisibility() == View.VISIBLE) {
            childPosition = spinnerChild.getSelectedItemPosition();
            loginDto = loginDtoList.get(childPosition);
        } else if (spinnerChild.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
        }
        childId = Integer.toString(loginDto.getId());
        classId = Integer.toString(loginDto.getClassId());
        sectionId = Integer.toString(loginDto.getSectionId());
        sesssionId = Integer.toString(loginDto.getSessionId());
        progressBar.setVisibility(View.VISIBLE);
        // For session 3, class 5, section 2 and student 41, the query becomes
        // academic_session_id=3&class_id=5&section_id=2&student_id=41&apiToken=... added to the
        // statement URL.
        Uri builtUri = Uri.parse(URLS.getStatementView).buildUpon()
                .appendQueryParameter("academic_session_id", sesssionId)
                .appendQueryParameter("class_id", classId)
                .appendQueryParameter("section_id", sectionId)
                .appendQueryParameter("student_id", childId)
                .appendQueryParameter("apiToken", baseValue)
                .build();
        URL url = null;
        try {
            url = new URL(builtUri.toString());
            statmentView.loadUrl(url.toString());
            // The load starts asynchronously, so a client set right after loadUrl still receives
            // onPageFinished for it. The new client replaces the plain one set in onCreate on
            // every call.
            statmentView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    private void createProgressDialog() {
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        // A 150 by 150 pixel spinner is centred over the statement layout and stays hidden until
        // getStatement shows it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.statmentBillLinear);
        rl.addView(progressBar, params);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDataGot(int taskCode, String result) {
        switch (taskCode) {
            case 0:
                break;
        }
    }
}
