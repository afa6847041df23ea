// Stand-in for Baidu Mobstat StatService: no statistics service here, calls are only logged.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static boolean debug;

    public static void setAppChannel(String channel) {
        if (debug) Log.d("mobstat", "channel " + channel);
    }

    public static void setDebugOn(boolean on) {
        debug = on;
    }

    public static void start(Context context) {
        if (debug) Log.d("mobstat", "start " + context.getClass().getSimpleName());
    }
}
