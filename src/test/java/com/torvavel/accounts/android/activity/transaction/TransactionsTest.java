/*
 * Tests the receivables and payables screens on credit invoices seeded through a Session: the
 * dashboard's monthly list, the March 2030 list in TransactionDetailsActivity, and the payment
 * dialog that a row opens. seed stores two credit sales and one credit purchase, and march opens
 * the March list and waits for its two rows. answer and pay drive the dialog, and serverMonth
 * reads a month back from the server so a test can check what a dialog action stored. Each test
 * calls seed for its own session.
 */
package com.torvavel.accounts.android.activity.transaction;

import static com.torvavel.accounts.android.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvavel.accounts.android.DashBoardActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.Session;
import com.torvavel.accounts.android.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Receivables and payables: the monthly list, a month's transactions and recording a payment. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {
    /**
     * Expected ARGB text colours of an amount: green for a receivable, red for a payable.
     */
    private static final int GREEN = 0xFF2E7D32, RED = 0xFFC62828;
    private static int nextMobile = 0;

    private static int customer(Session s, String company) throws Exception {
        // A "7", then nine digits from the clock (100000000 plus the low eight digits of
        // nanoTime), then one counter digit; substring keeps the first ten characters.
        String mobile = "7" + (System.nanoTime() % 100000000L + 100000000L) + nextMobile++ % 10;
        // Every customer made here is Receivable. Beta still shows as payable, because that comes
        // from the invoice method (setPurchases), not from this type.
        return s.addCustomer(new JSONObject().put("is_exist", "0").put("mobile", mobile.substring(0, 10))
                .put("name", company.split(" ")[0]).put("company_name", company).put("customer_type", "Receivable")
                .put("current_balance", "0"));
    }

    private static void credit(Session s, String method, int customer, int no, String date, int days, int total)
            throws Exception {
        // A single item at the whole total with GST 0, so the amount owed equals the total.
        JSONObject item = new JSONObject().put("goods_name", "Rice").put("quantity", "1")
                .put("sale_price", total).put("purchase_price", total).put("gst_ratio", "0").put("total_amount", total);
        // Dates go in as yyyy-MM-dd, and the due date shown is date_invoice plus
        // credit_no_of_days; for example, 2030-03-05 + 20 gives 25-03-2030.
        s.callExpectingSuccess(method, new JSONObject().put("customer_id", customer).put("invoice_number", no)
                .put("date_invoice", date).put("sale_on", "Credit").put("credit_no_of_days", "" + days)
                .put("items", new JSONArray().put(item)).put("invoice_total_amount", "" + total));
    }

    /** Alpha owes 1180 (sale, due 25-03-2030) and 236 (sale, due 02-04-2030); the user owes Beta 590 (due 10-03-2030). */
    private static Session seed() throws Exception {
        Session s = Session.start();
        int alpha = customer(s, "Alpha Traders"), beta = customer(s, "Beta Supplies");
        credit(s, "setSellInvoice", alpha, 1, "2030-03-05", 20, 1180);
        // Zero credit days makes it due on the invoice date, which puts it in April.
        credit(s, "setSellInvoice", alpha, 2, "2030-04-02", 0, 236);
        credit(s, "setPurchases", beta, 7, "2030-03-01", 9, 590);
        return s;
    }

    private static TransactionDetailsActivity march() throws Exception {
        // The month and year go as strings in a JSON extra, as the dashboard row sends them.
        Intent i = new Intent().putExtra("transaction_details_object", "{\"month\":\"3\",\"year\":\"2030\"}");
        TransactionDetailsActivity a = Robolectric.buildActivity(TransactionDetailsActivity.class, i).setup().get();
        // March holds Beta's purchase and Alpha's first sale, so two rows mean the list has
        // loaded.
        StandIn.waitFor(() -> rows(a).getAdapter() != null && shows(a, 2));
        return a;
    }

    private static RecyclerView rows(TransactionDetailsActivity a) {
        return a.findViewById(R.id.rv_trans_payble);
    }

    private static boolean shows(TransactionDetailsActivity a, int n) {
        // Both counts must match, the adapter's items and the laid-out children, because the tests
        // read rows with getChildAt.
        return rows(a).getAdapter().getItemCount() == n && rows(a).getChildCount() == n;
    }

    /** Taps the row (which empties date and amount) and answers "payment done?" and the payment type. */
    private static Dialog answer(TransactionDetailsActivity a, int row, boolean received, int type) {
        // Cleared so that any toast read afterwards came from this tap.
        ShadowToast.reset();
        rows(a).getChildAt(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(received ? R.id.rbYesTransaction : R.id.rbNoTransaction)).setChecked(true);
        ((Spinner) d.findViewById(R.id.spPaymentType)).setSelection(type);
        // Runs posted UI updates so the part-payment fields have shown or hidden before the caller
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** As answer, then types the date and paid amount (null: left empty) and taps Update. */
    private static Dialog pay(TransactionDetailsActivity a, int row, boolean received, int type, String date, String paid) {
        Dialog d = answer(a, row, received, type);
        if (date != null) ((TextView) d.findViewById(R.id.edtSetPaymentDate)).setText(date);
        if (paid != null) ((TextView) d.findViewById(R.id.edtSetPartPayment)).setText(paid);
        d.findViewById(R.id.btnUpdateTransaction).performClick();
        return d;
    }

    private static JSONArray serverMonth(Session s, int month) throws Exception {
        // The server's rows for one 2030 month; each row's tracation object holds the current
        // balance and the due date.
        return s.call("getMonthlyTracationDetail", new JSONObject().put("year", "2030").put("month", "" + month))
                .getJSONObject("details").getJSONArray("data");
    }

    @Test
    public void monthlyListShowsTotalsAndMonthsFromCreditInvoices() throws Exception {
        // Alpha's 1180 + 236 = 1416 receivable; Beta's 590 payable.
        seed();
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        dash.findViewById(R.id.ll_transactn).performClick();
        StandIn.waitFor(() -> dash.findViewById(R.id.recyclerViewTransaction) != null
                && ((RecyclerView) dash.findViewById(R.id.recyclerViewTransaction)).getChildCount() == 2);
        RecyclerView list = dash.findViewById(R.id.recyclerViewTransaction);
        assertEquals("Rs. 1416.00", text(dash, R.id.tv_totalReceivble));
        assertEquals("Rs. 590.00", text(dash, R.id.tv_totalPayble));
        // Newest month first: April holds only the 236 sale, and March holds 1180 and 590.
        View april = list.getChildAt(0), march = list.getChildAt(1);
        assertEquals("April-2030 236.00 0.00", text(april, R.id.tv_month) + " " + text(april, R.id.tv_receivable)
                + " " + text(april, R.id.tv_payable));
        assertEquals("March-2030 1180.00 590.00", text(march, R.id.tv_month) + " " + text(march, R.id.tv_receivable)
                + " " + text(march, R.id.tv_payable));
        march.performClick();
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(TransactionDetailsActivity.class.getName(), next.getComponent().getClassName());
        JSONObject row = new JSONObject(next.getStringExtra("transaction_details_object"));
        // The row passes month 3 and year 2030, the same extra that march() builds.
        assertEquals("3/2030", row.getString("month") + "/" + row.getString("year"));
    }

    @Test
    public void monthShowsEachCustomersAmountAndDueDate() throws Exception {
        seed();
        TransactionDetailsActivity a = march();
        assertEquals("March-Transactions", text(a, R.id.actionbar_title));
        assertEquals("Rs. 1180.00 Rs. 590.00", text(a, R.id.tv_totalReceivble) + " " + text(a, R.id.tv_totalPayble));
        // Beta, due 10-03, is listed before Alpha, due 25-03.
        View beta = rows(a).getChildAt(0), alpha = rows(a).getChildAt(1);
        assertEquals("Beta Supplies 590.00 10-03-2030", text(beta, R.id.tv_comapny_name) + " "
                + text(beta, R.id.tv_amount) + " " + text(beta, R.id.tv_due_date));
        assertEquals("Alpha Traders 1180.00 25-03-2030", text(alpha, R.id.tv_comapny_name) + " "
                + text(alpha, R.id.tv_amount) + " " + text(alpha, R.id.tv_due_date));
        // a purchase is payable (red), a sale receivable (green)
        assertEquals(RED, ((TextView) beta.findViewById(R.id.tv_amount)).getCurrentTextColor());
        assertEquals(GREEN, ((TextView) alpha.findViewById(R.id.tv_amount)).getCurrentTextColor());
    }

    @Test
    public void partPaymentLeavesTheBalanceWithTheNextDueDate() throws Exception {
        Session s = seed();
        TransactionDetailsActivity a = march();
        // Row 1 is Alpha's sale, answered as received with type 2, a part payment.
        Dialog d = answer(a, 1, true, 2);
        assertEquals("Received Payment", text(d, R.id.txtTransactionHeadingtitle));
        assertEquals(View.VISIBLE, d.findViewById(R.id.layoutPartPaymentInfo).getVisibility());
        ((TextView) d.findViewById(R.id.edtSetPartPayment)).setText("400");
        // 1180 − 400 leaves 780.00.
        assertEquals("780.00", text(d, R.id.edtSetRemainingPayment));
        d.findViewById(R.id.imgvwPaymentDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March, giving 28-03-2030.
        picker.updateDate(2030, 2, 28);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("28-03-2030", text(d, R.id.edtSetPaymentDate));
        d.findViewById(R.id.btnUpdateTransaction).performClick();
        StandIn.waitFor(() -> "Payment received successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isShowing());
        // The row reloads with the remaining 780.00 and takes the chosen date as its new due date.
        StandIn.waitFor(() -> shows(a, 2) && text(rows(a).getChildAt(1), R.id.tv_amount).equals("780.00"));
        assertEquals("28-03-2030", text(rows(a).getChildAt(1), R.id.tv_due_date));
        assertEquals("Rs. 780.00", text(a, R.id.tv_totalReceivble));
        JSONObject month = s.call("getMonthlyTracation", null).getJSONObject("details");
        // The all-months receivable drops by the 400 paid: 1416 − 400 = 1016.
        assertEquals("1016.00", month.getString("totalReceiable"));
        assertEquals("780.00", serverMonth(s, 3).getJSONObject(1).getJSONObject("tracation").getString("current_balance"));
    }

    @Test
    public void paymentDialogChecksThenRecordsFullAndNotReceived() throws Exception {
        Session s = seed();
        TransactionDetailsActivity a = march();
        // received, but no payment type / part payment without a date / without an amount: nothing is sent
        Dialog d = pay(a, 0, true, 0, null, null);
        // Row 0 is Beta's purchase, a payable, so the dialog reads Make Payment.
        assertEquals("Make Payment", text(d, R.id.txtTransactionHeadingtitle));
        assertEquals("Please select the payment type", ShadowToast.getTextOfLatestToast());
        pay(a, 0, true, 2, null, "100");
        assertEquals("Please select the next due date", ShadowToast.getTextOfLatestToast());
        // There is no 31 April, so this date is refused just like a missing one.
        pay(a, 0, true, 2, "31-04-2030", "100");
        assertEquals("Please select the next due date", ShadowToast.getTextOfLatestToast());
        pay(a, 0, true, 2, "20-03-2030", null);
        assertEquals("Please enter the paid amount", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // more than the balance: the remaining stays the whole balance, and nothing is sent
        ((TextView) d.findViewById(R.id.edtSetPartPayment)).setText("600");
        assertEquals("Paid amount not more than current balance", ShadowToast.getTextOfLatestToast());
        assertEquals("590.00", text(d, R.id.edtSetRemainingPayment));
        ShadowToast.reset();
        d.findViewById(R.id.btnUpdateTransaction).performClick();
        assertEquals("Paid amount not more than current balance", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // After the refused update, Beta still owes 590 on the server.
        assertEquals("590.00", serverMonth(s, 3).getJSONObject(0).getJSONObject("tracation").getString("current_balance"));

        // not paid: the payable moves to its new due date in April
        pay(a, 0, false, 0, "05-04-2030", null);
        StandIn.waitFor(() -> "Due date updated".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.waitFor(() -> shows(a, 1));
        assertEquals("Alpha Traders", text(rows(a).getChildAt(0), R.id.tv_comapny_name));
        // The moved payable is the second of April's rows and keeps its full 590.
        JSONObject moved = serverMonth(s, 4).getJSONObject(1).getJSONObject("tracation");
        assertEquals("590.00 2030-04-05", moved.getString("current_balance") + " " + moved.getString("date"));

        // full payment settles the sale: it leaves the lists
        pay(a, 0, true, 1, null, null);
        StandIn.waitFor(() -> "Payment completed".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.waitFor(() -> shows(a, 0));
        assertEquals(0, serverMonth(s, 3).length());
        JSONObject totals = s.call("getMonthlyTracation", null).getJSONObject("details");
        assertEquals("236.00 590.00", totals.getString("totalReceiable") + " " + totals.getString("totalPayable"));
    }
}
