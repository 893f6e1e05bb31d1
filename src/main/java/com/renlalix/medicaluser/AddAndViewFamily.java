/*
 * Loads the signed-in user's family from the server into one list, and keeps that list in step
 * with the results of child screens. onCreate reads the user id, wires the list to FamilyAdapter
 * and starts GetFamily. AddMember opens registration, and its result goes through onActivityResult
 * into AddFamily, which appends the member only after the server confirms. Every change edits
 * users in place and then calls notifyDataSetChanged, because the adapter holds the same list
 * object. A modal progress dialog in pd covers each request and is dismissed on both success and
 * error.
 */
package com.renlalix.medicaluser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.GlobalVar;
import com.renlalix.medicaluser.pojo.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's family members. A new member is registered by RegistrationActivity (caller 3,
 * result 200) and then linked to the user; a tap edits a member in EditProfile (result 300).
 */
public class AddAndViewFamily extends PlainActivity {
    /**
     * This is the single list the adapter displays, so it is only appended to or edited in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<UserInfo> users;
    FamilyAdapter adapter;
    RecyclerView recyclerView;
    RequestQueue mQueue;
    /**
     * Holds the dialog of the latest request; each callback dismisses whatever pd refers to when
     * that callback runs.
     */
    ProgressDialog pd;
    /**
     * The signed-in user's id, read from the default preferences key "id"; it is "0" when none is
     * stored and is sent to the server as it is.
     */
    String uid;

    public AddAndViewFamily() {
        super("Family", R.layout.activity_add_and_view_family);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = PreferenceManager.getDefaultSharedPreferences(this).getString("id", "0");
        users = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.family_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same users list, so later changes to users need only
        // notifyDataSetChanged.
        adapter = new FamilyAdapter(this, users, recyclerView);
        recyclerView.setAdapter(adapter);
        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        GetFamily();
    }

    /**
     * Posts {"uid": uid} to User/GetFamily and appends each element of the reply's "result" array
     * as a UserInfo. It appends without clearing users, so it relies on being called once, from
     * onCreate.
     */
    private void GetFamily() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", uid);
        } catch (Exception e) {
        }
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, GlobalVar.ServerAddress + "User/GetFamily", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without a "result" array throws here; the catch skips parsing, but
                    // the lines below still refresh the list and close the dialog.
                    JSONArray jsonArray = response.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject o = jsonArray.getJSONObject(i);
                        // optString yields "" for a missing field, so a partial element still
                        // becomes a row; the keys are passed in the order id, uname, cno, dob,
                        // email, policy, gender, emr, bgroup.
                        users.add(new UserInfo(o.optString("id"), o.optString("uname"), o.optString("cno"), o.optString("dob"), o.optString("email"), o.optString("policy"), o.optString("gender"), o.optString("emr"), o.optString("bgroup")));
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
                // On a network or HTTP error the dialog closes and the list stays as it was, with
                // no message.
                pd.dismiss();
            }
        });
        jsonRequest.setTag("get");
        // The dialog is shown before the request is queued, so pd is already set when either
        // callback later runs on the main thread; the final false makes it non-cancelable.
        pd = ProgressDialog.show(this, "Loading", "Please wait", true, false);
        mQueue.add(jsonRequest);
    }

    /**
     * Links the newly registered member to the user and lists them once the server agrees.
     */
    private void AddFamily(final UserInfo member) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", uid);
            // fid is the new member's id, which registration returned under "rid".
            obj.put("fid", member.getId());
        } catch (Exception e) {
        }
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, GlobalVar.ServerAddress + "User/AddFamily", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean gives false for a missing or non-boolean "result", so such a reply
                // counts as a refusal and the member is not listed.
                if (response.optBoolean("result")) {
                    users.add(member);
                    adapter.notifyDataSetChanged();
                    Snackbar.make(recyclerView, "Member added successfully", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(recyclerView, "Can't add member please tryagain later", Snackbar.LENGTH_SHORT).show();
                }
                pd.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error closes the dialog without a Snackbar, and the member is not listed.
                pd.dismiss();
            }
        });
        jsonRequest.setTag("get");
        pd = ProgressDialog.show(this, "Adding Member", "Please wait", true, false);
        mQueue.add(jsonRequest);
    }

    /**
     * Opens RegistrationActivity with caller 3 and the user's id; its RESULT_OK reply arrives in
     * onActivityResult as request 200.
     */
    public void AddMember(View view) {
        Intent intent = new Intent(AddAndViewFamily.this, RegistrationActivity.class);
        intent.putExtra("caller", 3);
        intent.putExtra("id", uid);
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child, or one that returns no Intent, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bundle b = data.getExtras();
        if (requestCode == 200) {
            // The new member's id is read under "rid" and the blood group under "bgup"; AddFamily
            // then decides whether the member is shown.
            AddFamily(new UserInfo(b.getString("rid"), b.getString("name"), b.getString("cno"), b.getString("dob"), b.getString("email"), b.getString("policy"), b.getString("gender"), b.getString("emr"), b.getString("bgup")));
        } else if (requestCode == 300) {
            // EditProfile sends back the member's id with the saved values.
            for (int i = 0; i < users.size(); i++) {
                // Every entry whose id matches is replaced, not just the first; if none matches,
                // the list is unchanged but still refreshed.
                if (users.get(i).getId().equals(b.getString("id"))) {
                    // The blood group is read under "brup", the key EditProfile puts.
                    users.set(i, new UserInfo(b.getString("id"), b.getString("name"), b.getString("cno"), b.getString("dob"), b.getString("email"), b.getString("policy"), b.getString("gender"), b.getString("emr"), b.getString("brup")));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
