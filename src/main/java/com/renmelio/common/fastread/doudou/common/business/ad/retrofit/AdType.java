/*
 * Plain data for one ad platform under an ad slot: four string fields, with the exposure count
 * kept as text, and a toString that prints all four for logging.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.retrofit;

/**
 * 广告位下的一个广告平台
 */
public class AdType {
    public String ad_type;//广告类型
    public String ad_position;//广告位置
    public String ad_position_id;//第三方广告id
    /**
     * The exposure count is a string, so any caller that compares it as a number has to parse it
     * first.
     */
    public String exposure;//曝光次数

    @Override
    public String toString() {
        return "AdType{" +
                "ad_type='" + ad_type + '\'' +
                ", ad_position='" + ad_position + '\'' +
                ", ad_position_id='" + ad_position_id + '\'' +
                ", exposure='" + exposure + '\'' +
                '}';
    }
}
