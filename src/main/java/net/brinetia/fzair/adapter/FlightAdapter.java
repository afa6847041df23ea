/*
 * Binds a list of Flight beans to expandable rows, each showing departure and arrival clock times,
 * airports with terminals, a computed flight duration, stop info, flight number and lowest price,
 * plus a nested CustomListView fed by a FlightProductAdapter with that flight's products.
 * Expansion is tracked per position in expandedStates, which initExpandStates rebuilds whenever
 * the list is set (each constructor and setFlights), opening only row 0. Tapping a row calls
 * toggleExpanded, which flips that flag and calls notifyDataSetChanged so getView redraws the
 * arrow rotation and nested list visibility. tripType picks the nested adapter's constructor:
 * "SINGLE", "QU", or any other value, including null, for the return leg, which also passes
 * selectedFlight and flightIndex.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.custom.CustomListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.Flight;

public class FlightAdapter extends BaseAdapter {
    private Context context;
    private List<Flight> flights;

    /**
     * Passed unchanged to every nested FlightProductAdapter in all three trip-type branches of
     * getView.
     */
    private String dateFrom;
    private String dateTo;

    /**
     * Set only by the round-trip constructor and read only in getView's fallback branch, where
     * tripType is neither "SINGLE" nor "QU".
     */
    private Flight selectedFlight;
    private int flightIndex;
    private String tripType;
    /**
     * Read only by the "QU" branch of getView.
     */
    private String quDate;
    private String extraInfo;

    /**
     * Leaves tripType null, so getView builds nested adapters through the fallback branch with a
     * null selectedFlight and flightIndex 0.
     */
    public FlightAdapter(Context context, List<Flight> flights) {
        super();
        this.context = context;
        this.flights = flights;
        initExpandStates();
    }

    public FlightAdapter(Context context, List<Flight> flights, String tripType, String dateFrom, String dateTo) {
        super();
        this.context = context;
        this.flights = flights;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.tripType = tripType;
        initExpandStates();
    }

    public FlightAdapter(Context context, List<Flight> flights, String tripType, String dateFrom, String dateTo, String quDate, String extraInfo) {
        super();
        this.context = context;
        this.flights = flights;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.tripType = tripType;
        this.quDate = quDate;
        this.extraInfo = extraInfo;
        initExpandStates();
    }

    /**
     * 往返
     */
    public FlightAdapter(Context context, List<Flight> flights, Flight selectedFlight, int flightIndex, String tripType, String dateFrom, String dateTo) {
        super();
        this.context = context;
        this.flights = flights;
        this.selectedFlight = selectedFlight;
        this.flightIndex = flightIndex;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.tripType = tripType;
        initExpandStates();
    }

    /**
     * Rebuilds expansion flags before notifying so getView finds a flag for each new position; a
     * replaced list reopens with only row 0 expanded.
     */
    public void setFlights(List<Flight> flights) {
        this.flights = flights;
        initExpandStates();
        notifyDataSetChanged();
    }

    /**
     * Doesn't redraw by itself; the value reaches nested adapters the next time getView rebuilds
     * them for "QU" rows.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setHighlightIndex(int index) {
        highlightIndex = index;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return flights.size();
    }

    @Override
    public Object getItem(int position) {
        return flights.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fields rather than locals: getView's parse block writes them and the duration label code
     * right after it reads them.
     */
    private long hours;
    private long minutes;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FlightViewHolder holder;

        // Child views are looked up once per inflated row and cached in a holder on the view's
        // tag; recycled rows take the holder back from the tag.
        if (convertView == null) {
            holder = new FlightViewHolder();
            convertView = View.inflate(context, R.layout.activity_air_flight_list_item, null);
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
            holder.startAirport = (TextView) convertView.findViewById(R.id.start_airport);
            holder.endAirport = (TextView) convertView.findViewById(R.id.end_airport);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.priceText = (TextView) convertView.findViewById(R.id.txt_price);
            holder.flightListView = (CustomListView) convertView.findViewById(R.id.flight_listview);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.lt_flight_item);
            holder.flightInfo = (TextView) convertView.findViewById(R.id.tv_flight_info);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.img_arrow);
            holder.startTerm = (TextView) convertView.findViewById(R.id.start_airport_term);
            holder.endTerm = (TextView) convertView.findViewById(R.id.end_airport_term);
            convertView.setTag(holder);
        } else {
            holder = (FlightViewHolder) convertView.getTag();
        }

        Flight flight = flights.get(position);

        // Both times are expected in yyyy-MM-dd HH:mm form with at least 16 characters; index 10
        // is the space, so the label is " HH:mm" with a leading space.
        holder.startTime.setText(flight.getDepartureTime().substring(10, 16));
        holder.endTime.setText(flight.getArriveTime().substring(10, 16));

        // A non-empty terminal is appended straight after the airport name with no separator.
        StringBuffer start = new StringBuffer(flight.getDepAirport());
        if (!TextUtils.isEmpty(flight.getDepTerm())) {
            start.append(flight.getDepTerm());
        }
        holder.startAirport.setText(start.toString());

        StringBuffer arrive = new StringBuffer(flight.getArrAirport());
        if (!TextUtils.isEmpty(flight.getArrTerm())) {
            arrive.append(flight.getArrTerm());
        }
        holder.endAirport.setText(arrive);

        // Splits the gap in milliseconds into whole days, hours within the day and leftover
        // minutes, then folds days back into hours. For 26 h 35 min (95,700,000 ms): days = 1,
        // hours = 26 - 24 = 2, minutes = 1595 - 1440 - 120 = 35, then hours = 24 + 2 = 26.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date s = sdf.parse(flights.get(position).getDepartureTime());
            Date e = sdf.parse(flights.get(position).getArriveTime());
            long theTime = e.getTime() - s.getTime();
            long days = theTime / (1000 * 60 * 60 * 24);
            hours = theTime / (1000 * 60 * 60) - (24 * days);
            minutes = theTime / (1000 * 60) - (24 * days * 60) - (hours * 60);
            hours = (24 * days) + hours;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Drops a zero part: 0 h 50 min gives "约50分", 3 h 0 min gives "约3小时", and 2 h 45 min gives
        // "约2小时45分".
        if (hours == 0) {
            holder.distance.setText("约" + minutes + "分");
        } else {
            if (minutes == 0) {
                holder.distance.setText("约" + hours + "小时");
            } else {
                holder.distance.setText("约" + hours + "小时" + minutes + "分");
            }
        }
        // The stop suffix has three forms: the named stop airport, a bare stop marker when the
        // flag is set without a name, or the no-stop marker.
        String costomeString = "";
        if (flights.get(position).getHasIntermediateAirport()) {
            if (!TextUtils.isEmpty(flight.getIntermediateAirport())) {
                costomeString += " | 经停" + flight.getIntermediateAirport();
            } else {
                costomeString += "" + " | 经停";
            }
        } else {
            costomeString += "" + " | 无经停";
        }
        // The flight number is filled into the R.string.fu format string, then the stop suffix is
        // appended.
        String flightInfo = String.format(context.getString(R.string.fu), flights.get(position).getFlightNo()) + costomeString;
        holder.flightInfo.setText(flightInfo);

        // A fresh nested adapter is built on every bind from this row's product list, so a
        // recycled row never shows the previous flight's products.
        if ("SINGLE".equals(tripType)) {
            holder.flightListView.setAdapter(new FlightProductAdapter(
                    context, flights.get(position).getProducts(), "SINGLE", dateFrom, dateTo, flights.get(position)
            ));
        } else if ("QU".equals(tripType)) {
            holder.flightListView.setAdapter(new FlightProductAdapter(
                    context, flights.get(position).getProducts(), "QU", dateFrom, dateTo, flights.get(position), quDate, extraInfo
            ));
        } else {
            holder.flightListView.setAdapter(new FlightProductAdapter(
                    context, flights.get(position).getProducts(), selectedFlight, flightIndex, flights.get(position), "FAN", dateFrom, dateTo
            ));
        }

        flights.get(position).getHasIntermediateAirport();
        holder.priceText.setText(flights.get(position).getLowPrice());

        // Rebound on each bind so a recycled row toggles the position it currently shows, not the
        // one it was inflated for.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleExpanded(position);
            }

        });

        // Both the arrow and the nested list are set in each branch because a recycled view
        // carries the previous row's state.
        if (expandedStates.get(position)) {
            holder.arrowIcon.setRotation(180);
            holder.flightListView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowIcon.setRotation(0);
            holder.flightListView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 切换Item的状态-展开和收缩
     */
    public void toggleExpanded(int position) {
        // Reads the flag stored by initExpandStates for this position; every index from 0 to
        // size-1 has one.
        if (expandedStates.get(position)) {
            // 如果是展开的，就置成false
            expandedStates.put(position, false);
        } else {
            expandedStates.put(position, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Child view references of one row, kept in the row's tag so getView skips findViewById on
     * recycled views.
     */
    class FlightViewHolder {
        TextView startTime;

        TextView startAirport;
        TextView startTerm;
        TextView endTerm;

        TextView endTime;
        TextView endAirport;
        TextView distance;

        TextView flightInfo;
        TextView priceText;
        TextView priceUnit;
        TextView flightNoText;
        ImageView arrowIcon;

        CustomListView flightListView;

        LinearLayout itemLayout;
    }

    /***************************** Item状态初始化 ****************************/
    private HashMap<Integer, Boolean> expandedStates;
    private boolean initialExpand = true;
    private int highlightIndex = 0;
    public boolean expandAll = false;

    /**
     * Creates a fresh map with one entry per index, true only for index 0; a null or empty list
     * yields an empty map.
     */
    private void initExpandStates() {
        // 创建新的
        expandedStates = new HashMap<Integer, Boolean>();
        if (flights != null) {
            for (int i = 0; i < flights.size(); i++) {
                if (i == 0) {
                    expandedStates.put(i, true);
                } else {
                    expandedStates.put(i, false);
                }
            }
        }
    }

}
