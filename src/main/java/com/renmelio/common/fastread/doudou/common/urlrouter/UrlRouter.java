package com.renmelio.common.fastread.doudou.common.urlrouter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a link from the server or a web page:
 * - http/https: the web page screen /common/h5 with the url;
 * - an app link (the scheme of base_jump_url) such as doudou://app/book/detail?book_id=1: the
 *   routed page /book/detail, with the query parameters as string extras;
 * - anything else (another app's link): handed to the system.
 */
public class UrlRouter {
    private final Context mContext;

    private UrlRouter(Context context) {
        mContext = context;
    }

    public static UrlRouter from(Context context) {
        return new UrlRouter(context);
    }

    public void jump(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            ARouterUtils.toActivity("/common/h5", "url", url.trim());
            return;
        }
        String appScheme = Uri.parse(mContext.getString(R.string.base_jump_url)).getScheme();
        if (appScheme.equalsIgnoreCase(scheme) && uri.isHierarchical() && uri.getPathSegments().size() >= 2) {
            Map<String, String> params = new HashMap<>();
            for (String key : uri.getQueryParameterNames()) {
                if (!TextUtils.isEmpty(key)) {
                    params.put(key, uri.getQueryParameter(key));
                }
            }
            ARouterUtils.toActivity(uri.getPath(), params);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!(mContext instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
