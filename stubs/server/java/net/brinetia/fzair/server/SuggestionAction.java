// Part of the stand-in for the airline's back end: users' feedback, kept in memory.
package net.brinetia.fzair.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAction {
    /** {userName ("" when not logged in), suggestion}. */
    public final List<JSONObject> suggestions = new ArrayList<>();

    public JSONObject suggest(Call c) throws JSONException {
        String text = c.str("suggestion").trim();
        if (text.isEmpty()) throw new ApiError("PARAM_IS_NULL", "请输入您的意见或建议");
        if (text.length() > 500) throw new ApiError("ILLEG_PARAM", "文字不能超过500字");
        String user = c.server.action(UserAction.class).tokens.get(c.str("token"));
        suggestions.add(new JSONObject().put("userName", user == null ? "" : user).put("suggestion", text));
        return Call.ok();
    }
}
