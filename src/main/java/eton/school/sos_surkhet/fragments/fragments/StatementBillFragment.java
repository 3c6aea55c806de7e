/*
 * Lets the user pick a child and a date range and lists that child's account transactions with
 * opening and closing balances. The fragment registers itself with DataListenerManager, and the
 * two date pickers it opens report the chosen dates back through onDataGot, which fills the start
 * and end fields. Submit calls getStatement, which checks the dates, sends a GET request and
 * parses the reply into statementDtoses, the list shared with the adapter. The reply's own lists
 * of credit and debit transaction types decide which column each amount goes in. Tapping a row
 * opens StatmentInoviceActivity with that row's transaction number.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.DTOs.StatementDtos;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.activities.StatmentInoviceActivity;
import eton.school.sos_surkhet.adapters.StatementAdapter;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.task.listeners.DataGotListener;
import eton.school.sos_surkhet.task.listeners.DataListenerManager;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatementBillFragment extends Fragment implements DataGotListener {
    private Button sumbit;
    private ListView statementList;
    private LinearLayout titleList;
    private LinearLayout linearLayout;
    private TextView startDate, endDate;
    /**
     * Start and end joined with " - "; this form is only logged, while the query string below
     * joins them with a bare "-".
     */
    private String dateRange;
    private AlertDialog alertDialog;
    private AppUtills connection;
    private Spinner spinnerChild;
    private LoginDataBaseHandler handler;
    private List<String> nameList = new ArrayList<String>();
    private LoginDto loginDto;
    private List<LoginDto> loginDtoList;
    private String childId;
    private String Query_student = "studnet_id";
    private String Query_date = "date_range";

    private CustomTextView openingBalanceView;
    private CustomTextView closingBlanaceView;
    private StatementAdapter statementAdapter;
    /**
     * Filled from each response before its rows are read; iscredit and isdebit look up transaction
     * types in these arrays and the one below.
     */
    private String[] creditArray;
    private String[] debitArray;
    private String openingBalance;
    private String closingbalance;

    private boolean activityClosed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked first in the response listener so that a reply arriving after destruction does
        // not touch the views.
        activityClosed = true;
    }

    /**
     * Backing list shared with statementAdapter; it is cleared and refilled in place, so the
     * adapter must be notified after each change.
     */
    private List<StatementDtos> statementDtoses = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new LoginDataBaseHandler(getActivity());
        connection = new AppUtills(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration makes onDataGot receive the dates that the pickers send to
        // DataListenerManager.
        DataListenerManager.getInstance().addDataGotListeners(this);
        // Forces the hosting activity into landscape each time this view is created; nothing in
        // this fragment switches it back.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        View view = inflater.inflate(R.layout.fragment_statement_bill, container, false);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearInvoice);
        spinnerChild = (Spinner) view.findViewById(R.id.spinnerInvoice);
        sumbit = (Button) view.findViewById(R.id.sumbitStatement);
        startDate = (TextView) view.findViewById(R.id.startDate);
        endDate = (TextView) view.findViewById(R.id.endDate);
        statementList = (ListView) view.findViewById(R.id.statementList);
        titleList = (LinearLayout) view.findViewById(R.id.titleList);
        // The adapter is bound to the same list object that getStatement clears and fills, which
        // is why it is created here once per view.
        statementAdapter = new StatementAdapter(getActivity(), statementDtoses);
        statementList.setAdapter(statementAdapter);
        openingBalanceView = (CustomTextView) view.findViewById(R.id.openBalance);
        closingBlanaceView = (CustomTextView) view.findViewById(R.id.closeBalance);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                // Passes the label 0 for the start date and 1 for the end date; onDataGot uses the
                // same numbers to pick which field to set.
                chooseDateFragment dateFragment = new chooseDateFragment(0);
                dateFragment.show(fragmentManager, "alert");
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                chooseDateFragment dateFragment = new chooseDateFragment(1);
                dateFragment.show(fragmentManager, "alert");
            }
        });

        loginDtoList = handler.getAllUserDetails();
        // With one stored child both the child spinner and its container are hidden, and
        // getStatement then falls back to index 0.
        if (loginDtoList.size() == 1) {
            spinnerChild.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        } else if (loginDtoList.size() > 1) {
            // The fragment outlives its view on the back stack, so the names of an earlier view go first.
            nameList.clear();
            for (int i = 0; i < loginDtoList.size(); i++) {
                String childName = loginDtoList.get(i).getName();
                nameList.add(childName);
            }
            String[] childNames = new String[nameList.size()];
            nameList.toArray(childNames);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChild.setAdapter(adapter);

            for (int i = 0; i < childNames.length; i++) {
                adapter.add(childNames[i]);
            }
        }

        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStatement();
            }
        });

        statementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatementDtos statementDtos = (StatementDtos) parent.getItemAtPosition(position);
                // Only the transaction number is passed to the invoice activity, under the extra
                // key "transNum".
                String tranNum = statementDtos.getTranscationNum();

                FragmentManager fragmentManager = getFragmentManager();
                Intent intent = new Intent(getActivity(), StatmentInoviceActivity.class);
                intent.putExtra("transNum", tranNum);
                startActivity(intent);
            }
        });
        return view;
    }

    private void getStatement() {
        // The child is chosen from the spinner position when it is visible, otherwise the first
        // stored child is used.
        if (spinnerChild.getVisibility() == View.VISIBLE) {
            int spinnerPosition = spinnerChild.getSelectedItemPosition();
            loginDto = loginDtoList.get(spinnerPosition);
        } else if (spinnerChild.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
        }
        childId = Integer.toString(loginDto.getId());
        // The fields still show their placeholder text until a date has been picked, so either
        // placeholder stops the request before anything is sent.
        if (startDate.getText().toString().trim().equals("Start Date") || endDate.getText().toString().trim().equals("End Date")) {
            Toast.makeText(getActivity(), "Please Select Date", Toast.LENGTH_SHORT).show();
            return;
        } else {
            dateRange = startDate.getText().toString() + " - " + endDate.getText().toString();
            Log.d("startDAte", dateRange);
        }

        String url = URLS.getStatment;
        // Builds, for example, "?student_id=42&date_range=<start>-<end>" from child id 42 and the
        // two picked dates; the values are added without URL encoding.
        String query = "?student_id=" + childId + "&" + Query_date + "="
                + startDate.getText().toString() + "-" + endDate.getText().toString();
        Log.d("urlsss", url.concat(query));
        alertDialog = new SpotsDialog(getActivity(), R.style.CustomLoading);
        alertDialog.show();
        // The list is emptied before the request is sent, and the adapter is told at once.
        statementDtoses.clear();
        statementAdapter.notifyDataSetChanged();

        // A new Volley queue is made on each submit rather than using a shared one.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest request = new StringRequest(StringRequest.Method.GET, URLS.getStatment + query
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (activityClosed) {
                    return;
                }
                Log.d("responseState", response);
                titleList.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The loading dialog is closed only once the outer object has parsed; a reply
                    // that is not a JSON object jumps to the catch block with the dialog still
                    // open.
                    alertDialog.dismiss();
                    JSONObject dataJson = jsonObject.getJSONObject("data");

                    JSONObject conditionJson = dataJson.getJSONObject("condition");
                    JSONArray creditTypes = conditionJson.getJSONArray("credit");
                    creditArray = new String[creditTypes.length()];
                    // The credit and debit type names are copied from this reply's "condition"
                    // object and used to sort every row below.
                    for (int i = 0; i < creditTypes.length(); i++) {
                        creditArray[i] = creditTypes.getString(i);
                    }

                    JSONArray debitTypes = conditionJson.getJSONArray("debit");
                    debitArray = new String[debitTypes.length()];
                    for (int i = 0; i < debitTypes.length(); i++) {
                        debitArray[i] = debitTypes.getString(i);
                    }

                    Log.d("credit", creditTypes.getString(0));
                    Log.d("debit", debitTypes.toString());

                    openingBalance = dataJson.getString("opening_balance");
                    openingBalanceView.setText("Opening Balance : " + openingBalance);
                    JSONArray array = dataJson.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        String date = row.getString("transaction_date");
                        String transactionType = row.getString("transaction_type");
                        String transactionNum = row.getString("transaction_no");
                        // A type found in both lists counts as credit, since that branch is tested
                        // first; a type in neither leaves both amount columns unset.
                        boolean iscredit = iscredit(transactionType);
                        boolean isdebit = isdebit(transactionType);
                        Log.d("condtionCredit", iscredit + "");
                        Log.d("condtionDebit", isdebit + "");
                        String transactionAmount = row.getString("transaction_amount");
                        String balance = row.getString("balance_amount");
                        StatementDtos statementDtos = new StatementDtos();
                        // Serial number is the row index plus one, so the first transaction shows
                        // "1".
                        statementDtos.setsNum(Integer.toString(i + 1));
                        statementDtos.setTranscationDate(date);
                        if (iscredit) {
                            statementDtos.setInvoiceAmount(transactionAmount);
                        } else if (isdebit) {
                            statementDtos.setAmountRecived(transactionAmount);
                        }
                        statementDtos.setTransactionType(transactionType);
                        statementDtos.setBalance(balance);
                        statementDtos.setTranscationNum(transactionNum);
                        statementDtoses.add(statementDtos);
                    }
                    // The closing balance shown is the balance_amount of the last returned row, or
                    // the opening balance when the range has no rows.
                    closingbalance = openingBalance;
                    if (array.length() > 0) {
                        JSONObject lastRow = array.getJSONObject(array.length() - 1);
                        closingbalance = lastRow.getString("balance_amount");
                    }
                    closingBlanaceView.setText("Closing Balance: " + closingbalance);
                    // The adapter is notified only after every row has been added; if parsing
                    // throws partway, rows already added stay in the list without this call being
                    // made.
                    statementAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the loading dialog, then logs the HTTP status when the error carries a
                // response and the Volley error class. Nothing is shown to the user, and the list
                // stays empty.
                alertDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Log.e("Volley", "Error. HTTP Status Code:" + networkResponse.statusCode);
                }

                if (error instanceof TimeoutError) {
                    Log.e("Volley", "TimeoutError");
                } else if (error instanceof NoConnectionError) {
                    Log.e("Volley", "NoConnectionError");
                } else if (error instanceof AuthFailureError) {
                    Log.e("Volley", "AuthFailureError");
                } else if (error instanceof ServerError) {
                    Log.e("Volley", "ServerError");
                } else if (error instanceof NetworkError) {
                    Log.e("Volley", "NetworkError");
                } else if (error instanceof ParseError) {
                    Log.e("Volley", "ParseError");
                }
            }
        });
        queue.add(request);
    }

    /**
     * Scans creditArray for an exact, case-sensitive match and keeps scanning after a hit; an
     * empty array gives false. It relies on creditArray having been filled by the current
     * response.
     */
    private boolean iscredit(String credit) {
        boolean isCredit = false;
        for (int i = 0; i < creditArray.length; i++) {
            if (creditArray[i].equals(credit)) {
                isCredit = true;
            }
        }
        return isCredit;
    }

    /**
     * Same linear, case-sensitive scan as iscredit, over debitArray.
     */
    private boolean isdebit(String debit) {
        boolean isDebit = false;
        for (int i = 0; i < debitArray.length; i++) {
            if (debitArray[i].equals(debit)) {
                isDebit = true;
            }
        }
        return isDebit;
    }

    @Override
    public void onDataGot(int lable, String data) {
        switch (lable) {
            case 0:
                startDate.setText(data);
                break;
            case 1:
                endDate.setText(data);
                break;
        }
    }
}
