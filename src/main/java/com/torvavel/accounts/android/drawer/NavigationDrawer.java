/*
 * Shows a fixed list of nine titles in the drawer and routes taps by position. A tap closes the
 * drawer first; positions 7 and 8 then start profile or settings activities, and any other
 * position goes to the registered listener. The host must call setUp with its DrawerLayout; until
 * then mDrawerLayout is null and taps leave the drawer open. The header is refilled from the
 * stored user details on every onResume.
 */
package com.torvavel.accounts.android.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.activity.profile.SettingActivity;
import com.torvavel.accounts.android.activity.profile.UserProfileActivity;
import com.torvavel.accounts.android.util.PreferenceClass;

import org.json.JSONObject;

/**
 * The dashboard's navigation drawer. Items 0-6 (Sale, Purchase, Expenses, Manage Customer, Manage
 * Goods, Transactions, Summary) go to the listener, which shows their fragment; Profile and
 * Settings open their screens from here. A tap closes the drawer.
 */
public class NavigationDrawer extends Fragment {

    /**
     * Must equal the index of drawer_profile in the titles array built in init.
     */
    private static final int POSITION_PROFILE = 7;
    /**
     * Must equal the index of Setting in the titles array.
     */
    private static final int POSITION_SETTING = 8;

    private Context mContext;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private FragmentDrawerListener drawerListener;
    /**
     * Kept from onCreateView so setUserInfo can reach the header views on each resume.
     */
    private View view;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout parameters; the host attaches the returned view.
        view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mContext = getActivity();
        init();
        return view;
    }

    private void init() {
        // In the order DashBoardActivity.displayView handles positions 0-6
        String[] titles = {mContext.getString(R.string.Sale), mContext.getString(R.string.Purchase),
                mContext.getString(R.string.Expenses), mContext.getString(R.string.Manage_Customer),
                mContext.getString(R.string.Manage_Goods), mContext.getString(R.string.Transactions),
                mContext.getString(R.string.Summary), mContext.getString(R.string.drawer_profile),
                mContext.getString(R.string.Setting)};
        ListView lvDrawer = (ListView) view.findViewById(R.id.lv_drawer);
        // Each row inflates row_navigation_drawer and puts its title into tv_drawer_title.
        lvDrawer.setAdapter(new ArrayAdapter<String>(mContext, R.layout.row_navigation_drawer, R.id.tv_drawer_title, titles));
        lvDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Null until setUp runs, in which case the tap is handled without closing the
                // drawer.
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                if (position == POSITION_PROFILE) {
                    startActivity(new Intent(mContext, UserProfileActivity.class));
                } else if (position == POSITION_SETTING) {
                    startActivity(new Intent(mContext, SettingActivity.class));
                } else if (drawerListener != null) {
                    drawerListener.onDrawerItemSelected(itemView, position);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here instead of in onCreateView shows changes made on another screen, such as
        // the profile, when the user returns.
        setUserInfo();
    }

    // The header shows the signed-in user's name and mobile number
    private void setUserInfo() {
        try {
            // If the stored text is not valid JSON, the exception is printed and the header keeps
            // its previous text.
            JSONObject jObjUser = new JSONObject(PreferenceClass.getStringPreferences(mContext, "user_details_object"));
            // Example: name "First" with lastname null gives "First " before trim, then "First".
            String strName = (getText(jObjUser, "name") + " " + getText(jObjUser, "lastname")).trim();
            ((TextView) view.findViewById(R.id.tv_drawer_user_name)).setText(strName);
            ((TextView) view.findViewById(R.id.tv_drawer_user_mobile)).setText(getText(jObjUser, "mobile"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A missing or JSON null value reads as ""
    private static String getText(JSONObject object, String key) {
        // org.json's optString turns a JSON null into the text "null"; the isNull check shows ""
        // instead.
        return object.isNull(key) ? "" : object.optString(key);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        // The toggle links the toolbar's drawer icon to the drawer's open and closed state.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Posted so syncState runs after the current layout pass, once the drawer's restored state
        // is known.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
}
