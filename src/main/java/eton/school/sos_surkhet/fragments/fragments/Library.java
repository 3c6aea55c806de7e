package eton.school.sos_surkhet.fragments.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eton.school.sos_surkhet.DTOs.LibraryDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.LibraryListAdapter;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.SetDate;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the library books of the selected child. Each successful response is cached in preferences
 * "library" under the spinner position, for use when offline.
 */
public class Library extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {


    private LoginDto loginDto;
    ListView listViewLibrary;
    private View rootView;
    private LoginDataBaseHandler handler;
    private AppUtills connection;

    private List<LoginDto> loginDtoList;
    private Spinner spinnerChild;
    private SetDate findRemDays;
    private RelativeLayout relative;

    private ProgressBar progressBar;
    private String tag_json_obj = "json_obj_req";
    private List<String> nameList = new ArrayList<>();

    private String url = URLS.library_url;
    /**
     * Set in onDestroy and checked by the response listener so a late reply is ignored.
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
        handler = new LoginDataBaseHandler(getActivity());
        connection = new AppUtills(getActivity());
        // Used in fillJsonData to compute each book's remaining days.
        findRemDays = new SetDate(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // locates the layout file and returns view.
        rootView = inflater.inflate(R.layout.fragment_library, container, false);

        //initializes the views used for the application.
        initializeUIElements();
        createProgressDialog(rootView);

        // gets all stored user details and stores them in loginDtoList
        loginDtoList = handler.getAllUserDetails();
        // With one stored user, both the child spinner and relativePrimary are hidden and the
        // fetch starts directly. With no users, nothing is requested here.
        if (loginDtoList.size() == 1) {
            spinnerChild.setVisibility(View.GONE);
            relative.setVisibility(View.GONE);
            doServerRequest();

        } else if (loginDtoList.size() > 1) {
            // The fragment outlives its view on the back stack: drop the names of an earlier view.
            nameList.clear();

            //takes the names from LoginDto for the spinner entries.
            for (int j = 0; j < loginDtoList.size(); j++) {
                loginDto = loginDtoList.get(j);
                String name = loginDto.getName();
                // Added in loginDtoList order, so spinner position N is loginDtoList index N.
                nameList.add(name);
            }

            String[] childNames = new String[nameList.size()];
            nameList.toArray(childNames); // fill the array
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChild.setAdapter(dataAdapter);
            for (String childName : childNames) {
                dataAdapter.add(childName);
            }

        }

        // Attached after the adapter is filled. Selections then call doServerRequest for that
        // child.
        spinnerChild.setOnItemSelectedListener(this);
        listViewLibrary.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Initialize the view in the layout
     */
    private void initializeUIElements() {
        listViewLibrary = (ListView) rootView.findViewById(R.id.listViewLibrary);
        spinnerChild = (Spinner) rootView.findViewById(R.id.spinnerChildLibrary);
        relative = (RelativeLayout) rootView.findViewById(R.id.relativePrimary);
        getActivity().setTitle("Library");
    }


    /**
     * Make a JSONRequest to get library details.
     * <p>
     * position is the key under which the response is cached.
     */
    private void makeJSONRequest(final String url, final String position) {
        //displays progressbar
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest obreq = new JsonObjectRequest(
                Request.Method.GET, // method
                url, // http url
                null, // JSONObject, can be null
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resultData) {

                        if(activityClosed){
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        try {
                            String status = resultData.getString("status");
                            if (status.equals("success")) {
                                fillJsonData(resultData);
                                /*
                                SharedPreference for saving library data.
                                 */
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("library", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // The whole response is stored, not just "data", because the
                                // offline path passes it back into fillJsonData, which reads
                                // "data". The key is the spinner position, e.g. "0", not the user
                                // id.
                                editor.putString(position, resultData.toString());
                                // apply writes asynchronously.
                                editor.apply();

                            } else {
                                //shows toast if there is no data.
                                Toast.makeText(getActivity(), R.string.noData, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // hide the progress dialog
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(obreq, tag_json_obj);
    }


    /*
    * Handles click event for listview and launches dialog containing more details about library.
    */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // locates the object in the arraylist
        LibraryDto library = (LibraryDto) parent.getItemAtPosition(position);
        // used for storing the string for the dialog
        String title = library.getTitle();
        String author = library.getAuthor();
        String status = library.getStatus();
        String remDays = library.getRemDays();
        String maxDays = library.getMaxDays();
        // variable used for fragment manager
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogLibrary dialog = new DialogLibrary(title, author, status, remDays, maxDays);
        dialog.show(fragmentManager, "alert");

    }


    /**
     * Handles the click event for spinner item when item is selected and makes new server request to
     * get library list of the child.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        doServerRequest();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Parses the jsonData and gets the required data for the list.
     * Whenever the server request is successfully the result has to be parsed using the JSONObject.
     * Each item of the json array is stored in the arraylist
     *
     * @param resultData Object of the class containing the result data.
     */
    public void fillJsonData(JSONObject resultData) {

        try {
            // Expected shape: "data" holds an object whose "library_details" holds the array of
            // books.
            String data = resultData.getString("data");
            JSONObject jsonObject = new JSONObject(data);
            String libraryDetails = jsonObject.getString("library_details");
            JSONArray jsonArray = new JSONArray(libraryDetails);
            ArrayList<LibraryDto> libraryDtoList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String assDate, remDays, dueDate;
                JSONObject subObject = jsonArray.getJSONObject(i);
                String bookName = subObject.getString("title");
                assDate = subObject.getString("assigned_date");
                dueDate = subObject.getString("due_date");
                String author = subObject.getString("author");
                String status = subObject.getString("returned_date");
                String maxDays = subObject.getString("max_holding_days");

                //splits date with delimiter "-"
                StringTokenizer t = new StringTokenizer(assDate, "-");
                String year = t.nextToken();
                String month = t.nextToken();
                String date = t.nextToken();
                //concatenates date with delimiter "/".
                String assDateSlashed = date + "/" + month + "/" + year;

                StringTokenizer t2 = new StringTokenizer(dueDate, "-");
                String year2 = t2.nextToken();
                String month2 = t2.nextToken();
                String date2 = t2.nextToken();
                /*
                Concatenates date with delimiter "/".
                 */
                String dueDateSlashed = date2 + "/" + month2 + "/" + year2;

                /*
                Finds the remaining days.
                 */
                remDays = findRemDays.get_count_of_days(assDateSlashed, dueDateSlashed);

                LibraryDto libraryDto = new LibraryDto();
                // 1-based row number.
                libraryDto.setNumber(i + 1);
                libraryDto.setTitle(bookName);
                libraryDto.setAssDate(assDate);
                libraryDto.setDueDate(dueDate);
                libraryDto.setAuthor(author);
                libraryDto.setRemDays(remDays);
                libraryDto.setMaxDays(maxDays);
                // A JSON null returned_date reads back as the string "null", meaning the book is
                // still held.
                if (status.equals("null")) {
                    libraryDto.setStatus("Holding");

                } else {
                    libraryDto.setStatus("Returned");
                }

                libraryDtoList.add(libraryDto);
            }


            LibraryListAdapter libraryListAdapter = new LibraryListAdapter(getActivity(), libraryDtoList);
            listViewLibrary.setAdapter(libraryListAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void doServerRequest() {
        // Stays 0 when the spinner is hidden, so a single user is cached and read under key "0".
        int classPosition = 0;
        // gets position from the spinner
        // used for getting the selected user.
        if (spinnerChild.getVisibility() == View.VISIBLE) {
            classPosition = spinnerChild.getSelectedItemPosition();
            loginDto = loginDtoList.get(classPosition);
        } else if (spinnerChild.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
        }
        // gId used to get library details of a student
        String gId = Integer.toString(loginDto.getId());
        // For user id 42, the URL is URLS.library_url + "42".
        String libraryUrl = URLS.library_url + gId;
        // check internet connection
        if (!AppUtills.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("library", Context.MODE_PRIVATE);
            // "0" marks "nothing cached". A stored response is a JSON object string, so it never
            // equals "0".
            String response = sharedPreferences.getString(Integer.toString(classPosition), "0");
            if (!response.equals("0")) {
                try {
                    JSONObject databaseResponse = new JSONObject(response);
                    fillJsonData(databaseResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            makeJSONRequest(libraryUrl, Integer.toString(classPosition));
        }
    }

    /**
     * Creates progressDialog.
     *
     * @param view contains the view of the fragment used for getting relativeLayout
     *             and setting progressBar.
     */
    private void createProgressDialog(View view) {
        // A fixed 150×150 pixel bar, centred in fragment_library_relative_layout and hidden until
        // a request starts.
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.fragment_library_relative_layout);
        relative.addView(progressBar, params);
        progressBar.setVisibility(View.GONE);

    }
}
