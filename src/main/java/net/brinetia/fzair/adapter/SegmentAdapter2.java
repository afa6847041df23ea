/*
 * Lists candidate flights for a flight change, showing each flight's first segment with times,
 * cities and terminals, flight number, stopover and duration. Only the row at selectedPosition,
 * which starts as the first row, shows a nested list of that segment's products built by
 * ProductAdapter. Tapping any row calls setSelectedPosition, which redraws the list so the
 * previously open row collapses. The passenger list is passed unchanged into every nested
 * ProductAdapter.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.custom.CustomListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.ChangeFlightBean;
import net.brinetia.fzair.bean.OrderDetailBean;

public class SegmentAdapter2 extends BaseAdapter {
    private Context context;
    private List<ChangeFlightBean.ChangFlight> flights;
    private List<OrderDetailBean.PassengerSet> passengers;
    /**
     * The position whose product list is shown; it starts at 0, so the first flight opens.
     */
    private int selectedPosition = 0;

    public SegmentAdapter2(Context context, List<ChangeFlightBean.ChangFlight> flights, List<OrderDetailBean.PassengerSet> passengers) {
        this.context = context;
        this.flights = flights;
        this.passengers = passengers;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws every row, so the old selection hides its product list and the new one shows it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return flights == null ? 0 : flights.size();
    }

    @Override
    public Object getItem(int position) {
        return flights.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SegmentViewHolder holder;
        if (convertView == null) {
            holder = new SegmentViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_change_flight_segment, parent, false);
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
            holder.startAirport = (TextView) convertView.findViewById(R.id.start_airport);
            holder.endAirport = (TextView) convertView.findViewById(R.id.end_airport);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.priceText = (TextView) convertView.findViewById(R.id.txt_price);
            holder.flightList = (CustomListView) convertView.findViewById(R.id.flight_listview);
            holder.flightNo = (TextView) convertView.findViewById(R.id.flight_No);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.lt_flight_item);
            convertView.setTag(holder);
        } else {
            holder = (SegmentViewHolder) convertView.getTag();
        }
        // Only the first segment of each flight is shown, so segments must be non-empty.
        ChangeFlightBean.ChangeSegment segment = flights.get(position).segments.get(0);

        holder.startAirport.setText(segment.originCityCN+segment.depTerm);
        holder.endAirport.setText(segment.destinationCityCN+segment.arriTerm);
        // substring(11, 16) takes the HH:mm part of a "yyyy-MM-dd HH:mm" string; a shorter string
        // throws.
        holder.startTime.setText(segment.departureTime.substring(11, 16));
        holder.endTime.setText(segment.arriveTime.substring(11, 16));
        StringBuffer stringBuffer = new StringBuffer();
        // The flight number is prefixed with "航班FU". A stopover adds " | 经停" and the airport, but
        // only when the flag is true and the name is non-empty.
        if (!TextUtils.isEmpty(segment.flightNo)) {
            stringBuffer.append("航班FU").append(segment.flightNo);
        }
        if (segment.hasIntermediateAirport && !TextUtils.isEmpty(segment.IntermediateAirport)) {
            stringBuffer.append(" | ").append("经停").append(segment.IntermediateAirport);
        }
        holder.flightNo.setText(stringBuffer);
        // 日期格式
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long days = 0, hours = 0, minutes = 0;
        try {

            Date d1 = df.parse(segment.departureTime);
            Date d2 = df1.parse(segment.arriveTime);
            // For example, a 150-minute gap of 9,000,000 ms gives 0 days, 2 hours and 30 minutes.
            // Days are then folded back into hours, so a 26-hour-5-minute flight shows 26 hours.
            // If parsing fails, all values stay 0 and the text reads 0 minutes.
            long diff = d2.getTime() - d1.getTime();// 这样得到的差值是毫秒级别
            days = diff / (1000 * 60 * 60 * 24);
            hours = (diff / (1000 * 60 * 60) - days * 24);
            minutes = (diff / (1000 * 60) - days * 24 * 60 - hours * 60);

            hours = days * 24 + hours;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Zero hours shows minutes only ("约45分"), whole hours show hours only ("约1小时"), and
        // anything else shows both ("约2小时30分").
        if (hours == 0) {
            holder.distance.setText("约"+minutes+"分");
        } else if(minutes == 0) {
            holder.distance.setText("约"+hours+"小时");
        } else {
            holder.distance.setText("约"+hours+"小时"+minutes+"分");
        }

        // A new ProductAdapter is built on every bind, so the nested list always matches the
        // segment now shown in this recycled row.
        ProductAdapter productAdapter = new ProductAdapter(context, segment, segment.productInfos, passengers);
        holder.flightList.setAdapter(productAdapter);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
            }
        });
        // Both branches set the visibility, so a recycled row never keeps the state of its earlier
        // position.
        if (position == selectedPosition) {
            holder.flightList.setVisibility(View.VISIBLE);
        } else {
            holder.flightList.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class SegmentViewHolder {

        LinearLayout itemLayout;
        CustomListView flightList;
        TextView startTime;
        TextView endTime;
        TextView startAirport;
        TextView endAirport;
        TextView distance;
        TextView priceText;
        TextView flightNo;

        TextView extraTextA;
        TextView extraTextB;
    }
}
