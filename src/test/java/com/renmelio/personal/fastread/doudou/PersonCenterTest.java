/*
 * Exercises the personal tab and the screens it opens under Robolectric against a local server,
 * each test starting from a freshly launched main screen switched to that tab. Most tests log in
 * through the login screen with a random phone, act through clicks and typed text, then read back
 * what the server's answers put on screen or into the app's MMKV stores. The private helpers open,
 * dialog and text wrap the click, follow and wait steps the tests repeat. Tests that change the
 * default time zone restore it in finally, since the zone is shared by the whole JVM.
 */
package com.renmelio.personal.fastread.doudou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.ui.VersionService;
import com.contrarywind.view.WheelView;
import com.renmelio.common.fastread.doudou.common.versioncheck.BaseDialog;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.personal.fastread.doudou.module.login.activity.LoginActivity;
import com.renmelio.personal.fastread.doudou.module.personal.listener.SoftKeyBoardListener;
import com.renmelio.personal.fastread.doudou.module.signin.activity.NewSignInActivity;
import com.renmelio.testing.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal tab (the main screen's fifth tab) and the screens it opens: profile, settings, reading preference,
 * sign-in, feedback and help; and the configuration service the start runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
    /**
     * The main screen of the current test, set in each start and the origin of every entry the
     * tests open.
     */
    private Activity main;

    @BeforeClass
    public static void server() {
        // Started once before any test, since every test depends on the server's answers.
        AppRunner.startServer();
    }

    @Before
    public void start() throws Exception {
        VersionService.isServiceAlive = false; // a new process: no update mission left from an earlier test
        // The launch waits up to 30 s to reach the main screen.
        main = AppRunner.launchToMain(30_000);
        main.findViewById(R.id.rb_person_parent).performClick();
        AppRunner.run(1000);
    }

    @After
    public void end() {
        // Finishing all activities lets the next test launch into a new stack.
        AppRunner.finishAll();
    }

    @Test
    public void tabAsksToLogInThenShowsTheServersUser() throws Exception {
        // Logged out, the tab shows the guest entry instead of a user header.
        assertTrue(main.findViewById(R.id.tourists_model).isShown());
        // logged out, an entry that needs an account opens the login screen
        login(open(main, R.id.settings));
        // After login the guest entry is hidden and the header is built from the server-assigned
        // user id: its name is 书友 and its ID label is ID： followed by that id.
        assertFalse(main.findViewById(R.id.tourists_model).isShown());
        assertEquals("书友" + UserUtils.getUserId(), text(main, R.id.user_name));
        assertEquals("ID：" + UserUtils.getUserId(), text(main, R.id.user_id));
    }

    @Test
    public void startRegistersTheDeviceAndLoadsTheConfiguration() throws Exception {
        // Even logged out, the start has already obtained a user id, which the test reads as the
        // device being registered.
        assertFalse(TextUtils.isEmpty(UserUtils.getUserId()));
        boolean popUp = false; // the day's first start shows the server's pop-up
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // A pop-up is recognised by its ivContent view, and one that is still showing is
            // enough.
            popUp |= shown.isShowing() && shown.findViewById(R.id.ivContent) != null;
        }
        assertTrue(popUp);
        // The customer service QQ number comes from the configuration the start loaded into MMKV;
        // the online service dialog must show that same value.
        String qq = MMKVDefaultManager.getInstance().getCustomerServiceQQ();
        assertFalse(qq.isEmpty());
        main.findViewById(R.id.vOnlineService).performClick();
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.custom_dialog_content).contains("客服QQ：" + qq));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        login(open(main, R.id.tourists_model));
        // The order of entries must match the order of the expected class names below.
        int[] entries = {R.id.settings, R.id.download_center, R.id.read_preferences, R.id.profit, R.id.encashment,
                R.id.person_info, R.id.sign, R.id.bind_cash_account, R.id.help_feedback, R.id.charge, R.id.lin_charge, R.id.llCash};
        StringBuilder screens = new StringBuilder();
        for (int entry : entries) {
            main.findViewById(entry).performClick();
            // Waits until the click has queued an activity start; getNextStartedActivity then also
            // removes it, so the next entry's wait sees only its own start.
            AppRunner.runUntil(3000, () -> shadowOf(AppRunner.app()).peekNextStartedActivity() != null);
            Intent next = shadowOf(AppRunner.app()).getNextStartedActivity();
            // Only the recorded intent is read and no activity is created; the regex cuts the
            // class name down to its simple name.
            screens.append(next.getComponent().getClassName().replaceAll(".*\\.", "")).append(' ');
        }
        assertEquals("SettingsActivity DownLoadCenterActivity ReadPreferencesActivity ProfitActivity EnchashmentActivity "
                + "UserInfoActivity NewSignInActivity BindAccountActivity FeedbackActivity ChargeNoAdActivity "
                + "MyAccountActivity CashRecordActivity ", screens.toString());
    }

    @Test
    public void nicknameAndSexChangesReachTheServerAndTheHeader() throws Exception {
        login(open(main, R.id.tourists_model));
        Activity profile = open(main, R.id.person_info);
        // The registration time comes back as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(profile, R.id.reg_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A random suffix keeps the nickname different from earlier runs, so the header check
        // shows a real change.
        String name = "读者" + new Random().nextInt(1000);
        ((EditText) profile.findViewById(R.id.edit_nick_name)).setText(name);
        // the nickname is saved when the soft keyboard goes down
        ((SoftKeyBoardListener.OnSoftKeyBoardChangeListener) profile).keyBoardHide(500);
        AppRunner.run(1000);
        // The new nickname reaches the main screen's header after the save.
        assertEquals(name, text(main, R.id.user_name));

        profile.findViewById(R.id.txt_character).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wheelview)).setCurrentItem(2);
        picker.findViewById(R.id.btn_submit).performClick();
        AppRunner.run(1000);
        profile.finish();
        // Reopening the profile makes it load again, so both asserts check stored values rather
        // than what the old screen still showed.
        profile = open(main, R.id.person_info);
        assertEquals(name, text(profile, R.id.edit_nick_name));
        assertEquals("女", text(profile, R.id.txt_character));
    }

    @Test
    public void pickedImageShowsAsTheAvatar() throws Exception {
        login(open(main, R.id.tourists_model));
        Activity profile = open(main, R.id.person_info);
        profile.findViewById(R.id.head_view).performClick();
        // Tapping the avatar starts a pick for a result; the intent is taken to answer it.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(AppRunner.app().getCacheDir(), "head.png");
        // A 400×400 PNG written to the cache directory is handed back as the picked image through
        // its file URI.
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Waits up to 3 s for the decoded bitmap to be set, then asserts it so a timeout fails
        // here.
        AppRunner.runUntil(3000, () -> ((ImageView) profile.findViewById(R.id.head_view)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) profile.findViewById(R.id.head_view)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void settingsClearTheCacheCheckTheVersionAndOpenAccountAndAbout() throws Exception {
        for (Dialog offer : ShadowDialog.getShownDialogs()) {
            if (offer instanceof BaseDialog && offer.isShowing()) {
                offer.findViewById(R.id.close).performClick(); // the start's offers, closed as a user would
            }
        }
        login(open(main, R.id.tourists_model));
        File chapter = new File(CacheManager.getInstance().getPathDataTxt(), "1/1.txt");
        chapter.getParentFile().mkdirs();
        // 4096 bytes in a chapter file under the text cache make the reported size nonzero before
        // clearing.
        new FileOutputStream(chapter).write(new byte[4096]);
        Activity settings = open(main, R.id.settings);
        assertNotEquals("0B", text(settings, R.id.cache_size));
        settings.findViewById(R.id.clear_cache).performClick();
        // Confirming the clear dialog deletes the file and resets the size label to 0B.
        dialog().findViewById(R.id.custom_dialog_sure).performClick();
        assertFalse(chapter.exists());
        assertEquals("0B", text(settings, R.id.cache_size));

        settings.findViewById(R.id.version_update_control).performClick();
        AppRunner.run(2000);
        // an offer of the server's newer version, or word that there is none
        Dialog offer = ShadowDialog.getLatestDialog();
        // Either a version offer dialog or the up-to-date toast passes; the toast text is the
        // failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), offer instanceof BaseDialog && offer.isShowing()
                || "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("AccountManagementActivity", open(settings, R.id.account_management).getClass().getSimpleName());
        Activity about = open(settings, R.id.about_us);
        // The about screen's version line starts with the app name followed by " v".
        assertTrue(text(about, R.id.about_version).startsWith(about.getString(R.string.app_name) + " v"));
    }

    @Test
    public void readingPreferenceIsStoredAndChoosesTheBookCityChannel() throws Exception {
        login(open(main, R.id.tourists_model));
        Activity preferences = open(main, R.id.read_preferences);
        // Picking the girls' preference sends the choice to the server.
        preferences.findViewById(R.id.sex_gril).performClick();
        if (preferences.isFinishing()) {
            AppRunner.controller(preferences).pause().stop().destroy(); // as the system ends a finished screen
        }
        AppRunner.run(1000);
        // the screen closes once the server has taken the choice
        assertTrue(preferences.isFinishing());
        // The choice is stored in MMKV as "2", and the profile reads it back as 女.
        assertEquals("2", MMKVUserManager.getInstance().getLoginSex());
        assertEquals("女", text(open(main, R.id.person_info), R.id.txt_character));
        main.findViewById(R.id.rb_book_city).performClick();
        AppRunner.run(1000);
        ViewPager channels = main.findViewById(com.renmelio.books.fastread.doudou.R.id.pager);
        // With that preference the book city opens on channel index 2.
        assertEquals(2, channels.getCurrentItem());
    }

    @Test
    public void signingInTodayAddsTheDaysBeansOnce() throws Exception {
        login(open(main, R.id.tourists_model));
        int beans = Integer.parseInt(text(main, R.id.mybeans));
        assertTrue(main.findViewById(R.id.person_sign_red_point).isShown());
        Activity sign = open(main, R.id.sign);
        // The status reads like "签到成功 +20"; the number after the prefix is the beans added, 20 in
        // that case.
        String signed = text(sign, R.id.sign_in_status);
        assertTrue(signed, signed.startsWith("签到成功 +"));
        int added = Integer.parseInt(signed.substring("签到成功 +".length()));
        sign.finish();
        AppRunner.run(1000);
        // Closing the sign-in screen lets the tab reload its bean count, which must have grown by
        // exactly that amount.
        assertEquals(beans + added, Integer.parseInt(text(main, R.id.mybeans)));

        // opened again, the day is not signed twice
        sign = open(main, R.id.sign);
        // The second opening shows the same status and the count does not grow again.
        assertEquals(signed, text(sign, R.id.sign_in_status));
        sign.finish();
        AppRunner.run(1000);
        assertEquals(beans + added, Integer.parseInt(text(main, R.id.mybeans)));
    }

    @Test
    public void missedDayIsMadeUpOnlyAfterTheVideoWasWatched() throws Exception {
        // a Monday has no past day in its week: the app and the server then read the day in a zone where it is
        // Sunday or Tuesday
        TimeZone zone = TimeZone.getDefault();
        // When today is Monday locally, the zone becomes Etc/GMT+12 (UTC−12); the loop then checks
        // again in that zone and, if it is still Monday, moves to Etc/GMT-14 (UTC+14). These two
        // zones are 26 hours apart, so they never share a weekday and the test never runs on a
        // Monday.
        for (String other : new String[]{"Etc/GMT+12", "Etc/GMT-14"}) {
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                TimeZone.setDefault(TimeZone.getTimeZone(other));
            }
        }
        try {
            makeUpMonday();
        } finally {
            // The original zone is restored even when the make-up check fails.
            TimeZone.setDefault(zone);
        }
    }

    private void makeUpMonday() throws Exception {
        login(open(main, R.id.tourists_model));
        // Opening the sign-in screen once signs today, so the bean count read next already
        // includes today's beans.
        open(main, R.id.sign).finish();
        AppRunner.run(1000);
        int beans = Integer.parseInt(text(main, R.id.mybeans));
        Activity sign = open(main, R.id.sign);
        // Monday's card stands for a missed day of the current week.
        sign.findViewById(R.id.sign_monday_l).performClick();
        AppRunner.run(2000);
        // the card turned and the ad is loaded: nothing granted yet
        assertTrue(sign.findViewById(R.id.play_video_btn).isShown());
        assertEquals(beans, Integer.parseInt(text(main, R.id.mybeans)));
        sign.findViewById(R.id.play_video_btn).performClick();
        AppRunner.run(2000);
        // After the video the server grants the make-up day, and the header's bean count rises.
        assertEquals("周一补签成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Integer.parseInt(text(main, R.id.mybeans)) > beans);
    }

    @Test
    public void signInScreenOpensWhenTheServerSendsNoBonusPoolAmount() throws Exception {
        login(open(main, R.id.tourists_model));
        // the personal tab opens the screen with the server's sign-in data, here without a pool amount
        main.findViewById(R.id.sign).performClick();
        // The start is intercepted rather than followed, so its extras can be changed before the
        // screen is created.
        AppRunner.runUntil(3000, () -> shadowOf(AppRunner.app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(AppRunner.app()).getNextStartedActivity();
        SignInData data = next.getParcelableExtra("data");
        // An empty residue_amount is the case under test.
        data.other.residue_amount = "";
        // The screen is started from the changed intent, so it sees data without a pool amount.
        Activity sign = AppRunner.start(next.putExtra("data", data));
        AppRunner.run(1000);
        assertTrue(sign instanceof NewSignInActivity);
        assertFalse(sign.isFinishing());
        // The screen stays open, leaves the pool balance empty and still signs the day.
        assertEquals("", text(sign, R.id.pool_balance));
        assertTrue(text(sign, R.id.sign_in_status).startsWith("签到成功 +"));
    }

    @Test
    public void feedbackIsRefusedEmptyThenSentAndListedAwaitingAReply() throws Exception {
        login(open(main, R.id.tourists_model));
        Activity feedback = open(main, R.id.help_feedback);
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Empty content is refused on the screen, which stays open.
        assertFalse(feedback.isFinishing());
        // Random suffixes make the two contents distinct from each other and from earlier runs.
        String[] contents = {"翻页太慢" + new Random().nextInt(1000), "字太小" + new Random().nextInt(1000)};
        for (String content : contents) {
            ((EditText) feedback.findViewById(R.id.edit_info)).setText(content);
            ((EditText) feedback.findViewById(R.id.edit_contact)).setText("QQ 10001");
            feedback.findViewById(R.id.submit).performClick();
            AppRunner.run(1000);
            // A successful submit closes the screen, so each round reopens it.
            assertTrue(feedback.isFinishing());
            feedback = open(main, R.id.help_feedback);
        }
        AppRunner.viewWithText(feedback.getWindow().getDecorView(), "我的反馈").performClick();
        Activity mine = AppRunner.follow(2000);
        AppRunner.run(1000);
        List<String> texts = AppRunner.visibleTexts(mine);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(contents)));
        // The new account has just these two pieces of feedback, so exactly two submission times
        // and two 待回复 labels appear.
        assertEquals(texts.toString(), 2, texts.stream().filter(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")).count());
        assertEquals(texts.toString(), 2, texts.stream().filter("待回复"::equals).count());
    }

    @Test
    public void frequentlyAskedQuestionsOpenTheirAnswers() throws Exception {
        Activity faq = open(open(main, R.id.help_feedback), R.id.tv_common_problems);
        AppRunner.run(1000);
        RecyclerView questions = faq.findViewById(R.id.frequently_asked_questions);
        View first = questions.getChildAt(0);
        // The first question starts collapsed; clicking it shows a nonempty answer after a short
        // run.
        assertFalse(first.findViewById(R.id.answer).isShown());
        first.performClick();
        AppRunner.run(300);
        assertFalse(text(questions.getChildAt(0), R.id.answer_text).isEmpty());
    }

    /** Logs in on the login screen with a new phone and the code the server sent, as a user does. */
    private void login(Activity login) throws Exception {
        assertTrue(login instanceof LoginActivity);
        // %08d pads the draw to eight digits, so the phone always has 11 digits; a draw of 42
        // gives 13900000042.
        String phone = String.format("139%08d", new Random().nextInt(100_000_000));
        ((EditText) login.findViewById(R.id.input_phone)).setText(phone);
        login.findViewById(R.id.send_validation_code).performClick();
        // Waits until the server holds a code for this phone instead of sleeping a fixed time.
        AppRunner.runUntil(3000, () -> AppRunner.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.input_validation_code)).setText(AppRunner.smsCode(phone));
        login.findViewById(R.id.user_login).performClick();
        // Waits until MMKV reports the user logged in, then runs 1 s more for the screens to
        // refresh.
        AppRunner.runUntil(3000, () -> MMKVUserManager.getInstance().isUserLogin());
        AppRunner.run(1000);
    }

    private static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // Waits up to 3 s for the started activity, then 1 s more for its first load.
        Activity next = AppRunner.follow(3000);
        AppRunner.run(1000);
        return next;
    }

    private static Dialog dialog() throws Exception {
        // The short run lets a dialog opened by the last click be shown before the latest one is
        // taken.
        AppRunner.run(300);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
