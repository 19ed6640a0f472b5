/*
 * Runs posted tasks on its own named looper thread. Callers must start the thread before calling
 * createHandler. Until createHandler has run, postDelayed drops tasks, because no handler exists.
 */
package com.ironsource.environment.threading;

import android.os.Handler;
import android.os.HandlerThread;

import kotlin.jvm.internal.Intrinsics;

public final class HandlerThreadWorker extends HandlerThread {
  private Handler handler;

  
  public HandlerThreadWorker(String name) {
    super(name);
    Intrinsics.checkNotNullParameter(name, "name");
  }

  
  public final void createHandler() {
    // getLooper waits until the started thread has prepared its looper, and returns null if the
    // thread was never started.
    this.handler = new Handler(getLooper());
  }

  
  public final void postDelayed(Runnable runnable, long delayMillis) {
    Intrinsics.checkNotNullParameter(runnable, "task");
    Handler handler = this.handler;
    if (handler != null) {
      handler.postDelayed(runnable, delayMillis);
    }
  }
}
