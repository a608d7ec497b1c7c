/*
 * Loads the user's profile from the server, binds it into five collapsible form sections,
 * validates the edited form and posts it back, then uploads a newly picked profile picture if
 * there is one. State and city spinners are filled from bundled JSON assets, and the registered
 * and shipping state lists share one row order. The same-address option relies on that order when
 * it copies registered values into the locked shipping views. A stored flag stays false until
 * binding finishes, so radio changes made during binding neither copy nor restore the shipping
 * address.
 */
package com.torvavel.accounts.android.activity.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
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
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.constant.NewConstants;
import com.torvavel.accounts.android.model.ConstantsModel;
import com.torvavel.accounts.android.util.CircleImageView;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.DevicePermission;
import com.torvavel.accounts.android.util.EmailChecker;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, spinner-selection and text-change listener, so onClick, onItemSelected
 * and afterTextChanged switch on the id of the view that fired. The text watcher is attached to
 * the registered-address fields and not to the shipping ones.
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Row lists for the registered and shipping state spinners. Index 0 holds the Select State
     * prompt, so row i pairs with entry i - 1 of the matching JSON list below.
     */
    private ArrayList<String> lstStrRegState, lstStrShipState;
    /**
     * State objects from states_list.json, read for their state and code keys. Each is one entry
     * shorter than its row list because it has no prompt entry.
     */
    private ArrayList<JSONObject> lstJSONRegState, lstJSONShipState;
    /**
     * Saved state names from the fetched profile. strStateShip is reused by setUserNoShipAddress
     * when the user switches back to a separate shipping address.
     */
    private String strStateReg = "", strStateShip = "";
    private Context mContext;
    private ConnectionDetector cd;
    /**
     * City rows for the two city spinners, rebuilt whenever a state is chosen. Index 0 is the
     * Select City prompt, which the address validators reject.
     */
    private ArrayList<String> lstStrRegCity, lstStrShipCity;
    /**
     * The picked or captured picture. When it is non-null after a successful profile update,
     * updateUserInfo hands it to uploadToServerImage instead of finishing at once.
     */
    private File imageFile;
    /**
     * Cities to reselect once the city list for the current state is rebuilt. loadCityList and
     * loadShipCityList apply them through setRegCity and setShipCity, so they must hold the wanted
     * city before the state spinner reports its selection.
     */
    private String strCityReg = "", strCityShip = "";
    /**
     * Built anew by imagePickertDialog each time; onClick dismisses it once the gallery or camera
     * option is chosen.
     */
    Dialog dialogPick;
    // Uri of the image picked from the gallery
    Uri picUri1 = null;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The gallery
     * and camera codes also tell imageBrowse which intent to start.
     */
    static final int PICK_IMAGE_REQUEST = 1;
    static final int CAPTURE_IMAGE = 2;
    static final int CROP_PIC = 3;
    ArrayList<String> businessList;
    /**
     * setBusinessType puts a prompt row in front of these, so a server value must equal one of
     * these strings exactly to be preselected.
     */
    String[] businessArray = {"Whole Seller", "Retailer", "Trader", "Other"};


    // Date of birth picker values
    private int yearDP, monthDP, dayDP;
    /**
     * Kept as a field so the dialog shown by updateUserInfo can stay up through the picture upload
     * and be closed by uploadToServerImage's callback.
     */
    ProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DevicePermission(UserProfileActivity.this, "STORAGE");
        setContentView(R.layout.activity_profile);
        // mContext and cd are set before initComponent, because it uses them for preferences, the
        // connectivity check and the requests.
        mContext = UserProfileActivity.this;
        cd = new ConnectionDetector(mContext);
        initComponent();
    }

    // initialize all componets used in activity
    private void initComponent() {

        // The listeners and both state spinners are set up before the profile request goes out.
        // setRegState and setShipState need the state lists to exist when they look up the saved
        // states from the response.
        setListener();
        // Reset on each creation because the flag lives in preferences. Left true from an earlier
        // visit, it would let the same-address listener copy or restore the shipping address while
        // setUserProfile is still binding.
        PreferenceClass.setBooleanPreference(mContext, "is_first_time_profile_load", false);
        // Without a connection neither the profile nor the picture is requested, so nothing in the
        // form is filled from the server.
        if (cd.isConnectingToInternet()) {
            getUserProfile();
            getPic();
        } else {
            toastHelper(mContext.getString(R.string.Check_Internet));
        }
        // For manually input of date of birthday....
        dobManualValid((EditText) findViewById(R.id.edt_dob_prfl));

        // Register to receive message
        IntentFilter messageFilterSubmit = new IntentFilter("profile");
        // The receiver refetches the profile whenever a local broadcast with the action profile
        // arrives; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(UserProfileActivity.this).registerReceiver(mHandlePrfl, messageFilterSubmit);
    }

    // setListener on views used in screen
    private void setListener() {

        // Both state lists are built first, because onItemSelected looks up lstJSONRegState and
        // lstJSONShipState by spinner position.
        loadStateList();
        loadShipStateList();

        findViewById(R.id.llUserInfoPrfl).setOnClickListener(this);
        findViewById(R.id.llCompanyInfoDropDownPrfl).setOnClickListener(UserProfileActivity.this);
        findViewById(R.id.llRegisteredAddDropDownPrfl).setOnClickListener(UserProfileActivity.this);
        findViewById(R.id.llShippingAddressDropDownPrfl).setOnClickListener(UserProfileActivity.this);
        findViewById(R.id.llBankDeatailPrfl).setOnClickListener(UserProfileActivity.this);
        findViewById(R.id.img_calender).setOnClickListener(UserProfileActivity.this);
        findViewById(R.id.btn_save).setOnClickListener(UserProfileActivity.this);
        findViewById(R.id.imv_logo).setOnClickListener(UserProfileActivity.this);
        findViewById(R.id.imv_edit).setOnClickListener(UserProfileActivity.this);
        findViewById(R.id.img_calender).setOnClickListener(UserProfileActivity.this);
        ((RadioGroup) findViewById(R.id.radio_group_same_address_prfl)).setOnCheckedChangeListener(changeListener);

        ((EditText) findViewById(R.id.edt_registered_shopNo_prfl)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_registered_floor_prfl)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_registered_building_prfl)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_registered_line_one_prfl)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_registered_line_two_prfl)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_reg_pin_code_prfl)).addTextChangedListener(this);
        ((EditText) findViewById(R.id.edt_reg_other_city_prfl)).addTextChangedListener(this);
        ((RadioGroup) findViewById(R.id.radio_group_prfl)).setOnCheckedChangeListener(changeListener);
        ((RadioGroup) findViewById(R.id.radio_group_same_address_prfl)).setOnCheckedChangeListener(changeListener);
    }

    /**
     * Checked Listener for GST/PAN and same shipping address radio groups
     */
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        // The GST group swaps between the two GST inputs and the PAN input. The same-address group
        // first locks the shipping views, then restores the saved shipping address for No or
        // copies the registered one for Yes. It does the restore or copy only once setUserProfile
        // has set the load flag.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.radio_group_prfl) {
                if (checkedId == R.id.radio_button_yes_prfl) {
                    findViewById(R.id.inptLyout_gst_number_prfl).setVisibility(View.VISIBLE);
                    findViewById(R.id.inptLyout_cnfrm_gst_number_prfl).setVisibility(View.VISIBLE);
                    findViewById(R.id.inptLyout_pan_number_prfl).setVisibility(View.GONE);
                } else if (checkedId == R.id.radio_button_no_prfl) {
                    findViewById(R.id.inptLyout_gst_number_prfl).setVisibility(View.GONE);
                    findViewById(R.id.inptLyout_cnfrm_gst_number_prfl).setVisibility(View.GONE);
                    findViewById(R.id.inptLyout_pan_number_prfl).setVisibility(View.VISIBLE);
                }
            } else if (group.getId() == R.id.radio_group_same_address_prfl) {
                // Locks the shipping views on every same-address change. For No,
                // setUserNoShipAddress unlocks them again; before the profile has loaded they stay
                // locked until setUserProfile calls it.
                setDiableShippingView();
                // The flag is false during binding, so the setChecked calls in setUserProfile only
                // lock the views here. setUserProfile calls setUserNoShipAddress itself for the No
                // case.
                if (PreferenceClass.getBooleanPreferences(mContext, "is_first_time_profile_load")) {
                    if (((RadioButton) findViewById(R.id.radio_button_same_add_no_prfl)).isChecked()) {
                        setUserNoShipAddress();
                    } else {
                        if (((RadioButton) findViewById(R.id.radio_button_same_add_yes_prfl)).isChecked())
                            checkShipAddSameAsRegAdd(R.id.radio_button_same_add_yes_prfl);
                    }
                }
            }
        }
    };

    /**
     * Sends a GET carrying the stored auth token. On HTTP 200 with status success, the details
     * object is saved under user_profile_details and then bound with setUserProfile. A 401 clears
     * stored preferences and opens LoginActivity in a new task; any other code, or a status other
     * than success, shows the server-error toast.
     */
    private void getUserProfile() {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true,
                false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

        AQuery androidAQuery = new AQuery(mContext);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The dialog is closed before the response is examined, so it goes away whichever
                // branch follows.
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();

                }

                if (status.getCode() == 200) {
                    try {
                        if (object.getString("status").equals("success")) {
                            // Must be stored before binding: setUserProfile calls
                            // setUserNoShipAddress for a separate shipping address, and that
                            // method reads this preference.
                            PreferenceClass.setStringPreference(mContext, "user_profile_details", object.getJSONObject("details").toString());
                            setUserProfile(object.getJSONObject("details"));
                            Log.e("setUserProfile","setUserProfile");
                        } else
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // A missing status or details key ends here, with no message shown to the
                        // user.
                        e.printStackTrace();
                    }
                } else if (status.getCode() == 401) {
                    // Clearing preferences removes the stored auth token, so the next request
                    // needs a fresh login. The flags start LoginActivity in a new task with
                    // CLEAR_TOP and SINGLE_TOP set.
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    PreferenceClass.clearPreference(mContext);
                } else
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
            }
        };
        cb = cb.method(AQuery.METHOD_GET);
        // Every request here builds its auth header from the user_auth_token preference placed
        // after the Bearer prefix.
        cb.header("Authorization", "Bearer" + PreferenceClass.getStringPreferences(mContext, "user_auth_token")).header("Content-Type", "application/json");
        androidAQuery.ajax("http://203.0.113.10/MyGST/public/api/getUserProfileData", JSONObject.class, cb);
    }

    /**
     * Fetches the stored picture path separately from the profile data and loads it into the round
     * logo view, with the app logo as placeholder. Non-200 responses and a status other than
     * success are ignored, and no progress dialog is shown for this request.
     */
    private void getPic() {
        AQuery androidAQuery = new AQuery(mContext);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        if (object.getString("status").equals("success")) {
                            String mImageUrl = object.getJSONObject("details").getString("profilepic");
                            // The server path is relative to the API base, and only spaces are
                            // escaped for the URL. For example, uploads/my pic.png is requested as
                            // uploads/my%20pic.png.
                            Picasso.with(mContext).load("http://203.0.113.10/MyGST/public/api/" + mImageUrl.replaceAll(" ", "%20")).placeholder(R.drawable.logo).into((CircleImageView) findViewById(R.id.imv_logo));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        cb = cb.method(AQuery.METHOD_GET);
        cb.header("Authorization", "Bearer" + PreferenceClass.getStringPreferences(mContext, "user_auth_token")).header("Content-Type", "application/json");
        androidAQuery.ajax("http://203.0.113.10/MyGST/public/api/getprofilePictureUploding", JSONObject.class, cb);
    }

    //  Load State list from JSON File...
    private void loadStateList() {
        // Reads states_list.json from assets and walks its array key, adding each state name after
        // the prompt at index 0. For example, an asset with three states yields four rows and
        // three JSON objects, and row 2 pairs with lstJSONRegState.get(1). A JSONException before
        // setAdapter leaves the spinner without rows.
        try {
            lstStrRegState = new ArrayList<>();
            lstJSONRegState = new ArrayList<>();
            JSONObject jsonObj = new JSONObject(Utility.readJsonFileFromAsset(mContext, "states_list.json"));
            JSONArray arr = jsonObj.getJSONArray("array");
            lstStrRegState.add(0, mContext.getString(R.string.Select_State));

            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                String strStateName = jsonObject.getString("state");
                lstJSONRegState.add(jsonObject);
                lstStrRegState.add(strStateName);
            }

            ((Spinner) findViewById(R.id.sp_registered_states_prfl)).setOnItemSelectedListener(this);
            // The spinner also reports its initial prompt selection to onItemSelected; that case
            // loads no cities until a real state is chosen.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstStrRegState);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_registered_states_prfl)).setAdapter(spinnerArrayAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Method to set Registered State to spinner after checking the selected values
    private void setRegState(String strStateName) {
        // Selects the row whose text equals the given name, falling back to the prompt at 0, then
        // shows that state's code beside the spinner. For example, with rows [Select State, A, B],
        // the name B gives position 2 and the code from lstJSONRegState.get(1).
        int selPosition = 0;
        if (lstStrRegState.size() != 0 && lstStrRegState.contains(strStateName)) {
            selPosition = lstStrRegState.indexOf(strStateName);
        }
        ((Spinner) findViewById(R.id.sp_registered_states_prfl)).setSelection(selPosition);

        try {
            // position - 1 undoes the prompt offset. For position 0, get(-1) throws and the catch
            // leaves the code label as it was.
            JSONObject jsonObject = lstJSONRegState.get(selPosition - 1);
            ((TextView) findViewById(R.id.tv_registered_statecode)).setText(jsonObject.getString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Method to set shipping State to spinner after checking the selected values
    private void setShipState(String strStateName) {
        // Shipping counterpart of setRegState. It works on the shipping spinner and its code
        // label, using the shipping lists that share the registered row order.
        int selPosition = 0;
        if (lstStrShipState.size() != 0 && lstStrShipState.contains(strStateName)) {
            selPosition = lstStrShipState.indexOf(strStateName);
        }
        ((Spinner) findViewById(R.id.spStates_prfl)).setSelection(selPosition);

        try {
            JSONObject jsonObject = lstJSONShipState.get(selPosition - 1);
            ((TextView) findViewById(R.id.tv_statecode)).setText(jsonObject.getString("code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set city values...
    private void setRegCity(String strCityName) {
        // Scans the city rows and calls setSelection on each exact match, so the last match wins.
        // With no match the spinner keeps its current row, which is the prompt right after a fresh
        // adapter.
        for (int i = 0; i < lstStrRegCity.size(); i++) {
            if (lstStrRegCity.get(i).equals(strCityName))
                ((Spinner) findViewById(R.id.sp_registered_city_prfl)).setSelection(i);
        }
    }

    // Set Shipping City values...
    private void setShipCity(String strCityName) {
        // Same scan as setRegCity over the shipping rows. checkShipAddSameAsRegAdd and the
        // registered-city branch of onItemSelected use it to mirror the registered choice.
        for (int i = 0; i < lstStrShipCity.size(); i++) {
            if (lstStrShipCity.get(i).equals(strCityName))
                ((Spinner) findViewById(R.id.spCity_prfl)).setSelection(i);
        }
    }

    //   Load State list from JSON File for shipping state...
    private void loadShipStateList() {

        // Builds the shipping rows from the same asset, in the same order as loadStateList, so a
        // position names the same state in both spinners. onItemSelected and
        // checkShipAddSameAsRegAdd copy positions between the spinners on that basis.
        try {
            lstStrShipState = new ArrayList<>();
            lstJSONShipState = new ArrayList<>();
            JSONObject jsonObj = new JSONObject(Utility.readJsonFileFromAsset(mContext, "states_list.json"));
            JSONArray arr = jsonObj.getJSONArray("array");
            lstStrShipState.add(0, mContext.getString(R.string.Select_State));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                String strStateName = jsonObject.getString("state");
                lstJSONShipState.add(jsonObject);
                lstStrShipState.add(strStateName);
            }
            ((Spinner) findViewById(R.id.spStates_prfl)).setOnItemSelectedListener(this);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstStrShipState);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.spStates_prfl)).setAdapter(spinnerArrayAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Load city values from json file for currenlty selected state...
    private void loadCityList(String stateName) {
        // Rebuilds the registered city rows from city_list.json, whose keys are state names
        // mapping to arrays of city names. A state with no key yields only the prompt row. Once
        // the new adapter is set, strCityReg is reselected, which restores the profile's city
        // after its state is chosen.
        try {
            lstStrRegCity = new ArrayList<>();
            JSONObject jsonObj = new JSONObject(Utility.readJsonFileFromAsset(mContext, "city_list.json"));
            lstStrRegCity.add(0, mContext.getString(R.string.Select_City));
            if (jsonObj.has(stateName)) {
                JSONArray cityArr = jsonObj.getJSONArray(stateName);
                for (int i = 0; i < cityArr.length(); i++) {
                    lstStrRegCity.add(cityArr.get(i).toString());
                }
            }
            ((Spinner) findViewById(R.id.sp_registered_city_prfl)).setOnItemSelectedListener(this);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstStrRegCity);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_registered_city_prfl)).setAdapter(spinnerArrayAdapter);
            setRegCity(strCityReg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Loading of city values for shipping address...
    private void loadShipCityList(String stateName) {
        // Shipping counterpart of loadCityList. strCityShip must already hold the wanted city,
        // which is why checkShipAddSameAsRegAdd assigns it just before calling here.
        try {
            lstStrShipCity = new ArrayList<>();
            JSONObject jsonObj = new JSONObject(Utility.readJsonFileFromAsset(mContext, "city_list.json"));
            lstStrShipCity.add(0, mContext.getString(R.string.Select_City));
            if (jsonObj.has(stateName)) {
                JSONArray cityArr = jsonObj.getJSONArray(stateName);
                for (int i = 0; i < cityArr.length(); i++) {
                    lstStrShipCity.add(cityArr.get(i).toString());
                }
            }
            ((Spinner) findViewById(R.id.spCity_prfl)).setOnItemSelectedListener(this);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstStrShipCity);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.spCity_prfl)).setAdapter(spinnerArrayAdapter);
            setShipCity(strCityShip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Automatically append '-' between date
    private void dobManualValid(final EditText edtv) {
        // Focus is cleared before the watcher is attached. The watcher rewrites the text only when
        // the trimmed length reaches 3 or 6.
        edtv.clearFocus();
        edtv.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // nothing to do
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // nothing to do
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String enteredDate = edtv.getText().toString().trim();
                // A dash is appended, then swapped in front of the last typed character unless
                // that character is itself a dash. Typing 1, 2, 3 gives 123, which becomes 12-3;
                // continuing with 0 and 5 gives 12-305, which becomes 12-30-5. Typing 12- leaves
                // the text alone.
                if ((enteredDate.length() == 3) || (enteredDate.length() == 6)) {
                    enteredDate = enteredDate + "-";
                    char c = enteredDate.charAt(enteredDate.length() - 2);
                    if (c != '-') {
                        char[] chars = enteredDate.toCharArray();
                        chars[enteredDate.length() - 2] = chars[enteredDate.length() - 1];
                        chars[enteredDate.length() - 1] = c;
                        enteredDate = new String(chars);
                        // setText calls onTextChanged again, now with length 4 or 7, which the
                        // length check ignores; moving the cursor to the end keeps further typing
                        // in order.
                        edtv.setText(enteredDate);
                        edtv.setSelection(enteredDate.length());
                    }
                }
            }
        });
    }

    //Binds all user profile data in profile views
    private void setUserProfile(JSONObject details) {
        // Expands all five sections with up arrows and fills them from the user, company_info and
        // bank_info objects, and from gst_info when GST is registered. getString throws on a
        // missing key, and the single catch stops binding there, leaving later fields unfilled and
        // the load flag false.
        try {
            findViewById(R.id.rltv_userDetails_prfl).setVisibility(View.VISIBLE);
            findViewById(R.id.rltv_cmpnyinfoDetailsPrfl).setVisibility(View.VISIBLE);
            findViewById(R.id.rltv_registeredAddDetailsPrfl).setVisibility(View.VISIBLE);
            findViewById(R.id.rltv_shpngAddDetails_prfl).setVisibility(View.VISIBLE);
            findViewById(R.id.rltv_bankDeatils).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvUserInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((TextView) findViewById(R.id.tvCompanyInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((TextView) findViewById(R.id.tvRegisteredAddress)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((TextView) findViewById(R.id.tvShippingAdd)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            ((TextView) findViewById(R.id.tvBankDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);

            JSONObject jsonObjectDetails = details.getJSONObject("user");

            /*First Name, Last Name, Mobile Number and Email Address from user profile*/
            ((EditText) findViewById(R.id.edt_fname_prfl)).setText(jsonObjectDetails.getString("name"));
            // A lastname that is present but JSON null clears the field instead of showing the
            // text null; when the key is absent the field is left untouched.
            if (jsonObjectDetails.has("lastname")) {
                if (!Objects.equals(jsonObjectDetails.isNull("lastname"), true))
                    ((EditText) findViewById(R.id.edt_lname_prfl)).setText(jsonObjectDetails.getString("lastname"));
                else
                    ((EditText) findViewById(R.id.edt_lname_prfl)).setText("");
            }

            // dob is split on dashes as year-month-day and shown as day-month-year with two-digit
            // day and month. For example, 1990-7-5 sets yearDP 1990, monthDP 7 and dayDP 5 and
            // shows 05-07-1990.
            if (!jsonObjectDetails.isNull("dob")) {
            String[] date = jsonObjectDetails.getString("dob").split("-");
            yearDP = Integer.parseInt(date[0]);
            monthDP = Integer.parseInt(date[1]);
            dayDP = Integer.parseInt(date[2]);
            if (monthDP < 10)
                date[1] = "0" + monthDP;
            else
                date[1] = monthDP + "";
            if (dayDP < 10)
                date[2] = "0" + dayDP;
            else
                date[2] = dayDP + "";

            ((EditText) findViewById(R.id.edt_dob_prfl)).setText(date[2] + "-" + date[1] + "-" + yearDP);
            }
            ((EditText) findViewById(R.id.edt_mobileNumber_prfl)).setText(jsonObjectDetails.getString("mobile"));
            ((EditText) findViewById(R.id.edt_mail_prfl)).setText(jsonObjectDetails.getString("email"));

            // DatePickerDialog counts months from zero, so the month taken from dob is lowered by
            // one here; 7 for July becomes 6.
            monthDP = monthDP - 1;

            /*Company Name and GST and PAN Details from user profile*/
            JSONObject jsonObjectCompany = details.getJSONObject("company_info");
            ((EditText) findViewById(R.id.edt_company_name_prfl)).setText(jsonObjectCompany.getString("company_name"));
            // Same visibility rules as the GST radio listener. Both GST inputs get the same
            // number, so the confirm check in validationGSTEnable passes until the user changes
            // one of them.
            if (jsonObjectCompany.getString("register_gst").equals("Y")) {
                ((RadioButton) findViewById(R.id.radio_button_yes_prfl)).setChecked(true);
                ((RadioButton) findViewById(R.id.radio_button_no_prfl)).setChecked(false);
                findViewById(R.id.inptLyout_gst_number_prfl).setVisibility(View.VISIBLE);
                findViewById(R.id.inptLyout_cnfrm_gst_number_prfl).setVisibility(View.VISIBLE);
                findViewById(R.id.inptLyout_pan_number_prfl).setVisibility(View.GONE);
                ((EditText) findViewById(R.id.edt_gst_number_prfl)).setText(details.getJSONObject("gst_info").getString("gst_number"));
                ((EditText) findViewById(R.id.edt_cnfrm_gst_number_prfl)).setText(details.getJSONObject("gst_info").getString("gst_number"));
            } else {
                ((RadioButton) findViewById(R.id.radio_button_yes_prfl)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_button_no_prfl)).setChecked(true);
                findViewById(R.id.inptLyout_gst_number_prfl).setVisibility(View.GONE);
                findViewById(R.id.inptLyout_cnfrm_gst_number_prfl).setVisibility(View.GONE);
                findViewById(R.id.inptLyout_pan_number_prfl).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edt_pan_number_prfl)).setText(jsonObjectCompany.getString("pan_number"));
            }

            /*Registered Address Details from user profile*/
            ((EditText) findViewById(R.id.edt_registered_shopNo_prfl)).setText(jsonObjectCompany.getString("reg_shopno"));
            ((EditText) findViewById(R.id.edt_registered_floor_prfl)).setText(jsonObjectCompany.getString("reg_floor"));
            ((EditText) findViewById(R.id.edt_registered_building_prfl)).setText(jsonObjectCompany.getString("reg_building"));
            ((EditText) findViewById(R.id.edt_registered_line_one_prfl)).setText(jsonObjectCompany.getString("reg_line1"));
            ((EditText) findViewById(R.id.edt_registered_line_two_prfl)).setText(jsonObjectCompany.getString("reg_line2"));
            ((EditText) findViewById(R.id.edt_reg_pin_code_prfl)).setText(jsonObjectCompany.getString("reg_pincode"));

            // setRegState selects the saved state, and loadCityList reselects strCityReg, assigned
            // next, when that spinner reports the selection.
            strStateReg = jsonObjectCompany.getString("reg_state");
            setRegState(strStateReg);

            strCityReg = jsonObjectCompany.getString("reg_city");

            // A custom city name is stored in its own field, and its input is shown when the
            // profile flags the city as other.
            if (jsonObjectCompany.getString("is_other_reg_city").equals("Y")) {
                findViewById(R.id.inptLyout_edt_reg_other_city_prfl).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edt_reg_other_city_prfl)).setText(jsonObjectCompany.getString("other_reg_city_name"));
            } else {
                findViewById(R.id.inptLyout_edt_reg_other_city_prfl).setVisibility(View.GONE);
                ((EditText) findViewById(R.id.edt_reg_other_city_prfl)).setText("");
            }

            /************************ Shipping Address Details from user profile************************/
            if (jsonObjectCompany.getString("ship_address_same").equals("Y")) {
                ((RadioButton) findViewById(R.id.radio_button_same_add_yes_prfl)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.radio_button_same_add_no_prfl)).setChecked(true);
                // With the load flag still false, the listener fired by setChecked above has only
                // locked the shipping views. This call unlocks and refills them for a separate
                // address; for Yes they stay locked.
                setUserNoShipAddress();
            }


            /*Shipping Address Details from user profile*/
            ((EditText) findViewById(R.id.edt_shpng_shopNo_prfl)).setText(jsonObjectCompany.getString("ship_shopno"));
            ((EditText) findViewById(R.id.edt_shpng_floor_prfl)).setText(jsonObjectCompany.getString("ship_floor"));
            ((EditText) findViewById(R.id.edt_shpng_building_prfl)).setText(jsonObjectCompany.getString("ship_building"));
            ((EditText) findViewById(R.id.edt_line_one_prfl)).setText(jsonObjectCompany.getString("ship_line1"));
            ((EditText) findViewById(R.id.edt_line_two_prfl)).setText(jsonObjectCompany.getString("ship_line2"));
            ((EditText) findViewById(R.id.edt_pin_code_prfl)).setText(jsonObjectCompany.getString("ship_pincode"));

            // Same pattern as the registered state: setShipState selects the saved state, and
            // loadShipCityList reselects strCityShip, set next, when the shipping spinner reports
            // it.
            strStateShip = jsonObjectCompany.getString("ship_state");
            setShipState(strStateShip);

            strCityShip = jsonObjectCompany.getString("ship_city");
            if (jsonObjectCompany.getString("is_other_ship_city").equals("Y")) {
                findViewById(R.id.inptLyout_shpng_edt_other_city_prfl).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.edt_shpng_other_city_prfl)).setText(jsonObjectCompany.getString("other_ship_city_name"));
            } else {
                findViewById(R.id.inptLyout_shpng_edt_other_city_prfl).setVisibility(View.GONE);
                ((EditText) findViewById(R.id.edt_shpng_other_city_prfl)).setText("");
            }


           /*
            **************************Bank Details*****************
            Bank details from use profile
            */
            JSONObject jsonObjectBank = details.getJSONObject("bank_info");
            ((EditText) findViewById(R.id.edt_bank_name)).setText(jsonObjectBank.getString("bank_name"));
            // A stored account number equal to the string 0 is not copied, so the field keeps
            // whatever it held.
            if (!Objects.equals(jsonObjectBank.getString("account_no"), "0"))
                ((EditText) findViewById(R.id.edt_account_number)).setText(jsonObjectBank.getString("account_no"));
            ((EditText) findViewById(R.id.edt_ifsc_code)).setText(jsonObjectBank.getString("IFSC_code"));
            // The business type is read from company_info, not bank_info, and its spinner is
            // rebuilt with that value preselected.
            setBusinessType(jsonObjectCompany.getString("business_type"));

            // Set last, so the same-address listener starts reacting only after binding has run to
            // this point; an exception earlier in this method leaves the flag false.
            PreferenceClass.setBooleanPreference(mContext, "is_first_time_profile_load", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Enable shipping address views and restore the saved shipping address
    private void setUserNoShipAddress() {
        // Unlocks the shipping views and refills them from the details saved under
        // user_profile_details, so switching from Yes back to No brings back the stored shipping
        // address instead of the copied one. If the stored details cannot be parsed, the catch
        // leaves the views unlocked but unchanged.
        try {
            findViewById(R.id.edt_shpng_other_city_prfl).setEnabled(true);
            findViewById(R.id.edt_shpng_shopNo_prfl).setEnabled(true);
            findViewById(R.id.edt_shpng_floor_prfl).setEnabled(true);
            findViewById(R.id.edt_shpng_building_prfl).setEnabled(true);
            findViewById(R.id.edt_line_one_prfl).setEnabled(true);
            findViewById(R.id.edt_line_two_prfl).setEnabled(true);
            findViewById(R.id.edt_pin_code_prfl).setEnabled(true);
            findViewById(R.id.tv_statecode).setEnabled(true);
            findViewById(R.id.spStates_prfl).setEnabled(true);
            findViewById(R.id.spCity_prfl).setEnabled(true);

            JSONObject jsonObjectCompanyProfile = new JSONObject(PreferenceClass.getStringPreferences(mContext, "user_profile_details")).getJSONObject("company_info");

            /*Shipping Address Details from user profile*/
            ((EditText) findViewById(R.id.edt_shpng_shopNo_prfl)).setText(jsonObjectCompanyProfile.getString("ship_shopno"));
            ((EditText) findViewById(R.id.edt_shpng_floor_prfl)).setText(jsonObjectCompanyProfile.getString("ship_floor"));
            ((EditText) findViewById(R.id.edt_shpng_building_prfl)).setText(jsonObjectCompanyProfile.getString("ship_building"));
            ((EditText) findViewById(R.id.edt_line_one_prfl)).setText(jsonObjectCompanyProfile.getString("ship_line1"));
            ((EditText) findViewById(R.id.edt_line_two_prfl)).setText(jsonObjectCompanyProfile.getString("ship_line2"));
            ((EditText) findViewById(R.id.edt_pin_code_prfl)).setText(jsonObjectCompanyProfile.getString("ship_pincode"));
            ((TextView) findViewById(R.id.tv_statecode)).setText(jsonObjectCompanyProfile.getString("ship_state_code"));

            // The saved shipping state is reselected first, and strCityShip is set afterwards.
            // loadShipCityList applies that city when the shipping state spinner reports its
            // selection.
            setShipState(strStateShip);

            strCityShip = jsonObjectCompanyProfile.getString("ship_city");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set type of business.
    private void setBusinessType(String business_type) {

        // Builds the rows as the prompt followed by businessArray in order, then selects the row
        // equal to the given type. For example, Trader gives position 3, while an unknown or empty
        // value leaves position 0, which checkCompanyInfoValidation rejects. onItemSelected has no
        // case for this spinner.
        businessList = new ArrayList<>();

        int selPosition = 0;

        for (int i = 0; i < businessArray.length; i++) {
            businessList.add(businessArray[i]);
        }

        businessList.add(0, getResources().getString(R.string.Type_of_Business));

        if (businessList.size() != 0 && businessList.contains(business_type)) {
            selPosition = businessList.indexOf(business_type);
        }

        ((Spinner) findViewById(R.id.spBusiness)).setOnItemSelectedListener(this);
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, businessList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.spBusiness)).setAdapter(spinnerArrayAdapter);
        ((Spinner) findViewById(R.id.spBusiness)).setSelection(selPosition);
    }


    /**
     * One handler for the screen's views and the picker dialog's two text options. Save reads the
     * fields into a JSON object, validates and posts it. Each section header toggles its panel and
     * arrow, first running some validators so the headers show error or completed backgrounds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_logo:
            case R.id.imv_edit:
                 // Both the logo and the edit icon open the source picker.
                 imagePickertDialog();
                break;
            case R.id.txtFromCamera:
                imageBrowse(CAPTURE_IMAGE);
                if (dialogPick.isShowing())
                    dialogPick.dismiss();
                break;
            case R.id.txtFromGallery:
                imageBrowse(PICK_IMAGE_REQUEST);
                if (dialogPick.isShowing())
                    dialogPick.dismiss();
                break;
            case R.id.btn_save:
                // Values are read and trimmed before validation. An exception while reading any
                // view lands in the catch below, and nothing is sent.
                try {
                    JSONObject jsonObjectUpdate = new JSONObject();
                    jsonObjectUpdate.putOpt("user_id", user_id);
                    jsonObjectUpdate.putOpt("email", ((EditText) findViewById(R.id.edt_mail_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("mobile", ((EditText) findViewById(R.id.edt_mobileNumber_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("dob", ((EditText) findViewById(R.id.edt_dob_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("company_name", ((EditText) findViewById(R.id.edt_company_name_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("name", ((EditText) findViewById(R.id.edt_fname_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("lastname", ((EditText) findViewById(R.id.edt_lname_prfl)).getText().toString().trim());

                    // GST and PAN go out as an exclusive pair: the chosen one carries the typed
                    // number, the other is sent empty, and register_gst is Y or N.
                    if (((RadioButton) findViewById(R.id.radio_button_yes_prfl)).isChecked()) {
                        jsonObjectUpdate.putOpt("register_gst", "Y");
                        jsonObjectUpdate.putOpt("gst_number", ((EditText) findViewById(R.id.edt_gst_number_prfl)).getText().toString().trim());
                        jsonObjectUpdate.putOpt("pan_number", "");
                    } else {
                        jsonObjectUpdate.putOpt("gst_number", "");
                        jsonObjectUpdate.putOpt("pan_number", ((EditText) findViewById(R.id.edt_pan_number_prfl)).getText().toString().trim());
                        jsonObjectUpdate.putOpt("register_gst", "N");
                    }

                    // The selected row's text is sent. The prompt row cannot reach the server
                    // because checkCompanyInfoValidation fails on position 0 before sending.
                    jsonObjectUpdate.putOpt("business_type", ((Spinner) findViewById(R.id.spBusiness)).getSelectedItem().toString());

                    jsonObjectUpdate.putOpt("reg_shopno", ((EditText) findViewById(R.id.edt_registered_shopNo_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("reg_floor", ((EditText) findViewById(R.id.edt_registered_floor_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("reg_building", ((EditText) findViewById(R.id.edt_registered_building_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("reg_line1", ((EditText) findViewById(R.id.edt_registered_line_one_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("reg_line2", ((EditText) findViewById(R.id.edt_registered_line_two_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("reg_pincode", ((EditText) findViewById(R.id.edt_reg_pin_code_prfl)).getText().toString().trim());
                    // A city row labelled Other marks the city as custom and sends the typed name;
                    // the row text itself still goes out as reg_city.
                    if (((Spinner) findViewById(R.id.sp_registered_city_prfl)).getSelectedItem().equals("Other")) {
                        jsonObjectUpdate.putOpt("is_other_reg_city", "Y");
                        jsonObjectUpdate.putOpt("other_reg_city_name", ((EditText) findViewById(R.id.edt_reg_other_city_prfl)).getText().toString().trim());
                    } else {
                        jsonObjectUpdate.putOpt("is_other_reg_city", "N");
                        jsonObjectUpdate.putOpt("other_reg_city_name", "");
                    }
                    jsonObjectUpdate.putOpt("reg_city", ((Spinner) findViewById(R.id.sp_registered_city_prfl)).getSelectedItem().toString().trim());
                    jsonObjectUpdate.putOpt("reg_state", ((Spinner) findViewById(R.id.sp_registered_states_prfl)).getSelectedItem().toString());
                    // The state code is taken from the label that setRegState fills, not looked up
                    // again.
                    jsonObjectUpdate.putOpt("reg_state_code", ((TextView) findViewById(R.id.tv_registered_statecode)).getText().toString().trim());

                    // The shipping fields are sent as displayed even when Yes is checked, because
                    // checkShipAddSameAsRegAdd keeps them copied from the registered address.
                    if (((RadioButton) findViewById(R.id.radio_button_same_add_yes_prfl)).isChecked())
                        jsonObjectUpdate.putOpt("ship_address_same", "Y");
                    else
                        jsonObjectUpdate.putOpt("ship_address_same", "N");

                    jsonObjectUpdate.putOpt("ship_shopno", ((EditText) findViewById(R.id.edt_shpng_shopNo_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("ship_floor", ((EditText) findViewById(R.id.edt_shpng_floor_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("ship_building", ((EditText) findViewById(R.id.edt_shpng_building_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("ship_line1", ((EditText) findViewById(R.id.edt_line_one_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("ship_line2", ((EditText) findViewById(R.id.edt_line_two_prfl)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("ship_pincode", ((EditText) findViewById(R.id.edt_pin_code_prfl)).getText().toString().trim());

                    if (((Spinner) findViewById(R.id.spCity_prfl)).getSelectedItem().equals("Other")) {
                        jsonObjectUpdate.putOpt("is_other_ship_city", "Y");
                        jsonObjectUpdate.putOpt("other_ship_city_name", ((EditText) findViewById(R.id.edt_shpng_other_city_prfl)).getText().toString().trim());
                    } else {
                        jsonObjectUpdate.putOpt("is_other_ship_city", "N");
                        jsonObjectUpdate.putOpt("other_ship_city_name", "");
                    }
                    jsonObjectUpdate.putOpt("ship_city", ((Spinner) findViewById(R.id.spCity_prfl)).getSelectedItem().toString().trim());
                    jsonObjectUpdate.putOpt("ship_state", ((Spinner) findViewById(R.id.spStates_prfl)).getSelectedItem().toString());
                    jsonObjectUpdate.putOpt("ship_state_code", ((TextView) findViewById(R.id.tv_statecode)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("bank_name", ((EditText) findViewById(R.id.edt_bank_name)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("account_no", ((EditText) findViewById(R.id.edt_account_number)).getText().toString().trim());
                    jsonObjectUpdate.putOpt("IFSC_code", ((EditText) findViewById(R.id.edt_ifsc_code)).getText().toString().trim());

                    // checkMandatoryFields returns true when any section failed, so the update is
                    // sent only when it returns false.
                    if (!checkMandatoryFields())
                        updateUserInfo(jsonObjectUpdate);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img_calender:
                // The picker opens on the date held in yearDP, monthDP and dayDP.
                showDateDailogFirst();
                break;
            case R.id.llUserInfoPrfl:
                // isShown also reports false when an ancestor is hidden. The branch collapses a
                // visible panel, expands a hidden one and swaps the arrow to match.
                if (findViewById(R.id.rltv_userDetails_prfl).isShown()) {
                    findViewById(R.id.rltv_userDetails_prfl).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvUserInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);

                } else {
                    findViewById(R.id.rltv_userDetails_prfl).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvUserInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.llCompanyInfoDropDownPrfl:
                // Opening company info or the registered address checks basic information and
                // marks bank details complete. The results are ignored, so these checks only
                // recolour headers and show toasts and do not block the toggle.
                checkBasicInformation();
                validationBankDetails();
                if (findViewById(R.id.rltv_cmpnyinfoDetailsPrfl).isShown()) {
                    findViewById(R.id.rltv_cmpnyinfoDetailsPrfl).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvCompanyInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_cmpnyinfoDetailsPrfl).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvCompanyInfo)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.llRegisteredAddDropDownPrfl:
                checkBasicInformation();
                validationBankDetails();
                if (findViewById(R.id.rltv_registeredAddDetailsPrfl).isShown()) {
                    findViewById(R.id.rltv_registeredAddDetailsPrfl).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvRegisteredAddress)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_registeredAddDetailsPrfl).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvRegisteredAddress)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
            case R.id.llShippingAddressDropDownPrfl:
                // Opening shipping re-checks the user, company and registered sections. With Yes
                // checked it also re-copies the registered address, so recent edits there appear
                // when the panel opens.
                checkBasicInformation();
                checkCompanyInfoValidation();
                checkRegisterAddressValidation();
                validationBankDetails();
                if (findViewById(R.id.rltv_shpngAddDetails_prfl).isShown()) {
                    findViewById(R.id.rltv_shpngAddDetails_prfl).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvShippingAdd)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_shpngAddDetails_prfl).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvShippingAdd)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                if (((RadioButton) findViewById(R.id.radio_button_same_add_yes_prfl)).isChecked()) {
                    checkShipAddSameAsRegAdd(R.id.radio_button_same_add_yes_prfl);
                }
                break;
            case R.id.llBankDeatailPrfl:
                // The bank header checks the user, company, registered and shipping sections,
                // again only for their header colours and toasts.
                checkBasicInformation();
                checkCompanyInfoValidation();
                checkRegisterAddressValidation();
                validationShippingAddress();
                if (findViewById(R.id.rltv_bankDeatils).isShown()) {
                    findViewById(R.id.rltv_bankDeatils).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tvBankDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                } else {
                    findViewById(R.id.rltv_bankDeatils).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvBankDetails)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                }
                break;
        }
    }

    /**
     * Handles the four address spinners; selections from any other spinner fall through with no
     * effect. Choosing a registered state loads its cities and code. With Yes checked, it also
     * moves the shipping state spinner to the same position and loads the shipping cities.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spr = (Spinner) parent;
        switch (spr.getId()) {
            case R.id.sp_registered_states_prfl:
                try {
                    // position - 1 undoes the prompt offset, so the prompt row makes get(-1)
                    // throw, and the catch skips loading cities for it.
                    JSONObject jsonObject = lstJSONRegState.get(position - 1);
                    ((Spinner) findViewById(R.id.sp_registered_states_prfl)).setSelection(position);
                    loadCityList(jsonObject.getString("state"));
                    setRegState(jsonObject.getString("state"));

                    if (((RadioButton) findViewById(R.id.radio_button_same_add_yes_prfl)).isChecked()) {
                        // The shipping JSON list is in the same order as the registered one, so
                        // the same position names the same state for the shipping spinner.
                        jsonObject = lstJSONShipState.get(position - 1);
                        ((Spinner) findViewById(R.id.spStates_prfl)).setSelection(position);
                        loadShipCityList(jsonObject.getString("state"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.sp_registered_city_prfl:
                try {
                    // Shows the Other-city input when that row is chosen. With Yes checked, the
                    // shipping side mirrors both the input's visibility and the city choice,
                    // through strCityShip and setShipCity.
                    if (((Spinner) findViewById(R.id.sp_registered_city_prfl)).getSelectedItem().equals("Other")) {
                        findViewById(R.id.inptLyout_edt_reg_other_city_prfl).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.inptLyout_edt_reg_other_city_prfl).setVisibility(View.GONE);
                    }

                    if (((RadioButton) findViewById(R.id.radio_button_same_add_yes_prfl)).isChecked()) {
                        if (((Spinner) findViewById(R.id.sp_registered_city_prfl)).getSelectedItem().equals("Other")) {
                            findViewById(R.id.inptLyout_shpng_edt_other_city_prfl).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.inptLyout_shpng_edt_other_city_prfl).setVisibility(View.GONE);
                        }
                        strCityShip = ((Spinner) findViewById(R.id.sp_registered_city_prfl)).getSelectedItem().toString();
                        setShipCity(strCityShip);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.spStates_prfl:
                try {
                    // A shipping state change reloads the shipping cities and code the same way as
                    // the registered branch, with no mirroring back to the registered side.
                    JSONObject jsonObject = lstJSONShipState.get(position - 1);
                    ((Spinner) findViewById(R.id.spStates_prfl)).setSelection(position);
                    loadShipCityList(jsonObject.getString("state"));
                    setShipState(jsonObject.getString("state"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.spCity_prfl:
                // Only the Other-city input's visibility changes here; the typed name is read when
                // saving.
                if (((Spinner) findViewById(R.id.spCity_prfl)).getSelectedItem().equals("Other")) {
                    findViewById(R.id.inptLyout_shpng_edt_other_city_prfl).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.inptLyout_shpng_edt_other_city_prfl).setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Required by TextWatcher; afterTextChanged is the callback that does the mirroring.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // Copy all registered address to shipping address and make readonly
    private void checkShipAddSameAsRegAdd(int id) {
        // Acts only for the Yes radio id, and any other id does nothing. strCityShip is set first
        // so that rebuilding the shipping cities reselects the registered city, keyed by the
        // registered state's text. It then copies the text fields and state code, moves both
        // shipping spinners to the registered positions (valid because the rows share one order)
        // and locks the shipping views.
        if (id == R.id.radio_button_same_add_yes_prfl) {
            strCityShip = ((Spinner) findViewById(R.id.sp_registered_city_prfl)).getSelectedItem().toString();
            loadShipCityList(((Spinner) findViewById(R.id.sp_registered_states_prfl)).getSelectedItem() + "");
            ((EditText) findViewById(R.id.edt_shpng_shopNo_prfl)).setText(((EditText) findViewById(R.id.edt_registered_shopNo_prfl)).getText().toString().trim() + "");
            ((EditText) findViewById(R.id.edt_shpng_floor_prfl)).setText(((EditText) findViewById(R.id.edt_registered_floor_prfl)).getText().toString().trim() + "");
            ((EditText) findViewById(R.id.edt_shpng_building_prfl)).setText(((EditText) findViewById(R.id.edt_registered_building_prfl)).getText().toString().trim() + "");
            ((EditText) findViewById(R.id.edt_line_one_prfl)).setText(((EditText) findViewById(R.id.edt_registered_line_one_prfl)).getText().toString().trim() + "");
            ((EditText) findViewById(R.id.edt_line_two_prfl)).setText(((EditText) findViewById(R.id.edt_registered_line_two_prfl)).getText().toString().trim() + "");
            ((EditText) findViewById(R.id.edt_pin_code_prfl)).setText(((EditText) findViewById(R.id.edt_reg_pin_code_prfl)).getText().toString().trim() + "");
            ((TextView) findViewById(R.id.tv_statecode)).setText(((TextView) findViewById(R.id.tv_registered_statecode)).getText().toString().trim() + "");
            ((Spinner) findViewById(R.id.spStates_prfl)).setSelection(((Spinner) findViewById(R.id.sp_registered_states_prfl)).getSelectedItemPosition());
            ((Spinner) findViewById(R.id.spCity_prfl)).setSelection(((Spinner) findViewById(R.id.sp_registered_city_prfl)).getSelectedItemPosition());
            ((EditText) findViewById(R.id.edt_shpng_other_city_prfl)).setText(((EditText) findViewById(R.id.edt_reg_other_city_prfl)).getText().toString().trim() + "");
            setDiableShippingView();
        }
    }

    // Make all shipping address views readonly
    private void setDiableShippingView() {
        // Disables the shipping inputs and spinners so a mirrored address cannot be edited on its
        // own; setUserNoShipAddress re-enables the same views.
        findViewById(R.id.edt_shpng_shopNo_prfl).setEnabled(false);
        findViewById(R.id.edt_shpng_floor_prfl).setEnabled(false);
        findViewById(R.id.edt_shpng_building_prfl).setEnabled(false);
        findViewById(R.id.edt_line_one_prfl).setEnabled(false);
        findViewById(R.id.edt_line_two_prfl).setEnabled(false);
        findViewById(R.id.edt_pin_code_prfl).setEnabled(false);
        findViewById(R.id.tv_statecode).setEnabled(false);
        findViewById(R.id.spStates_prfl).setEnabled(false);
        findViewById(R.id.spCity_prfl).setEnabled(false);
        findViewById(R.id.edt_shpng_other_city_prfl).setEnabled(false);
    }

    // Keep shipping address in sync while registered address is edited
    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit in a registered-address field, so with Yes checked every keystroke
        // re-copies the whole address. With No checked it passes the No id, which
        // checkShipAddSameAsRegAdd ignores. The shipping fields have no watcher, so the copy's own
        // setText calls do not call back here.
        if (((RadioButton) findViewById(R.id.radio_button_same_add_yes_prfl)).isChecked())
            checkShipAddSameAsRegAdd(R.id.radio_button_same_add_yes_prfl);
        else {
            checkShipAddSameAsRegAdd(R.id.radio_button_same_add_no_prfl);
        }
    }

    // Sends the updated profile details, then uploads the picked profile picture if there is one
    private void updateUserInfo(JSONObject jsonObjectUpdate) {

        // Posts the payload with the auth token. A success with no pending image toasts the server
        // message and finishes; a fail status toasts the server message and keeps the screen open.
        // The dialog is kept in a field so it can stay open through a following upload.
        progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

        AQuery androidAQuery = new AQuery(UserProfileActivity.this);

        Log.e("Request Object", jsonObjectUpdate + "");

        try {

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {

                    // The dialog stays open in a single case: imageFile is set, HTTP 200, a body
                    // is present and the status is not fail. That is the path that leads to
                    // uploadToServerImage, whose callback closes it.
                    if (imageFile == null || status.getCode() != 200 || object == null || Objects.equals(object.optString("status"), "fail")) {
                        if (progressHUD.isShowing() && progressHUD != null) {
                            progressHUD.dismiss();

                        }

                    }
                    try {
                        Log.e("Response Object", object + "");
                        if (status.getCode() == 200) {
                            if (Objects.equals(object.getString("status"), "fail")) {
                                Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Log.e("Image file on Update pfl", imageFile + "");
                                if (imageFile != null) {
                                    // The update response is passed along, so its message is shown
                                    // only after the picture upload succeeds.
                                    uploadToServerImage(imageFile,object);
                                } else {
                                    Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }

                        } else if (status.getCode() == 401) {
                            // Same expired-token handling as getUserProfile: preferences are
                            // cleared and LoginActivity is opened in a new task.
                            Toast.makeText(UserProfileActivity.this.mContext, UserProfileActivity.this.mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(UserProfileActivity.this.mContext);
                            Intent i = new Intent(UserProfileActivity.this, LoginActivity.class);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            PreferenceClass.clearPreference(UserProfileActivity.this.mContext);
                        } else
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            cb = cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            cb.header("Authorization", "Bearer" + PreferenceClass.getStringPreferences(getApplicationContext(), "user_auth_token"));
            androidAQuery.post("http://203.0.113.10/MyGST/public/api/updateLoggedinUserCompanyInfo", jsonObjectUpdate, JSONObject.class, cb);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Show date picker dialog
    private void showDateDailogFirst() {
        // Opens the picker on the stored date of birth and writes the chosen date back using the
        // application date format from Constant. monthDP is zero-based here, which matches the
        // value setUserProfile leaves after lowering it.
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                yearDP = year;
                monthDP = monthOfYear;
                dayDP = dayOfMonth;
                // The Date constructor takes years since 1900 and a zero-based month. For example,
                // picking 15 July 1990 gives year 1990, month 6 and day 15, and builds Date(90, 6,
                // 15).
                Date date = new Date(yearDP - 1900, monthDP, dayDP);
                String d = Constant.DateFormateApplication.SIMPLE_DATE_FORMATE.format(date);
                ((EditText) findViewById(R.id.edt_dob_prfl)).setText(d);
                ((EditText) findViewById(R.id.edt_dob_prfl)).setSelection(d.length());

            }
        }, yearDP, monthDP, dayDP);
        // The maximum is set one second before the current time, so future dates cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }



    //Handle messege for profile broadcast set
    private final BroadcastReceiver mHandlePrfl = new BroadcastReceiver() {
        // Any local broadcast with the profile action refetches and rebinds the profile,
        // overwriting fields the user may be editing. The load flag is already true at that point,
        // so setChecked calls during rebinding do trigger the same-address listener.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("onReceive",  "onReceive");
            getUserProfile();
        }
    };

    @Override
    protected void onDestroy() {
        // Balances the registration made in initComponent before the activity is torn down.
        LocalBroadcastManager.getInstance(UserProfileActivity.this).unregisterReceiver(mHandlePrfl);
        super.onDestroy();
    }


    // Alert dialog used to select image from galley and camera.
    private void imagePickertDialog() {
        // Builds a title-less dialog from the image_picker layout and routes its gallery and
        // camera options to onClick, which dismisses it through dialogPick.
        dialogPick = new Dialog(mContext);
        dialogPick.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPick.setContentView(R.layout.image_picker);
        ((TextView) dialogPick.findViewById(R.id.txtFromGallery)).setOnClickListener(this);
        ((TextView) dialogPick.findViewById(R.id.txtFromCamera)).setOnClickListener(this);
        dialogPick.show();
    }

    // Start picking an image from gallery or capturing one from camera
    private void imageBrowse(int CounterType) {
        // Gallery picks go through a chooser over the external images collection. The camera
        // intent is started without an output location, so the camera returns a small bitmap in
        // the data extra, which onActivityResult reads.
        if (CounterType == PICK_IMAGE_REQUEST) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
        }
        if (CounterType == CAPTURE_IMAGE) {
            Log.e("TYEPPO", "CAPTURE IMAGE");
            // use standard intent to capture an image
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // we will handle the returned data in onActivityResult
            startActivityForResult(captureIntent, CAPTURE_IMAGE);
        }
    }


    //CheckConditon of external storage for set app setting.
    public void createDirectryIMAGE() {

        // Uses the external camera-image folder from NewConstants when external storage is mounted
        // and the internal one otherwise. It creates the folder if missing and records the path
        // both in ConstantsModel and in the createdDirPath preference.
        String StatusRootPATH = "";
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        // check if external storage is available

        if (isSDPresent) {
            // AVAILABLE
            File mfile = new File(NewConstants.StoragePaths.EXTERNAL_ROOT_PATH_CAMERA_IMAGES);
            if (!mfile.exists()) {
                mfile.mkdirs();
            }
            Log.e("createDirectry Image", "createDirectry  in  External Storage");
            StatusRootPATH = mfile.toString();
            Log.e("createdDirPath", StatusRootPATH);
            ConstantsModel.setRootPath(StatusRootPATH);
            PreferenceClass.setStringPreference(mContext, "createdDirPath", StatusRootPATH);

            Log.e("PATH permission IS Image", PreferenceClass.getStringPreferences(mContext, "createdDirPath") + "");
        } else {

            // NOT AVAILABLE
            File mfile = new File(NewConstants.StoragePaths.INTERNAL_ROOT_PATH_CAMERA_IMAGES);
            if (!mfile.exists()) {
                mfile.mkdirs();
            }

            Log.e("createDirectry Image", "createDirectry  in  Internal Storage");
            StatusRootPATH = mfile.toString();
            Log.e("createdDirPath", StatusRootPATH);

            ConstantsModel.setRootPath(StatusRootPATH);
            PreferenceClass.setStringPreference(mContext,
                    "createdDirPath", StatusRootPATH);

            Log.e("PATH permission IS Image", PreferenceClass.getStringPreferences(mContext, "createdDirPath") + "");
        }
    }


    // on activity result after selecting image or captute from camera.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK, for the camera and gallery codes. Both paths resolve a file path
        // into imageFile, which updateUserInfo later uploads, and preview the image in the logo
        // view; a cancelled pick leaves imageFile as it was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CAPTURE_IMAGE && data.getExtras().get("data") != null) {
                // The camera bitmap is first inserted into the media store by getImageUri, so it
                // gains a content URI whose data column gives an uploadable file path.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                Uri tempUri = getImageUri(getApplicationContext(), photo);
                // CALL THIS METHOD TO GET THE ACTUAL PATH
                File finalFile = new File(getRealPathFromURI(tempUri));
                imageFile = new File(getRealPathFromURI(tempUri));
                ((CircleImageView) findViewById(R.id.imv_logo)).setImageURI(tempUri);
            } else if (requestCode == PICK_IMAGE_REQUEST && data.getData() != null) {

                // picUri1 keeps the picked URI; the file path itself comes from getPath, which
                // reads the media store data column for that URI.
                picUri1 = data.getData();
                Log.e("Pic uri gallery",  picUri1+ "");

                Uri selectedImageUri = data.getData();
                String path = getPath(selectedImageUri);

                Log.e("filePath",  path+ "");

                File file = new File(path);
                Log.e("fileUri1",  file+ "");

                imageFile = file;
                ((CircleImageView) findViewById(R.id.imv_logo)).setImageURI(selectedImageUri);
            }
        }
    }

    //upload image on server
    private void uploadToServerImage(final File imageFile, final JSONObject object) {

        // Posts the file under the profilepic key with the auth token. On HTTP 200 the logo shows
        // the local file, the update response's message is toasted and the screen finishes. On 500
        // the image-too-large message appears and getPic reloads the server picture; any other
        // code resets the logo to the app logo.
        try {

            Log.e("IMage file path", imageFile+ "");

            Map<String, File> images = new HashMap<String, File>();
            // With a File value in the params map, AQuery sends a multipart request that carries
            // the file under this key.
            images.put("profilepic", imageFile);


            AQuery androidAQuery = new AQuery(this);

            AjaxCallback<String> cb = new AjaxCallback<String>() {
                @Override
                public void callback(String url, String response, AjaxStatus status) {
                    // The callback closes the dialog from updateUserInfo first, whatever the
                    // upload result.
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    Log.e("IMage uplodin",  status.getCode()+ "");

                    if (status.getCode() == 200) {
                        // This reads the activity's imageFile field, not the parameter of the same
                        // name; updateUserInfo passes that field in, so both name the same file.
                        Picasso.with(mContext).load("file://" + UserProfileActivity.this.imageFile).into((CircleImageView)findViewById(R.id.imv_logo));
                        try {
                            Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                    else if(status.getCode() == 500) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.Image_Size_is_large), Toast.LENGTH_SHORT).show();
                        getPic();
                    }
                    else
                        ((CircleImageView)findViewById(R.id.imv_logo)).setImageResource(R.drawable.logo);

                }
            };

            cb = cb.method(AQuery.METHOD_POST);
            String url = "http://203.0.113.10/MyGST/public/api/setprofilePictureUploding";
            cb.header("Authorization", "Bearer " + PreferenceClass.getStringPreferences(this, "user_auth_token"));


            androidAQuery.ajax(url, images, String.class, cb);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //perfrom crop image
    private void performCrop(Uri picUri) {
        // Starts the system crop action on the given image with a 1:1 aspect and a 400 by 400
        // output returned in the result data, under CROP_PIC. On devices with no activity for that
        // action, a toast is shown instead of letting the exception escape.
        Log.e("performCrop ghgh",  "performCrop ");

        // take care of exceptions
        try {
            // call the standard crop action intent (the user device may not
            // support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 400);
            cropIntent.putExtra("aspectY", 400);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 400);
            cropIntent.putExtra("outputY", 400);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the crop activity
            startActivityForResult(cropIntent, CROP_PIC);

            Log.e("performCrop",  "performCrop ");
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) { // presend a message to the user indicating that
            Toast toast = Toast.makeText(mContext, "This device doesn't support the crop action!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Inserts the bitmap into the media store under the title Title and parses the returned
     * content URI string into a Uri, which onActivityResult then resolves to a file path.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Queries the content URI with all columns and returns the first row's media data column,
     * which holds the file path. The URI must resolve to at least one row that has that column.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * Like getRealPathFromURI, but asks only for the data column through a CursorLoader, whose
     * loadInBackground runs the query on the calling thread here. getColumnIndexOrThrow throws if
     * the column is missing.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(getApplicationContext(), uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }


    /*
                      Validations methods for various fields.
                   */
    /*** Basic Information*/
    private boolean checkBasicInformation() {
        // Stops at the first failing rule, shows one toast and marks the user header red; passing
        // marks it completed. The rules run in order: name, empty date of birth,
        // Utility.validateDOB, mobile present, email valid when given (an empty email passes) and
        // mobile of exactly 10 characters. For example, a mobile of 12345 fails only the last
        // rule.
        boolean flag = true;
        if (((EditText) findViewById(R.id.edt_fname_prfl)).getText().toString().trim().length() == 0) {
            flag = false;
            Toast.makeText(getApplicationContext(), mContext.getString(R.string.Name_Blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvUserInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_dob_prfl)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, mContext.getString(R.string.DOB_Blank), Toast.LENGTH_SHORT).show();
            flag = false;
            findViewById(R.id.tvUserInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (!Utility.validateDOB(((EditText) findViewById(R.id.edt_dob_prfl)).getText().toString().trim())) {
            Toast.makeText(mContext, mContext.getString(R.string.DOB_Correct), Toast.LENGTH_SHORT).show();
            flag = false;
            findViewById(R.id.tvUserInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_mobileNumber_prfl)).getText().toString().trim().length() == 0) {
            flag = false;
            Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvUserInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_mail_prfl)).getText().toString().trim().length() > 0 && !EmailChecker.checkEmail(((EditText) findViewById(R.id.edt_mail_prfl)).getText().toString().trim())) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.Email_Not_Valid), Toast.LENGTH_SHORT).show();
            flag = false;
            findViewById(R.id.tvUserInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_mobileNumber_prfl)).getText().toString().trim().length() != 10) {
            flag = false;
            Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Match), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvUserInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvUserInfo).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }

        return flag;
    }

    /**
     * -------Company Information Validation-------
     * Method check all field's validation.
     */
    private boolean checkCompanyInfoValidation() {
        // Checks the company name, then the GST or PAN rule for whichever radio is checked, then
        // that the business spinner is past the prompt. The GST and PAN helpers show their own
        // toasts and red header, so those branches only record the failure.
        boolean flag = true;
        if (((EditText) findViewById(R.id.edt_company_name_prfl)).getText().toString().trim().length() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.company_name_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((RadioButton) findViewById(R.id.radio_button_yes_prfl)).isChecked() && !validationGSTEnable()) {
            flag = false;
        } else if (((RadioButton) findViewById(R.id.radio_button_no_prfl)).isChecked() && !validationPANEnable()) {
            flag = false;
        } else if (((Spinner) findViewById(R.id.spBusiness)).getSelectedItemPosition() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_business_type), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo).setBackground(getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvCompanyInfo).setBackground(getResources().getDrawable(R.drawable.field_complted));
        }

        return flag;
    }

    /**
     * -------GST Information Validation-------
     * Method check all field's validation.
     */
    private boolean validationGSTEnable() {
        // Starts false and passes only when the GST number is non-empty, the trimmed confirm field
        // matches it and it is exactly 15 characters. The match is checked before the length, so a
        // 14-character number typed twice gets the length message, while differing entries get the
        // mismatch message.
        boolean flag = false;
        if (((EditText) findViewById(R.id.edt_gst_number_prfl)).getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.gst_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (!((EditText) findViewById(R.id.edt_cnfrm_gst_number_prfl)).getText().toString().trim().equals(((EditText) findViewById(R.id.edt_gst_number_prfl)).getText().toString().trim())) {
            Toast.makeText(mContext, "" + mContext.getString(R.string.GST_Number_does_not_match), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_gst_number_prfl)).getText().toString().trim().length() == 15) {
            flag = true;
        } else {
            Toast.makeText(mContext, "" + mContext.getString(R.string.gst_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvCompanyInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        }
        return flag;
    }

    /**
     * -------PAN Information Validation-------
     * Method check all field's validation.
     */
    private boolean validationPANEnable() {
        // PAN is optional: an empty field passes, and a non-empty one must be exactly 10
        // characters after trimming.
        boolean flag = true;
        if (((EditText) findViewById(R.id.edt_pan_number_prfl)).getText().toString().trim().length() > 0) {
            if (((EditText) findViewById(R.id.edt_pan_number_prfl)).getText().toString().trim().length() != 10) {
                flag = false;
                Toast.makeText(mContext, "" + mContext.getString(R.string.pan_length), Toast.LENGTH_SHORT).show();
                findViewById(R.id.tvCompanyInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
            }
        }
        return flag;
    }


    /**
     * -------Registered Address-------
     * Method check all field's validation.
     */
    private boolean checkRegisterAddressValidation() {
        // The first failure wins, in this order: address line one, pin code present, pin code of
        // exactly 6 characters, a state past the prompt row, a city past the prompt row, and a
        // typed name when the city is Other. Shop number, floor, building and line two are not
        // checked.
        boolean flag = true;
        if (((EditText) findViewById(R.id.edt_registered_line_one_prfl)).getText().toString().trim().length() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.address_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_reg_pin_code_prfl)).getText().toString().trim().length() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_reg_pin_code_prfl)).getText().toString().trim().length() != 6) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_registered_states_prfl)).getSelectedItemPosition() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_state), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((Spinner) findViewById(R.id.sp_registered_city_prfl)).getSelectedItemPosition() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.sp_registered_city_prfl)).getSelectedItem().equals("Other") && ((EditText) findViewById(R.id.edt_reg_other_city_prfl)).getText().toString().trim().length() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvRegisteredAddress).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvRegisteredAddress).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }

        return flag;
    }


    /**
     * -------Shipping Address-------
     * Method check all field's validation.
     */
    private boolean validationShippingAddress() {
        // Same rules and order as checkRegisterAddressValidation, applied to the shipping fields
        // and the shipping header.
        boolean flag = true;
        if (((EditText) findViewById(R.id.edt_line_one_prfl)).getText().toString().trim().length() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.address_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((EditText) findViewById(R.id.edt_pin_code_prfl)).getText().toString().trim().length() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_blank), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((EditText) findViewById(R.id.edt_pin_code_prfl)).getText().toString().trim().length() != 6) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.pincode_length), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.spStates_prfl)).getSelectedItemPosition() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_state), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else if (((Spinner) findViewById(R.id.spCity_prfl)).getSelectedItemPosition() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.select_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

        } else if (((Spinner) findViewById(R.id.spCity_prfl)).getSelectedItem().equals("Other") && ((EditText) findViewById(R.id.edt_shpng_other_city_prfl)).getText().toString().trim().length() == 0) {
            flag = false;
            Toast.makeText(mContext, "" + mContext.getString(R.string.enter_city), Toast.LENGTH_SHORT).show();
            findViewById(R.id.tvShippingAdd).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));

        } else {
            findViewById(R.id.tvShippingAdd).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));

        }
        return flag;
    }


    /**
     * -------Bank Details-----
     * Bank details are optional, so this always passes.
     */
    private boolean validationBankDetails() {
        // Besides passing, it sets the bank header to the completed background; the section
        // toggles rely on this to clear an earlier error colour on that header.
        boolean flag = true;

        findViewById(R.id.tvBankDetails).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));

        return flag;
    }


    /**
     * This method is responsible to validate all field when user clicks last or others arrow directly
     *
     * @return true if any section has invalid fields.
     */
    private boolean checkMandatoryFields() {
        // Runs all five section validators without stopping early, so each failing section shows
        // its toast and red header in one pass, and counts the failures. It returns true, with an
        // extra fill-mandatory toast, when at least one failed; the save branch takes that as a
        // reason not to send.
        int cnt = 0;
        if (!checkBasicInformation()) {
            cnt++;
            findViewById(R.id.tvUserInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvUserInfo).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }

        if (!checkCompanyInfoValidation()) {
            cnt++;
            findViewById(R.id.tvCompanyInfo).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvCompanyInfo).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));
        }

        if (!checkRegisterAddressValidation()) {
            cnt++;
            findViewById(R.id.tvRegisteredAddress).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvRegisteredAddress).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));

        }
        if (!validationShippingAddress()) {
            cnt++;
            findViewById(R.id.tvShippingAdd).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvShippingAdd).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));

        }
        if (!validationBankDetails()) {
            cnt++;

            findViewById(R.id.tvBankDetails).setBackground(mContext.getResources().getDrawable(R.drawable.background_rectangle_error));
        } else {
            findViewById(R.id.tvBankDetails).setBackground(mContext.getResources().getDrawable(R.drawable.field_complted));

        }
        // For example, an empty name plus a five-character registered pin code give cnt 2, and the
        // method returns true.
        if (cnt > 0) {
            Toast.makeText(mContext, mContext.getString(R.string.mandatory_fill), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

}
