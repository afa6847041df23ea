/*
 * Lists the points earned for each passenger of an order, one row per IntegralBean showing the
 * passenger name and point value.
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

public class IntegralAdapter extends BaseAdapter {
    private Context context;
    private List<OrderDetailBean.IntegralBean> integrals;
    public IntegralAdapter(Context context, List<OrderDetailBean.IntegralBean> integrals) {
        this.context=context;
        this.integrals=integrals;
    }
    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never called for a position.
        return integrals==null?0:integrals.size();
    }

    @Override
    public Object getItem(int i) {
        return integrals.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
       IntegralViewHolder holder;
        // Inflates and caches the row's views only for a fresh row; recycled rows reuse the tagged
        // holder.
        if (view==null){
            holder=new IntegralViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.adapter_integral_item,null);
            holder.nameView=(TextView)view.findViewById(R.id.tv_passenger_name);
            holder.labelView=(TextView)view.findViewById(R.id.tv_integral);
            holder.valueView=(TextView)view.findViewById(R.id.tv_integral_value);
            view.setTag(holder);
        }else {
            holder=(IntegralViewHolder)view.getTag();
        }
        // Name and points are set on every call, so a recycled row shows only the current
        // passenger.
        holder.nameView.setText(integrals.get(i).name);
        holder.valueView.setText(integrals.get(i).point);
        return view;
    }
    class IntegralViewHolder{
        private TextView nameView;
        private TextView labelView;
        private TextView valueView;
    }
}
