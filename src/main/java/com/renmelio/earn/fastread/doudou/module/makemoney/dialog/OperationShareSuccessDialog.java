/*
 * Dialog with a fixed layout whose two buttons both just close it. Its show and dismiss overrides,
 * and both button handlers, act only while the host activity exists and is not finishing. This
 * stops window operations from running on an activity that is going away.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.renmelio.earn.fastread.doudou.R;

public class OperationShareSuccessDialog extends Dialog {

    private Activity mActivity;

    public OperationShareSuccessDialog(@NonNull Context context) {
        super(context, R.style.dialog_style);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        mActivity = (Activity) context;
        setContentView(R.layout.dialog_make_money_operation_share_layout);
        findViewById(R.id.operation_close).setOnClickListener(v -> {
            if (mActivity != null && !mActivity.isFinishing()) {
                dismiss();
            }
        });
        findViewById(R.id.continue_share).setOnClickListener(v -> {
            if (mActivity != null && !mActivity.isFinishing()) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        if (mActivity != null && !mActivity.isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (mActivity != null && !mActivity.isFinishing()) {
            super.dismiss();
        }
    }

    /**
     * Builds and shows the dialog in one call and returns it so the caller can dismiss it later.
     */
    public static OperationShareSuccessDialog showDialog(Context context) {
        OperationShareSuccessDialog dialog = new OperationShareSuccessDialog(context);
        dialog.show();
        return dialog;
    }
}
