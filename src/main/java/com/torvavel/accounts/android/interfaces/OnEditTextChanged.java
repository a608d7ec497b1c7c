/*
 * Callback that reports new text for an edited row, identified by its layout position.
 */
package com.torvavel.accounts.android.interfaces;

public interface OnEditTextChanged {
    void onTextChanged(int layoutPosition, String salerName);
}
