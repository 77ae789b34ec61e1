/*
 * A CustomDialog with its title hidden, built and shown by the static show methods and customised
 * with chained text setters. The overload that takes button texts builds and shows the dialog
 * first, then sets both texts through CustomDialog's setters.
 */
package com.renmelio.common.fastread.doudou.common.business.dialog;

import android.app.Activity;
import android.content.Context;

import com.renmelio.common.fastread.doudou.common.view.CustomDialog;

/**
 * CustomDialog without a title: a question with "取消" and "确定" (or the given texts).
 */
public class CommonDialog extends CustomDialog {

    public CommonDialog(Context context) {
        super(context);
        // The title is hidden in the constructor, so every instance lacks it, whether it is shown
        // or not.
        goneTitle();
    }

    public static CommonDialog show(Activity activity, CharSequence content, CustomDialog.Callback callback) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setContent(content);
        dialog.setCallback(callback);
        // Showing is skipped for a null or finishing activity, but the dialog is still returned,
        // so callers always get a non-null dialog.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static CommonDialog show(Activity activity, CharSequence content, CharSequence sureText,
                                    CharSequence cancelText, CustomDialog.Callback callback) {
        // Reuses the three-argument show, so the same activity check applies before the texts are
        // set.
        CommonDialog dialog = show(activity, content, callback);
        dialog.setSureText(sureText);
        dialog.setCancelText(cancelText);
        return dialog;
    }

    public CommonDialog setSureText(CharSequence text) {
        setSureBtnText(text);
        return this;
    }

    public CommonDialog setCancelText(CharSequence text) {
        setCancelBtnText(text);
        return this;
    }
}
