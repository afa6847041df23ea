// Part of the stand-in for the airline's back end: the app update check against data/version.json.
package net.brinetia.fzair.server;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionAction {
    /** The current release {name, version, content, updateForce}; a test may change it. */
    public final JSONObject current = Data.json("version.json");

    public JSONObject compare(Call c) throws JSONException {
        if (!c.str("type").equals("ANDROID")) throw new ApiError("ILLEG_PARAM");
        JSONObject r = new JSONObject(current.toString());
        r.put("downloadUrl", older(c.str("version"), current.optString("version")) ? FzServer.URL + "download/fzair.apk" : "");
        return Call.ok().put("result", r);
    }

    private static boolean older(String app, String cur) {
        String[] a = app.split("\\."), b = cur.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int d = part(b, i) - part(a, i);
            if (d != 0) return d > 0;
        }
        return false;
    }

    private static int part(String[] v, int i) {
        return i < v.length ? Integer.parseInt("0" + v[i].replaceAll("\\D", "")) : 0;
    }
}
