/*
 * Holds the host string resource, read through Xutils' static context when this class first loads.
 */
package com.renmelio.common.fastread.doudou.app.host;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.Xutils;

/**
 * host配置类
 */

public class HostConfig {
    public static final String host = Xutils.getContext().getString(R.string.host);
}
