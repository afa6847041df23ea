/*
 * Shows one-way flight results for a single day and lets the user move that day or search again.
 * Flights come first from the JSON passed in the launching intent and are parsed into the shared
 * flights list. The list is shown through a FlightAdapter, with the lowest fare in the header.
 * Each date change, whether from the previous/next buttons or from the date picker returned
 * through onActivityResult, rewrites startDate and calls searchFlights, which posts a one-way
 * search. onSuccess refills the same list and hands it back to the adapter. A reply with a sta
 * value opens a verification dialog, and its code goes out with the repeated search.
 */
package net.brinetia.fzair.air;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.ConfirmDialog;
import com.zennenor.android.custom.VerifyCodeDialog;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.FlightAdapter;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.bean.Product;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ManageActivity;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单程预定机票，界面二
 */
@SuppressLint("SimpleDateFormat")
public class QueryListActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout calendarLayout, preDayLayout, nextDayLayout,
			emptyViewLayout;

	private TextView startAddrText, stopAddrText, dateText, weekText,
			lowPriceText, selectQuText, todayPriceText;

	private ImageView returnImage, arrowImage;

	private ListView resultList;

	private RelativeLayout topBarLayout;

	/**
	 * startDate holds the searched day as yyyy-MM-dd, and changeDate and the date label slice it
	 * by fixed character positions, so it must keep that shape. jsonData keeps the latest raw
	 * result JSON.
	 */
	private String startCityName, arrCityName, startCityCode, arrCityCode,
			startDate, jsonData;

	/**
	 * Shared result list filled by parseFlights and displayed by the adapter; each successful
	 * search clears and refills it.
	 */
	private List<Flight> flights;

	/**
	 * Direction for the next changeDate call: true steps one day forward, false one day back.
	 */
	private boolean isNextDay;

	private FlightAdapter adapter;

	private Date selectedDate;
	private Calendar calendar;

	private String tripType;
	private String cabinType;
	private String prompts; // 提示

	/**
	 * Sent with every search; empty until the dialog opened by checkVerify supplies a code.
	 */
	private String verifyCode;

	/**
	 * Starting state: no date yet, forward stepping, an empty list, no cabin filter or prompt, and
	 * an empty verification code.
	 */
	public QueryListActivity() {
		super();
		startDate = null;
		isNextDay = true;
		selectedDate = new Date();
		calendar = Calendar.getInstance();
		flights = new ArrayList<Flight>();
		adapter = new FlightAdapter(this, flights);
		tripType = "";
		cabinType = null;
		prompts = null;
		this.verifyCode = "";
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_air_flight_list;
	}

	@Override
	protected void initView() {
		returnImage = (ImageView) findViewById(R.id.img_return);
		dateText = (TextView) findViewById(R.id.today_date);
		weekText = (TextView) findViewById(R.id.today_week);
		calendarLayout = (LinearLayout) findViewById(R.id.ll_calendar);
		preDayLayout = (LinearLayout) findViewById(R.id.ll_pre_day);
		nextDayLayout = (LinearLayout) findViewById(R.id.ll_next_day);
		emptyViewLayout = (LinearLayout) findViewById(R.id.lt_empty_view);
		startAddrText = (TextView) findViewById(R.id.start_addr);
		stopAddrText = (TextView) findViewById(R.id.stop_addr);
		lowPriceText = (TextView) findViewById(R.id.low_price);
		arrowImage = (ImageView) findViewById(R.id.img_arrow);
		selectQuText = (TextView) findViewById(R.id.txt_select_qu);
		todayPriceText = (TextView) findViewById(R.id.today_price);
		topBarLayout = (RelativeLayout) findViewById(R.id.rlt_topbar);

		calendarLayout.setOnClickListener(this);
		returnImage.setOnClickListener(this);
		preDayLayout.setOnClickListener(this);
		nextDayLayout.setOnClickListener(this);
		lowPriceText.setOnClickListener(this);

		// Intent extras have to be read before showFlightsFromIntent, because that method reads
		// tripType.
		readIntentExtras();
		showFlightsFromIntent();
		resultList = (ListView) findViewById(R.id.list_result);
		// The adapter is rebuilt here over the flights list that showFlightsFromIntent has just
		// filled, so the screen opens with the intent's results.
		adapter = new FlightAdapter(this, flights, "SINGLE", startCityName,
				arrCityName);
		resultList.setAdapter(adapter);
		// When the adapter has no rows, emptyViewLayout is shown in place of the list.
		resultList.setEmptyView(emptyViewLayout);

		startAddrText.setText(startCityName);
		stopAddrText.setText(arrCityName);
		ManageActivity.getInstance().addActivity(this);// 向Activity管理机器里面添加activity
		showPrompts(); // 提示信息
	}

	/**
	 * Builds a confirm-only dialog, with its cancel button hidden, around the prompts text from
	 * the intent; both listener callbacks do nothing, and nothing is built when prompts is null or
	 * empty.
	 */
	private void showPrompts() {
		if (!TextUtils.isEmpty(prompts)) {
			ConfirmDialog alertDialog = new ConfirmDialog(this, prompts,
					new ConfirmDialog.ConfirmListener() {

						@Override
						public void onConfirm() {

						}

						@Override
						public void onCancel() {
						}
					});
			alertDialog.setCancelVisibility(View.GONE);
			alertDialog.setConfirmTextColor(R.color.redtext);
			alertDialog.setConfirmText("确定");
		}
	}

	/** 调用者 从intent 读取数数 */
	private void readIntentExtras() {
		startCityName = getIntent().getStringExtra("startCity");
		arrCityName = getIntent().getStringExtra("arrCity");
		startCityCode = getIntent().getStringExtra("startCityCode");
		arrCityCode = getIntent().getStringExtra("arrCityCode");
		tripType = getIntent().getStringExtra("type");
		cabinType = getIntent().getStringExtra("cabinType");
		prompts = getIntent().getStringExtra("prompts");
	}

	/*
	 * @return 机票配置信息
	 */
	private List<Flight> parseFlights(String json, String listName) {
		// The flights field is reassigned to whatever list the parser returns, given the current
		// list and the name of the JSON array to read.
		flights = FlightListParser.parseFlights(json, flights, listName);
		return flights;
	}

	/*
	 * 是否需要绘制透明状态栏
	 * 
	 * @see net.brinetia.fzair.base.BaseActivity#initStatusBar()
	 */
	@Override
	protected void initStatusBar() {
		super.initStatusBar();
		statusBar.titleBar(topBarLayout).init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the answer to request code 1, the date picker, is handled; null data leaves the
		// current date and list unchanged.
		if (data != null) {
			if (requestCode == 1) {
				startDate = data.getExtras().getString("startDate");
				String startWeek = data.getExtras().getString("startWeek");

				// Characters 5 to 10 of a yyyy-MM-dd value are the MM-dd part shown in the header.
				dateText.setText(startDate.subSequence(5, 10));
				weekText.setText(startWeek);
				searchFlights();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_calendar: // 日历
			Intent i = new Intent(this, SelectDateActivity.class);
			i.putExtra("type", "SINGLE");
			i.putExtra("startTime", startDate);
			i.putExtra("startCode", startCityCode);
			i.putExtra("arrivalCode", arrCityCode);
			// The current date and both city codes go to the picker; request code 1 routes its
			// answer back to onActivityResult.
			startActivityForResult(i, 1);
			break;
		case R.id.ll_pre_day: // 前一天
			isNextDay = false;
			changeDate();
			break;
		case R.id.ll_next_day: // 后一天
			isNextDay = true;
			changeDate();
			break;
		case R.id.img_return: // 返回按钮
			finish();
			break;
		case R.id.low_price: // 表格选项
			ToastUtil.show(this, R.string.systemDeveloping);
			break;
		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void searchFlights() {
		JSONObject json = new JSONObject();
		// Airport codes are sent only when both are present; otherwise the request falls back to
		// the city names.
		if (!TextUtils.isEmpty(startCityCode) && !TextUtils.isEmpty(arrCityCode)) {
			JsonUtil.putString(json, "org", startCityCode);
			JsonUtil.putString(json, "dst", arrCityCode);
		} else {
			JsonUtil.putString(json, "orgCN", startCityName); // 起始城市名称
			JsonUtil.putString(json, "dstCN", arrCityName); // 目的城市名称
		}
		JsonUtil.putString(json, "flightDate", startDate);
		// OW marks the request as one-way, and cabinType is added only when the caller supplied
		// one.
		JsonUtil.putString(json, "tripType", "OW");
		if (!TextUtils.isEmpty(cabinType)) {
			JsonUtil.putString(json, "cabinType", cabinType);
		}
		JsonUtil.putString(json, "verifyCode", verifyCode);
		requestWithLoading().post(this, "FlightAction_search", json);
	}

	@Override
	public void onSuccess(org.json.JSONObject response) {
		super.onSuccess(response);
		// checkVerify runs before the success test, so a verification prompt can appear whatever
		// the success flag says.
		checkVerify(response);
		// Only a success value of exactly "true" touches the list; any other reply leaves the
		// current flights on screen.
		if (JsonUtil.getString(response, "success").equals("true")) {
			dismissLoading();

			JSONArray flightArray = JsonUtil.getJsonArray(response, "flights");
			CallerLogUtil.logErrorWithCaller(flightArray.toString());
			// An empty flights array empties the list, so the previous day's flights are not left
			// showing.
			if (flightArray.length() == 0) {
				ToastUtil.show(this, R.string.no_flight); // 无航班信息
				flights.clear();
				adapter.setFlights(flights);
			} else {
				flights.clear();
				jsonData = response.toString();
				// The whole reply is parsed again by array name; findLowestPrice then stores each
				// flight's own lowest fare before the adapter refreshes.
				parseFlights(jsonData, "flights");
				todayPriceText.setText("￥" + findLowestPrice(flights));
				adapter.setFlights(flights);
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	public void showFlightsFromIntent() {
		// A fresh Calendar at the current time; changeDate starts from it when no flight date was
		// found.
		calendar = Calendar.getInstance(); // 每次打开启都会调用

		jsonData = getIntent().getStringExtra("json");
		if (jsonData != null) {
			// tripType comes from readIntentExtras; the one-way layout swaps the arrow image and
			// hides selectQuText.
			if (tripType.equals("SINGLE")) {
				arrowImage.setImageResource(R.drawable.top_arrow);
				selectQuText.setVisibility(View.GONE);
			}

			parseFlights(jsonData, "flights");
			todayPriceText.setText("￥" + findLowestPrice(flights));
			adapter.setFlights(flights);
			// startDate is derived only when at least one flight exists; otherwise it stays null
			// and changeDate later falls back to the calendar's date.
			if (flights != null && flights.size() > 0) {
				// Only the "yyyy-MM-dd" part of the departure time is kept as the date.
				startDate = flights.get(0).getDepartureTime().substring(0, 10);
				// If parsing fails, the calendar keeps the current time, while startDate still
				// holds the flight's date text.
				try {
					calendar.setTime(new SimpleDateFormat("yyyy-MM-dd")
							.parse(startDate));
				} catch (ParseException e) {
					e.printStackTrace();
					CallerLogUtil.logErrorTagged("calendar", "初始化calendar日期转化异常！");
				}
				selectedDate = calendar.getTime(); // 将calendar中的日期赋值给selectedDate
				// EEEE formats the full weekday name in the device's default locale.
				String startWeek = new SimpleDateFormat("EEEE")
						.format(selectedDate);
				dateText.setText(startDate.subSequence(5, 10));
				weekText.setText(startWeek);
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void changeDate() {
		// With no date known yet, the calendar's current date becomes the starting point.
		if (startDate == null) {
			startDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		}
		try {
			selectedDate = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Rebuilds the calendar from the year, month and day characters of startDate; Calendar
		// months are zero-based, so 07 becomes 6, and the time-of-day fields are left as they
		// were.
		calendar.set(Integer.parseInt(startDate.subSequence(0, 4).toString()),// 年
				Integer.parseInt(startDate.subSequence(5, 7).toString()) - 1,// 月
				Integer.parseInt(startDate.subSequence(8, 10).toString()));// 日
		// Calendar.add rolls over month and year ends, so one day after the last of a month is the
		// first of the next.
		if (isNextDay) {
			calendar.add(Calendar.DAY_OF_MONTH, 1); // 向前，日期加一天
		} else {
			Calendar current = Calendar.getInstance(); // 今天日期
			String currentDate = new SimpleDateFormat("yyyy-MM-dd")
					.format(current.getTime());
			// Stepping back is refused only when startDate is exactly today's date, compared as
			// yyyy-MM-dd strings.
			if (currentDate.equals(startDate)) {
				ToastUtil.show(this, "已经是最后一天！");
				return;
			} else {
				calendar.add(Calendar.DAY_OF_MONTH, -1); // 向后，日期减一天
			}
		}
		selectedDate = calendar.getTime();
		// startDate is rewritten as yyyy-MM-dd so the next step and searchFlights use the new day.
		startDate = new SimpleDateFormat("yyyy-MM-dd").format(selectedDate); // 当前日期
		String startWeek = new SimpleDateFormat("EEEE").format(selectedDate); // 当前星期
		dateText.setText(startDate.subSequence(5, 10));
		weekText.setText(startWeek);
		searchFlights();
	}

	/**
	 * 找出 每个航班中 最低的价格 ，以及 每天中 最低的价格
	 * 
	 * @return 最低的价格
	 * */
	private BigDecimal findLowestPrice(List<Flight> ff) {
		// For each flight, walks its products, keeps the smallest adult sale price and stores it
		// on the flight with setLowPrice; the overall lowest is then taken across the flights that
		// have products. Example: products at 800, 650 and 720 store 650, and a second flight at
		// 900 leaves the overall at 650. With no flights, or none with products, the result is 0.
		BigDecimal totalLowestPrice = new BigDecimal("0");
		// Records whether any flight's lowest has been taken, so the first one replaces the
		// starting 0 instead of being compared against it.
		boolean hasPrice = false;
		for (int i = 0; i < ff.size(); i++) {
			// A flight with no products never calls setLowPrice and is left out of the overall
			// lowest.
			BigDecimal lowestPrice = new BigDecimal("0");
			int p_size = ff.get(i).getProducts().size();
			if (p_size == 0) {
				continue;
			}
			for (int j = 0; j < p_size; j++) {
				// Sale prices are strings parsed into BigDecimal; a non-numeric value throws
				// NumberFormatException.
				BigDecimal salePrice = new BigDecimal(((Product) ff.get(i).getProducts()
						.get(j)).getAdultFare().getSalePrice());
				// 对价格进行判断
				if (j == 0) {
					lowestPrice = salePrice;
				} else if (salePrice.compareTo(lowestPrice) == -1) {
					lowestPrice = salePrice;
				}
				ff.get(i).setLowPrice(lowestPrice + "");
			}
			// 对价格进行判断
			if (!hasPrice) {
				totalLowestPrice = lowestPrice;
				hasPrice = true;
			} else if (lowestPrice.compareTo(totalLowestPrice) < 0) {
				totalLowestPrice = lowestPrice;
			}
		}
		return totalLowestPrice;
	}

	/**
	 * 验证码机制
	 * 
	 * @param response
	 */
	private void checkVerify(org.json.JSONObject response) {
		// A non-empty sta value means the reply asks for a verification code; it is handed to
		// VerifyCodeDialog.
		String sta = JsonUtil.getString(response, "sta");
		if (!TextUtils.isEmpty(sta)) {
			VerifyCodeDialog verifyDialog = new VerifyCodeDialog(this, sta, "请重新查询！");
			verifyDialog.show();
			verifyDialog.setOnVerifyListener(new VerifyCodeDialog.OnVerifyListener() {

				@Override
				public void onVerify(String code) {
					// Entering a code stores it and repeats the search with it; onRefresh clears
					// the code and searches again.
					QueryListActivity.this.verifyCode = code;
					searchFlights();
				}

				@Override
				public void onRefresh() {
					QueryListActivity.this.verifyCode = "";
					searchFlights();
				}
			});
		}
	}

}
