// Part of the stand-in for the airline's back end: extra-service (luggage) orders. A ticket held in a
// flight order is checked and remembered per user, then reserved against a fare of data/luggage.json.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ExtraOrderAction {
    private final JSONObject luggage = Data.json("luggage.json");
    /** orderId → extra order, in the LuggageOrderDetail shape. isPaid tells the screens to show
     * orderStatus: it is set by payment and by cancelling an unpaid order. */
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** orderId → userName. */
    private final Map<String, String> owners = new HashMap<>();
    /** userName → the ticket last checked (FlightInfo shape), kept for reserve. */
    private final Map<String, JSONObject> checked = new HashMap<>();
    /** "<flight orderNo>#<index in its extraProducts>" → the follow order made of it. */
    final Map<String, String> follow = new HashMap<>();
    private int seq = 1;

    /** The departure cities luggage can be reserved from. */
    public JSONObject reserveCity(Call c) throws JSONException {
        TreeSet<String> cities = new TreeSet<>();
        JSONArray flights = Data.json("schedule.json").optJSONArray("flights");
        for (int i = 0; i < flights.length(); i++) cities.add(AirportAction.find("code", flights.optJSONObject(i).optString("org")).optString("cityName"));
        return Call.ok().put("result", "可预订出发城市：" + String.join("、", cities));
    }

    /** {paxName, ticketNo, mobile, city, idNo}: the ticket must be the user's, unflown, from that city. */
    public JSONObject checkLuggage(Call c) throws JSONException {
        String user = c.user().optString("userName");
        ExtrasSupport.syncFollowOrders(c);
        JSONObject info = ExtrasSupport.findTicket(c, c.str("ticketNo").trim());
        if (info == null || !info.optString("paxName").equals(c.str("paxName").trim())
                || !info.optString("idNo").equalsIgnoreCase(c.str("idNo").trim())) throw new ApiError("NON_TICKET", "不存在此机票");
        JSONObject seg = info.optJSONObject("segment");
        if (!seg.optString("depCode").equals(c.str("city"))) throw new ApiError("ILLEG_PARAM", "客票出发城市与所选城市不符");
        if (LocalDate.parse(seg.optString("flightDate")).isBefore(LocalDate.now())) throw new ApiError("INVALID_TICKET_STATUS", "航班已起飞");
        info.put("mobile", c.str("mobile")).put("paxMobile", c.str("mobile")).put("certificateNo", info.optString("idNo"));
        checked.put(user, info);
        return Call.ok().put("result", info);
    }

    /** {depcode}: the luggage fares sold on departures from that airport. */
    public JSONObject getLuggageProduct(Call c) throws JSONException {
        if (AirportAction.find("code", c.str("depcode")).optString("cityName").isEmpty()) throw new ApiError("CITY_NO_OPEN", "该城市暂未开通行李预订");
        JSONArray fares = new JSONArray();
        JSONArray list = luggage.optJSONArray("productFareList");
        for (int i = 0; i < list.length(); i++) {
            JSONObject f = new JSONObject(list.optJSONObject(i).toString());
            String kg = f.optInt("weight") + "KG";
            f.put("product", new JSONObject().put("id", f.optJSONObject("product").optString("id")).put("productCode", kg).put("productName", kg));
            fares.put(f);
        }
        return Call.ok().put("result", new JSONObject().put("prompt", luggage.optString("prompt"))
                .put("explain", luggage.optString("explain")).put("productFareList", fares));
    }

    /** {productType:"LUGGAGE", productFareId} for the ticket checked last. */
    public JSONObject reserve(Call c) throws JSONException {
        String user = c.user().optString("userName");
        JSONObject info = checked.get(user);
        if (info == null) throw new ApiError("NON_TICKET", "请先验证客票");
        JSONObject fare = fare(c.str("productFareId"));
        if (fare == null || !"LUGGAGE".equals(c.str("productType"))) throw new ApiError("ILLEG_PARAM", "行李产品不存在");
        String ticketNo = info.optString("ticketNo");
        for (JSONObject o : orders.values())
            if (o.optJSONObject("segment").optString("ticketNo").equals(ticketNo) && !"XX".equals(o.optString("orderStatus")))
                throw new ApiError("DUPLICATE_RESERVE", "该客票已预订行李");
        JSONObject seg = info.optJSONObject("segment");
        JSONObject o = create(user, seg, fare, info.optString("paxName"), info.optString("idNo"), info.optString("mobile"), false);
        checked.remove(user);
        return Call.ok().put("result", o);
    }

    public JSONObject search(Call c) throws JSONException {
        String user = c.user().optString("userName");
        ExtrasSupport.syncFollowOrders(c);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : orders.values()) if (user.equals(owners.get(o.optString("orderId")))) mine.add(0, o);
        return Call.ok().put("result", new JSONArray(mine));
    }

    public JSONObject retrieve(Call c) throws JSONException {
        return Call.ok().put("result", mine(c));
    }

    /** An unpaid order is cancelled. */
    public JSONObject cancel(Call c) throws JSONException {
        JSONObject o = mine(c);
        if (o.optBoolean("isPaid") || !"WP".equals(o.optString("orderStatus"))) throw new ApiError("INVALID_ORDER_STATUS", "订单当前状态不可取消");
        o.put("orderStatus", "XX").put("isPaid", true);
        return Call.ok();
    }

    /** A paid order of an unflown segment goes to refund review (AP). */
    public JSONObject refund(Call c) throws JSONException {
        JSONObject o = mine(c);
        if (!"PF".equals(o.optString("orderStatus"))) throw new ApiError("INVALID_ORDER_STATUS", "订单当前状态不可退订");
        if (LocalDate.parse(o.optJSONObject("segment").optString("flightDate")).isBefore(LocalDate.now()))
            throw new ApiError("INVALID_ORDER_STATUS", "航班已起飞，不可退订");
        o.put("orderStatus", "AP").put("refundType", c.req.optString("refundType", "UNCONSTRAINT")).put("remark", c.str("remark"));
        return Call.ok();
    }

    /** Marks an extra order paid. Callers: tests, and follow orders of a paid flight order. */
    public void paid(String orderId) throws JSONException {
        JSONObject o = orders.get(orderId);
        if (o == null) throw new ApiError("NON_ORDER");
        o.put("isPaid", true).put("orderStatus", "PF").put("paidAmount", o.optDouble("oderAmount"));
    }

    JSONObject create(String user, JSONObject seg, JSONObject fare, String pax, String idNo, String mobile, boolean follow) throws JSONException {
        String id = String.valueOf(70000 + seq);
        JSONObject p = fare.optJSONObject("product");
        JSONObject o = new JSONObject().put("orderId", id).put("orderNo", "XL" + LocalDate.now().toString().replace("-", "") + String.format("%04d", seq++))
                .put("productType", "LUGGAGE").put("productId", p.optString("id")).put("productName", p.optString("productName"))
                .put("oderAmount", Double.parseDouble(fare.optString("channleFare"))).put("paidAmount", 0).put("payCharge", 0)
                .put("contactName", pax).put("contactMobile", mobile).put("idNo", idNo).put("isPaid", false).put("orderStatus", "WP")
                .put("parentOrderId", seg.optString("orderId")).put("isUniOrder", true).put("isFollowOrder", follow)
                .put("serviceStatus", "").put("source", "APP").put("submitTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '))
                .put("segment", seg);
        orders.put(id, o);
        owners.put(id, user);
        return o;
    }

    JSONObject fare(String productFareId) {
        JSONArray list = luggage.optJSONArray("productFareList");
        for (int i = 0; i < list.length(); i++)
            if (list.optJSONObject(i).optString("productFareId").equals(productFareId)) return list.optJSONObject(i);
        return null;
    }

    private JSONObject mine(Call c) {
        JSONObject o = orders.get(c.str("orderId"));
        if (o == null || !c.user().optString("userName").equals(owners.get(c.str("orderId")))) throw new ApiError("NON_ORDER", "订单不存在");
        return o;
    }
}
