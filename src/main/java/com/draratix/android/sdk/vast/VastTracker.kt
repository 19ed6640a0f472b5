/*
 * Maps each VideoTracker callback to the VAST ad's URLs and requests them one after another
 * through the network controller. Named events are looked up in trackingEvents by their VAST name,
 * while impression, click and error use the ad's own URL lists. onSecond, onNonViewable and
 * onViewable send nothing.
 */
package com.draratix.android.sdk.vast

import com.draratix.android.sdk.model.vast.VastAd
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.tracking.VideoTracker
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Requests the VAST ad's own tracking URLs for its events: impression, click and error URLs, and
 * the tracking events by their VAST names.
 */
class VastTracker(
    private val vastAd: VastAd,
    private val networkController: NetworkController
) : VideoTracker {
    override suspend fun onStart() = sendEvent("start")

    override suspend fun onFirstQuartile() = sendEvent("firstQuartile")

    override suspend fun onMidpoint() = sendEvent("midpoint")

    override suspend fun onThirdQuartile() = sendEvent("thirdQuartile")

    override suspend fun onSecond(seconds: Long) = Unit

    override suspend fun onNonViewable() = Unit

    /**
     * onView maps to the VAST name creativeView, and onClose maps to closeLinear, not to names
     * matching the methods.
     */
    override suspend fun onView() = sendEvent("creativeView")

    override suspend fun onViewable() = Unit

    override suspend fun onResume() = sendEvent("resume")

    override suspend fun onPause() = sendEvent("pause")

    override suspend fun onComplete() = sendEvent("complete")

    override suspend fun onSkip() = sendEvent("skip")

    override suspend fun onImpression() = send(vastAd.impressionUrls)

    override suspend fun onClick() = send(vastAd.clickTrackingUrls)

    override suspend fun onClose() = sendEvent("closeLinear")

    override suspend fun onError() = send(vastAd.errorUrls)

    /**
     * Every TrackingEvent with a matching name is sent, so two entries for start send two
     * requests, and no match sends none.
     */
    private suspend fun sendEvent(event: String) =
        send(vastAd.trackingEvents.filter { it.event == event }.map { it.url })

    // A failed request is logged and does not stop the rest.
    private suspend fun send(urls: List<String>) {
        for (url in urls) {
            // Only codes 200 to 299 count as success: with a 404, the URL is logged as an error.
            if (!networkController.getRequest(url).isSuccessful()) {
                DraraTixLog.e("Error sending vast tracking for url $url")
            }
        }
    }
}
