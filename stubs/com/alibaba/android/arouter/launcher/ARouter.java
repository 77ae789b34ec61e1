// Stand-in for ARouter (arouter-api launcher): finds the app's @Route classes itself by walking the
// class-path folder that holds this class (target/classes) for class files that name the Route
// annotation, and loads them through this class's own loader (so it works inside Robolectric's
// sandbox too). A path opens an activity, makes a new fragment with the extras as arguments, or
// returns the single provider instance of its class (init(Context) once). navigation(Class)
// returns the provider that implements the interface. init() may run again for each new
// Application: it drops the providers made for the old one.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final byte[] ROUTE_DESC =
            "Lcom/alibaba/android/arouter/facade/annotation/Route;".getBytes(StandardCharsets.UTF_8);

    private static final ARouter sInstance = new ARouter();
    /** path -> class, filled once per class loader */
    private static Map<String, Class<?>> sRoutes;
    private static Context sContext;
    private static final Map<Class<?>, IProvider> sProviders = new HashMap<>();

    private ARouter() {
    }

    public static synchronized void init(Application application) {
        sContext = application;
        sProviders.clear();
        if (sRoutes == null) {
            sRoutes = scanRoutes();
            Log.i(TAG, "routes found: " + sRoutes.size());
        }
    }

    /**
     * Never throws here, so a call before init fails only later, in navigation, with a log and
     * null; ARouter's getInstance throws InitException before init.
     */
    public static ARouter getInstance() {
        return sInstance;
    }

    /**
     * Any path is taken, empty or null too, and simply matches no route later; the library's build
     * throws on an empty path.
     */
    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** The provider whose class implements (or is) the given type, or null. */
    @SuppressWarnings("unchecked")
    public <T> T navigation(Class<? extends T> service) {
        if (!checkInit()) {
            return null;
        }
        for (Class<?> cls : sRoutes.values()) {
            if (service.isAssignableFrom(cls) && IProvider.class.isAssignableFrom(cls)) {
                return (T) provider(cls);
            }
        }
        Log.w(TAG, "no provider for " + service.getName());
        return null;
    }

    /** Called by Postcard.navigation; requestCode < 0 means no result wanted. */
    public Object navigation(Context context, Postcard postcard, int requestCode) {
        if (!checkInit()) {
            return null;
        }
        Class<?> cls = postcard.getPath() == null ? null : sRoutes.get(postcard.getPath());
        // A path with no route is only logged and gives null; the library also reports it to a
        // NavigationCallback or a DegradeService.
        if (cls == null) {
            Log.w(TAG, "no route matched path [" + postcard.getPath() + "]");
            return null;
        }
        if (Activity.class.isAssignableFrom(cls)) {
            startActivity(context == null ? sContext : context, cls, postcard, requestCode);
            return null;
        }
        if (IProvider.class.isAssignableFrom(cls)) {
            return provider(cls);
        }
        if (android.support.v4.app.Fragment.class.isAssignableFrom(cls)
                || android.app.Fragment.class.isAssignableFrom(cls)) {
            return newFragment(cls, postcard.getExtras());
        }
        Log.w(TAG, "route [" + postcard.getPath() + "] has unsupported type " + cls.getName());
        return null;
    }

    private static boolean checkInit() {
        if (sContext == null || sRoutes == null) {
            Log.e(TAG, "ARouter.init(Application) has not been called");
            return false;
        }
        return true;
    }

    private static void startActivity(Context context, Class<?> cls, Postcard postcard, int requestCode) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(postcard.getExtras());
        if (postcard.getFlags() != 0) {
            intent.setFlags(postcard.getFlags());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Runnable start = () -> {
            if (requestCode >= 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
    }

    private static Object newFragment(Class<?> cls, Bundle args) {
        try {
            Object fragment = cls.getConstructor().newInstance();
            if (fragment instanceof android.support.v4.app.Fragment) {
                ((android.support.v4.app.Fragment) fragment).setArguments(args);
            } else {
                ((android.app.Fragment) fragment).setArguments(args);
            }
            return fragment;
        } catch (Exception e) {
            Log.e(TAG, "cannot create fragment " + cls.getName(), e);
            return null;
        }
    }

    private static synchronized IProvider provider(Class<?> cls) {
        IProvider provider = sProviders.get(cls);
        if (provider == null) {
            try {
                provider = (IProvider) cls.getConstructor().newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot create provider " + cls.getName(), e);
                return null;
            }
            sProviders.put(cls, provider);
            provider.init(sContext);
        }
        return provider;
    }

    // ---- route discovery ----

    private static Map<String, Class<?>> scanRoutes() {
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        ClassLoader loader = ARouter.class.getClassLoader();
        String self = ARouter.class.getName().replace('.', '/') + ".class";
        URL url = loader.getResource(self);
        // Classes packed in a jar come with a jar: URL and give no routes at all, while the
        // library finds its generated route index in any APK.
        if (url == null || !"file".equals(url.getProtocol())) {
            Log.e(TAG, "class folder not found (" + url + "), no routes");
            return routes;
        }
        String file;
        try {
            file = URLDecoder.decode(url.getPath(), "UTF-8");
        } catch (IOException e) {
            file = url.getPath();
        }
        File root = new File(file.substring(0, file.length() - self.length()));
        walk(root, root.getPath().length() + 1, loader, routes);
        return routes;
    }

    private static void walk(File dir, int rootLength, ClassLoader loader, Map<String, Class<?>> routes) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, rootLength, loader, routes);
            } else if (f.getName().endsWith(".class") && namesRoute(f)) {
                String name = f.getPath().substring(rootLength, f.getPath().length() - 6)
                        .replace(File.separatorChar, '.');
                try {
                    Class<?> cls = Class.forName(name, false, loader);
                    Route route = cls.getAnnotation(Route.class);
                    if (route != null) {
                        routes.put(route.path(), cls);
                    }
                } catch (Throwable e) {
                    Log.w(TAG, "cannot load " + name + ": " + e);
                }
            }
        }
    }

    private static boolean namesRoute(File f) {
        byte[] data;
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) f.length());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return false;
        }
        outer:
        for (int i = 0; i <= data.length - ROUTE_DESC.length; i++) {
            for (int j = 0; j < ROUTE_DESC.length; j++) {
                if (data[i + j] != ROUTE_DESC[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
