/*
 * VerifyCodeDialog that adapts its callbacks to StatusListener: confirm passes the entered code to
 * onConfirm, and cancel calls onCancel.
 */
package com.zennenor.android.custom;

import android.app.Activity;

/**
 * 下单时的验证码对话框，即VerifyCodeDialog
 */
public class StatusDialog extends VerifyCodeDialog {

    public StatusDialog(Activity activity, String sta, String actionText) {
        super(activity, sta, actionText);
    }

    /**
     * Replaces any OnVerifyListener set earlier; listener must not be null, because it is called
     * without a check.
     */
    public void setListener(final StatusListener listener) {
        setOnVerifyListener(new OnVerifyListener() {
            @Override
            public void onVerify(String code) {
                listener.onConfirm(code);
            }

            @Override
            public void onRefresh() {
                listener.onCancel();
            }
        });
    }

    public interface StatusListener {
        void onConfirm(String vcode);

        void onCancel();
    }

}
