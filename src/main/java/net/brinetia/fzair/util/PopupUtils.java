/*
 * Shows a full-screen popup with a wheel picker over an array of strings and hands the chosen row
 * back through a ResultCallback, tagged with the caller's request code. showWheelPopup inflates
 * the layout, wires the buttons, sets the wheel and plays the entry animations. Every way of
 * closing it (tapping the outer layout, cancel, or OK after reporting) goes through
 * hideWheelPopup. hideWheelPopup plays the reverse animations and dismisses the window only once
 * the slide has finished.
 */
package net.brinetia.fzair.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.WheelView;

import java.util.Arrays;

import net.brinetia.fzair.R;

public class PopupUtils {

    //弹出wheelView选择列表
    public static void showWheelPopup(final Context context, final ResultCallback callback, String[] items, String title, int selectedIndex, final int requestCode){
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.popup_wheel_view, null, false);
        final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, false);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions, and focusable lets the popup take key events such as back.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        final LinearLayout mainLayout = (LinearLayout) popupView.findViewById(R.id.main);
        final RelativeLayout allLayout = (RelativeLayout) popupView.findViewById(R.id.all);
        TextView tvCancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        TextView tvTitle = (TextView) popupView.findViewById(R.id.tv_title);
        TextView tvOk = (TextView) popupView.findViewById(R.id.tv_ok);
        final WheelView wheelView = (WheelView) popupView.findViewById(R.id.wheel_view);

        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWheelPopup(context,  allLayout, mainLayout, popup);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWheelPopup(context, allLayout, mainLayout, popup);
            }
        });

        // selectedIndex is a position in the items array, so 2 preselects items[2].
        wheelView.setSeletion(selectedIndex);
        tvTitle.setText(title);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK passes the request code with the current wheel index and text, so one
                // callback can serve several pickers; the popup then closes like cancel does.
                callback.onResult(requestCode,wheelView.getSeletedIndex(),wheelView.getSeletedItem());
                hideWheelPopup(context, allLayout, mainLayout, popup);
            }
        });
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(items));

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);

        // On entry the panel slides up from 650 pixels below its place over 300 ms while the outer
        // layout fades in, and fillAfter keeps the panel at its end position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 650, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setFillAfter(true);

        popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        allLayout.startAnimation(alphaAnimation);
        mainLayout.startAnimation(translateAnimation);
    }

    //隐藏wheelView选择列表
    public static void hideWheelPopup(Context context, View allLayout, View mainLayout, final PopupWindow popup) {
        //消失动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);

        // The panel slides back down by the same 650 pixels, and both exit animations last 300 ms,
        // so waiting for this one to end also covers the fade.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 650);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal is posted instead of done inside onAnimationEnd, so the window goes
                // away after the animation callback has returned; new Handler() uses the calling
                // thread's looper.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                });
            }
        });
        allLayout.startAnimation(alphaAnimation);
        mainLayout.startAnimation(translateAnimation);
    }
}
