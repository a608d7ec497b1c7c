/*
 * Drives the sign-up, PIN, company-details, login and forgot-password screens under Robolectric
 * and checks both what they show and what the server records. Screens are built with
 * Robolectric.buildActivity, filled through Screens.type and clicked, and the results are read
 * from toasts, dialogs, started intents and the preferences the app writes. StandIn.store()
 * exposes the server's per-mobile step, OTP, token validity and reset password, while userAt uses
 * Session.call to bring a user straight to a given step. Each test takes a fresh mobile from
 * newMobile, so users made by other tests never collide. The last test calls the server directly
 * to fix the rules the screens rely on.
 */
package com.torvavel.accounts.android;

import static com.torvavel.accounts.android.Screens.started;
import static com.torvavel.accounts.android.Screens.text;
import static com.torvavel.accounts.android.Screens.type;
import static com.torvavel.accounts.android.StandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvavel.accounts.android.activity.profile.ForgotPasswordActivity;
import com.torvavel.accounts.android.authorization.AllInfoActivity;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.authorization.OTPActivity;
import com.torvavel.accounts.android.authorization.OtherRegInfoActivity;
import com.torvavel.accounts.android.authorization.RegisterActivity;
import com.torvavel.accounts.android.epin.CustomPinActivity;
import com.torvavel.accounts.android.util.PreferenceClass;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import standin.server.Store;

/** The account jobs through their screens against the stand-in, and the server's rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The start is random and below 90,000,000, so numbers differ between runs while next plus the
     * few increments a run makes still fits in eight digits.
     */
    private static int next = new java.util.Random().nextInt(90000000);
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void smsPermissionsGranted() {
        // LoginActivity asks for them at its start (DevicePermission "SMS"); the user has allowed them
        Screens.grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS);
    }

    /**
     * Ten digits: "97" followed by next zero-padded to eight places. For example, next = 1234
     * gives 9700001234.
     */
    private static String newMobile() {
        return String.format("97%08d", next++);
    }

    /** A user signed up at the stand-in as far as step (1..4); returns the register details. */
    private static JSONObject userAt(String mobile, int step) throws Exception {
        Store store = StandIn.store();
        // Each later step repeats the call the app would make: verifyOtp with the store's OTP
        // moves the user to step 2, registermPIN to 3 and saveCompanyInfo to 4. Only register and
        // verifyOtp replace d, so for step 3 or 4 the returned details still carry step 2.
        JSONObject d = Session.call("register", null, new JSONObject().put("mobile", mobile)
                .put("password", "pass123").put("name", "Asha")).getJSONObject("details");
        String token = d.getString("token");
        if (step > 1) d = Session.call("verifyOtp", token, new JSONObject().put("mobile", mobile)
                .put("otp", store.otpFor(mobile)).put("step", "2")).getJSONObject("details");
        if (step > 2) Session.call("registermPIN", token, new JSONObject().put("mpin", "1357"));
        if (step > 3) Session.call("saveCompanyInfo", token, new JSONObject().put("company_name", "Asha Stores"));
        // The token is written into the returned details so that storeLogin and the server tests
        // can read it from the same object.
        return d.put("token", token);
    }

    private static String toast() throws Exception {
        // Waits because a toast may only appear after a server reply. The reset makes the next
        // call wait for a new toast rather than return this one again.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String t = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return t;
    }

    private static void assertStarts(Intent i, Class<?> screen, int type) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // A negative type skips the extra check. Otherwise a missing "type" extra reads as -1 and
        // the assertion fails.
        if (type >= 0) assertEquals(type, i.getIntExtra("type", -1));
    }

    /** The shown dialog holding the view id (the OTP dialog, the "sent" dialog), once it is up. */
    private static Dialog dialogWith(int id) throws Exception {
        // The dialog opens only after a server reply, so this waits for it. Requiring the view id
        // tells the OTP dialog apart from any other dialog shown.
        StandIn.waitFor(() -> dialogShownWith(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog dialogShownWith(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null for a dismissed dialog as well, so callers can assert that the wanted
        // dialog is not on screen.
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    private void pinTyped(CustomPinActivity pin, String... pins) {
        // Each string is typed into the same field in turn. On the create screen the first entry
        // is the PIN and the second its confirmation.
        for (String p : pins) type(pin, R.id.edt_pin, p);
    }

    private CustomPinActivity pinScreen(int type) {
        // setup() takes the activity through create, start and resume, so it is on screen with the
        // given type extra.
        return Robolectric.buildActivity(CustomPinActivity.class,
                new Intent(app, CustomPinActivity.class).putExtra("type", type)).setup().get();
    }

    private void storeLogin(JSONObject details) {
        // Saves the details and their token the way the app does after a successful login, so
        // screens that need a logged-in user can start.
        Session.storeLogin(details, details.optString("token"));
    }

    /** A 3GPP SMS-DELIVER PDU from an alphanumeric sender, both texts in the GSM 7-bit alphabet. */
    private static byte[] smsPdu(String sender, String body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] from = pack7(sender), text = pack7(body);
        o.write(0);                      // no SMSC
        o.write(0x04);                   // SMS-DELIVER
        // Address length in semi-octets, rounded up. Nine sender characters take 63 bits, giving
        // 63 / 4 = 15 plus 1 for the remainder, so 16.
        o.write(sender.length() * 7 / 4 + (sender.length() * 7 % 4 == 0 ? 0 : 1));
        o.write(0xD0);                   // alphanumeric address
        o.write(from, 0, from.length);
        o.write(0);                      // PID
        o.write(0);                      // DCS: GSM 7-bit
        // A fixed seven-byte field that the PDU layout places between DCS and the user-data
        // length.
        o.write(new byte[]{0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // For GSM 7-bit text the user-data length counts characters (septets), not bytes.
        o.write(body.length());
        o.write(text, 0, text.length);
        return o.toByteArray();
    }

    private static byte[] pack7(String s) {
        // Enough bytes for seven bits per character, rounded up. Nine characters take 63 bits,
        // which need 8 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            // Only the low seven bits of each char are kept. For the letters, digits, space and
            // hyphen used here, the GSM default alphabet codes equal the ASCII ones.
            int bit = i * 7, c = s.charAt(i) & 0x7F;
            out[bit / 8] |= (byte) (c << (bit % 8));
            // A character starting at bit offset 0 or 1 fits in its byte. From offset 2 on it
            // spills over. For i = 1, bit = 7: c << 7 puts its lowest bit at the top of byte 0,
            // and c >> 1 puts the other six in byte 1.
            if (bit % 8 > 1) out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
        }
        return out;
    }

    private void sms(String sender, String body) {
        // Broadcast to every receiver registered for SMS_RECEIVED, as the system does. idle()
        // follows so that the assertions after sms() see the delivery's effect.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu(sender, body)}).putExtra("format", "3gpp"));
        idle();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void signUpWithOtpCaughtFromSmsOpensPinCreation() throws Exception {
        Store store = StandIn.store();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_signup).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertStarts(toRegister, RegisterActivity.class, -1);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        String mobile = newMobile();
        type(reg, R.id.edt_name, "Meena");
        type(reg, R.id.edt_lastname, "Joshi");
        type(reg, R.id.edt_email, "meena@example.com");
        type(reg, R.id.edt_mobileNumber, mobile);
        type(reg, R.id.edt_password, "pw4567");
        type(reg, R.id.edt_confirm_password, "pw4567");
        reg.findViewById(R.id.btn_register).performClick();
        Dialog otpDialog = dialogWith(R.id.editTextOtp);
        // Registering alone leaves the user at step 1 until the OTP is confirmed.
        assertEquals(1, store.stepFor(mobile));
        otpDialog.findViewById(R.id.txt_resend_otp).performClick();
        assertEquals("OTP has been sent to your mobile number", toast());
        // The OTP is read after the resend, so if the resend issued a new one, that is the one the
        // SMS carries.
        String otp = store.otpFor(mobile);
        EditText otpField = (EditText) otpDialog.findViewById(R.id.editTextOtp);
        sms("AD-OFFERS", "Sale 5555 today");           // another sender: ignored
        assertEquals("", otpField.getText().toString());
        sms("BT-DLYACC", "Your OTP is " + otp + " for sign up");
        // The field has to hold only the OTP from the matching sender's message, not the whole
        // body.
        assertEquals(otp, otpField.getText().toString());
        otpDialog.findViewById(R.id.buttonConfirm).performClick();
        // Confirming the right OTP leads to PIN creation (type 0). It also stores a token the
        // server accepts and the user's details in the preferences.
        assertStarts(started(reg), CustomPinActivity.class, 0);
        assertEquals(2, store.stepFor(mobile));
        assertTrue(store.isValidToken(PreferenceClass.getStringPreferences(app, "user_auth_token")));
        assertEquals(mobile, new JSONObject(PreferenceClass.getStringPreferences(app, "user_details_object")).getString("mobile"));

        OTPActivity otpScreen = Robolectric.buildActivity(OTPActivity.class).setup().get();
        // recivedSms is static, yet it must fill the OTP field of the screen built just above.
        OTPActivity.recivedSms(otp);
        assertEquals(otp, ((EditText) otpScreen.findViewById(R.id.editTextOtp)).getText().toString());
    }

    @Test
    public void signUpShowsScreenAndServerMessages() throws Exception {
        String taken = newMobile();
        // This mobile has finished all four steps, so registering it again has to be refused.
        userAt(taken, 4);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.btn_register).performClick();
        // With every field blank, the name check is the one reported.
        assertEquals(app.getString(R.string.Name_Blank), toast());
        type(reg, R.id.edt_name, "Meena");
        type(reg, R.id.edt_email, "meena@example.com");
        reg.findViewById(R.id.btn_register).performClick();
        assertEquals(app.getString(R.string.Mobile_Number_Blank), toast());
        assertNull(ShadowDialog.getLatestDialog()); // nothing sent
        type(reg, R.id.edt_mobileNumber, taken);
        type(reg, R.id.edt_password, "other1");
        type(reg, R.id.edt_confirm_password, "other1");
        // The form passes the screen's checks, so the request reaches the server. Its refusal is
        // shown as a toast, no OTP dialog opens and the existing user's step stays 4.
        reg.findViewById(R.id.btn_register).performClick();
        assertEquals("Mobile number already registered", toast());
        assertNull(dialogShownWith(R.id.editTextOtp));
        assertEquals(4, StandIn.store().stepFor(taken));
    }

    @Test
    public void pinCreationThenCompanyDetailsOpenDashboard() throws Exception {
        Store store = StandIn.store();
        String mobile = newMobile();
        // A user at step 2 has confirmed the OTP but has no PIN yet, which is the state
        // pinScreen(0) expects.
        storeLogin(userAt(mobile, 2));
        CustomPinActivity pin = pinScreen(0);
        pinTyped(pin, "2468", "1111");
        // A confirmation that differs from the first entry is refused. The next pair below starts
        // again from a first entry.
        assertEquals(app.getString(R.string.pin_not_match), toast());
        pinTyped(pin, "2468", "2468");
        Intent toInfo = started(pin);
        assertStarts(toInfo, AllInfoActivity.class, -1);
        // Matching entries register the PIN and move on to the company screen, raising the step to
        // 3.
        assertEquals(3, store.stepFor(mobile));

        AllInfoActivity info = Robolectric.buildActivity(AllInfoActivity.class, toInfo).setup().get();
        info.findViewById(R.id.imv_logo).performClick();
        Intent toOther = shadowOf(info).getNextStartedActivity();
        assertStarts(toOther, OtherRegInfoActivity.class, -1);
        OtherRegInfoActivity other = Robolectric.buildActivity(OtherRegInfoActivity.class, toOther).setup().get();
        type(other, R.id.edt_company_name, "Joshi Traders");
        type(other, R.id.edt_gst_number, "24ABCDE1234F1Z5");
        type(other, R.id.edt_cnfrm_gst_number, "24ABCDE1234F1Z5");
        ((Spinner) other.findViewById(R.id.spBusiness)).setSelection(3);
        other.findViewById(R.id.llRegisteredAddDropDown).performClick();
        type(other, R.id.edt_registered_shopNo, "7");
        type(other, R.id.edt_registered_line_one, "Station Road");
        type(other, R.id.edt_reg_pin_code, "380001");
        Spinner states = (Spinner) other.findViewById(R.id.sp_registered_states);
        for (int k = 0; k < states.getCount(); k++) if ("Gujarat".equals(states.getItemAtPosition(k))) states.setSelection(k);
        // Lets the city list that depends on the chosen state load before a city is picked.
        idle();
        ((Spinner) other.findViewById(R.id.sp_registered_city)).setSelection(1);
        idle();
        // Choosing the same address for shipping is why ship_city below equals the registered
        // city.
        other.findViewById(R.id.radio_button_same_add_yes).performClick();
        other.findViewById(R.id.llShippingAddressDropDown).performClick();
        idle();
        other.findViewById(R.id.btn_next).performClick();
        assertStarts(started(other), DashBoardActivity.class, -1);
        assertEquals(4, store.stepFor(mobile));
        // The saved company and GST details are read back with the token the app stored, not from
        // the screen.
        JSONObject profile = Session.call("getUserProfileData", PreferenceClass.getStringPreferences(app, "user_auth_token"), null)
                .getJSONObject("details");
        assertEquals("Joshi Traders", profile.getJSONObject("company_info").getString("company_name"));
        assertEquals("Ahmedabad", profile.getJSONObject("company_info").getString("ship_city"));
        assertEquals("24ABCDE1234F1Z5", profile.getJSONObject("gst_info").getString("gst_number"));
        // The stored details are updated to step 4 as well, so the next login starts at the PIN
        // unlock.
        assertEquals(4, new JSONObject(PreferenceClass.getStringPreferences(app, "user_details_object")).getInt("step"));
    }

    @Test
    public void companyDetailsFormShowsItsChecksKeepsTheCityAndSendsTheTypedReferralCode() throws Exception {
        String mobile = newMobile();
        // Step 3 means the PIN already exists, so the company form comes next.
        storeLogin(userAt(mobile, 3));
        // AllInfoActivity sends mobile and password instead of a token when saving, as the last
        // test shows, so both must be in the preferences.
        PreferenceClass.setStringPreference(app, "mobile_number", mobile);
        PreferenceClass.setStringPreference(app, "password", "pass123");
        Screens.realSpinnerSelection(); // a spinner tells its listener on layout, as on a phone
        try {
            companyDetailsForm(mobile);
        } finally {
            // Restored in finally so the other tests keep the default spinner behaviour even when
            // this one fails.
            Screens.defaultSpinnerSelection();
        }
    }

    private void companyDetailsForm(String mobile) throws Exception {
        AllInfoActivity info = Robolectric.buildActivity(AllInfoActivity.class).setup().get();
        info.findViewById(R.id.btn_next).performClick(); // no city chosen yet: the red sections
        assertEquals(R.drawable.background_rectangle_error,
                shadowOf(info.findViewById(R.id.tvRegisteredAddress).getBackground()).getCreatedFromResId());
        type(info, R.id.edt_company_name, "Desai Traders");
        type(info, R.id.edt_gst_number, "24ABCDE1234F1Z5");
        type(info, R.id.edt_cnfrm_gst_number, "24ABCDE1234F1Z5");
        type(info, R.id.edt_referral_code, "DESAI10");
        ((Spinner) info.findViewById(R.id.spBusiness)).setSelection(3);
        type(info, R.id.edt_registered_shopNo, "7");
        type(info, R.id.edt_registered_line_one, "Station Road");
        type(info, R.id.edt_reg_pin_code, "390001");
        Spinner states = (Spinner) info.findViewById(R.id.sp_registered_states);
        for (int k = 0; k < states.getCount(); k++) if ("Gujarat".equals(states.getItemAtPosition(k))) states.setSelection(k);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame's layout
        Spinner cities = (Spinner) info.findViewById(R.id.sp_registered_city);
        cities.setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Kept so the checks below can show that the later clicks do not reset the chosen city.
        Object city = cities.getSelectedItem();
        info.findViewById(R.id.radio_button_same_add_yes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(city, cities.getSelectedItem());
        info.findViewById(R.id.radio_button_same_add_no).performClick(); // a shipping address of its own stays
        type(info, R.id.edt_shpng_shopNo, "12");
        type(info, R.id.edt_registered_shopNo, "8");
        // With the "no" choice, editing the registered address must leave the separately typed
        // shipping shop number alone.
        assertEquals("12", text(info, R.id.edt_shpng_shopNo));
        info.findViewById(R.id.radio_button_same_add_yes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        info.findViewById(R.id.btn_next).performClick();
        assertStarts(started(info), DashBoardActivity.class, -1);
        JSONObject d = Session.call("getUserProfileData", PreferenceClass.getStringPreferences(app, "user_auth_token"), null)
                .getJSONObject("details");
        // Both cities are compared in one string, so a failure shows the registered and shipping
        // values side by side.
        assertEquals(city + " " + city, d.getJSONObject("company_info").getString("reg_city") + " " + d.getJSONObject("company_info").getString("ship_city"));
        // The referral code typed on the form has to come back from a later login.
        assertEquals("DESAI10", Session.call("login", null, new JSONObject().put("mobile", mobile).put("password", "pass123"))
                .getJSONObject("details").getString("referral_code"));
    }

    @Test
    public void unlockWithPinOpensDashboardOnlyForTheRightPin() throws Exception {
        Session.start();
        CustomPinActivity create = pinScreen(0);
        // Creating the PIN here leads straight to the dashboard, and sets the PIN that the unlock
        // screen below checks.
        pinTyped(create, "8080", "8080");
        assertStarts(started(create), DashBoardActivity.class, -1);

        CustomPinActivity unlock = pinScreen(4);
        assertEquals(app.getString(R.string.pin_enter_title), ((TextView) unlock.findViewById(R.id.tv_pin_title)).getText().toString());
        // A wrong PIN shows a message, keeps the screen open and starts nothing.
        pinTyped(unlock, "1234");
        assertEquals(app.getString(R.string.pin_wrong), toast());
        assertFalse(unlock.isFinishing());
        assertNull(shadowOf(unlock).getNextStartedActivity());
        pinTyped(unlock, "8080");
        assertStarts(shadowOf(unlock).getNextStartedActivity(), DashBoardActivity.class, -1);
        // Only the right PIN opens the dashboard, and the unlock screen then finishes.
        assertTrue(unlock.isFinishing());
    }

    /**
     * Builds a fresh login screen, types both fields and presses login, returning the screen so
     * callers can check what it started.
     */
    private LoginActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_mobileNumber, mobile);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginLeadsWhereEachStepSays() throws Exception {
        Store store = StandIn.store();
        // Five slots so that each mobile sits at the index of its step; index 0 stays unused.
        String[] mobiles = new String[5];
        for (int step = 1; step <= 4; step++) userAt(mobiles[step] = newMobile(), step);

        LoginActivity login = logIn(mobiles[1], "pass123");
        Dialog otpDialog = dialogWith(R.id.editTextOtp);
        ((EditText) otpDialog.findViewById(R.id.editTextOtp)).setText("0000".equals(store.otpFor(mobiles[1])) ? "1111" : "0000");
        otpDialog.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("Invalid OTP", toast());
        assertEquals(1, store.stepFor(mobiles[1]));
        ((EditText) otpDialog.findViewById(R.id.editTextOtp)).setText(store.otpFor(mobiles[1]));
        otpDialog.findViewById(R.id.buttonConfirm).performClick();
        // After the right OTP, a step-1 user goes to PIN creation (type 0), and the step becomes
        // 2.
        assertStarts(started(login), CustomPinActivity.class, 0);
        assertEquals(2, store.stepFor(mobiles[1]));

        // Indexed by step - 1. Step 2 gets type 0, PIN creation; steps 3 and 4 get type 4, the PIN
        // unlock screen.
        int[] types = {0, 0, 4, 4};
        for (int step = 2; step <= 4; step++) {
            login = logIn(mobiles[step], "pass123");
            assertStarts(started(login), CustomPinActivity.class, types[step - 1]);
            // Only the fully signed-up user's login screen finishes; the others stay behind the
            // PIN screen.
            assertEquals(step == 4, login.isFinishing());
            assertTrue(store.isValidToken(PreferenceClass.getStringPreferences(app, "user_auth_token")));
            assertEquals(step, new JSONObject(PreferenceClass.getStringPreferences(app, "user_details_object")).getInt("step"));
        }
    }

    @Test
    public void loginShowsScreenAndServerMessages() throws Exception {
        String mobile = newMobile();
        userAt(mobile, 4);
        // Blank mobile is checked first; the blank password is then tried with the mobile filled
        // in.
        LoginActivity login = logIn("", "pass123");
        assertEquals(app.getString(R.string.Mobile_Number_Blank), toast());
        type(login, R.id.edt_mobileNumber, mobile);
        type(login, R.id.edt_password, "");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.Password_Blank), toast());
        assertNull(ShadowDialog.getLatestDialog()); // nothing sent
        type(login, R.id.edt_password, "wrong99");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password reaches the server and its message is shown, but nothing starts and no
        // token is stored.
        assertEquals("Invalid mobile number or password", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PreferenceClass.getStringPreferences(app, "user_auth_token"));
    }

    @Test
    public void forgotPasswordSendsANewPasswordOnlyToARegisteredMobile() throws Exception {
        Store store = StandIn.store();
        String mobile = newMobile();
        userAt(mobile, 4);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgot).performClick();
        Intent toForgot = shadowOf(login).getNextStartedActivity();
        assertStarts(toForgot, ForgotPasswordActivity.class, -1);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, toForgot).setup().get();
        forgot.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.Mobile_Number_Blank), toast());
        type(forgot, R.id.edt_mobile_number, "9000000001");
        forgot.findViewById(R.id.btn_submit).performClick();
        // An unregistered number is refused by the server with its own message, distinct from the
        // blank-field check before it.
        assertEquals("Mobile number not registered", toast());
        type(forgot, R.id.edt_mobile_number, mobile);
        forgot.findViewById(R.id.btn_submit).performClick();
        Dialog sent = dialogWith(R.id.btn_logout_yes);
        String fresh = store.forgottenPasswordFor(mobile);
        // The password the store issued works for login, and the old one below no longer does, so
        // the reset really replaced it.
        assertEquals("success", Session.call("login", null, new JSONObject().put("mobile", mobile).put("password", fresh)).getString("status"));
        assertEquals("fail", Session.call("login", null, new JSONObject().put("mobile", mobile).put("password", "pass123")).getString("status"));
        sent.findViewById(R.id.btn_logout_yes).performClick();
        assertStarts(shadowOf(forgot).getNextStartedActivity(), LoginActivity.class, -1);
        // Pressing the dialog's button returns to login and closes the forgot-password screen.
        assertTrue(forgot.isFinishing());
    }

    // ---------------------------------------------------------------- the server's rules

    @Test
    public void serverRejectsBadTokensAndDuplicatesAndMovesTheStep() throws Exception {
        Store store = StandIn.store();
        String mobile = newMobile();
        JSONObject reg = userAt(mobile, 1);
        String token = reg.getString("token");
        assertEquals(1, reg.getInt("step"));
        // Each token-guarded method rejects both a wrong token and a missing one with HTTP 401.
        for (String method : new String[]{"verifyOtp", "registermPIN", "getUserProfileData"}) {
            assertEquals(401, Session.call(method, "nope", new JSONObject()).getInt("http_code"));
            assertEquals(401, Session.call(method, null, new JSONObject()).getInt("http_code"));
        }
        // A duplicate register is refused only in its status while HTTP stays 200, so the app must
        // read "status", not the code.
        JSONObject dup = Session.call("register", null, new JSONObject().put("mobile", mobile).put("password", "x1"));
        assertEquals("fail", dup.getString("status"));
        assertEquals(200, dup.getInt("http_code"));

        // no step is skipped, and a wrong OTP moves nothing
        assertEquals("fail", Session.call("registermPIN", token, new JSONObject().put("mpin", "4321")).getString("status"));
        // A wrong OTP fails and, as the next check shows, leaves the step at 1.
        assertEquals("fail", Session.call("verifyOtp", token, new JSONObject().put("otp", "x")).getString("status"));
        assertEquals(1, store.stepFor(mobile));
        JSONObject d = Session.call("verifyOtp", token, new JSONObject().put("mobile", mobile)
                .put("otp", store.otpFor(mobile))).getJSONObject("details");
        assertEquals(2, d.getInt("step"));
        assertEquals(token, d.getString("token"));            // the session stays the same
        // Saving company details at step 2 fails, because the PIN step has not been done yet.
        assertEquals("fail", Session.call("saveCompanyInfo", token, new JSONObject().put("company_name", "A")).getString("status"));
        assertEquals(2, store.stepFor(mobile));
        // "Bearer <token>" with the space is taken as well
        d = Session.call("registermPIN", " " + token, new JSONObject().put("mpin", "4321")).getJSONObject("details");
        assertEquals(3, d.getInt("step"));
        // AllInfoActivity's form: no token, the user by mobile and password
        JSONObject noAuth = new JSONObject().put("mobile", mobile).put("password", "bad").put("company_name", "A");
        // Without a token the user is found by mobile and password, so a wrong password fails
        // here.
        assertEquals("fail", Session.call("saveCompanyInfo", null, noAuth).getString("status"));
        // put replaces the password in the same object, so the rest of the request stays
        // unchanged.
        d = Session.call("saveCompanyInfo", null, noAuth.put("password", "pass123")).getJSONObject("details");
        assertEquals(4, d.getInt("step"));
        assertEquals(token, d.getString("token"));
        // Login reports the step the server now holds, which is what the app uses to choose the
        // next screen.
        assertEquals(4, Session.call("login", null, new JSONObject().put("mobile", mobile).put("password", "pass123"))
                .getJSONObject("details").getInt("step"));
    }
}
