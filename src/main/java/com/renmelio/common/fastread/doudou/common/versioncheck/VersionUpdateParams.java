/*
 * Query parameters for the version check: the BaseRequestParams fields plus the installed version
 * code as a string.
 */
package com.renmelio.common.fastread.doudou.common.versioncheck;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseRequestParams;
import com.renmelio.common.fastread.doudou.common.util.Utils;

public class VersionUpdateParams extends BaseRequestParams {
    public String version_code = Utils.getVersionCode(Xutils.getContext()) + "";
}
