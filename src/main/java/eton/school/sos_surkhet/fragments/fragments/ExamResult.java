/*
 * Shows one exam's results for a child of the stored logins: a child picker, an exam picker, and a
 * result list whose footer has totals and a key for the column abbreviations. onCreate reads the
 * session id and any saved exam list from SharedPreferences. onCreateView fills the child spinner
 * from the login database, then either parses the saved exam list or fetches it with Volley. Each
 * spinner selection goes through doServerRequest, which loads results from the network or, when
 * offline, from the "result" preferences. fillJsonData then shapes the columns and footer from the
 * response's show_fields flags. examList, loginDtoList and the two flags are shared across these
 * callbacks.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.ExamDto;
import eton.school.sos_surkhet.DTOs.ExamResultDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.ExamResultAdapter;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the selection listener for both spinners, so onItemSelected tells them apart by view id.
 */
public class ExamResult extends Fragment implements AdapterView.OnItemSelectedListener
{
    private View view;
    /**
     * Tag passed with every Volley request added to the shared queue.
     */
    private String tag_json_obj = "JSON";
    private LoginDataBaseHandler handler;
    private List<LoginDto> loginDtoList;
    private LoginDto loginDto;
    private List<String> nameList = new ArrayList<>();
    private List<String> examNameList = new ArrayList<>();
    private Spinner spinnerChild,spinnerExam;
    private AppUtills connection;
    /**
     * Rebuilt by parseJson in the same order as the exam spinner's entries, so a spinner position
     * indexes straight into it.
     */
    private ArrayList<ExamDto> examList;
    private ListView listViewResult;
    private String sessionId;
    /**
     * Base of the result URL; doServerRequest appends "examId/childId" to it.
     */
    private String url = URLS.examResult_url;
    private String examListUrl = URLS.getExamList_url;
    private AlertDialog alertDialog;
    private CustomTextView textViewTotal,textViewNotation,textViewGained,textViewPass,
            textViewFull,textViewGrade,textViewGradeMarks;
    /**
     * Exam-list JSON saved by an earlier request, or the sentinel "0" when nothing has been saved
     * yet.
     */
    private String data;
    /**
     * Makes the child spinner skip its first selection callback; see onItemSelected.
     */
    private boolean initialDisplay = true;
    /**
     * Set in onDestroy and checked by the Volley response callback, so a reply that arrives later
     * does not touch a destroyed fragment.
     */
    private boolean activityClosed=false;
    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    /**
     * Reads the state that onCreateView needs before it builds the screen: the database handler,
     * the network checker, the session id and the saved exam list.
     */
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new LoginDataBaseHandler(getActivity());
        connection = new AppUtills(getActivity());
        SharedPreferences settings = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // The session id is appended to the exam-list URL; "0" is used if no login has stored one.
        sessionId = settings.getString("sessionId","0");
        SharedPreferences pref=getActivity().getSharedPreferences("exam" , Context.MODE_PRIVATE);
        // "0" means no exam list is cached; both branches of onCreateView test for it.
        data=pref.getString("data","0");
    }
    /**
     * Builds the list footer, fills the child spinner, then loads the exam list from cache or
     * network. Only after that does it attach the spinner listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_exam_result, container ,false);
        initializeUIElements();
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holds the summary text (textViewTotal) and the abbreviation key
        // (textViewNotation) that fillJsonData writes.
        View footerView = inflater1.inflate(R.layout.footer_fees_result, null, false);
        textViewTotal =(CustomTextView)footerView.findViewById(R.id.textViewExamResultTotal);
        textViewNotation =(CustomTextView)footerView.findViewById(R.id.textViewNotation);
        // The footer is added before any adapter is set on the list, as older ListView versions
        // require.
        listViewResult.addFooterView(footerView);
        loginDtoList = handler.getAllUserDetails();
        // A single stored login needs no choice, so the spinner is hidden; doServerRequest then
        // uses that login. With no logins, neither branch runs.
        if(loginDtoList.size() == 1)
        {
            spinnerChild.setVisibility(View.GONE);
        }
        else if (loginDtoList.size()>1)
        {
            // The fragment outlives its view on the back stack: drop the names of an earlier view.
            nameList.clear();
            for(int i=0;i<loginDtoList.size();i++)
            {
                loginDto = loginDtoList.get(i);
                String name = loginDto.getName();
                nameList.add(name);
            }
            // The names are copied to an array and added to the adapter one by one after it is
            // attached, so the spinner is refreshed as items arrive.
            String[] rec = new String[nameList.size()];
            nameList.toArray(rec);
            ArrayAdapter<String> adapter=new  ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChild.setAdapter(adapter);
            for (int i = 0; i < rec.length; i++)
            {
                adapter.add(rec[i]);
            }
        }
            	/* check the internet connection */
        boolean isNetwork = connection.isNetworkAvailable(getActivity());
        // When offline, only a cached exam list can be shown; if none is saved, the exam spinner
        // stays empty.
        if(!isNetwork)    //if no internet connection found
        {
            /* display the toast message that no internet connection found */
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            if(!data.equals("0"))
            {
                parseJson(data);
            }
        }
        else            //if internet connection exists
        {
            // When online, the network is used only when nothing is cached. A saved exam list is
            // reused without refreshing it.
            if(data.equals("0"))
            {
                // The "position" argument is ignored in the examList branch of the response
                // handler; only result requests use it as a cache key.
                makeJSONRequest(examListUrl+sessionId,"examList","position");
            }
            else
            {
                parseJson(data);
            }
        }

        // Listeners are set after the adapters, but Android still reports the initial selection
        // once layout runs, which is what initialDisplay accounts for.
        spinnerExam.setOnItemSelectedListener(this);
        spinnerChild.setOnItemSelectedListener(this);

        return view;
    }
    /**
     * Shows a loading dialog, then sends a GET request whose reply is routed by check: "examList"
     * fills the exam spinner and caches the list, and "result" fills the result view. For result
     * requests, position is the preferences key under which the raw response is cached.
     */
    private void makeJSONRequest(String url , final String check, final String position)
    {
        // A new dialog is created per request and stored in the field; each callback dismisses
        // whichever dialog the field holds when it runs.
        alertDialog = new SpotsDialog(getActivity(), R.style.CustomLoading);
        alertDialog.show();

    /* create a json object request */

        final JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.GET,url ,null,

                new Response.Listener<JSONObject>() {


                    @Override

                    public void onResponse(JSONObject response)
                    {
                        // After onDestroy, getActivity() may be null, so the whole response is
                        // dropped.
                        if(activityClosed)return;
                        try {
                            // Both branches expect a "status" field; any other status value falls
                            // through without a message.
                            if (check.equals("examList"))
                            {
                                String status = response.getString("status");
                                if (status.equals("success"))
                                {
                                    // The exam list is nested as a JSON string under "data"; it is
                                    // parsed first and then saved so the next launch can skip the
                                    // request.
                                    String data = response.getString("data");
                    /* parse the json object received */
                                    parseJson(data);
                                    //Save json data into SharedPrefrences
                                    SharedPreferences settings = getActivity().getSharedPreferences("exam", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("data", data);
                                    // commit() writes synchronously, so the cached list is on disk
                                    // before the dialog closes.
                                    editor.commit();
                                }
                                else {
                                    Toast.makeText(getActivity(), R.string.noData, Toast.LENGTH_SHORT).show();
                                }
                                alertDialog.dismiss();
                            }
                            else if(check.equals("result"))
                            {
                                // On success the response is both shown and cached whole, so
                                // fillJsonData can later re-read it offline from the same JSON.
                                String status = response.getString("status");
                                if (status.equals("success"))
                                {
                                    fillJsonData(response);
                                    SharedPreferences pref = getActivity().getSharedPreferences("result", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor=pref.edit();
                                    // Example key: child position 1 with exam position 2 is stored
                                    // under "12", the same string doServerRequest builds for its
                                    // offline lookup.
                                    editor.putString(position ,response.toString());
                                    editor.apply();

                                }else if (status.equals("error"))
                                {
                                    // Only the exact message "You have unpaid fees" is shown;
                                    // other error messages just close the dialog.
                                    String msg = response.getString("msg");
                                    if (msg.equals("You have unpaid fees"))
                                        Toast.makeText(getActivity(), "You have unpaid fees", Toast.LENGTH_SHORT).show();
                                }
                                alertDialog.dismiss();
                            }
                        } catch (JSONException e) { e.printStackTrace(); }
                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only closes the dialog; the cached data already on
                // screen stays.
                alertDialog.dismiss();
            }

        });

  /* add the json object request to the queue */

        AppController.getInstance().addToRequestQueue(jsonObjectReq, tag_json_obj);
    }

    /**
     * Turns a JSON array of {id, exam_name} objects into examList and a fresh exam spinner
     * adapter. Setting the adapter selects the first exam, which leads to a result request.
     */
    private void parseJson(String response)
    {
        // examList is replaced, not appended, so positions always match the newest spinner
        // adapter.
        examList=new ArrayList<ExamDto>();
        examNameList.clear();
        try
        {
            JSONArray jsonData = new JSONArray(response);
            // An empty array leaves the exam spinner's previous adapter in place.
            if(jsonData.length() == 0)
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            else
            {
                for(int i=0;i<jsonData.length();i++)
                {
                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String id=jsonObject.getString("id");
                    String exam_name=jsonObject.getString("exam_name");
                    ExamDto examDto=new ExamDto();
                    examDto.setExamId(id);
                    examDto.setExamName(exam_name);
                    examList.add(examDto);
                }
                for(int i=0;i<examList.size();i++)
                {
                    String examName = examList.get(i).getExamName();
                    examNameList.add(examName);
                }
                String[] rec = new String[examNameList.size()];
                examNameList.toArray(rec);
                ArrayAdapter<String> adapter=new  ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Names are added after the adapter is attached, in examList order, keeping
                // spinner index i tied to examList.get(i).
                spinnerExam.setAdapter(adapter);
                for (int i = 0; i < rec.length; i++)
                {
                    adapter.add(rec[i]);
                }

            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * A selection on either spinner leads to doServerRequest, which reads both spinners' current
     * positions.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case R.id.spinnerChildProgress :
                // The child spinner's first callback is the automatic initial selection. The exam
                // spinner's own initial selection already requests results for the default child,
                // so this skip avoids a second, identical request.
                if(initialDisplay)
                {
                    initialDisplay= false;
                }
                else
                {
                    doServerRequest();
                }
                break;
            case R.id.spinnerExam:
                doServerRequest();
                break;
        }
    }

    /**
     * Sets the header columns from the three show_fields flags, each "yes" or "no", and builds
     * per-subject rows from "data". It writes the footer summary from the ordered "result" values.
     * It is used for both live and cached responses.
     */
    public void fillJsonData(JSONObject response)
    {
        try
        {
            // Seven of the eight flag combinations have a branch. When all three are "no", no
            // branch runs and the header views keep their previous visibility and text.
            JSONObject showFields = response.getJSONObject("show_fields");
            String showPercentage = showFields.getString("show_percentage");
            String showGrade = showFields.getString("show_grade");
            String showGradePoint = showFields.getString("show_grade_point");
            // Percentage mode shows the full, pass and gained mark columns; grade adds G.R; grade
            // point adds G.R and G.P. The notation line lists only the abbreviations that are
            // visible.
            if(showPercentage.equals("yes") && showGrade.equals("no") && showGradePoint.equals("no"))
            {
                textViewGained.setVisibility(View.VISIBLE);
                textViewPass.setVisibility(View.VISIBLE);
                textViewFull.setVisibility(View.VISIBLE);
                textViewGrade.setVisibility(View.GONE);
                textViewGradeMarks.setVisibility(View.GONE);
                textViewPass.setText("P.M");
                textViewFull.setText("F.M");
                textViewGained.setText("G.M");
                textViewNotation.setText("F.M= Full Marks  P.M= Pass Marks  G.M= Gained Marks");
            }
            else if(showPercentage.equals("no") && showGrade.equals("yes") && showGradePoint.equals("no"))
            {
                textViewGained.setVisibility(View.GONE);
                textViewPass.setVisibility(View.GONE);
                textViewFull.setVisibility(View.GONE);
                textViewGrade.setVisibility(View.VISIBLE);
                textViewGradeMarks.setVisibility(View.GONE);
                textViewGrade.setText("G.R");
                textViewNotation.setText("G.R= Grade");
            }
            else if(showPercentage.equals("no") && showGrade.equals("no") && showGradePoint.equals("yes"))
            {
                textViewGained.setVisibility(View.GONE);
                textViewPass.setVisibility(View.GONE);
                textViewFull.setVisibility(View.GONE);
                textViewGrade.setVisibility(View.VISIBLE);
                textViewGradeMarks.setVisibility(View.VISIBLE);
                textViewGrade.setText("G.R");
                textViewGradeMarks.setText("G.P");
                textViewNotation.setText("G.R= Grade  G.P= Grade Point");
            }
            else if(showPercentage.equals("yes") && showGrade.equals("yes") && showGradePoint.equals("no"))
            {
                textViewGained.setVisibility(View.VISIBLE);
                textViewPass.setVisibility(View.VISIBLE);
                textViewFull.setVisibility(View.VISIBLE);
                textViewGrade.setVisibility(View.VISIBLE);
                textViewGradeMarks.setVisibility(View.GONE);
                textViewPass.setText("P.M");
                textViewFull.setText("F.M");
                textViewGained.setText("G.M");
                textViewGrade.setText("G.R");
                textViewNotation.setText("F.M= Full Marks  P.M= Pass Marks  G.M= Gained Marks  G.R= Grade");
            }
            else if(showPercentage.equals("yes") && showGrade.equals("no") && showGradePoint.equals("yes"))
            {
                textViewGained.setVisibility(View.VISIBLE);
                textViewPass.setVisibility(View.VISIBLE);
                textViewFull.setVisibility(View.VISIBLE);
                textViewGrade.setVisibility(View.VISIBLE);
                textViewGradeMarks.setVisibility(View.VISIBLE);
                textViewPass.setText("P.M");
                textViewFull.setText("F.M");
                textViewGained.setText("G.M");
                textViewGrade.setText("G.R");
                textViewGradeMarks.setText("G.P");
                textViewNotation.setText("F.M= Full Marks  P.M= Pass Marks  G.M= Gained Marks  G.R= Grade  G.P= Grade Point");
            }
            else if(showPercentage.equals("no") && showGrade.equals("yes") && showGradePoint.equals("yes"))
            {
                textViewGained.setVisibility(View.GONE);
                textViewPass.setVisibility(View.GONE);
                textViewFull.setVisibility(View.GONE);
                textViewGrade.setVisibility(View.VISIBLE);
                textViewGradeMarks.setVisibility(View.VISIBLE);
                textViewGrade.setText("G.R");
                textViewGradeMarks.setText("G.P");
                textViewNotation.setText("G.R= Grade  G.P= Grade Point");
            }
            else if(showPercentage.equals("yes") && showGrade.equals("yes") && showGradePoint.equals("yes"))
            {
                textViewGained.setVisibility(View.VISIBLE);
                textViewPass.setVisibility(View.VISIBLE);
                textViewFull.setVisibility(View.VISIBLE);
                textViewGrade.setVisibility(View.VISIBLE);
                textViewGradeMarks.setVisibility(View.VISIBLE);
                textViewPass.setText("P.M");
                textViewFull.setText("F.M");
                textViewGained.setText("G.M");
                textViewGrade.setText("G.R");
                textViewGradeMarks.setText("G.P");
                textViewNotation.setText("F.M= Full Marks  P.M= Pass Marks  G.M= Gained Marks  G.R= Grade  G.P= Grade Point");
            }

            // Only "value" is read from each "result" entry, so the summary depends on array order
            // alone.
            List<String> resultValues = new ArrayList<String>();
            List<ExamResultDto> examResultDtoList = new ArrayList<>();

            JSONArray resultArray = response.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++)
            {
                JSONObject jsonObject = resultArray.getJSONObject(i);
                String value = jsonObject.getString("value");
                resultValues.add(value);
            }

            // A missing "result" or "data" array throws JSONException, which ends the method with
            // the list and footer unchanged.
            JSONArray jsonData = response.getJSONArray("data");

            // When there are no subjects, the earlier list adapter and summary stay on screen.
            if(jsonData.length() == 0)
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            else
            {
                for(int i=0;i<jsonData.length();i++)
                {
                    JSONObject jsonObject = jsonData.getJSONObject(i);
                    String subject_name = jsonObject.getString("subject_name");
                    String pass_marks = jsonObject.getString("pass_marks");
                    String full_marks = jsonObject.getString("full_marks");
                    String marks = jsonObject.getString("marks");
                    String grade = jsonObject.getString("grade");
                    String grade_point = jsonObject.getString("grade_point");
                    ExamResultDto dto = new ExamResultDto();
                    dto.setSubject(subject_name);
                    dto.setPassMark(pass_marks);
                    dto.setFullMark(full_marks);
                    dto.setGainedMark(marks);
                    dto.setGrade(grade);
                    dto.setGradeMarks(grade_point);
                    examResultDtoList.add(dto);
                }

                // From the labels, the result values are read by index: 0 total, 1 status, 2 rank,
                // 3 percentage, 4 grade, 5 average grade. For example, percentage-only mode reads
                // indices 0, 3, 1 and 2, in that display order.
                if(showPercentage.equals("yes") && showGrade.equals("no") && showGradePoint.equals("no"))
                {
                    textViewTotal.setText("Total: "+resultValues.get(0)+"\nPercentage: "+resultValues.get(3)+"\nStatus: "+resultValues.get(1)+"\nRank: "+resultValues.get(2));
                }
                else if(showPercentage.equals("no") && showGrade.equals("yes") && showGradePoint.equals("no"))
                {
                    textViewTotal.setText("Grade: "+resultValues.get(4));
                }
                else if(showPercentage.equals("no") && showGrade.equals("no") && showGradePoint.equals("yes"))
                {
                    textViewTotal.setText("Grade: "+resultValues.get(4)+"\nAvg Grade: "+resultValues.get(5));
                }
                else if(showPercentage.equals("yes") && showGrade.equals("yes") && showGradePoint.equals("no"))
                {
                    textViewTotal.setText("Total: "+resultValues.get(0)+"\nPercentage: "+resultValues.get(3)+"\nStatus: "+resultValues.get(1)+"\nRank: "+resultValues.get(2)+"\nGrade: "+resultValues.get(4));
                }
                else if(showPercentage.equals("yes") && showGrade.equals("no") && showGradePoint.equals("yes"))
                {
                    textViewTotal.setText("Total: "+resultValues.get(0)+"\nPercentage: "+resultValues.get(3)+"\nStatus: "+resultValues.get(1)+"\nRank: "+resultValues.get(2)+"\nGrade: "+resultValues.get(4)+"\nAvg Grade: "+resultValues.get(5));
                }
                else if(showPercentage.equals("no") && showGrade.equals("yes") && showGradePoint.equals("yes"))
                {
                    textViewTotal.setText("Grade: "+resultValues.get(4)+"\nAvg Grade: "+resultValues.get(5));
                }
                else if(showPercentage.equals("yes") && showGrade.equals("yes") && showGradePoint.equals("yes"))
                {
                    textViewTotal.setText("Total: "+resultValues.get(0)+"\nPercentage: "+resultValues.get(3)+"\nStatus: "+resultValues.get(1)+"\nRank: "+resultValues.get(2)+"\nGrade: "+resultValues.get(4)+"\nAvg Grade: "+resultValues.get(5));
                }

                // The adapter gets the same three flags, so each row shows the same columns as the
                // header.
                ExamResultAdapter adapter = new ExamResultAdapter(getActivity() , examResultDtoList,showPercentage,showGrade,showGradePoint);
                listViewResult.setAdapter(adapter);
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * No action is needed when the selection clears; the last results stay on screen.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Works out the selected child and exam, then fetches that result or, when offline, shows the
     * cached copy.
     */
    private void doServerRequest()
    {
        // childPosition, like examPosition, goes into the cache key.
        int childPosition=0;
        if(spinnerChild.getVisibility() == View.VISIBLE)
        {
            childPosition = spinnerChild.getSelectedItemPosition();
            loginDto = loginDtoList.get(childPosition);
        }
        else if(spinnerChild.getVisibility() == View.GONE)
        {
            // With a single stored login the child spinner is hidden. That login is always used,
            // and childPosition stays 0 for the cache key.
            loginDto = loginDtoList.get(0);
        }
        // The child id is the database id, not the spinner position; the position is used only for
        // the cache key.
        String childId=Integer.toString(loginDto.getId());
        int examPosition = spinnerExam.getSelectedItemPosition();
        // The exam spinner entries are added in the same order as examList, so the selected
        // position indexes the matching ExamDto. With no exam listed there is nothing to request.
        if(examPosition < 0)
            return;
        String examId=examList.get(examPosition).getExamId();
        // Example: exam id "5" and child id 42 give url + "5/42".
        String resultUrl=url+examId+"/"+childId;
            	/* check the internet connection */
        boolean isNetwork = connection.isNetworkAvailable(getActivity());
        // The offline path can only replay a response saved earlier under the same child and exam
        // positions; "0" marks a missing entry.
        if(!isNetwork)    //if no internet connection found
        {
            /* display the toast message that no internet connection found */
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            SharedPreferences pref = getActivity().getSharedPreferences("result", Context.MODE_PRIVATE);
            // The key concatenates the two positions, matching the position string that the online
            // branch passes to makeJSONRequest.
            String cachedResult=pref.getString(Integer.toString(childPosition)+Integer.toString(examPosition) ,"0");
            if(!cachedResult.equals("0"))
            {
                try {
                    fillJsonData(new JSONObject(cachedResult));
                } catch (JSONException e) { e.printStackTrace(); }
            }
        }
        else            //if internet connection exists
        {
            // The position string passed here becomes the preferences key when the response is
            // cached.
            makeJSONRequest(resultUrl ,"result",Integer.toString(childPosition)+Integer.toString(examPosition));
        }
    }

    private void initializeUIElements()
    {
    }
}
