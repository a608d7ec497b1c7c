/*
 * Runs the customer screens under Robolectric. It covers the dashboard list and its search, adding
 * a customer by hand or from a picked contact, and details with call, SMS and e-mail. It also
 * covers editing, the link request that arrives as a push message, the form checks that must stop
 * a save, and the logout when the server refuses the token. Records are made with direct Session
 * calls and read back with firstCustomer() to see what the screens sent. Spinner listeners switch
 * to device-like timing before every test and back after it. StandIn.waitFor drives the main
 * looper until the awaited screen state appears.
 */
package com.torvavel.accounts.android.activity.customer;

import static com.torvavel.accounts.android.Screens.openStarted;
import static com.torvavel.accounts.android.Screens.text;
import static com.torvavel.accounts.android.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.torvavel.accounts.android.DashBoardActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.Screens;
import com.torvavel.accounts.android.Session;
import com.torvavel.accounts.android.StandIn;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.firebase.MyFirebaseMessagingService;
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

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Customers: list, add, view, edit, and the link request answered from its push. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    /**
     * The seed is the nanoTime remainder below 100000000, so it varies between runs. It goes up by
     * one per newMobile call, so the mobiles made in one run differ.
     */
    private static long next = System.nanoTime() % 100000000L;
    private final Context app = RuntimeEnvironment.getApplication();

    // The app reselects spinners in their own listener: call listeners as a device does, not at once.
    @Before
    public void realSpinners() {
        // The app reselects spinners from inside their own listeners, so listeners are run later,
        // as on a device. The @After method below restores the default so other tests are not
        // affected.
        Screens.realSpinnerSelection();
    }

    @After
    public void defaultSpinners() {
        Screens.defaultSpinnerSelection();
    }

    private static String newMobile() {
        // Gives "7" followed by nine zero-padded digits, ten digits in all; a counter of 42 gives
        // "7000000042". The modulo keeps the counter at nine digits.
        return "7" + String.format("%09d", next++ % 1000000000L);
    }

    /** An addChildUserInfo body (customer-only record in Surat, Gujarat). */
    private static JSONObject customer(String mobile, String company, String name, String email) throws Exception {
        // Describes a GST-registered customer in Gujarat with state code 24, shipping the same as
        // registered, receivable, with a credit limit and an opening balance. Tests change fields
        // such as is_exist or the shipping ones with put on the result.
        return new JSONObject().put("is_exist", "0").put("mobile", mobile).put("company_name", company)
                .put("name", name).put("lastname", "").put("email", email).put("register_gst", "Y")
                .put("gst_number", "24AAAAA0000A1Z5").put("reg_shopno", "7").put("reg_line1", "Ring Road")
                .put("reg_pincode", "395003").put("reg_city", "Surat").put("reg_state", "Gujarat")
                .put("reg_state_code", "24").put("ship_address_same", "Y").put("credit_limit", "5000")
                .put("current_balance", "100").put("child_user_date", "01-01-2030").put("customer_type", "Receivable");
    }

    /** Picks a spinner item; its listener runs on the next layout, as on a device. */
    private static void select(Activity a, int id, String item) throws InterruptedException {
        Spinner sp = a.findViewById(id);
        // Each pass selects the last position holding the item, and the wait only ends once the
        // item is actually selected. This covers a list that is still loading or is refilled by
        // another spinner's listener.
        StandIn.waitFor(() -> {
            for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).equals(item)) sp.setSelection(i);
            return sp.getSelectedItem().equals(item);
        });
        // Gives the listener that runs after layout 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void confirmDialog(Activity a, int checkBox, boolean yes) {
        // The checkbox opens a confirmation dialog, and the latest dialog's yes or no button
        // answers it.
        a.findViewById(checkBox).performClick();
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.btnYes : R.id.btnNo).performClick();
    }

    /** Clicks save and checks that every message was toasted and the form stopped with mandatory_fill. */
    private static void stops(Activity a, int save, int... messages) {
        // Clears earlier toasts so only this save's toasts count. Each listed message and
        // mandatory_fill must then have been shown.
        ShadowToast.reset();
        a.findViewById(save).performClick();
        for (int m : messages) assertTrue(a.getString(m), ShadowToast.showedToast(a.getString(m)));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.mandatory_fill)));
    }

    /** Waits until the customer list shows exactly these companies, in this order. */
    private static RecyclerView shows(Activity dash, String... companies) throws InterruptedException {
        // Checks the laid-out row views, not the adapter, so the rows must be attached in the
        // given order. With no companies it waits for an existing list with no rows; a missing
        // list keeps it waiting.
        StandIn.waitFor(() -> {
            RecyclerView l = dash.findViewById(R.id.recyclerViewItem);
            if (l == null || l.getChildCount() != companies.length) return false;
            for (int i = 0; i < companies.length; i++) {
                if (!((TextView) l.getChildAt(i).findViewById(R.id.tv_company)).getText().toString().equals(companies[i])) return false;
            }
            return true;
        });
        return dash.findViewById(R.id.recyclerViewItem);
    }

    private static ActivityController<DashBoardActivity> dashboardCustomers() {
        // Clicking ll_manage_customer opens the customer list inside the dashboard. The controller
        // is returned so tests can pause and resume the dashboard.
        ActivityController<DashBoardActivity> c = Robolectric.buildActivity(DashBoardActivity.class).setup();
        c.get().findViewById(R.id.ll_manage_customer).performClick();
        return c;
    }

    /** A valid hand-filled add form: GST customer, shipping same as registered, receivable. */
    private static AddMemberActivity fillAddForm(String mobile) throws Exception {
        AddMemberActivity a = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
        type(a, R.id.edt_search_number, mobile); // ten digits: getUserInfo, whose answer opens the sections
        // Waits until the lookup answer has shown the accounting section, since the fields below
        // sit in the sections it opens.
        StandIn.waitFor(() -> a.findViewById(R.id.rltv_AccountingDetails).isShown());
        type(a, R.id.edt_customerCompanyName, "Nila Textiles");
        type(a, R.id.edt_customerfName, "Nila");
        type(a, R.id.edt_customerEmail, "nila@example.com");
        type(a, R.id.edt_customerGstNumber, "24BBBBB1111B1Z5");
        type(a, R.id.edt_customerCnfrmGstNumber, "24BBBBB1111B1Z5");
        type(a, R.id.edt_customerRegisteredLineOne, "Station Road");
        type(a, R.id.edt_customerRegPincode, "390001");
        // The state is picked before the city. select() waits until the city spinner lists the
        // city.
        select(a, R.id.sp_customerRegState, "Gujarat");
        select(a, R.id.sp_customerRegCity, "Vadodara");
        // Choosing the same address makes the saved shipping fields copy the registered ones, as
        // the add test checks.
        a.findViewById(R.id.radioButtonCustomerSameAddYes).performClick();
        // The balance, the due day (day-month-year) and the credit limit fill the accounting
        // section.
        type(a, R.id.edt_current_blnc, "250.50");
        type(a, R.id.edt_date, "15-08-2030");
        type(a, R.id.edt_creditLimit, "10000");
        // Ticks receivable and answers yes, so the customer type is set.
        confirmDialog(a, R.id.checkBoxReceivble, true);
        return a;
    }

    @Test
    public void listShowsNoCustomerThenSortedRowsAndSearches() throws Exception {
        Session s = Session.start();
        ActivityController<DashBoardActivity> dash = dashboardCustomers();
        // Before any customer exists, the no-customer text must be shown.
        StandIn.waitFor(() -> dash.get().findViewById(R.id.tv_noCustomerFound) != null
                && dash.get().findViewById(R.id.tv_noCustomerFound).isShown());

        // The two customers are added out of alphabetical order, so the later check proves the
        // list sorts by company.
        s.call("addChildUserInfo", customer(newMobile(), "Zeta Mills", "Asha", ""));
        s.call("addChildUserInfo", customer(newMobile(), "Alpha Stores", "Kiran", ""));
        // The flag together with pause and resume makes the dashboard load the list again.
        PreferenceClass.setBooleanPreference(app, "customer_add_update", true);
        dash.pause().resume();
        shows(dash.get(), "Alpha Stores", "Zeta Mills");
        assertFalse(dash.get().findViewById(R.id.tv_noCustomerFound).isShown());

        dash.get().findViewById(R.id.floating_search).performClick();
        // A lower-case part of a company name finds it. An upper-case contact name finds the other
        // customer, so the search ignores case and covers names too.
        type(dash.get(), R.id.edt_search, "zeta");
        shows(dash.get(), "Zeta Mills");
        type(dash.get(), R.id.edt_search, "KIRAN");
        shows(dash.get(), "Alpha Stores");
    }

    @Test
    public void addByHandSavesAndTheListShowsIt() throws Exception {
        Session s = Session.start();
        ActivityController<DashBoardActivity> dash = dashboardCustomers();
        // The new session has no customers, so the list must first show no rows.
        shows(dash.get());
        dash.get().findViewById(R.id.floating_add).performClick();
        assertEquals(AddMemberActivity.class.getName(),
                shadowOf(dash.get()).getNextStartedActivity().getComponent().getClassName());
        dash.pause();

        String mobile = newMobile();
        AddMemberActivity a = fillAddForm(mobile);
        a.findViewById(R.id.btn_addCustomer).performClick();
        // A successful save finishes the screen; otherwise waitFor times out.
        StandIn.waitFor(a::isFinishing);
        assertEquals("Customer added successfully", ShadowToast.getTextOfLatestToast());

        JSONObject c = s.firstCustomer(), user = c.getJSONObject("user"), co = c.getJSONObject("company_info");
        // 250.50 comes back as 250.5, and the due day typed day-month-year is stored
        // year-month-day.
        assertEquals(mobile + " Receivable 250.5 10000 2030-08-15", user.getString("mobile") + " "
                + user.getString("customer_type") + " " + user.getDouble("current_balance") + " "
                + user.getString("credit_limit") + " " + user.getString("child_user_date"));
        assertEquals("24BBBBB1111B1Z5", c.getJSONObject("gst_info").getString("gst_number"));
        // The registered city and state code come from the chosen spinners. The shipping line,
        // city and state equal the registered ones because "same address" was chosen.
        assertEquals("Vadodara 24 Station Road Vadodara Gujarat", co.getString("reg_city") + " "
                + co.getString("reg_state_code") + " " + co.getString("ship_line1") + " "
                + co.getString("ship_city") + " " + co.getString("ship_state"));

        // On resume the dashboard must list the new customer.
        dash.resume();
        shows(dash.get(), "Nila Textiles");
    }

    /** The contacts provider: one contact holding one number. */
    public static class Contacts extends Screens.QueryProvider {
        /**
         * The number the phones query returns, set by the test before the pick.
         */
        static String number;

        @Override
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            // A query on a phones path returns one row with the number. Any other query returns
            // contact 1, marked as having a phone.
            boolean phones = uri.getPath().contains("phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            c.addRow(phones ? new Object[]{number} : new Object[]{"1", "1"});
            return c;
        }
    }

    @Test
    public void addRegisteredUserPickedFromContactsFillsAndLocksTheForm() throws Exception {
        Session child = Session.start();
        child.call("updateLoggedinUserCompanyInfo", new JSONObject().put("company_name", "Mehta Agencies")
                .put("reg_line1", "Lal Darwaja").put("reg_pincode", "380001").put("reg_state", "Gujarat")
                .put("reg_city", "Ahmedabad").put("reg_state_code", "24").put("ship_address_same", "Y"));
        Session s = Session.start();
        // Registers the provider under ContactsContract.AUTHORITY so the app's contact queries
        // reach it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // The number is written the way a phone book may hold it: mobile abcdefghij becomes
        // "0abcde-fghij". The form must show the bare ten digits.
        Contacts.number = "0" + child.mobile.substring(0, 5) + "-" + child.mobile.substring(5);

        AddMemberActivity a = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
        a.findViewById(R.id.imv_phnBook).performClick();
        // The phone-book button must start ACTION_PICK for a result; receiveResult answers it with
        // contact 1.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        assertEquals(child.mobile, text(a, R.id.edt_search_number));
        EditText company = a.findViewById(R.id.edt_customerCompanyName);
        // The mobile belongs to a registered user, so the form is filled from that user's own
        // company data. The company and city fields must then be locked.
        StandIn.waitFor(() -> company.getText().toString().equals("Mehta Agencies"));
        assertEquals("Ravi", text(a, R.id.edt_customerfName));
        assertFalse(company.isEnabled());
        assertFalse(a.findViewById(R.id.sp_customerRegCity).isEnabled());
        assertEquals("Ahmedabad", ((Spinner) a.findViewById(R.id.sp_customerRegCity)).getSelectedItem());

        type(a, R.id.edt_current_blnc, "75.00");
        type(a, R.id.edt_date, "01-02-2031");
        type(a, R.id.edt_creditLimit, "2000");
        // Ticks payable and answers yes, which is read back as customer_type Payable.
        confirmDialog(a, R.id.checkBoxPaybale, true);
        a.findViewById(R.id.btn_addCustomer).performClick();
        StandIn.waitFor(a::isFinishing);
        JSONObject c = s.firstCustomer().getJSONObject("user");
        assertEquals(child.mobile, c.getString("mobile"));
        // is_register 1 marks a customer record that belongs to a registered user.
        assertEquals(1, c.getInt("is_register"));
        assertEquals("Payable", c.getString("customer_type"));
        assertEquals(75.0, c.getDouble("current_balance"), 0.001);
    }

    @Test
    public void detailsShowTheCustomerAndStartCallSmsAndEmail() throws Exception {
        Session s = Session.start();
        String mobile = newMobile();
        s.call("addChildUserInfo", customer(mobile, "Alpha Stores", "Kiran", "kiran@example.com"));
        s.call("addChildUserInfo", customer(newMobile(), "Beta Traders", "Om", ""));
        // CALL_PHONE is granted so the call button starts ACTION_CALL directly.
        Screens.grantPermissions(Manifest.permission.CALL_PHONE);
        DashBoardActivity dash = dashboardCustomers().get();
        // Row 0 is the company first in alphabetical order.
        shows(dash, "Alpha Stores", "Beta Traders").getChildAt(0).performClick();

        Activity d = openStarted(dash, CustomerDetailsActivity.class);
        assertEquals("kiran@example.com", text(d, R.id.tv_customerEmail));
        assertEquals("24AAAAA0000A1Z5", text(d, R.id.tv_customerGstNumber));
        // The address is shown upper-cased and comma-joined with "SHOP NO." and "PIN CODE" labels.
        // With the same shipping address, both texts must match.
        String address = "SHOP NO. 7,RING ROAD,PIN CODE 395003,SURAT,GUJARAT";
        assertEquals(address, text(d, R.id.tv_customerRegAddress));
        assertEquals(address, text(d, R.id.tv_customerShpngAddress));
        d.findViewById(R.id.imv_call).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + mobile, call.getDataString());
        d.findViewById(R.id.imv_sms).performClick();
        assertEquals("sms:" + mobile, shadowOf(d).getNextStartedActivity().getDataString());
        d.findViewById(R.id.imv_email).performClick();
        // The e-mail goes through a chooser, whose EXTRA_INTENT must be ACTION_SEND with the
        // address first in EXTRA_EMAIL.
        Intent mail = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("kiran@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // no e-mail: "NULL" from the server, and a JSON null
        shows(dash, "Alpha Stores", "Beta Traders").getChildAt(1).performClick();
        Activity none = openStarted(dash, CustomerDetailsActivity.class);
        // The second customer was added with an empty e-mail. Both its label and the e-mail
        // button's toast must show email_not_available.
        String na = none.getString(R.string.email_not_available);
        assertEquals(na, text(none, R.id.tv_customerEmail));
        none.findViewById(R.id.imv_email).performClick();
        assertEquals(na, ShadowToast.getTextOfLatestToast());
        // The details screen is built from customer_detail_object. Saving a JSON null e-mail there
        // and building a fresh screen checks that case as well.
        JSONObject o = new JSONObject(PreferenceClass.getStringPreferences(app, "customer_detail_object"));
        o.getJSONObject("user").put("email", JSONObject.NULL);
        PreferenceClass.setStringPreference(app, "customer_detail_object", o.toString());
        Activity nul = Robolectric.buildActivity(CustomerDetailsActivity.class).setup().get();
        assertEquals(na, text(nul, R.id.tv_customerEmail));
    }

    @Test
    public void editShowsTheChangeInTheListAndDetails() throws Exception {
        Session s = Session.start();
        s.call("addChildUserInfo", customer(newMobile(), "Alpha Stores", "Kiran", ""));
        ActivityController<DashBoardActivity> dash = dashboardCustomers();
        shows(dash.get(), "Alpha Stores").getChildAt(0).performClick();
        Activity details = openStarted(dash.get(), CustomerDetailsActivity.class);
        // The dashboard is paused so that resuming it later reloads the list.
        dash.pause();
        details.findViewById(R.id.imv_edit).performClick();
        Activity edit = openStarted(details, UpdateCustomerNewActivity.class);
        // Opening the edit screen must finish the details screen.
        assertTrue(details.isFinishing());
        assertEquals("Alpha Stores",
                text(edit, R.id.edt_customerCompanyName_update));
        type(edit, R.id.edt_customerCompanyName_update, "Alpha Superstores");
        type(edit, R.id.edt_creditLimit_update, "9000");
        edit.findViewById(R.id.btn_addCustomer_update).performClick();
        StandIn.waitFor(edit::isFinishing);
        assertEquals("Customer updated successfully", ShadowToast.getTextOfLatestToast());
        JSONObject c = s.firstCustomer();
        assertEquals("9000", c.getJSONObject("user").getString("credit_limit"));
        // Fields left alone keep their values on the server: the due day and the GSTIN.
        assertEquals("2030-01-01", c.getJSONObject("user").getString("child_user_date"));
        assertEquals("24AAAAA0000A1Z5", c.getJSONObject("gst_info").getString("gst_number"));

        // After resuming, the list and a new details screen must both show the new company name.
        dash.resume();
        shows(dash.get(), "Alpha Superstores").getChildAt(0).performClick();
        Activity again = openStarted(dash.get(), CustomerDetailsActivity.class);
        assertEquals("Alpha Superstores",
                text(again, R.id.tv_customerComapnyName));
    }

    @Test
    public void linkRequestPushOpensAcceptRequestThatDeniesAndAccepts() throws Exception {
        Session parent = Session.start();
        Session child = Session.start();
        // The parent adds the child's own mobile with is_exist "1" and empty company and name. The
        // record's is_approve is then checked below.
        parent.call("addChildUserInfo", customer(child.mobile, "", "", "").put("is_exist", "1"));

        Map<String, String> data = new HashMap<>();
        // The push data carries the parent's id from its session details, and the name the
        // notification shows.
        data.put("parent_id", parent.details.getString("id"));
        data.put("parent_name", "Shah Traders");
        data.put("message", "Shah Traders wants to add you as a customer");
        // The messaging service is created and handed the message directly; it must post a
        // notification.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Shah Traders wants to add you as a customer", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent must open AcceptRequestActivity. The screen is built
        // with that same intent, so it can show parent_name.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AcceptRequestActivity.class.getName(), open.getComponent().getClassName());

        Activity a = Robolectric.buildActivity(AcceptRequestActivity.class, open).setup().get();
        assertEquals("Shah Traders", text(a, R.id.tv_parentName));
        // Deny must start the dashboard and set is_approve to 0 on the parent's record. Accept
        // then sets it to 1, and both are polled from the server.
        a.findViewById(R.id.btn_deny).performClick();
        assertEquals(DashBoardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        StandIn.waitFor(() -> approval(parent) == 0);
        a.findViewById(R.id.btn_accept).performClick();
        StandIn.waitFor(() -> approval(parent) == 1);
    }

    private static int approval(Session parent) {
        // BooleanSupplier cannot throw checked exceptions, so any failure of the server call is
        // rethrown unchecked.
        try {
            return parent.firstCustomer().getJSONObject("user").getInt("is_approve");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void addFormCompanyAndMobileChecksStopTheSave() throws Exception {
        Session s = Session.start();
        AddMemberActivity a = fillAddForm(newMobile());
        type(a, R.id.edt_customerCompanyName, "");
        // Each step breaks one field, checks that its message and mandatory_fill appear, then
        // restores the field before the next step.
        stops(a, R.id.btn_addCustomer, R.string.company_name_blank);
        type(a, R.id.edt_customerCompanyName, "Nila Textiles");
        type(a, R.id.edt_customerEmail, "nila@");
        stops(a, R.id.btn_addCustomer, R.string.Email_Not_Valid);
        type(a, R.id.edt_customerEmail, "");
        type(a, R.id.edt_customerfName, "");
        stops(a, R.id.btn_addCustomer, R.string.Name_Blank);
        type(a, R.id.edt_customerfName, "Nila");
        type(a, R.id.edt_customerGstNumber, "");
        stops(a, R.id.btn_addCustomer, R.string.gst_blank);
        // A GST number differing from its confirmation in the last character gives the mismatch
        // message.
        type(a, R.id.edt_customerGstNumber, "24BBBBB1111B1Z6");
        stops(a, R.id.btn_addCustomer, R.string.GST_Number_does_not_match);
        // Both GST fields at 14 characters give the length message.
        type(a, R.id.edt_customerGstNumber, "24BBBBB1111B1Z");
        type(a, R.id.edt_customerCnfrmGstNumber, "24BBBBB1111B1Z");
        stops(a, R.id.btn_addCustomer, R.string.gst_length);
        // Choosing no GST shows the PAN field, where 9 characters give pan_length.
        a.findViewById(R.id.radioButtonCustomerGstNo).performClick();
        type(a, R.id.edt_customerPanNumber, "ABCDE1234");
        stops(a, R.id.btn_addCustomer, R.string.pan_length);
        type(a, R.id.edt_customerPanNumber, "");
        // A five-digit mobile gives Mobile_Number_Match as the last toast. This step checks only
        // that toast, not mandatory_fill.
        type(a, R.id.edt_search_number, "98765");
        ShadowToast.reset();
        a.findViewById(R.id.btn_addCustomer).performClick();
        assertEquals(a.getString(R.string.Mobile_Number_Match), ShadowToast.getTextOfLatestToast());
        // The server still has no customer, so none of the stopped saves reached it.
        assertEquals("No record found", s.call("getChildUsersByUserId", null).getString("message"));
    }

    @Test
    public void addFormAddressChecksStopTheSave() throws Exception {
        Session s = Session.start();
        AddMemberActivity a = fillAddForm(newMobile());
        type(a, R.id.edt_customerRegPincode, "");
        stops(a, R.id.btn_addCustomer, R.string.pincode_blank);
        // A four-digit pincode gives pincode_length.
        type(a, R.id.edt_customerRegPincode, "3900");
        stops(a, R.id.btn_addCustomer, R.string.pincode_length);
        type(a, R.id.edt_customerRegPincode, "390001");
        // The "Other" city needs a typed city, and the select-city prompt item needs select_city.
        select(a, R.id.sp_customerRegCity, "Other");
        stops(a, R.id.btn_addCustomer, R.string.enter_city);
        select(a, R.id.sp_customerRegCity, a.getString(R.string.Select_City));
        stops(a, R.id.btn_addCustomer, R.string.select_city);
        type(a, R.id.edt_customerRegisteredLineOne, "");
        stops(a, R.id.btn_addCustomer, R.string.address_blank);

        AddMemberActivity b = fillAddForm(newMobile());
        // A second filled form with shipping "not same" has empty shipping fields, which gives
        // address_blank. Once line and pincode are filled, the missing shipping state gives
        // select_state.
        b.findViewById(R.id.radioButtonCustomerSameAddNo).performClick();
        stops(b, R.id.btn_addCustomer, R.string.address_blank);
        type(b, R.id.edt_customerShpngLineOne, "Dock Road");
        type(b, R.id.edt_customerShpngPincode, "390002");
        stops(b, R.id.btn_addCustomer, R.string.select_state);
        assertEquals("No record found", s.call("getChildUsersByUserId", null).getString("message"));
    }

    @Test
    public void addFormAccountingChecksStopTheSave() throws Exception {
        Session s = Session.start();
        AddMemberActivity a = fillAddForm(newMobile());
        type(a, R.id.edt_current_blnc, "");
        stops(a, R.id.btn_addCustomer, R.string.enter_current_balance);
        type(a, R.id.edt_current_blnc, "10");
        type(a, R.id.edt_date, "");
        stops(a, R.id.btn_addCustomer, R.string.enter_payment_due_date);
        type(a, R.id.edt_date, "15-08-2030");
        type(a, R.id.edt_creditLimit, "");
        stops(a, R.id.btn_addCustomer, R.string.enter_credit_limit);
        type(a, R.id.edt_creditLimit, "10");
        // Ticking payable and answering no leaves the form without a customer type, so
        // enter_customer_type is shown.
        confirmDialog(a, R.id.checkBoxPaybale, false);
        stops(a, R.id.btn_addCustomer, R.string.enter_customer_type);
        assertEquals("No record found", s.call("getChildUsersByUserId", null).getString("message"));
    }

    @Test
    public void editShippingAddressBackToNoShowsTheCustomersOwn() throws Exception {
        Session s = Session.start();
        // The record has a shipping address of its own.
        s.call("addChildUserInfo", customer(newMobile(), "Alpha Stores", "Kiran", "").put("ship_address_same", "N")
                .put("ship_shopno", "S-9").put("ship_line1", "Station Road"));
        // The update screen is built from the record stored in customer_detail_object.
        PreferenceClass.setStringPreference(app, "customer_detail_object", s.firstCustomer().toString());
        Activity e = Robolectric.buildActivity(UpdateCustomerNewActivity.class).setup().get();
        ((RadioButton) e.findViewById(R.id.radioButtonCustomerSameAddYes_update)).setChecked(true);
        // "Same address" fills the shipping shop number from the registered one.
        assertEquals("7", text(e, R.id.edt_customerShpngShopNo_update));
        ((RadioButton) e.findViewById(R.id.radioButtonCustomerSameAddNo_update)).setChecked(true);
        // "Not same" brings back the customer's own shipping fields and makes them editable.
        assertEquals("S-9", text(e, R.id.edt_customerShpngShopNo_update));
        assertEquals("Station Road", text(e, R.id.edt_customerShpngLineOne_update));
        assertTrue(e.findViewById(R.id.edt_customerShpngShopNo_update).isEnabled());
    }

    @Test
    public void editFormChecksStopTheSave() throws Exception {
        Session s = Session.start();
        s.call("addChildUserInfo", customer(newMobile(), "Alpha Stores", "Kiran", ""));
        PreferenceClass.setStringPreference(app, "customer_detail_object", s.firstCustomer().toString());
        Activity e = Robolectric.buildActivity(UpdateCustomerNewActivity.class).setup().get();
        type(e, R.id.edt_customerfName_update, "");
        stops(e, R.id.btn_addCustomer_update, R.string.Name_Blank);
        type(e, R.id.edt_customerfName_update, "Kiran");
        // A confirmation differing in the last character gives the mismatch message.
        type(e, R.id.edt_customerCnfrmGstNumber_update, "24AAAAA0000A1Z6");
        stops(e, R.id.btn_addCustomer_update, R.string.GST_Number_does_not_match);
        type(e, R.id.edt_customerCnfrmGstNumber_update, "24AAAAA0000A1Z5");
        type(e, R.id.edt_date_update, "");
        stops(e, R.id.btn_addCustomer_update, R.string.enter_payment_due_date);
        // After the stopped saves the server keeps the company unchanged.
        assertEquals("Alpha Stores", s.firstCustomer().getJSONObject("company_info").getString("company_name"));
    }

    /** Waits for the expiry path: toast, preferences cleared, LoginActivity started. */
    private void loggedOut(Activity a) throws InterruptedException {
        // The default expected toast is auth_token_expired.
        loggedOut(a, a.getString(R.string.auth_token_expired));
    }

    private void loggedOut(Activity a, String toast) throws InterruptedException {
        // getNextStartedActivity removes each intent it returns, so screens started before the
        // login screen are skipped while polling.
        StandIn.waitFor(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The logout must also empty user_auth_token.
        assertEquals("", PreferenceClass.getStringPreferences(app, "user_auth_token"));
    }

    @Test
    public void anExpiredTokenLogsOutFromEveryCustomerCall() throws Exception {
        Session s = Session.start();
        s.call("addChildUserInfo", customer(newMobile(), "Alpha Stores", "Kiran", ""));
        // The customer record is kept as a string for the update screen later in the test.
        String customer = s.firstCustomer().toString();

        PreferenceClass.setStringPreference(app, "user_auth_token", "expired");   // 401: list
        loggedOut(dashboardCustomers().get());

        // A valid token is restored so the form's lookup succeeds before the token is spoiled for
        // the save.
        PreferenceClass.setStringPreference(app, "user_auth_token", s.token);
        AddMemberActivity a = fillAddForm(newMobile());
        PreferenceClass.setStringPreference(app, "user_auth_token", "expired");   // 400: addChildUserInfo
        a.findViewById(R.id.btn_addCustomer).performClick();
        loggedOut(a);
        PreferenceClass.setStringPreference(app, "user_auth_token", "expired");   // 401: getUserInfo
        AddMemberActivity search = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
        type(search, R.id.edt_search_number, newMobile());
        loggedOut(search);

        // The user details and the customer record are stored in preferences before the update
        // screen is built.
        PreferenceClass.setStringPreference(app, "user_details_object", s.details.toString());
        PreferenceClass.setStringPreference(app, "customer_detail_object", customer);
        PreferenceClass.setStringPreference(app, "user_auth_token", "expired");   // 401: updateChildUserInfo
        Activity e = Robolectric.buildActivity(UpdateCustomerNewActivity.class).setup().get();
        e.findViewById(R.id.btn_addCustomer_update).performClick();
        loggedOut(e);

        PreferenceClass.setStringPreference(app, "user_auth_token", "expired");   // 401: approveDenyChildUser
        // The accept button fires approveDenyChildUser, which must log out on the refused token.
        Activity r = Robolectric.buildActivity(AcceptRequestActivity.class).setup().get();
        r.findViewById(R.id.btn_accept).performClick();
        loggedOut(r, "token_expired"); // this screen's own literal
    }
}
