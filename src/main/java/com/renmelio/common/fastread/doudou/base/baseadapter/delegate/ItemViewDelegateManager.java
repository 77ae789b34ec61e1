package com.renmelio.common.fastread.doudou.base.baseadapter.delegate;

import android.support.v4.util.SparseArrayCompat;

/**
 * manager  rule -> look for: use
 *         if (delegate.isForViewType(item, position)) {} can  not match it throw  IllegalArgumentException
*
*/

@SuppressWarnings({"UnusedDeclaration", "unused"})
public class ItemViewDelegateManager<T> {
    // Keys are assigned in insertion order: 0, 1, 2, and so on.
    SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getItemViewTypeCount() {
        return delegates.size();
    }

    public ItemViewDelegateManager<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        // The key is the current size. A null delegate is skipped and uses up no key.
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
        }
        return this;
    }

    public int getItemViewType(T item,int position) {
        int delegatesCount = delegates.size();
        // Searched from last added to first, so later delegates win here and in
        // getItemViewDelegate. convert searches the same way, so when two delegates both match, the
        // view type and the binding come from the same delegate.
        for (int i = delegatesCount - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item,position)) {
                return delegates.keyAt(i);
            }
        }
        // Every item must match some delegate; otherwise this throws.
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public void convert(ViewHolder holder, T item, int position) {
        int delegatesCount = delegates.size();
        for (int i = delegatesCount - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);

            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegateManager added that matches position=" + position + " in data source");

    }

    public ItemViewDelegate getItemViewDelegate(T item, int position) {
        int delegatesCount = delegates.size();
        for (int i = delegatesCount - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return delegate;
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

}
