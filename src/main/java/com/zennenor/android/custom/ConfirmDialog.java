/*
 * Builds and immediately shows a confirm/cancel dialog whose HTML-formatted message is aligned
 * before its first draw, based on its line count. The constructor stores the context, text and
 * listener, then calls setupDialog. That method creates the window, looks up its views, wires
 * three click handlers and shows the dialog, so every public setter acts on a dialog that is
 * already on screen. Confirm and cancel each notify the listener before dismissing; the close icon
 * only dismisses.
 */
package com.zennenor.android.custom;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.brinetia.fzair.R;

/**
 * 确认/取消弹框控件
 *
 */
public class ConfirmDialog {

    private CustomDialog dialog;

    private Context context;
    private String content;
    private ConfirmListener listener;

    private TextView contentText;

    private Button confirmButton;
    private Button cancelButton;

    private ImageView closeImage;

    private View bottomLine;

    /**
     * Stays false until setContentGravity is called, and nothing resets it afterwards.
     */
    private boolean contentGravitySet;

    public ConfirmDialog(Context context, String content, ConfirmListener listener) {
        this.context = context;
        this.content = content;
        this.listener = listener;

        this.setupDialog();
    }

    private void setupDialog() {
        // The context is cast to Activity, so a non-Activity context fails here with
        // ClassCastException; the three-argument CustomDialog sizes the window to five sixths of
        // the screen width.
        dialog = new CustomDialog((Activity) context, R.layout.dialog_confirm_layout, R.style.normal_theme_dialog);

        contentText = (TextView) dialog.findViewById(R.id.tv_tip_content);
        // Lets the text view scroll its content when the message has more lines than the view can
        // show.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

        confirmButton = (Button) dialog.findViewById(R.id.btn_confirm);
        cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

        closeImage = (ImageView) dialog.findViewById(R.id.img_close);

        bottomLine = dialog.findViewById(R.id.view_buttom_line);

        contentText.setText(Html.fromHtml(content));

        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the check runs once; a gravity chosen through setContentGravity
                // is not overridden.
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                if (contentGravitySet) {
                    return true;
                }
                // A message that wraps, for example to three lines, is left-aligned, and a single
                // line is centered. Returning false cancels this draw pass so the frame is drawn
                // again with the new gravity.
                if (contentText.getLineCount() > 1) {
                    contentText.setGravity(Gravity.LEFT);
                } else {
                    contentText.setGravity(Gravity.CENTER);
                }
                return false;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must not be null. Dismissing through the close icon or the back key
                // never reaches it.
                listener.onConfirm();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dialog.dismiss();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setConfirmTextColor(int color) {
        // The argument is a color resource id resolved through the context's resources, not a
        // packed ARGB value.
        confirmButton.setTextColor(context.getResources().getColor(color));
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setCancelVisibility(int visibility) {
        // The divider is toggled with the cancel button so no stray separator remains when cancel
        // is hidden.
        cancelButton.setVisibility(visibility);
        bottomLine.setVisibility(visibility);
    }

    public void setCloseVisibility(int visibility) {
        closeImage.setVisibility(visibility);
    }

    public void setContentGravity(int gravity) {
        // Called before the first draw, this wins over the automatic left/center choice; called
        // later, it still applies the gravity directly.
        contentGravitySet = true;
        contentText.setGravity(gravity);
    }

    public void setCancelable(boolean b) {
        // Governs both the back key and taps outside the window.
        dialog.setCancelable(b);
        dialog.setCanceledOnTouchOutside(b);
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

}
