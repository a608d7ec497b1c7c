/*
 * Shows one month's expense records from the server as a list, with a text search over
 * descriptions, a category filter screen and a tap-through to each record's detail. initComponent
 * reads the year and month from the launching intent's "selected_month_year" JSON extra and titles
 * the toolbar. If the device is online, it then calls expensesDetails, whose POST callback fills
 * lstExpensesDetails, builds the adapter and shows the totals. Typing in the search field narrows
 * the rows through filter, and lstShownExpenses follows whichever list the adapter shows, so
 * onItemClick can map a row position back to its record. onResume reloads only while the boolean
 * preference "filter_apply" is true, and resets it first.
 */
package com.torvavel.accounts.android.activity.expenses;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.expenses.ExpensesViewItemAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar and search buttons, and as the row-click listener
 * that is handed to the adapter.
 */
public class ExpensesViewActivity extends BaseActivity implements View.OnClickListener, RecyclerClickListner {
    private Context mContext;
    private ConnectionDetector cd;
    private Toolbar mToolbar;
    private ActionBar actionBar;
    private RecyclerView recyclerView;
    private ExpensesViewItemAdapter rvAdapter;
    /**
     * Holds the expense objects from the latest response. Each callback clears and refills it in
     * place, so it stays the same instance across reloads.
     */
    private ArrayList<JSONObject> lstExpensesDetails = new ArrayList<>();
    /**
     * Starts as the same list as the full one. filter points it at a new filtered list and a fresh
     * load points it back, so positions from onItemClick index the rows actually on screen.
     */
    private ArrayList<JSONObject> lstShownExpenses = lstExpensesDetails;
    /**
     * Holds this activity so the anonymous AjaxCallback can pass it to the adapter; inside the
     * callback, "this" would mean the callback itself.
     */
    private RecyclerClickListner mRecyclerClickListner;
    /**
     * Kept from the intent so onResume can reload the same period.
     */
    private String year,month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_edit);//set current activity UI
        mContext = this;
        initComponent();
    }

    private void initComponent() {
        try {
            cd = new ConnectionDetector(mContext);
            mRecyclerClickListner = this;
            // Wired before the intent is parsed, so the search button works even if the inner
            // block below fails.
            findViewById(R.id.floating_search).setOnClickListener(this);
            try {
                // Throws if the extras or the key are missing, or if the value is not JSON. The
                // inner catch then skips the list, title and search setup.
                JSONObject json_selectedMonthYear = new JSONObject(getIntent().getExtras().getString("selected_month_year"));
                year  = json_selectedMonthYear.getString("year");
                month = json_selectedMonthYear.getString("month");
                // The month string must parse to a valid index into the month list, or
                // setActionBar throws here and the list setup below is skipped.
                setActionBar(year,month);
                recyclerView = (RecyclerView) findViewById(R.id.recyclerViewItems);
                LinearLayoutManager manager = new LinearLayoutManager(mContext);
                recyclerView.setLayoutManager(manager);
                recyclerView.setHasFixedSize(true);
                // When offline, the list stays empty until a filter apply triggers the reload in
                // onResume.
                if (cd.isConnectingToInternet()) {
                    expensesDetails(year,month);
                } else {
                    Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
                }


                ((EditText) findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        filter(s.toString());
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the title "Expenses <month name>-<year>". For example, month "3" and year "2019" pick
     * month_list[2] and append "-2019".
     */
    private void setActionBar(String year, String month) {
        mToolbar = findViewById(R.id.toolbar); //id of toolbar
        setSupportActionBar(mToolbar); //as actionbar

        // The filter icon is shown only on this screen; it and the back button are both handled in
        // onClick.
        findViewById(R.id.imgFilter).setVisibility(View.VISIBLE);
        findViewById(R.id.imgFilter).setOnClickListener(this);

        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText( "Expenses" + " " + Constant.AppConstant.month_list[Integer.parseInt(month)-1] + "-" + year);//title of toolbar.
        //back button.
        mToolbar.findViewById(R.id.imgBack).setOnClickListener(this);

        //customizing actionbar.
        actionBar = getSupportActionBar();
        // Shows the toolbar's custom views in place of the default title and up arrow.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(View v, int position, String ItemName) {

        try {

            PreferenceClass.setStringPreference(mContext, "selectedItemsDetails", "" + lstShownExpenses.get(position));
            JSONObject jsonObject = new JSONObject(ItemName);
            Intent intent = new Intent(mContext, ExpensesDetailesActivity.class);
            PreferenceClass.setStringPreference(mContext, "expenses_id", jsonObject.getString("id"));
            intent.putExtra("expenses_id", jsonObject.getString("id"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches text case-insensitively as a substring of each record's "description". It always
     * scans the full list, so deleting characters widens the result again. For example, "fuel"
     * keeps "Fuel bill" and "DIESEL FUEL". A record without a description throws inside the loop,
     * is caught, and is left out. If no records are loaded, nothing changes.
     */
    private void filter(String text) {
        ArrayList<JSONObject> filterdNames = new ArrayList<>();
        if(lstExpensesDetails.size() != 0) {
            for (JSONObject s : lstExpensesDetails) {
                //if the existing elements contains the search input
                try {
                    if (s.getString("description").toLowerCase().contains(text.toLowerCase())) {
                        //adding the element to filtered list
                        filterdNames.add(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //calling a method of the adapter class and passing the filtered list
            lstShownExpenses = filterdNames;
            rvAdapter.filterList(filterdNames);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgFilter:
               // Opens the filter screen with a slide-up animation while this screen stays in
               // place.
               startActivity(new Intent(mContext,ActivityExpensesFilter.class));
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
                break;
            case R.id.floating_search:
                // Reveals the search field and hides its button; no branch here hides the field
                // again.
                findViewById(R.id.edt_search).setVisibility(View.VISIBLE);
                findViewById(R.id.floating_search).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before the reload, so a later resume without a new apply does not
        // fetch again.
        if(PreferenceClass.getBooleanPreferences(mContext,"filter_apply")) {
            PreferenceClass.setBooleanPreference(mContext,"filter_apply",false);
            if (cd.isConnectingToInternet()) {
                expensesDetails(year,month);
            } else {
                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts year, month and the stored "filter_category" as JSON with an Authorization header, and
     * shows a progress dialog until the callback dismisses it. Only month is final; year is not
     * used inside the callback.
     */
    private void expensesDetails(String year, final String month) {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
        final AQuery listQuery = new AQuery(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("year", year);
            jsonObject.putOpt("month", month);
            // putOpt adds nothing when the value is null, so a missing category preference leaves
            // "category_id" out of the body.
            jsonObject.putOpt("category_id",PreferenceClass.getStringPreferences(mContext,"filter_category"));
            System.out.println("jsonObject Exp Detailsss: " + jsonObject);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    try {
                        // Cleared for every response, whatever its status, before any refill.
                        lstExpensesDetails.clear();
                        if (status.getCode() == 200) {
                            String Status = json.getString("status");
                            if (Objects.equals(Status, "success")) {

                                // Expects details.data to be an array whose elements wrap each
                                // record under "expenses"; only that inner object is kept.
                                JSONArray data = json.getJSONObject("details").getJSONArray("data");
                                if(data != null && data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject1 = data.getJSONObject(i);
                                        lstExpensesDetails.add(jsonObject1.getJSONObject("expenses"));
                                    }
                                }
                                // A reload puts back the full list and a new adapter, so any
                                // search text still in the field no longer matches the rows shown.
                                lstShownExpenses = lstExpensesDetails;
                                rvAdapter = new ExpensesViewItemAdapter(mContext, lstExpensesDetails, mRecyclerClickListner);
                                recyclerView.setAdapter(rvAdapter);
                                rvAdapter.notifyDataSetChanged();

                                // "number_of_expenses" and the totals arrive as strings and are
                                // parsed here. The totals are formatted with Locale.ENGLISH to two
                                // decimals, so "1234.5" shows as "1234.50" with a dot on any
                                // device locale. A count of zero hides the totals bar.
                                if(Integer.parseInt(json.getJSONObject("details").getString("number_of_expenses")) > 0) {
                                    findViewById(R.id.ll_total_amount).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tv_totalTaxableAmount)).setText(String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(json.getJSONObject("details").getString("total_taxable_amount"))));
                                    ((TextView) findViewById(R.id.tvTotalTax)).setText(String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(json.getJSONObject("details").getString("total_tax_amount"))));
                                    ((TextView) findViewById(R.id.tvAmountTotalAmount)).setText(String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(json.getJSONObject("details").getString("total_amount"))));
                                } else{
                                    findViewById(R.id.ll_total_amount).setVisibility(View.GONE);
                                }

                            } else {
                                Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (status.getCode() == 401) {
                            // A 401 means the token was refused: all stored preferences are
                            // cleared and the login screen opens.
                            Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                            PreferenceClass.clearPreference(mContext);
                            startActivity(new Intent(mContext, LoginActivity.class));
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.method(AQuery.METHOD_POST).header("Content-Type", "application/json");
            // The token is read at request time, so a new login takes effect on the next load.
            String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            AjaxCallback<JSONObject> finalCb = cb.header("Authorization", "Bearer" + token);
            // The JSONObject body is sent as the POST payload, and the reply is parsed into a
            // JSONObject for the callback.
            listQuery.post("http://203.0.113.10/~appuser/MyGST/public/api/getExpensesMonthlyDetail", jsonObject, JSONObject.class, finalCb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
