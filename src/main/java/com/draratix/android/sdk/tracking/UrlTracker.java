/*
 * Holds, for one URL, four stopwatches, an event controller and a coroutine scope, all given by
 * the caller and exposed as public final fields; the class only stores them and adds no behaviour
 * of its own.
 */
package com.draratix.android.sdk.tracking;

import com.draratix.android.sdk.analytics.EventController;
import com.draratix.android.sdk.webtraffic.Stopwatch;

import kotlinx.coroutines.CoroutineScope;

/**
 * Tracker of one URL with its own stopwatches, reporting through the event controller.
 */
public final class UrlTracker implements Tracker {
  public final String urlToTrack;
  public final Stopwatch firstStopwatch;
  public final Stopwatch secondStopwatch;
  public final Stopwatch thirdStopwatch;
  public final Stopwatch fourthStopwatch;
  public final EventController eventController;
  public final CoroutineScope coroutineScope;

  /**
   * Stores each argument as given, with no null checks, so a null passed in stays null in its
   * field.
   */
  public UrlTracker(String urlToTrack, Stopwatch firstStopwatch, Stopwatch secondStopwatch, Stopwatch thirdStopwatch,
      Stopwatch fourthStopwatch, EventController eventController, CoroutineScope coroutineScope) {
    this.urlToTrack = urlToTrack;
    this.firstStopwatch = firstStopwatch;
    this.secondStopwatch = secondStopwatch;
    this.thirdStopwatch = thirdStopwatch;
    this.fourthStopwatch = fourthStopwatch;
    this.eventController = eventController;
    this.coroutineScope = coroutineScope;
  }
}
