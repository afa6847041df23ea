/*
 * Shows a page with two tappable rows: the first opens a fixed web link in a viewer, and the
 * second shows a dialog whose confirm button copies a fixed account string to the clipboard.
 * onClick handles the row taps and the dialog's buttons, because the activity also listens to
 * those buttons. The weixinDialog field is shared between the case that creates the dialog and the
 * cases that dismiss it. A private payment-test request posts to the HTTP client, and onSuccess
 * runs the Alipay PayTask on a new thread with the response's "result" string.
 */
package net.brinetia.fzair.my;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zennenor.android.custom.CustomDialog;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.AppUtil;
import net.brinetia.fzair.util.JsonUtil;

import org.json.JSONObject;

/**
 * 关注我们
 */
public class AttentionFZAirActivity extends BaseHasTopActivity implements View.OnClickListener{
    private RelativeLayout weiboLayout,weixinLayout;
    private CustomDialog weixinDialog;

    @Override
    protected int getLayoutResId() {
        // Sets the top bar title as a side effect before the layout id is returned.
        setTopTitle(R.string.attention_fzair,-1,false);
        return R.layout.activity_attention_fzair;
    }

    @Override
    protected void initViews() {
        weiboLayout= (RelativeLayout) findViewById(R.id.rlt_weibo);
        weixinLayout= (RelativeLayout) findViewById(R.id.rlt_weixin);
        weiboLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
    }

    /**
     * 控件点击事件响应
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Builds an ACTION_VIEW intent for a fixed web URI, so the system picks the app that
            // opens it.
            case R.id.rlt_weibo:
                Intent intent=new Intent();
                intent.setData(Uri.parse("http://weibo.com/example"));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
                break;
            case R.id.rlt_weixin:
                // A new dialog is built on every tap of this row. Its buttons use this activity as
                // their listener, so their clicks come back into this switch as the tv_cancel and
                // tv_confirm cases.
                weixinDialog=new CustomDialog(this, R.layout.layout_fzair_weixin_dialog,R.style.normal_theme_dialog);
                TextView cancel= (TextView) weixinDialog.findViewById(R.id.tv_cancel);
                TextView confirm= (TextView) weixinDialog.findViewById(R.id.tv_confirm);
                weixinDialog.show();
                cancel.setOnClickListener(this);
                confirm.setOnClickListener(this);
                break;
            // These two cases rely on weixinDialog having been set by the rlt_weixin case. Their
            // buttons exist only inside that dialog.
            case R.id.tv_cancel:
                weixinDialog.dismiss();
                break;
            case R.id.tv_confirm:
                // Copies the fixed account string first, then closes the dialog.
                AppUtil.copyToClipboard(this,"example-account");
                weixinDialog.dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Posts an empty JSON object to the "PaymentAction_payTest" action through the base class's
     * HTTP client.
     */
    private void requestPayTest() {
        JSONObject jo=new JSONObject();
        getHttpClient().post(this,"PaymentAction_payTest",jo);
    }
    /**
     * 重写请求成功的回调接口
     */
    @Override
    public void onSuccess(JSONObject result) {
        super.onSuccess(result);
        // Reads the "result" field from the response. It is final so the anonymous Runnable below
        // can capture it as the order string for PayTask.pay.
        final String payResult = JsonUtil.getString(result, "result");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(AttentionFZAirActivity.this);
                // 调用支付接口
                alipay.pay(payResult, true);
            }
        };
        // 在子线程中调用
        new Thread(payRunnable).start();
    }
}
