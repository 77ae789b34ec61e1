/*
 * Central store for reader and bookshelf state. It keeps font size, brightness, theme, page mode,
 * screen timeout and first-use flags in three SharedPreferences files. It keeps reading progress,
 * chapter metadata and chapter counts in MMKV stores, and bookmarks and the shelf list in
 * DiskLruCacheUtils. Reads of progress and chapter count fall back from newer stores to older ones
 * in a fixed order, so older saved data still resolves. Many keys include getBookPrefix(), which
 * separates data by logged-in user. One lazily created instance, reached through getInstance(),
 * owns the preference handles and an in-memory shelf list.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renmelio.books.fastread.doudou.module.book.bean.BookMark;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.constants.BookConstants;
import com.renmelio.books.fastread.doudou.module.book.utils.SimpleChapterAdapter;
import com.renmelio.books.fastread.doudou.module.reader.bean.BookRecordBean;
import com.renmelio.books.fastread.doudou.module.reader.page.PageMode;
import com.renmelio.books.fastread.doudou.module.reader.page.PageStyle;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍设置相关信息
 */
public class SettingManager {
    /**
     * Name of the preferences file that holds per-book "has been read" flags; the constant is
     * public, so other code can open the same file by this name.
     */
    public static final String READ_BOOK_SP = "configtmp";
    /**
     * Opened on "config_read_progress". It holds the page-turn mode, plus the oldest progress
     * records, which getCurReadProgress consults last.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Opened on "config". It holds the reader display settings, first-use flags, badge date and
     * read time, and the older per-book progress checked before mSharedPreferences.
     */
    private SharedPreferences mPreferencesRead;
    private SharedPreferences mReadBookPreferences;

    /**
     * Uses the application context from Xutils, so it needs no caller context, but Xutils must
     * already be initialised when getInstance() is first called.
     */
    private SettingManager() {
        mSharedPreferences = Xutils.getContext().getSharedPreferences("config_read_progress", Context.MODE_PRIVATE);
        mPreferencesRead = Xutils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);// 阅读页设置相关信息的存储
        mReadBookPreferences = Xutils.getContext().getSharedPreferences(READ_BOOK_SP, Context.MODE_PRIVATE);// 阅读过书籍判断的存储
    }

    /**
     * volatile lets the double-checked lock in getInstance() publish a fully built instance to
     * other threads.
     */
    private static volatile SettingManager sManager;

    /**
     * DCL单例模式
     */
    public static SettingManager getInstance() {
        // The first check skips locking once the instance exists. The second check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (sManager == null) {
            synchronized (SettingManager.class) {
                if (sManager == null) {
                    sManager = new SettingManager();
                }
            }
        }
        return sManager;
    }

    /**
     * 保存阅读页字体大小
     */
    public void saveFontSize(String bookId, int fontSize) {
        // apply() writes asynchronously. Passing an empty bookId stores under the shared key
        // "-readFontSize", which is what the no-argument overload uses.
        mPreferencesRead.edit().putInt(getFontSizeKey(bookId), fontSize).apply();
    }

    /**
     * 保存阅读页字体大小（通用key）
     */
    public void saveFontSize(int fontSize) {
        saveFontSize("", fontSize);
    }

    /**
     * 获得阅读页字体大小
     */
    public int getReadFontSize(String bookId) {
        // If nothing is saved, the default is 19.3dp converted to pixels for the current display,
        // so the stored value and the default are both in pixels.
        return mPreferencesRead.getInt(getFontSizeKey(bookId), DisplayUtils.dip2px(Xutils.getContext(), 19.3f));
    }

    /**
     * 获得阅读页字体大小（通用key）
     */
    public int getReadFontSize() {
        return getReadFontSize("");
    }

    /**
     * 获得blookId的字体存储key
     */
    private String getFontSizeKey(String bookId) {
        // Example: bookId "123" gives "123-readFontSize". These keys carry no user prefix, so a
        // font size is shared across accounts on the device.
        return bookId + "-readFontSize";
    }

    /**
     * 获得用户阅读页亮度设置
     */
    public int getReadBrightness() {
        // With nothing saved, this falls back to the current system screen brightness, scaled from
        // 0-255 to the reader's 0-100.
        return mPreferencesRead.getInt(getLightnessKey(), (int) DisplayUtils.getScreenBrightness(Xutils.getContext()) * 100 / 255);
    }

    /**
     * 保存用户阅读页亮度设置
     */
    public void saveReadBrightness(int brightness) {
        // commit() writes synchronously and returns only after the write is done. Most other
        // setters here use apply() instead.
        mPreferencesRead.edit().putInt(getLightnessKey(), brightness).commit();
    }

    /**
     * 获取章节键值对
     */
    private String getChapterKey(String bookId) {
        // The chapter, position and start-position keys below are also read from the older
        // "config" and "config_read_progress" files, so changing their format would hide
        // previously saved progress. The position key has no hyphen, e.g. "123pos".
        return bookId + "-chapter";
    }

    /**
     * 获取位置键值对
     */
    private String getPosKey(String bookId) {
        return bookId + "pos";
    }

    /**
     * 获取开始页码
     */
    private String getStartPosKey(String bookId) {
        return bookId + "-startPos";
    }

    /**
     * 存储书签
     *
     * @return 是否存储了
     */
    public boolean addBookMark(String bookId, BookMark markBean) {
        // The TypeToken carries the generic list type so the cache can deserialize into
        // List<BookMark> instead of a raw type.
        Type type = new TypeToken<List<BookMark>>() {
        }.getType();
        List<BookMark> list = (List<BookMark>) DiskLruCacheUtils.get(getBookMarksKey(bookId), type);
        if (list != null && list.size() > 0) {
            for (BookMark mark : list) {
                // A bookmark counts as a duplicate when chapter and position both match. In that
                // case nothing is written and false is returned.
                if (mark.chapter == markBean.chapter && mark.position == markBean.position) {
                    return false;
                }
            }
        } else {
            // Covers both a missing entry (null) and an empty list, so the first bookmark always
            // starts a fresh list.
            list = new ArrayList<>();
        }
        list.add(markBean);
        // The whole list is rewritten under the per-user book key. Entries are kept in insertion
        // order.
        DiskLruCacheUtils.put(getBookMarksKey(bookId), list);
        return true;
    }

    /**
     * 取消书签-老阅读器专用
     */
    public void removeBookMarkForOldReader(String bookId, BookMark markBean) {
        Type type = new TypeToken<List<BookMark>>() {
        }.getType();
        List<BookMark> list = (List<BookMark>) DiskLruCacheUtils.get(getBookMarksKey(bookId), type);
        if (list != null && list.size() > 0) {
            // The loop walks backwards so that removing index i does not shift the entries still
            // to be visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                BookMark mark = list.get(i);
                // Removal matches on chapter and startPos, while addBookMark checks for duplicates
                // on chapter and position. Every matching entry is removed, not just the first.
                if (mark.chapter == markBean.chapter && mark.startPos == markBean.startPos) {
                    list.remove(i);
                }
            }
        } else {
            list = new ArrayList<>();
        }
        // The list is written back even when nothing matched or none existed. An absent entry
        // therefore becomes an empty list.
        DiskLruCacheUtils.put(getBookMarksKey(bookId), list);
    }

    /**
     * 获得书签信息
     */
    public List<BookMark> getBookMarks(String bookId) {
        Type type = new TypeToken<List<BookMark>>() {
        }.getType();
        // This can return null when nothing is cached for the key, which addBookMark checks for.
        // Callers should handle null as well as an empty list.
        return (List<BookMark>) DiskLruCacheUtils.get(getBookMarksKey(bookId), type);
    }

    /**
     * 清除所有书签
     */
    public void clearBookMarks(String bookId) {
        // Stores an empty list rather than deleting the entry, so later reads return an empty list
        // instead of null.
        DiskLruCacheUtils.put(getBookMarksKey(bookId), new ArrayList<>());
    }

    /**
     * 获得书籍的书签key
     */
    private String getBookMarksKey(String bookId) {
        // Example: prefix "42_" and bookId "123" give "42_123-marks". Bookmarks are kept per user.
        return getBookPrefix() + bookId + "-marks";
    }

    /**
     * 保存阅读背景主题
     */
    public void saveReadTheme(int theme) {
        mPreferencesRead.edit().putInt("readTheme", theme).commit();
    }

    /**
     * 获得阅读主题
     */
    public int getReadTheme() {
        // Defaults to LEATHER (3). The "readTheme" key is shared with getPageStyle/setPageStyle,
        // so the theme number and the PageStyle ordinal must keep the same meaning.
        return mPreferencesRead.getInt("readTheme", ThemeManager.LEATHER);
    }

    public void saveVolumeFlipEnable(boolean enable) {
        mPreferencesRead.edit().putBoolean("volumeFlip", enable).apply();
    }

    public boolean isVolumeFlipEnable() {
        return mPreferencesRead.getBoolean("volumeFlip", true);
    }

    public void saveAutoBrightness(boolean enable) {
        mPreferencesRead.edit().putBoolean("autoBrightness", enable).apply();
    }

    public boolean isAutoBrightness() {
        return mPreferencesRead.getBoolean("autoBrightness", true);
    }

    /**
     * 标识是不是晚上
     */
    public boolean isNight() {
        return mPreferencesRead.getBoolean("isNight", false);
    }

    /**
     * 保存是太阳还是星星
     */
    public void saveIsNight(boolean isNight) {
        mPreferencesRead.edit().putBoolean("isNight", isNight).commit();
    }

    /**
     * 获得总章节目录
     */
    public int getChapterCount(String bookId) {
        // Returns the first non-zero count from four sources, in this order: MMKVDefaultManager,
        // the "chapter_count@new" key in "config", the "@count" key in the default MMKV, and
        // finally chapter 1's stored metadata. A result of 0 means none of them knew.
        int chapterCount = MMKVDefaultManager.getInstance().getChapterCount(bookId);
        if (chapterCount != 0) {
            return chapterCount;
        }
        chapterCount = mPreferencesRead.getInt("chapter_count@new" + bookId, 0);
        if (chapterCount != 0) {
            return chapterCount;
        }
        chapterCount = getBookChapterCount(bookId);
        if (chapterCount != 0) {
            return chapterCount;
        }
        // Chapter 1 is used as the sample because each saved chapter entry carries the whole
        // book's chapter_count.
        SimpleChapterBean bean = getSimpleChapterInfo(bookId, 1);
        if (bean != null) {
            // chapter_count is stored as a string. A null or non-numeric value makes
            // Integer.parseInt throw NumberFormatException out of this method.
            chapterCount = Integer.parseInt(bean.chapter_count);
        }
        return chapterCount;
    }

    /**
     * 获取当前阅读页对应的章节
     */
    public String getCurBookChapterTitle(String bookId, int chapter) {
        // Returns "" rather than null when the chapter's metadata has not been saved.
        SimpleChapterBean bean = getSimpleChapterInfo(bookId, chapter);
        if (bean != null) {
            return bean.title;
        }
        return "";
    }

    /**
     * 获取当前阅读页对应的书籍名称
     */
    public String getCurBookTitle(String bookId, int chapter) {
        SimpleChapterBean bean = getSimpleChapterInfo(bookId, chapter);
        if (bean != null) {
            return bean.book_title;
        }
        return "";
    }

    /**
     * 展示底部导航栏小红点
     */
    public void saveTabDot(int nodeType, int nodeId) {
        // Keyed per user and per node type. Example: prefix "" and nodeType 2 give "2-dot".
        mPreferencesRead.edit().putInt(getBookPrefix() + nodeType + "-dot", nodeId).apply();
    }

    /**
     * 展示底部导航栏小红点（Id默认为0）
     */
    public void saveTabDot(int nodeType) {
        saveTabDot(nodeType, 0);
    }

    /**
     * 获取底部导航栏小红点
     */
    public int getTabDot(int nodeType) {
        // -1 means nothing has been saved for this node type. The one-argument saveTabDot stores
        // 0, which can be told apart from that unset state.
        return mPreferencesRead.getInt(getBookPrefix() + nodeType + "-dot", -1);
    }

    /**
     * In-memory shelf list shared by the shelf getters. It is null until saveShelfInfos or
     * getShelfInfosFromSd sets it. It is not synchronized.
     */
    private List<BookInfo> mBookInfos;

    /**
     * 存储书架数据到Memory
     */
    public void saveShelfInfos(List<BookInfo> shelfInfos) {
        this.mBookInfos = shelfInfos;
    }

    /**
     * 获取MemoryRAM中的数据
     */
    public List<BookInfo> getShelfInfos() {
        return mBookInfos;
    }

    /**
     * 获取磁盘缓存中的数据
     */
    public List<BookInfo> getShelfInfosFromSd() {
        Type type = new TypeToken<ArrayList<BookInfo>>() {
        }.getType();
        // Overwrites the in-memory list with whatever is on disk, including null when nothing is
        // cached.
        mBookInfos = (List<BookInfo>) DiskLruCacheUtils.get(getShelfBookKey(), type);
        return mBookInfos;
    }

    /**
     * 存储简单的章节信息
     */
    public void saveSimpleChapterInfo(String bookId, int chapter, ChapterBean bean) {
        // Both overloads delegate to the MMKV variant. A ChapterBean is first reduced to a
        // SimpleChapterBean by SimpleChapterAdapter.
        saveSimpleChapterInfoByMMKV(bookId, chapter, bean);
    }

    /**
     * 存储简单的章节信息
     */
    public void saveSimpleChapterInfo(String bookId, int chapter, SimpleChapterBean bean) {
        saveSimpleChapterInfoByMMKV(bookId, chapter, bean);
    }

    /**
     * 获得简单的章节名称
     */
    public SimpleChapterBean getSimpleChapterInfo(String bookId, int chapter) {
        return getSimpleChapterInfoByMMKV(bookId, chapter);
    }

    /**
     * 存储简单的章节信息
     */
    public void saveSimpleChapterInfoByMMKV(String bookId, int chapter, ChapterBean bean) {
        saveSimpleChapterInfoByMMKV(bookId, chapter, SimpleChapterAdapter.changeToSimpleChapter(bean));
    }

    /**
     * 存储简单的章节信息
     */
    public void saveSimpleChapterInfoByMMKV(String bookId, int chapter, SimpleChapterBean bean) {
        // Stores the chapter as FastJson text under "simple_chapter{bookId}@{chapter}" in that
        // book's own MMKV. It also updates "chapter_count{bookId}" there, so each save refreshes
        // the book's count. bean must be non-null.
        MMKVDefaultManager.getInstance().getBookMMKV(bookId).edit()
                .putString("simple_chapter" + bookId + "@" + chapter, JsonUtils.bean2JsonByFastJson(bean))
                .putString("chapter_count" + bookId, bean.chapter_count)
                .apply();
    }

    /**
     * 获得简单的章节名称
     */
    public SimpleChapterBean getSimpleChapterInfoByMMKV(String bookId, int chapter) {
        // An empty string is the "not saved" marker. Both a missing key and an empty stored value
        // return null.
        String spStr = MMKVDefaultManager.getInstance().getBookMMKV(bookId).getString("simple_chapter" + bookId + "@" + chapter, "");
        if (TextUtils.isEmpty(spStr)) {
            return null;
        }
        return JsonUtils.json2BeanByFastJson(spStr, SimpleChapterBean.class);
    }

    /**
     * 获得书籍名称
     */
    public String getBookTitle(String bookId, int chapter) {
        SimpleChapterBean bean = getSimpleChapterInfo(bookId, chapter);
        if (bean != null) {
            return bean.book_title;
        }
        return "";
    }

    /**
     * 在线 - 是否是第一次到主页
     */
    public boolean isFirstHomeView() {
        Context context = Xutils.getContext();
        return StorageUtils.getPreference(context, "config", getBookPrefix() + "first_home_view", false);
    }

    public boolean isFirstVipShow(String bookId) {
        // Uses the separate "configis_vip" preferences file through StorageUtils, keyed per user
        // and per book.
        return StorageUtils.getPreference(Xutils.getContext(), "configis_vip", getBookPrefix() + "simple_chapter" + bookId + "is_vip", false);
    }

    public void setFirstVipShow(String bookId, boolean isVipShow) {
        StorageUtils.setPreference(Xutils.getContext(), "configis_vip", getBookPrefix() + "simple_chapter" + bookId + "is_vip", isVipShow);
    }

    /**
     * 在线 - 是否是第一次进入阅读器
     */
    public boolean isFirstEntryReader() {
        // Defaults to true, so a user with no saved value is treated as entering the reader for
        // the first time.
        return mPreferencesRead.getBoolean(getBookPrefix() + "is_first_entry_readernew", true);
    }

    /**
     * 保存首次进入相关信息
     */
    public void saveFirstEntryReader(boolean isFirst) {
        mPreferencesRead.edit().putBoolean(getBookPrefix() + "is_first_entry_readernew", isFirst).apply();
    }

    /**
     * 是否读过本书
     */
    public boolean isReadBook(String bookId) {
        // Stored in the "configtmp" file, keyed by user prefix plus bookId. Example: "" + "123" +
        // "is_read".
        return mReadBookPreferences.getBoolean(getBookPrefix() + bookId + "is_read", false);
    }

    /**
     * 保存读过本书信息
     */
    public void saveReadBook(String bookId, boolean isRead) {
        mReadBookPreferences.edit().putBoolean(getBookPrefix() + bookId + "is_read", isRead).apply();
    }

    /**
     * 获得书架红包时间
     */
    public String getBadgeDate() {
        return mPreferencesRead.getString(getBookPrefix() + "badge_date", "");
    }

    /**
     * 保存书架红包时间
     */
    public void saveBadgeDate(String date) {
        mPreferencesRead.edit().putString(getBookPrefix() + "badge_date", date).apply();
    }

    public void saveReadTime(long time) {
        mPreferencesRead.edit().putLong(getBookPrefix() + "read_time", time).apply();
    }

    public long getReadTime() {
        return mPreferencesRead.getLong(getBookPrefix() + "read_time", 0);
    }

    /**
     * 获取最终的阅读进度（MMKV+SP转换）
     */
    public BookRecordBean getCurReadProgress(String bookId) {
        // MMKV has priority. Its chapter reads as 0 when nothing is stored, and 0 is the trigger
        // for the fallbacks below.
        BookRecordBean curReadProgressByMMKV = getCurReadProgressByMMKV(bookId);// 优先从MMKV读取数据
        if (curReadProgressByMMKV.chapter == 0) {// 兼容老数据
            // The older "config" data defaults to chapter 1 at position 0.
            int chapter = mPreferencesRead.getInt(getChapterKey(bookId), 1);
            int pos = mPreferencesRead.getInt(getPosKey(bookId), 0);
            int startPos = mPreferencesRead.getInt(getStartPosKey(bookId), 0);
            // The oldest file is consulted only when "config" gave no position.
            if (pos <= 0) {
                int chapterOld = mSharedPreferences.getInt(getChapterKey(bookId), 1);
                // The oldest record wins only if it points to a real chapter past 1 and "config"
                // is still at the default chapter 1. Example: "config" has chapter 1 and pos 0,
                // the old file has chapter 7, so the result is chapter 7 with the old file's
                // positions.
                if (chapterOld != 1 && chapterOld != chapter && chapter == 1) {
                    pos = mSharedPreferences.getInt(getPosKey(bookId), 0);
                    startPos = mSharedPreferences.getInt(getStartPosKey(bookId), 0);
                    chapter = chapterOld;
                }
            }
            // The values found in the fallback files are returned but not copied into MMKV. The
            // lookup repeats until progress is saved again.
            curReadProgressByMMKV.bookId = bookId;
            curReadProgressByMMKV.chapter = chapter;
            curReadProgressByMMKV.pagePos = pos;
            curReadProgressByMMKV.startPos = startPos;
        }
        return curReadProgressByMMKV;
    }

    /**
     * 保存阅读进度
     */
    public synchronized void saveReadProgress(BookRecordBean record) {
        // Only chapter and pagePos are passed on; record.startPos is not stored.
        saveReadProgress(record.bookId, record.chapter, record.pagePos);
    }

    /**
     * 保存阅读进度
     */
    public synchronized void saveReadProgress(String bookId, int chapter, int pos) {
        saveReadProgressByMMKV(bookId, chapter, pos);
    }

    /**
     * 保存书籍当前的阅读进度信息（包含章节和阅读章节的位置）
     */
    public synchronized void saveReadProgressByMMKV(String bookId, int chapter, int pos) {
        // Written to the per-user MMKV. Only the chapter and position keys are written here.
        MMKVDefaultManager.getInstance().getUserMMKV().edit()
                .putInt(getChapterKey(bookId), chapter)
                .putInt(getPosKey(bookId), pos)
                .apply();
    }

    /**
     * Reads with default 0 for each key, so a book with no saved progress gets chapter 0, which
     * getCurReadProgress treats as "no data".
     */
    public BookRecordBean getCurReadProgressByMMKV(String bookId) {
        MMKV mmkv = MMKVDefaultManager.getInstance().getUserMMKV();
        int chapter = mmkv.getInt(getChapterKey(bookId), 0);
        // The local names are swapped relative to their keys, and the assignments below swap them
        // back. In effect pagePos comes from the position key and startPos from the start-position
        // key.
        int pos = mmkv.getInt(getStartPosKey(bookId), 0);
        int startPos = mmkv.getInt(getPosKey(bookId), 0);
        BookRecordBean record = new BookRecordBean();
        record.bookId = bookId;
        record.chapter = chapter;
        record.pagePos = startPos;
        record.startPos = pos;
        return record;
    }

    /**
     * 获取翻页模式
     */
    public PageMode getPageMode() {
        // Stored as an enum ordinal in "config_read_progress". Reordering PageMode would change
        // which mode a saved number means. A stored number past the end makes the array lookup
        // throw.
        int pageMode = mSharedPreferences.getInt("shared_read_mode", PageMode.SIMULATION.ordinal());
        return PageMode.values()[pageMode];
    }

    public PageStyle getPageStyle() {
        // Shares the "readTheme" key with getReadTheme. The ThemeManager number (default LEATHER,
        // 3) is used directly as a PageStyle ordinal.
        int pageStyle = mPreferencesRead.getInt("readTheme", ThemeManager.LEATHER);
        return PageStyle.values()[pageStyle];
    }

    public void setPageStyle(PageStyle pageStyle) {
        mPreferencesRead.edit().putInt("readTheme", pageStyle.ordinal()).commit();
    }

    public void setPageMode(PageMode pageMode) {
        mSharedPreferences.edit().putInt("shared_read_mode", pageMode.ordinal()).commit();
    }

    //息屏时间
    public void setScreenOnParam(int position) {
        // The value is stored as given. The default is
        // BookConstants.ScreenOnParams.SCREEN_ON_5_MIN.
        mPreferencesRead.edit().putInt(SHARED_SCREEN_ON_PARAM, position).apply();
    }

    public int getScreenOnParam() {
        return mPreferencesRead.getInt(SHARED_SCREEN_ON_PARAM, BookConstants.ScreenOnParams.SCREEN_ON_5_MIN);
    }

    public static final String SHARED_SCREEN_ON_PARAM = "screen_on_param";
    /**
     * The same string that getPageMode and setPageMode use as a literal key.
     */
    public static final String SHARED_READ_PAGE_MODE = "shared_read_mode";

    /**
     * 护眼模式
     */
    public boolean isEyeShieldMode() {
        return mPreferencesRead.getBoolean(SHARED_EYE_SHIELD_MODE, false);
    }

    public void setEyeShieldMode(boolean value) {
        mPreferencesRead.edit().putBoolean(SHARED_EYE_SHIELD_MODE, value).apply();
    }

    public static final String SHARED_EYE_SHIELD_MODE = "eye_shield_mode";

    /************************************************************************************************
     **************************************** BookPrefix ********************************************
     *****************************************************************************************************/
    public static String getBookPrefix() {
        // Compares the logged-in user id with the device user id from MMKVDefaultManager.
        String userId = UserUtils.getUserId();
        String deviceUserId = MMKVDefaultManager.getInstance().getDeviceUserId();
        // An empty prefix is returned when the ids match, so the device user's keys carry no
        // prefix. Otherwise the result is, for example, userId "42" giving "42_".
        return TextUtils.equals(userId, deviceUserId) ? "" : userId + "_";
    }

    public static String getShelfBookKey() {
        // Unlike the other keys, this uses the raw user id with no underscore and ignores
        // getBookPrefix(). Example: "42shelf_collect".
        return UserUtils.getUserId() + "shelf_collect";
    }

    /**
     * 存储相关book的章节数目
     */
    public void saveBookChapterCount(String bookId, int count) {
        // Stored in the default MMKV as "{bookId}@count". This is the third source getChapterCount
        // checks.
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit()
                .putInt(bookId + "@count", count)
                .apply();
    }

    /**
     * 根据bookId获取章节数量
     */
    public int getBookChapterCount(String bookId) {
        return MMKVDefaultManager.getInstance().getDefaultMMKV().getInt(bookId + "@count", 0);
    }

    /**
     * Constant key, not per user or per book, so the brightness setting is shared by every account
     * on the device.
     */
    private String getLightnessKey() {
        return "readLightness";
    }
}
