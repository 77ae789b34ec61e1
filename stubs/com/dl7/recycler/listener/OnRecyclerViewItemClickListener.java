// Stand-in for dl7 RecyclerHelper: row click; position is the adapter position (headers counted).
package com.dl7.recycler.listener;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
