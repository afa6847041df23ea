/*
 * Binds a list of CheckInCityBean entries to list rows, each row showing a city name and its
 * manageTime text. Inflated rows are reused through a CityViewHolder kept in the row's tag.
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
import net.brinetia.fzair.bean.CheckInCityBean;

public class CheckInCityAdapter extends BaseAdapter {
    private Context context;
    private List<CheckInCityBean> cities;
    private LayoutInflater inflater;

    public CheckInCityAdapter(Context context,List<CheckInCityBean> cities) {
        this.context = context;
        this.cities = cities;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list stays empty instead of throwing; getItem
        // and getView still expect a real list.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        // The holder is built only when a row is first inflated. Recycled rows get it back from
        // the tag, so findViewById runs once per row view.
        if(convertView==null){
            // The row is inflated with a null parent, so the layout params on the layout's root
            // element are not applied.
            convertView=inflater.inflate(R.layout.layout_checkin_city_item, null);
            holder=new CityViewHolder();
            holder.cityNameView =(TextView)convertView.findViewById(R.id.tv_city_name);
            holder.manageTimeView=(TextView)convertView.findViewById(R.id.tv_manage_time);
            convertView.setTag(holder);
        }else{
            holder=(CityViewHolder)convertView.getTag();
        }
       holder.cityNameView.setText(cities.get(position).cityName);
       holder.manageTimeView.setText(cities.get(position).manageTime);
        return convertView;
    }

    private class CityViewHolder{
        private TextView cityNameView;
        private TextView manageTimeView;
    }
}
