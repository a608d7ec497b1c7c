/*
 * Shows a dialog-style screen with the stored parent's name and two buttons; accept posts the
 * stored parent id with an approve flag of 1 and deny posts it with 0, both through AQuery, and
 * both then open the dashboard. The server reply is handled later in a callback: on 200 it stores
 * false under the invitation flag, on 401 it clears all stored preferences and restarts at the
 * login screen, and on any other code it shows a server-error toast. The parent name, parent id
 * and auth token are all read from PreferenceClass, so they must be stored before this activity
 * starts.
 */
package com.torvavel.accounts.android.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.DashBoardActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.util.PreferenceClass;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AcceptRequestActivity extends AppCompatActivity{

    /**
     * Points at this activity so the anonymous click listeners and the AQuery callback can use it;
     * set in onCreate before sendRequestDailog creates those listeners.
     */
    Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept);
        // A tap outside the window does not close the activity, so the user has to choose accept
        // or deny.
        setFinishOnTouchOutside(false);
        mContext = this;
        sendRequestDailog();
    }

    public void sendRequestDailog() {
        // Fills the parent name and wires both buttons; both read the same PARENTID preference and
        // differ only in the flag sent.
        TextView tv_parent = findViewById(R.id.tv_parentName);
        tv_parent.setText(PreferenceClass.getStringPreferences(getApplicationContext(),"PARENTNAME"));
        Button btn_accept = findViewById(R.id.btn_accept);
        Button btn_deny = findViewById(R.id.btn_deny);
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post runs asynchronously, so the dashboard starts before the reply arrives;
                // the callback still runs when the reply comes back.
                acceptRequest(PreferenceClass.getIntegerPreferences(mContext,"PARENTID"),1);
                startActivity(new Intent(mContext, DashBoardActivity.class));
            }
        });
        btn_deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               acceptRequest(PreferenceClass.getIntegerPreferences(mContext,"PARENTID"),0);
               startActivity(new Intent(mContext, DashBoardActivity.class));
            }
        });
    }

    //Approve or deny the child user request
    private void acceptRequest(int parent_id, int is_approve) {
        // The AQuery instance is bound to this activity and is used for this single post.
        AQuery aq = new AQuery(this);
        final JSONObject jsonData = new JSONObject();
        try {
            // The body is a JSON object such as {"parent_id": 7, "is_approve": 1} for accept or
            // the same with 0 for deny.
            jsonData.putOpt("parent_id", parent_id);
            jsonData.putOpt("is_approve", is_approve);
            AjaxCallback<JSONObject> jsonObjectAjaxCallback = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        // A 200 status marks the invitation as handled by storing false under
                        // ACCEPT_INVITAION.
                        if (status.getCode() == 200) {
                            PreferenceClass.setBooleanPreference(mContext,"ACCEPT_INVITAION",false);
                        }else if (status.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            // NEW_TASK together with CLEAR_TOP and SINGLE_TOP brings an existing
                            // LoginActivity to the front and drops the activities above it,
                            // instead of stacking a new copy.
                            Intent mStartActivity = new Intent(AcceptRequestActivity.this, LoginActivity.class);
                            mStartActivity.addCategory(Intent.CATEGORY_HOME);
                            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mStartActivity);
                            PreferenceClass.clearPreference(mContext);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Errors inside the reply handling are only printed; the user sees
                        // nothing.
                        e.printStackTrace();
                    }
                }
            }.method(AQuery.METHOD_POST);

            // The saved auth token goes in the Authorization header of the post.
            String token = PreferenceClass.getStringPreferences(getApplicationContext(), "user_auth_token");
            aq.post("http://203.0.113.10/~appuser/MyGST/public/api/approveDenyChildUser", jsonData, JSONObject.class,
                    jsonObjectAjaxCallback.header("Authorization", "Bearer" + token));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
