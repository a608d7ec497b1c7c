/*
 * Hub screen for complaints: a toolbar with back and add buttons above tabs whose pages come from
 * SimpleFragmentPagerAdapter. init sets up the toolbar first, then attaches the adapter to the
 * ViewPager and links the TabLayout to it. The add button opens AddNewCompalin on top of this
 * screen, so finishing that screen returns here.
 */
package com.torvavel.accounts.android.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.adapter.setting.SimpleFragmentPagerAdapter;

public class ComplainActivity extends BaseActivity {
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        mContext = this;
        init();
    }

    private void init() {
        // mContext is set in onCreate before init, which setActionBar needs for the title string.
        setActionBar();

        ViewPager viewPager = findViewById(R.id.viewpager);
        // Create an adapter that knows which fragment should be shown on each page
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(this, getSupportFragmentManager());
        // Set the adapter onto the view pager
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // The tabs take their count and titles from the pager's adapter, so the adapter must be
        // set first.
        tabLayout.setupWithViewPager(viewPager);
    }


    private void setActionBar() {
        Toolbar mToolbar = findViewById(R.id.toolbar_feedback); //id of toolbar
        setSupportActionBar(mToolbar); //as actionbar
        ((TextView) mToolbar.findViewById(R.id.actionbar_title)).setText(mContext.getString(R.string.Complaint));//title of toolbar.

        // add new complaint
        ((ImageView) mToolbar.findViewById(R.id.imgAdd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ComplainActivity.this, AddNewCompalin.class));
            }
        });

        //back button.
        mToolbar.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Finishing returns to whatever screen opened the complaints hub.
                ComplainActivity.this.finish();
            }
        });
        //customizing actionbar.
        ActionBar actionBar = getSupportActionBar();
        // Shows the toolbar's custom views in place of the default title and up arrow.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

}
