/*
 * Shows a passenger-information error dialog from dialog_userinfo_error_hint that offers only edit
 * and close. It reuses RealnameHintDialog.OnHintActionListener, but only onEditClick is called
 * from here, so an implementation's onPayClick is never reached through this dialog.
 */
package net.brinetia.fzair.my.order;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brinetia.fzair.R;

/**
 * 消息提示弹窗
 */

public class UserInfoErrorDialog extends Dialog {

    private Context context;

    /**
     * Called with no null check when edit is tapped, so callers must pass a listener.
     */
    private RealnameHintDialog.OnHintActionListener listener;

    public UserInfoErrorDialog(Context context, RealnameHintDialog.OnHintActionListener listener) {
        super(context, R.style.Theme_dialog);
        this.context = context;
        this.listener = listener;
        setContentView(R.layout.dialog_userinfo_error_hint);
        bindViews();
    }

    private TextView tvEdit;
    private ImageView imgClose;
    private TextView unusedText;

    private void bindViews() {
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        imgClose = (ImageView) findViewById(R.id.img_close);

        tvEdit.setOnClickListener(clickListener);
        imgClose.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Edit calls the listener first and then dismisses; close dismisses without any
            // callback.
            switch (v.getId()) {
                case R.id.tv_edit:
                    listener.onEditClick();
                    dismiss();
                    break;
                case R.id.img_close:
                    dismiss();
                    break;
            }
        }
    };
}
