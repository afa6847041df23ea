/*
 * Background service that downloads an APK named by the version and URL in its start intent, shows
 * progress in a notification, and installs the file once it checks out. onStartCommand builds the
 * target path and starts the xUtils download. The callback's onStart must create the notification
 * manager and builder, which onLoading, onFailure and onSuccess then reuse. While bytes arrive,
 * the static listener is told loading is true, AppConstants.IS_OFFLINE_MODE is set, and the
 * reported total size is saved in preferences so the end handlers can tell a complete file from a
 * partial one.
 */
package net.brinetia.fzair.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import app.constant.AppConstants;
import net.brinetia.fzair.R;

/**
 * <p>
 * 使用通知栏显示APK下载进度
 */
public class DownAPKByNotification extends Service {

    /**
     * One id is used to post, update and cancel the same progress notification.
     */
    private final int NOTIFY_ID = 0x10000;
    private String apkVersion = "";
    private String apkPath = "";
    private String apkUrl = "";
    /**
     * Static so a screen can register it through setProgressListener before the service starts. It
     * may be null, so every use is guarded.
     */
    private static ProgressListener progressListener;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager = null;

    // 适配android8.0
    private final String channelId = "net.brinetia.fzair";
    private final String channelName = "蓝翼通知";

    public interface ProgressListener {
        /**
         * 更新载入进度
         */
        void setLoading(boolean loading);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A restart after the process was killed has nothing to download.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        apkVersion = intent.getStringExtra("APK_VERSION");
        apkUrl = intent.getStringExtra("APK_URL");
        // Must run after APK_VERSION is read. With an empty version, apkPath keeps its earlier
        // value, which is empty on a fresh instance, so no download starts.
        buildApkPath();
        if (!TextUtils.isEmpty(apkUrl) && !TextUtils.isEmpty(apkPath))
            downloadApk(apkUrl, apkPath);
        // The default return lets the system recreate the service with a null intent, which the
        // check at the top stops at once.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 构建文件下载绝对路径
     */
    private void buildApkPath() {
        // The version is prefixed to a fixed file name, so version 2.1 becomes APK_DIR followed by
        // 2.1FZAir.apk.
        if (!TextUtils.isEmpty(apkVersion))
            apkPath = AppConstants.APK_DIR + apkVersion + "FZAir.apk";
    }

    /**
     * 下载安装包
     */
    private void downloadApk(String url, final String path) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, path, false, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException e, String s) {
                if (progressListener != null) progressListener.setLoading(false);
                AppConstants.IS_OFFLINE_MODE = false;
                notificationManager.cancel(NOTIFY_ID);
                Toast.makeText(getApplicationContext(), "下载失败，请检查网络！", Toast.LENGTH_SHORT).show();
                File file = new File(path);
                if (file.exists()) {
                    try {
                        // The total saved by onLoading is compared with the length on disk. A
                        // shorter file is a partial download and is deleted, while a file at least
                        // that long is kept.
                        long len1 = (long) PrefsUtil.getValue(DownAPKByNotification.this, AppConstants.APK_SIZE_KEY, (long) 0);
                        long len2 = FileUtils.getFileLength(file);
                        if (len2 < len1) file.delete();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (progressListener != null) progressListener.setLoading(false);
                AppConstants.IS_OFFLINE_MODE = false;
                File file = new File(path);
                if (file.exists()) {
                    try {
                        long len1 = (long) PrefsUtil.getValue(DownAPKByNotification.this, AppConstants.APK_SIZE_KEY, (long) 0);
                        long len2 = FileUtils.getFileLength(file);
                        // The file is installed only if it reached the saved total and
                        // hasSameSignature accepts it; otherwise it is deleted.
                        if (len2 < len1 || !hasSameSignature(file)) file.delete();
                        else AppUtil.installApk(DownAPKByNotification.this, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                DownAPKByNotification.this.stopSelf();
                notificationManager.cancel(NOTIFY_ID);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                if (progressListener != null) progressListener.setLoading(true);
                AppConstants.IS_OFFLINE_MODE = true;
                // Saved on each progress tick so that onFailure and onSuccess can check the file
                // length against the full size.
                PrefsUtil.putValue(DownAPKByNotification.this, AppConstants.APK_SIZE_KEY, total);
                int mTotal = Long.valueOf(total).intValue();
                int mProgress = Long.valueOf(current).intValue();
                // The progress bar takes the byte counts as ints, with the total as its maximum.
                notificationBuilder.setProgress(mTotal, mProgress, false);
                // For example, 512 of 2048 bytes shows as 25.00%.
                notificationBuilder.setContentInfo(formatPercent(mProgress, mTotal));
                notificationManager.notify(NOTIFY_ID, notificationBuilder.build());
            }

            @Override
            public void onStart() {
                super.onStart();
                // Android 8.0 and later need a channel before posting. Low importance and a null
                // sound keep the frequent progress updates quiet.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 使用通知栏
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationChannel notificationChannel = new NotificationChannel(channelId,
                            channelName, NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(notificationChannel);
                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                            notificationChannel.getId());
                } else {
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
                }
                notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
                notificationBuilder.setTicker("正在下载新版本");
                notificationBuilder.setContentTitle(getAppLabel());
                notificationBuilder.setContentText("正在下载,请稍后...");
                notificationBuilder.setNumber(0);
                // Auto-cancel lets a tap on the notification dismiss it.
                notificationBuilder.setAutoCancel(true);
                notificationManager.notify(NOTIFY_ID, notificationBuilder.build());
            }
        });
    }

    /**
     * 校验安装包与当前应用的包名和签名是否一致
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // True only when the archive parses, declares this app's package name, carries at
            // least one signature, and its signatures equal the installed ones element by element
            // in order. A failed lookup of the installed package gives false.
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取软件名称
     */
    private String getAppLabel() {
        ApplicationInfo ai = null;
        PackageManager pm = null;
        try {
            pm = getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) pm.getApplicationLabel(ai);
    }

    /**
     * 数字转化成百分比 0.00%
     */
    private String formatPercent(int progress, int total) {
        NumberFormat numberFormat = new DecimalFormat("0.00%");
        // Multiplying by 1.0 forces floating-point division, so 1 of 3 gives 33.33% instead of 0.
        return numberFormat.format(progress * 1.0 / total);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passing null clears the listener.
     */
    public static void setProgressListener(ProgressListener progressListener) {
        DownAPKByNotification.progressListener = progressListener;
    }

}
