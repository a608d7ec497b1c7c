/*
 * Drives the summary screens under Robolectric against records created through direct Session
 * calls. It checks the totals on screen and the Excel and PDF files each screen exports. records()
 * builds one fixed data set in last month M, and tile() opens a summary screen from the dashboard.
 * month() and list() step into a month's details, and menu(), pdf() and xls() read back the
 * exported file through the intent the app starts. The last test instead makes invoices and an
 * expense through the app's own screens and checks the server's monthly and rate-wise totals.
 * Every helper that posts uses s, so records() or Session.start() must run first in each test.
 */
package com.torvavel.accounts.android;

import static com.torvavel.accounts.android.Screens.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.torvavel.accounts.android.activity.expenses.AddExpensesActivity;
import com.torvavel.accounts.android.activity.purchase.CreatePurchaseInvoiceActivity;
import com.torvavel.accounts.android.activity.sale.CreateSaleInvoiceActivity;
import com.torvavel.accounts.android.activity.sale.CustomerListSaleActivity;
import com.torvavel.accounts.android.activity.summary.SumaryPurchaseActivity;
import com.torvavel.accounts.android.activity.summary.SummaryExpenseActivity;
import com.torvavel.accounts.android.activity.summary.SummaryExpensesViewActivity;
import com.torvavel.accounts.android.activity.summary.SummaryPrintActivity;
import com.torvavel.accounts.android.activity.summary.SummaryPurchaseDetailsActivityNew;
import com.torvavel.accounts.android.activity.summary.SummarySaleActivity;
import com.torvavel.accounts.android.activity.summary.SummarySaleDetailsActivityNew;
import com.torvavel.accounts.android.activity.summary.SummaryTransactionActivity;
import com.torvavel.accounts.android.activity.summary.SummaryTransactionDetailsActivity;
import com.torvavel.accounts.android.util.PreferenceClass;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Locale;

/** The summaries (sale, purchase, expense, transaction, GST rate-wise), their PDF and Excel files. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {
    /** The month of the records: last month (the rate-wise screen offers the last five years). */
    private static final LocalDate M = LocalDate.now().minusMonths(1).withDayOfMonth(1);
    /**
     * Session of the current test. customer(), invoice(), expense() and ask() all go through it,
     * so it must be set before any of them is called.
     */
    private Session s;

    /**
     * Runs before each test because the export menus write files to external storage. Storage is
     * marked mounted and both storage permissions are granted so the exports can succeed.
     */
    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Screens.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // ------------------------------------------------------------ setup over plain HTTP

    private static String day(int d) {
        // Returns day d of month M as two-digit day, two-digit month and four-digit year. Day 5 of
        // month 3 gives "05-03-" followed by the year. Invoices are sent in this form, and the
        // exported sheets and PDFs are matched against it.
        return String.format("%02d-%02d-%d", d, M.getMonthValue(), M.getYear());
    }

    /**
     * Formats M with an English-locale pattern, so month names from "MMM-yyyy" or "MMMM-yyyy" do
     * not depend on the JVM's default locale.
     */
    private static String shown(String pattern) {
        return M.format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    /** A customer of this session (its mobile made from the session's, so no other test's user). */
    private int customer(String n, String company, String state, String gstin, String opening) throws Exception {
        // The mobile is "97", then characters 2 to 8 of the session's mobile, then n: ten digits
        // in all, so each session's customers get numbers of their own. A null gstin sends
        // register_gst "N". The opening amount goes in current_balance, and child_user_date is day
        // 20, which the transaction summary later shows against that opening amount.
        JSONObject b = new JSONObject().put("mobile", "97" + s.mobile.substring(2, 9) + n).put("name", company).put("company_name", company)
                .put("reg_state", state).put("register_gst", gstin == null ? "N" : "Y").put("gst_number", gstin)
                .put("customer_type", "Receivable").put("current_balance", opening).put("child_user_date", day(20));
        // Returns the id the server gave the new customer; invoice() sends it as customer_id.
        return s.addCustomer(b);
    }

    /** A credit invoice (due 3 days on) with items {goods, gst_ratio, taxable, cgst, sgst, igst}. */
    private void invoice(boolean sale, int customer, int number, int d, String gstin, Object[]... items) throws Exception {
        // Each item array is {goods name, gst_ratio string, taxable, CGST, SGST, IGST}, and the
        // four amounts must be Double. A boxed Integer here would throw ClassCastException at the
        // casts below.
        JSONArray rows = new JSONArray();
        for (Object[] it : items) {
            // The line total is taxable value plus the three taxes. For example, {100, 9, 9, 0}
            // gives 118 and {200, 0, 0, 24} gives 224.
            double total = (double) it[2] + (double) it[3] + (double) it[4] + (double) it[5];
            // The price goes under sale_price for a sale and purchase_price for a purchase.
            // Quantity is always 1, so the price and the taxable value are the same amount.
            rows.put(new JSONObject().put("goods_name", it[0]).put("quantity", "1").put("gst_ratio", it[1])
                    .put(sale ? "sale_price" : "purchase_price", it[2]).put("taxable_value", it[2]).put("CGST_value", it[3])
                    .put("SCGST_value", it[4]).put("IGST_value", it[5]).put("total_amount", total));
        }
        // Posts to setSellInvoice or setPurchases and fails the test unless the call succeeds.
        // Every invoice is on credit for 3 days, so it falls due on day d plus 3: the sale on day
        // 5 falls due on day 8, as the transaction summary checks.
        s.callExpectingSuccess(sale ? "setSellInvoice" : "setPurchases", new JSONObject().put("customer_id", customer)
                .put("invoice_number", number).put("date_invoice", day(d)).put("gst_number", gstin)
                .put("sale_on", "Credit").put("credit_no_of_days", "3").put("items", rows));
    }

    /**
     * Sends the expense date as year-month-day, unlike invoice dates. The exported files still
     * show it in the day(d) form.
     */
    private void expense(int category, int d, String description, String gst, String taxable, String tax, String total) throws Exception {
        s.callExpectingSuccess("setExpenses", new JSONObject().put("category_id", category)
                .put("expenses_date", String.format("%d-%02d-%02d", M.getYear(), M.getMonthValue(), d))
                .put("description", description).put("GST_percentage", gst).put("taxable_amount", taxable)
                .put("tax_amount", tax).put("total_amount", total));
    }

    /** A local registered party (opening 500), an other-state unregistered one, two credit sales and purchases, two expenses. */
    private void records() throws Exception {
        // The local party is in GUJARAT, registered, with an opening balance of 500; the other
        // party is in another state and unregistered. Sales are invoice 1 to the local party on
        // day 5 (items at rates 0 and 18, split CGST/SGST) and invoice 2 to the other on day 12
        // (rate 12, all IGST). Purchases are 7 from the local party on day 6 (rates 0.25 and 0)
        // and 8 from the other on day 14 (rate 28, IGST).
        s = Session.start();
        int a = customer("1", "Alpha Stores", "GUJARAT", "24AAAAA0000A1Z5", "500");
        int b = customer("2", "Beta Mart", "MAHARASHTRA", null, "0");
        invoice(true, a, 1, 5, "24AAAAA0000A1Z5", new Object[]{"Rice", "0", 50.0, 0.0, 0.0, 0.0},
                new Object[]{"Soap", "18", 100.0, 9.0, 9.0, 0.0});
        invoice(true, b, 2, 12, "Not Applicable", new Object[]{"Oil", "12", 200.0, 0.0, 0.0, 24.0});
        invoice(false, a, 7, 6, "24AAAAA0000A1Z5", new Object[]{"Gold", "0.25", 400.0, 0.5, 0.5, 0.0},
                new Object[]{"Salt", "0", 30.0, 0.0, 0.0, 0.0});
        invoice(false, b, 8, 14, "Not Applicable", new Object[]{"Steel", "28", 1000.0, 0.0, 0.0, 280.0});
        // Both expenses share the one category created here. The first is 1000 plus 180 tax at 18
        // on day 3; the second is 250 with no tax on day 9.
        int rent = s.addCategory("Rent");
        expense(rent, 3, "Office rent", "18", "1000.00", "180.00", "1180.00");
        expense(rent, 9, "Tea for staff", "0", "250.00", "0.00", "250.00");
    }

    // ------------------------------------------------------------ screens

    /** Dashboard, Summary in the drawer, then the tile: the screen the tile starts. */
    private static <T extends Activity> T tile(int id, Class<T> screen) {
        // Builds the dashboard and taps drawer item 6, the Summary entry per the method's comment.
        // It then idles the main looper so the fragment change is carried out before
        // container_body is looked up.
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Screens.tapDrawerItem(dashboard, 6);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment summary = dashboard.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // The tile with the given id must start the class passed in. openStarted hands back that
        // started screen.
        summary.getView().findViewById(id).performClick();
        return openStarted(dashboard, screen);
    }

    /** Waits for the list to fill and lays it out. */
    private static RecyclerView list(Activity a, int id) throws Exception {
        // The adapter is filled by an HTTP callback that lands on the main looper. StandIn.waitFor
        // drives that looper until at least one item is in, and times out after 10 s.
        RecyclerView rv = a.findViewById(id);
        StandIn.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no row views before it is measured and laid out. The 1000 by 4000
        // pass lets findViewHolderForAdapterPosition return holders for the rows that fit, which
        // callers then read and click.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    /** Taps the list's first row (the month) and opens the screen it starts. */
    private static <T extends Activity> T month(Activity a, int id, Class<T> next) throws Exception {
        // The records lie only in M, so position 0 is expected to be that month. Its click must
        // start the next screen.
        list(a, id).findViewHolderForAdapterPosition(0).itemView.performClick();
        return openStarted(a, next);
    }

    /** The texts of the views, joined by spaces. */
    private static String text(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // Each id must name a TextView, and the texts are joined with single spaces. Five totals
        // therefore read as, for example, "350.00 0.00 24.00 18.00 392.00".
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
        return b.toString();
    }

    /** Picks a menu item; returns the file that the started view / share intent hands on. */
    private static File menu(Activity a, int item, String type) {
        // Calls the activity's menu handler directly with a fake item carrying the given id.
        a.onOptionsItemSelected(new RoboMenuItem(item));
        Intent i = shadowOf(a).getNextStartedActivity();
        // A share goes through a chooser whose real intent sits in EXTRA_INTENT. A view intent is
        // used as it is.
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, i.getType());
        // A share carries the file in EXTRA_STREAM, a view in its data. In both cases the Uri's
        // authority must equal the string checked next.
        Uri u = Intent.ACTION_SEND.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_STREAM) : i.getData();
        assertEquals(".com.torvavel.accounts.android", u.getAuthority());
        // The file is rebuilt from the directory the app stored in createdDirPath plus the Uri's
        // last segment, so the export must have written that preference. An empty or absent file
        // fails with its path as the message.
        File f = new File(PreferenceClass.getStringPreferences(a, "createdDirPath"), u.getLastPathSegment());
        assertTrue(f.getPath(), f.length() > 0);
        return f;
    }

    /** The PDF's text without white space (table cells wrap). */
    private static String pdf(Activity a, int item) throws Exception {
        File f = menu(a, item, "application/pdf");
        // PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive
        // and joins the text of every page.
        PdfReader r = new PdfReader(f.getPath());
        StringBuilder b = new StringBuilder();
        for (int p = 1; p <= r.getNumberOfPages(); p++) b.append(new PdfTextExtractor(r).getTextFromPage(p));
        r.close();
        // Dropping all white space lets wrapped cells compare as one run. A row "50.00 0.00 50.00"
        // becomes "50.000.0050.00".
        return b.toString().replaceAll("\\s", "");
    }

    /** The first sheet, a line per row, cells ended by "|"; the file name first. */
    private static String xls(Activity a) throws Exception {
        // The export is opened as HSSF, so it must be an .xls file. The result starts with the
        // file name, then "|" and the first sheet's name; named() and the sheet-name checks read
        // that prefix.
        File f = menu(a, R.id.menu_excel, "application/vnd.ms-excel");
        StringBuilder b = new StringBuilder(f.getName());
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(f))) {
            b.append('|').append(wb.getSheetName(0)).append('\n');
            for (Row row : wb.getSheetAt(0)) {
                // Cell.toString gives a text cell's text but a number's double form, so numeric
                // cells read as "50.0" while text cells keep "50.00". A blank cell present in the
                // row adds "|" with nothing before it.
                for (Cell c : row) b.append(c.toString()).append('|');
                b.append('\n');
            }
        }
        return b.toString();
    }

    private static void has(String text, String... parts) {
        // Each part is checked on its own, so the parts need not be in text order. A failure
        // prints the whole text.
        for (String p : parts) assertTrue(p + " not in:\n" + text, text.contains(p));
    }

    /** Excel names carry the day and the real month: "Sale 7-3 14-05-09.xls". */
    private static void named(String sheet, String what) {
        // The name carries today's date, not M, with day and month unpadded. Day 7 of month 3
        // needs a name starting "Sale 7-3 ".
        LocalDate today = LocalDate.now();
        assertTrue(sheet, sheet.startsWith(what + " " + today.getDayOfMonth() + "-" + today.getMonthValue() + " "));
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void saleSummary() throws Exception {
        records();
        Activity details = month(tile(R.id.ll_sale, SummarySaleActivity.class), R.id.rv_sale, SummarySaleDetailsActivityNew.class);
        // There are three item lines: two from invoice 1 and one from invoice 2.
        assertEquals(3, list(details, R.id.rv_freez).getAdapter().getItemCount());
        // The footer totals are derived as follows. Taxable is 50 + 100 + 200 = 350.00. The 0
        // column is 0.00, the 12 column is 24.00 and the 18 column is 9 + 9 = 18.00. The total is
        // 350 + 24 + 18 = 392.00.
        assertEquals("350.00 0.00 24.00 18.00 392.00", text(details, R.id.tv_tax_value_btm, R.id.tv_gst_zero_btm,
                R.id.tv_gst_twelev_btm, R.id.tv_gst_eighteen_btm, R.id.tv_total_amount_btm));
        String sheet = xls(details);
        named(sheet, "Sale");
        // Each sheet row is date, invoice number, party, GSTIN and taxable value, then one column
        // per rate and the total. Only the line's own rate column is filled, and the unregistered
        // party's GSTIN shows as N/A.
        has(sheet, "|Sale Details", day(5) + "|1|Alpha Stores|24AAAAA0000A1Z5|50.00|0.00|||||||50.00|",
                day(5) + "|1|Alpha Stores|24AAAAA0000A1Z5|100.00||||||18.00||118.00|", day(12) + "|2|Beta Mart|N/A|200.00|||||24.00|||224.00|");
        // The print item and the share item each export a PDF, and both are read back the same
        // way.
        has(pdf(details, R.id.menu_print), "BetaMart", "50.000.0050.00", "100.0018.00118.00", "200.0024.00224.00");
        has(pdf(details, R.id.menu_share), "224.00");
        ((EditText) details.findViewById(R.id.edt_search)).setText("alpha");
        // Typing "alpha" filters the list down to the local party's two lines. list() lays the
        // list out again before its rows are read.
        RecyclerView rows = list(details, R.id.rv_freez);
        assertEquals(2, rows.getAdapter().getItemCount());
        StringBuilder taxes = new StringBuilder(); // recycled rows show their own rate's tax alone
        // For positions 0 and 1, collects the seven rate columns (0, 0.25, 3, 5, 12, 18, 28), each
        // ended by "|", and ends the row with a newline.
        for (int p = 0; p < 2; p++, taxes.append('\n')) for (int id : new int[]{R.id.tv_gst_zero, R.id.tv_gst_pointzerotwofive, R.id.tv_gst_three,
                R.id.tv_gst_five, R.id.tv_gst_twelev, R.id.tv_gst_eighteen, R.id.tv_gst_twenty_eight})
            taxes.append(((TextView) rows.findViewHolderForAdapterPosition(p).itemView.findViewById(id)).getText()).append('|');
        assertEquals("0.00|||||||\n|||||18.00||\n", taxes.toString());
    }

    @Test
    public void purchaseSummary() throws Exception {
        records();
        Activity details = month(tile(R.id.ll_purchase, SumaryPurchaseActivity.class), R.id.rv_sale, SummaryPurchaseDetailsActivityNew.class);
        // There are three lines: two on invoice 7 and one on invoice 8.
        assertEquals(3, list(details, R.id.rv_freez).getAdapter().getItemCount());
        // The footer totals are derived as follows. Taxable is 400 + 30 + 1000 = 1430.00. The 0.25
        // column is 0.5 + 0.5 = 1.00, and the 28 column is 280.00. The total is 1430 + 1 + 280 =
        // 1711.00.
        assertEquals("1430.00 1.00 280.00 1711.00", text(details, R.id.tv_tax_value_btm, R.id.tv_gst_pointzerotwofive_btm,
                R.id.tv_gst_twenty_eight_btm, R.id.tv_total_amount_btm));
        String sheet = xls(details);
        named(sheet, "Purchase");
        // The 0.25 line's 1.00 tax sits in its own rate column, and invoice 8's 280.00 IGST sits
        // in the last column before the total.
        has(sheet, "|Purchase Details", day(6) + "|7|Alpha Stores|24AAAAA0000A1Z5|400.00||1.00||||||401.00|",
                day(6) + "|7|Alpha Stores|24AAAAA0000A1Z5|30.00|0.00|||||||30.00|", day(14) + "|8|Beta Mart|N/A|1000.00|||||||280.00|1280.00|");
        has(pdf(details, R.id.menu_print), "400.001.00401.00", "30.000.0030.00", "1000.00280.001280.00");
    }

    @Test
    public void expenseSummary() throws Exception {
        records();
        SummaryExpenseActivity months = tile(R.id.ll_expenses, SummaryExpenseActivity.class);
        // Waits for the months list to fill before the search is used.
        list(months, R.id.recyclerViewItem);
        // The floating button opens the search box. Typing M as "MMM-yyyy" must still leave a
        // match, so the not-found text stays GONE.
        months.findViewById(R.id.floating_search).performClick();
        ((EditText) months.findViewById(R.id.edt_search)).setText(shown("MMM-yyyy"));
        assertEquals(View.GONE, months.findViewById(R.id.tv_notFound).getVisibility());
        Activity details = month(months, R.id.recyclerViewItem, SummaryExpensesViewActivity.class);
        // There are two expenses in M. Taxable is 1000 + 250 = 1250.00, tax is 180.00, and the
        // total is 1180 + 250 = 1430.00.
        assertEquals(2, list(details, R.id.recyclerViewItems).getAdapter().getItemCount());
        assertEquals("1250.00 180.00 1430.00", text(details, R.id.tv_totalTaxableAmount, R.id.tvTotalTax, R.id.tvAmountTotalAmount));
        String sheet = xls(details);
        named(sheet, "Expenses");
        // Checks the first sheet's name as it stands, then the rows of date, taxable, tax and
        // total.
        has(sheet, "|myOrder", day(3) + "|1000.00|180.00|1180.00|", day(9) + "|250.00|0.00|250.00|");
        has(pdf(details, R.id.menu_print), day(3) + "1000.00180.001180.00", day(9) + "250.000.00250.00");
        ((EditText) details.findViewById(R.id.edt_search)).setText("rent");
        // Only one description contains "rent", so one row is left, though both expenses share the
        // category.
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.recyclerViewItems)).getAdapter().getItemCount());
    }

    @Test
    public void transactionSummary() throws Exception {
        records();
        SummaryTransactionActivity months = tile(R.id.ll_transaction, SummaryTransactionActivity.class);
        // The first month row must show M in "MMMM-yyyy" form, with the month name in full.
        TextView row = list(months, R.id.recyclerViewTransaction).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_month);
        assertEquals(shown("MMMM-yyyy"), row.getText().toString());
        Activity details = month(months, R.id.recyclerViewTransaction, SummaryTransactionDetailsActivity.class);
        // There are five entries: two sales, two purchases and the opening balance of 500.
        assertEquals(5, list(details, R.id.rv_trans_payble).getAdapter().getItemCount());
        String sheet = xls(details);
        named(sheet, "Transaction");
        // Sale 1 is 50 + 118 = 168, due on day 5 + 3 = 8. Purchase 8 is 1280, due on day 14 + 3 =
        // 17. The opening 500 carries child_user_date, day 20.
        has(sheet, "|Transaction", "Alpha Stores|168.00|" + day(8), "Beta Mart|1280.00|" + day(17), "Alpha Stores|500.00|" + day(20));
        StringBuilder colours = new StringBuilder(); // receivables blue, payables red
        // Reopens the file by the name xls() put before the first "|". For each row it collects
        // cell 1's text and the IndexedColors name of its fill; fromInt throws for an index it
        // does not know.
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(new File(PreferenceClass.getStringPreferences(details, "createdDirPath"),
                sheet.substring(0, sheet.indexOf('|')))))) {
            for (Row r : wb.getSheetAt(0)) colours.append(r.getCell(1)).append(' ')
                    .append(IndexedColors.fromInt(r.getCell(1).getCellStyle().getFillForegroundColor())).append('|');
        }
        // Receivables (the two sales and the opening balance) must be filled blue, and payables
        // (the two purchases, 401 + 30 = 431 and 1280) red.
        has(colours.toString(), "|168.00 BLUE|", "|224.00 BLUE|", "|500.00 BLUE|", "|1280.00 RED|", "|431.00 RED|");
        // In the PDF, 224.00 falls due on 12 + 3 = 15 and 431.00 on 6 + 3 = 9, with party names
        // stripped of spaces.
        has(pdf(details, R.id.menu_print), "BetaMart224.00" + day(15), "AlphaStores431.00" + day(9));
    }

    @Test
    public void gstRateWiseSummary() throws Exception {
        records(); // and the two other kinds of party: local unregistered, other state registered
        // Adds a local unregistered party and an other-state registered party, so every sale and
        // purchase section of the rate-wise summary gets rows.
        int c = customer("3", "Chandra Traders", "GUJARAT", null, "0"), d = customer("4", "Delta Agencies", "KARNATAKA", "29DDDDD4444D1Z5", "0");
        // The local party is charged 1.5 + 1.5 split tax on 60 at rate 5, and the other-state
        // party 27 IGST on 900 at rate 3; the purchases below mirror this on 40 and 700.
        invoice(true, c, 3, 7, "Not Applicable", new Object[]{"Tea", "5", 60.0, 1.5, 1.5, 0.0});
        invoice(true, d, 4, 8, "29DDDDD4444D1Z5", new Object[]{"Ring", "3", 900.0, 0.0, 0.0, 27.0});
        invoice(false, c, 9, 10, "Not Applicable", new Object[]{"Milk", "5", 40.0, 1.0, 1.0, 0.0});
        invoice(false, d, 10, 11, "29DDDDD4444D1Z5", new Object[]{"Chain", "3", 700.0, 0.0, 0.0, 21.0});
        // Year position 0 is taken as the current year and 1 as the year before, so in January the
        // previous year is picked. Month positions are 0-based.
        SummaryPrintActivity print = tile(R.id.ll_summary_print, SummaryPrintActivity.class);
        ((Spinner) print.findViewById(R.id.sp_year)).setSelection(LocalDate.now().getYear() - M.getYear());
        ((Spinner) print.findViewById(R.id.sp_month)).setSelection(M.getMonthValue() - 1);
        ViewGroup sections = print.findViewById(R.id.ll_sections); // the expenses (the last call) fill type 8
        // Waits until section child 8 has at least one row.
        StandIn.waitFor(() -> ((RecyclerView) sections.getChildAt(8)).getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, print.findViewById(R.id.tv_noRecord).getVisibility());
        // Only this section is measured and laid out, so that its first row holder exists.
        RecyclerView shown = (RecyclerView) sections.getChildAt(8);
        shown.measure(0, 0);
        shown.layout(0, 0, 1000, 1000);
        // The first row of that section must be the 18% expense.
        assertEquals("18%", ((TextView) shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_gstrate)).getText().toString());
        String sheet = xls(print);
        // The file name is "GST Summary " plus M with the month in full, and the sheet name
        // follows it.
        assertTrue(sheet, sheet.startsWith("GST Summary " + shown("MMMM-yyyy") + ".xls|GST Summary"));
        // Rows are section, rate, taxable, CGST, SGST, IGST and total, printed as numbers such as
        // 50.0. Expense rows instead give the rate with "%", then taxable and tax, two blanks and
        // the total. The taxed expense is listed under registered and the untaxed one under
        // unregistered.
        has(sheet, "Local sales to registered dealers|0|50.0|0.0|0.0|0.0|50.0|", "Local sales to registered dealers|18|100.0|9.0|9.0|0.0|118.0|",
                "Out of state sales to unregistered dealers|12|200.0|0.0|0.0|24.0|224.0|", "Local purchase from registered dealers|0.25|400.0|0.5|0.5|0.0|401.0|",
                "Out of state purchase from unregistered dealers|28|1000.0|0.0|0.0|280.0|1280.0|", "Expenses from registered dealers|18%|1000.0|180.0|||1180.0|",
                "Expenses from unregistered dealers|0%|250.0|0.0|||250.0|", "Local sales to unregistered dealers|5|60.0|1.5|1.5|0.0|63.0|",
                "Out of state sales to registered dealers|3|900.0|0.0|0.0|27.0|927.0|", "Local purchase from unregistered dealers|5|40.0|1.0|1.0|0.0|42.0|",
                "Out of state purchase from registered dealers|3|700.0|0.0|0.0|21.0|721.0|");
        // After the Excel export, createdDirPath names the Excel folder. The PDF exports below set
        // it to the PDF folder, which is why menu() reads the preference anew for each file.
        assertTrue(new File(PreferenceClass.getStringPreferences(print, "createdDirPath")).getPath().endsWith("DAILYACCOUNTS/SUMMARRY EXCEL"));
        // With white space gone, a rate runs straight into its amounts: "18" followed by 100.00,
        // 9.00, 9.00, 0.00 and 118.00.
        has(pdf(print, R.id.menu_print), "18100.009.009.000.00118.00", "28" + "1000.000.000.00280.001280.00", "0%250.000.00250.00");
        has(pdf(print, R.id.menu_share), "0.25400.000.500.500.00401.00");
        assertTrue(PreferenceClass.getStringPreferences(print, "createdDirPath").endsWith("DAILYACCOUNTS/SUMMARRY PDF"));
    }

    // ------------------------------------------------------------ records made by the app's own screens

    /** An invoice through the customer list and the create screen: goods name and quantity pairs. */
    private static void invoiceByScreen(int type, int customerRow, String number, String... goodsQty) throws Exception {
        // Type 0 picks the sale create screen below and anything else the purchase one. The same
        // value is stored in sale_purchase_customer_type before the customer list is built.
        PreferenceClass.setIntegerPreference(RuntimeEnvironment.getApplication(), "sale_purchase_customer_type", type);
        CustomerListSaleActivity customers = Robolectric.buildActivity(CustomerListSaleActivity.class).setup().get();
        // customerRow is an adapter position in the customer list; its click must start the chosen
        // create screen.
        list(customers, R.id.rv_customerList).findViewHolderForAdapterPosition(customerRow).itemView.performClick();
        Class<? extends Activity> create = type == 0 ? CreateSaleInvoiceActivity.class : CreatePurchaseInvoiceActivity.class;
        Activity screen = openStarted(customers, create);
        ((EditText) screen.findViewById(R.id.edt_invoice)).setText(number);
        ViewGroup rows = screen.findViewById(R.id.linearLayoutAddView);
        // goodsQty is read in pairs of goods name then quantity. Each pair after the first adds a
        // row with tv_addView, and pair n fills row n / 2.
        for (int n = 0; n < goodsQty.length; n += 2) {
            if (n > 0) screen.findViewById(R.id.tv_addView).performClick();
            View row = rows.getChildAt(n / 2);
            AutoCompleteTextView goods = row.findViewById(R.id.autoCompleteTextView1);
            StandIn.waitFor(() -> goods.getAdapter().getCount() > 0); // the goods list has come
            // Chooses the goods by name from the drop-down so the app's own selection handling
            // fills the row.
            Screens.pickFromDropDown(goods, goodsQty[n]);
            ((EditText) row.findViewById(R.id.edt_quntity)).setText(goodsQty[n + 1]);
        }
        // Saves, then waits until the screen finishes, which only a completed save is expected to
        // do; otherwise waitFor times out.
        screen.findViewById(R.id.btn_saveInvoice).performClick();
        StandIn.waitFor(screen::isFinishing);
    }

    private static JSONObject ask(Session s, String method) throws Exception {
        // The screen-made records are queried for the current year and month rather than M, both
        // sent as strings. Only the response's details object is returned.
        LocalDate now = LocalDate.now();
        return s.call(method, new JSONObject().put("year", "" + now.getYear()).put("month", "" + now.getMonthValue())).getJSONObject("details");
    }

    /** A rate-wise section as "ratio value value ...;" per row, the values in the row's order. */
    private static String section(JSONObject d, String key) throws Exception {
        // Each row is written as gst_ratio as it stands followed by " value" for every other key,
        // in the order the row object yields its keys, and ends with ";". Every key but gst_ratio
        // must hold a number; an empty section gives the empty string.
        StringBuilder b = new StringBuilder();
        JSONArray a = d.getJSONArray(key);
        for (int n = 0; n < a.length(); n++) {
            JSONObject r = a.getJSONObject(n);
            for (Iterator<String> k = r.keys(); k.hasNext(); ) {
                String x = k.next();
                b.append(x.equals("gst_ratio") ? r.getString(x) : " " + r.getDouble(x));
            }
            b.append(';');
        }
        return b.toString();
    }

    @Test
    public void serverMonthlyAndRateWiseTotalsOfScreenRecords() throws Exception {
        // The test starts from a fresh session, so only the records made here are counted.
        s = Session.start();
        // Creates two customers directly: a local registered one and an other-state unregistered
        // one, each with a credit limit high enough for the invoices.
        for (String[] c : new String[][]{{"1", "Alpha Stores", "GUJARAT", "24AAAAA0000A1Z5"}, {"2", "Beta Mart", "MAHARASHTRA", null}}) {
            s.call("addChildUserInfo", new JSONObject().put("mobile", "97" + s.mobile.substring(2, 9) + c[0]).put("name", c[1]).put("company_name", c[1]).put("reg_state", c[2])
                    .put("reg_city", "City").put("register_gst", c[3] == null ? "N" : "Y").put("gst_number", c[3]).put("credit_limit", "100000"));
        }
        // Creates three goods, each with one price for sale and purchase, a rate string and 50 in
        // stock.
        for (String[] g : new String[][]{{"Soap", "100", "18%"}, {"Rice", "50", "0%"}, {"Oil", "200", "12%"}}) {
            s.call("goodsDetails", new JSONObject().put("name", g[0]).put("udm", "PCS").put("sale_price", g[1]).put("purchase_price", g[1])
                    .put("sale_tax_inclusive", g[2]).put("pur_tax_inclusive", g[2]).put("balance_instock", "50"));
        }
        // Sale 1 goes to list row 0 with 2 Soap (200) and 1 Rice (50). Sale 2 goes to row 1 with 1
        // Oil (200). Purchase 5 comes from row 1 with 2 Oil (400) and 2 Rice (100). The rows are
        // expected in the list's company order.
        invoiceByScreen(0, 0, "1", "Soap", "2", "Rice", "1");
        invoiceByScreen(0, 1, "2", "Oil", "1");
        invoiceByScreen(1, 1, "5", "Oil", "2", "Rice", "2");

        JSONObject register = ask(s, "getSellInvoicesMonthlyDetail");
        JSONArray lines = register.getJSONArray("invoices"); // Rice was sent with gst_ratio "0": it is in the "" (0 %) column
        assertEquals(3, lines.length());
        // Each line's gst_ratio must be empty exactly when its goods is Rice.
        for (int n = 0; n < 3; n++) assertEquals(lines.getJSONObject(n).getString("goods_name").equals("Rice"), lines.getJSONObject(n).getString("gst_ratio").isEmpty());
        // Taxable is 200 + 50 + 200 = 450. Tax is 36 at 18 (18% of 200) and 24 at 12. The total is
        // 450 + 36 + 24 = 510.
        assertEquals("450.0 510.0 0.0 36.0 24.0", register.getString("grand_total_of_taxable_value") + " " + register.getString("grand_total_of_amount")
                + " " + register.getString("total_of_0") + " " + register.getString("total_of_18") + " " + register.getString("total_of_12"));
        JSONObject sales = ask(s, "getSellInvoiceAccordingToGstRatio");
        // The local registered customer has Rice 50 at 0, and Soap 200 at 18 with CGST 18 and SGST
        // 18, totalling 236.
        assertEquals("0 50.0 0.0 0.0 0.0 50.0;18 200.0 18.0 18.0 0.0 236.0;", section(sales, "local_registered"));
        // The other-state customer's Oil is charged only IGST: 24 on 200, totalling 224.
        assertEquals("12 200.0 0.0 0.0 24.0 224.0;", section(sales, "other_state_unregistered"));
        assertEquals("", section(sales, "local_unregistered") + section(sales, "other_state_registered"));
        JSONObject purchases = ask(s, "getPurchaseInvoiceAccordingToGstRatio");
        // Both purchase lines come from the other-state unregistered party: Rice 2 × 50 = 100
        // untaxed, and Oil 2 × 200 = 400 with IGST 48, totalling 448.
        assertEquals("0 100.0 0.0 0.0 0.0 100.0;12 400.0 0.0 0.0 48.0 448.0;", section(purchases, "other_state_unregistered"));
        register = ask(s, "getPurchaseMonthlyDetail");
        // Taxable is 100 + 400 = 500, and the total is 548 once the 48 tax is added.
        assertEquals("500.0 548.0 0.0 48.0", register.getString("grand_total_of_taxable_value") + " " + register.getString("grand_total_of_amount")
                + " " + register.getString("total_of_0") + " " + register.getString("total_of_12"));
        // The category is created before the expense screen is built, so its spinner can list it.
        s.call("setCategory", new JSONObject().put("category_name", "Rent"));
        AddExpensesActivity expense = Robolectric.buildActivity(AddExpensesActivity.class).setup().get();
        Spinner category = expense.findViewById(R.id.sp_Expense_Category);
        StandIn.waitFor(() -> category.getCount() > 2); // the categories have come
        // The final assertion expects category position 1 and rate position 6 together to produce
        // a single registered row at rate 18.
        category.setSelection(1);
        ((Spinner) expense.findViewById(R.id.sp_gstPercentage)).setSelection(6);
        // Idles the main looper so the spinner listeners run before the fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) expense.findViewById(R.id.edt_expense_description)).setText("Power");
        ((EditText) expense.findViewById(R.id.edt_itemName)).setText("Electricity");
        ((EditText) expense.findViewById(R.id.edt_quantity)).setText("2");
        ((EditText) expense.findViewById(R.id.edt_unit_price)).setText("500");
        // Quantity 2 times unit price 500 gives 1000 taxable; at 18 that is 180 tax, 1180 in all.
        // Saving must finish the screen.
        expense.findViewById(R.id.btn_saveExpense).performClick();
        StandIn.waitFor(expense::isFinishing);
        JSONObject expenses = ask(s, "getExpensesAccordingToGstRatio");
        // The only expense row must appear under registered, and the unregistered section must be
        // empty.
        assertEquals("18 1000.0 180.0 1180.0;", section(expenses, "registered") + section(expenses, "unregistered"));
    }
}
