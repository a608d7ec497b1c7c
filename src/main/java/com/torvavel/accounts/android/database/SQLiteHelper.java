/*
 * Keeps product items and expenses in a local SQLite database on the device and hands them back as
 * lists of JSON objects. The open helper creates the additem and setExpenses tables on first use.
 * The save methods insert one row each from the caller's strings, and the get methods read every
 * row by column position into JSONObject keys. Saving an item also writes two shared preferences:
 * the "is_offile_has" flag, which follows the connection state, and a number parsed from the
 * product code. Reading an empty table clears that flag, so saves and reads share it.
 */
package com.torvavel.accounts.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteHelper extends SQLiteOpenHelper {

    //Table name
    public static final String TABLE_NAME = "additem";

    // column
    public static final String COLUMN_ID = "id";
    /**
     * Column names of additem; their values must match the literal names written in the CREATE
     * TABLE text in onCreate, which does not use these constants.
     */
    public static final String PRODUCT_NAME = "product_name";
    public static final String PRODUCT_CODE = "product_code";
    public static final String UOM = "uom";
    public static final String GST_PERCENTAGE = "gst_percentage";
    public static final String RADIO_HSN = "radio_hsn";
    public static final String HSN_CODE = "hsn_code";
    public static final String RADIO_SAC = "radio_sac";
    public static final String SAC_CODE = "sac_code";
    public static final String SALE_PRICE = "sale_price";
    public static final String RADIO_SALE = "radio_sale";
    public static final String PURCHASE_PRICE = "purchase_price";
    public static final String RADIO_PURCHASE = "radio_purchase";
    public static final String BALANCE_IN_STOCK = "balance_in_stock";
    public static final String MINIMUM_STOCK_TO_MAINTANE = "minimum_stock_to_maintane";
    public static final String USER_ID = "user_id";

    /****
     * This colomn is using for goods & services
     */
    public static final String User_id = "user_id";

    /**
     * Table and column names for setExpenses; GST_Percentage holds "GST_percentage", the spelling
     * used in this table's CREATE TABLE text.
     */
    public static final String SET_EXPENSES_TABLE = "setExpenses";
    public static final String Category_Id = "category_id";
    public static final String Expenses_Date = "expenses_date";
    public static final String Description = "description";
    public static final String GST_Percentage = "GST_percentage";
    public static final String Total_Amount = "total_amount";
    public static final String Taxable_Amount = "taxable_amount";
    public static final String Tax_Amount = "tax_amount";
    public static final String Payment_type = "payment_type";
    public static final String Reference_number = "reference_number";
    public static final String Photo = "photo";
    public static final String ITEMS = "items";
    public static final String Category_Name = "category_name";

    //Database information
    private static final String DATABASE_NAME = "calllog1.db";


    //database version
    private static final int DATABASE_VERSION = 1;

    /**
     * Used for the upgrade toast, the shared preferences and the ConnectionDetector, so the helper
     * keeps it for as long as it lives.
     */
    Context mContext;

    /**
     * SQLiteOpenHelper opens or creates calllog1.db only on the first getWritableDatabase or
     * getReadableDatabase call, and onCreate runs at that point if the file is new.
     */
    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the positions getAllGoods reads: id is 0, user_id is 1,
        // product_name is 2 and so on up to minimum_stock_to_maintane at 15, so inserting or
        // reordering a column shifts every index there.
        db.execSQL("CREATE TABLE additem(id INTEGER PRIMARY KEY," +
                "user_id TEXT,product_name TEXT,product_code TEXT,uom TEXT,gst_percentage TEXT,radio_hsn TEXT," +
                "hsn_code TEXT,radio_sac TEXT,sac_code TEXT,sale_price TEXT,radio_sale TEXT,purchase_price TEXT,radio_purchase TEXT,balance_in_stock TEXT,minimum_stock_to_maintane TEXT)");

        // Positions run from id at 0 and user_id at 1 to category_name at 13, matching the indexes
        // used in getAllExpenses.
        db.execSQL("CREATE TABLE setExpenses(id INTEGER PRIMARY KEY," +
                "user_id TEXT," +
                "category_id TEXT,expenses_date TEXT,description TEXT," +
                "GST_percentage TEXT," +
                "total_amount TEXT," +
                "taxable_amount TEXT," +
                "tax_amount TEXT," +
                "payment_type TEXT," +
                "reference_number TEXT," +
                "photo TEXT," +
                "items TEXT," +
                "category_name TEXT" +
                ")");
    }

    /**
     * Runs only when DATABASE_VERSION is raised above the version stored in the database file.
     * Both tables are dropped before onCreate creates them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        Toast.makeText(mContext, "Database Created", Toast.LENGTH_SHORT).show();
        db.execSQL("DROP TABLE IF EXISTS " + SQLiteHelper.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SQLiteHelper.SET_EXPENSES_TABLE);
        onCreate(db);
    }

    /**
     * The fourteen parameters go to the columns in the order they are listed, so the second radio
     * value (modeledt_sac) lands in radio_sac and the last one in minimum_stock_to_maintane.
     */
    public void saveIteminDB(String product_name, String product_code,
                             String uom, String gst_percentage, String modeledt_hsn, String HSN_code,
                             String modeledt_sac, String SAC_code, String sale_price, String salemodeledt_tax, String purchaseprice,
                             String purchaseedt_tax, String stock_balance, String MINIMUM_STOCK_balance) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(PRODUCT_NAME, product_name);
        cv.put(PRODUCT_CODE, product_code);
        cv.put(UOM, uom);
        cv.put(GST_PERCENTAGE, gst_percentage);
        cv.put(RADIO_HSN, modeledt_hsn);
        cv.put(HSN_CODE, HSN_code);
        cv.put(RADIO_SAC, modeledt_sac);
        cv.put(SAC_CODE, SAC_code);
        cv.put(SALE_PRICE, sale_price);
        cv.put(RADIO_SALE, salemodeledt_tax);
        cv.put(PURCHASE_PRICE, purchaseprice);
        cv.put(RADIO_PURCHASE, purchaseedt_tax);
        cv.put(BALANCE_IN_STOCK, stock_balance);
        cv.put(MINIMUM_STOCK_TO_MAINTANE, MINIMUM_STOCK_balance);

        // id is an INTEGER PRIMARY KEY and is not put here, so SQLite assigns the next row id
        // itself.
        database.insert(TABLE_NAME, null, cv);
        Log.e("Values are", "" + cv);
        ConnectionDetector connectionDetector;
        connectionDetector = new ConnectionDetector(mContext);
        Boolean isInternetPresent = connectionDetector.isConnectingToInternet();
        // The flag only mirrors the connection state at save time: true when the item was saved
        // while offline, false when online.
        if (isInternetPresent) {
            PreferenceClass.setBooleanPreference(mContext, "is_offile_has", false);
        } else {
            PreferenceClass.setBooleanPreference(mContext, "is_offile_has", true);
        }

        // remember the number that follows the first "0" of the product code
        String product_code1 = product_code;
        // With limit 4 at most four pieces are kept, and array[1] is the text between the first
        // and second "0". For "P012", array is ["P", "12"] and 12 is stored. A code without a
        // number there ("PEN11", "P0012") keeps the stored number, and the database is still closed.
        String[] array = product_code1.split("0", 4);
        try {
            PreferenceClass.setIntegerPreference(mContext, "product_code", Integer.parseInt(array[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("Sqlite  connected", "" + PreferenceClass.getBooleanPreferences(mContext, "is_offile_has"));
        // Closed only after the preference work above, since the same method still needs the
        // context but no longer the database.
        database.close();
    }

    /***
     * Fetching Records  GoodsServies and Services
     */
    public ArrayList<JSONObject> getAllGoods() {
        // Returns one JSONObject per additem row in the order SQLite yields them, or an empty list
        // when the table has no rows.
        ArrayList<JSONObject> goodsList = new ArrayList<>();
        // select your query
        String selectQuery = "SELECT * FROM additem";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.e("Count", "" + cursor.getCount());
        goodsList.clear();

        // moveToFirst returns false on an empty table, which sends control to the else branch
        // instead of the loop.
        if (cursor.moveToFirst()) {
            do {
                JSONObject object = new JSONObject();

                try {
                    // putOpt adds nothing when the value is null, so a NULL column leaves its key
                    // out of the object instead of storing a JSON null.
                    object.putOpt("name", cursor.getString(2));
                    object.putOpt("product_code", cursor.getString(3));
                    object.putOpt("udm", cursor.getString(4));
                    // Index 5 is the gst_percentage column, sent out under the key
                    // "sale_tax_inclusive"; the JSON keys are not the column names, so consumers
                    // must use these keys.
                    object.putOpt("sale_tax_inclusive", cursor.getString(5));

                    object.putOpt("hsn_status", cursor.getString(6));
                    object.putOpt("hsn_code", cursor.getString(7));

                    object.putOpt("sac_status", cursor.getString(8));
                    object.putOpt("sac_code", cursor.getString(9));

                    object.putOpt("sale_price", cursor.getString(10));
                    object.putOpt("sale_tax_inclusive_status", cursor.getString(11));

                    object.putOpt("purchase_price", cursor.getString(12));
                    object.putOpt("pur_tax_inclusive_status", cursor.getString(13));

                    object.putOpt("balance_instock", cursor.getString(14));
                    object.putOpt("mini_stock", cursor.getString(15));
                    Log.e("has  data ", "has data ");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The object is added even if a JSONException stopped it part way, so a row can
                // appear with only some of its keys.
                goodsList.add(object);
                Log.e("goodsList sqlite ", "" + goodsList.size());

            } while (cursor.moveToNext());
        } else {
            // An empty table clears the offline flag, since there is nothing stored locally to
            // send.
            PreferenceClass.setBooleanPreference(mContext, "is_offile_has", false);
            Log.e("has no   data ", "has no  data ");
        }
        return goodsList;
    }

    /***
     * This method is used for Deleteing Data from table
     */
    public void deleteContact(int ID) {
        // Removes the additem row whose id equals ID; the number is passed as a bound string
        // argument, and an id with no row simply deletes nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(SQLiteHelper.TABLE_NAME, SQLiteHelper.COLUMN_ID + " = ?",
                new String[]{String.valueOf(ID)});
        db.close();
    }

    /**
     * Inserts one setExpenses row; user_id is not among the values, and id is assigned by SQLite
     * as in saveIteminDB.
     */
    public void saveExpenses(String category_id, String expenses_date, String description,
                             String gst_percentage, String total_amount, String taxable_amount, String tax_amount,
                             String payment_type, String reference_number, String photo,
                             JSONArray items, String category_name) {

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(Category_Id, category_id);
        cv.put(Expenses_Date, expenses_date);
        cv.put(Description, description);
        cv.put(GST_Percentage, gst_percentage);
        cv.put(Total_Amount, total_amount);
        cv.put(Taxable_Amount, taxable_amount);
        cv.put(Tax_Amount, tax_amount);
        cv.put(Payment_type, payment_type);
        cv.put(Reference_number, reference_number);
        cv.put(Photo, photo);
        // The array is stored as its JSON text through string concatenation, so a null array is
        // saved as the four-letter string "null", not as SQL NULL.
        cv.put(ITEMS, "" + items);
        cv.put(Category_Name, category_name);

        database.insert(SET_EXPENSES_TABLE, null, cv);
        Log.e("Values are", "" + cv);

        new ConnectionDetector(mContext);
        database.close();
    }

    /***
     * Fetching Records  Expenses
     */
    public ArrayList<JSONObject> getAllExpenses() {
        // Builds one JSONObject per setExpenses row; here the keys match the column names, unlike
        // getAllGoods.
        ArrayList<JSONObject> lstExpenses = new ArrayList<>();
        // select your query
        String selectQuery = "SELECT * FROM setExpenses";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Log.e("Count", "" + cursor.getCount());
        lstExpenses.clear();

        if (cursor.moveToFirst()) {
            do {
                JSONObject object = new JSONObject();

                try {
                    // Index 2 is category_id because id and user_id occupy 0 and 1; user_id is not
                    // copied into the object.
                    object.putOpt("category_id", cursor.getString(2));
                    object.putOpt("expenses_date", cursor.getString(3));
                    object.putOpt("description", cursor.getString(4));
                    object.putOpt("GST_percentage", cursor.getString(5));
                    object.putOpt("total_amount", cursor.getString(6));
                    object.putOpt("taxable_amount", cursor.getString(7));
                    object.putOpt("tax_amount", cursor.getString(8));
                    object.putOpt("payment_type", cursor.getString(9));
                    object.putOpt("reference_number", cursor.getString(10));
                    object.putOpt("photo", cursor.getString(11));
                    // items comes back as the JSON text written by saveExpenses, not as a
                    // JSONArray, so callers must parse it again.
                    object.putOpt("items", cursor.getString(12));
                    object.putOpt("category_name", cursor.getString(13));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                lstExpenses.add(object);
                Log.e("lstExpenses sqlite ", "" + lstExpenses.size());

            } while (cursor.moveToNext());
        } else {
            // As in getAllGoods, an empty expenses table also clears the shared offline flag, even
            // if additem still holds rows.
            PreferenceClass.setBooleanPreference(mContext, "is_offile_has", false);
            Log.e("has no   data ", "has no  data ");
        }
        return lstExpenses;
    }

}
