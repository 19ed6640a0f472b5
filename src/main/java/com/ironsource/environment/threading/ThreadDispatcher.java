/*
 * Gives one process-wide place to run actions on three threads: the main thread, a background
 * looper thread and a separate thread for publisher callbacks. The class initializer starts both
 * worker threads and creates their handlers before any method can run. Every post uses a zero
 * delay, so actions on one thread run in the order they were posted.
 */
package com.ironsource.environment.threading;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadDispatcher {
  public static final ThreadDispatcher INSTANCE;

  private static final Handler mainHandler;

  private static final HandlerThreadWorker backgroundThread;

  private static final HandlerThreadWorker callbackThread;

  private ThreadDispatcher() {
  }

  static {
    INSTANCE = new ThreadDispatcher();

    mainHandler = new Handler(Looper.getMainLooper());
    backgroundThread = new HandlerThreadWorker("isadplayer-background");
    // The thread must be started before createHandler, which needs that thread's looper.
    backgroundThread.start();
    backgroundThread.createHandler();
    callbackThread = new HandlerThreadWorker("isadplayer-publisher-callbacks");
    callbackThread.start();
    callbackThread.createHandler();
  }

  public static final Looper getBackgroundLooper() {
    return backgroundThread.getLooper();
  }

  
  public final void postToMain(Runnable runnable) {
    Intrinsics.checkNotNullParameter(runnable, "action");
    mainHandler.postDelayed(runnable, 0L);
  }

  
  public final void postToBackground(Runnable runnable) {
    Intrinsics.checkNotNullParameter(runnable, "action");
    backgroundThread.postDelayed(runnable, 0L);
  }

  
  public final void postToCallbacks(Runnable runnable) {
    Intrinsics.checkNotNullParameter(runnable, "action");
    callbackThread.postDelayed(runnable, 0L);
  }
}
