/*
 * Loads the shop page at WebUrlConfig.BASEURL plus SHOP_PATH in a WebView with JavaScript on, and
 * keeps link navigation inside the view. Load progress is mirrored in a progress bar. Back steps
 * through the WebView history before leaving, and the WebView is destroyed with the activity.
 */
package com.evralix.mvp_view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evralix.config.WebUrlConfig;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;

/**
 * The maker's shop page (on the back end's host) in a WebView; Back goes back in the page first.
 */
public class GduShopActivity extends BaseActivity {

    /** Path of the shop page under WebUrlConfig.BASEURL. */
    public static final String SHOP_PATH = "/shop";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public int getContentView() {
        return R.layout.activity_gdu_shop;
    }

    @Override
    public void findViews() {
        webView = (WebView) findViewById(R.id.wv_gdu_shop);
        progressBar = (ProgressBar) findViewById(R.id.pb_gdu_shop);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_GduShop));
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown only while progress is below 100; at 100 it is set to GONE and
                // takes no layout space.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(WebUrlConfig.BASEURL + SHOP_PATH);
    }

    @Override
    public void initLisenter() {
    }

    @Override
    public void onBackPressed() {
        // canGoBack is true once a link inside the page has been followed; Back closes the screen
        // only when that history is empty.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // destroy frees the WebView before the base onDestroy runs.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
