/*
 * Shows the fee invoice of one student for a date the user picks. Picking a date calls onDateSet,
 * which writes the date into pickDate and calls getInvoice. getInvoice takes the student from the
 * locally stored login records, sets the query fields that sendURi reads, and sends a Volley GET.
 * The response handler refills feeDetailDtoses, a list it shares with the grid adapter, and writes
 * the tax, current, previous and grand totals into text views. onDestroy sets a flag so that a
 * reply arriving later returns without touching views.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.hornet.dateconverter.DateConverter;
import com.hornet.dateconverter.DatePicker.DatePickerDialog;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.DTOs.PreviousDue;
import eton.school.sos_surkhet.DTOs.feeDetailDtos;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.PreviousDueAdapter;
import eton.school.sos_surkhet.adapters.feeDetailAdapter;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.ExpandableHeightGridView;
import eton.school.sos_surkhet.utils.URLS;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingInvoiceFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Local store of logged-in student records, read once in onCreateView to fill loginDtoList.
     */
    private LoginDataBaseHandler handler;
    /**
     * One entry per student; getInvoice indexes it by spinner position, so its order must match
     * the spinner's.
     */
    private List<LoginDto> loginDtoList;
    private List<String> nameList = new ArrayList<>();
    /**
     * Rows built by calucalteBilling, one per previous-month invoice.
     */
    private List<PreviousDue> previousDues = new ArrayList<>();
    private ListView previousDue;

    private ExpandableHeightGridView currentList;
    private CustomTextView currentMonthDue;
    private CustomTextView totalDue;

    private feeDetailAdapter feeDetailAdapter;
    /**
     * The fragment itself, passed to the date dialog so that the picked date reaches onDateSet
     * below.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = BillingInvoiceFragment.this;

    private double totalValueCurrent;
    private double totalValuePrevious;

    private PreviousDueAdapter previousDueAdapter;
    /**
     * The same list object is given to feeDetailAdapter in onCreateView, so the response handler
     * clears and appends in place instead of replacing it.
     */
    private List<feeDetailDtos> feeDetailDtoses = new ArrayList<>();
    private LoginDto loginDto;
    private TextView pickDate;
    private AlertDialog alertDialog;
    private Spinner spinnerChild;
    private Button sumbit;
    /**
     * Query values that getInvoice sets just before sendURi reads them.
     */
    private String nepDate, academic_session_id, class_id, section_id, student_id;


    private AppUtills connection;

    private TextView taxableView, taxView, untaxableView, currentTotalView, previosuTotalView, grandTotalView;
    /**
     * Totals from the last response; grandTotalVal is currentTotal plus perviousTotal.
     */
    private double currentTotal = 0;
    private double perviousTotal = 0;
    private double grandTotalVal = 0;

    private LinearLayout linearLayout;

    /**
     * Set in onDestroy and checked first in the response handler, so a late reply does not write
     * to views of a destroyed fragment.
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
        // Created with the activity context, so the fragment must be attached when onCreate runs.
        handler = new LoginDataBaseHandler(getActivity());
        connection = new AppUtills(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_billing_invoice, container, false);

        linearLayout = (LinearLayout) view.findViewById(R.id.linearInvoice);
        spinnerChild = (Spinner) view.findViewById(R.id.spinnerInvoice);
        sumbit = (Button) view.findViewById(R.id.showtheBill);

        currentList = (ExpandableHeightGridView) view.findViewById(R.id.printBillCurrent);

        // The adapter is bound to the shared feeDetailDtoses list, which the response handler
        // fills later.
        feeDetailAdapter = new feeDetailAdapter(getActivity(), feeDetailDtoses);

        currentList.setExpanded(true);
        currentList.setAdapter(feeDetailAdapter);
        currentList.setFocusable(false);


        taxableView = (TextView)view.findViewById(R.id.taxable);
        untaxableView = (TextView)view.findViewById(R.id.untaxable);
        taxView = (TextView)view.findViewById(R.id.tax);

        currentTotalView = (TextView)view.findViewById(R.id.currentTotal);
        previosuTotalView = (TextView)view.findViewById(R.id.prevDue);
        grandTotalView = (TextView)view.findViewById(R.id.grandtotal);


        pickDate = (TextView) view.findViewById(R.id.datePick);

        // The dialog opens on the device's current date; Calendar.MONTH is 0-based, the same form
        // that onDateSet receives back.
        pickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog
                        .newInstance(dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show(getFragmentManager(), "DatePicker");
            }
        });

        loginDtoList = handler.getAllUserDetails();
        // With a single student the child selector is hidden; with siblings it lists their names

        if (loginDtoList.size() == 1) {
            spinnerChild.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);

        } else if (loginDtoList.size() > 1) {
            for (int i = 0; i < loginDtoList.size(); i++) {
                String siblingName = loginDtoList.get(i).getName();
                nameList.add(siblingName);
            }

            // The adapter starts empty and gets the names in loginDtoList order, so spinner
            // position i is student i.
            String[] names = new String[nameList.size()];
            nameList.toArray(names);
            ArrayAdapter<String> spinnerArray = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            spinnerArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChild.setAdapter(spinnerArray);

            for (int i = 0; i < names.length; i++) {
                spinnerArray.add(names[i]);
            }
        }


        // Choosing a child does not fetch anything; getInvoice reads the selection the next time a
        // date is picked.
        spinnerChild.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Fetching starts only from onDateSet, so this button stays hidden.
        sumbit.setVisibility(View.GONE);


        return view;
    }

    /**
     * Sends the invoice request for the chosen student and date; the fields it sets here are read
     * by sendURi, so they must be assigned before that call.
     */
    private void getInvoice() {
        // With a visible spinner the selected position picks the student; a hidden spinner means
        // there is exactly one record, taken at index 0.
        if(spinnerChild.getVisibility() == View.VISIBLE){
            int pos = spinnerChild.getSelectedItemPosition();
            loginDto = loginDtoList.get(pos);

        }else if (spinnerChild.getVisibility() == View.GONE){
            loginDto = loginDtoList.get(0);
        }

        // The numeric ids become strings for the query parameters.
        academic_session_id = Integer.toString(loginDto.getSessionId());
        class_id = Integer.toString(loginDto.getClassId());
        section_id = Integer.toString(loginDto.getSectionId());
        student_id = Integer.toString(loginDto.getId());

        // This is the year-month-day text that onDateSet just wrote.
        nepDate = pickDate.getText().toString();

        String url = sendURi();
        Log.d("billURL", url);

        // The loading dialog is dismissed in both the success and the error listener.
        alertDialog = new SpotsDialog(getActivity(), R.style.CustomLoading);
        alertDialog.show();


        // Each call builds a new request queue for this one request.
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {

                if(activityClosed){
                    return;
                }

                try {
                    JSONObject response = new JSONObject(responseString);
                    // The dialog is dismissed only after the body parses as JSON.
                    alertDialog.dismiss();
                    String status = response.getString("status");
                    // A non-success status shows a toast but parsing goes on; a missing "data"
                    // array throws a JSONException, which is caught below.
                    if (!status.equals("success")) {
                        Toast.makeText(getActivity(), "no data found!!", Toast.LENGTH_SHORT).show();
                    }
                    JSONArray jsonArray = response.getJSONArray("data");


                    // Clearing first makes a new date replace the old rows instead of adding to
                    // them.
                    feeDetailDtoses.clear();

                    // Each data element holds a current_month array and a previous_month array of
                    // invoices.
                    for (int i = 0; i<jsonArray.length(); i++){

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONArray currentMonthInvoices = jsonObject.getJSONArray("current_month");

                        // The per-invoice arrays are sized to the invoice count and summed after
                        // the inner loop.
                        int [] taxable_amt = new int[currentMonthInvoices.length()];
                        int [] untaxalable_amt= new int[currentMonthInvoices.length()];
                        int [] tax_amt = new int[currentMonthInvoices.length()];
                        double [] total = new double[currentMonthInvoices.length()];

                        ArrayList<String> title = new ArrayList<>();
                        ArrayList<String> amount = new ArrayList<>();

                        for(int j = 0; j < currentMonthInvoices.length(); j++){
                            JSONObject invoice = currentMonthInvoices.getJSONObject(j);
                            // invoice_details arrives as a JSON string inside the invoice, so it
                            // is parsed a second time to reach summary and fees.
                            String invice_details = invoice.getString("invoice_details");
                            JSONObject invoiceDetails = new JSONObject(invice_details);

                            JSONObject summary = invoiceDetails.getJSONObject("summary");

                            int taxable = summary.getInt("taxable_amount");
                            taxable_amt[j] = taxable;
                            int untaxable = summary.getInt("untaxable_amount");
                            untaxalable_amt[j] = untaxable;
                            int tax = summary.getInt("tax");
                            tax_amt[j] = tax;
                            // The remaining balance is invoice_balance minus received_amount, e.g.
                            // 1500 − 1000 = 500.
                            double total_amt = invoice.getDouble("invoice_balance") - invoice.getDouble("received_amount");
                            total[j] = total_amt;



                            // Each fee becomes one row in the shared list; rows from all invoices
                            // add up in that one list.
                            JSONArray fees = invoiceDetails.getJSONArray("fees");
                            for(int k = 0; k < fees.length() ; k++){
                                JSONObject fee = fees.getJSONObject(k);
                                feeDetailDtos feeDetail = new feeDetailDtos();

                                String feeTitle = fee.getString("fee_title");
                                feeDetail.setTitle(feeTitle);
                                title.add(k, feeTitle);

                                String fee_amount = fee.getString("fee_amount");
                                feeDetail.setAmount(fee_amount);
                                amount.add(k, fee_amount);

                                feeDetailDtoses.add(feeDetail);

                            }
                            feeDetailAdapter.notifyDataSetChanged();

                        }


                        // Sums across this element's invoices, e.g. taxable amounts 1000 and 500
                        // give 1500.
                        int taxable_total = add(taxable_amt);
                        int untaxable_total = add(untaxalable_amt);
                        int tax_total = add(tax_amt);
                        double current_total = addDobule(total);


                        // Each data element overwrites these views, so with several elements the
                        // last one's totals stay on screen.
                        taxableView.setText("Taxable - "+ taxable_total);
                        untaxableView.setText(" Untaxable - " + untaxable_total);
                        taxView.setText(" Tax - " + tax_total);

                        currentTotalView.setText(" Total - " + current_total);
                        // Kept in a field so the grand total below can add the previous dues to
                        // it.
                        currentTotal = current_total;


                        JSONArray previousDueJSON = jsonObject.getJSONArray("previous_month");

                        double[] previousDueAmounts = new double[previousDueJSON.length()];
                        Log.d("prevTotal", "" + previousDueJSON.length());

                        if (previousDueJSON.length() > 0) {

                            for (int z = 0; z < previousDueJSON.length(); z++) {
                                JSONObject previousDueObject = previousDueJSON.getJSONObject(z);

                                double due_amount = previousDueObject.getDouble("invoice_balance");
                                double received_amount = previousDueObject.getDouble("received_amount");
                                Log.d("recived", "" + received_amount);

                                double ttl = due_amount - received_amount;
                                Log.d("ttl", "" + ttl);

                                previousDueAmounts[z] = ttl;
                                // The sum is taken again on each pass over the array filled so
                                // far, where unfilled slots are still 0. Dues of 200 and 300 show
                                // 200 and then 500, so the views hold the full sum after the last
                                // pass.
                                double totalPrev = addDobule(previousDueAmounts);
                                Log.d("totalPrev", "" + totalPrev);

                                previosuTotalView.setText("Previous remaining due - " +totalPrev);
                                perviousTotal = totalPrev;

                                // Grand total is current plus previous, e.g. 500 + 500 = 1000.
                                grandTotalVal = currentTotal + perviousTotal;
                                Log.d("gradnToala", ""+grandTotalVal);

                                grandTotalView.setText("Total remaining -" + grandTotalVal);

                            }

                        }else{
                            // With no previous invoices, the previous due is 0 and the grand total
                            // equals the current total.
                            previosuTotalView.setText("Previous remaining due - 0.0");
                            perviousTotal = 0;

                            grandTotalVal = currentTotal + perviousTotal;
                            Log.d("gradnToala", ""+grandTotalVal);

                            grandTotalView.setText("Total remaining -" + grandTotalVal);
                        }



                    }


                } catch (JSONException e) {
                    // Bad or missing keys end the handler here; rows and views set before the
                    // failure stay as they are.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            // On a network error only the dialog closes; the views keep the earlier values.
            alertDialog.dismiss();

            }
        });

        queue.add(request);
    }


    /**
     * Sums int values; an empty array gives 0, and overflow wraps as in plain int addition.
     */
    private int add(int[] values){
        int total = 0;
        for(int i = 0; i < values.length; i++){
            total += values[i];
        }
        return total;
    }

    /**
     * Same as add, for doubles; an empty array gives 0.0.
     */
    private double addDobule(double[] values){
        double total = 0;
        for(int i = 0; i < values.length; i++){
            total += values[i];
        }
        return total;

    }

    /**
     * Reads previous_month and current_month directly from the given object and turns each
     * previous invoice into a PreviousDue row. It then shows the current total and the combined
     * total.
     */
    private void calucalteBilling(JSONObject response) {
        // Cleared first so the rows come from this response only.
        previousDues.clear();
        try {

            // Empty arrays by default, so an absent key sums to 0.
            double[] bill1 = new double[0];
            double[] bill2 = new double[0];

            if (response.has("previous_month")) {

                JSONArray previous = response.getJSONArray("previous_month");
                bill1 = new double[previous.length()];

                for (int i = 0; i < previous.length(); i++) {
                    JSONObject arrayObject = previous.getJSONObject(i);

                    String invoiceGroup = arrayObject.getString("invoice_group_id");
                    double invoiceBalance = arrayObject.getDouble("invoice_balance");
                    double receivedAmount = arrayObject.getDouble("received_amount");
                    // An invoice_group_id of "5" with balance 800 and received 550 gives the row
                    // "DUE OF 5 250.0".
                    double final_amount = invoiceBalance - receivedAmount;
                    bill1[i] = final_amount;


                    PreviousDue previousDue = new PreviousDue();
                    previousDue.setDue("DUE OF " + invoiceGroup + " " + final_amount);
                    previousDues.add(previousDue);

                }
            }

            if (response.has("current_month")) {

                JSONArray current = response.getJSONArray("current_month");
                bill2 = new double[current.length()];

                for (int i = 0; i < current.length(); i++) {
                    JSONObject arrayObject = current.getJSONObject(i);

                    double invoiceBalance = arrayObject.getDouble("invoice_balance");
                    double receivedAmount = arrayObject.getDouble("received_amount");
                    double final_amount = invoiceBalance - receivedAmount;

                    bill2[i] = final_amount;

                }

            }
            // A missing key gives 0.0, so the total below still adds up.
            if(response.has("current_month")){
                totalValueCurrent = calulateBill(bill2);
            }else{
                totalValueCurrent = 0.0;
            }
           currentMonthDue.setText("Current Month Due: " + totalValueCurrent);
            if(response.has("previous_month")){
                totalValuePrevious = calulateBill(bill1);
            }else{
                totalValuePrevious = 0.0;
            }

            double total = totalValueCurrent + totalValuePrevious;

            totalDue.setText("Total Due Remaining " + total);

            previousDueAdapter.notifyDataSetChanged();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sums the remaining balances; an empty array gives 0.
     */
    private double calulateBill(double[] bills) {
        double totalValue = 0;
        for (int i = 0; i < bills.length; i++) {
            totalValue += bills[i];
        }
        return totalValue;
    }

    /**
     * Builds the fee-print URL with five query parameters. Uri.Builder encodes each value, e.g.
     * ?academic_session_id=3&class_id=7&section_id=2&student_id=41&nepDate=2075-4-9. The result
     * goes through java.net.URL, and an empty string is returned if that fails.
     */
    private String sendURi() {
        String urls = "";

        // These are the parameter names in the query string.
        final String STUDENT_ID = "student_id";
        final String ACADEMIC_SESSIONID = "academic_session_id";
        final String CLASS_ID = "class_id";
        final String SECTION_ID = "section_id";
        final String DATE = "nepDate";

        Uri builtUri = Uri.parse(URLS.getfeePrint).buildUpon()
                .appendQueryParameter(ACADEMIC_SESSIONID, academic_session_id)
                .appendQueryParameter(CLASS_ID, class_id)
                .appendQueryParameter(SECTION_ID, section_id)
                .appendQueryParameter(STUDENT_ID, student_id)
                .appendQueryParameter(DATE, nepDate)
                .build();

        try {
            URL url = new URL(builtUri.toString());
            urls = url.toString();
            Log.d("URLS+++", url.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return urls;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String nepali = dayOfMonth+" "+getResources().getString(DateConverter.getNepaliMonth(monthOfYear)) +" "+ year;
        String eng = year+"-"+ (monthOfYear + 1)+"-" + dayOfMonth;
        pickDate.setText(eng);
        // The invoice is fetched as soon as a date is set; this is the only place getInvoice is
        // called.
        getInvoice();

    }
}
