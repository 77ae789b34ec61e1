/*
 * Binds a ranking of books by weekly collections, showing the rank number, cover, title, collect
 * count, author, label and status. Positions are counted after header rows. The top three ranks
 * use a stronger colour and also show the avatars and nicknames of users who collected the book.
 * Each avatar first gets a local default image chosen by the user's sex. Glide then loads the real
 * picture through mConfig and restores the default if the load fails.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.constants.BookConstants;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideBitmapLoadingListener;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageConfig;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class RankingCollectAdapter extends BaseQuickAdapter<BookInfo> {

    public RankingCollectAdapter(Context context, List<BookInfo> data) {
        super(context, data);
    }

    /**
     * Shared avatar load settings: crop type 0, bitmap output, grey placeholder and error images,
     * a fade animation, full disk caching and normal priority.
     */
    GlideImageConfig mConfig = new GlideImageConfig.Builder().setCropType(0).setAsBitmap(true).setPlaceHolderResId(R.color.gray).setErrorResId(R.color.gray).setAnimResId(R.anim.fade_out).setDiskCacheStrategy(GlideImageConfig.DiskCache.ALL).setPriority(GlideImageConfig.LoadPriority.NORMAL).build();

    /**
     * Sets the local avatar for the user's sex constant. A value matching none of the three
     * constants leaves the image as it was.
     */
    private void setDefaultHeader(ImageView imageView, int sex) {
        if (sex == BookConstants.UNKNOWN) {
            imageView.setImageResource(R.mipmap.ic_collect_default);
        } else if (sex == BookConstants.MALE) {
            imageView.setImageResource(R.mipmap.ic_collect_male);
        } else if (sex == BookConstants.FEMALE) {
            imageView.setImageResource(R.mipmap.ic_collect_female);
        }
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_ranking_collect_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, BookInfo item, int pos) {
        // Header rows are subtracted so the first book is position 0. With one header, adapter
        // position 3 becomes index 2 and still counts as top three.
        int position = pos - getHeaderViewsCount();


        LinearLayout collectHeaderContainer = helper.getView(R.id.collect_header_container);
        RelativeLayout collectContainer = helper.getView(R.id.collect_container);
        if (position < 3) {
            helper.setTextColor(R.id.ranking, Color.parseColor("#ff5a4d"));
            DisplayUtils.visible(collectHeaderContainer, collectContainer);

            // All avatar slots are hidden first so a recycled row keeps no avatars from an earlier
            // book; only the slots for this book's users are shown again.
            for (int i = 0; i < collectHeaderContainer.getChildCount(); i++) {
                collectHeaderContainer.getChildAt(i).setVisibility(View.GONE);
            }

            // With no collecting users, both containers are hidden, even within the top three.
            if (Utils.isEmptyList(item.collect_user)) {
                DisplayUtils.gone(collectHeaderContainer, collectContainer);
            } else {
                DisplayUtils.visible(collectHeaderContainer, collectContainer);
                for (int i = 0; i < item.collect_user.size(); i++) {
                    // Each collecting user fills the slot at the same index, so the list must not
                    // be longer than the number of slots. Each slot is a LinearLayout with a
                    // FrameLayout holding the avatar first and the nickname text second.
                    LinearLayout container = (LinearLayout) collectHeaderContainer.getChildAt(i);
                    container.setVisibility(View.VISIBLE);

                    TextView distance = (TextView) container.getChildAt(1);
                    FrameLayout flayout = (FrameLayout) container.getChildAt(0);
                    RoundedImageView imageView = (RoundedImageView) flayout.getChildAt(0);
                    distance.setText(item.collect_user.get(i).nickname);
                    // The default avatar stays on screen until the network image arrives.
                    setDefaultHeader(imageView, item.collect_user.get(i).sex);

                    // The index is copied into a final local for the error callback, which looks
                    // the user up again to restore the default image.
                    final int userPos = i;
                    GlideImageLoader.load(item.collect_user.get(i).headimgurl, imageView, mConfig, new GlideBitmapLoadingListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onError() {
                            setDefaultHeader(imageView, item.collect_user.get(userPos).sex);
                        }
                    });
                }
            }
        } else {
            // Below the top three, the avatar area is hidden and the rank uses the lighter colour.
            DisplayUtils.gone(collectHeaderContainer, collectContainer);
            helper.setTextColor(R.id.ranking, Color.parseColor("#ffa889"));
        }

        // The rank text comes from the header-adjusted position, so numbering starts at the first
        // data item.
        helper.setText(R.id.ranking, BookUtils.getRankingNum(position));

        helper.setText(R.id.book_title, item.book_title)//书名
                .setText(R.id.people_num, item.week_collect_num + "人收藏");//收藏人数
        ImageView collect_cover = helper.getView(R.id.cover);//封面图
        GlideImageLoader.load(item.cover_url, collect_cover);
        helper.setText(R.id.author, item.author_name)//作者
                .setText(R.id.label, BookUtils.getBookLabel(item))//书的标签
                .setText(R.id.book_status, BookUtils.getBookStatus(item));//连载或者完结
    }
}
