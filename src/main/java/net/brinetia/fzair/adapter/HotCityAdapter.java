/*
 * Fills a grid with city names from a CityInfo list, one text cell per city, and reuses recycled
 * cells through a holder kept in the view tag.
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
import net.brinetia.fzair.bean.CityInfo;

public class HotCityAdapter extends BaseAdapter {
	private Context context;
	private List<CityInfo> cities;

	public HotCityAdapter(Context context, List<CityInfo> cities) {
		this.context = context;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, and getCity then returns null instead of throwing.
		return cities == null ? 0 : cities.size();
	}

	@Override
	public Object getItem(int position) {
		return getCity(position);
	}

	public CityInfo getCity(int position) {
		return cities == null ? null : cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotCityViewHolder viewHolder;
		if (convertView == null) {
			// Inflating against the parent without attaching lets the grid's layout params apply
			// to the cell.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hot_city_gridview, parent, false);
			viewHolder = new HotCityViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_hot_city_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HotCityViewHolder) convertView.getTag();
		}

		// Every call sets the name, so a recycled cell shows the city for its new position.
		viewHolder.nameView.setText(cities.get(position).getCityName());
		return convertView;
	}

	public static class HotCityViewHolder {
		TextView nameView;
	}
}
