package com.renlalix.medicaluser;

import android.content.Intent;
import android.view.View;

/**
 * The dashboard's Insurance: opens the user's existing policies or the companies to buy one from.
 */
public class InsuranceActivity extends PlainActivity {
    public InsuranceActivity() {
        super("Insurance", R.layout.activity_insurance);
    }

    public void ExistingPolicy(View view) {
        startActivity(new Intent(InsuranceActivity.this, ExistingPolicy.class));
    }

    public void PurchasePolicy(View view) {
        startActivity(new Intent(InsuranceActivity.this, PurchasePolicy.class));
    }
}
