/*
 * Shows the web page at Constant.HSN_SAC_CODE in a WebView under a custom toolbar; the hardware
 * back key steps back through the pages visited in the WebView and closes the screen only when
 * there is no earlier page.
 */
package com.torvavel.accounts.android.activity.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torvavel.accounts.android.BaseActivity;
import com.torvavel.accounts.android.R;
import com.torvavel.accounts.android.constant.Constant;

/**
 * Shows the GST rate finder page (Constant.HSN_SAC_CODE) so the user can look up an HSN or SAC
 * code and type it back into the goods form.
 */
public class WebViewCodeActivity extends BaseActivity {

    Context mContext;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_code);
        mContext = this;
        // setActionBar and init both run after setContentView because they look up views of
        // activity_web_view_code.
        setActionBar();
        init();
    }

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.actionbar_title);
        tvTitle.setText(mContext.getString(R.string.hsn_sac_code_title));
        toolbar.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This arrow calls onBackPressed directly, which does not go through onKeyDown, so
                // it closes the screen at once instead of stepping back through the web history.
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        // The custom title view is shown and the default title and up arrow are hidden, so
        // actionbar_title is the only heading.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    private void init() {
        webView = (WebView) findViewById(R.id.webViewCode);
        // Both settings are applied before loadUrl, so the first load already runs with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this screen, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constant.HSN_SAC_CODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes back through the visited pages first
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
