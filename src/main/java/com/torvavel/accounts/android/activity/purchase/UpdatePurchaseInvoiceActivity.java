/*
 * Loads one purchase invoice from the server, shows it as a header form plus one row per line
 * item, and lets the user edit and resend it when the intent marks it editable. The intent extras
 * give the invoice number, customer id and editable flag; generatePdf requests the invoice, and
 * its callback fills the header through setUserDetails and setData, which inflates a row per item
 * and wires it through addDefault. getGoodsByUser fills the autocomplete catalogue with in-stock
 * products, and picking one replaces that row's entry in lstInvoiceGoods. Text watchers record the
 * active row in pos_focus_child and rerun calculationFinal, which refreshes the row, the footer
 * totals and the item list. Saving runs the validators and posts everything through saveData, or
 * just returns to the purchase list when the invoice is read-only.
 */
package com.torvavel.accounts.android.activity.purchase;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for button clicks, the payment spinner and autocomplete picks,
 * so onClick, onItemSelected and onItemClick each branch on the calling view's id or on
 * pos_focus_child rather than on separate listener objects.
 */
public class UpdatePurchaseInvoiceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    /**
     * Set to this activity in onCreate before anything else runs; the dialogs, toasts, preferences
     * and requests all use it as their Context.
     */
    private Context mContext;
    private Toolbar mToolbar;
    /**
     * Source JSON for each item row, kept at the same index as the row's position in
     * layoutAddItem. setData fills it from the fetched invoice entries, and onItemClick replaces
     * the entry at pos_focus_child with a catalogue product; calculationFinal and productList read
     * rates, tax ratios, HSN codes and ids from it by row index.
     */
    private ArrayList<JSONObject> lstInvoiceGoods = new ArrayList<>();
    /**
     * Catalogue products that have stock, filled by getGoodsByUser; index j here and index j in
     * strLstGoodsName always describe the same product because both lists are appended together.
     */
    private ArrayList<JSONObject> lstGoods = new ArrayList<>();
    /**
     * Product names offered by every row's autocomplete adapter; onItemClick matches a chosen name
     * back to its index here to find the product in lstGoods.
     */
    private ArrayList<String> strLstGoodsName = new ArrayList<>();
    /**
     * Created in onCreate; only this instance gates the catalogue request, while validation and
     * the credit dialog create their own detectors.
     */
    private ConnectionDetector cd;
    /**
     * Container whose children are the item rows; child index i is the row index used by the
     * watchers, lstInvoiceGoods, lstProductOnvoice and lstGrandTotal.
     */
    private LinearLayout layoutAddItem;
    /**
     * Date seed for the date picker and the year and month sent to the purchase list; month is
     * zero-based as in Calendar and DatePickerDialog, so January is 0.
     */
    private int dayDP, monthDP, yearDP;
    /**
     * Chooses which field the date picker writes: 0 for the invoice date, 1 for the date of
     * supply; onClick sets it just before showing the dialog.
     */
    private int request_for_date = 0;
    /**
     * Row most recently configured by addDefault or addDynamicView, or the last row after a
     * removal; validation checks only this row's fields before saving.
     */
    View childone;
    /**
     * Raw invoices array from the last fetch, kept so validation can send the server's own items
     * when no row has been recalculated.
     */
    JSONArray jsonArrayGlobal;
    /**
     * Every invoice entry from the last fetch, in server order; setGoodsInfo reads its IGST figure
     * by row index for read-only invoices.
     */
    ArrayList<JSONObject> arrayList = new ArrayList<>();
    /**
     * Item payload for the update request, rebuilt from scratch by productList whenever a row is
     * recalculated or removed; null until the first rebuild.
     */
    ArrayList<JSONObject> lstProductOnvoice;
    /**
     * Per-row tax, taxable and total strings rebuilt by addInList; its sums feed the footer
     * totals.
     */
    ArrayList<JSONObject> lstGrandTotal;
    String gstRatioo;
    /**
     * Item state taken from the last row loaded by addDefault; compared with the user's stored
     * "state" preference to choose CGST/SGST columns (same state) or the IGST column (different
     * state), and sent back unchanged on save.
     */
    String state;
    /**
     * Holds the id of the last entry in the fetched invoices array; sent as invoice_id on save.
     */
    String invoiceId;
    /**
     * Row index of the field whose text is about to change, written by each watcher's
     * beforeTextChanged; -1 means no watched field has changed yet, which makes onItemClick skip
     * the product lookup.
     */
    int pos_focus_child = -1;
    /**
     * Id of the product last chosen through setGoodsInfo.
     */
    int productId;
    /**
     * The "details" object of the fetched invoice; validation reads customer, company, GST number,
     * payment status and balance from its first invoice entry.
     */
    JSONObject jsnDetails;
    /**
     * Read from the intent before the fetch; decides whether fields are focusable, how CGST/SGST
     * are derived, and whether save posts an update or just leaves.
     */
    boolean editable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The context and detector must be set before initComponent, because initComponent uses
        // both for the connectivity check and the requests.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_purchase_invoice);
        mContext = this;
        cd = new ConnectionDetector(mContext);
        initComponent();
    }

    /**
     * method to implement the UI compoment
     */
    private void initComponent() {
        // Row container is looked up first; the fetch callback later adds rows to it, so it must
        // be assigned before any request is started.
        layoutAddItem = findViewById(R.id.linearLayoutAddView);
        layoutAddItem.setFocusable(false);
        // The toolbar is installed before listeners so its back image exists when setActionBar
        // registers the click.
        setActionBar();
        // The spinner adapter is filled here, before setListner starts the invoice fetch, so
        // setData's setSelection calls in the callback have entries to select.
        selectPaymentType();
        // setListner also starts the invoice request; unlike the catalogue request it is not gated
        // by the connectivity check below.
        setListner();
        // All three header panels start expanded, so the first tap on each section header
        // collapses it.
        visibleAllViews();
        // Without a connection the catalogue stays empty, so autocomplete offers no products, but
        // loaded rows still show their values.
        if (cd.isConnectingToInternet()) {
            getGoodsByUser();
        } else {
            toastHelper("" + mContext.getString(R.string.Check_Internet));
        }
        // Seeds the picker with today; until the user picks a date, saving also opens the purchase
        // list at the current year and month.
        initCurrentDate();
    }

    /**
     * Method to initialize current date
     */
    private void initCurrentDate() {
        // MONTH comes back zero-based, which is what DatePickerDialog expects, so no adjustment is
        // made here; the +1 happens only when building the list request.
        Calendar calendar = Calendar.getInstance();
        yearDP = calendar.get(Calendar.YEAR);
        monthDP = calendar.get(Calendar.MONTH);
        dayDP = calendar.get(Calendar.DAY_OF_MONTH);

    }

    /*
    initialize action bar
     */
    private void setActionBar() {
        // The toolbar's own title TextView shows the heading, which is why the default action bar
        // title is turned off below.
        mToolbar = findViewById(R.id.toolbar_add_vice);
        setSupportActionBar(mToolbar);
        TextView mToolbarTitle = mToolbar.findViewById(R.id.actionbar_title);
        mToolbarTitle.setText(mContext.getString(R.string.Tax_Invoice));
        // Routed to onClick's imgBack case, which finishes the activity.
        mToolbar.findViewById(R.id.imgBack).setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        // Custom content is shown and the default title, home-as-up and home button are all turned
        // off, leaving the toolbar's layout to supply title and back control.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    /**
     * @method to implement click listener on view
     */
    private void setListner() {
        // The four section headers toggle their panels in onClick; opening each later section
        // first validates the section before it.
        findViewById(R.id.llGeneralDetailsDropDown).setOnClickListener(this);
        findViewById(R.id.llFreightDropDown).setOnClickListener(this);
        findViewById(R.id.llAccountingInfo).setOnClickListener(this);
        findViewById(R.id.llProductDetailsDropDown).setOnClickListener(this);
        findViewById(R.id.img_calenderInvoice).setOnClickListener(this);
        findViewById(R.id.img_calenderDateOfSupply).setOnClickListener(this);
        // The save button's behaviour depends on editable: read-only invoices return to the list,
        // editable ones go through validation.
        findViewById(R.id.btn_saveInvoice).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_addView)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_removeView)).setOnClickListener(this);
        ((Spinner) findViewById(R.id.sp_payment_type)).setOnItemSelectedListener(this);
        /**
         * Read the invoice to load from the intent
         */
        try {
            // The extra holds a JSON string with editable, invoice_number and customer_id; a
            // missing key throws JSONException, which is only logged, so no fetch happens and the
            // form stays empty.
            JSONObject json = new JSONObject(getIntent().getExtras().getString("purchase_print_invoice_id"));
            // Stored in the field before the request, because setData and addDefault read it later
            // inside the callback.
            editable = json.getBoolean("editable");
            Log.e("editable 0", "" + editable);
            // The boolean is passed on as 1 or 0, the form the request body uses for its editable
            // key.
            if (editable) {
                generatePdf(json.getInt("invoice_number"), json.getInt("customer_id"), 1);
            } else {
                generatePdf(json.getInt("invoice_number"), json.getInt("customer_id"), 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * method to fetch the purchase invoice details
     */
    private void generatePdf(final int invoiceNumber, final int customerId, final int editable) {
        // The progress dialog stays up until the response callback dismisses it; its cancel
        // listener does nothing.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery aQuery = new AQuery(this);
        // Request body carries the invoice number, customer id and the 1/0 editable flag.
        JSONObject jsonObject = new JSONObject();
        String url = "http://203.0.113.10/~appuser/MyGST/public/api/getPurchaseByinvoiceId";
        System.out.println("URL is: " + url);

        try {
            jsonObject.putOpt("invoice_number", invoiceNumber);
            jsonObject.putOpt("customer_id", customerId);
            jsonObject.putOpt("editable", editable);

            System.out.println("jsonObject is: " + jsonObject);
            // Cleared here and again in the callback, so arrayList never mixes entries from an
            // earlier fetch.
            arrayList.clear();
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Dismissed first so the dialog goes away on every outcome, including the
                    // failures caught below.
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    System.out.println("Staus print is: " + status.getCode());
                    System.out.println("Staus Res is: " + json);
                    System.out.println("url Res is: " + url);

                    try {
                        arrayList.clear();
                        // Only a 200 reply with status "success" and a message other than "No
                        // record found" fills the screen; a 200 with another status shows the
                        // server message, and a "No record found" reply leaves the form empty with
                        // no toast.
                        if (status.getCode() == 200) {
                            if (Objects.equals(json.getString("status"), "success")) {
                                if (!json.getString("message").equals("No record found")) {
                                    // Kept in a field because validation reads customer, company
                                    // and balance values from it at save time.
                                    jsnDetails = json.getJSONObject("details");
                                    // setUserDetails runs first because it writes defaults
                                    // (today's date, reverse charge "No") that setData then
                                    // overwrites with the invoice's own values; swapping the two
                                    // would leave those defaults on screen.
                                    setUserDetails(jsnDetails);
                                    setData(jsnDetails);
                                    // The same invoices array setData has just rendered into rows
                                    // is walked again to record entry ids and fill arrayList.
                                    JSONArray jsonArray = jsnDetails.getJSONArray("invoices");


                                    // Each entry is one line item; after the loop invoiceId holds
                                    // the id of the last entry and arrayList holds every entry in
                                    // order.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                                        invoiceId = jsonObj.getString("id");

                                        arrayList.add(jsonObj);

                                    }


                                }
                            } else {
                                // Non-success statuses surface the server's message as-is.
                                Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (status.getCode() == 401) {
                            // A 401 is treated as an expired session: stored preferences,
                            // including the auth token, are wiped and the login screen is started.
                            Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            // CLEAR_TOP with NEW_TASK and SINGLE_TOP starts login in a fresh task
                            // and drops activities above it; this activity itself is not finished
                            // here.
                            Intent intent = new Intent(UpdatePurchaseInvoiceActivity.this, LoginActivity.class);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UpdatePurchaseInvoiceActivity.this.startActivity(intent);
                            PreferenceClass.clearPreference(mContext);
                        } else {
                            // Any status other than 200 or 401, including network failures
                            // reported through AjaxStatus, falls through to this generic server
                            // error toast.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            };

            // The stored token is appended directly after "Bearer" to form the Authorization
            // header.
            String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            // Posted as JSON with an explicit content type; the result is parsed as a JSONObject
            // and delivered to cb on completion.
            aQuery.post(url, jsonObject, JSONObject.class, cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("Authorization", "Bearer" + token));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets header focusability from editable, fills the header from the first invoice entry and
     * the footer from the detail totals, then builds one row per entry; any missing key throws
     * JSONException, which stops filling at that point and leaves later fields and rows unset.
     */
    private void setData(JSONObject jsonObject) {
        try {
            // Each header field gets the same focusable (and, for spinner, radios and calendar
            // icons, clickable) value, so read-only invoices cannot be typed into or opened in
            // pickers.
            if (editable) {
                ((EditText) findViewById(R.id.edt_invoiceDate)).setFocusable(true);
                ((EditText) findViewById(R.id.edt_state)).setFocusable(true);
                ((EditText) findViewById(R.id.edt_orderReferense)).setFocusable(true);
                ((EditText) findViewById(R.id.edt_transPortMode)).setFocusable(true);
                ((EditText) findViewById(R.id.edt_vehicleNumber)).setFocusable(true);
                ((EditText) findViewById(R.id.edt_dateOfSupply)).setFocusable(true);
                ((EditText) findViewById(R.id.edt_plceOfSupply)).setFocusable(true);
                ((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).setFocusable(true);
                ((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).setFocusable(true);
                ((Spinner) findViewById(R.id.sp_payment_type)).setFocusable(true);
                ((Spinner) findViewById(R.id.sp_payment_type)).setClickable(true);
                ((RadioButton) findViewById(R.id.radio_button_reverse_yes)).setClickable(true);
                ((RadioButton) findViewById(R.id.radio_button_reverse_yes)).setFocusable(true);
                ((RadioButton) findViewById(R.id.radio_button_reverse_no)).setClickable(true);
                ((RadioButton) findViewById(R.id.radio_button_reverse_no)).setFocusable(true);
                ((ImageView) findViewById(R.id.img_calenderInvoice)).setFocusable(true);
                ((ImageView) findViewById(R.id.img_calenderInvoice)).setClickable(true);
                ((ImageView) findViewById(R.id.img_calenderDateOfSupply)).setFocusable(true);
                ((ImageView) findViewById(R.id.img_calenderDateOfSupply)).setClickable(true);


            } else {
                ((EditText) findViewById(R.id.edt_invoiceDate)).setFocusable(false);
                ((EditText) findViewById(R.id.edt_state)).setFocusable(false);
                ((EditText) findViewById(R.id.edt_orderReferense)).setFocusable(false);
                ((EditText) findViewById(R.id.edt_transPortMode)).setFocusable(false);
                ((EditText) findViewById(R.id.edt_vehicleNumber)).setFocusable(false);
                ((EditText) findViewById(R.id.edt_dateOfSupply)).setFocusable(false);
                ((EditText) findViewById(R.id.edt_plceOfSupply)).setFocusable(false);
                ((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).setFocusable(false);
                ((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).setFocusable(false);
                ((Spinner) findViewById(R.id.sp_payment_type)).setFocusable(false);
                ((Spinner) findViewById(R.id.sp_payment_type)).setClickable(false);
                ((RadioButton) findViewById(R.id.radio_button_reverse_yes)).setClickable(false);
                ((RadioButton) findViewById(R.id.radio_button_reverse_yes)).setFocusable(false);
                ((RadioButton) findViewById(R.id.radio_button_reverse_no)).setClickable(false);
                ((RadioButton) findViewById(R.id.radio_button_reverse_no)).setFocusable(false);
                ((ImageView) findViewById(R.id.img_calenderInvoice)).setFocusable(false);
                ((ImageView) findViewById(R.id.img_calenderInvoice)).setClickable(false);
                ((ImageView) findViewById(R.id.img_calenderDateOfSupply)).setFocusable(false);
                ((ImageView) findViewById(R.id.img_calenderDateOfSupply)).setClickable(false);
            }
            ((EditText) findViewById(R.id.edt_invoice)).setText(jsonObject.getJSONArray("invoices").getJSONObject(0).getString("invoice_number"));
            // The invoice and supply dates arrive in the server's "yyyy-MM-dd hh:mm:ss" pattern
            // and are converted by Utility.parseDate before being shown.
            Log.e("DATE IS", "" + jsonObject.getJSONArray("invoices").getJSONObject(0).getString("date_invoice"));
            ((EditText) findViewById(R.id.edt_invoiceDate)).setText(Utility.parseDate("yyyy-MM-dd hh:mm:ss", jsonObject.getJSONArray("invoices").getJSONObject(0).getString("date_invoice")));

            // A value of "0" checks the Yes radio and anything else checks No; validation writes
            // "0" back when Yes is checked, so the mapping round-trips.
            if (jsonObject.getJSONArray("invoices").getJSONObject(0).getString("is_reverse_charges").equals("0")) {
                ((RadioButton) findViewById(R.id.radio_button_reverse_yes)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.radio_button_reverse_no)).setChecked(true);
            }
            ((EditText) findViewById(R.id.edt_state)).setText(jsonObject.getJSONArray("invoices").getJSONObject(0).getString("state"));
            ((EditText) findViewById(R.id.edt_orderReferense)).setText(jsonObject.getJSONArray("invoices").getJSONObject(0).getString("order_reference_number"));
            ((EditText) findViewById(R.id.edt_transPortMode)).setText(jsonObject.getJSONArray("invoices").getJSONObject(0).getString("transport_mode"));
            ((EditText) findViewById(R.id.edt_vehicleNumber)).setText(jsonObject.getJSONArray("invoices").getJSONObject(0).getString("vehicle_number"));
            ((EditText) findViewById(R.id.edt_dateOfSupply)).setText(Utility.parseDate("yyyy-MM-dd hh:mm:ss", jsonObject.getJSONArray("invoices").getJSONObject(0).getString("date_of_supply")));
            ((EditText) findViewById(R.id.edt_plceOfSupply)).setText(jsonObject.getJSONArray("invoices").getJSONObject(0).getString("place_of_supply"));
            // Credit invoices also reveal the credit-days field and fill it; setUserDetails has
            // already installed the switch listener, so setChecked(true) shows the field through
            // that listener as well.
            if (jsonObject.getJSONArray("invoices").getJSONObject(0).getString("sale_on").equals("Cash")) {
                ((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).setChecked(false);
            } else {
                ((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).setChecked(true);
                ((TextInputLayout) findViewById(R.id.inptLyout_creditLimit)).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edt_creditLimit)).setText(jsonObject.getJSONArray("invoices").getJSONObject(0).getString("credit_no_of_days"));

            }
            // Matches mode_of_payment to the spinner order set by selectPaymentType (Cash 0,
            // Cheque 1, Card 2); an unrecognised value leaves the spinner on its current item.
            if (jsonObject.getJSONArray("invoices").getJSONObject(0).getString("mode_of_payment").equals("Cash")) {
                ((Spinner) findViewById(R.id.sp_payment_type)).setSelection(0);

            } else if (jsonObject.getJSONArray("invoices").getJSONObject(0).getString("mode_of_payment").equals("Cheque")) {
                ((Spinner) findViewById(R.id.sp_payment_type)).setSelection(1);

            } else if ((jsonObject.getJSONArray("invoices").getJSONObject(0).getString("mode_of_payment").equals("Card"))) {
                ((Spinner) findViewById(R.id.sp_payment_type)).setSelection(2);
            }
            ((TextView) findViewById(R.id.totalTax)).setText(String.format("%.2f", jsonObject.getDouble("total_tax_amount")));
            ((TextView) findViewById(R.id.totalTaxable)).setText(String.format("%.2f", jsonObject.getDouble("total_taxable_amount")));
            ((TextView) findViewById(R.id.totalAmount)).setText(String.format("%.2f", jsonObject.getDouble("total_amount")));
            // Footer totals above come straight from the server; they are replaced by addInList's
            // own sums as soon as any row is recalculated.
            JSONArray jsonArray = jsonObject.getJSONArray("invoices");
            Log.e("JsonArray", "" + jsonArray);
            // Saved for validation, which rebuilds items from it when no row has been
            // recalculated.
            jsonArrayGlobal = jsonArray;


            // The row is added to the container before addDefault runs because addDefault finds it
            // with getChildAt(i); inserting at index i keeps lstInvoiceGoods aligned with the
            // rows.
            for (int i = 0; i < jsonArray.length(); i++) {
                // Inflated without a parent, then attached with addView so the container owns the
                // row.
                final View add = getLayoutInflater().inflate(R.layout.row_add_purchase_invoice, null);
                layoutAddItem.addView(add);
                lstInvoiceGoods.add(i, jsonArray.getJSONObject(i));
                Log.e("lstInvoiceGoods", "" + lstInvoiceGoods);
                addDefault(i, jsonArray.getJSONObject(i));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * method add default view data
     */
    private void addDefault(int i, JSONObject jsonObject) {

        Log.e("Inside default", "" + jsonObject);

        // childone is overwritten for every row, so after setData's loop it points at the last
        // row, which is what validation inspects.
        childone = layoutAddItem.getChildAt(i);

        try {

            // Row fields follow the same editable rule as the header fields.
            if (editable) {
                ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).setFocusable(true);
                ((EditText) childone.findViewById(R.id.edt_uom)).setFocusable(true);
                ((EditText) childone.findViewById(R.id.edt_quntity)).setFocusable(true);
                ((EditText) childone.findViewById(R.id.edt_rate)).setFocusable(true);
                ((EditText) childone.findViewById(R.id.edt_discount)).setFocusable(true);
                ((EditText) childone.findViewById(R.id.edt_gst_percentage)).setFocusable(true);
                ((EditText) childone.findViewById(R.id.edt_tax_value)).setFocusable(true);
                ((EditText) childone.findViewById(R.id.edt_cgst)).setFocusable(true);
                ((EditText) childone.findViewById(R.id.edt_sgst)).setFocusable(true);
                ((EditText) childone.findViewById(R.id.edt_igst)).setFocusable(true);
                ((EditText) childone.findViewById(R.id.edt_total)).setFocusable(true);
            } else {
                ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).setFocusable(false);
                ((EditText) childone.findViewById(R.id.edt_uom)).setFocusable(false);
                ((EditText) childone.findViewById(R.id.edt_quntity)).setFocusable(false);
                ((EditText) childone.findViewById(R.id.edt_rate)).setFocusable(false);
                ((EditText) childone.findViewById(R.id.edt_discount)).setFocusable(false);
                ((EditText) childone.findViewById(R.id.edt_gst_percentage)).setFocusable(false);
                ((EditText) childone.findViewById(R.id.edt_tax_value)).setFocusable(false);
                ((EditText) childone.findViewById(R.id.edt_cgst)).setFocusable(false);
                ((EditText) childone.findViewById(R.id.edt_sgst)).setFocusable(false);
                ((EditText) childone.findViewById(R.id.edt_igst)).setFocusable(false);
                ((EditText) childone.findViewById(R.id.edt_total)).setFocusable(false);
            }
            ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).setText(jsonObject.getString("goods_name"));
            ((EditText) childone.findViewById(R.id.edt_uom)).setText(jsonObject.getString("UOM"));
            ((EditText) childone.findViewById(R.id.edt_quntity)).setText(jsonObject.getString("quantity"));
            // The rate shows purchase_price when the entry has it and sale_price otherwise; if
            // neither key is present the JSONException skips every later field and the state
            // assignment.
            if (jsonObject.has("purchase_price")) {
                ((EditText) childone.findViewById(R.id.edt_rate)).setText(jsonObject.getString("purchase_price"));
            } else {
                ((EditText) childone.findViewById(R.id.edt_rate)).setText(jsonObject.getString("sale_price"));
            }

            ((EditText) childone.findViewById(R.id.edt_discount)).setText(jsonObject.getString("discount"));
            ((EditText) childone.findViewById(R.id.edt_gst_percentage)).setText((jsonObject.getString("gst_ratio")) + " %");
            ((EditText) childone.findViewById(R.id.edt_tax_value)).setText(String.format("%.2f", jsonObject.getDouble("taxable_value")));
           // For read-only invoices CGST and SGST are each half of IGST_value after two-decimal
           // rounding, e.g. IGST_value 18.0 shows 9.00 in both; editable invoices show the stored
           // CGST_value and SCGST_value.
           if(!editable){
               ((EditText) childone.findViewById(R.id.edt_cgst)).setText(String.format("%.2f", Utility.twoDecimalDouble(jsonObject.getDouble("IGST_value")) / 2));
               ((EditText) childone.findViewById(R.id.edt_sgst)).setText(String.format("%.2f", Utility.twoDecimalDouble(jsonObject.getDouble("IGST_value")) / 2));

           }else{
               ((EditText) childone.findViewById(R.id.edt_cgst)).setText(String.format("%.2f",jsonObject.getDouble("CGST_value")));
                ((EditText) childone.findViewById(R.id.edt_sgst)).setText(String.format("%.2f",jsonObject.getDouble("SCGST_value")));
           }
            ((EditText) childone.findViewById(R.id.edt_igst)).setText(String.format("%.2f", jsonObject.getDouble("IGST_value")));
            ((EditText) childone.findViewById(R.id.edt_total)).setText(String.format("%.2f", jsonObject.getDouble("tatol_amount")));
            // Each row overwrites the shared state field, so after loading the last row's state
            // decides the tax columns for every row added later.
            state = jsonObject.getString("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Intra-state rows show the CGST/SGST block, inter-state rows the IGST block.
        if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
            ((LinearLayout) childone.findViewById(R.id.ll_cgst)).setVisibility(View.VISIBLE);
            ((LinearLayout) childone.findViewById(R.id.ll_igst)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) childone.findViewById(R.id.ll_cgst)).setVisibility(View.GONE);
            ((LinearLayout) childone.findViewById(R.id.ll_igst)).setVisibility(View.VISIBLE);

        }

        // Every row gets its own adapter over the shared name list; a threshold of 1 makes
        // suggestions appear after one typed character.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, strLstGoodsName);
        ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).setThreshold(1);
        ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).setAdapter(adapter);
        ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).setOnItemClickListener(this);
        // These finals are captured by the three watchers below, which all work on this row's
        // fields.
        final AutoCompleteTextView autoCompleteTextView1 = ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1));
        final EditText edt_quntity = ((EditText) childone.findViewById(R.id.edt_quntity));
        final EditText edt_rate = ((EditText) childone.findViewById(R.id.edt_rate));
        final EditText edt_discount = ((EditText) childone.findViewById(R.id.edt_discount));
        final EditText edt_tax_value = ((EditText) childone.findViewById(R.id.edt_tax_value));
        final EditText edt_total = ((EditText) childone.findViewById(R.id.edt_total));
        final EditText edt_cgstDefaultd = ((EditText) childone.findViewById(R.id.edt_cgst));
        final EditText edt_sgstDefault = ((EditText) childone.findViewById(R.id.edt_sgst));
        // Watchers are attached only after the row is filled, so the setText calls above do not
        // fire recalculation; each watcher carries row index i so later edits act on this row.
        final EditText edt_igstDefault = ((EditText) childone.findViewById(R.id.edt_igst));
        ((EditText) childone.findViewById(R.id.edt_quntity)).addTextChangedListener(new GenericTextWatcher(i, edt_quntity, childone, autoCompleteTextView1, edt_rate, edt_quntity, edt_tax_value, edt_discount, edt_cgstDefaultd, edt_sgstDefault, edt_igstDefault, edt_total));
        ((EditText) childone.findViewById(R.id.edt_discount)).addTextChangedListener(new GenericTextWatcher(i, edt_discount, childone, autoCompleteTextView1, edt_rate, edt_quntity, edt_tax_value, edt_discount, edt_cgstDefaultd, edt_sgstDefault, edt_igstDefault, edt_total));
        ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).addTextChangedListener(new GenericTextWatcher(i, autoCompleteTextView1, childone, autoCompleteTextView1, edt_rate, edt_quntity, edt_tax_value, edt_discount, edt_cgstDefaultd, edt_sgstDefault, edt_igstDefault, edt_total));

    }

    @Override
    public void onClick(View view) {
        // Every click registered by setListner and setActionBar arrives here and is dispatched on
        // the view id.
        switch (view.getId()) {

            // isShown is true only when the panel and all its ancestors are visible; the arrow
            // icon is swapped to match the new state.
            case R.id.llGeneralDetailsDropDown:
                // Toggling general details runs no validation, unlike the three sections below.
                if (findViewById(R.id.rltv_generalDetails).isShown()) {
                    findViewById(R.id.rltv_generalDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvGeneralDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_generalDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvGeneralDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.llFreightDropDown:
                // Opening freight details first checks general details; the result only recolours
                // the header and may toast, it never blocks the toggle.
                checkGeneralDetailsValidation();
                if (findViewById(R.id.rltv_freightDetails).isShown()) {
                    findViewById(R.id.rltv_freightDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvFreightDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_freightDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvFreightDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.llAccountingInfo:
                // Accounting info validates the freight section the same non-blocking way.
                checkFreigtValidation();
                if (findViewById(R.id.rltv_accountingDetails).isShown()) {
                    findViewById(R.id.rltv_accountingDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvAccountingInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_accountingDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvAccountingInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.llProductDetailsDropDown:
                // The product section validates accounting info before toggling the row container.
                checkAccountingValidation();
                // Toggling the whole row container hides or shows every item row at once.
                if (((LinearLayout) findViewById(R.id.linearLayoutAddView)).isShown()) {
                    ((LinearLayout) findViewById(R.id.linearLayoutAddView)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvProductDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    ((LinearLayout) findViewById(R.id.linearLayoutAddView)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvProductDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.img_calenderInvoice:
                // Flag set before showing the dialog so onDateSet writes into the invoice-date
                // field.
                request_for_date = 0;
                showDateDailog();
                break;
            case R.id.img_calenderDateOfSupply:
                // Flag 1 sends the picked date into the date-of-supply field instead.
                request_for_date = 1;
                showDateDailog();
                break;
            case R.id.imgBack:
                finish();
                break;


            // Save behaves differently for read-only invoices, which are never posted.
            case R.id.btn_saveInvoice:
                Log.e("Save ", "Invoice clicked");
                Log.e("editable ", "" + editable);
                // Read-only invoices skip validation and simply open the purchase list for the
                // picker's year and month.
                if (!editable) {

                    try {
                        JSONObject jsnobj = new JSONObject();
                        jsnobj.put("year", yearDP);
                        // monthDP is zero-based, so 1 is added for the list request; a picker
                        // month of 0 (January) is sent as 1.
                        jsnobj.put("month", monthDP + 1);

                        // The purchase list receives a JSON string with year and month under
                        // "purchase_details_object".
                        startActivity(new Intent(UpdatePurchaseInvoiceActivity.this, PurchaseDetailsActivityNew.class).putExtra("purchase_details_object", jsnobj.toString()));
                        // The preference flag is raised before finishing, for whichever screen
                        // reads "customer_add_update".
                        PreferenceClass.setBooleanPreference(mContext, "customer_add_update", true);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Editable invoices go through validation, which posts only when every check
                    // passes.
                    validation();

                }


                break;
            // A new row may be added only when the current last row already has quantity, discount
            // and product name filled in.
            case R.id.tv_addView:
                int viewsCount = layoutAddItem.getChildCount();
                Log.e("view_index_0", "" + viewsCount);
                // The last child is the row being checked; viewsCount is the row count before the
                // new row is added.
                View add = layoutAddItem.getChildAt(viewsCount - 1);
                Log.e("i value", "" + viewsCount);
                if (!((EditText) add.findViewById(R.id.edt_quntity)).getText().toString().isEmpty() && !((EditText) add.findViewById(R.id.edt_discount)).getText().toString().isEmpty() && !((AutoCompleteTextView) add.findViewById(R.id.autoCompleteTextView1)).getText().toString().isEmpty()) {

                    // After inflating the new row, addDynamicView is run for indices 1 through
                    // viewsCount, the last of which is the new row; each call reattaches adapter
                    // and watchers to that row and moves childone to it.
                    if (viewsCount > 0) {
                        Log.e("Inside g", "" + viewsCount);
                        final View add1 = getLayoutInflater().inflate(R.layout.row_add_purchase_invoice, null);
                        layoutAddItem.addView(add1);
                        for (int i = 0; i < viewsCount; i++) {
                            Log.e("Inside i", "" + i);
                            addDynamicView(i + 1);
                        }

                    }
                    Log.e("Inside", "else");

                } else {
                    // An incomplete last row only produces a toast; no row is added.
                    Toast.makeText(mContext, mContext.getString(R.string.Fill_Above_Field_First), Toast.LENGTH_SHORT).show();
                    Log.e("INSIDE", "EMPTY");
                }
                break;

            // Removing always takes the last row and never the only one.
            case R.id.tv_removeView:
                // A single remaining row is never removed, so the form always keeps one item row.
                if (layoutAddItem.getChildCount() > 1) {
                    layoutAddItem.removeViewAt(layoutAddItem.getChildCount() - 1);
                    // childone moves to the new last row so validation checks a row that still
                    // exists.
                    childone = layoutAddItem.getChildAt((layoutAddItem.getChildCount() - 1));
                    int viewsCount_ = layoutAddItem.getChildCount();
                    if (viewsCount_ > 0) {
                        // For each remaining row index the old totals entries at that index are
                        // dropped, then addInList and productList rebuild both lists from the rows
                        // still on screen, so after the loop the footer and item payload match the
                        // remaining rows.
                        for (int i = 0; i < viewsCount_; i++) {
                            // the totals lists only exist once a row has been calculated
                            if (lstGrandTotal != null && lstGrandTotal.size() > i) {
                                lstGrandTotal.remove(i);
                            }
                            if (lstProductOnvoice != null && lstProductOnvoice.size() > i) {
                                lstProductOnvoice.remove(i);
                            }
                            addInList();
                            productList();
                        }

                    }
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Selecting a payment type triggers no work; validation reads the selected item directly
        // at save time.
        int sid = ((Spinner) adapterView).getId();
        switch (sid) {
            case R.id.sp_payment_type:
                break;

        }
    }

    /**
     * Required by the interface; an empty selection changes nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Method to set user data on views
     * username and company name
     */
    private void setUserDetails(JSONObject jsnDetails) {
        // Fills the name and company labels and sets defaults (today's date, reverse charge No)
        // that setData later overrides; any missing key is logged and leaves later fields
        // untouched, including the switch listener.
        try {
            ((TextView) findViewById(R.id.tv_name)).setText(jsnDetails.getString("name"));
            ((TextView) findViewById(R.id.tv_cmpny_name)).setText(jsnDetails.getJSONArray("invoices").getJSONObject(0).getString("company_name"));
            ((EditText) findViewById(R.id.edt_invoiceDate)).setText("" + Utility.getCurrentDate());
            ((RadioButton) findViewById(R.id.radio_button_reverse_no)).setChecked(true);
            /**
             * Show the credit limit field only for credit sales
             */
            ((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Checked means credit, which shows the credit-days field; unchecked hides it.
                    if (b) {
                        findViewById(R.id.inptLyout_creditLimit).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.inptLyout_creditLimit).setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * method to set visibility change view
     */
    private void visibleAllViews() {
        // Only the three header panels are forced visible; the row container keeps its layout
        // visibility.
        findViewById(R.id.rltv_generalDetails).setVisibility(View.VISIBLE);
        findViewById(R.id.rltv_freightDetails).setVisibility(View.VISIBLE);
        findViewById(R.id.rltv_accountingDetails).setVisibility(View.VISIBLE);
    }

    /**
     * method to get the all product of add by the user
     */
    private void getGoodsByUser() {
        // Progress dialog stays up until the catalogue response arrives.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Catalogue request; its callback replaces strLstGoodsName and lstGoods, which every row
        // adapter and onItemClick read.
        AQuery aQuery = new AQuery(mContext);
        String url = "http://203.0.113.10/~appuser/MyGST/public/api/getProductByUserId";
        // Both lists are cleared for any response, so a failed reply leaves the catalogue empty
        // and autocomplete offers nothing.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                lstGoods.clear();
                strLstGoodsName.clear();
                // Non-200 replies are ignored silently apart from dismissing the dialog and
                // clearing the lists.
                if (status.getCode() == 200) {
                    try {
                        if (json.getString("status").equals("success")) {
                            // Each element is one product with name, balance_instock and the
                            // pricing keys setGoodsInfo later reads.
                            JSONArray array = json.getJSONArray("details");
                            // An empty details array triggers an alert telling the user to add
                            // goods first.
                            if (array.length() > 0 && array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsObj = array.getJSONObject(i);
                                    // Only products with stock are offered: a balance_instock of 0
                                    // is skipped, 3 is kept; names and objects are appended
                                    // together so their indices stay paired.
                                    if (jsObj.getInt("balance_instock") > 0) {
                                        strLstGoodsName.add(jsObj.getString("name"));
                                        lstGoods.add(jsObj);
                                    }
                                }

                            } else {
                                // The alert is shown through the base activity's helper.
                                AlertWithOk(mContext, "No goods added ! Please add goods before creating invoice.");
                            }
                        } else {
                            // A 200 reply whose status is not "success" is reported as a server
                            // error.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        // This request is a GET with only the Authorization header; no body is sent.
        cb.method(AQuery.METHOD_GET);
        String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        // The token is read fresh from preferences on each call.
        aQuery.ajax(url, JSONObject.class, cb.header("Authorization", "Bearer" + token));
    }

    /**
     * method for show date of picker dailog
     */
    private void showDateDailog() {
        // Opens a picker seeded with the last chosen date, or today on first use, themed by the
        // app's date picker style.
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picked values are stored so the next opening starts on them and the purchase
                // list uses this year and month after saving.
                yearDP = year;
                monthDP = month;
                dayDP = dayOfMonth;
                // The deprecated Date constructor counts years from 1900 and takes a zero-based
                // month, so the picker's year is reduced by 1900 and its month passes unchanged.
                Date date = new Date(year - 1900, monthDP, dayDP);
                // Formatted with the application-wide date format held in Constant.
                String StrDate = Constant.DateFormateApplication.SIMPLE_DATE_FORMATE.format(date);
                Log.e("Date Is", "" + StrDate);
                // request_for_date selects the target field; the cursor is put after the text so
                // further typing appends.
                if (request_for_date == 0) {
                    ((EditText) findViewById(R.id.edt_invoiceDate)).setText(StrDate);
                    ((EditText) findViewById(R.id.edt_invoiceDate)).setSelection(StrDate.length());
                } else {
                    ((EditText) findViewById(R.id.edt_dateOfSupply)).setText(StrDate);
                    ((EditText) findViewById(R.id.edt_dateOfSupply)).setSelection(StrDate.length());
                }
            }
        }, yearDP, monthDP, dayDP);
        // The dialog returns immediately; the chosen date is handled only in onDateSet.
        datePickerDialog.show();
    }

    /**
     * Expects three dash-separated numbers, day first and year last, and opens the picker on that
     * date; a string with fewer parts or non-numeric parts throws, and nothing here catches it.
     */
    private void setDateParams(String selectedDate) {
        // parts[0] is the day, parts[1] the month, parts[2] the year; the month number is stored
        // as written.
        String[] dateParts = selectedDate.split("-");
        yearDP = Integer.parseInt(dateParts[2]);
        monthDP = Integer.parseInt(dateParts[1]);
        dayDP = Integer.parseInt(dateParts[0]);
        // The picker opens with the values just stored.
        showDateDailog();
    }

    /**
     * Method to add data the select data from spinner
     */
    private void selectPaymentType() {
        // Populates the payment spinner; the order Cash, Cheque, Card defines the indices setData
        // selects from.
        try {
            // Index 0 is Cash, 1 Cheque, 2 Card; changing this order requires changing setData's
            // mapping to match.
            ArrayList<String> strLstPayment = new ArrayList<>();
            strLstPayment.add("Cash");
            strLstPayment.add("Cheque");
            strLstPayment.add("Card");
            ((Spinner) findViewById(R.id.sp_payment_type)).setOnItemSelectedListener(this);
            // simple_spinner_item shows the closed spinner, and the drop-down resource styles the
            // open list.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strLstPayment);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_payment_type)).setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * set new view initialize
     */
    private void addDynamicView(int i) {
        // Wires row i for editing like addDefault but fills no values and leaves focusability
        // unchanged.
        Log.e("Inside 1", "dynamic");
        // childone moves to row i, so after onClick's loop it points at the newly added last row.
        View newVw = layoutAddItem.getChildAt(i);
        childone = newVw;
        // Uses the state left by the last row loaded in addDefault; rows added by the user cannot
        // change it.
        if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
            ((LinearLayout) childone.findViewById(R.id.ll_cgst)).setVisibility(View.VISIBLE);
            ((LinearLayout) childone.findViewById(R.id.ll_igst)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) childone.findViewById(R.id.ll_cgst)).setVisibility(View.GONE);
            ((LinearLayout) childone.findViewById(R.id.ll_igst)).setVisibility(View.VISIBLE);

        }

        // Same adapter and threshold setup as in addDefault, over the shared name list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, strLstGoodsName);
        ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).setThreshold(1);
        ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).setAdapter(adapter);
        ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).setOnItemClickListener(this);
        // Field references captured for the three watchers attached below, as in addDefault.
        final AutoCompleteTextView autoCompleteTextView1 = ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1));
        final EditText edt_quntity = ((EditText) childone.findViewById(R.id.edt_quntity));
        final EditText edt_rate = ((EditText) childone.findViewById(R.id.edt_rate));
        final EditText edt_discount = ((EditText) childone.findViewById(R.id.edt_discount));
        final EditText edt_tax_value = ((EditText) childone.findViewById(R.id.edt_tax_value));
        final EditText edt_total = ((EditText) childone.findViewById(R.id.edt_total));
        final EditText edt_cgstDefaultd = ((EditText) childone.findViewById(R.id.edt_cgst));
        final EditText edt_sgstDefault = ((EditText) childone.findViewById(R.id.edt_sgst));
        final EditText edt_igstDefault = ((EditText) childone.findViewById(R.id.edt_igst));

        ((EditText) childone.findViewById(R.id.edt_quntity)).addTextChangedListener(new GenericTextWatcher(i, edt_quntity, childone, autoCompleteTextView1, edt_rate, edt_quntity, edt_tax_value, edt_discount, edt_cgstDefaultd, edt_sgstDefault, edt_igstDefault, edt_total));
        ((EditText) childone.findViewById(R.id.edt_discount)).addTextChangedListener(new GenericTextWatcher(i, edt_discount, childone, autoCompleteTextView1, edt_rate, edt_quntity, edt_tax_value, edt_discount, edt_cgstDefaultd, edt_sgstDefault, edt_igstDefault, edt_total));
        ((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).addTextChangedListener(new GenericTextWatcher(i, autoCompleteTextView1, childone, autoCompleteTextView1, edt_rate, edt_quntity, edt_tax_value, edt_discount, edt_cgstDefaultd, edt_sgstDefault, edt_igstDefault, edt_total));


    }

    /**
     * Turns an autocomplete pick into a product for the row recorded in pos_focus_child, then
     * refills that row with the product's values.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // The selection is read back as text and matched by name, since the adapter position
            // does not map to lstGoods after filtering.
            String selection = String.valueOf(adapterView.getItemAtPosition(i));
            // Names are compared ignoring case; when several catalogue entries match, each match
            // replaces the row entry in turn, so the last match wins.
            for (int j = 0; j < strLstGoodsName.size(); j++) {
                // Nothing is replaced while pos_focus_child is still -1, i.e. before any watched
                // field in any row has changed.
                if (strLstGoodsName.get(j).equalsIgnoreCase(selection) && pos_focus_child > -1) {
                    // Removing first and inserting at the same index keeps lstInvoiceGoods aligned
                    // with the rows; for a new row past the list's end the insert appends instead.
                    if (lstInvoiceGoods.size() > pos_focus_child) {
                        lstInvoiceGoods.remove(pos_focus_child);
                    }
                    // An index beyond the list's size makes this insert throw, and the exception
                    // is only logged, leaving the row unfilled.
                    lstInvoiceGoods.add(pos_focus_child, lstGoods.get(j));
                }
            }
            // The row to refill is found by the same index, so lstInvoiceGoods and the container
            // must stay in step.
            setGoodsInfo(layoutAddItem.getChildAt(pos_focus_child), lstInvoiceGoods);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the focused row from its product: unit, GST ratio, rate and taxable value, then
     * CGST/SGST or IGST by state, and finally resets quantity, discount and total; these fields
     * carry watchers, so each setText also runs the row's watcher code.
     */
    private void setGoodsInfo(View viewObj, ArrayList<JSONObject> lstInvoiceGoods) {
        try {
            // An empty or null list leaves the row unchanged.
            if (lstInvoiceGoods != null && lstInvoiceGoods.size() > 0) {
                // pos_focus_child is copied once because the setText calls below fire watchers
                // whose beforeTextChanged rewrites it.
                int posFocusChild = pos_focus_child;
                ((EditText) viewObj.findViewById(R.id.edt_uom)).setText(lstInvoiceGoods.get(posFocusChild).getString("udm"));
                ((EditText) viewObj.findViewById(R.id.edt_gst_percentage)).setText(lstInvoiceGoods.get(posFocusChild).getString("pur_tax_inclusive"));
                // Keeps the product's tax ratio text for the last picked product.
                gstRatioo = lstInvoiceGoods.get(posFocusChild).getString("pur_tax_inclusive");
                // goods_id is read as an int here, while productList reads it as a string for the
                // payload.
                productId = lstInvoiceGoods.get(posFocusChild).getInt("goods_id");
                ((EditText) viewObj.findViewById(R.id.edt_rate)).setText(String.valueOf(String.format("%.2f", lstInvoiceGoods.get(posFocusChild).getDouble("taxvalue_purchase"))));
                ((EditText) viewObj.findViewById(R.id.edt_tax_value)).setText(String.valueOf(String.format("%.2f", lstInvoiceGoods.get(posFocusChild).getDouble("taxvalue_purchase"))));

                ((EditText) viewObj.findViewById(R.id.edt_discount)).setText("0");
                // Intra-state rows get CGST and SGST, inter-state rows get IGST; the visible block
                // is switched to match.
                if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                    ((LinearLayout) viewObj.findViewById(R.id.ll_cgst)).setVisibility(View.VISIBLE);
                    ((LinearLayout) viewObj.findViewById(R.id.ll_igst)).setVisibility(View.GONE);
                    Log.e("EDITABLE", "" + editable);

                    // Read-only invoices take half of the fetched entry's IGST at this row index
                    // for both CGST and SGST; editable ones use the product's CGST_purchase for
                    // both fields.
                    if (!editable) {
                        Log.e("EDITABLE 1", "" + editable);

                        ((EditText) viewObj.findViewById(R.id.edt_cgst)).setText(String.valueOf(String.format("%.2f", (Utility.twoDecimalDouble(arrayList.get(pos_focus_child).getDouble("IGST")) / 2))));
                        ((EditText) viewObj.findViewById(R.id.edt_sgst)).setText(String.valueOf(String.format("%.2f", (Utility.twoDecimalDouble(arrayList.get(pos_focus_child).getDouble("IGST")) / 2))));
                    } else {
                        Log.e("EDITABLE 2", "" + editable);
                        ((EditText) viewObj.findViewById(R.id.edt_cgst)).setText(String.valueOf(String.format("%.2f", (lstInvoiceGoods.get(posFocusChild).getDouble("CGST_purchase")))));
                        ((EditText) viewObj.findViewById(R.id.edt_sgst)).setText(String.valueOf(String.format("%.2f", (lstInvoiceGoods.get(posFocusChild).getDouble("CGST_purchase")))));
                    }
                } else {
                    // Inter-state rows show the product's IGST_purchase figure in the IGST field.
                    Log.e("IGST value", "" + (lstInvoiceGoods.get(posFocusChild).getDouble("IGST")));
                    ((LinearLayout) viewObj.findViewById(R.id.ll_cgst)).setVisibility(View.GONE);
                    ((LinearLayout) viewObj.findViewById(R.id.ll_igst)).setVisibility(View.VISIBLE);
                    ((EditText) viewObj.findViewById(R.id.edt_igst)).setText(String.valueOf(String.format("%.2f", (lstInvoiceGoods.get(posFocusChild).getDouble("IGST_purchase")))));

                }
                ((EditText) viewObj.findViewById(R.id.edt_quntity)).getText().clear();
                ((EditText) viewObj.findViewById(R.id.edt_discount)).setText("0");
                ((EditText) viewObj.findViewById(R.id.edt_total)).getText().clear();
            }
        } catch (Exception e) {
            // Any missing product key stops the refill at that point and is only logged.
            e.printStackTrace();
        }
    }


    /*
   Check foucus change
    */
    private void focusChange(final View child) {
        ((EditText) child.findViewById(R.id.edt_discount)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Empty discount text is restored to "0" whenever the field gains or loses focus, so
            // calculations always see a number.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check reads the field through the row view, so the listener works on
                // whichever row was passed in.
                if (((EditText) child.findViewById(R.id.edt_discount)).getText().toString().isEmpty()) {
                    ((EditText) child.findViewById(R.id.edt_discount)).setText("0");
                }
            }
        });


    }

    /**
     * Method to calculate if all values are filled in fields
     */
    private void calculationFinal(final int i, AutoCompleteTextView act_1, EditText edt_quntity, EditText edt_rate, EditText edt_discount, EditText edt_tax_value, EditText edt_cgstDefault, EditText edt_sgstDefault, EditText edt_igstDefault, EditText edt_total) {
        // Recomputes one row: per-unit rate is the product's taxvalue_purchase minus the typed
        // discount, taxable value is quantity times that rate, and tax is taxable value times the
        // GST percent; e.g. rate 100, discount 10, quantity 2 gives 180 taxable, 18 percent gives
        // 32.40 tax, so CGST 16.20, SGST 16.20, total 212.40.
        double taxableValue;
        // An empty quantity leaves the row and the totals untouched.
        if (edt_quntity.getText().toString().trim().length() > 0) {
            try {
                // The rate comes from lstInvoiceGoods at row i, not from the rate field, so the
                // source entry must be present and hold taxvalue_purchase.
                double rateFinal = lstInvoiceGoods.get(i).getDouble("taxvalue_purchase");
                // The discount is subtracted per unit before multiplying by quantity; an empty
                // discount counts as none.
                if (edt_discount.getText().toString().trim().length() > 0) {
                    double discountGot = Double.parseDouble(edt_discount.getText().toString());
                    rateFinal = rateFinal - discountGot;
                }
                // Quantity text must parse as a number; only JSONException is caught below, so a
                // parse failure propagates to the calling watcher.
                taxableValue = Double.parseDouble(edt_quntity.getText().toString()) * rateFinal;

                // Taxable value is written back to the row's field, which addInList and
                // productList read.
                edt_tax_value.setText(String.format("%.2f", taxableValue));
                // The stored ratio may carry a percent sign, e.g. "18%"; stripping it gives 18,
                // divided by 100.
                double grandTax = taxableValue * Double.parseDouble(lstInvoiceGoods.get(i).getString("pur_tax_inclusive").replace("%", "")) / 100;

                // Intra-state tax is split evenly into CGST and SGST after rounding the whole tax
                // to two decimals.
                if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                    edt_cgstDefault.setText(String.format("%.2f", Utility.twoDecimalDouble(grandTax) / 2));
                    edt_sgstDefault.setText(String.format("%.2f", Utility.twoDecimalDouble(grandTax) / 2));
                } else {
                    edt_igstDefault.setText(String.format("%.2f", Utility.twoDecimalDouble(grandTax)));
                }

                // The total adds the two-decimal-rounded tax, so it matches the sum of the shown
                // tax fields.
                double totalFinalAmount = taxableValue + Utility.twoDecimalDouble(grandTax);
                edt_total.setText(String.format("%.2f", Utility.twoDecimalDouble(totalFinalAmount)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Totals and payload are rebuilt only when the row also has a product name.
            if (!edt_quntity.getText().toString().isEmpty() && !act_1.getText().toString().isEmpty()) {
                addInList();
                productList();
            }

        }
    }

    /**
     * Method the add invoice data in the array list
     */
    private void productList() {
        // Rebuilds the whole item payload from what each row shows, plus the HSN code and product
        // id from lstInvoiceGoods at the same index; a row whose lookup or field read fails is
        // skipped, so the list can be shorter than the row count.
        int viewsCount = layoutAddItem.getChildCount();
        if (viewsCount > 0) {
            // A fresh list each time, so earlier entries never linger after a row changes or is
            // removed.
            lstProductOnvoice = new ArrayList<>();
            for (int i = 0; i < viewsCount; i++) {
                try {
                    View childGstRatio = layoutAddItem.getChildAt(i);
                    System.out.println("lstInvoiceGoods.get(i) isss: " + String.valueOf(lstInvoiceGoods.get(i)));
                    JSONObject jsnObj = new JSONObject();
                    jsnObj.putOpt("goods_name", ((AutoCompleteTextView) childGstRatio.findViewById(R.id.autoCompleteTextView1)).getText().toString());
                    // hsn_code and goods_id must exist in the row's source entry; catalogue
                    // products and fetched entries must both carry them or the row is skipped.
                    jsnObj.putOpt("HSN_code", lstInvoiceGoods.get(i).getString("hsn_code"));
                    jsnObj.putOpt("product_id", lstInvoiceGoods.get(i).getString("goods_id"));
                    jsnObj.putOpt("UOM", ((EditText) childGstRatio.findViewById(R.id.edt_uom)).getText().toString());
                    jsnObj.putOpt("quantity", ((EditText) childGstRatio.findViewById(R.id.edt_quntity)).getText().toString());
                    jsnObj.putOpt("purchase_price", ((EditText) childGstRatio.findViewById(R.id.edt_rate)).getText().toString());
                    jsnObj.putOpt("amount", "");

                    // The percent sign is removed, so a field showing "18 %" is sent as "18 " with
                    // its space.
                    jsnObj.putOpt("gst_ratio", ((EditText) childGstRatio.findViewById(R.id.edt_gst_percentage)).getText().toString().replace("%", ""));
                    jsnObj.putOpt("discount", ((EditText) childGstRatio.findViewById(R.id.edt_discount)).getText().toString());
                    jsnObj.putOpt("taxable_value", ((EditText) childGstRatio.findViewById(R.id.edt_tax_value)).getText().toString());
                    jsnObj.putOpt("CGST_value", ((EditText) childGstRatio.findViewById(R.id.edt_cgst)).getText().toString());
                    // The SGST field is sent under the key SCGST_value, the same key addDefault
                    // reads it from.
                    jsnObj.putOpt("SCGST_value", ((EditText) childGstRatio.findViewById(R.id.edt_sgst)).getText().toString());

                    jsnObj.putOpt("IGST_value", ((EditText) childGstRatio.findViewById(R.id.edt_igst)).getText().toString());
                    jsnObj.putOpt("total_amount", ((EditText) childGstRatio.findViewById(R.id.edt_total)).getText().toString());
                    lstProductOnvoice.add(jsnObj);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Method to add list of total final calculation
     */
    private void addInList() {
        // Rebuilds lstGrandTotal from every row and writes the summed tax, taxable value and total
        // into the footer.
        int viewsCount = layoutAddItem.getChildCount();
        if (viewsCount > 0) {
            // A new list each call, so sums always reflect only the rows now on screen.
            lstGrandTotal = new ArrayList<>();
            for (int i = 0; i < viewsCount; i++) {
                try {
                    View childGstRatio = layoutAddItem.getChildAt(i);
                    JSONObject jsnObj = new JSONObject();
                    // Intra-state rows store tax as twice the CGST field, e.g. CGST 16.20 gives
                    // 32.4; inter-state rows store the IGST text unchanged.
                    if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                        // An empty or non-numeric CGST field throws here and that row is left out
                        // of the totals.
                        jsnObj.putOpt("GrandTax", 2.0 * Double.parseDouble(((EditText) childGstRatio.findViewById(R.id.edt_cgst)).getText().toString().trim()));

                    } else {
                        jsnObj.putOpt("GrandTax", ((EditText) childGstRatio.findViewById(R.id.edt_igst)).getText().toString().trim());
                    }
                    jsnObj.putOpt("GrandTaxable", ((EditText) childGstRatio.findViewById(R.id.edt_tax_value)).getText().toString().trim());
                    jsnObj.putOpt("GrandTotal", ((EditText) childGstRatio.findViewById(R.id.edt_total)).getText().toString().trim());
                    // Entries are appended in row order, matching indices used by the removal loop
                    // in onClick.
                    lstGrandTotal.add(jsnObj);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            try {
                Log.e("lstGrandTotal final  ", "" + lstGrandTotal);
                // Sums start at zero and add every row's strings parsed as doubles.
                Double tax = 0.0, taxables = 0.0, totals = 0.0;
                // One unparsable value, such as an empty taxable field, throws and skips the
                // footer update entirely, leaving the old totals on screen.
                for (int i = 0; i < lstGrandTotal.size(); i++) {
                    Log.e("GrandTax ", "" + lstGrandTotal.get(i).getString("GrandTax"));
                    Log.e("GrandTaxable ", "" + lstGrandTotal.get(i).getString("GrandTaxable"));
                    Log.e("GrandTotal ", "" + lstGrandTotal.get(i).getString("GrandTotal"));
                    tax = tax + Double.parseDouble(lstGrandTotal.get(i).getString("GrandTax"));
                    taxables = taxables + Double.parseDouble(lstGrandTotal.get(i).getString("GrandTaxable"));
                    totals = totals + Double.parseDouble(lstGrandTotal.get(i).getString("GrandTotal"));
                    Log.e("GrandTotal final  ", "" + totals);
                }

                Log.e("GrandTotal final f  ", "" + totals);
                ((TextView) findViewById(R.id.totalTax)).setText(String.format("%.2f", tax));
                ((TextView) findViewById(R.id.totalTaxable)).setText(String.format("%.2f", taxables));
                ((TextView) findViewById(R.id.totalAmount)).setText(String.format("%.2f", totals));

            } catch (Exception e) {
                // The failure is logged with the list contents so the offending row can be found.
                Log.e("Exception lstGrandTotal final  ", "" + lstGrandTotal);
                e.printStackTrace();
            }


        }
    }

    /**
     * Method to validate the general details by user
     */
    private boolean checkGeneralDetailsValidation() {
        // Passes when the invoice number field has text; the section header gets the error or
        // completed background either way.
        boolean result = true;
        Log.e("EDT INVOICE NUMBER", ((EditText) findViewById(R.id.edt_invoice)).getText().toString());

        // Only emptiness is checked; whitespace counts as filled here, unlike the trimmed checks
        // in the other validators.
        if (((EditText) findViewById(R.id.edt_invoice)).getText().toString().isEmpty()) {
            toastHelper("" + mContext.getString(R.string.Invoice_Number_Alert));
            findViewById(R.id.tvGeneralDetails).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            result = false;
        } else {
            findViewById(R.id.tvGeneralDetails).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        return result;

    }

    /**
     * method to verify the mandatory field of freight details
     */
    private boolean checkFreigtValidation() {
        // Place of supply must contain non-blank text; the freight header is recoloured
        // accordingly.
        boolean result = true;
        if (((EditText) findViewById(R.id.edt_plceOfSupply)).getText().toString().trim().length() == 0) {
            toastHelper("" + mContext.getString(R.string.Place_Of_Supply_Alert));
            findViewById(R.id.tvFreightDetails).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            result = false;
        } else {
            findViewById(R.id.tvFreightDetails).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        return result;
    }


    /**
     * Method to validate the mandatory field of accounting deatils
     */
    private boolean checkAccountingValidation() {
        // Credit days are required only when the cash/credit switch is on; cash invoices always
        // pass.
        boolean result = true;
        if (((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).isChecked()) {
            if (((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim().length() == 0) {
                toastHelper("" + mContext.getString(R.string.Credit_Limit_Alert));
                findViewById(R.id.tvAccountingInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
                result = false;
            } else {
                findViewById(R.id.tvAccountingInfo).setBackground(getResources().getDrawable(R.drawable.field_complted));
            }
        } else {
            findViewById(R.id.tvAccountingInfo).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        return result;
    }

    /**
     * Method to validate all mandatory fileds
     */
    private boolean checkMandatoryFields() {
        // Runs all three section checks and returns true when at least one failed, so true means
        // the form is not ready; e.g. only freight empty gives a count of 1 and a true result.
        boolean result = false;
        int validationCount = 0;

        //1 General details
        if (!checkGeneralDetailsValidation()) {
            // Each failing check is counted and its header recoloured again, in addition to what
            // the check itself did.
            validationCount++;
            findViewById(R.id.tvGeneralDetails).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

        } else {
            findViewById(R.id.tvGeneralDetails).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }
        //2 Freight details
        if (!checkFreigtValidation()) {
            validationCount++;
            findViewById(R.id.tvFreightDetails).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

        } else {
            findViewById(R.id.tvFreightDetails).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }
        //3 Accounting Details
        if (!checkAccountingValidation()) {
            validationCount++;
            findViewById(R.id.tvAccountingInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

        } else {
            findViewById(R.id.tvAccountingInfo).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }

        // Any failure also shows one combined mandatory-fields toast besides the per-section
        // toasts.
        if (validationCount > 0) {
            result = true;
            Toast.makeText(mContext, mContext.getString(R.string.mandatory_fill), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Method to validate the fields and send the updated invoice
     */
    private void validation() {

        // Proceeds only when checkMandatoryFields reports no failures.
        if (!checkMandatoryFields()) {
            // Only childone is checked: it needs a product name, a quantity, a discount and a
            // taxable value other than "0.00"; other rows are not checked here.
            if (!((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).getText().toString().isEmpty() && !((EditText) childone.findViewById(R.id.edt_quntity)).getText().toString().isEmpty() && !((EditText) childone.findViewById(R.id.edt_tax_value)).getText().toString().equals("0.00") && !((EditText) childone.findViewById(R.id.edt_discount)).getText().toString().isEmpty()) {
                try {

                    // Header values come from the form, while customer, company, GST number,
                    // payment status and balance are copied from the fetched invoice's first
                    // entry.
                    JSONObject jsnobj = new JSONObject();
                    // invoiceId is the id of the last fetched entry, captured in generatePdf's
                    // callback.
                    jsnobj.putOpt("invoice_id", invoiceId);
                    jsnobj.putOpt("customer_id", jsnDetails.getJSONArray("invoices").getJSONObject(0).getString("customer_id"));
                    jsnobj.putOpt("invoice_number", ((EditText) findViewById(R.id.edt_invoice)).getText().toString());
                    jsnobj.putOpt("date_invoice", ((EditText) findViewById(R.id.edt_invoiceDate)).getText().toString());
                    // Yes is sent as "0" and No as "1", the same mapping setData used when
                    // loading.
                    if (((RadioButton) findViewById(R.id.radio_button_reverse_yes)).isChecked()) {
                        jsnobj.putOpt("is_reverse_charges", "0");
                    } else {
                        jsnobj.putOpt("is_reverse_charges", "1");
                    }
                    // The loaded state is sent back; it is not editable through a field here.
                    jsnobj.putOpt("state", state);
                    jsnobj.putOpt("transport_mode", ((EditText) findViewById(R.id.edt_transPortMode)).getText().toString());
                    jsnobj.putOpt("vehicle_number", ((EditText) findViewById(R.id.edt_vehicleNumber)).getText().toString());
                    jsnobj.putOpt("date_of_supply", ((EditText) findViewById(R.id.edt_dateOfSupply)).getText().toString());
                    jsnobj.putOpt("place_of_supply", ((EditText) findViewById(R.id.edt_plceOfSupply)).getText().toString());
                    jsnobj.putOpt("company_name", jsnDetails.getJSONArray("invoices").getJSONObject(0).getString("company_name"));
                    jsnobj.putOpt("gst_number", jsnDetails.getJSONArray("invoices").getJSONObject(0).getString("gst_number"));
                    jsnobj.putOpt("payment_status", jsnDetails.getJSONArray("invoices").getJSONObject(0).getString("payment_status"));
                    jsnobj.putOpt("current_balance", jsnDetails.getJSONArray("invoices").getJSONObject(0).getString("current_balance"));
                    jsnobj.putOpt("tax_amount", ((TextView) findViewById(R.id.totalTax)).getText().toString().trim());
                    jsnobj.putOpt("taxable_amount", ((TextView) findViewById(R.id.totalTaxable)).getText().toString().trim());
                    jsnobj.putOpt("invoice_total_amount", ((TextView) findViewById(R.id.totalAmount)).getText().toString().trim());
                    jsnobj.putOpt("order_reference_number", ((EditText) findViewById(R.id.edt_orderReferense)).getText().toString());
                    // The switch decides Credit or Cash; credit days are sent in both cases, empty
                    // for cash.
                    if (((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).isChecked()) {
                        jsnobj.putOpt("sale_on", "Credit");
                    } else {
                        jsnobj.putOpt("sale_on", "Cash");
                    }
                    jsnobj.putOpt("credit_no_of_days", ((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim());
                    // The spinner's selected text is sent, one of Cash, Cheque or Card.
                    jsnobj.putOpt("mode_of_payment", (((Spinner) findViewById(R.id.sp_payment_type)).getSelectedItem().toString().trim()));

                    // The recalculated rows are used when productList has produced at least one
                    // entry.
                    JSONArray aray = new JSONArray(lstProductOnvoice);
                    // With no recalculated rows the items are rebuilt from the invoice as fetched,
                    // so an untouched invoice resends the server's own lines.
                    if (aray.length() <= 0) {

                        lstProductOnvoice = new ArrayList<>();
                        // Each fetched entry is mapped to the same keys productList uses; a
                        // missing key throws and stops the save.
                        for (int j = 0; j < jsonArrayGlobal.length(); j++) {
                            JSONObject jsnObj = new JSONObject();
                            jsnObj.putOpt("goods_name", jsonArrayGlobal.getJSONObject(j).getString("goods_name"));
                            jsnObj.putOpt("HSN_code", jsonArrayGlobal.getJSONObject(j).getString("HSN_code"));
                            jsnObj.putOpt("product_id", jsonArrayGlobal.getJSONObject(j).getString("goods_id"));
                            jsnObj.putOpt("UOM", jsonArrayGlobal.getJSONObject(j).getString("UOM"));
                            jsnObj.putOpt("quantity", jsonArrayGlobal.getJSONObject(j).getString("quantity"));
                            jsnObj.putOpt("purchase_price", jsonArrayGlobal.getJSONObject(j).getString("purchase_price"));
                            jsnObj.putOpt("amount", "");
                            // The ratio is read from pur_tax_inclusive here, with the percent sign
                            // stripped.
                            jsnObj.putOpt("gst_ratio", jsonArrayGlobal.getJSONObject(j).getString("pur_tax_inclusive").replace("%", ""));

                            jsnObj.putOpt("discount",jsonArrayGlobal. getJSONObject(j).getString("discount"));
                            jsnObj.putOpt("taxable_value",jsonArrayGlobal. getJSONObject(j).getString("taxable_value"));
                            jsnObj.putOpt("CGST_value", jsonArrayGlobal.getJSONObject(j).getString("CGST_value"));
                            jsnObj.putOpt("SCGST_value",jsonArrayGlobal. getJSONObject(j).getString("SCGST_value"));
                            jsnObj.putOpt("IGST_value",jsonArrayGlobal. getJSONObject(j).getString("IGST_value"));
                            // The total is read from the server's tatol_amount key and sent as
                            // total_amount.
                            jsnObj.putOpt("total_amount", jsonArrayGlobal.getJSONObject(j).getString("tatol_amount"));
                            lstProductOnvoice.add(jsnObj);
                        }
                        // The rebuilt list also replaces lstProductOnvoice, so a second save
                        // attempt uses it directly.
                        jsnobj.putOpt("items", new JSONArray(lstProductOnvoice));
                    } else {
                        jsnobj.putOpt("items", aray);

                    }
                    Log.e("JSON OBJECT", "" + jsnobj);

                    Log.e("Total amount is", "" + Double.parseDouble(((TextView) findViewById(R.id.totalAmount)).getText().toString()));
                    // The update is posted only when connected; otherwise a toast is shown and
                    // nothing is sent.
                    if (new ConnectionDetector(mContext).isConnectingToInternet()) {
                        saveData(jsnobj);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                ((TextView) findViewById(R.id.tvProductDetails)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                // The product section header turns red when the last row is incomplete.
                toastHelper("" + mContext.getString(R.string.mandatory_fill));

            }

        }
    }

    /**
     * method to confirm the credit limit before saving
     */
    private void creditLimitdialog(final JSONObject jsnobj) {
        // Dialog asking the user to confirm before saving; OK posts jsnobj when connected, Cancel
        // only closes it.
        final Dialog credit = new Dialog(mContext);
        credit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        credit.setContentView(R.layout.credit_limit_dailog);
        // Not cancelable, so only its two buttons close it.
        credit.setCancelable(false);
        final Button btnOK = credit.findViewById(R.id.btnOk);
        final Button btnCancel = credit.findViewById(R.id.btnCancel);
        credit.show();

        // The dialog is dismissed after the save attempt whether or not a connection was present.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(mContext).isConnectingToInternet()) {
                    saveData(jsnobj);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                }
                credit.dismiss();
            }
        });

        // Cancel closes the dialog without saving.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                credit.dismiss();

            }
        });

    }

    /**
     * Method to save updated detail of invoice
     */
    private void saveData(final JSONObject jsnobj) {
        // The dialog stays up until the update response arrives.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Posts the built invoice JSON as the request body; the reply decides between staying,
        // returning to the list, or logging out.
        AQuery aQuery = new AQuery(this);
        String url = "http://203.0.113.10/~appuser/MyGST/public/api/updatePurchaseInvoice";
        System.out.println("URL is: " + url);
        System.out.println("JsonObject is: " + jsnobj);

        // The callback closes the progress dialog and then acts on the status code.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                Log.e("Request JsonObject ", "" + String.valueOf(jsnobj));
                Log.e("Status ", "" + status.getCode());
                Log.e("Json Object ", "" + json);
                try {
                    // A 200 reply with status "fail" keeps the user on the form and shows the
                    // server message; any other 200 reply counts as success.
                    if (status.getCode() == 200) {
                        if (Objects.equals(json.getString("status"), "fail")) {
                            Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();

                        } else {
                            // On success the purchase list opens at the picker's year and month,
                            // as in the read-only save path.
                            JSONObject detailsObj = new JSONObject();
                            detailsObj.put("year", yearDP);
                            // Zero-based monthDP is sent one-based, so 0 becomes 1.
                            detailsObj.put("month", monthDP + 1);
                            startActivity(new Intent(UpdatePurchaseInvoiceActivity.this, PurchaseDetailsActivityNew.class).putExtra("purchase_details_object", detailsObj.toString()));
                            // The same update flag as the read-only path is set before this screen
                            // closes.
                            PreferenceClass.setBooleanPreference(mContext, "customer_add_update", true);
                            // The activity finishes before the toast, which still shows because
                            // the toast is queued against the context.
                            finish();
                            Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();

                        }

                    } else if (status.getCode() == 400) {
                        // In this request a 400 reply is handled as an expired token: preferences
                        // are wiped and login is started with the same flags as generatePdf.
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        Intent intent = new Intent(UpdatePurchaseInvoiceActivity.this, LoginActivity.class);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UpdatePurchaseInvoiceActivity.this.startActivity(intent);
                        PreferenceClass.clearPreference(mContext);

                    } else {
                        // Any other status, including network failures, shows the generic server
                        // error.
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // The method is set separately before the headers are attached; aQuery.post sends the body
        // as JSON.
        cb.method(AQuery.METHOD_POST);
        String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        // Authorization is built from the stored token the same way as in the other requests.
        aQuery.post(url, jsnobj, JSONObject.class, cb.header("Content-Type", "application/json").header("Authorization", "Bearer" + token));
    }

    /**
     * method for on BackPressed
     */
    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the activity is finished.
        super.onBackPressed();
        finish();
    }

    /**
     * Method to implement watch on different view
     */
    private class GenericTextWatcher implements TextWatcher {
        /**
         * Field whose changes this watcher observes; afterTextChanged switches on its id to choose
         * the product, quantity or discount branch.
         */
        private View view;
        /**
         * The row's quantity, rate, taxable and discount fields, shared by all three watchers of
         * the same row.
         */
        EditText edtquantity;
        EditText edtPrice;
        EditText edtTaxValue;
        EditText edtDiscount;
        AutoCompleteTextView autoCompleteTextView;
        /**
         * Row view used to reach fields not passed in, such as the unit field.
         */
        View childCons;
        /**
         * Row index fixed when the watcher is created; rows are only ever removed from the end, so
         * indices of remaining rows stay valid.
         */
        int child_pos;
        /**
         * Tax and total fields that calculationFinal and the reset branch write.
         */
        EditText edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal;


        /**
         * The watched field and the row's fields are captured once; addDefault and addDynamicView
         * create three watchers per row with the same row fields.
         */
        private GenericTextWatcher(int i, View view, View v, AutoCompleteTextView autoCompleteTextView1, EditText edt_rate, EditText edt_quntity, EditText edt_tax_value, EditText edt_discount, EditText edt_cgstDefault, EditText edt_sgstDefault, EditText edt_igstDefault, EditText edt_total) {
            this.child_pos = i;
            this.view = view;
            this.childCons = v;
            this.autoCompleteTextView = autoCompleteTextView1;
            this.edtPrice = edt_rate;
            this.edtquantity = edt_quntity;
            this.edtTaxValue = edt_tax_value;
            this.edtDiscount = edt_discount;
            this.edtCgstDefault = edt_cgstDefault;
            this.edtSgstDefault = edt_sgstDefault;
            this.edtIgstDefault = edt_igstDefault;
            this.edtTotal = edt_total;
        }


        /**
         * Runs for user typing and for programmatic setText alike, so any change to a watched
         * field makes this row the focused one.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // onItemClick and calculationFinal both act on pos_focus_child, so recording the row
            // before the change tells them which row to use.
            pos_focus_child = child_pos;
        }

        /**
         * Not needed; all handling happens after the text has changed.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Dispatches on the watched field's id; the editable parameter is the field's new text.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                // Product name branch: only a cleared name does anything here; picks are handled
                // by onItemClick.
                case R.id.autoCompleteTextView1:

                    Log.e("AutoCompleteTextView", autoCompleteTextView.getText().toString());
                    // Clearing the product resets the whole row: quantity, tax value, rate, unit
                    // and total emptied, discount set to "0" and the three tax fields to "0.0".
                    if (autoCompleteTextView.getText().toString().isEmpty()) {
                        Log.e("AutoCompleteTextView inside empty", autoCompleteTextView.getText().toString());
                        edtquantity.getText().clear();
                        edtDiscount.setText("0");
                        // The tax fields get "0.0" rather than empty text, so addInList can still
                        // parse them.
                        edtCgstDefault.setText("0.0");
                        edtSgstDefault.setText("0.0");
                        edtIgstDefault.setText("0.0");
                        edtTotal.getText().clear();
                        ((EditText) childCons.findViewById(R.id.edt_uom)).getText().clear();
                        edtTaxValue.getText().clear();
                        // The rate is cleared last; these clears also fire the quantity and
                        // discount watchers of this row.
                        edtPrice.getText().clear();
                    }

                    break;

                // Quantity branch: a quantity is accepted only when the row has a product, and any
                // parse failure in the calculation is caught here.
                case R.id.edt_quntity:
                    try {
                        // Without a product name the quantity is cleared again, so no quantity can
                        // be entered first.
                        if (!autoCompleteTextView.getText().toString().isEmpty()) {

                            // Typing exactly "0" resets the discount to "0"; e.g. "0" resets it,
                            // "10" does not.
                            if (editable.toString().trim().length() > 0 && editable.toString().equals("0")) {
                                edtDiscount.setText("0");
                            }
                            // Recalculates only for a non-empty quantity other than "0";
                            // pos_focus_child equals child_pos here because beforeTextChanged just
                            // set it.
                            if (!edtquantity.getText().toString().equals("0") && edtquantity.getText().toString().length() > 0)
                                calculationFinal(pos_focus_child, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal);
                        } else {

                            // Clearing empty text causes no further change, so this does not loop.
                            edtquantity.getText().clear();

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Discount branch: recalculates the row when it has a product and normalises the
                // discount text.
                case R.id.edt_discount:

                    // Runs when either the product or the quantity is filled in; a discount alone
                    // with neither is left as typed.
                    if (!autoCompleteTextView.getText().toString().isEmpty() || !edtquantity.getText().toString().isEmpty()) {

                        // With a product, any non-blank discount triggers recalculation; without
                        // one the discount is cleared.
                        if (!autoCompleteTextView.getText().toString().isEmpty()) {
                            Log.e("ID IfgfdS", "" + view.getId());
                            if (editable.toString().trim().length() > 0) {
                                // A leading dot is given a zero, e.g. ".5" becomes "0.5", with the
                                // cursor moved to the end before recalculating.
                                if (edtDiscount.getText().toString().startsWith(".")) {

                                    // This setText re-enters the watcher with the corrected text,
                                    // which then no longer starts with a dot.
                                    edtDiscount.setText(edtDiscount.getText().toString().replace(".", "0."));
                                    edtDiscount.setSelection(edtDiscount.getText().toString().length());
                                    // Recalculates with the corrected discount text.
                                    calculationFinal(pos_focus_child, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal);
                                } else {
                                    calculationFinal(pos_focus_child, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal);
                                }

                            }

                        } else {
                            // A discount typed before any product is chosen is wiped.
                            edtDiscount.getText().clear();
                        }
                    }

                    // The same leading-dot fix is applied again outside the product check,
                    // covering rows with no product.
                    if (edtDiscount.getText().toString().startsWith(".")) {
                        edtDiscount.setText(edtDiscount.getText().toString().replace(".", "0."));
                        edtDiscount.setSelection(edtDiscount.getText().toString().length());
                    }
                    // A two-character discount starting with "0" and without a dot loses its zero,
                    // e.g. "05" becomes "5".
                    if (edtDiscount.getText().toString().length() == 2 && edtDiscount.getText().toString().startsWith("0") && !edtDiscount.getText().toString().contains(".")) {
                        // Every "0" is removed, so "00" becomes empty text; the setText re-enters
                        // this watcher with the shortened value.
                        edtDiscount.setText(edtDiscount.getText().toString().replace("0", ""));
                        edtDiscount.setSelection(edtDiscount.getText().toString().length());
                    }

                    break;
            }
        }
    }
}
