/*
 * Lists an order's passengers, one row each, showing the name, the certificate number and a
 * passenger-type label. Rows are reused through a holder kept in the view tag.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.OrderDetailBean;

public class PassengerAdapter2 extends BaseAdapter{
    private Context context;
    private View.OnClickListener clickListener;
    private List<OrderDetailBean.PassengerSet> passengers;
    public PassengerAdapter2(Context context, List<OrderDetailBean.PassengerSet> passengers) {
        this.context = context;
        this.passengers = passengers;
    }

    @Override
    public int getCount() {
        return passengers == null ? 0 : passengers.size();
    }
    @Override
    public Object getItem(int position) {
        return passengers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PassengerViewHolder holder;
        if (convertView == null) {
            holder = new PassengerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_change_flight_passenger, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.tv_passenger_name);
            holder.type = (TextView) convertView.findViewById(R.id.tv_passenger_type);
            holder.cardNo = (TextView) convertView.findViewById(R.id.tv_card_no);
            convertView.setTag(holder);
        } else {
            holder = (PassengerViewHolder) convertView.getTag();
        }

        holder.name.setText(passengers.get(position).name);
        holder.cardNo.setText(passengers.get(position).certificateNo);
        String type = passengers.get(position).passengerType;
        // The label is made visible first because a recycled row may have been hidden by the
        // unknown-type branch.
        holder.type.setVisibility(View.VISIBLE);
        // ADULT, CHILD and INFANT, ignoring surrounding spaces, map to the parenthesized adult,
        // child and infant labels. Any other value hides the label. The trim() calls need the type
        // to be non-null.
        if (type.trim().equals("ADULT")) {
            holder.type.setText("(成人)");
        } else if (type.trim().equals("CHILD")) {
            holder.type.setText("(儿童)");
        } else if (type.trim().equals("INFANT")) {
            holder.type.setText("(婴儿)");
        } else {
            holder.type.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the three text views of a row so recycled rows skip the lookups.
     */
    private class PassengerViewHolder {
        private TextView name;
        private TextView type;
        private TextView cardNo;
    }

}
