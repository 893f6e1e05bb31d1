/*
 * Shows the doctors of one hospital, whose id arrives as the "hid" intent extra, and lets the user
 * narrow that list. onCreate posts hid to the server through GetDoctors. The reply fills arrayList
 * with every doctor and fills the specialization spinner, and filterlist, the list the adapter
 * actually displays, gets a copy. A filter dialog lets the user pick a specialization, which loads
 * its treatments through GetTreatment, then a treatment, and optionally a price range. Its Set
 * button either filters arrayList locally or, when any price is typed, asks the server through
 * GetByPrice. The progress dialog pd is created in GetDoctors and reused by every later step.
 */
package com.renlalix.medicaluser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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

public class HospDoctorsList extends AppCompatActivity {
    HospitalAdapter adapter;
    private RequestQueue mQueue;
    ArrayList<Hospital> arrayList, filterlist;
    RecyclerView recyclerView;
    ProgressDialog pd;
    TextView error;
    EditText srch;
    AlertDialog dialog;
    ArrayList<Integer> slist, tlist;
    ArrayList<String> snamelist, tnamelist;
    ArrayAdapter<String> sadapter, tadapter;
    String hid;
    int selsid = 0, seltid = 0;
    ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hosp_by_spec);
        // Hooks every non-text view under the root so that touching outside a text field hides the
        // keyboard.
        setupUI(findViewById(R.id.parent));
        // The "hid" extra is required. It must be read before GetDoctors, which puts hid into
        // the request body.
        hid = getIntent().getExtras().getString("hid");
        mQueue = CustomVolleyRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();
        // The response callback uses arrayList, filterlist, slist, snamelist, error and sadapter,
        // all created further down in onCreate, so the reply must not be handled before onCreate
        // finishes.
        GetDoctors();
        srch = (EditText) findViewById(R.id.srch);
        // The search box starts hidden; the watcher below still re-filters by name whenever its
        // text changes.
        srch.setVisibility(View.GONE);
        error = (TextView) findViewById(R.id.error);

        recyclerView = (RecyclerView) findViewById(R.id.hosp_list);
        arrayList = new ArrayList<>();
        filterlist = new ArrayList<>();
        slist = new ArrayList<>();
        snamelist = new ArrayList<>();
        // Index 0 of slist and snamelist is a placeholder (id -1), so a spinner position equals
        // the list index and listeners treat position 0 as "nothing chosen".
        slist.add(-1);
        snamelist.add("Select Specialization");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // The adapter holds filterlist itself, not a copy, so any change to filterlist must be
        // followed by adapter.notifyDataSetChanged().
        adapter = new HospitalAdapter(this, filterlist, recyclerView);
        recyclerView.setAdapter(adapter);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is used here; HospitalAdapter checks CALL_PHONE again before
            // dialing, so a refusal only disables calling.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 100);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // sadapter wraps snamelist directly, so names appended in GetDoctors appear after
        // sadapter.notifyDataSetChanged().
        sadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, snamelist);
        TextView titl = (TextView) findViewById(R.id.llf);
        Typeface typetitle = Typeface.createFromAsset(getAssets(), "algerian.TTF");
        titl.setTypeface(typetitle);
        srch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                FilterByName(arrayList, filterlist, s);
                adapter.notifyDataSetChanged();
            }
        });
        // The filter dialog is built once and reused, so spinner choices and typed prices survive
        // between openings.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Filter");
        tlist = new ArrayList<>();
        tnamelist = new ArrayList<>();
        tlist.add(-1);
        tnamelist.add("Select Treatment");
        View dview = LayoutInflater.from(this).inflate(R.layout.doc_filter, null);
        final Spinner spc = (Spinner) dview.findViewById(R.id.spc);
        final Spinner tre = (Spinner) dview.findViewById(R.id.tre);
        final EditText fpri = (EditText) dview.findViewById(R.id.from);
        final EditText tpri = (EditText) dview.findViewById(R.id.to);
        // This bar lives inside the dialog view and is shown only while GetTreatment is waiting.
        bar = (ProgressBar) dview.findViewById(R.id.bar);
        tadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, tnamelist);
        spc.setAdapter(sadapter);
        tre.setAdapter(tadapter);
        spc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the placeholder leaves selsid as it was. A new specialization reloads
                // treatments, so the treatment spinner goes back to its placeholder, the chosen
                // treatment is dropped, and the price fields are cleared and locked until a
                // treatment is chosen.
                if (position > 0) {
                    selsid = slist.get(position);
                    seltid = 0;
                    GetTreatment(slist.get(position));
                    tre.setSelection(0);
                    fpri.setText("");
                    tpri.setText("");
                    fpri.setEnabled(false);
                    tpri.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Picking the treatment placeholder keeps the previous seltid; the price fields unlock
        // only once a real treatment is chosen.
        tre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    seltid = tlist.get(position);
                    fpri.setEnabled(true);
                    tpri.setEnabled(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dview.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pd must already exist here, which GetDoctors guarantees by creating it during
                // onCreate.
                pd.show();
                dialog.dismiss();
                filterlist.clear();
                // Any typed price sends the filter to the server with the current selsid and
                // seltid; results arrive later into the just-cleared filterlist.
                if (fpri.getText().length() > 0 || tpri.getText().length() > 0) {
                    GetByPrice(fpri.getText().toString(), tpri.getText().toString());
                } else {
                    // A treatment matches only when seltid appears with a comma on each side: for
                    // seltid 7, ",3,7,12," matches but ",17," does not, nor does a 7 at either end
                    // without a surrounding comma.
                    if (selsid > 0 && seltid > 0) {
                        for (Hospital c : arrayList) {
                            if (c.getSid() == selsid && c.getImgs().contains("," + seltid + ",")) {
                                filterlist.add(c);
                            }
                        }
                    } else if (selsid > 0) {
                        for (Hospital c : arrayList) {
                            if (c.getSid() == selsid) {
                                filterlist.add(c);
                            }
                        }
                    }
                    // Only this local branch closes pd here; the price branch closes it in
                    // GetByPrice's callbacks.
                    pd.dismiss();
                }
                // With no prices and no specialization chosen, filterlist stays cleared and the
                // list shows no doctors.
                adapter.notifyDataSetChanged();
            }
        });
        builder.setView(dview);
        dialog = builder.create();
    }

    /**
     * Case-insensitive prefix match on the trimmed query. A query of only spaces trims to "" and so
     * matches every name. An empty query restores the full list.
     */
    static void FilterByName(ArrayList<Hospital> all, ArrayList<Hospital> shown, Editable s) {
        shown.clear();
        if (s.length() > 0) {
            for (Hospital c : all) {
                if (c.getName().toLowerCase().startsWith(s.toString().trim().toLowerCase())) {
                    shown.add(c);
                }
            }
        } else {
            shown.addAll(all);
        }
    }

    /**
     * One doctor of a reply. The second constructor argument is "cname" parsed as an int. The
     * address text is "special", a newline, then "cadd".
     */
    static Hospital ParseDoctor(JSONObject jsonObject) throws JSONException {
        // cname must hold integer text; otherwise parseInt throws NumberFormatException, which is
        // not the JSONException the callers catch.
        return new Hospital(jsonObject.getInt("id")
                , Integer.parseInt(jsonObject.optString("cname"))
                , jsonObject.optString("name")
                , jsonObject.optString("special") + "\n" +
                jsonObject.optString("cadd")
                , jsonObject.optString("cno"), jsonObject.optString("special"), jsonObject.optString("exp"));
    }

    /**
     * Walks the view tree recursively; each non-EditText view gets a listener that hides the
     * keyboard and returns false, so the touch is still handled normally. Any touch listener
     * already set on those views is replaced.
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

    public void HideSoft(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // Uses the touched view's window token, so it hides the keyboard of whatever window that
        // view belongs to.
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                0);
    }

    /**
     * Sends the price bounds as typed strings together with hid, selsid and seltid; the caller
     * must clear filterlist first, since matches are appended to it.
     */
    private void GetByPrice(String from, String to) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("hid", hid);
            obj.put("from", from);
            obj.put("to", to);
            obj.put("sid", selsid);
            obj.put("tid", seltid);
        } catch (Exception e) {
        }
        String url = GlobalVar.ServerAddress + "Doctor/Pricefilter";
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("re", response.toString());
                        try {
                            // If parsing fails partway, the doctors added before the failure stay
                            // in filterlist and the exception is only logged.
                            JSONObject jsonRootObject = new JSONObject(response.toString());
                            JSONArray jsonArray1 = jsonRootObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                filterlist.add(ParseDoctor(jsonObject));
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
                // On a network error filterlist stays empty from the Set button's clear, so the
                // list shows nothing.
                pd.dismiss();
            }
        });

        jsonRequest.setTag("get");
        mQueue.add(jsonRequest);
        pd.show();
    }

    /**
     * Loads the doctor list and the specializations for hid in one request.
     */
    private void GetDoctors() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("hid",hid);
        } catch (Exception e) {
        }
        String url = GlobalVar.ServerAddress + "User/GetHospDoctorsList";
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("re", response.toString());
                        try {
                            JSONObject jsonRootObject = new JSONObject(response.toString());
                            // "medicin" holds the doctors and "special" the specializations; each
                            // specialization id goes into slist at the same index as its name in
                            // snamelist.
                            JSONArray jsonArray1 = jsonRootObject.getJSONArray("medicin");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                arrayList.add(ParseDoctor(jsonObject));
                            }
                            JSONArray jsonArray = jsonRootObject.getJSONArray("special");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                slist.add(jsonObject.getInt("id"));
                                snamelist.add(jsonObject.optString("name"));
                            }
                            // Runs only if both arrays parse, so a missing "special" array leaves
                            // doctors in arrayList while nothing is displayed.
                            filterlist.addAll(arrayList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The empty-state text appears when no doctor was parsed, including when
                        // the "medicin" array itself fails to parse.
                        if (arrayList.size() < 1) {
                            error.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        sadapter.notifyDataSetChanged();
                        pd.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
            }
        });

        jsonRequest.setTag("get");
        // ProgressDialog.show both creates and shows the dialog; this instance is the pd that the
        // Set button and GetByPrice later reuse.
        pd = ProgressDialog.show(HospDoctorsList.this, "Loading", "Please wait", true, false);
        mQueue.add(jsonRequest);
        pd.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_doc_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts as back, and the filter action opens the dialog built in onCreate; both paths
        // still return the superclass result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_filter) {
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void GetTreatment(int sid) {
        // The bar stays visible until either the response or the error callback hides it.
        bar.setVisibility(View.VISIBLE);
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", sid);
        } catch (Exception e) {
        }
        String url = GlobalVar.ServerAddress + "Doctor/GetTreatment";
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("re", response.toString());
                        // The treatment lists are reset to the placeholder before parsing, so the
                        // previous specialization's treatments are dropped even when the new reply
                        // has none.
                        tlist.clear();
                        tnamelist.clear();
                        tlist.add(-1);
                        tnamelist.add("Select Treatment");
                        try {
                            JSONObject jsonRootObject = new JSONObject(response.toString());
                            JSONArray jsonArray1 = jsonRootObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                tlist.add(jsonObject.getInt("id"));
                                tnamelist.add(jsonObject.optString("name"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        tadapter.notifyDataSetChanged();
                        bar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the lists keep whatever treatments they held before; only the bar is
                // hidden.
                bar.setVisibility(View.GONE);
            }
        });

        jsonRequest.setTag("get");
        mQueue.add(jsonRequest);
    }
}
