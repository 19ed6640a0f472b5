package com.draratix.android.sdk.analytics

/**
 * Why an ad was left.
 */
enum class ExitReason {
    /**
     * loadAdExit puts the constant's name, not its ordinal, into the result intent.
     */
    CLOSED,
    UNKNOWN,
    VAST_VIDEO_DOES_NOT_EXIST,
    COMPLETE_NO_THANK_YOU
}
