/*
 * Task event whose type is BIND_PHONE or SIGN_IN; the no-arg constructor leaves type at 0, which
 * equals BIND_PHONE.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

public class TaskEvent {

    public static final int BIND_PHONE = 0;
    public static final int SIGN_IN = 1;

    public int type;

    public TaskEvent() {

    }

    public TaskEvent(int type) {
        this.type = type;
    }
}
