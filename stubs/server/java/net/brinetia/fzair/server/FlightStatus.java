// Part of the stand-in for the airline's back end: flight status derived from data/schedule.json for a
// date and the clock now, and each user's followed flights. FlightAction's dynamic, attent,
// cancelAttention and myAttention delegate here.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightStatus {
    private final JSONArray flights = Data.json("schedule.json").optJSONArray("flights");
    /** userName → followed flights [{id, flightNo, flightDate}]. */
    private final Map<String, List<JSONObject>> followed = new HashMap<>();
    private int nextId = 1;

    /** By route {org, dst, flightDate} (codes) or by number {flightNO, flightDate}. */
    public JSONObject dynamic(Call c) throws JSONException {
        LocalDate date = date(c.str("flightDate"));
        String no = number(c.str("flightNO"));
        if (no.isEmpty() && (c.str("org").isEmpty() || c.str("dst").isEmpty())) throw new ApiError("PARAM_IS_NULL");
        JSONArray result = new JSONArray();
        for (int i = 0; i < flights.length(); i++) {
            JSONObject f = flights.optJSONObject(i);
            boolean match = no.isEmpty() ? f.optString("org").equals(c.str("org")) && f.optString("dst").equals(c.str("dst"))
                    : f.optString("flightNo").equals(no);
            if (match && flies(f, date)) result.put(status(f, date));
        }
        return Call.ok().put("result", result);
    }

    /** Follows {flightNo, flightDate} (org/dst are the city names shown); answers the record's id. */
    public JSONObject attent(Call c) throws JSONException {
        List<JSONObject> mine = followed.computeIfAbsent(c.user().optString("userName"), k -> new ArrayList<>());
        LocalDate date = date(c.str("flightDate"));
        JSONObject f = flight(number(c.str("flightNo")));
        if (f == null || !flies(f, date)) throw new ApiError("ILLEG_PARAM", "该日期无此航班");
        for (JSONObject r : mine)
            if (r.optString("flightNo").equals(f.optString("flightNo")) && r.optString("flightDate").equals(date.toString()))
                return Call.ok().put("id", r.optInt("id"));
        JSONObject r = new JSONObject().put("id", nextId++).put("flightNo", f.optString("flightNo")).put("flightDate", date.toString());
        mine.add(r);
        return Call.ok().put("id", r.optInt("id"));
    }

    public JSONObject cancelAttention(Call c) {
        List<JSONObject> mine = followed.getOrDefault(c.user().optString("userName"), new ArrayList<>());
        if (!mine.removeIf(r -> r.optInt("id") == c.req.optInt("attentionId", -1)))
            throw new ApiError("ILLEG_PARAM", "关注记录不存在");
        return Call.ok();
    }

    public JSONObject myAttention(Call c) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject r : followed.getOrDefault(c.user().optString("userName"), new ArrayList<>())) {
            JSONObject s = status(flight(r.optString("flightNo")), LocalDate.parse(r.optString("flightDate")));
            result.put(s.put("id", r.optInt("id")).put("org", s.optString("orgCity")).put("dst", s.optString("dstCity")));
        }
        return Call.ok().put("result", result);
    }

    /** The flight on that date: scheduled times, actual times shifted by a delay derived from the
     * flight and date, and the status the clock now gives (计划 before take-off, 起飞 in the air, 到达). */
    private JSONObject status(JSONObject f, LocalDate date) throws JSONException {
        LocalTime dep = LocalTime.parse(f.optString("depTime")), arr = LocalTime.parse(f.optString("arrTime"));
        int delay = Math.floorMod((f.optString("flightNo") + date).hashCode(), 5) * 5;
        LocalDateTime actDep = date.atTime(dep).plusMinutes(delay), actArr = date.atTime(arr).plusMinutes(delay);
        if (actArr.isBefore(actDep)) actArr = actArr.plusDays(1);
        LocalDateTime now = LocalDateTime.now();
        boolean departed = !now.isBefore(actDep), arrived = !now.isBefore(actArr);
        JSONObject org = AirportAction.find("code", f.optString("org")), dst = AirportAction.find("code", f.optString("dst"));
        return new JSONObject().put("flightNo", "FU" + f.optString("flightNo")).put("flightDate", date.toString())
                .put("orgCity", org.optString("cityName")).put("dstCity", dst.optString("cityName"))
                .put("orgAirport", org.optString("name")).put("dstAirport", dst.optString("name"))
                .put("scheduledDepartureTime", dep.toString()).put("scheduledArriveTime", arr.toString())
                .put("actualDepartureTime", departed ? actDep.toLocalTime().toString() : "")
                .put("actualArriveTime", arrived ? actArr.toLocalTime().toString() : "")
                .put("status", arrived ? "到达" : departed ? "起飞" : "计划");
    }

    private JSONObject flight(String no) {
        for (int i = 0; i < flights.length(); i++)
            if (flights.optJSONObject(i).optString("flightNo").equals(no)) return flights.optJSONObject(i);
        return null;
    }

    static boolean flies(JSONObject f, LocalDate date) {
        JSONArray days = f.optJSONArray("days");
        for (int i = 0; i < days.length(); i++) if (days.optInt(i) == date.getDayOfWeek().getValue()) return true;
        return false;
    }

    /** "FU8101", "fu8101" and "8101" name the same flight. */
    private static String number(String no) {
        no = no.trim().toUpperCase();
        return no.startsWith("FU") ? no.substring(2) : no;
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim());
        } catch (Exception e) {
            throw new ApiError("ILLEG_PARAM", "日期格式不正确");
        }
    }
}
