/*
 * Counts the device as connected when ConnectivityManager reports any active network; it does not
 * test whether the internet can actually be reached.
 */
package com.torvavel.accounts.android.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectionDetector {
    private Context _context;

    public ConnectionDetector(Context context) {
        this._context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }
}
