/*
 * A bottom share sheet for a chapter with WeChat, WeChat Moments, QQ and cancel buttons. The
 * static show(activity, bookId, chapterId) fetches share data for the chapter and then calls
 * show(activity, shareBean), which builds the dialog and sizes its window. A static flag, shared
 * by all instances, blocks a second fetch while a request is pending or a dialog is open; dismiss
 * clears it.
 */
package com.renmelio.books.fastread.doudou.module.reader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookListPresenter;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;
import com.renmelio.common.fastread.doudou.common.share.ShareUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

public class ReaderShareDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private ShareBean mShareBean;
    /**
     * 0 when idle, 1 from the start of a fetch until the dialog is dismissed or could not be
     * shown.
     */
    private static int flag = 0;

    public ReaderShareDialog(@NonNull Context context, ShareBean shareBean) {
        super(context, R.style.dialog_style);
        // The context must be an Activity, because it is cast without a check.
        mActivity = (Activity) context;
        mShareBean = shareBean;
        init();
    }

    public static void show(Activity activity, String bookId, String chapterId) {
        // While flag is 1, further calls do nothing, so rapid taps start only one request.
        if(flag==0){
            flag = 1;
            BookListPresenter presenter = new BookListPresenter(null);
            ChapterRequestParams params = new ChapterRequestParams();
            params.book_id = bookId;
            params.content_id = chapterId;
            presenter.getChapterShareInfo(params, new INetCommCallback<ShareBean>() {
                @Override
                public void onResponse(ShareBean response) {
                    // A null return means the activity was gone, so no dismiss will ever reset the
                    // flag; it is reset here instead.
                    if (show(activity,response) == null) {
                        flag = 0;
                    }
                }

                @Override
                public void onError(int errorType, String errorMsg) {
                    flag = 0;
                    // On error the sheet still opens with a null bean; the share buttons then do
                    // nothing and only cancel closes it.
                    show(activity,null);
                }
            });
        }
    }

    public static ReaderShareDialog show(Activity activity, ShareBean shareBean) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ReaderShareDialog dialog = new ReaderShareDialog(activity, shareBean);
        dialog.show();
        // The window attributes are changed after show(): full screen width, anchored to the
        // bottom, with the bottom animation style.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        params.width = DisplayUtils.getScreenWidth(activity);
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    private void init() {
        setContentView(R.layout.dialog_reader_share_layout);
        DisplayUtils.setOnClickListener(this, this, R.id.wechat, R.id.wechat_circle, R.id.qq, R.id.cancel);
    }

    @Override
    public void dismiss() {
        // Resets flag and closes the dialog, even while the activity is finishing.
        flag = 0;
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wechat) {
            if (mShareBean == null) {
                return;
            }
            mShareBean.platform = Wechat.NAME;
            ShareUtils.share(mActivity, mShareBean,this);
            dismiss();
        } else if (id == R.id.wechat_circle) {
            if (mShareBean == null) {
                return;
            }
            mShareBean.platform = WechatMoments.NAME;
            ShareUtils.share(mActivity, mShareBean,this);
            dismiss();
        } else if (id == R.id.qq) {
            if (mShareBean == null) {
                return;
            }
            mShareBean.platform = QQ.NAME;
            ShareUtils.share(mActivity, mShareBean,this);
            dismiss();
        } else if (id == R.id.cancel) {
            dismiss();
        }
    }

}
