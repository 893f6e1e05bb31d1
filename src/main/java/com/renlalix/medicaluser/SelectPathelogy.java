/*
 * Posts an empty body to User/GetPathology and fills labs with Hospital rows, each with sid -1 and
 * empty imgs. The inner LabAdapter shows them using the doc_list row layout and DoctorHolder. A
 * tap maps the row view back to its adapter position and starts SelectAppointment with the lab's
 * details as string extras plus caller 100. No progress dialog is shown, and an error leaves the
 * list empty with no message.
 */
package com.renlalix.medicaluser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.GlobalVar;
import com.renlalix.medicaluser.pojo.Hospital;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the pathology labs; a tap opens SelectAppointment for the lab, whose "caller" extra makes
 * it ask for lab slots.
 */
public class SelectPathelogy extends PlainActivity {

    ArrayList<Hospital> labs = new ArrayList<>();
    RecyclerView recyclerView;

    public SelectPathelogy() {
        super("Pathology", R.layout.activity_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final LabAdapter adapter = new LabAdapter();
        recyclerView.setAdapter(adapter);

        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, GlobalVar.ServerAddress + "User/GetPathology", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray jsonArray = response.optJSONArray("result");
                // Putting the null check in the loop condition makes a reply without "result" add
                // nothing.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // optInt gives 0 for a missing id. sid is set to -1 for every lab, so the
                    // "sid" extra sent on a tap is always "-1".
                    labs.add(new Hospital(jsonObject.optInt("id"), -1, jsonObject.optString("name"), jsonObject.optString("addr"), jsonObject.optString("cno"), jsonObject.optString("special"), ""));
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

    /**
     * As an inner class, the adapter reads labs and recyclerView straight from the activity. Its
     * item count follows labs.size(), so calling notifyDataSetChanged after the additions is
     * enough to show new rows.
     */
    class LabAdapter extends RecyclerView.Adapter<DoctorHolder> {

        @Override
        public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectPathelogy.this).inflate(R.layout.doc_list, parent, false);
            // The listener is attached once per created view, not on each bind. That is why it
            // looks up the row's position at click time instead of capturing it here.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = recyclerView.getChildAdapterPosition(v);
                    // NO_POSITION comes back when the view is no longer bound to an adapter item,
                    // and the click is then ignored.
                    if (pos == RecyclerView.NO_POSITION) return;
                    Hospital lab = labs.get(pos);
                    Intent intent = new Intent(SelectPathelogy.this, SelectAppointment.class);
                    // Prefixing with "" turns each value into a String, so an id of 7 travels as
                    // "7" and the sid -1 travels as "-1".
                    intent.putExtra("did", "" + lab.getId());
                    intent.putExtra("docname", "" + lab.getName());
                    intent.putExtra("dcno", "" + lab.getCno());
                    intent.putExtra("special", "" + lab.getSpecial());
                    intent.putExtra("sid", "" + lab.getSid());
                    intent.putExtra("caller", 100);
                    startActivity(intent);
                }
            });
            DoctorHolder holder = new DoctorHolder(view);
            // The call button is hidden once, when the holder is built, and stays hidden for every
            // lab the holder is later bound to.
            holder.call.setVisibility(View.GONE);
            return holder;
        }

        @Override
        public void onBindViewHolder(DoctorHolder holder, int position) {
            holder.name.setText(labs.get(position).getName());
            // The second line joins the address and the speciality with a newline.
            holder.add.setText(labs.get(position).getAdd() + "\n" + labs.get(position).getSpecial());
        }

        @Override
        public int getItemCount() {
            return labs.size();
        }
    }
}
