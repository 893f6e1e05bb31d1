package com.renlalix.medicaluser;

public class InsuranceActivity extends PlainActivity {
    public InsuranceActivity() {
        super("Insurance", R.layout.activity_plain);
    }
}
