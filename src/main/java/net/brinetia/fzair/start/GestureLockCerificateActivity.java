/*
 * Reuses the gesture screen to confirm the current pattern, keeping the parent's view, counting
 * and matching but changing the title, hint and both outcomes. The status extra given to launch
 * decides what a match does: STATUS_RESET opens GestureLockSetActivity, and any other value
 * removes the stored pattern. Too many misses only show a toast and close, leaving the stored
 * pattern and password in place.
 */
package net.brinetia.fzair.start;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.brinetia.fzair.R;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

/**
 * 验证手势密码：STATUS_CLOSE 验证后关闭手势密码，STATUS_RESET 验证后重新设置
 */
public class GestureLockCerificateActivity extends GestureLockActivity {

    public static void launch(Context context, String status) {
        context.startActivity(new Intent(context, GestureLockCerificateActivity.class).putExtra("status", status));
    }

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.gesture_verify, -1, false);
        return R.layout.activity_gesture_lock;
    }

    @Override
    protected void initViews() {
        super.initViews();
        tipText.setText("请绘制原手势密码");
        // Hides the other-login link the parent wired to toLogin.
        findViewById(R.id.tv_other_login).setVisibility(View.GONE);
    }

    @Override
    protected void onTooManyTries() {
        ToastUtil.show(this, "错误次数过多，请稍后再试");
        finish();
    }

    @Override
    protected void onMatched() {
        if ("STATUS_RESET".equals(getIntent().getStringExtra("status"))) {
            GestureLockSetActivity.start(this);
        } else {
            PrefsUtil.remove(this, "gesture_lock");
            ToastUtil.show(this, "手势密码已关闭");
        }
        finish();
    }
}
