/*
 * Shows the signed-in user's company entries in a list that can be narrowed by a name prefix, and
 * lets the user record an existing policy for themselves or a family member through a dialog.
 * onCreate reads the user id from the default shared preferences and starts two POST requests. One
 * fills the user's entries and the full company list, and the other fills the family members. It
 * then builds the adapters, the add dialog and the filter. complist holds every loaded entry and
 * filterlist the shown subset, and a successful AddToServer reply can append to both. The current
 * locality is shown when the location tracker has a fix.
 */
package com.renlalix.medicaluser;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.Compny;
import com.renlalix.medicaluser.pojo.GlobalVar;
import com.renlalix.medicaluser.pojo.KeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExistingPolicy extends AppCompatActivity {
    SharedPreferences pref;
    /**
     * Every entry loaded from the server or added here. The name filter always rebuilds filterlist
     * from this list.
     */
    ArrayList<Compny> complist;
    RecyclerView recyclerView;
    /**
     * The list adapter holds this exact list, so it is changed in place and the adapter is
     * notified after each change.
     */
    ArrayList<Compny> filterlist;
    EditText byname;
    EditText byloc;

    Exe_poli_Adapter adapter;
    ArrayAdapter<String> cadapter;

    private RequestQueue mQueue;
    ProgressDialog pd;
    TextView loc;

    GPSTracker tracker;

    /**
     * allcomp and allcname are parallel: spinner position i in allcname is the KeyValue at index i
     * in allcomp. Index 0 is the "Select Company" placeholder in both.
     */
    ArrayList<KeyValue> allcomp;
    ArrayList<String> allcname,fnames;
    /**
     * family and fnames are parallel in the same way. Index 0 is a placeholder, index 1 is the
     * signed-in user, and GetFamily appends the members after them.
     */
    ArrayList<Pair<Integer,String>> family;
    AlertDialog dialog;
    ArrayAdapter<String> fadapter;

    /**
     * The signed-in user's id as stored in preferences, or "0" if none is stored. AddToServer
     * compares the chosen member's id against it.
     */
    String uid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_existing_policy);

        // set up all parent views
        setupUI(findViewById(R.id.parent));

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        uid=pref.getString("id","0");
        mQueue = CustomVolleyRequestQueue.getInstance(this.getApplicationContext())
                .getRequestQueue();

        // Both requests are sent before the lists and adapters below exist. This works because
        // their callbacks run on the main thread only after onCreate returns. GetCompanies must stay
        // after uid is read, since it sends uid.
        GetCompanies();
        GetFamily();
        byname = (EditText) findViewById(R.id.srchname);
        byloc = (EditText) findViewById(R.id.srchloc);
        recyclerView = (RecyclerView) findViewById(R.id.comp_list);
        loc = (TextView) findViewById(R.id.crntloc);
        complist = new ArrayList<>();
        filterlist = new ArrayList<>();
        tracker=new GPSTracker(this);
        allcomp=new ArrayList<>();
        allcname=new ArrayList<>();
        fnames=new ArrayList<>();
        family=new ArrayList<>();
        // The placeholders must sit at index 0 before any response appends. Spinner positions are
        // used directly as indexes into allcomp and family, and position 0 means nothing was
        // chosen.
        allcname.add("Select Company");
        allcomp.add(new KeyValue(0,"Select Company"));
        fnames.add("Select Family Member");
        family.add(new Pair<Integer, String>(0,"Select Family Member"));
        fnames.add(pref.getString("uname",""));
        // Integer.parseInt throws if the stored id is not numeric. The default "0" gives the
        // signed-in entry id 0, the same key as the placeholder.
        family.add(new Pair<Integer, String>(Integer.parseInt(pref.getString("id","0")),pref.getString("uname","")));


        // The adapter wraps filterlist itself, not a copy, so the filter and the server callbacks
        // update the list through it.
        adapter = new Exe_poli_Adapter(this, filterlist);
        cadapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,android.R.id.text1,allcname);
        fadapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,android.R.id.text1,fnames);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Add Existing Policy");
        // Inflated with a null root because the AlertDialog supplies the parent when setView
        // attaches it.
        final View dialogView=getLayoutInflater().inflate(R.layout.add_policy,null);
        final EditText pno=(EditText) dialogView.findViewById(R.id.no);
        final Spinner cno=(Spinner) dialogView.findViewById(R.id.compny);
        final Spinner fammember=(Spinner)dialogView.findViewById(R.id.family);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The stock back arrow is tinted white with SRC_ATOP, which keeps its shape but replaces
        // its colour.
        Drawable upArrow=getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor( android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        TextView titl=(TextView) findViewById(R.id.llf);
        Typeface typetitle=Typeface.createFromAsset(getAssets(),"algerian.TTF");
        titl.setTypeface(typetitle);

        cno.setAdapter(cadapter);
        fammember.setAdapter(fadapter);
        Button add=(Button)dialogView.findViewById(R.id.ad);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order (policy number, then company, then member). The first
                // failure shows a Snackbar inside the dialog and keeps the dialog open.
                if(pno.getText().toString().trim().length()<1){
                    Snackbar.make(dialogView,"Please Enter Policy Number",Snackbar.LENGTH_SHORT).show();

                }else if(cno.getSelectedItemPosition()<1){
                    Snackbar.make(dialogView,"Please Select Company",Snackbar.LENGTH_SHORT).show();
                }else if(fammember.getSelectedItemPosition()<1){
                    Snackbar.make(dialogView,"Please Select Family Member",Snackbar.LENGTH_SHORT).show();
                }else{
                    // Spinner positions map straight to the parallel lists. For example, choosing
                    // the second real company (position 2) sends allcomp.get(2).getKey().
                    AddToServer(pno.getText().toString().trim(),allcomp.get(cno.getSelectedItemPosition()).getKey(),family.get(fammember.getSelectedItemPosition()).first);
                    pno.setText("");
                    // Only the policy number and the company are reset. The family spinner keeps
                    // its last choice for the next time the dialog opens.
                    cno.setSelection(0);
                    dialog.dismiss();
                }
            }
        });
        builder.setView(dialogView);
        dialog=builder.create();
        byname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The filter is rebuilt from scratch on every edit. Matching is a case-insensitive
                // prefix test on the trimmed text. Typing only spaces passes the length check but
                // trims to "", and every name starts with "".
                filterlist.clear();
                if(s.length()>0){
                    for(Compny c:complist){

                        // For example, a name "Alpha Care" matches "al" or "ALP" but not "care".
                        if(c.getName().toLowerCase().startsWith(s.toString().trim().toLowerCase())){
                            filterlist.add(c);
                        }

                    }
                }else{
                    filterlist.addAll(complist);
                }

                adapter.notifyDataSetChanged();


            }
        });

        // A latitude and longitude of exactly 0.0 count as no fix. In that case getLocation is
        // asked for instead, and the label is not set here.
        if(tracker.canGetLocation()){
            if(tracker.latitude !=0.0 && tracker.longitude!=0.0){
                try {
                    // Geocoder lookups can throw, for example when no backend is reachable. The
                    // catch leaves the label with its layout text.
                    Geocoder gcd = new Geocoder(ExistingPolicy.this, Locale.getDefault());
                    List<Address> addresses = gcd.getFromLocation(tracker.latitude, tracker.longitude, 1);
                    if (addresses.size() > 0) {
                        // getSubLocality or getLocality can return null, which is then printed as
                        // the text "null".
                        loc.setText("Current Location-" + addresses.get(0).getSubLocality() + "," + addresses.get(0).getLocality());
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            } else{
                tracker.getLocation();
            }

        }


        byloc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }
    /**
     * Recursively gives every non-EditText view under the given view a touch listener that hides
     * the keyboard. Returning false lets the touch still reach the view's normal handling. Only
     * views present under that view at call time are covered, so the add dialog's views are not.
     */
    public void setupUI(View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    HideSoft(v);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }
    /**
     * The keyboard is hidden using the touched view's window token, so any view in the same window
     * works.
     */
    public void HideSoft(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posts the chosen member's id as "uid" together with the policy number and the company key.
     * The progress dialog is dismissed on both success and error.
     */
    private void AddToServer(String pno,int cno,final int fid) {
        JSONObject obj=new JSONObject();
        try {
            obj.put("uid",fid);
            obj.put("pno",pno);
            obj.put("cno",cno);
        }catch (Exception e){

        }

        CustomJSONObjectRequest jsonRequest=new CustomJSONObjectRequest(Request.Method.POST, GlobalVar.ServerAddress + "User/AddMyPolicy", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONObject jsonRootObject = new JSONObject(response.toString());
                    boolean result=jsonRootObject.getBoolean("result");
                    if(result){
                        // A new entry is shown only when the policy belongs to the signed-in user.
                        // For example, uid "12" matches fid 12 through string concatenation.
                        // Members' policies are saved but not listed here.
                        if(uid.equals(""+fid)) {
                            JSONObject jsonObject=jsonRootObject.getJSONObject("aid");
                            complist.add(new Compny(jsonObject.getInt("id"), jsonObject.optString("name"), jsonObject.optString("addr"),jsonObject.optString("cno")));
                            // The entry is appended to filterlist whatever filter text is
                            // currently typed, so it appears immediately.
                            filterlist.add(new Compny(jsonObject.getInt("id"), jsonObject.optString("name"), jsonObject.optString("addr"), jsonObject.optString("cno")));
                        }
                        Snackbar.make(recyclerView,"Policy added successfully",Snackbar.LENGTH_SHORT).show();

                    }else{
                        Snackbar.make(recyclerView,"Can't save policy please tryagain later",Snackbar.LENGTH_SHORT).show();

                    }


                }catch (Exception e){
                    e.printStackTrace();
                }


                adapter.notifyDataSetChanged();
                pd.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress dialog closes with no message to the user.
                pd.dismiss();
            }

        });

        jsonRequest.setTag("get");
        // Shown as indeterminate and not cancelable, then stored in pd so the callbacks can
        // dismiss it.
        pd= ProgressDialog.show(this,"Adding New Policy","Please wait",true,false);
        mQueue.add(jsonRequest);
        pd.show();
    }



    /**
     * Loads the user's family members for the add dialog's spinner. Each item of "list1" is
     * appended to family and fnames in the same step, which keeps the two lists parallel. If
     * "list1" is absent, optJSONArray returns null and the resulting exception is caught, leaving
     * only the placeholder and the signed-in user.
     */
    private void GetFamily() {

        JSONObject obj=new JSONObject();
        try {
            obj.put("area","xyz");
            obj.put("uid",PreferenceManager.getDefaultSharedPreferences(this).getString("id","0"));

        }catch (Exception e){

        }
        String url = GlobalVar.ServerAddress + "User/GetMedicalswithfamily";

        CustomJSONObjectRequest jsonRequest=new CustomJSONObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.e("result",""+response.toString());


                try {
                    JSONObject jsonRootObject = new JSONObject(response.toString());

                    JSONArray jsonArray = jsonRootObject.optJSONArray("list1");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        family.add(new Pair<>(jsonObject.getInt("uid"), jsonObject.optString("uname")));
                        fnames.add(jsonObject.optString("uname"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fadapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });

        jsonRequest.setTag("get");

        mQueue.add(jsonRequest);



    }





    /**
     * Posts uid as "cid". The "compny" array fills complist, which is then copied into filterlist.
     * The "all" array fills the company spinner lists. If "all" is missing, getJSONArray throws
     * after the entries are already loaded, so the list fills but the spinner keeps only its
     * placeholder.
     */
    public void GetCompanies(){

        JSONObject obj=new JSONObject();
        try {
            obj.put("cid",uid);
        }catch (Exception e){

        }

        String url=GlobalVar.ServerAddress+"User/GetMyCompnyList";
        CustomJSONObjectRequest jsonRequest=new CustomJSONObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
           @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonRootObject = new JSONObject(response.toString());
                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray1 = jsonRootObject.getJSONArray("compny");

                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        complist.add(new Compny(jsonObject.getInt("id"), jsonObject.optString("name"), jsonObject.optString("addr"),jsonObject.optString("cno")));

                    }
                    // Copies every entry, ignoring any text already typed in the name field.
                    filterlist.addAll(complist);
                    JSONArray jsonArray = jsonRootObject.getJSONArray("all");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        allcomp.add(new KeyValue(jsonObject.getInt("id"),jsonObject.optString("name")));
                        allcname.add(jsonObject.optString("name"));

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Both adapters are notified even after a parse failure, so they always match
                // whatever was appended.
                cadapter.notifyDataSetChanged();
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
        // A blocking, non-cancelable dialog is shown while the list loads. Both callbacks dismiss
        // it.
        pd= ProgressDialog.show(this,"Loading","Please wait",true,false);
        mQueue.add(jsonRequest);
        pd.show();

    }

    /**
     * Its View parameter fits a layout onClick handler. It only shows the dialog built in
     * onCreate, which keeps its previous field values.
     */
    public void AddPolicy(View view){
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                // The toolbar's up arrow acts like the back button, and the call then falls
                // through to the superclass.
                onBackPressed();
                break;
            }

        }
        return super.onOptionsItemSelected(item);

    }

}
