package eton.school.sos_surkhet.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.DTOs.NotificationDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.NotificationListAdapter;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDisplay extends AppCompatActivity {
    private String url= URLS.notification_url;
private ListView listViewNotification;
    private AlertDialog alertDialog;
    private boolean activityClosed=false;
    @Override
    public void onDestroy (){
        super.onDestroy();
        activityClosed=true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AppUtills appUtills = new AppUtills(this);
        listViewNotification=(ListView)findViewById(R.id.listViewNotification);
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId", "0");
        String role = sharedPreferences.getString("role", "0");
        SharedPreferences notificationPref = getSharedPreferences("notification", Context.MODE_PRIVATE);
        String notificationJson = notificationPref.getString("notification","0");
        String finalUrl = url + userId + "/" + role;
        Log.d("finalURl",finalUrl);

        if(!AppUtills.isNetworkAvailable(this)){
            Toast.makeText(this,R.string.noInternet,Toast.LENGTH_SHORT).show();
            if(!notificationJson.equals("0")){
                try {
                    fillJsonData(new JSONObject(notificationJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            makeJsonRequest(finalUrl);
        }

    }


    private void makeJsonRequest(String url) {
        alertDialog=new SpotsDialog(this, R.style.CustomLoading);
        alertDialog.show();

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(activityClosed){return;}
                try {

                    if(response.getString("status").equals("success")){

                        fillJsonData(response);
                        SharedPreferences notiSharedPreferences = getSharedPreferences("notification", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=notiSharedPreferences.edit();
                        editor.putString("notification",response.toString());
                        editor.apply();
                        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor2=sharedPreferences.edit();
                        editor2.putString("unread_notifications","0");
                        editor2.apply();

                        alertDialog.dismiss();
                    }else{
                        Toast.makeText(NotificationDisplay.this,R.string.noData ,Toast.LENGTH_SHORT).show();
                    }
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
        AppController.getInstance().addToRequestQueue(jsonObjectRequest,"TAG JSON");

    }
    public void fillJsonData(JSONObject response){
        try {
            JSONArray jsonArray=response.getJSONArray("data");
            if(jsonArray.length()==0){
                Toast.makeText(this,"No notifications found",Toast.LENGTH_SHORT).show();
            }else{
                List<NotificationDto> notificationDtoList = new ArrayList<>();
                for (int i = 0; i <jsonArray.length() ; i++) {
                    JSONObject object=jsonArray.getJSONObject(i);
                    String id=object.getString("id");
                    String title=object.getString("message_subject");
                    String content=object.getString("message");
                    String status=object.getString("is_active");
                    String date=object.getString("date");
                    String time=object.getString("time");
                    NotificationDto notificationDto = new NotificationDto();
                    notificationDto.setNumber(i+1);
                    notificationDto.setId(id);
                    notificationDto.setTitle(title);
                    notificationDto.setContent(content);
                    notificationDto.setStatus(status);
                    notificationDto.setDate(date);
                    notificationDto.setTime(time);
                    notificationDtoList.add(notificationDto);
                }
                NotificationListAdapter notificationListAdapter = new NotificationListAdapter(this, notificationDtoList);
                listViewNotification.setAdapter(notificationListAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
