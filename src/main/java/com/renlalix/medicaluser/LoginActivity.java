/*
 * Acts as the entry screen. When the default preferences hold islogin as true, it forwards to
 * NewDashBoard and closes at once; otherwise it offers sign in or register. Each button starts its
 * screen and finishes this one, so Back does not return here.
 */
package com.renlalix.medicaluser;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

/**
 * The start: a signed-in user goes on to the dashboard, anyone else picks sign in or register.
 */
public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("islogin", false)) {
            startActivity(new Intent(this, NewDashBoard.class));
            finish();
            // Returning here keeps setContentView and the toolbar setup from running on an
            // activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        TextView titl = (TextView) findViewById(R.id.llf);
        titl.setTypeface(Typeface.createFromAsset(getAssets(), "algerian.TTF"));
    }

    public void SignIn(View view) {
        startActivity(new Intent(this, UserLoginActivity.class));
        finish();
    }

    public void Register(View view) {
        startActivity(new Intent(this, RegistrationActivity.class));
        finish();
    }
}
