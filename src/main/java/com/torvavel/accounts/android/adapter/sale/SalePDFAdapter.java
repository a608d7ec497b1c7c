/*
 * Binds a list of JSON line items to rows of the row_sale_pdf layout in a RecyclerView. Each bind
 * reads one item's fields and writes them as text, with money values fixed to two decimals. The
 * tax columns depend on whether the item's "state" equals the "state" saved in preferences: a
 * match shows CGST and SGST, and anything else shows IGST. The editable flag picks where the CGST
 * and SGST amounts come from, and filterList swaps the backing list and redraws every row.
 */
package com.torvavel.accounts.android.adapter.sale;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SalePDFAdapter extends RecyclerView.Adapter<SalePDFAdapter.AddItemViewHolder> {

    Context mContext;
    /**
     * Holds the caller's list by reference. The constructor replaces this empty initial list, so
     * changes the caller makes to that list appear once the adapter is notified.
     */
    ArrayList<JSONObject> arrayListCustomer=new ArrayList<>();
    private ArrayList<JSONObject> mFilteredList;
    RecyclerClickListner mRecyclerClickListner;
    /**
     * When false, the CGST and SGST amounts are derived by halving IGST_value. When true, the
     * stored CGST_value and SCGST_value fields are shown.
     */
    boolean editable;

    public SalePDFAdapter(Context context, ArrayList<JSONObject> arrayListCustomer, boolean editable){
        this.mContext=context;
        this.arrayListCustomer=arrayListCustomer;
        this.editable=editable;
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // passed only so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sale_pdf, parent, false);
        return new AddItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AddItemViewHolder holder, final int position) {
        final AddItemViewHolder addItemViewHolder=holder;
        JSONObject jsonObject=arrayListCustomer.get(position);
        // The listener is set again on every bind, replacing the one from the holder's previous
        // row, so a tap reports this position and this item's JSON text.
        addItemViewHolder.customerViewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecyclerClickListner != null) // no listener is passed in through the constructor
                    mRecyclerClickListner.onItemClick(addItemViewHolder.customerViewSelected,position,jsonObject.toString());

            }
        });

        try {

            holder.tvName.setText(jsonObject.getString("goods_name"));
            // An empty HSN code or the literal "Not Applicable" both show the localized
            // Not_Applicable string instead.
            if (!jsonObject.getString("HSN_code").equals("") && !jsonObject.getString("HSN_code").equals("Not Applicable")) {
                holder.tvHsn.setText(jsonObject.getString("HSN_code"));
            } else {
                holder.tvHsn.setText(mContext.getString(R.string.Not_Applicable));
            }
            holder.tvUOm.setText(jsonObject.getString("UOM"));
            holder.tvQty.setText(jsonObject.getString("quantity"));

            // purchase_price wins when the key is present. Otherwise sale_price is read, and
            // getString throws JSONException if neither key exists.
            if (jsonObject.has("purchase_price")) {
                holder.tvPrice.setText(jsonObject.getString("purchase_price"));
            } else {
                holder.tvPrice.setText(jsonObject.getString("sale_price"));
            }

            holder.tvDiscount.setText(jsonObject.getString("discount"));
            // String.format uses the default locale, so 1234.5 shows as "1234.50", with the
            // decimal separator set by that locale.
            holder.tvTaxbleValue.setText(String.format("%.2f",jsonObject.getDouble("taxable_value")));
            // Matching states mean a within-state item, so the IGST group is hidden and both the
            // CGST and SGST groups are shown.
            if (jsonObject.getString("state").equals(PreferenceClass.getStringPreferences(mContext,"state"))) {
                holder.llIgst.setVisibility(View.GONE);
                holder.llCgst.setVisibility(View.VISIBLE);
                holder.llSgst.setVisibility(View.VISIBLE);
                if (!editable) {
                    // IGST_value goes through Utility.twoDecimalDouble and is split evenly, so if
                    // that returns 36.46, CGST and SGST each show 18.23. The full gst_ratio, with
                    // "%" removed so that "18%" becomes "18", is shown as the rate of both.
                    holder.tvCgstAmount.setText(String.format("%.2f",(Utility.twoDecimalDouble(jsonObject.getDouble("IGST_value")) / 2)));
                    holder.tvCgstRate.setText(jsonObject.getString("gst_ratio").replace("%", ""));
                    holder.tvSgstAmount.setText(String.format("%.2f",(Utility.twoDecimalDouble(jsonObject.getDouble("IGST_value")) / 2)));
                    holder.tvSgstRate.setText(jsonObject.getString("gst_ratio").replace("%", ""));
                } else {
                    holder.tvCgstAmount.setText(String.format("%.2f",jsonObject.getDouble("CGST_value")));
                    holder.tvCgstRate.setText(jsonObject.getString("gst_ratio").replace("%", ""));
                    holder.tvSgstAmount.setText(String.format("%.2f",jsonObject.getDouble("SCGST_value")));
                    holder.tvSgstRate.setText(jsonObject.getString("gst_ratio").replace("%", ""));
                }
            } else {
                // Different states show only the IGST group, with the amount taken straight from
                // IGST_value whatever the editable flag.
                holder.llCgst.setVisibility(View.GONE);
                holder.llSgst.setVisibility(View.GONE);
                holder.llIgst.setVisibility(View.VISIBLE);
                holder.tvIgstAmount.setText(String.format("%.2f",jsonObject.getDouble("IGST_value")));
                holder.tvIgstRate.setText(jsonObject.getString("gst_ratio").replace("%", ""));
            }
            holder.tvTotal.setText(String.format("%.2f",jsonObject.getDouble("tatol_amount")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list reference rather than copying items, and notifyDataSetChanged makes every
     * visible row bind again against the new list.
     */
    public void filterList(ArrayList<JSONObject> filteredList) {
        this.arrayListCustomer = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayListCustomer.size();
    }

    /**
     * Looks up every row view once when the holder is created, so binds only set text and
     * visibility. customerViewSelected is the whole row and receives the tap.
     */
    public class AddItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvName,tvHsn,tvUOm,tvQty,tvPrice,tvDiscount,tvTaxbleValue,tvTotal;
        TextView tvCgstRate,tvCgstAmount,tvSgstRate,tvSgstAmount,tvIgstRate,tvIgstAmount;
        LinearLayout llCgst,llSgst,llIgst;
        private View customerViewSelected;

        public AddItemViewHolder(View itemView) {
            super(itemView);
            customerViewSelected=itemView;
            tvName=(TextView)itemView.findViewById(R.id.tv_name);
            tvHsn=(TextView)itemView.findViewById(R.id.tv_hsnCode);
            tvUOm=(TextView)itemView.findViewById(R.id.tv_uom);
            tvQty=(TextView)itemView.findViewById(R.id.tv_qty);
            tvPrice=(TextView)itemView.findViewById(R.id.tv_price);
            tvDiscount=(TextView)itemView.findViewById(R.id.tv_discount);
            tvTaxbleValue=(TextView)itemView.findViewById(R.id.tv_taxbleValue);
            tvCgstRate=(TextView)itemView.findViewById(R.id.tv_rateCgst);
            tvCgstAmount=(TextView)itemView.findViewById(R.id.tv_amountCgst);
            tvSgstRate=(TextView)itemView.findViewById(R.id.tv_ratesgst);
            tvSgstAmount=(TextView)itemView.findViewById(R.id.tv_amountsgst);
            tvIgstRate=(TextView)itemView.findViewById(R.id.tv_rateigst);
            tvIgstAmount=(TextView)itemView.findViewById(R.id.tv_amountigst);
            tvTotal=(TextView)itemView.findViewById(R.id.tv_total);
            llCgst=(LinearLayout)itemView.findViewById(R.id.ll_cgst);
            llSgst=(LinearLayout)itemView.findViewById(R.id.ll_sgst);
            llIgst=(LinearLayout)itemView.findViewById(R.id.ll_igst);

        }
    }
}
