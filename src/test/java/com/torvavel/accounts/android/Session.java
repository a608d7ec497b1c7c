package com.torvavel.accounts.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.Utility;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import standin.server.Store;

/** A signed-up user with company details (GUJARAT), logged in today as LoginActivity leaves it. */
public final class Session {
    public final String mobile;
    public final String token;
    public final JSONObject details;

    private Session(String mobile, String token, JSONObject details) {
        this.mobile = mobile;
        this.token = token;
        this.details = details;
    }

    private static int next = 1000;

    /** Signs up a new user at the stand-in (register, OTP, PIN, company) and stores the session. */
    public static Session start() throws Exception {
        Store store = StandIn.store();
        String mobile = "98" + (System.nanoTime() % 10000000L + 10000000L) + (next++ % 10);
        mobile = mobile.substring(0, 10);
        String token = call("register", null, new JSONObject().put("mobile", mobile).put("password", "secret1")
                .put("name", "Ravi").put("lastname", "Shah").put("email", "ravi@example.com"))
                .getJSONObject("details").getString("token");
        call("verifyOtp", token, new JSONObject().put("mobile", mobile).put("otp", store.otpFor(mobile)));
        call("registermPIN", token, new JSONObject().put("mpin", "1234"));
        JSONObject details = call("saveCompanyInfo", token, new JSONObject().put("company_name", "Shah Traders")
                .put("register_gst", "Y").put("gst_number", "24ABCDE1234F1Z5").put("pan_number", "ABCDE1234F")
                .put("reg_shopno", "1").put("reg_line1", "Main Road").put("reg_city", "Ahmedabad")
                .put("reg_state", "GUJARAT").put("reg_state_code", "24").put("reg_pincode", "380001")
                .put("ship_address_same", "Y")).getJSONObject("details");
        Context app = RuntimeEnvironment.getApplication();
        // a new process: the local broadcasts went to earlier tests' screens
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        storeLogin(details, token);
        PreferenceClass.setStringPreference(app, "date_expire_login", Utility.getCurrentDate());
        PreferenceClass.setBooleanPreference(app, "is_login", true);
        return new Session(mobile, token, details);
    }

    /** Stores the user's details and token as the app keeps them for its calls. */
    public static void storeLogin(JSONObject details, String token) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceClass.setStringPreference(app, "user_details_object", details.toString());
        PreferenceClass.setStringPreference(app, "user_auth_token", token);
    }

    /** POSTs JSON to a stand-in method over plain HTTP on its port (for setting up data). */
    public static JSONObject call(String method, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
                + System.getProperty("socksProxyPort") + "/~test/MyGST/public/api/" + method).openConnection();
        c.setRequestMethod(body == null ? "GET" : "POST");
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer" + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject reply = new JSONObject(s.hasNext() ? s.next() : "{}");
            reply.put("http_code", c.getResponseCode());
            return reply;
        }
    }

    public JSONObject call(String method, JSONObject body) throws Exception {
        return call(method, token, body);
    }

    /** Calls the method and checks that the stand-in answers "success"; returns the reply. */
    public JSONObject callExpectingSuccess(String method, JSONObject body) throws Exception {
        JSONObject reply = call(method, body);
        assertEquals(reply.toString(), "success", reply.getString("status"));
        return reply;
    }

    /** Adds a customer (an addChildUserInfo body) to this user; returns its user id. */
    public int addCustomer(JSONObject body) throws Exception {
        return call("addChildUserInfo", body).getJSONObject("details").getJSONObject("user").getInt("id");
    }

    /** The first of this user's customers, as getChildUsersByUserId lists them. */
    public JSONObject firstCustomer() throws Exception {
        return call("getChildUsersByUserId", null).getJSONArray("details").getJSONObject(0);
    }

    /** Adds goods (a goodsDetails body); returns their id. */
    public int addGoods(JSONObject body) throws Exception {
        return call("goodsDetails", body).getJSONObject("details").getInt("id");
    }

    /** Adds an expense category; returns its id. */
    public int addCategory(String name) throws Exception {
        return call("setCategory", new JSONObject().put("category_name", name)).getJSONObject("details").getInt("id");
    }
}
