/*
 * Collects a business's company details, registered address and shipping address, validates them,
 * and posts them as one JSON object to a remote save endpoint. Tapping a section header checks the
 * section before it, may reload that section's state spinner, and toggles the section open or
 * closed. Both state spinners read from the states_list.json asset, and each city spinner is
 * refilled from city_list.json for the chosen state. When "same address" is set to yes, the
 * registered fields are copied into the shipping fields and those fields are locked. A successful
 * save stores the returned user details and token, then opens the dashboard.
 */
package com.torvavel.accounts.android.authorization;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.DashBoardActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherRegInfoActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Set to the activity itself in onCreate, and used for toasts, string lookups and preference
     * access throughout.
     */
    private Context mContext;
    // Internet check
    private ConnectionDetector cd;
    /**
     * Backing lists for the state and city spinner adapters. Index 0 always holds the "Select
     * State" or "Select City" placeholder.
     */
    private ArrayList<String> lstStrState, lstStrCity;
    /**
     * State records from the assets file, kept in the same order as lstStrState but shifted by one
     * place. For spinner position p, where p > 0, the record is lstJSONState.get(p - 1). Both
     * state spinners share this list, and it is rebuilt on every loadStateList call.
     */
    private ArrayList<JSONObject> lstJSONState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_info);
        mContext = OtherRegInfoActivity.this;
        // Must run after setContentView, because initComponent looks up views by id.
        initComponent();
    }

    private void initComponent() {
        // Internet conenction
        cd = new ConnectionDetector(mContext);

        // Listeners are attached before the spinners are filled. The spinners get their
        // item-selected listener inside loadStateList and loadCityList.
        setClickListener();

        // Only the registered state spinner is filled at start. The shipping state spinner gets
        // its adapter the first time the shipping header is tapped.
        loadStateList(R.id.sp_registered_states);
        // Gives the registered city spinner an adapter before any state is chosen. Its real cities
        // are loaded by onItemSelected once a registered state is picked.
        loadCityList(R.id.sp_registered_city, "");
    }

    /**
     * All three section headers and the Next button share onClick. Both radio groups share
     * changeListener.
     */
    private void setClickListener() {
        findViewById(R.id.llCompanyInfoDropDown).setOnClickListener(this);
        findViewById(R.id.llRegisteredAddDropDown).setOnClickListener(this);
        findViewById(R.id.llShippingAddressDropDown).setOnClickListener(this);
        // Every registered-address text field gets this activity as a TextWatcher. This lets
        // afterTextChanged keep the shipping copy in step while "same address" is yes.
        findViewById(R.id.btn_next).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.radio_group)).setOnCheckedChangeListener(changeListener);
        ((RadioGroup) findViewById(R.id.radio_group_same_address)).setOnCheckedChangeListener(changeListener);
        ((EditText) findViewById(R.id.edt_registered_shopNo)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_registered_floor)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_registered_building)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_registered_line_one)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_registered_line_two)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_reg_pin_code)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_reg_other_city)).addTextChangedListener(this);

    }

    /**
     * Routes header taps and the Next button. Each header case checks the previous section first,
     * then toggles its own details panel and swaps the arrow icon between up and down.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCompanyInfoDropDown:
                // isShown is used as the open/closed state, so a visible panel is hidden and a
                // hidden one is shown.
                if (findViewById(R.id.rltv_cmpnyinfoDetails).isShown()) {
                    findViewById(R.id.rltv_cmpnyinfoDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvCompanyInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);

                } else {
                    findViewById(R.id.rltv_cmpnyinfoDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvCompanyInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.llRegisteredAddDropDown:
                Utility.hideKeyboard(mContext, findViewById(R.id.llRegisteredAddDropDown));
                // Checks the company section as the user moves on. The result is ignored, and the
                // method only shows a toast and colours the company header on failure.
                checkCompanyInfo();
                // Reloading replaces the spinner's adapter and resets its selection. It is
                // therefore skipped once a registered state has been chosen, which keeps the
                // user's pick.
                if (!PreferenceClass.getBooleanPreferences(mContext, "set_reg_state")) {
                    loadStateList(R.id.sp_registered_states);
                }
                if (findViewById(R.id.rltv_registeredAddDetails).isShown()) {
                    findViewById(R.id.rltv_registeredAddDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvRegisteredAddress)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);

                } else {
                    findViewById(R.id.rltv_registeredAddDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvRegisteredAddress)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.llShippingAddressDropDown:
                Utility.hideKeyboard(mContext, findViewById(R.id.llShippingAddressDropDown));
                // Checks the registered address before the shipping panel opens, showing a toast
                // and header colour if it fails.
                checkRegAddress();
                // Loads the shipping states when no shipping state has been chosen yet, or when
                // the spinner has no adapter. The second case covers the first opening, because
                // initComponent only fills the registered state spinner.
                if (!PreferenceClass.getBooleanPreferences(mContext, "set_ship_state") || ((Spinner) findViewById(R.id.spStates)).getAdapter() == null) {
                    loadStateList(R.id.spStates);
                }
                // With "same address" yes, the registered values are copied into the shipping
                // fields again each time the panel is toggled.
                if (((RadioButton) findViewById(R.id.radio_button_same_add_yes)).isChecked()) {
                    checkShipAddSameAsRegAdd(R.id.radio_button_same_add_yes);
                } else {
                    if (!PreferenceClass.getBooleanPreferences(mContext, "set_ship_city")) {
                        checkShipAddSameAsRegAdd(R.id.radio_button_same_add_no);
                    }
                }
                if (findViewById(R.id.rltv_shpngAddDetails).isShown()) {
                    findViewById(R.id.rltv_shpngAddDetails).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvShippingAdd)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_shpngAddDetails).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvShippingAdd)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            // checkMandatoryFields returns true when any section failed, and in that case nothing
            // more happens here. Otherwise the payload is built from every field and sent.
            case R.id.btn_next:
                if (checkMandatoryFields()) {
                } else if (((RadioButton) findViewById(R.id.radio_button_same_add_no)).isChecked() && !validationShippingAddress()) {
                    // With "same address" no, the shipping section is checked once more before
                    // building the request, and its header is marked red if it fails.
                    findViewById(R.id.tvShippingAdd).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

                } else {
                    findViewById(R.id.tvShippingAdd).setBackground(getResources().getDrawable(R.drawable.field_complted));
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // user_id and mobile come from the user JSON saved earlier under
                        // "user_details_object". If that value is missing or lacks these keys, a
                        // JSONException is thrown, the catch below takes it, and no request is
                        // sent.
                        JSONObject userInfoJsn = new JSONObject(PreferenceClass.getStringPreferences(mContext,"user_details_object"));
                        jsonObject.putOpt("user_id",""+userInfoJsn.getString("id"));
                        jsonObject.putOpt("company_name", "" + ((EditText) findViewById(R.id.edt_company_name)).getText().toString().trim());
                        // The GST and PAN numbers are mutually exclusive in the payload. The
                        // unchosen one is always sent as an empty string, and register_gst is "Y"
                        // or "N" to match.
                        if(((RadioButton) findViewById(R.id.radio_button_yes)).isChecked()){
                            jsonObject.putOpt("register_gst", "Y");
                            jsonObject.putOpt("gst_number", "" + ((EditText) findViewById(R.id.edt_gst_number)).getText().toString().trim());
                            jsonObject.putOpt("pan_number", "");
                        }else {
                            jsonObject.putOpt("register_gst", "N");
                            jsonObject.putOpt("gst_number","");
                            jsonObject.putOpt("pan_number","" + ((EditText) findViewById(R.id.edt_pan_number)).getText().toString().trim());
                        }
                        // Sends the spinner's display text rather than its position. Validation
                        // has already ensured position 0 is not selected.
                        jsonObject.putOpt("business_type", "" + ((Spinner) findViewById(R.id.spBusiness)).getSelectedItem().toString().trim());
                        jsonObject.putOpt("reg_shopno", "" + ((EditText) findViewById(R.id.edt_registered_shopNo)).getText().toString().trim());
                        jsonObject.putOpt("reg_floor", "" + ((EditText) findViewById(R.id.edt_registered_floor)).getText().toString().trim());
                        jsonObject.putOpt("reg_building", "" + ((EditText) findViewById(R.id.edt_registered_building)).getText().toString().trim());
                        jsonObject.putOpt("reg_line1", "" + ((EditText) findViewById(R.id.edt_registered_line_one)).getText().toString().trim());
                        jsonObject.putOpt("reg_line2", "" + ((EditText) findViewById(R.id.edt_registered_line_two)).getText().toString().trim());
                        jsonObject.putOpt("reg_line3", "");
                        jsonObject.putOpt("reg_pincode", "" + ((EditText) findViewById(R.id.edt_reg_pin_code)).getText().toString().trim());
                        // Choosing the "Other" city sends the typed city name as a separate field.
                        // reg_city still carries the literal "Other". For example, picking Other
                        // and typing a town name gives is_other_reg_city "Y", other_reg_city_name
                        // set to that name, and reg_city "Other".
                        if(((Spinner) findViewById(R.id.sp_registered_city)).getSelectedItem().equals("Other")){
                            jsonObject.putOpt("is_other_reg_city", "Y");
                            jsonObject.putOpt("other_reg_city_name", "" + ((EditText) findViewById(R.id.edt_reg_other_city)).getText().toString().trim());
                        }else {
                            jsonObject.putOpt("is_other_reg_city", "N");
                            jsonObject.putOpt("other_reg_city_name", "");
                        }
                        jsonObject.putOpt("reg_city", "" + ((Spinner) findViewById(R.id.sp_registered_city)).getSelectedItem().toString().trim());
                        jsonObject.putOpt("reg_state", "" + ((Spinner) findViewById(R.id.sp_registered_states)).getSelectedItem().toString().trim());
                        // The state code is read from the label that onItemSelected filled from
                        // the chosen state's "code" entry.
                        jsonObject.putOpt("reg_state_code", "" + ((TextView) findViewById(R.id.tv_registered_statecode)).getText().toString().trim());
                        if(((RadioButton) findViewById(R.id.radio_button_same_add_yes)).isChecked()){
                            jsonObject.putOpt("ship_address_same", "Y");
                        }else {
                            jsonObject.putOpt("ship_address_same", "N");
                        }
                        // The shipping fields are sent even when ship_address_same is "Y". In that
                        // case they hold the copies made by checkShipAddSameAsRegAdd.
                        jsonObject.putOpt("ship_shopno", "" + ((EditText) findViewById(R.id.edt_shpng_shopNo)).getText().toString().trim());
                        jsonObject.putOpt("ship_floor", "" + ((EditText) findViewById(R.id.edt_shpng_floor)).getText().toString().trim());
                        jsonObject.putOpt("ship_building", "" + ((EditText) findViewById(R.id.edt_shpng_building)).getText().toString().trim());
                        jsonObject.putOpt("ship_line1", "" + ((EditText) findViewById(R.id.edt_line_one)).getText().toString().trim());
                        jsonObject.putOpt("ship_line2", "" + ((EditText) findViewById(R.id.edt_line_two)).getText().toString().trim());
                        jsonObject.putOpt("ship_line3", "");
                        jsonObject.putOpt("ship_pincode", "" + ((EditText) findViewById(R.id.edt_pin_code)).getText().toString().trim());
                        if(((Spinner) findViewById(R.id.spCity)).getSelectedItem().equals("Other")){
                            jsonObject.putOpt("is_other_ship_city", "Y");
                            jsonObject.putOpt("other_ship_city_name", "" + ((EditText) findViewById(R.id.edt_shpng_other_city)).getText().toString().trim());
                        }else {
                            jsonObject.putOpt("is_other_ship_city", "N");
                            jsonObject.putOpt("other_ship_city_name", "");
                        }
                        jsonObject.putOpt("ship_city", "" + ((Spinner) findViewById(R.id.spCity)).getSelectedItem().toString().trim());
                        jsonObject.putOpt("ship_state", "" + ((Spinner) findViewById(R.id.spStates)).getSelectedItem().toString().trim());
                        jsonObject.putOpt("ship_state_code", "" + ((TextView) findViewById(R.id.tv_statecode)).getText().toString().trim());
                        // Bank fields and password are always sent empty from this screen. step is
                        // fixed at "4".
                        jsonObject.putOpt("bank_name", "");
                        jsonObject.putOpt("account_no", "");
                        jsonObject.putOpt("IFSC_code", "");
                        jsonObject.putOpt("step", "4");
                        jsonObject.putOpt("mobile", ""+userInfoJsn.getString("mobile"));
                        jsonObject.putOpt("password", "");
                        jsonObject.putOpt("referral_code", "" + ((EditText) findViewById(R.id.edt_referral_code)).getText().toString().trim());


                        System.out.println("jsonObject is: " + jsonObject);
                        // The request goes out only when ConnectionDetector reports a connection.
                        // Offline, only a toast is shown and the form keeps its contents.
                        if (cd.isConnectingToInternet()) {
                            addOtherUserDetails(jsonObject);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any failure while reading stored user data or building JSON is only
                        // printed, so the user gets no message.
                        e.printStackTrace();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs all three section checks without stopping at the first failure, so each failing section
     * shows its own toast and red header. It returns true when any check failed, the opposite
     * sense to the check helpers. For example, a valid company section with a blank registered pin
     * code gives countError 1, shows mandatory_fill, and returns true.
     */
    private boolean checkMandatoryFields() {
        boolean isError;
        int countError = 0;

        if (!checkCompanyInfo()) {
            countError++;
            findViewById(R.id.tvCompanyInfo).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else {
            findViewById(R.id.tvCompanyInfo).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        if (!checkRegAddress()) {
            countError++;
            findViewById(R.id.tvRegisteredAddress).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvRegisteredAddress).setBackground(getResources().getDrawable(R.drawable.field_complted));

        }
        // The shipping section is checked regardless of the same-address choice. With yes, it
        // passes when the copied registered values pass.
        if (!validationShippingAddress()) {
            countError++;
            findViewById(R.id.tvShippingAdd).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvShippingAdd).setBackground(getResources().getDrawable(R.drawable.field_complted));

        }

        // One summary toast is added whenever countError is above zero, on top of the per-section
        // toasts.
        if (countError > 0) {
            Toast.makeText(mContext, mContext.getString(R.string.mandatory_fill), Toast.LENGTH_SHORT).show();
            isError = true;
        } else {
            isError = false;
        }
        return isError;
    }

    /**
     * Checks company fields in order and stops at the first failure: blank name, then the GST
     * rules if yes is checked, then the PAN rule if no is checked, then business type still on
     * placeholder position 0. The GST and PAN helpers show their own toast and header colour. If
     * neither radio is checked, both of those checks are skipped.
     */
    private boolean checkCompanyInfo() {
        boolean isSuccess = false;
        if (((EditText) findViewById(R.id.edt_company_name)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.company_name_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((RadioButton) findViewById(R.id.radio_button_yes)).isChecked() && !validationGSTEnable()) {
        } else if (((RadioButton) findViewById(R.id.radio_button_no)).isChecked() && !validationPANEnable()) {
        } else if (((Spinner) findViewById(R.id.spBusiness)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_business_type), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else {
            isSuccess = true;
            findViewById(R.id.tvCompanyInfo).setBackground(getResources().getDrawable(R.drawable.field_complted));

        }
        return isSuccess;
    }

    /**
     * Checks the registered address in order, stopping at the first failure. The order is line one
     * blank, pin code blank, pin code length not exactly 6, state on placeholder, city on
     * placeholder, then "Other" city with an empty typed name. Floor, shop and building are not
     * checked. A 5-character pin code fails on the length check with pincode_length.
     */
    private boolean checkRegAddress() {
        boolean isSuccess = false;
        if (((EditText) findViewById(R.id.edt_registered_line_one)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.address_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((EditText) findViewById(R.id.edt_reg_pin_code)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((EditText) findViewById(R.id.edt_reg_pin_code)).getText().toString().trim().length() != 6) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((Spinner) findViewById(R.id.sp_registered_states)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_state), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_registered_city)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_registered_city)).getSelectedItem().equals("Other") && ((EditText) findViewById(R.id.edt_reg_other_city)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            isSuccess = true;
            findViewById(R.id.tvRegisteredAddress).setBackground(getResources().getDrawable(R.drawable.field_complted));

        }
        return isSuccess;
    }


    /**
     * Shared by both radio groups, and told apart by group id. The GST/PAN group swaps which input
     * is visible. The same-address group resets or mirrors the shipping fields.
     */
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.radio_group) {
                switch (checkedId) {
                    case R.id.radio_button_yes:
                        // Yes shows the GST block and hides the PAN field. No does the reverse.
                        // The hidden field's text is kept but not sent.
                        findViewById(R.id.ll_gst_pan).setVisibility(View.VISIBLE);
                        findViewById(R.id.edt_pan_number).setVisibility(View.GONE);
                        break;
                    case R.id.radio_button_no:
                        findViewById(R.id.ll_gst_pan).setVisibility(View.GONE);
                        findViewById(R.id.edt_pan_number).setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                if (group.getId() == R.id.radio_group_same_address) {
                    // Switching to no resets the state-code hint, puts both shipping spinners back
                    // on their placeholders, and clears and re-enables the shipping text fields.
                    // The shipping "Other" city field is left unchanged.
                    if (((RadioButton) findViewById(R.id.radio_button_same_add_no)).isChecked()) {
                        ((TextView) findViewById(R.id.tv_statecode)).setHint(mContext.getString(R.string.State_Code));
                        ((Spinner) findViewById(R.id.spStates)).setSelection(0);
                        ((Spinner) findViewById(R.id.spCity)).setSelection(0);
                        setNoShipment();
                    }
                    // Copying only happens for the yes id, so after a switch to no this call
                    // changes nothing further.
                    checkShipAddSameAsRegAdd(checkedId);
                }
            }
        }
    };

    /**
     * Handles every spinner, since each one gets this activity as its listener when its adapter is
     * set. State spinners map position p > 0 to lstJSONState.get(p - 1), fill the state-code
     * label, and record a flag through PreferenceClass.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        switch (((Spinner) adapterView).getId()) {
            case R.id.sp_registered_states:
                try {
                    // Skips all work if the state list failed to load, so position - 1 is never
                    // used against an empty list.
                    if (lstJSONState.size() > 0) {
                        if (position > 0) {
                            // Position 0 is the placeholder, so picking the third entry, position
                            // 3, reads lstJSONState.get(2), the third record in states_list.json.
                            JSONObject jsonObject = lstJSONState.get(position - 1);
                            ((TextView) findViewById(R.id.tv_registered_statecode)).setText(jsonObject.getString("code"));
                            PreferenceClass.setBooleanPreference(mContext, "set_reg_state", true);
                            // Cities are looked up by the record's "state" name, which must match
                            // a key in city_list.json.
                            loadCityList(R.id.sp_registered_city, jsonObject.getString("state"));
                            // Keeps the shipping copy in step when the registered state changes
                            // while "same address" is yes.
                            if (((RadioButton) findViewById(R.id.radio_button_same_add_yes)).isChecked()) {
                                checkShipAddSameAsRegAdd(R.id.radio_button_same_add_yes);
                            }
                        } else {
                            ((TextView) findViewById(R.id.tv_registered_statecode)).setText(mContext.getString(R.string.State_Code));
                            // Clearing the flag lets the next tap on the registered header rebuild
                            // the state list.
                            PreferenceClass.setBooleanPreference(mContext, "set_reg_state", false);
                            loadCityList(R.id.sp_registered_city, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.spStates:
                try {
                    if (lstJSONState.size() > 0) {
                        if (position > 0) {
                            JSONObject jsonObject = lstJSONState.get(position - 1);
                            ((TextView) findViewById(R.id.tv_statecode)).setText(jsonObject.getString("code"));
                            PreferenceClass.setBooleanPreference(mContext, "set_ship_state", true);
                            // Shipping cities are reloaded only when "same address" is no. With
                            // yes, checkShipAddSameAsRegAdd has already loaded the shipping city
                            // list for the registered state, and reloading here would reset the
                            // copied city selection.
                            if (((RadioButton) findViewById(R.id.radio_button_same_add_no)).isChecked()) {
                                loadCityList(R.id.spCity, "" + ((Spinner) findViewById(R.id.spStates)).getSelectedItem());
                            }
                        } else {
                            ((TextView) findViewById(R.id.tv_statecode)).setText(mContext.getString(R.string.State_Code));
                            PreferenceClass.setBooleanPreference(mContext, "set_ship_state", false);
                            loadCityList(R.id.spCity, "");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The "Other" entry shows the free-text city input, and any other choice hides it. The
            // text already typed in that input is kept.
            case R.id.sp_registered_city:
                try {
                    if(((Spinner) findViewById(R.id.sp_registered_city)).getSelectedItem().equals("Other")){
                        findViewById(R.id.inptLyout_edt_reg_other_city).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.inptLyout_edt_reg_other_city).setVisibility(View.GONE);

                    }

                    if (((RadioButton) findViewById(R.id.radio_button_same_add_yes)).isChecked()) {
                        checkShipAddSameAsRegAdd(R.id.radio_button_same_add_yes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The flag is set on any shipping city selection, including the placeholder.
            case R.id.spCity:
                try {
                    if(((Spinner) findViewById(R.id.spCity)).getSelectedItem().equals("Other")){
                        findViewById(R.id.inptLyout_shpng_edt_other_city).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.inptLyout_shpng_edt_other_city).setVisibility(View.GONE);
                    }
                    // The shipping header tap reads this flag to decide whether to call
                    // checkShipAddSameAsRegAdd when "same address" is no.
                    PreferenceClass.setBooleanPreference(mContext, "set_ship_city", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The checks run in order and the first failure wins: GST number blank, confirmation differing
     * from the number after trimming, then length not exactly 15. For example, "ABC" typed in both
     * fields passes the match check and fails on length with gst_length.
     */
    private boolean validationGSTEnable() {
        if (((EditText) findViewById(R.id.edt_gst_number)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.gst_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (!((EditText) findViewById(R.id.edt_cnfrm_gst_number)).getText().toString().trim().equals(((EditText) findViewById(R.id.edt_gst_number)).getText().toString().trim())) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.GST_Number_does_not_match), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((EditText) findViewById(R.id.edt_gst_number)).getText().toString().trim().length() != 15) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.gst_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else {
            return true;
        }
        return false;
    }

    /**
     * PAN is optional. A blank field passes, and a non-blank one must be exactly 10 characters
     * after trimming. Nine characters fail with pan_length, and an empty field returns true.
     */
    private boolean validationPANEnable() {
        if (((EditText) findViewById(R.id.edt_pan_number)).getText().toString().trim().length() > 0 && ((EditText) findViewById(R.id.edt_pan_number)).getText().toString().trim().length() != 10) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pan_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            return true;
        }

        return false;

    }

    /**
     * Uses the same checks and order as checkRegAddress on the shipping fields. Unlike the other
     * checks, success does not set the header's completed background, so callers do that
     * themselves.
     */
    private boolean validationShippingAddress() {
        boolean isSuccess = false;

        if (((EditText) findViewById(R.id.edt_line_one)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.address_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((EditText) findViewById(R.id.edt_pin_code)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((EditText) findViewById(R.id.edt_pin_code)).getText().toString().trim().length() != 6) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((Spinner) findViewById(R.id.spStates)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_state), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.spCity)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.spCity)).getSelectedItem().equals("Other") && ((EditText) findViewById(R.id.edt_shpng_other_city)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            isSuccess = true;

        }
        return isSuccess;
    }


    /**
     * Rebuilds the state lists from the asset and attaches a new adapter to the given spinner,
     * which resets its selection to the placeholder. The same lstJSONState serves both state
     * spinners. A file with 3 states gives lstStrState 4 entries, including the placeholder, and
     * lstJSONState 3.
     */
    private void loadStateList(int viewId) {
        try {
            // The lists are replaced before parsing. On a JSONException the spinner keeps its old
            // adapter, while lstJSONState may be left shorter than it.
            lstStrState = new ArrayList<>();
            // A new arrayList
            lstJSONState = new ArrayList<>();


            // This is uses for set list of Json data From Assets
            String data = Utility.readJsonFileFromAsset(mContext, "states_list.json");
            // The asset is expected to be an object with an "array" of records, each carrying
            // "state" and "code".
            JSONObject jsonResponse = new JSONObject(data);

            // Get list of JSONArray
            JSONArray jsonArray = jsonResponse.getJSONArray("array");

            // The placeholder takes index 0 and every state is appended after it. This is the
            // one-place offset that onItemSelected undoes with position - 1.
            lstStrState.add(0, mContext.getString(R.string.Select_State));
            for (int i = 0; i < jsonArray.length(); i++) {
                // This is uses for set list of Json data which is showing in spiner
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String str_state = jsonObject.getString("state");

                lstJSONState.add(jsonObject);
                lstStrState.add(str_state);
            }
            ((Spinner) findViewById(viewId)).setOnItemSelectedListener(this);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstStrState);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(viewId)).setAdapter(spinnerArrayAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the given city spinner with the placeholder plus the cities listed under the state
     * name in city_list.json. When the name is not a key, only the placeholder is shown. Each call
     * replaces the adapter, which resets the selection.
     */
    private void loadCityList(int viewId, String state) {
        try {
            lstStrCity = new ArrayList<>();

            String data = Utility.readJsonFileFromAsset(mContext, "city_list.json");
            JSONObject jsonObject = new JSONObject(data);
            lstStrCity.add(0, mContext.getString(R.string.Select_City));
            // A missing state key is not treated as an error. It just leaves a list with only
            // "Select City".
            if (jsonObject.has(state)) {

                JSONArray jsonArray = jsonObject.getJSONArray(state);
                for (int i = 0; i < jsonArray.length(); i++) {
                    lstStrCity.add(jsonArray.get(i).toString());
                }

            }
            ((Spinner) findViewById(viewId)).setOnItemSelectedListener(this);
            // The adapter wraps the new lstStrCity, so the list is not shared with any earlier
            // adapter.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstStrCity);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(viewId)).setAdapter(spinnerArrayAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Acts only when called with the same-address yes id, and any other id does nothing. It copies
     * every registered field, state, city and state code into the shipping fields, then disables
     * them so they stay a mirror.
     */
    private void checkShipAddSameAsRegAdd(int checkId) {

        if (checkId == R.id.radio_button_same_add_yes) {
            // The shipping cities are loaded for the registered state first. Copying the city
            // position afterwards then indexes the same list that the registered city spinner
            // uses.
            loadCityList(R.id.spCity, "" + ((Spinner) findViewById(R.id.sp_registered_states)).getSelectedItem());
            ((EditText) findViewById(R.id.edt_shpng_shopNo)).setText("" + ((EditText) findViewById(R.id.edt_registered_shopNo)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_shpng_floor)).setText("" + ((EditText) findViewById(R.id.edt_registered_floor)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_shpng_building)).setText("" + ((EditText) findViewById(R.id.edt_registered_building)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_line_one)).setText("" + ((EditText) findViewById(R.id.edt_registered_line_one)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_line_two)).setText("" + ((EditText) findViewById(R.id.edt_registered_line_two)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_pin_code)).setText("" + ((EditText) findViewById(R.id.edt_reg_pin_code)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_pin_code)).setText("" + ((EditText) findViewById(R.id.edt_reg_pin_code)).getText().toString().trim());
            ((TextView) findViewById(R.id.tv_statecode)).setText("" + ((TextView) findViewById(R.id.tv_registered_statecode)).getText().toString().trim());
            ((Spinner) findViewById(R.id.spStates)).setSelection(((Spinner) findViewById(R.id.sp_registered_states)).getSelectedItemPosition());
            ((Spinner) findViewById(R.id.spCity)).setSelection(((Spinner) findViewById(R.id.sp_registered_city)).getSelectedItemPosition());
            ((EditText) findViewById(R.id.edt_shpng_other_city)).setText("" + ((EditText) findViewById(R.id.edt_reg_other_city)).getText().toString().trim());

            // Shipping inputs are locked while mirroring, so edits can only come through the
            // registered fields. setNoShipment turns them back on.
            findViewById(R.id.edt_shpng_shopNo).setEnabled(false);
            findViewById(R.id.edt_shpng_floor).setEnabled(false);
            findViewById(R.id.edt_shpng_building).setEnabled(false);
            findViewById(R.id.edt_line_one).setEnabled(false);
            findViewById(R.id.edt_line_two).setEnabled(false);
            findViewById(R.id.edt_pin_code).setEnabled(false);
            findViewById(R.id.tv_statecode).setEnabled(false);
            findViewById(R.id.spStates).setEnabled(false);
            findViewById(R.id.spCity).setEnabled(false);
        }
    }

    /**
     * Clears the shipping text fields and enables every shipping input. Spinner selections are
     * reset by the caller in changeListener, not here.
     */
    private void setNoShipment() {
        ((EditText) findViewById(R.id.edt_shpng_shopNo)).setText("");
        ((EditText) findViewById(R.id.edt_shpng_floor)).setText("");
        ((EditText) findViewById(R.id.edt_shpng_building)).setText("");
        ((EditText) findViewById(R.id.edt_line_one)).setText("");
        ((EditText) findViewById(R.id.edt_line_two)).setText("");
        ((EditText) findViewById(R.id.edt_pin_code)).setText("");
        findViewById(R.id.edt_shpng_shopNo).setEnabled(true);
        findViewById(R.id.edt_shpng_floor).setEnabled(true);
        findViewById(R.id.edt_shpng_building).setEnabled(true);
        findViewById(R.id.edt_line_one).setEnabled(true);
        findViewById(R.id.edt_line_two).setEnabled(true);
        findViewById(R.id.edt_pin_code).setEnabled(true);
        findViewById(R.id.tv_statecode).setEnabled(true);
        findViewById(R.id.spStates).setEnabled(true);
        findViewById(R.id.spCity).setEnabled(true);

    }

    /**
     * The TextWatcher only needs afterTextChanged, so this and onTextChanged do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs after each edit to any watched registered field. With "same address" yes, it re-copies
     * all registered values, so the shipping side tracks every keystroke.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (((RadioButton) findViewById(R.id.radio_button_same_add_yes)).isChecked()) {
            checkShipAddSameAsRegAdd(R.id.radio_button_same_add_yes);
        } else {
            // With no checked, checkShipAddSameAsRegAdd ignores this id, so the shipping fields
            // are left as the user typed them.
            checkShipAddSameAsRegAdd(R.id.radio_button_same_add_no);
        }
    }

    /**
     * Sends the form JSON to the save endpoint using AQuery, with a progress dialog shown until
     * the callback runs. The callback decides what to do next from the HTTP status code.
     */
    private void addOtherUserDetails(JSONObject jObjectInfo) {
        // The dialog is shown before the request, cannot be cancelled by the user, and is
        // dismissed at the start of the callback.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        AQuery query = new AQuery(this);
        try {
            Log.e("jObjectInfo is", "" + jObjectInfo);


            // Runs once the POST finishes. Code 200 is split again on the body's "status" field.
            // 401 leads to the login screen, and any other code gets a generic server-error toast.
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    Log.e("Status is", "" + status.getCode());
                    try {
                        if (status.getCode() == 200) {
                            // A 200 reply can still carry "status" set to "fail". The server's
                            // "message" is then shown and the user stays on the form.
                            if (Objects.equals(object.getString("status"), "fail")) {
                                Toast.makeText(OtherRegInfoActivity.this.mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                // On success, the returned "details" object replaces the stored
                                // user details, and its "token" becomes the stored auth token for
                                // later requests.
                                JSONObject lstArryUser = object.getJSONObject("details");
                                PreferenceClass.setStringPreference(mContext, "user_details_object", lstArryUser.toString());
                                PreferenceClass.setStringPreference(mContext, "user_auth_token", lstArryUser.getString("token"));
                                // Opens the dashboard with CLEAR_TOP, SINGLE_TOP and NEW_TASK,
                                // then finishes this screen, so Back does not return to the form.
                                Intent intentDashboard = new Intent(mContext, DashBoardActivity.class);
                                intentDashboard.addCategory(Intent.CATEGORY_HOME)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intentDashboard);
                                finish();
                            }
                        } else if (status.getCode() == 401) {
                            // A 401 clears all stored preferences through PreferenceClass and
                            // opens the login screen. This activity is not finished here.
                            Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent intentDashboard = new Intent(mContext, LoginActivity.class);
                            intentDashboard.addCategory(Intent.CATEGORY_HOME)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentDashboard);
                            PreferenceClass.clearPreference(mContext);

                        } else {
                            // Covers any status that is neither 200 nor 401.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            };
            // POST
            cb.method(1).header("Content-Type", "application/json");

            // Reads the token saved at login or by an earlier success. It is sent in the
            // Authorization header after the text "Bearer".
            String token = PreferenceClass.getStringPreferences(this.getApplicationContext(), "user_auth_token");
            // The JSON object is posted as the body, and the reply is parsed as a JSONObject and
            // handed to cb.
            query.post("http://203.0.113.10/~appuser/MyGST/public/api/saveCompanyInfo", jObjectInfo, JSONObject.class, cb.header("Authorization", "Bearer" + token));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
