/*
 * Lists hospitals for the coordinates passed in the intent. They come first from the
 * nearest-hospital endpoint and, after a search, from the search endpoint with the typed
 * specialization and area. Each request posts the coordinates, the search terms and the counter
 * offset. The response's result array is appended to the shared hospitals list behind the adapter,
 * and counter then advances by 40. The scroll listener asks for the next page only when the list
 * holds exactly counter rows and the loading flag is set; the flag is cleared on request and set
 * again by either network callback. A search resets counter and the list before fetching.
 */
package com.renlalix.medicaluser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.GlobalVar;
import com.renlalix.medicaluser.pojo.Hospital;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHospital extends AppCompatActivity {

    /**
     * Cleared when the scroll listener fires a page request and set again by the response or error
     * callback, so further scrolling cannot fire a second page request while one is pending.
     */
    boolean loading = true;
    int visibleItemCount, pastVisiblesItems, totalItemCount;
    TextView loc, error;
    Context mContext;
    EditText srch, area;
    /**
     * Static, so these are shared by every instance of this screen; onCreate reloads both from the
     * intent extras, which must contain lat and log.
     */
    static String lat, log;
    String location, _srch, _area;
    SrchAdapter adapter;
    ArrayList<Hospital> hospitals;
    RequestQueue mQueue;

    /**
     * Offset of the next page, sent to the server as count. Each parsed response adds 40, so after
     * two full pages it is 80. It is static, hence the reset in onCreate.
     */
    static int counter = 0;

    RecyclerView recyclerView;
    ProgressDialog pbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_hospital);

        setupUI(findViewById(R.id.parent));
        location = GetCurrentLocation();
        mContext = this;
        loc = (TextView) findViewById(R.id.location);
        srch = (EditText) findViewById(R.id.srch);
        area = (EditText) findViewById(R.id.area);

        lat = getIntent().getExtras().getString("lat");
        log = getIntent().getExtras().getString("log");

        recyclerView = (RecyclerView) findViewById(R.id.recycle);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        hospitals = new ArrayList<>();
        adapter = new SrchAdapter(mContext, hospitals, recyclerView);
        recyclerView.setAdapter(adapter);

        loc.setText(location);

        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        counter = 0;
        hospitals.clear();
        // Created here before the first request because GetNearestHospital calls show and dismiss
        // on it; the last argument makes it not cancelable by the user.
        pbar = ProgressDialog.show(this, "", "Please Wait", true, false);
        GetNearestHospital(true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        TextView titl = (TextView) findViewById(R.id.llf);
        Typeface typetitle = Typeface.createFromAsset(getAssets(), "algerian.TTF");
        titl.setTypeface(typetitle);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = mLayoutManager.getItemCount();
                if (dy > 0)   //check for scroll down
                {
                    // Rows and offset agree only while every page so far returned exactly 40 rows.
                    // After one full page both are 40, but a page of 25 leaves counter at 40
                    // against 25 rows, which ends further paging.
                    if (counter == totalItemCount) {
                        visibleItemCount = mLayoutManager.getChildCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // True once the last row is on screen, e.g. first visible position 34
                            // plus 6 visible children reaches 40 rows.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                loading = false;
                                // Before any search _srch is null: the next page of a search
                                // comes from the search endpoint.
                                GetNearestHospital(_srch == null);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Walks the view tree depth first so a touch on any non-text view hides the keyboard.
     * Returning false from onTouch leaves the touch to the view's normal handling.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    HideSoft(v);
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void HideSoft(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posts the coordinates, current search terms and offset; isdefault picks the nearest-hospital
     * endpoint, otherwise the search endpoint. Results are appended rather than replacing the
     * list, so callers that start a new list clear hospitals and reset counter first.
     */
    private void GetNearestHospital(boolean isdefault) {
        pbar.show();
        JSONObject obj = new JSONObject();
        try {
            obj.put("lat", lat);
            obj.put("log", log);
            obj.put("srch", _srch);
            obj.put("area", _area);
            obj.put("count", counter);
        } catch (Exception o) {
        }

        String url = "";
        if (isdefault) {
            url = GlobalVar.ServerAddress + "User/NearestHospital";
        } else {
            url = GlobalVar.ServerAddress + "User/SrchHospital";
        }

        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONObject jsonObject1 = new JSONObject(response.toString());
                    JSONArray jsonArray = jsonObject1.getJSONArray("result");
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        hospitals.add(new Hospital(jsonObject.getInt("id"), -1, jsonObject.optString("name"), jsonObject.optString("addr").trim(), jsonObject.optString("cno"), jsonObject.optString("special"),""));
                    }
                    // Advanced only after the whole array parsed, so a malformed response leaves
                    // the offset unchanged and the same page may be requested again on the next
                    // scroll.
                    counter += 40;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shows only when the whole list is empty, not when a later page adds nothing.
                if (hospitals.size() < 1) {
                    Toast.makeText(SearchHospital.this, "No Result Found", Toast.LENGTH_LONG).show();
                }
                adapter.notifyDataSetChanged();
                // The page has landed, so the scroll listener may ask for the next one.
                loading = true;
                pbar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog; the scroll listener may ask for the page again
                loading = true;
                pbar.dismiss();
            }
        });

        jsonRequest.setTag("get");
        mQueue.add(jsonRequest);
    }

    private String GetCurrentLocation() {
        GPSTracker gps = new GPSTracker(this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            // Requests a fresh fix only when the tracker reports location is available and either
            // stored coordinate is still zero.
            if (gps.latitude == 0 || gps.longitude == 0) {
                gps.getLocation();
            }
        }
        return "";
    }

    /**
     * Either field being non-empty starts a new search from offset 0 with an emptied list. Once
     * this has run, _srch is non-null, so every later scroll page goes to the search endpoint. The
     * keyboard is hidden in both branches.
     */
    public void SearchClick(View view) {

        _srch = srch.getText().toString().trim();
        _area = area.getText().toString().trim();

        if (_srch.length() > 0 || _area.length() > 0) {
            counter = 0;
            hospitals.clear();
            adapter.notifyDataSetChanged();
            GetNearestHospital(false);
        } else {
            Snackbar.make(view, "Please Enter Area and/or Specialization", Snackbar.LENGTH_SHORT).show();
        }

        InputMethodManager imm =
                (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
