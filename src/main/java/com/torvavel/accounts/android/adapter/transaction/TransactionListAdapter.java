/*
 * Lists monthly transaction summaries, one row per JSON object, showing month-year, payable and
 * receivable totals, and reports taps to the supplied listener. filterList swaps the backing list
 * and redraws every row. Positions passed to the click listener therefore refer to whichever list
 * is current at bind time.
 */
package com.torvavel.accounts.android.adapter.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionListAdapter extends RecyclerView.Adapter<TransactionListAdapter.TransactionViewHolder> {

    private Context mContext;
    private ArrayList<JSONObject> lstTransaction = new ArrayList<>();
    private RecyclerClickListner mRecyclerClickListner;


    public TransactionListAdapter(Context mContext, ArrayList<JSONObject> lstTransaction, RecyclerClickListner mRecyclerClickListner) {
        this.mContext = mContext;
        this.lstTransaction = lstTransaction;
        this.mRecyclerClickListner = mRecyclerClickListner;

    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction, parent, false);
        return new TransactionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TransactionViewHolder holder, final int position) {
        try {
            // The lookup is inside the try, so any JSON error for this entry blanks the whole row
            // in the catch below.
            final JSONObject jObjTransaction = lstTransaction.get(position);

            holder.itemViewSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecyclerClickListner.onItemClick(holder.itemViewSelected, position, jObjTransaction.toString());

                }
            });

            // "month" is 1-based while month_list is 0-based, so 1 is subtracted. For example,
            // month "3" reads month_list[2], and that is joined with "-" and the year string.
            holder.tvMonth.setText(Constant.AppConstant.month_list[Integer.parseInt(jObjTransaction.getString("month"))-1]+"-"+jObjTransaction.getString("year"));
            // Totals come from the keys "payable" and "Receivable" (capital R) and are shown to
            // two decimals. Payable uses the DeActivate colour and receivable the Activate colour.
            holder.tvPayble.setText(String.format("%.2f",Double.parseDouble(jObjTransaction.getString("payable"))));
            holder.tvPayble.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));
            holder.tvReceivble.setText(String.format("%.2f", Double.parseDouble(jObjTransaction.getString("Receivable"))));
            holder.tvReceivble.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));

        } catch (JSONException e) {
            e.printStackTrace();
            holder.tvMonth.setText("");
            holder.tvPayble.setText("");
            holder.tvReceivble.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return lstTransaction.size();
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        private View itemViewSelected;
        TextView tvMonth;
        TextView tvPayble;
        TextView tvReceivble;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            itemViewSelected = itemView;
            tvMonth = (TextView) itemView.findViewById(R.id.tv_month);
            tvPayble = (TextView) itemView.findViewById(R.id.tv_payable);
            tvReceivble = (TextView) itemView.findViewById(R.id.tv_receivable);


        }
    }

    /**
     * Only the reference is replaced, not the contents, and notifyDataSetChanged rebinds every
     * visible row against the new list.
     */
    public void filterList(ArrayList<JSONObject> filteredList) {
        lstTransaction = filteredList;
        notifyDataSetChanged();
    }
}
