/*
 * Lets a user enter a new goods item in four collapsible sections (particulars, HSN/SAC code,
 * price and stock), checks them, works out the GST split for the sale and purchase prices, and
 * posts the item as JSON to a server while also saving it in the local SQLite database. onCreate
 * sets up the toolbar, the price-field focus handlers, the radio groups, the text watchers and the
 * unit-of-measure suggestions. From then on, user events drive everything. Opening a later section
 * re-runs the checks of the earlier ones. The submit button runs all four checks through
 * checkMandatoryFields, which colours each section header red or as completed. Only when no check
 * fails are the values read, the tax figures computed, the item sent by addItem and stored
 * locally. The server's reply decides whether the screen closes, shows the server's message, or
 * sends the user to login.
 */
package com.torvavel.accounts.android.activity.goods;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.custom.views.InstantAutoCompleteTextView;
import com.torvavel.accounts.android.database.SQLiteHelper;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The screen is also registered as the click handler for every section header and button; the
 * item-selected callbacks it implements are empty.
 */
public class AddGoodsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Activity context used for toasts, string lookups and the connectivity check. It is set first
     * in onCreate because setActionBar already reads a string through it.
     */
    private Context mContext;
    private ActionBar actionBar;
    /**
     * Toolbar holding the custom title and the back image. setActionBar must assign it before
     * setListner looks up the back button inside it.
     */
    private Toolbar mToolbar;
    /**
     * Connectivity checker consulted on submit to decide whether the POST is attempted or only a
     * toast is shown.
     */
    private ConnectionDetector cd;
    private int count = -1;

    /**
     * Call order matters here. mContext must be set before setActionBar reads the title string.
     * setActionBar must run before setListner uses mToolbar. initComponent checks the two "no"
     * buttons before setListner attaches changeListener, so that first state fires no callback.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);
        mContext = this;
        cd = new ConnectionDetector(mContext);
        setActionBar();
        initComponent();
        setListner();
        setProductUOM();
    }

    /**
     * Starts with both code options on "no" and their lookup rows hidden. The watcher on the name
     * field keeps the product code filled as the user types.
     */
    private void initComponent() {
        ((RadioButton) findViewById(R.id.radio_button_sac_no)).setChecked(true);
        ((RadioButton) findViewById(R.id.radio_button_hsn_no)).setChecked(true);
        findViewById(R.id.rltv_hsnFind).setVisibility(View.GONE);
        findViewById(R.id.rltv_sacFind).setVisibility(View.GONE);

        ((EditText) findViewById(R.id.edt_name)).addTextChangedListener(new GenericTextWatcher(((EditText) findViewById(R.id.edt_name))));

        Utility.showadd((AdView) findViewById(R.id.adView));
    }

    /**
     * Sends every section header, both lookup links, submit and the toolbar back image to onClick.
     * Both radio groups share changeListener. Each stock field gets its own GenericTextWatcher,
     * keyed by the view passed in.
     */
    private void setListner() {
        findViewById(R.id.llParticularDetailsDropDown).setOnClickListener(this);

        findViewById(R.id.llHSNSACCodeDropDown).setOnClickListener(this);

        findViewById(R.id.llPriceDropDown).setOnClickListener(this);

        findViewById(R.id.llAccountingDropDown).setOnClickListener(this);

        findViewById(R.id.tv_findHSN).setOnClickListener(this);

        findViewById(R.id.tv_findSAC).setOnClickListener(this);

        findViewById(R.id.btn_submit).setOnClickListener(this);

        // The back image sits inside the toolbar layout, so it is found through mToolbar rather
        // than the activity.
        mToolbar.findViewById(R.id.imgBack).setOnClickListener(this);

        ((RadioGroup) findViewById(R.id.radio_group_hsn_code)).setOnCheckedChangeListener(changeListener);

        ((RadioGroup) findViewById(R.id.radio_group_sac_code)).setOnCheckedChangeListener(changeListener);

        ((EditText) findViewById(R.id.edt_blnc_stock)).addTextChangedListener(new GenericTextWatcher(((EditText) findViewById(R.id.edt_blnc_stock))));

        ((EditText) findViewById(R.id.edt_minimum_stock)).addTextChangedListener(new GenericTextWatcher(((EditText) findViewById(R.id.edt_minimum_stock))));
    }

    /**
     * Keeps HSN and SAC mutually exclusive. Choosing "yes" in one group forces the other group to
     * "no", hides its lookup row and shows the row for the chosen code. Checking the other group's
     * "no" button fires this listener again for that group, which then only hides a row that is
     * already hidden.
     */
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.radio_group_hsn_code) {
                if (checkedId == R.id.radio_button_hsn_yes) {
                    RadioButton sac_no = (RadioButton) findViewById(R.id.radio_button_sac_no);
                    sac_no.setChecked(true);
                    findViewById(R.id.rltv_sacFind).setVisibility(View.GONE);
                    findViewById(R.id.rltv_hsnFind).setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.radio_button_hsn_no) {
                    // "No" only hides this code's row. Any code already typed stays in the field
                    // and is still sent on submit, with the status flag "N".
                    findViewById(R.id.rltv_hsnFind).setVisibility(View.GONE);
                }
            } else if (group.getId() == R.id.radio_group_sac_code) {
                if (checkedId == R.id.radio_button_sac_yes) {
                    RadioButton hsn_no = (RadioButton) findViewById(R.id.radio_button_hsn_no);
                    hsn_no.setChecked(true);
                    findViewById(R.id.rltv_hsnFind).setVisibility(View.GONE);
                    findViewById(R.id.rltv_sacFind).setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.radio_button_sac_no) {
                    findViewById(R.id.rltv_sacFind).setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Each header toggles its panel and flips the arrow icon between up and down. isShown
        // decides which way it goes.
        switch (v.getId()) {
            case R.id.llParticularDetailsDropDown:
                if (findViewById(R.id.rltv_ParticularDetails).isShown()) {
                    findViewById(R.id.rltv_ParticularDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvParticulaerDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_ParticularDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvParticulaerDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.llHSNSACCodeDropDown:
                // Toggling the code section first re-validates the particulars, so a missing name,
                // UOM or GST choice shows its toast and a red header. The panel toggles whatever
                // the result.
                checkGoodsDetails();
                if (findViewById(R.id.rltv_HSNSACCodeDetails).isShown()) {
                    findViewById(R.id.rltv_HSNSACCodeDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvHSNCode)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_HSNSACCodeDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvHSNCode)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;

            case R.id.llPriceDropDown:
                // The price section re-checks particulars and codes before toggling. It does not
                // stop when they fail.
                checkGoodsDetails();
                checkHsnSacCodeInfo();
                if (findViewById(R.id.rltv_PriceDetails).isShown()) {
                    findViewById(R.id.rltv_PriceDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvPrice)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_PriceDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvPrice)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;

            case R.id.llAccountingDropDown:
                // The stock section re-checks particulars, prices and codes, so up to three toasts
                // can appear before the panel toggles.
                checkGoodsDetails();
                checkGoodsPriceDetails();
                checkHsnSacCodeInfo();
                if (findViewById(R.id.rltv_AccountingDetails).isShown()) {
                    findViewById(R.id.rltv_AccountingDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvAccounting)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_AccountingDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvAccounting)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;


            // Both lookup links open the same WebViewCodeActivity with no extras, so that screen
            // cannot tell which code was asked for.
            case R.id.tv_findHSN:
                startActivity(new Intent(this, WebViewCodeActivity.class));
                break;


            case R.id.tv_findSAC:
                startActivity(new Intent(this, WebViewCodeActivity.class));
                break;

            case R.id.btn_submit:
                // checkMandatoryFields returns true when any section failed, so the form is read
                // and submitted only when it returns false.
                if (!checkMandatoryFields()) {
                        String Name = ((EditText) findViewById(R.id.edt_name)).getText().toString().trim();
                        String ProductCode = ((EditText) findViewById(R.id.edt_product_code)).getText().toString().trim();
                        String SalePrice = ((EditText) findViewById(R.id.edt_sale_price)).getText().toString().trim();
                        String PurechasePrice = ((EditText) findViewById(R.id.edt_purchase_price)).getText().toString().trim();
                        // UOM is read without trimming, in the same form checkUOM compared against
                        // the suggestion list.
                        String UOM = ((AutoCompleteTextView) findViewById(R.id.spUOM)).getText().toString();
                        // The GST spinner text is sent as is. The calculations below strip any "%"
                        // before parsing the rate as a number.
                        String GSTValue = ((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().trim();
                        String hsnCode = ((EditText) findViewById(R.id.edt_hsn_code)).getText().toString().trim();
                        String sacCode = ((EditText) findViewById(R.id.edt_sac_code)).getText().toString().trim();
                        String BalanceStock = ((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim();
                        String MinimumStock = ((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim();
                        String hsnFlag, sacFlag, saleFlag, purchaseFlag;
                        // Radio states become "Y"/"N" flags. The sale and purchase flags mark a
                        // price as tax-inclusive and choose the calculation branch below.
                        hsnFlag = ((RadioButton) findViewById(R.id.radio_button_hsn_yes)).isChecked() ? "Y" : "N";
                        sacFlag = ((RadioButton) findViewById(R.id.radio_button_sac_yes)).isChecked() ? "Y" : "N";
                        saleFlag = ((RadioButton) findViewById(R.id.radio_button_sale_yes)).isChecked() ? "Y" : "N";
                        purchaseFlag = ((RadioButton) findViewById(R.id.radio_button_purchase_yes)).isChecked() ? "Y" : "N";

                        try {

                            // Keys are the server's field names. The same GST text goes into both
                            // pur_tax_inclusive and sale_tax_inclusive.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.putOpt("user_id", user_id);
                            jsonObject.putOpt("name", Name);
                            jsonObject.putOpt("product_code", ProductCode);
                            jsonObject.putOpt("udm", UOM);
                            jsonObject.putOpt("hsn_status", hsnFlag);
                            jsonObject.putOpt("hsn_code", hsnCode);
                            jsonObject.putOpt("sac_status", sacFlag);
                            jsonObject.putOpt("sac_code", sacCode);
                            jsonObject.putOpt("sale_price", SalePrice);
                            jsonObject.putOpt("sale_tax_inclusive_status", saleFlag);
                            jsonObject.putOpt("purchase_price", PurechasePrice);
                            jsonObject.putOpt("pur_tax_inclusive", GSTValue);
                            jsonObject.putOpt("sale_tax_inclusive", GSTValue);
                            jsonObject.putOpt("pur_tax_inclusive_status", purchaseFlag);
                            jsonObject.putOpt("balance_instock", BalanceStock);
                            jsonObject.putOpt("mini_stock", MinimumStock);
                            double taxvalue, totalvalue, igst, CGST_SGST;
                            // A tax-inclusive price is split back into its taxable value and GST
                            if (saleFlag.equals("Y")) {
                                // Worked example: sale price 118 at "18%" gives 118*100/118 =
                                // 100.00 taxable, IGST 18*100/100 = 18.00, CGST_SGST 9.00 and
                                // total 118.00. Each step is rounded to two decimals with
                                // String.format and parsed back, so later steps use the rounded
                                // value.
                                taxvalue = Double.valueOf(String.format("%.2f", (Double.parseDouble(SalePrice) * 100) / (100 + Double.parseDouble(GSTValue.replace("%", "")))));
                                igst = Double.valueOf(String.format("%.2f", (Double.parseDouble(GSTValue.replace("%", "")) * taxvalue) / 100));
                                CGST_SGST = Double.valueOf(String.format("%.2f", igst / 2));
                                totalvalue = Double.valueOf(String.format("%.2f", taxvalue + igst));
                            } else {
                                // A tax-exclusive price is itself the taxable value. For example,
                                // 100 at 18% gives IGST 18.00, CGST_SGST 9.00 and total 118.00.
                                taxvalue = Double.valueOf(String.format("%.2f", Double.parseDouble(SalePrice)));
                                igst = Double.valueOf(String.format("%.2f", (Double.parseDouble(GSTValue.replace("%", "")) * taxvalue) / 100));
                                CGST_SGST = Double.valueOf(String.format("%.2f", igst / 2));
                                totalvalue = Double.valueOf(String.format("%.2f", taxvalue + igst));
                            }
                            jsonObject.putOpt("taxvalue", taxvalue);
                            jsonObject.putOpt("IGST", igst);
                            jsonObject.putOpt("totalvalue", totalvalue);
                            jsonObject.putOpt("CGST_SGST", CGST_SGST);

                            // The purchase side repeats the same split, using the purchase price,
                            // the purchase flag and the same GST rate as the sale side.
                            double IGST_purchase, CGST_purchase, taxvalue_purchase, totalvalue_purchase;
                            if (purchaseFlag.equals("Y")) {

                                // Worked example: purchase price 59 inclusive at 18% gives
                                // 59*100/118 = 50.00, IGST 9.00, CGST_purchase 4.50 and total
                                // 59.00.
                                taxvalue_purchase = Double.valueOf(String.format("%.2f", (Double.parseDouble(PurechasePrice) * 100) / (Double.parseDouble(GSTValue.replace("%", "")) + 100)));
                                IGST_purchase = Double.valueOf(String.format("%.2f", (Double.parseDouble(GSTValue.replace("%", "")) * taxvalue_purchase) / 100));
                                CGST_purchase = Double.valueOf(String.format("%.2f", IGST_purchase / 2));
                                totalvalue_purchase = Double.valueOf(String.format("%.2f", taxvalue_purchase + IGST_purchase));
                            } else {
                                taxvalue_purchase = Double.valueOf(String.format("%.2f", Double.parseDouble(PurechasePrice)));
                                IGST_purchase = Double.valueOf(String.format("%.2f", (Double.parseDouble(GSTValue.replace("%", "")) * taxvalue_purchase) / 100));
                                CGST_purchase = Double.valueOf(String.format("%.2f", IGST_purchase / 2));
                                totalvalue_purchase = Double.valueOf(String.format("%.2f", taxvalue_purchase + IGST_purchase));
                            }
                            jsonObject.putOpt("CGST_purchase", CGST_purchase);
                            jsonObject.putOpt("IGST_purchase", IGST_purchase);
                            jsonObject.putOpt("taxvalue_purchase", taxvalue_purchase);
                            jsonObject.putOpt("totalvalue_purchase", totalvalue_purchase);

                            System.out.println("jsonObject is: " + jsonObject);
                            // Connectivity only decides whether the POST is attempted. addItem
                            // returns at once and its reply is handled later in the AQuery
                            // callback, after the local save below has already run.
                            if (cd.isConnectingToInternet()) {
                                addItem(jsonObject);
                            } else {
                                Toast.makeText(mContext, "" + mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                            }
                            // kept in SQLite online and offline: BackgroundService uploads the rows beyond the server's count
                            new SQLiteHelper(mContext).saveIteminDB(Name, ProductCode, UOM, GSTValue, hsnFlag, hsnCode, sacFlag, sacCode,
                                    SalePrice, saleFlag, PurechasePrice, purchaseFlag, BalanceStock, MinimumStock);
                        } catch (Exception e) {
                            // Any parse or JSON failure above lands here. That skips both the
                            // upload and the local save and leaves only a stack trace.
                            e.printStackTrace();
                        }
                }
                break;
            // The toolbar back image closes the screen without validating or saving anything.
            case R.id.imgBack:
                finish();
                break;
        }

    }

    /**
     * Returns true only when the UOM text, untrimmed and case-sensitive, equals an entry of the
     * UOMValues array. A value with a trailing space fails even if its trimmed form is in the
     * list. Each call also attaches a fresh adapter over the same array.
     */
    private boolean checkUOM() {
        String[] contactArray = mContext.getResources().getStringArray(R.array.UOMValues);
        ArrayAdapter adapterFetchGroupName = new ArrayAdapter(this, android.R.layout.select_dialog_item, contactArray);
        ((InstantAutoCompleteTextView) findViewById(R.id.spUOM)).setAdapter(adapterFetchGroupName);
        boolean check = Arrays.asList(contactArray).contains(((AutoCompleteTextView) findViewById(R.id.spUOM)).getText().toString());
        return check;
    }

    /**
     * Checks in a fixed order: name not empty, UOM neither empty nor the "Select UOM" placeholder,
     * UOM in the list, then GST not the "GST%" placeholder. It stops at the first failure with a
     * single toast and a red header. It returns true and marks the header completed only when all
     * checks pass.
     */
    private boolean checkGoodsDetails() {
        boolean flagWholeForm = false;
        if (((EditText) findViewById(R.id.edt_name)).getText().toString().trim().isEmpty()) {
            //Error field toast
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_Goods_Name), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((AutoCompleteTextView) findViewById(R.id.spUOM)).getText().toString().trim().equals("Select UOM") || ((AutoCompleteTextView) findViewById(R.id.spUOM)).getText().toString().isEmpty()) {
            // select UOM toast
            Toast.makeText(mContext, "" + mContext.getString(R.string.Select_UOM_Alert), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (!checkUOM()) {
            // select UOM toast
            Toast.makeText(mContext, "" + mContext.getString(R.string.Select_UOM_Alert), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().trim().equals("GST%")) {
            //Select GST% toast
            Toast.makeText(mContext, "" + mContext.getString(R.string.Select_GST_Alert), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else {
            flagWholeForm = true;
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        return flagWholeForm;
    }

    /**
     * Sale price, then purchase price, must be non-empty after trimming. Only emptiness is checked
     * here; the numbers are parsed later in onClick.
     */
    private boolean checkGoodsPriceDetails() {
        boolean flagWholeForm = false;
        if (((EditText) findViewById(R.id.edt_sale_price)).getText().toString().trim().isEmpty()) {
            //Error field toast
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_Sale_Price), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvPrice).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_purchase_price)).getText().toString().trim().isEmpty()) {
            findViewById(R.id.tvPrice).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_Purchase_Price), Toast.LENGTH_SHORT).show();
        } else {
            flagWholeForm = true;
            findViewById(R.id.tvPrice).setBackground(getResources().getDrawable(R.drawable.field_complted));

        }
        return flagWholeForm;
    }


    /**
     * Both stock fields must be non-empty and neither may be exactly "0.", the text
     * GenericTextWatcher substitutes for a lone ".". Values such as "0" or "0.5" pass. Only the
     * first failing rule shows a toast.
     */
    private boolean checkAccountingDetails() {
        boolean flagWholeForm = false;
        if (((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim().isEmpty()) {
            //Error field toast
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_Balance_in_Stock), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim().isEmpty()) {
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_minimum_Stock), Toast.LENGTH_SHORT).show();
        } else if (((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim().equals("0.")) {
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            //Error field toast
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_Balance_in_Stock), Toast.LENGTH_SHORT).show();
        } else if (((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim().equals("0.")) {
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_minimum_Stock), Toast.LENGTH_SHORT).show();
        } else {
            flagWholeForm = true;
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        return flagWholeForm;
    }

    /**
     * Starts true, so with both options on "no" nothing is required. Each option set to "yes"
     * needs a non-empty code field. Both validators mark the shared tvHSNCode header red on
     * failure, and success marks it completed here.
     */
    private boolean checkHsnSacCodeInfo() {
        boolean flagWholeForm = true;

        if (((RadioButton) findViewById(R.id.radio_button_hsn_yes)).isChecked()) {
            if (!validationHsnCodeEnable()) {
                flagWholeForm = false;
            }
        }

        if (((RadioButton) findViewById(R.id.radio_button_sac_yes)).isChecked()) {
            if (!validationSacCodeEnable()) {
                flagWholeForm = false;
            }
        }

        if (flagWholeForm) {
            findViewById(R.id.tvHSNCode).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        return flagWholeForm;
    }

    /**
     * Fails only when the HSN field is empty after trimming. The code's content is not otherwise
     * checked.
     */
    private boolean validationHsnCodeEnable() {
        boolean flag = true;
        if (((EditText) findViewById(R.id.edt_hsn_code)).getText().toString().trim().length() == 0) {
            findViewById(R.id.tvHSNCode).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            flag = false;
        }

        return flag;
    }

    /**
     * Same rule for the SAC field. It also reports through tvHSNCode because both codes live in
     * one section.
     */
    private boolean validationSacCodeEnable() {

        boolean flag = true;
        if (((EditText) findViewById(R.id.edt_sac_code)).getText().toString().trim().length() == 0) {
            findViewById(R.id.tvHSNCode).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            flag = false;
        }


        return flag;
    }


    /**
     * Runs all four section checks without short-circuiting, so every header gets coloured and
     * each failing check shows its own toast. fieldCount counts the failed sections. The result is
     * inverted relative to the sub-checks: true means something is missing, false means the form
     * may be submitted.
     */
    private boolean checkMandatoryFields() {
        boolean flagWholeForm = false;
        int fieldCount = 0;
        if (!checkGoodsDetails()) {
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            fieldCount++;
        } else {
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }

        if (!checkHsnSacCodeInfo()) {
            findViewById(R.id.tvHSNCode).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            fieldCount++;
        } else {
            findViewById(R.id.tvHSNCode).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }

        if (!checkGoodsPriceDetails()) {
            findViewById(R.id.tvPrice).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            fieldCount++;
        } else {
            findViewById(R.id.tvPrice).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        if (!checkAccountingDetails()) {
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            fieldCount++;
        } else {
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }


        // Example: with only the purchase price empty, fieldCount is 1. The price header turns
        // red, two toasts show (the price one and this summary) and the method returns true, so
        // nothing is submitted.
        if (fieldCount > 0) {
            //Mandatory entries toast
            Toast.makeText(mContext, mContext.getString(R.string.mandatory_fill), Toast.LENGTH_SHORT)
                    .show();
            flagWholeForm = true;
        }

        return flagWholeForm;
    }

    /**
     * Swaps the default title for the custom title view inside the toolbar and turns off the home
     * and up affordances. It also installs the focus and touch listeners through focus().
     */
    private void setActionBar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(mContext.getString(R.string.Add_Goods));
        focus();
    }

    /**
     * When a price field loses focus and its text has no dot, ".00" is appended, so "250" becomes
     * "250.00". Text such as "250.5" is left unchanged.
     */
    private void focus() {
        findViewById(R.id.edt_sale_price).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!((EditText) findViewById(R.id.edt_sale_price)).getText().toString().contains(".")) {
                        ((EditText) findViewById(R.id.edt_sale_price)).append(".00");
                    }

                }
            }
        });

        findViewById(R.id.edt_purchase_price).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!((EditText) findViewById(R.id.edt_purchase_price)).getText().toString().contains(".")) {
                        ((EditText) findViewById(R.id.edt_purchase_price)).append(".00");
                    }

                }
            }
        });
        // Touching the UOM field or the GST spinner hides the soft keyboard. Returning false lets
        // the view still handle the touch normally. The name field's window token serves because
        // all views of the activity share one window.
        findViewById(R.id.spUOM).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.edt_name).getWindowToken(), 0);
                return false;
            }
        });

        findViewById(R.id.sp_gstPercentage).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.edt_name).getWindowToken(), 0);
                return false;
            }
        });


    }


    /**
     * A single watcher type serves several fields. The view passed in picks the branch, and only
     * afterTextChanged does any work.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {

            switch (view.getId()) {

                case R.id.edt_blnc_stock:
                    ((EditText) findViewById(R.id.edt_blnc_stock)).setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
                    // Empty stock marks the accounting header red at once, without waiting for
                    // submit.
                    if (((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim().isEmpty()) {
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    } else if (((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim().equals(".")) {
                        ((EditText) findViewById(R.id.edt_blnc_stock)).setText("0.");
                        ((EditText) findViewById(R.id.edt_blnc_stock)).setSelection(((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim().length());
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    } else if (((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim().length() > 0
                            && ((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim().length() > 0) {
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.field_complted));
                    }
                    break;

                case R.id.edt_minimum_stock:
                    ((EditText) findViewById(R.id.edt_minimum_stock)).setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
                    if (((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim().isEmpty()) {
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    } else if (((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim().equals(".")) {
                        ((EditText) findViewById(R.id.edt_minimum_stock)).setText("0.");
                        ((EditText) findViewById(R.id.edt_minimum_stock)).setSelection(((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim().length());
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    } else if (((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim().length() > 0
                            && ((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim().length() > 0) {
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.field_complted));
                    }

                    break;
                // The product code is built from the first three characters of the trimmed name,
                // upper-cased and passed to getCode. For example, "apple juice" gives "APP". A
                // name of two or fewer characters, such as " ab ", clears the code field.
                case R.id.edt_name:
                    String code = ((EditText) findViewById(R.id.edt_name)).getText().toString().trim();
                    if (code.length() > 2) {
                        code = code.substring(0, 3).toUpperCase();
                        ((EditText) findViewById(R.id.edt_product_code)).setText("" + getCode(code));
                    } else {
                        ((EditText) findViewById(R.id.edt_product_code)).setText("");
                    }
                    break;


            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Shows a progress dialog and posts the JSON through AQuery, which returns before the reply
     * arrives. The callback dismisses the dialog before looking at the status.
     */
    private void addItem(JSONObject jsonObject) {

        final ProgressHUD progressHUD = ProgressHUD.show(this, "Please wait...", true, false, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface d) {

            }
        });
        AQuery aq = new AQuery(this);
        String URL = "http://203.0.113.10/~appuser/MyGST/public/api/goodsDetails";
        System.out.println("Add Goods jsonObject iss: " + jsonObject);
        System.out.println("Add Goods URl iss: " + URL);

        AjaxCallback ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                if (progressHUD != null && progressHUD.isShowing()) {
                    progressHUD.dismiss();
                }

                try {

                    // On HTTP 200, a reply whose "status" is "fail" shows the server's message and
                    // keeps the form open. Any other status value closes the activity.
                    if (status.getCode() == 200) {

                        if (Objects.equals(object.getString("status"), "fail")) {

                            Toast.makeText(mContext, "" + object.getString("message"), Toast.LENGTH_SHORT).show();

                        } else {
                            finish();
                        }
                    } else if (status.getCode() == 401) {

                        Toast.makeText(mContext, "" + mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);

                        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and
                        // drops the activities above it.
                        Intent intent = new Intent(AddGoodsActivity.this, LoginActivity.class);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        PreferenceClass.clearPreference(mContext);

                    } else {
                        // Any other HTTP code shows a generic server error and leaves the form
                        // open for another try.
                        Toast.makeText(mContext, "" + mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply without the expected keys ends here. The dialog is already dismissed
                    // and no message is shown.
                    e.printStackTrace();
                }
            }
        };
        // The body is sent as JSON by POST.
        ajaxCallback.method(AQuery.METHOD_POST);
        ajaxCallback.header("Content-Type", "application/json");

        // The auth token is read from preferences under "user_auth_token" each time an item is
        // posted.
        String token = PreferenceClass.getStringPreferences(getApplicationContext(), "user_auth_token");

        ajaxCallback.header("Authorization", "Bearer" + token);

        aq.post(URL, jsonObject, JSONObject.class, ajaxCallback);
    }

    /**
     * The hardware back key goes to onBackPressed and is consumed; every other key falls through
     * to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Suggestions come from the same UOMValues array that checkUOM validates against, so a picked
     * suggestion always passes that check.
     */
    private void setProductUOM() {
        String[] contactArray = mContext.getResources().getStringArray(R.array.UOMValues);
        ArrayAdapter adapterFetchGroupName = new ArrayAdapter(this, android.R.layout.select_dialog_item, contactArray);
        InstantAutoCompleteTextView product_uom = (InstantAutoCompleteTextView) findViewById(R.id.spUOM);
        product_uom.setThreshold(0);
        product_uom.setShowAlways(true);
        product_uom.setAdapter(adapterFetchGroupName);
    }

    /**
     * Required by AdapterView.OnItemSelectedListener; selections need no handling here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * With the (10, 2) arguments used here, the pattern becomes
     * "[0-9]{0,9}+((\.[0-9]{0,1})?)||(\.)?". It accepts up to nine digits optionally followed by a
     * dot and one digit, an empty string, or a lone dot.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
            // Tests the text already in the field, not the text after the edit. If it fits, null
            // accepts the edit; otherwise "" drops the inserted characters. For example, "12.3"
            // fits, so typing "4" yields "12.34", and from then on "12.34" no longer fits and
            // further typing is refused.
            Matcher matcher = mPattern.matcher(spanned);
            if (!matcher.matches()) {
                return "";
            }
            return null;
        }

    }
}
