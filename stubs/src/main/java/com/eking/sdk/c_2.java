// Stand-in for the eking device SDK's (obfuscated) device serial call: Build.SERIAL, or the
// ANDROID_ID when the system hides the serial.
package com.eking.sdk;

import android.content.Context;
import android.os.Build;

public class c_2 {
    @SuppressWarnings("deprecation")
    public static String a(Context context) {
        String serial = Build.SERIAL;
        return serial == null || serial.isEmpty() || Build.UNKNOWN.equals(serial) ? DeviceUtil.getDeviceId(context) : serial;
    }
}
