/*
 * Caches the views of one list row: two text views, an image container and three buttons, each
 * found once by id when the holder is built. If a row layout lacks one of these ids, that field
 * stays null.
 */
package com.renlalix.medicaluser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder extends RecyclerView.ViewHolder {
    TextView name, addr;
    LinearLayout imgs;
    Button call, charge, book;

    public ViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
        addr = (TextView) itemView.findViewById(R.id.addr);
        imgs = (LinearLayout) itemView.findViewById(R.id.childimgs);
        call = (Button) itemView.findViewById(R.id.call);
        charge = (Button) itemView.findViewById(R.id.charges);
        book = (Button) itemView.findViewById(R.id.book);
    }
}
