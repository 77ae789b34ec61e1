/*
 * Binds search results with a cover, text fields, a status badge and a join-shelf button, and
 * passes the current keyword to AdSearchVagueListLayout.handleKeyWord for each row. A tap on the
 * button calls BookPresenter.joinBookShelf, and a tap on the row opens the book detail route. The
 * presenter is built around lifeCyclerSubject, and the adapter pushes ACTION_DESTORY into that
 * subject whenever a row view is detached.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.book.view.AdSearchVagueListLayout;
import com.renmelio.common.fastread.doudou.base.baseui.SwipeBackActivity;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.List;

public class SearchResultAdapter extends BaseQuickAdapter<BookInfo> {
    private String mKeyWord;
    /**
     * mPresenter's initialiser reads this field. Java runs field initialisers in source order, so
     * this declaration must stay above mPresenter's.
     */
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();
    BookPresenter mPresenter = new BookPresenter(lifeCyclerSubject);

    public SearchResultAdapter(Context context, List<BookInfo> list) {
        super(context, list);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // This is emitted on each row detach, such as a row scrolling off screen, not only when
        // the list is torn down.
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_book_layout;
    }

    /**
     * The keyword takes effect on the next bind. Rows already shown are not redrawn.
     */
    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    @Override
    protected void convert(BaseViewHolder holder, BookInfo obj, int position) {
        BookInfo item = obj;
        holder.setText(R.id.book_title, item.book_title)
                .setText(R.id.book_desc, item.book_intro)
                .setText(R.id.author, item.author_name)
                .setText(R.id.book_label, BookUtils.getBookLabel(item))
                .setText(R.id.book_status, BookUtils.getBookStatus(item));
        ImageView cover = holder.getView(R.id.cover);
        GlideImageLoader.load(item.cover_url, cover);
        SuperTextView textView = holder.getView(R.id.book_status);
        BookUtils.setStatusBg(textView, item);
        holder.setVisible(R.id.bottom_container,true);
        holder.setOnClickListener(R.id.join_shelf,view -> {
            mPresenter.joinBookShelf(item.book_id);
        });
        holder.getConvertView().setOnClickListener(v -> {
            ARouterUtils.toActivity("/book/detail","book_id",item.book_id);
        });
        AdSearchVagueListLayout.handleKeyWord(mKeyWord,holder,item);
        TextView view = holder.getView(R.id.join_shelf);
        // Only the string "0" counts as not on the shelf. Any other value, including null, shows
        // the disabled 已加入书架 state.
        if ("0".equals(item.join_bookcase)) {
            view.setEnabled(true);
            view.setText("加入书架");
        } else {
            view.setEnabled(false);
            view.setText("已加入书架");
        }
        DisplayUtils.visible(view);
    }
}
