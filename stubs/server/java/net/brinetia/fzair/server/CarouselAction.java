// Part of the stand-in for the airline's back end: banner lists (home, launch "screen", recruitment
// "resume") from data/banners.json; the readers URL-decode url and remark.url.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class CarouselAction {
    private final JSONObject data = Data.json("banners.json");

    public JSONObject imgList(Call c) throws JSONException {
        JSONArray list = data.optJSONObject("lists").optJSONArray(c.str("type").isEmpty() ? "home" : c.str("type"));
        if (list == null) throw new ApiError("ILLEG_PARAM");
        JSONArray items = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject b = list.getJSONObject(i);
            items.put(new JSONObject().put("url", encode(b.optString("img"))).put("type", b.optString("type"))
                    .put("remark", new JSONObject().put("title", b.optString("title")).put("url", encode(b.optString("link")))));
        }
        return Call.ok().put("version", data.optString("version")).put("picItems", items);
    }

    private static String encode(String url) {
        return URLEncoder.encode(url, StandardCharsets.UTF_8);
    }
}
