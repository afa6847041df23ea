// Part of the stand-in for the airline's back end: the insurance offered with a flight order (data/insurance.json).
package net.brinetia.fzair.server;

import org.json.JSONException;
import org.json.JSONObject;

public class InsureAction {
    public JSONObject getInsureProduct(Call c) throws JSONException {
        return Call.ok().put("result", Data.json("insurance.json"));
    }

    public JSONObject retrieveInsure(Call c) throws JSONException {
        return ExtrasSupport.retrieveInsure(c);
    }
}
