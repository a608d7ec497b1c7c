/*
 * Shows one saved customer's details from a JSON string stored in preferences under
 * customer_detail_object, and lets the user call, text or email that customer or open the edit
 * screen. setView reads the user, company_info and gst_info objects and builds the registered and
 * shipping addresses by joining their non-empty parts with commas in a fixed order. A
 * PhoneCallListener registered in initComponent watches the call state and brings the app back to
 * the front when a call that went off-hook returns to idle; onDestroy unregisters it. strMobile
 * and strEmail are filled by setView and read by the click handlers, so setView must run before
 * any click.
 */
package com.torvavel.accounts.android.activity.customer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.util.DevicePermission;
import com.torvavel.accounts.android.util.PreferenceClass;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * strEmail holds either the customer's address or the email_not_available text; the email
     * button tells the two apart by comparing against that text.
     */
    private String strMobile, strEmail;
    /**
     * Kept as a field so onDestroy can unregister the same listener instance that initComponent
     * registered.
     */
    private PhoneCallListener phoneListener;
    private int isRegister;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_added_cutomer_details);
        mContext = this;
        initComponent();
    }

    private void initComponent() {
        // The views are filled before the call listener and the click handlers are attached.
        setActionBar();
        setView();
        phoneListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // With LISTEN_CALL_STATE, onCallStateChanged runs on each change of the device call state
        // for as long as the listener stays registered.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        setListener();
    }

    private void setListener() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.imv_call).setOnClickListener(this);
        findViewById(R.id.imv_sms).setOnClickListener(this);
        findViewById(R.id.imv_email).setOnClickListener(this);
        findViewById(R.id.imv_edit).setOnClickListener(this);
    }

    private void setActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_customer_details);
        setSupportActionBar(toolbar);
        TextView text_title = toolbar.findViewById(R.id.actionbar_title);
        text_title.setText(mContext.getString(R.string.Edit_Customer));
        toolbar.findViewById(R.id.imgBack).setOnClickListener(this);

        // getSupportActionBar returns the toolbar set just above; the custom title view is shown
        // and the default title and up button are hidden, so going back is handled by imgBack in
        // onClick.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setHomeButtonEnabled(false);
    }

    private void setView() {
        try {
            // Each getJSONObject or getString throws JSONException when a key is missing, which
            // skips the rest of this method; any text views already set keep their values.
            JSONObject mainObject = new JSONObject(PreferenceClass.getStringPreferences(mContext,
                    "customer_detail_object"));
            strMobile = mainObject.getJSONObject("user").getString("mobile");
            isRegister = mainObject.getJSONObject("user").getInt("is_register");
            String customerName = mainObject.getJSONObject("user").getString("name");
            // org.json returns a JSON null as the string "null", so the surname is appended only
            // when it holds real text, for example name "Ravi" with lastname null shows just
            // "Ravi".
            if (!mainObject.getJSONObject("user").getString("lastname").equals("null")) {
                customerName = customerName + " " + mainObject.getJSONObject("user").getString("lastname");
            }

            ((TextView) findViewById(R.id.tv_customerName)).setText("" + customerName);
            // The comparison ignores case, so both "null" and "NULL" count as no email and the
            // not-available text is shown instead.
            if (!mainObject.getJSONObject("user").getString("email").equalsIgnoreCase("NULL")) {
                strEmail = mainObject.getJSONObject("user").getString("email");
            } else {
                strEmail = mContext.getString(R.string.email_not_available);
            }
            ((TextView) findViewById(R.id.tv_customerEmail)).setText("" + strEmail);
            ((TextView) findViewById(R.id.tv_customerMbl)).setText("" + strMobile);
            ((TextView) findViewById(R.id.tv_customerComapnyName)).setText(mainObject.getJSONObject("company_info").getString("company_name"));
            // gst_info is read only when register_gst is exactly "Y"; otherwise the Not_Applicable
            // text is shown and gst_info is never touched.
            if (mainObject.getJSONObject("company_info").getString("register_gst").equals("Y")) {
                ((TextView) findViewById(R.id.tv_customerGstNumber)).setText(mainObject.getJSONObject("gst_info").getString("gst_number"));
            } else {
                ((TextView) findViewById(R.id.tv_customerGstNumber)).setText(R.string.Not_Applicable);
            }

            String Address = "";
            if (mainObject.getJSONObject("company_info").getString("reg_shopno").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mContext.getString(R.string.Shop_No) + " " + mainObject.getJSONObject("company_info").getString("reg_shopno").trim();
                } else {
                    Address = "," + mContext.getString(R.string.Shop_No) + " " + mainObject.getJSONObject("company_info").getString("reg_shopno").trim().toUpperCase();
                }
            }

            // Floor is written as the value followed by the Floor label, unlike shop, building and
            // pincode, which put their label first.
            if (mainObject.getJSONObject("company_info").getString("reg_floor").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mainObject.getJSONObject("company_info").getString("reg_floor").trim() + " " + mContext.getString(R.string.Floor);
                } else {
                    Address = Address + "," + mainObject.getJSONObject("company_info").getString("reg_floor").trim() + " " + mContext.getString(R.string.Floor);
                }
            }

            if (mainObject.getJSONObject("company_info").getString("reg_building").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mContext.getString(R.string.Building) + " " + mainObject.getJSONObject("company_info").getString("reg_building").trim();
                } else {
                    Address = Address + "," + mContext.getString(R.string.Building) + " " + mainObject.getJSONObject("company_info").getString("reg_building").trim();
                }
            }

            if (mainObject.getJSONObject("company_info").getString("reg_line1").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mainObject.getJSONObject("company_info").getString("reg_line1").trim();
                } else {
                    Address = Address + "," + mainObject.getJSONObject("company_info").getString("reg_line1").trim();
                }
            }

            if (mainObject.getJSONObject("company_info").getString("reg_line2").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mainObject.getJSONObject("company_info").getString("reg_line2").trim();
                } else {
                    Address = Address + "," + mainObject.getJSONObject("company_info").getString("reg_line2").trim();
                }
            }

            if (mainObject.getJSONObject("company_info").getString("reg_pincode").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mContext.getString(R.string.Pincode) + " " + mainObject.getJSONObject("company_info").getString("reg_pincode").trim();
                } else {
                    Address = Address + "," + mContext.getString(R.string.Pincode) + " " + mainObject.getJSONObject("company_info").getString("reg_pincode").trim();
                }
            }

            // When is_other_reg_city is "Y", other_reg_city_name is used in place of reg_city and
            // reg_city is not read; this branch appends the name without checking whether it is
            // empty.
            if (mainObject.getJSONObject("company_info").getString("is_other_reg_city").equals("Y")) {

                if (Address.trim().length() == 0) {
                    Address = mainObject.getJSONObject("company_info").getString("other_reg_city_name").trim();
                } else {
                    Address = Address + "," + mainObject.getJSONObject("company_info").getString("other_reg_city_name").trim();
                }
            } else {
                if (mainObject.getJSONObject("company_info").getString("reg_city").trim().length() != 0) {
                    if (Address.trim().length() == 0) {
                        Address = mainObject.getJSONObject("company_info").getString("reg_city").trim();
                    } else {
                        Address = Address + "," + mainObject.getJSONObject("company_info").getString("reg_city").trim();
                    }
                }
            }

            if (mainObject.getJSONObject("company_info").getString("reg_state").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mainObject.getJSONObject("company_info").getString("reg_state").trim();
                } else {
                    Address = Address + "," + mainObject.getJSONObject("company_info").getString("reg_state").trim();
                }
            }


            ((TextView) findViewById(R.id.tv_customerRegAddress)).setText("" + Address.toUpperCase());
            // The same variable is reset and reused for the shipping address, which follows the
            // same order and joining rules with the ship_ keys.
            Address = "";

            if (mainObject.getJSONObject("company_info").getString("ship_shopno").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mContext.getString(R.string.Shop_No) + " " + mainObject.getJSONObject("company_info").getString("ship_shopno").trim();
                } else {
                    Address = "," + mContext.getString(R.string.Shop_No) + " " + mainObject.getJSONObject("company_info").getString("ship_shopno").trim().toUpperCase();
                }
            }

            if (mainObject.getJSONObject("company_info").getString("ship_floor").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mainObject.getJSONObject("company_info").getString("ship_floor").trim() + " " + mContext.getString(R.string.Floor);
                } else {
                    Address = Address + "," + mainObject.getJSONObject("company_info").getString("ship_floor").trim() + " " + mContext.getString(R.string.Floor);
                }
            }

            if (mainObject.getJSONObject("company_info").getString("ship_building").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mContext.getString(R.string.Building) + " " + mainObject.getJSONObject("company_info").getString("ship_building").trim();
                } else {
                    Address = Address + "," + mContext.getString(R.string.Building) + " " + mainObject.getJSONObject("company_info").getString("ship_building").trim();
                }
            }

            if (mainObject.getJSONObject("company_info").getString("ship_line1").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mainObject.getJSONObject("company_info").getString("ship_line1").trim();
                } else {
                    Address = Address + "," + mainObject.getJSONObject("company_info").getString("ship_line1").trim();
                }
            }

            if (mainObject.getJSONObject("company_info").getString("ship_line2").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mainObject.getJSONObject("company_info").getString("ship_line2").trim();
                } else {
                    Address = Address + "," + mainObject.getJSONObject("company_info").getString("ship_line2").trim();
                }
            }

            if (mainObject.getJSONObject("company_info").getString("ship_pincode").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mContext.getString(R.string.Pincode) + " " + mainObject.getJSONObject("company_info").getString("ship_pincode").trim();
                } else {
                    Address = Address + "," + mContext.getString(R.string.Pincode) + " " + mainObject.getJSONObject("company_info").getString("ship_pincode").trim();
                }
            }

            // is_other_ship_city chooses between other_ship_city_name and ship_city in the same
            // way as for the registered address.
            if (mainObject.getJSONObject("company_info").getString("is_other_ship_city").equals("Y")) {

                if (Address.trim().length() == 0) {
                    Address = mainObject.getJSONObject("company_info").getString("other_ship_city_name").trim();
                } else {
                    Address = Address + "," + mainObject.getJSONObject("company_info").getString("other_ship_city_name").trim();
                }
            } else {
                if (mainObject.getJSONObject("company_info").getString("ship_city").trim().length() != 0) {
                    if (Address.trim().length() == 0) {
                        Address = mainObject.getJSONObject("company_info").getString("ship_city").trim();
                    } else {
                        Address = Address + "," + mainObject.getJSONObject("company_info").getString("ship_city").trim();
                    }
                }
            }

            if (mainObject.getJSONObject("company_info").getString("ship_state").trim().length() != 0) {
                if (Address.trim().length() == 0) {
                    Address = mainObject.getJSONObject("company_info").getString("ship_state").trim();
                } else {
                    Address = Address + "," + mainObject.getJSONObject("company_info").getString("ship_state").trim();
                }
            }

            ((TextView) findViewById(R.id.tv_customerShpngAddress)).setText("" + Address.toUpperCase());

        } catch (JSONException e) {
            e.printStackTrace();
            // If parsing failed before the email was read, strEmail gets the not-available text so
            // that the email button's strEmail.trim() call has a value to work on.
            if (strEmail == null) {
                strEmail = mContext.getString(R.string.email_not_available);
            }
        }
    }

    // Brings the app back to the front once a call started from here has ended
    private class PhoneCallListener extends PhoneStateListener {
        /**
         * Remembers that an off-hook state was seen, so an idle state at registration, or after a
         * call that only rang, does not relaunch the app.
         */
        private boolean isPhoneCalling = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                isPhoneCalling = true;
            }
            // State 0 is TelephonyManager.CALL_STATE_IDLE; only the change from off-hook to idle
            // starts the app's launch intent, and the flag is then cleared so each call relaunches
            // at most once.
            if (state == 0 && isPhoneCalling) {
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                startActivity(i);
                isPhoneCalling = false;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Registering with LISTEN_NONE stops the call-state callbacks, so none arrive after this
        // activity is destroyed.
        if (phoneListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The back icon and the OK button both just close this screen.
        switch (v.getId()) {
            case R.id.imgBack:
            case R.id.btn_ok:
                finish();
                break;

            case R.id.imv_call:
                // DevicePermission is created with "CALL" before the check below; the call starts
                // only when CALL_PHONE is already granted.
                new DevicePermission(this, "CALL");
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + strMobile));
                // Without the CALL_PHONE permission this tap returns without placing the call.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(callIntent);
                break;

            case R.id.imv_sms:
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // The sms: URI opens a messaging app with the customer's number as the recipient.
                sendIntent.setData(Uri.parse("sms:" + strMobile));
                sendIntent.putExtra("exit_on_sent", true);
                startActivity(sendIntent);
                break;

            case R.id.imv_email:
                // The email intent is sent only when strEmail holds a real address; otherwise a
                // toast repeats the not-available text.
                if (!strEmail.trim().equals(mContext.getString(R.string.email_not_available))) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    /* Fill it with Data */
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{strEmail});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, " ");
                    emailIntent.putExtra("exit_on_sent", true);
                    /* Send it off to the Activity-Chooser */
                    startActivity(Intent.createChooser(emailIntent, ""));

                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.email_not_available),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imv_edit:
                // Stores false under is_first_time_customer_profile_load before the edit screen
                // opens; finish then removes this screen so going back from the editor does not
                // return here.
                PreferenceClass.setBooleanPreference(mContext,
                        "is_first_time_customer_profile_load", false);
                startActivity(new Intent(this, UpdateCustomerNewActivity.class));
                finish();
                break;
        }
    }


}
