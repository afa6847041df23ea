/*
 * Dialog that shows a server prompt, an image code fetched from the server and an input field, and
 * reports the result to up to two listeners. The image loads when the dialog is built and again on
 * each tap, and the shared ImageLoader is set up with defaults if it has not been yet. Confirm
 * passes the trimmed input to each listener that is set, and cancel notifies each that is set;
 * either button then dismisses, while tapping the image does not. Because the dialog is not
 * cancelable, only the buttons close it.
 */
package com.zennenor.android.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.constant.AppConstants;
import net.brinetia.fzair.R;
import net.brinetia.fzair.util.AppUtil;

/**
 * 图形验证码对话框：显示服务端返回的提示，输入验证码后重新提交；取消则不带验证码重新提交
 */
public class VerifyCodeDialog implements View.OnClickListener {

    private CustomDialog dialog;
    private Context context;
    private EditText codeEdit;
    private ImageView codeImage;
    private VerifyCodeListener verifyCodeListener;
    private OnVerifyListener onVerifyListener;

    public VerifyCodeDialog(Context context, String sta, String actionText) {
        this.context = context;
        // context has to be an Activity, or this cast throws ClassCastException.
        dialog = new CustomDialog((Activity) context, R.layout.dialog_verify_code, R.style.normal_theme_dialog);
        ((TextView) dialog.findViewById(R.id.tv_verify_prompt)).setText(sta);
        codeEdit = (EditText) dialog.findViewById(R.id.et_verify_code);
        codeImage = (ImageView) dialog.findViewById(R.id.img_verify_code);
        Button confirmButton = (Button) dialog.findViewById(R.id.btn_confirm);
        confirmButton.setText(actionText);
        confirmButton.setOnClickListener(this);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        codeImage.setOnClickListener(this);
        dialog.setCancelable(false);
        loadCodeImage();
    }

    private void loadCodeImage() {
        // Address built from the app's own server base and IMAGE_CODE_URL.
        String url = AppUtil.ownServerUrl(context, AppConstants.IMAGE_CODE_URL);
        // Sets up the global loader only when nothing has yet, so an existing configuration is
        // kept.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        // No caching, so every load fetches a new code.
        ImageLoader.getInstance().displayImage(url, codeImage, new DisplayImageOptions.Builder().build());
    }

    public void show() {
        dialog.show();
    }

    /**
     * Two overloads take different listener types and store them in separate fields, so both can
     * be set and both are called.
     */
    public void setOnVerifyListener(VerifyCodeListener listener) {
        this.verifyCodeListener = listener;
    }

    public void setOnVerifyListener(OnVerifyListener listener) {
        this.onVerifyListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_verify_code:
                loadCodeImage();
                // return skips the dismiss below, so the dialog stays open while the image
                // reloads.
                return;
            case R.id.btn_confirm:
                // Trimmed, so surrounding spaces are dropped; an empty input is still reported.
                String code = codeEdit.getText().toString().trim();
                if (verifyCodeListener != null) {
                    verifyCodeListener.onVerified(code);
                }
                if (onVerifyListener != null) {
                    onVerifyListener.onVerify(code);
                }
                break;
            case R.id.btn_cancel:
                if (verifyCodeListener != null) {
                    verifyCodeListener.onCancelled();
                }
                if (onVerifyListener != null) {
                    // On the OnVerifyListener side, cancel is reported as onRefresh.
                    onVerifyListener.onRefresh();
                }
                break;
            default:
                break;
        }
        // Reached after confirm, after cancel and for any other view id.
        dialog.dismiss();
    }

    public interface VerifyCodeListener {
        void onVerified(String code);

        void onCancelled();
    }

    public interface OnVerifyListener {
        void onVerify(String code);

        void onRefresh();
    }

}
