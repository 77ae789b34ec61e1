/*
 * Shows a dialog asking the user to bind a phone, with a settable description and three click
 * targets. The static show builds the dialog with the dialog_style theme, stores the callback,
 * sets the text and displays it. In onClick, close only dismisses, while either bind view first
 * calls the callback's onSure and then dismisses.
 */
package com.renmelio.personal.fastread.doudou.module.personal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;
import com.renmelio.personal.fastread.doudou.R;

public class SignBindPhoneDialog extends Dialog implements View.OnClickListener {
    TextView mDesc;
    /**
     * May stay null, so onClick checks it before calling onSure.
     */
    CustomDialog.Callback mCallback;

    public void setCallback(CustomDialog.Callback callback) {
        mCallback = callback;
    }

    public SignBindPhoneDialog(@NonNull Context context) {
        super(context, R.style.dialog_style);
        init();
    }

    public SignBindPhoneDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected SignBindPhoneDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Every constructor calls this, so mDesc is looked up before setContent can use it. The three
     * ids passed here are the ones onClick handles.
     */
    private void init() {
        setContentView(R.layout.dialog_sign_bind_phone);
        mDesc = findViewById(R.id.desc);

        DisplayUtils.setOnClickListener(this, this, R.id.bind_phone, R.id.bind_phone_message, R.id.close);
    }

    public void setContent(CharSequence desc) {
        mDesc.setText(desc);
    }

    public static SignBindPhoneDialog show(Activity activity, CharSequence content, CustomDialog.Callback callback) {
        // A null or finishing activity yields no dialog and a null return, so callers must handle
        // null. A null content leaves the description as it was after the layout was set.
        if (activity != null && !activity.isFinishing()) {
            SignBindPhoneDialog dialog = new SignBindPhoneDialog(activity);
            dialog.setCallback(callback);
            if (content != null) {
                dialog.setContent(content);
            }
            dialog.show();

            return dialog;
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.bind_phone || id == R.id.bind_phone_message) {
            if (mCallback != null) {
                mCallback.onSure(this);
            }
            dismiss();
        }
    }
}
