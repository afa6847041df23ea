/*
 * Lists the flight segments of an order, one row per segment. Each row shows cities, airports,
 * times, date and flight duration, plus a collapsible nested list of that segment's passengers.
 * Each bind builds a new RefundPassengerAdapter for the segment, passing the segment's position,
 * the current selectable mode and the listener. Changes to selectable or listener therefore reach
 * the nested lists only when rows are bound again. setSelectable triggers that rebind itself;
 * setListener does not.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.CustomListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.OrderDetailBean;
import net.brinetia.fzair.util.DateUtils;

public class SegmentAdapter extends BaseAdapter {

    private List<OrderDetailBean.SegmentSet> segments;
    private Context context;
    private boolean selectable = false;
    private RefundPassengerAdapter.PassengerSelectListener listener;

    /**
     * Must be called before rows are bound, because the listener is copied into each nested
     * adapter when its row is bound.
     */
    public void setListener(RefundPassengerAdapter.PassengerSelectListener listener) {
        this.listener = listener;
    }

    public SegmentAdapter(Context context, List<OrderDetailBean.SegmentSet> segments) {
        this.context = context;
        this.segments = segments;
    }

    @Override
    public int getCount() {
        return segments == null ? 0 : segments.size();
    }

    @Override
    public Object getItem(int position) {
        return segments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SegmentViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SegmentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_segment, parent, false);
            viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.img_show_passenger);
            viewHolder.dstCityText = (TextView) convertView.findViewById(R.id.tv_dst_city);
            viewHolder.flightNoText = (TextView) convertView.findViewById(R.id.tv_flightNo);
            viewHolder.arrCityText = (TextView) convertView.findViewById(R.id.tv_arr_city);
            viewHolder.dstAirportText = (TextView) convertView.findViewById(R.id.tv_dst_airport);
            viewHolder.arrAirportText = (TextView) convertView.findViewById(R.id.tv_arr_airport);
            viewHolder.dstTimeText = (TextView) convertView.findViewById(R.id.tv_dst_time);
            viewHolder.arrTimeText = (TextView) convertView.findViewById(R.id.tv_arr_time);
            viewHolder.passengerList = (CustomListView) convertView.findViewById(R.id.lv_passenger);
            viewHolder.passengerToggle = (RelativeLayout) convertView.findViewById(R.id.rl_show_passenger);
            viewHolder.distanceText = (TextView) convertView.findViewById(R.id.distance);
            viewHolder.flightDateText = (TextView) convertView.findViewById(R.id.flight_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SegmentViewHolder) convertView.getTag();
        }
        final OrderDetailBean.SegmentSet segment = segments.get(position);

        // Because each bind creates a fresh nested adapter, its checked passenger set starts empty
        // whenever this row is rebound, including after setSelectable.
        RefundPassengerAdapter passengerAdapter = new RefundPassengerAdapter(context, segment.passengerSets, position, listener);
        passengerAdapter.setSelectable(selectable);
        viewHolder.passengerList.setAdapter(passengerAdapter);

        viewHolder.dstCityText.setText(segment.originCityCN);
        viewHolder.flightNoText.setText(segment.flightNo);
        viewHolder.arrCityText.setText(segment.destinationCityCN);
        viewHolder.dstAirportText.setText(segment.depCityCN);
        viewHolder.arrAirportText.setText(segment.arrCityCN);
        viewHolder.dstTimeText.setText(formatTime(segment.departureTime));
        viewHolder.arrTimeText.setText(formatTime(segment.arriveTime));
        viewHolder.flightDateText.setText(DateUtils.formatDateOrTime(segment.departureTime,true));
        showDuration(segment.departureTime, segment.arriveTime, viewHolder.distanceText);

        // The toggle flips the nested list's current visibility and swaps the arrow icon. It
        // captures this row's holder, so it acts on whichever segment the row shows now.
        // Visibility is not reset on bind, so a recycled row keeps the expanded or collapsed state
        // it had.
        viewHolder.passengerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.passengerList.getVisibility() == View.VISIBLE) {
                    viewHolder.passengerList.setVisibility(View.GONE);
                    viewHolder.arrowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
                } else {
                    viewHolder.passengerList.setVisibility(View.VISIBLE);
                    viewHolder.arrowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
                }
            }
        });

        return convertView;
    }

    /**
     * Takes characters 11 to 15 of a timestamp in the yyyy-MM-dd HH:mm form parsed in
     * showDuration, which is the HH:mm part. A string shorter than 16 characters throws
     * StringIndexOutOfBoundsException.
     */
    private String formatTime(String time) {
        return time.substring(11, 16);
    }

    private class SegmentViewHolder {
        private TextView dstCityText;
        private TextView flightNoText;
        private TextView arrCityText;
        private TextView dstAirportText;
        private TextView arrAirportText;
        private TextView dstTimeText;
        private TextView arrTimeText;
        private RelativeLayout passengerToggle;
        private ImageView arrowImage;
        private CustomListView passengerList;
        private TextView distanceText;
        private TextView flightDateText;
    }

    /**
     * Redraws all segment rows, so each one gets a new passenger adapter in the new mode.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    /**
     * 计算两个日期之间的时间差
     */
    private void showDuration(String startDate, String endDate, TextView distanceText) {
        // The difference is split into whole days, hours and minutes with integer division, and
        // the days are then folded back into hours. For example, 26 h 5 min gives day 1, hour 26 -
        // 24 = 2, min 1565 - 1440 - 120 = 5, then hour 24 + 2 = 26, shown as 约26小时5分.
        long day = 0;
        long hour = 0;
        long min = 0;
        // If either string fails to parse, the stack trace is printed and hour and min stay 0, so
        // the minutes-only form with 0 is shown.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date parse = format.parse(startDate);
            Date parse1 = format.parse(endDate);
            long diff = parse1.getTime() - parse.getTime();
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            hour = 24 * day + hour;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Zero hours shows minutes only, whole hours show hours only, and anything else shows
        // both. The parse pattern has no seconds, so anything below a minute is not counted.
        if(hour == 0) {
            distanceText.setText("约" + min + "分");
        } else if(min == 0){
            distanceText.setText("约" + hour + "小时");
        } else {
            distanceText.setText("约" + hour + "小时" + min + "分");
        }
    }
}
