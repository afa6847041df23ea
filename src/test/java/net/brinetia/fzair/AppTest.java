package net.brinetia.fzair;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.brinetia.fzair.server.FzServer;
import net.brinetia.fzair.util.PrefsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.http.ApiClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the replacement server, clean prefs, and the phone's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected FzServer server;

    @Before
    public void startServer() throws Exception {
        server = FzServer.start();
        server.reset();
        // Each test has a new Application: the client singleton must not keep the last one's.
        java.lang.reflect.Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        // Clears prefs so ACCOUNT, PASSWORD and gesture_lock left by earlier tests cannot affect
        // this one.
        PrefsUtil.clear(RuntimeEnvironment.getApplication());
        // The phone's user grants what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.CALL_PHONE");
        // A phone always has a device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Runs the main looper until the condition holds (replies arrive from the client's threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // Ten-second deadline; the condition is checked after every idle, so it holds as soon as
        // the reply's callback has run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Replies are posted to the main looper, which Robolectric runs only when it is idled
            // here.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Fails the test once the deadline passes without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Sends one request through the app's client, as the screens do, and waits for the reply. */
    protected static JSONObject call(String action, JSONObject json) {
        // One-element array, so the anonymous callback can store the reply.
        final JSONObject[] reply = new JSONObject[1];
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).post(new app.http.ResponseCallback() {
            public void onLoading(long total, long current, boolean isUploading) {
            }

            public void onSuccess(JSONObject response) {
                reply[0] = response;
            }

            // Failures are ignored, so a failed request shows up as the ten-second timeout, not as
            // an error.
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
            }
        }, action, json);
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    /** Logs in through the app's client, as LoginActivity does, and keeps the token. */
    protected void loginAs(String userName, String password) throws Exception {
        JSONObject reply = call("UserAction_login", new JSONObject().put("userName", userName).put("password", password));
        // Throws JSONException, failing the test, if the reply has no "result"; ACCOUNT is saved
        // as a real login would save it.
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).setToken(reply.getString("result"));
        PrefsUtil.putValue(RuntimeEnvironment.getApplication(), "ACCOUNT", userName);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The view must be visible and enabled, as for a real tap.
        assertTrue("not shown or disabled: " + activity.getResources().getResourceEntryName(id),
                view.isShown() && view.isEnabled());
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Intent startedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AdapterView<?> list(Activity a, int id) {
        View v = a.findViewById(id);
        // A pull-to-refresh wrapper is unwrapped to the list inside it.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (AdapterView<?>) v;
    }

    /** Rows shown, the pull-to-refresh header and footer left out; -1 before the list has an adapter. */
    protected static int rows(Activity a, int id) {
        AdapterView<?> l = list(a, id);
        if (l.getAdapter() == null) return -1;
        // Header and footer views count in the adapter: 5 items with one pull header give 6 - 1 =
        // 5.
        return l.getAdapter().getCount() - (l instanceof ListView ? ((ListView) l).getHeaderViewsCount() + ((ListView) l).getFooterViewsCount() : 0);
    }

    /** The page the web view was given, as the server answers it. */
    protected static String page(WebView view) throws IOException {
        // Opens the loaded URL again, so the text comes fresh from the server rather than from the
        // web view.
        return new String(new URL(shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
