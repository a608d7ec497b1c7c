/*
 * Shows invoice-wise sale totals for one year and month, which arrive in the launching intent as a
 * JSON string. Both init and onResume check connectivity, zero-pad the month and POST year and
 * month to the server. The response callback refills arrayListSavedList and installs a new
 * SalePurchaseDetailsAdapter over it. A search field, revealed by the floating button, filters
 * that saved list by company name or invoice date. Tapping a row opens the print screen, and a 401
 * reply clears stored preferences and sends the user to login.
 */
package com.torvavel.accounts.android.activity.sale;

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
import com.torvavel.accounts.android.util.Utility;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleDetailsActivityNew extends BaseActivity implements View.OnClickListener,RecyclerClickListner{

    Context mContext ;
    /**
     * Set to this in init so that the network callback can hand it to each new adapter as its
     * click listener.
     */
    RecyclerClickListner mRecyclerClickListner;
    private Toolbar mToolbar;
    RecyclerView recyclerView;

    SalePurchaseDetailsAdapter rvAdapter;

    /**
     * Holds the full, unfiltered result of the last successful load. filter only reads it, and
     * only the 200 branch of the callback rewrites it.
     */
    ArrayList<JSONObject> arrayListSavedList = new ArrayList<JSONObject>();
    /**
     * Static handle to the live instance. onResume sets it, and onDestroy clears it only if it
     * still points here.
     */
    public static Activity SaleDetailsActivityNewContext;
    /**
     * Kept exactly as read from the intent. onResume reuses them to repeat the request.
     */
    private String year,month;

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

            // The extras must carry "sale_details_object" with "year" and "month". Any failure up
            // to the request is caught below, which skips the recycler setup and the first load,
            // but the search and ad setup after the catch still run.
            JSONObject jobject = new JSONObject(getIntent().getExtras().getString("sale_details_object"));
            year = jobject.getString("year");
            // The title uses month as a 1-based index into Constant.AppConstant.month_list, so "3"
            // selects entry 2.
            month =  jobject.getString("month");

            ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(Constant.AppConstant.month_list[Integer.parseInt(jobject.getString("month")) - 1] + "-" + year);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            recyclerView = (RecyclerView)findViewById(R.id.rv_details);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            ConnectionDetector cd = new ConnectionDetector(mContext);
            if (cd.isConnectingToInternet()) {
                // Pads single-digit months to two digits, so "3" is sent as "03" and "11" is sent
                // unchanged. onResume repeats this request right after onCreate, so the first
                // display loads the data twice.
                if(Integer.parseInt(month)<10)
                {
                    saleDetails(year, "0"+month);
                }

                else
                {
                    saleDetails(year, month);
                }

            }
            else {
                // With no connection the list stays empty until a later resume succeeds.
                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        FloatingActionButton floating_search = (FloatingActionButton)findViewById(R.id.floating_search);
        floating_search.setOnClickListener(this);

        EditText edt_serach =  (EditText)findViewById(R.id.edt_search);
        edt_serach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                 // Every edit reruns filter against the full saved list. An empty query matches
                 // every item, because contains("") is true, so clearing the field restores all
                 // rows.
                 filter(editable.toString());
            }
        });

        AdView mAdView = (AdView)findViewById(R.id.adView);
        Utility.showadd(mAdView);
    }

    /**
     * Must run before init sets the title, because it assigns mToolbar. The default title is
     * turned off so the toolbar's own actionbar_title view is what shows.
     */
    private void setActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_sale_details);
        setSupportActionBar(mToolbar);
        ImageView import_img_back = (ImageView)mToolbar.findViewById(R.id.imgBack);
        import_img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }
   /*
    year and month just like "2018" "02"
    */
    private void saleDetails(final String year, final String month) {

        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });

        String url = "http://203.0.113.10/~appuser/MyGST/public/api/getAllInvoiceWiseTotal";

        AQuery aq = new AQuery(this);
        // The request body becomes {"year":"2018","month":"02"}. The token read below is sent in
        // the Authorization header.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt("year", year);
            jsonObject.putOpt("month", month);
            System.out.println("jsonObject is: " + jsonObject);
            String auth_token = PreferenceClass.getStringPreferences(mContext,"user_auth_token");
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    // The dialog is dismissed first, so it closes whatever status comes back.
                    if(progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }

                    JSONArray array;
                    JSONObject jobj;

                    try {
                        Log.e("Status code", "" + status.getCode());


                        if (status.getCode() == 200){

                            // The list is emptied on every 200 reply, before the body's status is
                            // checked, so repeated resumes replace rows instead of appending them.
                            arrayListSavedList.clear();

                            Log.e("Response", "" + json);

                            if (Objects.equals(json.getString("status"), "success")) {
                                // Expects the rows under details.invoices. Each element is kept as
                                // its own JSONObject, in server order.
                                array = json.getJSONObject("details").getJSONArray("invoices");

                                for (int i = 0; i < array.length(); i++) {
                                    jobj = array.getJSONObject(i);
                                    arrayListSavedList.add(jobj);
                                }

                                // A fresh adapter is built on every successful load, and the
                                // result is bound to the recycler here.
                                rvAdapter = new SalePurchaseDetailsAdapter(mContext, 0, arrayListSavedList,mRecyclerClickListner);
                                recyclerView.setAdapter(rvAdapter);
                                rvAdapter.notifyDataSetChanged();

                                Log.e("JSONARRAY length", "" +  array.length());
                                Log.e("JSONARRAY", "" + array);

                            }

                            else {
                                Toast.makeText(mContext,json.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        }

                        else if (status.getCode() == 401){
                            Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            Intent intent = new Intent(SaleDetailsActivityNew.this, LoginActivity.class);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Closing all the Activities
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // Add new Flag to start new Activity
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            PreferenceClass.clearPreference(mContext);
                        }
                        else {
                            // Any other status gets a generic error toast. Exceptions thrown while
                            // parsing are only printed.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };

            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            cb.header("Authorization", "Bearer" + auth_token);

            // Sends jsonObject as the POST body with a JSON content type.
            aq.post(url, jsonObject, JSONObject.class, cb);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reformats each item's date_invoice from "yyyy-MM-dd hh:mm:ss" to "dd-MM-yy", so "2018-02-05
     * 10:30:00" becomes "05-02-18". An item is kept if its company_name or that date contains the
     * query, ignoring case, so "05-02" or "acme" would match. The matches go to the adapter
     * through filterList, and the saved list is left untouched.
     */
    private void filter(String str_search) {

        ArrayList<JSONObject> arrayListSearchList = new ArrayList<>();

        if(arrayListSavedList!=null) {
            // A non-empty saved list means rvAdapter was already created, since both happen in the
            // same success branch. An empty list returns without touching the adapter.
            if (arrayListSavedList.size() != 0) {
                for (JSONObject lobj : arrayListSavedList) {
                    // stays null when this item's date fails to parse
                    String date = null;
                    try {
                        SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yy",Locale.ENGLISH);
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        try {
                            String str_date = lobj.getString("date_invoice");
                            Date date1 = format1.parse(str_date);
                            date = format2.format(date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String str_name = lobj.getString("company_name");

                         if (str_name.toLowerCase().contains(str_search.toLowerCase()) || (date != null && (date.toLowerCase().contains(str_search.toLowerCase()) || date.contains(str_search.toUpperCase())))) {
                             arrayListSearchList.add(lobj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                rvAdapter.filterList(arrayListSearchList);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SaleDetailsActivityNewContext = this;
        ConnectionDetector cd = new ConnectionDetector(mContext);
        if (cd.isConnectingToInternet()) {
            if(Integer.parseInt(month)<10)
            {
                // Uses the same zero-padding as init, with the month read from the intent.
                saleDetails(year, "0"+month);
            }

            else
            {
                saleDetails(year, month);
            }

        }
        else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // The identity check keeps a newer instance's reference from being cleared by an older
        // one.
        if (SaleDetailsActivityNewContext == this) {
            SaleDetailsActivityNewContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Reveals the search field and hides the button. Nothing in this class reverses this.
        if(view.getId()==R.id.floating_search){
            ((EditText)findViewById(R.id.edt_search)).setVisibility(View.VISIBLE);
            ((FloatingActionButton)findViewById(R.id.floating_search)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, int position, String str_item_response) {
        try {
            Log.e(" sale str_item_response", "" + str_item_response);
            // The string the adapter reports for the row is forwarded unchanged as
            // "sale_print_invoice_id".
            Intent printDetails_popup = new Intent(SaleDetailsActivityNew.this, SalePrintActivity.class).putExtra("sale_print_invoice_id",str_item_response);
            startActivity(printDetails_popup);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
