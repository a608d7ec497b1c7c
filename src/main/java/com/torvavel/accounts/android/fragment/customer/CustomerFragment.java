/*
 * Lists customer records fetched from the server, sorted by company name and narrowed by a search
 * box. init wires the buttons, the RecyclerView and the search watcher, and starts a fetch when a
 * connection is available. getCustomer sends a GET request with the stored bearer token, fills
 * lstCustomer and builds a new adapter each time results arrive. A 401 reply clears all
 * preferences and opens LoginActivity. Tapping a row saves its JSON in the customer_detail_object
 * preference and opens CustomerDetailsActivity. onResume fetches again when the
 * customer_add_update preference is true.
 */
package com.torvavel.accounts.android.fragment.customer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.activity.customer.AddMemberActivity;
import com.torvavel.accounts.android.activity.customer.CustomerDetailsActivity;
import com.torvavel.accounts.android.adapter.customer.AddCustomerAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.interfaces.RecyclerClickListner;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;
import com.torvavel.accounts.android.util.Utility;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFragment extends Fragment implements View.OnClickListener, RecyclerClickListner {

    private View rootView;
    private Context mContext;
    private RecyclerView recyclerView;
    private AddCustomerAdapter rvAdapter;
    /**
     * Holds this fragment and is handed to each new adapter so that row taps reach onItemClick.
     */
    private RecyclerClickListner mRecyclerClickListner;
    /**
     * The full, unfiltered result set. filter only builds subsets from it, so clearing the search
     * restores every record.
     */
    private ArrayList<JSONObject> lstCustomer = new ArrayList<>();

    private ConnectionDetector cd;

    public CustomerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer, container, false);
        mContext = getActivity();
        init();
        return rootView;
    }

    private void init() {

        setListener();
        mRecyclerClickListner = this;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewItem);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        cd = new ConnectionDetector(mContext);
        // Without a connection only a toast appears, and the list stays empty until an onResume
        // with customer_add_update set fetches again.
        if(cd.isConnectingToInternet()) {
            getCustomer();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }

        EditText edSearch = (EditText) rootView.findViewById(R.id.edt_search);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. Empty text matches every record, because contains("") is
                // always true, which restores the full list.
                filter(s.toString());
            }
        });

    }

    private void setListener() {
        rootView.findViewById(R.id.floating_add).setOnClickListener(this);
        rootView.findViewById(R.id.floating_search).setOnClickListener(this);
    }

    private void getCustomer() {

        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        AQuery aq = new AQuery(mContext);
        AjaxCallback<JSONObject> lupCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                // The loading indicator is dismissed before the response is inspected, so it also
                // closes on error replies.
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();

                }
                // The list is emptied and the existing adapter is notified before parsing. Because
                // of this, any reply, including a failed one, leaves the screen showing no stale
                // rows.
                lstCustomer.clear();
                if (rvAdapter != null) {
                    rvAdapter.notifyDataSetChanged();
                }

                if (status.getCode() == 200) {
                    try {

                        // A "success" status can still mean no data: the "No record found" message
                        // and an empty details array both show the empty-list label.
                        if (json.getString("status").equals("success")) {
                            if (json.getString("message").equals("No record found")) {
                                rootView.findViewById(R.id.tv_noCustomerFound).setVisibility(View.VISIBLE);

                            } else {
                                JSONArray customer = json.getJSONArray("details");
                                if (customer.length() == 0) {
                                    rootView.findViewById(R.id.tv_noCustomerFound).setVisibility(View.VISIBLE);
                                } else {
                                    rootView.findViewById(R.id.tv_noCustomerFound).setVisibility(View.GONE);

                                    for (int i = 0; i < customer.length(); i++) {
                                        JSONObject jsonObject = customer.getJSONObject(i);
                                        lstCustomer.add(jsonObject);
                                    }

                                    // The list is sorted before the adapter is built, and a fresh
                                    // adapter replaces the old one on each non-empty load.
                                    Collections.sort(lstCustomer, new Utility.SortByCompanyName());
                                    rvAdapter = new AddCustomerAdapter(mContext, lstCustomer, mRecyclerClickListner);
                                    recyclerView.setAdapter(rvAdapter);
                                    rvAdapter.notifyDataSetChanged();

                                }
                            }

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();

                        }

                    } catch (Exception e) {
                        // A reply missing status, message or details, or a null body, ends here.
                        // The list stays empty and no message is shown.
                        e.printStackTrace();
                    }


                } else if (status.getCode() == 401) {
                    // A 401 is read as an expired token. All preferences are cleared and
                    // LoginActivity is started with CLEAR_TOP, SINGLE_TOP and NEW_TASK.
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    PreferenceClass.clearPreference(mContext);
                } else {
                    // Every other code, including those the request library reports for network
                    // failures, shows the generic server error.
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();

                }
            }
        }.method(AQuery.METHOD_GET);

        // The token comes from the user_auth_token preference and is sent in the Authorization
        // header of the request below.
        String token = PreferenceClass.getStringPreferences(mContext,"user_auth_token");

        aq.ajax("http://203.0.113.10/~appuser/MyGST/public/api/getChildUsersByUserId", JSONObject.class, lupCallback.header("Authorization", "Bearer" + token).header("Content-Type", "application/json"));
    }

    private void filter(String text) {
        ArrayList<JSONObject> tempProduct = new ArrayList<JSONObject>();
        // The size check also guards rvAdapter: the adapter is created only in the same callback
        // that makes lstCustomer non-empty.
        if (lstCustomer.size() != 0) {

            for (JSONObject product : lstCustomer) {
                try {

                    // The match is a case-insensitive substring test on either the user name or
                    // the company name, so "acme" matches "ACME Traders". A record missing user or
                    // company_info throws and is left out.
                    if (product.getJSONObject("user").getString("name").toLowerCase().contains(text.toLowerCase()) || product.getJSONObject("company_info").getString("company_name").toLowerCase().contains(text.toLowerCase())) {
                        tempProduct.add(product);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only the adapter receives the subset; lstCustomer is left unchanged for the next
            // search.
            rvAdapter.filterList(tempProduct);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen hides the search box and brings back the search button; the typed
        // text is not cleared.
        if (rootView.findViewById(R.id.edt_search).isShown()) {
            rootView.findViewById(R.id.edt_search).setVisibility(View.GONE);
            rootView.findViewById(R.id.floating_search).setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The flag is cleared before fetching, so a single true value triggers only one reload.
        if (PreferenceClass.getBooleanPreferences(mContext, "customer_add_update")) {
            PreferenceClass.setBooleanPreference(mContext, "customer_add_update", false);
            if(cd.isConnectingToInternet()) {
                getCustomer();
            } else {
                Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
            }
        }
        if (rootView.findViewById(R.id.edt_search).isShown()) {
            rootView.findViewById(R.id.edt_search).setVisibility(View.GONE);
            rootView.findViewById(R.id.floating_search).setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floating_add:
                startActivity(new Intent(getActivity(), AddMemberActivity.class));
                break;
            case R.id.floating_search:
                // The search box and the search button take turns on screen; onPause and onResume
                // restore the button.
                rootView.findViewById(R.id.edt_search).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.floating_search).setVisibility(View.GONE);

                break;
        }
    }

    @Override
    public void onItemClick(View v, int mPosition, String Jsonobject) {
        try {
            // The row's string is parsed back into JSON. Text that is not valid JSON ends in the
            // catch, and no screen opens.
            JSONObject jsonObject = new JSONObject(Jsonobject);
            // The selected customer reaches CustomerDetailsActivity through this preference rather
            // than through intent extras.
            PreferenceClass.setStringPreference(mContext, "customer_detail_object", jsonObject.toString());
            Log.e("ON ITEM CUSTMER",""+Jsonobject);
            mContext.startActivity(new Intent(mContext, CustomerDetailsActivity.class));

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }
}
