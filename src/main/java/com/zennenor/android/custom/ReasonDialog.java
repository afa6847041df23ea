/*
 * Builds a dialog with a voluntary or involuntary choice and a remark field, and showWithTitle
 * sets its heading and shows it. Confirm reports 1 when the involuntary button is checked and 0
 * otherwise, together with the remark text, and then dismisses.
 */
package com.zennenor.android.custom;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import net.brinetia.fzair.R;

/**
 * 退订理由选择：0 自愿，1 非自愿，另附备注
 */
public class ReasonDialog {

    private CustomDialog dialog;

    /**
     * listener must not be null, because confirm calls it without a check.
     */
    public ReasonDialog(Activity activity, final ReasonListener listener) {
        dialog = new CustomDialog(activity, R.layout.dialog_reason, R.style.normal_theme_dialog);
        final RadioButton involuntaryRadio = (RadioButton) dialog.findViewById(R.id.rb_involuntary);
        final EditText remarkEdit = (EditText) dialog.findViewById(R.id.et_remark);
        dialog.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than involuntary checked, nothing checked included, yields 0.
                listener.onReasonSelected(involuntaryRadio.isChecked() ? 1 : 0, remarkEdit.getText().toString());
                dialog.dismiss();
            }
        });
    }

    public void showWithTitle(String title) {
        ((TextView) dialog.findViewById(R.id.tv_reason_title)).setText(title);
        dialog.show();
    }

    public interface ReasonListener {
        void onReasonSelected(int reasonId, String remark);
    }

}
