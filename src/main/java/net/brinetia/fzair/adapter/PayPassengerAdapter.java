/*
 * Binds each AirPassenger to a payment-page row that shows a running number, the name with an
 * infant or child label, the certificate type name and the certificate number. setPassengers swaps
 * in a new list and asks the list view to rebind. getView reuses an inflated row through the
 * holder kept in its tag. The passenger list is scanned again on each bind, because a row's number
 * depends on the passengers before it.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.constant.AppConstants;
import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.AirPassenger;

public class PayPassengerAdapter extends BaseAdapter {
	private List<AirPassenger> passengers;
	private Context context;
	/**
	 * Keeps a reference to the caller's list, so later changes to that list show on the next
	 * rebind.
	 */
	public void setPassengers(List<AirPassenger> passengers){
		this.passengers=passengers;
		notifyDataSetChanged();
	}
	/**
	 * The list must be non-null before the view first calls getCount, which calls size on it.
	 */
	public PayPassengerAdapter(Context context,List<AirPassenger> passengers) {
		this.passengers = passengers;
		this.context=context;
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
		// The position is used as the id, so an id belongs to a position and not to a passenger.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayPassengerViewHolder payPassengerViewHolder = new PayPassengerViewHolder();
		if (convertView == null) {
			payPassengerViewHolder = new PayPassengerViewHolder();
			convertView = 
					LayoutInflater.from(context).inflate(R.layout.activity_pay_passenger_list_item, parent, false);
			
			payPassengerViewHolder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			payPassengerViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			payPassengerViewHolder.certTypeView = (TextView) convertView.findViewById(R.id.tv_certificate_type);
			payPassengerViewHolder.certNoView = (TextView) convertView.findViewById(R.id.tv_certificate_No);
			payPassengerViewHolder.dividerLine=(TextView) convertView.findViewById(R.id.divide_line);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(payPassengerViewHolder);
		}else{
			payPassengerViewHolder = (PayPassengerViewHolder) convertView.getTag();
		}
		// A lone passenger gets no number, and GONE also removes the space the number would take.
		if(passengers.size()==1){
			payPassengerViewHolder.numView.setVisibility(View.GONE);
		}else{
			if(passengers.get(position).getPassengerType().equals("INFANT")){
				// INVISIBLE rather than GONE keeps an infant's name in line with the numbered
				// rows.
				payPassengerViewHolder.numView.setVisibility(View.INVISIBLE);
			}else{
				payPassengerViewHolder.numView.setVisibility(View.VISIBLE);
			}
			// Rows are numbered by the passengers up to this one that are not infants.
			int num = 0;
			for(int i = 0 ; i<=position;i++){
				if(!passengers.get(i).getPassengerType().equals("INFANT")){
					num++;
				}
			}
			// For adult, infant, child the loop gives 1, 1 (hidden) and 2.
			payPassengerViewHolder.numView.setText(num+"");
		}
		
		// The certificate code is turned into a display name through the constant lookup.
		payPassengerViewHolder.certTypeView.setText(AppConstants.CERT_SHORT_CODE_TO_NAME.get(passengers.get(position).getCertificateType()));
		payPassengerViewHolder.certNoView.setText(passengers.get(position).getCertificateNo());
		// getPassengerType must be non-null here, or equals throws. The divider is hidden under
		// infant rows and shown under the others.
		if(passengers.get(position).getPassengerType().equals("INFANT")){
		payPassengerViewHolder.nameView.setText(passengers.get(position).getName()+"(婴儿)");
		payPassengerViewHolder.dividerLine.setVisibility(View.GONE);
		}else if(passengers.get(position).getPassengerType().equals("CHILD")){
			payPassengerViewHolder.nameView.setText(passengers.get(position).getName()+"(儿童)");
			payPassengerViewHolder.dividerLine.setVisibility(View.VISIBLE);
		}else{
			payPassengerViewHolder.nameView.setText(passengers.get(position).getName());
			payPassengerViewHolder.dividerLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views; dividerLine is looked up and cast as a TextView.
	 */
	class PayPassengerViewHolder {
		public TextView numView;
		public TextView nameView;
		public TextView certTypeView;
		public TextView certNoView;
		TextView dividerLine;
	}
}
