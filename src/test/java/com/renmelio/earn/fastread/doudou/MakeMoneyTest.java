/*
 * Exercises the make-money features end to end against a local server. Each test logs a new phone
 * number in through the app's login screen, then drives the tabs, the reader, the invitation page
 * or the campaign page. It checks both the screen texts and what the server records through
 * MakeMoneyService. Helpers call the server directly to set or read state (read, minutesToday),
 * and tenMinutesPass runs the reading timer's task by reflection instead of waiting for it. After
 * each test every activity is finished, so the next login starts from launch.
 */
package com.renmelio.earn.fastread.doudou;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.books.fastread.doudou.module.reader.page.PageLoader;
import com.renmelio.books.fastread.doudou.module.reader.page.PageView;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.earn.fastread.doudou.module.makemoney.activity.Face2FaceActivity;
import com.renmelio.earn.fastread.doudou.module.makemoney.activity.OperationActivity;
import com.renmelio.earn.fastread.doudou.module.makemoney.app.MakeMoneyActivity;
import com.renmelio.earn.fastread.doudou.module.makemoney.dialog.OperationShareSuccessDialog;
import com.renmelio.earn.fastread.doudou.module.makemoney.fragment.ApprenticeFragment;
import com.renmelio.earn.fastread.doudou.module.makemoney.fragment.EverydayFragment;
import com.renmelio.earn.fastread.doudou.module.makemoney.fragment.MakeMoneyFragment;
import com.renmelio.earn.fastread.doudou.module.makemoney.fragment.WeeklyFragment;
import com.renmelio.earn.fastread.doudou.module.makemoney.retrofit.MakeMoneyService;
import com.renmelio.earn.fastread.doudou.module.makemoney.utils.TimerManager;
import com.renmelio.home.fastread.doudou.module.activity.AppMainActivity;
import com.renmelio.personal.fastread.doudou.module.login.activity.LoginActivity;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;
import com.renmelio.personal.fastread.doudou.module.signin.retrofit.SingInService;
import com.renmelio.testing.AppRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.Random;
import java.util.Scanner;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The make-money tab (everyday, weekly, invitations), the reading-time rewards and the campaign page. */
@RunWith(RobolectricTestRunner.class)
public class MakeMoneyTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @After
    public void end() {
        // Without this, a test's activities would still be open when the next test launches to the
        // main screen.
        AppRunner.finishAll();
    }

    static String newPhone() {
        // nextInt(899999999) gives 0 to 899999998, so the sum runs from 100000000 to 999999998.
        // That is always nine digits, and after "13" it makes an 11-digit number, new for each
        // call with high likelihood.
        return "13" + (100000000 + new Random().nextInt(899999999));
    }

    /** From the start to the main screen; the make-money tab asks for a login, done with the app's phone login. */
    static Activity loggedIn() throws Exception {
        // a splash ad the first start downloaded counts down its seconds before the main screen
        Activity main = AppRunner.launchToMain(40_000);
        // The message is the activity's string, so a failure names what opened instead.
        assertTrue(String.valueOf(main), main instanceof AppMainActivity);
        main.findViewById(R.id.tv_make_money).performClick();
        // The tab's click while logged out is what leads here, so the next started activity must
        // be the login screen.
        Activity login = AppRunner.follow(2_000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        String phone = newPhone();
        ((EditText) login.findViewById(R.id.input_phone)).setText(phone);
        // The wait lets the code request finish, so smsCode can read the code the server issued
        // for this number.
        login.findViewById(R.id.send_validation_code).performClick();
        AppRunner.run(1_000);
        ((EditText) login.findViewById(R.id.input_validation_code)).setText(AppRunner.smsCode(phone));
        login.findViewById(R.id.user_login).performClick();
        AppRunner.run(1_000);
        // A finishing login screen means the login succeeded and control returned to the main
        // screen.
        assertTrue(login.isFinishing());
        return main;
    }

    /** The make-money tab: its label on the main screen's tab bar. */
    static void openTab(Activity main) throws Exception {
        main.findViewById(R.id.tv_make_money).performClick();
        AppRunner.run(1_500);
    }

    /**
     * Looks only inside MakeMoneyFragment's child fragments and returns the view of the first one
     * of the given type. It throws AssertionError so a missing page fails with its name, and it
     * can return null if that fragment has no view yet.
     */
    static View page(Activity main, Class<? extends Fragment> type) {
        for (Fragment tab : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (tab instanceof MakeMoneyFragment) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(f)) {
                        return f.getView();
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static MakeMoneyService earn() {
        return RetrofitHelper.getInstance().createService(MakeMoneyService.class);
    }

    /** Minutes the server counts for today's reading of the app's user. */
    static int minutesToday() {
        // blockingFirst makes this a synchronous read of the server's everyday info for the
        // logged-in user.
        return earn().getEverydayInfo().blockingFirst().result.data.read_30;
    }

    /** Pages turned in the reader, as the reader reports each one. */
    static void turnPages(int pages) {
        // The statistics service is activated once, then each saveStatisticsInfo call counts one
        // page, as the reader does on a page turn.
        IMakeMoneyService service = ARouter.getInstance().navigation(IMakeMoneyService.class);
        service.activateStatisticsService();
        for (int i = 0; i < pages; i++) {
            service.saveStatisticsInfo();
        }
    }

    /** Ten minutes of the reading timer pass: its task runs as the Timer runs it every ten minutes. */
    static void tenMinutesPass() throws Exception {
        // mTimerTask is private, so reflection reads it from the TimerManager singleton and runs
        // one period on the test thread. The following wait lets that period's upload and the
        // screen refresh finish.
        Field task = TimerManager.class.getDeclaredField("mTimerTask");
        task.setAccessible(true);
        ((TimerTask) task.get(TimerManager.getInstance())).run();
        AppRunner.run(1_500);
    }

    /** Minutes of reading the server records for the app's user, as the reader's timer uploads them. */
    static void read(int minutes) {
        // The server takes the minutes as a string under "minute", and each call adds to the
        // total. For example, 19 calls of 60 give 1140 minutes, enough for the 1100-minute weekly
        // reward.
        earn().uploadReadTime(Collections.singletonMap("minute", String.valueOf(minutes))).blockingFirst();
    }

    /** A book's details, then its reader ("免费阅读"), as a user opens them. */
    static Activity reader(Activity main) throws Exception {
        // Book 1001 is fixed, and navigating from the main screen makes the detail the next
        // activity to follow.
        ARouter.getInstance().build("/book/detail").withString("book_id", "1001").navigation(main);
        Activity detail = AppRunner.follow(3_000);
        AppRunner.run(1_000);
        detail.findViewById(R.id.start_read).performClick();
        Activity reader = AppRunner.follow(3_000);
        AppRunner.run(2_000);
        return reader;
    }

    @Test
    public void readingInTheReaderIsUploadedAndTheTabsShowIt() throws Exception {
        Activity main = loggedIn();
        openTab(main);
        View weekly = page(main, WeeklyFragment.class);
        // The weekly progress starts at 0% for a new user, so any later value comes from this
        // test's reading.
        assertEquals("进度 0%", text(weekly, R.id.label7));
        Activity reader = reader(main);
        reader.findViewById(R.id.reader_guide).performClick();
        PageLoader pages = ((PageView) reader.findViewById(R.id.read_pv_page)).getPageLoader(null);
        // Twenty turns fill one timer period; the last test shows that 20 pages count as 10
        // minutes while 19 count nothing.
        for (int i = 0; i < 20; i++) {
            pages.skipToNextPage();
            AppRunner.run(300);
        }
        tenMinutesPass();
        assertEquals(10, minutesToday());
        // the upload's TaskEvent refreshed the tabs from the server
        assertEquals("进度 3%", text(weekly, R.id.label7));
        // three minutes after an upload the beans of the periods read are received
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.MINUTES);
        AppRunner.run(1_000);
        assertEquals("10金豆已到账", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReachedDailyRewardIsPaidOnceAndAnUnreachedOneNot() throws Exception {
        Activity main = loggedIn();
        // Thirty minutes make the label3 reward reachable while the label7 one is not, so one
        // click pays and the other leaves its task pending.
        read(30);
        openTab(main);
        View everyday = page(main, EverydayFragment.class);
        assertEquals("领取奖励", text(everyday, R.id.label3));
        everyday.findViewById(R.id.label7).performClick();
        AppRunner.run(1_000);
        assertEquals("待完成", text(everyday, R.id.label7));
        everyday.findViewById(R.id.label3).performClick();
        AppRunner.run(1_000);
        assertEquals("已领取", text(everyday, R.id.label3));
        // A second click on the claimed reward must pay nothing; the balance of 30 below proves
        // the reward was paid once.
        everyday.findViewById(R.id.label3).performClick();
        AppRunner.run(1_000);
        // the person tab shows the beans the server paid
        main.findViewById(R.id.rb_person_parent).performClick();
        AppRunner.run(1_500);
        assertEquals("30", text(main.getWindow().getDecorView(), R.id.mybeans));
    }

    @Test
    public void weeklyTasksShowTheSignInStreakAndThe1100RewardIsClaimed() throws Exception {
        Activity main = loggedIn();
        // One sign-in gives the 1/7 streak and 10 beans. The 19 × 60 = 1140 minutes pass the 1100
        // goal, so the total expected is 10 + 800 = 810.
        RetrofitHelper.getInstance().createService(SingInService.class).signIn().blockingFirst();
        for (int i = 0; i < 19; i++) {
            read(60);
        }
        openTab(main);
        AppRunner.viewWithText(main.getWindow().getDecorView(), "每周赚钱").performClick();
        AppRunner.run(500);
        View weekly = page(main, WeeklyFragment.class);
        assertEquals("进度 1/7", text(weekly, R.id.label3));
        assertEquals("领取奖励", text(weekly, R.id.btn_4));
        weekly.findViewById(R.id.btn_4).performClick();
        AppRunner.run(1_000);
        assertEquals("已领取", text(weekly, R.id.btn_4));
        // Claiming the 1100 reward must leave the next reward, btn_3, still claimable.
        assertEquals("领取奖励", text(weekly, R.id.btn_3));
        // 10 beans for the sign-in, 800 for the 1100 minutes
        main.findViewById(R.id.rb_person_parent).performClick();
        AppRunner.run(1_500);
        assertEquals("810", text(main.getWindow().getDecorView(), R.id.mybeans));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's graphics: the invite picture is decoded from its file
    public void invitationCodeQrCodeApprenticesAndShare() throws Exception {
        Activity main = loggedIn();
        // The code is the logged-in user's own, read from the server.
        String code = earn().getInvitationInfo().blockingFirst().result.data.invitation_code;
        // a friend registers with the code
        String phone = newPhone();
        PersonCenterService users = RetrofitHelper.getInstance().createService(PersonCenterService.class);
        users.getValidateCode(Collections.singletonMap("phone", phone)).blockingFirst();
        // Logging in with the invitation code as the third argument registers the friend as this
        // user's apprentice.
        UserBean friend = users.userLogin(phone, AppRunner.smsCode(phone), code).blockingFirst().result.data;

        openTab(main);
        AppRunner.viewWithText(main.getWindow().getDecorView(), "收徒赚钱").performClick();
        AppRunner.run(500);
        View invite = page(main, ApprenticeFragment.class);
        assertEquals(code, text(invite, R.id.invite_code));
        // A long click is what copies, and the clip's first item must hold the exact code.
        invite.findViewById(R.id.copy_invite_code).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        invite.findViewById(R.id.apprentice_explains).performClick();
        // The count, name and amount describe the single friend registered above.
        assertEquals("我的徒弟(1)", text(invite, R.id.apprentice_num));
        assertEquals(friend.nickname, text(invite, R.id.nick_name));
        assertEquals("2元", text(invite, R.id.money));

        invite.findViewById(R.id.share_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        // The share starts a chooser, and the actual send intent is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(AppRunner.app()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        invite.findViewById(R.id.share_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.face).performClick();
        Activity face = AppRunner.follow(1_000);
        assertTrue(String.valueOf(face), face instanceof Face2FaceActivity);
        // the QR code image the invitation page saved from the server's answer
        assertTrue(((ImageView) face.findViewById(R.id.ercode)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theReadersCampaignEntryOpensTheCampaignPageWhoseLinkOpensTheTaskCentre() throws Exception {
        Activity main = loggedIn();
        Activity reader = reader(main);
        // the campaign the server runs shows its entry over the reader
        View entry = reader.findViewById(R.id.make_money_reader_entry);
        assertTrue(entry.isShown());
        entry.performClick();
        Activity operation = AppRunner.follow(2_000);
        assertTrue(String.valueOf(operation), operation instanceof OperationActivity);
        WebView page = operation.findViewById(R.id.h5_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL is the host string resource plus a campaign query, so it points at the same
        // server as the rest of the app.
        assertTrue(url, url.startsWith(AppRunner.app().getString(R.string.host) + "h5?campaign="));
        View wechat = operation.findViewById(R.id.operation_wechat);
        // The share button stays hidden until the page has loaded, so onPageFinished is called by
        // hand to reveal it.
        assertFalse(wechat.isShown());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertTrue(wechat.isShown());
        wechat.performClick();
        AppRunner.run(4_000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OperationShareSuccessDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the page's link, tapped in the web view, opens the task centre
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(link.find());
        // A true return means the app handled the link itself instead of the web view loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
        Activity tasks = AppRunner.follow(2_000);
        assertTrue(String.valueOf(tasks), tasks instanceof MakeMoneyActivity);
        AppRunner.run(1_000);
        assertTrue(page(tasks, EverydayFragment.class).isShown());
        // another app's link is handed to the system, even where its path names one of the app's pages
        String otherApp = "otherapp://open/book/detail?book_id=1006";
        // A link with another scheme also returns true, but it is passed on as an ACTION_VIEW
        // intent with the same data instead of opening the app's page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, otherApp));
        Intent handedOn = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals(otherApp, handedOn.getDataString());

        // with the campaign on, the next start's make-money tab still shows the task centre
        AppRunner.finishAll();
        main = AppRunner.launchToMain(40_000);
        openTab(main);
        assertTrue(page(main, EverydayFragment.class).isShown());
    }

    @Test
    public void theTimerUploadsOnlyValidPeriodsAndKeepsAFailedOne() throws Exception {
        loggedIn();
        // Nineteen pages and then 121 pages each make a period that is dropped, so two passes
        // leave 0 minutes, while 20 pages later count as 10.
        turnPages(19);
        tenMinutesPass();
        turnPages(121);
        tenMinutesPass();
        assertEquals(0, minutesToday());
        // the dropped periods counted nothing over
        turnPages(20);
        tenMinutesPass();
        assertEquals(10, minutesToday());
        // the server refuses an upload (the app's signature no longer matches)
        turnPages(20);
        // The original property is restored in finally, even if the pass throws, so later tests
        // sign with the usual secret.
        String secret = System.getProperty("server.secret");
        System.setProperty("server.secret", "another");
        try {
            tenMinutesPass();
        } finally {
            if (secret == null) {
                System.clearProperty("server.secret");
            } else {
                System.setProperty("server.secret", secret);
            }
        }
        // The refused period added nothing. The next pass, with no new pages, uploads the kept
        // period, raising the total to 20.
        assertEquals(10, minutesToday());
        tenMinutesPass();
        assertEquals(20, minutesToday());
        // an uploaded period is not uploaded again
        tenMinutesPass();
        assertEquals(20, minutesToday());
    }
}
