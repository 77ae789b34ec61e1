/*
 * Shows all book lists in a two-column grid by swapping in TopicAdapter, and reuses
 * TopicListActivity's loading and paging unchanged.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.TopicAdapter;

/**
 * 全部书单, 两列展示
 */
@Route(path = "/book/topic_list_all")
public class TopicListAllActivity extends TopicListActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("全部书单");
    }

    @Override
    protected void initRecycler() {
        // Called from the parent's onCreate, where mBookInfos already exists, so the grid adapter
        // wraps the same list the parent fills.
        mAdapter = new TopicAdapter(this, mBookInfos);
        RecyclerViewHelper.initRecyclerViewG(this, mRecylerView, mAdapter, 2);
    }
}
