/*
 * Binds BookInfo entries into a book list in which some entries carry a ready-made ad view instead
 * of book data. getItemViewType gives those entries their own type, onCreateViewHolder inflates an
 * empty container for that type, and convert moves the ad view into the container. Book entries
 * get a title, label and cover, plus a click handler that opens the book detail and passes
 * position statistics for the sub-tab to BookCityUtils.takeIf.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;

import java.util.List;

/**
 * 精选-风格四适配器
 */
public class StyleFourAdapter extends BaseQuickAdapter<BookInfo> {

    private String mType;			//子tab

    public StyleFourAdapter(Context context, List<BookInfo> datas, String type) {
        super(context, datas);
        mType = type;
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_ad_selected_item_four_layout;
    }

    @Override
    protected void convert(BaseViewHolder rvh, BookInfo item, int position) {
        if(item.adview != null){
            // A View can have only one parent, so the ad view is detached from whatever row held
            // it before; otherwise addView would throw.
            ViewParent parent = item.adview.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(item.adview);
            }
            ViewGroup rootContainer = rvh.getView(R.id.root);
            // Clearing the container first leaves exactly one ad view in it when the holder is
            // recycled.
            rootContainer.removeAllViews();
            rootContainer.addView(item.adview);
            Log.i("test", "height "+rootContainer.getHeight()+" width "+rootContainer.getWidth());
            // Ad rows skip the book bindings and get no click listener here.
            return;
        }
        rvh.setVisible(R.id.label, true);
        rvh.setText(R.id.book_title, item.book_title)
                .setText(R.id.label, BookUtils.getBookLabel(item));
        GlideImageLoader.load(item.cover_url, (ImageView)rvh.getView(R.id.cover));

        // The listener captures this bind's item and position, and it is replaced each time a
        // recycled row is bound again.
        rvh.getConvertView().setOnClickListener(view->{
            ARouterUtils.toActivity("/book/detail", "book_id", item.book_id);
            // Each takeIf call pairs a sub-tab key with a statistics report. The report is built
            // from the whole data list, a predicate that marks ad rows, the clicked position and
            // six position string resources.
            BookCityUtils.takeIf(mType, "jingxuan_zhongjiyouhuo", ()-> AdPresenter.pvuvStatics(getData(),book->book.adview != null, position, new int[]{R.string.SCTUIJIAN4_POSITION1, R.string.SCTUIJIAN4_POSITION2, R.string.SCTUIJIAN4_POSITION3, R.string.SCTUIJIAN4_POSITION4, R.string.SCTUIJIAN4_POSITION5, R.string.SCTUIJIAN4_POSITION6}));
            BookCityUtils.takeIf(mType, "jingxuan_xinshuqiangxian", ()-> AdPresenter.pvuvStatics(getData(),book->book.adview != null, position, new int[]{R.string.SCTUIJIAN9_POSITION1, R.string.SCTUIJIAN9_POSITION2, R.string.SCTUIJIAN9_POSITION3, R.string.SCTUIJIAN9_POSITION4, R.string.SCTUIJIAN9_POSITION5, R.string.SCTUIJIAN9_POSITION6}));
        });
    }

    @Override
    public int getItemViewType(int position) {
        int resultID = super.getItemViewType(position);
        // Only rows the base class reports as type 0 are looked up in the data; header, footer and
        // other base types pass through unchanged.
        if (resultID == 0) {
            BookInfo bookInfo = getData().get(position - getHeaderViewsCount());
            if(bookInfo.adview != null) {
                // 广告条目的视图类型
                return 2457;
            }
        }
        return resultID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first parent seen is kept in mParentView.
        if (this.mParentView == null) {
            this.mParentView = parent;
        }

        BaseViewHolder holder;

        switch (viewType) {
            // These are the base-class type values that this switch maps to the header, empty,
            // footer and loading views.
            case 273:
                holder = new BaseViewHolder(mHeaderView);
                break;
            case 1365:
                holder = new BaseViewHolder(mEmptyView);
                break;
            case 819:
                holder = new BaseViewHolder(mFooterView);
                break;
            case 546:
                holder = new BaseViewHolder(mLoadingView);
                break;
            case 2457:
                View adLayout = mLayoutInflater.inflate(R.layout.ad_empty_container, parent, false);
                holder = new BaseViewHolder(adLayout);
                break;
            default:
                // Book rows are built by the base class and tagged with their holder before item
                // clicks are wired; ad rows skip this step.
                holder = onCreateDefViewHolder(parent, viewType);
                holder.itemView.setTag(R.id.view_holder_tag, holder);
                _initItemClickListener(holder);
                break;
        }

        return holder;
    }
}
