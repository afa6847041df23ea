/*
 * Login screen that checks the username and password are not blank, then posts them with device
 * details to the "UserAction_login" action. The reply is handled in onSuccess when its success
 * field is "true". If a different account logs in, any stored gesture pattern is cleared. The
 * returned token is set on the HTTP client, and the account, the DES-encrypted password and the
 * token are saved in preferences. The account name is then returned to the caller with result code
 * 2. Two text links open the forgot-password and registration screens.
 */
package net.brinetia.fzair.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.AppUtil;
import net.brinetia.fzair.util.AppUtils;
import net.brinetia.fzair.util.DesUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.Keys;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseHasTopActivity implements View.OnClickListener {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView forgetPswText;
    private TextView registerText;
    private Button loginButton;

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.login, -1, false);
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        bindViews();
    }

    private void bindViews() {
        usernameEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        forgetPswText = (TextView) findViewById(R.id.tv_forget_psw);
        registerText = (TextView) findViewById(R.id.tv_register);
        loginButton = (Button) findViewById(R.id.btn_login);
        forgetPswText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the three views registered in bindViews.
        switch (v.getId()) {
            case R.id.tv_forget_psw://忘记密码
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btn_login:
                // The blank checks use trimmed text, but login sends the password as typed, so
                // surrounding spaces reach the server.
                if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
                    ToastUtil.show(this, R.string.username_not_null);
                } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    ToastUtil.show(this, R.string.psw_not_null);
                } else {
                    login();
                }
                break;
            case R.id.tv_register://注册
                startActivity(new Intent(this, RegisterConfirmActivity.class));
                break;
        }
    }

    private void login() {
        JSONObject json = new JSONObject();
        String deviceId = net.brinetia.fzair.util.AppUtil.getDeviceId(this);
        // With an empty device id nothing is posted and no message is shown.
        if (!TextUtils.isEmpty(deviceId)) {
            JsonUtil.putString(json, "imei", deviceId);
            JsonUtil.putString(json, "type", "A");
            JsonUtil.putString(json, "brand", "Android");

            JsonUtil.putString(json, "userName", usernameEdit.getText().toString());
            JsonUtil.putString(json, "password", passwordEdit.getText().toString());
            JsonUtil.putString(json, "rememberOneWeek", "true");

            // The server's reply arrives in onSuccess below.
            getHttpClient().post(this, "UserAction_login", json);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        // The base class handles the reply first; this method then acts only on a success value of
        // "true" and otherwise leaves the screen open.
        super.onSuccess(jsonObject);
        if (JsonUtil.getString(jsonObject, "success").equals("true")) {
            //将登录信息存放本地
            //判断账号是否改变，如果账号改变删除之前的手势密码
            if (!((String) PrefsUtil.getValue(LoginActivity.this, "ACCOUNT", "")).equals(usernameEdit.getText().toString().trim())) {
                PrefsUtil.remove(this, "gesture_lock");
            }
            ToastUtil.show(this, "登录成功！");
            // The "result" field is the token; it is used both here and for the saved TOKEN below.
            getHttpClient().setToken(JsonUtil.getString(jsonObject, "result"));
            PrefsUtil.putValue(LoginActivity.this, "ACCOUNT", usernameEdit.getText().toString().trim());
            String key = new Keys().desKey();
            try {
                // If encryption throws, the exception is only printed and PASSWORD is not
                // rewritten, but the rest of the login still proceeds.
                PrefsUtil.putValue(LoginActivity.this, "PASSWORD", DesUtils.encrypt(passwordEdit.getText().toString(), key));
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrefsUtil.putValue(LoginActivity.this, "TOKEN", JsonUtil.getString(jsonObject, "result"));
            Intent data = new Intent();
            Bundle b = new Bundle();
            // The extra carries the untrimmed username, while the ACCOUNT preference above holds
            // the trimmed one.
            b.putString("ACCOUNT", usernameEdit.getText().toString());
            data.putExtras(b);
            // Result code 2 is what the caller receives in onActivityResult, along with the
            // ACCOUNT extra.
            setResult(2, data);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // If the app is no longer in the foreground when this screen pauses, a long toast warns
        // that the screen was covered.
        final boolean isTopActivity = AppUtils.isAppForeground(this);
        if (!isTopActivity) {
            Toast.makeText(getApplicationContext(), "当前界面被覆盖，请确认当前环境是否安全", Toast.LENGTH_LONG).show();
        }
        super.onPause();
    }
}
