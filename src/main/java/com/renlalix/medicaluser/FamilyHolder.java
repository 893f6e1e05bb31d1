/*
 * Holds the row views for FamilyAdapter. Only name is looked up from the layout, so dob, call and
 * gender stay null.
 */
package com.renlalix.medicaluser;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

class FamilyHolder extends RecyclerView.ViewHolder{
    TextView name;
    TextView dob;
    FloatingActionButton call;
    TextView gender;
    public FamilyHolder(View itemView) {
        super(itemView);
        name=(TextView)itemView.findViewById(R.id.name);
    }
}
