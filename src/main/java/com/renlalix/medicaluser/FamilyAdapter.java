/*
 * Binds a list of UserInfo records to rows that show each name, and opens EditProfile for a tapped
 * row with that user's fields as extras. One adapter instance is the click listener for every row,
 * so it finds the row through the RecyclerView given to the constructor.
 */
package com.renlalix.medicaluser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlalix.medicaluser.pojo.UserInfo;

import java.util.ArrayList;

public class FamilyAdapter extends RecyclerView.Adapter<FamilyHolder> implements View.OnClickListener{
    Context mContext;
    ArrayList<UserInfo> users;
    RecyclerView rv;
    /**
     * mContext must be an Activity, because onClick casts it in order to start the edit screen for
     * a result.
     */
    public FamilyAdapter(Context mContext,ArrayList<UserInfo> users,RecyclerView rv){
        this.mContext=mContext;
        this.users=users;
        this.rv=rv;
    }

    @Override
    public FamilyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(mContext).inflate(R.layout.familyview,parent,false);
        view.setOnClickListener(this);
        FamilyHolder holder=new FamilyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FamilyHolder holder, int position) {
        holder.name.setText(users.get(position).getUname());

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onClick(View v) {

        int pos=rv.getChildAdapterPosition(v);
        // NO_POSITION comes back for a view not currently bound to an item, and returning avoids
        // indexing users with -1.
        if(pos==RecyclerView.NO_POSITION) return;
        Intent intent=new Intent(mContext,EditProfile.class);
        intent.putExtra("id",users.get(pos).getId());
        intent.putExtra("name",users.get(pos).getUname());
        intent.putExtra("cno",users.get(pos).getCno());
        intent.putExtra("dob",users.get(pos).getDob());
        intent.putExtra("email",users.get(pos).getEmail());
        intent.putExtra("policy",users.get(pos).getPolicy());
        intent.putExtra("gender",users.get(pos).getGender());
        intent.putExtra("emr",users.get(pos).getEmr());
        intent.putExtra("brup",users.get(pos).getBgroup());
        ((Activity)mContext).startActivityForResult(intent,300);
        Snackbar.make(v,""+users.get(pos).getUname(),Snackbar.LENGTH_SHORT).show();


    }
}
