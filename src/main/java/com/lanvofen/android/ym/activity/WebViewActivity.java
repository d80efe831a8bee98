/*
 * Shows a web page in a WebView with JavaScript on, taking the title and address from the "title"
 * and "url" extras. A missing title becomes an empty one, and an empty address loads nothing. Back
 * walks the page history before it leaves the screen.
 */
package com.lanvofen.android.ym.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.BaseActivity;

/**
 * 网页界面：标题取 extra "title"，网页地址取 extra "url"
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        initTitleBar(title == null ? "" : title);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
