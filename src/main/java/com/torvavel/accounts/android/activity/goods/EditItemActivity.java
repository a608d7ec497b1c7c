/*
 * Lets the user view, change or delete an existing goods item whose current values arrive as a
 * JSON string in the launching intent. onCreate builds the toolbar, fills the four collapsible
 * sections (particulars, HSN/SAC code, price, accounting) from that JSON and wires the listeners.
 * A single onClick switch handles the section toggles, the code-lookup links, the submit button
 * and the buttons of the delete-confirmation dialog. On submit, checkMandatoryFields validates
 * every section; the form is then read back into a JSON object, sale and purchase GST amounts are
 * derived from the chosen percentage, and updateItem posts the object with a bearer token. The
 * delete menu opens a confirmation dialog whose yes button calls deleteItem, and both network
 * callbacks close the screen on HTTP 200 or send the user to LoginActivity on 401.
 */
package com.torvavel.accounts.android.activity.goods;

import android.app.Dialog;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener both for its own views and for the two buttons inside the delete
 * dialog, so onClick tells them apart only by view id; the item-selection callbacks required by
 * the second interface have empty bodies.
 */
public class EditItemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Toolbar mToolbar;
    private Context mContext;
    private ActionBar actionBar;
    private Dialog dialogDeleteItem;
    private ConnectionDetector cd;

    int count = -1;
    /**
     * Server id of the product being edited, read from the intent JSON in setView; it is sent back
     * in the update body and appended to the delete URL, so both requests rely on setView having
     * read it.
     */
    private String product_id="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add-item layout is reused; the edit-specific differences (read-only name, Update
        // label, edit title, delete menu) are applied by the calls below.
        setContentView(R.layout.activity_add_item);
        // mContext must be set before setActionBar and initComponent, which read strings and build
        // the dialog through it; setActionBar also assigns mToolbar, which setListner needs to
        // find the back button.
        mContext = EditItemActivity.this;
        cd = new ConnectionDetector(mContext);
        setActionBar();
        initComponent();
        setListner();
        setProductUOM();
    }

    /**
     * Starts both code radio groups at "no" with their lookup rows hidden, before changeListener
     * is registered, so these calls do not reach it; the name field is disabled and unfocusable,
     * so an existing item's name cannot be typed over here.
     */
    private void initComponent() {
        ((RadioButton) findViewById(R.id.radio_button_sac_no)).setChecked(true);
        ((RadioButton) findViewById(R.id.radio_button_hsn_no)).setChecked(true);
        findViewById(R.id.rltv_hsnFind).setVisibility(View.GONE);
        findViewById(R.id.rltv_sacFind).setVisibility(View.GONE);
        findViewById(R.id.edt_name).setEnabled(false);
        findViewById(R.id.edt_name).setFocusable(false);
        // Builds the delete-confirmation dialog up front so it already exists when the delete menu
        // item is chosen.
        dialogDeleteItem();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Ad loading is handed to Utility.showadd with the layout's AdView.
        Utility.showadd(mAdView);
    }

    private void setListner() {
        // Routes every section header, lookup link and the submit button to this activity's
        // onClick.
        findViewById(R.id.llParticularDetailsDropDown).setOnClickListener(this);
        findViewById(R.id.llHSNSACCodeDropDown).setOnClickListener(this);
        findViewById(R.id.llPriceDropDown).setOnClickListener(this);
        findViewById(R.id.llAccountingDropDown).setOnClickListener(this);
        findViewById(R.id.tv_findHSN).setOnClickListener(this);
        findViewById(R.id.tv_findSAC).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_submit)).setText(mContext.getResources().getString(R.string.Update));
        // The back arrow sits inside the custom toolbar view and finishes the screen without
        // sending anything.
        mToolbar.findViewById(R.id.imgBack).setOnClickListener(this);
        ((RadioGroup)findViewById(R.id.radio_group_hsn_code)).setOnCheckedChangeListener(changeListener);
        ((RadioGroup)findViewById(R.id.radio_group_sac_code)).setOnCheckedChangeListener(changeListener);
        // Order matters here: changeListener is registered above, so when setView checks radio
        // buttons from the JSON the HSN/SAC exclusion and row visibility run as well; the stock
        // text watchers are added only after setView, so filling those two fields from the JSON
        // does not fire them.
        setView();
        ((EditText) findViewById(R.id.edt_blnc_stock)).addTextChangedListener(new GenericTextWatcher(((EditText) findViewById(R.id.edt_blnc_stock))));
        ((EditText) findViewById(R.id.edt_minimum_stock)).addTextChangedListener(new GenericTextWatcher(((EditText) findViewById(R.id.edt_minimum_stock))));
    }

    /**
     * Expands all four sections with up arrows and copies the intent JSON into the form. getString
     * throws JSONException for any missing key, which is caught and printed, so every field after
     * the first missing key stays unfilled.
     */
    private void setView() {
        try {
            findViewById(R.id.rltv_ParticularDetails).setVisibility(View.VISIBLE);
            findViewById(R.id.rltv_HSNSACCodeDetails).setVisibility(View.VISIBLE);
            findViewById(R.id.rltv_PriceDetails).setVisibility(View.VISIBLE);
            findViewById(R.id.rltv_AccountingDetails).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvParticulaerDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((TextView) findViewById(R.id.tvHSNCode)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((TextView) findViewById(R.id.tvPrice)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((TextView) findViewById(R.id.tvAccounting)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            // The launching intent must carry the "product_details_object" extra holding the whole
            // product as a JSON string.
            JSONObject jObjProductDetail = new JSONObject(getIntent().getExtras().getString("product_details_object"));
            product_id=jObjProductDetail.getString("id");
            ((EditText) findViewById(R.id.edt_name)).setText(jObjProductDetail.getString("name"));
            ((EditText) findViewById(R.id.edt_product_code)).setText(jObjProductDetail.getString("product_code"));
            ((EditText) findViewById(R.id.edt_sale_price)).setText(String.format("%.2f", Double.parseDouble(jObjProductDetail.getString("sale_price"))));
            ((EditText) findViewById(R.id.edt_purchase_price)).setText(String.format("%.2f", Double.parseDouble(jObjProductDetail.getString("purchase_price"))));
            ((EditText) findViewById(R.id.edt_blnc_stock)).setText(jObjProductDetail.getString("balance_instock"));
            ((EditText) findViewById(R.id.edt_minimum_stock)).setText(jObjProductDetail.getString("mini_stock"));

            Log.e("jObjProductDetail",""+jObjProductDetail);
            // HSN and SAC are exclusive: checking one "yes" also checks the other "no", here and
            // in changeListener. If both flags are "Y", the SAC block runs second and checks
            // hsn_no, so SAC ends up selected with only its lookup row shown.
            if (jObjProductDetail.getString("hsn_status").equals("Y")){
                ((RadioButton) findViewById(R.id.radio_button_hsn_yes)).setChecked(true);
                ((RadioButton) findViewById(R.id.radio_button_sac_no)).setChecked(true);
                findViewById(R.id.rltv_sacFind).setVisibility(View.GONE);
                findViewById(R.id.rltv_hsnFind).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edt_hsn_code)).setText(""+jObjProductDetail.getString("hsn_code"));
            }else{
                findViewById(R.id.rltv_hsnFind).setVisibility(View.GONE);
                ((RadioButton) findViewById(R.id.radio_button_hsn_no)).setChecked(true);
            }
            if (jObjProductDetail.getString("sac_status").equals("Y")){
                ((RadioButton) findViewById(R.id.radio_button_hsn_no)).setChecked(true);
                ((RadioButton) findViewById(R.id.radio_button_sac_yes)).setChecked(true);
                findViewById(R.id.rltv_sacFind).setVisibility(View.VISIBLE);
                findViewById(R.id.rltv_hsnFind).setVisibility(View.GONE);
                ((EditText) findViewById(R.id.edt_sac_code)).setText(""+jObjProductDetail.getString("sac_code"));
            }else{
                findViewById(R.id.rltv_sacFind).setVisibility(View.GONE);
                ((RadioButton) findViewById(R.id.radio_button_sac_no)).setChecked(true);
            }
            // Tax-inclusive flags are stored as "Y" or "N"; any value other than exactly "Y"
            // selects the "no" button.
            if (jObjProductDetail.getString("sale_tax_inclusive_status").equals("Y")){
                ((RadioButton) findViewById(R.id.radio_button_sale_yes)).setChecked(true);
            }else{
                ((RadioButton) findViewById(R.id.radio_button_sale_no)).setChecked(true);
            }
            if (jObjProductDetail.getString("pur_tax_inclusive_status").equals("Y")){
                ((RadioButton) findViewById(R.id.radio_button_purchase_yes)).setChecked(true);
            }else{
                ((RadioButton) findViewById(R.id.radio_button_purchase_no)).setChecked(true);
            }
            // Only the sale GST value preselects the spinner; on submit the same spinner value is
            // sent for both the sale and the purchase percentage.
            setGstTaxSpinner(jObjProductDetail.getString("sale_tax_inclusive"));
            ((InstantAutoCompleteTextView) findViewById(R.id.spUOM)).setText(jObjProductDetail.getString("udm"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the spinner position whose GSTValues entry equals gst character for character. The
     * loop always runs to the end, so with duplicate entries the last match wins; with no match
     * the spinner keeps whatever it had selected.
     */
    private void setGstTaxSpinner(String gst) {
        String[] gstValues = mContext.getResources().getStringArray(R.array.GSTValues);
        for (int j = 0; j < gstValues.length; j++) {
            if (gstValues.length != 0) {
                if (gstValues[j].equals(gst)) {
                    ((Spinner) findViewById(R.id.sp_gstPercentage)).setSelection(j);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Section headers toggle their body, submit validates and sends, and the btn_logout_yes/no
        // ids belong to the delete dialog's layout, not to the activity layout.
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;

            case R.id.llParticularDetailsDropDown:
                // isShown() is true only while the view and all its ancestors are visible; the
                // arrow drawable is swapped so it points the way the section will move next.
                if (findViewById(R.id.rltv_ParticularDetails).isShown()) {
                    findViewById(R.id.rltv_ParticularDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvParticulaerDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_ParticularDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvParticulaerDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.llHSNSACCodeDropDown:
                // Toggling a later section re-runs the checks of the sections before it purely for
                // their toasts and header colours; the boolean results are ignored and never stop
                // the toggle.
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
            // The accounting header runs all four section checks, so reaching the last section
            // colours every header at once, and each failing check shows its own toast.
            case R.id.llAccountingDropDown:
                checkGoodsDetails();
                checkGoodsPriceDetails();
                checkHsnSacCodeInfo();
                checkAccountingDetails();
                if (findViewById(R.id.rltv_AccountingDetails).isShown()) {
                    findViewById(R.id.rltv_AccountingDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvAccounting)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_AccountingDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvAccounting)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.tv_findHSN:
                // Both lookup links start WebViewCodeActivity with no extras, so nothing in the
                // intent tells the HSN lookup from the SAC lookup.
                Intent intentHSN = new Intent(EditItemActivity.this, WebViewCodeActivity.class);
                startActivity(intentHSN);
                break;
            case R.id.tv_findSAC:
                Intent intentSAC = new Intent(EditItemActivity.this, WebViewCodeActivity.class);
                startActivity(intentSAC);
                break;

            case R.id.btn_submit:
                // checkMandatoryFields returns true when something is missing, so true here means
                // abort; it has already shown the relevant toasts and coloured the headers.
                if (checkMandatoryFields()) return;
                // Without a connection only a toast is shown and no request is built.
                if (cd.isConnectingToInternet()) {
                    String product_name=((EditText) findViewById(R.id.edt_name)).getText().toString().trim();
                    String product_code=((EditText) findViewById(R.id.edt_product_code)).getText().toString().trim();
                    String sale_price=((EditText) findViewById(R.id.edt_sale_price)).getText().toString().trim();
                    String purchase_price=((EditText) findViewById(R.id.edt_purchase_price)).getText().toString().trim();
                    String edt_UOM=((AutoCompleteTextView) findViewById(R.id.spUOM)).getText().toString().trim();
                    // checkMandatoryFields has already rejected the "GST%" placeholder, so this is
                    // the visible text of a real percentage entry.
                    String selected_gst_percentage=((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().trim();
                    String edt_hsn_code=((EditText) findViewById(R.id.edt_hsn_code)).getText().toString().trim();
                    String edt_sac_code=((EditText) findViewById(R.id.edt_sac_code)).getText().toString().trim();
                    String edt_blnc_stock=((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim();
                    String edt_minimum_stock=((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim();

                    // Radio choices become "Y"/"N" flags in the same encoding setView reads back;
                    // a group with neither button checked yields "N".
                    String hsn_status, sac_status, sale_taxable_status, purchase_taxable_status;

                    if (((RadioButton) findViewById(R.id.radio_button_hsn_yes)).isChecked()) {
                        hsn_status = "Y";
                    } else {
                        hsn_status = "N";
                    }

                    if (((RadioButton) findViewById(R.id.radio_button_sac_yes)).isChecked()) {
                        sac_status = "Y";
                    } else {
                        sac_status = "N";
                    }

                    if (((RadioButton) findViewById(R.id.radio_button_sale_yes)).isChecked()) {
                        sale_taxable_status = "Y";
                    } else {
                        sale_taxable_status = "N";
                    }

                    if (((RadioButton) findViewById(R.id.radio_button_purchase_yes)).isChecked()) {
                        purchase_taxable_status = "Y";
                    } else {
                        purchase_taxable_status = "N";
                    }

                    try {

                        JSONObject jsonObject = new JSONObject();
                        // putOpt leaves a key out when its value is null and otherwise stores it,
                        // so the server receives the same key names setView reads.
                        jsonObject.putOpt("id", product_id);
                        jsonObject.putOpt("user_id", user_id);
                        jsonObject.putOpt("name", product_name);
                        jsonObject.putOpt("product_code", product_code);
                        jsonObject.putOpt("udm", edt_UOM);
                        jsonObject.putOpt("hsn_status", hsn_status);
                        jsonObject.putOpt("hsn_code", edt_hsn_code);
                        jsonObject.putOpt("sac_status", sac_status);
                        jsonObject.putOpt("sac_code", edt_sac_code);
                        jsonObject.putOpt("sale_price", sale_price);
                        jsonObject.putOpt("sale_tax_inclusive_status", sale_taxable_status);
                        jsonObject.putOpt("purchase_price", purchase_price);
                        jsonObject.putOpt("pur_tax_inclusive", selected_gst_percentage);
                        jsonObject.putOpt("sale_tax_inclusive", selected_gst_percentage);
                        jsonObject.putOpt("pur_tax_inclusive_status", purchase_taxable_status);
                        jsonObject.putOpt("balance_instock", edt_blnc_stock);
                        jsonObject.putOpt("mini_stock", edt_minimum_stock);

                        // A tax-inclusive price is reduced to its taxable value before GST is computed
                        double taxvalue;
                        // Worked example with "18%" selected: an inclusive sale price of 118 gives
                        // 118 * 100 / 118 = 100.00 as the taxable value, while an exclusive price
                        // of 100 is only rounded to 100.00. Each intermediate result is formatted
                        // to two decimals and parsed back, so rounding happens step by step.
                        if (sale_taxable_status.equals("Y")) {
                            double edt_sale_price = Double.valueOf(String.format("%.2f", Double.parseDouble(sale_price) * 100 / (100 + Double.parseDouble(selected_gst_percentage.replace("%", "")))));
                            taxvalue = edt_sale_price;
                        }else {
                            taxvalue = Double.valueOf(String.format("%.2f", Double.parseDouble(sale_price)));
                        }
                        // The "%" sign is stripped before parsing, so "18%" becomes 18. IGST is
                        // the full percentage of the taxable value and CGST_SGST is half of it:
                        // 18% of 100.00 is 18.00, halved to 9.00.
                        double sales_igst = Double.valueOf(String.format("%.2f", Double.parseDouble(selected_gst_percentage.replace("%", "")) * taxvalue / 100));
                        double sales_cgst_sgst_value = Double.valueOf(String.format("%.2f", sales_igst / 2));


                        // Total is taxable value plus IGST, so both the inclusive 118 and the
                        // exclusive 100 at 18% come out as 118.00.
                        double totalvalueSale = Double.valueOf(String.format("%.2f", taxvalue + sales_igst));
                        jsonObject.putOpt("taxvalue", taxvalue);
                        jsonObject.putOpt("IGST", sales_igst);
                        jsonObject.putOpt("totalvalue", totalvalueSale);
                        jsonObject.putOpt("CGST_SGST", sales_cgst_sgst_value);

                        double sale_price_purchase_amt;

                        // The purchase side uses the same formula and the same GST percentage as
                        // the sale side: an inclusive purchase price of 59 at 18% gives 50.00
                        // taxable, 9.00 IGST, 4.50 CGST and 59.00 total.
                        if (purchase_taxable_status.equals("Y")) {
                            sale_price_purchase_amt = Double.valueOf(String.format("%.2f", Double.parseDouble(purchase_price) * 100 / (100 + Double.parseDouble(selected_gst_percentage.replace("%", "")))));
                        }else {
                            sale_price_purchase_amt = Double.valueOf(String.format("%.2f", Double.parseDouble(purchase_price)));
                        }
                        double purchase_igst = Double.valueOf(String.format("%.2f", Double.parseDouble(selected_gst_percentage.replace("%", "")) * sale_price_purchase_amt / 100));
                        double cgst_Purchase = Double.valueOf(String.format("%.2f", purchase_igst / 2));


                        double totalvalue_purchase = Double.valueOf(String.format("%.2f", sale_price_purchase_amt + purchase_igst));
                        jsonObject.putOpt("CGST_purchase", cgst_Purchase);
                        jsonObject.putOpt("IGST_purchase", purchase_igst);
                        jsonObject.putOpt("taxvalue_purchase", sale_price_purchase_amt);
                        jsonObject.putOpt("totalvalue_purchase", totalvalue_purchase);
                        System.out.println("jsonObject is: " + jsonObject);
                        // A non-numeric price or percentage makes a parse call above throw, which
                        // lands in the catch below, so nothing is sent in that case.
                        updateItem(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_logout_yes:
                // Yes on the delete dialog: the dialog is closed first, then the deletion runs
                // only when a connection is available.
                if (dialogDeleteItem.isShowing() && dialogDeleteItem != null) {
                    dialogDeleteItem.dismiss();
                }
                if (cd.isConnectingToInternet()) {
                    deleteItem();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.btn_logout_no:
                // No only closes the dialog; since the dialog is not cancelable, these two buttons
                // are how it gets dismissed.
                if (dialogDeleteItem.isShowing() && dialogDeleteItem != null) {
                    dialogDeleteItem.dismiss();
                }
                break;
        }
    }


    /**
     * Rebinds the UOM adapter as a side effect and returns whether the field text equals one
     * UOMValues entry exactly, case-sensitive and untrimmed, so typed text passes only if it
     * matches a list entry.
     */
    private boolean checkUOM() {
        String[] UOM = mContext.getResources().getStringArray(R.array.UOMValues);
        ArrayAdapter<String> uomAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, UOM);
        ((InstantAutoCompleteTextView) findViewById(R.id.spUOM)).setAdapter(uomAdapter);
        if (Arrays.asList(UOM).contains(((AutoCompleteTextView) findViewById(R.id.spUOM)).getText().toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the particulars section in order and returns at the first problem, so a single call
     * shows at most one toast: an empty name, then a UOM that is the "Select UOM" prompt, empty or
     * not in the list, then the "GST%" placeholder. The header gets the error drawable on failure
     * and field_complted on success.
     */
    private boolean checkGoodsDetails() {
        // The name field is read-only here, so an empty name coming from the JSON blocks
        // submission with no way to fix it on this screen.
        if (((EditText) findViewById(R.id.edt_name)).getText().toString().isEmpty()) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_Goods_Name), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            return false;
        } else if (((AutoCompleteTextView) findViewById(R.id.spUOM)).getText().toString().equals("Select UOM") || ((AutoCompleteTextView) findViewById(R.id.spUOM)).getText().toString().isEmpty() || !checkUOM()) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.Select_UOM_Alert), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            return false;
        } else if (((Spinner) findViewById(R.id.sp_gstPercentage)).getSelectedItem().toString().trim().equals("GST%")) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.Select_GST_Alert), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            return false;
        } else {
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.field_complted));
            return true;
        }
    }

    /**
     * Only emptiness is checked; the focus listeners append ".00" to values without a dot, so a
     * field left empty and then unfocused holds ".00" and passes.
     */
    private boolean checkGoodsPriceDetails() {
        if (((EditText) findViewById(R.id.edt_sale_price)).getText().toString().isEmpty()) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_Sale_Price), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvPrice).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            return false;
        } else if (((EditText) findViewById(R.id.edt_purchase_price)).getText().toString().isEmpty()) {
            findViewById(R.id.tvPrice).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_Purchase_Price), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            findViewById(R.id.tvPrice).setBackground(getResources().getDrawable(R.drawable.field_complted));
            return true;
        }
    }

    /**
     * Besides empty fields, rejects the exact text "0.", which GenericTextWatcher writes when a
     * lone "." is typed; "0", "0.5" and "12" all pass.
     */
    private boolean checkAccountingDetails() {
        if (((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().isEmpty()) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_Balance_in_Stock), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            return false;
        } else if (((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().isEmpty()) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_minimum_Stock), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            return false;
        } else if (((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim().equals("0.")) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_Balance_in_Stock), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            return false;
        } else if (((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim().equals("0.")) {
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            Toast.makeText(mContext, "" + mContext.getString(R.string.Enter_minimum_Stock), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.field_complted));
            return true;
        }
    }

    /**
     * Fails only when a "yes" button is checked and its code field is blank after trimming; with
     * both groups on "no" it always passes. On failure the helper has already coloured the header
     * red; on success it is marked completed here.
     */
    private boolean checkHsnSacCodeInfo() {
        if ((((RadioButton) findViewById(R.id.radio_button_hsn_yes)).isChecked() && !validationHsnCodeEnable()) || (((RadioButton) findViewById(R.id.radio_button_sac_yes)).isChecked() && !validationSacCodeEnable())) {
            return false;
        } else {
            findViewById(R.id.tvHSNCode).setBackground(getResources().getDrawable(R.drawable.field_complted));
            return true;
        }
    }

    /**
     * Whitespace-only input counts as blank because the text is trimmed before its length is
     * tested.
     */
    private boolean validationHsnCodeEnable() {
        if (((EditText) findViewById(R.id.edt_hsn_code)).getText().toString().trim().length() == 0) {
            findViewById(R.id.tvHSNCode).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            return false;
        } else {

            return true;
        }
    }

    /**
     * The SAC check colours the same header view, tvHSNCode, as the HSN check, since both codes
     * live in one section.
     */
    private boolean validationSacCodeEnable() {
        if (((EditText) findViewById(R.id.edt_sac_code)).getText().toString().trim().length() == 0) {
            findViewById(R.id.tvHSNCode).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs all four section checks without stopping at the first failure, so every header is
     * coloured and each failing check shows its own toast before the summary toast. Returns true
     * when at least one section failed, which the submit handler treats as the signal to stop; the
     * local count shadows the field of the same name.
     */
    private boolean checkMandatoryFields() {
        int count = 0;
        if (!checkGoodsDetails()) {
            count++;
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvParticulaerDetails).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        if (!checkHsnSacCodeInfo()) {
            count++;
            findViewById(R.id.tvHSNCode).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvHSNCode).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        if (!checkGoodsPriceDetails()) {
            count++;
            findViewById(R.id.tvPrice).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvPrice).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        if (!checkAccountingDetails()) {
            count++;
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }

        // Example: a blank balance stock alone gives count 1, so the summary toast appears and the
        // method returns true.
        if (count > 0) {
            Toast.makeText(mContext, mContext.getString(R.string.mandatory_fill), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /* to set default toolbar */
    private void setActionBar() {
        // Swaps the default title for the toolbar's custom title view showing the edit label;
        // mToolbar has to be assigned here before setListner looks up imgBack inside it.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(mContext.getString(R.string.Edit_Goods));
        // The price focus listeners and the dropdown touch listeners are attached from here, as
        // part of building the toolbar.
        focus();
    }


    /**
     * Builds, but does not show, a non-cancelable confirmation dialog from R.layout.dailog_logout
     * with its title text replaced; its yes and no buttons report to this activity's onClick.
     */
    public void dialogDeleteItem() {
        dialogDeleteItem = new Dialog(mContext);
        dialogDeleteItem.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialogDeleteItem.setContentView(R.layout.dailog_logout);
        dialogDeleteItem.setCancelable(false);
        dialogDeleteItem.findViewById(R.id.btn_logout_yes).setOnClickListener(this);
        dialogDeleteItem.findViewById(R.id.btn_logout_no).setOnClickListener(this);
        ((TextView) dialogDeleteItem.findViewById(R.id.tv_titile)).setText(mContext.getString(R.string.sure_delete_product));
    }

    /**
     * Attaches listeners that react to focus and touch rather than to text: the price fields get a
     * default decimal part, and touching either dropdown hides the keyboard.
     */
    private void focus() {

        findViewById(R.id.edt_sale_price).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // On losing focus, a price without a "." gets ".00" appended: "250" becomes
                // "250.00", "250.5" is left alone, and an empty field becomes ".00".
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

        findViewById(R.id.spUOM).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard before the UOM list opens; the name field's window token
                // works because all these views share one window. Returning false lets the touch
                // carry on to the view, so its usual dropdown handling still runs.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.edt_name).getWindowToken(), 0);
                return false;
            }
        });

        findViewById(R.id.sp_gstPercentage).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same keyboard hiding for the GST spinner, again returning false so the spinner
                // still opens.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.edt_name).getWindowToken(), 0);
                return false;
            }
        });

    }


/**
 * Keeps HSN and SAC mutually exclusive. Choosing yes in one group checks no in the other, which
 * re-enters this listener for that group and hides its lookup row too; each lookup row is visible
 * only while its own yes is checked.
 */
RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {

        if (group.getId() == R.id.radio_group_hsn_code) {
            if (checkId == R.id.radio_button_hsn_yes) {
                ((RadioButton)findViewById(R.id.radio_button_sac_no)).setChecked(true);
                findViewById(R.id.rltv_sacFind).setVisibility(View.GONE);
                findViewById(R.id.rltv_hsnFind).setVisibility(View.VISIBLE);
            } else if (checkId == R.id.radio_button_hsn_no) {
                findViewById(R.id.rltv_hsnFind).setVisibility(View.GONE);
            }

        }else if (group.getId() == R.id.radio_group_sac_code) {
            if (checkId == R.id.radio_button_sac_yes) {
                ((RadioButton)findViewById(R.id.radio_button_hsn_no)).setChecked(true);
                findViewById(R.id.rltv_hsnFind).setVisibility(View.GONE);
                findViewById(R.id.rltv_sacFind).setVisibility(View.VISIBLE);
            } else if (checkId == R.id.radio_button_sac_no) {
                findViewById(R.id.rltv_sacFind).setVisibility(View.GONE);
            }

        }

    }
};

    /**
     * Lets an edit through only while the text already in the field matches a limited decimal
     * shape; returning "" drops the incoming characters and returning null keeps them unchanged.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With (10, 2) the pattern accepts up to 9 digits optionally followed by a dot and at
            // most 1 digit, an empty string, or a lone dot. While the field holds "123.4" another
            // digit is accepted, giving "123.45"; once it holds "123.45" it no longer matches, so
            // further input is refused.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The match runs on dest, the text before this edit, not on the text that inserting
            // source would produce.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches()) {
                // Deletions insert nothing, so returning "" still lets them through and the field
                // can be edited back into shape.
                return "";
            }
            return null;
        }
    }

    /**
     * One watcher class serves both stock fields and picks its branch from the id of the view it
     * was built for.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * After each change it installs a fresh decimal filter on the edited field, so the filter
         * applies from the next edit on, then recolours the accounting header: red when the field
         * is empty or just ".", completed only when both stock fields are non-empty; other cases
         * leave the colour unchanged.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edt_blnc_stock:
                    ((EditText) findViewById(R.id.edt_blnc_stock)).setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
                    // A lone "." is rewritten to "0." with the cursor moved to the end. That
                    // setText fires this watcher again, where "0." takes the last branch, but the
                    // outer call then sets the header red, and checkAccountingDetails keeps
                    // rejecting "0." until a digit follows.
                    if (((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim().isEmpty()) {
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    } else if (((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim().equals(".")) {
                        ((EditText) findViewById(R.id.edt_blnc_stock)).setText("0.");
                        ((EditText) findViewById(R.id.edt_blnc_stock)).setSelection((((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim().length()));
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    } else if ((((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim()).length() > 0 && (((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim()).length() > 0) {
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.field_complted));
                    }
                    break;

                case R.id.edt_minimum_stock:
                    ((EditText) findViewById(R.id.edt_minimum_stock)).setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
                    // Mirrors the balance branch for the minimum-stock field; the completed state
                    // still needs both fields non-empty.
                    if (((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim().isEmpty()) {
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    } else if (((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim().equals(".")) {
                        ((EditText) findViewById(R.id.edt_minimum_stock)).setText("0.");
                        ((EditText) findViewById(R.id.edt_minimum_stock)).setSelection((((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim().length()));
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    } else if ((((EditText) findViewById(R.id.edt_blnc_stock)).getText().toString().trim()).length() > 0 && (((EditText) findViewById(R.id.edt_minimum_stock)).getText().toString().trim()).length() > 0) {
                        findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.field_complted));
                    }

                    break;
            }
        }
    }

    /**
     * Posts the full item JSON under a progress overlay; the callback dismisses the overlay before
     * anything else, so every response path clears it.
     */
    private void updateItem(JSONObject jsonObject) {
        final ProgressHUD progressHUD;
        progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery androidAQuery = new AQuery(this);
        System.out.println("Update Goods jsonObject iss: " + jsonObject);
        String URL = "http://203.0.113.10/~demo/MyGST/public/api/goodsDetails/update";
        System.out.println("Update Goods URl iss: " + URL);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(final String url, final JSONObject json, final AjaxStatus status) {
                if (progressHUD != null && progressHUD.isShowing()) {
                    progressHUD.dismiss();
                }
                try {
                    // A 200 response is not enough on its own: if the body's "status" is "fail",
                    // its "message" is shown and the screen stays open for another attempt. A 200
                    // body without "status" makes getString throw, which the catch below prints
                    // without closing the screen.
                    if (status.getCode() == 200) {
                        if (Objects.equals(json.getString("status"), "fail")) {
                            Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            finish();
                        }
                    }else if (status.getCode() == 401) {
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(EditItemActivity.this, LoginActivity.class);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        PreferenceClass.clearPreference(mContext);
                    }else {
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // The body goes out as JSON via POST, and AQuery hands the parsed JSONObject response to
        // cb.
        cb.method(AQuery.METHOD_POST);
        cb.header("Content-Type", "application/json");
        // The token is read from preferences on every request and prefixed with "Bearer".
        String auth_token = "Bearer" + PreferenceClass.getStringPreferences(getApplicationContext(), "user_auth_token");
        cb.header("Authorization", auth_token);
        androidAQuery.post(URL, jsonObject, JSONObject.class, cb);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by routing it to onBackPressed; other keys fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the delete action to the toolbar menu.
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Choosing delete only shows the confirmation dialog; the request itself is sent from
        // onClick when yes is pressed.
        if (item.getItemId() == R.id.menu_delete) {
            dialogDeleteItem.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a DELETE for the current product_id with the stored token. On 200 it confirms with a
     * toast and closes the screen, on 401 it goes to the login screen with preferences cleared,
     * and any other code shows a server-error toast.
     */
    private void deleteItem() {

        AQuery androidAQuery = new AQuery(mContext);
        final String URL = "http://203.0.113.10/~demo/MyGST/public/api/goodsDetails/" + product_id;
        System.out.println("deleteItem Goods URl iss: " + URL);
        androidAQuery.delete(URL, JSONObject.class, new AjaxCallback<JSONObject>());

        try {
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(final String url, final JSONObject json, final AjaxStatus status) {

                    // Unlike updateItem, success here depends only on the HTTP code; the response
                    // body is not read.
                    if (status.getCode() == 200) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.Goods_Deleted_Successfully), Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (status.getCode() == 401) {
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        Intent intent = new Intent(EditItemActivity.this, LoginActivity.class);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        PreferenceClass.clearPreference(mContext);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            cb.method(2);
            String auth_token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            auth_token = "Bearer" + auth_token;
            cb.header("Authorization", auth_token);
            androidAQuery.delete(URL, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the UOMValues list as suggestions for the UOM field after setView has already filled
     * in its text; checkUOM validates against the same array, so a unit typed here must match one
     * of these entries to pass.
     */
    private void setProductUOM() {
        String[] UOM = mContext.getResources().getStringArray(R.array.UOMValues);
        ArrayAdapter<String> uomAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, UOM);
        InstantAutoCompleteTextView autoText = (InstantAutoCompleteTextView) findViewById(R.id.spUOM);
        autoText.setThreshold(0);
        autoText.setShowAlways(true);
        autoText.setAdapter(uomAdapter);
    }

    /**
     * Required by AdapterView.OnItemSelectedListener; the shown code never registers this activity
     * as an item-selected listener, so these bodies stay empty.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
