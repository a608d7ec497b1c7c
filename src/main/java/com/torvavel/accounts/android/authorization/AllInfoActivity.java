/*
 * Drives a registration form that collects company details, a registered address and a shipping
 * address, then posts them as one JSON body to a server. The state and city spinners are filled
 * from bundled JSON assets: picking a state loads that state's city list and state code, and the
 * shipping section can mirror the registered one. Selection, radio and text listeners keep shared
 * fields such as radioGst, radiosameAdd, cityReg, cityShpng, posRegCity and posShpCity current,
 * and the validation methods read those fields as well as the views. Section headers switch
 * between an error background and a completed background as checks fail or pass. Only validation()
 * sends the request, and on success the returned token and company id are saved and the dashboard
 * opens.
 */
package com.torvavel.accounts.android.authorization;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the logo, the three section headers and the next
 * button, and its own item listener for all five spinners, so onClick and onItemSelected both
 * dispatch on the view id.
 */
public class AllInfoActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set to the activity in onCreate and used for preferences, toasts, string lookups and the
     * request callback.
     */
    Context mContext;
    /**
     * Backing lists for the four state and city spinners. Once filled, index 0 of each holds the
     * Select State or Select City placeholder, so a spinner position equals a list index.
     */
    ArrayList<String> listRegState = new ArrayList<String>();
    ArrayList<String> listRegCity = new ArrayList<String>();
    ArrayList<String> listShpngState = new ArrayList<String>();
    ArrayList<String> listShpngCity = new ArrayList<String>();
    /**
     * State names used as keys into city_list.json and state_code.json. They are set from the
     * state spinners, so they hold the placeholder text while Select State is chosen.
     */
    String cityReg;
    String cityShpng = null;
    /**
     * City names sent to the server as reg_city and ship_city. validation() replaces an Other
     * choice with the text typed into the matching other-city field before posting.
     */
    String selectedRegCity;
    String selectedShpngcity;
    EditText edtGst;
    EditText edtPanNumber;
    /**
     * The business options. setSpinner puts the Type of Business placeholder in front of them, and
     * a typeOfBusiness equal to that placeholder counts as not chosen.
     */
    String[] businessArray = {"Manufacturing Company", "Whole Seller", "Retailer", "Labour Job", "Other"};
    ArrayList<String> businessList;
    String typeOfBusiness;
    /**
     * posRegState is the registered state spinner position, which the same-address option reuses
     * to select the shipping state. posRegCity and posShpCity hold the text of the selected city
     * items, and the validation code compares them with the Select City placeholder.
     */
    int posRegState;
    String posRegCity;
    String posShpCity;

    EditText edtCnfrmGst;
    /**
     * Both flags are sent to the server as register_gst and ship_address_same and are always Y or
     * N. The radio listeners keep them in step with the two radio groups.
     */
    String radioGst = "Y";
    String radiosameAdd = "N";
    InputFilter[] Numberfilters, Textfilters;
    int radioButtonCheckedId;
    int radioButtonSameAddressId;
    /**
     * Index of the registered city within the raw city list, without the placeholder. defaultCity
     * sets it, and it keeps its previous value (0 at first) when the city is not found.
     */
    int default_pos_city;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_info);
        mContext = this;
        // init must run after setContentView, because every step looks its views up by id.
        init();
    }


    private void init() {
        findViewById(R.id.imv_logo).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llCompanyInfoDropDown)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llRegisteredAddDropDown)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llShippingAddressDropDown)).setOnClickListener(this);
        // The GST, confirm-GST and PAN fields are cached here because the validation methods read
        // them repeatedly.
        edtGst = (EditText) findViewById(R.id.edt_gst_number);
        edtCnfrmGst = (EditText) findViewById(R.id.edt_cnfrm_gst_number);
        edtPanNumber = (EditText) findViewById(R.id.edt_pan_number);
        ((Button) findViewById(R.id.btn_next)).setOnClickListener(this);
        // Filling the spinners attaches their adapters and listeners. Spinners report an initial
        // selection on layout, which normally sets typeOfBusiness, cityReg and cityShpng before
        // any click.
        setSpinner();
        // setRadioButton only attaches listeners; radioGst and radiosameAdd keep their field
        // defaults until a radio button changes.
        setRadioButton();
        ((TextView) findViewById(R.id.tv_statecode)).setText("");

        // Attaches a focus listener that can only mark the company header as completed.
        focusChange();
        ((EditText) findViewById(R.id.edt_company_name)).addTextChangedListener(new
                MyTextWatcher(((EditText) findViewById(R.id.edt_company_name))));
    }

    //Here we are adding the changelistener on radioButtons
    private void setRadioButton() {

        ((RadioGroup) findViewById(R.id.radio_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // checkedId is the RadioButton selected
                if (checkedId == R.id.radio_button_yes) {
                    // When Yes is chosen, the GST and confirm fields are shown and the PAN field
                    // is hidden and cleared. When No is chosen, the GST pair is hidden and cleared
                    // and PAN is shown. Because of this, switching always leaves only one kind of
                    // tax id holding text.
                    radioButtonCheckedId = checkedId;
                    Log.e("Set radio", "" + radioButtonCheckedId);
                    Log.e("Set radio checedjf", "" + checkedId);
                    radioGst = "Y";
                    ((LinearLayout) findViewById(R.id.ll_gst_pan)).setVisibility(View.VISIBLE);
                    ((EditText) findViewById(R.id.edt_pan_number)).setVisibility(View.GONE);
                    ((EditText) findViewById(R.id.edt_pan_number)).setText(null);
                } else {
                    ((LinearLayout) findViewById(R.id.ll_gst_pan)).setVisibility(View.GONE);
                    ((EditText) findViewById(R.id.edt_gst_number)).setText(null);
                    ((EditText) findViewById(R.id.edt_cnfrm_gst_number)).setText(null);
                    ((EditText) findViewById(R.id.edt_pan_number)).setVisibility(View.VISIBLE);
                    // Any id other than the Yes button counts as No, so this branch also runs if
                    // the group is cleared.
                    radioGst = "N";
                }
            }
        });
        ((RadioGroup) findViewById(R.id.radio_group_same_address)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The same-address group. Yes copies the registered address into the shipping
                // fields and locks them, and No clears the shipping fields and unlocks them.
                radioButtonSameAddressId = checkedId;
                if (checkedId == R.id.radio_button_same_add_yes) {
                    Log.e("CLICKED yes", "CLICKED YES");
                    // Clearing DEFAULTSHIPCITYINFO1 makes the next shipping city event in
                    // onItemSelected jump to default_pos_city + 1, which is the registered city's
                    // position in the shipping city spinner.
                    PreferenceClass.setBooleanPreference(mContext, "DEFAULTSHIPCITYINFO1", false);
                    // MyTextWatcher, added below to the registered fields, checks this flag. While
                    // it is Y, any edit to a registered field resets the shipping copy through
                    // setShipNull, because the copy would no longer match.
                    radiosameAdd = "Y";
                    ((EditText) findViewById(R.id.edt_shpng_shopNo)).setText(((EditText) findViewById(R.id.edt_registered_shopNo)).getText().toString());
                    (((EditText) findViewById(R.id.edt_shpng_floor))).setText((((EditText) findViewById(R.id.edt_registered_floor))).getText().toString());
                    (((EditText) findViewById(R.id.edt_shpng_building))).setText((((EditText) findViewById(R.id.edt_registered_building))).getText().toString());
                    (((EditText) findViewById(R.id.edt_line_one))).setText((((EditText) findViewById(R.id.edt_registered_line_one))).getText().toString());
                    (((EditText) findViewById(R.id.edt_line_two))).setText((((EditText) findViewById(R.id.edt_registered_line_two))).getText().toString());
                    (((EditText) findViewById(R.id.edt_pin_code))).setText((((EditText) findViewById(R.id.edt_reg_pin_code))).getText().toString());
                    (((Spinner) findViewById(R.id.spStates))).setSelection(posRegState);

                    (((EditText) findViewById(R.id.edt_shpng_shopNo))).setEnabled(false);
                    (((EditText) findViewById(R.id.edt_shpng_floor))).setEnabled(false);
                    (((EditText) findViewById(R.id.edt_shpng_building))).setEnabled(false);
                    (((EditText) findViewById(R.id.edt_line_one))).setEnabled(false);
                    (((EditText) findViewById(R.id.edt_line_two))).setEnabled(false);
                    (((EditText) findViewById(R.id.edt_pin_code))).setEnabled(false);
                    (((Spinner) findViewById(R.id.spStates))).setEnabled(false);
                    (((Spinner) findViewById(R.id.spCity))).setEnabled(false);
                    (((EditText) findViewById(R.id.edt_shpng_other_city))).setEnabled(false);

                    // Runs after posRegCity is known, so that default_pos_city is ready when the
                    // shipping city spinner next reports a selection and needs to jump to the
                    // registered city.
                    defaultCity();
                    (((EditText) findViewById(R.id.edt_shpng_other_city))).setText((((EditText) findViewById(R.id.edt_reg_other_city))).getText().toString());

                    (((TextView) findViewById(R.id.tv_statecode))).setText(((TextView) findViewById(R.id.tv_registered_statecode)).getText());


                    ((EditText) findViewById(R.id.edt_registered_shopNo)).addTextChangedListener(new
                            MyTextWatcher(((EditText) findViewById(R.id.edt_registered_shopNo))));
                    ((EditText) findViewById(R.id.edt_registered_floor)).addTextChangedListener(new
                            MyTextWatcher(((EditText) findViewById(R.id.edt_registered_floor))));
                    ((EditText) findViewById(R.id.edt_registered_building)).addTextChangedListener(new
                            MyTextWatcher(((EditText) findViewById(R.id.edt_registered_building))));
                    ((EditText) findViewById(R.id.edt_registered_line_one)).addTextChangedListener(new
                            MyTextWatcher(((EditText) findViewById(R.id.edt_registered_line_one))));
                    ((EditText) findViewById(R.id.edt_registered_line_two)).addTextChangedListener(new
                            MyTextWatcher(((EditText) findViewById(R.id.edt_registered_line_two))));
                    ((EditText) findViewById(R.id.edt_reg_pin_code)).addTextChangedListener(new
                            MyTextWatcher(((EditText) findViewById(R.id.edt_reg_pin_code))));
                } else {
                    // No restores the shipping section to an empty, editable state with both
                    // spinners on their placeholders and the other-city field hidden.
                    radiosameAdd = "N";
                    PreferenceClass.setBooleanPreference(mContext, "DEFAULTSHIPCITYINFOYES", false);
                    ((EditText) findViewById(R.id.edt_shpng_shopNo)).setText(null);
                    (((EditText) findViewById(R.id.edt_shpng_floor))).setText(null);
                    (((EditText) findViewById(R.id.edt_shpng_building))).setText(null);
                    (((EditText) findViewById(R.id.edt_line_one))).setText(null);
                    (((EditText) findViewById(R.id.edt_line_two))).setText(null);
                    (((EditText) findViewById(R.id.edt_pin_code))).setText(null);
                    (((Spinner) findViewById(R.id.spStates))).setSelection(0);
                    (((Spinner) findViewById(R.id.spCity))).setVisibility(View.VISIBLE);
                    (((Spinner) findViewById(R.id.spCity))).setSelection(0);
                    (((TextView) findViewById(R.id.tv_statecode))).setText(null);
                    (((TextView) findViewById(R.id.tv_statecode))).setHint(mContext.getString(R.string.State_Code));
                    (((EditText) findViewById(R.id.edt_shpng_other_city))).setVisibility(View.GONE);


                    ((EditText) findViewById(R.id.edt_shpng_shopNo)).setEnabled(true);
                    (((EditText) findViewById(R.id.edt_shpng_floor))).setEnabled(true);
                    (((EditText) findViewById(R.id.edt_shpng_building))).setEnabled(true);
                    (((EditText) findViewById(R.id.edt_line_one))).setEnabled(true);
                    (((EditText) findViewById(R.id.edt_line_two))).setEnabled(true);
                    (((EditText) findViewById(R.id.edt_pin_code))).setEnabled(true);
                    (((Spinner) findViewById(R.id.spStates))).setEnabled(true);
                    (((Spinner) findViewById(R.id.spCity))).setEnabled(true);
                    (((EditText) findViewById(R.id.edt_shpng_other_city))).setEnabled(true);
                }
            }
        });
    }

    //Here we are setting spinner in our screen
    private void setSpinner() {
        // The registered state spinner is filled and then the shipping state spinner, each from
        // the same asset.
        reg_state_list();
        shpng_state_list();


        businessList = new ArrayList<>();
        for (int i = 0; i < businessArray.length; i++) {
            businessList.add(businessArray[i]);
        }
        // Inserting at index 0 after the loop shifts the five options to positions 1 to 5, so
        // position 0 is always the placeholder.
        businessList.add(0, getResources().getString(R.string.Type_of_Business));
        ((Spinner) findViewById(R.id.spBusiness)).setOnItemSelectedListener(this);
        // The same simple_spinner_item and dropdown layouts are used for every spinner in this
        // screen.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, businessList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.spBusiness)).setAdapter(spinnerArrayAdapter);
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed by the id of a view registered in init. Clicks from any other view do
        // nothing.
        switch (v.getId()) {
            case R.id.imv_logo:
                // Opens OtherRegInfoActivity on top of this form without finishing it.
                Intent intent = new Intent(mContext, OtherRegInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.llCompanyInfoDropDown:
                // isShown is true only when the section and all its ancestors are visible. The
                // header's right-hand arrow is flipped to match the new state.
                if (((RelativeLayout) findViewById(R.id.rltv_cmpnyinfoDetails)).isShown()) {
                    ((RelativeLayout) findViewById(R.id.rltv_cmpnyinfoDetails)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvCompanyInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    ((RelativeLayout) findViewById(R.id.rltv_cmpnyinfoDetails)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvCompanyInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;

            case R.id.llRegisteredAddDropDown:
                // Colors the company header from its current fields, then toggles the registered
                // section whatever the result.
                comapnyInfoValidation();

                break;

            case R.id.llShippingAddressDropDown:
                // Colors the company and registered headers. The shipping section toggles only
                // when the registered address passes its required-field checks.
                regAddressValidation();
                Log.e("addres validation", "Clicked");


                break;
            case R.id.btn_next:
                // The only path that can submit the form.
                validation();
                break;
        }
    }

    /**
     * Sets the company header to the error style when the name is empty, when the business type is
     * the placeholder, or when GST is Y and either number is empty or not exactly 15 characters.
     * With GST set to N the header turns completed. Afterwards, the registered address section is
     * toggled.
     */
    private void comapnyInfoValidation() {
        Log.e("edtGst", "" + edtGst);
        Log.e("edtCnfrmGst", "" + edtCnfrmGst);
        // Objects.equals is used so that a null typeOfBusiness, before the business spinner has
        // reported, counts as chosen rather than throwing.
        if (!(((EditText) findViewById(R.id.edt_company_name)).getText().toString().isEmpty()) && !(Objects.equals(typeOfBusiness, mContext.getString(R.string.Type_of_Business)))) {
            if (radioGst.equals("Y")) {
                if (edtGst.getText().toString().isEmpty() || edtCnfrmGst.getText().toString().isEmpty()) {
                    ((TextView) findViewById(R.id.tvCompanyInfo)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                } else if (edtGst.getText().toString().length() != 15 || (edtCnfrmGst.getText().toString().length() != 15)) {
                    ((TextView) findViewById(R.id.tvCompanyInfo)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                }
            } else {
                ((TextView) findViewById(R.id.tvCompanyInfo)).setBackground(getResources().getDrawable(R.drawable.field_complted));
            }
        } else {
            ((TextView) findViewById(R.id.tvCompanyInfo)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        }
        ((LinearLayout) findViewById(R.id.llShippingAddressDropDown)).setOnClickListener(this);
        // Toggles the registered section after coloring. The header arrow shows whether the
        // section is open.
        if (((RelativeLayout) findViewById(R.id.rltv_registeredAddDetails)).isShown()) {
            ((RelativeLayout) findViewById(R.id.rltv_registeredAddDetails)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvRegisteredAddress)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
        } else {
            ((RelativeLayout) findViewById(R.id.rltv_registeredAddDetails)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvRegisteredAddress)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
        }
    }

    /**
     * Checks the company fields again without the business type, then checks the registered shop
     * number, line one, state and city. posRegCity must already hold a city item text, which the
     * registered city handler sets when its spinner reports a selection.
     */
    private void regAddressValidation() {
        // Company info validation
        if (((EditText) findViewById(R.id.edt_company_name)).getText().toString().isEmpty()) {
            ((TextView) findViewById(R.id.tvCompanyInfo)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (radioGst.equals("Y")) {
            // A GST number counts as valid only when both the number and its confirmation have
            // exactly 15 characters. Whether the two match is not checked here.
            if (edtGst.getText().toString().isEmpty() || edtCnfrmGst.getText().toString().isEmpty()) {
                ((TextView) findViewById(R.id.tvCompanyInfo)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            } else if (edtGst.getText().toString().length() != 15 || (edtCnfrmGst.getText().toString().length() != 15)) {
                ((TextView) findViewById(R.id.tvCompanyInfo)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            } else
                ((TextView) findViewById(R.id.tvCompanyInfo)).setBackground(getResources().getDrawable(R.drawable.field_complted));
        } else {
            ((TextView) findViewById(R.id.tvCompanyInfo)).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        // Registered address validation
        if (
                ((EditText) findViewById(R.id.edt_registered_shopNo)).getText().toString().isEmpty() ||
                        (((EditText) findViewById(R.id.edt_registered_line_one)).getText().toString().isEmpty() ||
                                (((Spinner) findViewById(R.id.sp_registered_states)).getSelectedItem().toString().equals(getResources().getString(R.string.Select_State)))
                                || (posRegCity.equals(getResources().getString(R.string.Select_City)))
                        )) {
            ((TextView) findViewById(R.id.tvRegisteredAddress)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            Log.e("addres validation if", "Clicked");
        } else if ((((EditText) findViewById(R.id.edt_reg_pin_code)).getText().toString().isEmpty())) {
            if ((((RelativeLayout) findViewById(R.id.rltv_shpngAddDetails)).isShown())) {
                ((RelativeLayout) findViewById(R.id.rltv_shpngAddDetails)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tvShippingAdd)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                Log.e("addres validation else if", "Clicked");
            } else {
                ((RelativeLayout) findViewById(R.id.rltv_shpngAddDetails)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvShippingAdd)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                Log.e("addres validation else else", "Clicked");
            }
            ((TextView) findViewById(R.id.tvRegisteredAddress)).setBackground(getResources().getDrawable(R.drawable.field_complted));
        } else if (posRegCity.equals("Other") && ((EditText) findViewById(R.id.edt_reg_other_city)).getText().toString().isEmpty()) {
            ((TextView) findViewById(R.id.tvRegisteredAddress)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_reg_pin_code)).getText().toString().length() != 6) {
            ((TextView) findViewById(R.id.tvRegisteredAddress)).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            // Reached when the PIN has exactly 6 characters and, for an Other city, the typed city
            // is not empty. For example, the PIN 56001 has 5 characters, stops one branch earlier
            // and turns the header red.
            if ((((RelativeLayout) findViewById(R.id.rltv_shpngAddDetails)).isShown())) {
                ((RelativeLayout) findViewById(R.id.rltv_shpngAddDetails)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tvShippingAdd)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                Log.e("addres validation else if", "Clicked");
            } else {
                ((RelativeLayout) findViewById(R.id.rltv_shpngAddDetails)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvShippingAdd)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                Log.e("addres validation else else", "Clicked");
            }
            ((TextView) findViewById(R.id.tvRegisteredAddress)).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
    }

    // Posts the company info to the server
    private void comapnyInfo(int user_id, String company_name, String register_gst, String gst_number, String pan_number,
                             String business_type, String reg_shopno, String reg_floor, String reg_building, String reg_line1, String reg_line2,
                             String reg_line3, String reg_pincode, String reg_city, String reg_state, String reg_state_code,
                             String ship_address_same, String ship_shopno, String ship_floor, String ship_building, String ship_line1, String ship_line2,
                             String ship_line3, String ship_pincode, String ship_city, String ship_state, String ship_state_code,
                             String bank_name, String account_no, String ifsc_code, String step, String mobile, String password) {

        // A progress dialog shown while the request runs. The callback dismisses it, and its
        // cancel listener does nothing.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }

        });
        // AQuery is bound to this activity and performs the POST asynchronously; the result
        // arrives in cb.
        AQuery ac = new AQuery(this);
        JSONObject jsonObject = new JSONObject();
        System.out.println("URL is: " + "http://203.0.113.10/~exampleuser/MyGST/public/api/saveCompanyInfo");
        try {
            // putOpt skips a key whose value is null, so an unset city, state or preference value
            // is left out of the body rather than sent as null.
            jsonObject.putOpt("user_id", user_id);
            jsonObject.putOpt("company_name", company_name);
            jsonObject.putOpt("register_gst", register_gst);
            jsonObject.putOpt("gst_number", gst_number);
            jsonObject.putOpt("pan_number", pan_number);

            // The registered address fields go under reg_ keys, in the same order as the method
            // parameters.
            jsonObject.putOpt("business_type", business_type);
            jsonObject.putOpt("reg_shopno", reg_shopno);
            jsonObject.putOpt("reg_floor", reg_floor);
            jsonObject.putOpt("reg_building", reg_building);
            jsonObject.putOpt("reg_line1", reg_line1);
            jsonObject.putOpt("reg_line2", reg_line2);
            jsonObject.putOpt("reg_line3", reg_line3);
            jsonObject.putOpt("reg_pincode", reg_pincode);
            jsonObject.putOpt("reg_city", reg_city);
            jsonObject.putOpt("reg_state", reg_state);
            jsonObject.putOpt("reg_state_code", reg_state_code);

            // The shipping block mirrors the registered block under ship_ keys; ship_address_same
            // carries the Y or N flag.
            jsonObject.putOpt("ship_address_same", ship_address_same);
            jsonObject.putOpt("ship_shopno", ship_shopno);
            jsonObject.putOpt("ship_floor", ship_floor);
            jsonObject.putOpt("ship_building", ship_building);
            jsonObject.putOpt("ship_line1", ship_line1);
            jsonObject.putOpt("ship_line2", ship_line2);
            jsonObject.putOpt("ship_line3", ship_line3);
            jsonObject.putOpt("ship_pincode", ship_pincode);
            jsonObject.putOpt("ship_city", ship_city);
            jsonObject.putOpt("ship_state", ship_state);
            jsonObject.putOpt("ship_state_code", ship_state_code);

            jsonObject.putOpt("bank_name", bank_name);
            jsonObject.putOpt("account_no", account_no);
            // The server key is IFSC_code with this capitalisation, unlike the other snake_case
            // keys.
            jsonObject.putOpt("IFSC_code", ifsc_code);
            // The caller always passes "4" as the step.
            jsonObject.putOpt("step", step);
            jsonObject.putOpt("mobile", mobile);
            jsonObject.putOpt("password", password);
            // The referral code is not a parameter; it is read straight from its view and trimmed.
            jsonObject.putOpt("referral_code", "" + ((EditText) findViewById(R.id.edt_referral_code)).getText().toString().trim());
            // The password is left out of the logged copy
            JSONObject loggedObject = new JSONObject(jsonObject.toString());
            loggedObject.remove("password");
            System.out.println("jsonObject is: " + loggedObject);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jSONObject, AjaxStatus status) {
                    // The dialog is closed before any outcome is handled, so failure paths do not
                    // leave it showing.
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    Log.e("Status is", "" + status.getCode());
                    try {
                        // On 200, a body with status fail only shows the server message. Any other
                        // 200 body must contain a details object with token and company_id.
                        // Otherwise getJSONObject or getString throws and the catch below only
                        // prints it.
                        if (status.getCode() == 200) {
                            if (Objects.equals(jSONObject.getString("status"), "fail")) {

                                Toast.makeText(mContext, jSONObject.getString("message"), Toast.LENGTH_SHORT).show();

                            } else {
                                Log.e("OBJECT IS", "" + jSONObject);
                                JSONObject jobj = jSONObject.getJSONObject("details");
                                // The token is stored under user_auth_token and the company id
                                // under comapny_id, so other screens must use these exact keys.
                                PreferenceClass.setStringPreference(mContext, "user_auth_token", jobj.getString("token"));
                                PreferenceClass.setStringPreference(mContext, "comapny_id", jobj.getString("company_id"));

                                // The flags start DashBoardActivity in a new task and clear any
                                // activities above an existing instance. finish then removes this
                                // form from the back stack.
                                Intent goTOSignIn = new Intent(AllInfoActivity.this, DashBoardActivity.class)
                                        .addCategory(Intent.CATEGORY_HOME)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(goTOSignIn);
                                finish();
                            }
                        } else if (status.getCode() == 401) {
                            Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent i = new Intent(AllInfoActivity.this, LoginActivity.class);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            PreferenceClass.clearPreference(mContext);
                        } else {
                            // Any other status code, including a failed connection reported by
                            // AQuery, gets a generic server error toast.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The JSON object is posted as the request body with a JSON content type, and the
            // reply is parsed as a JSONObject for the callback.
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            ac.post("http://203.0.113.10/~exampleuser/MyGST/public/api/saveCompanyInfo", jsonObject, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads every field, then walks an ordered chain in which the first failing check colors
     * headers or shows a toast and stops. Only the final branches call comapnyInfo, and only when
     * ConnectionDetector reports a connection; otherwise a check-internet toast is shown.
     */
    private void validation() {
        String companyName = ((EditText) findViewById(R.id.edt_company_name)).getText().toString();
        String regShopNumber = ((EditText) findViewById(R.id.edt_registered_shopNo)).getText().toString();
        String regBuildingRegister = ((EditText) findViewById(R.id.edt_registered_line_one)).getText().toString();
        String regLineTwo = ((EditText) findViewById(R.id.edt_registered_line_two)).getText().toString();
        String regFloor = ((EditText) findViewById(R.id.edt_registered_floor)).getText().toString();
        String regBuilding = ((EditText) findViewById(R.id.edt_registered_building)).getText().toString();
        String regPinCode = ((EditText) findViewById(R.id.edt_reg_pin_code)).getText().toString();
        String regState = (((Spinner) findViewById(R.id.sp_registered_states))).getSelectedItem().toString();
        String regstateCode = ((TextView) findViewById(R.id.tv_registered_statecode)).getText().toString();
        String shippingStreetNumber = ((EditText) findViewById(R.id.edt_line_one)).getText().toString();
        String shippingBuildingRegister = ((EditText) findViewById(R.id.edt_line_two)).getText().toString();
        String shippingShopNumber = ((EditText) findViewById(R.id.edt_shpng_shopNo)).getText().toString();
        String shippingFloor = ((EditText) findViewById(R.id.edt_shpng_floor)).getText().toString();
        String shippingBuilding = ((EditText) findViewById(R.id.edt_shpng_building)).getText().toString();
        String shippingPinCode = ((EditText) findViewById(R.id.edt_pin_code)).getText().toString();
        String shippingState = (((Spinner) findViewById(R.id.spStates))).getSelectedItem().toString();
        TextView tvRegisteredAddress = (TextView) findViewById(R.id.tvRegisteredAddress);
        TextView tvShippingAdd = (TextView) findViewById(R.id.tvShippingAdd);
        TextView tvCompanyInfo = (TextView) findViewById(R.id.tvCompanyInfo);
        String edtgst = edtGst.getText().toString();
        String edtCnfrmgst = ((EditText) findViewById(R.id.edt_cnfrm_gst_number)).getText().toString();
        String pannumber = edtPanNumber.getText().toString();

        Log.e("selectedRegCity", "" + selectedRegCity);
        Log.e("selectedRegCity", "" + selectedRegCity);
        // An Other choice is swapped for the typed city here. The field keeps the typed text, so
        // later calls see that value instead of Other.
        if ("Other".equals(selectedRegCity)) {

            selectedRegCity = ((EditText) findViewById(R.id.edt_reg_other_city)).getText().toString();
        }
        if ("Other".equals(selectedShpngcity)) {

            selectedShpngcity = ((EditText) findViewById(R.id.edt_shpng_other_city)).getText().toString();
        }
        // All three headers turn red only when the company name is empty and both address groups
        // are incomplete. An empty name with either address complete falls through to the final
        // else instead.
        if (companyName.isEmpty()
                && (regShopNumber.isEmpty() || regBuildingRegister.isEmpty() || (regState.equals(getResources().getString(R.string.Select_State)))
                || (posRegCity.equals(getResources().getString(R.string.Select_City))))
                && (shippingShopNumber.isEmpty() || shippingStreetNumber.isEmpty() || (shippingState.equals(getResources().getString(R.string.Select_State))
                || (posShpCity.equals(getResources().getString(R.string.Select_City)))))) {
            tvRegisteredAddress.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            tvShippingAdd.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (!companyName.isEmpty() && !(Objects.equals(typeOfBusiness, mContext.getString(R.string.Type_of_Business)))) {
            // The GST branch: both GST fields are checked first, then the addresses, then whether
            // the two numbers match, then the PIN codes.
            if (radioGst.equals("Y")) {
                // Each GST field must have exactly 15 characters; 14 or 16 fails with the
                // gst_length toast. Whether the two match is checked only after the address checks
                // pass.
                if (((edtgst.isEmpty() || edtCnfrmgst.isEmpty()))
                        || (edtgst.length() != 15 || edtCnfrmgst.length() != 15)) {
                    Toast.makeText(mContext, mContext.getString(R.string.gst_length), Toast.LENGTH_SHORT).show();
                    tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                } else if ((regShopNumber.isEmpty() || regBuildingRegister.isEmpty() || (regState.equals(getResources().getString(R.string.Select_State)))
                        || (posRegCity.equals(getResources().getString(R.string.Select_City))))
                        && (shippingShopNumber.isEmpty() || shippingStreetNumber.isEmpty() || (shippingState.equals(getResources().getString(R.string.Select_State)))
                        || (posShpCity.equals(getResources().getString(R.string.Select_City))))) {
                    tvRegisteredAddress.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.field_complted));
                    tvShippingAdd.setBackground(getResources().getDrawable(R.drawable.field_complted));
                } else if ((regShopNumber.isEmpty() || regBuildingRegister.isEmpty() || (regState.equals(getResources().getString(R.string.Select_State)))
                        || (posRegCity.equals(getResources().getString(R.string.Select_City))))) {
                    tvRegisteredAddress.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.field_complted));
                    tvShippingAdd.setBackground(getResources().getDrawable(R.drawable.field_complted));
                } else if ((shippingShopNumber.isEmpty() || shippingStreetNumber.isEmpty() || (shippingState.equals(getResources().getString(R.string.Select_State)))
                        || (posShpCity.equals(getResources().getString(R.string.Select_City))))) {
                    tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.field_complted));
                    tvShippingAdd.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    tvRegisteredAddress.setBackground(getResources().getDrawable(R.drawable.field_complted));
                } else if (!edtgst.equals(edtCnfrmgst)) {
                    Toast.makeText(mContext, mContext.getString(R.string.GST_Number_does_not_match), Toast.LENGTH_SHORT).show();
                    tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                } else if (Objects.equals(typeOfBusiness, mContext.getString(R.string.Type_of_Business))) {
                    tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                } else if (regPinCode.isEmpty() || shippingPinCode.isEmpty()) {
                    // tv_statecode holds the shipping state code, sent as ship_state_code.
                    // regstateCode comes from the registered state code view.
                    String regstateCode1 = ((TextView) findViewById(R.id.tv_statecode)).getText().toString();

                    int userid = PreferenceClass.getIntegerPreferences(mContext, "userid");
                    ConnectionDetector connectionDetector = new ConnectionDetector(mContext);
                    if (connectionDetector.isConnectingToInternet()) {


                        // The arguments are positional. Empty strings fill reg_line3, ship_line3
                        // and the three bank fields, step is 4, and the mobile number and password
                        // come from saved preferences.
                        comapnyInfo(userid, companyName, radioGst, edtgst, pannumber, typeOfBusiness, regShopNumber, regFloor, regBuilding, regBuildingRegister, regLineTwo, "",// LINE THREE FOR NOW
                                regPinCode, selectedRegCity, regState, regstateCode, radiosameAdd, shippingShopNumber, shippingFloor, shippingBuilding, shippingStreetNumber, shippingBuildingRegister, "",
                                shippingPinCode, selectedShpngcity, shippingState, regstateCode1, "", "", "", "4", PreferenceClass.getStringPreferences(mContext, "mobile_number"), PreferenceClass.getStringPreferences(mContext, "password"));


                    } else {
                        Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
                    }
                } else if (regPinCode.length() != 6 || shippingPinCode.length() != 6) {
                    Toast.makeText(mContext, mContext.getString(R.string.Enter_Correct_PIN_Code), Toast.LENGTH_SHORT).show();
                } else {
                    String regstateCode2 = ((TextView) findViewById(R.id.tv_statecode)).getText().toString();
                    int userid = PreferenceClass.getIntegerPreferences(mContext, "userid");
                    ConnectionDetector connectionDetector = new ConnectionDetector(mContext);
                    if (connectionDetector.isConnectingToInternet()) {


                        comapnyInfo(userid, companyName, radioGst, edtgst, pannumber, typeOfBusiness, regShopNumber, regFloor, regBuilding, regBuildingRegister, regLineTwo, "",// LINE THREE FOR NOW
                                regPinCode, selectedRegCity, regState, regstateCode, radiosameAdd, shippingShopNumber, shippingFloor, shippingBuilding, shippingStreetNumber, shippingBuildingRegister, "",
                                shippingPinCode, selectedShpngcity, shippingState, regstateCode2, "", "", "", "4", PreferenceClass.getStringPreferences(mContext, "mobile_number"), PreferenceClass.getStringPreferences(mContext, "password"));

                    } else {
                        Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // The PAN branch, taken when GST is N. It runs the same address checks as the GST
                // branch, then checks the PAN.
                if ((regShopNumber.isEmpty() || regBuildingRegister.isEmpty() || (regState.equals(getResources().getString(R.string.Select_State)))
                        || (posRegCity.equals(getResources().getString(R.string.Select_City))))
                        && (shippingShopNumber.isEmpty() || shippingStreetNumber.isEmpty() || (shippingState.equals(getResources().getString(R.string.Select_State)))
                        || (posShpCity.equals(getResources().getString(R.string.Select_City)))))

                {
                    tvRegisteredAddress.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.field_complted));
                    tvShippingAdd.setBackground(getResources().getDrawable(R.drawable.field_complted));
                } else if (regShopNumber.isEmpty() || regBuildingRegister.isEmpty() || (regState.equals(getResources().getString(R.string.Select_State)))
                        || (posRegCity.equals(getResources().getString(R.string.Select_City)))) {
                    tvRegisteredAddress.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                    tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.field_complted));
                    tvShippingAdd.setBackground(getResources().getDrawable(R.drawable.field_complted));
                } else if (shippingShopNumber.isEmpty() || shippingStreetNumber.isEmpty() || (shippingState.equals(getResources().getString(R.string.Select_State)))
                        || (posShpCity.equals(getResources().getString(R.string.Select_City)))) {
                    {

                        tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.field_complted));
                        tvShippingAdd.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                        tvRegisteredAddress.setBackground(getResources().getDrawable(R.drawable.field_complted));
                    }
                } else if (Objects.equals(typeOfBusiness, mContext.getString(R.string.Type_of_Business))) {
                    tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
                } else if (pannumber.isEmpty()) {
                    String regstateCode2 = ((TextView) findViewById(R.id.tv_statecode)).getText().toString();
                    int userid = PreferenceClass.getIntegerPreferences(mContext, "userid");
                    ConnectionDetector connectionDetector = new ConnectionDetector(mContext);
                    if (connectionDetector.isConnectingToInternet()) {


                        comapnyInfo(userid, companyName, radioGst, edtgst, pannumber, typeOfBusiness, regShopNumber, regFloor, regBuilding, regBuildingRegister, regLineTwo, "",// LINE THREE FOR NOW
                                regPinCode, selectedRegCity, regState, regstateCode, radiosameAdd, shippingShopNumber, shippingFloor, shippingBuilding, shippingStreetNumber, shippingBuildingRegister, "",
                                shippingPinCode, selectedShpngcity, shippingState, regstateCode2, "", "", "", "4", PreferenceClass.getStringPreferences(mContext, "mobile_number"), PreferenceClass.getStringPreferences(mContext, "password"));

                    } else {
                        Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
                    }
                } else if (pannumber.length() != 10) {
                    // A PAN of any length other than 10, such as 9 characters, gets only a toast;
                    // no header color changes.
                    Toast.makeText(mContext, mContext.getString(R.string.Enter_Correct_PAN_number), Toast.LENGTH_SHORT).show();
                } else {
                    String regstateCode2 = ((TextView) findViewById(R.id.tv_statecode)).getText().toString();
                    int userid = PreferenceClass.getIntegerPreferences(mContext, "userid");
                    ConnectionDetector connectionDetector = new ConnectionDetector(mContext);
                    if (connectionDetector.isConnectingToInternet()) {

                        comapnyInfo(userid, companyName, radioGst, edtgst, pannumber, typeOfBusiness, regShopNumber, regFloor, regBuilding, regBuildingRegister, regLineTwo, "",// LINE THREE FOR NOW
                                regPinCode, selectedRegCity, regState, regstateCode, radiosameAdd, shippingShopNumber, shippingFloor, shippingBuilding, shippingStreetNumber, shippingBuildingRegister, "",
                                shippingPinCode, selectedShpngcity, shippingState, regstateCode2, "", "", "", "4", PreferenceClass.getStringPreferences(mContext, "mobile_number"), PreferenceClass.getStringPreferences(mContext, "password"));
                    } else {
                        Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        } else {
            // Reached when the company name is empty but an address group is complete, or when the
            // business type is still the placeholder. Only the company header is marked as the
            // error.
            tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
            tvShippingAdd.setBackground(getResources().getDrawable(R.drawable.field_complted));
            tvRegisteredAddress.setBackground(getResources().getDrawable(R.drawable.field_complted));
        }


    }

    /**
     * Adds a listener to the company details container that marks the company header completed
     * when the name is not empty. It never sets the header back to the error style.
     */
    private void focusChange() {
        final TextView tvRegisteredAddress = (TextView) findViewById(R.id.tvRegisteredAddress);
        final TextView tvShippingAdd = (TextView) findViewById(R.id.tvShippingAdd);
        final TextView tvCompanyInfo = (TextView) findViewById(R.id.tvCompanyInfo);


        (((RelativeLayout) findViewById(R.id.rltv_cmpnyinfoDetails))).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Fires on both gaining and losing focus, since hasFocus is not checked.
                if (!(((EditText) findViewById(R.id.edt_company_name)).getText().toString()).isEmpty()) {
                    tvCompanyInfo.setBackground(getResources().getDrawable(R.drawable.field_complted));
                }

            }
        });

    }

    /**
     * One instance per watched field. afterTextChanged switches on the stored view's id to choose
     * the reaction, so a single class serves both the registered fields and the company name.
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * The field this watcher was created for; its id picks the switch case.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {

                case R.id.edt_registered_shopNo:

                    // setShipNull checks the No radio, whose listener sets radiosameAdd to N.
                    // After one edit, further registered edits no longer reset the shipping
                    // fields.
                    if (radiosameAdd.equals("Y")) setShipNull();
                    break;
                case R.id.edt_registered_floor:
                    if (radiosameAdd.equals("Y")) setShipNull();
                    break;
                case R.id.edt_registered_building:
                    if (radiosameAdd.equals("Y")) setShipNull();
                    break;
                case R.id.edt_registered_line_two:

                    if (radiosameAdd.equals("Y")) setShipNull();
                    break;
                case R.id.edt_registered_line_one:

                    if (radiosameAdd.equals("Y")) setShipNull();
                    break;
                case R.id.edt_reg_pin_code:

                    if (radiosameAdd.equals("Y")) setShipNull();
                    break;

                case R.id.edt_company_name:
                    // Clearing the company name collapses an open registered address section and
                    // points its arrow down. A non-empty name does nothing here.
                    if ((((EditText) findViewById(R.id.edt_company_name)).getText().toString()).isEmpty() && ((((RelativeLayout) findViewById(R.id.rltv_registeredAddDetails)).isShown()))) {
                        ((RelativeLayout) findViewById(R.id.rltv_registeredAddDetails)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tvRegisteredAddress)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);

                    }
                    break;


            }
        }
    }

    //to get json data for state
    public String getJson() {
        // Reads the whole states_list.json asset into a buffer sized by available() and decodes it
        // as UTF-8. An IOException is printed and null is returned.
        String json = null;
        try {
            InputStream is = getAssets().open("states_list.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Same reading pattern for city_list.json. Its text is parsed by regCityList, shppingCityList
     * and defaultCity.
     */
    public String get_City() {
        String json = null;
        try {
            InputStream is = getAssets().open("city_list.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Same reading pattern for state_code.json, which regStateCodeList and shpngStataeCodeList
     * look up by state name.
     */
    public String get_state_code() {
        String json = null;
        try {
            InputStream is = getAssets().open("state_code.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    //get reg state list
    void reg_state_list() {

        // Expects states_list.json as an object whose array key holds objects with a state field.
        // The names are added in file order, and then the placeholder is put at index 0.
        JSONObject obj = null;
        try {
            obj = new JSONObject(getJson());
            JSONArray array = obj.getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                String value = array.getJSONObject(i).getString("state");
                listRegState.add(value);
            }

            listRegState.add(0, getResources().getString(R.string.Select_State));
            ((Spinner) findViewById(R.id.sp_registered_states)).setOnItemSelectedListener(this);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listRegState);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_registered_states)).setAdapter(spinnerArrayAdapter);
            ((Spinner) findViewById(R.id.sp_registered_states)).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow((((EditText) findViewById(R.id.edt_reg_pin_code)).getWindowToken()), 0);

                    // Returning false leaves the touch unconsumed, so the spinner still opens its
                    // dropdown.
                    return false;
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();


        }

    }

    //to get shpng state list
    void shpng_state_list() {

        // Builds the shipping state list from the same asset and in the same order as
        // reg_state_list, which keeps the two spinner positions aligned.
        JSONObject obj = null;
        try {
            obj = new JSONObject(getJson());
            JSONArray array = obj.getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                String value = array.getJSONObject(i).getString("state");
                listShpngState.add(value);
            }

            listShpngState.add(0, getResources().getString(R.string.Select_State));
            ((Spinner) findViewById(R.id.spStates)).setOnItemSelectedListener(this);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listShpngState);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.spStates)).setAdapter(spinnerArrayAdapter);
            ((Spinner) findViewById(R.id.spStates)).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Hides the keyboard opened from the shipping PIN field before the dropdown
                    // opens.
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow((((EditText) findViewById(R.id.edt_pin_code)).getWindowToken()), 0);

                    return false;
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();


        }

    }

    void regCityList() {
        // The list is cleared first so that the cities of a previously selected state do not
        // remain.
        listRegCity.clear();
        JSONObject obj = null;
        try {
            obj = new JSONObject(get_City());
            // city_list.json is keyed by state name, each value an array of city names. A state
            // with no entry throws JSONException, which is printed, and no new adapter is set.
            JSONArray array = obj.getJSONArray(cityReg);
            for (int i = 0; i < array.length(); i++) {
                // Concatenating with an empty string turns each array element into its text,
                // whatever its JSON type.
                String value = "" + array.get(i);
                listRegCity.add(value);
            }
            // Example: a state with cities [A, B] gives [Select City, A, B], so spinner position 2
            // is B.
            listRegCity.add(0, getResources().getString(R.string.Select_City));
            ((Spinner) findViewById(R.id.sp_registered_city)).setOnItemSelectedListener(this);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listRegCity);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_registered_city)).setAdapter(spinnerArrayAdapter);


        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    void shppingCityList() {
        // Mirrors regCityList for the shipping spinner, keyed by cityShpng.
        listShpngCity.clear();
        JSONObject obj = null;
        try {
            obj = new JSONObject(get_City());
            JSONArray array = obj.getJSONArray(cityShpng);
            for (int i = 0; i < array.length(); i++) {
                String value = "" + array.get(i);
                listShpngCity.add(value);
            }
            // The placeholder at index 0 means shipping positions are one higher than in the raw
            // city array, which is why the default city jump adds 1.
            listShpngCity.add(0, getResources().getString(R.string.Select_City));
            ((Spinner) findViewById(R.id.spCity)).setOnItemSelectedListener(this);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listShpngCity);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.spCity)).setAdapter(spinnerArrayAdapter);


        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    void regStateCodeList() {
        JSONObject obj = null;
        try {
            obj = new JSONObject(get_state_code());
            // state_code.json is keyed by state name, each value an array. Only its first element
            // is shown as the registered state code.
            JSONArray array = obj.getJSONArray(cityReg);

            ((TextView) findViewById(R.id.tv_registered_statecode)).setText(array.getString(0));

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    void shpngStataeCodeList() {
        JSONObject obj = null;
        try {
            obj = new JSONObject(get_state_code());
            // Same lookup keyed by the shipping state; the result fills tv_statecode, which
            // validation() sends as ship_state_code.
            JSONArray array = obj.getJSONArray(cityShpng);

            ((TextView) findViewById(R.id.tv_statecode)).setText(array.getString(0));

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Resets the registered city spinner to a single Select City entry. The loop runs once because
     * blankCityList has one element, and a list of size 1 makes the city handler skip its
     * other-city logic.
     */
    void regCityFirst() {

        listRegCity.clear();
        try {

            String[] blankCityList = new String[]{getResources().getString(R.string.Select_City)};
            for (int i = 0; i < blankCityList.length; i++) {
                listRegCity.add(getResources().getString(R.string.Select_City));
                Log.e("jkdsjshd ghggh", "inside");
            }
            ArrayAdapter<String> emptyCity = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listRegCity);
            emptyCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_registered_city)).setAdapter(emptyCity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the shipping city spinner to a single Select City entry, so listShpngCity.size() is 1
     * and the shipping city handler skips its other-city logic.
     */
    void shpngCityFirst() {

        listShpngCity.clear();
        Log.e("Inside", "clickedgfff");
        try {

            String[] blankCityList = new String[]{getResources().getString(R.string.Select_City)};
            for (int i = 0; i < blankCityList.length; i++) {

                listShpngCity.add(getResources().getString(R.string.Select_City));
            }
            ArrayAdapter<String> emptyCity = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listShpngCity);
            emptyCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            (((Spinner) findViewById(R.id.spCity))).setAdapter(emptyCity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the registered state's city list without the placeholder and stores posRegCity's
     * index in default_pos_city. Example: cities [A, B, C] with posRegCity B give 1, and the
     * shipping city handler then selects 1 + 1 = 2, skipping the placeholder.
     */
    private void defaultCity() {
        ArrayList<String> listRegCity = new ArrayList<String>(); // the field is the registered-city spinner's list
        JSONObject obj = null;
        try {
            obj = new JSONObject(get_City());
            JSONArray array = obj.getJSONArray(cityReg);
            for (int i = 0; i < array.length(); i++) {
                String value = "" + array.get(i);
                listRegCity.add(value);
            }
            // With an empty list or a city that is not found, default_pos_city is left unchanged.
            if (listRegCity.size() != 0) {
                if (listRegCity.contains(posRegCity)) {
                    default_pos_city = listRegCity.indexOf(posRegCity);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // The cast is valid because this listener is attached only to spinners.
        switch (((Spinner) adapterView).getId()) {
            case R.id.spBusiness:
                Log.e("typeOfBusiness dffdff", "" + ((Spinner) findViewById(R.id.spBusiness)).getSelectedItem().toString());
                // Stores the displayed text, which may be the placeholder; validation compares it
                // with Type of Business to tell whether a type is chosen.
                typeOfBusiness = ((Spinner) findViewById(R.id.spBusiness)).getSelectedItem().toString();
                Log.e("typeOfBusiness", "" + typeOfBusiness);
                break;
            // Loads the cities and the state code of the selected registered state
            case R.id.sp_registered_states:
                // posRegState lets the same-address option select the same shipping state. cityReg
                // keys the city and state-code lookups and equals the placeholder when position 0
                // is chosen.
                posRegState = i;
                cityReg = listRegState.get(i);
                Log.e("State item", "" + ((Spinner) findViewById(R.id.sp_registered_states)).getItemAtPosition(i));
                // A real state loads its cities and code. The placeholder only resets the city
                // spinner, and the registered state code keeps its last text.
                if (!((Spinner) findViewById(R.id.sp_registered_states)).getItemAtPosition(i).equals(getResources().getString(R.string.Select_State))) {
                    regCityList();
                    regStateCodeList();
                } else {
                    regCityFirst();
                }
                // Changing the registered state while the shipping address mirrors it drops the
                // shipping copy.
                if (radiosameAdd.equals("Y")) {
                    setShipNull();
                }

                break;
            case R.id.sp_registered_city:
                // posRegCity is set even when only the placeholder list is loaded, so it can equal
                // Select City, which validation treats as no city.
                posRegCity = (((Spinner) findViewById(R.id.sp_registered_city))).getItemAtPosition(i).toString();
                // A size above 1 means a real city list is loaded, not just the single placeholder
                // from regCityFirst.
                if (listRegCity.size() > 1) {
                    // Other shows the typed-city input. Any other city hides it and clears its
                    // text, so stale text is not sent later.
                    if (((Spinner) findViewById(R.id.sp_registered_city)).getSelectedItem().equals("Other")) {
                        ((TextInputLayout) findViewById(R.id.inptLyout_edt_reg_other_city)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextInputLayout) findViewById(R.id.inptLyout_edt_reg_other_city)).setVisibility(View.GONE);
                        ((EditText) findViewById(R.id.edt_reg_other_city)).getText().clear();

                    }
                    selectedRegCity = ((Spinner) findViewById(R.id.sp_registered_city)).getSelectedItem().toString();
                }
                if (radiosameAdd.equals("Y")) {
                    setShipNull();
                }
                break;
            case R.id.spCity:
                posShpCity = (((Spinner) findViewById(R.id.spCity))).getItemAtPosition(i).toString();

                Log.e("default_pos_city t56556", "" + default_pos_city);
                // While DEFAULTSHIPCITYINFO1 is false (set so by choosing same address), the first
                // shipping city event forces the selection to the registered city's position and
                // sets the flag. A changed selection comes back through this handler and takes the
                // else branch.
                if (!PreferenceClass.getBooleanPreferences(mContext, "DEFAULTSHIPCITYINFO1")) {
                    Log.e("getBooleanPreferences t56556", "ghhhhhhhhhhhhhhh");
                    (((Spinner) findViewById(R.id.spCity))).setSelection(default_pos_city + 1);
                    PreferenceClass.setBooleanPreference(mContext, "DEFAULTSHIPCITYINFO1", true);
                } else {
                    Log.e("city gghgh  ", "" + default_pos_city);
                    // The flag stays true afterwards, so later shipping city choices are kept as
                    // the user makes them.
                    PreferenceClass.setBooleanPreference(mContext, "DEFAULTSHIPCITYINFO1", true);
                    if (listShpngCity.size() > 1) {
                        if (((Spinner) findViewById(R.id.spCity)).getSelectedItem().equals("Other")) {
                            Log.e("city is other", "" + ((Spinner) findViewById(R.id.spCity)).getSelectedItem());
                            ((TextInputLayout) findViewById(R.id.inptLyout_shpng_edt_other_city)).setVisibility(View.VISIBLE);
                        } else {
                            ((TextInputLayout) findViewById(R.id.inptLyout_shpng_edt_other_city)).setVisibility(View.GONE);
                            ((EditText) findViewById(R.id.edt_shpng_other_city)).getText().clear();
                        }
                        // selectedShpngcity is updated only when a real city list is loaded, so it
                        // keeps its last value while only the placeholder is shown.
                        selectedShpngcity = ((Spinner) findViewById(R.id.spCity)).getSelectedItem().toString();

                    }
                }
                break;
            case R.id.spStates:
                // Unlike the registered state, no position is stored for the shipping state; only
                // its name in cityShpng.
                cityShpng = listShpngState.get(i);
                // A real state loads its cities and code; the placeholder leaves only Select City
                // in the shipping city spinner.
                if (!((Spinner) findViewById(R.id.spStates)).getItemAtPosition(i).equals(getResources().getString(R.string.Select_State))) {
                    shppingCityList();
                    shpngStataeCodeList();
                } else {
                    shpngCityFirst();
                }
                break;

        }
    }

    /**
     * Collapses the shipping section, clears and re-enables every shipping input, resets both
     * shipping spinners to their placeholders and checks No. Checking No also runs the
     * same-address listener's No branch, which sets radiosameAdd to N.
     */
    private void setShipNull() {

        if ((((RelativeLayout) findViewById(R.id.rltv_shpngAddDetails)).isShown())) {
            ((RelativeLayout) findViewById(R.id.rltv_shpngAddDetails)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvShippingAdd)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
            Log.e("addres validation else if", "Clicked");
        }
        ((EditText) findViewById(R.id.edt_shpng_shopNo)).setText(null);
        (((EditText) findViewById(R.id.edt_shpng_floor))).setText(null);
        (((EditText) findViewById(R.id.edt_shpng_building))).setText(null);
        (((EditText) findViewById(R.id.edt_line_one))).setText(null);
        (((EditText) findViewById(R.id.edt_line_two))).setText(null);
        (((EditText) findViewById(R.id.edt_pin_code))).setText(null);
        (((Spinner) findViewById(R.id.spStates))).setSelection(0);
        (((Spinner) findViewById(R.id.spCity))).setVisibility(View.VISIBLE);
        findViewById(R.id.v2).setVisibility(View.VISIBLE);
        (((Spinner) findViewById(R.id.spCity))).setSelection(0);
        (((TextView) findViewById(R.id.tv_statecode))).setText(null);

        ((EditText) findViewById(R.id.edt_shpng_shopNo)).setEnabled(true);
        (((EditText) findViewById(R.id.edt_shpng_floor))).setEnabled(true);
        (((EditText) findViewById(R.id.edt_shpng_building))).setEnabled(true);
        (((EditText) findViewById(R.id.edt_line_one))).setEnabled(true);
        (((EditText) findViewById(R.id.edt_line_two))).setEnabled(true);
        (((EditText) findViewById(R.id.edt_pin_code))).setEnabled(true);
        (((Spinner) findViewById(R.id.spStates))).setEnabled(true);
        (((Spinner) findViewById(R.id.spCity))).setEnabled(true);
        (((EditText) findViewById(R.id.edt_shpng_other_city))).setEnabled(true);
        ((RadioButton) findViewById(R.id.radio_button_same_add_no)).setChecked(true);
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Back opens the home screen instead of returning to the previous activity, and finishes this
     * form. Returning true consumes the key, so the default back handling does not run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent goTOSignIn = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            goTOSignIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goTOSignIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            goTOSignIn.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            goTOSignIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goTOSignIn);
            finish();
            return true;
        }

        // Every other key is passed to the default handling.
        return super.onKeyDown(keyCode, keyevent);
    }

}
