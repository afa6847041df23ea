/*
 * Full-screen text-entry dialog. Each call to show builds a fresh inner Dialog, binds its title,
 * text field, back and confirm views, and sizes it to the whole display. Although the class
 * extends Dialog, show never calls the parent's show, so the visible window is always the inner
 * editDialog. updateContent stores the title and content, which reach the views at once if a
 * window already exists, or when show next binds them.
 */
package com.zennenor.android.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.util.ToastUtil;

public class EditBoxDialog extends Dialog {

    private Context context;

    private String title;
    private String content;

    private Dialog editDialog;
    private ImageView backButton;
    private EditText editText;
    private TextView titleView;
    private TextView confirmView;

    private InputCallback callback;

    public EditBoxDialog(Context context) {
        super(context);

        this.context = context;
    }

    public void updateContent(String title, String content) {
        this.content = content;
        this.title = title;

        // Before the first show the views do not exist yet, so the values are only stored for
        // bindViews to apply.
        if (editDialog != null) {
            editText.setText(content);
            confirmView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        editDialog = new Dialog(this.context, R.style.noTitleDialog);
        editDialog.setContentView(R.layout.dialog_editbox);

        bindViews(editDialog);

        Display display = editDialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = editDialog.getWindow().getAttributes();
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        // Clearing these flags lets the window take focus and receive input-method input for the
        // text field.
        editDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        editDialog.getWindow().setSoftInputMode(6);
        editDialog.getWindow().setAttributes(lp);
        editDialog.getWindow().setWindowAnimations(R.style.dialog_Anim);
        editDialog.show();
    }

    private void bindViews(Dialog dialog) {
        backButton = (ImageView) dialog.findViewById(R.id.back);
        editText = (EditText) dialog.findViewById(R.id.et_editbox_content);
        titleView = (TextView) dialog.findViewById(R.id.title);
        confirmView = (TextView) dialog.findViewById(R.id.topview_right);

        editText.setText(content);
        confirmView.setVisibility(View.VISIBLE);
        titleView.setText(title);

        confirmView.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    editDialog.dismiss();
                    break;
                case R.id.topview_right:
                    // An empty field shows a toast built from the title and keeps the dialog open.
                    // TextUtils.isEmpty counts whitespace as text, so an entry of two spaces is
                    // accepted and passed on.
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        ToastUtil.show(context, title + "\u4e0d\u80fd\u4e3a\u7a7a", 500);
                    } else {
                        // The callback must be set through setCallback before the user confirms.
                        callback.onInput(editText.getText().toString());
                        editDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface InputCallback {
        void onInput(String s);
    }

}
