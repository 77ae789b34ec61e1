package com.renmelio.books.fastread.doudou;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.books.fastread.doudou.module.reader.page.PageLoader;
import com.renmelio.books.fastread.doudou.module.reader.page.PageView;
import com.renmelio.testing.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    static void tap(Activity a, float fx, float fy) throws Exception {
        View pv = a.findViewById(R.id.read_pv_page);
        int[] l = new int[2];
        pv.getLocationInWindow(l);
        float x = l[0] + pv.getWidth() * fx, y = l[1] + pv.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.run(800);
    }

    static void click(Activity a, String text) throws Exception {
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        out.get(0).performClick();
        AppRunner.run(300);
    }

    static String st(PageLoader pl) {
        return "status " + pl.getPageStatus() + " ch " + pl.getChapterPos() + " page " + pl.getPagePos() + " count " + pl.getChapterCount() + " title " + pl.getCurChapterTitle() + " head " + pl.getHeadLine();
    }

    static Activity newIntentOr(Activity existing, long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            android.content.Intent next = org.robolectric.Shadows.shadowOf(AppRunner.app()).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(existing.getClass().getName())) {
                    android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
                    in.callActivityOnPause(existing);
                    in.callActivityOnNewIntent(existing, next);
                    in.callActivityOnResume(existing);
                    AppRunner.run(300);
                    return existing;
                }
                return AppRunner.start(next);
            }
            AppRunner.run(100);
        }
        return null;
    }

    Activity open(String bookId) throws Exception {
        AppRunner.launch();
        Activity main = AppRunner.follow(10_000);
        ARouter.getInstance().build("/book/detail").withString("book_id", bookId).navigation(main);
        Activity detail = AppRunner.follow(3000);
        AppRunner.run(1000);
        detail.findViewById(R.id.start_read).performClick();
        Activity reader = AppRunner.follow(3000);
        AppRunner.run(2000);
        reader.findViewById(R.id.reader_guide).performClick();
        return reader;
    }

    static void seek(Activity reader, float fraction) throws Exception {
        android.widget.SeekBar bar = reader.findViewById(R.id.chapter_progress_bar);
        int[] l = new int[2];
        bar.getLocationInWindow(l);
        long t0 = SystemClock.uptimeMillis();
        float bx = l[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction, by = l[1] + bar.getHeight() / 2f;
        View d = reader.getWindow().getDecorView();
        d.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, bx, by, 0));
        d.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, bx, by, 0));
        AppRunner.run(300);
        d.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_UP, bx, by, 0));
        AppRunner.run(2000);
    }

    @Test
    public void explore3() throws Exception {
        Activity reader = open("1001");
        PageLoader pl = ((PageView) reader.findViewById(R.id.read_pv_page)).getPageLoader(null);
        tap(reader, 0.5f, 0.5f);
        click(reader, "进度");
        seek(reader, 0.55f);
        System.out.println("[t] paid " + ((android.widget.SeekBar) reader.findViewById(R.id.chapter_progress_bar)).getProgress() + " " + st(pl) + " vis " + AppRunner.visibleTexts(reader) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppRunner.run(3000);
        System.out.println("[t] paid2 " + st(pl) + " vis " + AppRunner.visibleTexts(reader));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) reader.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo ni = cm.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        tap(reader, 0.5f, 0.5f);
        System.out.println("[t] menu " + AppRunner.visibleTexts(reader));
        click(reader, "进度");
        reader.findViewById(R.id.pre_chapter).performClick();
        AppRunner.run(1000);
        reader.findViewById(R.id.pre_chapter).performClick();
        AppRunner.run(1000);
        System.out.println("[t] nonet " + st(pl) + " vis " + AppRunner.visibleTexts(reader));
        seek(reader, 0.3f);
        System.out.println("[t] nonet seek " + st(pl) + " vis " + AppRunner.visibleTexts(reader));
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(ni);
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        reader.getWindow().getDecorView().findViewsWithText(out, "重新加载", View.FIND_VIEWS_WITH_TEXT);
        System.out.println("[t] retry " + out);
        if (!out.isEmpty()) { out.get(0).performClick(); AppRunner.run(2000); }
        System.out.println("[t] after retry " + st(pl) + " vis " + AppRunner.visibleTexts(reader));
    }

    @Test
    public void explore5() throws Exception {
        Activity reader = open("1006");
        PageLoader pl = ((PageView) reader.findViewById(R.id.read_pv_page)).getPageLoader(null);
        tap(reader, 0.5f, 0.5f);
        reader.findViewById(R.id.more_entry).performClick();
        AppRunner.run(500);
        java.util.List<View> roots = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        View pop = roots.get(roots.size() - 1);
        System.out.println("[t] roots " + roots.size() + " pop " + pop);
        pop.findViewById(R.id.add_to_shelf).performClick();
        AppRunner.run(1500);
        System.out.println("[t] toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        reader.findViewById(R.id.share).performClick();
        AppRunner.run(1500);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("[t] share " + d + " showing " + (d != null && d.isShowing()));
        d.findViewById(R.id.wechat).performClick();
        AppRunner.run(1000);
        System.out.println("[t] after wechat showing " + d.isShowing() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " next " + org.robolectric.Shadows.shadowOf(AppRunner.app()).peekNextStartedActivity());
        tap(reader, 0.5f, 0.5f);
        System.out.println("[t] menu " + AppRunner.visibleTexts(reader));
        reader.findViewById(R.id.download).performClick();
        AppRunner.run(500);
        System.out.println("[t] download next " + org.robolectric.Shadows.shadowOf(AppRunner.app()).getNextStartedActivity());
        click(reader, "亮度");
        reader.findViewById(R.id.brightness_plus).performClick();
        reader.findViewById(R.id.eye_shield).performClick();
        System.out.println("[t] bright " + com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager.getInstance().getReadBrightness() + " auto " + com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager.getInstance().isAutoBrightness() + " win " + reader.getWindow().getAttributes().screenBrightness + " shield " + reader.findViewById(R.id.eye_shield_layout).getVisibility());
        click(reader, "设置");
        reader.findViewById(R.id.volume_open).performClick();
        reader.findViewById(R.id.min_5).performClick();
        tap(reader, 0.5f, 0.5f);
        tap(reader, 0.5f, 0.5f);
        System.out.println("[t] menu closed? " + AppRunner.visibleTexts(reader));
        int pp = pl.getPagePos();
        reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
        reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
        AppRunner.run(1000);
        System.out.println("[t] volume " + pp + " -> " + st(pl));
        reader.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
        AppRunner.run(300);
        reader.findViewById(R.id.ivBack).performClick();
        AppRunner.run(500);
        System.out.println("[t] ivBack finishing " + reader.isFinishing() + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void explore4() throws Exception {
        Activity reader = open("1004");
        PageLoader pl = ((PageView) reader.findViewById(R.id.read_pv_page)).getPageLoader(null);
        for (int i = 0; i < 4; i++) tap(reader, 0.9f, 0.5f);
        System.out.println("[t] at " + st(pl));
        com.renmelio.common.fastread.doudou.common.util.ActivityMgr m = com.renmelio.common.fastread.doudou.common.util.ActivityMgr.getInstance();
        java.lang.reflect.Field fa = m.getClass().getDeclaredField("mActivities"); fa.setAccessible(true);
        for (Object a : (java.util.List) fa.get(m)) System.out.println("[t] act " + a + " tag " + m.getActivityTag((Activity) a) + " fin " + ((Activity) a).isFinishing());
        reader.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        AppRunner.run(500);
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        dlg.getWindow().getDecorView().findViewsWithText(out, "加入收藏", View.FIND_VIEWS_WITH_TEXT);
        System.out.println("[t] dialog " + out);
        out.get(out.size() - 1).performClick();
        AppRunner.run(1500);
        System.out.println("[t] finishing " + reader.isFinishing() + " next " + org.robolectric.Shadows.shadowOf(AppRunner.app()).peekNextStartedActivity());
        Activity detail = null;
        // the detail page is under it
        AppRunner.launch();
        Activity main = AppRunner.follow(10_000);
        System.out.println("[t] main " + main);
        ARouter.getInstance().build("/book/detail").withString("book_id", "1004").navigation(main);
        detail = AppRunner.follow(3000);
        AppRunner.run(1500);
        System.out.println("[t] detail " + AppRunner.visibleTexts(detail));
        detail.findViewById(R.id.start_read).performClick();
        Activity r2 = AppRunner.follow(3000);
        AppRunner.run(2000);
        PageLoader pl2 = ((PageView) r2.findViewById(R.id.read_pv_page)).getPageLoader(null);
        System.out.println("[t] reopened " + st(pl2));
        r2.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        AppRunner.run(500);
        System.out.println("[t] finishing2 " + r2.isFinishing() + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " same " + (dlg == org.robolectric.shadows.ShadowDialog.getLatestDialog()));
    }

    @Test
    public void explore2() throws Exception {
        Activity reader = open("1005");
        PageLoader pl = ((PageView) reader.findViewById(R.id.read_pv_page)).getPageLoader(null);
        tap(reader, 0.5f, 0.5f);
        reader.findViewById(R.id.chapter_list_entry).performClick();
        Activity list = AppRunner.follow(2000);
        AppRunner.run(1500);
        android.support.v7.widget.RecyclerView rv = list.findViewById(R.id.recyler_view);
        System.out.println("[t] rv children " + rv.getChildCount());
        View row = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            java.util.ArrayList<View> out = new java.util.ArrayList<>();
            rv.getChildAt(i).findViewsWithText(out, "第8章", View.FIND_VIEWS_WITH_TEXT);
            if (!out.isEmpty()) row = rv.getChildAt(i);
        }
        System.out.println("[t] row " + row);
        rv.scrollToPosition(12); AppRunner.run(300);
        System.out.println("[t] after scroll " + AppRunner.visibleTexts(list));
        for (int i = 0; i < rv.getChildCount(); i++) {
            java.util.ArrayList<View> out = new java.util.ArrayList<>();
            rv.getChildAt(i).findViewsWithText(out, "第8章", View.FIND_VIEWS_WITH_TEXT);
            if (!out.isEmpty()) row = rv.getChildAt(i);
        }
        row.performClick();
        Activity r2 = newIntentOr(reader, 2000);
        AppRunner.run(2000);
        System.out.println("[t] same " + (r2 == reader) + " " + st(pl) + " vis " + AppRunner.visibleTexts(reader));
        tap(reader, 0.5f, 0.5f);
        click(reader, "进度");
        android.widget.SeekBar bar = reader.findViewById(R.id.chapter_progress_bar);
        int[] l = new int[2];
        bar.getLocationInWindow(l);
        long t0 = SystemClock.uptimeMillis();
        float bx = l[0] + bar.getWidth() - 2, by = l[1] + bar.getHeight() / 2f;
        System.out.println("[t] bar " + bar.getWidth() + " at " + l[0] + "," + l[1] + " progress " + bar.getProgress());
        reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, bx, by, 0));
        reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, bx + 1, by, 0));
        AppRunner.run(500);
        System.out.println("[t] drag " + AppRunner.visibleTexts(reader) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_UP, bx + 1, by, 0));
        AppRunner.run(2000);
        System.out.println("[t] progress " + bar.getProgress() + " " + st(pl));
        for (int i = 0; i < 30 && pl.getPagePos() < 100; i++) {
            int p = pl.getPagePos();
            tap(reader, 0.9f, 0.5f);
            if (pl.getPagePos() == p) break;
        }
        tap(reader, 0.9f, 0.5f);
        java.lang.reflect.Field f = reader.getClass().getDeclaredField("chapterPageCount"); f.setAccessible(true);
        java.lang.reflect.Field f2 = reader.getClass().getDeclaredField("currentChapter"); f2.setAccessible(true);
        java.lang.reflect.Field f3 = reader.getClass().getDeclaredField("lastPageLabel"); f3.setAccessible(true);
        System.out.println("[t] cpc " + f.get(reader) + " cur " + f2.get(reader) + " label " + f3.get(reader));
        System.out.println("[t] end " + st(pl) + " vis " + AppRunner.visibleTexts(reader));
        reader.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        AppRunner.run(500);
        System.out.println("[t] dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " " + AppRunner.visibleTexts(reader));
    }

    @Test
    public void explore() throws Exception {
        AppRunner.launch();
        Activity main = AppRunner.follow(10_000);
        ARouter.getInstance().build("/book/detail").withString("book_id", "1002").navigation(main);
        Activity detail = AppRunner.follow(3000);
        AppRunner.run(2000);
        detail.findViewById(R.id.start_read).performClick();
        Activity reader = AppRunner.follow(3000);
        AppRunner.run(3000);
        reader.findViewById(R.id.reader_guide).performClick();
        PageView pv = reader.findViewById(R.id.read_pv_page);
        PageLoader pl = pv.getPageLoader(null);
        System.out.println("[t] " + st(pl));
        for (int i = 0; i < 30; i++) {
            tap(reader, 0.9f, 0.5f);
            System.out.println("[t] " + i + " " + st(pl) + " vis " + AppRunner.visibleTexts(reader));
            if (pl.getChapterPos() == 2) break;
        }
        tap(reader, 0.5f, 0.5f);
        tap(reader, 0.5f, 0.5f);
        click(reader, "设置");
        System.out.println("[t] settings " + AppRunner.visibleTexts(reader));
        int pages = reader.findViewById(R.id.font_result) == null ? 0 : 1;
        String f0 = ((android.widget.TextView) reader.findViewById(R.id.font_result)).getText().toString();
        reader.findViewById(R.id.tvFontsizePlus).performClick();
        reader.findViewById(R.id.tvFontsizePlus).performClick();
        AppRunner.run(300);
        System.out.println("[t] font " + f0 + " -> " + ((android.widget.TextView) reader.findViewById(R.id.font_result)).getText() + " " + st(pl) + " saved " + com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager.getInstance().getReadFontSize());
        reader.findViewById(R.id.read_setting_rb_slide).performClick();
        System.out.println("[t] mode " + com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager.getInstance().getPageMode());
        click(reader, "亮度");
        System.out.println("[t] bright " + AppRunner.visibleTexts(reader));
        android.widget.GridView g = reader.findViewById(R.id.gvTheme);
        g.performItemClick(g.getChildAt(2), 2, 2);
        System.out.println("[t] theme " + com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager.getInstance().getReadTheme() + " grid children " + g.getChildCount() + " count " + g.getCount());
        reader.findViewById(R.id.night_mode).performClick();
        System.out.println("[t] night " + com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager.getInstance().isNight());
        click(reader, "书签");
        reader.findViewById(R.id.tvAddMark).performClick();
        AppRunner.run(300);
        System.out.println("[t] marks " + AppRunner.visibleTexts(reader) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(reader, "进度");
        reader.findViewById(R.id.next_chapter).performClick();
        AppRunner.run(2000);
        System.out.println("[t] next " + st(pl) + AppRunner.visibleTexts(reader));
        reader.findViewById(R.id.next_chapter).performClick();
        AppRunner.run(2000);
        System.out.println("[t] next2 " + st(pl) + AppRunner.visibleTexts(reader));
        reader.findViewById(R.id.pre_chapter).performClick();
        AppRunner.run(2000);
        System.out.println("[t] prev " + st(pl) + AppRunner.visibleTexts(reader));
        tap(reader, 0.5f, 0.5f);
        System.out.println("[t] menu? " + AppRunner.visibleTexts(reader));
        tap(reader, 0.5f, 0.5f);
        reader.findViewById(R.id.share).performClick();
        AppRunner.run(1500);
        System.out.println("[t] share dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null) org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        reader.findViewById(R.id.more_entry).performClick();
        AppRunner.run(500);
        System.out.println("[t] popup " + org.robolectric.shadows.ShadowPopupWindow.class);
        reader.findViewById(R.id.chapter_list_entry).performClick();
        Activity list = AppRunner.follow(2000);
        AppRunner.run(2000);
        System.out.println("[t] list " + list + " " + AppRunner.visibleTexts(list));
        AppRunner.screenshot(reader, "reader2.png");
    }
}
