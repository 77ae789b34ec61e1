/*
 * A confirm dialog inflated from a fixed layout and style. The static show methods build it, apply
 * the title, text, callback and cancel behaviour, and show it unless the context is a finishing
 * activity. Button clicks go through onClick to the Callback.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;

/**
 * Dialog with a title, a message and two buttons (cancel left, sure right). The buttons only call
 * the callback; the callback decides whether to dismiss. Without a callback a button just
 * dismisses.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    private TextView mTitle;
    private TextView mContent;
    private TextView mCancelBtn;
    private TextView mSureBtn;
    private Callback mCallback;

    public interface Callback {
        void onSure(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public CustomDialog(Context context) {
        // The layout must contain the four ids looked up below, or the listener calls throw.
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_custom_common);
        mTitle = findViewById(R.id.custom_dialog_title);
        mContent = findViewById(R.id.custom_dialog_content);
        mCancelBtn = findViewById(R.id.custom_dialog_cancel);
        mSureBtn = findViewById(R.id.custom_dialog_sure);
        mCancelBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
    }

    public static CustomDialog show(Context context, CharSequence title, CharSequence content, Callback callback) {
        // Cancelable by default, which also allows dismissing by a touch outside.
        return show(context, title, content, callback, true);
    }

    public static CustomDialog show(Context context, CharSequence title, CharSequence content, Callback callback,
                                    boolean cancelable) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setCallback(callback);
        // One flag drives both back-key and outside-touch dismissal.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // A finishing activity cannot show a window; the dialog is still returned.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static CustomDialog show(Context context, CharSequence title, CharSequence content, Callback callback,
                                    boolean cancelable, CharSequence cancelText, CharSequence sureText) {
        // The button texts are set after the dialog is shown; setText updates the views already on
        // screen.
        CustomDialog dialog = show(context, title, content, callback, cancelable);
        dialog.setCancelBtnText(cancelText);
        dialog.setSureBtnText(sureText);
        return dialog;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle to fill the layout's own title view. It also makes the title
        // visible again after goneTitle.
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void goneTitle() {
        mTitle.setVisibility(View.GONE);
    }

    public void setContent(CharSequence content) {
        mContent.setText(content);
    }

    public CustomDialog setCancelBtnText(CharSequence text) {
        mCancelBtn.setText(text);
        return this;
    }

    public CustomDialog setSureBtnText(CharSequence text) {
        mSureBtn.setText(text);
        return this;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public TextView getContentTextView() {
        return mContent;
    }

    @Override
    public void onClick(View v) {
        if (mCallback == null) {
            dismiss();
            return;
        }
        // A click on any other view does nothing; the dialog stays open until the callback
        // dismisses it.
        if (v == mSureBtn) {
            mCallback.onSure(this);
        } else if (v == mCancelBtn) {
            mCallback.onCancel(this);
        }
    }
}
