/*
 * Lists discounted ticket offers from SpecialTicketBean.SpecialTikect entries. Each row shows the
 * departure city, arrival city, discount and preferential price. All rows share one click listener
 * from the caller and carry their list position under the R.id.tag_position tag. setTickets swaps
 * the list and redraws the rows.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.SpecialTicketBean;

public class SpecialTicketAdapter extends BaseAdapter {
    private Context context;
    private List<SpecialTicketBean.SpecialTikect> tickets;
    private View.OnClickListener clickListener;

    public SpecialTicketAdapter(Context context, List<SpecialTicketBean.SpecialTikect> tickets,
                                View.OnClickListener clickListener) {
        this.context = context;
        this.tickets = tickets;
        this.clickListener = clickListener;
    }

    /**
     * The list is replaced by reference, not copied. Later changes made to it show only after
     * another notifyDataSetChanged.
     */
    public void setTickets(List<SpecialTicketBean.SpecialTikect> tickets) {
        this.tickets = tickets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows. getItem and getView are then asked only for positions below
        // this count.
        return tickets == null ? 0 : tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialTicketViewHolder viewHolder;
        // On first use, the row is inflated with the parent for its layout params, and its child
        // views are cached in a holder tagged on the row.
        if (convertView == null) {
            viewHolder = new SpecialTicketViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_cheap_flight, parent, false);
            viewHolder.startCityText = (TextView) convertView.findViewById(R.id.tv_start_city);
            viewHolder.arrivalCityText = (TextView) convertView.findViewById(R.id.tv_arrival_city);
            viewHolder.discountText = (TextView) convertView.findViewById(R.id.tv_discount);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.ticketLayout = (LinearLayout) convertView.findViewById(R.id.lt_adapter_special_ticket);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SpecialTicketViewHolder) convertView.getTag();
        }

        SpecialTicketBean.SpecialTikect ticket = tickets.get(position);
        viewHolder.startCityText.setText(ticket.tktFrom);
        viewHolder.arrivalCityText.setText(ticket.tktTo);
        viewHolder.discountText.setText(ticket.discount + "折");
        viewHolder.priceText.setText("￥" + ticket.preferentialPrice);
        // The tag holds the position, not the ticket. A listener that resolves it must index the
        // list the adapter currently shows, and after setTickets the positions refer to the new
        // list.
        viewHolder.ticketLayout.setTag(R.id.tag_position, position);
        viewHolder.ticketLayout.setOnClickListener(clickListener);
        return convertView;
    }

    private class SpecialTicketViewHolder {
        private TextView startCityText;
        private TextView arrivalCityText;
        private TextView discountText;
        private TextView priceText;
        private LinearLayout ticketLayout;
    }
}
