/*
 * Binds a list of Doctor objects to doc_list rows, showing each doctor's name and add text. The
 * list is held by reference, not copied, so the caller must notify the adapter after changing it.
 * The call button in each row only writes a log entry.
 */
package com.renlalix.medicaluser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlalix.medicaluser.pojo.Doctor;

import java.util.ArrayList;

public class DoctorAdapter extends RecyclerView.Adapter<DoctorHolder> {

    Context mContext;
    ArrayList<Doctor> docs;
    public DoctorAdapter(Context mContext, ArrayList<Doctor> docs) {
        this.mContext = mContext;
        this.docs=docs;
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View main= LayoutInflater.from(mContext).inflate(R.layout.doc_list,parent,false);
        DoctorHolder holder=new DoctorHolder(main);
        return holder;
    }

    @Override
    public void onBindViewHolder(DoctorHolder holder, int position) {
        // Reads the list at the given position on every bind, so a recycled row always shows the
        // current doctor.
        holder.name.setText(docs.get(position).getName());
        holder.add.setText(docs.get(position).getAdd());
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Info","make call");
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list, so a list with no entries shows no rows.
        return docs.size();
    }

}
