/*
 * Wraps one BookInfo or a list of them as a multi-type list item, tagged TYPE_ONE or TYPE_TWO,
 * with a total page count.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import com.dl7.recycler.entity.MultiItemEntity;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

public class WrapBookInfo extends MultiItemEntity {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public int type;

    public WrapBookInfo() {
        super(TYPE_ONE);
    }

    public WrapBookInfo(int itemType) {
        super(itemType);
    }

    public int totalPage;

    public BookInfo item;

    public List<BookInfo> items;

    /**
     * Returns the public type field rather than the constructor argument, so callers must set
     * type; left unset it is 0.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
