/*
 * Shows one flight order as a detail page and lets the user pick passengers and a reason to ask
 * for a refund. initView binds the views, reads the order id and the came-from-payment flag from
 * the intent, and requests the order detail. onSuccess fills the page from that response:
 * parsePassengers splits passengers into outbound and return lists for two RefundPassengerAdapter3
 * lists, and sumFares adds up fares and taxes. The refund button switches the page into a
 * selection mode, then checks the choices and asks for confirmation before requestRefund posts
 * them. A refund success reloads the order, and the shared requestType field tells onSuccess which
 * request a response belongs to.
 */
package net.brinetia.fzair.my.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.custom.CustomListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.constant.AppConstants;
import net.brinetia.fzair.MainFragmentActivity;
import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.RefundPassengerAdapter3;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.util.IntentUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every tappable view routes through this class's single onClick, which switches on the view id.
 */
public class RefundActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout contactInfoLayout;
    private RelativeLayout contactLayout;

    private ScrollView scrollView;
    private ImageView contactArrow;
    private TextView tvOrderNum;
    private TextView tvAllPrice;
    private TextView tvState;
    private String orderId;
    private TextView tvStartCity;
    private TextView tvEndCity;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvFlightNo;
    private TextView tvTitle;
    private TextView tvTitleEnd;
    private CustomListView passengerList;
    private TextView tvReturnStartCity;
    private TextView tvReturnEndCity;
    private TextView tvReturnStartTime;
    private TextView tvReturnEndTime;
    private TextView tvReturnFlightNo;
    private TextView tvReturnStartAirport;
    private TextView tvReturnEndAirport;
    private TextView tvStartDate, tvReturnStartDate;
    private TextView tvEndAirport;
    private TextView tvStartAirport;
    private TextView tvContactName;
    private TextView tvContactPhone;
    private TextView tvReturnState;
    private ImageView imgReturn;
    private RelativeLayout titleLayout;
    private TextView tvRefundReason;

    private RelativeLayout reasonSelectLayout;    //选择退票原因布局
    private LinearLayout refundReasonLayout;  //退票原因布局
    private ImageView reasonArrow;
    private View reasonOptionsView;    //退票原因选项布局

    private EditText reasonEdit;    //其他退票原因输入框

    private TextView tvReason0;       //退票原因
    private TextView tvReason1;       //退票原因
    private TextView tvReason2;       //退票原因
    private TextView tvReason3;       //退票原因

    private Button btnRefund;
    private Button btnCancel;
    private View cancelLine;
    private LinearLayout returnLayout;

    private RelativeLayout passengerToggleLayout;   //去程订票人收放
    private RelativeLayout returnPassengerToggleLayout; //返程订票人收放
    private ImageView passengerArrow;           //去程订票人折叠箭头
    private ImageView returnPassengerArrow;         //返程订票人折叠箭头

    /**
     * True when the intent extra "isFromPay" was set; goBack then opens MainFragmentActivity
     * instead of just finishing.
     */
    private boolean fromPay;
    /**
     * Running totals filled by sumFares; each reload adds to whatever they already hold, so they
     * are zeroed after a refund succeeds and before the detail is fetched again.
     */
    private BigDecimal totalFare = new BigDecimal("0");
    private BigDecimal totalTax = new BigDecimal("0");
    private BigDecimal totalPrice = new BigDecimal("0");
    /**
     * Outbound and return adapters wrap the two lists below; both lists are cleared and refilled
     * in place by parsePassengers.
     */
    private RefundPassengerAdapter3 outboundAdapter; // 去程乘机人
    private RefundPassengerAdapter3 returnAdapter;   // 返程乘机人
    private List<AirPassenger> outboundPassengers = new ArrayList<>();
    private List<AirPassenger> returnPassengers = new ArrayList<>();
    /**
     * Stays unbound until an order with more than one segment arrives; calls on returnAdapter are
     * guarded by a non-empty returnPassengers check.
     */
    private CustomListView returnPassengerList;
    private View returnInfoView;
    private ImageView imgBlueQu;
    /**
     * True between the first tap on the refund button and either a cancel, a back press or a
     * successful refund; it decides whether the button enters selection mode or submits.
     */
    private boolean refundMode = false;
    /**
     * Set by selectReason to "UNCONSTRAINT" for reasons 0 and 3 and "CONSTRAINT" for reasons 1 and
     * 2, then sent as refundType.
     */
    private String refundType = "";
    /**
     * Empty until a reason is picked; the submit check treats an empty value as "no reason
     * chosen".
     */
    private String refundRemark = "";

    /**
     * Each expand flag is read before it is flipped in onClick, so its value picks which branch
     * the next tap runs.
     */
    private boolean reasonExpanded = false;  //退票原因布局展开
    private boolean passengerExpanded = false;
    private boolean returnPassengerExpanded = true;
    private boolean contactExpanded = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_refund;
    }

    /**
     * Views are bound before the detail request so onSuccess can write to them when the response
     * comes back.
     */
    @Override
    protected void initView() {
        initViews();

        // orderId may be null if the extra is absent; it is sent as is in both requests.
        orderId = getIntent().getStringExtra("orderId");
        fromPay = getIntent().getBooleanExtra("isFromPay", false);

        requestOrderDetail();
    }


    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView_messager);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        imgReturn = (ImageView) findViewById(R.id.img_return);
        tvTitle = (TextView) findViewById(R.id.tv_top_middle_title);
        tvTitleEnd = (TextView) findViewById(R.id.tv_top_end_title);
        tvAllPrice = (TextView) findViewById(R.id.txt_allprice);
        tvOrderNum = (TextView) findViewById(R.id.txt_order_num);
        imgBlueQu = (ImageView) findViewById(R.id.img_blue_qu);
        tvStartDate = (TextView) findViewById(R.id.txt_start_date);
        tvState = (TextView) findViewById(R.id.txt_state);
        tvStartCity = (TextView) findViewById(R.id.txt_start_city);
        tvEndCity = (TextView) findViewById(R.id.txt_end_city);
        tvFlightNo = (TextView) findViewById(R.id.txt_flightNo);
        tvStartTime = (TextView) findViewById(R.id.txt_start_time);
        tvStartAirport = (TextView) findViewById(R.id.txt_start_airport);
        tvEndTime = (TextView) findViewById(R.id.txt_end_time);
        tvEndAirport = (TextView) findViewById(R.id.txt_end_airport);
        passengerList = (CustomListView) findViewById(R.id.passenger_listview);
        passengerToggleLayout = (RelativeLayout) findViewById(R.id.rl_show_passenger);
        passengerArrow = (ImageView) findViewById(R.id.img_show_passenger);
        /*===========    返程信息   ============*/
        returnInfoView = findViewById(R.id.include_ll_refund_fan);
        tvReturnStartDate = (TextView) findViewById(R.id.txt_start_date_fan);
        tvReturnState = (TextView) findViewById(R.id.txt_state_fan);
        tvReturnStartCity = (TextView) findViewById(R.id.txt_start_city_fan);
        tvReturnEndCity = (TextView) findViewById(R.id.txt_end_city_fan);
        tvReturnFlightNo = (TextView) findViewById(R.id.txt_flightNo_fan);
        tvReturnStartTime = (TextView) findViewById(R.id.txt_start_time_fan);
        tvReturnStartAirport = (TextView) findViewById(R.id.txt_start_airport_fan);
        tvReturnEndTime = (TextView) findViewById(R.id.txt_end_time_fan);
        tvReturnEndAirport = (TextView) findViewById(R.id.txt_end_airport_fan);
        returnPassengerList = (CustomListView) findViewById(R.id.passenger_listview_fan);
        returnPassengerToggleLayout = (RelativeLayout) findViewById(R.id.rl_show_passenger_fan);
        returnPassengerArrow = (ImageView) findViewById(R.id.img_show_passenger_fan);

        refundReasonLayout = (LinearLayout) findViewById(R.id.ll_refund_reason);
        reasonEdit = (EditText) findViewById(R.id.edit_refund_reason);
        reasonSelectLayout = (RelativeLayout) findViewById(R.id.rl_select_refund_reason);
        reasonArrow = (ImageView) findViewById(R.id.img_show_reason);
        tvRefundReason = (TextView) findViewById(R.id.tv_refund_reason);
        reasonOptionsView = findViewById(R.id.include_ll_reason);
        tvReason0 = (TextView) findViewById(R.id.tv_reason_0);
        tvReason1 = (TextView) findViewById(R.id.tv_reason_1);
        tvReason2 = (TextView) findViewById(R.id.tv_reason_2);
        tvReason3 = (TextView) findViewById(R.id.tv_reason_3);
        btnRefund = (Button) findViewById(R.id.btn_refund);
        tvContactName = (TextView) findViewById(R.id.tv_contact_name);
        tvContactPhone = (TextView) findViewById(R.id.tv_contact_phone);
        contactLayout = (RelativeLayout) findViewById(R.id.rlt_contact);
        contactInfoLayout = (LinearLayout) findViewById(R.id.lt_contacts_info);
        contactArrow = (ImageView) findViewById(R.id.img_show_contact);
        btnCancel = (Button) findViewById(R.id.bt_cancel);
        cancelLine = findViewById(R.id.view_cancel_line);
        returnLayout = (LinearLayout) findViewById(R.id.lt_return);



        // One listener object (this) serves every clickable view; the ids registered here are
        // exactly the cases handled in onClick.
        returnLayout.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        btnRefund.setOnClickListener(this);
        tvTitleEnd.setOnClickListener(this);
        reasonSelectLayout.setOnClickListener(this);
        tvReason0.setOnClickListener(this);
        tvReason1.setOnClickListener(this);
        tvReason2.setOnClickListener(this);
        tvReason3.setOnClickListener(this);
        passengerToggleLayout.setOnClickListener(this);
        returnPassengerToggleLayout.setOnClickListener(this);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        statusBar.titleBar(titleLayout).init();
    }

    /**
     * Handles title, back, refund, cancel, the expand and collapse headers and the four reason
     * options, all by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_end_title:
                onTitleEndClick();
                break;

            case R.id.lt_return:    //返回按钮
                goBack();
                break;

            // The first tap turns on selection mode (reason panel, cancel button, select mode in
            // the adapters); a later tap validates the choice and opens the confirm dialog.
            case R.id.btn_refund:   //退票
                if(!refundMode) {
                    //修改UI
                    refundReasonLayout.setVisibility(View.VISIBLE);
                    tvTitleEnd.setVisibility(View.VISIBLE);
                    tvTitleEnd.setVisibility(View.GONE);
                    tvTitle.setText(R.string.refund);
                    btnRefund.setText(R.string.sure_refund);
                    btnCancel.setVisibility(View.VISIBLE);
                    cancelLine.setVisibility(View.VISIBLE);
                    refundMode = true;

                    // Switches the passenger rows into a state where they can be chosen; the
                    // return adapter only exists when the order has a return segment.
                    outboundAdapter.setSelectMode(true);
                    if(returnPassengers.size()!=0) {
                        returnAdapter.setSelectMode(true);
                    }
                } else {    //判断输入合法性
                    // Collects the segment ids (stored as flightId) of rows that are both chosen
                    // (isFlag) and in status "RR"; chosen rows in any other status are left out.
                    selectedPaxIds=new JSONArray();
                    for (int t=0;t<outboundPassengers.size();t++){
                        if (outboundPassengers.get(t).isFlag() && "RR".equals(outboundPassengers.get(t).getStatus())){
                            selectedPaxIds.put(outboundPassengers.get(t).getFlightId());
                        }
                    }
                    for (int t=0;t<returnPassengers.size();t++){

                        if (returnPassengers.get(t).isFlag() && "RR".equals(returnPassengers.get(t).getStatus())){
                            selectedPaxIds.put(returnPassengers.get(t).getFlightId());
                        }
                    }
                    // Checks run in order: at least one passenger, then a reason, then the typed
                    // text for the free-text reason; each failure shows a toast and stays in
                    // refund mode.
                    if(selectedPaxIds.length() == 0) {
                        ToastUtil.show(this, getResources().getString(R.string.please_select_refund_passenger));
                        return;
                    }
                    if(refundRemark.equals("")) {
                        ToastUtil.show(this, getResources().getString(R.string.please_select_refund_reason));
                        return;
                    }
                    // Index 3 is the free-text option; its input must be non-empty and must differ
                    // from the hint string, and then the typed text replaces refundRemark as the
                    // remark sent.
                    if(refundRemark.equals(AppConstants.CHANGE_REFUND_REASONS[3])) {
                        if(reasonEdit.getText().toString().equals("") || reasonEdit.getText().toString().equals
                                (getResources().getString(R.string.input_refund_reason))) {
                            ToastUtil.show(this, getResources().getString(R.string.input_refund_reason));
                        } else {
                            refundRemark = reasonEdit.getText().toString();
                            showRefundConfirm();
                        }
                    } else {
                        showRefundConfirm();
                    }
                }
                // Runs for both taps, so the newly shown reason panel or the end of the page
                // scrolls into view.
                scrollToBottom();
                break;

            case R.id.bt_cancel:    //取消退票操作
                // The scroll is only posted here, so it runs after cancelRefund has already hidden
                // the refund views.
                scrollToBottom();
                cancelRefund();
                break;

            case R.id.rlt_contact:  //联系人信息展开和折叠
                // A plain toggle: the flag matches what is on screen and the arrow points down
                // when the contact block is collapsed.
                if(contactExpanded) {
                    contactInfoLayout.setVisibility(View.GONE);
                    contactExpanded = false;
                    contactArrow.setImageResource(R.drawable.arrow_down);
                } else {
                    contactInfoLayout.setVisibility(View.VISIBLE);
                    contactExpanded = true;
                    contactArrow.setImageResource(R.drawable.arrow_up);
                }
                break;

            case R.id.rl_select_refund_reason:  //退票原因布局展开和折叠
                // Opens or closes the reason options, then flips the flag so the next tap does the
                // opposite.
                if(!reasonExpanded) {
                    reasonOptionsView.setVisibility(View.VISIBLE);
                    reasonArrow.setImageResource(R.drawable.arrow_up);
                } else {
                    reasonOptionsView.setVisibility(View.GONE);
                    reasonArrow.setImageResource(R.drawable.arrow_down);
                }
                scrollToBottom();
                reasonExpanded = !reasonExpanded;
                break;

            // With the flag false the tap hides the outbound passenger list; with it true the tap
            // shows it, and the flag flips afterwards.
            case R.id.rl_show_passenger:       //去程输出人信息显示隐藏
                if(passengerExpanded) {
                    passengerList.setVisibility(View.VISIBLE);
                    passengerArrow.setImageResource(R.drawable.arrow_up);
                } else {
                    passengerList.setVisibility(View.GONE);
                    passengerArrow.setImageResource(R.drawable.arrow_down);
                }
                scrollToBottom();
                passengerExpanded = !passengerExpanded;
                break;

            // Same pattern for the return list; the flag starts true, so the first tap shows that
            // list.
            case R.id.rl_show_passenger_fan:            //返程输出人信息显示隐藏
                if(returnPassengerExpanded) {
                    returnPassengerList.setVisibility(View.VISIBLE);
                    returnPassengerArrow.setImageResource(R.drawable.arrow_up);
                } else {
                    returnPassengerList.setVisibility(View.GONE);
                    returnPassengerArrow.setImageResource(R.drawable.arrow_down);
                }
                scrollToBottom();
                returnPassengerExpanded = !returnPassengerExpanded;
                break;

            // Each option passes its position, which indexes AppConstants.CHANGE_REFUND_REASONS.
            case R.id.tv_reason_0:      //退款原因0-3
                selectReason(0);
                break;

            case R.id.tv_reason_1:
                selectReason(1);
                break;

            case R.id.tv_reason_2:
                selectReason(2);
                break;

            case R.id.tv_reason_3:
                selectReason(3);
                break;

        }
    }

    /**
     * The page counts as being in refund mode when the title reads the refund string; in that case
     * back only leaves refund mode and the page stays open.
     */
    private void goBack() {
        if(tvTitle.getText().equals(getResources().getString(R.string.refund))) {
            cancelRefund();
        } else if(fromPay) {
            // Coming from payment, back goes to the main screen instead of the payment page.
            IntentUtils.startActivity(this, MainFragmentActivity.class, true);
        } else {
            finish();
        }
    }

    /**
     * 滚动到底部
     */
    public void scrollToBottom() {
        // Posting to a Handler made on the main thread puts the scroll after the layout pass, so
        // fullScroll sees the height of views that were just shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Undoes the refund-mode UI: hides the cancel button and reason panel, restores the detail
     * title and the title-end text, and resets the button label.
     */
    private void cancelRefund() {
        btnCancel.setVisibility(View.GONE);
        cancelLine.setVisibility(View.GONE);
        refundMode = false;
        //修改UI
        refundReasonLayout.setVisibility(View.GONE);
        tvTitleEnd.setVisibility(View.VISIBLE);
        tvTitleEnd.setText(R.string.mingxi);
        tvTitle.setText(R.string.order_detail_2);
        btnRefund.setText(R.string.refund);

        // Passing refundMode, now false, turns selection off in both adapters; the return adapter
        // is only touched when return passengers exist.
        outboundAdapter.setSelectMode(refundMode);
        if(returnPassengers.size()!=0) {
            returnAdapter.setSelectMode(refundMode);
        }
    }

    /**
     * Built on each submit tap from the chosen "RR" rows and read by requestRefund as paxIds.
     */
    private JSONArray selectedPaxIds;

    /**
     * Stores the chosen reason text and type, shows either the fixed text or the free-text box,
     * and closes the options panel.
     */
    private void selectReason(int index) {
        refundRemark = AppConstants.CHANGE_REFUND_REASONS[index];
        // Example: index 3 sets "UNCONSTRAINT" and shows reasonEdit; index 1 sets "CONSTRAINT" and
        // shows the reason text in the c222 colour.
        if(index == 0 || index == 3) {
            refundType = "UNCONSTRAINT";
            if(index == 0) {
                reasonEdit.setVisibility(View.GONE);
                tvRefundReason.setVisibility(View.VISIBLE);
                tvRefundReason.setText(refundRemark);
                tvRefundReason.setTextColor(getResources().getColor(R.color.c222));
            } else {
                reasonEdit.setVisibility(View.VISIBLE);
                tvRefundReason.setVisibility(View.GONE);
            }
        } else {
            refundType = "CONSTRAINT";
            reasonEdit.setVisibility(View.GONE);
            tvRefundReason.setVisibility(View.VISIBLE);
            tvRefundReason.setText(refundRemark);
            tvRefundReason.setTextColor(getResources().getColor(R.color.c222));
        }
        reasonArrow.setImageResource(R.drawable.arrow_down);
        // Options can only be tapped while the panel is open, so this flip normally brings the
        // flag back to closed, matching the hidden panel below.
        reasonExpanded = !reasonExpanded;
        reasonOptionsView.setVisibility(View.GONE);
    }

    private void onTitleEndClick() {
        if (tvTitleEnd.getText().equals(getResources().getString(R.string.mingxi))) {
        }
    }


/*-=-=[ Network Response ]=-=-*/

    private int requestType;
    /**
     * requestType, set just before each post, selects the branch: 0 fills the order detail and 1
     * handles a refund result; any response whose "success" string is not "true" is ignored here.
     */
    @Override
    public void onSuccess(JSONObject jo) {
        super.onSuccess(jo);
        if (JsonUtil.getString(jo, "success").equals("true")) {
            JSONObject obj;
            // The detail response is a "result" object holding order fields, a "segmentSets" array
            // (first entry outbound, second return) and a "passengerSets" array.
            if (requestType == 0) {
                obj = JsonUtil.getJsonObject(jo, "result");
                tvOrderNum.setText(JsonUtil.getString(obj, "orderNo"));
                String state = JsonUtil.getString(obj, "status");

                tvContactName.setText(JsonUtil.getString(obj, "contactName"));
                tvContactPhone.setText(JsonUtil.getString(obj, "contactMobile"));

                // Parsed as BigDecimal, so a non-numeric orderAllMoney throws; toString keeps the
                // scale the server sent.
                totalPrice = new BigDecimal(JsonUtil.getString(obj, "orderAllMoney"));
                tvAllPrice.setText(totalPrice.toString());
                // Hidden first so a reload that returns a single-segment order does not leave an
                // earlier return block showing.
                returnInfoView.setVisibility(View.GONE);
                JSONArray segmentSets = JsonUtil.getJsonArray(obj, "segmentSets");
                // Maps status codes to labels: "WP" waiting for payment, "PF" ticketed, "XX"
                // cancelled, which also hides the title-end text; any other code leaves the label
                // unchanged.
                if(state.equals("WP")) {
                    tvState.setText(R.string.wait_pay);
                } else if (state.equals("PF")) {
                    tvState.setText(R.string.chupiao);
                } else if(state.equals("XX")) {
                    tvState.setText(R.string.cancel_ticket);
                    tvTitleEnd.setVisibility(View.GONE);
                }
                JSONObject segmentSet = JsonUtil.getJsonObjectAt(segmentSets, 0);

                String startTime = JsonUtil.getString(segmentSet, "depTime");
                String endTimes = JsonUtil.getString(segmentSet, "arrTime");
                // depTime and arrTime are split on a space: the part before it is shown as the
                // date and the part after as the time, so a value without a space throws when
                // index 1 is read.
                String[] start = startTime.split(" ");
                String[] end = endTimes.split(" ");
                tvStartTime.setText(start[1]);
                tvEndTime.setText(end[1]);
                tvStartDate.setText(start[0]);
                // This fixed prefix goes in front of the flight number in both the outbound and
                // the return flight label.
                String airNameSh = "示例航司";
                String endPlaceName = JsonUtil.getString(segmentSet, "arrName");
                tvEndCity.setText(endPlaceName);
                String startPlaceName = JsonUtil.getString(segmentSet, "depName");
                tvStartCity.setText(startPlaceName);
                String startAirportName = JsonUtil.getString(segmentSet, "depCityCN");
                tvStartAirport.setText(startAirportName);
                String endAirportName = JsonUtil.getString(segmentSet, "arrCityCN");
                tvEndAirport.setText(endAirportName);
                String flightNo = JsonUtil.getString(segmentSet, "flightNo");
                tvFlightNo.setText(airNameSh + flightNo);

                // Fills both passenger lists before the adapters below are built on them.
                JSONArray passengerSets = JsonUtil.getJsonArray(obj, "passengerSets");
                parsePassengers(passengerSets);

                // 添加乘机人
                outboundAdapter = new RefundPassengerAdapter3(this,outboundPassengers);
                // The adapter gets the same list object it was built with; a new adapter is made
                // on every detail load.
                outboundAdapter.setPassengers(outboundPassengers);
                passengerList.setAdapter(outboundAdapter);

                // 添加返程航班和乘机人
                if(segmentSets.length() > 1) {
                    // Only a second segment shows the return block; it repeats the status mapping
                    // and the field layout of the outbound segment.
                    returnInfoView.setVisibility(View.VISIBLE);
                    imgBlueQu.setVisibility(View.VISIBLE);

                    // 状态
                    if(state.equals("WP")) {
                        tvReturnState.setText(R.string.wait_pay);
                    } else if (state.equals("PF")) {
                        tvReturnState.setText(R.string.chupiao);
                    } else if(state.equals("XX")) {
                        tvReturnState.setText(R.string.cancel_ticket);
                        tvTitleEnd.setVisibility(View.GONE);
                    }

                    // Index 1 is the return segment, read with the same space-split rule for the
                    // date and time.
                    segmentSet = JsonUtil.getJsonObjectAt(segmentSets, 1);
                    startTime = JsonUtil.getString(segmentSet, "depTime");
                    endTimes = JsonUtil.getString(segmentSet, "arrTime");
                    start = startTime.split(" ");
                    end = endTimes.split(" ");
                    tvReturnStartTime.setText(start[1]);
                    tvReturnEndTime.setText(end[1]);
                    tvReturnStartDate.setText(start[0]);
                    startPlaceName = JsonUtil.getString(segmentSet, "depName");
                    endPlaceName = JsonUtil.getString(segmentSet, "arrName");
                    tvReturnStartCity.setText(startPlaceName);
                    tvReturnEndCity.setText(endPlaceName);
                    startAirportName = JsonUtil.getString(segmentSet, "depCityCN");
                    tvReturnStartAirport.setText(startAirportName);
                    endAirportName = JsonUtil.getString(segmentSet, "arrCityCN");
                    tvReturnEndAirport.setText(endAirportName);
                    flightNo = JsonUtil.getString(segmentSet, "flightNo");
                    tvReturnFlightNo.setText(airNameSh + flightNo);

                    // 乘机人
                    returnAdapter = new RefundPassengerAdapter3(this,returnPassengers);
                    // Only built when a second segment exists, which is why other code checks
                    // returnPassengers before touching returnAdapter.
                    returnAdapter.setPassengers(returnPassengers);
                    returnPassengerList.setAdapter(returnAdapter);
                }
                // Adds this response's fares and taxes to the running totals.
                sumFares(passengerSets);


                // The refund button is shown only if at least one passenger row in either list has
                // status "RR"; otherwise it is hidden.
                boolean showRefund = false;
                for (int t=0;t<outboundPassengers.size();t++){
                    if ("RR".equals(outboundPassengers.get(t).getStatus())){
                        showRefund = true;
                        break;
                    }
                }
                for (int t=0;t<returnPassengers.size();t++){
                    if ("RR".equals(returnPassengers.get(t).getStatus())){
                        showRefund = true;
                        break;
                    }
                }
                if (showRefund){
                    btnRefund.setVisibility(View.VISIBLE);
                }else {
                    btnRefund.setVisibility(View.GONE);
                }

            } else if(requestType == 1) {
                // After a refund succeeds the totals are zeroed, refund mode is left and the
                // detail is fetched again, which rebuilds both lists and adapters.
                ToastUtil.showLong(this.getApplication(), "退票成功");
                totalTax = new BigDecimal("0");
                totalFare = new BigDecimal("0");
                refundReasonLayout.setVisibility(View.GONE);
                tvTitleEnd.setVisibility(View.VISIBLE);
                tvTitleEnd.setText(R.string.mingxi);
                tvTitle.setText(R.string.order_detail_2);
                refundMode = false;

                btnCancel.setVisibility(View.GONE);
                cancelLine.setVisibility(View.GONE);
                // Setting requestType back to 0 inside this call means the next response is read
                // as order detail.
                requestOrderDetail();
            }
        }
    }

    /**
     * For every passenger and every accompanying passenger, each segment not in status "XX" adds
     * netFare to totalFare and airportTax plus fuelTax to totalTax.
     */
    private void sumFares(JSONArray array) {
        for (int t = 0; t < array.length(); t++) {
            JSONObject passenger = JsonUtil.getJsonObjectAt(array, t);
            JSONArray passengerSegmentSet = JsonUtil.getJsonArray(passenger, "passengerSegmentSet");
            for (int i = 0; i < passengerSegmentSet.length(); i++) {
                JSONObject segment = JsonUtil.getJsonObjectAt(passengerSegmentSet, i);
                // Cancelled segments are skipped. Example: two live segments with netFare 500,
                // airportTax 50 and fuelTax 20 add 1000 to totalFare and 140 to totalTax.
                if ("XX".equals(JsonUtil.getString(segment,"status")))
                    continue;
                BigDecimal fare = new BigDecimal(JsonUtil.getString(segment, "netFare"));
                BigDecimal tax = new BigDecimal(JsonUtil.getString(segment, "airportTax"));
                BigDecimal yq = new BigDecimal(JsonUtil.getString(segment, "fuelTax"));
                // Any of the three amounts that is not a number makes the BigDecimal constructor
                // throw.
                totalFare = fare.add(totalFare);
                totalTax = totalTax.add(tax).add(yq);

            }
            // Accompanying passengers are summed only when the array is present and non-empty.
            JSONArray accompanySet = JsonUtil.getJsonArray(passenger, "accompanyingPassengerSet");
            if (accompanySet != null && accompanySet.length() > 0) {
                for (int j = 0; j < accompanySet.length(); j++) {
                    JSONObject apassenger = JsonUtil.getJsonObjectAt(accompanySet, j);
                    JSONArray passengerSegmentSet1 = JsonUtil.getJsonArray(apassenger, "passengerSegmentSet");
                    for (int i = 0; i < passengerSegmentSet1.length(); i++) {
                        JSONObject segment = JsonUtil.getJsonObjectAt(passengerSegmentSet1, i);
                        if ("XX".equals(JsonUtil.getString(segment,"status")))
                            continue;
                        BigDecimal fare = new BigDecimal(JsonUtil.getString(segment, "netFare"));
                        BigDecimal tax = new BigDecimal(JsonUtil.getString(segment, "airportTax"));
                        BigDecimal yq = new BigDecimal(JsonUtil.getString(segment, "fuelTax"));
                        totalFare = fare.add(totalFare);
                        totalTax = totalTax.add(tax).add(yq);
                    }
                }

            }
        }
    }

    /**
     * Turns each passenger entry into one outbound row from its first segment and, if a second
     * segment exists, one return row; accompanying passengers follow in the same way right after
     * their parent.
     */
    private void parsePassengers(JSONArray array) {

        // Both lists are reused, so they are emptied first and a reload does not duplicate rows.
        outboundPassengers.clear();
        returnPassengers.clear();
        // Example: passenger A with an accompanying child, then passenger B, all with two
        // segments, gives outbound [A, child, B] and return [A, child, B].
        for (int t = 0; t < array.length(); t++) {
            JSONObject obj = JsonUtil.getJsonObjectAt(array, t);
            AirPassenger passenger = new AirPassenger();
            passenger.setName(JsonUtil.getString(obj, "name"));
            passenger.setPassengerType(JsonUtil.getString(obj, "passengerType"));
            passenger.setCertificateNo(JsonUtil.getString(obj, "certificateNo"));
            passenger.setCertificateType(JsonUtil.getString(obj, "certificateType"));
            passenger.setBirthday(JsonUtil.getString(obj, "birthday"));
            JSONArray PassengerSegmentSet = JsonUtil.getJsonArray(obj, "passengerSegmentSet");
            // A main passenger with no segments ends the whole loop with break, so no later
            // passengers are added.
            if (PassengerSegmentSet ==null || PassengerSegmentSet.length() == 0)
                break;
            // flightId holds the segment's "id" parsed as a long; it is the id later sent in
            // paxIds, and a non-numeric id throws NumberFormatException.
            JSONObject outbound_obj = JsonUtil.getJsonObjectAt(PassengerSegmentSet, 0);
            passenger.setFlightId(Long.parseLong(JsonUtil.getString(outbound_obj, "id")));
            passenger.setStatus(JsonUtil.getString(outbound_obj, "status"));
            passenger.setTicketStatus(JsonUtil.getString(outbound_obj, "ticketStatus"));
            passenger.setTicketNo(JsonUtil.getString(outbound_obj,"ticketNo"));
            outboundPassengers.add(passenger);
            // A new AirPassenger is made for the return row so the outbound row keeps its own
            // flightId and status.
            if (PassengerSegmentSet.length() > 1){
                passenger = new AirPassenger();
                passenger.setName(JsonUtil.getString(obj, "name"));
                passenger.setPassengerType(JsonUtil.getString(obj, "passengerType"));
                passenger.setCertificateNo(JsonUtil.getString(obj, "certificateNo"));
                passenger.setCertificateType(JsonUtil.getString(obj, "certificateType"));
                passenger.setBirthday(JsonUtil.getString(obj, "birthday"));
                outbound_obj = JsonUtil.getJsonObjectAt(PassengerSegmentSet, 1);
                passenger.setFlightId(Long.parseLong(JsonUtil.getString(outbound_obj, "id")));
                passenger.setStatus(JsonUtil.getString(outbound_obj, "status"));
                passenger.setTicketStatus(JsonUtil.getString(outbound_obj, "ticketStatus"));
                passenger.setTicketNo(JsonUtil.getString(outbound_obj,"ticketNo"));
                returnPassengers.add(passenger);
            }

            // Each accompanying passenger becomes its own row in the same lists, directly after
            // the main passenger it belongs to.
            JSONArray accompanyingSet = JsonUtil.getJsonArray(obj,"accompanyingPassengerSet");
            for (int t1=0;t1<accompanyingSet.length();t1++){
                JSONObject passengerChild = JsonUtil.getJsonObjectAt(accompanyingSet,t1);
                passenger = new AirPassenger();
                passenger.setName(JsonUtil.getString(passengerChild, "name"));
                passenger.setPassengerType(JsonUtil.getString(passengerChild, "passengerType"));
                passenger.setCertificateNo(JsonUtil.getString(passengerChild, "certificateNo"));
                passenger.setCertificateType(JsonUtil.getString(passengerChild, "certificateType"));
                passenger.setBirthday(JsonUtil.getString(passengerChild, "birthday"));

                PassengerSegmentSet = JsonUtil.getJsonArray(passengerChild, "passengerSegmentSet");
                // An accompanying passenger with no segments returns from the method at once,
                // leaving every entry after it unparsed.
                if ( PassengerSegmentSet==null || PassengerSegmentSet.length() == 0)
                    return;
                outbound_obj = JsonUtil.getJsonObjectAt(PassengerSegmentSet, 0);
                passenger.setFlightId(Long.parseLong(JsonUtil.getString(outbound_obj, "id")));
                passenger.setStatus(JsonUtil.getString(outbound_obj, "status"));
                passenger.setTicketStatus(JsonUtil.getString(outbound_obj,"ticketStatus"));
                passenger.setTicketNo(JsonUtil.getString(outbound_obj,"ticketNo"));
                outboundPassengers.add(passenger);

                // The return row for an accompanying passenger is built the same way, from its
                // second segment.
                if (PassengerSegmentSet.length() > 1){
                    passenger = new AirPassenger();
                    passenger.setName(JsonUtil.getString(passengerChild, "name"));
                    passenger.setPassengerType(JsonUtil.getString(passengerChild, "passengerType"));
                    passenger.setCertificateNo(JsonUtil.getString(passengerChild, "certificateNo"));
                    passenger.setCertificateType(JsonUtil.getString(passengerChild, "certificateType"));
                    passenger.setBirthday(JsonUtil.getString(passengerChild, "birthday"));
                    outbound_obj = JsonUtil.getJsonObjectAt(PassengerSegmentSet, 1);
                    passenger.setFlightId(Long.parseLong(JsonUtil.getString(outbound_obj, "id")));
                    passenger.setStatus(JsonUtil.getString(outbound_obj, "status"));
                    passenger.setTicketStatus(JsonUtil.getString(outbound_obj,"ticketStatus"));
                    passenger.setTicketNo(JsonUtil.getString(outbound_obj,"ticketNo"));
                    returnPassengers.add(passenger);
                }
            }
        }
    }

    /**
     * Sets requestType to 0 before posting, so onSuccess reads the reply as order detail; this
     * runs at start-up and after each successful refund.
     */
    private void requestOrderDetail() {
        requestType = 0;
        JSONObject parameters = new JSONObject();
        JsonUtil.putString(parameters, "orderId", orderId);
        // The response is delivered to this activity's onSuccess.
        requestWithLoading().post(this, "OrderAction_retrieve", parameters);
    }

    /**
     * Sends the order id, the type and remark from selectReason (or the typed text), and the
     * segment ids gathered on submit.
     */
    private void requestRefund() {
        requestType = 1;
        JSONObject parameters = new JSONObject();
        JsonUtil.putString(parameters, "orderId", orderId);
        JsonUtil.putString(parameters, "refundType", refundType);
        // selectedPaxIds is always rebuilt and checked as non-empty just before the confirm dialog
        // that leads here.
        JsonUtil.putJsonArray(parameters, "paxIds", selectedPaxIds);
        JsonUtil.putString(parameters, "remark", refundRemark);
        requestWithLoading().post(this, "TicketAction_refund", parameters);
    }

    /**
     * Only the positive button sends the refund; dismissing or choosing cancel leaves the page in
     * refund mode with the selection intact.
     */
    private void showRefundConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.please_sure_refund));

        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestRefund();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The back key goes through goBack, so in refund mode it only leaves refund mode.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
        }
        // Returns false for every key, the back key included, without calling the superclass
        // handler.
        return false;
    }
}
