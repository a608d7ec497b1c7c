/*
 * Edits an existing customer: the customer JSON saved in preferences under
 * "customer_detail_object" fills a form of four collapsible sections, each section is validated,
 * and the form is sent back as one JSON object in an authenticated POST. State spinners come from
 * the asset states_list.json and city spinners from city_list.json, keyed by state name, so
 * choosing a state in onItemSelected rebuilds its city list and reselects the remembered city.
 * While the same-address radio is on Yes, checkShipAddSameAsRegAdd copies the registered address
 * into the locked shipping fields, and text and spinner listeners repeat that copy on each change.
 * setListener must load the state lists before setUserProfile selects states by name.
 */
package com.torvavel.accounts.android.activity.customer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.EmailChecker;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener three times over: clicks from the section headers, the two
 * customer-type checkboxes, the calendar icon and the submit button go to onClick; all four
 * spinners report to onItemSelected; and the registered-address text fields report to
 * afterTextChanged so the shipping copy can follow them.
 */
public class UpdateCustomerNewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Taken from user.id of the stored customer JSON in init and posted as "user_id". Being
     * static, it belongs to the class rather than to one screen instance, so it keeps the last
     * value that was loaded.
     */
    public static int user_id;
    Context mContext;

    /**
     * Checked once in init; when there is no connection the form is not filled from the stored
     * customer at all and only a toast is shown.
     */
    private ConnectionDetector cd;
    /**
     * The registered and shipping state names read from the stored customer, passed to setRegState
     * and setShipState to pick the matching spinner rows.
     */
    private String strStateReg = "";
    private String strStateShip = "";
    /**
     * Remembered city names. loadCityList and loadShipCityList rebuild their adapters, which
     * resets the selection, and then reselect these names, so each must be assigned before the
     * matching list is rebuilt.
     */
    private String strCityReg = "";
    private String strCityShip = "";
    /**
     * Holds "1" or "0" from user.is_register. "1" also locks most fields through setDisabled, and
     * the value is posted back unchanged as "is_register".
     */
    private String isRegister = "0";
    Toolbar mToolbar;
    /**
     * The start date for the date picker. It is seeded from child_user_date, with the month stored
     * zero-based to match DatePickerDialog, and overwritten by each date the user picks.
     */
    private int yearDP;
    private int monthDP;
    private int dayDP;
    /**
     * Parallel lists: lstStrRegState has a "Select State" placeholder at index 0, so spinner
     * position p matches lstJSONRegState.get(p - 1). For example, position 3 reads the JSON entry
     * at index 2.
     */
    private ArrayList<JSONObject> lstJSONRegState;
    private ArrayList<JSONObject> lstJSONShipState;
    private ArrayList<String> lstStrRegState;
    /**
     * dialog is reused by paymentDailog and read by its button listeners to dismiss itself.
     */
    Dialog dialog, dialogPick;
    /**
     * Customer type: 0 for payable, 1 for receivable, -1 when none is confirmed.
     * validationAccounting rejects -1, and onClick maps 0 to "Payable" and any other value to
     * "Receivable".
     */
    int select = -1;
    /**
     * Zero-padded month and day used to show child_user_date in the date field.
     */
    String strMonth = "", strDay = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout, mContext and cd must all exist before init, which looks up views and checks
        // connectivity through them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_customer);
        mContext = this;
        cd = new ConnectionDetector(mContext);
        init();

    }

    /**
     * Runs setup in a fixed order: toolbar, then the spinners and listeners, then the form fill,
     * then the date-typing helper and the ad view.
     */
    private void init() {
        setActionBar();
        setListener();
        // Without a connection the stored customer is not loaded, so user_id is not refreshed and
        // the form stays at its layout defaults.
        if (cd.isConnectingToInternet()) {
            JSONObject getCustomerObjectData;
            try {
                // A missing or malformed stored object throws JSONException, which is caught
                // below, leaving the form empty.
                getCustomerObjectData = new JSONObject(PreferenceClass.getStringPreferences(mContext, "customer_detail_object"));
                Log.e("Update", "" + getCustomerObjectData);
                user_id = getCustomerObjectData.getJSONObject("user").getInt("id");
                setUserProfile(getCustomerObjectData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            toastHelper(mContext.getString(R.string.Check_Internet));
        }
        // The dash-inserting watcher is attached after setUserProfile, so the date text that
        // method sets is not reshaped by it.
        dobManualValid((EditText) findViewById(R.id.edt_date_update));
        Utility.showadd((AdView) findViewById(R.id.adView));

    }

    /**
     * Wires every listener. Besides the calls shown here, each registered-address text field
     * (shop, floor, building, both lines, pincode, other city) uses the activity as TextWatcher so
     * the shipping copy is refreshed after each edit, and each accounting field gets its own
     * GenericTextWatcher so the accounting header can turn complete.
     */
    private void setListener() {
        // The state spinners are filled here, before setUserProfile, because setRegState and
        // setShipState look up positions in these lists.
        loadStateList();
        loadShipStateList();
        findViewById(R.id.llCompanyInfoDropDown).setOnClickListener(this);
        findViewById(R.id.llAddressDropDown_update).setOnClickListener(this);
        findViewById(R.id.ll_address_reg_drop_down_update).setOnClickListener(this);
        findViewById(R.id.ll_address_shpng_drop_down_update).setOnClickListener(this);
        findViewById(R.id.llAccountingDropDown_update).setOnClickListener(this);
        findViewById(R.id.img_calender_update).setOnClickListener(this);
        findViewById(R.id.btn_addCustomer_update).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.radioGroupCustomerSameAddressCustomer_update)).setOnCheckedChangeListener(changeListener);

        ((EditText) findViewById(R.id.edt_customerRegisteredShopNo_update)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegisteredFloor_update)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegisteredBuilding_update)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegisteredLineOne_update)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegisteredLineTwo_update)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegPincode_update)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegOtherCity_update)).addTextChangedListener(this);

        ((RadioGroup) findViewById(R.id.radioGroupCustomerGst_update)).setOnCheckedChangeListener(changeListener);
        ((RadioGroup) findViewById(R.id.radioGroupCustomerSameAddressCustomer_update)).setOnCheckedChangeListener(changeListener);
        ((CheckBox) findViewById(R.id.checkBoxPaybaleUpdate)).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.checkBoxReceivbleUpdate)).setOnClickListener(this);

        ((EditText) findViewById(R.id.edt_current_blnc_update)).addTextChangedListener(new GenericTextWatcher(((EditText) findViewById(R.id.edt_current_blnc_update))));
        ((EditText) findViewById(R.id.edt_date_update)).addTextChangedListener(new GenericTextWatcher(((EditText) findViewById(R.id.edt_date_update))));
        ((EditText) findViewById(R.id.edt_creditLimit_update)).addTextChangedListener(new GenericTextWatcher(((EditText) findViewById(R.id.edt_creditLimit_update))));

    }

    /**
     * One listener for two radio groups. The GST group swaps the GST and confirm-GST inputs with
     * the PAN input. The same-address group first locks the shipping fields and then, once the
     * preference flag is set, either restores the stored shipping address (No) or copies the
     * registered one (Yes).
     */
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (radioGroup.getId() == R.id.radioGroupCustomerGst_update) {
                if (i == R.id.radioButtonCustomerGstYes_update) {
                    findViewById(R.id.inptLyout_gst_number_update).setVisibility(View.VISIBLE);
                    findViewById(R.id.inptLyout_cnfrm_gst_number_update).setVisibility(View.VISIBLE);
                    findViewById(R.id.inptLyout_pan_number_update).setVisibility(View.GONE);
                } else if (i == R.id.radioButtonCustomerGstNo_update) {
                    findViewById(R.id.inptLyout_gst_number_update).setVisibility(View.GONE);
                    findViewById(R.id.inptLyout_cnfrm_gst_number_update).setVisibility(View.GONE);
                    findViewById(R.id.inptLyout_pan_number_update).setVisibility(View.VISIBLE);
                }
            } else if (radioGroup.getId() == R.id.radioGroupCustomerSameAddressCustomer_update) {
                // Shipping is locked before either branch; only the No branch, through
                // setUserNoShipAddress, turns the fields back on.
                setDiableShippingView();
                // This preference is set to true near the end of setUserProfile. While it is
                // unset, a change of this radio group only locks the shipping fields and copies or
                // restores nothing.
                if (PreferenceClass.getBooleanPreferences(mContext, "is_first_time_customer_profile_load")) {
                    if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddNo_update)).isChecked()) {
                        // No: re-enables the shipping fields and reloads them from the stored
                        // customer rather than from what is on screen.
                        setUserNoShipAddress();
                    } else if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes_update)).isChecked()) {
                        // Yes: copies the current registered address into shipping and locks it
                        // again.
                        checkShipAddSameAsRegAdd(R.id.radioButtonCustomerSameAddYes_update);
                    }
                }
            }
        }
    };
    /**
     * City names for the shipping city spinner, with a "Select City" placeholder at index 0; built
     * by loadShipCityList.
     */
    private ArrayList<String> lstStrShipCity;
    private ArrayList<String> lstStrShipState;

    /**
     * Load state list from Json file
     */
    private void loadStateList() {
        // Reads the asset and fills both parallel lists. Every JSON entry keeps its "state" and
        // "code" fields, and the code is shown later when its state is selected.
        try {
            lstStrRegState = new ArrayList<>();
            lstJSONRegState = new ArrayList<>();
            JSONObject obj = new JSONObject(Utility.readJsonFileFromAsset(mContext, "states_list.json"));
            JSONArray m_jArry = obj.getJSONArray("array");

            // The placeholder at index 0 makes spinner positions run one ahead of the JSON list,
            // and the validators treat position 0 as "nothing selected".
            lstStrRegState.add(0, mContext.getString(R.string.Select_State));

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String stateName = jo_inside.getString("state");
                lstJSONRegState.add(jo_inside);
                lstStrRegState.add(stateName);
            }

            ((Spinner) findViewById(R.id.sp_customerRegState_update1)).setOnItemSelectedListener(this);
            // The listener is attached before the adapter. When the placeholder is reported,
            // onItemSelected computes get(-1), which throws and is caught there, so the
            // placeholder loads no cities.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstStrRegState);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            ((Spinner) findViewById(R.id.sp_customerRegState_update1)).setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects a registered state by its exact name and shows its code. A name that is absent or
     * empty leaves pos at 0, the placeholder; then get(-1) throws, the catch below swallows it,
     * and the code label keeps its old text. For example, a name found at index 5 reads
     * lstJSONRegState.get(4) for its code.
     */
    private void setRegState(String stateName) {
        int pos = 0;
        if (lstStrRegState.size() != 0 && lstStrRegState.contains(stateName))
            pos = lstStrRegState.indexOf(stateName);

        ((Spinner) findViewById(R.id.sp_customerRegState_update1)).setSelection(pos);

        try {
            JSONObject jsonObject = lstJSONRegState.get(pos - 1);
            ((TextView) findViewById(R.id.tv_customerRegisteredStatecode_update)).setText(jsonObject.getString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shipping counterpart of setRegState, working on the shipping lists and spinner with the same
     * placeholder offset of one.
     */
    private void setShipState(String stateName) {
        int pos = 0;
        if (lstStrShipState.size() != 0 && lstStrShipState.contains(stateName))
            pos = lstStrShipState.indexOf(stateName);

        ((Spinner) findViewById(R.id.sp_customerShpngState_update)).setSelection(pos);

        try {
            JSONObject jsonObject = lstJSONShipState.get(pos - 1);
            ((TextView) findViewById(R.id.tv_customerShpngStateCode_update)).setText(jsonObject.getString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the whole list and selects each exact match, so with duplicates the last match stays
     * selected. With no match the spinner keeps the position the fresh adapter gave it, normally
     * the placeholder.
     */
    private void setRegCity(String cityName) {
        for (int i = 0; i < lstStrRegCity.size(); i++) {
            if (lstStrRegCity.get(i).equals(cityName)) {
                ((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).setSelection(i);
            }
        }
    }

    /**
     * Same as setRegCity for the shipping city spinner. Callers set strCityShip first so the right
     * row comes back after the list is rebuilt.
     */
    private void setShipCity(String cityName) {
        for (int i = 0; i < lstStrShipCity.size(); i++) {
            if (lstStrShipCity.get(i).equals(cityName)) {
                ((Spinner) findViewById(R.id.sp_customerShpngCity_update)).setSelection(i);
            }
        }
    }

    /**
     * Load shipping state
     */
    private void loadShipStateList() {
        // Builds the shipping state lists from the same asset in the same order as loadStateList,
        // so a registered and a shipping spinner position name the same state;
        // checkShipAddSameAsRegAdd and onItemSelected copy positions between them on that basis.
        try {
            lstStrShipState = new ArrayList<>();
            lstJSONShipState = new ArrayList<>();
            JSONObject obj = new JSONObject(Utility.readJsonFileFromAsset(mContext, "states_list.json"));
            JSONArray m_jArry = obj.getJSONArray("array");

            lstStrShipState.add(0, mContext.getString(R.string.Select_State));

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String stateName = jo_inside.getString("state");
                lstJSONShipState.add(jo_inside);
                lstStrShipState.add(stateName);
            }

            ((Spinner) findViewById(R.id.sp_customerShpngState_update)).setOnItemSelectedListener(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstStrShipState);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            ((Spinner) findViewById(R.id.sp_customerShpngState_update)).setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered city names, created only by loadCityList; the registered city spinner has no
     * adapter until that method has run for some state.
     */
    private ArrayList<String> lstStrRegCity;

    /**
     * Load city list by state name
     *
     * @param stateName Selected state name
     */
    private void loadCityList(String stateName) {
        try {
            // city_list.json maps each state name to an array of cities. A state that is not a
            // key, such as the placeholder text, yields a list holding only "Select City".
            lstStrRegCity = new ArrayList<>();
            JSONObject obj = new JSONObject(Utility.readJsonFileFromAsset(mContext, "city_list.json"));
            lstStrRegCity.add(0, mContext.getString(R.string.Select_City));
            if (obj.has(stateName)) {
                JSONArray jsonArray = obj.getJSONArray(stateName);

                for (int i = 0; i < jsonArray.length(); i++) {
                    lstStrRegCity.add(jsonArray.get(i).toString());
                }
            }
            ((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).setOnItemSelectedListener(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstStrRegCity);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).setAdapter(adapter);

            // Setting a new adapter resets the selection, so the remembered registered city is
            // chosen again here.
            setRegCity(strCityReg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadShipCityList(String stateName) {
        try {
            // Same build as loadCityList for the shipping city spinner; with the same state name
            // both lists come out identical, so their positions match.
            lstStrShipCity = new ArrayList<>();
            JSONObject obj = new JSONObject(Utility.readJsonFileFromAsset(mContext, "city_list.json"));
            lstStrShipCity.add(0, mContext.getString(R.string.Select_City));
            if (obj.has(stateName)) {
                JSONArray jsonArray = obj.getJSONArray(stateName);

                for (int i = 0; i < jsonArray.length(); i++) {
                    lstStrShipCity.add(jsonArray.get(i).toString());
                }
            }
            ((Spinner) findViewById(R.id.sp_customerShpngCity_update)).setOnItemSelectedListener(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstStrShipCity);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_customerShpngCity_update)).setAdapter(adapter);
            // Restores strCityShip. checkShipAddSameAsRegAdd and the Yes branch of onItemSelected
            // set it to the registered city first, so the copy keeps that city.
            setShipCity(strCityShip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns plain digits into a day-month-year pattern by inserting a dash after the second and
     * fourth digits as they are typed.
     */
    private void dobManualValid(final EditText editTextDob) {
        // Drops focus so the field does not take focus when the screen first opens.
        editTextDob.clearFocus();
        editTextDob.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the trimmed field text rather than s, so surrounding spaces do not shift
                // the lengths checked below.
                String text = editTextDob.getText().toString().trim();

                // Length 3 or 6 means a third digit was typed after "dd" or "dd-mm". Tracing
                // "123": str is "123-", the character before the added dash is '3', and the swap
                // gives "12-3"; later "12-345" becomes "12-34-5".
                if (text.length() == 3 || text.length() == 6) {
                    String str = text + "-";

                    // If the user typed the dash themselves, for example "12-", this character is
                    // already '-' and the text is left alone; deleting back to length 3 or 6 also
                    // ends on a dash, so backspace is not undone.
                    char lastChar = str.charAt(str.length() - 2);

                    if (lastChar != '-') {
                        char[] chars = str.toCharArray();
                        chars[str.length() - 2] = chars[str.length() - 1];
                        chars[str.length() - 1] = lastChar;
                        str = new String(chars);
                        // setText fires this watcher again, but the new length is 4 or 7, so the
                        // rewrite does not repeat; the cursor is moved to the end so typing
                        // continues after the moved digit.
                        editTextDob.setText(str);
                        editTextDob.setSelection(str.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Fills the form with the customer details
     *
     * @param getCustomerObjectData Customer data
     */
    private void setUserProfile(JSONObject getCustomerObjectData) {
        // One try block covers the whole fill, so the first missing key or parse failure stops
        // filling at that point and leaves the remaining fields as they were.
        try {
            // All four sections are opened with up arrows so the loaded values are visible; the
            // header click handlers toggle them afterwards.
            findViewById(R.id.rltv_companyInfoDetails_update).setVisibility(View.VISIBLE);
            findViewById(R.id.rltv_registeredAddDetailsCustomer_update).setVisibility(View.VISIBLE);
            findViewById(R.id.rltv_shpngAddDetails_customer_update).setVisibility(View.VISIBLE);
            findViewById(R.id.rltv_AccountingDetails_update).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvComapnyInfo_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((TextView) findViewById(R.id.tvAddressLbl)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((TextView) findViewById(R.id.tvRegisteredAddressCustomer_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((TextView) findViewById(R.id.tvShippingAddress_customer_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((TextView) findViewById(R.id.tvAccounting_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);

            JSONObject jsonObjectUser = getCustomerObjectData.getJSONObject("user");
            ((EditText) findViewById(R.id.edt_customerfName_update)).setText(jsonObjectUser.getString("name"));

            // lastname is optional: an absent key leaves the field alone, and a JSON null clears
            // it.
            if (jsonObjectUser.has("lastname")) {
                if (!jsonObjectUser.isNull("lastname"))
                    ((EditText) findViewById(R.id.edt_customerlName_update)).setText(jsonObjectUser.getString("lastname"));
                else
                    ((EditText) findViewById(R.id.edt_customerlName_update)).setText("");
            }

            Log.e("Child user date is", "" + jsonObjectUser.getString("child_user_date"));
            // org.json getString returns the text "null" for a JSON null, so this comparison
            // catches a missing date.
            if (!Objects.equals(jsonObjectUser.getString("child_user_date"), "null")) {

                // The value is read as year-month-day with "-" between the parts; fewer than three
                // parts or a non-number throws and ends the fill through the catch.
                String[] valuesDob = jsonObjectUser.getString("child_user_date").split("-");

                yearDP = Integer.parseInt(valuesDob[0]);
                monthDP = Integer.parseInt(valuesDob[1]);
                dayDP = Integer.parseInt(valuesDob[2]);

                // Pads to two digits for display: month and day parts 3 and 7 become "03" and
                // "07", shown day first as "07-03-" followed by the year.
                if (monthDP < 10)
                    strMonth = "0" + monthDP;
                else
                    strMonth = "" + monthDP;

                if (dayDP < 10)
                    strDay = "0" + dayDP;
                else
                    strDay = "" + dayDP;
                ((EditText) findViewById(R.id.edt_date_update)).setText(strDay + "-" + strMonth + "-" + yearDP);
            }

            // When is_sellInvoice is "1" the balance field cannot take focus, so it cannot be
            // typed into; it still shows the loaded value.
            if (jsonObjectUser.getString("is_sellInvoice").equals("1")) {
                ((EditText) findViewById(R.id.edt_current_blnc_update)).setFocusable(false);
            } else {
                ((EditText) findViewById(R.id.edt_current_blnc_update)).setFocusable(true);
            }

            ((EditText) findViewById(R.id.edt_current_blnc_update)).setText(jsonObjectUser.getString("current_balance"));
            ((EditText) findViewById(R.id.edt_creditLimit_update)).setText(jsonObjectUser.getString("credit_limit"));
            ((EditText) findViewById(R.id.edt_customerMobileNumber_update)).setText(jsonObjectUser.getString("mobile"));

            // Only the exact uppercase text "NULL" is skipped; any other value is shown.
            if (!jsonObjectUser.getString("email").equals("NULL"))
                ((EditText) findViewById(R.id.edt_customerEmail_update)).setText(jsonObjectUser.getString("email"));

            // Server months count from 1 and DatePickerDialog months from 0, so a loaded month
            // part of 3 becomes 2 here and the picker opens on the third month. This runs whether
            // or not a date was parsed.
            monthDP = monthDP - 1;

            JSONObject jsonObjectCompanyInfo = getCustomerObjectData.getJSONObject("company_info");
            ((EditText) findViewById(R.id.edt_customerCompanyName_update)).setText(jsonObjectCompanyInfo.getString("company_name"));

            // "Y" checks GST and fills both GST inputs with the same number, so the confirm match
            // in validationGSTEnable passes without retyping. Setting the radio also fires
            // changeListener, which applies the same visibility.
            if (jsonObjectCompanyInfo.getString("register_gst").equals("Y")) {
                ((RadioButton) findViewById(R.id.radioButtonCustomerGstYes_update)).setChecked(true);
                ((RadioButton) findViewById(R.id.radioButtonCustomerGstNo_update)).setChecked(false);

                findViewById(R.id.inptLyout_gst_number_update).setVisibility(View.VISIBLE);
                findViewById(R.id.inptLyout_cnfrm_gst_number_update).setVisibility(View.VISIBLE);
                findViewById(R.id.inptLyout_pan_number_update).setVisibility(View.GONE);

                ((EditText) findViewById(R.id.edt_customerGstNumber_update)).setText(getCustomerObjectData.getJSONObject("gst_info").getString("gst_number"));
                ((EditText) findViewById(R.id.edt_customerCnfrmGstNumber_update)).setText(getCustomerObjectData.getJSONObject("gst_info").getString("gst_number"));
            } else {
                ((RadioButton) findViewById(R.id.radioButtonCustomerGstYes_update)).setChecked(false);
                ((RadioButton) findViewById(R.id.radioButtonCustomerGstNo_update)).setChecked(true);
                findViewById(R.id.inptLyout_gst_number_update).setVisibility(View.GONE);
                findViewById(R.id.inptLyout_cnfrm_gst_number_update).setVisibility(View.GONE);
                findViewById(R.id.inptLyout_pan_number_update).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edt_customerPanNumber_update)).setText(jsonObjectCompanyInfo.getString("pan_number"));
            }
            // customer_type "Payable" gives select 0; any other value gives 1. setChecked does not
            // fire the checkbox click listener, so no confirmation dialog opens while loading.
            if (jsonObjectUser.getString("customer_type").equals("Payable")) {
                select = 0;
                ((CheckBox) findViewById(R.id.checkBoxPaybaleUpdate)).setChecked(true);
            } else {
                select = 1; ((CheckBox) findViewById(R.id.checkBoxReceivbleUpdate)).setChecked(true);
            }
            ((EditText) findViewById(R.id.edt_customerRegisteredShopNo_update)).setText(jsonObjectCompanyInfo.getString("reg_shopno"));
            ((EditText) findViewById(R.id.edt_customerRegisteredFloor_update)).setText(jsonObjectCompanyInfo.getString("reg_floor"));
            ((EditText) findViewById(R.id.edt_customerRegisteredBuilding_update)).setText(jsonObjectCompanyInfo.getString("reg_building"));
            ((EditText) findViewById(R.id.edt_customerRegisteredLineOne_update)).setText(jsonObjectCompanyInfo.getString("reg_line1"));
            ((EditText) findViewById(R.id.edt_customerRegisteredLineTwo_update)).setText(jsonObjectCompanyInfo.getString("reg_line2"));
            ((EditText) findViewById(R.id.edt_customerRegPincode_update)).setText(jsonObjectCompanyInfo.getString("reg_pincode"));
            // Selecting the state does not build the city list here; that happens when the spinner
            // reports the selection to onItemSelected, which calls loadCityList and reselects
            // strCityReg.
            strStateReg = jsonObjectCompanyInfo.getString("reg_state");
            setRegState(strStateReg);

            strCityReg = jsonObjectCompanyInfo.getString("reg_city");
            // "Y" shows the free-text city input with the stored name; otherwise the input is
            // hidden and cleared.
            if (jsonObjectCompanyInfo.getString("is_other_reg_city").equals("Y")) {
                findViewById(R.id.inptLyout_edt_reg_other_city_update).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edt_customerRegOtherCity_update)).setText(jsonObjectCompanyInfo.getString("other_reg_city_name"));
            } else {
                findViewById(R.id.inptLyout_edt_reg_other_city_update).setVisibility(View.GONE);
                ((EditText) findViewById(R.id.edt_customerRegOtherCity_update)).setText("");
            }

            // Checking either radio fires changeListener, which locks shipping and, once the flag
            // is set, copies or restores the shipping fields.
            if (jsonObjectCompanyInfo.getString("ship_address_same").equals("Y")) {
                ((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes_update)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.radioButtonCustomerSameAddNo_update)).setChecked(true);
            }

            ((EditText) findViewById(R.id.edt_customerShpngShopNo_update)).setText(jsonObjectCompanyInfo.getString("ship_shopno"));
            ((EditText) findViewById(R.id.edt_customerShpngFloor_update)).setText(jsonObjectCompanyInfo.getString("ship_floor"));
            ((EditText) findViewById(R.id.edt_customerShpngBuilding_update)).setText(jsonObjectCompanyInfo.getString("ship_building"));
            ((EditText) findViewById(R.id.edt_customerShpngLineOne_update)).setText(jsonObjectCompanyInfo.getString("ship_line1"));
            ((EditText) findViewById(R.id.edt_customerShpngLineTwo_update)).setText(jsonObjectCompanyInfo.getString("ship_line2"));
            ((EditText) findViewById(R.id.edt_customerShpngPincode_update)).setText(jsonObjectCompanyInfo.getString("ship_pincode"));
            // The stored shipping values written just above come after the radio change, so they
            // are what the fields hold when this method ends, even when the Yes branch had just
            // copied the registered address.
            strStateShip = jsonObjectCompanyInfo.getString("ship_state");
            setShipState(strStateShip);
            strCityShip = jsonObjectCompanyInfo.getString("ship_city");
            if (jsonObjectCompanyInfo.getString("is_other_ship_city").equals("Y")) {
                findViewById(R.id.inptLyout_shpng_edt_other_city_update).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edt_shpng_other_city_customer_update)).setText(jsonObjectCompanyInfo.getString("other_ship_city_name"));
            } else {
                findViewById(R.id.inptLyout_shpng_edt_other_city_update).setVisibility(View.GONE);
                ((EditText) findViewById(R.id.edt_shpng_other_city_customer_update)).setText("");
            }

            // Marks the first fill as done so later radio changes in changeListener copy or
            // restore shipping data.
            PreferenceClass.setBooleanPreference(mContext, "is_first_time_customer_profile_load", true);

            // A value of "1" locks the identity, tax and address inputs; any other value leaves
            // them editable.
            if (jsonObjectUser.getString("is_register").equals("1")) {
                isRegister = "1";

                Log.e("Is register 1", jsonObjectUser.getString("is_register"));

                setDisabled();
            } else {
                Log.e("Is register 2", jsonObjectUser.getString("is_register"));
                isRegister = "0";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks company name, both names, email, the GST and PAN controls, the same-address choice and
     * both address blocks. The mobile number and the accounting fields stay editable.
     */
    private void setDisabled() {
        findViewById(R.id.edt_customerCompanyName_update).setEnabled(false);
        findViewById(R.id.edt_customerfName_update).setEnabled(false);
        findViewById(R.id.edt_customerlName_update).setEnabled(false);
        findViewById(R.id.edt_customerEmail_update).setEnabled(false);

        findViewById(R.id.radioGroupCustomerGst_update).setEnabled(false);
        findViewById(R.id.radioButtonCustomerGstYes_update).setEnabled(false);
        findViewById(R.id.radioButtonCustomerGstNo_update).setEnabled(false);
        findViewById(R.id.edt_customerGstNumber_update).setEnabled(false);
        findViewById(R.id.edt_customerCnfrmGstNumber_update).setEnabled(false);
        findViewById(R.id.edt_customerPanNumber_update).setEnabled(false);
        findViewById(R.id.radioGroupCustomerSameAddressCustomer_update).setEnabled(false);
        findViewById(R.id.radioButtonCustomerSameAddYes_update).setEnabled(false);
        findViewById(R.id.radioButtonCustomerSameAddNo_update).setEnabled(false);
        findViewById(R.id.edt_customerRegisteredShopNo_update).setEnabled(false);
        findViewById(R.id.edt_customerRegisteredFloor_update).setEnabled(false);
        findViewById(R.id.edt_customerRegisteredBuilding_update).setEnabled(false);
        findViewById(R.id.edt_customerRegisteredLineOne_update).setEnabled(false);
        findViewById(R.id.edt_customerRegisteredLineTwo_update).setEnabled(false);
        findViewById(R.id.edt_customerRegPincode_update).setEnabled(false);
        findViewById(R.id.tv_customerRegisteredStatecode_update).setEnabled(false);
        findViewById(R.id.sp_customerRegState_update1).setEnabled(false);
        findViewById(R.id.tv_customerRegisteredStatecode_update).setEnabled(false);
        findViewById(R.id.sp_customerRegCity_update_new).setEnabled(false);
        findViewById(R.id.edt_customerRegOtherCity_update).setEnabled(false);

        findViewById(R.id.edt_customerShpngShopNo_update).setEnabled(false);
        findViewById(R.id.edt_customerShpngFloor_update).setEnabled(false);
        findViewById(R.id.edt_customerShpngBuilding_update).setEnabled(false);
        findViewById(R.id.edt_customerShpngLineOne_update).setEnabled(false);
        findViewById(R.id.edt_customerShpngLineTwo_update).setEnabled(false);
        findViewById(R.id.edt_customerShpngPincode_update).setEnabled(false);
        findViewById(R.id.tv_customerShpngStateCode_update).setEnabled(false);
        findViewById(R.id.sp_customerShpngState_update).setEnabled(false);
        findViewById(R.id.sp_customerShpngCity_update).setEnabled(false);
        findViewById(R.id.edt_shpng_other_city_customer_update).setEnabled(false);
    }


    /**
     * Enables the shipping fields and fills them from the stored customer's shipping address.
     */
    private void setUserNoShipAddress() {
        try {
            // Unlocks the shipping inputs locked by setDiableShippingView and refills them from
            // the stored customer, discarding edits made on screen.
            findViewById(R.id.edt_shpng_other_city_customer_update).setEnabled(true);
            findViewById(R.id.edt_customerShpngShopNo_update).setEnabled(true);
            findViewById(R.id.edt_customerShpngFloor_update).setEnabled(true);
            findViewById(R.id.edt_customerShpngBuilding_update).setEnabled(true);
            findViewById(R.id.edt_customerShpngLineOne_update).setEnabled(true);
            findViewById(R.id.edt_customerShpngLineTwo_update).setEnabled(true);
            findViewById(R.id.edt_customerShpngPincode_update).setEnabled(true);
            findViewById(R.id.tv_customerShpngStateCode_update).setEnabled(true);
            findViewById(R.id.sp_customerShpngState_update).setEnabled(true);
            findViewById(R.id.sp_customerShpngCity_update).setEnabled(true);

            // Re-parses the stored object each time, so the values restored are the ones loaded at
            // start rather than anything shown on screen.
            JSONObject companyInfo = new JSONObject(PreferenceClass.getStringPreferences(mContext, "customer_detail_object"));
            JSONObject jsonObjectCompanyInfo = companyInfo.getJSONObject("company_info");

            ((EditText) findViewById(R.id.edt_customerShpngShopNo_update)).setText(jsonObjectCompanyInfo.getString("ship_shopno"));
            ((EditText) findViewById(R.id.edt_customerShpngFloor_update)).setText(jsonObjectCompanyInfo.getString("ship_floor"));
            ((EditText) findViewById(R.id.edt_customerShpngBuilding_update)).setText(jsonObjectCompanyInfo.getString("ship_building"));
            ((EditText) findViewById(R.id.edt_customerShpngLineOne_update)).setText(jsonObjectCompanyInfo.getString("ship_line1"));
            ((EditText) findViewById(R.id.edt_customerShpngLineTwo_update)).setText(jsonObjectCompanyInfo.getString("ship_line2"));
            ((EditText) findViewById(R.id.edt_customerShpngPincode_update)).setText(jsonObjectCompanyInfo.getString("ship_pincode"));
            ((TextView) findViewById(R.id.tv_customerShpngStateCode_update)).setText(jsonObjectCompanyInfo.getString("ship_state_code"));
            // Selects the stored shipping state again; strCityShip is set just below, so the ship
            // city list rebuilt when that selection is reported picks the stored city.
            setShipState(strStateShip);
            strCityShip = jsonObjectCompanyInfo.getString("ship_city");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: submit, the two customer-type checkboxes, the calendar icon and
        // the four collapsible section headers.
        switch (view.getId()) {
            case R.id.btn_addCustomer_update:
                try {
                    // The whole body is built from the current view values before validation; if
                    // validation fails it is dropped without being sent.
                    JSONObject postObjectData = new JSONObject();

                    postObjectData.putOpt("user_id", user_id);
                    postObjectData.putOpt("email", ((EditText) findViewById(R.id.edt_customerEmail_update)).getText().toString().trim());
                    postObjectData.putOpt("company_name", ((EditText) findViewById(R.id.edt_customerCompanyName_update)).getText().toString().trim());
                    postObjectData.putOpt("name", ((EditText) findViewById(R.id.edt_customerfName_update)).getText().toString().trim());
                    postObjectData.putOpt("lastname", ((EditText) findViewById(R.id.edt_customerlName_update)).getText().toString().trim());
                    postObjectData.putOpt("mobile", ((EditText) findViewById(R.id.edt_customerMobileNumber_update)).getText().toString().trim());
                    // These keys are sent with fixed values (empty strings, or "android" for the
                    // device type) and take nothing from the form.
                    postObjectData.putOpt("dob", "");
                    postObjectData.putOpt("device_token", "");
                    postObjectData.putOpt("device_type", "android");
                    postObjectData.putOpt("lat", "");
                    postObjectData.putOpt("long", "");

                    // Echoes the is_register value read at load time.
                    postObjectData.putOpt("is_register", isRegister);
                    // GST Yes sends the GST number with an empty PAN; otherwise the PAN is sent
                    // with an empty GST number and "N".
                    if (((RadioButton) findViewById(R.id.radioButtonCustomerGstYes_update)).isChecked()) {
                        postObjectData.putOpt("register_gst", "Y");
                        postObjectData.putOpt("gst_number", ((EditText) findViewById(R.id.edt_customerGstNumber_update)).getText().toString().trim());
                        postObjectData.putOpt("pan_number", "");
                    } else {
                        postObjectData.putOpt("gst_number", "");
                        postObjectData.putOpt("pan_number", ((EditText) findViewById(R.id.edt_customerPanNumber_update)).getText().toString().trim());
                        postObjectData.putOpt("register_gst", "N");
                    }

                    postObjectData.putOpt("reg_shopno", ((EditText) findViewById(R.id.edt_customerRegisteredShopNo_update)).getText().toString().trim());
                    postObjectData.putOpt("reg_floor", ((EditText) findViewById(R.id.edt_customerRegisteredFloor_update)).getText().toString().trim());
                    postObjectData.putOpt("reg_building", ((EditText) findViewById(R.id.edt_customerRegisteredBuilding_update)).getText().toString().trim());
                    postObjectData.putOpt("reg_line1", ((EditText) findViewById(R.id.edt_customerRegisteredLineOne_update)).getText().toString().trim());

                    postObjectData.putOpt("reg_line2", ((EditText) findViewById(R.id.edt_customerRegisteredLineTwo_update)).getText().toString().trim());
                    postObjectData.putOpt("reg_pincode", ((EditText) findViewById(R.id.edt_customerRegPincode_update)).getText().toString().trim());

                    // Compares the selected city text with the literal "Other"; the city spinner
                    // has an adapter only after loadCityList has run, and any exception here is
                    // caught below and nothing is sent.
                    if (((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).getSelectedItem().equals("Other")) {
                        postObjectData.putOpt("is_other_reg_city", "Y");
                        postObjectData.putOpt("other_reg_city_name", ((EditText) findViewById(R.id.edt_customerRegOtherCity_update)).getText().toString().trim());
                    } else {
                        postObjectData.putOpt("is_other_reg_city", "N");
                        postObjectData.putOpt("other_reg_city_name", "");
                    }

                    // The displayed city text is sent, so it may be "Other" or the placeholder;
                    // checkRegisterAddressValidation blocks the placeholder before the post.
                    postObjectData.putOpt("reg_city", ((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).getSelectedItem().toString().trim());
                    postObjectData.putOpt("reg_state", ((Spinner) findViewById(R.id.sp_customerRegState_update1)).getSelectedItem().toString());

                    postObjectData.putOpt("reg_state_code", ((TextView) findViewById(R.id.tv_customerRegisteredStatecode_update)).getText().toString().trim());

                    // The shipping fields are sent in both cases; with Yes they hold the copy of
                    // the registered address.
                    if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes_update)).isChecked()) {
                        postObjectData.putOpt("ship_address_same", "Y");
                    } else {
                        postObjectData.putOpt("ship_address_same", "N");
                    }
                    postObjectData.putOpt("ship_shopno", ((EditText) findViewById(R.id.edt_customerShpngShopNo_update)).getText().toString().trim());
                    postObjectData.putOpt("ship_floor", ((EditText) findViewById(R.id.edt_customerShpngFloor_update)).getText().toString().trim());
                    postObjectData.putOpt("ship_building", ((EditText) findViewById(R.id.edt_customerShpngBuilding_update)).getText().toString().trim());
                    postObjectData.putOpt("ship_line1", ((EditText) findViewById(R.id.edt_customerShpngLineOne_update)).getText().toString().trim());
                    postObjectData.putOpt("ship_line2", ((EditText) findViewById(R.id.edt_customerShpngLineTwo_update)).getText().toString().trim());
                    postObjectData.putOpt("ship_pincode", ((EditText) findViewById(R.id.edt_customerShpngPincode_update)).getText().toString().trim());

                    if (((Spinner) findViewById(R.id.sp_customerShpngCity_update)).getSelectedItem().equals("Other")) {
                        postObjectData.putOpt("is_other_ship_city", "Y");
                        postObjectData.putOpt("other_ship_city_name", ((EditText) findViewById(R.id.edt_shpng_other_city_customer_update)).getText().toString().trim());
                    } else {
                        postObjectData.putOpt("is_other_ship_city", "N");
                        postObjectData.putOpt("other_ship_city_name", "");
                    }

                    postObjectData.putOpt("ship_city", ((Spinner) findViewById(R.id.sp_customerShpngCity_update)).getSelectedItem().toString().trim());
                    postObjectData.putOpt("ship_state", ((Spinner) findViewById(R.id.sp_customerShpngState_update)).getSelectedItem().toString());
                    postObjectData.putOpt("ship_state_code", ((TextView) findViewById(R.id.tv_customerShpngStateCode_update)).getText().toString().trim());
                    postObjectData.putOpt("bank_name", "");
                    postObjectData.putOpt("account_no", "");
                    postObjectData.putOpt("IFSC_code", "");
                    postObjectData.putOpt("credit_limit", ((EditText) findViewById(R.id.edt_creditLimit_update)).getText().toString().trim());

                    // Only 0 sends "Payable"; both 1 and -1 send "Receivable", but -1 never
                    // reaches the post because validationAccounting fails on it.
                    if (select == 0)
                        postObjectData.putOpt("customer_type", "Payable");
                    else
                        postObjectData.putOpt("customer_type", "Receivable");

                    postObjectData.putOpt("current_balance", ((EditText) findViewById(R.id.edt_current_blnc_update)).getText().toString().trim());
                    // The date goes out as the text in the field, in whatever form it was loaded,
                    // picked or typed.
                    postObjectData.putOpt("child_user_date", ((EditText) findViewById(R.id.edt_date_update)).getText().toString().trim());
                    // Reads the signed-in user from another preference; if that object is missing
                    // or lacks "id", the exception skips validation and the post.
                    postObjectData.putOpt("logged_in_user_id", new JSONObject(PreferenceClass.getStringPreferences(mContext, "user_details_object")).getInt("id"));

                    // checkMandatoryFields returns true when any section is invalid, so true means
                    // stop here.
                    if (checkMandatoryFields())
                        return;
                    updateUserInfo(postObjectData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // A click has already toggled the box; the dialog then either confirms this type and
            // unchecks the other, or clears both and resets select to -1.
            case R.id.checkBoxPaybaleUpdate:
                select = 0;

                paymentDailog(mContext.getResources().getString(R.string.payable_test));

                break;
            case R.id.checkBoxReceivbleUpdate:
                select = 1;

                paymentDailog(mContext.getResources().getString(R.string.receivable_test));

                break;
            // GenericTextWatcher makes this icon non-clickable while the balance is exactly "0".
            case R.id.img_calender_update:
                showDateDailogFirst();

                break;
            case R.id.llAccountingDropDown_update:
                // All four validators run before the toggle, so every header is recoloured and
                // each failing section shows its own toast.
                checkCompanyInfoValidation();
                checkRegisterAddressValidation();
                validationShippingAddress();

                validationAccounting();

                // isShown also needs every ancestor visible, so this tests what is actually on
                // screen, not only this view's own visibility.
                if (findViewById(R.id.rltv_AccountingDetails_update).isShown()) {
                    findViewById(R.id.rltv_AccountingDetails_update).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvAccounting_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_AccountingDetails_update).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvAccounting_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            // Validates company info, closes the keyboard, then toggles the container that holds
            // both address blocks.
            case R.id.llAddressDropDown_update:
                checkCompanyInfoValidation();

                Utility.hideKeyboard(mContext, findViewById(R.id.llAddressDropDown_update));
                if (findViewById(R.id.ll_address_update).isShown()) {
                    findViewById(R.id.ll_address_update).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvAddressLbl)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.ll_address_update).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvAddressLbl)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }

                break;
            // The company header only toggles; it does not validate.
            case R.id.llCompanyInfoDropDown:
                if (findViewById(R.id.rltv_companyInfoDetails_update).isShown()) {
                    findViewById(R.id.rltv_companyInfoDetails_update).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvComapnyInfo_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_companyInfoDetails_update).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvComapnyInfo_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            // Validates company info and the registered address before toggling that block.
            case R.id.ll_address_reg_drop_down_update:
                checkCompanyInfoValidation();
                checkRegisterAddressValidation();
                if (findViewById(R.id.rltv_registeredAddDetailsCustomer_update).isShown()) {
                    findViewById(R.id.rltv_registeredAddDetailsCustomer_update).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvRegisteredAddressCustomer_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_registeredAddDetailsCustomer_update).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvRegisteredAddressCustomer_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            // Validates company info and the registered address, but not shipping, before toggling
            // the shipping block.
            case R.id.ll_address_shpng_drop_down_update:
                checkCompanyInfoValidation();
                checkRegisterAddressValidation();
                if (findViewById(R.id.rltv_shpngAddDetails_customer_update).isShown()) {
                    findViewById(R.id.rltv_shpngAddDetails_customer_update).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvShippingAddress_customer_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_shpngAddDetails_customer_update).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvShippingAddress_customer_update)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                // With Yes checked, opening or closing the shipping block copies the registered
                // address again.
                if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes_update)).isChecked()) {
                    checkShipAddSameAsRegAdd(R.id.radioButtonCustomerSameAddYes_update);
                }

                break;
        }
    }

    /**
     * Check company information validation
     */
    private boolean checkCompanyInfoValidation() {

        // Checks run in order and stop at the first failure, which shows one toast and turns the
        // company header red; true comes only from the final branch.
        Log.e("EMAil is", ((EditText) findViewById(R.id.edt_customerEmail_update)).getText().toString().trim().length() + "");
        // Company name and first name are required after trimming; the email is checked only when
        // it is not empty.
        if (((EditText) findViewById(R.id.edt_customerCompanyName_update)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.company_name_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvComapnyInfo_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_customerfName_update)).getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), mContext.getString(R.string.Name_Blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvComapnyInfo_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_customerEmail_update)).getText().toString().trim().length() > 0 && !EmailChecker.checkEmail(((EditText) findViewById(R.id.edt_customerEmail_update)).getText().toString().trim())) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.Email_Not_Valid), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvComapnyInfo_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if ((((RadioButton) findViewById(R.id.radioButtonCustomerGstYes_update)).isChecked() && !validationGSTEnable()) || (((RadioButton) findViewById(R.id.radioButtonCustomerGstNo_update)).isChecked() && !validationPANEnable())) {
            // the GST / PAN checks have already shown their own error
        } else {
            // The GST or PAN helper has passed at this point, so the header is marked complete.
            findViewById(R.id.tvComapnyInfo_update).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            return true;
        }
        return false;
    }

    /**
     * Validation if GST is available
     *
     * @return is valid or not
     */
    private boolean validationGSTEnable() {
        // GST input must be non-empty, equal to the confirm input after trimming, and exactly 15
        // characters long; for example a 14-character value shows the gst_length toast.
        if (((EditText) findViewById(R.id.edt_customerGstNumber_update)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.gst_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvComapnyInfo_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (!((EditText) findViewById(R.id.edt_customerCnfrmGstNumber_update)).getText().toString().trim().equals(((EditText) findViewById(R.id.edt_customerGstNumber_update)).getText().toString().trim())) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.GST_Number_does_not_match), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvComapnyInfo_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            if (((EditText) findViewById(R.id.edt_customerGstNumber_update)).getText().toString().trim().length() == 15) {
                return true;
            } else {
                Toast.makeText(mContext, "" + mContext.getString(R.string.gst_length), Toast.LENGTH_SHORT).show();
                findViewById(R.id.tvComapnyInfo_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

            }
        }
        return false;
    }

    /**
     * Validation PAN
     *
     * @return is valid or not
     */
    private boolean validationPANEnable() {
        // PAN is optional: empty passes, otherwise exactly 10 characters are required, so a
        // 5-character value fails.
        if (((EditText) findViewById(R.id.edt_customerPanNumber_update)).getText().toString().trim().length() > 0 && ((EditText) findViewById(R.id.edt_customerPanNumber_update)).getText().toString().trim().length() != 10) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pan_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvComapnyInfo_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Check registered address validation
     */
    private boolean checkRegisterAddressValidation() {
        // The registered address needs line one, a pincode of exactly six characters, a state and
        // a city other than the placeholders, and typed text when "Other" is the city. A failure
        // colours both the block header and the shared address label.
        if (((EditText) findViewById(R.id.edt_customerRegisteredLineOne_update)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.address_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddressCustomer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_customerRegPincode_update)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddressCustomer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_customerRegPincode_update)).getText().toString().trim().length() != 6) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddressCustomer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_customerRegState_update1)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_state), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddressCustomer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddressCustomer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).getSelectedItem().equals("Other") && ((EditText) findViewById(R.id.edt_customerRegOtherCity_update)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddressCustomer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            // Success marks both the block header and the shared address label complete.
            findViewById(R.id.tvRegisteredAddressCustomer_update).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            return true;
        }
        return false;
    }

    /**
     * Shipping address validation
     */
    private boolean validationShippingAddress() {
        // Same rules as the registered check, applied to the shipping inputs; both write the
        // shared tvAddressLbl, so that label shows the result of whichever ran last.
        if (((EditText) findViewById(R.id.edt_customerShpngLineOne_update)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.address_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAddress_customer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_customerShpngPincode_update)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAddress_customer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_customerShpngPincode_update)).getText().toString().trim().length() != 6) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAddress_customer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_customerShpngState_update)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_state), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAddress_customer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_customerShpngCity_update)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAddress_customer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_customerShpngCity_update)).getSelectedItem().equals("Other") && ((EditText) findViewById(R.id.edt_shpng_other_city_customer_update)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAddress_customer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvShippingAddress_customer_update).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            findViewById(R.id.tvAddressLbl).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            return true;
        }
        return false;
    }

    /**
     * Accounting validation
     *
     * @return valid or not
     */
    private boolean validationAccounting() {
        // Accounting needs a balance, a date and a credit limit that are not blank after trimming,
        // and a confirmed customer type (select not -1).
        if (((EditText) findViewById(R.id.edt_current_blnc_update)).getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_current_balance), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_date_update)).getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_payment_due_date), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_creditLimit_update)).getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_credit_limit), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (select == -1) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_customer_type), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

        } else {
            findViewById(R.id.tvAccounting_update).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            return true;
        }

        return false;
    }



    /**
     * Runs all four validators without stopping early, so every header is coloured and every
     * failing section shows a toast. Returns true, meaning invalid, when the count is above zero;
     * for example if only accounting fails, cntr is 1 and the mandatory_fill toast follows that
     * section's own toast.
     */
    private boolean checkMandatoryFields() {

        int cntr = 0;
        if (!checkCompanyInfoValidation()) {
            cntr++;
            findViewById(R.id.tvComapnyInfo_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvComapnyInfo_update).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }

        if (!checkRegisterAddressValidation()) {
            cntr++;
            findViewById(R.id.tvRegisteredAddressCustomer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvRegisteredAddressCustomer_update).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }
        // Shipping runs after the registered check, so its result decides the final colour of the
        // shared address label.
        if (!validationShippingAddress()) {
            cntr++;
            findViewById(R.id.tvShippingAddress_customer_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvShippingAddress_customer_update).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }

        if (!validationAccounting()) {
            cntr++;
            findViewById(R.id.tvAccounting_update).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvAccounting_update).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }
        if (cntr > 0) {
            Toast.makeText(mContext, mContext.getString(R.string.mandatory_fill), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Fired after each edit of a registered-address field. Only the Yes id makes
     * checkShipAddSameAsRegAdd do anything; with No the call has no effect.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes_update)).isChecked()) {
            checkShipAddSameAsRegAdd(R.id.radioButtonCustomerSameAddYes_update);
        } else {
            checkShipAddSameAsRegAdd(R.id.radioButtonCustomerSameAddNo_update);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
        // pos is the spinner position, one more than the index in the JSON state lists because of
        // the placeholder.
        switch (((Spinner) parent).getId()) {
            case R.id.sp_customerRegState_update1:
                try {
                    // For the placeholder, pos - 1 is -1, so get throws and the catch skips the
                    // whole branch.
                    JSONObject jsonObject = lstJSONRegState.get(pos - 1);

                    ((Spinner) findViewById(R.id.sp_customerRegState_update1)).setSelection(pos);

                    // Rebuilds the registered city list for this state and reselects strCityReg.
                    loadCityList(jsonObject.getString("state"));

                    // Shows the state code; the selection it sets is the one already chosen.
                    setRegState(jsonObject.getString("state"));

                    // With Yes checked, the shipping state follows the same position, which the
                    // identical lists make safe, and its city list is rebuilt so that strCityShip
                    // is reselected.
                    if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes_update)).isChecked()) {
                        JSONObject jsonObjectShip = lstJSONShipState.get(pos - 1);
                        ((Spinner) findViewById(R.id.sp_customerShpngState_update)).setSelection(pos);
                        loadShipCityList(jsonObjectShip.getString("state"));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.sp_customerShpngState_update:
                try {
                    // Shipping state choice: rebuilds the shipping city list and shows the state's
                    // code, and the placeholder is skipped the same way through the catch.
                    JSONObject jsonObject = lstJSONShipState.get(pos - 1);
                    ((Spinner) findViewById(R.id.sp_customerShpngState_update)).setSelection(pos);
                    loadShipCityList(jsonObject.getString("state"));
                    setShipState(jsonObject.getString("state"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.sp_customerRegCity_update_new:
                try {
                    // "Other" shows the free-text city input, any other city hides it.
                    if (((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).getSelectedItem().equals("Other")) {
                        findViewById(R.id.inptLyout_edt_reg_other_city_update).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.inptLyout_edt_reg_other_city_update).setVisibility(View.GONE);
                    }

                    // With Yes checked, the shipping other-city input and city selection follow
                    // the registered city by name, which works because both city lists were built
                    // from the same state.
                    if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes_update)).isChecked()) {
                        if (((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).getSelectedItem().equals("Other")) {
                            findViewById(R.id.inptLyout_shpng_edt_other_city_update).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.inptLyout_shpng_edt_other_city_update).setVisibility(View.GONE);
                        }

                        strCityShip = ((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).getSelectedItem().toString();
                        setShipCity(strCityShip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.sp_customerShpngCity_update:
                // Only toggles the shipping other-city input; it copies nothing.
                if (((Spinner) findViewById(R.id.sp_customerShpngCity_update)).getSelectedItem().equals("Other")) {
                    findViewById(R.id.inptLyout_shpng_edt_other_city_update).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.inptLyout_shpng_edt_other_city_update).setVisibility(View.GONE);
                }
                break;


        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Acts only for the Yes radio id; any other id does nothing. It copies every registered field,
     * state code, spinner position and other-city text into shipping and then locks shipping
     * again.
     */
    private void checkShipAddSameAsRegAdd(int i) {
        if (i == R.id.radioButtonCustomerSameAddYes_update) {
            // strCityShip is set before the shipping city list is rebuilt so loadShipCityList
            // reselects the registered city.
            strCityShip = ((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).getSelectedItem().toString();
            // Loads shipping cities for the registered state's name so the two city lists match
            // and the position copy below picks the same city.
            loadShipCityList("" + ((Spinner) findViewById(R.id.sp_customerRegState_update1)).getSelectedItem());
            ((EditText) findViewById(R.id.edt_customerShpngShopNo_update)).setText("" + ((EditText) findViewById(R.id.edt_customerRegisteredShopNo_update)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_customerShpngFloor_update)).setText("" + ((EditText) findViewById(R.id.edt_customerRegisteredFloor_update)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_customerShpngBuilding_update)).setText("" + ((EditText) findViewById(R.id.edt_customerRegisteredBuilding_update)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_customerShpngLineOne_update)).setText("" + ((EditText) findViewById(R.id.edt_customerRegisteredLineOne_update)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_customerShpngLineTwo_update)).setText("" + ((EditText) findViewById(R.id.edt_customerRegisteredLineTwo_update)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_customerShpngPincode_update)).setText("" + ((EditText) findViewById(R.id.edt_customerRegPincode_update)).getText().toString().trim());
            ((TextView) findViewById(R.id.tv_customerShpngStateCode_update)).setText("" + ((TextView) findViewById(R.id.tv_customerRegisteredStatecode_update)).getText().toString().trim());
            ((Spinner) findViewById(R.id.sp_customerShpngState_update)).setSelection(((Spinner) findViewById(R.id.sp_customerRegState_update1)).getSelectedItemPosition());
            ((Spinner) findViewById(R.id.sp_customerShpngCity_update)).setSelection(((Spinner) findViewById(R.id.sp_customerRegCity_update_new)).getSelectedItemPosition());
            ((EditText) findViewById(R.id.edt_shpng_other_city_customer_update)).setText("" + ((EditText) findViewById(R.id.edt_customerRegOtherCity_update)).getText().toString().trim());
            // Locked last so, while Yes is chosen, shipping changes only by copying from the
            // registered address.
            setDiableShippingView();
        }
    }

    /**
     * Disables every shipping input; their text can still be set in code, which is how the copy
     * reaches them.
     */
    private void setDiableShippingView() {
        findViewById(R.id.edt_customerShpngShopNo_update).setEnabled(false);
        findViewById(R.id.edt_customerShpngFloor_update).setEnabled(false);
        findViewById(R.id.edt_customerShpngBuilding_update).setEnabled(false);
        findViewById(R.id.edt_customerShpngLineOne_update).setEnabled(false);
        findViewById(R.id.edt_customerShpngLineTwo_update).setEnabled(false);
        findViewById(R.id.edt_customerShpngPincode_update).setEnabled(false);
        findViewById(R.id.tv_customerShpngStateCode_update).setEnabled(false);
        findViewById(R.id.sp_customerShpngState_update).setEnabled(false);
        findViewById(R.id.sp_customerShpngCity_update).setEnabled(false);
        findViewById(R.id.edt_shpng_other_city_customer_update).setEnabled(false);
    }

    /**
     * Posts the updated customer details to the server
     *
     * @param postDataObject Object data to post
     */
    private void updateUserInfo(final JSONObject postDataObject) {
        // Shows a non-cancelable progress dialog and posts the body as JSON through AQuery, with
        // the stored user token in the Authorization header. The callback hides the dialog first
        // and then branches on the HTTP status.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery aQuery = new AQuery(this);
        Log.e("Request object", "" + postDataObject);
        try {
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject response, AjaxStatus status) {

                    // The dialog is closed before the response is read, so it also closes for
                    // error responses.
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    Log.e("Request object", "" + response);
                    Log.e("Res code", "" + status.getCode());
                    try {
                        // For a 200 reply the JSON "status" field decides: "fail" keeps the screen
                        // open with the server message; any other value shows the message, closes
                        // the screen and sets the "customer_add_update" preference.
                        if (status.getCode() == 200) {
                            if (Objects.equals(response.getString("status"), "fail")) {
                                Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                                UpdateCustomerNewActivity.this.finish();
                                PreferenceClass.setBooleanPreference(mContext, "customer_add_update", true);
                            }

                        } else if (status.getCode() == 401) {
                            // 401 shows an expiry message, wipes all preferences, and starts
                            // LoginActivity with clear-top and new-task flags.
                            Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent intent = new Intent(UpdateCustomerNewActivity.this, LoginActivity.class);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UpdateCustomerNewActivity.this.startActivity(intent);
                            PreferenceClass.clearPreference(mContext);
                        } else {
                            // Any other status code shows a generic server error toast.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            };

            // 1 = POST
            cb.method(1).header("Content-Type", "application/json");

            // The token is read at send time, so a token refreshed in preferences is used on the
            // next submit.
            String stringPreferences = PreferenceClass.getStringPreferences(getApplicationContext(), "user_auth_token");

            aQuery.post("http://203.0.113.10/~account/MyGST/public/api/updateChildUserInfo", postDataObject, JSONObject.class, cb.header("Authorization", "Bearer" + stringPreferences));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the picker at yearDP, monthDP and dayDP and writes the chosen date into the date
     * field.
     */
    private void showDateDailogFirst() {
        DatePickerDialog dpd = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // The picker month is zero-based and is stored as is, so reopening the picker
                // starts at the date just chosen.
                yearDP = i;
                monthDP = i1;
                dayDP = i2;
                // The deprecated Date constructor takes years after 1900 and a zero-based month,
                // which is why 1900 is subtracted and the month is passed straight through.
                final Date date = new Date(yearDP - 1900, monthDP, dayDP);
                // The shown text uses the shared application date format from Constant.
                String strDateSelected = Constant.DateFormateApplication.SIMPLE_DATE_FORMATE.format(date);
                ((EditText) findViewById(R.id.edt_date_update)).setText(strDateSelected);

                ((EditText) findViewById(R.id.edt_date_update)).setSelection(strDateSelected.length());

            }
        }, yearDP, monthDP, dayDP);
        // The minimum is now minus one second, so past days cannot be picked and today can.
        dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dpd.show();
    }


    /**
     * Installs the custom toolbar, sets the title text, and routes the back image to
     * onBackPressed; the default title and home button are turned off so only the custom view
     * shows.
     */
    private void setActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(mContext.getString(R.string.Edit_Customer));
        ((ImageView) mToolbar.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }


    /**
     * Finishes explicitly after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows a confirmation dialog that cannot be dismissed by back or outside touch, so one of its
     * two buttons must be pressed.
     */
    private void paymentDailog(String payable_test) {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payable_recieable_dailog);
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(R.id.paymentType)).setText(payable_test);

        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        dialog.show();

        // Yes keeps the type in select and checks exactly one box, undoing the other box if both
        // had been ticked.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (select == 0) {
                    Log.e("checkBoxPaybale yes", "checkBoxPaybale");
                    ((CheckBox) findViewById(R.id.checkBoxPaybaleUpdate)).setChecked(true);
                    ((CheckBox) findViewById(R.id.checkBoxReceivbleUpdate)).setChecked(false);
                } else if (select == 1) {
                    Log.e("checkBoxReceivble yes", "checkBoxReceivble");
                    ((CheckBox) findViewById(R.id.checkBoxReceivbleUpdate)).setChecked(true);
                    ((CheckBox) findViewById(R.id.checkBoxPaybaleUpdate)).setChecked(false);
                }
            }
        });

        // No resets select to -1 and unchecks both boxes, so validationAccounting fails until a
        // type is confirmed.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                select = -1;
                Log.e("checkBoxReceivble hhh", "checkBoxReceivble");
                ((CheckBox) findViewById(R.id.checkBoxPaybaleUpdate)).setChecked(false);
                ((CheckBox) findViewById(R.id.checkBoxReceivbleUpdate)).setChecked(false);
                dialog.dismiss();
            }
        });
    }

    /**
     * Turns the accounting header complete when balance, date and credit limit are all non-empty
     * and a type is chosen. It never sets the error colour or shows a toast; that is left to
     * validationAccounting.
     */
    private void accountingValidat() {
        Log.e("selct is", "" + select);
        if ((((EditText) findViewById(R.id.edt_current_blnc_update)).getText().toString().trim().length() > 0) && (((EditText) findViewById(R.id.edt_date_update)).getText().toString().trim().length() > 0)
                && (((EditText) findViewById(R.id.edt_creditLimit_update)).getText().toString().trim().length() > 0) && select != -1) {
            Log.e("selct iggs", "" + select);
            findViewById(R.id.tvAccounting_update).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
    }

    /**
     * Watches one accounting field and dispatches on its view id, so one class serves the balance,
     * date and credit-limit inputs.
     */
    private class GenericTextWatcher implements TextWatcher {

        /**
         * The field this watcher was created for, used to choose the branch in afterTextChanged.
         */
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edt_current_blnc_update:
                    // A balance of exactly "0" fills the date field with Utility.getCurrentDate
                    // and blocks the calendar; any other text, including "0.00", makes the
                    // calendar clickable again.
                    if ((editable.toString().equals("0"))) {
                        ((EditText) findViewById(R.id.edt_date_update)).setText("" + Utility.getCurrentDate());
                        findViewById(R.id.img_calender_update).setClickable(false);
                    } else {
                        findViewById(R.id.img_calender_update).setClickable(true);
                    }
                    // Installed again on every edit, replacing the previous listener. When focus
                    // leaves, ".00" is appended to a balance without a dot, so "150" becomes
                    // "150.00" and "0" becomes "0.00", which runs this watcher again and unblocks
                    // the calendar.
                    findViewById(R.id.edt_current_blnc_update).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if (!b) {
                                if (!(((EditText) findViewById(R.id.edt_current_blnc_update)).getText().toString().trim().contains("."))) {
                                    ((EditText) findViewById(R.id.edt_current_blnc_update)).append(".00");
                                }
                            }
                        }
                    });
                    // Each accounting edit re-checks whether the header can be marked complete.
                    accountingValidat();
                    break;

                case R.id.edt_creditLimit_update:
                    accountingValidat();
                    break;
                case R.id.edt_date_update:
                    accountingValidat();
                    break;
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }
}
