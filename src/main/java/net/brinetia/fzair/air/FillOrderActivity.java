/*
 * Runs the order-filling screen for a one-way ("SINGLE") or round ("ROUND") flight booking
 * described by intent extras. It shows the chosen legs, passengers picked from saved-passenger
 * tags or the passenger picker, a contact and an optional insurance product, and recomputes prices
 * through calcFareTotal whenever the selection changes. Submitting first asks the server for
 * luggage products, then either opens the luggage selection screen with the prepared order JSON or
 * posts the reserve request directly. The passengers list is the shared state that the adapter,
 * the tags, validation and pricing all read. The submitting flag tells the shared onSuccess
 * handler whether a response is the contact lookup or the reservation.
 */
package net.brinetia.fzair.air;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.constant.AppConstants;
import app.http.ResponseCallback;

import com.zennenor.android.custom.ConfirmDialog;
import com.zennenor.android.custom.CustomListView;
import com.zennenor.android.custom.RuleDialog;
import com.zennenor.android.custom.TagGroup;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.PassengerAdapter3;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.AdultFare;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.bean.ChildFare;
import net.brinetia.fzair.bean.ContactPassenger;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.bean.InfantFare;
import net.brinetia.fzair.bean.InsuranceInfoBean;
import net.brinetia.fzair.bean.PassengerListBean;
import net.brinetia.fzair.bean.Product;
import net.brinetia.fzair.bean.SegmentLuggagesBean;
import net.brinetia.fzair.business.luggagereserve.LuggageReserveSelectActivity;
import net.brinetia.fzair.my.CommonContactActivity;
import net.brinetia.fzair.my.PassengerActivity;
import net.brinetia.fzair.my.PassengerEditActivity;
import net.brinetia.fzair.my.order.CompleteOrderActivity;
import net.brinetia.fzair.my.order.OrderPricePopup;
import net.brinetia.fzair.util.AppUtil;
import net.brinetia.fzair.util.DateUtils;
import net.brinetia.fzair.util.IdCardUtil;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ManageActivity;
import net.brinetia.fzair.util.NetworkUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles every clickable view in onClick and receives passenger-list changes from
 * PassengerAdapter3 through onPassengersChanged; the contact lookup and the reservation both
 * report to the inherited onSuccess.
 */
@SuppressLint("SimpleDateFormat")
public class FillOrderActivity extends BaseHasTopActivity implements View.OnClickListener, PassengerAdapter3.PassengersChangeListener {

	private ImageView addImage;
	private TextView moreText;
	private RelativeLayout selectContactLayout;

	private EditText contactNameEdit;
	private EditText contactTelEdit;
	private CustomListView passengerListView;
	private TextView totalPriceText;
	private TextView cabinTypeText;
	private PassengerAdapter3 passengerAdapter;
	private TextView cabinPriceText;
	private TextView fuelPriceText;
	private Button submitButton;
	private LinearLayout singleHeadLayout;// 单程Layout
	private LinearLayout roundHeadLayout;// 往程Layout
	/**
	 * Either "SINGLE" or "ROUND"; each layout and pricing branch compares against these two
	 * values, so any other value leaves the header views unbound and the prices blank.
	 */
	private String tripType;// 航段
	private TextView startCityText;
	private TextView startTimeText;

	/**
	 * Sequence of the chosen go product, sent as "goSequence" in the order parameters.
	 */
	private String goSequence;
	/**
	 * Set only for round trips; requestLuggageProducts adds a second segment only when this is
	 * non-empty.
	 */
	private String returnSequence;
	private TextView endCityText;
	private TextView endTimeText;
	private TextView flightNoText;
	private TextView durationText;
	private TextView startDateText;
	private TextView startAirportText;
	private TextView endAirportText;
	private TextView singleFlightInfoText;
	private TextView fanFlightInfoText;
	private TextView roundFlightInfoText;
	// 往(去)程 TextView
	private TextView startCityRoundText;
	private TextView startTimeRoundText;
	private TextView endCityRoundText;
	private TextView endTimeRoundText;
	private TextView flightRoundText;
	private TextView distanceRoundText;// 飞行时长
	private TextView startDateRoundText;
	private TextView startWeekRoundText;
	private TextView startCityFanText;
	private TextView startTimeFanText;
	private TextView endCityFanText;
	private TextView endTimeFanText;
	private TextView flightFanText;
	private TextView distanceFanText;
	private TextView startDateFanText;
	private TextView startWeekFanText;
	private String startCity;
	private String arrCity;
	private ContactPassenger contactPassenger;

	private TextView startAirportRoundText;
	private TextView endAirportRoundText;
	private TextView startAirportFanText;
	private TextView endAirportFanText;
	private LinearLayout insuranceLayout;
	private LinearLayout insuranceItemLayout;
	private TextView insuranceNameText;
	private TextView insuranceCountText;
	private TextView insurancePriceText;
	private TextView insuranceRemarkText;
	private TextView insuranceExplainText;
	private CheckBox buyInsuranceCheck;
	private TagGroup tagGroup;
	/**
	 * First product from the insurance response, or null until that response arrives; its
	 * flightType is set to 1 or 2 there, and its amount feeds every price total while
	 * buyInsuranceCheck is checked.
	 */
	private InsuranceInfoBean.insureProduct selectedInsurance;
	/**
	 * Cabin of the go product, sent with the first luggage segment.
	 */
	private String cabin;
	/**
	 * Cabin of the return product, sent with the second luggage segment on round trips.
	 */
	private String returnCabin;
	/**
	 * Read from preferences with an empty default and appended to the route notice shown on open.
	 */
	private String tipMessage;
	private String orderId;
	private String orderNo;
	private String paidAmount;
	private List<Flight> goFlightList = new ArrayList<Flight>();
	private List<Flight> returnFlightList = new ArrayList<Flight>();
	private int itemIndex = -1;
	/**
	 * Index into goFlight's products from the "index" extra; every fill, price and rule method
	 * reads products through it, so the extra must point at a real product.
	 */
	private int productIndex = -1;
	private int extraIndex = -1;
	/**
	 * Index into returnFlight's products from the "indexFan" extra, read only for round trips.
	 */
	private int returnProductIndex = -1;
	/**
	 * Passengers on this order. The adapter shares it, setSelectedPassengers refills it in place,
	 * and onPassengersChanged swaps in the adapter's list.
	 */
	private List<AirPassenger> passengers = new ArrayList<AirPassenger>();
	private List<AirPassenger> passengerSelection = new ArrayList<AirPassenger>();
	/**
	 * Read by onSuccess: true sends a success response down the reservation path, false down the
	 * contact-fill path.
	 */
	private boolean submitting = false;// 提交订单操作瞬间为true
	/**
	 * Passed as the "label" extra to the passenger picker; nothing here changes it.
	 */
	private int passengerLabel = 1;
	/**
	 * Passed as the "label" extra to the contact picker; nothing here changes it.
	 */
	private int contactLabel = 1;
	/**
	 * Replaced from the "goFlight" extra in loadFlightData for both trip types.
	 */
	private Flight goFlight = new Flight();
	/**
	 * Replaced from the "returnFlight" extra only for round trips; on one-way trips it stays the
	 * empty Flight created here.
	 */
	private Flight returnFlight = new Flight();
	/**
	 * Starting sum handed to calcFareTotal, which only reassigns its own parameter; BigDecimal is
	 * immutable, so this field stays zero.
	 */
	private BigDecimal taxTotal = new BigDecimal("0");
	private BigDecimal fuelTotal = new BigDecimal("0");
	private RelativeLayout payLayout;
	private ImageView detailArrow;
	private TextView singleRuleText;
	private TextView roundRuleText;
	private TextView fanRuleText;
	/**
	 * Set by buildPriceMap from the passenger counts; the price popup reads it right after calling
	 * buildPriceMap.
	 */
	private boolean hasPassengers = false;
	/**
	 * Rebuilt from the pool flags on each tag click and handed to setSelectedPassengers, which may
	 * remove entries from it.
	 */
	private List<AirPassenger> tagSelectedPassengers = new ArrayList<>();
	/**
	 * Departure time sent to the passenger editor for age checks; for round trips it is the return
	 * leg's departure.
	 */
	private String flightDate = "";

	/**
	 * Sets the top title as a side effect and returns the layout this activity inflates.
	 */
	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.fill_order, -1, false);
		return R.layout.activity_air_fill_order;
	}

	/**
	 * tripType must be read before bindViews and loadFlightData branch on it. tipMessage must be
	 * loaded before loadFlightData, because buildRouteNotice appends it.
	 */
	@Override
	protected void initViews() {
		// The "type" extra must be present, since equals is later called on this value.
		tripType = getIntent().getStringExtra("type");
		tipMessage = (String) PrefsUtil.getValue(FillOrderActivity.this, "hintMessage", "");
		bindViews();
		loadFlightData();
		requestInsuranceProducts();
		ManageActivity.getInstance().addActivity(this);
	}

	/**
	 * Binds only the header views for the current trip type; the other type's header fields stay
	 * null, so code for one type must not touch the other's views.
	 */
	private void bindViews() {
		singleHeadLayout = (LinearLayout) findViewById(R.id.include_order_single_head);
		roundHeadLayout = (LinearLayout) findViewById(R.id.include_order_round_head);
		insuranceLayout = (LinearLayout) findViewById(R.id.lt_insurance);
		insuranceItemLayout = (LinearLayout) findViewById(R.id.lt_insurance_item);
		insuranceNameText = (TextView) findViewById(R.id.tv_insurance_name);
		insuranceCountText = (TextView) findViewById(R.id.tv_insurance_num);
		insurancePriceText = (TextView) findViewById(R.id.tv_insurance_price);
		buyInsuranceCheck = (CheckBox) findViewById(R.id.cb_buy_insurance);
		insuranceRemarkText = (TextView) findViewById(R.id.insruance_remark);
		insuranceExplainText = (TextView) findViewById(R.id.insruance_explain);
		tagGroup = (TagGroup) findViewById(R.id.tagGroup);
		// The tag group starts limited to one line; the global layout listener in
		// bindPassengerTags toggles moreText from isExpanded().
		tagGroup.setMaxLine(1);

		// These city names fill the header; requestLuggageProducts later passes them on to the
		// luggage screen.
		startCity = this.getIntent().getStringExtra("startCity");
		arrCity = this.getIntent().getStringExtra("arrCity");

		if (tripType.equals("SINGLE")) {
			singleHeadLayout.setVisibility(View.VISIBLE);
			roundHeadLayout.setVisibility(View.GONE);
			startCityText = (TextView) findViewById(R.id.start_city);
			startTimeText = (TextView) findViewById(R.id.start_time);
			endCityText = (TextView) findViewById(R.id.end_city);
			endTimeText = (TextView) findViewById(R.id.end_time);
			flightNoText = (TextView) findViewById(R.id.flight);
			durationText = (TextView) findViewById(R.id.distance);
			startDateText = (TextView) findViewById(R.id.start_date);
			startAirportText = (TextView) findViewById(R.id.start_airport);
			endAirportText = (TextView) findViewById(R.id.end_airport);
			singleFlightInfoText = (TextView) findViewById(R.id.tv_single_flight_info);
			startCityText.setText(startCity);
			endCityText.setText(arrCity);
		} else if (tripType.equals("ROUND")) {
			roundHeadLayout.setVisibility(View.VISIBLE);
			singleHeadLayout.setVisibility(View.GONE);

			startCityRoundText = (TextView) findViewById(R.id.start_city_qu);
			startTimeRoundText = (TextView) findViewById(R.id.start_time_qu);
			endCityRoundText = (TextView) findViewById(R.id.end_city_qu);
			endTimeRoundText = (TextView) findViewById(R.id.end_time_qu);
			flightRoundText = (TextView) findViewById(R.id.flight_qu);
			distanceRoundText = (TextView) findViewById(R.id.distance_qu);
			startDateRoundText = (TextView) findViewById(R.id.start_date_qu);
			startWeekRoundText = (TextView) findViewById(R.id.start_week_qu);
			startAirportRoundText = (TextView) findViewById(R.id.start_airport_qu);
			endAirportRoundText = (TextView) findViewById(R.id.end_airport_qu);

			startCityFanText = (TextView) findViewById(R.id.start_city_fan);
			startTimeFanText = (TextView) findViewById(R.id.start_time_fan);
			endCityFanText = (TextView) findViewById(R.id.end_city_fan);
			endTimeFanText = (TextView) findViewById(R.id.end_time_fan);
			flightFanText = (TextView) findViewById(R.id.flight_fan);
			distanceFanText = (TextView) findViewById(R.id.distance_fan);
			startDateFanText = (TextView) findViewById(R.id.start_date_fan);
			startWeekFanText = (TextView) findViewById(R.id.start_week_fan);
			startAirportFanText = (TextView) findViewById(R.id.start_airport_fan);
			endAirportFanText = (TextView) findViewById(R.id.end_airport_fan);
			roundFlightInfoText = (TextView) findViewById(R.id.tv_qu_flight_info);
			fanFlightInfoText = (TextView) findViewById(R.id.tv_fan_flight_info);

			// The return leg shows the same two cities swapped: it departs from arrCity and lands
			// at startCity.
			startCityRoundText.setText(startCity);
			endCityRoundText.setText(arrCity);
			startCityFanText.setText(arrCity);
			endCityFanText.setText(startCity);
		}
		addImage = (ImageView) findViewById(R.id.img_add);
		moreText = (TextView) findViewById(R.id.tv_more);
		selectContactLayout = (RelativeLayout) findViewById(R.id.rl_select_contact);
		contactNameEdit = (EditText) findViewById(R.id.contact_name);
		contactTelEdit = (EditText) findViewById(R.id.contact_tel);
		passengerListView = (CustomListView) findViewById(R.id.order_passenger_listview);
		totalPriceText = (TextView) findViewById(R.id.txt_total_price);
		cabinTypeText = (TextView) findViewById(R.id.cangwei_type);
		cabinPriceText = (TextView) findViewById(R.id.cangwei_price);
		fuelPriceText = (TextView) findViewById(R.id.ranyou_price);
		submitButton = (Button) findViewById(R.id.btn_submit);
		payLayout = (RelativeLayout) findViewById(R.id.ll_to_pay);
		detailArrow = (ImageView) findViewById(R.id.img_show_detail);

		// All three rule labels are bound whatever the trip type; each opens the rules for one
		// leg.
		singleRuleText = (TextView) findViewById(R.id.tv_rule_single);
		roundRuleText = (TextView) findViewById(R.id.tv_rule_round_qu);
		fanRuleText = (TextView) findViewById(R.id.tv_rule_round_fan);

		addImage.setOnClickListener(this);
		moreText.setOnClickListener(this);
		selectContactLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		insuranceItemLayout.setOnClickListener(this);
		insuranceExplainText.setOnClickListener(this);

		singleRuleText.setOnClickListener(this);
		roundRuleText.setOnClickListener(this);
		fanRuleText.setOnClickListener(this);
	}

	/**
	 * Requests the contact first, while submitting is false, so its response fills the contact
	 * fields. Reads the product indices, takes the flights from extras, renders the header and the
	 * notice, and builds the passenger list. Round trips also need the "indexFan" and
	 * "returnFlight" extras.
	 */
	private void loadFlightData() {
		requestContactInfo();
		productIndex = getIntent().getIntExtra("index", -1);
		itemIndex = getIntent().getIntExtra("i", -1);
		if (tripType.equals("ROUND")) {
			returnProductIndex = getIntent().getIntExtra("indexFan", -1);
			goFlight = (Flight) this.getIntent().getExtras().getSerializable("goFlight");
			returnFlight = (Flight) this.getIntent().getExtras().getSerializable("returnFlight");
			// Sequences and cabins are read once here and reused when building the order and the
			// luggage query.
			goSequence = goFlight.getProducts().get(productIndex).getSequence();
			returnSequence = returnFlight.getProducts().get(returnProductIndex).getSequence();
			returnCabin = returnFlight.getProducts().get(returnProductIndex).getCabin();
			fillRoundFlights(goFlight, returnFlight);
			buildRouteNotice(goFlight, returnFlight);
			// 乘机人生日使用
			flightDate = returnFlight.getDepartureTime();
		} else if (tripType.equals("SINGLE")) {
			goFlight = (Flight) this.getIntent().getExtras().getSerializable("goFlight");
			goSequence = goFlight.getProducts().get(productIndex).getSequence();
			fillSingleFlight(goFlight);
			buildRouteNotice(goFlight, null);
			// 乘机人生日使用
			flightDate = goFlight.getDepartureTime();
		}
		// Taken from the go product for both trip types; the luggage query sends it with the first
		// segment.
		cabin = goFlight.getProducts().get(productIndex).getCabin();

		// The adapter holds the same list object as passengers, so setSelectedPassengers refills
		// it in place instead of replacing it.
		passengerAdapter = new PassengerAdapter3(this, passengers, this);
		// Removing a passenger re-renders the header, which also recomputes the price labels.
		passengerAdapter.setRemovedListener(new PassengerAdapter3.PassengerRemovedListener() {
			@Override
			public void onPassengerRemoved() {
				if (tripType.equals("ROUND")) {
					fillRoundFlights(goFlight, returnFlight);
				} else if (tripType.equals("SINGLE")) {
					fillSingleFlight(goFlight);
				}
			}
		});
		passengerListView.setAdapter(passengerAdapter);
		// Opens the passenger editor for the tapped row with request code 301; onActivityResult
		// writes the edits back to passengers at the same position.
		passengerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FillOrderActivity.this, PassengerEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("local_pos", position);
				bundle.putSerializable("passenger", (Serializable) passengers.get(position));
				bundle.putString("ActivityPage", "FillOrderActivity");
				// 把起飞时间传过去，以便计算年纪
				bundle.putString("FLIGHT_DATE", flightDate);
				intent.putExtras(bundle);
				startActivityForResult(intent, 301);
			}
		});
	}

	/**
	 * The meal, luggage and hand-luggage parts are added only when they are non-empty.
	 */
	private void buildRouteNotice(Flight goFlight, Flight returnFlight) {
		// A null return flight selects the one-way wording; the round branch describes each leg in
		// turn through appendSigns.
		if (returnFlight == null) {
			Product goProduct = goFlight.getProducts().get(productIndex);
			StringBuffer sb = new StringBuffer("尊敬的旅客：<br><br>\n\n\n\n您购买的为");
			sb.append(goProduct.getName()).append(goProduct.getCabin()).append("舱");
			if (!TextUtils.isEmpty(goProduct.getMealSign())) {
				sb.append(",");
				sb.append(goProduct.getMealSign());
			}
			if (!TextUtils.isEmpty(goProduct.getLuggageSign())) {
				sb.append("、");
				sb.append(goProduct.getLuggageSign()).append("额");
			}
			if (!TextUtils.isEmpty(goProduct.getHandLuggageSign())) {
				sb.append(",");
				sb.append(goProduct.getHandLuggageSign());
			}
			// The one-way branch adds its own full stop before the tip, while the round branch
			// relies on appendSigns ending each leg with one.
			sb.append("。").append(tipMessage);
			// showTip does nothing for empty text.
			showTip(sb.toString());
		} else {
			Product goProduct = goFlight.getProducts().get(productIndex);
			Product backProduct = returnFlight.getProducts().get(returnProductIndex);
			StringBuffer sb = new StringBuffer("尊敬的旅客：<br><br>您购买的去程为");
			sb.append(goProduct.getName()).append(goProduct.getCabin()).append("舱");
			appendSigns(sb, goProduct);
			sb.append("<br><br>您购买的返程为").append(backProduct.getName()).append(backProduct.getCabin()).append("舱");
			appendSigns(sb, backProduct);
			sb.append(tipMessage);
			showTip(sb.toString());
		}
	}

	/**
	 * Appends the meal, luggage and hand-luggage signs that are non-empty, then a full stop. For
	 * example, meal "M", empty luggage and hand-luggage "H" add "，M，H。"; if all three are empty,
	 * only "。" is added.
	 */
	private void appendSigns(StringBuffer sb, Product product) {
		if (!TextUtils.isEmpty(product.getMealSign())) sb.append("，").append(product.getMealSign());
		if (!TextUtils.isEmpty(product.getLuggageSign())) sb.append("、").append(product.getLuggageSign()).append("额");
		if (!TextUtils.isEmpty(product.getHandLuggageSign())) sb.append("，").append(product.getHandLuggageSign());
		sb.append("。");
	}

	/**
	 * Builds the info line from product name, cabin and stopover in one of three forms: stop with
	 * airport, stop without airport, or no stop. It then fills the flight number, date, times,
	 * duration and airports, and recomputes prices.
	 */
	private void fillSingleFlight(Flight goFlight) {
		Product goProduct = goFlight.getProducts().get(productIndex);
		String proName = goProduct.getName();
		String proCabin = goProduct.getCabin();
		String flightInfo = "";
		if (goFlight.getHasIntermediateAirport()) {
			if (!TextUtils.isEmpty(goFlight.getIntermediateAirport())) {
				flightInfo = proName + proCabin + "舱 | 经停" + goFlight.getIntermediateAirport();
			} else {
				flightInfo = proName + proCabin + "舱 | 经停";
			}
		} else {
			flightInfo = proName + proCabin + "舱 | 无经停";
		}
		singleFlightInfoText.setText(flightInfo);
		// The flight number is shown with a fixed "FU" prefix.
		flightNoText.setText("FU" + goFlight.getFlightNo());
		startDateText.setText(DateUtils.formatDateOrTime(goFlight.getDepartureTime(), true));
		// Assumes a time shaped like "yyyy-MM-dd HH:mm": characters 10 to 15 are the separator and
		// "HH:mm", and a shorter string makes substring throw.
		startTimeText.setText(goFlight.getDepartureTime().substring(10, 16));
		endTimeText.setText(goFlight.getArriveTime().substring(10, 16));
		fillDuration(goFlight, 1);
		// Terminal codes are appended only when they are non-empty.
		StringBuffer startAirport = new StringBuffer(goFlight.getDepAirport());
		if (!TextUtils.isEmpty(goFlight.getDepTerm())) {
			startAirport.append(goFlight.getDepTerm());
		}
		startAirportText.setText(startAirport.toString());
		StringBuffer endAirport = new StringBuffer(goFlight.getArrAirport());
		if (!TextUtils.isEmpty(goFlight.getArrTerm())) {
			endAirport.append(goFlight.getArrTerm());
		}
		endAirportText.setText(endAirport);

		// Called after every header refresh, so anything that re-renders the header also refreshes
		// the totals.
		updateSinglePrice();
		if (contactNameEdit.getText().toString().trim() == null && contactTelEdit.getText().toString().trim() != null) {
			submitting = false;
			requestContactInfo();
		}
	}

	/**
	 * Builds the notice as a confirm dialog with the cancel button hidden and callbacks that do
	 * nothing; the only action is confirming.
	 */
	private void showTip(String text) {
		if (!TextUtils.isEmpty(text)) {
			ConfirmDialog confirmDialog = new ConfirmDialog(FillOrderActivity.this, text,
					new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
						}

						@Override
						public void onCancel() {
						}
					});
			confirmDialog.setCancelVisibility(View.GONE);
			confirmDialog.setConfirmTextColor(R.color.redtext);
			confirmDialog.setConfirmText("确定");
		}
	}

	/**
	 * Renders both legs the same way fillSingleFlight renders one: the info line, flight number,
	 * weekday, date, times, duration and airports for go then return. It ends with
	 * updateRoundPrice.
	 */
	private void fillRoundFlights(Flight goFlight, Flight returnFlight) {
		Product goProduct = goFlight.getProducts().get(productIndex);
		String proName = goProduct.getName();
		String proCabin = goProduct.getCabin();
		String flightInfo = "";
		// 往（去）程
		if (goFlight.getHasIntermediateAirport()) {
			if (!TextUtils.isEmpty(goFlight.getIntermediateAirport())) {
				flightInfo = proName + proCabin + "舱 | 经停" + goFlight.getIntermediateAirport();
			} else {
				flightInfo = proName + proCabin + "舱 | 经停";
			}
		} else {
			flightInfo = proName + proCabin + "舱 | 无经停";
		}
		roundFlightInfoText.setText(flightInfo);
		flightRoundText.setText("FU" + goFlight.getFlightNo());
		//返程
		Product returnProduct = returnFlight.getProducts().get(returnProductIndex);
		String returnProName = returnProduct.getName();
		String returnProCabin = returnProduct.getCabin();
		String returnFlightInfo = "";
		if (returnFlight.getHasIntermediateAirport()) {
			if (!TextUtils.isEmpty(returnFlight.getIntermediateAirport())) {
				returnFlightInfo = returnProName + returnProCabin + "舱 | 经停" + returnFlight.getIntermediateAirport();
			} else {
				returnFlightInfo = returnProName + returnProCabin + "舱 | 经停";
			}
		} else {
			returnFlightInfo = returnProName + returnProCabin + "舱 | 无经停";
		}
		fanFlightInfoText.setText(returnFlightInfo);
		flightFanText.setText("FU" + returnFlight.getFlightNo());

		String goStartDate = goFlight.getDepartureTime().toString();
		Date date = null;
		String goWeek = null;
		try {
			// parse(String) reads only the leading "yyyy-MM-dd" part and ignores the time after
			// it; "EEEE" then gives the full weekday name in the default locale.
			date = new SimpleDateFormat("yyyy-MM-dd").parse(goStartDate);
			goWeek = new SimpleDateFormat("EEEE").format(date);
		} catch (ParseException e) {
			// On a parse failure goWeek stays null, and the weekday label is set to null.
			e.printStackTrace();
		}
		startWeekRoundText.setText(goWeek);
		// The first ten characters are the "yyyy-MM-dd" date.
		startDateRoundText.setText(goStartDate.subSequence(0, 10));
		String goStartTime = goFlight.getDepartureTime().toString();
		startTimeRoundText.setText(goStartTime.subSequence(10, 16));
		String goEndTime = goFlight.getArriveTime().toString();
		endTimeRoundText.setText(goEndTime.subSequence(10, 16));
		// Type 1 sends the result to the go duration label and type 2 to the return one.
		fillDuration(goFlight, 1);
		StringBuffer goStartAirPort = new StringBuffer(goFlight.getDepAirport());
		if (!TextUtils.isEmpty(goFlight.getDepTerm())) {
			goStartAirPort.append(goFlight.getDepTerm());
		}
		startAirportRoundText.setText(goStartAirPort.toString());
		StringBuffer goEndAirPort = new StringBuffer(goFlight.getArrAirport());
		if (!TextUtils.isEmpty(goFlight.getArrTerm())) {
			goEndAirPort.append(goFlight.getArrTerm());
		}
		endAirportRoundText.setText(goEndAirPort);
		// 返程
		Date returnDate = null;
		String returnWeek = null;
		String startTime = returnFlight.getDepartureTime().toString();
		try {
			returnDate = new SimpleDateFormat("yyyy-MM-dd").parse(startTime);
			returnWeek = new SimpleDateFormat("EEEE").format(returnDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		startWeekFanText.setText(returnWeek);
		startDateFanText.setText(startTime.subSequence(0, 10));
		String fanStartTime = returnFlight.getDepartureTime().toString();
		startTimeFanText.setText(fanStartTime.subSequence(10, 16));

		String fanEndTime = returnFlight.getArriveTime().toString();
		endTimeFanText.setText(fanEndTime.subSequence(10, 16));
		fillDuration(returnFlight, 2);

		StringBuffer startAirPort = new StringBuffer(returnFlight.getDepAirport());
		if (!TextUtils.isEmpty(returnFlight.getDepTerm())) {
			startAirPort.append(returnFlight.getDepTerm());
		}
		startAirportFanText.setText(startAirPort.toString());
		StringBuffer endAirPort = new StringBuffer(returnFlight.getArrAirport());
		if (!TextUtils.isEmpty(returnFlight.getArrTerm())) {
			endAirPort.append(returnFlight.getArrTerm());
		}
		endAirportFanText.setText(endAirPort);

		// Each calcFareTotal call adds the insurance amount times the adult count when it is
		// checked, so the round total counts insurance once per leg. This matches the insurance
		// label, which multiplies by flightType 2.
		updateRoundPrice();
		if (contactNameEdit.getText().toString().trim() == null && contactTelEdit.getText().toString().trim() != null) {
			submitting = false;
			requestContactInfo();
		}
	}

	private void updateRoundPrice() {

		// Each leg returns "tax=total=fare": tax plus fuel, the total including insurance, and the
		// sale prices alone, which the cabin price shows.
		String[] resultGoPrice = calcFareTotal(passengers, taxTotal, fuelTotal, goFlight, productIndex).split("=");
		String[] resultFanPrice = calcFareTotal(passengers, taxTotal, fuelTotal, returnFlight, returnProductIndex)
				.split("=");
		// Example: go "50=550=500" and return "60=660=600" give a total of 1210, fuel and tax
		// ¥110, and cabin ¥1100.
		BigDecimal lastTotalPrice = new BigDecimal(resultGoPrice[1]).add(new BigDecimal(resultFanPrice[1]));
		BigDecimal lastFuelTax = new BigDecimal(resultGoPrice[0]).add(new BigDecimal(resultFanPrice[0]));
		totalPriceText.setText(lastTotalPrice.toString());
		fuelPriceText.setText("¥" + lastFuelTax.toString());
		cabinPriceText.setText("¥" + new BigDecimal(resultGoPrice[2]).add(new BigDecimal(resultFanPrice[2])).toString());
	}

	/**
	 * Only the one-way path sets the fare label text; it uses the go product name.
	 */
	private void updateSinglePrice() {
		cabinTypeText.setText(goFlight.getProducts().get(productIndex).getName() + "票价:");
		// With no passengers this yields "0=0=0", and the labels show ¥0.
		String[] result = calcFareTotal(passengers, taxTotal, fuelTotal, goFlight, productIndex).split("=");
		totalPriceText.setText(result[1]);
		fuelPriceText.setText("¥" + result[0]);
		cabinPriceText.setText("¥" + result[2]);
	}

	/**
	 * Routes every registered click: passenger picking, contact picking, the insurance toggle and
	 * explanation, the price popup, submit, and the three rule links.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		/** 乘机人 **/
		case R.id.img_add: // 添加乘机人
			// Both the add icon and the "more" text open the same picker with request code 100,
			// passing the current passengers so it can show them as selected.
			intent = new Intent(this, PassengerActivity.class);
			Bundle bundle = new Bundle();
			// The picker always gets the go leg's departure time, even on round trips, unlike
			// flightDate sent to the editor.
			bundle.putString("FLIGHT_DATE", goFlight.getDepartureTime());
			bundle.putInt("label", passengerLabel);
			// putSerializable needs the ArrayList cast; passengers is created as an ArrayList.
			bundle.putSerializable("passengerList", (ArrayList<AirPassenger>) passengers);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			break;
		case R.id.tv_more: // 查看更多乘机人
			intent = new Intent(this, PassengerActivity.class);
			bundle = new Bundle();
			bundle.putString("FLIGHT_DATE", goFlight.getDepartureTime());
			bundle.putInt("label", passengerLabel);
			bundle.putSerializable("passengerList", (ArrayList<AirPassenger>) passengers);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			break;
		/** 联系人 **/
		case R.id.rl_select_contact: // 选择联系人
			intent = new Intent(this, CommonContactActivity.class);
			bundle = new Bundle();
			bundle.putInt("label", contactLabel);
			bundle.putSerializable("contactPassenger", contactPassenger);
			intent.putExtras(bundle);
			startActivityForResult(intent, 200);
			break;
		// Toggles insurance and re-renders the header, which reruns the price calculation so the
		// totals gain or drop the insurance amount.
		case R.id.lt_insurance_item:
			if (buyInsuranceCheck.isChecked()) {
				buyInsuranceCheck.setChecked(false);
			} else {
				buyInsuranceCheck.setChecked(true);
			}
			if (tripType.equals("ROUND")) {
				fillRoundFlights(goFlight, returnFlight);
			} else if (tripType.equals("SINGLE")) {
				fillSingleFlight(goFlight);
			}
			break;
		case R.id.insruance_explain:
			// selectedInsurance is assigned by insuranceCallback and is null before that response.
			IntentUtils.openWebView(FillOrderActivity.this,selectedInsurance.explain, "保险说明", false );
			break;
		case R.id.ll_to_pay:
			// Must run before the hasPassengers check, because buildPriceMap is what updates that
			// flag.
			Map<String, String> priceMap = buildPriceMap();
			if (hasPassengers) {
				// The arrow points one way while the popup is open; the dismiss listener turns it
				// back to 180.
				detailArrow.setRotation(0);
				final OrderPricePopup popup = new OrderPricePopup(this);
				boolean isRound = tripType.equals("ROUND");
				// The insurance product goes to the popup only when it is checked; otherwise the
				// popup gets null.
				if (buyInsuranceCheck.isChecked()) {
					popup.showPriceDetails(priceMap.get("Adult"), priceMap.get("Child"), priceMap.get("Inf"),
							priceMap.get("Tax"), priceMap.get("ChildTax"), priceMap.get("adultFuleCharge"),
							priceMap.get("ChildFuelCharge"), isRound,selectedInsurance,countAdults(passengers));
				} else {
					popup.showPriceDetails(priceMap.get("Adult"), priceMap.get("Child"), priceMap.get("Inf"),
							priceMap.get("Tax"), priceMap.get("ChildTax"), priceMap.get("adultFuleCharge"),
							priceMap.get("ChildFuelCharge"), isRound,null,countAdults(passengers));
				}
				popup.showAtLocation(payLayout, Gravity.BOTTOM, 0, 0);
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popup.setWindowAlpha(1.0f);
						detailArrow.setRotation(180);
					}
				});
			} else {
				ToastUtil.show(FillOrderActivity.this, "您还未添加乘机人", 500);
			}
			break;
		// Checks in this order: at least one passenger, network, non-blank contact name and phone,
		// then phone format. Passing all of them only starts the luggage query; the full passenger
		// rules run later in buildOrderParams inside luggageCallback.
		case R.id.btn_submit: // 下一步 预定(锁座)
			if (passengers.size() == 0) {
				ToastUtil.show(this, this.getResources().getString(R.string.please_input_passenger));
				return;
			}
			if (NetworkUtil.isNetworkAvailable(this)) { // 判断网络情况
				// 填写联系人信息
				if (!TextUtils.isEmpty(contactNameEdit.getText().toString().trim())
						&& !TextUtils.isEmpty(this.contactTelEdit.getText().toString().trim())) {
					// 判断手机号码有效性
					if (IdCardUtil.isPhoneNumber((contactTelEdit.getText().toString().trim()))) {
						// Set before any reservation response can arrive, so onSuccess treats it
						// as the order result rather than contact data.
						submitting = true;
						requestLuggageProducts();
					} else {
						ToastUtil.show(FillOrderActivity.this, R.string.phone_format_wrong);
					}
				} else {
					ToastUtil.show(FillOrderActivity.this, R.string.input_contact_info);
				}

			} else {
				ToastUtil.show(this, this.getResources().getString(R.string.please_check_net));
			}

			break;
		case R.id.tv_rule_round_qu:
			if (goFlight!=null){
				// The product is encoded to JSON by AppUtil and sent as the "segments" query
				// parameter of the rule page URL.
				String goFlightJson = AppUtil.productToEncodedJson(goFlight.getProducts().get(productIndex));
				StringBuilder linkHrefBuilder = new StringBuilder(AppUtil.ownServerUrl(this, AppConstants.RULE_URL));
				linkHrefBuilder.append("?");
				linkHrefBuilder.append("segments=").append(goFlightJson);
				RuleDialog ruleDialog = new RuleDialog(this, linkHrefBuilder.toString());
				ruleDialog.setTitle("退改签规则");
			}
			break;
		case R.id.tv_rule_round_fan:
			if (returnFlight!=null) {
				String fanFlightJson = AppUtil.productToEncodedJson(returnFlight.getProducts().get(returnProductIndex));
				StringBuilder linkHrefBuilder = new StringBuilder(AppUtil.ownServerUrl(this, AppConstants.RULE_URL));
				linkHrefBuilder.append("?");
				linkHrefBuilder.append("segments=").append(fanFlightJson);
				RuleDialog ruleDialog = new RuleDialog(this, linkHrefBuilder.toString());
				ruleDialog.setTitle("退改签规则");
			}
			break;
		case R.id.tv_rule_single:
			if(goFlight!=null) {
				String singleFlightJson = AppUtil.productToEncodedJson(goFlight.getProducts().get(productIndex));
				StringBuilder linkHrefBuilder = new StringBuilder(AppUtil.ownServerUrl(this, AppConstants.RULE_URL));
				linkHrefBuilder.append("?");
				linkHrefBuilder.append("segments=").append(singleFlightJson);
				RuleDialog ruleDialog = new RuleDialog(this, linkHrefBuilder.toString());
				ruleDialog.setTitle("退改签规则");
			}
			break;

		}
	}

	/**
	 * Counts passengers by type, ignoring types other than ADULT, CHILD and INFANT. It sums
	 * per-person fares across both legs and adds an entry only for types that are present. For
	 * example, two adults with sale prices 500 and 600 give "Adult" = "¥1100x2人".
	 */
	private Map<String, String> buildPriceMap() {
		Map<String, String> priceInfoMap = new HashMap<String, String>();
		int adultPassengerNumber = 0;
		int childPassengerNumber = 0;
		int infPassengerNumber = 0;
		for (int i = 0; i < passengers.size(); i++) {
			if ("ADULT".equals(passengers.get(i).getPassengerType())) {
				adultPassengerNumber++;
			} else if ("CHILD".equals(passengers.get(i).getPassengerType())) {
				childPassengerNumber++;
			} else if ("INFANT".equals(passengers.get(i).getPassengerType())) {
				infPassengerNumber++;
			}
		}

		Product goProduct = goFlight.getProducts().get(productIndex);
		BigDecimal adSalePrice = null;
		BigDecimal coSalePrice = null;
		BigDecimal inSalePrice = null;
		BigDecimal adTaxPrice = null;
		BigDecimal adFuelPrice = null;
		BigDecimal childTaxPrice = null;
		BigDecimal childFuelPrice = null;
		// Any exception ends the parsing here and keeps whatever values were assigned before it;
		// it is not reported.
		try {
			adSalePrice = new BigDecimal(goProduct.getAdultFare().getSalePrice());
			coSalePrice = new BigDecimal(goProduct.getChildFare().getSalePrice());
			inSalePrice = new BigDecimal(goProduct.getInfantFare().getSalePrice());
			adTaxPrice = new BigDecimal(goProduct.getAdultFare().getAirportTax());
			adFuelPrice = new BigDecimal(goProduct.getAdultFare().getFuelCharge());
			childTaxPrice = new BigDecimal(goProduct.getChildFare().getAirportTax());
			childFuelPrice = new BigDecimal(goProduct.getChildFare().getFuelCharge());
			// Adds the return product's per-person prices so each entry covers the whole trip.
			if (returnFlight != null) {
				Product returnProduct = returnFlight.getProducts().get(returnProductIndex);
				adSalePrice = adSalePrice.add(new BigDecimal(returnProduct.getAdultFare().getSalePrice()));
				coSalePrice = coSalePrice.add(new BigDecimal(returnProduct.getChildFare().getSalePrice()));
				inSalePrice = inSalePrice.add(new BigDecimal(returnProduct.getInfantFare().getSalePrice()));

				adTaxPrice = adTaxPrice.add(new BigDecimal(returnProduct.getAdultFare().getAirportTax()));
				adFuelPrice = adFuelPrice.add(new BigDecimal(returnProduct.getAdultFare().getFuelCharge()));
				childTaxPrice = childTaxPrice.add(new BigDecimal(returnProduct.getChildFare().getAirportTax()));
				childFuelPrice = childFuelPrice.add(new BigDecimal(returnProduct.getChildFare().getFuelCharge()));
			}
		} catch (Exception e) {
		}
		if (adultPassengerNumber > 0) {
			StringBuffer sb = new StringBuffer("¥").append(adSalePrice).append("x").append(adultPassengerNumber).append("人");
			priceInfoMap.put("Adult", sb.toString());
		}
		if (childPassengerNumber > 0) {
			StringBuffer sb = new StringBuffer("¥").append(coSalePrice).append("x").append(childPassengerNumber).append("人");
			priceInfoMap.put("Child", sb.toString());
			StringBuffer sb1 = new StringBuffer("¥").append(childTaxPrice).append("x").append(childPassengerNumber).append("人");
			StringBuffer sb2 = new StringBuffer("¥").append(childFuelPrice).append("x").append(childPassengerNumber).append("人");
			priceInfoMap.put("ChildTax", sb1.toString());
			priceInfoMap.put("ChildFuelCharge", sb2.toString());
		}
		if (infPassengerNumber > 0) {
			StringBuffer sb = new StringBuffer("¥").append(inSalePrice).append("x").append(infPassengerNumber).append("人");
			priceInfoMap.put("Inf", sb.toString());
		}
		// Adult tax and fuel use the keys "Tax" and "adultFuleCharge", the exact keys the popup
		// call reads.
		if (adultPassengerNumber > 0) {
			StringBuffer sb1 = new StringBuffer("¥").append(adTaxPrice).append("x").append(adultPassengerNumber).append("人");
			priceInfoMap.put("Tax", sb1.toString());
			StringBuffer sb2 = new StringBuffer("¥").append(adFuelPrice).append("x").append(adultPassengerNumber).append("人");
			priceInfoMap.put("adultFuleCharge", sb2.toString());
		}
		// True when at least one passenger has a recognised type.
		if ((adultPassengerNumber + childPassengerNumber + infPassengerNumber) > 0) {
			hasPassengers = true;
		} else {
			hasPassengers = false;
		}
		return priceInfoMap;
	}

	/**
	 * Dispatches on the request codes used here: 100 for the passenger picker, 200 for the contact
	 * picker and 301 for the passenger editor.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100: // 重新选择了乘机人
			if (data != null) {
				if (contactNameEdit.getText().toString().trim() == null
						&& contactTelEdit.getText().toString().trim() != null) {
					submitting = false;
					requestContactInfo();
				}
				// The selection replaces the order's passengers after setSelectedPassengers drops
				// entries with malformed birthdays; the header is then re-rendered and the adult
				// count refreshed.
				passengerSelection = (List<AirPassenger>) data.getExtras().getSerializable("selectPassengerList");
				setSelectedPassengers(passengerSelection);
				if (tripType.equals("ROUND")) {
					fillRoundFlights(goFlight, returnFlight);
				} else if (tripType.equals("SINGLE")) {
					fillSingleFlight(goFlight);
				}
				insuranceCountText.setText(countAdults(passengers)+"");
			}
			break;
		case 200: // 重新选择了联系人
			if (data != null) {
				// Fills both contact fields from the picked contact; a null data intent leaves
				// them unchanged.
				contactPassenger = (ContactPassenger) data.getExtras().getSerializable("selectContactList");
				contactNameEdit.setText(contactPassenger.getName());
				contactTelEdit.setText(contactPassenger.getMobile());
			}
			break;
		case 301: // 编辑乘机人后返回
			// The editor must return result code 200, not RESULT_OK, for its edits to be applied.
			if (data != null && resultCode == 200) {
				Bundle bundle = data.getExtras();
				int passenger_pos = bundle.getInt("passenger_pos");
				String certificateType = bundle.getString("certificateType");
				String editName = bundle.getString("editName");
				String editCertificateNo = bundle.getString("editCertificateNo");
				String telephoneNo = bundle.getString("telephoneNo");
				String editBirthdayStr = bundle.getString("birthday");
				String editGender = bundle.getString("gender");
				int passengerId = bundle.getInt("passengerId");

				// Only the totals are recomputed afterwards; the rest of the header is left as it
				// is.
				updatePassenger(data, passenger_pos, certificateType, editName, editCertificateNo, telephoneNo,
						editBirthdayStr, bundle.getString("passengerType"), editGender);
				if (tripType.equals("ROUND")) {
					updateRoundPrice();
				} else if (tripType.equals("SINGLE")) {
					updateSinglePrice();
				}

			}
			break;
		}
	}

	/**
	 * Writes the editor's values into the passenger at position and refreshes the adapter. The
	 * certificate display name and the passenger type go through AppConstants lookup maps, so a
	 * name missing from a map stores null.
	 */
	private void updatePassenger(Intent data, int position, String certificateType, String editName,
			String editCertificateNo, String telephoneNo, String editBirthdayStr, String passengerType,
			String editGender) {
		passengers.get(position).setName(editName);
		passengers.get(position).setCertificateType(AppConstants.CERT_NAME_TO_SHORT_CODE.get(certificateType));
		passengers.get(position).setCertificateNo(editCertificateNo);
		// The unconditional setBirthday below stores the same "birthday" extra, so both paths end
		// with the same value.
		if (!"身份证".equals(certificateType)) {

			passengers.get(position).setBirthday(data.getExtras().getString("birthday"));
		}
		passengers.get(position).setTelephoneNo(telephoneNo);
		passengers.get(position).setBirthday(editBirthdayStr);

		// editGender must be non-null; any value other than the two handled ones leaves the stored
		// gender unchanged.
		if (editGender.equals("男")) {
			passengers.get(position).setGender("M");
		} else if (editGender.equals("女")) {
			passengers.get(position).setGender("F");
		}

		// 更新乘机人类型
		passengers.get(position).setPassengerType(AppConstants.PASSENGER_TYPE_CODE_MAP.get(passengerType));

		passengerAdapter.setPassengers(passengers);
	}

	/**
	 * Drops every passenger whose certificate type is not "NI" and whose birthday is present but
	 * not ten characters long, with a toast naming them, then copies the rest into passengers. A
	 * null birthday passes. The argument list itself is modified.
	 */
	private List<AirPassenger> setSelectedPassengers(List<AirPassenger> selectedPassengers) {
		int len = selectedPassengers.size();
		for (int i = 0; i < len; i++) {
			if (!"NI".equals(selectedPassengers.get(i).getCertificateType())
					&& null != selectedPassengers.get(i).getBirthday()
					&& selectedPassengers.get(i).getBirthday().length() != 10) {
				ToastUtil.show(FillOrderActivity.this,"请维护"+selectedPassengers.get(i).getName()+"的生日信息！");
				// Stepping i and len back rechecks the index that now holds the next element. For
				// [A, B, C] with B bad, B is removed at i 1, i returns to 0, and the loop then
				// checks C at index 1.
				selectedPassengers.remove(i);
				i--;
				len--;
			}
		}
		// Refills the same list object, so the adapter and the other holders of passengers see the
		// change.
		passengers.clear();
		passengers.addAll(selectedPassengers);
		passengerAdapter.setPassengers(passengers);
		return passengers;
	}

	// 始终按当前乘机人列表统计成人数
	private int countAdults(List<AirPassenger> passengers) {
		int num = 0;
		for (int i = 0; i < this.passengers.size(); i++) {
			if ("ADULT".equals(this.passengers.get(i).getPassengerType())) {
				num++;
			}
		}
		return num;
	}

	// 订座成功后，跳到下一个订单支付页面
	@Override
	public void onSuccess(JSONObject result) {
		super.onSuccess(result);
		String success = JsonUtil.getString(result, "success");
		if (success.equals("true")) {
			JSONObject object = JsonUtil.getJsonObject(result, "result");
			if (submitting) {
				orderId = JsonUtil.getString(object, "id");
				orderNo = JsonUtil.getString(object, "orderNo");
				if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(orderNo)) {
					// Copied from the displayed total, which is the value left by the last price
					// refresh.
					paidAmount = totalPriceText.getText().toString();
					Intent intent = new Intent();
					intent.setClass(this, CompleteOrderActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("isFilghtPay", true);
					intent.putExtra("isConfirmOrder", true);
					startActivity(intent);
					// finishAnimType is inherited; 1 is set before finish so the base class can
					// choose the exit animation.
					finishAnimType = 1;
					finish();
				}
			} else {
				contactNameEdit.setText(JsonUtil.getString(object, "name"));
				contactTelEdit.setText(JsonUtil.getString(object, "mobileNo"));
			}
		}
	}

	/**
	 * Delegates to FlightListParser.parseFlights, which takes the flight list before the departure
	 * time.
	 */
	private List<Flight> filterFlights(String flightNo, String depTime, List<Flight> flights) {
		return FlightListParser.parseFlights(flightNo, flights, depTime);
	}

	// 获取联系人信息
	private void requestContactInfo() {
		JSONObject param = new JSONObject();
		getHttpClient().post(this, "UserAction_myInfo", param);
	}

	/**
	 * Uses only the first insurance product. A missing result, product list or empty list hides
	 * the section with INVISIBLE, which keeps its space in the layout. A null first element leaves
	 * the section as it was.
	 */
	ResponseCallback insuranceCallback = new ResponseCallback() {
		@Override
		public void onLoading(long count, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(JSONObject result) {
			JsonHelper<InsuranceInfoBean> jsonHelper = new JsonHelper<>();
			InsuranceInfoBean bean = jsonHelper.parseJson(result.toString(), InsuranceInfoBean.class);
			if (bean != null) {
				if (bean.result != null) {
					if (bean.result.insureProducts != null) {
						if (bean.result.insureProducts.size() > 0) {
							if (bean.result.insureProducts.get(0) != null) {
								insuranceLayout.setVisibility(View.VISIBLE);
								selectedInsurance = bean.result.insureProducts.get(0);
								insuranceNameText.setText(selectedInsurance.insureTName);
								StringBuffer priceString = new StringBuffer();
								priceString.append("¥");
								// flightType doubles as the per-leg multiplier for the shown price
								// and marks the trip type on the product passed on later.
								if (tripType.equals("ROUND")) {
									selectedInsurance.flightType = 2;
								} else {
									selectedInsurance.flightType = 1;
								}
								insuranceRemarkText.setText(selectedInsurance.remark);
								// Example: amount 20 on a round trip shows "¥40X", followed by the
								// adult count in insuranceCountText.
								BigDecimal amount = new BigDecimal(selectedInsurance.amount);
								BigDecimal type = new BigDecimal(selectedInsurance.flightType);
								priceString.append(amount.multiply(type).toString()).append("X");
								insurancePriceText.setText(priceString.toString());
								insuranceCountText.setText(countAdults(passengers) + "");
							}
						}else{
							insuranceLayout.setVisibility(View.INVISIBLE);
						}
					}else{
						insuranceLayout.setVisibility(View.INVISIBLE);
					}
				}else{
					insuranceLayout.setVisibility(View.INVISIBLE);
				}
			}else{
				insuranceLayout.setVisibility(View.INVISIBLE);
			}
		}

		// Failures are ignored, leaving selectedInsurance null and the section as laid out.
		@Override
		public void onFailure(HttpException error, String msg) {
		}
	};
	// 获取保险信息
	private void requestInsuranceProducts() {
		JSONObject param = new JSONObject();
		getHttpClient().post(insuranceCallback,"InsureAction_getInsureProduct", param);
	}

	/**
	 * Returns null after validatePassengers has shown its toast; otherwise builds goSequence, an
	 * optional one-item insures array with the product code, returnSequence for round trips, the
	 * customer block and the passengers.
	 */
	private JSONObject buildOrderParams() {
		if (!validatePassengers())
			return null;
		JSONObject param = new JSONObject();
		JsonUtil.putString(param, "goSequence", goSequence);
		if(buyInsuranceCheck.isChecked()){
			JSONArray insures = new JSONArray();
			JSONObject object = new JSONObject();
			JsonUtil.putString(object,"insureTCode",selectedInsurance.insureTCode);
			JsonUtil.putJsonObjectAt(insures, 0, object);
			JsonUtil.putJsonArray(param,"insures",insures);
		}
		if (tripType.equals("ROUND")) {
			JsonUtil.putString(param, "returnSequence", returnSequence);
		}
		JSONObject contact = new JSONObject();
		// Contact values are sent as typed, without trimming.
		JsonUtil.putString(contact, "name", contactNameEdit.getText().toString());
		JsonUtil.putString(contact, "mobileNo", contactTelEdit.getText().toString());
		JsonUtil.putJsonObject(param, "customer", contact);
		JSONArray passArray = new JSONArray();
		// Fills passArray in place; its own return value is not used.
		fillPassengerArray(passArray);
		JsonUtil.putJsonArray(param, "passengers", passArray);
		return param;
	}

	/**
	 * Asks for luggage products per segment. The first segment departs from the go flight's origin
	 * city with the go cabin. A round trip adds a second that departs from the go flight's
	 * destination city with the return cabin.
	 */
	private void requestLuggageProducts() {
		JSONArray goArr = new JSONArray();
		JSONObject depCode = new JSONObject();
		JsonUtil.putString(depCode, "depCode", goFlight.getOriginCity());
		JsonUtil.putString(depCode, "cabin", cabin);
		JsonUtil.putJsonObjectAt(goArr, 0,depCode);
		if (!TextUtils.isEmpty(returnSequence)) {
			JSONObject arrCode = new JSONObject();
			JsonUtil.putString(arrCode, "depCode", goFlight.getDestinationCity());
			JsonUtil.putString(arrCode, "cabin", returnCabin);
			JsonUtil.putJsonObjectAt(goArr, 1,arrCode);
		}
		JSONObject param = new JSONObject();
		JsonUtil.putJsonArray(param, "segmentInfoList", goArr);
		getHttpClient().post(luggageCallback,"OrderDetailAction_searchLuggageProduct", param);
	}
	/**
	 * Builds the order parameters before anything else, so validation failures stop here with the
	 * loading indicator hidden. If either segment has a product fare list, the luggage screen
	 * opens with the order JSON and the raw luggage response. Otherwise the order is reserved
	 * directly and the response goes to this activity's onSuccess.
	 */
	ResponseCallback luggageCallback = new ResponseCallback() {

		@Override
		public void onLoading(long count, long current, boolean isUploading) {

		}

		@Override
		public void onSuccess(JSONObject result) {
			JSONObject params = buildOrderParams();
			if(params != null) {
				SegmentLuggagesBean bean = new JsonHelper<SegmentLuggagesBean>().
						parseJson(result.toString(), SegmentLuggagesBean.class);
				if (bean != null) {
					if (bean.result != null) {
						if (bean.result.segmentProductFareList != null) {
							if (bean.result.segmentProductFareList.size() > 0) {
								int goLuggageSign = 0;
								int backLuggageSign = 0;
								int size = bean.result.segmentProductFareList.size();
								if (bean.result.segmentProductFareList.get(0).productFareList != null) {
									goLuggageSign = 1;
								}
								// The second segment is read only when the response has exactly
								// two, as on round trips.
								if (size == 2) {
									if (bean.result.segmentProductFareList.get(1).productFareList != null) {
										backLuggageSign = 1;
									}
								}
								if (goLuggageSign == 1 || backLuggageSign == 1) {
									dismissLoading();
									if (buyInsuranceCheck.isChecked()) {
										LuggageReserveSelectActivity.start
                                                (FillOrderActivity.this,
                                                params.toString(),
                                                result.toString(),
												startCity,arrCity,
												goFlight.getOriginCity(),
												goFlight.getDestinationCity(),
												totalPriceText.getText().toString().trim(),
												buildPriceMap(),tripType.equals("ROUND"),
												selectedInsurance,countAdults(passengers));
									}else{
										LuggageReserveSelectActivity.start
												(FillOrderActivity.this,
														params.toString(),
														result.toString(),
														startCity,arrCity,
														goFlight.getOriginCity(),
														goFlight.getDestinationCity(),
														totalPriceText.getText().toString().trim(),
														buildPriceMap(),tripType.equals("ROUND")
														,null,countAdults(passengers));
									}
								} else {
									// Each fallback branch makes the same direct reservation
									// through the silent client, with submitting already true.
									getHttpClientSilently().post(FillOrderActivity.this, "OrderAction_reserve", params);
								}
							} else {
								getHttpClientSilently().post(FillOrderActivity.this, "OrderAction_reserve", params);
							}
						} else {
							getHttpClientSilently().post(FillOrderActivity.this, "OrderAction_reserve", params);
						}
					} else {
						getHttpClientSilently().post(FillOrderActivity.this, "OrderAction_reserve", params);
					}
				} else {
					getHttpClientSilently().post(FillOrderActivity.this, "OrderAction_reserve", params);
				}
			}else{
				dismissLoading();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Shows the server message and hides the loading indicator; submitting stays true.
			ToastUtil.show(FillOrderActivity.this,msg);
			dismissLoading();
		}
	};

	/**
	 * Refetches the saved passengers every time the screen returns, so tags reflect edits made in
	 * other screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestPassengers();
	}

	private void requestPassengers() {
		JSONObject reqObj = new JSONObject();

		getHttpClient().post(passengerCallback, "PassengerAction_search", reqObj);
	}

	/**
	 * Replaces passengerPool with the server list and rebinds the tags on the UI thread; a null
	 * list or parse failure keeps the old pool.
	 */
	ResponseCallback passengerCallback = new ResponseCallback() {

		@Override
		public void onLoading(long count, long current, boolean isUploading) {

		}

		@Override
		public void onSuccess(JSONObject result) {
			dismissLoading();
			PassengerListBean listBean = new JsonHelper<PassengerListBean>().parseJson(result.toString(),
					PassengerListBean.class);
			if (listBean != null && listBean.passengers != null) {
				passengerPool.clear();
				for (AirPassenger passenger : listBean.passengers) {
					passenger.setPassengerType(passenger.getPassengerType());
					passengerPool.add(passenger);
				}

				FillOrderActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bindPassengerTags(passengerPool);
					}
				});
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dismissLoading();
		}
	};

	/**
	 * Saved passengers shown as tags; their flags mark which ones are on the order.
	 */
	private List<AirPassenger> passengerPool = new ArrayList<>();

	/**
	 * Flags each pool passenger whose trimmed certificate number matches one in passengers, so the
	 * selection survives refreshes. Both the pool entries and the order passengers need non-null
	 * certificate numbers here.
	 */
	private void bindPassengerTags(List<AirPassenger> mAirPassengerList) {
		// 返回时或旅客更新后保留
		if (mAirPassengerList != null) {
			for (int j = 0; j < mAirPassengerList.size(); j++) {
				mAirPassengerList.get(j).setFlag(false);
				for (int k = 0; k < passengers.size(); k++) {
					if (passengers.get(k).getCertificateNo().toString().trim().equals(
							mAirPassengerList.get(j).getCertificateNo().toString().trim())) {
						mAirPassengerList.get(j).setFlag(true);
					}
				}
			}

			// 给标签组动态赋值
			tagGroup.setBeanTags(mAirPassengerList);

			// 给标签添加点击事件
			tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
				@Override
				public void onTagClick(TagGroup.TagView tag) {
					// Flips the tapped passenger's flag and the tag's checked state together, so
					// the flags always match what is shown.
					if (tag.checked) {
						tag.getAirPassenger().setFlag(false);
						tag.setChecked(false);
						tag.refresh();
					} else {
						tag.getAirPassenger().setFlag(true);
						tag.setChecked(true);
						tag.refresh();
					}

					// Rebuilds the order from the flagged pool passengers in pool order, so a tag
					// click drops passengers that are not in the pool. Prices and the adult count
					// are then refreshed.
					tagSelectedPassengers.clear();
					for (AirPassenger passenger : mAirPassengerList) {
						if (passenger.isFlag()) {
							tagSelectedPassengers.add(passenger);
						}
					}
					setSelectedPassengers(tagSelectedPassengers);
					insuranceCountText.setText(countAdults(passengers) + "");
					if (tripType.equals("ROUND")) {
						updateRoundPrice();
					} else if (tripType.equals("SINGLE")) {
						updateSinglePrice();
					}
				}
			});
		}

		/** 点击查看更多，动态展开换行。*/
		tagGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (tagGroup.isExpanded()) {
					moreText.setVisibility(View.VISIBLE);
				} else {
					moreText.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Writes one JSON object per passenger at its own index. For "NI" certificates the birthday is
	 * rebuilt from characters 6 to 13 of the number, so digits "12345678" there become
	 * "1234-56-78", and the number must be at least 14 characters long.
	 */
	private JSONArray fillPassengerArray(JSONArray passArray) {
		for (int i = 0; i < passengers.size(); i++) {
			JSONObject param = new JSONObject();
			AirPassenger passenger = passengers.get(i);
			JsonUtil.putString(param, "name", passenger.getName());
			final String birth;
			if ("NI".equals(passenger.getCertificateType())) {
				String cardId = passenger.getCertificateNo();
				String date = cardId.substring(6, 14);
				String year = date.substring(0, 4);
				String month = date.substring(4, 6);
				String day = date.substring(6, date.length());
				birth = year + "-" + month + "-" + day;
			} else {
				birth = passenger.getBirthday();
			}

			JsonUtil.putString(param, "passengerType", passenger.getPassengerType());
			JsonUtil.putString(param, "certificateType", passenger.getCertificateType());
			JsonUtil.putString(param, "certificateNo", passenger.getCertificateNo());
			JsonUtil.putString(param, "birthDay", birth);
			JsonUtil.putString(param, "gender", passenger.getGender());
			JsonUtil.putString(param, "mobile", passenger.getTelephoneNo());
			JsonUtil.putJsonObjectAt(passArray, i, param);
		}
		return null;
	}

	/**
	 * Allows at most five passengers. It checks them in list order and stops at the first failure
	 * with a toast: an adult without a phone, or a second infant. After the loop it requires at
	 * least one adult.
	 */
	private boolean validatePassengers() {
		if (passengers.size() <= 5) {
			int infants = 0;
			int adults = 0;
			for (int i = 0; i < passengers.size(); i++) {
				JSONObject param = new JSONObject();
				JsonUtil.putString(param, "name", passengers.get(i).getName());
				AirPassenger passenger = passengers.get(i);
				final String birth;
				if ("NI".equals(passenger.getCertificateType())) {
					String cardId = passenger.getCertificateNo();
					String date = cardId.substring(6, 14);
					String year = date.substring(0, 4);
					String month = date.substring(4, 6);
					String day = date.substring(6, date.length());
					birth = year + "-" + month + "-" + day;
				} else {
					birth = passenger.getBirthday();
				}
				if ("ADULT".equals(passenger.getPassengerType())
						&& TextUtils.isEmpty(passenger.getTelephoneNo())) {
					if (!TextUtils.isEmpty(passenger.getName())) {
						ToastUtil.show(FillOrderActivity.this, "请填写乘客"+passenger.getName()+ "的联系电话！");
					}else{
						ToastUtil.show(FillOrderActivity.this,"请填写乘客的联系电话！");
					}
					return false;
				}
				if ("INFANT".equals(passenger.getPassengerType())) {
					infants++;
					if (infants > 1) {
						ToastUtil.show(FillOrderActivity.this, R.string.one_infant_ticket);
						return false;
					}
				}
				if ("ADULT".equals(passenger.getPassengerType())) {
					adults++;
				}
			}
			if (adults == 0) {
				ToastUtil.show(FillOrderActivity.this, R.string.need_adult);
				return false;
			} else {
				return true;
			}
		}
		ToastUtil.show(this, R.string.no_more_five);
		return false;
	}

	/**
	 * Parses both times as "yyyy-MM-dd HH:mm" and splits the gap into whole hours and minutes. For
	 * example, 150 minutes is 9,000,000 ms, giving day 0, hour 2 and min 30, shown as about 2
	 * hours 30 minutes. A parse failure leaves everything at zero, and the label shows zero
	 * minutes.
	 */
	private void fillDuration (Flight flight, int type) {
		String begin = flight.getDepartureTime();
		String end = flight.getArriveTime();
		long between = 0;
		long day = 0;
		long hour = 0;
		long min = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date beginTime = format.parse(begin);
			Date endTime = format.parse(end);
			between = (endTime.getTime() - beginTime.getTime()); // 得到两者的毫秒数
			day = between / (24 * 60 * 60 * 1000);
			hour = (between / (60 * 60 * 1000) - day * 24);
			min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
			// Folds whole days back into hours. For example, 1570 minutes gives day 1, hour 2 and
			// min 10, then hour becomes 26.
			hour = day * 24 + hour;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// One-way trips always write the single duration label and ignore type; round trips pick
		// the go label for type 1 and the return label for type 2.
		if (tripType.equals("SINGLE")) {
			if (hour == 0) {
				durationText.setText("约" + min + "分");
			} else {
				if (min == 0) {
					durationText.setText("约" + hour + "小时");
				} else {
					durationText.setText("约" + hour + "小时" + min + "分");
				}
			}
		} else if (tripType.equals("ROUND")) {
			if (hour == 0) {
				if (type == 1) {
					distanceRoundText.setText("约" + min + "分");
				} else if (type == 2){
					distanceFanText.setText("约" + min + "分");
				}
			} else {
				if (type == 1) {
					if (min == 0) {
						distanceRoundText.setText("约" + hour + "小时");
					} else {
						distanceRoundText.setText("约" + hour + "小时" + min + "分");
					}
				} else if (type == 2) {
					if (min == 0) {
						distanceFanText.setText("约" + hour + "小时");
					} else {
						distanceFanText.setText("约" + hour + "小时" + min + "分");
					}
				}

			}
		}

	}

	/**
	 * Parameter order here is (fuelTotal, taxTotal), but both callers pass (taxTotal, fuelTotal);
	 * both fields start at zero, so the swap has no effect today. Returns "tax=total=fare", where
	 * tax is airport tax plus fuel charge summed over all passengers, fare the sale prices, and
	 * total all of them plus insurance. Example: one adult with tax 50, fuel 0 and sale 500 gives
	 * "50=550=500".
	 */
	private String calcFareTotal(List<AirPassenger> passengers, BigDecimal fuelTotal, BigDecimal taxTotal,
			Flight flight, int productIndex) {
		BigDecimal ticketPrice = new BigDecimal("0");
		for (int i = 0; i < passengers.size(); i++) {
			BigDecimal airportTax = new BigDecimal("0");
			BigDecimal fuelCharge = new BigDecimal("0");
			BigDecimal salePrice = new BigDecimal("0");
			String birth;
			if ("NI".equals(passengers.get(i).getCertificateType())) {
				String cardId = passengers.get(i).getCertificateNo();
				String date = cardId.substring(6, 14);
				String year = date.substring(0, 4);
				String month = date.substring(4, 6);
				String day = date.substring(6, date.length());
				birth = year + "-" + month + "-" + day;
			} else {
				birth = passengers.get(i).getBirthday();
			}
			// A passenger whose type matches none of the three adds zero tax and zero fare.
			if ("ADULT".equals(passengers.get(i).getPassengerType())) {
				AdultFare adultFare = flight.getProducts().get(productIndex).getAdultFare();
				airportTax = new BigDecimal(adultFare.getAirportTax()); // 机场建设费
				fuelCharge = new BigDecimal(adultFare.getFuelCharge()); // 燃油附加费
				salePrice = new BigDecimal(adultFare.getSalePrice()); // 成人票价
			} else if ("CHILD".equals(passengers.get(i).getPassengerType())) {
				ChildFare childFare = flight.getProducts().get(productIndex).getChildFare();
				airportTax = new BigDecimal(childFare.getAirportTax()); // 机场建设费
				fuelCharge = new BigDecimal(childFare.getFuelCharge()); // 燃油附加费
				salePrice = new BigDecimal(childFare.getSalePrice()); // 儿童票价
			} else if ("INFANT".equals(passengers.get(i).getPassengerType())) {
				InfantFare infantFare = flight.getProducts().get(productIndex).getInfantFare();
				airportTax = new BigDecimal(infantFare.getAirportTax()); // 机场建设费
				fuelCharge = new BigDecimal(infantFare.getFuelCharge()); // 燃油附加费
				salePrice = new BigDecimal(infantFare.getSalePrice()); // 婴儿票价
			}
			// Accumulates into the local parameter only; the caller's field keeps its zero value.
			taxTotal = airportTax.add(fuelCharge).add(taxTotal);
			ticketPrice = salePrice.add(ticketPrice);
		}
		BigDecimal totalPrice = taxTotal.add(ticketPrice);
		// Adds the insurance amount times the current adult count once per call, that is once per
		// leg.
		if (buyInsuranceCheck.isChecked()){
			totalPrice = totalPrice.add(new BigDecimal(selectedInsurance.amount)
					.multiply(new BigDecimal(countAdults(passengers))));
		}
		// BigDecimal keeps the scale of its inputs in the text, so fares given as "50.00" produce
		// "50.00" parts.
		return taxTotal + "=" + totalPrice + "=" + ticketPrice;
	}

	/**
	 * Called by the adapter with its current list, which becomes passengers. The adult count is
	 * refreshed and the tags are rebound from the pool, or the pool is fetched when it is still
	 * empty.
	 */
	@Override
	public void onPassengersChanged(List<AirPassenger> objects) {
		passengers = objects;
		insuranceCountText.setText(countAdults(passengers) + "");
		if (passengerPool != null && passengerPool.size() > 0) {
			bindPassengerTags(passengerPool);
		} else {
			requestPassengers();
		}
	}
}
