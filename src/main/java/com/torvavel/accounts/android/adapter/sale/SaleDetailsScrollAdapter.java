/*
 * Lists per-invoice tax rows: GST number, taxable value, tax, total, a payment figure and a due
 * date, with taps reported to a click listener along with the record as JSON text. requestFor,
 * fixed at construction, chooses the colour and sign scheme of the payment column. The holder
 * records the payment view's layout colours when it is created, so a zero-balance row can restore
 * them after a recycled view was tinted by an earlier row. Each bind first clears the six value
 * fields, so a row that stops binding early shows blanks rather than stale figures. filterList
 * swaps the backing list by reference and redraws.
 */
package com.torvavel.accounts.android.adapter.sale;

import android.content.Context;
import android.content.res.ColorStateList;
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

public class SaleDetailsScrollAdapter extends RecyclerView.Adapter<SaleDetailsScrollAdapter.AddItemViewHolder> {

    private Context mContext;

    private ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
    private RecyclerClickListner mRecyclerClickListner;
    /**
     * 1 selects the payable branch of the payment column; every other value, including 0, takes
     * the other branch.
     */
    private int requestFor;

    public SaleDetailsScrollAdapter(Context context, int requestFor, ArrayList<JSONObject> list, RecyclerClickListner recyclerClickListner) {

        mContext = context;
        this.requestFor = requestFor;
        arrayList = list;
        mRecyclerClickListner = recyclerClickListner;
        Log.e("arrayList scroll isss: ", "" + arrayList);
    }

    @Override
    public SaleDetailsScrollAdapter.AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_add_invoice, parent, false);

        return new SaleDetailsScrollAdapter.AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SaleDetailsScrollAdapter.AddItemViewHolder holder, final int position) {

        Log.e("arrayList scroll is: ", "" + arrayList.size());

        SimpleDateFormat dateFormat, timeFormat;
        String invoiceDate;

        // Any missing key or bad due date ends the bind. Fields after that point stay empty.
        for (TextView tv : new TextView[]{holder.tvGstNumber, holder.tvTaxbleValue, holder.tvTaxValue, holder.tvTotal, holder.tvPayment, holder.tvDueDate})
            tv.setText("");
        try {

            // An index outside the current list throws IndexOutOfBoundsException, which the catch
            // blocks below do not handle.
            final JSONObject jsonObject = arrayList.get(position);

            holder.itemViewSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRecyclerClickListner.onItemClick(holder.itemViewSelected, position, jsonObject.toString());
                }
            });


            // An empty or "Not Applicable" GST number shows the localized Not_Appli text. Longer
            // than 5 characters keeps the first 4 plus "...", e.g. "ABCDEFGHIJ" gives "ABCD..."; 5
            // characters or fewer are shown whole.
            if (jsonObject.getString("gst_number").equals("") || jsonObject.getString("gst_number").equals("Not Applicable")) {
                holder.tvGstNumber.setText(mContext.getString(R.string.Not_Appli));
            } else {

                if (jsonObject.getString("gst_number").length() > 5) {

                    String company = jsonObject.getString("gst_number").substring(0, 4) + "..." ;
                    holder.tvGstNumber.setText(company);

                } else {

                    String company = (jsonObject.getString("gst_number"));
                    holder.tvGstNumber.setText(company);
                }
            }


            // Amounts are rounded to two decimals using the default locale's separator, e.g.
            // 1234.5 becomes "1234.50". getDouble also accepts numeric strings.
            holder.tvTaxbleValue.setText(String.format("%.2f", jsonObject.getDouble("taxable_amount")));
            holder.tvTaxValue.setText(String.format("%.2f", jsonObject.getDouble("tax_amount")));
            holder.tvTotal.setText(String.format("%.2f", jsonObject.getDouble("invoice_total_amount")));

            // A zero balance shows "0.0" in the payment text's original layout colour.
            if (jsonObject.getDouble("current_balance") == 0.0 || jsonObject.getDouble("current_balance") == (0.0) || jsonObject.getDouble("current_balance") == 0.0) {
                holder.tvPayment.setText("0.0");
                holder.tvPayment.setTextColor(holder.defaultPaymentColors);

            } else {
                System.out.println("payment_status sale det scrada" + jsonObject.getString("payment_status"));
                Log.e("requestFor", "" + requestFor);

            // A non-zero balance shows the invoice total, not the balance. Payable rows use the
            // deactivate colour: Cash or Cheque is shown plain, and any other mode gets a "- "
            // prefix, e.g. a total of 500 becomes "- 500.00".
            if (requestFor == 1) { //1 = payable

                    if (jsonObject.getString("mode_of_payment").equals("Cash") || jsonObject.getString("mode_of_payment").equals("Cheque")) {

                        Log.e("mode_of_payment", "" + jsonObject.getString("mode_of_payment"));
                        Log.e("Total amoutn", String.format("%.2f", jsonObject.getDouble("invoice_total_amount")));

                        holder.tvPayment.setText(String.format("%.2f", jsonObject.getDouble("invoice_total_amount")));
                        holder.tvPayment.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));

                    } else {
                        holder.tvPayment.setText("- " + String.format("%.2f", jsonObject.getDouble("invoice_total_amount")));
                        holder.tvPayment.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));

                    }

                } else {
                    Log.e("mode_of_payment", "" + jsonObject.getString("mode_of_payment"));
                    Log.e("Total amoutn", String.format("%.2f", jsonObject.getDouble("invoice_total_amount")));

                    // Non-payable rows use the activate colour: Cash or Cheque is shown plain, and
                    // other modes get a "+" prefix with no space, e.g. "+500.00".
                    if (jsonObject.getString("mode_of_payment").equals("Cash") || jsonObject.getString("mode_of_payment").equals("Cheque")) {

                        holder.tvPayment.setText(String.format("%.2f", jsonObject.getDouble("invoice_total_amount")));
                        holder.tvPayment.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));

                    } else {
                        holder.tvPayment.setText("+" + String.format("%.2f", jsonObject.getDouble("invoice_total_amount")));
                        holder.tvPayment.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));

                    }

                }
            }

            // A cash sale shows "0" as its due date and reads no due_date key.
            if (jsonObject.getString("sale_on").equals("Cash")) {
                holder.tvDueDate.setText("0");

            } else {

                // Otherwise due_date is parsed with the same pattern as other invoice dates and
                // shown as day-month-two-digit-year, with the time part dropped.
                dateFormat = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
                timeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                invoiceDate = dateFormat.format(timeFormat.parse(jsonObject.getString("due_date")));
                holder.tvDueDate.setText(invoiceDate);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Replaces the list by reference and redraws every visible row; positions from later clicks
     * index this list.
     */
    public void filterList(ArrayList<JSONObject> filteredList) {
        arrayList = filteredList;
        notifyDataSetChanged();
    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder {

        private View itemViewSelected;
        TextView tvGstNumber, tvTaxbleValue, tvTaxValue, tvTotal, tvPayment, tvDueDate;
        /**
         * Read right after lookup, before any bind tints the view, so it always holds the colours
         * from the row layout.
         */
        ColorStateList defaultPaymentColors;


        public AddItemViewHolder(View itemView) {
            super(itemView);

            itemViewSelected = itemView;
            tvGstNumber = (TextView) itemView.findViewById(R.id.tv_gst_number);
            tvTaxbleValue = (TextView) itemView.findViewById(R.id.tv_taxble_value);
            tvTaxValue = (TextView) itemView.findViewById(R.id.tv_tax_amount);
            tvTotal = (TextView) itemView.findViewById(R.id.tv_total_amount);
            tvPayment = (TextView) itemView.findViewById(R.id.tv_payment_status);
            defaultPaymentColors = tvPayment.getTextColors();
            tvDueDate = (TextView) itemView.findViewById(R.id.tv_due_date);


        }
    }

}
