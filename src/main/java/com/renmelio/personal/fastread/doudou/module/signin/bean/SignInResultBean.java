/*
 * Reply to a sign-in submission: coins awarded and the current consecutive-day count.
 */
package com.renmelio.personal.fastread.doudou.module.signin.bean;

public class SignInResultBean {
    public int coin;
    public int continue_day;
}
