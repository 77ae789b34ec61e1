// Stand-in for dl7 RecyclerHelper: the base of the items of a BaseMultiItemQuickAdapter; the item
// type picks the row layout.
package com.dl7.recycler.entity;

public abstract class MultiItemEntity {
    private int itemType;

    public MultiItemEntity() {
    }

    public MultiItemEntity(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }
}
