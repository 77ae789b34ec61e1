/*
 * Robolectric tests of the book reader with native graphics, so text is measured and pages are
 * laid out for real, opened the way a user opens it: main screen, book details, then the read
 * button. Helpers send touches through the decor view in window coordinates, press keys, and find
 * views by text in every window listed by WindowManagerGlobal, so dialogs and popups count too.
 * Chapter, page, status and the page's head line come from the PageView's PageLoader and are
 * compared with the chapter file the app cached, after flat strips all whitespace. The main and
 * detail fields carry across open calls within one test.
 */
package com.renmelio.books.fastread.doudou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.books.fastread.doudou.module.reader.page.PageLoader;
import com.renmelio.books.fastread.doudou.module.reader.page.PageView;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.home.fastread.doudou.module.activity.AppMainActivity;
import com.renmelio.testing.AppRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader, opened as the app opens it (book details "免费阅读" → ReaderJumpConfig → BookBussinessService), with the
 * server stand-in serving the chapters.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    /**
     * Starts the server once for the whole class; each test then opens its own book.
     */
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @After
    public void end() {
        // Finishing everything after each test clears the stack; JUnit makes a new instance per
        // test, so main and detail start null and the next open launches again.
        AppRunner.finishAll();
    }

    @Test
    public void firstChapterOpensOnTheBooksHeadPageThenItsText() throws Exception {
        Activity reader = open("1002");
        PageLoader pl = loader(reader);
        // Page 0 of the first chapter is a head page whose head line is the book title; the text
        // starts on page 1.
        assertEquals("星海拾荒者", pl.getHeadLine());
        assertTrue(pl.getCurChapterTitle(), pl.getCurChapterTitle().startsWith("第1章"));
        // A tap at 0.9 of the width turns forward, 0.1 turns back and 0.5 opens the menu, as these
        // tests use them.
        tap(reader, 0.9f);
        assertEquals(1, pl.getPagePos());
        // Text lines of a page begin with two U+3000 ideographic spaces, the paragraph indent.
        assertTrue(pl.getHeadLine().startsWith("\u3000\u3000"));
        assertTrue(flat(text("1002", 1)).startsWith(flat(pl.getHeadLine())));
    }

    @Test
    public void pagesHoldTheChapterInOrderWrappedToTheWidthAndTurnAcrossChapterEnds() throws Exception {
        Activity reader = open("1002");
        PageLoader pl = loader(reader);
        String text = flat(text("1002", 1));
        int width = reader.findViewById(R.id.read_pv_page).getWidth(), last = 0, at = 0;
        // An upper bound of characters per line: width over font size, plus one; a width of 1080
        // with a size of 40 gives 28.
        int lineChars = width / SettingManager.getInstance().getReadFontSize() + 1;
        // Turns forward until the chapter changes; last then holds the final page index of chapter
        // 1.
        while (pl.getChapterPos() == 1) {
            last = pl.getPagePos();
            tap(reader, 0.9f);
            if (pl.getChapterPos() == 1) {
                String head = pl.getHeadLine();
                assertTrue(head, head.replace("\n", "").length() < 30 + lineChars);
                // Any line break in the head must be followed by an indent, so a break in it falls
                // only between paragraphs.
                assertFalse(head, head.matches("(?s).*\n[^\u3000].*"));
                // Each page's head must sit at or after the previous one in the chapter text, so
                // pages follow the text in order.
                assertTrue(head, text.indexOf(flat(head)) >= at);
                at = text.indexOf(flat(head));
            }
        }
        assertTrue(last > 2);
        assertEquals(0, pl.getPagePos());
        // After crossing, the reader must be on page 0 of the next chapter with loading finished.
        assertEquals(PageLoader.STATUS_FINISH, pl.getPageStatus());
        assertTrue(flat(text("1002", 2)).startsWith(flat(pl.getHeadLine())));
        assertTrue(shown("下一章:" + pl.getCurChapterTitle()));
        // the page between the chapters closes with its button (its ad, once loaded, takes a tap in the middle)
        reader.findViewById(R.id.continue_read).performClick();
        tap(reader, 0.1f);
        // Closing the page between chapters and tapping back must land on chapter 1's last page,
        // the value kept in last.
        assertEquals(1, pl.getChapterPos());
        assertEquals(last, pl.getPagePos());
    }

    @Test
    public void progressBarJumpsToTheLastChapterWhoseLastPageIsLabelled() throws Exception {
        Activity reader = open("1005");
        PageLoader pl = loader(reader);
        // The centre tap opens the menu whose "进度" tab holds the chapter progress bar.
        tap(reader, 0.5f);
        click("进度");
        seek(reader, 1f);
        assertFalse(shown("100.00%"));
        // Turns forward until the page position stops changing, which marks the end of the book.
        for (int page = -1; page != pl.getPagePos(); ) {
            page = pl.getPagePos();
            tap(reader, 0.9f);
        }
        assertTrue(shown("已经是最后一页啦"));
        assertTrue(shown("本书已完结"));
        // After seeking to the end and turning to the last page, chapter 12 must be the current
        // one.
        assertEquals(12, pl.getChapterPos());
    }

    @Test
    public void leavingOffersTheShelfAndTheShelfReopensTheSamePage() throws Exception {
        Activity reader = open("1004");
        // Four forward taps move from the head page 0 to page 4 of chapter 1, checked again at
        // 489.
        for (int i = 0; i < 4; i++) {
            tap(reader, 0.9f);
        }
        String head = loader(reader).getHeadLine();
        // back stops when the leave prompt shows; "加入收藏" there adds the book and closes the
        // reader.
        back(reader);
        click("加入收藏");
        assertTrue(reader.isFinishing());
        assertTrue(AppRunner.visibleTexts(detail).contains("已加入书架"));
        back(detail);
        assertTrue(detail.isFinishing());

        // The shelf's top card must now be this book, and its click must reopen the reader at the
        // saved chapter, page and head line.
        View top = main.findViewById(R.id.root_container);
        assertEquals("万古龙城", ((TextView) top.findViewById(R.id.book_title)).getText().toString());
        top.performClick();
        Activity again = AppRunner.follow(3000);
        AppRunner.run(2000);
        PageLoader pl = loader(again);
        assertEquals(1, pl.getChapterPos());
        assertEquals(4, pl.getPagePos());
        assertEquals(head, pl.getHeadLine());
        back(again);
        // With the book on the shelf, back must close the reader without any prompt.
        assertTrue("on the shelf: no prompt", again.isFinishing());
    }

    @Test
    public void fontSizeRelaysThePagesAndSettingsAreKeptForTheNextBook() throws Exception {
        Activity reader = open("1003");
        tap(reader, 0.5f);
        click("设置");
        TextView size = reader.findViewById(R.id.font_result);
        // chapterPageCount is read by reflection from the reader activity, before the size
        // changes, to compare against after.
        int px = Integer.parseInt(size.getText().toString()), pages = ReflectionHelpers.getField(reader, "chapterPageCount");
        reader.findViewById(R.id.tvFontsizePlus).performClick();
        reader.findViewById(R.id.tvFontsizePlus).performClick();
        reader.findViewById(R.id.tvFontsizePlus).performClick();
        // Each plus click raises the size shown by one, so three clicks give px + 3, and a larger
        // font must need more pages.
        assertEquals(String.valueOf(px + 3), size.getText().toString());
        assertTrue((int) ReflectionHelpers.getField(reader, "chapterPageCount") > pages);
        reader.findViewById(R.id.read_setting_rb_slide).performClick();
        click("亮度");
        GridView themes = reader.findViewById(R.id.gvTheme);
        // Picks theme position 2; performItemClick passes 2 as both position and id, matched by
        // getReadTheme at 519.
        themes.performItemClick(themes.getChildAt(2), 2, 2);
        reader.findViewById(R.id.night_mode).performClick();
        back(reader);
        // "下次再说" declines the shelf prompt so the reader closes without adding the book.
        click("下次再说");

        // detail is set now, so this open navigates from it instead of relaunching, and the
        // settings must carry over through SettingManager.
        Activity next = open("1006");
        assertEquals(String.valueOf(px + 3), ((TextView) next.findViewById(R.id.font_result)).getText().toString());
        assertTrue(((RadioButton) next.findViewById(R.id.read_setting_rb_slide)).isChecked());
        assertTrue(((CheckBox) next.findViewById(R.id.night_mode)).isChecked());
        assertEquals(2, SettingManager.getInstance().getReadTheme());
    }

    @Test
    public void bookmarkIsListedAndJumpsBack() throws Exception {
        Activity reader = open("1006");
        PageLoader pl = loader(reader);
        // Two forward taps reach page 2; its head line is the one the bookmark must keep.
        tap(reader, 0.9f);
        tap(reader, 0.9f);
        String head = pl.getHeadLine();
        tap(reader, 0.5f);
        click("书签");
        click("添加书签");
        assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
        // A second add on the same page must be refused, leaving one entry in the list.
        click("添加书签");
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
        ListView marks = reader.findViewById(R.id.lvMark);
        assertEquals(1, marks.getAdapter().getCount());
        assertTrue(shown("1. " + pl.getCurChapterTitle() + ": " + flat(head)));

        // Two back presses close the bookmark panel and then the menu, so the taps below turn
        // pages again.
        press(reader, KeyEvent.KEYCODE_BACK);
        press(reader, KeyEvent.KEYCODE_BACK);
        tap(reader, 0.9f);
        tap(reader, 0.9f);
        assertEquals(4, pl.getPagePos());
        tap(reader, 0.5f);
        click("书签");
        // Clicking the only bookmark must jump from page 4 back to page 2 and its head line.
        marks.performItemClick(marks.getChildAt(0), 0, 0);
        AppRunner.run(500);
        assertEquals(2, pl.getPagePos());
        assertEquals(head, pl.getHeadLine());
        tap(reader, 0.5f);
        click("书签");
        click("清空书签");
        assertEquals(0, marks.getAdapter().getCount());
    }

    @Test
    public void chapterListOpensTheChosenChapterInTheSameReader() throws Exception {
        Activity reader = open("1005");
        tap(reader, 0.5f);
        click("目录");
        Activity list = AppRunner.follow(2000);
        AppRunner.run(1500);
        // The reader is not relaunched; the list's choice reaches the running reader as a new
        // intent carrying chapter 8.
        click("第8章");
        Intent again = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(reader.getClass().getName(), again.getComponent().getClassName());
        AppRunner.controller(reader).newIntent(again); // single task: the running reader gets the intent
        AppRunner.run(2000);
        PageLoader pl = loader(reader);
        assertEquals(8, pl.getChapterPos());
        assertEquals(0, pl.getPagePos());
        // Chapter 8 must open at page 0 with the start of its cached text.
        assertTrue(flat(text("1005", 8)).startsWith(flat(pl.getHeadLine())));
    }

    @Test
    public void topBarSharesTheServersChapterLinkAndMoreJoinsTheShelf() throws Exception {
        Activity reader = open("1008");
        tap(reader, 0.5f);
        click("分享");
        click("微信");
        Intent chooser = shadowOf(AppRunner.app()).getNextStartedActivity();
        // The chooser intent carries the title, and the wrapped send intent's text must hold a
        // link with this book's id.
        assertEquals("分享到微信", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("book_id=1008"));
        click("更多");
        click("加入书架");
        assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
        // Opening "更多" again must show the joined state instead of the join entry.
        click("更多");
        assertTrue(shown("已加入书架"));
    }

    @Test
    public void withoutNetworkTheChapterErrorPaneRetriesAndASmallerPageHoldsFewerLines() throws Exception {
        Activity reader = open("1001");
        PageLoader pl = loader(reader);
        ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The current network info is kept in network before being cleared, so the retry below can
        // restore it.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(reader, 0.5f);
        click("进度");
        // Seeking to 0.3 while offline must still move to chapter 7 and show the error pane
        // instead of staying on chapter 1.
        seek(reader, 0.3f);
        assertEquals(7, pl.getChapterPos());
        assertTrue(shown("章节加载失败，请检查网络"));
        assertFalse(pl.getCurChapterTitle().startsWith("第1章"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the retry must load chapter 7 and hide the error pane.
        click("重新加载");
        AppRunner.run(2000);
        assertEquals(PageLoader.STATUS_FINISH, pl.getPageStatus());
        assertFalse(shown("章节加载失败，请检查网络"));
        assertTrue(flat(text("1001", 7)).startsWith(flat(pl.getHeadLine())));

        tap(reader, 0.9f);
        tap(reader, 0.9f);
        String text = flat(text("1001", 7)), head = flat(pl.getHeadLine());
        int pages = ReflectionHelpers.getField(reader, "chapterPageCount");
        // Halving the visible height makes each page hold fewer lines, so the chapter needs more
        // pages.
        pl.setVisibleHeight(reader.findViewById(R.id.read_pv_page).getHeight() / 2);
        assertTrue((int) ReflectionHelpers.getField(reader, "chapterPageCount") > pages);
        int kept = text.indexOf(flat(pl.getHeadLine()));
        // The new page's head must fall after the chapter start and no later than the old head, so
        // relaying out keeps the reading place instead of resetting it.
        assertTrue(kept > 0 && kept <= text.indexOf(head));
    }

    @Test
    public void aBookTheServerTookOfflineShowsItsPaneLeadingToTheBookCity() throws Exception {
        Activity main = AppRunner.launchToMain(10_000);
        // Book 999 is opened from a freshly launched main screen rather than through open, since
        // it has no read button to press.
        ARouter.getInstance().build("/book/detail").withString("book_id", "999").navigation(main);
        Activity detail = AppRunner.follow(3000);
        AppRunner.run(2000);
        assertTrue(shown("该书已下架，去看看其他好书吧"));
        click("去书城看看");
        Intent home = shadowOf(AppRunner.app()).getNextStartedActivity();
        // Class name and the "tab_index" extra are joined into one string so one check covers
        // both; the tab must be "1".
        assertEquals(AppMainActivity.class.getName() + " 1", home.getComponent().getClassName() + " " + home.getStringExtra("tab_index"));
    }

    // ---- the way a user gets there and acts ----

    private Activity main;
    /**
     * Non-null once open has run; later opens then navigate from this details screen, keeping one
     * stack.
     */
    private Activity detail;

    /** Start → main screen → book details → "免费阅读"/"继续阅读" → the reader, its first-run guide and the campaign's entry closed. */
    private Activity open(String bookId) throws Exception {
        // The first call launches the app and keeps the main screen; later calls start from the
        // last details screen, which is then replaced by the new one.
        if (detail == null) {
            main = AppRunner.launchToMain(10_000);
            ARouter.getInstance().build("/book/detail").withString("book_id", bookId).navigation(main);
        } else {
            ARouter.getInstance().build("/book/detail").withString("book_id", bookId).navigation(detail);
        }
        detail = AppRunner.follow(3000);
        AppRunner.run(1000);
        detail.findViewById(R.id.start_read).performClick();
        Activity reader = AppRunner.follow(3000);
        AppRunner.run(2000);
        View guide = reader.findViewById(R.id.reader_guide);
        // The guide is clicked away only when shown, since it covers the page and would swallow
        // the first tap.
        if (guide.isShown()) {
            guide.performClick();
        }
        View campaign = reader.findViewById(R.id.make_money_reader_entry_container);
        // The campaign view may be absent from the layout, hence the null check before isShown.
        if (campaign != null && campaign.isShown()) {
            reader.findViewById(R.id.operation_close).performClick(); // the campaign's entry sits where a page turns
        }
        return reader;
    }

    private static PageLoader loader(Activity reader) {
        return ((PageView) reader.findViewById(R.id.read_pv_page)).getPageLoader(null);
    }

    /** A tap at this fraction of the page's width, halfway down, through the window as a finger gives it. */
    private static void tap(Activity a, float fx) throws Exception {
        View page = a.findViewById(R.id.read_pv_page);
        int[] at = new int[2];
        // Events go to the decor view, so the page's window position is added to the fraction of
        // its width and its vertical middle.
        page.getLocationInWindow(at);
        touch(a, at[0] + page.getWidth() * fx, at[1] + page.getHeight() / 2f, 0, 0);
        AppRunner.run(800);
    }

    private static void touch(Activity a, float x, float y, float dx, long hold) throws Exception {
        // All events share the down time t; with hold above zero a MOVE shifted by dx comes first
        // and the app runs for hold ms before the UP, so a bar sees a drag, while hold 0 gives a
        // plain tap.
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold > 0) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
            AppRunner.run(hold);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Drags the chapter progress bar to this fraction and lets go. */
    private static void seek(Activity a, float fraction) throws Exception {
        View bar = a.findViewById(R.id.chapter_progress_bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Maps the fraction onto the track inside the paddings: left 100, paddings 20 and 20,
        // width 600 and fraction 0.5 give 100 + 20 + 280 = 400.
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        // The one-pixel move and the 300 ms hold make the bar treat this as a drag and release.
        touch(a, x, at[1] + bar.getHeight() / 2f, 1, 300);
        AppRunner.run(2000);
    }

    /** The back key, pressed until the reader asks something or closes (each press first closes one panel). */
    private static void back(Activity a) throws Exception {
        // At most 4 presses, stopping as soon as the activity finishes or the "下次再说" prompt shows,
        // so a closed reader gets no further keys.
        for (int i = 0; i < 4 && !a.isFinishing() && !shown("下次再说"); i++) {
            press(a, KeyEvent.KEYCODE_BACK);
        }
    }

    private static void press(Activity a, int key) throws Exception {
        // Both down and up are sent, since some handlers act only on the release.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        AppRunner.run(500);
    }

    /** The shown views with exactly this text in every window (the activity, its dialogs and popups), newest first. */
    private static List<View> find(String text) {
        // mViews is read by reflection and holds the root view of each window; walking it from the
        // end puts the newest windows first.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> found = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) {
            ArrayList<View> views = new ArrayList<>();
            roots.get(i).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : views) {
                // findViewsWithText also matches text contained anywhere in a view, so only shown
                // views whose trimmed text starts with the wanted text are kept.
                if (v.isShown() && ((TextView) v).getText().toString().trim().startsWith(text)) {
                    found.add(v);
                }
            }
        }
        return found;
    }

    private static boolean shown(String text) {
        return !find(text).isEmpty();
    }

    private static void click(String text) throws Exception {
        // Fails with the text as message when nothing matches.
        List<View> views = find(text);
        assertFalse(text, views.isEmpty());
        View v = views.get(0);
        // Prefers the first clickable match, newest window first; if none is clickable, it climbs
        // from the first match to its nearest clickable parent.
        for (View clickable : views) {
            if (clickable.isClickable()) {
                v = clickable;
                break;
            }
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRunner.run(1000);
    }

    /** The chapter's text as the app cached it from the server. */
    private static String text(String bookId, int chapter) throws Exception {
        // Reads the chapter file from CacheManager as UTF-8, so the chapter must already have been
        // loaded and cached by the reader.
        return new String(Files.readAllBytes(CacheManager.getInstance().getChapterFile(bookId, chapter).toPath()), StandardCharsets.UTF_8);
    }

    private static String flat(String s) {
        return s.replaceAll("[\\s\u3000]", "");
    }
}
