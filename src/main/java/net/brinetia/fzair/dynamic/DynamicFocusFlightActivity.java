/*
 * Lists the flights the user follows and opens DynamicDetailActivity with tag 101 when one is
 * tapped. The list comes either from a "json" string extra parsed in place or, when that extra is
 * empty, from a FlightAction_myAttention request whose reply arrives in onSuccess. Both paths
 * clear and refill the same flights list that the adapter was built with. When the detail screen
 * returns any Intent for request 200, the list is fetched again, so follow changes made there show
 * up here.
 */
package net.brinetia.fzair.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.FocusFlightAdapter;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.DynamicFocusFlight;
import net.brinetia.fzair.util.AnimationUtils;
import net.brinetia.fzair.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已关注的航班界面
 */
public class DynamicFocusFlightActivity extends BaseHasTopActivity {
	/**
	 * Passed to the adapter at construction and later through setFlights; it is cleared and
	 * refilled in place instead of being replaced.
	 */
	private List<DynamicFocusFlight> flights = new ArrayList<DynamicFocusFlight>();

	private FocusFlightAdapter adapter;
	private ListView listView;

	@Override
	protected int getLayoutResId() {
		// Sets the top title as a side effect of supplying the layout id.
		setTopTitle(R.string.my_focus, -1, false);
		return R.layout.activity_dynamic_focus_flight;
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.lv_listview);
		// Built before loadFlights because the parsing path calls adapter.notifyDataSetChanged.
		adapter = new FocusFlightAdapter(this, flights, clickListener);
		loadFlights();
		listView.setLayoutAnimation(AnimationUtils.getLayoutAnimation());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DynamicFocusFlightActivity.this,
						DynamicDetailActivity.class);
				DynamicFocusFlight flight = flights.get(position);
				Bundle bundle = new Bundle();
				bundle.putInt("tag", 101);
				bundle.putSerializable("flight", flight);
				intent.putExtras(bundle);
				// Request code 200 is the one onActivityResult reacts to by refetching.
				startActivityForResult(intent, 200);
			}
		});
		
		View emptyLayout = findViewById(R.id.lt_empty_view);
		Button addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(clickListener);
		// The empty view shows while the list has no rows; its add button leads to
		// DynamicHomeActivity.
		listView.setEmptyView(emptyLayout);
	}

	/**
	 * 执行数据的更新操作
	 */
	private void loadFlights() {
		flights.clear();
		String json = getIntent().getStringExtra("json");
		if (TextUtils.isEmpty(json)) {
			fetchAttention();
		} else {
			JSONObject object = JsonUtil.parseJsonObject(json);
			if (object == null || "".equals(object)) {
				finish();
			}
			JSONArray jsonArray = JsonUtil.getJsonArray(object, "result");
			// The adapter is notified only when at least one flight was parsed.
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject child = JsonUtil.getJsonObjectAt(jsonArray, i);
					DynamicFocusFlight flight = new DynamicFocusFlight();
					flight.setId(JsonUtil.getInt(child, "id"));
					flight.setOrg(JsonUtil.getString(child, "org"));
					flight.setDst(JsonUtil.getString(child, "dst"));
					flight.setOrgAirport(JsonUtil.getString(child, "orgAirport"));
					flight.setDstAirport(JsonUtil.getString(child, "dstAirport"));
					flight.setFlightNo(JsonUtil.getString(child, "flightNo"));
					flight.setFlightDate(JsonUtil.getString(child, "flightDate"));
					flight.setStatus(JsonUtil.getString(child, "status"));
					flight.setScheduledDepartureTime(JsonUtil.getString(child,
							"scheduledDepartureTime"));
					flight.setScheduledArriveTime(JsonUtil.getString(child,
							"scheduledArriveTime"));
					flight.setActualDepartureTime(JsonUtil.getString(child,
							"actualDepartureTime"));
					flight.setActualArriveTime(JsonUtil.getString(child,
							"actualArriveTime"));
					flights.add(flight);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lt_focus_item:
				// The row position must be stored in the view's tag under R.id.tag_position; it is
				// unboxed directly into an int.
				int position = (Integer) v.getTag(R.id.tag_position);
				Intent intent = new Intent(DynamicFocusFlightActivity.this,
						DynamicDetailActivity.class);
				DynamicFocusFlight flight = flights.get(position);
				Bundle bundle = new Bundle();
				bundle.putInt("tag", 101);
				bundle.putSerializable("flight", flight);
				intent.putExtras(bundle);
				startActivityForResult(intent, 200);
				break;
			case R.id.btn_add:
				Intent i = new Intent(DynamicFocusFlightActivity.this, DynamicHomeActivity.class);
				// CLEAR_TOP closes any activities above an existing DynamicHomeActivity in the
				// back stack and brings that instance forward.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				DynamicFocusFlightActivity.this.startActivity(i);
				break;
			default:
				break;
			}
		}
	};

	private void fetchAttention() {
		JSONObject json = new JSONObject();
		JsonUtil.putString(json, "param", "");
		// Posts with this activity as callback and without a loading dialog; the reply lands in
		// onSuccess.
		getHttpClient().post(this, "FlightAction_myAttention", json);
	}

	@Override
	public void onSuccess(JSONObject json) {
		super.onSuccess(json);
		// Compared as the string "true"; any other value, including a missing field, leaves the
		// current list as it is.
		String success = JsonUtil.getString(json, "success");
		if ("true".equals(success)) {
			flights.clear();
			JSONObject object = JsonUtil.parseJsonObject(json.toString());
			JSONArray jsonArray = JsonUtil.getJsonArray(object, "result");
			for (int i = 0; i < jsonArray.length(); i++) {
				// 将数组中的每一项JSONArray转成一个JSON对象，获取对象中的相应的属性值。
				JSONObject object2 = JsonUtil.getJsonObjectAt(jsonArray, i);
				DynamicFocusFlight flight = new DynamicFocusFlight();
				flight.setId(JsonUtil.getInt(object2, "id"));
				flight.setOrg(JsonUtil.getString(object2, "org"));
				flight.setDst(JsonUtil.getString(object2, "dst"));
				flight.setOrgAirport(JsonUtil.getString(object2, "orgAirport"));
				flight.setDstAirport(JsonUtil.getString(object2, "dstAirport"));
				flight.setFlightNo(JsonUtil.getString(object2, "flightNo"));
				flight.setFlightDate(JsonUtil.getString(object2,
						"flightDate"));
				// 计划离港时间
				flight.setScheduledDepartureTime(JsonUtil.getString(object2,
						"scheduledDepartureTime"));
				// 计划到港时间
				flight.setScheduledArriveTime(JsonUtil.getString(object2,
						"scheduledArriveTime"));
				// 实际起飞时间
				flight.setActualDepartureTime(JsonUtil.getString(object2,
						"actualDepartureTime"));
				// 实际到达时间
				flight.setActualArriveTime(JsonUtil.getString(object2,
						"actualArriveTime"));
				// 航班状态
				flight.setStatus(JsonUtil.getString(object2, "status"));
				flights.add(flight);
			}
			adapter.setFlights(flights);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both exits of the detail screen return a non-null Intent, so coming back from it always
		// refetches.
		if(data != null) {
			if(requestCode == 200) {
				fetchAttention();
			}
		}
	}
	
}
