package com.renlalix.medicaluser;

public class EditProfile extends PlainActivity {
    public EditProfile() {
        super("Edit Profile", R.layout.activity_plain);
    }
}
