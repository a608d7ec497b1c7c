/*
 * Lists transactions in a RecyclerView, one JSONObject per row, showing the company name, the
 * current balance and the date. The balance colour comes from the nested tracation object. An
 * is_invoice of "1", or an is_invoice of "0" with customer_type "Receivable", gets
 * colorswitchActivate. Every other combination gets colorswitchDeActivate.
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
import com.torvavel.accounts.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryTransactionDetailsAdapter extends RecyclerView.Adapter<SummaryTransactionDetailsAdapter.AddItemViewHolder> {

    Context mContext;
    /**
     * Replaced by the caller's list in the constructor; binding and counting read it directly.
     */
    ArrayList<JSONObject> lstTransactionDetails = new ArrayList<>();

    public SummaryTransactionDetailsAdapter(Context mContext, ArrayList<JSONObject> lstTransactionDetails) {

        this.mContext = mContext;
        this.lstTransactionDetails = lstTransactionDetails;

    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transcation_payable, parent, false);
        return new AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddItemViewHolder holder, int position) {
        // position stays below getItemCount, so get stays in range.
        JSONObject jObjData = lstTransactionDetails.get(position);
        try {
            // Reads company_name from the nested CompanyInfo object. If that object or tracation
            // is missing, the JSONException catch skips every later field of this row.
            holder.tvComapny.setText(jObjData.getJSONObject("CompanyInfo").getString("company_name"));

            // is_invoice is compared as a string, and getString turns a JSON integer 1 into "1",
            // so both forms match.
            if (jObjData.getJSONObject("tracation").getString("is_invoice").equals("1")) {
                holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));
                Log.e("Is invoice 1", "" + jObjData.getJSONObject("tracation").getString("is_invoice"));
                // current_balance must be a numeric string. Otherwise Double.parseDouble throws
                // NumberFormatException, which the JSONException catch does not handle. As a double
                // about fifteen significant digits survive: "123456789.12" prints as
                // "123456789.12".
                holder.tvAmount.setText(String.format("%.2f", Double.parseDouble((jObjData.getJSONObject("tracation").getString("current_balance")))));

            } else if (jObjData.getJSONObject("tracation").getString("is_invoice").equals("2")) {
                holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));
                Log.e("Is invoice 2", "" + jObjData.getJSONObject("tracation").getString("is_invoice"));
                holder.tvAmount.setText(String.format("%.2f", Double.parseDouble((jObjData.getJSONObject("tracation").getString("current_balance")))));

            } else {
                // Reached for any is_invoice other than "1" or "2". For example, "0" with
                // customer_type "Payable", or an is_invoice of "3", falls to the inactive colour.
                if ((jObjData.getJSONObject("tracation").getString("customer_type").equals("Receivable")) && jObjData.getJSONObject("tracation").getString("is_invoice").equals("0")) {
                    Log.e("Is invoice 3", "" + jObjData.getJSONObject("tracation").getString("is_invoice"));
                    holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));
                    holder.tvAmount.setText(String.format("%.2f", Double.parseDouble((jObjData.getJSONObject("tracation").getString("current_balance")))));
                } else {
                    Log.e("Is invoice 4", "" + jObjData.getJSONObject("tracation").getString("is_invoice"));
                    holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));
                    holder.tvAmount.setText(String.format("%.2f", Double.parseDouble((jObjData.getJSONObject("tracation").getString("current_balance")))));
                }


            }
            // Passes the raw date text and the pattern yyyy-MM-dd to Utility.parseDate and shows
            // whatever it returns. It runs after the amount, so a JSONException earlier in the row
            // leaves the date view with its previous text.
            holder.tvDueDate.setText(Utility.parseDate("yyyy-MM-dd", jObjData.getJSONObject("tracation").getString("date")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return lstTransactionDetails.size();
    }


    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvComapny;
        private TextView tvAmount;
        private TextView tvDueDate;
        private View itemViewSelected;

        public AddItemViewHolder(View itemViewSelected) {
            super(itemViewSelected);

            // Kept on the holder alongside the three TextViews, which are looked up once per
            // inflated row.
            this.itemViewSelected = itemViewSelected;
            tvComapny = (TextView) itemViewSelected.findViewById(R.id.tv_comapny_name);
            tvAmount = (TextView) itemViewSelected.findViewById(R.id.tv_amount);
            tvDueDate = (TextView) itemViewSelected.findViewById(R.id.tv_due_date);

        }
    }

}
