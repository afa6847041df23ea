/*
 * Shows the fares of one chosen flight from a search result and hands a picked fare on to
 * ordering. initView binds the views and calls loadIntentData. For a SINGLE trip, loadIntentData
 * parses the flight list from the passed JSON, fills the header from the flight at index and
 * points products at that flight's fares. Only after that is the adapter built over products and
 * attached to the list. Reserving a fare opens the order form when both ACCOUNT and TOKEN are
 * stored in preferences, and the login screen otherwise; for a ROUND trip the return-leg panels
 * are shown and the fare list stays empty.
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
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

@SuppressLint("SimpleDateFormat")
public class FlightShipSpaceActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout dateLayout;
	private LinearLayout selectFanLayout;
	private LinearLayout quInfoLayout;
	private ListView resultList;
	private ImageView returnImage;
	private TextView startCityText;
	private TextView endCityText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView distanceText;
	private TextView flightNoText;
	private TextView startAirportText;
	private TextView endAirportText;
	private TextView startAddrText;
	private TextView stopAddrText;
	private TextView lowPriceText;
	/**
	 * Filled by loadFlights from the "flights" key of json; index selects the flight that is
	 * shown.
	 */
	private List<Flight> flights = new ArrayList<Flight>();
	private List<Product> products = new ArrayList<Product>();
	private int index;
	private String json;
	/**
	 * Built over the initial empty list; initView builds a new adapter once products points at the
	 * chosen flight's fares.
	 */
	private FlightProductAdapter adapter =  new FlightProductAdapter(this, products);
	private String startCity;
	private String arrCity;
	private String type;
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_air_flight_go_list;
	}
	@Override
	protected void initView(){
		returnImage = (ImageView) findViewById(R.id.img_return);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		startAddrText = (TextView) findViewById(R.id.start_addr);
		stopAddrText = (TextView) findViewById(R.id.stop_addr);
		lowPriceText = (TextView) findViewById(R.id.low_price);
		selectFanLayout = (LinearLayout) findViewById(R.id.ll_select_fan);
		quInfoLayout = (LinearLayout) findViewById(R.id.ll_qu_info);
		resultList = (ListView) findViewById(R.id.list_result);
		startCityText = (TextView) findViewById(R.id.start_city);
		endCityText = (TextView) findViewById(R.id.end_city);
		startTimeText = (TextView) findViewById(R.id.start_time);
		endTimeText = (TextView) findViewById(R.id.end_time);
		distanceText = (TextView) findViewById(R.id.distance);
		flightNoText = (TextView) findViewById(R.id.flightNo);
		startAirportText = (TextView) findViewById(R.id.start_airport);
		endAirportText = (TextView) findViewById(R.id.end_airport);
		
		// 为控件设置监听
		returnImage.setOnClickListener(this);
		// The date strip is hidden on this screen; the back image and the low-price label are the
		// views given this click listener.
		dateLayout.setVisibility(View.GONE);
		lowPriceText.setOnClickListener(this);
		
		
		// Must run before the texts and the adapter below, because it sets startCity, arrCity,
		// json, index and products.
		loadIntentData();
		
		startCityText.setText(startCity);
		endCityText.setText(arrCity);
		startAddrText.setText(startCity);
		stopAddrText.setText(arrCity);
		
		// Created after loadIntentData so that it receives the list products now refers to, the
		// chosen flight's fares.
		adapter = new FlightProductAdapter(this, products);
		adapter.setReserveListener(new FlightProductAdapter.OnReserveListener() {
			@Override
			public void onReserveClick(int position) {
				if(isLoggedIn()){
					Intent intent = new Intent(getApplication(), FillOrderActivity.class);
					intent.putExtra("json", json);
					// The fare list is sent as JSON text built from products.toString(); "index"
					// carries the tapped fare position and "i" carries the flight position.
					intent.putExtra("productList", JsonUtil.parseJsonObject(products.toString()).toString());
					intent.putExtra("index", position);
					intent.putExtra("i", index);
					intent.putExtra("startCity", startCity);
					intent.putExtra("arrCity", arrCity);
					intent.putExtra("type", type);
					startActivity(intent);
				}
				else if(!isLoggedIn()){
					startActivity(new Intent(getApplication(), LoginActivity.class));
				}
			}
		});
		resultList.setAdapter(adapter);
	}
	


	/**
	    * 计算飞行时长
	    */
   private void showDuration() {
	   // Worked example: a diff of 1565 minutes gives day 1, hour 26 - 24 = 2 and min 1565 - 1440
	   // - 120 = 5; folding the day back makes hour 26, shown as 约26小时5分.
	   long day = 0, hour = 0, min = 0;
	   try {
		   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d = sdf.parse(flights.get(index).getDepartureTime());
			Date t = sdf.parse(flights.get(index).getArriveTime());
			long diff = t.getTime() - d.getTime();
			day = diff/(24*60*60*1000);
			hour = diff/(60*1000*60) - day*24;
			min = diff/(60*1000) - day*24*60 - hour*60;
			hour = hour + day*24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If either time fails to parse, hour and min stay 0 and the text reads 约0分; a whole
		// number of hours drops the minutes part.
		if(hour == 0){
			distanceText.setText("约"+min+"分");
		}
		else if(min == 0){
			distanceText.setText("约"+hour+"小时");
		}
		else{
			distanceText.setText("约"+hour+"小时" + min+"分");
		}
   }
	
   private void loadIntentData() {
	   startCity = getIntent().getStringExtra("startCity");
	   arrCity = getIntent().getStringExtra("arrCity");
	   type = getIntent().getStringExtra("type");
	   // Only SINGLE and ROUND are handled, and the type extra must be present; another value
	   // leaves the panels as laid out and products empty.
	   if(getIntent().getStringExtra("type").equals("SINGLE")){
		   quInfoLayout.setVisibility(View.GONE);
		   selectFanLayout.setVisibility(View.GONE);
		   json = getIntent().getStringExtra("json");
		   // index defaults to 0, the first flight in the parsed list.
		   index = getIntent().getIntExtra("index", 0);
		   loadFlights(json, "flights");
		   startAirportText.setText(flights.get(index).getDepAirport());
		   endAirportText.setText(flights.get(index).getArrAirport());
		   flightNoText.setText(
					String.format(getResources().getString(R.string.fu), flights.get(index).getFlightNo()));
			// 获得查询所有的产品
			products = flights.get(index).getProducts();
			// Times use the yyyy-MM-dd HH:mm form that showDuration parses, so characters 10 to 15
			// are the space followed by HH:mm.
			startTimeText.setText(flights.get(index).getDepartureTime().substring(10, 16));
			endTimeText.setText(flights.get(index).getArriveTime().substring(10, 16));
			showDuration();
	    }
		else if(getIntent().getStringExtra("type").equals("ROUND")){
		   quInfoLayout.setVisibility(View.VISIBLE);
		   selectFanLayout.setVisibility(View.VISIBLE);
		}
	}
   
   private List<Flight> loadFlights(String json, String key){
		// The parsed list replaces the flights field as well as being returned.
		flights = FlightListParser.parseFlights(json, flights, key);
		return flights;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_return:
				finish();
				break;
			case R.id.low_price:
				ToastUtil.show(FlightShipSpaceActivity.this, R.string.systemDeveloping);
				break;
			default:
				break;
		}
	}
	
	private boolean isLoggedIn() {
		// Logged in means both the ACCOUNT and TOKEN preference keys exist; their values are not
		// checked.
		return PrefsUtil.contains(this, "ACCOUNT") && PrefsUtil.contains(this, "TOKEN");
	}
}
