/*
 * Drives the purchase screens end to end under Robolectric. Each test seeds a user, a supplier and
 * goods through a Session, then stores invoices either by direct server calls or through the
 * create form. It then opens the dashboard, month list, invoice list, print and edit activities
 * and checks both the screen text and what the server or StandIn.store() holds afterwards. A
 * screen hands off by starting the next activity, so each step reads the started intent with next
 * and opens it itself. It then calls settle, so the HTTP callbacks behind progress dialogs have
 * run before any field is read.
 */
package com.torvavel.accounts.android.activity.purchase;

import static com.torvavel.accounts.android.Screens.open;
import static com.torvavel.accounts.android.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.torvavel.accounts.android.DashBoardActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.Screens;
import com.torvavel.accounts.android.Session;
import com.torvavel.accounts.android.StandIn;
import com.torvavel.accounts.android.activity.sale.CustomerListSaleActivity;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

/** Purchase invoices: browse, create, view, PDF, edit, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Today as dd-MM-yyyy, the form invoices are posted with; an invoice dated TODAY lands in the
     * current month, which is the month openMonth and openPrint open.
     */
    private static final String TODAY = String.format("%1$td-%1$tm-%1$tY", LocalDate.now());
    /**
     * Application context used to read and write the app's preferences and resource strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Session s;
    /**
     * Server ids for the supplier and the two goods, set by setUp (or by the test itself) and read
     * by stored and the posting calls.
     */
    private int supplier, rice, oil;

    /** A user with a supplier in the given state and two goods (Rice: purchase 40 at 12 %, sale GST 5 %). */
    private void setUp(String state, String creditLimit) throws Exception {
        // A new session for each test; every later call through s runs as this user.
        s = Session.start();
        // The supplier's mobile is "97" followed by the user's mobile from its third character, a
        // number of the same length. createFormRules passes MAHARASHTRA and gets the IGST branch,
        // while the other tests pass GUJARAT and get CGST and SGST halves.
        supplier = s.addCustomer(new JSONObject().put("mobile", "97" + s.mobile.substring(2))
                .put("name", "Mohan").put("company_name", "Mohan Mills").put("register_gst", "Y")
                .put("gst_number", "27AAAAA0000A1Z5").put("reg_line1", "Ring Road").put("reg_city", "Surat")
                .put("reg_state", state).put("reg_state_code", "24").put("ship_address_same", "Y")
                .put("customer_type", "Payable").put("credit_limit", creditLimit).put("current_balance", "0"));
        // Rice costs 40 both ways with sale GST 5 % and purchase GST 12 %, so a screen showing 12
        // % has taken the purchase side; Oil is 100 at 18 % both ways. Both start with 10 in
        // stock, which the stock assertions count up from.
        rice = goods(s, "Rice", "R1", "40", "5%", "12%");
        oil = goods(s, "Oil", "O1", "100", "18%", "18%");
    }

    private static int goods(Session who, String name, String code, String price, String saleGst, String purGst)
            throws Exception {
        // The one price is stored as both sale and purchase price, and every goods item made here
        // shares HSN 1006 and unit KG.
        return who.addGoods(new JSONObject().put("name", name).put("product_code", code).put("udm", "KG")
                .put("hsn_code", "1006").put("hsn_status", "Y").put("sale_price", price).put("purchase_price", price)
                .put("sale_tax_inclusive", saleGst).put("pur_tax_inclusive", purGst).put("balance_instock", "10"));
    }

    /** An invoice stored over plain HTTP as the create screens send it, one same-state row of goods at 40 / 12 %. */
    private static void post(Session who, String method, int party, int number, String date, int product, int qty)
            throws Exception {
        // Same-state tax is two equal 6 % halves: for qty 3, the taxable value is 120, each half
        // is 7.20 and the total is 134.40. The price 40, ratio 12 and name Rice are fixed whatever
        // product id is passed.
        double taxable = qty * 40, half = taxable * 0.06;
        JSONObject item = new JSONObject().put("goods_name", "Rice").put("HSN_code", "1006").put("UOM", "KG")
                .put("product_id", "" + product).put("quantity", "" + qty).put("purchase_price", "40")
                .put("gst_ratio", "12").put("discount", "0").put("taxable_value", "" + taxable)
                .put("CGST_value", "" + half).put("SCGST_value", "" + half).put("IGST_value", "")
                .put("total_amount", "" + (taxable + 2 * half));
        // The method picks the endpoint: setPurchases stores a purchase, and
        // notEditablePurchaseIsReadOnly passes setSellInvoice to store a sale.
        who.call(method, new JSONObject().put("customer_id", party).put("invoice_number", "" + number)
                .put("date_invoice", date).put("date_of_supply", date).put("is_reverse_charges", "0")
                .put("state", "GUJARAT").put("place_of_supply", "Surat").put("transport_mode", "By Road")
                .put("sale_on", "Cash").put("mode_of_payment", "Cash").put("items", new JSONArray().put(item)));
    }

    /**
     * Reads one invoice back by number for the test's supplier. Its invoices array holds one
     * object per item line, and each line also carries invoice-wide fields such as
     * invoice_total_amount and mode_of_payment, as the edit tests read them.
     */
    private JSONObject stored(int number, int editable) throws Exception {
        return s.call("getPurchaseByinvoiceId", new JSONObject().put("invoice_number", number)
                .put("customer_id", supplier).put("editable", editable)).getJSONObject("details");
    }

    /**
     * Robolectric records a started activity instead of launching it; this takes that intent off
     * the queue so the test can open the target with Screens.open.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Runs the looper until the app's progress dialogs are gone (their HTTP callbacks have run). */
    private static void settle() throws Exception {
        // Idling first runs posted work, such as a dialog being shown; the wait then blocks until
        // no ProgressHUD is showing.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressHUD && d.isShowing()));
    }

    private static View row(View list, int i) throws Exception {
        RecyclerView rv = (RecyclerView) list;
        // Rows exist only once the adapter has data and has laid them out, so this waits for child
        // i. browseMonthInvoices calls it just for the wait.
        StandIn.waitFor(() -> rv.getChildCount() > i);
        return rv.getChildAt(i);
    }

    /**
     * Setting the text is enough for the forms to recalculate, as the assertions right after each
     * call show.
     */
    private static void type(View v, int id, String value) {
        ((TextView) v.findViewById(id)).setText(value);
    }

    /**
     * Item rows are the children of linearLayoutAddView in the order added: index 0 exists when
     * the form opens, and tv_addView appends the next.
     */
    private static View itemRow(Activity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.linearLayoutAddView)).getChildAt(i);
    }

    /** Picks goods in an item row as its drop-down does, then types quantity and discount. */
    private static void item(View row, String goods, String qty, String discount) {
        Screens.pickFromDropDown(row.findViewById(R.id.autoCompleteTextView1), goods);
        type(row, R.id.edt_quntity, qty);
        type(row, R.id.edt_discount, discount);
    }

    /** The supplier picker as the Purchase FAB opens it, then the create form for the first supplier. */
    private CreatePurchaseInvoiceActivity openCreate(Intent picker) throws Exception {
        // In every test that calls this, the supplier from setUp is the only customer, so it is
        // the first row of the picker.
        CustomerListSaleActivity list = open(CustomerListSaleActivity.class, picker);
        settle();
        row(list.findViewById(R.id.rv_customerList), 0).performClick();
        CreatePurchaseInvoiceActivity create = open(CreatePurchaseInvoiceActivity.class, next(list));
        settle();
        return create;
    }

    private PurchaseDetailsActivityNew openMonth(LocalDate d) throws Exception {
        // The month screen takes the year and month as a JSON string extra, the same extra a
        // dashboard month row passes.
        PurchaseDetailsActivityNew details = open(PurchaseDetailsActivityNew.class, new Intent().putExtra(
                "purchase_details_object", new JSONObject().put("year", d.getYear()).put("month", d.getMonthValue()).toString()));
        settle();
        return details;
    }

    private PurchasePrintActivity openPrint(int row) throws Exception {
        PurchaseDetailsActivityNew details = openMonth(LocalDate.now());
        // openPrint always opens the current month, so the invoice it views must be dated TODAY;
        // row counts within that month's list.
        row(details.findViewById(R.id.rv_details), row).performClick();
        PurchasePrintActivity print = open(PurchasePrintActivity.class, next(details));
        settle();
        // Waits until the invoice number is showing before the tests read the other fields.
        StandIn.waitFor(() -> text(print, R.id.tv_salePdf_invoiceNo).length() > 0);
        return print;
    }

    /** the month rows and their totals come from the server; the next number is kept; search by month name. */
    @Test
    public void browseMonthlyPurchases() throws Exception {
        setUp("GUJARAT", "100000");
        // January invoice 4 for 1 unit is 40 + 4.80 = 44.80. Today's invoices 9 and 5 for 3 + 2
        // units are 200 + 24 = 224.00.
        post(s, "setPurchases", supplier, 4, "15-01-2026", rice, 1);
        post(s, "setPurchases", supplier, 9, TODAY, rice, 3);
        post(s, "setPurchases", supplier, 5, TODAY, rice, 2);
        DashBoardActivity dash = open(DashBoardActivity.class, new Intent());
        dash.findViewById(R.id.ll_purchase).performClick();
        settle();
        View list = dash.findViewById(R.id.rv_purchase);
        // The current month's row comes first, then January.
        assertEquals("224.00", text(row(list, 0), R.id.tv_total_amount));
        assertEquals("44.80", text(row(list, 1), R.id.tv_total_amount));
        // The stored last number is 9, the highest posted, even though 5 was posted after it.
        assertEquals(9, PreferenceClass.getIntegerPreferences(app, "last_purchase_invocie_number"));
        dash.findViewById(R.id.floating_search).performClick();
        // Typing "jan" filters the month rows by name; the looper is idled so the filtered list is
        // laid out before row 0 is read.
        type(dash.getWindow().getDecorView(), R.id.edt_search, "jan");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jan - 2026", text(row(list, 0), R.id.tv_month));
        row(list, 0).performClick();
        // The click passes month 1 in the same purchase_details_object extra that openMonth
        // builds.
        assertEquals(1, new JSONObject(next(dash).getStringExtra("purchase_details_object")).getInt("month"));
    }

    /** Purchase FAB → supplier → two goods rows at the purchase rate and GST → over the credit limit → saved. */
    @Test
    public void createPurchaseInvoice() throws Exception {
        // The limit is 300 so this invoice's 346.80 goes over it.
        setUp("GUJARAT", "300");
        DashBoardActivity dash = open(DashBoardActivity.class, new Intent());
        dash.findViewById(R.id.ll_purchase).performClick();
        settle();
        // The user has no purchases yet, so the empty-list text shows.
        assertEquals(View.VISIBLE, dash.findViewById(R.id.tv_noInvoice).getVisibility());
        dash.findViewById(R.id.floating_add_purchase).performClick();
        CreatePurchaseInvoiceActivity create = openCreate(next(dash));
        // A user with no invoices starts at number 1.
        assertEquals("1", text(create, R.id.edt_invoice));
        View first = itemRow(create, 0);
        item(first, "Rice", "3", "0");
        // the purchase rate and purchase GST, not the sale GST of the same goods
        assertEquals("40.0", text(first, R.id.edt_rate));
        assertEquals("12%", text(first, R.id.edt_gst_percentage));
        // Taxable 3 × 40 = 120, and the 6 % SGST half of 12 % is 7.20, giving a total of 134.40.
        assertEquals("7.20", text(first, R.id.edt_sgst));
        assertEquals("134.40", text(first, R.id.edt_total));
        create.findViewById(R.id.tv_addView).performClick();
        // The discount comes off each unit: 2 × (100 − 10) = 180, and adding 18 % gives 212.40.
        // With Rice's 134.40 the invoice totals 346.80.
        item(itemRow(create, 1), "Oil", "2", "10");
        assertEquals("346.80", text(create, R.id.totalAmount));
        ((CompoundButton) create.findViewById(R.id.swtch_cmpct_cashCredit)).setChecked(true);
        type(create.getWindow().getDecorView(), R.id.edt_creditLimit, "30");
        create.findViewById(R.id.btn_saveInvoice).performClick();
        Dialog limit = ShadowDialog.getLatestDialog(); // 346.80 is over the supplier's limit of 300
        // Confirming the over-limit dialog carries on with the save.
        limit.findViewById(R.id.btnOk).performClick();
        settle();
        assertTrue(create.isFinishing());
        assertEquals("Purchase invoice created successfully", ShadowToast.getTextOfLatestToast());
        // After saving, the form starts the month's invoice list and finishes.
        PurchaseDetailsActivityNew details = open(PurchaseDetailsActivityNew.class, next(create));
        settle();
        assertEquals("346.80", text(row(details.findViewById(R.id.rv_details), 0), R.id.tv_TotalAmount));
        // Stock rises by the purchased quantity: Rice 10 + 3 = 13, Oil 10 + 2 = 12.
        assertEquals(13.0, StandIn.store().stockOf(s.mobile, "R1"), 0);
        assertEquals(12.0, StandIn.store().stockOf(s.mobile, "O1"), 0);
        JSONObject sup = s.firstCustomer().getJSONObject("user");
        assertEquals("Payable", sup.getString("customer_type"));
        // The supplier's balance grows by the invoice total, from 0 to 346.80, and its type stays
        // Payable.
        assertEquals(346.80, sup.getDouble("current_balance"), 0.001);
        // The stored line keeps the purchase GST ratio 12, not Rice's sale GST of 5.
        assertEquals("12", stored(1, 1).getJSONArray("invoices").getJSONObject(0).getString("gst_ratio"));
    }

    /** The create form's checks and the inter-state branch: IGST at the purchase GST; a bad save stops with its message. */
    @Test
    public void createFormRules() throws Exception {
        // A MAHARASHTRA supplier gives the inter-state branch: a single IGST at 12 % in place of
        // two halves.
        setUp("MAHARASHTRA", "100000");
        // Invoice 1 already exists, so saving with number 1 below is refused by the server.
        post(s, "setPurchases", supplier, 1, TODAY, rice, 1);
        // The picker is opened with a bare intent here, so this preference is set before it.
        PreferenceClass.setIntegerPreference(app, "sale_purchase_customer_type", 1);
        CreatePurchaseInvoiceActivity create = openCreate(new Intent());
        View first = itemRow(create, 0);
        // Saving with no goods chosen stops at the mandatory-fields toast.
        create.findViewById(R.id.btn_saveInvoice).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.mandatory_fill)));
        item(first, "Rice", "1", "35.25"); // 4.75 at 12 % is 0.57 to the paisa
        assertEquals("0.57", text(first, R.id.edt_igst));
        // Picking again replaces the row's values: 3 × 40 = 120, and 12 % IGST is 14.40.
        item(first, "Rice", "3", "0");
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_igst).getVisibility());
        assertEquals("14.40", text(first, R.id.edt_igst));
        // An empty invoice number is caught on the form.
        type(create.getWindow().getDecorView(), R.id.edt_invoice, "");
        create.findViewById(R.id.btn_saveInvoice).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.Invoice_Number_Alert)));
        type(create.getWindow().getDecorView(), R.id.edt_invoice, "1");
        // Number 1 passes the form's checks, but the server refuses it as a duplicate and the form
        // stays open.
        create.findViewById(R.id.btn_saveInvoice).performClick();
        settle();
        assertEquals("Invoice number 1 already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        type(create.getWindow().getDecorView(), R.id.edt_invoice, "2");
        create.findViewById(R.id.btn_saveInvoice).performClick();
        settle();
        // The line is stored with the inter-state split: all 14.40 as IGST and 0 as CGST.
        JSONObject saved = stored(2, 1).getJSONArray("invoices").getJSONObject(0);
        assertEquals(14.40, saved.getDouble("IGST_value"), 0.001);
        assertEquals(0, saved.getDouble("CGST_value"), 0.001);
    }

    /** a month's invoices, searched by company and by date. */
    @Test
    public void browseMonthInvoices() throws Exception {
        setUp("GUJARAT", "100000");
        // A second supplier in the same state, with the same invoice number 3, so only the search
        // tells the two invoices apart.
        int other = s.addCustomer(new JSONObject().put("mobile", "96" + s.mobile.substring(2))
                .put("name", "Kiran").put("company_name", "Kiran Oils").put("reg_state", "GUJARAT")
                .put("customer_type", "Payable").put("credit_limit", "0").put("current_balance", "0"));
        // The first of the month and the day after are always in the same month, so both invoices
        // show in one list.
        LocalDate d = LocalDate.now().withDayOfMonth(1);
        post(s, "setPurchases", supplier, 3, String.format("%1$td-%1$tm-%1$tY", d), rice, 1);
        post(s, "setPurchases", other, 3, String.format("%1$td-%1$tm-%1$tY", d.plusDays(1)), rice, 2);
        PurchaseDetailsActivityNew details = openMonth(d);
        View list = details.findViewById(R.id.rv_details);
        // Waits for the second row so both invoices have loaded before searching.
        row(list, 1);
        details.findViewById(R.id.floating_search).performClick();
        type(details.getWindow().getDecorView(), R.id.edt_search, "kiran");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) list).getAdapter().getItemCount());
        assertEquals("Kiran Oils", text(row(list, 0), R.id.tv_cmpnyName));
        // A dd-MM-yy date with a two-digit year, which leaves only Mohan's invoice from the first
        // of the month.
        type(details.getWindow().getDecorView(), R.id.edt_search, String.format("%1$td-%1$tm-%1$ty", d));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) list).getAdapter().getItemCount());
        row(list, 0).performClick();
        JSONObject extra = new JSONObject(next(details).getStringExtra("purchase_print_invoice_id"));
        // The click sends the customer id with editable true in the purchase_print_invoice_id
        // extra.
        assertEquals(supplier + " true", extra.getInt("customer_id") + " " + extra.getBoolean("editable"));
    }

    /** the print view shows the user's company header and the supplier's invoice. */
    @Test
    public void viewPurchaseInvoice() throws Exception {
        setUp("GUJARAT", "100000");
        post(s, "setPurchases", supplier, 7, TODAY, rice, 3);
        PurchasePrintActivity print = openPrint(0);
        assertEquals("Shah Traders", text(print, R.id.tv_salePdf_company_name));
        assertEquals("7", text(print, R.id.tv_salePdf_invoiceNo));
        assertEquals("Mohan Mills", text(print, R.id.tv_BTPName));
        assertEquals("Yes", text(print, R.id.tv_reverseCharge));
        // Same-state split of 14.40 tax on 120: CGST 7.20, and 134.40 after tax.
        assertEquals("7.20", text(print, R.id.tv_TCgst));
        assertEquals("134.40", text(print, R.id.tvTotalAMountAfterTax));
        // One item line was posted, so the print table has one row.
        assertEquals(1, ((RecyclerView) print.findViewById(R.id.rcycler_sale_invoice_pdf)).getAdapter().getItemCount());
    }

    /** print makes a real "Purchase …" PDF shown through the code's FileProvider; share sends it. */
    @Test
    public void purchasePdfPrintAndShare() throws Exception {
        setUp("GUJARAT", "100000");
        post(s, "setPurchases", supplier, 7, TODAY, rice, 3);
        // Permissions are granted and external storage is set as mounted before printing.
        Screens.grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PurchasePrintActivity print = openPrint(0);
        shadowOf(print).clickMenuItem(R.id.menu_print);
        Intent view = next(print);
        assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
        Uri uri = view.getData();
        assertEquals(".com.torvavel.accounts.android", uri.getAuthority());
        // The PDF is looked up in the directory kept in the createdDirPath preference, by the
        // content URI's last path segment.
        File pdf = new File(PreferenceClass.getStringPreferences(app, "createdDirPath"), uri.getLastPathSegment());
        assertTrue(pdf.getName(), pdf.getName().startsWith("Purchase ") && pdf.isFile());
        PdfReader reader = new PdfReader(pdf.getPath());
        // the header (invoice number) and footer (totals) are bitmaps of the screen; the item table is text
        assertTrue(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT).size() > 0);
        String text = "";
        // Joins the text of every page, so the row check holds whichever page the table falls on.
        for (int p = 1; p <= reader.getNumberOfPages(); p++) text += new PdfTextExtractor(reader).getTextFromPage(p);
        reader.close();
        // The item row reads name, HSN, unit, quantity 3, rate 40.0, discount 0, taxable 120.00,
        // then 7.20 at 12 for each half, and total 134.40.
        assertTrue(text, text.contains("Rice 1006 KG 3 40.0 0 120.00 7.20 12 7.20 12 134.40"));
        shadowOf(print).clickMenuItem(R.id.menu_share);
        // Share goes through a chooser, and the ACTION_SEND is that chooser's EXTRA_INTENT.
        Intent send = next(print).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(".com.torvavel.accounts.android", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    /** edit from the print menu; the reverse charge survives; a new quantity is recalculated and stored. */
    @Test
    public void editPurchaseInvoice() throws Exception {
        setUp("GUJARAT", "100000");
        post(s, "setPurchases", supplier, 7, TODAY, rice, 3);
        PurchasePrintActivity print = openPrint(0);
        shadowOf(print).clickMenuItem(R.id.menu_edit_invoice);
        // Choosing edit finishes the print screen and starts the update form.
        assertTrue(print.isFinishing());
        UpdatePurchaseInvoiceActivity edit = open(UpdatePurchaseInvoiceActivity.class, next(print));
        settle();
        assertTrue(((CompoundButton) edit.findViewById(R.id.radio_button_reverse_yes)).isChecked());
        View first = itemRow(edit, 0);
        // For 5 units, 5 × 40 = 200 taxable plus 24 tax gives 224.00 for the row and the invoice.
        type(first, R.id.edt_quntity, "5");
        assertEquals("224.00", text(first, R.id.edt_total));
        assertEquals("224.00", text(edit, R.id.totalAmount));
        edit.findViewById(R.id.btn_saveInvoice).performClick();
        settle();
        assertEquals(PurchaseDetailsActivityNew.class.getName(), next(edit).getComponent().getClassName());
        JSONObject saved = stored(7, 1).getJSONArray("invoices").getJSONObject(0);
        assertEquals("0 5", saved.getString("is_reverse_charges") + " " + saved.getString("quantity"));
        assertEquals(224.00, saved.getDouble("invoice_total_amount"), 0.001);
        // Stock follows the edited quantity: 10 + 5 = 15, not 13 + 5.
        assertEquals(15.0, StandIn.store().stockOf(s.mobile, "R1"), 0);
    }

    /** A Cheque invoice edited keeps Cheque; an added line is priced at the purchase side and stored. */
    @Test
    public void editKeepsChequeAndStoresAddedLine() throws Exception {
        setUp("GUJARAT", "100000");
        // Dal's sale price 450 and purchase price 300 differ, so the added line's rate shows which
        // side was taken.
        s.addGoods(new JSONObject().put("name", "Dal").put("product_code", "D1").put("udm", "KG").put("hsn_code", "0713")
                .put("sale_price", "450").put("purchase_price", "300").put("sale_tax_inclusive", "12%")
                .put("pur_tax_inclusive", "12%").put("balance_instock", "10"));
        PreferenceClass.setIntegerPreference(app, "sale_purchase_customer_type", 1);
        CreatePurchaseInvoiceActivity create = openCreate(new Intent());
        item(itemRow(create, 0), "Rice", "3", "0");
        ((Spinner) create.findViewById(R.id.sp_payment_type)).setSelection(1);
        create.findViewById(R.id.btn_saveInvoice).performClick();
        settle();
        // The form's invoice is number 1, the only one this month, so it is row 0.
        PurchasePrintActivity print = openPrint(0);
        shadowOf(print).clickMenuItem(R.id.menu_edit_invoice);
        UpdatePurchaseInvoiceActivity edit = open(UpdatePurchaseInvoiceActivity.class, next(print));
        settle();
        assertEquals("Cheque", ((Spinner) edit.findViewById(R.id.sp_payment_type)).getSelectedItem());
        edit.findViewById(R.id.tv_addView).performClick();
        View added = itemRow(edit, 1);
        Screens.pickFromDropDown(added.findViewById(R.id.autoCompleteTextView1), "Dal");
        // A new line starts at the purchase price 300, and its 6 % half of 12 % is 18.00.
        assertEquals("300.00 18.00", text(added, R.id.edt_rate) + " " + text(added, R.id.edt_sgst));
        type(added, R.id.edt_quntity, "4");
        // For 4 units, 4 × 300 = 1200 taxable, and each 6 % half is 72.
        assertEquals("1200.00 72.00", text(added, R.id.edt_tax_value) + " " + text(added, R.id.edt_sgst));
        edit.findViewById(R.id.btn_saveInvoice).performClick();
        settle();
        JSONObject saved = stored(1, 1);
        JSONArray lines = saved.getJSONArray("invoices");
        // Both lines are stored with the added one second; it carries the invoice's Cheque, and
        // its 4 units take Dal from 10 to 14.
        assertEquals(2, lines.length());
        JSONObject dal = lines.getJSONObject(1);
        assertEquals("Dal Cheque", dal.getString("goods_name") + " " + dal.getString("mode_of_payment"));
        assertEquals(14.0, StandIn.store().stockOf(s.mobile, "D1"), 0);
        assertEquals(1478.40, saved.getDouble("total_amount"), 0.001); // 134.40 + 1200 + 144
        // Each line carries the same invoice total; this reads it from the first line.
        assertEquals(saved.getDouble("total_amount"), lines.getJSONObject(0).getDouble("invoice_total_amount"), 0.001);
    }

    /** A registered seller's sale to this user is a purchase the server marks not editable: IGST split, read-only form. */
    @Test
    public void notEditablePurchaseIsReadOnly() throws Exception {
        // Two users: s sells, and buyer is the user who sees the invoice as a purchase.
        Session buyer = Session.start();
        s = Session.start();
        // The seller's customer has the buyer's mobile, which is how the sale reaches the buyer's
        // account in this test.
        supplier = s.addCustomer(new JSONObject().put("mobile", buyer.mobile).put("customer_type", "Receivable")
                .put("credit_limit", "0").put("current_balance", "0"));
        // Three units at 40 and 12 % give a 7.20 half, as the print screen shows below.
        post(s, "setSellInvoice", supplier, 8, TODAY, goods(s, "Rice", "R1", "40", "12%", "12%"), 3);
        // From here the app runs logged in as the buyer, so openPrint's month list shows the
        // seller's invoice 8.
        Session.storeLogin(buyer.details, buyer.token);
        PurchasePrintActivity print = openPrint(0);
        assertEquals("8", text(print, R.id.tv_salePdf_invoiceNo));
        assertEquals("7.20", text(print, R.id.tv_TCgst));
        shadowOf(print).clickMenuItem(R.id.menu_edit_invoice);
        UpdatePurchaseInvoiceActivity edit = open(UpdatePurchaseInvoiceActivity.class, next(print));
        settle();
        View first = itemRow(edit, 0);
        assertEquals("3", text(first, R.id.edt_quntity));
        // The quantity is shown but cannot take focus, and the reverse-charge choice cannot be
        // clicked.
        assertFalse(first.findViewById(R.id.edt_quntity).isFocusable());
        assertFalse(edit.findViewById(R.id.radio_button_reverse_yes).isClickable());
        // Saving the read-only form finishes it and goes to the month's list.
        edit.findViewById(R.id.btn_saveInvoice).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(PurchaseDetailsActivityNew.class.getName(), next(edit).getComponent().getClassName());
    }
}
