// Stand-in for AllenVersionChecker v2: makes the app's own "new version" dialog. A view with id
// versionchecklib_version_dialog_commit in it starts the download (or the install, when the APK
// is already downloaded); one with id versionchecklib_version_dialog_cancel closes the dialog.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
