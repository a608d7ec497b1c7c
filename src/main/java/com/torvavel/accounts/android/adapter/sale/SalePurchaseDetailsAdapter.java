/*
 * Shows a list of invoices, each a JSON object, as rows of the row_sale_purchase_details layout.
 * Every bind first blanks the row's text fields, then fills the invoice number, company, dates,
 * GST number and two-decimal amounts from the item. The payment column shows "0.0" when
 * current_balance is zero; otherwise it shows invoice_total_amount with a sign and color chosen by
 * requestFor and mode_of_payment. Taps on a row pass its position and JSON text to the listener
 * given to the constructor, and filterList swaps the backing list.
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
import com.torvavel.accounts.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SalePurchaseDetailsAdapter extends RecyclerView.Adapter<SalePurchaseDetailsAdapter.AddItemViewHolder> {

    private Context mContext;
    private ArrayList<JSONObject> arrayList=new ArrayList<>();
    private RecyclerClickListner mRecyclerClickListner;
    /**
     * Only the value 1 is tested in onBindViewHolder; any other value takes the second payment
     * branch.
     */
    private int requestFor;

    public SalePurchaseDetailsAdapter(Context mContext,int requestFor, ArrayList<JSONObject> arrayListCust,RecyclerClickListner mRecyclerClickListner){
        this.mContext=mContext;
        this.requestFor=requestFor;
        this.arrayList=arrayListCust;
        this.mRecyclerClickListner=mRecyclerClickListner;
        Log.e("arrayList scroll isss: ",""+arrayList);
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sale_purchase_details, parent, false);
        return new AddItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AddItemViewHolder holder, final int position) {
        Log.e("arrayList scroll is: ",""+arrayList.size());
        // Recycled holders still carry text from an earlier row. Clearing every field first lets a
        // bind that stops early show blanks instead of another invoice's values.
        for (TextView tv : new TextView[]{holder.tvInvoiceNumber, holder.tvCmpnyName, holder.tvInvoiceDate, holder.tvGstNumber, holder.tvTaxbleValue, holder.tvTaxValue, holder.tvTotal, holder.tvPayment, holder.tvDueDate})
            tv.setText("");
        try {
            // The whole bind, including the click listener, sits inside the try. A missing key
            // leaves the later fields of the row blank.
            final JSONObject jsonObject = arrayList.get(position);
            // The tap reports the whole row view, the position captured at bind time and the
            // item's JSON text. The constructor's listener is called directly, so a tap with a
            // null listener throws NullPointerException.
            holder.itemViewSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecyclerClickListner.onItemClick(holder.itemViewSelected, position, jsonObject.toString());

                }
            });
            holder.tvInvoiceNumber.setText(jsonObject.getString("invoice_number"));
            String cmpnyName=jsonObject.getString("company_name");
            holder.tvCmpnyName.setText(cmpnyName);
            // Utility.convertDateStringFormat is given the stored pattern "yyyy-MM-dd hh:mm:ss"
            // and the display pattern "dd-MM-yyyy", so only the day, month and year appear in the
            // row.
            String Datee =  Utility.convertDateStringFormat(jsonObject.getString("date_invoice"),"yyyy-MM-dd hh:mm:ss","dd-MM-yyyy");
            holder.tvInvoiceDate.setText(Datee);
            // An empty GST number or the literal "Not Applicable" both show the localized
            // Not_Applicable string.
            if (!jsonObject.getString("gst_number").equals("") &&  !jsonObject.getString("gst_number").equals("Not Applicable")) {
                holder.tvGstNumber.setText(jsonObject.getString("gst_number"));
            } else {
                holder.tvGstNumber.setText(mContext.getString(R.string.Not_Applicable));
            }
            // Amounts use String.format with "%.2f" in the default locale, so 1500 shows as
            // "1500.00".
            holder.tvTaxbleValue.setText(String.format("%.2f",jsonObject.getDouble("taxable_amount")));
            holder.tvTaxValue.setText(String.format("%.2f",jsonObject.getDouble("tax_amount")));
            holder.tvTotal.setText(String.format("%.2f",jsonObject.getDouble("invoice_total_amount")));
            // A zero current_balance shows "0.0" in black, whatever the payment mode or
            // requestFor.
            if (jsonObject.getDouble("current_balance") == 0 || jsonObject.getDouble("current_balance") == 0) {
                //tv_paymentStatus
                holder.tvPayment.setText("0.0");
                holder.tvPayment.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            }else{
                Log.e("requestFor",""+requestFor);

                // With requestFor 1, Cash and Cheque show the total unsigned and every other mode
                // prefixes "- ", so 1500 becomes "- 1500.00". Both cases use
                // colorswitchDeActivate.
                if (requestFor == 1) {
                    if (jsonObject.getString("mode_of_payment").equals("Cash") || jsonObject.getString("mode_of_payment").equals("Cheque")) {
                        Log.e("mode_of_payment",""+jsonObject.getString("mode_of_payment"));
                        Log.e("Total amoutn",String.format("%.2f",jsonObject.getDouble("invoice_total_amount")));
                        holder.tvPayment.setText(String.format("%.2f",jsonObject.getDouble("invoice_total_amount")));
                        holder.tvPayment.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));
                    } else {
                        holder.tvPayment.setText("- " + String.format("%.2f",jsonObject.getDouble("invoice_total_amount")));
                        holder.tvPayment.setTextColor(mContext.getResources().getColor(R.color.colorswitchDeActivate));
                    }
                } else {
                    Log.e("mode_of_payment",""+jsonObject.getString("mode_of_payment"));
                    Log.e("Total amoutn",String.format("%.2f",jsonObject.getDouble("invoice_total_amount")));

                    // For any other requestFor, Cash and Cheque show the total unsigned and other
                    // modes prefix "+" with no space, so 1500 becomes "+1500.00". Both cases use
                    // colorswitchActivate.
                    if (jsonObject.getString("mode_of_payment").equals("Cash") || jsonObject.getString("mode_of_payment").equals("Cheque")) {
                        holder.tvPayment.setText(String.format("%.2f",jsonObject.getDouble("invoice_total_amount")));
                        holder.tvPayment.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));
                    } else {
                        holder.tvPayment.setText("+"+String.format("%.2f",jsonObject.getDouble("invoice_total_amount")));
                        holder.tvPayment.setTextColor(mContext.getResources().getColor(R.color.colorswitchActivate));
                    }
                }
            }

            // A sale_on of "Cash" shows "0" as the due date. Any other value reads due_date and
            // converts it with the same patterns as the invoice date, so a missing due_date ends
            // the bind here.
            if (jsonObject.getString("sale_on").equals("Cash")) {
                holder.tvDueDate.setText("0");
            }else {
                String Date =  Utility.convertDateStringFormat(jsonObject.getString("due_date"),"yyyy-MM-dd hh:mm:ss","dd-MM-yyyy");
                Log.e("Datee is",""+Datee);
                holder.tvDueDate.setText(Date);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Swaps in the given list by reference and redraws every row; getItemCount and later binds
     * read the new list.
     */
    public void filterList(ArrayList<JSONObject> filteredList) {
        this.arrayList = filteredList;
        notifyDataSetChanged();
    }
    /**
     * Caches the row's views once per holder. itemViewSelected is the whole row and is the view
     * that receives taps.
     */
    public class AddItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvInvoiceDate,tvInvoiceNumber,tvCmpnyName,tvGstNumber,tvTaxbleValue,tvTaxValue,tvTotal,tvPayment,tvDueDate;
        private View itemViewSelected;

        public AddItemViewHolder(View itemView) {
            super(itemView);
            itemViewSelected=itemView;
            tvInvoiceDate=(TextView)itemView.findViewById(R.id.tv_Invoicedate);
            tvInvoiceNumber=(TextView)itemView.findViewById(R.id.tv_invoiceNumber);
            tvCmpnyName=(TextView)itemView.findViewById(R.id.tv_cmpnyName);
            tvGstNumber=(TextView)itemView.findViewById(R.id.tv_gstNumber);
            tvTaxbleValue=(TextView)itemView.findViewById(R.id.tv_taxable);
            tvTaxValue=(TextView)itemView.findViewById(R.id.tv_tax);
            tvTotal=(TextView)itemView.findViewById(R.id.tv_TotalAmount);
            tvPayment=(TextView)itemView.findViewById(R.id.tv_paymentStatus);
            tvDueDate=(TextView)itemView.findViewById(R.id.tv_Due_date);

        }
    }
}
