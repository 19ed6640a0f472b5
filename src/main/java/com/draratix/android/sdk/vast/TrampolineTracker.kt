/*
 * Forwards two playback events of a video ad to the event controller: each reported second goes to
 * the duration update URL and the completion goes to the completion URL, both sent with the
 * viewing id. Every other VideoTracker callback returns Unit and sends nothing. The URLs and
 * viewing id are fixed at construction, so one instance serves one viewing.
 */
package com.draratix.android.sdk.vast

import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.tracking.VideoTracker

/**
 * Reports the viewing to the trampoline: each second watched to its duration update URL and the
 * completion to its completion URL.
 */
class TrampolineTracker(
    private val eventController: EventController,
    private val completionUrl: String,
    private val durationUpdateUrl: String,
    private val viewingId: String,
    private val threadAssert: ThreadAssert
) : VideoTracker {
    override suspend fun onSecond(seconds: Long) {
        // Both sending methods call threadAssert first, before the event controller is reached.
        threadAssert.runningOnMainThread()
        // The seconds value passes through unchanged: with seconds 5, the update carries 5 for
        // this viewingId.
        eventController.sendDurationUpdateEvent(durationUpdateUrl, viewingId, seconds)
    }

    override suspend fun onComplete() {
        threadAssert.runningOnMainThread()
        eventController.sendCompletionEvent(completionUrl, viewingId)
    }

    /**
     * The remaining callbacks are empty, so only the second count and the completion reach the
     * trampoline.
     */
    override suspend fun onStart() = Unit

    override suspend fun onFirstQuartile() = Unit

    override suspend fun onMidpoint() = Unit

    override suspend fun onThirdQuartile() = Unit

    override suspend fun onNonViewable() = Unit

    override suspend fun onView() = Unit

    override suspend fun onViewable() = Unit

    override suspend fun onResume() = Unit

    override suspend fun onPause() = Unit

    override suspend fun onSkip() = Unit

    override suspend fun onImpression() = Unit

    override suspend fun onClick() = Unit

    override suspend fun onClose() = Unit

    override suspend fun onError() = Unit
}
