/*
 * Drives the profile, settings, complaint and plan screens under Robolectric against the server
 * that Session and StandIn talk to, and checks both the screens and the server's stored state.
 * Most tests call Session.start to sign in, open a screen through Screens.open or the dashboard
 * drawer, and type or tap through its views. Work that happens off the main thread is awaited with
 * StandIn.waitFor rather than asserted straight away. The spinner switch and granted permissions
 * set up before each test are undone after it, and anEndedSessionSendsTheUserToLogin relies on
 * assertToLogin putting the cleared login back.
 */
package com.torvavel.accounts.android.activity.profile;

import static com.torvavel.accounts.android.Screens.open;
import static com.torvavel.accounts.android.Screens.started;
import static com.torvavel.accounts.android.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvavel.accounts.android.DashBoardActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.Screens;
import com.torvavel.accounts.android.Session;
import com.torvavel.accounts.android.StandIn;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.util.PreferenceClass;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import standin.server.Store;

/** Profile, settings and complaints, reached from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
    /**
     * The application context, used for string resources and shared preferences; the static
     * helpers fetch the same object from RuntimeEnvironment themselves.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // Spinners tell their listener on layout, and only of a change, as on a device (the default
    // shadow calls it on every setSelection, and the profile screen's listener sets it again: endless)
    @Before
    public void realSpinners() {
        Screens.realSpinnerSelection();
        Screens.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA); // the profile screen asks
    }

    @After
    public void defaultSpinners() {
        // Undoes the switch made before each test, so the real spinner behaviour does not carry
        // into other tests.
        Screens.defaultSpinnerSelection();
    }

    /** Taps drawer item 7 (profile) or 8 (settings) on the dashboard and returns what it starts. */
    private static Intent fromDrawer(int position) {
        // setup() runs create, start and resume, so the drawer's list is laid out and clickable.
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        ListView drawer = dash.findViewById(R.id.lv_drawer);
        // Passes no view, and the position doubles as the id, so the drawer's listener sees only
        // the position.
        drawer.performItemClick(null, position, position);
        // Robolectric returns null if the click starts nothing, and the callers' getComponent()
        // then throws.
        return shadowOf(dash).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static void select(Activity a, int id, String item) throws Exception {
        Spinner s = a.findViewById(id);
        // The adapter fills in after the screen opens, so picking before more than one item exists
        // would find nothing to select.
        StandIn.waitFor(() -> s.getCount() > 1);
        // Every matching position is selected in turn, so with duplicates the last one wins; if
        // nothing matches, the selection stays as it was and no error is raised.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the layout tells the listener
    }

    private static String selected(Activity a, int id) {
        // String.valueOf turns an empty selection into "null" instead of throwing, so a waitFor on
        // it just keeps polling.
        return String.valueOf(((Spinner) a.findViewById(id)).getSelectedItem());
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void waitForToast(int id) throws Exception {
        // The expected string comes first, so a null latest toast counts as no match rather than
        // an exception.
        StandIn.waitFor(() -> app.getString(id).equals(toast()));
    }

    private static SettingActivity settings() {
        // A bare intent with no extras, so each call opens a new settings screen.
        return open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    private static JSONObject login(String mobile, String password) throws Exception {
        // The tests read only the "status" and "message" fields of the JSON that comes back.
        return Session.call("login", null, new JSONObject().put("mobile", mobile).put("password", password));
    }

    /** The gallery: content://media/external/images/media/NAME is the file NAME in the cache folder. */
    public static class Gallery extends Screens.QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any projection, selection or order is ignored: the cursor always has the one DATA
            // column and one row.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // The last path segment is the file name, so ".../media/logo.png" maps to
            // cache/logo.png, the file pickFromGallery writes first.
            c.addRow(new Object[]{new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
            return c;
        }
    }

    /** Taps the logo, picks "gallery" in the dialog and hands back the image. */
    private void pickFromGallery(UserProfileActivity p, String name, byte[] image) throws Exception {
        // Written before the pick, so the path the Gallery cursor reports already exists when the
        // screen reads it.
        Files.write(new File(app.getCacheDir(), name).toPath(), image);
        p.findViewById(R.id.imv_logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtFromGallery).performClick();
        // The gallery option starts an activity for a result; only its intent is needed here, to
        // address the reply.
        Intent chooser = shadowOf(p).getNextStartedActivityForResult().intent;
        // The reply URI uses the same name as the written file; the Gallery provider must already
        // be registered under "media" to resolve it.
        shadowOf(p).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + name)));
    }

    @Test
    public void profileEditsAreSavedAndShownOnTheNextOpen() throws Exception {
        Session.start(); // signed up without a date of birth, as RegisterActivity does
        Intent intent = fromDrawer(7);
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        UserProfileActivity p = open(UserProfileActivity.class, intent);
        // The profile loads after the screen opens, so the other fields are read only once the
        // company name has arrived.
        StandIn.waitFor(() -> text(p, R.id.edt_company_name_prfl).equals("Shah Traders"));
        assertEquals("Ravi", text(p, R.id.edt_fname_prfl));
        assertEquals("24ABCDE1234F1Z5", text(p, R.id.edt_gst_number_prfl));
        // A blank date of birth is what makes the first save fail below.
        assertEquals("", text(p, R.id.edt_dob_prfl));

        type(p, R.id.edt_company_name_prfl, "Shah and Sons");
        type(p, R.id.edt_bank_name, "State Bank");
        type(p, R.id.edt_account_number, "1234567890");
        type(p, R.id.edt_ifsc_code, "SBIN0000001");
        select(p, R.id.spBusiness, "Retailer");
        select(p, R.id.sp_registered_states_prfl, "Gujarat");
        select(p, R.id.sp_registered_city_prfl, "Surat");
        // Everything except the date is filled in, so the toast checked next can only come from
        // the date check.
        p.findViewById(R.id.btn_save).performClick(); // the date of birth is required
        assertTrue(ShadowToast.showedToast(app.getString(R.string.DOB_Blank)));
        assertFalse(p.isFinishing());
        type(p, R.id.edt_dob_prfl, "15-08-1990");
        p.findViewById(R.id.btn_save).performClick();
        // Success closes the screen, so finishing is the sign that the save went through.
        StandIn.waitFor(p::isFinishing);
        assertEquals("Profile updated successfully", toast());

        // The same drawer intent is reused, so the values shown now can only have come back from
        // the server.
        UserProfileActivity again = open(UserProfileActivity.class, intent);
        StandIn.waitFor(() -> text(again, R.id.edt_company_name_prfl).equals("Shah and Sons"));
        assertEquals("15-08-1990", text(again, R.id.edt_dob_prfl));
        assertEquals("State Bank 1234567890 SBIN0000001", text(again, R.id.edt_bank_name) + " "
                + text(again, R.id.edt_account_number) + " " + text(again, R.id.edt_ifsc_code));
        // The city list depends on the chosen state, so it settles last and is awaited before the
        // other spinners are read.
        StandIn.waitFor(() -> selected(again, R.id.sp_registered_city_prfl).equals("Surat"));
        assertEquals("Gujarat Retailer", selected(again, R.id.sp_registered_states_prfl) + " "
                + selected(again, R.id.spBusiness));
        // Only the registered city was picked, yet this second city spinner is expected to show
        // Surat as well.
        assertEquals("Surat", selected(again, R.id.spCity_prfl));
    }

    @Test
    public void pictureIsUploadedKeptByTheServerAndShown() throws Exception {
        Session s = Session.start();
        // Sets the date, business type and states at the server first, so the screen's
        // required-field checks pass without typing.
        s.call("updateLoggedinUserCompanyInfo", new JSONObject().put("dob", "01-01-1990")
                .put("business_type", "Trader").put("reg_state", "Gujarat").put("ship_state", "Gujarat"));
        Robolectric.setupContentProvider(Gallery.class, "media");
        Intent intent = new Intent(app, UserProfileActivity.class);
        UserProfileActivity p = open(UserProfileActivity.class, intent);
        // Waiting for the city spinner to fill lets the screen finish loading before the logo is
        // tapped.
        StandIn.waitFor(() -> selected(p, R.id.sp_registered_city_prfl).equals("Ahmedabad"));

        // 6 × 1024 × 1024 = 6,291,456 zero bytes.
        pickFromGallery(p, "big.jpg", new byte[6 * 1024 * 1024]); // the server refuses it with 500
        p.findViewById(R.id.btn_save).performClick();
        // A refused upload keeps the screen open with a size message instead of closing it.
        waitForToast(R.string.Image_Size_is_large);
        assertFalse(p.isFinishing());

        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AA"
                + "QQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg=="); // 3 x 2 pixels
        pickFromGallery(p, "logo.png", png);
        p.findViewById(R.id.btn_save).performClick();
        StandIn.waitFor(p::isFinishing);
        assertEquals("Profile updated successfully", toast());

        // Reads back the relative path the server recorded for the picture.
        String path = s.call("getprofilePictureUploding", null).getJSONObject("details").getString("profilepic");
        // The host port comes from the socksProxyPort system property, and the stored path is
        // appended to the fixed API prefix.
        try (InputStream in = new URL("http://127.0.0.1:" + System.getProperty("socksProxyPort")
                + "/MyGST/public/api/" + path).openStream()) {
            // A byte-for-byte match shows the server stored the upload unchanged.
            assertArrayEquals(png, in.readAllBytes());
        }
        ImageView logo = open(UserProfileActivity.class, intent).findViewById(R.id.imv_logo);
        // Width 3 matches the picture's width in the comment above, so the shown bitmap is the
        // uploaded one and not a placeholder.
        StandIn.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 3);
    }

    @Test
    public void passwordChangeLogsOutAndAWrongOldPasswordShowsTheServersMessage() throws Exception {
        Session s = Session.start();
        // Kept so the token can be checked at the server after each attempt.
        Store store = StandIn.store();
        Intent intent = fromDrawer(8);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity set = open(SettingActivity.class, intent);
        // Before the switch is tapped, the password fields stay hidden.
        set.findViewById(R.id.swtch_cmpct_change_pass).performClick();
        assertEquals(View.VISIBLE, set.findViewById(R.id.rltv_changePass).getVisibility());
        View save = set.findViewById(R.id.tv_save);
        save.performClick();
        // Read without waiting, so the empty-field check happens before any network call; the
        // mismatch check below works the same way.
        assertEquals(app.getString(R.string.Fill_Field_First), toast());
        type(set, R.id.edt_oldPass, "wrong1");
        type(set, R.id.edt_newPass, "newpass1");
        type(set, R.id.edt_cnfrm_passwrd, "newpass2");
        save.performClick();
        assertEquals(app.getString(R.string.Password_and_confrim_password), toast());
        type(set, R.id.edt_cnfrm_passwrd, "newpass1");
        save.performClick();
        StandIn.waitFor(() -> "Old password is wrong".equals(toast()));
        // A refused change leaves the session valid.
        assertTrue(store.isValidToken(s.token));

        // secret1 is the password Session.start signs up with, as the login calls below confirm.
        type(set, R.id.edt_oldPass, "secret1");
        save.performClick();
        assertEquals(LoginActivity.class.getName(), started(set).getComponent().getClassName());
        assertEquals("Password changed successfully", toast());
        assertFalse(store.isValidToken(s.token)); // logged out at the server
        assertEquals("", PreferenceClass.getStringPreferences(app, "user_auth_token"));
        // The old password stops working and the new one works, so the change reached the server.
        assertEquals("fail", login(s.mobile, "secret1").getString("status"));
        assertEquals("success", login(s.mobile, "newpass1").getString("status"));
    }

    @Test
    public void chosenLanguageIsKeptAndTheScreensShowIt() throws Exception {
        SettingActivity set = settings();
        // Tapping the row shows the language choices.
        set.findViewById(R.id.ll_changeLanguage).performClick();
        assertEquals(View.VISIBLE, set.findViewById(R.id.rltv_changeLanguage).getVisibility());
        set.findViewById(R.id.radioButtonHindi).performClick();
        // The text changes straight away, without reopening the screen.
        assertEquals("पासवर्ड बदलें", text(set, R.id.tv_changPass));
        assertEquals("hi", PreferenceClass.getLanguagePref(app, "language"));
        // Clearing every preference must still leave the language, as the next two checks on new
        // screens show.
        PreferenceClass.clearPreference(app); // a logout keeps the language
        assertTrue(((RadioButton) settings().findViewById(R.id.radioButtonHindi)).isChecked());
        assertEquals("सेटिंग्स", text(settings(), R.id.actionbar_title));

        // The first screen still reacts after new screens have opened, switching to Gujarati and
        // then back to English.
        set.findViewById(R.id.radioButtonGujrati).performClick();
        assertEquals("પાસવર્ડ બદલો", text(set, R.id.tv_changPass));
        set.findViewById(R.id.radioButtonEnglish).performClick();
        assertEquals("Change Password", text(set, R.id.tv_changPass));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
        Session.start();
        SettingActivity set = settings();
        set.findViewById(R.id.ll_feedback).performClick();
        // Sending with no text shows the toast and makes no request.
        set.findViewById(R.id.btn_send).performClick();
        assertEquals(app.getString(R.string.Enter_FeedBack), toast());
        type(set, R.id.edt_feedback, "Please add a stock report");
        set.findViewById(R.id.btn_send).performClick();
        waitForToast(R.string.Your_Feedback_Successfully_Submitted);
        // After a successful send, the section hides itself and clears the text box.
        assertEquals(View.GONE, set.findViewById(R.id.ll_feedback_content).getVisibility());
        assertEquals("", text(set, R.id.edt_feedback));
    }

    @Test
    public void complaintIsFiledAndListed() throws Exception {
        Session.start();
        SettingActivity set = settings();
        set.findViewById(R.id.ll_cmpln).performClick();
        // Built from the intent settings started, and setup() runs create, start and resume so the
        // list loads.
        ActivityController<ComplainActivity> list =
                Robolectric.buildActivity(ComplainActivity.class, started(set)).setup();
        // A new session has no complaints, so the empty-list message shows.
        StandIn.waitFor(() -> list.get().findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);

        list.get().findViewById(R.id.imgAdd).performClick();
        AddNewCompalin add = open(AddNewCompalin.class, started(list.get()));
        add.findViewById(R.id.btn_send).performClick();
        // The subject is checked before the complaint text, one toast per tap.
        assertEquals(app.getString(R.string.Enter_Subject), toast());
        type(add, R.id.edt_subject, "Late delivery");
        add.findViewById(R.id.btn_send).performClick();
        assertEquals(app.getString(R.string.Write_your_complain_here), toast());
        type(add, R.id.edt_feedbackcontent, "The order came a week late");
        add.findViewById(R.id.btn_send).performClick();
        StandIn.waitFor(add::isFinishing);
        assertEquals(app.getString(R.string.Your_Feedback_Successfully_Submitted), toast());

        // Mirrors coming back from the add screen; the test expects the new row only after this
        // cycle.
        list.pause().stop().restart().start().resume(); // back on the list
        RecyclerView rows = list.get().findViewById(R.id.rv_pendingcomplain);
        StandIn.waitFor(() -> rows.getChildCount() == 1);
        TextView subject = rows.getChildAt(0).findViewById(R.id.tv_subject);
        TextView complaint = rows.getChildAt(0).findViewById(R.id.tv_complain);
        // Each row puts its label resource and a space in front of the stored value.
        assertEquals(app.getString(R.string.Subject) + " Late delivery", subject.getText().toString());
        assertEquals(app.getString(R.string.Complaint) + " The order came a week late", complaint.getText().toString());
    }

    @Test
    public void planAndCallBackScreensShow() throws Exception {
        // No Session.start here, because neither screen needs a login for what is checked.
        SettingActivity set = settings();
        set.findViewById(R.id.tv_myaccount).performClick();
        PlanActivity plan = open(PlanActivity.class, shadowOf(set).getNextStartedActivity());
        assertEquals(app.getString(R.string.My_Plan), text(plan, R.id.actionbar_title));
        // Opened directly with a bare intent; the call-back button answers with a toast alone.
        AddNewCompalin add = open(AddNewCompalin.class, new Intent(app, AddNewCompalin.class));
        add.findViewById(R.id.btn_customerCallback).performClick();
        assertEquals(app.getString(R.string.YOU_WILL_RECEIVED_THE_CALL_BETWEEN_10_TO_5), toast());
    }

    @Test
    public void deletedAccountEndsOnLoginAndCanNoLongerLogIn() throws Exception {
        Session s = Session.start();
        SettingActivity set = settings();
        set.findViewById(R.id.tv_cancelAccount).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnNo).performClick();
        // "No" only closes the dialog; the account is asked about again just below.
        assertFalse(ask.isShowing());
        set.findViewById(R.id.tv_cancelAccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(LoginActivity.class.getName(), started(set).getComponent().getClassName());
        assertEquals(app.getString(R.string.Your_Account_Successfully_Deleted), toast());
        // The stored user details are cleared along with the session.
        assertEquals("", PreferenceClass.getStringPreferences(app, "user_details_object"));
        assertFalse(StandIn.store().isValidToken(s.token));
        // The server gives deleted accounts a specific message rather than a generic failure.
        assertEquals("This account has been deleted", login(s.mobile, "secret1").getString("message"));
    }

    /** A 401 (the session ended at the server) on each screen that checks it clears the session and opens login. */
    @Test
    public void anEndedSessionSendsTheUserToLogin() throws Exception {
        Session s = Session.start();
        // Logs out at the server only; the token stored on the device stays, so each screen's next
        // request gets a 401.
        s.call("logout", null);
        assertToLogin(s, open(UserProfileActivity.class, new Intent(app, UserProfileActivity.class)));
        SettingActivity set = settings();
        set.findViewById(R.id.tv_cancelAccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The cancel-account request with the ended token sends this screen to login too.
        assertToLogin(s, set);
        set.findViewById(R.id.swtch_cmpct_change_pass).performClick();
        type(set, R.id.edt_oldPass, "secret1");
        type(set, R.id.edt_newPass, "newpass1");
        type(set, R.id.edt_cnfrm_passwrd, "newpass1");
        set.findViewById(R.id.tv_save).performClick();
        // The same screen is reused: the earlier 401 did not stop the password form from being
        // used.
        assertToLogin(s, set);
        // The complaint list checks the session as it loads, with no tap needed.
        assertToLogin(s, open(ComplainActivity.class, new Intent(app, ComplainActivity.class)));
    }

    private void assertToLogin(Session s, Activity screen) throws Exception {
        assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
        assertEquals("", PreferenceClass.getStringPreferences(app, "user_auth_token"));
        // Puts the ended token back on the device, so the next screen sends it and gets a 401
        // rather than finding no login at all.
        Session.storeLogin(s.details, s.token); // for the next screen
    }
}
