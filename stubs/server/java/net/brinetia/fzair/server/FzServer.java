// Stands in for the airline's back end, which can't be had: answers the app's actions on
// 127.0.0.1:18080 from in-memory state seeded from stubs/server/data, and serves images, pages
// and the apk download.
package net.brinetia.fzair.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class FzServer {
    public static final String URL = "http://127.0.0.1:18080/";
    private static FzServer instance;
    private final Map<Class<?>, Object> actions = new HashMap<>();
    /** Images the actions store (uploaded avatars...), served under /img/<name>. */
    public final Map<String, byte[]> images = new HashMap<>();

    public static synchronized FzServer start() throws IOException {
        if (instance == null) {
            FzServer s = new FzServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
            http.createContext("/", s::handleAction);
            http.createContext("/img/", s::handleImage);
            http.createContext("/page/", s::handlePage);
            http.createContext("/download/", s::handleDownload);
            http.createContext("/h5-static/rule.html", s::handleRule);
            http.createContext("/FOC.jsp", s::handleRecruitNotice);
            http.start();
            instance = s;
        }
        return instance;
    }

    public static FzServer get() {
        return instance;
    }

    /** Drops all state; each action re-seeds from the data files when next used. */
    public synchronized void reset() {
        actions.clear();
        images.clear();
    }

    public synchronized <T> T action(Class<T> type) {
        Object a = actions.get(type);
        if (a == null) {
            try {
                a = type.getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            actions.put(type, a);
        }
        return type.cast(a);
    }

    private void handleAction(HttpExchange x) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject reply;
        synchronized (this) {
            reply = dispatch(x.getRequestURI().getPath().substring(1), body);
        }
        send(x, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject dispatch(String path, String body) {
        Class<?> type;
        Method method;
        try {
            int u = path.indexOf('_');
            type = Class.forName(FzServer.class.getPackage().getName() + "." + path.substring(0, u));
            method = type.getMethod(path.substring(u + 1), Call.class);
            if (method.getReturnType() != JSONObject.class) throw new NoSuchMethodException(path);
        } catch (Exception e) {
            return error("NON_ACTION", "");
        }
        try {
            JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            return (JSONObject) method.invoke(action(type), new Call(this, req));
        } catch (Exception e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            if (t instanceof ApiError) return error(((ApiError) t).code, t.getMessage());
            t.printStackTrace();
            return error("SYSTEM_ERROR", String.valueOf(t));
        }
    }

    private static JSONObject error(String code, String msg) {
        return new JSONObject(Map.of("success", "false", "errorCode", code, "errorMsg", msg == null ? "" : msg));
    }

    private void handleImage(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getPath().substring(5);
        byte[] stored;
        synchronized (this) {
            stored = images.get(name);
        }
        if (stored != null) send(x, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", stored);
        else send(x, 200, "image/png", png(320, 160, 0x404040 | (name.hashCode() & 0xBFBFBF)));
    }

    /** A solid-colour PNG placeholder. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * w];
            for (int i = 0; i < w; i++) {
                row[1 + 3 * i] = (byte) (rgb >> 16);
                row[2 + 3 * i] = (byte) (rgb >> 8);
                row[3 + 3 * i] = (byte) rgb;
            }
            for (int j = 0; j < h; j++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Web pages the app opens (news, notices, banner links) from data/pages.json. */
    private void handlePage(HttpExchange x) throws IOException {
        JSONObject page = Data.json("pages.json").optJSONObject(x.getRequestURI().getPath().substring(6));
        if (page == null) send(x, 404, "text/plain", new byte[0]);
        else page(x, page.optString("title"), page.optString("body"));
    }

    /** The fare-rule page: each passenger type's refund and change fee of the fare in ?segments= (FlightAction.rule). */
    private void handleRule(HttpExchange x) throws IOException {
        String query = String.valueOf(x.getRequestURI().getRawQuery());
        JSONObject fare;
        try {
            fare = new JSONObject(URLDecoder.decode(query.replaceAll("(^|.*&)segments=([^&]*).*", "$2"), StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(x, 404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder body = new StringBuilder();
        String[][] types = {{"成人", "adultFarePrice"}, {"儿童", "childFare"}, {"婴儿", "infantFare"}};
        for (String[] t : types) {
            double price = fare.optDouble(t[1], 0);
            if (price > 0) body.append("<p>").append(t[0]).append("票价").append(Math.round(price)).append("元：")
                    .append(FlightAction.rule(fare.optString("cabinCode"), price)).append("</p>");
        }
        page(x, "退改签规则", body.toString());
    }

    /** A campaign's recruitment notice, from data/recruit.json by the city code of the path (/FOC.jsp). */
    private void handleRecruitNotice(HttpExchange x) throws IOException {
        String city = x.getRequestURI().getPath().replaceAll("^/|\\.jsp$", "");
        JSONArray campaigns = Data.array("recruit.json");
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject r = campaigns.optJSONObject(i);
            if (!r.optString("cityCode").equals(city)) continue;
            page(x, r.optString("title"), "<p>报名时间：" + r.optString("startTime") + " 至 " + r.optString("resumEndTime")
                    + "</p><p>" + r.optString("notice") + "</p>");
            return;
        }
        send(x, 404, "text/plain", new byte[0]);
    }

    private static void page(HttpExchange x, String title, String body) throws IOException {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        send(x, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The app update download: a generated payload for fzair.apk. */
    private void handleDownload(HttpExchange x) throws IOException {
        if (!x.getRequestURI().getPath().equals("/download/fzair.apk")) {
            send(x, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] apk = new byte[64 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + (i >> 8));
        send(x, 200, "application/vnd.android.package-archive", apk);
    }

    private static void send(HttpExchange x, int status, String contentType, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", contentType);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
