/*
 * Renders the followed-flights list with the same row content as the flight-status list, and adds
 * per-row taps. setFlights swaps in a new list and redraws. Each row's outer layout is tagged with
 * its position under R.id.tag_position and given the click listener passed in, so that one
 * listener maps the tapped view back to an index in the current list. The status badge's original
 * colors and background are captured when a row is inflated, so unknown statuses can be reset to
 * them.
 */
package net.brinetia.fzair.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.DynamicFocusFlight;

public class FocusFlightAdapter extends BaseAdapter {

	private Context context;
	private List<DynamicFocusFlight> flights;
	private OnClickListener clickListener;

	public FocusFlightAdapter(Context context, List<DynamicFocusFlight> flights, OnClickListener clickListener) {
		this.context = context;
		this.flights = flights;
		this.clickListener = clickListener;
	}

	/**
	 * Keeps the caller's list reference instead of copying it, so the positions handed to the
	 * click listener index into this same list.
	 */
	public void setFlights(List<DynamicFocusFlight> flights) {
		this.flights = flights;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return flights.size();
	}

	@Override
	public Object getItem(int position) {
		return flights.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FocusFlightViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new FocusFlightViewHolder();
			convertView = View.inflate(context, R.layout.activity_dynamic_focus_flight_item, null);
			viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.lt_focus_item);
			viewHolder.flightNoText = (TextView) convertView.findViewById(R.id.flight_No);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			// Captured right after inflation and before any styling, so they hold the layout's own
			// look; taking them from a recycled view would capture a previous row's status style.
			viewHolder.defaultStatusColors = viewHolder.statusText.getTextColors();
			viewHolder.defaultStatusBackground = viewHolder.statusText.getBackground();
			viewHolder.planOrgText = (TextView) convertView.findViewById(R.id.tv_plan_org);
			viewHolder.planOrgTimeText = (TextView) convertView.findViewById(R.id.tv_plan_org_time);
			viewHolder.actOrgText = (TextView) convertView.findViewById(R.id.tv_act_org);
			viewHolder.actOrgTimeText = (TextView) convertView.findViewById(R.id.tv_act_org_time);
			viewHolder.orgAirportText = (TextView) convertView.findViewById(R.id.tv_org_airport);
			viewHolder.planDstText = (TextView) convertView.findViewById(R.id.tv_plan_dst);
			viewHolder.planDstTimeText = (TextView) convertView.findViewById(R.id.tv_plan_dst_time);
			viewHolder.actDstText = (TextView) convertView.findViewById(R.id.tv_act_dst);
			viewHolder.actDstTimeText = (TextView) convertView.findViewById(R.id.tv_act_dst_time);
			viewHolder.dstAirportText = (TextView) convertView.findViewById(R.id.tv_dst_airport);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FocusFlightViewHolder) convertView.getTag();
		}

		// A yyyy-MM-dd date becomes MM/dd and is shown only before the actual departure and
		// arrival times.
		String s = flights.get(position).getFlightDate().replace("-", "/");
		String date = s.substring(5);

		viewHolder.orgAirportText.setText(flights.get(position).getOrgAirport());
		viewHolder.dstAirportText.setText(flights.get(position).getDstAirport());
		viewHolder.flightNoText.setText(flights.get(position).getFlightNo());
		viewHolder.planOrgTimeText.setText(flights.get(position).getScheduledDepartureTime());
		viewHolder.actOrgTimeText.setText(date + " " + flights.get(position).getActualDepartureTime());
		viewHolder.planDstTimeText.setText(flights.get(position).getScheduledArriveTime());
		viewHolder.actDstTimeText.setText(date + " " + flights.get(position).getActualArriveTime());
		// The status is trimmed for matching but shown as received; a null status would throw at
		// trim.
		String status = flights.get(position).getStatus();
		// Only these four statuses get a style; any other status gets the layout's original colors.
		if (status.trim().equals("计划")) {
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.red_text));
			viewHolder.statusText.setBackgroundResource(R.drawable.bg_stroke_cornor_red);
		} else if (status.trim().equals("到达")) {
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.statusText.setBackgroundResource(R.drawable.bg_cornor_green);
		} else if (status.trim().equals("取消")) {
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.statusText.setBackgroundResource(R.drawable.bg_solid_corner_red_2);
		} else if (status.trim().equals("起飞")) {
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.text_dark_blue));
			viewHolder.statusText.setBackgroundResource(R.drawable.bg_stroke_cornor_blue);
		} else {
			// Restores the captured defaults so a recycled row that last showed one of the four
			// styled statuses does not keep that style.
			viewHolder.statusText.setTextColor(viewHolder.defaultStatusColors);
			viewHolder.statusText.setBackgroundDrawable(viewHolder.defaultStatusBackground);
		}
		viewHolder.statusText.setText(status);

		// The tag is an Integer position, rewritten on every bind. It sits on itemLayout rather
		// than the row root, so the listener must read it from the clicked layout.
		viewHolder.itemLayout.setTag(R.id.tag_position, position);
		viewHolder.itemLayout.setOnClickListener(clickListener);

		return convertView;
	}

	/**
	 * Caches a row's child views plus the badge's original colors and background, captured once
	 * per inflated row.
	 */
	class FocusFlightViewHolder {
		private LinearLayout itemLayout;
		private TextView flightNoText;
		private TextView statusText;
		private ColorStateList defaultStatusColors;
		private Drawable defaultStatusBackground;
		private TextView planOrgText;
		private TextView planOrgTimeText;
		private TextView actOrgText;
		private TextView actOrgTimeText;
		private TextView orgAirportText;
		private TextView planDstText;
		private TextView planDstTimeText;
		private TextView actDstText;
		private TextView actDstTimeText;
		private TextView dstAirportText;
	}

}
