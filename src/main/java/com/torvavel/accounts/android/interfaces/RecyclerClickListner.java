/*
 * Callback through which list adapters report a tapped row, its position and a string payload.
 */
package com.torvavel.accounts.android.interfaces;

import android.view.View;

public interface RecyclerClickListner {
    void onItemClick(View v, int position, String obj);
}
