package com.renlalix.medicaluser;

public class SelectPathelogy extends PlainActivity {
    public SelectPathelogy() {
        super("Pathology", R.layout.activity_plain);
    }
}
