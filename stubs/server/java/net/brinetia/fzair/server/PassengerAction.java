// Part of the stand-in for the airline's back end: each user's saved passengers (search, add, modify, delete).
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PassengerAction {
    private static final String[] FIELDS = {"name", "passengerType", "certificateType", "certificateNo", "birthday", "gender", "telephoneNo"};
    /** userName → that user's saved passengers. */
    public final Map<String, List<JSONObject>> passengers = new HashMap<>();
    private int nextId = 1;

    public List<JSONObject> of(Call c) {
        return passengers.computeIfAbsent(c.user().optString("userName"), k -> new ArrayList<>());
    }

    public JSONObject search(Call c) throws JSONException {
        return Call.ok().put("passengers", new JSONArray(of(c)));
    }

    public JSONObject add(Call c) throws JSONException {
        List<JSONObject> list = of(c);
        JSONObject p = checked(c, list, 0);
        list.add(p.put("id", nextId++));
        return Call.ok().put("id", p.getInt("id"));
    }

    public JSONObject modify(Call c) throws JSONException {
        List<JSONObject> list = of(c);
        JSONObject old = find(list, c.req.optInt("id"));
        JSONObject p = checked(c, list, old.getInt("id"));
        for (String k : FIELDS) old.put(k, p.get(k));
        return Call.ok();
    }

    public JSONObject delete(Call c) throws JSONException {
        List<JSONObject> list = of(c);
        JSONArray ids = c.req.optJSONArray("ids");
        if (ids == null || ids.length() == 0) throw new ApiError("PARAM_IS_NULL", "请选择要删除的乘机人");
        for (int i = 0; i < ids.length(); i++) list.remove(find(list, ids.getJSONObject(i).optInt("id")));
        return Call.ok();
    }

    private static JSONObject find(List<JSONObject> list, int id) {
        for (JSONObject p : list) if (p.optInt("id") == id) return p;
        throw new ApiError("ILLEG_PARAM", "乘机人不存在");
    }

    /** The request's passenger, checked like the booking does; id is the record being changed (0 for a new one). */
    private static JSONObject checked(Call c, List<JSONObject> list, int id) throws JSONException {
        JSONObject p = new JSONObject();
        for (String k : FIELDS) p.put(k, c.str(k).trim());
        String no = p.getString("certificateNo"), type = p.getString("certificateType");
        if (p.getString("name").isEmpty() || no.isEmpty()) throw new ApiError("PARAM_IS_NULL", "请填写姓名和证件号码");
        if (!p.getString("passengerType").matches("ADULT|CHILD|INFANT")) throw new ApiError("PASSENGER_TYPE_ERROR", "旅客类型错误！");
        if (!type.matches("NI|PP|JG|HM|ID")) throw new ApiError("ILLEG_PARAM", "证件类型错误");
        if (type.equals("NI")) {
            if (!OrderAction.validId(no)) throw new ApiError("INVALID_CERTIFICATE_NO", "无效的证件号！");
            p.put("birthday", no.substring(6, 10) + "-" + no.substring(10, 12) + "-" + no.substring(12, 14));
        } else if (!p.getString("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new ApiError("ILLEG_PARAM", "请填写出生日期");
        }
        for (JSONObject o : list) {
            if (o.optInt("id") != id && o.optString("certificateNo").equalsIgnoreCase(no)) throw new ApiError("DUPLICATE_PASSENGER", "重复旅客！");
        }
        return p;
    }
}
