/*
 * Builds a POST body from the "did" and "caller" extras, sends it to User/GetCharges, and turns
 * each element of the reply's "result" array into one line of a simple list. The ArrayAdapter
 * wraps the list field itself, so rows appear by appending to that list and calling
 * notifyDataSetChanged. A modal dialog covers the single request made in onCreate and is dismissed
 * on success or error.
 */
package com.renlalix.medicaluser;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.GlobalVar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the treatments and prices of the doctor given by the "did" extra, or of every doctor of a
 * hospital when "caller" is 123 (from SearchHospital).
 */
public class ChargesListActivity extends PlainActivity {
    ProgressDialog pd;
    /**
     * Holds display strings only; the reply's other fields are dropped.
     */
    ArrayList<String> list;
    ArrayAdapter<String> adapter;

    public ChargesListActivity() {
        super("Charges", R.layout.activity_charges_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, list);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        JSONObject obj = new JSONObject();
        try {
            // did is null when the extra is absent, and JSONObject.put with a null value removes
            // the key, so the key is then not sent.
            obj.put("did", getIntent().getStringExtra("did"));
            // caller is sent as 0 when it was not passed.
            obj.put("caller", getIntent().getIntExtra("caller", 0));
        } catch (Exception e) {
        }
        String url = GlobalVar.ServerAddress + "User/GetCharges";
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optJSONArray returns null for a missing or non-array "result"; the loop
                        // condition then leaves the list empty instead of throwing.
                        JSONArray arr = response.optJSONArray("result");
                        for (int i = 0; arr != null && i < arr.length(); i++) {
                            JSONObject o = arr.optJSONObject(i);
                            // For example, name "X-ray" and price "500" give "X-ray - Rs. 500"; a
                            // missing field shows as an empty string.
                            list.add(o.optString("name") + " - Rs. " + o.optString("price"));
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
        // The dialog is shown before the request is queued so that pd is set when the callback
        // dismisses it; the final false makes it non-cancelable.
        pd = ProgressDialog.show(this, "Loading", "Please wait", true, false);
        CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
    }
}
