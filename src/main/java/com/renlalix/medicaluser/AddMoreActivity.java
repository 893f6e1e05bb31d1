/*
 * Passes "Add More" and the plain layout to PlainActivity and adds no behaviour of its own.
 */
package com.renlalix.medicaluser;

public class AddMoreActivity extends PlainActivity {
    public AddMoreActivity() {
        super("Add More", R.layout.activity_plain);
    }
}
