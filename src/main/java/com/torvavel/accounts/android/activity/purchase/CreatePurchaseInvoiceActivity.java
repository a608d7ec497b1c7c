/*
 * Collects a purchase invoice on one screen and posts it as JSON. The header sections are
 * prefilled from the stored customer-detail JSON, and goods rows are inflated into
 * linearLayoutAddView. Goods are fetched from the server into the matching lists lstGoods and
 * strLstGoodsName, which back each row's autocomplete. Picking a name copies that goods object
 * into lstInvoiceGoods at the index of the row being edited, held in pos_focus_child. Edits to
 * quantity or discount run calculationFinal, which fills the row's amounts; addInList then
 * refreshes the grand totals and productList rebuilds the item list. Saving validates, builds one
 * request object from fields and lists, and posts it, asking for confirmation first when the total
 * exceeds the credit limit.
 */
package com.torvavel.accounts.android.activity.purchase;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, the payment spinner's selections and the autocomplete item clicks, so
 * every row's autocomplete reports back to the single onItemClick below.
 */
public class CreatePurchaseInvoiceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private Toolbar mToolbar;
    private LinearLayout layoutAddItem;
    private ConnectionDetector cd;
    /**
     * Goods objects from the server, kept at the same index as their names in strLstGoodsName so a
     * name's position finds its object.
     */
    private ArrayList<JSONObject> lstGoods = new ArrayList<>();

    private ArrayList<String> strLstGoodsName = new ArrayList<>();
    /**
     * Date picker seed values with a zero-based month as Calendar and DatePicker use it; saveData
     * also reads the year and month after a successful save.
     */
    private int yearDP, monthDP, dayDP;
    /**
     * Selects which field the date picker writes: 0 targets the invoice date, 1 the date of
     * supply.
     */
    private int request_for_date = 0;
    /**
     * Per-row tax, taxable value and total, rebuilt from the row views by addInList each time
     * totals are recomputed.
     */
    ArrayList<JSONObject> lstGrandTotal;
    /**
     * Row that validation checks before saving: the row last wired by addDynamicView, or the last
     * remaining row after a removal.
     */
    View childone;
    Double valueTotal = 0.0, valueTotalTax = 0.0;
    Double tTax = 0.0, taxValueDefault = 0.0, cgstDefault = 0.0, igstDefault = 0.0;
    Double taxValue = 0.0, igst = 0.0, cgst = 0.0, sgst = 0.0;

    /**
     * Goods object chosen for each row, indexed by row position; calculationFinal and productList
     * look up rate, tax ratio, HSN code and id here by that index.
     */
    private ArrayList<JSONObject> lstInvoiceGoods = new ArrayList<>();
    /**
     * Tax ratio string and id of the goods most recently filled into a row by setGoodsInfo.
     */
    String gstRatioo;
    int productId;
    /**
     * Company's registered state from the customer details; compared with the "state" preference
     * to choose between the CGST/SGST split and IGST.
     */
    String state;
    /**
     * Index of the row whose watched field last started changing, set in beforeTextChanged; stays
     * -1 until the first edit in any row.
     */
    int pos_focus_child = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initComponent, because every step there looks widgets up
        // with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_purchase_invoice);
        mContext = this;
        cd = new ConnectionDetector(mContext);

        initComponent();

    }

    /**
     * initial component of screen
     */
    private void initComponent() {
        // The steps below run in a fixed order: setUserDetails assigns state, and the row setup in
        // defaultDynamicView reads state to choose the tax fields, so the first row can only be
        // wired after the user details are loaded.
        layoutAddItem = (LinearLayout) findViewById(R.id.linearLayoutAddView);

        //set toolbar
        setActionBar();
        selectPaymentType();
        //set listner on widgets
        setListner();
        //all view visible
        visibleAllViews();
        //set user details: name, company, state, place of supply, invoice number and dates
        setUserDetails();
        //set dynamic view
        defaultDynamicView();


        // Goods are requested only when a connection is detected; without one the autocomplete
        // lists stay empty and a toast asks the user to check the connection.
        if (cd.isConnectingToInternet()) {
            getGoodsByUser();

        } else {
            toastHelper("" + mContext.getString(R.string.Check_Internet));
        }
        //current date call
        initCurrentDate();
        //Ad view initialize
        Utility.showadd((AdView) findViewById(R.id.adView));
    }

    /**
     * Seeds the date picker with today's year, zero-based month and day, so the first opening
     * shows the current date.
     */
    private void initCurrentDate() {
        Calendar myCalendar = Calendar.getInstance();
        yearDP = myCalendar.get(Calendar.YEAR);
        monthDP = myCalendar.get(Calendar.MONTH);
        dayDP = myCalendar.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Registers this activity as the click handler for the section headers, both calendar icons,
     * save, and the add and remove row links, so all of them arrive in onClick.
     */
    private void setListner() {
        findViewById(R.id.llGeneralDetailsDropDown).setOnClickListener(this);

        findViewById(R.id.llFreightDropDown).setOnClickListener(this);

        findViewById(R.id.llAccountingInfo).setOnClickListener(this);

        findViewById(R.id.llProductDetailsDropDown).setOnClickListener(this);

        findViewById(R.id.img_calenderInvoice).setOnClickListener(this);

        findViewById(R.id.img_calenderDateOfSupply).setOnClickListener(this);

        ((Button) findViewById(R.id.btn_saveInvoice)).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_addView)).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_removeView)).setOnClickListener(this);

        ((Spinner) findViewById(R.id.sp_payment_type)).setOnItemSelectedListener(this);


    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; the toolbar back icon lands here too, through the listener set in
        // setActionBar.
        switch (view.getId()) {
            // A section header toggles its panel and swaps its arrow; isShown is false when the
            // panel or any parent is hidden, so a hidden panel opens on the next tap.
            case R.id.llGeneralDetailsDropDown:
                if (findViewById(R.id.rltv_generalDetails).isShown()) {
                    findViewById(R.id.rltv_generalDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvGeneralDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {

                    findViewById(R.id.rltv_generalDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvGeneralDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);

                }
                break;
            case R.id.llFreightDropDown:
            // Opening or closing the freight panel first validates the general details, which
            // toasts and paints that header red when the invoice number is empty; the toggle
            // happens whatever the result.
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
                // Toggling the accounting panel checks the freight section first, painting its
                // header red or green by whether place of supply is filled.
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
                // Toggling the product panel checks the accounting section, which requires a
                // credit limit only while the credit switch is on.
                checkAccountingValidation();
                if (((LinearLayout) findViewById(R.id.linearLayoutAddView)).isShown()) {
                    ((LinearLayout) findViewById(R.id.linearLayoutAddView)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvProductDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    ((LinearLayout) findViewById(R.id.linearLayoutAddView)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvProductDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.tv_addView:

                // The new row is allowed only when the current last row has quantity, discount and
                // a goods name; otherwise a toast is shown and nothing is added.
                int view_index_0 = layoutAddItem.getChildCount();

                Log.e("view_index_0", "" + view_index_0);

                View addLayout = layoutAddItem.getChildAt(view_index_0 - 1);

                Log.e("i value", "" + view_index_0);
                if (((EditText) addLayout.findViewById(R.id.edt_quntity)).getText().toString().trim().isEmpty() || ((EditText) addLayout.findViewById(R.id.edt_discount)).getText().toString().trim().isEmpty() ||
                        ((AutoCompleteTextView) addLayout.findViewById(R.id.autoCompleteTextView1)).getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, mContext.getString(R.string.Fill_Above_Field_First), Toast.LENGTH_SHORT).show();
                    Log.e("INSIDE", "EMPTY");
                    break;
                }
                // After appending, the loop re-runs the row setup for indices 1 through the new
                // row; for example with 2 rows it wires rows 1 and 2, leaving childone at the new
                // row.
                if (view_index_0 > 0) {
                    Log.e("Inside g", "" + view_index_0);

                    View addView = getLayoutInflater().inflate(R.layout.row_add_purchase_invoice, null);
                    layoutAddItem.addView(addView);

                    for (int i = 0; i < view_index_0; i++) {
                        Log.e("Inside i", "" + i);
                        addDynamicView(i + 1);
                    }
                }
                Log.e("Inside", "else");
                break;
            case R.id.tv_removeView:
                // At least one row is kept; with a single row the remove link does nothing.
                if (layoutAddItem.getChildCount() > 1) {

                    layoutAddItem.removeViewAt(layoutAddItem.getChildCount() - 1);
                    // childone now points at the row that has become last, so validation checks it
                    // instead of the removed one.
                    childone = layoutAddItem.getChildAt(layoutAddItem.getChildCount() - 1);

                    int view_index_0_ = layoutAddItem.getChildCount();
                    if (view_index_0_ > 0) {

                        // Each pass drops an entry from both lists and then rebuilds them from the
                        // rows still shown through addInList and productList, so the totals end up
                        // covering only the remaining rows.
                        for (int i = 0; i < view_index_0_; i++) {
                            lstGrandTotal.remove(i);
                            lstProductOnvoice.remove(i);
                            addInList();
                            productList();
                        }
                    }
                }

                break;

            case R.id.btn_saveInvoice:
                Log.e("Save ", "Invoice clicked");
                validation();
                break;
            case R.id.img_calenderInvoice:
                // The chosen date goes to the invoice date field.
                request_for_date = 0;
                showDateDailog();
                break;
            case R.id.img_calenderDateOfSupply:
                // The chosen date goes to the date of supply field.
                request_for_date = 1;
                showDateDailog();
                break;
            case R.id.imgBack:
              finish();
                break;
        }

    }

    /**
     * No action on selection; the payment type is read from the spinner only when the invoice is
     * saved.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((Spinner) parent).getId();
    }

    /**
     * set user detail from preference
     */
    private void setUserDetails() {
        try {
            // Every value here comes from the stored customer JSON; a missing key throws, the
            // catch below logs it, and fields after that point stay unset, including state when
            // the failure comes before it is assigned.
            JSONObject jsonObjCustomerDetail = new JSONObject(PreferenceClass.getStringPreferences(mContext, "customer_detail_object"));
            ((TextView) findViewById(R.id.tv_name)).setText(jsonObjCustomerDetail.getJSONObject("user").getString("name"));
            ((TextView) findViewById(R.id.tv_cmpny_name)).setText(jsonObjCustomerDetail.getJSONObject("company_info").getString("company_name"));
            Log.e("Lst Purchase Invoice number", "" + PreferenceClass.getIntegerPreferences(mContext, "last_purchase_invocie_number"));
            // The invoice number defaults to 1 when the stored last purchase number is 0,
            // otherwise last plus one, so a stored 41 shows "42".
            if (PreferenceClass.getIntegerPreferences(mContext, "last_purchase_invocie_number") == 0) {
                ((EditText) findViewById(R.id.edt_invoice)).setText("1");
            } else {
                ((EditText) findViewById(R.id.edt_invoice)).setText("" + String.valueOf((PreferenceClass.getIntegerPreferences(mContext, "last_purchase_invocie_number") + 1)));
            }
            ((EditText) findViewById(R.id.edt_invoiceDate)).setText("" + Utility.getCurrentDate());
            ((RadioButton) findViewById(R.id.radio_button_reverse_no)).setChecked(true);
            // Stored in a field because the tax split for every row and the totals compare it with
            // the "state" preference.
            state = jsonObjCustomerDetail.getJSONObject("company_info").getString("reg_state");
            ((EditText) findViewById(R.id.edt_state)).setText("" + jsonObjCustomerDetail.getJSONObject("company_info").getString("reg_state"));
            ((EditText) findViewById(R.id.edt_transPortMode)).setText(R.string.By_Road);
            ((EditText) findViewById(R.id.edt_dateOfSupply)).setText("" + Utility.getCurrentDate());

            // Place of supply uses the other registered city name when is_other_reg_city is "Y",
            // and the registered city otherwise.
            if (jsonObjCustomerDetail.getJSONObject("company_info").getString("is_other_reg_city").equals("Y")) {
                ((EditText) findViewById(R.id.edt_plceOfSupply)).setText("" + jsonObjCustomerDetail.getJSONObject("company_info").getString("other_reg_city_name"));
            } else {
                ((EditText) findViewById(R.id.edt_plceOfSupply)).setText("" + jsonObjCustomerDetail.getJSONObject("company_info").getString("reg_city"));
            }
            ((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The credit limit input is shown only while the switch is on, matching
                    // checkAccountingValidation, which requires it only in that case.
                    if (b) {
                        findViewById(R.id.inptLyout_creditLimit).setVisibility(View.VISIBLE);

                    } else {
                        findViewById(R.id.inptLyout_creditLimit).setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item objects posted as "items"; productList replaces the whole list each time, and it stays
     * null until a row has been calculated.
     */
    ArrayList<JSONObject> lstProductOnvoice;

    /**
     * all view visible
     */
    private void visibleAllViews() {
        // The three header panels start expanded; the product rows container keeps the visibility
        // the layout gives it.
        findViewById(R.id.rltv_generalDetails).setVisibility(View.VISIBLE);
        findViewById(R.id.rltv_freightDetails).setVisibility(View.VISIBLE);
        findViewById(R.id.rltv_accountingDetails).setVisibility(View.VISIBLE);

    }

    private void getGoodsByUser() {
        // A non-cancelable progress dialog covers the request and is dismissed when the callback
        // runs.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        String getProductUrl = "http://203.0.113.10/~appuser/MyGST/public/api/getProductByUserId";

        AQuery androidQuery = new AQuery(mContext);
        // The response fills both goods lists in the same order, so index i of the names matches
        // index i of the objects.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                // The goods objects are cleared before the response is read, and responses with
                // any status other than 200 add nothing.
                lstGoods.clear();
                System.out.println("object for product iss: " + object);
                if (status.getCode() == 200) {
                    try {
                        // Only a "success" status is read; an empty "details" array shows an alert
                        // asking the user to add goods first, and any other status shows a server
                        // error toast.
                        if (object.getString("status").equals("success")) {
                            JSONArray jsonarray = object.getJSONArray("details");
                            if (jsonarray.length() > 0 && jsonarray != null) {
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    strLstGoodsName.add(jsonobject.getString("name"));
                                    lstGoods.add(jsonobject);


                                }
                            } else {
                                AlertWithOk(mContext, "No goods added ! Please add goods before creating invoice.");
                            }
                        } else {
                           Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        String authToken = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        // Sent as a GET request carrying the stored auth token in the Authorization header.
        androidQuery.ajax(getProductUrl, JSONObject.class, cb.method(AQuery.METHOD_GET).header("Authorization", "Bearer" + authToken));
    }


    private void setActionBar() {
        // Set the support action bar
        mToolbar = (Toolbar) findViewById(R.id.toolbar_add_vice);
        // The toolbar becomes the support action bar, so getSupportActionBar below returns the bar
        // built on it.
        setSupportActionBar(mToolbar);
        //set the toolbar title
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.actionbar_title);
        toolbarTitle.setText("" + mContext.getString(R.string.Tax_Invoice));
        //back button on toolbar
        mToolbar.findViewById(R.id.imgBack).setOnClickListener(this);
        // The default title and the up arrow are turned off; the custom title and the imgBack icon
        // stand in for them.
        final ActionBar ab = getSupportActionBar();

        // Sets the custom view as the action bar.
        ab.setDisplayShowCustomEnabled(true);

        // Hide the default title from the action bar,
        // as we'll use our custom view title instead
        ab.setDisplayShowTitleEnabled(false);

        ab.setDisplayHomeAsUpEnabled(false);
        ab.setHomeButtonEnabled(false);
    }


    /**
     * show date dailog
     */
    private void showDateDailog() {
        // Opens on the stored year, month and day, and writes the chosen values back so the next
        // opening starts on the last chosen date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                yearDP = year;
                monthDP = month;
                dayDP = dayOfMonth;
                // The deprecated Date constructor takes the year minus 1900 and a zero-based
                // month, which is why yearDP is offset and monthDP is passed as the picker gave
                // it.
                Date date = new Date(yearDP - 1900, monthDP, dayDP);
                String strDate = Constant.DateFormateApplication.SIMPLE_DATE_FORMATE.format(date);
                Log.e("Date Is", "" + strDate);
                // request_for_date, set by the calendar icon that was tapped, picks the field; the
                // cursor is moved to the end of the new text.
                if (request_for_date == 0) {
                    ((EditText) findViewById(R.id.edt_invoiceDate)).setText(strDate);
                    ((EditText) findViewById(R.id.edt_invoiceDate)).setSelection(strDate.length());
                } else {
                    ((EditText) findViewById(R.id.edt_dateOfSupply)).setText(strDate);
                    ((EditText) findViewById(R.id.edt_dateOfSupply)).setSelection(strDate.length());
                }
            }
        }, yearDP, monthDP, dayDP);
        datePickerDialog.show();

    }

    /**
     * set date details to open date dailog
     *
     * @param strDate date as day-month-year
     */
    private void setDateParams(String strDate) {
        // Expects day-month-year separated by dashes: part 0 is the day, part 1 the month and part
        // 2 the year; fewer parts or a non-numeric part throws before the dialog opens.
        String date2[] = strDate.split("-");

        yearDP = Integer.parseInt(date2[2]);
        monthDP = Integer.parseInt(date2[1]);
        dayDP = Integer.parseInt(date2[0]);
        showDateDailog();
    }


    /**
     * set up the payment type spinner
     */
    private void selectPaymentType() {
        try {
            // The three fixed options are shown in this order, and the selected text is sent as
            // mode_of_payment.
            ArrayList<String> paymentType = new ArrayList<>();
            paymentType.add("Cash");
            paymentType.add("Cheque");
            paymentType.add("Card");
            ((Spinner) findViewById(R.id.sp_payment_type)).setOnItemSelectedListener(this);
            ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, paymentType);
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_payment_type)).setAdapter(countryAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * called to add dynamic view of add adn remove goods
     */
    private void defaultDynamicView() {

        // Adds the first goods row, then wires each child of the container, starting with that
        // row.
        View addView = getLayoutInflater().inflate(R.layout.row_add_purchase_invoice, null);
        layoutAddItem.addView(addView);

        for (int i = 0; i < layoutAddItem.getChildCount(); i++) {

            addDynamicView(i);

        }
    }

    private void addDynamicView(final int child_pos) {

        // Wires the row at child_pos. Empty discounts are set to "0" when focus changes. The tax
        // block matching the state comparison is shown, and the goods autocomplete is attached.
        // Three watchers carry child_pos, so any edit in them marks this row as the one being
        // edited.
        Log.e("Inside 1", "dynamic");

        final View childCons = layoutAddItem.getChildAt(child_pos);

        focusChange(childCons);
        // The row wired last becomes the one validation checks at save time.
        childone = childCons;
        // Same state as the stored "state" preference shows CGST and SGST; a different state shows
        // IGST only.
        if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {

            ((LinearLayout) childCons.findViewById(R.id.ll_cgst)).setVisibility(View.VISIBLE);
            ((LinearLayout) childCons.findViewById(R.id.ll_igst)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) childCons.findViewById(R.id.ll_cgst)).setVisibility(View.GONE);
            ((LinearLayout) childCons.findViewById(R.id.ll_igst)).setVisibility(View.VISIBLE);
        }

        // The adapter is built over strLstGoodsName, which the network callback fills later, and
        // suggestions start after one typed character.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, strLstGoodsName);
        ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)).setThreshold(1);
        ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)).setAdapter(adapter);
        ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)).setOnItemClickListener(this);

        ((EditText) childCons.findViewById(R.id.edt_quntity)).addTextChangedListener(new GenericTextWatcher(child_pos, ((EditText) childCons.findViewById(R.id.edt_quntity)), childCons,
                ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)), ((EditText) childCons.findViewById(R.id.edt_rate)), ((EditText) childCons.findViewById(R.id.edt_quntity)),
                ((EditText) childCons.findViewById(R.id.edt_tax_value)), ((EditText) childCons.findViewById(R.id.edt_discount)), ((EditText) childCons.findViewById(R.id.edt_cgst)),
                ((EditText) childCons.findViewById(R.id.edt_sgst)), ((EditText) childCons.findViewById(R.id.edt_igst)), ((EditText) childCons.findViewById(R.id.edt_total))));

        ((EditText) childCons.findViewById(R.id.edt_discount)).addTextChangedListener(new GenericTextWatcher(child_pos, ((EditText) childCons.findViewById(R.id.edt_discount)), childCons,
                ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)), ((EditText) childCons.findViewById(R.id.edt_rate)), ((EditText) childCons.findViewById(R.id.edt_quntity)),
                ((EditText) childCons.findViewById(R.id.edt_tax_value)), ((EditText) childCons.findViewById(R.id.edt_discount)), ((EditText) childCons.findViewById(R.id.edt_cgst)),
                ((EditText) childCons.findViewById(R.id.edt_sgst)), ((EditText) childCons.findViewById(R.id.edt_igst)), ((EditText) childCons.findViewById(R.id.edt_total))));

        ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)).addTextChangedListener(new GenericTextWatcher(child_pos, ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)), childCons,
                ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)), ((EditText) childCons.findViewById(R.id.edt_rate)), ((EditText) childCons.findViewById(R.id.edt_quntity)),
                ((EditText) childCons.findViewById(R.id.edt_tax_value)), ((EditText) childCons.findViewById(R.id.edt_discount)), ((EditText) childCons.findViewById(R.id.edt_cgst)),
                ((EditText) childCons.findViewById(R.id.edt_sgst)), ((EditText) childCons.findViewById(R.id.edt_igst)), ((EditText) childCons.findViewById(R.id.edt_total))));

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String.valueOf(adapterView.getItemAtPosition(i));
        try {
            // The chosen name is matched case-insensitively against the goods names; each match
            // stores that goods object at the focused row, so with duplicate names the last match
            // wins.
            String selectedString = String.valueOf(adapterView.getItemAtPosition(i));

            for (int j = 0; j < strLstGoodsName.size(); j++) {

                if (strLstGoodsName.get(j).equalsIgnoreCase(selectedString)) {
                    // With no row focused yet, pos_focus_child is -1 and nothing is stored.
                    if (pos_focus_child > -1) {
                        // An existing entry for the row is replaced. Inserting needs the row index
                        // to be no larger than the list size: picking in row 1 while the list is
                        // empty throws IndexOutOfBounds, which the catch below logs.
                        if (lstInvoiceGoods.size() > pos_focus_child) {
                            lstInvoiceGoods.remove(pos_focus_child);
                        }
                        lstInvoiceGoods.add(pos_focus_child, lstGoods.get(j));
                    }
                }
            }
            // Fills the focused row's fields from the goods chosen for it.
            setGoodsInfo(layoutAddItem.getChildAt(pos_focus_child), lstInvoiceGoods);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * fills the row with the details of the selected goods
     *
     * @param goods         row view of the goods
     * @param lstGoodsArray goods selected per row
     */

    private void setGoodsInfo(View goods, ArrayList<JSONObject> lstGoodsArray) {
        // Reads the goods object at pos_focus_child, not by the row passed in, so the caller must
        // pass the row at that same index.
        try {
            if (lstGoodsArray != null && lstGoodsArray.size() > 0) {
                // GST ratio, unit and id come from the goods object, and rate and taxable value
                // both start at its taxvalue_purchase. CGST and SGST show the same CGST_purchase
                // value, or IGST shows IGST_purchase, by state.
                int position = pos_focus_child;
                ((EditText) goods.findViewById(R.id.edt_gst_percentage)).setText(lstGoodsArray.get(position).getString("pur_tax_inclusive"));
                ((EditText) goods.findViewById(R.id.edt_uom)).setText(lstGoodsArray.get(position).getString("udm"));
                gstRatioo = lstGoodsArray.get(position).getString("pur_tax_inclusive");
                productId = lstGoodsArray.get(position).getInt("id");
                ((EditText) goods.findViewById(R.id.edt_rate)).setText(String.valueOf(lstGoodsArray.get(position).getDouble("taxvalue_purchase")));
                ((EditText) goods.findViewById(R.id.edt_tax_value)).setText(String.valueOf(lstGoodsArray.get(position).getDouble("taxvalue_purchase")));
                ((EditText) goods.findViewById(R.id.edt_discount)).setText("0");

                if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {

                    ((LinearLayout) goods.findViewById(R.id.ll_cgst)).setVisibility(View.VISIBLE);
                    ((LinearLayout) goods.findViewById(R.id.ll_igst)).setVisibility(View.GONE);

                    ((EditText) goods.findViewById(R.id.edt_cgst)).setText(String.valueOf(lstGoodsArray.get(position).getDouble("CGST_purchase")));
                    ((EditText) goods.findViewById(R.id.edt_sgst)).setText(String.valueOf(lstGoodsArray.get(position).getDouble("CGST_purchase")));
                } else {
                    ((LinearLayout) goods.findViewById(R.id.ll_cgst)).setVisibility(View.GONE);
                    ((LinearLayout) goods.findViewById(R.id.ll_igst)).setVisibility(View.VISIBLE);
                    ((EditText) goods.findViewById(R.id.edt_igst)).setText(String.valueOf(lstGoodsArray.get(position).getDouble("IGST_purchase")));
                }
                ((EditText) goods.findViewById(R.id.edt_quntity)).getText().clear();
                ((EditText) goods.findViewById(R.id.edt_discount)).setText("0");
                ((EditText) goods.findViewById(R.id.edt_total)).getText().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One instance is created per watched field per row: view is the field it listens to and
     * selects the branch in afterTextChanged, while the other fields are that row's widgets.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;
        int child_pos;
        View childCons;
        AutoCompleteTextView autoCompleteTextView;
        EditText edtPrice, edtquantity, edtTaxValue, edtDiscount, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal;

        private GenericTextWatcher(int child_pos, View view, View childCons, AutoCompleteTextView autoCompleteTextView,
                                   EditText edtPrice, EditText edtquantity, EditText edtTaxValue, EditText edtDiscount,
                                   EditText edtCgstDefault, EditText edtSgstDefault, EditText edtIgstDefault,
                                   EditText edtTotal) {
            // child_pos is fixed when the watcher is made and is copied into pos_focus_child each
            // time the field starts to change.
            this.child_pos = child_pos;
            this.view = view;
            this.childCons = childCons;
            this.autoCompleteTextView = autoCompleteTextView;
            this.edtPrice = edtPrice;
            this.edtquantity = edtquantity;
            this.edtTaxValue = edtTaxValue;
            this.edtDiscount = edtDiscount;
            this.edtCgstDefault = edtCgstDefault;
            this.edtSgstDefault = edtSgstDefault;
            this.edtIgstDefault = edtIgstDefault;
            this.edtTotal = edtTotal;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before the change is applied, so by the time afterTextChanged or an
            // autocomplete pick runs, pos_focus_child already names this row.
            pos_focus_child = child_pos;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Branches on the field this watcher belongs to: goods name, quantity or discount.
            switch (view.getId()) {
                case R.id.autoCompleteTextView1:
                    Log.e("AutoCompleteTextView", "" + autoCompleteTextView.getText().toString().trim());


                    // Emptying the goods name resets the row: quantity, total, unit, taxable value
                    // and rate are cleared, discount becomes "0" and the tax fields "0.0".
                    if (autoCompleteTextView.getText().toString().trim().isEmpty()) {
                        edtquantity.getText().clear();
                        edtDiscount.setText("0");
                        edtCgstDefault.setText("0.0");
                        edtSgstDefault.setText("0.0");
                        edtIgstDefault.setText("0.0");
                        edtTotal.getText().clear();
                        ((EditText) childCons.findViewById(R.id.edt_uom)).getText().clear();
                        edtTaxValue.getText().clear();
                        edtPrice.getText().clear();


                    }


                    break;
                case R.id.edt_quntity:

                    try {
                        if (!autoCompleteTextView.getText().toString().trim().isEmpty()) {
                            // A quantity of exactly "0" forces discount back to "0", which in turn
                            // fires the discount watcher.
                            if (s.toString().trim().length() > 0) {

                                if (s.toString().equals("0")) {
                                    edtDiscount.setText("0");
                                }

                            }
                            // A quantity of "0" or empty skips the calculation, so the row keeps
                            // its previous amounts.
                            if (edtquantity.getText().toString().trim().equals("0") || edtquantity.getText().toString().trim().length() == 0) {
                                return;
                            }
                            calculationFinal(pos_focus_child, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal);
                        } else {
                            edtquantity.getText().clear();
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;


                case R.id.edt_discount:

                    // Calculation runs only when a goods name is set and the discount is
                    // non-empty; with a quantity but no goods name, the discount is cleared
                    // instead.
                    if (!autoCompleteTextView.getText().toString().trim().isEmpty() || !edtquantity.getText().toString().trim().isEmpty()) {
                        if (!autoCompleteTextView.getText().toString().trim().isEmpty()) {
                            Log.e("ID IfgfdS", "" + view.getId());
                            if (s.toString().trim().length() > 0) {
                                // A leading dot is rewritten with a zero, so ".5" becomes "0.5";
                                // the setText re-enters this watcher with the corrected text
                                // before the calculation runs.
                                if (edtDiscount.getText().toString().trim().startsWith(".")) {
                                    edtDiscount.setText(edtDiscount.getText().toString().trim().replace(".", "0."));
                                    edtDiscount.setSelection(edtDiscount.getText().toString().trim().length());
                                    calculationFinal(pos_focus_child, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal);
                                } else {
                                    calculationFinal(pos_focus_child, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal);
                                }
                            }


                        } else {
                            edtDiscount.getText().clear();
                        }
                    }
                    // The same leading-dot rewrite is applied even when the row has no goods.
                    if (edtDiscount.getText().toString().trim().startsWith(".")) {
                        edtDiscount.setText(edtDiscount.getText().toString().trim().replace(".", "0."));
                        edtDiscount.setSelection(edtDiscount.getText().toString().trim().length());
                    }
                    // Two characters starting with zero and without a dot lose the zero, so "05"
                    // becomes "5"; the cursor is moved back to the end.
                    if (edtDiscount.getText().toString().trim().length() == 2 && edtDiscount.getText().toString().trim().startsWith("0")) {
                        if (!edtDiscount.getText().toString().trim().contains(".")) {

                            edtDiscount.setText(edtDiscount.getText().toString().trim().replace("0", ""));
                            edtDiscount.setSelection(edtDiscount.getText().toString().trim().length());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void calculationFinal(int pos, AutoCompleteTextView autoCompleteTextView, final EditText edtquantity, final EditText edtPrice, EditText edtDiscount, EditText edtTaxValue, EditText edtCgstDefault, EditText edtSgstDefault, EditText edtIgstDefault, EditText edtTotal) {

        // These locals share names with the fields of the same name; the fields are left
        // unchanged.
        Double cgst = 0.0;
        Double taxValueDefault = 0.0;

        // Computes one row. For example, rate 100, discount 10 and quantity 3 give a taxable value
        // of 270.00. With an "18%" ratio the GST is 48.6, shown as CGST 24.30 and SGST 24.30
        // within the same state, or IGST 48.60 otherwise. The total is 318.60.
        if (edtquantity.getText().toString().trim().length() > 0) {


            Double gstValue = 0.0;
            Double gstRatio = 0.0;

            try {
                // The goods chosen for the row give the unit rate; the discount is subtracted as a
                // fixed amount per unit, not as a percentage.
                cgst = lstInvoiceGoods.get(pos).getDouble("taxvalue_purchase");

                Log.e("edtCgstDefault", "" + edtCgstDefault);
                if (edtDiscount.getText().toString().trim().length() > 0) {
                    Double discount_double = Double.parseDouble(edtDiscount.getText().toString().trim());
                    cgst = cgst - discount_double;
                }

                // Taxable value is quantity times the discounted rate, shown with two decimals.
                taxValueDefault = Double.parseDouble(edtquantity.getText().toString().trim()) * cgst;
                edtTaxValue.setText(String.format("%.2f", taxValueDefault));

                // The percent sign is stripped from the ratio before parsing, so "18%" becomes
                // 18.0.
                gstRatio = Double.parseDouble(lstInvoiceGoods.get(pos).getString("pur_tax_inclusive").replace("%", ""));
                gstValue = (taxValueDefault * gstRatio) / 100;
                Log.e("gstV", "" + Utility.twoDecimalDouble(gstValue));

                if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                    // Within the same state the GST, rounded through Utility.twoDecimalDouble, is
                    // split in half between CGST and SGST.
                    edtCgstDefault.setText(String.format("%.2f", (Utility.twoDecimalDouble(gstValue)) / 2));
                    edtSgstDefault.setText(String.format("%.2f", (Utility.twoDecimalDouble(gstValue)) / 2));

                } else {
                    edtIgstDefault.setText(String.format("%.2f", Utility.twoDecimalDouble(gstValue)));
                }

                // The total adds the rounded GST to the taxable value and rounds again.
                edtTotal.setText(String.format("%.2f", Utility.twoDecimalDouble(taxValueDefault + Utility.twoDecimalDouble(gstValue))));
            } catch (JSONException | IndexOutOfBoundsException e) {
                // A missing goods entry for the row or a missing key leaves the row's amounts as
                // they were, but the totals below still refresh.
                e.printStackTrace();
            }

            // Grand totals and the item list are rebuilt only when both quantity and goods name
            // are filled.
            if (!edtquantity.getText().toString().trim().isEmpty()
                    && !autoCompleteTextView.getText().toString().trim().isEmpty()) {
                addInList();
                productList();
            }

        }

    }

    //collect the product rows for the request
    private void productList() {

        // Builds one item object per row, reading the row's fields and taking HSN code and id from
        // lstInvoiceGoods at the same index; a row without a goods entry throws and is left out by
        // the catch.
        int view5 = layoutAddItem.getChildCount();
        if (view5 > 0) {
            lstProductOnvoice = new ArrayList<>();

            for (int k = 0; k < view5; k++) {
                try {
                    View products = layoutAddItem.getChildAt(k);
                    JSONObject object = new JSONObject();
                    object.putOpt("goods_name", ((AutoCompleteTextView) products.findViewById(R.id.autoCompleteTextView1)).getText().toString().trim());
                    object.putOpt("HSN_code",lstInvoiceGoods.get(k).getString("hsn_code"));
                    object.putOpt("product_id",lstInvoiceGoods.get(k).getString("id"));
                    object.putOpt("UOM", ((EditText) products.findViewById(R.id.edt_uom)).getText().toString().trim());
                    object.putOpt("quantity", ((EditText) products.findViewById(R.id.edt_quntity)).getText().toString().trim());
                    object.putOpt("purchase_price", ((EditText) products.findViewById(R.id.edt_rate)).getText().toString().trim());
                    // amount is sent as an empty string for every item.
                    object.putOpt("amount", "");
                    // gst_ratio is sent without the percent sign, as in calculationFinal.
                    object.putOpt("gst_ratio", ((EditText) products.findViewById(R.id.edt_gst_percentage)).getText().toString().trim().replace("%",""));
                    object.putOpt("discount", ((EditText) products.findViewById(R.id.edt_discount)).getText().toString().trim());
                    object.putOpt("taxable_value", ((EditText) products.findViewById(R.id.edt_tax_value)).getText().toString().trim());
                    object.putOpt("CGST_value", ((EditText) products.findViewById(R.id.edt_cgst)).getText().toString().trim());
                    object.putOpt("SCGST_value", ((EditText) products.findViewById(R.id.edt_sgst)).getText().toString().trim());
                    object.putOpt("IGST_value", ((EditText) products.findViewById(R.id.edt_igst)).getText().toString().trim());
                    object.putOpt("total_amount", ((EditText) products.findViewById(R.id.edt_total)).getText().toString().trim());
                    lstProductOnvoice.add(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    //add values in list and show the totals
    private void addInList() {

        // Rebuilds the per-row figures and writes three sums. For example, rows taxed 48.60 and
        // 9.00 show a total tax of 57.60.
        int view_index_0_1 = layoutAddItem.getChildCount();
        if (view_index_0_1 > 0) {
            lstGrandTotal = new ArrayList<>();


            for (int k = 0; k < view_index_0_1; k++) {
                try {
                    View grandTotal = layoutAddItem.getChildAt(k);
                    JSONObject object = new JSONObject();

                    // Within the same state the row tax is twice the CGST field, since CGST and
                    // SGST hold equal halves; an empty CGST field fails to parse and that row is
                    // left out.
                    if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                        object.putOpt("GrandTax", (2 * (Double.parseDouble(((EditText) grandTotal.findViewById(R.id.edt_cgst)).getText().toString().trim()))));
                    } else {
                        object.putOpt("GrandTax", ((EditText) grandTotal.findViewById(R.id.edt_igst)).getText().toString().trim());
                    }

                    object.putOpt("GrandTaxable", ((EditText) grandTotal.findViewById(R.id.edt_tax_value)).getText().toString().trim());
                    object.putOpt("GrandTotal", ((EditText) grandTotal.findViewById(R.id.edt_total)).getText().toString().trim());
                    lstGrandTotal.add(object);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every row value is parsed as a number; one non-numeric entry, such as an empty
            // taxable value, throws and the catch leaves the total views showing their previous
            // values.
            try {
                Double gstTaxSum = 0.0, gstTaxableSum = 0.0, grandTotal = 0.0;
                for (int y = 0; y < lstGrandTotal.size(); y++) {

                    Log.e("GrandTax ", "" + lstGrandTotal.get(y).getString("GrandTax"));
                    Log.e("GrandTaxable ", "" + lstGrandTotal.get(y).getString("GrandTaxable"));
                    Log.e("GrandTotal ", "" + lstGrandTotal.get(y).getString("GrandTotal"));
                    gstTaxSum = gstTaxSum + Double.parseDouble(lstGrandTotal.get(y).getString("GrandTax"));
                    gstTaxableSum = gstTaxableSum + Double.parseDouble(lstGrandTotal.get(y).getString("GrandTaxable"));
                    grandTotal = grandTotal + Double.parseDouble(lstGrandTotal.get(y).getString("GrandTotal"));
                    Log.e("GrandTotal final  ", "" + grandTotal);

                }

                Log.e("GrandTotal final f  ", "" + grandTotal);
                ((TextView) findViewById(R.id.totalTax)).setText(String.format("%.2f", gstTaxSum));
                ((TextView) findViewById(R.id.totalTaxable)).setText(String.format("%.2f", gstTaxableSum));
                ((TextView) findViewById(R.id.totalAmount)).setText(String.format("%.2f", grandTotal));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds a row after the row at child_pos once that row has quantity, discount and goods name.
     * The new row is appended at the end, so child_pos plus one is its index only when child_pos
     * is the last row.
     */
    private void validateProduct(int child_pos) {

        View childCons = layoutAddItem.getChildAt(child_pos);
        Log.e("i value", "" + child_pos);
        if (((EditText) childCons.findViewById(R.id.edt_quntity)).getText().toString().trim().isEmpty() || ((EditText) childCons.findViewById(R.id.edt_discount)).getText().toString().trim().isEmpty() ||
                ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)).getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, mContext.getString(R.string.Fill_Above_Field_First), Toast.LENGTH_SHORT).show();
            Log.e("INSIDE", "EMPTY");
            return;
        } else {
            Log.e("Inside", "else");

            View addView = getLayoutInflater().inflate(R.layout.row_add_purchase_invoice, null);
            layoutAddItem.addView(addView);
            addDynamicView(child_pos + 1);
        }

    }

    private boolean checkGeneralDetailsValidation() {
        // Only the invoice number is required here; the header is painted red with a toast when it
        // is empty, and green otherwise.
        boolean isMandotaryFieldsFilled = true;

        if (((EditText) findViewById(R.id.edt_invoice)).getText().toString().trim().isEmpty()) {
            isMandotaryFieldsFilled = false;
            toastHelper("" + mContext.getString(R.string.Invoice_Number_Alert));
            findViewById(R.id.tvGeneralDetails).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvGeneralDetails).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        return isMandotaryFieldsFilled;
    }

    private boolean checkFreigtValidation() {
        // Place of supply is the only required freight field; an empty one gives a toast and a red
        // header.
        boolean isMandotaryFieldsFilled = true;
        if (((EditText) findViewById(R.id.edt_plceOfSupply)).getText().toString().trim().length() == 0) {
            isMandotaryFieldsFilled = false;
            toastHelper("" + mContext.getString(R.string.Place_Of_Supply_Alert));
            findViewById(R.id.tvFreightDetails).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvFreightDetails).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }

        return isMandotaryFieldsFilled;
    }

    private boolean checkAccountingValidation() {
        // A credit limit is required only while the credit switch is on; with the switch off the
        // header is painted green at once.
        boolean isMandotaryFieldsFilled = true;


        if (((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).isChecked()) {
            if (((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim().length() == 0) {
                isMandotaryFieldsFilled = false;
                toastHelper("" + mContext.getString(R.string.Credit_Limit_Alert));
                findViewById(R.id.tvAccountingInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            } else {
                findViewById(R.id.tvAccountingInfo).setBackground(getResources().getDrawable(R.drawable.field_complted));
            }

        } else {
            findViewById(R.id.tvAccountingInfo).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }

        return isMandotaryFieldsFilled;
    }

    private boolean checkMandatoryFields() {
        // Returns true when something is missing, the reverse of what the name suggests. Only the
        // general and freight sections are checked, and each failing section has already shown its
        // own toast before the summary toast.
        int errorCount = 0;
        if (!checkGeneralDetailsValidation()) {
            errorCount++;
            findViewById(R.id.tvGeneralDetails).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvGeneralDetails).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }
        if (!checkFreigtValidation()) {
            errorCount++;
            findViewById(R.id.tvFreightDetails).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvFreightDetails).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }
        // A single summary toast follows however many sections failed.
        if (errorCount > 0) {
            Toast.makeText(mContext, mContext.getString(R.string.mandatory_fill), Toast.LENGTH_SHORT).show();
            return true;

        }
        return false;
    }

    private void validation() {
        // Header fields are checked first; only then is the goods row in childone checked.
        if (checkMandatoryFields()) {
            return;

        } else {

            // The checked row must have a goods name, quantity and discount, and a taxable value
            // other than "0.00"; otherwise the product header turns red.
            if (((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).getText().toString().trim().isEmpty() || ((EditText) childone.findViewById(R.id.edt_quntity)).getText().toString().trim().isEmpty() ||
                    ((EditText) childone.findViewById(R.id.edt_tax_value)).getText().toString().trim().equals("0.00") || ((EditText) childone.findViewById(R.id.edt_discount)).getText().toString().trim().isEmpty()) {
                ((TextView) findViewById(R.id.tvProductDetails)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                toastHelper("" + mContext.getString(R.string.mandatory_fill));
                return;
            } else {
                try {
                    // Builds the request from the form, the stored customer JSON, the displayed
                    // totals and the item list.
                    JSONObject json_user = new JSONObject();
                    JSONObject jsonObjCustomerDetail = new JSONObject(PreferenceClass.getStringPreferences(mContext, "customer_detail_object"));
                    json_user.putOpt("customer_id",jsonObjCustomerDetail.getJSONObject("user").getInt("id"));
                    json_user.putOpt("invoice_number", ((EditText) findViewById(R.id.edt_invoice)).getText().toString().trim());
                    json_user.putOpt("date_invoice", ((EditText) findViewById(R.id.edt_invoiceDate)).getText().toString().trim());
                    if (((RadioButton) findViewById(R.id.radio_button_reverse_yes)).isChecked()) {
                        json_user.putOpt("is_reverse_charges", "0");
                    } else {
                        json_user.putOpt("is_reverse_charges", "1");
                    }
                    json_user.putOpt("state", state);
                    json_user.putOpt("transport_mode", ((EditText) findViewById(R.id.edt_transPortMode)).getText().toString().trim());
                    json_user.putOpt("vehicle_number", ((EditText) findViewById(R.id.edt_vehicleNumber)).getText().toString().trim());
                    json_user.putOpt("date_of_supply", ((EditText) findViewById(R.id.edt_dateOfSupply)).getText().toString().trim());
                    json_user.putOpt("place_of_supply", ((EditText) findViewById(R.id.edt_plceOfSupply)).getText().toString().trim());
                    json_user.putOpt("company_name", jsonObjCustomerDetail.getJSONObject("company_info").getString("company_name"));
                    // The GST number falls back to the Not_Applicable string when gst_info holds
                    // null.
                    if (jsonObjCustomerDetail.getString("gst_info").equals(null) || jsonObjCustomerDetail.getString("gst_info").equals("null")) {
                        json_user.putOpt("gst_number", mContext.getString(R.string.Not_Applicable));
                    } else {
                        json_user.putOpt("gst_number", jsonObjCustomerDetail.getJSONObject("gst_info").getString("gst_number"));
                    }
                    json_user.putOpt("payment_status", jsonObjCustomerDetail.getJSONObject("user").getString("customer_type"));
                    json_user.putOpt("current_balance", jsonObjCustomerDetail.getJSONObject("user").getString("current_balance"));
                    // Tax, taxable and total amounts are sent as the text shown in the total
                    // views, as formatted by addInList.
                    json_user.putOpt("tax_amount", ((TextView) findViewById(R.id.totalTax)).getText().toString().trim());
                    json_user.putOpt("taxable_amount", ((TextView) findViewById(R.id.totalTaxable)).getText().toString().trim());
                    json_user.putOpt("invoice_total_amount", ((TextView) findViewById(R.id.totalAmount)).getText().toString().trim());
                    json_user.putOpt("order_reference_number", ((EditText) findViewById(R.id.edt_orderReferense)).getText().toString().trim());

                    // The credit switch decides the sale mode; the credit days text is sent in
                    // both cases and may be empty.
                    if (((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).isChecked()) {
                        json_user.putOpt("sale_on", "Credit");

                    } else {
                        json_user.putOpt("sale_on", "Cash");
                    }
                    json_user.putOpt("credit_no_of_days", ((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim());
                    json_user.putOpt("mode_of_payment", ((Spinner) findViewById(R.id.sp_payment_type)).getSelectedItem().toString().trim());


                    // Items come from lstProductOnvoice as last rebuilt by productList.
                    json_user.putOpt("items", new JSONArray(lstProductOnvoice));

                    Log.e("JSON OBJECT", "" + json_user);
                    JSONObject json_usr = new JSONObject(PreferenceClass.getStringPreferences(mContext, "customer_detail_object"));
                    Log.e("Total amount is","" +(Double.parseDouble(((TextView) findViewById(R.id.totalAmount)).getText().toString().trim())));
                    // A total above the user's credit_limit opens a confirmation dialog instead of
                    // saving; for example a total of 318.60 against a limit of 300 asks first.
                    if ((Double.parseDouble(((TextView) findViewById(R.id.totalAmount)).getText().toString().trim()))>(Double.parseDouble(json_usr.getJSONObject("user").getString("credit_limit")))){
                        creditLimitdialog(json_user);
                        return;
                    }
                    // Without a detected connection nothing is posted and a toast is shown.
                    if (new ConnectionDetector(mContext).isConnectingToInternet()) {
                        saveData(json_user);
                    }else {
                        Toast.makeText(mContext,""+mContext.getString(R.string.Check_Internet),Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void creditLimitdialog(final JSONObject json_user) {
        // The confirmation dialog has no title and cannot be cancelled by back or an outside tap,
        // so one of its two buttons must close it.
        final Dialog credidialog = new Dialog(mContext);
        credidialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        credidialog.setContentView(R.layout.credit_limit_dailog);
        credidialog.setCancelable(false);

        Button btnOk = (Button) credidialog. findViewById(R.id.btnOk);
        Button btnCancel = (Button) credidialog.findViewById(R.id.btnCancel);
        credidialog.show();

        // OK posts the same request the direct path would, when online, and then closes the
        // dialog.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new ConnectionDetector(mContext).isConnectingToInternet()) {
                    saveData(json_user);
                }else {
                    Toast.makeText(mContext,""+mContext.getString(R.string.Check_Internet),Toast.LENGTH_SHORT).show();
                }

                credidialog.dismiss();
            }
        });
        // Cancel only closes the dialog; the form stays as filled so the user can change it.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                credidialog.dismiss();
            }
        });
    }

    private void saveData(final JSONObject json_user) {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // Posts the invoice JSON with a JSON content type and the stored auth token in the
        // Authorization header.
        String saveData_url = "http://203.0.113.10/~appuser/MyGST/public/api/setPurchases";
        AQuery androidQuery = new AQuery(this);
        System.out.println("URL is: " + saveData_url);
        System.out.println("JsonObject is: " + json_user);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                Log.e("Request JsonObject ", "" + String.valueOf(json_user));
                Log.e("Status ", "" + status.getCode());
                Log.e("Json Object ", "" + object);

                try {
                    if (status.getCode() == 200) {
                        // A "fail" status shows the server's message and leaves the form open for
                        // changes.
                        if (Objects.equals(object.getString("status"), "fail")) {
                           Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // On success the details screen is opened for the year and month of
                            // the last picked date; the month is shifted by one to run from 1 to
                            // 12. A preference flag is set and this screen closes.
                            JSONObject jsonObjectMonthYear = new JSONObject();
                            jsonObjectMonthYear.put("year", yearDP);
                            jsonObjectMonthYear.put("month", monthDP + 1);
                            startActivity(new Intent(CreatePurchaseInvoiceActivity.this, PurchaseDetailsActivityNew.class).putExtra("purchase_details_object",jsonObjectMonthYear.toString()));
                            PreferenceClass.setBooleanPreference(mContext, "customer_add_update", true);
                            Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else if (status.getCode() == 400) {
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        final Intent intent = new Intent(CreatePurchaseInvoiceActivity.this, LoginActivity.class);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        PreferenceClass.clearPreference(mContext);
                    } else {
                        // Any other status shows a generic server error, and the form stays open.
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        String authToken = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        androidQuery.post(saveData_url, json_user, JSONObject.class, cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("Authorization", "Bearer" + authToken));


    }

    /**
     * When the row's discount field gains or loses focus while empty it is set to "0", so the
     * add-row and save checks, which reject an empty discount, pass; this setText also fires the
     * discount watcher.
     */
    private void focusChange(final View childConstraint) {
        ((EditText) childConstraint.findViewById(R.id.edt_discount)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (((EditText) childConstraint.findViewById(R.id.edt_discount)).getText().toString().trim().isEmpty()) {
                    ((EditText) childConstraint.findViewById(R.id.edt_discount)).setText("0");
                }
            }
        });
    }


}
