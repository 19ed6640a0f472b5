/*
 * Fans video playback events out to every registered VideoTracker, and forwards most one-shot
 * events at most once per delegate. Each event method takes the same Mutex, so a flag check and
 * its fan-out run atomically with respect to other events and to addTracker. Start, quartile and
 * per-second notifications come only from onProgress, because the direct onStart, quartile and
 * onSecond callbacks do nothing. A tracker added after an event was forwarded does not receive
 * that event later.
 */
package com.draratix.android.sdk.tracking

import java.util.Collections
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class VideoTrackingDelegate : VideoTrackingListener {

    /**
     * Serialises all event handling; withLock releases the lock even when a block leaves through
     * an early return.
     */
    private val mutex = Mutex()

    private val trackers = Collections.synchronizedList(mutableListOf<VideoTracker>())

    private var started = false
    private var impressionReported = false
    // Shared by onViewable and onNonViewable: only the first viewability event is forwarded
    private var viewabilityReported = false
    private var viewReported = false
    private var closeReported = false
    private var quartileOneReported = false
    private var midpointReported = false
    private var quartileThreeReported = false
    private var completeReported = false
    private var skipReported = false
    private var errorReported = false

    // Playback seconds already forwarded to the trackers
    private val reportedSeconds = Collections.synchronizedSet(mutableSetOf<Long>())

    override suspend fun onFirstQuartile() = Unit

    override suspend fun onThirdQuartile() = Unit

    override suspend fun onMidpoint() = Unit

    override suspend fun onStart() = Unit

    override suspend fun onSecond(seconds: Long) = Unit

    override suspend fun onProgress(duration: Long, position: Long) {
        mutex.withLock {
            // With a zero or negative duration the float division would give infinity or NaN, so
            // such updates report nothing, not even start.
            if (duration <= 0) return
            // Whole seconds truncate toward zero, e.g. position 2600 ms gives second 2.
            val seconds = position / 1000
            val progress = position.toFloat() / duration
            if (!started) {
                started = true
                trackers.forEach { it.onStart() }
            }
            // Thresholds are strict and checked independently, so one update can fire several:
            // duration 10000 and position 7600 give 0.76, raising first quartile, midpoint and
            // third quartile in that order, while position 2500 gives exactly 0.25 and fires none.
            if (!quartileOneReported && progress > 0.25) {
                quartileOneReported = true
                trackers.forEach { it.onFirstQuartile() }
            }
            if (!midpointReported && progress > 0.5) {
                midpointReported = true
                trackers.forEach { it.onMidpoint() }
            }
            if (!quartileThreeReported && progress > 0.75) {
                quartileThreeReported = true
                trackers.forEach { it.onThirdQuartile() }
            }
            // Progress updates may arrive many times per second, but each second goes out once,
            // and seeking back to an earlier second does not repeat it.
            if (reportedSeconds.contains(seconds)) {
                return
            }
            reportedSeconds.add(seconds)
            trackers.forEach { it.onSecond(seconds) }
        }
    }

    override suspend fun addTracker(tracker: VideoTracker) {
        mutex.withLock {
            trackers.add(tracker)
        }
    }

    override suspend fun onNonViewable() {
        mutex.withLock {
            if (viewabilityReported) return
            viewabilityReported = true
            trackers.forEach { it.onNonViewable() }
        }
    }

    override suspend fun onView() {
        mutex.withLock {
            if (viewReported) return
            viewReported = true
            trackers.forEach { it.onView() }
        }
    }

    override suspend fun onViewable() {
        mutex.withLock {
            if (viewabilityReported) return
            viewabilityReported = true
            trackers.forEach { it.onViewable() }
        }
    }

    /**
     * Pause, resume and click keep no flag, so every call reaches the trackers.
     */
    override suspend fun onResume() {
        mutex.withLock {
            trackers.forEach { it.onResume() }
        }
    }

    override suspend fun onPause() {
        mutex.withLock {
            trackers.forEach { it.onPause() }
        }
    }

    /**
     * Complete, skip and error each have their own flag, so one of them being reported does not
     * block the others.
     */
    override suspend fun onComplete() {
        mutex.withLock {
            if (completeReported) return
            completeReported = true
            trackers.forEach { it.onComplete() }
        }
    }

    override suspend fun onSkip() {
        mutex.withLock {
            if (skipReported) return
            skipReported = true
            trackers.forEach { it.onSkip() }
        }
    }

    override suspend fun onImpression() {
        mutex.withLock {
            if (impressionReported) return
            impressionReported = true
            trackers.forEach { it.onImpression() }
        }
    }

    override suspend fun onClick() {
        mutex.withLock {
            trackers.forEach { it.onClick() }
        }
    }

    override suspend fun onError() {
        mutex.withLock {
            if (errorReported) return
            errorReported = true
            trackers.forEach { it.onError() }
        }
    }

    override suspend fun onClose() {
        mutex.withLock {
            if (closeReported) return
            closeReported = true
            trackers.forEach { it.onClose() }
        }
    }
}
