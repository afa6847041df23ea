// Part of the stand-in for the airline's back end: refunds of tickets (one passenger on one segment)
// of an order, or of a change of it.
package net.brinetia.fzair.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class TicketAction {

    /** One ticket: pax's seg on segmentId, in order o, within change chg (null for the order's own tickets). */
    static class Ticket {
        JSONObject o, pax, seg, chg;
        String segmentId;

        Ticket(JSONObject o, JSONObject pax, JSONObject seg, JSONObject chg, String segmentId) {
            this.o = o;
            this.pax = pax;
            this.seg = seg;
            this.chg = chg;
            this.segmentId = segmentId;
        }

        boolean open() {
            return "OPEN_FOR_USE".equals(seg.optString("ticketStatus"));
        }
    }

    /** The caller's order with this id, or the order holding the change with this id. */
    static JSONObject orderOf(Call c, String id) throws JSONException {
        OrderAction orders = c.server.action(OrderAction.class);
        for (JSONObject o : orders.ordersOf(c.user().optString("userName"))) {
            if (o.optString("id").equals(id) || change(o, id) != null) return o;
        }
        throw new ApiError("NON_ORDER", "订单不存在");
    }

    static JSONObject change(JSONObject o, String changeId) {
        for (JSONObject chg : OrderAction.objs(o.optJSONArray("fltChangeSets"))) {
            if (chg.optString("fltChangeId").equals(changeId)) return chg;
        }
        return null;
    }

    /** The tickets under an order id (the order's own, infants included) or under a change id (that change's). */
    static List<Ticket> tickets(JSONObject o, String id) throws JSONException {
        List<Ticket> list = new ArrayList<>();
        JSONObject chg = change(o, id);
        if (chg == null) {
            JSONArray segments = o.getJSONArray("segmentSets");
            for (JSONObject pax : OrderAction.objs(o.getJSONArray("passengerSets"))) {
                List<JSONObject> all = OrderAction.objs(pax.optJSONArray("accompanyingPassengerSet"));
                all.add(0, pax);
                for (JSONObject p : all) {
                    JSONArray segs = p.getJSONArray("passengerSegmentSet");
                    for (int s = 0; s < segs.length(); s++) {
                        list.add(new Ticket(o, p, segs.getJSONObject(s), null, segments.getJSONObject(s).optString("segmentId")));
                    }
                }
            }
        } else {
            for (JSONObject nseg : OrderAction.objs(chg.getJSONArray("newSegmentList"))) {
                for (JSONObject p : OrderAction.objs(nseg.getJSONArray("fltChangePassengers"))) {
                    for (JSONObject seg : OrderAction.objs(p.getJSONArray("fltChangePassengerSegments"))) {
                        list.add(new Ticket(o, p, seg, chg, nseg.optString("segmentId")));
                    }
                }
            }
        }
        return list;
    }

    /** The tickets named by paxIds; each must be open for use. */
    static List<Ticket> chosen(Call c, List<Ticket> all) {
        JSONArray ids = c.req.optJSONArray("paxIds");
        if (ids == null || ids.length() == 0) throw new ApiError("PARAM_IS_NULL", "请选择旅客");
        List<Ticket> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            Ticket found = null;
            for (Ticket t : all) if (t.seg.optString("id").equals(ids.optString(i))) found = t;
            if (found == null) throw new ApiError("NON_TICKET");
            if (!found.open()) throw new ApiError("INVALID_TICKET_STATUS");
            if (!list.contains(found)) list.add(found);
        }
        return list;
    }

    public JSONObject refund(Call c) throws JSONException {
        String type = c.str("refundType");
        if (!type.equals("UNCONSTRAINT") && !type.equals("CONSTRAINT")) throw new ApiError("ILLEG_PARAM", "请选择退票原因");
        String id = c.str("orderId");
        JSONObject o = orderOf(c, id);
        if (!"PF".equals(o.optString("status"))) throw new ApiError("INVALID_ORDER_STATUS");
        JSONObject chg = change(o, id);
        if (chg != null && !"PF".equals(chg.optString("status"))) throw new ApiError("INVALID_ORDER_STATUS");
        List<Ticket> all = tickets(o, id), chosen = chosen(c, all);
        // Every chosen passenger must give up the same segments.
        Map<String, TreeSet<String>> byPax = new HashMap<>();
        for (Ticket t : chosen) byPax.computeIfAbsent(t.pax.optString("certificateNo"), k -> new TreeSet<>()).add(t.segmentId);
        if (new java.util.HashSet<>(byPax.values()).size() > 1) throw new ApiError("DEFFERENT_SEGMENT_FOR_PASSENGER");
        for (Ticket t : chosen) {
            refund(t.seg, type, c.str("remark"));
            // An infant's ticket on the same segment goes with the adult's.
            for (Ticket i : all) {
                if (t.pax.optJSONArray("accompanyingPassengerSet") != null && i.segmentId.equals(t.segmentId) && i.open()
                        && OrderAction.objs(t.pax.optJSONArray("accompanyingPassengerSet")).contains(i.pax)) refund(i.seg, type, c.str("remark"));
            }
        }
        if (chg != null) {
            boolean left = false;
            for (Ticket t : all) left |= t.open();
            if (!left) chg.put("status", "RF");
        }
        return Call.ok();
    }

    private static void refund(JSONObject seg, String type, String remark) throws JSONException {
        seg.put("ticketStatus", "REFUNDED").put("status", "XX").put("refundType", type).put("refundRemark", remark);
    }
}
