package com.renlalix.medicaluser;

public class ConfirmActivity extends PlainActivity {
    public ConfirmActivity() {
        super("Confirm", R.layout.activity_plain);
    }
}
