/*
 * Shows a list of offers fetched from the server and lets the user search them by area and
 * specialization. On creation, if the tracker can get a location with non-zero coordinates, the
 * coordinates are sent with empty search terms; SearchClick later sends the typed terms with
 * whatever coordinates were stored. Each response replaces arrayList, which OfferAdapter reads
 * directly to build the rows. A non-cancelable progress dialog covers each request until either
 * listener dismisses it, and requests are tagged with the activity so they can be dropped on
 * destroy. Touches outside text fields hide the keyboard.
 */
package com.renlalix.medicaluser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.GlobalVar;
import com.renlalix.medicaluser.pojo.Offers;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountActivity extends AppCompatActivity {

    TextView loc,msg;
    EditText srch,area;
    /**
     * Filled only by the response listener and read by OfferAdapter, so the adapter must be
     * notified after every change to it.
     */
    ArrayList<Offers> arrayList;
    RecyclerView recyclerView;
    OfferAdapter adapter;
    RequestQueue mQueue;
    ProgressDialog pd;
    GPSTracker tracker;

    /**
     * Kept as strings and sent exactly as stored, so "" means not given; the coordinates stay ""
     * when no location was read in onCreate.
     */
    String _srch="",_area="";
    String _lat="",_log="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        // Runs once, right after the layout is inflated, so it covers only the views that exist at
        // this point.
        setupUI(findViewById(R.id.parent));

        loc=(TextView)findViewById(R.id.crntloc);
        msg=(TextView)findViewById(R.id.msg);
        srch=(EditText) findViewById(R.id.srch);
        area=(EditText) findViewById(R.id.area);
        recyclerView=(RecyclerView)findViewById(R.id.recyclerview);

        arrayList = new ArrayList<>();
        adapter=new OfferAdapter();

        RecyclerView.LayoutManager lay=new LinearLayoutManager(DiscountActivity.this);
        recyclerView.setLayoutManager(lay);
        // Tells the RecyclerView that changes to the offer list do not resize the list view
        // itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        mQueue= CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

        tracker=new GPSTracker(DiscountActivity.this);

        Toolbar mActionBarToolbar=(Toolbar)findViewById(R.id.toolbar);
       setSupportActionBar(mActionBarToolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The stock back arrow is tinted white with SRC_ATOP so it shows against the toolbar.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        TextView titl=(TextView)findViewById(R.id.llf);
        // Asset names are case-sensitive, so the file name must match exactly.
        Typeface typetitle = Typeface.createFromAsset(getAssets(),"algerian.TTF");
        titl.setTypeface(typetitle);

        if (tracker.canGetLocation())
        {
            // If either coordinate is exactly 0.0, no request is sent here and the list stays
            // empty until the user searches.
            if(tracker.latitude==0.0 || tracker.longitude==0.0){
                tracker.getLocation();
            }
            else{
                try{
                    _lat=""+tracker.latitude;
                    _log=""+tracker.longitude;

                    GetDiscount();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }


    }

    @Override
    protected void onDestroy() {
        // A pending search must not answer into, or dismiss the dialog of, a destroyed screen.
        mQueue.cancelAll(this);
        super.onDestroy();
    }

    private void GetDiscount(){

        JSONObject obj=new JSONObject();
        try{
            obj.put("lat",_lat);
            obj.put("log",_log);
            obj.put("area",_area);
            obj.put("srch",_srch);

            Log.e("inp",obj.toString());
        }
        catch (Exception e){}
        String url;
        // Picks the endpoint: both terms empty (only possible from onCreate, since SearchClick
        // refuses that case) posts to GetLatestOffer1, and any non-empty term posts to
        // GetLatestOffer; for example area "x" with srch "" uses GetLatestOffer.
        if(_area.length()<1&&_srch.length()<1){
            url= GlobalVar.ServerAddress +"Doctor/GetLatestOffer1";
        }
        else{
            url= GlobalVar.ServerAddress +"Doctor/GetLatestOffer";
        }

        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest (Request.Method.POST, url ,obj,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Clearing first makes each response replace earlier results instead of appending
                // to them.
                arrayList.clear();

                JSONArray jsonArray1 = null;
                try {
                    Log.e("msg", response.toString());
                    JSONObject jsonRootObject = new JSONObject(response.toString());
                    jsonArray1 = jsonRootObject.getJSONArray("offers");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        // The opt getters yield 0 or an empty string for missing fields, so a
                        // sparse offer still becomes a row instead of throwing.
                        arrayList.add(new Offers(jsonObject.optInt("pid"),
                                jsonObject.optInt("isset"),
                                jsonObject.optInt("sid"),
                                jsonObject.optInt("did"),
                                jsonObject.optString("heading"),
                                jsonObject.optString("message"),
                                jsonObject.optString("fromdate"),
                                jsonObject.optString("todate"),
                                jsonObject.optString("areas"),
                                jsonObject.optString("areaids"),
                                jsonObject.optString("special"),
                                jsonObject.optString("cno"),
                                jsonObject.optString("dname")
                        ));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If "offers" is missing, getJSONArray throws, the list stays empty and "No Result
                // Found" is shown; a failure partway through keeps the offers parsed before it.
                if(arrayList.size()>0){

                    msg.setText("");
                }
                else{
                    msg.setText("No Result Found");
                }
                adapter.notifyDataSetChanged();

                pd.dismiss();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the dialog is closed, so the list and message keep showing the
                // previous results.
                pd.dismiss();
            }
        });

        // This tag is what cancelAll(this) in onDestroy matches.
        jsonRequest.setTag(this);
        // Indeterminate and not cancelable, so the user cannot close it; only the two listeners
        // dismiss it, and each call stores a new dialog in pd.
        pd= ProgressDialog.show(DiscountActivity.this,"Loading","Please wait",true,false);
        mQueue.add(jsonRequest);
        pd.show();



    }

    /**
     * Row count and contents come straight from the activity's arrayList, so the adapter has no
     * list of its own.
     */
    class OfferAdapter extends RecyclerView.Adapter<OfferHolder>{

        @Override
        public OfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=LayoutInflater.from(DiscountActivity.this).inflate(R.layout.discount_item,parent,false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time because holders are reused;
                    // NO_POSITION (e.g. a row being removed) would otherwise index the list at -1.
                    int pos=recyclerView.getChildAdapterPosition(v);
                    if(pos==RecyclerView.NO_POSITION) return;
                    Intent intent=new Intent(DiscountActivity.this,HospitalDetail.class);
                    intent.putExtra("did",""+arrayList.get(pos).getDid());
                    intent.putExtra("isdoc",true);
                    startActivity(intent);
                }
            });
            OfferHolder holder=new OfferHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(OfferHolder holder, int position) {
            // Final so the click listeners below keep the offer bound to this row at bind time.
            final Offers off=arrayList.get(position);
            holder.dname.setText("Doctor Name: "+off.getDname());
            holder.heading.setText("Heading: "+off.getHeading());
            // When isset is 1, the message text is used as an image URL for Picasso; otherwise it
            // is shown as text. Both branches set both visibilities because a recycled holder may
            // still carry the other layout.
            if(off.getIsset()==1){
                holder.message.setVisibility(View.GONE);
                holder.img.setVisibility(View.VISIBLE);
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog=new Dialog(DiscountActivity.this);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setContentView(R.layout.imageview);
                        ImageView img=(ImageView)dialog.findViewById(R.id.imgview);
                        // The same URL is loaded again at full size in a borderless dialog, with
                        // the launcher icon shown until it arrives.
                        Picasso.with(DiscountActivity.this).load(off.getMessage()).placeholder(R.mipmap.ic_launcher).into(img);
                        FloatingActionButton btn=(FloatingActionButton) dialog.findViewById(R.id.cancel);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {dialog.dismiss();}
                        });
                        dialog.show();
                    }
                });
                Picasso.with(DiscountActivity.this).load(off.getMessage()).placeholder(R.mipmap.ic_launcher).into(holder.img);
            }
            else{
                holder.message.setVisibility(View.VISIBLE);
                holder.img.setVisibility(View.GONE);
                holder.message.setText("Message: "+off.getMessage());
            }

            holder.special.setText("Specializations: "+off.getSpecial());
            holder.area.setText("Hospitals: "+off.getAreas()+"\nDate: "+off.getFrom()+" to "+off.getTo());
            // Reassigned on every bind so the button books the offer now in this row; each extra
            // is turned into a string by concatenation.
            holder.book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(DiscountActivity.this,SelectAppointment.class);
                    intent.putExtra("did",""+off.getDid());
                    intent.putExtra("docname",""+off.getDname());
                    intent.putExtra("dcno",""+off.getCno());
                    intent.putExtra("special",""+off.getSpecial());
                    intent.putExtra("sid",""+off.getSid());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }

    class OfferHolder extends RecyclerView.ViewHolder{

        TextView dname,heading,message,special,area;
        ImageView img;
        Button book;

        public OfferHolder(View itemView) {
            super(itemView);
            dname=(TextView)itemView.findViewById(R.id.name);
            heading=(TextView)itemView.findViewById(R.id.heading);
            message=(TextView)itemView.findViewById(R.id.message);
            special=(TextView)itemView.findViewById(R.id.special);
            area=(TextView)itemView.findViewById(R.id.area);
            img=(ImageView)itemView.findViewById(R.id.img);
            book=(Button) itemView.findViewById(R.id.book);
        }
    }

    public void SearchClick(View v){
        // Trimmed, so input made only of spaces counts as empty and triggers the prompt instead of
        // a request.
        _area=area.getText().toString().trim();
        _srch=srch.getText().toString().trim();

        if(_area.length()<=0&&_srch.length()<=0){
            Snackbar.make(v,"Please Enter Area and/or Specialization",Snackbar.LENGTH_SHORT).show();
        }
        else{
            GetDiscount();
        }

        // The keyboard is hidden whether or not a request was sent.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    // Hides the soft keyboard when any view other than a text field is touched
    public void setupUI(View view) {
        // Text fields are skipped so touching one can still bring up the keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    HideSoft(v);
                    // Returning false leaves the touch unconsumed, so clicks on the touched view
                    // still work.
                    return false;
                }
            });
        }
        // Recurses through every child, so nested views get the same listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }


    public void HideSoft(View v){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard with no extra conditions, using the window of the view passed
        // in.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tinted up arrow acts as the back button; super is still called afterwards.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
