package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
 * Stand-in server, sale and purchase invoices (api.md 5, 6, 11.2). An invoice keeps its header as
 * sent and its item rows with numbers normalised ("" is 0). Saving moves stock (sale: down,
 * purchase: up; an update first undoes the old rows), marks the customer as invoiced, and keeps a
 * credit invoice's receivable / payable transaction and outstanding amount in step. Monthly lists
 * and totals are computed from the stored invoices. Sale numbers are unique per user, purchase
 * numbers per user and supplier. A registered user's sale to another registered user is also that
 * user's purchase, read-only (editable false, api.md 6.3).
 */
final class InvoiceApi {
    private static final String[] HEADER_TEXT = {"is_reverse_charges", "state", "transport_mode", "vehicle_number",
            "place_of_supply", "company_name", "gst_number", "payment_status", "order_reference_number", "sale_on",
            "credit_no_of_days", "mode_of_payment"};

    private final Store store;

    InvoiceApi(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.route("setSellInvoice", Auth.REQUIRED, 400, r -> save(r, true, null));
        s.route("updateSellInvoice", Auth.REQUIRED, 400, r -> update(r, true));
        s.route("getSellInvoicesMonthlyList", Auth.REQUIRED, r -> monthlyList(r, true));
        s.route("getAllInvoiceWiseTotal", Auth.REQUIRED, r -> monthInvoices(r, true));
        s.route("getSellInviceByinvoiceId", Auth.REQUIRED, r -> byNumber(r, true));
        s.route("setPurchases", Auth.REQUIRED, 400, r -> save(r, false, null));
        s.route("updatePurchaseInvoice", Auth.REQUIRED, 400, r -> update(r, false));
        s.route("getPurchaseMonthlyList", Auth.REQUIRED, 400, r -> monthlyList(r, false));
        s.route("getAllInvoiceWisePurchaseTotal", Auth.REQUIRED, r -> monthInvoices(r, false));
        s.route("getPurchaseByinvoiceId", Auth.REQUIRED, r -> byNumber(r, false));
    }

    // ---------------------------------------------------------------- shared with the summaries

    /** The user's invoices of one kind, optionally of one year and month (0 = any). */
    static List<Store.Invoice> invoices(Store s, int userId, boolean sale, int year, int month) {
        List<Store.Invoice> r = new ArrayList<>();
        for (Store.Invoice inv : s.invoices.values()) {
            if (inv.userId != userId || inv.sale != sale) continue;
            if (year != 0 && inv.date.getYear() != year) continue;
            if (month != 0 && inv.date.getMonthValue() != month) continue;
            r.add(inv);
        }
        r.sort(Comparator.comparing((Store.Invoice i) -> i.date).thenComparingInt(i -> i.number).reversed());
        return r;
    }

    /** The header row (api.md 5.3 / 6.3). */
    static JsonObject headerJson(Store.Invoice inv) {
        JsonObject o = inv.f.deepCopy();
        Json.put(o, "id", inv.id);
        Json.put(o, "user_id", inv.userId);
        Json.put(o, "customer_id", inv.customerId);
        Json.put(o, "invoice_number", inv.number);
        Json.put(o, "date_invoice", Json.stamp(inv.date));
        Json.put(o, "date_of_supply", Json.stamp(inv.supplyDate));
        Json.put(o, "due_date", Json.stamp(inv.dueDate));
        o.add("current_balance", Json.money(inv.outstanding));
        o.add("tax_amount", Json.money(inv.taxAmount));
        o.add("taxable_amount", Json.money(inv.taxableAmount));
        o.add("invoice_total_amount", Json.money(inv.totalAmount));
        Json.put(o, "editable", inv.editable);
        Json.put(o, "type", inv.sale ? "sale" : "purchase");
        Json.put(o, "created_at", inv.createdAt);
        return o;
    }

    /**
     * One print / edit row: the header plus one item. The item also comes under the product-field
     * names the edit screens recalculate with (goods_id, udm, taxvalue, taxvalue_purchase, IGST, CGST_SGST,
     * pur_tax_inclusive / sale_tax_inclusive), taken from the row itself so that the invoice stays as it was.
     */
    static JsonObject rowJson(Store.Invoice inv, Store.Item it) {
        JsonObject o = headerJson(inv);
        Json.put(o, "item_id", it.id);
        Json.put(o, "product_id", String.valueOf(it.productId));
        Json.put(o, "goods_id", it.productId);
        Json.put(o, "goods_name", it.goodsName);
        Json.put(o, "HSN_code", it.hsn);
        Json.put(o, "hsn_code", it.hsn);
        Json.put(o, "UOM", it.uom);
        Json.put(o, "udm", it.uom);
        o.add("quantity", Json.qty(it.quantity));
        o.add(inv.sale ? "sale_price" : "purchase_price", Json.money(it.price));
        o.add("amount", Json.money(it.price * it.quantity));
        Json.put(o, "gst_ratio", it.gstRatio);
        o.add("discount", Json.qty(it.discount));
        o.add("taxable_value", Json.money(it.taxable));
        o.add("CGST_value", Json.money(it.cgst));
        o.add("SCGST_value", Json.money(it.sgst));
        o.add("IGST_value", Json.money(it.igst));
        o.add("tatol_amount", Json.money(it.total));
        o.add("total_amount", Json.money(it.total));
        double g = Json.num(it.gstRatio);
        o.add("taxvalue", Json.money(it.price));
        o.add("taxvalue_purchase", Json.money(it.price));
        o.add("IGST", Json.money(Json.round2(it.price * g / 100)));
        o.add("CGST_SGST", Json.money(Json.round2(it.price * g / 200)));
        Json.put(o, "pur_tax_inclusive", it.gstRatio + "%");
        Json.put(o, "sale_tax_inclusive", it.gstRatio + "%");
        return o;
    }

    // ---------------------------------------------------------------- save and update

    private Object update(Req r, boolean sale) {
        Integer id = Json.i(r.body, "invoice_id");
        Store.Invoice inv = id == null ? null : store.invoices.get(id);
        if (inv == null || inv.userId != r.user.id || inv.sale != sale) return Json.fail("Invoice not found");
        if (!inv.editable) return Json.fail("This invoice cannot be edited");
        return save(r, sale, inv);
    }

    private Object save(Req r, boolean sale, Store.Invoice old) {
        JsonObject b = r.body;
        Integer customerId = Json.i(b, "customer_id");
        Store.User c = customerId == null ? null : store.users.get(customerId);
        Store.Link link = c == null ? null : store.link(r.user.id, c.id);
        if (link == null) return Json.fail("Please select a customer");
        Integer number = Json.i(b, "invoice_number");
        if (number == null || number <= 0) return Json.fail("Please enter a valid invoice number");
        for (Store.Invoice other : store.invoices.values()) {
            if (other == old || other.userId != r.user.id || other.sale != sale || other.number != number) continue;
            if (sale || other.customerId == c.id) return Json.fail("Invoice number " + number + " already exists");
        }
        LocalDate date = Json.date(Json.s(b, "date_invoice"));
        if (date == null) return Json.fail("Please enter the invoice date");
        List<Store.Item> items = items(b, sale);
        if (items.isEmpty()) return Json.fail("Please add at least one item");

        Store.Invoice inv = old != null ? old : new Store.Invoice();
        if (old != null) moveStock(old, -1);
        inv.userId = r.user.id;
        inv.sale = sale;
        inv.customerId = c.id;
        inv.number = number;
        inv.date = date;
        LocalDate supply = Json.date(Json.s(b, "date_of_supply"));
        inv.supplyDate = supply != null ? supply : date;
        for (String k : HEADER_TEXT) if (Json.has(b, k) || old == null) inv.f.addProperty(k, Json.s(b, k));
        if (Json.s(inv.f, "is_reverse_charges").isEmpty()) inv.f.addProperty("is_reverse_charges", "1");
        if (Json.s(inv.f, "sale_on").isEmpty()) inv.f.addProperty("sale_on", "Cash");
        if (Json.s(inv.f, "state").isEmpty()) inv.f.addProperty("state", c.c("reg_state"));
        if (Json.s(inv.f, "company_name").isEmpty()) inv.f.addProperty("company_name", c.c("company_name"));
        inv.f.addProperty("customer_balance", Json.numText(Json.s(b, "current_balance")));
        boolean credit = "Credit".equalsIgnoreCase(Json.s(inv.f, "sale_on"));
        inv.dueDate = credit ? date.plusDays(Math.max(0, Json.i(inv.f, "credit_no_of_days", 0))) : date;
        inv.items.clear();
        inv.items.addAll(items);
        double taxable = 0, tax = 0, total = 0;
        for (Store.Item it : items) {
            taxable += it.taxable;
            tax += it.cgst + it.sgst + it.igst;
            total += it.total;
        }
        inv.taxableAmount = Json.round2(sentOr(b, "taxable_amount", taxable));
        inv.taxAmount = Json.round2(sentOr(b, "tax_amount", tax));
        inv.totalAmount = Json.round2(sentOr(b, "invoice_total_amount", total));
        if (old == null) {
            inv.id = store.newId();
            store.invoices.put(inv.id, inv);
        }
        moveStock(inv, 1);
        link.isSellInvoice = "1"; // the balance now follows the invoices
        TransactionApi.syncInvoice(store, inv);
        String what = sale ? "Sale invoice" : "Purchase invoice";
        return Json.ok(what + (old == null ? " created successfully" : " updated successfully"), headerJson(inv));
    }

    private static double sentOr(JsonObject b, String k, double computed) {
        Double v = Json.numOrNull(Json.s(b, k));
        return v != null ? v : computed;
    }

    private List<Store.Item> items(JsonObject b, boolean sale) {
        List<Store.Item> list = new ArrayList<>();
        JsonElement arr = b.get("items");
        if (arr != null && arr.isJsonPrimitive()) arr = Json.parseObject("{\"a\":" + arr.getAsString() + "}").get("a");
        if (arr == null || !arr.isJsonArray()) return list;
        for (JsonElement e : arr.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            Store.Item it = new Store.Item();
            it.goodsName = Json.s(o, "goods_name");
            it.productId = Json.i(o, "product_id", Json.i(o, "goods_id", 0));
            it.quantity = Json.d(o, "quantity");
            if (it.goodsName.isEmpty() && it.productId == 0 && it.quantity == 0) continue;
            it.hsn = Json.s(o, "HSN_code", Json.s(o, "hsn_code"));
            it.uom = Json.s(o, "UOM", Json.s(o, "udm"));
            it.price = Json.d(o, sale ? "sale_price" : "purchase_price");
            if (it.price == 0) it.price = Json.d(o, sale ? "purchase_price" : "sale_price");
            it.discount = Json.d(o, "discount");
            it.gstRatio = Json.ratio(Json.s(o, "gst_ratio"));
            it.taxable = Json.round2(sentOr(o, "taxable_value", (it.price - it.discount) * it.quantity));
            it.cgst = Json.round2(Json.d(o, "CGST_value"));
            it.sgst = Json.round2(Json.d(o, "SCGST_value"));
            it.igst = Json.round2(Json.d(o, "IGST_value"));
            double total = sentOr(o, "total_amount", sentOr(o, "tatol_amount", it.taxable + it.cgst + it.sgst + it.igst));
            it.total = Json.round2(total);
            it.id = store.newId();
            list.add(it);
        }
        return list;
    }

    /** Applies (sign 1) or undoes (sign -1) the invoice's stock movement. */
    private void moveStock(Store.Invoice inv, int sign) {
        for (Store.Item it : inv.items) {
            Store.Product p = store.product(inv.userId, it.productId);
            if (p != null) p.stock = Json.round2(p.stock + sign * (inv.sale ? -it.quantity : it.quantity));
        }
    }

    // ---------------------------------------------------------------- lists

    private Object monthlyList(Req r, boolean sale) {
        Map<Integer, double[]> months = new LinkedHashMap<>();
        int maxNumber = 0;
        for (Store.Invoice inv : sale ? invoices(store, r.user.id, true, 0, 0) : purchases(store, r.user.id, 0, 0)) {
            double[] m = months.computeIfAbsent(inv.date.getYear() * 100 + inv.date.getMonthValue(), k -> new double[3]);
            m[0] += inv.taxableAmount;
            m[1] += inv.taxAmount;
            m[2] += inv.totalAmount;
            if (inv.editable) maxNumber = Math.max(maxNumber, inv.number);
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<Integer, double[]> e : months.entrySet()) { // invoices() is newest first
            double[] m = e.getValue();
            rows.add(Json.obj("month", String.valueOf(e.getKey() % 100), "year", String.valueOf(e.getKey() / 100),
                    "total_taxable_amount", Json.money(m[0]), "total_tax_amount", Json.money(m[1]),
                    "total_amount", Json.money(m[2])));
        }
        JsonObject o = Json.list(sale ? "Sale invoices" : "Purchase invoices", rows, Json.obj(sale ? "invoices" : "purchase", rows));
        o.addProperty("InvoiceNumber", maxNumber);
        return o;
    }

    private Object monthInvoices(Req r, boolean sale) {
        JsonArray rows = new JsonArray();
        int year = Json.i(r.body, "year", 0), month = Json.month(r.body, "month");
        for (Store.Invoice inv : sale ? invoices(store, r.user.id, true, year, month) : purchases(store, r.user.id, year, month)) {
            rows.add(headerJson(inv));
        }
        return Json.list("Invoices", rows, Json.obj("invoices", rows));
    }

    private Object byNumber(Req r, boolean sale) {
        Integer number = Json.i(r.body, "invoice_number");
        Integer customer = Json.i(r.body, "customer_id");
        boolean editable = Json.i(r.body, "editable", 1) != 0; // purchases: 0 asks for a read-only one
        Store.Invoice found = null;
        for (Store.Invoice inv : sale ? store.invoices.values() : purchases(store, r.user.id, 0, 0)) {
            if (inv.userId != r.user.id || inv.sale != sale || number == null || inv.number != number) continue;
            if (!sale && (customer != null && inv.customerId != customer || inv.editable != editable)) continue;
            found = inv;
        }
        if (found == null) return Json.ok(Json.NO_RECORD, new JsonObject());
        return Json.ok("Invoice", detailJson(store, found));
    }

    /** The user's purchases (year / month 0 = any), newest first, with the read-only ones of {@link #mirror}. */
    static List<Store.Invoice> purchases(Store store, int userId, int year, int month) {
        List<Store.Invoice> r = invoices(store, userId, false, year, month);
        for (Store.Invoice inv : store.invoices.values()) {
            if (!inv.sale || inv.customerId != userId || year != 0 && inv.date.getYear() != year) continue;
            if (month == 0 || inv.date.getMonthValue() == month) r.add(mirror(store, inv));
        }
        r.sort(Comparator.comparing((Store.Invoice i) -> i.date).thenComparingInt(i -> i.number).reversed());
        return r;
    }

    /**
     * A sale seen by its customer: the seller is the party, the tax is all under IGST (the app
     * splits IGST_value in two for a same-state read-only purchase), and it cannot be edited.
     */
    private static Store.Invoice mirror(Store store, Store.Invoice sale) {
        Store.User seller = store.users.get(sale.userId);
        Store.Invoice m = new Store.Invoice();
        m.id = sale.id;
        m.userId = sale.customerId;
        m.customerId = seller.id;
        m.number = sale.number;
        m.editable = false;
        m.date = sale.date;
        m.supplyDate = sale.supplyDate;
        m.dueDate = sale.dueDate;
        m.f = sale.f.deepCopy();
        m.f.addProperty("state", seller.c("reg_state"));
        m.f.addProperty("company_name", seller.c("company_name"));
        m.f.addProperty("gst_number", seller.gstNumber == null ? "" : seller.gstNumber);
        m.f.addProperty("payment_status", "Payable");
        m.taxAmount = sale.taxAmount;
        m.taxableAmount = sale.taxableAmount;
        m.totalAmount = sale.totalAmount;
        m.outstanding = sale.outstanding;
        m.createdAt = sale.createdAt;
        for (Store.Item it : sale.items) {
            Store.Item c = new Store.Item();
            c.id = it.id;
            c.productId = it.productId;
            c.goodsName = it.goodsName;
            c.hsn = it.hsn;
            c.uom = it.uom;
            c.gstRatio = it.gstRatio;
            c.quantity = it.quantity;
            c.price = it.price;
            c.discount = it.discount;
            c.taxable = it.taxable;
            c.igst = Json.round2(it.cgst + it.sgst + it.igst);
            c.total = it.total;
            m.items.add(c);
        }
        return m;
    }

    /** The print / edit details (api.md 5.4 / 6.4): the party's address flat, totals, one row per item. */
    static JsonObject detailJson(Store s, Store.Invoice inv) {
        Store.User c = s.users.get(inv.customerId);
        JsonObject o = AccountApi.companyJson(c);
        o.remove("user_id");
        Json.put(o, "customer_id", c.id);
        Json.put(o, "name", c.name);
        Json.put(o, "lastname", c.lastname.isEmpty() ? null : c.lastname);
        Json.put(o, "email", c.email);
        Json.put(o, "mobile", c.mobile);
        Json.put(o, "gst_number", c.gstNumber == null ? "" : c.gstNumber);
        double cg = 0, sg = 0, ig = 0, q = 0, disc = 0, taxable = 0, total = 0;
        JsonArray rows = new JsonArray();
        for (Store.Item it : inv.items) {
            rows.add(rowJson(inv, it));
            cg += it.cgst;
            sg += it.sgst;
            ig += it.igst;
            q += it.quantity;
            disc += it.discount;
            taxable += it.taxable;
            total += it.total;
        }
        o.add("total_CGST", Json.money(cg));
        o.add("total_SCGST", Json.money(sg));
        o.add("total_IGST", Json.money(ig));
        o.add("total_quantity", Json.qty(q));
        o.add("total_discount", Json.money(disc));
        o.add("total_taxable_amount", Json.money(taxable));
        o.add("total_tax_amount", Json.money(cg + sg + ig));
        o.add("total_amount", Json.money(total));
        o.add("invoices", rows);
        return o;
    }
}
