/*
 * Shows a real-name boarding reminder dialog with edit, pay and close actions, and reports edit
 * and pay to the OnHintActionListener passed to the constructor. The content view is set before
 * bindViews runs, because findViewById only finds views once that layout is in place.
 */
package net.brinetia.fzair.my.order;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brinetia.fzair.R;

/**
 * 实名登机提示弹窗
 */

public class RealnameHintDialog extends Dialog {

    private Context context;

    /**
     * Called with no null check on edit and pay, so callers must pass a listener.
     */
    private OnHintActionListener listener;

    public RealnameHintDialog(Context context, OnHintActionListener listener) {
        super(context, R.style.Theme_dialog);
        this.context = context;
        this.listener = listener;
        setContentView(R.layout.dialog_realname_hint);
        bindViews();
    }

    private TextView tvEdit;
    private TextView tvPay;
    private ImageView imgClose;

    private void bindViews() {
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        imgClose = (ImageView) findViewById(R.id.img_close);

        tvEdit.setOnClickListener(clickListener);
        tvPay.setOnClickListener(clickListener);
        imgClose.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Edit and pay notify the listener before dismissing, so each callback runs while the
            // dialog is still showing; close only dismisses and sends no callback.
            switch (v.getId()) {
                case R.id.tv_edit:
                    listener.onEditClick();
                    dismiss();
                    break;
                case R.id.tv_pay:
                    listener.onPayClick();
                    dismiss();
                    break;
                case R.id.img_close:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * The two actions a host handles; each click on edit or pay fires its callback once and then
     * dismisses the dialog.
     */
    public interface OnHintActionListener {

        public void onEditClick();

        public void onPayClick();
    }
}
