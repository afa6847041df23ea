/*
 * Shows one flight's live status and lets the user follow or unfollow it, start check-in, search
 * tickets on the same route or reserve luggage service. The launching intent's integer extra "tag"
 * picks the data source: 100 carries a DynamicFlight and 101 a DynamicFocusFlight from the
 * followed-flights list, and fillFlightData copies whichever one arrives into the views during
 * initView. Follow and unfollow requests post with this activity as callback, so onSuccess tells
 * their replies apart through the refreshing and cancelled flags. The ticket search posts to its
 * own searchCallback instead. Leaving through the return icon or the back key sets result code 10
 * with a non-null Intent before finishing.
 */
package net.brinetia.fzair.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;

import app.http.ResponseCallback;

import net.brinetia.fzair.R;
import net.brinetia.fzair.air.QueryListActivity;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.DynamicFlight;
import net.brinetia.fzair.bean.DynamicFocusFlight;
import net.brinetia.fzair.business.luggage.LuggageReserveActivity;
import net.brinetia.fzair.checkin.CheckinMainActivity;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 航班动态详情
 * 
 */
public class DynamicDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Both start as empty objects so they are never null; fillFlightData replaces only the one
	 * that matches tag.
	 */
	private DynamicFlight dynamicFlight = new DynamicFlight();
	private DynamicFocusFlight focusFlight = new DynamicFocusFlight();

	private LinearLayout focusItemLayout;
	private TextView flightNoText;
	private TextView statusText;
	private TextView plannedDepartureText;
	private TextView actualDepartureText;
	private TextView orgAirportText;
	private TextView plannedArrivalText;
	private TextView actualArrivalText;
	private TextView dstAirportText;

	// 返回图片按钮
	private ImageView returnImage;

	// 添加关注
	private Button focusButton;

	// 我要值机
	private LinearLayout checkinLayout;
	// 我要订票
	private LinearLayout reserveTicketLayout;
	// 预约行李服务
	private LinearLayout luggageLayout;

	/**
	 * Either 100 or 101 from the intent; every method that branches on it handles only these two
	 * values.
	 */
	private int tag;
	/**
	 * City names copied from whichever flight was passed in, reused by the follow request and the
	 * ticket search.
	 */
	private String startCity;
	private String arrCity;
	private RelativeLayout topBarLayout;

	/**
	 * Used only for tag 101: true after an unfollow succeeded, so the button's next click
	 * re-follows instead of unfollowing.
	 */
	private boolean cancelled = false;
	/**
	 * Tells onSuccess how to read a successful reply: true copies a flight-status result into the
	 * time and airport views, false treats it as a follow or unfollow reply.
	 */
	private boolean refreshing = false;
	private TextView flightLineText;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_dynamic_flight_detail2;
	}

	@Override
	protected void initView() {
		bindViews();
	}

	/**
	 * Looks up every view, registers this activity as click listener on the five clickable views,
	 * then fills them; fillFlightData has to run after the lookups because it writes into these
	 * fields.
	 */
	private void bindViews() {
		flightLineText = (TextView) findViewById(R.id.tv_flight_line);
		focusItemLayout = (LinearLayout) findViewById(R.id.lt_focus_item);
		flightNoText = (TextView) findViewById(R.id.flight_No);
		// 航班状态
		statusText = (TextView) findViewById(R.id.tv_status);

		// 计划出发时间
		plannedDepartureText = (TextView) findViewById(R.id.tv_plan_org_time);
		// 实际出发时间
		actualDepartureText = (TextView) findViewById(R.id.tv_act_org_time);
		// 出发地点
		orgAirportText = (TextView) findViewById(R.id.tv_org_airport);
		// 计划到达时间
		plannedArrivalText = (TextView) findViewById(R.id.tv_plan_dst_time);
		// 实际到达时间
		actualArrivalText = (TextView) findViewById(R.id.tv_act_dst_time);
		// 到达地点
		dstAirportText = (TextView) findViewById(R.id.tv_dst_airport);

		// 返回图片按钮
		returnImage = (ImageView) findViewById(R.id.img_return);

		focusButton = (Button) findViewById(R.id.btn_focus);

		// 我要值机线性布局
		checkinLayout = (LinearLayout) findViewById(R.id.lt_checkin);
		// 我要订票线性布局
		reserveTicketLayout = (LinearLayout) findViewById(R.id.lt_reserve_air_ticket);
		// 预约行李线性布局
		luggageLayout = (LinearLayout) findViewById(R.id.lt_luggage_service);
		topBarLayout = (RelativeLayout) findViewById(R.id.rlt_topbar);

		focusButton.setOnClickListener(this);
		returnImage.setOnClickListener(this);
		checkinLayout.setOnClickListener(this);
		reserveTicketLayout.setOnClickListener(this);
		luggageLayout.setOnClickListener(this);

		fillFlightData();
	}

	/**
	 * Both branches show the same fields and differ only in getter names; tag 101 also relabels
	 * the button as unfollow because that flight is already followed.
	 */
	private void fillFlightData() {
		Bundle extras = getIntent().getExtras();
		tag = extras.getInt("tag");
		if (tag == 100) {
			dynamicFlight = (DynamicFlight) extras.getSerializable("flight");
			flightNoText.setText(dynamicFlight.getFlightNo());
			// Turns a yyyy-MM-dd date into MM/dd: dashes become slashes, then substring(5) drops
			// the four-digit year and its separator. The short date prefixes only the actual
			// times; the scheduled times are shown as they arrive.
			String flightDate = dynamicFlight.getFlightDate()
					.replace("-", "/").substring(5);
			flightLineText.setText(dynamicFlight.getOrgCity() + "--"
					+ dynamicFlight.getDstCity());
			orgAirportText.setText(dynamicFlight.getOrgAirport());
			dstAirportText.setText(dynamicFlight.getDstAirport());
			startCity = dynamicFlight.getOrgCity();
			arrCity = dynamicFlight.getDstCity();
			flightNoText.setText(dynamicFlight.getFlightNo());
			// 计划出发时间
			plannedDepartureText.setText(dynamicFlight
					.getScheduledDepartureTime());
			actualDepartureText.setText(flightDate + " "
					+ dynamicFlight.getActualDepartureTime());
			plannedArrivalText
					.setText(dynamicFlight.getScheduledArriveTime());
			actualArrivalText.setText(flightDate + " "
					+ dynamicFlight.getActualArriveTime());
			// Four status labels pick a text colour and background; the comparison ignores
			// surrounding spaces, and any other status keeps the layout's default style while its
			// text is still shown.
			String status = dynamicFlight.getStatus();
			if (status.trim().equals("计划")) {
				statusText.setTextColor(this.getResources().getColor(
						R.color.redtext));
				statusText
						.setBackgroundResource(R.drawable.bg_stroke_cornor_red);
			} else if (status.trim().equals("到达")) {
				statusText.setTextColor(this.getResources().getColor(
						R.color.white));
				statusText.setBackgroundResource(R.drawable.bg_cornor_green);
			} else if (status.trim().equals("取消")) {
				statusText.setTextColor(this.getResources().getColor(
						R.color.white));
				statusText
						.setBackgroundResource(R.drawable.bg_solid_corner_red_2);
			} else if (status.trim().equals("起飞")) {
				statusText.setTextColor(this.getResources().getColor(
						R.color.text_dark_blue));
				statusText.setBackgroundResource(R.drawable.bg_stroke_cornor_blue);
			}
			statusText.setText(status);
		} else if (tag == 101) {
			focusFlight = (DynamicFocusFlight) extras.getSerializable("flight");
			// The flight came from the followed list, so the first click must unfollow; cancelled
			// stays false until that succeeds.
			focusButton.setText(R.string.cancel_focus);
			String flightDate = focusFlight.getFlightDate()
					.replace("-", "/").substring(5);
			flightLineText.setText(focusFlight.getOrg() + "--"
					+ focusFlight.getDst());
			orgAirportText.setText(focusFlight.getOrgAirport());
			dstAirportText.setText(focusFlight.getDstAirport());
			flightNoText.setText(focusFlight.getFlightNo());
			startCity = focusFlight.getOrg();
			arrCity = focusFlight.getDst();

			plannedDepartureText
					.setText(focusFlight.getScheduledDepartureTime());
			actualDepartureText.setText(flightDate + " "
					+ focusFlight.getActualDepartureTime());
			plannedArrivalText.setText(focusFlight.getScheduledArriveTime());
			actualArrivalText.setText(flightDate + " "
					+ focusFlight.getActualArriveTime());
			String status = focusFlight.getStatus();
			if (status.trim().equals("计划")) {
				statusText.setTextColor(this.getResources().getColor(
						R.color.red_text));
				statusText.setBackgroundResource(R.drawable.bg_stroke_cornor_red);
			} else if (status.trim().equals("到达")) {
				statusText.setTextColor(this.getResources().getColor(
						R.color.white));
				statusText.setBackgroundResource(R.drawable.bg_cornor_green);
			} else if (status.trim().equals("取消")) {
				statusText.setTextColor(this.getResources().getColor(
						R.color.white));
				statusText
						.setBackgroundResource(R.drawable.bg_solid_corner_red_2);
			} else if (status.trim().equals("起飞")) {
				statusText.setTextColor(this.getResources().getColor(
						R.color.text_dark_blue));
				statusText.setBackgroundResource(R.drawable.bg_stroke_cornor_blue);
			}
			statusText.setText(status);
		}
	}

	@Override
	protected void initStatusBar() {
		super.initStatusBar();
		// Needs topBarLayout, which bindViews sets, to be bound by the time this runs.
		statusBar.titleBar(topBarLayout).init();
	}

	/**
	 * 航班动态
	 * 
	 */
	private void queryDynamicFlight() {
		refreshing = true;
		JSONObject json = new JSONObject();
		JsonUtil.putString(json, "flightNO", focusFlight.getFlightNo());
		JsonUtil.putString(json, "flightDate", focusFlight.getFlightDate());
		requestWithLoading().post(this, "FlightAction_dynamic", json);
	}

	/**
	 * 添加关注
	 */
	private void addFocus() {
		refreshing = false;
		JSONObject json = new JSONObject();
		JsonUtil.putString(json, "org", startCity);
		JsonUtil.putString(json, "dst", arrCity);
		// Read back from the view, which both fillFlightData branches fill.
		JsonUtil.putString(json, "flightNo", flightNoText.getText().toString());
		if (tag == 100) {
			JsonUtil.putString(json, "flightDate", dynamicFlight.getFlightDate());
		} else if (tag == 101) {
			JsonUtil.putString(json, "flightDate",  focusFlight.getFlightDate());
		}
		requestWithLoading().post(this, "FlightAction_attent", json);
	}

	/**
	 * 取消关注
	 */
	private void cancelFocus() {
		refreshing = false;
		JSONObject json = new JSONObject();
		JsonUtil.putInt(json, "attentionId", focusFlight.getId());
		CallerLogUtil.logErrorTagged("json", json.toString());
		requestWithLoading().post(this, "FlightAction_cancelAttention", json);

	}

	/**
	 * Only replies with success true change anything; a null or failed reply leaves views and
	 * flags untouched.
	 */
	@Override
	public void onSuccess(JSONObject json) {
		super.onSuccess(json);
		if (json != null) {
			if (JsonUtil.getBoolean(json, "success")) {
				if (refreshing) {
					JSONObject temp = JsonUtil.parseJsonObject(json.toString());
					// Only the first element of the result array is used.
					JSONObject jsonObject = JsonUtil.getJsonObjectAt(
							JsonUtil.getJsonArray(temp, "result"), 0);

					refreshing = false;
					plannedDepartureText.setText(JsonUtil.getString(
							jsonObject, "scheduledDepartureTime"));

					plannedArrivalText.setText(JsonUtil.getString(jsonObject,
							"scheduledArriveTime"));
					actualDepartureText.setText(JsonUtil.getString(jsonObject,
							"actualDepartureTime"));
					actualArrivalText.setText(JsonUtil.getString(jsonObject,
							"actualArriveTime"));
					orgAirportText.setText(JsonUtil.getString(jsonObject,
							"orgAirport"));
					dstAirportText.setText(JsonUtil.getString(jsonObject,
							"dstAirport"));
				} else {
					// With tag 101, cancelled tells which request just succeeded: false means the
					// unfollow went through, so the button becomes a follow button; true means a
					// re-follow went through, so the new record id from the reply is kept for the
					// next unfollow.
					refreshing = true;
					if (tag == 100) {
						ToastUtil.show(this, R.string.focus_success);
						// With tag 100 the button is hidden after one successful follow, so that
						// flight cannot be followed a second time from here.
						focusButton.setVisibility(View.GONE);
					} else if (tag == 101) {
						if (!cancelled) {
							ToastUtil.show(this, R.string.cancel_success);
							focusButton.setTextColor(getResources().getColor(R.color.white));
							focusButton
									.setBackgroundResource(R.drawable.bg_btn_red_stroke_selector);
							focusButton.setText(R.string.focus);
							cancelled = true;
						} else {
							ToastUtil.show(this, R.string.focus_success);
							focusFlight.setId(JsonUtil.getInt(json, "id"));
							focusButton.setText(R.string.cancel_focus);
							focusButton.setTextColor(getResources().getColor(
									R.color.text_normal_dark));
							focusButton.setBackgroundResource(R.drawable.bg_corner_white);
							cancelled = false;
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回图片点击事件
		case R.id.img_return:
			// The followed-flights list refetches whenever its request 200 comes back with
			// non-null data, which this Intent provides.
			setResult(10, new Intent(this, DynamicHomeActivity.class));
			finish();
			break;

		// 添加关注点击事件
		case R.id.btn_focus:
			// Tag 100 can only follow; tag 101 switches between unfollow and re-follow according
			// to cancelled.
			if (tag == 100) {
				addFocus();
			} else if (tag == 101) {
				if (!cancelled)
					cancelFocus();
				else
					addFocus();
			}
			break;
		// 我要值机点击事件
		case R.id.lt_checkin:
			Intent intent = new Intent(DynamicDetailActivity.this,
					CheckinMainActivity.class);
			startActivity(intent);
			break;
		// 我要订票点击事件
		case R.id.lt_reserve_air_ticket:
			searchFlights();
			break;
		// 预约行李服务点击事件
		case R.id.lt_luggage_service:
			IntentUtils
					.startActivity(DynamicDetailActivity.this, LuggageReserveActivity.class, false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same result as the return icon, so leaving by either route refreshes the followed list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(10, new Intent(this, DynamicHomeActivity.class));
			finish();
		}
		return false;
	}

	/**
	 * 查询航班
	 */
	private void searchFlights() {
		JSONObject json = new JSONObject();
		JsonUtil.putString(json, "orgCN", startCity);
		JsonUtil.putString(json, "dstCN", arrCity);
		if (tag == 100) {
			JsonUtil.putString(json, "flightDate",
					dynamicFlight.getFlightDate());
		} else if (tag == 101) {
			JsonUtil.putString(json, "flightDate", focusFlight.getFlightDate());
		}
		JsonUtil.putString(json, "tripType", "OW");
		requestWithLoading().post(searchCallback, "FlightAction_search",
				json);
	}

	ResponseCallback searchCallback = new ResponseCallback() {

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(JSONObject json) {
			// Dismisses the loading dialog first, in both the success and failure callbacks.
			dismissLoading();
			if (json != null) {
				String success = JsonUtil.getString(json, "success");
				// success is first read as a string, so a literal "false" shows the server's
				// errorMsg, and a NON_TOKEN or INVALID_TOKEN code also logs the user out; an empty
				// errorMsg shows nothing.
				if (success.equals("false")) {
					String errorMsg = JsonUtil.getString(json, "errorMsg");
					String errorCode = JsonUtil.getString(json, "errorCode");
					if (!TextUtils.isEmpty(errorMsg)) {
						ToastUtil.show(DynamicDetailActivity.this, errorMsg);
						if (errorCode.equals("NON_TOKEN")
								|| errorCode.equals("INVALID_TOKEN")) {
							logoutAndRedirect();
						}
					}
				} else {
					// Otherwise it is read as a boolean; the result list opens only when flights
					// is a non-empty array, and an empty or missing array shows a no-flights
					// toast.
					boolean successful = JsonUtil.getBoolean(json, "success");
					if (successful) {
						JSONArray array = JsonUtil.getJsonArray(json, "flights");
						if (array != null && array.length() > 0) {
							Intent intent = new Intent(DynamicDetailActivity.this,
									QueryListActivity.class);
							intent.putExtra("json", json.toString());
							intent.putExtra("startCity", startCity);
							intent.putExtra("arrCity", arrCity);
							// Codes and cabin type are passed empty because only city names are
							// known on this screen.
							intent.putExtra("startCityCode", "");
							intent.putExtra("arrCityCode", "");
							intent.putExtra("cabinType", "");
							intent.putExtra("type", "SINGLE");
							DynamicDetailActivity.this.startActivity(intent);
						} else {
							ToastUtil.show(DynamicDetailActivity.this, "暂无航班");
						}
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			dismissLoading();
		}
	};

}
