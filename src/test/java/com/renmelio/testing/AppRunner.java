package com.renmelio.testing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.home.fastread.doudou.module.activity.AppMainActivity;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.activity.ReadPreferencesActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android does, with Robolectric as the host: the server stand-in, the manifest's
 * Application (made by Robolectric), the launcher activity, and each activity the app starts in turn.
 */
public final class AppRunner {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();
    private static Application servicesOf;
    private static final StringBuffer smsLog = new StringBuffer();
    private static PrintStream smsTee;
    private static int startId;

    private AppRunner() {
    }

    /** The server stand-in, once per process; a second sandbox finds the port taken and uses the running one. */
    public static void startServer() {
        if (System.out != smsTee) {
            // the server logs the SMS codes it sends; keep those lines, whichever class loader runs the server
            System.setOut(smsTee = new PrintStream(System.out, true) {
                @Override
                public void println(String line) {
                    if (line != null && line.startsWith("[server] SMS code for ")) {
                        smsLog.append(line).append('\n');
                    }
                    super.println(line);
                }
            });
        }
        try {
            StubServer.start();
        } catch (IllegalStateException alreadyRunning) {
            // started by another class loader of this process
        }
    }

    /** The last SMS code the server stand-in sent to this phone, as its log shows it; null when none. */
    public static String smsCode(String phone) {
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(smsLog);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, the permissions it asks for granted as a user would. */
    public static Activity launch() throws Exception {
        Application app = app();
        newProcess(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * From the launcher to the main screen. A user who has never chosen a reading preference gets its screen over
     * the main screen at the first start, and chooses 男生 there (what the app assumes before a choice).
     */
    public static Activity launchToMain(long millis) throws Exception {
        launch();
        Activity main = follow(millis, AppMainActivity.class);
        Activity preferences = follow(3000, ReadPreferencesActivity.class);
        if (preferences != null) {
            preferences.findViewById(R.id.sex_boy).performClick();
            run(1000);
        }
        return main;
    }

    /**
     * Robolectric keeps the app's classes, and so their static caches, from one test to the next; a real start
     * is a new process, here on a new phone. The caches of who the user is (user and device ids, the "config" preferences, the MMKV
     * managers, the reader's settings) and the event bus start empty, as they do in a new process.
     */
    private static void newProcess(Application app) throws Exception {
        for (String name : new String[]{"sUserId", "sDeviceId", "sRegistrationID", "sChannelId"}) {
            setStatic(UserUtils.class, name, null);
        }
        setStatic(UserUtils.class, "sSharePreferences", app.getSharedPreferences("config", Context.MODE_PRIVATE));
        setStatic(MMKVUserManager.class, "sManager", null);
        setStatic(MMKVDefaultManager.class, "sManager", null);
        setStatic(SettingManager.class, "sManager", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // a new phone: the server registers a new device user for it
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("test" + System.nanoTime());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            android.content.pm.ActivityInfo info = app().getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setComponent(new android.content.ComponentName(info.packageName, info.name));
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.put(controller.get(), controller);
        run(300);
        return controller.get();
    }

    /**
     * Lets the app run for about {@code millis} of its clock: the main looper's messages fall due, and the
     * background threads (network, Rx io) get real time to answer.
     */
    public static void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            startServices();
        }
    }

    /** Services the app started: created once, then each start handed to onStartCommand, as the system does. */
    @SuppressWarnings("unchecked")
    private static void startServices() throws Exception {
        if (servicesOf != app()) {
            services.clear();
            servicesOf = app();
        }
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** The lifecycle driver of an activity this runner started (pause, stop, restart, resume as the system does). */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        return activities.get(activity);
    }

    /**
     * Destroys every activity this runner started, as the system does when the app's process ends; call it
     * after each test, or the next test's events (EventBus is process-wide) still reach these screens.
     */
    public static void finishAll() {
        for (ActivityController<? extends Activity> controller : activities.values()) {
            try {
                controller.pause().stop();
            } catch (RuntimeException notResumed) {
                // already paused or stopped
            }
            try {
                controller.destroy();
            } catch (RuntimeException alreadyDestroyed) {
                // destroyed by the app itself
            }
        }
        activities.clear();
    }

    /** Runs the app until it starts an activity (at most {@code millis} of its clock), and starts that one. */
    public static Activity follow(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                return start(next);
            }
            run(100);
        }
        return null;
    }

    /** Runs the app (at most {@code millis} of its clock) until {@code done} holds; tells whether it does. */
    public static boolean runUntil(long millis, java.util.function.BooleanSupplier done) throws Exception {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
            run(100);
        }
        return done.getAsBoolean();
    }

    /** The first shown view under {@code root} whose text is {@code text} (to click it as a user would), or null. */
    public static View viewWithText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** As {@link #follow(long)}, for the first activity of {@code type} the app starts; others started meanwhile are skipped. */
    public static Activity follow(long millis, Class<? extends Activity> type) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                android.content.ComponentName target = next.getComponent() != null ? next.getComponent()
                        : next.resolveActivity(app().getPackageManager());
                if (target != null && type.getName().equals(target.getClassName())) {
                    return start(next);
                }
            }
            run(100);
        }
        return null;
    }

    /** The texts the screen shows, in drawing order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
