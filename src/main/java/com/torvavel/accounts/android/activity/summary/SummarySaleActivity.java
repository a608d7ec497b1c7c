/*
 * Shows the monthly sale invoices fetched from the server in a list, lets the user narrow them by
 * month name, and opens a detail screen for a tapped row. onCreate sets the context and then calls
 * init, which builds the toolbar and the RecyclerView, starts the fetch only when a connection is
 * reported, and wires the floating search button and the search field. getAllMonthInvoice fills
 * the shared arrayListInvoices from an asynchronous GET callback and rebuilds the adapter over it.
 * filter hands the adapter a matching subset and leaves that list intact, so clearing the search
 * text can rebuild the adapter from the full list.
 */
package com.torvavel.accounts.android.activity.summary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.torvavel.accounts.android.adapter.sale.SaleListAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for both row taps from the adapter and clicks on the floating search
 * button.
 */
public class SummarySaleActivity extends BaseActivity implements RecyclerClickListner, View.OnClickListener {


    RecyclerView recyclerView;
    SaleListAdapter rvAdapter;
    RecyclerClickListner mRecyclerClickListner;
    /**
     * Holds the full, unfiltered result of the last fetch; every adapter built here wraps this
     * same list, and each server response clears and refills it.
     */
    ArrayList<JSONObject> arrayListInvoices = new ArrayList<>();
    Context mContext;

    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_sale);
        // Must be assigned before init, because setActionBar reads the title string through
        // mContext.getResources().
        mContext = SummarySaleActivity.this;
        init();
    }

    private void init() {
        setActionBar();
        // Passed to every SaleListAdapter created below, so row taps come back to onItemClick.
        mRecyclerClickListner = SummarySaleActivity.this;
        recyclerView = (RecyclerView) findViewById(R.id.rv_sale);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);


        cd = new ConnectionDetector(mContext);
        // Without a connection the request is never sent, so the list stays empty and only a toast
        // is shown.
        if (cd.isConnectingToInternet()) {
            getAllMonthInvoice();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }

        FloatingActionButton floatingSearch = (FloatingActionButton) findViewById(R.id.floating_search);
        floatingSearch.setOnClickListener(this);

        final EditText edtSearch = (EditText) findViewById(R.id.edt_search);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text goes to filter; empty text, e.g. after deleting the last
                // character, puts back a fresh adapter over the full invoice list.
                if (!editable.toString().isEmpty()) {
                    filter(editable.toString());
                } else {
                    rvAdapter = new SaleListAdapter(mContext, arrayListInvoices, mRecyclerClickListner);
                    recyclerView.setAdapter(rvAdapter);
                    rvAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sale);
        setSupportActionBar(toolbar);
        ImageView backarrow = (ImageView) toolbar.findViewById(R.id.imgBack);
        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.actionbar_title);
        String title = mContext.getResources().getString(R.string.Summary_SALE);
        tvTitle.setText(title);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setHomeButtonEnabled(false);
    }

    private void getAllMonthInvoice() {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        AQuery aquery = new AQuery(mContext);
        String url = "http://203.0.113.10/~appuser/MyGST/public/api/getSellInvoicesMonthlyList";
        // Runs when the GET completes, whatever the status; it first dismisses the progress dialog
        // shown above.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (progressHUD != null && progressHUD.isShowing()) {
                    progressHUD.dismiss();
                }

                // The list is emptied before the status is checked, so an error response also
                // leaves no rows; notifying the old adapter keeps it from drawing stale entries.
                arrayListInvoices.clear();
                if (rvAdapter != null) {
                    rvAdapter.notifyDataSetChanged();
                }
                Log.e("Summary Sale list Status is", "" + status.getCode());
                Log.e("Summary Sale list is", "" + object);
                if (status.getCode() == 200) {
                    try {
                        String result = object.getString("status");
                        // On a 200 response whose status field is "success", the message "No
                        // record found" only reveals the empty label; any other message is read as
                        // details.invoices.
                        if (result.equals("success")) {
                            String strMessage = object.getString("message");
                            if (strMessage.equals("No record found")) {
                                TextView tvNoInvoice = (TextView) findViewById(R.id.tv_noInvoice);
                                tvNoInvoice.setVisibility(View.VISIBLE);
                            } else {
                                JSONObject objDetails = object.getJSONObject("details");
                                JSONArray array = objDetails.getJSONArray("invoices");
                                // An empty invoices array shows the empty label instead of
                                // building an adapter.
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        findViewById(R.id.tv_noInvoice).setVisibility(View.GONE);
                                        arrayListInvoices.add(obj);
                                    }

                                    rvAdapter = new SaleListAdapter(mContext, arrayListInvoices, mRecyclerClickListner);
                                    recyclerView.setAdapter(rvAdapter);
                                    rvAdapter.notifyDataSetChanged();
                                } else {
                                    findViewById(R.id.tv_noInvoice).setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (status.getCode() == 401) {
                    Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    Intent i = new Intent(SummarySaleActivity.this, LoginActivity.class);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    PreferenceClass.clearPreference(mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }
        }.method(AQuery.METHOD_GET);

        // The stored auth token is sent in the Authorization header along with a JSON content
        // type.
        String auth_header = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        aquery.ajax(url, JSONObject.class, cb.header("Authorization", "Bearer" + auth_header).header("Content-Type", "application/json"));
    }


    // Keeps the invoices whose month name (e.g. "Jan") contains the search text
    private void filter(String text) {
        ArrayList<JSONObject> filterList = new ArrayList<>();
        if (arrayListInvoices.size() != 0) {
            for (JSONObject invoiceObj : arrayListInvoices) {
                try {
                    String month = invoiceObj.getString("month");
                    // Each "month" value is parsed as a two-digit month and reformatted as an
                    // English short name, e.g. "03" becomes "Mar".
                    SimpleDateFormat format1 = new SimpleDateFormat("MMM", Locale.ENGLISH);
                    SimpleDateFormat format2 = new SimpleDateFormat("MM");
                    try {
                        // An entry whose month cannot be parsed is skipped and does not stop the
                        // loop.
                        String textMonth = format1.format(format2.parse(month));

                        // Matching ignores case, e.g. the text "ju" keeps "Jun" and "Jul" and
                        // drops "Mar".
                        if (textMonth.toLowerCase().contains(text.toLowerCase()) || textMonth.toUpperCase().contains(text.toUpperCase())) {
                            filterList.add(invoiceObj);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The subset goes to the current adapter while arrayListInvoices stays complete; when
            // there are no invoices yet nothing is filtered.
            rvAdapter.filterList(filterList);
        }
    }


    @Override
    public void onClick(View view) {
        // Reveals the search field and hides the floating button itself.
        if (view.getId() == R.id.floating_search) {
            findViewById(R.id.edt_search).setVisibility(View.VISIBLE);
            findViewById(R.id.floating_search).setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(View view, int position, String str_item_response) {
        // A null row string is ignored; otherwise the string is passed whole as the
        // "sale_details_object" extra for the detail screen.
        if (str_item_response != null) {
            try {
                Log.e("SALE CLICK Summary", "" + str_item_response);
                Intent intent = new Intent(SummarySaleActivity.this, SummarySaleDetailsActivityNew.class);
                intent.putExtra("sale_details_object", str_item_response);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
