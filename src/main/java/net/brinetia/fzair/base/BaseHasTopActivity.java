/*
 * Base screen for pages that share a common top bar: onCreate builds a frame with back button,
 * title and optional end and home buttons, inflates the subclass layout from getLayoutResId into
 * its middle area, then calls initViews. Subclasses get network clients through getHttpClient,
 * which shows a loading dialog, and receive replies through the ResponseCallback methods here,
 * which dismiss that dialog and turn a reply marked success "false" into a toast, or into a return
 * to login or gesture lock when the token is missing or invalid. Starting and finishing activities
 * apply transitions chosen by startAnimType and finishAnimType, and getResources pins the font
 * scale to 1.
 */
package net.brinetia.fzair.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import statusbar.SystemBarTint;

import com.zennenor.android.custom.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.stat.StatService;

import logging.Logger;

import analytics.AnalyticsHelper;

import app.http.ApiClient;
import app.http.ResponseCallback;

import net.brinetia.fzair.MainFragmentActivity;
import net.brinetia.fzair.R;
import net.brinetia.fzair.start.GestureLockActivity;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.NetworkUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * 含有公共标题栏的页面时使用此Activity进行扩展
 */

public abstract class BaseHasTopActivity extends Activity implements ResponseCallback {

    //顶部标题栏
    private RelativeLayout topBarLayout;
    /**
     * Built in initStatusBar and released in onDestroy; protected so a subclass overriding
     * initStatusBar can store its own instance here.
     */
    protected SystemBarTint statusBarManager;
    /**
     * Created in onCreate with the no-title style; showLoading builds a plain one only if this is
     * still null.
     */
    private LoadingDialog loadingDialog;

    //定义Activity启动和退出的动画
    public int startAnimType = 1;
    /**
     * Together with startAnimType above, selects transitions read by overrideStartAnimation and
     * finish: 1 to 4 pick a pair of enter and exit animations, and any other value leaves the
     * system default. Start defaults to 1 and finish to 2; a subclass can change them before
     * calling startActivity or finish.
     */
    public int finishAnimType = 2;
    /**
     * Set false in onDestroy so dismissLoading does nothing once the activity is destroyed.
     */
    private boolean isActive = true;
    /**
     * Root view of the subclass layout, public so subclasses and helpers can look up views in the
     * page body.
     */
    public View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The shared frame must be set first, since every findViewById below looks up its back
        // button, top bar and middle container.
        setContentView(R.layout.activity_base_has_top);

        LinearLayout leftBtn = (LinearLayout) super.findViewById(R.id.lt_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        topBarLayout = (RelativeLayout) findViewById(R.id.lt_menu_top);

        RelativeLayout middleLayout = (RelativeLayout) super.findViewById(R.id.rl_middle);

        // Inflated without a parent, so the root params from its XML are not applied; the
        // MATCH_PARENT params set next make it fill the middle area.
        contentView = LayoutInflater.from(this).inflate(getLayoutResId(), null, false);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        middleLayout.addView(contentView);

        // Runs after topBarLayout is found, because the tint helper is given that bar as its title
        // bar.
        initStatusBar();
        loadingDialog = new LoadingDialog(this, R.style.noTitleDialog);
        // Called last, after the subclass layout is attached and the dialog exists, so subclasses
        // can find their views and show loading from here.
        initViews();
        isActive = true;
    }

    protected void initStatusBar() {
        statusBarManager = SystemBarTint.with(this);
        statusBarManager
                .statusBarColor(getResources().getColor(R.color.transparent_b))
                .titleBar(topBarLayout)
                .init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both analytics services are told of every resume and pause, so page time is recorded per
        // screen.
        AnalyticsHelper.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
        StatService.onPause(this);
    }

    protected abstract void initViews();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog while isActive still allows it; after this line isActive blocks
        // further dismiss calls.
        dismissLoading();
        isActive = false;
        if (statusBarManager != null) {
            statusBarManager.destroy();
        }
    }

    protected abstract int getLayoutResId();

    public void showLoading() {
        // Nothing is shown once finish has been called. The dialog can be closed with the back key
        // but not by touching outside it.
        if (isFinishing() == false) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // All three checks must pass, so a reply arriving after the page started finishing leaves
        // the dialog alone.
        if (isFinishing() == false && isActive && loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition only takes effect when called right after startActivity or
        // finish, which is why it follows the super call here and in finish.
        overrideStartAnimation();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overrideStartAnimation();
    }

    /**
     * Example: with the default startAnimType 1, opening a page uses right_to_middle for the new
     * page and middle_to_40left for this one; values 3 and 4 use the platform fade animations, 4
     * with them swapped.
     */
    private void overrideStartAnimation() {
        if (startAnimType == 1) {
            overridePendingTransition(R.anim.right_to_middle, R.anim.middle_to_40left);
        } else if (startAnimType == 2) {
            overridePendingTransition(R.anim.left30_to_middle, R.anim.middle_to_right);
        } else if (startAnimType == 3) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (startAnimType == 4) {
            overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
        }
    }

    @Override
    public void finish() {
        // Same mapping as overrideStartAnimation but keyed on finishAnimType; the default 2 uses
        // left30_to_middle for the page returned to and middle_to_right for this one.
        super.finish();
        if (finishAnimType == 1) {
            overridePendingTransition(R.anim.right_to_middle, R.anim.middle_to_40left);
        } else if (finishAnimType == 2) {
            overridePendingTransition(R.anim.left30_to_middle, R.anim.middle_to_right);
        } else if (finishAnimType == 3) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (finishAnimType == 4) {
            overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
        }
    }

    /**
     * 获取网络请求对象，网络可用时显示加载框
     */
    public ApiClient getHttpClient() {
        // The client is returned even without a network, so the caller's request still runs; only
        // the toast warns the user, and no loading dialog is shown then.
        if (NetworkUtil.isNetworkAvailable(this) == false) {
            ToastUtil.show(this, "请检查网络连接");
        } else {
            showLoading();
        }
        // The dialog shown above is closed by onSuccess or onFailure in this class when this
        // activity is passed as the callback.
        return ApiClient.getInstance(this);
    }

    /**
     * 获取网络请求对象，不显示加载框
     */
    public ApiClient getHttpClientSilently() {
        // Same as getHttpClient but never shows the loading dialog, for requests that run in the
        // background of the page.
        if (NetworkUtil.isNetworkAvailable(this) == false) {
            ToastUtil.show(this, "请检查网络连接");
        }
        return ApiClient.getInstance(this);
    }


    /**
     * 功能描述:设置顶部标题
     *
     * @param middleText 中间标题
     * @param endText    动作按钮文本（右），-1 表示不显示
     * @param isShowHome 是否显示回首页图标
     */
    protected void setTopTitle(int middleText, int endText, boolean isShowHome) {

        TextView title = (TextView) super.findViewById(R.id.tv_top_middle_title);
        title.setText(middleText);

        // -1 only skips setup; it does not hide an end title already visible, which
        // setEndTitleVisibility does. Likewise isShowHome false leaves the home button as it is.
        if (endText != -1) {
            TextView edit = (TextView) findViewById(R.id.tv_top_end_title);
            edit.setText(endText);
            edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onEndTitleClick();
                }
            });
            edit.setVisibility(View.VISIBLE);
        }

        if (isShowHome) {
            RelativeLayout imgReturn = (RelativeLayout) findViewById(R.id.img_return_home);
            imgReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goHome();
                }
            });
            imgReturn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 修改标题文字
     */
    protected void setMiddleTitle(String middleText) {

        // Unlike setTopTitle, this takes a plain string and also forces the title visible.
        TextView title = (TextView) findViewById(R.id.tv_top_middle_title);
        title.setVisibility(View.VISIBLE);
        title.setText(middleText);

    }

    /**
     * @param imgRes  顶部标题右侧局部图标
     * @param clicker 图标点击事件
     */
    protected void setReturnHomeButton(int imgRes, View.OnClickListener clicker) {
        // Reuses the home button slot with a custom icon and listener, replacing any goHome
        // listener set by setTopTitle.
        RelativeLayout imgReturn = (RelativeLayout) findViewById(R.id.img_return_home);
        ImageView imgReturnHome = (ImageView) findViewById(R.id.iv_return_home);
        imgReturn.setOnClickListener(clicker);
        imgReturn.setVisibility(View.VISIBLE);
        imgReturnHome.setVisibility(View.VISIBLE);
        imgReturnHome.setImageResource(imgRes);
    }

    // 返回点击,子类override此方法
    protected void onBackClick() {
        // Default back action for the top bar button; a subclass may override it to act before or
        // instead of finishing.
        finish();
    }

    // 右侧点击,子类override此方法
    protected void onEndTitleClick() {
    }

    // 设置标题栏右侧状态
    protected void setEndTitleVisibility(int visibility) {
        TextView edit = (TextView) findViewById(R.id.tv_top_end_title);
        edit.setVisibility(visibility);
    }

    /**
     * 功能描述:返回首页并关闭当前页
     */
    protected void goHome() {
        // CLEAR_TOP brings an existing main screen forward with the activities above it closed;
        // finish then ends this page with its finishAnimType transition.
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int flag = intent.getFlags();
        // If this page itself is handed a new intent carrying CLEAR_TOP, it finishes rather than
        // staying on top.
        if ((flag & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }

    @Override
    public void onLoading(long count, long current, boolean isUploading) {
    }

    @Override
    public void onSuccess(JSONObject obj) {
        // Dismissed before parsing, so the dialog closes for both success and error replies.
        dismissLoading();
        Logger.debug(obj.toString());
        // Only a "success" value of exactly "false" is treated as an error; any other reply falls
        // through with nothing more done here.
        if (JsonUtil.getString(obj, "success").equals("false")) {
            String errorMsg = JsonUtil.getString(obj, "errorMsg");
            String errorCode = JsonUtil.getString(obj, "errorCode");
            // A non-empty errorMsg from the server wins: it is shown as is, only the two token
            // codes go on to logoutToLogin, and none of the per-code texts below are used.
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtil.show(this, errorMsg);
                if (errorCode.equals("NON_TOKEN") || errorCode.equals("INVALID_TOKEN")) {
                    logoutToLogin();
                }
            } else if (JsonUtil.getString(obj, "errorCode").equals("NON_TOKEN")) {
                // Without an errorMsg, NON_TOKEN clears the token and both cached entries before
                // opening login, while INVALID_TOKEN below clears only the token.
                PrefsUtil.remove(this, "TOKEN");
                PrefsUtil.remove(this, "last_air_info");
                PrefsUtil.remove(this, "last_contacts_info");
                startActivity(new Intent(this, LoginActivity.class));
            } else if (JsonUtil.getString(obj, "errorCode").equals("NON_IMEI")) {
                ToastUtil.show(this, "没有imei参数！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("INVALID_TOKEN")) {
                PrefsUtil.remove(this, "TOKEN");
                startActivity(new Intent(this, LoginActivity.class));
            } else if (JsonUtil.getString(obj, "errorCode").equals("NO_ROUTE_ERROR")) {
                ToastUtil.show(this, "查无航班！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("UNKOWN_ERROR")) {
                ToastUtil.show(this, "未知错误！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("SERVER_NOT_FIND")) {
                ToastUtil.show(this, "服务名称错误！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("SERVER_NOT_FIND_ERROR")) {
                ToastUtil.show(this, "未找到服务！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("SERVER_ERROR")) {
                ToastUtil.show(this, "抱歉，网络系统繁忙，请稍后再试");
            } else if (JsonUtil.getString(obj, "errorCode").equals("INVALID_MOBILE")) {
                ToastUtil.show(this, "无效手机号！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("USER_EXIST")) {
                ToastUtil.show(this, "用户已存在！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("IDENTIFY_CODE_NOT_MATCH")) {
                ToastUtil.show(this, "验证码不匹配！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("MOBILE_USED")) {
                ToastUtil.show(this, "手机号已使用！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("USERNAME_OR_PASSWORD_NOT_MATCH")) {
                ToastUtil.show(this, "账号密码不匹配！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("ACCESS_DENIED")) {
                ToastUtil.show(this, "无权访问！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("PARAM_IS_NULL")) {
                ToastUtil.show(this, "请求参数为空！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("ILLEG_PARAM")) {
                ToastUtil.show(this, "非法参数！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("OPERATION_TIMEOUT")) {
                ToastUtil.show(this, "操作超时！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("SEAT_NOT_AVAILABLE")) {
                ToastUtil.show(this, "座位不可用！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("SEAT_NOT_FIND")) {
                ToastUtil.show(this, "无效座位！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("INVALID_ORDER_STATUS")) {
                ToastUtil.show(this, "无效的订单状态！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("FREQUENTLY_OPTION")) {
                ToastUtil.show(this, "操作频繁！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("NON_ORDER")) {
                ToastUtil.show(this, "未找到订单！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("ILLEG_REQUEST")) {
                ToastUtil.show(this, "非法请求！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("TOO_MANY_INFANT")) {
                ToastUtil.show(this, "婴儿过多！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("DUPLICATE_RESERVE")) {
                ToastUtil.show(this, "您有未支付订单，请优先处理！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("NON_ADULT")) {
                ToastUtil.show(this, "没有成人！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("FORBIDDEN_USER")) {
                ToastUtil.show(this, "用户被禁用！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("NON_USER")) {
                ToastUtil.show(this, "用户不存在！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("NON_SEATMAP")) {
                ToastUtil.show(this, "没有座位图信息！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("OVERDUE_ORDER")) {
                ToastUtil.show(this, "过期值机订单！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("INVALID_TICKET_STATUS")) {
                ToastUtil.show(this, "无效的客票状态！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("DUPLICATE_CHECKIN")) {
                ToastUtil.show(this, "重复值机！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("DUPLICATE_PASSENGER")) {
                ToastUtil.show(this, "重复旅客！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("ERROR_PASSENGERNAME")) {
                ToastUtil.showLong(this, "旅客姓名是英文或拼音时请遵循如下格式：1、Michael/Schumacher。2、Michael/Schumacher M。3、/前的字符数大于2。");
            } else if (JsonUtil.getString(obj, "errorCode").equals("INVALID_CERTIFICATE_NO")) {
                ToastUtil.show(this, "无效的证件号！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("INFANT_BIRTHDAY_NULL")) {
                ToastUtil.show(this, "婴儿必须输入生日！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("INVALID_PASSENGER_NAME")) {
                ToastUtil.show(this, "无效的旅客姓名！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("PASSENGER_TYPE_ERROR")) {
                ToastUtil.show(this, "旅客类型错误！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("DEFFERENT_SEGMENT_FOR_PASSENGER")) {
                ToastUtil.show(this, "旅客的退票航段不一致！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("CITY_NO_OPEN")) {
                ToastUtil.show(this, "该城市暂未开放值机！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("INVALID_TICKET_STATUS_CHECK_IN")) {
                ToastUtil.show(this, "无效的客票状态-已值机！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("JUST_ADULT_CAN_CHECK_IN")) {
                ToastUtil.show(this, "仅成人可以在线办理值机！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("TOO_MANY_CHILD")) {
                ToastUtil.show(this, "儿童数量不能多于成人！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("TOO_MANY_PASSENGER")) {
                ToastUtil.show(this, "旅客过多！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("INVALID_MOBILE_ORDER")) {
                ToastUtil.show(this, "非手机端订单！");
            } else if (JsonUtil.getString(obj, "errorCode").equals("NON_TICKET")) {
                ToastUtil.show(this, "不存在此机票");
            } else if (JsonUtil.getString(obj, "errorCode").equals("ERROR_PASSENGER")) {
                ToastUtil.show(this, "乘客人姓名错误");
            } else {
                // Unmapped codes are shown as the raw code string, so a code "FOO" gives a toast
                // reading FOO.
                ToastUtil.show(this, JsonUtil.getString(obj, "errorCode"));
            }
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        // Logs the message with caller details and closes the dialog; no toast is shown for
        // transport failures here.
        CallerLogUtil.logErrorWithCaller(s);
        dismissLoading();
    }

    /**
     * Hides with GONE, so the page body takes the space the bar used.
     */
    public void setTopBarVisible(boolean isShow) {
        if (isShow) {
            topBarLayout.setVisibility(View.VISIBLE);
        } else {
            topBarLayout.setVisibility(View.GONE);
        }
    }

    private void logoutToLogin() {
        // Each preference is read with "" as its default, so a missing entry counts as empty.
        String gestureLock = (String) PrefsUtil.getValue(this, "gesture_lock", "");
        String account = (String) PrefsUtil.getValue(this, "ACCOUNT", "");
        String password = (String) PrefsUtil.getValue(this, "PASSWORD", "");
        if (!TextUtils.isEmpty(gestureLock)) {
            // With a gesture lock and a saved account and password, the gesture lock screen opens
            // and the token and caches stay; in every other case they are cleared and login opens.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                startActivity(new Intent(this, GestureLockActivity.class));
            } else {
                PrefsUtil.remove(this, "TOKEN");
                PrefsUtil.remove(this, "last_air_info");
                PrefsUtil.remove(this, "last_contacts_info");
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else {
            PrefsUtil.remove(this, "TOKEN");
            PrefsUtil.remove(this, "last_air_info");
            PrefsUtil.remove(this, "last_contacts_info");
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here resets a changed font scale before the superclass handles the
        // new configuration; its return value is not needed.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Pins text size to the default: a system font scale of 1.3, for example, is replaced by a
        // fresh default configuration with scale 1, so layouts keep their designed size for every
        // caller of getResources.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

}
