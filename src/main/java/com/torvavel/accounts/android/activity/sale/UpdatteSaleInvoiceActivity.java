/*
 * Loads a saved sale invoice into the inherited sale invoice form and sends the edited form back
 * as an update. The invoice row arrives as JSON in the intent extra; onCreate takes its state and
 * fetches the full invoice, whose callback fetches the user list to pick the invoice's customer,
 * and that callback in turn fills the form through setInvoice, so the three steps always run in
 * this order. jsnDetails, set by the first fetch, is shared by setInvoice and saveData, and until
 * it is set saveData returns without calling super.saveData. A 401 from either fetch calls
 * PreferenceClass.clearPreference and opens the login screen.
 */
package com.torvavel.accounts.android.activity.sale;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a saved sale invoice (SalePrintActivity's edit menu, extra "sale_print_invoice_id" = the
 * invoice row). It is the create screen filled from the stored invoice: the goods list, the row
 * calculations, the checks and the save all stay CreateSaleInvoiceActivity's; the save goes to
 * updateSellInvoice with the invoice id, then shows the invoices of the invoice's month.
 */
public class UpdatteSaleInvoiceActivity extends CreateSaleInvoiceActivity {

    /**
     * Starts as an empty object so that, when the extra is missing or not valid JSON, the opt
     * reads below get their defaults: an empty state and invoice number 0.
     */
    JSONObject invoiceRow = new JSONObject();
    /**
     * The "details" object of the fetched invoice; it stays null until getInvoice succeeds.
     */
    JSONObject jsnDetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // getExtras() returns null when no extras were passed; that NullPointerException, like
            // a JSONException, is caught here and leaves invoiceRow empty.
            invoiceRow = new JSONObject(getIntent().getExtras().getString("sale_print_invoice_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the rows of the create screen need the customer's state before the invoice is loaded
        state = invoiceRow.optString("state", "");
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this is the value in place once onCreate returns,
        // whatever the create screen set during its own setup.
        saveMethod = Constant.Methods.UPDATE_SALE_INVOICE;

        if (new ConnectionDetector(this).isConnectingToInternet()) {
            // The chain getInvoice, getCustomer, setInvoice starts only here; offline, nothing of
            // the stored invoice is loaded.
            getInvoice(invoiceRow.optInt("invoice_number"));
        } else {
            toastHelper("" + getString(R.string.Check_Internet));
        }
    }

    /**
     * method to fetch the sale invoice: the header comes from the first row, one row per item
     */
    private void getInvoice(int invoiceNumber) {
        final ProgressHUD progressHUD = ProgressHUD.show(this, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery aQuery = new AQuery(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("invoice_number", invoiceNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                Log.e("Invoice ", "" + json);
                try {
                    if (status.getCode() == 200) {
                        // A success reply whose message is "No record found" counts as a miss and
                        // only shows the message.
                        if (Objects.equals(json.getString("status"), "success") && !json.getString("message").equals("No record found")) {
                            jsnDetails = json.getJSONObject("details");
                            // The customer id is read from the first invoice row and falls back to
                            // the intent's row when that key is missing; a missing or empty
                            // "invoices" array throws here, is caught below, and nothing further
                            // loads.
                            getCustomer(jsnDetails.getJSONArray("invoices").getJSONObject(0).optInt("customer_id", invoiceRow.optInt("customer_id")));
                        } else {
                            Toast.makeText(UpdatteSaleInvoiceActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else if (status.getCode() == 401) {
                        tokenExpired();
                    } else {
                        Toast.makeText(UpdatteSaleInvoiceActivity.this, getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        String token = PreferenceClass.getStringPreferences(this, "user_auth_token");
        aQuery.post("http://203.0.113.10/~appuser/MyGST/public/api/getSellInviceByinvoiceId", jsonObject, JSONObject.class,
                cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("Authorization", "Bearer" + token));
    }

    /**
     * The create screen reads the customer from "customer_detail_object" and the user's own state
     * from "state", as the customer picker leaves them: select the invoice's customer the same way.
     */
    private void getCustomer(final int customerId) {
        final ProgressHUD progressHUD = ProgressHUD.show(this, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                // A 401 returns before setInvoice, so with an expired token the form is never
                // filled while the login screen opens.
                if (status.getCode() == 401) {
                    tokenExpired();
                    return;
                }
                try {
                    if (status.getCode() == 200 && object.getString("status").equals("success")) {
                        // The user's own registered state comes from this reply's
                        // loggedin_user_company_info and is stored under "state" before any
                        // customer is matched.
                        PreferenceClass.setStringPreference(UpdatteSaleInvoiceActivity.this, "state", object.getJSONObject("loggedin_user_company_info").getString("reg_state"));
                        JSONArray customers = object.optJSONArray("details");
                        for (int i = 0; customers != null && i < customers.length(); i++) {
                            // Matches on the nested user.id; each matching entry is stored and
                            // applied in turn, and with no match setUserDetails is not called from
                            // here.
                            if (customers.getJSONObject(i).getJSONObject("user").getInt("id") == customerId) {
                                PreferenceClass.setStringPreference(UpdatteSaleInvoiceActivity.this, "customer_detail_object", customers.getJSONObject(i).toString());
                                setUserDetails();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after any reply other than a 401, even a failed one or one that threw
                // above, so the invoice is still shown when the customer list could not be read.
                setInvoice(jsnDetails);
            }
        }.method(AQuery.METHOD_GET);
        String token = PreferenceClass.getStringPreferences(this, "user_auth_token");
        new AQuery(this).ajax("http://203.0.113.10/~appuser/MyGST/public/api/" + Constant.Methods.GET_USERS_BY_USER_ID, JSONObject.class,
                cb.header("Authorization", "Bearer" + token).header("Content-Type", "application/json"));
    }

    /**
     * Method to set the stored invoice on the views of the create screen. Each item row stands in
     * for its product, so that a changed quantity or discount is worked out at the invoiced rate.
     */
    private void setInvoice(JSONObject details) {
        try {
            // Every row is one item of the same invoice; the header fields below are read from the
            // first row only.
            JSONArray rows = details.getJSONArray("invoices");
            JSONObject first = rows.getJSONObject(0);
            state = first.getString("state");
            // The first dash-separated part of the parsed text is taken as the day, the second as
            // the month and the third as the year: parts 15, 03 and a year give dayDP 15 and
            // monthDP 2, one less than the text's month.
            String date = Utility.parseDate("yyyy-MM-dd hh:mm:ss", first.getString("date_invoice"));
            String[] dateParts = date.split("-");
            dayDP = Integer.parseInt(dateParts[0]);
            monthDP = Integer.parseInt(dateParts[1]) - 1;
            yearDP = Integer.parseInt(dateParts[2]);

            ((EditText) findViewById(R.id.edt_invoice)).setText(first.getString("invoice_number"));
            ((EditText) findViewById(R.id.edt_invoiceDate)).setText(date);
            // stored "0" is a reverse charge (see CreateSaleInvoiceActivity.validation)
            ((RadioButton) findViewById(first.getString("is_reverse_charges").equals("0") ? R.id.radio_button_reverse_yes : R.id.radio_button_reverse_no)).setChecked(true);
            ((EditText) findViewById(R.id.edt_state)).setText(state);
            ((EditText) findViewById(R.id.edt_transPortMode)).setText(first.getString("transport_mode"));
            ((EditText) findViewById(R.id.edt_vehicleNumber)).setText(first.getString("vehicle_number"));
            ((EditText) findViewById(R.id.edt_dateOfSupply)).setText(Utility.parseDate("yyyy-MM-dd hh:mm:ss", first.getString("date_of_supply")));
            ((EditText) findViewById(R.id.edt_plceOfSupply)).setText(first.getString("place_of_supply"));
            ((EditText) findViewById(R.id.edt_orderReferense)).setText(first.optString("order_reference_number"));
            // Only the exact value "Credit" turns the switch on, and a missing sale_on counts as
            // "Cash"; for cash the credit-days field is hidden and emptied.
            boolean credit = first.optString("sale_on", "Cash").equals("Credit");
            ((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).setChecked(credit);
            findViewById(R.id.inptLyout_creditLimit).setVisibility(credit ? View.VISIBLE : View.GONE);
            ((EditText) findViewById(R.id.edt_creditLimit)).setText(credit ? first.optString("credit_no_of_days") : "");
            // The spinner position is the index in this fixed list: "Card" gives 2, and any other
            // value gives -1, which Math.max turns into 0.
            int payment = Arrays.asList("Cash", "Cheque", "Card").indexOf(first.optString("mode_of_payment"));
            ((Spinner) findViewById(R.id.sp_payment_type)).setSelection(Math.max(payment, 0));

            LinearLayout layoutAddItem = (LinearLayout) findViewById(R.id.linearLayoutAddView);
            // The layout and lstInvoiceGoods are both emptied first, so item i of the list and
            // child view i of the layout stay in step for every row added below.
            layoutAddItem.removeAllViews();
            lstInvoiceGoods.clear();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // "18%" or "18 %" becomes "18", and a ratio that is blank once "%" is removed
                // becomes "0", so the rate field shows "0%" rather than a lone "%".
                String gstRatio = row.getString("gst_ratio").replace("%", "").trim();
                gstRatio = gstRatio.isEmpty() ? "0" : gstRatio;

                // Copied by re-parsing its text, so the keys put below change the copy only and
                // jsnDetails keeps the rows as fetched.
                JSONObject goods = new JSONObject(row.toString());
                // The product keys are filled from the invoiced values: the stored sale price as
                // taxvalue, the cleaned rate plus "%" as sale_tax_inclusive, and the id from
                // goods_id, else product_id, else an empty string.
                goods.put("taxvalue", row.getDouble("sale_price"));
                goods.put("sale_tax_inclusive", gstRatio + "%");
                goods.put("hsn_code", row.getString("HSN_code"));
                goods.put("id", row.optString("goods_id", row.optString("product_id")));
                goods.put("udm", row.getString("UOM"));
                lstInvoiceGoods.add(goods);

                View child = getLayoutInflater().inflate(R.layout.row_add_sale_invoice_new, null);
                layoutAddItem.addView(child);
                ((AutoCompleteTextView) child.findViewById(R.id.autoCompleteTextView1)).setText(row.getString("goods_name"), false);
                ((EditText) child.findViewById(R.id.edt_uom)).setText(row.getString("UOM"));
                ((EditText) child.findViewById(R.id.edt_quntity)).setText(row.getString("quantity"));
                ((EditText) child.findViewById(R.id.edt_rate)).setText(Utility.twoDecimal(row.getDouble("sale_price")));
                ((EditText) child.findViewById(R.id.edt_discount)).setText(row.getString("discount"));
                ((EditText) child.findViewById(R.id.edt_gst_percentage)).setText(gstRatio + "%");
                ((EditText) child.findViewById(R.id.edt_tax_value)).setText(Utility.twoDecimal(row.getDouble("taxable_value")));
                ((EditText) child.findViewById(R.id.edt_cgst)).setText(Utility.twoDecimal(row.optDouble("CGST_value", 0)));
                ((EditText) child.findViewById(R.id.edt_sgst)).setText(Utility.twoDecimal(row.optDouble("SCGST_value", 0)));
                ((EditText) child.findViewById(R.id.edt_igst)).setText(Utility.twoDecimal(row.optDouble("IGST_value", 0)));
                ((EditText) child.findViewById(R.id.edt_total)).setText(Utility.twoDecimal(row.getDouble("tatol_amount")));
                // Called with i once child i is in the layout and item i is in lstInvoiceGoods.
                addDynamicView(i);
            }
            // productList and addInList run once, after every item row exists.
            productList();
            addInList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to save: the create screen's invoice plus the id of the invoice it replaces
     */
    @Override
    void saveData(JSONObject jsonObject) {
        // Before the invoice has loaded there is no invoice id to send, so the save does nothing.
        if (jsnDetails == null) {
            return;
        }
        try {
            JSONObject first = jsnDetails.getJSONArray("invoices").getJSONObject(0);
            // The invoice id prefers the intent's row and falls back to the fetched first row;
            // customer_id is taken the same way, and both are added before the object is handed to
            // super.saveData.
            jsonObject.putOpt("invoice_id", invoiceRow.optString("id", first.optString("id")));
            jsonObject.putOpt("customer_id", invoiceRow.optInt("customer_id", first.optInt("customer_id")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.saveData(jsonObject);
    }

    /**
     * Calls PreferenceClass.clearPreference, then starts LoginActivity in a new task; with
     * CLEAR_TOP and SINGLE_TOP a LoginActivity already running in that task is brought forward
     * with the activities above it closed, instead of a second one being stacked. This activity
     * does not call finish here.
     */
    private void tokenExpired() {
        Toast.makeText(this, getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
        PreferenceClass.clearPreference(this);
        Intent intent = new Intent(UpdatteSaleInvoiceActivity.this, LoginActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
