/*
 * Stub server endpoints of the user: device registration, phone login and binding, user info, settings and
 * configuration, sign-in, coins/beans/cash, withdraw accounts, feedback, invitations and the earn tasks
 * (PersonCenterService, ThirdService, SingInService, MakeMoneyService).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.Store.User;
import server.StubServer.Api;
import server.StubServer.Fail;
import server.StubServer.Req;

import static server.StubServer.m;
import static server.StubServer.ok;
import static server.StubServer.page;

/**
 * Handles the user endpoints by registering lambdas and static handlers that read and change the
 * in-memory Store.User records; StubServer.handle calls each one while holding the store lock, so
 * nothing is kept across a restart. Money is counted in cents, times in epoch seconds and days as
 * yyyy-MM-dd keys, and sign-ins, task rewards and gifts are limited by those day or ISO-week keys.
 * Phone codes are checked only against the codes Store generated itself. WeChat and Alipay
 * bindings store a nickname taken from the request, or built from a hash of the Alipay auth code,
 * without contacting either service.
 */
class UserApi {
    static final String[] DAY_TASKS = {"30", "90", "150"}, WEEK_TASKS = {"350", "700", "1100"};

    static void register(Map<String, Api> a) {
        a.put("yd/user/app", r -> ok(user(r, r.store.user(r.p("user_id"), r.need("device_id")))));
        a.put("app/phone/sendmsg/60", r -> {
            String phone = phone(r);
            if (r.store.sendSms(phone) == null) throw new Fail(StubServer.TOO_OFTEN, "发送太频繁，请稍后再试");
            return ok("");
        });
        a.put("app/user/login_register", UserApi::login);
        a.put("app/usersso/login", r -> ok(m("token", r.login().token)));
        a.put("app/user/bindphone", UserApi::bindPhone);
        a.put("app/user/checkPhone", r -> {
            User u = r.login();
            if (!phone(r).equals(u.phone)) throw new Fail(StubServer.BAD_PARAM, "手机号与绑定的不一致");
            code(r);
            return ok(BookApi.list(userInfo(r, u)));
        });
        a.put("app/user/changePhone", r -> {
            User u = r.login();
            String phone = phone(r);
            User other = r.store.byPhone(phone);
            if (other != null && other != u) throw new Fail(StubServer.PHONE_TAKEN, "该手机号已绑定其他账号");
            code(r);
            r.store.setPhone(u, phone);
            return ok(BookApi.list(userInfo(r, u)));
        });
        a.put("yd/user/one", r -> ok(user(r, r.user())));
        a.put("yd/comment/lists", r -> page(r, r.user().comments, 10));
        a.put("app/appsexpop/one", r -> {
            User u = r.user();
            return ok(u.sex.isEmpty() ? null : user(r, u));
        });
        a.put("app/user/modifysex", r -> {
            User u = r.user();
            u.sex = sex(r);
            return ok(user(r, u));
        });
        a.put("app/user/edit", r -> {
            User u = r.user();
            if (!r.p("nickname").trim().isEmpty()) u.nickname = r.p("nickname").trim();
            else u.sex = sex(r);
            return ok(u.nickname);
        });
        a.put("app/user/baseinfo", UserApi::baseInfo);
        a.put("yd/user/appthirdpartybind", UserApi::thirdParty);
        a.put("app/userstart/add", r -> {
            r.user().received.put("start" + Store.today(), Store.now());
            return ok(String.valueOf(r.user().received.size()));
        });
        // configuration
        a.put("yd/appdoudouversion/is_free_version", r -> ok(m("is_free_version", r.store.cfg("free_version"), "give_coin", r.store.app.get("give_coin").getAsString())));
        a.put("yd/app/istestappversion", r -> ok(m("is_test_channel", r.store.app.getAsJsonArray("test_channels").toString().contains("\"" + r.p("channel_id") + "\"") ? 1 : 0)));
        a.put("app/task/isopen", r -> {
            JsonObject mm = r.store.app.getAsJsonObject("make_money");
            return ok(m("is_open", mm.get("is_open").getAsInt(), "ad_minute", mm.get("ad_minute").getAsString(), "ad_type", mm.get("ad_type").getAsString(),
                    "operation_url", r.url("h5?invite=" + r.user().invitationCode), "jump_url", r.url("h5?invite=" + r.user().invitationCode), "is_guoqing", 0));
        });
        a.put("app/customerqq/customer", r -> ok(m("qq", r.store.app.get("qq").getAsString())));
        a.put("app/apppopup/popup", r -> {
            JsonObject p = r.store.app.getAsJsonObject("popup");
            return ok(r.p("type_name").equals("qidong_tanchuang") ? m("img_url", r.url("img/" + p.get("img").getAsString() + ".png"),
                    "jump_url", r.url("h5?book_id=" + p.get("book").getAsString())) : null);
        });
        a.put("app/questioncategory/lists", r -> ok(r.store.app.getAsJsonArray("faq_categories")));
        a.put("app/question/lists", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : r.store.app.getAsJsonArray("faq")) {
                JsonObject q = e.getAsJsonObject();
                if (r.p("category_id").isEmpty() || r.p("category_id").equals(q.get("category").getAsString()))
                    out.add(m("question", q.get("question").getAsString(), "reply", q.get("reply").getAsString(), "category_id", q.get("category").getAsString()));
            }
            return ok(out);
        });
        // feedback
        a.put("app/suggest/add", r -> {
            User u = r.user();
            u.feedback.add(0, m("id", String.valueOf(u.feedback.size() + 1), "user_id", u.id, "content", r.need("content"), "contact", r.p("contact"),
                    "phone_type", r.p("phone_type"), "app_version", r.p("app_version"), "createtime", String.valueOf(Store.now()), "is_through", "0"));
            return ok(feedback(u.feedback.get(0)));
        });
        a.put("app/suggest/lists", r -> {
            User u = r.user();
            u.feedbackSeen = Store.now();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> f : u.feedback) out.add(feedback(f));
            return page(r, out, 20);
        });
        a.put("app/suggestreply/is_read", r -> {
            User u = r.user();
            boolean unread = false;
            // a reply (suggest_reply, its createtime in seconds) not yet seen in the list
            for (Map<String, Object> f : u.feedback)
                unread |= f.get("suggest_reply") instanceof Map && Long.parseLong((String) ((Map<?, ?>) f.get("suggest_reply")).get("createtime")) > u.feedbackSeen;
            return ok(m("is_read", unread ? "0" : "1"));
        });
        // money
        a.put("app/wechatpayconf/lists", r -> ok(r.store.app.getAsJsonArray("pay")));
        a.put("yd/appfreepayconf/lists", r -> ok(r.store.app.getAsJsonArray("free_pay")));
        a.put("app/consume/lists", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : r.user().consumes) {
                Map<String, Object> row = new java.util.LinkedHashMap<>(c);
                row.put("consume_time", time(Long.parseLong(String.valueOf(c.get("consume_time")))));
                out.add(row);
            }
            return page(r, out, 10);
        });
        a.put("yd/pay/applists", r -> {
            List<Object> paid = new ArrayList<>();
            for (Map<String, Object> o : r.user().orders)
                if ("1".equals(o.get("status"))) {
                    // ChargeBean: total_fee in yuan, create_time as a date
                    Map<String, Object> row = new java.util.LinkedHashMap<>(o);
                    row.put("total_fee", new java.text.DecimalFormat("0.##").format(Integer.parseInt(String.valueOf(o.get("total_fee"))) / 100.0));
                    row.put("create_time", time(Long.parseLong(String.valueOf(o.get("create_time")))));
                    paid.add(row);
                }
            return page(r, paid, 10);
        });
        a.put("app/userrmb/lists", r -> ok(r.user().cash));
        a.put("app/extract/applists", r -> ok(r.user().extracts));
        a.put("app/bonuspools/one", UserApi::bonusPool);
        a.put("app/bonuspools/exchange", UserApi::exchange);
        a.put("app/extract/check", r -> ok(withdrawCheck(r, r.login(), r.i("rmb", 0))));
        a.put("app/extract/apply", UserApi::withdraw);
        a.put("app/extract/bindinfo", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, String> b : u.binds.entrySet())
                out.add(m("type", b.getKey(), "nickname", b.getValue(), "user_id", u.id, "bind_id", u.id + b.getKey()));
            return ok(out);
        });
        a.put("app/extract/alipayauth", r -> {
            User u = r.login();
            return ok(m("target_id", "T" + u.id + Store.now(), "sign", "sign=" + StubServer.md5(u.id + r.store.secret())));
        });
        a.put("app/extract/alipayBindV1", r -> bind(r, "2", "支付宝用户" + Math.abs(r.need("app_auth_code").hashCode() % 1000)));
        a.put("app/extract/alipaybind", r -> bind(r, "2", r.p("nickname").isEmpty() ? "支付宝用户" : r.p("nickname")));
        a.put("app/extract/weixinbind", r -> {
            r.need("openid");
            return bind(r, "1", r.p("nickname"));
        });
        a.put("yd/appdoudougivecoin/isalreadygetcoin", r -> ok(m("is_aready_get_coin", r.user().received.containsKey("give_coin") ? 1 : 0)));
        a.put("yd/appdoudougivecoin/getCoin", r -> {
            User u = r.user();
            if (u.received.putIfAbsent("give_coin", Store.now()) != null) throw new Fail(StubServer.BAD_PARAM, "已经领取过了");
            u.coins += Integer.parseInt(r.store.app.get("give_coin").getAsString());
            return ok(String.valueOf(u.coins));
        });
        a.put("app/user/giftbag", r -> ok(gift(r, r.login())));
        a.put("app/user/giftbag/receive", UserApi::receiveGift);
        // sign-in
        a.put("app/signin/info", UserApi::signInfo);
        a.put("app/signin/addV1", UserApi::signIn);
        a.put("yd/appsignin/applists", r -> {
            List<Object> out = new ArrayList<>();
            LocalDate monday = Store.today().with(DayOfWeek.MONDAY);
            for (int i = 0; i < 7; i++) out.add(oldSign(r, monday.plusDays(i)));
            return ok(out);
        });
        a.put("yd/appsignin/todaysignin", r -> ok(oldSign(r, Store.today())));
        a.put("yd/appsignin/signin", r -> {
            User u = r.user();
            if (u.signins.containsKey(Store.today().toString())) throw new Fail(StubServer.SIGNED_BEFORE, "今天已经签到过了");
            u.signins.put(Store.today().toString(), 1);
            int coin = dayBeans(r, continued(u));
            u.beans += coin;
            return ok(m("coin", coin, "continue_day", continued(u)));
        });
        // earn tasks and invitations
        a.put("app/task/readtime", r -> {
            User u = r.user();
            int min = Math.max(0, Math.min(60, r.i("minute", 0)));
            u.minutes.merge(Store.today().toString(), min, Integer::sum);
            return ok(m("minute", u.minutesOn(Store.today())));
        });
        a.put("app/task/day", r -> ok(tasks(r, r.user(), DAY_TASKS, false)));
        a.put("app/task/week", r -> ok(tasks(r, r.user(), WEEK_TASKS, true)));
        a.put("app/task/receive", UserApi::receiveTask);
        a.put("app/task/autoReceive", UserApi::autoReceive);
        a.put("app/user/invitationcode", r -> {
            User u = r.user();
            Map<String, Object> share = shareInvite(r, u);
            share.put("qrcode", Base64.getEncoder().encodeToString(StubServer.png("qr_" + u.invitationCode, 120, 120).body));
            return ok(m("invitation_code", u.invitationCode, "share", share));
        });
        a.put("app/userdisciple/lists", r -> {
            User me = r.user();
            List<Object> out = new ArrayList<>();
            for (User u : r.store.users.values())
                if (me.id.equals(u.master)) {
                    Map<String, Object> d = user(r, u);
                    d.put("nick_name", u.nickname);
                    d.put("total_rmb", String.valueOf(r.store.cfg("invite_rmb")));
                    out.add(d);
                }
            return page(r, out, 20);
        });
        a.put("app/userdisciple/notify", r -> ok(new ArrayList<>(r.store.events)));
        a.put("app/goldpig/pig/share", r -> ok(shareInvite(r, r.user())));
        a.put("app/goldpig/pig/countdown", r -> {
            User u = r.user();
            JsonObject op = r.store.app.getAsJsonObject("operation");
            return ok(m("is_show", op.get("is_show").getAsInt(), "is_begin", op.get("is_begin").getAsInt(), "count_down", op.get("count_down").getAsString(),
                    // the reader's entry opens the campaign screen with the server's page; the tab keeps the task centre (no link)
                    "count_down_url", op.get("entry").getAsString() + "?url=" + URLEncoder.encode(r.url("h5?campaign=1&invite=" + u.invitationCode), "UTF-8"), "button_url", "",
                    "user_id", u.id, "user_name", u.nickname, "sex", u.sex, "total_num", u.clicks.size()));
        });
        a.put("app/goldpig/pig/add_share_help", r -> {
            r.user().received.put("help" + r.need("help_id"), Store.now());
            return ok(r.p("help_id"));
        });
    }

    // ---- users ----

    /** UserBean (and the fields of the apprentice list). */
    static Map<String, Object> user(Req r, User u) {
        return m("user_id", u.id, "nickname", u.nickname, "user_name", u.phone == null ? u.nickname : u.phone, "sex", u.sex,
                "headimgurl", u.headimgurl.isEmpty() ? r.url("img/head_" + u.id + ".png") : u.headimgurl, "token", u.token,
                "device_id", u.device, "reg_time", date(u.regTime), "reg_time_u", String.valueOf(u.regTime),
                "account_balance", String.valueOf(u.coins), "beans_balance", String.valueOf(u.beans), "total_rmb", String.valueOf(u.rmb),
                "is_new_user", "0", "is_pay", "0", "is_delete", "0", "ad", ad(u));
    }

    /** UserInfo. */
    static Map<String, Object> userInfo(Req r, User u) {
        return m("user_name", u.phone == null ? u.nickname : u.phone, "nickname", u.nickname, "sex", u.sex, "phone", u.phone == null ? "" : u.phone,
                "headimgurl", r.url("img/head_" + u.id + ".png"), "reg_time", date(u.regTime));
    }

    static String phone(Req r) {
        String p = r.need("phone");
        if (!p.matches("1\\d{10}")) throw new Fail(StubServer.BAD_PARAM, "手机号格式不正确");
        return p;
    }

    static void code(Req r) {
        if (!r.store.checkSms(r.p("phone").trim(), r.p("code").trim())) throw new Fail(StubServer.BAD_PARAM, "验证码错误或已过期");
    }

    static String sex(Req r) {
        String s = r.need("sex");
        if (!s.matches("[012]")) throw new Fail(StubServer.BAD_PARAM, "性别不正确");
        return s;
    }

    /** The phone's account, else the calling device account takes the phone, else a new one; a new token each time. */
    static Object login(Req r) {
        String phone = phone(r);
        code(r);
        Store s = r.store;
        User u = s.byPhone(phone), caller = r.user();
        boolean fresh = u == null;
        if (fresh) {
            u = caller.phone == null ? caller : s.newUser(r.p("device_id"));
            s.setPhone(u, phone);
            invited(r, u);
            u.coins += Integer.parseInt(s.app.get("give_coin").getAsString());
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> out = user(r, u);
        out.put("is_new_user", fresh ? "1" : "0");
        out.put("phone", phone);
        return ok(out);
    }

    /** A new account entered with an invitation code becomes the disciple of its owner, who is rewarded. */
    static void invited(Req r, User u) {
        User master = r.p("invitation_code").isEmpty() ? null : r.store.byInvitation(r.p("invitation_code").trim());
        if (master == null || master == u || u.master != null) return;
        u.master = master.id;
        int cents = r.store.cfg("invite_rmb");
        master.cash(cents, "2", "邀请好友奖励");
        r.store.event(0, master.nickname, String.format("%.2f", cents / 100f));
    }

    static Object bindPhone(Req r) {
        User u = r.user();
        String phone = phone(r);
        User other = r.store.byPhone(phone);
        if (other != null && other != u) throw new Fail(StubServer.PHONE_TAKEN, "该手机号已绑定其他账号");
        code(r);
        int reward = 0;
        if (u.phone == null) {
            reward = r.store.cfg("bind_phone_rmb");
            u.cash(reward, "1", "绑定手机奖励");
            invited(r, u);
        }
        r.store.setPhone(u, phone);
        if (u.token.isEmpty()) u.token = UUID.randomUUID().toString().replace("-", "");
        return ok(m("user_id", u.id, "nickname", u.nickname, "phone", phone, "rmb", reward));
    }

    /** UserData, with the parts the query asks for. */
    static Object baseInfo(Req r) {
        User u = r.user();
        Map<String, Object> out = m("user_id", u.id, "nickname", u.nickname, "sex", u.sex, "headimgurl", r.url("img/head_" + u.id + ".png"),
                "reg_time", date(u.regTime), "bind_phone_rmb", String.valueOf(r.store.cfg("bind_phone_rmb")),
                "ad", ad(u));
        if (r.p("get_phone_info").equals("1")) out.put("phone", u.phone == null ? "" : u.phone);
        if (r.p("get_account_info").equals("1"))
            out.put("account_info", m("account_balance", String.valueOf(u.coins), "beans_balance", String.valueOf(u.beans),
                    "rmb_balance", String.valueOf(u.rmb), "unlock", unlocked(u)));
        if (r.p("get_master_info").equals("1") && u.master != null) out.put("master_info", userInfo(r, r.store.users.get(u.master)));
        if (!r.p("get_bind_info").equals("0")) {
            out.put("weixin_extract_bind", u.binds.containsKey("1") ? 1 : 0);
            out.put("alipay_extract_bind", u.binds.containsKey("2") ? 1 : 0);
        }
        return ok(out);
    }

    /** Third-party sign-in: the account bound to this openid, else the caller takes it. */
    static Object thirdParty(Req r) {
        String key = r.need("type") + ":" + r.need("openid");
        String id = r.store.third.get(key);
        User u = id != null ? r.store.users.get(id) : r.user();
        r.store.third.put(key, u.id);
        if (u.token.isEmpty()) u.token = UUID.randomUUID().toString().replace("-", "");
        return ok(m("user_id", u.id, "token", u.token));
    }

    static Object bind(Req r, String type, String nickname) {
        User u = r.login();
        u.binds.put(type, nickname);
        return ok(nickname);
    }

    // ---- coins, beans, cash ----

    /** PersonalAd: 0 never bought, 1 until ad_end_time, 2 expired, 3 for good. */
    static Map<String, Object> ad(User u) {
        int status = u.adEnd == 0 ? 0 : u.adEnd < 0 ? 3 : u.adEnd > Store.now() ? 1 : 2;
        return m("ad_status", status, "ad_start_time", 0, "ad_end_time", Math.max(0, u.adEnd));
    }

    /** A time in seconds as the record lists show it. */
    static String time(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds * 1000));
    }

    /** A feedback as the list shows it: its time (seconds in the state) readable. */
    static Map<String, Object> feedback(Map<String, Object> f) {
        Map<String, Object> row = new java.util.LinkedHashMap<>(f);
        row.put("createtime", date(Long.parseLong((String) f.get("createtime"))));
        return row;
    }

    /** A time in seconds as the profile shows it. */
    static String date(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000));
    }

    static int unlocked(User u) {
        return u.signins.containsKey(Store.today().toString()) ? 1 : 0;
    }

    /** BonusPool: what is left of the pool after everyone's exchanges; it opens at 8:00 each day. */
    static Object bonusPool(Req r) {
        User u = r.user();
        JsonObject p = r.store.app.getAsJsonObject("bonus_pool");
        LocalDateTime open = Store.today().atTime(8, 0);
        long wait = Math.max(0, open.atZone(ZoneId.systemDefault()).toEpochSecond() - Store.now());
        return ok(m("bonus_id", p.get("number").getAsString(), "number", p.get("number").getAsString(), "number_name", p.get("number_name").getAsString(),
                "start_time", String.valueOf(Store.today().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()), "end_time", "",
                "total_amount", p.get("total_amount").getAsString(), "residue_amount", String.valueOf(residue(r)), "wait_seconds", wait,
                "account_info", m("account_balance", String.valueOf(u.coins), "beans_balance", String.valueOf(u.beans), "rmb_balance", String.valueOf(u.rmb), "unlock", unlocked(u))));
    }

    static int residue(Req r) {
        int left = r.store.app.getAsJsonObject("bonus_pool").get("total_amount").getAsInt();
        for (User u : r.store.users.values())
            for (Map<String, Object> c : u.cash) if ("3".equals(c.get("type"))) left -= Integer.parseInt((String) c.get("rmb"));
        return Math.max(0, left);
    }

    static Object exchange(Req r) {
        User u = r.login();
        int beans = r.i("beans", 0), rate = r.store.cfg("beans_per_cent");
        if (beans <= 0 || beans > u.beans) throw new Fail(StubServer.NOT_ENOUGH, "金豆不足");
        int cents = Math.min(beans / rate, residue(r));
        if (cents <= 0) throw new Fail(StubServer.BAD_PARAM, "至少需要" + rate + "金豆");
        u.beans -= cents * rate;
        u.cash(cents, "3", "金豆兑换");
        return ok(m("amount", cents, "beans", cents * rate));
    }

    static String withdrawCheck(Req r, User u, int cents) {
        if (u.binds.isEmpty()) throw new Fail(StubServer.BAD_PARAM, "请先绑定提现账号");
        int min = r.store.cfg("withdraw_min");
        if (cents < min) throw new Fail(StubServer.BAD_PARAM, "最低提现" + new java.text.DecimalFormat("0.##").format(min / 100.0) + "元");
        if (cents <= 0 || cents > u.rmb) throw new Fail(StubServer.NOT_ENOUGH, "余额不足");
        return String.valueOf(u.rmb);
    }

    /** A withdraw application: the cash goes out at once, the application waits for review (status "0"). */
    static Object withdraw(Req r) {
        User u = r.login();
        int cents = r.i("rmb", r.i("amount", 0));
        withdrawCheck(r, u, cents);
        String type = u.binds.containsKey(r.p("type")) ? r.p("type") : u.binds.keySet().iterator().next();
        u.cash(-cents, "5", "提现");
        Map<String, Object> e = m("id", String.valueOf(u.extracts.size() + 1), "status", "0", "type", type,
                "type_title", type.equals("1") ? "微信提现" : "支付宝提现", "rmb", String.valueOf(cents), "examine_time", "", "add_time", String.valueOf(Store.now()));
        u.extracts.add(0, e);
        return ok(e);
    }

    /** RookieGift: receive_time -1 all taken, 0 ready, else seconds to wait; rmb what was received so far. */
    static Map<String, Object> gift(Req r, User u) {
        JsonObject g = r.store.app.getAsJsonObject("rookie_gift");
        int left = g.get("times").getAsInt() - u.giftTimes;
        long wait = Math.max(0, u.giftNext - Store.now());
        return m("receive_time", left <= 0 ? -1 : wait, "rmb", String.valueOf(g.get("rmb").getAsInt() * u.giftTimes),
                "times", left, "next_time", left <= 0 ? 0 : wait);
    }

    static Object receiveGift(Req r) {
        User u = r.login();
        Map<String, Object> g = gift(r, u);
        if ((int) g.get("times") <= 0) throw new Fail(StubServer.BAD_PARAM, "新人红包已领完");
        if ((long) g.get("receive_time") > 0) throw new Fail(StubServer.TOO_OFTEN, "还没到领取时间");
        int cents = r.store.app.getAsJsonObject("rookie_gift").get("rmb").getAsInt();
        u.giftTimes++;
        u.giftNext = Store.now() + 86400;
        u.cash(cents, "4", "新人红包");
        Map<String, Object> out = gift(r, u);
        out.put("rmb", String.valueOf(cents));
        return ok(out);
    }

    // ---- sign-in ----

    static int continued(User u) {
        LocalDate d = Store.today();
        if (!u.signins.containsKey(d.toString())) d = d.minusDays(1);
        int n = 0;
        for (; u.signins.containsKey(d.toString()); d = d.minusDays(1)) n++;
        return n;
    }

    static int dayBeans(Req r, int day) {
        List<Integer> beans = new ArrayList<>();
        r.store.app.getAsJsonArray("signin_beans").forEach(e -> beans.add(e.getAsInt()));
        return beans.get(Math.max(0, day - 1) % beans.size());
    }

    /** SignInData of this week (Monday = 1). */
    static Object signInfo(Req r) {
        User u = r.user();
        LocalDate monday = Store.today().with(DayOfWeek.MONDAY);
        List<Object> lists = new ArrayList<>();
        int last = 0, supplements = 0;
        for (int w = 1; w <= 7; w++) {
            Integer s = u.signins.get(monday.plusDays(w - 1).toString());
            if (s != null) last = w;
            if (s != null && s == 2) supplements++;
            lists.add(m("week", w, "signin", s == null ? 0 : s, "beans", dayBeans(r, w)));
        }
        return ok(m("lists", lists, "other", m("current_time", Store.now(), "max_supplement_num", r.store.cfg("max_supplement"), "week", last,
                "supplement_num", supplements, "residue_amount", String.valueOf(residue(r)), "num", String.valueOf(continued(u)))));
    }

    /** Signs a day of this week; a past day is a make-up (limited per week). Today twice: 29998. */
    static Object signIn(Req r) {
        User u = r.user();
        LocalDate today = Store.today(), day = today.with(DayOfWeek.MONDAY).plusDays(r.i("week", today.getDayOfWeek().getValue()) - 1);
        if (day.isAfter(today)) throw new Fail(StubServer.BAD_PARAM, "还没到签到时间");
        if (u.signins.containsKey(day.toString())) throw new Fail(StubServer.SIGNED_TODAY, "今天已经签到过了");
        if (day.isBefore(today)) {
            long used = u.signins.entrySet().stream().filter(e -> e.getValue() == 2 && Store.week(LocalDate.parse(e.getKey())).equals(Store.week(today))).count();
            if (used >= r.store.cfg("max_supplement")) throw new Fail(StubServer.BAD_PARAM, "本周补签次数已用完");
        }
        u.signins.put(day.toString(), day.isBefore(today) ? 2 : 1);
        int beans = dayBeans(r, day.getDayOfWeek().getValue()), all = 0;
        u.beans += beans;
        for (int i = 0; i < 7; i++)
            if (u.signins.containsKey(today.with(DayOfWeek.MONDAY).plusDays(i).toString())) all += dayBeans(r, i + 1);
        return ok(m("num", continued(u), "beans", String.valueOf(beans), "all_beans", String.valueOf(all)));
    }

    /** SignInBean of the old sign-in page. */
    static Map<String, Object> oldSign(Req r, LocalDate d) {
        User u = r.user();
        boolean signed = u.signins.containsKey(d.toString());
        int cont = continued(u);
        return m("day", d.getDayOfWeek().getValue(), "date", d.toString(), "user_id", u.id, "title", d.getMonthValue() + "月" + d.getDayOfMonth() + "日",
                "coin", String.valueOf(dayBeans(r, d.getDayOfWeek().getValue())), "sign_in_coin", dayBeans(r, cont + 1), "is_sign_in", signed ? 1 : 0,
                "today_sign_in", u.signins.containsKey(Store.today().toString()) ? 1 : 0, "continue_day", cont);
    }

    // ---- earn tasks ----

    static int weekMinutes(User u) {
        int sum = 0;
        LocalDate monday = Store.today().with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) sum += u.minutesOn(monday.plusDays(i));
        return sum;
    }

    static String period(boolean week) {
        return week ? Store.week(Store.today()) : Store.today().toString();
    }

    /** EverydayBean / WeeklyBean: minutes read against each goal, and when its reward was taken. */
    static Map<String, Object> tasks(Req r, User u, String[] goals, boolean week) {
        int read = week ? weekMinutes(u) : u.minutesOn(Store.today());
        Map<String, Object> out = m("user_id", u.id, "ymd", Store.today().toString(), "bind_phone", u.phone == null ? 0 : 1);
        if (week) {
            int signed = 0;
            for (int i = 0; i < 7; i++) if (u.signins.containsKey(Store.today().with(DayOfWeek.MONDAY).plusDays(i).toString())) signed++;
            out.put("sign_in_info", signed);
        }
        for (String g : goals) {
            String key = "receive_time_" + g;
            out.put("read_" + g, read);
            out.put("read_time_" + g, read);
            out.put("beans_" + g, r.store.app.getAsJsonObject("tasks").get(key).getAsInt());
            out.put(key, u.received.getOrDefault(key + "@" + period(week), 0L));
        }
        return out;
    }

    static Object receiveTask(Req r) {
        User u = r.user();
        String key = r.need("receive_type");
        JsonObject rewards = r.store.app.getAsJsonObject("tasks");
        if (!rewards.has(key)) throw new Fail(StubServer.BAD_PARAM, "没有这个任务");
        int goal = Integer.parseInt(key.substring("receive_time_".length()));
        boolean week = goal >= 350;
        if ((week ? weekMinutes(u) : u.minutesOn(Store.today())) < goal) throw new Fail(StubServer.BAD_PARAM, "任务还没有完成");
        if (u.received.putIfAbsent(key + "@" + period(week), Store.now()) != null) throw new Fail(StubServer.BAD_PARAM, "奖励已经领取过了");
        int beans = rewards.get(key).getAsInt();
        u.beans += beans;
        r.store.event(1, u.nickname, String.valueOf(beans));
        return ok(m("beans", beans));
    }

    /** Beans for each ten minutes read today that were not yet paid. */
    static Object autoReceive(Req r) {
        User u = r.user();
        String key = "auto@" + Store.today();
        long paid = u.received.getOrDefault(key, 0L), due = u.minutesOn(Store.today()) / 10;
        int beans = (int) (due - paid) * r.store.cfg("read_beans");
        u.received.put(key, due);
        u.beans += beans;
        return ok(m("task_name", "阅读奖励", "receive_type", "auto", "beans", String.valueOf(beans)));
    }

    /** ShareBean inviting friends with the user's code. */
    static Map<String, Object> shareInvite(Req r, User u) {
        return m("title", u.nickname + "邀请你一起读小说", "content", "填写邀请码" + u.invitationCode + "，注册即得书币", "url", r.url("h5?invite=" + u.invitationCode),
                "img_url", r.url("img/qr_" + u.invitationCode + ".png"));
    }
}
