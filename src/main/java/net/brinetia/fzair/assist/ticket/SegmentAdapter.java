/*
 * Feeds the flight segments of one ticket into a list view, one row per segment. Each row shows
 * the route, the flight number with its cabin, the departure time and the ticket status. Inflated
 * rows are reused through a holder stored as the view's tag.
 */
package net.brinetia.fzair.assist.ticket;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.assist.bean.TicketBean;

public class SegmentAdapter extends BaseAdapter {

    private Context context;
    private List<TicketBean.Segment> segments;

    public  SegmentAdapter(Context context,List<TicketBean.Segment> segments) {
        this.context=context;
        this.segments=segments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return segments==null?0: segments.size();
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
        ViewHolder viewHolder;
        // A recycled row already carries its holder in its tag, so inflating and the four view
        // lookups happen only for new rows.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ticketinfo, parent, false);
            viewHolder.tvFlightSeq =(TextView) convertView.findViewById(R.id.tv_flight_seq);
            viewHolder.tvFlightNo =(TextView) convertView.findViewById(R.id.tv_flight_no);
            viewHolder.tvFlightDate =(TextView) convertView.findViewById(R.id.tv_flight_date);
            viewHolder.tvTicketStatus =(TextView) convertView.findViewById(R.id.tv_ticket_status);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TicketBean.Segment segment = segments.get(position);
        viewHolder.tvFlightSeq.setText(segment.orgAirport+" - "+segment.arrAirport);
        // With no flight number the row shows only the cabin, for example cabin "Y" gives "Y舱";
        // with flight number "X100" it gives "X100     Y舱", with five spaces between.
        if (!TextUtils.isEmpty(segment.flightNo)){
            viewHolder.tvFlightNo.setText(segment.flightNo+"     "+segment.cabin+"舱");
        }else {
            viewHolder.tvFlightNo.setText(segment.cabin+"舱");
        }
        viewHolder.tvFlightDate.setText(segment.depTime);
        viewHolder.tvTicketStatus.setText(segment.ticketSatus);
        return convertView;
    }

    private class ViewHolder{
        private TextView tvFlightSeq;
        private TextView tvFlightNo;
        private TextView tvFlightDate;
        private TextView tvTicketStatus;

    }
}
