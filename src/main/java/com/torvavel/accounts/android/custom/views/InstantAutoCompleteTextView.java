package com.torvavel.accounts.android.custom.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An AutoCompleteTextView that, with setShowAlways(true), opens its whole list as soon as it gets
 * the focus or a touch, without waiting for typed text.
 */
public class InstantAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private boolean showAlways;

    public InstantAutoCompleteTextView(Context context) {
        super(context);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowAlways(boolean showAlways) {
        this.showAlways = showAlways;
    }

    @Override
    public boolean enoughToFilter() {
        return showAlways || super.enoughToFilter();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            showWholeList();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showWholeList();
        }
        return handled;
    }

    // Clears any filter left by typed text, then opens the list (only once the view is in a window)
    private void showWholeList() {
        if (showAlways && getAdapter() != null && getWindowToken() != null) {
            performFiltering("", 0);
            showDropDown();
        }
    }
}
