/*
 * Full-screen price breakdown shown in an inner PopupWindow that this class creates and holds,
 * while the instance itself handles clicks on the popup's backdrop layout. The third constructor
 * is the full path: it shows the popup, dims the host activity's window to 70% opacity and fills
 * the total, ticket and tax amounts. It shows the insurance and luggage rows only when their flags
 * are set, and restores full opacity on dismissal. The second constructor shows the same layout
 * over a translucent black background, without dimming or filling prices. The first only wraps a
 * popup passed in.
 */
package com.zennenor.android.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import net.brinetia.fzair.R;

/**
 * 价格明细
 *
 */
@SuppressLint("SimpleDateFormat")
public class PriceDetailPopup extends PopupWindow implements View.OnClickListener {

    private PopupWindow popupWindow;
    private Activity activity;
    private RelativeLayout detailLayout;
    /**
     * Holds the activity window's own attribute object, which is changed and written back to dim
     * and later restore the window; it is null unless the full-price constructor ran.
     */
    private WindowManager.LayoutParams windowParams;

    public PriceDetailPopup(Context arg0, AttributeSet arg1, PopupWindow p) {
        super(arg0, arg1);
        popupWindow = p;
    }

    public PriceDetailPopup(View view, Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popview = inflater.inflate(R.layout.pop_detail_price, null);
        popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // showAtLocation takes its window token from the anchor view, so that view must already be
        // attached to a window.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        detailLayout = (RelativeLayout) popview.findViewById(R.id.ll_detail_pop);

        detailLayout.setOnClickListener(this);
        // Nothing is dimmed on this path, so the dismiss listener has nothing to restore.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 显示价格明细
     *
     * @param totalPrice    总计
     * @param ticketPrice   机票价格
     * @param taxPrice      税费
     * @param luggagePrice  行李包裹
     */
    public PriceDetailPopup(View view, Activity activity, BigDecimal totalPrice, BigDecimal ticketPrice, BigDecimal taxPrice,
                            BigDecimal insurancePrice, BigDecimal luggagePrice, boolean isBusiness, boolean baggageInfo) {

        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popview = inflater.inflate(R.layout.pop_detail_price, null);
        popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.dialog_animation);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // This alpha is restored whenever the popup is dismissed.
        windowParams = this.activity.getWindow().getAttributes();
        windowParams.alpha = 0.7f;
        this.activity.getWindow().setAttributes(windowParams);

        detailLayout = (RelativeLayout) popview.findViewById(R.id.ll_detail_pop);
        detailLayout.setOnClickListener(this);

        TextView pop_total_price = (TextView) popview.findViewById(R.id.pop_total_price);
        TextView pop_ticket_price = (TextView) popview.findViewById(R.id.pop_ticket_price);
        TextView pop_tax_price = (TextView) popview.findViewById(R.id.pop_tax_price);
        TextView insurance_price = (TextView) popview.findViewById(R.id.insurance_price);
        TextView luggage_price = (TextView) popview.findViewById(R.id.luggage_price);
        LinearLayout lt_insrurace = (LinearLayout) popview.findViewById(R.id.lt_insrurace);
        LinearLayout lt_luggage = (LinearLayout) popview.findViewById(R.id.lt_luggage);

        // Each amount is prefixed with the currency string and printed with BigDecimal.toString,
        // which keeps the scale: a ticket price of 1280.50 with scale 2 shows as 1280.50.
        pop_total_price.setText(activity.getResources().getString(R.string.rmb) + totalPrice.toString());
        pop_ticket_price.setText(activity.getResources().getString(R.string.rmb) + ticketPrice.toString());
        pop_tax_price.setText(activity.getResources().getString(R.string.rmb) + taxPrice.toString());

        // insurancePrice is read only when isBusiness is true, so it may be null otherwise; the
        // same holds for luggagePrice and baggageInfo.
        if (isBusiness) {
            lt_insrurace.setVisibility(View.VISIBLE);
            insurance_price.setVisibility(View.VISIBLE);
            insurance_price.setText(activity.getResources().getString(R.string.rmb) + insurancePrice.toString());
        } else {
            lt_insrurace.setVisibility(View.GONE);
            insurance_price.setVisibility(View.GONE);
        }

        if (baggageInfo) {
            lt_luggage.setVisibility(View.VISIBLE);
            luggage_price.setVisibility(View.VISIBLE);
            luggage_price.setText(activity.getResources().getString(R.string.rmb) + luggagePrice.toString());
        } else {
            lt_luggage.setVisibility(View.GONE);
            luggage_price.setVisibility(View.GONE);
        }

        // Runs on any dismissal of the popup, including the one triggered from onClick, putting
        // the activity window back to full opacity.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                PriceDetailPopup.this.activity.getWindow().setAttributes(windowParams);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the backdrop layout closes the popup. In a popup built by the second
            // constructor, windowParams and activity are null, which is why the restore below is
            // guarded.
            case R.id.ll_detail_pop:
                popupWindow.dismiss();
                // 仅在调暗过窗口时恢复透明度
                if (windowParams != null) {
                    windowParams.alpha = 1f;
                    activity.getWindow().setAttributes(windowParams);
                }
                break;

            default:
                break;
        }
    }

}
