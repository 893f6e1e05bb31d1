/*
 * Passes "Rate Doctor" and the plain layout to PlainActivity and adds no behaviour of its own.
 */
package com.renlalix.medicaluser;

public class AddDocRating extends PlainActivity {
    public AddDocRating() {
        super("Rate Doctor", R.layout.activity_plain);
    }
}
