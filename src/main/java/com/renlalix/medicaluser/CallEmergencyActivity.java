/*
 * In onCreate, reads every emergency row stored for the signed-in user id into contacts and shows
 * each as name over number in a two-line list. The same contacts list backs both the SimpleAdapter
 * and the click handler, so a tapped row's position indexes its number directly. A tap places a
 * call through ACTION_CALL, and the permission check is the last step of onCreate.
 */
package com.renlalix.medicaluser;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the signed-in user's emergency contacts from the local emergency table; a tap calls one.
 */
public class CallEmergencyActivity extends PlainActivity {
    /**
     * Each map holds the keys "name" and "cno", which the adapter's from-array binds to text1 and
     * text2.
     */
    ArrayList<HashMap<String, String>> contacts = new ArrayList<>();

    public CallEmergencyActivity() {
        super("Emergency", R.layout.activity_plain_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DbManager db = new DbManager(this);
        db.openConnection();
        // Rows are filtered by the user id from default preferences ("0" when none is stored); the
        // query has no ORDER BY, so rows come in SQLite's own order.
        Cursor c = db.Select("select name,cno from emergency where uid=?",
                PreferenceManager.getDefaultSharedPreferences(this).getString("id", "0"));
        while (c.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("name", c.getString(0));
            row.put("cno", c.getString(1));
            contacts.add(row);
        }
        // The cursor and connection are closed before the list is built, since contacts already
        // holds the strings it needs.
        c.close();
        db.closeConnection();

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
                new String[]{"name", "cno"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contacts.get(position).get("cno")));
                // Without CALL_PHONE, requested below with code 100, the tap does nothing.
                if (ActivityCompat.checkSelfPermission(CallEmergencyActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }
        });
        // This request comes after the list and listener are set up, so the list shows whether or
        // not the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 100);
        }
    }
}
