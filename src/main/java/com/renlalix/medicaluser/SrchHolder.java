/*
 * Caches the views of one search result row for SrchAdapter: the name and address texts, the
 * container that receives image views, and four action buttons.
 */
package com.renlalix.medicaluser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class SrchHolder extends RecyclerView.ViewHolder {
    TextView name,addr;
    /**
     * Emptied and refilled with images on each bind.
     */
    LinearLayout childs;
    Button dlist,charges,attach,book;

    public SrchHolder(View itemView) {
        super(itemView);
        name=(TextView)itemView.findViewById(R.id.name);
        addr=(TextView)itemView.findViewById(R.id.addr);
        childs=(LinearLayout)itemView.findViewById(R.id.childimgs);
        dlist=(Button)itemView.findViewById(R.id.dlist);
        charges=(Button)itemView.findViewById(R.id.charges);
        attach=(Button)itemView.findViewById(R.id.attach);
        book=(Button)itemView.findViewById(R.id.book);
    }
}
