/*
 * Shows a web page in an embedded WebView, taking the address from the fragment arguments under
 * the key "url". initViews finds the views, configures the WebView and its clients, loads the
 * page, and then registers a back-key listener with the hosting activity. That listener steps back
 * through web history before handing the key to the activity. The WebViewClient keeps link
 * navigation inside this view, hands tel: links to another activity, cancels loads that hit
 * certificate errors, and shows the return bar only when there is history to go back to. The
 * status bar is tinted on setup and again whenever the fragment is shown.
 */
package net.brinetia.fzair;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import net.brinetia.fzair.base.BaseFragment;

public class FZAirPlayerFragment extends BaseFragment implements View.OnClickListener {
    private WebView webView;
    private RelativeLayout returnLayout;
    private RelativeLayout topBar;
    private String url;
    public BackPressListener backPressListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void initViews(View view) {

        webView = (WebView) view.findViewById(R.id.web_view);
        returnLayout = (RelativeLayout) view.findViewById(R.id.rlt_return);
        topBar = (RelativeLayout) view.findViewById(R.id.rlt_topbar);
        returnLayout.setOnClickListener(this);
        // The return button starts hidden; onPageFinished reveals it once the page history allows
        // going back.
        returnLayout.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If no arguments bundle was supplied, url stays null when it is passed to loadUrl
            // below.
            url = (String) bundle.get("url");
        }
        // Settings and clients are installed before loadUrl so that they already govern the first
        // page load.
        configureWebView();
        webView.loadUrl(url);
        // The cast requires the host to be a MainFragmentActivity, and any other host throws
        // ClassCastException; getActivity returns null while the fragment is detached, hence the
        // check below.
        final MainFragmentActivity activity = (MainFragmentActivity) getActivity();

        if (activity != null) {
            // Back key navigates the web history first, then falls back to the activity
            activity.setBackPressListener(new BackPressListener() {
                @Override
                public void onBackPressed() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        activity.performDefaultBack();
                    }

                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-tints only when the fragment becomes visible again, and only after the base class has
        // created statusBarTint.
        if (!hidden && statusBarTint != null) {
            statusBarTint.titleBar(topBar).statusBarColor(getResources().getColor(R.color.red_bg)).init();
        }
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        statusBarTint.titleBar(topBar).statusBarColor(getResources().getColor(R.color.red_bg)).init();
    }


    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置属性, 使WebView可以缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);//支持H5 localStorage
        if (Build.VERSION.SDK_INT >= 21) {
            // Blocks http subresources on https pages; the SDK check is needed because this setter
            // does not exist below API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // These window settings apply to the whole hosting activity, not only to this fragment.
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        webSettings.setJavaScriptEnabled(true);//支持与JS交互
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);       //支持自动加载图片
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         // Phone links are handed to the dialer
                                         if (url.startsWith("tel:")) {
                                             Intent intent = new Intent(
                                                     Intent.ACTION_VIEW,
                                                     Uri.parse(url));
                                             startActivity(intent);
                                             return true;
                                         }
                                         // Loads every non-tel link in this same view, and
                                         // returning true stops the system from opening another
                                         // app for it.
                                         view.loadUrl(url);
                                         return true;
                                     }

                                     @Override
                                     public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                                         // Reloading a page that came from a form post resends
                                         // that data without asking the user.
                                         resend.sendToTarget();
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         super.onPageFinished(view, url);
                                         // Switches the view to a hardware layer after each
                                         // finished page.
                                         webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                         // For example, after the user follows one link canGoBack
                                         // is true and the bar appears; going back to the first
                                         // page hides it again.
                                         if (webView.canGoBack()) {
                                             returnLayout.setVisibility(View.VISIBLE);
                                         } else {
                                             returnLayout.setVisibility(View.GONE);
                                         }
                                     }

                                     @Override
                                     public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                         // Any certificate error stops the load, so a page with a
                                         // bad certificate is never shown.
                                         handler.cancel();
                                     }

                                 }

        );
        webView.setWebChromeClient(new WebChromeClient());
        webView.goBack();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlt_return:
                // The guard turns a tap with no history into a no-op.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
        }
    }

}
