/*
 * Lets the user pick an expense category to filter by and hands the choice back only through
 * stored preferences, not through an Intent result. On creation it fetches categories from the
 * server and, on success, fills a spinner whose list is a prompt at position 0, one name per
 * category, then "None" last. The spinner listener records the chosen position, the apply button
 * turns that position into a stored category id, and the back icon clears every filter value. The
 * JSON list is offset by one from the spinner positions, which the apply logic relies on.
 */
package com.torvavel.accounts.android.activity.expenses;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityExpensesFilter extends BaseActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener {

    /**
     * Raw category objects in server order; the object at index i belongs to spinner position i +
     * 1.
     */
    private ArrayList<JSONObject> lstJSONCategory = new ArrayList<>();
    /**
     * Spinner labels. With 3 categories this holds 5 entries: the prompt at 0, names at 1 to 3,
     * and "None" at 4.
     */
    private ArrayList<String> lstExpCategory = new ArrayList();
    private ConnectionDetector cd;
    private Context mContext;
    /**
     * -1 means no selection callback has arrived yet; 0 means the prompt is selected. Neither is
     * accepted on apply.
     */
    private int selectedCategoryPos =-1;
    /**
     * Set to true by the first spinner selection callback and never reset.
     */
    private boolean select_cat_filter = false;
    private Toolbar mToolbar;
    private ActionBar actionBar;
    private boolean select_from_date = false,select_to_date = false;
    int year_first,month_first,day_first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_expenses_activity);
        mContext = this;
        cd = new ConnectionDetector(mContext);
        // When offline no request is made and the spinner gets no adapter, but init still runs so
        // the back icon works.
        if (cd.isConnectingToInternet()) {
            getExpensesCategory();
        } else {
            toastHelper(mContext.getString(R.string.Check_Internet));
        }
        init();
    }

    private void setActionBar() {
        mToolbar = findViewById(R.id.toolbar_fragment_title);
        setSupportActionBar(mToolbar);
        TextView tvTitle = mToolbar.findViewById(R.id.actionbar_title);
        tvTitle.setText(mContext.getString(R.string.Filter));
        View imgBack = mToolbar.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    private void init(){
        setActionBar();
        findViewById(R.id.edt_startDate).setOnClickListener(this);
        findViewById(R.id.edt_endDate).setOnClickListener(this);
        findViewById(R.id.btn_applyFilter).setOnClickListener(this);
    }

    /**
     * Called only after the success branch has filled lstExpCategory; the adapter is built over
     * that same list.
     */
    private void setExpenseCategory() {
        try {
            ((Spinner) findViewById(R.id.sp_Expense_Category)).setOnItemSelectedListener(this);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lstExpCategory);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.sp_Expense_Category)).setAdapter(dataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.edt_startDate:
                toastHelper("In Process...");
                break;
            case R.id.edt_endDate:
                toastHelper("In Process...");
                break;
            case R.id.btn_applyFilter:
                // Both checks are needed: the flag stays false until a selection callback arrives,
                // and a callback at position 0 still means the prompt.
                if (select_cat_filter) {
                    if (selectedCategoryPos == -1 || selectedCategoryPos == 0) {
                        toastHelper(mContext.getString(R.string.Select_Category));
                    } else {
                        try {
                            // Applying stores the apply flag, clears both date filters, and stores
                            // either an empty category for "None" or the chosen id.
                            PreferenceClass.setBooleanPreference(mContext,"filter_apply",true);
                            PreferenceClass.setStringPreference(mContext,"filter_from_date","");
                            PreferenceClass.setStringPreference(mContext,"filter_to_date","");
                            // "None" must be caught before the lookup because it has no JSON
                            // entry: with 3 categories it sits at position 4, and index 3 of
                            // lstJSONCategory does not exist.
                            if(((Spinner) findViewById(R.id.sp_Expense_Category)).getSelectedItem().toString().equals("None")){
                                PreferenceClass.setStringPreference(mContext,"filter_category","");
                            }else {
                                // spinner position 0 is the "Select Category" prompt, so shift by one
                                String catg_id = lstJSONCategory.get(selectedCategoryPos - 1).getString("id");
                                PreferenceClass.setStringPreference(mContext, "filter_category", "" + catg_id);
                            }
                            // If reading "id" throws, the catch below skips this step and the
                            // screen stays open.
                            overridePendingTransition(R.anim.stay, R.anim.slid_down_2);
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    toastHelper(mContext.getString(R.string.Select_Category));
                }
                break;
            case R.id.imgBack:
                // The back icon cancels filtering by resetting all four filter preferences before
                // leaving.
                overridePendingTransition(R.anim.stay, R.anim.slid_down_2);
                PreferenceClass.setBooleanPreference(mContext,"filter_apply",false);
                PreferenceClass.setStringPreference(mContext,"filter_category","");
                PreferenceClass.setStringPreference(mContext,"filter_from_date","");
                PreferenceClass.setStringPreference(mContext,"filter_to_date","");
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_Expense_Category:
                // Any position is recorded here, including the prompt and "None"; it is only
                // validated when the user taps apply.
                select_cat_filter = true;
                selectedCategoryPos = position;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows a progress dialog, then sends a GET request with the stored token in an Authorization
     * header; the callback below handles every response.
     */
    private void getExpensesCategory() {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        String url = "http://203.0.113.10/~example/app/public/api/getCategory";
        AQuery aq = new AQuery(mContext);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // The dialog is dismissed before any status check, so it closes whatever the
                // outcome.
                if (progressHUD != null && progressHUD.isShowing()) {
                    progressHUD.dismiss();
                }
                // Both lists are cleared on every response, so a failed or empty reply leaves no
                // stale entries behind.
                lstJSONCategory.clear();
                lstExpCategory.clear();
                if (status.getCode() == 200) {
                    try {
                        if (jsonObject.getString("status").equals("success")) {
                            JSONArray jArr = jsonObject.getJSONArray("details");
                            // If "details" is empty, neither the prompt nor "None" is added and
                            // the spinner gets no adapter.
                            if (jArr != null && jArr.length() > 0) {
                                // The prompt goes in first, so each category name lands one
                                // position after its JSON object.
                                lstExpCategory.add(0, getResources().getString(R.string.Select_Category));
                                for (int i = 0; i < jArr.length(); i++) {
                                    lstJSONCategory.add(jArr.getJSONObject(i));
                                    lstExpCategory.add(jArr.getJSONObject(i).getString("category_name"));
                                }
                                lstExpCategory.add("None");
                                setExpenseCategory();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (status.getCode() == 401) {
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }
        }.method(AQuery.METHOD_GET);
        // The token is read when the request is built, so it reflects whatever the login flow last
        // stored.
        String token = PreferenceClass.getStringPreferences(mContext,"user_auth_token");
        aq.ajax(url, JSONObject.class, cb.header("Authorization", "Bearer" + token));

    }

    /**
     * Closes the screen with the same slide-down animation that the other exits request.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slid_down_2);
    }
}
