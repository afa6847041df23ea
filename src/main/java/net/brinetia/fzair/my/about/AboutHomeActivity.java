/*
 * Runs the about screen with three rows: one calls the service phone through PhoneCallHelper, one
 * opens a web page with ACTION_VIEW, and one shows a custom dialog whose buttons cancel or copy an
 * account name. A single onClick handles both the rows and the dialog's two buttons, because the
 * activity registers itself as their listener when the dialog is created. The weixinDialog field
 * carries the dialog from the case that creates it to the cases that dismiss it.
 */
package net.brinetia.fzair.my.about;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.CustomDialog;
import com.zennenor.android.custom.PhoneCallHelper;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.AppUtil;

/**
 * 关于我们主页
 */
public class AboutHomeActivity extends BaseHasTopActivity implements
		View.OnClickListener {

	private RelativeLayout servicePhoneLayout, sinaWeiboLayout, wechatLayout;
    private TextView servicePhoneText;
    /**
     * Holds the most recent dialog so the cancel and copy cases can dismiss it. It stays null
     * until the dialog row is tapped, and those buttons only exist after that.
     */
    private CustomDialog weixinDialog;

	@Override
	protected int getLayoutResId() {
        setTopTitle(R.string.about_us, -1, false);
		return R.layout.activity_about_fzair;
	}

	@Override
	protected void initViews() {
        servicePhoneLayout = (RelativeLayout) findViewById(R.id.rlt_service_phone);
        servicePhoneText = (TextView) findViewById(R.id.tv_service_phone);
        sinaWeiboLayout = (RelativeLayout) findViewById(R.id.rlt_sina_weibo);
		wechatLayout = (RelativeLayout) findViewById(R.id.rlt_wechat);
        servicePhoneLayout.setOnClickListener(this);
        sinaWeiboLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_service_phone:
            new PhoneCallHelper().call(this);
			break;
		case R.id.rlt_sina_weibo:
            // An ACTION_VIEW intent with an http Uri is handled by whichever app opens web links.
            // If no app can, startActivity throws ActivityNotFoundException.
            Intent intent = new Intent();
            intent.setData(Uri.parse("http://weibo.com/examplecarrier"));//Url 就是你要打开的网址
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent); //启动浏览器
			break;
		case R.id.rlt_wechat:
            // A fresh dialog is built on each tap and replaces the field. The button listeners are
            // attached right after show().
            weixinDialog = new CustomDialog(AboutHomeActivity.this,
                    R.layout.layout_fzair_weixin_dialog,
                    R.style.normal_theme_dialog);
            TextView cancelText = (TextView) weixinDialog.findViewById(R.id.tv_cancel);
            TextView copyText = (TextView) weixinDialog.findViewById(R.id.tv_confirm);
            weixinDialog.show();
            cancelText.setOnClickListener(this);
            copyText.setOnClickListener(this);
			break;
        case R.id.tv_cancel:
            weixinDialog.dismiss();
            break;
        case R.id.tv_confirm:
            // Copies the fixed account string to the clipboard, then closes the dialog.
            AppUtil.copyToClipboard(AboutHomeActivity.this, "example-carrier");
            weixinDialog.dismiss();
            break;
		}

	}
}
