/*
 * Adds a type_name field to the page request parameters, which names the module being requested.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.retrofit;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

public class SelectedRequestParams extends PageRequestParams {
    public String type_name;
}
