/*
 * Robolectric tests that drive the home shell, the menu, the update download, login, registration,
 * the gesture lock, the member centre and the profile screens against the `server` object
 * inherited from AppTest. Each test opens real activities with the `open` helpers, fills and taps
 * their views, then follows the intent each screen starts by using `starts`. It checks the result
 * in toasts, in shared preferences read through `pref`, or in the server's stored users, tokens
 * and images. `phone` resets the static `app` context and the apk path before every test, so the
 * static helpers that read `app` only work after it has run. Some tests hold the server's monitor,
 * or wait on ApiClient's thread pool, to control when a reply is handled relative to a tap.
 */
package net.brinetia.fzair;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.photoselector.ui.PhotoSelectorActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zennenor.android.custom.MyWebView;

import net.brinetia.fzair.ad.AdLanucherActivity;
import net.brinetia.fzair.air.*;
import net.brinetia.fzair.assist.TripAssistActivity;
import net.brinetia.fzair.assist.ticket.TicketCheckActivity;
import net.brinetia.fzair.business.luggage.LuggageReserveActivity;
import net.brinetia.fzair.checkin.CheckinMainActivity;
import net.brinetia.fzair.dynamic.DynamicFocusFlightActivity;
import net.brinetia.fzair.dynamic.DynamicHomeActivity;
import net.brinetia.fzair.my.*;
import net.brinetia.fzair.my.about.AboutHomeActivity;
import net.brinetia.fzair.my.order.FlightOrderListActivity;
import net.brinetia.fzair.news.NewsActivity;
import net.brinetia.fzair.personal.*;
import net.brinetia.fzair.recruitment.RecruitListActivity;
import net.brinetia.fzair.server.*;
import net.brinetia.fzair.start.*;
import net.brinetia.fzair.util.DownAPKByNotification;
import net.brinetia.fzair.util.KeyboardUtil;
import net.brinetia.fzair.util.PrefsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import app.constant.AppConstants;
import app.http.ApiClient;
import photo.PhotoInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home shell and the account screens. */
public class HomeAccountJobsTest extends AppTest {

    /**
     * Static so the static helpers (`open`, `pref`, `inDialog`) can reach it; `phone` assigns it
     * again before every test, so no test sees a previous test's application.
     */
    private static Context app;
    /**
     * The place the update download is expected to land; tests check that it is missing after a
     * refused payload and that it has the full length after a manual update.
     */
    private File apk;

    /** The apk directory is this application's, as in a new process. */
    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        // APK_DIR is a static the app reads when it saves a download. Pointing it at this
        // application's external cache keeps each test's files in the current test application.
        // The file name below uses version 2.1.0, the version the update tests put on the server.
        AppConstants.APK_DIR = app.getExternalCacheDir() + "/Carrier/";
        apk = new File(AppConstants.APK_DIR + "2.1.0FZAir.apk");
    }

    private static Activity open(Class<?> cls) throws Exception {
        // Wraps the class in an explicit intent so that both overloads build the screen the same
        // way.
        return open(new Intent(app, cls));
    }

    private static Activity open(Intent intent) throws Exception {
        // The class is resolved from the intent's component, so an intent captured with `starts`
        // can be replayed as the real screen it names. `setup` runs create, start, postCreate,
        // resume and visible. An intent without a component, such as the install VIEW intent,
        // cannot be passed here because `getComponent()` would be null.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Waits for the screen the activity starts, asserts it, returns its intent. */
    private static Intent starts(Activity a, Class<?> screen) {
        // Screens often start the next activity from a reply callback rather than straight from
        // the tap, so the helper polls. Peeking does not remove the intent, so `startedActivity`
        // can still take it afterwards.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = startedActivity(a);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void fill(Activity a, Object... idText) {
        // Takes pairs of view id and text: fill(a, R.id.et_username, "test01") sets one field. An
        // odd-length argument list throws on the missing text, and each id must name a TextView,
        // EditText included.
        for (int i = 0; i < idText.length; i += 2) ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    private static Object pref(String key) {
        // A missing key reads as "", so tests compare against "" to check that a value such as
        // TOKEN or gesture_lock was cleared.
        return PrefsUtil.getValue(app, key, "");
    }

    /** The view with this id in the dialog on screen that holds one. */
    private static View inDialog(int id) {
        // Looks at every dialog shown so far and skips closed ones, returning the first view
        // found. The result is null when no open dialog holds the id, so a caller that clicks the
        // result depends on the dialog already being up.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
        return null;
    }

    /** Taps the settings rows half a second apart (the screen drops faster taps). */
    private static void tapSlowly(Activity a, int id) throws InterruptedException {
        // 510 ms rather than exactly 500 keeps each tap clear of the half-second limit, which also
        // counts the tap made by an earlier call.
        Thread.sleep(510);
        click(a, id);
    }

    /** Draws a pattern through the numbered dots (1..9 by rows) of the gesture pad. */
    private static void draw(Activity a, int... dots) {
        View pad = a.findViewById(R.id.id_gestureLockViewGroup);
        // The dots form a 3x3 grid of square cells sized to the shorter side and centred on the
        // pad. Dot n (1..9) has zero-based index d = n-1 and sits at column d%3 and row d/3.
        // Example: on a 300x300 pad the cell is 100, so dot 6 gives d=5 and lands at x = 0 +
        // 100*(2+0.5) = 250, y = 100*(1+0.5) = 150.
        float w = pad.getWidth(), h = pad.getHeight(), cell = Math.min(w, h) / 3;
        // A pad that has not been laid out has size 0, which would put every touch at the same
        // point; the assertion fails first.
        assertTrue(cell > 0);
        long t = SystemClock.uptimeMillis();
        // The loop runs one time more than there are dots. draw(1,2,3,6) sends DOWN on 1, MOVE on
        // 2, 3 and 6, then UP on 6, because the clamped index repeats the last dot. A single dot
        // gives DOWN and UP on that dot. An empty argument list throws on dots[-1].
        for (int i = 0; i <= dots.length; i++) {
            int d = dots[Math.min(i, dots.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (w - cell * 3) / 2 + cell * (d % 3 + 0.5f), (h - cell * 3) / 2 + cell * (d / 3 + 0.5f), 0));
        }
    }

    /** Taps the banner shown once the server's are in; returns the page it opens. */
    private static Intent tapBanner(Activity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // A click listener on page 0 is taken as the sign that the server's banners are in. The
        // tap then goes to whichever page is current, which may already have auto-scrolled away
        // from page 0.
        waitUntil(() -> pager.getAdapter() != null && ((View) pager.getAdapter().instantiateItem(pager, 0)).hasOnClickListeners());
        assertTrue(((View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).performClick());
        return starts(a, MyWebView.class);
    }

    private static void fillRegistration(Activity reg, String code) {
        // The password and its confirmation match, so with the code supplied only the code, or the
        // mobile already being in use, decides the result. The mobile differs from test01's
        // 13800138000.
        fill(reg, R.id.et_username, "lisi", R.id.et_real_Name, "李四", R.id.et_certificate_No, "350102199001011238",
                R.id.et_mobile_No, "13900139000", R.id.et_check_No, code, R.id.et_password, "pw1234", R.id.et_confirm_psw, "pw1234");
    }

    /** Asks for the SMS code and reads it where the server keeps it (it has no SMS gateway). */
    private String smsCode(Activity a, String mobile) {
        // Counts the FZAir log entries before the tap, so the wait below ends on the reply to this
        // request and not on an older one.
        int replies = ShadowLog.getLogsForTag("FZAir").size();
        click(a, R.id.tv_checkNo);
        // Let the screen take the code request's reply (it logs each one) before the form is sent, as a person would.
        waitUntil(() -> ShadowLog.getLogsForTag("FZAir").size() > replies);
        // The code is read from the server's own record for this mobile, so it matches whatever
        // the server generated for the request.
        return server.action(UserAction.class).lastSmsCode(mobile);
    }

    /** Waits, leaving the main looper alone, until the client has handed every reply to it. */
    private static void repliesQueued() throws InterruptedException {
        // ApiClient's private static executor is read by reflection. The loop polls every 10 ms,
        // for at most 10 seconds, until no worker thread is busy, meaning every request has
        // finished and posted its reply. The main looper is never run, so those replies are still
        // waiting to be handled when the method returns.
        ThreadPoolExecutor client = ReflectionHelpers.getStaticField(ApiClient.class, "executor");
        long end = System.currentTimeMillis() + 10000;
        while (client.getActiveCount() > 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private JSONObject user() {
        // Reads the live map entry, so an assertion sees the edits the screens made through the
        // server.
        return server.action(UserAction.class).users.get("test01");
    }

    // ---- home ----

    @Test
    public void bannersOnHomeAndMenuOpenTheirPages() throws Exception {
        Activity home = open(MainFragmentActivity.class);
        // The first tap is on the home shell's banner. VERSION reads "1" once the banner reply has
        // been read; the member-centre tests use the same key as the sign that this reply was
        // handled.
        assertEquals("http://127.0.0.1:18080/page/luggage", tapBanner(home).getStringExtra("url"));
        assertEquals("1", pref("VERSION"));
        // The same banners on the MainActivity menu also carry a title extra for the page they
        // open.
        assertEquals("预付费行李 更优惠", tapBanner(open(MainActivity.class)).getStringExtra("title"));
    }

    @Test
    public void shellRecreatedKeepsOneOfEachPage() throws Exception {
        ActivityController<MainFragmentActivity> shell = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // Waiting for the pool first means that the home page's replies are posted before the
        // looper is run, so the recreate happens after the data has arrived.
        repliesQueued();
        waitUntil(() -> true);   // the home page has loaded: the phone is turned
        // The assertion below lists each fragment the recreated manager holds, in order, so a
        // recreate that adds a second HomeFragment or shows the player page fails.
        shell.recreate();
        ArrayList<String> pages = new ArrayList<>();
        for (Fragment f : shell.get().getSupportFragmentManager().getFragments()) {
            pages.add(f.getClass().getSimpleName() + (f.isVisible() ? " shown" : " hidden"));
        }
        assertEquals(Arrays.asList("HomeFragment shown", "FZAirPlayerFragment hidden"), pages);
    }

    @Test
    public void launchAdFetchedThenShownAtNextStart() throws Exception {
        open(MainFragmentActivity.class);
        // The first start fetches the launch ad and stores it under LANUCHER_AD. The wait ends as
        // soon as the stored value is no longer empty.
        waitUntil(() -> !"".equals(pref("LANUCHER_AD")));
        // With the protocol key true, the splash is expected to go on to the ad screen once the 4
        // seconds idled below have passed.
        PrefsUtil.putValue(app, AppConstants.AGREE_PROTOCOL_KEY, true);
        Activity splash = open(SplashActivity.class);
        // Advances the paused main looper's clock by 4 seconds, running the splash's delayed posts
        // without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        starts(splash, AdLanucherActivity.class);

        Activity ad = open(AdLanucherActivity.class);
        // Skipping the ad leads to the home shell.
        click(ad, R.id.tv_skip);
        starts(ad, MainFragmentActivity.class);
        Activity tapped = open(AdLanucherActivity.class);
        click(tapped, R.id.iv_ad);
        // Tapping the ad first starts its page, read here with `startedActivity`, and after that
        // the shell, which `starts` checks next. The order of the two intents matters.
        assertEquals("http://127.0.0.1:18080/page/island", startedActivity(tapped).getStringExtra("url"));
        starts(tapped, MainFragmentActivity.class);
    }

    private static int noticesShown() {
        int n = 0;
        // Dialogs that have been closed are counted too, so the number only rises when a new
        // notice is shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.web_view) != null) n++;
        return n;
    }

    @Test
    public void popUpNoticeOnceOrEveryTime() throws Exception {
        open(MainFragmentActivity.class);
        waitUntil(() -> noticesShown() == 1);
        // A second start with the server's default notice data must not show it again. The sleep
        // gives the request time to finish, and the trivial wait lets its reply be handled, before
        // the count is checked.
        open(MainFragmentActivity.class);
        Thread.sleep(500);
        waitUntil(() -> true);
        assertEquals(1, noticesShown());

        // A popUpCount of 0 on the INDEX notice makes every start show it, so each further start
        // adds one.
        server.action(NoticeAction.class).data.getJSONObject("INDEX").put("popUpCount", 0);
        open(MainFragmentActivity.class);
        waitUntil(() -> noticesShown() == 2);
        open(MainFragmentActivity.class);
        waitUntil(() -> noticesShown() == 3);
    }

    @Test
    public void updateCheckAtStartDownloadsInBackground() throws Exception {
        // Puts 2.1.0 on the server so that the start-up check shows the update dialog; the version
        // label in the dialog must show that value.
        server.action(VersionAction.class).current.put("version", "2.1.0");
        Activity home = open(MainFragmentActivity.class);
        waitUntil(() -> inDialog(R.id.custom_button) != null);
        assertEquals("2.1.0", ((TextView) inDialog(R.id.tv_version)).getText().toString());
        inDialog(R.id.custom_button).performClick();
        // The dialog's button hands the download to a service; the test reads the service intent
        // instead of letting it run on its own.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://127.0.0.1:18080/download/fzair.apk", service.getStringExtra("APK_URL"));

        // The payload is no apk signed like this app: downloaded, then deleted, not installed.
        DownAPKByNotification down = Robolectric.buildService(DownAPKByNotification.class, service).create().get();
        // `create()` does not deliver the start command, so the test calls it directly with the
        // captured intent.
        down.onStartCommand(service, 0, 1);
        waitUntil(() -> shadowOf(down).isStoppedBySelf());
        // APK_SIZE_KEY holds the length that was downloaded, even though the file is deleted
        // afterwards.
        assertEquals(65536L, PrefsUtil.getValue(app, AppConstants.APK_SIZE_KEY, 0L));
        assertFalse(apk.exists());
        // Nothing is started on the home screen, in particular no installer.
        assertNull(startedActivity(home));
    }

    @Test
    public void backgroundDownloadRestartedWithoutItsIntentStops() {
        // The system restarts a killed sticky service with no intent.
        DownAPKByNotification down = Robolectric.buildService(DownAPKByNotification.class).create().get();
        // The service returns START_NOT_STICKY and stops itself, so a restart without work leaves
        // nothing running.
        assertEquals(Service.START_NOT_STICKY, down.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(down).isStoppedBySelf());
    }

    @Test
    public void updateByHandDownloadsAndInstalls() throws Exception {
        loginAs("test01", "abc123");
        Activity settings = open(SettingActivity.class);
        // With the server's own version unchanged, a manual check reports only the up-to-date
        // toast.
        tapSlowly(settings, R.id.rlt_current_version);
        waitUntil(() -> "已经是最新版本".equals(latestToast()));

        server.action(VersionAction.class).current.put("version", "2.1.0");
        tapSlowly(settings, R.id.rlt_current_version);
        waitUntil(() -> inDialog(R.id.custom_button) != null);
        inDialog(R.id.custom_button).performClick();
        // After the tap, the dialog's version label switches to the downloading text while the
        // download runs in the foreground of this screen.
        assertEquals("下载中", ((TextView) inDialog(R.id.tv_version)).getText().toString());
        waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = startedActivity(settings);
        // Unlike the start-up path, the finished download is handed to the package installer
        // through a VIEW intent with the apk MIME type, and the file is kept at its full 65536
        // bytes.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(65536, apk.length());
    }

    @Test
    public void menuTilesAndDrawerRowsOpenTheirScreens() throws Exception {
        loginAs("test01", "abc123");
        Activity shell = open(MainFragmentActivity.class);
        ((RadioGroup) shell.findViewById(R.id.rg_tab)).check(R.id.rb_more);
        Activity menu = open(starts(shell, MainActivity.class));

        // Pairs of tile id and the screen it must start. Each started screen is also built with
        // `open`, so a screen that fails to create fails the test here.
        Object[] tiles = {R.id.lt_book_flight, QueryHomeActivity.class, R.id.lt_web_check_in, CheckinMainActivity.class,
                R.id.lt_order_manage, FlightOrderListActivity.class, R.id.lt_scheduled_flight, DynamicHomeActivity.class,
                R.id.lt_special_ticket, SpecialTicketActivity.class, R.id.lt_luggage, LuggageReserveActivity.class,
                R.id.lt_steward_special, RecruitListActivity.class, R.id.lt_air_ticket_checking, TicketCheckActivity.class,
                R.id.lt_travel_helper, TripAssistActivity.class};
        // Tiles are tapped in order on the same menu; each `starts` call takes that tile's intent
        // before the next tap.
        for (int i = 0; i < tiles.length; i += 2) {
            click(menu, (Integer) tiles[i]);
            open(starts(menu, (Class<?>) tiles[i + 1]));
        }

        click(menu, R.id.iv_title_left);
        // The title's left button opens the drawer, whose rows are checked against this list in
        // adapter order.
        ListView drawer = (ListView) menu.findViewById(R.id.lv_drawer);
        Class<?>[] rows = {PersonalCenterActivity.class, AboutHomeActivity.class, AttentionFZAirActivity.class, ContactUsActivity.class,
                FeedbackActivity.class, BusinessOfficesActivity.class, ShareFZAirActivity.class, NewsActivity.class, SettingActivity.class};
        // The count check makes a row that is added or removed fail the test, not only a row that
        // leads to the wrong screen.
        assertEquals(rows.length, drawer.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            // Each row view is built fresh from the adapter and its inner id_item is clicked,
            // since the ListView itself has no row views off screen.
            assertTrue(drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.id_item).performClick());
            open(starts(menu, rows[i]));
        }
    }

    @Test
    public void tilesNeedingLoginAskForIt() throws Exception {
        Activity menu = open(MainActivity.class);
        // Logged out, the steward tile starts nothing at first; only the confirm button of the
        // dialog it shows leads to login.
        click(menu, R.id.lt_steward_special);
        assertNull(startedActivity(menu));
        inDialog(R.id.tv_confirm).performClick();
        starts(menu, LoginActivity.class);
        // The order tile skips the dialog and goes straight to the login screen.
        click(menu, R.id.lt_order_manage);
        starts(menu, LoginActivity.class);
    }

    @Test
    public void pushMessageShownOnceInMore() throws Exception {
        UMessage message = new UMessage();
        message.title = "航班变更";
        message.text = "FU6501 起飞时间调整为 10:30";
        // The push message is delivered before the shell exists, so the More screen must pick it
        // up when it opens.
        PushAgent.getInstance(app).deliverForTest(app, message);
        Activity shell = open(MainFragmentActivity.class);
        ((RadioGroup) shell.findViewById(R.id.rg_tab)).check(R.id.rb_more);
        ActivityController<MainActivity> more = Robolectric.buildActivity(MainActivity.class, starts(shell, MainActivity.class)).setup();
        assertEquals(message.text, ((TextView) inDialog(R.id.tv_dialog_hint_content)).getText().toString());
        // Pausing and resuming must not add a second hint dialog: the loop counts every dialog
        // ever shown with the hint text view.
        more.pause().resume();
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.tv_dialog_hint_content) != null) shown++;
        assertEquals(1, shown);
    }

    // ---- account ----

    @Test
    public void logIn() throws Exception {
        Activity login = open(LoginActivity.class);
        fill(login, R.id.et_username, "test01", R.id.et_password, "abc123");
        click(login, R.id.btn_login);
        // Login ends by finishing the login screen.
        waitUntil(login::isFinishing);
        assertEquals("登录成功！", latestToast());
        assertEquals("test01", pref("ACCOUNT"));
        // The stored TOKEN must be one the server issued for test01, not just any non-empty value.
        assertEquals("test01", server.action(UserAction.class).tokens.get(pref("TOKEN")));
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        Activity login = open(LoginActivity.class);
        click(login, R.id.tv_register);
        Activity reg = open(starts(login, RegisterConfirmActivity.class));
        // The code field is left empty at first and then filled with the code the server
        // generated.
        fillRegistration(reg, "");
        fill(reg, R.id.et_check_No, smsCode(reg, "13900139000"));
        click(reg, R.id.btn_register);
        // A successful registration finishes the screen; the new user is then read back from the
        // server with the name and password as typed.
        waitUntil(reg::isFinishing);
        JSONObject u = server.action(UserAction.class).users.get("lisi");
        assertEquals("李四", u.getString("name"));
        assertEquals("pw1234", u.getString("password"));
    }

    @Test
    public void forgotPassword() throws Exception {
        Activity login = open(LoginActivity.class);
        click(login, R.id.tv_forget_psw);
        Activity forget = open(starts(login, ForgetPasswordActivity.class));
        fill(forget, R.id.et_username, "test01", R.id.et_mobile_No, "13800138000");
        // The code is requested only after the account and mobile are filled, since the server
        // checks that they belong together (see the error test).
        fill(forget, R.id.et_check_No, smsCode(forget, "13800138000"), R.id.et_password, "new999", R.id.et_confirm_psw, "new999");
        click(forget, R.id.btn_submit);
        waitUntil(forget::isFinishing);
        // The new password replaces test01's on the server.
        assertEquals("new999", user().getString("password"));
    }

    @Test
    public void setGestureLockFromSettings() throws Exception {
        loginAs("test01", "abc123");
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        Activity settings = screen.get();
        tapSlowly(settings, R.id.rlt_gesture_lock);
        Activity set = open(starts(settings, GestureLockSetActivity.class));
        // A three-dot pattern is refused with the minimum-four-dots tip and nothing is kept.
        draw(set, 1, 2, 3);
        assertEquals("最少连接四个点，请重新输入", text(set, R.id.tv_tip));
        // The first valid pattern is held while a second drawing is asked for.
        draw(set, 1, 2, 3, 6);
        assertEquals("再次绘制解锁图案", text(set, R.id.tv_tip));
        // A different second pattern is refused, and the next drawing again has to repeat 1-2-3-6.
        draw(set, 1, 2, 3, 5);
        assertEquals("与上一次绘制不一致，请重新绘制", text(set, R.id.tv_tip));
        draw(set, 1, 2, 3, 6);
        assertTrue(set.isFinishing());
        // The stored pattern is the dot numbers joined in drawing order.
        assertEquals("1236", pref("gesture_lock"));
        // The settings screen reads the lock state when it resumes, which turns the toggle on and
        // shows the row for changing the pattern.
        screen.pause().resume();
        assertTrue(((ToggleButton) settings.findViewById(R.id.toggle_gesture_lock)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rlt_mod_gesture_lock).getVisibility());
    }

    @Test
    public void unlockWithGestureAfterTokenExpires() throws Exception {
        // The preferences are set as after a login whose token the server no longer accepts, with
        // a saved password and pattern 1236.
        PrefsUtil.putValue(app, "ACCOUNT", "test01");
        PrefsUtil.putValue(app, "TOKEN", "expired");
        PrefsUtil.putValue(app, "PASSWORD", "c2F2ZWQ=");
        PrefsUtil.putValue(app, "gesture_lock", "1236");
        Activity pwd = open(ResetPasswordActivity.class);
        fill(pwd, R.id.edit_old_password, "abc123", R.id.edit_new_password, "x1", R.id.edit_new_password_next, "x1");
        click(pwd, R.id.btn_sure);
        // Changing the password with the expired token leads to the gesture lock screen instead,
        // and the token is left as it was.
        starts(pwd, GestureLockActivity.class);
        assertEquals("expired", pref("TOKEN"));

        Activity lock = open(GestureLockActivity.class);
        draw(lock, 1, 2, 3, 5);
        // A wrong pattern reports the number of attempts left.
        assertEquals("密码错误，还可以再输入4次", text(lock, R.id.tv_tip));
        // The right one logs in with the saved password, whose key (native library) is not supplied: login screen.
        draw(lock, 1, 2, 3, 6);
        starts(lock, LoginActivity.class);
        // After the failed login with the saved password, that password is cleared from the
        // preferences.
        assertEquals("", pref("PASSWORD"));
    }

    @Test
    public void closeAndResetGestureLock() throws Exception {
        loginAs("test01", "abc123");
        PrefsUtil.putValue(app, "gesture_lock", "1236");
        Activity settings = open(SettingActivity.class);
        tapSlowly(settings, R.id.rlt_mod_gesture_lock);
        // The change-pattern row first asks for the current pattern; drawing it opens the screen
        // for setting a new one.
        Activity reset = open(starts(settings, GestureLockCerificateActivity.class));
        draw(reset, 1, 2, 3, 6);
        starts(reset, GestureLockSetActivity.class);

        tapSlowly(settings, R.id.rlt_gesture_lock);
        // With a pattern set, the lock row opens the same check screen, with a status extra that
        // turns it into a close request.
        Intent close = starts(settings, GestureLockCerificateActivity.class);
        assertEquals("STATUS_CLOSE", close.getStringExtra("status"));
        Activity verify = open(close);
        draw(verify, 1, 2, 3, 6);
        assertEquals("手势密码已关闭", latestToast());
        // Drawing the right pattern clears the stored pattern.
        assertEquals("", pref("gesture_lock"));
    }

    @Test
    public void memberCentreShowsMyInfo() throws Exception {
        loginAs("test01", "abc123");
        // The server keeps the head image address URL-encoded; the centre is expected to store it
        // decoded under USER_HEAD.
        user().put("url", URLEncoder.encode("http://127.0.0.1:18080/img/head1.png", "UTF-8"));
        Activity menu = open(MainActivity.class);
        waitUntil(() -> "1".equals(pref("VERSION")));   // the banners' reply came: the menu's one callback is free
        click(menu, R.id.iv_title_right);
        Activity centre = open(starts(menu, PersonalCenterActivity.class));
        assertEquals("张三", text(centre, R.id.tv_user_name));
        waitUntil(() -> "http://127.0.0.1:18080/img/head1.png".equals(pref("USER_HEAD")));
        assertEquals("13800138000", text(centre, R.id.tv_user_tel));
    }

    @Test
    public void memberCentreFromIconTappedBeforeBannersCome() throws Exception {
        loginAs("test01", "abc123");
        Activity menu;
        // Holding the server's monitor keeps the server from answering until the block ends.
        synchronized (server) {   // a slow network: no reply comes while the menu opens
            menu = open(MainActivity.class);
        }
        // Now the banner reply is posted but not handled, so the icon tap below happens before the
        // menu has read it.
        repliesQueued();   // the banners' reply is in, not yet handled
        click(menu, R.id.iv_title_right);
        Intent centre = starts(menu, PersonalCenterActivity.class);
        synchronized (server) {   // the details the menu passed on, before the centre's own request is answered
            // Still under the lock, the centre can only show the name and phone the menu put into
            // its intent.
            Activity shown = open(centre);
            assertEquals("张三", text(shown, R.id.tv_user_name));
            assertEquals("13800138000", text(shown, R.id.tv_user_tel));
        }
        assertEquals("1", pref("VERSION"));   // and the banners' reply was read as banners
    }

    @Test
    public void memberCentreFollowTappedBeforeMyInfoComes() throws Exception {
        loginAs("test01", "abc123");
        // Follows a flight for tomorrow through the server API, so the follow list has one entry
        // for the centre to pass on.
        call("FlightAction_attent", new JSONObject().put("org", "福州").put("dst", "北京").put("flightNo", "FU8101")
                .put("flightDate", LocalDate.now().plusDays(1).toString()));
        Activity centre;
        synchronized (server) {   // a slow network: no reply comes while the centre opens
            centre = open(PersonalCenterActivity.class);
        }
        // The centre's info reply is posted but not yet handled when the follow row is tapped.
        repliesQueued();   // the info reply is in, not yet handled
        click(centre, R.id.rr_follow);
        // The followed flights go to the next screen as a JSON string extra, with the flights
        // under "result".
        JSONObject followed = new JSONObject(starts(centre, DynamicFocusFlightActivity.class).getStringExtra("json"));
        assertEquals("FU8101", followed.getJSONArray("result").getJSONObject(0).getString("flightNo"));
        // Once the info reply is handled afterwards, the name is both shown and stored under
        // USERNAME.
        assertEquals("张三", text(centre, R.id.tv_user_name));
        assertEquals("张三", pref("USERNAME"));
    }

    @Test
    public void profileViewAndEdit() throws Exception {
        loginAs("test01", "abc123");
        Activity centre = open(PersonalCenterActivity.class);
        click(centre, R.id.rr_user_info);
        Activity info = open(starts(centre, PersonalInfomationActivity.class));
        waitUntil(() -> text(info, R.id.name).equals("张三"));
        assertEquals("身份证", text(info, R.id.tv_certificateType));

        click(info, R.id.rr_name);
        ((TextView) inDialog(R.id.et_editbox_content)).setText("李四");
        inDialog(R.id.topview_right).performClick();
        click(info, R.id.rr_idtype);
        ((AdapterView<?>) inDialog(R.id.lv_selector)).performItemClick(null, 1, 0);
        click(info, R.id.rr_idno);
        ((TextView) inDialog(R.id.et_editbox_content)).setText("E12345678");
        inDialog(R.id.topview_right).performClick();
        // Nothing reaches the server until the title's save button is tapped; all three edits are
        // then sent together.
        click(info, R.id.tv_top_end_title);
        waitUntil(() -> "保存成功".equals(latestToast()));
        JSONObject u = user();
        assertEquals("李四", u.getString("name"));
        assertEquals("PASSPORT", u.getString("idType"));
        assertEquals("E12345678", u.getString("idNo"));
    }

    @Test
    public void profilePhotoPickedAndUploaded() throws Exception {
        loginAs("test01", "abc123");
        Activity info = open(PersonalInfomationActivity.class);
        waitUntil(() -> text(info, R.id.name).equals("张三"));
        // A real 40x40 PNG on disk, because the picker result only carries the photo's path.
        File photo = new File(app.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(info, R.id.lt_user_head);
        inDialog(R.id.lt_photo_album).performClick();
        Intent pick = starts(info, PhotoSelectorActivity.class);
        // The picker's result is a list of PhotoInfo; the screen answers it by starting a crop
        // intent.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(new PhotoInfo(photo.getPath())))));
        Intent crop = startedActivity(info);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result returns the bitmap under "data". The screen then fills its private
        // headImageBase64 field, which the wait reads by reflection.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        waitUntil(() -> ReflectionHelpers.getField(info, "headImageBase64") != null);
        click(info, R.id.btn_save);
        waitUntil(() -> "保存成功".equals(latestToast()));
        // The save uploads exactly one image, and the user's address then points to an image whose
        // name starts with head1_.
        assertEquals(1, server.images.size());
        assertTrue(URLDecoder.decode(user().getString("url"), "UTF-8").startsWith("http://127.0.0.1:18080/img/head1_"));
    }

    @Test
    public void changePassword() throws Exception {
        loginAs("test01", "abc123");
        Activity centre = open(PersonalCenterActivity.class);
        click(centre, R.id.rr_pwd);
        Activity pwd = open(starts(centre, ResetPasswordActivity.class));
        // The two new passwords differ in their last character.
        fill(pwd, R.id.edit_old_password, "abc123", R.id.edit_new_password, "new123", R.id.edit_new_password_next, "new124");
        click(pwd, R.id.btn_sure);
        // The mismatch is caught on the phone: a toast and the notice line appear, and the screen
        // stays open.
        assertEquals(pwd.getString(R.string.mimabuyizhi), latestToast());
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.txt_notice).getVisibility());
        fill(pwd, R.id.edit_new_password_next, "new123");
        click(pwd, R.id.btn_sure);
        waitUntil(pwd::isFinishing);
        assertEquals(pwd.getString(R.string.reset_success), latestToast());
        // A successful change finishes the screen, starts login, clears the token and sets the new
        // password on the server.
        starts(pwd, LoginActivity.class);
        assertEquals("", pref("TOKEN"));
        assertEquals("new123", user().getString("password"));
    }

    @Test
    public void settingsLogOut() throws Exception {
        loginAs("test01", "abc123");
        Activity settings = open(SettingActivity.class);
        tapSlowly(settings, R.id.bt_exit);
        // Logging out returns to the home shell and clears both TOKEN and ACCOUNT.
        starts(settings, MainFragmentActivity.class);
        assertEquals("", pref("TOKEN"));
        assertEquals("", pref("ACCOUNT"));
        Activity again = open(SettingActivity.class);
        // A settings screen opened afterwards hides the log-out button.
        assertEquals(View.GONE, again.findViewById(R.id.bt_exit).getVisibility());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void keyboardAskedForOnAFieldStaysUp() throws Exception {
        Activity login = open(LoginActivity.class);
        EditText name = login.findViewById(R.id.et_username);
        name.requestFocus();
        // The field must have focus before the keyboard is requested on it.
        KeyboardUtil.showKeyboard(name, login);
        assertTrue(shadowOf((InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void accountErrorsAreShownAndTokenlessCallsAskToLogIn() throws Exception {
        Activity login = open(LoginActivity.class);
        fill(login, R.id.et_username, "test01");
        click(login, R.id.btn_login);
        // An empty password is refused on the phone, before any request is sent.
        assertEquals(login.getString(R.string.psw_not_null), latestToast());
        fill(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password shows the server's mismatch message and keeps the login screen open.
        waitUntil(() -> "账号密码不匹配！".equals(latestToast()));
        assertFalse(login.isFinishing());

        Activity reg = open(RegisterConfirmActivity.class);
        fill(reg, R.id.et_mobile_No, "13800138000");
        click(reg, R.id.tv_checkNo);
        // Asking for a code for test01's mobile is refused as already in use.
        waitUntil(() -> "手机号已使用！".equals(latestToast()));
        fillRegistration(reg, "000000");
        click(reg, R.id.btn_register);
        // A wrong code refuses the registration, and no user is created.
        waitUntil(() -> "验证码不匹配！".equals(latestToast()));
        assertFalse(server.action(UserAction.class).users.containsKey("lisi"));

        Activity forget = open(ForgetPasswordActivity.class);
        fill(forget, R.id.et_username, "test01", R.id.et_mobile_No, "13900139000");
        click(forget, R.id.tv_checkNo);
        // A mobile that does not belong to the account is refused when the code is requested.
        waitUntil(() -> "手机号与账号绑定的不一致".equals(latestToast()));

        // An ACCOUNT without a TOKEN makes the centre's request ask for login and start the login
        // screen.
        PrefsUtil.putValue(app, "ACCOUNT", "test01");
        Activity centre = open(PersonalCenterActivity.class);
        waitUntil(() -> "请先登录".equals(latestToast()));
        starts(centre, LoginActivity.class);
    }
}
