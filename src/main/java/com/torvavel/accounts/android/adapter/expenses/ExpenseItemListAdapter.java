/*
 * Shows expense lines in a compact row holding only the line's name and amount, and hides the
 * row's vi1 view on every bind. getItemCount and onBindViewHolder read the list passed in, or the
 * one later given to filterList, directly. Rows take no taps.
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

import java.util.ArrayList;

import org.json.JSONObject;

public class ExpenseItemListAdapter extends RecyclerView.Adapter<ExpenseItemListAdapter.AddItemViewHolder> {

    ArrayList<JSONObject> arrayListItem = new ArrayList<>();
    Context mContext;
    private ArrayList<JSONObject> mFilteredList;

    /**
     * Keeps the caller's list object and logs its whole contents at error level.
     */
    public ExpenseItemListAdapter(Context mContext, ArrayList<JSONObject> arrayListItem) {
        this.mContext = mContext;
        this.arrayListItem = arrayListItem;
        Log.e("istAdap  ada", arrayListItem.toString());
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_expenses_item_list, parent, false);
        return new AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int position) {

        // A missing key throws and is only printed. Nothing is cleared first, so a recycled holder
        // then keeps the previous row's text in any field not yet set.
        try {

            JSONObject jsonObject = arrayListItem.get(position);

            holder.txtExpensesMonth.setText(jsonObject.getString("expenses_name"));
            // The amount appears as its raw JSON string, with no rounding.
            holder.txtExpenseTotalAmount.setText((jsonObject.getString("amount")));
            holder.v1.setVisibility(View.GONE);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayListItem.size();
    }

    /**
     * Replaces the source list without copying it, then redraws all rows.
     */
    public void filterList(ArrayList<JSONObject> filterdNames) {
        this.arrayListItem = filterdNames;
        notifyDataSetChanged();
    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtExpensesMonth, txtExpensesDes, txtExpensesTaxableAmount, txtExpensesTax, txtExpenseTotalAmount, txtExpenseItem, txtExpenseAmount;
        private View itemViewSelected;
        private View v1;

        public AddItemViewHolder(View itemView) {
            super(itemView);
            itemViewSelected = itemView;
            // Only vi1 and the name, description and total fields are looked up, so the other
            // declared TextViews stay null.
            v1 = itemViewSelected.findViewById(R.id.vi1);
            txtExpensesMonth = itemViewSelected.findViewById(R.id.txtExpensesMonth);
            txtExpensesDes = itemViewSelected.findViewById(R.id.txtExpensesDes);
            txtExpenseTotalAmount = itemViewSelected.findViewById(R.id.txtExpenseTotalAmount);

        }
    }
}
