package com.draratix.android.sdk.om;

import android.view.View;
import android.webkit.WebView;

import com.draratix.android.sdk.model.vast.VastAd;
import com.draratix.android.sdk.tracking.VideoTracker;
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose;

/**
 * Starts, measures and ends the OM ad session of the ad on screen, either a native video session
 * or a JS session of a web view.
 */
public interface OpenMeasurementController {

    void endSession();

    boolean startNativeSession(View adView, VastAd vastAd, String customData);

    void startJsSession(String sessionData, WebView webView);

    VideoTracker createTracker(float maxDuration);

    /**
     * A friendly obstruction is a view the session is told covers the ad on purpose, so its
     * overlap does not count against viewability.
     */
    void addFriendlyObstruction(View friendlyObstruction, FriendlyObstructionPurpose purpose, String friendlyObstructionReason);

    /**
     * Only views added before can be removed.
     */
    void removeFriendlyObstruction(View friendlyObstruction);

    void removeAllFriendlyObstructions();
}
