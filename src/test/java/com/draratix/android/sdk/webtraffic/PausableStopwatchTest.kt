/*
 * Checks that PausableStopwatch counts time only between resume and pause, using either the
 * default clock or a clock the caller supplies.
 */
package com.draratix.android.sdk.webtraffic

import java.time.Duration.ofMillis
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class PausableStopwatchTest {
    @Test
    fun defaultClockCountsElapsedRealtimeOnlyWhileRunning() {
        // With a null clock it reads elapsed realtime, which Robolectric advances: 300 ms running
        // plus 200 ms running gives 500, and the 1000 ms paused is left out.
        val w = PausableStopwatch(null, 1)
        w.resume()
        ShadowSystemClock.advanceBy(ofMillis(300))
        w.pause()
        ShadowSystemClock.advanceBy(ofMillis(1000))
        w.resume()
        ShadowSystemClock.advanceBy(ofMillis(200))
        assertEquals(500, w.elapsedMillis)
    }

    @Test
    fun repeatedPauseOrResumeChangesNothing() {
        var now = 1000L
        // The lambda reads a local variable, so the test sets the time by hand.
        val w = PausableStopwatch { now }
        w.pause()
        assertEquals(0, w.elapsedMillis)
        w.resume()
        now = 1300
        // A second resume keeps the start at 1000, so at 1400 the reading is 400, and the second
        // pause at 1900 adds nothing.
        w.resume()
        now = 1400
        assertEquals(400, w.elapsedMillis)
        w.pause()
        now = 1900
        w.pause()
        assertEquals(400, w.elapsedMillis)
    }
}
