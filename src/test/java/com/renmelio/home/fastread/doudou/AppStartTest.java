package com.renmelio.home.fastread.doudou;

import android.app.Activity;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.home.fastread.doudou.module.activity.AdSplashActivity;
import com.renmelio.home.fastread.doudou.module.activity.AppMainActivity;
import com.renmelio.testing.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        AppRunner.startServer();
    }

    @Test
    public void splashGoesOnToTheMainScreenWithItsTabs() throws Exception {
        assertTrue(AppRunner.app() instanceof Xutils);
        assertNotNull(Xutils.getContext());

        Activity splash = AppRunner.launch();
        assertTrue(splash instanceof AdSplashActivity);
        System.out.println("[start] splash shows: " + AppRunner.visibleTexts(splash));

        Activity main = AppRunner.follow(10_000);
        assertTrue("the splash went on to " + main, main instanceof AppMainActivity);
        List<String> texts = AppRunner.visibleTexts(main);
        System.out.println("[start] main screen shows: " + texts);
        System.out.println("[start] picture: " + AppRunner.screenshot(main, "start-main.png").getAbsolutePath());
        for (int tab : new int[]{R.string.shelf, R.string.book_city, R.string.make_money, R.string.find, R.string.person}) {
            assertTrue(main.getString(tab), texts.contains(main.getString(tab)));
        }
    }
}
