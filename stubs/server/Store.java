/*
 * The stub server's data (read from stubs/server/data/) and its per-user state, kept in memory only.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {
    public static class Book {
        public String id, title, author, site, cat, sub, status, intro, hero, place;
        public int words, clicks, chapters, free, price;
        public double score;
    }

    public static class Category {
        public String id, name, site;
        public List<Category> subs = new ArrayList<>();
    }

    public static class Topic {
        public String id, title, desc;
        public List<String> books;
    }

    static class Data {
        List<Category> categories;
        List<Book> books;
        List<Topic> topics;
        List<String> phrases, labels, chapter_titles;
    }

    /** Where a user stands in one book. */
    public static class Read {
        public String book;
        public int order = 1;
        public long time;
    }

    /** One account: a device registration, later perhaps logged in with a phone. */
    public static class User {
        public final String id;
        public String device, phone, nickname, sex = "", token = "", headimgurl = "", master, invitationCode;
        public long regTime = now();
        public int coins, beans, rmb, supplements, giftTimes;
        public long giftNext, feedbackSeen;
        /** Ad-free until this time (seconds); 0 never bought, -1 for good. */
        public long adEnd;
        /** book id -> time added, newest last. */
        public final LinkedHashMap<String, Long> shelf = new LinkedHashMap<>();
        public final LinkedHashMap<String, Read> reads = new LinkedHashMap<>();
        public final Set<String> bought = new HashSet<>(), notices = new HashSet<>();
        /** day (yyyy-MM-dd) -> minutes read; day -> 1 signed, 2 made up; task key + period -> time received. */
        public final Map<String, Integer> minutes = new HashMap<>(), signins = new HashMap<>();
        public final Map<String, Long> received = new HashMap<>();
        /** channel -> times the book city switched its category. */
        public final Map<String, Integer> switches = new HashMap<>();
        public final List<String> downloads = new ArrayList<>();
        /** "1" WeChat, "2" Alipay -> nickname of the bound withdraw account. */
        public final Map<String, String> binds = new LinkedHashMap<>();
        public final List<Map<String, Object>> orders = new ArrayList<>(), cash = new ArrayList<>(), extracts = new ArrayList<>(),
                consumes = new ArrayList<>(), feedback = new ArrayList<>(), comments = new ArrayList<>(), clicks = new ArrayList<>();

        User(String id) {
            this.id = id;
            invitationCode = Long.toString(Long.parseLong(id) * 7 + 12345, 36).toUpperCase();
            nickname = "书友" + id;
        }

        /** Adds cents to the cash balance and keeps a record (type "5" is money going out). */
        public void cash(int cents, String type, String title) {
            rmb += cents;
            cash.add(0, StubServer.m("type", type, "type_title", title, "add_time", String.valueOf(now()), "rmb", String.valueOf(Math.abs(cents))));
        }

        public int minutesOn(LocalDate day) {
            return minutes.getOrDefault(day.toString(), 0);
        }
    }

    public final File dir;
    public final JsonObject app, city;
    public final JsonArray ads;
    public final List<Book> books;
    public final List<Category> categories;
    public final List<Topic> topics;
    public final List<String> phrases, labels, chapterTitles;
    public final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> byDevice = new HashMap<>(), byPhone = new HashMap<>();
    /** phone -> {code, time sent}: read it back with smsCode(phone). */
    final Map<String, String[]> sms = new HashMap<>();
    /** book id -> chapters read through the server (adds to the popularity figures). */
    public final Map<String, Integer> bookReads = new HashMap<>(), searches = new HashMap<>();
    public final List<Map<String, String>> errorLogs = new ArrayList<>();
    /** type:openid of a third-party sign-in -> user id. */
    public final Map<String, String> third = new HashMap<>();
    /** Latest rewards, as the marquee of the invitation page shows them. */
    public final List<String> events = new ArrayList<>();
    private int seq = 100000;

    public Store(File dir) {
        this.dir = dir;
        Data d = StubServer.GSON.fromJson(read("books.json"), Data.class);
        books = d.books;
        categories = d.categories;
        topics = d.topics;
        phrases = d.phrases;
        labels = d.labels;
        chapterTitles = d.chapter_titles;
        app = StubServer.GSON.fromJson(read("app.json"), JsonObject.class);
        city = StubServer.GSON.fromJson(read("city.json"), JsonObject.class);
        ads = StubServer.GSON.fromJson(read("ads.json"), JsonArray.class);
    }

    /** -Dserver.data, else stubs/server/data under the working folder or under the project that holds the classes. */
    public static File dataDir() {
        String p = System.getProperty("server.data");
        if (p != null) return new File(p);
        File f = new File("stubs/server/data");
        if (f.isDirectory()) return f;
        try {
            File classes = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new File(classes.getParentFile().getParentFile(), "stubs/server/data");
        } catch (Exception e) {
            return f;
        }
    }

    private String read(String name) {
        try (Reader r = Files.newBufferedReader(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
            return sb.toString();
        } catch (IOException e) {
            throw new IllegalStateException("data file " + name, e);
        }
    }

    public String secret() {
        return System.getProperty("server.secret", app.get("app_secret").getAsString());
    }

    public int cfg(String key) {
        return app.get(key).getAsInt();
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static LocalDate today() {
        return LocalDate.now();
    }

    public static String week(LocalDate d) {
        return d.get(IsoFields.WEEK_BASED_YEAR) + "w" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    // ---- users ----

    public User newUser(String device) {
        User u = new User(String.valueOf(++seq));
        u.device = device;
        users.put(u.id, u);
        byDevice.putIfAbsent(device == null ? "" : device, u.id);
        StubServer.log("new user " + u.id + " device " + device);
        return u;
    }

    /** The user of this id, else this device's user; an id the server has not seen (after a restart) is taken on. */
    public User user(String id, String device) {
        User u = users.get(id);
        if (u != null) return u;
        if (!id.isEmpty() && id.matches("\\d{1,9}")) {
            u = new User(id);
            u.device = device;
            users.put(id, u);
            seq = Math.max(seq, Integer.parseInt(id));
            return u;
        }
        String known = byDevice.get(device);
        return known != null ? users.get(known) : newUser(device);
    }

    public User byPhone(String phone) {
        String id = byPhone.get(phone);
        return id == null ? null : users.get(id);
    }

    public void setPhone(User u, String phone) {
        if (u.phone != null) byPhone.remove(u.phone);
        u.phone = phone;
        byPhone.put(phone, u.id);
    }

    public User byInvitation(String code) {
        for (User u : users.values()) if (u.invitationCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    /** Makes a new SMS code for the phone, printed to the log; null while the last one is younger than 60 s. */
    public String sendSms(String phone) {
        String[] last = sms.get(phone);
        if (last != null && now() - Long.parseLong(last[1]) < 60) return null;
        String code = String.format("%04d", new Random().nextInt(10000)); // the app takes 4 digits
        sms.put(phone, new String[]{code, String.valueOf(now())});
        StubServer.log("SMS code for " + phone + ": " + code);
        return code;
    }

    /** The last SMS code sent to this phone (for tests), or null. */
    public String smsCode(String phone) {
        String[] s = sms.get(phone);
        return s == null ? null : s[0];
    }

    /** True once for a matching code younger than 10 minutes; the code is then used up. */
    public boolean checkSms(String phone, String code) {
        String[] s = sms.get(phone);
        if (s == null || !s[0].equals(code) || now() - Long.parseLong(s[1]) > 600) return false;
        sms.remove(phone);
        return true;
    }

    /** Notes a reward with one of the notify templates of app.json (the name is shortened). */
    public void event(int template, String name, String amount) {
        String n = name.length() > 2 ? name.charAt(0) + "**" + name.charAt(name.length() - 1) : name;
        events.add(0, String.format(app.getAsJsonArray("notify").get(template).getAsString(), n, amount));
        if (events.size() > 20) events.remove(20);
    }

    // ---- books ----

    public Book book(String id) {
        for (Book b : books) if (b.id.equals(id)) return b;
        return null;
    }

    public Category category(String id) {
        for (Category c : categories) {
            if (c.id.equals(id)) return c;
            for (Category s : c.subs) if (s.id.equals(id)) return s;
        }
        return null;
    }

    public String contentId(Book b, int order) {
        return String.valueOf(Long.parseLong(b.id) * 1000 + order);
    }

    /** The chapter order of a content id of this book, or 0. */
    public int order(Book b, String contentId) {
        try {
            long c = Long.parseLong(contentId);
            int o = (int) (c - Long.parseLong(b.id) * 1000);
            return o >= 1 && o <= b.chapters ? o : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String chapterTitle(Book b, int order) {
        String t = chapterTitles.get(new Random(Long.parseLong(contentId(b, order))).nextInt(chapterTitles.size()));
        return "第" + order + "章 " + fill(b, t);
    }

    /** Chapter text made from the phrase list, the same for the same chapter every time. */
    public String chapterText(Book b, int order) {
        Random rnd = new Random(Long.parseLong(contentId(b, order)) * 31);
        StringBuilder sb = new StringBuilder();
        for (int p = 8 + rnd.nextInt(5); p > 0; p--) {
            sb.append("　　");
            for (int s = 3 + rnd.nextInt(3); s > 0; s--) sb.append(fill(b, phrases.get(rnd.nextInt(phrases.size()))));
            sb.append('\n');
        }
        return sb.toString();
    }

    private String fill(Book b, String t) {
        return t.replace("{hero}", b.hero).replace("{place}", b.place).replace("{title}", b.title);
    }

    public int popularity(Book b) {
        return b.clicks + bookReads.getOrDefault(b.id, 0);
    }

    public List<User> collectors(Book b) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) if (u.shelf.containsKey(b.id)) out.add(u);
        return out;
    }

    // ---- orders ----

    /**
     * The payment provider's notice that an order was paid: no endpoint and no stand-in calls this (the billing
     * stand-ins answer unpaid), only a test. Credits the order's coins, or its ad-free days (business_type 2,
     * day -1 for good), once; returns the order, or null when there is no such unpaid order.
     */
    public Map<String, Object> pay(String orderNo) {
        for (User u : users.values())
            for (Map<String, Object> o : u.orders) {
                if (!orderNo.equals(o.get("order_no")) || !"0".equals(o.get("status"))) continue;
                o.put("status", "1");
                o.put("finish_time", String.valueOf(now()));
                if (Integer.valueOf(2).equals(o.get("business_type"))) {
                    int day = Integer.parseInt(String.valueOf(o.get("day")));
                    u.adEnd = day < 0 || u.adEnd < 0 ? -1 : Math.max(u.adEnd, now()) + day * 86400L;
                } else {
                    u.coins += Integer.parseInt(String.valueOf(o.get("coin")));
                }
                StubServer.log("order " + orderNo + " paid");
                return o;
            }
        return null;
    }
}
