/*
 * Shows one flight order fetched by orderId and lets the user pay for it through Alipay. bindViews
 * looks up the views and posts an OrderAction_retrieve request. onSuccess routes each reply by the
 * shared isPage flag: a detail reply goes to fillOrderDetail, which fills the one-way or
 * round-trip layout, the status, the fare sums and the passenger list; a payment reply is handed
 * to an Alipay PayTask on a background thread. The pay result comes back to the main thread
 * through mHandler, which shows a toast and, on success, sets result code 2 and closes the screen.
 * A tap on the pay area sets isPage before posting PaymentAction_pay.
 */
package net.brinetia.fzair.my.order;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zennenor.android.custom.CustomListView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import pay.PayResult;
import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.PayPassengerAdapter;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleText;// 标题栏
	/**
	 * After fillOrderDetail runs with at least one segment, only one of singleInfoLayout and
	 * roundInfoLayout is visible, chosen by the segment count.
	 */
	private LinearLayout singleInfoLayout, roundInfoLayout, payLayout;
	private TextView orderNumText, totalPriceText, startDateText, bookDateText,
			startCityText, endCityText, orderStatusText;
	private ImageView roundTripIcon, returnButton;
	private TextView flightNoText, startTimeText, endTimeText,
			startAirportText, endAirportText, departDateText;// 单程
	private TextView outboundFlightNoText, outboundStartTimeText,
			outboundEndTimeText, outboundStartAirportText,
			outboundEndAirportText, outboundDateText;// 去程
	private TextView returnFlightNoText, returnStartTimeText,
			returnEndTimeText, returnStartAirportText, returnEndAirportText,
			returnDateText;// 返程
	private CustomListView passengerListView;
	/**
	 * Passengers in display order, where each top-level passenger is followed by its accompanying
	 * passengers; this same list object is handed to PayPassengerAdapter.
	 */
	private List<AirPassenger> passengers = new ArrayList<AirPassenger>();
	private String orderId;

	/**
	 * This must be set before each request, because onSuccess reads it to tell a detail response
	 * from a payment response. It is set in bindViews and in onClick.
	 */
	private boolean isPage = false; // false 查询订单详情，true 发起支付
	/**
	 * Parsed from orderAllMoney in the detail reply and shown as text in totalPriceText.
	 */
	private BigDecimal totalMoney = new BigDecimal("0");
	/**
	 * Running sums over passenger-segment entries whose status is not "XX": netFare goes into
	 * totalNetFare, and airportTax plus fuelTax go into totalTax. Both start at zero and are only
	 * ever added to.
	 */
	private BigDecimal totalNetFare = new BigDecimal("0");
	private BigDecimal totalTax = new BigDecimal("0");
	/**
	 * Values of Message.what posted to mHandler: MSG_PAY_RESULT carries Alipay's raw result
	 * string, and MSG_ACCOUNT_CHECK carries a value that is only shown in a toast.
	 */
	private static final int MSG_PAY_RESULT = 1;
	private static final int MSG_ACCOUNT_CHECK = 2;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_RESULT:// 支付宝返回码
				// PayResult parses the raw string from PayTask.pay, and only its resultStatus
				// decides the outcome below.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResultStatus();

				// resultStatus 为 9000 表示支付成功
				if (TextUtils.equals(resultInfo, "9000")) {
					Toast.makeText(FlightOrderDetailActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// Result code 2 is the code on which FlightOrderListActivity.onActivityResult
					// reloads its orders.
					FlightOrderDetailActivity.this.setResult(2);
					finish();
				} else {
					// "8000" 表示支付结果确认中
					if (TextUtils.equals(resultInfo, "8000")) {
						Toast.makeText(FlightOrderDetailActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
						// The confirming case closes the screen without setting a result, while
						// the failure branch below leaves it open, so the pay area can be tapped
						// again.
						finish();
					} else {
						// 其他值视为支付失败
						Toast.makeText(FlightOrderDetailActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			case MSG_ACCOUNT_CHECK: // 账户检验结果
				// String concatenation turns a null msg.obj into the text "null".
				Toast.makeText(FlightOrderDetailActivity.this,
						"账户检验结果：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_air_flight_order_detail;
	}

	@Override
	protected void initView() {
		bindViews();
	}

	private void bindViews() {

		titleText = (TextView) findViewById(R.id.tv_top_end_title);
		singleInfoLayout = (LinearLayout) findViewById(R.id.ll_single_info);
		roundInfoLayout = (LinearLayout) findViewById(R.id.ll_round_info);
		payLayout = (LinearLayout) findViewById(R.id.ll_pay_layout);

		orderNumText = (TextView) findViewById(R.id.txt_order_num);
		totalPriceText = (TextView) findViewById(R.id.txt_allprice);
		startDateText = (TextView) findViewById(R.id.txt_start_date);
		bookDateText = (TextView) findViewById(R.id.txt_book_date);
		startCityText = (TextView) findViewById(R.id.txt_start_city);
		endCityText = (TextView) findViewById(R.id.txt_end_city);
		orderStatusText = (TextView) findViewById(R.id.order_status);

		roundTripIcon = (ImageView) findViewById(R.id.img_wangfan);
		returnButton = (ImageView) findViewById(R.id.img_return);
		passengerListView = (CustomListView) findViewById(R.id.pay_passenger_listview);

		// onClick has no case for the title view's id, so a tap on it does nothing.
		titleText.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		returnButton.setOnClickListener(this);

		initFlightViews();
		initReturnViews();

		// orderId comes from the launching Intent's "orderId" extra and is sent with both the
		// detail and the payment request; it is null if the extra is absent.
		orderId = getIntent().getStringExtra("orderId");
		// isPage is cleared before the request so that onSuccess treats the reply as order detail.
		isPage = false;
		requestOrderDetail();
	}

	// 单程航班信息
	private void initFlightViews() {
		flightNoText = (TextView) findViewById(R.id.txt_flightNo);
		startTimeText = (TextView) findViewById(R.id.txt_start_time);
		endTimeText = (TextView) findViewById(R.id.txt_end_time);
		startAirportText = (TextView) findViewById(R.id.txt_start_airport);
		endAirportText = (TextView) findViewById(R.id.txt_end_airport);
		// This lookup uses the same id as startDateText, so both fields refer to one view, and
		// fillOrderDetail writes it twice in the one-way case.
		departDateText = (TextView) findViewById(R.id.txt_start_date);
	}

	// 往返信息
	private void initReturnViews() {
		outboundFlightNoText = (TextView) findViewById(R.id.txt_qu_flightNo);
		outboundStartTimeText = (TextView) findViewById(R.id.txt_qu_start_time);
		outboundEndTimeText = (TextView) findViewById(R.id.txt_qu_end_time);
		outboundStartAirportText = (TextView) findViewById(R.id.txt_start_qu_airport);
		outboundEndAirportText = (TextView) findViewById(R.id.txt_qu_end_airport);
		outboundDateText = (TextView) findViewById(R.id.txt_qu_start_date);
		returnFlightNoText = (TextView) findViewById(R.id.txt_fan_flightNo);
		returnStartTimeText = (TextView) findViewById(R.id.txt_fan_start_time);
		returnEndTimeText = (TextView) findViewById(R.id.txt_fan_end_time);
		returnStartAirportText = (TextView) findViewById(R.id.txt_fan_start_airport);
		returnEndAirportText = (TextView) findViewById(R.id.txt_fan_end_airport);
		returnDateText = (TextView) findViewById(R.id.txt_fan_return_date);
	}

	/**
	 * 查询订单详情
	 */
	private void requestOrderDetail() {
		JSONObject obj = new JSONObject();
		JsonUtil.putString(obj, "orderId", orderId);
		// The reply arrives in onSuccess, which reads it as detail because isPage is false.
		requestWithLoading().post(this, "OrderAction_retrieve", obj);
	}

	/**
	 * 订单支付
	 */
	private void requestPayment() {
		JSONObject obj = new JSONObject();
		JsonUtil.putString(obj, "orderId", orderId);
		// With type WAP_ALIPAY, the reply's result string is passed unchanged to PayTask.pay in
		// onSuccess.
		JsonUtil.putString(obj, "type", "WAP_ALIPAY");
		requestWithLoading().post(this, "PaymentAction_pay", obj);
	}

	@Override
	public void onSuccess(JSONObject jo) {
		super.onSuccess(jo);
		// The success flag is compared as the string "true". Any other value, including a missing
		// flag, closes the screen, whether the reply answered the detail or the payment request.
		if ("true".equals(JsonUtil.getString(jo, "success"))) {
			if (!isPage) {
				// 处理正常信息
				JSONObject info = JsonUtil.getJsonObject(jo, "result");
				fillOrderDetail(info);
			} else {
				try {
					// orderInfo is final so the anonymous Runnable can capture it.
					final String orderInfo = JsonUtil.getString(jo, "result");
					// PayTask.pay blocks until Alipay returns, so it runs on a new thread, and its
					// result reaches the views only through mHandler.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(
									FlightOrderDetailActivity.this);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(orderInfo, true);

							// The Message is handled by the MSG_PAY_RESULT case on the handler's
							// thread.
							Message msg = new Message();
							msg.what = MSG_PAY_RESULT;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};
					// 在子线程中调用支付
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			finish();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void fillOrderDetail(JSONObject jo) {
		orderNumText.setText(JsonUtil.getString(jo, "orderNo"));
		String bookdate = JsonUtil.getString(jo, "createTime");
		try {
			// createTime is expected as "yyyy-MM-dd HH:mm" and is reformatted as "yyyy年MM月dd日". On
			// a ParseException, the raw string is displayed instead.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat ft = new SimpleDateFormat("yyyy年MM月dd日");
			bookdate = ft.format(df.parse(bookdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		bookDateText.setText(bookdate);
		// new BigDecimal keeps the scale of the text, so "1280.00" displays as 1280.00. A
		// non-numeric value throws NumberFormatException, which is not caught here.
		totalMoney = new BigDecimal(JsonUtil.getString(jo, "orderAllMoney"));
		totalPriceText.setText(totalMoney.toString());
		String status = JsonUtil.getString(jo, "status");
		// Only the codes WP, PF and XX have a label; any other code leaves orderStatusText
		// unchanged.
		if (status.equals("WP")) {
			orderStatusText.setText(R.string.wait_pay);
		} else if (status.equals("PF")) {
			orderStatusText.setText(R.string.chupiao);
		} else if (status.equals("XX")) {
			orderStatusText.setText(R.string.cancel_ticket);
		}

		// At most the first two segments are used. A single segment gives the one-way layout, and
		// two or more give the round-trip layout built from entries 0 and 1.
		JSONArray segmentSets = JsonUtil.getJsonArray(jo, "segmentSets");
		if (segmentSets != null && segmentSets.length() > 0) {
			JSONObject segObj = JsonUtil.getJsonObjectAt(segmentSets, 0);

			startCityText.setText(JsonUtil.getString(segObj, "depName"));
			endCityText.setText(JsonUtil.getString(segObj, "arrName"));
			flightNoText.setText(JsonUtil.getString(segObj, "flightNo"));// 航班号
			// depTime is read twice: startDate becomes the long Chinese date, while startTime
			// yields both the day string in date and the clock time, so a time part of 08:30 gives
			// "08:30".
			String startDate = JsonUtil.getString(segObj, "depTime");
			String date = "";
			String startTime = JsonUtil.getString(segObj, "depTime");
			String endTime = JsonUtil.getString(segObj, "arrTime");
			// All four parses share one try block, so the first failure leaves every later value
			// unformatted: date stays empty and the times keep their raw strings.
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				SimpleDateFormat ft = new SimpleDateFormat("yyyy年MM月dd日");
				startDate = ft.format(df.parse(startDate));
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyy-MM-dd");
				date = dayFormat.format(df.parse(startTime));
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
				startTime = timeFormat.format(df.parse(startTime));
				endTime = timeFormat.format(df.parse(endTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Because departDateText and startDateText are one view, the one-way branch below
			// replaces this long date with date, while the round-trip branch keeps it.
			departDateText.setText(startDate);
			if (segmentSets.length() == 1) {
				singleInfoLayout.setVisibility(View.VISIBLE);
				roundInfoLayout.setVisibility(View.GONE);
				roundTripIcon.setBackgroundResource(R.drawable.icon_dc_b);
				startDateText.setText(date);
				startTimeText.setText(startTime);// 出发时间
				endTimeText.setText(endTime);// 到达时间
				startAirportText.setText(JsonUtil.getString(segObj, "depName"));// 出发机场
				endAirportText.setText(JsonUtil.getString(segObj, "arrName"));// 到达机场
			} else {
				// The second segment is taken as the return leg.
				JSONObject toSegObj = JsonUtil.getJsonObjectAt(segmentSets, 1);
				singleInfoLayout.setVisibility(View.GONE);
				roundInfoLayout.setVisibility(View.VISIBLE);
				roundTripIcon.setBackgroundResource(R.drawable.icon_wf_b);

				// Parsing stops at the first failure. If depTime fails, returnStartTime and
				// returnEndTime keep their raw strings and returnDate stays empty.
				String returnStartTime = JsonUtil.getString(toSegObj, "depTime");
				String returnEndTime = JsonUtil.getString(toSegObj, "arrTime");
				String returnDate = "";
				try {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
					returnStartTime = timeFormat.format(df.parse(returnStartTime));
					SimpleDateFormat dayFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					returnDate = dayFormat.format(df.parse(JsonUtil.getString(toSegObj,
							"depTime")));
					returnEndTime = timeFormat.format(df.parse(returnEndTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The outbound row reuses the first segment's times and day string, already
				// formatted above.
				outboundFlightNoText.setText(JsonUtil.getString(segObj,
						"flightNo"));
				outboundStartTimeText.setText(startTime);
				outboundEndTimeText.setText(endTime);
				outboundStartAirportText.setText(JsonUtil.getString(segObj,
						"depName"));
				outboundEndAirportText.setText(JsonUtil.getString(segObj,
						"arrName"));
				outboundDateText.setText(date);

				returnFlightNoText.setText(JsonUtil
						.getString(toSegObj, "flightNo"));
				returnStartTimeText.setText(returnStartTime);
				returnEndTimeText.setText(returnEndTime);
				returnStartAirportText.setText(JsonUtil.getString(toSegObj,
						"depName"));
				returnEndAirportText.setText(JsonUtil.getString(toSegObj,
						"arrName"));
				returnDateText.setText(returnDate);

			}
		}

		JSONArray passengerSets = JsonUtil.getJsonArray(jo, "passengerSets");
		for (int i = 0; i < passengerSets.length(); i++) {
			JSONObject obj = JsonUtil.getJsonObjectAt(passengerSets, i);
			JSONArray temBunks = JsonUtil
					.getJsonArray(obj, "passengerSegmentSet");
			for (int j = 0; j < temBunks.length(); j++) {
				JSONObject bunk = JsonUtil.getJsonObjectAt(temBunks, j);
				BigDecimal temFare = new BigDecimal("0");
				// Entries with status "XX" add nothing. For example, two live entries with netFare
				// 500 and 600, each with airportTax 50 and fuelTax 20, add 1100 to totalNetFare
				// and 140 to totalTax.
				if (!"XX".equals(JsonUtil.getString(bunk, "status"))) {
					BigDecimal netFare = new BigDecimal(JsonUtil.getString(
							bunk, "netFare"));
					BigDecimal airportTax = new BigDecimal(JsonUtil.getString(
							bunk, "airportTax"));
					BigDecimal fuelTax = new BigDecimal(JsonUtil.getString(
							bunk, "fuelTax"));
					totalNetFare = totalNetFare.add(netFare);
					totalTax = totalTax.add(airportTax).add(fuelTax);
				}
			}
			// Accompanying passengers' segment entries are summed by the same "XX" rule as the
			// parent's own entries.
			JSONArray accompanyingPassengers = JsonUtil.getJsonArray(obj,
					"accompanyingPassengerSet");
			if (accompanyingPassengers != null && accompanyingPassengers.length() > 0) {
				for (int k = 0; k < accompanyingPassengers.length(); k++) {
					JSONArray childBunks = JsonUtil.getJsonArray(
							JsonUtil.getJsonObjectAt(accompanyingPassengers, k),
							"passengerSegmentSet");
					for (int j = 0; j < childBunks.length(); j++) {
						JSONObject bunk = JsonUtil.getJsonObjectAt(childBunks, j);
						if (!"XX".equals(JsonUtil.getString(bunk, "status"))) {
							BigDecimal netFare = new BigDecimal(
									JsonUtil.getString(bunk, "netFare"));
							BigDecimal airportTax = new BigDecimal(
									JsonUtil.getString(bunk, "airportTax"));
							BigDecimal fuelTax = new BigDecimal(
									JsonUtil.getString(bunk, "fuelTax"));
							totalNetFare = totalNetFare.add(netFare);
							totalTax = totalTax.add(airportTax).add(fuelTax);
						}
					}
				}
			}
		}
		// This second pass over passengerSets builds the display rows rather than the sums.
		JSONArray parent = JsonUtil.getJsonArray(jo, "passengerSets");
		if (parent != null && parent.length() > 0) {
			for (int i = 0; i < parent.length(); i++) {
				JSONObject pasObj = JsonUtil.getJsonObjectAt(parent, i);
				AirPassenger parentPassenger = new AirPassenger();
				String cardType = JsonUtil
						.getString(pasObj, "certificateType");
				String passengerType = JsonUtil.getString(pasObj,
						"passengerType");
				parentPassenger.setName(JsonUtil.getString(pasObj, "name"));
				parentPassenger.setCertificateType(cardType);
				parentPassenger.setCertificateNo(JsonUtil.getString(pasObj,
						"certificateNo"));
				parentPassenger.setBirthday(JsonUtil.getString(pasObj,
						"birthday"));
				parentPassenger.setPassengerType(passengerType);
				// The parent is added before its accompanying passengers, so each parent's child
				// rows follow it directly in the list.
				passengers.add(parentPassenger);

				JSONArray childSet = JsonUtil.getJsonArray(pasObj,
						"accompanyingPassengerSet");
				if (childSet != null && childSet.length() > 0) {
					for (int j = 0; j < childSet.length(); j++) {
						JSONObject childObj = JsonUtil.getJsonObjectAt(
								childSet, j);
						AirPassenger child = new AirPassenger();
						child.setName(JsonUtil.getString(childObj, "name"));
						child.setCertificateNo(JsonUtil.getString(childObj,
								"certificateNo"));
						child.setCertificateType(JsonUtil.getString(childObj,
								"certificateType"));
						child.setBirthday(JsonUtil.getString(childObj,
								"birthday"));
						child.setPassengerType(JsonUtil.getString(childObj,
								"passengerType"));
						passengers.add(child);
					}
				}
			}
			// An adapter is created and attached only when passengerSets has at least one entry;
			// otherwise the list view keeps whatever adapter it had.
			PayPassengerAdapter newPassengerAdapter = new PayPassengerAdapter(
					FlightOrderDetailActivity.this, passengers);
			passengerListView.setAdapter(newPassengerAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			this.finish();
			break;
		case R.id.ll_pay_layout:
			// isPage is set before the request so that onSuccess treats the reply as a payment
			// order string. It is not cleared afterwards.
			isPage = true;
			requestPayment();
			break;
		}
	}
}
