/*
 * Holds the views of a list row, the name, cname and pno text fields and a cashless button, looked
 * up once so binding needs no repeated searches.
 */
package com.renlalix.medicaluser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class ViewHolder1 extends RecyclerView.ViewHolder {
    TextView name,cname,pno;
    Button cashless;
    public ViewHolder1(View itemView) {
        super(itemView);
        name=(TextView)itemView.findViewById(R.id.name);
        cname=(TextView)itemView.findViewById(R.id.cname);
        pno=(TextView)itemView.findViewById(R.id.pno);
        cashless=(Button)itemView.findViewById(R.id.cashless);
    }
}
