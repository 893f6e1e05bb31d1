/*
 * Binds a list of Hospital objects to search result rows, each showing name, address and a strip
 * of images loaded with Picasso from the comma-separated getSpecial value. The row click, set once
 * per created holder, opens HospitalDetail. The four per-row buttons are rebound on every bind so
 * they act on the hospital currently shown. The RecyclerView passed in is used only to map a
 * clicked row back to its position.
 */
package com.renlalix.medicaluser;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlalix.medicaluser.pojo.Hospital;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SrchAdapter extends RecyclerView.Adapter<SrchHolder> {
    Context context;
    ArrayList<Hospital> hospitals;
    RecyclerView recyclerView;
    public SrchAdapter(Context context,ArrayList<Hospital> hospitals,RecyclerView rv) {
        this.context=context;
        this.hospitals=hospitals;
        recyclerView=rv;
    }

    @Override
    public SrchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.searchitem,parent,false);
        // The listener is attached once when the row view is created and looks up the position at
        // click time, so a recycled row opens the hospital it now shows; a NO_POSITION result,
        // e.g. during removal, is ignored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos=recyclerView.getChildAdapterPosition(v);
                if(pos==RecyclerView.NO_POSITION) return;
                Intent intent=new Intent(context,HospitalDetail.class);
                intent.putExtra("did",""+hospitals.get(pos).getId());
                intent.putExtra("isdoc",false);
                context.startActivity(intent);
            }
        });
        SrchHolder holder=new SrchHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SrchHolder holder, final int position) {
        final Hospital hosp=hospitals.get(position);
        holder.name.setText(hosp.getName());
        holder.addr.setText(hosp.getAdd());
        // Each comma-separated entry is used as an image address, e.g. "a.png,,b.png" gives three
        // entries, and the empty middle one is skipped below.
        String[] imgs=hosp.getSpecial().split(",");
        // dlist and book both open HospDoctorsList with this hospital's id as hid; hosp is
        // captured afresh on each bind.
        holder.dlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,HospDoctorsList.class);
                intent.putExtra("hid",""+hosp.getId());
                context.startActivity(intent);
            }
        });
        holder.charges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,ChargesListActivity.class);
                intent.putExtra("did",""+hosp.getId());
                intent.putExtra("caller",123);
                context.startActivity(intent);
            }
        });
        holder.attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PurchasePolicy.class);
                intent.putExtra("caller",100);
                context.startActivity(intent);
            }
        });
        holder.book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,HospDoctorsList.class);
                intent.putExtra("hid",""+hosp.getId());
                context.startActivity(intent);
            }
        });
        // Clears the images a recycled row showed for its previous hospital before adding new
        // ones; each image view is 180 by 180 pixels.
        holder.childs.removeAllViews();
        for (int i=0;i<imgs.length;i++)
        {
            if (imgs[i].trim().length()<1) continue;
            ImageView im=new ImageView(context);
            im.setLayoutParams(new ViewGroup.LayoutParams(180,180));
            im.setPadding(5,10,0,0);
            im.setTag("old");
            holder.childs.addView(im);
            // Picasso loads the image asynchronously and shows the launcher icon while loading and
            // if loading fails.
            Picasso.with(context).load(imgs[i]).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(im);
        }
    }

    @Override
    public int getItemCount() {
        return hospitals.size();
    }
}
