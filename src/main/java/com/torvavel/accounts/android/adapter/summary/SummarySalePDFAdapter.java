/*
 * Shows GST summary rows in a RecyclerView, one JSONObject per row, for one of ten report
 * categories picked by the type code given to the constructor. onCreateViewHolder inflates
 * row_summary_sale_pdf, and the view holder caches that row's seven TextViews. onBindViewHolder
 * then picks a category label by type and fills the amounts from the row's JSON. Codes 0 to 7 read
 * the same keys and differ only in the label string, while codes 8 and 9 read expense keys and
 * hide the SGST and IGST columns. filterList swaps the backing list and redraws every row.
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
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SummarySalePDFAdapter extends RecyclerView.Adapter<SummarySalePDFAdapter.AddItemViewHolder> {

    /**
     * Used only to look up the category label strings in onBindViewHolder.
     */
    Context mContext;
    /**
     * Held by reference: the constructor and filterList replace it with the caller's list, so the
     * initial empty list is dropped as soon as the constructor runs.
     */
    ArrayList<JSONObject> arrayList=new ArrayList<>();
    /**
     * Category code 0 to 9 that picks the label and the JSON keys for every row. A value outside
     * that range matches no branch, so rows keep the layout's text or the text of the last row
     * bound into the recycled view.
     */
    int type;
    RecyclerClickListner mRecyclerClickListner;
    private ArrayList<JSONObject> mFilteredList;

    /**
     * The context must reach the app resources, because each bind reads a label string through it.
     */
    public SummarySalePDFAdapter(Context context, ArrayList<JSONObject> arrayList, int type) {
        this.mContext = context;
        this.arrayList = arrayList;
        this.type=type;
        Log.e("Arraylist constrctor",""+arrayList);
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the RecyclerView can add and recycle the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_summary_sale_pdf, parent, false);
        return new AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddItemViewHolder holder, int position) {

        // With an empty list getItemCount is zero and nothing is bound, and this check also keeps
        // get(position) off an empty list.
        if (arrayList.size() > 0) {
            JSONObject jobjItem = arrayList.get(position);
            if(type==2)
            {
                Log.e("yu dg ff ","" +String.valueOf( arrayList.get(position)));



            }

            // getString and getDouble throw JSONException when a key is missing or its value is
            // not numeric. The catch below then leaves the fields after the failing one with their
            // earlier text.
            try {
                if(type==0)
                {
                    holder.tvTaxFree.setText(mContext.getResources().getString(R.string.LOCAL_SALES_R_D));
                    // gst_ratio is shown as stored, with no percent sign, unlike codes 8 and 9.
                    holder.tvGSTRate.setText(jobjItem.getString("gst_ratio"));
                    // Each amount is rounded to two decimals in the default locale, so 1500 shows
                    // as "1500.00" and 18.456 as "18.46". getDouble also accepts numeric strings
                    // such as "18.456".
                    holder.tvTaxbleValue.setText(String.format("%.2f",jobjItem.getDouble("total_taxable_value")));
                    holder.tvCgst.setText(String.format("%.2f",jobjItem.getDouble("CGST_value")));
                    holder.tvSgst.setText(String.format("%.2f",jobjItem.getDouble("SCGST_value")));
                    holder.tvIgst.setText(String.format("%.2f",jobjItem.getDouble("IGST_value")));
                    holder.tvTotal.setText(String.format("%.2f",jobjItem.getDouble("total_invoice")));
                } else if(type==1)
                {
                    holder.tvTaxFree.setText(mContext.getResources().getString(R.string.LOCAL_SALES_U_R_D));
                    holder.tvGSTRate.setText(jobjItem.getString("gst_ratio"));
                    holder.tvTaxbleValue.setText(String.format("%.2f",jobjItem.getDouble("total_taxable_value")));
                    holder.tvCgst.setText(String.format("%.2f",jobjItem.getDouble("CGST_value")));
                    holder.tvSgst.setText(String.format("%.2f",jobjItem.getDouble("SCGST_value")));
                    holder.tvIgst.setText(String.format("%.2f",jobjItem.getDouble("IGST_value")));
                    holder.tvTotal.setText(String.format("%.2f",jobjItem.getDouble("total_invoice")));
                }
                else if(type==2)
                {
                    holder.tvTaxFree.setText(mContext.getResources().getString(R.string.O_G_S_SALES_R_D));
                    holder.tvGSTRate.setText(jobjItem.getString("gst_ratio"));
                    holder.tvTaxbleValue.setText(String.format("%.2f",jobjItem.getDouble("total_taxable_value")));
                    holder.tvCgst.setText(String.format("%.2f",jobjItem.getDouble("CGST_value")));
                    holder.tvSgst.setText(String.format("%.2f",jobjItem.getDouble("SCGST_value")));
                    holder.tvIgst.setText(String.format("%.2f",jobjItem.getDouble("IGST_value")));
                    holder.tvTotal.setText(String.format("%.2f",jobjItem.getDouble("total_invoice")));
                }
                else if(type==3)
                {
                    holder.tvTaxFree.setText(mContext.getResources().getString(R.string.O_G_S_SALES_U_R_D));
                    holder.tvGSTRate.setText(jobjItem.getString("gst_ratio"));
                    holder.tvTaxbleValue.setText(String.format("%.2f",jobjItem.getDouble("total_taxable_value")));
                    holder.tvCgst.setText(String.format("%.2f",jobjItem.getDouble("CGST_value")));
                    holder.tvSgst.setText(String.format("%.2f",jobjItem.getDouble("SCGST_value")));
                    holder.tvIgst.setText(String.format("%.2f",jobjItem.getDouble("IGST_value")));
                    holder.tvTotal.setText(String.format("%.2f",jobjItem.getDouble("total_invoice")));

                }
                else if(type==4)
                {
                    holder.tvTaxFree.setText(mContext.getResources().getString(R.string.LOCAL_PURCHASE_R_D));
                    holder.tvGSTRate.setText(jobjItem.getString("gst_ratio"));
                    holder.tvTaxbleValue.setText(String.format("%.2f",jobjItem.getDouble("total_taxable_value")));
                    holder.tvCgst.setText(String.format("%.2f",jobjItem.getDouble("CGST_value")));
                    holder.tvSgst.setText(String.format("%.2f",jobjItem.getDouble("SCGST_value")));
                    holder.tvIgst.setText(String.format("%.2f",jobjItem.getDouble("IGST_value")));
                    holder.tvTotal.setText(String.format("%.2f",jobjItem.getDouble("total_invoice")));

                }
                else if(type==5)
                {
                    holder.tvTaxFree.setText(mContext.getResources().getString(R.string.LOCAL_PURCHASE_U_R_D));
                    holder.tvGSTRate.setText(jobjItem.getString("gst_ratio"));
                    holder.tvTaxbleValue.setText(String.format("%.2f",jobjItem.getDouble("total_taxable_value")));
                    holder.tvCgst.setText(String.format("%.2f",jobjItem.getDouble("CGST_value")));
                    holder.tvSgst.setText(String.format("%.2f",jobjItem.getDouble("SCGST_value")));
                    holder.tvIgst.setText(String.format("%.2f",jobjItem.getDouble("IGST_value")));
                    holder.tvTotal.setText(String.format("%.2f",jobjItem.getDouble("total_invoice")));

                }
                else if(type==6)
                {
                    holder.tvTaxFree.setText(mContext.getResources().getString(R.string.O_G_S_PURCHASE_R_D));
                    holder.tvGSTRate.setText(jobjItem.getString("gst_ratio"));
                    holder.tvTaxbleValue.setText(String.format("%.2f",jobjItem.getDouble("total_taxable_value")));
                    holder.tvCgst.setText(String.format("%.2f",jobjItem.getDouble("CGST_value")));
                    holder.tvSgst.setText(String.format("%.2f",jobjItem.getDouble("SCGST_value")));
                    holder.tvIgst.setText(String.format("%.2f",jobjItem.getDouble("IGST_value")));
                    holder.tvTotal.setText(String.format("%.2f",jobjItem.getDouble("total_invoice")));

                }else if(type==7)
                {
                    holder.tvTaxFree.setText(mContext.getResources().getString(R.string.O_G_S_PURCHASE_U_R_D));
                    holder.tvGSTRate.setText(jobjItem.getString("gst_ratio"));
                    holder.tvTaxbleValue.setText(String.format("%.2f",jobjItem.getDouble("total_taxable_value")));
                    holder.tvCgst.setText(String.format("%.2f",jobjItem.getDouble("CGST_value")));
                    holder.tvSgst.setText(String.format("%.2f",jobjItem.getDouble("SCGST_value")));
                    holder.tvIgst.setText(String.format("%.2f",jobjItem.getDouble("IGST_value")));
                    holder.tvTotal.setText(String.format("%.2f",jobjItem.getDouble("total_invoice")));

                }else if(type==8)
                {
                    // Expense rows use taxable_amount, tax_amount and total_amount instead of the
                    // sales and purchase keys, and show their single tax figure in the CGST
                    // column.
                    holder.tvTaxFree.setText(mContext.getResources().getString(R.string.EXPENSES_R_D));
                    // Appends a percent sign, so a gst_ratio of "18" shows as "18%".
                    holder.tvGSTRate.setText(jobjItem.getString("gst_ratio")+"%");
                    holder.tvTaxbleValue.setText(String.format("%.2f",jobjItem.getDouble("taxable_amount")));
                    holder.tvCgst.setText(String.format("%.2f",jobjItem.getDouble("tax_amount")));
                    holder.tvTotal.setText(String.format("%.2f",jobjItem.getDouble("total_amount")));
                    // Hides the SGST and IGST columns because expense rows carry only one tax
                    // amount. Only the branches for codes 8 and 9 change visibility.
                    holder.tvSgst.setVisibility(View.GONE);
                    holder.tvIgst.setVisibility(View.GONE);

                }else if(type==9)
                {
                    holder.tvTaxFree.setText(mContext.getResources().getString(R.string.EXPENSES_U_R_D));
                    holder.tvGSTRate.setText(jobjItem.getString("gst_ratio")+"%");
                    holder.tvTaxbleValue.setText(String.format("%.2f",jobjItem.getDouble("taxable_amount")));
                    holder.tvCgst.setText(String.format("%.2f",jobjItem.getDouble("tax_amount")));
                    holder.tvTotal.setText(String.format("%.2f",jobjItem.getDouble("total_amount")));
                    holder.tvSgst.setVisibility(View.GONE);
                    holder.tvIgst.setVisibility(View.GONE);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Replaces the list by reference and redraws all rows. The caller builds the filtered list,
     * and type stays as the constructor set it.
     */
    public void filterList(ArrayList<JSONObject> lstFilteredList) {
        arrayList = lstFilteredList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reads the current backing list, so after filterList it counts the filtered rows.
        return arrayList.size();
    }


    /**
     * Caches the seven TextViews once per inflated row so binding does not search the view tree
     * again.
     */
    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTaxFree, tvGSTRate, tvTaxbleValue, tvCgst, tvSgst, tvIgst, tvTotal;

        public AddItemViewHolder(View itemViewSelected) {
            super(itemViewSelected);

            tvTaxFree = (TextView) itemViewSelected.findViewById(R.id.tv_taxFree);
            tvGSTRate = (TextView) itemViewSelected.findViewById(R.id.tv_gstrate);
            // The taxable value goes into the view with id tv_assemblevalue.
            tvTaxbleValue = (TextView) itemViewSelected.findViewById(R.id.tv_assemblevalue);
            tvCgst = (TextView) itemViewSelected.findViewById(R.id.tv_cgst);
            tvSgst = (TextView) itemViewSelected.findViewById(R.id.tv_sgst);
            tvIgst = (TextView) itemViewSelected.findViewById(R.id.tv_igst);
            tvTotal = (TextView) itemViewSelected.findViewById(R.id.tv_netTotal);

        }

    }
}
