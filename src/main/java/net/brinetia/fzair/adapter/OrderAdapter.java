/*
 * Lists OrderInfo records one per row, choosing a one-way or round-trip layout by counting
 * distinct departure/arrival code pairs among the order's flight segments. Round-trip rows are
 * filled from segments 0 and 1, one-way rows from segment 0, with dates rewritten to slashes and
 * arrival times cut to the clock part. For orders in status "WP", the cancel button forwards the
 * order id to the CancelOrderListener given in the constructor or through setCancelListener, and
 * the pay button starts CompleteOrderActivity with the order's id, number and isUniOrder flag.
 * Other statuses show a styled label instead.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.OrderFlightSegment;
import net.brinetia.fzair.bean.OrderInfo;
import net.brinetia.fzair.my.order.CompleteOrderActivity;

public class OrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null; the cancel click handler checks before calling it.
     */
    private CancelOrderListener cancelListener;
    /**
     * The empty list is replaced by the constructor's argument.
     */
    private List<OrderInfo> orders = new ArrayList<>();
    /**
     * Written and read within the same getView call; it only decides the layout of the row being
     * bound.
     */
    private int segmentCount;

    public OrderAdapter(Context context, CancelOrderListener cancelListener, List<OrderInfo> orders) {
        this.context = context;
        this.orders = orders;
        this.cancelListener = cancelListener;
    }

    public void setOrders(List<OrderInfo> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        // Child views are inflated and cached once per new row; recycled rows reuse the holder
        // from the tag.
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = View.inflate(context, R.layout.activity_my_flight_order_list_item, null);
            // 行程信息
            holder.singleLayout = (LinearLayout) convertView.findViewById(R.id.ll_info_single); // 单程
            holder.roundLayout = (LinearLayout) convertView.findViewById(R.id.ll_info_round); // 往返

            // 订单信息
            holder.orderNoText = (TextView) convertView.findViewById(R.id.txt_order_num);
            holder.orderDateText = (TextView) convertView.findViewById(R.id.txt_order_date);
            holder.orderStateText = (TextView) convertView.findViewById(R.id.txt_order_state);
            holder.waitPayLayout = (LinearLayout) convertView.findViewById(R.id.ll_wait_pay_order);
            holder.cancelOrderButton = (TextView) convertView.findViewById(R.id.txt_cancel_order);
            holder.toPayButton = (TextView) convertView.findViewById(R.id.txt_to_pay);

            // 单程
            holder.startAddr = (TextView) convertView.findViewById(R.id.txt_start_addr);
            holder.stopAddr = (TextView) convertView.findViewById(R.id.txt_stop_addr);
            holder.startDate = (TextView) convertView.findViewById(R.id.txt_start_date);
            holder.stopTime = (TextView) convertView.findViewById(R.id.txt_stop_time);
            holder.flightNo = (TextView) convertView.findViewById(R.id.tv_filght_no);

            // 往返去
            holder.quStartAddr = (TextView) convertView.findViewById(R.id.txt_qu_start_addr);
            holder.quStopAddr = (TextView) convertView.findViewById(R.id.txt_qu_stop_addr);
            holder.quStartDate = (TextView) convertView.findViewById(R.id.txt_qu_start_date);
            holder.quStopTime = (TextView) convertView.findViewById(R.id.txt_qu_stop_time);
            // 往返返
            holder.fanStartAddr = (TextView) convertView.findViewById(R.id.txt_fan_start_addr);
            holder.fanStopAddr = (TextView) convertView.findViewById(R.id.txt_fan_stop_addr);
            holder.fanStartDate = (TextView) convertView.findViewById(R.id.txt_fan_start_date);
            holder.fanStopTime = (TextView) convertView.findViewById(R.id.txt_fan_stop_time);
            holder.quFlightNo = (TextView) convertView.findViewById(R.id.tv_qu_filght_no);
            holder.fanFlightNo = (TextView) convertView.findViewById(R.id.tv_fan_filght_no);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        String createTime = orders.get(position).getCreateTime();
        // Replaces every hyphen, so a time in yyyy-MM-dd HH:mm form shows as yyyy/MM/dd HH:mm.
        holder.orderDateText.setText(createTime.replace("-", "/"));
        holder.orderNoText.setText(orders.get(position).getOrderNo());
        // Distinct route keys decide the layout: segments A→B and B→A give two keys and the
        // round-trip layout, while two A→B segments collapse to one key and the one-way layout.
        segmentCount = countDistinctRoutes(orders.get(position).getSegmentSets());
        if (segmentCount > 1) { // 往返
            holder.roundLayout.setVisibility(View.VISIBLE);
            holder.singleLayout.setVisibility(View.GONE);
            // A distinct count above 1 means the list holds at least two segments, so index 1
            // below exists; segment 0 fills the outbound line and segment 1 the return line.
            holder.quStartAddr.setText(orders.get(position).getSegmentSets().get(0).getDepName());
            holder.quFlightNo.setText(orders.get(position).getSegmentSets().get(0).getFlightNo());
            holder.quStopAddr.setText(orders.get(position).getSegmentSets().get(0).getArrName());
            String depTime = orders.get(position).getSegmentSets().get(0).getDepTime();
            String arrTime = orders.get(position).getSegmentSets().get(0).getArrTime();
            holder.quStartDate.setText(depTime.replace("-", "/"));
            // Departure shows full date and time, arrival only characters 10 to 15, the " HH:mm"
            // part, which needs a string of at least 16 characters.
            holder.quStopTime.setText(arrTime.subSequence(10, 16));

            holder.fanStartAddr.setText(orders.get(position).getSegmentSets().get(1).getDepName());
            holder.fanStopAddr.setText(orders.get(position).getSegmentSets().get(1).getArrName());
            holder.fanFlightNo.setText(orders.get(position).getSegmentSets().get(1).getFlightNo());
            depTime = orders.get(position).getSegmentSets().get(1).getDepTime();
            arrTime = orders.get(position).getSegmentSets().get(1).getArrTime();
            holder.fanStartDate.setText(depTime.replace("-", "/"));
            holder.fanStopTime.setText(arrTime.subSequence(10, 16));
        } else { // 单程
            // Also reached when the segment list is empty (count 0); rendering here needs at least
            // one segment at index 0.
            holder.singleLayout.setVisibility(View.VISIBLE);
            holder.roundLayout.setVisibility(View.GONE);
            holder.startAddr.setText(orders.get(position).getSegmentSets().get(0).getDepName());
            holder.stopAddr.setText(orders.get(position).getSegmentSets().get(0).getArrName());
            holder.flightNo.setText(orders.get(position).getSegmentSets().get(0).getFlightNo());
            String depTime = orders.get(position).getSegmentSets().get(0).getDepTime();
            String arrTime = orders.get(position).getSegmentSets().get(0).getArrTime();
            holder.startDate.setText(depTime.replace("-", "/"));
            holder.stopTime.setText(arrTime.subSequence(10, 16));
        }
        // WP shows the cancel and pay buttons. PF and XX show the status label instead.
        if (orders.get(position).getStatus().equals("WP")) {
            holder.orderStateText.setVisibility(View.GONE);
            holder.waitPayLayout.setVisibility(View.VISIBLE);
            // Handlers are rebound on each bind, capturing the position being shown so a recycled
            // row acts on its current order.
            holder.cancelOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set later through
                    // setCancelListener also serves rows already on screen.
                    if (cancelListener != null) {
                        cancelListener.onCancelOrder(orders.get(position).getId());
                    }
                }
            });
            holder.toPayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the payment screen the order's id, number and isUniOrder flag, plus a
                    // fixed "id" extra of 2.
                    Intent intent = new Intent();
                    intent.setClass(context, CompleteOrderActivity.class);
                    intent.putExtra("orderId", orders.get(position).getId()); // 订单表ID
                    intent.putExtra("orderNo", orders.get(position).getOrderNo()); // 合并订单号
                    intent.putExtra("isUniOrder", orders.get(position).getIsUniOrder());
                    intent.putExtra("id", 2);
                    context.startActivity(intent);
                }
            });
        } else {
            // Shows the label and hides the pay/cancel bar, undoing what a recycled "WP" row may
            // have set.
            holder.orderStateText.setVisibility(View.VISIBLE);
            holder.waitPayLayout.setVisibility(View.GONE);
            String state = orders.get(position).getStatus();
            // Only PF and XX set a label. For any other status the label is hidden.
            if (state.equals("PF")) {
                holder.orderStateText.setText(R.string.chupiao);
                holder.orderStateText.setBackgroundResource(R.drawable.bg_stroke_cornor_red_lite);
                holder.orderStateText.setTextColor(context.getResources().getColor(R.color.red_price));
            } else if (state.equals("XX")) {
                holder.orderStateText.setText(R.string.cancel_ticket);
                holder.orderStateText.setTextColor(context.getResources().getColor(R.color.hint_text_color));
                holder.orderStateText.setBackgroundResource(R.drawable.bg_stroke_cornor_blue_lite);
            } else {
                holder.orderStateText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * statistic distinct route number
     */
    private int countDistinctRoutes(List<OrderFlightSegment> segments) {
        Set<String> routes = new HashSet<String>();
        for (int i = 0; i < segments.size(); i++) {
            routes.add(segments.get(i).getDepCode() + "_" + segments.get(i).getArrCode());
        }
        return routes.size();
    }

    public CancelOrderListener getCancelListener() {
        return cancelListener;
    }

    /**
     * Replaces the listener used by every cancel button, including those already bound.
     */
    public void setCancelListener(CancelOrderListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Callback receiving the id of the order whose cancel button was tapped.
     */
    public interface CancelOrderListener {
        public void onCancelOrder(String orderId);
    }

    /**
     * Child views of one order row, cached on the row's tag.
     */
    class OrderViewHolder {
        LinearLayout roundLayout; // 往返
        LinearLayout singleLayout; // 单程

        // 单程
        TextView startAddr;
        TextView stopAddr;
        TextView startDate;
        TextView stopTime;
        TextView flightNo;
        // 往返去
        TextView quStartAddr;
        TextView quStopAddr;
        TextView quStartDate;
        TextView quStopTime;
        // 往返返
        TextView fanStartAddr;
        TextView fanStopAddr;
        TextView fanStartDate;
        TextView fanStopTime;
        TextView quFlightNo;
        TextView fanFlightNo;

        // 订单信息
        TextView orderNoText;
        TextView orderDateText;
        TextView orderStateText;
        LinearLayout waitPayLayout;
        TextView cancelOrderButton;
        TextView toPayButton;
    }
}
