/*
 * Builds the card shown above search results for one book: an ad slot, cover, title, intro,
 * author, label, status, a join-shelf button, and links to the chapter list, the reader and the
 * detail page. refreshByBookInfo() stores the book in mBookInfo, fills the views and fetches an
 * ad. onClick() and handleShelfEvent() both read mBookInfo, so until the first refresh, clicks and
 * shelf events do nothing. The join-shelf button's text and enabled state follow either the book's
 * join_bookcase flag or later shelf events that match its book_id.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.common.fastread.doudou.base.baseui.SwipeBackActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;

import java.util.List;

public class AdSearchResultHeaderLayout extends LinearLayout implements View.OnClickListener {
    protected FrameLayout mAdContainer;
    protected ImageView mCover;
    protected TextView mBookTitle;
    protected TextView mJoinShelf;
    protected FrameLayout mTopContainer;
    protected TextView mBookDesc;
    protected TextView mAuthor;
    protected SuperTextView mBookLabel;
    protected SuperTextView mBookStatus;
    protected View mDivider;
    protected RelativeLayout mRootContainer;
    LinearLayout mBookBottomContainer;
    protected TextView mSearchResultJoinShelf;
    protected TextView mChapterList;
    protected TextView mStartRead;
    protected LinearLayout mBottomContainer;
    protected LinearLayout mBigDivider;
    BookCityPresenter presenter;
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();
    /**
     * Set only by refreshByBookInfo(). Read by every click branch and by handleShelfEvent() to
     * match book ids.
     */
    private BookInfo mBookInfo;

    public AdSearchResultHeaderLayout(Context context) {
        super(context);
        init();
    }

    public AdSearchResultHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSearchResultHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The presenter is built before inflation, so it exists whatever the layout contains. The
     * plain divider starts hidden and no shown method makes it visible again.
     */
    private void init() {
        presenter = new BookCityPresenter(lifeCyclerSubject);
        setOrientation(LinearLayout.VERTICAL);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_search_result_header_layout, this);
        initView(root);
        mDivider.setVisibility(View.GONE);
    }

    /**
     * Toggles the book card, the bottom action row and the large divider together. isShowing()
     * checks only the card.
     */
    public void hideOrShow(boolean isHide) {
        if (isHide) {
            DisplayUtils.gone(mRootContainer, mBottomContainer, mBigDivider);
        } else {
            DisplayUtils.visible(mRootContainer, mBottomContainer, mBigDivider);
        }
    }

    /**
     * onDetachedFromWindow() here only emits the destroy code, so this method is the only shown
     * place that releases the ad.
     */
    public void recycle() {
        AdUtils.destroyAd(mAdContainer);
    }

    /**
     * A null book is ignored and the previous content stays on screen. Otherwise the whole header
     * is made visible and a new ad is fetched on every call, for example on each new search
     * result.
     */
    public void refreshByBookInfo(BookInfo bookInfo) {
        if (bookInfo == null) {
            return;
        }
        mBookInfo = bookInfo;
        setVisibility(View.VISIBLE);
        hideOrShow(false);
        GlideImageLoader.load(bookInfo.cover_url, mCover);
        mBookTitle.setText(bookInfo.book_title);
        mBookDesc.setText(bookInfo.book_intro);
        mAuthor.setText(bookInfo.author_name);
        mBookLabel.setText(BookUtils.getBookLabel(bookInfo));
        mBookStatus.setText(BookUtils.getBookStatus(bookInfo));
        DisplayUtils.visible(mAuthor, mBookLabel, mBookStatus, mBookBottomContainer);
        BookUtils.setStatusBg(mBookStatus, bookInfo);
        // Only the exact string "0" gives an enabled button with the join label. Any other value,
        // null included, gives a disabled button with the already-joined label.
        if ("0".equals(mBookInfo.join_bookcase)) {
            mJoinShelf.setText("\u52a0\u5165\u4e66\u67b6");
            mJoinShelf.setEnabled(true);
        } else {
            mJoinShelf.setText("\u5df2\u52a0\u5165\u4e66\u67b6");
            mJoinShelf.setEnabled(false);
        }
        // The hosting context must be an Activity because of this cast.
        AdUtils.fetchAdUtil((Activity) getContext(), mAdContainer, null, ADConfigBean.POSITION_SEARCH_TOP, 1, 0, null);
    }


    /**
     * Keeps the join button in sync with shelf changes made elsewhere. Code 9 carries one
     * BookInfo: when its id matches, the button is disabled and a toast appears. Code 11 carries a
     * list of book ids: any match re-enables the button. All other codes are ignored.
     */
    public void handleShelfEvent(ShelfEvent event) {
        switch (event.code) {
            case 9:
                BookInfo bookInfo = (BookInfo) event.obj;
                if (mBookInfo != null && TextUtils.equals(bookInfo.book_id, mBookInfo.book_id)) {
                    mJoinShelf.setText("\u5df2\u52a0\u5165\u4e66\u67b6");
                    mJoinShelf.setEnabled(false);
                    ToastUtil.showStaticMessage("\u52a0\u5165\u4e66\u67b6\u6210\u529f");
                }
                break;
            case 11:
                @SuppressWarnings("unchecked")
                List<String> deletedList = (List<String>) event.obj;
                // The loop does not stop at a match; later ids are still compared, with no further
                // effect.
                for (String bookId : deletedList) {
                    if (mBookInfo != null && TextUtils.equals(bookId, mBookInfo.book_id)) {
                        mJoinShelf.setText("\u52a0\u5165\u4e66\u67b6");
                        mJoinShelf.setEnabled(true);
                    }
                }
                break;
        }
    }

    /**
     * True only when the book card itself is visible; the ad slot's state plays no part.
     */
    public boolean isShowing() {
        return mRootContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }

    /**
     * mJoinShelf is assigned twice, and the second lookup wins. It ends up bound to
     * search_result_join_shelf, the same view whose taps call joinBookShelf() in onClick(), so
     * refresh and shelf events restyle the button the user taps.
     */
    private void initView(View view) {
        mAdContainer = view.findViewById(R.id.ad_container);
        mCover = view.findViewById(R.id.cover);
        mAdContainer = view.findViewById(R.id.ad_container);
        mBookTitle = view.findViewById(R.id.book_title);
        mJoinShelf = view.findViewById(R.id.join_shelf);
        mTopContainer = view.findViewById(R.id.top_container);
        mBookDesc = view.findViewById(R.id.book_desc);
        mAuthor = view.findViewById(R.id.author);
        mBookLabel = view.findViewById(R.id.book_label);
        mBookStatus = view.findViewById(R.id.book_status);
        mDivider = view.findViewById(R.id.divider);
        mRootContainer = view.findViewById(R.id.root_container);
        mJoinShelf = view.findViewById(R.id.search_result_join_shelf);
        mChapterList = view.findViewById(R.id.chapter_list);
        mStartRead = view.findViewById(R.id.start_read);
        mBottomContainer = view.findViewById(R.id.search_bottom_container);
        mBigDivider = view.findViewById(R.id.big_divider);
        mBookBottomContainer = view.findViewById(R.id.bottom_container);
        // Registers this class as the click listener for four views; onClick() tells them apart by
        // id.
        DisplayUtils.setOnClickListener(this, view,
                new int[]{R.id.search_result_join_shelf, R.id.chapter_list, R.id.start_read, R.id.root_container});
    }

    /**
     * Each branch needs a stored book and returns quietly without one. Join calls the
     * BookPresenter and changes no view itself, so the button changes only through
     * refreshByBookInfo() or handleShelfEvent(). The chapter-list and detail routes pass book_id
     * as an extra, and the reader starts with a ReaderInputParams that sets only book_id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_result_join_shelf) {
            if (mBookInfo == null) {
                return;
            }
            // Tied to lifeCyclerSubject, so it receives the destroy code emitted on detach.
            BookPresenter bookPresenter = new BookPresenter(lifeCyclerSubject);
            bookPresenter.joinBookShelf(mBookInfo.book_id);
        } else if (id == R.id.chapter_list) {
            if (mBookInfo == null) {
                return;
            }
            ARouterUtils.toActivity("/book/chapter_list", "book_id", mBookInfo.book_id);
        } else if (id == R.id.start_read) {
            if (mBookInfo == null) {
                return;
            }
            ReaderInputParams readerInputParams = new ReaderInputParams();
            readerInputParams.book_id = mBookInfo.book_id;
            ReaderJumpConfig.startReaderActivity(getContext(), readerInputParams);
        } else if (id == R.id.root_container) {
            if (mBookInfo != null) {
                ARouterUtils.toActivity("/book/detail", "book_id", mBookInfo.book_id);
            }
        }
    }
}
