/*
 * Shows on a map where the vehicle assigned to a stored user currently is, with its number plate
 * and driver number. onCreate picks the base URL from the saved role, and onCreateView decides
 * whether the child spinner is shown; either the spinner's selection or a direct call then reaches
 * doServerRequest. doServerRequest appends the chosen user's id to that URL, and makeJSONRequest
 * fetches the position. A usable response stores lat and lon in fields and asks for the map, whose
 * onMapReady reads those fields. While the fragment is resumed, a timer repeats the request every
 * 15 seconds, and activityClosed makes late callbacks return once the fragment is destroyed.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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

import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.Permissions;
import eton.school.sos_surkhet.utils.URLS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LocateMyBus extends Fragment implements AdapterView.OnItemSelectedListener, OnMapReadyCallback {

    private View rootView;
    private TextView textViewBusNumber, textViewDriverNumber;
    /**
     * lat and lon hold the last received position as text. makeJSONRequest writes them before
     * calling getMapAsync so that onMapReady can parse them.
     */
    private String lon,lat, avgSpeed;
    private AppUtills connector;
    /**
     * url is the base endpoint chosen in onCreate from the role, and doServerRequest appends a
     * user id to it. role is also read again in onCreateView to decide whether the spinner is
     * shown.
     */
    private String url, role;
    /**
     * Users stored locally. A spinner position indexes this list directly, because the spinner
     * entries are added in the same order.
     */
    private List<LoginDto> loginDtoList;
    private LoginDto loginDto;
    private List<String> nameList = new ArrayList<>();
    private SupportMapFragment mapFragment;
    /**
     * The last geocoded address line, used as the marker title. It is written on the geocoding
     * thread and read on the UI thread.
     */
    String addressBus;
    List<Address> addressListBus;
    private Spinner spinnerChild;
    private ProgressBar progressBar;
    private RelativeLayout relative;
    private ImageButton imageButtonRefresh;
    /**
     * Created in onResume and cancelled in onPause. A cancelled Timer cannot be scheduled again,
     * so each resume makes a new one.
     */
    private Timer autoUpdate;
    private Permissions permissions = new Permissions();
    /**
     * Set in onDestroy. The response and map callbacks check it and return, so they do not touch
     * the views of a destroyed fragment.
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
        connector = new AppUtills(getActivity());
        permissions.verifyMapPermissions(getActivity());
        loginDtoList = new LoginDataBaseHandler(getActivity()).getAllUserDetails();
        // When no role has been saved, the default "0" matches neither admin role, so the plain
        // vehicle URL is used.
        SharedPreferences preferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        role = preferences.getString("role", "0");
        if(role.equals("admin") || role.equals("superadmin")) {
            url = URLS.vechicle_url_teacher;
        } else {
            url = URLS.vehicle_url;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_locate_my_bus, container, false);

        initializeUIElemets();
        createProgressDialog(rootView);
        // Admin roles get no child choice, so doServerRequest falls back to the first stored user.
        if(role.equals("admin") || role.equals("superadmin")) {
            spinnerChild.setVisibility(View.GONE);
            relative.setVisibility(View.GONE);
        } else {
            // With exactly one stored user there is nothing to choose, so the spinner and its
            // container are hidden just as for admins.
            if(loginDtoList.size() == 1) {
                spinnerChild.setVisibility(View.GONE);
                relative.setVisibility(View.GONE);
            } else if (loginDtoList.size() > 1) {
                // The fragment outlives its view on the back stack, so the names of an earlier view
                // go first.
                nameList.clear();
                for (int i = 0; i < loginDtoList.size(); i++) {
                    String name = loginDtoList.get(i).getName();
                    nameList.add(name);
                }

                String[] children = new String[nameList.size()];

                nameList.toArray(children);

                // The adapter is attached while empty and filled afterwards. ArrayAdapter.add
                // notifies the spinner of each change by default.
                ArrayAdapter<String> spinnerNumberAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
                spinnerNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerChild.setAdapter(spinnerNumberAdapter);

                for (int j = 0; j < children.length; j++) {
                    spinnerNumberAdapter.add(children[j]);
                }
            }
        }

        // A visible spinner reports its initial selection through onItemSelected, and that call
        // makes the first request. A hidden spinner never does this, so the request is made here
        // instead.
        if(spinnerChild.getVisibility() == View.VISIBLE) {
            spinnerChild.setOnItemSelectedListener(this);
        } else if(spinnerChild.getVisibility() == View.GONE) {
            doServerRequest();
        }

        imageButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doServerRequest();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first run comes 15 seconds after resume, then one every 15 seconds. TimerTask runs
        // on a background thread, so the request is posted to the UI thread because it touches the
        // progress bar and text views.
        autoUpdate = new Timer();
        autoUpdate.schedule(new TimerTask() {
                          @Override
                          public void run() {
                              getActivity().runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      // update UI
                                      doServerRequest();
                                  }
                              });
                          }
                        }, 15000,15000);
    }


    @Override
    public void onPause() {
        // Stops further refreshes while the fragment is not in front. Each onResume schedules a
        // fresh timer, so the two calls stay paired.
        autoUpdate.cancel();
        super.onPause();
    }

    /**
     * getMapAsync calls onMapReady once the map is available. Each successful response calls it
     * again, so the marker is redrawn at the new position.
     */
    private void initializeMap() {
        mapFragment.getMapAsync(this);
    }

    private void initializeUIElemets() {
        textViewBusNumber = (TextView) rootView.findViewById(R.id.textViewVehicleNumberLocateBus);
        textViewDriverNumber = (TextView) rootView.findViewById(R.id.textViewDriverNumberLocateBus);
        spinnerChild = (Spinner) rootView.findViewById(R.id.spinnerChildVeh);
        relative = (RelativeLayout) rootView.findViewById(R.id.relativePrimary);
        imageButtonRefresh = (ImageButton) rootView.findViewById(R.id.buttonRefresh);
        // The map lives as a child fragment inside this fragment's layout, so it is looked up
        // through the child fragment manager.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        getActivity().setTitle("Vehicle Tracking");
    }

    private void makeJSONRequest(final String url) {
        // progressBar must already exist here. onCreateView calls createProgressDialog before any
        // doServerRequest for this reason.
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The bar is not hidden on this path, because the view is already gone.
                if (activityClosed) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                try {
                    // "success" is expected to carry a data object. "error" means no vehicle is
                    // assigned, and any other status gets the connectivity message. A missing key
                    // throws JSONException, which is only printed, after the bar has already been
                    // hidden.
                    String status = response.getString("status");
                    if(status.equals("success")) {
                        JSONObject data = response.getJSONObject("data");
                        lat = data.getString("lat");
                        lon = data.getString("lng");
                        String numberPlate = data.getString("number_plate");
                        String driverNumber = data.getString("driver_number");
                        avgSpeed = data.getString("average_speed");
                        // The coordinates arrive as strings, and the literal text "null" means
                        // there is no position. In that case the map is left as it was and only a
                        // toast is shown.
                        if(!lat.equals("null") && !lon.equals("null")) {
                            initializeMap();
                            textViewBusNumber.setText("Bus No: "+numberPlate);
                            textViewDriverNumber.setText("Driver's No: "+ driverNumber);
                        } else {
                            Toast.makeText(getActivity(), "Something went wrong! Please try again.", Toast.LENGTH_SHORT).show();
                        }

                    } else if (status.equals("error")) {
                        Toast.makeText(getActivity(),"Not assigned for transportation",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getActivity(), R.string.checkInternet, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Queued on the app-wide Volley queue through the AppController singleton, under the label
        // "tag".
        AppController.getInstance().addToRequestQueue(request, "tag");
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        doServerRequest();
    }

    private void doServerRequest() {
        // A visible spinner selects by index. For example, position 2 picks the third stored user,
        // and an id of 42 produces url + "42". When the spinner is hidden, the first user is
        // always taken.
        if (spinnerChild.getVisibility() == View.VISIBLE) {
            int childPosition = spinnerChild.getSelectedItemPosition();
            loginDto = loginDtoList.get(childPosition);
        } else if(spinnerChild.getVisibility() == View.GONE) {
            loginDto = loginDtoList.get(0);
        }
        int userId = loginDto.getId();
        String id = Integer.toString(userId);
        String finalUrl = url + id;
        // When offline, no request is queued and no cached position is shown; the user only gets a
        // toast.
        if (connector.isNetworkAvailable(getActivity()) == false) {
            Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
        } else {
            makeJSONRequest(finalUrl);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Runs after each getMapAsync. It reverse-geocodes at most one address for the marker title.
     * The lookup goes to the network, so it runs on a thread of its own and the map is updated on
     * the UI thread afterwards. If geocoding fails, addressBus keeps its earlier value, which may
     * still be unset.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        final Activity activity = getActivity();
        final Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        // The coordinates are parsed now, on the UI thread, so the worker thread uses this call's
        // values even if a later response overwrites lat and lon meanwhile.
        final double latitude = Double.parseDouble(lat), longitude = Double.parseDouble(lon);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The last argument of 1 asks for at most one result, and only its first
                    // address line is kept.
                    addressListBus = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addressListBus != null && !addressListBus.isEmpty()) {
                        addressBus = addressListBus.get(0).getAddressLine(0);
                        Log.d("ADDRESS", addressBus);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Map and view calls must run on the UI thread, so the result is handed back
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activityClosed) {
                            return;
                        }
                        MarkerOptions options = new MarkerOptions()
                                .position(new LatLng(latitude, longitude))
                                .title(addressBus)
                                .snippet("");
                        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
                        // Clearing first removes the previous marker, so only the latest position
                        // is shown.
                        googleMap.clear();
                        googleMap.addMarker(options);
                        // Zoom 17 is close to street level, centred on the bus.
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(latitude, longitude))
                                .zoom(17)
                                .build();

                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                        // Only setMyLocationEnabled needs location permission; the bus is shown
                        // without it.
                        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            googleMap.setMyLocationEnabled(true);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * The spinner is created in code rather than in the layout. It is added at 150 by 150 pixels,
     * centred in the page's RelativeLayout, and hidden until a request starts.
     */
    private void createProgressDialog(View rootView) {
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.locat_my_bus_relative_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(progressBar, params);
        progressBar.setVisibility(View.GONE);
    }

}
