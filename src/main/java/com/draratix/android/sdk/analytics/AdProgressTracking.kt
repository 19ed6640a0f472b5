package com.draratix.android.sdk.analytics

/**
 * Tracks the ad's progress; handed in by the SDK's caller.
 */
interface AdProgressTracking
