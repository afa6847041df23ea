// Part of the stand-in for the airline's back end: flight search, daily lowest-price trend and
// special fares, all computed from data/schedule.json.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class FlightAction {
    /** Searches carrying a verifyCode field one imei may make within a minute before it must answer a code. */
    static final int FREE_SEARCHES = 5;
    private final JSONObject schedule = Data.json("schedule.json");
    /** Seats taken, by "flightNo-yyyy-MM-dd-cabin" (a product's sequence); reserves add to it. */
    public final Map<String, Integer> sold = new HashMap<>();
    private final Map<String, List<Long>> searchTimes = new HashMap<>();
    /** The answer each imei owes, once it was asked for a code. */
    private final Map<String, String> answers = new HashMap<>();
    private final Random random = new Random();

    /** {org,dst | orgCN,dstCN, flightDate, tripType OW|RT, returnDate?, cabinType?, verifyCode?} */
    public JSONObject search(Call c) throws JSONException {
        JSONObject challenge = c.req.has("verifyCode") ? verify(c.str("imei"), c.str("verifyCode")) : null;
        if (challenge != null) return challenge;
        String org = code(c.str("org"), c.str("orgCN")), dst = code(c.str("dst"), c.str("dstCN"));
        if (org.isEmpty() || dst.isEmpty()) throw new ApiError("NO_ROUTE_ERROR", "查无航班！");
        LocalDate date = date(c.str("flightDate"));
        JSONObject reply = Call.ok().put("flights", flights(org, dst, date, c.str("cabinType")))
                .put("hintMessage", "请确认乘机人证件与购票证件一致");
        if ("RT".equals(c.str("tripType"))) {
            LocalDate back = date(c.str("returnDate"));
            if (back.isBefore(date)) throw new ApiError("ILLEG_PARAM", "返程日期不能早于去程日期");
            reply.put("returnFlights", flights(dst, org, back, c.str("cabinType")));
        }
        return reply;
    }

    /** {org,dst}: each of the coming 30 days' lowest adult fare, and the five cheapest days. */
    public JSONObject trend(Call c) throws JSONException {
        String org = c.str("org"), dst = c.str("dst");
        List<JSONObject> days = new ArrayList<>();
        for (LocalDate d = LocalDate.now(), end = d.plusDays(30); d.isBefore(end); d = d.plusDays(1)) {
            JSONObject low = null;
            JSONArray fs = flights(org, dst, d, "");
            for (int i = 0; i < fs.length(); i++) {
                JSONArray ps = fs.getJSONObject(i).getJSONArray("products");
                for (int j = 0; j < ps.length(); j++) {
                    JSONObject p = ps.getJSONObject(j);
                    int sale = p.getJSONObject("adultFare").getInt("salePrice");
                    if (low == null || sale < low.getInt("salePrice")) {
                        int base = p.getInt("basePrice");
                        low = new JSONObject().put("originCity", org).put("destinationCity", dst)
                                .put("flightDate", d.toString()).put("salePrice", sale).put("baseFare", base)
                                .put("discount", String.format(Locale.ROOT, "%.1f", sale * 10.0 / base));
                    }
                }
            }
            if (low != null) days.add(low);
        }
        List<JSONObject> cheapest = new ArrayList<>(days);
        cheapest.sort((a, b) -> a.optInt("salePrice") - b.optInt("salePrice"));
        return Call.ok().put("result", new JSONObject().put("flights", new JSONArray(days))
                .put("recomFlights", new JSONArray(cheapest.subList(0, Math.min(5, cheapest.size())))));
    }

    /** Tomorrow's discounted fares: the cheapest discounted cabin of each route flying then. */
    public JSONObject recomAir(Call c) throws JSONException {
        LocalDate day = LocalDate.now().plusDays(1);
        Map<String, JSONObject> best = new HashMap<>();
        JSONArray all = schedule.getJSONArray("flights");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            JSONArray fs = flights(s.getString("org"), s.getString("dst"), day, "");
            for (int k = 0; k < fs.length(); k++) {
                JSONObject f = fs.getJSONObject(k);
                JSONArray ps = f.getJSONArray("products");
                for (int j = 0; j < ps.length(); j++) {
                    JSONObject fare = ps.getJSONObject(j).getJSONObject("adultFare");
                    int sale = fare.getInt("salePrice"), market = fare.getInt("marketPrice");
                    String route = f.getString("originCity") + f.getString("destinationCity");
                    if (sale >= market || best.containsKey(route)
                            && Integer.parseInt(best.get(route).getString("preferentialPrice")) <= sale) continue;
                    best.put(route, new JSONObject().put("beginTime", day.toString()).put("endTime", day.toString())
                            .put("discount", String.format(Locale.ROOT, "%.1f", sale * 10.0 / market))
                            .put("orgCode", f.getString("originCity")).put("dstCode", f.getString("destinationCity"))
                            .put("cabin", ps.getJSONObject(j).getString("cabin")).put("airlinenum", "FU" + f.getString("flightNo"))
                            .put("tktFrom", AirportAction.find("code", f.getString("originCity")).optString("cityName"))
                            .put("tktTo", AirportAction.find("code", f.getString("destinationCity")).optString("cityName"))
                            .put("preferentialPrice", String.valueOf(sale)));
                }
            }
        }
        return Call.ok().put("result", new JSONObject().put("airlines", new JSONArray(best.values())));
    }

    /** The flight (search shape) holding only the product of this sequence, or null when it is gone. */
    public JSONObject flightOf(String sequence) throws JSONException {
        String[] p = sequence.split("-", 2);
        if (p.length < 2 || p[1].length() < 12) return null;
        JSONObject s = scheduled(p[0]);
        if (s == null) return null;
        JSONArray fs = flights(s.getString("org"), s.getString("dst"), date(p[1].substring(0, 10)), "");
        for (int i = 0; i < fs.length(); i++) {
            JSONObject f = fs.getJSONObject(i);
            JSONArray ps = f.getJSONArray("products");
            for (int j = 0; j < ps.length(); j++) {
                if (ps.getJSONObject(j).getString("sequence").equals(sequence)) {
                    return f.put("products", new JSONArray().put(ps.getJSONObject(j)));
                }
            }
        }
        return null;
    }

    /** null lets the search run; otherwise the reply asking for a code (sta = the question). */
    private JSONObject verify(String imei, String code) throws JSONException {
        String owed = answers.get(imei);
        List<Long> times = searchTimes.computeIfAbsent(imei, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        if (owed != null && owed.equals(code.trim())) {
            answers.remove(imei);
            times.clear();
        } else {
            times.removeIf(t -> now - t > 60_000);
            if (owed == null && times.size() < FREE_SEARCHES) {
                times.add(now);
                return null;
            }
            int a = 1 + random.nextInt(9), b = 1 + random.nextInt(9);
            answers.put(imei, String.valueOf(a + b));
            return new JSONObject().put("success", "false").put("errorCode", "FREQUENTLY_OPTION")
                    .put("errorMsg", "查询过于频繁，请输入验证码").put("sta", "请输入 " + a + " + " + b + " 的结果");
        }
        times.add(now);
        return null;
    }

    private JSONArray flights(String org, String dst, LocalDate date, String cabinType) throws JSONException {
        JSONArray out = new JSONArray();
        if (date.isBefore(LocalDate.now())) return out;
        JSONArray all = schedule.getJSONArray("flights");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (!s.getString("org").equals(org) || !s.getString("dst").equals(dst) || !FlightStatus.flies(s, date)) continue;
            String dep = date + " " + s.getString("depTime");
            String arr = (s.getString("arrTime").compareTo(s.getString("depTime")) < 0 ? date.plusDays(1) : date)
                    + " " + s.getString("arrTime");
            JSONArray products = new JSONArray();
            JSONArray cabins = s.getJSONArray("cabins");
            int base = 0;
            for (int j = 0; j < cabins.length(); j++) {
                JSONObject k = cabins.getJSONObject(j);
                if ("Y".equals(k.getString("cabin"))) base = k.getJSONObject("fares").getJSONObject("adult").getInt("market");
            }
            for (int j = 0; j < cabins.length(); j++) {
                JSONObject k = cabins.getJSONObject(j);
                String cabin = k.getString("cabin"), cls = k.getString("class");
                String seq = s.getString("flightNo") + "-" + date + "-" + cabin;
                int left = k.getInt("seats") - sold.getOrDefault(seq, 0);
                if (left <= 0 || !cabinType.isEmpty() && !cabinType.equals(cabin) && !cabinType.equals(cls)) continue;
                JSONObject fares = k.getJSONObject("fares");
                boolean business = "business".equals(cls);
                boolean discount = fares.getJSONObject("adult").getInt("sale") < fares.getJSONObject("adult").getInt("market");
                products.put(new JSONObject().put("productId", j + 1).put("sequence", seq)
                        .put("code", business ? "BUSINESS" : discount ? "DISCOUNT" : "ECONOMY")
                        .put("name", business ? "公务舱" : discount ? "特价经济舱" : "经济舱")
                        .put("cabin", cabin).put("inventory", left >= 10 ? "充足" : String.valueOf(left))
                        .put("status", "1")
                        .put("rule", rule(cabin, fares.getJSONObject("adult").getInt("sale")))
                        .put("adultFare", fare(fares, "adult")).put("childFare", fare(fares, "child"))
                        .put("infantFare", fare(fares, "infant"))
                        .put("mealSign", s.optBoolean("meal") ? "含餐食" : "")
                        .put("luggageSign", business ? "免费托运30KG" : "免费托运20KG")
                        .put("handLuggageSign", "手提行李5KG").put("basePrice", String.valueOf(base))
                        .put("referenceCabin", "Y").put("depTime", dep));
            }
            if (products.length() == 0) continue;
            String stop = s.optString("stop");
            out.put(new JSONObject().put("flightNo", s.getString("flightNo")).put("departureTime", dep)
                    .put("arriveTime", arr).put("depAirport", AirportAction.find("code", org).optString("name")).put("depTerm", s.optString("depTerm"))
                    .put("arrAirport", AirportAction.find("code", dst).optString("name")).put("arrTerm", s.optString("arrTerm"))
                    .put("hasIntermediateAirport", !stop.isEmpty()).put("intermediateAirport", AirportAction.find("code", stop).optString("cityName"))
                    .put("originCity", org).put("destinationCity", dst).put("planeType", s.optString("planeType"))
                    .put("products", products));
        }
        return out;
    }

    /** The fare rule {refund fee, change fee}: full-fare cabins (F, Y) free, others 30% and 10% of the fare. */
    static long[] fees(String cabin, double fare) {
        return "FY".contains(cabin) ? new long[]{0, 0} : new long[]{Math.round(fare * 0.3), Math.round(fare * 0.1)};
    }

    static String rule(String cabin, double fare) {
        long[] f = fees(cabin, fare);
        return f[0] == 0 ? "免费退票、改期" : "退票收取" + f[0] + "元，改期收取" + f[1] + "元";
    }

    JSONObject fare(JSONObject fares, String type) throws JSONException {
        JSONObject f = fares.getJSONObject(type);
        return new JSONObject().put("marketPrice", f.getString("market")).put("salePrice", f.getString("sale"))
                .put("airportTax", schedule.getJSONObject("tax").getString(type))
                .put("fuelCharge", schedule.getJSONObject("fuel").getString(type))
                .put("returnPoint", String.valueOf(Integer.parseInt(f.getString("sale")) / 10));
    }

    private JSONObject scheduled(String flightNo) throws JSONException {
        JSONArray all = schedule.getJSONArray("flights");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("flightNo").equals(flightNo)) return all.getJSONObject(i);
        }
        return null;
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (RuntimeException e) {
            throw new ApiError("ILLEG_PARAM", "日期格式错误");
        }
    }

    /** The airport code given, else the code of the city named. */
    private static String code(String code, String cityName) {
        return code.isEmpty() ? AirportAction.find("cityName", cityName).optString("code") : code;
    }

    public JSONObject dynamic(Call c) throws JSONException {
        return c.server.action(FlightStatus.class).dynamic(c);
    }

    public JSONObject attent(Call c) throws JSONException {
        return c.server.action(FlightStatus.class).attent(c);
    }

    public JSONObject cancelAttention(Call c) throws JSONException {
        return c.server.action(FlightStatus.class).cancelAttention(c);
    }

    public JSONObject myAttention(Call c) throws JSONException {
        return c.server.action(FlightStatus.class).myAttention(c);
    }
}
