// Part of the stand-in for the airline's back end: accounts, log-in tokens and registration SMS codes.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class UserAction {
    /** userName → user record (with its password). */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** token → userName. */
    public final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    public UserAction() {
        JSONArray seed = Data.array("users.json");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject u = seed.optJSONObject(i);
            users.put(u.optString("userName"), u);
        }
    }

    /** The token's user name; a missing token answers NON_TOKEN, an unknown or expired one INVALID_TOKEN. */
    public String userOf(String token) {
        if (token == null || token.isEmpty()) throw new ApiError("NON_TOKEN", "请先登录");
        String name = tokens.get(token);
        if (name == null) throw new ApiError("INVALID_TOKEN", "登录已失效，请重新登录");
        return name;
    }

    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public JSONObject login(Call c) throws JSONException {
        JSONObject u = users.get(c.str("userName").trim());
        if (u == null || !u.optString("password").equals(c.str("password"))) throw new ApiError("USERNAME_OR_PASSWORD_NOT_MATCH");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.optString("userName"));
        return Call.ok().put("result", token);
    }

    public JSONObject sendRegistSMS(Call c) {
        String mobile = freeMobile(c.str("mobile"));
        smsCodes.put(mobile, sms(mobile));
        return Call.ok();
    }

    public JSONObject regist(Call c) throws JSONException {
        String name = c.str("userName").trim();
        if (name.isEmpty() || c.str("password").isEmpty() || c.str("name").isEmpty() || c.str("idNo").isEmpty()) throw new ApiError("PARAM_IS_NULL");
        String mobile = freeMobile(c.str("mobileNo"));
        if (!c.str("identifyCode").equals(smsCodes.get(mobile))) throw new ApiError("IDENTIFY_CODE_NOT_MATCH");
        if (users.containsKey(name)) throw new ApiError("USER_EXIST");
        smsCodes.remove(mobile);
        JSONObject u = new JSONObject().put("id", users.size() + 1).put("userName", name).put("loginId", name)
                .put("idCard", "").put("realNameFlag", 0).put("url", "").put("points", 0);
        for (String k : new String[]{"password", "name", "idType", "idNo", "mobileNo", "email"}) u.put(k, c.str(k));
        users.put(name, u);
        return Call.ok();
    }

    public JSONObject sendFindPasswordSMS(Call c) {
        smsCodes.put(ownMobile(c), sms(c.str("mobile")));
        return Call.ok();
    }

    public JSONObject findPassword(Call c) throws JSONException {
        String mobile = ownMobile(c);
        if (c.str("identifyCode").isEmpty() || !c.str("identifyCode").equals(smsCodes.get(mobile))) throw new ApiError("IDENTIFY_CODE_NOT_MATCH");
        if (c.str("newPassword").isEmpty()) throw new ApiError("PARAM_IS_NULL");
        smsCodes.remove(mobile);
        users.get(c.str("userName").trim()).put("password", c.str("newPassword"));
        tokens.values().removeIf(c.str("userName").trim()::equals);
        return Call.ok();
    }

    /** The request's mobile when it is the one the account was registered with. */
    private String ownMobile(Call c) {
        JSONObject u = users.get(c.str("userName").trim());
        if (u == null) throw new ApiError("NON_USER");
        if (!c.str("mobile").equals(u.optString("mobileNo"))) throw new ApiError("INVALID_MOBILE", "手机号与账号绑定的不一致");
        return c.str("mobile");
    }

    private String sms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        System.out.println("FzServer SMS to " + mobile + ": " + code);
        return code;
    }

    public JSONObject myInfo(Call c) throws JSONException {
        JSONObject r = new JSONObject(c.user().toString());
        r.remove("password");
        return Call.ok().put("result", r);
    }

    public JSONObject updateMyInfo(Call c) throws JSONException {
        JSONObject u = c.user();
        if (c.req.has("name") && c.str("name").trim().isEmpty()) throw new ApiError("PARAM_IS_NULL");
        for (String k : new String[]{"name", "email", "idType", "idNo"}) if (c.req.has(k)) u.put(k, c.str(k).trim());
        if (!c.str("picFile").isEmpty()) {
            String img = "head" + u.optInt("id") + "_" + c.server.images.size() + ".jpg";
            c.server.images.put(img, Base64.getMimeDecoder().decode(c.str("picFile")));
            u.put("url", URLEncoder.encode(FzServer.URL + "img/" + img, StandardCharsets.UTF_8));
        }
        return Call.ok();
    }

    public JSONObject modifyPassword(Call c) throws JSONException {
        JSONObject u = c.user();
        if (!u.optString("password").equals(c.str("oldPassword"))) throw new ApiError("USERNAME_OR_PASSWORD_NOT_MATCH", "原密码错误");
        if (c.str("newPassword").isEmpty()) throw new ApiError("PARAM_IS_NULL");
        u.put("password", c.str("newPassword"));
        return Call.ok();
    }

    private String freeMobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new ApiError("INVALID_MOBILE");
        for (JSONObject u : users.values()) if (mobile.equals(u.optString("mobileNo"))) throw new ApiError("MOBILE_USED");
        return mobile;
    }
}
