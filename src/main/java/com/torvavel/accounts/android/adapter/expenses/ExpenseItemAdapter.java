/*
 * Lists expense summaries, one row per JSON object, showing a short month label with its year and
 * the taxable, tax and total amounts as raw strings. Tapping a row passes its view, position and
 * JSON text to a RecyclerClickListner. The list given to the constructor is used as it is and is
 * never replaced.
 */
package com.torvavel.accounts.android.adapter.expenses;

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

import org.json.JSONObject;

public class ExpenseItemAdapter extends RecyclerView.Adapter<ExpenseItemAdapter.AddItemViewHolder> {

    private ArrayList<JSONObject> lstExpenses;
    private Context mContext;
    private  RecyclerClickListner mRecyclerClickListner;

    public ExpenseItemAdapter(Context mContext, ArrayList<JSONObject> lstExpenses, RecyclerClickListner mRecyclerClickListner) {
        this.mContext = mContext;
        this.lstExpenses = lstExpenses;
        this.mRecyclerClickListner=mRecyclerClickListner;
    }


    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_expense_item, parent, false);
        return new AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int position) {

        // Any failure in this bind, such as a missing key or a bad month value, is caught and
        // printed.
        try {
            final JSONObject jsonObject = lstExpenses.get(position);
            // The listener keeps the position from this bind and builds the JSON text at tap time.
            holder.itemViewSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRecyclerClickListner.onItemClick(holder.itemViewSelected, position, jsonObject.toString());

                }
            });


            // The fields are cleared before filling, so a recycled holder does not keep the
            // previous row's text when the month lookup below throws.
            holder.txtExpensesMonth.setText("");
            holder.txtExpensesTaxableAmount.setText("");
            holder.txtExpensesTax.setText("");
            holder.txtExpenseTotalAmount.setText("");
            // "month" is read as a 1-based number and indexes month_short_list at month - 1, so
            // month "3" takes the third entry. A value of "0", a value past the list's end, or a
            // non-numeric value throws, and because of the clears above the whole row then stays
            // blank.
            holder.txtExpensesMonth.setText(Constant.AppConstant.month_short_list[Integer.parseInt(jsonObject.getString("month"))-1]+"-"+ (jsonObject.getString("year")));
            // The amounts are shown exactly as the JSON strings hold them, with no rounding.
            holder.txtExpensesTaxableAmount.setText(""+jsonObject.getString("taxable_amount"));
            holder.txtExpensesTax.setText(""+jsonObject.getString("tax_amount"));
            holder.txtExpenseTotalAmount.setText(""+jsonObject.getString("total_amount"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lstExpenses.size();
    }


    public class AddItemViewHolder extends RecyclerView.ViewHolder {

        private View itemViewSelected;
        private TextView txtExpensesMonth, txtExpensesTaxableAmount, txtExpensesTax, txtExpenseTotalAmount;

        public AddItemViewHolder(View itemView) {
            super(itemView);
            // The whole row view is the tap target.
            itemViewSelected = itemView;

            txtExpensesMonth = itemViewSelected.findViewById(R.id.txtExpensesMonth);
            txtExpensesTaxableAmount = itemViewSelected.findViewById(R.id.txtExpensesTaxableAmount);
            txtExpensesTax = itemViewSelected.findViewById(R.id.txtExpensesTax);
            txtExpenseTotalAmount = itemViewSelected.findViewById(R.id.txtExpenseTotalAmount);
        }
    }
}
