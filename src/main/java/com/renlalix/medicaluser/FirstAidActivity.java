/*
 * Passes "First Aid" and the plain layout to PlainActivity and adds no behaviour of its own.
 */
package com.renlalix.medicaluser;

public class FirstAidActivity extends PlainActivity {
    public FirstAidActivity() {
        super("First Aid", R.layout.activity_plain);
    }
}
