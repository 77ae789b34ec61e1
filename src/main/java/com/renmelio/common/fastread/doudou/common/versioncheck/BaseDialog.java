package com.renmelio.common.fastread.doudou.common.versioncheck;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog with the given theme whose content is the given layout.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
