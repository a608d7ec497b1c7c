/*
 * Keeps at most one SMS receiver registered per instance. The smsReceiver field serves both as the
 * registration and as the flag for it, so repeated onStart or onStop calls add or remove nothing
 * extra. Calls are meant to come from the host activity's matching lifecycle callbacks.
 */
package com.torvavel.accounts.android.otp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Catches incoming SMS while its activity is started: onStart registers a receiver for
 * SMS_RECEIVED, onStop removes it, and each message body goes to the listener.
 * Needs the RECEIVE_SMS permission.
 */
public class SmsVerifyCatcher {

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private final Activity activity;
    private final OnSmsCatchListener<String> onSmsCatchListener;
    private BroadcastReceiver smsReceiver;

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> onSmsCatchListener) {
        this.activity = activity;
        this.onSmsCatchListener = onSmsCatchListener;
    }

    public void onStart() {
        // A second onStart before onStop returns here, so the same broadcast never reaches the
        // listener twice.
        if (smsReceiver != null) {
            return;
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle == null || bundle.get("pdus") == null) {
                    return;
                }
                // Intents with no extras, or with no "pdus" array, are dropped before this cast.
                Object[] pdus = (Object[]) bundle.get("pdus");
                StringBuilder body = new StringBuilder();
                // A long message arrives as several PDUs in one broadcast, and their bodies are
                // joined in order into one string. A PDU that does not parse is skipped.
                for (Object pdu : pdus) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
                    if (sms != null) {
                        body.append(sms.getDisplayMessageBody());
                    }
                }
                onSmsCatchListener.onSmsCatch(body.toString());
            }
        };
        IntentFilter filter = new IntentFilter(SMS_RECEIVED);
        // From Android 13 a receiver registered at runtime has to declare whether it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The SMS broadcast comes from the system, outside this app
            activity.registerReceiver(smsReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(smsReceiver, filter);
        }
    }

    public void onStop() {
        if (smsReceiver != null) {
            activity.unregisterReceiver(smsReceiver);
            // Cleared so that a later onStart registers afresh. Unregistering the same receiver
            // twice throws, which the null check above prevents.
            smsReceiver = null;
        }
    }
}
