/*
 * Tests VideoTrackingDelegate, which forwards playback events to every added VideoTracker.
 * recorder supplies trackers as reflective proxies that log each call's name, and the onProgress
 * tests pass duration then position in milliseconds. Trackers added later receive only later
 * events. Milestones fire once each, strictly past their point and in order, and each whole second
 * is reported once.
 */
package com.draratix.android.sdk.tracking

import android.os.Looper.getMainLooper
import android.widget.VideoView
import java.lang.reflect.Proxy
import java.time.Duration.ofMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTrackingDelegateTest {
    // Records each event's name, onSecond as "s" + seconds
    private fun recorder(log: MutableList<String>) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(VideoTracker::class.java)
    ) { _, m, a -> log += if (m.name == "onSecond") "s${a[0]}" else m.name; Unit } as VideoTracker

    /**
     * Fixes duration at 4000 ms and exposes playing and position as fields, so no media is needed.
     */
    private class Video : VideoView(RuntimeEnvironment.getApplication()) {
        var playing = false
        var pos = 0
        override fun isPlaying() = playing
        override fun getDuration() = 4000
        override fun getCurrentPosition() = pos
    }

    private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(ofMillis(ms))

    @Test
    fun trackProgressFeedsPlayingVideoEvery250msUntilCancelled() = runBlocking {
        val d = VideoTrackingDelegate()
        val log = mutableListOf<String>()
        d.addTracker(recorder(log))
        val v = Video()
        // trackProgress runs on Main, so main looper idles drive its polling.
        val job = CoroutineScope(Dispatchers.Main).launch { d.trackProgress(v) }
        idle(0)
        v.playing = true
        v.pos = 900
        // The first poll comes at 250 ms, so nothing is logged at 249.
        idle(249)
        assertEquals(listOf<String>(), log)
        idle(1)
        // Position 900 of 4000 fires start and second 0, since 900 ms is not yet a whole second.
        assertEquals(listOf("onStart", "s0"), log)
        job.cancel()
        v.pos = 2100
        // After cancel no poll runs, even though the position moves to 2100.
        idle(1000)
        assertEquals(listOf("onStart", "s0"), log)
    }

    @Test
    fun progressWaitsForDurationFiresStrictMilestonesInOrderAndEachSecondOnce() = runBlocking {
        val a = mutableListOf<String>()
        val late = mutableListOf<String>()
        val d = VideoTrackingDelegate()
        d.addTracker(recorder(a))
        // A zero or negative duration is ignored, so the first events come from (4000, 1000). At
        // exactly 25% no first quartile fires; the milestones need strictly greater progress.
        d.onProgress(0, 500)
        d.onProgress(-1, 0)
        d.onProgress(4000, 1000)
        d.addTracker(recorder(late))
        // 2000 passes 25%, 3000 passes 50%, 3999 passes 75%; the later 1500 fires nothing and
        // repeats no second.
        for (p in longArrayOf(2000, 3000, 3999, 1500)) d.onProgress(4000, p)
        assertEquals(listOf("onStart", "s1", "onFirstQuartile", "s2", "onMidpoint", "s3",
            "onThirdQuartile"), a)
        // The late tracker misses onStart and s1 but gets everything after.
        assertEquals(a.drop(2), late)

        val jump = mutableListOf<String>()
        // Position 80 of 100 passes every quartile at once; they fire in order before second 0.
        VideoTrackingDelegate().apply { addTracker(recorder(jump)); onProgress(100, 80) }
        assertEquals(listOf("onStart", "onFirstQuartile", "onMidpoint", "onThirdQuartile", "s0"),
            jump)
    }

    @Test
    fun onceOnlyEventsForwardOnceAndPauseResumeClickAlways() = runBlocking {
        val a = mutableListOf<String>()
        val late = mutableListOf<String>()
        val d = VideoTrackingDelegate()
        d.addTracker(recorder(a))
        // Two rounds: once-only events forward in the first round only, and the tracker added
        // after it gets just pause, resume and click.
        repeat(2) {
            d.onImpression(); d.onView(); d.onViewable(); d.onNonViewable(); d.onComplete()
            d.onSkip(); d.onClose(); d.onError(); d.onPause(); d.onResume(); d.onClick()
            if (it == 0) d.addTracker(recorder(late))
        }
        val always = listOf("onPause", "onResume", "onClick")
        assertEquals(listOf("onImpression", "onView", "onViewable", "onComplete", "onSkip",
            "onClose", "onError") + always + always, a)
        assertEquals(always, late)

        val b = mutableListOf<String>()
        // Viewable and non-viewable share one slot: whichever comes first forwards and the other
        // is dropped, as the first test also shows.
        VideoTrackingDelegate().apply { addTracker(recorder(b)); onNonViewable(); onViewable() }
        assertEquals(listOf("onNonViewable"), b)
    }
}
