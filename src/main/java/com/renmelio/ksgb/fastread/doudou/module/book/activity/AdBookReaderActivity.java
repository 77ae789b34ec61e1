/*
 * Runs the ad-supported book reader screen. It reads a book id, chapter order and content id from
 * intent extras, a deep-link URI or a push payload, and drives the PageLoader owned by the
 * PageView. Chapter text comes through the ReadContract presenter and is cached with CacheManager
 * before the loader jumps to it. The fields currentChapter, contentId and chapterJumped are shared
 * by the load paths: each path clears chapterJumped before a fetch, and onChapterContent then
 * performs one skipToChapter and sets it again. Page-change callbacks from the loader prefetch
 * neighbouring chapters, save progress, upload read time and request the between-chapters ad. The
 * settings panels under the bottom bar write through SettingManager, and a timer-driven bottom
 * banner shrinks the page area through setVisibleHeight while it is shown.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hz.yl.b.mian.CenBanner;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookmarkAdapter;
import com.renmelio.books.fastread.doudou.module.book.adapter.ReadThemeAdapter;
import com.renmelio.books.fastread.doudou.module.book.bean.BookMark;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.ReadTheme;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.constants.BookConstants;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookListPresenter;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.books.fastread.doudou.module.reader.bean.BookRecordBean;
import com.renmelio.books.fastread.doudou.module.reader.page.PageLoader;
import com.renmelio.books.fastread.doudou.module.reader.page.PageMode;
import com.renmelio.books.fastread.doudou.module.reader.page.PageStyle;
import com.renmelio.books.fastread.doudou.module.reader.page.PageView;
import com.renmelio.books.fastread.doudou.module.reader.page.TxtChapter;
import com.renmelio.books.fastread.doudou.module.reader.presenter.ReadContract;
import com.renmelio.books.fastread.doudou.module.reader.presenter.ReadPresenter;
import com.renmelio.books.fastread.doudou.module.reader.utils.ObtainAllSimpleChaptersHelper;
import com.renmelio.books.fastread.doudou.module.reader.utils.OperationActivityHelper;
import com.renmelio.books.fastread.doudou.module.reader.utils.ReaderPopupWindowHelper;
import com.renmelio.books.fastread.doudou.module.reader.utils.ScreenOnHelper;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.books.fastread.doudou.module.reader.utils.ThemeManager;
import com.renmelio.books.fastread.doudou.module.reader.view.AdBetweenChaptersLayout;
import com.renmelio.books.fastread.doudou.module.reader.view.BookReadBottomLayout;
import com.renmelio.books.fastread.doudou.module.reader.view.BookReadErrorLayout;
import com.renmelio.books.fastread.doudou.module.reader.view.LastPageLabelLayout;
import com.renmelio.books.fastread.doudou.module.reader.view.ReaderShareDialog;
import com.renmelio.books.fastread.doudou.module.reader.view.VirtualKeyLayout;
import com.renmelio.common.fastread.doudou.base.basemvp.BaseMVPActivity;
import com.renmelio.common.fastread.doudou.base.basemvp.MvpContract;
import com.renmelio.common.fastread.doudou.common.business.ad.AdTimerHelper;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.ReaderAdHelper;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.business.event.ReaderFinishEvent;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.pay.event.PayActionEvent;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.RomUtils;
import com.renmelio.common.fastread.doudou.common.util.RxTimerUtils;
import com.renmelio.common.fastread.doudou.common.util.SystemBarUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;
import com.qmuiteam.qmui.util.QMUINotchHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with ARouter under /book/reader. It acts as the ReadContract view for the presenter's
 * chapter results and as the BaseAdListener for the bottom banner's load, fail and close
 * callbacks.
 */
@Route(path = "/book/reader")
public class AdBookReaderActivity extends BaseMVPActivity implements View.OnClickListener,
        ReadContract.View,BaseAdListener {

    /**
     * Emitted on exitSubject in onDestroy; the same subject is handed to the ReadPresenter in
     * createReadPresenter, so changing this value changes what that presenter is sent when the
     * screen closes.
     */
    public static int exitCode = 9;
    /**
     * Chapter order as used by the loader and by SettingManager lookups, starting at 1. A value of
     * 0 or less tells syncChapterPosition to take the position from the page loader instead of
     * pushing one into it; initBookFromIntent overwrites the initial 1 with the intent's order or
     * 0.
     */
    private int currentChapter = 1;
    private PageLoader pageLoader;

    //banner和横幅广告的高度
    private int adHeight = 0;
    /**
     * True while the banner is counted against the page height. It starts true so that the first
     * hideBannerAd, for example after a failed first load, still gives the full screen back to the
     * loader.
     */
    private boolean adActive = true; //横幅是否开启
    /**
     * Size classes written into adHeightState by showBannerAd; only their inequality matters, so
     * the two values must stay distinct and different from 0.
     */
    private static int adSizeSmall = 1;
    private static int adSizeLarge = 2;
    /**
     * Size class of the last laid-out banner; 0 until the first showBannerAd, which guarantees
     * that the first banner always resizes the container.
     */
    private int adHeightState;

    private boolean nightMode = false;

    private int screenHeight;
    private int screenWidth;

    /**
     * Gate for onChapterContent: while false, the next chapter whose file is cached makes the
     * loader jump to it; the jump sets it back to true so later arrivals, such as prefetched
     * neighbours, are only stored.
     */
    private boolean chapterJumped;
    private int currentTheme;
    List<ReadTheme> readThemes;

    AppBarLayout appBarLayout;
    PageView pageView;
    RadioGroup pageModeGroup;
    RadioGroup volumeGroup;
    RadioButton volumeOpen;
    RadioButton volumeClose;
    BookReadBottomLayout bottomLayout ;
    SeekBar brightnessBar;
    CheckBox autoBrightnessBox;
    CheckBox eyeShieldBox;
    GridView themeGrid;
    LinearLayout fontSettingLayout;
    ListView markList;
    LinearLayout markLayout;
    View progressSetView;
    View brightnessSetView;
    CheckBox nightModeBox;
    View readerGuideView;
    TextView fontResultView;
    RadioButton pageModeSimulation;
    RadioButton pageModeCover;
    RadioButton pageModeSlide;
    RadioButton pageModeNone;
    View moreEntry;
    RadioGroup screenOnContainer;
    RadioButton screenOn3Min;
    RadioButton screenOn5Min;
    RadioButton screenOn10Min;
    RadioButton screenOnOften;
    View eyeShieldLayout;
    SeekBar chapterProgressBar;
    LinearLayout chapterProgressContainer;
    TextView chapterProgressName;
    TextView chapterProgressTxt;
    FrameLayout adContainer;
    VirtualKeyLayout wrapAdContainer;
    View adBannerTrans;
    FrameLayout rootReaderContainer;
    AdBetweenChaptersLayout adBetweenChapters;

    ReadThemeAdapter themeAdapter;
    BookmarkAdapter bookmarkAdapter;
    List<BookMark> bookMarks = new ArrayList<>();

    /**
     * Handed to the presenter at creation; onDestroy pushes exitCode into it.
     */
    io.reactivex.subjects.Subject<Integer> exitSubject = io.reactivex.subjects.PublishSubject.create();

    // 亮度观察者
    private ContentObserver brightnessObserver;
    /**
     * Created in registerBrightnessObserver and used as the observer's callback handler; onDestroy
     * removes its pending messages, so it must exist by then.
     */
    private ContextHandler handler;
    private int pageCounter;
    /**
     * Page count of the chapter on screen, set by onPageCountChange; it drives last-page detection
     * in onPageChange and onNoNext and the time scaling in uploadReadAction.
     */
    private int chapterPageCount;
    /**
     * Overlay added by onNoNext at most once while non-null; onNewIntent removes and destroys it
     * so a new book can get a fresh one.
     */
    private LastPageLabelLayout lastPageLabel;
    private BookListPresenter bookListPresenter;
    private ADConfigBean adConfig;
    // 电池信息接收者
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Last battery level passed to the loader, starting at 0, so the first broadcast with a
        // level above 4 is forwarded.
        private int pre_level = 0;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                // Forwards only jumps of more than 4 points, or a full battery. Example: stored
                // 50, reported 53 is skipped, 55 is forwarded and becomes the new stored value,
                // and 100 is always forwarded.
                if (Math.abs(pre_level - level)>4||level==100) {
                    pre_level = level;
                    if (pageLoader != null) {
                        pageLoader.updateBattery(level);
                    }
                }
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                pageLoader.updateTime();
            }else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {

            }
        }
    };

    public ReaderAdHelper adHelper;
    private String bookId;
    /**
     * Static, so the one-second throttle in acquireAd is shared by every reader instance in the
     * process.
     */
    private static long lastAdTime;

    @Override
    protected MvpContract.Presenter createPresenter() {
        return createReadPresenter();
    }

    private OperationActivityHelper operationHelper;

    ChapterRequestParams requestParams = new ChapterRequestParams();

    /**
     * Lets onChapterChange request an ad once even when the first callback reports the chapter
     * already in currentChapter.
     */
    private boolean adAcquiredOnce;
    /**
     * Start of timing for the chapter in readingContentId; 0 means no timing is open, and
     * uploadReadAction returns early while it is 0.
     */
    private long readStartTime =0L; //开始阅读时间
    private String readingContentId = ""; //正在读的阅读id
    private boolean continueRead;
    /**
     * Reads the reader's state from intent extras. When a non-empty previous book id differs from
     * the new one, the book is reset before anything else, and once the rest is read the chapter
     * position is synced and bookmarks reloaded. A missing order gives currentChapter 0, which
     * makes the next sync take the loader's stored position. The method ends by forcing a refresh
     * of the book's full simple-chapter list, which the progress seek bar depends on.
     */
    private void initBookFromIntent() {
        String preBookId = bookId;
        bookId = getIntent().getStringExtra("book_id");
        // False on the first call because no previous id exists; the first load is started from
        // initPresenter through refreshChapter instead.
        boolean bookIdChanged = !TextUtils.isEmpty(preBookId) && !TextUtils.equals(preBookId, bookId);
        SettingManager.getInstance().saveReadBook(bookId, true);
        if(bookIdChanged) {
            resetBook();
        }

        contentId = getIntent().getStringExtra("content_id");
        String order = getIntent().getStringExtra("order");
        if(!TextUtils.isEmpty(order)) {
            // Integer.parseInt throws NumberFormatException for a non-numeric order extra.
            currentChapter = Integer.parseInt(order);
        } else {
            currentChapter = 0;
        }
        bookTitle = getIntent().getStringExtra("book_title");
        String jumpToHomeStr = getIntent().getStringExtra("jump_to_home");
        if(!TextUtils.isEmpty(jumpToHomeStr)) {
            jumpToHome = Boolean.parseBoolean(jumpToHomeStr);
        }
        if(TextUtils.isEmpty(bookTitle)) {
            // Title falls back to the one SettingManager stored for this book and chapter when the
            // intent carries none.
            bookTitle = SettingManager.getInstance().getBookTitle(bookId,currentChapter);
        }

        String continueReadStr = getIntent().getStringExtra("continue_read");
        if(!TextUtils.isEmpty(continueReadStr)) {
            // Only overwritten when the extra is present, so a true value from an earlier intent
            // stays in effect for later ones.
            continueRead = Boolean.parseBoolean(continueReadStr);
        }
        if(continueRead && pageLoader != null) {
            pageLoader.setChapterOpen(false);
        }

        // Cleared so that the next cached chapter to arrive makes the loader jump to it.
        chapterJumped = false;
        if(bookIdChanged) {
            syncChapterPosition();
            // The adapter exists only after the bookmark panel was opened once; before that
            // loadBookmarks would create it, which is left to the panel.
            if(bookmarkAdapter != null) {
                loadBookmarks();
            }
        }

        ObtainAllSimpleChaptersHelper.getAllSimpleChaptersByForce(bookId);
    }

    @Override
    protected void onJpushNotify(NotifyBean bean) {
        jumpToHome = true;
        String preBookId = bookId;
        bookId = bean.notify_book_id;
        if(!TextUtils.isEmpty(bean.notify_content_id)) {
            contentId = bean.notify_content_id;
        }
        if(!TextUtils.isEmpty(bean.notify_order_id)) {
            // Integer.parseInt throws for a non-numeric order id.
            currentChapter = Integer.parseInt(bean.notify_order_id);
        }
        if(!TextUtils.isEmpty(preBookId) && !TextUtils.equals(preBookId, bookId)) {
            resetBook();
        }
    }

    private String contentId;
    private boolean jumpToHome;
    private String bookTitle;

    /**
     * Returns to a clean load state: chapter 0 so the next sync reads the loader's position, the
     * base presenter re-initialised, and the loader pointed at the new book. It calls the base
     * initPresenter directly, so the shelf event, statistics calls and refreshChapter in this
     * class's override are not run here.
     */
    private void resetBook() {
        chapterJumped = false;
        currentChapter = 0;
        super.initPresenter();
        pageLoader.resetBookId(bookId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_new_reader_layout;
    }

    /**
     * The presenter receives exitSubject, on which onDestroy later emits exitCode.
     */
    protected ReadContract.Presenter createReadPresenter() {
        return new ReadPresenter("1", exitSubject);
    }


    /**
     * Mirrors the saved page mode into its radio button; a mode outside the four cases leaves the
     * buttons as they are.
     */
    private void checkPageMode() {
        PageMode pageMode = SettingManager.getInstance().getPageMode();
        switch (pageMode) {
            case SIMULATION:
                pageModeSimulation.setChecked(true);
                break;
            case COVER:
                pageModeCover.setChecked(true);
                break;
            case SLIDE:
                pageModeSlide.setChecked(true);
                break;
            case NONE:
                pageModeNone.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * The checked state is set before the listener is attached, so restoring the saved value does
     * not write it back to SettingManager.
     */
    private void initVolumeFlip() {
        if(SettingManager.getInstance().isVolumeFlipEnable()) {
            volumeOpen.setChecked(true);
        } else {
            volumeClose.setChecked(true);
        }

        volumeGroup.setOnCheckedChangeListener((group, checkedId) -> onVolumeModeChanged(group,checkedId));
    }

    /**
     * Only the two known button ids change the setting; any other id is ignored.
     */
    private static void onVolumeModeChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.volume_open) {
            SettingManager.getInstance().saveVolumeFlipEnable(true);
        } else if(checkedId == R.id.volume_close) {
            SettingManager.getInstance().saveVolumeFlipEnable(false);
        }
    }
    /**
     * Same pattern as initVolumeFlip: the saved value is shown first and the listener attached
     * afterwards, so startup does not re-save or re-apply it. An unknown saved value checks no
     * button.
     */
    private void initScreenOn() {
        int minutes = SettingManager.getInstance().getScreenOnParam();
        switch (minutes) {
            case BookConstants.ScreenOnParams.SCREEN_ON_3_MIN:
                screenOn3Min.setChecked(true);
                break;
            case BookConstants.ScreenOnParams.SCREEN_ON_5_MIN:
                screenOn5Min.setChecked(true);
                break;
            case BookConstants.ScreenOnParams.SCREEN_ON_10_MIN:
                screenOn10Min.setChecked(true);
                break;
            case BookConstants.ScreenOnParams.SCREEN_ON_OFTEN:
                screenOnOften.setChecked(true);
                break;
            default:
                break;
        }
        screenOnContainer.setOnCheckedChangeListener((group, checkedId) -> onScreenOnChanged(group,checkedId));
    }

    /**
     * Persists the chosen keep-screen-on option and applies it at once through screenOnHelper; an
     * unrecognised id falls back to SCREEN_ON_OFTEN.
     */
    private void onScreenOnChanged(RadioGroup group, int checkedId) {
        int screenOnParam = BookConstants.ScreenOnParams.SCREEN_ON_OFTEN;
        if(checkedId == R.id.min_3) {
            screenOnParam = BookConstants.ScreenOnParams.SCREEN_ON_3_MIN;
        } else if(checkedId == R.id.min_5) {
            screenOnParam = BookConstants.ScreenOnParams.SCREEN_ON_5_MIN;
        } else if(checkedId == R.id.min_10) {
            screenOnParam = BookConstants.ScreenOnParams.SCREEN_ON_10_MIN;
        } else if(checkedId == R.id.min_ofen) {
            screenOnParam = BookConstants.ScreenOnParams.SCREEN_ON_OFTEN;
        }
        SettingManager.getInstance().setScreenOnParam(screenOnParam);
        screenOnHelper.setScreenOnMins(screenOnParam);
    }
    /**
     * Restores brightness, auto-brightness, eye-shield and night-mode controls from
     * SettingManager. The seek bar listener is attached before setProgress, but it only acts on
     * user changes, so the programmatic restore is ignored. The auto-brightness helpers tick the
     * checkbox themselves before its listener exists, so the later setChecked with the same value
     * fires nothing.
     */
    private void initBrightness() {
        brightnessBar.setMax(100);
        brightnessBar.setOnSeekBarChangeListener(new SeekBarListener());
        brightnessBar.setProgress(SettingManager.getInstance().getReadBrightness());
        if(SettingManager.getInstance().isAutoBrightness()) {
            enableAutoBrightness();
        } else {
            disableAutoBrightness();
        }

        autoBrightnessBox.setOnCheckedChangeListener(new CheckedChangeListener());
        autoBrightnessBox.setChecked(SettingManager.getInstance().isAutoBrightness());

        eyeShieldBox.setChecked(SettingManager.getInstance().isEyeShieldMode());
        eyeShieldBox.setOnCheckedChangeListener(new CheckedChangeListener());

        // The eye-shield overlay follows the saved flag directly, matching what the checkbox
        // listener does on later toggles.
        eyeShieldLayout.setVisibility(SettingManager.getInstance().isEyeShieldMode()?View.VISIBLE:View.GONE);

        // refreshNightMode runs before the night box gets its listener, so restoring the saved
        // flag does not trigger applyNightMode here.
        refreshNightMode();
        nightModeBox.setOnCheckedChangeListener(new CheckedChangeListener());
    }

    /**
     * Sets the chapter progress bar as a percentage of chapters read: for chapter 30 of 120 the
     * bar shows 30 * 100 / 120 = 25. With no stored chapter count the bar keeps its default.
     */
    private void initChapterProgress() {
        chapterProgressBar.setMax(100);
        chapterProgressBar.setOnSeekBarChangeListener(new SeekBarListener());
        BookRecordBean recordBean = SettingManager.getInstance().getCurReadProgress(bookId);
        int chapterCount = SettingManager.getInstance().getChapterCount(bookId);
        if(chapterCount>0) {
            int progress = recordBean.chapter * 100 / chapterCount;
            chapterProgressBar.setProgress(progress);
        }
    }

    private ScreenOnHelper screenOnHelper;
    /**
     * Passes the current ad height to ThemeManager before building the theme list, then marks the
     * saved theme as selected in the grid.
     */
    private void initThemes() {
        ThemeManager.setAdHeight(adHeight);
        currentTheme = SettingManager.getInstance().getReadTheme();
        readThemes = ThemeManager.getReaderThemeData(currentTheme);
        readThemes = ThemeManager.getReaderThemeData(currentTheme);
        themeAdapter = new ReadThemeAdapter(this, R.layout.item_read_theme, readThemes);
        themeGrid.setAdapter(themeAdapter);
        themeAdapter.setSelected(currentTheme);

    }

    /**
     * Puts the page view on a software layer for API levels from HONEYCOMB up to but not including
     * JELLY_BEAN_MR2, and forces the window's hardware-acceleration flag on the ROM matched by the
     * RomUtils check. Called from both initViews and onResume.
     */
    private void applyWindowFlags() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (RomUtils.isSmartisan()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }
    private void initThemeClick() {
        themeGrid.setOnItemClickListener((parent, view, position, id) -> onThemeSelected(parent,view,position,id));
    }

    /**
     * Ignores taps outside the list, taps before the loader exists and taps on the already
     * selected theme. Position 5 switches to night mode without changing currentTheme; any other
     * position picks a PageStyle by ordinal, so the grid order must match PageStyle's declaration
     * order. Afterwards the night flag is reloaded from SettingManager, and the banner background
     * and the error layout are repainted to match.
     */
    private void onThemeSelected(AdapterView parent, View view, int position, long id) {
        if(position<readThemes.size()&&pageLoader!=null&&position!=themeAdapter.getSelected()) {
            themeAdapter.setSelected(position);
            if(position==5) {
                nightMode = true;
                pageLoader.setNightMode(nightMode);
            } else {
                this.currentTheme = position;
                if(nightMode) {
                    pageLoader.setNightMode(false);
                    refreshNightMode();
                }
                pageLoader.setPageStyle(PageStyle.values()[position]);
            }
            refreshNightMode();
            applyThemeBackground();
            if(errorLayout!=null) errorLayout.changeTheme();
        }
    }

    private void initBottomCallback() {
        bottomLayout.setTabChangeCallback(tab -> onBottomTabSelected(tab));
    }

    /**
     * Each of the four tabs toggles one settings panel while the bottom bar is visible: a second
     * tap on an open panel closes it and clears the tab, otherwise the other panels are hidden and
     * this one slides in. Tab 0 also refreshes the chapter progress bar from currentChapter before
     * showing it, and tab 2 reloads the bookmarks first.
     */
    private void onBottomTabSelected(int tab) {
        switch (tab) {
            case 0:
                if(DisplayUtils.isVisible(bottomLayout)) {
                    if(DisplayUtils.isVisible(progressSetView)) {
                        DisplayUtils.gone(progressSetView);
                        animatePanel(progressSetView,false);
                        bottomLayout.clearCheck();
                    } else {
                        // The chapter preview container is hidden together with the other panels
                        // so a stale preview from an earlier drag is not shown.
                        DisplayUtils.gone(fontSettingLayout,brightnessSetView,markLayout,chapterProgressContainer);
                        setFontProgress(currentChapter);
                        DisplayUtils.visible(progressSetView);
                        animatePanel(progressSetView,true);
                    }
                }
                break;
            case 1:
                if(DisplayUtils.isVisible(bottomLayout)) {
                    if(DisplayUtils.isVisible(brightnessSetView)) {
                        DisplayUtils.gone(brightnessSetView);
                        animatePanel(brightnessSetView,false);
                        bottomLayout.clearCheck();
                    } else {
                        DisplayUtils.gone(fontSettingLayout,progressSetView,markLayout);
                        DisplayUtils.visible(brightnessSetView);
                        animatePanel(brightnessSetView,true);
                    }
                }
                break;
            case 2:
                if(DisplayUtils.isVisible(bottomLayout)) {
                    if(DisplayUtils.isVisible(markLayout)) {
                        DisplayUtils.gone(markLayout);
                        animatePanel(markLayout,false);
                        bottomLayout.clearCheck();
                    } else {
                        DisplayUtils.gone(fontSettingLayout,progressSetView,brightnessSetView);
                        loadBookmarks();
                        DisplayUtils.visible(markLayout);
                        animatePanel(markLayout,true);
                    }
                }
                break;
            case 3:
                if(DisplayUtils.isVisible(bottomLayout)) {
                    if(DisplayUtils.isVisible(fontSettingLayout)) {
                        DisplayUtils.gone(fontSettingLayout);
                        animatePanel(fontSettingLayout,false);
                        bottomLayout.clearCheck();
                    } else {
                        DisplayUtils.visible(fontSettingLayout);
                        DisplayUtils.gone(markLayout,progressSetView,brightnessSetView);
                        animatePanel(fontSettingLayout,true);
                    }
                }
                break;
        }
    }

    /**
     * Jumps to the chapter at a seek-bar percentage. Menus and panels are hidden at once; the jump
     * happens when the full chapter list arrives, and an error leaves the reader where it was.
     */
    private void seekToProgress(final int progress) {
        DisplayUtils.gone(appBarLayout,bottomLayout,progressSetView,chapterProgressContainer);
        hideStatusBar();
        ObtainAllSimpleChaptersHelper.getAllSimpleChapters(bookId, new INetCommCallback<List<SimpleChapterBean>>() {
            @Override
            public void onResponse(List<SimpleChapterBean> simpleChapterBeans) {
                if(!Utils.isEmptyList(simpleChapterBeans)&&pageLoader!=null) {
                    // Maps percent to a 0-based list index and clamps it. Example: 50 percent of
                    // 200 chapters gives 50 * 200 / 100 - 1 = 99; 0 percent gives -1, clamped to
                    // 0; 100 percent gives 199.
                    int jumpIndex = progress * simpleChapterBeans.size() / 100 - 1;
                    jumpIndex = jumpIndex>=simpleChapterBeans.size()?simpleChapterBeans.size()-1:jumpIndex;
                    jumpIndex = jumpIndex<0?0:jumpIndex;
                    AdBookReaderActivity.this.contentId = simpleChapterBeans.get(jumpIndex).content_id;
                    // The chapter order from the list is used only when it is all digits;
                    // otherwise the 0-based index plus 1 stands in for it.
                    if(simpleChapterBeans.get(jumpIndex).order.matches("[0-9]+")) {
                        currentChapter = Integer.valueOf(simpleChapterBeans.get(jumpIndex).order);
                    } else {
                        currentChapter = jumpIndex + 1;
                    }
                    // Clearing chapterJumped before the sync lets the loaded chapter move the
                    // loader.
                    chapterJumped = false;
                    syncChapterPosition();
                }
            }

            @Override
            public void onError(int errCode, String eMsg) {

            }
        });
    }

    /**
     * bindViews runs before super.initData so the view fields are already set during the base
     * class's setup. handleIntentData then fills bookId and chapter state before the helpers are
     * built. The screen height includes the notch height kept in MMKV, and it is the full height
     * the loader gets back when the banner hides.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        bindViews();
        super.initData(savedInstanceState);
        handleIntentData();
        screenHeight = DisplayUtils.getScreenHeight(this)+MMKVDefaultManager.getInstance().getNotchHeight();
        screenWidth = DisplayUtils.getScreenWidth(this);
        adHeight = getResources().getDimensionPixelSize(R.dimen.px_150);
        bookListPresenter = new BookListPresenter(null);
        screenOnHelper = new ScreenOnHelper(this);
        adHelper = new ReaderAdHelper(this);
        adHelper.startReadTime();
        // Starts the periodic banner refresh; onAdTimer ignores ticks while the activity is
        // stopped.
        adTimer.startTimer();
        operationHelper = new OperationActivityHelper();
    }

    @Override
    protected void onResume() {
        // Restarts read-time counting and marks the screen as resumed so the ad timer may fetch
        // banners again.
        super.onResume();
        screenOnHelper.screenOn();
        if (adHelper != null) {
            adHelper.restartReadTime();
            adHelper.mIsStop = false;
        }
        applyWindowFlags();
        resumed = true;
        if(lastPageLabel!=null) {
            lastPageLabel.startShake();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the loader's reading record each time the screen leaves the foreground.
        pageLoader.saveRecord();
        if(lastPageLabel!=null) {
            lastPageLabel.stopShake();
        }
    }

    @Override
    protected void onToolbarReady( Toolbar toolbar) {
        super.onToolbarReady(toolbar);
        SystemBarUtils.transparentStatusBar(this);
    }

    /**
     * Resolves where the book parameters come from. Without a URI the extras are used as they are;
     * an opaque URI is handed to parseJpushIntent. A hierarchical URI has every non-empty query
     * parameter copied into the extras first, so a link ending in ?book_id=42&order=3 reads the
     * same as extras book_id "42" and order "3".
     */
    private void handleIntentData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            initBookFromIntent();
        } else {
            if(uri.isOpaque()) {
                parseJpushIntent();
            } else {
                Set<String> queryParameterNames = uri.getQueryParameterNames();
                if(queryParameterNames!=null&&queryParameterNames.size()>0) {
                    for (String key:queryParameterNames) {
                        if(!TextUtils.isEmpty(key)) {
                            String value = uri.getQueryParameter(key);
                            getIntent().putExtra(key,value);
                        }
                    }
                }
                initBookFromIntent();
            }
        }
    }

    /**
     * Handles a reader opened again with a new intent. The intent is stored first because
     * handleIntentData reads getIntent. The menu is toggled, the intent parsed and the position
     * synced, and any last-page overlay is removed so onNoNext can add a new one for the new book.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pageCounter = 0;
        setIntent(intent);
        toggleMenu(true);
        handleIntentData();
        syncChapterPosition();
        if(lastPageLabel!=null) {
            rootReaderContainer.removeView(lastPageLabel);
            lastPageLabel.destroy();
            lastPageLabel = null;
        }
    }

    /**
     * Sets up the reader views from saved settings. nightMode is read before the loader is taken
     * from the page view with the current bookId. Receivers, EventBus and the brightness observer
     * are registered here and released in onDestroy's unregisterReceivers. Hiding the status bar
     * is posted so it runs after the first layout pass.
     */
    @Override
    protected void initViews() {
        super.initViews();
        applyWindowFlags();
        boolean showGuide = SettingManager.getInstance().isFirstEntryReader();
        nightMode = SettingManager.getInstance().isNight();
        readerGuideView.setVisibility(showGuide ? View.VISIBLE : View.GONE);
        pageLoader = pageView.getPageLoader(bookId);
        fontResultView.setText(String.valueOf(SettingManager.getInstance().getReadFontSize()));
        registerReceivers();
        pageView.post(() -> hideStatusBar());
        initChapterProgress();
        adjustStatusBarPadding();
        setupBottomLayout();
        initVolumeFlip();
        initThemes();
        initBrightness();
        checkPageMode();
        initScreenOn();
    }

    /**
     * Watches the system screen_brightness setting and re-applies it only while reader
     * auto-brightness is on, so system changes do not override a manual level. The
     * NullPointerException from registration is caught and logged.
     */
    private void registerBrightnessObserver() {
        handler = new ContextHandler(this);
        brightnessObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                if (SettingManager.getInstance().isAutoBrightness()) {
                    enableAutoBrightness();
                }
            }
        };
        try {
            getContentResolver().registerContentObserver(Settings.System.getUriFor("screen_brightness"), true, brightnessObserver);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * In night mode the loader switches to night and theme slot 5 is shown as selected; otherwise
     * the saved theme is re-applied by PageStyle ordinal and currentTheme is selected. The banner
     * background follows in both cases.
     */
    private void applyNightMode() {
        if(nightMode) {
            pageLoader.setNightMode(true);
            if(themeAdapter!=null) themeAdapter.setSelected(5);
        } else {
            pageLoader.setNightMode(false);
            int theme = SettingManager.getInstance().getReadTheme();
            pageLoader.setPageStyle(PageStyle.values()[theme]);
            if(themeAdapter!=null) themeAdapter.setSelected(currentTheme);
        }
        applyThemeBackground();
    }

    /**
     * Without a book id nothing can be loaded, so the sync is skipped.
     */
    private void refreshChapter() {
        if(TextUtils.isEmpty(bookId)) {
            return;
        }
        syncChapterPosition();
    }

    /**
     * Uses the stored simple info of the chapter now on screen to fetch its neighbours. contentId
     * is switched to this chapter, and the next and previous chapters are requested with is_cache
     * 1 when their files are not cached; the previous one only when its order is above 0. Without
     * stored info, the info alone is fetched and saved, and neighbours are fetched on a later
     * change.
     */
    private void prefetchChapter(int pageIndex) {
        SimpleChapterBean simpleChapter = SettingManager.getInstance().getSimpleChapterInfo(bookId,pageIndex);
        if(simpleChapter!=null) {
            contentId = simpleChapter.content_id;
            String nextContentId = simpleChapter.next_content_id;
            int nextOrder = 0;
            if(!TextUtils.isEmpty(simpleChapter.next_order)) {
                nextOrder = Integer.parseInt(simpleChapter.next_order);
                if(!TextUtils.isEmpty(nextContentId)) {
                    File file = CacheManager.getInstance().getChapterFile(bookId,nextOrder);
                    if(file==null) {
                        requestChapterContent(nextContentId,1);
                    }
                }
            }
            String lastContentId = simpleChapter.last_content_id;
            int lastOrder = 0 ;
            if(!TextUtils.isEmpty(simpleChapter.last_order)&&!TextUtils.isEmpty(simpleChapter.last_order)) {
                lastOrder = Integer.parseInt(simpleChapter.last_order);
                if(!TextUtils.isEmpty(lastContentId)&&lastOrder>0) {
                    File file = CacheManager.getInstance().getChapterFile(bookId,lastOrder);
                    if(file==null) {
                        requestChapterContent(lastContentId,1);
                    }
                }
            }
        } else {
            fetchSimpleChapter(pageIndex);
        }
    }
    /**
     * Loads the chapter in currentChapter through three tiers: a cached file goes straight to
     * onChapterContent, stored simple info supplies the content id for a network request, and
     * otherwise the simple info is fetched first. A failed info fetch shows the error layout only
     * while the loader reports page status 1.
     */
    private void loadCurrentChapter() {
        final File cachedFile = CacheManager.getInstance().getChapterFile(bookId, currentChapter);
        if (cachedFile != null) {
            // A null content skips the save, so the existing cached file is what the loader jumps
            // to.
            onChapterContent(null,currentChapter);
            return;
        }
        SimpleChapterBean simpleChapter = SettingManager.getInstance().getSimpleChapterInfo(bookId,currentChapter);
        if(simpleChapter != null) {
            contentId = simpleChapter.content_id;
            loadChapterContent();
            return;
        }
        fetchSimpleChapterInfo(currentChapter, new INetCommCallback<SimpleChapterBean>() {
            @Override
            public void onResponse(SimpleChapterBean data) {
                if(data==null) return;
                contentId = data.content_id;
                loadChapterContent();
            }

            @Override
            public void onError(int errCode,String eMsg) {
                if(pageLoader.getPageStatus() == 1) {
                    showErrorLayout(-1);
                }
            }
        });
    }

    /**
     * With a chapter of 1 or more, that chapter is pushed into the loader. With 0 or less the
     * loader's own position is adopted, and the stored chapter count is given to the loader if it
     * has none yet. The resulting chapter is then loaded.
     */
    private void syncChapterPosition() {
        if(currentChapter >= 1) {
            if(pageLoader!=null) {
                pageLoader.setCurChapterPos(currentChapter);
            }
        } else {
            currentChapter = pageLoader.getChapterPos();
            if(pageLoader.getChapterCount()==0) {
                pageLoader.setChapterCount(SettingManager.getInstance().getChapterCount(bookId));
            }
        }
        loadCurrentChapter();
    }

    private void loadChapterContent() {
        requestChapterContent(contentId,0);
    }

    /**
     * The answer arrives later through showContent or showError. A cache value of 0 is used for
     * chapters the reader wants to show and 1 for neighbour prefetches.
     */
    private void requestChapterContent(String contentId,int cache) {
        // 加载正文
        ChapterRequestParams params = new ChapterRequestParams();
        params.book_id = bookId;
        params.content_id = contentId;
        params.is_cache = cache;
        ((ReadContract.Presenter) presenter).getChapterContent(params);
    }

    /**
     * Stores non-empty content, then checks the cache for the chapter, so a null content works
     * when the file already exists. Only the first cached chapter after chapterJumped was cleared
     * moves the loader; for example, if chapter 7 jumps first, a prefetch of chapter 8 arriving
     * later is only written to disk.
     */
    private void onChapterContent(String content,int chapter) {
        if(!TextUtils.isEmpty(content)) {
            CacheManager.getInstance().saveChapterFile(bookId,chapter,content);
        }
        File cachedContent = CacheManager.getInstance().getChapterFile(bookId, chapter);
        if (!chapterJumped && cachedContent != null) {
            DisplayUtils.gone(errorLayout);
            DisplayUtils.gone(lastPageLabel);
            chapterJumped = true;
            // The loader needs a chapter count before skipToChapter, so the stored count fills in
            // when it still has 0.
            if(pageLoader.getChapterCount()==0) {
                pageLoader.setChapterCount(SettingManager.getInstance().getChapterCount(bookId));
            }
            currentChapter = chapter;
            pageLoader.skipToChapter(chapter);
        }
    }

    /**
     * From KITKAT on the top bar is padded by the status bar height, because the status bar is
     * transparent and drawn over the content.
     */
    private void adjustStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            appBarLayout.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    /**
     * Removes the bottom bar's margin, keeps the navigation bar stable and wires the tab callback.
     */
    private void setupBottomLayout() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
        params.bottomMargin = 0;
        bottomLayout.setLayoutParams(params);
        SystemBarUtils.showStableNavBar(this);
        initBottomCallback();
    }

    private void fetchSimpleChapter(int index) {
        fetchSimpleChapterInfo(index,null);
    }

    /**
     * Asks the presenter for one chapter's simple info, with the index sent as a string. A
     * response is saved in SettingManager under that index before the optional callback runs, so
     * later lookups hit the store. With no callback the result is only stored, and errors are only
     * logged.
     */
    private void fetchSimpleChapterInfo(final int index,final INetCommCallback<SimpleChapterBean> successAction) {
        ((ReadContract.Presenter)presenter).getSimpleChapterInfo(bookId, index + "", new INetCommCallback<SimpleChapterBean>() {
            @Override
            public void onResponse(SimpleChapterBean data) {
                SettingManager.getInstance().saveSimpleChapterInfo(bookId,index,data);
                if(successAction!=null) {
                    successAction.onResponse(data);
                }
            }

            @Override
            public void onError(int errCode, String eMsg) {
                Log.d("wcy","getSimpleChapterInfoByMMKV---");
                if(successAction!=null) {
                    successAction.onError(errCode,eMsg);
                }
            }
        });
    }

    /**
     * Used for the loader's batch requests: skips chapters already on disk, and otherwise requests
     * content with is_cache 0. The content id is a local variable, so the contentId field is left
     * unchanged.
     */
    private void loadChapterIfMissing(int chapterIndex) {
        File cachedFile = CacheManager.getInstance().getChapterFile(bookId, chapterIndex);
        if (cachedFile != null) {
            return;
        }
        SimpleChapterBean simpleChapter = SettingManager.getInstance().getSimpleChapterInfo(bookId,chapterIndex);
        if (simpleChapter != null) {
            String contentId = simpleChapter.content_id;
            requestChapterContent(contentId,0);
        } else {
            fetchSimpleChapterInfo(chapterIndex, new INetCommCallback<SimpleChapterBean>() {
                @Override
                public void onResponse(SimpleChapterBean data) {
                    String contentId = data.content_id;
                    requestChapterContent(contentId, 0);
                }

                @Override
                public void onError(int errCode, String eMsg) {

                }
            });
        }
    }

    /**
     * Reloads the night flag from SettingManager. Once initBrightness has attached the box's
     * listener, a change of checked state here also runs applyNightMode through
     * CheckedChangeListener.
     */
    private void refreshNightMode() {
        nightMode = SettingManager.getInstance().isNight();
        nightModeBox.setChecked(nightMode);
        if(nightMode&&themeAdapter!=null) {
            themeAdapter.setSelected(5);
        }
    }

    /**
     * Connects the loader's callbacks to this screen: chapter changes drive timing, prefetch and
     * ads; page changes save progress; chapter requests reuse the chapter-loading paths. Touch
     * events on the page view first close open panels.
     */
    private void initPageListeners() {
        pageLoader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
            // One record object is reused for every progress save.
            private BookRecordBean record = new BookRecordBean();
            @Override
            public void onChapterChange(int pos) {
                // A chapter change closes the read timing of the previous content id and opens a
                // new one. It prefetches neighbours, which also switches contentId to this
                // chapter, and reports the read chapter. An ad is requested when the chapter
                // differs from currentChapter, or once on the first callback; for example, moving
                // from 3 to 4 requests one.
                pageCounter = 0;
                Log.d("尾页","onChapterChange" + pageCounter);

                // contentId here still holds the id from the load that led to this chapter;
                // prefetchChapter replaces it with the id stored for pos right after.
                if(!TextUtils.equals(readingContentId,contentId)) {
                    uploadReadAction(false);
                    readingContentId = contentId;
                    readStartTime = System.currentTimeMillis();
                }
                prefetchChapter(pos);
                notifyReadChapter();
                boolean requestAd = currentChapter!=pos;
                if (requestAd) {
                    currentChapter = pos;
                    acquireAd();
                } else if(!adAcquiredOnce) {
                    currentChapter = pos;
                    acquireAd();
                    adAcquiredOnce = true;
                }
            }

            @Override
            public void requestChapters(List<TxtChapter> requestChapters) {
                Log.d("PageChangeListener", "requestChapters");
                for (int i=0;i<requestChapters.size();i++) {
                    int pos = requestChapters.get(i).chapterIndex;
                    loadChapterIfMissing(pos);

                }
            }

            @Override
            public void requestChapter(int chapter) {
                Log.d("PageChangeListener", "requestChapter");
                SimpleChapterBean simpleChapter = SettingManager.getInstance().getSimpleChapterInfo(bookId,chapter);
                if (simpleChapter==null) {
                    fetchSimpleChapterInfo(chapter, new INetCommCallback<SimpleChapterBean>() {
                        @Override
                        public void onResponse(SimpleChapterBean data) {
                            contentId = data.content_id;
                            Log.d("wcy", "requestChapter pos:" + chapter + "content_id" + contentId);
                            chapterJumped = false;
                            currentChapter = chapter;
                            loadCurrentChapter();
                        }

                        @Override
                        public void onError(int errCode, String eMsg) {
                            if(chapter == currentChapter) {
                                showErrorLayout(-1);
                            }
                        }
                    });
                } else {
                    contentId = simpleChapter.content_id;
                    Log.d("PageChangeListener", "requestChapter pos:" + chapter + "content_id" + contentId);
                    chapterJumped = false;
                    currentChapter = chapter;
                    loadCurrentChapter();
                }
            }

            @Override
            public void onPageCountChange(int count) {
                // Both counters take the new page count; chapterPageCount is what last-page checks
                // and time scaling read.
                chapterPageCount = count;
                pageCounter = count;
                Log.d("PageChangeListener","onPageCountChange ： pagecount " + count);
            }

            @Override
            public void onPageChange(int pos) {
                pageCounter = chapterPageCount;
                if(chapterPageCount>1&&pos == chapterPageCount-1&&readStartTime!=0) {
                    uploadReadAction(true);
                }
                Log.d("PageChangeListener", "onPageChange ： pos " + pos);
                if(ARouter.getInstance().navigation(IMakeMoneyService.class)!=null) {
                    ARouter.getInstance().navigation(IMakeMoneyService.class).saveStatisticsInfo();
                }
                record.setBookId(bookId);
                record.setChapter(currentChapter);
                record.setPagePos(pos);
                SettingManager.getInstance().saveReadProgress(record);
            }

            @Override
            public void onNoPrev() {
                // The toast shows only at chapter 1; at other chapters nothing is shown here.
                if(pageLoader.getChapterPos()==1){
                    ToastUtil.showMessage("没有上一页啦");
                }
            }

            @Override
            public void onNoNext() {
                // The last-page overlay is added once, only when no overlay exists, a chapter is
                // loaded and the reader is on its final page.
                if(lastPageLabel == null && currentChapter != 0 && pageLoader.getPagePos()+1 == chapterPageCount) {
                    lastPageLabel = new LastPageLabelLayout(AdBookReaderActivity.this,bookId);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lastPageLabel.setLayoutParams(params);
                    rootReaderContainer.addView(lastPageLabel);
                }
            }

        });
        pageView.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean onTouch() {
                // Returns true, letting the page view handle the touch, only when dismissPanels
                // found nothing to close.
                return !dismissPanels();
            }

            @Override
            public void center() {
                toggleMenu(true);
            }

            @Override
            public void cancel() {

            }

            @Override
            public void nextPage() {

            }

            @Override
            public void prePage() {

            }
        });


    }

    /**
     * Uploads the time spent on readingContentId; nothing is sent without open timing or for under
     * one second. On the last page the time gains half of one page's average: 60000 ms over 11
     * pages gives 60000 + 60000 / 10 / 2 = 63000. A negative time, with the clock earlier than the
     * start, becomes 20 minutes, and 1000 to 1999 ms becomes 2000.
     */
    private void uploadReadAction(boolean isOver) {
        if(readStartTime==0||TextUtils.isEmpty(readingContentId)) {
            return;
        }
        long consume = System.currentTimeMillis() - readStartTime;
        if(consume >-1&& consume <1000) {
            return;
        }
        if(isOver) {
            // Only reached with isOver, which onPageChange passes only when chapterPageCount is
            // above 1.
            consume = consume+ consume/(chapterPageCount-1)/2;
        }
        Log.d("upLoadUserReadaction","consuming: "+consume);
        if(consume<0) {
            consume = 20*60*1000;
        } else if(consume < 2000) {
            consume = 2000;
        }
        ((ReadContract.Presenter)presenter).upLoadUserReadaction(bookId, readingContentId, chapterPageCount, consume);
        // Resetting the start stops a second last-page upload for the same chapter until
        // onChapterChange opens new timing.
        if(isOver) {
            readStartTime = 0;
        }

    }

    private void initPageModeGroup() {
        pageModeGroup.setOnCheckedChangeListener((group, checkedId) -> onPageModeChanged(group,checkedId));
    }

    /**
     * Maps the checked radio button to a PageMode and applies it to the loader; an unknown id
     * falls back to SIMULATION.
     */
    private void onPageModeChanged(RadioGroup group, int checkedId) {
        PageMode mode = PageMode.SIMULATION;
        if(checkedId == R.id.read_setting_rb_simulation) {
            mode = PageMode.SIMULATION;
        } else if(checkedId == R.id.read_setting_rb_cover) {
            mode = PageMode.COVER;
        } else if(checkedId == R.id.read_setting_rb_slide) {
            mode = PageMode.SLIDE;
        } else if(checkedId == R.id.read_setting_rb_none) {
            mode = PageMode.NONE;
        } else {
            mode = PageMode.SIMULATION;
        }
        pageLoader.setPageMode(mode);
    }
    @Override
    protected void initListeners() {
        super.initListeners();
        // initPageListeners needs the loader, which initViews fetched from the page view.
        initThemeClick();
        initPageListeners();
        initPageModeGroup();
    }

    /**
     * Closes at most one layer per call: the progress, brightness, font or bookmark panel in that
     * order, otherwise the menu bars if visible. Returns false only when neither a panel nor the
     * bars were open.
     */
    private boolean dismissPanels() {
        bottomLayout.clearCheck();
        if(DisplayUtils.isVisible(progressSetView)) {
            DisplayUtils.gone(progressSetView);
            animatePanel(progressSetView,false);
        } else if(DisplayUtils.isVisible(brightnessSetView)) {
            DisplayUtils.gone(brightnessSetView);
            animatePanel(brightnessSetView,false);
        } else if(DisplayUtils.isVisible(fontSettingLayout)) {
            DisplayUtils.gone(fontSettingLayout);
            animatePanel(fontSettingLayout,false);
        } else if(DisplayUtils.isVisible(markLayout)) {
            DisplayUtils.gone(markLayout);
            animatePanel(markLayout,false);
        } else {
            hideStatusBar();
            if(DisplayUtils.isVisible(appBarLayout)) {
                toggleMenu(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * On notched screens with official notch support the window turns translucent and shows the
     * status bar; with unofficial support the bar stays hidden. Other screens show the bar and
     * drop the fullscreen flags.
     */
    private void showStatusBar() {
        //刘海屏
        if (QMUINotchHelper.hasNotch(this)) {
            if(QMUINotchHelper.isNotchOfficialSupport()) {
                DisplayUtils.setTranslucent(this);
                SystemBarUtils.showUnStableStatusBar(this);
            } else {
                SystemBarUtils.hideStableStatusBar(this);
            }
        } else {
            SystemBarUtils.showUnStableStatusBar(this);
            clearFullscreenFlag();
        }

    }


    /**
     * Non-notched screens get an immersive hidden bar plus the fullscreen flag; notched screens
     * with official support only lose the fullscreen flag and turn translucent, and other notched
     * screens are left as they are. The bottom tab selection is cleared in every case.
     */
    private void hideStatusBar(){
        //刘海屏
        if (QMUINotchHelper.hasNotch(this)) {
            if(QMUINotchHelper.isNotchOfficialSupport()) {
                clearFullscreenFlag();
                DisplayUtils.setTranslucent(this);
            }
        } else {
            // 实现沉浸式的隐藏状态栏
            SystemBarUtils.hideStableStatusBar(this);
            setFullscreenFlag();
        }

        if (bottomLayout != null) {
            bottomLayout.clearCheck();
        }
    }

    private void setFullscreenFlag() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * FLAG_FULLSCREEN is removed through the window attributes, and FLAG_LAYOUT_NO_LIMITS is
     * cleared as well.
     */
    private void clearFullscreenFlag() {
        WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setAttributes(attrs);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * After the base setup this schedules a ShelfEvent with code 6 and the book id 1.2 seconds
     * later on the main thread, starts the money service's statistics and config when that service
     * is routed, and then loads the first chapter.
     */
    @Override
    protected void initPresenter() {
        super.initPresenter();
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> postAddShelfEvent(),1200L,TimeUnit.MILLISECONDS);
        if(ARouter.getInstance().navigation(IMakeMoneyService.class)!=null) {
            ARouter.getInstance().navigation(IMakeMoneyService.class).activateStatisticsService();
        }
        if(ARouter.getInstance().navigation(IMakeMoneyService.class)!=null) {
            ARouter.getInstance().navigation(IMakeMoneyService.class).initMakeMoneyConfig();
        }
        refreshChapter();
    }

    private void postAddShelfEvent() {
        ShelfEvent event = new ShelfEvent(6);
        event.obj = bookId;
        EventBus.getDefault().post(event);
    }

    /**
     * Handles a chapter-content response. Without data, the server message is toasted, and while
     * the page status is 1 the loader is marked offline for code 21021 or as a chapter error
     * otherwise. With data, the book info, chapter count and simple info are stored, and content
     * with status code 0 goes to onChapterContent. Codes 70100, 91000 and 70102 toast for other
     * chapters and refetch simple info for the current one; other codes toast the message.
     */
    @Override
    public void showContent(BaseResult<ChapterBean> responseData) {
        if (BaseResult.isNotNull(responseData)) {
            if (responseData.result.status != null) {
                int code = responseData.result.status.code;
                ChapterBean chapterBean = responseData.result.data;
                if (chapterBean == null) {
                    if (!TextUtils.isEmpty(responseData.result.status.msg)) {
                        ToastUtil.showMessage(responseData.result.status.msg);
                    }

                    if (code == 21021) {
                        if (pageLoader.getPageStatus() == 1) {
                            pageLoader.bookOffline();
                            showErrorLayout(code);
                        }
                    } else {
                        if (pageLoader.getPageStatus() == 1) {
                            pageLoader.chapterError();
                            showErrorLayout(-1);
                        }
                    }
                    return;
                }
                // A response without an order cannot be placed in the book, so it is dropped
                // before anything is stored.
                if(TextUtils.isEmpty(chapterBean.order)) return;
                int pageIndex = Integer.parseInt(chapterBean.order);
                Log.d("http", "pageIndex:(parse)" + pageIndex);
                if (chapterBean.book_info != null) {
                    bookTitle = chapterBean.book_info.book_title;
                    pageLoader.setBookTitle(bookTitle);
                    if (!chapterJumped) {
                        // Book info is cached under the book id plus "simple" only while no jump
                        // has happened, and addBookmark reads it back as a last title fallback.
                        DiskLruCacheUtils.put(bookId + "simple", chapterBean.book_info,true);
                    }
                    joinedShelf = TextUtils.equals("1",responseData.result.data.book_info.join_bookcase);
                    MMKVDefaultManager.getInstance().setBookAttribute(chapterBean.book_info.book_id,chapterBean.book_info.writing_process,chapterBean.book_info.category_id_1);
                }

                // The chapter count defaults to 1 when the book info or its count is missing, and
                // is saved to MMKV for later sessions.
                int count = Integer.parseInt(chapterBean.book_info == null || TextUtils.isEmpty(chapterBean.book_info.chapter_count)?"1":chapterBean.book_info.chapter_count);
                pageLoader.setChapterCount(count);
                MMKVDefaultManager.getInstance().saveChapterCount(bookId,count);
                if (pageIndex == 1) {
                    pageLoader.setHeadpageInfo(chapterBean.cp_info);
                }
                // An order beyond the count is clamped to it: order 130 with a count of 120 is
                // stored and shown as chapter 120.
                if (pageIndex > pageLoader.getChapterCount()) {
                    pageIndex = pageLoader.getChapterCount();
                }
                SettingManager.getInstance().saveSimpleChapterInfo(bookId,pageIndex,chapterBean);
                if (code == 0) {
                    if (!TextUtils.isEmpty(chapterBean.content)) {
                        if(pageIndex == currentChapter&&pageLoader!=null) {
                            pageLoader.setCurChapterTitle(chapterBean.title);
                        }
                        onChapterContent(chapterBean.content,pageIndex);
                    } else {
                        if (pageLoader.getPageStatus() == 1) {
                            pageLoader.chapterEmpty();
                        }
                    }
                } else {
                    if (code == 70100 || code == 91000 || code == 70102) {
                        if (pageIndex != currentChapter) {
                            Log.d("http", "pageIndex:" + pageIndex+",mCurChapterIndex"+currentChapter);
                            ToastUtil.showMessage("余额不足");
                        } else {
                            fetchSimpleChapter(pageIndex);
                        }
                    } else {
                        ToastUtil.showMessage(responseData.result.status.msg);
                    }
                }
            }
        }
    }

    @Override
    public void showError(String cid,int code,String msg) {
        // Only a failure for the content id now on screen, while the page status is 1, shows the
        // error layout, so failed prefetches stay silent.
        if (pageLoader.getPageStatus() == 1&&TextUtils.equals(cid,contentId)) {
            pageLoader.chapterError();
            showErrorLayout(-1);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfEvent(ShelfEvent event){
        // Only code 9 is acted on, with a toast; other shelf events are ignored.
        switch (event.code) {
            case 9:
                ToastUtil.showMessage("加入书架成功");
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        bottomLayout.clearCheck();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                toggleMenu(true);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back closes the topmost open element in the order font, bookmark, progress,
                // brightness panel, then the menu bars. Only when all are closed does it reach the
                // shelf check: 0 goes home if needed and runs the default back handling, while 1
                // means a dialog is showing and the key is consumed.
                if(DisplayUtils.isVisible(fontSettingLayout)) {
                    DisplayUtils.gone(fontSettingLayout);
                    animatePanel(fontSettingLayout,false);
                    return true;
                } else if(DisplayUtils.isVisible(markLayout)) {
                    DisplayUtils.gone(markLayout);
                    animatePanel(markLayout,false);
                    return true;
                } else if(DisplayUtils.isVisible(progressSetView)) {
                    DisplayUtils.gone(progressSetView);
                    animatePanel(progressSetView,false);
                    return true;
                } else if(DisplayUtils.isVisible(brightnessSetView)) {
                    DisplayUtils.gone(brightnessSetView);
                    animatePanel(brightnessSetView,false);
                    return true;
                } else if(DisplayUtils.isVisible(appBarLayout)) {
                    hideStatusBar();
                    boolean bottomVisiable = DisplayUtils.isVisible(bottomLayout);
                    DisplayUtils.gone(appBarLayout,bottomLayout);
                    if (bottomVisiable) {
                        Animation llBookReadBottomOut = AnimationUtils.loadAnimation(bottomLayout.getContext(), R.anim.push_bottom_out);
                        bottomLayout.startAnimation(llBookReadBottomOut);
                    }
                    Animation rlBookReadTopOut = AnimationUtils.loadAnimation(bottomLayout.getContext(), R.anim.push_top_out);
                    appBarLayout.startAnimation(rlBookReadTopOut);
                    return true;
                }
                int joinBookShelf = checkJoinShelf();
                if(joinBookShelf == 0) {
                    Utils.jumpToHomeIfNeed();
                    return super.onKeyUp(keyCode, event);
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onAdLoadSucceeded(View view) {
        // A loaded banner is shown and the page area shrinks to make room.
        showBannerAd();
    }

    @Override
    public void onAdLoadFailed() {
        // A failed load gives the whole screen back to the pages.
        hideBannerAd();
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onADClosed() {
        hideBannerAd();
    }

    @Override
    public void onBackAd(Object data) {
        // Only a CenBanner changes the height, to screenWidth / 6.4: a 1080-pixel-wide screen
        // gives 168. Other ad objects keep the current height.
        if(data instanceof CenBanner) {
            adHeight = (int) ((float) screenWidth / 6.4f);
        }
    }

    /**
     * Shows the banner area. The height goes to ThemeManager and the background matches the theme
     * before the container size is checked.
     */
    private void showBannerAd(){
        if(wrapAdContainer==null) {
            return;
        }
        ThemeManager.setAdHeight(adHeight);
        DisplayUtils.visible(wrapAdContainer);

        applyThemeBackground();
        // Sorts the banner into a size class: large above px_150, small otherwise. The layout is
        // redone only when the class changes or after a hide. adHeightState starts at 0, so the first banner
        // always lays out.
        int current_ad_height = adHeight>getResources().getDimensionPixelSize(R.dimen.px_150)?adSizeLarge:adSizeSmall;
        if(adHeightState!=current_ad_height || !adActive) {
            //更换了广告的大小
            ViewGroup.LayoutParams params = wrapAdContainer.getLayoutParams();
            if(adHeight>getResources().getDimensionPixelSize(R.dimen.px_150)) {
                // Heights above px_150 are capped at px_200 and used as they are in between;
                // anything else gets px_150.
                params.height = adHeight>getResources().getDimensionPixelSize(R.dimen.px_200)?getResources().getDimensionPixelSize(R.dimen.px_200):adHeight;
                adHeightState = adSizeLarge;
            } else {
                params.height = getResources().getDimensionPixelSize(R.dimen.px_150);
                adHeightState = adSizeSmall;
            }
            wrapAdContainer.setLayoutParams(params);
            // Pages lose the container's height. hideBannerAd gives the full screenHeight back.
            pageLoader.setVisibleHeight(screenHeight-params.height);

            //重新绘制界面
            if (!adActive && ThemeManager.isSpecial()) {
                ThemeManager.forceClear();
                pageLoader.setPageMode(SettingManager.getInstance().getPageMode());
                adActive = true;
                return;
            }
            int fontSize = SettingManager.getInstance().getReadFontSize();
            // Re-applying the saved font size makes the loader lay the pages out again for the new
            // visible height.
            pageLoader.setTextSize(fontSize);
            adActive = true;
        }
    }

    /**
     * Set in onResume and cleared in onStop; onAdTimer fetches banners only while it is true.
     */
    private boolean resumed = true;

    @Override
    protected void onStop() {
        // Read-time counting is stopped and tallied while the screen is not visible; onResume
        // restarts it.
        if (adHelper != null) {
            adHelper.mIsStop = true;
            adHelper.countReadTime();
        }
        resumed = false;
        if(lastPageLabel!=null) {
            lastPageLabel.stopShake();
        }
        super.onStop();
    }

    /**
     * Set from the chapter response's join_bookcase field; when true, checkJoinShelf skips the
     * add-to-shelf dialog.
     */
    private boolean joinedShelf;
    @Override
    protected void onDestroy() {
        // Tear-down: open read time is uploaded, the book is closed, and the ad helper, timers,
        // handler messages, receivers and overlays are released. exitSubject is told the exit
        // code, and ReaderFinishEvent and a ShelfEvent with code 8 are posted.
        super.onDestroy();
        uploadReadAction(false);
        pageLoader.closeBook();
        if(adHelper!=null) {
            adHelper.destroyAd();
            adHelper = null;
        }
        if(operationHelper!=null) {
            operationHelper.clearReference();
        }
        RxTimerUtils.cancel();
        exitSubject.onNext(exitCode);
        // handler is created in registerBrightnessObserver, called from initViews through
        // registerReceivers.
        handler.removeCallbacksAndMessages(null);
        screenOnHelper.clear();
        bookListPresenter.detachView();
        unregisterReceivers();
        EventBus.getDefault().post(new ReaderFinishEvent());
        Utils.fixInputMethodManagerLeak(this);
        Utils.fixHwChangeWindowCtrlLeak();
        AdUtils.destroyAd(adContainer);
        if(adTimer!=null) {
            adTimer.stopTimer();
        }
        if(lastPageLabel!=null) {
            lastPageLabel.destroy();
        }
        postRemoveShelfEvent();
    }

    /**
     * With volume flipping enabled, volume up goes back a page and volume down forward, after
     * closing the menu and hiding the status bar. When the between-chapters ad is visible the
     * first press only hides it. With flipping disabled the keys keep their default volume
     * behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(SettingManager.getInstance().isVolumeFlipEnable()) {
                    if(adBetweenChapters != null && adBetweenChapters.getVisibility() == View.VISIBLE) {
                        adBetweenChapters.setVisibility(View.GONE);
                        return true;
                    }
                    hideMenu();
                    hideMenu();
                    hideStatusBar();
                    if(pageLoader != null) {
                        pageLoader.skipToPrePage();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(SettingManager.getInstance().isVolumeFlipEnable()) {
                    if(adBetweenChapters != null && adBetweenChapters.getVisibility() == View.VISIBLE) {
                        adBetweenChapters.setVisibility(View.GONE);
                        return true;
                    }
                    hideMenu();
                    hideMenu();
                    hideStatusBar();
                    if(pageLoader != null) {
                        pageLoader.skipToNextPage();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void postRemoveShelfEvent() {
        ShelfEvent event = new ShelfEvent(8);
        EventBus.getDefault().post(event);
    }

    /**
     * Dispatches the reader's button clicks by view id. Font buttons step the displayed size by 1
     * pixel through setFontSize's range check. Back routes home when jumpToHome is set, and
     * otherwise finishes only when the shelf check shows no dialog. Download requires a logged-in
     * user and opens login otherwise. The brightness buttons save the new level first, because
     * disableAutoBrightness reads the saved level to apply it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tvFontsizeMinus) {
            setFontSize(Integer.parseInt(fontResultView.getText().toString().trim()) - 1);
        } else if(id == R.id.tvFontsizePlus) {
            setFontSize(Integer.parseInt(fontResultView.getText().toString().trim()) + 1);
        } else if(id == R.id.tvClear) {
            SettingManager.getInstance().clearBookMarks(bookId);
            loadBookmarks();
        } else if(id == R.id.tvAddMark) {
            addBookmark(true);
        } else if(id == R.id.ivBack) {
            DisplayUtils.gone(fontSettingLayout);
            hideMenu();
            if(jumpToHome) {
                ARouterUtils.toActivity("/home/page");
                finish();
            } else {
                if(checkJoinShelf()==0) {
                    finish();
                }
            }
        } else if(id == R.id.reader_guide) {
            DisplayUtils.gone(readerGuideView);
            SettingManager.getInstance().saveFirstEntryReader(false);
        } else if(id == R.id.download) {
            if(!MMKVUserManager.getInstance().isUserLogin()) {
                ARouterUtils.toActivity("/personal/login_in","phone","");
            } else {
                ARouterUtils.toActivity("/download/download_chapter", "book_id", bookId);
            }
        } else if(id == R.id.share) {
            DisplayUtils.gone(bottomLayout,brightnessSetView,progressSetView,markLayout,fontSettingLayout);
            ReaderShareDialog.show(this,bookId,contentId);
        } else if(id == R.id.chapter_list_entry) {
            Map<String,String> params = new HashMap<>();
            params.put("book_id",bookId);
            params.put("book_chapter",currentChapter+"");
            ARouterUtils.toActivity("/book/chapter_list",params);
        } else if(id == R.id.more_entry) {
            ReaderPopupWindowHelper.showPopupWindow(this,moreEntry,mToolbar,bookId);
        } else if(id == R.id.pre_chapter) {
            DisplayUtils.gone(adBetweenChapters);
            prevChapter();
            setFontProgress(currentChapter);
        } else if(id == R.id.next_chapter) {
            DisplayUtils.gone(adBetweenChapters);
            nextChapter();
            setFontProgress(currentChapter);
        } else if(id == R.id.brightness_minus) {
            SettingManager.getInstance().saveReadBrightness(brightnessBar.getProgress()-1);
            disableAutoBrightness();
        } else if(id == R.id.brightness_plus) {
            SettingManager.getInstance().saveReadBrightness(brightnessBar.getProgress()+1);
            disableAutoBrightness();
        }
    }

    @Override
    public void finish() {
        // Runs the home jump check before the activity finishes, for every finish path, including
        // the shelf dialog's buttons.
        Utils.jumpToHomeIfNeed();
        super.finish();
    }

    /**
     * The size is in pixels and is accepted only when it converts to 12 to 36 dp: at density 2, 72
     * px gives 36 dp and is applied, while 80 px gives 40 dp and is ignored, leaving the displayed
     * value unchanged.
     */
    private void setFontSize(int fontSize) {
        int fontDp = DisplayUtils.px2dip(this, fontSize);

        if (fontDp >= 12 && fontDp <= 36) {
            fontResultView.setText(String.valueOf(fontSize));
            pageLoader.setTextSize(fontSize);
        }
    }

    /**
     * Sets the chapter progress bar from the given chapter and the loader's chapter count: chapter
     * 45 of 180 gives 25. With a count of 0 the bar is not changed.
     */
    private void setFontProgress(int currentChapter) {
        int chapterCount = pageLoader.getChapterCount();
        if(chapterCount > 0) {
            int progress = currentChapter * 100 / chapterCount;
            chapterProgressBar.setProgress(progress);
        }
    }


    /**
     * Saves a bookmark at the loader's current chapter and page, and is refused unless the page
     * status is 2. The title comes from the stored chapter title when the chapter is within the
     * stored count, then the loader's chapter title, then the book title, then the cached book
     * info. showToast controls only the feedback, and a duplicate leaves the list unchanged.
     */
    public void addBookmark(boolean showToast) {
        if (pageLoader == null) {
            return;
        }
        if(pageLoader.getPageStatus() != 2) {
            ToastUtil.showMessage("章节内容没有加载完成，不能添加书签");
            return;
        }
        BookMark bookMark = new BookMark();
        bookMark.chapter = pageLoader.getChapterPos();
        bookMark.position = pageLoader.getPagePos();
        bookMark.textSize = SettingManager.getInstance().getReadFontSize();
        if(bookMark.chapter>=1&& bookMark.chapter<=SettingManager.getInstance().getChapterCount(bookId)) {
            bookMark.title = SettingManager.getInstance().getCurBookChapterTitle(bookId,bookMark.chapter);
            if(TextUtils.isEmpty(bookMark.title)) {
                bookMark.title = pageLoader.getCurChapterTitle();
            }
        }
        if(TextUtils.isEmpty(bookMark.title)) {
            bookMark.title = bookTitle;
            if(TextUtils.isEmpty(bookMark.title)) {
                ChapterBean.BookInfoBean bookInfoBean = DiskLruCacheUtils.get(bookId + "simple", ChapterBean.BookInfoBean.class);
                if(bookInfoBean!=null) {
                    bookMark.title = bookInfoBean.book_title;
                }
            }
        }
        bookMark.desc = pageLoader.getHeadLine();
        if (SettingManager.getInstance().addBookMark(bookId,bookMark)) {
            if(showToast) ToastUtil.showMessage("添加书签成功");
            loadBookmarks();
        } else {
            if(showToast) ToastUtil.showMessage("书签已存在");
        }
    }

    /**
     * Slides a panel in or out; on the ROM matched by the RomUtils check panels change without
     * animation.
     */
    private static void animatePanel(View panel, boolean enter) {
        if(RomUtils.isSmartisan()) {
            return;
        }
        panel.startAnimation(AnimationUtils.loadAnimation(panel.getContext(), enter ?R.anim.tran_next_in:R.anim.tran_next_out));
    }

    /**
     * Creates the adapter and click handler on first use, then reloads this book's bookmarks in
     * reverse of their stored order. The old list is cleared before being replaced, and that also
     * empties the list the adapter was first built with. A null result becomes an empty list so
     * the adapter never receives null.
     */
    private void loadBookmarks() {
        if(bookmarkAdapter == null) {
            bookmarkAdapter = new BookmarkAdapter(this, R.layout.item_read_mark, bookMarks);
            markList.setAdapter(bookmarkAdapter);
            markList.setOnItemClickListener((parent, view, position, id) -> onBookmarkClicked(parent,view,position,id));
        }
        if(bookMarks!=null) {
            bookMarks.clear();
        }
        bookMarks = SettingManager.getInstance().getBookMarks(bookId);
        if(bookMarks == null) bookMarks = new ArrayList<>();
        if(bookMarks != null && bookMarks.size() > 0) {
            Collections.reverse(bookMarks);
        }
        bookmarkAdapter.setData(bookMarks);
    }

    /**
     * Jumps to a bookmark. A size of 0 means the current font size, and a mark with page 0 but a
     * startPos gets page startPos / 1000, so 5000 becomes page 5. Marks carrying startPos are
     * removed and saved again from the loader's position. The menus and panels are closed
     * afterwards.
     */
    private void onBookmarkClicked(AdapterView parent,View view,int position,long id) {
        BookMark bookMark = bookMarks.get(position);
        if(bookMark!=null) {
            bookMark.textSize = bookMark.textSize == 0?SettingManager.getInstance().getReadFontSize():bookMark.textSize;
            if (bookMark.position == 0 && bookMark.startPos > 0) {
                bookMark.position = bookMark.startPos / 1000;
            }
            if (pageLoader != null) {
                DisplayUtils.gone(adBetweenChapters);
                pageLoader.skipToMark(bookMark.chapter,bookMark.position,bookMark.textSize);
                if (bookMark.startPos > 0) {
                    SettingManager.getInstance().removeBookMarkForOldReader(bookId, bookMark);
                    addBookmark(false);
                }
            }
            bottomLayout.clearCheck();
            hideStatusBar();
            DisplayUtils.gone(fontSettingLayout,markLayout,bottomLayout,appBarLayout);
        } else {
            ToastUtil.showMessage("书签无效");
        }

    }

    /**
     * Returns 0 when the screen may close at once: the book is on the shelf, read from memory and
     * then from storage, or the server reported it joined. Otherwise it shows the add-to-shelf
     * dialog and returns 1; both dialog buttons finish the activity, and confirming also joins the
     * shelf. A ShelfEvent with code 8 and the book id is posted first in every case.
     */
    private int checkJoinShelf() {
        ShelfEvent event = new ShelfEvent(8);
        event.obj = bookId;
        EventBus.getDefault().post(event);
        boolean inShelf = false;
        List<BookInfo> shelfBooks = SettingManager.getInstance().getShelfInfos();
        if(Utils.isEmptyList(shelfBooks)) {
            shelfBooks = SettingManager.getInstance().getShelfInfosFromSd();
        }
        if(!Utils.isEmptyList(shelfBooks)) {
            for (BookInfo bookInfo : shelfBooks) {
                if (TextUtils.equals(bookId, bookInfo.book_id)) {
                    inShelf = true;
                    break;
                }
            }
        }
        if(!inShelf&&!joinedShelf) {
            //弹窗
            CustomDialog.show(AdBookReaderActivity.this,"加入收藏","是否将本书加入我的收藏", new CustomDialog.Callback() {
                @Override
                public void onSure(Dialog dialog) {
                    if(dialog == null) {
                        return;
                    }
                    dialog.dismiss();
                    BookPresenter bookPresenter = new BookPresenter(null);
                    bookPresenter.joinBookShelf(bookId);
                    finish();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if(dialog == null || AdBookReaderActivity.this.isFinishing()) {
                        return;
                    }
                    dialog.dismiss();
                    finish();
                }
            },false,"下次再说","加入收藏");
            return 1;
        }
        return 0;
    }

    private synchronized void hideMenu() {
        hideMenu(false);
    }

    /**
     * Closes the first open panel among font, bookmark, brightness and progress, then returns, so
     * one call hides one layer. Only when no panel is open does it hide the status bar, if asked,
     * and the menu bars. Closing the progress panel also hides the chapter preview.
     */
    public synchronized void hideMenu(boolean enableStatusBar) {
        bottomLayout.clearCheck();
        if(DisplayUtils.isVisible(fontSettingLayout)) {
            DisplayUtils.gone(fontSettingLayout);
            animatePanel(fontSettingLayout,false);
            return;
        }
        if(DisplayUtils.isVisible(markLayout)) {
            DisplayUtils.gone(markLayout);
            animatePanel(markLayout,false);
            return;
        }

        if(DisplayUtils.isVisible(brightnessSetView)) {
            DisplayUtils.gone(brightnessSetView);
            animatePanel(brightnessSetView,false);
            return;
        }
        if(DisplayUtils.isVisible(progressSetView)) {
            DisplayUtils.gone(progressSetView);
            animatePanel(progressSetView,false);
            DisplayUtils.gone(chapterProgressContainer);
            return;
        }
        if(enableStatusBar) {
            hideStatusBar();
        }
        // With the top bar already gone there is nothing to animate out.
        if(DisplayUtils.isGone(appBarLayout)) {
            return;
        }
        boolean bottomLayoutVisible = DisplayUtils.isVisible(bottomLayout);
        DisplayUtils.gone(fontSettingLayout,markLayout,bottomLayout,appBarLayout);
        if(bottomLayoutVisible) {
            Animation outAnim = AnimationUtils.loadAnimation(bottomLayout.getContext(), R.anim.push_bottom_out);
            bottomLayout.startAnimation(outAnim);
        }
        Animation rlBookReadTopOut = AnimationUtils.loadAnimation(bottomLayout.getContext(), R.anim.push_top_out);
        appBarLayout.startAnimation(rlBookReadTopOut);
        bottomLayout.clearCheck();
    }

    /**
     * Shows the status bar, then slides the bottom bar and the top bar in together.
     */
    private synchronized void showMenu() {
        showStatusBar();
        DisplayUtils.visible(bottomLayout,appBarLayout);
        Animation inAnim = AnimationUtils.loadAnimation(bottomLayout.getContext(), R.anim.push_bottom_in);
        bottomLayout.startAnimation(inAnim);
        Animation rlBookReadTopIn = AnimationUtils.loadAnimation(bottomLayout.getContext(), R.anim.push_top_in);
        appBarLayout.startAnimation(rlBookReadTopIn);
    }

    /**
     * The top bar's visibility decides the direction; enableStatusBar only affects hiding.
     */
    public synchronized void toggleMenu(boolean enableStatusBar) {
        if (DisplayUtils.isVisible(appBarLayout)) {
            hideMenu(enableStatusBar);
        } else {
            showMenu();
        }
    }

    /**
     * Reports the chapter now read using contentId, which prefetchChapter has just switched to
     * this chapter in onChapterChange. The params object is shared and reused for each report.
     */
    private void notifyReadChapter() {
        if(requestParams==null) {
            requestParams = new ChapterRequestParams();
        }
        requestParams.book_id = bookId;
        requestParams.content_id = contentId;
        bookListPresenter.notifyServerReadedChapter(requestParams);
    }

    /**
     * Turns auto-brightness on and applies the current system level scaled from 0 to 255 onto the
     * 0 to 100 bar: system 128 gives 128 / 255 * 100 = 50. Ticking the box re-enters this method
     * once if it was unchecked, and stops there since the state then matches.
     */
    private void enableAutoBrightness() {
        SettingManager.getInstance().saveAutoBrightness(true);
        DisplayUtils.startAutoBrightness(this);
        // 获取系统亮度
        int brightness = DisplayUtils.getSystemBrightness(this);
        int progress = (int) (brightness / 255f * 100);

        if(brightnessBar != null) {
            brightnessBar.setProgress(progress);
        }
        DisplayUtils.setScreenBrightness(progress,this);

        if(autoBrightnessBox != null) {
            autoBrightnessBox.setChecked(SettingManager.getInstance().isAutoBrightness());
        }
    }

    /**
     * Turns auto-brightness off and applies the reader's saved level, so callers must save a new
     * level before calling.
     */
    private void disableAutoBrightness() {
        SettingManager.getInstance().saveAutoBrightness(false);
        DisplayUtils.stopAutoBrightness(this);
        int brightness = SettingManager.getInstance().getReadBrightness();

        if(brightnessBar != null) {
            brightnessBar.setProgress(brightness);
        }
        DisplayUtils.setScreenBrightness(brightness,this);

        if(autoBrightnessBox != null) {
            autoBrightnessBox.setChecked(SettingManager.getInstance().isAutoBrightness());
        }
    }

    /**
     * At chapter 1 only a toast is shown. With stored simple info for the previous chapter, the
     * reader moves there and syncs the loader. Without it, the info is only fetched and stored and
     * currentChapter stays put, so a later press finds it.
     */
    private void prevChapter() {
        if(currentChapter <= 1) {
            ToastUtil.showMessage("已经到第一章了");
        } else {
            SimpleChapterBean simpleChapter = SettingManager.getInstance().getSimpleChapterInfo(bookId,currentChapter - 1);
            if(simpleChapter!=null) {
                currentChapter = currentChapter - 1;
                contentId = simpleChapter.content_id;
                chapterJumped = false;
                syncChapterPosition();
            } else {
                fetchSimpleChapter(currentChapter - 1);
            }
        }
    }

    /**
     * The upper bound is the loader's chapter count. Stored info moves to the next chapter and
     * loads it; missing info is only fetched and stored, as in prevChapter.
     */
    private void nextChapter() {
        if(currentChapter >= pageLoader.getChapterCount()) {
            ToastUtil.showMessage("已经到最后一章了");
        } else {
            SimpleChapterBean simpleChapter = SettingManager.getInstance().getSimpleChapterInfo(bookId,currentChapter + 1);
            if(simpleChapter!=null) {
                currentChapter = currentChapter + 1;
                contentId = simpleChapter.content_id;
                chapterJumped = false;
                loadCurrentChapter();
            } else {
                fetchSimpleChapter(currentChapter + 1);
            }
        }
    }
    /**
     * Registers the battery, time-tick and connectivity receiver, swallowing any registration
     * failure, then EventBus and the brightness observer. unregisterReceivers undoes all three in
     * onDestroy.
     */
    private void registerReceivers(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        try {
            // 注册BroadcastReceiver
            registerReceiver(batteryReceiver, intentFilter);

        } catch (Exception e) {
        }

        // 注册eventBus
        EventBus.getDefault().register(this);

        // 注册亮度观察者
        registerBrightnessObserver();
    }

    /**
     * The receiver may not have been registered if registration failed, so the unregister failure
     * is ignored.
     */
    private void unregisterReceivers(){
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
        EventBus.getDefault().unregister(this);
        getContentResolver().unregisterContentObserver(brightnessObserver);
    }

    /**
     * Built during field initialisation with onAdTimer as its callback; initData starts it and
     * onDestroy stops it.
     */
    private AdTimerHelper adTimer = new AdTimerHelper(() -> onAdTimer());

    /**
     * Each tick while resumed resets the banner height to px_150, so a wider CenBanner height does
     * not carry over, and posts the fetch to the main thread after 100 ms.
     */
    private void onAdTimer() {
        if (resumed) {
            adHeight = getResources().getDimensionPixelSize(R.dimen.px_150);
            io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> fetchBannerAd(),100L,TimeUnit.MILLISECONDS);
        }
    }

    private void fetchBannerAd() {
        Log.e("evan","阅读器下方banner调用广告");
        // Loads into adContainer at adPositionDefault, with this activity receiving the success,
        // failure and close callbacks.
        AdUtils.fetchAdUtil(this, adContainer, null, adPositionDefault, 1, 0,this);
    }

    private int adPositionDefault = ADConfigBean.POSITION_BOOK_READER_BOTTOM;
    /**
     * Every fifth chapter uses the fifth-chapter bottom position when the config lists it, and the
     * default bottom position otherwise: chapter 10 with that config gets the fifth-chapter slot,
     * while chapters 11 and 14 get the default. All other chapters get the default.
     */
    private void chooseAdPosition() {
        ADConfigBean configBeans = ADConfigs.showAD(String.valueOf(ADConfigBean.POSITION_BOOK_READER_BOTTOM_5));
        if(currentChapter>0&&(currentChapter%5==0)) {
            adPositionDefault = ADConfigBean.POSITION_BOOK_READER_BOTTOM_5;
            if (configBeans == null) {
                adPositionDefault = ADConfigBean.POSITION_BOOK_READER_BOTTOM;
            }
        } else if((currentChapter>1&&currentChapter%5==1)||(currentChapter>1&&currentChapter%5==4)) {
            adPositionDefault = ADConfigBean.POSITION_BOOK_READER_BOTTOM;
        } else {
            adPositionDefault = ADConfigBean.POSITION_BOOK_READER_BOTTOM;
        }
    }

    /**
     * Colours the banner area to match the page. Night mode overrides the theme and shows the
     * translucent overlay. Themes 0 to 5 map to their colours, with 5 transparent, and any other
     * index leaves the colours unchanged.
     */
    private void applyThemeBackground() {
        if(wrapAdContainer == null || adContainer == null) return;
        if(SettingManager.getInstance().isNight()) {
            adContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_night));
            wrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_night));
            adBannerTrans.setBackgroundColor(getResources().getColor(R.color.ad_banner_trans));
            DisplayUtils.visible(adBannerTrans);
        } else {
            int theme = SettingManager.getInstance().getReadTheme();
            DisplayUtils.gone(adBannerTrans);
            switch (theme) {
                case 0:
                    adContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_white));
                    wrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_white));
                    break;
                case 1:
                    adContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_yellow));
                    wrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_yellow));
                    break;
                case 2:
                    adContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_green));
                    wrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_green));
                    break;
                case 3:
                    adContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_leather));
                    wrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_leather));
                    break;
                case 4:
                    adContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_gray));
                    wrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_gray));
                    break;
                case 5:
                    adContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
                    wrapAdContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
                    break;
                    default:break;
            }
        }

    }
    /**
     * Picks the between-chapters ad config: every fifth chapter tries the fifth-chapter position
     * first and falls back to the base one, other chapters use the base one, and with no config
     * nothing is shown. The overlay is created once, added hidden, then refreshed for this chapter
     * and the current night flag.
     */
    private void showBetweenChaptersAd(int currentChapter) {
        int position = ADConfigBean.POSITION_READER_BETWEEN_CHAPTER;
        if(currentChapter>0&&(currentChapter%5==0)) {
            adConfig = ADConfigs.showAD(String.valueOf(ADConfigBean.POSITION_READER_BETWEEN_CHAPTER_5));
            if(adConfig==null) {
                adConfig = ADConfigs.showAD(String.valueOf(ADConfigBean.POSITION_READER_BETWEEN_CHAPTER));
            } else {
                position = ADConfigBean.POSITION_READER_BETWEEN_CHAPTER_5;
            }
        } else {
            adConfig = ADConfigs.showAD(String.valueOf(ADConfigBean.POSITION_READER_BETWEEN_CHAPTER));
        }
        if(adConfig==null) {
            return;
        }
        if(adBetweenChapters==null) {
            adBetweenChapters = new AdBetweenChaptersLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            rootReaderContainer.addView(adBetweenChapters,params);
            DisplayUtils.gone(adBetweenChapters);
        }
        adBetweenChapters.refresh(bookId,currentChapter,position,nightMode);
    }

    /**
     * Gives the full screen height back to the pages, zeroes the ad height and re-applies the font
     * size for relayout. It acts only while the banner is active, so repeated failures or closes
     * do it once. A special theme is cleared and the page mode re-applied.
     */
    private void hideBannerAd(){
        if(adActive) {
            pageLoader.setVisibleHeight(screenHeight);
            adHeight = 0;
            ThemeManager.setAdHeight(adHeight);
            int fontSize = SettingManager.getInstance().getReadFontSize();
            pageLoader.setTextSize(fontSize);
            adActive = false;
            DisplayUtils.gone(wrapAdContainer,adBannerTrans);
            if (ThemeManager.isSpecial()) {
                ThemeManager.clear();
                pageLoader.setPageMode(SettingManager.getInstance().getPageMode());
            }
        }
    }

    /**
     * Requests at most one round of ads per second across all reader instances: two chapter
     * changes 400 ms apart give one request. It picks the bottom banner position, refreshes the
     * between-chapters ad and asks the ad helper to show its dialog.
     */
    private void acquireAd() {
        if((System.currentTimeMillis()-lastAdTime)<1_000) {
            return;
        }
        lastAdTime = System.currentTimeMillis();
        Log.d("wcy","acquireAd");
        chooseAdPosition();
        showBetweenChaptersAd(currentChapter);
        if(adHelper!=null) {
            adHelper.showAdDialog();
        }
    }

    private BookReadErrorLayout errorLayout;
    /**
     * Inflates the error stub on first use and keeps the layout. The callback is set again on each
     * call; retry clears chapterJumped so the reloaded chapter moves the loader, and a touch
     * toggles the menu.
     */
    private void showErrorLayout(int code) {
        if(errorLayout==null) {
            ViewStub viewStub = findViewById(R.id.err_stub);
            if(viewStub != null) {
                errorLayout = viewStub.inflate().findViewById(R.id.err_handle_container);
            }
        }

        if(errorLayout!=null) {
            errorLayout.setCallback(new BookReadErrorLayout.ReadErrCallback() {
                @Override
                public void onRetry() {
                    chapterJumped = false;
                    loadCurrentChapter();
                }

                @Override
                public void onTouch() {
                    toggleMenu(true);
                }
            });
            errorLayout.refreshByErrorCode(code);
        }
    }

    /**
     * Finds every view field, then routes the listed button ids to onClick.
     */
    private void bindViews() {
        appBarLayout = findViewById(R.id.read_abl_top_menu);
        pageView = findViewById(R.id.read_pv_page);
        pageModeGroup = findViewById(R.id.read_setting_rg_page_mode);
        volumeGroup = findViewById(R.id.volume_switch_container);
        volumeOpen = findViewById(R.id.volume_open);
        volumeClose = findViewById(R.id.volume_close);
        bottomLayout = findViewById(R.id.llBookReadBottom);
        brightnessBar = findViewById(R.id.seekbarLightness);
        autoBrightnessBox = findViewById(R.id.cbAutoBrightness);
        eyeShieldBox = findViewById(R.id.eye_shield);
        themeGrid = findViewById(R.id.gvTheme);
        fontSettingLayout = findViewById(R.id.rlReadAaSet);
        markList = findViewById(R.id.lvMark);
        markLayout = findViewById(R.id.rlReadMark);
        progressSetView = findViewById(R.id.read_progress_set);
        brightnessSetView = findViewById(R.id.read_brightness_set);
        nightModeBox = findViewById(R.id.night_mode);
        readerGuideView = findViewById(R.id.reader_guide);
        fontResultView = findViewById(R.id.font_result);
        pageModeSimulation = findViewById(R.id.read_setting_rb_simulation);
        pageModeCover = findViewById(R.id.read_setting_rb_cover);
        pageModeSlide = findViewById(R.id.read_setting_rb_slide);
        pageModeNone = findViewById(R.id.read_setting_rb_none);
        moreEntry = findViewById(R.id.more_entry);
        screenOnContainer = findViewById(R.id.screen_on_always_container);
        screenOn3Min = findViewById(R.id.min_3);
        screenOn5Min = findViewById(R.id.min_5);
        screenOn10Min = findViewById(R.id.min_10);
        screenOnOften = findViewById(R.id.min_ofen);
        eyeShieldLayout = findViewById(R.id.eye_shield_layout);
        chapterProgressBar = findViewById(R.id.chapter_progress_bar);
        chapterProgressContainer = findViewById(R.id.chapter_progress_container);
        chapterProgressName = findViewById(R.id.chapter_progress_name);
        chapterProgressTxt = findViewById(R.id.chapter_progress_txt);
        adContainer = findViewById(R.id.adContainer);
        wrapAdContainer = findViewById(R.id.wrap_ad_container);
        adBannerTrans = findViewById(R.id.ad_banner_trans);
        rootReaderContainer = findViewById(R.id.root_reader_container);
        DisplayUtils.setOnClickListener(this, this, R.id.tvFontsizeMinus, R.id.tvFontsizePlus, R.id.tvClear,
                R.id.tvAddMark, R.id.ivBack, R.id.reader_guide, R.id.share, R.id.chapter_list_entry, R.id.more_entry,
                R.id.pre_chapter, R.id.next_chapter, R.id.brightness_minus, R.id.brightness_plus, R.id.download);
    }

    /**
     * Keeps only a weak reference to the context, and the no-argument Handler constructor binds it
     * to the looper of the thread that creates it.
     */
    private static class ContextHandler extends Handler {
        private WeakReference<Context> contextRef;

        public ContextHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }
    }

    /**
     * Hands UpdateInfoEvent to the operation helper, which is cleared of references in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMakeMoneyActivityEntry(UpdateInfoEvent event) {
        if(operationHelper!=null) {
            operationHelper.handleMakeMoneyActivityEntry(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayActionEvent(PayActionEvent event) {
    }

    /**
     * One class serves both seek bars, told apart by view id. tracking is used only by the chapter
     * bar and stays false unless a drag started with the chapter list cached.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private boolean tracking;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags on the brightness bar save and apply a level; programmatic
            // setProgress calls are ignored.
            if(brightnessBar != null && seekBar.getId() == brightnessBar.getId() && fromUser) {
                SettingManager.getInstance().saveReadBrightness(progress);
                disableAutoBrightness();
                DisplayUtils.setScreenBrightness(progress,AdBookReaderActivity.this);
            } else if(chapterProgressBar != null && seekBar.getId() == chapterProgressBar.getId()) {
                Log.d("wcy","start progress:" + seekBar.getProgress());
                if(seekBar.getId() == chapterProgressBar.getId()) {
                    // Without an accepted drag start, chapter bar changes show no preview.
                    if(!tracking) {
                        return;
                    }
                    ObtainAllSimpleChaptersHelper.getAllSimpleChapters(bookId, new INetCommCallback<List<SimpleChapterBean>>() {
                        @Override
                        public void onResponse(List<SimpleChapterBean> simpleChapterBeans) {
                            if(chapterProgressContainer == null) {
                                return;
                            }
                            if(!Utils.isEmptyList(simpleChapterBeans)) {
                                // Previews the chapter under the thumb using the loader's chapter
                                // count, clamped to the list and the count: 37 percent of 200
                                // gives 37 * 200 / 100 - 1 = 73, shown as chapter 74. Index 0 is
                                // shown as 0.
                                int showChapter = seekBar.getProgress() * pageLoader.getChapterCount() / 100 - 1;
                                showChapter = showChapter>=simpleChapterBeans.size()?simpleChapterBeans.size()-1:showChapter;
                                showChapter = showChapter>=pageLoader.getChapterCount()?pageLoader.getChapterCount()-1:showChapter;
                                showChapter = showChapter<0?0:showChapter;
                                pageCounter = 0;
                                DisplayUtils.visible(chapterProgressContainer);
                                chapterProgressName.setText(simpleChapterBeans.get(showChapter).title);
                                chapterProgressTxt.setText(BookUtils.getReadProgress(String.valueOf(showChapter > 0 ? showChapter + 1 : 0)
                                        ,String.valueOf(pageLoader.getChapterCount())));
                            }
                        }

                        @Override
                        public void onError(int errCode, String eMsg) {
                            DisplayUtils.gone(chapterProgressContainer);
                        }
                    });
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A drag on the chapter bar is refused with a toast when the full chapter list is not
            // cached; the message depends on whether the page status is 8. An accepted drag hides
            // the between-chapters ad.
            if(chapterProgressBar != null && seekBar.getId() == chapterProgressBar.getId()) {
                if(Utils.isEmptyList(ObtainAllSimpleChaptersHelper.getAllSimpleChaptersFromCache(bookId))) {
                    ToastUtil.showMessage(pageLoader.getPageStatus()==8?"书籍已下线":"正在加载章节数据，请稍后。");
                    tracking = false;
                    return;
                }
                DisplayUtils.gone(adBetweenChapters);
                tracking = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the chapter bar ends the drag and jumps to the chapter at the final
            // percentage.
            if(chapterProgressBar != null && seekBar.getId() == chapterProgressBar.getId()) {
                tracking = false;
                AdBookReaderActivity.this.seekToProgress(seekBar.getProgress());
            }
        }
    }

    /**
     * One listener serves the auto-brightness, eye-shield and night-mode boxes, told apart by view
     * id.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if(button.getId() == autoBrightnessBox.getId()) {
                if(checked) {
                    enableAutoBrightness();
                } else {
                    disableAutoBrightness();
                }
            } else if(button.getId() == eyeShieldBox.getId()) {
                SettingManager.getInstance().setEyeShieldMode(checked);
                eyeShieldLayout.setVisibility(checked?View.VISIBLE:View.GONE);
            } else if(button.getId() == nightModeBox.getId()) {
                // The field is set before applyNightMode, which reads it, and the error layout is
                // repainted for the new theme.
                nightMode = checked;
                applyNightMode();
                if(errorLayout!=null) errorLayout.changeTheme();
            }
        }

    }
}
