/*
 * Collects a customer's details on one screen in collapsible sections (company info, registered
 * and shipping address, accounting) and posts them as a single JSON object to a backend. The flow
 * starts with a mobile number, typed or picked from contacts. Once ten characters remain after
 * cleaning, a lookup runs; a found record fills the form, sets isExist, and locks fields when the
 * record is marked registered. State and city spinners are filled from two asset JSON files. While
 * the same-address radio is Yes, the registered fields are mirrored into the shipping fields on
 * every edit. Submission runs the section validators through checkMandatoryFields, builds the
 * request in addNewCustomer and finishes the screen when the server accepts it.
 */
package com.torvavel.accounts.android.activity.customer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.DevicePermission;
import com.torvavel.accounts.android.util.EmailChecker;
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
 * The activity is its own listener for clicks, spinner selections, registered-address text edits
 * and contact-row taps, so each callback below branches on the view id it receives rather than on
 * which object called it.
 */
public class AddMemberActivity extends BaseActivity implements OnClickListener, AdapterView.OnItemSelectedListener,
        TextWatcher, RecyclerClickListner, CompoundButton.OnCheckedChangeListener {
    /**
     * Request code sent with the contacts picker intent and matched again in onActivityResult; any
     * other request code reaching onActivityResult is ignored there.
     */
    private static final int PICK_CONTACT = 0;
    /**
     * Set in onCreate before init, because every loader, toast and resource lookup below reads
     * through mContext.
     */
    private Context mContext;
    private Toolbar mToolbar;
    private ActionBar actionBar;
    /**
     * Distinct phone numbers of the last picked contact. It is cleared on each pick and handed by
     * reference to ContactListAdapter, which lists it when a contact has more than one number.
     */
    private ArrayList<String> arrayListNumber = new ArrayList<>();
    /**
     * Spinner item lists; each starts with a placeholder at index 0, so the real entry at spinner
     * position p sits at index p - 1 of the matching JSON list, e.g. position 3 maps to JSON index
     * 2.
     */
    private ArrayList<String> lstStrRegState, lstStrShipState, lstStrShipCity, lstStrRegCity;
    /**
     * Whole state objects in asset order, kept for their "code" value; index i here matches
     * spinner position i + 1 because the spinner list has the extra placeholder in front.
     */
    private ArrayList<JSONObject> lstJSONRegState, lstJSONShipState;
    /**
     * dialogMobileNumberLst holds the number chooser so onItemClick can dismiss it after a tap;
     * dialog holds the payable/receivable confirmation so its button listeners can dismiss it.
     */
    private Dialog dialogMobileNumberLst, dialog;
    /**
     * Points at this activity and is passed to ContactListAdapter, so a tapped number comes back
     * through onItemClick below.
     */
    private RecyclerClickListner mRecyclerClickListner;
    // Networking
    private ConnectionDetector cd;
    /**
     * strStateReg, strStateShip, strCityReg and strCityShip hold names from a looked-up profile or
     * the mirrored registered city; the city names are re-selected whenever a city list is
     * rebuilt. isExist and isRegister go out as the is_exist and is_register request values and
     * leave "0" only after a successful search says so.
     */
    private String strStateReg = "", strStateShip = "", strCityReg = "", strCityShip = "", isExist = "0", isRegister = "0";
    /**
     * Date the picker opens on. It starts at today and is moved by a pick or by a profile's
     * child_user_date; monthDP is zero-based, as Calendar and DatePickerDialog both expect.
     */
    private int yearDP, monthDP, dayDP;
    /**
     * Customer type: -1 for none, 0 for payable, 1 for receivable. validationAccounting rejects
     * -1, so by the time addNewCustomer maps it to "Payable" or "Receivable" only 0 or 1 remain.
     */
    int select = -1;

    int lastClick = -1;
    /**
     * One listener serves both radio groups and branches on the group id. For the GST group, Yes
     * shows the GST block and hides the PAN field, and No does the reverse. For the same-address
     * group, No resets and unlocks shipping through setNoShipment, and Yes copies the registered
     * address over.
     */
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.e("Checked", "each");
            if (group.getId() == R.id.radioGroupCustomerGst) {
                if (checkedId == R.id.radioButtonCustomerGstYes) {
                    findViewById(R.id.ll_customerGstPan).setVisibility(View.VISIBLE);
                    findViewById(R.id.inptLyout_pan_number).setVisibility(View.GONE);
                } else if (checkedId == R.id.radioButtonCustomerGstNo) {
                    findViewById(R.id.ll_customerGstPan).setVisibility(View.GONE);
                    findViewById(R.id.inptLyout_pan_number).setVisibility(View.VISIBLE);
                }
            } else if (group.getId() == R.id.radioGroupCustomerSameAddressCustomer) {
                // Reads the No button's state directly instead of checkedId; every other state,
                // including Yes, goes to the copy branch.
                if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddNo)).isChecked()) {
                    ((TextView) findViewById(R.id.tv_customerShpngStateCode)).setHint(mContext.getString(R.string.State_Code));
                    setNoShipment();
                } else {
                    checkShipAddSameAsRegAdd(R.id.radioButtonCustomerSameAddYes);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DevicePermission(this, "CONTACT");
        setContentView(R.layout.activity_add_member);
        // mContext and mRecyclerClickListner must be assigned before init, since the spinner
        // loaders read strings through mContext and the number chooser later passes
        // mRecyclerClickListner to its adapter.
        mContext = this;
        mRecyclerClickListner = this;
        init();
    }

    private void init() {
        // cd must exist before any search or submit, because both check connectivity through it
        // before sending.
        cd = new ConnectionDetector(mContext);
        // Setting Action Bar
        setActionBar();
        // Set states
        loadStateList();
        // Each state spinner gets its own lists and adapter, so choosing a state in one never
        // changes the other's items.
        loadShipStateList();
        // Called with an empty state name so both city spinners have an adapter and a selection
        // listener before any state is picked.
        loadCityList("");
        loadShipCityList("");
        // search click listener
        ((EditText) findViewById(R.id.edt_search_number)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same length check and lookup as the search
                // icon; returning true consumes the event so the keyboard does not handle it
                // again.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clickSearch();
                    return true;
                }
                return false;
            }

        });
        // Setting current date
        initCurrentDate();
        // Displaying Add
        Utility.showadd((AdView) findViewById(R.id.adView));
    }

    /**
     * Seeds the picker with today's year, month and day; Calendar.MONTH is zero-based, matching
     * what DatePickerDialog takes.
     */
    private void initCurrentDate() {
        final Calendar c = Calendar.getInstance();
        yearDP = c.get(Calendar.YEAR);
        monthDP = c.get(Calendar.MONTH);
        dayDP = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Shows the title in the toolbar's own TextView and turns the action bar title off.
     * setListener is chained from here, so listeners are wired only after the toolbar and its back
     * image exist.
     */
    private void setActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        final TextView mTitle = (TextView) mToolbar.findViewById(R.id.actionbar_title);
        mTitle.setText(mContext.getString(R.string.Add_Customer));
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        setListener();
    }

    /**
     * Registered-address fields use this activity's afterTextChanged to drive mirroring into
     * shipping, while the mobile and accounting fields each get a GenericTextWatcher keyed to
     * their own view. The checkboxes use plain click listeners, so a tap toggles the box first and
     * paymentDailog then settles its final state.
     */
    private void setListener() {
        mToolbar.findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imv_phnBook).setOnClickListener(this);
        findViewById(R.id.imv_search_number).setOnClickListener(this);
        findViewById(R.id.llCompanyInfoDropDown).setOnClickListener(this);
        findViewById(R.id.llAddressDropDown).setOnClickListener(this);
        findViewById(R.id.ll_address_reg_drop_down).setOnClickListener(this);
        findViewById(R.id.ll_address_shpng_drop_down).setOnClickListener(this);
        findViewById(R.id.llAccountingDropDown).setOnClickListener(this);
        findViewById(R.id.btn_addCustomer).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.radioGroupCustomerGst)).setOnCheckedChangeListener(changeListener);
        ((RadioGroup) findViewById(R.id.radioGroupCustomerSameAddressCustomer)).setOnCheckedChangeListener(changeListener);
        findViewById(R.id.img_calender).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_customerRegisteredShopNo)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegisteredFloor)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegisteredBuilding)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegisteredLineOne)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegisteredLineTwo)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegPincode)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_customerRegOtherCity)).addTextChangedListener(this);
        ((CheckBox) findViewById(R.id.checkBoxPaybale)).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.checkBoxReceivble)).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_search_number))
                .addTextChangedListener(new GenericTextWatcher((EditText) findViewById(R.id.edt_search_number)));
        ((EditText) findViewById(R.id.edt_current_blnc))
                .addTextChangedListener(new GenericTextWatcher((EditText) findViewById(R.id.edt_current_blnc)));
        ((EditText) findViewById(R.id.edt_date))
                .addTextChangedListener(new GenericTextWatcher((EditText) findViewById(R.id.edt_date)));
        ((EditText) findViewById(R.id.edt_creditLimit))
                .addTextChangedListener(new GenericTextWatcher((EditText) findViewById(R.id.edt_creditLimit)));

    }

    /**
     * Dispatches every click registered in setListener by view id; ids not listed fall through
     * without effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imv_phnBook:
                // Opens the system contact picker on the contacts provider; the chosen contact's
                // Uri comes back in onActivityResult under PICK_CONTACT.
                Intent contanctIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contanctIntent, PICK_CONTACT);
                break;
            case R.id.imv_search_number:
                clickSearch();
                break;
            case R.id.llCompanyInfoDropDown:
                // Every section header first requires at least ten trimmed characters in the
                // mobile field; shorter input only shows a toast and leaves the section as it is.
                if (((EditText) findViewById(R.id.edt_search_number)).getText().toString().trim().length() < 10) {
                    Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Match), Toast.LENGTH_SHORT).show();
                } else {
                    // isShown is true only when the view and all its ancestors are visible, so the
                    // header switches between shown with an up arrow and hidden with a down arrow.
                    if (findViewById(R.id.rltv_companyInfoDetails).isShown()) {
                        findViewById(R.id.rltv_companyInfoDetails).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tvCompanyInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.arrow_down, 0);
                    } else {
                        findViewById(R.id.rltv_companyInfoDetails).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tvCompanyInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.arrow_up, 0);
                    }
                }
                break;
            case R.id.llAddressDropDown:
                if (((EditText) findViewById(R.id.edt_search_number)).getText().toString().trim().length() < 10) {
                    Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Match), Toast.LENGTH_SHORT).show();
                } else {
                    // Runs the earlier section's check only for its toast and header color; the
                    // result does not stop this section from opening.
                    checkCompanyInfoValidation();
                    Utility.hideKeyboard(mContext, findViewById(R.id.llAddressDropDown));
                    if (findViewById(R.id.ll_address).isShown()) {
                        findViewById(R.id.ll_address).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tvAddressLbl)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.arrow_down, 0);
                    } else {
                        findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tvAddressLbl)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.arrow_up, 0);
                    }
                }
                break;
            case R.id.ll_address_reg_drop_down:
                if (((EditText) findViewById(R.id.edt_search_number)).getText().toString().trim().length() < 10) {
                    Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Match), Toast.LENGTH_SHORT).show();
                } else {
                    checkCompanyInfoValidation();
                    Utility.hideKeyboard(mContext, findViewById(R.id.ll_address_reg_drop_down));
                    if (findViewById(R.id.rltv_registeredAddDetailsCustomer).isShown()) {
                        findViewById(R.id.rltv_registeredAddDetailsCustomer).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tvRegisteredAddressCustomer)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.arrow_down, 0);
                    } else {
                        findViewById(R.id.rltv_registeredAddDetailsCustomer).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tvRegisteredAddressCustomer)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.arrow_up, 0);
                    }
                }
                break;
            case R.id.ll_address_shpng_drop_down:
                if (((EditText) findViewById(R.id.edt_search_number)).getText().toString().trim().length() < 10) {
                    Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Match), Toast.LENGTH_SHORT).show();
                } else {
                    checkCompanyInfoValidation();
                    // Both earlier sections are checked, then the mirror is refreshed so the
                    // shipping fields show current registered values before they are revealed.
                    checkRegisterAddressValidation();
                    Utility.hideKeyboard(mContext, findViewById(R.id.ll_address_shpng_drop_down));
                    // Passing the No id has no effect inside checkShipAddSameAsRegAdd, which acts
                    // only on the Yes id, so shipping keeps what the user typed.
                    if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes)).isChecked()) {
                        checkShipAddSameAsRegAdd(R.id.radioButtonCustomerSameAddYes);
                    } else {
                        checkShipAddSameAsRegAdd(R.id.radioButtonCustomerSameAddNo);
                    }
                    if (findViewById(R.id.rltv_shpngAddDetails_customer).isShown()) {
                        findViewById(R.id.rltv_shpngAddDetails_customer).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tvShippingAddress_customer)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.arrow_down, 0);
                    } else {
                        findViewById(R.id.rltv_shpngAddDetails_customer).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tvShippingAddress_customer)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.arrow_up, 0);
                    }
                }
                break;
            case R.id.llAccountingDropDown:
                // Validate all sections before showing the accounting details
                if (((EditText) findViewById(R.id.edt_search_number)).getText().toString().trim().length() < 10) {
                    Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Match), Toast.LENGTH_SHORT).show();
                } else {
                    // Each of the four checks shows its own first-error toast, so several toasts
                    // may queue; none of their results stop the accounting section from toggling.
                    checkCompanyInfoValidation();
                    checkRegisterAddressValidation();
                    validationShippingAddress();
                    validationAccounting();
                    Utility.hideKeyboard(mContext, findViewById(R.id.llAccountingDropDown));
                    if (findViewById(R.id.rltv_AccountingDetails).isShown()) {
                        findViewById(R.id.rltv_AccountingDetails).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tvAccounting)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.arrow_down, 0);
                    } else {
                        findViewById(R.id.rltv_AccountingDetails).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tvAccounting)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.arrow_up, 0);
                    }
                }
                break;
            // addNewCustomer repeats the full validation before sending; isExist tells the server
            // whether the last search found this mobile number.
            case R.id.btn_addCustomer:
                Log.e("IS existe on add", "" + isExist);
                addNewCustomer();
                break;
            case R.id.img_calender:
                Utility.hideKeyboard(mContext, findViewById(R.id.img_calender));
                // The keyboard is hidden before the date dialog opens so it does not sit over the
                // picker.
                showDateDailogFirst();
                break;
            case R.id.checkBoxPaybale:
                // select is set before the dialog opens; the dialog's Yes button reads it to
                // decide which checkbox stays ticked, and No resets it to -1.
                select = 0;
                paymentDailog(mContext.getResources().getString(R.string.payable_test));
                break;
            case R.id.checkBoxReceivble:
                select = 1;
                paymentDailog(mContext.getResources().getString(R.string.receivable_test));
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                String contactID = null, phoneNo = null;
                // The list is emptied first so numbers from an earlier pick never appear in this
                // contact's chooser.
                arrayListNumber.clear();
                ContentResolver cr = getContentResolver();
                // The first row of the picked contact gives HAS_PHONE_NUMBER, read as text and
                // compared with "1", and the _ID used to query that contact's phone rows.
                Cursor cur = managedQuery(contactData, null, null, null, null);
                if (cur.moveToFirst()) {
                    String hasPhone = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasPhone.equalsIgnoreCase("1")) {
                        contactID = cur.getString(
                                cur.getColumnIndex(ContactsContract.Contacts._ID));
                        // Phone rows are queried by CONTACT_ID. Each NUMBER string is added only
                        // if not already present, so an exact duplicate is listed once while
                        // differently formatted copies of one number both stay.
                        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactID}, null);
                        while (phones.moveToNext()) {
                            phoneNo = phones.getString(phones.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            if (!arrayListNumber.contains(phoneNo)) {
                                arrayListNumber.add(phoneNo);
                            }
                        }
                        phones.close();
                        // More than one distinct number opens the chooser, whose row tap ends in
                        // onItemClick; otherwise phoneNo holds the only number read and is cleaned
                        // here.
                        if (arrayListNumber.size() > 1) {
                            // show dialog in case of multiple phone number
                            dialogMobileNumberLst();
                        } else {
                            // The +91 prefix is removed first; whatever is written here is then
                            // overwritten below by the fully cleaned value.
                            if (phoneNo.contains("+91")) {
                                phoneNo = phoneNo.replace("+91", "");
                                ((EditText) findViewById(R.id.edt_search_number)).setText(phoneNo);
                                ((EditText) findViewById(R.id.edt_search_number)).setSelection(((EditText) findViewById(R.id.edt_search_number)).length());
                            }
                            // Strips dashes, plus signs, dots, carets, colons, commas and spaces
                            // after trimming; e.g. "+91 12345-67890" becomes " 12345-67890" after
                            // the prefix step and then "1234567890". A leading 0 is dropped once,
                            // so "01234567890" also ends as "1234567890".
                            String cleanedNo = phoneNo.trim().replaceAll("[-+.^:, ]", "");
                            if (cleanedNo.startsWith("0")) {
                                cleanedNo = cleanedNo.replaceFirst("0", "");
                            }
                            ((EditText) findViewById(R.id.edt_search_number)).setText(cleanedNo);
                            ((EditText) findViewById(R.id.edt_search_number)).setSelection(((EditText) findViewById(R.id.edt_search_number)).length());
                        }
                    } else {
                        // A contact without a phone number only shows a toast; the mobile field
                        // keeps its current text.
                        toastHelper("" + mContext.getString(R.string.number_not_available));
                    }
                }
            }
        }
    }

    /* Add a new customer*/
    private void addNewCustomer() {
        // Submission needs at least ten trimmed characters in the mobile field, while clickSearch
        // needs exactly ten once spaces are removed.
        if (((EditText) findViewById(R.id.edt_search_number)).getText().toString().trim().length() < 10) {
            Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Match), Toast.LENGTH_SHORT).show();
        } else {
            Utility.hideKeyboard(mContext, findViewById(R.id.btn_addCustomer));
            // checkMandatoryFields returns true when any section failed, so the request object is
            // built only when it returns false.
            if (!checkMandatoryFields()) {
                try {
                    JSONObject obj = new JSONObject();
                    // Fields the form does not collect are sent as empty strings; putOpt stores
                    // every non-null value it is given, so every key appears in the body.
                    obj.putOpt("is_exist", isExist);
                    obj.putOpt("username", "");
                    obj.putOpt("email", ((EditText) findViewById(R.id.edt_customerEmail)).getText().toString().trim());
                    obj.putOpt("password", "");
                    obj.putOpt("mobile", ((EditText) findViewById(R.id.edt_search_number)).getText().toString().trim());
                    obj.putOpt("dob", "");
                    obj.putOpt("device_token", "");
                    obj.putOpt("device_type", "android");
                    obj.putOpt("lat", "");
                    obj.putOpt("long", "");
                    obj.putOpt("is_register", isRegister);
                    obj.putOpt("company_name", ((EditText) findViewById(R.id.edt_customerCompanyName)).getText().toString().trim());
                    obj.putOpt("name", ((EditText) findViewById(R.id.edt_customerfName)).getText().toString().trim());
                    obj.putOpt("lastname", ((EditText) findViewById(R.id.edt_customerlName)).getText().toString().trim());
                    // Only one of gst_number and pan_number carries a value, chosen by the GST
                    // radio button; the other is sent empty.
                    if (((RadioButton) findViewById(R.id.radioButtonCustomerGstYes)).isChecked()) {
                        obj.putOpt("register_gst", "Y");
                        obj.putOpt("gst_number", ((EditText) findViewById(R.id.edt_customerGstNumber)).getText().toString().trim());
                        obj.putOpt("pan_number", "");
                    } else {
                        obj.putOpt("register_gst", "N");
                        obj.putOpt("gst_number", "");
                        obj.putOpt("pan_number", ((EditText) findViewById(R.id.edt_customerPanNumber)).getText().toString().trim());
                    }
                    obj.putOpt("business_type", "");
                    obj.putOpt("reg_shopno", ((EditText) findViewById(R.id.edt_customerRegisteredShopNo)).getText().toString().trim());
                    obj.putOpt("reg_floor", ((EditText) findViewById(R.id.edt_customerRegisteredFloor)).getText().toString().trim());
                    obj.putOpt("reg_building", ((EditText) findViewById(R.id.edt_customerRegisteredBuilding)).getText().toString().trim());
                    obj.putOpt("reg_line1", ((EditText) findViewById(R.id.edt_customerRegisteredLineOne)).getText().toString().trim());
                    obj.putOpt("reg_line2", ((EditText) findViewById(R.id.edt_customerRegisteredLineTwo)).getText().toString().trim());
                    obj.putOpt("reg_line3", "");
                    obj.putOpt("reg_pincode", ((EditText) findViewById(R.id.edt_customerRegPincode)).getText().toString().trim());
                    // Cities are compared with the literal "Other". When it is chosen, the typed
                    // city goes in other_reg_city_name while reg_city still carries "Other".
                    if (((Spinner) findViewById(R.id.sp_customerRegCity)).getSelectedItem().equals("Other")) {
                        obj.putOpt("is_other_reg_city", "Y");
                        obj.putOpt("other_reg_city_name", ((EditText) findViewById(R.id.edt_customerRegOtherCity)).getText().toString().trim());
                    } else {
                        obj.putOpt("is_other_reg_city", "N");
                        obj.putOpt("other_reg_city_name", "");
                    }
                    obj.putOpt("reg_city", ((Spinner) findViewById(R.id.sp_customerRegCity)).getSelectedItem().toString().trim());
                    obj.putOpt("reg_state", ((Spinner) findViewById(R.id.sp_customerRegState)).getSelectedItem().toString().trim());
                    // reg_state_code is whatever the registered code label shows, filled by
                    // setRegState when a state is chosen.
                    obj.putOpt("reg_state_code", ((TextView) findViewById(R.id.tv_customerRegisteredStatecode))
                            .getText().toString().trim());
                    // ship_address_same only records the radio choice; the ship_* values are
                    // always read from the shipping fields, which the mirror has filled when Yes
                    // is checked.
                    if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes)).isChecked()) {
                        obj.putOpt("ship_address_same", "Y");
                    } else {
                        obj.putOpt("ship_address_same", "N");
                    }
                    obj.putOpt("ship_shopno", ((EditText) findViewById(R.id.edt_customerShpngShopNo)).getText().toString().trim());
                    obj.putOpt("ship_floor", ((EditText) findViewById(R.id.edt_customerShpngFloor)).getText().toString().trim());
                    obj.putOpt("ship_building", ((EditText) findViewById(R.id.edt_customerShpngBuilding)).getText().toString().trim());
                    obj.putOpt("ship_line1", ((EditText) findViewById(R.id.edt_customerShpngLineOne)).getText().toString().trim());
                    obj.putOpt("ship_line2", ((EditText) findViewById(R.id.edt_customerShpngLineTwo)).getText().toString().trim());
                    obj.putOpt("ship_line3", "");
                    obj.putOpt("ship_pincode", ((EditText) findViewById(R.id.edt_customerShpngPincode)).getText().toString().trim());
                    // Same "Other" rule as the registered city, using the shipping other-city
                    // field for other_ship_city_name.
                    if (((Spinner) findViewById(R.id.sp_customerShpngCity)).getSelectedItem().equals("Other")) {
                        obj.putOpt("is_other_ship_city", "Y");
                        obj.putOpt("other_ship_city_name", ((EditText) findViewById(R.id.edt_shpng_other_city_customer))
                                .getText().toString().trim());
                    } else {
                        obj.putOpt("is_other_ship_city", "N");
                        obj.putOpt("other_ship_city_name", "");
                    }
                    obj.putOpt("ship_city", ((Spinner) findViewById(R.id.sp_customerShpngCity)).getSelectedItem().toString().trim());
                    obj.putOpt("ship_state", ((Spinner) findViewById(R.id.sp_customerShpngState)).getSelectedItem().toString().trim());
                    obj.putOpt("ship_state_code", ((TextView) findViewById(R.id.tv_customerShpngStateCode))
                            .getText().toString().trim());
                    obj.putOpt("bank_name", "");
                    obj.putOpt("account_no", "");
                    obj.putOpt("IFSC_code", "");
                    // Accounting values are sent exactly as typed; current_balance may carry the
                    // ".00" suffix added when its field loses focus.
                    obj.putOpt("credit_limit", ((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim());
                    obj.putOpt("current_balance", ((EditText) findViewById(R.id.edt_current_blnc)).getText().toString().trim());
                    obj.putOpt("child_user_date", ((EditText) findViewById(R.id.edt_date)).getText().toString().trim());
                    // select is 0 or 1 here, because validationAccounting has already rejected -1
                    // inside checkMandatoryFields.
                    if (select == 0) {
                        obj.putOpt("customer_type", "Payable");
                    } else {
                        obj.putOpt("customer_type", "Receivable");
                    }
                    obj.putOpt("logged_in_user_id", user_id);

                    // The request is sent only with a connection; otherwise a toast is shown and
                    // the filled form stays for another try.
                    if (cd.isConnectingToInternet()) {
                        Log.e("Add Customer Object is", "" + obj);
                        addCustomerManually(obj);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // An exception while building the object is only logged, and no request is
                    // sent.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes spaces and requires exactly ten characters, e.g. "12345 67890" passes as
     * "1234567890". Returns false after a toast when the length is wrong, and true once it is
     * right, even when offline, where only a toast follows.
     */
    private boolean clickSearch() {

        String strMobile = ((EditText) findViewById(R.id.edt_search_number)).getText().toString().trim().replace(" ", "")
                .trim();

        Log.e("Entered mobile nmber", strMobile);
        Log.e("Entered mobile strMobile.length()", "" + strMobile.length());
        if (strMobile.length() != 10) {
            Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Match), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            Utility.hideKeyboard(mContext, findViewById(R.id.imv_search_number));
            if (cd.isConnectingToInternet()) {
                searchCustomerInfo(((EditText) findViewById(R.id.edt_search_number)).getText().toString().trim());
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

    }

    /**
     * Shows the chooser for a contact with several numbers; rows come from arrayListNumber, and a
     * tap reaches mRecyclerClickListner, which is this activity's onItemClick.
     */
    public void dialogMobileNumberLst() {

        // A new Dialog is built on each call and stored in the field, so onItemClick dismisses the
        // one most recently shown.
        dialogMobileNumberLst = new Dialog(mContext);
        dialogMobileNumberLst.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobileNumberLst.setContentView(R.layout.dailog_contact_number);
        dialogMobileNumberLst.show();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((RecyclerView) dialogMobileNumberLst.findViewById(R.id.rv_number)).setLayoutManager(layoutManager);
        ((RecyclerView) dialogMobileNumberLst.findViewById(R.id.rv_number)).setHasFixedSize(true);
        ContactListAdapter contactsAdapter = new ContactListAdapter(mContext, arrayListNumber, mRecyclerClickListner);
        ((RecyclerView) dialogMobileNumberLst.findViewById(R.id.rv_number)).setAdapter(contactsAdapter);
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Reads states_list.json, whose "array" entries must each have a "state" string. Names fill
     * the spinner after a Select_State placeholder, and the whole objects are kept in
     * lstJSONRegState for their "code". A JSONException is logged and stops the loader before the
     * adapter is set.
     */
    private void loadStateList() {
        try {
            lstStrRegState = new ArrayList<>();
            lstJSONRegState = new ArrayList<>();
            String lstStateJSONArr = Utility.readJsonFileFromAsset(mContext, "states_list.json");
            JSONObject obj = new JSONObject(lstStateJSONArr);
            JSONArray aryData = obj.getJSONArray("array");
            lstStrRegState.add(0, mContext.getString(R.string.Select_State));
            for (int i = 0; i < aryData.length(); i++) {
                JSONObject objState = aryData.getJSONObject(i);
                String strState = objState.getString("state");
                lstJSONRegState.add(objState);
                lstStrRegState.add(strState);
            }
            ((Spinner) findViewById(R.id.sp_customerRegState)).setOnItemSelectedListener(this);
            ArrayAdapter<String> alertAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    lstStrRegState);
            alertAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_customerRegState)).setAdapter(alertAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the entry matching state, or the placeholder at 0 when the name is absent, then
     * shows that state's code; e.g. a state at position 5 reads lstJSONRegState.get(4). With pos 0
     * the lookup at index -1 throws, the exception is logged and the code label keeps its text.
     */
    private void setRegState(String state) {
        int pos = 0;
        if (lstStrRegState.size() != 0) {
            if (lstStrRegState.contains(state)) {
                pos = lstStrRegState.indexOf(state);
            }
        }
        ((Spinner) findViewById(R.id.sp_customerRegState)).setSelection(pos);
        try {
            JSONObject objState = lstJSONRegState.get(pos - 1);
            ((TextView) findViewById(R.id.tv_customerRegisteredStatecode)).setText(objState.getString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shipping counterpart of setRegState: selects the state in the shipping spinner and shows its
     * code in the shipping code label, with the same offset of one and the same behavior when the
     * name is absent.
     */
    private void setShipState(String state) {
        int pos = 0;
        if (lstStrShipState.size() != 0) {
            if (lstStrShipState.contains(state)) {
                pos = lstStrShipState.indexOf(state);
            }
        }
        ((Spinner) findViewById(R.id.sp_customerShpngState)).setSelection(pos);
        try {
            JSONObject objState = lstJSONShipState.get(pos - 1);
            ((TextView) findViewById(R.id.tv_customerShpngStateCode)).setText(objState.getString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares every entry exactly and case-sensitively, selecting each match in turn, so the last
     * match wins; when nothing matches, the selection is left as it is.
     */
    private void setRegCity(String city) {
        for (int i = 0; i < lstStrRegCity.size(); i++) {
            if (lstStrRegCity.get(i).equals(city)) {
                ((Spinner) findViewById(R.id.sp_customerRegCity)).setSelection(i);
            }
        }
    }

    /**
     * Shipping counterpart of setRegCity, run at the end of each shipping city list rebuild to
     * restore strCityShip.
     */
    private void setShipCity(String city) {
        for (int i = 0; i < lstStrShipCity.size(); i++) {
            if (lstStrShipCity.get(i).equals(city)) {
                ((Spinner) findViewById(R.id.sp_customerShpngCity)).setSelection(i);
            }
        }
    }

    /**
     * Builds separate lists from the same asset as loadStateList, so the same state has the same
     * position in both spinners; the mirror and the state handler rely on that when they copy
     * positions directly. setNoShipment calls it to put the shipping state back to the
     * placeholder.
     */
    private void loadShipStateList() {
        try {
            lstStrShipState = new ArrayList<>();
            lstJSONShipState = new ArrayList<>();
            String lstStateJSONArr = Utility.readJsonFileFromAsset(mContext, "states_list.json");
            JSONObject obj = new JSONObject(lstStateJSONArr);
            JSONArray aryData = obj.getJSONArray("array");
            lstStrShipState.add(0, mContext.getString(R.string.Select_State));
            for (int i = 0; i < aryData.length(); i++) {
                JSONObject objState = aryData.getJSONObject(i);
                String strState = objState.getString("state");
                lstJSONShipState.add(objState);
                lstStrShipState.add(strState);
            }
            ((Spinner) findViewById(R.id.sp_customerShpngState)).setOnItemSelectedListener(this);
            ArrayAdapter<String> alertAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    lstStrShipState);
            alertAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_customerShpngState)).setAdapter(alertAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads city_list.json as an object keyed by state name, each key holding an array of city
     * names; a state name with no key yields only the Select_City placeholder. The asset is
     * re-read and a new adapter set on every call.
     */
    private void loadCityList(String state) {
        try {
            lstStrRegCity = new ArrayList<>();
            String lstStateJSONArr = Utility.readJsonFileFromAsset(mContext, "city_list.json");
            JSONObject obj = new JSONObject(lstStateJSONArr);
            lstStrRegCity.add(0, mContext.getString(R.string.Select_City));
            if (obj.has(state)) {
                JSONArray aryData = obj.getJSONArray(state);
                for (int i = 0; i < aryData.length(); i++) {
                    Object objState = aryData.get(i);
                    lstStrRegCity.add(objState.toString());
                }
            }
            ((Spinner) findViewById(R.id.sp_customerRegCity)).setOnItemSelectedListener(this);
            ArrayAdapter<String> alertAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    lstStrRegCity);
            alertAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_customerRegCity)).setAdapter(alertAdapter);
            // Reapplies the remembered registered city, so a profile's reg_city is selected once
            // its state's list has been built.
            setRegCity(strCityReg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shipping counterpart of loadCityList. The mirror calls it too, so while Yes is checked the
     * shipping city adapter is rebuilt on each registered-address edit.
     */
    private void loadShipCityList(String state) {
        try {
            lstStrShipCity = new ArrayList<>();
            String lstStateJSONArr = Utility.readJsonFileFromAsset(mContext, "city_list.json");
            JSONObject obj = new JSONObject(lstStateJSONArr);
            lstStrShipCity.add(0, mContext.getString(R.string.Select_City));
            if (obj.has(state)) {
                JSONArray aryData = obj.getJSONArray(state);
                for (int i = 0; i < aryData.length(); i++) {
                    Object objState = aryData.get(i);
                    lstStrShipCity.add(objState.toString());
                }
            }
            ((Spinner) findViewById(R.id.sp_customerShpngCity)).setOnItemSelectedListener(this);
            ArrayAdapter<String> alertAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    lstStrShipCity);
            alertAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_customerShpngCity)).setAdapter(alertAdapter);
            // Restores strCityShip, which the mirror sets just before calling this so the copied
            // city stays selected.
            setShipCity(strCityShip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only for the Yes id: it copies the registered address into the shipping fields and
     * locks them. Any other id returns without change, leaving clearing and unlocking to
     * setNoShipment.
     */
    private void checkShipAddSameAsRegAdd(int checkedId) {
        if (checkedId == R.id.radioButtonCustomerSameAddYes) {
            // strCityShip is set before the shipping city list is rebuilt, because
            // loadShipCityList ends with setShipCity(strCityShip) and so selects this city.
            strCityShip = ((Spinner) findViewById(R.id.sp_customerRegCity)).getSelectedItem().toString();
            // The registered state name picks the shipping cities. The state and city positions
            // copied below are plain indexes, which match because both state spinners come from
            // one asset in one order and both city lists come from the same state key.
            loadShipCityList("" + ((Spinner) findViewById(R.id.sp_customerRegState)).getSelectedItem());
            ((EditText) findViewById(R.id.edt_customerShpngShopNo)).setText("" +
                    ((EditText) findViewById(R.id.edt_customerRegisteredShopNo)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_customerShpngFloor)).setText("" +
                    ((EditText) findViewById(R.id.edt_customerRegisteredFloor)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_customerShpngBuilding)).setText("" +
                    ((EditText) findViewById(R.id.edt_customerRegisteredBuilding)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_customerShpngLineOne)).setText("" +
                    ((EditText) findViewById(R.id.edt_customerRegisteredLineOne)).getText().toString().trim());
            ((EditText) findViewById(R.id.edt_customerShpngLineTwo)).setText("" + ((EditText) findViewById(R.id.edt_customerRegisteredLineTwo))
                    .getText().toString().trim());
            ((EditText) findViewById(R.id.edt_customerShpngPincode)).setText("" + ((EditText) findViewById(R.id.edt_customerRegPincode))
                    .getText().toString().trim());
            ((TextView) findViewById(R.id.tv_customerShpngStateCode)).setText("" + ((TextView) findViewById(R.id.tv_customerRegisteredStatecode))
                    .getText().toString().trim());
            ((Spinner) findViewById(R.id.sp_customerShpngState)).setSelection(((Spinner) findViewById(R.id.sp_customerRegState))
                    .getSelectedItemPosition());
            ((Spinner) findViewById(R.id.sp_customerShpngCity)).setSelection(((Spinner) findViewById(R.id.sp_customerRegCity))
                    .getSelectedItemPosition());
            ((EditText) findViewById(R.id.edt_shpng_other_city_customer)).setText("" + ((EditText) findViewById(R.id.edt_customerRegOtherCity))
                    .getText().toString().trim());
            // Locks every mirrored shipping field, so while Yes is checked shipping can change
            // only through edits to the registered fields.
            findViewById(R.id.edt_customerShpngShopNo).setEnabled(false);
            findViewById(R.id.edt_customerShpngFloor).setEnabled(false);
            findViewById(R.id.edt_customerShpngBuilding).setEnabled(false);
            findViewById(R.id.edt_customerShpngLineOne).setEnabled(false);
            findViewById(R.id.edt_customerShpngLineTwo).setEnabled(false);
            findViewById(R.id.edt_customerShpngPincode).setEnabled(false);
            findViewById(R.id.tv_customerShpngStateCode).setEnabled(false);
            findViewById(R.id.sp_customerShpngState).setEnabled(false);
            findViewById(R.id.sp_customerShpngCity).setEnabled(false);
            findViewById(R.id.edt_shpng_other_city_customer).setEnabled(false);
        }
    }

    /**
     * Resets shipping to an empty, editable form: the state spinner gets a fresh list, the city
     * list is rebuilt for an empty state, text is cleared and the code label is set to the
     * State_Code text.
     */
    private void setNoShipment() {
        loadShipStateList();
        loadShipCityList("");
        ((EditText) findViewById(R.id.edt_customerShpngShopNo)).setText("");
        ((EditText) findViewById(R.id.edt_customerShpngFloor)).setText("");
        ((EditText) findViewById(R.id.edt_customerShpngBuilding)).setText("");
        ((EditText) findViewById(R.id.edt_customerShpngLineOne)).setText("");
        ((EditText) findViewById(R.id.edt_customerShpngLineTwo)).setText("");
        ((EditText) findViewById(R.id.edt_customerShpngPincode)).setText("");
        ((TextView) findViewById(R.id.tv_customerShpngStateCode)).setText(mContext.getString(R.string.State_Code));
        // Unlocks the fields that checkShipAddSameAsRegAdd disabled, so the user can type a
        // separate shipping address.
        findViewById(R.id.edt_customerShpngShopNo).setEnabled(true);
        findViewById(R.id.edt_customerShpngFloor).setEnabled(true);
        findViewById(R.id.edt_customerShpngBuilding).setEnabled(true);
        findViewById(R.id.edt_customerShpngLineOne).setEnabled(true);
        findViewById(R.id.edt_customerShpngLineTwo).setEnabled(true);
        findViewById(R.id.edt_customerShpngPincode).setEnabled(true);
        findViewById(R.id.tv_customerShpngStateCode).setEnabled(true);
        findViewById(R.id.sp_customerShpngState).setEnabled(true);
        findViewById(R.id.sp_customerShpngCity).setEnabled(true);
    }

    /**
     * Runs for user picks and for programmatic setSelection calls that change the position, so the
     * mirror and profile loading also pass through here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            // The registered other-city input appears only while the selected item equals "Other".
            // With Yes checked, the shipping other-city input and shipping city selection follow
            // the registered city.
            case R.id.sp_customerRegCity:
                try {
                    if (((Spinner) findViewById(R.id.sp_customerRegCity)).getSelectedItem().equals("Other")) {
                        findViewById(R.id.inptLyout_edt_reg_other_city).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.inptLyout_edt_reg_other_city).setVisibility(View.GONE);
                    }
                    if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes)).isChecked()) {
                        if (((Spinner) findViewById(R.id.sp_customerRegCity)).getSelectedItem().equals("Other")) {
                            findViewById(R.id.inptLyout_shpng_edt_other_city).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.inptLyout_shpng_edt_other_city).setVisibility(View.GONE);
                        }
                        strCityShip = ((Spinner) findViewById(R.id.sp_customerRegCity)).getSelectedItem().toString();
                        setShipCity(strCityShip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.sp_customerShpngCity:
                if (((Spinner) findViewById(R.id.sp_customerShpngCity)).getSelectedItem().equals("Other")) {
                    findViewById(R.id.inptLyout_shpng_edt_other_city).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.inptLyout_shpng_edt_other_city).setVisibility(View.GONE);
                }
                break;
            // Position 0 is the placeholder and is ignored. For a real state, the city list is
            // rebuilt for it and setRegState shows its code; e.g. position 3 uses
            // lstJSONRegState.get(2).
            case R.id.sp_customerRegState:
                if (position > 0) {
                    try {
                        JSONObject objState = lstJSONRegState.get(position - 1);
                        ((Spinner) findViewById(R.id.sp_customerRegState)).setSelection(position);
                        loadCityList(objState.getString("state"));
                        setRegState(objState.getString("state"));
                        // With Yes checked the shipping state takes the same position, which
                        // matches because both state lists hold the same entries, and shipping
                        // cities are rebuilt for that state.
                        if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes)).isChecked()) {
                            objState = lstJSONShipState.get(position - 1);
                            ((Spinner) findViewById(R.id.sp_customerShpngState)).setSelection(position);
                            loadShipCityList(objState.getString("state"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // A shipping state pick rebuilds the shipping cities and shows the shipping code;
            // position 0 is ignored here as well.
            case R.id.sp_customerShpngState:
                if (position > 0) {
                    try {
                        JSONObject objState = lstJSONShipState.get(position - 1);
                        ((Spinner) findViewById(R.id.sp_customerShpngState)).setSelection(position);
                        loadShipCityList(objState.getString("state"));
                        setShipState(objState.getString("state"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after each edit of a registered-address field. With Yes checked, the whole shipping
     * block is copied again; with No, the call returns without change.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes)).isChecked()) {
            checkShipAddSameAsRegAdd(R.id.radioButtonCustomerSameAddYes);
        } else {
            checkShipAddSameAsRegAdd(R.id.radioButtonCustomerSameAddNo);
        }
    }

    /**
     * Runs all four section checks without stopping early and counts the failures. Each failed
     * section's header gets the error background and each passed one the completed background.
     * Returns true, after a summary toast, when at least one failed, so a true result means do not
     * submit.
     */
    private boolean checkMandatoryFields() {
        int countErr = 0;
        if (!checkCompanyInfoValidation()) {
            countErr++;
            findViewById(R.id.tvCompanyInfo)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvCompanyInfo)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }
        if (!checkRegisterAddressValidation()) {
            countErr++;
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvRegisteredAddressCustomer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            findViewById(R.id.tvRegisteredAddressCustomer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }

        if (!validationShippingAddress()) {
            countErr++;
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvShippingAddress_customer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            findViewById(R.id.tvShippingAddress_customer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }

        if (!validationAccounting()) {
            countErr++;
            findViewById(R.id.tvAccounting)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvAccounting)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }

        if (countErr > 0) {
            Toast.makeText(mContext, mContext.getString(R.string.mandatory_fill), Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks, in order: company name present, email valid when given, first name present, then GST
     * or PAN according to the checked radio. Only the first failure shows a toast and colors the
     * header; the GST and PAN helpers show their own toast. An empty email passes; a non-empty one
     * must satisfy EmailChecker.checkEmail.
     */
    private boolean checkCompanyInfoValidation() {
        boolean flag = false;
        if (((EditText) findViewById(R.id.edt_customerCompanyName)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.company_name_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            } else if (((EditText) findViewById(R.id.edt_customerEmail)).getText().toString().trim().length() > 0 &&
                !EmailChecker.checkEmail(((EditText) findViewById(R.id.edt_customerEmail)).getText().toString().trim())) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.Email_Not_Valid), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        }else if (((EditText) findViewById(R.id.edt_customerfName)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.Name_Blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        }else if (((RadioButton) findViewById(R.id.radioButtonCustomerGstYes)).isChecked() && !validationGSTEnable()) {
            // flag stays false; validationGSTEnable has already shown its toast and colored the
            // header.
            flag = false;
        } else if (((RadioButton) findViewById(R.id.radioButtonCustomerGstNo)).isChecked() && !validationPANEnable()) {
            // Same for PAN: validationPANEnable has already reported the problem.
            flag = false;
        } else {
            // The completed background is set only when every company check passes.
            flag = true;
            findViewById(R.id.tvCompanyInfo)
                    .setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
        return flag;
    }

    /**
     * Checks, in order: line one present, pincode present and exactly six characters, state
     * chosen, city chosen, and a typed city when the city is "Other". Shop, floor, building and
     * line two are optional. The first failure colors both address headers and returns false.
     */
    private boolean checkRegisterAddressValidation() {
        boolean flag = false;
        if (((EditText) findViewById(R.id.edt_customerRegisteredLineOne)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.address_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvRegisteredAddressCustomer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_customerRegPincode)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvRegisteredAddressCustomer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_customerRegPincode)).getText().toString().trim().length() != 6) {
            // Only the length is compared, so "56001" fails with five characters whatever its
            // content.
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvRegisteredAddressCustomer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_customerRegState)).getSelectedItemPosition() == 0) {
            // Position 0 is the Select_State placeholder, so no state has been chosen yet.
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_state), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvRegisteredAddressCustomer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((Spinner) findViewById(R.id.sp_customerRegCity)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvRegisteredAddressCustomer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_customerRegCity)).getSelectedItem().equals("Other") &&
                ((EditText) findViewById(R.id.edt_customerRegOtherCity)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvRegisteredAddressCustomer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            findViewById(R.id.tvRegisteredAddressCustomer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            // Both address headers turn to the completed background only when every registered
            // check passes.
            flag = true;
        }
        return flag;
    }

    /**
     * The GST number must be present, match the confirmation field after trimming, and be exactly
     * 15 characters. The match check comes before the length check, so a short number typed the
     * same way twice gets the length toast.
     */
    private boolean validationGSTEnable() {
        boolean flag = false;
        if (((EditText) findViewById(R.id.edt_customerGstNumber)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.gst_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (!((EditText) findViewById(R.id.edt_customerCnfrmGstNumber)).getText().toString().trim()
                .equals(((EditText) findViewById(R.id.edt_customerGstNumber)).getText().toString().trim())) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.GST_Number_does_not_match), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if ((((EditText) findViewById(R.id.edt_customerGstNumber)).getText().toString().trim().length() != 15)) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.gst_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * PAN is optional: an empty field passes, otherwise it must be exactly ten characters; e.g.
     * nine characters fail with the pan_length toast.
     */
    private boolean validationPANEnable() {
        boolean flag = false;
        if (((EditText) findViewById(R.id.edt_customerPanNumber)).getText().toString().trim().length() > 0 &&
                ((EditText) findViewById(R.id.edt_customerPanNumber)).getText().toString().trim().length() != 10) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pan_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Applies the registered-address rules to the shipping fields and colors the address and
     * shipping headers. It runs whether or not Yes is checked.
     */
    private boolean validationShippingAddress() {
        boolean flag = false;
        if (((EditText) findViewById(R.id.edt_customerShpngLineOne)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.address_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvShippingAddress_customer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_customerShpngPincode)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvShippingAddress_customer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_customerShpngPincode)).getText().toString().trim().length() != 6) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvShippingAddress_customer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_customerShpngState)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_state), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvShippingAddress_customer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((Spinner) findViewById(R.id.sp_customerShpngCity)).getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvShippingAddress_customer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_customerShpngCity)).getSelectedItem().equals("Other") &&
                ((EditText) findViewById(R.id.edt_shpng_other_city_customer)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            findViewById(R.id.tvShippingAddress_customer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

        } else {
            findViewById(R.id.tvAddressLbl)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            findViewById(R.id.tvShippingAddress_customer)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            flag = true;
        }
        return flag;
    }

    /**
     * Requires current balance, due date and credit limit to be non-empty and a customer type to
     * be chosen, in that order; the first gap shows its toast and colors the accounting header.
     */
    private boolean validationAccounting() {
        boolean flag = false;
        if (((EditText) findViewById(R.id.edt_current_blnc)).getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_current_balance), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_date)).getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_payment_due_date), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_credit_limit), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (select == -1) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_customer_type), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvAccounting)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvAccounting)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
            flag = true;
        }
        return flag;
    }

    private boolean validationCreditLimit() {
        boolean flag = false;
        if (((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim().length() != 0) {
            if (Integer.parseInt(((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim()) >
                    Integer.parseInt(((EditText) findViewById(R.id.edt_current_blnc)).getText().toString().trim())) {
                flag = true;
            } else {
                flag = false;
                Toast.makeText(mContext, mContext.getString(R.string.Credit_limit_alert), Toast.LENGTH_SHORT).show();
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Opens on yearDP, monthDP and dayDP and writes the pick back into them, so reopening starts
     * on the last chosen date.
     */
    private void showDateDailogFirst() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        yearDP = year;
                        monthDP = month;
                        dayDP = day;
                        // The Date(int, int, int) constructor takes years since 1900 and a
                        // zero-based month, so yearDP - 1900 and monthDP pass straight through
                        // before SIMPLE_DATE_FORMATE turns the result into the field text.
                        Date date = new Date(yearDP - 1900, monthDP, dayDP);
                        String selectedDate = Constant.DateFormateApplication.SIMPLE_DATE_FORMATE.format(date);
                        ((EditText) findViewById(R.id.edt_date)).setText(selectedDate);
                        ((EditText) findViewById(R.id.edt_date)).setSelection(selectedDate.length());
                    }
                }, yearDP, monthDP, dayDP);
        // The minimum is one second before now, so no earlier day can be picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    // Add Customer
    private void addCustomerManually(JSONObject requestObject) {
        // The progress dialog cannot be cancelled by the user and is dismissed first in the
        // callback, whatever the outcome.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
        Log.e("REQUEST CUSTOMER", "" + requestObject);
        AQuery aq = new AQuery(this);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject responseObject, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                try {
                    // HTTP 200 can still carry a "fail" status, whose message is shown and the
                    // form kept. Any other status counts as success: customer_add_update is stored
                    // as true in preferences, the server's message is shown and the activity
                    // finishes.
                    if (status.getCode() == 200) {
                        if (Objects.equals(responseObject.getString("status"), "fail")) {
                            Toast.makeText(mContext, responseObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            PreferenceClass.setBooleanPreference(mContext, "customer_add_update", true);
                            Toast.makeText(mContext, responseObject.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else if (status.getCode() == 400) {
                        // A 400 reply is handled as an expired token: preferences are cleared and
                        // LoginActivity is started in a new task with CLEAR_TOP and SINGLE_TOP;
                        // this activity is not finished here.
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        Intent intent = new Intent(AddMemberActivity.this, LoginActivity.class);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        PreferenceClass.clearPreference(mContext);
                    } else {
                        // Any other status code shows the generic server-error toast and keeps the
                        // form.
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Exceptions in the callback, such as a missing key in the reply, are only
                    // logged, after the dialog has been dismissed.
                    e.printStackTrace();
                }
            }
        }.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
        // The token is read from preferences when the request is sent and placed in the
        // Authorization header.
        String authToken = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        // Posts the JSON body and delivers the parsed reply to the callback above.
        aq.post("http://203.0.113.10/MyGST/public/api/addChildUserInfo", requestObject, JSONObject.class,
                cb.header("Authorization", "Bearer" + authToken));
    }

    /**
     * Called by ContactListAdapter when a number row is tapped. The number is cleaned like a
     * single picked number, e.g. "+91-12345 67890" becomes "1234567890", and written to the mobile
     * field only when exactly ten characters remain. The chooser closes either way.
     */
    @Override
    public void onItemClick(View view, int position, String number) {
        // For Contact selected this function gets called
        if (number.contains("+91")) {
            number = number.replace("+91", "");
        }
        number = number.replaceAll("[-+.^:, ]", "");
        if (number.startsWith("0")) {
            number = number.replaceFirst("0", "");
        }
        Log.e("on click ", number);
        // setSelection(10) puts the cursor at the end because the text just written is exactly ten
        // characters.
        if (number.length() == 10) {
            ((EditText) findViewById(R.id.edt_search_number)).setText(number);
            ((EditText) findViewById(R.id.edt_search_number)).setSelection(10);
        }
        dialogMobileNumberLst.dismiss();
    }

    /**
     * Lists phone numbers as text rows and reports a tap to the given listener with that row's
     * number. It keeps the caller's list object, so changes to arrayListNumber appear after
     * notifyDataSetChanged.
     */
    class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {

        Context mContext;
        RecyclerClickListner mRecyclerClickListner;
        ArrayList<String> arrayListItem = new ArrayList<>();

        public ContactListAdapter(Context context, ArrayList<String> arraywineList,
                                  RecyclerClickListner recyclerClickListner) {
            mContext = context;
            arrayListItem = arraywineList;
            mRecyclerClickListner = recyclerClickListner;
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.row_contactlist, parent, false);
            ContactViewHolder vh = new ContactViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder holder, final int position) {
            // Each row's click listener captures the position it was bound at and passes the
            // number at that index.
            holder.tvName.setText(arrayListItem.get(position).toString());
            holder.tvName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRecyclerClickListner.onItemClick(holder.tvName, position, arrayListItem.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayListItem.size();
        }

        /**
         * Holds the row's TextView, found once when the row is inflated and reused on every bind.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;

            public ContactViewHolder(View view) {
                super(view);
                tvName = (TextView) view.findViewById(R.id.contact_name);
            }
        }
    }

    // Search Customer
    private void searchCustomerInfo(String mobileNumber) {
        // Shown while the lookup runs; not cancellable, and dismissed first in the callback.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
        AQuery aq = new AQuery(mContext);
        // The request body carries only the mobile number.
        JSONObject object = new JSONObject();
        try {
            object.putOpt("mobile", mobileNumber);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject responseObject, AjaxStatus status) {
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    Log.e("Search customer", "" + status.getCode());
                    try {
                        // HTTP 200 opens every section whatever the status. "success" sets isExist
                        // to "1", stores the details JSON under customer_profile_detail and fills
                        // the form; any other status sets isExist to "0".
                        if (status.getCode() == 200) {
                            findViewById(R.id.rltv_companyInfoDetails).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
                            findViewById(R.id.rltv_registeredAddDetailsCustomer).setVisibility(View.VISIBLE);
                            findViewById(R.id.rltv_shpngAddDetails_customer).setVisibility(View.VISIBLE);
                            findViewById(R.id.rltv_AccountingDetails).setVisibility(View.VISIBLE);
                            if (responseObject.getString("status").equals("success")) {
                                isExist = "1";
                                PreferenceClass.setStringPreference(mContext, "customer_profile_detail",
                                        responseObject.getJSONObject("details").toString());
                                setUserProfile(responseObject.getJSONObject("details"));
                            } else {
                                isExist = "0";
                            }
                        } else if (status.getCode() == 401) {
                            // A 401 reply clears preferences and starts LoginActivity in a new
                            // task; other codes only show a server-error toast.
                            Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent intent = new Intent(mContext, LoginActivity.class);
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            // Reads the same user_auth_token preference as addCustomerManually, here through the
            // application context.
            String authToken = PreferenceClass.getStringPreferences(getApplicationContext(), "user_auth_token");
            aq.post("http://203.0.113.10/MyGST/public/api/getUserInfo", object, JSONObject.class,
                    cb.header("Authorization", "Bearer" + authToken));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "user", "company_info" and "account_info" objects, plus "gst_info" when register_gst
     * is "Y". A missing key throws, is logged, and stops filling, so fields written before it keep
     * their new values and later ones keep their old.
     */
    private void setUserProfile(JSONObject obj) {
        try {
            // Users basic Info
            JSONObject userdata = obj.getJSONObject("user");
            ((EditText) findViewById(R.id.edt_customerfName)).setText(userdata.getString("name"));
            // lastname is optional; when the key is absent, the last-name field keeps its current
            // text.
            if (userdata.has("lastname")) {
                if (userdata.getString("lastname") != null) {
                    ((EditText) findViewById(R.id.edt_customerlName)).setText(userdata.getString("lastname"));
                } else {
                    ((EditText) findViewById(R.id.edt_customerlName)).setText("");
                }
            }
            ((EditText) findViewById(R.id.edt_customerEmail)).setText(userdata.getString("email"));
            // Company Info
            JSONObject object = obj.getJSONObject("company_info");

            ((EditText) findViewById(R.id.edt_customerCompanyName)).setText(object.getString("company_name"));
            // Checking the radio buttons also fires changeListener, which switches the same GST
            // and PAN blocks; they are set directly here as well.
            if (object.getString("register_gst").equals("Y")) {
                ((RadioButton) findViewById(R.id.radioButtonCustomerGstYes)).setChecked(true);
                ((RadioButton) findViewById(R.id.radioButtonCustomerGstNo)).setChecked(false);
                findViewById(R.id.ll_customerGstPan).setVisibility(View.VISIBLE);
                findViewById(R.id.inptLyout_pan_number).setVisibility(View.GONE);
                ((EditText) findViewById(R.id.edt_customerGstNumber))
                        .setText(obj.getJSONObject("gst_info").getString("gst_number"));
                ((EditText) findViewById(R.id.edt_customerCnfrmGstNumber))
                        .setText(obj.getJSONObject("gst_info").getString("gst_number"));
            } else {
                ((RadioButton) findViewById(R.id.radioButtonCustomerGstYes)).setChecked(false);
                ((RadioButton) findViewById(R.id.radioButtonCustomerGstNo)).setChecked(true);
                findViewById(R.id.ll_customerGstPan).setVisibility(View.GONE);
                findViewById(R.id.inptLyout_pan_number).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edt_customerPanNumber)).setText(object.getString("pan_number"));
            }

            // Registered Address
            ((EditText) findViewById(R.id.edt_customerRegisteredShopNo)).setText(object.getString("reg_shopno"));
            ((EditText) findViewById(R.id.edt_customerRegisteredFloor)).setText(object.getString("reg_floor"));
            ((EditText) findViewById(R.id.edt_customerRegisteredBuilding)).setText(object.getString("reg_building"));
            ((EditText) findViewById(R.id.edt_customerRegisteredLineOne)).setText(object.getString("reg_line1"));
            ((EditText) findViewById(R.id.edt_customerRegisteredLineTwo)).setText(object.getString("reg_line2"));
            ((EditText) findViewById(R.id.edt_customerRegPincode)).setText(object.getString("reg_pincode"));

            // setRegState selects the saved state, and handling that selection rebuilds the city
            // list. strCityReg is kept so loadCityList selects the saved city when it runs.
            strStateReg = object.getString("reg_state");
            setRegState(strStateReg);
            strCityReg = object.getString("reg_city");
            // When the saved city is "Other", the typed name is restored and its input shown;
            // otherwise the input is hidden and cleared.
            if (object.getString("is_other_reg_city").equals("Y")) {
                findViewById(R.id.inptLyout_edt_reg_other_city).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edt_customerRegOtherCity)).setText(object.getString("other_reg_city_name"));
            } else {
                findViewById(R.id.inptLyout_edt_reg_other_city).setVisibility(View.GONE);
                ((EditText) findViewById(R.id.edt_customerRegOtherCity)).setText("");
            }

            // Shipping Address
            if (object.getString("ship_address_same").equals("Y")) {
                ((RadioButton) findViewById(R.id.radioButtonCustomerSameAddYes)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.radioButtonCustomerSameAddNo)).setChecked(true);
            }
            ((EditText) findViewById(R.id.edt_customerShpngShopNo)).setText(object.getString("ship_shopno"));
            ((EditText) findViewById(R.id.edt_customerShpngFloor)).setText(object.getString("ship_floor"));
            ((EditText) findViewById(R.id.edt_customerShpngBuilding)).setText(object.getString("ship_building"));
            ((EditText) findViewById(R.id.edt_customerShpngLineOne)).setText(object.getString("ship_line1"));
            ((EditText) findViewById(R.id.edt_customerShpngLineTwo)).setText(object.getString("ship_line2"));
            ((EditText) findViewById(R.id.edt_customerShpngPincode)).setText(object.getString("ship_pincode"));
            // The same-address radio is set before any shipping value, because its listener either
            // copies the registered block or clears shipping through setNoShipment. The server's
            // ship_* text above and the state and city here then overwrite that result.
            strStateShip = object.getString("ship_state");
            setShipState(strStateShip);
            strCityShip = object.getString("ship_city");
            // Same "Other" handling as the registered city, for the shipping other-city input.
            if (object.getString("is_other_ship_city").equals("Y")) {
                findViewById(R.id.inptLyout_shpng_edt_other_city).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edt_shpng_other_city_customer)).setText(object.getString("other_ship_city_name"));
            } else {
                findViewById(R.id.inptLyout_shpng_edt_other_city).setVisibility(View.GONE);
                ((EditText) findViewById(R.id.edt_shpng_other_city_customer)).setText("");
            }
            // Registered users cannot be edited
            if (userdata.getString("is_register").equals("1")) {
                // isRegister "1" is sent back on submit, and setDisabled locks the identity, tax
                // and address fields while accounting stays editable.
                isRegister = "1";
                setDisabled();
            } else {
                isRegister = "0";
            }
            // Accounting Deatils
            object = obj.getJSONObject("account_info");
            ((EditText) findViewById(R.id.edt_current_blnc)).setText("" + object.getString("current_balance"));
            ((EditText) findViewById(R.id.edt_creditLimit)).setText("" + object.getString("credit_limit"));
            // child_user_date is split on "-" as year, month and day and shown reversed as
            // day-month-year. Values of five characters or fewer are skipped, and the picker keeps
            // its current date.
            if (object.getString("child_user_date").trim().length() > 5) {
                String[] arrDate = object.getString("child_user_date").split("-");
                ((EditText) findViewById(R.id.edt_date)).setText((arrDate[2] + "-" + arrDate[1] + "-" + arrDate[0]));
                yearDP = Integer.parseInt(arrDate[0]);
                // DatePickerDialog months are zero-based
                monthDP = Integer.parseInt(arrDate[1]) - 1;
                dayDP = Integer.parseInt(arrDate[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables the name, email, GST/PAN, same-address and both address blocks. The accounting
     * fields, the checkboxes and the submit button stay enabled.
     */
    private void setDisabled() {
        findViewById(R.id.edt_customerCompanyName).setEnabled(false);
        findViewById(R.id.edt_customerfName).setEnabled(false);
        findViewById(R.id.edt_customerlName).setEnabled(false);
        findViewById(R.id.edt_customerEmail).setEnabled(false);
        findViewById(R.id.radioGroupCustomerGst).setEnabled(false);
        findViewById(R.id.radioButtonCustomerGstYes).setEnabled(false);
        findViewById(R.id.radioButtonCustomerGstNo).setEnabled(false);
        findViewById(R.id.edt_customerGstNumber).setEnabled(false);
        findViewById(R.id.edt_customerCnfrmGstNumber).setEnabled(false);
        findViewById(R.id.edt_customerPanNumber).setEnabled(false);
        findViewById(R.id.radioGroupCustomerSameAddressCustomer).setEnabled(false);
        findViewById(R.id.radioButtonCustomerSameAddYes).setEnabled(false);
        findViewById(R.id.radioButtonCustomerSameAddNo).setEnabled(false);
        findViewById(R.id.edt_customerRegisteredShopNo).setEnabled(false);
        findViewById(R.id.edt_customerRegisteredFloor).setEnabled(false);
        findViewById(R.id.edt_customerRegisteredBuilding).setEnabled(false);
        findViewById(R.id.edt_customerRegisteredLineOne).setEnabled(false);
        findViewById(R.id.edt_customerRegisteredLineTwo).setEnabled(false);
        findViewById(R.id.edt_customerRegPincode).setEnabled(false);
        findViewById(R.id.tv_customerRegisteredStatecode).setEnabled(false);
        findViewById(R.id.sp_customerRegState).setEnabled(false);
        findViewById(R.id.tv_customerRegisteredStatecode).setEnabled(false);
        findViewById(R.id.sp_customerRegCity).setEnabled(false);
        findViewById(R.id.edt_customerRegOtherCity).setEnabled(false);
        findViewById(R.id.edt_customerShpngShopNo).setEnabled(false);
        findViewById(R.id.edt_customerShpngFloor).setEnabled(false);
        findViewById(R.id.edt_customerShpngBuilding).setEnabled(false);
        findViewById(R.id.edt_customerShpngLineOne).setEnabled(false);
        findViewById(R.id.edt_customerShpngLineTwo).setEnabled(false);
        findViewById(R.id.edt_customerShpngPincode).setEnabled(false);
        findViewById(R.id.tv_customerShpngStateCode).setEnabled(false);
        findViewById(R.id.sp_customerShpngState).setEnabled(false);
        findViewById(R.id.sp_customerShpngCity).setEnabled(false);
        findViewById(R.id.edt_shpng_other_city_customer).setEnabled(false);
    }

    /**
     * Asks the user to confirm the type picked by the last checkbox tap. Back and outside touches
     * do not close it, so one of the two buttons must. Yes keeps the tapped box ticked and clears
     * the other; No clears both and resets select to -1.
     */
    private void paymentDailog(String mString) {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payable_recieable_dailog);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.paymentType)).setText(mString);
        Button yes = (Button) dialog.findViewById(R.id.btnYes);
        Button no = (Button) dialog.findViewById(R.id.btnNo);
        dialog.show();
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // select was set by onClick just before the dialog opened, so it names the
                // checkbox that was tapped.
                if (select == 0) {
                    Log.e("checkBoxPaybale yes", "checkBoxPaybale");
                    ((CheckBox) findViewById(R.id.checkBoxPaybale)).setChecked(true);
                    ((CheckBox) findViewById(R.id.checkBoxReceivble)).setChecked(false);
                } else if (select == 1) {
                    Log.e("checkBoxReceivble yes", "checkBoxReceivble");
                    ((CheckBox) findViewById(R.id.checkBoxReceivble)).setChecked(true);
                    ((CheckBox) findViewById(R.id.checkBoxPaybale)).setChecked(false);
                }
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Resetting select to -1 makes validationAccounting fail until a type is chosen
                // again.
                select = -1;
                lastClick = 0;
                Log.e("checkBoxReceivble hhh", "checkBoxReceivble");
                ((CheckBox) findViewById(R.id.checkBoxPaybale)).setChecked(false);
                ((CheckBox) findViewById(R.id.checkBoxReceivble)).setChecked(false);
                dialog.dismiss();
            }
        });
    }

    /**
     * One watcher per field, identified by the view passed at construction, because
     * afterTextChanged receives only the Editable and not its view.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String strMobile;
            switch (view.getId()) {
                case R.id.edt_search_number:
                    // Cleans the typed text like a picked contact number and starts a lookup once
                    // exactly ten characters remain; e.g. typing the tenth digit of "1234567890"
                    // calls clickSearch, which repeats its own length check on the field text.
                    strMobile = editable.toString();
                    if (strMobile.contains("+91")) {
                        strMobile = strMobile.replace("+91", "");
                    }
                    String cleanedMobile = strMobile.trim().replaceAll("[-+.^:, ]", "");
                    cleanedMobile = cleanedMobile.replace(" ", "");
                    cleanedMobile = cleanedMobile.trim();
                    if (cleanedMobile.startsWith("0")) {
                        cleanedMobile = cleanedMobile.replaceFirst("0", "");
                    }
                    if (cleanedMobile.length() == 10) {
                        clickSearch();
                    }
                    break;
                case R.id.edt_current_blnc:
                    // A balance of exactly "0" fills the due date with today's date and makes the
                    // calendar icon unclickable; any other text makes the icon clickable again.
                    if (editable.toString().equals("0")) {
                        ((EditText) findViewById(R.id.edt_date)).setText("" + Utility.getCurrentDate());
                        ((ImageView) findViewById(R.id.img_calender)).setClickable(false);
                    } else {
                        ((ImageView) findViewById(R.id.img_calender)).setClickable(true);
                    }
                    // The focus listener is replaced on every edit. When focus leaves a value
                    // without a dot, ".00" is appended, e.g. "250" becomes "250.00", and that
                    // append runs this watcher once more.
                    findViewById(R.id.edt_current_blnc).setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                if (!((EditText) findViewById(R.id.edt_current_blnc))
                                        .getText().toString().trim().contains(".")) {
                                    ((EditText) findViewById(R.id.edt_current_blnc)).append(".00");
                                }
                            }
                        }
                    });
                    // Every accounting field edit re-runs accountingValidat, so the header turns
                    // to the completed background as soon as all parts are present.
                    accountingValidat();
                    break;
                case R.id.edt_date:
                    accountingValidat();
                    break;
                case R.id.edt_creditLimit:
                    accountingValidat();
                    break;
            }
        }
    }
    /**
     * Sets the completed background only once balance, date and credit limit are all non-empty and
     * a type is chosen. It never sets the error background; that comes only from
     * validationAccounting.
     */
    private void accountingValidat() {
        Log.e("selct is", "" + select);
        if (((EditText) findViewById(R.id.edt_current_blnc)).getText().toString().trim().length() > 0 &&
                ((EditText) findViewById(R.id.edt_date)).getText().toString().trim().length() > 0 &&
                ((EditText) findViewById(R.id.edt_creditLimit)).getText().toString().trim().length() > 0 &&
                select != -1) {
            Log.e("selct iggs", "" + select);
            findViewById(R.id.tvAccounting).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
