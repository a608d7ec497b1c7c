/*
 * Collects the sign-up form, checks its fields in a fixed order, and posts them as JSON to the
 * register endpoint. On success the callback stores the token, user id, mobile number and password
 * in preferences and opens a dialog that was built once at start-up. That dialog's confirm and
 * resend buttons use the activity's own onClick. Verifying posts the stored mobile number with the
 * OTP and bearer token; success replaces the stored user details and starts PIN creation. The
 * static editTextOtp lets recivedSms fill the dialog, so dialogOTPVerify must run in onCreate
 * before any SMS arrives, and onDestroy releases it.
 */
package com.torvavel.accounts.android.authorization;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.epin.CustomPinActivity;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.EmailChecker;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Sign-up (LoginActivity's txt_signup): name, e-mail, mobile and password -> register, then the
 * OTP dialog (verifyOtp, resendOTP/), then CustomPinActivity type 0 to create the PIN.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Base for every request here; each call appends a Constant.Methods path, and resendOtp also
     * appends the mobile number directly to the path.
     */
    private static final String API_URL = "http://203.0.113.10/~demo/MyGST/public/api/";

    /**
     * The OTP field of the open dialog. Static because OTPverify hands a caught SMS to an instance
     * it creates itself, which has no views of its own.
     */
    static EditText editTextOtp;

    /**
     * The activity itself, used for toasts, string resources and preference reads and writes.
     */
    private Context mContext;
    /**
     * Checked before every request, so an offline tap only shows Check_Internet and nothing is
     * sent.
     */
    private ConnectionDetector cd;
    /**
     * Built once in init and reused for every registration attempt on this screen, so the same OTP
     * field is cleared and shown again each time.
     */
    private Dialog dialogOTPVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = RegisterActivity.this;
        cd = new ConnectionDetector(mContext);
        init();
    }

    private void init() {
        // The dialog is built before any click is possible, so editTextOtp is already set when
        // register's callback or recivedSms writes to it; it stays hidden until registration
        // succeeds.
        dialogOTPVerify();
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.txt_login).setOnClickListener(this);
    }

    public void dialogOTPVerify() {
        dialogOTPVerify = new Dialog(mContext);
        // Android requires requestWindowFeature before setContentView, so this order must be kept.
        dialogOTPVerify.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOTPVerify.setContentView(R.layout.otp_dailog_register);
        // The dialog's buttons share the activity's listener, which is why onClick's switch
        // handles both screen and dialog ids.
        dialogOTPVerify.findViewById(R.id.buttonConfirm).setOnClickListener(this);
        dialogOTPVerify.findViewById(R.id.txt_resend_otp).setOnClickListener(this);
        // Replaces the static field with this instance's view, so the newest dialog receives
        // caught SMS codes.
        editTextOtp = (EditText) dialogOTPVerify.findViewById(R.id.editTextOtp);
    }

    /*
     * Puts the code of a caught OTP SMS (its first run of 4 to 8 digits, else the whole text) into
     * the OTP field of the open dialog. */
    public static void recivedSms(String str) {
        // Any exception is caught and the SMS ignored, including the one thrown when editTextOtp
        // is null after onDestroy.
        try {
            // The word boundaries reject digit runs inside longer ones: "Your code is 482913"
            // yields "482913", but a 10-digit run has no match, so the whole text is used.
            Matcher matcher = Pattern.compile("\\b\\d{4,8}\\b").matcher(str);
            String strOtp = matcher.find() ? matcher.group() : str;
            editTextOtp.setText(strOtp);
            // Puts the cursor after the inserted code.
            editTextOtp.setSelection(editTextOtp.getText().length());
            Log.e("message StringIS", "" + str);
        } catch (Exception xx) {
        }
    }

    @Override
    public void onClick(View v) {
        // Ids come from both the activity layout and the OTP dialog, because both register this
        // activity as their listener.
        switch (v.getId()) {
            case R.id.btn_register:
                validation();
                break;

            case R.id.txt_login:
                openLogin();
                break;

            case R.id.buttonConfirm:
                // Reads the dialog's field through the static reference.
                String strOtp = editTextOtp.getText().toString().trim();
                if (strOtp.length() == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.otp_blank), Toast.LENGTH_SHORT).show();
                } else if (cd.isConnectingToInternet()) {
                    try {
                        JSONObject jArrayVerifyOTP = new JSONObject();
                        // The mobile number comes from preferences, written by register's success
                        // callback, not from the form, so the OTP is checked against the number
                        // that was actually registered even if the form was edited later.
                        jArrayVerifyOTP.putOpt("mobile", PreferenceClass.getStringPreferences(mContext, Constant.MOBILE_NUMBER));
                        jArrayVerifyOTP.putOpt("otp", strOtp);
                        // Step "2" follows registration and comes before the PIN's step "3", which
                        // CustomPinActivity sends.
                        jArrayVerifyOTP.putOpt("step", "2");
                        verifyOtp(jArrayVerifyOTP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.txt_resend_otp:
                if (cd.isConnectingToInternet()) {
                    // Like verification, resending uses the stored number, not the form's.
                    resendOtp(PreferenceClass.getStringPreferences(mContext, Constant.MOBILE_NUMBER));
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void validation() {
        // Name, last name, e-mail and mobile number are trimmed; the two passwords are not, so
        // spaces count and must match exactly.
        String strName = ((EditText) findViewById(R.id.edt_name)).getText().toString().trim();
        String strLastName = ((EditText) findViewById(R.id.edt_lastname)).getText().toString().trim();
        String strEmail = ((EditText) findViewById(R.id.edt_email)).getText().toString().trim();
        String strMobile = ((EditText) findViewById(R.id.edt_mobileNumber)).getText().toString().trim();
        String strPassword = ((EditText) findViewById(R.id.edt_password)).getText().toString();
        String strConfirmPassword = ((EditText) findViewById(R.id.edt_confirm_password)).getText().toString();

        // Only the first failing check shows a toast; last name is never checked. Example: an
        // empty name with a bad e-mail shows only Name_Blank.
        if (strName.isEmpty()) {
            Toast.makeText(mContext, mContext.getString(R.string.Name_Blank), Toast.LENGTH_SHORT).show();
        } else if (!EmailChecker.checkEmail(strEmail)) {
            Toast.makeText(mContext, mContext.getString(R.string.Email_Not_Valid), Toast.LENGTH_SHORT).show();
        } else if (strMobile.isEmpty()) {
            Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Blank), Toast.LENGTH_SHORT).show();
        } else if (strMobile.length() != 10) {
            Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Match), Toast.LENGTH_SHORT).show();
        } else if (strPassword.isEmpty()) {
            Toast.makeText(mContext, mContext.getString(R.string.Password_Blank), Toast.LENGTH_SHORT).show();
        } else if (!strPassword.equals(strConfirmPassword)) {
            Toast.makeText(mContext, mContext.getString(R.string.Password_and_confrim_password), Toast.LENGTH_SHORT).show();
        } else if (cd.isConnectingToInternet()) {
            try {
                JSONObject jArrayRegister = new JSONObject();
                jArrayRegister.putOpt("name", strName);
                jArrayRegister.putOpt("lastname", strLastName);
                jArrayRegister.putOpt("email", strEmail);
                jArrayRegister.putOpt("mobile", strMobile);
                jArrayRegister.putOpt("password", strPassword);
                jArrayRegister.putOpt("device_type", Constant.AppConstant.ANDROID);
                // The push token is read from preferences under FCM_TOKEN.
                jArrayRegister.putOpt("device_token", PreferenceClass.getLanguagePref(mContext, Constant.AppConstant.FCM_TOKEN));
                jArrayRegister.putOpt("device_name", Build.MODEL);
                // The mobile number and password are passed separately so the callback stores them
                // only after the server accepts the account.
                register(jArrayRegister, strMobile, strPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Creates the account (step 1) and keeps the session and the values AllInfoActivity sends
     * later, then asks for the OTP sent to the mobile number. */
    private void register(JSONObject jArrayRegister, final String strMobile, final String strPassword) {
        // Shown until the callback runs; its cancel listener does nothing.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        AQuery aQuery = new AQuery(RegisterActivity.this);
        try {
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    // Dismissing before reading the body clears the spinner on every outcome,
                    // including the parse errors caught below.
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    try {
                        // Only HTTP 200 reads the body, and only a status of exactly "success"
                        // counts; any other status shows the server's message.
                        if (status.getCode() == 200) {
                            if (Objects.equals(object.getString("status"), "success")) {
                                JSONObject jObjDetails = object.getJSONObject("details");
                                // Stored as JSON text under "user_details_object", which
                                // NavigationDrawer and CustomPinActivity parse back.
                                PreferenceClass.setStringPreference(mContext, "user_details_object", jObjDetails.toString());
                                // Sent as the bearer token by verifyOtp, resendOtp and
                                // CustomPinActivity.registerPin.
                                PreferenceClass.setStringPreference(mContext, "user_auth_token", jObjDetails.getString("token"));
                                PreferenceClass.setIntegerPreference(mContext, Constant.USERID, jObjDetails.getInt("id"));
                                PreferenceClass.setStringPreference(mContext, Constant.MOBILE_NUMBER, strMobile);
                                PreferenceClass.setStringPreference(mContext, Constant.PASSWORD, strPassword);
                                // Clears a code left from an earlier attempt, because the same
                                // dialog is shown again.
                                editTextOtp.setText("");
                                dialogOTPVerify.show();
                            } else {
                                Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Unlike verifyOtp and resendOtp, a 401 here gets the generic error
                            // and preferences are kept.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            // AQuery sends the JSONObject as the request body and parses the reply into a
            // JSONObject for the callback.
            aQuery.post(API_URL + Constant.Methods.REGISTER, jArrayRegister, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // verify Otp after registeration
    private void verifyOtp(JSONObject jArrayVerifyOTP) {
        final ProgressHUD p = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery aQuery = new AQuery(RegisterActivity.this);
        try {
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (p.isShowing() && p != null) {
                        p.dismiss();
                    }
                    // A 200 is a failure only when status equals "fail"; any other value is taken
                    // as success, while a missing status key throws and is caught.
                    if (status.getCode() == 200) {
                        try {
                            if (Objects.equals(json.getString("status"), "fail")) {
                                Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                                // Empties the field for another try; the dialog stays open.
                                editTextOtp.setText("");
                            } else {
                                // Dismissed before the activity finishes so its window is not left
                                // attached to a finished activity.
                                if (null != dialogOTPVerify && dialogOTPVerify.isShowing()) {
                                    dialogOTPVerify.dismiss();
                                }
                                JSONObject jObjDetails = json.getJSONObject("details");
                                // Overwrites the details stored at registration with those from
                                // the verify response; CustomPinActivity reads mobile, id and step
                                // from them.
                                PreferenceClass.setStringPreference(mContext, "user_details_object", jObjDetails.toString());
                                Intent intentPin = new Intent(RegisterActivity.this, CustomPinActivity.class);
                                intentPin.putExtra("type", 0); // Value For Create Activity
                                startActivity(intentPin);
                                // Removes this screen from the back stack, so going back from the
                                // PIN screen does not return here.
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status.getCode() == 401) {
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        // Clears every stored value, including token and mobile number, before the
                        // login screen opens.
                        PreferenceClass.clearPreference(mContext);
                        openLogin();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            // Read at send time; it was written by register's success callback.
            String strAuthToken = PreferenceClass.getStringPreferences(getApplicationContext(), "user_auth_token");
            aQuery.post(API_URL + Constant.Methods.VERIFY_OTP, jArrayVerifyOTP, JSONObject.class, cb.header("Authorization", "Bearer" + strAuthToken));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Asks the server to send a new OTP to the mobile number
    private void resendOtp(String strMobile) {
        final ProgressHUD p = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery aQuery = new AQuery(RegisterActivity.this);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (p.isShowing() && p != null) {
                    p.dismiss();
                }
                try {
                    if (status.getCode() == 200) {
                        // Any 200 just shows the server's message; the status field is not
                        // checked.
                        Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (status.getCode() == 401) {
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        openLogin();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A GET with no body; the mobile number travels in the URL path.
        cb.method(AQuery.METHOD_GET);
        String strAuthToken = PreferenceClass.getStringPreferences(getApplicationContext(), "user_auth_token");
        aQuery.ajax(API_URL + Constant.Methods.RESEND_OTP + strMobile, JSONObject.class, cb.header("Authorization", "Bearer" + strAuthToken));
    }

    private void openLogin() {
        // Starts a new login screen and finishes this one; also used after a 401.
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Back goes through openLogin, so a new LoginActivity is started instead of the default
     * return.
     */
    @Override
    public void onBackPressed() {
        // LoginActivity finished itself when it opened this screen
        openLogin();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog here keeps its window from leaking past the activity.
        if (null != dialogOTPVerify && dialogOTPVerify.isShowing()) {
            dialogOTPVerify.dismiss();
        }
        // Clears the static field only if it still holds this instance's view; if a newer
        // RegisterActivity already replaced it, that field is kept.
        if (dialogOTPVerify != null && editTextOtp == dialogOTPVerify.findViewById(R.id.editTextOtp)) {
            editTextOtp = null;
        }
        super.onDestroy();
    }
}
