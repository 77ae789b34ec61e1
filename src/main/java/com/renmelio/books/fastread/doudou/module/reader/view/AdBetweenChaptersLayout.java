/*
 * Shows a page between reader chapters carrying the book title, author, next chapter name and a
 * fetched ad, or a one-time notice for a paid chapter in its place. The reader calls refresh for
 * each chapter break. refresh reads chapter data from SettingManager and picks the ad path or the
 * paid-chapter path. The "continue" buttons and, after an ad fetch, a tap anywhere on the layout
 * all run the same close sequence: hide the layout, record statistics through IMakeMoneyService
 * and destroy the ad. onDetachedFromWindow destroys the ad too.
 */
package com.renmelio.books.fastread.doudou.module.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.books.fastread.doudou.module.reader.utils.ThemeManager;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;

public class AdBetweenChaptersLayout extends FrameLayout implements BaseAdListener {

    TextView mBookTitle;// 书名
    TextView mAuthor;// 作者
    TextView mNextChapterName;// 下一章 name
    FrameLayout mAdContainer;
    LinearLayout mAdTipContainer;
    View mAdExpressTrans;

    int mChapterIndex = -1;
    String mBookId;
    /**
     * Kept across refreshes of the same book and reloaded only when the book id changes.
     */
    String mAuthorName = "";
    /**
     * True until the first refresh that reaches the ad path; that refresh hides the layout instead
     * of showing an ad. resetIsFirst sets it back.
     */
    boolean mIsFirst = true;

    /**
     * Set only when the inflating context is an Activity; without it refreshAd skips the ad fetch.
     */
    Activity mActivity;

    public AdBetweenChaptersLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AdBetweenChaptersLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdBetweenChaptersLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(true);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        LayoutInflater.from(context).inflate(R.layout.ad_between_chapters_layout, this);

        mBookTitle = findViewById(R.id.book_title);
        mAuthor = findViewById(R.id.author);
        mNextChapterName = findViewById(R.id.next_chapter);
        mAdContainer = findViewById(R.id.ad_container);
        mAdTipContainer = findViewById(R.id.ad_tip_container);
        mAdExpressTrans = findViewById(R.id.ad_banner_trans);
        // Close sequence: hide the layout, drop the ad views, save statistics if the routed
        // service exists, then destroy whatever ad the container still holds.
        findViewById(R.id.continue_read).setOnClickListener(v -> {
            DisplayUtils.gone(AdBetweenChaptersLayout.this);
            mAdContainer.removeAllViews();
            // The service is looked up through ARouter and may be null, so it is checked before
            // use.
            if(ARouter.getInstance().navigation(IMakeMoneyService.class)!=null){
                ARouter.getInstance().navigation(IMakeMoneyService.class).saveStatisticsInfo();
            }
            if (mAdContainer != null) {
                AdUtils.destroyAd(mAdContainer);
                mAdContainer.removeAllViews();
            }
        });

        initTheme();
    }

    /**
     * 刷新章节间广告页
     */
    public void refresh(String bookId, int chapterIndex, int positionId, boolean isNight) {
        // Without a network no ad can load, so the page is hidden and nothing else changes,
        // including the stored book and chapter.
        if (!NetUtils.isNetworkAvailable(getContext())) {
            DisplayUtils.gone(AdBetweenChaptersLayout.this);
            return;
        }
        DisplayUtils.visible(AdBetweenChaptersLayout.this);
        // Night mode puts a semi-transparent black layer over the ad area; otherwise the layer is
        // fully transparent.
        mAdExpressTrans.setBackgroundColor(Color.parseColor(isNight?"#99000000":"#00000000"));

        // The author comes from the disk cache under the key bookId + "simple". On a cache miss
        // the previous author name stays.
        if (!TextUtils.equals(bookId, mBookId)) {
            ChapterBean.BookInfoBean bookInfoBean = DiskLruCacheUtils.get(bookId + "simple", ChapterBean.BookInfoBean.class);
            if (bookInfoBean != null) {
                mAuthorName = bookInfoBean.author_name;
            }
        }
        mBookId = bookId;
        mChapterIndex = chapterIndex;

        initTheme();

        // A null chapter record hides the page, so a chapter with no stored info gets no page
        // between chapters.
        SimpleChapterBean simpleChapterBean = SettingManager.getInstance().getSimpleChapterInfo(mBookId, chapterIndex);
        if (simpleChapterBean != null) {
            DisplayUtils.visible(AdBetweenChaptersLayout.this);
            boolean canShowVipTip = false;
            // The paid notice shows once per book: price above zero and the book not yet flagged
            // by setFirstVipShow. processVipTipShow sets that flag, so later paid chapters of the
            // book take the ad path.
            if (simpleChapterBean.price > 0 && !SettingManager.getInstance().isFirstVipShow(mBookId)) {
                canShowVipTip = true;
            }
            if (canShowVipTip) {
                processVipTipShow(simpleChapterBean.title);
            } else {
                // On the first ad-path refresh after construction or resetIsFirst, the page is
                // hidden and no ad is requested.
                if (mIsFirst) {
                    mIsFirst = false;
                    DisplayUtils.gone(AdBetweenChaptersLayout.this);
                    return;
                }
                DisplayUtils.visible(mAdTipContainer);
                DisplayUtils.gone(mVipTipLayout);
                mBookTitle.setText(simpleChapterBean.book_title);
                mAuthor.setText("作者:" + mAuthorName);
                mNextChapterName.setText("下一章:" + simpleChapterBean.title);

                refreshAd(positionId);
            }
        } else {
            DisplayUtils.gone(AdBetweenChaptersLayout.this);
        }
    }

    /**
     * Night mode sets the night background and light grey title and chapter text. Otherwise the
     * stored reading theme is applied to this view and the text is black. The author text color is
     * left as is.
     */
    public void initTheme() {
        if (SettingManager.getInstance().isNight()) {
            setBackgroundResource(R.drawable.theme_night_bg);
            if (mBookTitle != null) {
                mBookTitle.setTextColor(0xFFCCCCCC);
                mNextChapterName.setTextColor(0xFFCCCCCC);
            }
        } else {
            ThemeManager.setReaderTheme(SettingManager.getInstance().getReadTheme(), this);
            if (mBookTitle != null) {
                mBookTitle.setTextColor(0xFF000000);
                mNextChapterName.setTextColor(0xFF000000);
            }
        }
    }

    /**
     * Null until the first paid-chapter notice inflates the vip_stub, then reused for the view's
     * lifetime.
     */
    View mVipTipLayout;

    // 显示需要付费的接口
    private void processVipTipShow(String chapterTitle) {
        DisplayUtils.gone(mAdTipContainer);
        // Flags the book right away so this notice is not chosen again for it.
        SettingManager.getInstance().setFirstVipShow(mBookId, true);
        // A ViewStub removes itself when inflated, so findViewById returns null afterwards.
        // Theming and the button listener are set only on the first call for this view.
        ViewStub viewStub = findViewById(R.id.vip_stub);
        if (viewStub != null) {
            mVipTipLayout = viewStub.inflate();
            if (SettingManager.getInstance().isNight()) {
                mVipTipLayout.setBackgroundResource(R.drawable.theme_night_bg);
            } else {
                ThemeManager.setReaderTheme(SettingManager.getInstance().getReadTheme(), mVipTipLayout);
            }
            TextView chapterTitleTv = mVipTipLayout.findViewById(R.id.chapter_title);
            chapterTitleTv.setText(chapterTitle);
            mVipTipLayout.findViewById(R.id.continue_read).setOnClickListener(v -> {
                DisplayUtils.gone(AdBetweenChaptersLayout.this);
                if(ARouter.getInstance().navigation(IMakeMoneyService.class)!=null){
                    ARouter.getInstance().navigation(IMakeMoneyService.class).saveStatisticsInfo();
                }
                if (mAdContainer != null) {
                    AdUtils.destroyAd(mAdContainer);
                    mAdContainer.removeAllViews();
                }
            });

            // Clearing the layout-wide click listener set by refreshAd means taps outside the
            // notice's button do not close the page.
            setOnClickListener(null);
        }
        // The chapter title is set on every call because the stub-setup block runs only once.
        DisplayUtils.visible(mVipTipLayout);
        ((TextView) mVipTipLayout.findViewById(R.id.chapter_title)).setText(chapterTitle);
        setOnClickListener(null);
    }

    /**
     * Requests an ad into mAdContainer with this view as the listener, then lets a tap anywhere on
     * the layout close the page.
     */
    private void refreshAd(int positionId) {

        if (mActivity != null) {
            AdUtils.fetchAdUtil(mActivity, mAdContainer,
                    null, positionId, 3, 0, AdBetweenChaptersLayout.this);
        }

        // Same close sequence as the continue button, so any tap on the page dismisses it and
        // frees the ad.
        setOnClickListener(v -> {
            DisplayUtils.gone(AdBetweenChaptersLayout.this);
            if(ARouter.getInstance().navigation(IMakeMoneyService.class)!=null){
                ARouter.getInstance().navigation(IMakeMoneyService.class).saveStatisticsInfo();
            }
            if (mAdContainer != null) {
                AdUtils.destroyAd(mAdContainer);
                mAdContainer.removeAllViews();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the background drawable and destroys the ad so neither stays referenced after the
        // view leaves the window.
        setBackgroundResource(0);
        if (mAdContainer != null) {
            AdUtils.destroyAd(mAdContainer);
            mAdContainer.removeAllViews();
        }
    }

    /**
     * Makes the next ad-path refresh hide the page again, as after construction.
     */
    public void resetIsFirst() {
        mIsFirst = true;
    }

    /**
     * Ad events are accepted and ignored; the page closes only through the click handlers.
     */
    @Override
    public void onADClosed() {
    }

    @Override
    public void onAdLoadFailed() {
    }

    @Override
    public void onAdLoadSucceeded(View view) {
    }

    @Override
    public void onBackAd(Object objectRsp) {
    }

    @Override
    public void onAdClicked() {
    }
}
