/*
 * Defines the view contract for a list of selected-book modules. The inherited content callbacks
 * get the main result, and the bottom section has its own content and error callbacks.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.presenter;

import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import java.util.List;

public interface ISelectedView extends ContentView<BaseResult<List<SelectedBean>>> {
    public void showBottomContent(BaseResult<List<SelectedBean>> infos);

    public void showBottomError(int errorResId, String msg);
}
