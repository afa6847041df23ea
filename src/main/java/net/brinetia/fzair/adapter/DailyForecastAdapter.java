/*
 * Builds the horizontal daily forecast cells, each one fifth of the screen wide, showing weekday,
 * short date, minimum and maximum temperature and a weather icon. The width is computed once in
 * the constructor and applied to each cell's container on every bind. The first entry is labelled
 * as today, and later ones get a weekday name from DateUtils. The icon follows the weather type
 * that WeatherActivity.toWeatherType returns for the day's code.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.assist.WeatherActivity;
import net.brinetia.fzair.assist.bean.WeatherBean;
import net.brinetia.fzair.assist.bean.WeatherBean.DailyForecast;
import net.brinetia.fzair.util.DateUtils;
import net.brinetia.fzair.util.ScreenUtil;

/**
 * 天气预览每天的天气情况
 */
public class DailyForecastAdapter extends BaseAdapter {

	private Context context;
	private int itemWidth;// every item width
	private List<WeatherBean.DailyForecast> forecasts;

	public DailyForecastAdapter(Context context, List<WeatherBean.DailyForecast> forecasts) {
		this.context = context;
		this.forecasts = forecasts;
		// Integer division, e.g. a 1080-pixel-wide screen gives 216-pixel cells; it is computed
		// only here, so it is not updated if the screen width later changes.
		itemWidth = ScreenUtil.getScreenWidth(context) / 5;
	}

	@Override
	public int getCount() {
		// Returns the list size, so an empty list gives 0.
		return forecasts.size() == 0 ? 0 : forecasts.size();
	}

	@Override
	public Object getItem(int position) {
		return forecasts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ForecastViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ForecastViewHolder) convertView.getTag();
		} else {
			viewHolder = new ForecastViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_daily_forecast, parent, false);
			viewHolder.weatherIcon = (ImageView) convertView.findViewById(R.id.img_weather);
			viewHolder.weekText = (TextView) convertView.findViewById(R.id.tv_week);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.minTempText = (TextView) convertView.findViewById(R.id.tv_tmp_min);
			viewHolder.maxTempText = (TextView) convertView.findViewById(R.id.tv_tmp_max);
			viewHolder.container = (LinearLayout) convertView.findViewById(R.id.lt_daily_forecast);
			convertView.setTag(viewHolder);
		}
		// Reapplied on each bind so every cell, new or recycled, gets the fixed one-fifth width.
		LayoutParams params = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
		viewHolder.container.setLayoutParams(params);
		DailyForecast forecast = forecasts.get(position);
		viewHolder.dateText.setText(formatDate(forecast.date));
		viewHolder.minTempText.setText(forecast.tmp.min + "°C");
		viewHolder.maxTempText.setText(forecast.tmp.max + "°C");
		// Position 0 is always labelled as today, whatever date it holds.
		if (position == 0) {
			viewHolder.weekText.setText("今天");
		} else {
			viewHolder.weekText.setText(DateUtils.getWeekdayNameOf(forecast.date));
		}
		
		// Type 1 shows the sunny icon and type 2 the cloud icon; every other value falls back to
		// the rain icon.
		if (WeatherActivity.toWeatherType(forecast.cond.code_d) == 1) {
			viewHolder.weatherIcon.setImageResource(R.drawable.ic_sunny);
		} else if (WeatherActivity.toWeatherType(forecast.cond.code_d) == 2) {
			viewHolder.weatherIcon.setImageResource(R.drawable.ic_cloud);
		} else {
			viewHolder.weatherIcon.setImageResource(R.drawable.ic_rain);
		}
		return convertView;
	}

	/**
	 * A date shaped yyyy-MM-dd becomes MM/dd; a string shorter than five characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private String formatDate(String date) {
		// 去掉前5个字符，其余的"-"换成"/"
		return date.substring(5, date.length()).replace("-", "/");
	}

	private class ForecastViewHolder {
		ImageView weatherIcon;
		TextView weekText;
		TextView dateText;
		TextView minTempText;
		TextView maxTempText;
		LinearLayout container;
	}
}
