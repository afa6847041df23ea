/*
 * Shows the flight, passenger and chosen luggage for confirmation before payment. start passes a
 * FlightInfo as a serializable extra; initViews binds the views, and populateViews fills them and
 * copies the flight and luggage details into payInfo through fillPayInfo. Tapping the pay button
 * posts a reserve request with the chosen productFareId. onSuccess then opens the payment screen
 * with the returned order and payInfo and closes this screen. Tapping the passenger title shows or
 * hides the passenger details.
 */
package net.brinetia.fzair.business.luggage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.bean.FlightInfoBean.FlightInfo;
import net.brinetia.fzair.bean.FlightInfoBean.SegmentBean;
import net.brinetia.fzair.bean.LuggageOrderDetailBean;
import net.brinetia.fzair.bean.PayInfoDetailBean;
import net.brinetia.fzair.my.order.PayOrderActivity;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;

import org.json.JSONObject;

/**
 * 行李预订，确认预订单信息
 * 
 */
public class LuggageReserveDetailActivity extends BaseHasTopActivity implements
		OnClickListener {
	private TextView fromCityText;
	private TextView fromTimeText;
	private TextView airNoText;
	private TextView startDateText;
	private TextView toCityText;
	private TextView toTimeText;
	private TextView nameText;
	private TextView ticketNoText;
	private TextView luggageWeightText;
	private TextView totalPriceText;
	private TextView certificationNoText;
	private TextView fromAirportText;
	private TextView toAirportText;
	private Button payButton;
	private LinearLayout passengerInfoLayout;
	private RelativeLayout passengerInfoTitleLayout;

	/**
	 * Read in populateViews and reused by requestReserve, which needs its productFareId.
	 */
	private FlightInfo flightInfo;

	// 订单支付信息
	private PayInfoDetailBean payInfo = new PayInfoDetailBean();

	public static void start(Context context, FlightInfo flightInfo) {
		Intent intent = new Intent(context, LuggageReserveDetailActivity.class);
		Bundle bundle = new Bundle();
		// Stored under the key that populateViews reads back; putSerializable requires FlightInfo
		// to be Serializable.
		bundle.putSerializable("flightInfo", flightInfo);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_luggage_reserve_detail;
	}

	@Override
	protected void initViews() {
		fromCityText = (TextView) findViewById(R.id.tv_from_city);
		fromTimeText = (TextView) findViewById(R.id.tv_from_time);
		airNoText = (TextView) findViewById(R.id.tv_air_no);
		startDateText = (TextView) findViewById(R.id.tv_start_date);
		toCityText = (TextView) findViewById(R.id.tv_to_city);
		toTimeText = (TextView) findViewById(R.id.tv_to_time);
		nameText = (TextView) findViewById(R.id.tv_name);
		ticketNoText = (TextView) findViewById(R.id.tv_ticket_no);
		luggageWeightText = (TextView) findViewById(R.id.tv_luggage_weight);
		totalPriceText = (TextView) findViewById(R.id.tv_total_price);
		certificationNoText = (TextView) findViewById(R.id.tv_cerification_no);
		fromAirportText = (TextView) findViewById(R.id.tv_from_airport);
		toAirportText = (TextView) findViewById(R.id.tv_to_airport);
		payButton = (Button) findViewById(R.id.btn_pay_order);
		passengerInfoLayout = (LinearLayout) findViewById(R.id.lt_passenger_info);
		passengerInfoTitleLayout = (RelativeLayout) findViewById(R.id.rlt_passengerinfo_title);
		payButton.setOnClickListener(this);
		passengerInfoTitleLayout.setOnClickListener(this);

		setMiddleTitle("行李预订");

		populateViews();
	}

	/**
	 * 显示
	 */
	private void populateViews() {
		// When the extra is missing, the views keep their layout text and payInfo is not filled.
		flightInfo = (FlightInfo) getIntent().getExtras().getSerializable(
				"flightInfo");

		if (null != flightInfo) {
			SegmentBean segmentInfo = flightInfo.segment;
			fromCityText.setText(segmentInfo.depName);
			startDateText.setText(segmentInfo.flightDate);
			// A missing departure or arrival time is shown as the placeholder "--:--" rather than
			// an empty field.
			if (!TextUtils.isEmpty(segmentInfo.depTime)) {
				fromTimeText.setText(segmentInfo.depTime);
			} else {
				fromTimeText.setText("--:--");
			}

			if (!TextUtils.isEmpty(segmentInfo.arrTime)) {
				toTimeText.setText(segmentInfo.arrTime);
			} else {
				toTimeText.setText("--:--");
			}

			fromAirportText.setText(segmentInfo.depAirportName);
			toAirportText.setText(segmentInfo.arrAirportName);

			airNoText.setText(segmentInfo.flightNo);
			toCityText.setText(segmentInfo.arrName);

			nameText.setText(flightInfo.paxName);
			ticketNoText.setText(flightInfo.ticketNo);
			luggageWeightText.setText(flightInfo.product.productCode);
			// Prefixes the fare with the ¥ sign (U+00A5), so a channleFare of 120 shows as ¥120.
			totalPriceText.setText("\u00a5" + flightInfo.channleFare);
			certificationNoText.setText(flightInfo.idNo);
			fillPayInfo(flightInfo);
		}

	}

	/**
	 * 填充支付必备信息
	 */
	private void fillPayInfo(FlightInfo flightInfo) {
		// Clearing first means the list holds at most the one flight built below, even if this
		// runs again.
		payInfo.flightInfo.clear();
		if (null != flightInfo.segment) {
			Flight flight = new Flight();
			flight.setDepAirport(flightInfo.segment.depAirportName);
			flight.setArrAirport(flightInfo.segment.arrAirportName);
			// Date and time are joined with a space; an empty depTime leaves a trailing space, not
			// the "--:--" placeholder shown on screen.
			flight.setDepartureTime(flightInfo.segment.flightDate + " "
					+ flightInfo.segment.depTime);
			flight.setArriveTime(flightInfo.segment.arrTime);
			payInfo.flightInfo.add(flight);
		}

		// This order has no ticket passengers or fares, so the counts are zeroed and the prices
		// blanked; luggageWeight is the field onSuccess later checks before opening payment.
		payInfo.adultNum = 0;
		payInfo.infNum = 0;
		payInfo.childNum = 0;
		payInfo.adultPrice = "";
		payInfo.childPrice = "";
		payInfo.infPrice = "";
		payInfo.taxPrice = "";
		payInfo.passengerName = "";
		payInfo.changeServicePrice = "";
		payInfo.changeChargePrice = "";
		payInfo.luggageWeight = flightInfo.product.productCode;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_order:
			requestReserve();
			break;
		case R.id.rlt_passengerinfo_title:
			// Each tap flips the details: visible becomes gone, and anything else becomes visible.
			if (passengerInfoLayout.getVisibility() == View.VISIBLE) {
				passengerInfoLayout.setVisibility(View.GONE);
			} else {
				passengerInfoLayout.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 请求预订
	 */
	private void requestReserve() {
		JSONObject object = new JSONObject();
		// Only the product type and the fare id chosen on the selection screen are sent.
		JsonUtil.putString(object, "productType", "LUGGAGE");
		JsonUtil.putString(object, "productFareId", flightInfo.productFareId);
		super.getHttpClient().post(LuggageReserveDetailActivity.this,
				"ExtraOrderAction_reserve", object);
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		JsonHelper<LuggageOrderDetailBean> helper = new JsonHelper<LuggageOrderDetailBean>();
		LuggageOrderDetailBean bean = helper.parseJson(response.toString(),
				LuggageOrderDetailBean.class);
		if (bean != null && bean.success) {
			if (null != bean.result) {
				LuggageOrderDetailBean.LuggageOrderDetail luggageOrder = bean.result;
				// The payment screen opens only when fillPayInfo recorded a luggage weight, but
				// this screen still closes below whenever the reply has a result.
				if (null != payInfo
						&& !TextUtils.isEmpty(payInfo.luggageWeight)) {
					PayOrderActivity.startBusinessOrder(this, luggageOrder.orderNo,
							luggageOrder.orderId, "LUGGAGE",
							luggageOrder.productName, "" + luggageOrder.oderAmount,
							payInfo, luggageOrder.orderId);
				}
				finish();
			}
		}
	}

}
