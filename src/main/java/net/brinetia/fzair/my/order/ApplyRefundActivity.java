/*
 * Lets the user request a ticket refund for one order. initViews reads "orderId" from the intent
 * and posts "OrderAction_retrieve". Responses arrive in onSuccess, which branches on requestType,
 * so each request method sets that field before posting. parsePassengers turns the retrieve
 * response into AirPassenger entries shown by RefundApplyAdapter. The user picks a reason through
 * a wheel popup, which reports back in onResult, and marks segments through the adapter's flags.
 * Submit collects the flagged flight ids and posts "TicketAction_refund"; a successful refund
 * returns result code 100 and closes the screen.
 */
package net.brinetia.fzair.my.order;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.constant.AppConstants;

import com.zennenor.android.custom.CustomListView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.RefundApplyAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PopupUtils;
import net.brinetia.fzair.util.ResultCallback;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyRefundActivity extends BaseHasTopActivity implements View.OnClickListener, ResultCallback{

	private TextView refundReasonText;
	private RelativeLayout selectReasonLayout;
	private LinearLayout editReasonLayout;
	private EditText refundReasonEdit;
	private Button submitButton;
	private CustomListView passengerListView;

	/**
	 * The adapter receives this same list object at construction. parsePassengers appends to it
	 * and then passes it to the adapter again through setPassengers.
	 */
	private List<AirPassenger> passengers = new ArrayList<AirPassenger>();
	/**
	 * Index of the chosen reason in AppConstants.CHANGE_REFUND_REASONS. It is passed back to the
	 * wheel popup so the popup opens at the last choice.
	 */
	private int reasonType = 0;
	private RefundApplyAdapter passengerAdapter = new RefundApplyAdapter(this,
			passengers);
	/**
	 * Sent as "refundType" and recomputed in onResult. The default matches reason index 0, so it
	 * is already correct if the user never opens the popup.
	 */
	private String refundType = "UNCONSTRAINT";
	private String orderId;
	// 选中退票的航段id
	private JSONArray passengerIds;
	/**
	 * The preset reason text is sent when no reason is picked. onResult replaces it with the
	 * chosen text, and for the free-text reason submit replaces it with what the user typed.
	 */
	private String remark = "改变行程计划，自愿退票";
	/**
	 * Set to 0 by retrieveOrder and to 1 by requestRefund before each post; onSuccess reads it to
	 * tell the two responses apart.
	 */
	private int requestType;
	/**
	 * depCity and arrCity are taken from the first segment set of the retrieve response. Every
	 * parsed Flight copies them, and the second segment of a two-segment passenger gets them
	 * reversed.
	 */
	private String depCity;
	private String arrCity;

	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.refund, -1, false);
		return R.layout.activity_my_flight_refund_apply;
	}

	@Override
	protected void initViews() {
		bindViews();
		orderId = getIntent().getStringExtra("orderId");
		retrieveOrder();
	}

	/**
	 * 加载界面
	 */
	private void bindViews() {
		passengerListView = (CustomListView) findViewById(R.id.refund_passenger_listview);
		refundReasonText = (TextView) findViewById(R.id.tv_refund_reason);
		selectReasonLayout = (RelativeLayout) findViewById(R.id.rl_select_reason);
		refundReasonEdit = (EditText) findViewById(R.id.edit_refund_reason);
		editReasonLayout = (LinearLayout) findViewById(R.id.ll_edit_reason);
		submitButton = (Button) findViewById(R.id.btn_submit_apply);
		selectReasonLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// 填充退票乘机人列表数据
		passengerListView.setAdapter(passengerAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_select_reason:
			PopupUtils.showWheelPopup(
					ApplyRefundActivity.this,
					this,
					AppConstants.CHANGE_REFUND_REASONS,
					"选择退票原因",
					reasonType,0);
			break;
		case R.id.btn_submit_apply:
			// Rebuilt on every submit, so segments selected in an earlier attempt are not carried
			// over.
			passengerIds = new JSONArray();
			// 拼乘机人id
			for (int i = 0; i < passengers.size(); i++) {
				// A passenger's first segment, and for longer lists also the second, is included
				// only if the adapter has flagged it and its status is "RR". For example, two
				// segments, both flagged, with statuses "RR" and something else, add only the
				// first id. Segments past the second are never checked, and the flight list must
				// not be empty.
				if (passengers.get(i).getFlight().size() == 1) {
					if (passengers.get(i).getFlight().get(0).isFlag()
							&& "RR".equals(passengers.get(i).getFlight().get(0)
									.getStatus())) {
						passengerIds.put(passengers.get(i).getFlight().get(0)
								.getFlightId());
					}
				} else {
					if (passengers.get(i).getFlight().get(0).isFlag()
							&& "RR".equals(passengers.get(i).getFlight().get(0)
									.getStatus())) {
						passengerIds.put(passengers.get(i).getFlight().get(0)
								.getFlightId());
					}
					if (passengers.get(i).getFlight().get(1).isFlag()
							&& "RR".equals(passengers.get(i).getFlight().get(1)
									.getStatus())) {
						passengerIds.put(passengers.get(i).getFlight().get(1)
								.getFlightId());
					}
				}
			}
			// With no qualifying segment, a toast is shown and no request is sent.
			if (passengerIds.length() == 0) {
				Toast.makeText(ApplyRefundActivity.this, "请选择退票人",
						Toast.LENGTH_SHORT).show();
			} else {
				CallerLogUtil.logErrorWithCaller(remark);
				// For the "其他原因" reason, the typed text must be non-empty. It then replaces remark
				// before sending; an empty box shows a prompt instead. Only the exact empty string
				// is rejected, so whitespace-only text passes.
				if (remark.equals("其他原因")) {
					if(!"".equals(refundReasonEdit.getText().toString())){
						remark = refundReasonEdit.getText().toString();
						requestRefund();
					}else{
						ToastUtil.show(ApplyRefundActivity.this, R.string.input_refund_reason);
					}
				} else {
					requestRefund();
				}
			}
			break;
		}
	}

	@Override
	public void onSuccess(JSONObject result) {
		super.onSuccess(result);
		// Nothing happens unless the "success" field reads exactly "true"; any other value,
		// including a failed refund, leaves the screen as it is.
		if(JsonUtil.getString(result, "success").equals("true")){
			if(requestType == 0){
				JSONObject resultObj = JsonUtil.getJsonObject(result, "result");
				JSONArray segmentSets = JsonUtil.getJsonArray(resultObj, "segmentSets");
				// Both branches take the departure and arrival names from the first segment set.
				if(segmentSets.length() == 1){
					JSONObject flightObj = JsonUtil.getJsonObjectAt(segmentSets, 0);
					arrCity = JsonUtil.getString(flightObj, "arrName");
					depCity = JsonUtil.getString(flightObj, "depName");
				}else{
					JSONObject flightObj = JsonUtil.getJsonObjectAt(segmentSets, 0);
					arrCity = JsonUtil.getString(flightObj, "arrName");
					depCity = JsonUtil.getString(flightObj, "depName");
				}
				JSONArray passengerSets = JsonUtil.getJsonArray(resultObj, "passengerSets");
				
				parsePassengers(passengerSets);
			} else if(requestType == 1){
				// On refund success, a toast is shown, result code 100 is returned with an empty
				// intent, and the screen closes.
				if(JsonUtil.getString(result, "success").equals("true")){
					ToastUtil.show(getApplication(), "退票成功");
					setResult(100, new Intent());
					finish();
				}
			}
		}
	}

	/**
	 * Each passenger set becomes one AirPassenger with one or two flights, matching the length of
	 * its passengerSegmentSet; sets of any other length are skipped. Each accompanying passenger
	 * is added as a separate entry right after its main passenger and is parsed with the same
	 * segment count. Ids go through Long.parseLong, so a non-numeric id throws
	 * NumberFormatException. The list is appended to, not cleared, which fits with retrieveOrder
	 * being called once in initViews.
	 */
	private void parsePassengers(JSONArray passengerSets) {
		/**
		 * 填充数据
		 */
		for (int j = 0; j < passengerSets.length(); j++) {
			JSONObject passengersObj = JsonUtil.getJsonObjectAt(passengerSets, j);
			JSONArray passengerSegmentSetArray = JsonUtil.getJsonArray(passengersObj, "passengerSegmentSet");
			JSONArray accompanyingPassengerSet = JsonUtil.getJsonArray(passengersObj, "accompanyingPassengerSet");
			if (passengerSegmentSetArray.length() == 1) {
				AirPassenger airPassenger = new AirPassenger();
				List<Flight> flights = new ArrayList<Flight>();
				Flight flight = new Flight();
				airPassenger.setName(JsonUtil.getString(passengersObj, "name"));
				airPassenger.setPassengerType(JsonUtil.getString(passengersObj, "passengerType"));
				JSONObject passengerSegmentSetObj = JsonUtil.getJsonObjectAt(passengerSegmentSetArray, 0);
				flight.setStatus(JsonUtil.getString(passengerSegmentSetObj, "status"));
				flight.setFlightId(Long.parseLong(JsonUtil.getString(passengerSegmentSetObj, "id")));
				flight.setFlightNo(JsonUtil.getString(passengerSegmentSetObj, "flightNo"));
				flight.setTicketNo(JsonUtil.getString(passengerSegmentSetObj, "ticketNo"));
				flight.setDepCity(depCity);
				flight.setArrCity(arrCity);
				flights.add(flight);
				airPassenger.setFlightList(flights);
				passengers.add(airPassenger);
				
				JSONArray accompanyingPassengerSetArray = JsonUtil.getJsonArray(passengersObj, "accompanyingPassengerSet");
				// Accompanying passengers are optional; a missing or empty array adds nothing.
				if(accompanyingPassengerSetArray != null && accompanyingPassengerSetArray.length() > 0){
					for (int i = 0; i < accompanyingPassengerSetArray.length(); i++) {
						JSONObject essengersObj = JsonUtil.getJsonObjectAt(
								accompanyingPassengerSetArray, i);
						AirPassenger airPassengerAdult = new AirPassenger();
						List<Flight> flightsAdult = new ArrayList<Flight>();
						Flight flightAdult = new Flight();
						airPassengerAdult.setName(JsonUtil.getString(essengersObj, "name"));
						airPassengerAdult.setPassengerType(JsonUtil.getString(
								essengersObj, "passengerType"));
						// An accompanying passenger's single flight comes from its own first
						// segment, with the order-level cities.
						JSONObject passengerSegmentSetObjAdult = JsonUtil.getJsonObjectAt(
								JsonUtil.getJsonArray(essengersObj,
										"passengerSegmentSet"), 0);
						flightAdult.setStatus(JsonUtil.getString(passengerSegmentSetObjAdult,
								"status"));
						flightAdult.setFlightId(Long.parseLong(JsonUtil.getString(
								passengerSegmentSetObjAdult, "id")));
						flightAdult.setFlightNo(JsonUtil.getString(passengerSegmentSetObjAdult,
								"flightNo"));
						flightAdult.setTicketNo(JsonUtil.getString(passengerSegmentSetObjAdult,
								"ticketNo"));
						flightAdult.setDepCity(depCity);
						flightAdult.setArrCity(arrCity);
						flightsAdult.add(flightAdult);
						airPassengerAdult.setFlightList(flightsAdult);
						passengers.add(airPassengerAdult);
					}
				}
			} else if (passengerSegmentSetArray.length() == 2) {
				AirPassenger airPassenger = new AirPassenger();
				List<Flight> flights = new ArrayList<Flight>();
				Flight flight = new Flight();
				Flight infantFlight = new Flight();
				airPassenger.setName(JsonUtil.getString(passengersObj, "name"));
				airPassenger.setPassengerType(JsonUtil.getString(passengersObj, "passengerType"));
				JSONObject passengerSegmentSetObj = JsonUtil.getJsonObjectAt(passengerSegmentSetArray, 0);
				flight.setStatus(JsonUtil.getString(passengerSegmentSetObj, "status"));
				flight.setFlightId(Long.parseLong(JsonUtil.getString(passengerSegmentSetObj, "id")));
				flight.setFlightNo(JsonUtil.getString(passengerSegmentSetObj, "flightNo"));
				flight.setTicketNo(JsonUtil.getString(passengerSegmentSetObj, "ticketNo"));
				flight.setDepCity(depCity);
				flight.setArrCity(arrCity);
				//往返
				JSONObject infantPassengerSegmentSetObj = JsonUtil.getJsonObjectAt(passengerSegmentSetArray, 1);
				infantFlight.setStatus(JsonUtil.getString(infantPassengerSegmentSetObj, "status"));
				infantFlight.setFlightId(Long.parseLong(JsonUtil.getString(infantPassengerSegmentSetObj, "id")));
				infantFlight.setFlightNo(JsonUtil.getString(infantPassengerSegmentSetObj, "flightNo"));
				infantFlight.setTicketNo(JsonUtil.getString(infantPassengerSegmentSetObj, "ticketNo"));
				// The second segment is treated as the return leg, with the cities swapped. For
				// example, with depCity A and arrCity B the first flight is A→B and this one is
				// B→A.
				infantFlight.setDepCity(arrCity);
				infantFlight.setArrCity(depCity);
				
				flights.add(flight);
				flights.add(infantFlight);
				
				airPassenger.setFlightList(flights);
				passengers.add(airPassenger);
				
				JSONArray accompanyingPassengerSetArray = JsonUtil.getJsonArray(passengersObj, "accompanyingPassengerSet");
				if(accompanyingPassengerSetArray != null && accompanyingPassengerSetArray.length() > 0){
					for (int i = 0; i < accompanyingPassengerSet.length(); i++) {
						JSONObject essengersObj = JsonUtil.getJsonObjectAt(
								accompanyingPassengerSetArray, i);
						AirPassenger airPassengerAdult = new AirPassenger();
						List<Flight> flightsAdult = new ArrayList<Flight>();
						Flight flightAdult = new Flight();
						Flight infantFlightAdult = new Flight();
						airPassengerAdult.setName(JsonUtil.getString(essengersObj, "name"));
						airPassengerAdult.setPassengerType(JsonUtil.getString(
								essengersObj, "passengerType"));
						// The second segment of each accompanying passenger is read from this
						// array below, so each such passenger must have at least two segments.
						JSONArray passengerSegmentSet = JsonUtil.getJsonArray(essengersObj, "passengerSegmentSet");
						
						JSONObject passengerSegmentSetObjAdult = JsonUtil.getJsonObjectAt(
								JsonUtil.getJsonArray(essengersObj,
										"passengerSegmentSet"), 0);
						flightAdult.setStatus(JsonUtil.getString(passengerSegmentSetObjAdult,
								"status"));
						flightAdult.setFlightId(Long.parseLong(JsonUtil.getString(
								passengerSegmentSetObjAdult, "id")));
						flightAdult.setFlightNo(JsonUtil.getString(passengerSegmentSetObjAdult,
								"flightNo"));
						flightAdult.setTicketNo(JsonUtil.getString(passengerSegmentSetObjAdult,
								"ticketNo"));
						flightAdult.setDepCity(depCity);
						flightAdult.setArrCity(arrCity);
						//往返
						JSONObject infantPassengerSegmentSetObjAdult = JsonUtil.getJsonObjectAt(passengerSegmentSet, 1);
						infantFlightAdult.setStatus(JsonUtil.getString(infantPassengerSegmentSetObjAdult, "status"));
						infantFlightAdult.setFlightId(Long.parseLong(JsonUtil.getString(infantPassengerSegmentSetObjAdult, "id")));
						infantFlightAdult.setFlightNo(JsonUtil.getString(infantPassengerSegmentSetObjAdult, "flightNo"));
						infantFlightAdult.setTicketNo(JsonUtil.getString(infantPassengerSegmentSetObjAdult, "ticketNo"));
						infantFlightAdult.setDepCity(arrCity);
						infantFlightAdult.setArrCity(depCity);
						
						flightsAdult.add(flightAdult);
						flightsAdult.add(infantFlightAdult);
						
						airPassengerAdult.setFlightList(flightsAdult);
						passengers.add(airPassengerAdult);
					}
				}
			}
		}
		// The adapter is refreshed only after all main and accompanying entries have been added.
		passengerAdapter.setPassengers(passengers);
	}
	
	/**
	 * Callback from the wheel popup; requestCode is not used. Reason index 0 or 3 gives
	 * "UNCONSTRAINT" and any other index gives "CONSTRAINT". Only index 3 shows the free-text box:
	 * for example, type 3 gives UNCONSTRAINT with the box shown, and type 1 gives CONSTRAINT with
	 * the box hidden.
	 */
	@Override
	public void onResult(int requestCode, int type, String resultText){
		reasonType = type;
		remark = resultText;
		refundReasonText.setText(remark);

		if (reasonType == 0 || reasonType == 3) {
			refundType = "UNCONSTRAINT";
		}
		else{
			refundType = "CONSTRAINT";
		}
		
		if(reasonType == 3){
			editReasonLayout.setVisibility(View.VISIBLE);
		}else{
			editReasonLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 提交退票
	 */
	private void requestRefund() {
		// Must be set before posting so that onSuccess takes the refund branch. paxIds carries the
		// flight ids collected at submit.
		requestType = 1;
		JSONObject params = new JSONObject();
		JsonUtil.putString(params, "orderId", orderId);
		JsonUtil.putString(params, "refundType", refundType);
		JsonUtil.putJsonArray(params, "paxIds", passengerIds);
		JsonUtil.putString(params, "remark", remark);
		getHttpClient().post(ApplyRefundActivity.this, "TicketAction_refund", params);
	}
	
	/**
	 * 获取订单详情（调用接口）
	 */
	private void retrieveOrder() {
		// Marks the pending response as the order retrieval, which onSuccess parses into
		// passengers.
		requestType = 0;
		JSONObject params = new JSONObject();
		JsonUtil.putString(params, "orderId",
				orderId);
		getHttpClient().post(this, "OrderAction_retrieve", params);
	}
}
