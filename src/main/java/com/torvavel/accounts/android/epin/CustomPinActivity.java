/*
 * Drives PIN entry through a TextWatcher: when the field reaches four characters, the text goes to
 * onPinEntered, which clears the field and compares a hash, keeps a first entry, or sends the
 * confirmed PIN. The PIN is never stored as typed; a SHA-256 of mobile number and PIN sits in a
 * separate preference file under a key built from the mobile number. The number comes from the
 * stored user details, so a different stored user finds no PIN. Only after the server accepts a
 * new PIN are the details updated, the hash saved and the next screen chosen from step and company
 * id.
 */
package com.torvavel.accounts.android.epin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.DashBoardActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.authorization.AllInfoActivity;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.security.MessageDigest;
import java.util.Objects;

import org.json.JSONObject;

/**
 * The app's PIN screen. Int extra "type": 0 creates a 4-digit PIN (typed twice, sent with
 * registermPIN, kept on the device), 4 unlocks with the kept PIN. With no PIN kept on the device
 * for this user, type 4 creates one as type 0 does. No caller reads a result: after a created or
 * correct PIN the screen opens the company details (AllInfoActivity) while they are not saved yet,
 * else the dashboard, and finishes.
 */
public class CustomPinActivity extends AppCompatActivity {

    /**
     * Also what type is forced to when no PIN is stored for the current user.
     */
    private static final int TYPE_CREATE_PIN = 0;
    /**
     * Default when the intent carries no "type" extra.
     */
    private static final int TYPE_UNLOCK_PIN = 4;
    /**
     * The watcher acts only at exactly this many characters.
     */
    private static final int PIN_LENGTH = 4;
    /**
     * A file of its own, so that PreferenceClass.clearPreference (log out, expired day) keeps the
     * PIN. It holds a hash of mobile number and PIN under "mpin_" + mobile number.
     */
    private static final String PREFERENCE_PIN = "preference_dailyaccounts_pin";

    /**
     * The activity itself, used for strings, toasts and preferences.
     */
    private Context mContext;
    private ConnectionDetector cd;
    /**
     * May differ from the intent's extra, because onCreate switches to create when no PIN is
     * stored.
     */
    private int type;
    /**
     * Holds the first entry while creating, in memory only; null means the next entry is the
     * first.
     */
    private String strFirstPin;
    private EditText edtPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_pin);
        mContext = CustomPinActivity.this;
        cd = new ConnectionDetector(mContext);
        type = getIntent().getIntExtra("type", TYPE_UNLOCK_PIN);
        // With no stored user details the key is just "mpin_", which normally finds nothing, so
        // the screen creates a PIN.
        if (type != TYPE_CREATE_PIN && getSavedPin().isEmpty()) {
            // No PIN on this device (new install, other user): create one
            type = TYPE_CREATE_PIN;
        }
        init();
    }

    private void init() {
        edtPin = (EditText) findViewById(R.id.edt_pin);
        edtPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field in onPinEntered calls this again with length 0, which does
                // nothing.
                if (s.length() == PIN_LENGTH) {
                    onPinEntered(s.toString());
                }
            }
        });
        // Decided after onCreate's override, so a fallback to create hides the link too.
        findViewById(R.id.tv_forgot_pin).setVisibility(type == TYPE_UNLOCK_PIN ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_forgot_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPin();
            }
        });
        setTitleText();
    }

    private void setTitleText() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_pin_title);
        if (type == TYPE_UNLOCK_PIN) {
            tvTitle.setText(mContext.getString(R.string.pin_enter_title));
        } else if (strFirstPin == null) {
            tvTitle.setText(mContext.getString(R.string.pin_create_title));
        } else {
            tvTitle.setText(mContext.getString(R.string.pin_confirm_title));
        }
    }

    private void onPinEntered(String strPin) {
        // Cleared before handling so the next entry starts empty.
        edtPin.setText("");
        if (type == TYPE_UNLOCK_PIN) {
            String strSavedPin = getSavedPin();
            // The empty check keeps the "" returned by a failed hash from matching a missing saved
            // PIN.
            if (!strSavedPin.isEmpty() && strSavedPin.equals(hashPin(strPin))) {
                openNextScreen();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.pin_wrong), Toast.LENGTH_SHORT).show();
            }
        } else if (strFirstPin == null) {
            // The first entry is only kept; the field waits for the confirmation.
            strFirstPin = strPin;
            setTitleText();
        } else if (!strFirstPin.equals(strPin)) {
            Toast.makeText(mContext, mContext.getString(R.string.pin_not_match), Toast.LENGTH_SHORT).show();
            // A mismatch drops both entries, so the user types a new PIN twice.
            restartCreatePin();
        } else if (cd.isConnectingToInternet()) {
            try {
                JSONObject jArrayPin = new JSONObject();
                // The mobile number comes from the stored details, as in getPinKey, so the server
                // and the device key use the same number.
                jArrayPin.putOpt("mobile", getUserDetails().optString("mobile"));
                jArrayPin.putOpt("mpin", strPin);
                jArrayPin.putOpt("step", "3");
                registerPin(jArrayPin, strPin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
            // An offline confirmation also drops both entries instead of keeping them for later.
            restartCreatePin();
        }
    }

    private void restartCreatePin() {
        strFirstPin = null;
        setTitleText();
    }

    // Sends the new PIN to the server; it is kept on the device only once the server has it
    private void registerPin(JSONObject jArrayPin, final String strPin) {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        AQuery aQuery = new AQuery(CustomPinActivity.this);
        try {
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    try {
                        if (status.getCode() == 200) {
                            // Only "fail" is a failure; a missing status key throws and is caught.
                            if (Objects.equals(json.getString("status"), "fail")) {
                                Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                                restartCreatePin();
                            } else {
                                JSONObject jObjUser = getUserDetails();
                                // Read before the details may be replaced, so the user's earlier
                                // step is not lost.
                                int userStep = jObjUser.optInt("step");
                                JSONObject jObjDetails = json.optJSONObject("details");
                                if (jObjDetails != null) {
                                    jObjUser = jObjDetails;
                                }
                                // The PIN is at least step 3; a user who had finished sign-up stays at 4
                                jObjUser.put("step", Math.max(Math.max(userStep, jObjUser.optInt("step")), 3));
                                PreferenceClass.setStringPreference(mContext, "user_details_object", jObjUser.toString());
                                // Runs after the details are written, so the key uses the mobile
                                // number from the details just saved.
                                savePin(strPin);
                                openNextScreen();
                            }
                        } else if (status.getCode() == 401) {
                            Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                            // openLogin clears the shared preferences, but PINs in PREFERENCE_PIN
                            // stay.
                            openLogin();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                            // Drops both entries, so the user types the PIN twice again.
                            restartCreatePin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            // Written at registration and sent as the bearer token.
            String strAuthToken = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            String url = "http://203.0.113.10/~demo/MyGST/public/api/" + Constant.Methods.REGISTER_mPIN;
            aQuery.post(url, jArrayPin, JSONObject.class, cb.header("Authorization", "Bearer" + strAuthToken));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Company details not saved yet (step below 4 and no company id from AllInfoActivity) ->
     * AllInfoActivity, else DashBoardActivity. */
    private void openNextScreen() {
        JSONObject jObjUser = getUserDetails();
        // Example: step 3 with no stored "comapny_id" opens AllInfoActivity; step 4 opens the
        // dashboard whatever the company id.
        boolean companySaved = jObjUser.optInt("step") >= 4
                || !PreferenceClass.getStringPreferences(mContext, "comapny_id").isEmpty();
        Intent intent;
        if (companySaved) {
            intent = new Intent(CustomPinActivity.this, DashBoardActivity.class);
        } else {
            // AllInfoActivity sends these with the company details
            if (PreferenceClass.getIntegerPreferences(mContext, Constant.USERID) == 0) {
                PreferenceClass.setIntegerPreference(mContext, Constant.USERID, jObjUser.optInt("id"));
            }
            if (PreferenceClass.getStringPreferences(mContext, Constant.MOBILE_NUMBER).isEmpty()) {
                PreferenceClass.setStringPreference(mContext, Constant.MOBILE_NUMBER, jObjUser.optString("mobile"));
            }
            intent = new Intent(CustomPinActivity.this, AllInfoActivity.class);
        }
        // Clearing the task means Back from the next screen cannot return to the PIN or sign-in
        // screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void forgotPin() {
        // The key depends on the stored mobile number, so it must be removed before openLogin
        // clears the details; commit writes at once.
        getSharedPreferences(PREFERENCE_PIN, 0).edit().remove(getPinKey()).commit();
        openLogin();
    }

    private void openLogin() {
        // Clears the default preferences only, so PINs kept in PREFERENCE_PIN remain.
        PreferenceClass.clearPreference(mContext);
        Intent intent = new Intent(CustomPinActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private JSONObject getUserDetails() {
        try {
            return new JSONObject(PreferenceClass.getStringPreferences(mContext, "user_details_object"));
        } catch (Exception e) {
            Log.e("user_details_object", "" + e.getMessage());
            // An empty object makes optString return "", so the key and the hash use an empty
            // mobile number.
            return new JSONObject();
        }
    }

    private String getPinKey() {
        // One key per mobile number, so several users on one device each keep their own PIN.
        return "mpin_" + getUserDetails().optString("mobile");
    }

    private String getSavedPin() {
        SharedPreferences preference = getSharedPreferences(PREFERENCE_PIN, 0);
        return preference.getString(getPinKey(), "");
    }

    private void savePin(String strPin) {
        SharedPreferences.Editor edit = getSharedPreferences(PREFERENCE_PIN, 0).edit();
        edit.putString(getPinKey(), hashPin(strPin));
        edit.commit();
    }

    // SHA-256 of mobile number and PIN, in hex
    private String hashPin(String strPin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Prefixing the mobile number gives the same PIN different hashes for different users,
            // e.g. "<mobile>:1234".
            byte[] hash = digest.digest((getUserDetails().optString("mobile") + ":" + strPin).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each of the 32 bytes becomes two lowercase hex digits, negative bytes included,
                // so the result is 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The empty result is what onPinEntered's isEmpty check guards against.
            return "";
        }
    }
}
