/*
 * Notice dialog whose constructor only stores the context and strings. Each show call builds and
 * displays a new CustomDialog at two thirds of the screen width, and its single confirm view
 * dismisses it.
 */
package com.zennenor.android.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.util.ScreenUtil;

/**
 * 提示对话框
 *
 */
public class HintDialog {
    private CustomDialog dialog;
    private Context context;

    private String title;
    private String content;

    /**
     * 构造一弹出层
     */
    public HintDialog(Context context, String title, String content) {
        this.context = context;
        this.title = title;
        this.content = content;
    }

    /**
     * 显示弹出层
     */
    public void show() {
        // 屏幕宽度的4/6
        int width = ScreenUtil.getScreenWidth(context) * 4 / 6;
        // The context must be an Activity because CustomDialog needs the cast; for example, a
        // 1080-pixel-wide screen gives 1080 * 4 / 6 = 720.
        dialog = new CustomDialog((Activity) context, R.layout.dialog_hint, R.style.normal_theme_dialog, width);
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_hint_title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_dialog_hint_content);

        // The title view gets a fixed string from the code, while the content view shows the
        // stored content.
        tv_title.setText("\u63a8\u9001\u901a\u77e5");
        tv_content.setText(content);
        tv_confirm.setOnClickListener(confirmClickListener);
        dialog.show();
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_confirm:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

}
