/*
 * Holds a weather reply parsed from JSON: current conditions, air quality, and daily forecasts
 * that can appear at the top level or inside each HeWeather5 entry. Each nested class mirrors one
 * JSON object shape, and most values are kept as strings.
 */
package net.brinetia.fzair.assist.bean;

import java.io.Serializable;
import java.util.List;

public class WeatherBean implements Serializable {

	public Now now;
	public Aqi aqi;
	public String status;

	public List<HeWeather5> HeWeather5;
	public List<DailyForecast> daily_forecast;

	public static class Now {

		public Cond cond;
		public String fl;
		public String tmp;
		public String vis;

		public Wind wind;

	}

	public static class Aqi {

		public CityAqi city;


	}

	public static class HeWeather5 {
		public String status;

		public List<DailyForecast> daily_forecast;

	}

	public static class Cond {
		public String txt;
		/**
		 * The two condition codes are the only int fields, while the texts beside them stay
		 * strings.
		 */
		public int code;
		public int code_d;
		public String txt_d;
		public String txt_n;
	}

	public static class CityAqi {
		public String aqi;
		public String pm25;
		public String qlty;
		public String o3;
		public String pm10;
		public String co;
		public String no2;
	}

	public static class Wind {
		public String spd;
		public String sc;
		public String deg;
		public String dir;
	}

	public static class Tmp {
		public String max;
		public String min;
	}

	public static class DailyForecast {
		public Cond cond;
		public String date;

		public Wind wind;
		public Tmp tmp;
		public String vis;
	}
}
