/*
 * Serves a two-page pager of complaint fragments: position 0 builds the pending-complaint fragment
 * and its title, and position 1 builds the completed one. getCount fixes the page count at two,
 * which keeps getItem and getPageTitle within the positions they handle.
 */
package com.torvavel.accounts.android.adapter.setting;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.activity.profile.CompletedComplainFragment;
import com.torvavel.accounts.android.activity.profile.PendingCompalainFragment;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

  private Context mContext;

  public SimpleFragmentPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    mContext = context;
  }

  @Override
  public Fragment getItem(int position) {
    // Every position other than 0 yields the completed fragment, whereas getPageTitle returns null
    // above 1.
    if (position == 0) {
      return new PendingCompalainFragment();
    } else {
      return new CompletedComplainFragment();
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    switch (position) {
      case 0:
        return mContext.getString(R.string.Pending_Compalint);
      case 1:
        return mContext.getString(R.string.Resolve_Compalint);

      default:
        return null;
    }
  }

  @Override
  public int getCount() {
    return 2;
  }
}
