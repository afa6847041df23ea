package net.brinetia.fzair.util.checkbox;

/**
 * BottomBar按钮点击事件监听
 * @see BottomBar
 */
public interface OnMenuItemClickListener {
    /**
     * 按钮点击处理事件
     * @param entry 被点击的MenuEntry
     */
    public boolean onItemClick(MenuEntry entry);
}
