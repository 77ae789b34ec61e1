/*
 * Routes incoming push messages either to a system notification or to in-app listeners plus local
 * storage. dispatch checks the message's style type: style 4 builds a notification whose tap
 * target is an Intent prepared by routeNotify, wrapped in a broadcast to JPushReceiver. Any other
 * style goes to each registered IDisposeMessage listener in registration order and is then saved
 * by a MessageStore for the current user. routeNotify and its apply helpers turn notify fields
 * into a URL under the base jump URL, set it as the intent's data and copy its query parameters
 * into extras. The dispatcher is a lazily created singleton holding the listener list.
 */
package com.renmelio.novel.fastread.doudou.module.message.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.novel.fastread.doudou.R;
import com.renmelio.novel.fastread.doudou.module.message.receiver.JPushReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息分发器
 *
 */
public class MessageDispatcher {
    /**
     * Used as both the id and the visible name of the channel on Android O and later.
     */
    public static String CHANNEL_ID = "message";
    private List<IDisposeMessage> listeners = new ArrayList<>();

    private MessageDispatcher() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * volatile field keeps other threads from seeing a partly built object.
     */
    public static MessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (MessageDispatcher.class) {
                if (instance == null) {
                    instance = new MessageDispatcher();
                }
            }
        }
        return instance;
    }

    private static volatile MessageDispatcher instance;

    /**
     * Null and already-present listeners (by equals) are ignored, so each listener is called at
     * most once per dispatch.
     */
    public void addListener(IDisposeMessage msgDisposeListener) {
        if (msgDisposeListener == null) {
            return;
        }
        if (listeners.contains(msgDisposeListener)) {
            return;
        }
        listeners.add(msgDisposeListener);
    }

    public void removeListener(IDisposeMessage msgDisposeListener) {
        if (msgDisposeListener == null) {
            return;
        }
        if (listeners.contains(msgDisposeListener)) {
            listeners.remove(msgDisposeListener);
        }
    }

    /**
     * A null or empty style_type counts as a regular message and goes to the listeners.
     */
    public void dispatch(MessageBean bean) {

        // style type 4 is shown as a system notification
        if ((!TextUtils.isEmpty(bean.style_type))
                && Integer.parseInt(bean.style_type) == 4) {
            // Notification-style messages are neither passed to listeners nor stored.
            showNotification(Xutils.getContext(), bean.notify);
        } else {
            // Listeners run on the calling thread before the message is persisted.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).diposeMessage(bean);
            }
            // 消息持久化
            new MessageStore(UserUtils.getUserId()).save(bean);
        }
    }

    /**
     * 显示一个通知
     */
    public void showNotification(Context context, NotifyBean notifyBean) {
        // Nothing is shown when the notify part or its link type is absent.
        if (notifyBean == null || TextUtils.isEmpty(notifyBean.notify_link_type)) {
            return;
        }
        // Runs on every call on Android O and later; creating a channel with an existing id does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent realIntent = new Intent();
        // A numeric notify_id serves as both the notification id and the PendingIntent request
        // code, so two pushes with the same id replace each other; for example "37" gives 37,
        // while a non-numeric or empty id falls back to 1.
        int notifyId = 1;
        if (!TextUtils.isEmpty(notifyBean.notify_id) && Utils.isNumeric(notifyBean.notify_id)) {
            notifyId = Integer.parseInt(notifyBean.notify_id);
        }

        // A link type other than 1, 2 or 4 makes routeNotify return false, and no notification is
        // posted.
        if (routeNotify(context, realIntent, notifyBean)) {
            // The tap is delivered as a broadcast to the receiver, carrying the routed intent
            // under the realIntent extra.
            Intent intent = new Intent(context, JPushReceiver.class);
            intent.putExtra("realIntent", realIntent);
            intent.setAction("push_receviver_action");
            // FLAG_UPDATE_CURRENT makes a reused request code take the newest extras.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification build = new NotificationCompat.Builder(Xutils.getContext(), CHANNEL_ID)
                    .setContentTitle(notifyBean.notify_theme)
                    .setContentText(notifyBean.notify_content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(Xutils.getContext().getResources(), R.mipmap.logo))
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setContentIntent(contentIntent)
                    .build();
            assert mNotificationManager != null;
            mNotificationManager.notify(notifyId, build);
        }
    }

    /**
     * Fills the given intent in place and reports whether the link type is handled. link_type,
     * notify_id and FLAG_ACTIVITY_NEW_TASK are written before the switch, so an unhandled type
     * still leaves them on the intent. Type 1 builds a reader link, 4 a book-detail link and 2 a
     * common-page link.
     */
    public static boolean routeNotify(Context context, Intent intent, NotifyBean rootNotify) {
        boolean success = false;
        // notify_link_type must be numeric here; showNotification only checks that it is not
        // empty.
        int linkType = Integer.parseInt(rootNotify.notify_link_type);
        int notifyId = 1;
        if (!TextUtils.isEmpty(rootNotify.notify_id) && Utils.isNumeric(rootNotify.notify_id)) {
            notifyId = Integer.parseInt(rootNotify.notify_id);
        }
        intent.putExtra("link_type", linkType);
        intent.putExtra("notify_id", notifyId);
        // NEW_TASK is needed because the intent is started from outside an activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (linkType) {
            case 1:
                success = true;
                applyReaderLink(context, rootNotify, intent);
                break;

            case 4:
                success = true;
                applyUrlLink(context, rootNotify, intent);
                break;

            case 2:
                success = true;
                applyCommLink(context, rootNotify, intent);
                break;

        }
        return success;
    }

    private static void applyReaderLink(Context context, NotifyBean rootNotify, Intent intent) {
        ReaderInputParams readerInputParams = new ReaderInputParams();
        readerInputParams.book_id = rootNotify.notify_book_id;
        readerInputParams.content_id = rootNotify.notify_content_id;
        readerInputParams.order = rootNotify.notify_order_id;
        // The book, content and order ids from the notify are turned into the reader URL's query
        // parameters.
        Uri uri = Uri.parse(buildReaderUrl(context, readerInputParams));
        // Restricting the package keeps the data URI from resolving to another app.
        intent.setPackage(Xutils.getContext().getPackageName());
        intent.setData(uri);
        // Copies every query parameter into a string extra, so the target can read either the data
        // URI or extras; for example book_id=12 in the URL becomes extra book_id with value "12".
        Set<String> queryNames = uri.getQueryParameterNames();
        if (queryNames != null && queryNames.size() > 0) {
            for (String key : queryNames) {
                if (!TextUtils.isEmpty(key)) {
                    intent.putExtra(key, uri.getQueryParameter(key));
                }
            }
        }
    }

    private static void applyUrlLink(Context context, NotifyBean rootNotify, Intent intent) {
        // The notify_url field is passed as the book_id parameter of the book-detail link.
        String url = buildBookDetailUrl(context, rootNotify.notify_url);
        Uri uri = Uri.parse(url);
        intent.setPackage(Xutils.getContext().getPackageName());
        intent.setData(uri);
        Set<String> queryNames = uri.getQueryParameterNames();
        if (queryNames != null && queryNames.size() > 0) {
            for (String key : queryNames) {
                if (!TextUtils.isEmpty(key)) {
                    intent.putExtra(key, uri.getQueryParameter(key));
                }
            }
        }
    }

    private static void applyCommLink(Context context, NotifyBean rootNotify, Intent intent) {
        // The common page gets the notify's URL and theme as its url and title parameters.
        String url = buildCommUrl(context, rootNotify.notify_url, rootNotify.notify_theme);
        Uri uri = Uri.parse(url);
        intent.setPackage(Xutils.getContext().getPackageName());
        intent.setData(uri);
        Set<String> queryNames = uri.getQueryParameterNames();
        if (queryNames != null && queryNames.size() > 0) {
            for (String key : queryNames) {
                if (!TextUtils.isEmpty(key)) {
                    intent.putExtra(key, uri.getQueryParameter(key));
                }
            }
        }
    }

    /**
     * Appends the book-detail path to the base jump URL and adds book_id as a parameter through
     * Utils.linkUrl.
     */
    public static String buildBookDetailUrl(Context context, String book_id) {
        Map<String, String> params = new HashMap<>();
        params.put("book_id", book_id);
        return Utils
                .linkUrl(context.getString(R.string.base_jump_url) + context.getString(R.string.book_detail), params);
    }

    public static String buildCommUrl(Context context, String url, String title) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        map.put("title", title);
        return Utils.linkUrl(context.getString(R.string.base_jump_url) + context.getString(R.string.comm_url), map);
    }

    public static String buildReaderUrl(Context context, ReaderInputParams readerInputParams) {
        // The reader parameters are flattened through JSON into a string map before being added to
        // the reader path.
        Map<String, String> params = JsonUtils.jsonStrToMap(JsonUtils.bean2Json(readerInputParams));
        return Utils.linkUrl(context.getString(R.string.base_jump_url) + context.getString(R.string.reader), params);
    }

    /**
     * Builds and registers the channel through the application context's NotificationManager; the
     * annotation limits calls to Android O and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(String id, String name, int importance) {
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        NotificationManager manager = (NotificationManager) Xutils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(mChannel);
    }

}
