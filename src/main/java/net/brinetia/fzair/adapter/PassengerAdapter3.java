/*
 * Shows the passengers entered for an order, one row each with name, certificate number and phone,
 * and lets the user delete a row after confirming in a CustomDialog. Type "INFANT" hides the phone
 * row and tags the name "(婴儿)", "CHILD" tags it "(儿童)", and other types show the plain name. A
 * confirmed delete removes the entry from the list object handed to the adapter, redraws, calls
 * the optional PassengerRemovedListener and then passes the shortened list to the
 * PassengersChangeListener.
 */
package net.brinetia.fzair.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.custom.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.AirPassenger;

public class PassengerAdapter3 extends BaseAdapter {

    private Context context;
    private PassengerRemovedListener removedListener;
    private PassengersChangeListener changeListener;
    /**
     * Replaced by the constructor's argument; deletions modify whichever list was passed in.
     */
    private List<AirPassenger> passengers = new ArrayList<>();

    /**
     * changeListener is called on every confirmed delete without a null check, so it must be
     * supplied; removedListener is optional and set separately.
     */
    public PassengerAdapter3(Context context, List<AirPassenger> passengers, PassengersChangeListener changeListener) {
        this.context = context;
        this.passengers = passengers;
        this.changeListener = changeListener;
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
        PassengerViewHolder holder;
        if (convertView == null) {
            holder = new PassengerViewHolder();
            convertView = View.inflate(context, R.layout.activity_air_fill_order_contact_list_item, null);
            holder.divideLine = convertView.findViewById(R.id.divide_line);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_user);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_passenger_name);
            holder.certificateView = (TextView) convertView.findViewById(R.id.tv_certificate_No);
            holder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.lt_telephone_no);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_telephone_no);
            convertView.setTag(holder);
        } else {
            holder = (PassengerViewHolder) convertView.getTag();
        }
        final AirPassenger passenger = passengers.get(position);
        holder.certificateView.setText(passenger.getCertificateNo());
        // An empty or null number is written as "" so a recycled row doesn't keep the previous
        // passenger's phone.
        if (TextUtils.isEmpty(passenger.getTelephoneNo())) {
            holder.phoneView.setText("");
        } else {
            holder.phoneView.setText(passenger.getTelephoneNo());
        }
        // The passenger type must be non-null. Every branch sets the phone row's visibility
        // because recycled rows keep their last state.
        if (passengers.get(position).getPassengerType().equals("INFANT")) {
            holder.phoneLayout.setVisibility(View.GONE);
            holder.nameView.setText(passenger.getName() + "(婴儿)");
        } else if (passengers.get(position).getPassengerType().equals("CHILD")) {
            holder.phoneLayout.setVisibility(View.VISIBLE);
            holder.nameView.setText(passenger.getName() + "(儿童)");
        } else {
            holder.phoneLayout.setVisibility(View.VISIBLE);
            holder.nameView.setText(passenger.getName());
        }
        // 删除
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so the adapter must be constructed with an
                // Activity.
                final CustomDialog dialog = new CustomDialog(((Activity) context), R.layout.layout_del_passenger, R.style.normal_theme_dialog);
                TextView tv_del_passenger = (TextView) dialog.findViewById(R.id.tv_del_passenger);
                TextView tv_sure = (TextView) dialog.findViewById(R.id.tv_sure);
                TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
                tv_del_passenger.setText("是否删除乘机人 : " + passengers.get(position).getName());
                dialog.show();
                // Confirm order: remove the entry, redraw through setPassengers with the same
                // list, fire the optional removal callback, hand the updated list to
                // changeListener, then close the dialog.
                tv_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when the row was bound.
                        passengers.remove(position);
                        // Passing the same list back only reassigns the field and calls
                        // notifyDataSetChanged.
                        PassengerAdapter3.this.setPassengers(passengers);
                        if (removedListener != null) {
                            removedListener.onPassengerRemoved();
                        }
                        changeListener.onPassengersChanged(passengers);
                        dialog.dismiss();
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        return convertView;
    }

    public PassengerRemovedListener getRemovedListener() {
        return removedListener;
    }

    public void setRemovedListener(PassengerRemovedListener removedListener) {
        this.removedListener = removedListener;
    }

    public interface PassengerRemovedListener {
        public void onPassengerRemoved();
    }

    public interface PassengersChangeListener {
        public void onPassengersChanged(List<AirPassenger> passengers);
    }

    /**
     * Child views of one passenger row, cached on the row's tag.
     */
    class PassengerViewHolder {

        View divideLine;
        private ImageView deleteIcon;
        private TextView nameView;
        private TextView certificateView;
        private LinearLayout phoneLayout;
        private TextView phoneView;

    }
}
