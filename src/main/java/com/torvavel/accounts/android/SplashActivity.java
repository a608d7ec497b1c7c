/*
 * Launch screen. It applies the stored language (English when none is stored), slides the logo up,
 * and after two seconds routes the user onward. A stored login-expiry date equal to today keeps
 * the session. The user then goes to the PIN screen when is_login is true, or to LoginActivity
 * when it is not. Any other stored date wipes all preferences and goes to LoginActivity, so a
 * login lasts only for the day it was stamped.
 */
package com.torvavel.accounts.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.epin.CustomPinActivity;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.Utility;

public class SplashActivity extends AppCompatActivity {
    Context mContext;
    /**
     * Milliseconds before the logo starts to move. With the 1000 ms duration, the slide ends at
     * 1300 ms, before routing at 2000 ms.
     */
    public static final int STARTUP_DELAY = 300;
    public static final int ANIM_ITEM_DURATION = 1000;
    /**
     * Passed with the PIN screen request, though this activity finishes right after starting it.
     */
    private static final int REQUEST_CODE_ENABLE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Set on the decor view before the layout is inflated, so the content is laid out behind
        // the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        mContext = SplashActivity.this;

        // Whitespace-only values count as unset, because of trim, and fall back to "en".
        if (!PreferenceClass.getLanguagePref(SplashActivity.this, "language").trim().equals("")) {
            Utility.setLocaleLanguage(mContext, PreferenceClass.getLanguagePref(SplashActivity.this, "language").trim());
        } else {
            Utility.setLocaleLanguage(mContext, "en");
        }

        animate();
        TelephonyManager telemamanger = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String getSimSerialNumber = telemamanger.getLine1Number();
        Log.e("My number", "" + getSimSerialNumber);
    }

    private void animate() {
        ViewCompat.animate(findViewById(R.id.imvSplash))
                .translationY(-300)
                .setStartDelay(STARTUP_DELAY)
                .setDuration(ANIM_ITEM_DURATION).setInterpolator(
                new DecelerateInterpolator(1.2f)).start();
        // Runs 2000 ms after animate is called, counted from the same moment as the animation
        // delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // A missing or past date fails this comparison and takes the else branch, which
                // clears every stored preference.
                if (PreferenceClass.getStringPreferences(SplashActivity.this.mContext,
                        "date_expire_login").trim()
                        .equals(Utility.getCurrentDate())) {
                    if (!PreferenceClass.getBooleanPreferences(SplashActivity.this.mContext, "is_login")) {
                        startActivity(new Intent(SplashActivity.this.mContext, LoginActivity.class));
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this.mContext, CustomPinActivity.class);
                        // Type 4 is the mode value passed to CustomPinActivity for an existing
                        // logged-in session.
                        intent.putExtra("type", 4);
                        startActivityForResult(intent, REQUEST_CODE_ENABLE);
                        finish();
                    }
                } else {
                    PreferenceClass.clearPreference(SplashActivity.this.mContext);
                    startActivity(new Intent(SplashActivity.this.mContext, LoginActivity.class));
                    finish();
                }

            }
        }, 2000);
    }
}
