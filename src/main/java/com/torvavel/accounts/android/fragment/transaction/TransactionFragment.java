/*
 * Loads the monthly transaction summary from the server with an authorised AQuery GET, then shows
 * the receivable and payable totals and a list of transactions. A load runs when the view is built
 * and again on every resume while a connection is available. The response callback always empties
 * the shared list first, then refills it or shows a message. A 400 response counts as an expired
 * token: the saved preferences are cleared and the login screen opens. Tapping a row opens a
 * details screen with that row's string.
 */
package com.torvavel.accounts.android.fragment.transaction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.activity.transaction.TransactionDetailsActivity;
import com.torvavel.accounts.android.adapter.transaction.TransactionListAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionFragment extends Fragment implements View.OnClickListener, RecyclerClickListner {

    private Context mContext;
    private View rootView;
    private TransactionListAdapter rvAdapter;
    /**
     * Backs the adapter by reference, so clearing this list and notifying the adapter empties the
     * rows on screen.
     */
    private ArrayList<JSONObject> lstMonthlyTransaction = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Passed to each new adapter so that row taps reach onItemClick.
     */
    private RecyclerClickListner mRecyclerClickListner;
    private ConnectionDetector cd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transaction, container, false);
        mContext = getActivity();
        initComponent();
        return rootView;
    }

    private void initComponent() {
        // cd is created here and later used by onResume. This works because onCreateView always
        // runs before onResume.
        cd = new ConnectionDetector(mContext);
        mRecyclerClickListner = this;
        recyclerView = rootView.findViewById(R.id.recyclerViewTransaction);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The RecyclerView's own size does not depend on how many items the adapter holds.
        recyclerView.setHasFixedSize(true);

        // When offline, only a toast is shown and no request is sent.
        if (cd.isConnectingToInternet()) {
            getTransaction();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    private void getTransaction() {

        // Shown before the request is sent and dismissed at the top of the response callback.
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...",
                true, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });

        AQuery aq = new AQuery(mContext);
        String url = "http://203.0.113.10/~user/MyGST/public/api/getMonthlyTracation".trim().replace(" ", "%20");

        AjaxCallback<JSONObject> serviceHandler = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                System.out.println("getTransaction object iss: " + object);
                // Clearing before the status check means any failure leaves an empty list rather
                // than stale rows. If two loads overlap, the last response decides what is shown.
                lstMonthlyTransaction.clear();
                if (rvAdapter != null) {
                    rvAdapter.notifyDataSetChanged();
                }
                // Only a 200 response has its body parsed. A 400 triggers the logout path. Any
                // other code shows a generic error.
                if (status.getCode() == 200) {
                    try {
                        // A missing key, or a null body, throws inside the try and ends in the
                        // catch below.
                        if (object.getString("status").equals("success")) {
                            // "No record found" hides the list and shows the not-found text.
                            // Otherwise each total is parsed as a double and shown to two decimals
                            // after the currency string, for example "1234.5" becomes "1234.50". A
                            // non-numeric total throws and is caught below.
                            if ((object.getString("message")).equals("No record found")) {
                                rootView.findViewById(R.id.tv_notFound).setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                ((TextView) rootView.findViewById(R.id.tv_totalReceivble)).setText(mContext.getString(R.string.Rs) + String.format("%.2f", Double.parseDouble(object.getJSONObject("details").getString("totalReceiable"))));
                                ((TextView) rootView.findViewById(R.id.tv_totalPayble)).setText(mContext.getString(R.string.Rs) + String.format("%.2f", Double.parseDouble(object.getJSONObject("details").getString("totalPayable"))));
                                JSONArray arrayMonthlyTransaction = object.getJSONObject("details").getJSONArray("trancation");
                                // With an empty array, nothing is added and visibility is left
                                // unchanged. The list was already cleared and notified, so no old
                                // rows remain.
                                if (arrayMonthlyTransaction != null && arrayMonthlyTransaction.length() > 0) {
                                    for (int i = 0; i < arrayMonthlyTransaction.length(); i++) {
                                        JSONObject object1 = arrayMonthlyTransaction.getJSONObject(i);
                                        lstMonthlyTransaction.add(object1);
                                    }

                                    rootView.findViewById(R.id.tv_notFound).setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // A fresh adapter is built on each successful load, but it
                                    // wraps the same list object.
                                    rvAdapter = new TransactionListAdapter(mContext, lstMonthlyTransaction, mRecyclerClickListner);
                                    recyclerView.setAdapter(rvAdapter);
                                    rvAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // JSON and number errors are printed and a server error message is shown.
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } else if (status.getCode() == 400) {
                    // Clearing preferences removes the saved auth token. CLEAR_TOP removes any
                    // activities above an existing login screen in the task.
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    Intent iCategory = new Intent(mContext, LoginActivity.class);
                    iCategory.addCategory(Intent.CATEGORY_HOME);
                    iCategory.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    iCategory.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    iCategory.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    iCategory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(iCategory);
                    PreferenceClass.clearPreference(mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }
        }.method(AQuery.METHOD_GET).header("Content-Type", "application/json");

        // The token is read from preferences on each call, so a new login takes effect on the next
        // load.
        String authToken = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        aq.ajax(url, JSONObject.class, serviceHandler.header("Authorization", "Bearer" + authToken));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the fragment returns to the foreground, for example after coming back
        // from the details screen.
        if (cd.isConnectingToInternet()) {
            getTransaction();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.floating_search:
                // Reveals the search field and hides the button that opened it.
                rootView.findViewById(R.id.edt_search).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.floating_search).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, String obj) {
        // The string supplied by the adapter is passed on unchanged under the key
        // transaction_details_object.
        startActivity(new Intent(getActivity(), TransactionDetailsActivity.class).putExtra("transaction_details_object", obj));
    }
}
