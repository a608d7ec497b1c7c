/*
 * Fills sale summary table rows from JSON records: date, invoice number, company name, GST number,
 * taxable value, the tax amount placed in one of seven rate columns, and the total. The tax amount
 * is the sum of the three tax fields, and the text of "gst_ratio" picks the column. Binding runs
 * in nested try blocks: a JSONException in the outer part blanks the invoice, company, total and
 * date cells, while one in the inner part only logs. filterList swaps the backing list and redraws
 * all rows.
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

public class SummaryDetailsAdapterNew extends RecyclerView.Adapter<SummaryDetailsAdapterNew.AddItemViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, held by reference.
     */
    ArrayList<JSONObject> arrayList = new ArrayList<>();
    Context mContext;
     public SummaryDetailsAdapterNew(Context mContext,ArrayList<JSONObject> arrayList) {
        this.mContext = mContext;
        this.arrayList = arrayList;
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_summary_new, parent, false);
        return new AddItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int position) {
      Log.e("arrayList scroll is: ", "" + arrayList.size());
        try {

            JSONObject selectedProduct = arrayList.get(position);

            // Blank or "Not Applicable" GST numbers show the localized not-applicable string, and
            // any other value is shown whole.
            if (selectedProduct.getString("gst_number").equals("") || selectedProduct.getString("gst_number").equals("Not Applicable")) {
                holder.tvGstNumber.setText(mContext.getString(R.string.Not_Appli));
            } else {

                String Gst =selectedProduct.getString("gst_number");

                holder.tvGstNumber.setText(Gst);
            }
            // String.format without a Locale uses the device default, so a value of 1234.5 shows
            // as "1234.50", or with a comma separator in locales that use one.
            holder.tvTaxbleValue.setText(String.format("%.2f", selectedProduct.getDouble("taxable_value")));
            // For example, CGST 9.0, SCGST 9.0 and IGST 0 give 18.0. If any of the three keys is
            // missing, the exception jumps to the outer catch before any rate column is touched.
            Double taxecAmount = selectedProduct.getDouble("CGST_value")+selectedProduct.getDouble("SCGST_value")+selectedProduct.getDouble("IGST_value");

            // The ratio is matched as exact text, so "5.0" or "05" match no branch and no ratio
            // column is filled. At most one column is written; the other ratio columns are emptied
            // first, as a recycled row still holds an earlier row's tax.
            for (TextView tvRatio : new TextView[]{holder.tvGstRatioZero, holder.tvGstRatiotwoFive, holder.tvGstRatioThree,
                    holder.tvGstRatioFive, holder.tvGstRatioTwlv, holder.tvGstRatioEghtn, holder.tvGstRatioTwentyEight}) {
                tvRatio.setText("");
            }
            if (selectedProduct.getString("gst_ratio").equals("")) {
                holder.tvGstRatioZero.setText(String.format("%.2f",taxecAmount));
            } else if (selectedProduct.getString("gst_ratio").equals("0.25")) {
                holder.tvGstRatiotwoFive.setText(String.format("%.2f",taxecAmount));
            } else if (selectedProduct.getString("gst_ratio").equals("3")) {
                holder.tvGstRatioThree.setText(String.format("%.2f",taxecAmount));
            } else if (selectedProduct.getString("gst_ratio").equals("5")) {
                holder.tvGstRatioFive.setText(String.format("%.2f",taxecAmount));
            } else if (selectedProduct.getString("gst_ratio").equals("12")) {
                holder.tvGstRatioTwlv.setText(String.format("%.2f",taxecAmount));
            } else if (selectedProduct.getString("gst_ratio").equals("18")) {
                holder.tvGstRatioEghtn.setText(String.format("%.2f",taxecAmount));
            } else if (selectedProduct.getString("gst_ratio").equals("28")) {
                holder.tvGstRatioTwentyEight.setText(String.format("%.2f",taxecAmount));
            }
            // The total is read under the key "tatol_amount" as written; if that key is missing,
            // binding stops here after the rate column has already been filled.
            holder.tvTotal.setText(String.format("%.2f", selectedProduct.getDouble("tatol_amount")));

            // JSONExceptions for the invoice, company or date fields are caught here and only
            // logged. The outer catch's blanking does not run for them, so those cells can keep a
            // recycled row's text.
            try {

                holder.tvInvoiceNumber.setText(selectedProduct.getString("invoice_number"));


                String Company_name=selectedProduct.getString("company_name");
                holder.tvComapnyName.setText(Company_name);


                // Converts "date_invoice" from year-month-day with a 12-hour clock time into
                // two-digit day-month-year; the parser uses the device's default locale.
                SimpleDateFormat formatTime = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

                try {
                    String time = formatTime.format(formatDate.parse(selectedProduct.getString("date_invoice")));
                    holder.tvDate.setText(time);
                } catch (ParseException e) {
                    // Clearing keeps a recycled row from showing the previous record's date when
                    // the stored text does not match the pattern.
                    holder.tvDate.setText("");
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            // Only these four cells are reset; cells set before the failing key keep the values
            // just written.
            holder.tvInvoiceNumber.setText("");
            holder.tvComapnyName.setText("");
            holder.tvTotal.setText("");
            holder.tvDate.setText("");
            e.printStackTrace();
        }




    }

    /**
     * Holds the thirteen cell views, looked up once when a row is inflated, so binding does no
     * view lookups.
     */
    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvInvoiceNumber;
        TextView tvComapnyName;
        TextView tvGstNumber;
        TextView tvTaxbleValue;
        TextView tvGstRatioZero;
        TextView tvGstRatiotwoFive;
        TextView tvGstRatioThree;
        TextView tvGstRatioFive;
        TextView tvGstRatioTwlv;
        TextView tvGstRatioEghtn;
        TextView tvGstRatioTwentyEight;
        TextView tvTotal;

private View itemViewSelected;
        public AddItemViewHolder(final View itemViewSelected) {
            super(itemViewSelected);
          this.itemViewSelected = itemViewSelected;
            tvDate= itemViewSelected.findViewById(R.id.tv_date);
            tvInvoiceNumber= itemViewSelected.findViewById(R.id.tv_invoice_number);
            tvComapnyName= itemViewSelected.findViewById(R.id.tv_company_name);
            tvGstNumber= itemViewSelected.findViewById(R.id.tv_gst_number);
            tvTaxbleValue= itemViewSelected.findViewById(R.id.tv_tax_value);
            tvGstRatioZero= itemViewSelected.findViewById(R.id.tv_gst_zero);
            tvGstRatiotwoFive= itemViewSelected.findViewById(R.id.tv_gst_pointzerotwofive);
            tvGstRatioThree= itemViewSelected.findViewById(R.id.tv_gst_three);
            tvGstRatioFive= itemViewSelected.findViewById(R.id.tv_gst_five);
            tvGstRatioTwlv= itemViewSelected.findViewById(R.id.tv_gst_twelev);
            tvGstRatioEghtn= itemViewSelected.findViewById(R.id.tv_gst_eighteen);
            tvGstRatioTwentyEight= itemViewSelected.findViewById(R.id.tv_gst_twenty_eight);
            tvTotal= itemViewSelected.findViewById(R.id.tv_total_amount);

        }
    }
    /**
     * Keeps the given list itself and redraws every row; getItemCount reports its size.
     */
    public void filterList(ArrayList<JSONObject> filteredList) {
        arrayList = filteredList;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
