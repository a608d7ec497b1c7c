/*
 * Home screen with seven tiles, each opening one section of the app. A tap resets the host
 * activity's toolbar icons and hides the ad banner. It then swaps that section's fragment into the
 * activity's container_body and sets the toolbar title. The toolbar belongs to the host activity
 * and is found in onAttach, so every click depends on onAttach having run first. onResume applies
 * the saved language and relabels the tiles. It also makes the back key finish the activity and
 * sets the back_press preference to true. setDefaultToolbarSetting sets back_press to false again
 * as soon as a section is opened.
 */
package com.torvavel.accounts.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.activity.expenses.ActivityExpensesFilter;
import com.torvavel.accounts.android.fragment.customer.CustomerFragment;
import com.torvavel.accounts.android.fragment.expenses.ExpenseFragment;
import com.torvavel.accounts.android.fragment.goods.GoodsFragment;
import com.torvavel.accounts.android.fragment.purchase.PurchaseFragment;
import com.torvavel.accounts.android.fragment.sale.SaleFragment;
import com.torvavel.accounts.android.fragment.summary.SummaryFragment;
import com.torvavel.accounts.android.fragment.transaction.TransactionFragment;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.Utility;
import com.google.android.gms.ads.AdView;

public class DashBoardFragment extends Fragment implements View.OnClickListener {

    View rootView;
    Context mContext;
    Activity mActivity;
    /**
     * Comes from the host activity's layout, not from rootView, and is shared by every section
     * this fragment opens.
     */
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // mContext is the host activity; setUiLanguage and onClick use it, so both need
        // onCreateView to have run.
        mContext = getActivity();
        init();
        return rootView;
    }

    private void init() {

        rootView.findViewById(R.id.ll_sale).setOnClickListener(this);
        rootView.findViewById(R.id.ll_purchase).setOnClickListener(this);
        rootView.findViewById(R.id.ll_expenses).setOnClickListener(this);
        rootView.findViewById(R.id.ll_manage_customer).setOnClickListener(this);
        rootView.findViewById(R.id.ll_manage_goods).setOnClickListener(this);
        rootView.findViewById(R.id.ll_transactn).setOnClickListener(this);
        rootView.findViewById(R.id.ll_summary).setOnClickListener(this);

        // Sent each time the view is created; only receivers registered with LocalBroadcastManager
        // in this process for the action "profile" get it.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("profile"));
        Log.e("dfdfg d  ","locallll  ");


    }

    /**
     * The labels are read again through mContext.getString after onResume changes the locale,
     * because the text set at inflation was resolved before that change.
     */
    private void setUiLanguage() {
        ((TextView) rootView.findViewById(R.id.tv_sale)).setText(mContext.getString(R.string.Sale));
        ((TextView) rootView.findViewById(R.id.tv_purchase)).setText(mContext.getString(R.string.Purchase));
        ((TextView) rootView.findViewById(R.id.tv_mangeGoods)).setText(mContext.getString(R.string.Manage_Goods));
        ((TextView) rootView.findViewById(R.id.tv_manageCustomer)).setText(mContext.getString(R.string.Manage_Customer));
        ((TextView) rootView.findViewById(R.id.tv_expenses)).setText(mContext.getString(R.string.Expenses));
        ((TextView) rootView.findViewById(R.id.tv_transaction)).setText(mContext.getString(R.string.Transactions));
        ((TextView) rootView.findViewById(R.id.tv_summary)).setText(mContext.getString(R.string.Summary));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

         // The lookup happens when the fragment attaches, so the toolbar must already be in the
         // activity's view tree by then; otherwise every later toolbar call fails.
         toolbar = (Toolbar) activity.findViewById(R.id.toolbar_fragment_title);


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // The reset runs before the switch so that icons turned on for the previous section do not
        // carry over. Each case then shows only the icons it needs.
        setDefaultToolbarSetting();
        switch (v.getId()) {

            case R.id.ll_sale:
                setFragment(new SaleFragment());
                toolbar.findViewById(R.id.imv_home).setVisibility(View.VISIBLE);
                ((TextView) toolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Sale));
                break;
            case R.id.ll_purchase:
                setFragment(new PurchaseFragment());
                toolbar.findViewById(R.id.imv_home).setVisibility(View.VISIBLE);
                ((TextView) toolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Purchase));
                break;
            case R.id.ll_manage_goods:
                // lstProductCode is a static list on BaseActivity; it is emptied here so the goods
                // screen starts with no codes from an earlier visit.
                BaseActivity.lstProductCode.clear();
                setFragment(new GoodsFragment());
                toolbar.findViewById(R.id.imv_home).setVisibility(View.VISIBLE);
                ((TextView) toolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Manage_Goods));
                break;
            case R.id.ll_manage_customer:

                setFragment(new CustomerFragment());
                toolbar.findViewById(R.id.imv_home).setVisibility(View.VISIBLE);
                ((TextView) toolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Manage_Customer));
                Log.e("MANAGE CUSTOMEr","CLICK");

                break;
            case R.id.ll_expenses:
                // These four filter preferences are reset so ExpenseFragment opens unfiltered each
                // time it is entered from the dashboard.
                PreferenceClass.setBooleanPreference(mContext, "filter_apply", false);
                PreferenceClass.setStringPreference(mContext, "filter_category", "");
                PreferenceClass.setStringPreference(mContext, "filter_from_date", "");
                PreferenceClass.setStringPreference(mContext, "filter_to_date", "");
                setFragment(new ExpenseFragment());
                // Expenses is the only section that shows the filter icon instead of the home
                // icon.
                toolbar.findViewById(R.id.imv_home).setVisibility(View.GONE);
                toolbar.findViewById(R.id.imv_filter).setVisibility(View.VISIBLE);
                ((TextView) toolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Expenses));

                break;
            case R.id.ll_transactn:
                setFragment(new TransactionFragment());
                toolbar.findViewById(R.id.imv_home).setVisibility(View.VISIBLE);
                ((TextView) toolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Transactions));
                break;
            case R.id.ll_summary:
                // The home icon stays hidden here because setDefaultToolbarSetting hid it before
                // the switch.
                setFragment(new SummaryFragment());
                AdView adView = (AdView) rootView.findViewById(R.id.adView);
                adView.setVisibility(View.GONE);

                ((TextView) toolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Summary));


                break;
        }
    }

    /**
     * Every section passes through here, so the banner is hidden whatever is opened. The
     * transaction is not added to the back stack, and commit schedules it rather than running it
     * immediately.
     */
    private void setFragment(Fragment fragment) {
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();

        // The listener is attached for every section, but the filter icon is visible only after
        // Expenses, so it can be tapped only there.
        toolbar.findViewById(R.id.imv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen slides up over the current one, while the "stay" animation
                // keeps the current screen still underneath.
                mActivity.startActivity(new Intent(mContext, ActivityExpensesFilter.class));
                mActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Show_Filter is reset to 0 each time the dashboard becomes visible again.
        PreferenceClass.setIntegerPreference(mContext, "Show_Filter", 0);

        // The saved language is trimmed before use, so " fr " becomes "fr". A blank or
        // whitespace-only value falls back to "en".
        if (!PreferenceClass.getLanguagePref(mContext, "language").trim().equals("")) {
            Utility.setLocaleLanguage(mContext, PreferenceClass.getLanguagePref(mContext, "language").trim());
        } else {
            Utility.setLocaleLanguage(mContext, "en");

        }
        setUiLanguage();

        // The listener only receives keys while the fragment's view has focus. Releasing back
        // finishes the host activity, and returning true stops other handlers from also acting on
        // it.
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    return true;

                } else {
                    return false;
                }
            }
        });

        // This stays true while the dashboard is in front and becomes false when a tile opens a
        // section.
        PreferenceClass.setBooleanPreference(mContext, "back_press", true);

    }

    /**
     * The filter, home and print icons are all hidden before a section turns on its own.
     */
    private void setDefaultToolbarSetting() {
        toolbar.findViewById(R.id.imv_filter).setVisibility(View.GONE);
        toolbar.findViewById(R.id.imv_home).setVisibility(View.GONE);
        toolbar.findViewById(R.id.imgPrint).setVisibility(View.GONE);
        PreferenceClass.setBooleanPreference(mContext, "back_press", false);

    }

}
