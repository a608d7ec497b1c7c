/*
 * Builds and submits a sale invoice. It prefills company, numbering and date fields from stored
 * preferences, loads the user's in-stock goods with a GET request, and lets the user add product
 * rows whose tax and totals are recomputed whenever quantity, discount or product changes. Each
 * row is a view inflated into linearLayoutAddView and bound by addDynamicView to
 * GenericTextWatcher instances. The shared field pos_focus_child records which row was edited
 * last, so onItemClick and calculationFinal act on the matching entry of lstInvoiceGoods. After a
 * row calculation with both product and quantity, addInList sums every row into the footer totals
 * and productList rebuilds the per-row JSON items. Saving runs the section checks, builds one JSON
 * object from those items and totals, asks for confirmation when the total exceeds the user's
 * credit limit, and posts it with the stored bearer token.
 */
package com.torvavel.accounts.android.activity.sale;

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
 * Serves as the click listener for section headers, calendar icons, the save button and the
 * add/remove row buttons. It is also the item-selected listener for the payment spinner and the
 * item-click listener for every row's product suggestion box.
 */
public class CreateSaleInvoiceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Row view that validation() inspects before saving. addDynamicView sets it to the row it
     * binds last, and removing a row moves it to the new last row.
     */
    View childone;
    /**
     * gstRatioo and productId are overwritten by setGoodsInfo with the sale_tax_inclusive text and
     * goods_id of the product picked most recently.
     */
    String gstRatioo;
    int productId;
    /**
     * Company's registered state, read from the stored customer_detail_object in setUserDetails.
     * It is compared with the "state" preference to choose between the CGST/SGST pair and IGST. It
     * must be set before any row is bound or calculated, or equals() is called on null.
     */
    String state;
    /**
     * API method name that saveData appends to the base address, so it chooses which endpoint
     * receives the invoice.
     */
    String saveMethod = Constant.Methods.ADD_SALE_INVOICE;

    private Context mContext;
    private Toolbar mToolbar;

    /**
     * getGoodsByUser fills lstGoods and strLstGoodsName together, with the same in-stock goods in
     * the same order. Index p in the name list therefore identifies the JSON object at index p in
     * lstGoods, and onItemClick relies on this pairing.
     */
    private ArrayList<JSONObject> lstGoods = new ArrayList<>();
    private ArrayList<String> strLstGoodsName = new ArrayList<>();

    /**
     * Date the picker opens on, shared by both date fields. request_for_date chooses where the
     * picked date goes: 0 for the invoice date, 1 for the date of supply.
     */
    int yearDP, monthDP, dayDP, request_for_date = 0;

    Double valueTotal = 0.0,
            valueTotalTax = 0.0;
    Double tTax = 0.0;

    Double taxValueDefault = 0.0;
    Double cgstDefault = 0.0;
    Double igstDefault = 0.0;

    Double taxValue = 0.0;
    Double igst = 0.0;
    Double cgst = 0.0;
    Double sgst = 0.0;
    private LinearLayout layoutAddItem;
    /**
     * Chosen product JSON for each row, stored at the row's own index, so calculationFinal and
     * productList read row d's product with get(d). Reading an index past the end of the list
     * throws IndexOutOfBoundsException.
     */
    ArrayList<JSONObject> lstInvoiceGoods = new ArrayList<>();

    /**
     * addInList and productList rebuild these from scratch on every call, one entry per row. They
     * stay null until the first calculation that has both a product and a quantity.
     */
    ArrayList<JSONObject> lstGrandTotal, lstProductOnvoice;

    private ConnectionDetector cd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sale_invoice);
        mContext = this;
        cd = new ConnectionDetector(mContext);
        // All setup happens in initComponent, including the network request for goods, so mContext
        // and cd must be assigned first.
        initComponent();
    }


    private void initComponent() {
        // layoutAddItem must be found before defaultDynamicView inflates the first row into it.
        layoutAddItem = (LinearLayout) findViewById(R.id.linearLayoutAddView);

        setActionBar();
        selectPaymentType();
        setListner();
        visibleAllViews();
        // setUserDetails assigns the state field that addDynamicView reads, so it has to run
        // before defaultDynamicView. If its try block fails before state is assigned, binding the
        // first row calls equals on null.
        setUserDetails();
        // Binds row 0 before the goods arrive. Its suggestion adapter is built over
        // strLstGoodsName, which the request below fills once the response comes back.
        defaultDynamicView();

        // Without a connection no goods are loaded, so the suggestion lists stay empty and no
        // product can be picked in any row.
        if (cd.isConnectingToInternet()) {
            getGoodsByUser();
        } else {
            toastHelper("" + mContext.getString(R.string.Check_Internet));
        }

        // The picker opens on today's date until the user chooses another date in either field.
        initCurrentDate();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        Utility.showadd(mAdView);

    }


    /**
     * Calendar.MONTH is zero-based, the same form DatePickerDialog takes and returns, so monthDP
     * needs no adjustment here. saveData adds 1 when it sends the month onward.
     */
    private void initCurrentDate() {
        Calendar c = Calendar.getInstance();
        yearDP = c.get(Calendar.YEAR);
        monthDP = c.get(Calendar.MONTH);
        dayDP = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Only section headers, calendar icons, the save and add/remove controls, the spinner and the
     * credit-limit field are wired here. Row fields get their listeners in addDynamicView, and the
     * toolbar back icon gets its listener in setActionBar.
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
        ((EditText) findViewById(R.id.edt_creditLimit)).addTextChangedListener(new GenericTextWatcher((EditText) findViewById(R.id.edt_creditLimit)));
    }

    @Override
    public void onClick(View v) {
        // Each collapsible section switches between GONE and VISIBLE based on isShown(), and the
        // header arrow is swapped to match. isShown() is also false when an ancestor is hidden.
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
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

                // The check only colours the General Details header and may show a toast. The
                // freight section toggles whatever it returns.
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

                // Opening a later section re-checks every earlier one in order, so each invalid
                // earlier section shows its own toast. Their return values are ignored here.
                checkGeneralDetailsValidation();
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

                checkGeneralDetailsValidation();
                checkFreigtValidation();
                checkAccountingValidation();

                if (((LinearLayout) findViewById(R.id.linearLayoutAddView)).isShown()) {
                    ((LinearLayout) findViewById(R.id.linearLayoutAddView)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvProductDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    ((LinearLayout) findViewById(R.id.linearLayoutAddView)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvProductDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;

            case R.id.btn_saveInvoice:
                Log.e("Save ", "Invoice clicked");
                // Save goes through validation, which ends in a credit-limit dialog, a direct
                // post, or a toast naming what is missing.
                validation();
                break;

            case R.id.img_calenderInvoice:
                // 0 sends the picked date to the invoice-date field.
                request_for_date = 0;
                showDateDailog();
                break;


            case R.id.img_calenderDateOfSupply:
                // 1 sends the picked date to the date-of-supply field.
                request_for_date = 1;
                showDateDailog();
                break;
            case R.id.tv_addView:

                // A new row is added only when the current last row has quantity, discount and
                // product filled. Example: with 2 rows, i is 2, the check reads row 1, the new row
                // lands at index 2, and the loop calls addDynamicView for indices 1 and 2, the
                // last being the new row.
                int i = layoutAddItem.getChildCount();
                Log.e("view_index_0", "" + i);

                View childOneLast = layoutAddItem.getChildAt(i - 1);
                Log.e("i value", "" + i);

                if (!(((EditText) childOneLast.findViewById(R.id.edt_quntity)).getText().toString().isEmpty()) &&
                        !(((EditText) childOneLast.findViewById(R.id.edt_discount)).getText().toString().isEmpty()) &&
                        !(((AutoCompleteTextView) childOneLast.findViewById(R.id.autoCompleteTextView1)).getText().toString().isEmpty())) {


                    // i is at least 1 here, because defaultDynamicView adds row 0 and removal
                    // always keeps one row.
                    if (i > 0) {
                        Log.e("Inside g", "" + i);
                        View rowView = getLayoutInflater().inflate(R.layout.row_add_sale_invoice_new, null);
                        layoutAddItem.addView(rowView);


                        for (int g = 0; g < i; g++) {
                            Log.e("Inside i", "" + g);
                            addDynamicView(g + 1);
                        }

                    }

                    Log.e("Inside", "else");
                } else {
                    // Shown when any of the three required fields in the last row is empty. No row
                    // is added.
                    Toast.makeText(mContext, mContext.getString(R.string.Fill_Above_Field_First), Toast.LENGTH_SHORT).show();
                    Log.e("INSIDE", "EMPTY");
                }
                break;
            case R.id.tv_removeView:
                // The first row is never removed, because removal needs at least two rows.
                if (layoutAddItem.getChildCount() > 1) {
                    layoutAddItem.removeViewAt(layoutAddItem.getChildCount() - 1);
                    // childone moves to the new last row, so validation checks a row that still
                    // exists.
                    childone = layoutAddItem.getChildAt(layoutAddItem.getChildCount() - 1);

                    int e = layoutAddItem.getChildCount();
                    if (e > 0) {

                        for (int r = 0; r < e; r++) {


                            lstGrandTotal.remove(r);


                            lstProductOnvoice.remove(r);
                            addInList();

                            productList();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The payment spinner needs no reaction when its selection changes. validation reads its
        // value with getSelectedItem when it builds the invoice.
        int spinnerId = parent.getId();
        switch (spinnerId) {
            case R.id.sp_payment_type:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Prefills the header fields from the JSON in the customer_detail_object preference. Any
     * missing key throws JSONException, and the catch then leaves the remaining fields and the
     * switch listener unset.
     */
    void setUserDetails() {
        try {
            JSONObject object = new JSONObject(PreferenceClass.getStringPreferences(mContext, "customer_detail_object"));
            ((TextView) findViewById(R.id.tv_name)).setText(object.getJSONObject("user").getString("name"));
            ((TextView) findViewById(R.id.tv_cmpny_name)).setText(object.getJSONObject("company_info").getString("company_name"));


            // The invoice number is one past the stored last number, or 1 when the stored value is
            // 0. For example, a stored 41 shows 42.
            if (PreferenceClass.getIntegerPreferences(mContext, "last_sale_invocie_number") == 0) {
                ((EditText) findViewById(R.id.edt_invoice)).setText("1");

            } else {
                ((EditText) findViewById(R.id.edt_invoice)).setText("" + String.valueOf(PreferenceClass.getIntegerPreferences(mContext, "last_sale_invocie_number") + 1));
            }


            ((EditText) findViewById(R.id.edt_invoiceDate)).setText("" + Utility.getCurrentDate());
            ((RadioButton) findViewById(R.id.radio_button_reverse_no)).setChecked(true);


            // state is assigned here, after the name and company lookups, so a failure in those
            // lookups leaves it null.
            state = object.getJSONObject("company_info").getString("reg_state");

            ((EditText) findViewById(R.id.edt_state)).setText("" + object.getJSONObject("company_info").getString("reg_state"));

            ((EditText) findViewById(R.id.edt_transPortMode)).setText(R.string.By_Road);
            ((EditText) findViewById(R.id.edt_dateOfSupply)).setText("" + Utility.getCurrentDate());

            // Place of supply uses other_reg_city_name only when is_other_reg_city is exactly "Y".
            // Any other value falls back to reg_city.
            if (object.getJSONObject("company_info").getString("is_other_reg_city").equals("Y")) {
                ((EditText) findViewById(R.id.edt_plceOfSupply)).setText("" + object.getJSONObject("company_info").getString("other_reg_city_name"));
            } else {
                ((EditText) findViewById(R.id.edt_plceOfSupply)).setText("" + object.getJSONObject("company_info").getString("reg_city"));
            }


            ((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The credit-limit input is visible only while the switch is on.
                    // checkAccountingValidation requires a value only in that state, and
                    // validation sends sale_on as Credit.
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

    private void visibleAllViews() {
        // Sections start expanded, so the first tap on each header collapses it.
        findViewById(R.id.rltv_generalDetails).setVisibility(View.VISIBLE);
        findViewById(R.id.rltv_freightDetails).setVisibility(View.VISIBLE);
        findViewById(R.id.rltv_accountingDetails).setVisibility(View.VISIBLE);
    }

    private void getGoodsByUser() {
        // The progress dialog stays up until the response callback dismisses it.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        AQuery aQuery = new AQuery(mContext);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                // The dialog is dismissed before the status is checked, so it closes on failures
                // as well as on success.
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }

                // Both lists are cleared together before refilling, which keeps their indexes
                // aligned. On any status other than 200 they stay empty.
                lstGoods.clear();
                strLstGoodsName.clear();

                if (status.getCode() == 200) {
                    try {
                        // Only a status of "success" fills the lists. Any other value shows the
                        // server-error toast.
                        if (object.getString("status").equals("success")) {

                            JSONArray detailsArray = object.getJSONArray("details");

                            if (detailsArray.length() > 0 && detailsArray != null) {
                                for (int i = 0; i < detailsArray.length(); i++) {
                                    JSONObject obj = detailsArray.getJSONObject(i);

                                    // only goods that are still in stock can be invoiced
                                    if (obj.getInt("balance_instock") > 0) {
                                        // The name and the object are added in the same step, so
                                        // the two lists keep the same length and order even though
                                        // out-of-stock goods are skipped.
                                        strLstGoodsName.add(obj.getString("name"));
                                        lstGoods.add(obj);
                                    }
                                }
                            } else {
                                // An empty details array gets an alert asking the user to add
                                // goods first.
                                AlertWithOk(mContext, "No goods added ! Please add goods before creating invoice." );
                            }


                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.method(AQuery.METHOD_GET);

        // The stored token goes into the Authorization header. The callback above runs once the
        // GET completes.
        String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        aQuery.ajax("http://203.0.113.10/~appuser/MyGST/public/api/getProductByUserId", JSONObject.class, callback.header("Authorization", "Bearer" + token));
    }


    /**
     * Puts the custom actionbar_title view in place of the default title and wires the toolbar's
     * back icon to onClick, which finishes the activity.
     */
    private void setActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_add_vice);
        setSupportActionBar(mToolbar);
        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(mContext.getString(R.string.Tax_Invoice));
        mToolbar.findViewById(R.id.imgBack).setOnClickListener(this);
        // getSupportActionBar returns the toolbar's bar here because setSupportActionBar was just
        // called with it.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setHomeButtonEnabled(false);
    }


    /**
     * Opens on yearDP/monthDP/dayDP, which hold the last date picked in either field. Switching
     * between the two fields therefore starts from the other field's date.
     */
    private void showDateDailog() {
        new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                yearDP = year;
                monthDP = month;
                dayDP = day;
                // Date's year argument counts from 1900, and its month is zero-based like the
                // picker's month. Subtracting 1900 and passing month and day unchanged gives the
                // chosen calendar day.
                Date date = new Date(yearDP - 1900, monthDP, dayDP);

                String dateString = Constant.DateFormateApplication.SIMPLE_DATE_FORMATE.format(date);
                Log.e("Date Is", "" + dateString);


                // request_for_date 0 writes the invoice date, and any other value writes the date
                // of supply. The cursor is then moved to the end of the new text.
                if (request_for_date == 0) {
                    ((EditText) findViewById(R.id.edt_invoiceDate)).setText(dateString);
                    ((EditText) findViewById(R.id.edt_invoiceDate)).setSelection(dateString.length());
                } else {
                    ((EditText) findViewById(R.id.edt_dateOfSupply)).setText(dateString);
                    ((EditText) findViewById(R.id.edt_dateOfSupply)).setSelection(dateString.length());
                }
            }
        }, yearDP, monthDP, dayDP).show();
    }

    /**
     * Expects day, month and year separated by dashes, in that order. Fewer than three parts
     * throws ArrayIndexOutOfBoundsException, and non-digit parts throw NumberFormatException.
     */
    private void setDateParams(String date) {
        String[] dateString = date.split("-");
        yearDP = Integer.parseInt(dateString[2]);
        monthDP = Integer.parseInt(dateString[1]);
        dayDP = Integer.parseInt(dateString[0]);
        showDateDailog();
    }


    /**
     * The payment options are a fixed list of three. The text of the chosen option is sent as
     * mode_of_payment.
     */
    private void selectPaymentType() {
        try {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("Cash");
            arrayList.add("Cheque");
            arrayList.add("Card");
            ((Spinner) findViewById(R.id.sp_payment_type)).setOnItemSelectedListener(this);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_payment_type)).setAdapter(dataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates one row into the layout, then calls addDynamicView for each child index currently
     * present.
     */
    private void defaultDynamicView() {
        View rowView = getLayoutInflater().inflate(R.layout.row_add_sale_invoice_new, null);
        layoutAddItem.addView(rowView);

        for (int g = 0; g < layoutAddItem.getChildCount(); g++) {
            addDynamicView(g);
        }


    }


    /**
     * Binds row i. It sets up discount focus handling, chooses which tax columns are visible,
     * attaches product suggestions, and adds three watchers for quantity, discount and product.
     * The three watchers share the row's field references and index i.
     */
    void addDynamicView(int i) {
        AutoCompleteTextView autoCompleteTextView;
        EditText edtquantity, edtPrice, edtDiscount, edtTaxValue, edtTotal, edtCgstDefault, edtSgstDefault, edtIgstDefault;
        Log.e("Inside 1", "dynamic");

        final View childCons = layoutAddItem.getChildAt(i);
        focusChange(childCons);

        // childone ends up pointing at the last row bound, which is the row validation inspects.
        childone = childCons;

        // In the same state the CGST/SGST columns show; in a different state IGST shows.
        // calculationFinal and addInList make the same comparison, so a row's visible fields match
        // the values they receive.
        if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
            ((LinearLayout) childCons.findViewById(R.id.ll_cgst)).setVisibility(View.VISIBLE);
            ((LinearLayout) childCons.findViewById(R.id.ll_igst)).setVisibility(View.GONE);

        } else {
            ((LinearLayout) childCons.findViewById(R.id.ll_cgst)).setVisibility(View.GONE);
            ((LinearLayout) childCons.findViewById(R.id.ll_igst)).setVisibility(View.VISIBLE);
        }


        // The adapter is built over the shared strLstGoodsName list. Picks go to the activity's
        // onItemClick, which finds the row through pos_focus_child.
        ArrayAdapter<String> ArrayAdapter = new ArrayAdapter<String>(CreateSaleInvoiceActivity.this, android.R.layout.select_dialog_item, strLstGoodsName);

        ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)).setThreshold(1);//will start working from first character

        ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)).setAdapter(ArrayAdapter);

        ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)).setOnItemClickListener(CreateSaleInvoiceActivity.this);


        autoCompleteTextView = (AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1);
        edtquantity = (EditText) childCons.findViewById(R.id.edt_quntity);
        edtPrice = (EditText) childCons.findViewById(R.id.edt_rate);
        edtDiscount = (EditText) childCons.findViewById(R.id.edt_discount);


        edtTaxValue = (EditText) childCons.findViewById(R.id.edt_tax_value);
        edtTotal = (EditText) childCons.findViewById(R.id.edt_total);
        edtCgstDefault = (EditText) childCons.findViewById(R.id.edt_cgst);
        edtSgstDefault = (EditText) childCons.findViewById(R.id.edt_sgst);
        edtIgstDefault = (EditText) childCons.findViewById(R.id.edt_igst);
        ((EditText) childCons.findViewById(R.id.edt_quntity)).addTextChangedListener(new GenericTextWatcher(i, edtquantity, childCons, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal));
        ((EditText) childCons.findViewById(R.id.edt_discount)).addTextChangedListener(new GenericTextWatcher(i, edtDiscount, childCons, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal));
        ((AutoCompleteTextView) childCons.findViewById(R.id.autoCompleteTextView1)).addTextChangedListener(new GenericTextWatcher(i, autoCompleteTextView, childCons, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal));


    }


    /**
     * Index of the row edited last, set by every row watcher's beforeTextChanged. It is -1 until
     * the first edit, and onItemClick ignores picks while it is -1. Typing in a row's product box
     * fires beforeTextChanged before the suggestion list appears, so a pick lands on that row.
     */
    int pos_focus_child = -1;

    /**
     * There is one instance per watched field. afterTextChanged switches on the watched view's id,
     * so the same class handles quantity, discount, product and credit-limit input.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;
        int child_pos;
        View childCons;
        AutoCompleteTextView autoCompleteTextView;
        EditText edtquantity, edtPrice, edtDiscount, edtTaxValue, edtTotal, edtCgstDefault, edtSgstDefault, edtIgstDefault;

        /**
         * Used only for the credit-limit field. The row references stay null, and the
         * edt_creditLimit case reads none of them.
         */
        private GenericTextWatcher(View view) {
            this.view = view;
        }

        /**
         * child_pos is the row index, view is the field this watcher listens to, and the other
         * references belong to the same row.
         */
        private GenericTextWatcher(int pos, View view, View cons, AutoCompleteTextView autoCompleteTextView, EditText edtquantity, EditText edtPrice, EditText edtDiscount, EditText edtTaxValue, EditText edtCgstDefault, EditText edtSgstDefault, EditText edtIgstDefault, EditText edtTotal) {

            this.child_pos = pos;
            this.view = view;
            this.childCons = cons;
            this.autoCompleteTextView = autoCompleteTextView;
            this.edtquantity = edtquantity;
            this.edtPrice = edtPrice;
            this.edtTaxValue = edtTaxValue;
            this.edtDiscount = edtDiscount;
            this.edtCgstDefault = edtCgstDefault;
            this.edtSgstDefault = edtSgstDefault;
            this.edtIgstDefault = edtIgstDefault;
            this.edtTotal = edtTotal;

        }


        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Runs before every edit, so afterTextChanged for the same edit sees pos_focus_child
            // equal to this row's index.
            pos_focus_child = child_pos;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edt_quntity:
                    try {

                        // A quantity is accepted only after a product is chosen. Otherwise the
                        // quantity field is cleared.
                        if (!autoCompleteTextView.getText().toString().isEmpty()) {


                            if (editable.toString().trim().length() > 0) {
                                // A quantity of exactly "0" sets the discount to "0", which fires
                                // the discount watcher. The quantity check below then skips its
                                // own calculation.
                                if (editable.toString().equals("0")) {
                                    edtDiscount.setText("0");
                                }
                            }


                            // Calculation runs for any non-empty quantity other than the exact
                            // text "0". Texts such as "00" still reach calculationFinal.
                            if (!edtquantity.getText().toString().equals("0"))
                                if (edtquantity.getText().toString().length() > 0) {
                                    calculationFinal(pos_focus_child, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal);
                                }
                        } else {
                            edtquantity.getText().clear();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.edt_discount:
                    // Discount handling runs when either a product or a quantity is present. With
                    // a product the row is recalculated; without one the discount is cleared.
                    if (!autoCompleteTextView.getText().toString().isEmpty() || !edtquantity.getText().toString().isEmpty()) {
                        if (!autoCompleteTextView.getText().toString().isEmpty()) {
                            Log.e("ID IfgfdS", "" + view.getId());
                            if (editable.toString().trim().length() > 0) {
                                // A leading dot is rewritten as "0.", so ".5" becomes "0.5".
                                // setText runs this watcher again, which then finds no leading
                                // dot, and the cursor is put back at the end.
                                if ((edtDiscount.getText().toString().startsWith("."))) {
                                    edtDiscount.setText(edtDiscount.getText().toString().replace(".", "0."));
                                    edtDiscount.setSelection(edtDiscount.getText().toString().length());
                                    calculationFinal(pos_focus_child, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal);
                                } else {
                                    calculationFinal(pos_focus_child, autoCompleteTextView, edtquantity, edtPrice, edtDiscount, edtTaxValue, edtCgstDefault, edtSgstDefault, edtIgstDefault, edtTotal);
                                }
                            }
                        } else {
                            edtDiscount.getText().clear();
                        }
                    }
                    // The same leading-dot rewrite also runs when neither a product nor a quantity
                    // is set.
                    if ((edtDiscount.getText().toString().startsWith("."))) {
                        edtDiscount.setText(edtDiscount.getText().toString().replace(".", "0."));
                        edtDiscount.setSelection(edtDiscount.getText().toString().length());
                    }
                    // A two-character discount that starts with 0 and has no dot loses its zeros.
                    // For example, "05" becomes "5" and "00" becomes empty.
                    if ((edtDiscount.getText().toString().length() == 2) && (edtDiscount.getText().toString().startsWith("0")) && !(edtDiscount.getText().toString().contains("."))) {
                        edtDiscount.setText(edtDiscount.getText().toString().replace("0", ""));
                        edtDiscount.setSelection(edtDiscount.getText().toString().length());
                    }
                    break;
                case R.id.edt_creditLimit:
                    // Any non-blank credit limit marks the accounting header as completed.
                    // Clearing the field does not change the header here.
                    if (((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim().length() > 0) {
                        findViewById(R.id.tvAccountingInfo).setBackground(getResources().getDrawable(R.drawable.field_complted));
                    }
                    break;
                case R.id.autoCompleteTextView1:
                    Log.e("AutoCompleteTextView", autoCompleteTextView.getText().toString());
                    // Clearing the product resets the row. Quantity, total, unit, tax value and
                    // rate are emptied, the discount is set to "0", and the three tax fields are
                    // set to "0.0".
                    if (autoCompleteTextView.getText().toString().isEmpty()) {


                        Log.e("AutoCompleteTextView inside empty", autoCompleteTextView.getText().toString());

                        edtquantity.getText().clear();

                        edtDiscount.setText("0");
                        edtCgstDefault.setText("0.0");
                        edtSgstDefault.setText("0.0");
                        edtIgstDefault.setText("0.0");


                        edtTotal.getText().clear();
                        ((EditText) childCons.findViewById(R.id.edt_uom)).getText().clear();
                        edtTaxValue.getText().clear();
                        edtPrice.getText().clear();


                        break;
                    }
            }
        }
    }

    //*************************When Auto complete List Item Chnage**********//
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Finds the picked name in strLstGoodsName and stores the matching lstGoods object in the
        // focused row's slot of lstInvoiceGoods, replacing any earlier pick for that row. It then
        // fills the row from that object.
        String Value;
        Value = String.valueOf(parent.getItemAtPosition(position));
        try {
            String selectedProduct = String.valueOf(parent.getItemAtPosition(position));
            for (int p = 0; p < strLstGoodsName.size(); p++) {

                // Names are compared case-insensitively. If several names match, each match is
                // inserted at the same index in turn, so the last match ends up at
                // pos_focus_child.
                if (strLstGoodsName.get(p).equalsIgnoreCase(selectedProduct) && pos_focus_child > -1) {

                    // Removing first keeps one entry per row. When the row has no entry yet, the
                    // add appends. ArrayList.add(index) throws when pos_focus_child is greater
                    // than the list size, which happens when an earlier row has no product; the
                    // catch then skips filling the row.
                    if (lstInvoiceGoods.size() > pos_focus_child) {
                        lstInvoiceGoods.remove(pos_focus_child);
                        Log.e("pos_focus_child remove is", "" + pos_focus_child);
                    }
                    Log.e("LIST goods before is", "" + lstInvoiceGoods);
                    Log.e("pos_focus_child before is", "" + pos_focus_child);

                    lstInvoiceGoods.add(pos_focus_child, lstGoods.get(p));


                    Log.e("LIST goods after is", "" + lstInvoiceGoods);


                }
            }
            // The row view is found by pos_focus_child, the same index used for the list slot, so
            // the view and its data line up.
            setGoodsInfo(layoutAddItem.getChildAt(pos_focus_child), lstInvoiceGoods);
            Log.e("listgg is", "" + lstInvoiceGoods);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the row from list.get(pos_focus_child): unit, GST percentage text, and rate and tax
     * value (both the product's taxvalue to two decimals). The CGST/SGST or IGST field is filled
     * according to the state check. A missing key throws JSONException, and the row is left partly
     * filled.
     */
    private void setGoodsInfo(View childCons, ArrayList<JSONObject> list) {
        try {
            if (list != null) {


                if (list != null && list.size() > 0) {

                    int postion = pos_focus_child;
                    Log.e("lstInvoiceGoodsDetails inside", "" + list);
                    Log.e("lstInvoiceGoodsDetails inside", "" + list);

                    ((EditText) childCons.findViewById(R.id.edt_uom)).setText(list.get(postion).getString("udm"));
                    ((EditText) childCons.findViewById(R.id.edt_gst_percentage)).setText(list.get(postion).getString("sale_tax_inclusive"));

                    gstRatioo = list.get(postion).getString("sale_tax_inclusive");
                    productId = list.get(postion).getInt("goods_id");
                    ((EditText) childCons.findViewById(R.id.edt_rate)).setText(String.valueOf(String.format("%.2f", list.get(postion).getDouble("taxvalue"))));
                    ((EditText) childCons.findViewById(R.id.edt_tax_value)).setText(String.valueOf(String.format("%.2f", list.get(postion).getDouble("taxvalue"))));
                    ((EditText) childCons.findViewById(R.id.edt_discount)).setText("0");

                    // In the same state, the product's CGST_SGST value goes into both the CGST and
                    // SGST fields; otherwise its IGST value goes into the IGST field. These stored
                    // figures stay until calculationFinal replaces them with computed amounts.
                    if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {

                        ((LinearLayout) childCons.findViewById(R.id.ll_cgst)).setVisibility(View.VISIBLE);
                        ((LinearLayout) childCons.findViewById(R.id.ll_igst)).setVisibility(View.GONE);
                        Log.e("ON ITEM SELCTION", String.valueOf(list.get(postion).getDouble("CGST_SGST")));

                        ((EditText) childCons.findViewById(R.id.edt_cgst)).setText(String.valueOf(String.format("%.2f", list.get(postion).getDouble("CGST_SGST"))));
                        ((EditText) childCons.findViewById(R.id.edt_sgst)).setText(String.valueOf(String.format("%.2f", list.get(postion).getDouble("CGST_SGST"))));
                    } else {
                        Log.e("IGST value", "" + list.get(postion).getDouble("IGST"));
                        ((LinearLayout) childCons.findViewById(R.id.ll_cgst)).setVisibility(View.GONE);
                        ((LinearLayout) childCons.findViewById(R.id.ll_igst)).setVisibility(View.VISIBLE);
                        ((EditText) childCons.findViewById(R.id.edt_igst)).setText(String.valueOf(String.format("%.2f", list.get(postion).getDouble("IGST"))));
                    }
                    ((EditText) childCons.findViewById(R.id.edt_quntity)).getText().clear();
                    ((EditText) childCons.findViewById(R.id.edt_discount)).setText("0");

                    ((EditText) childCons.findViewById(R.id.edt_total)).getText().clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The listener fires on both gaining and losing focus. An empty discount is filled with "0"
     * whenever focus moves into or out of it.
     */
    private void focusChange(View childCons) {
        ((EditText) childCons.findViewById(R.id.edt_discount)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ((((EditText) childCons.findViewById(R.id.edt_discount)).getText().toString().isEmpty())) {
                    ((EditText) childCons.findViewById(R.id.edt_discount)).setText("0");
                }
            }
        });
    }


    /**
     * Computes one row from its product's taxvalue. Per-unit value is taxvalue minus discount,
     * taxable value is quantity times that, tax is taxable value times the GST percent / 100, and
     * total is taxable value plus tax. Example: taxvalue 100, discount 10, quantity 3 and "18%"
     * give 90 per unit, taxable 270.00, tax 48.6 (already two decimals) split as 24.30 CGST and
     * 24.30 SGST in the same state or 48.60 IGST otherwise, and total 318.60.
     */
    private void calculationFinal(int pos, AutoCompleteTextView atv, EditText edtQ, EditText edtP, EditText edtDiscount, EditText edtTv, EditText edtCgstDefault,
                                  EditText edtSgstDefault, EditText edtIgstDefault, EditText tDefault) {
        Double totalAmount = 0.0, taxAmount = 0.0;
        if (edtQ.getText().toString().trim().length() > 0) {

            Double taxb = 0.0, amount = 0.0;
            try {
                // pos must index a product already chosen for this row in lstInvoiceGoods.
                Double taxValue = lstInvoiceGoods.get(pos).getDouble("taxvalue");
                // The discount is an amount taken off each unit before multiplying by quantity. A
                // blank discount counts as none.
                if (edtDiscount.getText().toString().trim().length() > 0) {
                    double discont = Double.parseDouble(edtDiscount.getText().toString());
                    taxValue = taxValue - discont;
                }


                Log.e("TAXVALUE", "" + taxValue);

                Double taxableValue = Double.parseDouble(edtQ.getText().toString()) * taxValue;


                Log.e("taxbleValue", "" + taxableValue);

                edtTv.setText(String.format("%.2f", taxableValue));


                // The percentage text may carry a % sign, which is stripped before parsing. For
                // example, "18%" becomes 18.
                Double gstVal = (taxableValue) * Double.parseDouble(lstInvoiceGoods.get(pos).getString("sale_tax_inclusive").replace("%", "")) / 100;

                Log.e("gstV new ", "" + Utility.twoDecimalDouble(gstVal));

                // In the same state the tax is split in half between CGST and SGST. addInList
                // doubles CGST to get the row tax back.
                if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                    edtCgstDefault.setText(String.format("%.2f", (Utility.twoDecimalDouble(gstVal) / 2)));
                    edtSgstDefault.setText(String.format("%.2f", (Utility.twoDecimalDouble(gstVal) / 2)));
                } else {
                    edtIgstDefault.setText(String.format("%.2f", Utility.twoDecimalDouble(gstVal)));
                }

                Double totalAmountDefault = taxableValue + Utility.twoDecimalDouble(gstVal);
                Log.e("totalAmountDefault", "" + Utility.twoDecimalDouble(totalAmountDefault));
                tDefault.setText(String.format("%.2f", Utility.twoDecimalDouble(totalAmountDefault)));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Footer totals and the item list are rebuilt only when both quantity and product are
            // present.
            if (!(edtQ.getText().toString().isEmpty()) && !(atv.getText().toString().isEmpty())) {
                addInList();
                productList();
            }

        }
    }

    /**
     * Rebuilds lstProductOnvoice with one JSON item per row, from the row's fields plus hsn_code
     * and id from its lstInvoiceGoods entry. A row that throws, such as one without a chosen
     * product, is left out, so the item count can be lower than the row count.
     */
    void productList() {
        int a = layoutAddItem.getChildCount();

        if (a > 0) {
            lstProductOnvoice = new ArrayList<>();
            for (int d = 0; d < a; d++) {

                try {

                    View childd = layoutAddItem.getChildAt(d);

                    System.out.println("lstInvoiceGoods.get(i) isss: " + String.valueOf(lstInvoiceGoods.get(d)));


                    JSONObject pdobj = new JSONObject();
                    pdobj.putOpt("goods_name", ((AutoCompleteTextView) childd.findViewById(R.id.autoCompleteTextView1)).getText().toString());
                    pdobj.putOpt("HSN_code", lstInvoiceGoods.get(d).getString("hsn_code"));
                    pdobj.putOpt("product_id", lstInvoiceGoods.get(d).getString("id"));
                    pdobj.putOpt("UOM", ((EditText) childd.findViewById(R.id.edt_uom)).getText().toString());
                    pdobj.putOpt("quantity", ((EditText) childd.findViewById(R.id.edt_quntity)).getText().toString());
                    pdobj.putOpt("sale_price", ((EditText) childd.findViewById(R.id.edt_rate)).getText().toString());  // product price also called as sale price
                    // amount is sent as an empty string. The priced figures travel in
                    // taxable_value and total_amount.
                    pdobj.putOpt("amount", "");
                    // The % sign is stripped so that gst_ratio carries only the number.
                    pdobj.putOpt("gst_ratio", ((EditText) childd.findViewById(R.id.edt_gst_percentage)).getText().toString().replace("%", ""));
                    pdobj.putOpt("discount", ((EditText) childd.findViewById(R.id.edt_discount)).getText().toString());
                    pdobj.putOpt("taxable_value", ((EditText) childd.findViewById(R.id.edt_tax_value)).getText().toString());
                    pdobj.putOpt("CGST_value", ((EditText) childd.findViewById(R.id.edt_cgst)).getText().toString());
                    pdobj.putOpt("SCGST_value", ((EditText) childd.findViewById(R.id.edt_sgst)).getText().toString());
                    pdobj.putOpt("IGST_value", ((EditText) childd.findViewById(R.id.edt_igst)).getText().toString());
                    pdobj.putOpt("total_amount", ((EditText) childd.findViewById(R.id.edt_total)).getText().toString());
                    lstProductOnvoice.add(pdobj);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Rebuilds lstGrandTotal from each row's tax, taxable and total fields. It then sums them into
     * the totalTax, totalTaxable and totalAmount footer views, formatted to two decimals.
     */
    void addInList() {
        int a = layoutAddItem.getChildCount();

        if (a > 0) {
            lstGrandTotal = new ArrayList<>();

            for (int d = 0; d < a; d++) {

                try {

                    View childd = layoutAddItem.getChildAt(d);
                    JSONObject gtobj = new JSONObject();


                    // In the same state the row tax is CGST doubled, because CGST and SGST hold
                    // equal halves; for example, CGST 24.30 gives 48.60. Otherwise the IGST text
                    // is stored as it is.
                    if (state.equals(PreferenceClass.getStringPreferences(mContext, "state"))) {
                        gtobj.putOpt("GrandTax", Double.parseDouble(((EditText) childd.findViewById(R.id.edt_cgst)).getText().toString().trim()) * 2);
                    } else {
                        gtobj.putOpt("GrandTax", ((EditText) childd.findViewById(R.id.edt_igst)).getText().toString().trim());
                    }
                    gtobj.putOpt("GrandTaxable", ((EditText) childd.findViewById(R.id.edt_tax_value)).getText().toString().trim());
                    gtobj.putOpt("GrandTotal", ((EditText) childd.findViewById(R.id.edt_total)).getText().toString().trim());
                    // A row whose CGST text cannot be parsed throws before add, so it is missing
                    // from the sums.
                    lstGrandTotal.add(gtobj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            try {
                Log.e("lstGrandTotal final  ", "" + lstGrandTotal);
                Double grandTax = 0.0;
                Double grandTaxable = 0.0;
                Double grandTotal = 0.0;
                // Every stored value is parsed again here. One non-numeric entry, such as a row's
                // empty total, throws and stops the whole sum, leaving the footer unchanged.
                // Example: rows with tax 48.60 and 9.00, taxable 270.00 and 50.00, and totals
                // 318.60 and 59.00 give 57.60, 320.00 and 377.60.
                for (int f = 0; f < lstGrandTotal.size(); f++) {
                    Log.e("GrandTax ", "" + lstGrandTotal.get(f).getString("GrandTax"));
                    Log.e("GrandTaxable ", "" + lstGrandTotal.get(f).getString("GrandTaxable"));
                    Log.e("GrandTotal ", "" + lstGrandTotal.get(f).getString("GrandTotal"));

                    grandTax = grandTax + Double.parseDouble(lstGrandTotal.get(f).getString("GrandTax"));
                    grandTaxable = grandTaxable + Double.parseDouble(lstGrandTotal.get(f).getString("GrandTaxable"));
                    grandTotal = grandTotal + Double.parseDouble(lstGrandTotal.get(f).getString("GrandTotal"));

                    Log.e("GrandTotal final  ", "" + grandTotal);

                }

                Log.e("GrandTotal final f  ", "" + grandTotal);

                ((TextView) findViewById(R.id.totalTax)).setText(String.format("%.2f", grandTax));
                ((TextView) findViewById(R.id.totalTaxable)).setText(String.format("%.2f", grandTaxable));
                ((TextView) findViewById(R.id.totalAmount)).setText(String.format("%.2f", grandTotal));


            } catch (Exception e) {
                Log.e("Exception lstGrandTotal final  ", "" + lstGrandTotal);
                e.printStackTrace();
            }
        }
    }


    /**
     * Only the invoice number is required in General Details. When it is empty the header turns
     * red, a toast is shown and false is returned; otherwise the header is marked completed.
     */
    private boolean checkGeneralDetailsValidation() {
        boolean generalValid = true;
        if (((EditText) findViewById(R.id.edt_invoice)).getText().toString().isEmpty()) {
            generalValid = false;
            toastHelper("" + mContext.getString(R.string.Invoice_Number_Alert));
            findViewById(R.id.tvGeneralDetails).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvGeneralDetails).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        return generalValid;
    }

    /**
     * Place of supply must be non-blank after trimming, with the same header colouring and toast
     * on failure.
     */
    private boolean checkFreigtValidation() {
        boolean freigtValid = true;
        if (((EditText) findViewById(R.id.edt_plceOfSupply)).getText().toString().trim().length() == 0) {
            freigtValid = false;
            toastHelper("" + mContext.getString(R.string.Place_Of_Supply_Alert));
            findViewById(R.id.tvFreightDetails).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvFreightDetails).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        return freigtValid;
    }

    /**
     * The credit limit is required only while the cash/credit switch is on. With the switch off
     * the section always passes.
     */
    private boolean checkAccountingValidation() {
        boolean accountingValid = true;
        if (((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).isChecked()) {
            if (((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim().length() == 0) {
                accountingValid = false;
                toastHelper("" + mContext.getString(R.string.Credit_Limit_Alert));
                findViewById(R.id.tvAccountingInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            } else {
                findViewById(R.id.tvAccountingInfo).setBackground(getResources().getDrawable(R.drawable.field_complted));
            }
        } else {
            findViewById(R.id.tvAccountingInfo).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        return accountingValid;
    }


    /**
     * Runs all three section checks without stopping at the first failure, so every header shows
     * its own state. It returns true when any check fails, the opposite sense of the individual
     * check methods.
     */
    private boolean checkMandatoryFields() {
        int errorCount = 0;

        // These header colours repeat what each check method already set.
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

        if (!checkAccountingValidation()) {
            errorCount++;
            findViewById(R.id.tvAccountingInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvAccountingInfo).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }

        if (errorCount > 0) {
            Toast.makeText(mContext, mContext.getString(R.string.mandatory_fill), Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves only when checkMandatoryFields reports no errors and the row in childone has a
     * product, a quantity, a tax value other than "0.00", and a discount. Other rows are not
     * checked here. It then builds the invoice JSON and either asks about the credit limit or
     * posts it directly.
     */
    private void validation() {

        if (!checkMandatoryFields()) {


            if (!(((AutoCompleteTextView) childone.findViewById(R.id.autoCompleteTextView1)).getText().toString().isEmpty()) &&
                    !(((EditText) childone.findViewById(R.id.edt_quntity)).getText().toString().isEmpty()) &&
                    !(((EditText) childone.findViewById(R.id.edt_tax_value)).getText().toString().equals("0.00")) &&
                    !(((EditText) childone.findViewById(R.id.edt_discount)).getText().toString().isEmpty())) {
                try {


                    JSONObject jsonObject1 = new JSONObject();
                    // User, company and GST details are read again from the stored
                    // customer_detail_object. A missing key throws JSONException, and nothing is
                    // sent.
                    JSONObject object = new JSONObject(PreferenceClass.getStringPreferences(mContext, "customer_detail_object"));
                    jsonObject1.putOpt("customer_id", object.getJSONObject("user").getInt("id"));
                    jsonObject1.putOpt("invoice_number", ((EditText) findViewById(R.id.edt_invoice)).getText().toString());

                    jsonObject1.putOpt("date_invoice", ((EditText) findViewById(R.id.edt_invoiceDate)).getText().toString());

                    if (((RadioButton) findViewById(R.id.radio_button_reverse_yes)).isChecked()) {
                        jsonObject1.putOpt("is_reverse_charges", "0");
                    } else {
                        jsonObject1.putOpt("is_reverse_charges", "1");
                    }

                    jsonObject1.putOpt("state", state);
                    jsonObject1.putOpt("transport_mode", ((EditText) findViewById(R.id.edt_transPortMode)).getText().toString());
                    jsonObject1.putOpt("vehicle_number", ((EditText) findViewById(R.id.edt_vehicleNumber)).getText().toString());
                    jsonObject1.putOpt("date_of_supply", ((EditText) findViewById(R.id.edt_dateOfSupply)).getText().toString());
                    jsonObject1.putOpt("place_of_supply", ((EditText) findViewById(R.id.edt_plceOfSupply)).getText().toString());

                    jsonObject1.putOpt("company_name", object.getJSONObject("company_info").getString("company_name"));
                    // gst_number falls back to the Not_Applicable string when the stored gst_info
                    // text is "null".
                    jsonObject1.putOpt("gst_number", (!object.getString("gst_info").equals(null) && !object.getString("gst_info").equals("null")) ? object.getJSONObject("gst_info").getString("gst_number") : mContext.getString(R.string.Not_Applicable));

                    jsonObject1.putOpt("payment_status", object.getJSONObject("user").getString("customer_type"));
                    jsonObject1.putOpt("current_balance", object.getJSONObject("user").getString("current_balance"));

                    // Totals come from the footer views that addInList last wrote, so they reflect
                    // the most recent row calculation.
                    jsonObject1.putOpt("tax_amount", ((TextView) findViewById(R.id.totalTax)).getText().toString().trim());
                    jsonObject1.putOpt("taxable_amount", ((TextView) findViewById(R.id.totalTaxable)).getText().toString().trim());
                    jsonObject1.putOpt("invoice_total_amount", ((TextView) findViewById(R.id.totalAmount)).getText().toString().trim());


                    jsonObject1.putOpt("order_reference_number", ((EditText) findViewById(R.id.edt_orderReferense)).getText().toString());

                    if (((SwitchCompat) findViewById(R.id.swtch_cmpct_cashCredit)).isChecked()) {
                        jsonObject1.putOpt("sale_on", "Credit");
                    } else {
                        jsonObject1.putOpt("sale_on", "Cash");
                    }
                    // credit_no_of_days is taken from the credit-limit field even for cash sales,
                    // so it may be empty.
                    jsonObject1.putOpt("credit_no_of_days", ((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim());
                    jsonObject1.putOpt("mode_of_payment", ((Spinner) findViewById(R.id.sp_payment_type)).getSelectedItem().toString().trim());
                    // Items are the lstProductOnvoice that productList built at the last
                    // calculation.
                    JSONArray itemsArray = new JSONArray(lstProductOnvoice);

                    jsonObject1.putOpt("items", itemsArray);
                    Log.e("JSON OBJECT", "" + jsonObject1);


                    JSONObject objectnnn = new JSONObject(PreferenceClass.getStringPreferences(mContext, "customer_detail_object"));
                    Log.e("Total amount is", "" + Double.parseDouble(((TextView) findViewById(R.id.totalAmount)).getText().toString()));
                    // When the footer total exceeds the user's stored credit_limit, the user must
                    // confirm in creditLimitdialog; otherwise the invoice is posted straight away
                    // if connected. Example: a total of 377.60 against a limit of 300 opens the
                    // dialog.
                    if (Double.parseDouble(((TextView) findViewById(R.id.totalAmount)).getText().toString()) > Double.parseDouble(objectnnn.getJSONObject("user").getString("credit_limit"))) {
                        creditLimitdialog(jsonObject1);
                    } else {
                        if (new ConnectionDetector(mContext).isConnectingToInternet()) {
                            saveData(jsonObject1);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((TextView) findViewById(R.id.tvProductDetails)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                toastHelper("" + mContext.getString(R.string.mandatory_fill));
            }
        }
    }

    /**
     * Non-cancelable confirmation, so only OK or Cancel close it. OK posts the invoice when
     * connected and shows a toast otherwise. Either way the dialog is dismissed, so after a failed
     * connection check the user has to tap Save again.
     */
    private void creditLimitdialog(final JSONObject jsonObject) {

        final Dialog dialog = new Dialog(mContext);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.credit_limit_dailog);

        dialog.setCancelable(false);
        Button OKbutton = (Button) dialog.findViewById(R.id.btnOk);
        Button Cancel = (Button) dialog.findViewById(R.id.btnCancel);
        dialog.show();
        OKbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new ConnectionDetector(mContext).isConnectingToInternet()) {
                    saveData(jsonObject);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
    }


    /**
     * Posts the invoice JSON to the saveMethod endpoint with a bearer token. A 200 with a status
     * other than "fail" opens SaleDetailsActivityNew for the invoice month and closes this screen.
     * A 200 with "fail" shows the server message, a 400 clears stored preferences and returns to
     * login, and any other code shows a server-error toast.
     */
    void saveData(final JSONObject jsonObject) {

        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        AQuery aQuery = new AQuery(this);

        System.out.println("URL is: " + "http://203.0.113.10/~appuser/MyGST/public/api/" + saveMethod);
        System.out.println("JsonObject is: " + jsonObject);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The dialog is dismissed before the status is examined, so it closes for every
                // response.
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                Log.e("Request JsonObject ", "" + String.valueOf(jsonObject));
                Log.e("Status ", "" + status.getCode());
                Log.e("Json Object ", "" + object);


                try {
                    if (status.getCode() == 200) {
                        // Only "fail" counts as failure. Any other status value follows the
                        // success path.
                        if (Objects.equals(object.getString("status"), "fail")) {
                            Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The details screen receives the year and month of the last picked
                            // date. monthDP is zero-based, so 1 is added; for example, picker
                            // month 2 is sent as 3.
                            JSONObject saleDetailsObject = new JSONObject();
                            saleDetailsObject.put("year", yearDP);
                            saleDetailsObject.put("month", monthDP + 1);
                            startActivity(new Intent(CreateSaleInvoiceActivity.this, SaleDetailsActivityNew.class).putExtra("sale_details_object", saleDetailsObject.toString()));
                            PreferenceClass.setBooleanPreference(mContext, "customer_add_update", true);
                            finish();
                            Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else if (status.getCode() == 400) {
                        // A 400 is treated as an expired token. Preferences are cleared and login
                        // opens with CLEAR_TOP and NEW_TASK flags.
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        Intent i = new Intent(CreateSaleInvoiceActivity.this, LoginActivity.class);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        PreferenceClass.clearPreference(mContext);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
        String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        aQuery.post("http://203.0.113.10/~appuser/MyGST/public/api/" + saveMethod, jsonObject, JSONObject.class, callback.header("Authorization", "Bearer" + token));
    }

    /**
     * Keeps the default back behaviour, which closes the screen without saving the invoice.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
