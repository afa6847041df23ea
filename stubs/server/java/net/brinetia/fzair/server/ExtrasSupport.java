// Part of the stand-in for the airline's back end: the extras read off flight orders (OrderAction's,
// in the OrderAction_retrieveOrder shape). InsureAction.retrieveInsure and
// OrderDetailAction.retrieveLuggage delegate here; ExtraOrderAction uses the ticket look-up.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.List;

public final class ExtrasSupport {
    private ExtrasSupport() {
    }

    /** {orderId, insureTCode}: one policy per passenger and segment, its state following the order's. */
    public static JSONObject retrieveInsure(Call c) throws JSONException {
        JSONObject order = userOrder(c, c.str("orderId"));
        if (!hasInsure(order, c.str("insureTCode"))) throw new ApiError("NON_ORDER", "该订单未购买此保险");
        String status = order.optString("status");
        JSONArray results = new JSONArray();
        JSONArray segs = order.optJSONArray("segmentSets");
        for (int i = 0; i < segs.length(); i++) {
            JSONObject seg = segs.optJSONObject(i);
            boolean flown = LocalDateTime.now().isAfter(time(seg.optString("departureTime")));
            String paid = status.equals("WP") ? "PENDING" : status.equals("XX") ? "CANCELLED" : "PAID";
            String insure = status.equals("WP") ? "PREINSURE" : status.equals("PF") ? (flown ? "ISSUED" : "PURCHASED") : "UNDONE";
            JSONArray holders = new JSONArray();
            JSONArray paxes = order.optJSONArray("passengerSets");
            for (int j = 0; j < paxes.length(); j++)
                holders.put(new JSONObject().put("name", paxes.optJSONObject(j).optString("name")).put("paidStatus", paid)
                        .put("insureStatus", insure).put("policyNum", "PA" + order.optString("orderNo") + (i + 1) + String.format("%02d", j + 1)));
            results.put(new JSONObject().put("insureOrderNum", "IN" + order.optString("orderNo") + (i + 1))
                    .put("paidStatus", paid).put("insureStatus", insure).put("flightDate", seg.optString("departureTime").substring(0, 10))
                    .put("depName", seg.optString("originCityCN")).put("arrName", seg.optString("destinationCityCN"))
                    .put("insurePolicyholderResults", holders));
        }
        return Call.ok().put("result", new JSONObject().put("insureResults", results));
    }

    /** {ticketOrderNo}: the luggage orders of the flight order's tickets, bought with it or after. */
    public static JSONObject retrieveLuggage(Call c) throws JSONException {
        String no = userOrder(c, c.str("ticketOrderNo")).optString("orderNo");
        syncFollowOrders(c);
        JSONArray result = new JSONArray();
        for (JSONObject o : c.server.action(ExtraOrderAction.class).orders.values())
            if (o.optJSONObject("segment").optString("orderNo").equals(no)) result.put(o);
        return Call.ok().put("result", result);
    }

    /** Luggage reserved with a flight order ({extraProducts:[{productFareId, productType, depCode, arrCode,
     * passengerName}]}) becomes follow orders, paid or cancelled with their flight order. */
    static void syncFollowOrders(Call c) throws JSONException {
        ExtraOrderAction extras = c.server.action(ExtraOrderAction.class);
        String user = c.user().optString("userName");
        for (JSONObject order : flightOrders(c)) {
            JSONArray products = order.optJSONArray("extraProducts");
            for (int i = 0; products != null && i < products.length(); i++) {
                JSONObject p = products.optJSONObject(i);
                JSONObject fare = extras.fare(p.optString("productFareId"));
                if (fare == null || !"LUGGAGE".equals(p.optString("productType"))) continue;
                String key = order.optString("orderNo") + "#" + i;
                JSONObject info = null;
                JSONArray segs = order.optJSONArray("segmentSets");
                for (int s = 0; info == null && s < segs.length(); s++)
                    if (segs.optJSONObject(s).optString("originCity").equals(p.optString("depCode")))
                        info = ticketInfo(order, s, p.optString("passengerName"));
                if (info == null) continue;
                if (!extras.follow.containsKey(key))
                    extras.follow.put(key, extras.create(user, info.optJSONObject("segment"), fare, info.optString("paxName"),
                            info.optString("idNo"), info.optString("mobile"), true).optString("orderId"));
                JSONObject o = extras.orders.get(extras.follow.get(key)).put("segment", info.optJSONObject("segment"));
                if (!"WP".equals(o.optString("orderStatus"))) continue;
                if (order.optString("status").equals("PF")) extras.paid(o.optString("orderId"));
                else if (order.optString("status").equals("XX")) o.put("orderStatus", "XX").put("isPaid", true);
            }
        }
    }

    /** The user's ticket of a paid flight order, unused, in the FlightInfo shape; null if none. */
    static JSONObject findTicket(Call c, String ticketNo) throws JSONException {
        for (JSONObject order : flightOrders(c)) {
            if (!order.optString("status").equals("PF")) continue;
            JSONArray paxes = order.optJSONArray("passengerSets");
            for (int p = 0; p < paxes.length(); p++) {
                JSONArray tickets = paxes.optJSONObject(p).optJSONArray("passengerSegmentSet");
                for (int s = 0; s < tickets.length(); s++) {
                    JSONObject t = tickets.optJSONObject(s);
                    if (t.optString("ticketNo").equals(ticketNo) && "OPEN_FOR_USE".equals(t.optString("ticketStatus")))
                        return ticketInfo(order, s, paxes.optJSONObject(p).optString("name"));
                }
            }
        }
        return null;
    }

    /** The passenger's ticket on segment s, in the FlightInfo shape. */
    private static JSONObject ticketInfo(JSONObject order, int s, String name) throws JSONException {
        JSONObject seg = order.optJSONArray("segmentSets").optJSONObject(s);
        JSONArray paxes = order.optJSONArray("passengerSets");
        for (int p = 0; p < paxes.length(); p++) {
            JSONObject pax = paxes.optJSONObject(p);
            if (!pax.optString("name").equals(name)) continue;
            JSONObject t = pax.optJSONArray("passengerSegmentSet").optJSONObject(s);
            String dep = seg.optString("departureTime"), arr = seg.optString("arriveTime");
            JSONObject segment = new JSONObject().put("flightNo", seg.optString("flightNo")).put("flightDate", dep.substring(0, 10))
                    .put("depTime", dep.substring(11, 16)).put("arrTime", arr.substring(11, 16))
                    .put("depCode", seg.optString("originCity")).put("arrCode", seg.optString("destinationCity"))
                    .put("depName", seg.optString("originCityCN")).put("arrName", seg.optString("destinationCityCN"))
                    .put("depAirportName", seg.optString("depName")).put("arrAirportName", seg.optString("arrName"))
                    .put("ticketNo", t.optString("ticketNo")).put("cabin", t.optString("cabinClass")).put("carrier", "FU")
                    .put("orderId", order.optString("id")).put("orderNo", order.optString("orderNo"));
            return new JSONObject().put("segment", segment).put("paxName", name).put("passengerName", name)
                    .put("ticketNo", t.optString("ticketNo")).put("idNo", pax.optString("certificateNo"))
                    .put("mobile", pax.optString("mobilePhone"));
        }
        return null;
    }

    private static boolean hasInsure(JSONObject order, String code) {
        JSONArray sets = order.optJSONArray("insureProductSets");
        for (int i = 0; sets != null && i < sets.length(); i++)
            if (sets.optJSONObject(i).optString("insureTCode").equals(code)) return true;
        return false;
    }

    private static LocalDateTime time(String s) {
        return LocalDateTime.parse(s.substring(0, 16).replace(' ', 'T'));
    }

    /** The user's flight orders. */
    private static List<JSONObject> flightOrders(Call c) {
        return c.server.action(OrderAction.class).ordersOf(c.user().optString("userName"));
    }

    /** The user's flight order by id or number, or NON_ORDER. */
    private static JSONObject userOrder(Call c, String key) throws JSONException {
        return c.server.action(OrderAction.class).own(c, key);
    }
}
