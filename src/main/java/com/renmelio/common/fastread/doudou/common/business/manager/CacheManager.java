/*
 * Manages on-disk chapter text and the app cache. Chapter files live under the data path plus
 * /book/, then the current user id if any, then the novel id, named <chapterPos>.txt for read
 * chapters and <chapterPos>_download.txt for downloaded ones. Lookups create an empty file when it
 * is missing and treat any file of 5 bytes or less as absent, so callers get null instead of an
 * empty chapter. Size, count and clearing methods are synchronized on the singleton.
 */
package com.renmelio.common.fastread.doudou.common.business.manager;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.FileUtils;

import java.io.File;

public class CacheManager {

  /**
   * Singleton, created on first use by getInstance.
   */
  private static CacheManager manager;
  private String pathData;
  private String pathDataTxt;

  private boolean canCache = true;

  public static CacheManager getInstance() {
    if (null == manager) {
      synchronized (CacheManager.class) {
        if (null == manager) {
          manager = new CacheManager();
        }
      }
    }
    return manager;
  }

  /**
   * Prefers the read-chapter file and falls back to the downloaded one, returning null if both are
   * 5 bytes or shorter. As a side effect, both files are created empty when missing.
   */
  public File getChapterFile(String novelId, int chapterPos) {
    File file = null;
    File curChapterFile = null;
    curChapterFile = getCurChapterFile(novelId, chapterPos);
    // Only a length over 5 bytes counts as real content; for example, a 3-byte file is skipped.
    if (curChapterFile != null && curChapterFile.length() > 5) {
      return curChapterFile;
    }
    File curDownloadChapterFile = getCurDownloadChapterFile(novelId, chapterPos);
    if (curDownloadChapterFile != null && curDownloadChapterFile.length() > 5) {
      return curDownloadChapterFile;
    }
    return file;
  }

  /**
   * Same rule as getChapterFile, but it checks only the _download.txt file.
   */
  public File getDownloadChapterFile(String novelId, int chapterPos) {
    File file = null;
    File curDownloadChapterFile = null;
    curDownloadChapterFile = getCurDownloadChapterFile(novelId, chapterPos);
    if (curDownloadChapterFile != null && curDownloadChapterFile.length() > 5) {
      return curDownloadChapterFile;
    }
    return file;
  }

  /**
   * Example: novel 42 at position 7 with user u1 gives <root>/cache/book/u1/42/7.txt.
   */
  public static String getChapterPath(String novelId, int chapterPos) {
    return CacheManager.getInstance().getPathDataTxt() + novelId + File.separator + chapterPos + ".txt";
  }

  public static String getDownloadChapterPath(String novelId, int chapterPos) {
    return CacheManager.getInstance().getPathDataTxt() + novelId + File.separator + chapterPos + "_download.txt";
  }

  /**
   * Never returns null, because a missing file is created empty through FileUtils.createFile;
   * exists() alone therefore cannot tell whether a chapter is cached.
   */
  public static File getCurChapterFile(String novelId, int chapterPos) {
    File chapterFile = new File(getChapterPath(novelId, chapterPos));
    if (!chapterFile.exists()) {
      FileUtils.createFile(chapterFile);
    }
    return chapterFile;
  }

  public static File getCurDownloadChapterFile(String novelId, int chapterPos) {
    File chapterFile = new File(getDownloadChapterPath(novelId, chapterPos));
    if (!chapterFile.exists()) {
      FileUtils.createFile(chapterFile);
    }
    return chapterFile;
  }


  /**
   * canCache is only stored and returned here; no method in this class reads it.
   */
  public void setCanCache(boolean canCache) {
    this.canCache = canCache;
  }

  public boolean isCanCache() {
    return canCache;
  }

  /**
   * Overwrites the file resolved by getCurChapterFile, which is created first if needed.
   */
  public void saveChapterFile(String novelId, int chapterPos, String chapterContent) {
    File curChapterFile = getCurChapterFile(novelId, chapterPos);
    FileUtils.writeFile(curChapterFile.getAbsolutePath(), chapterContent, false);
  }

  public void saveDownloadChapterFile(String novelId, int chapterPos, String chapterContent) {
    File curChapterFile = getCurDownloadChapterFile(novelId, chapterPos);
    FileUtils.writeFile(curChapterFile.getAbsolutePath(), chapterContent, false);
  }

  /**
   * 获取缓存大小
   */
  @TargetApi(Build.VERSION_CODES.FROYO)
  public synchronized String getCacheSize() {
    // Adds the internal cache dir and, when an SD card is available, the external cache dir, then
    // formats the total. An exception is printed, and the total gathered so far is still
    // formatted.
    long cacheSize = 0;
    try {
      cacheSize += FileUtils.getFolderSize(Xutils.getContext().getCacheDir());
      if (FileUtils.isSdCardAvailable()) {
        cacheSize += FileUtils.getFolderSize(Xutils.getContext().getExternalCacheDir());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return FileUtils.getFormatSize(cacheSize);
  }

  @TargetApi(Build.VERSION_CODES.FROYO)
  public synchronized long getBookDownloadSize(String novelId) {
    // Measures the novel's folder under the current user's path, returning 0 if an exception
    // occurs.
    long cacheSize = 0;
    try {
      File downloadBookFile = new File(getPathDataTxt() + novelId);
      cacheSize += FileUtils.getDownloadSize(downloadBookFile);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cacheSize;
  }

  @TargetApi(Build.VERSION_CODES.FROYO)
  public synchronized int getBookDownloadNum(String novelId) {
    int num = 0;
    try {
      File downloadBookFolder = new File(getPathDataTxt() + novelId);
      File[] listFiles = downloadBookFolder.listFiles();
      File[] files = downloadBookFolder.listFiles();
      if (files == null) {
        return 0;
      }
      for (File f : files) {
        if (f.length() > 5 && f.getPath().endsWith("download.txt")) {
          num++;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return num;
  }

  /**
   * 清除缓存
   */
  public synchronized void clearCache(boolean clearInternal, boolean clearExternal) {
    // The internal flag empties the app's cache dir. The external flag, honoured only with an SD
    // card present, empties getPathData, which holds every chapter file.
    try {
      // 清除内缓存
      if (clearInternal) {
        FileUtils.deleteFolderFile(Xutils.getContext().getCacheDir().getPath(), true);
      }
      if (clearExternal && FileUtils.isSdCardAvailable()) {
        // 清除外缓存
        FileUtils.deleteFolderFile(CacheManager.getInstance().getPathData(), true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getPathData() {
    // Computed from FileUtils.createRootPath on first use and then reused; an empty value triggers
    // recomputation.
    if (TextUtils.isEmpty(pathData)) {
      pathData = FileUtils.createRootPath(Xutils.getContext()) + "/cache";
    }
    return pathData;
  }

  /**
   * Reads UserUtils.getUserId on each call, so a user change switches the folder. Creates the
   * directory chain if it is missing. The result always ends with a slash, so callers append the
   * novel id directly; with no user it is <root>/cache/book/.
   */
  public String getPathDataTxt() {
    String str = "";
    if (!TextUtils.isEmpty(UserUtils.getUserId())) {
      str = UserUtils.getUserId() + "/";
    }
    File file = new File(getPathData() + "/book/" + str);
    if (!file.exists()) {
      file.mkdirs();
    }
    return getPathData() + "/book/" + str;
  }

}
