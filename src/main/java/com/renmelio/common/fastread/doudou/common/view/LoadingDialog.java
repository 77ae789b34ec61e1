/*
 * Loading dialog with a fixed style and layout. The message is set only once, in the constructor,
 * because setMessage is private.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;

/**
 * Small progress dialog with an optional message under the spinner.
 */
public class LoadingDialog extends Dialog {
    private TextView mMessage;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_loading_common);
        // Taps outside do not dismiss it; the back key is not blocked here.
        setCanceledOnTouchOutside(false);
        mMessage = findViewById(R.id.loading_message);
        setMessage(message);
    }

    private void setMessage(String message) {
        mMessage.setText(message);
        // A null or empty message hides the line, so the spinner stands alone.
        mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
