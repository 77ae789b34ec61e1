/*
 * Holds the version-check response: result wraps a VersionData with the newest version number, its
 * download url and description.
 */
package com.renmelio.common.fastread.doudou.common.versioncheck;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResultBean;

/**
 * 版本检查接口的返回
 */
public class VersionInfoBean {
    public BaseResultBean<VersionData> result;

    public static class VersionData {
        public String upgrade_number;//最新版本号
        public String upgrade_download_url;
        public String upgrade_desc;
    }
}
