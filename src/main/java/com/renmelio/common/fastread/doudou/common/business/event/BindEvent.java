/*
 * Carries a bind result: code is SUCCESS or FAILED, plus data and loginType strings.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

public class BindEvent {

    public static final int SUCCESS = 1;
    public static final int FAILED = 0;

    public int code;
    public String data;
    public String loginType;
}
