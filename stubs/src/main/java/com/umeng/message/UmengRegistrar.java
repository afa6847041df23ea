// Stand-in for Umeng Push UmengRegistrar: no push service here, so never registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
