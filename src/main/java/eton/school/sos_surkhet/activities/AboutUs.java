/*
 * Shows the school's profile: its text, its address, contact buttons and a map pin. With a
 * connection it fetches the profile JSON and caches the whole response in the "aboutUs"
 * preferences; offline it re-reads that cached copy. Both paths feed parseJson, which fills the
 * contact fields and, given coordinates, asks the map fragment for its map. onMapReady then
 * reverse-geocodes the coordinates for the marker title, and onClick uses the fields parseJson
 * set, so the buttons only have targets after one of the two load paths has succeeded.
 */
package eton.school.sos_surkhet.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import dmax.dialog.SpotsDialog;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.Permissions;
import eton.school.sos_surkhet.utils.URLS;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    private CustomTextView textViewAboutUs,textViewAddress;
    private AppUtills connection;
    private ImageButton imageButtonWeb,imageButtonPhone,imageButtonEmail,imageButtonFacebook,imageButtonTwitter;
    /**
     * Raw strings copied from the "data" object by parseJson; lat and lng stay strings here and
     * are parsed to doubles in onMapReady, the rest are read by onClick.
     */
    private String lat,lng,fbLink,twLink,email,phone;
    private Permissions permissions = new Permissions();
    private SupportMapFragment mapFragment;
    /**
     * First address line from reverse geocoding, used as the marker title; it keeps its earlier
     * value (null at first) when geocoding fails or returns no address.
     */
    String schoolAddress;
    List<Address> addressList;
    private Toolbar toolbar;
    private RelativeLayout relative;
    /**
     * Created afresh for each request in makeJSONRequest and dismissed from the Volley callbacks.
     */
    private SpotsDialog alertDialog;
    private ImageView imageViewLocation;

    //boolean to helpcancel the activity  if this activity is destroyed.
    private boolean activityClosed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Views are looked up before any load path runs because the offline branch calls parseJson
        // synchronously, and parseJson writes straight into these views.
        initializeUIElements();

        setSupportActionBar(toolbar);

        connection = new AppUtills(AboutUs.this);

        // Location permissions are requested up front; onMapReady draws the marker only if both
        // fine and coarse location are granted by the time the map is ready.
        permissions.verifyMapPermissions(AboutUs.this);

        if (connection.isNetworkAvailable(AboutUs.this)) {
            makeJSONRequest(URLS.getAboutUs_url);
        }
        else {
            // "0" is the default meaning nothing was cached yet; in that case parseJson never
            // runs, so the text, address and map stay as the layout defines them.
            SharedPreferences pref = getSharedPreferences("aboutUs", MODE_PRIVATE);
            String storedAboutUs = pref.getString("aboutUs","0");

            if (!storedAboutUs.equals("0")){
                try {
                    JSONObject aboutUsObject = new JSONObject(storedAboutUs);
                    // The cached string is the full response saved by makeJSONRequest, so it still
                    // has the "data" wrapper parseJson expects.
                    parseJson(aboutUsObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every button routes to onClick, which switches on the view id.
        imageButtonWeb.setOnClickListener(this);
        imageButtonPhone.setOnClickListener(this);
        imageButtonEmail.setOnClickListener(this);
        imageButtonFacebook.setOnClickListener(this);
        imageButtonTwitter.setOnClickListener(this);
    }

    public void initializeUIElements(){
        textViewAboutUs = (CustomTextView) findViewById(R.id.textViewAboutUs);
        textViewAddress = (CustomTextView) findViewById(R.id.textViewAddress);
        imageButtonWeb = (ImageButton) findViewById(R.id.imageButtonWeb);
        imageButtonPhone = (ImageButton) findViewById(R.id.imageButtonPhone);
        imageButtonEmail = (ImageButton) findViewById(R.id.imageButtonEmail);
        imageButtonFacebook = (ImageButton) findViewById(R.id.imageButtonFb);
        imageButtonTwitter = (ImageButton) findViewById(R.id.imageButtonTw);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapViewAboutUs);
        relative = (RelativeLayout) findViewById(R.id.relativeContacts);
        imageViewLocation = (ImageView) findViewById(R.id.imageViewLocation);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Issues a GET through the app-wide Volley queue and shows a loading dialog until a callback
     * arrives. A response whose "status" is "success" is rendered and then saved verbatim, so the
     * next offline launch shows exactly what was last shown online; any other status only shows a
     * toast.
     */
    private void makeJSONRequest(String url){

        alertDialog = new SpotsDialog(AboutUs.this,R.style.CustomLoading);
        alertDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                //return if this activity is destroyed
                if (activityClosed){
                    return;
                }
                try {
                    if (response.getString("status").equals("success")) {
                        parseJson(response);

                        //storing the response into shared preference
                        SharedPreferences.Editor editor = getSharedPreferences("aboutUs", MODE_PRIVATE).edit();
                        // String.valueOf on a JSONObject yields its JSON text, which onCreate
                        // turns back into an object with new JSONObject.
                        editor.putString("aboutUs", String.valueOf(response));
                        editor.apply();

                    } else{
                        Toast.makeText(AboutUs.this, "Something went wrong !", Toast.LENGTH_SHORT).show();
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
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "");

    }

    /**
     * Every key is read with getString, so a missing key throws JSONException and skips the rest
     * of the block; fields assigned before that key keep their new values and later ones keep
     * their old ones. An empty address leaves the location icon as it was, and an empty lat or lng
     * skips the map and shows a toast instead.
     */
    public void parseJson(JSONObject response){

        // Made visible before parsing, so the contact row appears even if a key below is missing.
        relative.setVisibility(View.VISIBLE);
        String aboutUs,address;
        try {
            JSONObject jsonObject = response.getJSONObject("data");
            aboutUs = jsonObject.getString("about_us");
            address = jsonObject.getString("address");
            lat = jsonObject.getString("lat");
            lng = jsonObject.getString("lng");
            fbLink = jsonObject.getString("facebook_link");
            twLink = jsonObject.getString("twitter_link");
            email = jsonObject.getString("email");
            phone = jsonObject.getString("phone_number");
            textViewAboutUs.setText(aboutUs);
            if (!address.equals("")){
                imageViewLocation.setVisibility(View.VISIBLE);
                textViewAddress.setText(address);
            }

            if (!lat.equals("") && !lng.equals("")) {
                ///map related classes
                mapFragment.getMapAsync(this);
            }
            else{
                Toast.makeText(this, "No latitude or longitude defined", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageButtonWeb:
                if (connection.isNetworkAvailable(AboutUs.this)){
                    Intent intentWeb = new Intent(Intent.ACTION_VIEW);
                    intentWeb.setData(Uri.parse("http://www.school-site.example"));
                    startActivity(intentWeb);
                }
                else {
                    Toast.makeText(AboutUs.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imageButtonPhone:
                // The grant is checked right after the request call; if it is not present at that
                // moment, this tap starts no call and the user has to tap again once it is
                // granted.
                permissions.verifyPhonePermissions(AboutUs.this);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                    // A phone value of "123", for example, becomes "tel:123"; ACTION_CALL dials
                    // directly instead of opening the dialer, which is why the CALL_PHONE grant is
                    // checked first.
                    String phoneUri = "tel:" + phone;
                    Log.d("PHONE",phone);
                    Intent intentPhone = new Intent(Intent.ACTION_CALL);
                    intentPhone.setData(Uri.parse(phoneUri));
                    startActivity(intentPhone);
                }
                break;
            case R.id.imageButtonEmail:
                if (connection.isNetworkAvailable(AboutUs.this)){
                    String[] TO = {email};
                    Intent intentMail = new Intent(Intent.ACTION_SEND);
                    // setType clears data set earlier on the Intent, so the recipient reaches the
                    // mail app only through EXTRA_EMAIL.
                    intentMail.setData(Uri.parse("mailto:"));
                    intentMail.setType("text/plain");
                    intentMail.putExtra(Intent.EXTRA_EMAIL, TO);
                    intentMail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {

                        startActivity(Intent.createChooser(intentMail, "Send mail..."));

                        finish();
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(AboutUs.this,"There is no email client installed.", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(AboutUs.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imageButtonFb:
                if (connection.isNetworkAvailable(AboutUs.this)) {
                    if (!fbLink.equals("")) {
                        Intent intentFb = new Intent(Intent.ACTION_VIEW);
                        intentFb.setData(Uri.parse(fbLink));
                        try {
                            startActivity(Intent.createChooser(intentFb, "Open Facebook"));
                            finish();
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(AboutUs.this, "There is no facebook client installed.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AboutUs.this, "No facebook account added by school", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(AboutUs.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imageButtonTw:
                if (connection.isNetworkAvailable(AboutUs.this)) {
                    if (!twLink.equals("")) {
                        Intent intentTw = new Intent(Intent.ACTION_VIEW);
                        intentTw.setData(Uri.parse(twLink));
                        try {
                            startActivity(Intent.createChooser(intentTw, "Open Twitter"));
                            finish();
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(AboutUs.this, "There is no twitter client installed.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AboutUs.this, "No twitter account added by school", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(AboutUs.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try {
            addressList = geocoder.getFromLocation(
                    Double.parseDouble(lat), Double.parseDouble(lng), 1);
            schoolAddress = addressList.get(0).getAddressLine(0);
            Log.d("ADDRESS", schoolAddress);

        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

            LatLng latlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            MarkerOptions makerOptions = new MarkerOptions().position(latlng).title(schoolAddress);
            makerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
            googleMap.addMarker(makerOptions);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)))      // Sets the center of the map to the school location
                    .zoom(17)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // setMyLocationEnabled needs a location permission, which the enclosing check
            // guarantees here.
            googleMap.setMyLocationEnabled(true);

        }


    }
}
