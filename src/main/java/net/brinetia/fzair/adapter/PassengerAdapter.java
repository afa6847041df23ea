/*
 * Lists AirPassenger entries with name, certificate number and a certificate-type name looked up
 * in AppConstants.CERT_SHORT_CODE_TO_NAME. In mode 1, each row's select area toggles that
 * passenger's flag on its own, so several can be chosen. The icon is flipped in place without
 * redrawing the list. The edit area opens PassengerEditActivity for a result, passing the row
 * index, flight date and passenger. Flags are written into the list passed in, so the caller reads
 * choices from its own list.
 */
package net.brinetia.fzair.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.constant.AppConstants;
import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.my.PassengerEditActivity;

public class PassengerAdapter extends BaseAdapter {
    private List<AirPassenger> passengers = new ArrayList<AirPassenger>();
    private Activity activity;
    private int mode;
    /**
     * Forwarded unchanged to the edit screen under FLIGHT_DATE, and not read anywhere else in this
     * class.
     */
    private String flightDate;

    public PassengerAdapter(Activity activity, List<AirPassenger> passengers, int mode, String flightDate) {
        this.passengers = passengers;
        this.activity = activity;
        this.mode = mode;
        this.flightDate = flightDate;
    }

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
        PassengerHolder holder;
        if (convertView == null) {
            holder = new PassengerHolder();
            convertView = View.inflate(activity, R.layout.my_passenger_listview_item, null);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_isSelected);
            holder.certificateNoView = (TextView) convertView.findViewById(R.id.tv_passenger_certificate_num);
            holder.certificateTypeView = (TextView) convertView.findViewById(R.id.tv_passenger_certificate_type);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_passenger_name);
            holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rr_paseenger_edit_layout);
            holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.rr_select_layout);
            convertView.setTag(holder);
        } else {
            holder = (PassengerHolder) convertView.getTag();
        }

        // Outside mode 1, the select area's visibility, icon and listener are not touched here, so
        // they keep what the layout or an earlier bind set.
        if (mode == 1) {
            holder.selectLayout.setVisibility(View.VISIBLE);
            if (passengers.get(position).isFlag()) {
                // holder.selected mirrors the bound passenger's flag, so the click handler can
                // toggle without reading the list first.
                holder.selected = true;
                holder.selectIcon.setBackgroundResource(R.drawable.icon_sel_yes);
            } else {
                holder.selected = false;
                holder.selectIcon.setBackgroundResource(R.drawable.icon_sel_no);
            }

            // The listener needs a final reference. The holder travels with the recycled view, and
            // the listener is set again with the new position on each bind.
            final PassengerHolder finalHolder = holder;
            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is a toggle, not a single choice: tapping a chosen row unchecks it and
                    // other rows keep their flags. Icon and flag change together, so a later
                    // redraw shows the same state.
                    if (!finalHolder.selected) {
                        finalHolder.selectIcon.setBackgroundResource(R.drawable.icon_sel_yes);
                        finalHolder.selected=true;
                        passengers.get(position).setFlag(true);
                    }else{
                        finalHolder.selected=false;
                        finalHolder.selectIcon.setBackgroundResource(R.drawable.icon_sel_no);
                        passengers.get(position).setFlag(false);
                    }
                }
            });
        }

        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PassengerEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("local_pos", position);
                bundle.putString("FLIGHT_DATE", flightDate);
                // Request code 200 with local_pos lets the caller match the result to this entry.
                // The cast requires AirPassenger to be Serializable.
                bundle.putSerializable("passenger", (Serializable) passengers.get(position));
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 200);
            }
        });
        holder.nameView.setText(passengers.get(position).getName());
        holder.certificateNoView.setText(passengers.get(position).getCertificateNo());
        // A certificate type missing from the map yields null, which TextView shows as empty text.
        holder.certificateTypeView.setText(AppConstants.CERT_SHORT_CODE_TO_NAME.get(passengers.get(position).getCertificateType()));

        return convertView;
    }

    class PassengerHolder {
        ImageView selectIcon;
        TextView nameView;
        TextView certificateNoView;
        TextView certificateTypeView;
        private RelativeLayout editLayout;
        private RelativeLayout selectLayout;
        private boolean selected = false;
    }
}
