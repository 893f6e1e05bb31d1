package com.renlalix.medicaluser;

public class HospBySpecActivity extends PlainActivity {
    public HospBySpecActivity() {
        super("Doctors", R.layout.activity_plain);
    }
}
