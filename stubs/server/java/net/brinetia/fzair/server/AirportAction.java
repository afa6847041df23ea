// Part of the stand-in for the airline's back end: the airport (city) list from data/airports.json.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AirportAction {
    private static final List<JSONObject> ALL = OrderAction.objs(Data.json("airports.json").optJSONArray("airports"));
    private final JSONObject data = Data.json("airports.json");
    /** [{code, code4, cityName, cityJianPin, cityPinYin, hotCity, name}] */
    public final JSONArray airports = data.optJSONArray("airports");

    public JSONObject version(Call c) throws JSONException {
        return Call.ok().put("result", data.optString("version"));
    }

    public JSONObject loadAll(Call c) throws JSONException {
        return Call.ok().put("result", airports);
    }

    /** The airport whose field (code, cityName) holds value, else an empty object. */
    static JSONObject find(String field, String value) {
        for (JSONObject a : ALL) if (a.optString(field).equals(value)) return a;
        return new JSONObject();
    }
}
