// Stand-in for the Umeng analytics wrapper (MobclickAgent-like): no analytics service here,
// events are only logged when logging is on; errors are always logged.
package analytics;

import android.content.Context;
import android.util.Log;

public class AnalyticsHelper {
    private static final String TAG = "Analytics";
    private static boolean log = true;

    public static void setLogEnabled(boolean enabled) {
        log = enabled;
    }

    public static void onResume(Context context) {
        if (log) Log.v(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        if (log) Log.v(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        if (log) Log.v(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        if (log) Log.v(TAG, "page end " + page);
    }

    public static void reportError(Context context, String error) {
        Log.w(TAG, error);
    }
}
