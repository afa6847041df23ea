/*
 * Lets the user look up flight status either by route (origin and destination codes plus a date)
 * or by flight number plus a date, and also fetch the user's followed flights. Taps in onClick do
 * one of three things: switch the visible search panel, open a city or date picker whose reply
 * comes back through onActivityResult under request codes 1 to 3, or post a JSON request through
 * the base class's HTTP client. Every reply arrives in onSuccess, which reads searchMode and
 * focusRequested to choose the screen that receives the raw JSON. The date text shows slashes, and
 * it is converted to dashes whenever it is sent to the server or to another screen.
 */
package net.brinetia.fzair.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.brinetia.fzair.R;
import net.brinetia.fzair.air.SelectCityActivity;
import net.brinetia.fzair.air.SelectDateActivity;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：航班动态首页活动
 */
public class DynamicHomeActivity extends BaseHasTopActivity implements
        OnClickListener {

    /**
     * The two tabs work as a pair: choosing one unchecks the other and swaps which of
     * cityModeLayout and flightNoModeLayout is visible.
     */
    private CheckedTextView cityTab;
    private CheckedTextView flightNoTab;
    private LinearLayout startCityLayout;
    private LinearLayout endCityLayout;
    private LinearLayout dateLayout;
    private LinearLayout cityModeLayout;
    private LinearLayout flightNoModeLayout;
    private TextView startCityText;
    private TextView endCityText;
    private TextView dateText;
    private TextView weekText;
    private TextView titleText;
    private ImageView tripChangeImage;
    private Button searchButton;
    private EditText flightNoEdit;
    /**
     * Tomorrow's date in yyyy/MM/dd form, set once by setDefaultDate; later date picks update only
     * dateText, not this field.
     */
    private String currentDate;

    /** 对应的航班查询 机场三字码*/
    private String originCode = "FOC";
    /**
     * Airport codes sent as org and dst in route searches. They start with these defaults, are
     * replaced by city picks under request codes 2 and 3, and are swapped together with the city
     * texts.
     */
    private String destCode = "HAK";

    /** 0:按航线查询，1:按航班号查询， 2:“我的关注”查询*/
    private int searchMode = 0;

    /**点击了之前设置的关注航班按钮*/
    private boolean focusRequested = false;

    @Override
    protected int getLayoutResId() {
        // Sets the shared top bar with the page title and the my_focus label, then returns this
        // screen's layout resource.
        setTopTitle(R.string.flight_dynamic, R.string.my_focus, false);
        return R.layout.activity_dynamic_home;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    /**
     * Looks up every view, fills in tomorrow's date and sends all clickable views to onClick.
     */
    private void findViews() {
        titleText = (TextView) findViewById(R.id.tv_top_end_title);
        cityTab = (CheckedTextView) findViewById(R.id.tv_city);
        flightNoTab = (CheckedTextView) findViewById(R.id.tv_flightNo);
        startCityText = (TextView) findViewById(R.id.tv_start_city);
        endCityText = (TextView) findViewById(R.id.tv_end_city);
        dateText = (TextView) findViewById(R.id.tv_date);
        weekText = (TextView) findViewById(R.id.tv_week);
        tripChangeImage = (ImageView) findViewById(R.id.iv_trip_change);
        startCityLayout = (LinearLayout) findViewById(R.id.ll_start_city);
        dateLayout = (LinearLayout) findViewById(R.id.ll_date);
        cityModeLayout = (LinearLayout) findViewById(R.id.ll_layout1);
        flightNoModeLayout = (LinearLayout) findViewById(R.id.ll_layout2);
        endCityLayout = (LinearLayout) findViewById(R.id.ll_end_city);
        flightNoEdit = (EditText) findViewById(R.id.et_flight_No);
        searchButton = (Button) findViewById(R.id.btn_search);
        // Must run after dateText and weekText are found, since it writes into them directly.
        setDefaultDate(dateText, weekText);
        titleText.setOnClickListener(this);
        cityTab.setOnClickListener(this);
        flightNoTab.setOnClickListener(this);
        startCityLayout.setOnClickListener(this);
        endCityLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        tripChangeImage.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Route tab: sets mode 0, shows the origin/destination panel and gives the active tab the
        // dark text color.
        case R.id.tv_city:
            searchMode = 0;
            flightNoModeLayout.setVisibility(View.GONE);
            flightNoTab.setTextColor(getResources().getColorStateList(
                    R.color.red_price));
            cityModeLayout.setVisibility(View.VISIBLE);
            cityTab.setChecked(true);
            flightNoTab.setChecked(false);
            cityTab.setTextColor(getResources().getColorStateList(
                    R.color.text_normal_dark));
            flightNoTab.setTextColor(getResources().getColorStateList(
                    R.color.text_dark_grey));
            break;

        // Flight-number tab: sets mode 1 and mirrors the route case with the panels and colors
        // swapped.
        case R.id.tv_flightNo:
            searchMode = 1;
            cityModeLayout.setVisibility(View.GONE);
            cityTab.setChecked(false);
            flightNoTab.setChecked(true);
            cityTab.setTextColor(getResources().getColorStateList(
                    R.color.text_dark_grey));
            flightNoModeLayout.setVisibility(View.VISIBLE);
            flightNoTab.setTextColor(getResources().getColorStateList(
                    R.color.text_normal_dark));
            break;

        case R.id.ll_start_city:
            // Request code 2 marks the reply as the origin city in onActivityResult.
            Intent intent = new Intent(this, SelectCityActivity.class);
            String startCity = "北京";
            intent.putExtra("startCity", startCity);
            startActivityForResult(intent, 2);
            break;

        // Swaps the shown city names and their codes together, so the texts keep matching the
        // codes sent in searches.
        case R.id.iv_trip_change:
            String placeSrc = startCityText.getText().toString();
            startCityText.setText(endCityText.getText().toString());
            endCityText.setText(placeSrc);

            String placeCodeSrc = originCode;
            originCode = destCode;
            destCode = placeCodeSrc;
            break;

        case R.id.ll_end_city:
            // Request code 3 marks the reply as the destination city.
            Intent intent2 = new Intent(this, SelectCityActivity.class);
            intent2.putExtra("startCity", "北京");
            startActivityForResult(intent2, 3);
            break;

        case R.id.ll_date:
            // The picker gets the current date with dashes, so a shown yyyy/MM/dd is sent as
            // yyyy-MM-dd. Its reply comes back under request code 1.
            Intent dateIntent = new Intent(this, SelectDateActivity.class);
            dateIntent.putExtra("type", "SINGLE");
            dateIntent.putExtra("startTime", dateText.getText().toString()
                    .replace("/", "-"));
            startActivityForResult(dateIntent, 1);
            break;

        // Dispatches on the mode last chosen by a tab; mode 2 sends nothing here.
        case R.id.btn_search:
            if (searchMode == 0) {//按航线查询
                searchByRoute();
            } else if (searchMode == 1) {//按航班号查询
                searchByFlightNo();
            } else if (searchMode == 2) {//我的关注
            }
            break;

        // Raises focusRequested before posting, so onSuccess opens the followed-flights screen for
        // the reply instead of a search list.
        case R.id.tv_top_end_title:
            focusRequested = true;
            loadMyAttention();
            break;
        }
    }

    /**
     * The server receives the airport codes, not the displayed city names, and the date in dash
     * form.
     */
    private void searchByRoute() {
        JSONObject param = new JSONObject();
        JsonUtil.putString(param, "org", originCode);
        JsonUtil.putString(param, "dst", destCode);
        JsonUtil.putString(param, "flightDate", dateText.getText().toString()
                .replace("/", "-"));
        getHttpClient().post(this,"FlightAction_dynamic", param);
    }

    /**
     * An empty box only shows a toast and sends nothing. Otherwise the number is upper-cased
     * before posting, so lowercase letters typed by the user go out as capitals.
     */
    private void searchByFlightNo() {
        String str = flightNoEdit.getText().toString();
        if (str.equals("")) {
            ToastUtil.show(this, "请输入航班号！");
        } else {
            JSONObject param = new JSONObject();
            JsonUtil.putString(param, "flightNO", str.toUpperCase());
            JsonUtil.putString(param, "flightDate", dateText.getText()
                    .toString().replace("/", "-"));
            getHttpClient().post(this,"FlightAction_dynamic", param);
        }
    }

    /**
     * 查询“我的关注”
     */
    private void loadMyAttention() {
        JSONObject param = new JSONObject();
        JsonUtil.putString(param, "param", "");
        // This request uses its own action name, but its reply reaches the same onSuccess and is
        // told apart from search replies only through focusRequested.
        getHttpClient().post(this,"FlightAction_myAttention", param);
    }

    /**
     * 收到Json数据之后的回调
     *
     * @param json json对象;
     */
    @Override
    public void onSuccess(JSONObject json) {
        // The base class handles the reply first. A success field other than the text true then
        // drops the reply and clears focusRequested, so a failed followed-flights call does not
        // redirect a later search.
        super.onSuccess(json);
        boolean success = "true".equals(JsonUtil.getString(json, "success"));
        if (!success) {
            focusRequested = false;
            return;
        }
        JSONArray jsonArray = JsonUtil.getJsonArray(json, "result");
        // Branches in priority order: a followed-flights reply first, then an empty result (toast
        // only), then mode 0 or mode 1. In mode 2 with focusRequested false nothing happens.
        if (focusRequested) {
            Intent intent = new Intent(this, DynamicFocusFlightActivity.class);
            intent.putExtra("json", json.toString());
            startActivity(intent);
            // Cleared only after the new screen starts, so the next search reply goes back to the
            // normal branches.
            focusRequested = false;
        } else if (jsonArray.length() == 0) {
            ToastUtil.show(this, R.string.no_flight);
        } else if (searchMode == 0) {
            Intent intent = new Intent(this, DynamicListActivity.class);
            intent.putExtra("json", json.toString());
            // The literal value label is what DynamicListActivity checks to know it came from a
            // route search and should read startCode and arrivalCode.
            intent.putExtra("label", "label");
            intent.putExtra("startCode", originCode);
            intent.putExtra("arrivalCode", destCode);
            intent.putExtra("flightDate", dateText.getText().toString()
                    .replace("/", "-"));
            startActivity(intent);
        } else if (searchMode == 1) {
            // Flight-number results carry no label extra, so the list screen treats them as a
            // flight-number search and reads flightNo instead.
            Intent intent = new Intent(this, DynamicListActivity.class);
            intent.putExtra("json", json.toString());
            intent.putExtra("flightDate", dateText.getText().toString()
                    .replace("/", "-"));
            intent.putExtra("flightNo", flightNoEdit.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * 获取从选择日期、城市的界面传递过来的数据
     *
     * @param requestCode 请求编号
     * @param resultCode  结果代码
     * @param data        从选择界面返回的data数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without returning data leaves every value unchanged; resultCode is not
        // checked.
        if (data == null) {
            return;
        }
        switch (requestCode) {
        // Date reply: both extras must be present. The date arrives with dashes and is shown with
        // slashes.
        case 1:
            // 日期选择界面返回日期
            String dateStr = data.getExtras().getString("startDate");
            String weekStr = data.getExtras().getString("startWeek");
            if (dateStr != null && weekStr != null) {
                dateText.setText(dateStr.replace("-", "/"));
                weekText.setText(weekStr);
            }
            break;

        // Origin reply: the name and code are applied only together, so the shown text and
        // originCode stay in step.
        case 2:
            String startCity = data.getExtras().getString("cityName");
            String startCityCode = data.getExtras().getString("code");
            if (startCity != null && startCityCode != null) {
                startCityText.setText(startCity);
                originCode = startCityCode;
            }
            break;

        // Destination reply, handled like the origin case but writing destCode.
        case 3:
            String desCity = data.getExtras().getString("cityName");
            String desCityCode = data.getExtras().getString("code");
            if (desCity != null && desCityCode != null) {
                endCityText.setText(desCity);
                destCode = desCityCode;
            }
            break;
        }
    }

    /**
     * 设置默认日期为明天
     */
    @SuppressLint("SimpleDateFormat")
    private void setDefaultDate(TextView dateText, TextView weekText) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        // Adds one calendar day to the current time, so searches default to tomorrow; Calendar.add
        // rolls over month and year ends.
        calendar.setTime(date);
        calendar.add(calendar.DATE, 1);
        date = calendar.getTime();
        // Formats with dashes, then swaps in slashes for display. The weekday uses its full name,
        // which toChineseWeek shortens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sdf.format(date).replace("-", "/");
        SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE");
        String dateStr = sdf2.format(date);
        dateStr = toChineseWeek(dateStr);
        dateText.setText(currentDate);
        weekText.setText(dateStr);
    }

    /**
     * 将“星期X”转换为简写的“周X”
     */
    private String toChineseWeek(String dateStr) {
        // Maps the seven full weekday names to their short forms. Any other text, such as a
        // weekday name produced under a non-Chinese locale, is returned unchanged.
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
