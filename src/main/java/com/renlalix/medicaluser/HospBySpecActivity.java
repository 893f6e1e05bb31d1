/*
 * Loads doctors once from User/GetDocBySpec using four search extras, parsing each reply element
 * with HospDoctorsList.ParseDoctor. The loaded doctors go into arrayList and the shown subset into
 * filterlist. Each edit of the search box passes both lists and the text to
 * HospDoctorsList.FilterByName and then refreshes HospitalAdapter, so filtering makes no further
 * request. CALL_PHONE is requested up front, and an error label shows when nothing loaded.
 */
package com.renlalix.medicaluser;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.GlobalVar;
import com.renlalix.medicaluser.pojo.Hospital;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the doctors matching the "srch", "area", "lat" and "log" extras (from the dashboard and
 * SpecialSearch). arrayList keeps everything loaded, and filterlist is what the adapter shows.
 */
public class HospBySpecActivity extends PlainActivity {
    HospitalAdapter adapter;
    RequestQueue mQueue;
    ArrayList<Hospital> arrayList, filterlist;
    RecyclerView recyclerView;
    ProgressDialog pd;
    TextView error;
    EditText srch;

    public HospBySpecActivity() {
        super("Doctors", R.layout.activity_hosp_by_spec);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        srch = (EditText) findViewById(R.id.srch);
        error = (TextView) findViewById(R.id.error);
        recyclerView = (RecyclerView) findViewById(R.id.hosp_list);
        arrayList = new ArrayList<>();
        filterlist = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells RecyclerView that content changes don't change its own size, so it can skip
        // relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        // The adapter holds filterlist itself, so every change must be made to that list object.
        adapter = new HospitalAdapter(this, filterlist, recyclerView);
        recyclerView.setAdapter(adapter);
        // Requested with code 100 without waiting for the answer; loading goes on either way.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 100);
        }
        mQueue = CustomVolleyRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();
        GetDoctors();
        // The same name filter as HospDoctorsList's.
        srch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including clearing the box.
                HospDoctorsList.FilterByName(arrayList, filterlist, s);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts the four extras to User/GetDocBySpec, appends each parsed element of the reply's
     * "medicin" array to arrayList, and then copies all of them into filterlist.
     */
    private void GetDoctors() {
        JSONObject obj = new JSONObject();
        try {
            // Absent extras are null, and put removes the key, so those fields are not sent.
            obj.put("srch", getIntent().getStringExtra("srch"));
            obj.put("area", getIntent().getStringExtra("area"));
            obj.put("lat", getIntent().getStringExtra("lat"));
            obj.put("log", getIntent().getStringExtra("log"));
        } catch (Exception e) {
        }
        String url = GlobalVar.ServerAddress + "User/GetDocBySpec";
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without a "medicin" array throws here before anything is
                            // added, leaving both lists empty.
                            JSONArray jsonArray1 = response.getJSONArray("medicin");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                arrayList.add(HospDoctorsList.ParseDoctor(jsonObject));
                            }
                            // filterlist is filled only after the loop ends; if an element fails
                            // to parse, the doctors already added stay in arrayList but none reach
                            // filterlist.
                            filterlist.addAll(arrayList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The label depends on arrayList, so 0 doctors shows it and 3 hide it;
                        // later filtering does not change it.
                        error.setVisibility(arrayList.size() < 1 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                        pd.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the dialog closes; the lists and the error label are left as they
                // were.
                pd.dismiss();
            }
        });

        jsonRequest.setTag("get");
        pd = ProgressDialog.show(HospBySpecActivity.this, "Loading", "Please wait", true, false);
        mQueue.add(jsonRequest);
    }
}
