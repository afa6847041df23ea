/*
 * Dialog that shows the popup_loading layout, with an optional theme.
 */
package com.zennenor.android.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import net.brinetia.fzair.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the parent's onCreate runs, and is inflated without a
        // parent, so its root layout parameters are ignored.
        this.setContentView(this.getLayoutInflater().inflate(R.layout.popup_loading, null));

        super.onCreate(savedInstanceState);
    }

}
