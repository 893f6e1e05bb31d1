package com.renlalix.medicaluser;

public class HospitalDetail extends PlainActivity {
    public HospitalDetail() {
        super("Details", R.layout.activity_plain);
    }
}
