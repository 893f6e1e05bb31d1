package com.renlalix.medicaluser;

public class MyProfile extends PlainActivity {
    public MyProfile() {
        super("My Profile", R.layout.activity_plain);
    }
}
