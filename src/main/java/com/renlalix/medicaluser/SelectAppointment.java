/*
 * Shows the time slots for one doctor on a date the user picks; when the intent carries a caller
 * extra, the slots come from the alternate endpoint. Accepting a date in the picker posts the date
 * and id to the server. The appointment array fills arrayList with availability and time pairs,
 * and CreateTable lays these out four to a row, green and tappable when free, red otherwise.
 * Tapping a green slot highlights it and stores it in oldtext. GetAppointment forwards that slot,
 * the date and the doctor details to the booking screen. Opening the picker again clears oldtext,
 * so a slot must be chosen anew.
 */
package com.renlalix.medicaluser;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.GlobalVar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAppointment extends AppCompatActivity {

    /**
     * Refilled by each response as (available, time text) pairs in server order; CreateTable reads
     * it to build the grid.
     */
    ArrayList<Pair<Boolean,String>> arrayList;
    TableLayout table;
    /**
     * selected is updated in place by the date picker; the slot click handler compares it with
     * today to tell whether the chosen day is today.
     */
    Calendar selected, today;
    Button seldt;
    String did = "",date ="",dname="",spec="",sid="";
    ProgressBar bar;
    /**
     * oldtext is the currently highlighted slot view: null until a slot is tapped and again
     * whenever the date picker is opened.
     */
    TextView doc_special,oldtext, title;
    Context context;
    LinearLayout ll;
    private RequestQueue mQueue;
    /**
     * Set to 100 when the intent has a caller extra; it switches the slot endpoint and is passed
     * on to the booking screen.
     */
    int caller = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_appointment);

        setupUI(findViewById(R.id.parent1));
        today = Calendar.getInstance();
        seldt = (Button) findViewById(R.id.seldt);
        doc_special = (TextView) findViewById(R.id.docspecial);
        title = (TextView) findViewById(R.id.title);
        bar = (ProgressBar) findViewById(R.id.progress);
        ll= (LinearLayout) findViewById(R.id.parent);

        dname = getIntent().getExtras().getString("docname");
        spec = getIntent().getExtras().getString("special");
        sid = getIntent().getExtras().getString("sid");
       if(getIntent().hasExtra("caller")){
           caller = 100;
       }
        doc_special.setText(dname+" for "+spec);
        arrayList = new ArrayList<>(12);

        context = this;
        table = (TableLayout) findViewById(R.id.table);

        // Cloned so that moving selected never changes today, which the picker's default date and
        // the slot check both read.
        selected = (Calendar) today.clone();
        // Fires the date button's click as soon as the screen opens.
        seldt.performClick();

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
    }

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
     * Opens a picker preset to today and drops the previous slot choice.
     */
    public void SelectDate(View view) {
        oldtext = null;
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Keeps today's time of day and adds one to the picked day. Picking today
                // therefore lands one day after today and passes the test below. Picking yesterday
                // lands on today at the earlier stored time, which is before the current instant
                // and is rejected.
                selected.set(year, monthOfYear, dayOfMonth + 1);
                if (selected.compareTo(Calendar.getInstance()) == -1) {
                    Toast.makeText(SelectAppointment.this, "Please Select Future date", Toast.LENGTH_SHORT).show();
                } else {
                    // The tag holds the adjusted time in milliseconds, while the title and the
                    // request use the day as picked, without the added day.
                    title.setTag(selected.getTimeInMillis());
                    title.setText("Choose Time For Appointment on " + dayOfMonth + "-" + (monthOfYear + 1) + "-" + (year));
                    GetDocAppointment(year, monthOfYear + 1, dayOfMonth);
                    ll.setVisibility(View.VISIBLE);
                }
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));

        dialog.setTitle("Select Appointment Date");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A title set by onDateSet is at least 39 characters long (a 31-character prefix
                // plus a date such as 1-1-2024). So cancelling after a date was accepted keeps the
                // slot area visible.
                if (title.length() < 33) {
                    ll.setVisibility(View.GONE);
                    bar.setVisibility(View.GONE);
                }
            }
        });
        dialog.show();
    }

    /**
     * m arrives 1-based, so the 5th of the third month is sent as y-3-5 with no zero padding. The
     * same string is kept in date for the booking screen, and did is sent under both did and pid.
     */
    private void GetDocAppointment(int y, int m, int d) {
        bar.setVisibility(View.VISIBLE);

        JSONObject obj = new JSONObject();
        try {
            date = y + "-" + m + "-" + d;
            did = getIntent().getExtras().getString("did");
            obj.put("date", date);
            obj.put("did", did);
            obj.put("pid", did);
        } catch (Exception e) {
        }

        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

        String url = GlobalVar.ServerAddress + "User/GetDocAppointment";
        if(caller == 100){url = GlobalVar.ServerAddress + "User/GetPathAppoint";}

        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared before parsing so the grid never mixes in the previous date's slots.
                arrayList.clear();
                try {
                    JSONObject jsonObject1 = new JSONObject(response.toString());
                    JSONArray jsonArray = jsonObject1.getJSONArray("appointment");
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        arrayList.add(new Pair<Boolean, String>(jsonObject.getBoolean("isavail"), jsonObject.getString("time")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CreateTable();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress bar and the earlier date's slots
                bar.setVisibility(View.GONE);
                table.removeAllViews();
            }
        });

        jsonRequest.setTag("get");
        mQueue.add(jsonRequest);
    }

    /**
     * Rebuilds the grid. A new row starts at every index divisible by 4, and the finished row is
     * added when the next one starts. So 10 slots give rows of 4, 4 and 2, with the last row added
     * after the loop.
     */
    private void CreateTable() {

        table.removeAllViews();
        TableRow tr1 = null;
        boolean isfirst = true;
        for (int i = 0; i < arrayList.size(); i++) {
            if (i % 4 == 0) {
                if(!isfirst)
                table.addView(tr1);
                tr1 = new TableRow(context);
                tr1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                isfirst = false;
            }

            final TextView textview = new TextView(context);

            if (arrayList.get(i).first) {
                textview.setTextColor(Color.GREEN);
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // selected starts as a copy of today, so a difference of one day
                        // (86,400,000 ms) means today was picked, and only then is the slot hour
                        // checked against the clock.
                        if (selected.getTimeInMillis() - today.getTimeInMillis() > 86399999 && selected.getTimeInMillis() - today.getTimeInMillis() < 86400002) {
                            // The current hour on the 24-hour clock, e.g. "14".
                            String timeStamp = new SimpleDateFormat("HH").format(Calendar.getInstance().getTime());
                            String[] time = textview.getText().toString().split(":");
                            int hr = Integer.parseInt(time[0]);
                            // Slot hours below 10 are read as afternoon: 2:00 becomes 14, while
                            // 11:00 stays 11. At 14:30 a 2:30 slot gives 14 <= 14 and is rejected.
                            if (hr < 10) {
                                hr += 12;
                            }
                            if (hr<=Integer.parseInt(timeStamp)) {
                                Toast.makeText(getApplicationContext(), "Please Select Future Time", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        // Only one slot stays highlighted: the earlier choice gets its green
                        // bordered look back before this one turns blue.
                        if (oldtext != null) {
                            oldtext.setBackgroundResource(R.drawable.border);
                            oldtext.setPadding(7, 15, 7, 15);
                            oldtext.setTextSize(14);
                            oldtext.setTextColor(Color.GREEN);
                        }
                        textview.setBackgroundResource(R.drawable.redborder);
                        textview.setPadding(7, 15, 7, 15);
                        textview.setTextColor(Color.BLUE);
                        oldtext = textview;
                    }
                });
            } else {
                textview.setTextColor(Color.RED);
            }
            textview.setText(arrayList.get(i).second);
            textview.setTextSize(14);
            textview.setGravity(Gravity.CENTER);
            textview.setBackgroundResource(R.drawable.border);
            textview.setPadding(7, 15, 7, 15);
            tr1.addView(textview);
        }
        // no row exists when there are no time slots
        if (tr1 != null)
        table.addView(tr1);
        bar.setVisibility(View.GONE);
    }

    /**
     * Requires a highlighted slot. Each extra except caller is made a string by prefixing an empty
     * string, so a missing dcno extra is sent as the text "null", while caller goes as an int.
     */
    public void GetAppointment(View view) {
        if (oldtext != null) {
            Intent intent = new Intent(this, GetNewAppointment.class);
            intent.putExtra("did", "" + did);
            intent.putExtra("dname", "" + dname);
            intent.putExtra("time", "" + oldtext.getText().toString());
            intent.putExtra("date", "" + date);
            intent.putExtra("spec", "" + spec);
            intent.putExtra("sid", "" + sid);
            intent.putExtra("cno","" + getIntent().getExtras().getString("dcno"));
            intent.putExtra("caller",caller);
            startActivity(intent);
        } else {
            Snackbar.make(view, "Please Select Time For Appointment", Snackbar.LENGTH_SHORT).show();
        }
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
