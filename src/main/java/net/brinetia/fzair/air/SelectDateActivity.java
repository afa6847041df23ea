/*
 * Lets the user pick a travel date, or an outbound and return pair, on a calendar that shows fares
 * per day, then returns the choice to the calling screen with result code 2. initViews reads the
 * trip type, airport codes, current dates and any prefetched price maps from the intent.
 * showCalendar then sets up single or range mode and fetches whichever price maps are still empty.
 * Outbound fares arrive through the activity's own onSuccess and return fares through
 * priceTrendCallback; both are kept as maps from "yyyy-MM-dd" to a price string. In round-trip
 * mode, a first tap fixes the outbound day and draws combined fares, and a second tap on the same
 * or a later day finishes.
 */
package net.brinetia.fzair.air;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.lidroid.xutils.exception.HttpException;
import com.squareup.timessquare.CalendarPickerView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import app.http.ResponseCallback;
import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.PriceTrendEntity;
import net.brinetia.fzair.bean.PriceTrendEntity.FlightBean;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;

import org.json.JSONObject;

public class SelectDateActivity extends BaseHasTopActivity {
    private CalendarPickerView calendarView;
    private String[] weekDayNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
    private final Calendar maxCalendar = Calendar.getInstance();
    private final Calendar minCalendar = Calendar.getInstance();
    private Date startDate = null;
    private Date endDate = null;

    private boolean isRoundTrip = false;
    private boolean waitingEndSelection = false;
    private Date startSelected = null;
    private Date endSelected = null;
    private String startWeek = null;
    private String endWeek = null;
    private String departureCode;
    private String arrivalCode;

    private Map<String, String> priceMap = new HashMap<>();
    private Map<String, String> returnPriceMap = new HashMap<>();
    private Map<String, String> mergedPriceMap = new HashMap<>();

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.date_select, -1, false);
        return R.layout.activity_calender;
    }

    @Override
    protected void initViews() {
        String type = getIntent().getStringExtra("type");
        departureCode = getIntent().getStringExtra("startCode");
        arrivalCode = getIntent().getStringExtra("arrivalCode");

        // getExtras() must be non-null here. A missing priceData or returnPriceData entry keeps
        // the empty map the field starts with.
        HashMap<String, String> serializableHashMap = (HashMap<String, String>) getIntent().getExtras().getSerializable("priceData");
        if (serializableHashMap != null)
            priceMap = serializableHashMap;

        serializableHashMap = (HashMap<String, String>) getIntent().getExtras().getSerializable("returnPriceData");
        if (serializableHashMap != null)
            returnPriceMap = serializableHashMap;

        // type must be non-null. A value other than SINGLE or ROUND, or a missing date, leaves the
        // calendar uninitialized.
        if (type.equals("SINGLE")) {
            String startTime = getIntent().getStringExtra("startTime");
            if (!TextUtils.isEmpty(startTime)) {
                // showCalendar draws the passed prices only when priceMap is non-empty and fetches
                // them otherwise, so the null passed for an empty map is never drawn.
                if (priceMap != null && priceMap.size() > 0)
                    showCalendar(startTime, null, priceMap);
                else
                    showCalendar(startTime, null, null);
            }
        }
        else if (type.equals("ROUND")) {
            String startTime = getIntent().getStringExtra("startTime");
            String returnTime = getIntent().getStringExtra("returnTime");
            // A round trip needs both dates. Prices are never passed from here, so showCalendar
            // fetches whichever leg's map the intent left empty.
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(returnTime))
                showCalendar(startTime.replace("/", "-"), returnTime.replace("/", "-"), null);
        }
    }

    /**
     * The selectable range runs from the current time to twelve months later; adding zero years
     * leaves the lower bound at now.
     */
    @SuppressLint("SimpleDateFormat")
    public void showCalendar(String startTime, String returnTime, final Map<String, String> prices) {
        calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
        // Drops any price labels left from before, so the calendar starts without fares until
        // showPrices supplies them.
        calendarView.setPriceMap(null);
        maxCalendar.add(Calendar.MONTH, 12);
        minCalendar.add(Calendar.YEAR, 0);
        if (startTime == null) {
            startDate = new Date();
        } else {
            try {
                // Input may use "/" or "-" as the separator. A parse failure falls back to today
                // and to single mode; the check below turns round-trip mode back on only when a
                // return date was parsed.
                startDate = new SimpleDateFormat("yyyy-MM-dd").parse(startTime.replace("/", "-"));
                if (returnTime != null) {
                    endDate = new SimpleDateFormat("yyyy-MM-dd").parse(returnTime.replace("/", "-"));
                    isRoundTrip = true;
                }
            } catch (ParseException e) {
                startDate = new Date();
                isRoundTrip = false;
            }
        }
        if (returnTime != null && endDate != null) {
            isRoundTrip = true;
        }
        calendarView.setIsDouble(isRoundTrip);
        if (!isRoundTrip) {
            calendarView.init(minCalendar.getTime(), maxCalendar.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE)
                    .withSelectedDate(startDate);
        } else {
            ArrayList<Date> list = new ArrayList<Date>();
            list.add(startDate);
            list.add(endDate);
            calendarView.init(minCalendar.getTime(), maxCalendar.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(list);
        }
        setupDateListener();
        // Single mode draws the passed fares when priceMap already holds entries and fetches them
        // otherwise. Round-trip mode fetches only the legs not supplied and draws nothing until
        // the first tap.
        if (!isRoundTrip) {
            if (priceMap != null) {
                if (priceMap.size() > 0) {
                    showPrices(prices);
                } else {
                    requestPriceTrend();
                }
            } else {
                requestPriceTrend();
            }
        } else {
            if (priceMap.size() <= 0)
                requestPriceTrend();
            if (returnPriceMap.size() <= 0)
                requestReturnPriceTrend();
        }
    }

    private void setupDateListener() {
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date date) {
                handleDateSelected(date);
            }

            @Override
            public void onDateUnselected(Date date) {
            }

            // Builds a day label, then either returns at once in single mode or runs a two-tap
            // sequence in round-trip mode. waitingEndSelection tells whether the next tap is a
            // start or an end.
            @SuppressLint("SimpleDateFormat")
            private void handleDateSelected(Date date) {
                Calendar selectedCal = Calendar.getInstance();
                selectedCal.setTime(date);
                String selectedWeek = com.squareup.timessquare.a_2.a(selectedCal);
                // When the library label is empty, the day is named relative to today for offsets
                // 0 to 2, and otherwise by weekday. DAY_OF_WEEK runs from 1 for Sunday to 7 for
                // Saturday, so a Monday gives index 1 and 星期一.
                if ("".equals(selectedWeek)) {
                    if (isDayOffset(selectedCal, 0)) {
                        selectedWeek = "今天";
                    } else if (isDayOffset(selectedCal, 1)) {
                        selectedWeek = "明天";
                    } else if (isDayOffset(selectedCal, 2)) {
                        selectedWeek = "后天";
                    } else {
                        selectedWeek = weekDayNames[selectedCal.get(Calendar.DAY_OF_WEEK) - 1];
                    }
                }
                if (!isRoundTrip) {
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    data.putString("startDate", new SimpleDateFormat("yyyy-MM-dd").format(date));
                    data.putString("startWeek", selectedWeek);
                    // The end keys are still put, as null, so the caller receives the same four
                    // keys in both modes.
                    data.putString("endDate", null);
                    data.putString("endWeek", null);
                    intent.putExtras(data);
                    setResult(2, intent);
                    SelectDateActivity.this.finish();
                } else {
                    if (!waitingEndSelection) {
                        waitingEndSelection = true;
                        startSelected = date;
                        startWeek = selectedWeek;
                        mergePrices(date);
                    } else {
                        waitingEndSelection = false;
                        endSelected = date;
                        endWeek = selectedWeek;
                        // A second tap earlier than the start does not finish the selection. It
                        // becomes the new start and the sequence waits again: with a start on day
                        // 10, a tap on day 8 restarts from day 8 and redraws combined fares for
                        // it. A tap on the start day itself is not before it, so it finishes with
                        // a one-day trip.
                        if (endSelected.before(startSelected)) {
                            startSelected = endSelected;
                            startWeek = selectedWeek;
                            waitingEndSelection = true;
                            mergePrices(date);
                        } else {
                            Intent intent = new Intent();
                            Bundle data = new Bundle();
                            data.putString("startDate", new SimpleDateFormat("yyyy-MM-dd").format(startSelected));
                            data.putString("startWeek", startWeek);
                            data.putString("endDate", new SimpleDateFormat("yyyy-MM-dd").format(endSelected));
                            data.putString("endWeek", endWeek);
                            intent.putExtras(data);
                            setResult(2, intent);
                            SelectDateActivity.this.finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills combined outbound-plus-return prices for 30 return days starting at the chosen
     * outbound date: the chosen day's outbound price plus each day's return price, for example 500
     * and 680 give "1180". A day missing either leg gets "0". Entries
     * from earlier calls are cleared first.
     */
    private void mergePrices(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String outDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        mergedPriceMap.clear();
        for (int i = 0; i < 30; i++) {
            String dateTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
            // The date is formatted before the calendar advances, so the first entry is the
            // outbound day itself and the last is 29 days after it.
            calendar.add(Calendar.DATE, 1);
            if (priceMap.get(outDate) != null && returnPriceMap.get(dateTime) != null) {
                Double p1 = Double.valueOf(priceMap.get(outDate));
                Double p2 = Double.valueOf(returnPriceMap.get(dateTime));
                // The "#" pattern drops decimals with half-even rounding, so 500.5 plus 680 gives
                // 1180.5 and prints "1180". Both maps' values must be numeric strings for
                // Double.valueOf.
                DecimalFormat df = new DecimalFormat("#");
                mergedPriceMap.put(dateTime, df.format(p1 + p2));
            } else {
                mergedPriceMap.put(dateTime, "0");
            }
        }
        showPrices(mergedPriceMap);
    }

    /**
     * Fetches outbound fares. This activity is the callback, so the result lands in onSuccess
     * below. The map is cleared before the request and stays empty until the response arrives.
     */
    private void requestPriceTrend() {
        JSONObject obj = new JSONObject();
        JsonUtil.putString(obj, "org", departureCode);
        JsonUtil.putString(obj, "dst", arrivalCode);
        priceMap.clear();
        getHttpClientSilently().post(this, "FlightAction_trend", obj);
    }

    /**
     * Fetches return fares by swapping origin and destination. The response goes to
     * priceTrendCallback, which fills returnPriceMap but draws nothing itself.
     */
    private void requestReturnPriceTrend() {
        JSONObject obj = new JSONObject();
        JsonUtil.putString(obj, "org", arrivalCode);
        JsonUtil.putString(obj, "dst", departureCode);
        returnPriceMap.clear();
        getHttpClientSilently().post(priceTrendCallback, "FlightAction_trend", obj);
    }

    /**
     * Handles only the outbound fare response. In round-trip mode, fares are not drawn here; they
     * appear only when mergePrices runs on a start tap.
     */
    @Override
    public void onSuccess(JSONObject object) {
        dismissLoading();
        JsonHelper<PriceTrendEntity> helper = new JsonHelper<>();
        PriceTrendEntity entity = helper.parseJson(object.toString(), PriceTrendEntity.class);
        if (entity.success) {
            storePriceMap(entity.result.flights);
            if (!isRoundTrip && priceMap != null)
                showPrices(priceMap);
        }
    }

    ResponseCallback priceTrendCallback = new ResponseCallback() {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onSuccess(JSONObject object) {
            dismissLoading();
            JsonHelper<PriceTrendEntity> helper = new JsonHelper<>();
            PriceTrendEntity entity = helper.parseJson(object.toString(), PriceTrendEntity.class);
            if (entity.success) {
                storeReturnPriceMap(entity.result.flights);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            dismissLoading();
        }
    };

    /**
     * Keys are flightDate strings, and a later flight with the same date overwrites an earlier
     * one. showPrices parses each value with Integer.parseInt, so salePrice must render as a plain
     * integer.
     */
    private void storePriceMap(List<FlightBean> flights) {
        for (int i = 0; i < flights.size(); i++) {
            priceMap.put(flights.get(i).flightDate, flights.get(i).salePrice + "");
        }
    }

    /**
     * Does the same as storePriceMap for the return leg, whose values mergePrices reads with
     * Double.valueOf.
     */
    private void storeReturnPriceMap(List<FlightBean> flights) {
        for (int i = 0; i < flights.size(); i++) {
            returnPriceMap.put(flights.get(i).flightDate, flights.get(i).salePrice + "");
        }
    }

    /**
     * Shifts the current time by offset days, rolling into the next month or year when needed.
     * Only year, month and day are compared, so the time of day in cal does not matter.
     */
    private static boolean isDayOffset(Calendar cal, int offset) {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_MONTH, offset);

        return today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                && today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * prices must be non-null. Keys lose their dashes to become "yyyyMMdd", and values become "¥"
     * plus the parsed integer, so "0680" gives "¥680" and the "0" entries from mergePrices show as
     * "¥0". An empty SparseIntArray is passed as the low-price set, and the views are invalidated
     * so the new labels get drawn.
     */
    @SuppressLint("SimpleDateFormat")
    public void showPrices(Map<String, String> prices) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Integer lowestPrice = Integer.MAX_VALUE;
        Calendar calendar = Calendar.getInstance();
        SparseIntArray lowPrices = new SparseIntArray();
        Map<String, String> datePrice = new HashMap<String, String>();
        for (Entry<String, String> entry : prices.entrySet()) {
            String ymd = entry.getKey().replace("-", "");
            datePrice.put(ymd, "¥" + Integer.parseInt(entry.getValue()));
            try {
                Date date = dateFormat.parse(ymd);
                calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        calendarView.setPriceMap(datePrice);
        calendarView.setLowprice(lowPrices);
        calendarView.invalidateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the calendar's price map when the screen closes, matching the reset done in
        // showCalendar.
        if (calendarView != null)
            calendarView.setPriceMap(null);
    }
}
