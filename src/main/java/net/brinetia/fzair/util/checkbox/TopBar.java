/*
 * Declares the two title-bar styles and the callback a batch-edit screen implements, so the bar
 * can select or clear all items and read counts.
 */
package net.brinetia.fzair.util.checkbox;

/**
 * 顶部标题栏：普通样式（返回、标题、右侧按钮）与批量编辑样式（取消、已选数量、全选/全不选）
 */
public interface TopBar {

    enum TopBarStyle {
        TOP_BAR_NOTMAL_STYLE, TOP_BAR_BATCH_EDIT_STYLE
    }

    /**
     * 批量编辑时的选择回调
     */
    interface BatchCallback {
        void onSelectAll();

        void onDeselectAll();

        int getTotalCount();

        int getSelectedCount();
    }
}
