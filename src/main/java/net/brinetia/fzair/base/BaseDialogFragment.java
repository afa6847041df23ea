/*
 * Base for dialogs without a title bar: subclasses give a layout id and set up the inflated view,
 * and the dialog's window is captured when it starts.
 */
package net.brinetia.fzair.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 对话框基类：加载 getLayoutId() 的布局并交给 initViews；onStart 时取得窗口，默认宽度占满、高度随内容
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Window window;
    protected int width = ViewGroup.LayoutParams.MATCH_PARENT;
    protected int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // initViews gets the view before it is returned to the framework and attached.
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window field is null until the first onStart, so subclasses should read it from
        // onStart onward.
        window = getDialog().getWindow();
    }
}
