/*
 * Drives the flight-status, luggage, extra-service order and insurance screens under Robolectric
 * against the in-process server. Tests set up state through client calls and server actions (paid
 * flight orders, checked tickets, luggage reservations), then open screens with Intents and follow
 * the Intents they start. `started` checks each screen's next target class, and `pickCity` and
 * `receiveResult` feed results back because Robolectric does not deliver them by itself. Payment
 * fails unless a test switches it on, and the luggage test switches it back off afterwards.
 */
package net.brinetia.fzair;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import net.brinetia.fzair.air.QueryListActivity;
import net.brinetia.fzair.air.SelectCityActivity;
import net.brinetia.fzair.business.insurance.InsuranceListActivity;
import net.brinetia.fzair.business.luggage.LuggageReserveActivity;
import net.brinetia.fzair.business.luggage.LuggageReserveDetailActivity;
import net.brinetia.fzair.business.luggage.LuggageSelectActivity;
import net.brinetia.fzair.business.luggagereserve.LuggageDetailActivity;
import net.brinetia.fzair.business.luggagereserve.LuggageReserveSelectActivity;
import net.brinetia.fzair.business.order.BusinessOrderDetailActivity;
import net.brinetia.fzair.business.order.BusinessOrderListActivity;
import net.brinetia.fzair.checkin.CheckinMainActivity;
import net.brinetia.fzair.dynamic.DynamicDetailActivity;
import net.brinetia.fzair.dynamic.DynamicFocusFlightActivity;
import net.brinetia.fzair.dynamic.DynamicHomeActivity;
import net.brinetia.fzair.dynamic.DynamicListActivity;
import net.brinetia.fzair.my.order.CompleteOrderActivity;
import net.brinetia.fzair.my.order.PayOrderActivity;
import net.brinetia.fzair.server.ExtraOrderAction;
import net.brinetia.fzair.server.OrderAction;
import net.brinetia.fzair.server.PaymentAction;
import net.brinetia.fzair.start.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flight status and extra services: luggage, extra-service orders, insurance. */
public class StatusExtrasJobsTest extends AppTest {
    /**
     * DAY is tomorrow as an ISO date, the day used in reserve sequences and follow calls; ID_NO is
     * the only passenger's certificate number.
     */
    private static final String DAY = LocalDate.now().plusDays(1).toString(), ID_NO = "350102199001011238";

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class is read from the Intent's component, so Intents taken from `started`
        // can be opened as they are.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static Intent started(Activity a, Class<?> cls) {
        // Fails through the assertion if the screen starts a different screen than expected, and
        // returns the Intent for reading extras or opening.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = startedActivity(a);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void fill(Activity a, Object... idText) {
        // Arguments come in pairs {view id, text}, e.g. fill(a, idA, "x", idB, "y") sets two
        // fields.
        for (int i = 0; i < idText.length; i += 2) ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    private static View row(Activity a, int listId, int position) {
        // Binds a fresh row from the adapter with no convertView, so rows can be read and clicked
        // before layout.
        return list(a, listId).getAdapter().getView(position, null, list(a, listId));
    }

    private static String cell(Activity a, int listId, int position, int id) {
        return ((TextView) row(a, listId, position).findViewById(id)).getText().toString();
    }

    private static void tapRow(Activity a, int listId, int position) {
        // The item click goes through the list's listener with that fresh row as the clicked view.
        list(a, listId).performItemClick(row(a, listId, position), position, 0);
    }

    private void login() throws Exception {
        // Some tests here run logged out, so only those that need an account call this.
        loginAs("test01", "abc123");
    }

    private static void toast(String text) {
        // Waits rather than asserting at once, for toasts that follow an async reply.
        waitUntil(() -> text.equals(latestToast()));
    }

    private static Dialog dialog() {
        // The latest dialog must still be showing, which catches a dialog that the app has already
        // dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void tapDialog(int id) {
        dialog().findViewById(id).performClick();
    }

    private static void pickCity(Activity a, int field, String name, String code) {
        click(a, field);
        Intent pick = started(a, SelectCityActivity.class);
        // Stands in for SelectCityActivity returning a name and code, delivered straight to the
        // screen that asked.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("cityName", name).putExtra("code", code));
    }

    /** FillOrderActivity's OrderAction_reserve body: test01 as the one adult on FU8101 Y tomorrow. */
    private static JSONObject reserveBody() throws Exception {
        // The go sequence joins flight, date and cabin with hyphens.
        return new JSONObject().put("goSequence", "8101-" + DAY + "-Y")
                .put("customer", new JSONObject().put("name", "张三").put("mobileNo", "13800138000"))
                .put("passengers", new JSONArray().put(new JSONObject().put("name", "张三").put("passengerType", "ADULT")
                        .put("certificateType", "NI").put("certificateNo", ID_NO).put("birthDay", "1990-01-01")
                        .put("gender", "M").put("mobile", "13800138000")));
    }

    /** Reserves the flight order and has it paid: {id, orderNo}. */
    private JSONObject paidOrder(JSONObject body) throws Exception {
        // Uses `call`, not an asserting wrapper, so a failed reserve shows up as a missing result.
        JSONObject r = call("OrderAction_reserve", body).getJSONObject("result");
        server.action(PaymentAction.class).markPaid(r.getString("orderNo"));
        return r;
    }

    private String heldTicket() throws Exception {
        // The ticket number of the only passenger's first segment, once the order is paid.
        return server.action(OrderAction.class).order(paidOrder(reserveBody()).getString("id")).getJSONArray("passengerSets")
                .getJSONObject(0).getJSONArray("passengerSegmentSet").getJSONObject(0).getString("ticketNo");
    }

    /** Checks the ticket and reserves luggage for it through the server's calls; the reply. */
    private JSONObject reserveLuggage(String ticket, String fareId) throws Exception {
        // The check is done first: ExtraOrderAction_reserve names no ticket, and extraOrderRules
        // shows that reserving without a check gives NON_TICKET.
        call("ExtraOrderAction_checkLuggage", new JSONObject().put("paxName", "张三").put("ticketNo", ticket)
                .put("mobile", "13800138000").put("city", "FOC").put("idNo", ID_NO));
        return call("ExtraOrderAction_reserve", new JSONObject().put("productType", "LUGGAGE").put("productFareId", fareId));
    }

    /** A paid stand-alone luggage order's id. */
    private String paidExtraOrder() throws Exception {
        // LF10 is the fare the luggage screens show as 10KG at ¥110.
        String id = reserveLuggage(heldTicket(), "LF10").getJSONObject("result").getString("orderId");
        // Marks the luggage order paid on the server, since payment through the app fails here.
        server.action(ExtraOrderAction.class).paid(id);
        return id;
    }

    private JSONObject extra(String id) {
        // Reads the server's map of extra orders by id.
        return server.action(ExtraOrderAction.class).orders.get(id);
    }

    /** Opens the paid order's detail and confirms its refund (退订, 确认, the dialog's 确认). */
    private BusinessOrderDetailActivity refund(String id) throws Exception {
        BusinessOrderDetailActivity d = open(intent(BusinessOrderDetailActivity.class).putExtra("orderId", id)
                .putExtra("isUniOrder", true).putExtra("isFollowOrder", false));
        // The pay button is checked only after the status text shows the order loaded.
        waitUntil(() -> "已付款".equals(text(d, R.id.tv_order_status)));
        assertFalse(d.findViewById(R.id.tv_pay_order).isShown());
        click(d, R.id.tv_unsubscribe_order);
        click(d, R.id.btn_confirm);
        // The last tap confirms in the dialog the screen opens.
        tapDialog(R.id.btn_confirm);
        return d;
    }

    /** Flight status from FOC to the city picked: the results screen. */
    private DynamicListActivity searchTo(String city, String code) throws Exception {
        DynamicHomeActivity h = open(intent(DynamicHomeActivity.class));
        // Only the destination is picked, so the origin is the screen's default.
        pickCity(h, R.id.ll_end_city, city, code);
        click(h, R.id.btn_search);
        return open(started(h, DynamicListActivity.class));
    }

    private DynamicDetailActivity detailOfFirst(DynamicListActivity l) throws Exception {
        // Opens the detail of the first result row.
        tapRow(l, R.id.lv_listview, 0);
        return open(started(l, DynamicDetailActivity.class));
    }

    @Test
    public void flightStatusByRouteAndByNumber() throws Exception {
        DynamicHomeActivity h = open(intent(DynamicHomeActivity.class));
        // The date defaults to tomorrow, shown with slashes instead of hyphens.
        assertEquals(DAY.replace('-', '/'), text(h, R.id.tv_date));
        pickCity(h, R.id.ll_end_city, "北京", "PEK");
        // The swap button exchanges the cities, so the search runs from the picked city.
        click(h, R.id.iv_trip_change);
        assertEquals("北京", text(h, R.id.tv_start_city));
        click(h, R.id.btn_search);
        DynamicListActivity l = open(started(h, DynamicListActivity.class));
        assertEquals("PEK", l.getIntent().getStringExtra("startCode"));
        assertEquals(2, rows(l, R.id.lv_listview));
        assertEquals("FU8102", cell(l, R.id.lv_listview, 0, R.id.flight_No));
        assertEquals("计划", cell(l, R.id.lv_listview, 0, R.id.tv_status));

        click(h, R.id.tv_flightNo);
        // Lower-case input still finds the flight, shown in upper case.
        fill(h, R.id.et_flight_No, "fu8301");
        click(h, R.id.btn_search);
        DynamicListActivity n = open(started(h, DynamicListActivity.class));
        assertEquals(1, rows(n, R.id.lv_listview));
        assertEquals("FU8301", cell(n, R.id.lv_listview, 0, R.id.flight_No));
    }

    @Test
    public void browseStatusDayByDay() throws Exception {
        DynamicListActivity l = searchTo("上海", "PVG");
        // The search was for tomorrow, so the next day is two days out.
        LocalDate next = LocalDate.now().plusDays(2);
        click(l, R.id.ll_next_day);
        // The screen shows month and day, the ISO date from character 5 on.
        assertEquals(next.toString().substring(5), text(l, R.id.current_date));
        // getValue gives Monday 1 to Sunday 7, so odd values are Mon, Wed, Fri and Sun: two
        // flights then, else one.
        int expected = next.getDayOfWeek().getValue() % 2 == 1 ? 2 : 1; // FU8203 flies Mon/Wed/Fri/Sun
        waitUntil(() -> rows(l, R.id.lv_listview) == expected);
        click(l, R.id.ll_pre_day);
        // Two steps back from two days out reach today.
        click(l, R.id.ll_pre_day);
        assertEquals(LocalDate.now().toString().substring(5), text(l, R.id.current_date));
        waitUntil(() -> "FU8201".equals(cell(l, R.id.lv_listview, 0, R.id.flight_No)));
        click(l, R.id.ll_pre_day);
        // Stepping before today is refused with a toast.
        assertEquals("已经是最后一天！", latestToast());
    }

    @Test
    public void flightDetailAndItsLinks() throws Exception {
        DynamicDetailActivity d = detailOfFirst(searchTo("北京", "PEK"));
        assertEquals("FU8101", text(d, R.id.flight_No));
        assertEquals("福州--北京", text(d, R.id.tv_flight_line));
        assertEquals("07:30", text(d, R.id.tv_plan_org_time));
        click(d, R.id.lt_checkin);
        started(d, CheckinMainActivity.class);
        click(d, R.id.lt_luggage_service);
        started(d, LuggageReserveActivity.class);
        click(d, R.id.lt_reserve_air_ticket);
        Intent q = started(d, QueryListActivity.class);
        assertEquals("北京", q.getStringExtra("arrCity"));
        // Booking from the status detail passes the arrival city and a non-empty flight list as
        // JSON.
        assertTrue(new JSONObject(q.getStringExtra("json")).getJSONArray("flights").length() > 0);
    }

    @Test
    public void followFlightAndListFollowed() throws Exception {
        login();
        DynamicDetailActivity d = detailOfFirst(searchTo("北京", "PEK"));
        click(d, R.id.btn_focus);
        toast("关注成功");
        // The follow button is hidden once the flight is followed.
        assertEquals(View.GONE, d.findViewById(R.id.btn_focus).getVisibility());
        DynamicHomeActivity h = open(intent(DynamicHomeActivity.class));
        click(h, R.id.tv_top_end_title);
        DynamicFocusFlightActivity f = open(started(h, DynamicFocusFlightActivity.class));
        assertEquals(1, rows(f, R.id.lv_listview));
        assertEquals("FU8101", cell(f, R.id.lv_listview, 0, R.id.flight_No));
    }

    @Test
    public void unfollowAndFollowAgain() throws Exception {
        login();
        // Follows the flight through the client, so the list starts with one entry.
        call("FlightAction_attent", new JSONObject().put("org", "福州").put("dst", "北京").put("flightNo", "FU8101").put("flightDate", DAY));
        DynamicFocusFlightActivity f = open(intent(DynamicFocusFlightActivity.class));
        waitUntil(() -> rows(f, R.id.lv_listview) == 1);
        row(f, R.id.lv_listview, 0).findViewById(R.id.lt_focus_item).performClick();
        Intent detail = started(f, DynamicDetailActivity.class);
        DynamicDetailActivity d = open(detail);
        assertEquals("取消关注", text(d, R.id.btn_focus));
        // Each press toggles the follow, and the toast matches the new state.
        for (String shown : new String[]{"关注", "取消关注", "关注"}) {
            click(d, R.id.btn_focus);
            waitUntil(() -> shown.equals(text(d, R.id.btn_focus)));
            assertEquals(shown.equals("关注") ? "已取消关注" : "关注成功", latestToast());
        }
        click(d, R.id.img_return);
        // The detail's result is handed back to the list by hand, and the list then reloads
        // without the unfollowed flight.
        shadowOf(f).receiveResult(detail, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        waitUntil(() -> rows(f, R.id.lv_listview) == 0);
        assertTrue(f.findViewById(R.id.lt_empty_view).isShown());
    }

    @Test
    public void reserveLuggageForHeldTicket() throws Exception {
        login();
        String ticket = heldTicket();
        LuggageReserveActivity r = open(intent(LuggageReserveActivity.class));
        waitUntil(() -> text(r, R.id.tv_leave_port_tip).contains("福州"));
        fill(r, R.id.et_passenger, "张三", R.id.et_certificate_no, ID_NO, R.id.et_ticket_no, ticket, R.id.et_phone_number, "13800138000");
        click(r, R.id.btn_confirm);
        LuggageSelectActivity s = open(started(r, LuggageSelectActivity.class));
        // Three weight options; row 1 is chosen below.
        waitUntil(() -> rows(s, R.id.gv_luggage_list) == 3);
        row(s, R.id.gv_luggage_list, 1).findViewById(R.id.lt_weight).performClick();
        // Calls the screen's reserve handler directly with a null view.
        s.Reserve(null);
        LuggageReserveDetailActivity c = open(started(s, LuggageReserveDetailActivity.class));
        assertEquals(ticket, text(c, R.id.tv_ticket_no));
        assertEquals("10KG", text(c, R.id.tv_luggage_weight));
        assertEquals("¥110", text(c, R.id.tv_total_price));
        click(c, R.id.btn_pay_order);
        Intent pay = started(c, PayOrderActivity.class);
        String id = pay.getStringExtra("orderId");
        // The luggage order is stored on the server against the held ticket.
        assertEquals(ticket, extra(id).getJSONObject("segment").getString("ticketNo"));

        PayOrderActivity p = open(pay);
        ((CheckBox) p.findViewById(R.id.cb_agree)).setChecked(true);
        // The pay handler is called directly; payment fails at first.
        p.actionPay(null);
        toast("支付失败");
        // A failed payment leaves the order waiting for payment.
        assertEquals("WP", extra(id).getString("orderStatus"));
        // Payment is switched on only here and off in the finally, so a failure cannot leave it on
        // for later tests.
        PayTask.answerPaidForTest(true);
        try {
            p.actionPay(null);
            // A paid order opens the extra-order detail for the same id.
            assertEquals(id, started(p, BusinessOrderDetailActivity.class).getStringExtra("orderId"));
        } finally {
            PayTask.answerPaidForTest(false);
        }
    }

    @Test
    public void luggageBoughtWithFlightOrderCancelAndRefund() throws Exception {
        login();
        // Asks for luggage products on both segments of a FOC–PEK round trip.
        JSONObject luggage = call("OrderDetailAction_searchLuggageProduct", new JSONObject().put("segmentInfoList", new JSONArray()
                .put(new JSONObject().put("depCode", "FOC").put("cabin", "Y")).put(new JSONObject().put("depCode", "PEK").put("cabin", "Y"))));
        LuggageReserveSelectActivity s = open(intent(LuggageReserveSelectActivity.class).putExtra("allPrice", "3620")
                .putExtra("requestJson", reserveBody().put("returnSequence", "8102-" + DAY + "-Y").toString())
                .putExtra("luggageInfo", luggage.toString()).putExtra("depCity", "福州").putExtra("arrCity", "北京")
                .putExtra("depCode", "FOC").putExtra("arrCode", "PEK"));
        // The return segment is shown reversed.
        assertEquals("北京-福州", text(s, R.id.tv_return_segment));
        ((RadioButton) ((RadioGroup) row(s, R.id.lv_go_passenger, 0).findViewById(R.id.rg_luggage)).getChildAt(2)).setChecked(true);
        ((RadioButton) ((RadioGroup) row(s, R.id.lv_return_passenger, 0).findViewById(R.id.rg_luggage)).getChildAt(3)).setChecked(true);
        // The two luggage choices, index 2 outbound and index 3 return, add 310 to the 3620 passed
        // in.
        assertEquals("3930.0", text(s, R.id.tv_total_price_value));
        click(s, R.id.rlt_purchase);
        JSONObject order = server.action(OrderAction.class).order(started(s, CompleteOrderActivity.class).getStringExtra("orderId"));
        // Buying with the flight order stores both luggage choices on that order.
        assertEquals(2, order.getJSONArray("extraProducts").length());

        Intent view = intent(LuggageDetailActivity.class).putExtra("ticketOrderNo", order.getString("orderNo"));
        LuggageDetailActivity d = open(view);
        waitUntil(() -> rows(d, R.id.lv_luggage) == 2);
        // The flight order is unpaid, so its luggage waits for payment and can be cancelled.
        assertEquals("待支付", cell(d, R.id.lv_luggage, 0, R.id.txt_order_state));
        row(d, R.id.lv_luggage, 0).findViewById(R.id.tv_cancel).performClick();
        tapDialog(R.id.btn_confirm);
        toast("取消成功！");
        assertEquals("已取消", cell(d, R.id.lv_luggage, 0, R.id.txt_order_state));

        server.action(PaymentAction.class).markPaid(order.getString("orderNo"));
        // Reopened after the flight order is paid, so the uncancelled luggage now shows as paid.
        LuggageDetailActivity p = open(view);
        waitUntil(() -> rows(p, R.id.lv_luggage) == 2);
        assertEquals("已付款", cell(p, R.id.lv_luggage, 1, R.id.txt_order_state));
        row(p, R.id.lv_luggage, 1).findViewById(R.id.tv_refund).performClick();
        ((RadioButton) dialog().findViewById(R.id.rb_involuntary)).setChecked(true);
        tapDialog(R.id.bt_confirm);
        toast("退订成功！");
        assertEquals("申退中", cell(p, R.id.lv_luggage, 1, R.id.txt_order_state));
        Object[] held = server.action(ExtraOrderAction.class).orders.values().toArray();
        assertEquals("XX", ((JSONObject) held[0]).getString("orderStatus"));
        // The refunded luggage is pending refund, while the first luggage stays cancelled.
        assertEquals("AP", ((JSONObject) held[1]).getString("orderStatus"));
        assertEquals("CONSTRAINT", ((JSONObject) held[1]).getString("refundType"));
    }

    @Test
    public void listExtraOrdersOpenPayAndCancel() throws Exception {
        login();
        JSONObject made = reserveLuggage(heldTicket(), "LF10").getJSONObject("result");
        BusinessOrderListActivity l = open(intent(BusinessOrderListActivity.class));
        waitUntil(() -> rows(l, R.id.refresh_lv_orders) == 1);
        // Row 1 holds the only order and shows product and weight.
        assertEquals("预付费行李10KG", cell(l, R.id.refresh_lv_orders, 1, R.id.tv_business_type_value));
        assertEquals("待支付", cell(l, R.id.refresh_lv_orders, 1, R.id.txt_order_state));
        tapRow(l, R.id.refresh_lv_orders, 1);
        Intent open = started(l, BusinessOrderDetailActivity.class);
        BusinessOrderDetailActivity d = open(open);
        // The detail is loaded once the order number matches the reservation.
        waitUntil(() -> made.optString("orderNo").equals(text(d, R.id.tv_order_no)));
        assertEquals("待支付", text(d, R.id.tv_order_status));
        click(d, R.id.tv_pay_order);
        Intent pay = started(d, PayOrderActivity.class);
        assertEquals("LUGGAGE", pay.getStringExtra("businessType"));
        // The pay screen gets the business type and the price as a decimal string.
        assertEquals("110.0", pay.getStringExtra("price"));

        click(d, R.id.tv_cancel_order);
        tapDialog(R.id.btn_confirm);
        // Cancelling from the detail closes it.
        waitUntil(d::isFinishing);
        assertEquals("XX", extra(made.getString("orderId")).getString("orderStatus"));
        // Returning the result makes the list reload, and the row then shows the cancel.
        shadowOf(l).receiveResult(open, shadowOf(d).getResultCode(), null);
        waitUntil(() -> "已取消".equals(cell(l, R.id.refresh_lv_orders, 1, R.id.txt_order_state)));
    }

    @Test
    public void refundPaidExtraOrder() throws Exception {
        login();
        String id = paidExtraOrder();
        BusinessOrderDetailActivity d = refund(id);
        waitUntil(() -> "申退中".equals(text(d, R.id.tv_order_status)));
        // The order moves to pending refund, both on the screen and on the server.
        assertEquals("退订成功！", latestToast());
        assertEquals("AP", extra(id).getString("orderStatus"));
    }

    @Test
    public void viewBoughtInsurance() throws Exception {
        login();
        // A paid order with accident insurance for its only passenger.
        JSONObject order = paidOrder(reserveBody().put("insures", new JSONArray().put(new JSONObject().put("insureTCode", "AI01"))));
        Activity a = open(intent(InsuranceListActivity.class).putExtra("orderId", order.getString("id")).putExtra("insureTCode", "AI01"));
        waitUntil(() -> rows(a, R.id.lv_insurance) == 1);
        assertEquals("已购保", cell(a, R.id.lv_insurance, 0, R.id.tv_insruace_status));
        assertEquals("张三", cell(a, R.id.lv_insurance, 0, R.id.tv_insured));
        // Only the start of the policy number is fixed, so only that is checked.
        assertTrue(cell(a, R.id.lv_insurance, 0, R.id.tv_insruace_num).startsWith("保单编号：PA"));
    }

    @Test
    public void statusSearchRules() throws Exception {
        DynamicHomeActivity h = open(intent(DynamicHomeActivity.class));
        click(h, R.id.tv_flightNo);
        // Searching by number with an empty field is refused.
        click(h, R.id.btn_search);
        assertEquals("请输入航班号！", latestToast());
        fill(h, R.id.et_flight_No, "FU9999");
        click(h, R.id.btn_search);
        toast("没有查询到航班");
        // An unknown flight starts no screen.
        assertNull(startedActivity(h));
        click(h, R.id.tv_top_end_title); // 我的关注 needs a login
        started(h, LoginActivity.class);
    }

    @Test
    public void luggageTicketCheckRules() throws Exception {
        login();
        String ticket = heldTicket();
        LuggageReserveActivity r = open(intent(LuggageReserveActivity.class));
        click(r, R.id.btn_confirm);
        // An empty name is the first check.
        assertEquals("请输入乘机人姓名", latestToast());
        fill(r, R.id.et_passenger, "李四", R.id.et_certificate_no, ID_NO, R.id.et_ticket_no, "78112345", R.id.et_phone_number, "13800138000");
        click(r, R.id.btn_confirm);
        // A ticket number in the wrong format is refused before any call.
        assertEquals("请输入正确格式的票号xxx-xxxxxxxxxx", latestToast());
        fill(r, R.id.et_ticket_no, ticket);
        click(r, R.id.btn_confirm);
        // A real ticket under another passenger's name is not found.
        toast("不存在此机票");
        fill(r, R.id.et_passenger, "张三");
        pickCity(r, R.id.et_city, "北京", "PEK");
        click(r, R.id.btn_confirm);
        // With the right name, a city that differs from the ticket's departure is refused, and the
        // screen stays open.
        toast("客票出发城市与所选城市不符");
        assertFalse(r.isFinishing());
    }

    @Test
    public void extraOrderRules() throws Exception {
        login();
        JSONObject lf05 = new JSONObject().put("productType", "LUGGAGE").put("productFareId", "LF05");
        // Reserving without a prior ticket check fails.
        assertEquals("NON_TICKET", call("ExtraOrderAction_reserve", lf05).getString("errorCode"));
        String id = paidExtraOrder(), ticket = extra(id).getJSONObject("segment").getString("ticketNo");
        // A second reservation on a ticket that already has luggage is refused.
        assertEquals("DUPLICATE_RESERVE", reserveLuggage(ticket, "LF05").getString("errorCode"));

        // Moves the flight to yesterday in the server record, so the refund below must be refused.
        extra(id).getJSONObject("segment").put("flightDate", LocalDate.now().minusDays(1).toString());
        refund(id);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_content) != null);
        // The tip dialog's content view appears only once the refusal arrives.
        assertTrue(((TextView) dialog().findViewById(R.id.tv_tip_content)).getText().toString().contains("航班已起飞"));
        // The order stays paid.
        assertEquals("PF", extra(id).getString("orderStatus"));
    }
}
