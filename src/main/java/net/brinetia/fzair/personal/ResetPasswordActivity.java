/*
 * Lets a logged-in user change their password and then forces a fresh login. onClick checks the
 * three fields and posts the request, and onSuccess handles the reply. On a "true" success it
 * saves the encrypted new password, shows a toast and calls logoutAndRestart. That method clears
 * the saved login data, closes the personal-info screen and opens LoginActivity. The notice text
 * is shown only on a mismatch, and it is hidden again when either new-password field is emptied or
 * a valid submit goes through.
 */
package net.brinetia.fzair.personal;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.DesUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.Keys;
import net.brinetia.fzair.util.ManageActivity;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * 重置密码
 *
 */
public class ResetPasswordActivity extends BaseHasTopActivity implements
		View.OnClickListener {
	private EditText oldPasswordEdit, newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button sureButton;
	private TextView noticeText;
	private String username;

	@Override
	protected int getLayoutResId() {
		this.setTopTitle(R.string.reset_password, -1, false);
		return R.layout.activity_start_change_password;
	}

	@Override
	protected void initViews() {
		bindViews();
	}

	private void bindViews() {
		oldPasswordEdit = (EditText) findViewById(R.id.edit_old_password);
		newPasswordEdit = (EditText) findViewById(R.id.edit_new_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.edit_new_password_next);
		noticeText = (TextView) findViewById(R.id.txt_notice);
		sureButton = (Button) findViewById(R.id.btn_sure);
		// Read once when views are bound, defaulting to "" if no "ACCOUNT" is stored; this is the
		// userName sent to the server.
		username = (String) PrefsUtil.getValue(this, "ACCOUNT", "");
		sureButton.setOnClickListener(this);

		// Both watchers can only hide the notice, and only when their field becomes empty; showing
		// it is left to the mismatch branch in onClick.
		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					noticeText.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					noticeText.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 说明：修改密码，成功后会自动退出
	 */
	private void requestModifyPassword() {

		JSONObject json = new JSONObject();
		JsonUtil.putString(json, "userName", username);
		JsonUtil.putString(json, "oldPassword", oldPasswordEdit.getText()
				.toString());
		JsonUtil.putString(json, "newPassword", newPasswordEdit.getText()
				.toString());

		// The activity itself is passed as the callback, so the server reply arrives in onSuccess
		// below.
		getHttpClient().post(this, "UserAction_modifyPassword", json);

	}

	@Override
	public void onSuccess(JSONObject jobj) {
		super.onSuccess(jobj);
		// The flag is compared as the string "true"; for any other value nothing happens here, so
		// the screen stays open with the fields as typed.
		if (JsonUtil.getString(jobj, "success").equals("true")) {
			String key = new Keys().desKey();
			String newPassword = null;
			// If encryption or saving throws, the error is only printed; the toast and logout
			// still run.
			try {
				newPassword = DesUtils.encrypt(newPasswordEdit.getText()
						.toString(), key);
				PrefsUtil.putValue(this, "PASSWORD", newPassword);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ToastUtil.show(this, getResources().getText(R.string.reset_success));
			logoutAndRestart();
		}
	}

	/**
	 * 说明：退出当前用户并重新开始
	 */
	private void logoutAndRestart() {
		// 用户退出从新登陆需清除SharedPreferences中的用户默认信息
		PrefsUtil.remove(this, "USERNAME");// 清除登陆保存用户名
		PrefsUtil.remove(this, "ACCOUNT");// 清除登陆
		PrefsUtil.remove(this, "gesture_lock");// 清除手势密码
		PrefsUtil.remove(this, "PASSWORD");// 清除登陆保存的密码
		PrefsUtil.remove(this, "TOKEN");// 清除登陆保存的令牌
		PrefsUtil.remove(this, "USER_HEAD");
		PrefsUtil.remove(this, "last_air_info");// 清除上一次订单信息
		PrefsUtil.remove(this, "last_contacts_info");// 清除上一次订单常旅客信息信息

		// Closes the personal-info screen by name so it is not left behind the login screen.
		ManageActivity.getInstance().finishActivityByName("PersonalInfomationActivity");
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP removes any activities above an existing LoginActivity in the task before it
		// is brought forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// Checks run in order (old, new, confirm), and only the first empty field gets a
			// toast.
			if (TextUtils.isEmpty(oldPasswordEdit.getText())) {
				ToastUtil.show(this, R.string.qsr_old_password);
			} else if (TextUtils.isEmpty(newPasswordEdit.getText())) {
				ToastUtil.show(this, R.string.qsr_new_password);
			} else if (TextUtils.isEmpty(confirmPasswordEdit.getText())) {
				ToastUtil.show(this, R.string.qsr_new_password_next);
			} else if (!newPasswordEdit.getText().toString().trim()
					.equals(confirmPasswordEdit.getText().toString().trim())) {
				ToastUtil.show(this, R.string.mimabuyizhi);
				noticeText.setVisibility(View.VISIBLE);
			} else {
				noticeText.setVisibility(View.GONE);
				requestModifyPassword();
			}
			break;
		default:
			break;
		}
	}
}
