/*
 * Hosts a DraraTixVastViewController in a plain AppCompatActivity so the VAST example can run the
 * SDK's ad flow under test. onCreate first fills a disk cache with the companion's video bytes and
 * round-trips the OM SDK script through a file into the measurement controller. It then builds the
 * view controller with logging implementations of the caller-side interfaces and calls its
 * onCreate. The companion's ad, vastAd, video and catalogFrame are read during and after onCreate,
 * so they must be set before the activity is built. Lifecycle calls and saved state are forwarded
 * to the controller, and the shared scope is cancelled on destroy.
 */
package com.draratix.android.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.DraraTixVastViewController
import com.draratix.android.sdk.analytics.AdProgressTracking
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JSEngine
import com.draratix.android.sdk.model.vast.VastAd
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkResponse
import com.draratix.android.sdk.om.DefaultOpenMeasurementController
import com.draratix.android.sdk.om.OpenFileFunction
import com.draratix.android.sdk.om.PutFileToDiskFunction
import com.draratix.android.sdk.powersavemode.PowerSaveMode
import com.draratix.android.sdk.preload.AssetCacheEntity
import com.draratix.android.sdk.preload.CacheController
import com.draratix.android.sdk.preload.DiskLruCacheHelperImpl
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.AdState
import com.draratix.android.sdk.presentation.AdStateTracker
import com.draratix.android.sdk.tracking.VideoTrackingDelegate
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.InternetConnectionDialog
import com.draratix.android.sdk.vast.CatalogFrameResult
import com.draratix.android.sdk.webview.DraraTixWebView
import com.iab.omid.library.jungroup.adsession.Partner
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Does the part of the SDK's own ad activity for a VAST ad: creates DraraTixVastViewController with
 * the project's classes where they exist and plain implementations of what the SDK's caller hands
 * in, forwards the activity's lifecycle and saved state to it, and prints what happens.
 *
 * What it plays is set in the companion before the activity starts.
 */
class VastAdHostActivity : AppCompatActivity() {

    /**
     * Assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException; the example reads it after setup().
     */
    lateinit var controller: DraraTixVastViewController
    /**
     * Shared by the OM controller and the view controller. Main.immediate runs launches made on
     * the main thread at once, and SupervisorJob keeps one failing child from cancelling the
     * others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCreate(savedInstanceState: Bundle?) {
        // AppCompat views need an AppCompat theme, and it is set before super.onCreate so the
        // window is built with it.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
        super.onCreate(savedInstanceState)
        val cacheHelper = DiskLruCacheHelperImpl(applicationContext)
        val omController = DefaultOpenMeasurementController(
            Partner.createPartner("DraraTix", "1.0"), networkController, ThreadAssert(), OM_SDK_URL,
            applicationContext, scope, Dispatchers.IO
        )
        // Blocks the main thread until the cache is ready, the video is stored and omJsSource is
        // set, so the controller created below finds all three.
        runBlocking {
            cacheHelper.initialize()
            // With video null nothing is written under VIDEO_KEY, and later path lookups for the
            // video have nothing to find.
            video?.let { cacheHelper.putToDiskCache(VIDEO_KEY, it.inputStream()) }
            // The OM SDK script is kept on disk and read back from there.
            withContext(Dispatchers.IO) {
                @Suppress("UNCHECKED_CAST")
                (PutFileToDiskFunction(applicationContext, OM_SDK_FILE, omSdkScript, null) as suspend CoroutineScope.() -> Unit)()
                @Suppress("UNCHECKED_CAST")
                val omFile = (OpenFileFunction(applicationContext, OM_SDK_FILE, null) as suspend CoroutineScope.() -> File)()
                // omJsSource is set here, inside runBlocking, which is before omController is
                // handed to DraraTixVastViewController.
                omController.omJsSource = omFile.readText()
            }
        }
        // The catalog frame answer is passed as flowOf(catalogFrame), a flow that emits that one
        // value and completes; the full-screen flow is empty and never emits.
        controller = DraraTixVastViewController(
            this, savedInstanceState, ad, eventController, CacheOverDisk(cacheHelper),
            object : DraraTixBaseViewController.DraraTixBaseViewControllerListener {}, clientErrorController,
            object : ActivityResultListener {}, "example_placement", VideoTrackingDelegate(), omController,
            "custom_data", flowOf(catalogFrame), object : AdProgressTracking {}, networkController,
            object : PowerSaveMode {}, scope, ThreadAssert(), object : InternetConnectionDialog {},
            object : NetworkConnectionMonitor {}, DraraTixWebView(this), adStateTracker,
            object : JSEngine {}, emptyFlow(), CATALOG_FRAME_PARAMS
        )
        // Must follow construction: this sets the content view and either restores from
        // savedInstanceState or loads the ad.
        controller.onCreate()
    }

    override fun onResume() {
        super.onResume()
        // Once the ad has been left, finish() has been called, so a later resume is not forwarded
        // to a controller whose activity is going away.
        if (!isFinishing) controller.onResume()
    }

    override fun onPause() {
        super.onPause()
        controller.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Called after super so the controller's keys go into the same bundle as the framework's;
        // on recreation that bundle reaches the controller as savedInstanceState.
        controller.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // The controller cleans up first; cancelling the scope afterwards stops any coroutines it
        // launched, such as the WebBridge writes.
        controller.onDestroy()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * The SDK caller's cache of downloaded assets, over the project's disk cache: the ad's video
     * is stored under one key.
     */
    private class CacheOverDisk(private val cacheHelper: DiskLruCacheHelperImpl) : CacheController {
        /**
         * adId is ignored: every ad maps to the companion's current vastAd, which may be null, and
         * VIDEO_URL.
         */
        override fun getCacheEntity(adId: String) = AssetCacheEntity(vastAd, VIDEO_URL)

        /**
         * The url is ignored; the one video stored under VIDEO_KEY answers every lookup.
         */
        override suspend fun getVideoFilePath(url: String, context: android.content.Context) =
            cacheHelper.getFilePathDiskCache(VIDEO_KEY, context)

        override suspend fun deleteVideoFile(url: String) {
            // Logs whatever removeFromDiskCache returns for VIDEO_KEY.
            log("delete video $url: ${cacheHelper.removeFromDiskCache(VIDEO_KEY)}")
        }

        override suspend fun resetAssetState(url: String) = log("reset asset $url")
    }

    companion object {
        const val VIDEO_URL = "https://cdn.example.com/ad-video.mp4"
        const val VIDEO_KEY = "ad_video"
        const val OM_SDK_URL = "https://cdn.example.com/omsdk.js"
        const val OM_SDK_FILE = "omsdk.js"
        const val CATALOG_FRAME_PARAMS = "placement=example"

        /** What the host plays: the ad, its VAST ad, its video's bytes and the catalog frame's answer. */
        var ad = Ad("ad-1", "viewing-1", "https://ads.example.com/")
        var vastAd: VastAd? = null
        var video: ByteArray? = null
        /**
         * Stays Failure unless set before launch; the example sets a Success with a trampoline and
         * thank-you URL.
         */
        var catalogFrame: CatalogFrameResult = CatalogFrameResult.Failure
        var omSdkScript = "// OM SDK script"

        /** Everything the SDK told the host, in order. */
        val events = mutableListOf<String>()

        /**
         * Every logging implementation below goes through here, so events holds the calls in the
         * order they were logged.
         */
        fun log(event: String) {
            events.add(event)
            println("[host] $event")
        }

        val networkController = object : NetworkController {
            override suspend fun getRequest(url: String): NetworkResponse {
                log("GET $url")
                // Every GET is answered with status 200 and no network request is made.
                return NetworkResponse(200)
            }
        }

        val eventController = object : EventController {
            override suspend fun sendClickEvent(viewingId: String?) = log("click event $viewingId")

            override suspend fun sendDurationUpdateEvent(url: String, viewingId: String, durationSeconds: Long) =
                log("duration $url $viewingId $durationSeconds")

            override suspend fun sendCompletionEvent(url: String, viewingId: String) = log("completion $url $viewingId")
        }

        val clientErrorController = object : ClientErrorController {
            override fun sendClientError(errorType: DraraTixErrorType, message: String, severity: Int) =
                log("client error $errorType $severity: $message")
        }

        val adStateTracker = object : AdStateTracker {
            override fun setAdState(adState: AdState) = log("ad state $adState")
        }
    }
}
