/*
 * Binds order summaries into rows. The layout, one-way or two-segment, is chosen by how many
 * distinct departure/arrival code pairs the order's segments hold. Departure times have dashes
 * swapped for slashes, and arrival times are cut to characters 10 to 15. The order status sets the
 * label's text, color and background. Tapping a row opens CheckinTicketInfoActivity with the order
 * id. countRoutes feeds getView through the segmentCount field, which each bind overwrites.
 */
package net.brinetia.fzair.adapter;

import android.app.Activity;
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
import net.brinetia.fzair.checkin.CheckinTicketInfoActivity;

public class FlightOrderAdapter extends BaseAdapter {
    private List<OrderInfo> orders = new ArrayList<OrderInfo>();
    private Activity activity;
    /**
     * Holds the route count of the most recently bound row only. It is rewritten near the start of
     * each getView, so it is not a per-order value.
     */
    private int segmentCount;//航段数量

    public FlightOrderAdapter(Activity activity, List<OrderInfo> orders) {
        this.activity = activity;
        this.orders = orders;
    }

    /**
     * Replaces the backing list reference and redraws. Listeners on visible rows then index into
     * the new list by position.
     */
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
        FlightOrderHolder holder;
        // Every child is looked up once per inflated row and kept in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new FlightOrderHolder();
            convertView = View.inflate(activity, R.layout.activity_my_flight_order_list_item, null);
            holder.singleLayout = (LinearLayout) convertView.findViewById(R.id.ll_info_single);
            holder.roundLayout = (LinearLayout) convertView.findViewById(R.id.ll_info_round);
            holder.orderNum = (TextView) convertView.findViewById(R.id.txt_order_num);
            holder.orderDate = (TextView) convertView.findViewById(R.id.txt_order_date);
            holder.orderState = (TextView) convertView.findViewById(R.id.txt_order_state);
            holder.waitPayLayout = (LinearLayout) convertView.findViewById(R.id.ll_wait_pay_order);
            holder.cancelOrderView = (TextView) convertView.findViewById(R.id.txt_cancel_order);
            holder.toPayView = (TextView) convertView.findViewById(R.id.txt_to_pay);
            holder.startAddr = (TextView) convertView.findViewById(R.id.txt_start_addr);
            holder.stopAddr = (TextView) convertView.findViewById(R.id.txt_stop_addr);
            holder.startDate = (TextView) convertView.findViewById(R.id.txt_start_date);
            holder.stopTime = (TextView) convertView.findViewById(R.id.txt_stop_time);
            holder.flightNo = (TextView) convertView.findViewById(R.id.tv_filght_no);
            holder.quStartAddr = (TextView) convertView.findViewById(R.id.txt_qu_start_addr);
            holder.quStopAddr = (TextView) convertView.findViewById(R.id.txt_qu_stop_addr);
            holder.quStartDate = (TextView) convertView.findViewById(R.id.txt_qu_start_date);
            holder.quStopTime = (TextView) convertView.findViewById(R.id.txt_qu_stop_time);
            holder.fanStartAddr = (TextView) convertView.findViewById(R.id.txt_fan_start_addr);
            holder.fanStopAddr = (TextView) convertView.findViewById(R.id.txt_fan_stop_addr);
            holder.fanStartDate = (TextView) convertView.findViewById(R.id.txt_fan_start_date);
            holder.fanStopTime = (TextView) convertView.findViewById(R.id.txt_fan_stop_time);
            holder.quFlightNo = (TextView) convertView.findViewById(R.id.tv_qu_filght_no);
            holder.fanFlightNo = (TextView) convertView.findViewById(R.id.tv_fan_filght_no);

            convertView.setTag(holder);
        } else {
            holder = (FlightOrderHolder) convertView.getTag();
        }

        String createTime = orders.get(position).getCreateTime();

        // Each dash in the creation time becomes a slash. A null creation time throws here.
        holder.orderDate.setText(createTime.replace("-", "/"));
        holder.orderNum.setText(orders.get(position).getOrderNo());
        // Distinct dep_arr pairs decide the layout. Segments A→B and B→A count 2 and take the
        // round-trip layout. Two A→B segments count 1 and show only the first.
        segmentCount = countRoutes(orders.get(position).getSegmentSets());

        // A count above 1 means at least two segments exist, so reading index 1 below stays in
        // range.
        if (segmentCount > 1) {//往返
            // Both layouts get their visibility set on every bind, because a recycled row may have
            // shown the other one.
            holder.roundLayout.setVisibility(View.VISIBLE);
            holder.singleLayout.setVisibility(View.GONE);
            holder.quStartAddr.setText(orders.get(position).getSegmentSets().get(0).getDepName());
            holder.quFlightNo.setText(orders.get(position).getSegmentSets().get(0).getFlightNo());
            holder.quStopAddr.setText(orders.get(position).getSegmentSets().get(0).getArrName());
            // 出发时间的“-”改为“/”，到达时间截取时分
            String deptime = orders.get(position).getSegmentSets().get(0).getDepTime();
            String arrTime = orders.get(position).getSegmentSets().get(0).getArrTime();
            holder.quStartDate.setText(deptime.replace("-", "/"));
            // subSequence(10, 16) needs an arrival string of at least 16 characters. For a value
            // laid out as yyyy-MM-dd HH:mm..., it returns the space at index 10 followed by HH:mm.
            holder.quStopTime.setText(arrTime.subSequence(10, 16));

            holder.fanStartAddr.setText(orders.get(position).getSegmentSets().get(1).getDepName());
            holder.fanStopAddr.setText(orders.get(position).getSegmentSets().get(1).getArrName());
            holder.fanFlightNo.setText(orders.get(position).getSegmentSets().get(1).getFlightNo());
            // 出发时间的“-”改为“/”，到达时间截取时分
            String deptime1 = orders.get(position).getSegmentSets().get(1).getDepTime();
            String arrTime1 = orders.get(position).getSegmentSets().get(1).getArrTime();
            holder.fanStartDate.setText(deptime1.replace("-", "/"));
            holder.fanStopTime.setText(arrTime1.subSequence(10, 16));

        } else {
            holder.singleLayout.setVisibility(View.VISIBLE);
            holder.roundLayout.setVisibility(View.GONE);
            // This path reads index 0. An empty segment list counts 0 routes, lands here and
            // throws.
            holder.startAddr.setText(orders.get(position).getSegmentSets().get(0).getDepName());
            holder.stopAddr.setText(orders.get(position).getSegmentSets().get(0).getArrName());
            holder.flightNo.setText(orders.get(position).getSegmentSets().get(0).getFlightNo());
            // 出发时间的“-”改为“/”，到达时间截取时分
            String deptime = orders.get(position).getSegmentSets().get(0).getDepTime();
            String arrTime = orders.get(position).getSegmentSets().get(0).getArrTime();
            holder.startDate.setText(deptime.replace("-", "/"));
            holder.stopTime.setText(arrTime.subSequence(10, 16));

        }

        /**
         * 根据订单状态显示不同的模板
         */
        holder.orderState.setVisibility(View.VISIBLE);
        // Label visibility and the pay layout are reset on every bind. This clears state left by a
        // recycled row before the status branch restyles the label.
        holder.waitPayLayout.setVisibility(View.GONE);
        String stateStr = orders.get(position).getStatus();
        // Only "PF" and "XX" restyle the label; any other status hides it. A null status throws.
        if (stateStr.equals("PF")) {
            holder.orderState.setText(R.string.chupiao);
            holder.orderState.setBackgroundResource(R.drawable.bg_stroke_cornor_red_lite);
            holder.orderState.setTextColor(activity.getResources().getColor(R.color.red_price));
        } else if (stateStr.equals("XX")) {
            holder.orderState.setText(R.string.cancel_ticket);
            holder.orderState.setTextColor(activity.getResources().getColor(R.color.hint_text_color));
            holder.orderState.setBackgroundResource(R.drawable.bg_stroke_cornor_blue_lite);
        } else {
            holder.orderState.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on each bind, so the captured position matches the row now shown.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CheckinTicketInfoActivity.class);
                intent.putExtra("orderId", orders.get(position).getId());
                // FLAG_ACTIVITY_CLEAR_TOP: if CheckinTicketInfoActivity is already in the task,
                // the activities above it are cleared instead of another copy being stacked on
                // top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });

        return convertView;
    }
    /**
     * One holder keeps the views of both layouts, since a recycled row can switch between one-way
     * and round-trip.
     */
    class FlightOrderHolder {
        TextView startAddr;
        TextView stopAddr;
        TextView startDate;
        TextView stopTime;
        TextView flightNo;//航班号
        TextView quStartAddr;
        TextView quStopAddr;
        TextView quStartDate;
        TextView quStopTime;
        TextView fanStartAddr;
        TextView fanStopAddr;
        TextView fanStartDate;
        TextView fanStopTime;
        TextView quFlightNo;
        TextView fanFlightNo;

        TextView orderNum;
        TextView orderDate;
        TextView orderState;
        TextView cancelOrderView;
        TextView toPayView;
        LinearLayout waitPayLayout;
        LinearLayout singleLayout;//单程航线
        LinearLayout roundLayout;//往返航线

    }

    /**
     * Puts one depCode + "_" + arrCode key per segment into a HashSet, so repeated legs count
     * once. An empty list returns 0.
     */
    private int countRoutes(List<OrderFlightSegment> segmentSets) {
        Set<String> mSet = new HashSet<String>();
        for (int i = 0; i < segmentSets.size(); i++) {
            mSet.add(segmentSets.get(i).getDepCode() + "_" + segmentSets.get(i).getArrCode());
        }
        return mSet.size();
    }

}
