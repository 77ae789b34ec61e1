// Stand-in for MMKV (com.tencent.mmkv): a persistent key-value store. The real MMKV keeps each store in a
// memory-mapped file through its native library, which can't load on this host; the stand-in keeps each
// store (one per id) in memory and writes it through to a properties file "<id>.properties" in the root
// directory given to initialize() on every change, so values outlive the process as MMKV's do.
// edit() returns the store itself and apply()/commit() have nothing left to write, as in MMKV.
package com.tencent.mmkv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static final Map<String, MMKV> sInstances = new HashMap<>();
    private static String sRootDir;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                values.clear();
            }
        }
    }

    /**
     * Sets the folder the stores live in and returns it. The loader would load MMKV's native library;
     * the stand-in has none to load.
     */
    public static String initialize(String rootDir, LibLoader loader) {
        File dir = new File(rootDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("MMKV: cannot create " + rootDir);
        }
        synchronized (sInstances) {
            if (!rootDir.equals(sRootDir)) {
                sInstances.clear();
            }
            sRootDir = rootDir;
        }
        return rootDir;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    public static MMKV mmkvWithID(String mmapID) {
        synchronized (sInstances) {
            if (sRootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV kv = sInstances.get(mmapID);
            if (kv == null) {
                kv = new MMKV(new File(sRootDir, mmapID + ".properties"));
                sInstances.put(mmapID, kv);
            }
            return kv;
        }
    }

    public synchronized String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }

    public synchronized int getInt(String key, int defValue) {
        String value = values.getProperty(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public synchronized long getLong(String key, long defValue) {
        String value = values.getProperty(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        String value = values.getProperty(key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public MMKV putString(String key, String value) {
        if (value == null) {
            return removeKey(key);
        }
        return put(key, value);
    }

    public MMKV putInt(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public MMKV putLong(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public MMKV putBoolean(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    private synchronized MMKV removeKey(String key) {
        if (values.remove(key) != null) {
            save();
        }
        return this;
    }

    public MMKV edit() {
        return this;
    }

    /** Every change is already written. */
    public void apply() {
    }

    /** Every change is already written. */
    public boolean commit() {
        return true;
    }

    private synchronized MMKV put(String key, String value) {
        if (!value.equals(values.setProperty(key, value))) {
            save();
        }
        return this;
    }

    private void save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            tmp.renameTo(file);
        }
    }

    public interface LibLoader {
        void loadLibrary(String libName);
    }
}
