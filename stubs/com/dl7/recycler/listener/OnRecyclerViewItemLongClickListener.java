// Stand-in for dl7 RecyclerHelper: row long click; position is the adapter position (headers
// counted). Returns true when the long click was handled.
package com.dl7.recycler.listener;

import android.view.View;

public interface OnRecyclerViewItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
