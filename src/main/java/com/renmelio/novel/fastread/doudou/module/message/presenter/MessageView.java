/*
 * Contract for the message list screen: content, loading and error callbacks from ContentView,
 * plus a signal for the end of paging.
 */
package com.renmelio.novel.fastread.doudou.module.message.presenter;

import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;

import java.util.List;

public interface MessageView extends ContentView<List<MessageBean>> {
    /**
     * The presenter calls this once currentPage has reached 0 and older pages are requested.
     */
    void showNoMoreData();

}
