package com.renmelio.common.fastread.doudou.common.business.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Push targeting: the user id is the device's push alias and the channel its tag, so the server
 * can push to one user or one channel.
 */
public class PushUtils {
    private static final int SEQUENCE_ALIAS = 1;
    private static final int SEQUENCE_TAGS = 2;

    public static void setAliasTags(Context context) {
        String userId = UserUtils.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            JPushInterface.setAlias(context, SEQUENCE_ALIAS, userId);
        }
        String channelId = UserUtils.getChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            Set<String> tags = new HashSet<>();
            tags.add(channelId);
            JPushInterface.setTags(context, SEQUENCE_TAGS, tags);
        }
    }
}
