/*
 * Lists monthly sale summaries held as JSON objects, one row per month showing the month's short
 * name with its year, followed by the taxable, tax and total amounts. Taps on a row reach the
 * click listener with the position and the record as JSON text. The caller's list is held by
 * reference, and filterList replaces it and redraws. The month text has its own error handler, so
 * a bad month leaves only that field unset while the amounts are still filled.
 */
package com.torvavel.accounts.android.adapter.sale;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleListAdapter extends RecyclerView.Adapter<SaleListAdapter.AddItemViewHolder> {

    Context mContext;

    ArrayList<JSONObject> arrayListSale = new ArrayList<JSONObject>();
    RecyclerClickListner mRecyclerClickListner;

    public SaleListAdapter(Context context, ArrayList<JSONObject> list, RecyclerClickListner recyclerClickListner) {

        mContext = context;
        arrayListSale = list;
        mRecyclerClickListner = recyclerClickListner;
    }

    @Override
    public SaleListAdapter.AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sale, parent, false);

        return new SaleListAdapter.AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SaleListAdapter.AddItemViewHolder holder, final int position) {

        // Read outside the try, so a bad position throws out of the bind; a missing key is caught
        // below.
        final JSONObject jsonObject = arrayListSale.get(position);

        holder.itemViewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerClickListner.onItemClick(holder.itemViewSelected, position, jsonObject.toString());
            }
        });

        try {

            // "month" is the month number as text, e.g. "4" or "04"; it is parsed with "MM" and
            // printed with the English "MMM" pattern, giving "Apr" followed by " - " and the year
            // value.
            String monthNumber = jsonObject.getString("month");
            String month;

            SimpleDateFormat format2 = new SimpleDateFormat("MMM", Locale.ENGLISH);
            SimpleDateFormat format = new SimpleDateFormat("MM");
                try {
                    // On a ParseException the month view keeps its previous text, which in a
                    // recycled holder is an earlier row's label.
                    month = format2.format(format.parse(monthNumber));
                    holder.tvMonth.setText(month + " - " + jsonObject.getString("year"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            // tvTaxValue receives the taxable amount and tvTax the tax amount, each rounded to two
            // decimals with the default locale.
            holder.tvTaxValue.setText(String.format("%.2f", jsonObject.getDouble("total_taxable_amount")));
            holder.tvTax.setText(String.format("%.2f", jsonObject.getDouble("total_tax_amount")));
            holder.tvTotalAmount.setText(String.format("%.2f", jsonObject.getDouble("total_amount")));



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return arrayListSale.size();
    }

    /**
     * Stores the new list by reference and redraws every visible row; getItemCount and click
     * positions then follow it.
     */
    public void filterList(ArrayList<JSONObject> filteredList) {
        arrayListSale = filteredList;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's text views once per holder so each bind only sets their text.
     */
    public class AddItemViewHolder extends RecyclerView.ViewHolder {

        private View itemViewSelected;
        TextView tvMonth, tvTaxValue, tvTax, tvTotalAmount;

        public AddItemViewHolder(View itemView) {
            super(itemView);

            itemViewSelected = itemView;
            tvMonth = (TextView) itemView.findViewById(R.id.tv_month);
            tvTaxValue = (TextView) itemView.findViewById(R.id.tv_tax_value);
            tvTax = (TextView) itemView.findViewById(R.id.tv_tax);
            tvTotalAmount = (TextView) itemView.findViewById(R.id.tv_total_amount);

        }
    }
}
