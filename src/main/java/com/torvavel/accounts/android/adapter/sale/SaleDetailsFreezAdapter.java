/*
 * Lists invoice records held as JSON objects as compact rows showing the invoice number, a
 * shortened company name and the invoice date reformatted to a day-month-year form. Taps on a row
 * go to the click listener with the row position and the record as JSON text. The caller's list is
 * held by reference, and filterList swaps it for another and redraws. Each bind clears the three
 * text views first, so a recycled row never shows a previous invoice's values.
 */
package com.torvavel.accounts.android.adapter.sale;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class SaleDetailsFreezAdapter extends RecyclerView.Adapter<SaleDetailsFreezAdapter.AddItemViewHolder> {

    Context mContext;

    /**
     * Holds the list passed to the constructor or to filterList; must be non-null, because
     * getItemCount reads its size.
     */
    ArrayList<JSONObject> arrayListFreez = new ArrayList<JSONObject>();
    RecyclerClickListner mRecyclerClickListner;

    public SaleDetailsFreezAdapter(Context context, ArrayList<JSONObject> list, RecyclerClickListner recyclerClickListner) {

        mContext = context;
        arrayListFreez = list;
        mRecyclerClickListner = recyclerClickListner;
        Log.e("arrayListFreez isss: ", "" + arrayListFreez);
    }

    @Override
    public SaleDetailsFreezAdapter.AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_add_invoice_freez, parent, false);

        return new SaleDetailsFreezAdapter.AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SaleDetailsFreezAdapter.AddItemViewHolder holder, final int position) {

        Log.e("arrayListFreez is: ", "" + arrayListFreez.size());

        SimpleDateFormat dateFormat, timeFormat;
        String invoiceDate;

        // A missing key stops binding at that point. Fields not yet set stay empty.
        for (TextView tv : new TextView[]{holder.tvInvoiceNumber, holder.tvComapnyName, holder.tvDate})
            tv.setText("");
        try {

            // The position indexes the list current at bind time, so after filterList it refers to
            // the filtered list.
            final JSONObject jsonObject = arrayListFreez.get(position);

            // Reattached on each bind so the captured position and JSON text belong to the invoice
            // now in this recycled row.
            holder.itemViewSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRecyclerClickListner.onItemClick(holder.itemViewSelected, position, jsonObject.toString());
                }
            });

            holder.tvInvoiceNumber.setText(jsonObject.getString("invoice_number"));

            // Names longer than 7 characters keep their first 6 plus "...", e.g. "Greenfield
            // Mills" becomes "Greenf..."; a name of exactly 7 characters is shown whole.
            if (jsonObject.getString("company_name").length() > 7) {

                String company = jsonObject.getString("company_name").substring(0, 6) + "...";
                holder.tvComapnyName.setText(company);

            } else {

                String company = (jsonObject.getString("company_name"));
                holder.tvComapnyName.setText(company);
            }

            // The input pattern reads the server's date-time text and the output pattern keeps
            // only day, month and two-digit year, so the time part is dropped.
            dateFormat = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
            timeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

            // A date that fails to parse empties only the date field, because the rest of the
            // row is already filled.
            try {
                invoiceDate = dateFormat.format(timeFormat.parse(jsonObject.getString("date_invoice")));
                holder.tvDate.setText(invoiceDate);

            } catch (ParseException e) {
                e.printStackTrace();
                holder.tvDate.setText("");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return arrayListFreez.size();
    }

    /**
     * Replaces the list by reference and redraws every visible row; the adapter does no filtering
     * itself.
     */
    public void filterList(ArrayList<JSONObject> filteredList) {
        arrayListFreez = filteredList;
        notifyDataSetChanged();
    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * v1 is looked up here but not used while binding.
         */
        private View itemViewSelected, v1;
        TextView tvDate, tvInvoiceNumber, tvComapnyName;

        public AddItemViewHolder(View itemView) {
            super(itemView);

            itemViewSelected = itemView;
            v1 = (View)itemView.findViewById(R.id.v1);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvInvoiceNumber = (TextView) itemView.findViewById(R.id.tv_invoiceNumber);
            tvComapnyName = (TextView) itemView.findViewById(R.id.tv_comapnyName);

        }
    }

}
