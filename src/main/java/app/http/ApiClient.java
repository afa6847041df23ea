/*
 * Sends JSON requests by HTTP POST on a shared background thread pool and hands each parsed reply
 * or error back on the main thread. A single lazily created instance holds the application
 * context, which it uses to read the server base URL and the stored token. post adds the stored
 * token and a device id to the params when they are absent, encodes the body as UTF-8 and queues a
 * task. That task calls send, which writes the body and reads the whole reply, then posts
 * onSuccess or onFailure through a main-looper handler.
 */
package app.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eking.sdk.DeviceUtil;
import com.lidroid.xutils.exception.HttpException;

import net.brinetia.fzair.R;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.PrefsUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 接口请求客户端：把请求 JSON POST 到 server_url + 接口名，附带 token 与 imei，结果回到主线程
 */
public class ApiClient {

    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static ApiClient instance;
    /**
     * A cached pool runs each post on an idle worker or a new thread, so replies can arrive in any
     * order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Context context;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread called post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ApiClient(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public void setToken(String token) {
        // Stored under TOKEN; every later post reads it back from there.
        PrefsUtil.putValue(context, "TOKEN", token);
    }

    public void post(final ResponseCallback callback, String action, JSONObject params) {
        // Plain concatenation adds no separator, so server_url must already end with whatever the
        // action path needs before it.
        final String url = context.getString(R.string.server_url) + action;
        String token = (String) PrefsUtil.getValue(context, "TOKEN", "");
        // An empty stored token is not sent, and a token already in params wins over the stored
        // one. The caller's params object is changed in place.
        if (!token.isEmpty() && !params.has("token")) {
            JsonUtil.putString(params, "token", token);
        }
        if (!params.has("imei")) {
            JsonUtil.putString(params, "imei", DeviceUtil.getDeviceId(context));
        }
        // Encoded on the caller's thread, so later changes to params do not affect this request.
        final byte[] body = params.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure lands in the catch below: a connection error, an error status
                    // (getInputStream throws for these), or a reply that is not a JSON object.
                    final JSONObject result = new JSONObject(send(url, body));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The exception is wrapped, and msg is its message, which may be null.
                            callback.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private static String send(String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Waits up to 15 s to connect and up to 30 s for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the reply in 8 KB chunks until read signals end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Decodes the whole reply as UTF-8, whatever charset the response declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on both success and failure and releases the connection.
            connection.disconnect();
        }
    }
}
