/*
 * Shows live title suggestions for a keyword being typed. refreshByKeyword() clears the list,
 * sends a search, and applies only the response for the latest keyword. The adapter colours the
 * first match of that keyword in each title. A tap passes the tapped book's title to
 * IItemClickCallback. Results show only when the callback is a SearchActivity that is not
 * finishing and whose fragment container is hidden.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.activity.SearchActivity;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.SearchRequestParams;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.baseui.SwipeBackActivity;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdSearchVagueListLayout extends LinearLayout {
    RecyclerView mVagueList;
    /**
     * The adapter holds this same list object, so it is changed in place and then followed by
     * notifyDataSetChanged(), never replaced.
     */
    List<BookInfo> mList = new ArrayList<>();
    VagueListAdapter mAdapter;
    IItemClickCallback mCallback;
    /**
     * The keyword of the latest request. Responses compare against it, and the adapter highlights
     * it.
     */
    private String mKeyWord;
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();

    public AdSearchVagueListLayout(Context context) {
        super(context);
        init();
    }

    public AdSearchVagueListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSearchVagueListLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCallback(IItemClickCallback callback) {
        mCallback = callback;
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_vague_list_layout, this);
        mVagueList = root.findViewById(R.id.vague_list);
        mAdapter = new VagueListAdapter(getContext(), mList);
        RecyclerViewHelper.initRecyclerViewV(getContext(), mVagueList, mAdapter);
        mAdapter.setOnItemClickListener((holder, pos) -> {
            // The bounds check drops taps that arrive after refreshByKeyword() has emptied the
            // list.
            if (mCallback != null && mList.size() != 0 && pos < mList.size()) {
                mCallback.onItemClcik(mList.get(pos).book_title, null);
            }
        });
    }


    /**
     * Every call sends a request with its own presenter; earlier requests are not cancelled, and
     * their late replies are filtered out instead.
     */
    public void refreshByKeyword(String keyWord) {
        mKeyWord = keyWord;
        setBackgroundColor(Color.WHITE);

        SearchRequestParams params = new SearchRequestParams();
        params.book_title = keyWord;
        BookCityPresenter presenter = new BookCityPresenter(lifeCyclerSubject);
        // The old suggestions are cleared at once, so no titles for a previous keyword show while
        // the request is pending.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        presenter.doSearch(params, new INetCommCallback<List<BookInfo>>() {
            @Override
            public void onResponse(List<BookInfo> bean) {
                // Drops out-of-order replies. If "ab" and then "abc" are typed, a late reply for
                // "ab" finds mKeyWord is "abc" and is ignored.
                if (!TextUtils.equals(keyWord, mKeyWord)) {
                    return;
                }
                // Empty results, or an empty current keyword, hide the whole layout instead of
                // showing an empty list.
                if (Utils.isEmptyList(bean) || TextUtils.isEmpty(mKeyWord)) {
                    DisplayUtils.gone(AdSearchVagueListLayout.this);
                    return;
                }
                // With any other callback type, or while the fragment container is showing, the
                // reply is dropped and the list stays empty from the refresh.
                if (mCallback instanceof SearchActivity && !((SearchActivity) mCallback).isFinishing()) {
                    if (!((SearchActivity) mCallback).getFragmentContainerVisible()) {
                        DisplayUtils.visible(AdSearchVagueListLayout.this);
                        mList.clear();
                        mList.addAll(bean);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Only a failure for the current keyword hides the layout; failures for older
                // keywords are ignored.
                if (!TextUtils.equals(keyWord, mKeyWord)) {
                    return;
                }
                DisplayUtils.gone(AdSearchVagueListLayout.this);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }

    class VagueListAdapter extends BaseQuickAdapter<BookInfo> {
        @Override
        protected int attachLayoutRes() {
            return R.layout.item_vague_layout;
        }

        public VagueListAdapter(Context context, List<BookInfo> list) {
            super(context, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, BookInfo item, int position) {
            // The plain title is set first because a reused holder may still show an earlier span;
            // handleKeyWord() replaces it only when the keyword is found.
            holder.setText(R.id.book_title, item.book_title);
            handleKeyWord(mKeyWord, holder, item);
        }
    }

    /**
     * Colours only the first, case-sensitive occurrence of the keyword. For example, the title
     * "abcabc" with keyword "bc" gives index 1 and a span over [1, 3). An empty or null keyword,
     * or no match, leaves the text unchanged. The colour comes from the application context, so
     * the method can be called without a view's context.
     */
    public static void handleKeyWord(String keyword, BaseViewHolder holder, BookInfo item) {
        if (!TextUtils.isEmpty(keyword)) {
            String title = item.book_title;
            int index = title.indexOf(keyword);
            if (index != -1) {
                TextView tv = holder.getView(R.id.book_title);
                SpannableString spannable = new SpannableString(title);
                int color = Xutils.getContext().getResources().getColor(R.color.vague_list_item_text_color);
                spannable.setSpan(new ForegroundColorSpan(color), index, keyword.length() + index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv.setText(spannable);
            }
        }
    }
}
