/*
 * Handles the account endpoints against the shared Store. register binds each route name to a
 * handler and its auth level. Each handler reads the request body and updates the Store's users,
 * sessions, files, complaints or feedback. Most handlers answer with a Json ok or fail object;
 * setPicture can also answer with a Resp carrying an HTTP status. Sign-up moves a user through
 * step 1 (registered), 2 (OTP verified), 3 (PIN set) and 4 (company saved). registerPin refuses
 * users below step 2, and saveCompanyInfo refuses users below step 3.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import standin.server.StandInServer.Auth;
import standin.server.StandInServer.Part;
import standin.server.StandInServer.Req;
import standin.server.StandInServer.Resp;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in server, account area (api.md 1, 2, 10, 11.1): register / OTP / mPIN / login, password,
 * logout and account deletion, the user's own profile and company, the profile picture (upload and
 * serving), complaints and feedback.
 */
final class AccountApi {
    /** Uploads larger than this get 500, which the app shows as "image size is large". */
    static final int MAX_PICTURE = 5 * 1024 * 1024;

    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.route("register", Auth.NONE, this::registerUser);
        s.route("login", Auth.NONE, this::login);
        s.route("verifyOtp", Auth.REQUIRED, this::verifyOtp);
        s.route("resendOTP", Auth.OPTIONAL, this::resendOtp);
        s.route("registermPIN", Auth.REQUIRED, this::registerPin);
        s.route("enableAccount", Auth.NONE, this::enableAccount);
        s.route("forgotPassword", Auth.NONE, this::forgotPassword);
        s.route("changePassword", Auth.REQUIRED, this::changePassword);
        s.route("logout", Auth.REQUIRED, this::logout);
        s.route("deleteAccount", Auth.REQUIRED, this::deleteAccount);
        s.route("saveCompanyInfo", Auth.OPTIONAL, this::saveCompanyInfo);
        s.route("getUserProfileData", Auth.REQUIRED, this::profile);
        s.route("profile", Auth.REQUIRED, this::profile);
        s.route("updateLoggedinUserCompanyInfo", Auth.REQUIRED, this::updateProfile);
        s.route("getprofilePictureUploding", Auth.REQUIRED, this::getPicture);
        s.route("setprofilePictureUploding", Auth.REQUIRED, this::setPicture);
        s.route("postComplains", Auth.REQUIRED, this::postComplain);
        s.route("getComplains", Auth.REQUIRED, this::getComplains);
        s.route("postFeedback", Auth.REQUIRED, this::postFeedback);
    }

    // ---------------------------------------------------------------- JSON shapes shared by the areas

    /** The user object of login / verifyOtp / saveCompanyInfo details (api.md 1.1). */
    static JsonObject userJson(Store.User u, String token) {
        JsonObject o = Json.obj("id", u.id, "name", u.name, "lastname", u.lastname.isEmpty() ? null : u.lastname,
                "email", u.email, "mobile", u.mobile, "dob", u.dob, "profilepic", u.profilepic,
                "is_register", u.isRegister, "step", u.step, "company_id", u.id,
                "device_type", u.deviceType, "device_token", u.deviceToken, "device_name", u.deviceName,
                "referral_code", u.referralCode, "created_at", u.createdAt);
        if (token != null) o.addProperty("token", token);
        return o;
    }

    static JsonObject companyJson(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("company_id", u.id);
        o.addProperty("user_id", u.id);
        Json.putAll(o, u.company);
        return o;
    }

    static JsonElement gstJson(Store.User u) {
        return u.gstNumber == null ? JsonNull.INSTANCE : Json.obj("gst_number", u.gstNumber);
    }

    static JsonObject bankJson(Store.User u) {
        JsonObject o = new JsonObject();
        Json.putAll(o, u.bank);
        return o;
    }

    /** Company, GST and bank keys present in the body replace the stored ones (api.md 2.1 / 2.3 / 3.3). */
    static void applyCompany(Store.User u, JsonObject b) {
        for (String k : Store.COMPANY_KEYS) if (Json.has(b, k)) u.company.put(k, Json.s(b, k));
        for (String k : new String[]{"register_gst", "is_other_reg_city", "is_other_ship_city", "ship_address_same"}) {
            u.company.put(k, yn(u.c(k)));
        }
        if ("Y".equals(u.c("ship_address_same"))) {
            for (String k : new String[]{"shopno", "floor", "building", "line1", "line2", "line3", "pincode", "city",
                    "state", "state_code"}) {
                if (u.c("ship_" + k).isEmpty()) u.company.put("ship_" + k, u.c("reg_" + k));
            }
            if (u.c("other_ship_city_name").isEmpty() && "Y".equals(u.c("is_other_reg_city"))) {
                u.company.put("is_other_ship_city", "Y");
                u.company.put("other_ship_city_name", u.c("other_reg_city_name"));
            }
        }
        if ("Y".equals(u.c("register_gst"))) {
            if (Json.has(b, "gst_number") || u.gstNumber == null) u.gstNumber = Json.s(b, "gst_number");
        } else if (Json.has(b, "register_gst")) {
            u.gstNumber = null;
        }
        for (String k : Store.BANK_KEYS) if (Json.has(b, k)) u.bank.put(k, Json.s(b, k));
    }

    static String yn(String v) {
        String t = v == null ? "" : v.trim().toUpperCase(Locale.ROOT);
        return t.equals("Y") || t.equals("YES") || t.equals("1") || t.equals("TRUE") ? "Y" : "N";
    }

    private JsonObject details(String message, Store.User u, String token) {
        return Json.ok(message, userJson(u, token));
    }

    private static void device(Store.User u, JsonObject b) {
        if (Json.has(b, "device_type")) u.deviceType = Json.s(b, "device_type");
        if (Json.has(b, "device_token")) u.deviceToken = Json.s(b, "device_token");
        if (Json.has(b, "device_name")) u.deviceName = Json.s(b, "device_name");
    }

    private static boolean passwordOk(Store.User u, String password) {
        return !password.isEmpty() && u.passwordHash.equals(Store.hash(password));
    }

    // ---------------------------------------------------------------- sign-up and login

    private Object registerUser(Req r) {
        JsonObject b = r.body;
        String mobile = Json.s(b, "mobile"), password = Json.s(b, "password");
        if (mobile.isEmpty()) return Json.fail("Please enter the mobile number");
        if (password.isEmpty()) return Json.fail("Please enter the password");
        Store.User u = store.userByMobile(mobile);
        if (u != null && u.isRegister == 1) {
            return Json.fail(u.active ? "Mobile number already registered"
                    : "This mobile number belongs to a deleted account. Continue with the old account?");
        }
        if (u == null) u = store.newUser(mobile, 1);
        u.isRegister = 1; // a customer record of someone else becomes this person's own account
        u.active = true;
        u.step = 1;
        u.name = Json.s(b, "name", u.name);
        u.lastname = Json.s(b, "lastname", u.lastname);
        u.email = Json.s(b, "email", u.email);
        LocalDate dob = Json.date(Json.s(b, "dob"));
        if (dob != null) u.dob = Json.ymd(dob);
        u.passwordHash = Store.hash(password);
        u.referralCode = Json.s(b, "referral_code", u.referralCode);
        device(u, b);
        store.newOtp(u);
        return details("Registered successfully. An OTP has been sent to your mobile number", u, store.newSession(u));
    }

    private Object login(Req r) {
        Store.User u = store.userByMobile(Json.s(r.body, "mobile"));
        if (u == null || u.isRegister != 1 || !passwordOk(u, Json.s(r.body, "password"))) {
            return Json.fail("Invalid mobile number or password");
        }
        if (!u.active) return Json.fail("This account has been deleted");
        device(u, r.body);
        if (u.step <= 1 && u.otp == null) store.newOtp(u);
        return details("Login successful", u, store.newSession(u));
    }

    private Object verifyOtp(Req r) {
        Store.User u = r.user;
        String mobile = Json.s(r.body, "mobile");
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) return Json.fail("Mobile number does not match");
        String otp = Json.s(r.body, "otp");
        if (u.otp == null || !u.otp.equals(otp)) return Json.fail("Invalid OTP");
        u.otp = null;
        u.step = Math.max(u.step, 2);
        return details("OTP verified successfully", u, r.token);
    }

    private Object resendOtp(Req r) {
        String mobile = r.seg(1).isEmpty() ? Json.s(r.body, "mobile") : r.seg(1);
        Store.User u = mobile.isEmpty() ? r.user : store.userByMobile(mobile);
        if (u == null || u.isRegister != 1) return Json.fail("Mobile number not registered");
        store.newOtp(u);
        return Json.ok("OTP has been sent to your mobile number");
    }

    private Object registerPin(Req r) {
        Store.User u = r.user;
        String pin = Json.s(r.body, "mpin", Json.s(r.body, "pin", Json.s(r.body, "mPIN")));
        if (pin.isEmpty()) return Json.fail("Please enter the PIN");
        if (u.step < 2) return Json.fail("Please verify your mobile number with the OTP first"); // steps go 1, 2, 3, 4
        u.mpinHash = Store.hash(u.mobile + ":" + pin);
        u.step = Math.max(u.step, 3);
        return details("PIN created successfully", u, r.token);
    }

    private Object enableAccount(Req r) {
        String key = r.seg(1).isEmpty() ? Json.s(r.body, "mobile", Json.s(r.body, "id", Json.s(r.body, "user_id"))) : r.seg(1);
        Store.User u = store.userByMobile(key);
        if (u == null && Json.numOrNull(key) != null && key.length() < 10) u = store.users.get((int) Json.num(key));
        if (u == null || u.isRegister != 1) return Json.fail("Account not found");
        if (u.active) return Json.fail("Account is already active");
        String password = Json.s(r.body, "password");
        if (!password.isEmpty() && !passwordOk(u, password)) return Json.fail("Invalid mobile number or password");
        u.active = true;
        return details("Account enabled", u, store.newSession(u));
    }

    private Object forgotPassword(Req r) {
        Store.User u = store.userByMobile(Json.s(r.body, "mobile"));
        if (u == null || u.isRegister != 1 || !u.active) return Json.fail("Mobile number not registered");
        u.forgottenPassword = Store.randomDigits(6);
        u.passwordHash = Store.hash(u.forgottenPassword);
        // This method sends no message to the phone; the new password is only printed to standard
        // output, although the reply says it was sent to the mobile number.
        System.out.println("[standin] new password for " + u.mobile + ": " + u.forgottenPassword);
        return Json.ok("A new password has been sent to your mobile number");
    }

    private Object changePassword(Req r) {
        Store.User u = r.user;
        String mobile = Json.s(r.body, "mobile");
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) return Json.fail("Mobile number does not match");
        if (!passwordOk(u, Json.s(r.body, "old_password"))) return Json.fail("Old password is wrong");
        String np = Json.s(r.body, "new_password");
        if (np.isEmpty()) return Json.fail("Please enter the new password");
        u.passwordHash = Store.hash(np);
        u.forgottenPassword = null;
        return Json.ok("Password changed successfully");
    }

    private Object logout(Req r) {
        store.sessions.remove(r.token);
        return Json.ok("Logged out");
    }

    private Object deleteAccount(Req r) {
        r.user.active = false;
        store.endSessions(r.user);
        return Json.ok("Account deleted");
    }

    // ---------------------------------------------------------------- profile and company

    private Object saveCompanyInfo(Req r) {
        JsonObject b = r.body;
        Store.User u = r.user;
        String token = r.user != null ? r.token : null;
        if (u == null) {
            u = store.userByMobile(Json.s(b, "mobile"));
            String password = Json.s(b, "password");
            if (u != null && !password.isEmpty() && !passwordOk(u, password)) {
                return Json.fail("Invalid mobile number or password");
            }
            if (u == null) {
                Integer id = Json.i(b, "user_id");
                u = id == null ? null : store.users.get(id);
            }
            if (u == null || u.isRegister != 1 || !u.active) return Json.fail("User not found");
            token = store.sessionOf(u);
        }
        if (u.step < 3) return Json.fail("Please create your PIN first");
        if (Json.s(b, "company_name").isEmpty()) return Json.fail("Please enter the company name");
        applyCompany(u, b);
        if (Json.has(b, "referral_code")) u.referralCode = Json.s(b, "referral_code");
        u.step = 4;
        return details("Company information saved successfully", u, token);
    }

    static JsonObject profileJson(Store.User u) {
        JsonObject user = userJson(u, null);
        return Json.obj("user", user, "company_info", companyJson(u), "gst_info", gstJson(u), "bank_info", bankJson(u));
    }

    private Object profile(Req r) {
        return Json.ok("User profile", profileJson(r.user));
    }

    private Object updateProfile(Req r) {
        JsonObject b = r.body;
        Store.User u = r.user;
        String mobile = Json.s(b, "mobile");
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) {
            if (store.userByMobile(mobile) != null) return Json.fail("Mobile number already registered");
            u.mobile = mobile;
        }
        if (Json.has(b, "dob") && !Json.s(b, "dob").isEmpty()) {
            LocalDate dob = Json.date(Json.s(b, "dob"));
            if (dob == null) return Json.fail("Please enter a valid date of birth");
            u.dob = Json.ymd(dob);
        }
        if (Json.has(b, "name")) u.name = Json.s(b, "name");
        if (Json.has(b, "lastname")) u.lastname = Json.s(b, "lastname");
        if (Json.has(b, "email")) u.email = Json.s(b, "email");
        applyCompany(u, b);
        return Json.ok("Profile updated successfully", profileJson(u));
    }

    private Object getPicture(Req r) {
        if (r.user.profilepic == null) return Json.fail("No profile picture");
        return Json.ok("Profile picture", Json.obj("profilepic", r.user.profilepic));
    }

    private Object setPicture(Req r) {
        Part file = null;
        for (Part p : StandInServer.multipart(r)) {
            if (p.name.equals("profilepic")) file = p;
            else if (file == null && !p.filename.isEmpty()) file = p;
        }
        if (file == null || file.data.length == 0) return Resp.json(422, Json.fail("No picture received"));
        if (file.data.length > MAX_PICTURE) return Resp.json(500, Json.fail("Image size is too large"));
        String type = imageType(file.data, file.filename);
        String ext = type.substring(type.indexOf('/') + 1).replace("jpeg", "jpg");
        String path = "uploads/profile/" + r.user.id + "_" + System.currentTimeMillis() + "." + ext;
        if (r.user.profilepic != null) store.files.remove(r.user.profilepic);
        store.files.put(path, new Store.Blob(type, file.data));
        r.user.profilepic = path;
        return Json.ok("Profile picture uploaded", Json.obj("profilepic", path));
    }

    /** The image type from the bytes, else from the file name; JPEG when neither tells. */
    static String imageType(byte[] d, String filename) {
        if (d.length > 3 && (d[0] & 255) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 2 && (d[0] & 255) == 0xFF && (d[1] & 255) == 0xD8) return "image/jpeg";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 11 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B') return "image/webp";
        if (d.length > 1 && d[0] == 'B' && d[1] == 'M') return "image/bmp";
        String f = filename.toLowerCase(Locale.ROOT);
        if (f.endsWith(".png")) return "image/png";
        if (f.endsWith(".gif")) return "image/gif";
        if (f.endsWith(".webp")) return "image/webp";
        return "image/jpeg";
    }

    // ---------------------------------------------------------------- complaints and feedback

    private Object postComplain(Req r) {
        String subject = Json.s(r.body, "subject");
        String text = Json.s(r.body, "complains", Json.s(r.body, "complain"));
        if (subject.isEmpty() && text.isEmpty()) return Json.fail("Please enter the subject and the complaint");
        Store.Complaint c = new Store.Complaint();
        c.id = store.newId();
        c.userId = r.user.id;
        c.subject = subject;
        c.complain = text;
        store.complaints.put(c.id, c);
        return Json.ok("Complaint submitted successfully", Json.obj("id", c.id));
    }

    private Object getComplains(Req r) {
        List<Store.Complaint> mine = new ArrayList<>();
        for (Store.Complaint c : store.complaints.values()) if (c.userId == r.user.id) mine.add(0, c);
        JsonArray rows = new JsonArray();
        for (Store.Complaint c : mine) {
            rows.add(Json.obj("id", c.id, "user_id", c.userId, "subject", c.subject, "complain", c.complain,
                    "status", c.status, "created_at", c.createdAt));
        }
        return Json.list("Complaints", rows, rows);
    }

    private Object postFeedback(Req r) {
        String text = Json.s(r.body, "feed_back", Json.s(r.body, "feedback"));
        if (text.isEmpty()) return Json.fail("Please enter your feedback");
        Store.Feedback f = new Store.Feedback();
        f.id = store.newId();
        f.userId = r.user.id;
        f.text = text;
        store.feedback.put(f.id, f);
        return Json.ok("Thank you for your feedback");
    }
}
