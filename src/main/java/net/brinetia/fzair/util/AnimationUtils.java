/*
 * Supplies two view animations: a horizontal shake for error hints, and a layout animation in
 * which list items fade in while sliding down from one item height above.
 */
package net.brinetia.fzair.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具：左右抖动提示、列表逐项进入
 */
public class AnimationUtils {

    public static void ShakeAnimation(View view) {
        Animation shake = new TranslateAnimation(0, 10, 0, 0);
        // CycleInterpolator(5) swings the 10-pixel offset back and forth five times within 500 ms
        // and ends at the start position.
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        view.startAnimation(shake);
    }

    public static LayoutAnimationController getLayoutAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f));
        set.setDuration(300);
        // A delay of 0.3 staggers the children: each starts 0.3 × 300 ms = 90 ms after the one
        // before.
        return new LayoutAnimationController(set, 0.3f);
    }
}
