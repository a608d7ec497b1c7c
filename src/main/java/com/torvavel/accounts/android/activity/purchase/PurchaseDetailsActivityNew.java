/*
 * Shows the purchase invoices of one month and year, taken from a JSON string in the launching
 * intent. init and onResume both POST year and month to the server. The callback refills
 * arrayListSavedList and rebuilds the list adapter over it. Typing in the search field narrows
 * that saved list by company name or invoice date and hands the subset to the adapter. Tapping a
 * row opens PurchasePrintActivity with the row's string. A 401 reply clears preferences and sends
 * the user to LoginActivity.
 */
package com.torvavel.accounts.android.activity.purchase;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.sale.SalePurchaseDetailsAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDetailsActivityNew extends BaseActivity implements View.OnClickListener, RecyclerClickListner {
    /**
     * Holds the instance that is in the foreground. onResume assigns it, and onDestroy clears it
     * only while it still points at the instance being destroyed, so an older instance going away
     * cannot wipe a newer instance's reference.
     */
    public static Activity PurchaseDetailsActivityNewContext;
    private Toolbar mToolbar;
    Context mContext;
    RecyclerView recyclerView;
    SalePurchaseDetailsAdapter rvAdapter;
    RecyclerClickListner mRecyclerClickListner;
    private String month, year;
    /**
     * Full, unfiltered invoices from the last successful response. filter only reads it and passes
     * subsets to the adapter, so clearing or trimming it elsewhere would lose rows that a later
     * search needs.
     */
    ArrayList<JSONObject> arrayListSavedList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_purchase_details_new);
        mContext = this;
        init();
    }

    private void init() {
        mRecyclerClickListner = this;
        setActionBar();
        try {
            // The extra must be a JSON string with "year" and "month" keys. A missing extra, key
            // or bad month throws, is caught below, and leaves the screen with no title and no
            // request.
            JSONObject mJSONObject = new JSONObject(getIntent().getExtras().getString("purchase_details_object"));
            year = mJSONObject.getString("year");
            month = mJSONObject.getString("month");
            TextView tvToolbarTitle = (TextView) mToolbar.findViewById(R.id.actionbar_title);
            // Months are one-based, so month "3" reads month_list[2]. The title is that entry, a
            // hyphen, then the year.
            tvToolbarTitle.setText(Constant.AppConstant.month_list[Integer.parseInt(mJSONObject.getString("month")) - 1] + "-" + year);
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            recyclerView = (RecyclerView) findViewById(R.id.rv_details);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);
            ConnectionDetector connectionDetector = new ConnectionDetector(mContext);
            if (connectionDetector.isConnectingToInternet()) {
                // Single-digit months get a leading zero for the request: "3" is sent as "03",
                // while "11" is sent unchanged.
                if (Integer.parseInt(month) < 10) {
                    purchaseDetails(year, "0" + month);
                } else {
                    purchaseDetails(year, month);
                }
            } else {
                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FloatingActionButton searchButton = (FloatingActionButton) findViewById(R.id.floating_search);
        searchButton.setOnClickListener(this);
        final EditText etCustomerSearch = (EditText) findViewById(R.id.edt_search);
        // Only afterTextChanged acts, and it re-runs the filter on the whole field text after
        // every edit.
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
    }

    private void setActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_sale_details);
        setSupportActionBar(mToolbar);
        ImageView imgBack = (ImageView) mToolbar.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The built-in title and home arrow are switched off, so only the toolbar's own title text
        // and back icon show.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeButtonEnabled(false);
    }

    private void purchaseDetails(String year, String month) {
        // Shown before the request and dismissed first thing in the callback whatever the status,
        // so the dialog does not outlive the response.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        AQuery aquery = new AQuery(PurchaseDetailsActivityNew.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("year", year);
            jsonObject.putOpt("month", month);
            System.out.println("jsonObject is: " + jsonObject);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (progressHUD.isShowing() && (progressHUD != null)) {
                        progressHUD.dismiss();
                    }
                    try {
                        Log.e("Status code", "" + status.getCode());
                        if (status.getCode() == 200) {
                            // Cleared before refilling because init and onResume each send this
                            // request on a fresh start, and every later resume sends it again.
                            // Without the clear, each invoice would appear once per response.
                            arrayListSavedList.clear();
                            Log.e("Response", "" + object);
                            // A 200 reply still carries its own "status". Only "success" leads to
                            // reading details.invoices; any other value shows the server's
                            // "message" instead.
                            if (Objects.equals(object.getString("status"), "success")) {
                                JSONObject mJsonObject = object.getJSONObject("details");
                                JSONArray mJSONArray = mJsonObject.getJSONArray("invoices");
                                for (int i = 0; i < mJSONArray.length(); i++) {
                                    JSONObject jsonObjectSale = mJSONArray.getJSONObject(i);
                                    arrayListSavedList.add(jsonObjectSale);
                                }
                                // A new adapter is built over the refilled list on each successful
                                // response, so the filter always works against the adapter
                                // currently attached.
                                rvAdapter = new SalePurchaseDetailsAdapter(mContext, 1, arrayListSavedList, mRecyclerClickListner);
                                recyclerView.setAdapter(rvAdapter);
                                rvAdapter.notifyDataSetChanged();
                                Log.e("JSONARRAY length", "" + mJSONArray.length());
                                Log.e("JSONARRAY", "" + mJSONArray);
                            } else {
                                Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (status.getCode() == 401) {
                            Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent intent = new Intent(PurchaseDetailsActivityNew.this, LoginActivity.class);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            PreferenceClass.clearPreference(mContext);
                        } else {
                            // Any other status code only shows a generic error, and the list keeps
                            // whatever was cleared or loaded before.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Missing keys or a null body on a 200 reply throw inside the block and
                        // are only printed, so no toast appears for them.
                        e.printStackTrace();
                    }
                }
            }.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            // The token saved under "user_auth_token" goes in the Authorization header, and the
            // JSON body holds the year and the padded month.
            String auth_token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            aquery.post("http://203.0.113.10/~appuser/MyGST/public/api/getAllInvoiceWisePurchaseTotal", jsonObject, JSONObject.class, cb.header("Authorization", "Bearer" + auth_token));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps each saved invoice whose company name or reformatted date contains the text, ignoring
     * case, and hands the result to the adapter.
     */
    private void filter(String text) {
        ArrayList<JSONObject> arrayItems = new ArrayList<>();
        if (arrayListSavedList.size() != 0) {
            for (JSONObject element : arrayListSavedList) {
                // Stays null when "date_invoice" cannot be parsed, so for that invoice only the
                // company name can match.
                String formatedDate = null;
                try {
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
                    // Server timestamps in year-month-day-with-time form are rewritten as
                    // two-digit day, month and year joined by hyphens, and typed text is matched
                    // against that shorter form.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    try {
                        formatedDate = df.format(simpleDateFormat.parse(element.getString("date_invoice")));
                    } catch (ParseException e) {

                        e.printStackTrace();
                    }
                    // An empty query is contained in every string, so clearing the search field
                    // puts the whole saved list back into the adapter.
                    if (element.getString("company_name").toLowerCase().contains(text.toLowerCase()) ||
                            (formatedDate != null && (formatedDate.toLowerCase().contains(text.toLowerCase()) ||
                            formatedDate.contains(text.toUpperCase())))) {
                        arrayItems.add(element);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This runs only when invoices have loaded, so typing before the first successful
            // response changes nothing.
            rvAdapter.filterList(arrayItems);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static reference is set here rather than in onCreate, so it follows whichever
        // instance most recently came to the foreground.
        PurchaseDetailsActivityNewContext = this;
        ConnectionDetector connectionDetector = new ConnectionDetector(mContext);
        // Reloads on every resume, including the first one right after init, so returning from the
        // print screen shows fresh totals.
        if (connectionDetector.isConnectingToInternet()) {
            if (Integer.parseInt(month) < 10) {
                purchaseDetails(year, "0" + month);
            } else {
                purchaseDetails(year, month);
            }
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        if (PurchaseDetailsActivityNewContext == this) {
            PurchaseDetailsActivityNewContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The search button hides itself and reveals the text field, and nothing in this activity
        // hides the field again.
        switch (view.getId()) {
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
        try {
            Log.e("Purchase", jsonString);
            // The row string from the adapter is forwarded unchanged as the
            // "purchase_print_invoice_id" extra.
            Intent mIntent = new Intent(PurchaseDetailsActivityNew.this, PurchasePrintActivity.class).putExtra("purchase_print_invoice_id", jsonString);
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
