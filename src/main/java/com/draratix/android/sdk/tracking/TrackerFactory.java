/*
 * Declares how a Tracker is created for the URL passed in.
 */
package com.draratix.android.sdk.tracking;

public interface TrackerFactory {
  Tracker createTracker(String urlToTrack);
}
