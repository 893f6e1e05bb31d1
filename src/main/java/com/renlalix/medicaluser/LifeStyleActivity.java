package com.renlalix.medicaluser;

public class LifeStyleActivity extends PlainActivity {
    public LifeStyleActivity() {
        super("Life Style", R.layout.activity_plain);
    }
}
