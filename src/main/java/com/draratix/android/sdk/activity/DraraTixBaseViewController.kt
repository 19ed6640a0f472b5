/*
 * Abstract base for ad controllers, whose subclasses supply loadAd and evaluateJavascript.
 * onCreate must run on the main thread. It sets rootView as the content view, registers the
 * controller as a global layout listener, enables JavaScript with WebBridge as DraraTixBridge,
 * then restores saved state or loads the ad. Lifecycle callbacks reach the page as window events
 * through evaluateJavascript. Leaving writes the exit reason into the activity's own intent and
 * finishes with that intent as the result. Coroutines are launched in the scope passed in.
 */
package com.draratix.android.sdk.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.analytics.AdProgressTracking
import com.draratix.android.sdk.analytics.ExitReason
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JSEngine
import com.draratix.android.sdk.fullscreen.FullScreenState
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.om.OpenMeasurementController
import com.draratix.android.sdk.powersavemode.PowerSaveMode
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.AdState
import com.draratix.android.sdk.presentation.AdStateTracker
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.InternetConnectionDialog
import com.draratix.android.sdk.vast.Trampoline
import com.draratix.android.sdk.webview.DraraTixWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Shows one ad in its host activity: lays out the root view with the web view, loads the ad or
 * restores it, forwards the activity's lifecycle and finishes the activity with the ad's result.
 */
abstract class DraraTixBaseViewController(
    val activity: AppCompatActivity,
    private val savedInstanceState: Bundle?,
    baseViewControllerListener: DraraTixBaseViewControllerListener,
    activityResultListener: ActivityResultListener,
    placementName: String,
    powerSaveMode: PowerSaveMode,
    adProgressTracking: AdProgressTracking,
    val webView: DraraTixWebView,
    omManager: OpenMeasurementController?,
    private val ad: Ad,
    scope: CoroutineScope,
    val threadAssert: ThreadAssert,
    networkConnectionMonitor: NetworkConnectionMonitor,
    internetConnectionDialog: InternetConnectionDialog,
    private val adStateTracker: AdStateTracker,
    jsEngine: JSEngine,
    fullScreenFlow: Flow<FullScreenState>,
    catalogFrameParams: String
) : CoroutineScope by scope, ViewTreeObserver.OnGlobalLayoutListener {

    interface DraraTixBaseViewControllerListener

    val rootView = RelativeLayout(activity)
    /**
     * The same object as omManager, so it is null when no measurement controller is given.
     */
    val omSession: OpenMeasurementController? = omManager

    // The ad goes on in the web view after the video when it has a catalog frame.
    val hasWebViewFlag = catalogFrameParams.isNotEmpty()

    /**
     * Not saved by onSaveInstanceState, so it is null after a restore.
     */
    var trampoline: Trampoline? = null
    var thankYouUrl: String? = null
    var viewingId: String? = null
    /**
     * Decides the result code: true finishes with RESULT_CANCELED, false with RESULT_OK.
     */
    var finishedWithUnknown = false
    var payoutComplete = false
    var htmlContent: String? = null

    abstract fun loadAd()

    abstract fun evaluateJavascript(script: String)

    /**
     * Lays out the ad in the activity, then restores it from the state saved before or loads it.
     */
    fun onCreate() {
        // Throws IllegalStateException when called off the main thread.
        threadAssert.runningOnMainThread()
        activity.setContentView(rootView)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        attachWebView()
        // restoreState returns Unit, which is never null, so loadAd runs only when there is no
        // saved state.
        savedInstanceState?.let { restoreState(it) } ?: loadAd()
    }

    open fun attachWebView() {
        @Suppress("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        // Page scripts reach the bridge as window.DraraTixBridge; only its @JavascriptInterface
        // methods are exposed.
        webView.addJavascriptInterface(WebBridge(), "DraraTixBridge")
    }

    fun rootLayoutParams() = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    )

    override fun onGlobalLayout() = Unit

    fun setAdState(adState: AdState) {
        adStateTracker.setAdState(adState)
    }

    fun updateViewingId(id: String) {
        viewingId = id
    }

    fun openUrl(url: String) {
        try {
            // When no app handles ACTION_VIEW for the URL, the error is logged and nothing else
            // happens.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.e("No activity can open $url")
        }
    }

    fun sendLifecycleEvent(event: String) {
        // For "onPause" the page runs window.dispatchEvent(new Event('onPause')), so page
        // listeners for that event name fire.
        evaluateJavascript("window.dispatchEvent(new Event('$event'))")
    }

    fun onExitClick() {
        loadAdExit(ExitReason.CLOSED)
    }

    /**
     * Leaves the ad for the reason given, which the activity's result carries.
     */
    fun loadAdExit(reason: ExitReason) {
        // reason.name, for example "CLOSED", goes into the intent that finishWithResult returns as
        // the result.
        activity.intent.putExtra(EXIT_REASON_KEY, reason.name)
        finishWithResult()
    }

    open fun finishWithResult() {
        // The result intent is the one that started the activity, so its original extras come back
        // along with the exit reason.
        activity.setResult(if (finishedWithUnknown) Activity.RESULT_CANCELED else Activity.RESULT_OK, activity.intent)
        activity.finish()
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(PAYOUT_COMPLETE_KEY, payoutComplete)
        outState.putString(HTML_CONTENT_KEY, htmlContent)
        outState.putString(THANK_YOU_URL_KEY, thankYouUrl)
        outState.putString(VIEWING_ID_KEY, viewingId)
    }

    open fun restoreState(savedInstanceState: Bundle) {
        // getBoolean gives false when the key is missing.
        payoutComplete = savedInstanceState.getBoolean(PAYOUT_COMPLETE_KEY)
        htmlContent = savedInstanceState.getString(HTML_CONTENT_KEY)
        thankYouUrl = savedInstanceState.getString(THANK_YOU_URL_KEY)
        // A missing viewing id leaves the current value in place.
        savedInstanceState.getString(VIEWING_ID_KEY)?.let { updateViewingId(it) }
    }

    open fun onResume() {
        sendLifecycleEvent("onResume")
    }

    open fun onPause() {
        sendLifecycleEvent("onPause")
    }

    open fun onDestroy() {
        // Pairs with the listener added in onCreate.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * What the ad's web page calls: it tells that the payout is complete, and posts the content
     * it shows to the ad's base URL. Both are kept for a restore.
     */
    inner class WebBridge {
        @JavascriptInterface
        fun payoutComplete() {
            // Bridge methods are called off the main thread; launch moves the write into the
            // controller's scope, and nothing runs once that scope is cancelled.
            launch { payoutComplete = true }
        }

        @JavascriptInterface
        fun postContent(content: String) {
            launch {
                htmlContent = content
                // WebView must be called on its UI thread, so this needs the scope to dispatch on
                // the main thread; the content is sent as the body of a POST to ad.baseUrl.
                webView.postUrl(ad.baseUrl, content.toByteArray())
            }
        }
    }

    companion object {
        /**
         * Public so the host can read the exit reason from the result intent; the state keys below
         * are used only by this class.
         */
        const val EXIT_REASON_KEY = "draratix_exit_reason_key"
        private const val PAYOUT_COMPLETE_KEY = "draratix_payout_complete"
        private const val HTML_CONTENT_KEY = "draratix_html_content"
        private const val THANK_YOU_URL_KEY = "draratix_thank_you_url"
        private const val VIEWING_ID_KEY = "draratix_viewing_id"
    }
}
