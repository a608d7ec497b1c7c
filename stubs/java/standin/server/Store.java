package standin.server;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the in-memory data of the stand-in backend (api.md section 13). Every answer
 * the server gives is computed from what is kept here. The server calls it under one lock
 * (synchronized on this store), so the areas need no locking of their own; the few public methods
 * that tests call lock too.
 */
public final class Store {

    /** The company keys of api.md 2.1 / 13, in the order they are returned. */
    static final String[] COMPANY_KEYS = {"company_name", "register_gst", "pan_number", "business_type",
            "reg_shopno", "reg_floor", "reg_building", "reg_line1", "reg_line2", "reg_line3", "reg_pincode",
            "is_other_reg_city", "other_reg_city_name", "reg_city", "reg_state", "reg_state_code",
            "ship_address_same", "ship_shopno", "ship_floor", "ship_building", "ship_line1", "ship_line2",
            "ship_line3", "ship_pincode", "is_other_ship_city", "other_ship_city_name", "ship_city",
            "ship_state", "ship_state_code"};
    static final String[] BANK_KEYS = {"bank_name", "account_no", "IFSC_code"};

    private static final SecureRandom RANDOM = new SecureRandom();

    // ---------------------------------------------------------------- records

    static final class User {
        int id;
        String name = "", lastname = "", email = "", mobile = "", passwordHash = "", dob;
        String profilepic;
        int isRegister;            // 1 = own app account, 0 = customer-only record
        int step = 1;              // api.md 1.7
        String otp, forgottenPassword, mpinHash;
        String deviceType = "", deviceToken = "", deviceName = "", referralCode = "";
        boolean active = true;
        final Map<String, String> company = new LinkedHashMap<>();
        String gstNumber;          // null when not GST registered
        final Map<String, String> bank = new LinkedHashMap<>();
        String createdAt = Json.now();

        User() {
            for (String k : COMPANY_KEYS) company.put(k, "");
            company.put("register_gst", "N");
            company.put("is_other_reg_city", "N");
            company.put("is_other_ship_city", "N");
            company.put("ship_address_same", "N");
            for (String k : BANK_KEYS) bank.put(k, "");
        }

        String c(String k) {
            String v = company.get(k);
            return v == null ? "" : v;
        }
    }

    /** Parent (the app user) to child (the customer) link, with its accounting fields. */
    static final class Link {
        int id, parentId, childId;
        String customerType = "Receivable";
        String creditLimit = "0";
        String childUserDate;      // yyyy-MM-dd or null
        String isSellInvoice = "0";
        int isApprove = 1;
        Integer openingTxnId;
    }

    static final class Product {
        int id, userId;
        JsonObject f = new JsonObject(); // the fields as sent (normalised)
        double stock;
        boolean deleted;
    }

    static final class Item {
        int id, productId;
        String goodsName = "", hsn = "", uom = "", gstRatio = "0";
        double quantity, price, discount, taxable, cgst, sgst, igst, total;
    }

    static final class Invoice {
        int id, userId, customerId, number;
        boolean sale;
        boolean editable = true;
        LocalDate date, supplyDate, dueDate;
        JsonObject f = new JsonObject(); // header text fields as sent
        double taxAmount, taxableAmount, totalAmount, outstanding;
        final List<Item> items = new ArrayList<>();
        Integer txnId;
        String createdAt = Json.now();
    }

    /** A receivable or payable ("tracation"): is_invoice "0" opening balance, "1" sale, "2" purchase. */
    static final class Txn {
        int id, userId, childId;
        Integer invoiceId;
        String isInvoice = "0", customerType = "Receivable";
        double amount, balance;
        LocalDate date;
        String createdAt = Json.now();

        boolean receivable() {
            return "1".equals(isInvoice) || ("0".equals(isInvoice) && "Receivable".equals(customerType));
        }
    }

    static final class Payment {
        int id, txnId, childId;
        String receivedPayment = "N", paymentType = "0", nextDueDate;
        double paid, remaining;
        String createdAt = Json.now();
    }

    static final class Category {
        int id, userId;
        String name = "";
    }

    static final class ExpenseItem {
        int id;
        String name = "", quantity = "0", unitPrice = "0", amount = "0";
    }

    static final class Expense {
        int id, userId, categoryId;
        LocalDate date;
        String description = "", gstPercentage = "0", paymentType = "", referenceNumber = "", photo = "";
        double taxable, tax, total;
        final List<ExpenseItem> items = new ArrayList<>();
        String createdAt = Json.now();
    }

    static final class Complaint {
        int id, userId;
        String subject = "", complain = "", status = "pending", createdAt = Json.now();
    }

    static final class Feedback {
        int id, userId;
        String text = "", createdAt = Json.now();
    }

    static final class Blob {
        final String contentType;
        final byte[] data;

        Blob(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    // ---------------------------------------------------------------- tables

    private int nextId = 1;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new LinkedHashMap<>(); // token -> user id
    final Map<Integer, Link> links = new LinkedHashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Invoice> invoices = new LinkedHashMap<>();
    final Map<Integer, Txn> txns = new LinkedHashMap<>();
    final Map<Integer, Payment> payments = new LinkedHashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Expense> expenses = new LinkedHashMap<>();
    final Map<Integer, Complaint> complaints = new LinkedHashMap<>();
    final Map<Integer, Feedback> feedback = new LinkedHashMap<>();
    final Map<String, Blob> files = new LinkedHashMap<>(); // path after public/api/ -> bytes

    int newId() {
        return nextId++;
    }

    // ---------------------------------------------------------------- users and sessions

    User userByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (User u : users.values()) if (u.mobile.equals(mobile.trim())) return u;
        return null;
    }

    User newUser(String mobile, int isRegister) {
        User u = new User();
        u.id = newId();
        u.mobile = mobile;
        u.isRegister = isRegister;
        users.put(u.id, u);
        return u;
    }

    User userForToken(String token) {
        if (token == null || token.isEmpty()) return null;
        Integer id = sessions.get(token);
        User u = id == null ? null : users.get(id);
        return u != null && u.active ? u : null;
    }

    String newSession(User u) {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        sessions.put(t.toString(), u.id);
        return t.toString();
    }

    /** The newest session of the user, or a new one. */
    String sessionOf(User u) {
        String last = null;
        for (Map.Entry<String, Integer> e : sessions.entrySet()) if (e.getValue() == u.id) last = e.getKey();
        return last != null ? last : newSession(u);
    }

    void endSessions(User u) {
        sessions.values().removeIf(id -> id == u.id);
    }

    String newOtp(User u) {
        u.otp = String.format("%04d", RANDOM.nextInt(10000));
        System.out.println("[standin] OTP for " + u.mobile + ": " + u.otp);
        return u.otp;
    }

    static String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    static String hash(String secret) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(("standin:" + secret).getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (byte x : h) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Link link(int parentId, int childId) {
        for (Link l : links.values()) if (l.parentId == parentId && l.childId == childId) return l;
        return null;
    }

    List<Link> linksOf(int parentId) {
        List<Link> r = new ArrayList<>();
        for (Link l : links.values()) if (l.parentId == parentId) r.add(l);
        return r;
    }

    Product product(int userId, int id) {
        Product p = products.get(id);
        return p != null && p.userId == userId ? p : null;
    }

    // ---------------------------------------------------------------- for tests

    /** The OTP last made for the mobile number (register, resendOTP/, login at step 1), or null. */
    public synchronized String otpFor(String mobile) {
        User u = userByMobile(mobile);
        return u == null ? null : u.otp;
    }

    /** The new password that forgotPassword set for the mobile number, or null. */
    public synchronized String forgottenPasswordFor(String mobile) {
        User u = userByMobile(mobile);
        return u == null ? null : u.forgottenPassword;
    }

    /** The user id for a mobile number (app account or customer record), or -1. */
    public synchronized int userIdFor(String mobile) {
        User u = userByMobile(mobile);
        return u == null ? -1 : u.id;
    }

    /** The sign-up step (1..4, api.md 1.7) of the mobile number's account, or 0. */
    public synchronized int stepFor(String mobile) {
        User u = userByMobile(mobile);
        return u == null ? 0 : u.step;
    }

    /** Whether the bearer token is a live session. */
    public synchronized boolean isValidToken(String token) {
        return userForToken(token) != null;
    }

    /** The stock (balance_instock) of the user's product with this product_code, or null. */
    public synchronized Double stockOf(String mobile, String productCode) {
        User u = userByMobile(mobile);
        if (u == null) return null;
        for (Product p : products.values())
            if (p.userId == u.id && !p.deleted && Json.s(p.f, "product_code").equals(productCode)) return p.stock;
        return null;
    }

    /** Empties the store (all users, sessions and data). */
    public synchronized void clear() {
        users.clear();
        sessions.clear();
        links.clear();
        products.clear();
        invoices.clear();
        txns.clear();
        payments.clear();
        categories.clear();
        expenses.clear();
        complaints.clear();
        feedback.clear();
        files.clear();
    }
}
