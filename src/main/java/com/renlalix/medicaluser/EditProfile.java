/*
 * Fills seven text fields from the caller's extras, keeping id and gender as given; Save copies
 * the trimmed values into the s* strings and starts UpdateUser. UpdateUser shows a modal dialog
 * and posts the values as a URL-encoded form on a background thread. It sets output to 2 only when
 * a 200 response contains a line starting with "success", and onPostExecute then either returns
 * the values or shows a toast. The s* fields and output are the state shared between the UI thread
 * and the task: written before execute and read after doInBackground returns.
 */
package com.renlalix.medicaluser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renlalix.medicaluser.pojo.GlobalVar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Edits a family member's profile, filled from FamilyAdapter's extras. Saving posts
 * android/UpdateUserInfo and returns RESULT_OK with the saved values under the same keys.
 */
public class EditProfile extends PlainActivity {
    EditText name, dob, contact, emergency, bgroup, email, policy;
    String id, gender;
    String sname, sdob, scontact, semergency, sbgrup, semail, spolicy;
    /**
     * 2 after a confirmed save and 0 otherwise; it is reset at the start of each background run.
     */
    int output = 0;

    public EditProfile() {
        super("Edit Profile", R.layout.activity_edit_profile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = (EditText) findViewById(R.id.usrname);
        dob = (EditText) findViewById(R.id.dob);
        contact = (EditText) findViewById(R.id.usrcontact);
        emergency = (EditText) findViewById(R.id.emergencyno);
        bgroup = (EditText) findViewById(R.id.bgroup);
        email = (EditText) findViewById(R.id.email);
        policy = (EditText) findViewById(R.id.incuno);
        Bundle b = getIntent().getExtras();
        id = b.getString("id");
        // Gender has no field on this screen and is passed back unchanged.
        gender = b.getString("gender");
        name.setText(b.getString("name"));
        dob.setText(b.getString("dob"));
        contact.setText(b.getString("cno"));
        emergency.setText(b.getString("emr"));
        // The blood group comes in and goes back under "brup", the key AddAndViewFamily reads for
        // request 300.
        bgroup.setText(b.getString("brup"));
        email.setText(b.getString("email"));
        policy.setText(b.getString("policy"));
    }

    /**
     * Reads the fields on the UI thread before execute, so the background task works only with
     * these strings.
     */
    public void Save(View view) {
        sname = name.getText().toString().trim();
        sdob = dob.getText().toString().trim();
        scontact = contact.getText().toString().trim();
        semergency = emergency.getText().toString().trim();
        sbgrup = bgroup.getText().toString().trim();
        semail = email.getText().toString().trim();
        spolicy = policy.getText().toString().trim();
        new UpdateUser().execute();
    }

    class UpdateUser extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(EditProfile.this, "Updating", "Please wait", true, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            // Only output 2 counts as saved; a non-200 status, a reply with no success line or any
            // exception all leave 0 and show the toast.
            if (output == 2) {
                Intent intent = new Intent();
                // The extras use the keys AddAndViewFamily reads, and id lets it find which entry
                // to replace.
                intent.putExtra("id", id);
                intent.putExtra("name", sname);
                intent.putExtra("dob", sdob);
                intent.putExtra("cno", scontact);
                intent.putExtra("emr", semergency);
                intent.putExtra("email", semail);
                intent.putExtra("policy", spolicy);
                intent.putExtra("gender", gender);
                intent.putExtra("brup", sbgrup);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Can't update profile please tryagain later", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared first so that a previous run's result can't count for this one.
            output = 0;
            try {
                HttpURLConnection httpConn = (HttpURLConnection) new URL(GlobalVar.ServerAddress + "android/UpdateUserInfo").openConnection();
                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                // Holds name and value pairs; the form names differ from the extra keys, so for
                // example the emergency number goes as emr_cno and the id as uid.
                String[] form = {"uname", sname, "dob", sdob, "cno", scontact, "email", semail, "bgroup", sbgrup,
                        "emr_cno", semergency, "policy", spolicy, "uid", id};
                StringBuilder body = new StringBuilder();
                // Steps by two, so form[i] is a name and form[i+1] its value; for example, uname
                // "A B" and dob "1990-01-01" start the body as "uname=A+B&dob=1990-01-01", with &
                // only between pairs. A null value, such as a missing id, throws and is caught,
                // which leaves output at 0.
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append("=")
                            .append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                // The body is written, flushed and closed before getResponseCode is asked for the
                // server's status.
                OutputStream out = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(body.toString());
                writer.flush();
                writer.close();
                out.close();
                // Any status other than 200 leaves output at 0 without reading the body.
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                    String line;
                    // a "success-<uid>" line means saved, "fail" that the server refused
                    while ((line = reader.readLine()) != null) {
                        // Lines are trimmed and lowercased, so "  Success-12" also counts, and the
                        // first such line ends the read.
                        if (line.trim().toLowerCase().startsWith("success")) {
                            output = 2;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
}
