/*
 * Shows one row per transaction JSON object, with the company name, a coloured two-decimal balance
 * and a formatted date, and reports taps to the supplied listener. The constructor stores the
 * caller's list, the context and the listener. RecyclerView then calls onCreateViewHolder to
 * inflate a row and onBindViewHolder to fill it from the list entry at that position. Each row's
 * data comes from two nested objects, "CompanyInfo" and "tracation".
 */
package com.torvavel.accounts.android.adapter.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetailsAdapter extends RecyclerView.Adapter<TransactionDetailsAdapter.AddItemViewHolder> {

    Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list reference, so later changes
     * the caller makes to that list show up here once the adapter is notified.
     */
    ArrayList<JSONObject> lstTransactionDetails = new ArrayList<>();
    RecyclerClickListner mRecyclerClickListner;


    public TransactionDetailsAdapter(Context mContext, ArrayList<JSONObject> lstTransactionDetails, RecyclerClickListner mRecyclerClickListner) {

        this.mContext = mContext;
        this.lstTransactionDetails = lstTransactionDetails;
        this.mRecyclerClickListner = mRecyclerClickListner;
    }

    @Override
    public TransactionDetailsAdapter.AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_transcation_payable, parent, false);
        return new TransactionDetailsAdapter.AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TransactionDetailsAdapter.AddItemViewHolder holder, final int position) {
        // The three fields are cleared before parsing because holders are recycled. If a key is
        // missing and parsing stops early, the row shows blanks instead of an older row's values.
        JSONObject jsonObject = lstTransactionDetails.get(position);
        holder.tvComapny.setText("");
        holder.tvAmount.setText("");
        holder.tvDueDate.setText("");
        try {
            // The listener captures the position and JSON of this bind, so the callback receives
            // the whole transaction serialised as a string.
            holder.itemViewSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecyclerClickListner.onItemClick(holder.itemViewSelected, position, jsonObject.toString());
                }
            });
            holder.tvComapny.setText(jsonObject.getJSONObject("CompanyInfo").getString("company_name"));
            // Colour rule: is_invoice "1" uses the Activate colour and "2" uses DeActivate.
            // Otherwise, customer_type "Receivable" with is_invoice "0" uses Activate, and
            // anything else uses DeActivate. For example, is_invoice "0" with customer_type
            // "Payable" falls to the last branch. Every branch formats current_balance to two
            // decimals, so "1234.5" becomes "1234.50".
            if (jsonObject.getJSONObject("tracation").getString("is_invoice").equals("1")) {
                holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));
                Log.e("Is invoice 1", jsonObject.getJSONObject("tracation").getString("is_invoice")+"");
                holder.tvAmount.setText(String.format("%.2f", Double.parseDouble(jsonObject.getJSONObject("tracation").getString("current_balance"))));
            }
            else if (jsonObject.getJSONObject("tracation").getString("is_invoice").equals("2")){
                holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));
                Log.e("Is invoice 2", jsonObject.getJSONObject("tracation").getString("is_invoice")+"");
                holder.tvAmount.setText(String.format("%.2f", Double.parseDouble(jsonObject.getJSONObject("tracation").getString("current_balance"))));
            }

            else if (jsonObject.getJSONObject("tracation").getString("customer_type").equals("Receivable") && jsonObject.getJSONObject("tracation").getString("is_invoice").equals("0")){
                Log.e("Is invoice 3", jsonObject.getJSONObject("tracation").getString("is_invoice")+"");
                holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));
                holder.tvAmount.setText(String.format("%.2f", Double.parseDouble(jsonObject.getJSONObject("tracation").getString("current_balance"))));
            }

            else {
                Log.e("Is invoice 4", jsonObject.getJSONObject("tracation").getString("is_invoice")+"");
                holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));
                holder.tvAmount.setText(String.format("%.2f", Double.parseDouble(jsonObject.getJSONObject("tracation").getString("current_balance"))));
            }

            // The date is set last, so if an earlier lookup fails the date stays blank.
            holder.tvDueDate.setText(Utility.parseDate("yyyy-MM-dd", jsonObject.getJSONObject("tracation").getString("date")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lstTransactionDetails.size();
    }

    /**
     * Keeps the row's root view, so the whole row is clickable, and caches the three TextViews to
     * avoid repeated findViewById calls on each bind.
     */
    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        private View itemViewSelected;
        private TextView tvComapny, tvAmount, tvDueDate;


        public AddItemViewHolder(View itemView) {
            super(itemView);
            itemViewSelected = itemView;
            tvComapny = (TextView) itemView.findViewById(R.id.tv_comapny_name);
            tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            tvDueDate = (TextView) itemView.findViewById(R.id.tv_due_date);

        }

    }
}
