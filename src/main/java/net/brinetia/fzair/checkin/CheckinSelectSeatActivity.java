/*
 * Shows the seat map for one check-in and submits the chosen seat. During initViews the launching
 * intent's CheckInBean is read, its nested seat rows are flattened into seatList, and SeatAdapter
 * lays that list out in eight columns. A tapped seat comes back through onSeatSelected, which
 * stores it and shows its number. The commit button posts a check-in request with this activity as
 * the handler, so the reply lands in onSuccess. On success it opens the success screen with the
 * route, flight, cabin and seat; a NON_TOKEN error opens login instead.
 */
package net.brinetia.fzair.checkin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.http.ResponseCallback;

import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.SeatAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.CheckInBean;
import net.brinetia.fzair.bean.SeatInfo;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * 选择值机座位界面
 */
public class CheckinSelectSeatActivity extends BaseHasTopActivity implements View.OnClickListener, SeatAdapter.OnSeatClickListener {
	// 选择座位的gridView
	private GridView seatGridView;
	// 显示已选座位的TextView
	private TextView seatNoText;
	private TextView availableSeatText;
	// 确定按钮
	private Button commitButton;
	// 始发地城市TextView
	private TextView startCityText;
	// 到达地城市TextView
	private TextView arrivalCityText;
	// 航班号TextView
	private TextView flightNoText;
	// 舱等TextView
	private TextView flightCabinText;

	// 座位列表
	private ArrayList<SeatInfo> seatList = new ArrayList<SeatInfo>();
	// 座位适配器
	private SeatAdapter seatAdapter;
	// 已选座位
	private SeatInfo selectedSeat = new SeatInfo();

	/**
	 * Column count passed to SeatAdapter; loadIntentData sets it to 8, and it stays 0 if the
	 * intent carried no bean.
	 */
	private int seatColumns;
	/**
	 * Ticket number and origin city code go into the check-in request; the city names, flight
	 * number and cabin fill this screen and are forwarded to the success screen.
	 */
	private String ticketNumber;
	private String startCityCode;
	private String startCityName;
	private String arrivalCityName;
	private String flightNo;
	private String cabin;
	/**
	 * Taken from the "phone" extra and sent unchanged as the request's phone field.
	 */
	private String phone;

	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.seatTable, -1, true);
		return R.layout.activity_air_checkin_seat;
	}

	@Override
	protected void initViews() {
		bindViews();
	}

	private void bindViews() {
		seatGridView = (GridView) findViewById(R.id.gridview);
		seatNoText = (TextView) findViewById(R.id.tv_seatNo);
		commitButton = (Button) findViewById(R.id.btn_commit);
		startCityText = (TextView) findViewById(R.id.start_city);
		arrivalCityText = (TextView) findViewById(R.id.arrival_city);
		flightNoText = (TextView) findViewById(R.id.flightNo);
		flightCabinText = (TextView) findViewById(R.id.flight_cabin);
		availableSeatText = (TextView) findViewById(R.id.tv_kexuan);

		commitButton.setOnClickListener(this);
		seatGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		// Must run before the setText calls and before the adapter is built, because it fills the
		// names, seatList and seatColumns that they read.
		loadIntentData();
		startCityText.setText(startCityName);
		arrivalCityText.setText(arrivalCityName);
		// flightNo already carries the carrier code, as on the success screen and the records.
		flightNoText.setText(flightNo);
		// Concatenation turns a missing cabin into the literal text null before the suffix.
		flightCabinText.setText(cabin + " 舱");

		// The activity is passed twice, as context and as the OnSeatClickListener that receives
		// onSeatSelected.
		seatAdapter = new SeatAdapter(this, this, seatList, seatColumns);
		seatGridView.setAdapter(seatAdapter);

	}

	/**
	 * Without a "checkin" extra every field stays at its default and the grid is empty. With one,
	 * result must be non-null. The seat rows are appended row by row: two rows of eight give
	 * sixteen entries, and row 0 fills positions 0 to 7. The grid rows match the source rows only
	 * when each row has exactly seatColumns seats.
	 */
	private void loadIntentData() {
		CheckInBean checkInBean = (CheckInBean) getIntent().getSerializableExtra("checkin");
		phone = getIntent().getStringExtra("phone");
		if (checkInBean != null) {
			ticketNumber = checkInBean.result.tktNumber;
			startCityCode = checkInBean.result.orgCity;
			startCityName = checkInBean.result.orgCityCh;
			arrivalCityName = checkInBean.result.dstCityCh;
			flightNo = checkInBean.result.flightNo;
			cabin = checkInBean.result.cabin;
			seatColumns = 8;
			for (int i = 0; i < checkInBean.result.seatInfos.size(); i++) {
				for (int j = 0; j < checkInBean.result.seatInfos.get(i).size(); j++) {
					seatList.add(checkInBean.result.seatInfos.get(i).get(j));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			submitCheckin();
			break;
		}
	}

	/**
	 * Alternative response handler: on a "true" success it reads qrCode from the first object of
	 * the result array and starts the success screen.
	 */
	private class CheckinQrCallback implements ResponseCallback {

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(JSONObject json) {
			if ("true".equals(JsonUtil.getString(json, "success"))) {// 成功
				String qr = JsonUtil.getString(JsonUtil.getJsonObjectAt(JsonUtil.getJsonArray(json, "result"), 0), "qrCode");
				Intent intent = new Intent(CheckinSelectSeatActivity.this, CheckinSuccessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orgCity", startCityName);
				bundle.putString("dstCity", arrivalCityName);
				bundle.putString("flightNo", flightNo);
				bundle.putString("cabin", cabin);
				bundle.putString("qrCode", qr);
				bundle.putSerializable("seat", selectedSeat);
				startActivity(intent);
			}
		}

		@Override
		public void onFailure(HttpException error, String errorMsg) {

		}
	}

	/**
	 * An empty seat label means no seat was tapped, because only onSeatSelected writes it. The
	 * reply is handled by this activity's onSuccess.
	 */
	private void submitCheckin() {
		if (TextUtils.isEmpty(seatNoText.getText().toString())) {
			ToastUtil.show(this, "请选择值机座位");
		} else {
			JSONObject json = new JSONObject();
			JsonUtil.putString(json, "seatNumber", seatNoText.getText().toString());
			JsonUtil.putString(json, "tktNumber", ticketNumber);
			JsonUtil.putString(json, "orgCity", startCityCode);
			JsonUtil.putString(json, "phone", phone);
			getHttpClient().post(this, "CheckInAction_checkIn", json);
		}
	}

	/**
	 * super runs first so the base class sees the response before this screen acts on it. Any
	 * error code other than NON_TOKEN is shown to the user as a raw toast.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onSuccess(JSONObject json) {
		super.onSuccess(json);
		if ("true".equals(JsonUtil.getString(json, "success"))) {// 成功
			Intent intent = new Intent(this, CheckinSuccessActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orgCity", startCityName);
			bundle.putString("dstCity", arrivalCityName);
			bundle.putString("flightNo", flightNo);
			bundle.putString("cabin", cabin);
			// Holds the seat last passed to onSeatSelected. Submission is blocked until one
			// exists, so the placeholder SeatInfo is never the value sent here.
			bundle.putSerializable("seat", selectedSeat);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			String errorCode = JsonUtil.getString(json, "errorCode");
			if ("NON_TOKEN".equals(errorCode)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				ToastUtil.show(this, errorCode);
			}
		}
	}

	@Override
	public void onSeatSelected(SeatInfo seat) {
		// The stored seat and the label are updated together, so the submit guard and the seat
		// forwarded on success always refer to the same choice.
		selectedSeat = seat;
		seatNoText.setText(seat.getSeatNo());
	}

}
