/*
 * Shows one book list. It reads a title and a list id from the launching intent, then requests
 * that set once through BookCityPresenter. A response fills a header row with a description and a
 * cover image and appends the set's books to the list the adapter was built over. A failure sets
 * the empty layout's status instead. Tapping a row routes to the book detail screen with that
 * book's id, and closing the screen calls Utils.jumpToHomeIfNeed first.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.SelectedBottomAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.BookSet;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.BookSetRequestParams;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书单详情列表
 */
@Route(path = "/book/book_menu_detail")
public class BookMenuListActivity extends BaseActivity {

    /**
     * Both come from the intent extras named below and are null when the launcher left them out;
     * mMenuId becomes the request id.
     */
    private String mTitle, mMenuId;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ID = "id";

    RecyclerView mRecylerView;
    EmptyLayout mEmptyLayout;
    TwinklingRefreshLayout mSwipeRefresh;

    /**
     * The same list object is handed to the adapter in init. Response rows are appended here and
     * then notifyDataSetChanged is called, and the click handler indexes into this list.
     */
    private List<BookInfo> mBookInfos = new ArrayList<>();

    private BookCityPresenter mPresenter;
    private RoundedImageView mRoundedImageView;
    private TextView mDesc;
    private SelectedBottomAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_refresh_rv);
        // Must run before setTitle and init, which read mTitle and mMenuId.
        parseIntent();
        setTitle(mTitle);
        init();
    }

    private void init() {
        mRecylerView = findViewById(R.id.recyler_view);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        mPresenter = new BookCityPresenter(lifeCyclerSubject);
        // No refresh listener is registered on this layout, so the book set is requested only
        // once, from init.
        mSwipeRefresh.setPureScrollModeOn();
        mAdapter = new SelectedBottomAdapter(this, mBookInfos);
        View view = LayoutInflater.from(this).inflate(R.layout.item_header_book_menu_layout, null);
        mDesc = view.findViewById(R.id.desc);
        mRoundedImageView = view.findViewById(R.id.cover);
        // The header comes before the book rows, so the click handler below subtracts the header
        // count from each row position.
        mAdapter.addHeaderView(view);
        mAdapter.addFooterView(BookCityUtils.addEmptyFooter(this, 0, 0));
        RecyclerViewHelper.initRecyclerViewV(this, mRecylerView, mAdapter);
        BookSetRequestParams params = new BookSetRequestParams();
        params.id = mMenuId;
        mPresenter.getBookSet(params, new INetCommCallback<BookSet>() {
            @Override
            public void onResponse(BookSet data) {
                if (mEmptyLayout != null) {
                    mEmptyLayout.hide();
                }
                mDesc.setText(data.title_desc);
                GlideImageLoader.load(data.title_big_img, mRoundedImageView, GlideImageLoader.getEmptyConfig());
                // Appends rather than replaces; the set is requested only once, so the list starts
                // empty.
                mBookInfos.addAll(data.book_ids);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {
                showEmptyByCode(code);
            }

            public void showEmptyByCode(int code) {
                // CODE_NO_DATA maps to status 3; any other error code maps to 2.
                int emptyStatus = 2;
                if (code == BaseObserver.CODE_NO_DATA) {
                    emptyStatus = 3;
                }
                if (mEmptyLayout != null) {
                    mEmptyLayout.setEmptyStatus(emptyStatus);
                }
            }
        });

        mAdapter.setOnItemClickListener((view1, pos) -> {
            // pos counts the header row; with one header, tapping position 1 opens the book at
            // index 0.
            final int index = pos - mAdapter.getHeaderViewsCount();
            ARouterUtils.toActivity("/book/detail", "book_id", mBookInfos.get(index).book_id);
        });
    }


    private void parseIntent() {
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mMenuId = getIntent().getStringExtra(EXTRA_ID);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void finish() {
        // Runs before super.finish, on each call to finish.
        Utils.jumpToHomeIfNeed();
        super.finish();
    }
}
