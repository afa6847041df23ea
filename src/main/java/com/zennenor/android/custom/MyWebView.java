/*
 * Activity that shows a page in a WebView and takes the header title and the page address from the
 * Intent extras title and url. JavaScript and DOM storage are enabled. tel: links open the dialer
 * instead of loading. Both the back arrow and the back key step back through page history before
 * closing the screen.
 */
package com.zennenor.android.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.brinetia.fzair.R;

/**
 * 通用网页，Intent附带title和url
 */
public class MyWebView extends Activity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_webview);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.img_back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 电话链接交给拨号界面，其它链接在本页打开
                if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    // true tells the WebView the link is handled, so it does not try to load the
                    // tel: address itself.
                    return true;
                }
                // false lets the WebView load the link in this page.
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view using this listener, so every click here means back.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
