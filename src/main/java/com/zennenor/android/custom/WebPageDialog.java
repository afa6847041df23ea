/*
 * Shows a centred dialog that loads the given URL in a WebView, with a confirm button that closes
 * it. The constructor does all the work in order: it sizes the dialog from the screen, configures
 * the WebView, starts loading the URL, shows the dialog and then registers the button listener.
 */
package com.zennenor.android.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import net.brinetia.fzair.R;
import net.brinetia.fzair.util.ScreenUtil;

public class WebPageDialog implements View.OnClickListener {

    private CustomDialog dialog;
    private Context context;
    private WebView webView;
    private Button confirmButton;
    private String url;

    /**
     * context must be an Activity, because showDialog casts it.
     */
    public WebPageDialog(@NonNull Context context, String url) {
        this.context = context;
        this.url = url;
        showDialog();
    }

    private void showDialog() {
        // The dialog is 80% of screen width and 65% of screen height; on a 1080×1920 screen that
        // gives 864×1248 px after truncation to int.
        int width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
        int height = (int) (ScreenUtil.getScreenHeight(context) * 0.65);
        dialog = new CustomDialog((Activity) context, R.layout.dialog_webview_layout, R.style
                .theme_dialog, width, height, 0, 0, Gravity.CENTER);

        webView = (WebView) dialog.findViewById(R.id.web_view);
        confirmButton = (Button) dialog.findViewById(R.id.bt_confirm);
        configureWebView(webView);
        webView.loadUrl(url);
        dialog.show();
        confirmButton.setOnClickListener(this);
    }

    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Local file URLs may be loaded, but scripts in pages loaded from file URLs cannot reach
        // other file or web origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 在 Lollipop 及以上，禁止在安全环境（https）中载入非安全内容（http）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setVerticalScrollBarEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the confirm button is given this listener; it simply closes the dialog.
            case R.id.bt_confirm:
                dialog.dismiss();
                break;

        }
    }

}
