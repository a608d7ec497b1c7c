/*
 * Fetches expense entries from a remote API and shows them in a RecyclerView, with one floating
 * button to add an expense and one to reveal a search field. The fragment is its own item-click
 * listener, so tapping a row opens the detail screen with the string the adapter hands back. The
 * list request posts the category and date filters held in PreferenceClass and runs from init and
 * again on each resume. Categories are fetched once, in init, and cached as a JSON string in
 * preferences. Both requests send the stored auth token, and a 401 on either one clears
 * preferences and opens the login screen.
 */
package com.torvavel.accounts.android.fragment.expenses;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.torvavel.accounts.android.activity.expenses.AddExpensesActivity;
import com.torvavel.accounts.android.activity.expenses.ExpensesViewActivity;
import com.torvavel.accounts.android.adapter.expenses.ExpenseItemAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseFragment extends Fragment implements View.OnClickListener, RecyclerClickListner {

    private View rootView;
    /**
     * Set to this fragment in init and handed to each new adapter, so row taps come back to
     * onItemClick.
     */
    private RecyclerClickListner mRecyclerClickListner;
    private RecyclerView rvExpenses;
    private ExpenseItemAdapter mAdapter;
    /**
     * Backing list for the adapter; it is cleared at the start of every list response, failures
     * included, and refilled only on a non-empty success.
     */
    private ArrayList<JSONObject> lstExpenses = new ArrayList<>();
    private ConnectionDetector cd;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_expenses, container, false);
        // Stored once here; every request callback and Toast uses this context, so it must be set
        // before init runs.
        mContext = getActivity();
        init();
        return rootView;
    }

    private void init() {
        cd = new ConnectionDetector(mContext);
        rootView.findViewById(R.id.floating_add_expenses).setOnClickListener(this);
        rootView.findViewById(R.id.floating_search).setOnClickListener(this);
        mRecyclerClickListner=this;
        rvExpenses =  ( RecyclerView) rootView.findViewById(R.id.recyclerViewItem);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvExpenses.setLayoutManager(mLayoutManager);
        rvExpenses.setHasFixedSize(true);
        // Both requests need the network; when offline the screen shows only a toast, and the list
        // is next tried when onResume checks the connection again.
        if(cd.isConnectingToInternet()){
            getAllMonthExpenses();
            getExpensesCategory();

        }else {
            Toast.makeText(mContext,R.string.Check_Internet,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.floating_add_expenses:
                startActivity(new Intent(mContext,AddExpensesActivity.class));
                break;
            case R.id.floating_search:
                // The search field is only made visible here; no text listener is attached to it
                // in this class.
                rootView.findViewById(R.id.edt_search).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.floating_search).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before fetching, so a filter applied elsewhere triggers this refresh
        // once. Both branches then make the same list request, which reads whatever filter
        // preferences are current.
        if (PreferenceClass.getBooleanPreferences(mContext, "filter_apply")) {
            PreferenceClass.setBooleanPreference(mContext,"filter_apply",false);
            if(cd.isConnectingToInternet()){
                getAllMonthExpenses();
            }else {
                Toast.makeText(mContext,R.string.Check_Internet,Toast.LENGTH_SHORT).show();
            }
        } else {
        // On first display this also runs after onCreateView, alongside the request already made
        // from init.
        if(cd.isConnectingToInternet()){
            getAllMonthExpenses();
        }else {
            Toast.makeText(mContext,R.string.Check_Internet,Toast.LENGTH_SHORT).show();
        }}
    }
    @Override
    public void onItemClick(View view, int position, String object) {
        try {
            mContext.startActivity(new Intent(mContext,ExpensesViewActivity.class).putExtra("selected_month_year",object));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Fetches categories with a GET and caches them in preferences; no progress dialog is shown
     * and no view in this fragment changes on success.
     */
    private void getExpensesCategory() {
        AQuery aQuery = new AQuery(mContext);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                if (status.getCode() == 200) {
                    try {
                        if (json.getString("status").equals("success")) {
                            JSONArray details = json.getJSONArray("details");
                            // An empty or missing details array leaves any previously cached
                            // CategoryDetails in place.
                            if (details != null && details.length() > 0) {
                                PreferenceClass.setStringPreference(mContext, "CategoryDetails", details.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (status.getCode() == 401) {
                    // A 401 is treated as an expired token: the user is told, preferences are
                    // cleared and the login screen is started.
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    startActivity(new Intent(mContext,LoginActivity.class));
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }

        }.method(AQuery.METHOD_GET);
        // The token is read at call time, so a token stored by a later login is used by the next
        // request.
        String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        aQuery.ajax("http://203.0.113.10/~user/MyGST/public/api/getCategory", JSONObject.class, cb.header("Authorization", "Bearer" + token));
    }

    /**
     * Posts the current filter preferences and rebuilds the list from the response, with a
     * progress dialog shown until the callback runs.
     */
    private void getAllMonthExpenses() {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        try {
            AQuery aQuery = new AQuery(mContext);
            JSONObject param = new JSONObject();
            // putOpt skips a pair whose value is null, so any filter whose preference comes back
            // null is left out of the body; with only a category of 5 set, the body is
            // {"category_id":"5"}.
            param.putOpt("category_id", PreferenceClass.getStringPreferences(mContext, "filter_category"));
            param.putOpt("fromdate", PreferenceClass.getStringPreferences(mContext, "filter_from_date"));
            param.putOpt("todate", PreferenceClass.getStringPreferences(mContext, "filter_to_date"));

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // The dialog is dismissed first, so it closes on every outcome, error codes
                    // included.
                    if (progressHUD.isShowing() && progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    // Because the list is cleared before the status is checked, a failed response
                    // also leaves the backing list empty.
                    lstExpenses.clear();
                    if (status.getCode() == 200) {
                        try {
                            if (json.getString("status").equals("success")) {
                                // An exact match on this message is taken as the empty result;
                                // details is read only when the message differs.
                                if (json.getString("message").equals("No record found")) {
                                    ((TextView) rootView.findViewById(R.id.tv_notFound)).setVisibility(View.VISIBLE);
                                    rvExpenses.setVisibility(View.GONE);
                                } else {
                                    // Expenses sit under details.expenses; a missing key throws,
                                    // and the catch below only logs it, leaving the views as they
                                    // were.
                                    JSONArray expenses = json.getJSONObject("details").getJSONArray("expenses");
                                    if (expenses != null && expenses.length() > 0) {
                                        rvExpenses.setVisibility(View.VISIBLE);
                                        ((TextView) rootView.findViewById(R.id.tv_notFound)).setVisibility(View.GONE);
                                        for (int i = 0; i < expenses.length(); i++) {
                                            JSONObject product = expenses.getJSONObject(i);
                                            lstExpenses.add(product);
                                        }
                                        // A new adapter is created on every non-empty load and
                                        // given the same listener, so row taps still reach
                                        // onItemClick.
                                        mAdapter = new ExpenseItemAdapter(mContext, lstExpenses,mRecyclerClickListner);
                                        rvExpenses.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        rvExpenses.setVisibility(View.GONE);
                                        ((TextView) rootView.findViewById(R.id.tv_notFound)).setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status.getCode() == 401) {
                        Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                        PreferenceClass.clearPreference(mContext);
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                }

            }.method(AQuery.METHOD_POST);
            String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
            // The body goes out as JSON with the same bearer header style as the category request.
            aQuery.post("http://203.0.113.10/~user/MyGST/public/api/getExpensesMonthlyList", param, JSONObject.class, cb
                    .header("Authorization", "Bearer" + token).header("Content-Type", "application/json"));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
