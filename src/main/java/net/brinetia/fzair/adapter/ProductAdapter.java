/*
 * Lists the fare product groups offered on one flight segment, each row showing the group name
 * with its lowest change charge and lowest service charge. A row's book button opens
 * ChangeFlightCabinsActivity, passing the segment, the tapped product group and the passenger list
 * given at construction. SegmentAdapter2 builds one of these adapters for each segment row it
 * binds.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.ChangeFlightBean;
import net.brinetia.fzair.bean.OrderDetailBean;
import net.brinetia.fzair.my.order.ChangeFlightCabinsActivity;

public class ProductAdapter extends BaseAdapter{
    private Context context;
    private List<ChangeFlightBean.ProductInfo> products;
    private List<OrderDetailBean.PassengerSet> passengers;
    private ChangeFlightBean.ChangeSegment segment;


    public ProductAdapter(Context context, ChangeFlightBean.ChangeSegment segment, List<ChangeFlightBean.ProductInfo> products, List<OrderDetailBean.PassengerSet> passengers) {
        this.context = context;
        this.products = products;
        this.segment = segment;
        this.passengers = passengers;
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
        ProductViewHolder holder;
        if (convertView == null) {
            holder = new ProductViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_change_flight_product, parent, false);
            holder.bookButton = (TextView) convertView.findViewById(R.id.btn_book);
            holder.productName = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.serviceCharge = (TextView) convertView.findViewById(R.id.tv_service_charge);
            holder.changeCharge = (TextView) convertView.findViewById(R.id.tv_change_charge);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        // Declared final so the click listener below captures this row's product.
        final ChangeFlightBean.ProductInfo product = products.get(position);
        holder.productName.setText(product.name);
        holder.changeCharge.setText(product.minChangeAmount);
        holder.serviceCharge.setText(product.minServiceCharge);
        holder.bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangeFlightCabinsActivity.class);
                Bundle bundle = new Bundle();
                // The receiving activity reads the extras under the keys "segment", "productInfo"
                // and "passengers". The passenger list is cast to Serializable, so it must be a
                // serializable List implementation, such as ArrayList, or the cast throws when the
                // button is tapped.
                bundle.putSerializable("segment", segment);
                bundle.putSerializable("productInfo", product);
                bundle.putSerializable("passengers", (Serializable) passengers);
                intent.putExtras(bundle);
                // With FLAG_ACTIVITY_CLEAR_TOP, if an instance of ChangeFlightCabinsActivity is
                // already in the task, the activities above it are cleared instead of a new copy
                // being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's views so recycled rows skip findViewById.
     */
    private class ProductViewHolder {
        private TextView productName;
        private TextView serviceCharge;
        private TextView changeCharge;
        private TextView bookButton;
        private TextView extraLabel;
    }
}
