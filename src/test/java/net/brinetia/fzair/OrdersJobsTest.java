/*
 * Drives the app's order, refund and flight-change screens under Robolectric against the
 * in-process server. Each test logs in as test01, builds orders and changes through server calls
 * that mirror the booking screens, then opens screens with real Intents and checks both what they
 * show and the server records. Helper methods chain screens: `next` waits for a started Intent and
 * builds its activity, and `detail`, `changeRecords` and `bookChange` build on it. The
 * Instrumentation shadow copies Intent extras at start time, so assertions see what was sent
 * rather than lists the screen later clears.
 */
package net.brinetia.fzair;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import net.brinetia.fzair.my.order.ChangeFlightOrderListActivity;
import net.brinetia.fzair.my.order.CompleteOrderActivity;
import net.brinetia.fzair.my.order.FlightOrderListActivity;
import net.brinetia.fzair.my.order.OrderSearchActivity;
import net.brinetia.fzair.my.order.OrderSearchResultActivity;
import net.brinetia.fzair.my.order.PayOrderActivity;
import net.brinetia.fzair.server.OrderAction;
import net.brinetia.fzair.server.PaymentAction;
import net.brinetia.fzair.start.LoginActivity;
import net.brinetia.fzair.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.time.LocalDate;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders and refund and change. */
@Config(shadows = OrdersJobsTest.LeavingIntents.class)
public class OrdersJobsTest extends AppTest {
    /** On a phone a started intent leaves the process, so its extras are copied then (screens clear their lists right after). */
    @Implements(Instrumentation.class)
    public static class LeavingIntents extends ShadowInstrumentation {
        /**
         * Runs on every activity start in this class. Writing the extras to a Parcel and reading
         * them back gives the Intent its own Bundle. Without this, a screen that empties its list
         * after starting the next screen would empty the extras the test reads.
         */
        @Implementation
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
            if (intent.getExtras() != null) {
                Parcel p = Parcel.obtain();
                p.writeBundle(intent.getExtras());
                // The parcel must be rewound before reading, or readBundle would start past the
                // written data.
                p.setDataPosition(0);
                intent.replaceExtras(p.readBundle(LeavingIntents.class.getClassLoader()));
                // The parcel came from the shared pool via obtain, so it goes back once the bundle
                // is read.
                p.recycle();
            }
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }
    }

    @Before
    public void login() throws Exception {
        // Every test here needs a signed-in user, because the order and change calls belong to
        // test01.
        loginAs("test01", "abc123");
    }

    /**
     * Each passenger is a {name, certificate number} pair; `order` cuts the birth date out of the
     * number.
     */
    private static final String[] ZHANG = {"张三", "350102199001011238"}, LI = {"李四", "350102198505052346"};

    /**
     * Intents made here name their target class, which `open` reads back to choose the activity to
     * build.
     */
    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class comes from the Intent's component, so a caller can pass on an Intent
        // a screen started without naming its class. setup() runs create, start and resume.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Sends an action through the app's client, as the screens do; it must succeed. */
    private static JSONObject callOk(String action, JSONObject req) {
        // The whole reply is the assertion message, so a failure shows the server's error fields.
        JSONObject reply = AppTest.call(action, req);
        assertEquals(reply.toString(), "true", reply.optString("success"));
        return reply;
    }

    /** A reserve as FillOrderActivity sends it (FU8101 FOC-PEK in `days`, adults), paid when asked; the order as the server holds it. */
    private JSONObject order(int days, String cabin, boolean paid, JSONObject extra, String[]... pax) throws Exception {
        // The go sequence is flight, date and cabin joined by hyphens, e.g. days 1 and cabin Y
        // give "8101-<tomorrow>-Y". A caller's extra object gets these keys added, so it can carry
        // insurance, extra products or a return sequence.
        JSONObject req = (extra == null ? new JSONObject() : extra).put("goSequence", "8101-" + LocalDate.now().plusDays(days) + "-" + cabin)
                .put("customer", new JSONObject().put("name", "张三").put("mobileNo", "13800138000"));
        JSONArray ps = new JSONArray();
        for (String[] p : pax) {
            // Birth date comes from characters 6–13 of the certificate number: for the first fixed
            // passenger, substrings "1990", "01", "01" give 1990-01-01.
            ps.put(new JSONObject().put("name", p[0]).put("passengerType", "ADULT").put("certificateType", "NI").put("certificateNo", p[1])
                    .put("birthDay", p[1].substring(6, 10) + "-" + p[1].substring(10, 12) + "-" + p[1].substring(12, 14)).put("gender", "M").put("mobile", "13900139000"));
        }
        // Reserving through the client returns only the order number, and the full record is then
        // looked up by it.
        String no = callOk("OrderAction_reserve", req.put("passengers", ps)).getJSONObject("result").getString("orderNo");
        // An unpaid order is left waiting for payment, which the cancel tests need.
        if (paid) server.action(PaymentAction.class).markPaid(no);
        // Tests treat this object as the server's live record: they back-date createTime on it and
        // read later status changes from it.
        return server.action(OrderAction.class).order(no);
    }

    /** A change of passenger p's ticket to FU8103 tomorrow in this cabin, as ChangeFlightOrderActivity reserves it. */
    private static JSONObject change(JSONObject o, int p, String cabin) throws Exception {
        // Unlike the reserve sequence, the change sequence joins its parts with underscores. Only
        // passenger p's ticket on segment 0 is changed.
        callOk("FlightChangeAction_reserve", new JSONObject().put("orderId", o.getString("id")).put("sequence", "8103_" + LocalDate.now().plusDays(1) + "_" + cabin)
                .put("segmentId", o.getJSONArray("segmentSets").getJSONObject(0).getString("segmentId")).put("paxIds", new JSONArray().put(ticket(o, p, 0).getLong("id"))));
        // The new change is taken to be the last entry of the order's change list, so `o` must be
        // the live record that the server appends to.
        JSONArray changes = o.getJSONArray("fltChangeSets");
        return changes.getJSONObject(changes.length() - 1);
    }

    /** Ticket of passenger p on segment s of an order, or (s = -1) of a change. */
    private static JSONObject ticket(JSONObject o, int p, int s) throws Exception {
        // A change record holds its tickets under its first new segment, one entry per changed
        // passenger, each with its own first segment.
        return s < 0 ? o.getJSONArray("newSegmentList").getJSONObject(0).getJSONArray("fltChangePassengers").getJSONObject(p).getJSONArray("fltChangePassengerSegments").getJSONObject(0)
                : o.getJSONArray("passengerSets").getJSONObject(p).getJSONArray("passengerSegmentSet").getJSONObject(s);
    }

    private static String status(JSONObject ticket) {
        // optString yields an empty string rather than throwing when a ticket has no status yet.
        return ticket.optString("ticketStatus");
    }

    private static CompleteOrderActivity detail(String orderId) throws Exception {
        // isUniOrder is passed as every caller opens the detail screen this way.
        CompleteOrderActivity a = open(intent(CompleteOrderActivity.class).putExtra("orderId", orderId).putExtra("isUniOrder", true));
        // The screen loads the order after it is shown, so an empty order number means the reply
        // has not arrived.
        waitUntil(() -> !text(a, R.id.txt_order_num).isEmpty());
        return a;
    }

    private static String at(View v, int id) {
        // Reads a TextView inside any view, either a list row or a screen.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row `position` as the list's adapter binds it. */
    private static View item(ListView l, int position) {
        // A null convertView makes the adapter bind a new row from its current data, so the row
        // can be read even before the list has laid it out. Clicks on it go to the listeners that
        // this binding sets.
        return l.getAdapter().getView(position, null, l);
    }

    private static ListView orderList(Activity a, int orders) {
        // Waits for the count of loaded orders, since the list fills from an async reply.
        waitUntil(() -> rows(a, R.id.refresh_lv_orders) == orders);
        return (ListView) list(a, R.id.refresh_lv_orders);
    }

    /** Scrolls to the top (bottom) and pulls the list down (up) far enough to refresh. */
    private static void pull(ListView l, boolean down) {
        // Thirty steps of 200 px reach either end for these list sizes; negative values scroll
        // toward the top.
        for (int i = 0; i < 30; i++) l.scrollListBy(down ? -200 : 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // a frame lays the list out
        // The drag starts mid-height and moves 300 px, down for refresh and up for the next page.
        float y = l.getHeight() / 2f, dy = down ? 300 : -300;
        long t = SystemClock.uptimeMillis();
        // Each step is {action, multiple of dy}: down at y, then move and up at y + dy. All three
        // events share time t.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], 50, y + step[1] * dy, 0);
            l.onTouchEvent(e);
            e.recycle();
        }
    }

    private static View shown(ViewGroup l, int position) {
        // Unlike `item`, this returns the laid-out child, so it waits until the list has drawn
        // that many rows.
        waitUntil(() -> l.getChildCount() > position);
        return l.getChildAt(position);
    }

    /** Passenger pax in row `row` of a segment or change list (each row has its own passenger list). */
    private static View passenger(Activity a, int listId, int row, int pax) {
        // Each row of the outer list holds its own inner passenger list, and `pax` indexes that
        // inner list.
        return shown(((ViewGroup) a.findViewById(listId)).getChildAt(row).findViewById(R.id.lv_passenger), pax);
    }

    private static void tick(Activity a, int listId, int row, int pax) {
        View p = passenger(a, listId, row, pax);
        // The selection icon shows only once the screen is in refund or change mode, so this
        // catches a tap that missed the mode button.
        assertTrue(p.findViewById(R.id.iv_isSelected).isShown());
        p.findViewById(R.id.ll_select_item).performClick();
    }

    /** Picks the preset voluntary reason in SelectRefundReasonDialog. */
    private static void chooseReason(Activity a) {
        click(a, R.id.rlt_refund_reason);
        // The reason picker is a DialogFragment found by its tag, and it is added after the click
        // is handled.
        waitUntil(() -> a.getFragmentManager().findFragmentByTag("原因选择") != null);
        Dialog d = ((DialogFragment) a.getFragmentManager().findFragmentByTag("原因选择")).getDialog();
        d.findViewById(R.id.bt_confirm).performClick();
        // Waits for the dialog to close so the chosen reason has reached the screen before the
        // next step.
        waitUntil(() -> !d.isShowing());
    }

    private static void confirmAlert() {
        // Confirms the most recent AlertDialog, as used by the change list's cancel and refund
        // prompts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void pickDate(Activity a, int id, LocalDate d) {
        click(a, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so June from LocalDate (6) is set as 5.
        dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked date is written to the screen when the dialog closes.
        waitUntil(() -> !dialog.isShowing());
    }

    /** The order's change records, opened from its detail screen. */
    private static ChangeFlightOrderListActivity changeRecords(JSONObject o) throws Exception {
        CompleteOrderActivity a = detail(o.getString("id"));
        // The change-record row shows only on orders that have changes.
        click(a, R.id.rlt_change_record);
        return next(a);
    }

    /** Waits for the screen to start the next one and opens it. */
    private static <T extends Activity> T next(Activity a) throws Exception {
        // Starts are queued on the activity's shadow, so this waits until the screen queues one.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return open(startedActivity(a));
    }

    /** Change flight list → a product of the first flight → a cabin → the change order screen. */
    private static Activity bookChange(Activity from, int productRow, int cabinRow) throws Exception {
        Activity flights = next(from);
        // Taps the book button on product `productRow` of the first flight in the result list.
        shown(shown(flights.findViewById(R.id.list_result), 0).findViewById(R.id.flight_listview), productRow).findViewById(R.id.btn_book).performClick();
        Activity cabins = next(flights);
        shown(cabins.findViewById(R.id.lv_cabin), cabinRow).findViewById(R.id.lt_reserve).performClick();
        return next(cabins);
    }

    // ---- orders ----

    @Test
    public void listOrdersPagedRefreshedAndIssuedOnly() throws Exception {
        // The order is back-dated four months, so the three-month list must leave it out.
        order(1, "Y", true, null, ZHANG).put("createTime", LocalDate.now().minusMonths(4) + " 10:00:00");
        String newest = null, newestIssued = null;
        // Eleven more orders on successive days: i = 0–9 paid, i = 10 left unpaid. newestIssued
        // therefore ends as the i = 9 order.
        for (int i = 0; i < 11; i++) {
            newestIssued = newest;
            newest = order(1 + i, "Y", i < 10, null, ZHANG).getString("orderNo");
        }
        // Flag 0 lists all orders, newest first from row 1, and the first page holds ten.
        ListView l = orderList(open(intent(FlightOrderListActivity.class).putExtra("flag", 0)), 10);
        assertEquals(newest, at(item(l, 1), R.id.txt_order_num));
        pull(l, false);   // page 2 adds one order; the one older than three months stays out
        // Eleven orders show as 13 adapter rows, so the adapter runs two rows above the order
        // count. Row 11 is the i = 0 order, which is paid.
        waitUntil(() -> l.getAdapter().getCount() == 13);
        assertEquals("已出票", at(item(l, 11), R.id.txt_order_state));
        pull(l, true);
        // Refreshing from the top reloads page 1 only: ten orders, 12 rows.
        waitUntil(() -> l.getAdapter().getCount() == 12);

        // Flag 1 lists issued orders, so the unpaid newest order is skipped and the i = 9 order
        // leads.
        ListView issued = orderList(open(intent(FlightOrderListActivity.class).putExtra("flag", 1)), 10);
        assertEquals(newestIssued, at(item(issued, 1), R.id.txt_order_num));
    }

    @Test
    public void searchOrdersByCreationDate() throws Exception {
        // Ten days old, so it falls outside the three-day search range picked below.
        order(1, "Y", true, null, ZHANG).put("createTime", LocalDate.now().minusDays(10) + " 09:00:00");
        JSONObject recent = order(2, "Y", true, null, ZHANG);
        FlightOrderListActivity list = open(intent(FlightOrderListActivity.class));
        click(list, R.id.tv_top_end_title);
        OrderSearchActivity a = next(list);
        pickDate(a, R.id.rlt_start_time, LocalDate.now().minusDays(3));
        pickDate(a, R.id.rlt_end_time, LocalDate.now());
        click(a, R.id.btn_search);
        OrderSearchResultActivity r = next(a);
        ListView l = r.findViewById(R.id.lv_result);
        waitUntil(() -> l.getAdapter().getCount() == 1);
        assertEquals(recent.getString("orderNo"), at(shown(l, 0), R.id.txt_order_num));
        // Tapping the single result must open the order's detail by its id, not its number.
        l.performItemClick(shown(l, 0), 0, 0);
        assertEquals(recent.getString("id"), startedActivity(r).getStringExtra("orderId"));
    }

    @Test
    public void viewOrder() throws Exception {
        JSONObject luggage = new JSONObject().put("productFareId", "LF05").put("productType", "LUGGAGE").put("depCode", "FOC").put("arrCode", "PEK");
        // Two passengers with accident insurance and one luggage product, bound to the first
        // passenger.
        JSONObject o = order(1, "Y", true, new JSONObject().put("insures", new JSONArray().put(new JSONObject().put("insureTCode", "AI01")))
                .put("extraProducts", new JSONArray().put(luggage.put("passenger", new JSONObject().put("name", ZHANG[0]).put("certificateNo", ZHANG[1])))), ZHANG, LI);
        FlightOrderListActivity list = open(intent(FlightOrderListActivity.class));
        ListView l = orderList(list, 1);
        l.performItemClick(item(l, 1), 1, 0);
        CompleteOrderActivity a = next(list);
        waitUntil(() -> !text(a, R.id.txt_order_num).isEmpty());
        assertEquals(o.getString("orderNo"), text(a, R.id.txt_order_num));
        // The total is shown with a currency prefix and a space.
        assertEquals("￥ " + o.getString("orderAllMoney"), text(a, R.id.txt_allprice));
        assertEquals("已出票", text(a, R.id.txt_order_status));
        assertEquals("FU8101", at(a.findViewById(R.id.lv_segment), R.id.tv_flightNo));
        View li = passenger(a, R.id.lv_segment, 0, 1);
        // Joins name, ticket number and status of the second passenger on the first segment, so
        // one assertion covers all three.
        assertEquals(LI[0] + ticket(o, 1, 0).getString("ticketNo") + "已出票", at(li, R.id.tv_name) + at(li, R.id.tv_ticket_No) + at(li, R.id.tv_ticket_status));
        assertEquals("13800138000", text(a, R.id.tv_contact_phone));
        assertEquals("航空意外险", text(a, R.id.tv_insurance_name));
        assertEquals("1份", text(a, R.id.tv_luggage_num));
        // Fare per adult times the number of adults.
        assertEquals("¥1740x2", text(a, R.id.tv_pop_cost_adult));
        // Hidden because the order has no changes yet.
        assertEquals(View.GONE, a.findViewById(R.id.rlt_change_record).getVisibility());
        assertTrue(a.findViewById(R.id.btn_refund).isShown() && a.findViewById(R.id.btn_rebooking).isShown());
        click(a, R.id.tv_integral);   // each issued passenger earns a tenth of the fare
        ListView points = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_integral);
        // Row 1 of the points list is the second passenger: 1740 / 10 = 174.
        assertEquals(LI[0] + "174", at(item(points, 1), R.id.tv_passenger_name) + at(item(points, 1), R.id.tv_integral_value));
    }

    @Test
    public void cancelUnpaidOrderFromListAndDetail() throws Exception {
        JSONObject first = order(1, "Y", false, null, ZHANG), second = order(2, "Y", false, null, ZHANG);
        ListView l = orderList(open(intent(FlightOrderListActivity.class)), 2);
        // Rows run newest first from position 1, so position 2 is the first order made.
        item(l, 2).findViewById(R.id.txt_cancel_order).performClick();   // the older one
        waitUntil(() -> "已取消".equals(at(item(l, 2), R.id.txt_order_state)));
        assertEquals("订单取消成功", latestToast());
        // The server record shows the cancel, not just the screen.
        assertEquals("XX", first.getString("status"));

        CompleteOrderActivity a = detail(second.getString("id"));
        click(a, R.id.bt_cancel_order);
        // Both cancels toast the same text, so the wait counts toasts rather than matching text.
        int toasts = ShadowToast.shownToastCount();
        // The detail screen asks in its own dialog before cancelling.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_order).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);   // the screen took the reply
        assertEquals("订单取消成功", latestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // and closes a second later
        assertTrue(a.isFinishing());
        assertEquals("XX", second.getString("status"));
    }

    @Test
    public void paidOrderCannotBeCancelledAndSearchChecksItsInput() throws Exception {
        JSONObject o = order(1, "Y", false, null, ZHANG);
        ListView l = orderList(open(intent(FlightOrderListActivity.class)), 1);
        // The row is bound while the order is unpaid, so its cancel button is still there after
        // the payment below.
        View row = item(l, 1);
        server.action(PaymentAction.class).markPaid(o.getString("orderNo"));   // paid meanwhile
        row.findViewById(R.id.txt_cancel_order).performClick();
        waitUntil(() -> "无效的订单状态！".equals(latestToast()));
        // The server refuses, and the order stays paid.
        assertEquals("PF", o.getString("status"));

        OrderSearchActivity s = open(intent(OrderSearchActivity.class));
        pickDate(s, R.id.rlt_start_time, LocalDate.now());
        // An end date a day before the start date must be refused on the screen, with nothing
        // started.
        pickDate(s, R.id.rlt_end_time, LocalDate.now().minusDays(1));
        click(s, R.id.btn_search);
        assertEquals("起始时间不能大于结束时间", latestToast());
        assertEquals(null, startedActivity(s));
        pickDate(s, R.id.rlt_end_time, LocalDate.now());
        // With stored login data cleared, the search sends the user to log in instead of
        // searching.
        PrefsUtil.clear(s);   // logged out
        click(s, R.id.btn_search);
        assertEquals(LoginActivity.class.getName(), startedActivity(s).getComponent().getClassName());
    }

    // ---- refund and change ----

    @Test
    public void refundChosenPassengers() throws Exception {
        JSONObject o = order(1, "Y", true, null, ZHANG, LI);
        CompleteOrderActivity a = detail(o.getString("id"));
        click(a, R.id.btn_refund);
        // Only the first passenger on the first segment is ticked, so the second ticket must stay
        // open.
        tick(a, R.id.lv_segment, 0, 0);
        chooseReason(a);
        assertEquals("个人原因", text(a, R.id.tv_reason));
        click(a, R.id.btn_confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();   // the rule shown
        waitUntil(() -> "退票成功".equals(latestToast()));
        waitUntil(() -> "已退票".equals(at(passenger(a, R.id.lv_segment, 0, 0), R.id.tv_ticket_status)));
        // The preset voluntary reason gives an unconstrained refund.
        assertEquals("REFUNDED UNCONSTRAINT", status(ticket(o, 0, 0)) + " " + ticket(o, 0, 0).getString("refundType"));
        assertEquals("OPEN_FOR_USE", status(ticket(o, 1, 0)));
    }

    @Test
    public void changeToAnotherFlightAndPayTheFee() throws Exception {
        // Cabin Q, so changing to Q on another flight costs a fee.
        JSONObject o = order(1, "Q", true, null, ZHANG, LI);
        CompleteOrderActivity a = detail(o.getString("id"));
        click(a, R.id.btn_rebooking);
        tick(a, R.id.lv_segment, 0, 0);
        // Both passengers are ticked, so the fee below covers two.
        tick(a, R.id.lv_segment, 0, 1);
        click(a, R.id.btn_confirm);
        Activity change = bookChange(a, 1, 1);   // economy, cabin Q on FU8103
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // the product notice
        // A change that costs something offers payment on its submit button.
        assertEquals("去支付", text(change, R.id.btn_submit));
        click(change, R.id.btn_submit);
        PayOrderActivity p = next(change);
        JSONObject chg = o.getJSONArray("fltChangeSets").getJSONObject(0);
        // 156.00 for two passengers, 78 each; the one-passenger change in changeRecordsPayOrCancel
        // costs 78.00.
        assertEquals("WP 156.00", chg.getString("status") + " " + chg.getString("orderAllMoney"));   // each passenger's fee
        // The pay screen gets the price as a number string, 156.0, not the server's 156.00.
        assertEquals(chg.getString("fltChangeId") + " 156.0", p.getIntent().getStringExtra("changeID") + " " + p.getIntent().getStringExtra("price"));
        ((CheckBox) p.findViewById(R.id.cb_agree)).setChecked(true);
        click(p, R.id.lt_alipay);
        click(p, R.id.btn_pay);
        // Payment reports failure here, so the change must stay waiting for payment and the ticket
        // stay open.
        waitUntil(() -> "支付失败".equals(latestToast()));   // the billing stand-in answers unpaid
        assertEquals("WP", chg.getString("status"));
        assertEquals("OPEN_FOR_USE", status(ticket(o, 0, 0)));
    }

    @Test
    public void changeRecordsPayOrCancel() throws Exception {
        JSONObject o = order(1, "Q", true, null, ZHANG);
        // One passenger, Q to Q, so the change waits for a 78.00 fee.
        JSONObject chg = change(o, 0, "Q");
        ChangeFlightOrderListActivity records = changeRecords(o);
        View row = ((ViewGroup) records.findViewById(R.id.lv_change_order)).getChildAt(0);
        assertEquals("FU8103", at(row, R.id.tv_flightNo));
        // Paying from the record row passes the change id and its fee to the pay screen.
        row.findViewById(R.id.btn_pay).performClick();
        Intent pay = startedActivity(records);
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(chg.getString("fltChangeId") + " 78.00", pay.getStringExtra("changeID") + " " + pay.getStringExtra("price"));
        row.findViewById(R.id.btn_cancel).performClick();
        confirmAlert();
        // A cancelled change loses its pay button once the reply arrives.
        waitUntil(() -> row.findViewById(R.id.btn_pay).getVisibility() == View.GONE);
        assertEquals("订单取消成功", latestToast());
        assertEquals("XX", chg.getString("status"));
    }

    @Test
    public void cancelledChangeStaysCancelledWhenListRebuilt() throws Exception {
        JSONObject o = order(1, "Y", true, null, ZHANG, LI);
        change(o, 0, "Y");   // free, so its ticket can still be refunded
        // Cabin F costs a fee, so this change stays unpaid and can be cancelled; it is row 1 in
        // the records.
        JSONObject unpaid = change(o, 1, "F");
        ChangeFlightOrderListActivity records = changeRecords(o);
        ViewGroup rows = records.findViewById(R.id.lv_change_order);
        rows.getChildAt(1).findViewById(R.id.btn_cancel).performClick();
        confirmAlert();
        waitUntil(() -> "订单取消成功".equals(latestToast()));
        assertEquals("XX", unpaid.getString("status"));
        // Entering refund mode rebinds every row, so the cancelled state must come from adapter
        // data, not only from the old row views.
        click(records, R.id.btn_refund);   // the rows are built again from the adapter
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.btn_pay).getVisibility());
        assertEquals("已取消", at(rows.getChildAt(1), R.id.tv_order_status));
    }

    @Test
    public void refundChangedTicket() throws Exception {
        JSONObject o = order(1, "Y", true, null, ZHANG, LI);
        JSONObject chg = change(o, 0, "Y");
        // A change with no fee is paid at once.
        assertEquals("PF", chg.getString("status"));   // Y to Y costs nothing
        ChangeFlightOrderListActivity records = changeRecords(o);
        click(records, R.id.btn_refund);
        // Ticks the passenger in the first change row, i.e. the changed ticket.
        tick(records, R.id.lv_change_order, 0, 0);
        chooseReason(records);
        click(records, R.id.btn_confirm);
        confirmAlert();
        ViewGroup rows = records.findViewById(R.id.lv_change_order);
        // The row status changes only after the screen reloads the order.
        waitUntil(() -> "已退票".equals(at(rows.getChildAt(0), R.id.tv_order_status)));   // reloaded from the order
        // The change record and its new ticket are both refunded, while the other passenger's
        // original ticket stays open.
        assertEquals("RF REFUNDED", chg.getString("status") + " " + status(ticket(chg, 0, -1)));
        assertEquals("OPEN_FOR_USE", status(ticket(o, 1, 0)));
    }

    @Test
    public void changeChangedTicketAgain() throws Exception {
        JSONObject o = order(1, "Y", true, null, ZHANG);
        JSONObject first = change(o, 0, "Y");
        ChangeFlightOrderListActivity records = changeRecords(o);
        // A changed ticket can itself be changed from the records screen.
        click(records, R.id.btn_rebooking);
        tick(records, R.id.lv_change_order, 0, 0);
        click(records, R.id.btn_confirm);
        Activity change = bookChange(records, 1, 0);   // economy, cabin Y on FU8101
        assertEquals("确定", text(change, R.id.btn_submit));
        click(change, R.id.btn_submit);
        // A free change returns to the order detail instead of the pay screen.
        CompleteOrderActivity back = next(change);   // free: the order again, opened with the change's id
        assertEquals("改期升舱成功", latestToast());
        waitUntil(() -> !text(back, R.id.txt_order_num).isEmpty());
        assertEquals(o.getString("orderNo"), text(back, R.id.txt_order_num));
        JSONObject second = o.getJSONArray("fltChangeSets").getJSONObject(1);
        // The second change is paid at once and moves the ticket to FU8101.
        assertEquals("PF FU8101", second.getString("status") + " " + second.getJSONArray("newSegmentList").getJSONObject(0).getString("flightNo"));
        // The ticket from the first change is marked exchanged once the second change replaces it.
        assertEquals("EXCHANGED", status(ticket(first, 0, -1)));
    }

    @Test
    public void refundRefusesMissingChoicesAndMixedSegments() throws Exception {
        // A round trip with FU8102 three days out gives each passenger a return segment at index
        // 1.
        JSONObject o = order(1, "Y", true, new JSONObject().put("returnSequence", "8102-" + LocalDate.now().plusDays(3) + "-Y"), ZHANG, LI);
        CompleteOrderActivity a = detail(o.getString("id"));
        click(a, R.id.btn_refund);
        // Confirming with nobody ticked is refused on the screen before any call.
        click(a, R.id.btn_confirm);
        assertEquals("请选择需要退票的旅客", latestToast());
        tick(a, R.id.lv_segment, 0, 0);   // 张三 going
        tick(a, R.id.lv_segment, 1, 1);   // 李四 returning
        // The reason is checked after the passengers, so this toast asks for it.
        click(a, R.id.btn_confirm);
        assertEquals(a.getString(R.string.please_select_refund_reason), latestToast());
        chooseReason(a);
        click(a, R.id.btn_confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Passengers on different segments pass the screen's checks, and only the server refuses
        // them.
        waitUntil(() -> "旅客的退票航段不一致！".equals(latestToast()));
        // Neither ticket changes when the refund is refused.
        assertEquals("OPEN_FOR_USE OPEN_FOR_USE", status(ticket(o, 0, 0)) + " " + status(ticket(o, 1, 1)));
    }
}
