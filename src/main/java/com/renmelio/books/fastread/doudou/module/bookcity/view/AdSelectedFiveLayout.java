/*
 * Shows a titled section of up to four topic tiles, each a cover image with a colored caption,
 * that open a book menu detail page when clicked. refresh takes the title and icon from the
 * ItemRefreshBean tag and sets cell widths on its first call. It then hides all four tiles and
 * shows one per list entry. onError and reset leave the view unchanged.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class AdSelectedFiveLayout extends LinearLayout implements IRefresh<SelectedBean> {

    TextView mLabel;
    GridLayout mGridContainer;
    /**
     * Stays false until the first refresh that gets past the null check, so widths are set once.
     */
    boolean mIsFirst;

    ItemRefreshBean mItemRefreshBean;

    public AdSelectedFiveLayout(Context context) {
        super(context);
        init();
    }

    public AdSelectedFiveLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedFiveLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_five_layout, this);
        mLabel = view.findViewById(R.id.label);
        mGridContainer = view.findViewById(R.id.grid_container);
    }

    @Override
    public void refresh(SelectedBean bean, Object tag) {
        // The cast runs before the null check; a null tag passes the cast and returns, but any
        // other non-ItemRefreshBean tag throws.
        ItemRefreshBean refreshBean = (ItemRefreshBean) tag;

        if (bean == null || refreshBean == null) {
            return;
        }
        mItemRefreshBean = refreshBean;
        mLabel.setText(refreshBean.selectionName);
        mLabel.setCompoundDrawablesWithIntrinsicBounds(refreshBean.selectionIcon, 0, 0, 0);

        if (!mIsFirst) {
            for (int i = 0; i < 4; i++) {

                GridLayout.LayoutParams params = (GridLayout.LayoutParams) mGridContainer.getChildAt(i).getLayoutParams();
                // Half the screen after 39 dp (16*2+7) of margins; if dip2px returns 117 on a
                // 1080-pixel screen, each tile is (1080-117)/2 = 481 px wide.
                params.width = (DisplayUtils.getScreenWidth(mGridContainer.getContext()) - DisplayUtils.dip2px(mGridContainer.getContext(), 16 * 2 + 7)) / 2;
                mGridContainer.getChildAt(i).setLayoutParams(params);

                mGridContainer.getChildAt(i).setVisibility(GONE);
            }
            mIsFirst = true;
        }

        // Every call starts with all cells hidden; an empty list leaves them hidden.
        for (int i = 0; i < 4; i++) {
            mGridContainer.getChildAt(i).setVisibility(GONE);
        }
        if (Utils.isEmptyList(bean.list)) {
            return;
        }

        // With exactly four entries this still replaces the list with a same-length view, and more
        // than four are cut to the first four on the caller's bean.
        if (bean.list.size() >= 4) {
            bean.list = bean.list.subList(0, 4);
        }

        for (int i = 0; i < bean.list.size(); i++) {
            final int index = i;
            mGridContainer.getChildAt(i).setVisibility(VISIBLE);
            // The listener captures index and reads title and id from bean.list at click time,
            // sending both as route parameters.
            mGridContainer.getChildAt(i).setOnClickListener(v -> {
                Map params = new HashMap<>();
                params.put("title", bean.list.get(index).title);
                params.put("id", bean.list.get(index).id);
                ARouterUtils.toActivity("/book/book_menu_detail", params);
                // Only jingxuan_zhuanti_small sections report the tile position, using one of four
                // position string ids.
                BookCityUtils.takeIf(refreshBean, "jingxuan_zhuanti_small", () -> {
                    AdPresenter.pvuvStatics(index,new int[]{R.string.SCTUIJIAN5_POSITION1,R.string.SCTUIJIAN5_POSITION2,R.string.SCTUIJIAN5_POSITION3,R.string.SCTUIJIAN5_POSITION4});
                });
            });

            // Each tile must be a FrameLayout with the cover at child 0 and the caption TextView
            // at child 1.
            FrameLayout container = (FrameLayout) mGridContainer.getChildAt(i);
            ImageView cover = (ImageView) container.getChildAt(0);
            TextView label = (TextView) container.getChildAt(1);

            // Hands the caption view and the entry's color string to BookUtils.parseColor.
            BookUtils.parseColor(label, bean.list.get(i).small_img_title_color);
            // The color is applied regardless, and an empty title clears the label's text.
            if (!TextUtils.isEmpty(bean.list.get(i).small_img_title)) {
                label.setText(bean.list.get(i).small_img_title);
            } else {
                label.setText("");
            }

            // The cover uses GlideImageLoader's empty config rather than the default one.
            GlideImageLoader.load(bean.list.get(i).title_small_img, cover, GlideImageLoader.getEmptyConfig());
        }
    }

    @Override
    public void onError(int res, String message) {

    }

    @Override
    public void reset() {

    }
}
