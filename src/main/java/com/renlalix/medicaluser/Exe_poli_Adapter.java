/*
 * Adapts a list of Compny items, kept by reference, to rows inflated from policy_item, binding
 * each item's name, address and contact number into a ViewHolder1. Each row's cashless view gets a
 * click handler that only shows a "Coming Soon" toast. The caller changes the list and notifies
 * the adapter.
 */
package com.renlalix.medicaluser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renlalix.medicaluser.pojo.Compny;

import java.util.ArrayList;

/**
 * Shows the user's policies, one Compny a row: its name, address and contact.
 */
public class Exe_poli_Adapter extends RecyclerView.Adapter<ViewHolder1>
{
    Context context;
    ArrayList<Compny> list;
    public Exe_poli_Adapter(Context context, ArrayList<Compny> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view= LayoutInflater.from(context).inflate(R.layout.policy_item,parent,false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder1 holder, int position) {
        holder.name.setText(list.get(position).getName());
        // The address goes into the view held as cname.
        holder.cname.setText(list.get(position).getAddr());
        holder.pno.setText(list.get(position).getCno());
        // The listener is set again on every bind, so a recycled row never keeps a listener from
        // an earlier item.
        holder.cashless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,"Coming Soon",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
