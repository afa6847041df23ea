/*
 * Draws a seat map as a grid in which each cell shows an icon chosen from the seat's status, and
 * the first cell of each row also shows the row number. A seat with status ENABLED is tappable. A
 * tap reports the seat to the OnSeatClickListener and then, through updateSeats, makes it the
 * selected position and redraws. As getView binds each seat, it sets that SeatInfo's flag to true
 * only when the seat is at selectedPosition, and that flag picks the selected icon.
 */
package net.brinetia.fzair.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.SeatInfo;

/**
 * 座位列表适配器
 */
public class SeatAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Seats per grid row; it must be non-zero because getView takes the position modulo it.
	 */
	private int columns;
	/**
	 * -1 means no seat is selected, since no position equals it.
	 */
	private int selectedPosition = -1;
	private ArrayList<SeatInfo> seats = new ArrayList<SeatInfo>();
	private OnSeatClickListener seatClickListener;

	public SeatAdapter(Context context, OnSeatClickListener seatClickListener, ArrayList<SeatInfo> seats, int columns) {
		this.context = context;
		this.seats = seats;
		this.columns = columns;
		this.seatClickListener = seatClickListener;
	}

	/**
	 * Replaces the list and the selection, then redraws; the tap handler passes the same list
	 * back, so there only the selection changes.
	 */
	public void updateSeats(ArrayList<SeatInfo> seats, int position) {
		this.seats = seats;
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return seats.size();
	}

	@Override
	public Object getItem(int position) {
		return seats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class SeatViewHolder {
		TextView label;// 座位号
		LinearLayout seatBox, container;// 座位容器
		ImageView seatIcon;// 座位状态图片
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SeatViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new SeatViewHolder();
			convertView = View.inflate(context, R.layout.activity_air_checkin_seat_item, null);
			viewHolder.label = (TextView) convertView.findViewById(R.id.tv_label);
			viewHolder.seatIcon = (ImageView) convertView.findViewById(R.id.iv_seat);
			viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_layout);
			viewHolder.seatBox = (LinearLayout) convertView.findViewById(R.id.lt_seat);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SeatViewHolder) convertView.getTag();
		}
		// The first cell of each row shows the seat number with its letters removed, e.g. "12A"
		// gives "12"; with 6 columns that is positions 0, 6, 12 and so on. Other cells hide the
		// label but keep its space.
		if (position % columns == 0) {
			viewHolder.label.setVisibility(View.VISIBLE);
			viewHolder.label.setText(seats.get(position).getSeatNo().replaceAll("[a-zA-Z]", ""));

		} else {
			viewHolder.label.setVisibility(View.INVISIBLE);
		}
		// Status "=" hides the cell entirely and makes it untappable; none of the later status
		// branches match "=", so the cell stays hidden.
		if ("=".equals(seats.get(position).getStatus())) {
			viewHolder.container.setClickable(false);
			viewHolder.container.setVisibility(View.GONE);
		} else {
			viewHolder.container.setClickable(true);
			viewHolder.container.setVisibility(View.VISIBLE);
		}
		// 更换座位flag默认为false
		if (selectedPosition != position) {
			seats.get(position).setFlag(false);
		} else {
			seats.get(position).setFlag(true);
		}
		// 更换后可选的座位
		if ("ENABLED".equals(seats.get(position).getStatus())) {
			viewHolder.container.setClickable(true);
			viewHolder.container.setVisibility(View.VISIBLE);
			viewHolder.seatIcon.setBackgroundResource(R.drawable.icon_kexuan);
			// 可选的座位选择时，点击事件
			viewHolder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is told first, then the selection moves to this seat. The
					// listener is not null-checked, so it must be set for any seat that can be
					// tapped.
					seatClickListener.onSeatSelected(seats.get(position));
					updateSeats(seats, position);
				}
			});
			// 不可选的座位样式
		} else if ("SELECTED".equals(seats.get(position).getStatus())) {
			viewHolder.container.setClickable(false);
			viewHolder.container.setVisibility(View.VISIBLE);
			viewHolder.seatIcon.setBackgroundResource(R.drawable.icon_yizhan);
		} else if ("DISABLED".equals(seats.get(position).getStatus()) || "X".equals(seats.get(position).getStatus())) {
			viewHolder.container.setClickable(false);
			viewHolder.container.setVisibility(View.VISIBLE);
			viewHolder.seatIcon.setBackgroundResource(R.drawable.icon_buke);
		} else if ("E".equals(seats.get(position).getStatus())) {
			viewHolder.container.setClickable(false);
			viewHolder.container.setVisibility(View.VISIBLE);
			viewHolder.seatIcon.setBackgroundResource(R.drawable.icon_buke);
		}
		// 选中更换后的座位
		if ("ENABLED".equals(seats.get(position).getStatus()) && seats.get(position).isFlag()) {
			// Runs after the status branches, so on the one flagged seat the selected icon
			// replaces the plain available icon.
			viewHolder.container.setClickable(true);
			viewHolder.container.setVisibility(View.VISIBLE);
			viewHolder.seatIcon.setBackgroundResource(R.drawable.icon_xuanzhong);
		}
		return convertView;
	}

	/**
	 * Receives the seat that was tapped; only ENABLED seats get a tap handler.
	 */
	public interface OnSeatClickListener {
		void onSeatSelected(SeatInfo seat);
	}

}
