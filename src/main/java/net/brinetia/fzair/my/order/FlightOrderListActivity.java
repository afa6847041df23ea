/*
 * Lists the user's flight orders page by page from OrderAction_searchOrder, keeping only those
 * whose creation date passes a cutoff three months before now. Both requests, paged search and
 * cancel, set requestType before posting, and onSuccess reads it to tell the replies apart: a
 * search reply rebuilds or extends the list, while a cancel reply reloads from page 1. Pull-down
 * reloads the first page, and pull-up fetches the next page, which is offered only while one
 * exists. A tap on an order opens CompleteOrderActivity, and onResume reloads from page 1 every
 * time the screen comes to the front.
 */
package net.brinetia.fzair.my.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class FlightOrderListActivity extends BaseHasTopActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		OrderAdapter.CancelOrderListener {

	private TextView emptyText;
	private PullToRefreshListView refreshListView;
	private OrderAdapter orderAdapter;
	/**
	 * orders is what the adapter shows and builds up across pages, while allOrders holds only the
	 * page parsed most recently.
	 */
	private List<OrderInfo> orders = new ArrayList<OrderInfo>();
	private List<OrderInfo> allOrders = new ArrayList<OrderInfo>();
	/**
	 * The next page to request; it is reset to 1 by pull-down, by onResume and after a cancel.
	 */
	private int pageNum = 1;
	private final int pageSize = 10;
	private String selectedOrderId;
	/**
	 * A "yyyy-MM-dd" string set once in initViews and compared by DateUtils with each order's
	 * createTime.
	 */
	private String cutoffDate = null;
	private JSONArray orderList = new JSONArray();
	/**
	 * Set to 0 by requestOrders and to 1 by requestCancel just before posting, so onSuccess can
	 * tell the two replies apart.
	 */
	private int requestType;
	/**
	 * Read from the "flag" extra; a value of 1 adds the status PF filter to every search request.
	 */
	private int filterType = 0;
	
	/**
	 * 
	 * @param source 启动来源
	 * @param queryStatus 0 全部订单，1 仅查询状态为 PF 的订单
	 */
	public static void start(Context source, int queryStatus) {
		Intent intent = new Intent(source, FlightOrderListActivity.class);
		intent.putExtra("flag", queryStatus);
		source.startActivity(intent);
	}

	/**
	 * The adapter is created in the constructor, so it already exists when initOrderList
	 * attaches it.
	 */
	public FlightOrderListActivity() {
		// The adapter is bound to the orders list instance, which later calls to setOrders pass
		// back to it.
		orderAdapter = new OrderAdapter(this, this, orders);
	}

	@Override
	protected int getLayoutResId() {
		// The title bar is set up here because the base class asks for the layout id before
		// initViews runs.
		setTopTitle(R.string.my_orders, R.string.order_search,
				false);
		return R.layout.activity_my_flight_order;
	}

	@Override
	protected void initViews() {
		computeCutoffDate();
		initOrderList();
	}

	/**
	 * 初始化订单列表
	 */
	private void initOrderList() {
		emptyText = (TextView) findViewById(R.id.txt_no_order);
		refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_lv_orders);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		filterType = getIntent().getIntExtra("flag", 0);

		refreshListView.setAdapter(orderAdapter);
		refreshListView.setOnItemClickListener(this);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1, whose reply clears orders. Pull-up reuses pageNum,
				// already moved forward by the previous reply.
				pageNum = 1;
				requestOrders();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestOrders();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 查询订单成功后解析数据并刷新列表；取消订单成功后重新查询
	 */
	@Override
	public void onSuccess(JSONObject ja) {
		super.onSuccess(ja);
		if ("true".equals(JsonUtil.getString(ja, "success"))) {
			refreshListView.onRefreshComplete();
			if (requestType == 0) {
				JSONObject response = JsonUtil.getJsonObject(ja, "pageInfo");
				// pageNum only moves forward while the current page is not the last one; pull-up is
				// offered only while a next page exists.
				boolean hasNext = JsonUtil.getInt(response, "currentPageNumber") < JsonUtil.getInt(response, "maxPageNumber");
				if (hasNext) {
					pageNum = JsonUtil.getInt(response, "currentPageNumber") + 1;
				}
				refreshListView.setMode(hasNext ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				orderList = JsonUtil.getJsonArray(response, "list");
				// The first page rebuilds the list; a later page is appended to it.
				if (JsonUtil.getInt(response, "currentPageNumber") <= 1) orders.clear();
				parseOrders(orderList);
				// allOrders holds only this reply's page, so each page's orders are filtered by
				// the cutoff and appended once.
				for (OrderInfo info : allOrders) {
					if (DateUtils.isDateNotAfter(cutoffDate, info.getCreateTime())) {
						orders.add(info);
					}
				}
				if (orders == null || orders.size() == 0) {
					emptyText.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
				}else{
					emptyText.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					
				}
				orderAdapter.setOrders(orders);
			} else if (requestType == 1) {
				ToastUtil.show(getApplication(), "订单取消成功");
				pageNum = 1;
				requestOrders();
			}
		}
	}

	/**
	 * 从订单详情返回且结果码为 2 时刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 triggers a reload, whatever the request code. setOrders then shows
		// the current list again before the new reply arrives.
		if (resultCode == 2) {
			requestOrders();
			orderAdapter.setOrders(orders);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs on first display and after returning from another screen, so each
		// visit reloads from page 1.
		pageNum = 1;
		requestOrders();
		orderAdapter.setOrders(orders);
	}
	
	private void parseOrders(JSONArray parent) {
		// allOrders is cleared so that it holds only the orders from this one page.
		allOrders.clear();
			for (int i = 0; i < parent.length(); i++) {
				List<OrderFlightSegment> orderFlightSegments = new ArrayList<OrderFlightSegment>();
				JSONObject object = JsonUtil.getJsonObjectAt(parent, i);
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setContactMobile(JsonUtil.getString(object, "contactMobile"));
				orderInfo.setCreateTime(JsonUtil.getString(object, "createTime"));
				orderInfo.setCurrency(JsonUtil.getString(object, "currency"));
				orderInfo.setId(JsonUtil.getString(object, "id"));
				orderInfo.setIsUniOrder(JsonUtil.getBoolean(object, "isUniOrder"));
				orderInfo.setOrderNo(JsonUtil.getString(object, "orderNo"));
				orderInfo.setStatus(JsonUtil.getString(object, "status"));
				orderInfo.setTimeLimit(JsonUtil.getString(object, "timeLimit"));
				JSONArray segments = JsonUtil.getJsonArray(object, "segmentSets");
				for (int j = 0; j < segments.length(); j++) {
					JSONObject temp = JsonUtil.getJsonObjectAt(segments, j);
					OrderFlightSegment segment = new OrderFlightSegment();
					segment.setAirlineCode(JsonUtil
							.getString(temp, "airlineCode"));
					segment.setArrCode(JsonUtil.getString(temp, "arrCode"));
					segment.setArrTime(JsonUtil.getString(temp, "arrTime"));
					segment.setArrName(JsonUtil.getString(temp, "arrName"));
					segment.setCabinClass(JsonUtil.getString(temp, "cabinClass"));
					segment.setDepCode(JsonUtil.getString(temp, "depCode"));
					segment.setDepTime(JsonUtil.getString(temp, "depTime"));
					segment.setDepName(JsonUtil.getString(temp, "depName"));
					segment.setFlightNo(JsonUtil.getString(temp, "flightNo"));
					segment.setPlaneType(JsonUtil.getString(temp, "planeType"));
					segment.setDepCityCN(JsonUtil.getString(temp, "depCityCN"));
					segment.setArrCityCN(JsonUtil
							.getString(temp, "arrCityCN"));
					orderFlightSegments.add(segment);
				}
				orderInfo.setSegmentSets(orderFlightSegments);
				allOrders.add(orderInfo);
			}
	}

	/**
	 * 刷新数据
	 */
	private void requestOrders() {
		requestType = 0;
		JSONObject jo = new JSONObject();
		JsonUtil.putInt(jo, "currentPageNum", pageNum);
		JsonUtil.putInt(jo, "pageSize", pageSize);
		// With filter type 1, only orders with status PF are requested.
		if(filterType == 1){
			JsonUtil.putString(jo, "status", "PF");
		}
		getHttpClient().post(this, "OrderAction_searchOrder", jo);
	}

	@SuppressLint("SimpleDateFormat")
	private void computeCutoffDate() {
		Date localDate = new Date();
		Date nowDate = new Date();
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(localDate);
		// Calendar.add clamps the day of the month, so day 31 moved back three months into a
		// 30-day month gives day 30.
		localCalendar.add(Calendar.MONTH, -3);
		Date date = localCalendar.getTime();
		cutoffDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The positions reported include the pull-to-refresh list's leading header row, so one is
		// subtracted to index orders.
		selectedOrderId = orders.get(position-1).getId();
		Intent intent = new Intent();
		intent.setClass(getApplication(), CompleteOrderActivity.class);
		intent.putExtra("orderId", selectedOrderId);
		intent.putExtra("orderNo", orders.get(position-1).getOrderNo());
		intent.putExtra("isUniOrder", orders.get(position-1).getIsUniOrder());
		// Request code 1 is sent, but onActivityResult checks only the result code.
		startActivityForResult(intent, 1);

	}

	private void requestCancel(String id) {
		requestType = 1;
		JSONObject jo = new JSONObject();
		JsonUtil.putString(jo, "orderId", id);
		getHttpClient().post(this, "OrderAction_cancel", jo);
	}

	@Override
	public void onCancelOrder(String id) {
		// The adapter calls this with the order's id, and the reply is handled in the requestType
		// 1 branch of onSuccess.
		requestCancel(id);
	}

	@Override
	protected void onEndTitleClick() {
		super.onEndTitleClick();
		OrderSearchActivity.launch(this);
		
	}
}
