/*
 * Shows the monthly transaction summary fetched from the server in a list and opens a detail
 * screen for a tapped row. initComponent sets the context, builds the toolbar and RecyclerView,
 * and starts getTransaction when a connection is reported; onResume runs the same check and fetch
 * each time the screen comes to the foreground, so on first launch the fetch is started from both.
 * getTransaction sends an authenticated GET, refills lstMonthlyTransaction in its callback, and
 * swaps in a new adapter over it. onItemClick forwards the tapped row's string to the detail
 * activity.
 */
package com.torvavel.accounts.android.activity.summary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.summary.SummaryTransactionListAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummaryTransactionActivity extends BaseActivity implements View.OnClickListener, RecyclerClickListner {
    private RecyclerView recyclerView;
    private SummaryTransactionListAdapter rvAdapter;
    private RecyclerClickListner mRecyclerClickListner;
    /**
     * Cleared and refilled by every server response; each new adapter wraps this same list.
     */
    private ArrayList<JSONObject> lstMonthlyTransaction = new ArrayList<>();

    private Context mContext;
    private ConnectionDetector cd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_transaction);
        initComponent();
    }

    private void initComponent() {
        // Set first, because setActionBar reads resources through it and ConnectionDetector is
        // built from it.
        mContext = SummaryTransactionActivity.this;

        setActionBar();
        // Also used by onResume, so it has to exist before the first resume.
        cd = new ConnectionDetector(mContext);

        mRecyclerClickListner = this;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewTransaction);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        if (cd.isConnectingToInternet()) {
            getTransaction();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transaction);
        setSupportActionBar(toolbar);
        ImageView backarrow = (ImageView) toolbar.findViewById(R.id.imgBack);
        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.actionbar_title);
        String title = mContext.getResources().getString(R.string.Summary_TRANSACTION);
        tvTitle.setText(title);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setHomeButtonEnabled(false);

    }

    private void getTransaction() {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        AQuery aquery = new AQuery(mContext);
        // Trimming and replacing spaces with %20 leaves a URL without spaces.
        String url = "http://203.0.113.10/~appuser/MyGST/public/api/getMonthlySummary".trim().replace(" ", "%20");
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (progressHUD != null && progressHUD.isShowing()) {
                    progressHUD.dismiss();
                }
                System.out.println("getTransaction object iss: " + object);
                // Emptied before the status is checked, so any failed response also leaves the
                // list without rows.
                lstMonthlyTransaction.clear();
                if (rvAdapter != null) {
                    rvAdapter.notifyDataSetChanged();
                }
                if (status.getCode() == 200) {
                    try {
                        String result = object.getString("status");
                        if (result.equals("success")) {
                            String strMessage = object.getString("message");
                            // For "No record found" the not-found label is shown and the list is
                            // hidden.
                            if (strMessage.equals("No record found")) {
                                findViewById(R.id.tv_notfound).setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                JSONObject objDetails = object.getJSONObject("details");
                                JSONArray array = objDetails.getJSONArray("transaction");

                                // A non-empty array is copied in, the list is made visible again,
                                // and a new adapter is set; an empty array builds no adapter, and
                                // views keep their visibility.
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        lstMonthlyTransaction.add(obj);
                                    }
                                    findViewById(R.id.tv_notfound).setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    rvAdapter = new SummaryTransactionListAdapter(mContext, lstMonthlyTransaction, mRecyclerClickListner);
                                    recyclerView.setAdapter(rvAdapter);
                                    rvAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } else if (status.getCode() == 400) {
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();

                    PreferenceClass.clearPreference(mContext);
                    Intent i = new Intent(mContext, LoginActivity.class);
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
        }.method(AQuery.METHOD_GET).header("Content-Type", "application/json");
        // The token stored under "user_auth_token" is sent as the bearer value.
        String auth_header = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        aquery.ajax(url, JSONObject.class, cb.header("Authorization", "Bearer" + auth_header));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cd.isConnectingToInternet()) {
            getTransaction();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View view) {
        // Reveals the search field and hides the floating button.
        if (view.getId() == R.id.floating_search) {
            findViewById(R.id.edt_search).setVisibility(View.VISIBLE);
            findViewById(R.id.floating_search).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position, String str_item_response) {

        // The row string is passed as is, null included, in the "transaction_details_object"
        // extra.
        Intent intent = new Intent(mContext, SummaryTransactionDetailsActivity.class)
                .putExtra("transaction_details_object", str_item_response);
        startActivity(intent);
        Log.e("str_item_response", "" + str_item_response);
    }

}
