/*
 * Keeps the name, call and purchase buttons of one purchase_item row, so the adapter binds text
 * and clicks without looking them up again.
 */
package com.renlalix.medicaluser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

class PurchaseHolder extends RecyclerView.ViewHolder
{
    Button name,call,purchase;

    public PurchaseHolder(View itemView) {
        super(itemView);
        name= (Button) itemView.findViewById(R.id.name);
        call= (Button) itemView.findViewById(R.id.call);
        purchase= (Button) itemView.findViewById(R.id.purchase);
    }
}
