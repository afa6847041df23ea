/*
 * Turns value-added order beans into list rows showing route, flight number, flight date, product
 * name and a colored status label. The adapter keeps the list object it is given, so the owner can
 * change that list and call notifyDataSetChanged, or swap it through setOrders or setData. When
 * built with a click listener, each row also offers a cancel action for unpaid WP orders and a
 * refund action for paid PF orders. Without a listener those actions stay hidden.
 */
package net.brinetia.fzair.business.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.LuggageOrderDetailBean;
import net.brinetia.fzair.util.AppUtil;

/**
 * 行李订单列表数据源
 */
public class LuggageOrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * This empty list is replaced by the constructor argument.
     */
    private List<LuggageOrderDetailBean.LuggageOrderDetail> orders = new ArrayList<LuggageOrderDetailBean.LuggageOrderDetail>();
    /** Given by the luggage detail screen: rows then offer cancel (unpaid) and refund (paid). */
    private View.OnClickListener listener;

    public LuggageOrderAdapter(Context context, List<LuggageOrderDetailBean.LuggageOrderDetail> orders) {
        this.context = context;
        this.orders = orders;
    }

    public LuggageOrderAdapter(Context context, List<LuggageOrderDetailBean.LuggageOrderDetail> orders, View.OnClickListener listener) {
        this(context, orders);
        this.listener = listener;
    }

    public void setData(List<LuggageOrderDetailBean.LuggageOrderDetail> orders) {
        setOrders(orders);
    }

    /**
     * 更新数据
     *
     * @param orders 订单集合
     */
    public void setOrders(List<LuggageOrderDetailBean.LuggageOrderDetail> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, but getItem and getView read the list directly.
        return null == orders ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle, and its view lookups are cached
        // in a ViewHolder stored as the row's tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_business_order_list_item, null);
            holder.startAddrView = (TextView) convertView.findViewById(R.id.txt_start_addr);// 始发地
            holder.flightNoView = (TextView) convertView.findViewById(R.id.tv_filght_no);
            holder.flightTimeView = (TextView) convertView.findViewById(R.id.tv_filght_time);// 航班日期
            holder.stopAddrView = (TextView) convertView.findViewById(R.id.txt_stop_addr);// 目的地
            holder.businessTypeView= (TextView) convertView.findViewById(R.id.tv_business_type_value);// 业务类型
            holder.orderStateView = (TextView) convertView.findViewById(R.id.txt_order_state);// 订单状态
            holder.cancelView = (TextView) convertView.findViewById(R.id.tv_cancel);
            holder.refundView = (TextView) convertView.findViewById(R.id.tv_refund);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each order must have a non-null segment, since its fields are read without a check.
        LuggageOrderDetailBean.LuggageOrderDetail order = orders.get(position);
        holder.startAddrView.setText(order.segment.depName);
        holder.stopAddrView.setText(order.segment.arrName);
        holder.flightNoView.setText(order.segment.flightNo);
        holder.flightTimeView.setText(order.segment.flightDate);
        holder.businessTypeView.setText(order.productName);

        // Cancel is shown only for an unpaid order in WP, and refund below only for a paid order
        // in PF.
        bindAction(holder.cancelView, position, order, !order.isPaid && "WP".equals(order.orderStatus));
        // The label call that follows gets false only for unpaid WP: paid PF passes true, and so
        // does an unpaid order in any other status.
        bindAction(holder.refundView, position, order, order.isPaid && "PF".equals(order.orderStatus));
        // A row cancelled on screen keeps isPaid false, so any status but WP shows its own label.
        String stateStr = AppUtil.orderStatusText(order.isPaid || !"WP".equals(order.orderStatus), order.orderStatus);
        //根据订单状态设置背景颜色
        if (stateStr.equals("待支付")) {
            // The style is picked by the label text, not the status code: 待支付 red, 已取消 grey hint,
            // 申退中 dark, anything else blue, so rewording a label in AppUtil also changes its
            // color.
            holder.orderStateView.setBackgroundResource(R.drawable.bg_stroke_cornor_red);
            holder.orderStateView.setTextColor(context.getResources().getColor(R.color.red_text));
        }
        else if (stateStr.equals("已取消")) {
            holder.orderStateView.setBackgroundResource(R.drawable.bg_stroke_cornor_blue_lite);
            holder.orderStateView.setTextColor(context.getResources().getColor(R.color.hint_text_color));
        }
        else if (stateStr.equals("申退中")) {
            holder.orderStateView.setBackgroundResource(R.drawable.bg_stroke_cornor_black);
            holder.orderStateView.setTextColor(context.getResources().getColor(R.color.text_normal_dark));
        }
        else {
            holder.orderStateView.setBackgroundResource(R.drawable.bg_stroke_cornor_blue);
            holder.orderStateView.setTextColor(context.getResources().getColor(R.color.text_dark_blue));
        }

        holder.orderStateView.setText(stateStr);
        return convertView;
    }

    private void bindAction(TextView view, int position, LuggageOrderDetailBean.LuggageOrderDetail order, boolean shown) {
        // Hidden whenever there is no listener, even for an order that qualifies.
        view.setVisibility(listener != null && shown ? View.VISIBLE : View.GONE);
        // The plain tag holds the position and the keyed tags hold the order's id and flags, so
        // one shared listener can tell which order's button was pressed.
        view.setTag(position);
        view.setTag(R.id.orderId, order.orderId);
        view.setTag(R.id.isUniOrder, order.isUniOrder);
        view.setTag(R.id.isFollowOrder, order.isFollowOrder);
        // Set even when hidden; a null listener also clears any listener a recycled view still
        // had.
        view.setOnClickListener(listener);
    }

    /**
     * Per-row cache of the eight TextViews, filled once at inflation.
     */
    class ViewHolder {
       private TextView startAddrView,flightNoView,flightTimeView,stopAddrView,businessTypeView,orderStateView,cancelView,refundView;
    }
}
