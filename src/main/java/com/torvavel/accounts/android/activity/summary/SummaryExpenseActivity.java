/*
 * Shows the signed-in user's expenses grouped by month, loaded from the server with an AQuery POST
 * whose callback refills the shared list arrayListItem and rebuilds the RecyclerView adapter.
 * onCreate runs init, which wires the views and fetches the list, and onResume fetches it again,
 * so on first start both run. Typing in the search field narrows the shown rows to those whose
 * "Mon-year" label contains the text, using the same list as its source. Tapping a row opens
 * SummaryExpensesViewActivity with the string the adapter reports for that row. A 401 response
 * clears all preferences and sends the user to LoginActivity.
 */
package com.torvavel.accounts.android.activity.summary;

import android.app.Dialog;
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
import com.torvavel.accounts.android.activity.expenses.AddExpensesActivity;
import com.torvavel.accounts.android.adapter.expenses.ExpenseItemAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.constant.Constant;
import com.torvavel.accounts.android.database.SQLiteHelper;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view click listener for the floating buttons and as the row click listener handed to
 * each ExpenseItemAdapter it builds.
 */
public class SummaryExpenseActivity extends BaseActivity implements View.OnClickListener, RecyclerClickListner {
    Context mContext;
    RecyclerView recyclerView;
    /**
     * Full, unfiltered list of month rows; the fetch callbacks clear and refill it, and filter
     * only reads it, so clearing the search restores every row.
     */
    ArrayList<JSONObject> arrayListItem = new ArrayList<>();
    ArrayList<String> arrayListName = new ArrayList<>();
    ExpenseItemAdapter rvAdapter;
    /**
     * Holds this activity so the anonymous TextWatcher and AQuery callbacks can pass it to new
     * adapters.
     */
    RecyclerClickListner mRecyclerClickListner;
    ArrayList<JSONObject> logDatas;
    /**
     * Checked before each fetch; with no connection only a toast is shown and the list is left as
     * it was.
     */
    ConnectionDetector cd;
    Dialog dialogExpense;
    SQLiteHelper helper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_expenses_acrivity);
        // Must be set before init, which passes mContext to every helper, preference call and
        // adapter.
        mContext = this;
        init();
    }

    private void init() {
        setActionBar();
        cd = new ConnectionDetector(mContext);
        helper = new SQLiteHelper(mContext);
        // Resets the stored search dates and category each time the screen is created.
        PreferenceClass.setStringPreference(mContext, "SelectedStartDate", "");
        PreferenceClass.setStringPreference(mContext, "SelectedEndDate", "");
        PreferenceClass.setStringPreference(mContext, "SelectedCategoryIdSearch", "");
        FloatingActionButton fabBtnAdd = (FloatingActionButton) findViewById(R.id.floating_search);
        fabBtnAdd.setOnClickListener(this);

        mRecyclerClickListner = this;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewItem);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The layout manager must be set before an adapter is attached, or the RecyclerView lays
        // out no rows.
        recyclerView.setHasFixedSize(true);

        if (cd.isConnectingToInternet()) {
            getAllMonthExpenses();

        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }


        EditText edt_search = (EditText) findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty query filters the rows; clearing the field rebuilds the adapter over
                // the full arrayListItem.
                if (!s.toString().isEmpty()) {
                    filter(s.toString());
                } else {

                    rvAdapter = new ExpenseItemAdapter(mContext, arrayListItem, mRecyclerClickListner);
                    recyclerView.setAdapter(rvAdapter);
                    rvAdapter.notifyDataSetChanged();

                }
            }
        });

    }


    /**
     * Replaces the default title with the toolbar's own TextView and makes its back image act like
     * the system back key.
     */
    private void setActionBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_expenses);
        setSupportActionBar(toolbar);
        ImageView imgRight = (ImageView) toolbar.findViewById(R.id.imgBack);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        TextView title = (TextView) toolbar.findViewById(R.id.actionbar_title);
        title.setText(mContext.getResources().getString(R.string.Summary_EXPENSES));

        // Returns the toolbar just passed to setSupportActionBar, so it is not null here.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);


    }

    /**
     * Builds a new list of matching rows and shows it in a fresh adapter; arrayListItem itself is
     * never changed, and with an empty arrayListItem nothing is filtered or shown.
     */
    private void filter(String text) {
        ArrayList<JSONObject> itemArrayList = new ArrayList<>();
        PreferenceClass.setIntegerPreference(mContext, "SearchType", 1);
        if (arrayListItem.size() != 0) {

            for (JSONObject list : arrayListItem) {

                try {
                    Log.e("s sss", list.toString());
                    // For a row with month "3", index 2 of month_short_list is joined with "-" and
                    // the row's year; a month outside 1 to 12 or a missing key throws, and that
                    // row is skipped by the catch below.
                    String id = Constant.AppConstant.month_short_list[Integer.parseInt(list.getString("month")) - 1] + "-" + list.getString("year");
                    Log.e("description ser ", id);

                    // Matching ignores case and accepts any substring, so typing only the year
                    // matches every month of that year.
                    if (id.toLowerCase().contains(text.toLowerCase())) {
                        ((TextView) findViewById(R.id.tv_notFound)).setVisibility(View.GONE);
                        Log.e("description id  ififif  ", id);
                        Log.e(" id  ififif  ", list + "");
                        itemArrayList.add(list);
                    } else {
                        Log.e("description lele lele ", id);
                        Log.e(" lele lele ", list + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With no match the previous adapter stays attached, so the earlier rows remain listed
            // under the not-found text.
            if (itemArrayList.isEmpty()) {
                ((TextView) findViewById(R.id.tv_notFound)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_notFound)).setText("No Description found");
                Toast.makeText(mContext, "No Description found", Toast.LENGTH_SHORT).show();
            } else {
                ((TextView) findViewById(R.id.tv_notFound)).setVisibility(View.GONE);
                // This local adapter shadows the field, so rvAdapter still points to the adapter
                // over the full list.
                ExpenseItemAdapter rvAdapter = new ExpenseItemAdapter(mContext, itemArrayList, mRecyclerClickListner);
                recyclerView.setAdapter(rvAdapter);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The search button swaps itself for the search field; the add button opens
        // AddExpensesActivity.
        switch (v.getId()) {

            case R.id.floating_search:
                ((EditText) findViewById(R.id.edt_search)).setVisibility(View.VISIBLE);
                ((FloatingActionButton) findViewById(R.id.floating_search)).setVisibility(View.GONE);
                break;
            case R.id.floating_add_expenses:


                Intent intent12 = new Intent(mContext, AddExpensesActivity.class);
                startActivity(intent12);

                break;
        }
    }


    @Override
    public void onPause() {

        super.onPause();
        // Collapses the search field back to the button when the screen leaves view; any typed
        // text stays in the field.
        if (((EditText) findViewById(R.id.edt_search)).isShown()) {
            ((EditText) findViewById(R.id.edt_search)).setVisibility(View.GONE);
            ((FloatingActionButton) findViewById(R.id.floating_search)).setVisibility(View.VISIBLE);
        }
    }


    @Override

    public void onItemClick(View view, int position, String strRes) {

        try {
            Log.e("str_item_response", "" + strRes);

            // The extra "selected_month_year" carries whatever string the adapter supplies for the
            // tapped row.
            mContext.startActivity(new Intent(mContext, SummaryExpensesViewActivity.class).putExtra("selected_month_year", strRes));

        } catch (Exception e) {
            e.printStackTrace();


        }


    }

    @Override
    public void onResume() {

        super.onResume();
        // Refetches on every return to the screen, so rows added elsewhere show up and any filter
        // is replaced by the full list.
        if (cd.isConnectingToInternet()) {
            getAllMonthExpenses();

        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    /*
    load expense items cached as JSON in preferences
     */
    private void getExpenseItemList() {
        // Fills arrayListItem from the JSON array cached under "ExpenseData" instead of the
        // server.
        arrayListItem = new ArrayList<>();
        arrayListItem.clear();

        try {
            // Only a cached string longer than 20 characters is parsed; anything shorter leaves
            // the list empty and shows "No Expenses are Added".
            if (PreferenceClass.getStringPreferences(mContext, "ExpenseData").length() > 20) {

                JSONArray jsonArray = new JSONArray(PreferenceClass.getStringPreferences(mContext, "ExpenseData"));

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    arrayListItem.add(jsonObject);
                }

                rvAdapter = new ExpenseItemAdapter(mContext, arrayListItem, mRecyclerClickListner);
                recyclerView.setAdapter(rvAdapter);
                rvAdapter.notifyDataSetChanged();
            }
            // A parse failure skips this check, so the not-found text is left as it was.
            if (arrayListItem.size() == 0) {

                ((TextView) findViewById(R.id.tv_notFound)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_notFound)).setText("No Expenses are Added");
            } else {
                ((TextView) findViewById(R.id.tv_notFound)).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts the filter category and date range stored in preferences and fills the list from
     * details.expenses in the reply.
     */
    private void getAllMonthExpenses() {
        // The HUD cannot be cancelled by the user, so it stays up until the callback dismisses it.
        final ProgressHUD pHud = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        try {

            AQuery aQuery = new AQuery(mContext);
            JSONObject obj = new JSONObject();
            // putOpt skips a null value, so a missing preference leaves its key out of the request
            // body.
            obj.putOpt("category_id", PreferenceClass.getStringPreferences(mContext, "filter_category"));
            obj.putOpt("fromdate", PreferenceClass.getStringPreferences(mContext, "filter_from_date"));
            obj.putOpt("todate", PreferenceClass.getStringPreferences(mContext, "filter_to_date"));


            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {


                @Override
                public void callback(String url, JSONObject response, AjaxStatus status) {
                    if (pHud.isShowing() && pHud != null) {
                        pHud.dismiss();
                    }
                    // The list is emptied and the old adapter told before the status is read, so
                    // stale rows vanish even when the request fails.
                    arrayListItem.clear();
                    if (rvAdapter != null) {
                        rvAdapter.notifyDataSetChanged();
                    }

                    // Only 200 and 401 are handled; any other code leaves the list empty with no
                    // message.
                    if (status.getCode() == 200) {
                        try {


                            if (response.getString("status").equals("success")) {

                                // The server can answer success with this message instead of data,
                                // and then the list is hidden and the not-found text shown.
                                if (response.getString("message").equals("No record found")) {
                                    ((TextView) findViewById(R.id.tv_notFound)).setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);

                                } else {

                                    // A reply without details.expenses throws here and is reported
                                    // by the catch as a server error.
                                    JSONArray jsonArray = response.getJSONObject("details").getJSONArray("expenses");

                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        ((TextView) findViewById(R.id.tv_notFound)).setVisibility(View.GONE);

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);

                                            arrayListItem.add(object);
                                        }

                                        // A new adapter is made for each reply instead of updating
                                        // the old one.
                                        rvAdapter = new ExpenseItemAdapter(mContext, arrayListItem, mRecyclerClickListner);
                                        recyclerView.setAdapter(rvAdapter);
                                        rvAdapter.notifyDataSetChanged();
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        ((TextView) findViewById(R.id.tv_notFound)).setVisibility(View.VISIBLE);
                                        ((TextView) findViewById(R.id.tv_notFound)).setText(mContext.getString(R.string.expenses_not_added));


                                    }

                                }


                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } else if (status.getCode() == 401) {
                        Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();

                        // Clearing preferences also drops the stored token, so the login screen
                        // starts without a session.
                        PreferenceClass.clearPreference(mContext);
                        startActivity(new Intent(SummaryExpenseActivity.this, LoginActivity.class));
                    }
                }
            };
            // 1 = POST
            cb.method(1);
            // The token is sent in the Authorization header built below, together with a JSON
            // Content-Type header.
            String strToken = PreferenceClass.getStringPreferences(mContext, "user_auth_token");

            aQuery
                    .post("http://203.0.113.10/~example/MyGST/public/api/getExpensesMonthlyList", obj,
                            JSONObject.class,
                            cb.header("Authorization", "Bearer" + strToken).header("Content-Type", "application/json"));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Like getAllMonthExpenses but with the dates and category passed in, and it reads rows from
     * details.month instead of details.expenses.
     */
    private void getAllMonthExpensesByMonth(String startDate, String endDate, String category_id) {

        PreferenceClass.setIntegerPreference(mContext, "SearchType", 1);

        final ProgressHUD pHud = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        try {

            AQuery aQuery = new AQuery(mContext);
            JSONObject obj = new JSONObject();
            // Keys whose argument is null are left out of the body by putOpt.
            obj.putOpt("fromdate", startDate);
            obj.putOpt("todate", endDate);
            obj.putOpt("category_id", category_id);

            Log.e("Url month", "http://203.0.113.10/~example/MyGST/public/api/searchExpensesMonthWise" + "");
            Log.e("obj month", obj + "");


            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {


                @Override
                public void callback(String url, JSONObject response, AjaxStatus status) {
                    if (pHud.isShowing() && pHud != null) {
                        pHud.dismiss();
                    }
                    // Unlike getAllMonthExpenses, the old adapter is not notified here; it is only
                    // replaced once new rows arrive or no details come back.
                    arrayListItem.clear();

                    if (status.getCode() == 200) {
                        try {
                            Log.e("response ", response.toString());
                            if (response.getString("status").equals("success")) {

                                ((TextView) findViewById(R.id.tv_notFound)).setVisibility(View.GONE);

                                if (response.has("details")) {
                                    // Each pass re-creates and sets the adapter over the growing
                                    // list, so after the loop the attached adapter shows every
                                    // row.
                                    JSONArray jsonArray = response.getJSONObject("details").getJSONArray("month");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        arrayListItem.add(object);
                                        rvAdapter = new ExpenseItemAdapter(mContext, arrayListItem, mRecyclerClickListner);
                                        recyclerView.setAdapter(rvAdapter);
                                        rvAdapter.notifyDataSetChanged();
                                    }


                                }
                                else {

                                    // Without details the server message is shown; the list was
                                    // just cleared, so the empty branch sets "No Expenses are
                                    // Added".
                                    Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    if (arrayListItem.size() == 0) {

                                        ((TextView) findViewById(R.id.tv_notFound)).setVisibility(View.VISIBLE);
                                        ((TextView) findViewById(R.id.tv_notFound)).setText("No Expenses are Added");
                                    } else {
                                        ((TextView) findViewById(R.id.tv_notFound)).setVisibility(View.GONE);
                                    }
                                    rvAdapter = new ExpenseItemAdapter(mContext, arrayListItem, mRecyclerClickListner);
                                    recyclerView.setAdapter(rvAdapter);
                                    rvAdapter.notifyDataSetChanged();


                                }


                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Errors here are only printed, with no toast for the user.
                            e.printStackTrace();
                        }
                    } else if (status.getCode() == 401) {
                        Toast.makeText(mContext, "token_expired", Toast.LENGTH_SHORT).show();

                        PreferenceClass.clearPreference(mContext);
                        startActivity(new Intent(SummaryExpenseActivity.this, LoginActivity.class));
                    }

                }
            };
            // 1 = POST
            cb.method(1).header("Content-Type", "application/json");
            // Content-Type was already set on cb above, so only the Authorization header is added
            // at the post call.
            String strToken = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            aQuery
                    .post("http://203.0.113.10/~example/MyGST/public/api/searchExpensesMonthWise", obj,
                            JSONObject.class,
                            cb.header("Authorization", "Bearer" + strToken));


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
