/*
 * Holds one process-wide fixed-size thread pool, created eagerly when the class loads, and hands
 * Runnables to it for background execution.
 */
package com.renmelio.common.fastread.doudou.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本类是线程池的工具类
 */
public class ThreadPoolUtil {

  private static final ThreadPoolUtil manager;
  private ExecutorService service;

  static {
    manager = new ThreadPoolUtil();
  }

  private ThreadPoolUtil() {
    // Pool size is three threads per available processor; e.g. 8 cores give 24 threads, and extra
    // tasks wait in the queue.
    service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 3);
  }

  /**
   * 获取线程池工具
   *
   * @return 线程池工具对象
   */
  public static ThreadPoolUtil getInstance() {
    return manager;
  }

  /**
   * 添加任务到线程池
   *
   * @param pRunnable 任务对象
   */
  public void addTask(Runnable pRunnable) {
    service.execute(pRunnable);
  }
}
