/*
 * Lists value-added orders from ExtraOrderAction_search, posted with an empty body on start, on
 * pull-down and whenever the detail screen returns result code 200. Replies arrive in onSuccess,
 * which replaces the contents of orders in place; the adapter was built over that same list
 * instance, so notifyDataSetChanged is enough to redraw. A tap opens BusinessOrderDetailActivity
 * with the order's id and flags as extras and waits for its result.
 */
package net.brinetia.fzair.business.order;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.BusinessOrderBean;
import net.brinetia.fzair.bean.LuggageOrderDetailBean;
import net.brinetia.fzair.util.JsonHelper;

import org.json.JSONObject;

/**
 * 加值订单列表
 */
public class BusinessOrderListActivity extends BaseHasTopActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView orderListView;// 数据列表
    private LuggageOrderAdapter adapter;// 数据源
    private TextView emptyView;// 无数据时显示的文本

    private final int pageSize = 10;
    private int pageIndex = 1;

    /**
     * Shared by reference with the adapter: change its contents, not the field, or the adapter
     * keeps showing the old list.
     */
    private List<LuggageOrderDetailBean.LuggageOrderDetail> orders = new ArrayList<LuggageOrderDetailBean.LuggageOrderDetail>();

    @Override
    protected int getLayoutResId() {
        // The title is set inside the layout-id hook, before the layout id is returned.
        setTopTitle(R.string.add_value_order, -1, true);
        return R.layout.activity_my_flight_order;
    }

    @Override
    protected void initViews() {
        initOrderList();
    }

    /**
     * 初始化订单列表并请求数据
     */
    private void initOrderList() {
        emptyView = (TextView) findViewById(R.id.txt_no_order);// 暂无订单的提示语
        orderListView = (PullToRefreshListView) findViewById(R.id.refresh_lv_orders);// 订单列表
        orderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new LuggageOrderAdapter(this, orders);
        requestOrders();// 请求订单列表
        orderListView.setAdapter(adapter);
        orderListView.setOnItemClickListener(this);
        // 设置列表刷新事件
        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                requestOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestOrders();
            }
        });
        orderListView.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onSuccess(JSONObject resultBody) {
        super.onSuccess(resultBody);
        BusinessOrderBean bean = new JsonHelper<BusinessOrderBean>().parseJson(resultBody.toString(), BusinessOrderBean.class);
        if (bean != null && bean.success) {
            if (null != bean.result) {
                // A successful reply with a null result keeps the rows already shown.
                orders.clear();
                orders.addAll(bean.result);
            }
        }
        // NON_ORDER empties the list so the empty view appears.
        if (bean != null && "NON_ORDER".equals(bean.errorCode)) {
            orders.clear();
        }
        // Runs for every reply, successful or not, so the pull indicator always stops.
        orderListView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 重新请求订单列表
     */
    private void requestOrders() {
        JSONObject args = new JSONObject();
        getHttpClient().post(this, "ExtraOrderAction_search", args);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 显示指定条目的详细信息
        Intent intent = new Intent();
        intent.setClass(getApplication(), BusinessOrderDetailActivity.class);
        // 向订单详情传orderId表示当前查看的是哪一个订单
        intent.putExtra("orderId", orders.get(position - 1).orderId);
        intent.putExtra("isUniOrder",orders.get(position - 1).isUniOrder);
        intent.putExtra("isFollowOrder",orders.get(position - 1).isFollowOrder);
        intent.putExtra("productType",orders.get(position - 1).productType);
        // Request code 1; onActivityResult checks only the result code.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            // 接收详情页面返回的标示，表示刷新本页面数据
            requestOrders();
        }
    }
}
