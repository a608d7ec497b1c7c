/*
 * Binds a list of expense records, each a JSONObject, to RecyclerView rows inflated from
 * row_view_expenses_item_details. Each row shows the category name above a reformatted date,
 * followed by the taxable amount, the tax amount and the total, each to two decimals. getItemCount
 * and onBindViewHolder both read whichever list was set last, by the constructor or by filterList.
 * A row tap hands the listener the row view, the position it was bound at and the record as JSON
 * text.
 */
package com.torvavel.accounts.android.adapter.expenses;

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
import java.util.Locale;

import org.json.JSONObject;

public class ExpensesViewItemAdapter extends RecyclerView.Adapter<ExpensesViewItemAdapter.AddItemViewHolder> {
    Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list reference itself, so changes
     * the caller later makes to that list appear once the adapter is notified.
     */
    ArrayList<JSONObject> arrayListItem = new ArrayList<>();
    RecyclerClickListner mRecyclerClickListner;
    private ArrayList<JSONObject> mFilteredList;

    public ExpensesViewItemAdapter(Context context, ArrayList<JSONObject> arrayListCustomer, RecyclerClickListner mRecyclerClickListners) {
        mContext = context;
        arrayListItem = arrayListCustomer;
        mRecyclerClickListner = mRecyclerClickListners;
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_view_expenses_item_details, parent, false);
        return new AddItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int i) {
        // A missing key or a failed conversion ends binding at that step, and views set after it
        // keep the text of the record the recycled holder showed before.
        try {
            final JSONObject json = arrayListItem.get(i);
            holder.itemViewSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position i is captured when the row is bound, so the listener gets the
                    // position as of the last bind.
                    mRecyclerClickListner.onItemClick(holder.itemViewSelected, i, json.toString());
                }
            });

                Log.e("server is",""+json.getString("expenses_date"));
                // Reformats the server date from the pattern yyyy-MM-dd hh:mm:ss to dd-MM-yyyy for
                // display.
                String date = Utility.convertDateStringFormat(json.getString("expenses_date"), "yyyy-MM-dd hh:mm:ss","dd-MM-yyyy");
                Log.e("Datee is",""+date);
                holder.tvItemDate.setText(json.getString("category_name")+"\n"+date);
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale
                // is, so 1234.5 shows as 1234.50.
                holder.tvQty.setText(String.format(Locale.ENGLISH,"%.2f",json.getDouble("taxable_amount")));
                holder.tvUnitPrice.setText(String.format(Locale.ENGLISH,"%.2f",json.getDouble("tax_amount")));
                holder.tvAmount.setText(String.format(Locale.ENGLISH,"%.2f",json.getDouble("total_amount")));

            } catch(Exception e){
                e.printStackTrace();
            }
        }

    /**
     * Swaps in the given list reference without copying it and redraws every row, so getItemCount
     * and later binds read the new list.
     */
    public void filterList(ArrayList<JSONObject> filteredModelList) {
        arrayListItem = filteredModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayListItem.size();
    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder{
        TextView tvItemDate, tvUnitPrice, tvQty, tvAmount;
        private View itemViewSelected, v1,lltotalCount;

        /**
         * Looks up each row view once, when the row is inflated, so binding can reuse the
         * references.
         */
        public AddItemViewHolder(View view)
        {
            super(view);
            itemViewSelected = view;
            v1=view.findViewById(R.id.vi1);
            lltotalCount=view.findViewById(R.id.rl_exp_Cal);
            tvItemDate= (TextView) view.findViewById(R.id.tv_itemName);
            tvUnitPrice= (TextView) view.findViewById(R.id.tv_unit_price);
            tvQty= (TextView) view.findViewById(R.id.tv_quantity);
            tvAmount= (TextView) view.findViewById(R.id.tv_amount);
        }

    }
}
