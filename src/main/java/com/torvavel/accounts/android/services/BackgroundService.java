/*
 * Runs a repeating background job that, while the device has a network and the "is_offile_has"
 * preference is set, fetches the user's goods from the server and uploads local goods the server
 * does not have yet. State passes between methods through PreferenceClass: getAllGoodsApi stores
 * the fetched list under "GOODSLISTSERVICE" and sets "PREVIOUSGOODS", then getAllGoods reads them
 * back to decide what to upload, and a successful upload in addItem clears "is_offile_has". When
 * there is no network, each tick sends an "offline_goods" local broadcast instead. onStartCommand
 * starts the timer, and startTimer cancels any earlier timer first.
 */
package com.torvavel.accounts.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.database.SQLiteHelper;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService extends Service {
    /**
     * Holds the running timer, or null once stoptimertask has cancelled it; startTimer replaces
     * it.
     */
    private Timer timer;
    /**
     * A fresh task is built for every schedule, because a TimerTask that has already been
     * scheduled cannot be scheduled again.
     */
    private TimerTask timerTask;
    /**
     * Goods rows read from SQLite in getAllGoods; the reference is replaced by the database result
     * on each pass.
     */
    ArrayList<JSONObject> arrayListItemDb = new ArrayList<>();
    /**
     * Goods returned by the server, rebuilt by the getAllGoodsApi callback; it is cleared at the
     * start of every callback.
     */
    ArrayList<JSONObject> arrayListItem = new ArrayList<>();

    /**
     * Only logs; the Context argument is not stored.
     */
    public BackgroundService(Context applicationContext) {
        super();
        Log.e(" backgromn", "service ");
        Log.i("HERE", "here I am!");
    }

    /**
     * Android creates services through this public no-argument constructor.
     */
    public BackgroundService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e("onStartCommand n", "service ");
        startTimer();
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startTimer() {
        // Cancelling first keeps repeated start commands from leaving several timers firing the
        // same sync.
        stoptimertask();
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer: first run after 1 second, then every 10 seconds
        timer.schedule(timerTask, 1000, 10000);
    }

    /**
     * Runs on the Timer's own thread, so the blocking network call in getAllGoodsApi does not hold
     * up the main thread.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                    // Sync only runs while this flag is set; addItem clears it after a successful
                    // upload, which stops later ticks from syncing.
                    if (PreferenceClass.getBooleanPreferences(getApplicationContext(), "is_offile_has")) {
                        getAllGoods();
                    }

                } else {
                    // Sent only within this app's process, so only in-app receivers see it.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("offline_goods"));
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("EXIT", "ondestroy!");
        // A global broadcast with a restart action, sent before the timer is cancelled, so a
        // receiver can start the service again.
        Intent broadcastIntent = new Intent("mygstkhaata.com.RestartSensor");
        sendBroadcast(broadcastIntent);
        stoptimertask();
    }

    /**
     * Can be called repeatedly; once the timer is null, later calls do nothing.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Posts one goods record as a JSON body and handles the reply asynchronously. org.json putOpt
     * skips null values, so null fields are left out of the body. A JSONException while building
     * the body stops the request before it is sent.
     */
    private void addItem(int integerPreferences, String name, String product_code, String udm, String sale_tax_inclusive, String hsn_status, String hsn_code, String sac_status, String sac_code,
                         String sale_price, String sale_tax_inclusive_status, String purchase_price, String pur_tax_inclusive_status, String pur_tax_inclusive, String balance_instock, String mini_stock) {
        AQuery aQuery = new AQuery(BackgroundService.this);
        JSONObject input = new JSONObject();
        try {
            input.putOpt("user_id", integerPreferences);
            input.putOpt("name", name);
            input.putOpt("product_code", product_code);
            input.putOpt("udm", udm);
            input.putOpt("hsn_status", hsn_status);
            input.putOpt("hsn_code", hsn_code);
            input.putOpt("sac_status", sac_status);
            input.putOpt("sac_code", sac_code);
            input.putOpt("sale_price", sale_price);
            input.putOpt("sale_tax_inclusive_status", sale_tax_inclusive_status);
            input.putOpt("sale_tax_inclusive", sale_tax_inclusive);
            input.putOpt("purchase_price", purchase_price);
            input.putOpt("pur_tax_inclusive_status", pur_tax_inclusive_status);
            input.putOpt("pur_tax_inclusive", pur_tax_inclusive);
            input.putOpt("balance_instock", balance_instock);
            input.putOpt("mini_stock", mini_stock);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        // Any reply other than HTTP 200 is ignored, so "is_offile_has" stays set
                        // and a later tick tries again.
                        if (status.getCode() == 200) {
                            // Any status other than "fail" counts as success. A missing "status"
                            // key throws and is caught below.
                            if (!Objects.equals(json.getString("status"), "fail")) {
                                Log.e("Service Add goods", "Service Add goods");
                                LocalBroadcastManager.getInstance(BackgroundService.this.getApplicationContext()).sendBroadcast(new Intent("check_goods"));
                                PreferenceClass.setBooleanPreference(getApplicationContext(), "is_offile_has", false);
                                PreferenceClass.setBooleanPreference(getApplicationContext(), "BROADCAST", true);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            aQuery.post("http://203.0.113.10/~appuser/MyGST/public/api/goodsDetails", input, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getAllGoodsApi runs first and blocks until its callback has stored the server list, so the
     * preferences read below are current. Local rows from index api_count onward are uploaded. For
     * example, 3 server goods and 5 local rows upload rows 3 and 4; if the server has as many rows
     * as the database, or more, nothing is sent.
     */
    private void getAllGoods() {
        getAllGoodsApi();
        if (PreferenceClass.getBooleanPreferences(getApplicationContext(), "PREVIOUSGOODS")) {
            if (!PreferenceClass.getStringPreferences(getApplicationContext(), "GOODSLISTSERVICE").equals(null)) {
                SQLiteHelper db = new SQLiteHelper(getApplicationContext());
                arrayListItemDb.clear();
                //Receiving the data from database of goods
                arrayListItemDb = db.getAllGoods();
                int dbCount = arrayListItemDb.size();
                try {
                    JSONArray jsonArrayApi = new JSONArray(PreferenceClass.getStringPreferences(getApplicationContext(), "GOODSLISTSERVICE"));
                    int api_count = jsonArrayApi.length();
                    // Wraps each JSONObject from the database list so rows can be read by index.
                    JSONArray jsonArrayDB = new JSONArray(arrayListItemDb);
                    // upload the local goods that the server does not have yet
                    for (int i = api_count; i < jsonArrayDB.length(); i++) {
                        JSONObject object = jsonArrayDB.getJSONObject(i);
                        // The user id is parsed from the stored user-details JSON for each row,
                        // and pur_tax_inclusive is sent as an empty string. A missing key throws
                        // JSONException, which skips the remaining rows and leaves PREVIOUSGOODS
                        // set.
                        addItem(new JSONObject(PreferenceClass.getStringPreferences(getApplicationContext(), "user_details_object")).getInt("id"),
                                object.getString("name"), object.getString("product_code"), object.getString("udm"), object.getString("sale_tax_inclusive"),
                                object.getString("hsn_status"), object.getString("hsn_code"), object.getString("sac_status"), object.getString("sac_code"),
                                object.getString("sale_price"), object.getString("sale_tax_inclusive_status"), object.getString("purchase_price"),
                                object.getString("pur_tax_inclusive_status"), "", object.getString("balance_instock"), object.getString("mini_stock"));
                    }
                    // Cleared after uploading; the next getAllGoodsApi call sets it again if the
                    // server returns a non-empty list.
                    PreferenceClass.setBooleanPreference(getApplicationContext(), "PREVIOUSGOODS", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the user's goods with a bearer token. aQuery.sync performs the request on the
     * calling thread and invokes the callback before returning.
     */
    private void getAllGoodsApi() {
        final AQuery aQuery = new AQuery(getApplicationContext());
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                arrayListItem.clear();
                if (status.getCode() == 200) {
                    try {
                        if (json.getString("status").equals("success")) {
                            JSONArray jsonArray = json.getJSONArray("details");
                            // An empty list leaves both preferences untouched, so the previously
                            // stored list and flag still apply.
                            if (jsonArray.length() == 0) {
                                arrayListItem.clear();
                            } else {
                                Log.e("JsonArray length", "" + jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    arrayListItem.add(object);
                                }
                                Log.e("Goods Arraylist", "" + arrayListItem);
                                PreferenceClass.setBooleanPreference(getApplicationContext(), "PREVIOUSGOODS", true);
                                // ArrayList.toString joins each JSONObject's JSON text inside
                                // brackets, giving a string that JSONArray can parse again in
                                // getAllGoods.
                                PreferenceClass.setStringPreference(getApplicationContext(), "GOODSLISTSERVICE", arrayListItem.toString());
                                Log.e("Goods List inside", "" + PreferenceClass.getStringPreferences(getApplicationContext(), "GOODSLISTSERVICE"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.method(AQuery.METHOD_GET);
        String token = PreferenceClass.getStringPreferences(getApplicationContext(), "user_auth_token");
        aQuery.sync(cb.url("http://203.0.113.10/~appuser/MyGST/public/api/getProductByUserId").type(JSONObject.class).header("Authorization", "Bearer" + token));
    }
}
