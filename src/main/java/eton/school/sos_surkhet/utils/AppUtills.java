package eton.school.sos_surkhet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eton.school.sos_surkhet.DTOs.EventsDto;
import eton.school.sos_surkhet.dataBase.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection check and the academic calendar parser.
 */
public class AppUtills {

    private Context context;

    public AppUtills(Context context) {
        this.context = context;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Replaces the stored calendar with the events of the academic-calendar answer:
     * {"status":"success","data":[{"title","detail","date":"yyyy-MM-dd" (AD),"bs","time"}, ...]}.
     * The whole answer is read first, so a malformed one leaves the stored events as they were.
     */
    public void parseCalenderJson(String json) {
        List<EventsDto> events = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject event = data.getJSONObject(i);
                String[] date = event.getString("date").split("-");
                events.add(new EventsDto(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]),
                        event.getString("title"), event.getString("detail"), event.getString("bs"), event.getString("time")));
            }
        } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }
        DatabaseHandler db = new DatabaseHandler(context);
        db.deleteAll();
        for (EventsDto event : events) {
            db.addEvent(event);
        }
    }
}
