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
 * Stand-in server, expenses (api.md 7): the user's categories, expenses with their item rows,
 * and the monthly lists and totals computed from them. Category ids and expense category_id are
 * both ints, so they stringify the same way.
 */
final class ExpenseApi {
    private final Store store;

    ExpenseApi(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.route("getCategory", Auth.REQUIRED, this::categories);
        s.route("setCategory", Auth.REQUIRED, this::addCategory);
        s.route("setExpenses", Auth.REQUIRED, this::add);
        s.route("getExpensesMonthlyList", Auth.REQUIRED, r -> monthly(r, "expenses"));
        s.route("searchExpensesMonthWise", Auth.REQUIRED, r -> monthly(r, "month"));
        s.route("getExpensesMonthlyDetail", Auth.REQUIRED, this::monthDetail);
        s.route("getExpensesByExpensesId", Auth.REQUIRED, this::byId);
        s.route("updateExpensesByExpensesId", Auth.REQUIRED, this::update);
    }

    // ---------------------------------------------------------------- categories

    private Object categories(Req r) {
        JsonArray rows = new JsonArray();
        for (Store.Category c : store.categories.values()) {
            if (c.userId == r.user.id) rows.add(Json.obj("id", c.id, "category_name", c.name, "user_id", c.userId));
        }
        return Json.list("Categories", rows, rows);
    }

    private Object addCategory(Req r) {
        String name = Json.s(r.body, "category_name");
        if (name.isEmpty()) return Json.fail("Please enter the category name");
        for (Store.Category c : store.categories.values()) {
            if (c.userId == r.user.id && c.name.equalsIgnoreCase(name)) return Json.fail("Category already exists");
        }
        Store.Category c = new Store.Category();
        c.id = store.newId();
        c.userId = r.user.id;
        c.name = name;
        store.categories.put(c.id, c);
        return Json.ok("Category added successfully", Json.obj("id", c.id, "category_name", c.name));
    }

    private String categoryName(int id) {
        Store.Category c = store.categories.get(id);
        return c == null ? "" : c.name;
    }

    // ---------------------------------------------------------------- expenses

    /** Shared shape (api.md 7.5 / 7.6): amounts as numbers, the date as "yyyy-MM-dd 00:00:00". */
    private JsonObject expenseJson(Store.Expense e) {
        return Json.obj("id", e.id, "user_id", e.userId, "category_id", e.categoryId,
                "category_name", categoryName(e.categoryId), "expenses_date", Json.stamp(e.date),
                "description", e.description, "GST_percentage", e.gstPercentage,
                "taxable_amount", Json.money(e.taxable), "tax_amount", Json.money(e.tax), "total_amount", Json.money(e.total),
                "payment_type", e.paymentType, "reference_number", e.referenceNumber, "photo", e.photo,
                "created_at", e.createdAt);
    }

    private static JsonObject itemJson(Store.ExpenseItem it) {
        return Json.obj("id", it.id, "expenses_name", it.name, "quantity", it.quantity, "unit_price", it.unitPrice,
                "amount", it.amount);
    }

    /** Header fields present in the body replace the stored ones. */
    private String apply(Store.Expense e, JsonObject b) {
        if (Json.has(b, "category_id")) {
            Integer cat = Json.i(b, "category_id");
            Store.Category c = cat == null ? null : store.categories.get(cat);
            e.categoryId = c != null && c.userId == e.userId ? c.id : -1;
        }
        if (Json.has(b, "expenses_date")) {
            LocalDate d = Json.date(Json.s(b, "expenses_date"));
            if (d == null) return "Please enter the expense date";
            e.date = d;
        }
        if (e.date == null) return "Please enter the expense date";
        if (Json.has(b, "description")) e.description = Json.s(b, "description");
        if (Json.has(b, "GST_percentage")) e.gstPercentage = Json.ratio(Json.s(b, "GST_percentage"));
        if (Json.has(b, "payment_type")) e.paymentType = Json.s(b, "payment_type");
        if (Json.has(b, "reference_number")) e.referenceNumber = Json.s(b, "reference_number");
        if (Json.has(b, "photo")) e.photo = Json.s(b, "photo");
        if (Json.has(b, "taxable_amount")) e.taxable = Json.round2(Json.d(b, "taxable_amount"));
        if (Json.has(b, "tax_amount")) e.tax = Json.round2(Json.d(b, "tax_amount"));
        if (Json.has(b, "total_amount")) e.total = Json.round2(Json.d(b, "total_amount"));
        return null;
    }

    private static List<JsonObject> itemRows(JsonObject b) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement arr = b.get("items");
        if (arr != null && arr.isJsonPrimitive()) arr = Json.parseObject("{\"a\":" + arr.getAsString() + "}").get("a");
        if (arr == null || !arr.isJsonArray()) return list;
        for (JsonElement el : arr.getAsJsonArray()) {
            if (!el.isJsonObject()) continue;
            JsonObject o = el.getAsJsonObject();
            if (Json.s(o, "expenses_name").isEmpty() && Json.d(o, "amount") == 0 && Json.d(o, "quantity") == 0) continue;
            list.add(o);
        }
        return list;
    }

    private static void fill(Store.ExpenseItem it, JsonObject o) {
        it.name = Json.s(o, "expenses_name");
        it.quantity = Json.numText(Json.s(o, "quantity"));
        it.unitPrice = Json.numText(Json.s(o, "unit_price"));
        it.amount = Json.has(o, "amount") && Json.numOrNull(Json.s(o, "amount")) != null ? Json.numText(Json.s(o, "amount"))
                : Json.plain(Json.round2(Json.num(it.quantity) * Json.num(it.unitPrice)));
    }

    private Object add(Req r) {
        Store.Expense e = new Store.Expense();
        e.userId = r.user.id;
        e.categoryId = -1;
        String err = apply(e, r.body);
        if (err != null) return Json.fail(err);
        for (JsonObject o : itemRows(r.body)) {
            Store.ExpenseItem it = new Store.ExpenseItem();
            it.id = store.newId();
            fill(it, o);
            e.items.add(it);
        }
        if (e.items.isEmpty() && e.total == 0) return Json.fail("Please add the expense amount");
        if (!Json.has(r.body, "total_amount")) {
            for (Store.ExpenseItem it : e.items) e.total += Json.num(it.amount);
        }
        e.id = store.newId();
        store.expenses.put(e.id, e);
        return Json.ok("Expense added successfully", expenseJson(e));
    }

    private Object update(Req r) {
        Integer id = Json.i(r.body, "expenses_id");
        Store.Expense e = id == null ? null : store.expenses.get(id);
        if (e == null || e.userId != r.user.id) return Json.fail("Expense not found");
        String err = apply(e, r.body);
        if (err != null) return Json.fail(err);
        // rows repeat (one per RecyclerView bind): the last one per expensesItem_id wins
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        int fresh = 0;
        for (JsonObject o : itemRows(r.body)) {
            String key = Json.s(o, "expensesItem_id", Json.s(o, "id"));
            rows.put(key.isEmpty() ? "new" + fresh++ : key, o);
        }
        for (Map.Entry<String, JsonObject> row : rows.entrySet()) {
            Store.ExpenseItem it = null;
            for (Store.ExpenseItem x : e.items) if (String.valueOf(x.id).equals(row.getKey())) it = x;
            if (it == null) {
                it = new Store.ExpenseItem();
                it.id = store.newId();
                e.items.add(it);
            }
            fill(it, row.getValue());
        }
        return Json.ok("Expense updated successfully", expenseJson(e));
    }

    private Object byId(Req r) {
        Integer id = Json.i(r.body, "expenses_id");
        Store.Expense e = id == null ? null : store.expenses.get(id);
        if (e == null || e.userId != r.user.id) return Json.fail("Expense not found");
        JsonArray items = new JsonArray();
        for (Store.ExpenseItem it : e.items) items.add(itemJson(it));
        JsonArray details = new JsonArray();
        details.add(Json.obj("expenses", expenseJson(e), "expenses_items", items));
        return Json.ok("Expense", details);
    }

    // ---------------------------------------------------------------- monthly

    /** The user's expenses, filtered by category ("" = all) and dates, newest first. */
    private List<Store.Expense> select(Req r, int year, int month) {
        String cat = Json.s(r.body, "category_id");
        Integer catId = Json.i(r.body, "category_id");
        LocalDate from = Json.date(Json.s(r.body, "fromdate")), to = Json.date(Json.s(r.body, "todate"));
        List<Store.Expense> list = new ArrayList<>();
        for (Store.Expense e : store.expenses.values()) {
            if (e.userId != r.user.id) continue;
            if (!cat.isEmpty() && catId != null && e.categoryId != catId) continue;
            if (from != null && e.date.isBefore(from)) continue;
            if (to != null && e.date.isAfter(to)) continue;
            if (year != 0 && e.date.getYear() != year) continue;
            if (month != 0 && e.date.getMonthValue() != month) continue;
            list.add(e);
        }
        list.sort(Comparator.comparing((Store.Expense e) -> e.date).thenComparingInt(e -> e.id).reversed());
        return list;
    }

    private Object monthly(Req r, String key) {
        Map<Integer, double[]> months = new LinkedHashMap<>();
        for (Store.Expense e : select(r, 0, 0)) {
            double[] m = months.computeIfAbsent(e.date.getYear() * 100 + e.date.getMonthValue(), k -> new double[3]);
            m[0] += e.taxable;
            m[1] += e.tax;
            m[2] += e.total;
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<Integer, double[]> en : months.entrySet()) {
            int month = en.getKey() % 100;
            double[] m = en.getValue();
            rows.add(Json.obj("month", String.valueOf(month), "year", String.valueOf(en.getKey() / 100),
                    "taxable_amount", Json.f2(m[0]), "tax_amount", Json.f2(m[1]), "total_amount", Json.f2(m[2]),
                    "description", Json.MONTHS[month - 1] + " " + en.getKey() / 100));
        }
        return Json.list("Expenses", rows, Json.obj(key, rows));
    }

    private Object monthDetail(Req r) {
        JsonArray rows = new JsonArray();
        double taxable = 0, tax = 0, total = 0;
        List<Store.Expense> list = select(r, Json.i(r.body, "year", 0), Json.month(r.body, "month"));
        for (Store.Expense e : list) {
            rows.add(Json.obj("expenses", expenseJson(e)));
            taxable += e.taxable;
            tax += e.tax;
            total += e.total;
        }
        return Json.list("Expenses", rows, Json.obj("data", rows, "number_of_expenses", String.valueOf(list.size()),
                "total_taxable_amount", Json.f2(taxable), "total_tax_amount", Json.f2(tax), "total_amount", Json.f2(total)));
    }

    /** Expenses of a period for the GST-ratio summary (SummaryApi). */
    static List<Store.Expense> period(Store s, int userId, LocalDate from, LocalDate to) {
        List<Store.Expense> list = new ArrayList<>();
        for (Store.Expense e : s.expenses.values()) {
            if (e.userId == userId && !e.date.isBefore(from) && !e.date.isAfter(to)) list.add(e);
        }
        return list;
    }
}
