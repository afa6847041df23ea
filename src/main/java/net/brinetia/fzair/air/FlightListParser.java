/*
 * Turns the JSON array found under a given key into Flight objects with Gson and appends them to a
 * caller's list.
 */
package net.brinetia.fzair.air;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.util.JsonUtil;

import org.json.JSONArray;

/**
 * 航班查询结果解析：把应答中 flights / returnFlights 数组的航班（含产品）追加到列表
 */
public class FlightListParser {

	public static List<Flight> parseFlights(String json, List<Flight> flights, String key) {
		// A null list is replaced, so callers passing null must use the returned list.
		if (flights == null) {
			flights = new ArrayList<Flight>();
		}
		JSONArray array = JsonUtil.getJsonArray(JsonUtil.parseJsonObject(json), key);
		Gson gson = new Gson();
		for (int i = 0; i < array.length(); i++) {
			flights.add(gson.fromJson(JsonUtil.getJsonObjectAt(array, i).toString(), Flight.class));
		}
		return flights;
	}
}
