package com.renmelio.common.fastread.doudou.common.business.interfaces;

/**
 * A tab page that stops its pull-to-refresh when the main screen switches away from it.
 */
public interface ICancelRefreshing {
    void cancel();
}
