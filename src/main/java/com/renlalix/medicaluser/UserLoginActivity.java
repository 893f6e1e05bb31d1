/*
 * Handles user login and forgotten passwords against the server at GlobalVar.ServerAddress. Login
 * posts the username and password form-encoded from a ValidateUser AsyncTask over
 * HttpURLConnection. It then either stores the returned profile in default shared preferences and
 * opens NewDashBoard, or opens RegistrationActivity. The forgot dialog, built once in onCreate and
 * reused, sends an id and a ten-character contact number as a JSON POST through the shared Volley
 * queue. Both flows show a progress dialog while waiting, and back navigation always returns to
 * LoginActivity.
 */
package com.renlalix.medicaluser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends AppCompatActivity {
    EditText unm,pwd;
    String sunm,spwd;
    private RequestQueue mQueue;
    ProgressDialog pd;
    TextView forgot;
    EditText uid,cno;
    AlertDialog alert;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // The username comes from the view with id cno in this layout; the forgot dialog's cno
        // field lives in a separately inflated layout.
        unm=(EditText)findViewById(R.id.cno);
        pwd=(EditText)findViewById(R.id.pwd);
        forgot=(TextView)findViewById(R.id.forgot);
        setupUI(findViewById(R.id.parent));
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow=getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        TextView titl=(TextView)findViewById(R.id.llf);
        Typeface typetitle=Typeface.createFromAsset(getAssets(),"algerian.TTF");
        titl.setTypeface(typetitle);
        // The dialog and its fields are created once here, so typed values persist between
        // openings until a successful request clears them.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Forgot");
        View dview=getLayoutInflater().inflate(R.layout.forgot_view,null);
        builder.setView(dview);
        uid=(EditText)dview.findViewById(R.id.uid);
        cno=(EditText)dview.findViewById(R.id.cno);
        dview.findViewById(R.id.find).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a non-empty id and a contact number of exactly 10 characters after
                // trimming; any other input only shows a toast and sends nothing.
                if (uid.getText().toString().trim().length()>=1 && cno.getText().toString().trim().length()==10)
                {
                    GetPassword(uid.getText().toString().trim(),cno.getText().toString().trim());
                }
                else
                    Toast.makeText(UserLoginActivity.this,"Invalid info",Toast.LENGTH_SHORT).show();
            }
        });
        alert=builder.create();
        // Must be set here before GetPassword can run, since its request is added to this queue.
        mQueue=CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.show();
            }
        });
    }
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

    public void HideSoft(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Builds the JSON body with id, cno and type 1 and posts it to Android/Forgot. Volley delivers
     * the response on the main thread after the request is queued, so pd, shown just before
     * queuing, is set by the time a listener dismisses it.
     */
    private void GetPassword(String id, String no) {
        final JSONObject params=new JSONObject();
        try {
            params.put("id",id);
            params.put("cno",no);
            params.put("type",1);

        } catch (JSONException e) {
            // A failed put is only logged and the request is still sent with whatever the body
            // holds.
            e.printStackTrace();
        }
        final String url= GlobalVar.ServerAddress+"Android/Forgot";
        CustomJSONObjectRequest jsonRequest=new CustomJSONObjectRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response is re-parsed from its string form; a missing or non-boolean
                    // "result" key throws JSONException, which is only logged, and the progress
                    // dialog is still dismissed after the try block.
                    JSONObject obj1=new JSONObject(response.toString());
                    if (obj1.getBoolean("result"))
                    {
                        Toast.makeText(UserLoginActivity.this,"Password Send Successfully",Toast.LENGTH_SHORT).show();
                        uid.setText("");
                        cno.setText("");
                        alert.dismiss();
                    }
                    else Toast.makeText(UserLoginActivity.this,"Invalid info",Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pd.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error shows the same message as a rejected lookup.
                Toast.makeText(UserLoginActivity.this,"Invalid info",Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });
        jsonRequest.setTag("get");
        pd=ProgressDialog.show(this,"","Please wait",true,false);
        mQueue.add(jsonRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The emptiness check uses the raw text length, so input of only spaces passes and is sent as
     * an empty string after trimming. The trimmed values are copied to fields because ValidateUser
     * reads them on its worker thread.
     */
    public void Login(View view) {
        if (unm.length()>0 && pwd.length()>0)
        {
            sunm=unm.getText().toString().trim();
            spwd=pwd.getText().toString().trim();
            new ValidateUser().execute();
        }
        else
            Toast.makeText(this,"Please Enter Username and Password",Toast.LENGTH_SHORT).show();
    }

    /**
     * The superclass call finishes this activity and LoginActivity is started afterwards; the
     * toolbar up arrow also comes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }

    /**
     * Runs the login request off the main thread and writes the response line into output, which
     * onPostExecute then parses on the main thread. It keeps its own progress dialog, separate
     * from the one GetPassword uses.
     */
    class ValidateUser extends AsyncTask {
        ProgressDialog pd;
        String output="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=ProgressDialog.show(UserLoginActivity.this,"Checking","Please Wait",true,false);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // output stays empty when the request fails, returns a non-200 code or has no line
            // containing "success", so all of these end in the invalid toast.
            if (output.trim().length()>3)
            {
                // Fields are separated by "##": index 0 is stored as the contact number, 1 as the
                // name, 3 as date of birth, 4 as email and 5 as gender; e.g. "c##n##1##d##e##g"
                // gives "1" at index 2.
                String[] data=output.split("\\#\\#");
                // A value of "1" at index 2 logs the user in; anything else passes the entered id
                // and the returned name and contact number to RegistrationActivity with caller 2.
                if (data[2].equals("1"))
                {
                    SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(UserLoginActivity.this);
                    // commit writes synchronously, so the stored id and name are present before
                    // NewDashBoard starts; any saved "pwd" entry is removed and islogin is set to
                    // true.
                    pref.edit().putString("id",""+sunm).
                            putString("uname",""+data[1]).
                            putString("cno",""+data[0]).
                            remove("pwd").
                            putString("dob",""+data[3]).
                            putString("gender",""+data[5]).
                            putString("email",""+data[4]).
                            putBoolean("islogin",true).
                            commit();
                    startActivity(new Intent(UserLoginActivity.this,NewDashBoard.class));
                    finish();
                }
                else
                {
                    Intent intent=new Intent(UserLoginActivity.this,RegistrationActivity.class);
                    intent.putExtra("caller",2);
                    intent.putExtra("id",""+sunm);
                    intent.putExtra("name",data[1]);
                    intent.putExtra("cno",data[0]);
                    startActivity(intent);
                    finish();
                }
            }
            else
            {
                Toast.makeText(UserLoginActivity.this,"Invalid UserName and Password",Toast.LENGTH_SHORT).show();
            }
            pd.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try
            {
                URL url=new URL(GlobalVar.ServerAddress+"android/ValidateUser2");
                HttpURLConnection httpConn=(HttpURLConnection)url.openConnection();
                httpConn.setAllowUserInteraction(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                String uidKey=URLEncoder.encode("uid","UTF-8");
                String uidValue=URLEncoder.encode(""+ sunm,"UTF-8");
                String pwdKey=URLEncoder.encode("pwd","UTF-8");
                String pwdValue=URLEncoder.encode(""+ spwd,"UTF-8");
                OutputStream os=httpConn.getOutputStream();
                BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                writer.write(uidKey+"="+uidValue+"&"+pwdKey+"="+pwdValue);
                writer.flush();
                writer.close();
                os.close();
                httpConn.connect();
                if (httpConn.getResponseCode()==HttpURLConnection.HTTP_OK)
                {
                    InputStream in=httpConn.getInputStream();
                    BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line=bufferedReader.readLine())!=null)
                    {
                        // Reads until the first line that contains "success" in any letter case
                        // and keeps it with lowercase "success" removed; later lines are ignored.
                        if (line.trim().toLowerCase().contains("success"))
                        {
                            output=line.replace("success","");
                            break;
                        }
                    }
                }

            }
            catch (Exception ex)
            {
                // Any I/O or URL failure is only logged and leaves output empty.
                ex.printStackTrace();
            }
            return null;
        }
    }
}
