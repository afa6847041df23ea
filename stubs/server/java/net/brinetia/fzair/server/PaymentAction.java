// Part of the stand-in for the airline's back end: payment orders for Alipay / WeChat Pay. There is no
// payment service here, so an order is marked paid only by a test's own call of markPaid.
package net.brinetia.fzair.server;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAction {
    public JSONObject paySuffixs(Call c) throws JSONException {
        return Call.ok().put("result", new JSONObject().put("paySuffixList", new org.json.JSONArray()
                .put(new JSONObject().put("payType", "WAP_ALIPAY").put("suffix", "推荐使用"))
                .put(new JSONObject().put("payType", "WAP_WXPAY").put("suffix", "微信安全支付"))));
    }

    /** A flight order (payAction PAY) or one of its pending changes (PAY_FLTCHG with changeId). */
    public JSONObject pay(Call c) throws JSONException {
        JSONObject o = c.server.action(OrderAction.class).own(c, c.str("orderId"));
        if ("PAY_FLTCHG".equals(c.str("payAction"))) {
            for (JSONObject ch : OrderAction.objs(o.optJSONArray("fltChangeSets"))) {
                if (!ch.optString("fltChangeId").equals(c.str("changeId"))) continue;
                if (!"WP".equals(ch.optString("status"))) throw new ApiError("INVALID_ORDER_STATUS");
                return payment(c, ch.optString("changeNo"), ch.optString("orderAllMoney"), "机票改期费");
            }
            throw new ApiError("NON_ORDER", "改期单不存在");
        }
        if (!"WP".equals(o.optString("status"))) throw new ApiError("INVALID_ORDER_STATUS");
        return payment(c, o.optString("orderNo"), o.optString("orderAllMoney"), "机票订单");
    }

    public JSONObject payExtraOrder(Call c) throws JSONException {
        JSONObject o = c.server.action(ExtraOrderAction.class).retrieve(c).getJSONObject("result");
        if (o.optBoolean("isPaid")) throw new ApiError("INVALID_ORDER_STATUS");
        return payment(c, o.optString("orderNo"), o.optString("oderAmount"), "增值服务订单");
    }

    /** Tests only: the payment service reports the order paid; it is ticketed. */
    public void markPaid(String orderNo) throws JSONException {
        JSONObject o = FzServer.get().action(OrderAction.class).order(orderNo);
        o.put("status", "PF").put("orderHasPay", o.optString("orderAllMoney"));
        int n = 0;
        for (JSONObject p : OrderAction.objs(o.getJSONArray("passengerSets"))) {
            for (JSONObject q : OrderAction.objs(p.getJSONArray("accompanyingPassengerSet"))) n = ticket(q, o, n);
            n = ticket(p, o, n);
        }
    }

    private static int ticket(JSONObject p, JSONObject o, int n) throws JSONException {
        for (JSONObject s : OrderAction.objs(p.getJSONArray("passengerSegmentSet"))) {
            s.put("ticketNo", String.format("781-%08d%02d", o.optLong("id"), ++n)).put("status", "RR").put("ticketStatus", "OPEN_FOR_USE");
        }
        return n;
    }

    private static JSONObject payment(Call c, String tradeNo, String amount, String subject) throws JSONException {
        String info = "WAP_WXPAY".equals(c.str("type"))
                ? new JSONObject().put("appid", "fzair").put("partnerid", "fzair").put("prepayid", "wx" + tradeNo)
                        .put("package", "Sign=WXPay").put("noncestr", Long.toHexString(System.nanoTime())).put("timestamp", System.currentTimeMillis() / 1000).toString()
                : "partner=\"fzair\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject + "\"&total_fee=\"" + amount + "\"&sign_type=\"RSA\"";
        return Call.ok().put("result", info);
    }
}
