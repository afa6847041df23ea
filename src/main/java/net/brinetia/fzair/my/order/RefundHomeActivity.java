/*
 * Shows one flight order, loaded by its id, and lets the user start a refund for it. initView
 * binds the views, reads "orderId" from the launching intent and posts an "OrderAction_retrieve"
 * request. onSuccess handles the response: it fills the order header, either the one-way or the
 * round-trip panel, and the passenger list. The refund button opens ApplyRefundActivity with the
 * same order id; when that screen returns result code 100, the fare totals are zeroed and the
 * request runs again. The passengers list and the BigDecimal totals are shared state that each
 * response rewrites or adds to.
 */
package net.brinetia.fzair.my.order;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.custom.CustomListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.PayPassengerAdapter;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退票首页
 */
public class RefundHomeActivity extends BaseActivity implements View.OnClickListener{

	private ImageView returnImage,tripIcon;//返回、单程/往返图标
	private LinearLayout singleInfoLayout,roundInfoLayout;//信息布局(单程，往返)
	private TextView titleView,totalPriceText,orderNumText,stateText,startCityText,endCityText
		,orderDateText,quEndAirportText;//去程到达机场
	/* 单程信息 */
	private TextView flightNoText,startTimeText,startAirportText,endTimeText,endAirportText,startDateText;
	/* 往返信息 */
	private TextView quFlightNoText,quStartTimeText, quStartAirportText,quEndTimeText,quStartDateText,
		fanReturnDateText,fanFlightNoText,fanStartTimeText,fanStartAirportText,fanEndTimeText,fanEndAirportText;

	private CustomListView passengerListView;//乘机人列表
	private PayPassengerAdapter passengerAdapter;
	private Button refundButton;//申请退票按钮
	private String orderId;//订单id

	/**
	 * Rebuilt by fillPassengers on every successful response and handed to the adapter. It is
	 * cleared first, so a reload does not duplicate entries.
	 */
	private List<AirPassenger> passengers = new ArrayList<AirPassenger>(); //乘机人列表
	/**
	 * Sum of netFare over every segment whose status is not "XX", for main and accompanying
	 * passengers alike. onSuccess only adds to it, so it must be zeroed before any reload.
	 */
	private BigDecimal totalNetFare = new BigDecimal("0");//总的票面价
	/**
	 * Built the same way as totalNetFare, but each counted segment adds its airportTax plus its
	 * fuelTax.
	 */
	private BigDecimal totalTaxFare = new BigDecimal("0");//总的机建加燃油
	/**
	 * Overwritten, not accumulated, from "orderAllMoney" on each response, so a reload needs no
	 * reset for it.
	 */
	private BigDecimal totalMoney = new BigDecimal("0");

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_flight_refund;
	}

	@Override
	protected void initView() {
		//初始化布局
		bindViews();
		//获取传递的信息条目
		Intent intent = getIntent();
		// Sent unchanged in the detail request and forwarded to the refund screen; a launcher that
		// sets no extra leaves it null.
		orderId = intent.getStringExtra("orderId");
		//获取订单详情
		loadOrderDetail();
	}

	private void bindViews(){
		//初始化布局和数据
		returnImage = (ImageView) findViewById(R.id.img_return);
		titleView = (TextView) findViewById(R.id.tv_top_end_title);//用此字段控制隐藏与显示
		totalPriceText = (TextView) findViewById(R.id.txt_allprice);
		orderNumText = (TextView) findViewById(R.id.txt_order_num);
		stateText = (TextView) findViewById(R.id.txt_state);
		startCityText = (TextView) findViewById(R.id.txt_start_city);
		endCityText = (TextView) findViewById(R.id.txt_end_city);

		tripIcon = (ImageView) findViewById(R.id.img_wangfan);

		orderDateText = (TextView) findViewById(R.id.txt_order_date);
		//单程信息部分
		singleInfoLayout = (LinearLayout) findViewById(R.id.ll_single_info);
		flightNoText = (TextView) findViewById(R.id.txt_flightNo);
		startTimeText = (TextView) findViewById(R.id.txt_start_time);
		startAirportText = (TextView) findViewById(R.id.txt_start_airport);
		endTimeText = (TextView) findViewById(R.id.txt_end_time);
		endAirportText = (TextView) findViewById(R.id.txt_end_airport);
		startDateText = (TextView) findViewById(R.id.txt_start_date);
		//往返程信息部分
		roundInfoLayout = (LinearLayout) findViewById(R.id.ll_round_info);
		quFlightNoText = (TextView) findViewById(R.id.txt_qu_flightNo);
		quStartTimeText = (TextView) findViewById(R.id.txt_qu_start_time);
		quStartAirportText = (TextView) findViewById(R.id.txt_qu_start_airport);
		quEndTimeText = (TextView) findViewById(R.id.txt_qu_end_time);
		quEndAirportText = (TextView) findViewById(R.id.txt_qu_end_airport);
		quStartDateText = (TextView) findViewById(R.id.txt_qu_start_date);
		//返程部分
		fanReturnDateText = (TextView) findViewById(R.id.txt_fan_return_date);
		fanFlightNoText = (TextView) findViewById(R.id.txt_fan_flightNo);
		fanStartTimeText = (TextView) findViewById(R.id.txt_fan_start_time);
		fanStartAirportText = (TextView) findViewById(R.id.txt_fan_start_airport);
		fanEndTimeText = (TextView) findViewById(R.id.txt_fan_end_time);
		fanEndAirportText = (TextView) findViewById(R.id.txt_fan_end_airport);

		passengerListView = (CustomListView) findViewById(R.id.pay_passenger_listview);
		refundButton = (Button) findViewById(R.id.btn_refund);
		refundButton.setOnClickListener(this);

		//设置监听事件
		returnImage.setOnClickListener(this);
		// This id has no case in onClick, so a click on it falls to the default branch and does
		// nothing.
		titleView.setOnClickListener(this);//没用
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_return:
				finish();
				break;
			case R.id.btn_refund:
				Intent limitIntent = new Intent(RefundHomeActivity.this, ApplyRefundActivity.class);
				limitIntent.putExtra("orderId",orderId);
				// Request code 1 is not checked in onActivityResult, which reacts only to result
				// code 100.
				startActivityForResult(limitIntent, 1);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 100 triggers a reload. The two totals are reset first because onSuccess adds
		// to them: a single net fare of 500 would read 1000 after a second load without the reset.
		if (resultCode==100){
			totalTaxFare = new BigDecimal("0");
			totalNetFare = new BigDecimal("0");
			loadOrderDetail();
		}
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		// The response is processed only when "success" is the exact string "true"; any other
		// value leaves the screen as it was.
		if (JsonUtil.getString(response, "success").equals("true")) {
			JSONObject orderinfo = JsonUtil.getJsonObject(response, "result");

			orderNumText.setText(JsonUtil.getString(orderinfo, "orderNo"));

			String state = JsonUtil.getString(orderinfo, "status");
			String datetime =JsonUtil.getString(orderinfo, "createTime");
			// Only the text before the first space of createTime is shown. For a value of the form
			// "D T", the screen shows "D".
			String[] strings = datetime.split(" ");
			orderDateText.setText(strings[0]);
			// Three status codes have labels; any other code leaves stateText unchanged. "XX" also
			// hides the title view.
			if (state.equals("WP")) {
				stateText.setText(R.string.wait_pay);
			} else if (state.equals("PF")) {
				stateText.setText(R.string.chupiao);
			} else if (state.equals("XX")) {
				stateText.setText(R.string.cancel_ticket);
				titleView.setVisibility(View.GONE);
			}
			//总的订单价目
			totalMoney = new BigDecimal(JsonUtil.getString(orderinfo, "orderAllMoney"));
			totalPriceText.setText(totalMoney.toString());
			JSONArray segmentArray = JsonUtil.getJsonArray(orderinfo, "segmentSets");
			// Exactly one segment selects the one-way panel. Any other count goes to the
			// round-trip branch, which reads the segments at index 0 and 1.
			if (segmentArray.length() ==1) {//单程
				singleInfoLayout.setVisibility(View.VISIBLE);
				roundInfoLayout.setVisibility(View.GONE);
				JSONObject segment = JsonUtil.getJsonObjectAt(segmentArray, 0);
				String startTime = JsonUtil.getString(segment, "depTime");
				// depTime and arrTime are split on spaces: index 0 is shown as the date and index
				// 1 as the time. A value with no space has no index 1 and throws
				// ArrayIndexOutOfBoundsException.
				String[] starttimes = startTime.split(" ");
				String endTime = JsonUtil.getString(segment, "arrTime");
				String[] endtimes = endTime.split(" ");
				startTimeText.setText(starttimes[1]);
				endTimeText.setText(endtimes[1]);
				startDateText.setText(starttimes[0]);
				endCityText.setText(JsonUtil.getString(segment, "arrName"));
				startCityText.setText(JsonUtil.getString(segment, "depName"));
				// In the one-way panel, the airport texts reuse depName and arrName, the same
				// fields as the header cities.
				startAirportText.setText(JsonUtil.getString(segment, "depName"));
				endAirportText.setText(JsonUtil.getString(segment, "arrName"));
				flightNoText.setText(JsonUtil.getString(segment, "flightNo"));
				tripIcon.setImageResource(R.drawable.icon_dc_b);

			} else {//往返
				JSONObject segmentQu = JsonUtil.getJsonObjectAt(segmentArray, 0);
				roundInfoLayout.setVisibility(View.VISIBLE);
				singleInfoLayout.setVisibility(View.GONE);
				String quStartTime = JsonUtil.getString(segmentQu, "depTime");
				String[] quStartTimes = quStartTime.split(" ");
				String quEndTime = JsonUtil.getString(segmentQu, "arrTime");
				String[] quEndTimes = quEndTime.split(" ");
				quStartTimeText.setText(quStartTimes[1]);
				quEndTimeText.setText(quEndTimes[1]);
				quStartDateText.setText(quStartTimes[0]);
				// The header cities come from the outbound segment only; the return segment fills
				// just its own panel.
				endCityText.setText(JsonUtil.getString(segmentQu, "arrName"));
				startCityText.setText(JsonUtil.getString(segmentQu, "depName"));
				quStartAirportText.setText(JsonUtil.getString(segmentQu, "depName"));
				quEndAirportText.setText(JsonUtil.getString(segmentQu, "arrName"));
				quFlightNoText.setText(JsonUtil.getString(segmentQu, "flightNo"));

				// The segment at index 1 is treated as the return leg. Its departure date goes
				// into fanReturnDateText.
				JSONObject segmentFan = JsonUtil.getJsonObjectAt(segmentArray, 1);
				String fanStartTime = JsonUtil.getString(segmentFan, "depTime");
				String[] fanStartTimes = fanStartTime.split(" ");
				String fanEndTime = JsonUtil.getString(segmentFan, "arrTime");
				String[] fanEndTimes = fanEndTime.split(" ");
				fanStartTimeText.setText(fanStartTimes[1]);
				fanEndTimeText.setText(fanEndTimes[1]);
				fanReturnDateText.setText(fanStartTimes[0]);
				fanStartAirportText.setText(JsonUtil.getString(segmentFan, "depName"));
				fanEndAirportText.setText(JsonUtil.getString(segmentFan, "arrName"));
				fanFlightNoText.setText(JsonUtil.getString(segmentFan, "flightNo"));
				tripIcon.setImageResource(R.drawable.icon_wf_b);
			}
			JSONArray passengerSets = JsonUtil.getJsonArray(orderinfo,"passengerSets");

			// The passenger list is rebuilt before the totals loop below; that loop walks the same
			// JSON again and does not use the list.
			fillPassengers(passengerSets);
			for(int i = 0;i<passengerSets.length();i++){
				JSONObject pas = JsonUtil.getJsonObjectAt(passengerSets, i);

				JSONArray segse = JsonUtil.getJsonArray(pas,"passengerSegmentSet");
				for (int j = 0; j < segse.length(); j++) {
					JSONObject seg = JsonUtil.getJsonObjectAt(segse,j);
					String segStatus = JsonUtil.getString(seg, "status");
					// Segments with status "XX" are left out of both totals. Example: two segments
					// with net fares 500 and 400, where the second is "XX", add only 500.
					if(!"XX".equals(segStatus)){
						//netFare机票价格
						BigDecimal netFare = new BigDecimal(JsonUtil.getString(seg, "netFare"));
						BigDecimal airportTax = new BigDecimal(JsonUtil.getString(seg, "airportTax"));
						BigDecimal fuelTax = new BigDecimal(JsonUtil.getString(seg, "fuelTax"));
						// The three BigDecimal values are exact, so the sums carry no rounding.
						totalNetFare = netFare.add(totalNetFare);
						totalTaxFare = totalTaxFare.add(airportTax).add(fuelTax);
					}
				}

				// Accompanying passengers are nested inside each main passenger entry. Their
				// segments are summed by the same "XX" rule.
				JSONArray accArray=JsonUtil.getJsonArray(pas, "accompanyingPassengerSet");
				if(accArray!=null && accArray.length()>0){
					for(int n=0;n<accArray.length();n++){
						JSONObject ac = JsonUtil.getJsonObjectAt(accArray, n);
						JSONArray segsetac=JsonUtil.getJsonArray(ac, "passengerSegmentSet");
						for (int k = 0; k < segsetac.length(); k++) {
							JSONObject seg = JsonUtil.getJsonObjectAt(segsetac, k);

							String segStatus = JsonUtil.getString(seg, "status");
							if(!"XX".equals(segStatus)){
								//netFare机票价格
								BigDecimal netFare = new BigDecimal(JsonUtil.getString(seg, "netFare"));
								BigDecimal airportTax = new BigDecimal(JsonUtil.getString(seg, "airportTax"));
								BigDecimal fuelTax = new BigDecimal(JsonUtil.getString(seg, "fuelTax"));
								totalNetFare = netFare.add(totalNetFare);
								totalTaxFare = totalTaxFare.add(airportTax).add(fuelTax);
							}
						}
					}
				}
				// This block runs once per main passenger, each time over the full list that
				// fillPassengers built. The adapter and the button state therefore end as set by
				// the last pass.
				passengerAdapter = new PayPassengerAdapter(RefundHomeActivity.this, passengers);
				passengerAdapter.setPassengers(passengers);
				passengerListView.setAdapter(passengerAdapter);
				// The refund button is shown when any flight of any listed passenger has status
				// "RR". The break leaves only the inner loop over that passenger's flights.
				boolean isRefund = false;
				for(int m=0;m<passengers.size();m++){
					List<Flight> flightList=passengers.get(m).getFlight();
					for(int j=0;j<flightList.size();j++){
						Flight f = flightList.get(j);
						if("RR".equals(f.getStatus())){
							isRefund = true;
							break;
						}
					}
				}
				if(isRefund){
					refundButton.setVisibility(View.VISIBLE);
				}else{
					refundButton.setVisibility(View.GONE);
				}
			}
		}

	}

	private void fillPassengers(JSONArray passengerSets) {
		// Cleared so that a reload after a refund replaces the list instead of appending to it.
		passengers.clear();
		for (int i = 0; i < passengerSets.length(); i++) {
			AirPassenger passenger;
			List<Flight> flightList;
			flightList = new ArrayList<Flight>();
			JSONObject jsonObject = JsonUtil.getJsonObjectAt(passengerSets, i);
			passenger = new AirPassenger();

			passenger.setName(JsonUtil.getString(jsonObject, "name"));
			passenger.setPassengerType(JsonUtil.getString(jsonObject, "passengerType"));
			passenger.setCertificateNo(JsonUtil.getString(jsonObject, "certificateNo"));
			passenger.setCertificateType(JsonUtil.getString(jsonObject, "certificateType"));
			passenger.setBirthday(JsonUtil.getString(jsonObject, "birthday"));

			JSONArray psgSet = JsonUtil.getJsonArray(jsonObject, "passengerSegmentSet");
			// A main passenger with no segments ends the whole loop. Neither it nor any later
			// passengers or their companions are added.
			if (psgSet == null || psgSet.length() == 0) {
				break;
			}
			for (int j = 0; j < psgSet.length(); j++) {
				JSONObject psg4Set = JsonUtil.getJsonObjectAt(psgSet, j);
				Flight flight = new Flight();
				// The segment id arrives as a string and is parsed. A non-numeric id throws
				// NumberFormatException.
				long id = Long.parseLong(JsonUtil.getString(psg4Set, "id"));
				flight.setFlightId(id);
				// Each segment overwrites the passenger's own flight id, so it ends up holding the
				// id of the last segment.
				passenger.setFlightId(id);
				flight.setFlightNo(JsonUtil.getString(psg4Set, "flightNo"));

				flight.setStatus(JsonUtil.getString(psg4Set, "status"));
				flightList.add(flight);
			}
			passenger.setFlightList(flightList);
			passengers.add(passenger);

			// Companions are appended right after their main passenger. The list order is: a main
			// passenger, its companions, then the next main passenger.
			JSONArray accArray=JsonUtil.getJsonArray(jsonObject, "accompanyingPassengerSet");
			for(int n=0;n<accArray.length();n++){
				AirPassenger passenger2;
				List<Flight> flightList2;
				flightList2 = new ArrayList<Flight>();
				JSONObject ac = JsonUtil.getJsonObjectAt(accArray, n);
				passenger2 = new AirPassenger();

				passenger2.setName(JsonUtil.getString(ac, "name"));
				passenger2.setPassengerType(JsonUtil.getString(ac, "passengerType"));
				passenger2.setCertificateNo(JsonUtil.getString(ac, "certificateNo"));
				passenger2.setCertificateType(JsonUtil.getString(ac, "certificateType"));
				passenger2.setBirthday(JsonUtil.getString(ac, "birthday"));

				JSONArray segsetac=JsonUtil.getJsonArray(ac, "passengerSegmentSet");
				for (int k = 0; k < segsetac.length(); k++) {
					JSONObject psg4Set = JsonUtil.getJsonObjectAt(segsetac, k);
					Flight flight = new Flight();
					// Companion segments set the id only on each Flight, not on the companion
					// passenger itself.
					long id = Long.parseLong(JsonUtil.getString(psg4Set, "id"));
					flight.setFlightId(id);
					flight.setFlightNo(JsonUtil.getString(psg4Set, "flightNo"));
					flight.setStatus(JsonUtil.getString(psg4Set, "status"));
					flightList2.add(flight);
				}
				passenger2.setFlightList(flightList2);
				passengers.add(passenger2);
			}
		}
	}

	/** 获取订单详情 */
	private void loadOrderDetail() {
		// The request body holds just the order id, under the key "orderId".
		JSONObject jsonObject = new JSONObject();
		JsonUtil.putString(jsonObject, "orderId", orderId);
		// The same call serves the first load and every reload after a refund. The response is
		// handled in onSuccess.
		requestWithLoading().post(RefundHomeActivity.this, "OrderAction_retrieve", jsonObject);
	}


}
