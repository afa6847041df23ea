// Part of the stand-in for the airline's back end: one request to an action.
package net.brinetia.fzair.server;

import org.json.JSONObject;

import java.util.Map;

public class Call {
    public final FzServer server;
    public final JSONObject req;

    Call(FzServer server, JSONObject req) {
        this.server = server;
        this.req = req;
    }

    /** The request's string field, "" when absent. */
    public String str(String name) {
        return req.optString(name);
    }

    /** The logged-in user's record (kept by UserAction), or NON_TOKEN. */
    public JSONObject user() {
        UserAction users = server.action(UserAction.class);
        String name = users.userOf(str("token"));
        if (name == null) throw new ApiError("NON_TOKEN");
        return users.users.get(name);
    }

    public static JSONObject ok() {
        return new JSONObject(Map.of("success", "true"));
    }
}
