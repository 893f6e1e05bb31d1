/*
 * Holds the img ImageView of one special_list row, so binding doesn't have to look it up again.
 */
package com.renlalix.medicaluser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

class SpecialHolder extends RecyclerView.ViewHolder {
    ImageView img;

    public SpecialHolder(View itemView) {
        super(itemView);
        img = (ImageView) itemView.findViewById(R.id.img);
    }
}
