/*
 * Runs the app's home screen: a grid of feature tiles that open other screens, a left drawer menu,
 * and a banner carousel that rotates by itself. initView sets up push registration and statistics,
 * builds the views, asks the server for the launch-screen ad and the carousel images, and starts
 * an update check. Banners are first drawn from the cached "URL" value and redrawn when the
 * carousel reply reaches onSuccess. onSuccess also handles the user-info reply, and the
 * awaitingUserInfo flag tells the two apart. A Handler advances the pager every 5 seconds, and
 * touching the pager pauses it. The back key only closes the screen when pressed twice within 1.5
 * seconds.
 */
package net.brinetia.fzair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zennenor.android.custom.HintDialog;
import com.zennenor.android.custom.PhoneCallHelper;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.message.UmengRegistrar;

import analytics.AnalyticsHelper;

import app.http.ResponseCallback;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.brinetia.fzair.adapter.MyViewPagerAdapter;
import net.brinetia.fzair.adapter.SlideMenuAdapter;
import net.brinetia.fzair.air.BusinessOfficesActivity;
import net.brinetia.fzair.air.QueryHomeActivity;
import net.brinetia.fzair.air.SpecialTicketActivity;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.AdBean;
import net.brinetia.fzair.bean.BannerImageInfo;
import net.brinetia.fzair.bean.SlideItemBean;
import net.brinetia.fzair.assist.TripAssistActivity;
import net.brinetia.fzair.assist.ticket.TicketCheckActivity;
import net.brinetia.fzair.business.luggage.LuggageReserveActivity;
import net.brinetia.fzair.checkin.CheckinMainActivity;
import net.brinetia.fzair.dynamic.DynamicHomeActivity;
import net.brinetia.fzair.my.AttentionFZAirActivity;
import net.brinetia.fzair.my.ContactUsActivity;
import net.brinetia.fzair.my.FeedbackActivity;
import net.brinetia.fzair.my.SettingActivity;
import net.brinetia.fzair.my.ShareFZAirActivity;
import net.brinetia.fzair.my.about.AboutHomeActivity;
import net.brinetia.fzair.my.order.FlightOrderListActivity;
import net.brinetia.fzair.news.NewsActivity;
import net.brinetia.fzair.personal.PersonalCenterActivity;
import net.brinetia.fzair.recruitment.RecruitListActivity;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.DensityUtil;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ScreenUtil;
import net.brinetia.fzair.util.AppUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.ToastUtil;
import net.brinetia.fzair.util.UpdateManager;
import net.brinetia.fzair.util.LoginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the feature tiles and title icons, which onClick routes by view
 * id. Drawer taps go to the separate menuClickListener instead.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Feature tiles. Each one gets this activity as its click listener in initViews and is matched
     * by id in onClick.
     */
    private LinearLayout bookFlightLayout, webCheckInLayout, orderManageLayout, scheduledFlightLayout,
            specialTicketLayout, luggageLayout, stewardSpecialLayout, airTicketCheckingLayout,
            travelHelperLayout, activityLayout, extraLayout;
    private ListView optionsListView;
    // 滑动菜单menu菜单
    private DrawerLayout drawerLayout;
    /**
     * Its adapter is rebuilt on every onResume, so the first entry shows the current login state.
     */
    private ListView drawerListView;
    private ImageView titleLeftImage, titleRightImage, callPhoneImage;
    // 首页的menu图片和标签
    private LinearLayout homePageLayout, newsLayout, feedbackLayout, aboutUsLayout, settingLayout;
    /**
     * Nav icons and labels. resetNavHighlight returns all of them to the grey default, and
     * menuClickListener then highlights the one that was tapped.
     */
    private ImageView homeIcon, newsIcon, feedbackIcon, aboutUsIcon, settingIcon;
    private TextView homeLabel, newsLabel, feedbackLabel, aboutUsLabel, settingLabel;

    /**
     * Static, so every instance shares it. The first back press sets it to true, a Timer clears it
     * after 1500 ms, and a back press while it is true finishes the activity.
     */
    private static Boolean exitPending = false;

    // banner
    private ViewPager bannerPager;
    private LinearLayout dotGroupLayout;
    /**
     * The white dot drawn over the row of grey dots. BannerPageListener moves it by changing its
     * left margin.
     */
    private View indicatorView;
    /**
     * Pixel distance between the left edges of the first two dots, measured after layout. It stays
     * 0 before that measurement and when there is only one dot, so the indicator does not move.
     */
    private int indicatorStep;
    /**
     * Holds one ImageView for each bundled drawable. These are the fallback pages handed to the
     * adapter.
     */
    private List<ImageView> bannerViews = new ArrayList<ImageView>();
    /**
     * Set to true by requestUserInfo's callback just before it passes the reply into onSuccess.
     * onSuccess resets it to false as soon as it reads it.
     */
    private boolean awaitingUserInfo = false;
    /**
     * Bundled fallback images. When no server banners are loaded, their count (5) sets both the
     * number of dots and the modulus in BannerPageListener.
     */
    private int[] bannerDrawables = new int[] {
            R.drawable.banner_1, R.drawable.banner_2, R.drawable.banner_3, R.drawable.banner_4,
            R.drawable.banner_5
    };
    /**
     * Created once in initViews. Each message moves the pager forward by one page and posts the
     * next message 5000 ms later, so one queued message keeps the rotation going.
     */
    private Handler bannerHandler;
    /**
     * Banner entries from the server, filled from the cached JSON or from a fresh carousel reply.
     * When the list is not empty, its size replaces the fallback count for the dots and the
     * indicator math.
     */
    private List<BannerImageInfo> banners = new ArrayList<BannerImageInfo>();

    /**
     * Drawer entries. Their Type numbers are the keys menuClickListener switches on.
     */
    private List<SlideItemBean> slideItems = new ArrayList<SlideItemBean>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    /**
     * Views are built before the launch-ad request is sent. initViews itself sends the carousel
     * request and starts the rotation timer. The update check runs last.
     */
    @Override
    protected void initView() {
        UmengRegistrar.getRegistrationId(this);
        MainApplication.pushAgent.isEnabled();
        StatService.setDebugOn(true);
        StatService.start(this);
        initViews();
        requestLaunchAd();
        // 一次自动更新
        UpdateManager.check(this, false);
    }

    /**
     * Shows the global notice only if it has a title. Null or empty titles are skipped.
     */
    private void showPendingNotice() {
        if (TextUtils.isEmpty(MainApplication.noticeTitle)) {
            return;
        }
        // 显示通知对话框
        HintDialog hintDialog = new HintDialog(this, MainApplication.noticeTitle, MainApplication.noticeContent);
        // The notice fields are cleared before the dialog is shown, so the next onResume does not
        // show the same notice again.
        MainApplication.noticeTitle = "";
        MainApplication.noticeContent = "";
        hintDialog.show();
    }

    @Override
    public void onResume() {
        // The drawer is rebuilt here on every resume. After a login or logout elsewhere, the first
        // entry switches between member center and login/register.
        super.onResume();
        AnalyticsHelper.onPageStart("MainActivity");
        // 加载侧滑菜单项
        loadDrawerItems();
        showPendingNotice();

    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd("MainActivity");
    }

    @Override
    public void onDestroy() {
        // Removing every pending banner message stops the self-reposting loop, so the Handler no
        // longer moves the pager after the activity is destroyed.
        if (bannerHandler != null) {
            bannerHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The anonymous Handler below holds a reference to this activity. onDestroy clears its queue.
     */
    @SuppressLint("HandlerLeak")
    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerListView = (ListView) findViewById(R.id.lv_drawer);

        AppUtil.widenDrawerEdge(this, drawerLayout, 0.2f);
        drawerLayout.setScrimColor(getResources().getColor(R.color.alpha_black));

        // 初始化功能的大按钮
        bookFlightLayout = (LinearLayout) findViewById(R.id.lt_book_flight);
        webCheckInLayout = (LinearLayout) findViewById(R.id.lt_web_check_in);
        orderManageLayout = (LinearLayout) findViewById(R.id.lt_order_manage);
        scheduledFlightLayout = (LinearLayout) findViewById(R.id.lt_scheduled_flight);
        specialTicketLayout = (LinearLayout) findViewById(R.id.lt_special_ticket);
        luggageLayout = (LinearLayout) findViewById(R.id.lt_luggage);
        stewardSpecialLayout = (LinearLayout) findViewById(R.id.lt_steward_special);
        airTicketCheckingLayout = (LinearLayout) findViewById(R.id.lt_air_ticket_checking);
        travelHelperLayout = (LinearLayout) findViewById(R.id.lt_travel_helper);
        activityLayout = (LinearLayout) findViewById(R.id.lt_activity);
        // 设置活动容器的宽高
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this),
                ScreenUtil.getScreenWidth(this) / 3);
        activityLayout.setLayoutParams(params);
        bookFlightLayout.setOnClickListener(this);
        webCheckInLayout.setOnClickListener(this);
        orderManageLayout.setOnClickListener(this);
        scheduledFlightLayout.setOnClickListener(this);
        specialTicketLayout.setOnClickListener(this);
        luggageLayout.setOnClickListener(this);
        stewardSpecialLayout.setOnClickListener(this);
        airTicketCheckingLayout.setOnClickListener(this);
        travelHelperLayout.setOnClickListener(this);
        activityLayout.setOnClickListener(this);

        // 初始化title button
        titleLeftImage = (ImageView) findViewById(R.id.iv_title_left);
        titleRightImage = (ImageView) findViewById(R.id.iv_title_right);
        callPhoneImage = (ImageView) findViewById(R.id.img_call_phone);

        bannerPager = (ViewPager) findViewById(R.id.viewpager);
        titleLeftImage.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);
        callPhoneImage.setOnClickListener(this);
        // 初始化banner
        indicatorView = findViewById(R.id.white_point);
        dotGroupLayout = (LinearLayout) findViewById(R.id.ll_layout_group);

        // Draws the cached banners, or the fallback images, right away. requestCarousel then asks
        // for fresh data, and that reply redraws the banners.
        setupBannerViews();

        requestCarousel();

        // The null check means only one handler is ever created, so only one rotation loop runs.
        if (bannerHandler == null) {
            bannerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The pager index only ever grows. BannerPageListener maps it back onto a dot
                    // with the modulo operator.
                    int num = bannerPager.getCurrentItem();
                    bannerPager.setCurrentItem(num + 1);
                    // Posts the next step, which keeps the rotation going without a timer thread.
                    bannerHandler.sendEmptyMessageDelayed(0, 5000L);
                }
            };
        }

        // 开启轮播器
        bannerHandler.sendEmptyMessageDelayed(0, 5000L);

    }

    /**
     * Type numbers must match the cases in menuClickListener. The notice entry (Type 9) is listed
     * before settings (Type 8), so the list order does not follow the numbers.
     */
    private void loadDrawerItems() {
        slideItems.clear();
        // Logged in means both ACCOUNT and TOKEN are stored. Only the label changes; the tap
        // handler checks the login state again.
        if (isLoggedIn()) {
            slideItems.add(new SlideItemBean(1, "会员中心", R.drawable.icon_slide_login));
        } else {
            slideItems.add(new SlideItemBean(1, "登录/注册", R.drawable.icon_slide_login));
        }
        slideItems.add(new SlideItemBean(2, "关于星翼", R.drawable.icon_slide_about));
        slideItems.add(new SlideItemBean(3, "关注星翼", R.drawable.icon_slide_attention));
        slideItems.add(new SlideItemBean(4, "联系我们", R.drawable.icon_slide_contact));
        slideItems.add(new SlideItemBean(5, "意见反馈", R.drawable.icon_slide_feedback));
        slideItems.add(new SlideItemBean(6, "营业部/售票柜台", R.drawable.icon_slide_business));
        slideItems.add(new SlideItemBean(7, "星翼APP下载", R.drawable.icon_slide_download));
        slideItems.add(new SlideItemBean(9, "通知公告", R.drawable.icon_slide_notice));
        slideItems.add(new SlideItemBean(8, "设置", R.drawable.icon_slide_setting));
        // 为滑动菜单填充item数据
        drawerListView.setAdapter(new SlideMenuAdapter(this, slideItems, menuClickListener));
    }

    /**
     * Called from initViews and again after each fresh carousel reply. It reloads the banners from
     * cache, rebuilds the five fallback views, draws one dot per page, measures the dot spacing,
     * installs a new adapter and page listener, jumps to index 1000, and hooks up touch handling
     * that pauses the rotation.
     */
    private void setupBannerViews() {
        // An empty VERSION means no carousel reply has been stored yet. In that case the cache is
        // skipped and banners keeps whatever it already holds.
        if (!"".equals(PrefsUtil.getValue(this, "VERSION", ""))) {
            banners.clear();
            JSONArray jsonArray = JsonUtil.parseJsonArray((String) PrefsUtil.getValue(this, "URL",
                    ""));
            for (int m = 0; m < jsonArray.length(); m++) {
                // Each entry is parsed inside its own try block, so a missing url, remark, title
                // or type drops only that entry. Both URLs are URL-decoded as UTF-8.
                try {
                    BannerImageInfo bannerImageInfo = new BannerImageInfo();
                    String url = URLDecoder.decode(jsonArray.getJSONObject(m).getString("url"),
                            "UTF-8");
                    JSONObject body = JsonUtil.getJsonObject(jsonArray.getJSONObject(m), "remark");
                    String remarkurl = URLDecoder.decode(body.getString("url"), "UTF-8");
                    String title = body.getString("title");
                    String type = jsonArray.getJSONObject(m).getString("type");
                    bannerImageInfo.setUrl(url);
                    bannerImageInfo.setRemarkUrl(remarkurl);
                    bannerImageInfo.setTitle(title);
                    bannerImageInfo.setType(type);
                    banners.add(bannerImageInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 将上述图片转换成ImageView以展示在ViewPager中
        bannerViews.clear();
        for (int i = 0; i < bannerDrawables.length; ++i) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(bannerDrawables[i]);
            bannerViews.add(imageView);
        }

        // 动态添加n个小点
        dotGroupLayout.removeAllViews();
        // The number of dots follows the server banners when there are any. For example, 3 banners
        // give 3 dots and none give 5.
        int btnLen = (banners.size() > 0) ? banners.size() : bannerDrawables.length;
        for (int j = 0; j < btnLen; ++j) {
            View dot = new View(this);
            dot.setBackgroundResource(R.drawable.dot_2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 10),
                    DensityUtil.dip2px(this, 10));
            // Every dot is 10 dp wide, and every dot after the first has a 10 dp left margin. The
            // left edges are therefore 20 dp apart, and that gap becomes indicatorStep in pixels.
            if (j > 0) {
                params.leftMargin = DensityUtil.dip2px(this, 10);
            }
            dot.setLayoutParams(params);
            dotGroupLayout.addView(dot);
        }
        // 动态滑动的白点的滑动路程计算
        if (btnLen > 1) {
            dotGroupLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself, so the spacing is measured once per
                            // call, on the first layout pass.
                            dotGroupLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            indicatorStep = dotGroupLayout.getChildAt(1).getLeft()
                                    - dotGroupLayout.getChildAt(0).getLeft();
                        }
                    });
        }

        bannerPager.setAdapter(new MyViewPagerAdapter(this, banners, bannerViews));
        bannerPager.setOnPageChangeListener(new BannerPageListener());
        // Starting at 1000 leaves room to swipe both ways. With 5 fallback pages, 1000 % 5 = 0, so
        // the first dot is highlighted at the start.
        bannerPager.setCurrentItem(1000);
        bannerPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching down or moving cancels the next queued step. Lifting the finger queues
                // one after 5000 ms. handleMessage ignores msg.what, so 1111 advances the pager
                // like 0 does.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        bannerHandler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        bannerHandler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        bannerHandler.sendEmptyMessageDelayed(1111, 5000);
                        break;
                    default:
                        break;
                }
                // Returns false so the pager still receives the touch and can handle the swipe
                // itself.
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The title-right icon and order management need a login. Without one they open
        // LoginActivity instead.
        switch (v.getId()) {
            case R.id.lt_luggage:
                IntentUtils.startActivity(this, LuggageReserveActivity.class, false);
                break;
            case R.id.iv_title_left:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.iv_title_right:
                if (!isLoggedIn()) {
                    toLogin();
                } else {
                    // The user-info reply comes back through onSuccess, which stores the name and
                    // mobile number and then opens the personal center.
                    requestUserInfo();
                }
                break;
            case R.id.img_call_phone:
                PhoneCallHelper phoneCallHelper = new PhoneCallHelper();
                phoneCallHelper.call(this);
                break;
            case R.id.lt_book_flight:
                startActivity(new Intent(this, QueryHomeActivity.class));
                break;
            case R.id.lt_web_check_in:
                // 在线选座/在线值机
                startActivity(new Intent(this, CheckinMainActivity.class));
                break;
            case R.id.lt_order_manage:
                if (!isLoggedIn()) {
                    toLogin();
                } else {
                    startActivity(new Intent(this, FlightOrderListActivity.class));
                }
                break;
            case R.id.lt_scheduled_flight:
                startActivity(new Intent(this, DynamicHomeActivity.class));
                break;
            case R.id.lt_special_ticket:
                startActivity(new Intent(this, SpecialTicketActivity.class));
                break;
            case R.id.lt_air_ticket_checking:
                startActivity(new Intent(this, TicketCheckActivity.class));
                break;
            case R.id.lt_travel_helper:
                startActivity(new Intent(this, TripAssistActivity.class));
                break;
            case R.id.lt_steward_special:
                // 先判断是否登录
                if (LoginUtils.isLoggedIn(this, true)) {
                    IntentUtils.startActivity(this, RecruitListActivity.class, false);
                }
                break;
            default:
                break;
        }
    }

    // 侧滑点击事件
    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The highlight colour used for the tapped nav row's label.
            ColorStateList colorStates = getResources().getColorStateList(R.color.red_price);

            switch (v.getId()) {
                case R.id.ll_home_page:
                    resetNavHighlight();
                    homeIcon.setBackgroundResource(R.drawable.icon_home_h);
                    homeLabel.setTextColor(colorStates);
                    break;
                case R.id.ll_news:
                    resetNavHighlight();
                    newsIcon.setBackgroundResource(R.drawable.icon_news_h);
                    newsLabel.setTextColor(colorStates);
                // ll_news has no break and falls into default, which only breaks. Its row is
                // highlighted but no screen opens.
                default:
                    break;
                case R.id.ll_feedback:
                    resetNavHighlight();
                    feedbackIcon.setBackgroundResource(R.drawable.icon_wr_h);
                    feedbackLabel.setTextColor(colorStates);
                    startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
                    closeDrawerDelayed();
                    break;
                case R.id.ll_about_us:
                    resetNavHighlight();
                    aboutUsIcon.setBackgroundResource(R.drawable.icon_ab_h);
                    aboutUsLabel.setTextColor(colorStates);
                    startActivity(new Intent(MainActivity.this, AboutHomeActivity.class));
                    closeDrawerDelayed();
                    break;
                case R.id.ll_setting:
                    resetNavHighlight();
                    settingIcon.setBackgroundResource(R.drawable.icon_setting_h);
                    settingLabel.setTextColor(colorStates);

                    break;

                case R.id.id_item:
                    // These Type values match the ones assigned in loadDrawerItems: 1 is login or
                    // member center, 9 is notices and 8 is settings.
                    switch (((SlideItemBean) v.getTag(R.id.drawerlayout_id_item)).Type) {
                        case 1:
                            // Checks the login state at tap time, since it may have changed since
                            // the drawer was built.
                            if (!isLoggedIn()) {
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            } else {
                                startActivity(new Intent(MainActivity.this,
                                        PersonalCenterActivity.class));
                            }
                            break;
                        case 2:
                            startActivity(new Intent(MainActivity.this, AboutHomeActivity.class));
                            break;
                        case 3:
                            startActivity(new Intent(MainActivity.this,
                                    AttentionFZAirActivity.class));
                            break;
                        case 4:
                            startActivity(new Intent(MainActivity.this, ContactUsActivity.class));
                            break;
                        case 5:
                            startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
                            break;
                        case 6:
                            startActivity(new Intent(MainActivity.this,
                                    BusinessOfficesActivity.class));
                            break;
                        case 7:
                            startActivity(new Intent(MainActivity.this, ShareFZAirActivity.class));
                            break;
                        case 8:
                            startActivity(new Intent(MainActivity.this, SettingActivity.class));
                            break;
                        case 9:
                            // The "type" extra is set to "new". FLAG_ACTIVITY_CLEAR_TOP brings an
                            // existing NewsActivity to the top instead of stacking a second copy.
                            Intent intent = new Intent(MainActivity.this, NewsActivity.class);
                            intent.putExtra("type", "new");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;

                        default:
                            break;
                    }
                    // Closes the drawer after any drawer entry is tapped, including Type values
                    // with no case.
                    closeDrawerDelayed();
                    break;
            }

        }
    };

    /**
     * 重置menu中的按钮状态
     */
    private void resetNavHighlight() {
        // Sets all five nav icons to their plain drawables and all five labels to c888. The caller
        // then highlights one row.
        ColorStateList defaultStates = getResources().getColorStateList(R.color.c888);
        homeIcon.setBackgroundResource(R.drawable.icon_home);
        newsIcon.setBackgroundResource(R.drawable.icon_news);
        feedbackIcon.setBackgroundResource(R.drawable.icon_wr);
        aboutUsIcon.setBackgroundResource(R.drawable.icon_ab);
        settingIcon.setBackgroundResource(R.drawable.icon_setting);
        homeLabel.setTextColor(defaultStates);
        newsLabel.setTextColor(defaultStates);
        feedbackLabel.setTextColor(defaultStates);
        aboutUsLabel.setTextColor(defaultStates);
        settingLabel.setTextColor(defaultStates);
    }

    /**
     * 延迟0.5s关闭菜单
     */
    private void closeDrawerDelayed() {
        // The Handler is created on the calling (UI) thread. The drawer closes 500 ms after the
        // new screen was started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }, 500);

    }

    // 两次点击退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key press goes through exitOnDoubleBack. This method returns false without
        // calling super, and onBackPressed is empty, so back never closes the screen any other
        // way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitOnDoubleBack();
        }
        return false;
    }

    /**
     * 两次点击退出程序
     */
    private void exitOnDoubleBack() {
        // For example, a press at 0 s shows the toast and sets the flag. A press at 1.0 s finishes
        // the activity. A press at 2.0 s finds the flag already cleared at 1.5 s, so the toast
        // shows again.
        if (!exitPending) {
            exitPending = true;
            ToastUtil.show(this, R.string.reBack, Toast.LENGTH_SHORT);
            // 1.5秒内再按返回键就退出
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1500);
        } else {
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every branch returns true, so the activity consumes every touch event that reaches it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                return true;

            case MotionEvent.ACTION_DOWN:
                return true;

            case MotionEvent.ACTION_UP:
                return true;
            default:
                return true;
        }
    }

    /**
     * 判断登录状态：ACCOUNT 与 TOKEN 均已保存
     */
    private boolean isLoggedIn() {
        // Only checks that both keys exist. Their values are not looked at.
        if (PrefsUtil.contains(this, "ACCOUNT")
                && PrefsUtil.contains(this, "TOKEN")) {

            return true;
        }

        return false;
    }

    /**
     * 请求轮播图片
     */
    private void requestCarousel() {
        JSONObject params = new JSONObject();

        // Sends an empty parameter object with this activity as the callback, so the reply reaches
        // onSuccess while awaitingUserInfo is false. It uses the same action name as
        // requestLaunchAd, but without the "type" parameter.
        request().post(this, "CarouselAction_imgList", params);
    }

    /**
     * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
     */
    class BannerPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Margin = (index mod count) × step + step × fraction. With 3 banners and a step of 40
            // px: index 1000 with fraction 0.5 gives 1 × 40 + 20 = 60. Index 1001 is the last dot,
            // so it stays at 2 × 40 = 80 with no sliding.
            int leftMargin = 0;
            // With no server banners, the modulus is the size of the fallback list (5).
            if (banners.size() == 0) {
                leftMargin = (arg0 % bannerViews.size() == bannerViews.size() - 1) ? (arg0
                        % bannerViews.size() * indicatorStep)
                        : (int) ((arg0 % bannerViews.size() * indicatorStep) + indicatorStep * arg1);
            } else {
                leftMargin = (arg0 % banners.size() == banners.size() - 1) ? (arg0
                        % banners.size() * indicatorStep)
                        : (int) ((arg0 % banners.size() * indicatorStep) + indicatorStep * arg1);
            }
            // The cast requires the white dot's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorView
                    .getLayoutParams();
            // 设置白点的左边距
            layoutParams.leftMargin = leftMargin;

            indicatorView.setLayoutParams(layoutParams);

        }

        @Override
        public void onPageSelected(int arg0) {

        }

    }

    @Override
    public void onSuccess(JSONObject data) {
        super.onSuccess(data);
        // One callback serves two requests; this flag, set by requestUserInfo's own callback as its
        // reply arrives, tells the user-info reply from the carousel reply. It is cleared before
        // parsing so a later carousel reply is not mistaken for user info.
        if (awaitingUserInfo) {
            awaitingUserInfo = false;
            String success = JsonUtil.getString(data, "success");
            // Only a reply whose "success" value is the text "true" is acted on. Anything else is
            // ignored.
            if (success.equals("true")) {

                JSONObject UserInfo = JsonUtil.getJsonObject(data, "result");
                String name = JsonUtil.getString(UserInfo, "name");
                String phonenumber = JsonUtil.getString(UserInfo, "mobileNo");
                // Stores the name and mobile number before opening the personal center.
                PrefsUtil.putValue(this, "USERNAME", name);
                PrefsUtil.putValue(this, "MOBILE", phonenumber);
                startActivity(new Intent(this, PersonalCenterActivity.class));
            }
        } else {
            String success = JsonUtil.getString(data, "success");
            if (success.equals("true")) {
                // Only the "picItems" array and the "version" value are read from the carousel
                // reply.
                JSONArray jsonArray = JsonUtil.getJsonArray(data, "picItems");
                final String version = JsonUtil.getString(data, "version");
                banners.clear();
                // If a stored VERSION differs from the reply's version, the new one is saved and
                // the image loader's memory and disk caches are cleared, so the new images are
                // downloaded. The first reply only stores the version.
                if (PrefsUtil.contains(this, "VERSION")) {
                    if (!version.equals(PrefsUtil.getValue(this, "VERSION", ""))) {
                        PrefsUtil.putValue(this, "VERSION", version);
                        MainApplication.imageLoader.clearMemoryCache();
                        MainApplication.imageLoader.clearDiskCache();
                        banners.clear();
                    }
                } else {
                    PrefsUtil.putValue(this, "VERSION", version);
                }
                // Parses each entry the same way setupBannerViews does. A broken entry is skipped
                // and the rest are kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        BannerImageInfo bannerImageInfo = new BannerImageInfo();
                        String url = URLDecoder.decode(jsonArray.getJSONObject(i).getString("url"),
                                "UTF-8");
                        JSONObject body = JsonUtil.getJsonObject(jsonArray.getJSONObject(i),
                                "remark");
                        String remarkurl = URLDecoder.decode(body.getString("url"), "UTF-8");
                        String title = body.getString("title");
                        String type = jsonArray.getJSONObject(i).getString("type");
                        bannerImageInfo.setUrl(url);
                        bannerImageInfo.setRemarkUrl(remarkurl);
                        bannerImageInfo.setTitle(title);
                        bannerImageInfo.setType(type);
                        banners.add(bannerImageInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Replaces the cached array that setupBannerViews reads on the next start, or on
                // the call just below.
                PrefsUtil.remove(this, "URL");
                PrefsUtil.putValue(this, "URL", jsonArray);
                // Redraws the dots, adapter and pager position for the refreshed banner list.
                setupBannerViews();

            }
        }

    }

    /**
     * Shows a loading indicator while the request runs. The wrapper callback passes progress and
     * failure straight to the activity's own handlers. Only a successful reply sets the flag, so a
     * failed request does not change how the next carousel reply is handled.
     */
    private void requestUserInfo() {
        JSONObject params = new JSONObject();
        requestWithLoading().post(new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                awaitingUserInfo = true;
                MainActivity.this.onSuccess(data);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                MainActivity.this.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MainActivity.this.onFailure(error, msg);
            }
        }, "UserAction_myInfo", params);
    }

    /**
     * Opens the login screen without finishing this one.
     */
    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    // 禁用返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * Calls the carousel action with type "screen" and handles the reply in its own callback, so
     * it never reaches the shared onSuccess. The raw reply is stored under "LANUCHER_AD" only when
     * it parses into an AdBean with picItems. Progress and failure are ignored.
     */
    private void requestLaunchAd() {
        JSONObject params = new JSONObject();
        JsonUtil.putString(params, "type", "screen");
        request().post(new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                JsonHelper<AdBean> helper = new JsonHelper<AdBean>();
                AdBean bean = (AdBean) helper.parseJson(data.toString(), AdBean.class);
                if (bean != null && bean.picItems != null) {
                    PrefsUtil.putValue(MainActivity.this, "LANUCHER_AD", data.toString());
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        }, "CarouselAction_imgList", params);
    }
}
