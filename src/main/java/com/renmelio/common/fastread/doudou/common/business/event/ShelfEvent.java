/*
 * Shelf event; obj stays null unless it is set after construction.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 书架事件，code 表示事件类型，obj 为附带数据
 */
public class ShelfEvent {
    public int code;
    public Object obj;

    public ShelfEvent(int code) {
        this.code = code;
    }
}
