/*
 * Drives chapter downloads through the app's own screens. Each test launches to the main screen,
 * opens the chapter picker for a book by its router path, selects chapters and starts the
 * download. It then waits until CacheManager holds the chapter files and DownloadBookService no
 * longer reports the book, and checks the download centre. The first test then reads the book and
 * deletes it. The second uses a fresh device to get a user without coins, sees the refused
 * chapters fail, claims the coin gift and retries. The tests share the server and the CacheManager
 * singleton.
 */
package com.renmelio.download.fastread.doudou;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.net.retrofit.DynamicSimpleRetrofit;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.download.fastread.doudou.module.download.activity.DownLoadCenterActivity;
import com.renmelio.download.fastread.doudou.module.download.activity.DownloadChapterActivity;
import com.renmelio.download.fastread.doudou.module.download.service.DownloadBookService;
import com.renmelio.ksgb.fastread.doudou.module.book.activity.AdBookReaderActivity;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;
import com.renmelio.testing.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chapter downloads from the app's start: the picker (/download/download_chapter), DownloadBookService started by the
 * main screen, and the download centre (/download/download_center).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** The main screen, then the picker of a book as the reader and the book detail open it. */
    private static Activity picker(String bookId) throws Exception {
        // The picker is opened from the running main screen, so the test goes through the same
        // start as a user.
        AppRunner.launchToMain(10_000);
        ARouterUtils.toActivity("/download/download_chapter", "book_id", bookId);
        Activity picker = AppRunner.follow(3_000, DownloadChapterActivity.class);
        assertNotNull(picker);
        // The wait happens before returning, so callers read the picker's texts only after its
        // chapter list has had time to load.
        AppRunner.run(1_000);
        return picker;
    }

    /**
     * This is true only when every order from from to to inclusive has a cached file, so 1 to 16
     * checks 16 files. It stops at the first missing one, and from greater than to returns true
     * without checking anything.
     */
    private static boolean downloaded(String bookId, int from, int to) {
        for (int order = from; order <= to; order++) {
            if (CacheManager.getInstance().getDownloadChapterFile(bookId, order) == null) {
                return false;
            }
        }
        return true;
    }

    private static Activity centre() throws Exception {
        ARouterUtils.toActivity("/download/download_center");
        Activity centre = AppRunner.follow(3_000, DownLoadCenterActivity.class);
        assertNotNull(centre);
        AppRunner.run(1_000);
        return centre;
    }

    @Test
    public void pickedChaptersAreDownloadedListedReadAndDeleted() throws Exception {
        Activity picker = picker("1002");
        // These are the picker's texts in order: groups 1-10 and 11-16 mean book 1002 has 16
        // chapters, and nothing is selected yet, so the cost is 0.
        assertEquals("[下载, 第1-10章, 第11-16章, 全选, 已选0章  需0金币, 下载]", AppRunner.visibleTexts(picker).toString());
        picker.findViewById(R.id.select_all).performClick();
        picker.findViewById(R.id.start_download).performClick();
        // Both must hold: all 16 files cached and the service no longer holding the book. The
        // 60-second limit bounds the wait.
        assertTrue(AppRunner.runUntil(60_000, () -> downloaded("1002", 1, 16) && !DownloadBookService.isBookIdDownload("1002")));
        AppRunner.run(500);
        assertTrue(AppRunner.visibleTexts(picker).contains("下载完成"));

        Activity centre = centre();
        List<String> texts = AppRunner.visibleTexts(centre);
        assertTrue(texts.toString(), texts.contains("星海拾荒者"));

        // The title's text view sits inside the row layout. Climbing parents until the
        // RecyclerView is the parent gives the row item itself, which is the view whose click
        // opens the reader.
        View row = AppRunner.viewWithText(centre.getWindow().getDecorView(), "星海拾荒者");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity reader = AppRunner.follow(3_000, AdBookReaderActivity.class);
        assertNotNull(reader);

        // The delete control is reached through the centre's window even with the reader above it.
        // The dialog's confirm button must be pressed before anything is removed.
        AppRunner.viewWithText(centre.getWindow().getDecorView(), "删除").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_sure).performClick();
        // The wait ends only when the cached count is zero and the title is gone from the list, so
        // both the files and the screen reflect the delete.
        assertTrue(AppRunner.runUntil(10_000, () -> CacheManager.getInstance().getBookDownloadNum("1002") == 0
                && !AppRunner.visibleTexts(centre).contains("星海拾荒者")));
    }

    @Test
    public void chaptersTheServerRefusesFailTheBookAndRetryResumesThem() throws Exception {
        // a new phone, so a new user without coins
        shadowOf((TelephonyManager) AppRunner.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dl" + System.nanoTime());
        Activity picker = picker("1010");
        ListView groups = picker.findViewById(R.id.download_list);
        // chapters 11-20: 11 and 12 free, 13-20 cost coins this new user does not have
        groups.getChildAt(1).findViewById(R.id.select_download_state).performClick();
        assertEquals("已选10章  需80金币", ((TextView) picker.findViewById(R.id.select_info)).getText().toString());
        picker.findViewById(R.id.start_download).performClick();
        // The wait covers only 11 and 12, since the refused chapters never arrive, and 13 is then
        // checked to be absent.
        assertTrue(AppRunner.runUntil(60_000, () -> downloaded("1010", 11, 12) && !DownloadBookService.isBookIdDownload("1010")));
        assertNull(CacheManager.getInstance().getDownloadChapterFile("1010", 13));

        Activity centre = centre();
        List<String> texts = AppRunner.visibleTexts(centre);
        assertTrue(texts.toString(), texts.contains("下载失败"));

        // the daily coin gift pays for them
        RetrofitHelper.getInstance().createService(DynamicSimpleRetrofit.class, PersonCenterService.class).getCoinReword().blockingFirst();
        AppRunner.viewWithText(centre.getWindow().getDecorView(), "重新下载").performClick();
        assertTrue(AppRunner.runUntil(60_000, () -> downloaded("1010", 11, 20) && !DownloadBookService.isBookIdDownload("1010")));
        AppRunner.run(500);
        texts = AppRunner.visibleTexts(centre);
        // startsWith is used because the count of 10 chapters, 11 to 20, is followed by more text
        // in the same label.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("已下载10章节")));
    }
}
