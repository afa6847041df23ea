/*
 * Shows a cached launch ad for three seconds before moving on to the main screen. The ad is read
 * as JSON from preferences; if it is missing or has no pictures the screen leaves at once. A
 * countdown updates the skip label each second, and tapping the label, tapping the image or the
 * timer running out all go through goHome, which acts only once.
 */
package net.brinetia.fzair.ad;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;

import net.brinetia.fzair.MainFragmentActivity;
import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.AdBean;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.PrefsUtil;

/**
 * 启动广告：显示缓存的 LANUCHER_AD 图片 3 秒，可跳过，点击打开广告网页，之后进入首页
 */
public class AdLanucherActivity extends BaseActivity implements View.OnClickListener {

    private AdBean.PicItem ad;
    private TextView skipText;
    private CountDownTimer timer;
    private boolean left;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ad_lanucher;
    }

    @Override
    protected void initView() {
        ImageView adImage = (ImageView) findViewById(R.id.iv_ad);
        skipText = (TextView) findViewById(R.id.tv_skip);
        skipText.setOnClickListener(this);
        adImage.setOnClickListener(this);
        AdBean bean = new JsonHelper<AdBean>().parseJson((String) PrefsUtil.getValue(this, "LANUCHER_AD", ""), AdBean.class);
        if (bean == null || bean.picItems == null || bean.picItems.isEmpty()) {
            goHome();
            return;
        }
        ad = bean.picItems.get(0);
        ImageLoader.getInstance().displayImage(decode(ad.url), adImage);
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 2400 ms left shows 3.
                skipText.setText("跳过 " + (millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                goHome();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_ad) {
            goHome();
            // goHome runs first, so the main screen is started whether or not the ad carries a
            // link.
            if (ad.remark != null && ad.remark.url != null && !ad.remark.url.isEmpty()) {
                IntentUtils.openWebView(this, decode(ad.remark.url), ad.remark.title, false);
            }
        } else {
            goHome();
        }
    }

    private void goHome() {
        // Guards against leaving twice when a tap and the timer finish both arrive.
        if (left) return;
        left = true;
        if (timer != null) timer.cancel();
        startTransition = 3;
        finishTransition = 3;
        IntentUtils.startActivity(this, MainFragmentActivity.class, true);
    }

    private static String decode(String url) {
        try {
            // Any decoding failure, such as a malformed percent escape, returns the input
            // unchanged.
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }
}
