/*
 * Shows the prepaid luggage orders for one ticket order number and lets the user cancel or refund
 * any of them from its list row. initViews reads the order number and posts the detail request
 * with the activity as callback, so the parsed list arrives in onSuccess and feeds the adapter.
 * Row buttons reach onClick with the row's position and order flags stored as view tags. The
 * position is kept in selectedPosition so the cancel or refund callback can patch that entry's
 * status in the local list and redraw it without reloading. Those two requests use their own
 * ResponseCallback fields, so their responses never pass through the activity's onSuccess.
 */
package net.brinetia.fzair.business.luggagereserve;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import app.http.ResponseCallback;

import com.zennenor.android.custom.ConfirmDialog;
import com.zennenor.android.custom.ReasonDialog;
import com.lidroid.xutils.exception.HttpException;

import net.brinetia.fzair.R;
import net.brinetia.fzair.business.order.LuggageOrderAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.BaseBean;
import net.brinetia.fzair.bean.LuggageOrderListBean;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * 预付费行李详情页面
 */
public class LuggageDetailActivity extends BaseHasTopActivity implements View.OnClickListener {

    /**
     * Filled by the adapter built in onSuccess; it holds one row per luggage order.
     */
    private ListView luggageListView;

    /**
     * Created only after the detail response parses; the cancel and refund callbacks reuse it to
     * redraw the list after a status change.
     */
    private LuggageOrderAdapter adapter;

    // 票价订单号
    private String ticketOrderNo;

    /**
     * Parsed detail response; its result list backs the adapter and is edited in place by position
     * after a successful cancel or refund.
     */
    private LuggageOrderListBean orderList;

    // 选中的项
    private int selectedPosition = -1;

    /**
     * Set by the reason dialog just before refundOrder sends it: reason id 0 gives "UNCONSTRAINT",
     * any other id gives "CONSTRAINT".
     */
    private String refundType = "";

    private String refundRemark = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_luggage_detail;
    }

    @Override
    protected void initViews() {
        setMiddleTitle("行李详情");
        luggageListView = (ListView) findViewById(R.id.lv_luggage);

        // Must be read before loadDetail, because the request body is built from this field.
        ticketOrderNo = getIntent().getStringExtra("ticketOrderNo");

        loadDetail();
    }

    public static void start(Context context, String ticketOrderNo) {
        // The extra key here must match the one initViews reads back.
        Intent intent = new Intent(context, LuggageDetailActivity.class);
        intent.putExtra("ticketOrderNo", ticketOrderNo);
        context.startActivity(intent);
    }

    /**
     * 加载行李订单详情
     */
    private void loadDetail() {
        JSONObject postData = new JSONObject();
        JsonUtil.putString(postData, "ticketOrderNo", ticketOrderNo);
        // The activity itself is the callback, so this response is handled by onSuccess below and
        // not by the cancel or refund callbacks.
        getHttpClient().post(this, "OrderDetailAction_retrieveLuggage", postData);
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);

        // If parsing yields null, no adapter is set and the list stays empty.
        orderList = new JsonHelper<LuggageOrderListBean>().parseJson(response.toString(),
                LuggageOrderListBean.class);
        if (orderList != null) {
            // Passing this as the click listener routes the row buttons' clicks to onClick.
            adapter = new LuggageOrderAdapter(this, orderList.result, this);
            luggageListView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        // The casts expect the adapter to have set a position Integer, an orderId String and two
        // Boolean flags as tags on each clickable view.
        selectedPosition = (Integer) v.getTag();
        final String orderId = (String) v.getTag(R.id.orderId);
        final Boolean isUniOrder = (Boolean) v.getTag(R.id.isUniOrder);
        final Boolean isFollowOrder = (Boolean) v.getTag(R.id.isFollowOrder);

        switch (v.getId()) {
            // 取消订单
            case R.id.tv_cancel:
                // Only onConfirm sends a request; dismissing the dialog leaves the order and
                // selectedPosition as they are.
                new ConfirmDialog(this, "是否取消预付费行李订单？", new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        cancelOrder(orderId, isUniOrder, isFollowOrder);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).setContentGravity(Gravity.CENTER);
                break;
            // 退订
            case R.id.tv_refund:
                new ReasonDialog(this, new ReasonDialog.ReasonListener() {

                    @Override
                    public void onReasonSelected(int reasonId, String remark) {
                        // For example, reason 0 with remark "x" posts refundType "UNCONSTRAINT"
                        // and remark "x".
                        if (reasonId == 0) {
                            refundType = "UNCONSTRAINT";
                        } else {
                            refundType = "CONSTRAINT";
                        }
                        refundRemark = remark;

                        refundOrder(orderId, isUniOrder, isFollowOrder);
                    }
                }).showWithTitle("选择退订理由");
                break;
            default:
                break;
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder(String orderId, Boolean isUniOrder, Boolean isFollowOrder) {
        JSONObject postData = new JSONObject();
        JsonUtil.putString(postData, "orderId", orderId);
        JsonUtil.putBoolean(postData, "isUniOrder", isUniOrder);
        JsonUtil.putBoolean(postData, "isFollowOrder", isFollowOrder);
        // Uses cancelCallback, so only its handlers see this response.
        getHttpClient().post(this.cancelCallback, "ExtraOrderAction_cancel", postData);
    }

    /**
     * 退订行李订单
     */
    private void refundOrder(String orderId, Boolean isUniOrder, Boolean isFollowOrder) {
        JSONObject postData = new JSONObject();
        JsonUtil.putString(postData, "orderId", orderId);
        JsonUtil.putBoolean(postData, "isUniOrder", isUniOrder);
        JsonUtil.putBoolean(postData, "isFollowOrder", isFollowOrder);
        JsonUtil.putString(postData, "refundType", refundType);
        JsonUtil.putString(postData, "remark", refundRemark);
        // refundType and refundRemark are read here, after the reason dialog has just set them.
        getHttpClient().post(this.refundCallback, "ExtraOrderAction_refund", postData);
    }

    /**
     * On a successful reply, sets the selected order's status to "XX" in the local list and
     * redraws it. A server error shows errorMsg; a transport failure only hides the loading
     * indicator.
     */
    ResponseCallback cancelCallback = new ResponseCallback() {

        @Override
        public void onLoading(long count, long current, boolean progress) {}

        @Override
        public void onSuccess(JSONObject response) {
            dismissLoading();

            BaseBean bean = new JsonHelper<BaseBean>().parseJson(response.toString(),
                    BaseBean.class);
            if (bean != null) {
                if (bean.success) {
                    ToastUtil.show(LuggageDetailActivity.this, "取消成功！");
                    if (selectedPosition != -1) {
                        // Patching the cached list avoids a second detail request; the index is
                        // the row position taken from the view tag.
                        orderList.result.get(selectedPosition).orderStatus = "XX";
                        adapter.setData(orderList.result);
                        selectedPosition = -1;
                    }
                } else {
                    ToastUtil.show(LuggageDetailActivity.this, bean.errorMsg);
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            dismissLoading();
        }
    };

    /**
     * Mirrors cancelCallback but sets status "AP". A transport failure also shows the failure
     * message.
     */
    ResponseCallback refundCallback = new ResponseCallback() {

        @Override
        public void onLoading(long count, long current, boolean progress) {}

        @Override
        public void onSuccess(JSONObject response) {
            dismissLoading();

            BaseBean bean = new JsonHelper<BaseBean>().parseJson(response.toString(), BaseBean.class);
            if (bean != null) {
                if (bean.success) {
                    ToastUtil.show(LuggageDetailActivity.this, "退订成功！");
                    if (selectedPosition != -1) {
                        orderList.result.get(selectedPosition).orderStatus = "AP";
                        adapter.setData(orderList.result);
                        selectedPosition = -1;
                    }
                } else {
                    ToastUtil.show(LuggageDetailActivity.this, bean.errorMsg);
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            dismissLoading();
            // The failure message from the HTTP layer is shown as is.
            ToastUtil.show(LuggageDetailActivity.this, msg);
        }
    };
}
