/*
 * Static helpers used across the app's screens. They widen a navigation drawer's drag edge through
 * reflection, copy text, cut a dash-separated code, hand an APK to the system installer, change
 * file modes, read the version name, debounce clicks, map order status codes to labels, fetch
 * device identifiers behind a phone-state permission, and turn a Product into URL-encoded JSON.
 * Each method works only on its arguments, except isFastClick, which keeps the last accepted click
 * time in a static field shared by every caller.
 */
package net.brinetia.fzair.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import kr.co.namee.permissiongen.PermissionGen;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.Product;

import org.json.JSONObject;

public class AppUtil {

    /**
     * Wall-clock time in milliseconds of the last click isFastClick let through. It starts at 0,
     * so the first call is always let through, and because it is static there is one window for
     * the whole app.
     */
    private static long lastClickTime;

    /**
     * 放宽左滑抽屉的区域
     *
     * @param activity
     * @param drawerView
     * @param displayWidthPercentage
     */
    public static void widenDrawerEdge(Activity activity, DrawerLayout drawerView,
            float displayWidthPercentage) {
        if (activity == null || drawerView == null) {
            return;
        }

        // Every reflective step below can throw, for example when the library's DrawerLayout or
        // ViewDragHelper has no field of that name. The catch then leaves the drawer's default
        // edge untouched.
        try {
            Field mDragger = drawerView.getClass().getDeclaredField("mLeftDragger");//mRightDragger for right obviously
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(drawerView);

            Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Math.max keeps the edge from ever shrinking. With widthPixels 1080 and 0.3 the edge
            // becomes 324 px, but 0.01 gives 10, so an existing edge of 40 stays.
            mEdgeSize.setInt(draggerObj, Math.max(edge, (int) (dm.widthPixels * displayWidthPercentage)));
        } catch (Exception ignored) {
        }
    }


    /**
     * 拷贝数据到粘贴板
     */
    public static void copyToClipboard(Context context, String data) {
        ClipboardManager clipboardManager =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held with data as plain text.
        clipboardManager.setText(data);
    }

    /**
     * 从屏幕上方进入的动画效果
     */
    private void playEntryAnimation(View animationView) {
        //第一步，创建  AnimationSet  对象，参数设为true，表示使用Animation 的interpolator
        AnimationSet setAnim = new AnimationSet(true);
        //第二步，创建组合动画里面的单个动画
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        Animation translationAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        translationAnimation.setDuration(1000);
        //第三步，添加单个动画至组合动画里面
        setAnim.addAnimation(alphaAnimation);
        setAnim.addAnimation(translationAnimation);

        //第四步，将组合动画设置给显示动画的视图控件
        animationView.setAnimation(setAnim);
        //第五步，立即执行组合动画
        setAnim.startNow();
    }

    /**
     * 解析航班号
     *
     * @param code 以"-"分隔的航班号
     * @return 返回第二段和第三段，以"-"连接
     */
    public static String parseSegmentCode(String code) {
        // StringTokenizer drops empty tokens, so "A-B-C" and "A--B-C" both give "B-C". Tokens
        // after the third are ignored, and fewer than three make nextToken throw
        // NoSuchElementException to the caller.
        StringTokenizer st = new StringTokenizer(code, "-");
        st.nextToken();
        String airLine = st.nextToken();
        String segmentCode = st.nextToken();
        StringBuffer sb = new StringBuffer(airLine).append("-").append(segmentCode);
        return sb.toString();
    }

    /**
     * 自动安装apk
     *
     * @param activity 上下文
     * @param apkFiles 安装文件
     */
    public static void installApk(Context activity, File apkFiles) {
        try {
            // A missing file returns silently, without the failure toast.
            if (apkFiles.exists()) {
                //获取URI
                Uri uri;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(activity,
                            "net.brinetia.fzair.fileProvider", apkFiles);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    //7.0以上需要添加临时读取权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.parse("file://" + apkFiles.toString());
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                }
                // NEW_TASK is needed because the caller may pass a Context that is not an
                // Activity, which cannot start an activity without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(activity, "自动安装失败，请尝试手动安装！");
        }
    }

    /**
     * 设置文件权限为777
     *
     * @param permission 未使用
     * @param path       权限设置路径
     */
    public static void chmodFile(String permission, String path) {
        try {
            // Runtime.exec(String) splits this on whitespace and starts the process without
            // waiting, so the mode may not be set yet on return. Only a failure to start is
            // caught.
            String command = "chmod 777 " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取app 版本号
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packInfo = null;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo != null) {
            version = packInfo.versionName;
        }
        return version;
    }

    /**
     * 防止快速点击
     */
    public static synchronized boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        // Within 500 ms of the last accepted click the call reports fast and leaves lastClickTime
        // alone, so rejected taps do not extend the window: accept at 1000, reject at 1400, accept
        // at 1500.
        if ((currentClickTime - lastClickTime) < 500) {
            flag = true;
        } else {
            lastClickTime = currentClickTime;
            flag = false;
        }
        return flag;
    }

    /**
     * 获取订单状态
     */
    public static String orderStatusText(boolean isUseDisplayStatus, String status) {
        String statusText = "";
        // With isUseDisplayStatus false the status is never read and the label is always 待支付. With
        // it true, codes outside the list give an empty string and a null status throws
        // NullPointerException.
        if (isUseDisplayStatus) {
            if (status.equals("XX")) {
                statusText = "已取消";
            } else if (status.equals("PF")) {
                statusText = "已付款";
            } else if (status.equals("WP")) {
                statusText = "待支付";
            } else if (status.equals("AP")) {
                statusText = "申退中";
            } else if (status.equals("RF")) {
                statusText = "已退款";
            } else if (status.equals("RJ")) {
                statusText = "退款被拒绝";
            } else if (status.equals("SECREJECT")) {
                statusText = "二审拒绝";
            }
        } else {
            statusText = "待支付";
        }
        return statusText;
    }

    /**
     * Same table as the display branch of orderStatusText, so a code added to one has to be added
     * to the other. Unknown codes give an empty string and null throws.
     */
    public static String getOrderStatusLabel(String status) {
        String statusText = "";
        if (status.equals("XX")) {
            statusText = "已取消";
        } else if (status.equals("PF")) {
            statusText = "已付款";
        } else if (status.equals("WP")) {
            statusText = "待支付";
        } else if (status.equals("AP")) {
            statusText = "申退中";
        } else if (status.equals("RF")) {
            statusText = "已退款";
        } else if (status.equals("RJ")) {
            statusText = "退款被拒绝";
        } else if (status.equals("SECREJECT")) {
            statusText = "二审拒绝";
        }

        return statusText;
    }

    /**
     * 获取设备ID
     *
     * @param context 上下文
     * @return 返回设备ID，未授权时返回null
     */
    public static String getDeviceId(Context context) {
        // Stays null when the permission is missing: the request is only started here, and the
        // caller has to ask again after the grant arrives.
        String deviceId = null;
        //6.0以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //权限处理
            if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                // The cast needs an Activity Context, or it throws ClassCastException. Request
                // code 1003 tells this request apart from getDeviceSerial's 1004 in the permission
                // result.
                PermissionGen.with((Activity) context)
                        .addRequestCode(1003)
                        .permissions(new String[]{"android.permission.READ_PHONE_STATE"})
                        .request();
            } else {
                deviceId = com.eking.sdk.b_2.a(context);
            }
        } else {
            deviceId = com.eking.sdk.b_2.a(context);
        }
        return deviceId;
    }

    /**
     * 获取设备序列号
     *
     * @param context 上下文
     * @return 返回设备序列号，未授权时返回null
     */
    public static String getDeviceSerial(Context context) {
        String deviceSerial = null;
        //6.0以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //权限处理
            if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                PermissionGen.with((Activity) context)
                        .addRequestCode(1004)
                        .permissions(new String[]{"android.permission.READ_PHONE_STATE"})
                        .request();
            } else {
                deviceSerial = com.eking.sdk.c_2.a(context);
            }
        } else {
            deviceSerial = com.eking.sdk.c_2.a(context);
        }
        return deviceSerial;
    }

    /**
     * 产品转json数据
     *
     * @param product 产品
     * @return 返回json 串
     */
    @NonNull public static String productToEncodedJson(Product product) {

        // Returned unchanged if encoding fails, which keeps the @NonNull promise.
        String jsonString = "";
        JSONObject jsonObject = new JSONObject();
        // The fare objects are dereferenced directly, so a Product without an adult, child or
        // infant fare throws NullPointerException. A null string value makes JSONObject.put remove
        // the key, so that field is left out.
        JsonUtil.putString(jsonObject, "adultFarePrice", product.getAdultFare().getSalePrice());
        JsonUtil.putString(jsonObject, "adultMarketFare", product.getAdultFare().getMarketPrice());
        JsonUtil.putString(jsonObject, "baseFare", product.getBasePrice());
        JsonUtil.putString(jsonObject, "cabinCode", product.getCabin());
        JsonUtil.putString(jsonObject, "childFare", product.getChildFare().getSalePrice());
        JsonUtil.putString(jsonObject, "childMarketFare", product.getChildFare().getMarketPrice());
        JsonUtil.putString(jsonObject, "infantFare", product.getInfantFare().getSalePrice());
        JsonUtil.putString(jsonObject, "infantMarketFare", product.getInfantFare().getMarketPrice());
        JsonUtil.putString(jsonObject, "productCode", product.getCode());
        JsonUtil.putString(jsonObject, "referenCabin", product.getReferenceCabin());
        JsonUtil.putString(jsonObject, "depTime", product.getDepTime());

        try {
            // URLEncoder form-encodes the JSON so it can travel as one query or form value:
            // braces, quotes and colons become %XX and spaces become '+'.
            jsonString = URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * A page of our own server's host, asked of the server that server_url names, by the page's path.
     */
    public static String ownServerUrl(Context context, String url) {
        // getEncodedPath keeps percent escapes and substring(1) drops the leading '/', so path
        // "/a/b.html" gives server_url + "a/b.html". The query and fragment are dropped, and a url
        // with no path makes this line throw.
        return context.getString(R.string.server_url) + Uri.parse(url).getEncodedPath().substring(1);
    }
}
