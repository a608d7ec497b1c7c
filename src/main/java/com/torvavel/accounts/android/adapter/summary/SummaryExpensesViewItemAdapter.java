/*
 * Shows JSON expense records as rows of date, taxable amount, tax amount and total. The date text
 * goes to Utility.convertDateStringFormat with the stored pattern "yyyy-MM-dd hh:mm:ss" and the
 * display pattern "dd-MM-yyyy". Amounts are shown with two decimals. filterList swaps the backing
 * list and redraws.
 */
package com.torvavel.accounts.android.adapter.summary;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.util.Utility;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class SummaryExpensesViewItemAdapter extends RecyclerView.Adapter<SummaryExpensesViewItemAdapter.AddItemViewHolder> {
    ArrayList<JSONObject> arrayListItem = new ArrayList<>();

    Context mContext;
    private ArrayList<JSONObject> mFilteredList;

    public SummaryExpensesViewItemAdapter(Context mContext, ArrayList<JSONObject> arrayListItem) {
        this.mContext = mContext;
        this.arrayListItem = arrayListItem;
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view_expenses_item_details, parent, false);
        return new AddItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int position) {

        // Catching Exception covers a missing key, a non-numeric amount and an out-of-range
        // position alike. Each is only logged, and cells not reached keep their earlier text.
        try {
            final  JSONObject jsonObject=arrayListItem.get(position);

            String time = Utility.convertDateStringFormat(jsonObject.getString("expenses_date"),"yyyy-MM-dd hh:mm:ss","dd-MM-yyyy");

            holder.tvItemDate.setText(time);

            // Locale.ENGLISH fixes the decimal point whatever the device locale, so 250 shows as
            // "250.00". The view held in tvQty receives "taxable_amount", and the one in
            // tvUnitPrice receives "tax_amount".
            holder.tvQty.setText(String.format(Locale.ENGLISH,"%.2f",jsonObject.getDouble("taxable_amount")));
            holder.tvUnitPrice.setText(String.format(Locale.ENGLISH,"%.2f",jsonObject.getDouble("tax_amount")));
            holder.tvAmount.setText(String.format(Locale.ENGLISH,"%.2f",jsonObject.getDouble("total_amount")));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemDate;
        TextView tvQty;
        TextView tvUnitPrice;
        TextView tvAmount;

        private View v1,lltotalCount;
        private View itemViewSelected;
        /**
         * Looks up the row's views once so that binding only sets text.
         */
        public AddItemViewHolder(final View itemViewSelected) {
            super(itemViewSelected);
            this.itemViewSelected = itemViewSelected;

            v1 = itemViewSelected.findViewById(R.id.vi1);
            lltotalCount = itemViewSelected.findViewById(R.id.rl_exp_Cal);
            tvItemDate= itemViewSelected.findViewById(R.id.tv_itemName);
            tvQty= itemViewSelected.findViewById(R.id.tv_quantity);
            tvUnitPrice= itemViewSelected.findViewById(R.id.tv_unit_price);
            tvAmount= itemViewSelected.findViewById(R.id.tv_amount);
        }
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row.
     */
    public void filterList(ArrayList<JSONObject> filteredList) {
        arrayListItem = filteredList;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return arrayListItem.size();
    }
}
