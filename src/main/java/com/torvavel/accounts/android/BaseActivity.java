/*
 * Base activity for the app. On creation it keeps the application context for static toasts, reads
 * the user's id from the stored user_details_object JSON into a shared static, and starts
 * Crashlytics. getCode builds the next sequential code for a prefix from the shared lstProductCode
 * list, which DashBoardActivity clears when the goods screen opens.
 */
package com.torvavel.accounts.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.torvavel.accounts.android.util.PreferenceClass;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    public static  String user_id = "";
    public static ArrayList<String> lstProductCode = new ArrayList<>();
    /**
     * Static, so it holds the application context set by a created BaseActivity. toastHelper shows its
     * toasts through it.
     */
    private static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        try {
            // If the preference is missing or is not valid JSON, the exception is only printed,
            // and the static user_id keeps whatever value it held before.
            user_id = new JSONObject(PreferenceClass.getStringPreferences(BaseActivity.this, "user_details_object")).getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Fabric.with(this, new Crashlytics());
    }
    public static String getCode(String type){

        try {
            int id = 0;
            if (lstProductCode.size() > 0) {
                // The last entry that contains type wins, not the largest, and split treats type
                // as a regular expression. For example, type "G" with entries "G03" and "G07"
                // parses "07", ++ makes it 8, and the result is "G08". A 9 becomes 10, which gives
                // "G10" without padding.
                for (int i = 0; i < lstProductCode.size(); i++) {
                    if (lstProductCode.get(i).contains(type)) {
                        id = Integer.parseInt(lstProductCode.get(i).split(type)[1]);
                    }
                }
            } else {
                // An empty list, or one with no matching entry, leaves id at 0, so the code ends
                // in 01.
                id = 0;
            }
            ++id;
            if (id < 10)
                return type + "0" + id;
            else
            {
                return type + id;
            }
        }catch (Exception e){
            e.printStackTrace();
            // Reached when the text after type is not a number, or when nothing follows type, so
            // that index 1 is out of range.
            return type + "01";
        }
    }

    /**
     * Works only after some BaseActivity has run onCreate, because mContext is set nowhere else.
     */
    public static void toastHelper(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
    public void AlertWithOk(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Alert");
        builder.setMessage("" + message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes the activity this method was called on, which need not be the activity
                // behind the context argument.
                finish();
                dialog.cancel();
            }
        });
        builder.show();
    }

}
