/*
 * Shows a student's fee breakdown for a chosen month, plus other outstanding dues, inside an
 * Android fragment. The child and month spinners both lead to doServerRequest. It builds a URL
 * from the selected child's session and student ids and the 1-based month. It then either fetches
 * that URL through Volley in makeJSONRequest or, when offline, replays a response cached in the
 * "fees" SharedPreferences under a key made from both spinner positions. A successful response
 * goes through fillJsonData, which fills the fee list, the footer totals and the dues list, and is
 * stored under that key. Tapping a due row moves the month spinner, which starts a new request
 * through the same path.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.DueDto;
import eton.school.sos_surkhet.DTOs.FeesDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.DueAdapter;
import eton.school.sos_surkhet.adapters.FeesAdapter;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fees extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener
{

    private ListView listViewFees;
    private View view;
    private Spinner spinnerChild, spinnerMonth;
    private CustomTextView textViewTotal, textViewStatus, textViewTotalDues;
    private AlertDialog alertDialog;
    private LoginDataBaseHandler handler;
    private LoginDto loginDto;
    private List<LoginDto> loginDtoList;
    private List<String> nameList = new ArrayList<>();
    /**
     * url holds the base fee endpoint. The four id fields are written by doServerRequest and read
     * by sendURi.
     */
    private String url = URLS.fees_url,student_id,class_id,section_id,academic_session_id;
    private LinearLayout linearLayout;
    private CustomTextView  textViewOtherDues;
    private ListView listViewDue;
    /**
     * Each flag absorbs the first selection callback its spinner delivers after setup, so only
     * later selections reach doServerRequest.
     */
    private boolean initialDisplay = true;
    private boolean initialDisplayMonth = true;
    private String nepDate;
    private int counter = 0;
    /**
     * Set in onDestroy and checked first in the Volley response listener, so a response that
     * arrives after destruction touches no views and does not call getActivity().
     */
    private boolean activityClosed = false;
    private AppUtills connection;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because onCreateView reads the stored login rows from it to fill the child
        // spinner.
        handler = new LoginDataBaseHandler(getActivity());
        connection = new AppUtills(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_fees, container, false);

        initializeUIElements();


        //Add footer to listview
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer lives outside the fragment layout, so its three text views are looked up on
        // the footer view rather than on view.
        View feeFooter = layoutInflater.inflate(R.layout.footer_fees_result, null, false);
        textViewTotal         = (CustomTextView) feeFooter.findViewById(R.id.textViewExamResultTotal);
        textViewStatus        = (CustomTextView) feeFooter.findViewById(R.id.textViewExamResultPercentage);
        textViewTotalDues     = (CustomTextView) feeFooter.findViewById(R.id.textViewExamResultTotalFees);
        // Attached once, before fillJsonData ever sets an adapter on listViewFees.
        listViewFees.addFooterView(feeFooter);

        //Month Spinner
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.months, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMonth.setAdapter(arrayAdapter);

        //Child Spinner
        loginDtoList = handler.getAllUserDetails();

        // With exactly one stored login the child spinner is hidden, and doServerRequest then
        // always uses row 0.
        if(loginDtoList.size() == 1)
        {
            spinnerChild.setVisibility(View.GONE);
        }
        else
        {
            if(loginDtoList.size() > 1)
            {
                // Names are added in list order, so a spinner position doubles as an index into
                // loginDtoList in doServerRequest.
                for(int i=0; i < loginDtoList.size(); i++)
                {
                    loginDto = loginDtoList.get(i);
                    String name = loginDto.getName();
                    nameList.add(name);
                }

                String [] names = new String[nameList.size()];
                names = nameList.toArray(names);

                ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item);
                stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerChild.setAdapter(stringArrayAdapter);

                for(int j=0; j < names.length; j++)
                {
                    stringArrayAdapter.add(names[j]);
                }

            }
        }

        // Listeners go on after the adapters are set; the first callback from each spinner is
        // swallowed by the initialDisplay flags in onItemSelected.
        spinnerChild.setOnItemSelectedListener(this);
        spinnerMonth.setOnItemSelectedListener(this);

        listViewDue.setOnItemClickListener(this);

        return view;
    }

    private void initializeUIElements()
    {
        listViewFees       = (ListView) view.findViewById(R.id.listViewFees);
        spinnerChild       = (Spinner) view.findViewById(R.id.spinnerChildFees);
        spinnerMonth       = (Spinner) view.findViewById(R.id.spinnerMonthFees);
        linearLayout       = (LinearLayout) view.findViewById(R.id.linearDues);
        textViewOtherDues  = (CustomTextView) view.findViewById(R.id.otherDues);
        listViewDue        = (ListView) view.findViewById(R.id.listViewDue);
        getActivity().setTitle("Fee Status");
    }

    /**
     * Shows a loading dialog and GETs URL. check selects the extra handling, and position is the
     * SharedPreferences key the raw response is cached under. The dialog is dismissed in the
     * success, error and Volley-failure paths.
     */
    private void makeJSONRequest(String URL, final String check, final String position)
    {
        alertDialog = new SpotsDialog(getActivity(), R.style.CustomLoading);
        alertDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (activityClosed) {

                    return;

                }

                try {

                    // A "month" reply carries a month number, or "false" when there is none. For
                    // example "4" calls requestFromDueList(4), which selects spinner position 3.
                    // With no return here, execution continues to the status check below.
                    if(check.equals("month")) {

                        Log.d("Response month", response.toString());
                        String monthValue = response.getString("month");
                        if(!monthValue.equals("false"))
                        {
                            int monthNumber = Integer.parseInt(monthValue);
                            requestFromDueList(monthNumber);
                        }
                        alertDialog.dismiss();
                    }

                    else if (check.equals("fees"))
                    {
                        Log.d("Response", response.toString());

                    }
                    // "success" fills the views and caches the response; "error" hides every fee
                    // and dues view and shows a toast.
                    String status = response.getString("status");

                    if (status.equals("success"))
                    {
                        fillJsonData(response);

                        //Local Caching
                        SharedPreferences serializeLocal = getActivity().getSharedPreferences("fees", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = serializeLocal.edit();
                        editor.putString(position, response.toString());
                        editor.apply();

                        alertDialog.dismiss();

                    }
                    else if(status.equals("error"))
                    {
                        listViewFees.setVisibility(View.GONE);
                        textViewTotal.setVisibility(View.GONE);
                        textViewStatus.setVisibility(View.GONE);
                        textViewTotalDues.setVisibility(View.GONE);
                        listViewDue.setVisibility(View.GONE);

                        linearLayout.setVisibility(View.GONE);
                        textViewOtherDues.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Fee detail not found for this month", Toast.LENGTH_SHORT).show();

                        alertDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alertDialog.dismiss();
            }
        });
        // The request is queued on the shared AppController queue under the tag "TAG".
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "TAG");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Both spinners route to doServerRequest, which reads the current position of both, so
        // changing either one refetches the whole child and month combination.
        int parentId = parent.getId();
        switch (parentId)
        {
            case R.id.spinnerChildFees:

                if(initialDisplay)
                {
                    initialDisplay = false;
                }
                else
                {
                    doServerRequest();
                }

                break;
            case R.id.spinnerMonthFees:

                if(initialDisplayMonth)
                {
                    initialDisplayMonth = false;
                }
                else
                {
                    doServerRequest();
                }

                break;
        }
    }

    /**
     * Renders one fee response, live or cached. It reads payment, fee_details, total_dues and
     * other_dues in that order. A missing key throws JSONException, which is only logged, so views
     * updated before the failure keep their new state.
     */
    public void fillJsonData(JSONObject response)
    {
        List<FeesDto> feesDtoList = new ArrayList<>();
        List<DueDto> dueDtoList = new ArrayList<>();

        try
        {
            JSONObject json_payment    = response.getJSONObject("payment");
            String fee_amount          = json_payment.getString("fee_amount");
            String is_paid             = json_payment.getString("is_paid");
            String received_amount     = json_payment.getString("received_amount");

            JSONArray feeDetails   = response.getJSONArray("fee_details");
            for(int i=0; i < feeDetails.length(); i++)
            {
                JSONObject feeDetail = feeDetails.getJSONObject(i);
                String feeTitle = feeDetail.getString("title");
                String feeAmount = feeDetail.getString("amount");

                FeesDto feesDto = new FeesDto();
                // Rows are numbered from 1 for display, while the loop index starts at 0.
                feesDto.setNumber(i + 1);
                feesDto.setFeeTitle(feeTitle);
                feesDto.setFeeAmount(feeAmount);
                feesDtoList.add(feesDto);
            }

            String total_dues = response.getString("total_dues");

            JSONArray other_dues   = response.getJSONArray("other_dues");

            // An empty other_dues array hides the dues header and container. Otherwise a DueDto is
            // built per entry, keeping the raw month number for onItemClick.
            if(other_dues.length() == 0)
            {
                linearLayout.setVisibility(View.GONE);
                textViewOtherDues.setVisibility(View.GONE);
            }
            else
            {
                for(int i=0; i < other_dues.length(); i++) {
                    JSONObject dues = other_dues.getJSONObject(i);
                    String monthNumber       = dues.getString("month");
                    String dueFeeAmount      = dues.getString("fee_amount");
                    String dueReceivedAmount = dues.getString("received_amount");
                    String status            = dues.getString("status");

                    // monthName returns null for anything outside "1" to "12".
                    String month = monthName(monthNumber);
                    Log.d("MONTH", month);

                    dueDtoList.add(new DueDto(monthNumber, month, dueFeeAmount, dueReceivedAmount, status));
                }
                linearLayout.setVisibility(View.VISIBLE);
                textViewOtherDues.setVisibility(View.VISIBLE);

                DueAdapter dueAdapter   = new DueAdapter(getActivity(), dueDtoList);
                listViewDue.setAdapter(dueAdapter);
            }

            // The fee views are made visible again here because an earlier "error" response may
            // have hidden them.
            listViewFees.setVisibility(View.VISIBLE);
            textViewTotal.setVisibility(View.VISIBLE);
            textViewStatus.setVisibility(View.VISIBLE);
            textViewTotalDues.setVisibility(View.VISIBLE);
            listViewDue.setVisibility(View.VISIBLE);

            FeesAdapter feesAdapter = new FeesAdapter(getActivity(), feesDtoList);
            listViewFees.setAdapter(feesAdapter);

            // For fee_amount "1500" and received_amount "1000" the footer reads "Total: Rs. 1500"
            // with "Received: Rs. 1000" on the next line.
            textViewTotal.setText("Total: Rs. " + fee_amount + "\nReceived: Rs. " + received_amount);

            textViewTotalDues.setText("Total dues: Rs. " + total_dues);

            // An is_paid value other than "yes" or "no" leaves the status text from the previous
            // response unchanged.
            if(is_paid.equals("yes"))
            {
                textViewStatus.setText("Status: " + "Paid");
            }
            else
            {
                if(is_paid.equals("no"))
                {
                    textViewStatus.setText("Status: " + "Unpaid");
                }
            }

        }
        catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Maps "1" to "12" to Nepali month names, each padded with trailing spaces to seven
     * characters. Any other string, including "01", yields null.
     */
    private String monthName(String monthNumber)
    {
        return monthNumber.equals("1")?"Baisakh" :
                monthNumber.equals("2")?"Jestha " :
                monthNumber.equals("3")?"Asadh  " :
                monthNumber.equals("4")?"Shrawan" :
                monthNumber.equals("5")?"Bhadra " :
                monthNumber.equals("6")?"Ashwin " :
                monthNumber.equals("7")?"Kartik " :
                monthNumber.equals("8")?"Mangsir" :
                monthNumber.equals("9")?"Poush  " :
                monthNumber.equals("10")?"Magh   " :
                monthNumber.equals("11")?"Falgun " :
                monthNumber.equals("12")?"Chaitra"  :
                null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tapped DueDto supplies its raw month number, for example "5", which selects month
        // spinner position 4. A non-numeric value makes parseInt throw.
        DueDto dueDto = (DueDto) parent.getItemAtPosition(position);
        String monthNumber = dueDto.getMonthNumber();

        int monthPosition = Integer.parseInt(monthNumber);

        requestFromDueList(monthPosition);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /**
     * Picks the selected child when the child spinner is visible, or row 0 when it is hidden. It
     * then builds the fee URL and either fetches it or falls back to the cached copy.
     */
    private void doServerRequest(){

        int student_position = 0;
        String studentID = "";
        String sessionID = "";
        String sectionID = "";
        String classID   = "";
        int month_position   = 0;
        String monthID   = "";

        if (spinnerChild.getVisibility() == View.VISIBLE) {
            student_position = spinnerChild.getSelectedItemPosition();
            loginDto = loginDtoList.get(student_position);
        }
        else if (spinnerChild.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
        }

        studentID = Integer.toString(loginDto.getId());
        sessionID = Integer.toString(loginDto.getSessionId());
        sectionID = Integer.toString(loginDto.getSectionId());
        classID = Integer.toString(loginDto.getClassId());
        // Spinner position 4 becomes monthID "5". With session 3 and student 42 the request URL is
        // url + "3/42/5".
        month_position = spinnerMonth.getSelectedItemPosition();
        monthID = Integer.toString(month_position + 1);
        String fees_url = url + sessionID + "/" + studentID + "/" + monthID;

        // Stored in fields because sendURi takes no arguments and reads them from here.
        academic_session_id = sessionID;
        class_id = classID;
        section_id = sectionID;
        student_id = studentID;

        Log.d("urlfee",sendURi());

        // Same key that makeJSONRequest caches under: child position followed by month position.
        String position = Integer.toString(student_position) + Integer.toString(month_position);

        if (!AppUtills.isNetworkAvailable(getActivity())) {

            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();

            SharedPreferences serializedLocal = getActivity().getSharedPreferences("fees", Context.MODE_PRIVATE);
            // "0" is the default returned when nothing is cached for this key, in which case the
            // views are left as they are.
            String serializedLocalValue = serializedLocal.getString(position, "0");

            if (!serializedLocalValue.equals("0")) {

                try {

                    fillJsonData(new JSONObject(serializedLocalValue));

                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }

        }

        else {

            makeJSONRequest(fees_url,"fees",position);

        }
    }

    /**
     * Builds the fee-print URL from URLS.getfeePrint with the four id fields as query parameters,
     * then round-trips it through java.net.URL. A MalformedURLException leaves the empty string as
     * the result. Here the result is only logged by doServerRequest.
     */
    private String sendURi(){
        String printUrl = "";



        Uri uri = Uri.parse(URLS.getfeePrint).buildUpon()
                .appendQueryParameter("academic_session_id",  academic_session_id)
                .appendQueryParameter("class_id", class_id)
                .appendQueryParameter("section_id", section_id)
                .appendQueryParameter("student_id", student_id)
                .build();
        try {

            URL url = new URL(uri.toString());

            printUrl = url.toString();

            Log.d("URLS+++", url.toString());

        } catch (MalformedURLException e) {
            e.printStackTrace();

        }

        return printUrl;
    }


    /**
     * Converts a 1-based month number to a spinner index, so 5 selects position 4. A change of
     * selection fires onItemSelected, which calls doServerRequest once initialDisplayMonth has
     * been cleared.
     */
    private void requestFromDueList(int monthPosition)
    {
        Log.d("M POS", Integer.toString(monthPosition));
        spinnerMonth.setSelection(monthPosition - 1);
    }


}
