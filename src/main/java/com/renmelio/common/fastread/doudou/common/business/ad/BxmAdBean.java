/*
 * Holds the reply of the material request; BxmAdUtils shows an ad only when code is 0 and data is
 * present.
 */
package com.renmelio.common.fastread.doudou.common.business.ad;

/**
 * 变现猫广告素材
 */
public class BxmAdBean {
    public int code;//0-成功
    public String msg;
    public Material data;

    public static class Material {
        public String title;
        public String description;
        public String imgUrl;//素材图片
        public String clickUrl;//落地页
    }
}
