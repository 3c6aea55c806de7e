/*
 * Lists upcoming school events and opens one in a dialog when tapped. Online, onCreate fetches the
 * events JSON under a loading dialog, fills the list and caches the raw response in preferences;
 * offline, it rebuilds the list from that cache when one exists. Each event is packed into an
 * AssignmentDto for DownloadAdapter with its fields reused: file holds the title, downloadLink the
 * venue, uploadDate the from_bs date and subject the description. The isDestroyed flag stops a
 * late response from touching a finished activity.
 */
package eton.school.sos_surkhet.activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.AssignmentDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.DownloadAdapter;
import eton.school.sos_surkhet.fragments.fragments.DialogAssignment;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpComingEvents extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView listViewEvents;
    private SpotsDialog alertDialog;

    // When we leave the activity, pending request callbacks must not touch it
    private boolean isDestroyed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_events);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        listViewEvents = (ListView) findViewById(R.id.listViewEvents);

        AppUtills appUtills = new AppUtills(this);

        if (!appUtills.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.noInternet, Toast.LENGTH_SHORT).show();
            // The cache lives in the "upEvents" preferences under the key "upEvents"; the "0"
            // default means nothing is cached, and the list then stays empty with no further
            // message.
            SharedPreferences preferences = getSharedPreferences("upEvents", MODE_PRIVATE);
            String cachedData = preferences.getString("upEvents", "0");
            if (!cachedData.equals("0")) {
                try {
                    JSONObject object = new JSONObject(cachedData);
                    fillJsonData(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String upComingEventsUrl = URLS.getUpComingEvents_url;
            makeJSONRequest(upComingEventsUrl);
        }
        // Set on both paths; clicks can only occur once fillJsonData has set an adapter.
        listViewEvents.setOnItemClickListener(this);
    }

    private void makeJSONRequest(String url) {
        alertDialog = new SpotsDialog(this, R.style.CustomLoading);
        alertDialog.show();
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isDestroyed) {
                    return;
                }

                try {
                    String status = response.getString("status");
                    // Only a "success" reply is shown and cached, so a failed reply never
                    // overwrites an earlier good cache.
                    if (status.equals("success")) {
                        fillJsonData(response);

                        SharedPreferences preferences = getSharedPreferences("upEvents", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The raw JSON text is stored so the offline path can feed it back through
                        // fillJsonData unchanged.
                        editor.putString("upEvents", String.valueOf(response));
                        editor.apply();

                    } else {
                        String message = "Something went wrong!";
                        Toast.makeText(UpComingEvents.this, message, Toast.LENGTH_SHORT).show();
                    }
                    // Runs for both the success and failure status; network failures are covered
                    // by the error listener.
                    alertDialog.dismiss();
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
        AppController.getInstance().addToRequestQueue(objectRequest, "VOLLEY");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adds the blur-behind window flag before the dialog appears.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        AssignmentDto assignmentDto = (AssignmentDto) parent.getItemAtPosition(position);
        // Reads the fields back under the names fillJsonData stored them: title from file, venue
        // from downloadLink, date from uploadDate and description from subject.
        String title = assignmentDto.getFile();
        String venue = assignmentDto.getDownloadLink();
        String uploadDate = assignmentDto.getUploadDate();
        String description = assignmentDto.getSubject();

        FragmentManager manager = getSupportFragmentManager();
        DialogAssignment dialogFragment = new DialogAssignment(this, title, uploadDate, description, venue, "events");
        dialogFragment.show(manager, "alert");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void fillJsonData(JSONObject response) {
        try {
            JSONArray array = response.getJSONArray("data");
            // An empty "data" array shows a toast and leaves any earlier adapter in place.
            if (array.length() == 0) {
                Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<AssignmentDto> assignmentDtos = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject event = array.getJSONObject(i);

                    String title = event.getString("title");
                    // Only literal "<br>" tags are removed; other markup stays in the text.
                    String description = event.getString("description").replace("<br>", "");
                    String bsDate = event.getString("from_bs");
                    String venue = event.getString("venue");
                    AssignmentDto assignmentDto = new AssignmentDto();
                    // Numbering starts at 1, so the third event in the array shows 3.
                    assignmentDto.setNumber(i + 1);
                    assignmentDto.setFile(title);
                    assignmentDto.setUploadDate(bsDate);
                    assignmentDto.setDownloadLink(venue);
                    assignmentDto.setSubject(description);
                    assignmentDtos.add(assignmentDto);
                }
                DownloadAdapter adapter = new DownloadAdapter(this, assignmentDtos);
                listViewEvents.setAdapter(adapter);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
