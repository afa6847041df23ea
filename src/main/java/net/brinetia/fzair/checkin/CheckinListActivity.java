/*
 * Queries past check-ins for the ticket number and date range received from CheckinCancelActivity
 * and lists them. initViews creates the adapter over the records list before loadRecords posts
 * CheckInAction_query. The reply arrives in onSuccess, and parseRecords turns each element of its
 * result array into a CheckinFormInfo. Because the list and the adapter share the records
 * instance, appending to it and notifying the adapter refreshes the screen.
 */
package net.brinetia.fzair.checkin;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.CheckinSeatAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.CheckinFormInfo;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 值机结果列表
 * 
 */
public class CheckinListActivity extends BaseHasTopActivity {

	private ListView listView;
	private CheckinSeatAdapter recordAdapter;
	/**
	 * This same list object is handed to the adapter, so it must be modified in place and never
	 * reassigned.
	 */
	private List<CheckinFormInfo> records = new ArrayList<CheckinFormInfo>();

	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.checkin_record, -1, false);
		return R.layout.activity_air_checkin_seat_list;
	}

	@Override
	protected void initViews() {
		initListView();
		loadRecords();
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.lv_listview);
		recordAdapter = new CheckinSeatAdapter(this, records);
		listView.setAdapter(recordAdapter);
	}

	/**
	 * A null or empty extra shows the same checkin_notnull message and sends no request.
	 */
	private void loadRecords() {
		String ticketNo = getIntent().getStringExtra("ticketNo");
		String sartDate = getIntent().getStringExtra("startDate");
		String endDate = getIntent().getStringExtra("endDate");

		if (ticketNo == null || "".equals(ticketNo)) {
			ToastUtil.show(this, R.string.checkin_notnull);
			return;
		} else if (sartDate == null || "".equals(sartDate)) {
			ToastUtil.show(this, R.string.checkin_notnull);
			return;
		} else if (endDate == null || "".equals(endDate)) {
			ToastUtil.show(this, R.string.checkin_notnull);
			return;
		} else {
			JSONObject json = new JSONObject();
			JsonUtil.putString(json, "ticketNo", ticketNo);
			JsonUtil.putString(json, "startDate", sartDate);
			JsonUtil.putString(json, "endDate", endDate);

			// pageSize is always the string "1".
			JsonUtil.putString(json, "pageSize", "1");
			getHttpClient().post(this, "CheckInAction_query", json);
		}
	}

	@Override
	public void onSuccess(JSONObject json) {
		super.onSuccess(json);
		// A missing or empty result array shows no_record and leaves the list empty.
		JSONArray result = JsonUtil.getJsonArray(json, "result");

		if (result == null || result.length() == 0) {
			ToastUtil.show(this, R.string.no_record);
			return;
		}
		parseRecords(result);
	}

	/**
	 * Copies each field by its JSON key into a new CheckinFormInfo. The adapter is notified after
	 * every append, so a result of three records triggers three refreshes.
	 */
	private void parseRecords(JSONArray resultJson) {

		for (int i = 0; i < resultJson.length(); i++) {
			JSONObject record = JsonUtil.getJsonObjectAt(resultJson, i);
			CheckinFormInfo formInfo = new CheckinFormInfo();
			formInfo.setBoardingGateNo(JsonUtil.getString(record, "boardingGateNo"));
			formInfo.setBoardingNum(JsonUtil.getString(record, "boardingNum"));
			formInfo.setBoardingTime(JsonUtil.getString(record, "boardingTime"));
			formInfo.setCabin(JsonUtil.getString(record, "cabin"));

			formInfo.setCheckInDate(JsonUtil.getString(record, "checkInDate"));
			formInfo.setDstCityCh(JsonUtil.getString(record, "dstCityCh"));
			formInfo.setFlightDate(JsonUtil.getString(record, "flightDate"));
			formInfo.setFlightNo(JsonUtil.getString(record, "flightNo"));
			formInfo.setId(JsonUtil.getString(record, "id"));

			formInfo.setOrgCityCh(JsonUtil.getString(record, "orgCityCh"));
			formInfo.setPassengerChName(JsonUtil.getString(record, "passengerChName"));
			formInfo.setSeatNo(JsonUtil.getString(record, "seatNo"));
			formInfo.setTktNumber(JsonUtil.getString(record, "tktNumber"));
			formInfo.setQrCode(JsonUtil.getString(record, "qrCode"));
			formInfo.setStatus(JsonUtil.getString(record, "status"));

			records.add(formInfo);
			recordAdapter.notifyDataSetChanged();
		}

	}
}
