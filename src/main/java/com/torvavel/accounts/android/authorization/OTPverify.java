/*
 * Receives SMS broadcasts, rebuilds each message from the intent's "pdus" extra, and for messages
 * whose sender is exactly "BT-DLYACC" passes the body to recivedSms on a RegisterActivity created
 * with new. Messages from any other sender are only logged.
 */
package com.torvavel.accounts.android.authorization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class OTPverify extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A broadcast without extras is ignored.
        if (bundle != null) {
            try {
                // Each element of the "pdus" extra is a byte array holding one message part. Parts
                // are handled one by one, so a multi-part message is forwarded piece by piece.
                Object[] pdus = (Object[]) bundle.get("pdus");
                String senderNum = "";
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    senderNum = sms.getDisplayOriginatingAddress();
                    String message = sms.getDisplayMessageBody();
                    try {

                        Log.e("NUMBER IS",""+senderNum);

                        Log.e("senderNum IS",""+senderNum);
                        // The sender match is exact and case-sensitive.
                        if (senderNum.equals("BT-DLYACC")){
                            Log.e("senderNumf IS",""+senderNum);
                            RegisterActivity mw = new RegisterActivity();
                            mw.recivedSms(message);
                        }

                    } catch (Exception xx) {
                        Log.e("OTPverify", "Failed to forward OTP message", xx);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }


}
