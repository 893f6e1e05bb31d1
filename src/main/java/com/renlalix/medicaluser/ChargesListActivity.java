package com.renlalix.medicaluser;

public class ChargesListActivity extends PlainActivity {
    public ChargesListActivity() {
        super("Charges", R.layout.activity_plain);
    }
}
