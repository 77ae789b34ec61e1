/*
 * Robolectric tests that start the app against a local server and launch it to the main screen.
 * They then drive the book city and find tabs through clicks, scrolls and touch drags, and check
 * the texts each screen shows. Helpers find pager pages by fragment tag, collect every shown text
 * of a view tree, and climb from a text view to its clickable ancestor or list row. The server
 * starts once per class. Each test launches afresh and finishes every activity at the end,
 * bringing the network back first if the test took it down.
 */
package com.renmelio.books.fastread.doudou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.books.fastread.doudou.module.book.activity.RankingListActivity;
import com.renmelio.books.fastread.doudou.module.book.activity.SubCategoryListActivity;
import com.renmelio.books.fastread.doudou.module.bookcity.activity.*;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.net.retrofit.BaseRetrofit;
import com.renmelio.common.fastread.doudou.common.view.tablayout.SlidingTabLayout;
import com.renmelio.ksgb.fastread.doudou.module.book.activity.BookDetailActivity;
import com.renmelio.testing.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import okhttp3.ConnectionPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book city tab (精选, 男频, 女频, the screens they open) and the find tab, from the start; a tall screen shows every module. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class BookCityTest {
    /**
     * The main activity for the current test, set anew before each one.
     */
    private Activity main;

    @BeforeClass
    public static void server() {
        // Runs once before any launch, so every test in the class talks to the same server.
        AppRunner.startServer();
    }

    @Before
    public void start() throws Exception {
        // a finger on the screen: no view keeps the focus (a focused banner would scroll its list back)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // 30_000 bounds how long the launch to the main screen may take.
        main = AppRunner.launchToMain(30_000);
    }

    @After
    public void end() throws Exception {
        // online is non-null only while a test has the network down, so even a failed test leaves
        // the network up for the next one.
        if (online != null) {
            network(true);
        }
        AppRunner.finishAll();
    }

    /** The book city tab, on the sub tab {@code tab} (null: the one it opens on). */
    private View city(String tab) throws Exception {
        // Taps the bottom tab and waits, then taps the sub tab by its text. The returned page is
        // looked up by the tab layout's current index, not by that text.
        main.findViewById(R.id.rb_book_city).performClick();
        AppRunner.run(2000);
        if (tab != null) {
            click(main.getWindow().getDecorView(), tab);
            AppRunner.run(3000);
        }
        return page(currentTab());
    }

    private View findTab() throws Exception {
        // Taps the find bottom tab, waits, then returns the view of the fragment tagged with the
        // find string resource.
        main.findViewById(R.id.rb_find).performClick();
        AppRunner.run(3000);
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(main.getString(R.string.find)).getView();
    }

    private int currentTab() {
        // Index of the selected sub tab in the book city's tab layout.
        return ((SlidingTabLayout) main.findViewById(R.id.tab_layout)).getCurrentTab();
    }

    private View page(int index) {
        // The book city fragment's child fragments are its pager pages.
        Fragment city = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(main.getString(R.string.book_city));
        return page(city.getChildFragmentManager(), index);
    }

    /** The view of a pager's page {@code index}. */
    private static View page(FragmentManager pager, int index) {
        for (Fragment f : pager.getFragments()) {
            // Relies on pager fragment tags ending in a colon and the page index, such as :2 for
            // page 2. A page that has not been created gives null.
            if (f.getTag().endsWith(":" + index)) {
                return f.getView();
            }
        }
        return null;
    }

    private static void click(View root, String text) throws Exception {
        View v = AppRunner.viewWithText(root, text);
        // Fails with the missing text as the message.
        assertNotNull(text, v);
        // Climbs from the text view to its first clickable ancestor, since the text itself is
        // often not clickable. The climb stops at the root, which is then clicked even if it is
        // not clickable.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRunner.run(500);
    }

    private static <T extends Activity> T open(View root, String text, Class<T> type) throws Exception {
        // Clicks the text, then waits for an activity of the given type to start.
        click(root, text);
        return opened(type);
    }

    private static <T extends Activity> T opened(Class<T> type) throws Exception {
        // A null result fails the assert below with the type's simple name.
        T a = type.cast(AppRunner.follow(3000, type));
        assertNotNull(type.getSimpleName(), a);
        AppRunner.run(2000);
        return a;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Collects the non-empty texts of shown TextViews depth-first, each parent before its
        // children. The order matters to the tests that compare whole lists, and hidden views
        // count as absent.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static void assertShows(View root, String... expected) {
        List<String> shown = texts(root);
        // Checks containment only: extra texts and their order are ignored, and a failure lists
        // every shown text.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(expected)));
    }

    private static void assertLacks(View root, String text) {
        // Only an exact match counts; a longer text that contains the word does not.
        assertFalse(text, texts(root).contains(text));
    }

    private static View screen(Activity activity) {
        // The activity's whole window, title bar included.
        return activity.getWindow().getDecorView();
    }

    /** A finger drags the pull layout by {@code dy} (down > 0: refresh, up < 0: past the end) and lets go. */
    private static void drag(View layout, float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Every event lands on the layout's horizontal centre, starting at its vertical centre.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        // Twelve events spaced 16 apart in event time: a DOWN, then ten MOVEs covering dy in equal
        // tenths, then an UP at the final point. A dy of 600 moves 60 per step and ends 600 from
        // the start.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, x, y + dy * Math.min(i, 10) / 10, 0));
        }
        AppRunner.run(3000);
    }

    @Test
    public void selectedPageShowsTheServersModulesAndItsPagedList() throws Exception {
        View page = city("精选");
        assertShows(page, "排行", "分类", "完本", "专题", "本周强推", "精选好书", "热门标签", "新书抢先", "精选专题",
                "完结经典", "人气专区", "全站畅读", "重磅推荐", "万人之选", "熬夜也要看完的玄幻", "玄幻");
        RecyclerView list = page.findViewById(R.id.recyler_view_bottom);
        // Scrolls far past any content so the list reaches its end and every page gets loaded.
        list.scrollBy(0, 100_000);
        AppRunner.run(2000);
        // 万人之选: all ten books of the server, the most read first, then the end of the list
        assertEquals(12, list.getChildCount());
        assertEquals("万古龙城", ((TextView) list.getChildAt(1).findViewById(R.id.book_title)).getText().toString());
        assertShows(list.getChildAt(11), "没有更多数据了");
    }

    @Test
    public void channelsShowTheirOwnModulesAndOpenOnTheStoredSex() throws Exception {
        View male = city(null);
        assertEquals("a new user's stored sex is 1: 男频", 1, currentTab());
        assertShows(male, "本周热搜", "私人定制", "热门分类", "玄幻科幻", "都市生活", "换个分类", "青云剑录");
        assertLacks(male, "凤栖深宫");
        click(main.getWindow().getDecorView(), "女频");
        AppRunner.run(3000);
        // Page index 2 is the female channel, which the pull-up test also relies on.
        View female = page(2);
        assertShows(female, "本周热搜", "经典必读", "总裁豪门", "宫闱情仇", "凤栖深宫", "锦绣农女");
        assertLacks(female, "青云剑录");
    }

    @Test
    public void aModulesChangeStepsThroughTheServersPagesAndPullToRefreshStartsOver() throws Exception {
        View page = city("精选");
        View module = row(page, "本周强推");
        // The first batch is captured before any change so the cycle can be compared against it.
        List<String> first = texts(module);
        click(module, "换一换");
        // The new batch only has to differ from the first in at least one text.
        assertFalse(texts(module).containsAll(first));
        click(module, "换一换");
        click(module, "换一换");
        assertEquals("three pages of four of the ten books, then the first again", first, texts(module));
        // A fourth change moves off the first batch, so the refresh below has something to reset.
        click(module, "换一换");
        // Pulls down by 600. The row is looked up again afterwards in case the refresh rebuilt the
        // list rows.
        drag(page.findViewById(R.id.swipe_refresh), 600);
        assertEquals(first, texts(row(page, "本周强推")));
        // 热门标签: two batches of five of the server's ten labels
        View labels = row(page, "热门标签");
        View tags = labels.findViewById(R.id.tag_container);
        List<String> firstTags = texts(tags);
        click(labels, "换一换");
        List<String> secondTags = texts(tags);
        assertEquals(5, secondTags.size());
        // No label from the second batch may appear in the first.
        assertTrue(secondTags.toString(), secondTags.stream().noneMatch(firstTags::contains));
        click(labels, "换一换");
        // A second change wraps back round to the first batch.
        assertEquals(firstTags, texts(tags));
    }

    /** The module row of the page's module list whose title is {@code title}. */
    private static View row(View page, String title) {
        // The title must sit inside a RecyclerView row. The nearest RecyclerView ancestor wins, so
        // the result is that list's item.
        View v = AppRunner.viewWithText(page, title);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the male/female switch of the screen's title bar. */
    private static void switchSex(Activity screen) throws Exception {
        ((ViewGroup) screen.findViewById(R.id.titlebar_right_container)).getChildAt(0).performClick();
        // The same screen stays open, and its pages must reload in place for the new sex.
        AppRunner.run(2000);
    }

    @Test
    public void rankingsListTheServersRankingPerTabAndSite() throws Exception {
        FragmentActivity ranking = open(city("精选"), "排行", RankingListActivity.class);
        View popular = page(ranking.getSupportFragmentManager(), 0);
        // The first two texts are the rank 01 and the top book, so this checks order as well as
        // presence.
        assertEquals(Arrays.asList("01", "万古龙城"), texts(popular).subList(0, 2));
        assertShows(popular, "青云剑录", "都市小神医", "星海拾荒者", "街角的面包店");
        assertLacks(popular, "凤栖深宫");
        // 完本榜 is the third tab, page index 2.
        click(ranking.findViewById(R.id.tab_layout), "完本榜");
        View finished = page(ranking.getSupportFragmentManager(), 2);
        assertShows(finished, "万古龙城", "星海拾荒者", "街角的面包店");
        assertLacks(finished, "青云剑录");
        // The same finished page view is checked again after the switch, so the switch must refill
        // it in place.
        switchSex(ranking);
        assertShows(finished, "凤栖深宫", "那年盛夏的风");
        assertLacks(finished, "万古龙城");
    }

    @Test
    public void aCategoryOpensItsBooks() throws Exception {
        CategoryActivity categories = open(city("精选"), "分类", CategoryActivity.class);
        assertShows(screen(categories), "男生", "女生");
        // the first category of 男生 (玄幻)
        ((ViewGroup) categories.findViewById(R.id.grid)).getChildAt(0).performClick();
        // The opened list must show the category name together with that category's books only.
        View books = screen(opened(SubCategoryListActivity.class));
        assertShows(books, "玄幻", "青云剑录", "万古龙城");
        assertLacks(books, "都市小神医");
    }

    @Test
    public void finishedBooksArePerSiteWithTheirPopularHead() throws Exception {
        FinishedActivity finished = open(city("精选"), "完本", FinishedActivity.class);
        View screen = screen(finished);
        assertShows(screen, "人气完本", "万古龙城", "星海拾荒者", "街角的面包店");
        assertLacks(screen, "凤栖深宫");
        switchSex(finished);
        assertShows(screen, "人气完本", "凤栖深宫", "那年盛夏的风");
        assertLacks(screen, "万古龙城");
    }

    @Test
    public void moreOfNewBooksListsTheSerialisedBooks() throws Exception {
        View page = city("精选");
        // 更多 is looked up inside the 新书抢先 row only, since other modules may have their own 更多.
        View books = screen(open(row(page, "新书抢先"), "更多", NewBookOrAttractActivity.class));
        assertShows(books, "新书抢先", "青云剑录", "都市小神医", "总裁的契约新娘", "长安旧梦", "锦绣农女");
        assertLacks(books, "万古龙城");
    }

    @Test
    public void newBooksAndTopRecommendationsListTheirBooksWhichOpenTheirDetails() throws Exception {
        View page = city("精选");
        for (String section : new String[]{"新书抢先", "重磅推荐"}) {
            // Each section's own nested list, with id container.
            RecyclerView books = row(page, section).findViewById(R.id.container);
            assertTrue(section, books.getChildCount() > 0);
            // The first book's title is read from the list and then tapped by that text.
            String title = ((TextView) books.getChildAt(0).findViewById(R.id.book_title)).getText().toString();
            // The detail screen must show its title text together with the same book title.
            assertShows(screen(open(books, title, BookDetailActivity.class)), "书籍详情", title);
        }
    }

    @Test
    public void topicsOpenTheirBookLists() throws Exception {
        View topics = screen(open(city("精选"), "专题", TopicListActivity.class));
        assertShows(topics, "熬夜也要看完的玄幻", "宫斗宅斗精选", "治愈系慢生活", "都市逆袭人生");
        View list = screen(open(topics, "宫斗宅斗精选", BookMenuListActivity.class));
        assertShows(list, "宫斗宅斗精选", "凤栖深宫", "长安旧梦", "锦绣农女");
        assertLacks(list, "青云剑录");
    }

    @Test
    public void findTabListsTheServersBookListsAndOpensThem() throws Exception {
        View find = findTab();
        assertShows(find, "发现", "优质书单", "熬夜也要看完的玄幻", "宫斗宅斗精选", "治愈系慢生活", "都市逆袭人生");
        assertShows(screen(open(find, "治愈系慢生活", BookMenuListActivity.class)), "街角的面包店", "那年盛夏的风");
        // The all-lists entry is reached by id and must be shown with a width before it is
        // clicked.
        View allLists = find.findViewById(R.id.change);
        assertTrue(allLists.isShown() && allLists.getWidth() > 0);
        allLists.performClick();
        assertShows(screen(opened(TopicListAllActivity.class)), "全部书单", "熬夜也要看完的玄幻", "都市逆袭人生");
    }

    @Test
    public void aBookTappedInAModuleOpensItsDetail() throws Exception {
        View page = city("精选");
        BookDetailActivity detail = open(row(page, "本周强推"), "万古龙城", BookDetailActivity.class);
        // The detail must be opened with the server's id for the tapped book.
        assertEquals("1004", detail.getIntent().getStringExtra("book_id"));
        assertShows(screen(detail), "书籍详情", "万古龙城");
    }

    @Test
    public void theSubTabTheMainScreenIsAskedForWinsOverTheStoredSexOnce() throws Exception {
        // Stores a sex other than the new user's 1, so only the requested sub tab can explain
        // landing on tab 0.
        MMKVUserManager.getInstance().setLoginSex("2");
        // as the detail screen's "书城" does: the main screen (single task) gets the new intent
        ARouter.getInstance().build("/home/page").withString("tab_index", "1").withString("sub_tab_index", "0").navigation(main);
        // Under Robolectric the navigation only records the intent; the test takes it and delivers
        // it to the main screen by hand.
        Intent intent = shadowOf(AppRunner.app()).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        AppRunner.run(3000);
        assertEquals(0, currentTab());
        assertShows(page(0), "本周强推");
        // used once: the user's later choice stays when another tab was shown in between
        click(main.getWindow().getDecorView(), "男频");
        findTab();
        city(null);
        // Returning from the find tab keeps 男频, index 1, which shows the requested index was not
        // applied a second time.
        assertEquals(1, currentTab());
    }

    @Test
    public void pullingUpPastTheMaleChannelsEndGoesToTheFemaleChannel() throws Exception {
        View male = city(null);
        ((RecyclerView) male.findViewById(R.id.recyler_view_bottom)).scrollBy(0, 100_000);
        AppRunner.run(500);
        // Pulling up by 600 at the end of the 男频 list must move the pager on to page 2.
        drag(male.findViewById(R.id.swipe_refresh), -600);
        assertEquals(2, currentTab());
    }

    @Test
    public void withoutNetworkTheFindTabOffersARetryThatLoads() throws Exception {
        // The network goes down before the find tab first loads, so its first request fails.
        network(false);
        View find = findTab();
        assertShows(find, "网络不给力，请检查网络后重试", "重新加载");
        assertLacks(find, "宫斗宅斗精选");
        network(true);
        // The retry is tapped on the same view, which must then show the lists in place of the
        // error.
        click(find, "重新加载");
        AppRunner.run(2000);
        assertShows(find, "宫斗宅斗精选");
        assertLacks(find, "重新加载");
    }

    /**
     * The active network info saved while the network is down; null while it is up.
     */
    private static NetworkInfo online;

    /** The device's network goes down or back: the system says so, and the app's requests cannot connect. */
    private static void network(boolean up) throws Exception {
        ConnectivityManager net = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!up) {
            // Saved before it is cleared so network(true) can restore it.
            online = net.getActiveNetworkInfo();
        }
        shadowOf(net).setActiveNetworkInfo(up ? online : null);
        // Reset after restoring, so end() knows there is nothing left to undo.
        online = up ? null : online;
        // the app's HTTP goes through a proxy nobody listens on (127.* is otherwise never proxied)
        for (String[] p : new String[][]{{"http.proxyHost", "127.0.0.1"}, {"http.proxyPort", "9"}, {"http.nonProxyHosts", "none"}}) {
            // Bringing the network up clears all three properties outright instead of restoring
            // any earlier values.
            if (up) {
                System.clearProperty(p[0]);
            } else {
                System.setProperty(p[0], p[1]);
            }
        }
        // and no kept-alive connection outlives the network
        Field pool = BaseRetrofit.class.getDeclaredField("POOL");
        // POOL is a private static field of BaseRetrofit, reached by reflection; get(null) works
        // because the field is static.
        pool.setAccessible(true);
        ((ConnectionPool) pool.get(null)).evictAll();
    }

    @Test
    public void aChangeOfCategoryShowsAllBooksOfTheNextCategory() throws Exception {
        View male = city(null);
        // 换分类 is clicked inside the 换个分类 row, and the row is then found again through 换分类.
        click(row(male, "换个分类"), "换分类");
        AppRunner.run(1000);
        // Compares the exact list in order: the new category name, the button, then every other
        // text of the row in layout order.
        assertEquals(Arrays.asList("都市", "换分类", "都市小神医", "都市异能", "街角的面包店", "都市生活"), texts(row(male, "换分类")));
    }
}
