/*
 * Provides static helpers for the book city module lists. getItemRefreshBean turns one position of
 * a SelectedBean list into an ItemRefreshBean, which keeps a reference to that same list. The
 * refresh, switch and hot-label helpers then reload that module through BookCityPresenter. They
 * write the result back into the shared list at item.pos and notify either an optional
 * INetCommCallback or the IRefresh. Other helpers map module type names to integer view types,
 * advance a module's page counter, split book lists into head and row WrapBookInfo entries, and
 * handle a footer, number highlighting and a switch-icon rotation.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.utils;

import io.reactivex.functions.Action;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.WrapBookInfo;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.view.IRefresh;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BookCityUtils {
    /**
     * A null item skips the action; otherwise the item's type is compared with type.
     */
    public static void takeIf(ItemRefreshBean item, String type, Action action) {
        if (item != null) {
            takeIf(item.type, type, action);
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null source with a null target still runs
     * the action. Any exception from the action is printed and swallowed, so the caller never
     * learns that it failed.
     */
    public static void takeIf(String source, String target, Action action) {
        if (TextUtils.equals(source, target)) {
            try {
                action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Names not listed here return 0. Several names share one number; for example
     * "nvpin_huanfenlei_3" yields 6, the same as "jingxuan_quanzhanchangdu". A null name throws
     * NullPointerException, because a switch on a String calls hashCode.
     */
    public static int getIntType(String moduleTypeName) {
        int moduleType = 0;
        switch (moduleTypeName) {
            case "jingxuan_quanzhanchangdu":
            case "nvpin_jiakonglishi":
            case "nvpin_huanfenlei_3":
                moduleType = 6;
                break;
            case "jingxuan_zhongjiyouhuo":
                moduleType = 10;
                break;
            case "jingxuan_wanjiejingdian":
                moduleType = 3;
                break;
            case "jingxuan_renqizhuanqu":
            case "nanpin_xuanhuankehuan":
            case "nanpin_huanfenlei_1":
            case "nvpin_zongcaihaomen":
            case "nvpin_huanfenlei_2":
                moduleType = 8;
                break;
            case "jingxuan_xinshuqiangxian":
                moduleType = 4;
                break;
            case "jingxuan_zhongbangtuijan":
            case "jingxuan_benzhouqiangtui":
            case "nanpin_nanpinjingdian":
            case "nanpin_sirendingzhi":
            case "nvpin_jingdian":
            case "nvpin_lijian":
                moduleType = 1;
                break;
            case "jingxuan_jingxuanhaoshu":
            case "nanpin_wanjiejingdian":
            case "nanpin_dushishenghuo":
            case "nanpin_huanfenlei_2":
            case "nvpin_quanben":
            case "nvpin_gongweiqingchou":
            case "nvpin_huanfenlei_1":
                moduleType = 2;
                break;
            case "jingxuan_zhuanti_small":
                moduleType = 5;
                break;
            case "jingxuan_remenbiaoqian":
            case "nanpin_remenbiaoqian":
            case "nvpin_remenbiaoqian":
                moduleType = 7;
                break;
            case "nanpin_renqizhuanqu":
            case "nvpin_renqizhuanqu":
                moduleType = 12;
                break;
            case "nanpin_huanfenlei_3":
                moduleType = 14;
                break;
            case "nanpin_benzhouresou":
            case "nvpin_benzhouresou":
                moduleType = 11;
                break;
            case "nanpin_remenfenlei":
            case "nvpin_remenfenlei":
                moduleType = 13;
                break;
        }
        return moduleType;
    }

    /**
     * Returns null when Utils.isEmptyList reports the list empty. pos must be a valid index, or
     * list.get throws. The bean holds the caller's list itself, which the refresh helpers later
     * modify in place at pos.
     */
    public static ItemRefreshBean getItemRefreshBean(
            int type,
            int pos,
            List<SelectedBean> list,
            RecyclerView.Adapter adapter) {
        if (Utils.isEmptyList(list)) {
            return null;
        }
        ItemRefreshBean item = new ItemRefreshBean();
        SelectedBean selectedItem = list.get(pos);
        item.adapter = adapter;
        item.pos = pos;
        item.type = selectedItem.type;
        item.selectionName = selectedItem.name;
        item.subTitle = selectedItem.sub_name;
        item.selectedItem = selectedItem;
        item.list = list;
        item.tabType = type;
        // The tab type picks the indicator icon; any type other than 0, 1 or 2 leaves
        // selectionIcon unset.
        if (type == 0) {
            item.selectionIcon = R.mipmap.ic_selected_indicator;
        } else if (type == 1) {
            item.selectionIcon = R.mipmap.ic_male_indicator;
        } else if (type == 2) {
            item.selectionIcon = R.mipmap.ic_female_indicator;
        }
        return item;
    }

    /**
     * Advances the module's stored page and wraps around after the last page. With cur_page "1"
     * and total_page 3, cur_page is stored as "2" and 2 is returned. With cur_page "3" and
     * total_page 3, it is reset to "1" and 1 is returned. A missing page_info returns 1 without
     * storing anything. A non-numeric cur_page throws NumberFormatException.
     */
    public static int updateItemPage(ItemRefreshBean item) {
        if (item.selectedItem.page_info == null) {
            return 1;
        }
        int curPage = Integer.parseInt(item.selectedItem.page_info.cur_page);
        if (curPage >= item.selectedItem.page_info.total_page) {
            item.selectedItem.page_info.cur_page = "1";
            return 1;
        } else {
            item.selectedItem.page_info.cur_page = String.valueOf(curPage + 1);
            return curPage + 1;
        }
    }

    /**
     * Passes no callback, so results and errors always go to refresh, which must then be non-null.
     */
    public static void refreshModuleInfos(ItemRefreshBean item, IRefresh<SelectedBean> refresh,
                                          BookCityPresenter db) {
        refreshModuleInfos(item, refresh, null, db);
    }

    /**
     * When selectitem is given it receives the result or error instead of refresh, and refresh is
     * not called at all. A null item returns without any request.
     */
    public static void refreshModuleInfos(ItemRefreshBean item, IRefresh<SelectedBean> refresh,
                                          INetCommCallback<SelectedBean> selectitem, BookCityPresenter db) {
        if (item == null) {
            return;
        }
        db.getSelectedItem(item, new INetCommCallback<SelectedBean>() {
            @Override
            public void onResponse(SelectedBean result) {
                // The result is written into both the bean and the shared list before anyone is
                // notified, so listeners see the list already updated.
                item.selectedItem = result;
                item.list.set(item.pos, result);
                if (selectitem != null) {
                    selectitem.onResponse(result);
                }else {
                    refresh.refresh(result, item);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (selectitem != null) {
                    selectitem.onError(code, msg);
                }else {
                    refresh.onError(code, msg);
                }
            }
        });
    }

    /**
     * Loads a new male category set from a call that takes no paging input.
     */
    public static void switchMaleCategory(ItemRefreshBean item, IRefresh<SelectedBean> refresh, INetCommCallback<SelectedBean> data,
                                          BookCityPresenter db) {
        if (item == null) {
            return;
        }
        db.getMaleSwitchCategory(new INetCommCallback<SelectedBean>() {
            @Override
            public void onResponse(SelectedBean result) {
                // The server's type is replaced with the slot's own type, so the slot keeps the
                // same module name and getIntType still yields the same view type for it.
                result.type = item.type;
                item.selectedItem = result;
                item.list.set(item.pos, result);
                if(data != null) {
                    data.onResponse(result);
                }else {
                    refresh.refresh(result, item);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if(data != null) {
                    data.onError(code,msg);
                }else {
                    refresh.onError(code, msg);
                }

            }
        });
    }

    /**
     * Does the same as switchMaleCategory, but through the female category call.
     */
    public static void switchFemaleCategory(ItemRefreshBean item, IRefresh<SelectedBean> refresh, INetCommCallback<SelectedBean> data,
                                            BookCityPresenter db) {
        if (item == null) {
            return;
        }
        db.getFemaleSwitchCategory(new INetCommCallback<SelectedBean>() {
            @Override
            public void onResponse(SelectedBean result) {
                result.type = item.type;
                item.selectedItem = result;
                item.list.set(item.pos, result);
                if(data != null) {
                    data.onResponse(result);
                }else {
                    refresh.refresh(result, item);
                }

            }

            @Override
            public void onError(int code, String msg) {
                if(data != null) {
                    data.onError(code,msg);
                }else {
                    refresh.onError(code, msg);
                }
            }
        });
    }

    /**
     * Unlike the switch helpers, this passes item to the presenter and keeps the type that the
     * server returns.
     */
    public static void getHotLabel(ItemRefreshBean item, IRefresh<SelectedBean> refresh, INetCommCallback<SelectedBean> data,
                                   BookCityPresenter db) {
        if (item == null) {
            return;
        }
        db.getHotLabel(item, new INetCommCallback<SelectedBean>() {
            @Override
            public void onResponse(SelectedBean result) {
                item.selectedItem = result;
                item.list.set(item.pos, result);
                if(data != null) {
                    data.onResponse(result);
                }else {
                    refresh.refresh(result, item);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if(data != null) {
                    data.onError(code,msg);
                }else {
                    refresh.onError(code, msg);
                }
            }
        });
    }

    /**
     * Passes null as the earlier rows, so only moduleType 1 produces a head row.
     */
    public static List<WrapBookInfo> WrapBookInfo(int moduleType, List<BookInfo> books, int appearCount, int totalPage) {
        return WrapBookInfo(moduleType, null, books, appearCount, totalPage);
    }

    /**
     * For page 1, or when the earlier rows are given and empty, the first appearCount books go into
     * one head row of type 1 that carries totalPage. Each remaining book becomes a type 2 row. For
     * example, 5 books with appearCount 3 give a head of 3 plus 2 rows. Otherwise each book
     * becomes a type 2 row carrying totalPage. No books give no rows. wrapBookInfoList is only
     * checked for emptiness and is never merged.
     */
    public static List<WrapBookInfo> WrapBookInfo(int moduleType,
                                                  List<WrapBookInfo> wrapBookInfoList,
                                                  List<BookInfo> books,
                                                  int appearCount,
                                                  int totalPage) {
        List<WrapBookInfo> list = new ArrayList<>();
        if (Utils.isEmptyList(books)) {
            return list;
        }
        // The head branch is chosen by the moduleType argument equal to 1, or by an earlier row
        // list that is given but empty.
        if (moduleType == 1 || (wrapBookInfoList != null && wrapBookInfoList.isEmpty())) {
            WrapBookInfo head = new WrapBookInfo();
            head.totalPage = totalPage;
            head.type = 1;
            head.items = new ArrayList<>();
            // Clamps appearCount to the size of the list. For example, 2 books with appearCount 3
            // give a head of 2 and no following rows.
            if (appearCount > books.size()) {
                appearCount = books.size();
            }
            for (int i = 0; i < appearCount; i++) {
                head.items.add(books.get(i));
            }
            list.add(head);
            for (int i = appearCount; i < books.size(); i++) {
                WrapBookInfo wrapBookInfo = new WrapBookInfo();
                wrapBookInfo.type = 2;
                wrapBookInfo.item = books.get(i);
                list.add(wrapBookInfo);
            }
        } else {
            for (int i = 0; i < books.size(); i++) {
                WrapBookInfo wrapBookInfo = new WrapBookInfo();
                wrapBookInfo.type = 2;
                wrapBookInfo.item = books.get(i);
                wrapBookInfo.totalPage = totalPage;
                list.add(wrapBookInfo);
            }
        }
        return list;
    }

    /**
     * With both values 0 the inflated footer is returned as it is. Otherwise the top and bottom
     * padding of root_footer is set and its left and right padding are zeroed. Inflating with a
     * null parent means the layout params of the root in the XML are not applied.
     */
    public static View addEmptyFooter(Context context, int mTopInterval, int mCircleRadius) {
        View footer = LayoutInflater.from(context).inflate(R.layout.item_empty_footer_layout, null);
        if (mCircleRadius == 0 && mTopInterval == 0) {
            return footer;
        }
        footer.findViewById(R.id.root_footer).setPadding(0, mTopInterval, 0, mCircleRadius);
        return footer;
    }

    /**
     * Colors only the first match of num's decimal text in subTitle. For "Top 10 books" and 10,
     * characters 4 to 6 are colored. In "100 of 10" the "10" inside "100" is the one colored.
     */
    public static void showHighLightNum(final TextView tv, String subTitle, int num) {
        SpannableString builder = new SpannableString(subTitle);
        String string = String.valueOf(num);
        int indexOf = subTitle.indexOf(string);
        if (indexOf > -1) {
            builder.setSpan(new ForegroundColorSpan(tv.getContext().getResources().getColor(R.color.theme)),
                    indexOf,
                    indexOf + string.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }
        tv.setText(builder);
    }

    public static void rotate(View change) {
        if (change == null) {
            return;
        }
        // Clearing first means that a repeated tap restarts the rotation instead of leaving the
        // old animation attached.
        change.clearAnimation();
        final Animation rotate = AnimationUtils.loadAnimation(change.getContext(), R.anim.anim_selected_swtich);
        change.startAnimation(rotate);
    }

    /**
     * The cancel runs 550 ms later on the main thread and acts on whatever animation is attached
     * at that moment. If rotate is called again within that window, the new animation is the one
     * cancelled.
     */
    public static void rotateCancel(final View change) {
        if (change == null) {
            return;
        }
        // cancel the switch animation after a short delay
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                final Animation rotate = change.getAnimation();
                if (rotate != null) {
                    rotate.cancel();
                    change.clearAnimation();
                }
            }
        }, 550, TimeUnit.MILLISECONDS);
    }
}
