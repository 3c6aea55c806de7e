/*
 * Sign-in screen with two paths: the login button shows DialogScanner with the typed username, and
 * the scanner button starts the Scanner activity.
 */
package eton.school.sos_surkhet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.fragments.fragments.DialogScanner;

/**
 * Sign-in: the username typed here goes to DialogScanner, which asks for the passcode; the QR
 * button opens Scanner instead.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        // The activity itself listens to both buttons, and onClick tells them apart by view id.
        findViewById(R.id.buttonLogin).setOnClickListener(this);
        findViewById(R.id.buttonScanner).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonLogin:
                // The username is read at tap time and passed as typed, even when empty; the
                // dialog is shown under the tag login through the support fragment manager.
                new DialogScanner(this, editTextUsername.getText().toString()).show(getSupportFragmentManager(), "login");
                break;
            case R.id.buttonScanner:
                startActivity(new Intent(this, Scanner.class));
                break;
        }
    }
}
