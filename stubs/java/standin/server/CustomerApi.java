package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import standin.server.StandInServer.Auth;
import standin.server.StandInServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in server, customers (api.md 3): a customer is a user record (an app account or a
 * customer-only record) linked to the logged-in user; the link carries customer_type, credit limit
 * and due date. The customer's current_balance is computed from the open transactions (opening
 * balance, credit invoices, payments): receivable minus payable, its sign giving customer_type.
 */
final class CustomerApi {
    private final Store store;

    CustomerApi(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.route("getChildUsersByUserId", Auth.REQUIRED, this::list);
        s.route("getUserInfo", Auth.REQUIRED, this::userInfo);
        s.route("addChildUserInfo", Auth.REQUIRED, 400, this::add);
        s.route("addChildUser", Auth.REQUIRED, 400, this::add);
        s.route("updateChildUserInfo", Auth.REQUIRED, this::update);
        s.route("approveDenyChildUser", Auth.REQUIRED, this::approve);
    }

    /** current_balance (>= 0) and customer_type of the link, from the open transactions. */
    static Object[] balance(Store s, Store.Link l) {
        double net = TransactionApi.net(s, l.parentId, l.childId);
        String type = net > 0 ? "Receivable" : net < 0 ? "Payable" : l.customerType;
        return new Object[]{Math.abs(net), type};
    }

    /** The customer object of getChildUsersByUserId (api.md 3.1). */
    static JsonObject customerJson(Store s, Store.Link l) {
        Store.User c = s.users.get(l.childId);
        Object[] bal = balance(s, l);
        JsonObject user = Json.obj("id", c.id, "name", c.name, "lastname", c.lastname.isEmpty() ? null : c.lastname,
                "email", c.email.isEmpty() ? "NULL" : c.email, "mobile", c.mobile, "is_register", c.isRegister,
                "customer_type", bal[1], "current_balance", Json.money((Double) bal[0]),
                "credit_limit", l.creditLimit, "child_user_date", l.childUserDate, "is_sellInvoice", l.isSellInvoice,
                "is_approve", l.isApprove, "parent_id", l.parentId, "profilepic", c.profilepic);
        return Json.obj("user", user, "company_info", AccountApi.companyJson(c), "gst_info", AccountApi.gstJson(c),
                "account_info", accountInfo(s, l));
    }

    static JsonObject accountInfo(Store s, Store.Link l) {
        if (l == null) return Json.obj("current_balance", "0", "credit_limit", "0", "child_user_date", "", "customer_type", "");
        Object[] bal = balance(s, l);
        return Json.obj("current_balance", Json.f2((Double) bal[0]), "credit_limit", l.creditLimit,
                "child_user_date", l.childUserDate == null ? "" : l.childUserDate, "customer_type", bal[1]);
    }

    private Object list(Req r) {
        List<Store.Link> links = new ArrayList<>(store.linksOf(r.user.id));
        links.sort((a, b) -> {
            Store.User x = store.users.get(a.childId), y = store.users.get(b.childId);
            return x.c("company_name").toLowerCase(Locale.ROOT).compareTo(y.c("company_name").toLowerCase(Locale.ROOT));
        });
        JsonArray rows = new JsonArray();
        for (Store.Link l : links) rows.add(customerJson(store, l));
        JsonObject o = Json.list("Customers", rows, rows);
        o.add("loggedin_user_company_info", AccountApi.companyJson(r.user));
        return o;
    }

    private Object userInfo(Req r) {
        String mobile = Json.s(r.body, "mobile");
        Store.User c = store.userByMobile(mobile);
        if (c == null || mobile.isEmpty()) return Json.fail(Json.NO_RECORD);
        if (c.id == r.user.id) return Json.fail("This is your own mobile number");
        JsonObject user = Json.obj("id", c.id, "name", c.name, "lastname", c.lastname, "email", c.email,
                "mobile", c.mobile, "is_register", c.isRegister);
        return Json.ok("User found", Json.obj("user", user, "company_info", AccountApi.companyJson(c),
                "gst_info", AccountApi.gstJson(c), "account_info", accountInfo(store, store.link(r.user.id, c.id))));
    }

    private static String type(String v) {
        return "payable".equalsIgnoreCase(v.trim()) ? "Payable" : "Receivable";
    }

    private static void applyPerson(Store.User c, JsonObject b) {
        if (Json.has(b, "name")) c.name = Json.s(b, "name");
        if (Json.has(b, "lastname")) c.lastname = Json.s(b, "lastname");
        if (Json.has(b, "email")) c.email = Json.s(b, "email").equals("NULL") ? "" : Json.s(b, "email");
        AccountApi.applyCompany(c, b);
    }

    private Object add(Req r) {
        JsonObject b = r.body;
        String mobile = Json.s(b, "mobile");
        if (mobile.isEmpty()) return Json.fail("Please enter the mobile number");
        if (mobile.equals(r.user.mobile)) return Json.fail("You cannot add yourself as a customer");
        Store.User c = store.userByMobile(mobile);
        if (c != null && store.link(r.user.id, c.id) != null) return Json.fail("Customer already added");
        if (c == null) {
            c = store.newUser(mobile, 0);
            c.step = 0;
        }
        if (c.isRegister == 0) applyPerson(c, b); // a registered user's own profile is not overwritten
        Store.Link l = new Store.Link();
        l.id = store.newId();
        l.parentId = r.user.id;
        l.childId = c.id;
        l.customerType = type(Json.s(b, "customer_type"));
        l.creditLimit = Json.numText(Json.s(b, "credit_limit"));
        LocalDate due = Json.date(Json.s(b, "child_user_date"));
        l.childUserDate = Json.ymd(due);
        store.links.put(l.id, l);
        TransactionApi.setOpening(store, l, Json.round2(Json.d(b, "current_balance")), l.customerType, due);
        return Json.ok("Customer added successfully", customerJson(store, l));
    }

    private Object update(Req r) {
        JsonObject b = r.body;
        Integer id = Json.i(b, "user_id");
        Store.Link l = id == null ? null : store.link(r.user.id, id);
        if (l == null) return Json.fail("Customer not found");
        Store.User c = store.users.get(l.childId);
        if (c.isRegister == 0) {
            String mobile = Json.s(b, "mobile");
            if (!mobile.isEmpty() && !mobile.equals(c.mobile)) {
                if (store.userByMobile(mobile) != null) return Json.fail("Mobile number already exists");
                c.mobile = mobile;
            }
            applyPerson(c, b);
        }
        if (Json.has(b, "credit_limit")) l.creditLimit = Json.numText(Json.s(b, "credit_limit"));
        if (Json.has(b, "child_user_date")) l.childUserDate = Json.ymd(Json.date(Json.s(b, "child_user_date")));
        if (!"1".equals(l.isSellInvoice)) {
            // no invoice yet: the balance is the opening balance the user typed
            if (Json.has(b, "customer_type")) l.customerType = type(Json.s(b, "customer_type"));
            if (Json.has(b, "current_balance")) {
                TransactionApi.setOpening(store, l, Json.round2(Json.d(b, "current_balance")), l.customerType,
                        Json.date(l.childUserDate));
            }
        }
        return Json.ok("Customer updated successfully", customerJson(store, l));
    }

    private Object approve(Req r) {
        Integer parent = Json.i(r.body, "parent_id");
        Store.Link l = parent == null ? null : store.link(parent, r.user.id);
        if (l == null) return Json.fail("No request found");
        l.isApprove = Json.i(r.body, "is_approve", 0) == 1 ? 1 : 0;
        return Json.ok(l.isApprove == 1 ? "Request approved" : "Request denied");
    }
}
