/*
 * Lets the user choose prepaid luggage products per passenger for the outbound segment and, when
 * one exists, the return segment, shows a running total, and submits the reservation. start packs
 * the previous page's data into the intent, and readIntentExtras unpacks it. The request JSON is
 * parsed into reserveParam and deep-cloned into goParam and returnParam, so each segment's adapter
 * edits its own passenger copies. The luggage JSON fills segmentLuggages, whose first and second
 * fare lists drive the two segment lists. Each selection callback rebuilds that segment's
 * extra-product list and fare, then recomputes the total. submitReserve merges both lists into
 * reserveParam and posts it. The reply may raise a status dialog that resubmits, or open the order
 * completion screen.
 */
package net.brinetia.fzair.business.luggagereserve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.StatusDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.PassengerLuggageAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.ExtraLuggageProducts;
import net.brinetia.fzair.bean.InsuranceInfoBean;
import net.brinetia.fzair.bean.ReserveParamBean;
import net.brinetia.fzair.bean.SegmentLuggagesBean;
import net.brinetia.fzair.my.order.CompleteOrderActivity;
import net.brinetia.fzair.my.order.OrderPricePopup;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ManageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LuggageReserveSelectActivity extends BaseHasTopActivity implements View.OnClickListener {

	private TextView goSegmentText;
	private ListView goPassengerList;
	private LinearLayout returnSegmentLayout;
	private LinearLayout goSegmentLayout;
	private LinearLayout priceDetailLayout;
	private TextView returnSegmentText;
	private TextView totalPriceText;
	private TextView goLuggageTip;
	private TextView returnLuggageTip;
	private ListView returnPassengerList;
	private RelativeLayout purchaseLayout;
	private ImageView detailArrow;
	/**
	 * Anchor view for the price detail popup shown at the bottom.
	 */
	private LinearLayout payLayout;

	// 前页传来的参数
	private String requestJson;
	/**
	 * Raw luggage JSON; loadSegmentLuggages parses it into segmentLuggages.
	 */
	private String luggageInfo;
	private String depCity;
	private String arrCity;
	private String depCode;
	private String arrCode;
	/**
	 * Base price before luggage; the shown total is this plus goLuggageFare plus
	 * returnLuggageFare.
	 */
	private BigDecimal allPrice;
	/**
	 * Read in onClick under the keys "Adult", "Child", "Inf", "Tax", "ChildTax", "adultFuleCharge"
	 * and "ChildFuelCharge".
	 */
	private Map<String, String> priceMap;
	private boolean isReturn;
	private InsuranceInfoBean.insureProduct insurance;
	private int passengerNum;

	// 去程行李费
	private float goLuggageFare = 0F;
	// 回程行李费
	private float returnLuggageFare = 0F;

	/**
	 * The request that is finally posted. Its passengers are referenced by every extra product,
	 * and its extraProducts list is refilled on each submit.
	 */
	private ReserveParamBean reserveParam;
	/**
	 * Deep copies given to the two adapters, so selections made on one segment do not alter the
	 * other segment or reserveParam's passengers.
	 */
	private ReserveParamBean goParam;
	private ReserveParamBean returnParam;
	private SegmentLuggagesBean segmentLuggages;
	private String goSequence;
	private String returnSequence;
	/**
	 * Rebuilt from scratch on every selection change for its segment.
	 */
	private List<ExtraLuggageProducts> goExtraProducts = new ArrayList<ExtraLuggageProducts>();
	private List<ExtraLuggageProducts> returnExtraProducts = new ArrayList<ExtraLuggageProducts>();
	/**
	 * Used as reserveParam's extraProducts list when the parsed request has none.
	 */
	private List<ExtraLuggageProducts> emptyProducts = new ArrayList<ExtraLuggageProducts>();
	/**
	 * Empty unless the user confirms the status dialog with a code; it is sent with every reserve
	 * request.
	 */
	private String verifyCode = "";

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_luggage_reserve_select;
	}

	@Override
	protected void initViews() {
		goSegmentText = (TextView) findViewById(R.id.tv_go_segment);
		goPassengerList = (ListView) findViewById(R.id.lv_go_passenger);
		returnSegmentLayout = (LinearLayout) findViewById(R.id.lt_return_segment);
		goSegmentLayout = (LinearLayout) findViewById(R.id.lt_go_segment);
		priceDetailLayout = (LinearLayout) findViewById(R.id.lt_detail_price);
		returnSegmentText = (TextView) findViewById(R.id.tv_return_segment);
		totalPriceText = (TextView) findViewById(R.id.tv_total_price_value);
		goLuggageTip = (TextView) findViewById(R.id.tv_go_luggage_tip);
		returnLuggageTip = (TextView) findViewById(R.id.tv_return_luggage_tip);
		returnPassengerList = (ListView) findViewById(R.id.lv_return_passenger);
		purchaseLayout = (RelativeLayout) findViewById(R.id.rlt_purchase);
		detailArrow = (ImageView) findViewById(R.id.img_show_detail);
		payLayout = (LinearLayout) findViewById(R.id.lt_to_pay);

		// The purchase area submits the reservation; the price area opens the detail popup.
		purchaseLayout.setOnClickListener(this);
		priceDetailLayout.setOnClickListener(this);

		setMiddleTitle("预付费行李预订");
		// Opens the explanation page only once the luggage data has parsed and has a non-empty
		// explain text; otherwise the button does nothing.
		setReturnHomeButton(R.drawable.ic_detail, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (segmentLuggages != null &&! TextUtils.isEmpty(segmentLuggages.result.explain)) {
					IntentUtils.openWebView(LuggageReserveSelectActivity.this,
							segmentLuggages.result.explain, "预付费行李说明", false);
				}
			}
		});

		// Must run after the findViewById calls, since it writes to totalPriceText and the segment
		// views.
		readIntentExtras();
		ManageActivity.getInstance().addActivity(this);
	}

	/**
	 * Strings travel as plain extras, and the map, flag, insurance and count travel in a Bundle;
	 * priceMap is cast to Serializable, so the Map passed in must implement it.
	 */
	public static void start(Context context, String requestJson, String luggageInfoJson,
			String depCity, String arrCity, String depCode, String arrCode, String allPrice,
			Map<String, String> priceMap, boolean isReturn,
			InsuranceInfoBean.insureProduct insurance, int passengerNum) {
		Intent intent = new Intent(context, LuggageReserveSelectActivity.class);
		intent.putExtra("requestJson", requestJson);
		intent.putExtra("luggageInfo", luggageInfoJson);
		intent.putExtra("depCity", depCity);
		intent.putExtra("arrCity", arrCity);
		intent.putExtra("depCode", depCode);
		intent.putExtra("arrCode", arrCode);
		intent.putExtra("allPrice", allPrice);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", (Serializable)priceMap);
		bundle.putBoolean("isReturn", isReturn);
		bundle.putSerializable("insurance", insurance);
		bundle.putInt("passengerNum", passengerNum);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 读取前页传来的参数
	 */
	private void readIntentExtras() {
		requestJson = getIntent().getStringExtra("requestJson");
		luggageInfo = getIntent().getStringExtra("luggageInfo");
		depCity = getIntent().getStringExtra("depCity");
		arrCity = getIntent().getStringExtra("arrCity");
		depCode = getIntent().getStringExtra("depCode");
		arrCode = getIntent().getStringExtra("arrCode");
		// A missing or non-numeric allPrice extra makes the BigDecimal constructor throw.
		allPrice = new BigDecimal(getIntent().getStringExtra("allPrice"));
		Bundle bundle = getIntent().getExtras();
		priceMap = (Map<String, String>) bundle.getSerializable("map");
		isReturn = bundle.getBoolean("isReturn");
		insurance = (InsuranceInfoBean.insureProduct) bundle.getSerializable("insurance");
		passengerNum = bundle.getInt("passengerNum");
		totalPriceText.setText(allPrice.toString());

		// If parsing fails, the sequences, clones and luggage lists are never set up, and only the
		// total price is shown.
		reserveParam = new JsonHelper<ReserveParamBean>().parseJson(requestJson,
				ReserveParamBean.class);

		if (reserveParam != null) {
			goSequence = reserveParam.goSequence;
			returnSequence = reserveParam.returnSequence;

			// 设置航段
			StringBuffer goBuilder = new StringBuffer(depCity).append("-").append(arrCity);
			goSegmentText.setText(goBuilder.toString());
			// The return layout is shown here only when a return sequence exists;
			// showLuggageProducts may hide it again if no return fare list is present.
			if (!TextUtils.isEmpty(returnSequence)) {
				returnSegmentLayout.setVisibility(View.VISIBLE);
				// The return leg reverses the cities: depCity "A" and arrCity "B" give "A-B"
				// outbound and "B-A" return.
				StringBuffer returnBuilder = new StringBuffer(arrCity).append("-").append(depCity);
				returnSegmentText.setText(returnBuilder.toString());
			} else {
				returnSegmentLayout.setVisibility(View.GONE);
			}

			// If cloning throws, the stack trace is printed and luggage loading still proceeds.
			try {
				// 复制数据
				goParam = (ReserveParamBean) reserveParam.deepClone();
				returnParam = (ReserveParamBean) reserveParam.deepClone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadSegmentLuggages();
		}
	}

	/**
	 * 显示行李产品价格
	 */
	private void loadSegmentLuggages() {
		segmentLuggages = new JsonHelper<SegmentLuggagesBean>().parseJson(luggageInfo,
				SegmentLuggagesBean.class);

		// Products are shown only when the luggage JSON parses.
		if (segmentLuggages != null) {
			showLuggageProducts();
		}
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);

		// The status dialog is checked before, and regardless of, the success flag.
		showStatusDialog(response);

		// Success is read as the string value "true".
		boolean success = JsonUtil.getString(response, "success").equals("true");
		if (success) {
			JSONObject orderObject = JsonUtil.getJsonObject(response, "result");
			// 订单id
			String orderId = JsonUtil.getString(orderObject, "id");
			String orderNO = JsonUtil.getString(orderObject, "orderNo");

			// Navigation happens only when both the order id and the order number are present;
			// otherwise the user stays on this page.
			if (orderId != null && orderNO != null) {
				Intent intent = new Intent();
				intent.setClass(LuggageReserveSelectActivity.this, CompleteOrderActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("isFilghtPay", true);
				intent.putExtra("isConfirmOrder", true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("map", (Serializable) priceMap);
				bundle.putSerializable("insurance", insurance);
				bundle.putInt("passengerNum", passengerNum);
				startActivity(intent);
				finishAnimType = 1;
				finish();
			}
		}
	}

	/**
	 * When the reply carries a non-empty "sta", shows a dialog whose confirm and cancel both
	 * resubmit. Confirm sends the entered code, and cancel clears verifyCode first.
	 */
	private void showStatusDialog(JSONObject response) {
		String status = JsonUtil.getString(response, "sta");
		if (!TextUtils.isEmpty(status)) {
			StatusDialog statusDialog = new StatusDialog(this, status, "继续下单");
			statusDialog.show();
			statusDialog.setListener(new StatusDialog.StatusListener() {

				@Override
				public void onConfirm(String vcode) {
					verifyCode = vcode;
					submitReserve();
				}

				@Override
				public void onCancel() {
					verifyCode = "";
					submitReserve();
				}
			});
		}
	}

	/**
	 * 显示行李产品
	 */
	private void showLuggageProducts() {
		// Index 0 holds the outbound segment's fares; get(0) requires the list to have at least
		// one entry.
		if (segmentLuggages.result.segmentProductFareList.get(0).productFareList != null) {
			goSegmentLayout.setVisibility(View.VISIBLE);

			goLuggageTip.setText(segmentLuggages.result.segmentProductFareList.get(0).prompt);

			// The adapter edits goParam's passengers and reports the whole list back through the
			// listener after each selection.
			PassengerLuggageAdapter adapter = new PassengerLuggageAdapter(
					LuggageReserveSelectActivity.this, goParam.passengers,
					segmentLuggages.result.segmentProductFareList.get(0).productFareList,
					new PassengerSelectListener() {

						@Override
						public void onPassengerSelected(List<ReserveParamBean.Passenger> passengers) {
							// Totals are rebuilt from the full passenger list each time. For
							// example, with fares "100" and none selected, goLuggageFare becomes
							// 100 and the total is allPrice + 100 + returnLuggageFare.
							goExtraProducts.clear();
							goLuggageFare = 0;
							for (int i = 0; i < passengers.size(); i++) {
								if (passengers.get(i).productFare != null && !TextUtils.isEmpty(passengers.get(i).productFare.productFareId)) {
									ExtraLuggageProducts extraProduct = new ExtraLuggageProducts();
									// The product references reserveParam's passenger at the same
									// index, not the clone, so both lists must keep the same
									// order.
									extraProduct.passenger = reserveParam.passengers.get(i);
									extraProduct.productFareId = passengers.get(i).productFare.productFareId;
									extraProduct.productType = "LUGGAGE";
									extraProduct.depCode = depCode;
									extraProduct.arrCode = arrCode;
									goExtraProducts.add(extraProduct);

									// channleFare is parsed with Float.valueOf; a non-numeric
									// value throws NumberFormatException.
									goLuggageFare += Float.valueOf(passengers.get(i).productFare.channleFare);
								}
							}
							// Float arithmetic and concatenation give text such as "1300.0" for
							// 1200 + 100 + 0.
							totalPriceText.setText((allPrice.floatValue() + goLuggageFare + returnLuggageFare) + "");
						}
					});
			goPassengerList.setAdapter(adapter);
		} else {
			goSegmentLayout.setVisibility(View.GONE);
		}

		// With fewer than two fare lists there is no return segment to offer, so its layout is
		// hidden and the method ends.
		if (segmentLuggages.result.segmentProductFareList.size() <= 1) {
			returnSegmentLayout.setVisibility(View.GONE);
			return;
		}

		// Index 1 holds the return segment's fares.
		if (segmentLuggages.result.segmentProductFareList.get(1).productFareList != null) {
			returnSegmentLayout.setVisibility(View.VISIBLE);

			returnLuggageTip.setText(segmentLuggages.result.segmentProductFareList.get(1).prompt);

			PassengerLuggageAdapter adapter = new PassengerLuggageAdapter(
					LuggageReserveSelectActivity.this, returnParam.passengers,
					segmentLuggages.result.segmentProductFareList.get(1).productFareList,
					new PassengerSelectListener() {

						@Override
						public void onPassengerSelected(List<ReserveParamBean.Passenger> passengers) {
							returnExtraProducts.clear();
							returnLuggageFare = 0;
							for (int i = 0; i < passengers.size(); i++) {
								if (passengers.get(i).productFare != null && !TextUtils.isEmpty(passengers.get(i).productFare.productFareId)) {
									ExtraLuggageProducts extraProduct = new ExtraLuggageProducts();
									extraProduct.passenger = reserveParam.passengers.get(i);
									extraProduct.productFareId = passengers.get(i).productFare.productFareId;
									extraProduct.productType = "LUGGAGE";
									// The airport codes are swapped for the return leg.
									extraProduct.depCode = arrCode;
									extraProduct.arrCode = depCode;
									returnExtraProducts.add(extraProduct);

									returnLuggageFare += Float.valueOf(passengers.get(i).productFare.channleFare);
								}
							}
							totalPriceText.setText((allPrice.floatValue() + goLuggageFare + returnLuggageFare) + "");
						}
					});
			returnPassengerList.setAdapter(adapter);
		} else {
			returnSegmentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlt_purchase:
				submitReserve();
				break;
			case R.id.lt_detail_price:
				// The arrow sits at rotation 0 while the popup is open and turns back to 180 when
				// it is dismissed.
				detailArrow.setRotation(0);
				final OrderPricePopup popup = new OrderPricePopup(this);
				popup.showPriceDetails(priceMap.get("Adult"), priceMap.get("Child"),
						priceMap.get("Inf"), priceMap.get("Tax"), priceMap.get("ChildTax"),
						priceMap.get("adultFuleCharge"), priceMap.get("ChildFuelCharge"), isReturn,
						insurance, passengerNum);
				popup.showAtLocation(payLayout, Gravity.BOTTOM, 0, 0);
				// The popup gets the combined luggage fee of both segments.
				popup.setLuggageFee(goLuggageFare + returnLuggageFare);
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						popup.setWindowAlpha(1f);
						detailArrow.setRotation(180);
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * 提交行李预订
	 */
	private void submitReserve() {
		// The list is emptied or replaced before the two segment lists are appended, so
		// resubmitting from the status dialog does not duplicate products.
		if (reserveParam.extraProducts == null) {
			reserveParam.extraProducts = emptyProducts;
		} else {
			reserveParam.extraProducts.clear();
		}
		reserveParam.extraProducts.addAll(goExtraProducts);
		reserveParam.extraProducts.addAll(returnExtraProducts);

		// The bean is serialized and parsed back into a JSONObject so verifyCode can be added. If
		// parsing fails, nothing is posted.
		String jsonStr = new JsonHelper<ReserveParamBean>().fromSerializable(reserveParam);
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObj != null) {
			JsonUtil.putString(jsonObj, "verifyCode", verifyCode);
			// The activity is the callback, so the reply goes to onSuccess.
			getHttpClient().post(this, "OrderAction_reserve", jsonObj);
		}
	}

	/**
	 * Implemented per segment; PassengerLuggageAdapter calls it with that segment's passenger list
	 * after a selection changes.
	 */
	public interface PassengerSelectListener {
		public void onPassengerSelected(List<ReserveParamBean.Passenger> passengers);
	}
}
