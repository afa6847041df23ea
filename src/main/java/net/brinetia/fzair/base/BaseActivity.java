/*
 * Base for screens that talk to the server. It sets the layout and a loading dialog in onCreate,
 * reports resume and pause to two analytics services, and applies the chosen slide or fade
 * animation when starting or finishing activities. Subclasses get an ApiClient from request or
 * requestWithLoading and receive replies here as the ResponseCallback. onSuccess hides the dialog,
 * turns a "false" success flag into a toast, and for token errors clears stored login data and
 * opens a login or gesture-lock screen. getResources also keeps the font scale at its default.
 */
package net.brinetia.fzair.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import statusbar.SystemBarTint;

import com.zennenor.android.custom.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.stat.StatService;

import analytics.AnalyticsHelper;

import logging.Logger;

import app.http.ApiClient;
import app.http.ResponseCallback;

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
 * Activity 基类，负责初始化和管理loading窗口,统一化请求返回的提示错误
 */
public abstract class BaseActivity extends Activity implements ResponseCallback {

	protected SystemBarTint statusBar;
	/**
	 * Values 1 to 4 pick the animation pair used on start and on finish; any other value leaves
	 * the system default. Subclasses may change them before starting or finishing.
	 */
	public int startTransition = 1, finishTransition = 2;
	/**
	 * Created in onCreate with a no-title style; showLoading builds a plain one only if this is
	 * still null.
	 */
	private LoadingDialog loadingDialog;

	protected abstract int getLayoutResId();

	protected abstract void initView();

	private boolean active = true;// activity是否还处于活动状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayoutResId is called before any view exists, and initView only after setContentView
		// and the dialog, so subclasses can look up their views there.
		setContentView(getLayoutResId());
		loadingDialog = new LoadingDialog(this, R.style.noTitleDialog);
		initView();
		this.active = true;
		initStatusBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.onResume(this);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsHelper.onPause(this);
		StatService.onPause(this);
	}

	protected void initStatusBar() {
		statusBar = SystemBarTint.with(this);
		statusBar.statusBarColor(getResources().getColor(R.color.transparent_b)).init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs before active is cleared, because dismissLoading leaves the dialog alone once
		// active is false.
		dismissLoading();
		this.active = false;
		if (statusBar != null)
			statusBar.destroy();
	}

	public void showLoading() {
		// Does nothing once the activity is finishing. The dialog can be cancelled with back but
		// not by touching outside it.
		if (!isFinishing()) {
			if (loadingDialog == null)
				loadingDialog = new LoadingDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}
	}

	public void dismissLoading() {
		if (!isFinishing() && active) {
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
		}
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Called right after the super call so the override applies to the transition just
		// requested.
		applyStartTransition();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		applyStartTransition();
	}

	private void applyStartTransition() {
		if (startTransition == 1) {// 从右侧滑入覆盖
			overridePendingTransition(R.anim.right_to_middle, R.anim.middle_to_40left);
		} else if (startTransition == 2) {// 从左侧滑入覆盖
			overridePendingTransition(R.anim.left30_to_middle, R.anim.middle_to_right);
		} else if (startTransition == 3) {// 渐变进入
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (startTransition == 4) {// 渐变关闭
			overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
		}
	}

	@Override
	public void finish() {
		// The override follows super.finish for the same reason. With the default value 2 this
		// screen slides out to the right.
		super.finish();
		if (finishTransition == 1) {// 从屏幕中间滑到左侧,从左侧滑到屏幕中间
			overridePendingTransition(R.anim.right_to_middle, R.anim.middle_to_40left);
		} else if (finishTransition == 2) {// 从屏幕中间滑到右侧
			overridePendingTransition(R.anim.left30_to_middle, R.anim.middle_to_right);
		} else if (finishTransition == 3) {// 渐变进入
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (finishTransition == 4) {// 渐变关闭
			overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
		}
	}

	/**
	 * 判断是否是手机号码
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber))
			return false;
		// A leading 1, one of 3, 5, 8 or 7, then nine more digits make eleven in all, and matches
		// needs the whole string. For example "13800000000" passes, while "12800000000" or any
		// twelve-digit number fails.
		return phoneNumber.matches("[1][3587]\\d{9}");
	}

	public ApiClient requestWithLoading() {
		// Without a network it only shows a toast and no dialog, yet still returns the client, so
		// the caller's request goes ahead.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "请检查网络连接");
		} else {
			showLoading();
		}
		return ApiClient.getInstance(this);
	}

	public ApiClient request() {
		// Same network check as requestWithLoading, but never shows the loading dialog.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this, "请检查网络连接");
		}
		return ApiClient.getInstance(this);
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onSuccess(JSONObject response) {
		// The dialog is hidden for every reply before the success flag is examined.
		dismissLoading();
		Logger.debug(response.toString());

		// 统一处理服务端返回的错误码
		if (JsonUtil.getString(response, "success").equals("false")) {
			String errorMsg = JsonUtil.getString(response, "errorMsg");
			String errorCode = JsonUtil.getString(response, "errorCode");
			// A server message takes precedence over the local table. It is shown as is, and the
			// two token codes then also log out through logoutAndRedirect.
			if (!TextUtils.isEmpty(errorMsg)) {
				ToastUtil.show(this, errorMsg);
				if(errorCode.equals("NON_TOKEN")||errorCode.equals("INVALID_TOKEN")){
					logoutAndRedirect();
				}
			} else {
				// Without a message, the code is mapped to local text. The token codes remove
				// TOKEN and open LoginActivity directly, and NON_TOKEN also removes last_air_info
				// and last_contacts_info.
				if (JsonUtil.getString(response, "errorCode").equals("NON_TOKEN")) {
					PrefsUtil.remove(BaseActivity.this, "TOKEN");
					PrefsUtil.remove(BaseActivity.this,"last_air_info");
					PrefsUtil.remove(BaseActivity.this,"last_contacts_info");
					startActivity(new Intent(BaseActivity.this, LoginActivity.class));
				}else if (JsonUtil.getString(response, "errorCode").equals("NON_IMEI")) {
					ToastUtil.show(BaseActivity.this, "没有imei参数！");
				}else if (JsonUtil.getString(response, "errorCode").equals("INVALID_TOKEN")) {
					PrefsUtil.remove(BaseActivity.this, "TOKEN");
					startActivity(new Intent(BaseActivity.this, LoginActivity.class));
				} else if (JsonUtil.getString(response, "errorCode").equals("NO_ROUTE_ERROR")) {
					ToastUtil.show(BaseActivity.this, "查无航班！");
				} else if (JsonUtil.getString(response, "errorCode").equals("UNKOWN_ERROR")) {
					ToastUtil.show(BaseActivity.this, "未知错误！");
				} else if (JsonUtil.getString(response, "errorCode").equals("SERVER_NOT_FIND")) {
					ToastUtil.show(BaseActivity.this, "服务名称错误！");
				} else if (JsonUtil.getString(response, "errorCode").equals("SERVER_NOT_FIND_ERROR")) {
					ToastUtil.show(BaseActivity.this, "未找到服务！");
				} else if (JsonUtil.getString(response, "errorCode").equals("SERVER_ERROR")) {
					ToastUtil.show(BaseActivity.this, "抱歉，网络系统繁忙，请稍后再试");
				} else if (JsonUtil.getString(response, "errorCode").equals("INVALID_MOBILE")) {
					ToastUtil.show(BaseActivity.this, "无效手机号！");
				} else if (JsonUtil.getString(response, "errorCode").equals("USER_EXIST")) {
					ToastUtil.show(BaseActivity.this, "用户已存在！");
				} else if (JsonUtil.getString(response, "errorCode").equals("IDENTIFY_CODE_NOT_MATCH")) {
					ToastUtil.show(BaseActivity.this, "验证码不匹配！");
				} else if (JsonUtil.getString(response, "errorCode").equals("MOBILE_USED")) {
					ToastUtil.show(BaseActivity.this, "手机号已使用！");
				} else if (JsonUtil.getString(response, "errorCode").equals("USERNAME_OR_PASSWORD_NOT_MATCH")) {
					ToastUtil.show(BaseActivity.this, "账号密码不匹配！");
				} else if (JsonUtil.getString(response, "errorCode").equals("ACCESS_DENIED")) {
					ToastUtil.show(BaseActivity.this, "无权访问！");
				} else if (JsonUtil.getString(response, "errorCode").equals("PARAM_IS_NULL")) {
					ToastUtil.show(BaseActivity.this, "请求参数为空！");
				} else if (JsonUtil.getString(response, "errorCode").equals("ILLEG_PARAM")) {
					ToastUtil.show(BaseActivity.this, "非法参数！");
				} else if (JsonUtil.getString(response, "errorCode").equals("OPERATION_TIMEOUT")) {
					ToastUtil.show(BaseActivity.this, "操作超时！");
				} else if (JsonUtil.getString(response, "errorCode").equals("SEAT_NOT_AVAILABLE")) {
					ToastUtil.show(BaseActivity.this, "座位不可用！");
				} else if (JsonUtil.getString(response, "errorCode").equals("SEAT_NOT_FIND")) {
					ToastUtil.show(BaseActivity.this, "无效座位！");
				} else if (JsonUtil.getString(response, "errorCode").equals("INVALID_ORDER_STATUS")) {
					ToastUtil.show(BaseActivity.this, "无效的订单状态！");
				} else if (JsonUtil.getString(response, "errorCode").equals("FREQUENTLY_OPTION")) {
					ToastUtil.show(BaseActivity.this, "操作频繁！");
				} else if (JsonUtil.getString(response, "errorCode").equals("NON_ORDER")) {
					ToastUtil.show(BaseActivity.this, "未找到订单！");
				} else if (JsonUtil.getString(response, "errorCode").equals("ILLEG_REQUEST")) {
					ToastUtil.show(BaseActivity.this, "非法请求！");
				} else if (JsonUtil.getString(response, "errorCode").equals("TOO_MANY_INFANT")) {
					ToastUtil.show(BaseActivity.this, "婴儿过多！");
				}else if (JsonUtil.getString(response, "errorCode").equals("DUPLICATE_RESERVE")) {
					ToastUtil.show(BaseActivity.this, "您有未支付订单，请优先处理！");
				}else if (JsonUtil.getString(response, "errorCode").equals("NON_ADULT")) {
					ToastUtil.show(BaseActivity.this, "没有成人！");
				}else if (JsonUtil.getString(response, "errorCode").equals("FORBIDDEN_USER")) {
					ToastUtil.show(BaseActivity.this, "用户被禁用！");
				}else if (JsonUtil.getString(response, "errorCode").equals("NON_USER")) {
					ToastUtil.show(BaseActivity.this, "用户不存在！");
				}else if (JsonUtil.getString(response, "errorCode").equals("NON_SEATMAP")) {
					ToastUtil.show(BaseActivity.this, "没有座位图信息！");
				}else if (JsonUtil.getString(response, "errorCode").equals("OVERDUE_ORDER")) {
					ToastUtil.show(BaseActivity.this, "过期值机订单！");
				}else if (JsonUtil.getString(response, "errorCode").equals("INVALID_TICKET_STATUS")) {
					ToastUtil.show(BaseActivity.this, "无效的客票状态！");
				}else if (JsonUtil.getString(response, "errorCode").equals("DUPLICATE_CHECKIN")) {
					ToastUtil.show(BaseActivity.this, "重复值机！");
				}else if (JsonUtil.getString(response, "errorCode").equals("DUPLICATE_PASSENGER")) {
					ToastUtil.show(BaseActivity.this, "重复旅客！");
				}else if (JsonUtil.getString(response, "errorCode").equals("ERROR_PASSENGERNAME")) {
					// This text is the longest in the table, so it uses the long toast.
					ToastUtil.showLong(BaseActivity.this, "旅客姓名是英文或拼音时请遵循如下格式：1、Michael/Schumacher。2、Michael/Schumacher M。3、/前的字符数大于2。");
				}else if (JsonUtil.getString(response, "errorCode").equals("INVALID_CERTIFICATE_NO")) {
					ToastUtil.show(BaseActivity.this, "无效的证件号！");
				}else if (JsonUtil.getString(response, "errorCode").equals("INFANT_BIRTHDAY_NULL")) {
					ToastUtil.show(BaseActivity.this, "婴儿必须输入生日！");
				}else if (JsonUtil.getString(response, "errorCode").equals("INVALID_PASSENGER_NAME")) {
					ToastUtil.show(BaseActivity.this, "无效的旅客姓名！");
				}else if (JsonUtil.getString(response, "errorCode").equals("PASSENGER_TYPE_ERROR")) {
					ToastUtil.show(BaseActivity.this, "旅客类型错误！");
				}else if (JsonUtil.getString(response, "errorCode").equals("DEFFERENT_SEGMENT_FOR_PASSENGER")) {
					ToastUtil.show(BaseActivity.this, "旅客的退票航段不一致！");
				}else if (JsonUtil.getString(response, "errorCode").equals("CITY_NO_OPEN")) {
					ToastUtil.show(BaseActivity.this, "该城市暂未开放值机！");
				}else if (JsonUtil.getString(response, "errorCode").equals("INVALID_TICKET_STATUS_CHECK_IN")) {
					ToastUtil.show(BaseActivity.this, "无效的客票状态-已值机！");
				}else if (JsonUtil.getString(response, "errorCode").equals("JUST_ADULT_CAN_CHECK_IN")) {
					ToastUtil.show(BaseActivity.this, "仅成人可以在线办理值机！");
				}else if (JsonUtil.getString(response, "errorCode").equals("TOO_MANY_CHILD")) {
					ToastUtil.show(BaseActivity.this, "儿童数量不能多于成人！");
				}else if (JsonUtil.getString(response, "errorCode").equals("TOO_MANY_PASSENGER")) {
					ToastUtil.show(BaseActivity.this, "旅客过多！");
				}else if (JsonUtil.getString(response, "errorCode").equals("INVALID_MOBILE_ORDER")) {
					ToastUtil.show(BaseActivity.this, "非手机端订单！");
				}else if (JsonUtil.getString(response, "errorCode").equals("ERROR_PASSENGER")) {
					ToastUtil.show(BaseActivity.this, "乘客人姓名错误");
				}else {
					// Codes not listed above are shown raw, so the user still sees something.
					ToastUtil.show(BaseActivity.this, JsonUtil.getString(response, "errorCode"));
				}

			}
		}
	}
	// 令牌失效时清除登录信息，设置了手势密码且保存了账号密码则跳转手势锁，否则跳转登录
	public void logoutAndRedirect(){
		// With a gesture lock set and both account and password stored, only TOKEN is removed and
		// GestureLockActivity opens. Every other case removes TOKEN, last_air_info,
		// last_contacts_info and USER_HEAD, then opens LoginActivity.
		String gestureLock=(String)PrefsUtil.getValue(this, "gesture_lock", "");
		String account=(String)PrefsUtil.getValue(this, "ACCOUNT", null);
		String password=(String)PrefsUtil.getValue(this, "PASSWORD", null);
		if(!TextUtils.isEmpty(gestureLock)){
			if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(password)){
				PrefsUtil.remove(BaseActivity.this, "TOKEN");
				startActivity(new Intent(BaseActivity.this, GestureLockActivity.class));
			}else{
				PrefsUtil.remove(BaseActivity.this, "TOKEN");
				PrefsUtil.remove(BaseActivity.this,"last_air_info");
				PrefsUtil.remove(BaseActivity.this,"last_contacts_info");
				PrefsUtil.remove(BaseActivity.this,"USER_HEAD");
				startActivity(new Intent(BaseActivity.this, LoginActivity.class));
			}
		}else{
			PrefsUtil.remove(BaseActivity.this, "TOKEN");
			PrefsUtil.remove(BaseActivity.this,"last_air_info");
			PrefsUtil.remove(BaseActivity.this,"last_contacts_info");
			PrefsUtil.remove(BaseActivity.this,"USER_HEAD");
			startActivity(new Intent(BaseActivity.this, LoginActivity.class));
		}


	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// The failure is logged with its caller and the dialog hidden; no toast is shown here.
		CallerLogUtil.logErrorWithCaller(msg);
		dismissLoading();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A non-default font scale from a system change is reset through getResources before the
		// base class handles the change.
		if (newConfig.fontScale != 1) {
			getResources();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 来回切换字体不会变大
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// The scale is checked on every call, so any resource lookup after a system font change
		// restores the default. For example, a scale of 1.3 is set back to 1 before the Resources
		// are returned.
		if (res.getConfiguration().fontScale != 1) {// 非默认值
			Configuration newConfig = new Configuration();
			newConfig.setToDefaults();// 设置默认
			res.updateConfiguration(newConfig, res.getDisplayMetrics());
		}
		return res;
	}
}
