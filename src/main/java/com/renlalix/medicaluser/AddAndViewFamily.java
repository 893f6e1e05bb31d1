package com.renlalix.medicaluser;

public class AddAndViewFamily extends PlainActivity {
    public AddAndViewFamily() {
        super("Family", R.layout.activity_plain);
    }
}
