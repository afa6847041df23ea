/*
 * Runs the settings screen: two preference toggles, a gesture-lock switch, the version display,
 * update check, feedback, share and logout. initViews binds every view and wires the clicks, then
 * calls loadToggleStates. loadToggleStates restores the two toggles from PrefsUtil and shows the
 * exit button only for a logged-in user. onResume rebuilds the gesture-lock rows on every return
 * to the screen, so changes made in the gesture-lock activities appear without recreating it. A
 * row tap flips its toggle, and the shared change listener writes the new value back, so taps and
 * toggles save through one path.
 */
package net.brinetia.fzair.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.brinetia.fzair.MainFragmentActivity;
import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.start.GestureLockCerificateActivity;
import net.brinetia.fzair.start.GestureLockSetActivity;
import net.brinetia.fzair.util.AppUtil;
import net.brinetia.fzair.util.AppUtils;
import net.brinetia.fzair.util.LoginUtils;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.UpdateManager;

public class SettingActivity extends BaseHasTopActivity implements
		View.OnClickListener {

	private ToggleButton airInfoToggle, contactsInfoToggle, gestureLockToggle;
	private RelativeLayout airInfoLayout, contactsInfoLayout,
			clearCacheLayout, currentVersionLayout, gestureLockLayout,
			modGestureLockLayout;
	private View modGestureLockLine, gestureLockLine;
	private TextView versionNameText, feedbackText, shareText, appVersionText;
	private Button exitButton;

	@Override
	protected int getLayoutResId() {
		// Sets the top bar title as a side effect before returning the layout id; the -1 and false
		// arguments are passed through as given.
		setTopTitle(R.string.setting, -1, false);
		return R.layout.activity_setting;
	}

	@Override
	protected void initViews() {
		// 设置开关项
		airInfoToggle = (ToggleButton) findViewById(R.id.toggle_air_info);
		contactsInfoToggle = (ToggleButton) findViewById(R.id.toggle_contacts_info);
		gestureLockToggle = (ToggleButton) findViewById(R.id.toggle_gesture_lock);
		// Only the two preference toggles get the listener. gestureLockToggle has none, so its
		// checked state only reflects what onResume reads from preferences.
		airInfoToggle.setOnCheckedChangeListener(checkedChangeListener);
		contactsInfoToggle.setOnCheckedChangeListener(checkedChangeListener);

		// 版本号
		versionNameText = (TextView) findViewById(R.id.tv_version_name);
		// The same version name is shown in two places, here and in appVersionText below.
		versionNameText.setText(AppUtils.getVersionName(this));

		// 项点击
		airInfoLayout = (RelativeLayout) findViewById(R.id.rlt_air_info);
		contactsInfoLayout = (RelativeLayout) findViewById(R.id.rlt_contacts_info);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.rlt_clear_cache);
		currentVersionLayout = (RelativeLayout) findViewById(R.id.rlt_current_version);
		gestureLockLayout = (RelativeLayout) findViewById(R.id.rlt_gesture_lock);
		modGestureLockLayout = (RelativeLayout) findViewById(R.id.rlt_mod_gesture_lock);
		modGestureLockLine = findViewById(R.id.view_mod_gesture_lock_line);
		gestureLockLine = findViewById(R.id.view_gesture_lock_line);

		//意见反馈、分享、应用版本
		feedbackText = (TextView) findViewById(R.id.tv_feedback);
		shareText = (TextView) findViewById(R.id.tv_share);
		appVersionText = (TextView) findViewById(R.id.tv_app_version);
		appVersionText.setText(AppUtils.getVersionName(this));

		// 退出登录按钮
		exitButton = (Button) findViewById(R.id.bt_exit);

		// The activity is the single click listener for all rows, the exit button and the two text
		// entries; onClick tells them apart by view id.
		airInfoLayout.setOnClickListener(this);
		contactsInfoLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		currentVersionLayout.setOnClickListener(this);
		gestureLockLayout.setOnClickListener(this);
		modGestureLockLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		feedbackText.setOnClickListener(this);
		shareText.setOnClickListener(this);

		// 读取上次存的设置值
		loadToggleStates();
	}

	/**
	 * toggle钩子
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Ids other than the two preference toggles are ignored, so a listener attached
			// elsewhere by mistake stores nothing.
			switch (buttonView.getId()) {
			case R.id.toggle_air_info:
				PrefsUtil.putValue(SettingActivity.this, "air_info", isChecked);
				break;
			case R.id.toggle_contacts_info:
				PrefsUtil.putValue(SettingActivity.this, "contacts_info",
						isChecked);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 读取缓存值
	 */
	private void loadToggleStates() {
		// as the activity  create ，the default is true
		boolean airInfoBoolean = (Boolean) PrefsUtil.getValue(this,
				"air_info", true);
		// Both toggles default to true when no value has been stored yet, so a fresh install shows
		// them on. The Boolean casts rely on PrefsUtil returning the stored type for these keys.
		boolean contactsInfoBoolean = (Boolean) PrefsUtil.getValue(this,
				"contacts_info", true);
		// The change listener is already attached, so setChecked fires it whenever the state
		// actually changes, and it writes the same value straight back to preferences.
		airInfoToggle.setChecked(airInfoBoolean);
		contactsInfoToggle.setChecked(contactsInfoBoolean);

		// The exit button's visibility is decided once, at creation, and is not refreshed in
		// onResume.
		if (AppUtils.isLoggedIn(this)) {
			exitButton.setVisibility(View.VISIBLE);
		} else {
			exitButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A gesture lock counts as set when the "gesture_lock" preference is non-empty; the empty
		// default means no lock.
		String token = (String) PrefsUtil.getValue(this, "gesture_lock", "");
		// When logged in, the gesture-lock row is shown, and the modify row appears only when a
		// lock exists. When logged out, every gesture row is hidden and the toggle is cleared.
		if (LoginUtils.isLoggedIn(this, false)) {
			gestureLockLine.setVisibility(View.VISIBLE);
			gestureLockLayout.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(token)) {
				gestureLockToggle.setChecked(true);
				modGestureLockLine.setVisibility(View.VISIBLE);
				modGestureLockLayout.setVisibility(View.VISIBLE);
			} else {
				gestureLockToggle.setChecked(false);
				modGestureLockLine.setVisibility(View.GONE);
				modGestureLockLayout.setVisibility(View.GONE);
			}

		} else {
			gestureLockLine.setVisibility(View.GONE);
			gestureLockLayout.setVisibility(View.GONE);
			gestureLockToggle.setChecked(false);
			modGestureLockLine.setVisibility(View.GONE);
			modGestureLockLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped, so one double tap cannot start two activities or run
		// logout twice.
		if (AppUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.rlt_air_info:
			// The row inverts the toggle instead of storing the value directly. The toggle's
			// listener then saves it, so preferences and the switch stay in step.
			if (airInfoToggle.isChecked())
				airInfoToggle.setChecked(false);
			else
				airInfoToggle.setChecked(true);
			break;
		case R.id.rlt_contacts_info:
			if (contactsInfoToggle.isChecked())
				contactsInfoToggle.setChecked(false);
			else
				contactsInfoToggle.setChecked(true);
			break;
		case R.id.rlt_gesture_lock:
			// A checked toggle means a lock exists, so switching it off first goes through
			// verification in "STATUS_CLOSE" mode. Otherwise a new lock is set up. The toggle
			// updates in onResume when the user comes back.
			if (gestureLockToggle.isChecked())
				GestureLockCerificateActivity.launch(this,
						"STATUS_CLOSE");
			else
				GestureLockSetActivity.start(this);
			break;
		case R.id.rlt_mod_gesture_lock:
			// Changing an existing lock also goes through verification, in "STATUS_RESET" mode.
			GestureLockCerificateActivity.launch(this,
					"STATUS_RESET");
			break;
		case R.id.rlt_current_version:

			UpdateManager.check(this, true);
			break;
		case R.id.tv_feedback:
			startActivity(new Intent(SettingActivity.this,
					FeedbackActivity.class));
			break;

		case R.id.tv_share:
			startActivity(new Intent(SettingActivity.this,
					ShareFZAirActivity.class));
			break;
		case R.id.bt_exit:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出功能
	 */
	private void logout() {

		//清除用户信息，然后返回主页面
		PrefsUtil.remove(SettingActivity.this, "USERNAME");
		// Logout removes the stored login data together with the gesture lock and the "last_"
		// copies of both settings. The "air_info" and "contacts_info" toggles themselves are kept.
		PrefsUtil.remove(SettingActivity.this, "ACCOUNT");
		PrefsUtil.remove(SettingActivity.this, "gesture_lock");
		PrefsUtil.remove(SettingActivity.this, "PASSWORD");
		PrefsUtil.remove(SettingActivity.this, "TOKEN");
		PrefsUtil.remove(SettingActivity.this, "USER_HEAD");
		PrefsUtil.remove(SettingActivity.this, "last_air_info");
		PrefsUtil.remove(SettingActivity.this, "last_contacts_info");
		//跳转到主页面
		Intent intent = new Intent(SettingActivity.this, MainFragmentActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing main screen in the
		// task. finish() also closes this screen in case the main screen was not already below it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

}
