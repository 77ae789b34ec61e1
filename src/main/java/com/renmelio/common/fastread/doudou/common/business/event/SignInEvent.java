/*
 * Sign-in result; coin and continueDay start at 0, and so does status when the empty constructor
 * is used.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 签到结果，status 为 0 表示成功
 */
public class SignInEvent {
    public int status;
    public int coin;
    public int continueDay;

    public SignInEvent() {
    }

    public SignInEvent(int status) {
        this.status = status;
    }
}
