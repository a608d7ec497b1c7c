/*
 * Shows the user's complaints in a list loaded by an authenticated GET request. onCreateView
 * inflates the layout, and init sets up the RecyclerView and fetches when a connection exists.
 * onResume fetches again, so the list refreshes each time the fragment returns to the foreground;
 * on first display, both init and onResume fetch. Each response clears the shared list, then
 * either fills it from the details array and attaches a new ComplainAdapter, or shows the
 * no-record view. A 401 response clears stored preferences and opens the login screen.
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

public class PendingCompalainFragment extends Fragment {
    private RecyclerView recyclerView;
    private ComplainAdapter rvAdapter;
    Context mContext;
    View rootview;
    /**
     * Shared by the response callback and the adapter, which is given this same list object. It is
     * cleared at the start of every response and refilled only on a non-empty success.
     */
    private ArrayList<JSONObject> lstPendingComplain = new ArrayList<>();
    /**
     * Created in init, which runs from onCreateView. onResume depends on it, and the fragment
     * lifecycle calls onCreateView before onResume.
     */
    ConnectionDetector cd;

    public PendingCompalainFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The hosting activity is used as the context for every toast, request and intent in this
        // fragment.
        mContext = getActivity();
        rootview = inflater.inflate(R.layout.fragment_pendingcomplain, container, false);
        init();
        return rootview;
    }

    private void init() {

        recyclerView = (RecyclerView) rootview.findViewById(R.id.rv_pendingcomplain);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Declares that item changes do not alter the RecyclerView's own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);

        cd = new ConnectionDetector(mContext);
        if (cd.isConnectingToInternet()) {
            getComplains();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the list from the server.
        if (cd.isConnectingToInternet()) {
            getComplains();
        } else {
            Toast.makeText(mContext, R.string.Check_Internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the GET with the stored token and hands the JSON reply to the callback, which updates
     * the list and the two views asynchronously.
     */
    private void getComplains() {
        final ProgressHUD progress = ProgressHUD.show(mContext, "Please wait...", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        AQuery aq = new AQuery(mContext);
        String url = "http://203.0.113.10/~example/MyGST/public/api/getComplains";

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jobj, AjaxStatus status) {
                if (progress.isShowing() && progress != null) {
                    progress.dismiss();
                }
                // Clearing and notifying before parsing means old rows vanish even if this
                // response fails. Notifying is required because the adapter holds this same list.
                lstPendingComplain.clear();
                if (rvAdapter != null) {
                    rvAdapter.notifyDataSetChanged();
                }
                if (status.getCode() == 200) {
                    try {
                        if (jobj.getString("status").equals("success")) {
                            // An exact match on this message is treated as empty. Any other
                            // wording falls through to reading the details array.
                            if (jobj.getString("message").equals("No record found")) {
                                rootview.findViewById(R.id.tv_no_record).setVisibility(View.VISIBLE);
                                rootview.findViewById(R.id.rv_pendingcomplain).setVisibility(View.GONE);

                            } else {
                                JSONArray details = jobj.getJSONArray("details");
                                // An empty details array is handled the same way as the no-record
                                // message.
                                if (details.length() == 0) {
                                    rootview.findViewById(R.id.tv_no_record).setVisibility(View.VISIBLE);
                                    rootview.findViewById(R.id.rv_pendingcomplain).setVisibility(View.GONE);

                                } else {
                                    rootview.findViewById(R.id.tv_no_record).setVisibility(View.GONE);
                                    rootview.findViewById(R.id.rv_pendingcomplain).setVisibility(View.VISIBLE);

                                    // Each array element becomes one list entry; for example,
                                    // three complaints give three rows.
                                    for (int i = 0; i < details.length(); i++) {

                                        JSONObject jsonObject = details.getJSONObject(i);
                                        lstPendingComplain.add(jsonObject);
                                    }
                                    // A fresh adapter is created on every successful load rather
                                    // than reusing the earlier one.
                                    rvAdapter = new ComplainAdapter(mContext,
                                            lstPendingComplain);
                                    recyclerView.setAdapter(rvAdapter);
                                    rvAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // When status is not success, the server's message is ignored and the
                            // generic error toast is shown.
                            Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged, which leaves the list cleared and the
                        // views as they were.
                        e.printStackTrace();
                    }
                } else if (status.getCode() == 401) {
                    // A 401 means the server rejected the token. Preferences are cleared and
                    // LoginActivity is started in a new task, with any activities above an
                    // existing instance cleared.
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
                    Toast.makeText(mContext, mContext.getString(R.string.Internal_Server_Error), Toast.LENGTH_SHORT).show();
                }
            }
        };
        cb.method(AQuery.METHOD_GET);
        // The stored token is read under the key "user_auth_token" and sent in the Authorization
        // header after the text Bearer.
        String auth_token = PreferenceClass.getStringPreferences(mContext, "user_auth_token");
        aq.ajax(url, JSONObject.class, cb.header("Authorization", ("Bearer" + auth_token)).header("Content-Type", "application/json"));

    }
}
