/*
 * Bottom-sheet share dialog offering WeChat chat, WeChat Moments and a face-to-face screen. The
 * static show() builds it, shows it, then sizes it to full screen width at the bottom. Each button
 * records a statistics event and closes the dialog, and dismiss() does nothing once the host
 * activity is finishing.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;
import com.renmelio.common.fastread.doudou.common.share.ShareUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.activity.Face2FaceActivity;
import com.mob.MobSDK;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private ShareBean mShareBean;
    private Activity mActivity;

    public ShareDialog(@NonNull Context context, ShareBean shareBean) {
        super(context, R.style.dialog_style);
        // The context must be an Activity; any other Context fails this cast.
        mActivity = (Activity) context;
        mShareBean = shareBean;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_share_layout);
        DisplayUtils.setOnClickListener(this, this, R.id.wechat, R.id.friend, R.id.face, R.id.cancel);
        // ShareSDK is initialised with the app key and secret from string resources each time a
        // dialog is built, before any share button can be pressed.
        MobSDK.init(mActivity, mActivity.getString(R.string.mob_app_appkey), mActivity.getString(R.string.mob_app_secret));
    }

    public static ShareDialog show(Activity activity, ShareBean shareBean) {
        // Returns null instead of showing on a missing or finishing activity, so callers must
        // handle a null result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        ShareDialog shareDialog = new ShareDialog(activity, shareBean);
        shareDialog.show();
        // Window attributes are changed after show(): full screen width, bottom gravity and the
        // AnimBottom animation.
        WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
        shareDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        params.width = DisplayUtils.getScreenWidth(activity);
        params.gravity = Gravity.BOTTOM;
        shareDialog.getWindow().setAttributes(params);
        return shareDialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wechat) {
            // With no bean the click does nothing and the dialog stays open.
            if (mShareBean == null) {
                return;
            }
            // Sets the platform on the caller's own ShareBean, so the bean keeps the last chosen
            // platform after the dialog closes.
            mShareBean.platform = Wechat.NAME;
            ShareUtils.share(mActivity, mShareBean, this);
            AdPresenter.pvuvStatics("wechat_share_click", "");
            dismiss();
        } else if (id == R.id.friend) {
            if (mShareBean == null) {
                return;
            }
            mShareBean.platform = WechatMoments.NAME;
            ShareUtils.share(mActivity, mShareBean, this);
            AdPresenter.pvuvStatics("friend_share_click", "");
            dismiss();
        } else if (id == R.id.face) {
            Face2FaceActivity.actionStart(getContext());
            dismiss();
            AdPresenter.pvuvStatics("face_share_click", "");
        } else if (id == R.id.cancel) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Skips dismissing when the host activity is gone or finishing; every close path in
        // onClick comes through here.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        super.dismiss();
    }
}
