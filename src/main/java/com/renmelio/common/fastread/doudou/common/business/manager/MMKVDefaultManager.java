/*
 * Central key-value store for app settings, backed by the default MMKV instance. Per-book and
 * per-user MMKV instances are opened on demand and kept in an LRU cache of 8. Most getters return
 * a fixed default when the key is absent. The clear-cache flag, log switch and upload timeout are
 * plain fields, so they reset whenever a new instance is made. Writes use apply for most keys and
 * commit for the device id, the offline id and the activity state.
 */
package com.renmelio.common.fastread.doudou.common.business.manager;

import android.text.TextUtils;
import android.util.LruCache;

import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.qmuiteam.qmui.util.QMUINotchHelper;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MMKVDefaultManager {

    private MMKV mMMKV;
    private LruCache<String, MMKV> mMMKVCache;

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile MMKVDefaultManager sManager;

    private boolean mIsClearCache;
    private boolean mHttpLogSwitch;
    private int mHttpTimeoutUpload;

    /**
     * Prepended to the novel id to form a per-book MMKV id, for example book_reader_42.
     */
    public static String BOOK_READER_PREFIX = "book_reader_";
    /**
     * Prepended to the user id to form a per-user MMKV id, for example #user_u1.
     */
    public static String USER_BOOK_PREFIX = "#user_";

    private MMKVDefaultManager() {
        mMMKV = MMKV.defaultMMKV();
        // Holds up to 8 opened MMKV instances keyed by id; an evicted entry is simply reopened by
        // mmkvWithID on the next request.
        mMMKVCache = new LruCache<>(8);
    }

    public static MMKVDefaultManager getInstance() {
        if (sManager == null) {
            synchronized (MMKVDefaultManager.class) {
                if (sManager == null) {
                    sManager = new MMKVDefaultManager();
                }
            }
        }
        return sManager;
    }

    /**
     * True when more than 4 hours (14,400,000 ms) have passed since setUpdateChapterListTime for
     * this novel. Also true if it was never called, because the default of 0 makes the gap huge.
     */
    public boolean isNeedUpdateChapterList(String novelId) {
        long lastUpdateTime = mMMKV.getLong("all_simple_chapters@" + novelId, 0L);
        long curTime = System.currentTimeMillis();
        if (curTime - lastUpdateTime > 4 * 3600 * 1000) {
            return true;
        }
        return false;
    }

    public void setUpdateChapterListTime(String novelId) {
        mMMKV.edit().putLong("all_simple_chapters@" + novelId, System.currentTimeMillis()).apply();
    }

    public void setDeviceUserId(String id) {
        mMMKV.putString("device_userid", id).commit();
    }

    public String getDeviceUserId() {
        // Falls back to the current user id when no device id has been saved.
        return mMMKV.getString("device_userid", UserUtils.getUserId());
    }

    public void setOfflineUserId(String userId) {
        mMMKV.putString("offline_userid", userId).commit();
    }

    public String getOfflineUserId() {
        return mMMKV.getString("offline_userid", "");
    }

    public void setBookAttribute(String novelId, String writingProcess, String channelTypeName) {
        // Both values are joined by #; for example, ongoing and male become ongoing#male.
        // getBookAttribute returns that joined string unchanged, or null if it was never saved.
        mMMKV.edit().putString("@book_writing_process" + novelId, writingProcess + "#" + channelTypeName).apply();
    }

    public String getBookAttribute(String novelId) {
        return mMMKV.getString("@book_writing_process" + novelId, null);
    }

    /**
     * Returns the cached instance when present; otherwise opens book_reader_<novelId> and caches
     * it.
     */
    public MMKV getBookMMKV(String novelId) {
        String mmkvId = BOOK_READER_PREFIX + novelId;
        MMKV mmkv = mMMKVCache.get(mmkvId);
        if (mmkv != null) {
            return mmkv;
        }

        mmkv = MMKV.mmkvWithID(mmkvId);
        mMMKVCache.put(mmkvId, mmkv);
        return mmkv;
    }

    public MMKV getUserMMKV() {
        // The id uses the user at call time, so a user change opens a different store.
        String mmkvId = USER_BOOK_PREFIX + UserUtils.getUserId();
        MMKV mmkv = mMMKVCache.get(mmkvId);
        if (mmkv != null) {
            return mmkv;
        }
        mmkv = MMKV.mmkvWithID(mmkvId);
        mMMKVCache.put(mmkvId, mmkv);
        return mmkv;
    }

    public MMKV getDefaultMMKV() {
        return mMMKV;
    }

    public void saveEveryDayDialogTime(long mills) {
        mMMKV.edit().putLong("every_day_dialog_time", mills).apply();
    }

    /**
     * Compares the calendar days (yyyy-MM-dd in the default time zone) of now and the stored time.
     * It returns true on the first call ever or on a new day and records now, so a second call on
     * the same day returns false. Example: a stored 23:50 and a current 00:05 next day give true.
     */
    public boolean needShowEveryDayDialog() {
        long oldtime = mMMKV.getLong("every_day_dialog_time", 0L);
        boolean needShow = true;
        long newTime = System.currentTimeMillis();
        if (oldtime != 0L) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date newTimeDate = new Date(newTime);
            Date oldTimeDate = new Date(oldtime);
            needShow = !simpleDateFormat.format(newTimeDate).equals(simpleDateFormat.format(oldTimeDate));
        }
        if (needShow) {
            saveEveryDayDialogTime(newTime);
        }
        return needShow;
    }

    public String getPayInfo() {
        return mMMKV.getString("pay_info", "");
    }

    public void savePayInfo(String payInfo) {
        mMMKV.edit().putString("pay_info", payInfo).apply();
    }


    public int isFreeVersion() {
        return mMMKV.getInt("is_free_version", 0);
    }

    public void setIsFreeVersion(int isFreeVersion) {
        mMMKV.edit().putInt("is_free_version", isFreeVersion).apply();
    }

    public void setDailyCoinReward(int coinReward) {
        mMMKV.edit().putInt("daily_coin_reward", coinReward).apply();
    }

    public int getDailyCoinReward() {
        // Defaults to 1 when never saved.
        return mMMKV.getInt("daily_coin_reward", 1);
    }

    public boolean isEnableMakeMoneyModule() {
        // Defaults to true, so the module counts as enabled until it is turned off.
        return mMMKV.getBoolean("enable_make_money", true);
    }

    public void setEnableMakeMoneyModule(boolean isEnableMakeMoneyModule) {
        mMMKV.edit().putBoolean("enable_make_money", isEnableMakeMoneyModule).apply();
    }

    public String getCustomerServiceQQ() {
        return mMMKV.getString("csqq", "");
    }

    public void setCustomerServiceQQ(String customerServiceQQ) {
        mMMKV.edit().putString("csqq", customerServiceQQ).apply();
    }

    public int getPatchVersion() {
        return mMMKV.getInt("patch_version", 0);
    }

    public void setPatchVersion(int patchVersion) {
        mMMKV.edit().putInt("patch_version", patchVersion).apply();

    }

    public void saveServerReadTime(String serverReadTime) {
        mMMKV.edit().putString("server_read_time", serverReadTime).apply();
    }

    public void saveOperationUrl(String operationUrl) {
        mMMKV.edit().putString("make_money_operation_url", operationUrl).apply();
    }

    public String getOperationUrl() {
        return mMMKV.getString("make_money_operation_url", "");
    }

    public String getServerReadTime() {
        return mMMKV.getString("server_read_time", "");
    }

    /**
     * Not persisted; the flag is lost when the process restarts.
     */
    public boolean isClearCache() {
        return mIsClearCache;
    }

    public void setClearCache(boolean clearCache) {
        mIsClearCache = clearCache;
    }

    public boolean isHttpLogSwitch() {
        return mHttpLogSwitch;
    }

    public void setHttpLogSwitch(boolean httpLogSwitch) {
        mHttpLogSwitch = httpLogSwitch;
    }

    public void setHttpTimeoutUpload(int httpTimeoutUpload) {
        mHttpTimeoutUpload = httpTimeoutUpload;
    }

    /**
     * 0 means unset and is replaced with 4, so a stored 0 always reads back as 4. For example,
     * httpLogSwitch stores 0 when data is missing, and this method returns 4.
     */
    public int getHttpTimeoutUpload() {
        if (mHttpTimeoutUpload == 0) {
            // 初始化值
            mHttpTimeoutUpload = 4;
        }
        return mHttpTimeoutUpload;
    }

    public int getNotchHeight() {
        // Returns the saved height only when QMUINotchHelper reports official notch support,
        // otherwise 0; getActualNotchHeight skips this check.
        if (QMUINotchHelper.isNotchOfficialSupport()) {
            return mMMKV.getInt("notch_height", 0);
        } else {
            return 0;
        }

    }

    public void setNotchHeight(int notchHeight) {
        mMMKV.edit().putInt("notch_height", notchHeight).apply();
    }

    public int getActualNotchHeight() {
        return mMMKV.getInt("notch_height", 0);
    }

    public boolean isFirstShowLuoMi() {
        return mMMKV.getBoolean("is_first_show_luomi", true);
    }

    public void setFirstShowLuoMi(boolean isFirst) {
        mMMKV.edit().putBoolean("is_first_show_luomi", isFirst).apply();
    }


    public void saveReadTime(long timeMs) {
        // The key is scoped by getBookPrefix, so each user other than the device user gets a
        // separate read time.
        mMMKV.edit().putLong(getBookPrefix() + "read_time", timeMs).apply();
    }

    public long getReadTime() {
        return mMMKV.getLong(getBookPrefix() + "read_time", 0L);
    }

    // 获取相应用户的前缀
    public static String getBookPrefix() {
        // Empty for the device user, otherwise userId_. Example: device id d1 and current user u1
        // give the key u1_read_time, while current user d1 gives just read_time. With no device id
        // saved, getDeviceUserId returns the current user, so the prefix is empty.
        String userId = UserUtils.getUserId();
        if (TextUtils.equals(userId, MMKVDefaultManager.getInstance().getDeviceUserId())) {
            return "";
        }
        return userId + "_";
    }

    /**
     * @param state            活动状态
     * @param countDown        活动倒计时和文案
     * @param bottomTabJump    底部tab跳转链接
     * @param readerJump       阅读器内跳转链接
     * @param activityCountInt 活动中是否显示倒计时
     */
    public void saveActivityState(int state, String countDown, String bottomTabJump, String readerJump, int activityCountInt) {
        // All five values go through one editor and are committed synchronously, so they are
        // written together.
        mMMKV.edit().putInt("make_money_activity_state", state)
                .putString("make_money_activity_count_down", countDown)
                .putString("make_money_activity_bottom_tab_jump", bottomTabJump)
                .putString("make_money_activity_reader_jump", readerJump)
                .putInt("make_money_activity_count_show", activityCountInt)
                .commit();
    }

    // 获取活动状态
    public int getActivityState() {
        return mMMKV.getInt("make_money_activity_state", 0);
    }

    // 获取活动倒计时和文案
    public String getActivityCountdown() {
        return mMMKV.getString("make_money_activity_count_down", "");
    }

    public int getActivityCountdownShow() {
        return mMMKV.getInt("make_money_activity_count_show", 0);
    }

    // 获取底部tab跳转链接
    public String getActivityBottomTabJumpUrl() {
        return mMMKV.getString("make_money_activity_bottom_tab_jump", "");
    }

    // 获取阅读器内跳转链接
    public String getActivityReaderJumpUrl() {
        return mMMKV.getString("make_money_activity_reader_jump", "");
    }

    /**
     * 保存书籍总章节数
     */
    public void saveChapterCount(String novelId, int chapterCnt) {
        // Example: novel 42 gives the key book_id#42#chapter_count; getChapterCount reads the same
        // key and returns 0 when it was never saved.
        String key = String.format("book_id#%s#chapter_count", novelId);
        mMMKV.edit().putInt(key, chapterCnt).apply();
    }

    /**
     * 获取全本章节总数
     */
    public int getChapterCount(String novelId) {
        String key = String.format("book_id#%s#chapter_count", novelId);
        return mMMKV.getInt(key, 0);
    }
}
