/*
 * Lists the user's sale invoices by month: it fetches them from a REST endpoint with AQuery and
 * shows them in a RecyclerView through SaleListAdapter. A fetch is started from init() when the
 * view is created and again on each onResume, each time only while ConnectionDetector reports a
 * connection. The AQuery callback rebuilds arrayListInvoices from the reply and installs a new
 * adapter over it. Typing in the search box calls filter() to keep months whose short name matches
 * the text, and clearing the box restores every row. Row taps open the sale details screen, and
 * the add button opens the customer list in sale mode.
 */
package com.torvavel.accounts.android.fragment.sale;

import android.annotation.SuppressLint;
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
import com.torvavel.accounts.android.activity.sale.CustomerListSaleActivity;
import com.torvavel.accounts.android.activity.sale.SaleDetailsActivityNew;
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

/**
 * Handles its own row clicks and button clicks. The adapter is recreated after each successful
 * load and each time the search text becomes empty.
 */
public class SaleFragment extends Fragment implements RecyclerClickListner, View.OnClickListener {

    private View rootView;
    private ConnectionDetector cd;
    private Context mContext;
    private RecyclerView recyclerView;
    private SaleListAdapter rvAdapter;
    /**
     * Rows from the most recent response, one JSON object per month. Every response clears it
     * first, and each new adapter is built over it, so searches run against the latest data.
     */
    private ArrayList<JSONObject> arrayListInvoices = new ArrayList<>();
    /**
     * Assigned this in init() so that adapters created inside the TextWatcher and AjaxCallback get
     * this fragment as their click listener.
     */
    private RecyclerClickListner mRecyclerClickListner;

    public static SaleFragment newInstance() {

        return new SaleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sale, container, false);
        // The activity context is needed by everything init() touches (connection check, toasts,
        // preferences, progress dialog, request), so it is set before init() runs.
        mContext = getActivity();
        init();
        setHasOptionsMenu(true);
        return rootView;
    }


    /**
     * Builds the list, kicks off the first fetch and hooks up the search controls. It depends on
     * rootView and mContext being set.
     */
    private void init() {
        mRecyclerClickListner = this;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_sale);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        cd = new ConnectionDetector(mContext);
        // Offline, no request goes out and the list stays empty until a later onResume sees a
        // connection.
        if (cd.isConnectingToInternet()) {
            // call webservice method to call all month invoice list api
            getAllMonthInvoice();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }

        rootView.findViewById(R.id.floating_add_sale).setOnClickListener(this);
        rootView.findViewById(R.id.floating_search).setOnClickListener(this);
        EditText mEdtSearch = (EditText) rootView.findViewById(R.id.edt_search);
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {


                // Non-empty text narrows the rows. Empty text, for example after the last
                // character is erased, rebuilds the adapter over the complete arrayListInvoices,
                // dropping any filter.
                if (!s.toString().isEmpty()) {
                    filter(s.toString());

                } else {
                    rvAdapter = new SaleListAdapter(mContext, arrayListInvoices, mRecyclerClickListner);
                    recyclerView.setAdapter(rvAdapter);
                    rvAdapter.notifyDataSetChanged();
                }

            }


        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen hides an open search box and shows the floating search button again.
        if (rootView.findViewById(R.id.edt_search).isShown()) {

            rootView.findViewById(R.id.edt_search).setVisibility(View.GONE);
            rootView.findViewById(R.id.floating_search).setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the onPause collapse so the screen always reappears with search closed.
        if (rootView.findViewById(R.id.edt_search).isShown()) {

            rootView.findViewById(R.id.edt_search).setVisibility(View.GONE);
            rootView.findViewById(R.id.floating_search).setVisibility(View.VISIBLE);

        }
        // Every resume refetches the list. On first display this is a second request after the one
        // init() started.
        if (cd.isConnectingToInternet()) {
            // call web service to call get all month invoice list api
            getAllMonthInvoice();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is used to call get all month invoice api
     */
    private void getAllMonthInvoice() {

        final ProgressHUD progressHUD;
        // Stays up until the callback dismisses it first thing. Its cancel listener is empty.
        progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AQuery aq = new AQuery(mContext);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            // Branches on the HTTP code: 200 parses the body, 400 sends the user to login as an
            // expired token, and any other code shows a server-error toast.
            public void callback(String url, JSONObject json, AjaxStatus status) {

                if (progressHUD != null && progressHUD.isShowing()) {
                    progressHUD.dismiss();
                }

                // Cleared up front so a response replaces, never appends to, the rows from an
                // earlier fetch. Both init() and onResume fetch. Any non-200 reply leaves the list
                // empty.
                arrayListInvoices.clear();
                if (rvAdapter != null) {
                    rvAdapter.notifyDataSetChanged();
                }
                if (status.getCode() == 200) {
                    try {
                        // Even with code 200, the body needs status "success"; otherwise the
                        // server-error toast is shown.
                        if (json.getString("status").equals("success")) {
                            // An exact "No record found" message shows the empty label and skips
                            // storing the invoice number.
                            if (json.getString("message").equals("No record found")) {
                                rootView.findViewById(R.id.tv_noInvoice).setVisibility(View.VISIBLE);
                            } else {
                                // Saved before the rows are read, so it is stored even when the
                                // invoices array is empty.
                                PreferenceClass.setIntegerPreference(mContext, "last_sale_invocie_number", json.getInt("InvoiceNumber"));
                                JSONObject jobject = json.getJSONObject("details");
                                // Sale rows sit under details.invoices. A missing key throws
                                // JSONException, which the outer catch prints, leaving the list
                                // cleared.
                                JSONArray purchase_json = jobject.getJSONArray("invoices");
                                if (purchase_json.length() > 0) {
                                    for (int i = 0; i < purchase_json.length(); i++) {

                                        JSONObject ll = purchase_json.getJSONObject(i);
                                        // Hidden for each row. An empty array skips the loop, and
                                        // the else branch shows the label.
                                        rootView.findViewById(R.id.tv_noInvoice).setVisibility(View.GONE);
                                        arrayListInvoices.add(ll);

                                    }
                                    // Replacing the adapter makes the view show exactly the parsed
                                    // rows.
                                    rvAdapter = new SaleListAdapter(mContext, arrayListInvoices, mRecyclerClickListner);
                                    recyclerView.setAdapter(rvAdapter);
                                    rvAdapter.notifyDataSetChanged();
                                } else {
                                    rootView.findViewById(R.id.tv_noInvoice).setVisibility(View.VISIBLE);
                                }
                            }


                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Missing keys or wrong types in the body are only printed. The dialog is
                        // already dismissed and the list is empty.
                        e.printStackTrace();
                    }

                } else if (status.getCode() == 400) {
                    // Code 400 is read as an expired token: the user sees a toast, preferences are
                    // cleared, and login is started.
                    String setResponse400 = mContext.getString(R.string.auth_token_expired);
                    Toast.makeText(mContext, "" + setResponse400, Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    loginIntent.addCategory(Intent.CATEGORY_HOME);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // CLEAR_TOP plus SINGLE_TOP reuses a login activity already in the stack and
                    // removes the screens above it.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(loginIntent);
                    PreferenceClass.clearPreference(mContext);

                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }

            ;
        };

        cb.method(AQuery.METHOD_GET);
        String auth_token;
        auth_token = (PreferenceClass.getStringPreferences(mContext, "user_auth_token"));
        // Sends a GET with an Authorization header built from the user_auth_token preference. The
        // reply arrives in cb as a JSONObject.
        aq.ajax("http://203.0.113.10/~demo/MyGST/public/api/getSellInvoicesMonthlyList", JSONObject.class, cb.header("Authorization", "Bearer" + auth_token)
                .header("Content-Type", "application/json"));

    }

    /**
     * @param str is used to filter result according to given month name
     */
    private void filter(String str) {
        //new array list that will hold the filtered data
        ArrayList<JSONObject> filterdNames = new ArrayList<>();

        // With no rows loaded, nothing happens. Otherwise each row's month field is parsed with
        // MM, for example "11", turned into an English short name, "Nov", and kept when it
        // contains the query in any case. So "n" keeps Jan, Jun and Nov.
        if (arrayListInvoices.size() != 0) {
            for (JSONObject JSO : arrayListInvoices) {
                try {
                    String strDate = JSO.getString("month");
                    // Formatters are made per row. MMM uses English so the names match the same
                    // way on any device language.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat monthDateFormat = new SimpleDateFormat("MM");
                    try {
                        // A month value that fails to parse throws ParseException, and only that
                        // row is dropped.
                        Date date = monthDateFormat.parse(strDate);
                        String strMonth = monthNameFormat.format(date);
                        if ((strMonth.toLowerCase().contains(str.toLowerCase()) || strMonth.toUpperCase().contains(str.toUpperCase()))) {
                            //if true add to list
                            filterdNames.add(JSO);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    // A row missing the month key is likewise dropped.
                    e.printStackTrace();
                }
            }
            // Filtered rows go to the existing adapter. Only an emptied search box builds a new
            // one over the full list.
            rvAdapter.filterList(filterdNames);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floating_add_sale:
                // Stores 0 under sale_purchase_customer_type, then opens the same customer list
                // that PurchaseFragment opens after storing 1.
                PreferenceClass.setIntegerPreference(getActivity(), "sale_purchase_customer_type", 0);
                startActivity(new Intent(getActivity(), CustomerListSaleActivity.class));
                break;

            case R.id.floating_search:
                // Reveals the search box and hides its button; onPause and onResume undo this.
                rootView.findViewById(R.id.edt_search).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.floating_search).setVisibility(View.GONE);

                break;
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
    public void onItemClick(View view, int position, String object) {
        // A null payload is skipped. The string is parsed only to check that it is JSON; if
        // parsing fails, the error is printed and nothing opens.
        if (object != null) {
            try {
                // only open the details when the payload is valid JSON
                new JSONObject(object);
                Log.e("SALE CLICK", "" + object);
                Intent intent = new Intent(getActivity(), SaleDetailsActivityNew.class);
                // The raw string, not the parsed object, is passed under sale_details_object.
                intent.putExtra("sale_details_object", object);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
