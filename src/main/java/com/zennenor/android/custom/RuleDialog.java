/*
 * Shows a bottom-anchored dialog that displays a web page. The constructor builds the dialog at
 * once, looks up its views, configures the WebView and loads the URL, so a new RuleDialog is
 * already visible; setTitle and setCallback only take effect after that. Clicked links stay inside
 * the WebView, except tel: links, which open in the system phone app. The close icon steps back
 * through the page history before it dismisses the dialog.
 */
package com.zennenor.android.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.util.AppUtils;
import net.brinetia.fzair.util.ScreenUtil;

public class RuleDialog implements View.OnClickListener{
    // 对话框外层View
    private CustomDialog dialog;
    //网页地址
    private String url;
    //回调接口
    private ConfirmListener callback;
    private Context context;
    private WebView webView ;
    private ImageView closeButton;
    private TextView titleText;

    /**
     * context must be an Activity, because showDialog casts it when building the CustomDialog.
     */
    public RuleDialog(Context context, String url) {
        this.url = url;
        this.context = context;
        showDialog();
    }

    private void showDialog() {
        int width = ScreenUtil.getScreenWidth(context);
        // The dialog is full screen width and 60% of screen height, cast to int; on a 1920 px tall
        // screen, 0.6*1920 = 1152 px.
        int height = (int) (0.6*ScreenUtil.getScreenHeight(context));
        dialog = new CustomDialog((Activity) context, R.layout.dialog_web_layout, R.style.normal_theme_anim_dialog,width,height,0,0,Gravity.BOTTOM);
        closeButton = (ImageView) dialog.findViewById(R.id.img_close);
        webView = (WebView)dialog.findViewById(R.id.wv_content);
        titleText = (TextView)dialog.findViewById(R.id.tv_rule_title);
    	configureWebView(webView);

        //按钮点击事件监听
        closeButton.setOnClickListener(this);
        dialog.show();

    }

    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置webview支持javascript加载
        webSettings.setJavaScriptEnabled(true);
        //设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        //启用DOM storage API
        webSettings.setDomStorageEnabled(true);
        //在WebView中不显示缩放控件
        webSettings.setDisplayZoomControls(false);
        //自动添加UA
        String oldUA = webSettings.getUserAgentString();
        // Appends a space, a fixed token and the app version name to the default user agent, so
        // the loaded page can recognise requests from this app.
        webSettings.setUserAgentString(oldUA + " LuckyAir/" + AppUtils.getVersionName(context));
        //启用数据库
        webSettings.setDatabaseEnabled(true);
        webView.loadUrl(url);
        //当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则返回true,否则返回false。
    	webView.setWebViewClient(new WebViewClient() {
    	    @Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	        // 点击电话直接打开系统电话app
    	        if (url.startsWith("tel:")) {
    	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	            context.startActivity(intent);
    	            return true;
    	        }
    	        // Every other URL loads in this same WebView; because both branches return true,
    	        // the WebView's default handling never runs.
    	        view.loadUrl(url);
    	        return true;
    	    }

    	    //当WebView需要重新发送请求前会回调此方法告知应用程序，应用程序通过dontResend和resend消息来选择不发送数据还是继续发送数据
    	    @Override
    	    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
    	        // Always resends the form data, so reloading a page reached by POST submits it
    	        // again without asking.
    	        resend.sendToTarget();
    	    }
    	});

    }

    public void setCallback(ConfirmListener listener) {
        this.callback = listener;
    }

    public void setTitle(String title)
    {
    	// titleText is null if the layout has no view with that id; the title is then ignored.
    	if (titleText!=null)
    	{
    		// Both null and empty titles fall back to the default prompt text.
    		if(TextUtils.isEmpty(title)){
        		title = "提示";
        	}
    		titleText.setText(title);
    	}
    	
    }

    /**
     * 回调接口
     */
    public interface ConfirmListener {
        public void onConfirm();
    }

    /**
     * 按钮点击事件监听
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                // Close first walks back through the pages opened inside the dialog and dismisses
                // only when no history is left. For example, after following two links, it takes
                // three taps to close.
                if (webView.canGoBack())
                {
                	webView.goBack();
                }else{
                	dialog.dismiss();	
                }
                
                break;
            case R.id.tv_cancel:
                dialog.cancel();
                break;
            case R.id.tv_confirm:
                // callback is optional; without one, confirm just dismisses the dialog.
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
