package com.draratix.android.example

import android.os.Looper
import android.widget.VideoView
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.model.vast.AdVerification
import com.draratix.android.sdk.model.vast.JavaScriptResource
import com.draratix.android.sdk.model.vast.SkipOffset
import com.draratix.android.sdk.model.vast.TrackingEvent
import com.draratix.android.sdk.model.vast.VastAd
import com.draratix.android.sdk.vast.CatalogFrameResult
import com.draratix.android.sdk.vast.Trampoline
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * Plays a VAST ad in VastAdHostActivity under Robolectric, whose VideoView stands in for the
 * device's player: the video prepares, plays to its end, the thank-you page shows and the ad is
 * left. Prints what the SDK tells the host.
 */
@RunWith(RobolectricTestRunner::class)
class VastAdExample {
    @Test
    fun playAd() {
        val t = "https://tracking.example.com/"
        VastAdHostActivity.vastAd = VastAd(
            "https://advertiser.example.com/", listOf(AdVerification("vendor",
                listOf(JavaScriptResource("https://verify.example.com/v.js")), "params", emptyList())),
            SkipOffset(5000), listOf(t + "impression"), listOf(t + "click"), listOf(t + "error"),
            listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "closeLinear").map { TrackingEvent(it, t + it) }
        )
        // Any bytes will do, because playback below is driven only through the shadow's listeners.
        VastAdHostActivity.video = ByteArray(1024)
        VastAdHostActivity.catalogFrame = CatalogFrameResult.Success(
            Trampoline("viewing-7", t + "completion", t + "duration"), "https://ads.example.com/thank-you")
        val looper = shadowOf(Looper.getMainLooper())

        val activity = Robolectric.buildActivity(VastAdHostActivity::class.java).setup()
        val host = activity.get()
        var video: VideoView? = null
        // The video view is looked up after every idle until it appears, so the test does not
        // depend on how many main-looper turns the controller needs to add it.
        while (video == null) {
            looper.idle()
            video = host.findViewById(R.id.draratix_video_view)
        }
        println("[example] the player prepares ${shadowOf(video).videoPath}")
        // A duration of 4000 ms puts the positions below at 25, 55, 77.5 and 97.5 percent, past
        // each quarter of the video in turn.
        shadowOf(video).setDuration(4000)
        // Robolectric's VideoView never prepares by itself, so the listener the controller set is
        // called here as the player would call it.
        shadowOf(video).onPreparedListener.onPrepared(null)
        while (!video.isPlaying) looper.idle()
        // While the video shows, the controller lays its controls out again after every layout
        // pass, so each frame asks for another; Robolectric's idle() would never end. No frames
        // are drawn from here on.
        ShadowChoreographer.setPaused(true)
        // Each position is followed by 250 ms of looper time, which is one tick of the video
        // controller's progress loop.
        for (position in listOf(1000, 2200, 3100, 3900)) {
            video.seekTo(position)
            looper.idleFor(Duration.ofMillis(250))
        }
        println("[example] the video ends")
        shadowOf(video).onCompletionListener.onCompletion(null)
        looper.idle()
        println("[example] web view shows ${shadowOf(host.controller.webView).lastLoadedUrl}")

        println("[example] the ad is left")
        host.controller.onExitClick()
        looper.idle()
        println("[example] result ${shadowOf(host).resultCode}, viewing id " +
            shadowOf(host).resultIntent.getStringExtra("draratix_viewing_id_key") + ", exit reason " +
            shadowOf(host).resultIntent.getStringExtra(DraraTixBaseViewController.EXIT_REASON_KEY))
        // Destroying the activity also cancels the host's scope, which ends everything the
        // controller launched in it.
        activity.pause().stop().destroy()
        println("[example] destroyed")
    }
}
