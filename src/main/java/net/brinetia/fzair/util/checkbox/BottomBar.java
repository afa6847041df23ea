/*
 * Bottom toolbar contract exposing its menu model, click listener and pixel height, with show and
 * hide that can be animated.
 */
package net.brinetia.fzair.util.checkbox;

/**
 * 底部工具栏
 */
public interface BottomBar {

    public int getBarHeight();

    public MenuModel getMenu();
    
    public void setListener(OnMenuItemClickListener listener);
    
    public void clear();

    public void hide();

    public void show();

    public void hide(boolean animation);

    public void show(boolean animation);
}
