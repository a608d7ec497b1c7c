/*
 * Loads the user's goods from a remote API, sorts them, and lists them in a RecyclerView with a
 * search field that narrows the list by name as the user types. Each non-empty load also refills a
 * product-code list held in a static field of BaseActivity. The fragment is its own item-click
 * listener, so a tapped row opens the edit screen with the row's string, and the add button opens
 * the creation screen. The list is fetched in init and again on every resume, and the search field
 * is collapsed whenever the fragment pauses or resumes.
 */
package com.torvavel.accounts.android.fragment.goods;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.activity.goods.AddGoodsActivity;
import com.torvavel.accounts.android.activity.goods.EditItemActivity;
import com.torvavel.accounts.android.adapter.goods.AddItemAdapter;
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

public class GoodsFragment extends Fragment implements View.OnClickListener, RecyclerClickListner {

    private View rootView;
    private RecyclerView recyclerView;
    private AddItemAdapter rvAdapter;
    /**
     * Set to this fragment in init and handed to every adapter, so row taps reach onItemClick.
     */
    private RecyclerClickListner mRecyclerClickListner;
    /**
     * Full, unfiltered product list; filter reads it but never changes it, so clearing the search
     * text shows every product again.
     */
    private ArrayList<JSONObject> lstProduct=new ArrayList<>();
    private Context mContext;
    private ConnectionDetector cd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_item, container, false);
        mContext = getActivity();
        init();
        return rootView;
    }

    private void init() {
        mRecyclerClickListner=this;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewItem);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        cd=new ConnectionDetector(mContext);
        // When offline only a toast is shown; the list stays empty until onResume finds a
        // connection.
        if(cd.isConnectingToInternet()){
            getAllGoods();
        }else {
            Toast.makeText(mContext,mContext.getString(R.string.Check_Internet),Toast.LENGTH_SHORT).show();
        }

        rootView.findViewById(R.id.floating_search).setOnClickListener(this);
        rootView.findViewById(R.id.floating_add).setOnClickListener(this);
        EditText ed_search =(EditText) rootView.findViewById(R.id.edt_search);
        // Filtering runs in afterTextChanged, so each edit rescans all of lstProduct.
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editText) {

                filter(editText.toString());
            }
        });
    }

    /**
     * GETs all products for the user and rebuilds the adapter, with a progress dialog shown until
     * the callback runs.
     */
    private void getAllGoods() {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        final AQuery aQuery = new AQuery(mContext);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                // Cleared before the status is checked, so a failed response also empties the list
                // that filter searches.
                lstProduct.clear();
                if (status.getCode() == 200) {
                    try {
                        if (json.getString("status").equals("success")) {
                            JSONArray products = json.getJSONArray("details");
                            // An adapter is still set over the empty list, so rows from an earlier
                            // load are replaced.
                            if (products.length() == 0) {
                                rootView.findViewById(R.id.tv_noGoodFound).setVisibility(View.VISIBLE);
                                rvAdapter = new AddItemAdapter(mContext, lstProduct, mRecyclerClickListner);
                                recyclerView.setAdapter(rvAdapter);
                            } else {
                                rootView.findViewById(R.id.tv_noGoodFound).setVisibility(View.GONE);
                                // The shared code list is rebuilt only on this non-empty path; an
                                // empty result leaves its earlier contents.
                                BaseActivity.lstProductCode.clear();
                                for (int i = 0; i < products.length(); i++) {
                                    JSONObject product = products.getJSONObject(i);
                                    lstProduct.add(product);
                                    // A product without product_code throws here, ending the loop
                                    // with the items added so far left in lstProduct and no new
                                    // adapter set.
                                    BaseActivity.lstProductCode.add(product.getString("product_code"));
                                }
                                // Sorting happens after every item is added and before the adapter
                                // is built, so both the rows and filter results follow the
                                // comparator's order, since filter walks lstProduct in sequence.
                                Collections.sort(lstProduct,new Utility.SortByGoodsName());

                                rvAdapter = new AddItemAdapter(mContext, lstProduct, mRecyclerClickListner);
                                recyclerView.setAdapter(rvAdapter);
                                rvAdapter.notifyDataSetChanged();
                            }


                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure, such as a missing details array, is shown to the user
                        // as a server error.
                        Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                    }
                } else if (status.getCode() == 401) {
                    // A 401 clears preferences and starts login in a new task with clear-top and
                    // single-top, so an existing login activity in that task is brought forward
                    // rather than stacked again.
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    Intent intent=new Intent(mContext, LoginActivity.class);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    PreferenceClass.clearPreference(mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }

        }.method(AQuery.METHOD_GET);
        String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        aQuery.ajax("http://203.0.113.10/~user/MyGST/public/api/getProductByUserId", JSONObject.class, cb.header("Authorization", "Bearer" + token));


    }

    /**
     * Case-insensitive substring match on each product's name: typing "ric" keeps "Brown Rice"
     * because "brown rice" contains "ric", and empty text matches every product. A product with no
     * name throws and is skipped. Nothing runs while lstProduct is empty, so filterList is only
     * called after a load has filled the list.
     */
    private void filter(String text) {
        ArrayList<JSONObject> filteredList = new ArrayList<>();
        if(lstProduct.size()!=0){
            for (JSONObject data : lstProduct) {
                try {
                    JSONObject product = data;
                    if (product.getString("name").toLowerCase().contains(text.toLowerCase())) {
                        filteredList.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            rvAdapter.filterList(filteredList);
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
        // Collapsing the search field on leaving means the user returns to the search button, not
        // an open field.
        if (rootView.findViewById(R.id.edt_search).isShown()) {
            rootView.findViewById(R.id.edt_search).setVisibility(View.GONE);
            rootView.findViewById(R.id.floating_search).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same collapse on resume, then a fresh fetch each time the fragment becomes visible,
        // which replaces any filtered view with the full sorted list.
        if (rootView.findViewById(R.id.edt_search).isShown()) {
            rootView.findViewById(R.id.edt_search).setVisibility(View.GONE);
            rootView.findViewById(R.id.floating_search).setVisibility(View.VISIBLE);
        }
        if(cd.isConnectingToInternet()){
            getAllGoods();
        }else {
            Toast.makeText(mContext,mContext.getString(R.string.Check_Internet),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.floating_add:
                startActivity(new Intent(getActivity(), AddGoodsActivity.class));
                break;
            case R.id.floating_search:
                rootView.findViewById(R.id.edt_search).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.floating_search).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, String object) {
        // The adapter's string for the row is passed as product_details_object; a failure to start
        // the activity is only logged.
        try {
            startActivity(new Intent(mContext,EditItemActivity.class).putExtra("product_details_object",object));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
