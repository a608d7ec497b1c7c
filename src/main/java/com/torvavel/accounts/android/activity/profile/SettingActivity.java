/*
 * Runs the settings screen: a switch reveals password fields that the toolbar save button sends to
 * the server, a radio group changes the app language and relabels the screen at once, a
 * collapsible panel posts feedback, and a confirm dialog deletes the account. The switch and the
 * save handler share the changePass flag. Every network action first checks ConnectionDetector.
 * Server replies are routed by HTTP status code, and an auth failure clears stored preferences and
 * opens LoginActivity. init must run setActionBar before updateUI, because updateUI reads the
 * toolbar field that setActionBar assigns.
 */
package com.torvavel.accounts.android.activity.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.DashBoardActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener; onClick dispatches on the id of each row that init
 * registers.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the activity itself in onCreate before init runs; every toast, string lookup and
     * preference read goes through it.
     */
    private Context mContext;
    private Toolbar mToolbar;
    /**
     * "Y" while the password switch is on and "N" otherwise; the save handler reads it to choose
     * between sending a password change and just going to the dashboard. It starts as "N", so
     * saving without touching the switch goes straight to the dashboard.
     */
    private String changePass = "N";
    /**
     * Kept as a field so the yes and no listeners created in dialogDeleteAccount can dismiss it;
     * it is replaced each time the dialog opens.
     */
    private Dialog dialogAccountDelete;
    /**
     * Created in init; every network call first asks it for connectivity and shows the
     * Check_Internet toast when offline.
     */
    ConnectionDetector cd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, since init and its helpers find views by id.
        setContentView(R.layout.activity_setting);
        mContext = this;
        init();

    }

    private void init() {
        // setActionBar assigns mToolbar, and updateUI dereferences it for the title and save
        // label, so swapping these two calls would throw a NullPointerException.
        setActionBar();
        switchCompact();
        // updateUI checks the radio button that matches the stored language before the group
        // listener below is attached, so this first check does not call setLocaleLanguage.
        updateUI();
        cd = new ConnectionDetector(mContext);
        RadioGroup rg = ((RadioGroup) findViewById(R.id.radioGroupChangeLang));
        // After a choice, the locale is set and updateUI re-reads every label through mContext, so
        // the screen switches language without restarting.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the English and Hindi buttons falls through to "gu", so the
                // third button needs no branch of its own.
                if (checkedId == R.id.radioButtonEnglish) {
                    Utility.setLocaleLanguage(mContext, "en");
                } else if (checkedId == R.id.radioButtonHindi) {
                    Utility.setLocaleLanguage(mContext, "hi");
                } else {
                    Utility.setLocaleLanguage(mContext, "gu");
                }
                updateUI();
            }
        });
        // Each of these views is routed to onClick below; ll_myaccount and tv_myaccount are
        // separate targets with separate cases.
        findViewById(R.id.ll_changeLanguage).setOnClickListener(this);
        findViewById(R.id.ll_myaccount).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_cmpln).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.tv_myaccount).setOnClickListener(this);
        findViewById(R.id.tv_cancelAccount).setOnClickListener(this);
        ((EditText) findViewById(R.id.edt_feedback)).addTextChangedListener(new GenericTextWatcher(((EditText) findViewById(R.id.edt_feedback))));
    }


    private void setActionBar() {

        // toolbar_settin must exist in activity_setting; the title, back and save views are then
        // looked up inside this toolbar.
        mToolbar = (Toolbar) findViewById(R.id.toolbar_settin);
        setSupportActionBar(mToolbar);

        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(mContext.getString(R.string.Setting));

        mToolbar.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves exactly like the system back key.
                onBackPressed();
            }
        });

        mToolbar.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Objects.equals(changePass, "Y")) {

                    // Each field is trimmed before the emptiness test, so whitespace-only input
                    // counts as empty, and the same trimmed values are compared and sent.
                    if (!((EditText) findViewById(R.id.edt_oldPass)).getText().toString().trim().isEmpty()
                            &&
                            !((EditText) findViewById(R.id.edt_newPass)).getText().toString().trim().isEmpty()
                            &&
                            !((EditText) findViewById(R.id.edt_cnfrm_passwrd)).getText().toString().trim().isEmpty()
                            ) {

                        // Example: new "abc1" and confirm "abc1 " match after trimming and go on
                        // to the request; "abc1" against "abc2" shows the mismatch toast and sends
                        // nothing.
                        if (!((EditText) findViewById(R.id.edt_newPass)).getText().toString().trim().equals(((EditText) findViewById(R.id.edt_cnfrm_passwrd)).getText().toString().trim())) {

                            Toast.makeText(mContext, mContext.getString(R.string.Password_and_confrim_password), Toast.LENGTH_SHORT).show();
                        } else {

                            try {
                                // The mobile number is read from the JSON stored under
                                // "user_details_object"; if that preference is not valid JSON or
                                // has no "mobile", the catch below prints the trace and nothing is
                                // sent or shown.
                                String mobile_number = (new JSONObject(PreferenceClass.getStringPreferences(mContext, "user_details_object")).getString("mobile"));
                                JSONObject json = new JSONObject();

                                json.putOpt("mobile", mobile_number);
                                json.putOpt("old_password", ((EditText) findViewById(R.id.edt_oldPass)).getText().toString().trim());
                                json.putOpt("new_password", ((EditText) findViewById(R.id.edt_newPass)).getText().toString().trim());
                                // Connectivity is checked only after the body is built; offline
                                // gives a toast and no request.
                                if (cd.isConnectingToInternet()) {
                                    changePassword(json);
                                } else {
                                    Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Fill_Field_First), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // No password change requested: saving just returns to the dashboard
                    Intent dash = new Intent(SettingActivity.this, DashBoardActivity.class);
                    startActivity(dash);
                    // finish removes settings from the back stack, so pressing back on the
                    // dashboard does not reopen this screen.
                    finish();
                }


            }
        });

        // The touch listener runs before the click is delivered and hides the keyboard for each of
        // the three password fields; returning false leaves the event unconsumed so the click
        // handler above still fires.
        mToolbar.findViewById(R.id.tv_save).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.edt_oldPass).getWindowToken(), 0);
                imm.hideSoftInputFromWindow(findViewById(R.id.edt_newPass).getWindowToken(), 0);
                imm.hideSoftInputFromWindow(findViewById(R.id.edt_cnfrm_passwrd).getWindowToken(), 0);
                return false;
            }
        });

        // getSupportActionBar is available because setSupportActionBar ran above; the built-in
        // title is turned off since the custom actionbar_title view shows it.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

    }

    /**
     * Re-reads every label, hint and button text from resources so a locale change shows at once;
     * it is called from init and after each radio selection.
     */
    private void updateUI() {
        ((TextView) findViewById(R.id.tv_changPass)).setText(mContext.getString(R.string.Change_Password));
        ((TextView) findViewById(R.id.tv_changLanguage)).setText(mContext.getString(R.string.Change_Language));
        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(mContext.getString(R.string.Setting));
        ((TextView) mToolbar.findViewById(R.id.tv_save)).setText(mContext.getString(R.string.Save));
        // "hi" selects Hindi, "gu" the Gujarati button, and any other stored value, including
        // "en", selects English.
        if (PreferenceClass.getLanguagePref(mContext, "language").equals("hi")) {
            ((RadioButton) findViewById(R.id.radioButtonHindi)).setChecked(true);
        } else if (PreferenceClass.getLanguagePref(mContext, "language").equals("gu")) {
            ((RadioButton) findViewById(R.id.radioButtonGujrati)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radioButtonEnglish)).setChecked(true);
        }
        ((EditText) findViewById(R.id.edt_oldPass)).setHint(mContext.getString(R.string.Old_Password));
        ((EditText) findViewById(R.id.edt_newPass)).setHint(mContext.getString(R.string.New_Password));
        ((EditText) findViewById(R.id.edt_cnfrm_passwrd)).setHint(mContext.getString(R.string.Confirm_Password));
        ((TextView) findViewById(R.id.tv_cmpln)).setText(mContext.getString(R.string.For_Complaint));
        ((TextView) findViewById(R.id.tv_feedback)).setText(mContext.getString(R.string.For_Feedback));
        ((Button) findViewById(R.id.btn_send)).setText(mContext.getString(R.string.Send));
        ((TextView) findViewById(R.id.tv_cancelAccount)).setText(mContext.getString(R.string.Cancel_my_gstkhaata_account));
    }

    /**
     * The switch shows or hides rltv_changePass (GONE also frees its space) and mirrors its state
     * into changePass for the save handler.
     */
    private void switchCompact() {
        ((SwitchCompat) findViewById(R.id.swtch_cmpct_change_pass)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.rltv_changePass).setVisibility(View.VISIBLE);
                    changePass = "Y";
                } else {
                    findViewById(R.id.rltv_changePass).setVisibility(View.GONE);
                    changePass = "N";
                }
            }
        });
    }

    /**
     * Posts the body built by the save handler as JSON, with an Authorization header made from the
     * stored "user_auth_token"; the reply is handled in the callback, and exceptions from building
     * the request are only printed.
     */
    private void changePassword(JSONObject json) {
        try {
            final AQuery aQuery = new AQuery(this);
            aQuery.post("http://203.0.113.10/~appuser/MyGST/public/api/changePassword", json, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    try {
                        // With HTTP 200, a "status" of "fail" shows the server message and keeps
                        // the session; any other status shows the message and then calls logout,
                        // which reaches the login screen on success.
                        if (status.getCode() == 200) {
                            if (Objects.equals(object.getString("status"), "fail")) {

                                Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                                if (cd.isConnectingToInternet()) {
                                    logout();
                                } else {
                                    Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
                                }

                            }
                        } else if (status.getCode() == -103) {
                            if (cd.isConnectingToInternet()) {
                                logout();
                            } else {
                                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
                            }

                        } else if (status.getCode() == 401) {
                            Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            PreferenceClass.clearPreference(mContext);
                        } else {
                            // Every other status code gets the generic Internal_Server_Error
                            // toast.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A 200 reply lacking "status" or "message" throws JSONException in
                        // getString and lands here with no message shown.
                        e.printStackTrace();
                    }
                }

            }.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("Authorization", "Bearer" + PreferenceClass.getStringPreferences(mContext, "user_auth_token")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET to the logout endpoint with the bearer header; preferences are cleared only once
     * a reply arrives. On 200 it opens login, clears preferences and finishes; on 401 it clears
     * and opens login without finishing; any other code shows an error toast and leaves the
     * session in place.
     */
    private void logout() {

        final AQuery aQuery = new AQuery(mContext);
        aQuery.ajax("http://203.0.113.10/~appuser/MyGST/public/api/logout", JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    PreferenceClass.clearPreference(mContext);
                    finish();
                } else if (status.getCode() == 401) {
                    PreferenceClass.clearPreference(mContext);
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    PreferenceClass.clearPreference(mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }


        }.method(AQuery.METHOD_GET).header("Authorization", "Bearer" + PreferenceClass.getStringPreferences(mContext, "user_auth_token")));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_changeLanguage:
                // isShown is true only when the view and all its ancestors are visible; each tap
                // flips the language panel and swaps the arrow icon between right and down.
                if (findViewById(R.id.rltv_changeLanguage).isShown()) {
                    findViewById(R.id.rltv_changeLanguage).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_changLanguage)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
                } else {
                    findViewById(R.id.rltv_changeLanguage).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_changLanguage)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                }
                break;
            case R.id.ll_myaccount:
                if (findViewById(R.id.rltv_changeLanguage).isShown()) {
                    findViewById(R.id.rltv_changeLanguage).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_changLanguage)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
                } else {
                    findViewById(R.id.rltv_changeLanguage).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_changLanguage)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                }
                break;

            // The feedback panel toggles the same way; its text is kept when collapsing and is
            // cleared only after a successful send.
            case R.id.ll_feedback:
                if (findViewById(R.id.ll_feedback_content).isShown()) {
                    findViewById(R.id.ll_feedback_content).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_feedback)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
                } else {
                    findViewById(R.id.ll_feedback_content).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_feedback)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                }
                break;

            // The complaint and plan screens open on top of this one, so back returns here.
            case R.id.ll_cmpln:
                Intent complain = new Intent(this, ComplainActivity.class);
                startActivity(complain);
                break;
            case R.id.tv_myaccount:
                Intent plan = new Intent(this, PlanActivity.class);
                startActivity(plan);
                break;

            // Deletion always goes through the confirm dialog first.
            case R.id.tv_cancelAccount:
                dialogDeleteAccount();
                break;

            case R.id.btn_send:
                validation();
                break;
        }
    }

    /**
     * Empty or whitespace-only feedback gives the Enter_FeedBack toast; otherwise the trimmed text
     * is sent if online.
     */
    private void validation() {
        if (((EditText) findViewById(R.id.edt_feedback)).getText().toString().trim().isEmpty()) {
            toastHelper(mContext.getResources().getString(R.string.Enter_FeedBack));
        } else {
            if (cd.isConnectingToInternet()) {
                feedback(((EditText) findViewById(R.id.edt_feedback)).getText().toString().trim());
            } else {
                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Shows a ProgressHUD, then posts {"feed_back": text} as JSON with the bearer header; the
     * callback closes the HUD before looking at the reply.
     */
    private void feedback(String feedBack) {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        final AQuery aQuery = new AQuery(this);
        JSONObject json = new JSONObject();
        try {
            json.putOpt("feed_back", feedBack);
            aQuery.post("http://203.0.113.10/~appuser/MyGST/public/api/postFeedback", json, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {

                    // Dismissing before parsing means a JSONException in the try below still
                    // leaves the HUD closed.
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    try {

                        if (status.getCode() == 200) {
                            // Only a "status" of "success" counts; any other value shows the
                            // server's message. On success the panel is collapsed and the text
                            // cleared only if the panel is still visible, so if the user collapsed
                            // it meanwhile the text stays.
                            if (Objects.equals(object.getString("status"), "success")
                                    ) {
                                toastHelper(mContext.getResources().getString(R.string.Your_Feedback_Successfully_Submitted));
                                if (findViewById(R.id.ll_feedback_content).isShown()) {
                                    findViewById(R.id.ll_feedback_content).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.tv_feedback)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
                                    ((EditText) findViewById(R.id.edt_feedback)).getText().clear();
                                }
                            } else {

                                Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // Non-200 replies show the generic error and keep the typed feedback.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("Authorization", "Bearer" + PreferenceClass.getStringPreferences(mContext, "user_auth_token")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the tv_counter text in step with the feedback field on every edit; the id check
     * ignores any other view it might be attached to.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (view.getId() == R.id.edt_feedback) {
                // Example: an empty field shows the Character_1_500 string; 120 characters show
                // the Character string followed by " (380-500)", since 500 - 120 = 380.
                if (editable.toString().length() == 0) {
                    ((TextView) findViewById(R.id.tv_counter)).setText(mContext.getResources().getString(R.string.Character_1_500));
                } else {
                    ((TextView) findViewById(R.id.tv_counter)).setText(mContext.getResources().getString(R.string.Character) + " (" + (500 - editable.toString().length()) + "-500)");
                }
            }
        }
    }

    /**
     * Shows a ProgressHUD and sends a GET to the delete endpoint with the bearer header. On 200 it
     * shows a success toast, clears preferences and opens login; on 401 it shows the expired-token
     * toast, clears and opens login; otherwise it shows an error toast. This activity is not
     * finished in any branch.
     */
    private void deleteAccount() {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        final AQuery aQuery = new AQuery(mContext);
        aQuery.ajax("http://203.0.113.10/~appuser/MyGST/public/api/deleteAccount", JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                // The HUD is closed before the status is examined, so it goes away whatever the
                // outcome.
                if (progressHUD.isShowing()&&progressHUD!=null){
                    progressHUD.dismiss();
                }
                if (status.getCode() == 200) {

                    toastHelper(mContext.getResources().getString(R.string.Your_Account_Successfully_Deleted));
                    PreferenceClass.clearPreference(mContext);

                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    PreferenceClass.clearPreference(mContext);


                }else if (status.getCode() == 401) {
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    PreferenceClass.clearPreference(mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }


        }.method(AQuery.METHOD_GET).header("Authorization", "Bearer" + PreferenceClass.getStringPreferences(mContext, "user_auth_token")));
    }

    /**
     * Builds a new untitled Dialog from dailog_delete_account on each call; yes calls
     * deleteAccount when online or shows a toast when offline, then always dismisses, and no only
     * dismisses.
     */
    public void dialogDeleteAccount() {
        dialogAccountDelete = new Dialog(mContext);
        dialogAccountDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAccountDelete.setContentView(R.layout.dailog_delete_account);
        dialogAccountDelete.show();

        // The buttons are looked up after setContentView, so btnYes and btnNo must be present in
        // that layout.
        final Button btnYes = (Button) dialogAccountDelete.findViewById(R.id.btnYes);
        final Button btnNo = (Button) dialogAccountDelete.findViewById(R.id.btnNo);
        dialogAccountDelete.show();
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    deleteAccount();
                } else {
                    Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
                }

                // Dismissing right after the request starts leaves the HUD from deleteAccount as
                // the only progress indicator.
                dialogAccountDelete.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAccountDelete.dismiss();
            }
        });
    }

}
