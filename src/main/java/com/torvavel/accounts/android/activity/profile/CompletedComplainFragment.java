/*
 * Fragment that lists complaints fetched with an authenticated GET. It reuses the
 * pending-complaint layout and fills a RecyclerView with each object of the response's "details"
 * array. A "no record" label is shown when the server reports none. init fetches when the view is
 * created, and onResume fetches each time the fragment resumes, so the list reflects changes made
 * on other screens. A 401 clears stored preferences and sends the user to login.
 */
package com.torvavel.accounts.android.activity.profile;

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
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.setting.ComplainAdapter;
import com.torvavel.accounts.android.authorization.LoginActivity;
import com.torvavel.accounts.android.util.ConnectionDetector;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.ProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompletedComplainFragment extends Fragment {

    /**
     * Set from the host activity in onCreateView. cd is created in init, which runs in
     * onCreateView before onResume uses it.
     */
    Context mContext;
    View rootview;
    ConnectionDetector cd;
    private RecyclerView recyclerView;
    private ComplainAdapter rvAdapter;
    /**
     * Reused across loads; each response clears it before any refill.
     */
    private ArrayList<JSONObject> lstCompletedComplain = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Uses the pending layout's ids rv_pendingcomplain and tv_no_record.
        rootview = inflater.inflate(R.layout.fragment_pendingcomplain, container, false);
        init();
        return rootview;
    }

    private void init() {
        recyclerView = rootview.findViewById(R.id.rv_pendingcomplain);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);

        cd = new ConnectionDetector(mContext);
        if (cd.isConnectingToInternet()) {
            getComplains();//call for get list of Complains
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cd.isConnectingToInternet()) {
            getComplains();//call for get list of Complains
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    private void getComplains() {
        final ProgressHUD progressHUD = ProgressHUD.show(mContext, "Please wait...", true, false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        final AQuery listQuery = new AQuery(mContext);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                if (progressHUD.isShowing() && progressHUD != null) {
                    progressHUD.dismiss();
                }
                // Cleared, and the old adapter notified, before the status checks, so earlier rows
                // disappear even if this request fails.
                lstCompletedComplain.clear();
                if (rvAdapter != null) {
                    rvAdapter.notifyDataSetChanged();
                }
                if (status.getCode() == 200) {
                    try {
                        if (jsonObject.getString("status").equals("success")) {
                            // An exact "No record found" message shows the empty label without
                            // reading "details".
                            if (jsonObject.getString("message").equals("No record found")) {
                                rootview.findViewById(R.id.tv_no_record).setVisibility(View.VISIBLE);
                            } else {
                                JSONArray details = jsonObject.getJSONArray("details");
                                if (details.length() == 0) {
                                    // An empty array also shows the label; it is hidden only when
                                    // there are rows to list.
                                    rootview.findViewById(R.id.tv_no_record).setVisibility(View.VISIBLE);
                                } else {
                                    rootview.findViewById(R.id.tv_no_record).setVisibility(View.GONE);
                                    for (int i = 0; i < details.length(); i++) {
                                        JSONObject complainObject = details.getJSONObject(i);
                                        lstCompletedComplain.add(complainObject);
                                    }
                                    // A fresh adapter is created for each successful load with
                                    // rows.
                                    rvAdapter = new ComplainAdapter(mContext, lstCompletedComplain);
                                    recyclerView.setAdapter(rvAdapter);
                                    rvAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // A status other than "success" gets the generic error toast, not the
                            // server's message.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (status.getCode() == 401) {
                    Toast.makeText(mContext, mContext.getString(R.string.auth_token_expired), Toast.LENGTH_SHORT).show();
                    PreferenceClass.clearPreference(mContext);
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                    PreferenceClass.clearPreference(mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }
        }.method(AQuery.METHOD_GET);
        String token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        AjaxCallback<JSONObject> finalCb = cb.header("Authorization", "Bearer" + token)
                .header("Content-Type", "application/json");
        // The reply is parsed into a JSONObject and passed to the callback together with its HTTP
        // status.
        listQuery.ajax("http://203.0.113.10/~appuser/MyGST/public/api/getComplains", JSONObject.class, finalCb);
    }
}
