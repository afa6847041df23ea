/*
 * Exercises flight booking and payment against the test server: search results, fare choice, order
 * filling, reserving with or without luggage, and paying flight, change-fee and luggage orders.
 * Each test logs in first. Afterwards the PayTask and WxPayTask test answers are set back to
 * unpaid, so a test that made payment succeed cannot affect the next. Helpers seed saved
 * passengers, reserve orders through direct server calls and open the payment screen the way the
 * order screens do, so each test starts from the state it needs.
 */
package net.brinetia.fzair;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import net.brinetia.fzair.air.FillOrderActivity;
import net.brinetia.fzair.air.QueryListActivity;
import net.brinetia.fzair.business.luggagereserve.LuggageReserveSelectActivity;
import net.brinetia.fzair.business.order.BusinessOrderDetailActivity;
import net.brinetia.fzair.my.PassengerEditActivity;
import net.brinetia.fzair.my.order.CompleteOrderActivity;
import net.brinetia.fzair.my.order.PayOrderActivity;
import net.brinetia.fzair.server.ExtraOrderAction;
import net.brinetia.fzair.server.OrderAction;
import net.brinetia.fzair.server.PassengerAction;
import net.brinetia.fzair.server.PaymentAction;
import net.brinetia.fzair.wxpay.WxPayTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking and payment: fill the order, reserve (with luggage), pay, leave the payment screen.
 * One-key booking: the fare row hides btn_one_key_book in both branches, so the app does not offer it. */
public class BookingJobsTest extends AppTest {
    /**
     * Fixed ID-card numbers. LISI and WANG are booked as adults, and KID1 and KID2 are saved as
     * children.
     */
    private static final String LISI = "35010219850101123X", WANG = "350102199005051237";
    private static final String KID1 = "350102201806011243", KID2 = "350102201806021249";

    @Before
    public void logIn() throws Exception {
        loginAs("test01", "abc123");
    }

    @After
    public void billingUnpaid() {
        // Both payment SDK hooks default to unpaid for the next test; tests that want success
        // switch them on themselves.
        PayTask.answerPaidForTest(false);
        WxPayTask.answerPaidForTest(false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume. The target class comes from
        // the Intent's component name, so intents the app starts open the same way.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static View row(AdapterView<?> l, int position) {
        // A null convertView inflates a new row, so the click listeners bound in getView are
        // present on it.
        return l.getAdapter().getView(position, null, l);
    }

    private static String day(int plus) {
        // An ISO date a number of days from today; tests build fare sequences such as
        // "8101-<date>-Q" from it.
        return LocalDate.now().plusDays(plus).toString();
    }

    /** test01's saved passengers: name, type, ID-card number (adults get a phone). */
    private void savePassengers(String... nameTypeNo) throws Exception {
        // Reads name/type/number triples; a length that is not a multiple of three throws on the
        // missing fields.
        List<JSONObject> saved = new ArrayList<>();
        for (int i = 0; i < nameTypeNo.length; i += 3) {
            String no = nameTypeNo[i + 2];
            // Ids count from 1 by triple index (i / 3 + 1). The birthday is built from characters
            // 6–9, 10–11 and 12–13 of the ID number. Only ADULT entries get a phone.
            saved.add(new JSONObject().put("id", i / 3 + 1).put("name", nameTypeNo[i]).put("passengerType", nameTypeNo[i + 1])
                    .put("certificateType", "NI").put("certificateNo", no).put("gender", "M")
                    .put("birthday", no.substring(6, 10) + "-" + no.substring(10, 12) + "-" + no.substring(12, 14))
                    .put("telephoneNo", nameTypeNo[i + 1].equals("ADULT") ? "13900139000" : ""));
        }
        // Replaces test01's whole saved list instead of adding to it.
        server.action(PassengerAction.class).passengers.put("test01", saved);
    }

    /** Searches tomorrow's flights FOC→PEK, and taps fare `product` of the first flight as the list screen shows it. */
    private FillOrderActivity fillOrder(int product) throws Exception {
        // A one-way search for tomorrow; the JSON reply is handed to the list screen as the search
        // screen would hand it.
        JSONObject found = call("FlightAction_search", new JSONObject().put("org", "FOC").put("dst", "PEK")
                .put("flightDate", day(1)).put("tripType", "OW"));
        QueryListActivity q = open(intent(QueryListActivity.class)
                .putExtra("json", found.toString()).putExtra("startCity", "福州").putExtra("arrCity", "北京")
                .putExtra("startCityCode", "FOC").putExtra("arrCityCode", "PEK").putExtra("type", "SINGLE"));
        // Each flight row holds its own inner fare list, and product indexes that inner list.
        AdapterView<?> fares = (AdapterView<?>) row(list(q, R.id.list_result), 0).findViewById(R.id.flight_listview);
        assertTrue(row(fares, product).findViewById(R.id.btn_reserve).performClick());
        FillOrderActivity a = open(startedActivity(q));
        // The contact prefilled from the account, the insurance product and the passenger tags all
        // load asynchronously, and the order screen is only usable once all three are present.
        waitUntil(() -> text(a, R.id.contact_name).equals("张三") && text(a, R.id.tv_insurance_name).length() > 0 && tags(a).getChildCount() > 0);
        return a;
    }

    private static ViewGroup tags(Activity a) {
        return (ViewGroup) a.findViewById(R.id.tagGroup);
    }

    /** Reserves fare `sequence` for one adult through the server, as the order screen does; returns the order. */
    private JSONObject reserve(String sequence, String name, String idNo) throws Exception {
        JSONObject pax = new JSONObject().put("name", name).put("passengerType", "ADULT").put("certificateType", "NI")
                .put("certificateNo", idNo).put("birthDay", "1985-01-01").put("gender", "M").put("mobile", "13900139000");
        // Sends one adult and the account's contact straight to OrderAction_reserve, skipping the
        // screens.
        JSONObject r = call("OrderAction_reserve", new JSONObject().put("goSequence", sequence)
                .put("customer", new JSONObject().put("name", "张三").put("mobileNo", "13800138000"))
                .put("passengers", new JSONArray().put(pax)));
        // Returns the order the server stores for the returned id, which is read below for status,
        // money and passenger segments.
        return server.action(OrderAction.class).order(r.getJSONObject("result").getString("id"));
    }

    private JSONObject lisiOrder() throws Exception {
        // A one-adult order on tomorrow's flight, using the fare sequence that ends in "-Q".
        return reserve("8101-" + day(1) + "-Q", "李四", LISI);
    }

    /** The payment screen as the unpaid order's screen opens it ("立即支付"). */
    private PayOrderActivity payScreen(String orderId) throws Exception {
        // Opens the order screen with the extras for an unpaid flight order, then uses its pay
        // button.
        CompleteOrderActivity c = open(intent(CompleteOrderActivity.class)
                .putExtra("orderId", orderId).putExtra("isFilghtPay", true).putExtra("isConfirmOrder", true));
        // The pay button shows only after the order has loaded.
        waitUntil(() -> c.findViewById(R.id.bt_pay_order).isShown());
        click(c, R.id.bt_pay_order);
        return open(startedActivity(c));
    }

    private static void pay(PayOrderActivity p, int method) {
        ((CheckBox) p.findViewById(R.id.cb_agree)).setChecked(true);
        click(p, method);
        click(p, R.id.btn_pay);
    }

    @Test
    public void fillOrder() throws Exception {
        savePassengers("李四", "ADULT", LISI, "小明", "CHILD", KID1);
        FillOrderActivity a = fillOrder(0);
        assertEquals("13800138000", text(a, R.id.contact_tel));
        assertEquals("航空意外险", text(a, R.id.tv_insurance_name));
        click(a, R.id.tv_rule_single);
        // The fare rules dialog shows the adult price and its refund and change rule.
        assertTrue(page((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_content)).contains("成人票价2610元：免费退票、改期"));
        tags(a).getChildAt(0).performClick();
        // Selecting the first tag adds that saved passenger, giving a total of 2680.
        assertEquals("2680", text(a, R.id.txt_total_price));
        click(a, R.id.lt_insurance_item);
        // Adding the insurance item gives 2710.00, so the insurance is 30 on top of 2680, shown
        // from now on with two decimals.
        assertEquals("2710.00", text(a, R.id.txt_total_price));

        // The add button opens the saved-passenger list, which here holds two entries.
        click(a, R.id.img_add);
        Intent pick = startedActivity(a);
        Activity p = open(pick);
        waitUntil(() -> list(p, R.id.my_passenger_listview).getAdapter().getCount() == 2);
        // Selecting row 1 and confirming returns it through the activity result.
        assertTrue(row(list(p, R.id.my_passenger_listview), 1).findViewById(R.id.rr_select_layout).performClick());
        click(p, R.id.btn_sure);
        shadowOf(a).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals(2, list(a, R.id.order_passenger_listview).getAdapter().getCount());
        // The second passenger raises the total by 1310, from 2710.00 to 4020.00.
        assertEquals("4020.00", text(a, R.id.txt_total_price));
    }

    @Test
    public void reserveOpensOrder() throws Exception {
        savePassengers("李四", "ADULT", LISI);
        for (int d = 2; d <= 4; d++) reserve("8101-" + day(d) + "-Y", "王五", WANG);   // this reserve sends no code, so it isn't asked one
        FillOrderActivity a = fillOrder(0);
        tags(a).getChildAt(0).performClick();
        click(a, R.id.lt_insurance_item);
        click(a, R.id.btn_submit);
        // A successful submit closes the order form and opens the order's own screen.
        waitUntil(a::isFinishing);
        Intent done = startedActivity(a);
        assertEquals(CompleteOrderActivity.class.getName(), done.getComponent().getClassName());
        // Both flags must be set for the order screen to treat this as a new, unpaid flight order.
        assertTrue(done.getBooleanExtra("isConfirmOrder", false) && done.getBooleanExtra("isFilghtPay", false));
        JSONObject order = server.action(OrderAction.class).order(done.getStringExtra("orderId"));
        assertEquals("WP", order.getString("status"));
        // The stored total matches the screen: fare plus insurance, 2710.00.
        assertEquals("2710.00", order.getString("orderAllMoney"));
        assertEquals("李四", order.getJSONArray("passengerSets").getJSONObject(0).getString("name"));
        assertEquals("AI01", order.getJSONArray("insureProductSets").getJSONObject(0).getString("insureTCode"));
    }

    @Test
    public void reserveWithLuggageAfterVerifyCode() throws Exception {
        savePassengers("李四", "ADULT", LISI);
        for (int d = 2; d <= 4; d++) reserve("8101-" + day(d) + "-Y", "王五", WANG);
        // Fare product 1 leads on to the luggage purchase screen instead of straight to the order.
        FillOrderActivity a = fillOrder(1);
        tags(a).getChildAt(0).performClick();
        click(a, R.id.btn_submit);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        LuggageReserveSelectActivity l = open(startedActivity(a));
        ((RadioGroup) row(list(l, R.id.lv_go_passenger), 0).findViewById(R.id.rg_luggage)).check(3);
        assertEquals("1920.0", text(l, R.id.tv_total_price_value));
        click(l, R.id.rlt_purchase);
        // The verify-code dialog appears asynchronously after purchase is tapped, so the test
        // waits for its input field.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_verify_code) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.et_verify_code)).setText("7");
        code.findViewById(R.id.btn_confirm).performClick();
        // The test server accepts the entered code, and the luggage screen closes and opens the
        // order.
        waitUntil(l::isFinishing);
        Intent done = startedActivity(l);
        assertEquals(CompleteOrderActivity.class.getName(), done.getComponent().getClassName());
        JSONObject order = server.action(OrderAction.class).order(done.getStringExtra("orderId"));
        // The order stores the luggage charge and names the passenger it belongs to.
        assertEquals("110.00", order.getString("luggageAmount"));
        assertEquals("李四", order.getJSONArray("extraProducts").getJSONObject(0).getString("passengerName"));
    }

    @Test
    public void payFlightOrder() throws Exception {
        JSONObject order = lisiOrder();
        PayOrderActivity p = payScreen(order.getString("id"));
        // The hint text loads asynchronously, so it marks when the screen is ready.
        waitUntil(() -> text(p, R.id.tv_alipay_hint).equals("推荐使用"));
        assertEquals(order.getString("orderNo"), text(p, R.id.tv_order_num));
        click(p, R.id.btn_pay);
        // Without the agreement box ticked, pay only shows the agree-first toast.
        assertEquals("请先同意上方的协议", latestToast());
        pay(p, R.id.lt_alipay);
        // PayTask answers unpaid by default, so the screen shows a failure, stays open and the
        // order keeps status WP.
        waitUntil(() -> "支付失败".equals(latestToast()));
        assertFalse(p.isFinishing());
        assertEquals("WP", order.getString("status"));
        PayTask.answerPaidForTest(true);
        // Agreement and method are still selected, so one more click pays.
        click(p, R.id.btn_pay);
        waitUntil(p::isFinishing);
        Intent done = startedActivity(p);
        assertEquals(CompleteOrderActivity.class.getName(), done.getComponent().getClassName());
        // isFromPay tells the order screen it was reached from a completed payment.
        assertTrue(done.getBooleanExtra("isFromPay", false));
    }

    @Test
    public void payChangeFee() throws Exception {
        JSONObject order = lisiOrder();
        // The flight order is marked paid first, since the change below is made against it.
        server.action(PaymentAction.class).markPaid(order.getString("orderNo"));
        JSONObject seg = order.getJSONArray("passengerSets").getJSONObject(0).getJSONArray("passengerSegmentSet").getJSONObject(0);
        call("FlightChangeAction_reserve", new JSONObject().put("orderId", order.getString("id")).put("sequence", "8101_" + day(2) + "_Y")
                .put("segmentId", seg.getString("segmentId")).put("paxIds", new JSONArray().put(seg.getLong("id"))));
        // order is read after the change call and now holds the change record the server added.
        JSONObject change = order.getJSONArray("fltChangeSets").getJSONObject(0);
        CompleteOrderActivity c = open(intent(CompleteOrderActivity.class).putExtra("orderId", order.getString("id")));
        waitUntil(() -> c.findViewById(R.id.rlt_change_record).isShown());
        click(c, R.id.rlt_change_record);
        Activity records = open(startedActivity(c));
        click(records, R.id.btn_pay);
        PayOrderActivity p = open(startedActivity(records));
        // The payment screen shows the change record's own total, not the order's.
        assertEquals("¥" + change.getString("orderAllMoney"), text(p, R.id.tv_all_price));
        pay(p, R.id.lt_wxpay);
        // WxPayTask answers unpaid by default, which the screen reports as unavailable, and the
        // change stays WP.
        waitUntil(() -> "微信支付不可用，未付款".equals(latestToast()));
        assertEquals("WP", change.getString("status"));
        WxPayTask.answerPaidForTest(true);
        click(p, R.id.btn_pay);
        waitUntil(p::isFinishing);
        assertEquals(CompleteOrderActivity.class.getName(), startedActivity(p).getComponent().getClassName());
    }

    /** An unpaid luggage order for a ticket of a paid flight order; returns its id. */
    private String extraOrder() throws Exception {
        JSONObject order = lisiOrder();
        // The luggage check and reserve below are made against the paid flight order's ticket.
        server.action(PaymentAction.class).markPaid(order.getString("orderNo"));
        call("ExtraOrderAction_checkLuggage", new JSONObject().put("paxName", "李四").put("ticketNo", order.getJSONArray("passengerSets")
                .getJSONObject(0).getJSONArray("passengerSegmentSet").getJSONObject(0).getString("ticketNo"))
                .put("mobile", "13900139000").put("city", "FOC").put("idNo", LISI));
        // Reserves the luggage product for the checked passenger; the reply gives the new order's
        // id.
        return call("ExtraOrderAction_reserve", new JSONObject().put("productType", "LUGGAGE").put("productFareId", "LF10"))
                .getJSONObject("result").getString("orderId");
    }

    private static PayOrderActivity extraPayScreen(String id) throws Exception {
        // isUniOrder and isFollowOrder select the luggage order's detail view, whose pay button
        // opens the payment screen.
        BusinessOrderDetailActivity d = open(intent(BusinessOrderDetailActivity.class)
                .putExtra("orderId", id).putExtra("isUniOrder", true).putExtra("isFollowOrder", false));
        waitUntil(() -> d.findViewById(R.id.tv_pay_order).isShown());
        click(d, R.id.tv_pay_order);
        return open(startedActivity(d));
    }

    @Test
    public void payExtraOrder() throws Exception {
        String id = extraOrder();
        PayOrderActivity p = extraPayScreen(id);
        // Luggage orders do not offer the WeChat option.
        assertFalse(p.findViewById(R.id.lt_wxpay).isShown());
        assertEquals("预付费行李10KG", text(p, R.id.tv_luggage_price));
        pay(p, R.id.lt_alipay);
        waitUntil(() -> "支付失败".equals(latestToast()));
        // A failed payment leaves the luggage order unpaid on the server.
        assertFalse(server.action(ExtraOrderAction.class).orders.get(id).getBoolean("isPaid"));
        PayTask.answerPaidForTest(true);
        click(p, R.id.btn_pay);
        waitUntil(p::isFinishing);
        Intent done = startedActivity(p);
        assertEquals(BusinessOrderDetailActivity.class.getName(), done.getComponent().getClassName());
        // After payment the screen goes back to the same luggage order's detail screen.
        assertEquals(id, done.getStringExtra("orderId"));
    }

    @Test
    public void leavePaymentScreen() throws Exception {
        PayOrderActivity p = payScreen(lisiOrder().getString("id"));
        // Back opens a leave-or-stay dialog, and the confirm-pay choice only closes it.
        p.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_pay).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(p.isFinishing());
        click(p, R.id.lt_back);
        // Leaving through the back view with the cancel-pay choice finishes the payment screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_pay).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void orderInputRefusedOnScreen() throws Exception {
        savePassengers("李四", "ADULT", LISI, "小明", "CHILD", KID1);
        FillOrderActivity a = fillOrder(0);
        // With no passenger selected, the submit is refused on screen before any server call.
        click(a, R.id.btn_submit);
        assertEquals("请添加乘机人", latestToast());
        // Tag 1 alone is a child, and an order with no adult is refused.
        tags(a).getChildAt(1).performClick();
        click(a, R.id.btn_submit);
        waitUntil(() -> "乘机人中至少需要一位成人".equals(latestToast()));
        tags(a).getChildAt(0).performClick();
        ((TextView) a.findViewById(R.id.contact_tel)).setText("1380013");
        click(a, R.id.btn_submit);
        assertEquals("手机号码格式不正确", latestToast());

        AdapterView<?> rows = list(a, R.id.order_passenger_listview);
        // The order list uses item clicks, not row-view clicks, to open the passenger editor.
        rows.performItemClick(row(rows, 0), 0, 0);
        Intent edit = startedActivity(a);
        PassengerEditActivity e = open(edit);
        ((TextView) e.findViewById(R.id.tv_passenger_myName)).setText(" ");
        click(e, R.id.tv_top_end_title);
        assertEquals("请输入乘机人姓名", latestToast());
        ((TextView) e.findViewById(R.id.tv_passenger_myName)).setText("李四海");
        ((TextView) e.findViewById(R.id.tv_passenger_myCertificate_NO)).setText("350102198501011231");
        click(e, R.id.tv_top_end_title);
        assertEquals("请输入正确的身份证号码", latestToast());
        assertFalse(e.isFinishing());
        ((TextView) e.findViewById(R.id.tv_passenger_myCertificate_NO)).setText(LISI);
        click(e, R.id.tv_top_end_title);
        shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        // The edited name comes back through the activity result and replaces the row's name.
        assertEquals("李四海", ((TextView) row(rows, 0).findViewById(R.id.tv_passenger_name)).getText().toString());
    }

    @Test
    public void reserveRefusedByServer() throws Exception {
        savePassengers("李四", "ADULT", LISI, "小明", "CHILD", KID1, "小红", "CHILD", KID2);
        // An unpaid order already held by the account, which makes the server refuse the next
        // reserve.
        reserve("8101-" + day(1) + "-F", "李四", LISI);
        FillOrderActivity a = fillOrder(0);
        for (int i = 0; i < 3; i++) tags(a).getChildAt(i).performClick();
        click(a, R.id.btn_submit);
        // Three tags give one adult and two children, which is refused for having more children
        // than adults.
        waitUntil(() -> "儿童数量不能多于成人！".equals(latestToast()));
        // Clicking tag 2 again drops one child, leaving one adult and one child, which the server
        // then refuses because of the unpaid order.
        tags(a).getChildAt(2).performClick();
        click(a, R.id.btn_submit);
        waitUntil(() -> "您有未支付订单，请优先处理！".equals(latestToast()));
        assertFalse(a.isFinishing());
        // Only the seeded order exists, so no order was created.
        assertEquals(1, server.action(OrderAction.class).orders.size());
    }

    @Test
    public void payRefusedOnceOrderPaid() throws Exception {
        String id = extraOrder();
        PayOrderActivity p = extraPayScreen(id);
        // The order becomes paid on the server after the screen opened, so the pay request is
        // refused as an invalid order status and the screen closes.
        server.action(ExtraOrderAction.class).paid(id);
        pay(p, R.id.lt_alipay);
        waitUntil(p::isFinishing);
        assertEquals("无效的订单状态！", latestToast());
    }
}
