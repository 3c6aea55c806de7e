/*
 * Hosts the staff navigation drawer. It fills a ListView with titles from the staff_list array,
 * and a tap on an entry swaps the matching fragment into frame_container_staff. An
 * ActionBarDrawerToggle ties the drawer to the action bar's home button and keeps its icon in step
 * with drawer state and configuration changes. The logout menu item resets the shared "login"
 * preferences to "0" and returns to the Login screen, but only when a network is available.
 */
package eton.school.sos_surkhet.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.NavigationListAdapter;
import eton.school.sos_surkhet.fragments.fragments.Calender;
import eton.school.sos_surkhet.fragments.fragments.DashBoardTeacher;
import eton.school.sos_surkhet.fragments.fragments.LocateMyBus;
import eton.school.sos_surkhet.utils.AppUtills;

public class Staff extends AppCompatActivity implements AdapterView.OnItemClickListener {


    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView listViewStaff;
    private String[] types;
    private int[] images;
    NavigationListAdapter adapter;
    private AppUtills internetConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);

        drawerLayout = (DrawerLayout) findViewById(R.id.navigationDrawerStaff);
        listViewStaff = (ListView) findViewById(R.id.listViewStaff);
        types = getResources().getStringArray(R.array.staff_list);
        // Four entries, all of them the launcher icon.
        images = new int[]{R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher, R.mipmap.ic_launcher};
        adapter = new NavigationListAdapter(getApplicationContext(), types, images);
        listViewStaff.setAdapter(adapter);
        internetConnection = new AppUtills(this);
        // Both overrides only call super, so the toggle keeps its default open and close
        // behaviour.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        listViewStaff.setOnItemClickListener(this);
        drawerLayout.setDrawerListener(drawerToggle);
        // The first fragment is shown only on a fresh start. After recreation the fragment manager
        // restores whichever fragment was last shown.
        if (savedInstanceState == null) {
            displayView(0);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncing after the saved state has been restored makes the home indicator match whether
        // the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_staff, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps to open or close the drawer before any menu ids are
        // checked.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            // Logout is refused without a network, although the shown steps only rewrite local
            // preferences.
            if (AppUtills.isNetworkAvailable(Staff.this)) {
                SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Fields are reset to "0", the same default that other screens pass to getString
                // for these keys. commit writes synchronously, before Login starts.
                editor.putString("role", "0");
                editor.putString("userId", "0");
                editor.putString("class_id", "0");
                editor.putString("section_id", "0");
                editor.putString("sessionId", "0");
                editor.putString("section_code", "0");
                editor.commit();
                startActivity(new Intent(Staff.this, Login.class));
                finish();
                return true;

            } else {
                Toast.makeText(this, R.string.noInternet, Toast.LENGTH_SHORT).show();

            }
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes rotations on so the toggle's indicator stays correct.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        displayView(position);
    }

    /**
     * Positions 0, 1 and 2 map to Calender, DashBoardTeacher and LocateMyBus. Each call builds a
     * new instance and replaces whatever fragment is in the container. Any other position leaves
     * the fragment null, and only an error is logged.
     */
    private void displayView(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new Calender();

                break;
            case 1:
                fragment = new DashBoardTeacher();
                break;

            case 2:
                fragment = new LocateMyBus();
                break;


        }
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.frame_container_staff, fragment).commit();

            // Highlights the chosen entry and scrolls to it, then closes the drawer so the new
            // fragment is visible.
            listViewStaff.setItemChecked(position, true);
            listViewStaff.setSelection(position);
            setTitle("XXX SCHOOL");
            drawerLayout.closeDrawer(listViewStaff);


        } else {
            Log.e("PARENT", "Error in creating fragment");
        }
    }
}
