// Stand-in for AllenVersionChecker v2: gets the body of the version request. Returning null from
// onRequestVersionSuccess means: no update, nothing is shown.
package com.allenliu.versionchecklib.v2.callback;

import android.support.annotation.Nullable;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    @Nullable
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
