/*
 * Searches for medical stores by a typed area and lists them. Tapping the icon at the right edge
 * of the search field posts the text and the user id, and the reply refills arrayList and family.
 * MedicalAdapter reads arrayList directly, so notifyDataSetChanged follows every reload. Tapping a
 * row opens the prescription screen for that store. A non-cancelable progress dialog covers the
 * screen from the time a request is sent until a Volley callback dismisses it.
 */
package com.renlalix.medicaluser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import org.json.JSONObject;

public class OrderMedicine extends AppCompatActivity {


    RecyclerView recyclerView;

    MedicalAdapter adapter;

    EditText srch;

    ProgressDialog pd;

    /**
     * Rows shown by the adapter; filled only by the search response and cleared at the start of
     * each response.
     */
    ArrayList<Hospital> arrayList;
    /**
     * This list is static and is seeded with the current user first. Every successful search
     * replaces the family members after the user with the server's "list1".
     */
    static ArrayList<Pair<Integer,String>>  family;

    /**
     * Comes from a shared queue instance; GetMedicals fetches it again before each request.
     */
    RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_medicine);

        setupUI(findViewById(R.id.parent));

        srch= (EditText) findViewById(R.id.srch);
        recyclerView= (RecyclerView) findViewById(R.id.medicallist);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        arrayList=new ArrayList();
        family=new ArrayList<>();
        // parseInt throws NumberFormatException if the stored id is not an integer; with nothing
        // stored, the default "0" gives id 0.
        int id=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("id","0"));
        // The user sits at index 0, which the response handler keeps when it replaces the rest.
        family.add(new Pair(id,PreferenceManager.getDefaultSharedPreferences(this).getString("uname","")));
        adapter=new MedicalAdapter();
        recyclerView.setAdapter(adapter);
        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext())
                .getRequestQueue();
        srch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon. The layout must give the field that icon, since its bounds are
                // read on every release.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the icon when its x lies within the icon's
                    // width of the field's right edge. For example, with a right edge of 1000 and
                    // an icon width of 60, x from 940 upward qualifies. That touch is consumed
                    // even when the text is blank, so no search starts then. Any other touch
                    // returns false and reaches the field normally.
                    if (event.getRawX() >= (srch.getRight() - srch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
                            .width())) {
                        if(srch.getText().toString().trim().length()>0)
                        {
                            GetMedicals();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        TextView titl= (TextView) findViewById(R.id.llf);

        Typeface typetitle=Typeface.createFromAsset(getAssets(),"algerian.TTF");
        titl.setTypeface(typetitle);
    }

    /**
     * The search field keeps its own listener because EditText views are skipped; every other view
     * in the tree loses any touch listener it had.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!((view instanceof EditText)))
        {

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    HideSoft(v);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }
    public void HideSoft(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),  InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }



    /**
     * Builds a POST body with the search text under "area" and the user id under "uid". A JSON
     * error while building is ignored, and the request is still sent with whatever was put.
     */
    private void GetMedicals()
    {

        JSONObject obj=new JSONObject();
        try {
            obj.put("area",srch.getText());
            obj.put("uid",PreferenceManager.getDefaultSharedPreferences(this).getString("id","0"));
        }catch (Exception e)
        {}
        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext())
                .getRequestQueue();
        String url= GlobalVar.ServerAddress+"User/GetMedicalswithfamily";
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // the response is already constructed as a JSONObject!
                        Log.e("result",""+response.toString());
                        // Clearing first means a reply that cannot be parsed leaves the list empty
                        // and the error view shown.
                        arrayList.clear();
                        try
                        {


                            JSONObject jsonRootObject = new JSONObject(response.toString());
                            //Get the instance of JSONArray that contains JSONObjects
                            JSONArray jsonArray1 = jsonRootObject.optJSONArray("result");
                            for(int i=0; i < jsonArray1.length(); i++){

                                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                // Each store becomes a Hospital from its "mid" id, name, address
                                // and contact number. getInt throws if "mid" is absent, which
                                // stops parsing at that entry while earlier entries stay.
                                arrayList.add(new Hospital(jsonObject.getInt("mid"),1,jsonObject.optString("sname"),jsonObject.optString("addr"),jsonObject.optString("cno"),"",""));
                            }

                            JSONArray jsonArray = jsonRootObject.optJSONArray("list1");
                            // subList(1, size) needs at least one entry, which onCreate
                            // guarantees; clearing this view removes those entries from family
                            // itself.
                            family.subList(1, family.size()).clear();
                            for(int i=0; i < jsonArray.length(); i++){

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                family.add(new Pair(jsonObject.getInt("uid"),jsonObject.optString("uname")));
                            }

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // The error view is shown for an empty result and hidden otherwise, so a
                        // later successful search hides it again.
                        if(arrayList.size()<1)
                        {
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }else
                        {
                            findViewById(R.id.error).setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        // The dialog is dismissed here and in the error listener, so it goes away
                        // once either callback runs.
                        pd.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the list and the error view keep their state from before the
                // request.
                Log.e("result",""+error.getMessage());
                pd.dismiss();
            }
        });

        // add the request object to the queue to be executed
        jsonRequest.setTag("get");

        // The dialog is created before the request is queued, so pd is already set when a callback
        // dismisses it. It is indeterminate and the user cannot cancel it.
        pd=ProgressDialog.show(this,"Getting Medicals","Please wait",true,false);
        mQueue.add(jsonRequest);
        pd.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the three text views of one medical_item row.
     */
    class MedicalHolder extends RecyclerView.ViewHolder
    {
        TextView name,addr,cno;

        public MedicalHolder(View itemView) {
            super(itemView);
            name= (TextView) itemView.findViewById(R.id.name);
            addr= (TextView) itemView.findViewById(R.id.addr);
            cno= (TextView) itemView.findViewById(R.id.cno);
        }
    }
    class MedicalAdapter extends RecyclerView.Adapter<MedicalHolder>
    {


        @Override
        public MedicalHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The row's position is looked up at click time rather than kept from binding, so it
            // stays correct after the list changes. NO_POSITION means the row is not tied to
            // adapter data, for instance during a layout change.
            final View   root=LayoutInflater.from(OrderMedicine.this).inflate(R.layout.medical_item,parent,false);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=recyclerView.getChildAdapterPosition(root);
                    if(pos==RecyclerView.NO_POSITION) return;
                    Intent intent=new Intent(OrderMedicine.this,ShowPrescription.class);
                    // The store id is sent as a string along with its name, and the prescription
                    // screen is started for a result with request code 200.
                    intent.putExtra("medical",""+arrayList.get(pos).getId());
                    intent.putExtra("name",arrayList.get(pos).getName());

                    startActivityForResult(intent,200);


                }
            });
            MedicalHolder holder=new MedicalHolder(root);

            return holder;
        }

        @Override
        public void onBindViewHolder(MedicalHolder holder, int position) {
            // Concatenating with "" turns a null field into the text "null" instead of throwing.
            holder.name.setText(""+arrayList.get(position).getName());
            holder.cno.setText(""+arrayList.get(position).getCno());
            holder.addr.setText(""+arrayList.get(position).getAdd());

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }
}
