/*
 * Launcher screen that sets the toolbar as the action bar and sends each of its four buttons to
 * its own activity: about us, general notice, upcoming events or login.
 */
package eton.school.sos_surkhet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import eton.school.sos_surkhet.R;

/**
 * Launcher: the school's public entries (about us, general notice, upcoming events) and the way
 * to sign in.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // All four buttons share this activity as listener, and onClick picks the target by view
        // id, so a new button needs both a listener here and a case in the switch.
        findViewById(R.id.buttonAboutUs).setOnClickListener(this);
        findViewById(R.id.buttonGeneralNotice).setOnClickListener(this);
        findViewById(R.id.buttonUpComingEvents).setOnClickListener(this);
        findViewById(R.id.buttonLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other id matches no case and does nothing.
        switch (view.getId()) {
            case R.id.buttonAboutUs:
                startActivity(new Intent(this, AboutUs.class));
                break;
            case R.id.buttonGeneralNotice:
                startActivity(new Intent(this, GeneralNotice.class));
                break;
            case R.id.buttonUpComingEvents:
                startActivity(new Intent(this, UpComingEvents.class));
                break;
            // Login opens on top of this screen, which is not finished, so pressing back returns
            // here.
            case R.id.buttonLogin:
                startActivity(new Intent(this, Login.class));
                break;
        }
    }
}
