/*
 * A titled screen over the plain layout, with no logic of its own.
 */
package com.renlalix.medicaluser;

public class SuugestedTreat extends PlainActivity {
    public SuugestedTreat() {
        super("Suggested Treatment", R.layout.activity_plain);
    }
}
