/*
 * Holds at most one open measurement ad session at a time and routes calls to it.
 * startNativeSession or startJsSession creates that session only when none exists and stores it in
 * adSession. createTracker and the friendly obstruction methods act on the stored session and do
 * nothing without one. endSession finishes it and clears the field so a new session can start.
 * adSession has no locking, and every session method except createTracker first calls
 * threadAssert.runningOnMainThread(); the coroutine context comes from the injected scope.
 */
package com.draratix.android.sdk.om;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.draratix.android.sdk.assert_.ThreadAssert;
import com.draratix.android.sdk.model.vast.VastAd;
import com.draratix.android.sdk.network.NetworkController;
import com.draratix.android.sdk.tracking.VideoTracker;
import com.draratix.android.sdk.utility.DraraTixLog;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONException;

public final class DefaultOpenMeasurementController implements OpenMeasurementController, CoroutineScope {
    public final com.iab.omid.library.jungroup.adsession.Partner omPartner;
    public final NetworkController networkController;
    public final ThreadAssert threadAssert;
    public final String omSdkUrl;
    public final Context context;
    public final CoroutineScope coroutineScope;
    public final CoroutineDispatcher ioDispatcher;
    /**
     * Null while no session is open; any non-null value makes both start methods refuse.
     */
    public OmAdSession2 adSession;
    /**
     * startNativeSession needs this to be non-null and non-empty before it builds a session.
     */
    public String omJsSource;

    public DefaultOpenMeasurementController(com.iab.omid.library.jungroup.adsession.Partner omPartner, NetworkController networkController, ThreadAssert threadAssert, String omSdkUrl, Context
            context, CoroutineScope coroutineScope, CoroutineDispatcher ioDispatcher) {
        this.omPartner = omPartner;
        this.networkController = networkController;
        this.threadAssert = threadAssert;
        this.omSdkUrl = omSdkUrl;
        this.context = context;
        this.coroutineScope = coroutineScope;
        this.ioDispatcher = ioDispatcher;
    }

    @Override
    public void endSession() {
        threadAssert.runningOnMainThread();
        OmAdSession2 omAdSession2 = this.adSession;
        if (omAdSession2 != null) {
            omAdSession2.endSession();
        }
        this.adSession = null;
    }

    @Override
    public boolean startNativeSession(final View adView, VastAd vastAd, String customData) {

        threadAssert.runningOnMainThread();

        // A second start is refused rather than replacing the running session, and the caller
        // learns this only from the false result.
        if (adSession != null) {
            DraraTixLog.d("Existing Ad Session already exists.");
            return false;
        }

        // The native session is built from this source, so a missing value returns false before
        // any session object is created.
        if (omJsSource == null || omJsSource.length() == 0) {
            DraraTixLog.d("OM JS does not exist or is empty");
            return false;
        }

        try {
            OmAdSession2 nativeSession = new OmAdSession(omPartner, omJsSource, vastAd, customData, threadAssert);
            adSession = nativeSession;
            nativeSession.startSession(adView);
            // true means the session object was created and its startSession returned without a
            // JSONException.
            return true;
        } catch (JSONException e) {
            DraraTixLog.d("Error starting native om ad session - " + e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public void startJsSession(String sessionData, WebView webView) {

        threadAssert.runningOnMainThread();

        // Unlike startNativeSession, a refused start is silent: the method returns nothing and
        // only logs.
        if (adSession != null) {
            DraraTixLog.d("Existing Ad Session already exists.");
            return;
        }

        try {
            // Assigned before startSession parses sessionData; malformed JSON releases it again, so
            // a later start is not refused.
            adSession = new JsOmAdSession(omPartner, sessionData);
            adSession.startSession(webView);
        } catch (JSONException e) {
            adSession = null;
            DraraTixLog.d("Error starting js om ad session - " + e.getLocalizedMessage());
        }
    }

    @Override
    public VideoTracker createTracker(float maxDuration) {
        VideoTracker tracker = null;

        OmAdSession2 session = adSession;
        if (session != null) {
            tracker = session.createTracker(maxDuration);
        }

        return tracker != null ? tracker : new NoOpAdTracker();
    }

    @Override
    public void addFriendlyObstruction(final View friendlyObstruction, final com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose purpose, String friendlyObstructionReason) {
        threadAssert.runningOnMainThread();

        try {
            OmAdSession2 session = adSession;
            if (session != null) {
                session.addFriendlyObstruction(friendlyObstruction, purpose, friendlyObstructionReason);
            }
        } catch (IllegalArgumentException e) {
            DraraTixLog.e("Error registering obstruction with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void removeFriendlyObstruction(final View friendlyObstruction) {
        threadAssert.runningOnMainThread();
        try {
            OmAdSession2 session = adSession;
            if (session != null) {
                session.removeFriendlyObstruction(friendlyObstruction);
            }
        } catch (IllegalArgumentException e) {
            DraraTixLog.e("Error removing registered obstruction with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void removeAllFriendlyObstructions() {
        threadAssert.runningOnMainThread();
        try {
            OmAdSession2 session = adSession;
            if (session != null) {
                session.removeAllFriendlyObstructions();
            }
        } catch (IllegalArgumentException e) {
            DraraTixLog.e("Error removing all friendly obstruction with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return coroutineScope.getCoroutineContext();
    }
}
