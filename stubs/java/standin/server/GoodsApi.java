package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.server.StandInServer.Auth;
import standin.server.StandInServer.Req;
import standin.server.StandInServer.Resp;

/**
 * Stand-in server, goods (api.md 4): the user's products with stock. The GST text
 * (sale_tax_inclusive / pur_tax_inclusive, e.g. "18%") is kept exactly as sent; the tax fields the
 * app computes are kept when sent and computed when missing. Deletion is soft, so old invoices keep
 * their rows; sale and purchase invoices move balance_instock.
 */
final class GoodsApi {
    private static final String[] TEXT = {"name", "product_code", "udm", "hsn_code", "sac_code"};
    private static final String[] FLAGS = {"hsn_status", "sac_status", "sale_tax_inclusive_status", "pur_tax_inclusive_status"};
    private static final String[] SALE = {"taxvalue", "IGST", "CGST_SGST", "totalvalue"};
    private static final String[] PURCHASE = {"taxvalue_purchase", "IGST_purchase", "CGST_purchase", "totalvalue_purchase"};

    private final Store store;

    GoodsApi(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.route("getProductByUserId", Auth.REQUIRED, this::list);
        // create (token optional: the offline queue sends user_id instead), /update, DELETE /{id}
        s.route("goodsDetails", Auth.OPTIONAL, this::goodsDetails);
    }

    /** The product object as every caller reads it (api.md 4). */
    static JsonObject productJson(Store.Product p) {
        JsonObject o = p.f.deepCopy();
        o.addProperty("id", p.id);
        o.addProperty("goods_id", p.id);
        o.addProperty("user_id", p.userId);
        o.add("balance_instock", Json.qty(p.stock));
        o.addProperty("is_deleted", p.deleted ? 1 : 0);
        for (String k : SALE) o.add(k, Json.money(Json.d(p.f, k)));
        for (String k : PURCHASE) o.add(k, Json.money(Json.d(p.f, k)));
        return o;
    }

    private Object list(Req r) {
        JsonArray rows = new JsonArray();
        for (Store.Product p : store.products.values()) {
            if (p.userId == r.user.id && !p.deleted) rows.add(productJson(p));
        }
        return Json.list("Products", rows, rows);
    }

    private Object goodsDetails(Req r) {
        String sub = r.seg(1);
        if ("DELETE".equals(r.verb)) return delete(r, sub);
        if (sub.equals("update")) return r.user == null ? unauthorized() : save(r, r.user, Json.i(r.body, "id"));
        if (!sub.isEmpty() && "GET".equals(r.verb)) return get(r, sub);
        Store.User u = r.user;
        if (u == null) { // no token: the offline queue names the user
            Integer id = Json.i(r.body, "user_id");
            u = id == null ? null : store.users.get(id);
            if (u == null || u.isRegister != 1 || !u.active) return Json.fail("User not found");
        }
        return save(r, u, null);
    }

    private static Resp unauthorized() {
        return Resp.json(401, Json.fail("Unauthorized: the token is missing or has expired"));
    }

    private Object get(Req r, String sub) {
        if (r.user == null) return unauthorized();
        Store.Product p = store.product(r.user.id, (int) Json.num(sub));
        return p == null ? Json.fail("Product not found") : Json.ok("Product", productJson(p));
    }

    private Object delete(Req r, String sub) {
        if (r.user == null) return unauthorized(); // the app's first, anonymous DELETE changes nothing
        Store.Product p = store.products.get((int) Json.num(sub));
        if (p != null && p.userId != r.user.id) return Resp.json(404, Json.fail("Product not found"));
        if (p != null) p.deleted = true;
        return Json.ok("Goods deleted");
    }

    private Object save(Req r, Store.User u, Integer id) {
        JsonObject b = r.body;
        Store.Product p;
        if (id != null || r.seg(1).equals("update")) {
            p = id == null ? null : store.product(u.id, id);
            if (p == null || p.deleted) return Json.fail("Product not found");
        } else {
            p = new Store.Product();
            p.userId = u.id;
            for (String k : TEXT) p.f.addProperty(k, "");
            for (String k : FLAGS) p.f.addProperty(k, "N");
            p.f.addProperty("sale_price", "0");
            p.f.addProperty("purchase_price", "0");
            p.f.addProperty("sale_tax_inclusive", "");
            p.f.addProperty("pur_tax_inclusive", "");
            p.f.addProperty("mini_stock", "0");
        }
        String name = Json.has(b, "name") ? Json.s(b, "name") : Json.s(p.f, "name");
        if (name.isEmpty()) return Json.fail("Please enter the product name");
        for (String k : TEXT) if (Json.has(b, k)) p.f.addProperty(k, Json.s(b, k));
        if (!Json.has(b, "hsn_code") && Json.has(b, "HSN_code")) p.f.addProperty("hsn_code", Json.s(b, "HSN_code"));
        for (String k : FLAGS) if (Json.has(b, k)) p.f.addProperty(k, AccountApi.yn(Json.s(b, k)));
        for (String k : new String[]{"sale_price", "purchase_price", "mini_stock"}) {
            if (Json.has(b, k)) p.f.addProperty(k, Json.numText(Json.s(b, k)));
        }
        if (!Json.s(b, "sale_tax_inclusive").isEmpty()) p.f.addProperty("sale_tax_inclusive", Json.s(b, "sale_tax_inclusive"));
        if (!Json.s(b, "pur_tax_inclusive").isEmpty()) p.f.addProperty("pur_tax_inclusive", Json.s(b, "pur_tax_inclusive"));
        if (Json.numOrNull(Json.s(p.f, "sale_tax_inclusive")) == null) {
            String pur = Json.s(p.f, "pur_tax_inclusive");
            p.f.addProperty("sale_tax_inclusive", Json.numOrNull(pur) != null ? pur : "0%");
        }
        if (Json.numOrNull(Json.s(p.f, "pur_tax_inclusive")) == null) {
            p.f.addProperty("pur_tax_inclusive", Json.s(p.f, "sale_tax_inclusive"));
        }
        if (Json.has(b, "balance_instock")) p.stock = Json.d(b, "balance_instock");
        derive(p.f, b, SALE, "sale_price", "sale_tax_inclusive_status", "sale_tax_inclusive");
        derive(p.f, b, PURCHASE, "purchase_price", "pur_tax_inclusive_status", "pur_tax_inclusive");
        boolean created = p.id == 0;
        if (created) {
            p.id = store.newId();
            store.products.put(p.id, p);
        }
        return Json.ok(created ? "Goods added successfully" : "Goods updated successfully", productJson(p));
    }

    /**
     * Taxable unit value, GST, half GST and total (AddGoodsActivity.java:227-260): kept when sent
     * as numbers, else computed from the price, its tax-inclusive flag and the GST text.
     */
    private static void derive(JsonObject f, JsonObject b, String[] keys, String priceKey, String flagKey, String gstKey) {
        double price = Json.d(f, priceKey), g = Json.d(f, gstKey);
        double taxable = "Y".equals(Json.s(f, flagKey)) ? price * 100 / (100 + g) : price;
        double gst = g * Json.round2(taxable) / 100;
        double[] computed = {Json.round2(taxable), Json.round2(gst), Json.round2(gst / 2), Json.round2(taxable + gst)};
        boolean allSent = true;
        for (String k : keys) allSent &= Json.numOrNull(Json.s(b, k)) != null;
        for (int n = 0; n < keys.length; n++) {
            f.addProperty(keys[n], allSent ? Json.round2(Json.d(b, keys[n])) : computed[n]);
        }
    }
}
