/*
 * Writes debug logs under one tag, formatting the message only when arguments are given.
 */
package logging;

import android.util.Log;

/**
 * 调试日志
 */
public class Logger {

    private static final String TAG = "FZAir";

    public static void debug(String message, Object... args) {
        Log.d(TAG, args.length == 0 ? message : String.format(message, args));
    }
}
