/*
 * Checks that WebTrafficTrackerFactory gives each URL a UrlTracker that carries the factory's own
 * event controller and coroutine scope, plus four stopwatches that no other tracker shares. A
 * do-nothing dynamic proxy implements EventController. Robolectric's shadow system clock drives
 * the stopwatches, so time moves only when the test advances it.
 */
package com.draratix.android.sdk.tracking

import com.draratix.android.sdk.analytics.EventController
import java.lang.reflect.Proxy
import java.time.Duration.ofMillis
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class WebTrafficTrackerFactoryTest {
    @Test
    fun eachUrlTrackerGetsFourFreshStopwatchesOnTheSystemClock() {
        // Every call on the proxy returns null; the test only checks that this exact instance is
        // passed through.
        val events = Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(EventController::class.java)) { _, _, _ -> null } as EventController
        val scope = MainScope()
        val factory = WebTrafficTrackerFactory(events, scope)
        val trackers = listOf("a", "b").map { factory.createTracker(it) as UrlTracker }
        val watches = trackers.flatMap {
            assertSame(events, it.eventController)
            assertSame(scope, it.coroutineScope)
            listOf(it.firstStopwatch, it.secondStopwatch, it.thirdStopwatch, it.fourthStopwatch)
        }
        assertEquals(listOf("a", "b"), trackers.map { it.urlToTrack })
        // Two trackers with four watches each make eight, and eight distinct identity hashes prove
        // no stopwatch is reused within a tracker or across trackers.
        assertEquals(8, watches.map { System.identityHashCode(it) }.toSet().size)
        watches.forEach { it.resume() }
        ShadowSystemClock.advanceBy(ofMillis(70))
        // All eight resumed at the same clock instant, so each reads exactly the 70 ms the shadow
        // clock moved.
        assertEquals(List(8) { 70L }, watches.map { it.elapsedMillis })
    }
}
