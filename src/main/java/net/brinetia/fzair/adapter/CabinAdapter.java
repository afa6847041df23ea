/*
 * Binds each fare product of one flight segment to a list row showing cabin, change and service
 * charges, remaining tickets, meal and luggage signs and hand luggage. Taps on a row's reserve
 * area are passed to the listener registered through setProductListener. Taps on its rule area
 * encode the product, together with the shared segment, as URL-encoded JSON and open the rule page
 * in a RuleDialog. The segment given at construction supplies the base fare and departure time for
 * every product's rule request.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.RuleDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.ChangeFlightBean;
import net.brinetia.fzair.util.AppUtil;
import net.brinetia.fzair.util.JsonUtil;

import org.json.JSONObject;

public class CabinAdapter extends BaseAdapter{
    private Context context;
    private List<ChangeFlightBean.ProductInfo.Product> products;
    /**
     * The segment all listed products belong to; encodeProductParams reads its baseFare and
     * departureTime for every row.
     */
    private ChangeFlightBean.ChangeSegment segment;
    /**
     * Stays null until setProductListener is called, and reserve taps are ignored until then.
     */
    private OnProductSelectedListener productListener;

    public CabinAdapter(Context context, List<ChangeFlightBean.ProductInfo.Product> products, ChangeFlightBean.ChangeSegment segment) {
        this.context = context;
        this.products = products;
        this.segment = segment;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CabinViewHolder holder;
        if (convertView == null) {
            holder = new CabinViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_change_flight_cabin, parent, false);
            holder.cabinLayout = (RelativeLayout) convertView.findViewById(R.id.lt_cabin);
            holder.cabinName = (TextView) convertView.findViewById(R.id.tv_cabin_name);
            holder.serviceCharge = (TextView) convertView.findViewById(R.id.tv_service_charge);
            holder.changeCharge = (TextView) convertView.findViewById(R.id.tv_change_charge);
            holder.bookButton = (TextView) convertView.findViewById(R.id.btn_book);
            holder.ruleLayout = (LinearLayout) convertView.findViewById(R.id.lt_rule);
            holder.inventory = (TextView) convertView.findViewById(R.id.tv_inventory);
            holder.reserveLayout = (RelativeLayout) convertView.findViewById(R.id.lt_reserve);
            holder.mealLuggage = (TextView) convertView.findViewById(R.id.txt_meal_luggage);
            holder.handLuggage = (TextView) convertView.findViewById(R.id.txt_hand_luggage);
            convertView.setTag(holder);
        } else {
            holder = (CabinViewHolder) convertView.getTag();
        }

        // The row's product is read again on every bind, so a recycled view always shows the
        // product at its current position.
        ChangeFlightBean.ProductInfo.Product product = products.get(position);
        holder.cabinName.setText(product.cabin+"舱");
        holder.changeCharge.setText(product.changeAmount);
        holder.serviceCharge.setText(product.serviceCharge);
        // An inventory of "充足" hides the count and uses the stroke button background. Any other
        // value is shown as a remaining-ticket count, so "3" gives "剩余3张". Both branches set the
        // background and the visibility, which fully resets a recycled row from the other case.
        // The trim() call needs inventory to be non-null.
        if (product.inventory.trim().equals("充足")) {
            holder.bookButton.setBackgroundResource(R.drawable.bg_btn_red_stroke_selector);
            holder.inventory.setVisibility(View.GONE);
        } else {
            holder.inventory.setVisibility(View.VISIBLE);
            holder.bookButton.setBackgroundResource(R.drawable.bg_top_circular_bottom_rectangle_red);
            holder.inventory.setText("剩余" + product.inventory.toString() +"张");
        }
        // Builds "meal | luggage". With both "M" and "L" the text is "M | L". With only "M", the
        // trailing separator is stripped, giving "M". With only "L" the text is "L". With neither,
        // the view is hidden.
        StringBuffer stringBuffer = new StringBuffer();
        String meal = product.mealSign;
        String luggage = product.luggageSign;
        if (!TextUtils.isEmpty(meal)) {
            stringBuffer.append(meal).append(" | ");
        }
        if (!TextUtils.isEmpty(luggage)) {
            stringBuffer.append(luggage);
        } else {
            stringBuffer = new StringBuffer(stringBuffer.toString().replace(" | ", ""));
        }
        if (!TextUtils.isEmpty(stringBuffer.toString())) {
            holder.mealLuggage.setVisibility(View.VISIBLE);
            holder.mealLuggage.setText(stringBuffer.toString());
        } else {
            holder.mealLuggage.setVisibility(View.GONE);
        }

        holder.handLuggage.setText(product.handLuggageSign);
        // The listener is attached again on every bind, so it reports the product at the current
        // position rather than the one the recycled view first showed.
        holder.reserveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productListener != null) {
                    productListener.onProductSelected(products.get(position));
                }
            }
        });
        // ruleLayout is hidden when the product has no rule and shown again when it has one.
        if (TextUtils.isEmpty(product.rule)) {
            holder.ruleLayout.setVisibility(View.GONE);
        } else {
            holder.ruleLayout.setVisibility(View.VISIBLE);
        }
        // On each tap, the product's fields are encoded and appended as the segments query value,
        // followed by gq=true, to the rule page address returned by AppUtil.ownServerUrl.
        holder.ruleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String params = encodeProductParams(product);
                StringBuilder sb = new StringBuilder(AppUtil.ownServerUrl(context, "https://mobser.carrier.example/h5-static/rule.html"));
                sb.append("?");
                sb.append("segments=").append(params);
                sb.append("&gq=true");
                new RuleDialog(context, sb.toString()).setTitle("退改签规则");
            }
        });
        return convertView;
    }

    /**
     * 设置产品信息选择监听事件
     */
    public void setProductListener(OnProductSelectedListener productListener) {
        this.productListener = productListener;
    }

    /**
     * 将产品信息通过Json编码
     */
    @NonNull
    private String encodeProductParams(ChangeFlightBean.ProductInfo.Product product) {
        // A missing child or infant fare object, or an empty price, becomes "0", so the rule page
        // always receives all four child and infant fields. The adultFare object must be non-null.
        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "adultFarePrice", product.adultFare.salePrice);
        JsonUtil.putString(json, "adultMarketFare", product.adultFare.marketPrice);

        JsonUtil.putString(json, "baseFare", segment.baseFare);

        JsonUtil.putString(json, "cabinCode", product.cabin);

        if (product.childFare != null) {
            String productPriceStr = product.childFare.salePrice;
            String marketPriceStr = product.childFare.marketPrice;

            JsonUtil.putString(json, "childFare", !TextUtils.isEmpty(productPriceStr) ? productPriceStr : "0");
            JsonUtil.putString(json, "childMarketFare", TextUtils.isEmpty(marketPriceStr) ? "0" : marketPriceStr);
        } else {
            JsonUtil.putString(json, "childFare", "0");
            JsonUtil.putString(json, "childMarketFare", "0");
        }


        if (product.infantFare != null) {
            String productPriceStr = product.infantFare.salePrice;
            String marketPriceStr = product.infantFare.marketPrice;

            JsonUtil.putString(json, "infantFare", TextUtils.isEmpty(productPriceStr) ? "0" : productPriceStr);
            JsonUtil.putString(json, "infantMarketFare", !TextUtils.isEmpty(marketPriceStr) ? marketPriceStr : "0");
        } else {
            JsonUtil.putString(json, "infantFare", "0");
            JsonUtil.putString(json, "infantMarketFare", "0");
        }

        JsonUtil.putString(json, "productCode", product.code);

        JsonUtil.putString(json, "referenCabin", product.referenceCabin);

        JsonUtil.putString(json, "depTime", segment.departureTime);

        // The result stays an empty string if encoding throws. Every Java platform must support
        // the "utf-8" charset, so the URL would only carry an empty segments value if that failed.
        String param = "";
        try {

            param = URLEncoder.encode(json.toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Caches each row's child views in the view tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class CabinViewHolder {
        private TextView cabinName;
        private TextView changeCharge;
        private TextView serviceCharge;
        private TextView bookButton;
        private LinearLayout ruleLayout;
        private RelativeLayout cabinLayout;
        private TextView inventory;
        private RelativeLayout reserveLayout;
        private TextView mealLuggage;
        private TextView handLuggage;
    }

    /**
     * Implemented by the hosting screen to receive the product whose reserve area was tapped.
     */
    public interface OnProductSelectedListener {
        void onProductSelected(ChangeFlightBean.ProductInfo.Product product);
    }
}
