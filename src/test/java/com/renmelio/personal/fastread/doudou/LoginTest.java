/*
 * Robolectric tests of login and accounts. Each test starts from a fresh launch to the main screen
 * and ends with AppRunner.finishAll, and one server serves the whole class. Logins use random 139
 * phone numbers from newPhone, and the code each one needs is read back from the server through
 * AppRunner.smsCode. The type, click and text helpers act on views by id. giveResult hands results
 * between activities, because each screen's result is needed by the screen that started it.
 * Several tests log in twice, so that the current account differs from the device's own user and a
 * fall back to the device user can be seen.
 */
package com.renmelio.personal.fastread.doudou;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.ksgb.fastread.doudou.mfzsb.wxapi.WXEntryActivity;
import com.renmelio.personal.fastread.doudou.module.login.activity.LoginActivity;
import com.renmelio.personal.fastread.doudou.module.login.activity.SSOLoginActivity;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.QQLogin;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.SinaLogin;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.WxLogin;
import com.renmelio.personal.fastread.doudou.module.personal.activity.AccountManagementActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.BindAccountActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.BindPhoneActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.BindResultActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.SecurityCheckActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.UpdateBindPhoneActivity;
import com.renmelio.testing.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login and accounts from the app's start: phone login, logged out elsewhere, WeChat/QQ/Weibo sign-in through
 * the SDK stand-ins, phone binding and change, account management (logout) and the withdraw accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Unseeded and shared by all tests, so each run picks new numbers and the accounts differ
     * between tests.
     */
    private static final Random RANDOM = new Random();
    /**
     * Set by start before each test to the activity that launchToMain reached.
     */
    private Activity main;

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Before
    public void start() throws Exception {
        // Every test starts with its own launch, with a 10 000 ms limit given to launchToMain.
        main = AppRunner.launchToMain(10_000);
    }

    @After
    public void end() {
        // JUnit runs this after every test, whether it passed or not, before the next test's
        // launch.
        AppRunner.finishAll();
    }

    @Test
    public void phoneLoginFromThePersonalTabStoresTheUser() throws Exception {
        // Switches to the personal tab, where a visitor who is not logged in sees the tourist
        // entry.
        click(main, R.id.rb_person_parent);
        AppRunner.run(1000);
        View tourists = main.findViewById(R.id.tourists_model);
        assertTrue(tourists.isShown());
        tourists.performClick();
        Activity login = AppRunner.follow(2000);
        assertTrue(login instanceof LoginActivity);

        String phone = newPhone();
        type(login, R.id.input_phone, phone);
        click(login, R.id.send_validation_code);
        AppRunner.run(1500);
        assertTrue(text(login, R.id.send_validation_code).matches("\\d+s")); // the 60 s countdown
        // smsCode returns the code the server issued for this phone, so the typed code is the
        // valid one.
        type(login, R.id.input_validation_code, AppRunner.smsCode(phone));
        click(login, R.id.user_login);
        AppRunner.run(2000);

        assertTrue(MMKVUserManager.getInstance().isUserLogin());
        assertFalse(MMKVUserManager.getInstance().getLoginToken().isEmpty());
        assertTrue(login.isFinishing());
        // LoginEvent: the personal tab shows the user instead of the tourist entry
        assertFalse(tourists.isShown());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongCode() throws Exception {
        // An empty phone extra opens the login screen with no number, the case the two toasts
        // below cover.
        ARouterUtils.toActivity("/personal/login_in", "phone", "");
        Activity login = AppRunner.follow(2000);
        click(login, R.id.send_validation_code);
        // Sending a code and logging in both refuse a malformed phone with the same toast.
        assertEquals("输入的手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        click(login, R.id.user_login);
        assertEquals("输入的手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        type(login, R.id.input_phone, phone);
        click(login, R.id.user_login);
        // With a valid phone but no code typed, login is refused for the code instead.
        assertEquals("输入的验证码格式不正确", ShadowToast.getTextOfLatestToast());

        click(login, R.id.send_validation_code);
        AppRunner.run(1500);
        String code = AppRunner.smsCode(phone);
        // Adds one modulo 10000 and pads the result to four digits, so the typed code is always
        // different from the real four-digit code. For example, 0417 becomes 0418, and 9999
        // becomes 0000.
        type(login, R.id.input_validation_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(login, R.id.user_login);
        AppRunner.run(1500);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(MMKVUserManager.getInstance().isUserLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aTokenChangedElsewhereLogsOutAndShowsTheSsoScreen() throws Exception {
        // Two logins make the current account a second one, so that the user id after logout can
        // be told apart from the device's own.
        login(newPhone());
        login(newPhone()); // a second account, not the device's own
        assertNotEquals(MMKVDefaultManager.getInstance().getDeviceUserId(), UserUtils.getUserId());
        // another phone logged in with this account: the token kept here is no longer the server's
        MMKVUserManager.getInstance().setLoginToken("stale");
        Activity sso = null;
        // Bounded by 25 s of wall-clock time, which is more than one 20 s check period. Each
        // follow waits up to 500 ms for the SSO screen.
        for (long end = System.currentTimeMillis() + 25_000; sso == null && System.currentTimeMillis() < end; ) {
            sso = AppRunner.follow(500); // the check runs every 20 s
        }
        assertTrue(String.valueOf(sso), sso instanceof SSOLoginActivity);
        assertFalse(MMKVUserManager.getInstance().isUserLogin());
        // After the forced logout, the user id falls back to the device's own user.
        assertEquals(MMKVDefaultManager.getInstance().getDeviceUserId(), UserUtils.getUserId());

        click(sso, R.id.sure);
        // Confirming on the SSO screen opens the login screen and finishes the SSO screen.
        assertTrue(AppRunner.follow(1000) instanceof LoginActivity);
        assertTrue(sso.isFinishing());
    }

    @Test
    public void weChatSignInEndsLoggedIn() throws Exception {
        // Starts the sign-in. The entry activity then gets 2000 ms to finish the exchange and
        // store the login type "WEIXIN".
        WxLogin.login(main);
        Activity entry = AppRunner.follow(1000);
        assertTrue(entry instanceof WXEntryActivity);
        AppRunner.run(2000);
        assertTrue(MMKVUserManager.getInstance().isUserLogin());
        assertEquals("WEIXIN", StorageUtils.getPreference(main, "config", "third_login_type", ""));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatSignInFailureClosesTheEntryAndTheLoadingDialog() throws Exception {
        WxLogin.login(main);
        // The latest dialog is the loading dialog that WxLogin.login shows before it hands off.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在加载中", ((TextView) loading.findViewById(R.id.loading_message)).getText().toString());
        // WeChat answers the sign-in with a failure (errCode -1) instead of an authorisation code
        Intent answer = shadowOf(AppRunner.app()).getNextStartedActivity();
        answer.putExtra("_wxapi_resp_errcode", -1);
        Activity entry = AppRunner.start(answer);
        assertTrue(entry instanceof WXEntryActivity);
        AppRunner.run(1000);
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // The failure must close both the entry activity and the loading dialog, and must leave
        // the user logged out.
        assertFalse(loading.isShowing());
        assertFalse(MMKVUserManager.getInstance().isUserLogin());
    }

    @Test
    public void qqSignInNeedsTheQqAppAndEndsLoggedIn() throws Exception {
        // With no QQ package installed, login only shows the toast and starts no activity.
        QQLogin.login(main);
        assertEquals("请安装腾讯QQ客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());

        // Registering a package with QQ's package name is enough for the app's check to pass on
        // the second try.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        QQLogin.login(main);
        Activity activity = AppRunner.follow(1000);
        // The activity started is QQLogin itself, which finishes the sign-in within 2000 ms and
        // stores the type "QQ".
        assertTrue(activity instanceof QQLogin);
        AppRunner.run(2000);
        assertTrue(MMKVUserManager.getInstance().isUserLogin());
        assertEquals("QQ", StorageUtils.getPreference(main, "config", "third_login_type", ""));
    }

    @Test
    public void weiboSignInEndsLoggedIn() throws Exception {
        // Weibo sign-in follows the same path and stores the type "WEIBO".
        SinaLogin.login(main);
        Activity activity = AppRunner.follow(1000);
        assertTrue(activity instanceof SinaLogin);
        AppRunner.run(2000);
        assertTrue(MMKVUserManager.getInstance().isUserLogin());
        assertEquals("WEIBO", StorageUtils.getPreference(main, "config", "third_login_type", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindingAPhoneShowsTheResultAndThePhoneCanBeChanged() throws Exception {
        String phone = newPhone();
        // bindPhone returns the screen started after the commit, which must be the result screen
        // showing the masked number.
        Activity result = bindPhone(phone);
        assertTrue(result instanceof BindResultActivity);
        assertTrue(AppRunner.visibleTexts(result).toString().contains(masked(phone)));

        click(result, R.id.update_phone);
        Activity check = AppRunner.follow(1000);
        assertTrue(check instanceof SecurityCheckActivity);
        // The security check sends a code to the phone that is already bound, and that code
        // unlocks the change screen.
        click(check, R.id.send_checkcode);
        AppRunner.run(1500);
        type(check, R.id.invited_code, AppRunner.smsCode(phone));
        click(check, R.id.next);
        Activity update = AppRunner.follow(2000);
        assertTrue(update instanceof UpdateBindPhoneActivity);

        String other = newPhone();
        type(update, R.id.input_phone, other);
        click(update, R.id.send_checkcode);
        AppRunner.run(1500);
        type(update, R.id.invited_code, AppRunner.smsCode(other));
        click(update, R.id.sure_update);
        AppRunner.run(1500);
        // Updating the phone finishes the update screen. Its result, and then the check screen's
        // result, reach their callers only through giveResult, so the new masked number shows only
        // after both hand-offs.
        assertTrue(update.isFinishing());
        giveResult(update, check);
        assertTrue(check.isFinishing());
        giveResult(check, result);
        assertTrue(AppRunner.visibleTexts(result).toString().contains(masked(other)));
    }

    @Test
    public void bindingAPhoneOfAnotherAccountOffersToChangeIt() throws Exception {
        String taken = newPhone();
        // The first account registers the phone. The second account, logged in on this device,
        // then tries to bind it.
        login(taken);
        login(newPhone()); // a second account on this device
        Activity bind = openBindPhone();
        type(bind, R.id.phone_input, taken);
        // A fixed code is typed without requesting one first.
        type(bind, R.id.validate_code, "1234");
        click(bind, R.id.btn_commit);
        AppRunner.run(1500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("手机号已注册", ((TextView) dialog.findViewById(R.id.custom_dialog_content)).getText().toString());
        // Choosing to change the number clears the phone field and leaves the bind screen open.
        click(dialog, R.id.custom_dialog_cancel); // 更换手机号
        assertEquals("", text(bind, R.id.phone_input));
        assertFalse(bind.isFinishing());
    }

    @Test
    public void logoutFromAccountManagementReturnsToTheDeviceUser() throws Exception {
        login(newPhone());
        login(newPhone()); // a second account, not the device's own
        assertNotEquals(MMKVDefaultManager.getInstance().getDeviceUserId(), UserUtils.getUserId());
        ARouterUtils.toActivity("/personal/account_manage");
        Activity account = AppRunner.follow(1000);
        assertTrue(account instanceof AccountManagementActivity);
        // The logout button asks for confirmation, and the sure button of the latest dialog
        // confirms it.
        click(account, R.id.exit_login);
        click(ShadowDialog.getLatestDialog(), R.id.custom_dialog_sure); // 退出
        AppRunner.run(500);

        assertFalse(MMKVUserManager.getInstance().isUserLogin());
        // Logout hands the user id back to the device's own user and closes account management.
        assertEquals(MMKVDefaultManager.getInstance().getDeviceUserId(), UserUtils.getUserId());
        assertTrue(account.isFinishing());
    }

    @Test
    public void withdrawAccountsBindWeChatAndAlipay() throws Exception {
        login(newPhone());
        ARouterUtils.toActivity("/personal/bind_account");
        Activity bind = AppRunner.follow(1000);
        assertTrue(bind instanceof BindAccountActivity);

        // Binding WeChat for withdrawals goes through the same entry activity as sign-in. It gets
        // 2000 ms before the label must show the binding.
        click(bind, R.id.btn_wechat);
        Activity entry = AppRunner.follow(1000);
        assertTrue(entry instanceof WXEntryActivity);
        AppRunner.run(2000);
        assertTrue(text(bind, R.id.txt_wechat).startsWith("已绑定"));

        click(bind, R.id.btn_alipay);
        // With no activity that resolves alipays links, the bind button only shows the install
        // toast.
        assertEquals("请安装支付宝", ShadowToast.getTextOfLatestToast());
        // Alipay installed: an activity answers alipays:// links
        IntentFilter alipays = new IntentFilter(Intent.ACTION_VIEW);
        alipays.addCategory(Intent.CATEGORY_DEFAULT);
        alipays.addDataScheme("alipays");
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Scheme");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(alipay, alipays);
        click(bind, R.id.btn_alipay);
        AppRunner.run(3000);
        assertTrue(text(bind, R.id.txt_alipay).startsWith("已绑定"));
    }

    private static String newPhone() {
        // 139 followed by eight zero-padded digits from 0 to 99 999 999, always 11 digits. For
        // example, 42 gives 13900000042.
        return "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Accepts a Dialog or an Activity. Any other object fails the cast.
     */
    private static void click(Object window, int id) {
        (window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((Activity) window).findViewById(id)).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String masked(String phone) {
        // Keeps the first three and the last four of the 11 digits. For example, 13912345678
        // becomes 139****5678.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** Logs in with a phone and its SMS code through the login screen, opened as the app opens it. */
    private static void login(String phone) throws Exception {
        // The phone extra fills in the number, so only the code has to be requested and typed.
        ARouterUtils.toActivity("/personal/login_in", "phone", phone);
        Activity login = AppRunner.follow(2000);
        click(login, R.id.send_validation_code);
        AppRunner.run(1500);
        type(login, R.id.input_validation_code, AppRunner.smsCode(phone));
        click(login, R.id.user_login);
        AppRunner.run(2000);
        assertTrue(MMKVUserManager.getInstance().isUserLogin());
        // Takes the home page's start out of the way when login opens one, so the caller's next
        // follow sees its own screen. A null from this call is ignored.
        AppRunner.follow(300); // the home page, when the code opens it
    }

    /** The bind-phone screen as the profit and user-info screens open it (type 1). */
    private static Activity openBindPhone() throws Exception {
        Map<String, Object> type = new HashMap<>();
        // The type extra carries BindPhoneActivity.BIND_PHONE, and the router passes it as a map.
        type.put("type", BindPhoneActivity.BIND_PHONE);
        ARouterUtils.toActivity("/personal/bind_phone", type);
        Activity bind = AppRunner.follow(1000);
        assertTrue(bind instanceof BindPhoneActivity);
        return bind;
    }

    private static Activity bindPhone(String phone) throws Exception {
        Activity bind = openBindPhone();
        type(bind, R.id.phone_input, phone);
        // The code is requested for the typed phone, read back from the server, and typed in
        // before the commit.
        click(bind, R.id.btn_get_code);
        AppRunner.run(1500);
        type(bind, R.id.validate_code, AppRunner.smsCode(phone));
        click(bind, R.id.btn_commit);
        return AppRunner.follow(2000);
    }

    /** Hands a finished activity's result to the one that started it for a result, as the system does. */
    private static void giveResult(Activity finished, Activity caller) throws Exception {
        // receiveResult matches the caller's request by the intent the finished activity was
        // started with, then delivers its result code and data. The 300 ms of looper time lets the
        // caller handle them.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppRunner.run(300);
    }
}
