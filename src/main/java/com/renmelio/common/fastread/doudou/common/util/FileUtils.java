package com.renmelio.common.fastread.doudou.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;

/**
 * File and folder helpers for the book cache and the settings page.
 */
public class FileUtils {

    /**
     * Creates the file and its folders when missing.
     */
    public static boolean createFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void writeFile(String path, String content, boolean append) {
        File file = new File(path);
        createFile(file);
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(content == null ? "" : content);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Bytes of every file under the folder; 0 for null or a missing folder.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes of the downloaded chapters ("..._download.txt") in a book folder.
     */
    public static long getDownloadSize(File folder) {
        long size = 0;
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith("download.txt")) {
                    size += f.length();
                }
            }
        }
        return size;
    }

    /**
     * 0 -> "0B", 1536 -> "1.50KB", and so on up to TB.
     */
    public static String getFormatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        if (bytes < 1024) {
            return Math.max(0, bytes) + units[0];
        }
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size = size / 1024;
            unit++;
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes everything under path; with deleteThisPath the folder (or file) itself goes too.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * The app's cache folder on the SD card when there is one, else the internal one.
     */
    public static String createRootPath(Context context) {
        return getCacheDir(context).getPath();
    }

    public static File getCacheDir(Context context) {
        File dir = null;
        if (isSdCardAvailable()) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /**
     * Free space of the data partition, formatted.
     */
    public static String getReadSystem() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return getFormatSize((long) statFs.getAvailableBlocks() * statFs.getBlockSize());
    }
}
