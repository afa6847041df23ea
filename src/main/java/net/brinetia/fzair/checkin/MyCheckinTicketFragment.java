/*
 * Shows the logged-in user's orders with status PF that depart within the next two days, as a
 * pull-to-refresh list that can be checked in. Each onResume checks login: a signed-in user
 * triggers a page request, and a signed-out user sees a tappable hint that opens the login screen.
 * The reply to requestOrders reaches onSuccess. onSuccess advances the page counter, rebuilds the
 * shared orders list through buildOrderList and hands it to the adapter. The same hint layout
 * switches between the login prompt and the "no tickets" message, depending on which branch last
 * ran.
 */
package net.brinetia.fzair.checkin;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.FlightOrderAdapter;
import net.brinetia.fzair.base.BaseFragment;
import net.brinetia.fzair.bean.OrderFlightSegment;
import net.brinetia.fzair.bean.OrderInfo;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.DateUtils;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.LoginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的机票：
 * <br>只显示出发时间减去现在时间差值在0到2天之内的订单
 */

public class MyCheckinTicketFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in initViews before initHintViews runs, because initHintViews looks up the hint views
     * through it.
     */
    private View rootView;

    private PullToRefreshListView ordersListView;
    private FlightOrderAdapter orderAdapter;
    // 无机票的提醒信息：图标、文本、布局
    private ImageView hintImage;
    private TextView hintText;
    private LinearLayout hintLayout;

    /**
     * The next page to request. It is reset to 1 on resume and on pull-down, and onSuccess moves
     * it forward while more pages remain.
     */
    private int currentPage = 1; // 当前页
    private final int pageSize = 10; // 每页显示的条数

    /**
     * Raw "list" array from the last successful reply. It is replaced on each reply, never merged.
     */
    private JSONArray orderJson = new JSONArray();// 从服务器中返回的json数据

    /**
     * The same list instance is given to the adapter's constructor and to setOrders, so clearing
     * or filling it here changes what the adapter holds.
     */
    private List<OrderInfo> orders = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_checkin_my_ticket;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (LoginUtils.isLoggedIn(getActivity(), false)) {// 当前已经登录
            // 已经登录
            hintLayout.setVisibility(View.GONE);
            // Starts again from the first page, so a returning user always sees page 1 refreshed.
            currentPage = 1;
            requestOrders();
        } else {// 当前没有登录
            // The click listener from initHintViews opens LoginActivity. The setClickable(true)
            // below re-enables it after an empty-result reply has turned it off.
            hintLayout.setVisibility(View.VISIBLE);
            hintText.setText(Html.fromHtml("尊敬的旅客，您目前尚未登录，<font color=\"#E63030\">请先登录"));
            orders.clear();
            // Empties the adapter's data so orders from a previous session don't stay visible
            // after logout.
            orderAdapter.setOrders(orders);
            ordersListView.setVisibility(View.GONE);
            hintLayout.setClickable(true);
        }
    }

    @Override
    protected void initViews(View mView) {
        rootView = mView;
        initHintViews();

        ordersListView = (PullToRefreshListView) mView.findViewById(R.id.refresh_lv_orders);
        orderAdapter = new FlightOrderAdapter(getActivity(), orders);
        ordersListView.setAdapter(orderAdapter);

        // With PULL_FROM_START only the pull-down gesture is enabled on the list.
        ordersListView.setMode(Mode.PULL_FROM_START);// 下拉刷新
        ordersListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                requestOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests whatever page onSuccess last stored in currentPage, without resetting
                // it.
                requestOrders();
            }
        });
    }

    private void initHintViews() {
        hintLayout = (LinearLayout) rootView.findViewById(R.id.lt_hint);
        hintText = (TextView) rootView.findViewById(R.id.tv_hint);
        hintImage = (ImageView) rootView.findViewById(R.id.img_hint);

        // Reacts only while the layout is clickable. onSuccess turns that off when the hint shows
        // "no tickets" instead of the login prompt.
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到登录界面
                IntentUtils.startActivity(getActivity(), LoginActivity.class, false);
            }
        });
    }

    /**
     * 分页请求状态为PF的订单
     */
    private void requestOrders() {
        // Request body: page number, page size and a fixed status filter of "PF".
        JSONObject json = new JSONObject();
        JsonUtil.putInt(json, "currentPageNum", currentPage);
        JsonUtil.putInt(json, "pageSize", pageSize);
        JsonUtil.putString(json, "status", "PF");

        // Passes this fragment as the callback, so the reply is handled by onSuccess below.
        getServiceWithDialog().post(this, "OrderAction_searchOrder", json);
    }

    @Override
    public void onSuccess(JSONObject object) {
        super.onSuccess(object);

        // Any reply whose "success" is not the string "true" is ignored, and the list and hint
        // stay as they were.
        if ("true".equals(JsonUtil.getString(object, "success"))) {
            // 停止刷新动画
            ordersListView.onRefreshComplete();
            //分页
            JSONObject pageInfoJson = JsonUtil.getJsonObject(object, "pageInfo");
            // Moves forward only while pages remain. For example, current 1 of max 3 sets
            // currentPage to 2, while current 3 of max 3 leaves it at 3, so a later request
            // fetches the last page again.
            if (JsonUtil.getInt(pageInfoJson, "currentPageNumber") != JsonUtil
                    .getInt(pageInfoJson, "maxPageNumber")) {
                currentPage = JsonUtil.getInt(pageInfoJson, "currentPageNumber") + 1;
            }
            orderJson = JsonUtil.getJsonArray(pageInfoJson, "list");
            // buildOrderList clears orders first, so each reply replaces the shown list rather
            // than appending to it.
            buildOrderList(orderJson);
            // The list can be empty even when the server returned orders, because buildOrderList
            // drops those outside the two-day window.
            if (orders == null || orders.size() == 0) {
                hintLayout.setVisibility(View.VISIBLE);
                hintText.setText(Html.fromHtml("尊敬的旅客，您目前暂无可以办理值机的机票"));
                hintImage.setImageResource(R.drawable.ic_no_checkin_ticket);
                // Stops taps from opening the login screen while the hint only reports that there
                // are no tickets.
                hintLayout.setClickable(false);
                ordersListView.setVisibility(View.GONE);
            } else {
                hintLayout.setVisibility(View.GONE);
                ordersListView.setVisibility(View.VISIBLE);
            }
            orderAdapter.setOrders(orders);
        }
    }

    /**
     * 将json中的订单解析为集合
     * <br>只添加出发时间减去现在时间差值在0到2天之内（不含2天）的订单
     */
    private void buildOrderList(JSONArray orderJson) {
        // Cleared up front so only the current reply's orders remain.
        orders.clear();
        for (int orderIndex = 0; orderIndex < orderJson.length(); orderIndex++) {
            List<OrderFlightSegment> flightSets;
            flightSets = new ArrayList<>();

            JSONObject singleOrderJson = JsonUtil.getJsonObjectAt(orderJson, orderIndex);
            OrderInfo singleOrder = new OrderInfo();
            // 取出订单中json对象
            singleOrder.setContactMobile(JsonUtil.getString(singleOrderJson, "contactMobile"));
            singleOrder.setCreateTime(JsonUtil.getString(singleOrderJson, "createTime"));
            singleOrder.setCurrency(JsonUtil.getString(singleOrderJson, "currency"));
            singleOrder.setId(JsonUtil.getString(singleOrderJson, "id"));
            singleOrder.setOrderNo(JsonUtil.getString(singleOrderJson, "orderNo"));
            singleOrder.setStatus(JsonUtil.getString(singleOrderJson, "status"));
            singleOrder.setTimeLimit(JsonUtil.getString(singleOrderJson, "timeLimit"));

            JSONArray segmentJson = JsonUtil.getJsonArray(singleOrderJson, "segmentSets");
            for (int i = 0; i < segmentJson.length(); i++) {
                JSONObject eachSegmentJson = JsonUtil.getJsonObjectAt(segmentJson, i);
                OrderFlightSegment flightInfo = new OrderFlightSegment();
                flightInfo.setAirlineCode(JsonUtil.getString(eachSegmentJson, "airlineCode"));
                flightInfo.setArrCode(JsonUtil.getString(eachSegmentJson, "arrCode"));
                flightInfo.setArrTime(JsonUtil.getString(eachSegmentJson, "arrTime"));
                flightInfo.setArrName(JsonUtil.getString(eachSegmentJson, "arrName"));
                flightInfo.setCabinClass(JsonUtil.getString(eachSegmentJson, "cabinClass"));
                flightInfo.setDepCode(JsonUtil.getString(eachSegmentJson, "depCode"));
                flightInfo.setDepTime(JsonUtil.getString(eachSegmentJson, "depTime"));
                flightInfo.setDepName(JsonUtil.getString(eachSegmentJson, "depName"));
                flightInfo.setFlightNo(JsonUtil.getString(eachSegmentJson, "flightNo"));
                flightInfo.setPlaneType(JsonUtil.getString(eachSegmentJson, "planeType"));
                flightInfo.setDepCityCN(JsonUtil.getString(eachSegmentJson, "depCityCN"));
                flightInfo.setArrCityCN(JsonUtil.getString(eachSegmentJson, "arrCityCN"));

                flightSets.add(flightInfo);
            }
            singleOrder.setSegmentSets(flightSets);
            //以第一个航段的出发时间为准
            Date depTime = DateUtils.parseDate(flightSets.get(0).getDepTime(), "yyyy-MM-dd HH:mm");
            int timeLimit = DateUtils.daysUntil(depTime);
            // Keeps only day counts 0 and 1. A departure DateUtils counts as 2 days away, or as
            // already past (negative), is skipped.
            if (timeLimit >= 0 && timeLimit < 2) {
                orders.add(singleOrder);
            }
        }
    }

    /**
     * Left empty. Taps on the hint are handled by the anonymous listener set in initHintViews.
     */
    @Override
    public void onClick(View v) {
    }

}
