/*
 * Stub server endpoints of the common layer: ad configuration and BXM ad material, version check, error log,
 * pay orders (created, never paid), push-message clicks, the WeChat/Weibo user APIs, images and a plain page.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Book;
import server.Store.User;
import server.StubServer.Api;
import server.StubServer.Raw;
import server.StubServer.Req;

import static server.StubServer.m;
import static server.StubServer.ok;

class CommonApi {
    static void register(Map<String, Api> a) {
        a.put("app/appadnewconfig/adlist", CommonApi::ads);
        a.put("adMaterialApi/getAdMaterial", CommonApi::bxm);
        a.put("app/version/check", r -> {
            JsonObject v = r.store.app.getAsJsonObject("version");
            String latest = v.get("upgrade_number").getAsString();
            return ok(m("upgrade_number", latest, "upgrade_desc", v.get("upgrade_desc").getAsString(),
                    "upgrade_download_url", r.url("files/app-" + latest + ".apk")));
        });
        a.put("yd/exceptionlog/logswitch", r -> ok(m("log_switch", r.store.cfg("log_switch"))));
        a.put("yd/exceptionlog/report", r -> {
            Map<String, String> log = new java.util.LinkedHashMap<>();
            for (String k : new String[]{"error_level", "api_url", "api_status", "api_result", "phone_type", "create_time"}) log.put(k, r.p(k));
            r.store.errorLogs.add(log);
            StubServer.log("error log " + log);
            return ok(m("id", String.valueOf(r.store.errorLogs.size())));
        });
        a.put("yd/pay/alipayapp", r -> {
            Map<String, Object> o = order(r, "6");
            // The order string carries no signature, unlike the signed order info that Alipay's
            // app payment expects.
            return ok(m("ali_pay", "out_trade_no=" + o.get("order_no") + "&total_fee=" + o.get("total_fee") + "&subject=" + BookApi.enc(String.valueOf(o.get("pay_type_info")))));
        });
        a.put("yd/pay/weixinapp", r -> {
            Map<String, Object> o = order(r, "5");
            String nonce = StubServer.md5(o.get("order_no") + "n").substring(0, 16), ts = String.valueOf(Store.now());
            // The sign is an MD5 of order number, nonce and timestamp, with no merchant key;
            // WeChat Pay signs the sorted parameters with the merchant key.
            return ok(m("appId", "wx_stub_app", "partnerId", "1900000000", "prepayId", "wx" + o.get("order_no"), "packageValue", "Sign=WXPay",
                    "nonceStr", nonce, "timeStamp", ts, "sign", StubServer.md5(o.get("order_no") + nonce + ts).toUpperCase()));
        });
        a.put("yd/pay/alisync", r -> {
            for (Map<String, Object> o : r.user().orders)
                if (String.valueOf(o.get("order_no")).equals(r.p("out_trade_no")) || r.p("out_trade_no").isEmpty()) return ok(o);
            throw new StubServer.Fail(StubServer.BAD_PARAM, "订单不存在");
        });
        a.put("yd/jpushmessage/click", r -> {
            User u = r.user();
            u.clicks.add(m("message_id", r.need("message_id"), "position", r.p("position"), "time", Store.now()));
            return ok(m("message_id", r.p("message_id"), "clicks", u.clicks.size()));
        });
        // WeChat / Weibo open APIs: the sign-in stand-ins hand over a code or uid, the user follows from it.
        a.put("sns/oauth2/access_token", r -> {
            // Any code is accepted and no app id or secret is checked, and the same code always
            // gives the same openid, because it is an MD5 of the code; WeChat checks the app's
            // credentials and lets a code be exchanged only once.
            String openid = "o" + StubServer.md5("wx" + r.need("code")).substring(0, 20);
            return m("access_token", "at_" + openid, "expires_in", 7200, "openid", openid, "unionid", "u" + openid, "scope", "snsapi_userinfo");
        });
        a.put("sns/userinfo", r -> m("openid", r.need("openid"), "nickname", "微信用户" + r.p("openid").substring(1, 5),
                "headimgurl", r.url("img/head_" + r.p("openid") + ".png"), "sex", 1));
        // Weibo's users/show needs an access token; this stub ignores it and answers any uid with
        // a name and picture made from that uid.
        a.put("2/users/show.json", r -> m("id", r.need("uid"), "name", "微博用户" + r.p("uid"), "profile_image_url", r.url("img/head_wb" + r.p("uid") + ".png")));
        a.put("h5", CommonApi::page);
        // crash reports of the Bugly library (its server URL is set to this host): taken, nothing kept
        a.put("rqd/async", r -> new StubServer.Raw("application/octet-stream", new byte[0]));
    }

    /** The ad list of the data folder as ADConfigBean rows, marked with the asking app and channel. */
    static Object ads(Req r) {
        List<Object> out = new ArrayList<>();
        int id = 0;
        for (JsonElement e : r.store.ads) {
            JsonObject ad = e.getAsJsonObject();
            String pos = ad.get("ad_position").getAsString(), type = ad.get("ad_type").getAsString();
            Book b = r.store.books.get(Integer.parseInt(pos) % r.store.books.size());
            String exposure = ad.has("exposure") ? ad.get("exposure").getAsString() : "1";
            out.add(m("id", String.valueOf(++id), "ad_position", pos, "ad_type", type, "is_close", ad.has("is_close") ? ad.get("is_close").getAsString() : "0",
                    "title", ad.get("title").getAsString(), "description", ad.get("description").getAsString(),
                    "ad_image_url", r.url("img/ad_" + pos + ".png"), "ad_image_jump", r.url("h5?book_id=" + b.id), "ad_position_id", "own_" + pos,
                    "app_id", r.p("app_id"), "channel_id", r.p("channel_id"), "is_jump_wx_client", "0",
                    "ad_type_lists", BookApi.list(m("ad_type", type, "ad_position", pos, "ad_position_id", "own_" + pos, "exposure", exposure))));
        }
        return ok(out);
    }

    /** BXM ad material for a slot: one entry of the ad list, picked by slot id and the user's sex. */
    static Object bxm(Req r) {
        JsonObject ad = r.store.ads.get(Math.abs((r.p("adPositionId") + r.p("sex")).hashCode()) % r.store.ads.size()).getAsJsonObject();
        String pos = ad.get("ad_position").getAsString();
        return m("code", 0, "msg", "ok", "data", m("adPositionId", r.p("adPositionId"), "title", ad.get("title").getAsString(),
                "description", ad.get("description").getAsString(), "imgUrl", r.url("img/ad_" + pos + ".png"), "clickUrl", r.url("h5?ad=" + pos)));
    }

    /** A pay order of the calling user (pay_type "5" WeChat, "6" Alipay, as the app sends them); it stays unpaid. */
    static Map<String, Object> order(Req r, String payType) {
        User u = r.user();
        int fee = r.i("total_fee", 0);
        if (fee <= 0) throw new StubServer.Fail(StubServer.BAD_PARAM, "金额不正确");
        String no = "YD" + Store.now() + u.id + (u.orders.size() + 1);
        Map<String, Object> o = m("order_no", no, "user_id", u.id, "user_name", u.nickname, "pay_type", payType,
                "pay_type_info", payType.equals("5") ? "微信支付" : "支付宝支付", "total_fee", String.valueOf(fee), "coin", r.p("coin"),
                "business_type", r.i("business_type", 0), "day", r.p("day"), "book_id", r.p("book_id"),
                "create_time", String.valueOf(Store.now()), "finish_time", "", "status", "0", "flag", "+");
        u.orders.add(0, o);
        StubServer.log("order " + no + " created, unpaid");
        return o;
    }

    /** The APK the version check offers: a made-up package named after the latest version. */
    static Object apk(Req r) {
        String latest = "files/app-" + r.store.app.getAsJsonObject("version").get("upgrade_number").getAsString() + ".apk";
        if (!r.path.equals(latest)) throw new StubServer.Fail(StubServer.BAD_PARAM, "no such file");
        return new StubServer.Raw("application/vnd.android.package-archive", ("PK doudou " + latest).getBytes(StandardCharsets.UTF_8));
    }

    static Object image(Req r) throws Exception {
        String name = r.path.substring(4).replace(".png", "");
        int w = 240, h = 320;
        if (name.startsWith("banner") || name.startsWith("ad") || name.startsWith("popup") || name.startsWith("topic_")) {
            w = 720;
            h = 300;
        } else if (name.startsWith("head") || name.startsWith("cat") || name.startsWith("qr")) {
            w = h = 120;
        }
        return StubServer.png(name, w, h);
    }

    /** A plain page for in-app links: one book, the books of a keyword, the invitation, or the campaign's link to the task centre. */
    static Object page(Req r) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (Book b : r.store.books)
            if (b.id.equals(r.p("book_id")) || (!r.p("keyword").isEmpty() && BookApi.matches(r.store, b, r.p("keyword"))))
                sb.append("<h3>").append(b.title).append("</h3><p>").append(b.author).append("</p><p>").append(b.intro).append("</p>");
        if (!r.p("invite").isEmpty()) sb.append("<p>邀请码：").append(r.p("invite")).append("</p>");
        if (!r.p("campaign").isEmpty()) sb.append("<p><a href=\"").append(r.store.app.getAsJsonObject("operation").get("page_link").getAsString()).append("\">去赚钱</a></p>");
        return new Raw("text/html; charset=utf-8", sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
