/*
 * Shows the OTP layout and exposes its input field through a static reference, so recivedSms can
 * be called from outside to fill it. onDestroy clears that reference only if it still points at
 * this instance's field, so a newer instance's field is left in place.
 */
package com.torvavel.accounts.android.authorization;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.otp.SmsVerifyCatcher;

public class OTPActivity extends AppCompatActivity {

    Context mContext;
    /**
     * Static so it can be reached without an instance, and it is shared by all instances.
     */
    static EditText editText;

    private SmsVerifyCatcher smsVerifyCatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_dailog);
        mContext = OTPActivity.this;
        editText= (EditText) findViewById(R.id.editTextOtp);
        Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);


    }

    @Override
    protected void onDestroy() {
        if (editText == findViewById(R.id.editTextOtp)) {
            editText = null;
        }
        super.onDestroy();
    }
    /**
     * Sets the text and moves the cursor to its end. If no instance is alive, editText is null and
     * the exception is caught and logged instead of thrown.
     */
    public static void recivedSms(String str) {

        try {
            editText.setText(str);
            editText.setSelection(editText.getText().length());
            Log.e("message StringIS",""+str);
        } catch (Exception xx) {
            Log.e("message StringIS", "OTP not shown, no view available", xx);
        }
    }
}
