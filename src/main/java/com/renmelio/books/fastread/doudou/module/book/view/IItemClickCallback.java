package com.renmelio.books.fastread.doudou.module.book.view;

/**
 * 搜索页子布局的条目点击回调
 */
public interface IItemClickCallback {

    /**
     * @param keyWord 关键词
     * @param site    站点
     */
    void onItemClcik(String keyWord, String site);

    void onVagueListNoData();
}
