// Part of the stand-in for the airline's back end: prepaid luggage offered with a flight order
// (data/luggage.json); business cabins carry enough luggage and are offered none.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailAction {
    private final JSONObject luggage = Data.json("luggage.json");

    public JSONObject searchLuggageProduct(Call c) throws JSONException {
        c.user();
        JSONArray legs = c.req.optJSONArray("segmentInfoList");
        if (legs == null || legs.length() == 0) throw new ApiError("PARAM_IS_NULL");
        JSONArray out = new JSONArray();
        for (JSONObject leg : OrderAction.objs(legs)) {
            JSONObject s = new JSONObject().put("prompt", luggage.optString("prompt"));
            if (!business(leg.optString("cabin"))) s.put("productFareList", luggage.getJSONArray("productFareList"));
            out.put(s);
        }
        return Call.ok().put("result", new JSONObject().put("explain", luggage.optString("explain")).put("segmentProductFareList", out));
    }

    /** A luggage fare by its id, or ILLEG_PARAM. */
    public JSONObject fare(String productFareId) throws JSONException {
        for (JSONObject f : OrderAction.objs(luggage.getJSONArray("productFareList"))) {
            if (f.optString("productFareId").equals(productFareId)) return f;
        }
        throw new ApiError("ILLEG_PARAM", "行李产品不存在");
    }

    private static boolean business(String cabin) throws JSONException {
        for (JSONObject f : OrderAction.objs(Data.json("schedule.json").getJSONArray("flights"))) {
            for (JSONObject cab : OrderAction.objs(f.getJSONArray("cabins"))) {
                if (cab.optString("cabin").equals(cabin)) return cab.optString("class").equals("business");
            }
        }
        return false;
    }

    public JSONObject retrieveLuggage(Call c) throws JSONException {
        return ExtrasSupport.retrieveLuggage(c);
    }
}
