/*
 * Holds one list row's views, looked up once by the ids name, addr and call, so an adapter can
 * bind values without calling findViewById again.
 */
package com.renlalix.medicaluser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class DoctorHolder extends RecyclerView.ViewHolder {
    TextView name, add;
    Button call;

    public DoctorHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
        add = (TextView) itemView.findViewById(R.id.addr);
        call = (Button) itemView.findViewById(R.id.call);
    }
}
