/*
 * Shows a booked order before payment and starts an Alipay payment for it. initViews finds the
 * views and then calls showOrderInfo, which reads the order id, price and places from Intent
 * extras. showOrderInfo also parses the result JSON into one or two flight legs and a flat
 * passenger list for PayPassengerAdapter. Tapping the Alipay row posts the order id to
 * PaymentAction_pay. onSuccess hands the returned string to PayTask on a worker thread, and
 * payHandler brings the outcome back to the UI thread to report it and then leave or stay. Back
 * presses open a dialog to continue or cancel payment.
 */
package net.brinetia.fzair.air;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zennenor.android.custom.CustomListView;

import logging.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pay.PayResult;
import net.brinetia.fzair.MainFragmentActivity;
import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.PayPassengerAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightPayActivity extends BaseHasTopActivity implements View.OnClickListener {
	// 订单号
	private TextView orderNumView;
	// 小计
	private TextView totalPriceView;
	// 乘机人
	private CustomListView passengerListView;
	// 出发时间
	private TextView startDateView;
	// 出发城市
	private TextView startCityView;
	// 目的地
	private TextView endCityView;
	// 航班号
	private TextView flightNoView;
	// 起飞时间
	private TextView startTimeView;
	// 起飞机场
	private TextView startAirportView;
	// 到达时间
	private TextView endTimeView;
	// 到达机场
	private TextView endAirportView;
	// 乘机人集合
	private List<AirPassenger> passengers = new ArrayList<AirPassenger>();
	// 当前航段
	private JSONObject currentSegment = new JSONObject();

	/**
	 * The Alipay entry row and the two leg panels; showOrderInfo shows one panel and hides the
	 * other.
	 */
	private LinearLayout alipayLayout;
	private LinearLayout singleInfoLayout;
	private LinearLayout roundInfoLayout;

	private TextView returnStartDateView;
	private TextView returnStartCityView;
	private TextView returnEndCityView;
	private TextView goStartTimeView;
	private TextView returnStartTimeView;
	private TextView goEndTimeView;
	private TextView returnEndTimeView;
	private TextView goEndAirportView;
	private TextView returnEndAirportView;
	private TextView goStartAirportView;
	private TextView returnStartAirportView;
	private TextView returnFlightNoView;
	private TextView goFlightNoView;
	private ImageView roundTripIcon;
	

	/**
	 * Message what codes that payHandler switches on.
	 */
	private static final int PAY_RESULT_WHAT = 1;
	private static final int ACCOUNT_CHECK_WHAT = 2;

	@Override
	protected int getLayoutResId() {
		// Sets the page title as a side step of supplying the layout id.
		setTopTitle(R.string.pay_order, -1, false);
		return R.layout.activity_air_flight_pay;
	}

	@Override
	protected void initViews() {
		orderNumView = (TextView) findViewById(R.id.txt_order_num);
		totalPriceView = (TextView) findViewById(R.id.txt_allprice);
		startDateView = (TextView) findViewById(R.id.txt_start_date);
		startCityView = (TextView) findViewById(R.id.txt_start_city);
		endCityView = (TextView) findViewById(R.id.txt_end_city);
		flightNoView = (TextView) findViewById(R.id.txt_flightNo);

		startTimeView = (TextView) findViewById(R.id.txt_start_time);
		startAirportView = (TextView) findViewById(R.id.txt_start_airport);
		endTimeView = (TextView) findViewById(R.id.txt_end_time);
		endAirportView = (TextView) findViewById(R.id.txt_end_airport);

		returnStartDateView = (TextView) findViewById(R.id.txt_start_date_fan);
		returnStartCityView = (TextView) findViewById(R.id.txt_start_city_fan);
		returnEndCityView = (TextView) findViewById(R.id.txt_end_city_fan);

		goFlightNoView = (TextView) findViewById(R.id.txt_qu_flightNo);
		goStartTimeView = (TextView) findViewById(R.id.txt_qu_start_time);
		goStartAirportView = (TextView) findViewById(R.id.txt_qu_start_airport);
		goEndTimeView = (TextView) findViewById(R.id.txt_qu_end_time);
		goEndAirportView = (TextView) findViewById(R.id.txt_qu_end_airport);

		returnFlightNoView = (TextView) findViewById(R.id.txt_fan_flightNo);
		returnStartTimeView = (TextView) findViewById(R.id.txt_fan_start_time);
		returnStartAirportView = (TextView) findViewById(R.id.txt_fan_start_airport);
		returnEndTimeView = (TextView) findViewById(R.id.txt_fan_end_time);
		returnEndAirportView = (TextView) findViewById(R.id.txt_fan_end_airport);

		roundTripIcon = (ImageView) findViewById(R.id.img_wangfan);

		passengerListView = (CustomListView) findViewById(R.id.pay_passenger_listview);
		alipayLayout = (LinearLayout) findViewById(R.id.ll_alipay);
		singleInfoLayout = (LinearLayout) findViewById(R.id.ll_single_info);
		roundInfoLayout = (LinearLayout) findViewById(R.id.ll_round_info);
		alipayLayout.setOnClickListener(this);
		// Must run last, after every view it writes to has been found.
		showOrderInfo();
	}

	private void showOrderInfo() {
		// Saved for requestAlipay, so a payment request carries an id only after this has run.
		orderId = getIntent().getStringExtra("orderId");
		orderNumView.setText(getIntent().getStringExtra("orderNo"));
		totalPriceView.setText(getIntent().getStringExtra("all_price"));
		String startCity = getIntent().getStringExtra("startCity");
		String endCity = getIntent().getStringExtra("endCity");
		String startAirport = getIntent().getStringExtra("startAirport");
		String endAirport = getIntent().getStringExtra("endAirport");
		String result=getIntent().getStringExtra("result");
		startCityView.setText(startCity);
		endCityView.setText(endCity);
		// The result extra carries the order JSON, and both segmentSets and passengerSets are read
		// from it.
		JSONObject resultObject=JsonUtil.parseJsonObject(result);
		JSONArray segmentSetsArray = JsonUtil.getJsonArray(resultObject, "segmentSets");
		// A count of exactly one segment means a one-way trip. Any other count takes the
		// round-trip branch, which reads segments 0 and 1.
		if (segmentSetsArray.length() == 1) {
			// Only the one-way branch sets this icon; the round-trip branch leaves the layout's
			// image as it is.
			roundTripIcon.setImageResource(R.drawable.icon_dc_b);
			singleInfoLayout.setVisibility(View.VISIBLE);
			roundInfoLayout.setVisibility(View.GONE);
			startAirportView.setText(startAirport);
			endAirportView.setText(endAirport);
			currentSegment = JsonUtil.getJsonObjectAt(segmentSetsArray, 0);
			String depTime = JsonUtil.getString(currentSegment, "depTime");
			String arrTime = JsonUtil.getString(currentSegment, "arrTime");
			startDateView.setText(formatTime(depTime, true));
			startTimeView.setText(formatTime(depTime, false));
			endTimeView.setText(formatTime(arrTime, false));
			flightNoView.setText(JsonUtil.getString(currentSegment, "flightNo"));
		} else {// 往返
			singleInfoLayout.setVisibility(View.GONE);
			roundInfoLayout.setVisibility(View.VISIBLE);
			String startAirportFan = getIntent().getStringExtra("startAirportFan");
			String endAirportFan = getIntent().getStringExtra("endAirportFan");
			goStartAirportView.setText(startAirport);
			goEndAirportView.setText(endAirport);
			returnStartAirportView.setText(startAirportFan);
			returnEndAirportView.setText(endAirportFan);
			// The return leg swaps the cities, so it runs from the end city back to the start
			// city.
			returnStartCityView.setText(endCity);
			returnEndCityView.setText(startCity);
			currentSegment = JsonUtil.getJsonObjectAt(segmentSetsArray, 0);
			String depTime = JsonUtil.getString(currentSegment, "depTime");
			String arrTime = JsonUtil.getString(currentSegment, "arrTime");
			startDateView.setText(formatTime(depTime, true));
			goStartTimeView.setText(formatTime(depTime, false));
			goEndTimeView.setText(formatTime(arrTime, false));
			goFlightNoView.setText(JsonUtil.getString(currentSegment, "flightNo"));

			// The second segment is the return leg, and its date fills the return date view.
			JSONObject segmentSet2 = JsonUtil.getJsonObjectAt(segmentSetsArray, 1);
			String depTime2 = JsonUtil.getString(segmentSet2, "depTime");
			String arrTime2 = JsonUtil.getString(segmentSet2, "arrTime");
			returnStartDateView.setText(formatTime(depTime2, true));
			returnStartTimeView.setText(formatTime(depTime2, false));
			returnEndTimeView.setText(formatTime(arrTime2, false));
			returnFlightNoView.setText(JsonUtil.getString(segmentSet2, "flightNo"));

		}

		// Flattened so each passenger is followed directly by their accompanying passengers, which
		// is the order the adapter numbers rows in.
		JSONArray passengerSetsArray = JsonUtil.getJsonArray(resultObject, "passengerSets");
		CallerLogUtil.logErrorWithCaller("===" + passengerSetsArray.toString());
		for (int i = 0; i < passengerSetsArray.length(); i++) {
			JSONObject passengerSet = JsonUtil.getJsonObjectAt(passengerSetsArray, i);
			AirPassenger passenger = new AirPassenger();
			passenger.setName(JsonUtil.getString(passengerSet, "name"));
			passenger.setCertificateType(JsonUtil.getString(passengerSet, "certificateType"));
			passenger.setCertificateNo(JsonUtil.getString(passengerSet, "certificateNo"));
			passenger.setPassengerType(JsonUtil.getString(passengerSet, "passengerType"));
			passengers.add(passenger);
			JSONArray accompanyingPassengerArry = JsonUtil.getJsonArray(passengerSet, "accompanyingPassengerSet");
			// A passenger with no accompanying array, or an empty one, adds nothing more.
			if (accompanyingPassengerArry != null && accompanyingPassengerArry.length() > 0) {
				for (int j = 0; j < accompanyingPassengerArry.length(); j++) {
					JSONObject infoObject = JsonUtil.getJsonObjectAt(accompanyingPassengerArry, j);
					AirPassenger infoPassenger = new AirPassenger();
					infoPassenger.setName(JsonUtil.getString(infoObject, "name"));
					infoPassenger.setCertificateType(JsonUtil.getString(infoObject, "certificateType"));
					infoPassenger.setCertificateNo(JsonUtil.getString(infoObject, "certificateNo"));
					infoPassenger.setPassengerType(JsonUtil.getString(infoObject, "passengerType"));
					passengers.add(infoPassenger);
				}
			}
		}
		// Built once, after passengers has been filled.
		PayPassengerAdapter payPassengerAdapter = new PayPassengerAdapter(this, passengers);
		passengerListView.setAdapter(payPassengerAdapter);
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(String timeStr, boolean isDateView) {
		Date date = new Date();
		if (isDateView) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				date = sdf.parse(timeStr);
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				return sdf.format(date);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				date = sdf2.parse(timeStr);
				sdf2 = new SimpleDateFormat("HH:mm");
				return sdf2.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private String orderId;

	private void requestAlipay() {
		// The payment request body is the saved order id plus a fixed WAP_ALIPAY type.
		JSONObject pasaramObject = new JSONObject();
		JsonUtil.putString(pasaramObject, "orderId", orderId);
		JsonUtil.putString(pasaramObject, "type", "WAP_ALIPAY");

		getHttpClient().post(this, "PaymentAction_pay", pasaramObject);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_alipay:
			requestAlipay();
			break;
		}
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		if (!"true".equals(JsonUtil.getString(response, "success"))) {
			return;
		}
		try {
			// Read before the thread starts, so the runnable captures a final value.
			final String result = JsonUtil.getString(response, "result");
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask对象
					PayTask alipay = new PayTask(FlightPayActivity.this);
					// 调用支付接口，获取支付结果
					String state = alipay.pay(result, true);
					Message msg = new Message();
					msg.what = PAY_RESULT_WHAT;
					msg.obj = state;
					// Posting through payHandler brings the status string back to the handler's
					// thread, where Toasts and navigation can run.
					payHandler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_RESULT_WHAT:
				String resultStr = (String) msg.obj;
				// PayResult parses the raw string that pay returned.
				PayResult payResult = new PayResult(resultStr);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(FlightPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					goHome();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(FlightPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						// A pending result leaves this page, while a failure keeps it open so the
						// user can pay again.
						finish();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(FlightPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			// Nothing shown here sends it.
			case ACCOUNT_CHECK_WHAT:
				// Shows the message object after a fixed label.
				Toast.makeText(FlightPayActivity.this, "账户检验结果：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onBackClick() {
		// The top bar's back button and the hardware back key both lead to the same dialog.
		showExitDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key opens the dialog, so a long press does not stack
		// dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();// 让这个方法来决定
		}
		return false;
	}

	private void showExitDialog() {
		// Continue only dismisses the dialog. Cancel returns to MainFragmentActivity with
		// CLEAR_TOP, which removes activities above an existing instance, and then finishes this
		// page.
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
		exitDialog.setMessage(getResources().getString(R.string.pay_dialog));
		exitDialog.setPositiveButton(getResources().getString(R.string.go_on_pay), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		exitDialog.setNegativeButton(getResources().getString(R.string.cancel_pay), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(FlightPayActivity.this, MainFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		exitDialog.create().show();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Writes a debug line on each pause.
		Logger.debug("pause");
	}
}
