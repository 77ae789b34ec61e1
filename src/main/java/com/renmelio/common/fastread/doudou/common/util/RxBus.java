package com.renmelio.common.fastread.doudou.common.util;

import a.a.c_2;
import a.a.d.d_2;
import a.a.h.a_2;
import a.a.h.b_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * One instance per process at a time; unregisterAll drops it, and the next getInstance call builds
 * a new one.
 */
public class RxBus {

  private final a_2<Object> mBus;
  private final HashMap<Class, a.a.b.b_2> mDisposableHashMap;
  /**
   * volatile so the double-checked locking in getInstance publishes a fully built instance.
   */
  private volatile static RxBus sBus = null;

  private RxBus() {
    mBus = b_2.g().f();
    mDisposableHashMap = new HashMap<>();
  }

  public static RxBus getInstance() {
    if (sBus == null) {
      synchronized (RxBus.class) {
        if (sBus == null) {
          sBus = new RxBus();
        }
      }
    }
    return sBus;
  }

  public <T> c_2<T> register(Class<T> clz) {
    return mBus.b(clz);
  }

  public <T> c_2<T> register(Class<T> clz, d_2<T> completeAction) {
    c_2<T> event = mBus.b(clz);
    a.a.b.b_2 disposable = event.a(completeAction);
    // One entry per class: registering an action again for the same class replaces the earlier
    // entry, which unregister can then no longer reach.
    mDisposableHashMap.put(clz, disposable);
    return event;
  }

  public <T> void unregister(Class<T> clz) {
    a.a.b.b_2 disposable = mDisposableHashMap.get(clz);
    if (disposable != null) {
      // When b() returns true the entry stays in the map; unregisterAll removes it anyway.
      if (!disposable.b()) {
        disposable.c_();
        mDisposableHashMap.remove(clz);
      }
    }
  }

  public void unregisterAll() {
    // iterate over a copy, entries are removed from the map inside the loop
    Set<Class> keys = new HashSet<>(mDisposableHashMap.keySet());
    if (keys != null) {
      for (Class clz : keys) {
        unregister(clz);
        // Clears entries that unregister left behind.
        mDisposableHashMap.remove(clz);
      }
    }

    mBus.b_();
    // Callers still holding the old instance keep using its bus.
    if (sBus != null) {
      sBus = null;
    }
  }

  public boolean hasSubscribers() {
    return mBus.e();
  }

  public void post(Object obj) {
    mBus.c(obj);
  }
}
