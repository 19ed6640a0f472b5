/*
 * Tests DefaultOpenMeasurementController against the OM SDK by recording every URL the SDK's
 * WebViews load and cutting out each publish call's event name (events) and JSON payload (data).
 * Each test owns two controllers that use a network stub answering 200 and a non-empty OM script.
 * A native session is opened with start, which also calls loadPage so the queued calls reach the
 * page. end closes both controllers after every test, and urls is emptied before each one.
 */
package com.draratix.android.sdk.om

import android.provider.Settings
import android.view.View
import android.webkit.WebView
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.model.vast.*
import com.draratix.android.sdk.network.*
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose.*
import com.iab.omid.library.jungroup.adsession.Partner
import com.iab.omid.library.jungroup.adsession.l
import com.iab.omid.library.jungroup.b.a_2
import com.iab.omid.library.jungroup.walking.b as Walker
import java.io.File
import kotlinx.coroutines.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [OmControllerTest.Recorder::class])
class OmControllerTest {
    /** Keeps every URL a WebView loads; ShadowWebView keeps only the last. */
    @Implements(WebView::class)
    class Recorder : ShadowWebView() {
        /**
         * Appends the URL and then delegates, so ShadowWebView's own last-loaded tracking keeps
         * working.
         */
        @Implementation
        override fun loadUrl(url: String?) {
            urls += url!!
            super.loadUrl(url)
        }
    }

    companion object {
        /**
         * Shared by every WebView in the process, so a test sees all of the SDK's loads in order.
         */
        val urls = mutableListOf<String>()
    }

    val app = RuntimeEnvironment.getApplication()
    val adView = View(app)
    /**
     * Two controllers let a test run two sessions at once, as the walker test does.
     */
    val om = controller()
    val om2 = controller()

    /**
     * The network stub answers 200 to any GET. The non-empty omJsSource matters because
     * startNativeSession refuses an empty script.
     */
    fun controller() = DefaultOpenMeasurementController(
        Partner.createPartner("DraraTix", "1.0"),
        object : NetworkController { override suspend fun getRequest(url: String) = NetworkResponse(200) },
        ThreadAssert(), "https://cdn.example.com/omsdk.js", app, MainScope(), Dispatchers.IO
    ).apply { omJsSource = "// OM SDK script" }

    /**
     * A null skipMs gives an ad with no skip offset, which publishes skippable false; 5500 becomes
     * skipOffset 5.5.
     */
    fun ad(skipMs: Int?, vararg v: AdVerification) =
        VastAd(null, v.toList(), skipMs?.let { SkipOffset(it) }, listOf(), listOf(), listOf(), listOf())

    /**
     * params defaults to "p"; passing null tests a verification with no parameters.
     */
    fun verification(vararg urls: String, params: String? = "p") =
        AdVerification("vendor", urls.map { JavaScriptResource(it) }, params, listOf())

    /**
     * The casts fail when the controller holds no native session, so call this only after a start.
     */
    fun session(c: DefaultOpenMeasurementController = om) = (c.adSession as OmAdSession).adSession as l

    /** The stand-in holds a native session's calls until its page has loaded. */
    fun loadPage(c: DefaultOpenMeasurementController = om) =
        session(c).e_3.c().let { shadowOf(it).webViewClient.onPageFinished(it, null) }

    /**
     * Asserts a native session starts with a 5500 ms skip and one verification, then loads the
     * page so startSession, loaded and impression are published.
     */
    fun start(c: DefaultOpenMeasurementController = om, view: View = adView) {
        assertTrue(c.startNativeSession(view, ad(5500, verification("https://v.example.com/v.js")), "custom_data"))
        loadPage(c)
    }

    /**
     * Takes the text after publish(" up to the next quote as the event name.
     */
    fun events() = urls.map { it.substringAfter("publish(\"").substringBefore('"') }

    /**
     * Uses only the first URL publishing the event and parses the text after its name, minus the
     * trailing ");}", as JSON.
     */
    fun data(event: String) =
        JSONObject(urls.first { "publish(\"$event\"," in it }.substringAfter("\",").removeSuffix(");}"))

    fun logged(text: String) = ShadowLog.getLogsForTag("DraraTix").any { text in it.msg }

    fun obstructions() = session().c.map { it.view.get() }

    /**
     * Counts content observers on system settings; one is expected while any session runs, none
     * once all have ended.
     */
    fun observers() = shadowOf(app.contentResolver).getContentObservers(Settings.System.CONTENT_URI).size

    @Before fun clear() = urls.clear()

    @After fun end() {
        om.endSession()
        om2.endSession()
    }

    @Test fun nativeSessionStartsAndSignalsLoadedThenImpression() {
        start()
        assertEquals(listOf("startSession", "loaded", "impression"), events())
        val r = data("startSession").getJSONArray("verificationResources").getJSONObject(0)
        // Vendor key, resource URL and parameters travel unchanged into startSession.
        assertEquals("vendor https://v.example.com/v.js p", "${r["vendorKey"]} ${r["resourceUrl"]} ${r["verificationParameters"]}")
        assertEquals("custom_data", data("startSession")["customReferenceData"])
        assertSame(adView, session().b())
        assertTrue(data("loaded").getBoolean("skippable"))
        assertEquals(5.5, data("loaded").getDouble("skipOffset"), 0.0) // 5500 ms
    }

    @Test fun nativeStartRefusalsAndVerificationRules() {
        om.omJsSource = ""
        // An empty script refuses the session. A custom reference string of 257 characters
        // publishes nothing, while 256 is accepted below.
        assertFalse(om.startNativeSession(adView, ad(null), null))
        om.omJsSource = "// OM"
        om.startNativeSession(adView, ad(null), "x".repeat(257))
        assertTrue(a_2.c.a.isEmpty() && urls.isEmpty())
        om.endSession()
        val bad = verification("https://a.example.com/a.js", "not a url")
        // A resource that is not a URL is dropped, and a second start while a session is held is
        // refused and keeps adView.
        assertTrue(om.startNativeSession(adView, ad(null, bad, verification("https://b.example.com/b.js", params = null)), "x".repeat(256)))
        assertFalse(om.startNativeSession(View(app), ad(null), null))
        assertSame(adView, session().b())
        loadPage()
        val res = data("startSession").getJSONArray("verificationResources")
        assertEquals(listOf("https://a.example.com/a.js", "https://b.example.com/b.js"),
            (0 until res.length()).map { res.getJSONObject(it)["resourceUrl"] })
        // The verification with null parameters is published without a vendorKey.
        assertFalse(res.getJSONObject(1).has("vendorKey"))
        assertFalse(data("loaded").getBoolean("skippable"))
    }

    @Test fun jsSessionTakesVideoOwnerFromJson() {
        // forVideo true makes JavaScript own both impressions and media events in an HTML context.
        om.startJsSession("""{"forVideo":true,"customData":"cd"}""", WebView(app))
        val d = data("startSession")
        assertEquals("HTML JAVASCRIPT JAVASCRIPT cd",
            listOf("contextType", "impressionOwner", "mediaEventsOwner", "customReferenceData").joinToString(" ") { d.getString(it) })
    }

    @Test fun jsSessionNotForVideoOrWithoutForVideo() {
        om.startJsSession("""{"forVideo":false}""", WebView(app))
        assertEquals("NONE", data("startSession")["mediaEventsOwner"])
        om.endSession()
        urls.clear()
        // Without forVideo no session starts, nothing loads and the failure is only logged.
        om.startJsSession("{}", WebView(app))
        assertTrue(urls.isEmpty() && a_2.c.a.isEmpty())
        assertTrue(logged("Error starting js om ad session"))
    }

    @Test fun obstructionsChangeTheHeldSession() {
        start()
        val button = View(app)
        val label = View(app)
        om.addFriendlyObstruction(button, VIDEO_CONTROLS, "close button")
        om.addFriendlyObstruction(label, OTHER, "label")
        // Only the removed view leaves the held session; removeAll empties it.
        om.removeFriendlyObstruction(button)
        assertEquals(listOf(label), obstructions())
        om.removeAllFriendlyObstructions()
        assertEquals(listOf<View>(), obstructions())
    }

    @Test fun obstructionsWithoutSessionOrWithBadViewsChangeNothing() {
        val button = View(app)
        // With no session these calls change nothing and do not throw.
        om.addFriendlyObstruction(button, OTHER, null)
        om.removeFriendlyObstruction(button)
        om.removeAllFriendlyObstructions()
        start()
        assertEquals(listOf<View>(), obstructions())
        om.addFriendlyObstruction(button, OTHER, null)
        // A null view is not added and removing an unregistered or null view is logged, so only
        // button stays registered.
        om.addFriendlyObstruction(null, OTHER, null)
        om.removeFriendlyObstruction(View(app))
        om.removeFriendlyObstruction(null)
        assertEquals(listOf(button), obstructions())
        assertTrue(logged("Error registering obstruction") && logged("Error removing registered obstruction"))
    }

    @Test fun trackerPublishesVideoEvents(): Unit = runBlocking {
        start()
        urls.clear()
        val t = om.createTracker(30f)
        assertTrue(t is OmVideoTracker)
        t.onStart(); t.onFirstQuartile(); t.onMidpoint(); t.onThirdQuartile()
        t.onPause(); t.onResume(); t.onSkip(); t.onClick(); t.onComplete()
        // onSkip publishes "skipped" and onClick publishes adUserInteraction with type CLICK;
        // start carries the 30 s duration and volume 1.0.
        assertEquals(listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "pause", "resume", "skipped",
            "adUserInteraction", "complete"), events())
        assertEquals("30.0 1.0", data("start").run { "${getDouble("duration")} ${getDouble("mediaPlayerVolume")}" })
        assertEquals("CLICK", data("adUserInteraction")["interactionType"])
    }

    @Test fun trackerFallbacksAndEventsAfterEnd(): Unit = runBlocking {
        // With no session the tracker is NoOpAdTracker; a JavaScript session gives NoOpTracker.
        assertTrue(om.createTracker(30f) is NoOpAdTracker)
        om.startJsSession("""{"forVideo":true}""", WebView(app))
        assertTrue(om.createTracker(30f) is NoOpTracker)
        om.endSession()
        start()
        val t = om.createTracker(30f)
        om.endSession()
        urls.clear()
        // A tracker that outlives its session publishes nothing and logs one error per event.
        t.onStart(); t.onComplete(); t.onClick()
        assertTrue(urls.isEmpty())
        assertTrue(listOf("start", "complete", "adUserInteraction").all { logged("Error notifying video $it") })
    }

    @Test fun endSessionFinishesAndStopsWalkerAndObserver() {
        start()
        val s = session()
        om.endSession()
        // Ending publishes finishSession and removes the settings observer.
        assertEquals("finishSession", events().last())
        assertTrue(s.g_3 && a_2.c.a.isEmpty())
        assertNull(Walker.i)
        assertEquals(0, observers())
    }

    @Test fun walkerStopsOnlyWithLastSessionAndEndingTwiceChangesNothing() {
        start()
        start(om2, View(app))
        assertEquals(1, observers())
        // The walker and observer stay while om2 still runs; ending om2 twice adds no second
        // finishSession, giving 2 in total.
        om.endSession()
        assertNotNull(Walker.i)
        assertEquals(1, observers())
        om2.endSession()
        om2.endSession()
        om.endSession()
        assertEquals(2, events().count { it == "finishSession" })
        assertNull(Walker.i)
        assertEquals(0, observers())
    }

    @Suppress("UNCHECKED_CAST")
    @Test fun omScriptFileReplacesCacheFolderAndIsFound(): Unit = runBlocking {
        (PutFileToDiskFunction(app, "old.js", "old", null) as suspend CoroutineScope.() -> Unit)(this)
        (PutFileToDiskFunction(app, "omsdk.js", "// OM", null) as suspend CoroutineScope.() -> Unit)(this)
        val file = (OpenFileFunction(app, "omsdk.js", null) as suspend CoroutineScope.() -> File)(this)
        assertEquals("// OM", file.readText())
        assertEquals(File(app.cacheDir, "draratix_omsdk"), file.parentFile)
        assertEquals(listOf("omsdk.js"), file.parentFile!!.list()!!.toList())
    }
}
