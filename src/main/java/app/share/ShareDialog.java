/*
 * Shows a bottom-aligned sheet with the share title, the text and three actions. Send builds a
 * plain-text ACTION_SEND intent with the content and link and opens the system chooser. Copy puts
 * the link on the clipboard. Every click, cancel included, then dismisses the dialog.
 */
package app.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.media.UMImage;

import net.brinetia.fzair.R;
import net.brinetia.fzair.util.AppUtil;

/**
 * 分享面板（代替友盟分享面板）：发给好友走系统分享，或复制下载链接
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final String title;
    private final String content;
    private final String targetUrl;

    public ShareDialog(Activity activity, String title, String content, String targetUrl, UMImage image) {
        // The Activity is kept so the chooser can be started from it.
        super(activity, R.style.theme_dialog);
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        setContentView(R.layout.dialog_share);
        getWindow().setGravity(Gravity.BOTTOM);
        ((TextView) findViewById(R.id.tv_share_title)).setText(title);
        ((TextView) findViewById(R.id.tv_share_content)).setText(content);
        findViewById(R.id.tv_share_send).setOnClickListener(this);
        findViewById(R.id.tv_share_copy).setOnClickListener(this);
        // Cancel needs no branch in onClick, because every click falls through to dismiss.
        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share_send) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            // Subject and text both go into the intent, and the receiving app decides which to
            // use. The link is appended to the content after one space.
            send.putExtra(Intent.EXTRA_TEXT, content + " " + targetUrl);
            activity.startActivity(Intent.createChooser(send, "分享到"));
        } else if (v.getId() == R.id.tv_share_copy) {
            AppUtil.copyToClipboard(activity, targetUrl);
        }
        // Reached for every button, so the sheet closes after sending, copying or cancelling.
        dismiss();
    }
}
