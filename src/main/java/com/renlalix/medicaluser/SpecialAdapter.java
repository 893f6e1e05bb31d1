/*
 * RecyclerView adapter that shows one image for each pair of drawable resource id and search term.
 * Tapping an image opens HospBySpecActivity with that term and with the area and coordinates read
 * from NewDashBoard at the moment of the tap.
 */
package com.renlalix.medicaluser;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SpecialAdapter extends RecyclerView.Adapter<SpecialHolder> {
    Context mContext;
    ArrayList<Pair<Integer, String>> mList;

    /**
     * The raw list is stored as Pair<Integer, String> elements, and binding casts each element to
     * that type, so any other element type fails with ClassCastException.
     */
    public SpecialAdapter(Context mContext, ArrayList mList) {
        this.mContext = mContext;
        this.mList = mList;
    }


    @Override
    public SpecialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View main = LayoutInflater.from(mContext).inflate(R.layout.special_list,parent,false);
        SpecialHolder holder = new SpecialHolder(main);
        return holder;
    }

    @Override
    public void onBindViewHolder(SpecialHolder holder, final int position) {
        // first is used as a drawable resource id.
        holder.img.setImageResource(mList.get(position).first);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,HospBySpecActivity.class);
                intent.putExtra("srch",mList.get(position).second);
                // The area text is trimmed, and log and lat are converted to strings. All three
                // are read when the tap happens, not when the row is bound.
                intent.putExtra("area",""+NewDashBoard.area.getText().toString().trim());
                intent.putExtra("log",""+NewDashBoard.log);
                intent.putExtra("lat",""+NewDashBoard.lat);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
