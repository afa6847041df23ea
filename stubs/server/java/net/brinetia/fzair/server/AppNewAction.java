// Part of the stand-in for the airline's back end: news and notices from data/news.json.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppNewAction {
    private final JSONArray news = Data.array("news.json");

    public JSONObject loadAll(Call c) throws JSONException {
        JSONArray r = new JSONArray();
        for (int i = 0; i < news.length(); i++) {
            JSONObject n = news.getJSONObject(i);
            if (c.str("type").isEmpty() || c.str("type").equals(n.optString("type"))) r.put(n);
        }
        return Call.ok().put("result", r);
    }
}
