// Part of the stand-in for the airline's back end: crew recruitment. Campaigns come from
// data/recruit.json; their status follows today's date (WD before the start, BD until the sign-up
// deadline, ED after); applications (one per user and campaign) and their photos are kept here.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ResumAction {
    private final JSONArray campaigns = Data.array("recruit.json");
    /** userName + "/" + cityId → application {cityId, pic, basicInfo..., auditStatus, auditRemark}. */
    public final Map<String, JSONObject> applications = new HashMap<>();

    public JSONObject cityList(Call c) throws JSONException {
        String user = c.server.action(UserAction.class).tokens.get(c.str("token"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject r = new JSONObject(campaigns.getJSONObject(i).toString());
            r.put("url", URLEncoder.encode(r.optString("url"), StandardCharsets.UTF_8)).put("status", status(r))
                    .put("resumStatus", user != null && applications.containsKey(user + "/" + r.optString("id")));
            list.put(r);
        }
        return Call.ok().put("result", new JSONObject().put("fileName", "").put("resumCitys", list));
    }

    /** Stores an uploaded ID photo (Base64 JPEG) and answers its URL as fileName. */
    public JSONObject imgAccpet(Call c) throws JSONException {
        c.user();
        return Call.ok().put("result", new JSONObject().put("fileName", store(c, c.str("picFile"))));
    }

    /** Submits (first time) or edits the caller's application for cityId. */
    public JSONObject update(Call c) throws JSONException {
        String key = c.user().optString("userName") + "/" + c.str("cityId");
        JSONObject campaign = campaign(c.str("cityId"));
        JSONObject old = applications.get(key);
        JSONObject basic = c.req.optJSONObject("basicInfo");
        if (basic == null || basic.optString("name").trim().isEmpty() || basic.optString("idNo").trim().isEmpty()
                || basic.optString("mobileNo").trim().isEmpty()) throw new ApiError("PARAM_IS_NULL", "请填写基本信息");
        if (old == null && !"BD".equals(status(campaign))) throw new ApiError("ACCESS_DENIED", "该招聘不在报名时间内");
        if (old != null && old.optInt("auditStatus") == 1) throw new ApiError("ACCESS_DENIED", "报名信息已审核通过，不能修改");
        String pic = c.str("picFile");
        if (pic.isEmpty()) pic = old == null ? "" : old.optString("pic");
        else if (!pic.startsWith(FzServer.URL)) pic = store(c, pic);
        if (pic.isEmpty()) throw new ApiError("PARAM_IS_NULL", "请上传证件照");
        JSONObject a = new JSONObject().put("cityId", c.str("cityId")).put("pic", pic).put("auditStatus", 0).put("auditRemark", "");
        for (String k : new String[]{"basicInfo", "detailInfo", "eduInfo", "workInfo", "applyInfo"}) {
            a.put(k, c.req.optJSONObject(k) == null ? new JSONObject() : c.req.optJSONObject(k));
        }
        applications.put(key, a);
        return Call.ok();
    }

    public JSONObject info(Call c) throws JSONException {
        JSONObject a = applications.get(c.user().optString("userName") + "/" + c.str("cityId"));
        if (a == null) {
            return new JSONObject().put("success", "false").put("errorCode", "ILLEG_PARAM").put("errorMsg", "没有报名信息")
                    .put("result", new JSONObject().put("cityId", c.str("cityId")));
        }
        return Call.ok().put("result", new JSONObject().put("cityId", a.optString("cityId")).put("pic", a.optString("pic"))
                .put("url", URLEncoder.encode(a.optString("pic"), StandardCharsets.UTF_8))
                .put("auditStatus", a.optInt("auditStatus")).put("auditRemark", a.optString("auditRemark"))
                .put("basicResum", a.get("basicInfo")).put("detailResum", a.get("detailInfo")).put("eduResum", a.get("eduInfo"))
                .put("workResum", a.get("workInfo")).put("applyResum", a.get("applyInfo")));
    }

    private JSONObject campaign(String id) throws JSONException {
        for (int i = 0; i < campaigns.length(); i++) {
            if (campaigns.getJSONObject(i).optString("id").equals(id)) return campaigns.getJSONObject(i);
        }
        throw new ApiError("ILLEG_PARAM", "招聘活动不存在");
    }

    private static String status(JSONObject r) {
        String today = LocalDate.now().toString();
        if (today.compareTo(r.optString("startTime")) < 0) return "WD";
        return today.compareTo(r.optString("resumEndTime")) <= 0 ? "BD" : "ED";
    }

    private static String store(Call c, String base64) {
        if (base64.trim().isEmpty()) throw new ApiError("PARAM_IS_NULL", "请上传证件照");
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new ApiError("ILLEG_PARAM", "照片格式不正确");
        }
        String name = "resume_" + (c.server.images.size() + 1) + ".jpg";
        c.server.images.put(name, img);
        return FzServer.URL + "img/" + name;
    }
}
