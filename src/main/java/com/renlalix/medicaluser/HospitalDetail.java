/*
 * Posts the did and isdoc extras to the server's User/GetDetail and writes the reply's "result"
 * fields into four text views. A progress dialog, shown just before the request is queued, blocks
 * the screen until one of the two listeners dismisses it. If the reply has no "result" object, the
 * views keep whatever the layout gave them.
 */
package com.renlalix.medicaluser;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.GlobalVar;

import org.json.JSONObject;

/**
 * Shows the name, address, contact and specialization of the doctor or hospital given by the
 * "did" extra; "isdoc" tells which of the two it is.
 */
public class HospitalDetail extends PlainActivity {
    ProgressDialog pd;

    public HospitalDetail() {
        super("Details", R.layout.activity_hospital_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject obj = new JSONObject();
        try {
            obj.put("did", getIntent().getStringExtra("did"));
            // A caller that sets only "did" sends isdoc as false, because getBooleanExtra falls
            // back to its default.
            obj.put("isdoc", getIntent().getBooleanExtra("isdoc", false));
        } catch (Exception e) {
        }
        String url = GlobalVar.ServerAddress + "User/GetDetail";
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject res = response.optJSONObject("result");
                        // Each optString gives "" for a missing key, so a reply that lacks one
                        // field blanks that view instead of failing.
                        if (res != null) {
                            ((TextView) findViewById(R.id.name)).setText(res.optString("name"));
                            ((TextView) findViewById(R.id.addr)).setText(res.optString("addr"));
                            ((TextView) findViewById(R.id.cno)).setText(res.optString("cno"));
                            ((TextView) findViewById(R.id.special)).setText(res.optString("special"));
                        }
                        pd.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
            }
        });
        jsonRequest.setTag("get");
        // pd is assigned before the request is added, because both listeners dismiss it and must
        // find it set. The final false makes the dialog non-cancelable, so the user waits for a
        // reply or an error.
        pd = ProgressDialog.show(this, "Loading", "Please wait", true, false);
        CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
    }
}
