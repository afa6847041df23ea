// Part of the stand-in for the airline's back end: flight orders (reserve from the schedule, list,
// detail, cancel). Other actions reach the orders through order(idOrNo) and ordersOf(userName).
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderAction {
    /** order id → order (status WP unpaid, PF ticketed, XX cancelled). */
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private long nextPsegId = 4711;

    public JSONObject order(String idOrNo) throws JSONException {
        for (JSONObject o : orders.values()) {
            if (o.optString("id").equals(idOrNo) || o.optString("orderNo").equals(idOrNo)) return o;
        }
        throw new ApiError("NON_ORDER", "订单不存在");
    }

    public List<JSONObject> ordersOf(String userName) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders.values()) if (o.optString("userName").equals(userName)) list.add(o);
        return list;
    }

    /** The caller's own order; a change id names the order it changes (the detail reopens with it after a free change). */
    public JSONObject own(Call c, String idOrNo) throws JSONException {
        JSONObject o = null;
        for (JSONObject x : orders.values()) if (TicketAction.change(x, idOrNo) != null) o = x;
        if (o == null) o = order(idOrNo);
        if (!o.optString("userName").equals(c.user().optString("userName"))) throw new ApiError("NON_ORDER", "订单不存在");
        return o;
    }

    public JSONObject reserve(Call c) throws JSONException {
        JSONObject user = c.user();
        JSONArray pax = c.req.optJSONArray("passengers");
        if (pax == null || pax.length() == 0) throw new ApiError("PARAM_IS_NULL");
        if (pax.length() > 5) throw new ApiError("TOO_MANY_PASSENGER");
        JSONObject customer = c.req.optJSONObject("customer");
        if (customer == null || customer.optString("name").trim().isEmpty()) throw new ApiError("PARAM_IS_NULL", "请填写联系人");
        if (!customer.optString("mobileNo").matches("1\\d{10}")) throw new ApiError("INVALID_MOBILE");
        List<JSONObject> legs = new ArrayList<>();
        legs.add(leg(c, c.str("goSequence")));
        if (!c.str("returnSequence").isEmpty()) legs.add(leg(c, c.str("returnSequence")));
        int adults = 0, children = 0, infants = 0;
        for (int i = 0; i < pax.length(); i++) {
            JSONObject p = pax.getJSONObject(i);
            if (!p.optString("name").trim().matches("[\\u4e00-\\u9fa5]{2,}|[A-Za-z]{2,}/[A-Za-z ]+")) throw new ApiError("INVALID_PASSENGER_NAME");
            String no = p.optString("certificateNo").trim();
            if ("NI".equals(p.optString("certificateType")) ? !validId(no) : no.length() < 5) throw new ApiError("INVALID_CERTIFICATE_NO");
            switch (p.optString("passengerType")) {
                case "ADULT": adults++; break;
                case "CHILD": children++; break;
                case "INFANT":
                    infants++;
                    if (p.optString("birthDay").isEmpty()) throw new ApiError("INFANT_BIRTHDAY_NULL");
                    break;
                default: throw new ApiError("PASSENGER_TYPE_ERROR");
            }
        }
        if (adults == 0) throw new ApiError("NON_ADULT");
        if (infants > adults) throw new ApiError("TOO_MANY_INFANT");
        if (children > adults) throw new ApiError("TOO_MANY_CHILD");
        int unpaid = 0;
        for (JSONObject o : ordersOf(user.optString("userName"))) {
            if (!"WP".equals(o.optString("status"))) continue;
            unpaid++;
            for (JSONObject leg : legs) {
                for (JSONObject s : objs(o.getJSONArray("segmentSets"))) {
                    if (!s.optString("departureTime").equals(leg.optString("departureTime"))
                            || !s.optString("flightNo").equals(leg.optString("flightNo"))) continue;
                    for (int i = 0; i < pax.length(); i++) {
                        if (o.toString().contains("\"certificateNo\":\"" + pax.getJSONObject(i).optString("certificateNo").trim() + "\"")) {
                            throw new ApiError("DUPLICATE_RESERVE");
                        }
                    }
                }
            }
        }
        // Three unpaid orders already: a request that can answer (it carries verifyCode) is asked for a code; any code passes.
        if (unpaid >= 3 && c.req.has("verifyCode") && c.str("verifyCode").trim().isEmpty()) {
            return new JSONObject().put("success", "false").put("errorCode", "VERIFY_CODE")
                    .put("errorMsg", "您的未支付订单较多，请输入验证码").put("sta", "请输入验证码后继续下单");
        }
        for (JSONObject leg : legs) if (adults + children > leg.optInt("seats")) throw new ApiError("SEAT_NOT_AVAILABLE");
        Map<String, Integer> sold = c.server.action(FlightAction.class).sold;
        for (JSONObject leg : legs) sold.merge(leg.optString("sequence"), adults + children, Integer::sum);
        return Call.ok().put("result", create(c, user, customer, legs, pax, adults));
    }

    private JSONObject create(Call c, JSONObject user, JSONObject customer, List<JSONObject> legs, JSONArray pax, int adults) throws JSONException {
        String id = String.valueOf(10001 + orders.size());
        Date now = new Date();
        JSONObject o = new JSONObject().put("id", id).put("orderNo", "B2C" + new SimpleDateFormat("yyMMdd").format(now) + id)
                .put("userName", user.optString("userName")).put("status", "WP").put("currency", "CNY").put("isUniOrder", true)
                .put("createTime", time(now, "yyyy-MM-dd HH:mm:ss")).put("timeLimit", time(new Date(now.getTime() + 30 * 60000L), "yyyy-MM-dd HH:mm:ss"))
                .put("contactName", customer.optString("name").trim()).put("contactMobile", customer.optString("mobileNo"))
                .put("fltChangeSets", new JSONArray());
        double ticket = 0, tax = 0;
        JSONArray segments = new JSONArray(), passengers = new JSONArray();
        for (int s = 0; s < legs.size(); s++) {
            JSONObject leg = new JSONObject(legs.get(s).toString());
            for (String k : new String[]{"seats", "adult", "child", "infant"}) leg.remove(k);
            segments.put(leg.put("segmentId", "S" + id + "-" + (s + 1)));
        }
        for (int i = 0; i < pax.length(); i++) {
            JSONObject p = pax.getJSONObject(i), out = new JSONObject();
            String type = p.optString("passengerType");
            out.put("name", p.optString("name").trim()).put("passengerType", type).put("certificateType", p.optString("certificateType"))
                    .put("certificateNo", p.optString("certificateNo").trim()).put("birthday", p.optString("birthDay"))
                    .put("gender", p.optString("gender")).put("mobilePhone", p.optString("mobile"))
                    .put("changeAmount", "0").put("serviceCharge", "0").put("accompanyingPassengerSet", new JSONArray());
            JSONArray psegs = new JSONArray();
            for (int s = 0; s < legs.size(); s++) {
                JSONObject leg = legs.get(s), seg = segments.getJSONObject(s);
                JSONObject fare = leg.getJSONObject(type.toLowerCase());
                String t = fare.optString("airportTax"), f = fare.optString("fuelCharge");
                ticket += Double.parseDouble(fare.optString("salePrice"));
                tax += Double.parseDouble(t) + Double.parseDouble(f);
                psegs.put(new JSONObject().put("id", nextPsegId++).put("segmentId", seg.optString("segmentId")).put("flightNo", seg.optString("flightNo"))
                        .put("cabinClass", seg.optString("cabinClass")).put("depTime", seg.optString("depTime")).put("arrTime", seg.optString("arrTime"))
                        .put("depCode", seg.optString("depCode")).put("arrCode", seg.optString("arrCode")).put("netFare", fare.optString("salePrice"))
                        .put("marketFare", fare.optString("marketPrice")).put("airportTax", t).put("fuelTax", f).put("ticketNo", "").put("status", "HK")
                        .put("ticketStatus", "").put("productName", seg.optString("productName")).put("airlineCode", "FU").put("planeType", seg.optString("planeType")));
            }
            out.put("passengerSegmentSet", psegs);
            // An infant travels with the first adult that has none yet.
            JSONObject carrier = null;
            if (type.equals("INFANT")) {
                for (JSONObject a : objs(passengers)) {
                    if (carrier == null && a.optString("passengerType").equals("ADULT") && a.getJSONArray("accompanyingPassengerSet").length() == 0) carrier = a;
                }
            }
            if (carrier != null) carrier.getJSONArray("accompanyingPassengerSet").put(out);
            else passengers.put(out);
        }
        // An infant typed before every adult: hand it to the first adult now.
        for (int i = passengers.length() - 1; i >= 0; i--) {
            JSONObject p = passengers.getJSONObject(i);
            if (!p.optString("passengerType").equals("INFANT")) continue;
            for (JSONObject a : objs(passengers)) {
                if (a.optString("passengerType").equals("ADULT") && a.getJSONArray("accompanyingPassengerSet").length() == 0) {
                    a.getJSONArray("accompanyingPassengerSet").put(p);
                    passengers.remove(i);
                    break;
                }
            }
        }
        double insure = 0;
        JSONArray insureSets = new JSONArray();
        JSONArray insures = c.req.optJSONArray("insures");
        JSONArray products = Data.json("insurance.json").getJSONArray("insureProducts");
        for (int i = 0; insures != null && i < insures.length(); i++) {
            for (JSONObject ip : objs(products)) {
                if (!ip.optString("insureTCode").equals(insures.getJSONObject(i).optString("insureTCode"))) continue;
                int num = adults * legs.size();
                insure += Double.parseDouble(ip.optString("amount")) * num;
                insureSets.put(new JSONObject().put("insureTCode", ip.optString("insureTCode")).put("insureTName", ip.optString("insureTName"))
                        .put("amount", ip.optString("amount")).put("num", String.valueOf(num)));
            }
        }
        double luggage = 0;
        JSONArray extras = new JSONArray(), chosen = c.req.optJSONArray("extraProducts");
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            JSONObject e = chosen.getJSONObject(i);
            JSONObject fare = c.server.action(OrderDetailAction.class).fare(e.optString("productFareId"));
            luggage += Double.parseDouble(fare.optString("channleFare"));
            JSONObject who = e.optJSONObject("passenger");
            extras.put(new JSONObject(fare.toString()).put("productType", e.optString("productType", "LUGGAGE"))
                    .put("depCode", e.optString("depCode")).put("arrCode", e.optString("arrCode"))
                    .put("passengerName", who == null ? "" : who.optString("name")).put("certificateNo", who == null ? "" : who.optString("certificateNo")));
        }
        o.put("segmentSets", segments).put("passengerSets", passengers).put("insureProductSets", insureSets).put("extraProducts", extras)
                .put("ticketAmount", money(ticket)).put("taxAmount", money(tax)).put("orderAmount", money(ticket + tax))
                .put("insureAmount", money(insure)).put("luggageAmount", money(luggage)).put("luggageNum", extras.length())
                .put("orderAllMoney", money(ticket + tax + insure + luggage)).put("orderHasPay", "0.00");
        orders.put(id, o);
        return new JSONObject().put("id", id).put("orderNo", o.optString("orderNo"));
    }

    /** The leg of a fare's sequence, from FlightAction's schedule; NO_ROUTE_ERROR when it is not sold. */
    private JSONObject leg(Call c, String sequence) throws JSONException {
        JSONObject f = c.server.action(FlightAction.class).flightOf(sequence);
        if (f == null) throw new ApiError("NO_ROUTE_ERROR", "所选航班舱位已售完或不存在");
        JSONObject p = f.getJSONArray("products").getJSONObject(0);
        String org = f.optString("originCity"), dst = f.optString("destinationCity");
        String dep = f.optString("departureTime"), arr = f.optString("arriveTime");
        String inventory = p.optString("inventory");
        return new JSONObject().put("sequence", sequence).put("seats", inventory.matches("\\d+") ? Integer.parseInt(inventory) : 10)
                .put("adult", p.getJSONObject("adultFare")).put("child", p.getJSONObject("childFare")).put("infant", p.getJSONObject("infantFare"))
                .put("flightNo", "FU" + f.optString("flightNo")).put("carrier", "FU").put("airlineCode", "FU").put("cabinClass", p.optString("cabin"))
                .put("aircraftStyle", f.optString("planeType")).put("planeType", f.optString("planeType"))
                .put("productName", p.optString("name")).put("baseFare", p.optString("basePrice")).put("rule", p.optString("rule"))
                .put("originCity", org).put("destinationCity", dst).put("depCode", org).put("arrCode", dst)
                .put("originCityCN", AirportAction.find("code", org).optString("cityName")).put("destinationCityCN", AirportAction.find("code", dst).optString("cityName"))
                .put("depCityCN", f.optString("depAirport") + f.optString("depTerm")).put("arrCityCN", f.optString("arrAirport") + f.optString("arrTerm"))
                .put("depName", f.optString("depAirport")).put("arrName", f.optString("arrAirport"))
                .put("departureTime", dep).put("arriveTime", arr).put("depTime", dep).put("arrTime", arr);
    }

    public JSONObject searchOrder(Call c) throws JSONException {
        String user = c.user().optString("userName"), status = c.str("status");
        String from = c.str("createDateStart"), to = c.str("createDateEnd");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : ordersOf(user)) {
            String day = o.optString("createTime").substring(0, 10);
            if (!status.isEmpty() && !status.equals(o.optString("status"))) continue;
            if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
            found.add(0, o);
        }
        int size = c.req.optInt("pageSize", 10), max = Math.max(1, (found.size() + size - 1) / size);
        int page = Math.min(Math.max(1, c.req.optInt("currentPageNum", 1)), max);
        if (!c.req.has("currentPageNum")) size = Math.max(1, found.size());
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) list.put(detail(found.get(i)));
        return Call.ok().put("pageInfo", new JSONObject().put("currentPageNumber", page).put("maxPageNumber", max).put("list", list));
    }

    public JSONObject retrieveOrder(Call c) throws JSONException {
        return Call.ok().put("result", detail(own(c, c.str("orderId"))));
    }

    public JSONObject retrieve(Call c) throws JSONException {
        return retrieveOrder(c);
    }

    public JSONObject cancel(Call c) throws JSONException {
        JSONObject o = own(c, c.str("orderId"));
        if (!"WP".equals(o.optString("status"))) throw new ApiError("INVALID_ORDER_STATUS");
        o.put("status", "XX");
        int seats = 0;
        for (JSONObject p : objs(o.getJSONArray("passengerSets"))) if (!p.optString("passengerType").equals("INFANT")) seats++;
        for (JSONObject seg : objs(o.getJSONArray("segmentSets"))) {
            c.server.action(FlightAction.class).sold.merge(seg.optString("sequence"), -seats, Integer::sum);
        }
        return Call.ok();
    }

    /**
     * The order as the screens read it: each segment also lists its passengers with that segment's ticket, and each
     * ticketed passenger the points the fares earn (a tenth of each issued, unrefunded ticket's fare, as the search shows).
     */
    private JSONObject detail(JSONObject o) throws JSONException {
        JSONObject d = new JSONObject(o.toString());
        JSONArray points = new JSONArray();
        for (JSONObject p : objs(o.getJSONArray("passengerSets"))) {
            int earned = 0;
            for (JSONObject t : objs(p.getJSONArray("passengerSegmentSet"))) {
                if (!t.optString("ticketNo").isEmpty() && !"REFUNDED".equals(t.optString("ticketStatus"))) earned += Integer.parseInt(t.optString("netFare")) / 10;
            }
            if (earned > 0) points.put(new JSONObject().put("name", p.optString("name")).put("point", String.valueOf(earned)));
        }
        d.put("passengerPoints", points);
        JSONArray segments = d.getJSONArray("segmentSets");
        for (int s = 0; s < segments.length(); s++) {
            JSONArray ps = new JSONArray();
            for (JSONObject p : objs(o.getJSONArray("passengerSets"))) ps.put(onSegment(p, s));
            segments.getJSONObject(s).put("passengerSets", ps);
        }
        return d;
    }

    private static JSONObject onSegment(JSONObject p, int s) throws JSONException {
        JSONObject q = new JSONObject(p.toString());
        q.put("passengerSegmentSet", new JSONArray().put(p.getJSONArray("passengerSegmentSet").get(s)));
        JSONArray inf = new JSONArray();
        for (JSONObject a : objs(p.getJSONArray("accompanyingPassengerSet"))) inf.put(onSegment(a, s));
        return q.put("accompanyingPassengerSet", inf);
    }

    /** A valid mainland ID card number (18 characters, ISO 7064 check digit). */
    static boolean validId(String no) {
        if (!no.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(no.charAt(17));
    }

    static List<JSONObject> objs(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.optJSONObject(i));
        return list;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String time(Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }
}
