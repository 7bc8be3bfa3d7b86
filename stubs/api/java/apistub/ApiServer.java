/*
 * Stand-in for the app's API server (TDRAlert.API_SERVER, http://api-server.example/): it is not the
 * app's code and not the real server. It runs in the test JVM and answers the app's 16 *.php calls
 * and its img/... requests from the JSON files in stubs/api/data and its per-user state.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The API server stand-in. {@link #start()} binds a free port of the loopback address and points
 * the JVM's {@code http.proxyHost} / {@code http.proxyPort} at it, so the app's
 * {@code http://api-server.example/...} requests (and Volley's image requests) arrive here as proxy
 * requests with the absolute URI.
 *
 * Users get ids "U000001", "U000002", ... Parks are the ParkType ints (1 TDL, 2 TDS). Times of the
 * day in the lists are computed relative to the clock, so a run at any hour shows running items.
 */
public class ApiServer {

    /** Host of the app's API server */
    static final String HOST = "api-server.example";
    /** Base URL of the app's API server */
    static final String BASE = "http://" + HOST + "/";

    private static final String DATA_DIR = "stubs/api/data";
    private static final String STRINGS_XML = "src/main/res/values/strings.xml";

    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    // PushDiv values
    private static final int DIV_ATTRACTION = 1;
    private static final int DIV_GREETING = 2;
    private static final int DIV_SHOW = 3;
    private static final int DIV_RESTAURANT = 4;
    private static final int DIV_SHOP = 5;

    // PushIndividual values
    private static final int PUSH_OFF = 1;
    private static final int PUSH_MASTER_OFF = 2;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject defs;
    private final JSONObject strings;
    private final JSONObject parkInfo;
    private final JSONObject waits;
    private final String encAlg;
    private final String encKey;
    private final Map<String, ApiUser> users = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger userSeq = new AtomicInteger();

    private ApiServer() throws IOException {
        try {
            defs = readJson("definitions.json");
            strings = readJson("strings.json");
            parkInfo = readJson("parkinfo.json");
            waits = readJson("waittimes.json");
        } catch (JSONException e) {
            throw new IOException("bad data file: " + e.getMessage(), e);
        }
        Map<String, String> cipher = readAppStrings("enc_alg", "enc_key");
        encAlg = cipher.get("enc_alg");
        encKey = cipher.get("enc_key");

        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    //region <Public method>

    /**
     * Starts a stand-in on a free port and points the JVM's HTTP proxy at it.
     * @return [ApiServer] 起動したサーバー
     * @throws IOException データファイルが読めない、またはポートが取れない場合
     */
    public static ApiServer start() throws IOException {
        ApiServer s = new ApiServer();
        s.server.start();
        System.setProperty("http.proxyHost", s.server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    /**
     * @return [int] 待ち受けポート
     */
    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Stops the server and removes the proxy properties if they still point at it.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * @param userId ユーザーID
     * @return [ApiUser] そのユーザーの状態（未登録ならnull）
     */
    public ApiUser user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    /**
     * @return [List(String)] 受けたリクエストの "path?query"（先頭の / なし）、受けた順
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    //endregion

    //region <HTTP>

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            requests.add(path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));

            String host = uri.getHost();
            if (host != null && !HOST.equalsIgnoreCase(host)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", PlaceholderImage.png(path));
                return;
            }
            JSONObject answer = answer(path, query(uri.getRawQuery()));
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = answer.toString();
            if (path.equals("past_waittime.php")) {
                body = encrypt(asciiOnly(body));
            }
            send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** the answer of one API call, or null for an unknown path */
    private JSONObject answer(String path, Map<String, String> q) throws JSONException {
        if (path.equals("inituser.php")) {
            return initUser(q);
        }
        if (!path.endsWith(".php")) {
            return null;
        }
        ApiUser u = users.get(q.getOrDefault("user_id", ""));
        int park = park(q);
        switch (path) {
            case "pushtoken.php":
            case "setpush_individual.php":
            case "mapmarker.php":
            case "setpush_official.php":
            case "change_language.php":
            case "today_waittime.php":
            case "past_waittime.php":
                if (u == null) {
                    return ng("user", null);
                }
                break;
            case "attraction.php":
            case "show.php":
            case "greeting.php":
            case "restaurant.php":
            case "shop.php":
            case "parkinfo.php":
                // The app asks for the lists of its first tab before inituser.php has answered:
                // with no user id yet the lists come with the default settings.
                if (u == null && q.getOrDefault("user_id", "").isEmpty()) {
                    JSONObject d = defs.getJSONObject("defaults");
                    u = new ApiUser("", defs.getString("default_language"), d.getInt("pushflag"), d.getInt("official_push"));
                }
                // fall through
            case "setuserpush.php":
            case "others.php":
                if (u == null) {
                    return ng("user", null);
                }
                if (park < 0) {
                    return ng("park", u);
                }
                break;
            default:
                return null;
        }
        switch (path) {
            case "pushtoken.php":
                return pushToken(q, u);
            case "setuserpush.php":
                return setUserPush(q, u, park);
            case "attraction.php":
                return attraction(u, park);
            case "show.php":
                return show(u, park);
            case "greeting.php":
                return greeting(u, park);
            case "restaurant.php":
                return restaurant(u, park);
            case "shop.php":
                return shop(u, park);
            case "setpush_individual.php":
                return setPushIndividual(q, u);
            case "others.php":
                return others(u, park);
            case "mapmarker.php":
                return mapMarker(u);
            case "parkinfo.php":
                return officialParkInfo(u, park);
            case "setpush_official.php":
                return setPushOfficial(q, u);
            case "change_language.php":
                return changeLanguage(q, u);
            case "today_waittime.php":
                return todayWaittime(q, u);
            default:
                return pastWaittime(q, u);
        }
    }

    //endregion

    //region <API calls>

    /**
     * inituser.php: an empty or unknown user_id gets a new user (the app saves whatever id comes
     * back, and an "ng" here would leave it stuck with the old id on every start).
     */
    private JSONObject initUser(Map<String, String> q) throws JSONException {
        ApiUser u = users.get(q.getOrDefault("user_id", ""));
        String lang = languageOf(q.getOrDefault("device_locale", ""));
        if (u == null) {
            String id = String.format("U%06d", userSeq.incrementAndGet());
            JSONObject d = defs.getJSONObject("defaults");
            u = new ApiUser(id, lang != null ? lang : defs.getString("default_language"),
                    d.getInt("pushflag"), d.getInt("official_push"));
            users.put(id, u);
        } else if (lang != null) {
            u.setLanguage(lang);
        }
        u.setDeviceModel(q.getOrDefault("device_model", ""));
        lang = u.language();

        JSONObject ret = ok();
        ret.put("user_id", u.id());

        JSONArray areas = new JSONArray();
        for (JSONObject a : list("areas")) {
            JSONObject o = new JSONObject();
            o.put("area_id", a.getString("id"));
            o.put("name", text(a, "name", lang));
            o.put("odr", a.getInt("odr"));
            o.put("park", a.getInt("park"));
            JSONArray atrcs = new JSONArray();
            for (JSONObject t : list("attractions")) {
                if (!t.getString("area").equals(a.getString("id"))) {
                    continue;
                }
                JSONObject d = new JSONObject();
                d.put("atrc_id", t.getString("id"));
                d.put("park", t.getInt("park"));
                d.put("area_id", t.getString("area"));
                d.put("name", text(t, "name", lang));
                d.put("odr", t.getInt("odr"));
                d.put("page_url", pageUrl("attraction", t.getString("id")));
                d.put("fpflag", t.getInt("fp") == 1);
                atrcs.put(d);
            }
            o.put("atrc", atrcs);
            areas.put(o);
        }
        ret.put("area", areas);

        JSONArray greets = new JSONArray();
        for (JSONObject g : list("greetings")) {
            JSONObject o = new JSONObject();
            o.put("greet_id", g.getString("id"));
            o.put("park", g.getInt("park"));
            o.put("name", text(g, "name", lang));
            o.put("odr", g.getInt("odr"));
            o.put("page_url", pageUrl("greeting", g.getString("id")));
            greets.put(o);
        }
        ret.put("greet", greets);

        JSONArray shows = new JSONArray();
        for (JSONObject s : list("shows")) {
            JSONObject o = new JSONObject();
            o.put("show_id", s.getString("id"));
            o.put("park", s.getInt("park"));
            o.put("name", text(s, "name", lang));
            o.put("odr", s.getInt("odr"));
            o.put("page_url", pageUrl("show", s.getString("id")));
            o.put("location", text(s, "location", lang));
            o.put("newflag", s.getInt("newflag"));
            o.put("performing_time", s.getInt("performing_time"));
            o.put("atmosphere", s.getInt("atmosphere"));
            shows.put(o);
        }
        ret.put("show", shows);

        JSONArray restaurants = new JSONArray();
        for (JSONObject r : list("restaurants")) {
            JSONObject o = new JSONObject();
            o.put("restaurant_id", r.getString("id"));
            o.put("park", r.getInt("park"));
            o.put("name", text(r, "name", lang));
            o.put("area_id", r.getString("area"));
            o.put("page_url", pageUrl("restaurant", r.getString("id")));
            o.put("menu", text(r, "menu", lang));
            o.put("prioritysheet", r.getInt("prioritysheet"));
            o.put("alchol", r.getInt("alchol"));
            o.put("kids", r.getInt("kids"));
            o.put("type", r.getInt("type"));
            o.put("sheetcount", r.getInt("sheetcount"));
            o.put("reserve_url", r.getInt("prioritysheet") == 1
                    ? BASE + "reserve/" + r.getString("id") + ".html?date=YYYYMMDD" : "");
            restaurants.put(o);
        }
        ret.put("restaurant", restaurants);

        JSONArray shops = new JSONArray();
        for (JSONObject s : list("shops")) {
            JSONObject o = new JSONObject();
            o.put("shop_id", s.getString("id"));
            o.put("park", s.getInt("park"));
            o.put("name", text(s, "name", lang));
            o.put("area_id", s.getString("area"));
            o.put("page_url", pageUrl("shop", s.getString("id")));
            o.put("menu", text(s, "menu", lang));
            for (String flag : new String[] {"medal", "degitalprint", "originalgoods", "memorialphoto", "delivery"}) {
                o.put(flag, s.getInt(flag));
            }
            shops.put(o);
        }
        ret.put("shop", shops);

        JSONArray spots = new JSONArray();
        for (JSONObject s : list("spots")) {
            JSONObject o = new JSONObject();
            o.put("category", s.getInt("category"));
            o.put("name", text(s, "name", lang));
            spots.put(o);
        }
        ret.put("spot", spots);

        ret.put("language", defs.getJSONArray("languages"));

        JSONArray prs = new JSONArray();
        for (JSONObject p : list("pr")) {
            JSONObject o = new JSONObject();
            o.put("name", p.getString("name"));
            o.put("title", text(p, "title", lang));
            o.put("url", p.getString("url"));
            prs.put(o);
        }
        ret.put("pr", prs);

        JSONObject status = defs.getJSONObject("run_status");
        ret.put("atrc_run_status", statusList(status, "atrc", lang));
        ret.put("fp_status", statusList(status, "fp", lang));
        ret.put("greet_run_status", statusList(status, "greet", lang));
        ret.put("show_run_status", statusList(status, "show", lang));
        ret.put("restaurant_run_status", statusList(status, "restaurant", lang));
        ret.put("shop_run_status", statusList(status, "shop", lang));

        ret.put("restaurant_reserve_url", defs.getString("restaurant_reserve_url"));

        ret.put("language_id", lang);
        JSONObject table = strings.getJSONObject(lang);
        JSONArray strs = new JSONArray();
        for (String key : new TreeSet<>(keys(table))) {
            if (key.startsWith("_")) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("key", key);
            o.put("str", table.getString(key));
            strs.put(o);
        }
        ret.put("strings", strs);
        return ret;
    }

    private JSONObject pushToken(Map<String, String> q, ApiUser u) throws JSONException {
        String token = q.getOrDefault("token", "");
        if (token.isEmpty()) {
            return ng("param", u);
        }
        u.setPushToken(token, q.getOrDefault("platform", ""));
        return ok();
    }

    private JSONObject setUserPush(Map<String, String> q, ApiUser u, int park) throws JSONException {
        Integer push = intParam(q, "push");
        if (push == null) {
            return ng("param", u);
        }
        u.setPushflag(park, push);
        JSONObject ret = ok();
        ret.put("pushflag", push);
        return ret;
    }

    private JSONObject attraction(ApiUser u, int park) throws JSONException {
        Clock c = new Clock();
        JSONArray win = defs.getJSONArray("run_window");
        JSONArray items = new JSONArray();
        for (JSONObject a : list("attractions")) {
            if (a.getInt("park") != park) {
                continue;
            }
            String id = a.getString("id");
            int run = a.getInt("run");
            int fp = (a.getInt("fp") == 1) ? a.optInt("fp_status", 0) : 0;
            JSONObject o = new JSONObject();
            o.put("atrc_id", id);
            o.put("run_status", run);
            o.put("run_start", run == -2 ? "" : c.hm(win.getInt(0)));
            o.put("run_end", run == -2 ? "" : c.hm(win.getInt(1)));
            o.put("fp_status", fp);
            o.put("fp_start", fp == 1 ? c.hm(a.getInt("fp_in")) : "");
            o.put("fp_end", fp == 1 ? c.hm(a.getInt("fp_in") + 60) : "");
            o.put("wait_time", a.getInt("wait"));
            o.put("update", c.update());
            o.put("userpush", userpush(u, park, DIV_ATTRACTION, id));
            items.put(o);
        }
        JSONObject ret = ok();
        ret.put("atrc", items);
        return ret;
    }

    private JSONObject show(ApiUser u, int park) throws JSONException {
        Clock c = new Clock();
        JSONArray items = new JSONArray();
        for (JSONObject s : list("shows")) {
            if (s.getInt("park") != park) {
                continue;
            }
            String id = s.getString("id");
            JSONArray times = s.getJSONArray("times");
            List<Integer> cancelled = ints(s.getJSONArray("cancelled"));
            JSONArray schedule = new JSONArray();
            for (int i = 0; i < times.length(); i++) {
                // a show time is one start offset ("HH:mm" start, empty end); an atmosphere
                // time is a [start, end] range
                JSONArray range = times.optJSONArray(i);
                int start = range != null ? range.getInt(0) : times.getInt(i);
                int end = range != null ? range.getInt(1) : start + s.getInt("performing_time");
                int status = slotStatus(cancelled.contains(i), start, end, c, 3, 1);
                JSONObject t = new JSONObject();
                t.put("run_status", status);
                t.put("run_start", c.hm(start));
                t.put("run_end", range != null ? c.hm(end) : "");
                schedule.put(t);
            }
            JSONObject o = new JSONObject();
            o.put("show_id", id);
            o.put("update", c.update());
            o.put("userpush", userpush(u, park, DIV_SHOW, id));
            o.put("schedule", schedule);
            items.put(o);
        }
        JSONObject ret = ok();
        ret.put("show", items);
        return ret;
    }

    private JSONObject greeting(ApiUser u, int park) throws JSONException {
        Clock c = new Clock();
        JSONArray items = new JSONArray();
        for (JSONObject g : list("greetings")) {
            if (g.getInt("park") != park) {
                continue;
            }
            String id = g.getString("id");
            JSONArray times = g.getJSONArray("times");
            List<Integer> cancelled = ints(g.getJSONArray("cancelled"));
            JSONArray schedule = new JSONArray();
            boolean open = false;
            for (int i = 0; i < times.length(); i++) {
                int start = times.getJSONArray(i).getInt(0);
                int end = times.getJSONArray(i).getInt(1);
                int status = slotStatus(cancelled.contains(i), start, end, c, 1, 3);
                open |= status == 1;
                JSONObject t = new JSONObject();
                t.put("run_status", status);
                t.put("run_start", c.hm(start));
                t.put("run_end", c.hm(end));
                schedule.put(t);
            }
            JSONObject o = new JSONObject();
            o.put("greet_id", id);
            // the wait is only known while a time slot is open
            o.put("wait_time", open ? g.getInt("wait") : -1);
            o.put("update", c.update());
            o.put("userpush", userpush(u, park, DIV_GREETING, id));
            o.put("schedule", schedule);
            items.put(o);
        }
        JSONObject ret = ok();
        ret.put("greet", items);
        return ret;
    }

    /**
     * Status of one show or greeting time: -1 cancelled, 2 over, else the given status for now
     * within the time or for a time still to come.
     */
    private static int slotStatus(boolean cancelled, int start, int end, Clock c, int during, int before) {
        if (cancelled) {
            return -1;
        }
        if (end <= c.nowOffset) {
            return 2;
        }
        return start <= c.nowOffset ? during : before;
    }

    private JSONObject restaurant(ApiUser u, int park) throws JSONException {
        return facilities(u, park, "restaurants", "restaurant", DIV_RESTAURANT, true);
    }

    private JSONObject shop(ApiUser u, int park) throws JSONException {
        return facilities(u, park, "shops", "shop", DIV_SHOP, false);
    }

    /** restaurants or shops of the park: open through the run window, with a wait if asked */
    private JSONObject facilities(ApiUser u, int park, String data, String key, int div, boolean withWait)
            throws JSONException {
        Clock c = new Clock();
        JSONArray win = defs.getJSONArray("run_window");
        JSONArray items = new JSONArray();
        for (JSONObject r : list(data)) {
            if (r.getInt("park") != park) {
                continue;
            }
            String id = r.getString("id");
            boolean open = r.getInt("run") == 1;
            JSONObject o = new JSONObject();
            o.put(key + "_id", id);
            o.put("run_status", r.getInt("run"));
            o.put("run_start", open ? c.hm(win.getInt(0)) : "");
            o.put("run_end", open ? c.hm(win.getInt(1)) : "");
            if (withWait) {
                o.put("wait_time", open ? r.getInt("wait") : -1);
            }
            o.put("update", c.update());
            o.put("userpush", userpush(u, park, div, id));
            items.put(o);
        }
        JSONObject ret = ok();
        ret.put(key, items);
        return ret;
    }

    private JSONObject setPushIndividual(Map<String, String> q, ApiUser u) throws JSONException {
        Integer div = intParam(q, "push_div");
        Integer status = intParam(q, "status");
        String id = q.getOrDefault("div_id", "");
        if (div == null || status == null || status < 0 || status > 1) {
            return ng("param", u);
        }
        String listName = divList(div);
        if (listName == null || find(listName, id) == null) {
            return ng("id", u);
        }
        u.setIndividual(div, id, status);
        JSONObject ret = ok();
        ret.put("push_div", div);
        ret.put("div_id", id);
        ret.put("status", status);
        return ret;
    }

    private JSONObject others(ApiUser u, int park) throws JSONException {
        JSONObject ret = ok();
        ret.put("pushflag", u.pushflag(park));
        ret.put("official_push", u.officialPush());
        ret.put("official_url", defs.getString("official_url"));
        return ret;
    }

    private JSONObject mapMarker(ApiUser u) throws JSONException {
        String lang = u.language();
        JSONArray markers = new JSONArray();
        // items: one marker each, tied by div_id
        String[][] kinds = {
            {"attractions", "1", "attraction"},
            {"shows", "2", "show"},
            {"greetings", "3", "greeting"},
            {"restaurants", "4", "restaurant"},
            {"shops", "5", "shop"},
        };
        for (String[] kind : kinds) {
            for (JSONObject it : list(kind[0])) {
                String id = it.getString("id");
                String snippet = "";
                if (it.has("area")) {
                    snippet = text(find("areas", it.getString("area")), "name", lang);
                } else if (it.has("location")) {
                    snippet = text(it, "location", lang);
                }
                JSONArray pos = it.getJSONArray("pos");
                JSONObject o = new JSONObject();
                o.put("category", Integer.parseInt(kind[1]));
                o.put("park", it.getInt("park"));
                o.put("name", text(it, "name", lang));
                o.put("snippet", snippet);
                o.put("div_id", id);
                o.put("page_url", pageUrl(kind[2], id));
                o.put("img_url", BASE + "img/thumbnail/" + kind[2] + "/thumbnail_" + id + "@2x.jpg");
                o.put("latitude", pos.getDouble(0));
                o.put("longitude", pos.getDouble(1));
                markers.put(o);
            }
        }
        // other spots (restrooms, first aid): not tied to an item
        int n = 0;
        for (JSONObject m : list("markers")) {
            JSONArray pos = m.getJSONArray("pos");
            String img = m.getString("img");
            JSONObject o = new JSONObject();
            o.put("category", m.getInt("category"));
            o.put("park", m.getInt("park"));
            o.put("name", text(m, "name", lang));
            o.put("snippet", text(m, "snippet", lang));
            o.put("div_id", "");
            o.put("page_url", pageUrl("spot", "spot" + (++n)));
            o.put("img_url", img.isEmpty() ? "" : BASE + "img/map/" + img + "@2x.jpg");
            o.put("latitude", pos.getDouble(0));
            o.put("longitude", pos.getDouble(1));
            markers.put(o);
        }
        JSONObject ret = ok();
        ret.put("marker", markers);
        return ret;
    }

    private JSONObject officialParkInfo(ApiUser u, int park) throws JSONException {
        String lang = u.language();
        JSONObject p = parkInfo.getJSONObject("parks").getJSONObject(String.valueOf(park));
        LocalDate today = LocalDate.now();
        String base = BASE + "park/" + park + "/";

        JSONObject todayObj = new JSONObject();
        todayObj.put("day", today.format(DAY));
        todayObj.put("start_time", p.getString("open"));
        todayObj.put("end_time", p.getString("close"));
        todayObj.put("more_url", base + "today.html");
        todayObj.put("stop_url", base + "closed.html");

        JSONArray events = new JSONArray();
        for (JSONObject e : objects(p.getJSONArray("events"))) {
            JSONObject o = new JSONObject();
            o.put("title", text(e, "title", lang));
            o.put("img_url", BASE + "img/event/" + e.getString("img") + "@2x.jpg");
            o.put("page_url", base + "event/" + e.getString("page") + ".html");
            events.put(o);
        }
        JSONObject event = new JSONObject();
        event.put("list", events);
        event.put("more_url", base + "event/index.html");

        JSONArray blogs = new JSONArray();
        for (JSONObject b : objects(p.getJSONArray("blog"))) {
            JSONObject o = new JSONObject();
            o.put("entry_date", today.minusDays(b.getInt("days_ago")).format(DAY));
            o.put("title", text(b, "title", lang));
            o.put("img_url", BASE + "img/blog/" + b.getString("img") + "@2x.jpg");
            o.put("page_url", base + "blog/" + b.getString("page") + ".html");
            blogs.put(o);
        }
        JSONObject blog = new JSONObject();
        blog.put("list", blogs);
        blog.put("more_url", base + "blog/index.html");

        // a week from today: the first entry is today's weather
        JSONArray pattern = parkInfo.getJSONArray("weather");
        List<String> holidays = strings(parkInfo.getJSONArray("holidays"));
        JSONArray days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            LocalDate d = today.plusDays(i);
            long epochDay = d.toEpochDay();
            JSONObject o = new JSONObject();
            o.put("year", d.getYear());
            o.put("month", d.getMonthValue());
            o.put("day", d.getDayOfMonth());
            o.put("weekday", d.getDayOfWeek().getValue() % 7); // 0 = Sunday
            o.put("holiday", holidays.contains(String.format("%02d-%02d", d.getMonthValue(), d.getDayOfMonth())) ? 1 : 0);
            o.put("weather_id", pattern.getString((int) ((epochDay + park) % pattern.length())));
            o.put("high_temp", parkInfo.getJSONArray("high_temp").getInt(d.getMonthValue() - 1) + (int) (epochDay % 3) - 1);
            o.put("low_temp", parkInfo.getJSONArray("low_temp").getInt(d.getMonthValue() - 1) + (int) ((epochDay / 2) % 3) - 1);
            days.put(o);
        }
        JSONObject weather = new JSONObject();
        weather.put("list", days);

        JSONObject ret = ok();
        ret.put("today", todayObj);
        ret.put("event", event);
        ret.put("blog", blog);
        ret.put("weather", weather);
        return ret;
    }

    private JSONObject setPushOfficial(Map<String, String> q, ApiUser u) throws JSONException {
        Integer enable = intParam(q, "enable");
        if (enable == null) {
            return ng("param", u);
        }
        u.setOfficialPush(enable > 0 ? 1 : 0);
        JSONObject ret = ok();
        ret.put("official_push", u.officialPush());
        return ret;
    }

    private JSONObject changeLanguage(Map<String, String> q, ApiUser u) throws JSONException {
        String lang = q.getOrDefault("language_id", "");
        if (!hasLanguage(lang)) {
            return ng("language", u);
        }
        u.setLanguage(lang);
        JSONObject ret = ok();
        ret.put("language_id", lang);
        return ret;
    }

    private JSONObject todayWaittime(Map<String, String> q, ApiUser u) throws JSONException {
        JSONObject item = waitItem(q);
        if (item == null) {
            return ng("id", u);
        }
        LocalDate today = LocalDate.now();
        int oldest = 0;
        for (JSONObject d : objects(waits.getJSONArray("days"))) {
            oldest = Math.max(oldest, d.getInt("days_ago"));
        }

        JSONObject ret = ok();
        ret.put("start_time", hm(chartStart()));
        ret.put("end_time", hm(chartEnd()));
        ret.put("min_date", today.minusDays(oldest).format(YMD));
        ret.put("holiday_sunney", averageSet(item, 1, 0));
        ret.put("holiday_rainy", averageSet(item, 1, 1));
        ret.put("weekday_sunney", averageSet(item, 0, 0));
        ret.put("weekday_rainy", averageSet(item, 0, 1));

        // today: the points up to the current time
        JSONArray factors = waits.getJSONArray("today");
        LocalTime clock = LocalTime.now();
        int now = clock.getHour() * 60 + clock.getMinute();
        JSONArray times = new JSONArray();
        for (int i = 0; i < factors.length(); i++) {
            int t = chartStart() + i * waits.getInt("step");
            if (t > now) {
                break;
            }
            times.put(point(t, (int) Math.round(baseWait(item) * factors.getDouble(i) / 5.0) * 5));
        }
        JSONObject todaySet = new JSONObject();
        todaySet.put("times", times);
        ret.put("today", todaySet);

        JSONObject target = recordedDay(q.getOrDefault("targetday", ""));
        ret.put("targetday", target != null ? daySet(item, target) : new JSONObject().put("times", new JSONArray()));
        return ret;
    }

    private JSONObject pastWaittime(Map<String, String> q, ApiUser u) throws JSONException {
        JSONObject item = waitItem(q);
        if (item == null) {
            return ng("id", u);
        }
        JSONObject day = recordedDay(q.getOrDefault("targetday", ""));
        if (day == null) {
            return ng("day", u);
        }
        JSONObject ret = ok();
        ret.put("start_time", hm(chartStart()));
        ret.put("end_time", hm(chartEnd()));
        ret.put("time_set", daySet(item, day));
        return ret;
    }

    //endregion

    //region <Wait time series>

    /** category 1 (attraction) or 2 (greeting) and id, else null */
    private JSONObject waitItem(Map<String, String> q) throws JSONException {
        Integer category = intParam(q, "category");
        String id = q.getOrDefault("id", "");
        if (category == null) {
            return null;
        }
        if (category == 1) {
            return find("attractions", id);
        } else if (category == 2) {
            return find("greetings", id);
        }
        return null;
    }

    /** an item's usual wait; items without a wait now (closed) count as 30 minutes */
    private static int baseWait(JSONObject item) throws JSONException {
        int w = item.getInt("wait");
        return w > 0 ? w : 30;
    }

    private static boolean hasFastpass(JSONObject item) {
        return item.optInt("fp", 0) == 1;
    }

    /**
     * Start of the chart in minutes of the day: it follows the clock (6 hours back, kept between
     * 00:00 and 09:00) so that today's line has points at any hour and the chart never crosses
     * midnight.
     */
    private static int chartStart() {
        return Math.min(Math.max(LocalTime.now().getHour() - 6, 0), 9) * 60;
    }

    private int chartEnd() throws JSONException {
        return chartStart() + (waits.getJSONArray("today").length() - 1) * waits.getInt("step");
    }

    /** the recorded day of that date ("yyyy-MM-dd"), else null */
    private JSONObject recordedDay(String ymd) throws JSONException {
        if (ymd.isEmpty()) {
            return null;
        }
        LocalDate today = LocalDate.now();
        for (JSONObject d : objects(waits.getJSONArray("days"))) {
            if (today.minusDays(d.getInt("days_ago")).format(YMD).equals(ymd)) {
                return d;
            }
        }
        return null;
    }

    /** the series of one recorded day */
    private JSONObject daySet(JSONObject item, JSONObject day) throws JSONException {
        JSONArray factors = day.getJSONArray("factor");
        JSONArray times = new JSONArray();
        for (int i = 0; i < factors.length(); i++) {
            int t = chartStart() + i * waits.getInt("step");
            times.put(point(t, (int) Math.round(baseWait(item) * factors.getDouble(i) / 5.0) * 5));
        }
        JSONObject set = new JSONObject();
        if (hasFastpass(item)) {
            set.put("fp_end", hm(chartStart() + day.getInt("fp_end")));
        }
        set.put("times", times);
        return set;
    }

    /** the per-time average of the recorded days of one kind */
    private JSONObject averageSet(JSONObject item, int holiday, int rainy) throws JSONException {
        List<JSONObject> kind = new ArrayList<>();
        for (JSONObject d : objects(waits.getJSONArray("days"))) {
            if (d.getInt("holiday") == holiday && d.getInt("rainy") == rainy) {
                kind.add(d);
            }
        }
        JSONArray times = new JSONArray();
        JSONObject set = new JSONObject();
        if (!kind.isEmpty()) {
            int n = kind.get(0).getJSONArray("factor").length();
            int fpEnd = 0;
            for (int i = 0; i < n; i++) {
                double sum = 0;
                for (JSONObject d : kind) {
                    sum += baseWait(item) * d.getJSONArray("factor").getDouble(i);
                }
                int t = chartStart() + i * waits.getInt("step");
                times.put(point(t, (int) Math.round(sum / kind.size())));
            }
            for (JSONObject d : kind) {
                fpEnd += d.getInt("fp_end");
            }
            if (hasFastpass(item)) {
                set.put("fp_end", hm(chartStart() + fpEnd / kind.size()));
            }
        }
        set.put("times", times);
        return set;
    }

    private static JSONObject point(int minutes, int wait) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("hm", hm(minutes));
        o.put("wait", wait);
        return o;
    }

    /** "HH:mm" of minutes of the day */
    private static String hm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    //endregion

    //region <Helpers>

    /** The clock of one answer: times are offsets in minutes from now rounded down to 15 minutes. */
    private static final class Clock {
        final LocalDateTime base;
        final int nowOffset;
        final LocalDateTime now;

        Clock() {
            now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
            nowOffset = now.getMinute() % 15;
            base = now.minusMinutes(nowOffset);
        }

        String hm(int offset) {
            return base.plusMinutes(offset).format(HM);
        }

        /** time of the last update: now rounded down to 5 minutes */
        String update() {
            return now.minusMinutes(now.getMinute() % 5).format(HM);
        }
    }

    /** the park param (ParkType 1 or 2), else -1 */
    private int park(Map<String, String> q) throws JSONException {
        Integer p = intParam(q, "park");
        if (p == null || !parkInfo.getJSONObject("parks").has(String.valueOf(p))) {
            return -1;
        }
        return p;
    }

    private static Integer intParam(Map<String, String> q, String key) {
        try {
            return Integer.valueOf(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private int userpush(ApiUser u, int park, int div, String id) {
        if (u.pushflag(park) <= 0) {
            return PUSH_MASTER_OFF;
        }
        Integer s = u.individual(div, id);
        return s == null ? PUSH_OFF : s;
    }

    private static String divList(int div) {
        switch (div) {
            case DIV_ATTRACTION:
                return "attractions";
            case DIV_GREETING:
                return "greetings";
            case DIV_SHOW:
                return "shows";
            case DIV_RESTAURANT:
                return "restaurants";
            case DIV_SHOP:
                return "shops";
            default:
                return null;
        }
    }

    /** language id from a locale ("en-US"), a language id ("ja") or null if not one we have */
    private String languageOf(String locale) throws JSONException {
        String lang = locale.split("[-_]")[0].toLowerCase();
        return hasLanguage(lang) ? lang : null;
    }

    private boolean hasLanguage(String lang) throws JSONException {
        for (JSONObject l : list("languages")) {
            if (l.getString("id").equals(lang)) {
                return true;
            }
        }
        return false;
    }

    private static String pageUrl(String kind, String id) {
        return BASE + "page/" + kind + "/" + id + ".html";
    }

    private JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "ok");
    }

    private JSONObject ng(String error, ApiUser u) throws JSONException {
        String lang = u != null ? u.language() : defs.getString("default_language");
        return new JSONObject().put("result", "ng").put("msg", text(defs.getJSONObject("errors"), error, lang));
    }

    private JSONArray statusList(JSONObject status, String key, String lang) throws JSONException {
        JSONArray ret = new JSONArray();
        for (JSONObject s : objects(status.getJSONArray(key))) {
            JSONObject o = new JSONObject();
            o.put("id", s.getInt("id"));
            o.put("name", text(s, "name", lang));
            ret.put(o);
        }
        return ret;
    }

    /** a text of the data: either a plain string or an object of language id -> string */
    private String text(JSONObject obj, String key, String lang) throws JSONException {
        JSONObject t = obj.optJSONObject(key);
        if (t == null) {
            return obj.getString(key);
        }
        return t.has(lang) ? t.getString(lang) : t.getString(defs.getString("default_language"));
    }

    private List<JSONObject> list(String name) throws JSONException {
        return objects(defs.getJSONArray(name));
    }

    private JSONObject find(String listName, String id) throws JSONException {
        for (JSONObject o : list(listName)) {
            if (o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> ret = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            ret.add(a.getJSONObject(i));
        }
        return ret;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            ret.add(a.getString(i));
        }
        return ret;
    }

    private static List<Integer> ints(JSONArray a) throws JSONException {
        List<Integer> ret = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            ret.add(a.getInt(i));
        }
        return ret;
    }

    private static List<String> keys(JSONObject o) {
        List<String> ret = new ArrayList<>();
        Iterator<String> it = o.keys();
        while (it.hasNext()) {
            ret.add(it.next());
        }
        return ret;
    }

    private static JSONObject readJson(String name) throws IOException, JSONException {
        File f = new File(DATA_DIR, name);
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** reads the app's own string resources, so the cipher settings never drift from the app */
    private static Map<String, String> readAppStrings(String... names) throws IOException {
        Map<String, String> ret = new HashMap<>();
        try {
            NodeList list = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                    .parse(new File(STRINGS_XML)).getElementsByTagName("string");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                for (String name : names) {
                    if (name.equals(e.getAttribute("name"))) {
                        ret.put(name, e.getTextContent());
                    }
                }
            }
        } catch (Exception e) {
            throw new IOException("cannot read " + STRINGS_XML + ": " + e.getMessage(), e);
        }
        for (String name : names) {
            if (!ret.containsKey(name)) {
                throw new IOException(STRINGS_XML + " has no string " + name);
            }
        }
        return ret;
    }

    /** the answer as the app's TDRAlert.decrypt expects it: enc_alg with the key bytes, Base64 */
    private String encrypt(String body) throws Exception {
        Cipher cipher = Cipher.getInstance(encAlg);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encKey.getBytes(StandardCharsets.UTF_8), encAlg));
        return Base64.getEncoder().encodeToString(cipher.doFinal(body.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * JSON with every non-ASCII char as a \\u escape: the app turns the decrypted bytes into a
     * String with the platform charset.
     */
    private static String asciiOnly(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (char ch : json.toCharArray()) {
            if (ch < 0x80) {
                sb.append(ch);
            } else {
                sb.append(String.format("\\u%04x", (int) ch));
            }
        }
        return sb.toString();
    }

    //endregion
}
