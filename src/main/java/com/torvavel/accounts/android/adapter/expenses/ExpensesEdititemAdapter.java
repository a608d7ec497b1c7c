/*
 * Binds editable expense lines, where each row shows an item's name, quantity, unit price and
 * amount in EditTexts. User edits are mirrored into a per-row JSON update object kept in
 * lstUpdatedData. Changing quantity or unit price recomputes the amount as their product, and
 * setting the amount fires the amount watcher, which stores it and refreshes a sub total over all
 * stored objects. Quantity, unit price and amount edits also report the bind-time position and the
 * new text to the OnEditTextChanged callback.
 */
package com.torvavel.accounts.android.adapter.expenses;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.interfaces.OnEditTextChanged;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editable expense lines. Each bind creates an update object holding the row's values and puts it
 * at the row's place in lstUpdatedData, which is the caller's own list. The text watchers then
 * write user edits into that object.
 */
public class ExpensesEdititemAdapter extends RecyclerView.Adapter<ExpensesEdititemAdapter.AddItemViewHolder> {

    ArrayList<JSONObject> arrayListItem = new ArrayList<>();
    /**
     * Running sums of every bound row's quantity and amount. Each bind adds to them, including a
     * rebind of the same row, and nothing here resets them. For example, rows with quantities "2"
     * and "3", each bound once, and the first then bound again give 7.0.
     */
    Double totalQuantity = 0.0;
    Double totalAmount = 0.0;
    /**
     * The constructor stores the caller's own list here, so the update objects written by this
     * adapter are the same ones the caller reads.
     */
    ArrayList<JSONObject> lstUpdatedData = new ArrayList<>();
    Context mContext;
    View.OnClickListener clickListener;
    OnEditTextChanged onEditTextChanged;
    private ArrayList<JSONObject> mFilteredList;

    public ExpensesEdititemAdapter(Context mContext, ArrayList<JSONObject> arrayListItem, ArrayList<JSONObject> lstUpdatedData, View.OnClickListener clickListener,OnEditTextChanged onEditTextChanged) {
        this.mContext = mContext;
        this.arrayListItem = arrayListItem;
        this.lstUpdatedData = lstUpdatedData;
        this.clickListener = clickListener;
        this.onEditTextChanged=onEditTextChanged;
        Log.e("arrayListItem detal", arrayListItem.toString());
    }

    @Override
    public AddItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_edit_expenses, parent, false);
        return new AddItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddItemViewHolder holder, final int position) {

        try {
            final JSONObject jsonObject = arrayListItem.get(position);

            // A new object is made for each bind. The watchers below close over it, so edits go to
            // this bind's object and not to one from an earlier bind of the holder.
            final JSONObject jObjectUpdate = new JSONObject();

            // Watchers of an earlier bind of this recycled holder come off first; the fields are
            // then filled before this bind's watchers are added, so these calls reach no update
            // object.
            holder.edtItemName.removeTextChangedListener(holder.nameWatcher);
            holder.edtQty.removeTextChangedListener(holder.qtyWatcher);
            holder.edtUnitPrice.removeTextChangedListener(holder.unitPriceWatcher);
            holder.edtAmount.removeTextChangedListener(holder.amountWatcher);
            holder.edtItemName.setText(jsonObject.getString("expenses_name"));
            holder.edtQty.setText(jsonObject.getString("quantity"));
            holder.edtUnitPrice.setText(jsonObject.getString("unit_price"));
            holder.edtAmount.setText((jsonObject.getString("amount")));

            // A quantity or amount that is not a number throws here and ends the bind. The fields
            // keep the values just set, but no watchers are attached and no update object is
            // stored.
            totalQuantity += Double.parseDouble(jsonObject.getString("quantity"));
            totalAmount += Double.parseDouble(jsonObject.getString("amount"));

            jObjectUpdate.putOpt("expenses_name", jsonObject.getString("expenses_name"));
            jObjectUpdate.putOpt("quantity", jsonObject.getString("quantity"));
            jObjectUpdate.putOpt("unit_price", jsonObject.getString("unit_price"));
            jObjectUpdate.putOpt("amount", jsonObject.getString("amount"));
            // The item's "id" is copied under expensesItem_id, the only key whose name differs
            // from the source object's key.
            jObjectUpdate.putOpt("expensesItem_id", jsonObject.getString("id"));

            holder.edtItemName.addTextChangedListener(holder.nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // The name is stored as typed, including an empty name.
                        jObjectUpdate.putOpt("expenses_name", holder.edtItemName.getText().toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            // The quantity is stored on every change in onTextChanged, and the amount is
            // recomputed in afterTextChanged once the field's text is final.
            holder.edtQty.addTextChangedListener(holder.qtyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {

                        // An emptied field stores "0.00" instead of an empty string.
                        if (!holder.edtQty.getText().toString().isEmpty()) {
                            Log.e("edtQty em ", position + " " + holder.edtQty.getText().toString());

                            jObjectUpdate.putOpt("quantity", holder.edtQty.getText().toString());
                        } else {
                            Log.e("edtQty em ", position + "fgfg ");
                            jObjectUpdate.putOpt("quantity", "0.00");
                        }
                        // The callback receives the position captured at bind time and the field's
                        // new text.
                        onEditTextChanged.onTextChanged(position,s.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // The amount is set only when both fields are non-empty: quantity "3" and
                        // unit price "2.5" give "7.5". The product is shown as Double text, so 0.1
                        // times 3 gives "0.30000000000000004". Text such as "." throws and leaves
                        // the amount as it was.
                        if (!holder.edtQty.getText().toString().isEmpty() && !holder.edtUnitPrice.getText().toString().isEmpty()) {
                            Double qty = Double.parseDouble(holder.edtQty.getText().toString());
                            Double unitPrice = Double.parseDouble(holder.edtUnitPrice.getText().toString());
                            // Setting the amount fires this holder's amount watcher, which stores
                            // the new amount and refreshes the sub total.
                            holder.edtAmount.setText("" + (qty * unitPrice));
                        }
                        Double subTotal = 0.0;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.edtUnitPrice.addTextChangedListener(holder.unitPriceWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (!holder.edtUnitPrice.getText().toString().isEmpty()) {
                            Log.e("edtQty em ", position + " " + holder.edtUnitPrice.getText().toString());
                            jObjectUpdate.putOpt("unit_price", holder.edtUnitPrice.getText().toString());
                        } else {
                            Log.e("edtQty em ", position + "fgfg ");

                            jObjectUpdate.putOpt("unit_price", "0.00");
                        }

                        onEditTextChanged.onTextChanged(position,s.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {

                        // The unit price is stored again once the change is complete, with the
                        // same rule that an empty field becomes "0.00".
                        if (!holder.edtUnitPrice.getText().toString().isEmpty()) {
                            jObjectUpdate.putOpt("unit_price", holder.edtUnitPrice.getText().toString());
                        } else {
                            jObjectUpdate.putOpt("unit_price", "0.00");
                        }

                        if (!holder.edtQty.getText().toString().isEmpty() && !holder.edtUnitPrice.getText().toString().isEmpty()) {
                            Double qty = Double.parseDouble(holder.edtQty.getText().toString());
                            Double unitPrice = Double.parseDouble(holder.edtUnitPrice.getText().toString());
                            holder.edtAmount.setText("" + (qty * unitPrice));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The amount is the only field whose afterTextChanged refreshes the sub total.
            holder.edtAmount.addTextChangedListener(holder.amountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (!holder.edtAmount.getText().toString().isEmpty()) {
                            jObjectUpdate.putOpt("amount", holder.edtAmount.getText().toString());
                        } else {
                            Log.e("edtQty em ", position + "fgfg ");
                            jObjectUpdate.putOpt("amount", "0.00");
                        }

                        // This also runs when the quantity or unit price watcher sets the amount.
                        // A single quantity edit with both fields filled therefore calls the
                        // callback twice for this position: once for the quantity and once for the
                        // new amount.
                        onEditTextChanged.onTextChanged(position,s.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {

                        if (holder.edtAmount.getText().toString().isEmpty()) {
                            Log.e("amount em ", position + " fgdfgf");
                            jObjectUpdate.putOpt("amount", "0.00");
                        } else {
                            Log.e("amount  ", position + " " + holder.edtAmount.getText().toString());
                            jObjectUpdate.putOpt("amount", holder.edtAmount.getText().toString());
                        }

                        // Recalculate the sub total over all edited rows
                        if (!holder.edtAmount.getText().toString().isEmpty()) {
                            // Sums "amount" over every object in lstUpdatedData, one per row. The
                            // result appears only in this row's tvSub_Total. A non-numeric amount
                            // such as "." leaves it as it was.
                            Double subTotal = 0.0;
                            if (lstUpdatedData.size() > 0) {
                                for (int i = 0; i < lstUpdatedData.size(); i++) {
                                    subTotal += Double.parseDouble(lstUpdatedData.get(i).getString("amount"));
                                }
                                holder.tvSub_Total.setText("" + subTotal);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The append happens after the watchers are set up, so any earlier failure in this
            // bind leaves this row out of lstUpdatedData. A row bound again replaces its object.
            if (position < lstUpdatedData.size()) {
                // The object lands at index position only while rows are first bound in order 0,
                // 1, 2 and so on. With two objects stored, binding row 5 appends its object at
                // index 2.
                lstUpdatedData.set(position, jObjectUpdate);
            } else {
                lstUpdatedData.add(jObjectUpdate);
            }

            // Setting the tag to the bind-time position lets the shared clickListener read from
            // the tapped view which row it belongs to.
            holder.edtQty.setOnClickListener(clickListener);
            holder.edtQty.setTag(position);

            holder.edtAmount.setOnClickListener(clickListener);
            holder.edtAmount.setTag(position);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // The row count follows arrayListItem, not lstUpdatedData, which can hold more objects
        // than there are rows after a filter.
        return arrayListItem.size();
    }

    /**
     * Only the displayed list changes. lstUpdatedData keeps the objects stored for the old rows,
     * and new binds overwrite them by position.
     */
    public void filterList(ArrayList<JSONObject> filterdNames) {
        this.arrayListItem = filterdNames;
        notifyDataSetChanged();
    }

    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only the amount watcher writes tvSub_Total, and tvTotal_Qty is looked up but never
         * written here.
         */
        TextView tvTotal_Qty, tvSub_Total;
        EditText edtItemName, edtQty, edtUnitPrice, edtAmount;
        /**
         * These are the watchers attached by the latest bind, kept so the next bind of this holder
         * can detach them before refilling the fields.
         */
        TextWatcher nameWatcher, qtyWatcher, unitPriceWatcher, amountWatcher;
        private View itemViewSelected, v1, lltotalCount;

        public AddItemViewHolder(View itemView) {
            super(itemView);
            itemViewSelected = itemView;

            v1 = itemViewSelected.findViewById(R.id.vi1);

            lltotalCount = itemViewSelected.findViewById(R.id.rl_exp_Cal);
            tvTotal_Qty = itemViewSelected.findViewById(R.id.tvTotal_Qty);
            tvSub_Total = itemViewSelected.findViewById(R.id.tvSub_Total);

            edtItemName = itemViewSelected.findViewById(R.id.edt_itemName);
            edtQty = itemViewSelected.findViewById(R.id.edt_quantity);
            edtUnitPrice = itemViewSelected.findViewById(R.id.edt_unit_price);
            edtAmount = itemViewSelected.findViewById(R.id.edt_amount);
        }
    }
}
