/*
 * Shows a loading spinner while a new Volley queue fetches the stored URL. Each object in the
 * response's array becomes a PDRDto with labelled text fields, and the list bound to those DTOs is
 * then refreshed. onCreateView sets up the adapter and the message view before it starts the
 * request, because the response handler writes to both. pdrDtos is the list handed to the adapter,
 * so rows appear only after notifyDataSetChanged. A failed request only closes the spinner. A JSON
 * error stops the loop and skips the refresh.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.PDRDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.PDRListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen dialog that GETs the given URL and lists each entry of the response's "data" array.
 * The URL is kept in the fragment's arguments, so a dialog the system recreates fetches it again.
 */
@SuppressLint("ValidFragment")
public class DialogPDR extends DialogFragment {
    /**
     * Filled in place by getData and handed to the adapter in onCreateView; the response handler
     * adds to this same object before calling notifyDataSetChanged.
     */
    private List<PDRDto> pdrDtos = new ArrayList<>();
    private PDRListAdapter adapter;
    private ListView listView;
    private Button close;

    /**
     * Read from the arguments in onCreateView before getData runs, since the request is built from
     * it.
     */
    private String URL;
    private AlertDialog alertDialog;
    private TextView msg;

    public DialogPDR() {
    }

    /**
     * The system needs the public no-argument constructor to recreate the dialog; this one only
     * stores the URL under the key "URL", the same key onCreateView reads back.
     */
    public DialogPDR(String URL) {
        Bundle arguments = new Bundle();
        arguments.putString("URL", URL);
        setArguments(arguments);
    }

    /**
     * Sizes the window to the full display width and height once the dialog exists; getDialog is
     * null when the fragment is not shown as a dialog, and the check skips that case.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called first because a window feature must be requested before the window's content is
        // set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        URL = getArguments().getString("URL");
        View view = inflater.inflate(R.layout.fragment_dialog_pdr, container, false);
        listView = (ListView) view.findViewById(R.id.pdrDialogList);
        close = (Button) view.findViewById(R.id.buttonCloseDialogPDR);
        msg = (TextView) view.findViewById(R.id.pdrMessage);
        adapter = new PDRListAdapter(getActivity(), pdrDtos);
        listView.setAdapter(adapter);
        // Started only after the adapter is attached and msg is found, so the response handler has
        // both to work with.
        getData();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return view;
    }

    private void getData() {
        // Clears rows from an earlier fetch so a second call does not append duplicates.
        pdrDtos.clear();

        alertDialog = new SpotsDialog(getActivity(), R.style.CustomLoading);
        alertDialog.show();

        // A new queue is created on each call rather than shared with the rest of the app.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                JSONArray jsonArray;

                // Closed before parsing, so the spinner goes away whether parsing succeeds or
                // throws.
                alertDialog.dismiss();
                try {
                    jsonObject = new JSONObject(response);
                    // getString and getJSONArray throw when the key is missing, so a body without
                    // "status" or "data" ends in the catch with no rows shown.
                    String status = jsonObject.getString("status");

                    jsonArray = jsonObject.getJSONArray("data");
                    Log.d("JSONARRAY", jsonArray.toString());

                    // get all the list
                    if (jsonArray.length() < 1) {
                        // Only an empty array sets this text; a non-empty result leaves msg as the
                        // layout had it.
                        msg.setText("No data found");
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PDRDto pdrDto = new PDRDto();
                            JSONObject jo = jsonArray.getJSONObject(i);
                            // get all the details
                            String subject = jo.getString("subject_name");
                            Log.d("Sub", subject);
                            String chapter = jo.getString("chapter");
                            String classActivity = jo.getString("class_activity");
                            String learningAchievement = jo.getString("learning_achievement");
                            String homework = jo.getString("homework");
                            String comment = jo.getString("comment");

                            // The label is stored as part of each string, e.g. subject "Maths"
                            // becomes "Subject:       Maths".
                            pdrDto.setSubject("Subject:       " + subject);
                            pdrDto.setChapter("Chapter:       " + chapter);
                            pdrDto.setClassActivity("Class Activity:     " + classActivity);
                            pdrDto.setLearningAchievement("Learning Activit:     " + learningAchievement);
                            pdrDto.setHomework("Homework:    " + homework);
                            pdrDto.setComment("Comment:      " + comment);

                            pdrDtos.add(pdrDto);
                        }

                        // Called once after the loop; if any row throws, the catch skips this
                        // call.
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only closes the spinner; no message is shown and the
                // list stays empty.
                alertDialog.dismiss();
            }
        });

        requestQueue.add(request);
    }
}
