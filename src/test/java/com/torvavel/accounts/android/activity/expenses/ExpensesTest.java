/*
 * Drives the expenses screens under Robolectric against StandIn and checks each result on screen
 * and again through the Session. Before each test a Session is started, and categories and
 * expenses are seeded through Session calls. Screens are then built, typed into and clicked.
 * Screens fill in later, so tests wait with StandIn.waitFor for a row count or a filled text, and
 * call idle() after spinner selections before checking. Small helpers join view texts or JSON
 * fields with "|" so that one assertEquals covers several values. Across tests, taxable is the sum
 * of quantity times unit price, tax is taxable times the GST percentage, and total is their sum.
 */
package com.torvavel.accounts.android.activity.expenses;

import static com.torvavel.accounts.android.Screens.nextStarted;
import static com.torvavel.accounts.android.Screens.openStarted;
import static com.torvavel.accounts.android.StandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.torvavel.accounts.android.DashBoardActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.Session;
import com.torvavel.accounts.android.StandIn;
import com.torvavel.accounts.android.util.PreferenceClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Expenses through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    /**
     * Set again by signUp before every test; all seeding and server read-backs in this class go
     * through it.
     */
    private Session s;

    @Before
    public void signUp() throws Exception {
        // Runs ahead of Session.start() on every test, and tests assume no expenses exist until
        // they seed some; the final "No record found" check in checksStopTheSave relies on that.
        StandIn.store();
        s = Session.start();
    }

    /** One expense of one item at the stand-in; returns its id. */
    private int expense(int cat, String date, String desc, String gst, double taxable, double tax) throws Exception {
        // Wraps the values in a single item with quantity 1 and unit price and amount both equal
        // to taxable, so the item sum matches taxable_amount; for 1000 the item carries "1000.0",
        // since the double is joined to a string.
        return expense(cat, date, desc, gst, taxable, tax, new JSONArray().put(new JSONObject().put("expenses_name", desc)
                .put("quantity", "1").put("unit_price", "" + taxable).put("amount", "" + taxable)));
    }

    /** One expense of the given items at the stand-in; returns its id. */
    private int expense(int cat, String date, String desc, String gst, double taxable, double tax, JSONArray items) throws Exception {
        // Amounts go as strings and total is computed here as taxable + tax, so 1000 and 180 give
        // "1180.0". The id is read from the response's details object, and a missing key makes
        // getInt throw, which fails the test.
        return s.call("setExpenses", new JSONObject().put("category_id", cat).put("expenses_date", date)
                .put("description", desc).put("GST_percentage", gst).put("taxable_amount", "" + taxable)
                .put("tax_amount", "" + tax).put("total_amount", "" + (taxable + tax)).put("payment_type", "Cash")
                .put("reference_number", "R1").put("photo", "photo").put("items", items))
                .getJSONObject("details").getInt("id");
    }

    /**
     * Reads one month's detail for all categories through the empty category_id. Year and month go
     * as strings with the month counted from 1, so month(2024, 3) covers expenses dated
     * "2024-03-05".
     */
    private JSONObject month(int year, int month) throws Exception {
        return s.call("getExpensesMonthlyDetail", new JSONObject().put("year", "" + year).put("month", "" + month)
                .put("category_id", "")).getJSONObject("details");
    }

    /** The texts of the views, joined by "|". */
    private static String text(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        // Separators go only between texts, so views showing "1" and "2" give "1|2". A view that
        // is not a TextView makes the cast throw.
        for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
        return b.toString();
    }

    /**
     * Joins JSON values the same way; getString throws JSONException on a missing key, so a
     * renamed server field fails the assertion instead of comparing blanks.
     */
    private static String fields(JSONObject o, String... keys) throws Exception {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(b.length() > 0 ? "|" : "").append(o.getString(k));
        return b.toString();
    }

    /**
     * Searches from the window's decor view, so any view in the window can be reached, not only
     * those under the content view.
     */
    private static String text(Activity a, int... ids) {
        return text(a.getWindow().getDecorView(), ids);
    }

    /**
     * Sets the text directly without key events; text watchers still fire on setText, which is how
     * the totals in taxAndTotals update after each call.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // The idle() call lets work posted by the selection, such as the item-selected callback,
        // run before the caller checks its effect.
        idle();
    }

    private static RecyclerView rows(Activity a, int id, int count) throws InterruptedException {
        // Waits for exactly count laid-out children, so extra rows also fail the wait. The view is
        // null-checked because it may not be inflated yet, as on the dashboard just after
        // ll_expenses is clicked.
        StandIn.waitFor(() -> a.findViewById(id) != null && ((ViewGroup) a.findViewById(id)).getChildCount() == count);
        return a.findViewById(id);
    }

    /** Types name, quantity and unit price into the last item row added by tv_add_row. */
    private static void dynamicRow(Activity a, String name, String qty, String price) {
        ViewGroup rows = a.findViewById(R.id.ll_edtItemDynamic);
        // The newest row is the container's last child. Its first three children are taken as
        // name, quantity and unit price in that order, so the row layout must keep that child
        // order.
        ViewGroup row = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
        ((TextView) row.getChildAt(0)).setText(name);
        ((TextView) row.getChildAt(1)).setText(qty);
        ((TextView) row.getChildAt(2)).setText(price);
    }

    private static AddExpensesActivity addScreen(int categories) throws InterruptedException {
        // setup() takes the screen through create, start and resume before the categories are
        // awaited.
        AddExpensesActivity a = Robolectric.buildActivity(AddExpensesActivity.class).setup().get();
        Spinner cat = a.findViewById(R.id.sp_Expense_Category);
        // The adapter holds the categories plus two entries: the first entry and "Add New
        // Category" at the end. With no categories the count is 2 and position 1 is "Add New
        // Category", as addCategory uses.
        StandIn.waitFor(() -> cat.getAdapter().getCount() == categories + 2);
        idle();
        return a;
    }

    /**
     * Order is total quantity, subtotal, tax, total; rows of 2 × 50 and 3 × 20 at 18% give
     * "5.00|160.00|28.80|188.80".
     */
    private static String totals(Activity a) {
        return text(a, R.id.tvTotal_Qty, R.id.tvSub_Toatal, R.id.edt_expense_Tax_Amount, R.id.edt_expense_Total_Amount);
    }

    /** The details screen of an expense as ExpensesViewActivity opens it, loaded. */
    private ExpensesDetailesActivity details(int id) throws Exception {
        // Both preferences are written before the activity is built, so they are already set when
        // setup() runs its lifecycle; the category list is stored as the getCategory JSON array in
        // text form.
        PreferenceClass.setStringPreference(RuntimeEnvironment.getApplication(), "CategoryDetails",
                s.call("getCategory", null).getJSONArray("details").toString());
        PreferenceClass.setStringPreference(RuntimeEnvironment.getApplication(), "expenses_id", "" + id);
        ExpensesDetailesActivity d = Robolectric.buildActivity(ExpensesDetailesActivity.class,
                new Intent().putExtra("expenses_id", "" + id)).setup().get();
        // A filled txtTotalAmount marks the expense as loaded; callers read other fields only
        // after this wait.
        StandIn.waitFor(() -> !text(d, R.id.txtTotalAmount).isEmpty());
        return d;
    }

    // Dashboard → Expenses: month rows summed from the stored expenses; a row opens the month, the FAB adds
    @Test
    public void browseMonthlyExpenses() throws Exception {
        // Two March expenses and one in January give two month rows.
        int rent = s.addCategory("Rent");
        expense(rent, "2024-03-05", "March rent", "18", 1000, 180);
        expense(rent, "2024-03-20", "Water", "0", 50, 0);
        expense(rent, "2024-01-10", "January rent", "18", 1000, 180);
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        dash.findViewById(R.id.ll_expenses).performClick();
        // Three expenses make two rows: the March ones are summed into one row, and the newer
        // month comes first.
        RecyclerView rv = rows(dash, R.id.recyclerViewItem, 2);
        View row = rv.getChildAt(0);
        assertEquals("Mar-2024", text(row, R.id.txtExpensesMonth));
        // Taxable 1000 + 50 = 1050, tax 180 + 0 = 180, total 1050 + 180 = 1230.
        assertEquals("1050.00|180.00|1230.00",
                text(row, R.id.txtExpensesTaxableAmount, R.id.txtExpensesTax, R.id.txtExpenseTotalAmount));
        assertEquals("Jan-2024", text(rv.getChildAt(1), R.id.txtExpensesMonth));
        row.performClick();
        Intent next = nextStarted(dash, ExpensesViewActivity.class);
        // The month reaches ExpensesViewActivity as a JSON string extra, with month and year as
        // strings and the month counted from 1.
        JSONObject month = new JSONObject(next.getStringExtra("selected_month_year"));
        assertEquals("3-2024", month.getString("month") + "-" + month.getString("year"));
        dash.findViewById(R.id.floating_add_expenses).performClick();
        nextStarted(dash, AddExpensesActivity.class);
    }

    // filter icon → ActivityExpensesFilter: no choice is refused, a category narrows the list, back clears it
    @Test
    public void filterByCategory() throws Exception {
        int rent = s.addCategory("Rent"), travel = s.addCategory("Travel");
        expense(rent, "2024-03-05", "March rent", "18", 1000, 180);
        // Travel's only expense is in February, so filtering by Travel (position 2) leaves a
        // single Feb-2024 row.
        expense(travel, "2024-02-07", "Taxi", "5", 200, 10);
        ActivityController<DashBoardActivity> c = Robolectric.buildActivity(DashBoardActivity.class).setup();
        DashBoardActivity dash = c.get();
        dash.findViewById(R.id.ll_expenses).performClick();
        RecyclerView rv = rows(dash, R.id.recyclerViewItem, 2);
        dash.findViewById(R.id.imv_filter).performClick();
        ActivityExpensesFilter filter = openStarted(dash, ActivityExpensesFilter.class);
        Spinner sp = filter.findViewById(R.id.sp_Expense_Category);
        StandIn.waitFor(() -> sp.getAdapter() != null);
        idle();
        assertEquals("Travel", sp.getAdapter().getItem(2)); // prompt, Rent, Travel, None
        filter.findViewById(R.id.btn_applyFilter).performClick();
        // Applying with no category chosen keeps the filter open with the Select_Category toast.
        assertEquals(filter.getString(R.string.Select_Category), ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
        select(filter, R.id.sp_Expense_Category, 2);
        filter.findViewById(R.id.btn_applyFilter).performClick();
        assertTrue(filter.isFinishing());
        // The test pauses and resumes the dashboard so it loads again with the filter, then waits
        // for the narrowed list.
        c.pause().resume();
        StandIn.waitFor(() -> rv.getChildCount() == 1);
        assertEquals("Feb-2024", text(rv.getChildAt(0), R.id.txtExpensesMonth));

        // A fresh filter screen's back button clears the choice made on the earlier one, so the
        // test expects the choice to outlive the screen that made it. Resuming again brings back
        // both months.
        ActivityExpensesFilter again = Robolectric.buildActivity(ActivityExpensesFilter.class).setup().get();
        again.findViewById(R.id.imgBack).performClick();
        assertTrue(again.isFinishing());
        c.pause().resume();
        StandIn.waitFor(() -> rv.getChildCount() == 2);
    }

    // category, picked date, description, two item rows, GST, payment type, reference → setExpenses
    @Test
    public void addExpense() throws Exception {
        s.addCategory("Rent");
        // Stationery is the second category, so it sits at spinner position 2, after the first
        // entry and Rent.
        int stationery = s.addCategory("Stationery");
        AddExpensesActivity a = addScreen(2);
        select(a, R.id.sp_Expense_Category, 2);
        a.findViewById(R.id.edt_expense_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March and the saved date is 2024-03-05.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(a, R.id.edt_expense_description, "Office supplies");
        // The fixed first row takes Paper at 2 × 50 = 100; tv_add_row then adds a dynamic row for
        // Pens at 3 × 20 = 60.
        type(a, R.id.edt_itemName, "Paper");
        type(a, R.id.edt_quantity, "2");
        type(a, R.id.edt_unit_price, "50");
        a.findViewById(R.id.tv_add_row).performClick();
        dynamicRow(a, "Pens", "3", "20");
        select(a, R.id.sp_gstPercentage, 6); // 18%
        // Position 1 of the payment type spinner is stored as "Cheque".
        select(a, R.id.sp_payment_type, 1);
        type(a, R.id.edt_ref_no, "CHQ-77");
        a.findViewById(R.id.btn_saveExpense).performClick();
        // The test waits for the screen to finish before reading the server, so the save has gone
        // through.
        StandIn.waitFor(a::isFinishing);
        assertEquals("Expense added successfully", ShadowToast.getTextOfLatestToast());

        JSONObject e = month(2024, 3).getJSONArray("data").getJSONObject(0).getJSONObject("expenses");
        assertEquals(stationery, e.getInt("category_id"));
        // Taxable 100 + 60 = 160, tax 160 × 18% = 28.8, total 188.8; the date comes back with a
        // time part added.
        assertEquals("2024-03-05 00:00:00|Office supplies|18|Cheque|CHQ-77|160.0|28.8|188.8", fields(e, "expenses_date",
                "description", "GST_percentage", "payment_type", "reference_number", "taxable_amount", "tax_amount",
                "total_amount"));
        JSONArray items = s.call("getExpensesByExpensesId", new JSONObject().put("expenses_id", e.getInt("id")))
                .getJSONArray("details").getJSONObject(0).getJSONArray("expenses_items");
        assertEquals(2, items.length());
        // The fixed row's quantity is stored formatted as "2.00", while the added row keeps the
        // typed "3"; both amounts carry two decimals.
        assertEquals("Paper|2.00|100.00", fields(items.getJSONObject(0), "expenses_name", "quantity", "amount"));
        assertEquals("Pens|3|60.00", fields(items.getJSONObject(1), "expenses_name", "quantity", "amount"));
    }

    // "Add New Category" → dialog: an empty name is refused; the new category is listed and can be chosen
    @Test
    public void addCategory() throws Exception {
        AddExpensesActivity a = addScreen(0);
        select(a, R.id.sp_Expense_Category, 1); // Add New Category
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With the name empty, the dialog stays open and shows the Expense_Name toast.
        dialog.findViewById(R.id.btn_addCategory).performClick();
        assertEquals(a.getString(R.string.Expense_Name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.edt_expense_category_name)).setText("Fuel");
        dialog.findViewById(R.id.btn_addCategory).performClick();
        Spinner cat = a.findViewById(R.id.sp_Expense_Category);
        // The adapter grows from 2 to 3: the first entry, Fuel, then "Add New Category", which
        // stays last.
        StandIn.waitFor(() -> cat.getAdapter().getCount() == 3);
        idle();
        assertEquals("Category added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Fuel", cat.getAdapter().getItem(1));
        assertEquals("Add New Category", cat.getAdapter().getItem(2));

        // Position 1 is now Fuel. No GST is chosen, so the total is 10 × 90 = 900.
        select(a, R.id.sp_Expense_Category, 1);
        type(a, R.id.edt_itemName, "Diesel");
        type(a, R.id.edt_quantity, "10");
        type(a, R.id.edt_unit_price, "90");
        a.findViewById(R.id.btn_saveExpense).performClick();
        StandIn.waitFor(a::isFinishing);
        // Fuel is the only category, so it comes first in getCategory; its id filters
        // getExpensesMonthlyList, with both dates empty.
        JSONObject mine = s.call("getCategory", null).getJSONArray("details").getJSONObject(0);
        JSONObject saved = s.call("getExpensesMonthlyList", new JSONObject().put("category_id", mine.getString("id"))
                .put("fromdate", "").put("todate", "")).getJSONObject("details").getJSONArray("expenses")
                .getJSONObject(0);
        assertEquals("Fuel 900.00", mine.getString("category_name") + " " + saved.getString("total_amount"));
    }

    // a month's expenses with totals; the search narrows them by description; a row opens the expense
    @Test
    public void browseMonthAndSearch() throws Exception {
        int rent = s.addCategory("Rent");
        expense(rent, "2024-03-05", "March rent", "18", 1000, 180);
        int water = expense(rent, "2024-03-20", "Water bill", "0", 50, 0);
        expense(rent, "2024-04-02", "April rent", "18", 1000, 180);
        // The extra has the JSON shape the dashboard sends, month 3 of 2024, so April's expense is
        // left out.
        ExpensesViewActivity v = Robolectric.buildActivity(ExpensesViewActivity.class, new Intent()
                .putExtra("selected_month_year", "{\"month\":\"3\",\"year\":\"2024\"}")).setup().get();
        RecyclerView rv = rows(v, R.id.recyclerViewItems, 2);
        assertEquals("Expenses March-2024", text(v, R.id.actionbar_title));
        assertEquals("1050.00|180.00|1230.00",
                text(v, R.id.tv_totalTaxableAmount, R.id.tvTotalTax, R.id.tvAmountTotalAmount));
        // Row 1 is March rent, after Water bill in row 0, so the later date comes first; its
        // amount is 1000 + 180 = 1180.
        assertEquals("Rent\n05-03-2024", text(rv.getChildAt(1), R.id.tv_itemName));
        assertEquals("1180.00", text(rv.getChildAt(1), R.id.tv_amount));

        assertEquals(View.VISIBLE, v.findViewById(R.id.floating_search).getVisibility());
        v.findViewById(R.id.floating_search).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.edt_search).getVisibility());
        // Upper-case WATER still matches "Water bill", so the search ignores case; only one item
        // remains in the adapter.
        type(v, R.id.edt_search, "WATER");
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("50.00", text(rv.getChildAt(0), R.id.tv_amount));
        rv.getChildAt(0).performClick();
        // The chosen expense's id is passed as a string extra.
        assertEquals("" + water, nextStarted(v, ExpensesDetailesActivity.class).getStringExtra("expenses_id"));
    }

    // the expense with its items; the PDF button writes a real PDF and opens it through the FileProvider
    @Test
    public void viewExpenseAndSavePdf() throws Exception {
        int id = expense(s.addCategory("Rent"), "2024-03-05", "March rent", "18", 1000, 180);
        ExpensesDetailesActivity d = details(id);
        // The title shows the date as day-month-year. The totals below are GST 18%, tax 180, total
        // 1180 and taxable 1000.
        assertEquals("05-03-2024", text(d, R.id.actionbar_title));
        assertEquals("Category: Rent", text(d, R.id.tvExpenseCategory));
        assertEquals("Description: March rent", text(d, R.id.tv_ExpenseDes));
        assertEquals("18%|180.00|1180.00|1000.00",
                text(d, R.id.txtGSTPer, R.id.txtTax, R.id.txtTotalAmount, R.id.tvAmountTotalSet));
        rows(d, R.id.recyclerViewItems, 1);

        // External storage is marked mounted before the click, and the PDF is later read from the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        d.findViewById(R.id.imgvw_pdf).performClick();
        Intent view = shadowOf(d).getNextStartedActivity();
        assertNotNull("no viewer started", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(".com.torvavel.accounts.android", uri.getAuthority());
        // The viewer gets read access to the content URI through this flag rather than through a
        // file path.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the viewer finds the file through the manifest's FileProvider
        Robolectric.buildContentProvider(FileProvider.class).create(d.getPackageManager().resolveContentProvider(uri.getAuthority(), 0));
        String name;
        // The query on the content URI returns the file's display name, which is then used to find
        // the file in external storage.
        try (Cursor c = d.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            name = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
        PdfReader pdf = new PdfReader(new File(Environment.getExternalStorageDirectory(), name).getPath());
        assertEquals(1, pdf.getNumberOfPages());
        // Page 1's resource dictionary lists its XObjects; exactly one image must appear there.
        PdfDictionary images = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        assertEquals("the screen snapshot", 1, images.size());
    }

    // Edit from the details screen: an empty description is refused; the edit shows in the month's list
    @Test
    public void editExpense() throws Exception {
        int id = expense(s.addCategory("Rent"), "2024-03-05", "March rent", "18", 1000, 180);
        ExpensesDetailesActivity d = details(id);
        d.findViewById(R.id.tvEditExpenses).performClick();
        EditExpensesItemActivity e = openStarted(d, EditExpensesItemActivity.class);
        Spinner cat = e.findViewById(R.id.sp_Expense_Category);
        // The edit screen's category spinner holds only the one category, with no first entry or
        // "Add New Category".
        StandIn.waitFor(() -> cat.getAdapter() != null && cat.getAdapter().getCount() == 1);
        RecyclerView items = rows(e, R.id.recyclerViewItems, 1);
        // The fields come from the stored expense: the date as day-month-year, GST as "18%", and
        // the category by name.
        assertEquals("05-03-2024|March rent|18%|Rent", text(e, R.id.edt_expense_date, R.id.edt_expense_description)
                + "|" + ((Spinner) e.findViewById(R.id.sp_gstPercentage)).getSelectedItem() + "|"
                + cat.getSelectedItem());

        // An empty description blocks the save with the Expense_Des toast and keeps the screen
        // open.
        type(e, R.id.edt_expense_description, "");
        e.findViewById(R.id.btn_saveExpense).performClick();
        assertEquals(e.getString(R.string.Expense_Des), ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());

        type(e, R.id.edt_expense_description, "March and April rent");
        ((TextView) items.getChildAt(0).findViewById(R.id.edt_unit_price)).setText("."); // a price or amount begun with a point
        ((TextView) items.getChildAt(0).findViewById(R.id.edt_unit_price)).setText("1000");
        ((TextView) items.getChildAt(0).findViewById(R.id.edt_amount)).setText(".");
        ((TextView) items.getChildAt(0).findViewById(R.id.edt_quantity)).setText("2");
        // After the lone point in the amount, quantity 2 at price 1000 gives subtotal 2000, tax
        // 2000 × 18% = 360 and total 2360.
        idle();
        assertEquals("2000.00|360.00|2360.00",
                text(e, R.id.tvSub_Toatal, R.id.edt_expense_Tax_Amount, R.id.edt_expense_Total_Amount));
        e.findViewById(R.id.btn_saveExpense).performClick();
        StandIn.waitFor(e::isFinishing);
        assertEquals("Expense updated successfully", ShadowToast.getTextOfLatestToast());

        ExpensesViewActivity v = Robolectric.buildActivity(ExpensesViewActivity.class, new Intent()
                .putExtra("selected_month_year", "{\"month\":\"3\",\"year\":\"2024\"}")).setup().get();
        View row = rows(v, R.id.recyclerViewItems, 1).getChildAt(0);
        // In the month list's row, tv_quantity, tv_unit_price and tv_amount show taxable, tax and
        // total.
        assertEquals("2000.00|360.00|2360.00", text(row, R.id.tv_quantity, R.id.tv_unit_price, R.id.tv_amount));
        JSONArray stored = s.call("getExpensesByExpensesId", new JSONObject().put("expenses_id", id))
                .getJSONArray("details").getJSONObject(0).getJSONArray("expenses_items");
        assertEquals(1, stored.length());
        // getDouble with a 0.001 margin accepts the quantity whether it is stored as "2" or
        // "2.00".
        assertEquals(2, stored.getJSONObject(0).getDouble("quantity"), 0.001);
        assertEquals("March and April rent", month(2024, 3).getJSONArray("data").getJSONObject(0)
                .getJSONObject("expenses").getString("description"));
    }

    // a row holder bound again to another item, as the list recycles it, leaves the first item's values alone
    // and the list keeps one object per item
    @Test
    public void editRowsKeepTheirItemsWhenAHolderIsRebound() throws Exception {
        JSONArray items = new JSONArray();
        for (String name : new String[]{"Paper", "Pens"})
            items.put(new JSONObject().put("expenses_name", name).put("quantity", "1").put("unit_price", "10").put("amount", "10"));
        // Two items at 1 × 10 make taxable 20 with 0% GST.
        ExpensesDetailesActivity d = details(expense(s.addCategory("Office"), "2024-03-05", "Stationery", "0", 20, 0, items));
        d.findViewById(R.id.tvEditExpenses).performClick();
        EditExpensesItemActivity e = openStarted(d, EditExpensesItemActivity.class);
        RecyclerView list = rows(e, R.id.recyclerViewItems, 2);
        // Binding the holder shown for position 0 to position 1 imitates recycling; the item
        // object for position 0 must not take on the values of Pens.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        assertEquals("Paper|1|10|10", fields(e.lstItemDetails.get(0), "expenses_name", "quantity", "unit_price", "amount"));
        // Still two entries, so rebinding adds no item.
        assertEquals(2, e.lstItemDetails.size());
    }

    // the add screen's amount, tax and total as rows, GST and row removal change
    @Test
    public void taxAndTotals() throws Exception {
        AddExpensesActivity a = addScreen(0);
        type(a, R.id.edt_itemName, "Paper");
        type(a, R.id.edt_quantity, "2");
        type(a, R.id.edt_unit_price, "50");
        // The amount 2 × 50 = 100 shows as soon as the price is typed.
        assertEquals("100.00", text(a, R.id.edt_amount));
        assertEquals("2.00|100.00|0.00|100.00", totals(a));
        type(a, R.id.edt_quantity, "3"); // a changed quantity without GST changes the total too
        assertEquals("3.00|150.00|0.00|150.00", totals(a));
        type(a, R.id.edt_quantity, "2");
        select(a, R.id.sp_gstPercentage, 6); // 18%
        // 100 × 18% = 18, total 118.
        assertEquals("18.00|118.00", text(a, R.id.edt_expense_Tax_Amount, R.id.edt_expense_Total_Amount));
        a.findViewById(R.id.tv_add_row).performClick();
        dynamicRow(a, "Pens", "3", "20");
        // Quantities 2 + 3 = 5, subtotal 100 + 60 = 160, tax 160 × 18% = 28.80, total 188.80.
        assertEquals("5.00|160.00|28.80|188.80", totals(a));
        select(a, R.id.sp_gstPercentage, 1); // 0%
        assertEquals("160.00|0.00|160.00",
                text(a, R.id.tvSub_Toatal, R.id.edt_expense_Tax_Amount, R.id.edt_expense_Total_Amount));
        select(a, R.id.sp_gstPercentage, 3); // 3%
        // 160 × 3% = 4.80, total 164.80.
        assertEquals("4.80|164.80", text(a, R.id.edt_expense_Tax_Amount, R.id.edt_expense_Total_Amount));
        a.findViewById(R.id.tv_remove_row).performClick();
        // Removing the dynamic row leaves Paper only: 100 × 3% = 3.00, total 103.00, while the
        // fixed row stays.
        assertEquals("2.00|100.00|3.00|103.00", totals(a));
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.ll_edtItemDynamic)).getChildCount());
        assertEquals("Paper", text(a, R.id.edt_itemName));
    }

    // the add screen's checks: each stops the save with its message and nothing reaches the server
    @Test
    public void checksStopTheSave() throws Exception {
        s.addCategory("Rent");
        // One category gives three spinner entries: the first entry, Rent, then "Add New Category"
        // at position 2.
        AddExpensesActivity a = addScreen(1);
        View save = a.findViewById(R.id.btn_saveExpense);
        a.findViewById(R.id.tv_add_row).performClick();
        // tv_add_row is refused while the fixed row is empty, and no row is added.
        assertEquals(a.getString(R.string.Fill_Above_Field_First), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.ll_edtItemDynamic)).getChildCount());
        type(a, R.id.edt_itemName, "Paper");
        type(a, R.id.edt_quantity, "2");
        type(a, R.id.edt_unit_price, "50");
        save.performClick();
        // All item fields are filled but no category is chosen, so the toast is Expense_Name.
        assertEquals(a.getString(R.string.Expense_Name), ShadowToast.getTextOfLatestToast());
        select(a, R.id.sp_Expense_Category, 1);
        a.findViewById(R.id.tv_add_row).performClick();
        a.findViewById(R.id.tv_add_row).performClick(); // the new row is still empty
        assertEquals(a.getString(R.string.Fill_Above_Field_First), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_edtItemDynamic)).getChildCount());
        a.findViewById(R.id.tv_remove_row).performClick();
        // Each pair is a field and the message that leaving it empty must produce.
        int[][] blanks = {{R.id.edt_itemName, R.string.Expense_Goods_name}, {R.id.edt_quantity, R.string.Expense_qty},
                {R.id.edt_unit_price, R.string.Expense_Unti_Price}};
        for (int[] blank : blanks) {
            // Only one field is blank at a time: its text is kept and put back after the check, so
            // each save fails on that field alone.
            CharSequence kept = text(a, blank[0]);
            type(a, blank[0], "");
            save.performClick();
            assertEquals(a.getString(blank[1]), ShadowToast.getTextOfLatestToast());
            type(a, blank[0], kept.toString());
        }
        select(a, R.id.sp_Expense_Category, 2); // "Add New Category" chosen at save: the dialog, no save
        ShadowDialog.getLatestDialog().dismiss();
        // Saving with "Add New Category" selected opens the category dialog again instead of
        // saving.
        save.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edt_expense_category_name));
        idle();
        assertFalse(a.isFinishing());
        // No expense reached the server, so the unfiltered list answers "No record found".
        assertEquals("No record found", s.call("getExpensesMonthlyList", new JSONObject().put("category_id", "")
                .put("fromdate", "").put("todate", "")).getString("message"));
    }
}
