/*
 * Stub server endpoints of the book city, book details, shelf, reader and chapter download
 * (BookCityService, BookService, ShelfService, DownloadChapterService).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import server.Store.Book;
import server.Store.Category;
import server.Store.Read;
import server.Store.User;
import server.StubServer.Api;
import server.StubServer.Fail;
import server.StubServer.Req;

import static server.StubServer.m;
import static server.StubServer.ok;
import static server.StubServer.page;

class BookApi {
    static void register(Map<String, Api> a) {
        a.put("app/appbook/huoqujingxuanfenlei", BookApi::categories);
        a.put("app/appbook/huoqujingxuanfenleitab", r -> ok(category(r, r.store.category(r.need("category_id_1")))));
        a.put("app/appbook/huoqufenleiliebiao", r -> page(r, infos(r, find(r, "site=" + site(r.p("site")) + "&cat=" + r.p("category_id_1") + "&sub=" + r.p("category_id_2"))), 10));
        a.put("app/book/details", BookApi::details);
        a.put("app/book/xiaoshuopaihang", BookApi::ranking);
        a.put("app/appbook/shuchengyeJingxuan", r -> pageOf(r, "jingxuan"));
        a.put("app/appbook/shuchengyenanpin", r -> pageOf(r, "nanpin"));
        a.put("app/appbook/shuchengyenvpin", r -> pageOf(r, "nvpin"));
        a.put("app/appbook/huoqudanbenshujimore", r -> page(r, items(r, mod(r, r.need("type_name"))), 10));
        Api one = r -> ok(list(module(r, mod(r, r.need("type_name")), r.i("page", 1), r.i("num", 0))));
        for (String p : new String[]{"huoqudanbenshujibypage", "huoquduobenshujibypage", "huoquremenbiaoqianbypage"})
            a.put("app/appbook/" + p, one);
        a.put("app/appbook/huoqunanpinrenqizhuanqubypage", r -> ok(list(module(r, mod(r, "nanpin_renqizhuanqu"), r.i("page", 1), r.i("num", 0)))));
        a.put("app/appbook/huoqunvpinrenqizhuanqubypage", r -> ok(list(module(r, mod(r, "nvpin_renqizhuanqu"), r.i("page", 1), r.i("num", 0)))));
        a.put("app/appbook/huoquwanrenzhixuanbypage", r -> ok(list(module(r, mod(r, "jingxuan_wanrenzhixuan"), r.i("page", 1), r.i("num", 0)))));
        a.put("app/appbook/huoqujingdianwanjiebypage", BookApi::finished);
        a.put("app/appbook/huoquLunbotu", r -> ok(list(m("list", banners(r, r.need("type_name"))))));
        a.put("app/apphuodong/lists", r -> ok(banners(r, r.need("type_name"))));
        a.put("app/appbook/huoqunanpinhuanfenleibypage", r -> switchCategory(r, "1"));
        a.put("app/appbook/huoqunvpinhuanfenleibypage", r -> switchCategory(r, "2"));
        a.put("app/book/lists", BookApi::search);
        a.put("app/appduobenshujipeizhi/one", BookApi::bookSet);
        a.put("app/morebook/applists", BookApi::shake);
        a.put("app/book/like", BookApi::like);
        a.put("yd/comment/add", BookApi::comment);
        a.put("app/chapter/allchapters", r -> {
            Book b = book(r);
            List<Object> out = new ArrayList<>();
            for (int o = 1; o <= b.chapters; o++) out.add(simple(r, b, o));
            return ok(out);
        });
        a.put("app/chapter/contentinfo", r -> ok(simple(r, book(r), Math.max(1, Math.min(book(r).chapters, r.i("order", 1))))));
        a.put("app/chapter/content", r -> content(r, false));
        a.put("app/chapter/download_content", r -> content(r, true));
        a.put("app/chapter/lists", BookApi::chapterList);
        a.put("app/chapter/shareinfo", BookApi::share);
        a.put("app/chapter/adduserread", BookApi::readChapter);
        a.put("app/userreadaction/add", r -> {
            Read rd = r.user().reads.get(book(r).id);
            if (rd != null) rd.time = Store.now();
            return ok(m("book_id", r.p("book_id"), "read_consume_time", r.i("read_consume_time", 0)));
        });
        a.put("app/userbooknotice/add", r -> ok(r.user().notices.add(book(r).id) ? "1" : "0"));
        a.put("app/userbooknotice/del", r -> ok(r.user().notices.remove(r.need("book_id")) ? "1" : "0"));
        a.put("app/userbooknotice/one", r -> {
            User u = r.user();
            String id = book(r).id;
            return ok(u.notices.contains(id) ? m("book_id", id, "user_id", u.id, "id", id + u.id, "send_num", "0", "last_send_time", "") : null);
        });
        a.put("app/bookcase/add", BookApi::shelfAdd);
        a.put("app/bookcase/del", BookApi::shelfDel);
        a.put("app/bookcase/lists", BookApi::shelf);
        a.put("app/bookcase/liststop", BookApi::shelfTop);
        a.put("app/userread/lists", r -> page(r, recent(r, r.user()), 20));
        a.put("app/userread/del", BookApi::recentDel);
        a.put("app/chapter/download_book", BookApi::downloadBooks);
        a.put("app/chapter/download_chapter", BookApi::downloadGroups);
        a.put("app/chapter/download_make", BookApi::downloadMake);
    }

    // ---- books as the app's beans read them ----

    static Book book(Req r) {
        Book b = r.store.book(r.need("book_id"));
        if (b == null) throw new Fail(StubServer.BOOK_OFFLINE, "书籍已下架");
        return b;
    }

    /** The day of the book's last update (a few days back, by book). */
    static String date(Book b, boolean withTime) {
        return LocalDate.now().minusDays(Integer.parseInt(b.id) % 7).toString() + (withTime ? " 08:00" : "");
    }

    /** BookInfo. */
    static Map<String, Object> info(Req r, Book b) {
        Store s = r.store;
        Category c = s.category(b.cat), sub = s.category(b.sub);
        User u = r.user();
        int collect = s.collectors(b).size();
        Map<String, Object> out = m("id", b.id, "book_id", b.id, "book_title", b.title, "book_intro", b.intro, "author_name", b.author,
                "cover_url", r.url("img/cover_" + b.id + ".png"), "writing_process", b.status,
                "category_id_1", m("id", c.id, "name", c.name), "category_id_2", m("id", sub.id, "name", sub.name),
                "chapter_count", String.valueOf(b.chapters), "word_count", String.valueOf(b.words), "score", b.score,
                "last_chapter_time", date(b, true), "last_chapter_date", date(b, false),
                "join_bookcase", u.shelf.containsKey(b.id) ? "1" : "0", "total_click_num", String.valueOf(s.popularity(b)),
                "week_click_num", String.valueOf(b.clicks / 10 + s.bookReads.getOrDefault(b.id, 0)),
                "week_collect_num", String.valueOf(b.clicks / 100 + collect), "site", b.site);
        Read rd = u.reads.get(b.id);
        if (rd != null) {
            out.put("c_order", String.valueOf(rd.order));
            out.put("content_id", s.contentId(b, rd.order));
        }
        return out;
    }

    static List<Object> infos(Req r, List<Book> books) {
        List<Object> out = new ArrayList<>();
        for (Book b : books) out.add(info(r, b));
        return out;
    }

    /** Books matching a query such as "site=1&cat=1,3&status=0&sort=clicks" (empty values, and 0 but for the status 0 = 连载中, match all). */
    static List<Book> find(Req r, String q) {
        Map<String, String> f = new HashMap<>();
        for (String kv : q.split("&")) if (kv.contains("=")) f.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        List<Book> out = new ArrayList<>();
        for (Book b : r.store.books)
            if (in(f.get("site"), b.site) && in(f.get("cat"), b.cat) && in(f.get("sub"), b.sub) && (!f.containsKey("status") || f.get("status").equals(b.status))
                    && matches(r.store, b, f.get("key"))) out.add(b);
        String sort = f.getOrDefault("sort", "");
        Comparator<Book> by = sort.equals("score") ? Comparator.comparingDouble(b -> -b.score)
                : sort.equals("clicks") ? Comparator.comparingInt(b -> -r.store.popularity(b))
                : sort.equals("words") ? Comparator.comparingInt(b -> -b.words) : null;
        if (by != null) out.sort(by);
        return out;
    }

    private static boolean in(String allowed, String v) {
        if (allowed == null || allowed.isEmpty() || allowed.equals("0")) return true;
        for (String a : allowed.split(",")) if (a.equals(v)) return true;
        return false;
    }

    static boolean matches(Store s, Book b, String key) {
        if (key == null || key.isEmpty()) return true;
        return (b.title + b.author + b.intro + s.category(b.cat).name + s.category(b.sub).name).contains(key);
    }

    static String site(String s) {
        return s.equals("1") || s.equals("2") ? s : "";
    }

    // ---- book city modules (SelectedBean) ----

    static JsonObject mod(Req r, String type) {
        List<JsonElement> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : r.store.city.getAsJsonObject("pages").entrySet()) e.getValue().getAsJsonArray().forEach(all::add);
        r.store.city.getAsJsonArray("lists").forEach(all::add);
        for (JsonElement p : all) if (str(p.getAsJsonObject(), "type").equals(type)) return p.getAsJsonObject();
        throw new Fail(StubServer.BAD_PARAM, "没有这个模块:" + type);
    }

    static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    /** The rows of one module: books, or labels / topics / categories shaped as BookInfo rows. */
    static List<Object> items(Req r, JsonObject mod) {
        String q = str(mod, "q");
        List<Object> out = new ArrayList<>();
        if (q.startsWith("kind=labels")) {
            List<String> labels = new ArrayList<>(r.store.labels);
            labels.sort(Comparator.comparingInt(l -> -r.store.searches.getOrDefault(l, 0)));
            for (String l : labels) out.add(m("title", l, "jump_url", r.url("h5?keyword=" + enc(l))));
        } else if (q.startsWith("kind=topics")) {
            for (Store.Topic t : r.store.topics) out.add(topic(r, t));
        } else if (q.startsWith("kind=categories")) {
            for (Category c : r.store.categories)
                if (q.endsWith("site=" + c.site))
                    for (Category s : c.subs)
                        out.add(m("title", s.name, "category", s.id, "img_url", r.url("img/cat_" + s.id + ".png")));
        } else {
            out.addAll(infos(r, find(r, q)));
        }
        return out;
    }

    static Map<String, Object> topic(Req r, Store.Topic t) {
        return m("id", t.id, "title", t.title, "title_desc", t.desc, "title_big_img", r.url("img/topic_" + t.id + ".png"),
                "title_small_img", r.url("img/topic_s" + t.id + ".png"), "small_img_title", t.title, "small_img_title_color", "#ffffff");
    }

    static Map<String, Object> module(Req r, JsonObject mod, int page, int num) {
        if (num <= 0) num = mod.get("num").getAsInt();
        List<Object> all = items(r, mod);
        int pages = StubServer.pages(all.size(), num);
        page = Math.min(Math.max(1, page), pages);
        return m("type", str(mod, "type"), "name", str(mod, "name"), "sub_name", str(mod, "sub_name"),
                "list", StubServer.slice(all, page, num),
                "page_info", m("cur_page", String.valueOf(page), "total_page", pages, "num", String.valueOf(num)));
    }

    static List<Object> list(Object o) {
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    static Object pageOf(Req r, String page) {
        List<Object> mods = new ArrayList<>();
        for (JsonElement e : r.store.city.getAsJsonObject("pages").getAsJsonArray(page))
            mods.add(module(r, e.getAsJsonObject(), 1, 0));
        return StubServer.page(r, mods, 20);
    }

    static Object finished(Req r) {
        JsonObject mod = mod(r, "jingdianwanjie").deepCopy();
        mod.addProperty("q", str(mod, "q") + "&site=" + site(r.p("site")));
        Map<String, Object> one = module(r, mod, r.i("page", 1), r.i("num", 0));
        Map<String, Object> out = ok(list(one));
        @SuppressWarnings("unchecked") Map<String, Object> res = (Map<String, Object>) out.get("result");
        res.put("total_page", ((Map<?, ?>) one.get("page_info")).get("total_page"));
        return out;
    }

    /** A module of the next category of this channel, turning on per user and channel at each call. */
    static Object switchCategory(Req r, String site) {
        User u = r.user();
        List<Category> cats = new ArrayList<>();
        for (Category c : r.store.categories) if (c.site.equals(site)) cats.add(c);
        Category c = cats.get(u.switches.merge(site, 1, Integer::sum) % cats.size());
        JsonObject mod = new JsonObject();
        mod.addProperty("type", site.equals("1") ? "nanpin_huanfenlei_1" : "nvpin_huanfenlei_1");
        mod.addProperty("name", c.name);
        mod.addProperty("q", "cat=" + c.id + "&sort=score");
        mod.addProperty("num", 4);
        return ok(list(module(r, mod, 1, 0)));
    }

    static List<Object> banners(Req r, String type) {
        List<Object> out = new ArrayList<>();
        if (!r.store.city.getAsJsonObject("banners").has(type)) return out;
        for (JsonElement id : r.store.city.getAsJsonObject("banners").getAsJsonArray(type)) {
            Book b = r.store.book(id.getAsString());
            out.add(m("id", b.id, "title", b.title, "img_url", r.url("img/banner_" + b.id + ".png"), "jump_url", r.url("h5?book_id=" + b.id), "type_name", type));
        }
        return out;
    }

    static Object categories(Req r) {
        List<Object> out = new ArrayList<>();
        for (String site : new String[]{"1", "2"}) {
            if (!site(r.p("site")).isEmpty() && !site.equals(r.p("site"))) continue;
            List<Object> cats = new ArrayList<>();
            for (Category c : r.store.categories) if (c.site.equals(site)) cats.add(category(r, c));
            out.add(m("type", site, "name", site.equals("1") ? "男生" : "女生", "list", cats));
        }
        return ok(out);
    }

    static Map<String, Object> category(Req r, Category c) {
        if (c == null) throw new Fail(StubServer.BAD_PARAM, "没有这个分类");
        return m("category_id", c.id, "short_name", c.name, "category_img", r.url("img/cat_" + c.id + ".png"), "site", c.site);
    }

    static Object ranking(Req r) {
        String type = r.p("order_type"), site = site(r.p("site"));
        List<Book> books = find(r, "site=" + site + (type.equals("wanben") ? "&status=1&sort=score" : "&sort=clicks"));
        if (type.equals("collect")) books.sort(Comparator.comparingInt(b -> -(b.clicks / 100 + r.store.collectors(b).size())));
        List<Object> out = new ArrayList<>();
        for (Book b : books) {
            Map<String, Object> i = info(r, b);
            List<Object> users = new ArrayList<>();
            for (User u : r.store.collectors(b))
                if (users.size() < 3) users.add(m("nickname", u.nickname, "sex", u.sex.equals("2") ? 2 : 1, "headimgurl", r.url("img/head_" + u.id + ".png")));
            i.put("collect_user", users);
            out.add(i);
        }
        return page(r, out, 10);
    }

    static Object details(Req r) {
        Book b = book(r);
        Map<String, Object> cp = m("origin_company", b.author + "工作室", "target_company", "本站", "shelves_time", date(b, false));
        List<Object> like = new ArrayList<>(), lists = new ArrayList<>();
        for (Book o : find(r, "cat=" + b.cat + "&sort=score")) if (o != b && like.size() < 4) like.add(info(r, o));
        for (Book o : find(r, "site=" + b.site + "&sort=score")) if (o != b && !o.cat.equals(b.cat) && like.size() < 4) like.add(info(r, o));
        for (Store.Topic t : r.store.topics) if (t.books.contains(b.id)) lists.add(topic(r, t));
        return ok(m("book_info", info(r, b), "last_chapter_info", chapter(r, b, b.chapters, false), "cp_info", cp,
                "like_book", like, "like_shudan", lists));
    }

    static Object search(Req r) {
        String key = r.p("book_title").trim();
        if (!key.isEmpty()) r.store.searches.merge(key, 1, Integer::sum);
        return page(r, infos(r, find(r, "site=" + site(r.p("site")) + "&key=" + key.replace("&", "") + "&sort=clicks")), 10);
    }

    static Object bookSet(Req r) {
        for (Store.Topic t : r.store.topics)
            if (t.id.equals(r.need("id"))) {
                Map<String, Object> out = topic(r, t);
                List<Book> books = new ArrayList<>();
                for (String id : t.books) books.add(r.store.book(id));
                out.put("book_ids", infos(r, books));
                out.put("type_name", "faxianye_shudanliebiao");
                return ok(out);
            }
        throw new Fail(StubServer.BAD_PARAM, "书单不存在");
    }

    /** Books of the asked channel that are not yet on the shelf, in a new order each time. */
    static Object shake(Req r) {
        User u = r.user();
        List<Book> out = new ArrayList<>();
        for (Book b : find(r, "site=" + site(r.p("sex")))) if (!u.shelf.containsKey(b.id)) out.add(b);
        java.util.Collections.shuffle(out, new Random());
        return ok(infos(r, out.subList(0, Math.min(3, out.size()))));
    }

    /** Books of the same category (the app sends a book id or a category id). */
    static Object like(Req r) {
        String id = r.need("category_id_1");
        Book self = r.store.book(id);
        List<Book> out = find(r, "cat=" + (self != null ? self.cat : id) + "&sort=score");
        out.remove(self);
        return ok(infos(r, out));
    }

    static Object comment(Req r) {
        User u = r.user();
        Book b = book(r);
        String text = r.need("comment_content");
        u.comments.add(0, m("book_id", b.id, "book_title", b.title, "id", String.valueOf(u.comments.size() + 1), "user_id", u.id,
                "user_name", u.nickname, "comment_content", text, "comment_time", String.valueOf(Store.now()), "comment_like_num", "0",
                "parent_id", r.p("parent_id")));
        return ok(u.comments.get(0));
    }

    // ---- chapters ----

    /** SimpleChapterBean. */
    static Map<String, Object> simple(Req r, Book b, int o) {
        Store s = r.store;
        return m("content_id", s.contentId(b, o), "order", String.valueOf(o), "title", s.chapterTitle(b, o), "book_title", b.title,
                "chapter_count", String.valueOf(b.chapters), "price", o > b.free ? b.price : 0,
                "next_content_id", o < b.chapters ? s.contentId(b, o + 1) : "", "next_order", o < b.chapters ? String.valueOf(o + 1) : "",
                "last_content_id", o > 1 ? s.contentId(b, o - 1) : "", "last_order", o > 1 ? String.valueOf(o - 1) : "");
    }

    /** ChapterBean, with its text when asked. */
    static Map<String, Object> chapter(Req r, Book b, int o, boolean text) {
        Store s = r.store;
        User u = r.user();
        int price = o > b.free ? b.price : 0;
        Map<String, Object> c = m("book_id", b.id, "order", String.valueOf(o), "content_id", s.contentId(b, o), "title", s.chapterTitle(b, o),
                "createtime", date(b, false), "words_count", String.valueOf(s.chapterText(b, o).length()), "book_title", b.title,
                "price", price, "org_price", price, "is_can_cache", 1, "is_buy", price == 0 || u.bought.contains(s.contentId(b, o)) ? 1 : 0,
                "is_user_payed", u.bought.contains(s.contentId(b, o)) ? 1 : 0);
        c.put("book_info", m("category_id_1", b.cat, "chapter_count", String.valueOf(b.chapters), "join_bookcase", u.shelf.containsKey(b.id) ? "1" : "0",
                "writing_process", b.status, "author_name", b.author, "book_title", b.title, "book_id", b.id, "is_online", 1, "is_delete", "0"));
        c.put("cp_info", m("origin_company", b.author + "工作室", "target_company", "本站", "shelves_time", date(b, false)));
        if (o > 1) c.put("last_chapter", m("order", String.valueOf(o - 1), "content_id", s.contentId(b, o - 1), "title", s.chapterTitle(b, o - 1)));
        if (o < b.chapters) c.put("next_chapter", m("order", String.valueOf(o + 1), "content_id", s.contentId(b, o + 1), "title", s.chapterTitle(b, o + 1)));
        if (text) c.put("content", s.chapterText(b, o));
        return c;
    }

    /**
     * One chapter's text. A chapter past the book's free ones is bought with coins on first reading (free version:
     * no charge); without enough coins the answer is 70100 with the chapter but no text.
     */
    static Object content(Req r, boolean download) {
        Store s = r.store;
        Book b = book(r);
        int o = s.order(b, r.need("content_id"));
        if (o == 0) throw new Fail(StubServer.BAD_PARAM, "章节不存在");
        User u = r.user();
        String cid = s.contentId(b, o);
        if (o > b.free && b.price > 0 && !u.bought.contains(cid) && !r.p("is_free_version").equals("1")) {
            if (u.coins < b.price) return StubServer.env(StubServer.NOT_ENOUGH, "余额不足", chapter(r, b, o, false));
            u.coins -= b.price;
            u.bought.add(cid);
            u.consumes.add(0, m("chapter_title", s.chapterTitle(b, o), "coin", String.valueOf(b.price), "book_title", b.title,
                    "book_id", b.id, "content_id", cid, "consume_time", String.valueOf(Store.now()), "consume_type", "1",
                    "consume_type_info", "章节订阅", "user_id", u.id, "user_name", u.nickname, "flag", "-"));
        }
        if (!download && r.i("is_cache", 0) == 0) s.bookReads.merge(b.id, 1, Integer::sum);
        return ok(chapter(r, b, o, true));
    }

    static Object chapterList(Req r) {
        Book b = book(r);
        List<Object> out = new ArrayList<>();
        for (int o = 1; o <= b.chapters; o++) out.add(chapter(r, b, o, false));
        return page(r, out, b.chapters);
    }

    /** ShareBean of a chapter. */
    static Object share(Req r) {
        Book b = book(r);
        int o = Math.max(1, r.store.order(b, r.p("content_id")));
        return ok(m("title", b.title, "content", r.store.chapterTitle(b, o) + " " + b.intro, "url", r.url("h5?book_id=" + b.id),
                "img_url", r.url("img/cover_" + b.id + ".png"), "book_id", b.id, "content_id", r.store.contentId(b, o)));
    }

    /** The reader reached a chapter: the user's reading record of the book moves there. */
    static Object readChapter(Req r) {
        Book b = book(r);
        int o = r.store.order(b, r.need("content_id"));
        if (o == 0) throw new Fail(StubServer.BAD_PARAM, "章节不存在");
        Read rd = r.user().reads.remove(b.id);
        if (rd == null) rd = new Read();
        rd.book = b.id;
        rd.order = o;
        rd.time = Store.now();
        r.user().reads.put(b.id, rd);
        return ok(m("book_id", b.id, "c_order", String.valueOf(o)));
    }

    // ---- shelf and reading records ----

    static Object shelfAdd(Req r) {
        Book b = book(r);
        r.user().shelf.put(b.id, Store.now());
        return ok(info(r, b));
    }

    static Object shelfDel(Req r) {
        List<String> removed = new ArrayList<>();
        for (String id : r.need("book_id").split(",")) if (r.user().shelf.remove(id.trim()) != null) removed.add(id.trim());
        return ok(m("book_ids", removed));
    }

    static Object shelf(Req r) {
        List<Book> books = new ArrayList<>();
        for (String id : r.user().shelf.keySet()) books.add(0, r.store.book(id));
        List<Object> out = new ArrayList<>();
        for (Book b : books) {
            Map<String, Object> i = info(r, b);
            Read rd = r.user().reads.get(b.id);
            i.put("is_updated", b.status.equals("0") && (rd == null || rd.order < b.chapters)); // an ongoing book not read to its end
            out.add(i);
        }
        return page(r, out, 100);
    }

    static List<Object> recent(Req r, User u) {
        List<Object> out = new ArrayList<>();
        for (Read rd : u.reads.values()) out.add(0, info(r, r.store.book(rd.book)));
        return out;
    }

    static Object shelfTop(Req r) {
        User u = r.user();
        List<Object> picks = new ArrayList<>();
        int pos = 0;
        for (Book b : find(r, "sort=score"))
            if (!u.shelf.containsKey(b.id) && picks.size() < 3)
                picks.add(m("position", pos++, "book_id", b.id, "book_title", b.title, "cover_url", r.url("img/cover_" + b.id + ".png"),
                        "chapter_count", String.valueOf(b.chapters), "content_id", r.store.contentId(b, 1), "c_order", 1));
        List<Object> recent = recent(r, u);
        return ok(m("bianji_haoshu", picks, "haoli_xiangsong", banners(r, "haoli_xiangsong"),
                "zuijin_yuedu", recent.subList(0, Math.min(3, recent.size()))));
    }

    static Object recentDel(Req r) {
        List<String> removed = new ArrayList<>();
        for (String id : r.need("book_ids").split(",")) if (r.user().reads.remove(id.trim()) != null) removed.add(id.trim());
        return ok(removed);
    }

    // ---- downloads ----

    static Object downloadBooks(Req r) {
        List<Object> out = new ArrayList<>();
        for (String id : r.user().downloads) {
            Book b = r.store.book(id);
            out.add(m("book_id", b.id, "book_title", b.title, "author_name", b.author, "cover_url", r.url("img/cover_" + b.id + ".png"), "chapter_count", b.chapters));
        }
        return ok(out);
    }

    /** Chapters in groups of ten; beans is what a chapter still costs this user. */
    static Object downloadGroups(Req r) {
        Book b = book(r);
        User u = r.user();
        List<Object> groups = new ArrayList<>();
        for (int from = 1; from <= b.chapters; from += 10) {
            int to = Math.min(b.chapters, from + 9), sum = 0;
            List<Object> chapters = new ArrayList<>();
            for (int o = from; o <= to; o++) {
                int beans = o > b.free && !u.bought.contains(r.store.contentId(b, o)) ? b.price : 0;
                sum += beans;
                chapters.add(m("order", o, "title", r.store.chapterTitle(b, o), "content_id", r.store.contentId(b, o), "book_id", b.id,
                        "book_title", b.title, "beans", beans));
            }
            groups.add(m("id", b.id + "_" + from, "title", "第" + from + "-" + to + "章", "group_beans", sum, "book_id", b.id,
                    "book_title", b.title, "chapters", chapters));
        }
        return ok(groups);
    }

    /**
     * Takes the chosen chapters for download: the book then shows in the download centre; beans is what the unpaid
     * ones cost. Each is bought with coins as it downloads (download_content, auto_buy), or refused without them.
     */
    static Object downloadMake(Req r) {
        Book b = book(r);
        User u = r.user();
        List<String> paid = new ArrayList<>();
        for (String id : r.need("chapter_ids").split(",")) {
            int o = r.store.order(b, id.trim());
            if (o > b.free && !u.bought.contains(id.trim())) paid.add(id.trim());
        }
        int cost = paid.size() * b.price;
        if (!u.downloads.contains(b.id)) u.downloads.add(b.id);
        return ok(m("beans", cost, "chapter_ids", r.p("chapter_ids")));
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
