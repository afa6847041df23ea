/*
 * Shows a screen with a share entry; each tap builds a ShareDialog from a fixed title, message
 * text, download link and the launcher icon, then shows it.
 */
package net.brinetia.fzair.my;

import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.media.UMImage;

import app.share.ShareDialog;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;

/**
 * 分享此应用
 */
public class ShareFZAirActivity extends BaseHasTopActivity {

    private TextView shareText;

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.friend_share, -1, false);
        return R.layout.activity_share_fzair;
    }

    @Override
    protected void initViews() {
        shareText = (TextView) findViewById(R.id.tv_share);
        // A new dialog is created on every tap, so nothing is kept between shares.
        shareText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 构造分享内容
                ShareDialog shareDialog = new ShareDialog(
                        ShareFZAirActivity.this,
                        "示例出行客户端",
                        "示例出行客户端，随时随地订机票，航班动态随时晓，值机在线办，还有更多精彩服务，大家赶快下载体验吧！客户端下载地址：http://www.carrier.example/",
                        "http://a.app.qq.com/o/simple.jsp?pkgname=net.brinetia.fzair",
                        new UMImage(getApplicationContext(), R.drawable.ic_launcher));
                shareDialog.show();
            }
        });
    }
}
