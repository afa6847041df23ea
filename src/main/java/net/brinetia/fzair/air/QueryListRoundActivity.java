/*
 * Lists round-trip flights in two stages, chosen by the roundType extra. In the QU stage it parses
 * outbound and return flights from the intent's JSON and shows the outbound list with its dates.
 * Moving the outbound day or picking new dates posts a round-trip search whose reply refills
 * quFlights. In the FAN stage it reads the chosen outbound flight and product index from the
 * intent, shows them in a summary row, hides the date bar, and lists the return flights from the
 * same JSON. Replies carrying a sta value open a verification dialog whose code goes out with the
 * next search.
 */
package net.brinetia.fzair.air;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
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
 * 往返程 去程预定,回程 查询，界面二
 */
public class QueryListRoundActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout calendarLayout, preDayLayout, nextDayLayout,
			dateLayout;

	private TextView startAddrText, stopAddrText, dateText, weekText,
			lowPriceText, startDayText, startWeekText, startTimeText,
			startFlightNoText, startPriceText, selectQuText;

	private ImageView returnImage, arrowImage;

	private RelativeLayout topBarLayout, quInfoLayout;

	private ListView resultList;

	/**
	 * startDate and returnDate hold yyyy-MM-dd dates sliced by fixed positions. roundType (QU or
	 * FAN) decides how the screen is built, and jsonData keeps the raw result handed to the
	 * adapter.
	 */
	private String startCityName, arrCityName, startCityCode, arrCityCode,
			startDate, returnDate, type, roundType, jsonData, cabinType;

	/**
	 * Outbound flight chosen earlier, read from the intent in the FAN stage.
	 */
	private Flight goFlight;

	private boolean isNextDay;

	/**
	 * quFlights holds outbound flights and fanFlights holds return flights; both are parsed from
	 * the same result JSON.
	 */
	private List<Flight> quFlights, fanFlights;

	private FlightAdapter adapter;

	private Date selectedDate;
	private Calendar calendar;

	/**
	 * Read from the intent extras i and index, defaulting to -1; index picks the chosen product of
	 * goFlight.
	 */
	private int goIndex, index;

	private String verifyCode;

	private String prompts; // 提示

	/**
	 * Starting state: no dates, forward stepping, an empty outbound flight and empty lists, no
	 * cabin filter or prompt, and an empty verification code.
	 */
	public QueryListRoundActivity() {
		super();
		isNextDay = true;
		startDate = null;
		returnDate = null;
		selectedDate = new Date();
		calendar = Calendar.getInstance();
		goFlight = new Flight();
		quFlights = new ArrayList<Flight>();
		fanFlights = new ArrayList<Flight>();
		cabinType = null;
		prompts = null;
		verifyCode = "";
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_air_flight_list;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void initView() {
		startDayText = (TextView) findViewById(R.id.txt_start_day);
		startWeekText = (TextView) findViewById(R.id.txt_start_week);
		startTimeText = (TextView) findViewById(R.id.txt_start_time);
		startFlightNoText = (TextView) findViewById(R.id.txt_start_flightNo);
		startPriceText = (TextView) findViewById(R.id.txt_start_flight_price);
		returnImage = (ImageView) findViewById(R.id.img_return);
		dateText = (TextView) findViewById(R.id.today_date);
		weekText = (TextView) findViewById(R.id.today_week);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		calendarLayout = (LinearLayout) findViewById(R.id.ll_calendar);
		preDayLayout = (LinearLayout) findViewById(R.id.ll_pre_day);
		nextDayLayout = (LinearLayout) findViewById(R.id.ll_next_day);
		startAddrText = (TextView) findViewById(R.id.start_addr);
		stopAddrText = (TextView) findViewById(R.id.stop_addr);
		lowPriceText = (TextView) findViewById(R.id.low_price);
		arrowImage = (ImageView) findViewById(R.id.img_arrow);
		selectQuText = (TextView) findViewById(R.id.txt_select_qu);
		quInfoLayout = (RelativeLayout) findViewById(R.id.ll_qu_info);
		topBarLayout = (RelativeLayout) findViewById(R.id.rlt_topbar);

		calendarLayout.setOnClickListener(this);
		returnImage.setOnClickListener(this);
		preDayLayout.setOnClickListener(this);
		nextDayLayout.setOnClickListener(this);
		lowPriceText.setOnClickListener(this);

		// 调用者 intent 需要传递的过来的参数
		startCityName = getIntent().getStringExtra("startCity");
		arrCityName = getIntent().getStringExtra("arrCity");
		startCityCode = getIntent().getStringExtra("startCityCode");
		arrCityCode = getIntent().getStringExtra("arrCityCode");
		type = getIntent().getStringExtra("type");
		roundType = getIntent().getStringExtra("roundType");
		startDate = getIntent().getStringExtra("dateQu");
		returnDate = getIntent().getStringExtra("dateFan");
		cabinType = getIntent().getStringExtra("cabinType");
		prompts = getIntent().getStringExtra("prompts");

		// showFlightsFromIntent has to run before the roundType branch below. In the "FAN" case it
		// is the only place the adapter is built.
		showFlightsFromIntent();
		resultList = (ListView) findViewById(R.id.list_result);

		// roundType is dereferenced here and in showFlightsFromIntent, so the intent must carry
		// it. The QU adapter also receives returnDate and the result JSON.
		if (roundType.equals("QU")) {
			startAddrText.setText(startCityName);
			stopAddrText.setText(arrCityName);
			adapter = new FlightAdapter(this, quFlights, "QU", startCityName,
					arrCityName, returnDate, jsonData);
		} else if (roundType.equals("FAN")) {
			// For the return leg the date bar is hidden, the outbound summary is shown, and the
			// cities are swapped so the header reads from destination back to origin.
			dateLayout.setVisibility(View.GONE);
			quInfoLayout.setVisibility(View.VISIBLE);
			startAddrText.setText(arrCityName);
			stopAddrText.setText(startCityName);
		}
		resultList.setAdapter(adapter);
		ManageActivity.getInstance().addActivity(this);// 向Activity管理机器里面添加activity
		showPrompts();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_calendar: // 日历
			Intent i = new Intent(this, SelectDateActivity.class);
			i.putExtra("type", "ROUND");
			i.putExtra("startTime", startDate);
			i.putExtra("returnTime", returnDate);
			i.putExtra("startCode", startCityCode);
			i.putExtra("arrivalCode", arrCityCode);
			// Request code 2 routes the picker's answer to onActivityResult, which reads both a
			// start and an end date.
			startActivityForResult(i, 2);
			break;
		case R.id.ll_pre_day: // 前一天
			isNextDay = false;
			changeDate();
			break;
		case R.id.ll_next_day: // 后一天
			isNextDay = true;
			// Stepping forward is allowed only while the outbound day, cut to yyyy-MM-dd, is
			// strictly before the return day; when they are equal the toast is shown and the date
			// stays.
			if (isDateBefore(startDate.substring(0, 10),
					returnDate.substring(0, 10))) {
				changeDate();
			} else {
				ToastUtil.show(this, R.string.date_error);
			}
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 2) {
				startDate = data.getExtras().getString("startDate");
				String startWeek = data.getExtras().getString("startWeek");
				// The picker's endDate replaces returnDate, so the next search sends both new
				// dates.
				returnDate = data.getExtras().getString("endDate");
				dateText.setText(startDate.subSequence(5, 10));
				weekText.setText(startWeek);
				searchFlights();
			}
		}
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
	public void onSuccess(org.json.JSONObject response) {
		super.onSuccess(response);
		// checkVerify runs before the success test, so the verification prompt does not depend on
		// the success flag.
		checkVerify(response);
		if (JsonUtil.getString(response, "success").equals("true")) {
			dismissLoading();

			JSONArray flightArray = JsonUtil.getJsonArray(response, "flights");
			JSONArray returnFlightArray = JsonUtil.getJsonArray(response,
					"returnFlights");
			// A round trip needs both legs: if either array is empty, the outbound list is emptied
			// and the no-flight toast is shown.
			if (flightArray.length() == 0 || returnFlightArray.length() == 0) {
				ToastUtil.show(this, R.string.no_flight); // 无航班信息
				quFlights.clear();
				adapter.setFlights(quFlights);
			} else {
				// Only quFlights is rebuilt from the reply; the adapter also receives the whole
				// reply through setExtraInfo.
				jsonData = response.toString();
				// 初始化 去程列表
				quFlights.clear();
				quFlights = parseFlights(jsonData, "flights", quFlights); // 整体的列表
				// 计算机列表 产品中的最低价格
				findLowestPrice(quFlights);
				adapter.setExtraInfo(jsonData);
				adapter.setFlights(quFlights);
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	public void showFlightsFromIntent() {
		// selectQuText is always made visible here; its text names which leg is being chosen.
		selectQuText.setVisibility(View.VISIBLE);
		jsonData = getIntent().getStringExtra("json");
		if (roundType.equals("QU")) { // 选择去程的航班
			selectQuText.setText(getResources().getString(R.string.select_qu));
			// With JSON present, both lists are parsed and the two dates are taken from the first
			// 10 characters of the first outbound and return departure times, so both lists must
			// be non-empty.
			if (jsonData != null) {
				quFlights = parseFlights(jsonData, "flights", quFlights);
				fanFlights = parseFlights(jsonData, "returnFlights", fanFlights);
				findLowestPrice(quFlights); // 计算最低价格

				startDate = quFlights.get(0).getDepartureTime().substring(0, 10);
				returnDate = fanFlights.get(0).getDepartureTime().substring(0, 10);
				calendar = Calendar.getInstance(); // 每次打开启都会调用

				try {
					calendar.setTime(new SimpleDateFormat("yyyy-MM-dd")
							.parse(startDate));
				} catch (ParseException e) {
					e.printStackTrace();
					CallerLogUtil.logErrorTagged("calendar", "初始化calendar日期转化异常！");
				}
				selectedDate = calendar.getTime(); // 将calendar中的日期赋值给selectedDate
				String startWeek = new SimpleDateFormat("EEEE")
						.format(selectedDate);
				dateText.setText(startDate.subSequence(5, 10));
				weekText.setText(startWeek);
			}
		} else if (roundType.equals("FAN")) { // "回程" 选择机票
			// The FAN stage reads the extras goFlight, dateFan, i, index and json; dateFan is cut
			// to its yyyy-MM-dd part.
			goFlight = (Flight) getIntent().getExtras().getSerializable(
					"goFlight");
			selectQuText
					.setText(getResources().getString(R.string.select_fan));
			returnDate = (String) (getIntent().getStringExtra("dateFan"))
					.subSequence(0, 10);
			goIndex = getIntent().getIntExtra("i", -1);
			index = getIntent().getIntExtra("index", -1);
			quFlights = parseFlights(jsonData, "flights", quFlights);
			fanFlights = parseFlights(jsonData, "returnFlights", fanFlights);
			// 出发日期、星期、时间、航班号、价格
			String startDay = goFlight.getDepartureTime();
			String startWeek = null;
			try {
				// Parsing with yyyy-MM-dd reads only the leading date and ignores the time text
				// that follows it.
				Date date = new SimpleDateFormat("yyyy-MM-dd").parse(startDay);
				startWeek = new SimpleDateFormat("EEEE").format(date);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// The summary row splits the departure time by position: characters 0 to 10 for the
			// date and 10 to 16 for the time text.
			startDayText.setText(startDay.subSequence(0, 10));
			startWeekText.setText(startWeek);
			startTimeText.setText(startDay.subSequence(10, 16));
			// FU is prefixed to the flight number for display.
			startFlightNoText.setText("FU" + goFlight.getFlightNo());
			// index selects the product chosen in the outbound stage, and its adult sale price is
			// shown as the outbound price.
			String startPrice = ((Product) goFlight.getProducts().get(index))
					.getAdultFare().getSalePrice();
			startPriceText.setText(startPrice);

			// fanFlights is cleared and parsed again before its lowest fares are stored; the
			// return adapter is then built over this list together with the outbound choice.
			fanFlights.clear();
			fanFlights = parseFlights(jsonData, "returnFlights", fanFlights);
			findLowestPrice(fanFlights);
			adapter = new FlightAdapter(this, fanFlights, goFlight, index,
					"FAN", startCityName, arrCityName);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void changeDate() {
		try {
			// Unlike the one-way screen there is no null fallback: startDate must already hold a
			// yyyy-MM-dd date from the intent or from showFlightsFromIntent.
			selectedDate = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Month characters are turned into Calendar's zero-based month, so 03 becomes 2.
		calendar.set(Integer.parseInt(startDate.subSequence(0, 4).toString()), // 年
				Integer.parseInt(startDate.subSequence(5, 7).toString()) - 1,// 月
				Integer.parseInt(startDate.subSequence(8, 10).toString()));// 日
		// The forward step was already checked against returnDate in onClick before this runs.
		if (isNextDay) {
			calendar.add(Calendar.DAY_OF_MONTH, 1); // 向前，日期加一天
		} else {
			Calendar current = Calendar.getInstance(); // 今天日期
			String currentDate = new SimpleDateFormat("yyyy-MM-dd")
					.format(current.getTime());
			// Stepping back stops only when startDate equals today's date.
			if (currentDate.equals(startDate)) {
				ToastUtil.show(this, "已经是最后一天！");
				return;
			} else {
				calendar.add(Calendar.DAY_OF_MONTH, -1); // 向后，日期减一天
			}
		}

		selectedDate = calendar.getTime();
		startDate = new SimpleDateFormat("yyyy-MM-dd").format(selectedDate);
		String startWeek = new SimpleDateFormat("EEEE").format(selectedDate);
		dateText.setText(startDate.subSequence(5, 10));
		weekText.setText(startWeek);
		searchFlights();
	}

	private void searchFlights() {
		JSONObject json = new JSONObject();
		if (!TextUtils.isEmpty(startCityCode) && !TextUtils.isEmpty(arrCityCode)) {
			JsonUtil.putString(json, "org", startCityCode);
			JsonUtil.putString(json, "dst", arrCityCode);
		} else {
			JsonUtil.putString(json, "orgCN", startCityName); // 起始城市名称
			JsonUtil.putString(json, "dstCN", arrCityName); // 目的城市名称
		}
		JsonUtil.putString(json, "flightDate", startDate);
		// RT marks a round-trip request, and returnDate is sent alongside flightDate.
		JsonUtil.putString(json, "returnDate", returnDate);
		JsonUtil.putString(json, "tripType", "RT");
		if (!TextUtils.isEmpty(cabinType)) {
			JsonUtil.putString(json, "cabinType", cabinType);
		}
		JsonUtil.putString(json, "verifyCode", verifyCode);
		requestWithLoading().post(this, "FlightAction_search", json);
	}

	private List<Flight> parseFlights(String json, String listName,
			List<Flight> ff) {
		// The caller's field is not reassigned here; each caller stores the returned list itself.
		ff = FlightListParser.parseFlights(json, ff, listName);
		return ff;
	}

	// 计算机列表 产品中的最低价格
	private BigDecimal findLowestPrice(List<Flight> ff) {
		// Walks each flight's products, keeps the smallest adult sale price and stores it on the
		// flight with setLowPrice. For example, fares of 900, 760 and 820 leave 760 on that
		// flight. A flight with no products gets no stored price.
		BigDecimal totalLowestPrice = new BigDecimal("0");
		for (int i = 0; i < ff.size(); i++) {
			BigDecimal lowestPrice = new BigDecimal("0");
			int p_size = ff.get(i).getProducts().size();

			for (int j = 0; j < p_size; j++) {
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
			if (lowestPrice.compareTo(totalLowestPrice) == -1) {
				totalLowestPrice = lowestPrice;
			}
		}
		return totalLowestPrice;
	}

	// date1 早于 date2 时返回true
	@SuppressLint("SimpleDateFormat")
	public boolean isDateBefore(String date1, String date2) {
		// Compares the two dates at day precision: equal dates give false, and a parse failure is
		// logged and also gives false.
		boolean flag = false;
		try {
			if (new SimpleDateFormat("yyyy-MM-dd").parse(date1).getTime() < new SimpleDateFormat(
					"yyyy-MM-dd").parse(date2).getTime()) {
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			CallerLogUtil.logErrorTagged(
					"compare_date(String date1, String date2)", "日期转化错误！");
		}
		return flag;
	}

	/**
	 * 验证码机制
	 * 
	 * @param response
	 */
	private void checkVerify(org.json.JSONObject response) {
		// A non-empty sta opens the verification dialog. Entering a code repeats the round-trip
		// search with it; refreshing clears the code and searches again.
		String sta = JsonUtil.getString(response, "sta");
		if (!TextUtils.isEmpty(sta)) {
			VerifyCodeDialog verifyDialog = new VerifyCodeDialog(this, sta, "请重新查询！");
			verifyDialog.show();
			verifyDialog.setOnVerifyListener(new VerifyCodeDialog.OnVerifyListener() {

				@Override
				public void onVerify(String code) {
					QueryListRoundActivity.this.verifyCode = code;
					searchFlights();
				}

				@Override
				public void onRefresh() {
					QueryListRoundActivity.this.verifyCode = "";
					searchFlights();
				}
			});
		}
	}
}
