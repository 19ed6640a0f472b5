/*
 * Drives the VAST video ad screen from start to finish under Robolectric. Each test builds
 * VastAdHostActivity from static fixtures on its companion, plays an 8-second video through the
 * shadow VideoView, and checks the strings the host records in events, the activity's result
 * intent and view visibility. The helpers run in a fixed order: start builds and registers the
 * activity, prepared waits for the video view and fires its prepared callback, and control looks
 * up a player control by type. setUp must refill the fixtures before each start, which is why the
 * error test calls it again between cases.
 */
package com.draratix.android.sdk.activity

import android.app.Activity
import android.content.DialogInterface
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import com.draratix.android.R
import com.draratix.android.example.VastAdHostActivity
import com.draratix.android.example.VastAdHostActivity.Companion.events
import com.draratix.android.sdk.graphics.DraraTixLearnMoreButton
import com.draratix.android.sdk.graphics.DraraTixSkipControlView
import com.draratix.android.sdk.graphics.DraraTixVideoController
import com.draratix.android.sdk.model.vast.AdVerification
import com.draratix.android.sdk.model.vast.JavaScriptResource
import com.draratix.android.sdk.model.vast.SkipOffset
import com.draratix.android.sdk.model.vast.TrackingEvent
import com.draratix.android.sdk.model.vast.VastAd
import com.draratix.android.sdk.om.DefaultOpenMeasurementController
import com.draratix.android.sdk.vast.CatalogFrameResult
import com.draratix.android.sdk.vast.Trampoline
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DraraTixVastViewControllerTest {
    /**
     * Base of every tracking URL. The host records a request as "GET " plus its URL, so assertions
     * build the expected strings from t and the event name.
     */
    private val t = "https://t.example.com/"
    private val events = listOf("creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
        "pause", "resume", "skip", "closeLinear").map { TrackingEvent(it, t + it) }
    /**
     * The catalog frame's thank-you URL, which the web view must load after the video completes or
     * when a paid-out state is restored.
     */
    private val thankYou = "https://ads.example.com/thank-you"

    @Before
    fun setUp() {
        // ShadowChoreographer state is static, so the pause that prepared sets in one test has to
        // be lifted before the next test draws anything.
        ShadowChoreographer.setPaused(false)
        // Clearing events makes count and clientError see only this test's entries.
        VastAdHostActivity.events.clear()
        // Skip offset is 2000 ms, which skipsAfterTheCountdownAndOpensLearnMore passes by idling
        // 2100 ms. The first URL is the click-through that learn more must open.
        VastAdHostActivity.vastAd = VastAd("https://advertiser.example.com/", listOf(AdVerification("vendor",
            listOf(JavaScriptResource("https://verify.example.com/v.js")), "params", emptyList())),
            SkipOffset(2000), listOf(t + "impression"), listOf(t + "click"), listOf(t + "error"), events)
        // With non-null bytes the host has a video to play; the error test sets this to null to
        // reach the VAST_VIDEO_DOES_NOT_EXIST exit.
        VastAdHostActivity.video = ByteArray(64)
        // The viewing id "viewing-2" reappears in the duration, completion and click events and in
        // the result intent.
        VastAdHostActivity.catalogFrame = CatalogFrameResult.Success(
            Trampoline("viewing-2", t + "completion", t + "duration"), thankYou)
    }

    @After
    fun tearDown() {
        // Dismisses any exit dialog still showing so the next test's getLatestDialog does not find
        // it.
        ShadowDialog.getLatestDialog()?.dismiss()
        // The OM SDK keeps its sessions process-wide.
        hosts.forEach { (it.get().controller.omSession as DefaultOpenMeasurementController).endSession() }
    }

    /**
     * Every controller built by start, plus the one restored by hand, is kept here so tearDown can
     * end each OM session.
     */
    private val hosts = mutableListOf<ActivityController<VastAdHostActivity>>()

    /**
     * Advances the main looper clock by millis and runs what falls due; with 0 it runs only what
     * is due now.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * setup() takes the activity through create to resume; with a bundle it restores from that
     * saved state.
     */
    private fun start(saved: Bundle? = null): ActivityController<VastAdHostActivity> =
        Robolectric.buildActivity(VastAdHostActivity::class.java).run { if (saved == null) setup() else setup(saved) }.also { hosts.add(it) }

    private fun waitUntil(done: () -> Boolean) {
        // Polls up to 200 times, idling the looper and then sleeping 10 ms, which gives work
        // posted from other threads about two seconds to land.
        repeat(200) { idle(); if (done()) return; Thread.sleep(10) }
        // On timeout the message carries the recorded events, so a failure shows how far the host
        // got.
        throw AssertionError("timed out: ${VastAdHostActivity.events}")
    }

    private fun prepared(host: VastAdHostActivity): VideoView {
        waitUntil { host.findViewById<VideoView>(R.id.draratix_video_view) != null }
        val video = host.findViewById<VideoView>(R.id.draratix_video_view)
        // With an 8000 ms duration the quartile points sit at 2000, 4000 and 6000 ms.
        shadowOf(video).setDuration(8000)
        // The prepared callback gets no player; the host has to start playback from the VideoView
        // alone.
        shadowOf(video).onPreparedListener.onPrepared(null)
        waitUntil { video.isPlaying }
        // The controls are attached. From here on no frames are drawn: while the video shows, the
        // controller lays its controls out again on every layout pass, and each pass asks for another.
        ShadowChoreographer.setPaused(true)
        return video
    }

    /**
     * Returns the first direct child of the controller's root view with type V, and throws if
     * there is none.
     */
    private inline fun <reified V : View> control(host: VastAdHostActivity): V =
        (0 until host.controller.rootView.childCount).map { host.controller.rootView.getChildAt(it) }.first { it is V } as V

    /**
     * Reads the exit reason extra from the result intent the activity set.
     */
    private fun exitReason(host: Activity) = shadowOf(host).resultIntent.getStringExtra(DraraTixBaseViewController.EXIT_REASON_KEY)

    private fun count(event: String) = VastAdHostActivity.events.count { it == event }

    /**
     * single() requires exactly one "client error" event and throws on zero or several, so each
     * case checks one report.
     */
    private fun clientError(prefix: String) = VastAdHostActivity.events.single { it.startsWith("client error") }.startsWith("client error $prefix")

    @Test
    fun playsTheAdTracksItsProgressAndShowsTheThankYouPage() {
        val host = start().get()
        val video = prepared(host)
        val om = host.controller.omSession as DefaultOpenMeasurementController
        assertTrue(om.adSession != null)
        // Presenting the ad fires the impression and creativeView pixels, and the OM session is
        // open.
        assertTrue(VastAdHostActivity.events.containsAll(listOf("ad state Presented", "GET ${t}impression", "GET ${t}creativeView")))

        // 3000 ms is past the first quartile at 2000. The 250 ms idle gives progress tracking a
        // window to see the new position.
        video.seekTo(3000)
        idle(250)
        // 6100 ms passes both midpoint and third quartile in one jump.
        video.seekTo(6100)
        idle(250)
        // Completion fires twice; the count check below requires the complete pixel once, so the
        // repeat is ignored.
        shadowOf(video).onCompletionListener.onCompletion(null)
        shadowOf(video).onCompletionListener.onCompletion(null)
        idle()

        // The duration calls report whole seconds from the seek positions, 3 and 6.
        assertTrue(VastAdHostActivity.events.containsAll(listOf("GET ${t}start", "GET ${t}firstQuartile", "GET ${t}midpoint",
            "GET ${t}thirdQuartile", "duration ${t}duration viewing-2 3", "duration ${t}duration viewing-2 6",
            "completion ${t}completion viewing-2")))
        assertEquals(1, count("GET ${t}complete"))
        // After completion the video is hidden and the web view shows the thank-you page.
        assertEquals(View.GONE, video.visibility)
        assertEquals(View.VISIBLE, host.controller.webView.visibility)
        assertEquals(thankYou, shadowOf(host.controller.webView).lastLoadedUrl)
    }

    @Test
    fun pausesAndResumesFromTheSavedPositionHoldingAudioFocusOnlyWhilePlaying() {
        val controller = start()
        val host = controller.get()
        val video = prepared(host)
        val audio = shadowOf(host.getSystemService(AudioManager::class.java))
        // The listener registered with audio focus when playback began; the same one must be
        // abandoned and then requested again.
        val focusListener = audio.lastAudioFocusRequest.listener
        video.seekTo(4000)
        // A transient focus loss pauses playback, gives up focus and fires one pause pixel.
        focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        idle()
        assertFalse(video.isPlaying)
        assertEquals(focusListener, audio.lastAbandonedAudioFocusListener)
        assertEquals(1, count("GET ${t}pause"))

        video.seekTo(0) // the player was reset while the activity was paused
        // Cycling the activity makes the host prepare the player again.
        controller.pause().resume()
        val player = RecordingPlayer()
        // The recording player shows the host seeking to the saved 4000 ms, not to the reset
        // position of 0.
        shadowOf(video).onPreparedListener.onPrepared(player)
        assertEquals(4000L, player.seekedTo)
        // Playback must not start until the seek completes, so the test completes the seek by
        // hand.
        assertFalse(player.started)
        player.seekListener!!.onSeekComplete(player)
        assertTrue(player.started)
        idle()
        // The activity pause adds a second pause pixel, the restart adds one resume pixel, and
        // focus is requested again with the original listener.
        assertEquals(2, count("GET ${t}pause"))
        assertEquals(1, count("GET ${t}resume"))
        assertEquals(focusListener, audio.lastAudioFocusRequest.listener)
    }

    @Test
    fun skipsAfterTheCountdownAndOpensLearnMore() {
        val host = start().get()
        val video = prepared(host)
        val skip = control<DraraTixSkipControlView>(host)
        // performClick returns false while no click listener is attached, so skip is not available
        // before the 2000 ms offset.
        assertFalse(skip.performClick())
        idle(2100)
        val learnMore = control<DraraTixLearnMoreButton>(host)
        assertEquals(View.VISIBLE, learnMore.visibility)
        learnMore.performClick()
        idle()
        // Learn more starts an activity for the click-through URL and records the click for the
        // viewing id and the click pixel.
        assertEquals("https://advertiser.example.com/", shadowOf(host).nextStartedActivity.dataString)
        assertTrue(VastAdHostActivity.events.containsAll(listOf("click event viewing-2", "GET ${t}click")))

        // Once the offset has passed, the skip control has a listener.
        assertTrue(skip.performClick())
        shadowOf(video).onCompletionListener.onCompletion(null)
        idle()
        // Completion after a skip sends the skip pixel once and no complete pixel, and still shows
        // the web view.
        assertEquals(1, count("GET ${t}skip"))
        assertEquals(0, count("GET ${t}complete"))
        assertEquals(View.VISIBLE, host.controller.webView.visibility)
    }

    @Test
    fun closeAsksFirstThenFinishesOnceWithTheViewingId() {
        val controller = start()
        val host = controller.get()
        val video = prepared(host)
        ShadowChoreographer.setPaused(false) // the dialog's window is laid out before its buttons answer
        // The video controller's first child is the close control. Clicking it opens the exit
        // dialog and pauses playback.
        control<DraraTixVideoController>(host).getChildAt(0).performClick()
        idle(50)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(DraraTixComponentUtils.isExitDialogShowing() && !video.isPlaying)
        // Cycling the activity while the dialog is up must not restart the video.
        controller.pause().resume()
        assertFalse(video.isPlaying)

        // Confirming the dialog closes the ad. finishWithResult then sets a result of CLOSED with
        // the viewing id and RESULT_OK, sends closeLinear once, and ends the OM session.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(50)
        host.controller.finishWithResult()
        assertTrue(host.isFinishing)
        assertEquals("CLOSED", exitReason(host))
        assertEquals("viewing-2", shadowOf(host).resultIntent.getStringExtra("draratix_viewing_id_key"))
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        assertEquals(1, count("GET ${t}closeLinear"))
        assertNull((host.controller.omSession as DefaultOpenMeasurementController).adSession)
    }

    @Test
    fun errorsReportAndExitAsTheirCodeSays() {
        // No video bytes: the host finishes with VAST_VIDEO_DOES_NOT_EXIST, resets the asset and
        // fires the error pixel.
        VastAdHostActivity.video = null
        val noVideo = start().get()
        waitUntil { noVideo.isFinishing }
        assertEquals("VAST_VIDEO_DOES_NOT_EXIST", exitReason(noVideo))
        assertTrue(clientError("HYPRErrorTypeVastPlayerError 4"))
        assertTrue(VastAdHostActivity.events.containsAll(listOf("reset asset ${VastAdHostActivity.VIDEO_URL}", "GET ${t}error")))

        // setUp refills the fixtures and clears events, so clientError's single() finds only this
        // case's report.
        setUp()
        // Without a VAST ad the exit reason and RESULT_CANCELED are already set once setup
        // returns.
        VastAdHostActivity.vastAd = null
        val noVastController = start()
        val noVast = noVastController.get()
        assertEquals("UNKNOWN", exitReason(noVast))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noVast).resultCode)
        assertTrue(clientError("HYPRErrorTypeVastPlayerError 4"))
        noVast.controller.onResume() // a host that resumes it before the exit lands
        repeat(20) { idle(); Thread.sleep(10) }
        // The resume must add nothing to the root view, which keeps its single child.
        assertEquals(1, noVast.controller.rootView.childCount)
        noVastController.pause().stop().destroy() // releasing audio focus needs no loaded ad

        setUp()
        val playerError = start().get()
        // A player error after prepare exits with UNKNOWN and deletes the cached video file.
        shadowOf(prepared(playerError)).onErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        waitUntil { playerError.isFinishing }
        assertEquals("UNKNOWN", exitReason(playerError))
        assertTrue(VastAdHostActivity.events.contains("delete video ${VastAdHostActivity.VIDEO_URL}: true"))
        assertTrue(clientError("HYPRErrorTypeVastPlayerError 3"))

        setUp()
        // If the catalog frame fails, the exit dialog shows as soon as the activity starts.
        VastAdHostActivity.catalogFrame = CatalogFrameResult.Failure
        start()
        assertTrue(DraraTixComponentUtils.isExitDialogShowing())
        assertTrue(clientError("HYPRErrorExitingAd 3"))
    }

    @Test
    fun restoresOnlyACompletedPayout() {
        val first = start()
        val bridge = shadowOf(first.get().controller.webView).getJavascriptInterface("DraraTixBridge")
            as DraraTixBaseViewController.WebBridge
        // The payout is marked through the page's JavaScript bridge before any state is saved.
        bridge.payoutComplete()
        // This bundle is taken after the payout but before postContent.
        val saved = Bundle().also { first.saveInstanceState(it) }
        bridge.postContent("offer=1")
        // A state saved after postContent brings the web view back visible.
        val postedPage = start(Bundle().also { first.saveInstanceState(it) }).get()
        assertEquals(View.VISIBLE, postedPage.controller.webView.visibility)
        // Only create runs here, so the check below shows the thank-you page is loaded during
        // create itself.
        val restored = Robolectric.buildActivity(VastAdHostActivity::class.java).create(saved).also { hosts.add(it) }
        val thankYouPage = restored.get()
        assertEquals(thankYou, shadowOf(thankYouPage.controller.webView).lastLoadedUrl)
        restored.start().postCreate(saved).resume()
        repeat(20) { idle(); Thread.sleep(10) }
        // A restored completed payout shows no video and fires no impression, so the ad is not
        // played again.
        assertNull(thankYouPage.findViewById<VideoView>(R.id.draratix_video_view))
        assertEquals(0, count("GET ${t}impression"))
        assertEquals(View.VISIBLE, thankYouPage.controller.webView.visibility)
        // Exiting from the thank-you page still reports CLOSED with the viewing id.
        thankYouPage.controller.onExitClick()
        assertEquals("CLOSED", exitReason(thankYouPage))
        assertEquals("viewing-2", shadowOf(thankYouPage).resultIntent.getStringExtra("draratix_viewing_id_key"))

        // Without the thank-you URL the same completed state exits as COMPLETE_NO_THANK_YOU.
        saved.putString("draratix_thank_you_url", null)
        assertEquals("COMPLETE_NO_THANK_YOU", exitReason(start(saved).get()))
        // A state saved from a fresh host with no payout restores only as UNKNOWN.
        assertEquals("UNKNOWN", exitReason(start(Bundle().also { start().saveInstanceState(it) }).get()))
    }

    /**
     * Overrides only the calls under test: it records the seek target and keeps the seek listener
     * so the test can finish the seek itself, and notes start without playing.
     */
    private class RecordingPlayer : MediaPlayer() {
        var seekedTo = -1L
        var started = false
        var seekListener: OnSeekCompleteListener? = null

        override fun seekTo(msec: Long, mode: Int) {
            seekedTo = msec
        }

        override fun setOnSeekCompleteListener(listener: OnSeekCompleteListener?) {
            seekListener = listener
        }

        override fun start() {
            started = true
        }
    }
}
