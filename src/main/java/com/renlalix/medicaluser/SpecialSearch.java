/*
 * Shows a four-column grid of specialty and service tiles, a free-text search box and an area
 * field, and launches HospBySpecActivity with the chosen term, the area text and the GPS
 * coordinates. onCreate builds the fixed tile list, wires the adapter and starts a GPSTracker. The
 * tile clicks and srchclick read the same area field through the static NewDashBoard.area and the
 * same tracker fields, so onCreate must run before either. The header shows the "uname" and "id"
 * preferences that UserLoginActivity stores on login, and other buttons open report, add-more,
 * alternative-treatment and medicine-order screens.
 */
package com.renlalix.medicaluser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpecialSearch extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<Pair<Integer,String>> mList;
    ImageAdapter adapter;
    SpecialAdapter special;
    EditText srch;
    GPSTracker tracker;
    static String lat,log;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_search);
        // Runs before the grid is populated, so every non-EditText view in the layout at this
        // point gets a touch listener that hides the keyboard; tiles the adapter adds later are
        // not covered.
        setupUI(findViewById(R.id.parent));
        TextView id=(TextView)findViewById(R.id.id);
        TextView nam=(TextView)findViewById(R.id.name);
        TextView title=(TextView)findViewById(R.id.llf);
        Typeface typetitle=Typeface.createFromAsset(getAssets(),"algerian.TTF");
        title.setTypeface(typetitle);
        Typeface face=Typeface.createFromAsset(getAssets(),"lobster1.4.otf");
        nam.setTypeface(face);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow=getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        id.setTypeface(face);
        // Both values fall back to "0" when no login has stored them yet.
        nam.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("uname","0"));
        id.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("id","0"));
        recyclerView=(RecyclerView)findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        recyclerView.setHasFixedSize(true);
        // Each pair holds a drawable resource for the tile background and the label shown under
        // it; the label is also the search term sent on click, so the tile labelled "Gastro" sends
        // srch="Gastro".
        mList=new ArrayList<Pair<Integer, String>>();
        mList.add(new Pair(R.drawable.h,"Gynecologist"));
        mList.add(new Pair(R.drawable.b,"Cardiologist"));
        mList.add(new Pair(R.drawable.d,"ENT"));
        mList.add(new Pair(R.drawable.c,"Ayurveda"));
        mList.add(new Pair(R.drawable.a,"Dentist"));
        mList.add(new Pair(R.drawable.e,"Dermatolog..."));
        mList.add(new Pair(R.drawable.f,"Gastro"));
        mList.add(new Pair(R.drawable.g,"General Phy..."));
        mList.add(new Pair(R.drawable.i,"Neurologist"));
        mList.add(new Pair(R.drawable.j,"Ophthalmol..."));
        mList.add(new Pair(R.drawable.k,"Orthopedist"));
        mList.add(new Pair(R.drawable.l,"Pediatrician"));
        mList.add(new Pair(R.drawable.m,"Psychiatrist"));
        mList.add(new Pair(R.drawable.n,"Physiothe..."));
        mList.add(new Pair(R.drawable.o,"Urologist"));
        mList.add(new Pair(R.drawable.p,"BloodBank"));
        mList.add(new Pair(R.drawable.r,"Ambulance"));
        adapter=new ImageAdapter();
        recyclerView.setAdapter(adapter);
        // Stores this screen's area field in a static of NewDashBoard; srchclick and the tile
        // clicks read its text from there, so it must be set before any click.
        NewDashBoard.area=(EditText)findViewById(R.id.area);
        tracker=new GPSTracker(this);
        srch=(EditText)findViewById(R.id.srch);
        // Asks for a fresh fix only when location is available but either coordinate is still
        // exactly zero; otherwise the tracker's current values are used as they are.
        if (tracker.canGetLocation() && (tracker.latitude==0 || tracker.longitude==0))
        tracker.getLocation();
    }

    /**
     * Click handler for the search button: sends the trimmed search text and area, and the
     * coordinates turned into strings by concatenation, e.g. a latitude of 0.0 is sent as "0.0"
     * when no fix was obtained.
     */
    public void srchclick(View view) {
        Intent intent=new Intent(this,HospBySpecActivity.class);
        intent.putExtra("srch",srch.getText().toString().trim());
        intent.putExtra("area",NewDashBoard.area.getText().toString().trim());
        intent.putExtra("log",""+tracker.longitude);
        intent.putExtra("lat",""+tracker.latitude);
        startActivity(intent);
    }
    /**
     * Walks the view tree depth first from the given root; the touch listener returns false so the
     * touch is not consumed and buttons and scrolling still receive it.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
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

    /**
     * Hides the soft keyboard using the window token of the touched view, with no extra hide
     * flags.
     */
    public void HideSoft(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void AddMore(View view) {
        startActivity(new Intent(this,AddMoreActivity.class));
    }
    /**
     * Binds the fixed mList to tiles; mList is only filled in onCreate, so the position captured
     * in each click listener keeps pointing at the same entry.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageHolder>
    {
        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(SpecialSearch.this).inflate(R.layout.image_item,parent,false);
            ImageHolder holder=new ImageHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, final int position) {
            // The drawable is set as the button background, so it is drawn to fill the button's
            // bounds.
            holder.img.setBackgroundResource(mList.get(position).first);
            holder.text.setText(mList.get(position).second);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(SpecialSearch.this,HospBySpecActivity.class);
                    intent.putExtra("srch",mList.get(position).second);
                    intent.putExtra("area",NewDashBoard.area.getText().toString().trim());
                    intent.putExtra("log",""+tracker.longitude);
                    intent.putExtra("lat",""+tracker.latitude);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
    class ImageHolder extends RecyclerView.ViewHolder
    {
        Button img;
        TextView text;
        LinearLayout lout;
        public ImageHolder(View itemView) {
            super(itemView);
            img=(Button) itemView.findViewById(R.id.img);
            text=(TextView)itemView.findViewById(R.id.text);
            lout=(LinearLayout)itemView.findViewById(R.id.parent);
        }
    }
    public void ShowMyReport(View view) {
        Intent intent=new Intent(this,MyReportActivity.class);
        startActivity(intent);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key, and the item is still passed on to the
        // superclass.
        if(item.getItemId()==android.R.id.home)onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    public void AlternetTreat(View view){
        Intent intent=new Intent(this,AlterntTreatment.class);
        startActivity(intent);
    }
    public void OrderMedicine(View view) {
        startActivity(new Intent(this,OrderMedicine.class));
    }
}
