/*
 * Login screen. It checks that the mobile number and password are filled in, posts them with
 * device details to the login API, and stores the returned user details and token in preferences.
 * The response's "step" decides where to go next: the OTP dialog or CustomPinActivity with a type
 * extra. The OTP dialog is built once in init and shares this activity's onClick. Its confirm
 * button posts the OTP to the verifyOtp API using the mobile number and token saved by the login
 * callback, then opens PIN creation. The back key sends the user to the home screen instead of
 * closing the activity.
 */
package com.torvavel.accounts.android.authorization;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.activity.profile.ForgotPasswordActivity;
import com.torvavel.accounts.android.epin.CustomPinActivity;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.DevicePermission;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.util.Objects;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private ConnectionDetector cd;
    /**
     * Request code passed to startActivityForResult when opening PIN creation after OTP
     * verification.
     */
    private static final int REQUEST_CODE_ENABLE = 11;
    /**
     * Built once by dialogOTPVerify and reused for every login that returns step 1.
     */
    private Dialog dialogOTPVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DevicePermission(this, "SMS");
        setContentView(R.layout.activity_login);
        // mContext must be set before init, because the dialog and ConnectionDetector are both
        // built from it.
        mContext = LoginActivity.this;
        cd = new ConnectionDetector(mContext);
        init();
    }

    private void init() {
        // The dialog must exist before any login response arrives, since the success callback
        // calls show on it.
        dialogOTPVerify();
        findViewById(R.id.img_text_clear).setOnClickListener(this);
        findViewById(R.id.txt_signup).setOnClickListener(this);
        findViewById(R.id.txt_forgot).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        editTextValidation();
        Log.e("FCm Token iss: ", PreferenceClass.getLanguagePref(mContext, "fcm_token_notification"));


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.img_text_clear:
                EditText editTextMobile = (EditText) findViewById(R.id.edt_mobileNumber);
                editTextMobile.setText("");
                break;

            case R.id.txt_signup:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Signup finishes this activity so it leaves the back stack, while forgot password
                // keeps it underneath.
                finish();
                break;

            case R.id.txt_forgot:
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                break;

            case R.id.btn_login:
                String strMobile = ((EditText) findViewById(R.id.edt_mobileNumber)).getText().toString();
                String strPassword = ((EditText) findViewById(R.id.edt_password)).getText().toString();

                // Checks run in order: empty mobile, empty password, then connectivity. Only an
                // exact length of zero is rejected, with no trimming. The length-10 rule in
                // editTextValidation changes only the button's look.
                if (strMobile.length() == 0) {
                    Toast.makeText(getApplicationContext(), mContext.getString(R.string.Mobile_Number_Blank), Toast.LENGTH_SHORT).show();
                } else if (strPassword.length() == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.Password_Blank), Toast.LENGTH_SHORT).show();
                } else if (cd.isConnectingToInternet()) {
                    try {
                        // Request body keys sent to the login API, including the FCM token stored
                        // under "fcm_token_notification" as device_token.
                        JSONObject jArray = new JSONObject();
                        jArray.putOpt("mobile", strMobile);
                        jArray.putOpt("password", strPassword);
                        jArray.putOpt("device_type", "android");
                        jArray.putOpt("device_token", PreferenceClass.getLanguagePref(mContext, "fcm_token_notification"));
                        jArray.putOpt("device_name", Build.MODEL);
                        login(jArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.buttonConfirm:
                // The OTP is read from the dialog's own field, not the activity layout, and
                // trimmed, so a field holding only spaces counts as blank.
                EditText editTextOtp = (EditText) dialogOTPVerify.findViewById(R.id.editTextOtp);
                String strOtp = editTextOtp.getText().toString().trim();
                if (strOtp.length() == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.otp_blank), Toast.LENGTH_SHORT).show();
                } else {
                    String strMobileNo;
                    try {
                        // The mobile number comes from the "user_details_object" saved by a
                        // successful login, because the login fields are cleared on success. If
                        // that preference is missing or not valid JSON, the exception is swallowed
                        // and nothing is sent.
                        JSONObject jObjUser = new JSONObject(PreferenceClass.getStringPreferences(mContext, "user_details_object"));
                        strMobileNo = jObjUser.getString("mobile");
                        JSONObject jArrayVerifyOTP = new JSONObject();
                        jArrayVerifyOTP.putOpt("mobile", strMobileNo);
                        jArrayVerifyOTP.putOpt("otp", strOtp);
                        jArrayVerifyOTP.putOpt("step", "2");
                        if (cd.isConnectingToInternet()) {
                            verifyOtp(jArrayVerifyOTP);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /*
     * For User Login Using Mobile and password*/
    private void login(JSONObject jArrayLogin) {
        // A progress dialog is shown until the callback dismisses it, whatever the result.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        AQuery aQuery = new AQuery(LoginActivity.this);
        try {
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    try {
                        // Only HTTP 200 is parsed. Any other code, and any exception while reading
                        // the body, shows the generic server-error toast.
                        if (status.getCode() == 200) {
                            if (Objects.equals(object.getString("status"), "success")) {
                                JSONObject jObjDetails = object.getJSONObject("details");
                                // The full details object and the token are stored separately.
                                // verifyOtp later reads "user_auth_token" for its Authorization
                                // header, and the OTP step reads the mobile number from the
                                // details object.
                                PreferenceClass.setStringPreference(mContext, "user_details_object", jObjDetails.toString());
                                PreferenceClass.setStringPreference(mContext, "user_auth_token", jObjDetails.getString("token"));
                                int userStep = jObjDetails.getInt("step");

                                ((EditText) findViewById(R.id.edt_mobileNumber)).setText(null);
                                ((EditText) findViewById(R.id.edt_password)).setText(null);

                                // Step routing: 1 opens the OTP dialog and stays here. 2 opens
                                // CustomPinActivity with type 0. 3 and 4 both open it with type 4,
                                // but only 4 finishes this activity. Any other step only clears
                                // the fields. Objects.equals boxes the int, so equal values
                                // compare true.
                                if (Objects.equals(userStep, 1)) {
                                    // Go to OTP Verification Page
                                    dialogOTPVerify.show();
                                } else if (Objects.equals(userStep, 2)) {
                                    // Go to create PinActivity
                                    Intent intentPin = new Intent(LoginActivity.this, CustomPinActivity.class);
                                    intentPin.putExtra("type", 0);
                                    startActivity(intentPin);

                                } else if (Objects.equals(userStep, 3)) {
                                    //Go to Login Pin Activity
                                    Intent intentPin = new Intent(LoginActivity.this, CustomPinActivity.class);
                                    intentPin.putExtra("type", 4);
                                    startActivity(intentPin);

                                } else if (Objects.equals(userStep, 4)) {
                                    //Go to Login Pin Activity
                                    Intent intentPin = new Intent(LoginActivity.this, CustomPinActivity.class);
                                    intentPin.putExtra("type", 4);
                                    startActivity(intentPin);
                                    finish();
                                }

                                Log.e("DEVICE DETAILS", "SERIAL: " + Build.SERIAL + "\n" +
                                        "MODEL: " + Build.MODEL + "\n" +
                                        "ID: " + Build.ID + "\n" +
                                        "Manufacture: " + Build.MANUFACTURER + "\n" +
                                        "Brand: " + Build.BRAND + "\n" +
                                        "Type: " + Build.TYPE + "\n" +
                                        "User: " + Build.USER + "\n" +
                                        "BASE: " + "1" + "\n" +
                                        "INCREMENTAL: " + Build.VERSION.INCREMENTAL + "\n" +
                                        "SDK:  " + Build.VERSION.SDK + "\n" +
                                        "BOARD: " + Build.BOARD + "\n" +
                                        "BRAND: " + Build.BRAND + "\n" +
                                        "HOST: " + Build.HOST + "\n" +
                                        "FINGERPRINT: " + Build.FINGERPRINT + "\n" +
                                        "Version Code: " + Build.VERSION.RELEASE);
                            } else {
                                // A 200 response whose status is not "success" shows the server's
                                // own message.
                                Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Requests are POSTed with a JSON content type, and the result is parsed as a
            // JSONObject and delivered to cb.
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            String url = "http://203.0.113.10/~demo/MyGST/public/api/login";
            aQuery.post(url, jArrayLogin, JSONObject.class, cb);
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
        AQuery aQuery = new AQuery(LoginActivity.this);
        try {
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // The dialog is dismissed before the status is checked, so it never stays up
                    // after a response.
                    if (p.isShowing() && p != null) {
                        p.dismiss();
                    }
                    if (status.getCode() == 200) {
                        try {
                            // Only status "fail" counts as failure. The field is cleared and the
                            // dialog stays open for another try. Any other status is treated as
                            // verified.
                            if (Objects.equals(json.getString("status"), "fail")) {
                                Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                                EditText otp_on_activity = (EditText) dialogOTPVerify.findViewById(R.id.editTextOtp);
                                otp_on_activity.setText("");
                            } else {
                                if (null != dialogOTPVerify && dialogOTPVerify.isShowing()) {
                                    dialogOTPVerify.dismiss();
                                }
                                // The returned details overwrite the stored user object, and the
                                // stored token is not changed here.
                                JSONObject jObjDetails = json.getJSONObject("details");
                                PreferenceClass.setStringPreference(mContext, "user_details_object", jObjDetails.toString());
                                Intent intentPin = new Intent(LoginActivity.this, CustomPinActivity.class);
                                // Type 0 opens PIN creation. The flags put it in a task with
                                // clear-top and single-top, and this activity finishes right
                                // after.
                                intentPin.putExtra("type", 0); // Value For Create Activity
                                intentPin.addCategory(Intent.CATEGORY_HOME);
                                intentPin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentPin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentPin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intentPin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivityForResult(intentPin, REQUEST_CODE_ENABLE);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status.getCode() == 401) {
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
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
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            String strAuthToken = PreferenceClass.getStringPreferences(getApplicationContext(), "user_auth_token");
            String url = "http://203.0.113.10/~demo/MyGST/public/api/verifyOtp";
            // The stored token is added as an Authorization header on this request only. Login
            // itself sends none.
            aQuery.post(url, jArrayVerifyOTP, JSONObject.class, cb.header("Authorization", "Bearer" + strAuthToken));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the untitled OTP dialog and routes its confirm button to onClick, which handles it
     * under the buttonConfirm case.
     */
    public void dialogOTPVerify() {
        dialogOTPVerify = new Dialog(mContext);
        dialogOTPVerify.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOTPVerify.setContentView(R.layout.otp_dailog);
        Button buttonConfirm = (Button) dialogOTPVerify.findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    // Validation of the mobile number field
    private void editTextValidation() {
        // init has already set this listener, so login works at any length. The length-10 check
        // below changes only the background.
        if (((EditText) findViewById(R.id.edt_mobileNumber)).getText().length() == 10) {
            findViewById(R.id.btn_login).setOnClickListener(this);
        }

        ((EditText) findViewById(R.id.edt_mobileNumber)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the mobile field has text.
                if (((EditText) findViewById(R.id.edt_mobileNumber)).getText().length() != 0) {
                    findViewById(R.id.img_text_clear).setVisibility(View.VISIBLE);
                } else if (((EditText) findViewById(R.id.edt_mobileNumber)).getText().length() == 0) {
                    findViewById(R.id.img_text_clear).setVisibility(View.GONE);
                }
                // Exactly 10 characters switches to the selected background, and any other length
                // reverts it.
                if (((EditText) findViewById(R.id.edt_mobileNumber)).getText().length() == 10) {
                    findViewById(R.id.btn_login).setBackground(getResources().getDrawable(R.drawable.rounded_button_selected));
                } else {
                    findViewById(R.id.btn_login).setBackground(getResources().getDrawable(R.drawable.rounded_button));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen through ACTION_MAIN with CATEGORY_HOME and returns true, so
        // this activity is not finished or popped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
