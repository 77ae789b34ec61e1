// Stand-in for dl7 RecyclerHelper: plain vertical list set-up, and the set-up of a list that sits
// inside another scrolling list (no nested scrolling, no change animation).
package com.dl7.recycler.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

public final class RecyclerHelper {
    private RecyclerHelper() {
    }

    public static void initRecycler(Context context, RecyclerView view, RecyclerView.Adapter adapter) {
        view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        view.setAdapter(adapter);
    }

    public static void configRecycler(RecyclerView view) {
        view.setNestedScrollingEnabled(false);
        view.setHasFixedSize(true);
        RecyclerView.ItemAnimator animator = view.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }
}
