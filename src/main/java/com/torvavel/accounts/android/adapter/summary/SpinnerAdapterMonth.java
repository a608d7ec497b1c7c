/*
 * Supplies spinner rows from a list of strings, inflating a fresh custom row for each position and
 * putting that position's string in its text view.
 */
package com.torvavel.accounts.android.adapter.summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvavel.accounts.android.R;

import java.util.ArrayList;

public class SpinnerAdapterMonth extends BaseAdapter {

    Context context;
    private int visibleItemNo = 1;
    ArrayList<String> tsNameList;
    LayoutInflater inflter;

    public SpinnerAdapterMonth(Context applicationContext,
                               ArrayList<String> tsNameList) {
        this.context = applicationContext;
        this.tsNameList = tsNameList;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return tsNameList.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so callers must look the
     * chosen string up in their own list by the selected position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed view is never reused, so each call inflates anew, and a null parent means the
        // row root's layout parameters from XML are not applied.
        View meoasurementListView = inflter.inflate(R.layout.custom_spinner_item, null);
        // Any exception while filling the row is swallowed, and the row is returned with its text
        // as inflated.
        try {

            String userDetailsString = tsNameList.get(i);

            TextView names = (TextView) meoasurementListView.findViewById(R.id.txtSpinner);
            names.setText(tsNameList.get(i));

        } catch (Exception e) {

        }
        return meoasurementListView;

    }

    public void setVisibleItemNo(int visibleItemNo) {
        this.visibleItemNo = visibleItemNo;
    }
}
