/*
 * Binds a list of Compny entries to purchase_item rows, each with the company name, a call button
 * and a purchase button. The caller code picks the variant: 100 hides the purchase button, and any
 * other value leaves it visible. Tapping it only shows a "Coming Soon" toast. The call button
 * dials the entry's contact number with ACTION_CALL.
 */
package com.renlalix.medicaluser;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renlalix.medicaluser.pojo.Compny;

import java.util.ArrayList;

public class Pur_poli_Adapter extends RecyclerView.Adapter<PurchaseHolder>
{
    Context context;
    ArrayList<Compny>  list;
    /**
     * Set once per adapter and compared with 100 on every bind.
     */
    int caller;
    public Pur_poli_Adapter(Context context, ArrayList<Compny> list,int caller) {
        this.context = context;
        this.list = list;
        this.caller=caller;
    }

    @Override
    public PurchaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.purchase_item,parent,false);
        PurchaseHolder  holder=new PurchaseHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(PurchaseHolder holder, final int position) {
        holder.name.setText(list.get(position).getName());
        // Because caller never changes, a recycled row hidden once correctly stays hidden, and
        // rows of other callers are never hidden.
        if(caller==100)
        {
            holder.purchase.setVisibility(View.GONE);
        }
      holder.purchase.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
                Toast.makeText(context,"Coming Soon",Toast.LENGTH_SHORT).show();
          }
      });
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the list at tap time through the bound position and sent
                // as a tel: URI. ACTION_CALL places the call without stopping in the dialer.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.get(position).getCno()));
                // Without the CALL_PHONE permission, a tap does nothing and no permission is
                // requested. A failure to start the call is shown in a toast.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        context.startActivity(callIntent);
                    }catch (Exception e)
                    {
                        Toast.makeText(context,"Unable to place the call",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
