/*
 * Holds the receive_type value sent to the task receive endpoint, along with the string values
 * defined for it.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.retrofit;

public class ReceiveParams {
    /**
     * The values for receive_type; receiveTask copies the chosen one into the form field of the
     * same name.
     */
    public static final String RECEIVE_TIME_30 = "receive_time_30";
    public static final String RECEIVE_TIME_90 = "receive_time_90";
    public static final String RECEIVE_TIME_150 = "receive_time_150";
    public static final String RECEIVE_TIME_350 = "receive_time_350";
    public static final String RECEIVE_TIME_700 = "receive_time_700";
    public static final String RECEIVE_TIME_1100 = "receive_time_1100";

    /**
     * Read by MakeMoneyPresenter.receiveTask.
     */
    public String receive_type;
}
