/*
 * Shows a list of ContactPassenger entries. Each row has a name, the entry's mobile value and a
 * select icon drawn from the entry's flag. In mode 1, tapping a row's select area makes that entry
 * the only flagged one and redraws the list. In every mode, the edit area opens
 * CommonContactEditActivity for a result, passing the row's index and entry. The list passed in is
 * kept by reference, so flags set here are seen by the list's owner.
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

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.ContactPassenger;
import net.brinetia.fzair.my.CommonContactEditActivity;

public class ContactPassengerAdapter extends BaseAdapter {
    private List<ContactPassenger> passengers = new ArrayList<ContactPassenger>();
    private Activity activity;
    /**
     * Selection mode. Only the value 1 shows the select area and attaches its single-choice
     * listener.
     */
    private int mode;

    public ContactPassengerAdapter(Activity activity, List<ContactPassenger> passengers, int mode) {
        this.passengers = passengers;
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Swaps in a new list and redraws. Listeners already attached read the field when tapped, so
     * they use the current list.
     */
    public void setPassengers(List<ContactPassenger> passengers) {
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
        // Child views are looked up once per inflated row and cached in its tag. Recycled rows
        // reuse them, so each shown value must be set again on every bind.
        ContactPassengerHolder holder;
        if (convertView == null) {
            holder = new ContactPassengerHolder();
            convertView = View.inflate(activity, R.layout.my_contact_listvie_item, null);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_isSelected);
            holder.certificateNoView = (TextView) convertView.findViewById(R.id.tv_passenger_certificate_num);
            holder.certificateTypeView = (TextView) convertView.findViewById(R.id.tv_passenger_certificate_type);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_passenger_name);
            holder.editLayout= (RelativeLayout) convertView.findViewById(R.id.rr_paseenger_edit_layout);
            holder.selectLayout= (RelativeLayout) convertView.findViewById(R.id.rr_select_layout);
            convertView.setTag(holder);
        }else{
            holder=(ContactPassengerHolder)convertView.getTag();
        }
        // The icon follows the flag in every mode, even when this method does not make the select
        // area visible.
        if(passengers.get(position).isFlag()){
            holder.selectIcon.setBackgroundResource(R.drawable.icon_sel_yes);
        }else{
            holder.selectIcon.setBackgroundResource(R.drawable.icon_sel_no);
        }
        if(mode==1){
            holder.selectLayout.setVisibility(View.VISIBLE);

            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag first leaves exactly one flagged. For example, if entry
                    // 1 is flagged and row 2 is tapped, only entry 2 stays flagged, and
                    // notifyDataSetChanged repaints both icons.
                    for(int i=0;i<passengers.size();i++){
                        passengers.get(i).setFlag(false);
                    }
                    passengers.get(position).setFlag(true);
                    notifyDataSetChanged();
                }
            });
        }

        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity, CommonContactEditActivity.class);
                Bundle bundle=new Bundle();
                // Request code 200 and local_pos let the result handler tell which entry was
                // edited. The cast requires ContactPassenger to be Serializable.
                bundle.putInt("local_pos",position);
                bundle.putSerializable("passenger",(Serializable) passengers.get(position));
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 200);
            }
        });
        holder.nameView.setText(passengers.get(position).getName());
        // The mobile value goes into the certificate-number view, and the certificate-type view is
        // left as it is.
        holder.certificateNoView.setText(passengers.get(position).getMobile());

        return convertView;
    }

    class ContactPassengerHolder{
        ImageView selectIcon;
        TextView nameView;
        TextView certificateNoView;
        TextView certificateTypeView;
        private RelativeLayout editLayout;
        private RelativeLayout selectLayout;
    }
}
