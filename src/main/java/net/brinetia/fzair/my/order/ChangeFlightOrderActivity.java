/*
 * Confirmation page for a flight change: it shows the chosen segment, the fees, the contact, the
 * passengers and the total, then submits the reservation. receiveIntentData collects the segment,
 * product and passengers from the intent, the hint message from preferences, the order and segment
 * ids from ChangeFlightListActivity's static fields and the contact from CompleteOrderActivity's
 * static fields. It then computes the total, fills payInfo and prepares a notice dialog. initViews
 * binds the views in an order that later steps depend on. Submitting posts
 * FlightChangeAction_reserve, and onSuccess either opens payment when the total is positive or
 * returns to CompleteOrderActivity.
 */
package net.brinetia.fzair.my.order;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.CustomListView;
import com.zennenor.android.custom.ConfirmDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.PassengerAdapter2;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.ChangeFlightBean;
import net.brinetia.fzair.bean.ChangeOrderBean;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.bean.OrderDetailBean;
import net.brinetia.fzair.bean.PayInfoDetailBean;
import net.brinetia.fzair.util.DateUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 改升舱位订单页
 */
public class ChangeFlightOrderActivity extends BaseHasTopActivity {
    /**
     * Found in bindFlightInfo; tapping it opens the price-detail popup, which is also anchored to
     * it.
     */
    private RelativeLayout priceContainer;
    private TextView totalPriceText, contactNameText, contactPhoneText, serviceChargeText, changeChargeText;
    private TextView startTimeText, endTimeText, startAirportText, endAirportText, flightNoText, flightInfoText;
    private TextView durationText, dateText;
    private ImageView detailArrowImage;
    private CustomListView passengerListView;
    private Button submitButton;

    // Data containers
    private ChangeFlightBean.ChangeSegment segment;// 选择的航段
    private List<OrderDetailBean.PassengerSet> passengers;
    private ChangeFlightBean.ProductInfo.Product product;// 选择的产品
    private String contactName, contactPhone;
    /**
     * Change fee plus service charge; a positive value means payment is needed.
     */
    private double totalPrice;// 总计价格
    private String changeOrderId, changeSegmentId;
    private String hintMessage;

    // pay model bean
    private PayInfoDetailBean payInfo = new PayInfoDetailBean();

    /**
     * Sets the title and returns the layout
     *
     * @return layout resource id
     */
    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.change_flight_order, -1, false);
        return R.layout.activity_change_flight_order;
    }

    /**
     * 接收数据 获得行程信息标准化供创建需要的参数
     */
    private void receiveIntentData() {
        segment = (ChangeFlightBean.ChangeSegment) getIntent().getSerializableExtra("segment");
        product = (ChangeFlightBean.ProductInfo.Product) getIntent().getSerializableExtra("product");
        passengers = (List<OrderDetailBean.PassengerSet>) getIntent()
                .getSerializableExtra("passengers");
        hintMessage = (String) PrefsUtil.getValue(this, "hintMessage", "");
        // Relies on ChangeFlightListActivity having read its intent earlier in the same flow.
        changeOrderId = ChangeFlightListActivity.changeOrderId;
        // Appending "" turns a null id into the text "null".
        changeSegmentId = ChangeFlightListActivity.changeSegmentId + "";
        contactName = CompleteOrderActivity.contactName;
        contactPhone = CompleteOrderActivity.contactMobile;
        // Both fee strings must parse as numbers, or this throws; for example "100" and "20" give
        // 120.0.
        totalPrice = Double.parseDouble(product.changeAmount) + Double.parseDouble(product.serviceCharge);
        // buildPayInfo needs segment, passengers and product, so it runs after they are read.
        buildPayInfo();
        showProductNotice();
    }


    /**
     * 设置提示内容
     */
    private void showProductNotice() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("尊敬的旅客：").append("<br><br>").append("\n\n\n\n");
        // For example, name "A" and cabin "Y" give "您购买的为AY舱"; the meal, luggage and hand-luggage
        // notes are added only when present.
        buffer.append("您购买的为").append(product.name).append(product.cabin).append("舱");
        if (!TextUtils.isEmpty(product.mealSign)) {
            buffer.append(",").append(product.mealSign);
        }
        if (!TextUtils.isEmpty(product.luggageSign)) {
            buffer.append("、").append(product.luggageSign).append("额");
        }
        if (!TextUtils.isEmpty(product.handLuggageSign)) {
            buffer.append(",").append(product.handLuggageSign);
        }
        // The saved hint message ends the text; it defaults to "" when none was saved.
        buffer.append("。").append(hintMessage);

        // Both callbacks do nothing, so the dialog only presents the text.
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                buffer.toString(), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
        // Only the confirm button stays visible, shown in red with the label "确定".
        confirmDialog.setCancelVisibility(View.GONE);
        confirmDialog.setConfirmTextColor(R.color.redtext);
        confirmDialog.setConfirmText("确定");
    }

    /**
     * 整合数据到需要显示的对象里去
     */
    private void buildPayInfo() {
        StringBuffer passengerName = new StringBuffer();
        // Cleared first so repeated calls do not add the segment twice.
        payInfo.flightInfo.clear();
        if (segment != null) {
            Flight flight = new Flight();
            flight.setDepAirport(segment.originCityCN);
            flight.setArrAirport(segment.destinationCityCN);
            flight.setDepartureTime(segment.departureTime);
            flight.setArriveTime(segment.arriveTime);
            payInfo.flightInfo.add(flight);
        }
        // Each adult counts once, plus one infant when the adult's accompanying set is not empty,
        // and only the first accompanying name is used. Children count once, and other types are
        // skipped. For example, adults P and Q, with P carrying infant I, plus child C give
        // adultNum 2, infNum 1, childNum 1 and the names "P、I、Q、C".
        int numAdult = 0, numChild = 0, numInfant = 0;
        if (passengers != null && passengers.size() > 0) {
            for (int i = 0; i < passengers.size(); i++) {
                OrderDetailBean.PassengerSet bean = passengers.get(i);
                // A null passengerType throws here.
                if (bean.passengerType.equals("ADULT")) {
                    numAdult = numAdult + 1;
                    passengerName.append(bean.name).append("、");
                    if (bean.accompanyingPassengerSet != null && bean.accompanyingPassengerSet.size() > 0) {
                        numInfant = numInfant + 1;
                        passengerName.append(bean.accompanyingPassengerSet.get(0).name)
                                .append("、");
                    }
                } else if (bean.passengerType.equals("CHILD")) {
                    numChild = numChild + 1;
                    passengerName.append(bean.name).append("、");
                }
            }
        }

        payInfo.adultNum = numAdult;
        payInfo.infNum = numInfant;
        payInfo.childNum = numChild;
        // Per-type prices are left blank; only the change and service fees are filled below.
        payInfo.adultPrice = "";
        payInfo.childPrice = "";
        payInfo.infPrice = "";
        payInfo.taxPrice = "";
        // Drops the trailing "、". With no adult or child counted, the buffer is empty and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        payInfo.passengerName = passengerName.toString().substring(0,
                passengerName.toString().length() - 1);
        payInfo.changeServicePrice = product.serviceCharge;
        payInfo.changeChargePrice = product.changeAmount;
    }

    /**
     * Initializes data and views
     */
    @Override
    protected void initViews() {
        // receiveIntentData must come first. bindFlightInfo must come before bindPriceInfo,
        // because it looks up priceContainer, which bindPriceInfo attaches the listener to.
        receiveIntentData();
        bindFlightInfo();
        bindPriceInfo();
        bindContactInfo();
        bindPassengerList();
        bindSubmitButton();
    }

    /**
     * 加载航段信息
     */
    private void bindFlightInfo() {

        dateText = (TextView) findViewById(R.id.tv_segment_date);
        startTimeText = (TextView) this.findViewById(R.id.start_time);
        endTimeText = (TextView) this.findViewById(R.id.end_time);
        startAirportText = (TextView) this.findViewById(R.id.start_airport);
        endAirportText = (TextView) this.findViewById(R.id.end_airport);
        flightNoText = (TextView) this.findViewById(R.id.flight_No);
        durationText = (TextView) this.findViewById(R.id.distance);
        priceContainer = (RelativeLayout) findViewById(R.id.ll_to_pay);
        detailArrowImage = (ImageView) findViewById(R.id.img_show_detail);
        flightInfoText = (TextView) findViewById(R.id.tv_flight_info);

        dateText.setText(segment.departureTime + " "
                + DateUtils.getChineseWeekdayOf(segment.departureTime));
        // Same " HH:mm" slice of the "yyyy-MM-dd HH:mm" text as on the cabin page.
        startTimeText.setText(segment.departureTime.substring(10, 16));
        endTimeText.setText(segment.arriveTime.substring(10, 16));
        if (!TextUtils.isEmpty(segment.flightNo)) {
            flightNoText.setText("FU " + segment.flightNo);
        }
        if (segment.hasIntermediateAirport && !TextUtils.isEmpty(segment.IntermediateAirport)) {
            flightInfoText.setText("经停" + segment.IntermediateAirport);
        }
        startAirportText.setText(segment.originCityCN + segment.depTerm);
        endAirportText.setText(segment.destinationCityCN + segment.arriTerm);
        long difference = 0;
        long days = 0;
        long hours = 0;
        long minutes = 0;
        try {
            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(segment.departureTime);
            Date date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(segment.arriveTime);
            // Days are folded back into hours, so 1500 minutes shows "约25小时" and 45 minutes shows
            // "约45分"; a parse failure shows "约0分".
            difference = date2.getTime() - date1.getTime();
            days = (difference / (1000 * 60 * 60 * 24));
            hours = (difference / (1000 * 60 * 60)) - days * 24;
            minutes = (difference / (1000 * 60)) - days * 24 * 60 - hours * 60;
            hours += days * 24;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (hours == 0) {
            durationText.setText("约" + minutes + "分");
        } else if (minutes == 0) {
            durationText.setText("约" + hours + "小时");
        } else {
            durationText.setText("约" + hours + "小时" + minutes + "分");
        }
    }

    /**
     * 获取并绑定价格信息
     */
    private void bindPriceInfo() {
        changeChargeText = (TextView) findViewById(R.id.tv_change_charge);
        serviceChargeText = (TextView) findViewById(R.id.tv_service_charge);
        changeChargeText.setText("￥ " + product.changeAmount);
        serviceChargeText.setText("￥ " + product.serviceCharge);
        // Uses the shared listener, whose ll_to_pay case opens the popup.
        priceContainer.setOnClickListener(onClickListener);
    }

    // 响应点击事件
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_to_pay:// 价格明细
                    // A new popup is built on every tap.
                    final OrderPricePopup pricePopup = new OrderPricePopup(ChangeFlightOrderActivity.this);
                    pricePopup.setServiceAndChangeFee(product.serviceCharge, product.changeAmount);
                    // The standard fare fields are passed empty, so only the service and change
                    // fees set just above are listed.
                    pricePopup.showPriceDetails("", "", "", "",
                            "", "", "", false,
                            null, 0);
                    pricePopup.showAtLocation(priceContainer, Gravity.TOP, 0, 0);
                    pricePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Restores full window alpha and turns the arrow image to 180 degrees
                            // once the popup closes.
                            pricePopup.setWindowAlpha(1.0f);
                            detailArrowImage.setRotation(180);
                        }
                    });
                    break;
                case R.id.btn_submit:// 提交订单
                    submitReserve();
                    break;
            }
        }
    };

    /**
     * 加载联系人信息
     */
    private void bindContactInfo() {
        contactPhoneText = (TextView) findViewById(R.id.tv_contact_phone);
        contactNameText = (TextView) findViewById(R.id.tv_contact_name);
        contactNameText.setText(contactName);
        contactPhoneText.setText(contactPhone);
    }

    /**
     * 加载乘机人
     */
    private void bindPassengerList() {
        passengerListView = (CustomListView) this.findViewById(R.id.lv_passenger);
        PassengerAdapter2 passengerAdapter = new PassengerAdapter2(
                ChangeFlightOrderActivity.this, passengers);
        passengerListView.setAdapter(passengerAdapter);
    }

    /**
     * 获取并绑定总价
     */
    private void bindSubmitButton() {
        submitButton = (Button) findViewById(R.id.btn_submit);
        totalPriceText = (TextView) findViewById(R.id.txt_total_price);
        // Concatenating a double shows a decimal point, so 120 appears as "120.0".
        totalPriceText.setText(totalPrice + "");
        // A zero total means nothing to pay, so the button confirms instead of leading to payment.
        if (totalPrice > 0) {
            submitButton.setText("去支付");
        } else {
            submitButton.setText("确定");
        }
        submitButton.setOnClickListener(onClickListener);
    }

    /**
     * 提交改升舱的信息
     */
    private void submitReserve() {
        JSONObject param = new JSONObject();
        JsonUtil.putString(param, "orderId", changeOrderId);
        // The product's sequence tells the server which cabin product was chosen.
        JsonUtil.putString(param, "sequence", product.sequence);
        JsonUtil.putString(param, "segmentId", changeSegmentId);
        JsonUtil.putJsonArray(param, "paxIds", buildPassengerIds());
        // The reply is handled in onSuccess.
        getHttpClient().post(this, "FlightChangeAction_reserve", param);
    }

    /**
     * 组合成所有的乘机人
     */
    private JSONArray buildPassengerIds() {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < passengers.size(); i++) {
            // Same rule as on the list page: each passenger sends the id of its first segment
            // entry.
            arr.put(passengers.get(i).passengerSegmentSet.get(0).id);
        }
        return arr;
    }

    /**
     * 成功后的返回
     */
    @Override
    public void onSuccess(JSONObject json) {
        super.onSuccess(json);
        // Only a "success" value of "true" leads on; any other reply leaves the page as it is.
        if (JsonUtil.getString(json, "success").equals("true")) {
            if (totalPrice > 0) {
                JsonHelper<ChangeOrderBean> jsonHelper = new JsonHelper<ChangeOrderBean>();
                ChangeOrderBean changeOrderBean = jsonHelper.parseJson(json.toString(),
                        ChangeOrderBean.class);
                // Payment uses the first change set's changeNo and fltChangeId, the result id as
                // the order id, the total as text, and payInfo.
                PayOrderActivity.startWithChange(this, changeOrderBean.result.fltChangeSets.get(0).changeNo, changeOrderBean.result.id + "",
                        changeOrderBean.result.fltChangeSets.get(0).fltChangeId + "", totalPrice + "", payInfo);
                // Closes the cabin and list screens through their static instances so going back
                // cannot return to them; either instance being null would throw here.
                ChangeFlightCabinsActivity.instance.finish();
                ChangeFlightListActivity.instance.finish();
                finish();
            } else {
                // For a free change, a short toast is shown, then CompleteOrderActivity is opened
                // with CLEAR_TOP, which closes the screens above an existing copy of it in the
                // task.
                ToastUtil.show(this, "改期升舱成功", 500);
                Intent intent = new Intent(this,
                        CompleteOrderActivity.class);
                intent.putExtra("orderId",
                        changeOrderId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        }
    }
}
