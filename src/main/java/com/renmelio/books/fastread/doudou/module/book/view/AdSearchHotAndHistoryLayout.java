/*
 * Builds the search landing panel: a top ad slot, a two-column grid of hot search terms loaded
 * from the network, and a tag list of recent searches kept in the disk cache under a per-user key.
 * refresh() requests the hot terms, and calls processHistoryShow() whether the request succeeds or
 * fails, so the history always appears after the hot section is settled. handleSearchHistory() and
 * onViewClicked() edit the shared mHistoryList, write it back to the cache and redraw the tags.
 * Taps on either section go to the same IItemClickCallback with the tapped text. On detach the ad
 * is destroyed and a destroy code is emitted on lifeCyclerSubject, which each presenter made in
 * refresh() receives.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.dl7.recycler.divider.GridDivider;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.google.gson.reflect.TypeToken;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.SelectedRequestParams;
import com.renmelio.common.fastread.doudou.base.baseui.SwipeBackActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.taglayout.TagLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdSearchHotAndHistoryLayout extends LinearLayout {
    FrameLayout mAdContainer;
    View mTopDivider;
    RecyclerView mHotSearch;
    View mBottomDivider;
    /**
     * Shared by the hot and history sections: processHistoryShow() hides it whenever the history
     * is empty, even if the hot grid is showing.
     */
    View mDivider;
    TextView mSearchLabel;
    TagLayout mTagContainer;
    ImageView mSearchHistoryDel;
    /**
     * Newest search first. handleSearchHistory() keeps it free of duplicates and at most five
     * long. processHistoryShow() replaces it with the cached list when that list is non-empty.
     */
    private List<String> mHistoryList = new ArrayList<>();
    /**
     * The key is computed once in init(), so the history belongs to whichever user id was current
     * when the view was built.
     */
    private String mHistoryKey;
    IItemClickCallback mCallback;
    IHotSearchKeyCallback mIHotSearchKeyCallback;
    /**
     * Handed to every BookCityPresenter made here; onDetachedFromWindow() pushes ACTION_DESTORY
     * into it.
     */
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();

    public AdSearchHotAndHistoryLayout(Context context) {
        super(context);
        init();
    }

    public AdSearchHotAndHistoryLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSearchHotAndHistoryLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCallback(IItemClickCallback callback) {
        mCallback = callback;
    }

    public void setHotSearchCallback(IHotSearchKeyCallback iHotSearchKeyCallback) {
        mIHotSearchKeyCallback = iHotSearchKeyCallback;
    }

    /**
     * The view must be hosted by an Activity context, because the ad fetch casts getContext() to
     * Activity. Passing this as the parent to inflate() attaches the layout's children directly
     * under this LinearLayout.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_search_hot_and_history, this);
        initView(root);
        mHotSearch.addItemDecoration(new GridDivider(1, 1, 2));
        // The user id and the suffix are simply joined, so different ids give different cache
        // entries.
        mHistoryKey = UserUtils.getUserId() + "search_history";
        mHotSearch.setHasFixedSize(true);
        mHotSearch.setNestedScrollingEnabled(false);
        // The ad is requested only once, at construction; refresh() does not fetch it again.
        AdUtils.fetchAdUtil((Activity) getContext(), mAdContainer, null, ADConfigBean.POSITION_SEARCH_TOP, 1, 0, null);
    }

    /**
     * Each call builds a new presenter and asks for page 1 with six hot terms; the grid gets a new
     * adapter only on a non-empty response.
     */
    public void refresh() {
        BookCityPresenter presenter = new BookCityPresenter(lifeCyclerSubject);
        SelectedRequestParams params = new SelectedRequestParams();
        params.type_name = "search_remenbiaoqian";
        params.page = 1;
        params.num = 6;
        presenter.getHotSearch(params, new INetCommCallback<SelectedBean>() {
            @Override
            public void onResponse(SelectedBean bean) {
                if (bean != null && !Utils.isEmptyList(bean.list)) {
                    // The list is trimmed on the client as well; for example, a response of 9
                    // items is cut to the first 6.
                    if (bean.list.size() > 6) {
                        bean.list = bean.list.subList(0, 6);
                    }
                    // The first term's title is passed to the hot-search-key callback, so
                    // setHotSearchCallback() has to be called before refresh() delivers a result.
                    mIHotSearchKeyCallback.onHotSearchKey(bean.list.get(0).title);
                    DisplayUtils.visible(mTopDivider, mDivider, mHotSearch);
                    HotAdapter adapter = new HotAdapter(getContext(), bean.list);
                    // Sets the grid to two columns, so six terms fill three rows.
                    RecyclerViewHelper.initRecyclerViewG(getContext(), mHotSearch, adapter, 2);
                    adapter.setOnItemClickListener((holder, pos) -> {
                        if (mCallback != null) {
                            // The callback receives the term's title and null.
                            mCallback.onItemClcik(bean.list.get(pos).title, null);
                        }
                    });
                }
                processHistoryShow();
            }

            @Override
            public void onError(int code, String msg) {
                // On failure the hot grid and all three dividers are hidden; the history section
                // below can still show.
                DisplayUtils.gone(mTopDivider, mBottomDivider, mDivider, mHotSearch);
                processHistoryShow();
            }
        });
    }

    /**
     * Reads the cached list through a Gson TypeToken for ArrayList<String>. A missing or empty
     * entry hides the whole history group; otherwise the tags are shown and the loaded list
     * becomes mHistoryList, so later edits build on what was saved. The tag click listener is
     * installed again on every call.
     */
    final void processHistoryShow() {
        mTagContainer.setHorizontalInterval(DisplayUtils.dip2px(getContext(), 14.0F));
        mTagContainer.setVerticalInterval(DisplayUtils.dip2px(getContext(), 12.0F));
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        List<String> list = (List<String>) DiskLruCacheUtils.get(mHistoryKey, type);
        if (Utils.isEmptyList(list)) {
            DisplayUtils.gone(mTagContainer, mSearchLabel, mDivider, mSearchHistoryDel);
        } else {
            DisplayUtils.visible(mTagContainer, mSearchLabel, mDivider, mSearchHistoryDel);
            mTagContainer.setTags(list);
            mHistoryList = list;
        }
        mTagContainer.setTagClickListener((position, text, index) -> {
            if (mCallback != null) {
                mCallback.onItemClcik(text, null);
            }
        });
    }

    /**
     * Moves the keyword to the front, dropping its earlier copy, then caps the list at five. For
     * example, [a,b,c,d,e] plus c gives [c,a,b,d,e]; [a,b,c,d,e] plus f gives [f,a,b,c,d,e], which
     * is trimmed to [f,a,b,c,d]. The keyword must be non-null, because equals() is called on it.
     */
    public void handleSearchHistory(String keyWord) {
        if (mHistoryList == null) {
            mHistoryList = new ArrayList<>();
        }
        for (int i = mHistoryList.size() - 1; i >= 0; i--) {
            if (keyWord.equals(mHistoryList.get(i))) {
                mHistoryList.remove(i);
                // Only one earlier copy can exist, since every add goes through this method, so
                // the loop stops at the first match.
                break;
            }
        }
        mHistoryList.add(0, keyWord);
        if (mHistoryList.size() > 5) {
            mHistoryList = mHistoryList.subList(0, 5);
        }
        // The trimmed list is saved before the tags are redrawn, so the next processHistoryShow()
        // reads the same five entries.
        DiskLruCacheUtils.put(mHistoryKey, mHistoryList);
        DisplayUtils.visible(mTagContainer, mSearchLabel, mDivider, mSearchHistoryDel);
        mTagContainer.setTags(mHistoryList);
    }

    /**
     * Runs when the delete icon is tapped. It empties the list in memory, saves the empty list
     * under the same key and hides the history group.
     */
    public void onViewClicked() {
        mHistoryList.clear();
        DiskLruCacheUtils.put(mHistoryKey, mHistoryList);
        mTagContainer.setTags(mHistoryList);
        DisplayUtils.gone(mTagContainer, mSearchLabel, mDivider, mSearchHistoryDel);
    }

    private void initView(View view) {
        mAdContainer = view.findViewById(R.id.ad_container);
        mTopDivider = view.findViewById(R.id.top_divider);
        mHotSearch = view.findViewById(R.id.hot_search);
        mBottomDivider = view.findViewById(R.id.bottom_divider);
        mDivider = view.findViewById(R.id.divider);
        mSearchLabel = view.findViewById(R.id.search_label);
        mSearchHistoryDel = view.findViewById(R.id.search_history_del);
        mTagContainer = view.findViewById(R.id.tag_container);
        // The delete icon is the only view that gets a click listener here; hot items and tags get
        // theirs from the adapter and from processHistoryShow().
        view.findViewById(R.id.search_history_del).setOnClickListener(v -> onViewClicked());
    }

    /**
     * Puts each hot item's title into R.id.info of the single-item layout.
     */
    class HotAdapter extends BaseQuickAdapter<BookInfo> {

        public HotAdapter(Context context, List<BookInfo> list) {
            super(context, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, BookInfo item, int position) {
            holder.setText(R.id.info, item.title);
        }

        @Override
        protected int attachLayoutRes() {
            return R.layout.item_search_hot_item_layout;
        }
    }

    /**
     * Releases the ad and signals the presenters, so results that arrive after the view leaves the
     * window are tied to a destroy event.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdUtils.destroyAd(mAdContainer);
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }
}
