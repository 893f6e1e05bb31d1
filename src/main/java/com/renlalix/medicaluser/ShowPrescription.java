/*
 * Lets the user order from one medical store, whose id and name come from the launching intent, by
 * choosing a family member's saved prescription image, by building a list of medicines with
 * quantities, or by doing both. onCreate wires the spinners, the autocomplete field and the list,
 * then asks the server for the store's medicines. Choosing a family member fetches that member's
 * prescriptions, and choosing a prescription opens a dialog that collects a delivery address and
 * calls PlaceOrder. Several lists are kept index-aligned so that a spinner or list position leads
 * to the id behind it: prescription with prelist, selmed with selectedmed, and femilyname with
 * OrderMedicine.family offset by one. PlaceOrder posts the member id, the prescription, the
 * address and the medicine list as JSON, and closes the screen when the server reports success.
 */
package com.renlalix.medicaluser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlalix.medicaluser.pojo.GlobalVar;
import com.renlalix.medicaluser.pojo.KeyValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowPrescription extends AppCompatActivity {
    /**
     * family lists a prompt followed by the names from OrderMedicine.family; presc lists the
     * prescriptions of the chosen member.
     */
    Spinner family, presc;
    /**
     * femilyname and prescription each hold a prompt at index 0. medicin holds upper-cased
     * medicine names and feeds both the autocomplete field and CustomValidator.
     */
    ArrayList<String> femilyname, prescription, medicin;
    /**
     * prelist pairs a prescription id with its image path; once a member is chosen, index 0 is a
     * placeholder that matches the prompt. medlist pairs a medicine id with the name exactly as
     * the server sent it.
     */
    ArrayList<Pair<Integer, String>> prelist, medlist;
    ArrayAdapter<String> adapter, padapter, madapter, listadapter;
    RequestQueue mQueue;
    ProgressDialog pd;
    AutoCompleteTextView medcinname;
    EditText qunt;
    /**
     * Holds the medlist entry matched to the name in the autocomplete field; AddMedicine reads its
     * id and name.
     */
    Pair<Integer, String> selected;
    Button add;
    /**
     * selectedmed holds KeyValue(medicine id, quantity text) and is sent as the order's "data".
     * selmed holds the display text "name(quantity)" at the same index.
     */
    ArrayList<KeyValue> selectedmed;
    ArrayList<String> selmed;
    /**
     * Stays -1 until a family member is picked, and PlaceOrder refuses to send while it is -1.
     */
    int fid = -1;
    /**
     * Empty imgpath and preid mean no prescription is chosen. PlaceOrder asks for an address
     * whenever addresss is shorter than 4 characters.
     */
    String imgpath = "", addresss = "", preid = "";
    String mid, mname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_prescription);
        setupUI(findViewById(R.id.parent));
        // mid is sent as "mid" by GetMedicins and PlaceOrder, so it has to be read before
        // GetMedicins is called further down.
        mid = getIntent().getStringExtra("medical");
        mname = getIntent().getStringExtra("name");
        add = (Button) findViewById(R.id.add);
        // A tag of false means Add mode; true means Update mode, in which case the entry to update
        // has its index stored in qunt's tag. AddMedicine casts this tag to boolean, so it must be
        // set before the first click.
        add.setTag(false);
        femilyname = new ArrayList<String>();
        femilyname.add("Select Femily Member");
        // Member i of OrderMedicine.family lands at spinner position i + 1; GetPrescription undoes
        // this shift with pos - 1.
        for (Pair p : OrderMedicine.family) {
            femilyname.add("" + p.second);
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, femilyname);
        family = (Spinner) findViewById(R.id.family);
        presc = (Spinner) findViewById(R.id.prescriptions);
        family.setAdapter(adapter);
        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        prescription = new ArrayList<String>();
        medicin = new ArrayList<String>();
        medlist = new ArrayList<Pair<Integer, String>>();
        selectedmed = new ArrayList<KeyValue>();
        selmed = new ArrayList<String>();
        prescription.add("Select Prescription");
        padapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, prescription);
        madapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, medicin);
        listadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, selmed);
        ListView listView = (ListView) findViewById(R.id.medicins);
        listView.setAdapter(listadapter);
        presc.setAdapter(padapter);
        prelist = new ArrayList<Pair<Integer, String>>();
        family.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt, so it is ignored and fid keeps its last value.
                if (position > 0) {
                    // Another member's prescription must not stay chosen.
                    presc.setSelection(0);
                    // The placeholder pair added to prelist keeps its indexes in step with the
                    // prompt in prescription. The server response appends after it and then
                    // notifies padapter.
                    imgpath = preid = "";
                    prescription.clear();
                    prelist.clear();
                    prescription.add("Select Prescription");
                    prelist.add(new Pair<Integer, String>(0, ""));
                    GetPrescription(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        TextView titl = (TextView) findViewById(R.id.llf);
        Typeface typetitle = Typeface.createFromAsset(getAssets(), "algerian.TTF");
        titl.setTypeface(typetitle);
        presc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Because of the placeholder, a position greater than 0 indexes prelist directly.
                if (position > 0) {
                    Log.e("", imgpath);
                    preid = String.valueOf(prelist.get(position).first);
                    imgpath = "" + prelist.get(position).second;
                    final Dialog dialog = new Dialog(ShowPrescription.this);
                    dialog.setContentView(R.layout.prescriptionimg);
                    final EditText address = (EditText) dialog.findViewById(R.id.addr);
                    // Picasso shows the launcher icon while the image loads and also when loading
                    // fails.
                    Picasso.with(ShowPrescription.this)
                            .load(imgpath)
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                            .into((ImageView) dialog.findViewById(R.id.img));
                    dialog.findViewById(R.id.place).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addresss = address.getText().toString();
                            // For example, an address of "ab" (length 2) is rejected here. A
                            // 10-character address is stored in addresss first, so PlaceOrder
                            // skips its own address prompt and goes on to check the member and the
                            // content.
                            if (addresss.length() < 4) {
                                Toast.makeText(getApplicationContext(), "Please Enter valid Address", Toast.LENGTH_SHORT).show();
                            } else {
                                PlaceOrder(v);
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // Selecting the prompt clears imgpath, so an order then needs at least one
                    // added medicine.
                    imgpath = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The request is asynchronous; the autocomplete offers nothing until its response fills
        // medicin and medlist.
        GetMedicins();
        medcinname = (AutoCompleteTextView) findViewById(R.id.medname);
        medcinname.setAdapter(madapter);
        qunt = (EditText) findViewById(R.id.qunt);
        // When the field loses focus, validation runs and CustomValidator replaces an unknown name
        // with an empty string.
        medcinname.setOnFocusChangeListener(new FocusListener());
        medcinname.setValidator(new CustomValidator());
        medcinname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // The name comes from madapter's filtered items and is upper-case, so it is
                // matched against medlist's original names ignoring case.
                String name = madapter.getItem(position);
                for (int i = 0; i < medlist.size(); i++) {
                    if (!medlist.get(i).second.equalsIgnoreCase(name)) {
                        continue;
                    }
                    selected = medlist.get(i);
                    // If the medicine is already in the purchase list, a dialog is shown instead
                    // of adding it again. Yes loads its quantity, stores its index in qunt's tag,
                    // locks the name field and switches the button to Update. Cancel clears both
                    // fields and the selection.
                    for (final KeyValue md : selectedmed) {
                        if (md.getKey() == selected.first) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShowPrescription.this);
                            builder.setTitle("Can't Add");
                            builder.setMessage("Medicine Already added in purchase list.\n Do You want to edit it?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    qunt.setText("" + md.getValue());
                                    qunt.setTag(selectedmed.indexOf(md));
                                    medcinname.setEnabled(false);
                                    add.setText("Update");
                                    add.setTag(true);
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    medcinname.setText("");
                                    qunt.setText("");
                                    selected = null;
                                }
                            });
                            builder.show();
                        }
                    }
                    // Only the first matching name is used; when no name matches, execution
                    // reaches the next statement and clears the selection.
                    return;
                }
                selected = null;
            }
        });
    }

    /**
     * Recurses through the whole view tree from the given root. Every view that is not an EditText
     * gets a touch listener that hides the keyboard.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    HideSoft(v);
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still run.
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

    public void HideSoft(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Checks run in a fixed order: address, then family member, then order content, and only when
     * all three pass is the request sent. When the address is missing, a dialog collects it and
     * calls PlaceOrder again with the same view, so the remaining checks still run.
     */
    public void PlaceOrder(final View view) {
        if (addresss.length() < 4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Enter Delivery Address");
            View dview = LayoutInflater.from(this).inflate(R.layout.edittext, null);
            final EditText ed = (EditText) dview.findViewById(R.id.edit);
            Button btn = (Button) dview.findViewById(R.id.share);
            btn.setText("Place Order");
            // The shared edittext layout is reused here with its cancel button hidden, so this
            // dialog only offers "Place Order".
            dview.findViewById(R.id.cancel).setVisibility(View.GONE);
            final AlertDialog ad = builder.setView(dview).create();
            ad.show();
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addresss = ed.getText().toString();
                    if (addresss.length() < 4) {
                        Toast.makeText(getApplicationContext(), "Please Enter valid Address", Toast.LENGTH_SHORT).show();
                    } else {
                        PlaceOrder(view);
                        ad.dismiss();
                    }
                }
            });
        } else if (fid == -1) {
            Toast.makeText(this, "Please Select Family Member", Toast.LENGTH_SHORT).show();
        } else if (selectedmed.size() < 1 && imgpath.length() < 1) {
            Toast.makeText(this, "Please Select Prescription or Add Medicine", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("mid", mid);
                obj.put("pid", fid);
                obj.put("imgpath", imgpath);
                obj.put("address", addresss);
                obj.put("preid", preid);
                Gson gson = new GsonBuilder().create();
                // Gson serialises selectedmed, and the result is stored as a JSON string inside
                // obj rather than as a nested array. Any exception from put is swallowed, so the
                // fields already set are still sent.
                obj.put("data", gson.toJsonTree(selectedmed).toString());
            } catch (Exception e) {

            }
            mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            String url = GlobalVar.ServerAddress + "User/PlaceUserOrder";
            CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("result", "" + response.toString());
                            try {
                                JSONObject jsonRootObject = new JSONObject(response.toString());
                                // A "medicin" value of true means success and closes the activity.
                                // False gives no message and only dismisses the progress dialog.
                                if (jsonRootObject.getBoolean("medicin")) {
                                    Toast.makeText(ShowPrescription.this, "Order Placed successfully", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            pd.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("result", "" + error.getMessage());
                    pd.dismiss();
                }
            });
            jsonRequest.setTag("get");
            mQueue.add(jsonRequest);
            // The dialog is indeterminate and cannot be cancelled (last argument false). It is
            // closed only by the response or error handler.
            pd = ProgressDialog.show(this, "Placing Order", "Please wait", true, false);
        }
    }

    /**
     * Posts the store id and fills medicin and medlist side by side from the "medicin" array. Both
     * lists are appended to without clearing, and the method is called once, from onCreate.
     */
    private void GetMedicins() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mid", mid);
        } catch (Exception e) {

        }
        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String url = GlobalVar.ServerAddress + "User/GetMedicalMedicin";
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("result", "" + response.toString());
                        try {
                            JSONObject jsonRootObject = new JSONObject(response.toString());
                            JSONArray jsonArray1 = jsonRootObject.optJSONArray("medicin");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                // The upper-cased copy is what CustomValidator compares against;
                                // medlist keeps the original spelling for display and for the
                                // order.
                                medicin.add(jsonObject.optString("mname").toUpperCase());
                                medlist.add(new Pair<Integer, String>(jsonObject.getInt("id"), jsonObject.optString("mname")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse exception, so any items added before the failure
                        // are still shown.
                        madapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("result", "" + error.getMessage());
            }
        });
        jsonRequest.setTag("get");
        mQueue.add(jsonRequest);
    }

    private void GetPrescription(int pos) {
        // fid is set before the request is sent, so the member counts as chosen even if fetching
        // prescriptions fails.
        fid = OrderMedicine.family.get(pos - 1).first;
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", fid);
        } catch (Exception e) {

        }
        mQueue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String url = GlobalVar.ServerAddress + "User/GetUesrPrescription";
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("result", "" + response.toString());
                        try {
                            JSONObject jsonRootObject = new JSONObject(response.toString());
                            JSONArray jsonArray1 = jsonRootObject.optJSONArray("prescription");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                // The label is sname followed by the date in parentheses, and its
                                // id and image path go into prelist at the same index.
                                prescription.add(jsonObject.optString("sname") + "(" + jsonObject.optString("date") + ")");
                                prelist.add(new Pair<Integer, String>(jsonObject.getInt("id"), jsonObject.optString("imgpath")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        padapter.notifyDataSetChanged();
                        pd.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("result", "" + error.getMessage());
                pd.dismiss();
            }
        });
        jsonRequest.setTag("get");
        // The progress dialog is shown before the request is queued; both the response handler and
        // the error handler dismiss it.
        pd = ProgressDialog.show(this, "Getting Prescriptions", "Please wait", true, false);
        mQueue.add(jsonRequest);
        pd.show();
    }


    /**
     * An empty name covers unknown medicines too, because the validator clears any name not in the
     * list. The medicine added is the one whose name is in the field, picked or typed.
     */
    public void AddMedicine(View view) {
        // After validation, an unknown name has already become empty and is caught by the
        // empty-name check below.
        medcinname.performValidation();
        // The last medlist entry whose name equals the field text, ignoring case, becomes
        // selected. With no match, selected keeps its earlier value.
        for (Pair<Integer, String> m : medlist) {
            if (m.second.equalsIgnoreCase(medcinname.getText().toString())) selected = m;
        }
        if (medcinname.getText().toString().trim().length() < 1) {
            Snackbar.make(view, "Medicin with Given Name Not Available", Snackbar.LENGTH_SHORT).show();
        } else if (qunt.getText().toString().trim().length() < 1) {
            Snackbar.make(view, "Please enter Quantity", Snackbar.LENGTH_SHORT).show();
        } else {
            // In Add mode, both lists get the new entry at the same index. For example, medicine
            // "Abc" with quantity "2" adds KeyValue(id, "2") and the text "Abc(2)".
            if (!(boolean) add.getTag()) {
                selectedmed.add(new KeyValue(selected.first, qunt.getText().toString()));
                selmed.add(selected.second + "(" + qunt.getText() + ")");
                listadapter.notifyDataSetChanged();
            } else {
                // In Update mode, the index comes from qunt's tag, set by the Yes handler. The
                // entry is changed in place at that index in both lists, the name field is
                // unlocked and the button goes back to Add.
                int pos = (int) qunt.getTag();
                KeyValue med = selectedmed.get(pos);
                medcinname.setEnabled(true);
                med.setValue(qunt.getText().toString());
                selmed.set(pos, selected.second + "(" + qunt.getText() + ")");
                listadapter.notifyDataSetChanged();
                add.setText("Add");
                add.setTag(false);
            }
            // Both fields are cleared after either an add or an update.
            medcinname.setText("");
            qunt.setText("");
        }
    }

    /**
     * isValid upper-cases the text before looking it up in medicin, which also holds upper-cased
     * names, so matching ignores case. fixText turns any invalid text into an empty string.
     */
    class CustomValidator implements AutoCompleteTextView.Validator {

        public CharSequence fixText(CharSequence invalidText) {
            return "";
        }

        public boolean isValid(CharSequence text) {
            return medicin.contains(text.toString().toUpperCase());
        }
    }

    class FocusListener implements View.OnFocusChangeListener {

        /**
         * Validation runs only when focus leaves the field, not on each keystroke.
         */
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ((AutoCompleteTextView) v).performValidation();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own.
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
