/*
 * Screen for submitting a new complaint. The send button checks the subject and text fields in
 * order and, if the device is online, posts both as JSON with the stored auth token. A "success"
 * status shows a confirmation and closes the screen. A non-success status shows the server's
 * message, and any other HTTP code shows a generic error. The customer-callback button only shows
 * a toast and sends nothing.
 */
package com.torvavel.accounts.android.activity.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewCompalin extends BaseActivity implements View.OnClickListener {
    Context mContext;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_compalin);
        mContext = this;
        // Created before any click can reach validation, which relies on it.
        cd = new ConnectionDetector(mContext);

        setActionBar();

        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_customerCallback).setOnClickListener(this);
    }

    private void setActionBar() {
        Toolbar mToolbar = findViewById(R.id.toolbar_add_compalin); //id of toolbar
        setSupportActionBar(mToolbar); //as actionbar
        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(mContext.getString(R.string.New_Complain));//title of toolbar.
        // Back simply finishes this screen and drops any typed text.
        mToolbar.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddNewCompalin.this.finish();
            }
        });
        //customizing actionbar.
        ActionBar actionBar = getSupportActionBar();
        // Shows the toolbar's custom views in place of the default title and up arrow.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                validation();
                break;
            case R.id.btn_customerCallback:
                // Makes no request; it shows a fixed message only.
                toastHelper(getResources().getString(R.string.YOU_WILL_RECEIVED_THE_CALL_BETWEEN_10_TO_5));
                break;
        }
    }

    /**
     * Checks the subject first, so with both fields empty only the subject prompt appears. Values
     * are trimmed, so whitespace-only input counts as empty, and the trimmed text is what gets
     * sent.
     */
    private void validation(){
        if (((EditText) findViewById(R.id.edt_subject)).getText().toString().trim().isEmpty()) {
            toastHelper(mContext.getResources().getString(R.string.Enter_Subject));
        } else if (((EditText) findViewById(R.id.edt_feedbackcontent)).getText().toString().trim().isEmpty()) {
            toastHelper(mContext.getResources().getString(R.string.Write_your_complain_here));
        } else {
            if (cd.isConnectingToInternet()) {
                complain(((EditText) findViewById(R.id.edt_subject)).getText().toString().trim(), ((EditText) findViewById(R.id.edt_feedbackcontent)).getText().toString().trim());//submit the complaint
            } else {
                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the body keys "subject" and "complains" with a bearer token read from preferences.
     */
    private void complain(String subject, String complain) {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        final AQuery listQuery = new AQuery(mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("subject", subject);
            jsonObject.putOpt("complains", complain);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    try {
                        // Any non-200 code, 401 included, gets the generic server-error toast;
                        // this screen does not redirect to login.
                        if (status.getCode() == 200) {
                            String Status = json.getString("status");
                            if (Objects.equals(Status, "success")) {
                                toastHelper(mContext.getResources().getString(R.string.Your_Feedback_Successfully_Submitted));
                                // Closes only on success, so on failure the typed subject and text
                                // remain for a retry.
                                finish();
                            }else {
                                Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            AjaxCallback<JSONObject> finalCb = cb.header("Authorization", "Bearer" + token);
            listQuery.post("http://203.0.113.10/~appuser/MyGST/public/api/postComplains", jsonObject, JSONObject.class, finalCb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Swaps the given fragment into the container with id viewpager through a single replace
     * transaction.
     */
    private void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.viewpager, fragment);
        fragmentTransaction.commit();
    }
}
