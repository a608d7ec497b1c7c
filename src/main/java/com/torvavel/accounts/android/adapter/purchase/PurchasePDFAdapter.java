/*
 * Lays out purchase line items, each a JSONObject, in row_sale_pdf rows: goods name, HSN code,
 * unit, quantity, price, amount, discount, taxable value, tax columns and total. The tax columns
 * depend on whether the record's state matches the state saved in preferences. A match shows CGST
 * and SGST and hides IGST, and any other value shows only IGST. The constructor takes no click
 * listener, and filterList swaps the backing list and redraws every row.
 */
package com.torvavel.accounts.android.adapter.purchase;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.PreferenceClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePDFAdapter extends RecyclerView.Adapter<PurchasePDFAdapter.AddItemViewHolder> {
    Context mContext;
    ArrayList<JSONObject> arrayListCustomer = new ArrayList<>();
    private ArrayList<JSONObject> mFilteredList;
    RecyclerClickListner mRecyclerClickListner;

    public PurchasePDFAdapter(Context context, ArrayList<JSONObject> arrayListCustomer) {
        mContext = context;
        this.arrayListCustomer = arrayListCustomer;
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sale_pdf, parent, false);
        return new AddItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int i) {
            // The record is read outside the try, so only the view filling below is guarded
            // against JSONException.
            final JSONObject json = arrayListCustomer.get(i);
            holder.customerViewSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // no listener is passed in through the constructor
                    if (mRecyclerClickListner != null) {
                        mRecyclerClickListner.onItemClick(holder.customerViewSelected, i, json.toString());
                    }
                }
            });

            // A missing key stops binding at that step, leaving the remaining views with the text
            // of the holder's previous record.
            try {
                holder.tvName.setText(json.getString("goods_name"));
                // An empty code and the literal text Not Applicable both show the localized
                // Not_Applicable string, so the column reads the same either way.
                if(!json.getString("HSN_code").equals("") && !json.getString("HSN_code").equals("Not Applicable"))
                {
                    holder.tvHsn.setText(json.getString("HSN_code"));
                }else{
                holder.tvHsn.setText(mContext.getString(R.string.Not_Applicable));
                }
                holder.tvUOm.setText(json.getString("UOM"));
                // Quantity, price, amount and discount are shown as the raw strings received.
                // Taxable value, taxes and total are formatted to two decimals in the default
                // locale.
                holder.tvQty.setText(json.getString("quantity"));
                holder.tvPrice.setText(json.getString("purchase_price"));
                holder.tvAmount.setText(json.getString("amount"));
                holder.tvDiscount.setText(json.getString("discount"));
                holder.tvTaxbleValue.setText(String.format("%.2f",json.getDouble("taxable_value")));
                // This is an exact, case-sensitive string comparison against the preference stored
                // under the key state.
                if(json.getString("state").equals(PreferenceClass.getStringPreferences(mContext,"state")))
                {
                    // Visibility is set for all three tax views in both branches because holders
                    // are recycled. A row reused across a state change would otherwise show the
                    // previous record's columns.
                    holder.tvIgst.setVisibility(View.GONE);
                    holder.tvCgst.setVisibility(View.VISIBLE);
                    holder.tvSgst.setVisibility(View.VISIBLE);
                    holder.tvCgst.setText(String.format("%.2f",json.getDouble("CGST_value")));
                    // The SGST figure is read from the key SCGST_value.
                    holder.tvSgst.setText(String.format("%.2f",json.getDouble("SCGST_value")));
                }
                else
                    {
                        holder.tvCgst.setVisibility(View.GONE);
                    holder.tvSgst.setVisibility(View.GONE);
                        holder.tvIgst.setVisibility(View.VISIBLE);
                    holder.tvIgst.setText(String.format("%.2f",json.getDouble("IGST_value")));
                }
                holder.tvTotal.setText(String.format("%.2f",json.getDouble("tatol_amount")));
            } catch(JSONException e){
                e.printStackTrace();
            }
        }

    /**
     * Replaces the list reference and redraws every row; getItemCount and later binds read the new
     * list.
     */
    public void filterList(ArrayList<JSONObject> filteredModelList) {
        this.arrayListCustomer = filteredModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayListCustomer.size();
    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder{
        TextView tvName, tvHsn, tvUOm,tvQty,tvDiscount,tvPrice,tvAmount, tvTaxbleValue, tvCgst,tvSgst,tvIgst,tvTotal;
        private View customerViewSelected;

        /**
         * Looks up all twelve text views once per inflated row, so each bind only sets text and
         * visibility.
         */
        public AddItemViewHolder(View view) {
            super(view);
            customerViewSelected = view;
            tvName=view.findViewById(R.id.tv_name);
            tvHsn=view.findViewById(R.id.tv_hsnCode);
            tvUOm=view.findViewById(R.id.tv_uom);
            tvQty=view.findViewById(R.id.tv_qty);
            tvPrice=view.findViewById(R.id.tv_price);
            tvAmount=view.findViewById(R.id.tv_amount);
            tvDiscount=view.findViewById(R.id.tv_discount);
            tvTaxbleValue=view.findViewById(R.id.tv_taxbleValue);
            tvCgst=view.findViewById(R.id.tv_cgst);
            tvSgst=view.findViewById(R.id.tv_sgst);
            tvIgst=view.findViewById(R.id.tv_igst);
            tvTotal=view.findViewById(R.id.tv_total);

        }

    }
}
