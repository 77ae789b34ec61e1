/*
 * Stand-in for the app's own server (the host behind R.string.host / MAIN_HOST in assets/config.properties, and
 * the hosts the app hard-codes for the error log, the BXM ads and the WeChat/Weibo user APIs). A small working
 * replacement on the JDK's HTTP server: it answers the endpoints the app calls, in the envelope the app reads
 * ({"result":{"status":{"code","msg"},"data",...}}), from the made-up books in stubs/server/data/ and from
 * per-user state kept in memory (see Store). Listens on 127.0.0.1:18080 (-Dserver.port=N); run alone with
 * java -cp <classes>:<gson.jar> server.StubServer
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    public static final int DEFAULT_PORT = 18080;
    /** status.code: 0 and the codes the app checks (21021, 29998, 70100, 81007), then the server's own errors. */
    public static final int OK = 0, BOOK_OFFLINE = 21021, SIGNED_BEFORE = 21021, SIGNED_TODAY = 29998, NOT_ENOUGH = 70100,
            PHONE_TAKEN = 81007, NOT_LOGGED_IN = 10001, BAD_PARAM = 10002, BAD_SIGN = 10003, TOO_OFTEN = 10004;
    /** Keys BaseRequestParams leaves out of its signature. */
    static final List<String> UNSIGNED = Arrays.asList("app_key", "app_token", "__flush_cache", "post_change_get");
    /** The fields of BaseRequestParams, the common set the interceptor adds. */
    static final List<String> COMMON = Arrays.asList("api_version", "__flush_cache", "islogin", "device_id", "req_time",
            "app_key", "app_secret", "user_id", "app_id", "version", "site", "version_name", "registration_id",
            "channel_id", "is_free_version");
    /** Paths without the common parameters: other hosts' APIs, images, pages. */
    static final List<String> FOREIGN = Arrays.asList("sns/", "2/users/", "adMaterialApi/", "img/", "h5", "rqd/", "files/");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StubServer running;
    public final Store store;
    private final Map<String, Api> routes = new HashMap<>();
    private HttpServer http;

    public interface Api {
        Object call(Req r) throws Exception;
    }

    /** An answer that is not JSON (a PNG, a page). */
    public static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** An error answer: the envelope with this code and message and no data. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public StubServer(Store store) {
        this.store = store;
        CommonApi.register(routes);
        BookApi.register(routes);
        UserApi.register(routes);
    }

    /** Starts the server once per process (tests and the start command call this); later calls return it. */
    public static synchronized StubServer start() {
        if (running == null) {
            running = new StubServer(new Store(Store.dataDir()));
            running.listen(Integer.getInteger("server.port", DEFAULT_PORT), true);
        }
        return running;
    }

    public static void main(String[] args) {
        running = new StubServer(new Store(Store.dataDir()));
        running.listen(Integer.getInteger("server.port", DEFAULT_PORT), false);
    }

    /** In-process (daemon) the server's threads don't keep the JVM alive; run alone they do. */
    public void listen(int port, boolean daemon) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (java.net.BindException e) {
            log("port " + port + " in use: another stub server (e.g. from another class loader) serves it");
            return;
        } catch (IOException e) {
            throw new IllegalStateException("port " + port, e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        if (daemon) {
            Thread t = new Thread(http::start); // the dispatcher thread takes this thread's daemon flag
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            http.start();
        }
        log("listening on http://127.0.0.1:" + port + "/ data " + store.dir);
    }

    public void stop() {
        if (http != null) http.stop(0);
        synchronized (StubServer.class) {
            if (running == this) running = null;
        }
    }

    static void log(String s) {
        System.out.println("[server] " + s);
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req(ex, store);
        Object out;
        int http = 200;
        Api api = routes.get(r.path);
        if (api == null && r.path.startsWith("img/")) api = CommonApi::image;
        if (api == null && r.path.startsWith("files/app-")) api = CommonApi::apk;
        try {
            if (api == null) {
                http = 404;
                out = env(404, "no such endpoint: " + r.path, null);
            } else {
                checkSign(r);
                synchronized (store) {
                    out = api.call(r);
                }
            }
        } catch (Fail f) {
            out = env(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            http = 500;
            out = env(500, String.valueOf(e), null);
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (out instanceof Raw) {
            body = ((Raw) out).body;
            type = ((Raw) out).type;
        } else {
            body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        }
        log(r.method + " " + r.path + " user=" + r.p("user_id") + " -> " + http
                + (out instanceof Raw ? " " + type : " " + new String(body, StandardCharsets.UTF_8).replaceAll("(.{300}).+", "$1...")));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** app_token is md5 of the sorted "k=v&..." (app_secret in clear, UNSIGNED keys left out), as BaseRequestParams signs. */
    void checkSign(Req r) {
        for (String f : FOREIGN) if (r.path.startsWith(f)) return;
        List<String> tokens = r.all.get("app_token");
        if (tokens == null) throw new Fail(BAD_SIGN, "缺少签名");
        String secret = store.secret();
        if (r.path.equals("yd/user/app") && tokens.contains(md5(r.p("device_id") + "#" + r.p("req_time") + "#" + secret)))
            return;
        // An @Obj object signs its own fields; a @Query beside it is unsigned, or repeats a key (its value comes first).
        for (int last = 0; last < 2; last++) {
            TreeMap<String, String> signed = new TreeMap<>();
            for (Map.Entry<String, List<String>> e : r.all.entrySet())
                if (!UNSIGNED.contains(e.getKey())) signed.put(e.getKey(), e.getValue().get(last * (e.getValue().size() - 1)));
            signed.put("app_secret", secret);
            if (signs(signed, tokens, null)) return;
            for (String extra : signed.keySet()) if (!COMMON.contains(extra) && signs(signed, tokens, extra)) return;
        }
        throw new Fail(BAD_SIGN, "签名错误");
    }

    private static boolean signs(TreeMap<String, String> signed, List<String> tokens, String without) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet())
            if (!e.getKey().equals(without)) sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        String sign = md5(sb.toString());
        for (String t : tokens) if (t.equalsIgnoreCase(sign)) return true;
        return false;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- envelope ----

    /** {"result":{"status":{"code","msg"},"data"}}: BaseResult / BaseResultBean / StatusBean. */
    public static Map<String, Object> env(int code, String msg, Object data) {
        return m("result", m("status", m("code", code, "msg", msg), "data", data));
    }

    public static Map<String, Object> ok(Object data) {
        return env(OK, "成功", data);
    }

    /** One page of a list with the paging fields of BaseResultBean (page/num from the request). */
    public static Map<String, Object> page(Req r, List<?> all, int defNum) {
        int num = Math.max(1, r.i("num", defNum)), page = Math.max(1, r.i("page", 1));
        Map<String, Object> out = ok(slice(all, page, num));
        @SuppressWarnings("unchecked") Map<String, Object> res = (Map<String, Object>) out.get("result");
        res.put("cur_page", page);
        res.put("num", num);
        res.put("total_num", String.valueOf(all.size()));
        res.put("total_page", pages(all.size(), num));
        return out;
    }

    static int pages(int size, int num) {
        return Math.max(1, (size + num - 1) / num);
    }

    static <T> List<T> slice(List<T> all, int page, int num) {
        int from = Math.min(all.size(), (page - 1) * num);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + num)));
    }

    public static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /**
     * A plain placeholder PNG in one colour whose hue follows the number in the name: its last digit steps a tenth of
     * the circle and its hundreds turn it on, so neighbouring books (1001, 1002) and categories (101, 201) tell apart.
     */
    static Raw png(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        String digits = name.replaceAll("\\D", "");
        long n = digits.isEmpty() || digits.length() > 9 ? name.hashCode() : Long.parseLong(digits);
        int rgb = Color.HSBtoRGB((float) ((n % 10 / 10.0 + n / 100 * 0.37) % 1), 0.45f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return new Raw("image/png", bos.toByteArray());
    }

    /** One request: path without the leading '/', query and form fields merged (a key may repeat). */
    public static class Req {
        public final String path, method, host;
        final Map<String, List<String>> all = new LinkedHashMap<>();
        final Store store;

        Req(HttpExchange ex, Store store) throws IOException {
            this.store = store;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : h;
            parse(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (bos.size() > 0 && (ct == null || ct.contains("form")))
                    parse(new String(bos.toByteArray(), StandardCharsets.UTF_8));
            }
        }

        private void parse(String q) throws IOException {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
                all.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        /** The first value of a parameter, "" when absent. */
        public String p(String k) {
            List<String> v = all.get(k);
            return v == null ? "" : v.get(0);
        }

        public int i(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** An absolute URL on this server. */
        public String url(String rel) {
            return "http://" + host + "/" + rel;
        }

        /** The calling user (device or phone account), made on first sight of its id. */
        public Store.User user() {
            return store.user(p("user_id"), p("device_id"));
        }

        /** The calling user, who must have logged in with a phone. */
        public Store.User login() {
            Store.User u = user();
            if (u.phone == null) throw new Fail(NOT_LOGGED_IN, "请先登录");
            return u;
        }

        public String need(String k) {
            String v = p(k).trim();
            if (v.isEmpty()) throw new Fail(BAD_PARAM, "缺少参数" + k);
            return v;
        }
    }
}
