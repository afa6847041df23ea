/*
 * Shows current weather and a daily forecast for one city, starting from a fixed default code.
 * loadWeather posts the city code to the server and onSuccess fills the views from the reply;
 * tapping the city name opens a city picker whose result replaces the code and reloads.
 */
package net.brinetia.fzair.assist;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.adapter.DailyForecastAdapter;
import net.brinetia.fzair.air.SelectCityActivity;
import net.brinetia.fzair.assist.bean.WeatherBean;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;

import org.json.JSONObject;

/**
 * 天气预报：当前城市的实况和未来几天的预报，点城市名换城市
 */
public class WeatherActivity extends BaseHasTopActivity {

    private static final int REQUEST_CITY = 1;
    private TextView cityText, tmpText, condText, windText, aqiText;
    private GridView forecastGrid;
    private String cityCode = "FOC";

    /** 天气代码转类型：1 晴，2 多云/阴，3 雨雪等 */
    public static int toWeatherType(int code) {
        if (code == 100) return 1;
        if (code > 100 && code < 300) return 2;
        return 3;
    }

    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.weather, -1, false);
        return R.layout.activity_weather;
    }

    @Override
    protected void initViews() {
        cityText = (TextView) findViewById(R.id.tv_city);
        tmpText = (TextView) findViewById(R.id.tv_now_tmp);
        condText = (TextView) findViewById(R.id.tv_now_cond);
        windText = (TextView) findViewById(R.id.tv_now_wind);
        aqiText = (TextView) findViewById(R.id.tv_aqi);
        forecastGrid = (GridView) findViewById(R.id.gv_daily_forecast);
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(WeatherActivity.this, SelectCityActivity.class), REQUEST_CITY);
            }
        });
        loadWeather();
    }

    private void loadWeather() {
        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "city", cityCode);
        getHttpClient().post(this, "WeatherAction_forecast", json);
    }

    @Override
    public void onSuccess(JSONObject json) {
        // The reply is mapped whole onto WeatherBean, so its field names must match the JSON keys.
        super.onSuccess(json);
        WeatherBean weather = new JsonHelper<WeatherBean>().parseJson(json.toString(), WeatherBean.class);
        // Without current conditions or at least one forecast block nothing is updated and earlier
        // values stay on screen.
        if (weather == null || weather.now == null || weather.HeWeather5 == null || weather.HeWeather5.isEmpty()) return;
        tmpText.setText(weather.now.tmp + "°C");
        // Condition, wind and air quality are each optional and set only when present.
        if (weather.now.cond != null) condText.setText(weather.now.cond.txt);
        if (weather.now.wind != null) windText.setText(weather.now.wind.dir + " " + weather.now.wind.sc + "级");
        if (weather.aqi != null && weather.aqi.city != null) aqiText.setText("空气质量：" + weather.aqi.city.qlty + "  AQI " + weather.aqi.city.aqi);
        // Only the first forecast block is shown.
        forecastGrid.setAdapter(new DailyForecastAdapter(this, weather.HeWeather5.get(0).daily_forecast));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent counts, whatever the result code; its code extra becomes the new
        // city and cityName the label.
        if (requestCode == REQUEST_CITY && data != null) {
            cityCode = data.getStringExtra("code");
            cityText.setText(data.getStringExtra("cityName"));
            loadWeather();
        }
    }
}
