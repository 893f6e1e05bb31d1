/*
 * Collects a person's profile in a form, checks it and sends it to a server, either to create an
 * account or to update one. The "caller" extra picks the flow: 1 and 3 create an account, 2
 * updates one. Creation runs RegisterOnServerNew, whose reply sets the shared fields output and
 * data. On success it opens ConfirmActivity with a random four-digit PIN and waits for its result
 * in onActivityResult. For request code 100 that result starts UpdateStatus, saves the login to
 * the default SharedPreferences and opens the dashboard; for 200 the entered values go back to the
 * calling activity. A Volley request fills the insurance-company spinner at start, and watchers
 * added in onResume clear the red error borders that checkValidity sets.
 */
package com.renlalix.medicaluser;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.GlobalVar;
import com.renlalix.medicaluser.pojo.KeyValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {
    EditText name, contact, dob, emergency, email, policy;
    DbManager db;
    Calendar today;
    ProgressDialog pd;
    ArrayList<String> allcname;
    /**
     * Parallel to allcname: both start with the same placeholder at index 0 and get entries
     * appended in the same order, so a spinner position indexes the matching company id here.
     */
    ArrayList<KeyValue> allcomp;
    Spinner bgrup;
    CheckBox chk;
    /**
     * Selects the flow this screen runs: 1 (the default) and 3 register a user, 2 updates an
     * existing one. It is read from the "caller" extra in onCreate and branched on in
     * ShowConfirmation.
     */
    int caller = 1;
    /**
     * Outcome of the last server call, shared between the background tasks and the UI thread. It
     * starts at 1, is set to 0 once a request gets HTTP 200, and becomes 2 when a reply line
     * without "fail" is read. Callers test only for 2; if a request throws or gets another status,
     * the previous value stays.
     */
    int output = 1;
    RadioButton m, f, o;
    Spinner cname;
    /**
     * Four-digit code from ShowConfirmation, sent to the server and handed to ConfirmActivity in
     * the same registration round.
     */
    int randomPIN = 0;
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> badapter;
    /**
     * Request code for ConfirmActivity: 100 for caller 1 and 200 for caller 3. onActivityResult
     * branches on it to decide what a confirmed registration leads to.
     */
    int requestcode = 100;
    /**
     * Holds the "id" extra on entry, which UpdateUser sends as uid. It is then replaced by the id
     * parsed from a successful server reply, which later gets stored in preferences or returned to
     * the caller.
     */
    String data = "";
    RelativeLayout parent;
    /**
     * Index 0 is a prompt, not a group; checkValidity sends an empty blood group while it is
     * selected.
     */
    String[] bgrplist = {"Select Blood Group", "A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-"};
    /**
     * Captured by checkValidity and read later by the background tasks and onActivityResult, so a
     * successful check must fill them before any request starts.
     */
    String sname, sdob, scontact, semergency, sbgrup = "", sgender, semail = "", spolicy = "", spwd, scomp = "", id = "";
    TextView terms;
    Button next;
    /**
     * Set only in the caller-3 path; it makes RegisterOnServerNew pass caller=1 to
     * ConfirmActivity.
     */
    Boolean showpass = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Runs on the inflated root before the fields are looked up, so every non-text view in the
        // tree hides the keyboard when touched.
        setupUI(findViewById(R.id.parent));
        parent = (RelativeLayout) findViewById(R.id.parent);
        name = (EditText) findViewById(R.id.usrname);
        if (getIntent().hasExtra("name")) {
            name.setText(getIntent().getExtras().getString("name"));
        }
        chk = (CheckBox) findViewById(R.id.check);
        if (getIntent().hasExtra("caller")) {
            caller = getIntent().getExtras().getInt("caller");
            // The id extra is read only when a caller extra is present; otherwise data stays
            // empty.
            data = getIntent().getExtras().getString("id");
            if (caller == 3) {
                name.setHint("Member Full Name");
            }
        }
        terms = (TextView) findViewById(R.id.terms);
        allcname = new ArrayList<String>();
        allcomp = new ArrayList<KeyValue>();
        allcname.add("Select Insurance Company");
        // Key 0 pairs with the prompt text so that index 0 of both lists means "no company".
        allcomp.add(new KeyValue(0, "Select Insurance Company"));
        adapter = new ArrayAdapter<String>(RegistrationActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, allcname);
        // Starts the company fetch asynchronously. The adapter is already backed by allcname, so
        // the spinner shows new names once the response calls notifyDataSetChanged, even though
        // the spinner is bound to the adapter a few lines later.
        GetCompanies();
        next = (Button) findViewById(R.id.next);
        dob = (EditText) findViewById(R.id.dob);
        contact = (EditText) findViewById(R.id.usrcontact);
        if (getIntent().hasExtra("cno")) {
            contact.setText(getIntent().getExtras().getString("cno"));
        }
        emergency = (EditText) findViewById(R.id.emergencyno);
        bgrup = (Spinner) findViewById(R.id.bloodgroup);
        email = (EditText) findViewById(R.id.email);
        policy = (EditText) findViewById(R.id.incuno);
        m = (RadioButton) findViewById(R.id.male);
        f = (RadioButton) findViewById(R.id.female);
        o = (RadioButton) findViewById(R.id.oth);
        cname = (Spinner) findViewById(R.id.cname);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        TextView titl = (TextView) findViewById(R.id.llf);
        Typeface typetitle = Typeface.createFromAsset(getAssets(), "algerian.TTF");
        titl.setTypeface(typetitle);
        badapter = new ArrayAdapter<String>(RegistrationActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, bgrplist);
        bgrup.setAdapter(badapter);
        cname.setAdapter(adapter);
        today = Calendar.getInstance();
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on 1990 with today's month and day. The keyboard is hidden
                // because the field is tapped rather than typed into.
                DatePickerDialog dp = new DatePickerDialog(RegistrationActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                DecimalFormat formatter = new DecimalFormat("00");
                                // Builds dd/MM/yyyy with two-digit day and month. The picker's
                                // month is zero-based, so day 5 with monthOfYear 2 in 1990 gives
                                // "05/03/1990".
                                dob.setText(formatter.format(dayOfMonth) + "/" + formatter.format((monthOfYear + 1)) + "/" + year);
                            }
                        }, 1990, today.get(Calendar.MONTH), today.get(Calendar.DATE));
                dp.show();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        db = new DbManager(this);
        // Shows the terms page in a WebView inside a dialog with JavaScript enabled; the floating
        // button in that layout closes the dialog.
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(RegistrationActivity.this);
                dialog.setContentView(R.layout.webview);
                WebView web = (WebView) dialog.findViewById(R.id.webview);
                web.getSettings().setJavaScriptEnabled(true);
                web.loadUrl("http://android.clinic.example/Proof/termsandcond.html");
                FloatingActionButton fab = (FloatingActionButton) dialog.findViewById(R.id.cancel);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each watcher below, and the spinner listener, swaps the red border that checkValidity
        // sets back to the normal one as soon as the user edits or selects. The error mark
        // therefore lasts only until the next change to that field.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                name.setBackgroundResource(R.drawable.border);
            }
        });
        dob.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dob.setBackgroundResource(R.drawable.border);
            }
        });
        contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contact.setBackgroundResource(R.drawable.border);
            }
        });
        emergency.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                emergency.setBackgroundResource(R.drawable.border);
            }
        });
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                email.setBackgroundResource(R.drawable.border);
            }
        });
        policy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                policy.setBackgroundResource(R.drawable.border);
            }
        });
        cname.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        cname.setBackgroundResource(R.drawable.border);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }

    /**
     * Walks the view tree depth-first. Every view that is not an EditText, ViewGroups included,
     * gets a touch listener that hides the soft keyboard, and each ViewGroup's children are
     * visited the same way.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    HideSoft(v);
                    // Returning false leaves the touch unconsumed, so buttons, spinners and the
                    // checkbox still handle it after the keyboard is hidden.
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
     * Hides the keyboard for the window the given view belongs to; any attached view of the window
     * serves as the token source.
     */
    public void HideSoft(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sends nothing unless checkValidity passes, which also fills the s* fields the tasks read.
     * Callers 1 and 3 both register and differ only in request code and the showpass flag. Caller
     * 2 updates the user whose id came in the extras.
     */
    public void ShowConfirmation(View view) {
        if (checkValidity()) {
            if (caller == 1) {
                // nextInt(9000) yields 0 to 8999, so adding 1000 gives a four-digit PIN from 1000
                // to 9999. It is sent to the server as key and to ConfirmActivity as pin.
                randomPIN = new SecureRandom().nextInt(9000) + 1000;
                requestcode = 100;
                new RegisterOnServerNew().execute();
            } else if (caller == 2) {
                new UpdateUser().execute();
            } else if (caller == 3) {
                randomPIN = new SecureRandom().nextInt(9000) + 1000;
                showpass = true;
                requestcode = 200;
                new RegisterOnServerNew().execute();
            }
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure with one red snackbar. Most
     * failures also mark the field with a red border, and the top four text fields also take
     * focus. Gender is a radio group and gets no border.
     */
    private boolean checkValidity() {
        Snackbar snack = Snackbar.make(parent, "", Snackbar.LENGTH_LONG);
        snack.getView().setBackgroundColor(Color.RED);
        sname = name.getText().toString().trim();
        if (sname.length() < 1) {
            snack.setText("Please Enter Valid Name");
            snack.show();
            name.setBackgroundResource(R.drawable.redborder);
            name.requestFocus();
            return false;
        }
        sdob = dob.getText().toString().trim();
        if (sdob.length() < 1) {
            snack.setText("Please Enter Valid Dob");
            snack.show();
            dob.setBackgroundResource(R.drawable.redborder);
            dob.requestFocus();
            return false;
        }
        scontact = contact.getText().toString().trim();
        // The rule is length only: exactly ten characters after trimming, with no check on what
        // those characters are.
        if (scontact.length() != 10) {
            snack.setText("Please Enter Valid Contact Number");
            snack.show();
            contact.setBackgroundResource(R.drawable.redborder);
            contact.requestFocus();
            return false;
        }
        semergency = emergency.getText().toString().trim();
        if (semergency.length() != 10) {
            snack.setText("Please Enter Valid Emergency Number");
            snack.show();
            emergency.setBackgroundResource(R.drawable.redborder);
            emergency.requestFocus();
            return false;
        }
        if (m.isChecked()) {
            sgender = "Male";
        } else if (f.isChecked()) {
            sgender = "Female";
        } else if (o.isChecked()) {
            sgender = "Other";
        } else {
            snack.setText("Please Select Gender");
            snack.show();
            return false;
        }
        // Blood group is optional; position 0 is the prompt and maps to an empty string.
        if (bgrup.getSelectedItemPosition() > 0) {
            sbgrup = "" + bgrup.getSelectedItem().toString().trim();
        } else {
            sbgrup = "";
        }
        semail = email.getText().toString().trim();
        // Email is optional; only entries longer than one character are matched against the
        // platform email pattern.
        if (semail.length() > 1) {
            if (!Patterns.EMAIL_ADDRESS.matcher(semail).matches()) {
                email.setBackgroundResource(R.drawable.redborder);
                snack.setText("Please Enter Valid Email Address");
                snack.show();
                return false;
            }
        }
        spolicy = policy.getText().toString().trim();
        // a company and a policy number must be given together
        if (cname.getSelectedItemPosition() > 0) {
            // Converts the spinner position to a company id through the parallel allcomp list. For
            // example, position 2 reads allcomp.get(2), the second company the server returned.
            scomp = allcomp.get(cname.getSelectedItemPosition()).getKey() + "";
            if (spolicy.length() < 1) {
                policy.setBackgroundResource(R.drawable.redborder);
                snack.setText("Please Enter Policy Number");
                snack.show();
                return false;
            }
        } else {
            if (spolicy.length() > 0) {
                cname.setBackgroundResource(R.drawable.redborder);
                snack.setText("Please Select Company");
                snack.show();
                return false;
            }
        }
        // The terms checkbox is checked last, so every field error is reported before this one.
        if (!chk.isChecked()) {
            snack.setText("Please Agree Terms and Conditions to continue");
            snack.show();
            return false;
        }
        return true;
    }

    /**
     * Opens LoginActivity before the default back handling finishes this screen, so leaving always
     * lands on login.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(RegistrationActivity.this, LoginActivity.class));
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles ConfirmActivity's result, with the request code telling the two registration flows
     * apart. output still holds the registration outcome, which is 2 whenever RegisterOnServerNew
     * launched ConfirmActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (output == 2) {
                // The password comes back in the pwd extra and is sent by UpdateStatus in the
                // background. The preferences below are written and the dashboard opened without
                // waiting for that request.
                spwd = resultData.getExtras().getString("pwd");
                new UpdateStatus().execute();
                final SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(RegistrationActivity.this);
                // Marks the user as logged in under the server id kept in data, removing any
                // stored pwd. commit() writes synchronously, so the values are saved before the
                // dashboard starts.
                pref.edit().putString("id", "" + data).putString("uname", "" + sname)
                        .putString("cno", "" + scontact).putString("dob", "" + sdob)
                        .putString("gender", "" + sgender).putString("email", "" + semail)
                        .remove("pwd").putBoolean("islogin", true).commit();
                startActivity(new Intent(RegistrationActivity.this, NewDashBoard.class));
                finish();
            } else if (output == 1) {

            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            if (output == 2) {
                // Returns the new id and the entered values to whoever started this screen for a
                // result.
                Intent intent = new Intent();
                intent.putExtra("rid", data);
                intent.putExtra("name", "" + sname);
                intent.putExtra("dob", "" + sdob);
                intent.putExtra("cno", "" + scontact);
                intent.putExtra("emr", "" + semergency);
                intent.putExtra("email", "" + semail);
                intent.putExtra("policy", "" + spolicy);
                intent.putExtra("gender", "" + sgender);
                intent.putExtra("bgup", "" + sbgrup);
                // When this activity is hosted inside a parent activity, the result has to be set
                // on the parent to reach the caller.
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    getParent().setResult(Activity.RESULT_OK, intent);
                }
                finish();
            } else {
                // Shown when the confirmation came back but output is not 2.
                Toast.makeText(getApplicationContext(), "User Allready Registered", Toast.LENGTH_LONG).show();
            }
        }
    }

    private RequestQueue mQueue;

    /**
     * POSTs a JSON body with cid -1 to the company-list endpoint through the app-wide Volley
     * queue. The reply's "all" array supplies id and name pairs, appended to allcomp and allcname
     * together. The adapter is refreshed even if parsing stops partway. An error response only
     * dismisses the dialog, leaving just the placeholder entry.
     */
    public void GetCompanies() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("cid", -1);
        } catch (Exception e) {
        }
        mQueue = CustomVolleyRequestQueue.getInstance(this.getApplicationContext())
                .getRequestQueue();
        String url = GlobalVar.ServerAddress + "User/GetMyCompnyList";

        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST,
                url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("msg", response.toString());
                    JSONObject obj = new JSONObject(response.toString());
                    JSONArray jsonArray = obj.getJSONArray("all");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getInt throws for an entry without an id before anything is added,
                        // ending the loop with both lists still the same length.
                        allcomp.add(new KeyValue(jsonObject.getInt("id"), jsonObject
                                .optString("name")));
                        allcname.add(jsonObject.optString("name"));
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
                pd.dismiss();
            }
        });
        jsonRequest.setTag("get");
        // The dialog is created before the request is queued, so the listeners, which Volley runs
        // on the main thread, always find pd set.
        pd = ProgressDialog.show(this, "Loading", "Please wait",
                true, false);
        mQueue.add(jsonRequest);
        pd.show();

    }

    /**
     * Sends the validated form to the registration endpoint off the UI thread. The reply decides
     * whether the flow continues to PIN confirmation. Its own ProgressDialog, separate from the
     * activity's pd, blocks input while it runs.
     */
    class RegisterOnServerNew extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(RegistrationActivity.this, "Validating", "Please Wait...", true, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after doInBackground, so output is final here. The requestcode
            // chosen in ShowConfirmation decides which branch of onActivityResult gets the
            // confirmation.
            if (output == 2) {
                Intent intent = new Intent(RegistrationActivity.this, ConfirmActivity.class);
                intent.putExtra("pin", "" + randomPIN);
                intent.putExtra("cno", "" + scontact);
                if (showpass) {
                    intent.putExtra("caller", 1);
                }
                startActivityForResult(intent, requestcode);
            } else {
                // Any result other than 2 ends here: 0 from a failure reply, or an unchanged
                // earlier value after an exception.
                Toast.makeText(getApplicationContext(), "Username and Contact Number must be unique", Toast.LENGTH_SHORT).show();
            }
            pd.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The body is built as form pairs: each key and value is URL-encoded in UTF-8 and
                // joined as key=value with &, so spaces and symbols in names or emails arrive
                // intact.
                URL url = new URL(GlobalVar.ServerAddress + "android/RegisterUser");
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setAllowUserInteraction(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                String unameKey = URLEncoder.encode("uname", "UTF-8");
                String unameValue = URLEncoder.encode(sname, "UTF-8");
                String dobKey = URLEncoder.encode("dob", "UTF-8");
                String dobValue = URLEncoder.encode(sdob, "UTF-8");
                String cnoKey = URLEncoder.encode("cno", "UTF-8");
                String cnoValue = URLEncoder.encode("" + scontact, "UTF-8");
                String emailKey = URLEncoder.encode("email", "UTF-8");
                String emailValue = URLEncoder.encode(semail, "UTF-8");
                String bgroupKey = URLEncoder.encode("bgroup", "UTF-8");
                String bgroupValue = URLEncoder.encode(sbgrup, "UTF-8");
                String emrKey = URLEncoder.encode("emr_cno", "UTF-8");
                String emrValue = URLEncoder.encode(semergency, "UTF-8");
                String policyKey = URLEncoder.encode("policy", "UTF-8");
                String policyValue = URLEncoder.encode(spolicy, "UTF-8");
                String pinKey = URLEncoder.encode("key", "UTF-8");
                // The PIN is sent as key, so the server receives the same code that is passed to
                // ConfirmActivity as pin.
                String pinValue = URLEncoder.encode(randomPIN + "", "UTF-8");
                String genderKey = URLEncoder.encode("gender", "UTF-8");
                String genderValue = URLEncoder.encode("" + sgender, "UTF-8");
                String compKey = URLEncoder.encode("comp", "UTF-8");
                String compValue = URLEncoder.encode("" + scomp, "UTF-8");
                OutputStream out = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(unameKey + "=" + unameValue + "&" + dobKey + "=" + dobValue + "&" + cnoKey + "=" + cnoValue + "&" + emailKey + "=" + emailValue + "&" + bgroupKey + "=" + bgroupValue + "&" + emrKey + "=" + emrValue + "&" + policyKey + "=" + policyValue + "&" + pinKey + "=" + pinValue + "&" + genderKey + "=" + genderValue + "&" + compKey + "=" + compValue);
                writer.flush();
                writer.close();
                out.close();
                httpConn.connect();
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = httpConn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // Reset before reading, so a 200 reply with no lines or only failure lines
                    // leaves output at 0 and shows the uniqueness message.
                    output = 0;
                    // skip failure lines; the first other line carries the user id
                    while ((line = reader.readLine()) != null) {
                        Log.e("Msg", line);
                        if (line.trim().toLowerCase().contains("fail")) {
                            continue;
                        }
                        output = 2;
                        // The id is the whole line trimmed, lowercased and stripped of the
                        // success- prefix, so "Success-57" gives "57". A line without that prefix
                        // is kept whole.
                        data = line.trim().toLowerCase().replace("success-", "");
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Posts the edited profile to the update endpoint, using as uid the id from the extras. The
     * reply is parsed as in registration, so a success line replaces data with the id the server
     * returns.
     */
    class UpdateUser extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(RegistrationActivity.this, "Registering", "This may take while...", true, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (output == 2) {
                db.openConnection();
                // Records the emergency number for this user in the local emergency table with an
                // empty name. Single quotes are doubled so the values stay inside the SQL string
                // literals.
                db.Insert("insert into emergency(uid,cno,name)values('" + data.replace("'", "''") + "','" + semergency.replace("'", "''") + "','')");
                db.closeConnection();
                final SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(RegistrationActivity.this);
                // Writes the same login keys as the request-100 branch of onActivityResult, so
                // both flows leave the same session keys.
                pref.edit()
                        .putString("id", "" + data)
                        .putString("uname", ""
                                + sname)
                        .putString("cno", ""
                                + scontact).remove("pwd")
                        .putString("dob", "" + sdob).putString("gender", "" + sgender)
                        .putString("email", "" + semail)
                        .putBoolean("islogin", true).commit();
                startActivity(new Intent(RegistrationActivity.this, NewDashBoard.class));
                finish();
            }

            // The dialog is dismissed on failure too; the form then stays open with no message.
            pd.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(GlobalVar.ServerAddress + "android/UpdateUserInfo");
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setAllowUserInteraction(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                String unameKey = URLEncoder.encode("uname", "UTF-8");
                String unameValue = URLEncoder.encode(sname, "UTF-8");
                String dobKey = URLEncoder.encode("dob", "UTF-8");
                String dobValue = URLEncoder.encode(sdob, "UTF-8");
                String cnoKey = URLEncoder.encode("cno", "UTF-8");
                String cnoValue = URLEncoder.encode("" + scontact, "UTF-8");
                String emailKey = URLEncoder.encode("email", "UTF-8");
                String emailValue = URLEncoder.encode(semail, "UTF-8");
                String bgroupKey = URLEncoder.encode("bgroup", "UTF-8");
                String bgroupValue = URLEncoder.encode(sbgrup, "UTF-8");
                String emrKey = URLEncoder.encode("emr_cno", "UTF-8");
                String emrValue = URLEncoder.encode(semergency, "UTF-8");
                String policyKey = URLEncoder.encode("policy", "UTF-8");
                String policyValue = URLEncoder.encode(spolicy, "UTF-8");
                String uidKey = URLEncoder.encode("uid", "UTF-8");
                String uidValue = URLEncoder.encode(data, "UTF-8");
                OutputStream out = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(unameKey + "=" + unameValue + "&" + dobKey + "=" + dobValue + "&" + cnoKey + "=" + cnoValue + "&" + emailKey + "=" + emailValue + "&" + bgroupKey + "=" + bgroupValue + "&" + emrKey + "=" + emrValue + "&" + policyKey + "=" + policyValue + "&" + uidKey + "=" + uidValue);
                writer.flush();
                writer.close();
                out.close();
                httpConn.connect();
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = httpConn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    output = 0;
                    // skip failure lines; the first other line carries the user id
                    while ((line = reader.readLine()) != null) {
                        Log.e("Msg", line);
                        if (line.trim().toLowerCase().contains("fail")) {
                            continue;
                        }
                        output = 2;
                        data = line.trim().toLowerCase().replace("success-", "");
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Background-only task with no progress UI, started from onActivityResult after a confirmed
     * registration. It posts the user id, the password from ConfirmActivity, the contact number
     * and the email.
     */
    class UpdateStatus extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(GlobalVar.ServerAddress + "android/UpdateUserStatus");
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setAllowUserInteraction(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                String uidKey = URLEncoder.encode("uid", "UTF-8");
                String uidValue = URLEncoder.encode(data + "", "UTF-8");
                String pwdKey = URLEncoder.encode("pwd", "UTF-8");
                String pwdValue = URLEncoder.encode("" + spwd, "UTF-8");
                String cnoKey = URLEncoder.encode("cno", "UTF-8");
                String cnoValue = URLEncoder.encode("" + scontact, "UTF-8");
                String mailKey = URLEncoder.encode("mailid", "UTF-8");
                String mailValue = URLEncoder.encode("" + semail, "UTF-8");
                OutputStream out = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(uidKey + "=" + uidValue + "&" + pwdKey + "=" + pwdValue + "&" + cnoKey + "=" + cnoValue + "&" + mailKey + "=" + mailValue);
                writer.flush();
                writer.close();
                out.close();
                httpConn.connect();
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = httpConn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // Reset to 0 before reading; only a reply line without "fail" raises it to 2.
                    output = 0;
                    // skip failure lines; any other line means success
                    while ((line = reader.readLine()) != null) {
                        if (line.trim().toLowerCase().contains("fail")) {
                            continue;
                        }
                        output = 2;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }


}
