/*
 * Checks the server for a newer app version, offers it in a dialog, and downloads and installs the
 * APK. Manual checks download inside the dialog with a progress bar; automatic ones use the
 * DownAPKByNotification service. check stores the context and manual flag in static fields and
 * posts the request. versionCallback parses the reply into versionBean and opens showUpdateDialog
 * when a download URL is given. All state is static, so check must run first, and a later check
 * replaces the earlier context and dialog.
 */
package net.brinetia.fzair.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.custom.CustomDialog;
import com.zennenor.android.custom.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import app.constant.AppConstants;
import app.http.ApiClient;
import app.http.ResponseCallback;
import kr.co.namee.permissiongen.PermissionGen;
import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.CheckVersionBean;

import org.json.JSONObject;

/**
 * 升级管理类
 */
public class UpdateManager {

    /**
     * Set by every check call, then used for dialogs, resources, preferences, toasts and casts to
     * Activity in all later steps.
     */
    private static Context context;
    /**
     * True when the user started the check. It shows the loading dialog and the latest-version
     * toast, makes the update dialog cancelable, and picks in-dialog download over the background
     * service.
     */
    public static boolean manualCheck;//是否是手动检查更新

    private static TextView versionText;
    private static TextView contentText;
    static View.OnClickListener clickListener;
    private static Button updateButton;
    private static Button cancelButton;
    private static Button backgroundButton;
    private static ProgressBar progressBar;

    private static CustomDialog updateDialog;
    private static LoadingDialog loadingDialog;

    /**
     * Parsed reply of the last check; the dialog and download steps read updateForce, version,
     * content and downloadUrl from its result, so it must be set before showUpdateDialog runs.
     */
    private static CheckVersionBean versionBean;

    static {
        /*监听事件**/
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves the dialog's cancel, update and background buttons, told
                // apart by view id.
                switch (view.getId()) {
                    case R.id.custom_cancel:
                        // For a forced update, cancel finishes the calling Activity instead of
                        // only closing the dialog.
                        if (versionBean.result.updateForce) {//强制更新
                            ((Activity) context).finish();
                        } else {
                            updateDialog.dismiss();
                        }
                        break;
                    //升版本
                    case R.id.custom_button:
                        // Runtime permission checks start at API 23. A request is made only when
                        // both storage permissions are denied; otherwise the download or install
                        // goes ahead at once, and onPermissionGranted resumes it after a grant.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                PermissionGen.with((Activity) context)
                                        .addRequestCode(1001)
                                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .request();
                            } else {
                                downloadOrInstall();
                            }
                        } else {
                            downloadOrInstall();
                        }
                        break;
                    //后台更新
                    case R.id.background_download:
                        // Only the dialog is hidden; an in-dialog download keeps running, and its
                        // callbacks keep updating the dialog's views.
                        updateDialog.dismiss();
                        break;
                }
            }
        };
    }

    /**
     * 请求服务器比较版本号
     */
    public static void check(Context mactivity, boolean isManualCheck) {
        // The context and flag are stored before the request because the callback, dialog and
        // download steps read them later.
        context = mactivity;
        String version = AppUtil.getVersionName(context);
        manualCheck = isManualCheck;
        // A new loading dialog is made on every check, replacing any earlier one, so showLoading
        // never needs its fallback after check.
        loadingDialog = new LoadingDialog(mactivity, R.style.noTitleDialog);

        //将参数封装成JSON对象
        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "type", "ANDROID");
        JsonUtil.putString(json, "version", version);

        // The reply arrives later in versionCallback, so for manual checks the loading dialog
        // stays up until onSuccess or onFailure hides it.
        ApiClient.getInstance(context).post(versionCallback, "VersionAction_compare", json);

        //如果是手动更新请求，弹出一个loading对话框
        if (manualCheck) {
            showLoading((Activity) mactivity);
        }
    }

    //返回结果回调函数
    static ResponseCallback versionCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            versionBean = new JsonHelper<CheckVersionBean>().parseJson(response.toString(), CheckVersionBean.class);
            // An update is offered only when the reply parses, reports success and carries a
            // non-empty downloadUrl; an empty URL means no newer version, which only a manual
            // check reports as a toast.
            if (versionBean != null && versionBean.success) {

                if (!TextUtils.isEmpty(versionBean.result.downloadUrl)) {
                    showUpdateDialog();
                } else {
                    if (manualCheck) {
                        ToastUtil.show(context, "已经是最新版本");
                    }
                }
            }
            // Runs for every reply, parsed or not, and also for automatic checks where loading was
            // never shown.
            hideLoading((Activity) context);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            hideLoading((Activity) context);
        }
    };

    /**
     * 检测到新版本时显示dialog
     */
    public static void showUpdateDialog() {

        updateDialog = new CustomDialog((Activity) context, R.layout.find_new_version_dialog, R.style.normal_theme_dialog);
        // Manual checks let the back key and outside touches close the dialog; automatic ones do
        // not.
        updateDialog.setCancelable(manualCheck);
        updateDialog.setCanceledOnTouchOutside(manualCheck);
        updateDialog.show();

        versionText = (TextView) updateDialog.findViewById(R.id.tv_version);
        cancelButton = (Button) updateDialog.findViewById(R.id.custom_cancel);
        contentText = (TextView) updateDialog.findViewById(R.id.tv_update_content);
        updateButton = (Button) updateDialog.findViewById(R.id.custom_button);
        if(versionBean.result.updateForce){//强制更新
            cancelButton.setVisibility(View.GONE);
        }else{//非强制更新
            cancelButton.setVisibility(View.VISIBLE);
        }
        backgroundButton = (Button) updateDialog.findViewById(R.id.background_download);
        progressBar = (ProgressBar) updateDialog.findViewById(R.id.download_progress);

        cancelButton.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
        backgroundButton.setOnClickListener(clickListener);

        versionText.setText(versionBean.result.version);

        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Release notes are rendered from HTML and scroll inside their text view.
        contentText.setText(Html.fromHtml(versionBean.result.content));

        if (versionBean.result.updateForce) {
            cancelButton.setText("关闭");
        } else {
            cancelButton.setText("忽略");
        }

        // If an in-dialog download is still reporting progress, the reopened dialog starts in its
        // progress layout.
        refreshButtons();

        // When the notification service reports that loading has stopped, the update button is
        // enabled again, undoing the grey state downloadOrInstall sets for forced automatic
        // updates.
        DownAPKByNotification.setProgressListener(new DownAPKByNotification.ProgressListener() {
            @Override
            public void setLoading(boolean isLoading) {
                if (!isLoading) {
                    updateButton.setEnabled(true);
                    updateButton.setBackground(context.getResources().getDrawable(R.drawable.bg_round_red));
                }
            }
        });
        // Runs last, so in offline mode the update button always starts disabled and grey.
        isOfflineMode();
    }

    /**
     * 判断是否为离线模式
     */
    private static void isOfflineMode() {
        if (AppConstants.IS_OFFLINE_MODE) {//离线模式
            updateButton.setEnabled(false);
            updateButton.setBackground(context.getResources().getDrawable(R.drawable.bg_solid_corner_gray));
        } else {
            updateButton.setEnabled(true);
            updateButton.setBackground(context.getResources().getDrawable(R.drawable.bg_round_red));
        }
    }

    private static void refreshButtons() {
        // IS_UPDATE_CHECKED is set by downloadApk's onLoading and cleared when that download
        // succeeds or fails.
        if (AppConstants.IS_UPDATE_CHECKED) {//表示正在更新
            updateButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            backgroundButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            updateButton.setVisibility(View.VISIBLE);
            if(versionBean.result.updateForce){//强制更新
                cancelButton.setVisibility(View.GONE);
            }else{//非强制更新
                cancelButton.setVisibility(View.VISIBLE);
            }

            backgroundButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public static void onPermissionGranted() {
        downloadOrInstall();
    }

    /**
     * 本地文件存在，就进行安装，不存在就进行下载
     */
    public static void downloadOrInstall() {

        // Automatic checks download through the notification service, so an optional update closes
        // the dialog, while a forced one keeps it open with the update button greyed and disabled
        // against repeat taps.
        if (!manualCheck) {

            if (!versionBean.result.updateForce) {
                updateDialog.dismiss();
            } else {
                updateButton.setEnabled(false);
                updateButton.setBackground(context.getResources().getDrawable(R.drawable.bg_solid_corner_gray));
            }
        }

        // The path is APK_DIR followed by the version and FZAir.apk, so version 2.1 gives APK_DIR
        // + "2.1FZAir.apk"; downloadApk rebuilds the same path, and the two must match.
        File file = new File(AppConstants.APK_DIR + versionBean.result.version + "FZAir.apk");

        //每次下载之前先查看一下本地sd卡上和上一次下载的内存数是否相等，如果不相等，删除本地file，重新下载
        if (file.exists()) {

            // APK_SIZE_KEY holds the total size last reported by an in-dialog download. A stored
            // 20,000,000 with a 12,000,000-byte file means a partial file, which is deleted and
            // fetched again. Equal sizes install, and with no stored size the default 0 treats any
            // existing file as complete.
            long size = (Long) PrefsUtil.getValue(context, AppConstants.APK_SIZE_KEY, 0L);
            try {
                long currentSize = FileUtils.getFileLength(file);
                if (currentSize < size) {//本地文件大小<最新的文件大小
                    file.delete();

                    if (!manualCheck) {
                        //通知栏下载
                        startDownloadService(versionBean.result.downloadUrl, versionBean.result.version);
                    } else {
                        //手动下载
                        startDownloading();
                    }
                } else {
                    // After installing an existing complete file, an optional update closes the
                    // dialog and a forced one re-enables its update button.
                    AppUtil.installApk(context, file);
                    if (!versionBean.result.updateForce) {
                        updateDialog.dismiss();
                    } else {
                        updateButton.setEnabled(true);
                        updateButton.setBackground(context.getResources().getDrawable(R.drawable.bg_round_red));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (!manualCheck) {
                //通知栏下载
                startDownloadService(versionBean.result.downloadUrl, versionBean.result.version);
            } else {
                //手动下载
                startDownloading();
            }
        }
    }

    /**
     * 安装包下载
     */
    private static void startDownloading() {

        // The download starts first; the dialog then switches to its progress layout, and the
        // version label shows 下载中.
        downloadApk(versionBean.result.downloadUrl);

        updateButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        backgroundButton.setVisibility(View.VISIBLE);
        versionText.setText("下载中");
    }

    /**
     * 下载安装包并显示进度
     */
    private static void downloadApk(final String downloadUrl) {
        HttpUtils httpUtils = new HttpUtils();
        AppUtil.chmodFile("777",AppConstants.APK_DIR+versionBean.result.version+"FZAir.apk");
        // The false argument turns off auto-resume, so each download writes the file from the
        // beginning.
        httpUtils.download(downloadUrl, AppConstants.APK_DIR + versionBean.result.version + "FZAir.apk", false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                // Cleared so that a reopened dialog shows the normal buttons again.
                AppConstants.IS_UPDATE_CHECKED = false;
                File file = new File(AppConstants.APK_DIR + versionBean.result.version + "FZAir.apk");
                if (file.exists()) {
                    try {

                        long size = (Long) PrefsUtil.getValue(context, AppConstants.APK_SIZE_KEY, 0L);

                        long apkSize = FileUtils.getFileLength(file);
                        // Same completeness check as in downloadOrInstall: a file shorter than the
                        // recorded total is removed instead of installed.
                        if (apkSize < size) {//本地文件大小 < 记录的文件总大小
                            file.delete();
                        } else {
                            AppUtil.installApk(context, file);
                            // The dialog is dismissed after starting the install, for forced
                            // updates too.
                            updateDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the library's message is shown, and a file shorter than the recorded
                // total is deleted so the next attempt starts clean.
                AppConstants.IS_UPDATE_CHECKED = false;
                ToastUtil.show(context, s);
                File file = new File(AppConstants.APK_DIR + versionBean.result.version + "FZAir.apk");
                if (file.exists()) {
                    try {
                        long size = (Long) PrefsUtil.getValue(context, AppConstants.APK_SIZE_KEY, 0L);
                        long apkSize = FileUtils.getFileLength(file);
                        if (apkSize < size) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Every progress event records the total size that later checks compare local
                // files against, and marks a download as in progress.
                PrefsUtil.putValue(context, AppConstants.APK_SIZE_KEY, total);
                AppConstants.IS_UPDATE_CHECKED = true;
                progressBar.setVisibility(View.VISIBLE);
                // The bar works in raw bytes cast to int; the text shows a rounded percent, so
                // 5,000,000 of 20,000,000 gives round(25.0) = 25%.
                progressBar.setMax((int) total);
                progressBar.setProgress((int) current);

                contentText.setText("下载进度：" + Math.round(current / (total * 1.0f) * 100) + "%");
            }
        });
    }


    /**
     * 判断文件夹是否存在，如果不存在则创建
     */
    public static void createDirectory(String directoryPath) {
        // Only the last folder level is created with mkdir, and any exception is ignored, so a
        // missing parent leaves the folder uncreated without notice.
        try {
            File file = new File(directoryPath);
            if (!file.exists()) {
                file.mkdir();
            }

        } catch (Exception e) {
        }
    }

    private static void startDownloadService(String url, String version) {
        //启动下载apk的服务
        Intent intent = new Intent(context, DownAPKByNotification.class);
        // The service receives the URL and version as the APK_URL and APK_VERSION extras.
        intent.putExtra("APK_URL", url);
        intent.putExtra("APK_VERSION", version);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
        Toast.makeText(context, "正在后台进行下载，稍后会自动安装", Toast.LENGTH_SHORT).show();
    }


    /**
     * 显示加载对话框
     */
    public static void showLoading(Activity mActivity) {
        // Nothing is shown when the Activity is finishing, so no dialog opens on a closing window.
        if (!mActivity.isFinishing()) {
            // Normally reuses the dialog created in check; the fallback is built without the
            // noTitleDialog style.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(mActivity);
            }
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载对话框
     */
    public static void hideLoading(Activity mActivity) {
        // Cancelled only when a dialog exists and the Activity is not finishing; otherwise the
        // call does nothing.
        if (!mActivity.isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        }
    }

}
