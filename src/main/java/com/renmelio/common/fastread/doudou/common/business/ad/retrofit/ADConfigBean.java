/*
 * Holds one ad slot's configuration as delivered by the ad config endpoint, plus the numeric codes
 * for slot positions and ad platforms. Positions and types arrive as strings, and ADConfigs
 * compares them against String.valueOf of these constants. A lazily built static map turns a
 * position code into a display name read from an app string array.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.retrofit;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.Xutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADConfigBean implements Cloneable
{
    /**
     * Treat these as identifiers, not an order: the paired reader slots use 29 with 32 and 31 with
     * 33, so the numbers are not consecutive.
     */
    public static final int POSITION_SPLASH = 1;//开屏
    public static final int POSITION_SHELF_TOP_BANNER_SJ_0 = 2;//书架顶部banner
    public static final int POSITION_BIANJIHAOSHU_SJ_1 = 3;//编辑好书
    public static final int POSITION_BIANJIHAOSHU_SJ_2 = 4;//编辑好书
    public static final int POSITION_BIANJIHAOSHU_SJ_3 = 5;//编辑好书
    public static final int POSITION_JINGXUANHAOSHU_BOTTOM_JX_1 = 6;//金刚位下方
    public static final int POSITION_ZHONGJIYOUHUO_JX_2 = 7;//中间信息流
    public static final int POSITION_ZHONGJIYOUHUO_JX_3 = 8;//中间信息流
    public static final int POSITION_ZHONGJIYOUHUO_JX_4 = 9;//中间信息流
    public static final int POSITION_BENZHOUQIANGGUANGGAO_JX_5 = 10;//本周强推信息流
    public static final int POSITION_QUANZHANCHANGDU_BOTTOM_JX_6 = 11;//全站畅读信息流 下方
    public static final int POSITION_XINSHUQIANGXIANGUANGGAO_JX_7 = 12;//新书抢先广告
    public static final int POSITION_XINSHUQIANGXIANGUANGGAO_JX_8 = 13;//新书抢先广告

    public static final int POSITION_MALE_BENZHOURESOU_MP_1 = 14;//男频-本周热搜信息流
    public static final int POSITION_MALE_BENZHOURESOU_MP_2 = 15;//男频-本周热搜信息流
    public static final int POSITION_MALE_WANJIEJINGPING_BOTTOM_MP_3 = 16;//男频-完结精评-信息流下方
    public static final int POSITION_MALE_SIRENDINGZHI_MP_4 = 17;//男频-私人定制banner
    public static final int POSITION_MALE_DUSHISHENGHUO_BOTTOM_MP_5 = 18;//男频-都市生活-信息流下方
    public static final int POSITION_MALE_LINGYITUILI_MP_6 = 19;//男频-灵异推理-信息流

    public static final int POSITION_FEMALE_BENZHOURESOU_NP_1 = 20;//女频-本周热搜--信息流
    public static final int POSITION_FEMALE_BENZHOURESOU_NP_2 = 21;//女频-本周热搜--信息流
    public static final int POSITION_FEMALE_QUANBEN_BOTTOM_NP_3 = 22;//女频-全本畅读--信息流下方
    public static final int POSITION_FEMALE_JINGDIAN_NP_4 = 23;//女频-经典-金刚位下方
    public static final int POSITION_FEMALE_GONGWEIQINGCHOU_NP_5 = 24;//女频-宫闱情仇-信息流banner
    public static final int POSITION_FEMALE_JIAKONGLISHI_NP_6 = 25;//女频-架空历史-信息流

    public static final int POSITION_TOPIC_BOTTOM_ZT_0 = 26;//专题列表
    public static final int POSITION_TOPIC_BOTTOM_ZT_1 = 27;//专题内页

    public static final int POSITION_BOOK_DETAIL_SJXQ_1 = 28;//详情页-版权信息上方

    public static final int POSITION_BOOK_READER_BOTTOM = 29;//阅读器底部banner
    public static final int POSITION_BOOK_READER_BOTTOM_5 = 32;//阅读器底部banner 5次后

    public static final int POSITION_SEARCH_TOP = 30;//搜索页面顶部
    public static final int POSITION_READER_BETWEEN_CHAPTER_5 = 31;//阅读器内页信息流 5次内
    public static final int POSITION_READER_BETWEEN_CHAPTER = 33;//阅读器内页信息流 5次后

    public static final int POSITION_CHARGE_LOCK_SCREEN = 34;//充电锁屏
    public static final int POSITION_SIGN_IN = 35;//签到
    public static final int POSITION_SPACE_TIME_SPLASH = 36;//热启动
    public static final int POSITION_READER_DIALOG_VIDEO = 37;//阅读器内页弹窗视频
    public static final int POSITION_SHAKE_FEED = 38;//摇一摇信息流

    public static final int POSITION_DOWNLOAD_BANNER = 39;//下载banner

    /**
     * Platform codes for ad_type. ADConfigs.showAD skips entries whose ad_type is "1" or "2",
     * which are the same numbers as TYPE_MSY and TYPE_API.
     */
    public final static int TYPE_MSY = 1;
    public final static int TYPE_API = 2;//其他上游渠道
    public final static int TYPE_OWN = 3;
    public final static int TYPE_GDT = 4;//广点通
    public final static int TYPE_360 = 5;//360
    public final static int TYPE_INMOBI = 6;
    public final static int TYPE_ADHUB = 7;//adhub聚合
    public final static int TYPE_DAOYOUDAO = 8;
    public final static int TYPE_TODAYNEWS = 9;//字节
    public final static int TYPE_LUOMI = 10;
    public final static int TYPE_BXM = 11;//BXM



    public String id;
    public String ad_type; //广告类型
    public String ad_position; //广告位置
    /**
     * Only the exact string "1" counts as closed; null or any other value leaves the slot open.
     */
    public String is_close; //1表示关闭
    public String app_id;
    public String title; //广告标题
    public String creator;
    public String editor;
    public String createtime;
    public String edittime;

    public String channel_id;
    public String app_name;
    public String app_type;
    public String ad_image_url; //广告图片
    public String ad_image_jump;
    /**
     * After a config refresh, this field and ad_type hold the first entry of ad_type_lists
     * whenever that list is non-empty, overriding what the server sent in these two fields.
     */
    public String ad_position_id; //对接第三方的广告ID
    public String second_ad_type; //广告备用类型
    public String second_ad_position_id;
    public String third_ad_type;
    public String third_ad_position_id;
    public String description;
    public String is_jump_wx_client; // 跳转的方式

    public List<AdType> ad_type_lists;//多广告平台

    /**
     * Null until the first getAdName call fills it; it is never rebuilt afterwards.
     */
    private static Map<String, String> sMap;

    /**
     * Each array item is split on commas, and an item with at least two parts maps part one to
     * part two, so "29,Reader banner" maps "29" to "Reader banner". Extra parts are ignored, items
     * without a comma are dropped, a repeated key keeps its last name, and an unknown position
     * returns null.
     */
    public static String getAdName(String adPosition) {
        if (sMap == null) {
            sMap = new HashMap<>();
            String[] strings = Xutils.getContext().getResources().getStringArray(R.array.ad_name);
            for (String string : strings) {
                String[] str = string.split(",");
                if (str.length >= 2) {
                    sMap.put(str[0], str[1]);
                }
            }
        }
        return sMap.get(adPosition);
    }


    @Override
    public String toString() {
        return "ADConfigBean{" +
                "id='" + id + '\'' +
                ", ad_type='" + ad_type + '\'' +
                ", ad_position='" + ad_position + '\'' +
                ", is_close='" + is_close + '\'' +
                ", app_id='" + app_id + '\'' +
                ", title='" + title + '\'' +
                ", creator='" + creator + '\'' +
                ", editor='" + editor + '\'' +
                ", createtime='" + createtime + '\'' +
                ", edittime='" + edittime + '\'' +
                ", channel_id='" + channel_id + '\'' +
                ", app_name='" + app_name + '\'' +
                ", app_type='" + app_type + '\'' +
                ", ad_image_url='" + ad_image_url + '\'' +
                ", ad_image_jump='" + ad_image_jump + '\'' +
                ", ad_position_id='" + ad_position_id + '\'' +
                ", second_ad_type='" + second_ad_type + '\'' +
                ", second_ad_position_id='" + second_ad_position_id + '\'' +
                ", description='" + description + '\'' +
                ", is_jump_wx_client='" + is_jump_wx_client + '\'' +
                ", ad_type_lists=" + ad_type_lists +
                '}';
    }

    @Override
    public ADConfigBean clone() {
        try {
            return (ADConfigBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }
}
