package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server (part of the stand-in backend, no product code): JSON, number and date helpers
 * shared by the API areas. Values are read leniently, the way the app sends them (numbers as
 * strings, "" for unused columns, "18%" GST texts, dd-MM-yyyy dates), and written the way the app
 * parses them (api.md 0.6 to 0.8).
 */
final class Json {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String NO_RECORD = "No record found";
    static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Json() {
    }

    // ---------------------------------------------------------------- reading request values

    static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    /** The value as text: "" when missing or null; numbers and booleans as their text. */
    static String s(JsonObject o, String k) {
        if (!has(o, k)) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    static String s(JsonObject o, String k, String dflt) {
        String v = s(o, k);
        return v.isEmpty() ? dflt : v;
    }

    /** A lenient number: "" or text gives 0; "12,50" and "18%" are read as 12.50 and 18. */
    static double d(JsonObject o, String k) {
        return num(s(o, k));
    }

    static double num(String v) {
        Double d = numOrNull(v);
        return d == null ? 0 : d;
    }

    static Double numOrNull(String v) {
        if (v == null) return null;
        String t = v.replace("%", "").replace(" ", "").replace(",", ".").trim();
        if (t.isEmpty()) return null;
        try {
            double d = Double.parseDouble(t);
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An int-like value ("12", 12, "12.0"), or null. */
    static Integer i(JsonObject o, String k) {
        Double d = numOrNull(s(o, k));
        return d == null ? null : (int) Math.round(d);
    }

    static int i(JsonObject o, String k, int dflt) {
        Integer v = i(o, k);
        return v == null ? dflt : v;
    }

    /** A month number from "3", "03" or even "003"; 0 when missing. */
    static int month(JsonObject o, String k) {
        Integer m = i(o, k);
        if (m != null) return m;
        String t = s(o, k);
        for (int n = 0; n < 12; n++) if (MONTHS[n].equalsIgnoreCase(t)) return n + 1;
        return 0;
    }

    // ---------------------------------------------------------------- writing values

    /** A money value: a JSON number with two decimals (never "1.0E7"). */
    static JsonPrimitive money(double v) {
        return new JsonPrimitive(BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP));
    }

    /** A quantity-like number: 5 stays 5, 2.5 stays 2.5. */
    static JsonPrimitive qty(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return new JsonPrimitive((long) v);
        return new JsonPrimitive(BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros());
    }

    /** The "%.2f" text the app parses with Double.parseDouble / Float.parseFloat. */
    static String f2(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** A plain number text: 18 -> "18", 0.25 -> "0.25", "12.50" -> "12.5". */
    static String plain(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    /** A numeric text as sent ("100.50"), or "0" when it is blank or not a number. */
    static String numText(String v) {
        Double d = numOrNull(v);
        if (d == null) return "0";
        return v.replace(",", ".").replace(" ", "").trim();
    }

    /** GST ratio without "%" and without a trailing ".0"; zero-rated is "0". */
    static String ratio(String v) {
        Double d = numOrNull(v);
        return d == null ? "0" : plain(d);
    }

    static JsonElement strOrNull(String v) {
        return v == null ? JsonNull.INSTANCE : new JsonPrimitive(v);
    }

    // ---------------------------------------------------------------- envelope

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String message, JsonElement details) {
        JsonObject o = ok(message);
        o.add("details", details == null ? JsonNull.INSTANCE : details);
        return o;
    }

    /** A list answer: "No record found" exactly when the list is empty. */
    static JsonObject list(String message, JsonArray rows, JsonElement details) {
        return ok(rows.size() == 0 ? NO_RECORD : message, details);
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("message", message);
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n + 1 < kv.length; n += 2) put(o, (String) kv[n], kv[n + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) o.add(k, JsonNull.INSTANCE);
        else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.add(k, new JsonPrimitive((Number) v));
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, v.toString());
    }

    static void putAll(JsonObject into, Map<String, String> m) {
        for (Map.Entry<String, String> e : m.entrySet()) into.addProperty(e.getKey(), e.getValue());
    }

    // ---------------------------------------------------------------- dates

    /** dd-MM-yyyy, d-M-yyyy, yyyy-MM-dd (optionally with a time part) or dd/MM/yyyy; null if none. */
    static LocalDate date(String v) {
        if (v == null) return null;
        String t = v.trim();
        int sp = t.indexOf(' ');
        if (sp > 0) t = t.substring(0, sp);
        if (t.indexOf('T') > 0) t = t.substring(0, t.indexOf('T'));
        String[] p = t.split("[-/.]");
        if (p.length != 3) return null;
        try {
            int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2]);
            return p[0].length() == 4 ? LocalDate.of(a, b, c) : LocalDate.of(c, b, a);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String ymd(LocalDate d) {
        return d == null ? null : d.format(YMD);
    }

    /** The "yyyy-MM-dd HH:mm:ss" form the app parses for invoice and expense dates. */
    static String stamp(LocalDate d) {
        return d == null ? null : d.format(YMD) + " 00:00:00";
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }
}
