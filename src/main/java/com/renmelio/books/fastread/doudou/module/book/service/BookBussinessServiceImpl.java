/*
 * Carries out the book module's side of the shared BookBussinessService contract, which the router
 * finds under a fixed path. Shelf calls are handed to a fresh BookPresenter that has no view.
 * Chapter fetching is handed to ObtainAllSimpleChaptersHelper, and theme cleanup to ThemeManager.
 * A downloaded chapter is parsed from JSON and written both to the cache files and to the saved
 * chapter info. Opening the reader copies the params into Intent extras and drops launches that
 * come within 600 ms of the last one.
 */
package com.renmelio.books.fastread.doudou.module.book.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.reader.utils.ObtainAllSimpleChaptersHelper;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.books.fastread.doudou.module.reader.utils.ThemeManager;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.ksgb.fastread.doudou.module.book.activity.AdBookReaderActivity;

import java.util.Map;
import java.util.Set;

/**
 * Registered with ARouter under this path, so other modules get it through the router instead of
 * by class.
 */
@Route(path = "/book/bussiness_service")
public class BookBussinessServiceImpl implements BookBussinessService {

    /**
     * Static, so the debounce time is shared by every instance of the service.
     */
    private static long sClickTime;

    @Override
    public void addToShelf(String book_id) {
        // A presenter built with a null view has nowhere to report back, so the shelf change
        // happens with no UI callback.
        BookPresenter bookPresenter = new BookPresenter(null);
        bookPresenter.joinBookShelf(book_id);


    }

    @Override
    public void delFromShelf(String book_id) {
        BookPresenter bookPresenter = new BookPresenter(null);
        bookPresenter.delFromBookShelf(book_id);
    }

    @Override
    public void getAllSimpleChapters(String book_id) {
        ObtainAllSimpleChaptersHelper.getAllSimpleChaptersByForce(book_id, true);
    }

    @Override
    public void clearReference() {
        ThemeManager.clear();
    }

    /**
     * Returns false without writing anything if the JSON is empty, cannot be parsed, or has empty
     * content.
     */
    @Override
    public boolean saveSimpleChapterInfoByDownload(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        ChapterBean chapterBean = JsonUtils.json2BeanByFastJson(data, ChapterBean.class);
        if (chapterBean == null || TextUtils.isEmpty(chapterBean.content)) {
            return false;
        }
        // is_can_cache must equal exactly 1 to allow caching; any other value, such as 0 or 2,
        // turns it off.
        boolean isCanCache = chapterBean.is_can_cache == 1;
        // The cache flag is set before the file is saved so that the save below sees this
        // chapter's setting.
        CacheManager.getInstance().setCanCache(isCanCache);
        // order is parsed with Integer.parseInt, so a non-numeric or null order throws
        // NumberFormatException after the cache flag has already been changed.
        CacheManager.getInstance().saveDownloadChapterFile(chapterBean.book_id, Integer.parseInt(chapterBean.order), chapterBean.content);
        SettingManager.getInstance().saveSimpleChapterInfo(chapterBean.book_id, Integer.parseInt(chapterBean.order), chapterBean);
        return true;
    }

    @Override
    public void startReaderActivity(Context context, ReaderInputParams params) {
        // A null params object opens nothing.
        if(params == null){
            return;
        }
        String json = JsonUtils.bean2Json(params);
        // Turning the params bean into JSON and then into a flat string map gives one Intent extra
        // for each field.
        Map<String, String> map = JsonUtils.jsonStrToMap(json);
        String url = context.getString(R.string.base_jump_url) + context.getString(R.string.reader);
        // Debounce: if the last launch was at 1000 ms and this call comes at 1400 ms, the gap of
        // 400 is not above 600, so nothing opens. Math.abs also blocks a launch when the clock has
        // moved back by less than 600 ms.
        if (Math.abs(System.currentTimeMillis() - sClickTime) > 600) {
            Intent intent = new Intent(context, AdBookReaderActivity.class);
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            if (entrySet != null) {
                for (Map.Entry<String, String> entry : entrySet) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            context.startActivity(intent);
            // The timestamp changes only when a launch happens, so calls that are ignored do not
            // extend the window.
            sClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public void init(Context context) {

    }
}
