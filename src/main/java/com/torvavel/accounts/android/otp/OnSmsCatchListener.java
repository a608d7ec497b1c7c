/*
 * Callback that receives the text of an SMS message once it has been caught.
 */
package com.torvavel.accounts.android.otp;

public interface OnSmsCatchListener<T> {
    void onSmsCatch(String message);
}
