// Part of the stand-in for the airline's back end: changing tickets to another flight of the same
// route (search the schedule, reserve a change with its fee and issue a free one at once, cancel an unpaid change).
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlightChangeAction {
    private final JSONObject schedule = Data.json("schedule.json");
    private long nextId = 30001;

    /** The chosen open tickets of one segment of the order or change named by orderId, none carrying an infant. */
    private List<TicketAction.Ticket> chosen(Call c, JSONObject o) throws JSONException {
        if (!"PF".equals(o.optString("status"))) throw new ApiError("INVALID_ORDER_STATUS");
        List<TicketAction.Ticket> list = TicketAction.chosen(c, TicketAction.tickets(o, c.str("orderId")));
        for (TicketAction.Ticket t : list) {
            if (!t.segmentId.equals(c.str("segmentId"))) throw new ApiError("DEFFERENT_SEGMENT_FOR_PASSENGER");
            if (t.pax.optJSONArray("accompanyingPassengerSet") != null && t.pax.optJSONArray("accompanyingPassengerSet").length() > 0) {
                throw new ApiError("ILLEG_REQUEST", "携带婴儿的旅客无法改期");
            }
            for (JSONObject chg : OrderAction.objs(o.optJSONArray("fltChangeSets"))) {
                if ("WP".equals(chg.optString("status")) && chg.optString("oldTicketIds").contains("," + t.seg.optString("id") + ",")) {
                    throw new ApiError("DUPLICATE_RESERVE");
                }
            }
        }
        return list;
    }

    /** The old segment's route and fare: codes, date and cabin. */
    private static String[] route(TicketAction.Ticket t) {
        JSONObject s = t.seg;
        return new String[]{s.optString("depCode"), s.optString("arrCode"), s.optString("depTime").substring(0, 10),
                s.optString("flightNo").replace("FU", ""), s.optString("cabinClass"), s.optString("netFare")};
    }

    /** Fare difference (never below 0) and the change fee of the old fare's rule (FlightAction.fees). */
    private static double[] charge(TicketAction.Ticket t, JSONObject cabin) {
        String type = t.pax.optString("passengerType").toLowerCase();
        double old = Double.parseDouble(t.seg.optString("netFare", "0"));
        double sale = Double.parseDouble(cabin.optJSONObject("fares").optJSONObject(type).optString("sale"));
        return new double[]{Math.max(0, sale - old), FlightAction.fees(t.seg.optString("cabinClass"), old)[1]};
    }

    /** The charge summed over the chosen tickets. */
    private static double[] charge(List<TicketAction.Ticket> tickets, JSONObject cabin) {
        double[] sum = new double[2];
        for (TicketAction.Ticket t : tickets) {
            double[] ch = charge(t, cabin);
            sum[0] += ch[0];
            sum[1] += ch[1];
        }
        return sum;
    }

    public JSONObject search(Call c) throws JSONException {
        JSONObject o = TicketAction.orderOf(c, c.str("orderId"));
        List<TicketAction.Ticket> tickets = chosen(c, o);
        String date = c.str("flightDate");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || date.compareTo(OrderAction.time(new Date(), "yyyy-MM-dd")) < 0) {
            throw new ApiError("ILLEG_PARAM", "航班日期无效");
        }
        String[] old = route(tickets.get(0));
        JSONArray flights = new JSONArray();
        for (JSONObject f : OrderAction.objs(schedule.getJSONArray("flights"))) {
            if (!f.optString("org").equals(old[0]) || !f.optString("dst").equals(old[1])) continue;
            if (!FlightStatus.flies(f, LocalDate.parse(date))) continue;
            if (f.optString("flightNo").equals(old[3]) && date.equals(old[2])) continue;
            if ((date + " " + f.optString("depTime")).compareTo(OrderAction.time(new Date(), "yyyy-MM-dd HH:mm")) <= 0) continue;
            flights.put(new JSONObject().put("segments", new JSONArray().put(segment(c, f, date, tickets))));
        }
        return Call.ok().put("hintMessage", "改期成功后原客票作废，请按新航班时间乘机。").put("flights", flights);
    }

    private static JSONObject segment(Call c, JSONObject f, String date, List<TicketAction.Ticket> tickets) throws JSONException {
        JSONObject org = AirportAction.find("code", f.optString("org")), dst = AirportAction.find("code", f.optString("dst"));
        JSONObject seg = new JSONObject().put("hasIntermediateAirport", !f.optString("stop").isEmpty()).put("IntermediateAirport", f.optString("stop"))
                .put("carrier", "FU").put("flightNo", f.optString("flightNo")).put("aircraftStyle", f.optString("planeType"))
                .put("originCity", f.optString("org")).put("destinationCity", f.optString("dst"))
                .put("originCityCN", org.optString("name")).put("destinationCityCN", dst.optString("name"))
                .put("depTerm", f.optString("depTerm")).put("arriTerm", f.optString("arrTerm"))
                .put("departureTime", date + " " + f.optString("depTime")).put("arriveTime", date + " " + f.optString("arrTime"));
        JSONArray infos = new JSONArray();
        double segMinChange = Double.MAX_VALUE, segMinFee = Double.MAX_VALUE;
        for (String cls : new String[]{"business", "economy"}) {
            JSONArray products = new JSONArray();
            double minChange = Double.MAX_VALUE, minFee = Double.MAX_VALUE;
            for (JSONObject cab : OrderAction.objs(f.getJSONArray("cabins"))) {
                if (!cab.optString("class").equals(cls)) continue;
                if (seg.optString("baseFare").isEmpty() || cls.equals("economy")) seg.put("baseFare", cab.getJSONObject("fares").getJSONObject("adult").optString("market"));
                double[] ch = charge(tickets, cab);
                minChange = Math.min(minChange, ch[0]);
                minFee = Math.min(minFee, ch[1]);
                int seats = cab.optInt("seats");
                JSONObject product = new JSONObject().put("sequence", f.optString("flightNo") + "_" + date + "_" + cab.optString("cabin"))
                        .put("code", "GQ" + cab.optString("cabin")).put("name", cls.equals("business") ? "公务舱" : "经济舱")
                        .put("cabin", cab.optString("cabin")).put("referenceCabin", cab.optString("cabin"))
                        .put("inventory", seats >= 10 ? "充足" : String.valueOf(seats)).put("status", "OPEN")
                        .put("changeAmount", OrderAction.money(ch[0])).put("serviceCharge", OrderAction.money(ch[1]))
                        .put("mealSign", f.optBoolean("meal") ? "有餐食" : "").put("luggageSign", cls.equals("business") ? "免费托运30KG" : "免费托运20KG")
                        .put("handLuggageSign", "手提5KG").put("rule", "改期后如需退票，按新航班舱位的退票规则收取手续费。");
                for (String type : new String[]{"adult", "child", "infant"})
                    product.put(type + "Fare", c.server.action(FlightAction.class).fare(cab.getJSONObject("fares"), type));
                products.put(product);
            }
            if (products.length() == 0) continue;
            segMinChange = Math.min(segMinChange, minChange);
            segMinFee = Math.min(segMinFee, minFee);
            infos.put(new JSONObject().put("name", cls.equals("business") ? "公务舱" : "经济舱").put("code", cls)
                    .put("minChangeAmount", OrderAction.money(minChange)).put("minServiceCharge", OrderAction.money(minFee)).put("products", products));
        }
        return seg.put("productInfos", infos).put("minChangeAmount", OrderAction.money(segMinChange)).put("minServiceCharge", OrderAction.money(segMinFee));
    }

    public JSONObject reserve(Call c) throws JSONException {
        JSONObject o = TicketAction.orderOf(c, c.str("orderId"));
        List<TicketAction.Ticket> tickets = chosen(c, o);
        String[] old = route(tickets.get(0)), seq = c.str("sequence").split("_");
        JSONObject flight = null, cabin = null;
        for (JSONObject f : OrderAction.objs(schedule.getJSONArray("flights"))) {
            if (seq.length != 3 || !f.optString("flightNo").equals(seq[0]) || !f.optString("org").equals(old[0]) || !f.optString("dst").equals(old[1])) continue;
            for (JSONObject cab : OrderAction.objs(f.getJSONArray("cabins"))) if (cab.optString("cabin").equals(seq[2])) cabin = cab;
            flight = f;
        }
        if (cabin == null || seq[1].compareTo(OrderAction.time(new Date(), "yyyy-MM-dd")) < 0) throw new ApiError("NO_ROUTE_ERROR", "所选航班舱位不存在");
        String id = String.valueOf(nextId++), dep = seq[1] + " " + flight.optString("depTime"), arr = seq[1] + " " + flight.optString("arrTime");
        JSONObject org = AirportAction.find("code", old[0]), dst = AirportAction.find("code", old[1]);
        double total = 0;
        JSONArray pax = new JSONArray();
        StringBuilder oldIds = new StringBuilder(",");
        for (TicketAction.Ticket t : tickets) {
            double[] ch = charge(t, cabin);
            total += ch[0] + ch[1];
            oldIds.append(t.seg.optString("id")).append(",");
            JSONObject p = new JSONObject();
            for (String k : new String[]{"name", "passengerType", "certificateType", "certificateNo", "birthday", "gender", "mobilePhone"}) p.put(k, t.pax.optString(k));
            JSONObject seg = new JSONObject(t.seg.toString()).put("id", Long.parseLong(id) * 100 + pax.length()).put("segmentId", "C" + id + "-1")
                    .put("flightNo", "FU" + seq[0]).put("cabinClass", seq[2]).put("depTime", dep).put("arrTime", arr).put("status", "HK")
                    .put("ticketStatus", "").put("ticketNo", "").put("planeType", flight.optString("planeType"))
                    .put("productName", cabin.optString("class").equals("business") ? "公务舱" : "经济舱");
            JSONObject fare = cabin.getJSONObject("fares").getJSONObject(t.pax.optString("passengerType").toLowerCase());
            seg.put("netFare", fare.optString("sale")).put("marketFare", fare.optString("market"));
            pax.put(p.put("changeAmount", OrderAction.money(ch[0])).put("serviceCharge", OrderAction.money(ch[1]))
                    .put("fltChangePassengerSegments", new JSONArray().put(seg)).put("accompanyingPassengerSet", new JSONArray()));
        }
        JSONObject nseg = new JSONObject().put("segmentId", "C" + id + "-1").put("flightNo", "FU" + seq[0]).put("cabinClass", seq[2])
                .put("depTime", dep).put("arrTime", arr).put("depCode", old[0]).put("arrCode", old[1])
                .put("depName", org.optString("cityName")).put("arrName", dst.optString("cityName"))
                .put("depCityCN", org.optString("name") + flight.optString("depTerm")).put("arrCityCN", dst.optString("name") + flight.optString("arrTerm"))
                .put("fltChangePassengers", pax);
        JSONObject chg = new JSONObject().put("fltChangeId", Long.parseLong(id)).put("orderId", o.optString("id")).put("changeNo", "GQ" + id)
                .put("orderAllMoney", OrderAction.money(total)).put("status", "WP").put("userName", c.user().optString("userName"))
                .put("createTime", OrderAction.time(new Date(), "yyyy-MM-dd HH:mm")).put("oldTicketIds", oldIds.toString())
                .put("newSegmentList", new JSONArray().put(nseg));
        o.getJSONArray("fltChangeSets").put(chg);
        if (total <= 0) paid(o, chg);
        return Call.ok().put("result", new JSONObject().put("id", Long.parseLong(o.optString("id"))).put("orderNo", o.optString("orderNo"))
                .put("fltChangeSets", new JSONArray().put(new JSONObject().put("fltChangeId", Long.parseLong(id)).put("changeNo", "GQ" + id))));
    }

    public JSONObject cancel(Call c) throws JSONException {
        JSONObject o = TicketAction.orderOf(c, c.str("changeId"));
        JSONObject chg = TicketAction.change(o, c.str("changeId"));
        if (chg == null) throw new ApiError("NON_ORDER", "改期订单不存在");
        if (!"WP".equals(chg.optString("status"))) throw new ApiError("INVALID_ORDER_STATUS");
        chg.put("status", "XX");
        return Call.ok();
    }

    /** A free change: the new tickets are issued, the old ones exchanged. */
    private static void paid(JSONObject o, JSONObject chg) throws JSONException {
        chg.put("status", "PF");
        for (TicketAction.Ticket t : TicketAction.tickets(o, chg.optString("fltChangeId"))) {
            t.seg.put("status", "RR").put("ticketStatus", "OPEN_FOR_USE").put("ticketNo", "781-" + (8000000000L + t.seg.optLong("id")));
        }
        List<TicketAction.Ticket> all = new ArrayList<>(TicketAction.tickets(o, o.optString("id")));
        for (JSONObject other : OrderAction.objs(o.getJSONArray("fltChangeSets"))) all.addAll(TicketAction.tickets(o, other.optString("fltChangeId")));
        for (TicketAction.Ticket t : all) {
            if (chg.optString("oldTicketIds").contains("," + t.seg.optString("id") + ",")) t.seg.put("ticketStatus", "EXCHANGED").put("status", "XX");
        }
    }
}
