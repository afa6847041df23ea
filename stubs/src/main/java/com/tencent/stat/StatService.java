// Stand-in for Tencent MTA StatService: no statistics service here, page visits are only logged.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {
    public static void onResume(Context context) {
        Log.v("StatService", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.v("StatService", "pause " + context.getClass().getSimpleName());
    }
}
