package com.draratix.android.sdk.tracking;

/**
 * Tracks the traffic of one URL.
 */
public interface Tracker {
}
