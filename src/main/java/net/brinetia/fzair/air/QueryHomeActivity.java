/*
 * Runs the flight search home screen, where the user picks one-way or round trip, departure and
 * arrival cities, dates and cabin, then posts a "FlightAction_search" request; the response
 * arrives in the inherited onSuccess, which opens the matching result list. Whenever the route
 * changes (on resume, on swap, after a city pick or a saved-route pick), two silent
 * "FlightAction_trend" requests refill the outgoing and return price maps that the date picker
 * receives. Press-and-hold voice input runs an iFlytek SpeechUnderstander, whose slots fill the
 * city names, clear the codes and search by name. Each search also stores the route, newest first
 * and without repeats, as Gson JSON in preferences under COMMON_ROUTE_LIST.
 */
package net.brinetia.fzair.air;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.VolumeDialog;
import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.lidroid.xutils.exception.HttpException;

import app.http.ResponseCallback;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.CommonRouteBean;
import net.brinetia.fzair.bean.FlightDateBean;
import net.brinetia.fzair.bean.PriceTrendEntity;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * startCode, endCode, the city names and tripType are the shared state that every search, trend
 * load, saved route and picker launch reads, so any path that changes the displayed cities also
 * rewrites these fields.
 */
public class QueryHomeActivity extends BaseHasTopActivity implements
		View.OnClickListener {

	/** 基本控件初始化 */
	private RadioGroup tripGroup;
	/**
	 * The radios only style themselves and switch tripType through the listener set in
	 * setupTripType; tripType, not the radio state, is what the search reads.
	 */
	private RadioButton singleRadio, roundRadio;
	private LinearLayout roundDateLayout;
	private ImageView changeImage;
	private TextView startCityText, endCityText, returnDateText,
			startDateText, startWeekText, returnWeekText, cabinText;

	private Button searchButton;
	private RelativeLayout startDateLayout, returnDateLayout;
	private LinearLayout startCityLayout, endCityLayout, cabinLayout;
	/** 语音初始化代码 */
	public ImageView voiceButton;
	/**
	 * Created in initViews and configured by configureVoice before any session starts; released in
	 * onDestroy.
	 */
	private SpeechUnderstander speechUnderstander;
	/**
	 * Shows listening, volume and progress states driven by recognizerListener, and is dismissed
	 * on every result or error.
	 */
	private VolumeDialog volumeDialog;

	/**
	 * Second pair of city labels, the ones animated by animateCitySwap; each path that changes a
	 * city updates them alongside the main labels.
	 */
	private TextView slideStartText, slideArrText;
	/** 行程类型，单程：SINGLE，往返：ROUND */
	private String tripType = "SINGLE";
	/** 航线三字码 */
	private String startCode = "FOC", endCode = "HAK";
	/** 起飞城市，抵达城市 */
	private String startCityName = "福州", endCityName = "海口";
	/** 起飞日期，如：yyyy-MM-dd */
	private String startDate = null, returnDate = null, displayDate = null;
	/** 舱位类型 */
	private String cabinType = null;
	/** 去程和返程的价格趋势，键为日期，值为价格 */
	private Map<String, String> priceMap = new HashMap<String, String>(),
			returnPriceMap = new HashMap<String, String>();

	/**
	 * Sets the top bar, whose end action is handled by onEndTitleClick, and returns the layout
	 * that initViews then searches for its views.
	 */
	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.book_airticket, R.string.used_flight, false);
		return R.layout.activity_air_query_home;
	}

	/**
	 * 界面初始化包括：控件初始化、机票类型复选、图标按钮点击设置、语音相关参数初始化
	 */
	@Override
	protected void initViews() {
		// Views must all be found before setupTripType runs, because it styles the radios and
		// writes the date labels.
		tripGroup = (RadioGroup) findViewById(R.id.rg);
		singleRadio = (RadioButton) findViewById(R.id.rb_single);
		roundRadio = (RadioButton) findViewById(R.id.rb_round);
		roundDateLayout = (LinearLayout) findViewById(R.id.ll_round_date);
		changeImage = (ImageView) findViewById(R.id.iv_trip_change);
		startCityText = (TextView) findViewById(R.id.tv_start_city);
		endCityText = (TextView) findViewById(R.id.tv_end_city);
		searchButton = (Button) findViewById(R.id.btn_search);
		startDateText = (TextView) findViewById(R.id.tv_start_date);
		returnDateText = (TextView) findViewById(R.id.tv_return_date);
		startWeekText = (TextView) findViewById(R.id.tv_start_week);
		returnWeekText = (TextView) findViewById(R.id.tv_return_week);
		cabinText = (TextView) findViewById(R.id.tv_cabin);
		startCityLayout = (LinearLayout) findViewById(R.id.ll_start_city);
		endCityLayout = (LinearLayout) findViewById(R.id.ll_end_city);
		startDateLayout = (RelativeLayout) findViewById(R.id.rl_start_date);
		returnDateLayout = (RelativeLayout) findViewById(R.id.rl_return_date);
		cabinLayout = (LinearLayout) findViewById(R.id.lt_cabin_select);
		voiceButton = (ImageView) findViewById(R.id.img_voice_search);
		slideStartText = (TextView) findViewById(R.id.tv_slide_start_city);
		slideArrText = (TextView) findViewById(R.id.tv_slide_arr_city);
		// initListener is declared further down, but as an instance field it is already
		// initialised when the object is constructed, so it is non-null here.
		speechUnderstander = SpeechUnderstander.createUnderstander(this,
				initListener);
		// Parameters are set right after creation so they are in place before the first touch can
		// start a session.
		configureVoice();
		volumeDialog = new VolumeDialog(this);

		changeImage.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		startDateLayout.setOnClickListener(this);
		returnDateLayout.setOnClickListener(this);
		startCityLayout.setOnClickListener(this);
		endCityLayout.setOnClickListener(this);
		cabinLayout.setOnClickListener(this);

		setupTripType();

		// Listening lasts only while the button is held: down starts a session (or stops one still
		// running), up stops it.
		voiceButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					voiceButton
							.setBackgroundResource(R.drawable.icon_voice_pressed);
					toggleVoice();
					break;
				case MotionEvent.ACTION_UP:
					voiceButton.setBackgroundResource(R.drawable.icon_voice);
					// 结束语音识别
					speechUnderstander.stopUnderstanding();
					break;
				default:
					break;
				}
				// Returning true consumes ACTION_DOWN, which Android needs in order to deliver the
				// matching ACTION_UP to this listener.
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadSingleTrend(startCode, endCode);
		loadReturnTrend(endCode, startCode);
	}

	/**
	 * 行程类型选项处理
	 */
	private void setupTripType() {
		// tripType starts as "SINGLE", so on first setup this branch styles the one-way state and
		// fills the default dates; the listener then handles later changes.
		if (tripType.equals("SINGLE")) {
			singleRadio.setTextColor(getResources().getColor(R.color.white));
			roundRadio
					.setTextColor(getResources().getColor(R.color.red_price));
			singleRadio.setBackgroundResource(R.drawable.bg_left_corner_red);
			roundDateLayout.setVisibility(View.GONE);
			roundRadio.setBackgroundResource(R.drawable.bg_right_corner_white);
			setDefaultDates();
		}
		tripGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@SuppressLint("ResourceAsColor")
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Both branches call setDefaultDates, so switching trip type throws away
						// any dates already picked and restores tomorrow (and tomorrow plus three
						// for round trips).
						if (checkedId == singleRadio.getId()) {
							// 单程
							tripType = "SINGLE";
							singleRadio.setTextColor(getResources().getColor(
									R.color.white));
							roundRadio.setTextColor(getResources().getColor(
									R.color.red_price));
							singleRadio
									.setBackgroundResource(R.drawable.bg_left_corner_red);
							roundRadio
									.setBackgroundResource(R.drawable.bg_right_corner_white);
							roundDateLayout.setVisibility(View.GONE);
							setDefaultDates();
						} else if (checkedId == roundRadio.getId()) {
							// 往返
							tripType = "ROUND";
							singleRadio.setTextColor(getResources().getColor(
									R.color.red_price));
							roundRadio.setTextColor(getResources().getColor(
									R.color.white));
							roundRadio
									.setBackgroundResource(R.drawable.bg_right_corner_red);
							singleRadio
									.setBackgroundResource(R.drawable.bg_left_corner_white);
							roundDateLayout.setVisibility(View.VISIBLE);
							setDefaultDates();
						}
					}
				});
	}

	/**
	 * 初始化默认起飞时间为明天；返回时间为起飞后三天
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private void setDefaultDates() {
		// The start date is today plus one day; for a round trip the same calendar is advanced
		// three more days, so with today as day D the start is D+1 and the return is D+4.
		Calendar cal = Calendar.getInstance();
		Date now = new Date();
		cal.add(Calendar.DATE, 1);
		now = cal.getTime();
		// Labels show dates with slashes, as "yyyy/MM/dd"; every search turns them back into
		// "yyyy-MM-dd" by replacing "/" with "-".
		displayDate = new SimpleDateFormat("yyyy-MM-dd").format(now).replace(
				"-", "/");
		// "EEEE" gives the full weekday name in the device's default locale.
		String week = new SimpleDateFormat("EEEE").format(now);
		startDateText.setText(displayDate);
		startWeekText.setText(week);

		// In one-way mode the return labels are left as they were; their row is hidden, and only
		// round-trip code reads them.
		if (tripType.equals("ROUND")) {
			cal.add(Calendar.DATE, 3);
			now = cal.getTime();
			displayDate = new SimpleDateFormat("yyyy-MM-dd").format(now)
					.replace("-", "/");
			String weekRound = new SimpleDateFormat("EEEE").format(now);
			returnDateText.setText(displayDate);
			returnWeekText.setText(weekRound);
		}
	}

	/**
	 * 监听控件点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_trip_change:
			// Only the main labels swap text; the slide labels keep their text and are moved by
			// animateCitySwap instead.
			String tempString = startCityText.getText().toString();
			startCityText.setText(endCityText.getText().toString());
			endCityText.setText(tempString);

			// The airport codes and city names are swapped along with the displayed names, so the
			// search and both price trends follow the new direction.
			tempString = this.startCode;
			this.startCode = this.endCode;
			this.endCode = tempString;
			tempString = this.startCityName;
			this.startCityName = this.endCityName;
			this.endCityName = tempString;

			// The horizontal gap between the two main labels on screen is the slide distance, e.g.
			// start at x=100 and end at x=500 gives 400, so the start slide label moves right 400
			// and the end one left 400.
			int[] locationStart = new int[2];
			int[] locationEnd = new int[2];
			startCityText.getLocationOnScreen(locationStart);
			endCityText.getLocationOnScreen(locationEnd);
			animateCitySwap(locationEnd[0] - locationStart[0]);

			// The trends are reloaded in the new direction, since both price maps were keyed to
			// the old one.
			loadSingleTrend(startCode, endCode);
			loadReturnTrend(endCode, startCode);
			break;
		case R.id.btn_search:
			// The route is recorded before the request is sent, so it is saved even when the
			// search finds no flights.
			saveCommonRoute();
			if (tripType.equals("SINGLE")) {
				searchSingle();
			} else if (tripType.equals("ROUND")) {
				searchRound();
			}
			break;
		case R.id.ll_start_city:
			// Request codes 3 and 4 tell onActivityResult which end of the route the chosen city
			// belongs to.
			Intent start = new Intent(this, SelectCityActivity.class);
			startActivityForResult(start, 3);
			break;
		case R.id.ll_end_city:
			Intent end = new Intent(this, SelectCityActivity.class);
			startActivityForResult(end, 4);
			break;
		case R.id.rl_start_date:
		// Both date rows open the same picker, and tripType decides what is sent: request code 1
		// with the outgoing prices for one-way, code 2 with both price maps for a round trip. The
		// label text is passed in its slash form.
		case R.id.rl_return_date:
			// 单程
			if (tripType.equals("SINGLE")) {
				Intent startDate = new Intent(this, SelectDateActivity.class);
				startDate.putExtra("type", tripType);
				startDate.putExtra("startTime", startDateText.getText());
				startDate.putExtra("startCode", startCode);
				startDate.putExtra("arrivalCode", endCode);
				Bundle bundle = new Bundle();
				// The maps are HashMaps, which are Serializable, so the cast holds; they are
				// whatever the trend callbacks have filled so far and may still be empty.
				bundle.putSerializable("priceData", (Serializable) priceMap);
				startDate.putExtras(bundle);
				startActivityForResult(startDate, 1);
			}
			// 往返
			else if (tripType.equals("ROUND")) {
				Intent roundDate = new Intent(this, SelectDateActivity.class);
				roundDate.putExtra("type", tripType);
				roundDate.putExtra("startTime", startDateText.getText());
				roundDate.putExtra("returnTime", returnDateText.getText());
				roundDate.putExtra("startCode", startCode);
				roundDate.putExtra("arrivalCode", endCode);
				Bundle bundle = new Bundle();
				bundle.putSerializable("priceData", (Serializable) priceMap);
				bundle.putSerializable("returnPriceData",
						(Serializable) returnPriceMap);
				roundDate.putExtras(bundle);
				startActivityForResult(roundDate, 2);
			}
			break;
		case R.id.lt_cabin_select:
			// The selected value is kept for the search requests, while the display text only
			// updates the cabin label.
			CabinSelectorDialog cabinSelectorDialog = new CabinSelectorDialog(
					this, new CabinSelectorDialog.OnCabinSelectedListener() {
						@Override
						public void onCabinSelected(String selectedValue,
								String showText) {
							cabinText.setText(showText);
							cabinType = selectedValue;

						}
					});
			cabinSelectorDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 接收activity返回信息，包括城市选择，日期选择；处理选择后跳转
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent, as when a picker closes without setting a result, leaves every field
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case 1:
				// The date extras arrive with dashes and are turned into slashes to match the
				// label format the searches expect.
				if (tripType.equals("SINGLE")) {
					String startDate = data.getExtras().getString("startDate");
					String startWeek = data.getExtras().getString("startWeek");
					if (startDate != null && startWeek != null) {
						startDate = startDate.replace("-", "/");
						this.startDateText.setText(startDate);
						this.startWeekText.setText(startWeek);
					}
				} else if (tripType.equals("ROUND")) {
					String startDate = data.getExtras().getString("startDate");
					String startWeek = data.getExtras().getString("startWeek");
					String endDate = data.getExtras().getString("endDate");
					String endWeek = data.getExtras().getString("endWeek");
					if (startDate != null && startWeek != null) {
						startDate = startDate.replace("-", "/");
						endDate = endDate.replace("-", "/");
						this.startDateText.setText(startDate);
						this.startWeekText.setText(startWeek);
						this.returnDateText.setText(endDate);
						this.returnWeekText.setText(endWeek);
					}
				}
				break;
			case 2:
				String startDate = data.getExtras().getString("startDate");
				String startWeek = data.getExtras().getString("startWeek");
				String endDate = data.getExtras().getString("endDate");
				String endWeek = data.getExtras().getString("endWeek");
				if (startDate != null && startWeek != null) {
					startDate = startDate.replace("-", "/");
					endDate = endDate.replace("-", "/");
					this.startDateText.setText(startDate);
					this.startWeekText.setText(startWeek);
					this.returnDateText.setText(endDate);
					this.returnWeekText.setText(endWeek);
				}
				break;
			case 3:
				// A picked city replaces both the name and the code, so searches use the code path
				// again even after a voice search cleared the codes.
				this.startCityName = data.getExtras().getString("cityName");
				this.startCode = data.getExtras().getString("code");
				this.startCityText.setText(this.startCityName);

				this.slideStartText.setText(this.startCityName);

				loadSingleTrend(startCode, endCode);
				loadReturnTrend(endCode, startCode);

				break;
			case 4:
				this.endCityName = data.getExtras().getString("cityName");
				this.endCode = data.getExtras().getString("code");
				this.endCityText.setText(this.endCityName);

				this.slideArrText.setText(this.endCityName);

				loadSingleTrend(startCode, endCode);
				loadReturnTrend(endCode, startCode);

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSuccess(JSONObject data) {
		// Handles the responses to searchSingle, searchRound and searchByCity, which all post with
		// this activity as the callback; nothing happens unless "success" is the string "true".
		super.onSuccess(data);
		if (JsonUtil.getString(data, "success").equals("true")) {
			dismissLoading();
			// An empty "flights" array means no outgoing flights, so a toast is shown instead of
			// opening any list.
			if (JsonUtil.getJsonArray(data, "flights").length() == 0) {
				ToastUtil.show(this, R.string.no_flight);
			} else if (tripType.equals("SINGLE")) {
				// The whole response is passed on as a JSON string, along with the labels, codes
				// and cabin, so the list screen has the data without repeating the request.
				Intent intent = new Intent(this, QueryListActivity.class);
				intent.putExtra("json", data.toString());
				intent.putExtra("startCity", startCityText.getText().toString());
				intent.putExtra("arrCity", endCityText.getText().toString());
				intent.putExtra("startCityCode", startCode);
				intent.putExtra("arrCityCode", endCode);
				intent.putExtra("cabinType", cabinType);
				intent.putExtra("type", "SINGLE");
				startActivity(intent);
			} else if (tripType.equals("ROUND")) {
				// A round trip also needs at least one return flight; otherwise it gets the same
				// toast as an empty outgoing list.
				JSONArray returnFlights = JsonUtil.getJsonArray(data,
						"returnFlights");
				if (returnFlights == null || returnFlights.length() == 0) {
					ToastUtil.show(this, R.string.no_flight);
					return;
				}
				Intent intent = new Intent(this,
						QueryListRoundActivity.class);
				intent.putExtra("json", data.toString());
				intent.putExtra("startCity", startCityText.getText().toString());
				intent.putExtra("arrCity", endCityText.getText().toString());
				intent.putExtra("startCityCode", startCode);
				intent.putExtra("arrCityCode", endCode);

				// The list screen receives the dates in dash form, rebuilt from the labels, and
				// starts on the outgoing leg ("QU").
				intent.putExtra("dateQu", startDateText.getText().toString()
						.replace("/", "-"));
				intent.putExtra("dateFan", returnDateText.getText().toString()
						.replace("/", "-"));
				intent.putExtra("type", "ROUND");
				intent.putExtra("roundType", "QU");
				intent.putExtra("cabinType", cabinType);

				startActivity(intent);
			}

		}

	}

	/**
	 * 设置顶部导航条结束按钮事件，常用路线点击查看
	 */
	@Override
	protected void onEndTitleClick() {
		// Reads the routes saved by saveCommonRoute; an empty string means no search has been made
		// yet.
		String commonRouteString = (String) PrefsUtil.getValue(this,
				"COMMON_ROUTE_LIST", "");
		if (TextUtils.isEmpty(commonRouteString)) {
			ToastUtil.show(this, "您还未查询过任何航线", 500);
		} else {
			// The stored list is in the order saveCommonRoute keeps, newest first and without
			// repeated code pairs.
			CommonRouteBean commonRouteBean = (CommonRouteBean) new JsonHelper<CommonRouteBean>()
					.parseJson(commonRouteString, CommonRouteBean.class);
			CommonRouteDialog commonRouteDialog = new CommonRouteDialog(this,
					commonRouteBean.commonRouteList,
					new CommonRouteDialog.OnRouteSelectedListener() {
						@Override
						public void onRouteSelected(
								CommonRouteBean.CommonRoute commonRouteSelected) {
							startCityText.setText(commonRouteSelected.depCity);
							slideStartText
									.setText(commonRouteSelected.depCity);
							endCityText.setText(commonRouteSelected.arrCity);
							slideArrText.setText(commonRouteSelected.arrCity);
							// Choosing a saved route updates the labels, names and codes and
							// reloads both trends. It does not search.
							startCode = commonRouteSelected.depCode;
							endCode = commonRouteSelected.arrCode;
							startCityName = commonRouteSelected.depCity;
							endCityName = commonRouteSelected.arrCity;
							loadSingleTrend(startCode, endCode);
							loadReturnTrend(endCode, startCode);

						}
					});
			commonRouteDialog.show();
		}

	}

	/**
	 * 保存常用路线
	 */
	private void saveCommonRoute() {

		// Loads the stored list, puts the current route at the front and writes the list back as
		// Gson JSON; a null parse result is replaced by a new bean.
		String commonRouteString = (String) PrefsUtil.getValue(this,
				"COMMON_ROUTE_LIST", "");
		CommonRouteBean commonRouteBean = (CommonRouteBean) new JsonHelper<CommonRouteBean>()
				.parseJson(commonRouteString, CommonRouteBean.class);
		if (commonRouteBean == null) {
			commonRouteBean = new CommonRouteBean();
		}
		List<CommonRouteBean.CommonRoute> commonRouteList = commonRouteBean.commonRouteList;
		CommonRouteBean.CommonRoute commonRoute = new CommonRouteBean.CommonRoute();
		commonRoute.depCity = startCityText.getText().toString();
		commonRoute.arrCity = endCityText.getText().toString();
		commonRoute.arrCode = this.endCode;
		commonRoute.depCode = this.startCode;
		// Inserting first and then removing later duplicates moves a repeated route to the front,
		// e.g. [A-B, C-D] with a search for C-D becomes [C-D, A-B, C-D] and then [C-D, A-B].
		commonRouteList.add(0, commonRoute);
		// The saved labels come from the displayed text, while the match uses the codes.
		commonRouteList = removeDuplicateRoutes(commonRouteList);
		commonRouteBean.commonRouteList = commonRouteList;
		PrefsUtil.putValue(this, "COMMON_ROUTE_LIST",
				new Gson().toJson(commonRouteBean));
	}

	/**
	 * 过滤掉起降城市都相同的重复航线，保留靠前的一条
	 * 
	 */
	public static List<CommonRouteBean.CommonRoute> removeDuplicateRoutes(
			List<CommonRouteBean.CommonRoute> routes) {
		// Works in place on the given list and returns that same list. For each index i it scans
		// backwards from the end down to i+1 and removes entries whose depCode and arrCode both
		// equal entry i's, so the earliest copy survives; scanning backwards keeps the indices
		// still to be visited valid after each removal.
		for (int i = 0; i < routes.size() - 1; i++) {
			for (int j = routes.size() - 1; j > i; j--) {
				if (routes.get(j).depCode.equals(routes.get(i).depCode)
						&& routes.get(j).arrCode.equals(routes.get(i).arrCode)) {
					routes.remove(j);
				}
			}
		}
		return routes;
	}

	/**
	 * 提交查询请求，单程
	 */
	private void searchSingle() {
		// The start date comes from the label, converted back to "yyyy-MM-dd", and is also kept in
		// the startDate field.
		this.startDate = this.startDateText.getText().toString()
				.replace("/", "-");
		JSONObject request = new JSONObject();
		// Codes are used only when both are non-empty; after a voice search has cleared them, the
		// request sends the Chinese city names as orgCN and dstCN instead.
		if (!(TextUtils.isEmpty(this.startCode) || TextUtils
				.isEmpty(this.endCode))) {
			JsonUtil.putString(request, "org", this.startCode);
			JsonUtil.putString(request, "dst", this.endCode);
		} else {
			JsonUtil.putString(request, "orgCN", this.startCityName);
			JsonUtil.putString(request, "dstCN", this.endCityName);
		}
		JsonUtil.putString(request, "flightDate", this.startDate);
		// "OW" marks a one-way search; cabinType is added only after a cabin has been chosen.
		JsonUtil.putString(request, "tripType", "OW");
		if (!TextUtils.isEmpty(cabinType)) {
			JsonUtil.putString(request, "cabinType", cabinType);
		}

		getHttpClient().post(this, "FlightAction_search", request);
	}

	/**
	 * 提交查询请求，语音识别
	 */
	private void searchByCity(String startCityName, String endCityName,
			String startDate) {
		// Used only by voice input, so it always sends city names; the spoken date wins, and
		// without one the current start label is used. No cabin type is sent.
		JSONObject request = new JSONObject();
		JsonUtil.putString(request, "orgCN", startCityName);
		JsonUtil.putString(request, "dstCN", endCityName);
		if (!TextUtils.isEmpty(startDate)) {
			JsonUtil.putString(request, "flightDate", startDate);
		} else {
			JsonUtil.putString(request, "flightDate", startDateText.getText()
					.toString().replace("/", "-"));
		}
		JsonUtil.putString(request, "tripType", "OW");
		getHttpClient().post(this, "FlightAction_search", request);

	}

	/**
	 * 提交查询请求，往返
	 */
	private void searchRound() {
		// Same rules as searchSingle, plus the return date from the return label and "RT" as the
		// trip type.
		this.startDate = this.startDateText.getText().toString()
				.replace("/", "-");
		this.returnDate = this.returnDateText.getText().toString()
				.replace("/", "-");

		JSONObject request = new JSONObject();
		if (!(TextUtils.isEmpty(this.startCode) || TextUtils
				.isEmpty(this.endCode))) {
			JsonUtil.putString(request, "org", this.startCode);
			JsonUtil.putString(request, "dst", this.endCode);
		} else {
			JsonUtil.putString(request, "orgCN", this.startCityName);
			JsonUtil.putString(request, "dstCN", this.endCityName);
		}
		JsonUtil.putString(request, "flightDate", this.startDate);
		JsonUtil.putString(request, "returnDate", this.returnDate);
		JsonUtil.putString(request, "tripType", "RT");
		if (!TextUtils.isEmpty(cabinType)) {
			JsonUtil.putString(request, "cabinType", cabinType);
		}
		getHttpClient().post(this, "FlightAction_search", request);
	}

	/**
	 * Holds the status of the last startUnderstanding call and is checked against
	 * ErrorCode.SUCCESS in toggleVoice.
	 */
	int errorCode = 0;
	/**
	 * 科大语音初始化监听器
	 */
	private InitListener initListener = new InitListener() {
		@Override
		public void onInit(int code) {

		}
	};
	/**
	 * 科大语音识别结果监听器
	 */
	private SpeechUnderstanderListener recognizerListener = new SpeechUnderstanderListener() {

		// The volume dialog is closed first, so it goes away whatever the result. Only results
		// whose "service" is "flight" or "WE.onlycity" are used, and only the first entry of
		// "semantic" is read.
		public void onResult(UnderstanderResult result) {
			volumeDialog.dismissDialog();
			if (null != result) {
				String jsonText = result.getResultString();
				if (!TextUtils.isEmpty(jsonText)) {
					JSONObject json = null;
					try {
						json = new JSONObject(jsonText);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (JsonUtil.getString(json, "service").equals("flight")
							|| JsonUtil.getString(json, "service").equals(
									"WE.onlycity")) {
						JSONArray semantics = JsonUtil.getJsonArray(json,
								"semantic");
						JSONObject semantic = JsonUtil.getJsonObjectAt(
								semantics, 0);
						JSONArray slots = JsonUtil
								.getJsonArray(semantic, "slots");
						if (slots != null) {
							String startLoc = null, arrLoc = null, specifyDate = null, ticketType = null;
							for (int i = 0; i < slots.length(); i++) {
								JSONObject temp = JsonUtil.getJsonObjectAt(
										slots, i);
								// Each city slot is accepted under both the dotted and the
								// underscored name.
								if (JsonUtil.getString(temp, "name").equals(
										"startLoc.cityAddr")
										|| JsonUtil
												.getString(temp, "name")
												.equals("startLoc_cityAddr")) {
									startLoc = JsonUtil.getString(temp, "value");
								} else if (JsonUtil.getString(temp, "name")
										.equals("endLoc.cityAddr")
										|| JsonUtil.getString(temp, "name")
												.equals("endLoc_cityAddr")) {
									arrLoc = JsonUtil.getString(temp, "value");
								} else if (JsonUtil.getString(temp, "name")
										.equals("startDate")) {
									// The date slot's "normValue" is itself JSON; its
									// suggestDatetime becomes the search date when it parses.
									String normValue = JsonUtil.getString(temp,
											"normValue");
									FlightDateBean flightDateBean = (FlightDateBean) new JsonHelper<FlightDateBean>()
											.parseJson(normValue,
													FlightDateBean.class);
									if (flightDateBean != null) {
										specifyDate = flightDateBean.suggestDatetime;
									}
								} else if (JsonUtil.getString(temp, "name")
										.equals("type")) {
									ticketType = JsonUtil.getString(temp,
											"value");
								}
							}
							// Clearing the codes makes the next search from the button fall back
							// to the spoken city names, until a city or saved route is picked
							// again.
							startCityName = startLoc;
							endCityName = arrLoc;
							startCode = "";
							endCode = "";
							startCityText.setText(startLoc);
							slideStartText.setText(startLoc);
							endCityText.setText(arrLoc);
							slideArrText.setText(arrLoc);
							// For "往返" only the round radio is checked, whose listener switches to
							// round trip and resets the dates, and no search runs; any other type,
							// or none, selects one-way and searches at once.
							if (!TextUtils.isEmpty(ticketType)) {
								if (ticketType.equals("往返")) {
									roundRadio.setChecked(true);
								} else {
									singleRadio.setChecked(true);

									searchByCity(startLoc, arrLoc, specifyDate);
								}
							} else {
								singleRadio.setChecked(true);
								searchByCity(startLoc, arrLoc, specifyDate);
							}
						}
					} else {
						ToastUtil.show(QueryHomeActivity.this, "识别结果不正确");
					}
				}
			} else {
				ToastUtil.show(QueryHomeActivity.this, "识别结果不正确");
			}
		}

		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		public void onVolumeChanged(int volume, byte[] data) {
			// Passes each volume reading to the dialog while recording.
			volumeDialog.setVolumeLevel(volume);
		}

		public void onEndOfSpeech() {
			// After speech ends, the dialog shows progress until onResult or onError closes it.
			volumeDialog.showProgress();
		}

		public void onBeginOfSpeech() {
			volumeDialog.showListening();
		}

		public void onError(SpeechError error) {
			volumeDialog.dismissDialog();
		}
	};

	/**
	 * 开启或关闭语音识别按钮控制
	 */
	public void toggleVoice() {
		// Called on every press: if a session is still running it is stopped; otherwise a new one
		// starts, and any status other than SUCCESS is shown in a toast with its code.
		if (speechUnderstander.isUnderstanding()) {
			speechUnderstander.stopUnderstanding();
		} else {
			errorCode = speechUnderstander
					.startUnderstanding(recognizerListener);
			if (errorCode != ErrorCode.SUCCESS) {
				ToastUtil.show(this, "语义理解失败,错误码:" + errorCode);
			}
		}
	}

	/**
	 * 退出语音识别
	 */
	protected void onDestroy() {
		super.onDestroy();
		// The understander is cancelled before it is destroyed so that any running session ends
		// first.
		if (null != speechUnderstander) {
			// 退出时释放连接
			speechUnderstander.cancel();
			speechUnderstander.destroy();
		}
	}

	/**
	 * 语音识别相关参数设置
	 */
	public void configureVoice() {
		// Called once from initViews; sets Mandarin Chinese and the recognition options on the
		// understander before any session starts.
		speechUnderstander.setParameter(SpeechConstant.LANGUAGE, "zh_cn"); // 设置语言
		speechUnderstander.setParameter(SpeechConstant.ACCENT, "mandarin"); // 设置语言区域
		speechUnderstander.setParameter(SpeechConstant.VAD_EOS, "10000");
		speechUnderstander.setParameter(SpeechConstant.ASR_PTT, "0");
		speechUnderstander.setParameter(SpeechConstant.SCENE, "main");
	}

	/**
	 * isAnimating records whether the slide labels are shifted. The first call moves each label by
	 * the offset toward the other's position (+offset and -offset), and the next call returns both
	 * to 0, so the shift flips on every swap. Both animations run together for 400 ms with
	 * acceleration.
	 */
	private void animateCitySwap(float offset) {
		ObjectAnimator leftSwap, rightSwap;
		if (!isAnimating) {
			isAnimating = true;
			leftSwap = ObjectAnimator.ofFloat(slideStartText, "TranslationX",
					offset);
			rightSwap = ObjectAnimator.ofFloat(slideArrText, "TranslationX",
					-offset);
		} else {
			isAnimating = false;
			leftSwap = ObjectAnimator.ofFloat(slideStartText, "TranslationX",
					0.0f);
			rightSwap = ObjectAnimator.ofFloat(slideArrText, "TranslationX",
					0.0f);
		}
		leftSwap.setDuration(400);
		leftSwap.setInterpolator(new AccelerateInterpolator());
		rightSwap.setInterpolator(new AccelerateInterpolator());
		rightSwap.setDuration(400);

		AnimatorSet animSet = new AnimatorSet();
		animSet.play(leftSwap).with(rightSwap);
		animSet.start();
	}

	/**
	 * Starts false and is flipped by each animateCitySwap call.
	 */
	boolean isAnimating = false;

	/**
	 * The outgoing map is cleared before the request, so prices from an earlier route are not kept
	 * while the new trend loads. The silent client is used, and the answer goes to
	 * priceTrendCallback.
	 */
	private void loadSingleTrend(String depart, String arr) {
		JSONObject request = new JSONObject();
		JsonUtil.putString(request, "org", depart);
		JsonUtil.putString(request, "dst", arr);
		priceMap.clear();
		getHttpClientSilently().post(priceTrendCallback,
				"FlightAction_trend", request);
	}

	/**
	 * Called with the codes reversed, so it loads prices for the way back; the answer goes to
	 * returnTrendCallback.
	 */
	private void loadReturnTrend(String depart, String arr) {
		JSONObject request = new JSONObject();
		JsonUtil.putString(request, "org", depart);
		JsonUtil.putString(request, "dst", arr);
		returnPriceMap.clear();
		getHttpClientSilently().post(returnTrendCallback,
				"FlightAction_trend", request);
	}

	/**
	 * Parses the trend response into PriceTrendEntity and, when it reports success, fills only the
	 * outgoing map.
	 */
	ResponseCallback priceTrendCallback = new ResponseCallback() {

		@Override
		public void onLoading(long count, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(JSONObject res) {
			dismissLoading();
			PriceTrendEntity priceTrendEntity = (PriceTrendEntity) new JsonHelper<PriceTrendEntity>()
					.parseJson(res.toString(), PriceTrendEntity.class);
			if (priceTrendEntity.success) {
				storePriceMaps(priceTrendEntity.result.flights, null);
			}
		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			dismissLoading();
		}
	};

	/**
	 * Same as priceTrendCallback, but fills only the return map.
	 */
	ResponseCallback returnTrendCallback = new ResponseCallback() {

		@Override
		public void onLoading(long count, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(JSONObject res) {
			dismissLoading();
			PriceTrendEntity priceTrendEntity = (PriceTrendEntity) new JsonHelper<PriceTrendEntity>()
					.parseJson(res.toString(), PriceTrendEntity.class);
			if (priceTrendEntity.success) {
				storePriceMaps(null, priceTrendEntity.result.flights);
			}
		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			dismissLoading();
		}
	};

	/**
	 * A null list skips its map, which lets each callback fill only its own map. Each flight
	 * becomes an entry keyed by flightDate, with salePrice turned into a string by concatenation;
	 * a later entry for the same date overwrites an earlier one.
	 */
	private void storePriceMaps(List<PriceTrendEntity.FlightBean> queryFlights,
			List<PriceTrendEntity.FlightBean> returnFlights) {
		if (queryFlights != null) {
			for (int i = 0; i < queryFlights.size(); i++) {
				priceMap.put(queryFlights.get(i).flightDate, ""
						+ queryFlights.get(i).salePrice);
			}
		}
		if (returnFlights != null) {
			for (int i = 0; i < returnFlights.size(); i++) {
				returnPriceMap.put(returnFlights.get(i).flightDate, ""
						+ returnFlights.get(i).salePrice);
			}
		}
	}
}
