package com.draratix.android.sdk.tracking;

import com.draratix.android.sdk.analytics.EventController;
import com.draratix.android.sdk.webtraffic.PausableStopwatch;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

/**
 * Builds one UrlTracker per URL, each with its own fresh set of stopwatches so timings never leak
 * between trackers.
 */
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
    EventController eventController = this.eventController;
    CoroutineScope coroutineScope = this.coroutineScope;
    // Mask 1 picks the default clock, so every stopwatch here measures
    // SystemClock.elapsedRealtime().
    PausableStopwatch pausableStopwatch = new PausableStopwatch(null, 1);
    PausableStopwatch pausableStopwatch2 = new PausableStopwatch(null, 1);
    PausableStopwatch pausableStopwatch3 = new PausableStopwatch(null, 1);
    // The second and third stopwatches from above are passed in swapped order relative to their
    // declaration; keep argument positions aligned with UrlTracker's constructor.
    return new UrlTracker(urlToTrack, pausableStopwatch, pausableStopwatch2, new PausableStopwatch(null, 1), pausableStopwatch3, eventController, coroutineScope);
  }
}
