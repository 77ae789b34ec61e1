/*
 * Shows a two-button welcome dialog. The sure button dismisses it and routes to
 * /personal/new_gifts; the cancel button only dismisses it.
 */
package com.renmelio.personal.fastread.doudou.module.personal.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;

/**
 * 新用户登录后的欢迎框，确认后去领新手礼包
 */
public class NewUserDialog {

    public static void show(Activity activity) {
        // A null or finishing activity shows nothing, since there is no live window to attach the
        // dialog to.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CustomDialog.show(activity, "欢迎加入", "恭喜您注册成功，新手礼包已为您准备好，快去领取吧！",
                new CustomDialog.Callback() {
                    @Override
                    public void onSure(Dialog dialog) {
                        dialog.dismiss();
                        ARouterUtils.toActivity("/personal/new_gifts");
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                }, true, "稍后再说", "立即领取");
    }
}
