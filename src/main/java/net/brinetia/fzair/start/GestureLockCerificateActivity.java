package net.brinetia.fzair.start;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennenor.android.custom.gesturelock.GestureLockViewGroup;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.AnimationUtils;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

/**
 * 验证手势密码：STATUS_CLOSE 验证后关闭手势密码，STATUS_RESET 验证后重新设置
 */
public class GestureLockCerificateActivity extends BaseHasTopActivity {

    private static final int MAX_TRIES = 5;
    private TextView tipText;
    private int triesLeft = MAX_TRIES;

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
        tipText = (TextView) findViewById(R.id.tv_tip);
        tipText.setText("请绘制原手势密码");
        findViewById(R.id.tv_other_login).setVisibility(View.GONE);
        final GestureLockViewGroup lockView = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
        lockView.setAnswer((String) PrefsUtil.getValue(this, "gesture_lock", ""));
        lockView.setUnMatchExceedBoundary(MAX_TRIES);
        lockView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onUnMatchExceedBoundary() {
                ToastUtil.show(GestureLockCerificateActivity.this, "错误次数过多，请稍后再试");
                finish();
            }

            @Override
            public void onGestureEvent(List<Integer> ids, boolean matched) {
                lockView.reset();
                if (matched) {
                    if ("STATUS_RESET".equals(getIntent().getStringExtra("status"))) {
                        GestureLockSetActivity.start(GestureLockCerificateActivity.this);
                    } else {
                        PrefsUtil.remove(GestureLockCerificateActivity.this, "gesture_lock");
                        ToastUtil.show(GestureLockCerificateActivity.this, "手势密码已关闭");
                    }
                    finish();
                } else if (--triesLeft > 0) {
                    tipText.setText("密码错误，还可以再输入" + triesLeft + "次");
                    tipText.setTextColor(getResources().getColor(R.color.red_text));
                    AnimationUtils.ShakeAnimation(tipText);
                }
            }
        });
    }
}
