/*
 * Robolectric tests for the passenger, common-contact and online check-in screens, run against the
 * `server` object inherited from AppTest. Passengers are kept per account on the server and read
 * back through `saved`. Common contacts live in the phone's xUtils database and are read with
 * DbUtils. The check-in tests first book and pay an order with direct server calls in `paidOrder`,
 * then go through the hub, the seat map, and the record and cancel screens. Editors are opened
 * with intents that carry a list position and a passenger object, and their results are handed
 * back to the list screens with `receiveResult`.
 */
package net.brinetia.fzair;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.lidroid.xutils.DbUtils;

import net.brinetia.fzair.bean.AirPassenger;
import net.brinetia.fzair.bean.ContactPassenger;
import net.brinetia.fzair.checkin.CheckinCancelActivity;
import net.brinetia.fzair.checkin.CheckinListActivity;
import net.brinetia.fzair.checkin.CheckinMainActivity;
import net.brinetia.fzair.checkin.CheckinSelectSeatActivity;
import net.brinetia.fzair.checkin.CheckinSuccessActivity;
import net.brinetia.fzair.checkin.CheckinTicketInfoActivity;
import net.brinetia.fzair.checkin.OpenCheckInCityActivity;
import net.brinetia.fzair.my.CommonContactActivity;
import net.brinetia.fzair.my.CommonContactEditActivity;
import net.brinetia.fzair.my.CommonContactListActivity;
import net.brinetia.fzair.my.PassengerActivity;
import net.brinetia.fzair.my.PassengerEditActivity;
import net.brinetia.fzair.my.PassengerListActivity;
import net.brinetia.fzair.server.CheckInAction;
import net.brinetia.fzair.server.PassengerAction;
import net.brinetia.fzair.server.PaymentAction;
import net.brinetia.fzair.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests that touch passengers or check-in log in as test01 first. The contact tests and the city
 * list test do not, as contacts are kept on the phone.
 */
public class PeopleJobsTest extends AppTest {

    // ---- passengers ----

    private List<JSONObject> saved() {
        // getOrDefault returns a new empty list when test01 has none and does not insert it, so
        // size checks work before the first save.
        return server.action(PassengerAction.class).passengers.getOrDefault("test01", new ArrayList<>());
    }

    private void savePassenger(String name, String certificateNo) throws Exception {
        // Adds through the server API, skipping the screens, with type ADULT, certificate type NI
        // and gender M, so the list tests start with known rows.
        call("PassengerAction_add", new JSONObject().put("name", name).put("passengerType", "ADULT").put("certificateType", "NI")
                .put("certificateNo", certificateNo).put("gender", "M").put("telephoneNo", "13800138000"));
    }

    private PassengerEditActivity editor(AirPassenger p, int pos) {
        // local_pos -1 opens the editor for a new passenger; a list position opens it for an
        // existing one. FLIGHT_DATE is passed empty.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PassengerEditActivity.class)
                .putExtra("local_pos", pos).putExtra("passenger", p).putExtra("FLIGHT_DATE", "");
        return Robolectric.buildActivity(PassengerEditActivity.class, i).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills the editor for a new adult man, as the phone's user does, and taps save. */
    private static void saveNewAdult(PassengerEditActivity e, String name, String certificateNo) {
        type(e, R.id.tv_passenger_myName, name);
        type(e, R.id.tv_passenger_myCertificate_NO, certificateNo);
        click(e, R.id.ll_passenger_gender);
        click(e, R.id.ll_passenger_type);
        // The passenger type row's choice reaches the editor through onResult, called here
        // directly with the adult label.
        e.onResult(0, 0, "成人");
        type(e, R.id.tv_passenger_mobile, "13900139000");
        click(e, R.id.tv_top_end_title);
    }

    @Test
    public void listShowsMySavedPassengers() throws Exception {
        loginAs("test01", "abc123");
        savePassenger("张三", "350102199001011238");
        PassengerListActivity a = Robolectric.buildActivity(PassengerListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三 (成人)", text(row, R.id.tv_passenger_name));
        assertEquals("身份证", text(row, R.id.tv_passenger_certificate_type));
    }

    @Test
    public void addAPassengerThenEditIt() throws Exception {
        loginAs("test01", "abc123");
        PassengerEditActivity a = editor(new AirPassenger(), -1);
        saveNewAdult(a, "李四", "350102199001011238");
        // A successful save sets result code 200 on the editor.
        assertEquals(200, shadowOf(a).getResultCode());
        waitUntil(() -> saved().size() == 1);
        JSONObject p = saved().get(0);
        assertEquals("ADULT", p.optString("passengerType"));
        // No birthday was typed, so the stored one was filled in from the certificate number.
        assertEquals("1990-01-01", p.optString("birthday"));

        AirPassenger old = new AirPassenger();
        // The edit must carry the saved id; with it, the change updates the existing record at
        // position 0 instead of adding a second one.
        old.setId(p.optInt("id"));
        old.setName("李四");
        old.setCertificateType("NI");
        old.setCertificateNo("350102199001011238");
        old.setPassengerType("ADULT");
        old.setGender("M");
        old.setTelephoneNo("13900139000");
        PassengerEditActivity b = editor(old, 0);
        type(b, R.id.tv_passenger_myName, "李小四");
        click(b, R.id.tv_top_end_title);
        waitUntil(() -> saved().get(0).optString("name").equals("李小四"));
    }

    @Test
    public void tappingTheGenderTextSetsIt() throws Exception {
        loginAs("test01", "abc123");
        PassengerEditActivity a = editor(new AirPassenger(), -1);
        type(a, R.id.tv_passenger_myName, "李四");
        type(a, R.id.tv_passenger_myCertificate_NO, "350102199001011238");
        // Tapping the gender text itself, not its row, sets the male label, and the save stores it
        // as M.
        click(a, R.id.tv_passenger_gender);
        assertEquals("男", text(a, R.id.tv_passenger_gender));
        click(a, R.id.ll_passenger_type);
        a.onResult(0, 0, "成人");
        type(a, R.id.tv_passenger_mobile, "13900139000");
        click(a, R.id.tv_top_end_title);
        waitUntil(() -> saved().size() == 1);
        assertEquals("M", saved().get(0).optString("gender"));
    }

    @Test
    public void editorRefusesEmptyNameAndBadIdNumber() throws Exception {
        loginAs("test01", "abc123");
        PassengerEditActivity a = editor(new AirPassenger(), -1);
        // With nothing typed, the name is checked first.
        click(a, R.id.tv_top_end_title);
        assertEquals("请输入乘机人姓名", latestToast());
        type(a, R.id.tv_passenger_myName, "李四");
        // This number differs from the accepted one only in its last digit, so the check digit is
        // verified before anything is sent.
        type(a, R.id.tv_passenger_myCertificate_NO, "350102199001011239");
        click(a, R.id.tv_top_end_title);
        assertEquals("请输入正确的身份证号码", latestToast());
        assertTrue(!a.isFinishing() && saved().isEmpty());
    }

    @Test
    public void deleteSeveralPassengers() throws Exception {
        loginAs("test01", "abc123");
        savePassenger("张三", "350102199001011238");
        savePassenger("李四", "11010519491231002X");
        PassengerListActivity a = Robolectric.buildActivity(PassengerListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A long press on row 0 starts selection mode with that row selected; a plain click on row
        // 1 then adds it to the selection.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        // The bottom bar's action appears only in selection mode; tapping it deletes both
        // passengers on the server and in the list.
        waitUntil(() -> a.findViewById(R.id.bottombar_layout) != null);
        a.findViewById(R.id.bottom_bar).findViewById(R.id.bottombar_layout).performClick();
        waitUntil(() -> saved().isEmpty() && list.getAdapter().getCount() == 0);
    }

    @Test
    public void twoPassengersAddedOnTheListAreDeletedOneByOne() throws Exception {
        loginAs("test01", "abc123");
        PassengerListActivity a = Robolectric.buildActivity(PassengerListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        String[][] added = {{"张三", "350102199001011238"}, {"李四", "11010519491231002X"}};
        for (int i = 0; i < added.length; i++) {
            a.findViewById(R.id.topview_right).performClick();
            // The add button starts the editor; its intent is replayed so that the result can
            // later be returned against it.
            Intent edit = startedActivity(a);
            PassengerEditActivity e = Robolectric.buildActivity(PassengerEditActivity.class, edit).setup().get();
            saveNewAdult(e, added[i][0], added[i][1]);
            int count = i + 1;
            waitUntil(() -> saved().size() == count);   // the phone shows the list again only after the save
            shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
            // A non-zero id on the last row shows that the list was reloaded from the server, not
            // just appended from the editor's result.
            waitUntil(() -> list.getAdapter().getCount() == count && ((AirPassenger) list.getAdapter().getItem(count - 1)).getId() != 0);
        }
        // Here only row 0 is selected, so the delete leaves the second passenger.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        waitUntil(() -> a.findViewById(R.id.bottombar_layout) != null);
        a.findViewById(R.id.bottom_bar).findViewById(R.id.bottombar_layout).performClick();
        waitUntil(() -> saved().size() == 1 && list.getAdapter().getCount() == 1);
        assertEquals("李四", saved().get(0).optString("name"));
    }

    @Test
    public void pickPassengersForAnOrder() throws Exception {
        loginAs("test01", "abc123");
        savePassenger("张三", "350102199001011238");
        // label 1 opens the screen for picking passengers for an order, with a flight three days
        // ahead and no passengers picked yet.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PassengerActivity.class).putExtra("label", 1)
                .putExtra("FLIGHT_DATE", LocalDate.now().plusDays(3) + " 07:30").putExtra("passengerList", new ArrayList<AirPassenger>());
        PassengerActivity a = Robolectric.buildActivity(PassengerActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.my_passenger_listview);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rr_select_layout).performClick();
        click(a, R.id.btn_sure);
        // Confirming returns code 99 with the picked passengers as a serializable list.
        assertEquals(99, shadowOf(a).getResultCode());
        List<?> picked = (List<?>) shadowOf(a).getResultIntent().getSerializableExtra("selectPassengerList");
        assertEquals("张三", ((AirPassenger) picked.get(0)).getName());
    }

    // ---- common contacts, in the phone's database ----

    private Intent savedContact(String name, String mobile) {
        ContactPassenger empty = new ContactPassenger();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonContactEditActivity.class)
                .putExtra("local_pos", -1).putExtra("passenger", empty);
        CommonContactEditActivity e = Robolectric.buildActivity(CommonContactEditActivity.class, i).setup().get();
        type(e, R.id.tv_passenger_myName, name);
        // The contact editor reuses the certificate-number field id for the mobile.
        type(e, R.id.tv_passenger_myCertificate_NO, mobile);
        click(e, R.id.tv_top_end_title);
        // The result intent is returned so that a list screen can be given it with receiveResult.
        assertEquals(200, shadowOf(e).getResultCode());
        return shadowOf(e).getResultIntent();
    }

    @Test
    public void keepCommonContactsOnThePhone() throws Exception {
        CommonContactListActivity a = Robolectric.buildActivity(CommonContactListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        // The database is empty at the start, so the list starts with no rows.
        assertEquals(0, list.getAdapter().getCount());
        click(a, R.id.btn_add);
        shadowOf(a).receiveResult(startedActivity(a), 200, savedContact("王五", "13700137000"));
        assertEquals(1, list.getAdapter().getCount());
        // The new contact is written to the phone's database as well as shown.
        assertEquals("王五", DbUtils.create(a).findAll(ContactPassenger.class).get(0).getName());
        // A long press selects row 0, and the bottom bar deletes it from the database.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        a.findViewById(R.id.bottom_bar).findViewById(R.id.bottombar_layout).performClick();
        assertTrue(DbUtils.create(a).findAll(ContactPassenger.class).isEmpty());
    }

    @Test
    public void aContactAddedBeforeTheListHasLoadedIsKept() {
        // The saved contacts load in the background; it is held until the new contact is back.
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now queue on the paused executor and run only when the test calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        CommonContactListActivity a = Robolectric.buildActivity(CommonContactListActivity.class).setup().get();
        click(a, R.id.btn_add);
        shadowOf(a).receiveResult(startedActivity(a), 200, savedContact("王五", "13700137000"));
        ListView list = a.findViewById(R.id.listview);
        // The contact from the editor shows even though the load has not run yet.
        assertEquals(1, list.getAdapter().getCount());
        background.runAll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the late load finishes, the contact is neither dropped nor shown twice.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王五", ((ContactPassenger) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void contactEditorRefusesABadMobile() {
        ContactPassenger empty = new ContactPassenger();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonContactEditActivity.class)
                .putExtra("local_pos", -1).putExtra("passenger", empty);
        CommonContactEditActivity e = Robolectric.buildActivity(CommonContactEditActivity.class, i).setup().get();
        type(e, R.id.tv_passenger_myName, "王五");
        // Five digits are refused as a mobile, and the editor stays open.
        type(e, R.id.tv_passenger_myCertificate_NO, "12345");
        click(e, R.id.tv_top_end_title);
        assertEquals("手机号码格式不正确", latestToast());
        assertTrue(!e.isFinishing());
    }

    @Test
    public void pickAContactForAnOrder() throws Exception {
        ContactPassenger c = new ContactPassenger();
        c.setName("王五");
        c.setMobile("13700137000");
        // The contact is written straight into the database, so the picker lists it without going
        // through the editor.
        DbUtils.create(RuntimeEnvironment.getApplication()).save(c);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonContactActivity.class).putExtra("label", 1);
        CommonContactActivity a = Robolectric.buildActivity(CommonContactActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.my_contact_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rr_select_layout).performClick();
        click(a, R.id.btn_sure);
        assertEquals(99, shadowOf(a).getResultCode());
        // Unlike passengers, the pick is returned as a single ContactPassenger, not as a list.
        ContactPassenger picked = (ContactPassenger) shadowOf(a).getResultIntent().getSerializableExtra("selectContactList");
        assertEquals("13700137000", picked.getMobile());
    }

    // ---- online check-in ----

    /** Books and pays an order for tomorrow for 张三 (and 李四), as test01; returns the order. */
    private JSONObject paidOrder(boolean two) throws Exception {
        loginAs("test01", "abc123");
        String day = LocalDate.now().plusDays(1).toString();
        // Searches one way from FOC to PEK for tomorrow and takes the second product (index 1) of
        // the first flight.
        JSONObject found = call("FlightAction_search", new JSONObject().put("org", "FOC").put("dst", "PEK").put("flightDate", day).put("tripType", "OW"));
        JSONArray products = found.getJSONArray("flights").getJSONObject(0).getJSONArray("products");
        String seq = products.getJSONObject(1).getString("sequence");
        JSONArray pax = new JSONArray().put(new JSONObject().put("name", "张三").put("passengerType", "ADULT").put("certificateType", "NI")
                .put("certificateNo", "350102199001011238").put("mobile", "13800138000"));
        // With `two`, a second adult is booked on the same order, at passenger index 1.
        if (two) pax.put(new JSONObject().put("name", "李四").put("passengerType", "ADULT").put("certificateType", "NI")
                .put("certificateNo", "11010519491231002X").put("mobile", "13900139000"));
        JSONObject r = call("OrderAction_reserve", new JSONObject().put("goSequence", seq).put("passengers", pax)
                .put("customer", new JSONObject().put("name", "张三").put("mobileNo", "13800138000")));
        // The server marks the order as paid directly; the full order is then retrieved, so ticket
        // numbers can be read from it.
        server.action(PaymentAction.class).markPaid(r.getJSONObject("result").getString("orderNo"));
        return call("OrderAction_retrieveOrder", new JSONObject().put("orderId", r.getJSONObject("result").getString("id"))).getJSONObject("result");
    }

    private static String ticketNo(JSONObject order, int passenger) throws Exception {
        // Reads the ticket of the passenger's first segment; the index follows the order of the
        // passengers sent to reserve.
        return order.getJSONArray("passengerSets").getJSONObject(passenger).getJSONArray("passengerSegmentSet").getJSONObject(0).getString("ticketNo");
    }

    /** The seat map screen for a ticket, opened through the "by ticket number" tab. */
    private CheckinSelectSeatActivity seatMap(String ticketNo) {
        FragmentActivity hub = Robolectric.buildActivity(CheckinMainActivity.class).setup().get();
        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Idling lets the tab switch finish before its fields are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(hub, R.id.tv_certificate_number_value, ticketNo);
        type(hub, R.id.tv_phone_number_value, "13800138000");
        // The agreement must be ticked, or confirm is refused (see the hub test).
        click(hub, R.id.img_agree);
        click(hub, R.id.bt_confirm);
        // A one-element array, because a lambda can only capture effectively final locals; the
        // wait keeps the first started intent that has a checkin extra.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = startedActivity(hub)) != null && next[0].hasExtra("checkin"));
        return Robolectric.buildActivity(CheckinSelectSeatActivity.class, next[0]).setup().get();
    }

    /** Taps the seat on the map and commits. */
    private static void checkIn(CheckinSelectSeatActivity a, String seatNo) {
        GridView grid = a.findViewById(R.id.gridview);
        // Every position whose seat number matches is clicked. If none matches, the assertion
        // below fails before the commit.
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            net.brinetia.fzair.bean.SeatInfo s = (net.brinetia.fzair.bean.SeatInfo) grid.getAdapter().getItem(p);
            if (s.getSeatNo().equals(seatNo)) grid.getAdapter().getView(p, null, grid).findViewById(R.id.ll_layout).performClick();
        }
        assertEquals(seatNo, text(a, R.id.tv_seatNo));
        click(a, R.id.btn_commit);
    }

    @Test
    public void checkInAPassengerOfMyTicketsFromTheHub() throws Exception {
        paidOrder(false);
        FragmentActivity hub = Robolectric.buildActivity(CheckinMainActivity.class).setup().get();
        // The hub lists the logged-in user's orders without any form being filled.
        ListView orders = (ListView) list(hub, R.id.refresh_lv_orders);
        waitUntil(() -> rows(hub, R.id.refresh_lv_orders) > 0);
        // Rows are offset by the list's header views, so the first order's row is at the header
        // count.
        View row = orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders);
        row.performClick();
        Intent open = startedActivity(hub);
        CheckinTicketInfoActivity info = Robolectric.buildActivity(CheckinTicketInfoActivity.class, open).setup().get();
        ViewGroup segments = info.findViewById(R.id.lv_segment);
        // The single booked flight gives one segment view, each holding its own passenger list.
        waitUntil(() -> segments.getChildCount() == 1);
        ListView pax = segments.getChildAt(0).findViewById(R.id.lv_passenger);
        pax.getAdapter().getView(0, null, pax).findViewById(R.id.ll_select_item).performClick();
        click(info, R.id.bt_confirm);
        // Without the agreement ticked, confirm shows the terms toast and starts nothing.
        assertEquals("请阅读并同意相关条款", latestToast());
        click(info, R.id.img_agree);
        click(info, R.id.bt_confirm);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = startedActivity(info)) != null);
        assertEquals(CheckinSelectSeatActivity.class.getName(), next[0].getComponent().getClassName());
        // The seat map is started with the passenger's mobile from the order.
        assertEquals("13800138000", next[0].getStringExtra("phone"));
    }

    @Test
    public void loggingOutClearsMyTicketsOnTheHub() throws Exception {
        paidOrder(false);
        ActivityController<CheckinMainActivity> screen = Robolectric.buildActivity(CheckinMainActivity.class).setup();
        FragmentActivity hub = screen.get();
        waitUntil(() -> rows(hub, R.id.refresh_lv_orders) > 0);
        screen.pause();
        // Clearing the preferences removes the login while the hub is paused.
        PrefsUtil.clear(hub);   // logged out elsewhere, then back to the hub
        screen.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // On resume the hub empties its order list and hides it.
        assertEquals(0, rows(hub, R.id.refresh_lv_orders));
        assertEquals(View.GONE, hub.findViewById(R.id.refresh_lv_orders).getVisibility());
    }

    @Test
    public void checkInByTicketNumberOnTheSeatMap() throws Exception {
        String ticket = ticketNo(paidOrder(false), 0);
        CheckinSelectSeatActivity a = seatMap(ticket);
        // The seat map shows the flight of the order booked by `paidOrder`.
        assertEquals("FU8101", text(a, R.id.flightNo));
        checkIn(a, "5C");
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = startedActivity(a)) != null);
        Activity done = Robolectric.buildActivity(CheckinSuccessActivity.class, next[0]).setup().get();
        assertEquals("5C", text(done, R.id.tv_seatNo));
        assertEquals("福州", text(done, R.id.start_city));
        // The server stores this first check-in record under key "1" with the chosen seat.
        assertEquals("5C", server.action(CheckInAction.class).records.get("1").getString("seatNo"));
    }

    @Test
    public void aTakenSeatAndASecondCheckInAreRefused() throws Exception {
        JSONObject order = paidOrder(true);
        CheckinSelectSeatActivity first = seatMap(ticketNo(order, 0));
        // Both seat maps are open before either passenger commits.
        CheckinSelectSeatActivity second = seatMap(ticketNo(order, 1));
        checkIn(first, "5C");
        waitUntil(() -> startedActivity(first) != null);
        // The second passenger then tries the seat the first one has already taken.
        checkIn(second, "5C");
        // The base shows the message, then the screen the raw code.
        waitUntil(() -> "SEAT_NOT_AVAILABLE".equals(latestToast()));
        assertTrue(ShadowToast.showedToast("座位不可用！"));
        // The first passenger, already checked in, is refused a second check-in.
        checkIn(first, "6A");
        waitUntil(() -> "DUPLICATE_CHECKIN".equals(latestToast()));
        assertTrue(ShadowToast.showedToast("重复值机！"));
        // Only the first check-in is recorded.
        assertEquals(1, server.action(CheckInAction.class).records.size());
    }

    @Test
    public void findMyRecordsAndCancelFreesTheSeat() throws Exception {
        String ticket = ticketNo(paidOrder(false), 0);
        CheckinSelectSeatActivity seats = seatMap(ticket);
        checkIn(seats, "7D");
        waitUntil(() -> startedActivity(seats) != null);
        CheckinCancelActivity form = Robolectric.buildActivity(CheckinCancelActivity.class).setup().get();
        type(form, R.id.cancel_edit_cerNo, ticket);
        // Records are looked up by ticket number, and the list screen is started with the result.
        click(form, R.id.btn_checkin__record);
        CheckinListActivity records = Robolectric.buildActivity(CheckinListActivity.class, startedActivity(form)).setup().get();
        ListView list = records.findViewById(R.id.lv_listview);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("7D", text(row, R.id.seatNo));
        row.findViewById(R.id.tv_cancle).performClick();
        waitUntil(() -> "取消成功".equals(latestToast()));
        // The cancelled row's label changes to the cancelled text.
        assertEquals("已取消", text(list.getAdapter().getView(0, null, list), R.id.tv_cancle));
        // Cancelling frees the seat in the server's taken set for the flight.
        assertTrue(server.action(CheckInAction.class).taken.values().iterator().next().isEmpty());
    }

    @Test
    public void citiesOpenForCheckInFromTheTicketNumberTab() {
        FragmentActivity hub = Robolectric.buildActivity(CheckinMainActivity.class).setup().get();
        ((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Idling lets the ticket-number tab's views exist before its city link is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(hub, R.id.tv_tip_city);
        Intent open = startedActivity(hub);
        assertEquals(OpenCheckInCityActivity.class.getName(), open.getComponent().getClassName());
        Activity cities = Robolectric.buildActivity(OpenCheckInCityActivity.class, open).setup().get();
        // The open-cities screen lists 22 cities.
        assertEquals(22, ((ListView) cities.findViewById(R.id.lv_city)).getAdapter().getCount());
    }

    private static String text(View root, int id) {
        // Overload for views such as adapter rows, which have no activity; calls with an activity
        // use the inherited helper.
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
