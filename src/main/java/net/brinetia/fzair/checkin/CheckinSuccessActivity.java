/*
 * Shows the result of a check-in. It reads the origin, destination, flight number, cabin and seat
 * from the launching intent's extras into text views. The back row sends the user home through
 * goHome.
 */
package net.brinetia.fzair.checkin;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.SeatInfo;

public class CheckinSuccessActivity extends BaseHasTopActivity implements View.OnClickListener {

	// 显示座位的TextView
	private TextView seatNoText;
	// 航班号
	private TextView flightNoText;
	// 舱等
	private TextView cabinText;
	// 始发地城市
	private TextView startCityText;
	// 目的地城市
	private TextView arrivalCityText;

	// 已选座位
	private SeatInfo seat = new SeatInfo();

	// 二维码大小
	private boolean qrEnabled = true;
	private int qrWidth = 400, qrHeight = 400;

	@Override
	protected int getLayoutResId() {
		// Passes false as the third argument, as the ticket-info screen does; the seat screen
		// passes true.
		setTopTitle(R.string.seat_success, -1, false);
		return R.layout.activity_air_checkin_seat_success;
	}

	@Override
	protected void initViews() {
		bindViews();
	}

	private void bindViews() {
		LinearLayout backLayout = (LinearLayout) super.findViewById(R.id.lt_back);
		seatNoText = (TextView) findViewById(R.id.tv_seatNo);
		flightNoText = (TextView) findViewById(R.id.flightNo);
		cabinText = (TextView) findViewById(R.id.flight_cabin);
		startCityText = (TextView) findViewById(R.id.start_city);
		arrivalCityText = (TextView) findViewById(R.id.arrival_city);
		// Runs after every TextView is bound, because it writes straight into them.
		loadIntentData();
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
	}

	private void loadIntentData() {
		// Expects the extras that CheckinSelectSeatActivity puts in: orgCity, dstCity, flightNo,
		// cabin and seat.
		Bundle bundle = getIntent().getExtras();
		startCityText.setText(bundle.getString("orgCity"));
		arrivalCityText.setText(bundle.getString("dstCity"));
		flightNoText.setText(bundle.getString("flightNo"));
		cabinText.setText(bundle.getString("cabin") + "舱");
		seat = (SeatInfo) bundle.getSerializable("seat");
		// When no SeatInfo was serialized, a seat is built from a plain "seatNo" string, so the
		// label still shows a seat number if one was sent.
		if (seat == null) {
			seat = new SeatInfo();
			seat.setSeatNo(bundle.getString("seatNo"));
		}
		seatNoText.setText(seat.getSeatNo());
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
