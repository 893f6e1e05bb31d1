/*
 * Loads the insurance companies from User/GetMyCompnyList into complist, which Pur_poli_Adapter
 * draws in the comp_list RecyclerView. onCreate creates the adapter before any data exists, asks
 * for CALL_PHONE if it is not yet granted, keeps the shared request queue in mQueue, and then
 * calls GetCompanies. The reply's "all" array becomes Compny objects. Whether or not parsing
 * succeeds, the adapter is refreshed and the dialog dismissed.
 */
package com.renlalix.medicaluser;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.Compny;
import com.renlalix.medicaluser.pojo.GlobalVar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every insurance company. The "caller" extra goes to the adapter: 100 (from a hospital
 * row) hides the purchase buttons.
 */
public class PurchasePolicy extends PlainActivity {
    ArrayList<Compny> complist;
    Pur_poli_Adapter adapter;
    RecyclerView recyclerView;
    RequestQueue mQueue;
    ProgressDialog pd;

    public PurchasePolicy() {
        super("Purchase Policy", R.layout.activity_purchase_policy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        complist = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.comp_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The caller value is 0 when the extra is absent, which leaves the adapter's purchase
        // buttons shown.
        adapter = new Pur_poli_Adapter(this, complist, getIntent().getIntExtra("caller", 0));
        recyclerView.setAdapter(adapter);
        // The adapter's call button dials only with CALL_PHONE granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // 100 is the request code. The permission prompt is asynchronous, and loading the
            // companies does not wait for the user's answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 100);
        }
        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        GetCompanies();
    }

    /**
     * cid -1 is no user: only "all", every company, is read from the reply.
     */
    public void GetCompanies() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cid", -1);
        } catch (Exception e) {
        }
        String url = GlobalVar.ServerAddress + "User/GetMyCompnyList";
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getJSONArray throws when "all" is missing; the catch below handles it, so
                    // the list simply stays empty.
                    JSONArray jsonArray = response.getJSONArray("all");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // A missing "id" makes getInt throw at that item and stops the loop, while
                        // the companies before it are kept.
                        complist.add(new Compny(jsonObject.getInt("id"), jsonObject.optString("name"), jsonObject.optString("addr"), jsonObject.optString("cno")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                pd.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
            }
        });
        jsonRequest.setTag("get");
        // pd is assigned before the request is queued, so both listeners find it set when they
        // dismiss it.
        pd = ProgressDialog.show(this, "Loading", "Please wait", true, false);
        mQueue.add(jsonRequest);
    }
}
