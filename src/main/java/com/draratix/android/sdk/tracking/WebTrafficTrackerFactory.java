/*
 * Builds URL trackers for web traffic. Each tracker gets four new stopwatches on the system
 * elapsed-realtime clock, plus the event controller and coroutine scope that every tracker from
 * this factory shares.
 */
package com.draratix.android.sdk.tracking;

import com.draratix.android.sdk.analytics.EventController;
import com.draratix.android.sdk.webtraffic.PausableStopwatch;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

public final class WebTrafficTrackerFactory implements TrackerFactory {
  
  public final EventController eventController;

  
  public final CoroutineScope coroutineScope;

  
  public WebTrafficTrackerFactory(EventController eventController, CoroutineScope coroutineScope) {
    Intrinsics.checkNotNullParameter(eventController, "eventController");
    Intrinsics.checkNotNullParameter(coroutineScope, "coroutineScope");
    this.eventController = eventController;
    this.coroutineScope = coroutineScope;
  }

  
  @Override
  public Tracker createTracker(String urlToTrack) {
    Intrinsics.checkNotNullParameter(urlToTrack, "urlToTrack");
    // A mask of 1 picks the default clock for each stopwatch. Each starts stopped at zero, and no
    // stopwatch is shared between trackers.
    return new UrlTracker(urlToTrack, new PausableStopwatch(null, 1), new PausableStopwatch(null, 1),
        new PausableStopwatch(null, 1), new PausableStopwatch(null, 1), this.eventController, this.coroutineScope);
  }
}
