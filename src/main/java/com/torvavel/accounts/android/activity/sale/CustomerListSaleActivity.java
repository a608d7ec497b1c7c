/*
 * Lists customers fetched by a GET to the server and lets the user narrow them by person or
 * company name, or add a new one. Picking a customer stores its JSON in the
 * "customer_detail_object" preference. The integer preference "sale_purchase_customer_type" then
 * selects the sale or purchase invoice screen, and this list closes. A successful response also
 * saves the logged-in user's registration state under "state". onResume reloads only when the
 * "customer_add_update" flag is set, and both onPause and onResume fold the search field back
 * behind its button.
 */
package com.torvavel.accounts.android.activity.sale;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.activity.customer.AddMemberActivity;
import com.torvavel.accounts.android.activity.purchase.CreatePurchaseInvoiceActivity;
import com.torvavel.accounts.android.adapter.sale.AddCustomerSaleAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListSaleActivity extends BaseActivity implements View.OnClickListener,
        RecyclerClickListner {

    private RecyclerView recyclerView;
    private Context mContext;
    private ConnectionDetector cd;
    private AddCustomerSaleAdapter rvAdapter;
    /**
     * Customers from the latest response, kept unfiltered so every search starts from the full
     * set.
     */
    private ArrayList<JSONObject> lstCustomer = new ArrayList<>();
    private RecyclerClickListner mRecyclerClickListner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_customer_list);
        mContext = CustomerListSaleActivity.this;
        init();
    }

    private void init() {
        mRecyclerClickListner = this;
        recyclerView = (RecyclerView) findViewById(R.id.rv_customerList);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        // Kept in a field because onResume reuses it. init runs from onCreate, so the detector
        // exists before the first onResume.
        cd = new ConnectionDetector(mContext);
        if (cd.isConnectingToInternet()) {
            getCustomer();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.floating_add).setOnClickListener(this);
        findViewById(R.id.floating_search).setOnClickListener(this);
        final EditText etCustomerSearch = (EditText) findViewById(R.id.edt_search);
        etCustomerSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(etCustomerSearch.getText().toString());
            }
        });
        setActionBar();
        // The banner view is handed to Utility.showadd once the rest of the screen is set up.
        Utility.showadd((AdView) findViewById(R.id.adView));
    }

    private void setActionBar() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolBarSale);
        setSupportActionBar(mToolBar);
        TextView tvToolbarTitle = (TextView) mToolBar.findViewById(R.id.actionbar_title);
        tvToolbarTitle.setText(mContext.getString(R.string.Customer_Info));
        mToolBar.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeButtonEnabled(false);
    }

    private void getCustomer() {
        // The dialog cannot be cancelled by the user; it is dismissed only at the start of the
        // callback.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        AQuery aquery = new AQuery(mContext);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (progressHUD.isShowing() && (progressHUD != null)) {
                    progressHUD.dismiss();
                }
                // The list is emptied and the adapter notified before the status is examined.
                // Every response, including a failed reload, therefore first removes the customers
                // shown before.
                lstCustomer.clear();
                if (rvAdapter != null) {
                    rvAdapter.notifyDataSetChanged();
                }
                // Only 200 and 400 are acted on. Any other code dismisses the dialog and leaves
                // the list empty with no message.
                if (status.getCode() == 200 || status.getCode() == 400) {
                    try {
                        // On success the logged-in user's "reg_state" is saved as the "state"
                        // preference before the customer list is handled.
                        if (status.getCode() == 200 && object.getString("status").equals("success")) {
                            JSONObject userCompanyInfoObject = object.getJSONObject("loggedin_user_company_info");
                            String loggedInUserRegState = userCompanyInfoObject.getString("reg_state");
                            PreferenceClass.setStringPreference(mContext, "state", loggedInUserRegState);
                            Log.e("Logged user state", "" + loggedInUserRegState);
                            // A "No record found" message shows the empty label without reading
                            // "details"; an empty array below is handled the same way.
                            if (object.getString("message").equals("No record found")) {
                                findViewById(R.id.tv_noCustomerFound).setVisibility(View.VISIBLE);
                            } else {
                                JSONArray mJsonArray = object.getJSONArray("details");
                                if (mJsonArray.length() == 0) {
                                    lstCustomer.clear();
                                    findViewById(R.id.tv_noCustomerFound).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.tv_noCustomerFound).setVisibility(View.GONE);
                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                        JSONObject mJSONObjectSale = mJsonArray.getJSONObject(i);
                                        lstCustomer.add(mJSONObjectSale);
                                        // The adapter is rebuilt on every pass. After the last
                                        // pass it covers all customers, because each pass wraps
                                        // the same growing list.
                                        rvAdapter = new AddCustomerSaleAdapter(mContext, lstCustomer, mRecyclerClickListner);
                                        recyclerView.setAdapter(rvAdapter);
                                        rvAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else if (status.getCode() == 400) {
                            Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent mIntent = new Intent(CustomerListSaleActivity.this, LoginActivity.class);
                            mIntent.addCategory(Intent.CATEGORY_HOME);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mIntent);
                            PreferenceClass.clearPreference(mContext);
                        } else {
                            // Reached when the code is 200 but the body's "status" is not
                            // "success".
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.method(AQuery.METHOD_GET);
        // The token saved under "user_auth_token" is sent in the Authorization header; this GET
        // carries no body.
        String auth_token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        aquery.ajax("http://203.0.113.10/~appuser/MyGST/public/api/getChildUsersByUserId", JSONObject.class, cb.header("Authorization", "Bearer" + auth_token).header("Content-Type", "application/json"));
    }

    /**
     * Keeps each customer whose user name or company name contains the text, ignoring case. An
     * empty query matches everyone and restores the full list.
     */
    private void filter(String text) {
        ArrayList<JSONObject> arrayItems = new ArrayList<>();
        // The size check also stops filterList from running before any adapter exists, because
        // rvAdapter is created only once at least one customer has been added.
        if (lstCustomer.size() != 0) {
            for (JSONObject item : lstCustomer) {
                try {
                    if (item.getJSONObject("user").getString("name").toLowerCase().contains(text.toLowerCase()) ||
                            item.getJSONObject("company_info").getString("company_name").toLowerCase().contains(text.toLowerCase())) {
                        arrayItems.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            rvAdapter.filterList(arrayItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the screen is left with the search field open, the field is hidden and the search
        // button shown again.
        if (findViewById(R.id.edt_search).isShown()) {
            findViewById(R.id.edt_search).setVisibility(View.GONE);
            findViewById(R.id.floating_search).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload happens only when "customer_add_update" is set. The flag is reset first, so one
        // change leads to one reload; otherwise the list fetched in init is kept.
        if (PreferenceClass.getBooleanPreferences(mContext, "customer_add_update")) {
            PreferenceClass.setBooleanPreference(mContext, "customer_add_update", false);
            if (cd.isConnectingToInternet()) {
                getCustomer();
            } else {
                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
            }
        }
        // Repeats the onPause fold-back, so the screen always comes back with the search button
        // rather than the field.
        if (findViewById(R.id.edt_search).isShown()) {
            findViewById(R.id.edt_search).setVisibility(View.GONE);
            findViewById(R.id.floating_search).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.floating_add:
                // After adding a member, this list reloads on return only if the
                // "customer_add_update" flag was set in the meantime.
                Intent mIntent = new Intent(CustomerListSaleActivity.this, AddMemberActivity.class);
                startActivity(mIntent);
                break;
            case R.id.floating_search:
                EditText etCustomerSearch = (EditText) findViewById(R.id.edt_search);
                etCustomerSearch.setVisibility(View.VISIBLE);
                FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.floating_search);
                fab.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void onItemClick(View view, int position, String jsonString) {
        // The row's string is parsed again, so malformed JSON throws and is only printed and
        // nothing opens. The customer travels to the invoice screen through a preference rather
        // than an intent extra. A type value other than 0 or 1 does nothing.
        if (jsonString != null) {
            try {
                //0 for sale invoice 1 for purchase invoice
                if (PreferenceClass.getIntegerPreferences(mContext, "sale_purchase_customer_type") == 0) {
                    JSONObject mJSONObject = new JSONObject(jsonString);
                    Log.e("CSUOMER", "" + mJSONObject);
                    PreferenceClass.setStringPreference(mContext, "customer_detail_object", mJSONObject.toString());
                    Intent mIntent = new Intent(mContext, CreateSaleInvoiceActivity.class);
                    startActivity(mIntent);
                    // Finishing here removes the list, so going back from the invoice screen skips
                    // past it.
                    finish();
                } else if (PreferenceClass.getIntegerPreferences(mContext, "sale_purchase_customer_type") == 1) {

                    JSONObject mJSONObject = new JSONObject(jsonString);
                    PreferenceClass.setStringPreference(mContext, "customer_detail_object", mJSONObject.toString());
                    Intent mIntent = new Intent(mContext, CreatePurchaseInvoiceActivity.class);
                    startActivity(mIntent);
                    finish();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
