/*
 * Main screen after login. It shows a dashboard fragment and swaps other sections into the same
 * container when items are picked in the navigation drawer. On start it stamps the current date,
 * marks the session as logged in (SplashActivity reads this flag), resets the expense filter flag,
 * starts BackgroundService, and shows an ad. Each drawer pick first hides every toolbar icon. Then
 * only the icons that section needs are shown again, and the home and filter buttons are rebound.
 * The back button always returns to the dashboard, and it exits only on a second press within two
 * seconds while the back_press preference is true.
 */
package com.torvavel.accounts.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvavel.accounts.android.activity.expenses.ActivityExpensesFilter;
import com.torvavel.accounts.android.drawer.NavigationDrawer;
import com.torvavel.accounts.android.fragment.DashBoardFragment;
import com.torvavel.accounts.android.fragment.customer.CustomerFragment;
import com.torvavel.accounts.android.fragment.expenses.ExpenseFragment;
import com.torvavel.accounts.android.fragment.goods.GoodsFragment;
import com.torvavel.accounts.android.fragment.purchase.PurchaseFragment;
import com.torvavel.accounts.android.fragment.sale.SaleFragment;
import com.torvavel.accounts.android.fragment.summary.SummaryFragment;
import com.torvavel.accounts.android.fragment.transaction.TransactionFragment;
import com.torvavel.accounts.android.services.BackgroundService;
import com.torvavel.accounts.android.util.PreferenceClass;
import com.torvavel.accounts.android.util.Utility;
import com.google.android.gms.ads.AdView;

public class DashBoardActivity extends BaseActivity implements
        NavigationDrawer.FragmentDrawerListener, View.OnClickListener {

    /**
     * Set by the first qualifying back press and cleared by a Handler 2000 ms later. A second
     * press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    private NavigationDrawer drawerFragment;
    private Toolbar mToolbar;
    /**
     * Activity context set in onCreate. It is separate from BaseActivity's private static
     * application context.
     */
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        mContext = DashBoardActivity.this;
        init();
    }

    private void init() {
        Utility.setCurrentDate(mContext);
        PreferenceClass.setIntegerPreference(mContext, "Show_Filter", 0);
        PreferenceClass.setBooleanPreference(getApplicationContext(), "is_login", true);
        // Started on every onCreate of this activity, not only after login.
        startService(new Intent(mContext, BackgroundService.class)); // uploads goods added offline

        mToolbar = (Toolbar) findViewById(R.id.toolbar_fragment_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        drawerFragment = (NavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Routes drawer selections to onDrawerItemSelected, and from there to displayView.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DashBoardFragment dashBoardFragment = new DashBoardFragment();
        transaction.replace(R.id.container_body, dashBoardFragment);
        // The first dashboard is put on the back stack. Later section swaps in displayView are
        // not.
        transaction.addToBackStack("Some String");
        transaction.commit();

        ((AdView) findViewById(R.id.adView)).setVisibility(View.VISIBLE);
        Utility.showadd(((AdView) findViewById(R.id.adView)));
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Maps drawer positions 0 to 6 to Sale, Purchase, Expenses, Customer, Goods, Transactions and
     * Summary. Any other position leaves fragment null, so only the reset done by
     * setDefaultToolbarSetting takes effect.
     */
    private void displayView(int position) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);
        // Must run before the switch so that each case shows only its own icons on a toolbar that
        // has been cleared.
        setDefaultToolbarSetting();
        switch (position) {
            case 0:
                fragment = new SaleFragment();
                title = getString(R.string.Sale);
                ((TextView) mToolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Sale));
                mToolbar.findViewById(R.id.imv_home).setVisibility(View.VISIBLE);
                break;
            case 1:
                fragment = new PurchaseFragment();
                title = getString(R.string.Purchase);

                mToolbar.findViewById(R.id.imv_home).setVisibility(View.VISIBLE);
                ((TextView) mToolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Purchase));
                break;
            case 2:
                // Opening Expenses always starts with no active filter, because the stored
                // category and date range are blanked here.
                PreferenceClass.setBooleanPreference(mContext, "filter_apply", false);
                PreferenceClass.setStringPreference(mContext, "filter_category", "");
                PreferenceClass.setStringPreference(mContext, "filter_from_date", "");
                PreferenceClass.setStringPreference(mContext, "filter_to_date", "");
                fragment = new ExpenseFragment();
                title = getString(R.string.Expenses);
                mToolbar.findViewById(R.id.imv_filter).setVisibility(View.VISIBLE);
                ((TextView) mToolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Expenses));
                break;
            case 3:
                fragment = new CustomerFragment();
                title = getString(R.string.Manage_Customer);
                mToolbar.findViewById(R.id.imv_home).setVisibility(View.VISIBLE);
                ((TextView) mToolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Manage_Customer));
                break;
            case 4:
                // Clears the shared code list, so BaseActivity.getCode starts from 01 until the
                // goods screen fills it again.
                lstProductCode.clear();
                fragment = new GoodsFragment();
                title = getString(R.string.Manage_Goods);
                mToolbar.findViewById(R.id.imv_home).setVisibility(View.VISIBLE);
                ((TextView) mToolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Manage_Goods));

                break;

            case 5:
                fragment = new TransactionFragment();
                mToolbar.findViewById(R.id.imv_home).setVisibility(View.VISIBLE);

                ((TextView) mToolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Transactions));
                title = getString(R.string.Transactions);
                break;

            // Summary shows neither the home icon nor the filter icon.
            case 6:

                fragment = new SummaryFragment();
                ((TextView) mToolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.Summary));

                title = getString(R.string.Summary);
                break;

        }
        // The listeners are rebound on every selection. Only the icons made visible above can be
        // tapped.
        if (fragment != null) {


            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container_body, fragment);
            transaction.commit();
            mToolbar.setTitle(title);

            mToolbar.findViewById(R.id.imv_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Home replaces the container with a fresh dashboard and resets the title,
                    // without touching the back stack.
                    transaction.replace(R.id.container_body, new DashBoardFragment());
                    transaction.commit();
                    ((TextView) mToolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.app_name));

                }
            });
            mToolbar.findViewById(R.id.imv_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, ActivityExpensesFilter.class));
                    // The slide_up enter animation pairs with stay, so this screen holds still
                    // while the filter screen slides over it.
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                }
            });

        }
    }

    private void setDefaultToolbarSetting() {
        mToolbar.findViewById(R.id.imv_filter).setVisibility(View.GONE);
        mToolbar.findViewById(R.id.imv_home).setVisibility(View.GONE);
        mToolbar.findViewById(R.id.imgPrint).setVisibility(View.GONE);
        // Every drawer selection turns off the back_press preference that onBackPressed needs
        // before it can exit.
        PreferenceClass.setBooleanPreference(mContext, "back_press", false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onBackPressed() {

        // Runs on every back press, before the exit check, so back always brings the dashboard and
        // app title back first.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_body, new DashBoardFragment());
        transaction.addToBackStack("Some String");
        transaction.commit();
        ((TextView) mToolbar.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.app_name));

        if ((new DashBoardFragment().isVisible()
                || new DashBoardFragment().getUserVisibleHint()) && PreferenceClass.getBooleanPreferences(mContext, "back_press")) {
            // The second press inside the 2000 ms window calls the default back handling and then
            // finishes the activity.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                finish();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, mContext.getString(R.string.back_notify), Toast.LENGTH_SHORT).show();
            // A first press arms the flag and shows back_notify. This Handler disarms the flag
            // after 2000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the flag again whenever the activity comes back to the foreground, for example
        // after ActivityExpensesFilter closes.
        PreferenceClass.setIntegerPreference(mContext,"Show_Filter",0);
    }
}
