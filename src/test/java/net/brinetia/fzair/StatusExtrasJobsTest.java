package net.brinetia.fzair;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import java.util.HashMap;

import app.http.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flight status (issue 11) and extra services: luggage, extra-service orders, insurance (issue 12). */
public class StatusExtrasJobsTest extends AppTest {
    private static final String DAY = LocalDate.now().plusDays(1).toString();
    private static final String ID_NO = "350102199001011238";

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static Intent started(Activity a, Class<?> cls) {
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = startedActivity(a);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void fill(Activity a, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    private static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    private static int rows(Activity a, int id) {
        ListView l = list(a, id);
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static View row(AdapterView<?> l, int position) {
        return l.getAdapter().getView(position, null, l);
    }

    private static String rowText(AdapterView<?> l, int position, int id) {
        return ((TextView) row(l, position).findViewById(id)).getText().toString();
    }

    private static void confirmDialog(int buttonId) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(buttonId).performClick();
    }

    /** Sends one request through the app's client, as the screens do, and waits for the reply. */
    private JSONObject call(String action, JSONObject json) {
        JSONObject[] reply = new JSONObject[1];
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).post(new app.http.ResponseCallback() {
            public void onLoading(long total, long current, boolean isUploading) {
            }

            public void onSuccess(JSONObject response) {
                reply[0] = response;
            }

            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
            }
        }, action, json);
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    /** FillOrderActivity's OrderAction_reserve body: test01 as the one adult on FU8101 Y tomorrow. */
    private static JSONObject reserveBody() throws Exception {
        return new JSONObject().put("goSequence", "8101-" + DAY + "-Y")
                .put("customer", new JSONObject().put("name", "张三").put("mobileNo", "13800138000"))
                .put("passengers", new JSONArray().put(new JSONObject().put("name", "张三").put("passengerType", "ADULT")
                        .put("certificateType", "NI").put("certificateNo", ID_NO).put("birthDay", "1990-01-01")
                        .put("gender", "M").put("mobile", "13800138000")));
    }

    /** A paid flight order's ticket (test01 on FU8101 tomorrow). */
    private String heldTicket() throws Exception {
        JSONObject r = call("OrderAction_reserve", reserveBody()).getJSONObject("result");
        server.action(PaymentAction.class).markPaid(r.getString("orderNo"));
        return server.action(OrderAction.class).order(r.getString("id")).getJSONArray("passengerSets").getJSONObject(0)
                .getJSONArray("passengerSegmentSet").getJSONObject(0).getString("ticketNo");
    }

    /** Checks the ticket and reserves luggage for it through the server's calls; the reply. */
    private JSONObject reserveLuggage(String ticket, String fareId) throws Exception {
        call("ExtraOrderAction_checkLuggage", new JSONObject().put("paxName", "张三").put("ticketNo", ticket)
                .put("mobile", "13800138000").put("city", "FOC").put("idNo", ID_NO));
        return call("ExtraOrderAction_reserve", new JSONObject().put("productType", "LUGGAGE").put("productFareId", fareId));
    }

    /** A paid flight order with these additions to the reserve body, as {id, orderNo}. */
    private JSONObject paidOrder(String key, JSONArray value) throws Exception {
        JSONObject r = call("OrderAction_reserve", reserveBody().put(key, value)).getJSONObject("result");
        server.action(PaymentAction.class).markPaid(r.getString("orderNo"));
        return r;
    }

    private BusinessOrderDetailActivity extraDetail(String id) throws Exception {
        return open(intent(BusinessOrderDetailActivity.class).putExtra("orderId", id).putExtra("isUniOrder", true).putExtra("isFollowOrder", false));
    }

    private DynamicHomeActivity home() throws Exception {
        return open(intent(DynamicHomeActivity.class));
    }

    private DynamicListActivity search(DynamicHomeActivity home) throws Exception {
        click(home, R.id.btn_search);
        return open(started(home, DynamicListActivity.class));
    }

    /** Picks a city in SelectCityActivity for the field that opened it. */
    private static void pickCity(Activity a, int field, String name, String code) {
        click(a, field);
        Intent pick = startedActivity(a);
        assertEquals(SelectCityActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("cityName", name).putExtra("code", code));
    }

    private DynamicDetailActivity detailOfFirst(DynamicListActivity l) throws Exception {
        ListView lv = list(l, R.id.lv_listview);
        lv.performItemClick(row(lv, 0), 0, 0);
        return open(started(l, DynamicDetailActivity.class));
    }

    @Test
    public void flightStatusByRoute() throws Exception {
        DynamicHomeActivity h = home();
        pickCity(h, R.id.ll_end_city, "北京", "PEK");
        click(h, R.id.iv_trip_change);
        assertEquals("北京", text(h, R.id.tv_start_city));
        DynamicListActivity l = search(h);
        assertEquals("PEK", l.getIntent().getStringExtra("startCode"));
        assertEquals(2, rows(l, R.id.lv_listview));
        assertEquals("FU8102", rowText(list(l, R.id.lv_listview), 0, R.id.flight_No));
        assertEquals("计划", rowText(list(l, R.id.lv_listview), 0, R.id.tv_status));
    }

    @Test
    public void flightStatusByNumber() throws Exception {
        DynamicHomeActivity h = home();
        click(h, R.id.tv_flightNo);
        fill(h, R.id.et_flight_No, "fu8301");
        DynamicListActivity l = search(h);
        assertEquals(1, rows(l, R.id.lv_listview));
        assertEquals("FU8301", rowText(list(l, R.id.lv_listview), 0, R.id.flight_No));
        assertEquals(DAY.replace('-', '/'), text(h, R.id.tv_date));
    }

    @Test
    public void browseStatusDayByDay() throws Exception {
        DynamicHomeActivity h = home();
        pickCity(h, R.id.ll_end_city, "上海", "PVG");
        DynamicListActivity l = search(h);
        LocalDate next = LocalDate.now().plusDays(2);
        click(l, R.id.ll_next_day);
        assertEquals(next.toString().substring(5), text(l, R.id.current_date));
        int expected = next.getDayOfWeek().getValue() % 2 == 1 ? 2 : 1; // FU8203 flies Mon/Wed/Fri/Sun
        waitUntil(() -> rows(l, R.id.lv_listview) == expected);
        click(l, R.id.ll_pre_day);
        click(l, R.id.ll_pre_day);
        assertEquals(LocalDate.now().toString().substring(5), text(l, R.id.current_date));
        waitUntil(() -> "FU8201".equals(rowText(list(l, R.id.lv_listview), 0, R.id.flight_No)));
        click(l, R.id.ll_pre_day);
        assertEquals("已经是最后一天！", latestToast());
    }

    @Test
    public void flightDetailAndItsLinks() throws Exception {
        DynamicHomeActivity h = home();
        pickCity(h, R.id.ll_end_city, "北京", "PEK");
        DynamicDetailActivity d = detailOfFirst(search(h));
        assertEquals("FU8101", text(d, R.id.flight_No));
        assertEquals("福州--北京", text(d, R.id.tv_flight_line));
        assertEquals("07:30", text(d, R.id.tv_plan_org_time));
        assertEquals("福州长乐国际机场", text(d, R.id.tv_org_airport));
        click(d, R.id.lt_checkin);
        started(d, CheckinMainActivity.class);
        click(d, R.id.lt_luggage_service);
        started(d, LuggageReserveActivity.class);
        click(d, R.id.lt_reserve_air_ticket);
        Intent q = started(d, QueryListActivity.class);
        assertEquals("北京", q.getStringExtra("arrCity"));
        assertTrue(new JSONObject(q.getStringExtra("json")).getJSONArray("flights").length() > 0);
    }

    @Test
    public void followFlightAndListFollowed() throws Exception {
        loginAs("test01", "abc123");
        DynamicHomeActivity h = home();
        pickCity(h, R.id.ll_end_city, "北京", "PEK");
        DynamicDetailActivity d = detailOfFirst(search(h));
        click(d, R.id.btn_focus);
        waitUntil(() -> "关注成功".equals(latestToast()));
        assertEquals(View.GONE, d.findViewById(R.id.btn_focus).getVisibility());

        click(h, R.id.tv_top_end_title);
        DynamicFocusFlightActivity f = open(started(h, DynamicFocusFlightActivity.class));
        assertEquals(1, rows(f, R.id.lv_listview));
        assertEquals("FU8101", rowText(list(f, R.id.lv_listview), 0, R.id.flight_No));
    }

    @Test
    public void unfollowAndFollowAgain() throws Exception {
        loginAs("test01", "abc123");
        call("FlightAction_attent", new JSONObject().put("org", "福州").put("dst", "北京").put("flightNo", "FU8101").put("flightDate", DAY));
        DynamicFocusFlightActivity f = open(intent(DynamicFocusFlightActivity.class));
        waitUntil(() -> rows(f, R.id.lv_listview) == 1);
        row(list(f, R.id.lv_listview), 0).findViewById(R.id.lt_focus_item).performClick();
        Intent detail = started(f, DynamicDetailActivity.class);
        DynamicDetailActivity d = open(detail);
        assertEquals("福州--北京", text(d, R.id.tv_flight_line));
        assertEquals("取消关注", text(d, R.id.btn_focus));
        for (String shown : new String[]{"关注", "取消关注", "关注"}) {
            click(d, R.id.btn_focus);
            waitUntil(() -> shown.equals(text(d, R.id.btn_focus)));
            assertEquals(shown.equals("关注") ? "已取消关注" : "关注成功", latestToast());
        }
        click(d, R.id.img_return);
        shadowOf(f).receiveResult(detail, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        waitUntil(() -> rows(f, R.id.lv_listview) == 0);
        assertTrue(f.findViewById(R.id.lt_empty_view).isShown());
    }

    @Test
    public void reserveLuggageForHeldTicket() throws Exception {
        loginAs("test01", "abc123");
        String ticket = heldTicket();
        LuggageReserveActivity r = open(intent(LuggageReserveActivity.class));
        waitUntil(() -> text(r, R.id.tv_leave_port_tip).contains("福州"));
        fill(r, R.id.et_passenger, "张三", R.id.et_certificate_no, ID_NO, R.id.et_ticket_no, ticket, R.id.et_phone_number, "13800138000");
        click(r, R.id.btn_confirm);
        LuggageSelectActivity s = open(started(r, LuggageSelectActivity.class));
        AdapterView<?> grid = (AdapterView<?>) s.findViewById(R.id.gv_luggage_list);
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        row(grid, 1).findViewById(R.id.lt_weight).performClick();
        s.Reserve(null);
        LuggageReserveDetailActivity c = open(started(s, LuggageReserveDetailActivity.class));
        assertEquals(ticket, text(c, R.id.tv_ticket_no));
        assertEquals("10KG", text(c, R.id.tv_luggage_weight));
        assertEquals("¥110", text(c, R.id.tv_total_price));
        click(c, R.id.btn_pay_order);
        Intent pay = started(c, PayOrderActivity.class);
        JSONObject order = server.action(ExtraOrderAction.class).orders.get(pay.getStringExtra("orderId"));
        assertEquals(ticket, order.getJSONObject("segment").getString("ticketNo"));

        PayOrderActivity p = open(pay);
        ((CheckBox) p.findViewById(R.id.cb_agree)).setChecked(true);
        p.actionPay(null);
        waitUntil(() -> "支付失败".equals(latestToast()));
        assertEquals("WP", order.getString("orderStatus"));
        assertFalse(order.getBoolean("isPaid"));
    }

    @Test
    public void buyLuggageWithFlightOrderThenCancel() throws Exception {
        loginAs("test01", "abc123");
        JSONObject luggage = call("OrderDetailAction_searchLuggageProduct", new JSONObject()
                .put("segmentInfoList", new JSONArray().put(new JSONObject().put("depCode", "FOC").put("cabin", "Y"))));
        HashMap<String, String> prices = new HashMap<>();
        prices.put("Adult", "1740");
        LuggageReserveSelectActivity s = open(intent(LuggageReserveSelectActivity.class).putExtra("requestJson", reserveBody().toString())
                .putExtra("luggageInfo", luggage.toString()).putExtra("depCity", "福州").putExtra("arrCity", "北京")
                .putExtra("depCode", "FOC").putExtra("arrCode", "PEK").putExtra("allPrice", "1810")
                .putExtra("map", prices).putExtra("isReturn", false).putExtra("passengerNum", 1));
        assertEquals("福州-北京", text(s, R.id.tv_go_segment));
        RadioGroup choice = (RadioGroup) row(list(s, R.id.lv_go_passenger), 0).findViewById(R.id.rg_luggage);
        ((RadioButton) choice.getChildAt(2)).setChecked(true);
        assertEquals("1920.0", text(s, R.id.tv_total_price_value));
        click(s, R.id.rlt_purchase);
        Intent done = started(s, CompleteOrderActivity.class);
        JSONObject order = server.action(OrderAction.class).order(done.getStringExtra("orderId"));
        assertEquals("LF10", order.getJSONArray("extraProducts").getJSONObject(0).getString("productFareId"));

        LuggageDetailActivity d = open(intent(LuggageDetailActivity.class).putExtra("ticketOrderNo", order.getString("orderNo")));
        waitUntil(() -> rows(d, R.id.lv_luggage) == 1);
        assertEquals("待支付", rowText(list(d, R.id.lv_luggage), 0, R.id.txt_order_state));
        row(list(d, R.id.lv_luggage), 0).findViewById(R.id.tv_cancel).performClick();
        confirmDialog(R.id.btn_confirm);
        waitUntil(() -> "取消成功！".equals(latestToast()));
        assertEquals("已取消", rowText(list(d, R.id.lv_luggage), 0, R.id.txt_order_state));
        assertEquals("XX", server.action(ExtraOrderAction.class).orders.values().iterator().next().getString("orderStatus"));
    }

    @Test
    public void refundLuggageBoughtWithFlightOrder() throws Exception {
        loginAs("test01", "abc123");
        JSONObject order = paidOrder("extraProducts", new JSONArray().put(new JSONObject().put("productFareId", "LF20")
                .put("productType", "LUGGAGE").put("depCode", "FOC").put("arrCode", "PEK").put("passenger", reserveBody().getJSONArray("passengers").get(0))));
        LuggageDetailActivity d = open(intent(LuggageDetailActivity.class).putExtra("ticketOrderNo", order.getString("orderNo")));
        waitUntil(() -> rows(d, R.id.lv_luggage) == 1);
        assertEquals("已付款", rowText(list(d, R.id.lv_luggage), 0, R.id.txt_order_state));
        row(list(d, R.id.lv_luggage), 0).findViewById(R.id.tv_refund).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        assertEquals("选择退订理由", ((TextView) reason.findViewById(R.id.tv_reason_title)).getText().toString());
        ((RadioButton) reason.findViewById(R.id.rb_involuntary)).setChecked(true);
        ((TextView) reason.findViewById(R.id.et_remark)).setText("航班取消");
        reason.findViewById(R.id.bt_confirm).performClick();
        waitUntil(() -> "退订成功！".equals(latestToast()));
        assertEquals("申退中", rowText(list(d, R.id.lv_luggage), 0, R.id.txt_order_state));
        JSONObject held = server.action(ExtraOrderAction.class).orders.values().iterator().next();
        assertEquals("AP", held.getString("orderStatus"));
        assertEquals("CONSTRAINT", held.getString("refundType"));
    }

    @Test
    public void listExtraOrdersOpenPayAndCancel() throws Exception {
        loginAs("test01", "abc123");
        JSONObject extra = reserveLuggage(heldTicket(), "LF10").getJSONObject("result");
        BusinessOrderListActivity l = open(intent(BusinessOrderListActivity.class));
        waitUntil(() -> rows(l, R.id.refresh_lv_orders) == 1);
        ListView lv = list(l, R.id.refresh_lv_orders);
        assertEquals("预付费行李10KG", rowText(lv, 1, R.id.tv_business_type_value));
        assertEquals("待支付", rowText(lv, 1, R.id.txt_order_state));
        lv.performItemClick(row(lv, 1), 1, 0);
        Intent open = started(l, BusinessOrderDetailActivity.class);
        assertEquals(extra.getString("orderId"), open.getStringExtra("orderId"));
        BusinessOrderDetailActivity d = open(open);
        waitUntil(() -> extra.optString("orderNo").equals(text(d, R.id.tv_order_no)));
        assertEquals("待支付", text(d, R.id.tv_order_status));
        click(d, R.id.tv_pay_order);
        Intent pay = started(d, PayOrderActivity.class);
        assertEquals("LUGGAGE", pay.getStringExtra("businessType"));
        assertEquals("110.0", pay.getStringExtra("price"));

        click(d, R.id.tv_cancel_order);
        confirmDialog(R.id.btn_confirm);
        waitUntil(d::isFinishing);
        assertEquals("XX", server.action(ExtraOrderAction.class).orders.get(extra.getString("orderId")).getString("orderStatus"));
        shadowOf(l).receiveResult(open, shadowOf(d).getResultCode(), null);
        waitUntil(() -> "已取消".equals(rowText(lv, 1, R.id.txt_order_state)));
    }

    @Test
    public void refundPaidExtraOrder() throws Exception {
        loginAs("test01", "abc123");
        String id = reserveLuggage(heldTicket(), "LF10").getJSONObject("result").getString("orderId");
        server.action(ExtraOrderAction.class).paid(id);
        BusinessOrderDetailActivity d = extraDetail(id);
        waitUntil(() -> "已付款".equals(text(d, R.id.tv_order_status)));
        assertFalse(d.findViewById(R.id.tv_pay_order).isShown());
        click(d, R.id.tv_unsubscribe_order);
        click(d, R.id.btn_confirm);
        confirmDialog(R.id.btn_confirm);
        waitUntil(() -> "申退中".equals(text(d, R.id.tv_order_status)));
        assertEquals("退订成功！", latestToast());
        assertEquals("AP", server.action(ExtraOrderAction.class).orders.get(id).getString("orderStatus"));
    }

    @Test
    public void viewBoughtInsurance() throws Exception {
        loginAs("test01", "abc123");
        JSONObject order = paidOrder("insures", new JSONArray().put(new JSONObject().put("insureTCode", "AI01")));
        Activity a = open(intent(InsuranceListActivity.class).putExtra("orderId", order.getString("id")).putExtra("insureTCode", "AI01"));
        waitUntil(() -> rows(a, R.id.lv_insurance) == 1);
        ListView lv = list(a, R.id.lv_insurance);
        assertEquals("已购保", rowText(lv, 0, R.id.tv_insruace_status));
        assertEquals("张三", rowText(lv, 0, R.id.tv_insured));
        assertTrue(rowText(lv, 0, R.id.tv_insruace_num).startsWith("保单编号：PA"));
    }

    @Test
    public void statusSearchRules() throws Exception {
        DynamicHomeActivity h = home();
        click(h, R.id.tv_flightNo);
        click(h, R.id.btn_search);
        assertEquals("请输入航班号！", latestToast());
        fill(h, R.id.et_flight_No, "FU9999");
        click(h, R.id.btn_search);
        waitUntil(() -> "没有查询到航班".equals(latestToast()));
        assertNull(startedActivity(h));
        click(h, R.id.tv_top_end_title);
        started(h, LoginActivity.class);
    }

    @Test
    public void luggageRules() throws Exception {
        loginAs("test01", "abc123");
        String ticket = heldTicket();
        LuggageReserveActivity r = open(intent(LuggageReserveActivity.class));
        click(r, R.id.btn_confirm);
        assertEquals("请输入乘机人姓名", latestToast());
        fill(r, R.id.et_passenger, "张三", R.id.et_certificate_no, ID_NO, R.id.et_ticket_no, "78112345", R.id.et_phone_number, "13800138000");
        click(r, R.id.btn_confirm);
        assertEquals("请输入正确格式的票号xxx-xxxxxxxxxx", latestToast());
        fill(r, R.id.et_ticket_no, ticket, R.id.et_passenger, "李四");
        click(r, R.id.btn_confirm);
        waitUntil(() -> "不存在此机票".equals(latestToast()));
        fill(r, R.id.et_passenger, "张三");
        pickCity(r, R.id.et_city, "北京", "PEK");
        click(r, R.id.btn_confirm);
        waitUntil(() -> "客票出发城市与所选城市不符".equals(latestToast()));
        assertFalse(r.isFinishing());

        JSONObject lf05 = new JSONObject().put("productType", "LUGGAGE").put("productFareId", "LF05");
        assertEquals("NON_TICKET", call("ExtraOrderAction_reserve", lf05).getString("errorCode"));
        reserveLuggage(ticket, "LF10");
        assertEquals("DUPLICATE_RESERVE", reserveLuggage(ticket, "LF05").getString("errorCode"));
    }

    @Test
    public void refundOfFlownExtraOrderIsRefused() throws Exception {
        loginAs("test01", "abc123");
        String id = reserveLuggage(heldTicket(), "LF10").getJSONObject("result").getString("orderId");
        server.action(ExtraOrderAction.class).paid(id);
        server.action(ExtraOrderAction.class).orders.get(id).getJSONObject("segment").put("flightDate", LocalDate.now().minusDays(1).toString());
        BusinessOrderDetailActivity d = extraDetail(id);
        waitUntil(() -> "已付款".equals(text(d, R.id.tv_order_status)));
        click(d, R.id.tv_unsubscribe_order);
        click(d, R.id.btn_confirm);
        confirmDialog(R.id.btn_confirm);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_content) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_content)).getText().toString().contains("航班已起飞"));
        assertEquals("PF", server.action(ExtraOrderAction.class).orders.get(id).getString("orderStatus"));
    }
}
