package com.renmelio.common.fastread.doudou.common.util;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first (kept by ActivityLifecycleDispatcher). A page's tag is
 * the tag its screen puts on the window's decor view.
 */
public class ActivityMgr {
    private static final ActivityMgr sInstance = new ActivityMgr();
    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityMgr() {
    }

    public static ActivityMgr getInstance() {
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public String getActivityTag(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return "";
        }
        Object tag = activity.getWindow().getDecorView().getTag();
        return tag instanceof String ? (String) tag : "";
    }

    public synchronized int getActivityCount() {
        return mActivities.size();
    }

    public synchronized int getActivityCount(Class<?> clazz) {
        int count = 0;
        for (Activity activity : mActivities) {
            if (activity.getClass() == clazz) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean existPageByTag(String tag) {
        for (Activity activity : mActivities) {
            if (!activity.isFinishing() && TextUtils.equals(tag, getActivityTag(activity))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newest activity, or null.
     */
    public synchronized Activity peek() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /**
     * Back from a page of this class: when several are open, every one but the first is closed,
     * which returns to the first; otherwise the page with this tag (or, when no tag matches, the
     * page of this class) is closed.
     */
    public synchronized void returnToFirstOrFinish(Class<?> clazz, String tag) {
        List<Activity> pages = new ArrayList<>();
        for (Activity activity : mActivities) {
            if (activity.getClass() == clazz) {
                pages.add(activity);
            }
        }
        if (pages.size() > 1) {
            for (int i = 1; i < pages.size(); i++) {
                pages.get(i).finish();
            }
            return;
        }
        for (Activity activity : pages) {
            if (TextUtils.equals(tag, getActivityTag(activity))) {
                activity.finish();
                return;
            }
        }
        if (!pages.isEmpty()) {
            pages.get(0).finish();
        }
    }
}
