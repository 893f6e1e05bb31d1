/*
 * Posts the stored user id to User/GetMyAppointments and adds each booking to list as a Doctor
 * row. The row's second line is the date, " at ", then the time; a date "12/03" and a time "10:30"
 * give "12/03 at 10:30". DoctorAdapter was handed this same list, so notifying it after the
 * additions is enough to redraw. There is no progress dialog, and the error listener does nothing,
 * so a failed request leaves the screen empty with no message.
 */
package com.renlalix.medicaluser;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.Doctor;
import com.renlalix.medicaluser.pojo.GlobalVar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the signed-in user's bookings: the doctor or lab, then the date and time.
 */
public class MyAppointments extends PlainActivity {

    ArrayList<Doctor> list = new ArrayList<>();

    public MyAppointments() {
        super("My Appointments", R.layout.activity_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final DoctorAdapter adapter = new DoctorAdapter(this, list);
        recyclerView.setAdapter(adapter);

        JSONObject obj = new JSONObject();
        try {
            // When no "id" is stored, "0" is sent as the uid.
            obj.put("uid", PreferenceManager.getDefaultSharedPreferences(this).getString("id", "0"));
        } catch (Exception e) {
        }

        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, GlobalVar.ServerAddress + "User/GetMyAppointments", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray jsonArray = response.optJSONArray("result");
                // Keeping the null check in the loop condition means a reply without a "result"
                // array runs zero times, and then the empty-list toast below shows.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    list.add(new Doctor(jsonObject.optString("dname"), jsonObject.optString("date") + " at " + jsonObject.optString("time")));
                }
                // This fires whenever no rows were added, whether the array was empty or absent.
                if (list.size() < 1) {
                    Toast.makeText(MyAppointments.this, "No Result Found", Toast.LENGTH_LONG).show();
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonRequest.setTag("get");
        CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
    }
}
