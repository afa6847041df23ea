/*
 * Shows the fare list for one leg of a round trip, chosen by the roundType extra: QU for the
 * outbound leg, FAN for the return leg. showFlightFromIntent runs first in initView and reads the
 * extras. It parses flights, and in FAN mode also returnFlights, from the same json, fills the
 * header, and sets products to the shown flight's fares; the adapter is then built over that list.
 * Picking a fare in QU mode opens QueryListRoundActivity with roundType FAN and the outbound
 * flight and fare positions. In FAN mode it opens the order form with both legs' positions, or the
 * login screen when ACCOUNT and TOKEN are not both stored.
 */
package net.brinetia.fzair.air;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.FlightProductAdapter;
import net.brinetia.fzair.base.BaseActivity;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.bean.Product;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.CallerLogUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

@SuppressLint("SimpleDateFormat")
public class FlightShipSpaceRoundActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout dateLayout;
	private LinearLayout selectFanLayout;
	private LinearLayout quInfoLayout;
	private ListView resultList;
	private ImageView returnImage;
	private ImageView returnArrowImage;
	private TextView selectFanText;
	private TextView startCityText;
	private TextView endCityText;
	private TextView departTimeText;
	private TextView arriveTimeText;
	private TextView distanceText;
	private TextView flightNoText;
	private TextView startAirportText;
	private TextView endAirportText;
	private TextView startAddrText;
	private TextView stopAddrText;
	private TextView startDayText;
	private TextView startWeekText;
	private TextView startTimeLabel;
	private TextView startFlightNoText;
	private TextView startPriceText;
	private TextView lowPriceText;
	private List<Flight> flights = new ArrayList<Flight>();
	private List<Product> products = new ArrayList<Product>();
	/**
	 * Return-leg flights, parsed from the "returnFlights" key of json only in FAN mode.
	 */
	private List<Flight> returnFlights = new ArrayList<Flight>();
	/**
	 * Position of the outbound flight in flights, read from the "i" extra in both modes.
	 */
	private int i;
	/**
	 * Position of the chosen outbound fare, set only in FAN mode from the "index" extra.
	 */
	private int index;
	/**
	 * Position of the return flight in returnFlights, set only in FAN mode.
	 */
	private int iFan;
	private String json;
	private FlightProductAdapter adapter = new FlightProductAdapter(this,
			products);
	private String startCity;
	private String arrCity;
	private String type;
	/**
	 * QU or FAN; decides which leg is shown and where a reserved fare leads.
	 */
	private String roundType;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_air_flight_go_list;
	}

	@Override
	protected void initView() {
		startDayText = (TextView) findViewById(R.id.txt_start_day);
		startWeekText = (TextView) findViewById(R.id.txt_start_week);
		startTimeLabel = (TextView) findViewById(R.id.txt_start_time);
		startFlightNoText = (TextView) findViewById(R.id.txt_start_flightNo);
		startPriceText = (TextView) findViewById(R.id.txt_start_flight_price);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		returnImage = (ImageView) findViewById(R.id.img_return);
		startAddrText = (TextView) findViewById(R.id.start_addr);
		stopAddrText = (TextView) findViewById(R.id.stop_addr);
		lowPriceText = (TextView) findViewById(R.id.low_price);
		selectFanLayout = (LinearLayout) findViewById(R.id.ll_select_fan);
		quInfoLayout = (LinearLayout) findViewById(R.id.ll_qu_info);
		returnArrowImage = (ImageView) findViewById(R.id.img_arrow);
		selectFanText = (TextView) findViewById(R.id.txt_select_fan);
		resultList = (ListView) findViewById(R.id.list_result);
		startCityText = (TextView) findViewById(R.id.start_city);
		endCityText = (TextView) findViewById(R.id.end_city);
		departTimeText = (TextView) findViewById(R.id.start_time);
		arriveTimeText = (TextView) findViewById(R.id.end_time);
		flightNoText = (TextView) findViewById(R.id.flightNo);
		distanceText = (TextView) findViewById(R.id.distance);
		startAirportText = (TextView) findViewById(R.id.start_airport);
		endAirportText = (TextView) findViewById(R.id.end_airport);

		dateLayout.setVisibility(View.GONE);
		// 为控件设置监听
		returnImage.setOnClickListener(this);
		lowPriceText.setOnClickListener(this);

		// Must run before the city labels and the adapter below, because it sets roundType, the
		// cities and products.
		showFlightFromIntent();

		if (roundType.equals("QU")) {
			startCityText.setText(startCity);
			endCityText.setText(arrCity);
			startAddrText.setText(startCity);
			stopAddrText.setText(arrCity);
		} else if (roundType.equals("FAN")) {
			// On the return leg the route runs the other way, so the two cities are swapped in the
			// labels.
			startCityText.setText(arrCity);
			endCityText.setText(startCity);
			startAddrText.setText(arrCity);
			stopAddrText.setText(startCity);
		}

		// Built after showFlightFromIntent so that it takes the list products now refers to.
		adapter = new FlightProductAdapter(this, products);
		adapter.setReserveListener(new FlightProductAdapter.OnReserveListener() {
			@Override
			public void onReserveClick(int position) {
				CallerLogUtil.logErrorWithCaller(position + "======");

				if (roundType.equals("QU")) {
					Intent intent = new Intent(getApplication(),
							QueryListRoundActivity.class);
					intent.putExtra("json", json);
					// In QU mode the tapped position is the outbound fare; it goes out as "index",
					// the same key FAN mode here reads as the outbound fare position.
					intent.putExtra("index", position);
					intent.putExtra("i", i);
					intent.putExtra("startCity", startCity);
					intent.putExtra("arrCity", arrCity);
					intent.putExtra("type", type);
					intent.putExtra("roundType", "FAN");
					// dateFan is forwarded unchanged from this screen's own intent for the
					// return-leg query.
					intent.putExtra("dateFan",
							getIntent().getStringExtra("dateFan"));
					startActivity(intent);
				} else if (roundType.equals("FAN")) {
					if (isLoggedIn()) {
						Intent intent = new Intent(getApplication(),
								FillOrderActivity.class);
						intent.putExtra("json", json);
						intent.putExtra("index", index);
						intent.putExtra("i", i);
						// In FAN mode the tapped position is the return fare, sent as indexFan
						// beside the outbound index and i.
						intent.putExtra("indexFan", position);
						intent.putExtra("iFan", iFan);
						intent.putExtra("startCity", startCity);
						intent.putExtra("arrCity", arrCity);
						intent.putExtra("type", type);
						startActivity(intent);
					} else if (!isLoggedIn()) {
						startActivity(new Intent(getApplication(),
								LoginActivity.class));
					}
				}
			}
		});
		resultList.setAdapter(adapter);
	}

	/**
	 * 读取Intent数据并显示航班信息
	 */
	private void showFlightFromIntent() {
		startCity = getIntent().getStringExtra("startCity");
		arrCity = getIntent().getStringExtra("arrCity");
		type = getIntent().getStringExtra("type");
		roundType = getIntent().getStringExtra("roundType");

		// Both modes show the round-trip arrow and the leg selector; only FAN shows the outbound
		// summary panel.
		returnArrowImage.setImageResource(R.drawable.icon_wf);
		selectFanLayout.setVisibility(View.VISIBLE);

		if (roundType.equals("QU")) {
			quInfoLayout.setVisibility(View.GONE);

			selectFanText
					.setText(getResources().getString(R.string.select_qu));

			json = getIntent().getStringExtra("json");
			// i defaults to -1, which is not a list position, so the caller must supply it; FAN
			// mode needs index and iFan as well.
			i = getIntent().getIntExtra("i", -1);
			flights = loadFlights(json, "flights", flights);
			startAirportText.setText(flights.get(i).getDepAirport());
			endAirportText.setText(flights.get(i).getArrAirport());
			flightNoText.setText(String.format(
					getResources().getString(R.string.fu), flights.get(i)
							.getFlightNo()));
			products = flights.get(i).getProducts();

			// Characters 10 to 15 of the yyyy-MM-dd HH:mm time are the space followed by HH:mm.
			departTimeText.setText(flights.get(i).getDepartureTime()
					.substring(10, 16));
			arriveTimeText.setText(flights.get(i).getArriveTime()
					.substring(10, 16));

			showDuration(flights.get(i));
		} else if (roundType.equals("FAN")) {
			quInfoLayout.setVisibility(View.VISIBLE);

			selectFanText.setText(getResources()
					.getString(R.string.select_fan));
			json = getIntent().getStringExtra("json");
			i = getIntent().getIntExtra("i", -1);
			index = getIntent().getIntExtra("index", -1);
			iFan = getIntent().getIntExtra("iFan", -1);

			flights = loadFlights(json, "flights", flights);
			// The yyyy-MM-dd pattern parses just the date at the start of the departure time,
			// which is then formatted as the full weekday name in the default locale.
			SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy-MM-dd");
			String startDepartureTime = flights.get(i).getDepartureTime();
			Date dStart;
			String week = null;
			try {
				dStart = sdfStart.parse(startDepartureTime);
				sdfStart = new SimpleDateFormat("EEEE");
				week = sdfStart.format(dStart);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// If parsing failed, week is still null when it is set on the weekday label.
			startDayText.setText(startDepartureTime.subSequence(0, 10));
			startWeekText.setText(week);
			startTimeLabel.setText(startDepartureTime.subSequence(10, 16));
			startFlightNoText.setText(String.format(getResources().getString(
					R.string.fu), flights.get(i).getFlightNo()));
			// The outbound price is the adult sale fare of fare index on flight i, after the rmb
			// prefix string.
			startPriceText.setText(getResources().getString(R.string.rmb)
					+ flights.get(i).getProducts().get(index).getAdultFare()
							.getSalePrice());

			// The same json is read under a different key, so the return legs land in their own
			// list and iFan picks the one whose fares are listed.
			returnFlights = loadFlights(json, "returnFlights", returnFlights);

			startAirportText.setText(returnFlights.get(iFan).getDepAirport());
			endAirportText.setText(returnFlights.get(iFan).getArrAirport());
			flightNoText.setText(String.format(
					getResources().getString(R.string.fu), returnFlights.get(
							iFan).getFlightNo()));
			products = returnFlights.get(iFan).getProducts();

			departTimeText.setText(returnFlights.get(iFan).getDepartureTime()
					.substring(10, 16));
			arriveTimeText.setText(returnFlights.get(iFan).getArriveTime()
					.substring(10, 16));

			showDuration(returnFlights.get(iFan));
		}
	}

	/**
	 * The result replaces whichever list was passed in, so callers assign it back to their own
	 * field.
	 */
	private List<Flight> loadFlights(String json, String key,
			List<Flight> lstFlights) {
		lstFlights = FlightListParser.parseFlights(json, lstFlights, key);
		return lstFlights;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_return:
			finish();
			break;
		case R.id.low_price:
			ToastUtil.show(FlightShipSpaceRoundActivity.this,
					R.string.systemDeveloping);
			break;
		default:
			break;
		}
	}





	/**
	 * 计算时长
	 */
	private void showDuration(Flight flight) {
		// Worked example: a diff of 150 minutes gives day 0, hour 2 and min 150 - 120 = 30, shown
		// as 约2小时30分; days are folded back into hours, so 25 hours stays 25.
		long day = 0, hour = 0, min = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d = sdf.parse(flight.getDepartureTime());
			Date t = sdf.parse(flight.getArriveTime());
			long diff = t.getTime() - d.getTime();
			day = diff / (24 * 60 * 60 * 1000);
			hour = diff / (60 * 1000 * 60) - day * 24;
			min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
			hour = hour + day * 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A failed parse leaves hour and min at 0, giving 约0分; a whole number of hours drops the
		// minutes part.
		if (hour == 0) {
			distanceText.setText("约" + min + "分");
		} else if (min == 0) {
			distanceText.setText("约" + hour + "小时");
		} else {
			distanceText.setText("约" + hour + "小时" + min + "分");
		}
	}
	
	private boolean isLoggedIn() {
		// Both the ACCOUNT and TOKEN preference keys must exist; their values are not checked.
		return PrefsUtil.contains(this, "ACCOUNT") && PrefsUtil.contains(this, "TOKEN");
	}
}
