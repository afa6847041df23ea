/*
 * Lets the user set an unlock pattern by drawing it twice on a gesture-lock view. The view's
 * listener rejects patterns with fewer than four dots. It turns the dot numbers into a string and
 * passes it to handleGesture, which uses firstDraw to tell the first drawing from the
 * confirmation. The first drawing becomes the view's answer and is marked in the preview grid
 * through selectedDots. A matching second drawing is saved under the "gesture_lock" preference and
 * closes the screen, while a mismatch shows a red, shaken hint.
 */
package net.brinetia.fzair.start;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zennenor.android.custom.gesturelock.GestureLockViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.GestureAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.AnimationUtils;
import net.brinetia.fzair.util.PrefsUtil;

public class GestureLockSetActivity extends BaseHasTopActivity {

    private GestureLockViewGroup gestureLockView;
    private TextView tipText;
    private GridView gridView;
    /**
     * 是否为第一次绘制
     */
    private boolean firstDraw = true;
    /**
     * 选中的格子
     */
    private List<Boolean> selectedDots = new ArrayList<Boolean>();

    public static void start(Context context) {
        Intent intent = new Intent(context, GestureLockSetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.set_gesture_lock, -1, false);
        return R.layout.activity_gesture_lock_set;
    }

    @Override
    protected void initViews() {
        // Order matters: initDots fills selectedDots before bindViews hands that list to the
        // grid's adapter.
        initDots();
        bindViews();
    }

    private void initDots() {

        // Nine false entries, one per dot of the pattern grid; index i stands for dot number i+1,
        // as markSelected assumes.
        for (int i = 0; i < 9; i++) {
            selectedDots.add(false);
        }
    }

    /**
     * 处理输入的图案，判断是否一致
     *
     * @param matched 是否与已设置的图案一致
     * @param pwd     图案对应的字符串
     * @param values  选中的点
     */
    private void handleGesture(boolean matched, String pwd, List<Integer> values) {
        // On the first drawing the matched flag is ignored, since no answer has been set yet;
        // firstDraw is never set back to true, so every later drawing is compared with this one.
        if (firstDraw) {
            firstDraw = false;
            // Once the answer is set, the view reports matched for later gestures against this
            // string.
            gestureLockView.setAnswer(pwd);
            tipText.setText("再次绘制解锁图案");
            tipText.setTextColor(getResources().getColor(R.color.graytext));
            markSelected(values);
            // A fresh adapter is set so the grid redraws with the dots just marked.
            gridView.setAdapter(new GestureAdapter(this, selectedDots));
        } else if (matched) { // 两次密码一致
            // The stored value is the plain dot string built in onGestureEvent, e.g. "1596".
            PrefsUtil.putValue(this, "gesture_lock", pwd);
            finish();
        } else { // 两次密码不一致
            tipText.setText("与上一次绘制不一致，请重新绘制");
            tipText.setTextColor(getResources().getColor(R.color.red_text));
            AnimationUtils.ShakeAnimation(tipText);
        }
    }

    private void bindViews() {
        tipText = (TextView) findViewById(R.id.tv_tip);
        gestureLockView = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
        gridView = (GridView) findViewById(R.id.gv_gesture_lock);
        gridView.setAdapter(new GestureAdapter(this, selectedDots));
        tipText.setText("绘制解锁图案");
        tipText.setTextColor(getResources().getColor(R.color.graytext));
        //UnMatchTimes = 最大尝试的Times
        gestureLockView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

            @Override
            public void onUnMatchExceedBoundary() {
                // Each time the view reports the unmatched limit was exceeded, the limit is set to
                // 5.
                gestureLockView.setUnMatchExceedBoundary(5);
            }

            @Override
            public void onGestureEvent(List<Integer> list, boolean matched) {
                //判断密码
                if (list.size() < 4) {
                    // A short pattern leaves firstDraw unchanged, so the user stays on the same
                    // step.
                    tipText.setText("最少连接四个点，请重新输入");
                    tipText.setTextColor(getResources().getColor(R.color.red_text));
                    AnimationUtils.ShakeAnimation(tipText);
                } else {
                    //将list 转换为 字符
                    StringBuffer sf = new StringBuffer();
                    for (int i = 0; i < list.size(); i++) {
                        // Dot numbers are joined with no separator, e.g. [1, 5, 9, 6] becomes
                        // "1596".
                        sf.append(list.get(i));
                    }
                    //处理绘制的图案
                    handleGesture(matched, sf.toString(), list);
                }
                // Runs after both branches, clearing the drawn path before the next attempt.
                gestureLockView.reset();
            }
        });
    }

    private void markSelected(List<Integer> values) {
        if (selectedDots != null) {
            for (int i = 0; i < values.size(); i++) {
                // Dot numbers are 1-based, so dot 5 sets index 4; a number outside 1..9 would
                // throw IndexOutOfBoundsException.
                selectedDots.set(values.get(i) - 1, true);
            }
        }
    }
}
