/*
 * Lists customer records held as JSON objects in a RecyclerView, one row per record showing the
 * name, company and mobile number, and reports taps to a click listener. The adapter keeps a
 * reference to the caller's list rather than a copy. filterList swaps in a different list and
 * redraws, so positions passed to the listener index whichever list is current. onCreateViewHolder
 * inflates the row and the holder caches its text views once; onBindViewHolder then fills them
 * from the record at each position.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerSaleAdapter extends RecyclerView.Adapter<AddCustomerSaleAdapter.AddItemViewHolder> {

    Context mContext;

    /**
     * The empty list is replaced by the constructor argument, so a non-null list must be passed or
     * getItemCount throws.
     */
    ArrayList<JSONObject> arrayListItem = new ArrayList<JSONObject>();
    RecyclerClickListner mRecyclerClickListner;
    private ArrayList<JSONObject> mFilteredList;

    public AddCustomerSaleAdapter(Context context, ArrayList<JSONObject> list, RecyclerClickListner recyclerClickListner) {

        mContext = context;
        arrayListItem = list;
        mRecyclerClickListner = recyclerClickListner;
    }

    @Override
    public AddCustomerSaleAdapter.AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_new_customer_sale, parent, false);

        return new AddCustomerSaleAdapter.AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddCustomerSaleAdapter.AddItemViewHolder holder, final int position) {

        // Each record needs a nested "user" object with customer_type, name and mobile, and a
        // "company_info" object with company_name.
        final JSONObject jsonObject = arrayListItem.get(position);

        // The listener is reattached on every bind because holders are recycled, so the captured
        // position and record always match the row now shown; the listener gets the record
        // serialized to a JSON string.
        holder.itemViewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerClickListner.onItemClick(holder.itemViewSelected, position, jsonObject.toString());

            }
        });

        try {

            // The exact, case-sensitive value "Payable" colours the name with the deactivate
            // colour; any other type, such as "Receivable", gets the activate colour.
            if (jsonObject.getJSONObject("user").getString("customer_type").equals("Payable")) {

                holder.tvName.setText(jsonObject.getJSONObject("user").getString("name"));
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));
            } else {

                holder.tvName.setText(jsonObject.getJSONObject("user").getString("name"));
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));

            }
            holder.tvComapany.setText(jsonObject.getJSONObject("company_info").getString("company_name"));

            holder.tvMobileNumber.setText(jsonObject.getJSONObject("user").getString("mobile"));

        } catch (JSONException e) {
            // On a missing key the text views not yet set keep whatever they showed before, which
            // for a recycled holder is an earlier row's data.
            e.printStackTrace();
        }

    }

    /**
     * Stores the given list by reference and rebinds every visible row; later getItemCount and
     * click positions refer to this list.
     */
    public void filterList(ArrayList<JSONObject> filteredList) {
        arrayListItem = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayListItem.size();
    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder {

        private View itemViewSelected;
        TextView tvComapany, tvName, tvMobileNumber;

        public AddItemViewHolder(View itemView) {
            super(itemView);

            itemViewSelected = itemView;
            tvComapany = (TextView) itemView.findViewById(R.id.tv_company);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvMobileNumber = (TextView) itemView.findViewById(R.id.tv_mobile_number);

        }
    }
}
