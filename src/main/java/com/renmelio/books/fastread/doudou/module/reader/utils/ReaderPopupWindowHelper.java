/*
 * Builds and shows the reader's drop-down menu next to the anchor view. Its add-to-shelf item
 * changes its text and action depending on whether the book is already on the shelf. Its
 * book-detail item routes to the detail page, and both items dismiss the popup.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.List;

public class ReaderPopupWindowHelper {


    public static void showPopupWindow(Context context, View anchor, Toolbar mToolBar, final String bookId) {
        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_reader_more_layout, null);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); // 设置可触摸弹出框以外区域
        // Being focusable, allowing outside touches and having a non-null background together let
        // a tap outside close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);//设置一个动画

        TextView tvAddToShelf = contentView.findViewById(R.id.add_to_shelf);
        boolean tag = false;
        // The in-memory shelf list is tried first; the stored copy is read only when
        // Utils.isEmptyList reports the first list empty.
        List<BookInfo> shelfInfos = SettingManager.getInstance().getShelfInfos();
        if(Utils.isEmptyList(shelfInfos)){
            shelfInfos = SettingManager.getInstance().getShelfInfosFromSd();
        }
        if (!Utils.isEmptyList(shelfInfos)) {
            for (BookInfo bookInfo : shelfInfos) {
                // TextUtils.equals tolerates null ids. The first match changes the label, sets tag
                // and stops the scan.
                if (TextUtils.equals(bookId, bookInfo.book_id)) {
                    tvAddToShelf.setText("已加入书架");
                    tag = true;
                    break;
                }
            }
        }


        // The popup shifts left by 83 dp, or by 88 dp once the book was found on the shelf. It is
        // centred vertically against the toolbar: a 56 px toolbar and a 48 px anchor give a 4 px
        // offset, and the offset is 0 without a toolbar.
        popupWindow.showAsDropDown(anchor, -DisplayUtils.dip2px(context, tag == false ? 83 : 88), mToolBar != null ? (mToolBar.getHeight() - anchor.getHeight()) / 2 : 0);
        // Copied into a final local so that the click lambda can capture it.
        final  boolean tag1 = tag;
        contentView.findViewById(R.id.add_to_shelf).setOnClickListener(v -> {
            if (tag1) {
                ToastUtil.showStaticMessage("已经加入书架");
                popupWindow.dismiss();
            } else {
                // A presenter built with a null view performs the shelf join, and the popup is
                // dismissed right after the call.
                BookPresenter bookPresenter = new BookPresenter(null);
                bookPresenter.joinBookShelf(bookId);
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.book_details).setOnClickListener(v -> {
            ARouterUtils.toActivity("/book/detail", "book_id", bookId);
            popupWindow.dismiss();
        });
    }
}
