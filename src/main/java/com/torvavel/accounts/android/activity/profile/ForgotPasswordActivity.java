/*
 * Lets a user request a password reset by mobile number. onCreate inflates the layout and builds a
 * confirmation dialog once. A tap on submit checks the field and connectivity before posting the
 * number as JSON. The response callback hides the progress indicator, then shows the dialog when
 * the server reports success, or otherwise shows a toast with the server message or a generic
 * error. The dialog's button opens the login screen and finishes this activity, and one onClick
 * handles both buttons.
 */
package com.torvavel.accounts.android.activity.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate before init runs, because dialogFPSent() builds its dialog
     * from it.
     */
    private Context mContext;

    /**
     * Built once during init and only shown later by the response callback, so that callback never
     * has to inflate a layout.
     */
    private Dialog dialogFPSent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mContext = this;
        // init must follow setContentView, or findViewById would not find the submit button.
        init();
    }

    private void init() {

        findViewById(R.id.btn_submit).setOnClickListener(this);
        dialogFPSent();
    }

    /**
     * Posts the body {"mobile": mob}. The result arrives asynchronously in the callback, not as a
     * return value. Only onClick calls this, after checking that the trimmed number is non-empty
     * and a connection exists.
     */
    private void forgotPassword(String mob) {
        final ProgressHUD progress = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        AQuery aq = new AQuery(this);
        JSONObject params = new JSONObject();
        try {
            // putOpt skips the key when the value is null. Here mob is always a non-null trimmed
            // string from onClick.
            params.putOpt("mobile", mob);

            String url = "http://203.0.113.10/~example/MyGST/public/api/forgotPassword";

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {
                    if (progress.isShowing() && progress != null) {
                        progress.dismiss();
                    }
                    try {
                        // Only HTTP 200 reads the body; any other code shows the generic
                        // server-error toast instead.
                        if (status.getCode() == 200) {
                            // A missing status or message key throws JSONException, which the
                            // catch below only logs, so the user sees no message.
                            if (Objects.equals(jobj.getString("status"), "success")) {
                                dialogFPSent.show();
                            } else {
                                Toast.makeText(mContext, jobj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            aq.post(url, params, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void dialogFPSent() {
        dialogFPSent = new Dialog(mContext);
        dialogFPSent.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFPSent.setContentView(R.layout.dailog_sent_email);
        // The dialog's button is routed to this activity's onClick, which handles it in the
        // btn_logout_yes case.
        dialogFPSent.findViewById(R.id.btn_logout_yes).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The text is trimmed first, so a field holding only spaces counts as blank and
                // shows the blank-number toast.
                if (((EditText) findViewById(R.id.edt_mobile_number)).getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, mContext.getString(R.string.Mobile_Number_Blank), Toast.LENGTH_SHORT).show();

                } else {
                    ConnectionDetector cd = new ConnectionDetector(mContext);
                    if (cd.isConnectingToInternet()) {
                        forgotPassword(((EditText) findViewById(R.id.edt_mobile_number)).getText().toString().trim());
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Check_Internet), Toast.LENGTH_SHORT).show();
                    }

                }
                break;

            case R.id.btn_logout_yes:
                if (dialogFPSent.isShowing() && dialogFPSent != null) {
                    dialogFPSent.dismiss();
                }
                // Opens the login screen, and finish() removes this form from the back stack, so
                // Back does not return to it.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;


            default:
                break;
        }
    }

}
