/*
 * Runs password reset. The user gives an account name and mobile, taps the code link to get an SMS
 * code, then submits the code with a new password. One onClick serves both the link and the submit
 * button and checks name and phone first for both. The code request goes through smsCallback and
 * the reset request uses the activity as callback. The link and countdownTimer share state: a code
 * request disables the link and starts a 60-second countdown, and either the countdown ending or a
 * failed code reply enables the link again.
 */
package net.brinetia.fzair.start;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.IdCardUtil;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

import app.http.ResponseCallback;

/**
 * 找回密码：账号与其绑定的手机号收到验证码后设置新密码
 */
public class ForgetPasswordActivity extends BaseHasTopActivity implements View.OnClickListener {

    private EditText usernameEdit, mobileEdit, checkNumEdit, passwordEdit, confirmPswEdit;
    private TextView checkNoText;
    /** 验证码请求的应答：发送失败时停止倒计时，恢复获取验证码 */
    private final ResponseCallback smsCallback = new ResponseCallback() {
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // Calls the inherited base handler, not this activity's override, so a code reply
            // never runs the reset-success branch that closes the screen.
            ForgetPasswordActivity.super.onSuccess(jsonObject);
            // Any code reply other than success true cancels the countdown and enables the link at
            // once, so the user can ask again.
            if (!JsonUtil.getString(jsonObject, "success").equals("true")) {
                countDownTimer.cancel();
                resetCheckNo();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Network failures go to the activity's handler; the countdown keeps running, so the
            // link stays disabled until it ends.
            ForgetPasswordActivity.this.onFailure(error, msg);
        }
    };
    /**
     * 60000 ms in total with a tick every 1000 ms; onFinish enables the link again.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59500 ms left shows 59.
            checkNoText.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            resetCheckNo();
        }
    };

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.forget_password, -1, false);
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initViews() {
        usernameEdit = (EditText) findViewById(R.id.et_username);
        mobileEdit = (EditText) findViewById(R.id.et_mobile_No);
        checkNumEdit = (EditText) findViewById(R.id.et_check_No);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmPswEdit = (EditText) findViewById(R.id.et_confirm_psw);
        checkNoText = (TextView) findViewById(R.id.tv_checkNo);
        checkNoText.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All fields are read and trimmed on every tap; both buttons first need a non-empty name
        // and a phone that passes isPhoneNumber.
        String userName = usernameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(this, R.string.username_not_null);
        } else if (!IdCardUtil.isPhoneNumber(mobile)) {
            ToastUtil.show(this, R.string.phone_format_wrong);
        } else if (v.getId() == R.id.tv_checkNo) {
            // The link is disabled before posting, so repeated taps during the countdown start no
            // more timers or requests.
            checkNoText.setClickable(false);
            countDownTimer.start();
            post(smsCallback, "UserAction_sendFindPasswordSMS", userName, mobile);
        } else if (TextUtils.isEmpty(checkNumEdit.getText().toString().trim())) {
            ToastUtil.show(this, R.string.check_num_null);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, R.string.psw_not_null);
        } else if (!password.equals(confirmPswEdit.getText().toString().trim())) {
            ToastUtil.show(this, R.string.mimabuyizhi);
        } else {
            // Passing this selects the reset branch in post, which adds the code and new password.
            post(this, "UserAction_findPassword", userName, mobile);
        }
    }

    /**
     * Builds a body of name and mobile. The identity check against this activity decides whether
     * identifyCode and newPassword are added, so the smsCallback request carries only name and
     * mobile.
     */
    private void post(ResponseCallback callback, String action, String userName, String mobile) {
        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "userName", userName);
        JsonUtil.putString(json, "mobile", mobile);
        if (callback == this) {
            JsonUtil.putString(json, "identifyCode", checkNumEdit.getText().toString().trim());
            JsonUtil.putString(json, "newPassword", passwordEdit.getText().toString().trim());
        }
        getHttpClient().post(callback, action, json);
    }

    /**
     * Receives only reset replies, since the code request has its own callback. super runs first
     * for every reply; only success true shows the toast and closes the screen.
     */
    @Override
    public void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        if (JsonUtil.getString(jsonObject, "success").equals("true")) {
            ToastUtil.show(this, "密码已重置，请用新密码登录");
            finish();
        }
    }

    private void resetCheckNo() {
        checkNoText.setClickable(true);
        checkNoText.setText(R.string.get_checkNum);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from writing to the views after the screen is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
