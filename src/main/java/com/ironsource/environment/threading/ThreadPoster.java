/*
 * Posts actions to the main thread or to one shared background looper thread, with or without a
 * delay, and can withdraw pending main-thread actions. The static initializer starts the
 * background thread and creates its handler when the class first loads. The static and instance
 * entry points use the same two handlers, so actions posted either way with equal delays run on
 * their thread in posting order.
 */
package com.ironsource.environment.threading;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadPoster {
  public static final ThreadPoster INSTANCE;

  private static final Handler mainHandler;

  private static final HandlerThreadWorker backgroundThread;

  private ThreadPoster() {
  }

  static {
    INSTANCE = new ThreadPoster();

    mainHandler = new Handler(Looper.getMainLooper());
    backgroundThread = new HandlerThreadWorker("background");
    backgroundThread.start();
    backgroundThread.createHandler();
  }

  // Default-argument variant; always posts without delay
  public static void postToMainWithDefaults(ThreadPoster poster, Runnable runnable, long delayMillis, int defaultsMask) {
    postToMain(runnable, 0L);
  }

  public static void postToMain(Runnable runnable, long delayMillis) {
    Intrinsics.checkNotNullParameter(runnable, "action");
    mainHandler.postDelayed(runnable, delayMillis);
  }

  // Default-argument variant; always posts without delay
  public static void postToBackgroundWithDefaults(ThreadPoster poster, Runnable runnable, long delayMillis, int defaultsMask) {
    postToBackground(runnable, 0L);
  }

  /**
   * Removes every pending post of this exact runnable from the main queue, delayed ones included.
   * An action that is already running is not affected.
   */
  public static void removeFromMain(Runnable runnable) {
    Intrinsics.checkNotNullParameter(runnable, "action");
    mainHandler.removeCallbacks(runnable);
  }

  public static void postToBackground(Runnable runnable, long delayMillis) {
    Intrinsics.checkNotNullParameter(runnable, "action");
    // The delay is in milliseconds, counted from now on the uptime clock that Handler uses.
    backgroundThread.postDelayed(runnable, delayMillis);
  }

  /**
   * Same as the static form with a delay of 0.
   */
  public final void postToMain(Runnable runnable) {
    Intrinsics.checkNotNullParameter(runnable, "action");
    mainHandler.postDelayed(runnable, 0L);
  }

  public final void postToBackground(Runnable runnable) {
    Intrinsics.checkNotNullParameter(runnable, "action");
    backgroundThread.postDelayed(runnable, 0L);
  }
}
