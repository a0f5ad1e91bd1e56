/*
 * Login screen: onCreate wires the username and password fields and a click listener on the
 * button, and onStart skips the screen when Firebase already has a signed-in user by opening
 * M3ULoadingActivity and finishing.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.datepicker.ViewClickListener;
import com.google.firebase.auth.FirebaseAuth;
import com.haxapps.waveiptv.R;

public class LoginActivity extends BaseActivity {
    public static final int DEFAULT_FLAGS = 0;

    public FirebaseAuth auth;
    public EditText usernameField, passwordField;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        auth = FirebaseAuth.getInstance();
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        Button loginButton = (Button) findViewById(R.id.loginButton);

        // Bouton de connexion
        loginButton.setOnClickListener(new ViewClickListener(this, 8));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Redirect if already logged in
        if (auth.getCurrentUser() != null) {
            // The check sits in onStart, after onCreate has set auth, so it runs on every return
            // to this screen.
            Intent intent = new Intent(this, M3ULoadingActivity.class);
            // CLEAR_TOP with NEW_TASK, plus finish, keeps the login screen off the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
