/*
 * Shows customers from a list of JSON objects as rows with company name, customer name and a
 * signed current balance, and hands a tapped row's position and JSON text to a
 * RecyclerClickListner. getItemCount and onBindViewHolder both read the list through
 * arrayListCustomer, and filterList swaps in another list and redraws every row.
 */
package com.torvavel.accounts.android.adapter.customer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerAdapter extends RecyclerView.Adapter<AddCustomerAdapter.AddItemViewHolder> {

    /**
     * Starts as an empty list, but the constructor and filterList replace it with the caller's
     * list object itself, so rows reflect that exact list after a notify.
     */
    ArrayList<JSONObject> arrayListCustomer = new ArrayList<>();
    Context mContext;
    RecyclerClickListner mRecyclerClickListner;
    private ArrayList<JSONObject> mFilteredList;

    public AddCustomerAdapter(Context mContext, ArrayList<JSONObject> arrayListCustomer, RecyclerClickListner mRecyclerClickListner) {
        this.mContext = mContext;
        this.arrayListCustomer = arrayListCustomer;
        this.mRecyclerClickListner = mRecyclerClickListner;
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_new_customer, parent, false);
        return new AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int position) {

        final JSONObject jsonObject = arrayListCustomer.get(position);

        // The listener keeps the position from this bind, and the JSON text is built from the same
        // object at tap time.
        holder.customerViewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerClickListner.onItemClick(holder.customerViewSelected, position, jsonObject.toString());
            }
        });

        // A missing key throws at that point, so the row's later fields stay empty.
        holder.tvComapny.setText("");
        holder.tvName.setText("");
        holder.tvBalance.setText("");
        try {
            holder.tvComapny.setText(jsonObject.getJSONObject("company_info").getString("company_name"));
            holder.tvName.setText(jsonObject.getJSONObject("user").getString("name"));

            // Any customer_type other than exactly "Payable", including one that differs only in
            // case, takes the positive branch.
            if (jsonObject.getJSONObject("user").getString("customer_type").equals("Payable")) {

                // For a balance of 1234.5 this shows "- 1234.50". The two decimals are formatted
                // with the default locale, so the decimal separator follows the device.
                holder.tvBalance.setText("- " + String.format("%.2f", jsonObject.getJSONObject("user").getDouble("current_balance")));
                holder.tvBalance.setText("- " + String.format("%.2f", jsonObject.getJSONObject("user").getDouble("current_balance")));
                // The colour is set only after the balance has been read, so a row whose JSON
                // throws earlier keeps the colour its recycled holder last had.
                holder.tvBalance.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));
            } else {
                // Here the double is concatenated unformatted, so 1234.5 shows as "+1234.5" and
                // 100 as "+100.0".
                holder.tvBalance.setText("+" + jsonObject.getJSONObject("user").getDouble("current_balance"));
                holder.tvBalance.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return arrayListCustomer.size();
    }

    /**
     * Uses the given list as it is rather than copying it, then redraws all rows. An empty list
     * shows no rows.
     */
    public void filterList(ArrayList<JSONObject> filterdNames) {
        this.arrayListCustomer = filterdNames;
        notifyDataSetChanged();
    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvComapny, tvName, tvBalance;
        private View customerViewSelected;

        public AddItemViewHolder(View itemView) {
            super(itemView);

            // The whole row view is the tap target, so a tap anywhere on the row reaches the
            // listener.
            customerViewSelected = itemView;

            tvComapny = customerViewSelected.findViewById(R.id.tv_company);
            tvName = customerViewSelected.findViewById(R.id.tv_name);
            tvBalance = customerViewSelected.findViewById(R.id.tv_balance);
        }
    }
}
