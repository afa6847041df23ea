// Stand-in for Umeng Push PushAgent: no push service here, so push is never enabled.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public boolean isEnabled() {
        return false;
    }
}
