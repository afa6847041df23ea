/*
 * Fetches the user's orders for a date range passed in by the search screen, filters them on the
 * client by creation time and shows them in a list, from which an order can be opened or
 * cancelled. Requests go out through the base class's HTTP client and replies are handled in
 * onSuccess. The queryType field records which kind of request was posted last, so each reply is
 * read either as search results or as a cancel confirmation. Search replies are parsed into
 * allOrders and filtered into results, the list the adapter was built on. A successful cancel, or
 * result code 2 from the order detail screen, triggers a new search.
 */
package net.brinetia.fzair.my.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.OrderAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.OrderFlightSegment;
import net.brinetia.fzair.bean.OrderInfo;
import net.brinetia.fzair.util.DateUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Through this class, order can be searched and canceled by user
 * 
 */
public class OrderSearchResultActivity extends BaseHasTopActivity implements
		AdapterView.OnItemClickListener, OrderAdapter.CancelOrderListener {
	// views
	private ListView resultList;
	private LinearLayout emptyView;
	private TextView emptyText;

	private OrderAdapter adapter;
	/**
	 * This is the same list handed to the adapter in initViews, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<OrderInfo> results = new ArrayList<OrderInfo>();
	/**
	 * Every order parsed from the latest search reply, before the date filter is applied.
	 */
	private List<OrderInfo> allOrders = new ArrayList<OrderInfo>();
	/**
	 * Strings as sent by the search screen. They are both posted to the server and reused for the
	 * client-side filter.
	 */
	private String startDate = null;
	private String endDate = null;

	// 0: search; 1: cancel order
	private int queryType;

	/**
	 * launch this activity
	 * 
	 * @param activity
	 */
	public static void start(Activity activity, String startDate, String endDate) {
		// These extra keys must match the ones read in readRangeAndSearch.
		Intent intent = new Intent(activity, OrderSearchResultActivity.class);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		activity.startActivity(intent);
	}

	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.order_search, -1, false);
		return R.layout.activity_order_search_result;
	}

	@Override
	protected void initViews() {
		resultList = (ListView) findViewById(R.id.lv_result);
		emptyView = (LinearLayout) findViewById(R.id.lt_empty_view);
		emptyText = (TextView) findViewById(R.id.tv_empty);
		emptyText.setText("暂无记录");
		adapter = new OrderAdapter(OrderSearchResultActivity.this, this, results);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);
		// Runs last, after the adapter and list exist, so the search reply has a list to fill.
		readRangeAndSearch();
	}

	private void readRangeAndSearch() {
		 Intent intent= getIntent();
		 startDate = intent.getStringExtra("startDate");
		 endDate = intent.getStringExtra("endDate");
		searchOrders();
	}

	@Override
	public void onCancelOrder(String orderId) {
		cancelOrder(orderId);
	}

	private void cancelOrder(String orderId) {
		// Set before posting so that onSuccess reads the reply as a cancel confirmation.
		queryType = 1;

		JSONObject params = new JSONObject();
		JsonUtil.putString(params, "orderId", orderId);
		this.getHttpClient().post(
				OrderSearchResultActivity.this, "OrderAction_cancel", params);

	}

	@Override
	public void onSuccess(JSONObject data) {
		super.onSuccess(data);
		// A reply whose success field is not the string true gets nothing here beyond what the
		// superclass does.
		if ("true".equals(JsonUtil.getString(data, "success"))) {

			if (queryType == 0) {
				JSONObject pageInfo = JsonUtil.getJsonObject(data, "pageInfo");
				JSONArray pageList = JsonUtil.getJsonArray(pageInfo, "list");
				parseOrders(pageList);
				results.clear();
				// Both bounds go through DateUtils.isDateNotAfter. The order's createTime is the
				// later argument for the start bound and the earlier argument for the end bound.
				for (OrderInfo orderInfo : allOrders) {
					if (	DateUtils.isDateNotAfter(startDate, orderInfo.getCreateTime())&& DateUtils.isDateNotAfter(orderInfo.getCreateTime(), endDate)) 
						results.add(orderInfo);	
				}
				adapter.setOrders(results);
				resultList.setEmptyView(emptyView);
			} else if (queryType == 1) {
				if ("true".equals(JsonUtil.getString(data, "success"))) {
					ToastUtil.show(getApplication(), "订单取消成功");
					// Reloads the list after the cancel so it matches the server's data.
					searchOrders();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes results, the filtered list the adapter shows, not allOrders.
		String orderId = results.get(position).getId();
		Intent intent = new Intent();
		intent.setClass(getApplication(), CompleteOrderActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("orderNo", results.get(position).getOrderNo());
		intent.putExtra("isUniOrder", results.get(position).getIsUniOrder());
		// Request code 1. onActivityResult checks only the result code.
		startActivityForResult(intent, 1);
	}

	/**
	 * queryType is set to 0 so the reply is parsed as search results.
	 */
	private void searchOrders() {
		queryType = 0;

		JSONObject params = new JSONObject();
		JsonUtil.putString(params, "createDateStart", startDate);
		JsonUtil.putString(params, "createDateEnd", endDate);
		getHttpClient().post(OrderSearchResultActivity.this,
				"OrderAction_searchOrder", params);

	}

	/**
	 * Clears allOrders first, so each reply replaces the previous one. Each order gets a fresh
	 * segment list built from its segmentSets array, in array order.
	 */
	private void parseOrders(JSONArray orderArr) {
		allOrders.clear();
		for (int i = 0; i < orderArr.length(); i++) {
			List<OrderFlightSegment> segmentInfoList = new ArrayList<OrderFlightSegment>();
			JSONObject jsonObject = JsonUtil.getJsonObjectAt(orderArr, i);
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setContactMobile(JsonUtil.getString(jsonObject,
					"contactMobile"));
			orderInfo
					.setCreateTime(JsonUtil.getString(jsonObject, "createTime"));
			orderInfo.setCurrency(JsonUtil.getString(jsonObject, "currency"));
			orderInfo.setId(JsonUtil.getString(jsonObject, "id"));
			orderInfo.setIsUniOrder(JsonUtil.getBoolean(jsonObject, "isUniOrder"));
			orderInfo.setOrderNo(JsonUtil.getString(jsonObject, "orderNo"));
			orderInfo.setStatus(JsonUtil.getString(jsonObject, "status"));
			orderInfo.setTimeLimit(JsonUtil.getString(jsonObject, "timeLimit"));

			JSONArray segmentArr = JsonUtil.getJsonArray(jsonObject,
					"segmentSets");
			for (int j = 0; j < segmentArr.length(); j++) {
				JSONObject segmentObject = JsonUtil
						.getJsonObjectAt(segmentArr, j);
				OrderFlightSegment segmentInfo = new OrderFlightSegment();
				segmentInfo.setAirlineCode((JsonUtil.getString(segmentObject,
						"airlineCode")));
				segmentInfo.setArrCode((JsonUtil.getString(segmentObject,
						"arrCode")));
				segmentInfo.setArrTime((JsonUtil.getString(segmentObject,
						"arrTime")));
				segmentInfo.setArrName((JsonUtil.getString(segmentObject,
						"arrName")));
				segmentInfo.setCabinClass((JsonUtil.getString(segmentObject,
						"cabinClass")));
				segmentInfo.setDepCode((JsonUtil.getString(segmentObject,
						"depCode")));
				segmentInfo.setDepTime((JsonUtil.getString(segmentObject,
						"depTime")));
				segmentInfo.setDepName((JsonUtil.getString(segmentObject,
						"depName")));
				segmentInfo.setFlightNo((JsonUtil.getString(segmentObject,
						"flightNo")));
				segmentInfo.setPlaneType((JsonUtil.getString(segmentObject,
						"planeType")));
				segmentInfo.setDepCityCN((JsonUtil.getString(segmentObject,
						"depCityCN")));
				segmentInfo.setArrCityCN((JsonUtil.getString(segmentObject,
						"arrCityCN")));
				segmentInfoList.add(segmentInfo);
			}
			orderInfo.setSegmentSets(segmentInfoList);
			allOrders.add(orderInfo);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result code 2 from the detail screen triggers a fresh search. The refreshed orders
		// arrive later through onSuccess.
		if (resultCode == 2) {
			searchOrders();
			adapter.setOrders(results);
		}
	}

}
