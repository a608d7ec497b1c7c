/*
 * Fills the scrolling part of the sale summary rows from JSON records: a shortened GST number, the
 * taxable value, the tax amount in one of seven rate columns, and the total. The tax amount is the
 * sum of the three tax fields. All seven rate cells are emptied before the one matching
 * "gst_ratio" is written. Any JSONException is logged and stops filling the row at the failing
 * key. filterList swaps the backing list and redraws.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SummarySaleDetailsScrollAdapter extends RecyclerView.Adapter<SummarySaleDetailsScrollAdapter.AddItemViewHolder> {
    ArrayList<JSONObject> arrayList = new ArrayList<>();
    Context mContext;
     public SummarySaleDetailsScrollAdapter(Context mContext,ArrayList<JSONObject> arrayList) {
        this.mContext = mContext;
        this.arrayList = arrayList;
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_summary_invoice, parent, false);
        return new AddItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int position) {
      Log.e("arrayList scroll is: ", "" + arrayList.size());
        try {

            JSONObject selectedProduct = arrayList.get(position);

            // Blank or "Not Applicable" GST numbers show the localized not-applicable string.
            if (selectedProduct.getString("gst_number").equals("") || selectedProduct.getString("gst_number").equals("Not Applicable")) {
                holder.tvGstNumber.setText(mContext.getString(R.string.Not_Appli));
            } else {

                // Values over 5 characters keep their first 4 and gain "...", so a 15-character
                // number shows as 7 characters; one of exactly 5 characters is shown whole.
                if (selectedProduct.getString("gst_number").length()>5){
                    String Gst =selectedProduct.getString("gst_number").substring(0, 4)+"...";
                    holder.tvGstNumber.setText(Gst);
                }else {
                    String Gst =selectedProduct.getString("gst_number");
                    holder.tvGstNumber.setText(Gst);
                }
            }
            // Without a Locale, String.format follows the device default, so 1234.5 shows as
            // "1234.50", or with a comma where that locale uses one.
            holder.tvTaxbleValue.setText(String.format("%.2f", selectedProduct.getDouble("taxable_value")));
            // For example, CGST 2.5, SCGST 2.5 and IGST 0 give 5.0. If any of the three keys is
            // missing, the exception skips every cell below, including the clearing of the rate
            // columns.
            Double taxecAmount = selectedProduct.getDouble("CGST_value")+selectedProduct.getDouble("SCGST_value")+selectedProduct.getDouble("IGST_value");


            // Logs the tax amount with one decimal, so 5.0 prints as "5.0".
            Log.e("TACA", String.format("%.1f", taxecAmount));

            // The ratio is matched as exact text. Only the literal "0.25" fills the second column,
            // and values such as "5.0" fill none. At most one column gets the amount per bind;
            // the others are cleared.
            holder.tvGstRatioZero.setText("");
            holder.tvGstRatiotwoFive.setText("");
            holder.tvGstRatioThree.setText("");
            holder.tvGstRatioFive.setText("");
            holder.tvGstRatioTwlv.setText("");
            holder.tvGstRatioEghtn.setText("");
            holder.tvGstRatioTwentyEight.setText("");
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
            // The total is read under the key "tatol_amount" as written. If "gst_ratio" is
            // missing, the rate cells have just been cleared but this total is never set, so it
            // keeps the previous record's text.
            holder.tvTotal.setText(String.format("%.2f", selectedProduct.getDouble("tatol_amount")));

        } catch (JSONException e) {
            // This catch only logs. Cells written before the failing key show the new record,
            // while later ones keep what the recycled row held.
            e.printStackTrace();
        }




    }

    /**
     * Holds the ten cell views, looked up once per inflated row.
     */
    public class AddItemViewHolder extends RecyclerView.ViewHolder {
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
