// Stand-in for dl7 RecyclerHelper: even gaps between the cells of a grid. horizontalSpace is the
// gap between columns, verticalSpace the gap between rows; with includeEdge the outer edges get
// the same gaps too.
package com.dl7.recycler.divider;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDivider extends RecyclerView.ItemDecoration {
    private final int mHorizontalSpace;
    private final int mVerticalSpace;
    private final int mSpanCount;
    private final boolean mIncludeEdge;

    public GridDivider(int horizontalSpace, int verticalSpace, int spanCount) {
        this(horizontalSpace, verticalSpace, spanCount, false);
    }

    public GridDivider(int horizontalSpace, int verticalSpace, int spanCount, boolean includeEdge) {
        mHorizontalSpace = horizontalSpace;
        mVerticalSpace = verticalSpace;
        mSpanCount = spanCount;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0 || mSpanCount <= 0) {
            return;
        }
        int column = position % mSpanCount;
        if (mIncludeEdge) {
            outRect.left = mHorizontalSpace - column * mHorizontalSpace / mSpanCount;
            outRect.right = (column + 1) * mHorizontalSpace / mSpanCount;
            if (position < mSpanCount) {
                outRect.top = mVerticalSpace;
            }
            outRect.bottom = mVerticalSpace;
        } else {
            outRect.left = column * mHorizontalSpace / mSpanCount;
            outRect.right = mHorizontalSpace - (column + 1) * mHorizontalSpace / mSpanCount;
            if (position >= mSpanCount) {
                outRect.top = mVerticalSpace;
            }
        }
    }
}
