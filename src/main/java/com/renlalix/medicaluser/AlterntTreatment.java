/*
 * Passes "Alternate Treatment" and the plain layout to PlainActivity and adds no behaviour of its
 * own.
 */
package com.renlalix.medicaluser;

public class AlterntTreatment extends PlainActivity {
    public AlterntTreatment() {
        super("Alternate Treatment", R.layout.activity_plain);
    }
}
