/*
 * Fetches the diets from User/GetDiet and shows them through a SimpleAdapter. Two lists grow in
 * step: diets holds the Diet objects and rows holds the maps the adapter draws. Because one entry
 * is added to each per item, a row's position also indexes its Diet when the tap dialog is built.
 * A progress dialog covers the load and is dismissed on a reply or an error.
 */
package com.renlalix.medicaluser;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.Diet;
import com.renlalix.medicaluser.pojo.GlobalVar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the diets from the server with their short text; a tap shows the whole text.
 */
public class LifeStyleActivity extends PlainActivity {
    ArrayList<Diet> diets = new ArrayList<>();
    /**
     * rows is the adapter's backing list. Change it only together with diets, or a tapped position
     * would open the wrong Diet.
     */
    ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    SimpleAdapter adapter;
    ProgressDialog pd;

    public LifeStyleActivity() {
        super("Life Style", R.layout.activity_plain_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = (ListView) findViewById(R.id.list);
        // Key "diet" fills text1 and key "short" fills text2 of the two-line layout. These keys
        // must match the ones put into each row map below.
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"diet", "short"}, new int[]{android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new AlertDialog.Builder(LifeStyleActivity.this).setTitle(diets.get(position).getDiet())
                        .setMessage(diets.get(position).getDesc()).setPositiveButton("OK", null).show();
            }
        });
        GetDiet();
    }

    private void GetDiet() {
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, GlobalVar.ServerAddress + "User/GetDiet", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getInt throws if an item has no "id", which ends the loop at that item;
                        // the items already added stay in both lists.
                        Diet diet = new Diet(jsonObject.getInt("id"), jsonObject.optString("diet"), jsonObject.optString("desc"));
                        diets.add(diet);
                        HashMap<String, String> row = new HashMap<>();
                        row.put("diet", diet.getDiet());
                        row.put("short", diet.getShortdesc());
                        rows.add(row);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try, so even when parsing stops partway the rows read so far
                // are drawn and the dialog closes.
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
        // The dialog is shown before the request is queued, so pd is already set when a listener
        // dismisses it.
        pd = ProgressDialog.show(this, "Loading Diets", "Please wait", true, false);
        CustomVolleyRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue().add(jsonRequest);
    }
}
