// Part of the stand-in for the airline's back end: pop-up notices by popUpType from data/notice.json.
package net.brinetia.fzair.server;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAction {
    /** popUpType → notice {title, popUpCount, content...}; a test may change it. */
    public final JSONObject data = Data.json("notice.json");

    public JSONObject loadPopUpWindowContent(Call c) throws JSONException {
        JSONObject n = data.optJSONObject(c.str("popUpType"));
        return n == null ? Call.ok() : Call.ok().put("result", n);
    }
}
