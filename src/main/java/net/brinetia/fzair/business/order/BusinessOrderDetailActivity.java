/*
 * Shows one value-added luggage order fetched by id and lets the user pay it, cancel it while
 * unpaid, or refund it once paid. initViews reads orderId, isUniOrder and isFollowOrder from the
 * launching intent and posts ExtraOrderAction_retrieve with them. The reply arrives in onSuccess,
 * which fills the screen and rebuilds payInfo for the pay screen. Cancel and refund post
 * ExtraOrderAction_cancel and ExtraOrderAction_refund with the same three values, but each answers
 * through its own callback, so in this class onSuccess handles only the retrieve reply. A
 * successful cancel, or a tap on the title back area, finishes with result code 200, which the
 * list screen treats as a cue to reload; a successful refund sets refunded and fetches the detail
 * again.
 */
package net.brinetia.fzair.business.order;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.custom.ConfirmDialog;
import com.lidroid.xutils.exception.HttpException;

import app.http.ResponseCallback;
import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.BaseBean;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.bean.LuggageOrderDetailBean;
import net.brinetia.fzair.bean.PayInfoDetailBean;
import net.brinetia.fzair.my.order.PayOrderActivity;
import net.brinetia.fzair.my.order.dialog.SelectRefundReasonDialog;
import net.brinetia.fzair.util.AppUtil;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * 加值订单详情，显示订单的所有明细，支持取消订单、去支付、退订功能
 */
public class BusinessOrderDetailActivity extends BaseHasTopActivity implements
        View.OnClickListener {
    private TextView fromCityView, fromAirportView, fromTimeView, toCityView, toAirportView, toTimeView, flightNoView, startDateView;// 订单信息的出发城市,出发机场,起飞时间,到达城市,到达机场,到达时间,航班号,航班日期
    private LinearLayout flightNoLayout;// 航班号区域
    private TextView nameView, certificationNoView, ticketNoView, categoryNameView, luggageWeightView;// 乘机人信息,包括姓名、证件号、票号、行李产品名称
    private TextView payOrderView, cancelOrderView;// 去支付/撤销订单
    /**
     * Id from the intent, sent in every request; the pay screen receives it as well as the orderId
     * inside the loaded detail.
     */
    private String orderId;
    private TextView orderNoView, allPriceView, orderStatusView;
    /**
     * Null until the first retrieve reply, so a tap on pay before then does nothing.
     */
    private LuggageOrderDetailBean.LuggageOrderDetail luggageOrderDetail;// 行李订单详情数据对象
    private TextView remarkView;
    private String tipMessage = "";
    private String remark = "";
    private RelativeLayout passengerInfoTitle;// 乘机人信息头部,可点击折叠
    private LinearLayout passengerInfoLayout;// 乘机人信息折叠区域
    private TextView unsubscribeView;// 退订
    private LinearLayout payOrderLayout;// 去支付与撤单区域
    /**
     * Read by showOrderDetail, so the reload after a refund keeps the unsubscribe entry hidden if
     * the server still reports PF.
     */
    private boolean refunded = false;// true表示已退订，此时订单不能再申请退订
    private Button confirmButton;// 确认退订按钮
    private ScrollView scrollView;
    private String extraText;
    /**
     * Boxed from getBoolean, so each is false when its extra is absent; they are echoed unchanged
     * in the retrieve, cancel and refund requests.
     */
    private Boolean isUniOrder,isFollowOrder;
    private Button cancelRefundButton;// 取消退订按钮
    /**
     * One instance for the activity's lifetime: fillPayInfo refills it on each detail reply and
     * the pay button hands it to PayOrderActivity.
     */
    private PayInfoDetailBean payInfo = new PayInfoDetailBean();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_business_order_detail;
    }

    @Override
    protected void initViews() {
        fromCityView = (TextView) findViewById(R.id.tv_from_city);
        fromAirportView = (TextView) findViewById(R.id.tv_from_airport);
        fromTimeView = (TextView) findViewById(R.id.tv_from_time);
        toCityView = (TextView) findViewById(R.id.tv_to_city);
        toAirportView = (TextView) findViewById(R.id.tv_to_airport);
        toTimeView = (TextView) findViewById(R.id.tv_to_time);
        flightNoLayout = (LinearLayout) findViewById(R.id.lt_flight_no);
        flightNoView= (TextView) findViewById(R.id.tv_air_no);
        startDateView = (TextView) findViewById(R.id.tv_start_date);
        passengerInfoTitle = (RelativeLayout) findViewById(R.id.rlt_passengerinfo_title);
        passengerInfoLayout = (LinearLayout) findViewById(R.id.lt_passenger_info);
        nameView = (TextView) findViewById(R.id.tv_name);
        certificationNoView= (TextView) findViewById(R.id.tv_cerification_no);
        ticketNoView= (TextView) findViewById(R.id.tv_ticket_no);
        categoryNameView = (TextView) findViewById(R.id.tv_category_name);
        luggageWeightView = (TextView) findViewById(R.id.tv_luggage_weight);
        unsubscribeView = (TextView) findViewById(R.id.tv_unsubscribe_order);
        payOrderLayout = (LinearLayout) findViewById(R.id.lt_pay_order);
        payOrderView = (TextView) findViewById(R.id.tv_pay_order);
        cancelOrderView = (TextView) findViewById(R.id.tv_cancel_order);
        orderNoView = (TextView) findViewById(R.id.tv_order_no);
        allPriceView = (TextView) findViewById(R.id.tv_all_price);
        orderStatusView = (TextView) findViewById(R.id.tv_order_status);
        cancelRefundButton = (Button) findViewById(R.id.cancel_refund);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        // 返回标题
        LinearLayout lt_title_back= (LinearLayout) findViewById(R.id.lt_back);
        lt_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 200 makes the list screen reload, so going back this way refreshes the list
                // even when nothing changed.
                setResult(200);
                finish();
            }
        });
        setMiddleTitle("订单详情");
        // Must run before requestOrderDetail, which sends the values it sets.
        readIntentExtras();// 读取传入的订单参数
        requestOrderDetail();// 获取订单详情
        bindListeners();
    }

    /**
     * getExtras() is dereferenced directly, so starting this screen without extras throws.
     */
    private void readIntentExtras() {
        Bundle data = getIntent().getExtras();
        orderId = data.getString("orderId");
        isUniOrder=data.getBoolean("isUniOrder");
        isFollowOrder=data.getBoolean("isFollowOrder");
    }

    /**
     * 获取订单详细信息
     */
    private void requestOrderDetail() {
        JSONObject args = new JSONObject();
        JsonUtil.putString(args, "orderId", orderId);
        JsonUtil.putBoolean(args,"isUniOrder",isUniOrder);
        JsonUtil.putBoolean(args,"isFollowOrder",isFollowOrder);
        // The activity itself is the callback, so the reply comes to onSuccess below; the refund
        // callback calls this again to redraw the screen.
        getHttpClient().post(this,  "ExtraOrderAction_retrieve", args);
    }

    @Override
    public void onSuccess(JSONObject resultBody) {
        super.onSuccess(resultBody);
        // A parse failure, an unsuccessful reply or a missing result leaves the screen as it was,
        // with no message.
        LuggageOrderDetailBean bean = new JsonHelper<LuggageOrderDetailBean>()
                .parseJson(resultBody.toString(), LuggageOrderDetailBean.class);
        if (bean != null && bean.success && bean.result != null) {
            luggageOrderDetail = bean.result;
            if (luggageOrderDetail != null) {
                showOrderDetail(luggageOrderDetail);
                fillPayInfo(luggageOrderDetail);
            }
        }
    }

    /**
     * 显示订单详情
     *
     * @param detail 服务器返回的订单信息
     */
    private void showOrderDetail(LuggageOrderDetailBean.LuggageOrderDetail detail) {
        orderNoView.setText(detail.orderNo);
        // The amount is appended to a yuan sign, e.g. an oderAmount of 120 shows as ¥120.
        allPriceView.setText("¥" + detail.oderAmount);
        // segment may be null, as fillPayInfo also allows; the flight views are then left as they
        // are.
        if (detail.segment != null) {
            fromAirportView.setText(detail.segment.depAirportName);
            toAirportView.setText(detail.segment.arrAirportName);
            toCityView.setText(detail.segment.arrName);
            flightNoView.setText(detail.segment.flightNo);
            fromCityView.setText(detail.segment.depName);
            startDateView.setText(detail.segment.flightDate);
            // An empty departure time keeps whatever the layout already shows, while an empty
            // arrival time is replaced by --:--.
            if (!TextUtils.isEmpty(detail.segment.depTime)) {
                fromTimeView.setText(detail.segment.depTime);
            }
            if (!TextUtils.isEmpty(detail.segment.arrTime)) {
                toTimeView.setText(detail.segment.arrTime);
            } else {
                toTimeView.setText("--:--");
            }
        }
        certificationNoView.setText( detail.idNo);
        nameView.setText(detail.contactName);
        if (detail.segment != null) {
            ticketNoView.setText(detail.segment.ticketNo);
        }
        luggageWeightView.setText(detail.productName);

        // Paid orders hide pay and cancel, then pick the label: WP shows 处理中, PF shows 已付款 and
        // offers unsubscribe unless refunded is set, and any other status takes AppUtil's text
        // with no unsubscribe. Unpaid orders read 待支付 and show pay and cancel.
        if (detail.isPaid) {
            payOrderLayout.setVisibility(View.GONE);
            payOrderView.setVisibility(View.GONE);
            cancelOrderView.setVisibility(View.GONE);
            if (detail.orderStatus.equals("WP")) {
                orderStatusView.setText("处理中");
                unsubscribeView.setVisibility(View.GONE);
            } else if (detail.orderStatus.equals("PF")) {
                orderStatusView.setText("已付款");
                payOrderLayout.setVisibility(View.GONE);
                if (refunded) {
                    unsubscribeView.setVisibility(View.GONE);
                } else {
                    unsubscribeView.setVisibility(View.VISIBLE);
                }
            } else {
                orderStatusView.setText(AppUtil.orderStatusText(detail.isPaid, detail.orderStatus));
                unsubscribeView.setVisibility(View.GONE);
            }
        } else {
            orderStatusView.setText("待支付");
            payOrderLayout.setVisibility(View.VISIBLE);
            payOrderView.setVisibility(View.VISIBLE);
            cancelOrderView.setVisibility(View.VISIBLE);
            unsubscribeView.setVisibility(View.GONE);
        }
    }

    /**
     * 根据订单信息填充支付订单所需信息对象
     *
     * @param detail 服务器返回的订单信息
     */
    private void fillPayInfo(LuggageOrderDetailBean.LuggageOrderDetail detail) {
        // Cleared first because the detail can load more than once, e.g. after a refund; otherwise
        // a second reply would add a second flight.
        payInfo.flightInfo.clear();
        // 单个航段，新建单个行程信息
        if(detail.segment!=null) {
            Flight flight = new Flight();
            flight.setDepAirport(detail.segment.depAirportName);
            flight.setArrAirport(detail.segment.arrAirportName);
            // Departure joins flightDate and depTime with a space, whereas arrival is arrTime
            // alone.
            flight.setDepartureTime(detail.segment.flightDate + " " + detail.segment.depTime);
            flight.setArriveTime(detail.segment.arrTime);
            payInfo.flightInfo.add(flight);
        }
        // Passenger counts and fare fields are reset to 0 or empty on every fill, so productName
        // in luggageWeight is the only order value set besides the flight.
        payInfo.adultNum = 0;
        payInfo.infNum = 0;
        payInfo.childNum = 0;
        payInfo.adultPrice = "";
        payInfo.childPrice="";
        payInfo.infPrice="";
        payInfo.taxPrice = "";
        payInfo.passengerName = "";
        payInfo.changeServicePrice = "";
        payInfo.changeChargePrice = "";
        payInfo.luggageWeight=detail.productName;
    }

    /**
     * Routes taps on these views to onClick, which dispatches on the view id.
     */
    private void bindListeners() {
        passengerInfoTitle.setOnClickListener(this);
        unsubscribeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        payOrderView.setOnClickListener(this);
        cancelOrderView.setOnClickListener(this);
        cancelRefundButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlt_passengerinfo_title:
                // 展开/折叠乘机人信息
                if (passengerInfoLayout.getVisibility() == View.VISIBLE) {
                    passengerInfoLayout.setVisibility(View.GONE);
                } else {
                    passengerInfoLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rlt_refund_reason:
                // 选择退订原因
                SelectRefundReasonDialog dialog = new SelectRefundReasonDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择退订原因");
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "原因选择");
                break;
            case R.id.tv_unsubscribe_order:
                // 显示退订确认按钮
                confirmButton.setVisibility(View.VISIBLE);
                cancelRefundButton.setVisibility(View.VISIBLE);
                unsubscribeView.setVisibility(View.GONE);
                break;
            case R.id.btn_confirm:
                onConfirmClicked();
                break;
            case R.id.cancel_refund:
                // 取消退订
                confirmButton.setVisibility(View.GONE);
                cancelRefundButton.setVisibility(View.GONE);
                unsubscribeView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_pay_order:
                // 去支付
                if (null != luggageOrderDetail) {
                    // The product type goes as the fixed string LUGGAGE and the amount as text;
                    // both the detail's own orderId and the one from the intent are passed.
                    PayOrderActivity.startBusinessOrder(this,luggageOrderDetail.orderNo, luggageOrderDetail.orderId, "LUGGAGE" , luggageOrderDetail.productName, (luggageOrderDetail.oderAmount) + "", payInfo,orderId);
                }
                break;
            case R.id.tv_cancel_order:
                // 弹窗提示撤销订单
                new ConfirmDialog(this, "是否取消预付费行李订单？", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 取消订单
                            cancelOrder();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 响应“确认”按钮点击事件
     */
    private void onConfirmClicked() {
        // 弹窗提示确认退订
        showRefundConfirmDialog();
    }

    /**
     * 请求服务器取消订单
     */
    private void cancelOrder() {
        JSONObject args = new JSONObject();
        JsonUtil.putString(args, "orderId", orderId);
        JsonUtil.putBoolean(args,"isUniOrder",isUniOrder);
        JsonUtil.putBoolean(args,"isFollowOrder",isFollowOrder);
        // Answered by cancelCallback rather than the activity, so the reply is not parsed as an
        // order detail.
        getHttpClient().post(cancelCallback, "ExtraOrderAction_cancel",
                args);
    }

    /**
     * 取消订单的响应结果
     */
    ResponseCallback cancelCallback = new ResponseCallback() {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(JSONObject resultBody) {
            // Dismissed before parsing so it happens even when the body can't be read; a null bean
            // then shows nothing.
            dismissLoading();
            BaseBean bean = new JsonHelper<BaseBean>().parseJson(
                    resultBody.toString(), BaseBean.class);
            if (null != bean) {
                if (bean.success) {
                    ToastUtil.show(BusinessOrderDetailActivity.this, "取消成功！");
                    // Same result code as the back area, so the list reloads and shows the
                    // cancelled order.
                    setResult(200);
                    finish();
                } else {
                    ToastUtil.show(BusinessOrderDetailActivity.this, bean.errorMsg);
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // A network failure only dismisses loading; unlike refund, it shows no message.
            dismissLoading();
        }
    };

    /**
     * 退订的弹窗确认
     */
    private void showRefundConfirmDialog() {
        new ConfirmDialog(BusinessOrderDetailActivity.this, "是否退订预付费行李订单？", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // 退订
                requestRefund();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 请求服务器退订
     */
    private void requestRefund() {
        JSONObject args = new JSONObject();
        JsonUtil.putString(args, "orderId", orderId);
        JsonUtil.putBoolean(args,"isUniOrder",isUniOrder);
        JsonUtil.putBoolean(args,"isFollowOrder",isFollowOrder);
        // Handled by refundCallback, apart from the detail handler.
        getHttpClient().post(refundCallback, "ExtraOrderAction_refund",
                args);
    }

    /**
     * 退订的响应结果
     */
    ResponseCallback refundCallback = new ResponseCallback() {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(JSONObject resultBody) {
            dismissLoading();
            BaseBean bean = new JsonHelper<BaseBean>().parseJson(
                    resultBody.toString(), BaseBean.class);
            if (null != bean) {
                if (bean.success) {
                    ToastUtil.show(BusinessOrderDetailActivity.this, "退订成功！");
                    // 标记已退订，刷新界面
                    refunded = true;
                    // The flag is set before the reload so showOrderDetail sees it when the new
                    // detail arrives; the buttons below are hidden at once instead of waiting for
                    // that reply.
                    requestOrderDetail();
                    confirmButton.setVisibility(View.GONE);
                    cancelRefundButton.setVisibility(View.GONE);
                    unsubscribeView.setVisibility(View.GONE);
                } else {
                    // INVALID_ORDER_STATUS gets a one-button dialog whose text puts a greeting and
                    // an HTML <br> before the server message; any other error code shows as a
                    // toast.
                    if (bean.errorCode.equalsIgnoreCase("INVALID_ORDER_STATUS")) {
                        showTipDialog("尊敬的旅客，您好，<br>" + bean.errorMsg);
                    } else {
                        ToastUtil.show(BusinessOrderDetailActivity.this, bean.errorMsg);
                    }
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            dismissLoading();
            // The failure text from the HTTP layer is toasted as given.
            ToastUtil.show(BusinessOrderDetailActivity.this, s);
        }
    };

    public void scrollToBottom() {
        // 滚动到页面底部
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * 退订时弹出的提示框
     *
     * @param tip 提示内容
     */
    private void showTipDialog(String tip) {
        // TextUtils.isEmpty covers both null and empty, and in either case no dialog is built.
        if (!TextUtils.isEmpty(tip)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, tip, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            });
            // With cancel hidden the dialog becomes a one-button notice, and both listener methods
            // are empty, so pressing it starts nothing further.
            confirmDialog.setCancelVisibility(View.GONE);
            confirmDialog.setConfirmTextColor(R.color.redtext);
            confirmDialog.setConfirmText("确定");
        }
    }
}
