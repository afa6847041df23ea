// Stand-in for the eking device SDK's (obfuscated) device id call.
package com.eking.sdk;

import android.content.Context;

public class b_2 {
    public static String a(Context context) {
        return DeviceUtil.getDeviceId(context);
    }
}
