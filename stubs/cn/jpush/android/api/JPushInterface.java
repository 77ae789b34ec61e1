// Stand-in for JPush (cn.jpush.android.api): push init and the registration id. There is no push server
// here: init gives the device a registration id made once and kept in the app's preferences, and announces
// it to the app's receivers with the usual REGISTRATION broadcast; nothing else is ever pushed. Alias and tag
// operations are kept and answered as the push service does, with a RECEIVE_MESSAGE broadcast (always success).
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public final class JPushInterface {
    private static final String TAG = "JPush";
    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    private static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    static final String ACTION_OPERATOR_RESULT = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    private static boolean sDebug;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        final Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_REGISTRATION_ID, "").length() > 0) {
            return;
        }
        final String id = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        if (sDebug) {
            Log.d(TAG, "registered, id " + id);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(ACTION_REGISTRATION_ID);
            intent.setPackage(appContext.getPackageName());
            intent.putExtra(EXTRA_REGISTRATION_ID, id);
            appContext.sendBroadcast(intent);
        });
    }

    /** The id given by init, or "" before the device is registered. */
    public static String getRegistrationID(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_REGISTRATION_ID, "");
    }

    /** Open statistics go to the push server; there is none. */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSdk) {
    }

    /** The alias the push server would target; kept with the registration id. */
    public static void setAlias(Context context, int sequence, String alias) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString("alias", alias).apply();
        sendOperatorResult(context, sequence, alias, null);
    }

    /** The tags the push server would target; kept with the registration id. */
    public static void setTags(Context context, int sequence, java.util.Set<String> tags) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putStringSet("tags", tags).apply();
        sendOperatorResult(context, sequence, null, tags);
    }

    /** The result of an alias or tag operation, to the app's JPushMessageReceiver. */
    private static void sendOperatorResult(Context context, int sequence, String alias, java.util.Set<String> tags) {
        final Context appContext = context.getApplicationContext();
        final Intent intent = new Intent(ACTION_OPERATOR_RESULT);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("sequence", sequence);
        intent.putExtra("code", 0);
        intent.putExtra("alias", alias);
        if (tags != null) {
            intent.putStringArrayListExtra("tags", new java.util.ArrayList<>(tags));
        }
        new Handler(Looper.getMainLooper()).post(() -> appContext.sendBroadcast(intent));
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
