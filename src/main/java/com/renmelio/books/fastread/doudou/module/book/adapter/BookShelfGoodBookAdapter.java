/*
 * Binds shelf recommendation entries, each either an ad or a book, to a RecyclerView.
 * getItemViewType gives any entry carrying an adView the type 2457. onCreateDefViewHolder gives
 * that type an empty FrameLayout holder, and convert moves the ad view into that container. Every
 * other entry gets the default layout with its title, its cover and a click that opens the reader.
 * The adView field decides both the view type and the binding branch, so the two checks must stay
 * in agreement.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfGoodBook;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;

import java.util.List;

public class BookShelfGoodBookAdapter extends BaseQuickAdapter<ShelfGoodBook> {

    public BookShelfGoodBookAdapter(Context context, List<ShelfGoodBook> list) {
        super(context, list);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // The base holder is kept for every view type except 2457.
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        // 2457：广告条目，使用空容器承载广告 View
        if (viewType == 2457) {
            // attachToRoot is false so that the RecyclerView attaches the view itself. The cast
            // needs layout_empty_container to have a FrameLayout root, and convert makes the same
            // cast.
            FrameLayout container = (FrameLayout) mLayoutInflater.inflate(R.layout.layout_empty_container, parent, false);
            holder = new BaseViewHolder(container);
        }
        return holder;
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_shelf_good_book_layout;
    }

    @Override
    protected void convert(BaseViewHolder holder, ShelfGoodBook obj, int position) {
        final ShelfGoodBook book = obj;
        if (book.adView != null) {
            // A view can have only one parent. An ad view still attached to an earlier container
            // must be detached first, or addView throws an IllegalStateException.
            ViewParent parent = book.adView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(book.adView);
            }
            FrameLayout container = (FrameLayout) holder.convertView;
            // Clears the ad this recycled container last showed, so it holds exactly one ad view.
            container.removeAllViews();
            container.addView(book.adView);
        } else {
            holder.setText(R.id.book_title, book.book_title);
            ImageView cover = holder.getView(R.id.cover);
            GlideImageLoader.load(book.cover_url, cover);
            // The listener is set again on each bind, so a recycled row never keeps the previous
            // book's click.
            holder.getConvertView().setOnClickListener(v -> {
                ReaderInputParams params = new ReaderInputParams();
                params.book_id = book.book_id;
                ReaderJumpConfig.startReaderActivity(mContext, params);
                // book.position picks which of the fourteen string ids is reported. The ids run in
                // order from POSITION1 to POSITION14.
                AdPresenter.pvuvStatics(book.position, new int[]{
                        R.string.HSTUIJIAN_POSITION1,
                        R.string.HSTUIJIAN_POSITION2,
                        R.string.HSTUIJIAN_POSITION3,
                        R.string.HSTUIJIAN_POSITION4,
                        R.string.HSTUIJIAN_POSITION5,
                        R.string.HSTUIJIAN_POSITION6,
                        R.string.HSTUIJIAN_POSITION7,
                        R.string.HSTUIJIAN_POSITION8,
                        R.string.HSTUIJIAN_POSITION9,
                        R.string.HSTUIJIAN_POSITION10,
                        R.string.HSTUIJIAN_POSITION11,
                        R.string.HSTUIJIAN_POSITION12,
                        R.string.HSTUIJIAN_POSITION13,
                        R.string.HSTUIJIAN_POSITION14,
                });
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only a base type of 0 is checked for an ad. Any other base type is returned unchanged.
        int viewtype = super.getItemViewType(position);
        if (viewtype == 0) {
            List<ShelfGoodBook> data = getData();
            // Adapter positions count header rows, so the header count is subtracted to index the
            // data list. For example, with one header, adapter position 3 reads data item 2.
            ShelfGoodBook book = data.get(position - getHeaderViewsCount());
            if (book.adView != null) {
                viewtype = 2457;
            }
        }
        return viewtype;
    }
}
