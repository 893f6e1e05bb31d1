package com.renlalix.medicaluser;

public class CallEmergencyActivity extends PlainActivity {
    public CallEmergencyActivity() {
        super("Emergency", R.layout.activity_plain);
    }
}
