/*
 * Shows a recruitment notice page in a WebView, with a sign-up button whose label and clickability
 * follow the status passed in the starting intent. initViews reads the intent extras and sets up
 * the button, then configures the WebView, then loads the passed URL. The resumed flag read there
 * later decides whether actionSignUp opens the form or the result screen. The nested web client
 * shares the activity's webView and webSettings: it handles dial links, consumes share links,
 * unblocks images once a page finishes, and blanks the view on load errors.
 */
package net.brinetia.fzair.recruitment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;

public class RecruitNotice extends BaseHasTopActivity {
    private WebView webView;
    private WebSettings webSettings;
    private Button signUpButton;
    private String status;
    private String recruitId;
    private String url;
    /**
     * Read from the intent, defaulting to false when absent; it picks the label in the open state
     * and which screen actionSignUp starts.
     */
    private boolean resumed;


    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.recruit_notice, -1, false);
        return R.layout.activity_recruit_notice;
    }

    @Override
    protected void initViews() {
        readIntentExtras();
        configureWebView();
        webView.loadUrl(url);
    }

    private void configureWebView() {
        // Runs from initViews after readIntentExtras, which must come first because it reads the
        // "url" extra that initViews then loads into this view.
        webView = (WebView) findViewById(R.id.web_view);
        webView.clearCache(true);
        webView.clearHistory();
        webSettings = webView.getSettings();
        webSettings.setUserAgentString("Weidang");
        // Images stay blocked while the page loads; onPageFinished lifts the block so they are
        // fetched only after the page has finished.
        webSettings.setBlockNetworkImage(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new NoticeWebClient());
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

    }

    private void readIntentExtras() {
        signUpButton = (Button) findViewById(R.id.btn_sign_up);
        status = getIntent().getStringExtra("status");
        recruitId = getIntent().getStringExtra("EXTRA_ID");
        url = getIntent().getStringExtra("url");
        resumed = getIntent().getBooleanExtra("resumStatus", false);

        if ("WD".equals(status)) {   //未开始
            signUpButton.setClickable(false);
            signUpButton.setText("即将开始");
            signUpButton.setBackgroundColor(getResources().getColor(R.color.gray_white));
        } else if ("BD".equals(status)) {   //报名中
            signUpButton.setClickable(true);
            if (resumed) {
                signUpButton.setText("查看我的报名信息");
            } else {
                signUpButton.setText("报名");
            }
        } else {   //已结束
            signUpButton.setClickable(false);
            signUpButton.setText("已结束");
            signUpButton.setBackgroundColor(getResources().getColor(R.color.gray_white));
        }
    }

    /**
     * Starts RecruitFormActivity when resumed is false and RecruitResultActivity otherwise,
     * passing recruitId under EXTRA_ID to either. FLAG_ACTIVITY_CLEAR_TOP brings an existing
     * instance of the target forward, removing activities above it, instead of stacking a new one.
     */
    public void actionSignUp(View view) {
        if(!resumed){
            Intent intent = new Intent(this, RecruitFormActivity.class);
            intent.putExtra("EXTRA_ID", recruitId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, RecruitResultActivity.class);
            intent.putExtra("EXTRA_ID", recruitId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    class NoticeWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL itself. Tel links open the
            // dialer with the text after the four-character prefix, so "tel:12345" dials "12345",
            // and shareto links are simply dropped. Other URLs go to the superclass, which lets
            // the WebView load them.
            boolean ret = true;
            if (url.startsWith("tel:")) {
                final String tel = url.substring(4);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + tel));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (url.startsWith("shareto:")) {
                // share links are consumed without loading
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webSettings.setBlockNetworkImage(false);
            super.onPageFinished(view, url);
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the failed page with an empty HTML document through the activity's webView
            // field, the same view this client is attached to.
            webView.loadData("", "text/html", "UTF-8");
        }
    }

}
