/*
 * Drives the app's money screens end to end under Robolectric against a local server started once
 * per class. Each test begins on the personal tab of a freshly launched main screen and finishes
 * every activity afterwards. Tests act as a user does, clicking views found by their visible text
 * and taking dialogs as the latest one shown, then check what the screens and the server's order
 * answer report. The static helpers are package-visible so MoneyPaidTest reuses them. Several
 * tests log in first with a new random phone so they start from a new account's balances.
 */
package com.renmelio.personal.fastread.doudou;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.common.fastread.doudou.common.business.pay.PayService;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.earn.fastread.doudou.module.makemoney.retrofit.MakeMoneyService;
import com.renmelio.ksgb.fastread.doudou.mfzsb.wxapi.WXPayEntryActivity;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;
import com.renmelio.testing.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Money from the app's start: the account tabs, top-up and ad-free purchase through the billing stand-ins (they
 * answer cancelled), bonus pool, newcomer gifts, cash records and withdrawal, disciples.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * The main screen of the current test, replaced in each start and used to reach every entry
     * the tests click.
     */
    private Activity main;

    @BeforeClass
    public static void server() {
        // Started once before any test of the class, since every test reaches it through the app's
        // network services.
        AppRunner.startServer();
    }

    @Before
    public void start() throws Exception {
        main = AppRunner.launchToMain(40_000); // a splash ad counts down in real seconds
        // Switching to the personal tab puts the entries these tests click (lin_charge, charge,
        // profit, llCash, encashment, person_info) on screen; the run lets the tab's load finish.
        main.findViewById(R.id.rb_person_parent).performClick();
        AppRunner.run(1000);
    }

    @After
    public void end() {
        // Finishing all activities after each test lets the next launch start from a new main
        // screen instead of a stack left behind.
        AppRunner.finishAll();
    }

    /**
     * The text is often a plain label inside a clickable row, so the loop climbs from it through
     * its parents to the first view that takes clicks. The assert fails with the text as its
     * message when no view shows that text.
     */
    static void click(View root, String text) {
        View v = AppRunner.viewWithText(root, text);
        assertNotNull(text, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Returns the activity the click starts, waiting up to 5 s for it and then 1 s more so its
     * first network load can fill the screen.
     */
    static Activity open(View entry) throws Exception {
        entry.performClick();
        Activity next = AppRunner.follow(5000);
        AppRunner.run(1000);
        return next;
    }

    static List<String> texts(Activity a) {
        return AppRunner.visibleTexts(a);
    }

    /** The user's newest order as the server's order-state answer gives it. */
    static String latestOrder() throws Exception {
        // Calls the order-state endpoint with empty parameters and returns the raw body, so tests
        // match JSON fragments such as "status":"0" as text.
        return RetrofitHelper.getInstance().createService(PayService.class).notifyServerByAliPay(new HashMap<>()).blockingFirst().string();
    }

    /** The coins the top-up tab shows. */
    static int coins(Activity account) {
        // Every non-digit is stripped before parsing, so a label such as "我的金额：90 金币" gives 90.
        return Integer.parseInt(((TextView) account.findViewById(R.id.total_view)).getText().toString().replaceAll("\\D", ""));
    }

    static String newPhone() {
        // nextInt(899999999) plus 100000000 lies in 100000000..999999998, always nine digits, so
        // the phone always has 11 digits; a draw of 0 gives 13100000000.
        return "13" + (100000000 + new Random().nextInt(899999999));
    }

    /**
     * Logs in from the tourist entry: it asks for a code, reads the code the server holds for that
     * phone, and submits it; the runs let the code request and the login answer arrive.
     */
    private void login() throws Exception {
        Activity login = open(main.findViewById(R.id.tourists_model));
        String phone = newPhone();
        ((EditText) login.findViewById(R.id.input_phone)).setText(phone);
        login.findViewById(R.id.send_validation_code).performClick();
        AppRunner.run(1000);
        ((EditText) login.findViewById(R.id.input_validation_code)).setText(AppRunner.smsCode(phone));
        login.findViewById(R.id.user_login).performClick();
        AppRunner.run(1500);
    }

    @Test
    public void accountTabsListTheServersRecords() throws Exception {
        login(); // a new user gets 100 coins
        ChapterRequestParams paid = new ChapterRequestParams();
        paid.book_id = "1001";
        paid.content_id = "1001013"; // past the free chapters: 10 coins
        // Fetching the chapter through the book service spends the coins on the server without
        // opening the reader, so the account screen should show 100 − 10 = 90.
        RetrofitHelper.getInstance().createService(BookService.class).getChapterContent(paid).blockingFirst();

        Activity account = open(main.findViewById(R.id.lin_charge));
        // The balance and the price tiers (6 yuan for 600+0 coins, up to 98 yuan) come from the
        // server's answers.
        assertTrue(texts(account).containsAll(asList("我的金额：90 金币", "6元", "600+0金币", "98元")));
        click(account.getWindow().getDecorView(), "消费记录");
        AppRunner.run(1000);
        // The spending tab lists the book and the 10 coins taken by the chapter read above.
        assertTrue(texts(account).containsAll(asList("青云剑录", "-10金币")));
        click(account.getWindow().getDecorView(), "充值记录");
        AppRunner.run(1000);
        assertTrue(texts(account).contains("您还没有充值记录"));
    }

    @Test
    public void alipayTopUpEndsUnpaidAndTheRetryOrdersAgain() throws Exception {
        Activity account = open(main.findViewById(R.id.lin_charge));
        // Kept so the last assert can show that an unpaid attempt and its retry leave the balance
        // unchanged.
        int coins = coins(account);
        click(account.getWindow().getDecorView(), "6元");
        // Choosing Alipay in the payment dialog; the pay call here comes back unpaid, so the
        // failure dialog follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.ali_container).performClick();
        AppRunner.run(1500);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertNotNull(AppRunner.viewWithText(failed.getWindow().getDecorView(), "充值失败，请重新充值！"));
        String first = latestOrder();
        // The order still exists on the server, for 600 coins at total_fee 600, with status 0,
        // which the tests read as unpaid.
        assertTrue(first, first.contains("\"total_fee\":\"600\",\"coin\":\"600\"") && first.contains("\"status\":\"0\""));

        // The retry places a fresh order rather than reusing the first, so the newest order's body
        // differs.
        click(failed.getWindow().getDecorView(), "重新充值");
        AppRunner.run(1500);
        String second = latestOrder();
        assertNotEquals(first, second);
        assertTrue(second, second.contains("\"pay_type\":\"6\"") && second.contains("\"status\":\"0\""));
        // The payment dialog is showing again, ready for a second choice of payment.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(coins, coins(account));
    }

    @Test
    public void adFreeByWeChatEndsUnpaidAndTheRetryKeepsTheDays() throws Exception {
        login();
        Activity noAd = open(main.findViewById(R.id.charge));
        assertTrue(texts(noAd).containsAll(asList("免广告30天", "永久免广告", "68 元")));
        click(noAd.getWindow().getDecorView(), "免广告30天");
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_container).performClick();
        AppRunner.run(500);
        Activity wx = AppRunner.follow(2000); // WeChat answers the app's WXPayEntryActivity: cancelled
        // The cancelled answer reaches WXPayEntryActivity, which finishes at once.
        assertTrue(wx instanceof WXPayEntryActivity && wx.isFinishing());
        AppRunner.run(500);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新充值");
        AppRunner.run(500);
        assertTrue(AppRunner.follow(2000) instanceof WXPayEntryActivity);
        AppRunner.run(500);
        String order = latestOrder();
        // The retried order keeps the 30 days of the first choice and is still status 0.
        assertTrue(order, order.contains("\"business_type\":2,\"day\":\"30\"") && order.contains("\"status\":\"0\""));
        // The main screen's ad status stays at 未开通 because nothing was paid.
        assertEquals("未开通", ((TextView) main.findViewById(R.id.tv_ad_status)).getText().toString());
    }

    @Test
    public void bonusPoolOpensForTodaysSignerAndExchangesBeans() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // the pool opens at 8:00 of the server's day: run where it is now past noon
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
        try {
            login();
            Activity profit = open(main.findViewById(R.id.profit));
            // The pool's balance of 10000.0 shows before the user qualifies to open it.
            assertTrue(texts(profit).containsAll(asList("10000.0", "元")));
            profit.findViewById(R.id.btn_open).performClick();
            // Without today's sign-in the open button only toasts; no screen starts.
            assertEquals("签到次数未满足条件", ShadowToast.getTextOfLatestToast());

            open(main.findViewById(R.id.sign)); // the sign-in page signs today
            Map<String, String> read = Collections.singletonMap("minute", "60");
            MakeMoneyService tasks = RetrofitHelper.getInstance().createService(MakeMoneyService.class);
            tasks.uploadReadTime(read).blockingFirst();
            // The 60 minutes is uploaded twice, giving 120 minutes read before the task reward is
            // collected.
            tasks.uploadReadTime(read).blockingFirst();
            tasks.getAutoReceiveTask(new HashMap<>()).blockingFirst(); // 10 beans for each 10 minutes read
            profit = open(main.findViewById(R.id.profit));
            Activity bonus = open(profit.findViewById(R.id.btn_open));
            int beans = Integer.parseInt(((TextView) bonus.findViewById(R.id.beanCount)).getText().toString().replaceAll("\\D", ""));
            // At least 130 beans are expected after signing in and reading.
            assertTrue(beans >= 130);

            EditText input = bonus.findViewById(R.id.input);
            // One bean more than owned is refused by the screen at once, so the toast is read
            // without a run.
            input.setText(String.valueOf(beans + 1));
            bonus.findViewById(R.id.btn_change).performClick();
            assertEquals("可兑换金豆小于输入数量", ShadowToast.getTextOfLatestToast());
            // 99 passes the screen's own check and is refused by the server's 100-bean minimum,
            // hence the run before reading the toast.
            input.setText("99");
            bonus.findViewById(R.id.btn_change).performClick();
            AppRunner.run(1000);
            assertEquals("兑换失败: 至少需要100金豆", ShadowToast.getTextOfLatestToast());
            input.setText("100");
            bonus.findViewById(R.id.btn_change).performClick();
            AppRunner.run(1000);
            // 100 beans exchange into 0.01 of small change and the bean count drops by exactly
            // 100.
            assertTrue(texts(bonus).containsAll(asList("兑换成功，已存入零钱", "0.01", "我的金豆：" + (beans - 100))));
        } finally {
            // Restored in finally so later tests in the same JVM read the real zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void newcomerGiftIsClaimedOnceIntoTheCashRecords() throws Exception {
        Activity cash = open(main.findViewById(R.id.llCash));
        // A logged-out user has no cash records.
        assertTrue(texts(cash).contains("暂无数据"));
        login();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即领取"); // the new user's welcome
        Activity gifts = AppRunner.follow(2000);
        AppRunner.run(1000);
        gifts.findViewById(R.id.btn_get).performClick();
        AppRunner.run(1000);
        // Claiming the newcomer gift credits 1.00 to the cash balance.
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

        ARouterUtils.toActivity("/personal/new_gifts");
        Activity again = AppRunner.follow(2000);
        AppRunner.run(1000);
        // Opened again, the claim button is hidden and the screen only reports the amount already
        // stored.
        assertFalse(again.findViewById(R.id.btn_get).isShown());
        assertTrue(texts(again).containsAll(asList("1.00", "已自动存入零钱包")));
        cash = open(main.findViewById(R.id.llCash));
        // The claimed gift now appears among the cash records as +1.00.
        assertTrue(texts(cash).containsAll(asList("新人红包", "+ 1.00")));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone tall enough to show the records below the form
    public void withdrawalNeedsABoundAccountAndTheMinimum() throws Exception {
        login();
        ARouterUtils.toActivity("/personal/new_gifts");
        Activity gifts = AppRunner.follow(2000);
        AppRunner.run(1000);
        gifts.findViewById(R.id.btn_get).performClick(); // 1 yuan, the minimum
        AppRunner.run(1000);
        Activity encash = open(main.findViewById(R.id.encashment));
        // The gift's 1.00 is the whole balance, which is also the withdrawal minimum.
        assertTrue(texts(encash).contains("零钱余额：1.00元"));
        encash.findViewById(R.id.encash_submit).performClick();
        // With no account bound, submitting is refused without a server call.
        assertEquals("请先绑定提现账号", ShadowToast.getTextOfLatestToast());

        Activity bind = open(encash.findViewById(R.id.encash_bind_tip));
        // The withdrawal screen is paused and stopped while binding runs, and restarted and
        // resumed afterwards as a device would, so its resume reloads the now bound account.
        AppRunner.controller(encash).pause().stop();
        bind.findViewById(R.id.btn_wechat).performClick();
        AppRunner.follow(2000); // WeChat's authorisation comes back to the app
        AppRunner.run(1500);
        AppRunner.controller(encash).restart().resume();
        AppRunner.run(1000);
        encash.findViewById(R.id.encash_submit).performClick();
        AppRunner.run(1500);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // After the withdrawal the balance reads 0.00 and the records list it as a WeChat
        // withdrawal.
        assertTrue(texts(encash).containsAll(asList("零钱余额：0.00元", "微信提现")));
        encash.findViewById(R.id.encash_submit).performClick();
        // At 0.00 the screen's own minimum check refuses the second request.
        assertEquals("零钱满1元才能提现", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disciplesListTheServersRecords() throws Exception {
        login();
        // someone registers with this user's invitation code
        String code = RetrofitHelper.getInstance().createService(MakeMoneyService.class).getInvitationInfo().blockingFirst().result.data.invitation_code;
        PersonCenterService service = RetrofitHelper.getInstance().createService(PersonCenterService.class);
        String phone = newPhone();
        service.getValidateCode(Collections.singletonMap("phone", phone)).blockingFirst();
        // Registering a second account straight through the service with that code makes it this
        // user's disciple; its nickname is what the list should show.
        String disciple = service.userLogin(phone, AppRunner.smsCode(phone), code).blockingFirst().result.data.nickname;

        Activity info = open(main.findViewById(R.id.person_info));
        Activity prentices = open(info.findViewById(R.id.prentice));
        // The disciples screen, reached from the profile, lists the new account.
        assertTrue(texts(prentices).contains(disciple));
    }
}
