package eton.school.sos_surkhet.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStatusChangeListener extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if(AppUtills.isNetworkAvailable(context)) {
            // Each kept sheet is an entry of its own: attendance under its URL, marks under their sheet.
            SharedPreferences sharedPreferences = context.getSharedPreferences("attendanceList",Context.MODE_PRIVATE);
            SharedPreferences marksListPref = context.getSharedPreferences("marksList", Context.MODE_PRIVATE);


            for (Map.Entry<String, ?> kept : sharedPreferences.getAll().entrySet()) {
                //send data here
                makeJSONRequest(context,kept.getKey(),(String) kept.getValue(),"attendance");

                Toast.makeText(context,"Send Data",Toast.LENGTH_SHORT).show();
            }
            for (Object sheet : marksListPref.getAll().values()) {
                makeJSONRequest(context,URLS.uploadMarks_url,(String) sheet,"marks");
                Toast.makeText(context,"Send Data",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Removes the entries that hold the sent data; other kept sheets stay for a later send. */
    private static void removeSent(SharedPreferences sharedPreferences, String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Map.Entry<String, ?> kept : sharedPreferences.getAll().entrySet()) {
            if (data.equals(kept.getValue())) editor.remove(kept.getKey());
        }
        editor.apply();
    }

    private void makeJSONRequest(final Context context, String url, final String data, final String type) {
        Log.d("Object",data);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    String status=jsonObject.getString("status");
                    if(type.equals("attendance")) {
                        if (!status.equals("error")) {
                            if (status.equals("success")) {
                                //clear the sent sheet from shared preference of attendance
                                removeSent(context.getSharedPreferences("attendanceList", Context.MODE_PRIVATE), data);


                            }
                        }

                    } else if(type.equals("marks")) {

                        if (!status.equals("error")) {
                            if (status.equals("success")) {
                                //clear the sent sheet from shared preference of marks
                                removeSent(context.getSharedPreferences("marksList", Context.MODE_PRIVATE), data);

                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (type.equals("attendance")) {
                    params.put("data", data);
                }else if(type.equals("marks")){
                    params.put("data_to_store", data);
                }
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();

                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(stringRequest,"VOLLEY");
    }
}
