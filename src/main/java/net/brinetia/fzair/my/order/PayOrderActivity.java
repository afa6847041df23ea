/*
 * Shows a flight order's payment screen, lets the user choose Alipay or WeChat Pay, and starts the
 * chosen payment. The three static launchers pack order data into an Intent. initViews binds the
 * views, fires a silent request for payment-method hints, and calls readIntentExtras to fill the
 * header and, when a PayInfoDetailBean is present, the fee breakdown through fillPayInfo.
 * actionPay checks the agreement box and the paying flag, submitPay posts the order to the server,
 * and onSuccess starts Alipay on a worker thread (its result comes back through handler) or runs
 * WxPayTask with a callback. The paying flag, payType and the static orderId are shared by all
 * these steps, and a successful payment leads to either the completion page or the business order
 * detail page.
 */
package net.brinetia.fzair.my.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zennenor.android.custom.CustomDialog;
import com.lidroid.xutils.exception.HttpException;

import app.constant.UrlConstants;
import app.http.ResponseCallback;
import pay.PayResult;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.bean.PayInfoDetailBean;
import net.brinetia.fzair.bean.PaySuffixBean;
import net.brinetia.fzair.business.order.BusinessOrderDetailActivity;
import net.brinetia.fzair.util.AppUtils;
import net.brinetia.fzair.util.DateUtils;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ManageActivity;
import net.brinetia.fzair.util.ToastUtil;
import net.brinetia.fzair.wxpay.WxPayTask;

import org.json.JSONObject;

/**
 * 支付订单页面
 */
public class PayOrderActivity extends BaseHasTopActivity implements View.OnClickListener {


    /**
     * 订单号显示
     */
    private TextView tvOrderNum;

    /**
     * 总金额显示
     */
    private TextView tvAllPrice;

    /**
     * 点击选择支付宝
     */
    private LinearLayout ltAlipay;
    /**
     * 点击选择微信支付
     */
    private LinearLayout ltWxpay;
    /**
     * 行李信息显示容器
     */
    private LinearLayout ltLuggageInfo;

    /**
     * Agreement checkbox that gates payment: actionPay submits only while it is checked, and
     * otherwise shows a toast asking the user to agree first.
     */
    private CheckBox cbAgree;
    /**
     * 同意协议文本
     */
    private TextView tvAgree;
    /**
     * 支付宝提示文本
     */
    private TextView tvAlipayHint;
    /**
     * 微信提示文本
     */
    private TextView tvWxpayHint;

    /**
     * 返回按钮
     */
    private LinearLayout ltBack;

    /**
     * 支付宝选择框
     */
    private CheckBox cbAlipay;

    /**
     * 微信支付选择框
     */
    private CheckBox cbWxpay;


    /**
     * 行李信息提示文本
     */
    private TextView tvLuggagePrice;

    /**
     * 取消支付dialog
     */
    private CustomDialog payConfirmDialog;

    /**
     * Static, so one value is shared by every instance of this activity. Each readIntentExtras
     * call overwrites it, and submitPay and openCompleteOrder read it.
     */
    private static String orderId;
    /**
     * Internal codes for payType. submitPay maps 1 to "WAP_ALIPAY" and 2 to "WAP_WXPAY" in the
     * request.
     */
    private static final int PAY_TYPE_ALIPAY = 1;
    private static final int PAY_TYPE_WXPAY = 2;

    /**
     * Starts as Alipay and changes only when the Alipay or WeChat row is tapped in onClick.
     * submitPay reads it to build the request, and onSuccess reads it to pick the SDK.
     */
    private int payType = PAY_TYPE_ALIPAY;

    /**
     * 标记是否点的我要付款
     */
    private boolean paying = false;

    /**
     * 行李信息提示文本上边的分割线
     */
    private View viewLuggageLine;
    /**
     * Divider above the WeChat row, shown and hidden together with ltWxpay in initViews.
     */
    private View viewLineWxpay;
    /**
     * 显示订单详情外层布局
     */
    private LinearLayout ltDetailInfo;

    /**
     * 成人票明细
     */
    private RelativeLayout rltAdult;

    /**
     * Adult fare row text, written by fillPayInfo as "¥" + unit price + "x" + adult count.
     */
    private TextView tvAdultCost;

    /**
     * 儿童票明细
     */
    private RelativeLayout rltChild;

    /**
     * Child fare row text, in the same "¥price x count" form as the adult row.
     */
    private TextView tvChildCost;

    /**
     * 婴儿票明细
     */
    private RelativeLayout rltInf;

    /**
     * Infant fare row text, in the same "¥price x count" form.
     */
    private TextView tvInfCost;
    /**
     * 儿童机建和燃油外层布局,当有小孩舱位的时候显示
     */
    private RelativeLayout rltChildTax, rltChildFuelCharge;
    /**
     * 成人机建费外层布局
     */
    private RelativeLayout rltTax;

    /**
     * 成人燃油费外层布局
     */
    private RelativeLayout rltAdultFuelCharge;
    /**
     * 机建价格
     */
    private TextView tvTax;

    /**
     * Child airport tax text, multiplied out by childNum in fillPayInfo.
     */
    private TextView tvChildTax;
    /**
     * 儿童燃油文本
     */
    private TextView tvChildFuelCharge;

    /**
     * Adult fuel charge text, multiplied out by adultNum in fillPayInfo.
     */
    private TextView tvAdultFuelCharge;
    /**
     * 是否购买保险
     */
    private RelativeLayout rltInsurance;

    /**
     * Insurance amount, shown with a ¥ prefix only when the parsed amount is above zero.
     */
    private TextView tvInsurancePrice;

    /**
     * 已购买行李明细
     */
    private RelativeLayout rltLuggageDetail;

    /**
     * Total amount of purchased luggage, shown when luggageNum parses above zero.
     */
    private TextView tvLuggagePriceDetail;

    /**
     * 购买行李的重量单位明细
     */
    private RelativeLayout rltLuggageWeight;

    /**
     * Luggage weight text, copied from the bean exactly as given.
     */
    private TextView tvLuggageWeight;
    /**
     * 附加业务内容
     */
    private String businessValue;
    /**
     * 附加业务类型
     */
    private String businessType = "";
    /**
     * 支付超时提示
     */
    private TextView tvOvertimeTip;
    /**
     * 乘机人
     */
    private TextView tvPassengersName;
    /**
     * 机票种类
     */
    private TextView tvFlightType;
    /**
     * 航线
     */
    private TextView tvFlightLine;
    /**
     * 飞行时间
     */
    private TextView tvFlightTime;
    /**
     * 费用明细容器
     */
    private LinearLayout ltCostDetail;
    /**
     * 明细容器显示提示文本
     */
    private TextView tvExpandTip;
    /**
     * 总金额
     */
    private TextView tvTotalPrice;
    /**
     * 小箭头
     */
    private ImageView imgExpand;

    /**
     * Tap target that expands or collapses ltCostDetail in onClick.
     */
    private RelativeLayout rltExpand;
    /**
     * 更改费回显容器
     */
    private RelativeLayout rltChangeCharge;

    /**
     * Change fee amount, shown only when it parses above zero.
     */
    private TextView tvChangeChargePrice;
    /**
     * 更改服务费回显容器
     */
    private RelativeLayout rltChangeService;

    /**
     * Change service fee amount, shown only when it parses above zero.
     */
    private TextView tvChangeServicePrice;

    /**
     * 是否显示微信支付
     */
    private boolean wxPayEnabled;
    /**
     * 无明细时显示的布局
     */
    private LinearLayout ltOriginal;
    /**
     * 改签单号
     */
    private String changeId;

    /**
     * Order total string from the Intent. It appears in tvAllPrice with a ¥ prefix and in
     * tvTotalPrice without one.
     */
    private String price;

    /**
     * Optional fee breakdown from the Intent. When it is null, readIntentExtras shows ltOriginal
     * and hides the detail section.
     */
    private PayInfoDetailBean payInfoDetail;

    /**
     * Launcher for a plain order, and the only launcher that sets "isWinxinPay". The bean travels
     * in a Bundle under "payInfoDetail", so all key strings here must match readIntentExtras.
     */
    public static void start(Context context, String orderNo,
                              String orderId, String orderPrice, boolean isWinxinPay, PayInfoDetailBean payInfoDetailBean) {
        Intent it = new Intent(context, PayOrderActivity.class);
        it.putExtra("orderId", orderId);
        it.putExtra("price", orderPrice);
        it.putExtra("orderNo", orderNo);
        it.putExtra("isWinxinPay", isWinxinPay);
        Bundle bundle = new Bundle();
        bundle.putSerializable("payInfoDetail", payInfoDetailBean);
        it.putExtras(bundle);
        context.startActivity(it);
    }

    /**
     * Launcher for a ticket change. The "changeID" extra (capital ID) becomes changeId, which
     * makes submitPay send payAction PAY_FLTCHG with the change id.
     */
    public static void startWithChange(Context context, String orderNo,
                                       String orderId, String changeId, String orderPrice, PayInfoDetailBean payInfoDetailBean) {
        Intent it = new Intent(context, PayOrderActivity.class);
        it.putExtra("orderId", orderId);
        it.putExtra("price", orderPrice);
        it.putExtra("orderNo", orderNo);
        it.putExtra("changeID", changeId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("payInfoDetail", payInfoDetailBean);
        it.putExtras(bundle);
        context.startActivity(it);
    }

    /**
     * Order id given to BusinessOrderDetailActivity after a successful Alipay payment on a
     * business order. It is filled from the "originalOrderId" extra.
     */
    private String originalOrderId = "";

    /**
     * Launcher for an extra-service order. A non-empty businessType switches the page into that
     * mode: the business value row shows, WeChat is hidden, payment posts to
     * PaymentAction_payExtraOrder, and success opens the business detail page.
     */
    public static void startBusinessOrder(Context context, String orderNo,
                                          String orderId, String businessType, String businessValue, String orderPrice, PayInfoDetailBean payInfoDetailBean, String originId) {
        Intent it = new Intent(context, PayOrderActivity.class);
        it.putExtra("orderId", orderId);
        it.putExtra("price", orderPrice);
        it.putExtra("orderNo", orderNo);
        it.putExtra("originalOrderId", originId);
        it.putExtra("businessType", businessType);
        it.putExtra("businessValue", businessValue);
        Bundle bundle = new Bundle();
        bundle.putSerializable("payInfoDetail", payInfoDetailBean);
        it.putExtras(bundle);
        context.startActivity(it);
    }

    /**
     * Must run only after every view is found, because it writes to tvOrderNum, tvAllPrice and the
     * detail layouts. Absent string extras come back null, and the later TextUtils.isEmpty checks
     * treat null the same as "".
     */
    private void readIntentExtras() {
        orderId = getIntent().getStringExtra("orderId");
        price = getIntent().getStringExtra("price");
        originalOrderId = getIntent().getStringExtra("originalOrderId");
        String orderNo = getIntent().getStringExtra("orderNo");
        changeId = getIntent().getStringExtra("changeID");
        businessType = getIntent().getStringExtra("businessType");
        businessValue = getIntent().getStringExtra("businessValue");
        // Only start() puts "isWinxinPay". For change and business orders the default of true
        // applies, so WeChat Pay shows for change orders, while business orders hide it further
        // down in initViews.
        wxPayEnabled = getIntent().getBooleanExtra("isWinxinPay", true);

        tvOrderNum.setText(orderNo);
        tvAllPrice.setText("¥" + price);

        // All three launchers attach a Bundle, so getExtras is non-null for them; the bean inside
        // may still be null if the caller passed null.
        payInfoDetail = (PayInfoDetailBean) getIntent().getExtras().getSerializable("payInfoDetail");
        if (payInfoDetail == null) { // 没有明细数据时，隐藏明细布局
            ltOriginal.setVisibility(View.VISIBLE);
            ltDetailInfo.setVisibility(View.GONE);
        } else {
            ltOriginal.setVisibility(View.GONE);
            ltDetailInfo.setVisibility(View.VISIBLE);
            fillPayInfo();
        }
    }

    /**
     * Created on the main thread during field initialisation, so handleMessage runs on the UI
     * thread. That lets the Alipay result, which arrives from startAlipay's worker thread, show
     * toasts and open pages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The raw result string is parsed by PayResult. Status "9000" means success and
                // "8000" means the result is still being confirmed, so the page closes without
                // opening another one. Any other status clears paying so the user can tap pay
                // again.
                case MSG_PAY_RESULT: {
                    // 支付宝返回此次支付结果
                    String resultInfo = (String) msg.obj;
                    PayResult payResult = new PayResult(resultInfo);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayOrderActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        // The destination depends on the order kind: an empty or null businessType
                        // opens the completion page, and any other value opens the business order
                        // detail.
                        if (TextUtils.isEmpty(businessType)) {
                            openCompleteOrder();
                        } else {
                            openOrderDetail();
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 支付结果确认中
                        Toast.makeText(PayOrderActivity.this, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        paying = false;
                        Toast.makeText(PayOrderActivity.this, "支付失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Shows the message object as a toast prefixed with the account-check label.
                case MSG_ACCOUNT_CHECK: {
                    Toast.makeText(PayOrderActivity.this,
                            "账户检验结果：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Message codes for handler. Being static final constants, they can be used in the switch
     * above even though they are declared after it.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_ACCOUNT_CHECK = 2;

    /**
     * Besides returning the layout, it sets the page title; the base class calls it while setting
     * up the screen.
     */
    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.pay_order, -1, false);
        return R.layout.activity_pay_order;
    }

    /**
     * Finds every view, then calls readIntentExtras, then sets row visibility from businessType
     * and wxPayEnabled. The suffix request is posted first, and its callback writes into
     * tvAlipayHint and tvWxpayHint.
     */
    @Override
    protected void initViews() {
        loadPaySuffixes();
        tvAlipayHint = (TextView) findViewById(R.id.tv_alipay_hint);
        tvWxpayHint = (TextView) findViewById(R.id.tv_wxpay_hint);
        cbAgree = (CheckBox) findViewById(R.id.cb_agree);
        tvAgree = (TextView) findViewById(R.id.tv_agree);
        tvOrderNum = (TextView) findViewById(R.id.tv_order_num);
        tvAllPrice = (TextView) findViewById(R.id.tv_all_price);
        ltLuggageInfo = (LinearLayout) findViewById(R.id.lt_luggage_info);
        tvLuggagePrice = (TextView) findViewById(R.id.tv_luggage_price);
        ltAlipay = (LinearLayout) findViewById(R.id.lt_alipay);
        ltWxpay = (LinearLayout) findViewById(R.id.lt_wxpay);
        ltBack = (LinearLayout) findViewById(R.id.lt_back);
        cbAlipay = (CheckBox) findViewById(R.id.img_alipay_sel);
        cbWxpay = (CheckBox) findViewById(R.id.img_wxpay_sel);
        viewLuggageLine = findViewById(R.id.view_luggage_line);
        viewLineWxpay = findViewById(R.id.view_line_wxpay);
        ltDetailInfo = (LinearLayout) findViewById(R.id.lt_deatil_info);
        rltAdult = (RelativeLayout) findViewById(R.id.rlt_adult);
        tvAdultCost = (TextView) findViewById(R.id.tv_pop_cost_adult);
        rltChild = (RelativeLayout) findViewById(R.id.rlt_child);
        tvChildCost = (TextView) findViewById(R.id.tv_pop_cost_child);
        rltInf = (RelativeLayout) findViewById(R.id.rlt_inf);
        tvInfCost = (TextView) findViewById(R.id.tv_pop_cost_inf);
        // 儿童机建燃油布局
        rltChildTax = (RelativeLayout) findViewById(R.id.rlt_child_tax);
        rltChildFuelCharge = (RelativeLayout) findViewById(R.id.rlt_child_fuel_charge);
        // 成人机建燃油布局
        rltTax = (RelativeLayout) findViewById(R.id.rlt_tax);
        rltAdultFuelCharge = (RelativeLayout) findViewById(R.id.rlt_adult_fuel_charge);
        // 成人机建
        tvTax = (TextView) findViewById(R.id.tv_pop_cost_tax);
        // 儿童价格机建燃油
        tvChildTax = (TextView) findViewById(R.id.tv_child_pop_cost_tax);
        tvChildFuelCharge = (TextView) findViewById(R.id.tv_child_fuel_charge_value);
        // 成人燃油费
        tvAdultFuelCharge = (TextView) findViewById(R.id.tv_adult_fuel_charge_value);
        // 保险费用
        rltInsurance = (RelativeLayout) findViewById(R.id.rlt_insurance);
        tvInsurancePrice = (TextView) findViewById(R.id.tv_insurance_price);
        // 购买行李费用
        rltLuggageDetail = (RelativeLayout) findViewById(R.id.rlt_luggage_info_detail);
        tvLuggagePriceDetail = (TextView) findViewById(R.id.tv_luggage_price_detail);
        // 行李重量
        rltLuggageWeight = (RelativeLayout) findViewById(R.id.rlt_luggage_weight_detail);
        tvLuggageWeight = (TextView) findViewById(R.id.tv_luggage_weight);
        tvOvertimeTip = (TextView) findViewById(R.id.tv_overtime_tip);
        tvPassengersName = (TextView) findViewById(R.id.tv_passengers_name);
        tvFlightType = (TextView) findViewById(R.id.tv_flight_type);
        tvFlightLine = (TextView) findViewById(R.id.tv_flight_line);
        tvFlightTime = (TextView) findViewById(R.id.tv_flight_time);
        ltCostDetail = (LinearLayout) findViewById(R.id.lt_cost_detail);
        tvExpandTip = (TextView) findViewById(R.id.tv_expand_tip);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        imgExpand = (ImageView) findViewById(R.id.img_expand);
        rltExpand = (RelativeLayout) findViewById(R.id.rlt_expand);
        ltOriginal = (LinearLayout) findViewById(R.id.lt_original);
        /**
         * 更改费回显
         */
        rltChangeCharge = (RelativeLayout) findViewById(R.id.rlt_change_charge);
        tvChangeChargePrice = (TextView) findViewById(R.id.tv_change_charge_price);
        rltChangeService = (RelativeLayout) findViewById(R.id.rlt_change_service);
        tvChangeServicePrice = (TextView) findViewById(R.id.tv_change_service_price);
        readIntentExtras();
        // Business orders always hide WeChat Pay whatever wxPayEnabled says, and show
        // businessValue in the luggage row. The other modes follow wxPayEnabled.
        if (!TextUtils.isEmpty(businessType)) {
            ltLuggageInfo.setVisibility(View.VISIBLE);
            tvLuggagePrice.setText(businessValue);
            viewLuggageLine.setVisibility(View.VISIBLE);
            ltWxpay.setVisibility(View.GONE);
            viewLineWxpay.setVisibility(View.GONE);
        } else {
            ltLuggageInfo.setVisibility(View.GONE);
            viewLuggageLine.setVisibility(View.GONE);
            if (wxPayEnabled) {
                ltWxpay.setVisibility(View.VISIBLE);
                viewLineWxpay.setVisibility(View.VISIBLE);
            } else {
                ltWxpay.setVisibility(View.GONE);
                viewLineWxpay.setVisibility(View.GONE);
            }
        }

        // Only these views use the activity's onClick. Payment itself goes through actionPay.
        ltAlipay.setOnClickListener(this);
        ltWxpay.setOnClickListener(this);
        ltBack.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
        rltExpand.setOnClickListener(this);
        // 设置支付时间
        tvOvertimeTip.setText("请在" + DateUtils.formatTimeOffset(17) + "前完成支付，逾期订单自动取消，座位不予保留。重新预订有可能机票售完或价格发生变化");
    }

    /**
     * Handles the back row, the detail toggle, the two payment rows and the agreement text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lt_back: // 显示取消支付对话框
                showCancelDialog();
                break;
            // Toggling on ltCostDetail's current visibility keeps the arrow (0° collapsed, 180°
            // expanded) and the label in step with the section.
            case R.id.rlt_expand: // 显示收起订单详情
                if (ltCostDetail.getVisibility() == View.VISIBLE) {
                    ltCostDetail.setVisibility(View.GONE);
                    imgExpand.setRotation(0f);
                    tvExpandTip.setText("订单明细");
                } else {
                    ltCostDetail.setVisibility(View.VISIBLE);
                    imgExpand.setRotation(180f);
                    tvExpandTip.setText("收起明细");
                }
                break;
            // Both checkboxes are set on each tap, so exactly one stays checked after any row tap,
            // and payType matches it.
            case R.id.lt_alipay:
                cbAlipay.setChecked(true);
                cbWxpay.setChecked(false);
                payType = PAY_TYPE_ALIPAY;
                break;
            case R.id.lt_wxpay:
                cbAlipay.setChecked(false);
                cbWxpay.setChecked(true);
                payType = PAY_TYPE_WXPAY;
                break;
            // Opens the terms page in the in-app web view.
            case R.id.tv_agree: // 点击文字时，跳转到协议内容页面
                IntentUtils.openWebView(PayOrderActivity.this, UrlConstants.TERMS_OF_SERVICE_URL, "各项服务条款", false);
            default:
                break;
        }
    }

    /**
     * 填充出行人和价格信息
     */
    private void fillPayInfo() {
        // Requires payInfoDetail to be non-null and flightInfo to hold at least one flight. With
        // two or more, only the first two are read, and the second is shown as the return leg.
        if (!TextUtils.isEmpty(payInfoDetail.passengerName)) {
            tvPassengersName.setVisibility(View.VISIBLE);
            tvPassengersName.setText("乘机人：" + payInfoDetail.passengerName);
        } else {
            tvPassengersName.setVisibility(View.GONE);
        }
        // 多于一个航段时为往返
        boolean isMutiFlighter = payInfoDetail.flightInfo.size() > 1 ? true : false;
        // 单程时隐藏种类字段
        tvFlightType.setVisibility(isMutiFlighter ? View.VISIBLE : View.GONE);

        Flight flight = payInfoDetail.flightInfo.get(0);
        tvFlightLine.setText(flight.getDepAirport() + "--" + flight.getArrAirport());

        String departureTime = flight.getDepartureTime();
        // departureTime is expected as a date and a time separated by a space. The part after the
        // first space is appended to the formatted date, so a value without a space has no index
        // 1.
        String[] dateArray = departureTime.split(" ");
        if (!isMutiFlighter) {
            tvFlightTime.setText(DateUtils.formatDateOrTime(flight.getDepartureTime(), true) + dateArray[1]);
        } else {
            Flight flightNext = payInfoDetail.flightInfo.get(1);
            String returnTime = flightNext.getDepartureTime();
            String[] returnTimeArray = returnTime.split(" ");
            StringBuffer timeInfos = new StringBuffer("去程：");
            timeInfos.append(DateUtils.formatDateOrTime(flight.getDepartureTime(), true)).append(dateArray[1]).append("\n");
            timeInfos.append("往返：").append(DateUtils.formatDateOrTime(flightNext.getDepartureTime(), true)).append(returnTimeArray[1]);
            tvFlightTime.setText(timeInfos.toString());
        }

        // Shows the total without the ¥ prefix that tvAllPrice uses.
        tvTotalPrice.setText(price);
        // 如果成人费用的成人数大于零，则显示成人票费用明细
        if (payInfoDetail.adultNum > 0 && !TextUtils.isEmpty(payInfoDetail.adultPrice)) {
            rltAdult.setVisibility(View.VISIBLE);
            rltTax.setVisibility(View.VISIBLE);
            rltAdultFuelCharge.setVisibility(View.VISIBLE);
            StringBuffer adultInfos = new StringBuffer("¥");
            adultInfos.append(payInfoDetail.adultPrice).append("x").append(payInfoDetail.adultNum);
            tvAdultCost.setText(adultInfos.toString());
            StringBuffer adultTax = new StringBuffer("¥");
            adultTax.append(payInfoDetail.taxPrice).append("x").append(payInfoDetail.adultNum);
            tvTax.setText(adultTax.toString());
            StringBuffer adultFuel = new StringBuffer("¥");
            adultFuel.append(payInfoDetail.fuelPrice).append("x").append(payInfoDetail.adultNum);
            tvAdultFuelCharge.setText(adultFuel.toString());
        }

        // 如果小孩票的数目大于0，则显示儿童票信息
        if (payInfoDetail.childNum > 0 && !TextUtils.isEmpty(payInfoDetail.childPrice)) {
            rltChild.setVisibility(View.VISIBLE);
            rltChildTax.setVisibility(View.VISIBLE);
            rltChildFuelCharge.setVisibility(View.VISIBLE);
            StringBuffer childInfos = new StringBuffer("¥");
            childInfos.append(payInfoDetail.childPrice).append("x").append(payInfoDetail.childNum);
            StringBuffer childTaxInfos = new StringBuffer("¥");
            childTaxInfos.append(payInfoDetail.childTaxPrice).append("x").append(payInfoDetail.childNum);
            StringBuffer childFuelInfos = new StringBuffer("¥");
            childFuelInfos.append(payInfoDetail.childFuelTaxPrice).append("x").append(payInfoDetail.childNum);
            tvChildCost.setText(childInfos.toString());
            tvChildTax.setText(childTaxInfos.toString());
            tvChildFuelCharge.setText(childFuelInfos.toString());
        }

        // 如果婴儿票的数目大于0，则显示婴儿票信息
        if (payInfoDetail.infNum > 0 && !TextUtils.isEmpty(payInfoDetail.infPrice)) {
            rltInf.setVisibility(View.VISIBLE);
            StringBuffer infInfos = new StringBuffer("¥");
            infInfos.append(payInfoDetail.infPrice).append("x").append(payInfoDetail.infNum);
            tvInfCost.setText(infInfos.toString());
        }

        // 如果保险费用大于零显示保险费用
        if (!TextUtils.isEmpty(payInfoDetail.insureAmount) && Float.valueOf(payInfoDetail.insureAmount) > 0) {
            rltInsurance.setVisibility(View.VISIBLE);
            StringBuffer insureInfos = new StringBuffer("¥");
            insureInfos.append(payInfoDetail.insureAmount);
            tvInsurancePrice.setText(insureInfos.toString());
        }

        // 当购买行李数量大于零时
        if (Float.valueOf(payInfoDetail.luggageNum) > 0) {
            rltLuggageDetail.setVisibility(View.VISIBLE);
            StringBuffer luggageInfos = new StringBuffer("¥");
            luggageInfos.append(payInfoDetail.luggageAmount);
            tvLuggagePriceDetail.setText(luggageInfos.toString());
        }
        // 当更改费用大于零时显示
        if (!TextUtils.isEmpty(payInfoDetail.changeChargePrice) && Float.valueOf(payInfoDetail.changeChargePrice) > 0) {
            rltChangeCharge.setVisibility(View.VISIBLE);
            StringBuffer changeInfos = new StringBuffer("¥");
            changeInfos.append(payInfoDetail.changeChargePrice);
            tvChangeChargePrice.setText(changeInfos.toString());
        }
        // 当更改服务费金额大于零时显示
        if (!TextUtils.isEmpty(payInfoDetail.changeServicePrice) && Float.valueOf(payInfoDetail.changeServicePrice) > 0) {
            rltChangeService.setVisibility(View.VISIBLE);
            StringBuffer changeInfos = new StringBuffer("¥");
            changeInfos.append(payInfoDetail.changeServicePrice);
            tvChangeServicePrice.setText(changeInfos.toString());
        }

        // 如果购买行李信息不为空则显示行李的具体信息
        if (!TextUtils.isEmpty(payInfoDetail.luggageWeight)) {
            rltLuggageWeight.setVisibility(View.VISIBLE);
            tvLuggageWeight.setText(payInfoDetail.luggageWeight);
        }
    }

    /**
     * 调取后台接口
     */
    private void submitPay() {
        // Set before the request goes out, so actionPay ignores further taps until a failure path,
        // a pending-free retry or onPause clears it.
        paying = true; // 点击支付后，避免多次发送请求
        JSONObject jsonObject = new JSONObject();
        JsonUtil.putString(jsonObject, "orderId", orderId);
        if (payType == PAY_TYPE_ALIPAY) {
            JsonUtil.putString(jsonObject, "type", "WAP_ALIPAY");
        } else {
            JsonUtil.putString(jsonObject, "type", "WAP_WXPAY");
        }
        if (!TextUtils.isEmpty(changeId)) {
            JsonUtil.putString(jsonObject, "payAction", "PAY_FLTCHG");
            JsonUtil.putString(jsonObject, "changeId", changeId);
        } else {
            JsonUtil.putString(jsonObject, "payAction", "PAY");
        }
        if (TextUtils.isEmpty(businessType)) {
            getHttpClient().post(this, "PaymentAction_pay", jsonObject);
        } else {
            getHttpClient().post(this, "PaymentAction_payExtraOrder", jsonObject);
        }
    }

    /**
     * 处理支付接口返回结果
     */
    @Override
    public void onSuccess(JSONObject json) {
        super.onSuccess(json);
        if ("true".equals(JsonUtil.getString(json, "success"))) { // 服务器返回成功
            try {
                String orderInfo = JsonUtil.getString(json, "result");
                if (payType == PAY_TYPE_ALIPAY) {
                    startAlipay(orderInfo);
                } else { // 微信支付
                    // The WeChat callback always opens the completion page; business orders cannot
                    // pick WeChat because initViews hides that row.
                    WxPayTask wxpayTask = new WxPayTask(PayOrderActivity.this, orderInfo, new WxPayTask.WxPayCallback() {

                        @Override
                        public void onPaySuccess() { // 微信支付成功
                            openCompleteOrder();
                        }

                        @Override
                        public void onPayFailure(String errorMsg) {
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtil.show(PayOrderActivity.this, errorMsg, 500);
                            } else {
                                ToastUtil.show(PayOrderActivity.this, "支付失败", 500);
                            }
                            paying = false;
                        }
                    });
                    // execute returning false means the WeChat request was not sent, so paying is
                    // cleared to allow another try.
                    if (!wxpayTask.execute()) { // 微信支付请求发送失败
                        paying = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // 服务器返回错误结果，退出页面
            // A server reply without success closes the page.
            finish();
        }
    }

    /**
     * 调起订单完成页面
     */
    private void openCompleteOrder() {
        Intent intent = new Intent(this, CompleteOrderActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("isFromPay", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

        // 关闭其他页面
        ManageActivity.getInstance().finishAll();
    }

    /**
     * Opens the business order detail with isUniOrder true and isFollowOrder false. Unlike
     * openCompleteOrder, it finishes only this page.
     */
    private void openOrderDetail() {
        Intent intent = new Intent(this, BusinessOrderDetailActivity.class);
        // The detail page is opened with originalOrderId, the id the caller passed as originId
        // (LuggageReserveDetailActivity passes the paid luggage order's own id).
        intent.putExtra("orderId", originalOrderId);
        intent.putExtra("isUniOrder", true);
        intent.putExtra("isFollowOrder", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 我要付款
     *
     * @param v
     */
    public void actionPay(View v) {
        if (cbAgree.isChecked()) {
            if (!paying) submitPay();
        } else {
            ToastUtil.show(PayOrderActivity.this, "请先同意上方的协议", 500);
        }
    }

    /**
     * 付款
     *
     * @param orderInfo
     */
    private void startAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayOrderActivity.this);
                // 调用支付接口
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * 显示取消支付dialog
     */
    private void showCancelDialog() {
        payConfirmDialog = new CustomDialog(this, R.layout.layout_payconfirm_dialog, R.style.normal_theme_dialog);
        TextView tv_cancel = (TextView) payConfirmDialog.findViewById(R.id.tv_cancel_pay);
        TextView tv_confirm = (TextView) payConfirmDialog.findViewById(R.id.tv_confirm_pay);
        tv_cancel.setOnClickListener(dialogClickListener);
        tv_confirm.setOnClickListener(dialogClickListener);
        payConfirmDialog.show();
    }

    /**
     * The title's end button leads to the same leave-or-stay dialog as the back row and the back
     * key.
     */
    @Override
    protected void onEndTitleClick() {
        super.onEndTitleClick();
        showCancelDialog();
    }

    /**
     * tv_cancel_pay closes the dialog and leaves the page, and tv_confirm_pay only closes the
     * dialog, keeping the user here.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel_pay:
                    payConfirmDialog.dismiss();
                    finish();
                    break;
                case R.id.tv_confirm_pay:
                    payConfirmDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The back key does not finish the page directly; leaving always goes through the dialog.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }


    /**
     * 加载支付方式后缀
     */
    private void loadPaySuffixes() {
        JSONObject jsonObject = new JSONObject();
        getHttpClientSilently().post(new ResponseCallback() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                JsonHelper<PaySuffixBean> jsonHelper = new JsonHelper<PaySuffixBean>();
                PaySuffixBean paySuffixBean = jsonHelper.parseJson(response.toString(), PaySuffixBean.class);
                // Hints are updated only when the parsed reply has success set.
                if (paySuffixBean.success) {
                    showPaySuffixes(paySuffixBean.result.paySuffixList);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        }, "PaymentAction_paySuffixs", jsonObject);
    }

    /**
     * Matches the same type codes that submitPay sends. Unknown types are skipped, and for a
     * repeated type the later entry overwrites the earlier one. The local payType hides the field
     * of that name.
     */
    private void showPaySuffixes(List<PaySuffixBean.PaySuffix> paySuffixList) {
        for (int i = 0; i < paySuffixList.size(); i++) {
            String payType = paySuffixList.get(i).payType;
            String suffixString = paySuffixList.get(i).suffix;
            if (payType.equals("WAP_ALIPAY")) {
                tvAlipayHint.setText(suffixString);
            } else if (payType.equals("WAP_WXPAY")) {
                tvWxpayHint.setText(suffixString);
            }
        }
    }

    /**
     * onPause时检查界面是否被覆盖
     */
    @Override
    protected void onPause() {
        // Shows a long toast when the app is no longer in the foreground as this page pauses.
        if(!AppUtils.isAppForeground(this)){
            Toast.makeText(this.getApplicationContext(), "当前界面被覆盖，请确认当前环境是否安全", Toast.LENGTH_LONG).show();
        }
        // Cleared on every pause, including when Alipay or WeChat takes over the screen, so the
        // pay button works again once the user returns.
        paying = false;
        super.onPause();
    }
}
