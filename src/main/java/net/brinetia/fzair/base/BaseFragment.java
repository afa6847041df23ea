/*
 * Base class for fragments that both lays out a screen and receives API responses. On creation it
 * builds one loading dialog. When the view is made it inflates the layout chosen by the subclass,
 * passes the root to initViews, and then attaches a status bar tint that onDestroy releases.
 * getServiceWithDialog shows the dialog when the network is up, and onSuccess or onFailure close
 * it again. onSuccess also turns a failed JSON reply into a toast, and for token errors it clears
 * stored login data and opens a login or gesture lock screen.
 */
package net.brinetia.fzair.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import statusbar.SystemBarTint;

import com.zennenor.android.custom.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;

import logging.Logger;

import app.http.ResponseCallback;
import app.http.ApiClient;

import net.brinetia.fzair.R;
import net.brinetia.fzair.start.GestureLockActivity;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.NetworkUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * Subclasses must supply getLayoutId and initViews; a subclass that overrides onSuccess or
 * onFailure and still calls super keeps the dialog closing and the error toasts.
 */
@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment implements ResponseCallback {

    /**
     * Stays null until the first onViewCreated; the null check in onDestroy covers a fragment
     * whose view was never made.
     */
    protected SystemBarTint statusBarTint;

    /**
     * Built in onCreate with the no-title style; showProgressDialog rebuilds it without a style
     * only if it is null.
     */
    private LoadingDialog progressDialog;

    /**
     * When false, dismissProgressDialog leaves the dialog open; the code here only ever sets it to
     * true.
     */
    private boolean canDismiss = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, while passing the container still lets the root's layout params be
        // resolved.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Runs before the view is returned, so subclass view lookups happen before onViewCreated
        // and before statusBarTint exists.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is attached at this point, so getActivity() gives the host that the tint
        // binds to.
        initStatusBar();
    }

    protected abstract void initViews(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One dialog per fragment instance, tied to the activity present at onCreate; canDismiss
        // is reset so a recreated fragment starts able to close it.
        progressDialog = new LoadingDialog(getActivity(), R.style.noTitleDialog);
        canDismiss = true;
    }

    /**
     * This and startActivityForResult only pass through to Fragment, so they behave exactly as the
     * base versions.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    protected abstract int getLayoutId();

    protected void initStatusBar() {
        // Each view creation replaces the previous tint object, and onDestroy releases only the
        // latest one.
        statusBarTint = SystemBarTint.with(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (statusBarTint != null) statusBarTint.destroy();
    }

    /**
     * 获取接口请求实例， 并显示对话框
     */
    public ApiClient getServiceWithDialog() {
        // When offline it shows a toast and skips the dialog but still returns the client, so the
        // caller's request goes ahead; a dialog that was shown relies on onSuccess or onFailure to
        // close it.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), "请检查网络连接");
        } else {
            showProgressDialog();
        }

        return ApiClient.getInstance(getActivity());
    }

    /**
     * Same network check and client as getServiceWithDialog, but no dialog is shown, so nothing is
     * left open for the callbacks to close.
     */
    public ApiClient getService(){
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), "请检查网络连接");
        }
        return ApiClient.getInstance(getActivity());
    }

    public void showProgressDialog(){
        // Showing a window on a finishing activity is skipped; the dialog can be closed with the
        // back key but not by touching outside it.
        if(!getActivity().isFinishing()){
            if(progressDialog==null){
                progressDialog = new LoadingDialog(getActivity());
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    public void dismissProgressDialog(){
        // getActivity() is null once the fragment is detached, which can happen before a late
        // response arrives, so the check comes before isFinishing.
        if(getActivity()!=null && !getActivity().isFinishing() && canDismiss){
            if(progressDialog!=null){
                progressDialog.cancel();
            }
        }
    }

    @Override
    public void onLoading(long count, long current, boolean isUploading) {

    }

    @Override
    public void onSuccess(JSONObject json) {
        // The dialog is closed first, so it goes away for successful and failed replies alike
        // before any toast or redirect.
        dismissProgressDialog();
        Logger.debug(json.toString(), new Object[0]);
        // Only the exact string "false" starts error handling; a reply with "success":"true" or
        // any other value passes through here with nothing done beyond closing the dialog and
        // logging.
        if(JsonUtil.getString(json, "success").equals("false")){
            String errorMsg = JsonUtil.getString(json, "errorMsg");
            String errorCode = JsonUtil.getString(json, "errorCode");

            // A server-supplied errorMsg is shown as it is and the code table below is skipped; in
            // this branch only NON_TOKEN and INVALID_TOKEN also redirect.
            if(!TextUtils.isEmpty(errorMsg)) {
                ToastUtil.show(getActivity(), errorMsg);
                if(errorCode.equals("NON_TOKEN") || errorCode.equals("INVALID_TOKEN")){
                    redirectAfterTokenError();
                }
            }else{
                // Without errorMsg, each known errorCode maps to a fixed message. For NON_TOKEN
                // this branch clears TOKEN and two cached entries and opens the login screen
                // directly, without checking for a gesture lock.
                if (JsonUtil.getString(json, "errorCode").equals("NON_TOKEN")) {
                    PrefsUtil.remove(getActivity(), "TOKEN");
                    PrefsUtil.remove(getActivity(), "last_air_info");
                    PrefsUtil.remove(getActivity(), "last_contacts_info");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if (JsonUtil.getString(json, "errorCode").equals("NON_IMEI")) {
                    ToastUtil.show(getActivity(), "没有imei参数！");
                } else if (JsonUtil.getString(json, "errorCode").equals("INVALID_TOKEN")) {
                    // Unlike NON_TOKEN, only TOKEN is removed here, so the cached flight and
                    // contact entries survive.
                    PrefsUtil.remove(getActivity(), "TOKEN");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }  else if (JsonUtil.getString(json, "errorCode").equals("NO_ROUTE_ERROR")) {
                    ToastUtil.show(getActivity(), "查无航班！");
                } else if (JsonUtil.getString(json, "errorCode").equals("UNKOWN_ERROR")) {
                    ToastUtil.show(getActivity(), "未知错误！");
                } else if (JsonUtil.getString(json, "errorCode").equals("SERVER_NOT_FIND")) {
                    ToastUtil.show(getActivity(), "服务名称错误！");
                } else if (JsonUtil.getString(json, "errorCode").equals("SERVER_NOT_FIND_ERROR")) {
                    ToastUtil.show(getActivity(), "未找到服务！");
                }else if(JsonUtil.getString(json,"errorCode").equals("SERVER_ERROR")){
                    ToastUtil.show(getActivity(), "抱歉，网络系统繁忙，请稍后再试");
                } else if (JsonUtil.getString(json, "errorCode").equals("INVALID_MOBILE")) {
                    ToastUtil.show(getActivity(), "无效手机号！");
                } else if (JsonUtil.getString(json, "errorCode").equals("USER_EXIST")) {
                    ToastUtil.show(getActivity(), "用户已存在！");
                } else if (JsonUtil.getString(json, "errorCode").equals("IDENTIFY_CODE_NOT_MATCH")) {
                    ToastUtil.show(getActivity(), "验证码不匹配！");
                } else if (JsonUtil.getString(json, "errorCode").equals("MOBILE_USED")) {
                    ToastUtil.show(getActivity(), "手机号已使用！");
                } else if (JsonUtil.getString(json, "errorCode").equals("USERNAME_OR_PASSWORD_NOT_MATCH")) {
                    ToastUtil.show(getActivity(), "账号密码不匹配！");
                } else if (JsonUtil.getString(json, "errorCode").equals("ACCESS_DENIED")) {
                    ToastUtil.show(getActivity(), "无权访问！");
                } else if (JsonUtil.getString(json, "errorCode").equals("PARAM_IS_NULL")) {
                    ToastUtil.show(getActivity(), "请求参数为空！");
                } else if (JsonUtil.getString(json, "errorCode").equals("ILLEG_PARAM")) {
                    ToastUtil.show(getActivity(), "非法参数！");
                } else if (JsonUtil.getString(json, "errorCode").equals("OPERATION_TIMEOUT")) {
                    ToastUtil.show(getActivity(), "操作超时！");
                } else if (JsonUtil.getString(json, "errorCode").equals("SEAT_NOT_AVAILABLE")) {
                    ToastUtil.show(getActivity(), "座位不可用！");
                } else if (JsonUtil.getString(json, "errorCode").equals("SEAT_NOT_FIND")) {
                    ToastUtil.show(getActivity(), "无效座位！");
                } else if (JsonUtil.getString(json, "errorCode").equals("INVALID_ORDER_STATUS")) {
                    ToastUtil.show(getActivity(), "无效的订单状态！");
                } else if (JsonUtil.getString(json, "errorCode").equals("FREQUENTLY_OPTION")) {
                    ToastUtil.show(getActivity(), "操作频繁！");
                } else if (JsonUtil.getString(json, "errorCode").equals("NON_ORDER")) {
                    ToastUtil.show(getActivity(), "未找到订单！");
                } else if (JsonUtil.getString(json, "errorCode").equals("ILLEG_REQUEST")) {
                    ToastUtil.show(getActivity(), "非法请求！");
                } else if (JsonUtil.getString(json, "errorCode").equals("TOO_MANY_INFANT")) {
                    ToastUtil.show(getActivity(), "婴儿过多！");
                } else if (JsonUtil.getString(json, "errorCode").equals("DUPLICATE_RESERVE")) {
                    ToastUtil.show(getActivity(), "您有未支付订单，请优先处理！");
                } else if (JsonUtil.getString(json, "errorCode").equals("NON_ADULT")) {
                    ToastUtil.show(getActivity(), "没有成人！");
                } else if (JsonUtil.getString(json, "errorCode").equals("FORBIDDEN_USER")) {
                    ToastUtil.show(getActivity(), "用户被禁用！");
                } else if (JsonUtil.getString(json, "errorCode").equals("NON_USER")) {
                    ToastUtil.show(getActivity(), "用户不存在！");
                } else if (JsonUtil.getString(json, "errorCode").equals("NON_SEATMAP")) {
                    ToastUtil.show(getActivity(), "没有座位图信息！");
                } else if (JsonUtil.getString(json, "errorCode").equals("OVERDUE_ORDER")) {
                    ToastUtil.show(getActivity(), "过期值机订单！");
                } else if (JsonUtil.getString(json, "errorCode").equals("INVALID_TICKET_STATUS")) {
                    ToastUtil.show(getActivity(), "无效的客票状态！");
                } else if (JsonUtil.getString(json, "errorCode").equals("DUPLICATE_CHECKIN")) {
                    ToastUtil.show(getActivity(), "重复值机！");
                } else if (JsonUtil.getString(json, "errorCode").equals("DUPLICATE_PASSENGER")) {
                    ToastUtil.show(getActivity(), "重复旅客！");
                }else if (JsonUtil.getString(json, "errorCode").equals("ERROR_PASSENGERNAME")) {
                    // This message is long, so it uses showLong so the user has time to read it.
                    ToastUtil.showLong(getActivity(),
                            "旅客姓名是英文或拼音时请遵循如下格式：1、Michael/Schumacher。2、Michael/Schumacher M。3、/前的字符数大于2。");
                } else if (JsonUtil.getString(json, "errorCode").equals("INVALID_CERTIFICATE_NO")) {
                    ToastUtil.show(getActivity(), "无效的证件号！");
                } else if (JsonUtil.getString(json, "errorCode").equals("INFANT_BIRTHDAY_NULL")) {
                    ToastUtil.show(getActivity(), "婴儿必须输入生日！");
                } else if (JsonUtil.getString(json, "errorCode").equals("INVALID_PASSENGER_NAME")) {
                    ToastUtil.show(getActivity(), "无效的旅客姓名！");
                } else if (JsonUtil.getString(json, "errorCode").equals("PASSENGER_TYPE_ERROR")) {
                    ToastUtil.show(getActivity(), "旅客类型错误！");
                } else if (JsonUtil.getString(json, "errorCode").equals("DEFFERENT_SEGMENT_FOR_PASSENGER")) {
                    ToastUtil.show(getActivity(), "旅客的退票航段不一致！");
                } else if (JsonUtil.getString(json, "errorCode").equals("CITY_NO_OPEN")) {
                    ToastUtil.show(getActivity(), "该城市暂未开放值机！");
                } else if (JsonUtil.getString(json, "errorCode").equals("INVALID_TICKET_STATUS_CHECK_IN")) {
                    ToastUtil.show(getActivity(), "无效的客票状态-已值机！");
                } else if (JsonUtil.getString(json, "errorCode").equals("JUST_ADULT_CAN_CHECK_IN")) {
                    ToastUtil.show(getActivity(), "仅成人可以在线办理值机！");
                } else if (JsonUtil.getString(json, "errorCode").equals("TOO_MANY_CHILD")) {
                    ToastUtil.show(getActivity(), "儿童数量不能多于成人！");
                } else if (JsonUtil.getString(json, "errorCode").equals("TOO_MANY_PASSENGER")) {
                    ToastUtil.show(getActivity(), "旅客过多！");
                } else if (JsonUtil.getString(json, "errorCode").equals("INVALID_MOBILE_ORDER")) {
                    ToastUtil.show(getActivity(), "非手机端订单！");
                }  else if (JsonUtil.getString(json, "errorCode").equals("ERROR_PASSENGER")) {
                    ToastUtil.show(getActivity(), "乘客人姓名错误");
                } else {
                    // Any code not listed is shown raw; for example, an errorCode of "ABC" makes
                    // the toast read "ABC".
                    ToastUtil.show(getActivity(),JsonUtil.getString(json, "errorCode"));
                }
            }
        }
    }

    /**
     * Chooses the screen after a token error. With a saved gesture and both account and password
     * stored, only TOKEN is removed and GestureLockActivity opens, so the cached data stays. In
     * every other case four keys are removed and LoginActivity opens.
     */
    public void redirectAfterTokenError(){
        //跳回登陆界面或手势登陆界面
        String gesture = (String) PrefsUtil.getValue(getActivity(), "gesture_lock", "");
        // The defaults differ ("" for gesture, null for these two), but TextUtils.isEmpty treats
        // both the same, so a missing key counts as empty.
        String account = (String) PrefsUtil.getValue(getActivity(), "ACCOUNT", null);
        String password = (String) PrefsUtil.getValue(getActivity(), "PASSWORD", null);

        if(!TextUtils.isEmpty(gesture)) {
            // The gesture screen is chosen only when both credentials are present; one missing
            // value is enough to fall back to full login.
            if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){//曾进入手势登黎，跳回手势登陆页面
                PrefsUtil.remove(getActivity(), "TOKEN");
                startActivity(new Intent(getActivity(), GestureLockActivity.class));
            }else{//未登录过，跳回登陆页面
                // This branch and the outer else run the same steps, so a missing gesture and
                // missing credentials lead to the same cleanup.
                PrefsUtil.remove(getActivity(), "TOKEN");
                PrefsUtil.remove(getActivity(), "last_air_info");
                PrefsUtil.remove(getActivity(), "last_contacts_info");
                PrefsUtil.remove(getActivity(), "USER_HEAD");
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }else{
            PrefsUtil.remove(getActivity(), "TOKEN");
            PrefsUtil.remove(getActivity(), "last_air_info");
            PrefsUtil.remove(getActivity(), "last_contacts_info");
            PrefsUtil.remove(getActivity(), "USER_HEAD");
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // A failed request only closes the dialog and shows nothing; a subclass must override this
        // to tell the user.
        dismissProgressDialog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing the fragment changes neither the dialog nor the status bar tint.
        super.onHiddenChanged(hidden);
    }
}
