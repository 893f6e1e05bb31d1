package com.renlalix.medicaluser;

public class PurchasePolicy extends PlainActivity {
    public PurchasePolicy() {
        super("Purchase Policy", R.layout.activity_plain);
    }
}
