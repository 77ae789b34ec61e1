/*
 * Context for refreshing one book-city module: its adapter and position, the module type and
 * titles, the module and its list, a tab type and an icon.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 模块刷新时需要的上下文: 所在列表、位置和模块信息
 */
public class ItemRefreshBean {
    public RecyclerView.Adapter adapter;
    public int pos;
    public String type;
    public String selectionName;
    public String subTitle;
    public SelectedBean selectedItem;
    public List<SelectedBean> list;
    public int tabType;
    public int selectionIcon;
}
