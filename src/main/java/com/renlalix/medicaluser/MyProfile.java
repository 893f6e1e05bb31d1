/*
 * Copies six strings from the default preferences into six text views, pairing views[i] with
 * keys[i]. A key that was never stored shows as empty text.
 */
package com.renlalix.medicaluser;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

/**
 * Shows the profile that sign-in and registration keep in the preferences.
 */
public class MyProfile extends PlainActivity {
    public MyProfile() {
        super("My Profile", R.layout.activity_my_profile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int[] views = {R.id.name, R.id.id, R.id.cno, R.id.dob, R.id.gender, R.id.email};
        // keys must keep the same count and order as views: the loop runs to views.length and
        // indexes both arrays with the same i.
        String[] keys = {"uname", "id", "cno", "dob", "gender", "email"};
        for (int i = 0; i < views.length; i++) {
            ((TextView) findViewById(views[i])).setText(pref.getString(keys[i], ""));
        }
    }
}
