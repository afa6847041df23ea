/*
 * Shows a full-width price breakdown for a flight order in a popup window, inflated from
 * pop_order_price. The constructor inflates the layout, caches every row through bindViews and
 * installs the dismiss handling. Callers then fill the popup with showPriceDetails, setLuggageFee
 * and setServiceAndChangeFee, and each of these only shows, hides or fills its own rows. Rows
 * whose value is empty or not positive are hidden. setWindowAlpha changes the alpha of the owning
 * activity's window, and nothing in this class sets it back.
 */
package net.brinetia.fzair.my.order;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.InsuranceInfoBean;

/**
 * 机票价格明细
 */

public class OrderPricePopup extends PopupWindow {

    /**
     * Kept only so setWindowAlpha can reach the host activity's window.
     */
    private Activity activity;
    private View contentView;
    private TextView insuranceNameText;
    private TextView insurancePriceText;
    private TextView luggagePriceText;
    private LinearLayout luggageLayout;
    private TextView servicePriceText;
    private TextView changeChargePriceText;
    private RelativeLayout serviceLayout;
    private RelativeLayout changeChargeLayout;

    public OrderPricePopup(Activity context) {

        this.activity = context;
        // 初始化布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setContentView below makes the popup window its container.
        contentView = inflater.inflate(R.layout.pop_order_price, null);

        // Views are cached before the touch listener is installed, so popOrderPriceLayout is
        // already set when the first touch arrives.
        bindViews();
        setContentView(contentView);

        // 设置窗口宽度为填充父窗口
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置窗口高度为包裹内容
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives input itself, and outside-touchable so touches beyond
        // its bounds are delivered to it rather than ignored.
        setFocusable(true);
        setOutsideTouchable(true);
        // 设置窗口被触摸之外的地方消失
        this.contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 在价格区域上方抬起时关闭窗口，所有触摸事件都被消费
                int top = popOrderPriceLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
    /**
     * Row containers that showPriceDetails hides when the matching price string is empty.
     */
    private LinearLayout adultLayout;
    private LinearLayout childLayout;
    private LinearLayout infantLayout;
    private LinearLayout taxLayout;
    private LinearLayout childTaxLayout;
    private LinearLayout fuelChargeLayout;//燃油费布局
    private LinearLayout childFuelChargeLayout;//儿童燃油费布局
    private TextView adultLabel;
    private TextView childLabel;
    private TextView infantLabel;
    private TextView taxLabel;
    private TextView fuelChargeLabel;//燃油费标签
    private TextView childFuelChargeLabel;//儿童燃油费标签
    private TextView childTaxLabel;
    private TextView adultPriceText;
    private TextView childPriceText;
    private TextView infantPriceText;
    private TextView taxPriceText;
    private TextView childTaxPriceText;
    private TextView childFuelChargeValue;//儿童燃油费
    private TextView fuelChargeValue;//燃油费
    private LinearLayout insuranceLayout;
    private LinearLayout popOrderPriceLayout;

    /**
     * Looks up every row and text view by id in pop_order_price; an id missing from that layout
     * leaves its field null, and the later setVisibility or setText call on it fails.
     */
    private void bindViews() {

        adultLayout = (LinearLayout) contentView.findViewById(R.id.lt_adult);
        childLayout = (LinearLayout) contentView.findViewById(R.id.lt_child);
        infantLayout = (LinearLayout) contentView.findViewById(R.id.lt_inf);
        taxLayout = (LinearLayout) contentView.findViewById(R.id.lt_tax);//成人机建
        childTaxLayout = (LinearLayout) contentView.findViewById(R.id.lt_child_tax);//儿童机建
        fuelChargeLayout = (LinearLayout) contentView.findViewById(R.id.lt_fuel_charge);
        childFuelChargeLayout = (LinearLayout) contentView.findViewById(R.id.lt_child_fuel_charge);
        insuranceLayout = (LinearLayout) contentView.findViewById(R.id.lt_insurance);
        luggageLayout = (LinearLayout) contentView.findViewById(R.id.lt_luggage_info);
        popOrderPriceLayout = (LinearLayout) contentView.findViewById(R.id.lt_pop_order_price);
        adultLabel = (TextView) contentView.findViewById(R.id.tv_adult);
        childLabel = (TextView) contentView.findViewById(R.id.tv_child);
        infantLabel = (TextView) contentView.findViewById(R.id.tv_inf);
        taxLabel = (TextView) contentView.findViewById(R.id.tv_tax);//成人机建
        fuelChargeLabel = (TextView) contentView.findViewById(R.id.tv_fuel_charge);
        childFuelChargeLabel = (TextView) contentView.findViewById(R.id.tv_child_fuel_charge);
        childTaxLabel = (TextView) contentView.findViewById(R.id.tv_child_tax);//儿童机建
        adultPriceText = (TextView) contentView.findViewById(R.id.tv_pop_cost_adult);
        childPriceText = (TextView) contentView.findViewById(R.id.tv_pop_cost_child);
        infantPriceText = (TextView) contentView.findViewById(R.id.tv_pop_cost_inf);
        taxPriceText = (TextView) contentView.findViewById(R.id.tv_pop_cost_tax);//成人机建
        childTaxPriceText = (TextView) contentView.findViewById(R.id.tv_child_pop_cost_tax);//儿童机建
        childFuelChargeValue = (TextView) contentView.findViewById(R.id.tv_child_fuel_charge_value);
        fuelChargeValue = (TextView) contentView.findViewById(R.id.tv_fuel_charge_value);
        insuranceNameText = (TextView) contentView.findViewById(R.id.tv_insuance_name);
        insurancePriceText = (TextView) contentView.findViewById(R.id.tv_insurance_price);
        luggagePriceText = (TextView) contentView.findViewById(R.id.tv_luggage_price);
        servicePriceText = (TextView) contentView.findViewById(R.id.tv_sercvice_price);
        changeChargePriceText = (TextView) contentView.findViewById(R.id.tv_change_charge_price);
        serviceLayout = (RelativeLayout) contentView.findViewById(R.id.rlt_service);
        changeChargeLayout = (RelativeLayout) contentView.findViewById(R.id.rlt_change_charge);

        // The top and bottom strips close the popup on click, in addition to the touch check in
        // the constructor.
        View view_bottom = contentView.findViewById(R.id.view_bottom);
        View view_top = contentView.findViewById(R.id.view_top);
        view_bottom.setOnClickListener(dismissListener);
        view_top.setOnClickListener(dismissListener);
    }

    /**
     * Fills the fare, airport tax and fuel rows for adults, children and infants from preformatted
     * strings shown exactly as passed. A null or empty string hides its row, but no row is made
     * visible again here, so a row hidden by one call stays hidden on later calls. isRoundTrip
     * only switches the labels to their round-trip wording and never back.
     */
    public void showPriceDetails(String adultPrice, String childPrice,
                                 String infantPrice, String taxPrice, String childTaxPrice,
                                 String fuelCharge, String childFuelCharge, boolean isRoundTrip,
                                 InsuranceInfoBean.insureProduct product, int insuranceNums) {

        if (TextUtils.isEmpty(adultPrice))
            adultLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(childPrice))
            childLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(infantPrice))
            infantLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(taxPrice))
            taxLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(childTaxPrice))
            childTaxLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(childFuelCharge))
            childFuelChargeLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(fuelCharge))
            fuelChargeLayout.setVisibility(View.GONE);

        // Texts are set even for rows that were just hidden.
        adultPriceText.setText(adultPrice);
        childPriceText.setText(childPrice);
        infantPriceText.setText(infantPrice);
        taxPriceText.setText(taxPrice);
        childTaxPriceText.setText(childTaxPrice);
        childFuelChargeValue.setText(childFuelCharge);
        fuelChargeValue.setText(fuelCharge);

        if (isRoundTrip) {


            adultLabel.setText("成人票（往返）");
            childLabel.setText("儿童票（往返）");
            infantLabel.setText("婴儿票（往返）");
            taxLabel.setText("成人机建（往返）");
            childTaxLabel.setText("儿童机建（往返）");
            fuelChargeLabel.setText("成人燃油费(往返)");
            childFuelChargeLabel.setText("儿童燃油费(往返)");
        }
        // A null product hides the insurance row; a non-null product shows it again, so this row
        // follows each call.
        if (product != null) {
            insuranceLayout.setVisibility(View.VISIBLE);
            insuranceNameText.setText(product.insureTName);
            StringBuffer sb = new StringBuffer();
            // The per-person insurance price is amount times flightType, kept exact by BigDecimal;
            // for example, amount 30, flightType 2 and insuranceNums 3 show ¥60X3人.
            sb.append("¥").append(new BigDecimal(product.amount).multiply(new BigDecimal(product.flightType)).toString()).append("X").append(insuranceNums).append("人");
            insurancePriceText.setText(sb.toString());
        } else {
            insuranceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * bindViews attaches it.
     */
    View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, not of the popup; for example, 0.5f dims
        // the page behind it, and the caller must pass 1f again after the popup is dismissed.
        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = alpha;
        activity.getWindow()
                .setAttributes(lp);
    }

    /**
     * 设置行李费
     */
    public void setLuggageFee(float luggageFeeFloat) {
        // Zero or a negative fee hides the row; a fee of 50f is shown as ¥50.0 because of
        // float-to-string conversion.
        if (luggageFeeFloat > 0) {
            luggageLayout.setVisibility(View.VISIBLE);
            luggagePriceText.setText("¥" + luggageFeeFloat);
        } else {
            luggageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置服务费和改签手续费
     */
    public void setServiceAndChangeFee(String serviceFeeFloat,
                                       String changeChargeFee) {
        // Hides the whole fare block set by showPriceDetails on every call, so only the service
        // and change-fee rows stay in view, and nothing here shows that block again.
        popOrderPriceLayout.setVisibility(View.GONE);
        // Fees arrive as strings and appear after a ¥ sign as given, so "20" shows ¥20; a null or
        // empty value hides its row.
        if (!TextUtils.isEmpty(serviceFeeFloat)) {
            serviceLayout.setVisibility(View.VISIBLE);
            servicePriceText.setText("¥" + serviceFeeFloat);
        } else {
            serviceLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(changeChargeFee)) {
            changeChargeLayout.setVisibility(View.VISIBLE);
            changeChargePriceText.setText("¥" + changeChargeFee);

        } else {
            changeChargeLayout.setVisibility(View.GONE);
        }
    }
}
