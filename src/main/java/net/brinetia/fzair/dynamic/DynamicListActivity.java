/*
 * Shows the flight-status results passed in from the search screen and lets the user rerun the
 * same search for another day or refresh it. parseIntent reads the JSON reply, the search kind and
 * the date from the launching intent and fills the shared flights list. The adapter displays that
 * list, and a tapped item is handed to the detail screen. The label extra decides for every later
 * request whether to query by route codes or by flight number. Date changes from the day buttons
 * or the picker update flightDate and the date and week labels, then post a new request; onSuccess
 * replaces the list contents when the reply arrives.
 */
package net.brinetia.fzair.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import net.brinetia.fzair.adapter.DynamicFlightAdapter;
import net.brinetia.fzair.air.SelectDateActivity;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.DynamicFlight;
import net.brinetia.fzair.util.AnimationUtils;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：航班动态列表界面活动
 */
public class DynamicListActivity extends BaseHasTopActivity implements OnClickListener {
    /** 航班列表*/
    private ListView listView;
    /** 当前日期 */
    private TextView currentDateText;
    /** 周 */
    private TextView weekText;
    /** 刷新按钮*/
    private RelativeLayout returnHomeLayout;
    /**
     * Its drawable is replaced with the shuffle icon in findViews; the surrounding layout acts as
     * the refresh button.
     */
    private ImageView returnHomeImage;
    /** 航班列表适配器 */
    private DynamicFlightAdapter flightAdapter;
    /** 空列表提示视图*/
    private LinearLayout emptyViewLayout;
    /** 起飞城市代码*/
    private String startCode;
    /** 到达城市代码*/
    private String arrivalCode;
    /** 航线/航班号查询*/
    private String flightNo, searchLabel;
    /** 返回数据中的航班列表*/
    private List<DynamicFlight> flights = new ArrayList<DynamicFlight>();
    /** 前一天*/
    private LinearLayout prevDayLayout;
    /** 下一天*/
    private LinearLayout nextDayLayout;
    /**
     * Direction for shiftDate: true moves one day forward and false one day back. The day buttons
     * set it just before calling shiftDate.
     */
    private boolean nextDayMode = true;
    private LinearLayout selectDateLayout;
    /**
     * Overwritten on each shift. The shifted day itself is taken from calendar, not from this
     * parse.
     */
    private Date currentDate = new Date();
    /**
     * Reused across shifts; shiftDate resets its year, month and day from flightDate before adding
     * or subtracting.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * The flight date as yyyy-MM-dd text. Every request uses it, and the MM-dd label comes from
     * its characters 5 to 10.
     */
    private String flightDate = null;

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.flight_dynamic_list, -1, true);
        return R.layout.activity_dynamic_flight_list;
    }

    @Override
    protected void initViews() {
        // findViews also parses the intent and fills flights, so the list already holds the first
        // results when the adapter is built below.
        findViews();
        listView.setLayoutAnimation(AnimationUtils.getLayoutAnimation());
        flightAdapter = new DynamicFlightAdapter(this, flights);
        listView.setAdapter(flightAdapter);
        // The empty-state layout is shown in place of the list whenever flights is empty, for
        // example after a date with no results clears it.
        listView.setEmptyView(emptyViewLayout);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DynamicListActivity.this, DynamicDetailActivity.class);
                // Takes the tapped flight from flights by list position and passes it on as a
                // Serializable extra, along with tag 100.
                DynamicFlight dynamicFlight = flights.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 100); // 标志
                bundle.putSerializable("flight", dynamicFlight);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Finds the views and sends the refresh, day and picker controls to onClick. It parses the
     * intent last, so the date and week views already exist when it writes to them.
     */
    private void findViews() {
        listView = (ListView) findViewById(R.id.lv_listview);
        currentDateText = (TextView) findViewById(R.id.current_date);
        nextDayLayout = (LinearLayout) findViewById(R.id.ll_next_day);
        prevDayLayout = (LinearLayout) findViewById(R.id.ll_pre_day);
        weekText = (TextView) findViewById(R.id.tv_week);
        returnHomeLayout = (RelativeLayout) findViewById(R.id.img_return_home);
        returnHomeImage = (ImageView) findViewById(R.id.iv_return_home);
        selectDateLayout = (LinearLayout) findViewById(R.id.lt_select_date);
        emptyViewLayout = (LinearLayout) findViewById(R.id.lt_empty_view);
        returnHomeImage.setBackgroundResource(R.drawable.icon_shuffle);
        returnHomeLayout.setOnClickListener(this);
        prevDayLayout.setOnClickListener(this);
        nextDayLayout.setOnClickListener(this);
        selectDateLayout.setOnClickListener(this);
        parseIntent();
    }

    /**
     * 根据Intent中的数据解析出航班信息
     */
    @SuppressLint("SimpleDateFormat")
    private void parseIntent() {
        String strJson = getIntent().getStringExtra("json");
        searchLabel = getIntent().getStringExtra("label");
        flightDate = getIntent().getStringExtra("flightDate");
        // flightDate must have yyyy-MM-dd form: characters 5 to 10 give the MM-dd label, so
        // yyyy-MM-dd becomes MM-dd.
        currentDateText.setText(flightDate.substring(5, 10));

        // 获取日期对应的星期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        // A date that fails to parse is only logged, and the week label then keeps whatever the
        // layout gave it.
        try {
            date = simpleDateFormat.parse(flightDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
            String dateStr = dateFormat.format(date);
            dateStr = toChineseWeek(dateStr);
            weekText.setText(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Route searches arrive with label set to label and carry the two codes; any other case is
        // treated as a flight-number search.
        if (searchLabel != null && "label".equals(searchLabel)) {
            startCode = getIntent().getStringExtra("startCode");
            arrivalCode = getIntent().getStringExtra("arrivalCode");
        } else {
            flightNo = getIntent().getStringExtra("flightNo");
        }
        JSONObject json = JsonUtil.parseJsonObject(strJson);
        JSONArray JFlights = JsonUtil.getJsonArray(json, "result");
        // An empty result only shows a toast; the list stays empty and the empty view shows.
        if (JFlights.length() == 0) {
            ToastUtil.show(this, R.string.no_flight);
        } else {
            // Each result object becomes a DynamicFlight filled with the same eleven string fields
            // that parseFlights reads.
            for (int i = 0; i < JFlights.length(); i++) {
                JSONObject JFlight = JsonUtil.getJsonObjectAt(JFlights, i);
                DynamicFlight tempFlight = new DynamicFlight();
                tempFlight.setOrgCity(JsonUtil.getString(JFlight, "orgCity"));
                tempFlight.setDstCity(JsonUtil.getString(JFlight, "dstCity"));
                tempFlight.setOrgAirport(JsonUtil.getString(JFlight, "orgAirport"));
                tempFlight.setDstAirport(JsonUtil.getString(JFlight, "dstAirport"));
                tempFlight.setScheduledDepartureTime(JsonUtil.getString(JFlight, "scheduledDepartureTime"));
                tempFlight.setScheduledArriveTime(JsonUtil.getString(JFlight, "scheduledArriveTime"));
                tempFlight.setActualDepartureTime(JsonUtil.getString(JFlight, "actualDepartureTime"));
                tempFlight.setActualArriveTime(JsonUtil.getString(JFlight, "actualArriveTime"));
                tempFlight.setFlightNo(JsonUtil.getString(JFlight, "flightNo"));
                tempFlight.setFlightDate(JsonUtil.getString(JFlight, "flightDate"));
                tempFlight.setStatus(JsonUtil.getString(JFlight, "status"));
                flights.add(tempFlight);
            }
            if (searchLabel != null && "label".equals(searchLabel)) {
                // For route searches, records the number of the first listed flight.
                flightNo = flights.get(0).getFlightNo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both day buttons only set the direction and let shiftDate do the work.
            case R.id.ll_pre_day: //前一天
                nextDayMode = false;
                shiftDate();
                break;
            case R.id.ll_next_day: //后一天
                nextDayMode = true;
                shiftDate();
                break;
            // Refresh repeats the current search for the same flightDate. The list contents change
            // only when onSuccess handles the reply.
            case R.id.img_return_home:
                if (!"label".equals(searchLabel)) {
                    loadByFlightNo();
                } else {
                    loadByRoute();
                }
                flightAdapter.notifyDataSetChanged();
                break;

            case R.id.lt_select_date:
            // Passes flightDate as it is, already dash-separated; the chosen date comes back under
            // request code 1.
            Intent dateIntent = new Intent(this, SelectDateActivity.class);
            dateIntent.putExtra("type", "SINGLE");
            dateIntent.putExtra("startTime", flightDate);
            startActivityForResult(dateIntent, 1);
            break;
        }
    }

    /**
     * 日期跳转操作， 更新currentDate, 并向服务器请求航班列表
     */
    @SuppressLint("SimpleDateFormat")
    private void shiftDate() {
        // Parses the current flight date; a parse failure is only logged.
        try {
            currentDate = new SimpleDateFormat("yyyy-MM-dd").parse(flightDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Rebuilds the calendar from the year, month and day digits of flightDate. Calendar months
        // count from 0, so the month text 01 becomes 0.
        calendar.set(Integer.parseInt(flightDate.subSequence(0, 4).toString()),
                     Integer.parseInt(flightDate.subSequence(5, 7).toString()) - 1,
                     Integer.parseInt(flightDate.subSequence(8, 10).toString()));

        // A forward step always applies, and Calendar rolls it over month and year ends.
        if (nextDayMode) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            // Going back is refused with a toast when flightDate equals today's date in the same
            // yyyy-MM-dd format; nothing is changed or requested in that case.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar startCal = Calendar.getInstance();
            Date startDate = startCal.getTime();
            String startDateStr = simpleDateFormat.format(startDate);
            if (startDateStr.equals(flightDate)) {
                ToastUtil.show(this, "已经是最后一天！");
                return;
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        // Stores the shifted day as the new flightDate and refreshes the MM-dd and week labels
        // before the request uses it.
        currentDate = calendar.getTime();
        flightDate = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
        String dateStr = new SimpleDateFormat("EEEE").format(currentDate);
        currentDateText.setText(flightDate.subSequence(5, 10));
        weekText.setText(toChineseWeek(dateStr));

        // Same route-or-number choice as refresh, sent for the new date.
        if ("label".equals(searchLabel)) {
            loadByRoute();
        } else {
            loadByFlightNo();
        }
        flightAdapter.notifyDataSetChanged();
    }

    /**
     * 根据航线查询航班
     */
    private void loadByRoute() {
        // Posts the startCode and arrivalCode read from the intent, with the current flightDate.
        JSONObject param = new JSONObject();
        JsonUtil.putString(param, "org", startCode);
        JsonUtil.putString(param, "dst", arrivalCode);
        JsonUtil.putString(param, "flightDate", flightDate);
        getHttpClient().post(this,"FlightAction_dynamic", param);
    }

    /**
     * 根据航班号查询
     */
    private void loadByFlightNo() {
        // flightNo must be non-null here. In flight-number searches it comes from the intent, and
        // it is upper-cased before sending.
        JSONObject param = new JSONObject();
        JsonUtil.putString(param, "flightNO", flightNo.toUpperCase());
        JsonUtil.putString(param, "flightDate", flightDate);
        getHttpClient().post(this,"FlightAction_dynamic", param);
    }

    /**
     * 收到json数据之后的回调方法
     * @param json json数据;
     */
    @Override
    public void onSuccess(JSONObject json) {
        super.onSuccess(json);
        // Only a success field equal to true is handled; any other reply leaves the current list
        // on screen.
        if ("true".equals(JsonUtil.getString(json, "success"))) {
            JSONArray result = JsonUtil.getJsonArray(json, "result");
            // A null or empty result clears the list and notifies the adapter so the empty view
            // appears, then shows a long toast.
            if (result != null && result.length() != 0) {
                parseFlights(json);// 解析数据
            } else {
                flights.clear();
                flightAdapter.notifyDataSetChanged();
                ToastUtil.showLong(this, getString(R.string.no_flight));
            }
        }
    }

    /**
     * 解析返回json串中的航班信息
     * @param json json对象数据
     */
    private void parseFlights(JSONObject json) {
        // A null reply is logged along with its caller and leaves the list unchanged.
        if (json == null) {
            CallerLogUtil.logErrorWithCaller("---网络请求返回数据json为空---");
            return;
        } else {
            // Clears flights before refilling, so a new day's results replace the old ones rather
            // than adding to them.
            flights.clear();
            // Re-parses the reply from its string form and reads result from that copy.
            JSONObject json2 = JsonUtil.parseJsonObject(json.toString());
            JSONArray JFlights = JsonUtil.getJsonArray(json2, "result");
            for (int i = 0; i < JFlights.length(); i++) {
                JSONObject JFlight = JsonUtil.getJsonObjectAt(JFlights, i);
                DynamicFlight tempFlight = new DynamicFlight();
                tempFlight.setOrgCity(JsonUtil.getString(JFlight, "orgCity"));
                tempFlight.setDstCity(JsonUtil.getString(JFlight, "dstCity"));
                tempFlight.setOrgAirport(JsonUtil.getString(JFlight, "orgAirport"));
                tempFlight.setDstAirport(JsonUtil.getString(JFlight, "dstAirport"));
                tempFlight.setScheduledDepartureTime(JsonUtil.getString(JFlight, "scheduledDepartureTime"));
                tempFlight.setScheduledArriveTime(JsonUtil.getString(JFlight, "scheduledArriveTime"));
                tempFlight.setActualDepartureTime(JsonUtil.getString(JFlight, "actualDepartureTime"));
                tempFlight.setActualArriveTime(JsonUtil.getString(JFlight, "actualArriveTime"));
                tempFlight.setFlightNo(JsonUtil.getString(JFlight, "flightNo"));
                tempFlight.setFlightDate(JsonUtil.getString(JFlight, "flightDate"));
                tempFlight.setStatus(JsonUtil.getString(JFlight, "status"));
                flights.add(tempFlight);
                // The adapter is notified after each added flight; the else branch creates an
                // adapter only if none exists yet.
                if (flightAdapter != null) {
                    flightAdapter.notifyDataSetChanged();
                } else {
                    flightAdapter = new DynamicFlightAdapter(this, flights);
                }
            }
        }
    }

    /**
     * 获取从选择日期的界面传递过来的日期
     * @param requestCode 请求编号
     * @param resultCode 结果代码
     * @param data       从选择界面返回的data数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores a picker closed without data; resultCode is not checked.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The picker's startDate replaces flightDate and must have yyyy-MM-dd form for the
                // MM-dd substring. The new date is then queried the same way as a day shift.
                flightDate = data.getExtras().getString("startDate");
                currentDateText.setText(flightDate.subSequence(5, 10));
                weekText.setText(toChineseWeek(data.getExtras().getString("startWeek")));
                if ("label".equals(searchLabel)) {
                    loadByRoute();
                } else {
                    loadByFlightNo();
                }
                flightAdapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * 将“星期X”转换为简写的“周X”
     */
    private String toChineseWeek(String dateStr) {
        // Returns the short form for the seven full weekday names and leaves any other text
        // unchanged.
        if (dateStr.equals("星期一")) {
            dateStr = "周一";
        } else if (dateStr.equals("星期二")) {
            dateStr = "周二";
        } else if (dateStr.equals("星期三")) {
            dateStr = "周三";
        } else if (dateStr.equals("星期四")) {
            dateStr = "周四";
        } else if (dateStr.equals("星期五")) {
            dateStr = "周五";
        } else if (dateStr.equals("星期六")) {
            dateStr = "周六";
        } else if (dateStr.equals("星期日")) {
            dateStr = "周日";
        }
        return dateStr;
    }
}
