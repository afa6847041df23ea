/*
 * Shows one flight order loaded from the server and lets the user pay, cancel, refund or rebook
 * passengers in it. Every onResume posts OrderAction_retrieveOrder. The detail response is parsed
 * into orderDetail and fed, in a fixed order, to the header, segment list, contact, insurance,
 * luggage and price sections. The bottom buttons are then chosen from the order status and the
 * ticket statuses. The mode field decides what each later response arriving in onSuccess means: a
 * detail load, a rebooking search or a refund. Refund and rebooking make the segment list
 * selectable, collect checked passengers into selectedPassengers, validate them and post their
 * passenger-segment ids, while cancellation and leaving without paying go through their own
 * dialogs and callbacks.
 */
package net.brinetia.fzair.my.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.custom.ConfirmDialog;
import com.zennenor.android.custom.CustomLinearLayout;
import com.zennenor.android.custom.CustomDialog;
import com.zennenor.android.custom.IntegralDetailDialog;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.MainFragmentActivity;
import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.RefundPassengerAdapter;
import app.http.ResponseCallback;
import net.brinetia.fzair.adapter.SegmentAdapter;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.bean.OrderDetailBean;
import net.brinetia.fzair.bean.PayInfoDetailBean;
import net.brinetia.fzair.business.insurance.InsuranceListActivity;
import net.brinetia.fzair.business.luggagereserve.LuggageDetailActivity;
import net.brinetia.fzair.my.order.dialog.SelectRefundReasonDialog;
import net.brinetia.fzair.personal.PersonalInfomationActivity;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the response callback for its own requests, which are posted with this and answered in
 * onSuccess. It is also the listener that receives the refund reason picked in
 * SelectRefundReasonDialog.
 */
public class CompleteOrderActivity extends BaseActivity implements
        SelectRefundReasonDialog.OnReasonSelectedListener {

    /**
     * Values for mode, which tells onSuccess what the next successful reply answers. loadOrder
     * sets MODE_DETAIL, and the rebooking and refund buttons switch to the other two before their
     * confirm step posts a request.
     */
    private static final int MODE_DETAIL = 1;
    private static final int MODE_REBOOKING = 2;
    private static final int MODE_REFUND = 3;

    private LinearLayout waitPayLayout;//待支付显示
    private LinearLayout luggageLayout;

    private LinearLayout insuranceLayout;

    private RelativeLayout purchasedServiceLayout;

    private LinearLayout returnLayout;

    private LinearLayout cancelLayout;

    private TextView topEndTitleView;

    private TextView integralView;

    private TextView insuranceNameView;//保险产品名称
    private TextView insurancePriceView;//保险产品金额

    private TextView luggageNumView;//行李件数
    private TextView luggageCostView;//行李费用

    private Button refundButton;

    private Button confirmButton;
    private Button rebookingButton;

    private Button payButton;

    private View adultLine;
    private View childLine;
    private View infLine;
    private View taxLine;
    private View childFuelLine;
    private View childTaxLine;
    private View adultFuelLine;
    private View insuranceLine;
    private View luggageLine;
    private View luggageCostLine;

    private Button cancelOrderButton;

    private CustomDialog cancelOrderDialog;

    private TextView orderNumView;

    private TextView allPriceView;

    private TextView orderStatusView;

    private ImageView contactArrowImage;

    private RelativeLayout contactLayout;

    private LinearLayout contactsLayout;
    private TextView contactNameView;
    private TextView contactPhoneView;

    private LinearLayout costDetailLayout;

    private RelativeLayout adultLayout;
    private RelativeLayout childLayout;
    private RelativeLayout infLayout;
    private RelativeLayout taxLayout;

    private RelativeLayout insuranceCostLayout;
    private RelativeLayout luggageCostLayout;
    private RelativeLayout childTaxLayout;
    private RelativeLayout adultFuelLayout;
    private RelativeLayout childFuelLayout;

    private TextView adultView;
    private TextView childView;
    private TextView infView;
    private TextView taxView;

    private TextView insuranceCostNameView;
    private TextView luggageNameView;

    private TextView adultCostView;
    private TextView childCostView;
    private TextView infCostView;
    private TextView taxCostView;

    private TextView adultFuelView;
    private TextView childFuelView;
    private TextView childTaxCostView;

    private TextView insuranceCostView;

    private RelativeLayout refundReasonLayout;

    private RelativeLayout titleLayout;

    private TextView refundReasonView;

    private RelativeLayout changeRecordLayout;

    /**
     * Both are set together by onReasonSelected: refundType holds the reason code, and remark
     * holds the name and type code. While remark is empty, onConfirm never reaches the refund
     * confirmation.
     */
    private String refundType = "";
    private String remark = "";

    /**
     * Passengers checked in the segment list, filled by the adapter listener set in setupSegments.
     * It is cleared after each detail load, after a refund or rebooking response, and by the
     * cancel button.
     */
    private List<OrderDetailBean.PassengerSet> selectedPassengers;

    /**
     * Latest parsed order, replaced on each detail response. mergeAccompanying modifies its
     * segment passenger lists in place, so later readers see the inserted accompanying passengers.
     */
    private OrderDetailBean orderDetail;

    /**
     * Read from the intent in readIntentExtras and sent as orderId with every order request posted
     * here.
     */
    public String orderId;

    /**
     * Code of the first insurance product, set by showInsurance. The insurance row opens
     * InsuranceListActivity only when this is non-empty.
     */
    private String insureTCode;
    private List<OrderDetailBean.SegmentSet> segmentSets;

    private boolean isOneKey = false;
    /**
     * When true, the back control opens the pay-confirm dialog instead of finishing the activity.
     */
    private boolean isFromPay;
    private boolean isFlightPay = false;

    /**
     * Recomputed on each load by showInsurance and updateLuggage. hasInsurance is passed negated
     * to PayOrderActivity.start.
     */
    private boolean hasInsurance = false;
    private boolean hasLuggage = false;


    /**
     * Segment of the last rebooking search, set in searchRebooking.
     */
    public String segmentId;

    private int mode;
    private int requestType;

    private SegmentAdapter segmentAdapter;
    private CustomLinearLayout segmentListView;

    private ScrollView scrollView;

    private boolean isConfirmOrder = false;
    /**
     * Defaults to true when the intent omits the extra. It is sent as isUniOrder with every
     * detail, search, refund and cancel request, and passed on to the change-flight screens.
     */
    private boolean isUniOrder = true;

    /**
     * Points breakdown from the last detail load. The points text opens its dialog only when this
     * is non-empty.
     */
    private List<OrderDetailBean.IntegralBean> integralList;
    private CustomDialog payConfirmDialog;
    /**
     * Static, so these hold the contact of the most recently loaded order across all instances of
     * this activity and keep it after the activity finishes.
     */
    public static String contactName;
    public static String contactMobile;

    /**
     * Payment summary built by calculatePrices and handed to PayOrderActivity. It is created once
     * and refilled on every load, and flightInfo is cleared first so segments do not pile up
     * across reloads.
     */
    private PayInfoDetailBean payInfo = new PayInfoDetailBean();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_complete_order;
    }

    public CompleteOrderActivity() {
        selectedPassengers = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads each time the activity returns to the foreground, so changes made in screens
        // opened from here show up. loadOrder also resets mode to MODE_DETAIL, and the detail
        // reply rebuilds the list and buttons and clears any refund or rebooking selection in
        // progress.
        loadOrder();

    }

    private void readIntentExtras() {
        orderId = getIntent().getStringExtra("orderId");
        isFromPay = getIntent().getBooleanExtra("isFromPay", false);
        isOneKey = getIntent().getBooleanExtra("isForOneKey", false);
        // The extra key is spelled isFilghtPay, so senders must use that exact key for the flag to
        // be read.
        isFlightPay = getIntent().getBooleanExtra("isFilghtPay", false);
        isConfirmOrder = getIntent().getBooleanExtra("isConfirmOrder", false);
        isUniOrder = getIntent().getBooleanExtra("isUniOrder", true);
    }

    /**
     * Builds payInfo from orderDetail. Passenger counts and names come only from the first
     * segment, while each price is a per-person trip total. For every segment only the first
     * adult, the first child and the first adult-carried infant are priced, and those fares are
     * summed across segments. Example: two segments with adult fares 500 and 300 and two adults
     * give adultPrice 800 and adultNum 2, later shown as ¥800x2.
     */
    private void calculatePrices() {

        // Collects passenger and infant names from segment 0, each followed by the 、 separator;
        // the trailing separator is cut off at the end.
        StringBuffer sb = new StringBuffer();

        BigDecimal adultPrice = new BigDecimal(0);
        BigDecimal childPrice = new BigDecimal(0);
        BigDecimal infPrice = new BigDecimal(0);
        BigDecimal taxPrice = new BigDecimal(0);
        BigDecimal fuelPrice = new BigDecimal(0);
        BigDecimal childTaxPrice = new BigDecimal(0);
        BigDecimal childFuelPrice = new BigDecimal(0);

        // 重置flightInfo
        payInfo.flightInfo.clear();
        int adultNun = 0;
        int childNum = 0;
        int infNum = 0;
        // Runs after setupSegments, so passengerSets already holds the accompanying entries
        // inserted by mergeAccompanying. Such entries only count here if their passengerType is
        // ADULT or CHILD.
        for (int i = 0; i < orderDetail.result.segmentSets.size(); i++) {
            Flight flight = new Flight();
            flight.setDepAirport(orderDetail.result.segmentSets.get(i).depCityCN);
            flight.setArrAirport(orderDetail.result.segmentSets.get(i).arrCityCN);
            flight.setDepartureTime(orderDetail.result.segmentSets.get(i).departureTime);
            flight.setArriveTime(orderDetail.result.segmentSets.get(i).arriveTime);
            payInfo.flightInfo.add(flight);
            // Reset for each segment, so a segment adds at most one adult, one child and one
            // infant fare.
            boolean isAdultFirst = true;// 第一个成人
            boolean isChildFirst = true;// 第一个儿童
            boolean isInfFirst = true;// 第一个婴儿
            for (int j = 0; j < orderDetail.result.segmentSets.get(i).passengerSets.size(); j++) {
                OrderDetailBean.PassengerSet ps = orderDetail.result.segmentSets.get(i).passengerSets.get(j);
                if (ps.passengerType.equals("ADULT")) {

                    // Counting only on segment 0 stops a passenger who flies several segments from
                    // being counted once per segment.
                    if (i == 0) {
                        adultNun++;
                        sb.append(ps.name).append("、");
                    }
                    // 成人票
                    if (isAdultFirst) {
                        // Prices come from the passenger's first passengerSegmentSet entry. The
                        // fare strings are parsed by BigDecimal, so a non-numeric value throws
                        // NumberFormatException.
                        adultPrice = adultPrice.add(new BigDecimal(ps.passengerSegmentSet.get(0).netFare));
                        taxPrice = taxPrice.add(new BigDecimal(ps.passengerSegmentSet.get(0).airportTax));
                        fuelPrice = fuelPrice.add(new BigDecimal(ps.passengerSegmentSet.get(0).fuelTax));// 燃油
                        isAdultFirst = false;
                    }
                    // 婴儿: every adult's infant is counted, one infant fare per segment
                    if (ps.accompanyingPassengerSet != null && ps.accompanyingPassengerSet.size() > 0) {
                        if (i == 0) {
                            infNum++;
                            sb.append(ps.accompanyingPassengerSet.get(0).name).append("、");
                        }
                        // As with adults, only the first carried infant in a segment is priced, so
                        // infPrice is the per-infant total over all segments.
                        if (isInfFirst) {
                            infPrice = infPrice.add(new BigDecimal(ps.accompanyingPassengerSet.get(0).passengerSegmentSet.get(0).netFare));
                            isInfFirst = false;
                        }
                    }
                } else if (ps.passengerType.equals("CHILD")) {
                    // 儿童票
                    if (i == 0) {
                        childNum++;
                        sb.append(ps.name).append("、");
                    }
                    if (isChildFirst) {
                        childPrice = childPrice.add(new BigDecimal(ps.passengerSegmentSet.get(0).netFare));
                        childTaxPrice = childTaxPrice.add(new BigDecimal(ps.passengerSegmentSet.get(0).airportTax));
                        childFuelPrice = childFuelPrice.add(new BigDecimal(ps.passengerSegmentSet.get(0).fuelTax));
                        isChildFirst = false;
                    }
                }
            }
        }

        payInfo.adultNum = adultNun;
        payInfo.infNum = infNum;
        payInfo.childNum = childNum;
        payInfo.adultPrice = adultPrice.toString();
        payInfo.childPrice = childPrice.toString();
        payInfo.infPrice = infPrice.toString();
        payInfo.taxPrice = taxPrice.toString();
        payInfo.fuelPrice = fuelPrice.toString();
        payInfo.childTaxPrice = childTaxPrice.toString();
        payInfo.childFuelTaxPrice = childFuelPrice.toString();
        // The luggage and insurance amounts are copied as their toString text. showPrices later
        // parses insureAmount back with Float.valueOf.
        payInfo.luggageAmount = orderDetail.result.luggageAmount.toString();
        payInfo.luggageNum = orderDetail.result.luggageNum;
        payInfo.insureAmount = orderDetail.result.insureAmount.toString();
        // Drops the trailing separator, for example A、B、 becomes A、B. Segment 0 must list at least
        // one adult or child: with sb empty the end index is -1 and substring throws
        // StringIndexOutOfBoundsException.
        payInfo.passengerName = sb.toString().substring(0, sb.toString().length() - 1);

        // The price rows are filled only after payInfo holds every new value.
        showPrices();
    }

    @Override
    protected void initView() {
        // findViews sets titleLayout, which initStatusBar reads, and registers the click
        // listeners. The orderId read by readIntentExtras is first used when onResume calls
        // loadOrder.
        findViews();

        readIntentExtras();
    }


    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // titleLayout is null until findViews has run, so this relies on initView being called
        // first.
        statusBar.titleBar(titleLayout).init();
    }

    /**
     * Binds the fixed views and registers mainClickListener on the fixed controls. The insurance,
     * luggage and contact rows get the same listener later, once their data has loaded.
     */
    private void findViews() {

        scrollView = (ScrollView) findViewById(R.id.scrollview);

        returnLayout = (LinearLayout) findViewById(R.id.lt_return);

        waitPayLayout = (LinearLayout) findViewById(R.id.lt_waitpay);

        payButton = (Button) findViewById(R.id.bt_pay_order);

        cancelOrderButton = (Button) findViewById(R.id.bt_cancel_order);

        segmentListView = (CustomLinearLayout) findViewById(R.id.lv_segment);

        refundButton = (Button) findViewById(R.id.btn_refund);

        cancelLayout = (LinearLayout) findViewById(R.id.bt_cancel);

        confirmButton = (Button) findViewById(R.id.btn_confirm);

        rebookingButton = (Button) findViewById(R.id.btn_rebooking);

        topEndTitleView = (TextView) findViewById(R.id.tv_top_end_title);

        integralView = (TextView) findViewById(R.id.tv_integral);

        purchasedServiceLayout = (RelativeLayout) findViewById(R.id.rlt_purchased_service);

        insuranceLayout = (LinearLayout) this.findViewById(R.id.lt_insurance);
        insuranceNameView = (TextView) this.findViewById(R.id.tv_insurance_name);
        insurancePriceView = (TextView) this.findViewById(R.id.tv_insurance_price);

        luggageLine = this.findViewById(R.id.view_line_luggage);
        luggageLayout = (LinearLayout) this.findViewById(R.id.lt_luggage);
        luggageNumView = (TextView) this.findViewById(R.id.tv_luggage_num);

        costDetailLayout = (LinearLayout) this.findViewById(R.id.lt_cost_detail);

        adultLayout = (RelativeLayout) this.findViewById(R.id.rlt_adult);
        adultView = (TextView) this.findViewById(R.id.tv_adult);
        adultCostView = (TextView) this.findViewById(R.id.tv_pop_cost_adult);
        adultLine = this.findViewById(R.id.adult_line);


        childLayout = (RelativeLayout) this.findViewById(R.id.rlt_child);
        childView = (TextView) this.findViewById(R.id.tv_child);
        childCostView = (TextView) this.findViewById(R.id.tv_pop_cost_child);
        childLine = this.findViewById(R.id.child_line);

        infLayout = (RelativeLayout) this.findViewById(R.id.rlt_inf);
        infView = (TextView) this.findViewById(R.id.tv_inf);
        infCostView = (TextView) this.findViewById(R.id.tv_pop_cost_inf);
        infLine = this.findViewById(R.id.inf_line);


        taxLayout = (RelativeLayout) this.findViewById(R.id.rlt_tax);
        childTaxLayout = (RelativeLayout) this.findViewById(R.id.rlt_child_tax);
        adultFuelLayout = (RelativeLayout) this.findViewById(R.id.rlt_adult_fuel_charge);
        childFuelLayout = (RelativeLayout) this.findViewById(R.id.rlt_child_fuel_charge);

        taxView = (TextView) this.findViewById(R.id.tv_tax);
        taxCostView = (TextView) this.findViewById(R.id.tv_pop_cost_tax);
        adultFuelView = (TextView) this.findViewById(R.id.tv_adult_fuel_charge_value);
        childFuelView = (TextView) this.findViewById(R.id.tv_child_fuel_charge_value);
        childFuelLine = this.findViewById(R.id.child_fuel_line);
        childTaxLine = this.findViewById(R.id.tax_child_line);
        adultFuelLine = this.findViewById(R.id.adult_fuel_line);
        childTaxCostView = (TextView) this.findViewById(R.id.tv_child_pop_cost_tax);
        taxLine = this.findViewById(R.id.tax_line);


        insuranceCostLayout = (RelativeLayout) this.findViewById(R.id.rlt_insurance);
        insuranceCostNameView = (TextView) this.findViewById(R.id.tv_insuance_name);
        insuranceCostView = (TextView) this.findViewById(R.id.tv_insurance_cost);
        insuranceLine = this.findViewById(R.id.insurance_line);

        luggageCostLayout = (RelativeLayout) this.findViewById(R.id.rlt_luggage_info_detail);
        luggageNameView = (TextView) this.findViewById(R.id.tv_luggage_name);
        luggageCostView = (TextView) this.findViewById(R.id.tv_luggage_price_detail);
        luggageCostLine = this.findViewById(R.id.luggage_line);

        refundReasonLayout = (RelativeLayout) this.findViewById(R.id.rlt_refund_reason);

        titleLayout = (RelativeLayout) this.findViewById(R.id.rl_title);
        refundReasonView = (TextView) this.findViewById(R.id.tv_reason);
        TextView topMiddleTitleView = (TextView) findViewById(R.id.tv_top_middle_title);

        refundButton.setOnClickListener(mainClickListener);
        cancelLayout.setOnClickListener(mainClickListener);
        confirmButton.setOnClickListener(mainClickListener);
        rebookingButton.setOnClickListener(mainClickListener);
        returnLayout.setOnClickListener(mainClickListener);
        topEndTitleView.setOnClickListener(mainClickListener);
        payButton.setOnClickListener(mainClickListener);
        cancelOrderButton.setOnClickListener(mainClickListener);
        integralView.setOnClickListener(mainClickListener);
        refundReasonLayout.setOnClickListener(mainClickListener);

    }

    private void loadOrder() {
        // Setting MODE_DETAIL before posting makes onSuccess treat the reply as a full page
        // refresh. The request is posted with this activity as callback.
        mode = MODE_DETAIL;
        requestType = 0;

        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "orderId", orderId);
        JsonUtil.putBoolean(json, "isUniOrder", isUniOrder);
        requestWithLoading().post(this, "OrderAction_retrieveOrder", json);
    }

    @Override
    public void onSuccess(JSONObject result) {
        // super.onSuccess runs before the success check, so the base class sees every response,
        // failed ones included.
        super.onSuccess(result);

        // A reply whose success field is not the text true leaves the page and mode unchanged. A
        // failed refund or search therefore keeps the selection controls open.
        if (!JsonUtil.getString(result, "success").equals("true")) return;

        // The order of the section calls matters. setupSegments merges accompanying passengers
        // before calculatePrices reads the lists, and showInsurance sets the insurance row's
        // visibility before updateLuggage checks it.
        if (mode == MODE_DETAIL) {
            //解析json
            orderDetail = new JsonHelper<OrderDetailBean>().parseJson(result.toString(), OrderDetailBean.class);

            //页面顶部信息
            showOrderHeader();

            //航段信息
            setupSegments();

            //联系人信息
            showContact();

            //保险信息
            this.showInsurance();

            //行李信息
            updateLuggage();

            //价格信息
            calculatePrices();

            // Kept for the points dialog opened from tv_integral.
            integralList = orderDetail.result.passengerPoints;


            //显示底部按钮
            if (orderDetail.result.status.equals("WP")) {
                // Status WP shows the payment bar and hides every refund and rebooking control.
                // Any other status takes its controls from the ticket statuses and shows the
                // change-record row when changes exist.
                showWaitPay();
            } else {
                waitPayLayout.setVisibility(View.GONE);
                updateButtons();
                showChangeRecord();
            }

            // A selection made before the reload refers to passengers of the previous orderDetail,
            // so it is dropped.
            selectedPassengers.clear();
        } else {
            // Reached for replies to FlightChangeAction_search in MODE_REBOOKING or to
            // TicketAction_refund in MODE_REFUND.
            if (mode == MODE_REBOOKING) {//搜索编辑改签调整

                if (orderDetail != null) {

                    // Uses the first selected passenger's segment index. This holds because
                    // checkSelection required every selected passenger to share that segment
                    // before the search was sent.
                    OrderDetailBean.SegmentSet segmentSet = orderDetail.result.segmentSets.get(selectedPassengers.get(0).segment);

                    Intent it = new Intent(this, ChangeFlightListActivity.class);
                    Bundle bundle = new Bundle();

                    // The raw search response is forwarded as text for ChangeFlightListActivity to
                    // parse. The bundle also carries the segment's cities, ids and the same first
                    // ten characters of departureTime that searchRebooking sent as flightDate.
                    bundle.putString("json", result.toString());
                    bundle.putString("startCity", segmentSet.originCityCN);
                    bundle.putString("arrCity", segmentSet.destinationCityCN);
                    bundle.putString("startCityCode", segmentSet.originCity);
                    bundle.putString("arrCityCode", segmentSet.destinationCity);
                    bundle.putString("changeOrderId", orderId);
                    bundle.putString("changeSegmentId", segmentSet.segmentId);
                    bundle.putString("flightDate", segmentSet.departureTime.substring(0, 10));
                    // The cast to Serializable holds because selectedPassengers is only ever the
                    // ArrayList created in the constructor.
                    bundle.putSerializable("passengers", (Serializable) selectedPassengers);
                    bundle.putString("type", "SINGLE");
                    bundle.putBoolean("isUniOrder", isUniOrder);
                    it.putExtras(bundle);
                    startActivity(it);
                }

            } else if (mode == MODE_REFUND) {// 退票

                // loadOrder switches mode back to MODE_DETAIL and posts a fresh detail request.
                // Its reply rebuilds the page with the new ticket statuses.
                ToastUtil.show(getApplication(), "退票成功");
                loadOrder();
            }

            // Leaves selection mode in both cases. It hides the confirm, cancel and reason
            // controls, restores the refund and rebooking buttons, makes the list read-only and
            // clears the selection. This runs before any reload reply arrives.
            refundReasonLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);

            rebookingButton.setVisibility(View.VISIBLE);
            refundButton.setVisibility(View.VISIBLE);

            segmentAdapter.setSelectable(false);
            segmentListView.refreshViews();
            selectedPassengers.clear();
        }
    }

    /**
     * Depends on showInsurance having run in the same load. The divider above the luggage row
     * shows only when the insurance row is visible, and with no luggage the purchased-services
     * block stays visible only if insurance is shown. Example: luggageNum 2 with insurance visible
     * shows the block, the luggage row reading 2份, and the divider.
     */
    private void updateLuggage() {
        int luggageCount = orderDetail.result.luggageNum;

        if (luggageCount > 0) {
            this.purchasedServiceLayout.setVisibility(View.VISIBLE);
            this.luggageLayout.setVisibility(View.VISIBLE);
            hasLuggage = true;

            if (insuranceLayout.getVisibility() == View.VISIBLE) {
                luggageLine.setVisibility(View.VISIBLE);
            } else {
                luggageLine.setVisibility(View.GONE);
            }

            luggageNumView.setText(luggageCount + "份");
            // The listener is added only when luggage exists. A row hidden on a later load keeps
            // its old listener but cannot be clicked.
            luggageLayout.setOnClickListener(mainClickListener);
        } else {
            hasLuggage = false;
            this.luggageLayout.setVisibility(View.GONE);
            luggageLine.setVisibility(View.GONE);

            if (insuranceLayout.getVisibility() != View.VISIBLE) {
                purchasedServiceLayout.setVisibility(View.GONE);
            } else {
                purchasedServiceLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Fills the cost-detail rows from payInfo as unit price times count. Rows are only ever
     * switched to visible here, never hidden, so when a count is zero a row keeps whatever state
     * the layout or an earlier load gave it.
     */
    private void showPrices() {

        if (payInfo.adultNum > 0) {
            adultLayout.setVisibility(View.VISIBLE);
            taxLayout.setVisibility(View.VISIBLE);
            adultFuelLayout.setVisibility(View.VISIBLE);

            // The tax and fuel rows use the adult count too, because calculatePrices priced them
            // from the same first adult per segment. Example: adultPrice 800 with adultNum 2 gives
            // ¥800x2.
            StringBuffer adultStringBuffer = new StringBuffer("¥")
                    .append(payInfo.adultPrice)
                    .append("x").append(payInfo.adultNum);
            adultCostView.setText(adultStringBuffer.toString());

            StringBuffer taxStringBuffer = new StringBuffer("¥")
                    .append(payInfo.taxPrice)
                    .append("x").append(payInfo.adultNum);
            taxCostView.setText(taxStringBuffer.toString());

            StringBuffer adultFuelStringBuffer = new StringBuffer("¥")
                    .append(payInfo.fuelPrice)
                    .append("x").append(payInfo.adultNum);
            adultFuelView.setText(adultFuelStringBuffer.toString());

        }

        if (payInfo.childNum > 0) {
            childLayout.setVisibility(View.VISIBLE);
            childTaxLayout.setVisibility(View.VISIBLE);
            childFuelLayout.setVisibility(View.VISIBLE);

            StringBuffer adultStringBuffer = new StringBuffer("¥")
                    .append(payInfo.childPrice)
                    .append("x").append(payInfo.childNum);
            childCostView.setText(adultStringBuffer.toString());

            StringBuffer childTaxStringBuffer = new StringBuffer("¥")
                    .append(payInfo.childTaxPrice)
                    .append("x").append(payInfo.childNum);
            childTaxCostView.setText(childTaxStringBuffer.toString());

            StringBuffer childFuelStringBuffer = new StringBuffer("¥")
                    .append(payInfo.childFuelTaxPrice)
                    .append("x").append(payInfo.childNum);
            childFuelView.setText(childFuelStringBuffer.toString());
        }


        if (payInfo.infNum > 0) {
            infLayout.setVisibility(View.VISIBLE);

            StringBuffer childStringBuffer = new StringBuffer("¥")
                    .append(payInfo.infPrice)
                    .append("x").append(payInfo.infNum);
            infCostView.setText(childStringBuffer.toString());
        }

        // The insurance row depends on the amount text parsed as a float, and a non-numeric string
        // throws NumberFormatException.
        if (Float.valueOf(payInfo.insureAmount) > 0) {
            insuranceCostLayout.setVisibility(View.VISIBLE);
            StringBuffer bufferInsurance = new StringBuffer("¥").append(payInfo.insureAmount);
            insuranceCostView.setText(bufferInsurance.toString());
        }


        // The luggage row depends on the piece count, not on luggageAmount, so luggage with a zero
        // amount still shows.
        if (Float.valueOf(payInfo.luggageNum) > 0) {
            luggageCostLayout.setVisibility(View.VISIBLE);
            StringBuffer buffer = new StringBuffer(" ¥ ").append(payInfo.luggageAmount);
            luggageCostView.setText(buffer.toString());
        }

        // All row dividers end hidden, whichever rows are visible.
        adultLine.setVisibility(View.GONE);
        childLine.setVisibility(View.GONE);
        infLine.setVisibility(View.GONE);
        taxLine.setVisibility(View.GONE);
        insuranceLine.setVisibility(View.GONE);
        luggageCostLine.setVisibility(View.GONE);
        childFuelLine.setVisibility(View.GONE);
        childTaxLine.setVisibility(View.GONE);
        adultFuelLine.setVisibility(View.GONE);
    }

    /**
     * Looks up the header views again on each load, then shows the order number, the total with a
     * currency sign, and the label from getStatusText.
     */
    private void showOrderHeader() {
        orderNumView = (TextView) this.findViewById(R.id.txt_order_num);
        allPriceView = (TextView) this.findViewById(R.id.txt_allprice);
        orderStatusView = (TextView) this.findViewById(R.id.txt_order_status);

        orderNumView.setText(orderDetail.result.orderNo);
        allPriceView.setText("￥ " + orderDetail.result.orderAllMoney);
        orderStatusView.setText(getStatusText(orderDetail.result.status));
    }


    /**
     * Writes the contact to the static fields, then fills the collapsible contact rows. The
     * contact header toggles those rows through mainClickListener.
     */
    private void showContact() {
        contactName = orderDetail.result.contactName;
        contactMobile = orderDetail.result.contactMobile;

        contactArrowImage = (ImageView) this.findViewById(R.id.img_show_contact);
        contactLayout = (RelativeLayout) this.findViewById(R.id.rlt_contact);
        contactsLayout = (LinearLayout) this.findViewById(R.id.lt_contacts_info);
        contactNameView = (TextView) this.findViewById(R.id.tv_contact_name);
        contactPhoneView = (TextView) this.findViewById(R.id.tv_contact_phone);

        contactNameView.setText(orderDetail.result.contactName);//名
        contactPhoneView.setText(orderDetail.result.contactMobile);

        contactLayout.setOnClickListener(mainClickListener);
    }

    /**
     * Only the first insurance product is shown and remembered. A null list returns before
     * anything changes, so hasInsurance, insureTCode and the row keep their values from any
     * earlier load.
     */
    private void showInsurance() {
        List<OrderDetailBean.InsureProductSet> iSets = orderDetail.result.insureProductSets;

        if (iSets == null) return;

        if (iSets.size() > 0) {
            hasInsurance = true;

            insureTCode = iSets.get(0).insureTCode;
            String insuranceName = iSets.get(0).insureTName;
            String insurancePrice = iSets.get(0).amount;
            String insuranceCount = iSets.get(0).num;

            insuranceLayout.setVisibility(View.VISIBLE);

            insuranceLayout.setOnClickListener(mainClickListener);

            insuranceNameView.setText(insuranceName);
            StringBuffer buffer = new StringBuffer();
            // Example: amount 30 with num 2 displays ¥30X2份.
            buffer.append("¥").append(insurancePrice).append("X").append(insuranceCount).append("份");
            insurancePriceView.setText(buffer.toString());

        } else {
            hasInsurance = false;
            insuranceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each load replaces the old adapter with a new one built over orderDetail's own segment
     * lists. Its listener mirrors check and uncheck events into selectedPassengers, which the
     * refund and rebooking paths read.
     */
    private void setupSegments() {
        segmentSets = orderDetail.result.segmentSets;

        mergeAccompanying();

        segmentAdapter = new SegmentAdapter(this, segmentSets);

        segmentAdapter.setListener(new RefundPassengerAdapter.OnPassengerSelectListener() {
            @Override
            public void onPassengerChecked(OrderDetailBean.PassengerSet passenger) {
                selectedPassengers.add(passenger);
            }

            @Override
            public void onPassengerUnchecked(OrderDetailBean.PassengerSet passenger) {
                // remove drops the first entry equal to the passenger.
                selectedPassengers.remove(passenger);
            }
        });

        segmentListView.setCustomAdapter(segmentAdapter);
    }

    /**
     * Each passenger's first accompanying passenger is put right after that passenger. The order's
     * own lists are modified. Running this twice on the same data would insert the infant twice,
     * but every load parses a fresh orderDetail.
     */
    private void mergeAccompanying() {
        // accompanyingPassengerSet is read without a null check, so every passenger visited must
        // carry a non-null list.
        for (int j = 0; j < segmentSets.size(); j++) {
            List<OrderDetailBean.PassengerSet> ps = segmentSets.get(j).passengerSets;
            // Walking each list from the end means an insert at k + 1 only shifts entries already
            // visited, so an inserted passenger is never examined itself. Example: [A carrying I,
            // B] becomes [A, I, B].
            for (int k = ps.size() - 1; k >= 0; k--) {
                if (ps.get(k).accompanyingPassengerSet.size() > 0) {
                    ps.add(k + 1, ps.get(k).accompanyingPassengerSet.get(0));
                }
            }
        }
    }

    /**
     * Shared by the cancel-order and pay-confirm dialogs. Each case belongs to one dialog's
     * layout, and the dialog field it dismisses is set when that dialog is shown.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_cancel_order:
                    // Posts OrderAction_cancel, and CancelOrderCallback handles the reply.
                    cancelOrder(orderId);
                    break;
                case R.id.tv_confirm_order:
                    cancelOrderDialog.dismiss();
                    break;
                case R.id.tv_cancel_pay:
                    payConfirmDialog.dismiss();
                    // Leaving without paying goes to MainFragmentActivity with
                    // FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing instance
                    // of it, and then finishes this one.
                    Intent intent = new Intent(CompleteOrderActivity.this, MainFragmentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.tv_confirm_pay: //去支付
                    payConfirmDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles every main-page control by view id. The refund and rebooking cases set mode and make
     * the segment list selectable, and btn_confirm acts on whichever mode is active.
     */
    View.OnClickListener mainClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.lt_insurance:
                    if (!TextUtils.isEmpty(insureTCode)) {
                        InsuranceListActivity.start(CompleteOrderActivity.this, orderId, insureTCode);
                    }
                    break;
                case R.id.tv_top_end_title:
                    // The top-end title toggles the cost breakdown on and off.
                    if (costDetailLayout.getVisibility() == View.VISIBLE) {
                        costDetailLayout.setVisibility(View.GONE);
                    } else {
                        costDetailLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.rlt_refund_reason:
                    // A new reason dialog is made on each tap, and the choice comes back through
                    // onReasonSelected.
                    SelectRefundReasonDialog dialog = new SelectRefundReasonDialog();
                    dialog.show(getFragmentManager(), "原因选择");
                    break;
                case R.id.btn_confirm://确定按钮
                    // Any mode other than MODE_REBOOKING is handled as a refund. The confirm
                    // button is only visible after the refund or rebooking button has set the
                    // mode.
                    if (mode == MODE_REBOOKING) {//搜索编辑
                        searchRebooking();
                    } else {//退票
                        onConfirm();
                    }
                    break;
                case R.id.btn_refund://退票按钮
                    // Only refund mode shows the reason row, since a refund needs remark to be
                    // set.
                    refundReasonLayout.setVisibility(View.VISIBLE);
                    mode = MODE_REFUND;

                    confirmButton.setVisibility(View.VISIBLE);
                    cancelLayout.setVisibility(View.VISIBLE);
                    refundButton.setVisibility(View.GONE);
                    rebookingButton.setVisibility(View.GONE);
                    segmentAdapter.setSelectable(true);
                    segmentListView.refreshViews();

                    break;
                case R.id.btn_rebooking:
                    mode = MODE_REBOOKING;

                    confirmButton.setVisibility(View.VISIBLE);
                    cancelLayout.setVisibility(View.VISIBLE);
                    refundButton.setVisibility(View.GONE);
                    rebookingButton.setVisibility(View.GONE);
                    segmentAdapter.setSelectable(true);
                    segmentListView.refreshViews();

                    break;
                case R.id.bt_cancel://取消
                    // Leaves selection mode without sending a request. mode itself is not changed
                    // here; the next loadOrder resets it.
                    selectedPassengers.clear();
                    refundReasonLayout.setVisibility(View.GONE);
                    segmentAdapter.setSelectable(false);
                    rebookingButton.setVisibility(View.VISIBLE);
                    refundButton.setVisibility(View.VISIBLE);

                    confirmButton.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.GONE);

                    segmentListView.refreshViews();
                    break;
                case R.id.rlt_contact:

                    // The arrow icon follows the expanded or collapsed state of the contact rows.
                    if (contactsLayout.getVisibility() == View.VISIBLE) {
                        contactArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                        contactsLayout.setVisibility(View.GONE);
                    } else {
                        contactArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
                        contactsLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                case R.id.lt_return:
                    // When the page was opened from a flight payment flow, leaving asks for
                    // confirmation first.
                    if (isFlightPay) {
                        showPayConfirmDialog();
                    } else {
                        finish();
                    }
                    break;
                //显示积分详情
                case R.id.tv_integral:
                    if (integralList != null && integralList.size() > 0) {
                        IntegralDetailDialog integralDetailDialog = new IntegralDetailDialog(CompleteOrderActivity.this, R.style.theme_dialog, integralList);
                        integralDetailDialog.show();
                    }

                    break;
                //购买的服务：行李预定
                case R.id.lt_luggage:
                    // Luggage details are looked up by order number, not by orderId.
                    String luggageOrderNo = orderDetail.result.orderNo;
                    if (!TextUtils.isEmpty(luggageOrderNo)) {
                        LuggageDetailActivity.start(CompleteOrderActivity.this, luggageOrderNo);
                    }
                    break;
                case R.id.bt_pay_order://立即支付
                    // One-key orders first show RealnameHintDialog. Its edit action posts
                    // OrderAction_cancel for this order and opens PersonalInfomationActivity on
                    // any reply delivered to onSuccess, whatever its success field; failures are
                    // ignored. Its pay action continues like the plain path below.
                    if (isOneKey) {
                        RealnameHintDialog dialog1 = new RealnameHintDialog(CompleteOrderActivity.this,
                                new RealnameHintDialog.OnHintActionListener() {
                                    @Override
                                    public void onEditClick() {
                                        JSONObject json = new JSONObject();
                                        JsonUtil.putString(json, "orderId", orderId);
                                        requestWithLoading().post(new ResponseCallback() {
                                            @Override
                                            public void onLoading(long count, long current,
                                                                  boolean isUploading) {

                                            }

                                            @Override
                                            public void onSuccess(JSONObject json) {
                                                IntentUtils.startActivity(CompleteOrderActivity.this, PersonalInfomationActivity.class, true);
                                            }

                                            @Override
                                            public void onFailure(HttpException exception, String strMsg) {

                                            }
                                        }, "OrderAction_cancel", json);
                                    }

                                    @Override
                                    public void onPayClick() {
                                        // PayOrderActivity receives the order number, the id, the
                                        // total as text, the negated hasInsurance flag and
                                        // payInfo. This activity then finishes with
                                        // finishTransition set to 0.
                                        PayOrderActivity.start(CompleteOrderActivity.this, orderDetail.result.orderNo, orderId,
                                                orderDetail.result.orderAllMoney.toString(), !hasInsurance, payInfo);
                                        finishTransition = 0;
                                        finish();
                                    }
                                });
                        dialog1.show();

                    } else {
                        PayOrderActivity.start(CompleteOrderActivity.this, orderDetail.result.orderNo, orderId,
                                orderDetail.result.orderAllMoney.toString(), !hasInsurance, payInfo);
                        finishTransition = 0;
                        finish();
                    }

                    break;
                case R.id.bt_cancel_order:
                    showCancelOrderDialog();
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Posts FlightChangeAction_search for the checked passengers. checkSelection guarantees a
     * non-empty selection on one segment before selectedPassengers.get(0) is read, and the reply
     * arrives in onSuccess under MODE_REBOOKING.
     */
    private void searchRebooking() {
        if (checkSelection()) {
            OrderDetailBean.SegmentSet segmentSet = orderDetail.result.segmentSets.get(selectedPassengers.get(0).segment);
            segmentId = segmentSet.segmentId;

            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "orderId", orderId);
            JsonUtil.putBoolean(json, "isUniOrder", isUniOrder);
            JsonUtil.putString(json, "flightDate", segmentSet.departureTime.substring(0, 10));
            JsonUtil.putString(json, "segmentId", segmentSet.segmentId);
            JsonUtil.putJsonArray(json, "paxIds", getPaxIds());
            requestWithLoading().post(this, "FlightChangeAction_search", json);
        }
    }

    /**
     * Returns one id per checked passenger, taken from that passenger's first passengerSegmentSet
     * entry, in the order they were checked. Both the rebooking search and the refund request use
     * it.
     */
    private JSONArray getPaxIds() {
        JSONArray paxIds = new JSONArray();
        for (int i = 0; i < selectedPassengers.size(); i++) {
            paxIds.put(selectedPassengers.get(i).passengerSegmentSet.get(0).id);
        }

        return paxIds;
    }

    /**
     * Returns true when at least one passenger is checked. In rebooking mode every passenger must
     * also be on the first one's segment, and none may carry an accompanying passenger; refund
     * mode accepts any non-empty selection. Each failure shows a toast and stops at the first
     * passenger that breaks a rule.
     */
    private boolean checkSelection() {

        boolean isNoneChecked = true;

        if (selectedPassengers.size() > 0) {
            for (int i = 0; i < selectedPassengers.size(); i++) {
                if (mode == MODE_REBOOKING) {

                    // Example: with passengers from segments 0 and 1 checked, the check fails when
                    // the loop reaches the second one.
                    if (selectedPassengers.get(i).segment != selectedPassengers.get(0).segment) {
                        ToastUtil.show(this, "不能选择不同航段的旅客", 500);

                        isNoneChecked = false;
                        break;
                    }

                    if (selectedPassengers.get(i).accompanyingPassengerSet.size() > 0) {
                        ToastUtil.show(this, "携带婴儿的旅客无法进行改升", 500);

                        isNoneChecked = false;
                        break;
                    }
                }
            }
        } else {
            if (mode == MODE_REBOOKING) {
                ToastUtil.show(this, "请选择需要改升的旅客", 500);
            } else {
                ToastUtil.show(this, "请选择需要退票的旅客", 500);
            }

            isNoneChecked = false;
        }

        return isNoneChecked;
    }

    /**
     * The change-record row appears only when the order has at least one flight change;
     * fltChangeSets must not be null.
     */
    private void showChangeRecord() {

        changeRecordLayout = (RelativeLayout) this.findViewById(R.id.rlt_change_record);

        if (orderDetail.result.fltChangeSets.size() > 0) {
            changeRecordLayout.setVisibility(View.VISIBLE);
        } else {
            changeRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Payment-pending layout: only the wait-pay bar remains among the action controls.
     */
    private void showWaitPay() {
        waitPayLayout.setVisibility(View.VISIBLE);
        rebookingButton.setVisibility(View.GONE);
        refundButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        refundReasonLayout.setVisibility(View.GONE);
    }

    /**
     * Has the View-parameter signature of a click handler. It opens the change list with the
     * order's change sets, the isUniOrder flag and this order's id as originOrderId, and
     * FLAG_ACTIVITY_CLEAR_TOP brings back an instance of that screen already in the stack.
     */
    public void actionChangeOrderList(View v) {
        Intent intent = new Intent(this, ChangeFlightOrderListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putSerializable("FltChangeSets", (Serializable) orderDetail.result.fltChangeSets);
        bundle.putBoolean("isUniOrder", isUniOrder);
        bundle.putString("originOrderId", orderId);


        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Scans each passenger's first ticket in segment order. The first OPEN_FOR_USE ticket shows
     * the refund and rebooking buttons and returns at once; if none is open, every action control
     * ends hidden. With no passengers at all, visibility stays as it was. Example: a first ticket
     * in another status followed by an OPEN_FOR_USE one still ends with the buttons shown, because
     * the later match overrides the earlier hiding.
     */
    private void updateButtons() {

        for (int i = 0; i < orderDetail.result.segmentSets.size(); i++) {
            for (int j = 0; j < orderDetail.result.segmentSets.get(i).passengerSets.size(); j++) {
                String status = orderDetail.result.segmentSets.get(i).passengerSets.get(j).passengerSegmentSet.get(0).status;

                String ticketStatus = orderDetail.result.segmentSets.get(i).passengerSets.get(j).passengerSegmentSet.get(0).ticketStatus;

                if ("OPEN_FOR_USE".equals(ticketStatus)) {
                    rebookingButton.setVisibility(View.VISIBLE);
                    refundButton.setVisibility(View.VISIBLE);

                    confirmButton.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.GONE);
                    refundReasonLayout.setVisibility(View.GONE);
                    return;
                } else {
                    rebookingButton.setVisibility(View.GONE);
                    refundButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.GONE);
                    refundReasonLayout.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Maps PF and XX to string resources. Every other status, WP included, shows as empty text.
     */
    private String getStatusText(String status) {
        if ("PF".equals(status)) {
            return getResources().getString(R.string.chupiao);
        } else if ("XX".equals(status)) {
            return getResources().getString(R.string.cancel_ticket);
        }

        return "";
    }

    /**
     * Refund path of btn_confirm: a valid selection comes first, then a reason. Only
     * onReasonSelected writes remark and nothing here resets it, so a reason picked in an earlier
     * refund attempt in this activity still passes.
     */
    private void onConfirm() {

        if (checkSelection()) {
            if (TextUtils.isEmpty(remark)) {
                ToastUtil.show(this, getResources().getString(R.string.please_select_refund_reason));
            } else {
                showRefundConfirm();
            }
        }
    }

    /**
     * Posts TicketAction_refund with the reason fields from onReasonSelected and the checked
     * passengers' ids. mode is still MODE_REFUND, so a successful reply shows the toast and
     * reloads the order.
     */
    private void requestRefund() {
        requestType = 1;

        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "orderId", orderId);
        JsonUtil.putBoolean(json, "isUniOrder", isUniOrder);
        JsonUtil.putString(json, "refundType", refundType);
        JsonUtil.putJsonArray(json, "paxIds", getPaxIds());
        JsonUtil.putString(json, "remark", remark);
        requestWithLoading().post(this, "TicketAction_refund", json);
    }

    /**
     * Builds the confirmation text from a warning, two <br> breaks and the rule of the first
     * selected passenger's segment from getRules. The ConfirmDialog's confirm callback sends the
     * refund, and its cancel callback does nothing.
     */
    private void showRefundConfirm() {

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("请旅客仔细核对确认,退票后您的客票将不能恢复。").append("<br>");
        stringBuffer.append("<br>").append(getRules());
        ConfirmDialog dlg = new ConfirmDialog(this, stringBuffer.toString(), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

                requestRefund();
            }

            @Override
            public void onCancel() {

            }
        });
        dlg.setConfirmText("确定");
        dlg.setCancelText("取消");

    }

    // Rule text of the first selected passenger whose segment is found in the order
    private String getRules() {

        StringBuffer sb = new StringBuffer();

        // The labeled break leaves both loops at the first match, so only one rule is returned
        // even when several segments are selected. With no matching segmentId the result is empty,
        // and the local segmentId leaves the field of the same name untouched.
        outer:
        for (int i = 0; i < selectedPassengers.size(); i++) {

            String segmentId = selectedPassengers.get(i).passengerSegmentSet.get(0).segmentId;

            for (int j = 0; j < orderDetail.result.segmentSets.size(); j++) {
                if (orderDetail.result.segmentSets.get(j).segmentId.equals(segmentId)) {
                    sb.append(orderDetail.result.segmentSets.get(j).rule);
                    break outer;
                }
            }
        }

        return sb.toString();
    }

    /**
     * A new dialog is created on each tap and stored in cancelOrderDialog, which
     * dialogClickListener dismisses for tv_confirm_order.
     */
    private void showCancelOrderDialog() {
        cancelOrderDialog = new CustomDialog(CompleteOrderActivity.this, R.layout.layout_ordercacel_dialog, R.style.normal_theme_dialog);
        TextView tvCancelOrder = (TextView) cancelOrderDialog.findViewById(R.id.tv_cancel_order);
        TextView tvConfirmOrder = (TextView) cancelOrderDialog.findViewById(R.id.tv_confirm_order);

        tvCancelOrder.setOnClickListener(dialogClickListener);
        tvConfirmOrder.setOnClickListener(dialogClickListener);
        cancelOrderDialog.show();
    }

    /**
     * The parameter shadows the orderId field, and the caller passes the field. The reply goes to
     * CancelOrderCallback instead of onSuccess, so mode plays no part.
     */
    private void cancelOrder(String orderId) {
        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "orderId", orderId);
        JsonUtil.putBoolean(json, "isUniOrder", isUniOrder);
        requestWithLoading().post(new CancelOrderCallback(), "OrderAction_cancel", json);
    }

    /**
     * Stores the reason for requestRefund. refundType takes the code, and remark joins the name
     * and type code with a semicolon, so name A and type B give A;B. Once a reason exists, the
     * label switches to the normal dark text color.
     */
    @Override
    public void onReasonSelected(String reasonCode, String reasonName, String typeCode) {
        refundType = reasonCode;
        remark = reasonName + ";" + typeCode;
        refundReasonView.setText(reasonName);
        refundReasonView.setTextColor(getResources().getColor(R.color.text_normal_dark));
    }

    /**
     * A separate callback, so cancellation replies skip the mode dispatch in onSuccess. It reacts
     * only when success is true: a toast, then after 1000 ms the activity finishes, going to
     * MainFragmentActivity with FLAG_ACTIVITY_CLEAR_TOP when opened with isConfirmOrder. Loading
     * progress and failures are ignored.
     */
    private class CancelOrderCallback implements ResponseCallback {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(JSONObject result) {
            String cancelResult = JsonUtil.getString(result, "success");
            if ("true".equals(cancelResult)) {
                ToastUtil.show(getApplication(), "订单取消成功");

                // The Handler binds to the Looper of the thread that delivers this callback, and
                // the Runnable runs there after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isConfirmOrder) {
                            Intent intent = new Intent(CompleteOrderActivity.this, MainFragmentActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }, 1000);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
        }


    }

    /**
     * A new dialog is built on each back press in flight-pay mode. Both of its buttons go to
     * dialogClickListener, which dismisses payConfirmDialog.
     */
    private void showPayConfirmDialog() {
        payConfirmDialog = new CustomDialog(CompleteOrderActivity.this,
                R.layout.layout_payconfirm_dialog, R.style.normal_theme_dialog);
        TextView tvCancelOrder = (TextView) payConfirmDialog.findViewById(R.id.tv_cancel_pay);
        TextView tvConfirmOrder = (TextView) payConfirmDialog.findViewById(R.id.tv_confirm_pay);
        tvCancelOrder.setOnClickListener(dialogClickListener);
        tvConfirmOrder.setOnClickListener(dialogClickListener);
        payConfirmDialog.show();
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the caller must be on a
     * thread that has one, normally the main thread.
     */
    public void scrollToBottom() {
        // Scrolls to the bottom once the pending layout pass has run
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

}
