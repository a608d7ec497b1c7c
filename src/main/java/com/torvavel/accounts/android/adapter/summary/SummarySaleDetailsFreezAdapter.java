/*
 * Fills compact invoice rows from JSON records with the invoice date, invoice number and a
 * shortened company name. Each bind reads the record at its position. A JSONException stops
 * filling that row and is only logged, while a date that fails to parse blanks just the date cell.
 * filterList swaps the backing list and redraws.
 */
package com.torvavel.accounts.android.adapter.summary;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvavel.accounts.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SummarySaleDetailsFreezAdapter extends RecyclerView.Adapter<SummarySaleDetailsFreezAdapter.AddItemViewHolder> {
    ArrayList<JSONObject> arrayListFreez = new ArrayList<>();

    Context mContext;

    public SummarySaleDetailsFreezAdapter(Context mContext, ArrayList<JSONObject> arrayListFreez) {
        this.mContext = mContext;
        this.arrayListFreez = arrayListFreez;
        // Logs the entire list's text form once when the adapter is built.
        Log.e("arrayListFreez isss: ", arrayListFreez+"");
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_invoice_freez, parent, false);
        return new AddItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int position) {

        Log.e("arrayListFreez is: ", arrayListFreez.size() + "");
        try {

            JSONObject selectedProduct = arrayListFreez.get(position);


            holder.tvInvoiceNumber.setText(selectedProduct.getString("invoice_number"));


            // Names over 7 characters keep their first 6 and gain "...", so a 10-character name
            // shows as 6 characters plus the dots. A 7-character name is shown whole, which means
            // an 8-character name ends up longer on screen than a 7-character one.
            if (selectedProduct.getString("company_name").length()>7){
                String Company_name =selectedProduct.getString("company_name").substring(0, 6)+"...";
                holder.tvComapnyName.setText(Company_name);
            }else {
                String Company_name =selectedProduct.getString("company_name");
                holder.tvComapnyName.setText(Company_name);
            }

            // Reads "date_invoice" as year-month-day with a 12-hour clock time and shows it as
            // two-digit day-month-year; the parser uses the device's default locale.
            SimpleDateFormat formatTime = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

            try {
                String time = formatTime.format(formatDate.parse(selectedProduct.getString("date_invoice")));
                holder.tvDate.setText(time);
            } catch (ParseException e) {
                e.printStackTrace();
                holder.tvDate.setText("");

            }

        } catch (JSONException e) {
            // A missing invoice number or company name skips every later cell, including the date,
            // so those cells keep what the recycled row held.
            e.printStackTrace();
        }


    }

    /**
     * Caches the date, invoice and company views found once per inflated row.
     */
    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvInvoiceNumber;
        TextView tvComapnyName;

        private View v1;
        private View itemViewSelected;
        public AddItemViewHolder(final View itemViewSelected) {
            super(itemViewSelected);
            this.itemViewSelected = itemViewSelected;

            v1 = itemViewSelected.findViewById(R.id.v1);
            tvDate= itemViewSelected.findViewById(R.id.tv_date);
            tvInvoiceNumber= itemViewSelected.findViewById(R.id.tv_invoiceNumber);
            tvComapnyName= itemViewSelected.findViewById(R.id.tv_comapnyName);
        }
    }

    /**
     * Keeps the given list itself and redraws every row.
     */
    public void filterList(ArrayList<JSONObject> filteredList) {
        arrayListFreez = filteredList;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return arrayListFreez.size();
    }
}
