/*
 * Feeds a ViewPager an endless run of pages by reporting a huge count and mapping each position
 * back onto the real list with a modulo. Server banners, when there are any, take priority over
 * the local views; banner pages are built fresh and load their image through the shared loader.
 */
package net.brinetia.fzair.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.brinetia.fzair.bean.BannerImageInfo;
import net.brinetia.fzair.util.IntentUtils;

/**
 * 无限循环的轮播：有服务端图片时显示网络图片，点击打开其网页；否则显示本地图片
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<BannerImageInfo> banners;
    private final List<ImageView> localViews;

    public MyViewPagerAdapter(Context context, List<BannerImageInfo> banners, List<ImageView> localViews) {
        this.context = context;
        this.banners = banners;
        this.localViews = localViews;
    }

    /**
     * Number of distinct pages: the banner count if non-empty, else the local view count, else 0.
     */
    private int realCount() {
        if (banners != null && banners.size() > 0) return banners.size();
        return localViews == null ? 0 : localViews.size();
    }

    @Override
    public int getCount() {
        // A zero count keeps the pager from calling instantiateItem, where the modulo would divide
        // by zero.
        return realCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 banners, position 7 maps to index 1.
        int index = position % realCount();
        ImageView view;
        if (banners != null && banners.size() > 0) {
            final BannerImageInfo banner = banners.get(index);
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(banner.getUrl(), view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(banner.getRemarkUrl())) {
                        // The context is cast to Activity here, so the adapter must be built with
                        // an Activity when banners are shown.
                        IntentUtils.openWebView((Activity) context, banner.getRemarkUrl(), banner.getTitle(), false);
                    }
                }
            });
        } else {
            view = localViews.get(index);
            // With few local pages a view may still sit in the pager when it is asked for again.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
