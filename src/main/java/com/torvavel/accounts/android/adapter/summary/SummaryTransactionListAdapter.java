/*
 * Shows one row per month with its payable and receivable totals, each row a JSONObject from the
 * list given to the constructor or to filterList. Tapping a row sends the row view, its position
 * and the row's JSON text to the RecyclerClickListner.
 */
package com.torvavel.accounts.android.adapter.summary;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryTransactionListAdapter extends RecyclerView.Adapter<SummaryTransactionListAdapter.TransactionViewHolder> {

    private Context mContext;
    private RecyclerClickListner mRecyclerClickListner;
    /**
     * Replaced by reference in the constructor and in filterList, so counting and binding read the
     * latest list passed in.
     */
    private ArrayList<JSONObject> lstTransaction = new ArrayList<>();

    public SummaryTransactionListAdapter(Context context, ArrayList<JSONObject> lstTransaction, RecyclerClickListner mRecyclerClickListner) {
        this.mContext = context;
        this.lstTransaction = lstTransaction;
        this.mRecyclerClickListner = mRecyclerClickListner;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TransactionViewHolder holder, final int position) {
        try {
            final JSONObject jObjTransaction = lstTransaction.get(position);
            // A new listener is set on every bind, replacing the one from the row's previous data.
            // It captures this bind's position and JSON object.
            holder.itemViewSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener passed to the constructor must be non-null, or a tap throws
                    // NullPointerException.
                    mRecyclerClickListner.onItemClick(holder.itemViewSelected, position, jObjTransaction.toString());
                }
            });
            // Joins the month and year values with a hyphen, month first.
            holder.tvMonth.setText(jObjTransaction.getString("month") + "-" + jObjTransaction.getString("year"));
            // Both totals are parsed as double and shown with two decimals. A non-numeric value
            // throws NumberFormatException, which the catch below does not handle.
            holder.tvPayble.setText(String.format("%.2f", Double.parseDouble(jObjTransaction.getString("payable"))));
            // Payable amounts use colorswitchDeActivate and receivable amounts
            // colorswitchActivate.
            holder.tvPayble.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));
            holder.tvReceivble.setText(String.format("%.2f", Double.parseDouble(jObjTransaction.getString("Receivable"))));
            holder.tvReceivble.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lstTransaction.size();
    }

    /**
     * The caller builds the filtered list, and the adapter redraws every row from it without
     * copying it.
     */
    public void filterList(ArrayList<JSONObject> lstpayable) {
        lstTransaction = lstpayable;
        notifyDataSetChanged();
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView tvMonth, tvPayble, tvReceivble;
        private View itemViewSelected;

        public TransactionViewHolder(View itemViewSelected) {
            super(itemViewSelected);

            // The row root is kept so onBindViewHolder can attach the click listener to the whole
            // row.
            this.itemViewSelected = itemViewSelected;
            tvMonth = (TextView) itemViewSelected.findViewById(R.id.tv_month);
            tvPayble = (TextView) itemViewSelected.findViewById(R.id.tv_payable);
            tvReceivble = (TextView) itemViewSelected.findViewById(R.id.tv_receivable);


        }
    }
}
