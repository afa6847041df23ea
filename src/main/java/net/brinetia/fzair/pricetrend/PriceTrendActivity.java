/*
 * Shows a low-price trend chart for one route and opens flight search results for a chosen date.
 * initViews starts a FlightAction_trend request for the default FOC→HAK route, and the search icon
 * repeats it for whatever cities were picked. onSuccess parses the reply into PriceTrendEntity,
 * feeds the trend flights to both chart views and the recommended flights to the list. Picking a
 * chart point fills the date, weekday, price and discount labels and remembers that flight.
 * Tapping the chart area, or a view tagged with a date, sends a one-way FlightAction_search
 * through queryCallback, which opens QueryListActivity when flights come back. The two city
 * pickers report back through onActivityResult with request codes 1 and 2.
 */
package net.brinetia.fzair.pricetrend;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.mychartView.ChartFrameView;
import com.zennenor.android.custom.mychartView.ChartTrendView;
import com.zennenor.android.custom.mychartView.PriceSelectListener;
import com.lidroid.xutils.exception.HttpException;

import app.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.PriceTrendAdapter;
import net.brinetia.fzair.air.FlightListParser;
import net.brinetia.fzair.air.QueryListActivity;
import net.brinetia.fzair.air.SelectCityActivity;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.bean.PriceTrendEntity;
import net.brinetia.fzair.util.AppUtil;
import net.brinetia.fzair.util.DateUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

/**
 * 价格趋势
 *
 */
public class PriceTrendActivity extends BaseHasTopActivity implements
		View.OnClickListener {
	private ChartTrendView trendView;
	private ChartFrameView frameView;

	private RelativeLayout startCityLayout, endCityLayout;
	private TextView startCityText, endCityText, dateText, weekText, priceText,
			discountText;
	private ImageView searchImage;
	private ListView recommendList;

	/**
	 * Null until a chart point is picked, so tapping the trend area before that does nothing.
	 */
	private PriceTrendEntity.FlightBean selectedFlight;
	private RelativeLayout trendLayout;

	private String startCityCode = "FOC", endCityCode = "HAK";// 出发城市到达城市代码
	private String startCityName = "福州", endCityName = "海口";// 出发城市到达城市名称

	@Override
	protected int getLayoutResId() {
		this.setTopTitle(R.string.price_trend, -1, false);
		return R.layout.activity_pricetrend;
	}

	@Override
	protected void initViews() {
		startCityLayout = (RelativeLayout) findViewById(R.id.rlt_start_city);
		endCityLayout = (RelativeLayout) findViewById(R.id.rlt_end_city);
		startCityText = (TextView) findViewById(R.id.tv_start_city_value);
		endCityText = (TextView) findViewById(R.id.tv_end_city_value);
		dateText = (TextView) findViewById(R.id.tv_date);
		weekText = (TextView) findViewById(R.id.tv_week);
		priceText = (TextView) findViewById(R.id.tv_price);
		discountText = (TextView) findViewById(R.id.tv_discount);
		trendView = (ChartTrendView) findViewById(R.id.id_charttrendview);
		frameView = (ChartFrameView) findViewById(R.id.id_chartview);
		searchImage = (ImageView) findViewById(R.id.img_search);
		recommendList = (ListView) findViewById(R.id.lv_flight_recommond);
		trendLayout = (RelativeLayout) findViewById(R.id.rlt_pricetrend);

		startCityLayout.setOnClickListener(this);
		endCityLayout.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		trendLayout.setOnClickListener(this);
		requestPriceTrend();
	}

	/**
	 * 说明：查询价格趋势
	 */
	private void requestPriceTrend() {
		JSONObject params = new JSONObject();
		JsonUtil.putString(params, "org", startCityCode);
		JsonUtil.putString(params, "dst", endCityCode);

		getHttpClient().post(this, "FlightAction_trend", params);
	}

	/**
	 * 响应函数：处理价格趋势数据
	 */
	@Override
	public void onSuccess(JSONObject jobj) {
		super.onSuccess(jobj);
		// The whole reply is turned back into a string and parsed by JsonHelper; only the trend
		// response reaches this method, because searches use queryCallback.
		PriceTrendEntity data = (PriceTrendEntity) new JsonHelper<PriceTrendEntity>()
				.parseJson(jobj.toString(), PriceTrendEntity.class);

		if (data.success) {
			showTrend(data.result.flights);

			showRecommend(data.result.recomFlights);
		}
	}

	/**
	 * 说明：显示价格趋势
	 */
	private void showTrend(List<PriceTrendEntity.FlightBean> flights) {
		// A null list and an empty list both give the same toast and leave the charts showing the
		// previous data.
		if (flights != null) {
			if (flights.size() > 0) {
				trendView.setListData(flights);
				// Both views get the same scaled maximum, so the frame and the trend line share
				// one vertical scale.
				trendView.setMaxPrice(findMaxPrice(flights));
				trendView.setPointCount(flights.size());

				frameView.setListData(flights);
				frameView.setMaxPrice(findMaxPrice(flights));
				frameView.setPointCount(flights.size());

				// Set before the two invalidate calls, so the redraw happens with the new list,
				// maximum and point count already in place.
				trendView.needsInit = true;
				frameView.invalidate();
				trendView.invalidate();

				// A new listener replaces the old one on each successful trend reply.
				trendView.setResultListener(new PriceSelectListener() {

					@Override
					public void onPriceSelected(int location,
							PriceTrendEntity.FlightBean priceEntiry) {
						dateText.setText(AppUtil.parseSegmentCode(priceEntiry.flightDate));
						weekText.setText(DateUtils.getWeekdayNameOf(priceEntiry.flightDate));
						priceText.setText("¥" + priceEntiry.salePrice + "起");
						discountText.setText(priceEntiry.discount + "折");
						selectedFlight = priceEntiry;
					}
				});
			} else {
				ToastUtil.show(this, "该区间暂无低价信息");
			}
		} else {
			ToastUtil.show(this, "该区间暂无低价信息");
		}
	}

	/**
	 * 说明：显示推荐航班
	 */
	private void showRecommend(List<PriceTrendEntity.FlightBean> flights) {
		// The activity is given to the adapter as its click listener, which is how the
		// rlt_price_trend case in onClick can receive taps.
		recommendList.setAdapter(new PriceTrendAdapter(this, flights, this));
	}

	/**
	 * 说明：找出最大价格（放大1.3倍作为图表上限）
	 */
	public int findMaxPrice(List<PriceTrendEntity.FlightBean> flights) {
		// Needs a non-empty list, since get(0) throws on an empty one; showTrend only calls it
		// after checking the size is greater than 0.
		int temp = flights.get(0).salePrice;
		for (int i = 1; i < flights.size(); i++) {
			if (flights.get(i).salePrice > temp) {
				temp = flights.get(i).salePrice;
			}
		}

		// The highest salePrice times 1.3, rounded, gives headroom above the top point; for prices
		// 500, 820 and 640 the max is 820, and 820 × 1.3 = 1066.
		return Math.round(temp * 1.3f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_start_city:
			// Request code 1 marks the start-city pick and 2 the end-city pick; onActivityResult
			// uses these codes to decide which pair of fields to update.
			startActivityForResult(new Intent(this, SelectCityActivity.class),
					1);
			break;
		case R.id.rlt_end_city:
			startActivityForResult(new Intent(this, SelectCityActivity.class),
					2);
			break;
		case R.id.img_search:
			// The codes are compared, not the names, so picking the same city for both ends is
			// caught before any request is sent.
			if (startCityCode.equals(endCityCode)) {
				ToastUtil.show(this, "出发城市与到达城市不能为同一城市");
			} else {
				requestPriceTrend();
			}
			break;
		case R.id.rlt_pricetrend:
			if (selectedFlight != null) {
				searchFlights(selectedFlight.flightDate);
			}

			break;
		case R.id.rlt_price_trend:
			// Expects the tapped view to carry the flight date as a tag stored under
			// R.id.flight_date.
			searchFlights((String) v.getTag(R.id.flight_date));
			break;
		}
	}

	private void searchFlights(String date) {
		JSONObject params = new JSONObject();
		JsonUtil.putString(params, "org", startCityCode);
		JsonUtil.putString(params, "dst", endCityCode);
		JsonUtil.putString(params, "flightDate", date);
		JsonUtil.putString(params, "tripType", "OW");
		// Uses a separate callback so the search reply is not parsed as trend data by the
		// activity's onSuccess.
		getHttpClient().post(queryCallback, "FlightAction_search", params);
	}

	ResponseCallback queryCallback = new ResponseCallback() {
		@Override
		public void onSuccess(final JSONObject jobj) {
			dismissLoading();
			if (JsonUtil.getString(jobj, "success").equals("true")) {
				ArrayList<Flight> flights = new ArrayList<Flight>();
                // The parsed list is only used to check that there are flights; the next screen
                // gets the raw JSON and parses it itself.
                List<Flight> data = FlightListParser.parseFlights(jobj.toString(), flights,"flights");
			    if(data!=null){
			    	if (data.size() > 0) {
						// 跳转到航班列表界面
						Intent intent = new Intent(PriceTrendActivity.this,
								QueryListActivity.class);
						intent.putExtra("json", jobj.toString());
						intent.putExtra("startCity", startCityText.getText()
								.toString());
						intent.putExtra("arrCity", endCityText.getText()
								.toString());
						intent.putExtra("startCityCode", startCityCode);
						intent.putExtra("arrCityCode", endCityCode);
						// "SINGLE" matches the one-way "OW" trip type sent in the search request.
						intent.putExtra("type", "SINGLE");
						startActivity(intent);
					} else {
						ToastUtil.show(PriceTrendActivity.this, "暂无航班");
					}
			    }else{
			    	ToastUtil.show(PriceTrendActivity.this, "暂无航班");
			    }
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		// On failure the loading indicator is dismissed and no message is shown.
		@Override
		public void onFailure(HttpException e, String result) {
			dismissLoading();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a null Intent is filtered out; resultCode is not checked, so any returned data
		// updates the city for the matching request code.
		if (data != null) {
			switch (requestCode) {
			case 1:
				startCityName = data.getExtras().getString("cityName");
				startCityCode = data.getExtras().getString("code");
				startCityText.setText(startCityName);
				break;
			case 2:
				endCityName = data.getExtras().getString("cityName");
				endCityCode = data.getExtras().getString("code");
				endCityText.setText(endCityName);
				break;
			}
		}
	}
}
