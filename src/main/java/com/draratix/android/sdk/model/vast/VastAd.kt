package com.draratix.android.sdk.model.vast

/**
 * The parts of a VAST ad that the player, its trackers and open measurement use.
 *
 * @param trackingEvents the ad's tracking URLs by VAST event name (start, firstQuartile, ...)
 */
class VastAd(
    @JvmField val clickThroughUrl: String?,
    val adVerifications: List<AdVerification>,
    @JvmField val skipOffset: SkipOffset?,
    @JvmField val impressionUrls: List<String>,
    @JvmField val clickTrackingUrls: List<String>,
    @JvmField val errorUrls: List<String>,
    @JvmField val trackingEvents: List<TrackingEvent>
) {
    /**
     * Skippable whenever the ad gave a skip offset, whatever its value, zero included.
     */
    fun isSkippable() = skipOffset != null
}

class SkipOffset(@JvmField val milliseconds: Int)

/**
 * The event name is kept as the ad gave it; VastTracker matches it exactly, case included.
 */
class TrackingEvent(@JvmField val event: String, @JvmField val url: String)

class AdVerification(
    @JvmField val vendor: String?,
    @JvmField val javaScriptResources: List<JavaScriptResource>,
    @JvmField val verificationParameters: String?,
    @JvmField val trackingEvents: List<TrackingEvent>
)

class JavaScriptResource(@JvmField val url: String)
