/*
 * Compares the trimmed PIN the user typed with the "pin" extra it was given. Only an exact match
 * returns RESULT_OK with the trimmed password; a mismatch shows a toast and keeps the screen open.
 */
package com.renlalix.medicaluser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Checks the PIN sent to the new user's contact and takes the password; returns it as "pwd".
 */
public class ConfirmActivity extends PlainActivity {
    EditText pin, pwd;
    String spin;

    public ConfirmActivity() {
        super("Confirm", R.layout.activity_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply extras; "pin" is the expected code and "cno" is only shown in the
        // message.
        spin = getIntent().getExtras().getString("pin");
        pin = (EditText) findViewById(R.id.pin);
        pwd = (EditText) findViewById(R.id.pwd);
        TextView msg = (TextView) findViewById(R.id.msg);
        msg.setText("Enter the PIN sent to " + getIntent().getExtras().getString("cno"));
    }

    public void Confirm(View view) {
        // This is a plain string comparison, so an expected "0123" matches only "0123", not "123";
        // an empty password is accepted.
        if (!pin.getText().toString().trim().equals(spin)) {
            Toast.makeText(this, "Invalid PIN", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("pwd", pwd.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
