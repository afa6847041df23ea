/*
 * Drives the flight-search screens in Robolectric against the test server, one journey per test:
 * city picking, calendar picking, cabin choice, one-way and round-trip searches, result browsing,
 * fare rules, price trend, special fares, offices and voice search. Activities are never started
 * for real: a screen's outgoing intent is caught with next, built with open, and any result is
 * handed back to the opener with back, so helpers must be called in that order. Row views come
 * from the adapters directly, and calendar taps and sidebar touches are computed from the stated
 * layout sizes.
 */
package net.brinetia.fzair;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.squareup.timessquare.CalendarPickerView;

import net.brinetia.fzair.air.BusinessOfficesActivity;
import net.brinetia.fzair.air.FillOrderActivity;
import net.brinetia.fzair.air.QueryHomeActivity;
import net.brinetia.fzair.air.QueryListActivity;
import net.brinetia.fzair.air.QueryListRoundActivity;
import net.brinetia.fzair.air.SelectCityActivity;
import net.brinetia.fzair.air.SelectDateActivity;
import net.brinetia.fzair.air.SpecialTicketActivity;
import net.brinetia.fzair.bean.CityInfo;
import net.brinetia.fzair.bean.Flight;
import net.brinetia.fzair.pricetrend.PriceTrendActivity;
import net.brinetia.fzair.server.AirportAction;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flight search: cities, dates, cabins, searches, results, fares, trend, special fares, offices, voice. */
public class FlightSearchJobsTest extends AppTest {
    /**
     * Computed once when the class loads and shared by every test, so all date expectations are
     * relative to that moment.
     */
    private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

    /**
     * The intent's component names the screen class, which open later reads back to build the
     * activity.
     */
    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // Builds the activity named by the intent's component and runs setup(), which takes it
        // through create, start and resume, so views and first loads are in place when the test
        // reads them.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Waits until the screen starts another (often on a reply) and returns its intent. */
    private static Intent next(Activity a, Class<?> expected) {
        // Outgoing starts may happen after a reply comes back, so it polls the shadow without
        // consuming, then takes the intent through startedActivity and checks its class name.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = startedActivity(a);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Passing a null convertView makes the adapter build a fresh row each call, so a tapped row is
     * discarded and state must be read from a new row.
     */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Down time is fixed at 0 and x at 50, so only the vertical position and the event time vary;
     * callers vary time to control the gesture's speed.
     */
    private static void touch(View v, int action, float y, long time) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 50, y, 0));
    }

    private static Flight flight(ListView flights, int position) {
        return (Flight) flights.getAdapter().getItem(position);
    }

    /** Hands the result of the screen the host opened back to the host. */
    private static void back(Activity host, Activity sub) {
        // The sub-screen's own intent is the one the host started, which lets the shadow find the
        // matching request and deliver the result code and data to the host.
        shadowOf(host).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /** The city picker the host just opened: types the query and taps the first match. */
    private static void pickCity(Activity host, String query) throws Exception {
        // The city list fills asynchronously, so typing before it has rows would filter an empty
        // set.
        Activity picker = open(next(host, SelectCityActivity.class));
        waitUntil(() -> ((StickyListHeadersListView) picker.findViewById(R.id.list)).getAdapter().getCount() > 0);
        ((EditText) picker.findViewById(R.id.edit_filter)).setText(query);
        ListView results = picker.findViewById(R.id.search_result);
        // Picks the first match, so the query must rank the wanted city first.
        results.performItemClick(row(results, 0), 0, 0);
        back(host, picker);
    }

    /** The booking screen with 福州 → 北京 (flown twice daily) picked. */
    private static QueryHomeActivity toPeking() throws Exception {
        // Only the destination is picked; the departure is the screen's default.
        QueryHomeActivity home = open(intent(QueryHomeActivity.class));
        click(home, R.id.ll_end_city);
        pickCity(home, "PEK");
        return home;
    }

    private static ListView searchList(Activity host, Class<?> list) throws Exception {
        click(host, R.id.btn_search);
        // Reads the results list from the list screen built from the intercepted intent, not from
        // a screen actually shown.
        return open(next(host, list)).findViewById(R.id.list_result);
    }

    /** The fare rows of a flight row (the first flight opens expanded, a tap expands the others). */
    private static ListView fares(ListView flights, int position) {
        // Rows are rebuilt on each call, so the expanded state lives outside the view: tap, then
        // fetch a new row to see the fares.
        if (row(flights, position).findViewById(R.id.flight_listview).getVisibility() != View.VISIBLE) {
            row(flights, position).findViewById(R.id.lt_flight_item).performClick();
        }
        return row(flights, position).findViewById(R.id.flight_listview);
    }

    /** The calendar's month of the day (a list row each, from this month on). */
    private static View month(Activity a, LocalDate day) {
        // The calendar lists one month per row starting with the current month, so the row index
        // is the count of whole months between the two first days, e.g. a day two months ahead
        // selects position 2.
        CalendarPickerView calendar = a.findViewById(R.id.calendar_view);
        calendar.setSelection((int) ChronoUnit.MONTHS.between(LocalDate.now().withDayOfMonth(1), day.withDayOfMonth(1)));
        // After setSelection the first child is the selected month only once the list has laid out
        // its children.
        waitUntil(() -> calendar.getChildCount() > 0);
        return calendar.getChildAt(0);
    }

    /** Taps a day as a finger would: 7 columns, title 44dp + weekdays 28dp, then rows of 52dp. */
    private static void tapDay(Activity a, LocalDate day) {
        View month = month(a, day);
        float dp = a.getResources().getDisplayMetrics().density;
        // getValue gives Monday 1 to Sunday 7, so % 7 puts Sunday in column 0; adding the day's
        // offset gives its cell, e.g. a month starting Wednesday (3) and day 10 gives cell 12.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        // Cell 12 is column 5, row 1: x = 5.5 of 7 widths, y = 98 + 52 = 150dp; 98 is 44 + 28 plus
        // half a 52dp row, the centre of the first row.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7, y = (98 + 52 * (cell / 7)) * dp;
        // A down and an up 50ms apart at the same point reads as a tap rather than a drag or long
        // press.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String drawnTexts(Activity a, LocalDate day) {
        View month = month(a, day);
        // The month is drawn into an off-screen bitmap so the shadow canvas records every text it
        // paints, prices included.
        Canvas canvas = new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888));
        month.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        StringBuilder texts = new StringBuilder();
        // Texts are joined with spaces so callers can test with contains, e.g. for "¥550".
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) texts.append(drawn.getDrawnTextEvent(i).text).append(' ');
        return texts.toString();
    }

    /** The first day from tomorrow that 福州 → 海口 flies (Tue, Thu, Sat). */
    private static LocalDate haikouDay() {
        LocalDate d = TOMORROW;
        while (d.getDayOfWeek().getValue() % 2 != 0) d = d.plusDays(1);
        return d;
    }

    @Test
    public void pickCityFromSearchHotAndHistory() throws Exception {
        Activity a = open(intent(SelectCityActivity.class));
        StickyListHeadersListView list = a.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // Every airport the server returns must be stored as a CityInfo row in the local database,
        // not only shown.
        assertEquals(server.action(AirportAction.class).airports.length(), DbUtils.create(a, "fzair.db", 1, null).findAll(CityInfo.class).size());
        AdapterView<?> hot = row(list.getWrappedList(), 0).findViewById(R.id.gridview_hot_city);
        assertEquals("北京", text(row(hot, 0), R.id.tv_hot_city_name));

        EditText filter = a.findViewById(R.id.edit_filter);
        filter.setText("hai");
        ListView results = a.findViewById(R.id.search_result);
        // "hai" matches two entries; the code "HAK" then narrows to the one tapped.
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("海口  (海口美兰国际机场)", text(row(results, 0), R.id.city_name));
        filter.setText("HAK");
        results.performItemClick(row(results, 0), 0, 0);
        assertEquals(200, shadowOf(a).getResultCode());
        assertEquals("海口HAK", shadowOf(a).getResultIntent().getStringExtra("cityName") + shadowOf(a).getResultIntent().getStringExtra("code"));

        // A second picker must now show the picked city in its first grid, and tapping it returns
        // the same code.
        Activity again = open(intent(SelectCityActivity.class));
        ListView rows = ((StickyListHeadersListView) again.findViewById(R.id.list)).getWrappedList();
        AdapterView<?> history = row(rows, 0).findViewById(R.id.gridview_hot_city);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(row(history, 0), 0, 0);
        assertEquals("HAK", shadowOf(again).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void sideBarLetterRightAfterHotCitiesJumpsToItsFirstCity() throws Exception {
        Activity a = open(intent(SelectCityActivity.class));
        StickyListHeadersListView list = a.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // The bar reads 历史, 热门, A, B, ...: the finger touches B; 北京 is the first city row, under the hot grid.
        View bar = ((ViewGroup) a.findViewById(R.id.linear)).getChildAt(0);
        // The bar is read as 28 equal slots; 3.5 of 28 is the middle of the fourth slot, B, after
        // the two labels and A.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 3.5f / 28, 0);
        // The jump is only visible once the requested layout has been done.
        waitUntil(() -> !list.isLayoutRequested());
        assertEquals(1, list.getFirstVisiblePosition());
        assertEquals("北京", ((CityInfo) list.getAdapter().getItem(1)).getCityName());
    }

    @Test
    public void pickDateWithLowestPrices() throws Exception {
        QueryHomeActivity home = open(intent(QueryHomeActivity.class));
        click(home, R.id.rl_start_date);
        Activity calendar = open(next(home, SelectDateActivity.class));
        LocalDate day = haikouDay();
        // Tapping before the prices arrive would test an empty calendar; ¥550 marks the lowest
        // fare drawn on that day.
        waitUntil(() -> drawnTexts(calendar, day).contains("¥550"));
        tapDay(calendar, day);
        back(home, calendar);
        // The home screen shows the date with slashes, e.g. yyyy/MM/dd from the ISO form.
        assertEquals(day.toString().replace('-', '/'), text(home, R.id.tv_start_date));
    }

    @Test
    public void pickCabinAndSearchOnlyThatCabin() throws Exception {
        QueryHomeActivity home = toPeking();
        click(home, R.id.lt_cabin_select);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View wheel = dialog.findViewById(R.id.lv_selector);
        // The wheel opens on 不限舱位 (row 5); dragging four rows down centres 公务舱 (row 1), then the finger rests.
        int h = (int) (40 * home.getResources().getDisplayMetrics().density);
        touch(wheel, MotionEvent.ACTION_DOWN, 100, 0);
        touch(wheel, MotionEvent.ACTION_MOVE, 100 + 2 * h, 500);
        touch(wheel, MotionEvent.ACTION_MOVE, 100 + 4 * h, 1000);
        // A last move at the same spot 900ms later leaves no speed, so the up event starts no
        // fling past the row.
        touch(wheel, MotionEvent.ACTION_MOVE, 100 + 4 * h, 1900);
        touch(wheel, MotionEvent.ACTION_UP, 100 + 4 * h, 2000);
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("公务舱", text(home, R.id.tv_cabin));

        ListView flights = searchList(home, QueryListActivity.class);
        // Of the two flights, the second (position 1) is checked: only the chosen cabin's fare is
        // listed.
        assertEquals(1, fares(flights, 1).getAdapter().getCount());
        assertEquals("公务舱", text(row(fares(flights, 1), 0), R.id.txt_ship_type));
    }

    @Test
    public void searchOneWayFromHomeAndReuseTheRoute() throws Exception {
        Activity main = open(intent(MainFragmentActivity.class));
        click(main, R.id.ll_end_city);
        pickCity(main, "PEK");
        click(main, R.id.btn_search);
        Intent started = next(main, QueryListActivity.class);
        assertEquals("PEK", started.getStringExtra("arrCityCode"));
        // The search reply is passed to the list screen as JSON in the intent; this route has two
        // flights a day.
        assertEquals(2, new JSONObject(started.getStringExtra("json")).getJSONArray("flights").length());

        QueryHomeActivity home = open(intent(QueryHomeActivity.class));
        // A fresh booking screen offers the route just searched on the main screen, so recent
        // routes persist across screens.
        click(home, R.id.tv_top_end_title);
        ListView routes = ShadowDialog.getLatestDialog().findViewById(R.id.lv_selector);
        View route = row(routes, 0);
        assertEquals("福州", text(route, R.id.tv_dep_city));
        assertEquals("北京", text(route, R.id.tv_arr_city));
        route.performClick();
        assertEquals("北京", text(home, R.id.tv_end_city));
        click(home, R.id.btn_search);
        assertEquals("PEK", next(home, QueryListActivity.class).getStringExtra("arrCityCode"));
    }

    @Test
    public void pickDateRangeAndSearchRoundTripFromHome() throws Exception {
        Activity main = open(intent(MainFragmentActivity.class));
        click(main, R.id.rb_round);
        click(main, R.id.ll_end_city);
        pickCity(main, "PEK");
        click(main, R.id.tv_return_date);
        Activity calendar = open(next(main, SelectDateActivity.class));
        LocalDate out = TOMORROW.plusDays(1), ret = TOMORROW.plusDays(5);
        // Real time, not looper time, is waited on so both directions' price requests can finish.
        long look = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > look); // meanwhile the calendar loads both ways' prices
        tapDay(calendar, out);
        // Later days now show the outbound day's lowest fare plus their own lowest return fare.
        waitUntil(() -> drawnTexts(calendar, ret).contains("¥1560"));
        // A day 30 days later lies outside the priced range, so it must draw no zero price.
        assertFalse(drawnTexts(calendar, out.plusDays(30)).contains("¥0"));   // past the trend's days: no price
        tapDay(calendar, ret);
        back(main, calendar);
        // The main screen formats the date as MM月dd日 with two digits each.
        assertEquals(String.format("%02d月%02d日", ret.getMonthValue(), ret.getDayOfMonth()), text(main, R.id.tv_return_date));

        click(main, R.id.btn_search);
        Intent list = next(main, QueryListRoundActivity.class);
        // Both flight lists come in one reply, and each list's first departure must fall on the
        // picked day.
        assertEquals("QU", list.getStringExtra("roundType"));
        JSONObject json = new JSONObject(list.getStringExtra("json"));
        assertTrue(json.getJSONArray("flights").getJSONObject(0).getString("departureTime").startsWith(out.toString()));
        assertTrue(json.getJSONArray("returnFlights").getJSONObject(0).getString("departureTime").startsWith(ret.toString()));
    }

    /** The code dialog shown after the one given. */
    private static Dialog codeDialog(Dialog previous) {
        // Each wrong answer brings a new dialog, so it waits for a dialog other than the previous
        // one that has a prompt view.
        waitUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().findViewById(R.id.tv_verify_prompt) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the code (null: the sum asked for) and resends. */
    private static void answer(Dialog dialog, String code) {
        // The prompt must contain "a + b"; with null the sum is typed, e.g. "3 + 4" gives "7".
        Matcher m = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(text(dialog.getWindow().getDecorView(), R.id.tv_verify_prompt));
        assertTrue(m.find());
        ((EditText) dialog.findViewById(R.id.et_verify_code)).setText(code != null ? code : String.valueOf(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2))));
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void searchAsksForCodeAndResendsWithIt() throws Exception {
        Activity main = open(intent(MainFragmentActivity.class));
        click(main, R.id.ll_end_city);
        pickCity(main, "PEK");
        // Five searches pass unchallenged; the sixth from the same screen asks for a code.
        for (int i = 0; i < 5; i++) {
            click(main, R.id.btn_search);
            next(main, QueryListActivity.class);
        }
        click(main, R.id.btn_search);
        Dialog asked = codeDialog(null);
        // A wrong answer must bring a new challenge rather than the search.
        answer(asked, "0");
        Dialog again = codeDialog(asked);
        answer(again, null);
        // Only the correct sum lets the search through to the list screen.
        next(main, QueryListActivity.class);

        // The booking screen sends no code, so it is never asked one.
        QueryHomeActivity home = toPeking();
        for (int i = 0; i < 6; i++) {
            click(home, R.id.btn_search);
            next(home, QueryListActivity.class);
        }
    }

    @Test
    public void browseOneWayResultsStepDaysAndReserveAFare() throws Exception {
        loginAs("test01", "abc123");
        ListView flights = searchList(toPeking(), QueryListActivity.class);
        Activity list = (Activity) flights.getContext();
        // ISO date minus its first five characters leaves MM-dd, tomorrow's date as the list opens
        // on it.
        assertEquals(TOMORROW.toString().substring(5), text(list, R.id.today_date));
        assertEquals("￥780", text(list, R.id.today_price));
        assertEquals("FU8101 | 无经停", text(row(flights, 0), R.id.tv_flight_info));

        // Next, back, back leaves the list on today; each step waits until the first flight's time
        // changes, since the reload is asynchronous.
        for (int step : new int[]{R.id.ll_next_day, R.id.ll_pre_day, R.id.ll_pre_day}) {
            String before = flight(flights, 0).getDepartureTime();
            click(list, step);
            waitUntil(() -> !flight(flights, 0).getDepartureTime().equals(before));
        }
        assertTrue(flight(flights, 0).getDepartureTime().startsWith(LocalDate.now().toString()));
        click(list, R.id.ll_pre_day);
        // Today is the earliest day, so a further step back is refused with a toast.
        assertEquals("已经是最后一天！", latestToast());

        ListView fares = fares(flights, 0);
        assertEquals(3, fares.getAdapter().getCount());
        assertEquals("公务舱", text(row(fares, 0), R.id.txt_ship_type));
        // The first fare row is business class with two seats left.
        assertEquals("剩余2张", text(row(fares, 0), R.id.tv_yupiao));
        row(fares, 2).findViewById(R.id.btn_reserve).performClick();
        Intent fill = next(list, FillOrderActivity.class);
        assertEquals("8101", ((Flight) fill.getSerializableExtra("goFlight")).getFlightNo());
        // Reserving the third fare passes the flight and the fare's index to the order form.
        assertEquals(2, fill.getIntExtra("index", -1));
    }

    /** The rule page the fare's 退改签 link shows. */
    private static String rulePage(View fare) throws Exception {
        fare.findViewById(R.id.txt_back_meal).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals("退改签规则", text(rules.getWindow().getDecorView(), R.id.tv_rule_title));
        WebView view = (WebView) rules.findViewById(R.id.wv_content);
        // The rule page URL is built on the configured server address with the fare's segments as
        // a query.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(rules.getContext().getString(R.string.server_url) + "h5-static/rule.html?segments="));
        return page(view);
    }

    @Test
    public void fareRulesFollowTheFare() throws Exception {
        ListView fares = fares(searchList(toPeking(), QueryListActivity.class), 0);
        // Each fare row opens its own rules: the 780 fare lists its fees, the business fare none.
        assertTrue(rulePage(row(fares, 2)).contains("成人票价780元：退票收取234元，改期收取78元"));
        assertTrue(rulePage(row(fares, 0)).contains("免费退票、改期"));
    }

    @Test
    public void roundTripOutboundThenReturn() throws Exception {
        loginAs("test01", "abc123");
        QueryHomeActivity home = toPeking();
        click(home, R.id.rb_round);
        ListView outbound = searchList(home, QueryListRoundActivity.class);
        Activity out = (Activity) outbound.getContext();
        // The outbound day can step up to the return day (three days later by default), not past it.
        for (int i = 0; i < 3; i++) {
            String before = flight(outbound, 0).getDepartureTime();
            click(out, R.id.ll_next_day);
            waitUntil(() -> !flight(outbound, 0).getDepartureTime().equals(before));
        }
        // A fourth step would pass the return day and is refused.
        click(out, R.id.ll_next_day);
        assertEquals(out.getString(R.string.date_error), latestToast());
        row(fares(outbound, 0), 1).findViewById(R.id.btn_reserve).performClick();
        // Reserving an outbound fare opens the same list class for the return leg, told apart by
        // roundType.
        Intent fan = next(out, QueryListRoundActivity.class);
        assertEquals("FAN", fan.getStringExtra("roundType"));

        Activity back = open(fan);
        assertEquals("FU8101", text(back, R.id.txt_start_flightNo));
        // The return screen shows the chosen outbound flight and the price of the fare picked from
        // it.
        assertEquals("1740", text(back, R.id.txt_start_flight_price));
        ListView returns = back.findViewById(R.id.list_result);
        row(fares(returns, 1), 2).findViewById(R.id.btn_reserve).performClick();
        Intent fill = next(back, FillOrderActivity.class);
        assertEquals("8101", ((Flight) fill.getSerializableExtra("goFlight")).getFlightNo());
        assertEquals("8104", ((Flight) fill.getSerializableExtra("returnFlight")).getFlightNo());
        // The return fare's index travels as indexFan next to both flights.
        assertEquals(2, fill.getIntExtra("indexFan", -1));
    }

    @Test
    public void priceTrendAndSearchFromIt() throws Exception {
        Activity trend = open(intent(PriceTrendActivity.class));
        ListView cheapest = trend.findViewById(R.id.lv_flight_recommond);
        // The adapter is set only once the trend data has arrived.
        waitUntil(() -> cheapest.getAdapter() != null);
        View day = row(cheapest, 0);
        assertEquals("¥550起", text(day, R.id.tv_price));
        // The first day shows the lowest fare and its discount, and tapping it searches that day.
        assertEquals("4.5折", text(day, R.id.tv_discount));
        day.findViewById(R.id.rlt_price_trend).performClick();
        Intent list = next(trend, QueryListActivity.class);
        assertEquals("HAK", list.getStringExtra("arrCityCode"));
        assertEquals("8601", new JSONObject(list.getStringExtra("json")).getJSONArray("flights").getJSONObject(0).getString("flightNo"));

        click(trend, R.id.rlt_end_city);
        pickCity(trend, "PEK");
        click(trend, R.id.img_search);
        // Changing the destination and searching again replaces the cheapest days with the new
        // route's prices.
        waitUntil(() -> text(row(cheapest, 0), R.id.tv_price).equals("¥780起"));
    }

    @Test
    public void specialFaresSortedAndSearched() throws Exception {
        Activity special = open(intent(SpecialTicketActivity.class));
        ListView fares = special.findViewById(R.id.lv_specialticket);
        waitUntil(() -> fares.getAdapter() != null);
        click(special, R.id.lt_orderby_price);
        // Sorting by price puts the lowest fare first and the highest last.
        assertEquals("￥450", text(row(fares, 0), R.id.tv_price));
        assertEquals("￥810", text(row(fares, fares.getAdapter().getCount() - 1), R.id.tv_price));
        String from = text(row(fares, 0), R.id.tv_start_city);
        row(fares, 0).findViewById(R.id.lt_adapter_special_ticket).performClick();
        Intent list = next(special, QueryListActivity.class);
        assertEquals(from, list.getStringExtra("startCity"));
    }

    @Test
    public void specialFaresSortTappedBeforeTheyCome() throws Exception {
        Activity special;
        // Holding the server's lock while opening and tapping means the sort tap comes before the
        // fares; a tap once they are shown must still sort ascending, as a single tap does in the
        // test above.
        synchronized (server) {   // a slow network: the fares have not come when the sort is tapped
            special = open(intent(SpecialTicketActivity.class));
            click(special, R.id.lt_orderby_price);
        }
        ListView fares = special.findViewById(R.id.lv_specialticket);
        waitUntil(() -> fares.getAdapter() != null);
        click(special, R.id.lt_orderby_price);
        assertEquals("￥450", text(row(fares, 0), R.id.tv_price));
    }

    @Test
    public void businessOffice() throws Exception {
        Activity offices = open(intent(BusinessOfficesActivity.class));
        ListView list = offices.findViewById(R.id.lv_offices_list);
        View office = row(list, 0);
        // The first office opens expanded with its name and detail.
        assertEquals(offices.getString(R.string.office_name2), text(office, R.id.tv_office_name));
        assertEquals(offices.getString(R.string.office_content2), text(office, R.id.tv_detail));
        office.findViewById(R.id.rlt_office_name).performClick();
        // Tapping the office name collapses its detail.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_detail).getVisibility());
    }

    @Test
    public void voiceSearchReportsNoServiceAndFormStaysUsable() throws Exception {
        QueryHomeActivity home = toPeking();
        touch(home.findViewById(R.id.img_voice_search), MotionEvent.ACTION_DOWN, 10, 0);
        // A condition already true makes waitUntil a settle step before the toast is read.
        waitUntil(() -> true);
        assertTrue(latestToast(), latestToast().startsWith("语义理解失败"));
        touch(home.findViewById(R.id.img_voice_search), MotionEvent.ACTION_UP, 10, 100);
        // After the failed voice attempt the picked route must still search normally.
        click(home, R.id.btn_search);
        next(home, QueryListActivity.class);

        Activity main = open(intent(MainFragmentActivity.class));
        touch(main.findViewById(R.id.bt_voice), MotionEvent.ACTION_DOWN, 10, 0);
        waitUntil(() -> true);
        assertTrue(latestToast(), latestToast().startsWith("语义理解失败"));
        touch(main.findViewById(R.id.bt_voice), MotionEvent.ACTION_UP, 10, 100);
    }

    @Test
    public void refusedInputAndEmptyResults() throws Exception {
        Activity picker = open(intent(SelectCityActivity.class));
        waitUntil(() -> ((StickyListHeadersListView) picker.findViewById(R.id.list)).getAdapter().getCount() > 0);
        ((EditText) picker.findViewById(R.id.edit_filter)).setText("zzz");
        // A query matching no city gives a toast and hides the results list.
        assertEquals("未搜索到城市！", latestToast());
        assertFalse(picker.findViewById(R.id.search_result).isShown());

        Activity trend = open(intent(PriceTrendActivity.class));
        click(trend, R.id.rlt_end_city);
        // Picking the departure city as destination must be refused at search time.
        pickCity(trend, "FOC");
        click(trend, R.id.img_search);
        assertEquals("出发城市与到达城市不能为同一城市", latestToast());

        QueryHomeActivity home = open(intent(QueryHomeActivity.class));
        click(home, R.id.rl_start_date);
        Activity calendar = open(next(home, SelectDateActivity.class));
        // The day after a Tuesday, Thursday or Saturday is a Wednesday, Friday or Sunday, when the
        // default route has no flights, so the search reports none.
        tapDay(calendar, haikouDay().plusDays(1));
        back(home, calendar);
        click(home, R.id.btn_search);
        waitUntil(() -> home.getString(R.string.no_flight).equals(latestToast()));
    }
}
