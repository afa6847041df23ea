// Part of the stand-in for the airline's back end: ticket verification (TicketAction_check) over
// the tickets OrderAction's orders hold once paid; one ticket number per passenger and segment.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TicketCheck {
    private static final Map<String, String> STATUS = Map.of("OPEN_FOR_USE", "客票有效", "CHECKED_IN", "已值机",
            "USED_FLOWN", "已使用", "REFUNDED", "已退票", "EXCHANGED", "已改期");

    public static JSONObject check(Call c) throws JSONException {
        String no = c.str("ticketNo").trim(), name = c.str("passengerName").trim();
        if (no.isEmpty() || name.isEmpty()) throw new ApiError("PARAM_IS_NULL");
        for (JSONObject o : c.server.action(OrderAction.class).orders.values()) {
            List<JSONObject> pax = new ArrayList<>();
            for (JSONObject p : OrderAction.objs(o.optJSONArray("passengerSets"))) {
                pax.add(p);
                pax.addAll(OrderAction.objs(p.optJSONArray("accompanyingPassengerSet")));
            }
            for (JSONObject p : pax) {
                JSONArray segs = new JSONArray();
                double price = 0, fuel = 0, tax = 0;
                for (JSONObject s : OrderAction.objs(p.optJSONArray("passengerSegmentSet"))) {
                    if (!no.equalsIgnoreCase(s.optString("ticketNo"))) continue;
                    JSONObject seg = segment(o, s.optString("segmentId"));
                    price += s.optDouble("netFare", 0);
                    fuel += s.optDouble("fuelTax", 0);
                    tax += s.optDouble("airportTax", 0);
                    segs.put(new JSONObject().put("orgAirport", seg.optString("depName")).put("arrAirport", seg.optString("arrName"))
                            .put("orgCity", seg.optString("originCityCN")).put("arrCity", seg.optString("destinationCityCN"))
                            .put("flightNo", s.optString("flightNo")).put("cabin", s.optString("cabinClass")).put("depTime", s.optString("depTime"))
                            .put("airline", s.optString("airlineCode")).put("ticketSatus", STATUS.getOrDefault(s.optString("ticketStatus"), s.optString("ticketStatus"))));
                }
                if (segs.length() == 0) continue;
                if (!name.equalsIgnoreCase(p.optString("name"))) throw new ApiError("ERROR_PASSENGER");
                return Call.ok().put("result", new JSONObject().put("tickNo", no).put("passengerName", p.optString("name"))
                        .put("ticketPrice", OrderAction.money(price)).put("fuelFee", OrderAction.money(fuel)).put("airportTax", OrderAction.money(tax))
                        .put("totalAmount", OrderAction.money(price + fuel + tax)).put("segment", segs));
            }
        }
        throw new ApiError("NON_TICKET");
    }

    private static JSONObject segment(JSONObject order, String id) {
        for (JSONObject s : OrderAction.objs(order.optJSONArray("segmentSets"))) if (s.optString("segmentId").equals(id)) return s;
        return new JSONObject();
    }
}
