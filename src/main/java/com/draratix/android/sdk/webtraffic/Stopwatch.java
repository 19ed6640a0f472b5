package com.draratix.android.sdk.webtraffic;

/**
 * Measures time that can be paused and resumed.
 */
public interface Stopwatch {
  /**
   * Stops the count until resume is called.
   */
  void pause();

  void resume();

  long getElapsedMillis();
}
