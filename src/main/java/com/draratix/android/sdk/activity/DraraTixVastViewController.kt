/*
 * Plays a cached VAST video for an ad, then swaps to a web view with the thank-you page once the
 * video ends or is skipped. The cache entry supplies the VastAd at construction. loadAd collects
 * the trampoline flow, whose success result supplies the trampoline data, thank-you URL and
 * viewing id. The first resumeVideo builds the VideoView and its controls; the one-shot prepared
 * callback then starts open measurement, fires impression and start tracking, and calls
 * resumeVideo again to play. Pause, resume, audio focus loss and skip all pass through the shared
 * flags videoCompleted and seekPosition, and finishWithResult runs its teardown only once.
 */
package com.draratix.android.sdk.activity

import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Surface
import android.view.View
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressTracking
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.analytics.ExitReason
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JSEngine
import com.draratix.android.sdk.fullscreen.FullScreenState
import com.draratix.android.sdk.graphics.DraraTixLearnMoreButton
import com.draratix.android.sdk.graphics.DraraTixSkipControlView
import com.draratix.android.sdk.graphics.DraraTixVideoController
import com.draratix.android.sdk.model.vast.AdVerification
import com.draratix.android.sdk.model.vast.VastAd
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.om.OpenMeasurementController
import com.draratix.android.sdk.powersavemode.PowerSaveMode
import com.draratix.android.sdk.preload.CacheController
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.AdState
import com.draratix.android.sdk.presentation.AdStateTracker
import com.draratix.android.sdk.tracking.VideoTrackingListener
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.InternetConnectionDialog
import com.draratix.android.sdk.utility.dpToPx
import com.draratix.android.sdk.vast.CatalogFrameResult
import com.draratix.android.sdk.vast.TrampolineTracker
import com.draratix.android.sdk.vast.VastTracker
import com.draratix.android.sdk.webview.DraraTixWebView
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 *  DraraTixVastViewController plays the VAST video of an ad together with its skip, learn more and close controls.
 *  The web view is shown once the payout is complete.
 */
class DraraTixVastViewController
/**
 * @param cacheController used to look up the cache entity and the cached video file of the ad
 */
    (
    activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    private val ad: Ad,
    private val eventController: EventController,
    private val cacheController: CacheController,
    draraTixBaseViewControllerListener: DraraTixBaseViewController.DraraTixBaseViewControllerListener,
    private val clientErrorController: ClientErrorController,
    activityResultListener: ActivityResultListener,
    placementName: String,
    private val trackingDelegate: VideoTrackingListener,
    omController: OpenMeasurementController?,
    private val omCustomData: String,
    private val trampolineFlow: Flow<CatalogFrameResult>,
    adProgressTracking: AdProgressTracking,
    private val networkController: NetworkController,
    powerSaveMode: PowerSaveMode,
    scope: CoroutineScope,
    assert: ThreadAssert,
    internetConnectionDialog: InternetConnectionDialog,
    networkConnectionMonitor: NetworkConnectionMonitor,
    webView: DraraTixWebView,
    adStateTracker: AdStateTracker,
    jsEngine: JSEngine,
    fullScreenFlow: Flow<FullScreenState>,
    catalogFrameParams: String
) :
    DraraTixBaseViewController(
        activity = activity,
        savedInstanceState = savedInstanceState,
        baseViewControllerListener = draraTixBaseViewControllerListener,
        activityResultListener = activityResultListener,
        placementName = placementName,
        powerSaveMode = powerSaveMode,
        adProgressTracking = adProgressTracking,
        webView = webView,
        omManager = omController,
        ad = ad,
        scope = scope,
        threadAssert = assert,
        networkConnectionMonitor = networkConnectionMonitor,
        internetConnectionDialog = internetConnectionDialog,
        adStateTracker = adStateTracker,
        jsEngine = jsEngine,
        fullScreenFlow = fullScreenFlow,
        catalogFrameParams = catalogFrameParams
    ) {

    // Created lazily by setupVideoView, so code reached before the first resumeVideo has to check
    // isInitialized first.
    lateinit var videoView: VideoView
    // Stays null unless the VAST ad is skippable.
    private var draraTixSkipControlView: DraraTixSkipControlView? = null
    // Stays null unless the VAST ad has a click-through URL.
    private var draraTixLearnMoreButton: DraraTixLearnMoreButton? = null
    // Assigned in setupVideoControl before the video is set playing, so onGlobalLayout only
    // touches it once videoPrepared is true.
    lateinit var draraTixVideoController: DraraTixVideoController
    private lateinit var audioManager: AudioManager
    private lateinit var audioFocusListener: AudioManager.OnAudioFocusChangeListener
    private var videoPath: String? = null
    // Playback position in milliseconds saved by pauseVideo; 0 means there is nothing to seek back
    // to.
    private var seekPosition: Int = 0
    // Set by natural completion or by skip; once true, clicks, pauses and resumes leave the video
    // alone.
    private var videoCompleted: Boolean = false
    private var progressTrackingJob: Job? = null
    private var progressBarJob: Job? = null
    private var pauseJob: Job? = null
    private var finishCalled = false
    // Becomes true on the first prepare; onGlobalLayout waits for it before re-laying out the
    // controls.
    private var videoPrepared = false
    // Empty unless the cached VastAd supplies verifications; startOpenMeasurement skips
    // measurement when it is empty.
    private var adVerifications: List<AdVerification> = ArrayList()

    init {
        assert.runningOnMainThread()
        // Uses the ad's viewing id until a trampoline result replaces it in
        // handleCatalogFrameResult.
        updateViewingId(ad.viewingId)
        // Set up here, not in loadAd, because onPause and onDestroy release audio focus on every
        // path, also after an exit before loading or after a restore.
        audioManager = activity.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The listener exists from construction on, so monitorAudioFocus(false) in onDestroy
        // always has a listener to abandon.
        setupAudioFocusListener()
    }

    private val adId = ad.id
    // Read while the object is constructed, so the second init block below can already use it.
    private val assetCacheEntity = cacheController.getCacheEntity(ad.id)
    private lateinit var vastAd: VastAd
    private var clickThroughUrl: String? = null

    init {
        // Without a cached VastAd, vastAd stays uninitialized, and loadAd detects that and exits.
        assetCacheEntity.vastAd?.let {
            vastAd = it
            launch {
                // Adds the VAST event tracker in a coroutine so the tracking delegate receives
                // VAST events along with any trampoline and measurement trackers added later.
                trackingDelegate.addTracker(VastTracker(vastAd, networkController))
            }
            clickThroughUrl = vastAd.clickThroughUrl
            adVerifications = vastAd.adVerifications
        }
    }

    override fun loadAd() {
        setAdState(AdState.Presented)
        // Guards every later use of vastAd (setupVideoControl, startOpenMeasurement), which would
        // otherwise throw on an uninitialized lateinit.
        if (!::vastAd.isInitialized) {
            DraraTixLog.e("Ad state is not valid. The operation could not be completed.")
            clientErrorController.sendClientError(
                DraraTixErrorType.HYPRErrorTypeVastPlayerError,
                "Ad state is not valid. The operation could not be completed.",
                4
            )
            launch {
                finishedWithUnknown = true
                loadAdExit(ExitReason.UNKNOWN)
            }
            return
        }
        // A non-null thank-you URL means the catalog frame result has already been applied, so the
        // flow is collected only while it is still missing.
        if (thankYouUrl == null) {
            launch {
                // Each emitted result is handled in turn; the collection ends only when the flow
                // completes or the coroutine is cancelled.
                trampolineFlow.collect { result -> handleCatalogFrameResult(result) }
            }
        }
    }

    private suspend fun handleCatalogFrameResult(result: CatalogFrameResult) {
        // A failed catalog frame call stops the ad: the error is reported and the user gets the
        // exit dialog instead of the video.
        if (result is CatalogFrameResult.Failure) {
            DraraTixLog.e("Error with call to catalog frame for vast with ad id: ${ad.id}")
            clientErrorController.sendClientError(
                DraraTixErrorType.HYPRErrorExitingAd,
                "Error with call to catalog frame for vast.",
                3
            )
            showExitDialog()
            return
        }
        // Results that are neither Failure nor Success are ignored and the collection keeps
        // waiting.
        if (result !is CatalogFrameResult.Success) {
            return
        }
        val trampolineData = result.trampoline
        // Stores the trampoline, thank-you URL and viewing id so restoreState, onVideoFinished and
        // click events use the server values from here on.
        trampoline = trampolineData
        thankYouUrl = result.thankYouUrl
        viewingId = trampolineData.viewingId
        // The trampoline tracker receives completion and duration updates through the same
        // delegate as the VAST tracker.
        trackingDelegate.addTracker(
            TrampolineTracker(
                eventController,
                trampolineData.completionUrl,
                trampolineData.durationUpdateUrl,
                trampolineData.viewingId,
                threadAssert
            )
        )
        updateViewingId(result.trampoline.viewingId)
        // The learn more button only becomes visible once trampoline data exists, matching the
        // check in setupVideoControl, and stays hidden once the video has ended or was skipped.
        if (!videoCompleted) draraTixLearnMoreButton?.visibility = View.VISIBLE
    }

    override fun onPause() {
        pauseVideo()
        sendLifecycleEvent("onPause")
    }

    // The web view is added at full size but kept hidden; onVideoFinished or restoreState makes it
    // visible.
    override fun attachWebView() {
        super.attachWebView()
        webView.tag = webView.javaClass.simpleName
        webView.id = R.id.draratix_primary_web_view
        rootView.addView(webView, rootLayoutParams())
        webView.visibility = View.GONE
    }

    // Must run before monitorAudioFocus, which passes this listener to the AudioManager.
    fun setupAudioFocusListener() {
        threadAssert.runningOnMainThread()
        audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            threadAssert.runningOnMainThread()
            // Every kind of focus loss, ducking included, pauses the video; focus changes while
            // the video is not playing are ignored. The listener is registered only from
            // resumeVideo, after videoView exists.
            if ((focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ||
                        focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                        focusChange == AudioManager.AUDIOFOCUS_LOSS) && videoView.isPlaying
            ) {
                DraraTixLog.d("Audio focus loss while playing video")
                pauseVideo()
            }
        }
    }

    // The click listener goes on the root view rather than the video, so taps anywhere over the ad
    // toggle controls or resume.
    fun createVideoView(): VideoView {
        threadAssert.runningOnMainThread()
        return VideoView(activity.applicationContext).apply {
            tag = VideoView::class.java.simpleName
            id = R.id.draratix_video_view
            setOnPreparedListener { onVideoPreparedSetup(this) }
            setOnCompletionListener { onVideoCompletion() }
            this@DraraTixVastViewController.rootView.setOnClickListener { onVideoClick(this) }
            // Returning true from onVideoError marks the error as handled, so Android does not
            // also call the completion listener and onVideoCompletion is not run for a failed
            // video.
            setOnErrorListener { _, _, _ ->
                onVideoError()
            }
        }
    }

    // Runs only for the first prepare; it then removes itself, so a later prepare, such as the one
    // resumeVideo waits for to seek, does not fire impressions again.
    private fun onVideoPreparedSetup(view: VideoView) {
        threadAssert.runningOnMainThread()
        videoPrepared = true
        view.setOnPreparedListener(null)
        // Order matters: the measurement session starts before the impression, view and start
        // events it should observe, and playback begins last through resumeVideo.
        launch {
            startOpenMeasurement()
            trackingDelegate.onImpression()
            trackingDelegate.onView()
            trackingDelegate.onStart()
            resumeVideo()
        }
    }

    // Starts the open measurement session when verifications are present, or reports that they were not executed.
    private suspend fun startOpenMeasurement() {
        // Does nothing without a session or without verifications, so ads without verifications
        // send no measurement data at all.
        val session = omSession
        if (session == null || adVerifications.isEmpty()) {
            return
        }
        // When the native session cannot start, the verification-not-executed URLs are fired
        // instead of adding a tracker.
        if (!session.startNativeSession(videoView, vastAd, omCustomData)) {
            fireOMVerificationNotExecuted()
            return
        }
        // The overlay controls are registered as friendly obstructions so they are not counted as
        // covering the video.
        draraTixSkipControlView?.let {
            session.addFriendlyObstruction(it, FriendlyObstructionPurpose.VIDEO_CONTROLS, "Skip Controls")
        }
        draraTixLearnMoreButton?.let {
            session.addFriendlyObstruction(it, FriendlyObstructionPurpose.OTHER, "Learn more button")
        }
        // The duration is read now, when the player is prepared, so the tracker gets the real
        // length in milliseconds.
        trackingDelegate.addTracker(session.createTracker(videoView.duration.toFloat()))
    }

    private fun onVideoCompletion() {
        // The flag makes the finish run once and keeps a completion that comes after a skip from
        // firing onComplete.
        if (!videoCompleted) {
            videoCompleted = true
            launch { onVideoFinished(true) }
        }
    }

    private fun onVideoClick(view: VideoView) {
        // While playing, a tap shows or hides the controller and skip control together; while
        // paused it resumes; after completion it does nothing.
        if (!videoCompleted && view.isPlaying) {
            threadAssert.runningOnMainThread()
            if (draraTixVideoController.visibility == View.INVISIBLE) {
                draraTixVideoController.visibility = View.VISIBLE
                draraTixSkipControlView?.visibility = View.VISIBLE
            } else {
                draraTixVideoController.visibility = View.INVISIBLE
                draraTixSkipControlView?.visibility = View.INVISIBLE
            }
        } else if (!videoCompleted && !view.isPlaying) {
            resumeVideo()
        }
    }

    private fun onVideoError(): Boolean {
        DraraTixLog.e("There was an error trying to play the video.")
        launch {
            trackingDelegate.onError()
        }
        // The cached file is deleted and its asset state reset so a broken file is not replayed
        // for this ad.
        launch {
            cacheController.deleteVideoFile(assetCacheEntity.url!!)
            cacheController.resetAssetState(assetCacheEntity.url!!)
        }
        clientErrorController.sendClientError(
            DraraTixErrorType.HYPRErrorTypeVastPlayerError,
            "There was an error trying to play the video for ad id: $adId",
            3
        )
        // Progress jobs stop before the exit so no further progress updates are sent for the
        // failed video.
        cancelJobs()
        launch {
            finishedWithUnknown = true
            loadAdExit(ExitReason.UNKNOWN)
        }
        return true
    }

    // Hides the video and its controls and shows the web view once the video has ended or was skipped.
    private suspend fun onVideoFinished(completed: Boolean) {
        cancelJobs()
        // Focus is abandoned here because no more audio plays after the video is hidden.
        monitorAudioFocus(false)
        if (completed) {
            trackingDelegate.onComplete()
        }
        videoView.visibility = View.GONE
        draraTixVideoController.visibility = View.GONE
        draraTixSkipControlView?.visibility = View.GONE
        draraTixLearnMoreButton?.visibility = View.GONE
        webView.visibility = View.VISIBLE
        // When the trampoline result has not arrived yet, the web view is shown with no page
        // loaded.
        thankYouUrl?.let { webView.loadUrl(it, null) }
    }

    @Suppress("DEPRECATION")
    fun getLearnMoreLayoutParams(): RelativeLayout.LayoutParams {
        // The margin depends on the current screen orientation, which is worked out from the
        // display rotation together with width and height.
        val windowManager = activity.windowManager
        val rotation = windowManager.defaultDisplay.rotation
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        // If rotation 0 or 180 gives a tall screen, or 90 or 270 a wide one, the natural
        // orientation is portrait; otherwise it is landscape. A 1080x2000 screen at ROTATION_0
        // gives PORTRAIT, while a 1280x800 screen at ROTATION_0 falls to the second branch and
        // gives LANDSCAPE.
        val orientation = when {
            ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
                    ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) -> {
                when (rotation) {
                    Surface.ROTATION_0 -> SCREEN_ORIENTATION_PORTRAIT
                    Surface.ROTATION_90 -> SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_180 -> SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    Surface.ROTATION_270 -> SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    else -> {
                        DraraTixLog.e("Unknown screen orientation. Defaulting to portrait.")
                        SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
            else -> {
                when (rotation) {
                    Surface.ROTATION_0 -> SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_90 -> SCREEN_ORIENTATION_PORTRAIT
                    Surface.ROTATION_180 -> SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    Surface.ROTATION_270 -> SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    else -> {
                        DraraTixLog.e("Unknown screen orientation. Defaulting to landscape.")
                        SCREEN_ORIENTATION_LANDSCAPE
                    }
                }
            }
        }

        // Portrait orientations get a 7dp side margin and all others 20dp; the bottom margin is
        // always 25dp.
        val margin = when (orientation) {
            SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT -> {
                7
            }
            else -> {
                20
            }
        }
        return RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Places the learn more button at the left, just above the video controller.
            addRule(RelativeLayout.ABOVE, draraTixVideoController.id)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            setMargins(
                dpToPx(margin, activity),
                NONE,
                NONE,
                dpToPx(25, activity)
            )
        }
    }

    @Suppress("DEPRECATION")
    fun getSkipLayoutParams(): RelativeLayout.LayoutParams {
        val windowManager = activity.windowManager
        val rotation = windowManager.defaultDisplay.rotation
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        // Same orientation rule as getLearnMoreLayoutParams: a 1080x2000 screen at ROTATION_90 has
        // width below height, takes the second branch and gives PORTRAIT.
        val orientation = when {
            ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
                    ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) -> {
                when (rotation) {
                    Surface.ROTATION_0 -> SCREEN_ORIENTATION_PORTRAIT
                    Surface.ROTATION_90 -> SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_180 -> SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    Surface.ROTATION_270 -> SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    else -> {
                        DraraTixLog.e("Unknown screen orientation. Defaulting to portrait.")
                        SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }
            else -> {
                when (rotation) {
                    Surface.ROTATION_0 -> SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_90 -> SCREEN_ORIENTATION_PORTRAIT
                    Surface.ROTATION_180 -> SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    Surface.ROTATION_270 -> SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    else -> {
                        DraraTixLog.e("Unknown screen orientation. Defaulting to landscape.")
                        SCREEN_ORIENTATION_LANDSCAPE
                    }
                }
            }
        }

        val margin = when (orientation) {
            SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT -> {
                7
            }
            else -> {
                20
            }
        }
        return RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Places the skip control at the right, just above the video controller, mirroring the
            // learn more button.
            addRule(RelativeLayout.ABOVE, draraTixVideoController.id)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(
                NONE,
                NONE,
                dpToPx(margin, activity),
                dpToPx(25, activity)
            )
        }
    }

    fun showExitDialog() {
        threadAssert.runningOnMainThread()
        // When the activity is already finishing, no dialog is shown and playback is left as it
        // is.
        if (!activity.isFinishing) {
            // Blanking the web view and stopping playback before the dialog keeps sound and video
            // from running behind it.
            webView.loadUrl("about:blank", null)
            if (::videoView.isInitialized && videoView.isPlaying) {
                videoView.stopPlayback()
            }
            // Choosing to exit in the dialog leads to onExitClick.
            DraraTixComponentUtils.createExitDialog(activity) {
                onExitClick()
            }
        }
    }

    /**
     * Pauses the video and remembers its position.
     */
    fun pauseVideo() {
        threadAssert.runningOnMainThread()
        // Progress jobs are cancelled even when the video has already ended, so nothing keeps
        // polling the player.
        cancelJobs()
        if (!::videoView.isInitialized) {
            DraraTixLog.e("VideoView has not been initialized when moving to the onPause state.")
            return
        }
        if (!videoCompleted) {
            monitorAudioFocus(false)
            // Only a position above 0 is saved, so a pause before playback starts keeps the
            // earlier seek position. For example, a pause at 12500 sets seekPosition to 12500.
            if (videoView.currentPosition > 0) {
                DraraTixLog.d("Pausing video at position ${videoView.currentPosition}")
                seekPosition = videoView.currentPosition
            }

            videoView.pause()
            launch {
                trackingDelegate.onPause()
            }
        }
    }

    /**
     * Sets up the videoView if it has not been initialized yet, otherwise starts or resumes the video.
     */
    fun resumeVideo() {
        DraraTixLog.d("resumeVideo")
        threadAssert.runningOnMainThread()
        // On the first call this only builds the view; the prepared callback calls resumeVideo
        // again to start playback.
        if (!::videoView.isInitialized) {
            launch {
                setupVideoView()
            }
            return
        }

        // The video is not restarted while the exit dialog is up, for example after the app comes
        // back from the background.
        if (DraraTixComponentUtils.isExitDialogShowing()) {
            return
        }
        if (!videoCompleted && !videoView.isPlaying) {
            videoView.visibility = View.VISIBLE

            threadAssert.runningOnMainThread()
            // Both progress jobs are replaced on each resume; pauseVideo and onVideoFinished
            // cancel them through cancelJobs.
            progressBarJob = launch {
                draraTixVideoController.updateProgress(videoView)
            }
            progressTrackingJob = launch {
                trackingDelegate.trackProgress(videoView)
            }
            // A saved position with the player back at 0 or below means the player was reset, so
            // playback waits for the next prepare to seek. Otherwise playback starts at once from
            // the current position.
            if (seekPosition != NONE && videoView.currentPosition <= NONE) {
                videoView.setOnPreparedListener { mediaPlayer -> onVideoPrepared(mediaPlayer) }
            } else {
                DraraTixLog.d("Resuming video at position ${videoView.currentPosition}.")
                videoView.start()
            }
            // Controls start hidden on each resume; tapping the screen shows them.
            draraTixVideoController.visibility = View.INVISIBLE
            draraTixSkipControlView?.visibility = View.INVISIBLE
            // onResume is tracked only after a real pause at a position above 0, never on the
            // first start.
            if (seekPosition > NONE) {
                launch {
                    trackingDelegate.onResume()
                }
            }
            monitorAudioFocus(true)
        }
    }

    private fun onVideoPrepared(mediaPlayer: MediaPlayer) {
        DraraTixLog.d("Video prepared.  Setting seek location to $seekPosition")
        // From API 26 the seek goes to the closest frame; older versions seek through VideoView,
        // which may land on a nearby key frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(seekPosition.toLong(), MediaPlayer.SEEK_CLOSEST)
        } else {
            videoView.seekTo(seekPosition)
        }
        // Playback starts only when the seek completes, so the video does not jump after it
        // begins.
        mediaPlayer.setOnSeekCompleteListener { player -> onSeekComplete(player) }
    }

    private fun onSeekComplete(mediaPlayer: MediaPlayer) {
        DraraTixLog.d("Seek completed.  Resuming video to position ${videoView.currentPosition}.")
        mediaPlayer.start()
    }

    fun setupVideoControl() {
        threadAssert.runningOnMainThread()
        // The controller is created hidden with its close button wired to the exit dialog.
        draraTixVideoController = DraraTixVideoController(activity.applicationContext, hasWebViewFlag)
        draraTixVideoController.setCloseButtonOnClickListener {
            launch {
                showExitDialog()
            }
        }
        draraTixVideoController.visibility = View.INVISIBLE
        rootView.addView(draraTixVideoController, DraraTixVideoController.getLayoutParams(activity))

        if (vastAd.isSkippable()) {
            // skipOffset is taken in milliseconds; the skip control shows its countdown from this
            // value.
            val skipControlView = DraraTixSkipControlView(activity, vastAd.skipOffset!!.milliseconds, threadAssert).apply {
                setSkipControllerListener(object : DraraTixSkipControlView.SkipControllerListener {
                    override fun onCountdownFinished() {
                        // Once the skip countdown ends, the controller's close button is hidden
                        // and the skip control is the way to leave the video.
                        draraTixVideoController.setCloseButtonVisible(false)
                    }
                })
                setOnClickListener { onSkipClick() }
            }
            rootView.addView(skipControlView, getSkipLayoutParams())
            draraTixSkipControlView = skipControlView
        }

        clickThroughUrl?.also { url ->
            val learnMoreButton = DraraTixLearnMoreButton(activity, threadAssert).apply {
                setOnClickListener { onLearnMoreClick(url) }
            }
            rootView.addView(learnMoreButton, getLearnMoreLayoutParams())
            // Hidden until trampoline data exists; handleCatalogFrameResult makes it visible when
            // the data arrives later.
            learnMoreButton.visibility = if (trampoline != null) View.VISIBLE else View.INVISIBLE
            draraTixLearnMoreButton = learnMoreButton
        }
    }

    private fun onSkipClick() {
        launch {
            trackingDelegate.onSkip()
        }
        // Set before the finish so a later completion callback, learn more click or resume sees
        // the video as ended.
        videoCompleted = true
        launch { onVideoFinished(false) }
    }

    private fun onLearnMoreClick(url: String) {
        // Clicks after the video ended or was skipped are ignored, even if the button was still on
        // screen.
        if (videoCompleted) {
            return
        }
        openUrl(url)
        launch {
            // Uses the current viewingId, which is the trampoline's id once a success result has
            // arrived.
            eventController.sendClickEvent(viewingId)
        }
        launch {
            trackingDelegate.onClick()
        }
    }

    // Stops only the progress jobs; pauseJob is cancelled in onDestroy.
    fun cancelJobs() {
        threadAssert.runningOnMainThread()
        progressBarJob?.cancel()
        progressTrackingJob?.cancel()
    }

    /**
     * Sends the "verificationNotExecuted" tracking urls of every ad verification.
     */
    suspend fun fireOMVerificationNotExecuted() {
        // Collects the URL of every tracking event whose name contains "verificationNotExecuted",
        // across all verifications.
        val urls = vastAd.adVerifications.flatMap { verification ->
            verification.trackingEvents
                .filter { it.event.contains("verificationNotExecuted") }
                .map { it.url }
        }
        // Requests go out one after another; a failed response is logged and the loop goes on with
        // the next URL without retrying.
        for (url in urls) {
            val response = networkController.getRequest(url)
            if (!response.isSuccessful()) {
                DraraTixLog.e("Error sending vast tracking for url $url")
            }
        }
    }

    suspend fun setupVideoView() {
        // A null path means the cache has no playable file for this URL, which leads to the error
        // and exit branch.
        cacheController.getVideoFilePath(assetCacheEntity.url!!, activity)?.also { filePath ->
            videoView = createVideoView()
            videoView.requestFocus()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the VideoView does not request audio focus itself, so
                // monitorAudioFocus alone manages it.
                videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
            }
            // Controls are built before the video is added, and the video goes in at index 0 so it
            // is drawn beneath the controls and buttons.
            setupVideoControl()
            videoView.visibility = View.VISIBLE
            videoView.bringToFront()
            draraTixVideoController.bringToFront()
            draraTixSkipControlView?.bringToFront()
            draraTixLearnMoreButton?.bringToFront()
            rootView.addView(videoView, 0, rootLayoutParams())
            videoPath = filePath
            // Setting the path starts preparation, which ends in onVideoPreparedSetup.
            videoView.setVideoPath(videoPath)
        } ?: run {
            DraraTixLog.e("Video does not exist, even though assetCacheEntity is stating it is completed.")
            // The missing file's cache entry is deleted and reset so the asset is not reported as
            // complete again.
            cacheController.deleteVideoFile(assetCacheEntity.url!!)
            cacheController.resetAssetState(assetCacheEntity.url!!)
            clientErrorController.sendClientError(
                DraraTixErrorType.HYPRErrorTypeVastPlayerError,
                "Video does not exist, even though assetCacheEntity is stating it is completed.",
                4
            )
            finishedWithUnknown = true
            trackingDelegate.onError()
            loadAdExit(ExitReason.VAST_VIDEO_DOES_NOT_EXIST)
        }
    }

    // true requests full focus for music playback; false abandons it. Both use the same listener.
    fun monitorAudioFocus(focusOn: Boolean) {
        threadAssert.runningOnMainThread()
        DraraTixLog.d("Monitoring audio focus change $focusOn")
        if (focusOn) {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(audioFocusListener)
        }
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // After a layout change such as a rotation, the controls are laid out again for the new
        // orientation, but only while the video is still active and prepared.
        if (!videoCompleted && videoPrepared) {
            draraTixLearnMoreButton?.layoutParams = getLearnMoreLayoutParams()
            draraTixSkipControlView?.layoutParams = getSkipLayoutParams()
            draraTixVideoController.layoutParams = DraraTixVideoController.getLayoutParams(activity)
        }
    }

    override fun finishWithResult() {
        threadAssert.runningOnMainThread()
        // Guards against a second finish: close tracking, the intent extra and the measurement
        // session end each happen once.
        if (!finishCalled) {
            finishCalled = true
            webView.loadUrl("about:blank", null)
            launch {
                trackingDelegate.onClose()
            }
            // Hands the final viewing id back to the caller through the activity's intent.
            activity.intent.putExtra("draratix_viewing_id_key", viewingId)
            omSession?.endSession()
            super.finishWithResult()
        }
    }

    override fun evaluateJavascript(script: String) {
        // Runs the script by loading a javascript: URL in the web view.
        webView.loadUrl("javascript:$script", null)
    }

    override fun restoreState(savedInstanceState: Bundle) {
        super.restoreState(savedInstanceState)
        // After a restore, only a completed payout goes back to the web view; a restore mid-video
        // exits with an unknown reason.
        if (payoutComplete) {
            webView.visibility = View.VISIBLE
            // Saved HTML is posted to the ad's base URL first; the thank-you URL is used only when
            // there is no HTML.
            htmlContent?.also {
                webView.postUrl(ad.baseUrl, it.toByteArray())
            } ?: run {
                thankYouUrl?.also { webView.loadUrl(it, null) }
                    ?: run {
                        clientErrorController.sendClientError(
                            DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                            "thank_you_url cannot be null, when payout is complete.",
                            4
                        )
                        launch {
                            finishedWithUnknown = true
                            loadAdExit(ExitReason.COMPLETE_NO_THANK_YOU)
                        }
                    }
            }
        } else {
            launch {
                finishedWithUnknown = true
                loadAdExit(ExitReason.UNKNOWN)
            }
        }
    }

    override fun onDestroy() {
        // Audio focus is released even when no video was ever created, which relies on the
        // listener set up in init.
        monitorAudioFocus(false)
        if (::videoView.isInitialized) {
            // Stops the player and clears every listener so no player callback reaches this
            // controller after destruction.
            videoView.stopPlayback()
            videoView.setOnClickListener(null)
            videoView.setOnErrorListener(null)
            videoView.setOnCompletionListener(null)
            videoView.setOnPreparedListener(null)
        }
        pauseJob?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Without a VAST ad the ad is exiting, so no video is set up.
        if (!payoutComplete && ::vastAd.isInitialized) resumeVideo()
    }

    companion object {
        /**
         * Used as zero for both layout margins and playback positions.
         */
        const val NONE = 0
    }
}
