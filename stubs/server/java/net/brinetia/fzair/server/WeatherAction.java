// Part of the stand-in for the airline's back end (no weather service stands in the app): a city's
// weather in the HeWeather v5 shape from data/weather.json, the forecast dated from today.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

public class WeatherAction {
    private final JSONObject cities = Data.json("weather.json");

    public JSONObject forecast(Call c) throws JSONException {
        JSONObject w = cities.optJSONObject(c.str("city"));
        if (w == null) throw new ApiError("ILLEG_PARAM", "暂无该城市的天气信息");
        JSONArray days = new JSONArray(w.getJSONArray("daily_forecast").toString());
        for (int i = 0; i < days.length(); i++) days.getJSONObject(i).put("date", LocalDate.now().plusDays(i).toString());
        return Call.ok().put("status", "ok").put("now", w.get("now")).put("aqi", w.get("aqi"))
                .put("HeWeather5", new JSONArray().put(new JSONObject().put("status", "ok").put("daily_forecast", days)));
    }
}
