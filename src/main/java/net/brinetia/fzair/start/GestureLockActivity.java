/*
 * Unlocks with a gesture pattern. The lock view compares each drawn pattern with the one stored
 * under gesture_lock and reports the result. A match decrypts the saved password and posts a login
 * with the saved account; a success reply keeps the returned token and closes the screen, and any
 * other reply opens the login screen. Misses count down triesLeft with a shaking red hint. When
 * the view reports the limit was exceeded, the stored pattern is cleared. onTooManyTries and
 * onMatched are protected, so a subclass can keep the view and counting and replace both outcomes.
 */
package net.brinetia.fzair.start;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennenor.android.custom.gesturelock.GestureLockViewGroup;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.AnimationUtils;
import net.brinetia.fzair.util.DesUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.Keys;
import net.brinetia.fzair.util.PrefsUtil;

import org.json.JSONObject;

/**
 * 令牌失效后用手势密码解锁：图案与 gesture_lock 一致时用保存的账号和密码重新登录
 */
public class GestureLockActivity extends BaseHasTopActivity {

    /**
     * Sets both the view's miss limit and the starting triesLeft, so the hint count and the view's
     * own limit begin equal.
     */
    private static final int MAX_TRIES = 5;
    protected TextView tipText;
    /**
     * Counted here apart from the view's own count; only the view triggers
     * onUnMatchExceedBoundary.
     */
    private int triesLeft = MAX_TRIES;

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.gesture_unlock, -1, false);
        return R.layout.activity_gesture_lock;
    }

    @Override
    protected void initViews() {
        tipText = (TextView) findViewById(R.id.tv_tip);
        findViewById(R.id.tv_other_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLogin();
            }
        });
        final GestureLockViewGroup lockView = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
        // The stored pattern string becomes the answer the view compares each attempt against.
        lockView.setAnswer((String) PrefsUtil.getValue(this, "gesture_lock", ""));
        lockView.setUnMatchExceedBoundary(MAX_TRIES);
        lockView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onUnMatchExceedBoundary() {
                onTooManyTries();
            }

            @Override
            public void onGestureEvent(List<Integer> ids, boolean matched) {
                // Resetting first clears the drawn pattern, so the next attempt starts blank
                // whatever the result.
                lockView.reset();
                if (matched) {
                    onMatched();
                } else if (--triesLeft > 0) {
                    tipText.setText("密码错误，还可以再输入" + triesLeft + "次");
                    tipText.setTextColor(getResources().getColor(R.color.red_text));
                    AnimationUtils.ShakeAnimation(tipText);
                }
            }
        });
    }

    /** 错误次数用完：清除手势密码，改用账号密码登录 */
    protected void onTooManyTries() {
        // Clears the stored pattern; toLogin then clears the saved password as well.
        PrefsUtil.remove(this, "gesture_lock");
        toLogin();
    }

    /** 图案正确：用保存的账号和密码重新登录 */
    protected void onMatched() {
        String password;
        try {
            // Any failure reading or decrypting the saved password, such as a corrupt value, goes
            // to the login screen instead of posting.
            password = DesUtils.decryptDes((String) PrefsUtil.getValue(this, "PASSWORD", ""), new Keys().desKey());
        } catch (Exception e) {
            toLogin();
            return;
        }
        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "type", "A");
        JsonUtil.putString(json, "brand", "Android");
        JsonUtil.putString(json, "userName", (String) PrefsUtil.getValue(this, "ACCOUNT", ""));
        JsonUtil.putString(json, "password", password);
        JsonUtil.putString(json, "rememberOneWeek", "true");
        getHttpClient().post(this, "UserAction_login", json);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        if (JsonUtil.getString(jsonObject, "success").equals("true")) {
            // On success the result field is the token, kept in the HTTP client through setToken
            // before the screen closes.
            getHttpClient().setToken(JsonUtil.getString(jsonObject, "result"));
            finish();
        } else {
            // Any non-success reply is handled like a bad saved password: it is dropped and the
            // login screen opens.
            toLogin();
        }
    }

    private void toLogin() {
        // Every route to the login screen drops the saved password first, so a later gesture match
        // cannot reuse it.
        PrefsUtil.remove(this, "PASSWORD");
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
