/*
 * Binds a list of Hospital items to rows showing a name, an address text and a strip of images
 * loaded with Picasso. The list reference belongs to the caller, which changes it and then calls
 * the notify methods. Tapping a row opens HospitalDetail for that item as a doctor. The caller
 * field picks the mode: 100 hides the call and charge buttons and makes the book button open
 * HospDoctorsList for the item as a hospital. Any other value wires the call, charges and booking
 * screens for a doctor.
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
import android.widget.ImageView;

import com.renlalix.medicaluser.pojo.Hospital;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HospitalAdapter extends RecyclerView.Adapter<ViewHolder> {
    Context context;
    ArrayList<Hospital> list;
    RecyclerView recyclerView;
    /**
     * Stays 0 with the three-argument constructor; only the value 100 changes behavior in
     * onBindViewHolder.
     */
    int caller = 0;

    public HospitalAdapter(Context context, ArrayList<Hospital> list, RecyclerView rv) {
        this.context = context;
        this.list = list;
        this.recyclerView = rv;
    }

    public HospitalAdapter(Context context, ArrayList<Hospital> list, RecyclerView rv, int caller) {
        this.context = context;
        this.list = list;
        this.recyclerView = rv;
        this.caller = caller;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View main = LayoutInflater.from(context).inflate(R.layout.hospital_item, parent, false);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when the click happens because holders are reused;
                // NO_POSITION means the view is no longer bound, and the click is ignored.
                int pos = recyclerView.getChildAdapterPosition(v);
                if (pos == RecyclerView.NO_POSITION) return;
                Intent intent=new Intent(context, HospitalDetail.class);
                intent.putExtra("did",""+ list.get(pos).getId());
                intent.putExtra("isdoc",true);
                context.startActivity(intent);
            }
        });
        ViewHolder holder = new ViewHolder(main);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText("" + list.get(position).getName());
        holder.addr.setText("" + list.get(position).getAdd());
        // getImgs is split on commas; pieces of length 0 or 1 are skipped, and every longer piece
        // is loaded as an image path with the launcher icon as a placeholder.
        String[] imgs = list.get(position).getImgs().split(",");
        // Holders are reused, so images from the previously bound item are removed first.
        holder.imgs.removeAllViews();
        for (String imgpath : imgs) {
            if (imgpath.length() > 1) {
                ImageView im = new ImageView(context);
                // LayoutParams sizes are in pixels, so each image is 150 by 150 px regardless of
                // screen density.
                im.setLayoutParams(new ViewGroup.LayoutParams(150, 150));
                im.setTag("old");
                holder.imgs.addView(im);
                Picasso.with(context).load(imgpath).placeholder(R.mipmap.ic_launcher).into(im);
            }
        }
        if(caller!=100) {
            // Listeners are set again on every bind, so each one captures the position of the item
            // currently bound to this holder.
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.get(position).getCno()));
                    // Without CALL_PHONE permission the tap does nothing.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        context.startActivity(callIntent);
                    }
                }
            });
            holder.charge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChargesListActivity.class);
                    intent.putExtra("did", "" + list.get(position).getId());
                    context.startActivity(intent);
                }
            });
            holder.book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SelectAppointment.class);
                    intent.putExtra("did", "" + list.get(position).getId());
                    intent.putExtra("docname", "" + list.get(position).getName());
                    intent.putExtra("dcno", "" + list.get(position).getCno());
                    intent.putExtra("special", "" + list.get(position).getSpecial());
                    intent.putExtra("sid", "" + list.get(position).getSid());
                    context.startActivity(intent);
                }
            });
        }else{
            holder.call.setVisibility(View.GONE);
            holder.charge.setVisibility(View.GONE);
            holder.book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HospDoctorsList.class);
                    // The item id becomes the "hid" extra that HospDoctorsList reads in onCreate.
                    intent.putExtra("hid", "" + list.get(position).getId());
                    context.startActivity(intent);
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
