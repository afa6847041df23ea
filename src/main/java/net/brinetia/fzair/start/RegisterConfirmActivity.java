/*
 * Registration form. Tapping the code link validates the phone number, starts a 60-second
 * countdown and asks the server to send an SMS code. Tapping the certificate row opens a wheel
 * popup, and its choice comes back through onResult. The register button checks the fields in a
 * fixed order, validates the certificate number by its type and posts everything to
 * "UserAction_regist". Both requests answer through onSuccess, where the sendingCode flag tells
 * which request the reply belongs to. A failed code request restores the code link, and a
 * successful registration closes the screen.
 */
package net.brinetia.fzair.start;

import android.content.Context;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.constant.AppConstants;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.AppUtils;
import net.brinetia.fzair.util.IdCardUtil;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PopupUtils;
import net.brinetia.fzair.util.ResultCallback;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

public class RegisterConfirmActivity extends BaseHasTopActivity implements View.OnClickListener, ResultCallback {

    private EditText usernameEdit;
    private EditText mobileEdit;
    private EditText checkNumEdit;
    private EditText passwordEdit;
    private EditText confirmPswEdit;
    private EditText certificateNoEdit;
    private EditText realNameEdit;//获取实名
    private TextView certificateTypeText;
    private Button registerButton;
    private TextView checkNoText;
    private LinearLayout certificateLayout;
    /**
     * Index of the certificate type picked in the wheel, starting at 0; it is passed back to the
     * popup as the current choice.
     */
    private int certificateType;
    /**
     * Set true when a code is requested and false just before registration is posted; onSuccess
     * uses it to route the reply.
     */
    private boolean sendingCode = false;
    /**
     * Counts down 60000 ms in 1000 ms ticks; the label shows whole seconds left, e.g. 59500 ms
     * gives 59.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Made unclickable on every tick so the code cannot be requested again while the
            // countdown runs.
            checkNoText.setClickable(false);
            checkNoText.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            // Restores the red background, white text, clickability and original label, the same
            // steps onSuccess takes after a failed code request.
            checkNoText.setBackgroundResource(R.drawable.bg_solid_corner_red);
            checkNoText.setTextColor(getResources().getColor(R.color.white));
            checkNoText.setClickable(true);
            checkNoText.setText(getResources().getString(R.string.get_checkNum));
        }
    };

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.register, -1, false);
        return R.layout.activity_comfirm_register;
    }

    @Override
    protected void initViews() {
        bindViews();
    }

    private void bindViews() {
        usernameEdit = (EditText) findViewById(R.id.et_username);
        mobileEdit = (EditText) findViewById(R.id.et_mobile_No);
        checkNumEdit = (EditText) findViewById(R.id.et_check_No);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmPswEdit = (EditText) findViewById(R.id.et_confirm_psw);
        certificateNoEdit = (EditText) findViewById(R.id.et_certificate_No);
        realNameEdit = (EditText) findViewById(R.id.et_real_Name);
        checkNoText = (TextView) findViewById(R.id.tv_checkNo);
        certificateTypeText = (TextView) findViewById(R.id.tv_certificate_type);
        certificateLayout = (LinearLayout) findViewById(R.id.ll_certificate_layout);
        registerButton = (Button) findViewById(R.id.btn_register);
        checkNoText.setOnClickListener(this);
        certificateLayout.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        realNameEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_checkNo:
                // The empty check trims the number, but isPhoneNumber receives the raw text.
                if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
                    ToastUtil.show(this, R.string.phone_null);
                } else if (IdCardUtil.isPhoneNumber(mobileEdit.getText().toString())) {
                    //发送短信验证码
                    sendingCode = true;
                    // The countdown starts before the request is sent; if the reply is not
                    // successful, onSuccess cancels it.
                    countDownTimer.start();
                    checkNoText.setBackgroundResource(R.drawable.bg_edit_corner_grey);
                    checkNoText.setTextColor(getResources().getColor(R.color.text_normal_dark));
                    sendCheckCode();
                } else {
                    ToastUtil.show(this, R.string.phone_format_wrong);
                }
                break;
            case R.id.ll_certificate_layout:
                String certType = getResources().getString(R.string.certificateType);
                // Passes the current certificateType so the wheel opens on the last choice; the
                // selection comes back through onResult.
                PopupUtils.showWheelPopup(this, this, AppConstants.CERT_TYPE_NAMES, certType, certificateType,0);
                break;
            case R.id.btn_register:
                // Fields are checked in this order, and only the first failing one produces a
                // message.
                if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
                    ToastUtil.show(this, R.string.username_not_null);
                } else if (TextUtils.isEmpty(certificateNoEdit.getText().toString().trim())) {
                    ToastUtil.show(this, R.string.certificateNo_null);
                } else if (TextUtils.isEmpty(realNameEdit.getText().toString().trim())) {
                    ToastUtil.show(this, "真实姓名不能为空");
                } else if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
                    ToastUtil.show(this, R.string.phone_null);
                } else if (TextUtils.isEmpty(checkNumEdit.getText().toString().trim())) {
                    ToastUtil.show(this, R.string.check_num_null);
                }else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    ToastUtil.show(this, R.string.psw_not_null);
                } else if (TextUtils.isEmpty(confirmPswEdit.getText().toString().trim())) {
                    ToastUtil.show(this, R.string.confirmPsw_not_null);
                } else if (!passwordEdit.getText().toString().trim().equals(confirmPswEdit.getText().toString().trim())) {
                    ToastUtil.show(this, R.string.mimabuyizhi);
                } else if (!TextUtils.isEmpty(certificateNoEdit.getText())) {
                    // The type is taken from the displayed label: an ID card uses isValidIdCard,
                    // and any other type uses isCertificateNo.
                    if (certificateTypeText.getText().toString().equals(getResources().getString(R.string.IDCard))) {
                        if (!IdCardUtil.isValidIdCard(certificateNoEdit.getText().toString())) {
                            ToastUtil.show(this, R.string.IDCard_wrong);
                        } else {
                            // Cleared before posting so the reply is treated as the registration
                            // result.
                            sendingCode = false;
                            submitRegistration();
                        }
                    } else if (!IdCardUtil.isCertificateNo(certificateNoEdit.getText().toString())) {
                        ToastUtil.show(this, R.string.certificate_format_wrong);
                    } else {
                        sendingCode = false;
                        submitRegistration();
                    }
                }
                break;
        }
    }

    //终端注册
    private void submitRegistration() {
        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "userName", usernameEdit.getText().toString().trim());
        // Username, password and real name are sent trimmed, while the certificate number, mobile
        // number and code are sent as typed.
        JsonUtil.putString(json, "password", passwordEdit.getText().toString().trim());
        JsonUtil.putString(json, "name", realNameEdit.getText().toString().trim());
        // The displayed type label is mapped to its type code through CERT_NAME_TO_CODE.
        JsonUtil.putString(json, "idType", AppConstants.CERT_NAME_TO_CODE.get(certificateTypeText.getText()));
        JsonUtil.putString(json, "idNo", certificateNoEdit.getText().toString());
        JsonUtil.putString(json, "mobileNo", mobileEdit.getText().toString());
        // Email, address and postcode are always sent empty.
        JsonUtil.putString(json, "email", "");
        JsonUtil.putString(json, "address", "");
        JsonUtil.putString(json, "postcode", "");
        JsonUtil.putString(json, "identifyCode", checkNumEdit.getText().toString());

        getHttpClient().post(this, "UserAction_regist", json);
    }

    //发送验证短信
    private void sendCheckCode() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "mobile", mobileEdit.getText().toString());
        JsonUtil.putString(json, "imei", com.eking.sdk.DeviceUtil.getDeviceId(RegisterConfirmActivity.this));
        // Uses the silent client; the reply reaches onSuccess while sendingCode is still true.
        getHttpClientSilently().post(this, "UserAction_sendRegistSMS", json);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        // Replies are routed by the flag alone, so whichever request was started last decides how
        // any reply is read.
        if (sendingCode) {
            if (!JsonUtil.getString(jsonObject, "success").equals("true")) {
                // A failed code request stops the countdown and resets the link the same way
                // onFinish does, so the user can retry at once.
                countDownTimer.cancel();
                checkNoText.setBackgroundResource(R.drawable.bg_solid_corner_red);
                checkNoText.setTextColor(getResources().getColor(R.color.white));
                checkNoText.setClickable(true);
                checkNoText.setText(getResources().getString(R.string.get_checkNum));
            }
        } else {
            // Only a success value of "true" shows the toast and closes the form; any other reply
            // leaves it open.
            if (JsonUtil.getString(jsonObject, "success").equals("true")) {
                ToastUtil.show(RegisterConfirmActivity.this, getResources().getText(R.string.register_success));
                finish();
            }
        }
    }

    @Override
    public void onResult(int requestCode, int type, String typeStr) {
        // Called by the wheel popup; it stores the picked index and shows its label, and
        // requestCode is not used.
        certificateType = type;
        certificateTypeText.setText(typeStr);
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
