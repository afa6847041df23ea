/*
 * Shows recruitment cities under a banner carousel, and switches between all cities and only those
 * the user has applied to. Banners come first from a JSON array cached in preferences under
 * "RECRUIT_URL". The "CarouselAction_imgList" request then refreshes them: its callback rewrites
 * that cache and re-renders through loadCachedBanners. The city list is requested on each onResume
 * and arrives in onSuccess, which builds the adapter for the mode selected by showingMyRecruit.
 * The end title and the back key switch modes, and a Handler moves the banner one page every 5000
 * ms until onDestroy.
 */
package net.brinetia.fzair.recruitment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.custom.CustomListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.MyViewPagerAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.BannerImageInfo;
import net.brinetia.fzair.bean.RecruitBean;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ResponseCallback;
import app.recruitment.RecruitAdapter;

/**
 * 应聘
 * 应聘列表界面
 */
public class RecruitListActivity extends BaseHasTopActivity {

    private CustomListView cityListView;
    private TextView titleMiddleView, titleEndView, emptyText;
    private LinearLayout emptyLayout;
    /**
     * True while only cities with resumStatus set are listed. onSuccess, onEndTitleClick and
     * onBackClick all read it.
     */
    private boolean showingMyRecruit = false;
    private RecruitAdapter cityAdapter;
    /**
     * Last parsed city response. filterResumeCities and both mode switches read its result list,
     * so it must be set before they run.
     */
    private RecruitBean recruitBean;
    private ViewPager bannerPager;
    /**
     * Cleared and rebuilt by loadCachedBanners, and also filled by the network callback. This same
     * list object is handed to MyViewPagerAdapter.
     */
    private List<BannerImageInfo> banners = new ArrayList<BannerImageInfo>();
    private ScrollView scrollView;

    /**
     * 自动滚动
     * */
    private Handler autoScrollHandler;

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.recruit, R.string.my_recruit, false);
        return R.layout.activity_recruit_list;
    }

    /**
     * 刷新列表
     * */
    @Override
    public void onResume() {
        super.onResume();
        // Because the request is sent on each resume, the application status flags are refreshed
        // whenever the screen returns to the foreground.
        loadCityList();
    }

    @Override
    protected void onDestroy() {
        // Drops pending scroll messages so that none reaches the pager after the screen is gone.
        autoScrollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void bindViews() {
        bannerPager = (ViewPager) findViewById(R.id.banner_viewpager);
        titleEndView = (TextView) findViewById(R.id.tv_top_end_title);
        titleMiddleView = (TextView) findViewById(R.id.tv_top_middle_title);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        cityListView = (CustomListView) findViewById(R.id.lv_recruit);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        emptyLayout = (LinearLayout) findViewById(R.id.lt_empty_view);
        // Placeholder text for the empty view that onSuccess attaches to the list.
        emptyText.setText("暂无信息");
    }

    @Override
    protected void initViews() {
        bindViews();
        // 加载缓存的图片
        loadCachedBanners();

        // Cached banners show at once; the network result replaces them when it arrives.
        requestBanners();

        // One message every 5000 ms moves the banner one page ahead and schedules the next. It is
        // removed when the screen is destroyed.
        if (autoScrollHandler == null) {
            autoScrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int currentPosition = bannerPager.getCurrentItem();
                    bannerPager.setCurrentItem(currentPosition + 1);
                    // The handler reschedules itself, so a single initial message keeps the loop
                    // running.
                    autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
                }
            };
        }
        // Starts the loop. The touch listener later removes and re-sends messages using what value
        // 1111, which handleMessage ignores, so that message advances the page just the same.
        autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
    }

    private void requestBanners() {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.putString(jsonObject, "type", "resume");
        // Banner results go to carouselCallback through the silent client. They never reach this
        // activity's onSuccess, which handles only the city list.
        getHttpClientSilently().post(carouselCallback, "CarouselAction_imgList", jsonObject);
    }

    /**
     * 查询城市列表信息
     */
    private void loadCityList() {
        JSONObject jsonObject = new JSONObject();
        // The activity itself is the callback, so the reply arrives in onSuccess below.
        getHttpClient().post(this, "ResumAction_cityList", jsonObject);
    }

    @Override
    public void onSuccess(JSONObject json) {
        super.onSuccess(json);
        // When success is false the previous adapter stays in place. The empty view is attached in
        // either case.
        recruitBean = new JsonHelper<RecruitBean>().parseJson(json.toString(), RecruitBean.class);
        if (recruitBean.success) {
            cityAdapter = new RecruitAdapter(this,
                    showingMyRecruit ? filterResumeCities() : recruitBean.result.resumCitys);
            cityListView.setAdapter(cityAdapter);
        }
        cityListView.setEmptyView(emptyLayout);
    }

    @Override
    protected void onEndTitleClick() {
        super.onEndTitleClick();
        // Leaving "my" mode restores all cities and shows the banner only if at least one banner
        // was parsed.
        if (showingMyRecruit) {
            showingMyRecruit = false;
            cityAdapter.setCities(recruitBean.result.resumCitys);
            titleEndView.setVisibility(View.VISIBLE);
            if (banners.size() > 0) {
                bannerPager.setVisibility(View.VISIBLE);
            } else {
                bannerPager.setVisibility(View.GONE);
            }
        } else {
            // Entering "my" mode needs a successful response and an adapter, so the click does
            // nothing until the first city list has loaded.
            if (cityAdapter == null || recruitBean == null || !recruitBean.success) {
                return;
            }
            showingMyRecruit = true;
            titleMiddleView.setText("我的报名");
            cityAdapter.setCities(filterResumeCities());
            titleEndView.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBackClick() {
        // The first back press leaves "my" mode, restoring the title, the banner and the scroll
        // position at the top. Only a back press in the full list closes the screen.
        if (showingMyRecruit) {
            showingMyRecruit = false;
            cityAdapter.setCities(recruitBean.result.resumCitys);
            titleMiddleView.setText("乘务专区");
            titleEndView.setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.VISIBLE);
            scrollView.smoothScrollTo(0, 0);
        } else {
            finish();
        }
    }

    /**
     * Builds a new list of the cities whose resumStatus is true, keeping their order. The full
     * list in recruitBean is not changed.
     */
    private List<RecruitBean.RecruitCity> filterResumeCities() {
        List<RecruitBean.RecruitCity> resumeCities = new ArrayList<RecruitBean.RecruitCity>();
        List<RecruitBean.RecruitCity> allCities = recruitBean.result.resumCitys;
        for (int i = 0; i < allCities.size(); i++) {
            if (allCities.get(i).resumStatus) {
                resumeCities.add(allCities.get(i));
            }
        }
        return resumeCities;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The hardware back key goes through onBackClick, so it follows the same two-step rule as
        // the title bar back action.
        case KeyEvent.KEYCODE_BACK:
            onBackClick();
            break;
        }
        return false;
    }

    ResponseCallback carouselCallback = new ResponseCallback() {

        @Override
        public void onSuccess(JSONObject json) {
            // A response is used only when its "success" value reads as the string "true". Any
            // other response leaves both the cache and the banners as they were.
            if (JsonUtil.getString(json, "success").equals("true")) {
                JSONArray picItems = JsonUtil.getJsonArray(json, "picItems");
                // 清除本地数据
                banners.clear();
                // Each item is parsed inside its own try, so a malformed entry is skipped without
                // losing the rest.
                for (int i = 0; i < picItems.length(); i++) {
                    try {
                        BannerImageInfo bannerInfo = new BannerImageInfo();
                        String url = java.net.URLDecoder.decode(picItems.getJSONObject(i).getString("url"), "UTF-8");
                        JSONObject remarkObject = JsonUtil.getJsonObject(picItems.getJSONObject(i), "remark");
                        String remarkUrl = java.net.URLDecoder.decode(remarkObject.getString("url"), "UTF-8");
                        String title = remarkObject.getString("title");
                        String type = picItems.getJSONObject(i).getString("type");

                        bannerInfo.setUrl(url);
                        bannerInfo.setRemarkUrl(remarkUrl);
                        bannerInfo.setTitle(title);
                        bannerInfo.setType(type);

                        banners.add(bannerInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The raw picItems array is cached, not the parsed list. loadCachedBanners clears
                // banners and re-parses that cache, so the items added above are rebuilt from it.
                PrefsUtil.remove(RecruitListActivity.this, "RECRUIT_URL");
                PrefsUtil.putValue(RecruitListActivity.this, "RECRUIT_URL", picItems);
                // 显示图片
                loadCachedBanners();
            }
        }

        @Override
        public void onFailure(HttpException e, String errorMsg) {
            // A failed request only hides the loading indicator; any cached banners stay on
            // screen.
            dismissLoading();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }
    };

    /**
     * 从缓存读取轮播图并显示
     * */
    private void loadCachedBanners() {
        banners.clear();

        // The empty default stands for "no cache yet", and that case hides the pager.
        String imageStr = (String) PrefsUtil.getValue(this, "RECRUIT_URL", "");
        if (!TextUtils.isEmpty(imageStr)) {
            JSONArray picItems = JsonUtil.parseJsonArray(imageStr);
            // Same per-item parsing as the network callback: URLs are URL-decoded as UTF-8, and an
            // item that fails to parse is skipped.
            for (int i = 0; i < picItems.length(); i++) {
                try {
                    BannerImageInfo bannerInfo = new BannerImageInfo();
                    String url = java.net.URLDecoder.decode(picItems.getJSONObject(i).getString("url"),
                            "UTF-8");
                    JSONObject remarkObject = JsonUtil.getJsonObject(picItems.getJSONObject(i),
                            "remark");
                    String remarkUrl = java.net.URLDecoder.decode(remarkObject.getString("url"),
                            "UTF-8");
                    String title = remarkObject.getString("title");
                    String type = picItems.getJSONObject(i).getString("type");

                    bannerInfo.setUrl(url);
                    bannerInfo.setRemarkUrl(remarkUrl);
                    bannerInfo.setTitle(title);
                    bannerInfo.setType(type);

                    banners.add(bannerInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (banners.size() > 0) {
                bannerPager.setVisibility(View.VISIBLE);
                bannerPager.setAdapter(new MyViewPagerAdapter(this, banners, null));
                bannerPager.setCurrentItem(1000);
            } else {
                bannerPager.setVisibility(View.GONE);
            }
            scrollView.scrollBy(0, 0);
            // Touch down or move stops auto-scroll, and lifting the finger restarts it after 5000
            // ms. Returning false lets the pager still handle the swipe. Each reload sets a new
            // listener in place of the earlier one.
            bannerPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            autoScrollHandler.removeCallbacksAndMessages(null);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            autoScrollHandler.removeCallbacksAndMessages(null);
                            break;
                        case MotionEvent.ACTION_UP:
                            autoScrollHandler.sendEmptyMessageDelayed(1111, 5000);
                            break;
                    }
                    return false;
                }
            });
        } else {
            bannerPager.setVisibility(View.GONE);
        }
    }
}
