/*
 * Shares a ShareBean through the system ACTION_SEND chooser as plain text, with the title as
 * subject and the content and url joined as body. The ShareSDK platform names only pick the
 * chooser title. ShareEvent is posted as soon as the chooser starts, so it marks that the chooser
 * opened, not that a share finished.
 */
package com.renmelio.common.fastread.doudou.common.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.common.business.event.ShareEvent;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享：按 platform 交给系统分享（选择器标题为平台名），发出后广播 ShareEvent
 */
public class ShareUtils {

    public static void share(Activity activity, ShareBean shareBean, Dialog dialog) {
        // A finishing activity should not start the chooser, so nothing happens in that case.
        if (activity == null || activity.isFinishing() || shareBean == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(shareBean.content)) {
            text.append(shareBean.content);
        }
        // For example, content "Hi" and url "u" give "Hi\nu". Without content the text is just the
        // url, with no leading newline.
        if (!TextUtils.isEmpty(shareBean.url)) {
            text.append(text.length() > 0 ? "\n" : "").append(shareBean.url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, shareBean.title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            // If startActivity fails, for example with no activity able to handle the intent, a
            // toast is shown and no event is posted.
            activity.startActivity(Intent.createChooser(send, platformName(shareBean.platform)));
        } catch (Exception e) {
            ToastUtil.showMessage("分享失败");
            return;
        }
        // bussiness_type is posted as it is, null when the caller left it unset.
        EventBus.getDefault().post(new ShareEvent(shareBean.bussiness_type));
    }

    /**
     * A null or unknown platform gets the generic title.
     */
    private static String platformName(String platform) {
        if (Wechat.NAME.equals(platform)) {
            return "分享到微信";
        } else if (WechatMoments.NAME.equals(platform)) {
            return "分享到朋友圈";
        } else if (QQ.NAME.equals(platform)) {
            return "分享到QQ";
        }
        return "分享";
    }
}
