/*
 * Binds goods records, each a JSONObject, to row_new_item rows showing the name, stock balance,
 * unit, price and product code. Each holder saves its views' default text colors when it is
 * created. Every bind first restores those colors, then turns the whole row red when the numeric
 * balance_instock is at or below mini_stock, so a recycled holder does not carry red over to a
 * well-stocked item. An empty stock value, or the text null, shows nill and skips the comparison.
 * filterList swaps the backing list, and a row tap reports the bound position and the record's
 * JSON text.
 */
package com.torvavel.accounts.android.adapter.goods;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemAdapter extends RecyclerView.Adapter<AddItemAdapter.AddItemViewHolder> {
    Context mContext;
    ArrayList<JSONObject> arrayListItem = new ArrayList<>();
    RecyclerClickListner mRecyclerClickListner;
    private ArrayList<JSONObject> mFilteredList;

    public AddItemAdapter(Context context, ArrayList<JSONObject> arrayListCustomer, RecyclerClickListner mRecyclerClickListners) {
        mContext = context;
        arrayListItem = arrayListCustomer;
        mRecyclerClickListner = mRecyclerClickListners;
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_new_item, parent, false);
        return new AddItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int i) {
        // Only JSONException and NumberFormatException are caught. Either one stops binding at the
        // failing step and leaves later fields with the recycled holder's previous text.
        try {
            final JSONObject json = arrayListItem.get(i);
            holder.itemViewSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRecyclerClickListner.onItemClick(holder.itemViewSelected, i, json.toString());
                }
            });

            // This must run before the stock check below, which may override these colors with red
            // in the same bind.
            holder.tvItemName.setTextColor(holder.nameColors);
            holder.tvStock.setTextColor(holder.stockColors);
            holder.tvUom.setTextColor(holder.uomColors);
            holder.tvSalPrice.setTextColor(holder.priceColors);
            holder.tvItemCode.setTextColor(holder.codeColors);
            holder.tvItemName.setText(json.getString("name"));
            Log.e("jsonObject blnc in stock)", "" +json.getString("balance_instock"));
            // Only a non-empty value other than the text null is parsed as a number. Otherwise the
            // stock column shows nill and mini_stock is never read.
            if(!json.getString("balance_instock").equals("") && !json.getString("balance_instock").equals(null)  && !json.getString("balance_instock").equals("null")) {
                // Both values arrive as strings and are parsed to doubles. For example, a balance
                // of 5 and a minimum of 5 give 5.0 <= 5.0, so the row turns red. A non-numeric
                // string throws NumberFormatException, which is caught below.
                Double balanceStock = Double.parseDouble(json.getString("balance_instock"));
                Double miniStock = Double.parseDouble(json.getString("mini_stock"));
                // highlight items at or below the minimum stock level
                if (balanceStock<=miniStock)
                {
                    holder.tvItemName.setTextColor(Color.RED);
                    holder.tvStock.setTextColor(Color.RED);
                    holder.tvUom.setTextColor(Color.RED);
                    holder.tvSalPrice.setTextColor(Color.RED);
                    holder.tvItemCode.setTextColor(Color.RED);
                    Log.e("jsonObject blnc in stock else if)", "" + json.getInt("balance_instock"));
                    // Both branches show the raw balance_instock string rather than the parsed
                    // double, so a value like 12.50 is displayed unchanged.
                    holder.tvStock.setText(json.getString("balance_instock"));
                }else{
                    Log.e("jsonObject blnc in stock else else)", "" + json.getInt("balance_instock"));
                    holder.tvStock.setText(json.getString("balance_instock"));
                }
            }else{
                holder.tvStock.setText("nill");
                Log.e("jsonObject blnc in stock if)", "" +json.getString("balance_instock"));
            }

            holder.tvUom.setText(json.getString("udm"));
            DecimalFormat precision = new DecimalFormat();
            precision.setMaximumFractionDigits(2);
            // taxvalue is parsed from its string and rounded to two decimals in the device's
            // default locale, so 99.999 shows as 100.00.
            holder.tvSalPrice.setText(String.format("%.2f", Double.parseDouble(json.getString("taxvalue"))));
            holder.tvItemCode.setText(json.getString("product_code"));



        } catch(JSONException | NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * Swaps in the given list reference and redraws every row. Later binds and getItemCount use
     * the new list.
     */
    public void filterList(ArrayList<JSONObject> filteredModelList) {
        arrayListItem = filteredModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayListItem.size();
    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder{
        TextView tvItemName, tvStock, tvUom, tvSalPrice, tvItemCode;
        ColorStateList nameColors, stockColors, uomColors, priceColors, codeColors;
        private View itemViewSelected;

        public AddItemViewHolder(View view){
            super(view);
            itemViewSelected = view;
            tvItemName= (TextView) view.findViewById(R.id.tv_item_name);
            tvStock= (TextView) view.findViewById(R.id.tv_stock);
            tvUom= (TextView) view.findViewById(R.id.tv_uom);
            tvSalPrice= (TextView) view.findViewById(R.id.tv_sale_price);
            tvItemCode= (TextView) view.findViewById(R.id.tv_item_code);
            // These are captured before any bind can change them, so they hold the layout's own
            // colors for restoring on each rebind.
            nameColors = tvItemName.getTextColors();
            stockColors = tvStock.getTextColors();
            uomColors = tvUom.getTextColors();
            priceColors = tvSalPrice.getTextColors();
            codeColors = tvItemCode.getTextColors();
        }

    }
}
