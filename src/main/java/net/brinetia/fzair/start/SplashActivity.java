/*
 * Launch screen that reads the app channel from manifest metadata and passes it to the statistics
 * service. It then plays a three-second fade and zoom on the logo. When the animation ends it
 * chooses the next screen. Without stored protocol consent it opens ProtocalActivity. Otherwise it
 * opens the ad launcher if an ad entry is stored, or the main screen if not, and it finishes
 * itself in every case.
 */
package net.brinetia.fzair.start;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;

import analytics.AnalyticsHelper;

import app.constant.AppConstants;

import net.brinetia.fzair.MainFragmentActivity;
import net.brinetia.fzair.R;
import net.brinetia.fzair.ad.AdLanucherActivity;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.util.PrefsUtil;

/**
 * function : 启动页面,包括服务初始化以及页面跳转
 */
public class SplashActivity extends BaseActivity implements Animation.AnimationListener {

    private RelativeLayout rootLayout;
    private ImageView logoImage;

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Base status-bar setup runs first, then the color is set to transparent.
        statusBar.statusBarColor(getResources().getColor(R.color.transparent)).init();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_start_splash;
    }

    @Override
    protected void initView() {
        initStatChannel();
        rootLayout = (RelativeLayout) findViewById(R.id.rr_linear);
        logoImage = (ImageView) findViewById(R.id.img_fzair_logo);
        startLogoAnimation();
        AnalyticsHelper.setLogEnabled(false);
    }

    private void initStatChannel() {
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // Only NameNotFoundException is caught; the channel string comes from the
            // application's meta-data bundle.
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            //百度统计渠道
            StatService.setAppChannel(channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startLogoAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Opacity goes from 1 to 0.2 while the logo grows from 1.0 to 1.2 times its size about its
        // own centre (pivot 0.5, 0.5).
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.2f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The duration set on the AnimationSet applies to both child animations.
        animationSet.setDuration(3000);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        // fillAfter keeps the logo faded and enlarged after the animation ends, until the screen
        // closes.
        animationSet.setFillAfter(true);
        // Navigation happens in onAnimationEnd, so the next screen opens only after the full 3000
        // ms.
        animationSet.setAnimationListener(this);
        logoImage.startAnimation(animationSet);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        startTransition = 3;
        finishTransition = 3;
        // The default is false, so the protocol screen shows until consent has been stored.
        if ((boolean) PrefsUtil.getValue(this, AppConstants.AGREE_PROTOCOL_KEY, false)) {
            // Only the presence of the key is checked, not its value.
            if (PrefsUtil.contains(this, "LANUCHER_AD")) {
                //如果广告信息存在
                startActivity(new Intent(this, AdLanucherActivity.class));
            } else {
                startActivity(new Intent(this, MainFragmentActivity.class));
            }
        } else {
            ProtocalActivity.start(SplashActivity.this);
        }
        // Finishing in every branch means the user cannot return to this screen with back.
        finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
