/*
 * Lists the passengers of an order for a refund request, one row per passenger. Each row shows up
 * to two flight segments, called qu (index 0) and fan (index 1), each with its ticket number,
 * flight number and a check icon. Tapping a segment whose status is RR toggles its selection, and
 * the selection is written into that Flight object's flag. Binding reads the flag back, so
 * selections survive row recycling and stay in the passenger list the caller passed in.
 * setPassengers swaps the list and refreshes the rows.
 */
package net.brinetia.fzair.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.bean.Flight;

public class RefundApplyAdapter extends BaseAdapter {

    /**
     * The constructor argument replaces this initial empty list. getCount and every bind read the
     * list directly, so it must not be null.
     */
    private List<AirPassenger> passengers = new ArrayList<>();
    private Activity activity;

    public RefundApplyAdapter(Activity activity, List<AirPassenger> passengers) {
        this.passengers = passengers;
        this.activity = activity;
    }


    /**
     * Replaces the list reference without copying it and redraws. Flags already set through the
     * old list remain on that list's Flight objects.
     */
    public void setPassengers(List<AirPassenger> passengers) {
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
        RefundApplyViewHolder refundApplyViewHolder;
        // Every child view is looked up only once, here, and kept in the holder stored as the
        // row's tag. Recycled rows reuse that holder.
        if (convertView == null) {
            refundApplyViewHolder = new RefundApplyViewHolder();

            convertView = View.inflate(this.activity, R.layout.refund_apply_list_item, null);
            refundApplyViewHolder.quLayout = (RelativeLayout) convertView.findViewById(R.id.ll_qu);
            refundApplyViewHolder.fanLayout = (RelativeLayout) convertView.findViewById(R.id.ll_fan);
            refundApplyViewHolder.quRowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_qu);
            refundApplyViewHolder.fanRowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_fan);
            refundApplyViewHolder.quCheckImage = (ImageView) convertView.findViewById(R.id.img_qu);
            refundApplyViewHolder.fanCheckImage = (ImageView) convertView.findViewById(R.id.img_fan);
            refundApplyViewHolder.quBlueImage = (ImageView) convertView.findViewById(R.id.img_qu_blue);
            refundApplyViewHolder.fanRedImage = (ImageView) convertView.findViewById(R.id.img_fan_red);
            refundApplyViewHolder.divideLine = (TextView) convertView.findViewById(R.id.divide_line);

            refundApplyViewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
            refundApplyViewHolder.quTicketNoText = (TextView) convertView.findViewById(R.id.txt_ticketNo_qu);
            refundApplyViewHolder.fanTicketNoText = (TextView) convertView.findViewById(R.id.txt_ticketNo_fan);
            refundApplyViewHolder.quFlightNoText = (TextView) convertView.findViewById(R.id.txt_flightNo_qu);
            refundApplyViewHolder.fanFlightNoText = (TextView) convertView.findViewById(R.id.txt_flightNo_fan);

            convertView.setTag(refundApplyViewHolder);
        } else {
            refundApplyViewHolder = (RefundApplyViewHolder) convertView.getTag();
        }
        // Passenger type chooses the name suffix and whether the segment rows are shown. INFANT
        // hides the divider and both segment rows. CHILD and every other type show both rows
        // again, which a recycled view needs if an infant row hid them earlier.
        if ("INFANT".equals(passengers.get(position).getPassengerType())) {
            refundApplyViewHolder.divideLine.setVisibility(View.GONE);
            refundApplyViewHolder.quRowLayout.setVisibility(View.GONE);
            refundApplyViewHolder.fanRowLayout.setVisibility(View.GONE);

            refundApplyViewHolder.nameText.setText(passengers.get(position).getName() + "(婴儿)");
        } else if ("CHILD".equals(passengers.get(position).getPassengerType())) {
            refundApplyViewHolder.nameText.setText(passengers.get(position).getName() + "(儿童)");
            refundApplyViewHolder.quRowLayout.setVisibility(View.VISIBLE);
            refundApplyViewHolder.fanRowLayout.setVisibility(View.VISIBLE);
        } else {
            refundApplyViewHolder.nameText.setText(passengers.get(position).getName());
            refundApplyViewHolder.quRowLayout.setVisibility(View.VISIBLE);
            refundApplyViewHolder.fanRowLayout.setVisibility(View.VISIBLE);
        }
        // The first flight is read unconditionally, so every passenger is expected to have at
        // least one flight.
        refundApplyViewHolder.quTicketNoText.setText(passengers.get(position).getFlight().get(0).getTicketNo());
        refundApplyViewHolder.quFlightNoText.setText(passengers.get(position).getFlight().get(0).getFlightNo());
        final Flight quFlight = passengers.get(position).getFlight().get(0);
        // quChecked is refreshed from the flight flag on every bind. Without this, a recycled
        // holder would keep the state of the passenger it showed before.
        refundApplyViewHolder.quChecked = quFlight.isFlag();
        refundApplyViewHolder.quCheckImage.setImageResource(refundApplyViewHolder.quChecked ? R.drawable.icon_checked : R.drawable.icon_check);
        // Checking writes the flag onto the flight object itself. The checked icon state is
        // restored from that flag on every bind.
        refundApplyViewHolder.quLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The status is checked at tap time because the listener is attached even when the
                // check icon is INVISIBLE.
                if (!"RR".equals(quFlight.getStatus())) {
                    return;
                }
                // One tap updates three things together: the icon, the holder's cached flag, and
                // the Flight flag that later binds read. For example, tapping an unchecked RR
                // segment shows icon_checked and sets its flag to true. A second tap restores
                // icon_check and sets the flag to false.
                if (!refundApplyViewHolder.quChecked) {
                    refundApplyViewHolder.quCheckImage.setImageResource(R.drawable.icon_checked);
                    refundApplyViewHolder.quChecked = true;
                    passengers.get(position).getFlight().get(0).setFlag(true);
                } else {
                    refundApplyViewHolder.quChecked = false;
                    refundApplyViewHolder.quCheckImage.setImageResource(R.drawable.icon_check);
                    passengers.get(position).getFlight().get(0).setFlag(false);
                }
            }
        });
        // Only segments with status RR show a check icon. Taps on segments with other statuses are
        // ignored.
        if ("RR".equals(passengers.get(position).getFlight().get(0).getStatus())) {
            refundApplyViewHolder.quCheckImage.setVisibility(View.VISIBLE);
        } else {
            refundApplyViewHolder.quCheckImage.setVisibility(View.INVISIBLE);
        }
        // A passenger with one flight has the whole fan block and the quBlueImage marker hidden.
        // With two or more flights only index 1 is shown as fan, and any further flights are not
        // displayed.
        if (passengers.get(position).getFlight().size() == 1) {
            refundApplyViewHolder.quBlueImage.setVisibility(View.GONE);
            refundApplyViewHolder.fanLayout.setVisibility(View.GONE);
        } else {
            refundApplyViewHolder.fanLayout.setVisibility(View.VISIBLE);
            refundApplyViewHolder.fanTicketNoText.setText(passengers.get(position).getFlight().get(1).getTicketNo());
            refundApplyViewHolder.fanFlightNoText.setText(passengers.get(position).getFlight().get(1).getFlightNo());
            // Follows the same pattern as the qu segment. The state is read from flight 1's flag,
            // written back to it on tap, and only status RR responds.
            final Flight fanFlight = passengers.get(position).getFlight().get(1);
            refundApplyViewHolder.fanChecked = fanFlight.isFlag();
            refundApplyViewHolder.fanCheckImage.setImageResource(refundApplyViewHolder.fanChecked ? R.drawable.icon_checked : R.drawable.icon_check);

            refundApplyViewHolder.fanLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!"RR".equals(fanFlight.getStatus())) {
                        return;
                    }
                    if (!refundApplyViewHolder.fanChecked) {
                        refundApplyViewHolder.fanCheckImage.setImageResource(R.drawable.icon_checked);
                        refundApplyViewHolder.fanChecked = true;
                        passengers.get(position).getFlight().get(1).setFlag(true);
                    } else {
                        refundApplyViewHolder.fanChecked = false;
                        refundApplyViewHolder.fanCheckImage.setImageResource(R.drawable.icon_check);
                        passengers.get(position).getFlight().get(1).setFlag(false);
                    }
                }
            });
            // INVISIBLE rather than GONE keeps the icon's space, so fan rows line up whether or
            // not the segment can be selected.
            if ("RR".equals(passengers.get(position).getFlight().get(1).getStatus())) {
                refundApplyViewHolder.fanCheckImage.setVisibility(View.VISIBLE);
            } else {
                refundApplyViewHolder.fanCheckImage.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views plus the cached checked state of each segment. The click
     * listeners capture this holder, so a tap updates the views the row currently owns.
     */
    class RefundApplyViewHolder {

        /**
         * Mirror the Flight flags for segments 0 and 1 and are reset from those flags on each
         * bind.
         */
        private boolean quChecked = false;
        private boolean fanChecked = false;
        private RelativeLayout quLayout;
        private RelativeLayout fanLayout;
        private RelativeLayout quRowLayout;
        private RelativeLayout fanRowLayout;
        private TextView nameText;
        private TextView quTicketNoText;
        private TextView fanTicketNoText;
        private TextView quFlightNoText;
        private TextView fanFlightNoText;
        ImageView quCheckImage;
        ImageView fanCheckImage;
        ImageView quBlueImage;
        ImageView fanRedImage;
        TextView divideLine;
        TextView placeholderText;
    }
}
