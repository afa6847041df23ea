/*
 * Lists replacement flights for a segment whose date is being changed. It starts from a result
 * JSON passed in the intent and searches again when the user steps a day back or forward or picks
 * a date in the calendar. receiveIntentData parses that JSON into changeFlightBean, saves its hint
 * message to preferences, keeps the order and segment ids in static fields and writes the intent's
 * city names onto every segment. bindViews fills the date bar and wires a shared click listener,
 * and setupResultList binds SegmentAdapter2. shiftDate and onActivityResult change flightDate and
 * call searchFlights, whose response is parsed again in onSuccess. ChangeFlightOrderActivity reads
 * the static instance and the ids.
 */
package net.brinetia.fzair.my.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.SegmentAdapter2;
import net.brinetia.fzair.air.SelectDateActivity;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.ChangeFlightBean;
import net.brinetia.fzair.bean.OrderDetailBean;
import net.brinetia.fzair.util.DateUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 改期(航班)列表
 */
public class ChangeFlightListActivity extends BaseActivity {
    // Statically store the current activity
    public static ChangeFlightListActivity instance;

    // View components
    private ImageView returnImage;
    /**
     * Date-bar views; todayDateText and todayWeekText are rewritten after every date change.
     */
    private TextView startAddressText, stopAddressText, todayDateText, todayWeekText;
    private LinearLayout calendarLayout, preDayLayout, nextDayLayout, emptyLayout;
    private ListView resultListView;// 搜索结果列表
    private RelativeLayout topBarLayout;

    // Data containers
    private String flightJson;//结果集Json
    private String startCity, arrCity;
    private String flightDate;// 日期
    /**
     * Defaults to true when the extra is absent and is sent unchanged with every search.
     */
    private Boolean isUniOrder;
    /**
     * The empty list is replaced by the intent extra, which may be null if the extra is missing.
     */
    private List<OrderDetailBean.PassengerSet> passengers = new ArrayList<OrderDetailBean.PassengerSet>();
    private ChangeFlightBean changeFlightBean;// 改期对象
    private SegmentAdapter2 flightAdapter;// 航班列表适配器
    /**
     * Set by the previous-day or next-day button just before shiftDate reads it.
     */
    private boolean searchForward = true;// 向前或向后搜索
    /**
     * Static so ChangeFlightOrderActivity can read it; it is overwritten each time this screen
     * reads its intent.
     */
    public static String changeOrderId;// 改期订单ID
    public static String changeSegmentId;// 改期航段ID
    /**
     * Replaced in shiftDate; only used to format the new date.
     */
    private Date selectedDate = new Date();// 当前日期
    /**
     * Reused across shifts; shiftDate resets its year, month and day from flightDate before adding
     * or subtracting a day.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * @return layout resource id
     */
    @Override
    protected int getLayoutResId() {
        instance = this;
        return R.layout.activity_change_flight_list;
    }

    /**
     * Initializes data and views
     */
    @Override
    protected void initView() {
        // Views are bound after parsing because bindViews reads flightDate and the city names, and
        // the list needs changeFlightBean.
        receiveIntentData();
        bindViews();
        setupResultList();
    }

    /**
     * 设置数据
     */
    private void receiveIntentData() {
        flightJson = getIntent().getStringExtra("json");
        startCity = getIntent().getStringExtra("startCity");
        arrCity = getIntent().getStringExtra("arrCity");
        flightDate = getIntent().getStringExtra("flightDate");
        isUniOrder = getIntent().getBooleanExtra("isUniOrder", true);
        passengers = (List<OrderDetailBean.PassengerSet>) getIntent()
                .getSerializableExtra("passengers");
        JsonHelper<ChangeFlightBean> jsonHelper = new JsonHelper<>();
        // A missing "json" extra leaves flightJson null, and calling toString on it throws here.
        changeFlightBean = jsonHelper.parseJson(flightJson.toString(), ChangeFlightBean.class);
        // Saved under "hintMessage" so ChangeFlightOrderActivity can read it later, with "" as its
        // default.
        PrefsUtil.putValue(this, "hintMessage", changeFlightBean.hintMessage);
        changeOrderId = getIntent().getStringExtra("changeOrderId");
        changeSegmentId = getIntent().getStringExtra("changeSegmentId");
        // Runs after parsing because it writes into the parsed segment objects.
        normalizeSegments();
    }

    /**
     * 为所有航段设置出发城市和到达城市
     */
    private void normalizeSegments() {
        // Every segment of every flight gets the searched departure and arrival city, replacing
        // whatever the JSON held.
        for (int i = 0; i < changeFlightBean.flights.size(); i++) {
            for (int j = 0; j < changeFlightBean.flights.get(i).segments.size(); j++) {
                changeFlightBean.flights.get(i).segments.get(j).depCity = startCity;
                changeFlightBean.flights.get(i).segments.get(j).arrCity = arrCity;
            }
        }
    }

    /**
     * Bind views
     */
    private void bindViews() {
        returnImage = (ImageView) findViewById(R.id.img_return);
        calendarLayout = (LinearLayout) findViewById(R.id.ll_calendar);
        preDayLayout = (LinearLayout) findViewById(R.id.ll_pre_day);
        nextDayLayout = (LinearLayout) findViewById(R.id.ll_next_day);
        startAddressText = (TextView) findViewById(R.id.start_addr);
        stopAddressText = (TextView) findViewById(R.id.stop_addr);
        todayDateText = (TextView) findViewById(R.id.today_date);
        todayWeekText = (TextView) findViewById(R.id.today_week);
        emptyLayout = (LinearLayout) findViewById(R.id.lt_empty_view);
        topBarLayout = (RelativeLayout) findViewById(R.id.rlt_topbar);

        // Characters 5 to 9 of "yyyy-MM-dd" give the "MM-dd" part.
        todayDateText.setText(flightDate.subSequence(5, 10));
        todayWeekText.setText(DateUtils.getWeekdayNameOf(flightDate));
        startAddressText.setText(startCity);
        stopAddressText.setText(arrCity);

        // One listener serves all four views and dispatches on the view id.
        calendarLayout.setOnClickListener(onClickListener);
        preDayLayout.setOnClickListener(onClickListener);
        nextDayLayout.setOnClickListener(onClickListener);
        returnImage.setOnClickListener(onClickListener);
    }

    /**
     * Applies the status bar to the top bar
     */
    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // statusBar comes from the base class; it is tied to the top bar so the bar sits correctly
        // under the status area.
        statusBar.titleBar(topBarLayout).init();
    }

    /**
     * Load list of search results
     */
    private void setupResultList() {
        // Called again after each successful search; a new adapter replaces the old one each time.
        resultListView = (ListView) findViewById(R.id.list_result);
        flightAdapter = new SegmentAdapter2(this, changeFlightBean.flights, passengers);
        resultListView.setAdapter(flightAdapter);
        // The empty layout is shown in place of the list when the adapter has no flights.
        resultListView.setEmptyView(emptyLayout);
    }

    // 点击事件
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_return:// 返回
                    finish();
                    break;
                case R.id.ll_pre_day:// 前一天
                    // Sets the direction flag that shiftDate reads.
                    searchForward = false;
                    shiftDate();
                    break;
                case R.id.ll_next_day:// 后一天
                    searchForward = true;
                    shiftDate();
                    break;
                case R.id.ll_calendar:
                    Intent calendarIntent = new Intent(ChangeFlightListActivity.this, SelectDateActivity.class);
                    // Opens the picker in single-date mode, starting at the date shown now; the
                    // choice comes back in onActivityResult.
                    calendarIntent.putExtra("type", "SINGLE");

                    calendarIntent.putExtra("startTime", flightDate);
                    // Request code 1 matches the case handled in onActivityResult.
                    startActivityForResult(calendarIntent, 1);
                    break;
            }
        }
    };

    /**
     * 日期滑动
     */
    @SuppressLint("SimpleDateFormat")
    private void shiftDate() {
        try {
            // The parsed date is replaced further down once the calendar has been shifted; a parse
            // failure only prints the trace.
            selectedDate = new SimpleDateFormat("yyyy-MM-dd").parse(flightDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Month is zero-based in Calendar, so "03" at characters 5 to 6 becomes 2.
        calendar.set(Integer.parseInt(flightDate.subSequence(0, 4).toString()),
                Integer.parseInt(flightDate.subSequence(5, 7).toString()) - 1,
                Integer.parseInt(flightDate.subSequence(8, 10).toString()));
        if (searchForward) {// 点前往后一天的按钮，true
            calendar.add(Calendar.DATE, 1);// 往后推一天
        } else {// 点前往前一天的按钮，false
            Calendar todayCal = Calendar.getInstance();
            // Stepping back is refused only when the shown date equals today's date in the same
            // "yyyy-MM-dd" form, so the user cannot page before today one day at a time.
            if (new SimpleDateFormat("yyyy-MM-dd").format(todayCal.getTime()).equals(flightDate)) {
                ToastUtil.show(this, "已经是最后一天！");
                return;
            }
            // Calendar.add rolls over month and year, so stepping back from the first of a month
            // gives the last day of the month before.
            calendar.add(Calendar.DATE, -1);
        }
        selectedDate = calendar.getTime();
        // flightDate is replaced so the date bar, the next shift and searchFlights all use the new
        // day.
        flightDate = new SimpleDateFormat("yyyy-MM-dd").format(selectedDate);
        // "EEEE" gives the full weekday name in the default locale, whereas bindViews uses
        // DateUtils for the first date.
        String weekDayStr2 = new SimpleDateFormat("EEEE").format(selectedDate);
        // 把新日期信息加入到出发日期列表栏目中
        todayDateText.setText(flightDate.subSequence(5, 10));
        todayWeekText.setText(weekDayStr2);
        searchFlights();
    }

    /**
     * Unified result handling for activities
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        data from intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without choosing returns no data, so the current date and list stay as
        // they are.
        if (data == null)
            return;
        switch (requestCode) {
            case 1:
                // "startDate" and "startWeek" are the result keys this screen expects from
                // SelectDateActivity.
                flightDate = data.getExtras().getString("startDate");
                String weekDayStr = data.getExtras().getString("startWeek");
                todayDateText.setText(flightDate.subSequence(5, 10));
                todayWeekText.setText(weekDayStr);
                searchFlights();
                break;
            default:
                break;
        }
    }

    /**
     * 搜索航班
     */
    private void searchFlights() {
        // Builds the search request from the static order and segment ids, the current flightDate
        // and the passenger ids.
        JSONObject param = new JSONObject();
        JsonUtil.putString(param, "orderId",
                changeOrderId);
        JsonUtil.putString(param, "flightDate",
                flightDate);
        JsonUtil.putBoolean(param, "isUniOrder", isUniOrder);
        JsonUtil.putString(param, "segmentId",
                changeSegmentId);
        JsonUtil.putJsonArray(param, "paxIds", buildPassengerIds());
        // The response is handled in onSuccess.
        requestWithLoading().post(this, "FlightChangeAction_search", param);
    }

    /**
     * 所有的乘机人信息
     */
    private JSONArray buildPassengerIds() {
        JSONArray arr = new JSONArray();
        // Takes the id of each passenger's first segment entry; a passenger whose set is empty
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < passengers.size(); i++) {
            arr.put(passengers.get(i).passengerSegmentSet.get(0).id);
        }
        return arr;
    }

    /**
     * 搜索结果返回
     */
    @Override
    public void onSuccess(JSONObject json) {
        super.onSuccess(json);
        JsonHelper<ChangeFlightBean> jsonHelper = new JsonHelper<>();
        // normalizeSegments is not called here, so searched segments keep the cities from the
        // response; a null parse leaves the list unchanged.
        changeFlightBean = jsonHelper.parseJson(json.toString(), ChangeFlightBean.class);
        if (changeFlightBean != null) {
            if (changeFlightBean.hintMessage != null) {
                PrefsUtil.putValue(this, "hintMessage", changeFlightBean.hintMessage);
            }
            setupResultList();
        }
    }

}
