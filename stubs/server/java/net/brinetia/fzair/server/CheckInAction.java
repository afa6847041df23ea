// Part of the stand-in for the airline's back end: online check-in of the tickets of paid orders
// (kept by OrderAction): each flight's seat map with its taken seats, check-in records, cancel.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckInAction {
    /** Seat letters of a row; "=" is the aisle. The app draws 8 cells a row. */
    private static final String[] COLUMNS = {"A", "B", "C", "=", "=", "D", "E", "F"};
    private static final int ROWS = 20, BUSINESS_ROWS = 2, EXIT_ROW = 12;
    /** record id → check-in record (status ACCEPTED or CANCEL). */
    public final Map<String, JSONObject> records = new LinkedHashMap<>();
    /** "flightNo flightDate" → seatNo → id of the record holding it. */
    public final Map<String, Map<String, String>> taken = new HashMap<>();
    private int nextId = 1;

    /** A passenger's open ticket on one flight, found in the orders by ticket number. */
    static class Ticket {
        JSONObject pax, seg;
        String flightNo, depTime, depCode, orgCityCh, dstCityCh;

        String flight() {
            return flightNo + " " + depTime.substring(0, 10);
        }
    }

    public JSONObject seatMap(Call c) throws JSONException {
        Ticket t = ticket(c, c.str("idNo"), c.str("orgCity"));
        Map<String, String> seats = taken.getOrDefault(t.flight(), Map.of());
        boolean business = isBusiness(t.seg.optString("cabinClass"));
        JSONArray rows = new JSONArray();
        for (int r = 1; r <= ROWS; r++) {
            JSONArray row = new JSONArray();
            for (String col : COLUMNS) {
                String no = col.equals("=") ? String.valueOf(r) : r + col;
                String status = col.equals("=") ? "=" : seats.containsKey(no) ? "SELECTED" : r == EXIT_ROW ? "E"
                        : (r <= BUSINESS_ROWS) != business ? "DISABLED" : "ENABLED";
                row.put(new JSONObject().put("seatNo", no).put("status", status));
            }
            rows.put(row);
        }
        JSONObject result = new JSONObject().put("flag", "SUCCESS").put("tktNumber", t.seg.optString("ticketNo"))
                .put("orgCity", t.depCode).put("orgCityCh", t.orgCityCh).put("dstCityCh", t.dstCityCh).put("flightNo", t.flightNo)
                .put("flightDate", t.depTime).put("cabin", t.seg.optString("cabinClass")).put("passengerChName", t.pax.optString("name"))
                .put("seatInfos", rows);
        return Call.ok().put("result", result);
    }

    public JSONObject checkIn(Call c) throws JSONException {
        Ticket t = ticket(c, c.str("tktNumber"), c.str("orgCity"));
        for (JSONObject r : records.values()) {
            if (r.optString("tktNumber").equals(t.seg.optString("ticketNo")) && !"CANCEL".equals(r.optString("status"))) throw new ApiError("DUPLICATE_CHECKIN");
        }
        String seat = c.str("seatNumber").trim().toUpperCase();
        int row = seat.matches("\\d{1,2}[A-F]") ? Integer.parseInt(seat.substring(0, seat.length() - 1)) : 0;
        if (row < 1 || row > ROWS) throw new ApiError("SEAT_NOT_FIND");
        Map<String, String> seats = taken.computeIfAbsent(t.flight(), k -> new HashMap<>());
        if (seats.containsKey(seat) || row == EXIT_ROW || (row <= BUSINESS_ROWS) != isBusiness(t.seg.optString("cabinClass"))) {
            throw new ApiError("SEAT_NOT_AVAILABLE");
        }
        String id = String.valueOf(nextId++);
        String digits = t.flightNo.replaceAll("\\D", "");
        JSONObject r = new JSONObject().put("id", id).put("passengerChName", t.pax.optString("name")).put("seatNo", seat)
                .put("tktNumber", t.seg.optString("ticketNo")).put("checkInDate", OrderAction.time(new Date(), "yyyy-MM-dd HH:mm"))
                .put("flightNo", t.flightNo).put("flightDate", t.depTime).put("cabin", t.seg.optString("cabinClass"))
                .put("boardingGateNo", (digits.isEmpty() ? 1 : Integer.parseInt(digits) % 20 + 1) + "号")
                .put("boardingTime", OrderAction.time(new Date(parse(t.depTime).getTime() - 40 * 60000L), "HH:mm"))
                .put("orgCity", t.depCode).put("orgCityCh", t.orgCityCh).put("dstCityCh", t.dstCityCh)
                .put("boardingNum", String.format("%03d", seats.size() + 1)).put("phone", c.str("phone")).put("status", "ACCEPTED");
        r.put("qrCode", "M1" + t.pax.optString("name") + "|" + t.flightNo + "|" + t.depTime.substring(0, 10) + "|" + seat + "|" + r.optString("tktNumber"));
        seats.put(seat, id);
        records.put(id, r);
        return Call.ok().put("result", new JSONArray().put(r));
    }

    public JSONObject query(Call c) throws JSONException {
        c.user();
        String from = c.str("startDate"), to = c.str("endDate");
        JSONArray list = new JSONArray();
        for (JSONObject r : records.values()) {
            String day = r.optString("flightDate").substring(0, 10);
            if (r.optString("tktNumber").equals(c.str("ticketNo").trim()) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) list.put(r);
        }
        return Call.ok().put("result", list);
    }

    public JSONObject cancel(Call c) throws JSONException {
        c.user();
        JSONObject r = records.get(c.str("seatOrderId"));
        if (r == null) throw new ApiError("NON_ORDER", "值机记录不存在");
        if ("CANCEL".equals(r.optString("status"))) throw new ApiError("INVALID_ORDER_STATUS", "座位已取消");
        if (parse(r.optString("flightDate")).before(new Date())) throw new ApiError("OVERDUE_ORDER");
        r.put("status", "CANCEL");
        taken.get(r.optString("flightNo") + " " + r.optString("flightDate").substring(0, 10)).remove(r.optString("seatNo"));
        return Call.ok();
    }

    /** The open, not yet flown ticket with this number leaving orgCity, from the orders (and their flight changes). */
    private Ticket ticket(Call c, String ticketNo, String orgCity) throws JSONException {
        if (ticketNo.trim().isEmpty()) throw new ApiError("PARAM_IS_NULL", "请输入客票号");
        for (JSONObject o : c.server.action(OrderAction.class).orders.values()) {
            List<JSONObject[]> found = new ArrayList<>();
            List<JSONObject> segs = OrderAction.objs(o.optJSONArray("segmentSets"));
            for (JSONObject pax : OrderAction.objs(o.optJSONArray("passengerSets"))) {
                List<JSONObject> all = OrderAction.objs(pax.optJSONArray("accompanyingPassengerSet"));
                all.add(0, pax);
                for (JSONObject p : all) {
                    List<JSONObject> ps = OrderAction.objs(p.optJSONArray("passengerSegmentSet"));
                    for (int s = 0; s < ps.size() && s < segs.size(); s++) found.add(new JSONObject[]{p, ps.get(s), segs.get(s)});
                }
            }
            for (JSONObject chg : OrderAction.objs(o.optJSONArray("fltChangeSets"))) {
                for (JSONObject nseg : OrderAction.objs(chg.optJSONArray("newSegmentList"))) {
                    for (JSONObject p : OrderAction.objs(nseg.optJSONArray("fltChangePassengers"))) {
                        for (JSONObject ps : OrderAction.objs(p.optJSONArray("fltChangePassengerSegments"))) found.add(new JSONObject[]{p, ps, nseg});
                    }
                }
            }
            for (JSONObject[] f : found) {
                if (!f[1].optString("ticketNo").equals(ticketNo.trim())) continue;
                Ticket t = new Ticket();
                t.pax = f[0];
                t.seg = f[1];
                t.flightNo = f[2].optString("flightNo");
                t.depTime = f[2].optString("departureTime", f[2].optString("depTime"));
                t.depCode = f[2].optString("depCode");
                t.orgCityCh = f[2].optString("originCityCN", f[2].optString("depName"));
                t.dstCityCh = f[2].optString("destinationCityCN", f[2].optString("arrName"));
                if (!t.depCode.equals(orgCity)) throw new ApiError("NON_TICKET", "该客票不从所选城市出发");
                if (!"OPEN_FOR_USE".equals(t.seg.optString("ticketStatus"))) throw new ApiError("INVALID_TICKET_STATUS");
                if (parse(t.depTime).before(new Date())) throw new ApiError("OVERDUE_ORDER");
                if (!"ADULT".equals(t.pax.optString("passengerType"))) throw new ApiError("JUST_ADULT_CAN_CHECK_IN");
                return t;
            }
        }
        throw new ApiError("NON_TICKET", "不存在此机票");
    }

    private static boolean isBusiness(String cabin) {
        return cabin.matches("[FCJA]");
    }

    private static Date parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
        } catch (Exception e) {
            throw new ApiError("ILLEG_PARAM", "航班时间错误");
        }
    }
}
