/*
 * Binds a weekly book list that mixes regular books with native express ad views carried on the
 * same BookInfo items. getItemViewType gives items that hold an ad view their own view type, and
 * onCreateViewHolder inflates an empty container for that type. convert then moves the ad view
 * into that container. Other items get a cover, text fields, and male or female label styling
 * chosen from the tab type. removeAdItem drops the item holding a given ad view and refreshes the
 * whole list.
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
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public class MaleOrFemaleWeekAdapter extends BaseQuickAdapter<BookInfo> {
    /**
     * Tab type 1 picks the male label and status backgrounds; any other value picks the female
     * ones.
     */
    private int mTabType;

    public MaleOrFemaleWeekAdapter(Context context, List<BookInfo> data, int tabType) {
        super(context, data);
        mTabType = tabType;
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_male_or_female_week_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, BookInfo item, int position) {

        if (item.adview != null) {
            // An Android view can have only one parent, so the ad view is detached from any
            // earlier container, such as a previously bound row, before it is added here.
            ViewParent viewParent = item.adview.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(item.adview);
            }
            ViewGroup root = helper.getView(R.id.root);
            // Clearing the root first leaves this ad as the container's only child.
            root.removeAllViews();
            root.addView(item.adview);
            Log.i("test", "height " + root.getHeight() + " width " + root.getWidth());
        } else {


            ImageView cover = helper.getView(R.id.cover);
            GlideImageLoader.load(item.cover_url, cover);

            helper.setText(R.id.book_title, item.book_title).setText(R.id.desc, item.book_intro).setText(R.id.author, item.author_name).setText(R.id.book_label, BookUtils.getBookLabel(item)).setText(R.id.book_status, BookUtils.getBookStatus(item));


            helper.setVisible(R.id.bottom_container, true);
            helper.setVisible(R.id.desc, true);

            int labelBg;
            int statusBg;

            // Only the exact value 1 selects the male backgrounds.
            if (mTabType == 1) {
                labelBg = R.mipmap.ic_male_label;
                statusBg = R.mipmap.ic_male_status;
            } else {
                labelBg = R.mipmap.ic_female_label;
                statusBg = R.mipmap.ic_female_status;
            }
            helper.setBackgroundRes(R.id.book_label, labelBg);
            helper.setBackgroundRes(R.id.book_status, statusBg);

            helper.getConvertView().setOnClickListener(v -> {
                ARouterUtils.toActivity("/book/detail", "book_id", item.book_id);
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only positions the base class reports as type 0 are checked. The header count is
        // subtracted to index the data list, so with one header, position 3 reads data item 2.
        int viewType = super.getItemViewType(position);
        // 2457 marks an item that carries an ad view
        if (viewType == 0) {
            viewType = getData().get(position - getHeaderViewsCount()).adview != null ? 2457 : 0;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first parent passed in is kept in mParentView and is not replaced afterwards.
        if (mParentView == null) {
            mParentView = parent;
        }
        BaseViewHolder baseViewHolder;
        switch (viewType) {
            // Header, footer, empty and loading holders wrap the adapter's preset views instead of
            // inflating a layout.
            case 273:
                baseViewHolder = new BaseViewHolder(mHeaderView);
                break;
            case 819:
                baseViewHolder = new BaseViewHolder(mFooterView);
                break;
            case 1365:
                baseViewHolder = new BaseViewHolder(mEmptyView);
                break;
            case 546:
                baseViewHolder = new BaseViewHolder(mLoadingView);
                break;
            case 2457:
                // Ad rows get an inflated empty container. Unlike the default branch, they get no
                // view holder tag and no item click listener.
                View adView = mLayoutInflater.inflate(R.layout.ad_empty_container, parent, false);
                baseViewHolder = new BaseViewHolder(adView);
                break;
            default:
                // Regular rows use the base inflation, tag the item view with its holder and
                // attach item click handling.
                baseViewHolder = onCreateDefViewHolder(parent, viewType);
                baseViewHolder.itemView.setTag(R.id.view_holder_tag, baseViewHolder);
                _initItemClickListener(baseViewHolder);
        }
        return baseViewHolder;
    }

    //把添加广告的列表删除
    public void removeAdItem(int layoutPosition, NativeExpressADView adView) {
        // The ad view is matched by reference, and only the first matching item is removed. If
        // nothing matches, the data and the display stay unchanged.
        int removePosition = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (adView == mData.get(i).adview) {
                removePosition = i;
                break;
            }
        }
        if (removePosition >= 0) {
            mData.remove(removePosition);
            notifyDataSetChanged();
        }
    }
}
