/*
 * Small Android helpers that read the app's own package data, check whether both the account and
 * token preferences are stored, and check whether the app's process is in the foreground. The
 * package and process lookups catch their exceptions, print them, and fall back to null or false
 * instead of throwing.
 */
package net.brinetia.fzair.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * <p>
 * App相关常用函数
 */

public class AppUtils {

    /**
     * 获取应用设置的名称
     *
     * @param context context
     * @return appname
     */
    public static String getAppName(Context context) {
        String appName = null;
        try {
            // The label is resolved in two steps: first the manifest's label resource id from
            // PackageInfo, then its string through this context's Resources.
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取应用的版本名称
     *
     * @param context context
     * @return versionname
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 判断有没有登陆
     *
     * @param context context
     * @return boolean
     */
    public static boolean isLoggedIn(Context context) {
        // Both keys must be present, so a stored account without a token counts as logged out.
        // Only presence is checked, not the stored values.
        return PrefsUtil.contains(context, "ACCOUNT")
                && PrefsUtil.contains(context, "TOKEN");
    }

    /**
     * 判断当前应用程序处于前台还是后台
     *
     * @param context context
     * @return boolean
     */
    public static boolean isAppForeground(Context context) {
        boolean isForegroundActive = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            assert am != null;
            List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            if (processInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                    // A match needs the process name to equal the package name and the importance
                    // to be exactly foreground, so any lower importance returns false. A null
                    // process list or a SecurityException also yields false.
                    if (info.processName.equals(context.getPackageName())
                            && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isForegroundActive = true;
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return isForegroundActive;
    }

}
