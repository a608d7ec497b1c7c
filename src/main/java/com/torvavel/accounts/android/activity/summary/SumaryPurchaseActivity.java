/*
 * Lists monthly purchase summaries fetched with an authorized GET and lets the user filter them by
 * month name. init builds the recycler and loads the data, and onResume loads again and collapses
 * the search field. The callback rebuilds arrayListInvoices and a SaleListAdapter, toggles a
 * no-invoice label, and stores the returned InvoiceNumber in preferences. A non-empty query
 * filters by the month's English abbreviation, while an empty one reinstalls an adapter over the
 * full list. Tapping an item opens SummaryPurchaseDetailsActivityNew with the item string as
 * "purchase_details_object", and a 400 reply clears preferences and routes to login.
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
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SumaryPurchaseActivity extends BaseActivity implements RecyclerClickListner,View.OnClickListener  {

    Context mContext;
    SaleListAdapter rvAdapter;
    /**
     * Created in init and reused by onResume, which relies on onCreate running first.
     */
    ConnectionDetector cd;
    /**
     * Holds the full list from the last reply. filter only reads it, and only the callback
     * rewrites it.
     */
    ArrayList<JSONObject> arrayListInvoices = new ArrayList<JSONObject>();
    RecyclerClickListner mRecyclerClickListner;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        mContext = this;
        init();
    }

    private void init() {
        setActionBar();
        // Passed into every adapter built here so that row clicks reach onItemClick.
        mRecyclerClickListner = this;
        recyclerView = (RecyclerView) findViewById(R.id.rv_sale);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        cd = new ConnectionDetector(mContext);
        // onResume repeats this load right after onCreate, so the first display fetches twice.
        if (cd.isConnectingToInternet()) {
            getAllMonthInvoice();
        } else Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();

        FloatingActionButton floating_search = (FloatingActionButton)findViewById(R.id.floating_search);
        floating_search.setOnClickListener(this);
        EditText edt_search =  (EditText)findViewById(R.id.edt_search);

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // A non-empty query goes to filter. An empty one builds a new adapter over the
                // full list instead of calling filterList, which brings back every row.
                if (!editable.toString().isEmpty()) {
                    filter(editable.toString());
                }
                else {
                    rvAdapter = new SaleListAdapter(mContext,arrayListInvoices,mRecyclerClickListner);
                    recyclerView.setAdapter(rvAdapter);
                    rvAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setActionBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_purchase);
        setSupportActionBar(mToolbar);
        ImageView import_img_back = (ImageView)mToolbar.findViewById(R.id.imgBack);

        import_img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back image goes through onBackPressed rather than finish.
                SumaryPurchaseActivity.this.onBackPressed();
            }
        });
        TextView title = (TextView) mToolbar.findViewById(R.id.actionbar_title);
        title.setText(mContext.getResources().getString(R.string.Summary_PURCHASE));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Collapses an open search field when leaving. The typed text stays in the field, and the
        // reload on resume still shows the full list.
        if (((EditText) findViewById(R.id.edt_search)).isShown()) {
            ((EditText) findViewById(R.id.edt_search)).setVisibility(View.GONE);
            ((FloatingActionButton) findViewById(R.id.floating_search)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses the detector created in init.
        if (cd.isConnectingToInternet()) {
            getAllMonthInvoice();
        } else Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();

        if (((EditText) findViewById(R.id.edt_search)).isShown()) {
            ((EditText) findViewById(R.id.edt_search)).setVisibility(View.GONE);
            ((FloatingActionButton) findViewById(R.id.floating_search)).setVisibility(View.VISIBLE);
        }
    }
    private void getAllMonthInvoice() {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        String url = "http://203.0.113.10/~appuser/MyGST/public/api/getPurchaseMonthlyList";
        AQuery aq = new AQuery(mContext);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The dialog is dismissed first, so it closes on every status.
                if(progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                // The list is emptied at the start of every reply, whatever the status, and the
                // current adapter is notified if one exists.
                arrayListInvoices.clear();
                if (rvAdapter != null) {
                    rvAdapter.notifyDataSetChanged();
                }

                if (status.getCode() == 200)
                {
                    try {
                        if (json.getString("status").equals("success")) {

                            // A "No record found" message only shows the empty label.
                            // InvoiceNumber is not read in that case.
                            if(json.getString("message").equals("No record found")){
                                ((TextView)findViewById(R.id.tv_noInvoice)).setVisibility(View.VISIBLE);
                            }
                            else{
                                // Stored under "invoicenumberpurchase" before the array is read.
                                // If the key is missing, getInt throws, the catch below only
                                // prints it, and the list stays empty.
                                PreferenceClass.setIntegerPreference(mContext,"invoicenumberpurchase",json.getInt("InvoiceNumber"));
                                JSONObject jobj;
                                // Expects the rows under details.purchase.
                                JSONArray jsonArray = json.getJSONObject("details").getJSONArray("purchase");

                                if(jsonArray.length() > 0)
                                {
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        jobj = jsonArray.getJSONObject(i);
                                        // Hides the empty label, which a previous empty reply may
                                        // have shown. Repeating this for each row has no further
                                        // effect.
                                        findViewById(R.id.tv_noInvoice).setVisibility(View.GONE);
                                        arrayListInvoices.add(jobj);
                                    }
                                    rvAdapter = new SaleListAdapter(mContext,arrayListInvoices,mRecyclerClickListner);
                                    recyclerView.setAdapter(rvAdapter);
                                    rvAdapter.notifyDataSetChanged();

                                }
                                else{
                                    // An empty array shows the empty label and leaves the old
                                    // adapter in place.
                                    findViewById(R.id.tv_noInvoice).setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        else {
                            // Any body status other than "success" gets the generic error toast.
                            Toast.makeText(mContext,mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else if (status.getCode() == 400)
                {
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    Intent intent = new Intent(SumaryPurchaseActivity.this, LoginActivity.class);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    PreferenceClass.clearPreference(mContext);
                }
                else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // A GET with no body; the token from preferences goes into the Authorization header.
        cb.method(AQuery.METHOD_GET);
        String Auth_token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        cb.header("Authorization", "Bearer" + Auth_token);
        cb.header("Content-Type", "application/json");
        aq.ajax(url, JSONObject.class, cb);
    }
    /**
     * Parses each item's "month" with "MM" and reformats it as the English "MMM", so "02" becomes
     * "Feb". An item is kept if that abbreviation contains the query, ignoring case, so "fe"
     * matches Feb and "ju" matches both Jun and Jul. The loop variable shadows the field name but
     * holds one item at a time.
     */
    private void filter(String str_search) {

        ArrayList<JSONObject> arrayListSearchList = new ArrayList<>();
        if(arrayListInvoices!=null) {
            if (arrayListInvoices.size() != 0) {
                for (JSONObject arrayListInvoices : arrayListInvoices) {
                    try {
                        String month = null;
                        SimpleDateFormat format2 = new SimpleDateFormat("MMM", Locale.ENGLISH);
                        SimpleDateFormat format1 = new SimpleDateFormat("MM");

                        try {
                            String str_month = arrayListInvoices.getString("month");

                            Date date1 = format1.parse(str_month);
                            month = format2.format(date1);

                            if (month.toLowerCase().contains(str_search.toLowerCase()) || month.toUpperCase().contains(str_search.toUpperCase())) {
                                arrayListSearchList.add(arrayListInvoices);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // rvAdapter exists here because the list is only filled in the same branch that
                // creates the adapter.
                rvAdapter.filterList(arrayListSearchList);
            }
        }
    }


    @Override
    public void onItemClick(View v, int position, String str_item_response) {
        try {
            // A null item string is ignored. Any other value is passed on unchanged as the details
            // extra.
            if(str_item_response!=null){
                Log.e("SALE CLICK Summary", "" + str_item_response);
                Intent printDetails_popup = new Intent(SumaryPurchaseActivity.this, SummaryPurchaseDetailsActivityNew.class).putExtra("purchase_details_object",str_item_response);
                startActivity(printDetails_popup);
                }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Reveals the search field and hides the button. onPause and onResume reverse this.
        if(view.getId()==R.id.floating_search){
            ((EditText)findViewById(R.id.edt_search)).setVisibility(View.VISIBLE);
            ((FloatingActionButton)findViewById(R.id.floating_search)).setVisibility(View.GONE);
        }
    }
}
