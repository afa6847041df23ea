/*
 * Lists at most five frequent routes, each row showing its departure and arrival city. Every row
 * carries its CommonRoute under the R.id.tag_position tag and shares the one click listener passed
 * in. That listener finds the tapped route by reading the tag from the view it receives.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.CommonRouteBean.CommonRoute;

/**
 * 常用航线列表Adapter
 */
public class CommonRouteAdapter extends BaseAdapter {
	private Context context;
	private List<CommonRoute> routes;
	/** 航线的点击事件 */
	private OnClickListener clickListener;

	public CommonRouteAdapter(Context context, List<CommonRoute> routes, OnClickListener clickListener) {
		this.context = context;
		this.routes = routes;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and longer lists are cut to the first five; e.g. eight
		// routes give a count of 5.
		int length = routes == null ? 0 : routes.size();
		return length >= 5 ? 5 : length;
	}

	@Override
	public Object getItem(int position) {
		return routes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new RouteViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_common_route, parent, false);
			viewHolder.depCityText = (TextView) convertView.findViewById(R.id.tv_dep_city);
			viewHolder.arrCityText = (TextView) convertView.findViewById(R.id.tv_arr_city);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RouteViewHolder) convertView.getTag();
		}
		CommonRoute route = routes.get(position);
		viewHolder.depCityText.setText(route.depCity);
		viewHolder.arrCityText.setText(route.arrCity);

		// The tag holds the route object, not an index, and is rewritten on every bind so a
		// recycled row reports its current route.
		convertView.setTag(R.id.tag_position, route);
		convertView.setOnClickListener(clickListener);

		return convertView;
	}

	private class RouteViewHolder {
		private TextView depCityText;
		private TextView arrCityText;
	}
}
