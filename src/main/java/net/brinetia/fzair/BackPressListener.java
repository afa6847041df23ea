/*
 * Lets a screen take over the Back key from its host activity.
 */
package net.brinetia.fzair;

/**
 * 返回键交给当前页面处理
 */
public interface BackPressListener {
    void onBackPressed();
}
