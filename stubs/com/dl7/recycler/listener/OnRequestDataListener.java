// Stand-in for dl7 RecyclerHelper: asked for the next page when the load-more row comes into view.
package com.dl7.recycler.listener;

public interface OnRequestDataListener {
    void onLoadMore();
}
