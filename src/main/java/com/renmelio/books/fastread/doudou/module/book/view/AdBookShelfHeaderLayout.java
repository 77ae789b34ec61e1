/*
 * A vertical bookshelf header that inflates one layout and fills four horizontal lists (gift
 * items, two rows of recommended books, recent reads) plus a single top-book card. Every
 * constructor calls init, which binds views through initView and then wires adapters, "more"
 * footers and pull-to-open handlers that route to other screens. refresh(ShelfTopData) copies each
 * server list into the adapter-backed lists, splits recommended books into rows of six, and
 * requests up to three ads that BaseAdListenerImplGoodBook inserts at fixed offsets in the first
 * row, tracked by the adResult flags. setTopBookInfo binds the top card lazily on its first call
 * and forwards taps to mTopListener when one is set.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookShelfGoodBookAdapter;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookShelfGoodPresentAdapter;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookShelfRecentReadAdapter;
import com.renmelio.books.fastread.doudou.module.book.bean.RecentBookInfo;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfGoodBook;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfGoodPresent;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfTopData;
import com.renmelio.books.fastread.doudou.module.bookcity.listener.BookcaseTopListener;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.CYStickyNavLayouts;

import java.util.ArrayList;
import java.util.List;

public class AdBookShelfHeaderLayout extends LinearLayout {

    RelativeLayout mGoodPresentLayout;
    RelativeLayout mGoodBookLayout;
    RecyclerView mRecyclerGoodBook;
    RecyclerView mRecyclerGoodPresent;
    RelativeLayout mRecentReadLayout;
    LinearLayout mNoRecentReadLayout;
    RecyclerView mRecyclerRecentRead;
    Context mContext;
    RecyclerView mRecyclerGoodBook1;
    CYStickyNavLayouts mRefreshRelativeLayout4;
    /**
     * The adapters are built in init on these same list objects, so refresh and refreshRecentRead
     * change them in place with clear and addAll and then notify, rather than assigning new lists.
     */
    List<ShelfGoodPresent> mGoodPresentInfos = new ArrayList<>();
    List<ShelfGoodBook> mGoodBookInfos = new ArrayList<>();
    List<RecentBookInfo> mRecentBookInfos = new ArrayList<>();

    /**
     * Backs the second recommended-book row, which holds the books after the sixth.
     */
    List<ShelfGoodBook> mGoodBookInfos1 = new ArrayList<>();

    /**
     * Since inflate is called with this as root and attached, it returns this layout itself, so
     * lookups on ContentView search this view's own children.
     */
    private View ContentView;

    //第一部分top书
    RelativeLayout mFirstRootContainer;
    TextView mFirstBookTitle;
    TextView mFirstBookDesc;
    TextView mFirstAuthor;
    TextView mFirstBookLabel;
    SuperTextView mFirstBookStatus;
    ImageView mFirstBookCover;
    TextView mFirstDownloadCount;
    LinearLayout mFirstBottomContainer;
    /**
     * Last non-null book given to setTopBookInfo; the card's click handler reads it at tap time,
     * so the listener gets the current book.
     */
    BookInfo mTopBookInfo;

    BookcaseTopListener mTopListener;

    /**
     * Each flag records whether the ad for that position has been inserted into the first row
     * since the last refresh; they drive both the insert offsets and the
     * replace-instead-of-duplicate step.
     */
    private boolean adResult1 = false;
    private boolean adResult2 = false;
    private boolean adResult3 = false;
    BookShelfGoodBookAdapter mGoodBookAdapter;
    BookShelfGoodBookAdapter mGoodBookAdapter1;
    BookShelfGoodPresentAdapter mGoodPresentAdapter;
    BookShelfRecentReadAdapter mRecentReadAdapter;

    /**
     * May be called before or after setTopBookInfo, because the card's lambdas read mTopListener
     * when tapped, not when created.
     */
    public void setTopListener(BookcaseTopListener topListener) {
        this.mTopListener = topListener;
    }

    public AdBookShelfHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AdBookShelfHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdBookShelfHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * initView must run before the adapter setup, since RecyclerViewHelper and the handler on
     * mRefreshRelativeLayout4 at the end need the bound views, which would otherwise still be
     * null.
     */
    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        ContentView = LayoutInflater.from(getContext()).inflate(R.layout.shelf_recent_read_layout, this);
        initView(ContentView);

        mGoodPresentAdapter = new BookShelfGoodPresentAdapter(mContext, mGoodPresentInfos);
        RecyclerViewHelper.initRecyclerViewH(mContext, mRecyclerGoodPresent, mGoodPresentAdapter);

        // The gift section's container hides its "more" text; pulling it past the end opens the
        // home page on tab index 3 after logging a statistic.
        CYStickyNavLayouts refreshRelativeLayout1 = ContentView.findViewById(R.id.base_refresh1);
        refreshRelativeLayout1.hideMoreText();
        refreshRelativeLayout1.setOnStartActivity(() -> {
            AdPresenter.pvuvStatics(R.string.TOPFUNCTION_FXGENGDUO);
            ARouterUtils.toActivity("/home/page", "tab_index", String.valueOf(3));
        });

        mGoodBookAdapter = new BookShelfGoodBookAdapter(mContext, mGoodBookInfos);
        RecyclerViewHelper.initRecyclerViewH(mContext, mRecyclerGoodBook, mGoodBookAdapter);
        CYStickyNavLayouts refreshRelativeLayout2 = ContentView.findViewById(R.id.base_refresh2);
        // Each section inflates its own footer from layout_more, because one View can have only
        // one parent; attachToRoot is false so the adapter, not this layout, places it.
        View moreView = LayoutInflater.from(context).inflate(R.layout.layout_more, this, false);
        mGoodBookAdapter.addFooterViewWrapContent(moreView);
        moreView.setOnClickListener(view -> {
            ARouterUtils.toActivity("/home/page", "tab_index", String.valueOf(1));
            AdPresenter.pvuvStatics(R.string.HSTUIJIAN_CKGENGDUO);
        });
        // Pulling the first recommended row past its end does the same as tapping its footer: home
        // page tab 1 plus the same statistic.
        refreshRelativeLayout2.setOnStartActivity(() -> {
            ARouterUtils.toActivity("/home/page", "tab_index", String.valueOf(1));
            Log.i("test", "onNegtiveRefres2");
            AdPresenter.pvuvStatics(R.string.HSTUIJIAN_CKGENGDUO);
        });

        mRecentReadAdapter = new BookShelfRecentReadAdapter(mContext, mRecentBookInfos);
        RecyclerViewHelper.initRecyclerViewH(mContext, mRecyclerRecentRead, mRecentReadAdapter);
        CYStickyNavLayouts refreshRelativeLayout3 = ContentView.findViewById(R.id.base_refresh3);
        View readMoreView = LayoutInflater.from(context).inflate(R.layout.layout_more, this, false);
        mRecentReadAdapter.addFooterViewWrapContent(readMoreView);
        readMoreView.setOnClickListener(view -> {
            ARouterUtils.toActivity("/book/recent_read");
        });
        // Recent-read footer and pull both open the recent-read screen and log nothing.
        refreshRelativeLayout3.setOnStartActivity(() -> {
            Log.i("test", "onNegtiveRefres3");
            ARouterUtils.toActivity("/book/recent_read");
        });

        // The second recommended row gets its own adapter and footer but logs a separate statistic
        // key from the first row.
        mGoodBookAdapter1 = new BookShelfGoodBookAdapter(mContext, mGoodBookInfos1);
        RecyclerViewHelper.initRecyclerViewH(mContext, mRecyclerGoodBook1, mGoodBookAdapter1);
        View moreView1 = LayoutInflater.from(context).inflate(R.layout.layout_more, this, false);
        mGoodBookAdapter1.addFooterViewWrapContent(moreView1);
        moreView1.setOnClickListener(view -> {
            ARouterUtils.toActivity("/home/page", "tab_index", String.valueOf(1));
            AdPresenter.pvuvStatics(R.string.HSTUIJIAN_CKGENGDUO2);
        });
        mRefreshRelativeLayout4.setOnStartActivity(() -> {
            ARouterUtils.toActivity("/home/page", "tab_index", String.valueOf(1));
            AdPresenter.pvuvStatics(R.string.HSTUIJIAN_CKGENGDUO2);
        });
    }

    /**
     * Binds the top-book card; pass null to hide it while keeping the last shown book in
     * mTopBookInfo.
     */
    @SuppressLint("SetTextI18n")
    public void setTopBookInfo(BookInfo bookInfo) {

        // Child lookups and listeners are set up only once, on the first call, so later calls just
        // rebind text and images.
        if(mFirstRootContainer == null) {
            mFirstRootContainer = ContentView.findViewById(R.id.root_container);
            mFirstBookTitle = mFirstRootContainer.findViewById(R.id.book_title);
            mFirstBookDesc = mFirstRootContainer.findViewById(R.id.book_desc);
            mFirstAuthor = mFirstRootContainer.findViewById(R.id.author);
            mFirstBookLabel = mFirstRootContainer.findViewById(R.id.book_label);
            mFirstBookStatus = mFirstRootContainer.findViewById(R.id.book_status);
            mFirstBookCover = mFirstRootContainer.findViewById(R.id.cover);
            mFirstDownloadCount = mFirstRootContainer.findViewById(R.id.download_chapter_count);
            mFirstBottomContainer = mFirstRootContainer.findViewById(R.id.bottom_container);
            mFirstRootContainer.setOnClickListener(v -> {
                if(mTopListener != null) {
                    mTopListener.setOnClickListener(mTopBookInfo);
                }
            });
            // Returning true consumes the long press, so the click listener does not also fire
            // when the finger lifts.
            mFirstRootContainer.setOnLongClickListener(v -> {
                if(mTopListener != null) {
                    mTopListener.setOnLongClickListener();
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire when the finger lifts.
                return true;
            });
        }
        // The card is hidden both for null and for a book whose id equals BookInfo.SHELF_ADD_ID;
        // in the second case the fields below are still filled, just not shown.
        mFirstRootContainer.setVisibility(bookInfo != null && !BookInfo.SHELF_ADD_ID.equals(bookInfo.book_id) ? VISIBLE : GONE);

        if (bookInfo != null) {
            mTopBookInfo = bookInfo;

            mFirstBookTitle.setText(mTopBookInfo.book_title);
            mFirstBookDesc.setText(mTopBookInfo.book_intro);
            mFirstAuthor.setText(mTopBookInfo.author_name);
            mFirstBookLabel.setText(BookUtils.getBookLabel(mTopBookInfo));
            BookUtils.setStatusBg(mFirstBookStatus, mTopBookInfo);
            GlideImageLoader.load(mTopBookInfo.cover_url, mFirstBookCover);

            // Downloaded chapter count is read per book id from MMKVUserManager; zero hides the
            // label.
            int downloadCount = MMKVUserManager.getInstance().getBookDownloadChapterCount(mTopBookInfo.book_id);
            if (downloadCount == 0) {
                DisplayUtils.gone(mFirstDownloadCount);
            } else {
                DisplayUtils.visible(mFirstDownloadCount);
                // chapter_count is compared as a string: with 12 downloaded and chapter_count "12"
                // the label reads "已下载" alone, while chapter_count "30" gives "已下载12章".
                mFirstDownloadCount.setText("已下载" + (TextUtils.equals(String.valueOf(downloadCount),mTopBookInfo.chapter_count) ? "" : (downloadCount + "章")));
            }
        }
    }

    /**
     * Rebinds the recent-read list without changing its contents, for callers that changed the
     * underlying items elsewhere.
     */
    public void refreshRecentRead() {
        mRecentReadAdapter.notifyDataSetChanged();
    }

    public void refresh(ShelfTopData top) {
        // A null payload leaves every section exactly as it was.
        if (top == null) return;

        // An empty gift list only hides the section; the old items stay in mGoodPresentInfos until
        // a non-empty list replaces them.
        if (Utils.isEmptyList(top.haoli_xiangsong)) {
            mGoodPresentLayout.setVisibility(GONE);
        } else {
            mGoodPresentInfos.clear();
            mGoodPresentInfos.addAll(top.haoli_xiangsong);
            mGoodPresentAdapter.notifyDataSetChanged();
            mGoodPresentLayout.setVisibility(VISIBLE);
        }

        if (Utils.isEmptyList(top.bianji_haoshu)) {
            mGoodBookLayout.setVisibility(GONE);
            mRefreshRelativeLayout4.setVisibility(GONE);
        } else {
            mGoodBookInfos.clear();
            mGoodBookInfos1.clear();

            // first_row and second_row are reused scratch lists, so they are cleared before each
            // split.
            first_row.clear();
            second_row.clear();
            int size = top.bianji_haoshu.size();
            // Each book's position is set to its index in the full server list before splitting;
            // with 9 books, indexes 0–5 go to the first row and 6–8 to the second.
            for (int j = 0; j < size; j++) {
                top.bianji_haoshu.get(j).position = j;
                if (j < 6) {
                    first_row.add(top.bianji_haoshu.get(j));
                } else {
                    second_row.add(top.bianji_haoshu.get(j));
                }
            }
            mGoodBookInfos.addAll(first_row);
            mGoodBookAdapter.notifyDataSetChanged();
            mGoodBookLayout.setVisibility(VISIBLE);

            // The second row is shown only when there were more than six books; otherwise its
            // container is hidden and its old items are left untouched.
            if (!Utils.isEmptyList(second_row)) {
                mGoodBookInfos1.addAll(second_row);
                mGoodBookAdapter1.notifyDataSetChanged();
                mRefreshRelativeLayout4.setVisibility(VISIBLE);
            } else {
                mRefreshRelativeLayout4.setVisibility(GONE);
            }

            // The first row was just rebuilt without ads, so the flags are reset; a stale true
            // would make the listener remove a real book and shift offsets wrongly.
            adResult1 = false;
            adResult2 = false;
            adResult3 = false;
            // The context is cast to Activity, so this view must be created from an Activity
            // context when recommended books are present. Ad 1 is always requested; ad 2 needs
            // more than one book and ad 3 more than three, e.g. 3 books request ads 1 and 2.
            AdUtils.fetchAdUtil((Activity) mContext, null, null, ADConfigBean.POSITION_BIANJIHAOSHU_SJ_1, 2, R.layout.item_shelf_good_book_layout, new BaseAdListenerImplGoodBook(ADConfigBean.POSITION_BIANJIHAOSHU_SJ_1));

            if (size > 1) {
                AdUtils.fetchAdUtil((Activity) mContext, null, null, ADConfigBean.POSITION_BIANJIHAOSHU_SJ_2, 2, R.layout.item_shelf_good_book_layout, new BaseAdListenerImplGoodBook(ADConfigBean.POSITION_BIANJIHAOSHU_SJ_2));
            }
            if (size > 3) {
                AdUtils.fetchAdUtil((Activity) mContext, null, null, ADConfigBean.POSITION_BIANJIHAOSHU_SJ_3, 2, R.layout.item_shelf_good_book_layout, new BaseAdListenerImplGoodBook(ADConfigBean.POSITION_BIANJIHAOSHU_SJ_3));
            }
        }


        if (Utils.isEmptyList(top.zuijin_yuedu)) {
            mRecentReadLayout.setVisibility(GONE);
            mNoRecentReadLayout.setVisibility(VISIBLE);
        } else {
            mRecentBookInfos.clear();
            mRecentBookInfos.addAll(top.zuijin_yuedu);
            mRecentReadAdapter.notifyDataSetChanged();
            mRecentReadLayout.setVisibility(VISIBLE);
            mNoRecentReadLayout.setVisibility(GONE);
        }
    }

    /**
     * Declared after the methods but, as instance field initializers, they are created before init
     * runs in the constructor body.
     */
    List<ShelfGoodBook> first_row = new ArrayList<>();
    List<ShelfGoodBook> second_row = new ArrayList<>();

    /**
     * One instance per ad position; positionId selects which slot in the first recommended row the
     * loaded ad fills.
     */
    class BaseAdListenerImplGoodBook implements BaseAdListener {
        int positionId;

        BaseAdListenerImplGoodBook(int positionId) {
            this.positionId = positionId;
        }

        @Override
        public void onAdLoadSucceeded(View adView) {
            // A null adView is only logged; it is still wrapped and inserted as an item.
            if (adView == null) {
                Log.i("test", "adView = null");
            }
            ShelfGoodBook goodBook = new ShelfGoodBook();
            goodBook.adView = adView;
            // Base slots are 0, 2 and 4 in the plain book list, and each earlier ad already
            // inserted shifts a slot right by one: with ads 1 and 2 in place, ad 3 goes to 4 + 1 +
            // 1 = 6.
            switch (positionId) {
                case ADConfigBean.POSITION_BIANJIHAOSHU_SJ_1:
                    // If this position's ad was already inserted since the last refresh, the old
                    // one is removed first, so each position holds at most one ad.
                    if (adResult1) {
                        mGoodBookAdapter.removeItem(0);
                    }
                    mGoodBookAdapter.addItem(goodBook, 0);
                    // Scrolls the first row back to its start so a newly inserted leading ad is in
                    // view.
                    mRecyclerGoodBook.scrollToPosition(0);
                    adResult1 = true;
                    break;
                case ADConfigBean.POSITION_BIANJIHAOSHU_SJ_2:
                    //前面已插入广告时，插入位置后移
                    int index1 = 2;
                    if (adResult1) {
                        index1 = 3;
                    }
                    if (adResult2) {
                        mGoodBookAdapter.removeItem(index1);
                    }
                    mGoodBookAdapter.addItem(goodBook, index1);
                    adResult2 = true;
                    break;
                case ADConfigBean.POSITION_BIANJIHAOSHU_SJ_3:
                    int index2 = 4;
                    if (adResult1) {
                        index2 = 5;
                    }
                    if (adResult2) {
                        index2 = index2 + 1;
                    }
                    if (adResult3) {
                        mGoodBookAdapter.removeItem(index2);
                    }
                    mGoodBookAdapter.addItem(goodBook, index2);
                    adResult3 = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onADClosed() {
        }

        @Override
        public void onBackAd(Object o) {
        }

        /**
         * A failed load leaves its flag false, so later ads do not count it when computing their
         * offsets.
         */
        @Override
        public void onAdLoadFailed() {
        }

        @Override
        public void onAdClicked() {
        }
    }

    /**
     * Same recent-read handling as in refresh, plus a scroll back to the first item; an empty or
     * null list shows the placeholder layout instead.
     */
    public void refreshRecentRead(List<RecentBookInfo> recentBookInfos) {
        if (Utils.isEmptyList(recentBookInfos)) {
            mRecentReadLayout.setVisibility(GONE);
            mNoRecentReadLayout.setVisibility(VISIBLE);
        } else {
            mRecentBookInfos.clear();
            mRecentBookInfos.addAll(recentBookInfos);
            mRecentReadAdapter.notifyDataSetChanged();
            mRecentReadLayout.setVisibility(VISIBLE);
            mNoRecentReadLayout.setVisibility(GONE);
            mRecyclerRecentRead.scrollToPosition(0);
        }
    }

    /**
     * Binds the sections that init and refresh need; every id here must exist in
     * shelf_recent_read_layout, since the results are used without null checks.
     */
    private void initView(View contentView) {
        mGoodBookLayout = contentView.findViewById(R.id.good_book_layout);
        mRecyclerGoodBook = contentView.findViewById(R.id.recycler_good_book);
        mRecyclerGoodPresent = contentView.findViewById(R.id.recycler_good_present);
        mGoodPresentLayout = contentView.findViewById(R.id.good_present_layout);
        mRecyclerRecentRead = contentView.findViewById(R.id.recycler_recent_read);
        mRecentReadLayout = contentView.findViewById(R.id.recent_read_layout);
        mNoRecentReadLayout = contentView.findViewById(R.id.no_recent_read_layout);
        mRecyclerGoodBook1 = contentView.findViewById(R.id.recycler_good_book1);
        mRefreshRelativeLayout4 = contentView.findViewById(R.id.base_refresh4);
    }
}
