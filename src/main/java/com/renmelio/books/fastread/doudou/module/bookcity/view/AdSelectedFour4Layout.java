/*
 * Renders a titled section header over a horizontal row of books, with no ads inserted. The first
 * refresh after construction or reset builds a 20dp-spaced adapter over the bean's list and
 * attaches it to the container straight away; later refreshes only update the header. Tapping the
 * more entry opens the ranking list screen on its first tab, with a site value chosen from the
 * section type.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl7.recycler.divider.VerticalDividerItemDecoration;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.StyleFourAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.MyHorizontalRecyclerView;

import java.util.HashMap;
import java.util.Map;

public class AdSelectedFour4Layout extends LinearLayout implements IRefresh<SelectedBean> {


    protected TextView mLabel;
    protected TextView mSubTitle;
    protected TextView mMore;
    protected ImageView mChangeTip;
    protected LinearLayout mChangeContainer;
    protected MyHorizontalRecyclerView mContainer;
    protected LinearLayout mDivider;
    private String mType;

    private RecyclerView.Adapter mAdapter;

    RecyclerView.ItemDecoration mItemDecoration;
    ItemRefreshBean mItemRefreshBean;

    public AdSelectedFour4Layout(Context context) {
        super(context);
        init();
    }

    public AdSelectedFour4Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedFour4Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_four_layout, this);
        initView(mView);
    }


    @Override
    public void onError(int type, String msg) {

    }

    @Override
    public void refresh(SelectedBean bean, Object objs) {
        // Both arguments are required, and objs must be an ItemRefreshBean or the cast throws
        // ClassCastException.
        if (bean == null || objs == null) {
            return;
        }

        mItemRefreshBean = (ItemRefreshBean) objs;
        mLabel.setText(mItemRefreshBean.selectionName);
        mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);
        if (TextUtils.isEmpty(mItemRefreshBean.subTitle)) {
            DisplayUtils.gone(mSubTitle);
        } else {
            DisplayUtils.visible(mSubTitle);
            mSubTitle.setText(mItemRefreshBean.subTitle);
        }

        inVisibleMoreEntry(mItemRefreshBean.type);

        mType = mItemRefreshBean.type;
        // Only the first refresh after construction or reset builds the row; reset() clears the
        // adapter to allow a rebuild.
        if (mAdapter == null) {
            mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);


            // Removing the previous spacer before adding a new one keeps a single gap after a
            // rebuild.
            if (mItemDecoration != null) {
                mContainer.removeItemDecoration(mItemDecoration);
            }


            // mType must not be null here, because switching on a null String throws
            // NullPointerException. Both named cases fall through to default, so every type gets
            // the same spacing and StyleFourAdapter.
            switch (mType) {
                case "nanpin_renqizhuanqu"://男频人气专区
                case "nvpin_renqizhuanqu"://女频人气专区
                default:
                    mItemDecoration = new VerticalDividerItemDecoration.Builder(getContext()).size(DisplayUtils.dip2px(getContext(), 20)).color(getResources().getColor(R.color.transparent)).build();
                    mContainer.addItemDecoration(mItemDecoration);

                    mAdapter = new StyleFourAdapter(getContext(), bean.list, mType);
                    break;
            }
            // With no ads to wait for, the adapter is attached as soon as it exists.
            RecyclerViewHelper.initRecyclerViewH(getContext(), mContainer, mAdapter);
        }
    }

    @Override
    public void reset() {
        mAdapter = null;
    }

    public void onViewClicked() {
        // The ranking screen always gets tab_pos 0; site is added only for the two renqizhuanqu
        // types, so other types send no site key.
        Map<String, Object> map = new HashMap<>();
        map.put("tab_pos", 0);
        if ("nanpin_renqizhuanqu".equals(mType)) {
            map.put("site", 1);//1是男生频道
        } else if ("nvpin_renqizhuanqu".equals(mType)) {
            map.put("site", 2);//2是女生频道
        }
        ARouterUtils.toActivity("/book/ranking_list", map);
    }

    /**
     * Shows the more entry whatever the type.
     */
    private void inVisibleMoreEntry(String type) {
                DisplayUtils.visible(mMore);
    }

    private
    void initView(View view) {
        mLabel = view.findViewById(R.id.label);
        mSubTitle = view.findViewById(R.id.sub_title);
        mMore = view.findViewById(R.id.more);
        mChangeTip = view.findViewById(R.id.change_tip);
        mChangeContainer = view.findViewById(R.id.change_container);
        mContainer = view.findViewById(R.id.container);
        mDivider = view.findViewById(R.id.divider);
        // Clicks on the more view run onViewClicked.
        view.findViewById(R.id.more).setOnClickListener(v -> {
			this.onViewClicked();
		});
    }
}
