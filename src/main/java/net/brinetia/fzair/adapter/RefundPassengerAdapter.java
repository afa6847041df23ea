/*
 * Lists the passengers of one flight segment in one of two modes. In display mode each row shows a
 * sequence number. In selectable mode, non-infant passengers whose first segment ticket status is
 * OPEN_FOR_USE get a check icon. Tapping such a row adds the passenger to the adapter's checked
 * set or removes it, and notifies the PassengerSelectListener. Binding also writes the segment
 * index into each passenger, so the listener can tell which segment a selection belongs to.
 * setSelectable and setPassengers both redraw the list.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.OrderDetailBean;

public class RefundPassengerAdapter extends BaseAdapter {

    private List<OrderDetailBean.PassengerSet> passengers;
    private Context context;
    /**
     * Index of the segment this list belongs to, copied into PassengerSet.segment on every bind.
     */
    private int segmentIndex;
    private PassengerSelectListener listener;
    private boolean selectable = false;
    /**
     * Passengers checked in selectable mode. Membership depends on PassengerSet's own equals and
     * hashCode, and the set starts empty for each new adapter instance.
     */
    private Set<OrderDetailBean.PassengerSet> checkedPassengers = new HashSet<OrderDetailBean.PassengerSet>();
    /**
     * Fired on each tap of a selectable row: onPassengerChecked when the passenger enters the
     * checked set, and onPassengerUnchecked when it leaves.
     */
    public interface PassengerSelectListener {
        void onPassengerChecked(OrderDetailBean.PassengerSet passenger);
        void onPassengerUnchecked(OrderDetailBean.PassengerSet passenger);
    }
    public interface OnPassengerSelectListener extends PassengerSelectListener {}
   /**
    * Row taps call the listener without a null check, so it must be non-null whenever selectable
    * mode is on.
    */
   public RefundPassengerAdapter(Context context, List<OrderDetailBean.PassengerSet> passengers, int segmentIndex, PassengerSelectListener listener) {
        this.passengers = passengers;
        this.context = context;
        this.segmentIndex = segmentIndex;
        this.listener = listener;
    }

    /**
     * Switching mode redraws every row, which shows or hides the check icons and sequence numbers.
     * The checked set is kept across switches.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setPassengers(List<OrderDetailBean.PassengerSet> passengers) {
        this.passengers = passengers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return passengers.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        PassengerViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new PassengerViewHolder();
            // Passing parent with attachToRoot false keeps the item layout's root layout params
            // without adding the view to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_refund_passenger_list_item, parent, false);
            viewHolder.selectItemLayout = (LinearLayout) convertView.findViewById(R.id.ll_select_item);
            viewHolder.ticketNoLayout = (LinearLayout) convertView.findViewById(R.id.ll_ticket_No);
            viewHolder.titleNameText = (TextView) convertView.findViewById(R.id.tv_title_name);
            viewHolder.titleTicketNoText = (TextView) convertView.findViewById(R.id.tv_title_ticket_No);
            viewHolder.ticketStatusText = (TextView) convertView.findViewById(R.id.tv_ticket_status);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_isSelected);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.certTypeText = (TextView) convertView.findViewById(R.id.tv_certificate_type);
            viewHolder.certNoText = (TextView) convertView.findViewById(R.id.tv_certificate_No);
            viewHolder.ticketNoText = (TextView) convertView.findViewById(R.id.tv_ticket_No);
            viewHolder.hasRefundText = (TextView) convertView.findViewById(R.id.tv_has_refund);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.divider = convertView.findViewById(R.id.line);
            viewHolder.mobileText = (TextView) convertView.findViewById(R.id.tv_mobile_no);
            viewHolder.mobileLayout = (LinearLayout) convertView.findViewById(R.id.lt_mobile);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PassengerViewHolder) convertView.getTag();
        }

        boolean hasInfant = false;
        int num = 1;
        final OrderDetailBean.PassengerSet passenger = passengers.get(position);
        // This is written during binding, so the passenger object carries its segment index before
        // any tap reaches the listener.
        passenger.segment = segmentIndex;
        viewHolder.nameText.setText(passenger.name);
        viewHolder.certNoText.setText(passenger.certificateNo);

        // Ticket number and status come only from the passenger's first segment entry, so that
        // list must not be empty.
        viewHolder.ticketNoText.setText(passenger.passengerSegmentSet.get(0).ticketNo);

        viewHolder.ticketStatusText.setText(formatTicketStatus(passenger.passengerSegmentSet.get(0).ticketStatus));

        // Infants get no mobile block and no divider. Other passengers show the mobile block only
        // when the phone number is non-empty. Each branch sets every view it controls, because the
        // row may be a recycled one.
        if (passenger.passengerType.equals("INFANT")) {
            viewHolder.mobileLayout.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(passenger.mobilePhone)) {
                viewHolder.mobileLayout.setVisibility(View.VISIBLE);
                viewHolder.mobileText.setText(passenger.mobilePhone);
            } else {
                viewHolder.mobileLayout.setVisibility(View.GONE);
            }
        }

        if (selectable) {
            // Rows that cannot be selected get no icon and have their click listener cleared. This
            // stops a recycled row from keeping a listener bound to a different passenger.
            if (!passenger.passengerType.equals("INFANT") &&
                    "OPEN_FOR_USE".equals(passenger.passengerSegmentSet.get(0).ticketStatus)) {
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
                viewHolder.selectIcon.setBackgroundResource(checkedPassengers.contains(passenger)
                        ? R.drawable.icon_agreement_checked : R.drawable.icon_agreement_check);
                viewHolder.selectItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checked state is kept per passenger on the adapter, so it does not
                        // follow a recycled view onto a different passenger when rows are reused.
                        if(checkedPassengers.contains(passenger)) {
                            viewHolder.selectIcon.setBackgroundResource(R.drawable.icon_agreement_check);
                            checkedPassengers.remove(passenger);
                            listener.onPassengerUnchecked(passenger);
                        } else {
                            viewHolder.selectIcon.setBackgroundResource(R.drawable.icon_agreement_checked);
                            checkedPassengers.add(passenger);
                            listener.onPassengerChecked(passenger);
                        }
                    }
                });
            } else {
                viewHolder.selectIcon.setVisibility(View.GONE);
                viewHolder.selectItemLayout.setOnClickListener(null);
            }
            viewHolder.numText.setVisibility(View.GONE);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
            viewHolder.numText.setVisibility(View.VISIBLE);
            // A lone passenger gets no number. Otherwise infants keep an INVISIBLE number, which
            // still takes up space so the columns line up.
            if (passengers.size() == 1) {
                viewHolder.numText.setVisibility(View.GONE);
            } else {
                if (passengers.get(position).passengerType.equals("INFANT")) {
                    viewHolder.numText.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.numText.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < passengers.size(); i++) {
                    if (passengers.get(i).passengerType.equals("INFANT")) {
                        hasInfant = true;
                    }
                }
                // With no infant in the list, the number is position + 1. With any infant, the
                // number is the raw position, except at position 0, which shows 1. For example,
                // ADULT, INFANT, ADULT shows 1, a hidden 1, and 2.
                if (hasInfant) {
                    if (position == 0) {
                        viewHolder.numText.setText("1");
                    } else {
                        viewHolder.numText.setText("" + position);
                    }
                } else {
                    viewHolder.numText.setText((position + num) + "");
                }
            }
        }
        return convertView;
    }

    class PassengerViewHolder {
        public TextView numText;
        public TextView nameText;
        public TextView certTypeText;
        public TextView certNoText;
        public TextView ticketNoText;
        public TextView hasRefundText;
        public TextView statusText;
        public TextView mobileText;
        public View divider;
        private boolean checked=false;
        private LinearLayout selectItemLayout;
        private LinearLayout ticketNoLayout;
        private LinearLayout mobileLayout;
        ImageView selectIcon;
        public TextView titleNameText;
        public TextView titleTicketNoText;
        public TextView ticketStatusText;
    }

    /**
     * Maps a ticket status code to its display label. Null and any code other than the three
     * listed get the same fallback label.
     */
    private String formatTicketStatus(String status) {
        if("OPEN_FOR_USE".equals(status)) {
            return "已出票";
        } else if ("REFUNDED".equals(status)) {
            return "已退票";
        } else if("SUSPENDED".equals(status)) {
            return "挂起";
        } else {
            return "未出票";
        }
    }
}
