/*
 * Handles JPush broadcasts by action. A registration stores the id in preferences. A custom
 * message is parsed into a MessageBean and handed to MessageDispatcher. A tapped notification is
 * routed to an activity, which is launched when routing succeeds. The app's own
 * "push_receviver_action" starts a wrapped intent and reports the click. Connection changes and
 * unknown actions are only logged.
 */
package com.renmelio.novel.fastread.doudou.module.message.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.OSUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.novel.fastread.doudou.module.message.manager.MessageDispatcher;
import com.renmelio.novel.fastread.doudou.module.message.service.ClickReporter;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

  private static final String TAG = "JPush";

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle bundle = intent.getExtras();
    Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: ");

    if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
      String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
      Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
      StorageUtils.setPreference(context, "config", "jpush_reg_id", regId, true);

    } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
      String msg = bundle.getString("cn.jpush.android.MESSAGE");
      Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + msg);
      handleCustomMessage(msg);

    } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
      Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
      int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
      bundle.getString("cn.jpush.android.EXTRA");
      Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
    } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
      Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
      Bundle extras = intent.getExtras();
      String extras_json = extras.getString("cn.jpush.android.EXTRA");
      try {
        // The extras must be a JSON object with a "notify" string. A parse failure or missing key
        // throws, is caught below, and nothing is launched.
        JSONObject jsonObject = new JSONObject(extras_json);
        String notify = jsonObject.getString("notify");
        Intent launchIntent = new Intent();
        // NEW_TASK is required because the activity is started from a receiver's context, not from
        // an activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // routeNotify fills launchIntent, and its result decides whether the launch happens.
        boolean isOk = MessageDispatcher.routeNotify(context, launchIntent, JsonUtils.json2BeanByFastJson(notify, NotifyBean.class));

        // Both branches launch only when routeNotify returned true. The EMUI branch waits 2000 ms
        // and runs on the main looper.
        if (OSUtils.isEMUI()) {
          // on EMUI the activity is started after a delay
          new Handler(Looper.getMainLooper()).postDelayed(() -> launchIntentIfAllowed(isOk, context, launchIntent), 2000);
        } else {
          if (isOk)
            context.startActivity(launchIntent);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
      // rich push callbacks are ignored

    } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
      boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
      Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
    } else if ("push_receviver_action".equals(intent.getAction())) {
      handleRichPushCallback(context, intent);
    } else {
      Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
    }
  }

  /**
   * Used by the delayed EMUI path so the same isOk check applies after the wait.
   */
  private static void launchIntentIfAllowed(boolean isOk, Context context, Intent launchIntent) {
    if (isOk)
      context.startActivity(launchIntent);
  }


  private void handleCustomMessage(String msg) {

    try {
      // Round-tripping through JSONObject rejects text that is not a JSON object before bean
      // conversion. Any failure is logged and nothing is dispatched.
      JSONObject jObj = new JSONObject(msg);
      String msgJson = jObj.toString();
      MessageBean messageBean = JsonUtils.json2Bean(msgJson,MessageBean.class);
      MessageDispatcher.getInstance().dispatch(messageBean);
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(TAG, "handleCustomMsg exception:" + e.getMessage());
    }
  }



  private void handleRichPushCallback(Context context, Intent intent) {
    final Intent realIntent = (Intent) intent.getParcelableExtra("realIntent");
    // The wrapped intent comes in the "realIntent" extra; without it, or without a context, the
    // broadcast is dropped.
    if (realIntent == null || context == null) {
      return;
    }
    ComponentName target = realIntent.resolveActivity(context.getPackageManager());
    // The intent is started only when it resolves to an activity in this app's own package;
    // anything else returns silently.
    if (target == null || !context.getPackageName().equals(target.getPackageName())) {
      return;
    }
    // Pins the resolved component so the launch goes to that activity.
    realIntent.setComponent(target);

    // notify_id defaults to 1 when absent.
    int messageId = realIntent.getIntExtra("notify_id", 1);
    // When at most one activity is open, the home page route is started before the target
    // activity.
    if (ActivityMgr.getInstance().getActivityCount() <= 1) {    //当前页面只有一个
      ARouterUtils.toActivity("/home/page");
    }
    context.startActivity(realIntent);
    // The id is sent as a string with 0 as the second argument, after the activity is started.
    ClickReporter.report(messageId + "", 0);
  }

}
