/*
 * Shows the user's plan screen. onCreate inflates the layout, and setActionBar installs the custom
 * toolbar as the support action bar, sets its title text and makes its back image behave like the
 * Back key.
 */
package com.torvavel.accounts.android.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;

public class PlanActivity extends BaseActivity {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        // Must be set before setActionBar, which reads the title string through it.
        mContext = this;
        setActionBar();
    }


    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_settin);
        setSupportActionBar(toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.actionbar_title);
        tvTitle.setText(mContext.getString(R.string.My_Plan));
        toolbar.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Hides the default title and home/up controls, so only the toolbar's own title view and
        // back image are shown.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

}
