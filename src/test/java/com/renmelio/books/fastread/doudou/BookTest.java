/*
 * Robolectric tests that launch the app through AppRunner to its main screen and then drive the
 * shelf tab, recent reading, search, book details, the chapter list and comments by clicking views
 * and checking what appears. Static helpers find the shelf fragment's view and list rows by text,
 * and open screens through ARouter routes, waiting for the started activity with AppRunner.follow.
 * Server state is set directly through the app's Retrofit services, with blockingFirst so each
 * change is done before the UI acts. The server starts once per class and all activities are
 * finished after each test, so each test begins with startMain.
 */
package com.renmelio.books.fastread.doudou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renmelio.books.fastread.doudou.module.book.activity.ChapterListActivity;
import com.renmelio.books.fastread.doudou.module.book.activity.CommentActivity;
import com.renmelio.books.fastread.doudou.module.book.activity.RecentReadActivity;
import com.renmelio.books.fastread.doudou.module.book.activity.SearchActivity;
import com.renmelio.books.fastread.doudou.module.book.fragment.NewAdBookShelfFragment;
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.view.TitlebarView;
import com.renmelio.ksgb.fastread.doudou.module.book.activity.AdBookReaderActivity;
import com.renmelio.ksgb.fastread.doudou.module.book.activity.BookDetailActivity;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CommentBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;
import com.renmelio.testing.AppRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shelf tab, recent reading, search, book details, chapter list and comments, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // the shelf grid below its header on one screen
public class BookTest {

    /**
     * Runs once for the class, so every test shares one server and its shelf; tests that need a
     * book absent delete it first instead of relying on test order.
     */
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /**
     * Finishing every activity after each test lets the next startMain begin from a fresh launch
     * rather than a screen left open.
     */
    @After
    public void close() {
        AppRunner.finishAll();
    }

    /**
     * Allows up to 30_000 ms to reach the main screen, then 1500 ms more through AppRunner.run so
     * the tabs can load before callers read them.
     */
    static Activity startMain() throws Exception {
        Activity main = AppRunner.launchToMain(30_000);
        AppRunner.run(1500);
        return main;
    }

    /** The shelf tab's own view (the first tab, shown at the start). */
    static View shelf(Activity main) {
        // Takes the first NewAdBookShelfFragment in the support fragment manager. If none is found
        // it throws instead of returning null, so a missing tab fails right here.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof NewAdBookShelfFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no shelf tab");
    }

    /**
     * Opens details through the same "/book/detail" route the app uses, with the id as the
     * "book_id" string extra, and waits up to 3000 ms for a BookDetailActivity.
     */
    static Activity detail(Activity from, String bookId) throws Exception {
        ARouter.getInstance().build("/book/detail").withString("book_id", bookId).navigation(from);
        Activity detail = AppRunner.follow(3000, BookDetailActivity.class);
        AppRunner.run(1000);
        return detail;
    }

    static void addToShelf(Activity main, String bookId) throws Exception {
        // Returns with the detail screen still open; the 1000 ms run gives the join request time
        // to finish before the caller relaunches or refreshes.
        detail(main, bookId).findViewById(R.id.join_shelf).performClick();
        AppRunner.run(1000);
    }

    /** The row (not a header) of a list that shows {@code text}, or null. */
    static View row(RecyclerView list, String text) {
        // Children whose adapter position is below the header count are headers and are skipped,
        // so a title shown in a header card never matches. Only children currently laid out are
        // searched, so a row scrolled off screen also gives null; the tall screen in @Config keeps
        // the grid visible.
        int headers = ((BaseQuickAdapter<?>) list.getAdapter()).getHeaderViewsCount();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildAdapterPosition(child) >= headers && AppRunner.viewWithText(child, text) != null) {
                return child;
            }
        }
        return null;
    }

    static void click(View root, String text) throws Exception {
        // A text that is not on screen makes viewWithText's result null, and the click then
        // throws, failing the test at this step.
        AppRunner.viewWithText(root, text).performClick();
        AppRunner.run(300);
    }

    /** The same user's shelf changed elsewhere (another device), through the app's own service. */
    static BookService books() {
        // The calls return observables; tests end them with blockingFirst so the server has
        // changed before the UI is refreshed.
        return RetrofitHelper.getInstance().createService(BookService.class);
    }

    static Intent nextStarted() {
        // Robolectric removes the intent from its queue as it returns it, so each call yields the
        // next intent, and it must be read right after the click that started it.
        return shadowOf(AppRunner.app()).getNextStartedActivity();
    }

    @Test
    public void theShelfShowsTheServersBooksAndEditModeDeletesThemThere() throws Exception {
        Activity main = startMain();
        // Both ids go in one comma-separated call so the adds below begin from an absent state
        // whatever earlier tests left behind.
        books().delFromBookShelf("1001,1005").blockingFirst();
        addToShelf(main, "1001");
        addToShelf(main, "1005");
        // Relaunching the main screen makes the shelf load again from the server with both books
        // on it.
        main = startMain();
        View shelf = shelf(main);
        RecyclerView grid = shelf.findViewById(R.id.recyler_view);
        // The header card holds 1005, the book added last (its id is checked at 140), while 1001
        // must appear as an ordinary grid row.
        assertEquals("街角的面包店", ((TextView) shelf.findViewById(R.id.root_container).findViewById(R.id.book_title)).getText().toString());
        assertNotNull(row(grid, "青云剑录"));

        shelf.findViewById(R.id.root_container).performClick();
        // The header's click starts the reader directly, so the intent is read at once, before
        // edit mode starts more activities.
        Intent reader = nextStarted();
        assertEquals(AdBookReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1005", reader.getStringExtra("book_id"));

        // The delete button is found before edit mode so the same view can be checked after back
        // and after selection.
        Button del = shelf.findViewById(R.id.shelf_del_btn);
        shelf.findViewById(R.id.root_container).performLongClick();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back leaves edit mode
        AppRunner.run(300);
        // One check covers both outcomes: back must hide the edit bar and must not also finish the
        // main screen.
        assertFalse(del.isShown() || main.isFinishing());
        shelf.findViewById(R.id.root_container).performLongClick();
        AppRunner.run(300);
        // In edit mode a row's click selects it instead of opening it, and the button text counts
        // the selection, here "1" through R.string.del_format.
        row(grid, "青云剑录").performClick();
        assertEquals(main.getString(R.string.del_format, "1"), del.getText().toString());
        del.performClick();
        AppRunner.run(1500);
        ((TwinklingRefreshLayout) shelf.findViewById(R.id.swipe_refresh)).startRefresh();
        AppRunner.run(1500);
        assertNull(row(grid, "青云剑录"));
        assertEquals("街角的面包店", ((TextView) shelf.findViewById(R.id.root_container).findViewById(R.id.book_title)).getText().toString());
    }

    @Test
    public void aLongPressOnTheAddTileIsIgnoredWhileOneOnABookEntersEditMode() throws Exception {
        Activity main = startMain();
        View shelf = shelf(main);
        RecyclerView grid = shelf.findViewById(R.id.recyler_view);
        // The books are joined through the service rather than the UI, and the refresh at 166
        // pulls them into the grid.
        books().joinBookShelf("1001").blockingFirst();
        books().joinBookShelf("1005").blockingFirst();
        ((TwinklingRefreshLayout) shelf.findViewById(R.id.swipe_refresh)).startRefresh();
        AppRunner.run(1500);
        View del = shelf.findViewById(R.id.shelf_del_btn);
        grid.getChildAt(grid.getChildCount() - 1).performLongClick(); // the "+" tile ends the grid
        AppRunner.run(300);
        // Long-pressing the add tile must leave the delete bar hidden; only a book's long press
        // below shows it.
        assertFalse(del.isShown());
        row(grid, "青云剑录").performLongClick();
        AppRunner.run(300);
        assertTrue(del.isShown());
    }

    @Test
    public void aDeleteTheServerRefusesClosesTheDialogAndSaysSo() throws Exception {
        Activity main = startMain();
        View shelf = shelf(main);
        RecyclerView grid = shelf.findViewById(R.id.recyler_view);
        books().joinBookShelf("1003").blockingFirst(); // added and removed on another device
        ((TwinklingRefreshLayout) shelf.findViewById(R.id.swipe_refresh)).startRefresh();
        AppRunner.run(1500);
        // The shelf refreshed while 1003 was present, so it still shows the book after this
        // server-side delete, and the delete below is refused.
        books().delFromBookShelf("1003").blockingFirst();
        shelf.findViewById(R.id.root_container).performLongClick();
        AppRunner.run(300);
        row(grid, "都市小神医").performClick();
        shelf.findViewById(R.id.shelf_del_btn).performClick();
        AppRunner.run(1500);
        // After the refused delete the latest dialog must be closed and the latest toast must
        // carry the failure text.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recentReadingListsWhatWasReadOpensItAndDeletesIt() throws Exception {
        Activity main = startMain();
        detail(main, "1002").findViewById(R.id.start_read).performClick();
        Activity reader = AppRunner.follow(3000, AdBookReaderActivity.class);
        AppRunner.run(2000);
        // The reader is finished and driven through pause, stop and destroy, so its leaving steps
        // run before the shelf's recent row is read.
        reader.finish();
        AppRunner.controller(reader).pause().stop().destroy();
        AppRunner.run(1500);
        RecyclerView recentRow = shelf(main).findViewById(R.id.recycler_recent_read);
        assertNotNull(AppRunner.viewWithText(recentRow, "星海拾荒者"));
        // The last child of the recent row is the footer that opens the full list, not a book.
        recentRow.getChildAt(recentRow.getChildCount() - 1).performClick(); // its "more" footer
        Activity recent = AppRunner.follow(3000, RecentReadActivity.class);
        AppRunner.run(1500);
        RecyclerView list = recent.findViewById(R.id.recyler_view);
        // Item count before the delete, so the delete can be checked as exactly one fewer.
        int read = ((BaseQuickAdapter<?>) list.getAdapter()).getData().size();
        View book = list.getChildAt(0); // the latest read
        book.performClick();
        assertEquals("1002", nextStarted().getStringExtra("book_id"));

        // The long press starts edit mode and the click after it selects the same row rather than
        // opening it again.
        book.performLongClick();
        AppRunner.run(300);
        book.performClick();
        recent.findViewById(R.id.shelf_del_btn).performClick();
        AppRunner.run(1500);
        assertEquals(read - 1, ((BaseQuickAdapter<?>) list.getAdapter()).getData().size());
        // The recent row on the main screen must lose the book as well, not only the list on this
        // screen.
        assertNull(AppRunner.viewWithText(recentRow, "星海拾荒者"));
    }

    @Test
    public void theShelfSearchFindsTheKeywordsBooksAndOpensOne() throws Exception {
        Activity main = startMain();
        TitlebarView title = shelf(main).findViewById(R.id.title_layout);
        ((ViewGroup) title.getRightContainer().getChildAt(0)).getChildAt(0).performClick();
        Activity search = AppRunner.follow(3000, SearchActivity.class);
        AppRunner.run(1000);
        assertTrue(((EditText) search.findViewById(R.id.edit_info)).getHint().length() > 0); // the first hot key
        ((EditText) search.findViewById(R.id.edit_info)).setText("风");
        // The wait after typing lets suggestions load before the visible texts are gathered.
        AppRunner.run(1000);
        List<String> suggested = AppRunner.visibleTexts(search);
        assertTrue(suggested.toString(), suggested.contains("万古龙城") && suggested.contains("那年盛夏的风"));
        search.findViewById(R.id.search).performClick();
        AppRunner.run(1000);
        View results = search.findViewById(R.id.fragment_container);
        assertNotNull(AppRunner.viewWithText(results, "万古龙城"));
        assertNotNull(AppRunner.viewWithText(results, "那年盛夏的风"));
        // A book without the keyword in its title must be absent, so the results come from the
        // keyword and not the whole catalogue.
        assertNull(AppRunner.viewWithText(results, "青云剑录"));
        // The first result card's title is kept so the details opened from it can be matched to
        // the same book.
        String best = ((TextView) results.findViewById(R.id.root_container).findViewById(R.id.book_title)).getText().toString();
        results.findViewById(R.id.root_container).performClick();
        Activity detail = AppRunner.follow(3000, BookDetailActivity.class);
        AppRunner.run(1000);
        assertTrue(AppRunner.visibleTexts(detail).contains(best));
    }

    @Test
    public void anEmptyKeywordSearchesTheHotKeyAndWithoutOneIsRefused() throws Exception {
        Activity main = startMain();
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = net.getActiveNetworkInfo();
        // The current network info is kept in online before being cleared, so it can be restored
        // at 261 for the second half.
        shadowOf(net).setActiveNetworkInfo(null);
        ARouter.getInstance().build("/book/search").navigation(main);
        Activity search = AppRunner.follow(3000, SearchActivity.class);
        // With no network and an empty field the button must toast and leave the results container
        // hidden.
        search.findViewById(R.id.search).performClick();
        assertTrue(ShadowToast.showedToast("请输入书名"));
        assertFalse(search.findViewById(R.id.fragment_container).isShown());

        shadowOf(net).setActiveNetworkInfo(online);
        ARouter.getInstance().build("/book/search").navigation(main);
        search = AppRunner.follow(3000, SearchActivity.class);
        // With the network back the wait lets the screen load, after which an empty field still
        // searches and the results show a titled first card.
        AppRunner.run(1000);
        search.findViewById(R.id.search).performClick();
        AppRunner.run(1000);
        View results = search.findViewById(R.id.fragment_container);
        assertTrue(results.isShown());
        assertTrue(((TextView) results.findViewById(R.id.root_container).findViewById(R.id.book_title)).getText().length() > 0);
    }

    @Test
    public void theDetailShowsTheBookAddsItAndItsChapterListOpensTheReader() throws Exception {
        Activity main = startMain();
        // Removing 1004 first makes the join button start from its not-joined state.
        books().delFromBookShelf("1004").blockingFirst();
        Activity detail = detail(main, "1004");
        List<String> texts = AppRunner.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("万古龙城") && texts.contains("作者:顾长风") && texts.contains("已完结"));
        TextView join = detail.findViewById(R.id.join_shelf);
        join.performClick();
        AppRunner.run(1000);
        assertEquals("已加入书架", join.getText().toString());
        // A second details screen for the same book must show the joined state too, so it was
        // stored, not only drawn on the first screen.
        assertEquals("已加入书架", ((TextView) detail(main, "1004").findViewById(R.id.join_shelf)).getText().toString());

        // "目录" is clicked on the first details screen, still alive beneath the second one.
        click(detail.getWindow().getDecorView(), "目录");
        Activity chapters = AppRunner.follow(3000, ChapterListActivity.class);
        AppRunner.run(1000);
        RecyclerView list = chapters.findViewById(R.id.recyler_view);
        BaseQuickAdapter<?> adapter = (BaseQuickAdapter<?>) list.getAdapter();
        // Header count plus 2 is the third chapter row; with one header that is adapter position
        // 3, and the reader's "order" extra must then be "3".
        list.findViewHolderForAdapterPosition(adapter.getHeaderViewsCount() + 2).itemView.performClick();
        Intent reader = nextStarted();
        // Scrolling to the end twice, with a wait between, lets the list load further chapters
        // until the full 30 are in the adapter.
        list.scrollToPosition(adapter.getItemCount() - 1);
        AppRunner.run(1000);
        list.scrollToPosition(adapter.getItemCount() - 1);
        AppRunner.run(1000);
        assertEquals(30, adapter.getData().size());
        assertEquals(AdBookReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("3", reader.getStringExtra("order"));
    }

    @Test
    public void aCommentReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        startMain();
        Activity comment = AppRunner.start(new Intent(AppRunner.app(), CommentActivity.class).putExtra("book_id", "1006"));
        comment.findViewById(R.id.submit).performClick();
        // An empty submit shows an alert and sends nothing; its positive button closes it before
        // text is entered.
        assertEquals("评论内容不能为空！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((EditText) comment.findViewById(R.id.edit_info)).setText("宫斗写得好");
        comment.findViewById(R.id.submit).performClick();
        AppRunner.run(1000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("评论成功！", shadowOf(dialog).getMessage().toString());
        // The positive button of the success dialog finishes the comment screen, checked after a
        // 100 ms wait.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        assertTrue(comment.isFinishing());
        // The user's own comments are read back through PersonCenterService with default paging;
        // the first entry must be the comment just sent.
        List<CommentBean> mine = RetrofitHelper.getInstance().createService(PersonCenterService.class)
                .getCommentInfos(new PageRequestParams()).blockingFirst().result.data;
        assertEquals("宫斗写得好", mine.get(0).comment_content);

        // one the server refuses (the book is off the shelf) is a failure, and the page stays
        comment = AppRunner.start(new Intent(AppRunner.app(), CommentActivity.class).putExtra("book_id", "9999"));
        ((EditText) comment.findViewById(R.id.edit_info)).setText("宫斗写得好");
        comment.findViewById(R.id.submit).performClick();
        AppRunner.run(1000);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("评论失败！", shadowOf(dialog).getMessage().toString());
        // After a failure the positive button only closes the dialog; the comment screen stays
        // open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(comment.isFinishing());
    }

    @Test
    public void aCommentAnsweredAfterTheScreenTurnedShowsNoDialogOnTheOldScreen() throws Exception {
        startMain();
        Activity comment = AppRunner.start(new Intent(AppRunner.app(), CommentActivity.class).putExtra("book_id", "1006"));
        ((EditText) comment.findViewById(R.id.edit_info)).setText("节奏很快");
        // The dialog shown before submitting is kept, so any dialog shown later would replace it
        // as the latest.
        Object shownBefore = ShadowDialog.getLatestDialog();
        comment.findViewById(R.id.submit).performClick();
        // Recreating right after submit destroys this instance before the reply arrives; the reply
        // must then show no dialog.
        AppRunner.controller(comment).recreate();
        AppRunner.run(1000);
        assertTrue(comment.isDestroyed());
        assertSame(shownBefore, ShadowDialog.getLatestDialog());
    }
}
