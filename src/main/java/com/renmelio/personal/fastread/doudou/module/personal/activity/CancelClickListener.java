/*
 * Click listener that only dismisses the bottom sheet dialog it was built with, so nothing chosen
 * in that dialog is applied.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;

/**
 * 关闭选择框，不做修改
 */
public class CancelClickListener implements View.OnClickListener {
    private final BottomSheetDialog mDialog;

    public CancelClickListener(BottomSheetDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
    }
}
