/*
 * Inflates the shared title-bar layout into the given container and drives its back, title and
 * right views. In the normal style, callers set the title, right button and back action. The batch
 * style relabels back as cancel and makes the right view toggle select-all and deselect-all
 * through BatchCallback. updateTitle redraws the selected count and toggle label and must be
 * called again after selection changes. It does nothing outside the batch style, so setStyle must
 * come before setBatchCallback for the first refresh.
 */
package net.brinetia.fzair.util.checkbox;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brinetia.fzair.R;

/**
 * 把标题栏填入页面的 top_bar 容器，与 BottomBarImpl 成对使用
 */
public class TopBarHelper implements TopBar {

    private final TextView backView;
    private final TextView titleView;
    private final TextView rightView;
    private TopBarStyle style = TopBarStyle.TOP_BAR_NOTMAL_STYLE;
    private BatchCallback batchCallback;

    public TopBarHelper(final Activity activity, LinearLayout topBar) {
        // The container is cleared first, so building a helper twice on one container does not
        // stack two bars.
        topBar.removeAllViews();
        LayoutInflater.from(activity).inflate(R.layout.layout_top_bar, topBar);
        backView = (TextView) topBar.findViewById(R.id.back);
        titleView = (TextView) topBar.findViewById(R.id.title);
        rightView = (TextView) topBar.findViewById(R.id.topview_right);
        // The default back action finishes the activity until setBackListener replaces it.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setStyle(TopBarStyle style) {
        this.style = style;
        boolean batch = style == TopBarStyle.TOP_BAR_BATCH_EDIT_STYLE;
        // The batch style changes only the back label; its click still does whatever was last set,
        // finishing the activity by default.
        backView.setText(batch ? R.string.topbar_cancel : R.string.topbar_back);
        // Leaving the batch style keeps this toggle listener; only setRightButton replaces it.
        if (batch) {
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (batchCallback == null) {
                        return;
                    }
                    // Decides from the counts at tap time and does not call updateTitle, so the
                    // labels change only when updateTitle runs again.
                    if (isAllSelected()) {
                        batchCallback.onDeselectAll();
                    } else {
                        batchCallback.onSelectAll();
                    }
                }
            });
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightView.setText(text);
        rightView.setOnClickListener(listener);
    }

    public void setBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setBatchCallback(BatchCallback callback) {
        // Refreshes at once, which takes effect only if the batch style is already set.
        batchCallback = callback;
        updateTitle();
    }

    /**
     * 批量样式下按已选数量刷新标题与全选按钮
     */
    public void updateTitle() {
        if (style != TopBarStyle.TOP_BAR_BATCH_EDIT_STYLE || batchCallback == null) {
            return;
        }
        // topbar_selected is a format string filled with the selected count.
        titleView.setText(titleView.getContext().getString(R.string.topbar_selected, batchCallback.getSelectedCount()));
        rightView.setText(isAllSelected() ? R.string.topbar_deselect_all : R.string.topbar_select_all);
    }

    private boolean isAllSelected() {
        // A zero total is never all selected, so an empty list offers select all; 3 of 3 counts as
        // all, 2 of 3 does not, and a count above the total also counts as all.
        return batchCallback.getTotalCount() > 0 && batchCallback.getSelectedCount() >= batchCallback.getTotalCount();
    }
}
