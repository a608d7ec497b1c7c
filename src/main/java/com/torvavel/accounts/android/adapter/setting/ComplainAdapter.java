/*
 * Shows a list of JSON complaint records in a RecyclerView, one row per record, with the localized
 * Subject and Complaint labels each followed by a space and the record's "subject" and "complain"
 * text. onCreateViewHolder inflates each row, the holder caches its two text views, and
 * onBindViewHolder fills them for each position.
 */
package com.torvavel.accounts.android.adapter.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvavel.accounts.android.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainAdapter extends RecyclerView.Adapter<ComplainAdapter.AddItemViewHolder> {
    ArrayList<JSONObject> arrayComplain = new ArrayList<>();
    Context mContext;
     public ComplainAdapter( Context mContext,ArrayList<JSONObject> arrayComplain) {
        this.mContext = mContext;
        this.arrayComplain = arrayComplain;
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_complain, parent, false);
        return new AddItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int position) {

        // getString throws JSONException when a key is absent, and the catch only logs. A missing
        // "subject" leaves both cells of a recycled row showing an earlier record, and a missing
        // "complain" leaves only the complaint cell out of date.
        final  JSONObject jsonObject=arrayComplain.get(position);


        try {
            holder.tvSubject.setText(mContext.getResources().getString(R.string.Subject)+" "+jsonObject.getString("subject"));
            holder.tvComplain.setText(mContext.getResources().getString(R.string.Complaint)+" " +jsonObject.getString("complain"));

        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubject;
        TextView tvComplain;

        public AddItemViewHolder(final View itemViewSelected) {
            super(itemViewSelected);

            tvSubject= itemViewSelected.findViewById(R.id.tv_subject);
            tvComplain= itemViewSelected.findViewById(R.id.tv_complain);
        }
    }
    /**
     * Keeps the given list itself, not a copy, and redraws every row; getItemCount then reports
     * that list's size.
     */
    public void filterList(ArrayList<JSONObject> filteredList) {
        arrayComplain = filteredList;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return arrayComplain.size();
    }
}
