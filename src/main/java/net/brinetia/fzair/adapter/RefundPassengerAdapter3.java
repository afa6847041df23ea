/*
 * Binds AirPassenger entries to refund-page rows and lets the user tick the passengers to refund.
 * With select mode off, rows show a number. With it on, an RR row shows a checkbox, an XX row
 * shows a grey box, and infants get no box. A click flips the holder's selected state and writes
 * it into the passenger's flag, so the caller reads the choice back from the same objects it
 * passed in. Whether the ticket number shows, and the refunded label, follow the status and ticket
 * status strings as given.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.constant.AppConstants;
import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.AirPassenger;

public class RefundPassengerAdapter3 extends BaseAdapter {
	private List<AirPassenger> passengers;
	private Context context;
	/**
	 * Off by default. Only while it is true can the click handler below select a row.
	 */
	private boolean selectMode = false;

	/**
	 * Rebinds every row so the boxes appear or vanish together.
	 */
	public void setSelectMode(boolean b) {
		this.selectMode = b;
		notifyDataSetChanged();
	}

	/**
	 * Same reference as the caller's list, so selections written through setFlag land in the
	 * caller's objects.
	 */
	public void setPassengers(List<AirPassenger> passengers) {
		this.passengers = passengers;
		notifyDataSetChanged();
	}

	public RefundPassengerAdapter3(Context context, List<AirPassenger> passengers) {
		this.passengers = passengers;
		this.context = context;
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
		RefundPassengerViewHolder refundPassengerViewHolder;
		if (convertView == null) {
			refundPassengerViewHolder = new RefundPassengerViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_refund_passenger_list_item, parent,
					false);
			refundPassengerViewHolder.selectItemLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_select_item);
			refundPassengerViewHolder.ticketNoLayout = (LinearLayout) convertView.findViewById(R.id.ll_ticket_No);
			refundPassengerViewHolder.titleNameView = (TextView) convertView.findViewById(R.id.tv_title_name);
			refundPassengerViewHolder.titleTicketNoView = (TextView) convertView.findViewById(R.id.tv_title_ticket_No);
			refundPassengerViewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_isSelected);
			refundPassengerViewHolder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			refundPassengerViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			refundPassengerViewHolder.certTypeView = (TextView) convertView.findViewById(R.id.tv_certificate_type);
			refundPassengerViewHolder.certNoView = (TextView) convertView.findViewById(R.id.tv_certificate_No);
			refundPassengerViewHolder.ticketNoView = (TextView) convertView.findViewById(R.id.tv_ticket_No);
			refundPassengerViewHolder.hasRefundView = (TextView) convertView.findViewById(R.id.tv_has_refund);
			refundPassengerViewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(refundPassengerViewHolder);
		} else {
			refundPassengerViewHolder = (RefundPassengerViewHolder) convertView.getTag();
		}
		// A single passenger is never numbered.
		if (passengers.size() == 1) {
			refundPassengerViewHolder.numView.setVisibility(View.GONE);
		} else {
			if (passengers.get(position).getPassengerType().equals("INFANT")) {
				refundPassengerViewHolder.numView.setVisibility(View.INVISIBLE);
			} else {
				refundPassengerViewHolder.numView.setVisibility(View.VISIBLE);
			}
			// Set when any passenger in the whole list is an infant, not only rows before this
			// one.
			boolean flag = false;
			for (int i = 0; i < passengers.size(); i++) {
				if (passengers.get(i).getPassengerType().equals("INFANT")) {
					flag = true;
				}
			}
			// With an infant present, position 0 shows 1 and each later row shows its position, so
			// adult, infant, adult gives 1, 1 (hidden) and 2. With no infant, each row shows
			// position plus one.
			if (flag) {
				if (position == 0) {
					refundPassengerViewHolder.numView.setText("1");
				} else {
					refundPassengerViewHolder.numView.setText(position +""  );
				}
			} else {
				refundPassengerViewHolder.numView.setText(position + 1 + "");
			}

		}
		// Reloaded from the passenger on every bind, so a recycled holder does not keep another
		// row's state.
		refundPassengerViewHolder.selected = passengers.get(position).isFlag();
		if (selectMode) {
			// An RR row shows the checked or unchecked box for its own passenger.
			if ("RR".equals(passengers.get(position).getStatus())) {
				refundPassengerViewHolder.selectIcon.setVisibility(View.VISIBLE);
				refundPassengerViewHolder.selectIcon.setBackgroundResource(refundPassengerViewHolder.selected
						? R.drawable.icon_agreement_checked : R.drawable.icon_agreement_check);
			} else if ("XX".equals(passengers.get(position).getStatus())) {
				refundPassengerViewHolder.selectIcon.setVisibility(View.VISIBLE);
				refundPassengerViewHolder.selectIcon.setBackgroundResource(R.drawable.refund_nochoose_gray);
			}
			// Infants get no box even with status RR, and the click handler likewise refuses to
			// select them.
			if (passengers.get(position).getPassengerType().equals("INFANT")) {
				refundPassengerViewHolder.selectIcon.setVisibility(View.INVISIBLE);
			}
			// In select mode the number is hidden and the box takes its place.
			refundPassengerViewHolder.numView.setVisibility(View.GONE);
		} else {
			refundPassengerViewHolder.selectIcon.setVisibility(View.GONE);
		}
		refundPassengerViewHolder.certTypeView
				.setText(AppConstants.CERT_SHORT_CODE_TO_NAME.get(passengers.get(position).getCertificateType()));
		refundPassengerViewHolder.certNoView.setText(passengers.get(position).getCertificateNo());
		// HK hides both the ticket number and the box, overriding what the select-mode branch set
		// above.
		if ("HK".equals(passengers.get(position).getStatus())) {
			refundPassengerViewHolder.ticketNoLayout.setVisibility(View.GONE);
			refundPassengerViewHolder.selectIcon.setVisibility(View.GONE);
		} else if ("XX".equals(passengers.get(position).getStatus())) {
			// An XX row shows its ticket number only when the number is neither null nor empty.
			if (passengers.get(position).getTicketNo() == null || (passengers.get(position).getTicketNo()).equals("")) {
				refundPassengerViewHolder.ticketNoLayout.setVisibility(View.GONE);
			} else {
				refundPassengerViewHolder.ticketNoLayout.setVisibility(View.VISIBLE);
				refundPassengerViewHolder.ticketNoView.setText(passengers.get(position).getTicketNo());
			}
		} else {
			refundPassengerViewHolder.ticketNoLayout.setVisibility(View.VISIBLE);
			refundPassengerViewHolder.ticketNoView.setText(passengers.get(position).getTicketNo());
		}
		if ("REFUNDED".equals(passengers.get(position).getTicketStatus())) {
			refundPassengerViewHolder.statusView.setText("已退票");
		} else {
			// Cleared explicitly because the row may be recycled from a refunded passenger's row.
			refundPassengerViewHolder.statusView.setText("");
		}
		if (passengers.get(position).getPassengerType().equals("INFANT")) {
			refundPassengerViewHolder.nameView.setText(passengers.get(position).getName() + "(婴儿)");
		} else if (passengers.get(position).getPassengerType().equals("CHILD")) {
			refundPassengerViewHolder.nameView.setText(passengers.get(position).getName() + "(儿童)");
		} else {
			refundPassengerViewHolder.nameView.setText(passengers.get(position).getName());
		}
		// The anonymous listener needs a final reference to the holder.
		final RefundPassengerViewHolder finalHolder = refundPassengerViewHolder;
		// A new listener is set on every bind and replaces the one from the row's earlier
		// position, so the captured position and holder always match the row now shown.
		refundPassengerViewHolder.selectItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deselecting works in any mode. Selecting needs select mode, an RR status and a
				// non-infant passenger. The holder's selected state is refreshed from the bound
				// passenger on every bind.
				if (finalHolder.selected) {
					finalHolder.selected = false;
					finalHolder.selectIcon.setBackgroundResource(R.drawable.icon_agreement_check);
					passengers.get(position).setFlag(false);
				} else if (selectMode && "RR".equals(passengers.get(position).getStatus())
						&& !passengers.get(position).getPassengerType().equals("INFANT")) {
					finalHolder.selectIcon.setBackgroundResource(R.drawable.icon_agreement_checked);
					finalHolder.selected = true;
					passengers.get(position).setFlag(true);
				}
			}
		});
		return convertView;
	}

	class RefundPassengerViewHolder {
		private LinearLayout selectItemLayout;
		private LinearLayout ticketNoLayout;
		public TextView titleNameView;
		public TextView titleTicketNoView;
		public TextView nameView;
		public TextView certTypeView;
		public TextView certNoView;
		public TextView ticketNoView;
		public TextView hasRefundView;
		public TextView statusView;
		public TextView numView;
		ImageView selectIcon;
		/**
		 * Mirrors the bound passenger's flag and is toggled by clicks.
		 */
		private boolean selected = false;

	}
}
