/*
 * Contract for showing a loading indicator with a message and dismissing it.
 */
package com.renmelio.common.fastread.doudou.base.basemvp;

public interface LoadingView {
    void showLoading(String message);
    void dismissLoading();
}
