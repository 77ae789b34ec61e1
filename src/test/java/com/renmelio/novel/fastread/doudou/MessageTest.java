/*
 * Robolectric tests that feed JSON payloads to the app by broadcasting the push library's
 * MESSAGE_RECEIVED action to the app's own package, then check the message centre's list, the
 * notifications and the reporting of clicks. message(n) builds a listed style-1 message that links
 * to book 1001, and notify(id, bookId) builds a style-4 payload. centre() opens the message centre
 * through the router, and listed() reads what its adapter holds. A click counts as reported once
 * ShadowLog holds a MsgDebug line naming the click path with code=200. runUntil polls
 * clickReported for that line.
 */
package com.renmelio.novel.fastread.doudou;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.ksgb.fastread.doudou.module.book.activity.BookDetailActivity;
import com.renmelio.novel.fastread.doudou.module.message.activity.MessageActivity;
import com.renmelio.testing.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the push service delivers them (broadcasts to the manifest's receivers) and the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @BeforeClass
    public static void server() {
        // Runs once per class, before any test, and all tests in the class share the server.
        AppRunner.startServer();
    }

    /** A custom message, as the push service hands it to the app's receivers. */
    private static void push(String payload) throws Exception {
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        // setPackage keeps the broadcast to this app's receivers, and the payload travels in the
        // MESSAGE extra.
        intent.setPackage(AppRunner.app().getPackageName());
        intent.putExtra("cn.jpush.android.MESSAGE", payload);
        AppRunner.app().sendBroadcast(intent);
        // Gives the receiver 200 ms of looper time to handle the payload before the caller checks
        // its effect.
        AppRunner.run(200);
    }

    private static String message(int n) {
        // createtime is 1_700_000_000 plus n, so a larger n is newer. For example, n = 2 gives id
        // "2", createtime 1700000002 and the title 消息2. Link type 4 with url 1001 opens book 1001,
        // as the first test checks.
        return "{\"message_id\":\"" + n + "\",\"createtime\":" + (1_700_000_000L + n) + ",\"style_type\":\"1\",\"title\":\"消息" + n
                + "\",\"link_type\":\"4\",\"url\":\"1001\"}";
    }

    private static String notify(int id, String bookId) {
        // notify_id repeats message_id, and that is the id the notification is posted under.
        // notify_url carries the book id that a tap opens.
        return "{\"message_id\":\"" + id + "\",\"style_type\":\"4\",\"notify\":{\"notify_id\":\"" + id
                + "\",\"notify_link_type\":\"4\",\"notify_theme\":\"新书上架\",\"notify_content\":\"快来看看\",\"notify_url\":\"" + bookId + "\"}}";
    }

    /** The message centre as the shelf's message icon opens it. */
    private static Activity centre() throws Exception {
        ARouterUtils.toActivity("/message/center");
        // Waits up to 3000 ms for a start of MessageActivity in particular, then gives the first
        // page 500 ms to load.
        Activity centre = AppRunner.follow(3_000, MessageActivity.class);
        assertNotNull(centre);
        AppRunner.run(500);
        return centre;
    }

    @SuppressWarnings("unchecked")
    private static List<MessageBean> listed(Activity centre) {
        // Reads the data list behind the recycler's adapter, so counts cover what the adapter
        // holds and not only what is drawn.
        return ((BaseQuickAdapter<MessageBean>) ((RecyclerView) centre.findViewById(R.id.recyler_view)).getAdapter()).getData();
    }

    private static boolean clickReported() {
        // Only a line that has both the click path and code=200 counts, so a report that failed
        // does not pass the check.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MsgDebug")) {
            if (item.msg.contains("yd/jpushmessage/click") && item.msg.contains("code=200")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pushedMessagesAreStoredListedAndOpenTheBookDetail() throws Exception {
        AppRunner.launchToMain(10_000);
        // After launch, the registration id from the push library must already be stored in the
        // "config" preferences under jpush_reg_id.
        assertEquals(JPushInterface.getRegistrationID(AppRunner.app()),
                AppRunner.app().getSharedPreferences("config", Context.MODE_PRIVATE).getString("jpush_reg_id", ""));
        push(message(1));
        Activity centre = centre();
        assertTrue(AppRunner.visibleTexts(centre).contains("消息1"));
        push(message(2));
        // The centre is already open, and it must show the second push without being reopened.
        assertTrue(AppRunner.visibleTexts(centre).contains("消息2"));

        View row = AppRunner.viewWithText(centre.getWindow().getDecorView(), "消息1");
        // Climbs from the matching text view to the row, which is the direct child of the
        // RecyclerView, so that big_img is looked up in that row only.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.big_img).performClick();
        Activity detail = AppRunner.follow(3_000, BookDetailActivity.class);
        assertEquals("1001", detail.getIntent().getStringExtra("book_id"));
        assertTrue(AppRunner.runUntil(3_000, MessageTest::clickReported));
        // Clearing the log means the later clickReported check can pass only on a new report.
        ShadowLog.clear();

        // style 4: not listed, shown as a notification whose tap opens its own target, though another follows it
        push(notify(7, "1003"));
        // Message 8 arrives after 7. The check below taps notification 7 to show that it still
        // opens its own book, 1003.
        push(notify(8, "1005"));
        NotificationManager manager = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("新书上架", notification.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent does what a tap on the notification does.
        notification.contentIntent.send();
        detail = AppRunner.follow(3_000, BookDetailActivity.class);
        assertEquals("1003", detail.getIntent().getStringExtra("book_id"));
        assertTrue(AppRunner.runUntil(3_000, MessageTest::clickReported));
        // Still the two style-1 messages: neither style-4 push added a row.
        assertEquals(2, listed(centre).size());
    }

    @Test
    public void pullsLoadOlderPagesUntilTheFirst() throws Exception {
        AppRunner.launchToMain(10_000);
        for (int n = 1; n <= 21; n++) {
            // Twenty-one messages with titles 消息1 to 消息21 and rising createtime.
            push(message(n));
        }
        Activity centre = centre();
        // pages of 20 counted from the oldest: the newest page holds what is left over
        assertEquals(1, listed(centre).size());
        assertTrue(AppRunner.visibleTexts(centre).contains("消息21"));

        TwinklingRefreshLayout refresh = centre.findViewById(R.id.swipe_refresh);
        // A pull loads the older page of 20, so the list grows from 1 to 21 with the oldest, 消息1,
        // at index 0.
        refresh.startRefresh();
        AppRunner.run(500);
        assertEquals(21, listed(centre).size());
        assertEquals("消息1", listed(centre).get(0).title);

        // A second pull finds nothing older: the toast appears and the list stays at 21.
        refresh.startRefresh();
        AppRunner.run(500);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(21, listed(centre).size());
    }

    @Test
    public void malformedPushesAreDropped() throws Exception {
        AppRunner.launchToMain(10_000);
        Activity centre = centre();
        // Three bad payloads: one that is not JSON, one whose style_type is not a number, and one
        // style-4 payload whose notify has no id or link.
        push("不是JSON");
        push("{\"message_id\":\"9\",\"style_type\":\"新\",\"title\":\"坏消息\"}");
        push("{\"message_id\":\"10\",\"style_type\":\"4\",\"notify\":{\"notify_theme\":\"无链接\"}}");
        // None of them may add a row or post a notification.
        assertEquals(0, listed(centre).size());
        NotificationManager manager = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // the receiver still takes the next good one
        push(message(4));
        assertTrue(AppRunner.visibleTexts(centre).contains("消息4"));
    }
}
