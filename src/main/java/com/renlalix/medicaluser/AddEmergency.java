package com.renlalix.medicaluser;

public class AddEmergency extends PlainActivity {
    public AddEmergency() {
        super("Add Emergency", R.layout.activity_plain);
    }
}
