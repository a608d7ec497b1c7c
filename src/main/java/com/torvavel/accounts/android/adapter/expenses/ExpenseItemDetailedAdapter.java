/*
 * Shows the lines of one expense as read-only rows, reusing the expense summary row layout. The
 * month field carries the line's name, and the taxable, tax and total fields carry quantity, unit
 * price and amount. No click listener is ever attached, so rows take no taps. filterList swaps the
 * source list and redraws all rows.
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

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ExpenseItemDetailedAdapter extends RecyclerView.Adapter<ExpenseItemDetailedAdapter.AddItemViewHolder> {

    ArrayList<JSONObject> arrayListItem = new ArrayList<>();
    Context mContext;
    RecyclerClickListner mRecyclerClickListner;
    private ArrayList<JSONObject> mFilteredList;

    /**
     * Keeps the caller's list object itself, and logs its full contents and size at error level on
     * every construction.
     */
    public ExpenseItemDetailedAdapter(Context mContext, ArrayList<JSONObject> arrayListItem) {
        this.mContext = mContext;
        this.arrayListItem = arrayListItem;
        Log.e("add item ada", arrayListItem.toString());
        Log.e("add item size ada", arrayListItem.size() + "");


    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_expense_item, parent, false);
        return new AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int position) {

        JSONObject jsonObject;
        // The fields are cleared outside the try, so even a row whose JSON throws on the first
        // read shows blank fields instead of a recycled holder's text.
        holder.txtExpensesMonth.setText("");
        holder.txtExpensesTaxableAmount.setText("");
        holder.txtExpensesTax.setText("");
        holder.txtExpenseTotalAmount.setText("");
        try {
            jsonObject = arrayListItem.get(position);

            holder.txtExpensesMonth.setText(arrayListItem.get(position).getString("expenses_name"));
            // Numbers are formatted to two decimals with Locale.ENGLISH, so the separator is
            // always a dot: quantity 2 shows "2.00" and 12.5 shows "12.50". A key that is missing
            // or not numeric throws, which leaves this field and the ones after it blank.
            holder.txtExpensesTaxableAmount.setText(String.format(Locale.ENGLISH, "%.2f", arrayListItem.get(position).getDouble("quantity")));
            holder.txtExpensesTax.setText(String.format(Locale.ENGLISH, "%.2f", arrayListItem.get(position).getDouble("unit_price")));
            holder.txtExpenseTotalAmount.setText(String.format(Locale.ENGLISH, "%.2f", arrayListItem.get(position).getDouble("amount")));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayListItem.size();
    }

    /**
     * Points the adapter at the given list without copying it, then redraws every row.
     */
    public void filterList(ArrayList<JSONObject> filterdNames) {
        this.arrayListItem = filterdNames;
        notifyDataSetChanged();
    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtExpensesMonth, txtExpensesTaxableAmount, txtExpensesTax, txtExpenseTotalAmount, txtExpenseItem, txtExpenseAmount;
        private View itemViewSelected;

        public AddItemViewHolder(View itemView) {
            super(itemView);
            // Only the four summary fields are looked up, so the other declared TextViews stay
            // null.
            itemViewSelected = itemView;

            txtExpensesMonth = itemViewSelected.findViewById(R.id.txtExpensesMonth);
            txtExpensesTaxableAmount = itemViewSelected.findViewById(R.id.txtExpensesTaxableAmount);
            txtExpensesTax = itemViewSelected.findViewById(R.id.txtExpensesTax);
            txtExpenseTotalAmount = itemViewSelected.findViewById(R.id.txtExpenseTotalAmount);

        }
    }
}
