/*
 * Runs the app's home screen: a banner carousel that advances itself and moves an indicator dot, a
 * one-way or round-trip flight search form, shortcut tiles that open other screens, and
 * push-to-talk voice search. The form state lives in fields: tripType, city codes and names,
 * dates, cabinType and verifyCode. The click handler, onActivityResult and the speech listener
 * write these fields, and the search builders read them. City and date pickers start with request
 * codes 1 to 4, and onActivityResult takes their results and refetches price trends into two maps
 * that are later handed to the date picker. Every flight search posts to FlightAction_search with
 * this fragment as the callback, so onSuccess handles verification prompts and opens the matching
 * result list, while banner data cached in preferences is turned into pages by setupBanners, which
 * also restarts the Handler-driven auto-scroll.
 */
package net.brinetia.fzair;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.PhoneCallHelper;
import com.zennenor.android.custom.VerifyCodeDialog;
import com.zennenor.android.custom.VolumeDialog;
import com.zennenor.android.custom.WebPageDialog;
import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.constant.UrlConstants;
import app.http.ResponseCallback;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import net.brinetia.fzair.adapter.MyViewPagerAdapter;
import net.brinetia.fzair.air.CabinSelectorDialog;
import net.brinetia.fzair.air.QueryListActivity;
import net.brinetia.fzair.air.QueryListRoundActivity;
import net.brinetia.fzair.air.SelectCityActivity;
import net.brinetia.fzair.air.SelectDateActivity;
import net.brinetia.fzair.base.BaseFragment;
import net.brinetia.fzair.bean.AdBean;
import net.brinetia.fzair.bean.BannerImageInfo;
import net.brinetia.fzair.bean.CommonRouteBean;
import net.brinetia.fzair.bean.DialogTipBean;
import net.brinetia.fzair.bean.FlightDateBean;
import net.brinetia.fzair.bean.PriceTrendEntity;
import net.brinetia.fzair.business.luggage.LuggageReserveActivity;
import net.brinetia.fzair.checkin.CheckinMainActivity;
import net.brinetia.fzair.dynamic.DynamicHomeActivity;
import net.brinetia.fzair.my.order.FlightOrderListActivity;
import net.brinetia.fzair.util.AppUtils;
import net.brinetia.fzair.util.DateUtils;
import net.brinetia.fzair.util.DensityUtil;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;
import net.brinetia.fzair.util.UpdateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the response callback for flight searches. The banner,
 * trend, ad and notice requests pass separate ResponseCallback objects, so their replies never
 * reach this class's onSuccess.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    // UI components
    private ViewPager viewPager;
    /**
     * Indicator dot that slides over the static dots; BannerPageChangeListener positions it by
     * changing its leftMargin.
     */
    private View whitePoint;
    private LinearLayout dotsLayout;
    private ImageView callPhoneImage, tripChangeImage;
    private TextView returnDateView, startDateView, cabinView;
    private RadioGroup tripTypeGroup;
    private RadioButton singleTripRadio, roundTripRadio;
    private TextView startCityView, endCityView;
    private RelativeLayout startCityLayout, endCityLayout, cabinLayout;
    private RelativeLayout topBarLayout;
    private LinearLayout seatLayout, refundLayout, dynamicLayout, luggageLayout;
    private LinearLayout stewardLayout, businessLayout;
    private Button voiceButton, searchButton;

    // Search parameters
    private String startDate = null;
    /**
     * Return date as a yyyy-MM-dd string; only refreshDefaultDates in ROUND mode and the
     * date-picker results assign it, so in SINGLE mode it keeps whatever value it last had.
     */
    private String returnDate = null;
    /**
     * Chooses which search method runs, which date-picker request code is used and which result
     * list opens; the radio group listener and the speech listener (through setChecked) change it.
     */
    private String tripType = "SINGLE";  // "SINGLE" or "ROUND"
    private String startCode = "FOC";    // departure IATA code
    private String arrivalCode = "HAK"; // arrival IATA code
    /**
     * The city names are the fallback search keys (orgCN/dstCN) whenever either IATA code is
     * empty, which is the case after voice input.
     */
    private String startCityName = "福州";
    private String endCityName = "海口";
    /**
     * Null until a cabin is picked; while empty, no cabinType parameter is sent with a search.
     */
    private String cabinType = null;

    // Viewpager banners
    private List<ImageView> bannerViews = new ArrayList<>();
    /**
     * Banner metadata parsed from the server list. When it is empty, the dot count and the
     * indicator math fall back to the five local drawables.
     */
    private List<BannerImageInfo> banners = new ArrayList<BannerImageInfo>();
    /**
     * Maps flightDate to salePrice text for the current outbound direction. Each trend request
     * clears it, and the date picker receives it as priceData.
     */
    private Map<String, String> outboundPrices = new HashMap<String, String>();
    /**
     * Same as outboundPrices, but for the reverse direction; only the round-trip departure-date
     * picker receives it, as returnPriceData.
     */
    private Map<String, String> returnPrices = new HashMap<String, String>();
    /**
     * Pixel distance between the left edges of two neighbouring dots, measured after layout. It
     * stays 0 until the first measurement, so the indicator does not move before then.
     */
    private int pageStepWidth;
    /**
     * Drives auto-scroll: each message advances the pager one page and posts the next message 5000
     * ms later, forming one self-repeating chain.
     */
    private Handler bannerHandler;

    // Banner drawable resources
    private int[] bannerDrawables = new int[]{
            R.drawable.banner_1,
            R.drawable.banner_2,
            R.drawable.banner_3,
            R.drawable.banner_4,
            R.drawable.banner_5
    };

    /**
     * Sent with every form search; the verification dialog sets it, and cancelling that dialog
     * resets it to empty.
     */
    private String verifyCode = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onDestroyView() {
        // Stops the banner auto-scroll; setupBanners starts it again when the view is rebuilt.
        if (bannerHandler != null) {
            bannerHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The transparent status bar is applied again only when the fragment becomes visible and
        // statusBarTint already exists.
        if (!hidden && statusBarTint != null) {
            statusBarTint.statusBarColor(getActivity().getResources().getColor(R.color.transparent)).init();
        }
    }

    @Override
    protected void initViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        whitePoint = rootView.findViewById(R.id.white_point);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_layout_group);
        tripTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg);
        callPhoneImage = (ImageView) rootView.findViewById(R.id.img_call_phone);
        tripChangeImage = (ImageView) rootView.findViewById(R.id.iv_trip_change);

        returnDateView = (TextView) rootView.findViewById(R.id.tv_return_date);
        startDateView = (TextView) rootView.findViewById(R.id.tv_start_date);
        cabinView = (TextView) rootView.findViewById(R.id.tv_cabin);
        topBarLayout = (RelativeLayout) rootView.findViewById(R.id.rlt_topbar);
        cabinLayout = (RelativeLayout) rootView.findViewById(R.id.rlt_cabin);
        singleTripRadio = (RadioButton) rootView.findViewById(R.id.rb_single);
        roundTripRadio = (RadioButton) rootView.findViewById(R.id.rb_round);
        voiceButton = (Button) rootView.findViewById(R.id.bt_voice);
        startCityView = (TextView) rootView.findViewById(R.id.tv_start_city);
        endCityView = (TextView) rootView.findViewById(R.id.tv_end_city);
        startCityLayout = (RelativeLayout) rootView.findViewById(R.id.ll_start_city);
        endCityLayout = (RelativeLayout) rootView.findViewById(R.id.ll_end_city);
        seatLayout = (LinearLayout) rootView.findViewById(R.id.lt_select_seat);
        refundLayout = (LinearLayout) rootView.findViewById(R.id.lt_refund);
        dynamicLayout = (LinearLayout) rootView.findViewById(R.id.lt_flight_dynamic);
        luggageLayout = (LinearLayout) rootView.findViewById(R.id.lt_luggage);
        stewardLayout = (LinearLayout) rootView.findViewById(R.id.lt_steward_special);
        businessLayout = (LinearLayout) rootView.findViewById(R.id.lt_fzair_business);
        searchButton = (Button) rootView.findViewById(R.id.btn_search);

        // Listeners are bound before the requests go out. initVoice must also run before any touch
        // on the voice button, because the touch listener uses understander and voiceDialog.
        bindClickListeners();
        loadBanners();
        setupTripTypeToggle();
        initVoice();

        // Created only once and kept in a field, so the same handler serves view rebuilds. The
        // incoming message's what value is ignored, so any message (0 or the touch listener's
        // 1111) advances a page and restarts the 5000 ms chain.
        if (bannerHandler == null) {
            bannerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int currentItem = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(currentItem + 1);
                    bannerHandler.sendEmptyMessageDelayed(0, 5000);
                }
            };
        }

        loadLaunchAd();
        UpdateManager.check(getActivity(), false);
        loadPopUpNotice();
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        statusBarTint.statusBarColor(getActivity().getResources().getColor(R.color.transparent)).titleBar(topBarLayout).init();
    }

    private void bindClickListeners() {
        tripChangeImage.setOnClickListener(this);
        returnDateView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        callPhoneImage.setOnClickListener(this);
        startCityLayout.setOnClickListener(this);
        endCityLayout.setOnClickListener(this);
        cabinLayout.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        seatLayout.setOnClickListener(this);
        refundLayout.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);
        luggageLayout.setOnClickListener(this);
        stewardLayout.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
        // Push-to-talk: pressing starts recognition and releasing stops it. On Android M and later
        // without RECORD_AUDIO, a press only requests the permission with code 1005 and starts
        // nothing, so recognition begins on the next press after the permission is granted.
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                PermissionGen
                                        .with(HomeFragment.this.getActivity())
                                        .addRequestCode(1005)
                                        .permissions(new String[]{Manifest.permission.RECORD_AUDIO})
                                        .request();
                            } else {
                                toggleVoiceRecognition();
                            }
                        } else {
                            toggleVoiceRecognition();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing the button ends audio capture, so speech is taken only while
                        // the button is held down.
                        understander.stopUnderstanding();
                        break;
                }
                // Returning true consumes every touch event, so the button's own click handling
                // never runs, and onClick has no case for it.
                return true;
            }
        });
    }

    /**
     * Only the SINGLE default is set up here, which matches the initial tripType value. Every
     * later radio change resets both dates to their defaults, discarding dates the user picked.
     */
    private void setupTripTypeToggle() {
        if (tripType.equals("SINGLE")) {
            returnDateView.setVisibility(View.GONE);
            refreshDefaultDates();
        }
        tripTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedId) {
                if (selectedId == singleTripRadio.getId()) {
                    tripType = "SINGLE";
                    returnDateView.setVisibility(View.GONE);
                    refreshDefaultDates();
                } else if (selectedId == roundTripRadio.getId()) {
                    tripType = "ROUND";
                    returnDateView.setVisibility(View.VISIBLE);
                    refreshDefaultDates();
                }
            }
        });
    }

    // Set default dates: tomorrow for one-way, tomorrow + 3 days for round trip
    @SuppressLint("SimpleDateFormat")
    private void refreshDefaultDates() {
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        // The calendar now holds tomorrow, and the ROUND branch below moves it further from there.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date tomorrow = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        startDate = formatter.format(tomorrow);
        startDateView.setText(DateUtils.convertDateFormat(startDate, "yyyy-MM-dd", "MM月dd日"));

        if (tripType.equals("ROUND")) {
            // Adds 3 days to a calendar that already points at tomorrow. If today is day D,
            // startDate is D+1 and returnDate is D+4; month ends roll over through Calendar.
            calendar.add(Calendar.DAY_OF_MONTH, 3);
            Date afterTomorrow = calendar.getTime();
            returnDate = formatter.format(afterTomorrow);
            returnDateView.setText(DateUtils.convertDateFormat(returnDate, "yyyy-MM-dd", "MM月dd日"));
        }
    }

    /**
     * Turns the cached banner list into pager pages and dots, then restarts auto-scroll. The
     * cached branch runs only when a non-empty VERSION has been stored, which bannerCallback does
     * before calling this method.
     */
    private void setupBanners() {
        JSONArray array;
        if (!"".equals(PrefsUtil.getValue(getActivity(), "VERSION", ""))) {
            banners.clear();
            // Reads the picItems array that bannerCallback stored under URL and rebuilds banners
            // from it, replacing whatever was parsed before.
            array = JsonUtil.parseJsonArray((String) PrefsUtil.getValue(getActivity(), "URL", ""));
            for (int i = 0; i < array.length(); i++) {
                // Each item needs url, type and a remark object with url and title. The URLs are
                // URL-decoded as UTF-8, and an item that throws is skipped while the rest are
                // still added.
                try {
                    BannerImageInfo bannerInfo = new BannerImageInfo();
                    String url = URLDecoder.decode(array.getJSONObject(i).getString("url"), "UTF-8");
                    JSONObject remarkObj = JsonUtil.getJsonObject(array.getJSONObject(i), "remark");
                    String remarkUrl = URLDecoder.decode(remarkObj.getString("url"), "UTF-8");
                    String title = remarkObj.getString("title");
                    String type = array.getJSONObject(i).getString("type");

                    bannerInfo.setUrl(url);
                    bannerInfo.setRemarkUrl(remarkUrl);
                    bannerInfo.setTitle(title);
                    bannerInfo.setType(type);
                    banners.add(bannerInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The local placeholder images are rebuilt on every call.
        bannerViews.clear();
        for (int i = 0; i < bannerDrawables.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(bannerDrawables[i]);
            bannerViews.add(imageView);
        }
        dotsLayout.removeAllViews();
        // The dot count follows the server banners when there are any. For example, 3 banners give
        // 3 dots, and an empty list gives 5 dots matching bannerDrawables.
        int dotCount = banners.size() > 0 ? banners.size() : bannerDrawables.length;
        for (int i = 0; i < dotCount; i++) {
            View dot = new View(getActivity());
            dot.setBackgroundResource(R.drawable.dot_2);
            // Each dot is a 6 dp square, and every dot after the first has a 6 dp left margin, so
            // the step between left edges measured below is 12 dp in pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 6.0F), DensityUtil.dip2px(getActivity(), 6.0F));
            if (i > 0) {
                layoutParams.leftMargin = DensityUtil.dip2px(getActivity(), 6.0F);
            }
            dot.setLayoutParams(layoutParams);
            dotsLayout.addView(dot);
        }
        // A second dot must exist for getChildAt(1). With a single dot no measurement is taken, so
        // pageStepWidth keeps its previous value, which is 0 at first.
        if (dotCount > 1) {
            dotsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                //这里用到了ViewTreeObserver对象去添加一个layout布局发生变化的监听事件，监听这一系列界面相关参数的变化
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the step is measured once per setup rather
                    // than on every layout pass.
                    dotsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    pageStepWidth = dotsLayout.getChildAt(1).getLeft() - dotsLayout.getChildAt(0).getLeft();
                }
            });
        }
        viewPager.setAdapter(new MyViewPagerAdapter(getActivity(), banners, bannerViews));
        viewPager.setOnPageChangeListener(new BannerPageChangeListener());
        // The page-change listener maps pages to dots with position modulo the banner count.
        // Starting at page 1000 with 5 banners gives 1000 % 5 = 0, so the first dot is selected.
        viewPager.setCurrentItem(1000);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger on the pager cancels pending auto-advance messages. Lifting it
                // schedules one message 5000 ms later, which restarts the chain. Returning false
                // leaves the swipe itself to the ViewPager.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bannerHandler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        bannerHandler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        bannerHandler.sendEmptyMessageDelayed(1111, 5000);
                        break;
                }
                return false;
            }
        });
        // Pending messages are cleared before posting. Because setupBanners can run several times
        // (after each banner response or permission reload), this keeps a single chain, where
        // stacked chains would advance more than one page every 5 seconds.
        bannerHandler.removeCallbacksAndMessages(null);
        bannerHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public void onClick(View view) {
        // Request codes 1 and 2 (dates) and 3 and 4 (departure and arrival city) must match the
        // cases in onActivityResult.
        switch (view.getId()) {
            case R.id.ll_end_city:  // select arrival city
                startActivityForResult(new Intent(getActivity(), SelectCityActivity.class), 4);
                break;
            case R.id.btn_search:   // search flights
                // The route is saved to the recent-route list before the search is sent, whether
                // or not the search later finds flights.
                saveCommonRoute();
                if (tripType.equals("SINGLE")) {
                    searchOneWay();
                } else if (tripType.equals("ROUND")) {
                    searchRoundTrip();
                }
                break;
            case R.id.ll_start_city: // select departure city
                startActivityForResult(new Intent(getActivity(), SelectCityActivity.class), 3);
                break;
            case R.id.iv_trip_change: // swap departure and arrival
                // The codes, labels and city names are swapped; the searches fall back to the
                // names when a code is empty.
                String tempCode = startCode;
                String tempName = startCityName;
                startCityName = endCityName;
                endCityName = tempName;
                // The displayed labels are read before anything changes, so swapCityLabels can
                // write them back crosswise.
                String tempStartCityName = startCityView.getText().toString();
                String tempEndCityName = endCityView.getText().toString();
                startCode = arrivalCode;
                arrivalCode = tempCode;
                swapCityLabels(tempStartCityName, tempEndCityName);
                // Both trend maps are cleared and refetched for the new direction. The return
                // trend uses the reversed pair, so the price maps follow the swap.
                loadOutboundPriceTrend(startCode, arrivalCode);
                loadReturnPriceTrend(arrivalCode, startCode);
                break;
            case R.id.tv_start_date: // select departure date
                // One-way uses request code 1 and passes only outbound prices. Round trip uses
                // request code 2 and passes both price maps along with the current return date.
                if (tripType.equals("SINGLE")) {
                    Intent datePickerIntent = new Intent(getActivity(), SelectDateActivity.class);
                    datePickerIntent.putExtra("type", tripType);
                    datePickerIntent.putExtra("startTime", startDate);
                    datePickerIntent.putExtra("startCode", startCode);
                    datePickerIntent.putExtra("arrivalCode", arrivalCode);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("priceData", (Serializable) outboundPrices);
                    datePickerIntent.putExtras(bundle);
                    startActivityForResult(datePickerIntent, 1);
                } else if (tripType.equals("ROUND")) {
                    Intent calendarIntent = new Intent(getActivity(), SelectDateActivity.class);
                    calendarIntent.putExtra("type", tripType);
                    calendarIntent.putExtra("startTime", startDate);
                    calendarIntent.putExtra("returnTime", returnDate);
                    calendarIntent.putExtra("startCode", startCode);
                    calendarIntent.putExtra("arrivalCode", arrivalCode);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("priceData", (Serializable) outboundPrices);
                    bundle.putSerializable("returnPriceData", (Serializable) returnPrices);
                    calendarIntent.putExtras(bundle);
                    startActivityForResult(calendarIntent, 2);
                }
                break;
            case R.id.tv_return_date: // select return date
                // Opens the same picker with request code 2 but without price maps, so its result
                // updates both dates exactly as the round-trip branch does.
                Intent intent = new Intent(getActivity(), SelectDateActivity.class);
                intent.putExtra("type", tripType);
                intent.putExtra("startTime", startDate);
                intent.putExtra("returnTime", returnDate);
                intent.putExtra("startCode", startCode);
                intent.putExtra("arrivalCode", arrivalCode);
                startActivityForResult(intent, 2);
                break;
            case R.id.lt_luggage:
                IntentUtils.startActivity(getActivity(), LuggageReserveActivity.class, false);
                break;
            case R.id.img_call_phone: // call customer service
                new PhoneCallHelper().call(getActivity());
                break;
            case R.id.lt_steward_special:
                IntentUtils.openWebView(getActivity(), UrlConstants.ONE_YUAN_ACTIVITY_URL, "红培定制", false);
                break;
            case R.id.lt_refund: // refund request
                // The refund list opens only for a logged-in user; otherwise the base class's
                // token-error redirect is used.
                if (AppUtils.isLoggedIn(getActivity())) {
                    FlightOrderListActivity.start(getActivity(), 1);
                } else {
                    redirectAfterTokenError();
                }
                break;
            case R.id.rlt_cabin: // select cabin class
                // The dialog callback stores the code for the search request and the label for
                // display, and the two stay paired.
                CabinSelectorDialog cabinDialog = new CabinSelectorDialog(getActivity(), new CabinSelectorDialog.OnCabinSelectedListener() {
                    @Override
                    public void onCabinSelected(String cabinTypeCode, String cabinLabel) {
                        cabinView.setText(cabinLabel);
                        cabinType = cabinTypeCode;
                    }
                });
                cabinDialog.show();
                break;
            case R.id.lt_select_seat: // seat selection / checkin
                startActivity(new Intent(getActivity(), CheckinMainActivity.class));
                break;
            case R.id.lt_flight_dynamic: // flight status
                startActivity(new Intent(getActivity(), DynamicHomeActivity.class));
                break;
            case R.id.lt_fzair_business: // self-service
                IntentUtils.openWebView(getActivity(), UrlConstants.SELF_CHANGE_QUERY_URL, "自助改期", false);
                break;
        }
    }

    // Search one-way flights
    private void searchOneWay() {
        JSONObject params = new JSONObject();
        if (!TextUtils.isEmpty(startCode) && !TextUtils.isEmpty(arrivalCode)) {
            JsonUtil.putString(params, "org", startCode);
            JsonUtil.putString(params, "dst", arrivalCode);
        } else {
            JsonUtil.putString(params, "orgCN", startCityName);
            JsonUtil.putString(params, "dstCN", endCityName);
        }
        JsonUtil.putString(params, "flightDate", startDate);
        JsonUtil.putString(params, "tripType", "OW");
        if (!TextUtils.isEmpty(cabinType)) {
            JsonUtil.putString(params, "cabinType", cabinType);
        }
        // The code is sent even when empty. showPromptDialog reruns this search after setting or
        // clearing it.
        JsonUtil.putString(params, "verifyCode", verifyCode);
        getServiceWithDialog().post(this, "FlightAction_search", params);
    }

    // Search round-trip flights
    private void searchRoundTrip() {
        JSONObject params = new JSONObject();
        if (!TextUtils.isEmpty(startCode) && !TextUtils.isEmpty(arrivalCode)) {
            JsonUtil.putString(params, "org", startCode);
            JsonUtil.putString(params, "dst", arrivalCode);
        } else {
            JsonUtil.putString(params, "orgCN", startCityName);
            JsonUtil.putString(params, "dstCN", endCityName);
        }
        JsonUtil.putString(params, "flightDate", startDate);
        JsonUtil.putString(params, "returnDate", returnDate);
        JsonUtil.putString(params, "tripType", "RT");
        if (!TextUtils.isEmpty(cabinType)) {
            JsonUtil.putString(params, "cabinType", cabinType);
        }
        JsonUtil.putString(params, "verifyCode", verifyCode);
        getServiceWithDialog().post(this, "FlightAction_search", params);
    }

    /**
     * Parses the stored route list, falling back to a new bean when parsing gives null. It puts
     * the current route first, removes repeats and writes the list back as JSON, so the newest
     * copy of a route stays at the front.
     */
    private void saveCommonRoute() {
        String commonRouteListStr = (String) PrefsUtil.getValue(getActivity(), "COMMON_ROUTE_LIST", "");
        CommonRouteBean commonRouteBean = new JsonHelper<CommonRouteBean>().parseJson(commonRouteListStr, CommonRouteBean.class);
        if (commonRouteBean == null) {
            commonRouteBean = new CommonRouteBean();
        }
        CommonRouteBean.CommonRoute commonRoute = new CommonRouteBean.CommonRoute();
        // The displayed city labels are stored with the codes. After a voice search the codes are
        // empty strings, so deduplication treats every such route as the same pair.
        commonRoute.depCity = startCityView.getText().toString();
        commonRoute.arrCity = endCityView.getText().toString();
        commonRoute.arrCode = arrivalCode;
        commonRoute.depCode = startCode;
        commonRouteBean.commonRouteList.add(0, commonRoute);
        commonRouteBean.commonRouteList = removeDuplicateRoutes(commonRouteBean.commonRouteList);
        Gson gson = new Gson();
        String updatedRouteListStr = gson.toJson(commonRouteBean);
        PrefsUtil.putValue(getActivity(), "COMMON_ROUTE_LIST", updatedRouteListStr);
    }

    /**
     * Keeps the first occurrence of each depCode and arrCode pair, edits the list in place and
     * returns the same list. For example, [FOC-HAK, PEK-SHA, FOC-HAK] becomes [FOC-HAK, PEK-SHA].
     * An empty or single-item list passes through unchanged.
     */
    public static List<CommonRouteBean.CommonRoute> removeDuplicateRoutes(List<CommonRouteBean.CommonRoute> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            // The inner loop walks backward from the end to i+1, so removing index j never shifts
            // an element it has yet to compare.
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).depCode.equals(list.get(i).depCode) && (list.get(j).arrCode.equals(list.get(i).arrCode))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * The request is sent with an empty body; the reply is handled by bannerCallback, not by this
     * fragment's onSuccess.
     */
    private void loadBanners() {
        JSONObject params = new JSONObject();
        getService().post(bannerCallback, "CarouselAction_imgList", params);
    }

    ResponseCallback bannerCallback = new ResponseCallback() {
        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onSuccess(JSONObject response) {
            // Runs only when the success field is the string "true". It records the list version,
            // rebuilds banners, caches picItems under URL and lets setupBanners render from that
            // cache.
            if (JsonUtil.getString(response, "success").equals("true")) {
                JSONArray picItems = JsonUtil.getJsonArray(response, "picItems");
                String version = JsonUtil.getString(response, "version");
                banners.clear();
                // The version from the response is written when none is stored yet or when it
                // differs, so VERSION is always the latest server version once this branch
                // finishes.
                if (PrefsUtil.contains(getActivity(), "VERSION")) {
                    if (!version.equals(PrefsUtil.getValue(getActivity(), "VERSION", ""))) {
                        PrefsUtil.putValue(getActivity(), "VERSION", version);
                        banners.clear();
                    }
                } else {
                    PrefsUtil.putValue(getActivity(), "VERSION", version);
                }
                for (int i = 0; i < picItems.length(); i++) {
                    try {
                        BannerImageInfo bannerInfo = new BannerImageInfo();
                        String url = URLDecoder.decode(picItems.getJSONObject(i).getString("url"), "UTF-8");
                        JSONObject remarkObj = JsonUtil.getJsonObject(picItems.getJSONObject(i), "remark");
                        String remarkUrl = URLDecoder.decode(remarkObj.getString("url"), "UTF-8");
                        String remarkTitle = remarkObj.getString("title");
                        String type = picItems.getJSONObject(i).getString("type");
                        bannerInfo.setUrl(url);
                        bannerInfo.setRemarkUrl(remarkUrl);
                        bannerInfo.setTitle(remarkTitle);
                        bannerInfo.setType(type);
                        banners.add(bannerInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The cache is replaced before setupBanners runs, because setupBanners parses
                // banners again from this stored value.
                PrefsUtil.remove(getActivity(), "URL");
                PrefsUtil.putValue(getActivity(), "URL", picItems);
                setupBanners();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            dismissProgressDialog();
        }
    };

    @Override
    public void onSuccess(JSONObject object) {
        super.onSuccess(object);
        // The verification prompt is checked before the success flag, so a prompt appears even on
        // a response that is not marked successful.
        showPromptDialog(object);
        if (JsonUtil.getString(object, "success").equals("true")) {
            dismissProgressDialog();
            String serverPrompt = JsonUtil.getString(object, "prompts");
            String hintMessage = JsonUtil.getString(object, "hintMessage");
            PrefsUtil.putValue(getActivity(), "hintMessage", hintMessage);
            // An empty flights array ends with a toast in either trip mode. Round trips also need
            // a non-empty returnFlights array before the list opens.
            if (JsonUtil.getJsonArray(object, "flights").length() == 0) {
                ToastUtil.show(getActivity(), R.string.no_flight);
            } else if (tripType.equals("SINGLE")) {
                Intent listIntent = new Intent(getActivity(), QueryListActivity.class);
                listIntent.putExtra("json", object.toString());
                listIntent.putExtra("startCity", startCityView.getText().toString());
                listIntent.putExtra("arrCity", endCityView.getText().toString());
                listIntent.putExtra("startCityCode", startCode);
                listIntent.putExtra("arrCityCode", arrivalCode);
                listIntent.putExtra("cabinType", cabinType);
                // The server prompts text is passed only on the first search ever, while
                // isFirstRequestFlight is still unset or true. The flag is then stored as false,
                // so later searches omit it.
                if (isFirstRequest()) {
                    listIntent.putExtra("prompts", serverPrompt);
                    PrefsUtil.putValue(getActivity(), "isFirstRequestFlight", false);
                }
                listIntent.putExtra("type", "SINGLE");
                startActivity(listIntent);
            } else if (tripType.equals("ROUND")) {
                JSONArray returnFlights = JsonUtil.getJsonArray(object, "returnFlights");
                if (returnFlights == null || returnFlights.length() == 0) {
                    ToastUtil.show(getActivity(), R.string.no_flight);
                } else {
                    Intent roundTripIntent = new Intent(getActivity(), QueryListRoundActivity.class);
                    roundTripIntent.putExtra("json", object.toString());
                    roundTripIntent.putExtra("startCity", startCityView.getText().toString());
                    roundTripIntent.putExtra("arrCity", endCityView.getText().toString());
                    roundTripIntent.putExtra("startCityCode", startCode);
                    roundTripIntent.putExtra("arrCityCode", arrivalCode);
                    // The displayed date labels are passed as they are, with any '/' replaced by
                    // '-'; the yyyy-MM-dd fields are not used for dateQu and dateFan.
                    roundTripIntent.putExtra("dateQu", startDateView.getText().toString().replace("/", "-"));
                    roundTripIntent.putExtra("dateFan", returnDateView.getText().toString().replace("/", "-"));
                    roundTripIntent.putExtra("type", "ROUND");
                    roundTripIntent.putExtra("roundType", "QU");
                    roundTripIntent.putExtra("cabinType", cabinType);
                    if (isFirstRequest()) {
                        roundTripIntent.putExtra("prompts", serverPrompt);
                        PrefsUtil.putValue(getActivity(), "isFirstRequestFlight", false);
                    }
                    startActivity(roundTripIntent);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null intent ends handling; resultCode itself is never checked, so any result that
        // returns data is applied.
        if (intent != null) {
            switch (requestCode) {
                case 1:  // one-way date selection
                    // Request 1 normally comes from the one-way picker, but the ROUND branch
                    // accepts a start and end date in case tripType has changed before the result
                    // arrives.
                    if (tripType.equals("SINGLE")) {
                        String selectedDate = intent.getExtras().getString("startDate");
                        if (selectedDate != null) {
                            startDate = selectedDate;
                            startDateView.setText(DateUtils.convertDateFormat(startDate, "yyyy-MM-dd", "MM月dd日"));
                        }
                    } else if (tripType.equals("ROUND")) {
                        String departDate = intent.getExtras().getString("startDate");
                        String returnDateStr = intent.getExtras().getString("endDate");
                        if (departDate != null) {
                            startDate = departDate;
                            returnDate = returnDateStr;
                            startDateView.setText(DateUtils.convertDateFormat(startDate, "yyyy-MM-dd", "MM月dd日"));
                            returnDateView.setText(DateUtils.convertDateFormat(returnDate, "yyyy-MM-dd", "MM月dd日"));
                        }
                    }
                    break;
                case 2:  // round-trip date selection
                    String departDate = intent.getExtras().getString("startDate");
                    String returnDateStr = intent.getExtras().getString("endDate");
                    // Both dates are updated only when startDate came back. returnDate takes
                    // endDate as given, even if it is null.
                    if (departDate != null) {
                        startDate = departDate;
                        returnDate = returnDateStr;
                        startDateView.setText(DateUtils.convertDateFormat(startDate, "yyyy-MM-dd", "MM月dd日"));
                        returnDateView.setText(DateUtils.convertDateFormat(returnDate, "yyyy-MM-dd", "MM月dd日"));
                    }
                    break;
                case 3: // departure city
                    // The picker returns a name and an IATA code. Both trend requests are then
                    // rerun so the price maps match the new route.
                    startCityName = intent.getExtras().getString("cityName");
                    startCode = intent.getExtras().getString("code");
                    startCityView.setText(startCityName);
                    loadOutboundPriceTrend(startCode, arrivalCode);
                    loadReturnPriceTrend(arrivalCode, startCode);
                    break;
                case 4: // arrival city
                    endCityName = intent.getExtras().getString("cityName");
                    arrivalCode = intent.getExtras().getString("code");
                    endCityView.setText(endCityName);
                    loadOutboundPriceTrend(startCode, arrivalCode);
                    loadReturnPriceTrend(arrivalCode, startCode);
                    break;
            }
        }
    }

    /**
     * The parameters shadow the fields of the same name. The map is cleared before the request, so
     * prices from the previous route are gone even if this request fails.
     */
    private void loadOutboundPriceTrend(String startCode, String arrivalCode) {
        JSONObject params = new JSONObject();
        JsonUtil.putString(params, "org", startCode);
        JsonUtil.putString(params, "dst", arrivalCode);
        outboundPrices.clear();
        getService().post(outboundTrendCallback, "FlightAction_trend", params);
    }

    /**
     * Callers pass the reversed pair, arrival first, so the map holds prices for the trip back.
     */
    private void loadReturnPriceTrend(String startCode, String arrivalCode) {
        JSONObject params = new JSONObject();
        JsonUtil.putString(params, "org", startCode);
        JsonUtil.putString(params, "dst", arrivalCode);
        returnPrices.clear();
        getService().post(returnTrendCallback, "FlightAction_trend", params);
    }

    ResponseCallback returnTrendCallback = new ResponseCallback() {
        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onSuccess(JSONObject response) {
            dismissProgressDialog();
            // The response is parsed into PriceTrendEntity. Only the outbound slot of
            // fillPriceTrends is left null here, so this callback fills returnPrices alone.
            PriceTrendEntity priceTrendEntity = new JsonHelper<PriceTrendEntity>().parseJson(response.toString(), PriceTrendEntity.class);
            if (priceTrendEntity.success) {
                fillPriceTrends(null, priceTrendEntity.result.flights);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            dismissProgressDialog();
        }
    };

    ResponseCallback outboundTrendCallback = new ResponseCallback() {
        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onSuccess(JSONObject response) {
            dismissProgressDialog();
            // Mirrors returnTrendCallback with the arguments swapped, so only outboundPrices is
            // filled.
            PriceTrendEntity priceTrendEntity = new JsonHelper<PriceTrendEntity>().parseJson(response.toString(), PriceTrendEntity.class);
            if (priceTrendEntity.success) {
                fillPriceTrends(priceTrendEntity.result.flights, null);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            dismissProgressDialog();
        }
    };

    /**
     * Either list may be null, and that side is skipped. Each entry maps flightDate to salePrice
     * as text, and a repeated date keeps the last price seen.
     */
    private void fillPriceTrends(List<PriceTrendEntity.FlightBean> outboundFlights, List<PriceTrendEntity.FlightBean> returnFlights) {
        if (outboundFlights != null) {
            for (int i = 0; i < outboundFlights.size(); i++) {
                outboundPrices.put(outboundFlights.get(i).flightDate, outboundFlights.get(i).salePrice + "");
            }
        }
        if (returnFlights != null) {
            for (int i = 0; i < returnFlights.size(); i++) {
                returnPrices.put(returnFlights.get(i).flightDate, returnFlights.get(i).salePrice + "");
            }
        }
    }

    /**
     * Holds the return code of the most recent startUnderstanding call; any value other than
     * ErrorCode.SUCCESS is shown in a toast.
     */
    int understandErrorCode = 0;

    private SpeechUnderstanderListener understanderListener = new SpeechUnderstanderListener() {
        @Override
        public void onResult(UnderstanderResult result) {
            voiceDialog.dismissDialog();
            if (result != null) {
                String resultStr = result.getResultString();
                if (!TextUtils.isEmpty(resultStr)) {
                    JSONObject resultJson = null;
                    try {
                        resultJson = new JSONObject(resultStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the flight and WE.onlycity services are used. Slots come from the first
                    // semantic entry, and slot names are accepted in both dotted and underscore
                    // forms.
                    if (JsonUtil.getString(resultJson, "service").equals("flight") || (JsonUtil.getString(resultJson, "service").equals("WE.onlycity"))) {
                        String tripMode = null;
                        JSONArray semanticArray = JsonUtil.getJsonArray(resultJson, "semantic");
                        JSONObject slotsObj = JsonUtil.getJsonObjectAt(semanticArray, 0);
                        JSONArray slots = JsonUtil.getJsonArray(slotsObj, "slots");
                        if (slots != null) {
                            String startCity = null;
                            String endCity = null;
                            String date = null;
                            for (int i = 0; i < slots.length(); i++) {
                                JSONObject slot = JsonUtil.getJsonObjectAt(slots, i);
                                if (JsonUtil.getString(slot, "name").equals("startLoc.cityAddr") || (JsonUtil.getString(slot, "name").equals("startLoc_cityAddr"))) {
                                    startCity = JsonUtil.getString(slot, "value");
                                } else if (JsonUtil.getString(slot, "name").equals("endLoc.cityAddr") || (JsonUtil.getString(slot, "name").equals("endLoc_cityAddr"))) {
                                    endCity = JsonUtil.getString(slot, "value");
                                } else if (JsonUtil.getString(slot, "name").equals("startDate")) {
                                    String normValue = JsonUtil.getString(slot, "normValue");
                                    // The date slot's normValue is itself a JSON string; its
                                    // suggestDatetime becomes the search date, and the date stays
                                    // null if parsing gives null.
                                    FlightDateBean flightDateBean = new JsonHelper<FlightDateBean>().parseJson(normValue, FlightDateBean.class);
                                    if (flightDateBean != null) {
                                        date = flightDateBean.suggestDatetime;
                                    }
                                } else if (JsonUtil.getString(slot, "name").equals("type")) {
                                    tripMode = JsonUtil.getString(slot, "value");
                                }
                            }
                            // Only recognised names are stored, and the codes are cleared to empty
                            // strings. Both search builders then fall back to orgCN and dstCN, so
                            // the spoken cities are searched by name.
                            startCityName = startCity;
                            endCityName = endCity;
                            startCode = "";
                            arrivalCode = "";
                            startCityView.setText(startCity);
                            endCityView.setText(endCity);
                            if (!TextUtils.isEmpty(tripMode)) {
                                // For the round-trip value, the result only switches the form to
                                // round trip, which resets the dates through the radio listener,
                                // and no search is sent. Any other value, or no value, searches
                                // one-way right away.
                                if (tripMode.equals("往返")) {
                                    roundTripRadio.setChecked(true);
                                } else {
                                    singleTripRadio.setChecked(true);
                                    // setChecked switches tripType to SINGLE through the radio
                                    // listener when the check actually changes, so the response in
                                    // onSuccess opens the one-way list.
                                    searchOneWayByCity(startCity, endCity, date);
                                }
                            } else {
                                singleTripRadio.setChecked(true);
                                searchOneWayByCity(startCity, endCity, date);
                            }
                        }

                    } else {
                        ToastUtil.show(getActivity(), "识别结果不正确");
                    }
                }
            } else {
                ToastUtil.show(getActivity(), "识别结果不正确");
            }
        }

        @Override
        public void onError(SpeechError error) {
            voiceDialog.dismissDialog();
        }

        @Override
        public void onEvent(int eventType, int i1, int i2, Bundle bundle) {

        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // Passes the recogniser's volume level straight to the dialog's meter.
            voiceDialog.setVolumeLevel(i);
        }

        @Override
        public void onBeginOfSpeech() {
            // The dialog moves from listening to a progress state when speech ends, and it is
            // dismissed in both onResult and onError.
            voiceDialog.showListening();
        }

        @Override
        public void onEndOfSpeech() {
            voiceDialog.showProgress();
        }
    };
    private SpeechUnderstander understander;
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
        }
    };
    private VolumeDialog voiceDialog;

    /**
     * Creates the recogniser and applies its parameters before building the dialog. All three must
     * exist before the voice button is pressed.
     */
    private void initVoice() {
        understander = SpeechUnderstander.createUnderstander(getActivity(), initListener);
        configureVoiceParams();
        voiceDialog = new VolumeDialog(getActivity());
    }

    /**
     * Starts recognition when idle and stops it when already running. A failed start shows the
     * error code in a toast, and voiceDialog stays as it was because no listener callback fires.
     */
    public void toggleVoiceRecognition() {
        if (understander.isUnderstanding()) {
            understander.stopUnderstanding();
        } else {
            understandErrorCode = understander.startUnderstanding(understanderListener);
            if (understandErrorCode != ErrorCode.SUCCESS) {
                ToastUtil.show(getActivity(), "语义理解失败,错误码:" + understandErrorCode);
            }
        }
    }

    /**
     * Sets the recogniser's language, accent and endpoint options. It runs once after creation,
     * and every later startUnderstanding call uses these settings.
     */
    public void configureVoiceParams() {
        understander.setParameter("language", "zh_cn");
        understander.setParameter("accent", "mandarin");
        understander.setParameter("vad_eos", "10000");
        understander.setParameter("asr_ptt", "0");
        understander.setParameter("scene", "main");
    }

    /**
     * Searches by city names only: unlike the form searches, it sends no codes, no cabinType and
     * no verifyCode. The recognised date is used when present; otherwise the current startDate is
     * used, which the radio switch may have just reset to tomorrow.
     */
    private void searchOneWayByCity(String startCity, String endCity, String date) {
        JSONObject params = new JSONObject();
        JsonUtil.putString(params, "orgCN", startCity);
        JsonUtil.putString(params, "dstCN", endCity);
        if (!TextUtils.isEmpty(date)) {
            JsonUtil.putString(params, "flightDate", date);
        } else {
            JsonUtil.putString(params, "flightDate", startDate);
        }
        JsonUtil.putString(params, "tripType", "OW");
        getServiceWithDialog().post(this, "FlightAction_search", params);
    }

    /**
     * Writes the labels crosswise; for example, a start label of 福州 and an end label of 海口 become
     * 海口 and 福州.
     */
    private void swapCityLabels(String startCity, String endCity) {
        startCityView.setText(endCity);
        endCityView.setText(startCity);
    }

    /**
     * Sends the banner action with type screen. The whole response is cached under LANUCHER_AD
     * only when it parses and carries picItems, so a failed or empty reply leaves the earlier
     * cache in place.
     */
    private void loadLaunchAd() {
        JSONObject params = new JSONObject();
        JsonUtil.putString(params, "type", "screen");
        getService().post(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dismissProgressDialog();
                JsonHelper<AdBean> adJson = new JsonHelper<>();
                AdBean adBean = adJson.parseJson(jsonObject.toString(), AdBean.class);
                if (adBean != null && adBean.picItems != null) {
                    PrefsUtil.putValue(getActivity(), "LANUCHER_AD", jsonObject.toString());
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
            }
        }, "CarouselAction_imgList", params);
    }

    // Show verification code dialog if prompt is present in the response
    private void showPromptDialog(JSONObject jsonObject) {
        // A non-empty sta field triggers the verification dialog, and its text is shown in that
        // dialog.
        String prompt = JsonUtil.getString(jsonObject, "sta");
        if (!TextUtils.isEmpty(prompt)) {
            VerifyCodeDialog verifyCodeDialog = new VerifyCodeDialog(getActivity(), prompt, "请重新查询！");
            verifyCodeDialog.show();
            // Confirming stores the entered code and cancelling clears it. Either way the search
            // for the current tripType is sent again, and its response returns to onSuccess.
            verifyCodeDialog.setOnVerifyListener(new VerifyCodeDialog.VerifyCodeListener() {
                @Override
                public void onVerified(String code) {
                    verifyCode = code;
                    if (tripType.equals("SINGLE")) {
                        searchOneWay();
                    } else if (tripType.equals("ROUND")) {
                        searchRoundTrip();
                    }
                }

                @Override
                public void onCancelled() {
                    verifyCode = "";
                    if (tripType.equals("SINGLE")) {
                        searchOneWay();
                    } else if (tripType.equals("ROUND")) {
                        searchRoundTrip();
                    }
                }
            });
        }
    }

    private boolean isFirstRequest() {
        // Defaults to true when the key has never been written, so the first successful search
        // counts as the first request.
        return (Boolean) PrefsUtil.getValue(getActivity(), "isFirstRequestFlight", true);
    }

    /**
     * Requests the home-page popup notice with empty route fields. The popUpCount value in the
     * response decides whether the notice is shown once or on every load.
     */
    private void loadPopUpNotice() {
        JSONObject params = new JSONObject();
        JsonUtil.putString(params, "popUpType", "INDEX");
        JsonUtil.putString(params, "depCode", "");
        JsonUtil.putString(params, "arrCode", "");
        JsonUtil.putString(params, "flightDate", "");
        getService().post(new ResponseCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                DialogTipBean dialogTipBean = new JsonHelper<DialogTipBean>().parseJson(jsonObject.toString(), DialogTipBean.class);
                if (dialogTipBean != null && dialogTipBean.success && dialogTipBean.result != null) {
                    // A count of 1 shows the content only while HOME_TIP_SHOW is true (unset
                    // counts as true) and then stores false. A count of 0 shows it on every load
                    // and sets the flag back to true, so a later switch to 1 shows it again once.
                    if (dialogTipBean.result.popUpCount == 1) {
                        if ((Boolean) PrefsUtil.getValue(getActivity(), "HOME_TIP_SHOW", true)) {
                            if (!TextUtils.isEmpty(dialogTipBean.result.content)) {
                                new WebPageDialog(getActivity(), dialogTipBean.result.content);
                                PrefsUtil.putValue(getActivity(), "HOME_TIP_SHOW", false);
                            }
                        }
                    } else if (dialogTipBean.result.popUpCount == 0) {
                        if (!TextUtils.isEmpty(dialogTipBean.result.content)) {
                            new WebPageDialog(getActivity(), dialogTipBean.result.content);
                            PrefsUtil.putValue(getActivity(), "HOME_TIP_SHOW", true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        }, "NoticeAction_loadPopUpWindowContent", params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionGen passes each result to the method annotated with the matching request code
        // and success or failure.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 1001)
    public void onInitPermissionGranted() {
        UpdateManager.onPermissionGranted();
    }

    /**
     * After READ_PHONE_STATE is confirmed granted, the same four loads that initViews starts are
     * run again. Repeated setupBanners calls still keep a single auto-scroll chain.
     */
    @PermissionSuccess(requestCode = 1003)
    public void onPhoneStatePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                loadBanners();
                loadLaunchAd();
                UpdateManager.check(getActivity(), false);
                loadPopUpNotice();
            }
        }
    }

    @PermissionFail(requestCode = 1003)
    public void onPhoneStatePermissionDenied() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    // Moves the indicator dot along with the banner page scroll
    class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int arg2) {
            int pos;
            if (banners.size() == 0) {
                pos = position % bannerViews.size();
                if (pos == (bannerViews.size() - 1)) {
                    pos = pos * pageStepWidth;
                } else {
                    // For example, with 5 banners, a 36 px step, position 1002 and an offset of
                    // 0.5, the index is 2 and the margin is 2*36 + 36*0.5 = 90 px; at index 4 the
                    // margin stays at 4*36 = 144 px.
                    pos = (int) (pos * pageStepWidth + pageStepWidth * positionOffset);
                }
            } else {
                pos = position % banners.size();
                if (pos == (banners.size() - 1)) {
                    pos = pos * pageStepWidth;
                } else {
                    pos = (int) (pos * pageStepWidth + pageStepWidth * positionOffset);
                }
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) whitePoint.getLayoutParams();
            layoutParams.leftMargin = pos;
            whitePoint.setLayoutParams(layoutParams);
        }

        @Override
        public void onPageSelected(int arg0) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }
}
