/*
 * Shows the slot's name, date and time extras, and BookAppointment posts the slot's did, date and
 * time to User/BookAppointment together with the signed-in user id and caller. A true "result"
 * closes the screen after a toast; any other reply keeps it open with a message so another time
 * can be picked. The caller extra, read once in onCreate, sets both the name label and the value
 * sent.
 */
package com.renlalix.medicaluser;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.GlobalVar;

import org.json.JSONObject;

/**
 * Shows the slot chosen in SelectAppointment and books it for the signed-in user. caller 100 means
 * the slot belongs to a lab.
 */
public class GetNewAppointment extends PlainActivity {

    ProgressDialog pd;
    /**
     * 0 when the extra is absent, which gives the Doctor label.
     */
    int caller;

    public GetNewAppointment() {
        super("Appointment", R.layout.activity_get_new_appointment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        caller = getIntent().getIntExtra("caller", 0);
        TextView name = (TextView) findViewById(R.id.name);
        TextView date = (TextView) findViewById(R.id.date);
        TextView time = (TextView) findViewById(R.id.time);
        // For example, caller 100 with dname "City Lab" shows "Lab: City Lab"; any other caller
        // shows "Doctor: " followed by the name.
        name.setText((caller == 100 ? "Lab: " : "Doctor: ") + getIntent().getStringExtra("dname"));
        date.setText("Date: " + getIntent().getStringExtra("date"));
        time.setText("Time: " + getIntent().getStringExtra("time"));
    }

    public void BookAppointment(View view) {
        JSONObject obj = new JSONObject();
        try {
            // The slot values come from the same launch extras that were shown, so the booking
            // matches what the user saw.
            obj.put("did", getIntent().getStringExtra("did"));
            obj.put("date", getIntent().getStringExtra("date"));
            obj.put("time", getIntent().getStringExtra("time"));
            // Falls back to "0" when no id is stored.
            obj.put("uid", PreferenceManager.getDefaultSharedPreferences(this).getString("id", "0"));
            obj.put("caller", caller);
        } catch (Exception e) {
        }

        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, GlobalVar.ServerAddress + "User/BookAppointment", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed first, so it is gone before the toast or finish.
                pd.dismiss();
                // false means someone else took the slot after it was shown as available.
                if (response.optBoolean("result")) {
                    Toast.makeText(GetNewAppointment.this, "Appointment Booked", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(GetNewAppointment.this, "This time is not available, please select another time", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog, and the screen stays open for another
                // try.
                pd.dismiss();
            }
        });

        jsonRequest.setTag("get");
        // Non-cancelable, so the modal dialog blocks a second tap on Book while the request runs.
        pd = ProgressDialog.show(this, "", "Please Wait", true, false);
        CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
    }
}
