package com.renmelio.common.fastread.doudou.common.util;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * One instance per process at a time; unregisterAll drops it, and the next getInstance call builds
 * a new one.
 */
public class RxBus {

  private final Subject<Object> mBus;
  private final HashMap<Class, io.reactivex.disposables.Disposable> mDisposableHashMap;
  /**
   * volatile so the double-checked locking in getInstance publishes a fully built instance.
   */
  private volatile static RxBus sBus = null;

  private RxBus() {
    mBus = PublishSubject.create().toSerialized();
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

  public <T> Observable<T> register(Class<T> clz) {
    return mBus.ofType(clz);
  }

  public <T> Observable<T> register(Class<T> clz, Consumer<T> completeAction) {
    Observable<T> event = mBus.ofType(clz);
    io.reactivex.disposables.Disposable disposable = event.subscribe(completeAction);
    // One entry per class: registering an action again for the same class replaces the earlier
    // entry and disposes it.
    io.reactivex.disposables.Disposable previous = mDisposableHashMap.put(clz, disposable);
    if (previous != null && !previous.isDisposed()) {
      previous.dispose();
    }
    return event;
  }

  public <T> void unregister(Class<T> clz) {
    io.reactivex.disposables.Disposable disposable = mDisposableHashMap.get(clz);
    if (disposable != null) {
      // When isDisposed() returns true the entry stays in the map; unregisterAll removes it anyway.
      if (!disposable.isDisposed()) {
        disposable.dispose();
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

    mBus.onComplete();
    // Callers still holding the old instance keep using its bus.
    if (sBus != null) {
      sBus = null;
    }
  }

  public boolean hasSubscribers() {
    return mBus.hasObservers();
  }

  public void post(Object obj) {
    mBus.onNext(obj);
  }
}
