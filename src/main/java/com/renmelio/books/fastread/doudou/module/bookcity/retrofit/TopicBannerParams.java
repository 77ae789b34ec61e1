/*
 * Page request parameters for topic banners, with is_delete preset to "0", order_by preset to
 * "order desc", and a type_name.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.retrofit;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

public class TopicBannerParams extends PageRequestParams {
    public String is_delete = "0";
    public String order_by = "order desc";
    public String type_name;
}
