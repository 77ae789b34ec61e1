/*
 * Binds shelf promotion banners, each an image with a jump_url, and routes a tap by what that URL
 * contains. On click, statistics first reports an event chosen from the URL, and then the login
 * state decides where to go. A sign_in_profit link opens either the login page or the profit page.
 * A sub_tab_index link needs a login before it is handed to UrlRouter. Any other link goes
 * straight to UrlRouter.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfGoodPresent;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;

import java.util.List;

public class BookShelfGoodPresentAdapter extends BaseQuickAdapter<ShelfGoodPresent> {
    public BookShelfGoodPresentAdapter(Context context, List<ShelfGoodPresent> list) {
        super(context, list);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_shelf_good_present_layout307;
    }

    /**
     * The checks are substring matches tried in order, so a URL containing both new_gifts and
     * sub_tab_index counts only as new_gifts. An empty or null jump_url reports nothing.
     */
    private void statistics(ShelfGoodPresent item) {
        if (!TextUtils.isEmpty(item.jump_url)) {
            if (item.jump_url.contains("new_gifts")) {//新人红包
                AdPresenter.pvuvStatics(R.string.XJHONGBAO);
            } else if (item.jump_url.contains("sub_tab_index")) {
                // Only the last character is read as the tab index. A URL ending in 2 reports
                // DQFAQIAN, one ending in 12 is also read as 2, and one ending in a letter reports
                // nothing.
                String tabId = item.jump_url.substring(item.jump_url.length() - 1);
                if (!TextUtils.isEmpty(tabId) && TextUtils.isDigitsOnly(tabId)) {
                    int index = Integer.parseInt(tabId);
                    if (index == 2) {
                        AdPresenter.pvuvStatics(R.string.DQFAQIAN);
                    } else if (index == 1) {
                        AdPresenter.pvuvStatics(R.string.XJJIANGLI);
                    } else if (index == 0) {
                        AdPresenter.pvuvStatics(R.string.LJTIXIAN);
                    }
                }
            } else if (item.jump_url.contains("sign_in_profit")) {
                AdPresenter.pvuvStatics(R.string.HBHUODONG);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, ShelfGoodPresent obj, int position) {
        ShelfGoodPresent item = obj;
        ImageView cover = holder.getView(R.id.cover);
        GlideImageLoader.load(item.img_url, cover);
        holder.getConvertView().setOnClickListener(v -> {
            statistics(item);
            // The login state is read on each click rather than at bind time, so a login made
            // after the row was bound is seen.
            int loginState = MMKVUserManager.getInstance().getLoginState();
            // sign_in_profit is tested before the general branch, so those links never reach
            // UrlRouter.
            if (!TextUtils.isEmpty(item.jump_url) && item.jump_url.contains("sign_in_profit")) {
                if (loginState != 200) {
                    ARouterUtils.toActivity("/personal/login_in", "phone", "");
                } else {
                    ARouterUtils.toActivity("/personal/profit");
                }
            } else {
                if (!TextUtils.isEmpty(item.jump_url) && item.jump_url.contains("sub_tab_index") && loginState != 200) {//需要先登录
                    ARouterUtils.toActivity("/personal/login_in", "phone", "");
                    // Returning here skips the jump, so this tap does not open the link.
                    return;
                }
                UrlRouter.from(mContext).jump(item.jump_url);
            }
        });
    }
}
