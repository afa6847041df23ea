package net.brinetia.fzair.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil
{
    /**
     * SHOW_FORCED keeps the keyboard up until it is hidden explicitly; the toggle is only the
     * fallback for a field that can't take the request, since it would hide a keyboard already up.
     */
    public static void showKeyboard(EditText editText, Context context)
    {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED))
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Needs editText attached to a window; otherwise the token is null and nothing is hidden.
     */
    public static void hideKeyboard(EditText editText, Context context)
    {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
