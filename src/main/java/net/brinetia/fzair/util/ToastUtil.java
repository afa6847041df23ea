/*
 * Shows short or long toasts from text or a string resource; every overload ends in the
 * text-and-duration one, which builds the toast with makeText and shows it.
 */
package net.brinetia.fzair.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    /**
     * duration goes straight to Toast.makeText, which takes LENGTH_SHORT or LENGTH_LONG rather
     * than milliseconds.
     */
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }
}
