/*
 * A titled screen over the plain layout, with no logic of its own.
 */
package com.renlalix.medicaluser;

public class MyReportActivity extends PlainActivity {
    public MyReportActivity() {
        super("My Report", R.layout.activity_plain);
    }
}
