/*
 * Lists check-in seat records with route, gate, cabin, passenger, seat, ticket, flight number and
 * date, plus a cancel button on each row. Tapping cancel on a record whose status is not CANCEL
 * stores its position in pendingPosition. It then posts CheckInAction_cancel with the record id,
 * with this adapter as the ResponseCallback. onSuccess marks that record CANCEL and rebinds when
 * the response's success field is "true", and otherwise toasts errorCode. Both onSuccess and
 * onFailure reset pendingPosition to -1, so only one cancellation is in flight at a time.
 */
package net.brinetia.fzair.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.http.ApiClient;
import app.http.ResponseCallback;

import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.CheckinFormInfo;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

public class CheckinSeatAdapter extends BaseAdapter implements ResponseCallback {

	private Activity activity;
	/**
	 * The constructor replaces this initial list with the caller's list, and onSuccess changes
	 * statuses on that same list object. getCount reads its size directly, so the list passed in
	 * must not be null.
	 */
	private List<CheckinFormInfo> checkinForms=new ArrayList<CheckinFormInfo>();
		
	/**
	 *保存待取消的位置 
	 */
	private int pendingPosition=-1;
	
	public CheckinSeatAdapter(Activity activity, List<CheckinFormInfo> checkinForms2) {
		this.activity = activity;
		this.checkinForms = checkinForms2;
	}

	@Override
	public int getCount() {
		return checkinForms.size();
	}

	@Override
	public Object getItem(int arg0) {
		return checkinForms.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		SeatViewHolder holder;
		if (view == null) {
			holder = new SeatViewHolder();
			view = View.inflate(activity, R.layout.activity_air_checkin_seat_list_item, null);
			holder.startCityView=(TextView) view.findViewById(R.id.tv_start_city);
			holder.arrivalCityView = (TextView) view.findViewById(R.id.tv_arrival_city);
			holder.gateView=(TextView) view.findViewById(R.id.dengjimen);
			holder.cabinView=(TextView) view.findViewById(R.id.cangwei);
			holder.passengerNameView = (TextView) view.findViewById(R.id.pasengerName);
			holder.seatNoView = (TextView) view.findViewById(R.id.seatNo);
			holder.ticketNoView = (TextView) view.findViewById(R.id.tv_ticketNo);
			holder.dateView = (TextView) view.findViewById(R.id.tv_date);
			holder.flightNoView = (TextView) view.findViewById(R.id.flight_No);
			holder.cancelButton=(TextView) view.findViewById(R.id.tv_cancle);
			view.setTag(holder);
		} else {
			holder = (SeatViewHolder) view.getTag();
		}

		holder.arrivalCityView.setText(checkinForms.get(position).getDstCityCh());
		holder.gateView.setText(checkinForms.get(position).getBoardingGateNo());
		holder.cabinView.setText(checkinForms.get(position).getCabin());
		holder.flightNoView.setText(checkinForms.get(position).getFlightNo());
		holder.passengerNameView.setText(checkinForms.get(position).getPassengerChName());
		holder.seatNoView.setText(checkinForms.get(position).getSeatNo());
		holder.ticketNoView.setText(checkinForms.get(position).getTktNumber());
		holder.startCityView.setText(checkinForms.get(position).getOrgCityCh());
		String string = checkinForms.get(position).getFlightDate();
		// Only the first ten characters are shown, which is the yyyy-MM-dd part for a value in
		// that layout. A flight date shorter than ten characters throws here.
		String date = string.substring(0, 10);
		holder.dateView.setText(date);

		// A cancelled record gets a transparent, non-clickable label. setClickable(false) matters
		// here because a recycled row can still carry the click listener set for another position.
		if ("CANCEL".equals(checkinForms.get(position)
				.getStatus())) {
			holder.cancelButton.setBackgroundResource(R.color.transparent);
			holder.cancelButton.setTextColor(activity.getResources().getColor(R.color.redtext));
			holder.cancelButton.setText("已取消");
			holder.cancelButton.setFocusable(false);
			holder.cancelButton.setClickable(false);
		} else {
			holder.cancelButton.setBackgroundResource(R.drawable.bg_corner_light_blue);
			holder.cancelButton.setTextColor(activity.getResources().getColor(R.color.white));
			holder.cancelButton.setText("取消座位");
			holder.cancelButton.setClickable(true);
			// The listener captures this bind's final position. Every bind of a non-cancelled row
			// installs a fresh listener tied to the record now shown.
			holder.cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This guard makes taps on any row a no-op until the pending request's
					// callback resets pendingPosition.
					if (pendingPosition != -1) {
						return;
					}
					pendingPosition=position;
					String id = checkinForms.get(position).getId();
					cancelSeat(id);
				}
			});
		}

		return view;
	}

	/**
	 * 取消座位
	 * @param seatId
	 */
	private void cancelSeat(String seatId) {
		JSONObject object=new JSONObject();
		JsonUtil.putString(object, "seatOrderId",seatId);
		// The server's reply comes back to this adapter's onSuccess or onFailure, which read
		// pendingPosition to find the row.
		ApiClient.getInstance(activity).post(this, "CheckInAction_cancel", object);
	}
	
	@Override
	public void onLoading(long arg0, long arg1, boolean arg2) {		
	}

	@Override
	public void onSuccess(JSONObject object) {
		// pendingPosition still holds the tapped row's index, set before the request was posted.
		// The status is changed in place, and rebinding switches that row's button to the
		// cancelled look.
		if("true".equals(JsonUtil.getString(object, "success"))){
			checkinForms.get(pendingPosition).setStatus("CANCEL");
			notifyDataSetChanged();
			ToastUtil.show(activity, "取消成功");
		}else{
			ToastUtil.show(activity, JsonUtil.getString(object, "errorCode"));
		}
		// The reset runs after both branches, so the next tap is accepted whether or not the
		// cancel succeeded.
		pendingPosition=-1;
	}

	@Override
	public void onFailure(HttpException arg0, String msg) {
		// On failure the message is only logged. No toast is shown and the row keeps its cancel
		// button.
		pendingPosition=-1;
		CallerLogUtil.logErrorWithCaller(msg);
	}
	
	/**
	 * One holder is created per inflated row and stored in its tag, so rebinding skips the ten
	 * findViewById lookups.
	 */
	static class SeatViewHolder {
		TextView startCityView;//起飞城市
		TextView arrivalCityView;
		TextView passengerNameView;
		TextView cabinView;
		TextView gateView;
		TextView seatNoView;
		TextView ticketNoView;
		TextView dateView;
		TextView flightNoView;
		TextView  cancelButton;
	}

}
