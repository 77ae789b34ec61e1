// Stand-in for dl7 RecyclerHelper: sets a RecyclerView up with a layout manager, an optional
// divider line between rows, and the adapter. Vertical lists get the divider unless told not to;
// grids get none unless asked (the app adds its own GridDivider); horizontal lists get none.
package com.dl7.recycler.helper;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public final class RecyclerViewHelper {
    private RecyclerViewHelper() {
    }

    public static void initRecyclerViewV(Context context, RecyclerView view, RecyclerView.Adapter adapter) {
        initRecyclerViewV(context, view, true, adapter);
    }

    public static void initRecyclerViewV(Context context, RecyclerView view, boolean isDivided,
                                         RecyclerView.Adapter adapter) {
        init(context, view, new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false),
                isDivided, adapter);
    }

    public static void initRecyclerViewH(Context context, RecyclerView view, RecyclerView.Adapter adapter) {
        init(context, view, new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false),
                false, adapter);
    }

    public static void initRecyclerViewG(Context context, RecyclerView view, RecyclerView.Adapter adapter,
                                         int column) {
        initRecyclerViewG(context, view, false, adapter, column);
    }

    public static void initRecyclerViewG(Context context, RecyclerView view, boolean isDivided,
                                         RecyclerView.Adapter adapter, int column) {
        init(context, view, new GridLayoutManager(context, column), isDivided, adapter);
    }

    private static void init(Context context, RecyclerView view, RecyclerView.LayoutManager manager,
                             boolean isDivided, RecyclerView.Adapter adapter) {
        view.setLayoutManager(manager);
        view.setItemAnimator(new DefaultItemAnimator());
        if (isDivided) {
            view.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
        // set after the layout manager, so the adapter can see a grid (full-width header rows)
        view.setAdapter(adapter);
    }
}
