/*
 * Binds the passengers of one change segment to rows with name, certificate number, ticket number
 * and a ticket status label. All ticket data comes from each passenger's first
 * fltChangePassengerSegments entry. In selectable mode, a row whose ticket is OPEN_FOR_USE shows a
 * check icon. Tapping it toggles the passenger in checkedPassengers and calls the listener's
 * onPassengerChecked or onPassengerUnchecked. Outside selectable mode the icon is hidden and a
 * 1-based row number is shown instead.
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.OrderDetailBean;

public class RefundPassengerAdapter2 extends BaseAdapter {
	private Context context;
	private List<OrderDetailBean.PassengerSet> passengers;
	/**
	 * Written onto every passenger as its row is bound, so passengers handed to the listener carry
	 * the index of the change record they came from.
	 */
	private int segmentIndex;
	private boolean selectable = false;
	private RefundPassengerAdapter.OnPassengerSelectListener listener;
	/**
	 * Checked state is kept per passenger, not per row view. Membership relies on PassengerSet's
	 * equals and hashCode, and the set lives only as long as this adapter instance.
	 */
	private Set<OrderDetailBean.PassengerSet> checkedPassengers = new HashSet<OrderDetailBean.PassengerSet>();

	public RefundPassengerAdapter2(Context context,
			List<OrderDetailBean.PassengerSet> data,
			int segmentIndex,
			RefundPassengerAdapter.OnPassengerSelectListener listener) {
		this.passengers = data;
		this.context = context;
		this.segmentIndex = segmentIndex;
		this.listener = listener;
	}

	/**
	 * notifyDataSetChanged rebinds all rows so the check icons and row numbers switch mode at
	 * once.
	 */
	public void setSelectable(boolean flag) {
		selectable = flag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The passenger list must not be null, since its size is read directly.
		return passengers.size();
	}

	@Override
	public Object getItem(int arg0) {
		return passengers.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PassengerViewHolder holder = null;

		final PassengerViewHolder capturedHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_refund_passenger_list_item, parent,
					false);

			holder = new PassengerViewHolder();
			holder.selectItemLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_select_item);
			holder.ticketNoLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_ticket_No);

			holder.titleNameView = (TextView) convertView
					.findViewById(R.id.tv_title_name);
			holder.titleTicketNoView = (TextView) convertView
					.findViewById(R.id.tv_title_ticket_No);
			holder.ticketStatusView = (TextView) convertView
					.findViewById(R.id.tv_ticket_status);

			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.certTypeView = (TextView) convertView
					.findViewById(R.id.tv_certificate_type);
			holder.certNoView = (TextView) convertView
					.findViewById(R.id.tv_certificate_No);
			holder.ticketNoView = (TextView) convertView
					.findViewById(R.id.tv_ticket_No);
			holder.hasRefundView = (TextView) convertView
					.findViewById(R.id.tv_has_refund);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.lineView = convertView.findViewById(R.id.line);
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.iv_isSelected);
			
			holder.mobileLayout = (LinearLayout)convertView.findViewById(R.id.lt_mobile);
			convertView.setTag(holder);
		} else {
			holder = (PassengerViewHolder) convertView.getTag();
		}
		
		capturedHolder = holder;

		final OrderDetailBean.PassengerSet passenger = passengers.get(position);
		// Mutates the shared passenger object itself, not a copy held by the adapter.
		passenger.segment = segmentIndex;

		// The old click handler is cleared first, so a recycled row never keeps a toggle meant for
		// another passenger. Only a selectable row with an OPEN_FOR_USE ticket gets a new one
		// below.
		holder.selectItemLayout.setOnClickListener(null);
		if (selectable) {
			// Only the first segment entry is consulted, so every passenger needs a non-empty
			// fltChangePassengerSegments. A null ticket status hides the icon, the same as any
			// status other than OPEN_FOR_USE.
			if (passenger.fltChangePassengerSegments.get(0).ticketStatus != null) {
				if (passenger.fltChangePassengerSegments.get(0).ticketStatus
						.equals("OPEN_FOR_USE")) {
					holder.checkIcon.setVisibility(View.VISIBLE);
					// The holder is shared by whichever passenger the recycled row shows. Its
					// checked flag and icon are therefore reloaded from the set on every bind.
					holder.checked = checkedPassengers.contains(passenger);
					holder.checkIcon.setBackgroundResource(holder.checked
							? R.drawable.icon_agreement_checked
							: R.drawable.icon_agreement_check);

					//添加点击事件
					holder.selectItemLayout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									// The checked state is kept per passenger in the adapter and
									// restored on every bind. A listener is required here.
									if (capturedHolder.checked) {
										capturedHolder.checkIcon
												.setBackgroundResource(R.drawable.icon_agreement_check);
										capturedHolder.checked = false;
										checkedPassengers.remove(passenger);
										listener.onPassengerUnchecked(passenger);
									} else {
										capturedHolder.checkIcon
												.setBackgroundResource(R.drawable.icon_agreement_checked);
										capturedHolder.checked = true;
										checkedPassengers.add(passenger);
										listener.onPassengerChecked(passenger);
									}
								}
							});
				} else {
					holder.checkIcon.setVisibility(View.GONE);
				}
			} else {
				holder.checkIcon.setVisibility(View.GONE);
			}
			
			// The row number is hidden for every row in selectable mode, even rows that show no
			// check icon.
			holder.numView.setVisibility(View.GONE);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
			holder.numView.setVisibility(View.VISIBLE);
		}
		
		// The mobile row is hidden for every passenger.
		holder.mobileLayout.setVisibility(View.GONE);
		holder.nameView.setText(passenger.name);
		holder.certNoView.setText(passenger.certificateNo);
		holder.ticketNoView
				.setText(passenger.fltChangePassengerSegments.get(0).ticketNo);
		holder.ticketStatusView.setText(ticketStatusText(passenger.fltChangePassengerSegments.get(0).ticketStatus));
		// Row numbers are 1-based: position 0 shows "1".
		holder.numView.setText("" + (position + 1));
		return convertView;
	}

	/**
	 * Null or any unrecognised status falls through to the not-issued label.
	 */
	private String ticketStatusText(String status) {
		if ("OPEN_FOR_USE".equals(status)) {
			return "已出票";
		} else if ("REFUNDED".equals(status)) {
			return "已退票";
		} else if ("SUSPENDED".equals(status)) {
			return "挂起";
		} else {
			return "未出票";
		}
	}

	class PassengerViewHolder {
		private LinearLayout selectItemLayout; // 选择乘机人
		private LinearLayout ticketNoLayout; // 票号

		private TextView titleNameView; // 标题姓名
		private TextView titleTicketNoView; // 标题票号
		private TextView ticketStatusView; // 出票状态

		public TextView numView; // 序号
		public TextView nameView; // 姓名
		public TextView certTypeView; // 证件类型
		public TextView certNoView; // 证件号码
		public TextView ticketNoView; // 票号
		public TextView hasRefundView; // 已退改
		public TextView statusView; // 出票状态
		public View lineView; // 线
		ImageView checkIcon; // 选中

		/**
		 * Mirrors the check icon for the passenger currently bound to this row. The click handler
		 * reads it to decide which way to toggle.
		 */
		private boolean checked = false;
		
		private LinearLayout mobileLayout;
	}
}
