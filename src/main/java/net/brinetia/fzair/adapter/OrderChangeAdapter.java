/*
 * Shows one row per flight change record, built from the first segment of its new segment list.
 * Each row has cities, airports, HH:mm times, date, flight duration and a collapsible nested list
 * of that segment's passengers. Each bind creates a fresh RefundPassengerAdapter2 for the nested
 * list, passing the row position, the shared selectable flag and the passenger select listener.
 * Records in status WP get pay and cancel buttons. Pay opens PayOrderActivity with a
 * PayInfoDetailBean from buildPayInfo. Cancel asks for confirmation, then posts
 * FlightChangeAction_cancel behind a loading dialog, and on success marks matching records XX and
 * rebinds.
 */
package net.brinetia.fzair.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ApiClient;
import app.http.ResponseCallback;

import com.zennenor.android.custom.CustomListView;
import com.zennenor.android.custom.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.bean.OrderDetailBean;
import net.brinetia.fzair.bean.PayInfoDetailBean;
import net.brinetia.fzair.my.order.PayOrderActivity;
import net.brinetia.fzair.util.DateUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

public class OrderChangeAdapter extends BaseAdapter {
	/**
	 * Read when a row is bound and again when a button is tapped, so the listeners see the list's
	 * current contents at their captured position.
	 */
	private List<OrderDetailBean.FltChangeSets> changeSets;
	private Context context;
	/**
	 * Copied into every nested passenger adapter as rows are bound. Changing it through
	 * setSelectable takes effect only because that method rebinds all rows.
	 */
	private boolean selectable = false;

	/**
	 * Created with the noTitleDialog style in the constructor. showProgress builds an unstyled
	 * dialog only if this is null.
	 */
	private LoadingDialog progressDialog;
	/**
	 * This adapter never calls it. It is handed to each nested RefundPassengerAdapter2, which
	 * calls it when a passenger is checked or unchecked.
	 */
	private RefundPassengerAdapter.OnPassengerSelectListener listener;

	public OrderChangeAdapter(Context context,
			List<OrderDetailBean.FltChangeSets> changeSets) {
		this.context = context;
		this.changeSets = changeSets;
		progressDialog = new LoadingDialog(context, R.style.noTitleDialog);
	}

	public void setChangeSets(List<OrderDetailBean.FltChangeSets> changeSets) {
		// The old list object is emptied in place before the swap, so any other holder of that
		// list sees it cleared. Passing the same instance back in leaves zero rows.
		if (this.changeSets != null) {
			this.changeSets.clear();
		}
		this.changeSets = changeSets;
		notifyDataSetChanged();
	}

	public void setListener(RefundPassengerAdapter.OnPassengerSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView do not check for null.
		return changeSets == null ? 0 : changeSets.size();
	}

	@Override
	public Object getItem(int arg0) {
		return changeSets.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChangeViewHolder changeViewHolder;
		// changeViewHolder is assigned in two branches, so it is not effectively final. This final
		// copy lets the anonymous listeners below reach this row's holder.
		final ChangeViewHolder captured;
		if (convertView == null) {
			changeViewHolder = new ChangeViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_change_segment, parent, false);
			changeViewHolder.arrowIcon = (ImageView) convertView
					.findViewById(R.id.img_show_passenger);

			changeViewHolder.statusView = (TextView) convertView
					.findViewById(R.id.tv_order_status);
			changeViewHolder.depCityView = (TextView) convertView
					.findViewById(R.id.tv_dst_city);
			changeViewHolder.flightNoView = (TextView) convertView
					.findViewById(R.id.tv_flightNo);
			changeViewHolder.arrCityView = (TextView) convertView
					.findViewById(R.id.tv_arr_city);
			changeViewHolder.depAirportView = (TextView) convertView
					.findViewById(R.id.tv_dst_airport);
			changeViewHolder.arrAirportView = (TextView) convertView
					.findViewById(R.id.tv_arr_airport);
			changeViewHolder.depTimeView = (TextView) convertView
					.findViewById(R.id.tv_dst_time);
			changeViewHolder.arrTimeView = (TextView) convertView
					.findViewById(R.id.tv_arr_time);
			changeViewHolder.passengerList = (CustomListView) convertView
					.findViewById(R.id.lv_passenger);
			changeViewHolder.passengerLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_show_passenger);

			changeViewHolder.payButton = (Button) convertView
					.findViewById(R.id.btn_pay);
			changeViewHolder.cancelButton = (Button) convertView
					.findViewById(R.id.btn_cancel);
			changeViewHolder.distanceView=(TextView)convertView.findViewById(R.id.distance);
			changeViewHolder.flightDateView=(TextView)convertView.findViewById(R.id.flight_date);
			convertView.setTag(changeViewHolder);
		} else {
			changeViewHolder = (ChangeViewHolder) convertView.getTag();
		}
		captured = changeViewHolder;
		// Only the first new segment is displayed and used for payment, so every record needs a
		// non-empty newSegmentList.
		OrderDetailBean.ChangeSegmentSet headSegment = changeSets.get(position)
				.newSegmentList.get(0);

		/**
		 * 乘机人
		 */
		List<OrderDetailBean.PassengerSet> passengers = headSegment.fltChangePassengers;
		// A new nested adapter on each bind means its checked-passenger set starts empty whenever
		// this row is rebound, including after setSelectable or notifyDataSetChanged.
		RefundPassengerAdapter2 adapter = new RefundPassengerAdapter2(context,
				passengers, position,listener);
		adapter.setSelectable(selectable);

		changeViewHolder.passengerList.setAdapter(adapter);

		/**
		 * 起降城市/航班号
		 */
		changeViewHolder.depCityView.setText(headSegment.depName);
		changeViewHolder.flightNoView.setText(headSegment.flightNo);
		changeViewHolder.arrCityView.setText(headSegment.arrName);

		/**
		 * 起降机场
		 */
		changeViewHolder.depAirportView.setText((headSegment.depCityCN));
		changeViewHolder.arrAirportView.setText((headSegment.arrCityCN));

		/**
		 * 起降时间
		 */
		changeViewHolder.depTimeView
				.setText(formatTime(headSegment.depTime));

		changeViewHolder.arrTimeView
				.setText(formatTime(headSegment.arrTime));

		// Only WP records show both actions, with a blank status text. Every other status hides
		// the actions and shows the statusText label, which is blank for codes other than PF, XX
		// and RF.
		if ("WP".equals(changeSets.get(position).status)) {
			changeViewHolder.cancelButton.setVisibility(View.VISIBLE);
			changeViewHolder.payButton.setVisibility(View.VISIBLE);
			changeViewHolder.statusView.setText("");
		} else {
			changeViewHolder.cancelButton.setVisibility(View.GONE);
			changeViewHolder.payButton.setVisibility(View.GONE);
			changeViewHolder.statusView.setText(statusText(changeSets
					.get(position).status));
		}
		
		/**
		 * 飞行日期
		 */
		changeViewHolder.flightDateView.setText(DateUtils.formatDateOrTime(headSegment.depTime, true));
		/**
		 * 飞行时长
		 */
		showDuration(headSegment.depTime, headSegment.arrTime, changeViewHolder.distanceView);
		//添加监听
		changeViewHolder.payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The record is looked up again at tap time rather than captured, using the
				// position fixed when this listener was attached.
				OrderDetailBean.FltChangeSets changeSet = changeSets
						.get(position);

				PayOrderActivity.startWithChange(context,
						changeSet.changeNo, changeSet.orderId,
						changeSet.fltChangeId, changeSet.orderAllMoney,
						buildPayInfo(changeSets.get(position).newSegmentList.get(0)));
			}
		});

		changeViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The holder's own buttons are passed along so a successful cancel can hide them
				// at once, before the list rebinds.
				OrderDetailBean.FltChangeSets changeSet = changeSets
						.get(position);
				// 提示是否确认
				showCancelConfirm(changeSet.fltChangeId,
						captured.payButton, captured.cancelButton);
			}
		});
		
		changeViewHolder.passengerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the nested passenger list, showing the up arrow when expanded and the
				// down arrow when collapsed. The visibility lives on the row view itself, so a
				// recycled row starts from whatever state it was last left in.
				if(captured.passengerList.getVisibility()==View.VISIBLE){
					captured.passengerList.setVisibility(View.GONE);
					captured.arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
				}else{
					captured.passengerList.setVisibility(View.VISIBLE);
					captured.arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
				}
			}
		});
		return convertView;
	}

	/**
	 * 显示询问框
	 */
	private void showCancelConfirm(final String changeId, final Button payBtn,
			final Button cancelBtn) {
		// Only the positive button leads to cancelChange. The negative button, or closing the
		// dialog, sends nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(
				R.string.please_sure_cancel_change));

		builder.setPositiveButton(
				context.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						cancelChange(changeId, payBtn, cancelBtn);
					}
				});

		builder.setNegativeButton(
				context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Maps PF, XX and RF to display labels. Any other code, including null, gives an empty string,
	 * because the constant is the receiver of equals.
	 */
	private String statusText(String status) {
		if ("PF".equals(status)) {
			return "已完成";
		}

		if ("XX".equals(status)) {
			return "已取消";
		}

		if ("RF".equals(status)) {
			return "已退票";
		}
		return "";
	}

	/**
	 * 取消改签
	 */
	private void cancelChange(final String changeId, final Button payBtn,
			final Button cancelBtn) {
		// The loading dialog is shown before posting and dismissed in both the success and failure
		// callbacks.
		showProgress();
		JSONObject object = new JSONObject();
		JsonUtil.putString(object, "changeId", changeId);

		ApiClient.getInstance(context).post(new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject object) {
				dismissProgress();
				// Only a success field equal to "true" changes any state. Any other value just
				// closes the dialog and shows no message.
				if (JsonUtil.getString(object, "success").equals("true")) {
					ToastUtil.show(context, "订单取消成功");
					cancelBtn.setVisibility(View.GONE);
					payBtn.setVisibility(View.GONE);
					if (changeSets != null) {
						// Every record with the same fltChangeId is set to XX. After
						// notifyDataSetChanged, those rows show the XX label and hide both buttons
						// through the status branch in getView.
						for (OrderDetailBean.FltChangeSets set : changeSets) {
							if (changeId.equals(set.fltChangeId)) {
								set.status = "XX";
							}
						}
					}
					notifyDataSetChanged();
				}
			}

			@Override
			public void onLoading(long l, long l1, boolean b) {

			}

			@Override
			public void onFailure(HttpException e, String s) {
				dismissProgress();
				// A transport failure leaves the records and buttons unchanged and only shows a
				// failure toast.
				ToastUtil.show(context, "订单取消失败");
			}
		}, "FlightChangeAction_cancel", object);

	}

	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(context);
		}
		// Touching outside does not close the dialog, but the back key can. Nothing in this
		// adapter ties the dialog to the request, so the request still completes.
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setCancelable(true);

		progressDialog.show();
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	
	/**
	 * 获取时分格式
	 */
	private String formatTime(String time) {
		// Takes characters 11 to 15, which for a yyyy-MM-dd HH:mm value is the HH:mm part. The
		// string must be at least 16 characters long.
		return time.substring(11,16);		
	}	
	
	/**
	 * The flag only reaches passengers through the nested adapters created in getView, so the
	 * notifyDataSetChanged call is what makes it take effect.
	 */
	public void setSelectable(boolean flag) {
		selectable = flag;
		notifyDataSetChanged();
	}
	
	/**
	 * Writes an approximate flight duration into textView, parsing both times with the yyyy-MM-dd
	 * HH:mm pattern.
	 */
	private void showDuration(String time1, String time2, TextView textView) {
		long day = 0;
		long hour = 0;
		long min = 0;
		try {
			java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			java.util.Date dateFirst = format.parse(time1);
			java.util.Date dateSecond = format.parse(time2);

			// Example: 08:30 to 11:15 on the same day gives 9,900,000 ms, so day 0, hour 2, min
			// 45, shown as 约2小时45分. For 26h10m, day is 1, hour 2 and min 10, then hour becomes 26
			// so whole days fold into hours.
			long millis = dateSecond.getTime()-dateFirst.getTime();
			day = millis / (1000 * 60 * 60 * 24);
			hour = (millis / (1000 * 60 * 60)) - day * 24;
			min = ((millis / (60 * 1000)) - day * 24 * 60 - hour * 60);
			hour = hour + day * 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Whole hours drop the minutes part, and a span under one hour drops the hours part.
		if (hour == 0) {
			textView.setText("约"+min+"分");
		} else if (min == 0) {
			textView.setText("约"+hour+"小时");
		} else {
			textView.setText("约"+hour+"小时"+min+"分");
		}
	}
	
	/**
	 * Builds the payment summary for one change segment: one flight entry, passenger counts, the
	 * joined passenger names and the summed change charges.
	 */
	private PayInfoDetailBean buildPayInfo(OrderDetailBean.ChangeSegmentSet segment) {
		PayInfoDetailBean info = new PayInfoDetailBean();

		StringBuffer sb = new StringBuffer();
		if(segment!=null) {
			Flight f1 = new Flight();
			f1.setDepAirport(segment.depCityCN);
			f1.setArrAirport(segment.arrCityCN);
			f1.setDepartureTime(segment.depTime);
			f1.setArriveTime(segment.arrTime);
			// Exactly one Flight, made from the segment shown on the row, is added to flightInfo.
			info.flightInfo.add(f1);
		}
		int adult = 0;
		int child = 0;
		int yinger = 0;

		BigDecimal serviceCharge = new BigDecimal("0");
		BigDecimal changeCharge = new BigDecimal("0");
		if (segment.fltChangePassengers != null
				&& segment.fltChangePassengers.size() > 0) {
			for (int j = 0; j < segment.fltChangePassengers.size(); j++) {
				OrderDetailBean.PassengerSet p1 = segment.fltChangePassengers.get(j);
				// Charges are added with BigDecimal for every passenger, whatever its type, so the
				// totals have no floating-point rounding.
				serviceCharge = serviceCharge.add(new BigDecimal(p1.serviceCharge));
				changeCharge = changeCharge.add(new BigDecimal(p1.changeAmount));
				// Adults and children are counted and named. An adult with a non-empty
				// accompanyingPassengerSet adds one infant and only that set's first name, and
				// other passenger types add only charges. Example: two adults, one with an infant,
				// plus one child give adult 2, infant 1, child 1 and four names.
				if (p1.passengerType.equals("ADULT")) {
					adult++;
					sb.append(p1.name).append("、");
					if (p1.accompanyingPassengerSet != null
							&& p1.accompanyingPassengerSet.size() > 0) {
						yinger++;
						sb.append(
								p1.accompanyingPassengerSet.get(0).name)
								.append("、");
					}
				} else if (p1.passengerType.equals("CHILD")) {
					child++;
					sb.append(p1.name).append("、");
				}
			}

		}
		info.adultNum = adult;
		info.infNum = yinger;
		info.childNum = child;
		
		// The per-type prices and tax are left as empty strings. Only the change service and
		// change charge totals carry amounts.
		info.adultPrice="";
		info.childPrice="";
		info.infPrice="";
		
		info.taxPrice = "";
		// Names are joined with 、 and the last character, the trailing separator, is cut off.
		info.passengerName = sb.toString().substring(0,sb.toString().length()-1);
		info.changeServicePrice = serviceCharge.toString();
		info.changeChargePrice = changeCharge.toString();
		return info;
	}
	
	/**
	 * Created once per inflated row and kept in the row's tag, so rebinding skips the findViewById
	 * calls.
	 */
	private class ChangeViewHolder {
		private TextView statusView; // 订单状态
		private ImageView arrowIcon;//箭头图标
		private TextView depCityView; // 出发城市
		private TextView flightNoView; // 航班号
		private TextView arrCityView; // 到达城市
		private TextView depAirportView; // 出发机场
		private TextView arrAirportView; // 到达机场
		private TextView depTimeView; // 出发时间
		private TextView arrTimeView; // 到达时间
		//飞行时长、飞行日期
		private TextView distanceView;
		private TextView flightDateView;
		private CustomListView passengerList;
		private RelativeLayout passengerLayout;

		private Button payButton; // 支付
		private Button cancelButton; // 取消
	}
}
