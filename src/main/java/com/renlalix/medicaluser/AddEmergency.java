/*
 * On Save, takes a trimmed name and number and stores them, with the signed-in user's id, as one
 * row of the local emergency table that CallEmergencyActivity reads back by that id. Each save
 * opens and closes its own DbManager connection and then closes the screen.
 */
package com.renlalix.medicaluser;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Saves an emergency contact of the signed-in user in the local emergency table.
 */
public class AddEmergency extends PlainActivity {
    EditText name, cno;

    public AddEmergency() {
        super("Add Emergency", R.layout.activity_add_emergency);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = (EditText) findViewById(R.id.ename);
        cno = (EditText) findViewById(R.id.eno);
    }

    public void Save(View view) {
        DbManager db = new DbManager(this);
        db.openConnection();
        // Values are bound to the ? placeholders in the order uid, cno, name; empty fields are
        // stored as empty strings, and the table has no key, so the same contact can be saved
        // twice.
        db.Insert("insert into emergency(uid,cno,name)values(?,?,?)",
                PreferenceManager.getDefaultSharedPreferences(this).getString("id", "0"),
                cno.getText().toString().trim(), name.getText().toString().trim());
        db.closeConnection();
        Toast.makeText(this, "Emergency contact saved", Toast.LENGTH_SHORT).show();
        finish();
    }
}
