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
            SharedPreferences sharedPreferences = context.getSharedPreferences("attendanceList",Context.MODE_PRIVATE);
            final String data = sharedPreferences.getString("attendanceList", "0");
            final String uri=sharedPreferences.getString("url","0");
            SharedPreferences marksListPref = context.getSharedPreferences("marksList", Context.MODE_PRIVATE);
            final String data2 = marksListPref.getString("marksList", "0");
            final String uri1 = URLS.uploadMarks_url;


            if(!data.equals("0")){
                //send data here
                makeJSONRequest(context,uri,data,"attendance");

                Toast.makeText(context,"Send Data",Toast.LENGTH_SHORT).show();
            }
            if (!data2.equals("0")){
                makeJSONRequest(context,uri1,data2,"marks");
                Toast.makeText(context,"Send Data",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void makeJSONRequest(final Context context, String url, final String data, final String type) {
        Log.d("Object",data);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    String msg=jsonObject.getString("status");
                    if(type.equals("attendance")) {
                        if (!msg.equals("error")) {
                            if (msg.equals("success")) {
                                //clear shared preference of attendance
                                SharedPreferences sharedPreferences = context.getSharedPreferences("attendanceList", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.clear();
                                editor.apply();


                            }
                        }

                    } else if(type.equals("marks")) {

                        if (!msg.equals("error")) {
                            if (msg.equals("success")) {
                                //clear shared preference of marks
                                SharedPreferences sharedPreferences = context.getSharedPreferences("marksList", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.clear();
                                editor.apply();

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
                    params.put("data_to_store", data.toString());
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
