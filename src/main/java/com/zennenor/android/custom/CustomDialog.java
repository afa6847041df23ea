/*
 * Dialog base that inflates a given layout, then sizes and positions its window through the
 * window's layout parameters. The shorter constructors chain into the seven-argument one, filling
 * in a default width of five sixths of the screen, zero offsets and centered gravity. The
 * eight-argument form also sets an explicit height.
 */
package com.zennenor.android.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import net.brinetia.fzair.util.ScreenUtil;

public class CustomDialog extends Dialog {

    public CustomDialog(Activity activity, int layoutResID, int theme) {
        // Multiplying before dividing keeps integer precision: a 1080-pixel screen gives 1080 * 5
        // / 6 = 900, whereas 5 / 6 alone would evaluate to 0.
        this(activity, layoutResID, theme, ScreenUtil.getScreenWidth(activity) * 5 / 6, 0, 0, Gravity.CENTER);
    }

    public CustomDialog(Activity activity, int layoutResID, int theme, int width) {
        this(activity, layoutResID, theme, width, 0, 0, Gravity.CENTER);
    }

    public CustomDialog(Activity activity, int layoutResID, int theme, int width, int x, int y) {
        this(activity, layoutResID, theme, width, x, y, Gravity.CENTER);
    }

    public CustomDialog(Activity activity, int layoutResID, int theme, int width, int x, int y, int g) {
        super(activity, theme);

        this.setContentView(layoutResID);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.gravity = g;
        // x and y are offsets applied relative to the chosen gravity; here the height keeps the
        // window's existing value.
        params.x = x;
        params.y = y;

        window.setAttributes(params);
    }

    public CustomDialog(Activity activity, int layoutResID, int theme, int width, int height, int x, int y, int g) {
        super(activity, theme);

        this.setContentView(layoutResID);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = g;
        params.x = x;
        params.y = y;

        window.setAttributes(params);
    }

}
