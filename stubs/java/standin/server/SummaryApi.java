package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.server.StandInServer.Auth;
import standin.server.StandInServer.Req;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in server, GST summaries (api.md 9.1, 9.2, 11.3), computed from the stored invoices and
 * expenses: the item-level monthly registers with per-ratio tax totals, and the GST-ratio summaries
 * of the summary print in ten sections (sales and purchases each local / other state, by the
 * invoice's state against the user's reg_state, and registered / unregistered, by whether the party
 * had a GSTIN on the invoice; expenses registered (with GST) / unregistered (without)).
 * The transaction summaries (getMonthlySummary, getMonthlySummaryDetails) are in TransactionApi.
 */
final class SummaryApi {
    /** The 0% column matches "" (api.md 0.8); the others match these texts exactly. */
    private static final String[][] RATIO_TOTALS = {{"", "total_of_0"}, {"0.25", "total_of_025"}, {"3", "total_of_3"},
            {"5", "total_of_5"}, {"12", "total_of_12"}, {"18", "total_of_18"}, {"28", "total_of_28"}};

    private final Store store;

    SummaryApi(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.route("getSellInvoicesMonthlyDetail", Auth.REQUIRED, 400, r -> register(r, true));
        s.route("getPurchaseMonthlyDetail", Auth.REQUIRED, 400, r -> register(r, false));
        s.route("getSellInvoiceAccordingToGstRatio", Auth.REQUIRED, r -> byRatio(r, true));
        s.route("getPurchaseInvoiceAccordingToGstRatio", Auth.REQUIRED, r -> byRatio(r, false));
        s.route("getExpensesAccordingToGstRatio", Auth.REQUIRED, this::expensesByRatio);
    }

    /** A summary row's ratio text: "" when zero-rated, else "18", "0.25" ... */
    static String summaryRatio(String ratio) {
        return Json.num(ratio) == 0 ? "" : Json.ratio(ratio);
    }

    private Object register(Req r, boolean sale) {
        JsonArray rows = new JsonArray();
        double taxable = 0, total = 0;
        double[] byRatio = new double[RATIO_TOTALS.length];
        int year = Json.i(r.body, "year", 0), month = Json.month(r.body, "month");
        List<Store.Invoice> list = sale ? InvoiceApi.invoices(store, r.user.id, true, year, month)
                : InvoiceApi.purchases(store, r.user.id, year, month);
        for (Store.Invoice inv : list) {
            for (Store.Item it : inv.items) {
                String ratio = summaryRatio(it.gstRatio);
                JsonObject row = Json.obj("invoice_id", inv.id, "invoice_number", inv.number,
                        "company_name", Json.s(inv.f, "company_name"), "date_invoice", Json.stamp(inv.date),
                        "gst_number", Json.s(inv.f, "gst_number"), "state", Json.s(inv.f, "state"),
                        "goods_name", it.goodsName, "HSN_code", it.hsn, "quantity", Json.qty(it.quantity),
                        "taxable_value", Json.money(it.taxable), "CGST_value", Json.money(it.cgst),
                        "SCGST_value", Json.money(it.sgst), "IGST_value", Json.money(it.igst), "gst_ratio", ratio,
                        "tatol_amount", Json.money(it.total), "total_amount", Json.money(it.total));
                rows.add(row);
                taxable += it.taxable;
                total += it.total;
                for (int n = 0; n < RATIO_TOTALS.length; n++) {
                    if (RATIO_TOTALS[n][0].equals(ratio)) byRatio[n] += it.cgst + it.sgst + it.igst;
                }
            }
        }
        JsonObject d = Json.obj("invoices", rows, "grand_total_of_taxable_value", Json.money(taxable),
                "grand_total_of_amount", Json.money(total));
        for (int n = 0; n < RATIO_TOTALS.length; n++) d.add(RATIO_TOTALS[n][1], Json.money(byRatio[n]));
        return Json.list("GST register", rows, d);
    }

    /** The period of a summary request: {fromdate, todate}, else {year, month} or {year}, else all. */
    private static LocalDate[] period(JsonObject b) {
        LocalDate from = Json.date(Json.s(b, "fromdate")), to = Json.date(Json.s(b, "todate"));
        if (from != null || to != null) {
            return new LocalDate[]{from != null ? from : LocalDate.of(1, 1, 1), to != null ? to : LocalDate.of(9999, 12, 31)};
        }
        int year = Json.i(b, "year", 0), month = Json.month(b, "month");
        if (year == 0 && month == 0) return new LocalDate[]{LocalDate.of(1, 1, 1), LocalDate.of(9999, 12, 31)};
        if (year == 0) year = LocalDate.now().getYear();
        if (month < 1 || month > 12) return new LocalDate[]{LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31)};
        LocalDate start = LocalDate.of(year, month, 1);
        return new LocalDate[]{start, start.plusMonths(1).minusDays(1)};
    }

    static boolean isGstin(String v) {
        return v != null && v.trim().matches("[0-9A-Za-z]{15}");
    }

    private Object byRatio(Req r, boolean sale) {
        LocalDate[] p = period(r.body);
        String home = r.user.c("reg_state").trim();
        // section -> ratio -> {taxable, cgst, sgst, igst, total}
        String[] sections = {"local_registered", "local_unregistered", "other_state_registered", "other_state_unregistered"};
        Map<String, Map<Double, double[]>> acc = new java.util.LinkedHashMap<>();
        for (String s : sections) acc.put(s, new TreeMap<>());
        int count = 0;
        for (Store.Invoice inv : sale ? InvoiceApi.invoices(store, r.user.id, true, 0, 0) : InvoiceApi.purchases(store, r.user.id, 0, 0)) {
            if (inv.date.isBefore(p[0]) || inv.date.isAfter(p[1])) continue;
            count++;
            String state = Json.s(inv.f, "state").trim();
            boolean local = home.isEmpty() || state.isEmpty() || state.equalsIgnoreCase(home);
            boolean registered = isGstin(Json.s(inv.f, "gst_number"));
            String section = (local ? "local_" : "other_state_") + (registered ? "registered" : "unregistered");
            for (Store.Item it : inv.items) {
                double[] a = acc.get(section).computeIfAbsent(Json.num(it.gstRatio), k -> new double[5]);
                a[0] += it.taxable;
                a[1] += it.cgst;
                a[2] += it.sgst;
                a[3] += it.igst;
                a[4] += it.total;
            }
        }
        JsonObject d = new JsonObject();
        for (String s : sections) {
            JsonArray rows = new JsonArray();
            for (Map.Entry<Double, double[]> e : acc.get(s).entrySet()) {
                double[] a = e.getValue();
                rows.add(Json.obj("gst_ratio", Json.plain(e.getKey()), "total_taxable_value", Json.money(a[0]),
                        "CGST_value", Json.money(a[1]), "SCGST_value", Json.money(a[2]), "IGST_value", Json.money(a[3]),
                        "total_invoice", Json.money(a[4])));
            }
            d.add(s, rows);
        }
        Json.put(d, "fromdate", Json.ymd(p[0]));
        Json.put(d, "todate", Json.ymd(p[1]));
        return Json.ok(count == 0 ? Json.NO_RECORD : "GST summary", d);
    }

    private Object expensesByRatio(Req r) {
        LocalDate[] p = period(r.body);
        Map<Double, double[]> reg = new TreeMap<>(), unreg = new TreeMap<>();
        List<Store.Expense> list = ExpenseApi.period(store, r.user.id, p[0], p[1]);
        for (Store.Expense e : list) {
            double g = Json.num(e.gstPercentage);
            boolean registered = g > 0 || e.tax > 0;
            double[] a = (registered ? reg : unreg).computeIfAbsent(g, k -> new double[3]);
            a[0] += e.taxable;
            a[1] += e.tax;
            a[2] += e.total;
        }
        JsonObject d = new JsonObject();
        d.add("registered", expenseRows(reg));
        d.add("unregistered", expenseRows(unreg));
        Json.put(d, "fromdate", Json.ymd(p[0]));
        Json.put(d, "todate", Json.ymd(p[1]));
        return Json.ok(list.isEmpty() ? Json.NO_RECORD : "Expense GST summary", d);
    }

    private static JsonArray expenseRows(Map<Double, double[]> m) {
        JsonArray rows = new JsonArray();
        for (Map.Entry<Double, double[]> e : m.entrySet()) {
            double[] a = e.getValue();
            rows.add(Json.obj("gst_ratio", Json.plain(e.getKey()), "taxable_amount", Json.money(a[0]),
                    "tax_amount", Json.money(a[1]), "total_amount", Json.money(a[2])));
        }
        return rows;
    }
}
