/*
 * Runs the splash screen under Robolectric and reads which screen it starts. That screen depends
 * on the stored login expiry day and the login flag.
 */
package com.torvavel.accounts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.epin.CustomPinActivity;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app's start: the launcher screen routes by the stored login day. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds and sets up the splash screen and confirms that its layout was inflated. It then
     * advances the main looper by 2100 ms of clock time, so anything the splash posts within that
     * time runs. getNextStartedActivity returns the screen it chose, or null if none was started.
     */
    private Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the aapt-made layout is inflated through the generated R
        assertNotNull(splash.findViewById(R.id.imvSplash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withNoLoginStoredOpensLogin() {
        // An expiry day long past counts as no live login. The splash must open the login screen
        // and reset date_expire_login to the empty string.
        PreferenceClass.setStringPreference(RuntimeEnvironment.getApplication(), "date_expire_login", "01-01-2000");
        Intent next = startSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", PreferenceClass.getStringPreferences(RuntimeEnvironment.getApplication(), "date_expire_login"));
    }

    @Test
    public void loggedInTodayOpensPinUnlock() {
        Context app = RuntimeEnvironment.getApplication();
        // Today's date from Utility.getCurrentDate, together with is_login true, must route to the
        // PIN screen with the "type" extra 4. The default of -1 makes a missing extra fail the
        // check.
        PreferenceClass.setStringPreference(app, "date_expire_login", Utility.getCurrentDate());
        PreferenceClass.setBooleanPreference(app, "is_login", true);
        Intent next = startSplash();
        assertEquals(CustomPinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("type", -1));
    }
}
