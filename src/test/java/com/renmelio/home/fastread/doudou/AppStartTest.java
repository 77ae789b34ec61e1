/*
 * Robolectric tests that start the app through its launcher activity and drive the main looper
 * with AppRunner to check what follows the splash. Each test reaches the main screen, either
 * through startMain or through AppRunner.launch and follow, and then checks one flow: the
 * reading-preference screen on a first start, the main tabs, the update dialog and its download,
 * the hot splash ad after a return from the home key, and a routed link that opens the web page
 * with its JavaScript bridge. The showing helper looks through the dialogs Robolectric has
 * recorded as shown for a live one of a given class. Native graphics mode draws the views, which
 * the screenshot needs.
 */
package com.renmelio.home.fastread.doudou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.baseui.CommonH5Activity;
import com.renmelio.common.fastread.doudou.base.baseui.JsBridge;
import com.renmelio.common.fastread.doudou.common.business.ad.dialog.AdHotSplashDialog;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.versioncheck.BaseDialog;
import com.allenliu.versionchecklib.v2.ui.VersionService;
import com.renmelio.home.fastread.doudou.module.activity.AdSplashActivity;
import com.renmelio.home.fastread.doudou.module.activity.AppMainActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.ReadPreferencesActivity;
import com.renmelio.testing.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the server stand-in, the manifest's Application, the launcher (splash) activity, which goes on by
 * itself to the main screen. Also the README's start command: it prints what the main screen shows and saves
 * a picture of it as target/start-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        // Runs once, before the first test of the class, so every test here shares the server
        // started by this call.
        AppRunner.startServer();
    }

    /** The dialog of that type the app shows now, or null. */
    private static <T extends Dialog> T showing(Class<T> type) {
        // Robolectric's list holds dialogs that were dismissed as well, so isShowing drops those,
        // and the first live match is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    private static Activity startMain() throws Exception {
        // The 30 000 ms limit is passed to AppRunner. If the splash went anywhere other than the
        // main screen, the assertion message names the activity it reached.
        Activity main = AppRunner.launchToMain(30_000);
        assertTrue("the splash went on to " + main, main instanceof AppMainActivity);
        return main;
    }

    @Test
    public void aFirstStartAsksForTheReadingPreferenceTheNextDoesNot() throws Exception {
        assertTrue(AppRunner.launch() instanceof AdSplashActivity);
        assertTrue(AppRunner.follow(30_000) instanceof AppMainActivity);
        // follow waits up to 3000 ms for the next started activity. On a first start that must be
        // the preference screen.
        Activity preferences = AppRunner.follow(3000);
        assertTrue(String.valueOf(preferences), preferences instanceof ReadPreferencesActivity);
        preferences.findViewById(R.id.sex_gril).performClick();
        // Gives the looper 1000 ms so the click's handling, including the finish, runs before the
        // check.
        AppRunner.run(1000);
        assertTrue(preferences.isFinishing());
        // the next start of this install: the server has the choice
        AppRunner.finishAll();
        AppRunner.launch();
        assertTrue(AppRunner.follow(30_000) instanceof AppMainActivity);
        // A null from follow means nothing started within 3000 ms, so no preference screen
        // appeared on the second start.
        assertNull(AppRunner.follow(3000));
    }

    @Test
    public void splashGoesOnToTheMainScreenWithItsTabs() throws Exception {
        assertTrue(AppRunner.app() instanceof Xutils);
        assertNotNull(Xutils.getContext());
        Activity main = startMain();
        List<String> texts = AppRunner.visibleTexts(main);
        System.out.println("[start] main screen shows: " + texts);
        System.out.println("[start] picture: " + AppRunner.screenshot(main, "start-main.png").getAbsolutePath());
        // Every one of the five tab labels, resolved through the activity's resources, must be
        // among the visible texts.
        for (int tab : new int[]{R.string.shelf, R.string.book_city, R.string.make_money, R.string.find, R.string.person}) {
            assertTrue(main.getString(tab), texts.contains(main.getString(tab)));
        }
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        VersionService.isServiceAlive = false; // a new process: no update mission left from an earlier test
        startMain();
        // Three seconds of looper time let the version check answer and its dialog appear.
        AppRunner.run(3000);
        Dialog dialog = showing(BaseDialog.class);
        assertNotNull(dialog);
        assertTrue(((TextView) dialog.findViewById(R.id.desc)).getText().toString().contains("修复已知问题"));
        // The commit button starts the download, which gets 3000 ms to write its file.
        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        AppRunner.run(3000);
        // The download folder is versionCheckLib under the external cache. The internal cache is
        // used when getExternalCacheDir returns null. Exactly one file must be in it.
        File apks = new File(AppRunner.app().getExternalCacheDir() != null ? AppRunner.app().getExternalCacheDir()
                : AppRunner.app().getCacheDir(), "versionCheckLib");
        assertTrue(apks.list() != null && apks.list().length == 1);
    }

    @Test
    @Config(instrumentedPackages = "com.renmelio.common.fastread.doudou.common.business.ad.LifecycleHelper") // its clock: the looper's
    public void comingBackFromHomeAfterTheIntervalShowsTheHotSplashAd() throws Exception {
        Activity main = startMain();
        // This broadcast, with reason "homekey", is what the platform sends when the home key is
        // pressed, so the app sees the user leave through home.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppRunner.run(100);
        // Pause, then stop, is the order of going to the background, and restart, start, resume is
        // the order of coming back.
        AppRunner.controller(main).pause().stop();
        // 30 000 ms is under the 90 s interval, so no ad is expected on this return.
        AppRunner.run(30_000);
        AppRunner.controller(main).restart().start().resume();
        AppRunner.run(500);
        assertNull("back within 90 s: no ad", showing(AdHotSplashDialog.class));

        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppRunner.run(100);
        AppRunner.controller(main).pause().stop();
        // 91 000 ms passes the 90 s interval by one second, so this return must show the ad
        // dialog.
        AppRunner.run(91_000);
        AppRunner.controller(main).restart().start().resume();
        AppRunner.run(500);
        assertNotNull(showing(AdHotSplashDialog.class));
    }

    @Test
    public void aLinkOpensTheWebPageWithItsJsBridge() throws Exception {
        Activity main = startMain();
        // The link is the MAIN_HOST server address plus h5?book_id=1, routed as the app routes
        // links.
        UrlRouter.from(main).jump(Xutils.getServerConfig("MAIN_HOST") + "h5?book_id=1");
        Activity h5 = AppRunner.follow(2000);
        assertTrue(h5 instanceof CommonH5Activity);
        WebView web = h5.findViewById(R.id.h5_web_view);
        // The web view must have loaded that exact URL, query included.
        assertEquals(Xutils.getServerConfig("MAIN_HOST") + "h5?book_id=1", shadowOf(web).getLastLoadedUrl());
        // The bridge is registered under the name "android". Its user id must match UserUtils, and
        // exit must finish the page.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("android");
        assertEquals(UserUtils.getUserId(), bridge.getUserId());
        bridge.exit();
        assertTrue(h5.isFinishing());
    }
}
