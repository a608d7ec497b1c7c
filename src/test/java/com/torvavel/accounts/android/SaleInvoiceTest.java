/*
 * Checks the sale invoice flow against the server: creating an invoice from the dashboard through
 * the customer picker, the month-by-month list, one month's invoices with their searches, the
 * print view, the PDF and its share, and editing from the print menu. Data is seeded through
 * Session with 18 % goods and invoices at a unit price of 100, so the expected CGST/SGST, IGST and
 * totals can be worked by hand. Helpers give RecyclerViews a fixed size and flatten a row's
 * visible text into a bar-joined string that the assertions compare.
 */
package com.torvavel.accounts.android;

import static com.torvavel.accounts.android.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.SwitchCompat;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.util.AQUtility;
import com.torvavel.accounts.android.activity.sale.CreateSaleInvoiceActivity;
import com.torvavel.accounts.android.activity.sale.CustomerListSaleActivity;
import com.torvavel.accounts.android.activity.sale.SaleDetailsActivityNew;
import com.torvavel.accounts.android.activity.sale.SalePrintActivity;
import com.torvavel.accounts.android.activity.sale.UpdatteSaleInvoiceActivity;
import com.torvavel.accounts.android.fragment.sale.SaleFragment;

import com.torvavel.accounts.android.util.Utility;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.Store;

/** Sale invoices: monthly list, create, a month's list, view, PDF, edit; the GST rules under them. */
@RunWith(RobolectricTestRunner.class)
public class SaleInvoiceTest {

    // ---------------------------------------------------------------- set-up over plain HTTP

    private static int customer(Session s, String state, String creditLimit) throws Exception {
        // The mobile number is 7 followed by nanoTime mod 100000000 plus 100000000. For example, a
        // remainder of 12345678 gives 7112345678, so customers in one session get different
        // numbers.
        String mobile = "7" + (System.nanoTime() % 100000000L + 100000000L);
        // Every customer has the same GST number and state code. Only reg_state varies, and in
        // these tests it alone decides whether a sale shows CGST/SGST (GUJARAT) or IGST
        // (MAHARASHTRA).
        return s.addCustomer(new JSONObject().put("mobile", mobile).put("name", "Mehul")
                .put("company_name", "Buyer " + state).put("register_gst", "Y").put("gst_number", "27AAAAA0000A1Z5")
                .put("reg_line1", "Market Yard").put("reg_city", "Town").put("reg_state", state)
                .put("reg_state_code", "27").put("ship_address_same", "Y").put("customer_type", "Receivable")
                .put("credit_limit", creditLimit).put("current_balance", "0").put("child_user_date", "01-01-2030"));
    }

    /** A product with 18 % GST; inclusive: the price includes the tax. */
    private static int goods(Session s, String name, String price, boolean inclusive, int stock) throws Exception {
        // The code keeps the name's own case, so Rice becomes Ric01, which is the key later passed
        // to stockOf.
        return s.addGoods(new JSONObject().put("name", name).put("product_code", name.substring(0, 3) + "01")
                .put("udm", "KG").put("hsn_status", "Y").put("hsn_code", "1006").put("sale_price", price)
                .put("sale_tax_inclusive_status", inclusive ? "Y" : "N").put("sale_tax_inclusive", "18%")
                .put("purchase_price", price).put("pur_tax_inclusive_status", "N").put("pur_tax_inclusive", "18%")
                .put("balance_instock", String.valueOf(stock)).put("mini_stock", "1"));
    }

    /** A credit sale (30 days) of qty x product at 100.00 + 18 % CGST/SGST, dated dd-MM-yyyy. */
    private static void invoice(Session s, int customer, int number, String date, int product, int qty) throws Exception {
        // Amounts are per unit at 100.00 and 18 %. For qty 3 this gives taxable 300.00, CGST and
        // SGST 27.00 each and total 354.00; IGST stays empty because the sale is within the state.
        String taxable = String.format("%.2f", 100.0 * qty), half = String.format("%.2f", 9.0 * qty);
        JSONObject item = new JSONObject().put("goods_name", "Rice").put("HSN_code", "1006").put("product_id", "" + product)
                .put("UOM", "KG").put("quantity", "" + qty).put("sale_price", "100.00").put("gst_ratio", "18")
                .put("discount", "0").put("taxable_value", taxable).put("CGST_value", half).put("SCGST_value", half)
                .put("IGST_value", "").put("total_amount", String.format("%.2f", 118.0 * qty));
        s.call("setSellInvoice", new JSONObject().put("customer_id", customer).put("invoice_number", "" + number)
                .put("date_invoice", date).put("date_of_supply", date).put("is_reverse_charges", "1").put("state", "GUJARAT")
                .put("transport_mode", "By Road").put("vehicle_number", "GJ01AB1234").put("place_of_supply", "Town")
                .put("sale_on", "Credit").put("credit_no_of_days", "30").put("mode_of_payment", "Cash")
                .put("items", new JSONArray().put(item)));
    }

    /** The first customer's id, type and balance, as the server keeps them. */
    private static String balance(Session s) throws Exception {
        // Reads only the first customer, so it is used in tests that create just one.
        JSONObject u = s.firstCustomer().getJSONObject("user");
        return u.getInt("id") + " " + u.getString("customer_type") + " " + u.getDouble("current_balance");
    }

    // ---------------------------------------------------------------- screen helpers

    /** Every text shown in a view tree, joined by "|". */
    private static String texts(View v) {
        // Hidden or gone views add nothing. A TextView, which includes buttons and EditTexts, ends
        // the descent and adds its text plus a bar, so nested layouts flatten in child order.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The rows a list shows, laid out and bound. */
    private static String row(RecyclerView rv, int i) {
        // EXACTLY specs of 1080 by 4000 px give the list a real size so that it creates and binds
        // child views for its rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // Child indexes match adapter positions only while every row fits within the 4000 px
        // height.
        return texts(rv.getChildAt(i));
    }

    /** Picks the goods named from the row's list (typed, then tapped) and enters the quantity. */
    private static void pick(LinearLayout items, int row, String name, String qty) throws Exception {
        View r = items.getChildAt(row);
        AutoCompleteTextView goods = (AutoCompleteTextView) r.findViewById(R.id.autoCompleteTextView1);
        // First wait for the goods list to arrive. After typing, the filter must narrow it to one
        // match before the drop-down opens; performCompletion on entry 0 is what fires the row's
        // item click.
        StandIn.waitFor(() -> goods.getAdapter().getCount() > 0);
        goods.setText(name);
        StandIn.waitFor(() -> goods.getAdapter().getCount() == 1);
        goods.showDropDown();
        // Idling lets the drop-down show, so setListSelection has a list to select in.
        shadowOf(Looper.getMainLooper()).idle();
        goods.setListSelection(0);
        goods.performCompletion();
        ((EditText) r.findViewById(R.id.edt_quntity)).setText(qty);
    }

    private static Intent next(Activity a) {
        // Idle first so that any activity start posted to the main looper has run; the result is
        // null when nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static int rows(RecyclerView rv) {
        // Counts adapter items rather than laid-out children; an unset adapter counts as zero, so
        // waits can begin before the data arrives.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    // ---------------------------------------------------------------- jobs

    /** Opens the create screen for the customer as a user does: Sale, +, tap the customer. */
    private static CreateSaleInvoiceActivity createScreen() throws Exception {
        // Drawer entry 0 is Sale. Its + button starts the customer picker, and tapping the single
        // listed customer starts the create screen, whose intent is replayed here.
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Screens.tapDrawerItem(dashboard, 0);
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.findViewById(R.id.floating_add_sale).performClick();
        Intent picker = next(dashboard);
        CustomerListSaleActivity customers = Robolectric.buildActivity(CustomerListSaleActivity.class, picker).setup().get();
        RecyclerView rv = (RecyclerView) customers.findViewById(R.id.rv_customerList);
        StandIn.waitFor(() -> rows(rv) == 1);
        // The row has to be laid out before it exists as a child that can be clicked.
        row(rv, 0);
        rv.getChildAt(0).performClick();
        return Robolectric.buildActivity(CreateSaleInvoiceActivity.class, next(customers)).setup().get();
    }

    @Test
    public void createSaleInvoiceWithinTheStateOnCredit() throws Exception {
        Session s = Session.start();
        int c = customer(s, "GUJARAT", "100000");
        goods(s, "Rice", "100", false, 10);
        goods(s, "Oil", "236", true, 5);
        // Salt has zero stock, so only Rice and Oil are offered.
        goods(s, "Salt", "20", false, 0);
        CreateSaleInvoiceActivity screen = createScreen();
        View form = screen.getWindow().getDecorView();
        LinearLayout items = (LinearLayout) screen.findViewById(R.id.linearLayoutAddView);
        AutoCompleteTextView first = (AutoCompleteTextView) items.getChildAt(0).findViewById(R.id.autoCompleteTextView1);
        StandIn.waitFor(() -> first.getAdapter().getCount() == 2); // in-stock goods only
        // With no earlier invoice the number suggested is 1, and the place of supply comes from
        // the customer's city.
        assertEquals("1", text(form, R.id.edt_invoice));
        assertEquals("Town", text(form, R.id.edt_plceOfSupply));

        // the checks: an empty last row, no invoice number, no place of supply, credit without days
        Button save = (Button) screen.findViewById(R.id.btn_saveInvoice);
        // The first save fails on the empty item row alone.
        save.performClick();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.mandatory_fill)));
        ((EditText) screen.findViewById(R.id.edt_invoice)).setText("");
        ((EditText) screen.findViewById(R.id.edt_plceOfSupply)).setText("");
        ((SwitchCompat) screen.findViewById(R.id.swtch_cmpct_cashCredit)).setChecked(true);
        // Clearing the number and place and switching to credit with no days raises three separate
        // alerts from one save, and no screen starts.
        save.performClick();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.Invoice_Number_Alert)));
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.Place_Of_Supply_Alert)));
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.Credit_Limit_Alert)));
        assertEquals(null, next(screen));
        ((EditText) screen.findViewById(R.id.edt_invoice)).setText("11");
        ((EditText) screen.findViewById(R.id.edt_plceOfSupply)).setText("Town");
        ((EditText) screen.findViewById(R.id.edt_creditLimit)).setText("30");

        // Rice is priced exclusive of tax, so 2 at 100 gives a taxable 200.
        pick(items, 0, "Rice", "2");
        screen.findViewById(R.id.tv_addView).performClick();
        pick(items, 1, "Oil", "1");
        // Oil's 236 includes 18 %, so the row backs out a rate of 236 / 1.18 = 200.00 and splits
        // the 36 tax into 18.00 CGST and 18.00 SGST; the customer is in GUJARAT, so the IGST part
        // is hidden.
        View oil = items.getChildAt(1);
        assertEquals(View.VISIBLE, oil.findViewById(R.id.ll_cgst).getVisibility());
        assertEquals(View.GONE, oil.findViewById(R.id.ll_igst).getVisibility());
        assertEquals("200.00|200.00|18.00|18.00|236.00", text(oil, R.id.edt_rate) + "|" + text(oil, R.id.edt_tax_value)
                + "|" + text(oil, R.id.edt_cgst) + "|" + text(oil, R.id.edt_sgst) + "|" + text(oil, R.id.edt_total));
        // Totals: taxable 200 + 200 = 400.00, tax 36 + 36 = 72.00, amount 472.00.
        assertEquals("400.00|72.00|472.00", text(form, R.id.totalTaxable) + "|" + text(form, R.id.totalTax)
                + "|" + text(form, R.id.totalAmount));
        save.performClick();

        // The save takes stock off on the server: Rice 10 - 2 = 8 and Oil 5 - 1 = 4. The wait
        // covers the asynchronous request.
        Store store = StandIn.store();
        StandIn.waitFor(() -> store.stockOf(s.mobile, "Ric01") == 8.0);
        assertEquals(4.0, store.stockOf(s.mobile, "Oil01"), 0);
        Intent shown = next(screen);
        assertEquals(SaleDetailsActivityNew.class.getName(), shown.getComponent().getClassName());
        // A credit sale adds its 472.0 to the customer's balance, which stays Receivable.
        assertEquals(c + " Receivable 472.0", balance(s));

        SaleDetailsActivityNew month = Robolectric.buildActivity(SaleDetailsActivityNew.class, shown).setup().get();
        RecyclerView rv = (RecyclerView) month.findViewById(R.id.rv_details);
        StandIn.waitFor(() -> rows(rv) == 1);
        // The month row starts with the typed number 11, today's date and the company, and ends
        // with the totals and a due date 30 days on in dd-MM-yyyy. The row text doubles as the
        // failure message.
        assertTrue(row(rv, 0), row(rv, 0).startsWith("11|" + Utility.getCurrentDate() + "|Buyer GUJARAT|")
                && row(rv, 0).endsWith("|400.00|Tax|72.00|Total Amount|472.00|472.00|"
                + LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + "|"));
    }

    @Test
    public void monthlySalesListSearchAndEmpty() throws Exception {
        Session s = Session.start();
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Screens.tapDrawerItem(dashboard, 0);
        // Before any invoice exists, the fragment settles on its no-invoice text.
        StandIn.waitFor(() -> dashboard.findViewById(R.id.tv_noInvoice) != null
                && dashboard.findViewById(R.id.tv_noInvoice).getVisibility() == View.VISIBLE);

        int c = customer(s, "GUJARAT", "100000");
        int p = goods(s, "Rice", "100", false, 50);
        // January gets 2 + 1 units and March gets 3; each unit is 100 taxable with 18 tax.
        invoice(s, c, 1, "15-01-2024", p, 2);
        invoice(s, c, 2, "20-01-2024", p, 1);
        invoice(s, c, 7, "05-03-2024", p, 3);
        // Tapping Sale again is what makes the list show the newly seeded invoices.
        Screens.tapDrawerItem(dashboard, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertEquals(SaleFragment.class, shown.getClass());
        RecyclerView rv = (RecyclerView) shown.getView().findViewById(R.id.rv_sale);
        StandIn.waitFor(() -> rows(rv) == 2);
        // There is one row per month, newest first. January sums to 300.00 taxable, 54.00 tax and
        // 354.00 in total, and March's three units give the same figures.
        assertEquals("Mar - 2024|300.00|54.00|354.00|", row(rv, 0));
        assertEquals("Jan - 2024|300.00|54.00|354.00|", row(rv, 1));
        assertEquals(View.GONE, shown.getView().findViewById(R.id.tv_noInvoice).getVisibility());

        shown.getView().findViewById(R.id.floating_search).performClick();
        ((EditText) shown.getView().findViewById(R.id.edt_search)).setText("jan");
        // The search matches month names ignoring case and filters at once, since the count is
        // read without waiting.
        assertEquals(1, rows(rv));
        assertTrue(row(rv, 0).startsWith("Jan - 2024|"));
        rv.getChildAt(0).performClick();
        Intent month = next(dashboard);
        assertEquals(SaleDetailsActivityNew.class.getName(), month.getComponent().getClassName());
        // The tapped month reaches the details screen as JSON with the month written as 1.
        JSONObject which = new JSONObject(month.getStringExtra("sale_details_object"));
        assertEquals("1-2024", which.getString("month") + "-" + which.getString("year"));
    }

    @Test
    public void otherStateGetsIgstOnTheTaxBackedOutRateAndCreditLimitAsks() throws Exception {
        Session s = Session.start();
        // A MAHARASHTRA customer with a credit limit of 100 makes the sale both inter-state and
        // over the limit.
        customer(s, "MAHARASHTRA", "100");
        goods(s, "Oil", "236", true, 5);
        CreateSaleInvoiceActivity screen = createScreen();
        View form = screen.getWindow().getDecorView();
        LinearLayout items = (LinearLayout) screen.findViewById(R.id.linearLayoutAddView);
        pick(items, 0, "Oil", "1");
        View oil = items.getChildAt(0);
        assertEquals(View.GONE, oil.findViewById(R.id.ll_cgst).getVisibility());
        assertEquals(View.VISIBLE, oil.findViewById(R.id.ll_igst).getVisibility());
        // The rate is the same backed-out 200.00, but the tax is now a single 36.00 IGST in place
        // of two halves.
        assertEquals("200.00|200.00|36.00|236.00", text(oil, R.id.edt_rate) + "|" + text(oil, R.id.edt_tax_value)
                + "|" + text(oil, R.id.edt_igst) + "|" + text(oil, R.id.edt_total));
        assertEquals("36.00|236.00", text(form, R.id.totalTax) + "|" + text(form, R.id.totalAmount));

        // 236.00 passes the customer's credit limit of 100: the dialog asks; Cancel saves nothing, OK saves
        Button save = (Button) screen.findViewById(R.id.btn_saveInvoice);
        // Each save asks through a dialog. Cancel starts no screen; OK saves and takes one Oil
        // from stock.
        save.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(null, next(screen));
        save.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Store store = StandIn.store();
        StandIn.waitFor(() -> store.stockOf(s.mobile, "Oil01") == 4.0);
        // The stored invoice carries all of the tax as IGST and none as CGST.
        JSONObject stored = s.call("getSellInviceByinvoiceId", new JSONObject().put("invoice_number", 1)).getJSONObject("details");
        assertEquals("36.0|0.0|236.0", stored.getDouble("total_IGST") + "|" + stored.getDouble("total_CGST")
                + "|" + stored.getDouble("total_amount"));
    }

    @Test
    public void monthInvoicesSearchByCompanyOrDate() throws Exception {
        Session s = Session.start();
        int p = goods(s, "Rice", "100", false, 50);
        // Three invoices go to three customers; only numbers 3 and 4 fall in January.
        invoice(s, customer(s, "GUJARAT", "100000"), 3, "15-01-2024", p, 1);
        invoice(s, customer(s, "MAHARASHTRA", "100000"), 4, "20-01-2024", p, 2);
        invoice(s, customer(s, "GUJARAT", "100000"), 5, "20-02-2024", p, 2);
        // The screen gets its month as the same JSON extra that the month list passes.
        SaleDetailsActivityNew screen = Robolectric.buildActivity(SaleDetailsActivityNew.class, new Intent()
                .putExtra("sale_details_object", "{\"month\":\"1\",\"year\":\"2024\"}")).setup().get();
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.rv_details);
        StandIn.waitFor(() -> rows(rv) == 2);
        // Within a month, invoices are listed with the newest date first.
        assertTrue(row(rv, 0), row(rv, 0).startsWith("4|20-01-2024|Buyer MAHARASHTRA|"));
        assertTrue(row(rv, 1), row(rv, 1).startsWith("3|15-01-2024|Buyer GUJARAT|"));
        screen.findViewById(R.id.floating_search).performClick();
        EditText search = (EditText) screen.findViewById(R.id.edt_search);
        // Search matches the company name ignoring case, and a date typed as dd-MM-yy; 15-01-24
        // matches only 15-01-2024.
        search.setText("maha");
        assertEquals(1, rows(rv));
        assertTrue(row(rv, 0).startsWith("4|"));
        search.setText("15-01-24");
        assertEquals(1, rows(rv));
        assertTrue(row(rv, 0).startsWith("3|"));
        rv.getChildAt(0).performClick();
        Intent print = next(screen);
        // Tapping an invoice opens the print screen with that row's JSON.
        assertEquals(SalePrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(3, new JSONObject(print.getStringExtra("sale_print_invoice_id")).getInt("invoice_number"));
    }

    /** The month list's row of the invoice, as SaleDetailsActivityNew hands it to the print screen. */
    private static Intent printIntent(Session s, int number) throws Exception {
        // Finds January 2024's row for the given number and passes it as the print screen's extra.
        // The loop has no bound, so a number that is not there ends in a JSONException once i runs
        // past the array.
        JSONArray rows = s.call("getAllInvoiceWiseTotal", new JSONObject().put("year", "2024").put("month", "01"))
                .getJSONObject("details").getJSONArray("invoices");
        for (int i = 0; ; i++) {
            if (rows.getJSONObject(i).getInt("invoice_number") == number) {
                return new Intent().putExtra("sale_print_invoice_id", rows.getJSONObject(i).toString());
            }
        }
    }

    @Test
    public void viewInvoiceWhenTheInvoiceReplyComesBeforeTheProfile() throws Exception {
        Session s = Session.start();
        invoice(s, customer(s, "GUJARAT", "100000"), 21, "10-01-2024", goods(s, "Rice", "100", false, 50), 2);
        // The handler field is static, so the original is kept and restored in the finally block;
        // otherwise the replacement would stay in place for later tests.
        Handler aqHandler = AQUtility.getHandler();
        // the app's HTTP replies come through this handler: hold the profile reply back 3 s
        ReflectionHelpers.setStaticField(AQUtility.class, "handler", new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // Only messages whose callback is an AbstractAjaxCallback for getUserProfileData
                // are pushed 3000 ms later. Every other reply keeps its time, so the invoice reply
                // arrives first.
                boolean profile = msg.getCallback() instanceof AbstractAjaxCallback
                        && ((AbstractAjaxCallback<?, ?>) msg.getCallback()).getUrl().contains("getUserProfileData");
                return super.sendMessageAtTime(msg, uptimeMillis + (profile ? 3000 : 0));
            }
        });
        try {
            SalePrintActivity print = Robolectric.buildActivity(SalePrintActivity.class, printIntent(s, 21)).setup().get();
            View page = print.getWindow().getDecorView();
            RecyclerView rv = (RecyclerView) print.findViewById(R.id.rcycler_sale_invoice_pdf);
            StandIn.waitFor(() -> rows(rv) == 1);
            // Once the item row is in, the company name must still be empty, showing that the
            // invoice was drawn without the profile; it fills in when the delayed reply arrives.
            assertEquals("", text(page, R.id.tv_salePdf_company_name));
            StandIn.waitFor(() -> !text(page, R.id.tv_salePdf_company_name).isEmpty());
            // Two units at 100 give CGST and SGST of 18.00 each and a total of 236.00. The GSTIN
            // is checked only as the end of its line.
            assertEquals("Shah Traders|21|Buyer GUJARAT|18.00|18.00|236.00",
                    text(page, R.id.tv_salePdf_company_name) + "|" + text(page, R.id.tv_salePdf_invoiceNo)
                    + "|" + text(page, R.id.tv_BTPName) + "|" + text(page, R.id.tv_TCgst)
                    + "|" + text(page, R.id.tv_TSgst) + "|" + text(page, R.id.tvTotalAMountAfterTax));
            assertTrue(text(page, R.id.tv_salePdf_GST).endsWith("24ABCDE1234F1Z5"));
            assertEquals("Two Hundred Thirty Six Rupees Only", text(page, R.id.tv_totalAmountInWords));
            // The item row reads: name, HSN, unit, qty 2, rate 100.0, discount 0, taxable 200.00,
            // then the rate and amount of each tax half, then the total.
            assertEquals("Rice|1006|KG|2|100.0|0|200.00|18|18.00|18|18.00|236.00|", row(rv, 0));
            rv.getChildAt(0).performClick(); // an item row tap does nothing (no crash)
        } finally {
            ReflectionHelpers.setStaticField(AQUtility.class, "handler", aqHandler);
        }
    }

    @Test
    public void printAndSharePdf() throws Exception {
        Session s = Session.start();
        invoice(s, customer(s, "GUJARAT", "100000"), 31, "12-01-2024", goods(s, "Rice", "100", false, 50), 3);
        // The PDF goes to external storage, so the storage is mounted and read and write
        // permissions are granted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Screens.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SalePrintActivity print = Robolectric.buildActivity(SalePrintActivity.class, printIntent(s, 31)).setup().get();
        View page = print.getWindow().getDecorView();
        // Three units give 300 taxable plus 54 tax, 354.00 in all; waiting for that total means
        // the invoice has loaded before printing.
        StandIn.waitFor(() -> text(page, R.id.tvTotalAMountAfterTax).equals("354.00"));
        // Print writes the PDF and opens it with an ACTION_VIEW intent of type application/pdf.
        shadowOf(print).clickMenuItem(R.id.menu_print);
        Intent view = next(print);
        assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
        // Only files whose names start with Sale are counted, and exactly one must be in the
        // folder.
        File[] pdfs = new File(Environment.getExternalStorageDirectory(), "DAILYACCOUNTS/SALE INVOICE PDF FILES")
                .listFiles((dir, name) -> name.startsWith("Sale "));
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].getName().startsWith("Sale ") && pdfs[0].getName().endsWith(".pdf"));
        // the viewer reads the file through the manifest's FileProvider
        Robolectric.buildContentProvider(FileProvider.class)
                .create(print.getPackageManager().resolveContentProvider(view.getData().getAuthority(), 0));
        // The FileProvider is created for the view URI's authority so that the content resolver
        // can open the file.
        PdfReader reader = new PdfReader(print.getContentResolver().openInputStream(view.getData()));
        // the invoice number, seller and buyer are in the header picture; the item table is text
        assertEquals("Rice 1006 KG 3 100.0 0 300.00 27.00 18 27.00 18 354.00",
                new PdfTextExtractor(reader).getTextFromPage(2).trim());
        // Images are counted by the Do operator in each page's raw content: splitting on " Do"
        // gives one more piece than there are uses, so two uses mean the header and footer images.
        int pictures = 0;
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            pictures += new String(reader.getPageContent(i), "ISO-8859-1").split(" Do").length - 1;
        }
        assertEquals("header and footer", 2, pictures);

        shadowOf(print).clickMenuItem(R.id.menu_share);
        // Share starts a chooser. The SEND intent sits in its EXTRA_INTENT and carries the file as
        // EXTRA_STREAM, with the same scheme as the view URI.
        Intent send = next(print).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(view.getData().getScheme(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void editInvoiceFromThePrintMenu() throws Exception {
        Session s = Session.start();
        int c = customer(s, "GUJARAT", "100000");
        invoice(s, c, 41, "08-01-2024", goods(s, "Rice", "100", false, 50), 2);
        SalePrintActivity print = Robolectric.buildActivity(SalePrintActivity.class, printIntent(s, 41)).setup().get();
        // Edit in the print menu opens the update screen, which is treated as filled once the
        // total for two units, 236.00, shows.
        shadowOf(print).clickMenuItem(R.id.menu_edit_invoice);
        UpdatteSaleInvoiceActivity edit = Robolectric.buildActivity(UpdatteSaleInvoiceActivity.class, next(print)).setup().get();
        View form = edit.getWindow().getDecorView();
        LinearLayout items = (LinearLayout) edit.findViewById(R.id.linearLayoutAddView);
        StandIn.waitFor(() -> text(form, R.id.totalAmount).equals("236.00"));
        assertEquals("41|08-01-2024|2", text(form, R.id.edt_invoice) + "|" + text(form, R.id.edt_invoiceDate)
                + "|" + text(items.getChildAt(0), R.id.edt_quntity));
        ((EditText) items.getChildAt(0).findViewById(R.id.edt_quntity)).setText("3");
        // Setting the quantity to 3 updates the total straight away to 3 x 118 = 354.00.
        assertEquals("354.00", text(form, R.id.totalAmount));
        edit.findViewById(R.id.btn_saveInvoice).performClick();

        Store store = StandIn.store();
        // Stock ends at 47.0, which is 50 less the edited three units, and the balance ends at the
        // new 354.0.
        StandIn.waitFor(() -> store.stockOf(s.mobile, "Ric01") == 47.0);
        assertEquals(c + " Receivable 354.0", balance(s));
        Intent shown = next(edit);
        SaleDetailsActivityNew month = Robolectric.buildActivity(SaleDetailsActivityNew.class, shown).setup().get();
        RecyclerView rv = (RecyclerView) month.findViewById(R.id.rv_details);
        StandIn.waitFor(() -> rows(rv) == 1);
        assertTrue(row(rv, 0), row(rv, 0).startsWith("41|08-01-2024|") && row(rv, 0).contains("|354.00|"));
        // A fresh print screen for invoice 41 must now show 354.00.
        print = Robolectric.buildActivity(SalePrintActivity.class, printIntent(s, 41)).setup().get();
        View page = print.getWindow().getDecorView();
        StandIn.waitFor(() -> text(page, R.id.tvTotalAMountAfterTax).equals("354.00"));
    }
}
