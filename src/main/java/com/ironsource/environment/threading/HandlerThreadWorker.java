package com.ironsource.environment.threading;

import android.os.Handler;
import android.os.HandlerThread;

import kotlin.e.b.l;

/**
 * HandlerThread whose handler exists only after start() followed by createHandler().
 */
public final class HandlerThreadWorker extends HandlerThread {
  private Handler handler;

  
  public HandlerThreadWorker(String name) {
    super(name);
    l.c(name, "name");
  }

  
  public final void createHandler() {
    this.handler = new Handler(getLooper());
  }

  
  public final void postDelayed(Runnable runnable, long delayMillis) {
    l.c(runnable, "task");
    Handler handler = this.handler;
    // Before createHandler runs, tasks are silently dropped rather than queued.
    if (handler != null) {
      handler.postDelayed(runnable, delayMillis);
    }
  }
}
