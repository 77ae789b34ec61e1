/*
 * Red-dot notice with three untyped payload slots whose meaning senders and receivers must agree
 * on.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 红点提示
 */
public class RedPointEvent {
    public Object obj;
    public Object obj1;
    public Object obj2;
}
