/*
 * Shows the details of one invoice from a statement. onCreate reads a transaction number from the
 * launching intent, binds the header text views, and attaches a grid to a fee list held in a
 * field, then calls getInovice to send one GET request. The response listener parses JSON nested
 * under data.data and fills the header, note, paid-amount and tax-summary views. It then rebuilds
 * the fee list in place and notifies the adapter so the grid redraws. The activityClosed flag is
 * set in onDestroy, and any response that arrives after that returns before it touches a view.
 */
package eton.school.sos_surkhet.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import eton.school.sos_surkhet.DTOs.StatmentInvoiceDtos;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.StatmentInvoiceAdapter;
import eton.school.sos_surkhet.utils.ExpandableHeightGridView;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatmentInoviceActivity extends AppCompatActivity {

    private ExpandableHeightGridView invoiceList;
    /**
     * The adapter receives this same list instance in onCreate, and the response handler clears
     * and refills it in place. Assigning a new list here later would leave the adapter showing the
     * old rows.
     */
    private List<StatmentInvoiceDtos> statmentInvoiceDtoses = new ArrayList<>();
    private StatmentInvoiceAdapter statmentInvoiceAdapter;
    private String transId;
    private TextView detailTitle;
    private TextView dateNid;
    private TextView noteView;
    private TextView taxableAmountView;
    private TextView untaxableAmountView;
    private TextView sumWithoutTaxView;
    private TextView taxView;
    private TextView totalView;
    private TextView paidTotalView;


    /**
     * Volley can deliver a response after the activity is destroyed. onResponse checks this flag
     * first and returns without touching any view.
     */
    private boolean activityClosed=false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed=true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statmentview_invoice);
        // The launching intent must carry a "transNum" string extra. It is sent as the
        // transaction_number query parameter and shown as the invoice number.
        transId=getIntent().getExtras().getString("transNum");
        invoiceList=(ExpandableHeightGridView)findViewById(R.id.invoiceList);
        detailTitle=(TextView)findViewById(R.id.detailTitle);
        dateNid=(TextView)findViewById(R.id.detailDateNum);
        noteView=(TextView)findViewById(R.id.note);
        taxableAmountView=(TextView)findViewById(R.id.taxableAmount);
        untaxableAmountView=(TextView)findViewById(R.id.untaxableAmount);
        sumWithoutTaxView=(TextView)findViewById(R.id.sumWithoutTax);
        taxView=(TextView)findViewById(R.id.tax);
        totalView=(TextView)findViewById(R.id.total);
        paidTotalView=(TextView)findViewById(R.id.paidTotal);

        // The adapter has to be attached before getInovice runs, so that notifyDataSetChanged in
        // the response handler has a grid to refresh.
        statmentInvoiceAdapter=new StatmentInvoiceAdapter(this,statmentInvoiceDtoses);
        invoiceList.setAdapter(statmentInvoiceAdapter);
        invoiceList.setExpanded(true);


        getInovice();
    }
    private void getInovice(){
        RequestQueue queue = Volley.newRequestQueue(this);
        // The number is appended to the endpoint as is: transId "123" gives the endpoint followed
        // by "?transaction_number=123".
        String url = URLS.getStatmentDetailInvoice+"?transaction_number="+transId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                if (activityClosed){
                    return;
                }
                Log.d("responseState", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject rootObj = jsonObject.getJSONObject("data");
                    // The payload is nested twice: the top-level object holds "data", which holds
                    // another "data". A missing key throws JSONException and jumps to the catch,
                    // so later views stay unchanged.
                    JSONObject dataObj = rootObj.getJSONObject("data");

                    String invoiceGrpId = dataObj.getString("invoice_group_id");
                    dateNid.setText("Details: " + invoiceGrpId + "- Invoice Number: " + transId);

                    String note = dataObj.getString("note");
                    String paidTotal = dataObj.getString("received_amount");
                    noteView.setText("Note : " + note);
                    paidTotalView.setText("Paid Amount: " + paidTotal);

                    // invoice_details arrives as a JSON-encoded string, not as a nested object, so
                    // it is parsed a second time into detailObj.
                    String details = dataObj.getString("invoice_details");
                    JSONObject detailObj = new JSONObject(details);
                    JSONObject personalDetailsObj = detailObj.getJSONObject("personal_details");
                    String name = personalDetailsObj.getString("name");
                    String rollNumber = personalDetailsObj.getString("roll_number");
                    detailTitle.setText("Details of " + name + " | Roll number " + rollNumber);

                    JSONObject summaryObj = detailObj.getJSONObject("summary");
                    String taxableAmount = summaryObj.getString("taxable_amount");
                    String untaxableAmount = summaryObj.getString("untaxable_amount");
                    String sumWithoutTax = summaryObj.getString("sum_without_tax");
                    String tax = summaryObj.getString("tax");
                    String total = summaryObj.getString("total");
                    taxableAmountView.setText("Taxable Amount: " + taxableAmount);
                    untaxableAmountView.setText("Untaxable Amount: " + untaxableAmount);
                    sumWithoutTaxView.setText("Sum without Taxable: " + sumWithoutTax);
                    taxView.setText("Tax: " + tax);
                    totalView.setText("Total: " + total);

                    JSONArray feeArray = detailObj.getJSONArray("fees");
                    // The list is cleared before refilling, so a repeated response replaces the
                    // rows instead of appending duplicates.
                    statmentInvoiceDtoses.clear();
                    for(int i=0;i<feeArray.length();i++){
                        JSONObject feeObj = feeArray.getJSONObject(i);
                        String feeTitle = feeObj.getString("fee_title");
                        String feeAmount = feeObj.getString("fee_amount");
                        StatmentInvoiceDtos statmentInvoiceDtos = new StatmentInvoiceDtos();
                        // Serial numbers are 1-based: the fee at array index 0 is shown as "1",
                        // and index 4 as "5".
                        statmentInvoiceDtos.setSn(Integer.toString(i+1));
                        statmentInvoiceDtos.setTitle(feeTitle);
                        statmentInvoiceDtos.setAmount(feeAmount);
                        statmentInvoiceDtoses.add(statmentInvoiceDtos);
                    }
                    // This line runs only when every field parsed. A JSONException anywhere above
                    // skips it, while setText calls made before the failure stay on screen.
                    statmentInvoiceAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }




            }
        }, new Response.ErrorListener() {
            // Network and server errors are ignored here, so the views keep whatever the layout
            // shows.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(stringRequest);
    }
}
