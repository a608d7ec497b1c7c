package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.server.StandInServer.Auth;
import standin.server.StandInServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server, receivables and payables (api.md 8, 9.3, 9.4): the open amounts ("tracation")
 * that opening balances and credit invoices create, their monthly grouping by due date, and the
 * payments recorded against them. Also the shared balance logic the customer and invoice areas use.
 * A transaction whose open balance reaches 0 is settled and leaves the lists.
 */
final class TransactionApi {
    private final Store store;

    TransactionApi(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.route("getMonthlyTracation", Auth.REQUIRED, 400, this::monthlyList);
        s.route("getPaymentStatusMonthlyList", Auth.REQUIRED, 400, this::monthlyList);
        s.route("getMonthlyTracationDetail", Auth.REQUIRED, 400, this::monthDetail);
        s.route("addSubTracationDetail", Auth.REQUIRED, 400, this::addPayment);
        s.route("getMonthlySummary", Auth.REQUIRED, 400, this::summaryList);
        s.route("getMonthlySummaryDetails", Auth.REQUIRED, 400, this::monthDetail);
    }

    // ---------------------------------------------------------------- shared balance logic

    /** Receivable minus payable still open between the user and the customer. */
    static double net(Store s, int parentId, int childId) {
        double n = 0;
        for (Store.Txn t : s.txns.values()) {
            if (t.userId == parentId && t.childId == childId) n += t.receivable() ? t.balance : -t.balance;
        }
        return Json.round2(n);
    }

    /** Sets the customer's opening balance (is_invoice "0"); a 0 balance removes an unpaid one. */
    static void setOpening(Store s, Store.Link l, double amount, String type, LocalDate date) {
        Store.Txn t = l.openingTxnId == null ? null : s.txns.get(l.openingTxnId);
        if (amount <= 0) {
            if (t != null) {
                s.txns.remove(t.id);
                l.openingTxnId = null;
            }
            return;
        }
        if (t == null) {
            t = new Store.Txn();
            t.id = s.newId();
            t.userId = l.parentId;
            t.childId = l.childId;
            t.isInvoice = "0";
            s.txns.put(t.id, t);
            l.openingTxnId = t.id;
        }
        t.customerType = type;
        t.amount = Json.round2(amount);
        t.balance = t.amount;
        t.date = date != null ? date : LocalDate.now();
    }

    /**
     * Keeps a credit invoice's transaction in step with the invoice (is_invoice "1" sale receivable,
     * "2" purchase payable, due on the invoice's due date), keeping what was already paid. A cash
     * invoice has nothing outstanding.
     */
    static void syncInvoice(Store s, Store.Invoice inv) {
        Store.Txn t = inv.txnId == null ? null : s.txns.get(inv.txnId);
        double paid = t == null ? 0 : Math.max(0, t.amount - t.balance);
        if ("Credit".equalsIgnoreCase(Json.s(inv.f, "sale_on"))) {
            if (t == null) {
                t = new Store.Txn();
                t.id = s.newId();
                t.userId = inv.userId;
                t.invoiceId = inv.id;
                t.isInvoice = inv.sale ? "1" : "2";
                t.customerType = inv.sale ? "Receivable" : "Payable";
                s.txns.put(t.id, t);
                inv.txnId = t.id;
            }
            t.childId = inv.customerId;
            t.amount = Json.round2(inv.totalAmount);
            t.balance = Json.round2(Math.max(0, inv.totalAmount - paid));
            t.date = inv.dueDate;
            inv.outstanding = t.balance;
        } else {
            inv.outstanding = 0;
            if (t != null && paid <= 0) {
                s.txns.remove(t.id);
                inv.txnId = null;
            } else if (t != null) {
                t.amount = Json.round2(inv.totalAmount);
                t.balance = 0;
            }
        }
    }

    /** Removes an invoice's transaction (and its payments). */
    static void dropInvoice(Store s, Store.Invoice inv) {
        if (inv.txnId != null) {
            s.payments.values().removeIf(p -> p.txnId == inv.txnId);
            s.txns.remove(inv.txnId);
            inv.txnId = null;
        }
    }

    static final class Month {
        final int year, month;
        double payable, receivable;
        final List<Store.Txn> txns = new ArrayList<>();

        Month(int year, int month) {
            this.year = year;
            this.month = month;
        }
    }

    static boolean open(Store.Txn t) {
        return t.balance > 0.005;
    }

    /** The user's open transactions grouped by the year and month of their due date, newest first. */
    static List<Month> months(Store s, int userId) {
        Map<Integer, Month> m = new LinkedHashMap<>();
        for (Store.Txn t : s.txns.values()) {
            if (t.userId != userId || !open(t)) continue;
            LocalDate d = t.date != null ? t.date : LocalDate.now();
            Month g = m.computeIfAbsent(d.getYear() * 100 + d.getMonthValue(), k -> new Month(d.getYear(), d.getMonthValue()));
            g.txns.add(t);
            if (t.receivable()) g.receivable += t.balance;
            else g.payable += t.balance;
        }
        List<Month> list = new ArrayList<>(m.values());
        list.sort(Comparator.comparingInt((Month g) -> g.year * 100 + g.month).reversed());
        return list;
    }

    static JsonObject txnJson(Store s, Store.Txn t) {
        Store.Invoice inv = t.invoiceId == null ? null : s.invoices.get(t.invoiceId);
        return Json.obj("id", t.id, "user_id", t.userId, "child_id", t.childId, "invoice_id", t.invoiceId,
                "invoice_number", inv == null ? null : inv.number, "is_invoice", t.isInvoice,
                "customer_type", t.customerType, "amount", Json.f2(t.amount), "current_balance", Json.f2(t.balance),
                "date", Json.ymd(t.date), "created_at", t.createdAt);
    }

    // ---------------------------------------------------------------- endpoints

    private Object monthlyList(Req r) {
        JsonArray rows = new JsonArray();
        double rec = 0, pay = 0;
        for (Month g : months(store, r.user.id)) {
            rows.add(Json.obj("month", String.valueOf(g.month), "year", String.valueOf(g.year),
                    "payable", Json.f2(g.payable), "Receivable", Json.f2(g.receivable)));
            rec += g.receivable;
            pay += g.payable;
        }
        return Json.list("Transactions", rows, Json.obj("totalReceiable", Json.f2(rec), "totalPayable", Json.f2(pay),
                "trancation", rows));
    }

    private Object summaryList(Req r) {
        JsonArray rows = new JsonArray();
        for (Month g : months(store, r.user.id)) {
            rows.add(Json.obj("month", Json.MONTHS[g.month - 1], "year", String.valueOf(g.year),
                    "payable", Json.f2(g.payable), "Receivable", Json.f2(g.receivable)));
        }
        return Json.list("Monthly summary", rows, Json.obj("transaction", rows));
    }

    private Object monthDetail(Req r) {
        int year = Json.i(r.body, "year", 0), month = Json.month(r.body, "month");
        JsonArray rows = new JsonArray();
        double rec = 0, pay = 0;
        for (Month g : months(store, r.user.id)) {
            if (g.year != year || g.month != month) continue;
            g.txns.sort(Comparator.comparing((Store.Txn t) -> t.date).thenComparingInt(t -> t.id));
            for (Store.Txn t : g.txns) {
                Store.User c = store.users.get(t.childId);
                JsonObject company = c == null ? Json.obj("company_name", "") : AccountApi.companyJson(c);
                JsonObject user = Json.obj("id", t.childId, "name", c == null ? "" : c.name,
                        "mobile", c == null ? "" : c.mobile);
                rows.add(Json.obj("CompanyInfo", company, "user", user, "tracation", txnJson(store, t)));
            }
            rec = g.receivable;
            pay = g.payable;
        }
        return Json.list("Transactions", rows, Json.obj("totalReceiable", Json.f2(rec), "totalPayable", Json.f2(pay),
                "data", rows));
    }

    private Object addPayment(Req r) {
        Integer id = Json.i(r.body, "transaction_id");
        Store.Txn t = id == null ? null : store.txns.get(id);
        if (t == null || t.userId != r.user.id) return Json.fail("Transaction not found");
        boolean received = "Y".equals(AccountApi.yn(Json.s(r.body, "received_payment")));
        LocalDate next = Json.date(Json.s(r.body, "next_due_date"));
        Store.Payment p = new Store.Payment();
        p.id = store.newId();
        p.txnId = t.id;
        p.childId = t.childId;
        p.receivedPayment = received ? "Y" : "N";
        p.paymentType = Json.s(r.body, "payment_type", "0");
        p.nextDueDate = Json.ymd(next);
        if (received) {
            double paid = Json.round2(Json.d(r.body, "paid_payment"));
            if (paid <= 0) return Json.fail("Please enter the paid amount");
            if (paid > t.balance + 0.005) return Json.fail("Paid amount is more than the balance");
            p.paid = paid;
            t.balance = Json.round2(Math.max(0, t.balance - paid));
        }
        p.remaining = t.balance;
        if (next != null && open(t)) t.date = next;
        store.payments.put(p.id, p);
        Store.Invoice inv = t.invoiceId == null ? null : store.invoices.get(t.invoiceId);
        if (inv != null) inv.outstanding = t.balance;
        String message = !received ? "Due date updated" : open(t) ? "Payment received successfully" : "Payment completed";
        return Json.ok(message, txnJson(store, t));
    }
}
