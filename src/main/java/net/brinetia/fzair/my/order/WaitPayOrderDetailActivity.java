/*
 * Shows one unpaid flight order loaded from the server and lets the user pay, cancel or leave.
 * initContent binds the views, reads orderId and two flags from the launching intent, and calls
 * retrieveOrder. Both that request and requestPayment post with this activity as callback, so the
 * shared payRequested flag decides what onSuccess does with a reply: it either renders it through
 * showOrderDetail, or hands its payment string to an Alipay PayTask on a worker thread, whose
 * result comes back through payHandler. The pay button goes to PayOrderActivity instead, in
 * one-key mode after a real-name hint dialog. Cancel and back actions pass through confirmation
 * dialogs that share dialogClickListener.
 */
package net.brinetia.fzair.my.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zennenor.android.custom.CustomDialog;
import com.zennenor.android.custom.CustomListView;
import com.lidroid.xutils.exception.HttpException;

import app.http.ResponseCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.MainFragmentActivity;
import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.RefundPassengerAdapter3;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.personal.PersonalInfomationActivity;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import pay.PayResult;

/**
 * 待支付界面
 * 
 */
public class WaitPayOrderDetailActivity extends BaseActivity implements
		OnClickListener {

	private TextView titleText;
	private TextView totalPriceText;
	private TextView orderNumText;
	private ImageView blueQuIcon;
	private TextView stateText;
	private TextView startDateText;
	private TextView startCityText;
	private TextView endCityText;
	private TextView flightNoText;
	private TextView startTimeText;
	private TextView startAirportText;
	private TextView endTimeText;
	private TextView endAirportText;
	private CustomListView passengerList;
	private RelativeLayout passengerToggleLayout;
	private ImageView passengerToggleArrow;
	/**
	 * The name is inverted: false means the outbound passenger list is showing. The first tap
	 * hides it and sets this to true, so the next tap shows it again.
	 */
	private boolean passengerExpanded=false;

	private View returnInfoView;
	private TextView returnStateText;
	private TextView returnStartDateText;
	private TextView returnStartCityText;
	private TextView returnEndCityText;
	private TextView returnFlightNoText;
	private TextView returnStartTimeText;
	private TextView returnStartAirportText;
	private TextView returnEndTimeText;
	private TextView returnEndAirportText;
	private CustomListView returnPassengerList;
	private RelativeLayout returnPassengerToggleLayout;
	private ImageView returnPassengerToggleArrow;
	/**
	 * The same inverted meaning as passengerExpanded, applied to the return-leg passenger list.
	 */
	private boolean returnPassengerExpanded=false;
	private LinearLayout payLayout;
	private RefundPassengerAdapter3 passengerAdapter;// 去
	private RefundPassengerAdapter3 returnPassengerAdapter;// 返
	/**
	 * showPassengers refills this list from the order reply. The return list below gets separate
	 * AirPassenger objects built by legOf, so the rows for the two legs never share one object.
	 */
	private List<AirPassenger> passengers = new ArrayList<AirPassenger>();
	private List<AirPassenger> returnPassengers = new ArrayList<AirPassenger>();
	private String orderId;
	private Button payButton;
	private Button cancelButton;
	/**
	 * The only what code that payHandler acts on from the Alipay thread; the result string travels
	 * in msg.obj.
	 */
	private static final int PAY_RESULT_WHAT = 1;
	private static final int CHECK_ACCOUNT_WHAT = 2;
	/**
	 * totalFare and totalTax are running sums that sumFares adds to; totalTax collects both
	 * airport and fuel tax.
	 */
	private BigDecimal totalFare = new BigDecimal("0");
	private BigDecimal totalTax = new BigDecimal("0");

	/**
	 * Set from the order's orderAllMoney in showOrderDetail. Its toString is passed to
	 * PayOrderActivity as the amount, so it stays zero if the pay button is tapped before the
	 * order reply has arrived.
	 */
	private BigDecimal totalMoney = new BigDecimal("0");
	/**
	 * Insurance unit amount times quantity, computed in showOrderDetail.
	 */
	private BigDecimal insuranceTotal = new BigDecimal("0");
	private TextView contactNameText;
	private TextView contactPhoneText;
	private RelativeLayout contactToggleLayout;
	private LinearLayout contactInfoLayout;
	private ImageView contactToggleArrow;
	/**
	 * Unlike the passenger flags, this one means what it says: true while the contact block is
	 * visible.
	 */
	private boolean contactExpanded = true;
	private CustomDialog payConfirmDialog;

	private CustomDialog cancelOrderDialog;
	private LinearLayout returnLayout;
	private LinearLayout insuranceLayout;
	private TextView insuranceNameText;
	private TextView insurancePriceText;

	/** 标记，是否是从机票支付跳转过来的 */
	private boolean flightPay = false;
	/**
	 * Read from isForOneKey. When true, the pay button opens RealnameHintDialog before going on to
	 * PayOrderActivity.
	 */
	private boolean oneKeyPay=false;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_order_wait_pay;
	}

	@Override
	protected void initView() {
		initContent();
	}

	/**
	 * Only a tap on ll_pay_layout sets this, and nothing sets it back except initContent. So after
	 * such a tap, every successful reply to a request posted with this activity is treated as
	 * payment info.
	 */
	private boolean payRequested = false;

	/**
	 * 初始化页面内容
	 */
	private void initContent() {

		titleText = (TextView) findViewById(R.id.tv_top_end_title);
		totalPriceText = (TextView) findViewById(R.id.txt_allprice);
		orderNumText = (TextView) findViewById(R.id.txt_order_num);
		blueQuIcon = (ImageView) findViewById(R.id.img_blue_qu);
		startDateText = (TextView) findViewById(R.id.txt_start_date);
		stateText = (TextView) findViewById(R.id.txt_state);
		startCityText = (TextView) findViewById(R.id.txt_start_city);
		endCityText = (TextView) findViewById(R.id.txt_end_city);
		flightNoText = (TextView) findViewById(R.id.txt_flightNo);
		startTimeText = (TextView) findViewById(R.id.txt_start_time);
		startAirportText = (TextView) findViewById(R.id.txt_start_airport);
		endTimeText = (TextView) findViewById(R.id.txt_end_time);
		endAirportText = (TextView) findViewById(R.id.txt_end_airport);
		passengerList = (CustomListView) findViewById(R.id.passenger_listview);
		passengerToggleLayout = (RelativeLayout) findViewById(R.id.rl_show_passenger);
		passengerToggleArrow = (ImageView) findViewById(R.id.img_show_passenger);

		// 返程信息
		returnInfoView = findViewById(R.id.include_ll_refund_fan);
		returnStartDateText = (TextView) findViewById(R.id.txt_start_date_fan);
		returnStateText = (TextView) findViewById(R.id.txt_state_fan);
		returnStartCityText = (TextView) findViewById(R.id.txt_start_city_fan);
		returnEndCityText = (TextView) findViewById(R.id.txt_end_city_fan);
		returnFlightNoText = (TextView) findViewById(R.id.txt_flightNo_fan);
		returnStartTimeText = (TextView) findViewById(R.id.txt_start_time_fan);
		returnStartAirportText = (TextView) findViewById(R.id.txt_start_airport_fan);
		returnEndTimeText = (TextView) findViewById(R.id.txt_end_time_fan);
		returnEndAirportText = (TextView) findViewById(R.id.txt_end_airport_fan);
		returnPassengerList = (CustomListView) findViewById(R.id.passenger_listview_fan);
		returnPassengerToggleLayout = (RelativeLayout) findViewById(R.id.rl_show_passenger_fan);
		returnPassengerToggleArrow = (ImageView) findViewById(R.id.img_show_passenger_fan);

		payLayout = (LinearLayout) findViewById(R.id.ll_pay_layout);
		contactNameText = (TextView) findViewById(R.id.tv_contact_name);
		contactPhoneText = (TextView) findViewById(R.id.tv_contact_phone);
		contactToggleLayout = (RelativeLayout) findViewById(R.id.rlt_contact);
		contactInfoLayout = (LinearLayout) findViewById(R.id.lt_contacts_info);
		contactToggleArrow = (ImageView) findViewById(R.id.img_show_contact);
		returnLayout = (LinearLayout) findViewById(R.id.lt_return);
		insuranceLayout = (LinearLayout) findViewById(R.id.lt_insurance);
		insuranceNameText = (TextView) findViewById(R.id.tv_insurance_name);
		insurancePriceText = (TextView) findViewById(R.id.tv_insurance_price);

		// The return section stays hidden until showOrderDetail finds a second flight segment.
		returnInfoView.setVisibility(View.GONE);
		returnLayout.setOnClickListener(this);
		titleText.setOnClickListener(this);
		passengerToggleLayout.setOnClickListener(this);
		returnPassengerToggleLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		contactToggleLayout.setOnClickListener(this);

		Intent intent = getIntent();
		// orderId is the key sent by retrieveOrder, requestPayment and both cancel requests.
		orderId = intent.getStringExtra("orderId");
		//是否是从机票界面跳过来的
		flightPay = intent.getBooleanExtra("isFilghtPay", false);
		//一键出票的订单支付
		oneKeyPay=intent.getBooleanExtra("isForOneKey", false);
		// This must be false before retrieveOrder runs, because that reply arrives in onSuccess
		// and is only shown as order detail while the flag is false.
		payRequested = false;
		retrieveOrder(); // 加载订单信息
		payButton = (Button) findViewById(R.id.bt_pay_order);
		cancelButton = (Button) findViewById(R.id.bt_cancel_order);
		payButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// Handles taps on the activity's own views; dialog buttons go through dialogClickListener
		// instead.
		switch (view.getId()) {
		case R.id.ll_pay_layout:// 支付
			// The flag is set before the request so that its reply, which also lands in onSuccess,
			// starts the Alipay flow.
			payRequested = true;
			// 预支付
			requestPayment();
			break;
		case R.id.rlt_contact:
			// 联系人信息的显示控制
			if (contactExpanded) {
				contactInfoLayout.setVisibility(View.GONE);
				contactExpanded = false;
				contactToggleArrow
						.setImageResource(R.drawable.arrow_down);
			} else {
				contactInfoLayout.setVisibility(View.VISIBLE);
				contactExpanded = true;
				contactToggleArrow
						.setImageResource(R.drawable.arrow_up);
			}

			break;
		case R.id.lt_return:
			// After a ticket purchase the user is asked whether to abandon payment; otherwise the
			// activity just closes.
			if (flightPay) {//机票支付的
				showPayConfirmDialog();
			} else {
				finish();
			}
			break;
		case R.id.bt_pay_order:
			if(oneKeyPay){//一键出票支付流程
				// The dialog offers two paths. Pay goes to PayOrderActivity as in the normal flow.
				// Edit cancels this order on the server and, only on a successful reply, opens
				// PersonalInfomationActivity; a failure is silently ignored and the user stays
				// here.
				RealnameHintDialog realnameHintDialog = new RealnameHintDialog(WaitPayOrderDetailActivity.this, new RealnameHintDialog.OnHintActionListener() {
					
					@Override
					public void onPayClick() {
						// The order number is read back from the TextView that showOrderDetail
						// filled, not from the reply data.
						PayOrderActivity.start(WaitPayOrderDetailActivity.this, orderNumText.getText().toString(), orderId,totalMoney.toString(), true,null);
						finish();
					}
					@Override
					public void onEditClick() {
						JSONObject obj = new JSONObject();
						JsonUtil.putString(obj, "orderId", orderId);
						requestWithLoading().post(new ResponseCallback() {
							
							@Override
							public void onSuccess(JSONObject data) {
								//取消订单请求返回后跳转到个人信息界面
								IntentUtils.startActivity(WaitPayOrderDetailActivity.this,PersonalInfomationActivity.class, true);
							}
							
							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								
							}
							
							@Override
							public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
								
							}
						} , "OrderAction_cancel", obj);
					}
				});
				realnameHintDialog.show();
			}else{
				// The same hand-off as the one-key pay path, made without the hint dialog.
				PayOrderActivity.start(WaitPayOrderDetailActivity.this, orderNumText.getText().toString(),
						orderId, totalMoney.toString(), true,null);
				finish();
			}
			
			break;
		case R.id.bt_cancel_order:
			showCancelOrderDialog();
			break;
		case R.id.rl_show_passenger:
			//出行人点击缩放控制
			if(passengerExpanded){
				passengerList.setVisibility(View.VISIBLE);
				passengerToggleArrow.setImageResource(R.drawable.arrow_up);
			}else{
				passengerList.setVisibility(View.GONE);
				passengerToggleArrow.setImageResource(R.drawable.arrow_down);
			}
			passengerExpanded=passengerExpanded?false:true;
			break;
		case R.id.rl_show_passenger_fan:
			// Mirrors the outbound toggle for the return-leg list, with the same inverted flag.
			if(returnPassengerExpanded){
				returnPassengerList.setVisibility(View.VISIBLE);
				returnPassengerToggleArrow.setImageResource(R.drawable.arrow_up);
			}else{
				returnPassengerList.setVisibility(View.GONE);
				returnPassengerToggleArrow.setImageResource(R.drawable.arrow_down);
			}
			returnPassengerExpanded=returnPassengerExpanded?false:true;
			break;
		default:
			break;
		}

	}

	/**
	 * 订单取消
	 * 
	 * @param orderNo
	 */
	private void cancelOrder(String orderNo) {
		JSONObject requestObj = new JSONObject();
		JsonUtil.putString(requestObj, "orderId", orderNo);
		// A dedicated callback keeps this reply out of the activity's onSuccess, so payRequested
		// has no effect on cancellation.
		requestWithLoading().post(new CancelOrderCallback(),
				"OrderAction_cancel", requestObj);
	}

	/**
	 * 取消订单的响应
	 * 
	 */
	private class CancelOrderCallback implements ResponseCallback {

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public void onSuccess(JSONObject data) {
			// Only the string "true" counts as success; any other reply leaves the screen
			// unchanged with no message.
			String success = JsonUtil.getString(data,
					"success");
			if ("true".equals(success)) {
				ToastUtil.show(getApplication(), "订单取消成功");
				// 延时 1s
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}

	@Override
	public void onSuccess(JSONObject data) {
		// Receives the replies of both OrderAction_retrieveOrder and PaymentAction_pay.
		// payRequested tells them apart.
		super.onSuccess(data);
		String success = JsonUtil.getString(data,
				"success");
		// Any reply whose success field is not "true" closes the activity. That applies to both a
		// failed order load and a failed payment request.
		if ("true".equals(success)) {
			// 请求支付；
			if (payRequested) {
				try {
					// The reply's result field is the order string passed straight to PayTask.pay.
					final String payInfo = JsonUtil.getString(data, "result");
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// pay runs on a new thread, and its result string is posted to
							// payHandler. The toast and finish calls then happen on the main
							// thread that created the handler.
							PayTask alipay = new PayTask(
									WaitPayOrderDetailActivity.this);
							String result = alipay.pay(payInfo, true);

							Message msg = new Message();
							msg.what = PAY_RESULT_WHAT;
							msg.obj = result;
							payHandler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} catch (Exception e) {
					e.printStackTrace();

				}
			} else {
				// 显示订单详情
				JSONObject result = JsonUtil
						.getJsonObject(data, "result");
				showOrderDetail(result);
			}

		} else {
			finish();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_RESULT_WHAT: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 解析支付宝返回的支付结果状态
				String resultStatus = payResult.getResultStatus();
				// 9000 is the one status treated as success. It sets result code 2 for the caller
				// and closes the activity.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(WaitPayOrderDetailActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					setResult(2);
					finish();
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						// For 8000 (payment still being confirmed) the activity closes without
						// setting a result code.
						Toast.makeText(WaitPayOrderDetailActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(WaitPayOrderDetailActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case CHECK_ACCOUNT_WHAT: {
				Toast.makeText(WaitPayOrderDetailActivity.this,
						"账户检验结果：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 显示获取到的订单
	 * 
	 * @param data
	 */
	private void showOrderDetail(JSONObject data) {
		// Any field JsonUtil cannot find is handled however JsonUtil.getString handles it. status
		// is compared with equals below, so it must come back non-null.
		String orderNo = JsonUtil.getString(data,
				"orderNo");
		String status = JsonUtil.getString(data,
				"status");
		String contactName = JsonUtil.getString(data,
				"contactName");
		String contactPhone = JsonUtil.getString(data,
				"contactMobile");
		orderNumText.setText(orderNo);
		contactNameText.setText(contactName);
		contactPhoneText.setText(contactPhone);
		// orderAllMoney must be a plain decimal string such as "1280.00"; BigDecimal rejects
		// anything else with NumberFormatException.
		totalMoney = new BigDecimal(JsonUtil.getString(data,
				"orderAllMoney"));

		totalPriceText.setText("¥" + totalMoney.toString());

		// The return section is hidden again here, so a reply with one segment never shows stale
		// return data.
		returnInfoView.setVisibility(View.GONE);

		// 拿到去程航段
		JSONArray flightSegmentSets = JsonUtil.getJsonArray(data,
				"segmentSets");
		// Maps status codes to labels: WP to wait_pay, PF to chupiao, XX to cancel_ticket. XX also
		// hides the clickable title. Any other code leaves the label as it was.
		if (status.equals("WP")) {
			stateText.setText(R.string.wait_pay);
		} else if (status.equals("PF")) {
			stateText.setText(R.string.chupiao);
		} else if (status.equals("XX")) {
			stateText.setText(R.string.cancel_ticket);
			titleText.setVisibility(View.GONE);
		}

		// Segment 0 is always rendered as the outbound flight, so the reply must carry at least
		// one segment.
		JSONObject flightSegmentData = JsonUtil.getJsonObjectAt(
				flightSegmentSets, 0);
		String startTime = JsonUtil.getString(
				flightSegmentData, "departureTime");
		String endTime = JsonUtil.getString(
				flightSegmentData, "arriveTime");

		// Times are split on a space: index 0 is shown as the date and index 1 as the clock time.
		// A value with no space gives a one-element array, and index 1 would throw.
		String startTimeArray[] = startTime.split(" ");
		String endTimeArray[] = endTime.split(" ");

		startTimeText.setText(startTimeArray[1]);
		endTimeText.setText(endTimeArray[1]);
		startDateText.setText(startTimeArray[0]);
		endCityText.setText(JsonUtil.getString(
				flightSegmentData, "destinationCityCN"));
		startCityText.setText(JsonUtil.getString(
				flightSegmentData, "originCityCN"));
		// 起飞，到达机场及航班号
		startAirportText.setText(JsonUtil.getString(
				flightSegmentData, "depCityCN"));
		endAirportText.setText(JsonUtil.getString(
				flightSegmentData, "arrCityCN"));
		// The flight number is shown with a fixed carrier prefix in front of the number from the
		// reply.
		flightNoText.setText("ExampleAir"
				+ JsonUtil.getString(flightSegmentData,
						"flightNo"));

		JSONArray psgArray = JsonUtil.getJsonArray(data,
				"passengerSets");
		// showPassengers must fill both passenger lists before the adapters below are built from
		// them.
		showPassengers(psgArray);
		passengerAdapter = new RefundPassengerAdapter3(this, passengers);
		passengerAdapter.setPassengers(passengers);
		 this.passengerList.setAdapter(passengerAdapter);

		// A second segment marks a round trip. Segment 1 then fills the return section and its
		// passenger list, and the blue outbound marker is shown.
		if (flightSegmentSets.length() > 1) {
			// 设置显示返程
			returnInfoView.setVisibility(View.VISIBLE);
			blueQuIcon.setVisibility(View.VISIBLE);

			// 增加返程
			if (status.equals("WP")) {
				returnStateText.setText(R.string.wait_pay);
			} else if (status.equals("PF")) {
				returnStateText.setText(R.string.chupiao);
			} else if (status.equals("XX")) {
				returnStateText.setText(R.string.cancel_ticket);
				titleText.setVisibility(View.GONE);
			}

			JSONObject returnFlightData = JsonUtil
					.getJsonObjectAt(flightSegmentSets, 1);
			String returnStartTime = JsonUtil.getString(
					returnFlightData, "departureTime");
			String returnEndTime = JsonUtil
					.getString(returnFlightData, "arriveTime");

			String returnStartTimeArray[] = returnStartTime.split(" ");
			String returnEndTimeArray[] = returnEndTime.split(" ");

			returnStartTimeText.setText(returnStartTimeArray[1]);
			returnEndTimeText.setText(returnEndTimeArray[1]);
			returnStartDateText.setText(returnStartTimeArray[0]);
			returnStartCityText.setText(JsonUtil.getString(
					returnFlightData, "originCityCN"));
			returnEndCityText.setText(JsonUtil.getString(
					returnFlightData, "destinationCityCN"));
			returnStartAirportText.setText(JsonUtil.getString(
					returnFlightData, "depCityCN"));
			returnEndAirportText.setText(JsonUtil.getString(
					returnFlightData, "arrCityCN"));
			returnFlightNoText.setText("ExampleAir"
					+ JsonUtil.getString(returnFlightData,
							"flightNo"));

			returnPassengerAdapter = new RefundPassengerAdapter3(this,
					returnPassengers);
			returnPassengerAdapter.setPassengers(returnPassengers);
			returnPassengerList.setAdapter(returnPassengerAdapter);

		}
		// 保险
		JSONArray productSets = JsonUtil.getJsonArray(data,
				"insureProductSets");
		// Only the first insurance product is read. For example, amount "30" with num "2" gives
		// insuranceTotal 60 and the label "¥30X2".
		JSONObject productObj = JsonUtil
				.getJsonObjectAt(productSets, 0);
		String insCode = JsonUtil.getString(
				productObj, "insureTCode");
		String name = JsonUtil.getString(productObj,
				"insureTName");
		String insPrice = JsonUtil.getString(productObj,
				"amount");
		String num = JsonUtil.getString(productObj, "num");
		// The insurance row and its click listener appear only when the product array exists and
		// is non-empty; otherwise the row is hidden.
		if (productSets != null && productSets.length() != 0) {
			insuranceLayout.setVisibility(View.VISIBLE);
			insuranceLayout.setOnClickListener(this);
			insuranceTotal = new BigDecimal(insPrice)
					.multiply(new BigDecimal(num));

			insuranceNameText.setText(name);
			StringBuffer sb = new StringBuffer();
			sb.append("¥").append(insPrice).append("X").append(num);
			insurancePriceText.setText(sb.toString());

		} else {
			insuranceLayout.setVisibility(View.GONE);
		}

		// The fare totals are computed from the same passenger array used to build the lists.
		sumFares(psgArray);

	}

	// 求总价
	private void sumFares(JSONArray data) {
		// Walks every passenger and accompanying passenger and adds up every segment whose status
		// is not XX. For example, one passenger with segments of netFare 500 and 400, airportTax
		// 50 each and fuelTax 0 adds 900 to totalFare and 100 to totalTax.
		JSONObject psgObj;
		JSONArray psgSegArray;
		JSONArray conStaArray;// 同行人的数组
		JSONObject segObj;
		for (int i = 0; i < data.length(); i++) {
			psgObj = JsonUtil.getJsonObjectAt(data, i);// 乘机人对象
			psgSegArray = JsonUtil.getJsonArray(psgObj,
					"passengerSegmentSet");
			for (int j = 0; j < psgSegArray.length(); j++) {
				segObj = JsonUtil.getJsonObjectAt(psgSegArray,
						j);
				// 当乘机人状态为非取消状态
				if (!"XX".equals(JsonUtil.getString(segObj,
						"status"))) {
					BigDecimal nfare = new BigDecimal(JsonUtil.getString(
							segObj, "netFare"));
					BigDecimal ntax = new BigDecimal(JsonUtil.getString(
							segObj, "airportTax"));
					BigDecimal otax = new BigDecimal(JsonUtil.getString(
							segObj, "fuelTax"));

					// Each sum adds onto the current field value; nothing in this method resets it
					// first.
					totalFare = nfare.add(totalFare);
					totalTax = ntax.add(totalTax).add(otax);

				}

			}
			// 有同行人的时候
			conStaArray = JsonUtil.getJsonArray(psgObj,
					"accompanyingPassengerSet");
			// Accompanying passengers are optional here, so a missing or empty array adds nothing.
			if (conStaArray != null && conStaArray.length() > 0) {
				for (int j = 0; j < conStaArray.length(); j++) {
					JSONObject conPsgObj = JsonUtil.getJsonObjectAt(
							conStaArray, j);

					JSONArray conSegArray = JsonUtil.getJsonArray(
							conPsgObj, "passengerSegmentSet");
					for (int k = 0; k < conSegArray.length(); k++) {
						segObj = JsonUtil.getJsonObjectAt(conSegArray,
								k);
						if (!"XX".equals(JsonUtil.getString(
								segObj, "status"))) {
							BigDecimal nfare = new BigDecimal(JsonUtil
									.getString(segObj, "netFare"));
							BigDecimal ntax = new BigDecimal(JsonUtil
									.getString(segObj, "airportTax"));
							BigDecimal otax = new BigDecimal(JsonUtil
									.getString(segObj, "fuelTax"));
							totalFare = nfare.add(totalFare);
							totalTax = ntax.add(totalTax).add(otax);

						}
					}

				}
			}

		}

	}

	private void showPassengers(JSONArray passengerSets) {

		// Both lists are cleared first, so each order reply rebuilds them from scratch.
		passengers.clear();
		returnPassengers.clear();
		JSONObject passengerObj;
		JSONArray psgSegArray;
		JSONObject psgSegObj;
		JSONArray conStaArray;// 同行人的数组
		// Each main passenger adds one outbound row, plus a return row when there is a second
		// segment. Each accompanying passenger nested under them then adds rows in the same way.
		for (int i = 0, size = passengerSets.length(); i < size; i++) {
			passengerObj = JsonUtil.getJsonObjectAt(passengerSets, i);// 乘机人对象
			AirPassenger psg = new AirPassenger();
			psg.setName(JsonUtil.getString(passengerObj, "name"));
			psg.setPassengerType(JsonUtil.getString(passengerObj, "passengerType"));
			psg.setCertificateNo(JsonUtil.getString(passengerObj, "certificateNo"));
			psg.setCertificateType(JsonUtil.getString(passengerObj, "certificateType"));
			psg.setBirthday(JsonUtil.getString(passengerObj, "birthday"));
			psgSegArray = JsonUtil.getJsonArray(passengerObj,
					"passengerSegmentSet"); // 本人行程
			// break leaves the outer loop, so a passenger with no segments also stops every
			// passenger after it from being listed.
			if (psgSegArray == null|| psgSegArray.length() == 0) {
				break;
			}
			// 本人去程
			psgSegObj = JsonUtil.getJsonObjectAt(psgSegArray, 0);
			// Segment ids must be numeric strings; Long.parseLong throws NumberFormatException
			// otherwise.
			psg.setFlightId(Long.parseLong(JsonUtil.getString(psgSegObj, "id")));
			psg.setStatus(JsonUtil.getString(psgSegObj, "status"));
			psg.setTicketStatus(JsonUtil.getString(psgSegObj, "ticketStatus"));
			psg.setTicketNo(JsonUtil.getString(psgSegObj, "ticketNo"));
			passengers.add(psg);
			// 本人返程，票号取自去程航段
			if (psgSegArray.length() > 1) {
				JSONObject returnSegObj = JsonUtil.getJsonObjectAt(psgSegArray, 1);
				// legOf gives the return row its own object. Setting return-leg status on psg
				// itself would also change the outbound row already added to passengers.
				psg = legOf(passengerObj);
				psg.setFlightId(Long.parseLong(JsonUtil.getString(returnSegObj, "id")));
				psg.setStatus(JsonUtil.getString(returnSegObj, "status"));
				psg.setTicketStatus(JsonUtil.getString(returnSegObj, "ticketStatus"));
				psg.setTicketNo(JsonUtil.getString(psgSegObj, "ticketNo"));
				returnPassengers.add(psg);
			}
			// 同行人
			conStaArray = JsonUtil.getJsonArray(passengerObj,
					"accompanyingPassengerSet");
			for (int j = 0,conStaArraySize=conStaArray.length(); j < conStaArraySize; j++) {
				JSONObject conPsgObj = JsonUtil.getJsonObjectAt(
						conStaArray, j);
				AirPassenger conPsg = new AirPassenger();
				conPsg.setName(JsonUtil.getString(conPsgObj, "name"));
				conPsg.setPassengerType(JsonUtil.getString(conPsgObj, "passengerType"));
				conPsg.setCertificateNo(JsonUtil.getString(conPsgObj, "certificateNo"));
				conPsg.setCertificateType(JsonUtil.getString(conPsgObj, "certificateType"));
				conPsg.setBirthday(JsonUtil.getString(conPsgObj, "birthday"));
				JSONArray conSegArray = JsonUtil.getJsonArray(conPsgObj,
						"passengerSegmentSet");// 同行人行程
				if (conSegArray == null|| conSegArray.length() == 0) {
					// return ends the whole method, so later accompanying passengers and all later
					// main passengers are left off both lists.
					return;
				}
				// 同行人去程，票号取自本人去程航段
				JSONObject conSegObj = JsonUtil.getJsonObjectAt(conSegArray, 0);
				conPsg.setFlightId(Long.parseLong(JsonUtil.getString(conSegObj, "id")));
				conPsg.setStatus(JsonUtil.getString(conSegObj, "status"));
				conPsg.setTicketStatus(JsonUtil.getString(conSegObj, "ticketStatus"));
				conPsg.setTicketNo(JsonUtil.getString(psgSegObj, "ticketNo"));
				passengers.add(conPsg);
				// 同行人返程
				if (conSegArray.length() > 1) {
					conSegObj = JsonUtil.getJsonObjectAt(conSegArray, 1);
					conPsg = legOf(conPsgObj);
					conPsg.setFlightId(Long.parseLong(JsonUtil.getString(conSegObj, "id")));
					conPsg.setStatus(JsonUtil.getString(conSegObj, "status"));
					conPsg.setTicketStatus(JsonUtil.getString(conSegObj, "ticketStatus"));
					conPsg.setTicketNo(JsonUtil.getString(psgSegObj, "ticketNo"));
					returnPassengers.add(conPsg);
				}

			}

		}
	}

	/** A separate passenger object for the return leg, so the outbound row keeps its own state. */
	private AirPassenger legOf(JSONObject p) {
		// Copies only the identity fields; the caller sets the flight id, status and ticket fields
		// for the leg.
		AirPassenger leg = new AirPassenger();
		leg.setName(JsonUtil.getString(p, "name"));
		leg.setPassengerType(JsonUtil.getString(p, "passengerType"));
		leg.setCertificateNo(JsonUtil.getString(p, "certificateNo"));
		leg.setCertificateType(JsonUtil.getString(p, "certificateType"));
		leg.setBirthday(JsonUtil.getString(p, "birthday"));
		return leg;
	}

	/**
	 * 请求订单信息
	 */
	private void retrieveOrder() {
		JSONObject requestObj = new JSONObject();
		JsonUtil.putString(requestObj, "orderId", orderId);
		// The reply reaches onSuccess, where payRequested is still false, so it is rendered by
		// showOrderDetail.
		requestWithLoading().post(this, "OrderAction_retrieveOrder", requestObj);
	}

	/**
	 * 去支付宝付款
	 */
	private void requestPayment() {

		JSONObject requestObj = new JSONObject();
		JsonUtil.putString(requestObj, "orderId", orderId);
		// The type WAP_ALIPAY asks the server for an Alipay order string. onSuccess reads that
		// string from result.
		JsonUtil.putString(requestObj, "type", "WAP_ALIPAY");
		requestWithLoading().post(this, "PaymentAction_pay", requestObj);

	}

	/**
	 * 提示用户是否确定放弃支付
	 */
	private void showPayConfirmDialog() {
		// A new dialog is built on each call and replaces the field, so dialogClickListener
		// dismisses the one most recently shown.
		payConfirmDialog = new CustomDialog(this,
				R.layout.layout_payconfirm_dialog, R.style.normal_theme_dialog);
		TextView cancelPayTextView = (TextView) payConfirmDialog
				.findViewById(R.id.tv_cancel_pay);
		TextView confirmPayTextView = (TextView) payConfirmDialog
				.findViewById(R.id.tv_confirm_pay);
		cancelPayTextView.setOnClickListener(dialogClickListener);
		confirmPayTextView.setOnClickListener(dialogClickListener);
		payConfirmDialog.show();
	}

	/**
	 * 显示取消订单对话框
	 * 
	 */
	private void showCancelOrderDialog() {
		// tv_cancel_order confirms the cancellation and tv_confirm_order just dismisses the
		// dialog, as handled in dialogClickListener.
		cancelOrderDialog = new CustomDialog(this,
				R.layout.layout_ordercacel_dialog, R.style.normal_theme_dialog);
		TextView cancelPayTextView = (TextView) cancelOrderDialog
				.findViewById(R.id.tv_cancel_order);
		TextView confirmPayTextView = (TextView) cancelOrderDialog
				.findViewById(R.id.tv_confirm_order);
		cancelPayTextView.setOnClickListener(dialogClickListener);
		confirmPayTextView.setOnClickListener(dialogClickListener);
		cancelOrderDialog.show();
	}

	/**
	 * 对话框上用户操作，点击事件
	 */
	OnClickListener dialogClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_cancel_order:
				// The dialog is left open while the request runs; a successful cancel closes the
				// activity after 1 s.
				cancelOrder(orderId);// 取消订单
				break;
			case R.id.tv_confirm_order:
				cancelOrderDialog.dismiss();
				break;
			case R.id.tv_cancel_pay:
				// Abandoning payment returns to MainFragmentActivity with FLAG_ACTIVITY_CLEAR_TOP,
				// which removes any activities above an existing instance of it in the task, and
				// then closes this screen.
				payConfirmDialog.dismiss();
				// 跳转到主页面
				Intent intent = new Intent(WaitPayOrderDetailActivity.this,
						MainFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.tv_confirm_pay:
				// Dismissing leaves the user on this screen to keep paying.
				payConfirmDialog.dismiss();
				// 继续支付
				break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击back，提示用户是否放弃支付
			if (event.getRepeatCount() == 0) {
				showPayConfirmDialog();
			}
		}

		return false;
	}

}
