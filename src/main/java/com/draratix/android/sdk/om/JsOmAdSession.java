/*
 * Wraps an OM ad session for content shown in a WebView and configured from a JSON string.
 * startSession parses sessionData, creates the underlying AdSession in webAdSession, registers the
 * view and then calls a() on it. The obstruction and end methods pass this object to
 * OmAdSession2.OmAdSessionHelper, which reads the session back through getAdSession and releases
 * it through setAdSession(null). While webAdSession is null, those helpers have no session to act
 * on. createTracker always hands back a NoOpTracker.
 */
package com.draratix.android.sdk.om;

import android.view.View;
import android.webkit.WebView;

import com.draratix.android.sdk.tracking.VideoTracker;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsOmAdSession implements OmAdSession2 {
    public final com.iab.omid.library.jungroup.adsession.Partner omPartner;
    public final String sessionData;
    /**
     * Set only by startSession; it is null before that, if creation fails, and after endSession.
     */
    public com.iab.omid.library.jungroup.adsession.AdSession webAdSession;

    public JsOmAdSession(com.iab.omid.library.jungroup.adsession.Partner omPartner, String sessionData) {

        this.omPartner = omPartner;
        this.sessionData = sessionData;
    }

    @Override
    public com.iab.omid.library.jungroup.adsession.AdSession getAdSession() {
        return this.webAdSession;
    }

    // The stored session is only ever cleared here; the argument is not kept.
    @Override
    public void setAdSession(com.iab.omid.library.jungroup.adsession.AdSession adSession) {
        this.webAdSession = null;
    }

    @Override
    public VideoTracker createTracker(float playbackMaxLength) {
        return new NoOpTracker();
    }

    @Override
    public void startSession(View view) throws JSONException {

        // sessionData must be a JSON object with a boolean forVideo. If parsing or that lookup
        // fails, a JSONException reaches the caller before anything is created, and the controller
        // then drops this object.
        JSONObject sessionJson = new JSONObject(this.sessionData);
        boolean forVideo = sessionJson.getBoolean("forVideo");
        // customData may be absent; a null value passes the length check below.
        String customData = JsonUtils.getStringOrNull(sessionJson, "customData");
        com.iab.omid.library.jungroup.adsession.Owner videoOwner = com.iab.omid.library.jungroup.adsession.Owner.NONE;
        // Video events are owned by JavaScript only when forVideo is true; otherwise the video
        // owner is NONE, while impressions are always owned by JavaScript.
        if (forVideo) {
            videoOwner = com.iab.omid.library.jungroup.adsession.Owner.JAVASCRIPT;
        }
        try {
            // view must be a WebView. Any other type fails this cast with a ClassCastException,
            // which the IllegalArgumentException handler below does not catch.
            WebView webView = (WebView) view;
            com.iab.omid.library.jungroup.adsession.Partner partner = this.omPartner;
            com.iab.omid.library.jungroup.d.c.a(partner, "Partner is null");
            com.iab.omid.library.jungroup.d.c.a(webView, "WebView is null");
            // Up to 256 characters are accepted; a customData of 300 characters takes the else
            // branch and throws.
            if (customData == null || customData.length() <= 256) {
                this.webAdSession = com.iab.omid.library.jungroup.adsession.AdSession.createAdSession(
                        com.iab.omid.library.jungroup.adsession.AdSessionConfiguration.createAdSessionConfiguration(
                                com.iab.omid.library.jungroup.adsession.CreativeType.DEFINED_BY_JAVASCRIPT,
                                com.iab.omid.library.jungroup.adsession.ImpressionType.DEFINED_BY_JAVASCRIPT,
                                com.iab.omid.library.jungroup.adsession.Owner.JAVASCRIPT, videoOwner, false),
                        new com.iab.omid.library.jungroup.adsession.AdSessionContext(partner, webView, null, null, null, customData,
                                com.iab.omid.library.jungroup.adsession.AdSessionContextType.HTML));
            } else {
                throw new IllegalArgumentException("CustomReferenceData is greater than 256 characters");
            }
        } catch (IllegalArgumentException e) {
            // Oversized customData or other invalid arguments are only logged. startSession still
            // returns normally, webAdSession stays unset, and the steps below then find no
            // session.
            DraraTixLog.e("Error creating or configuring open measurement ad session: " + e.getLocalizedMessage());
        }
        // Registration runs even when creation failed; the helper then finds no session and
        // returns.
        OmAdSession2.OmAdSessionHelper.registerAdView(this, view);
        com.iab.omid.library.jungroup.adsession.AdSession adSession = getAdSession();
        if (adSession != null) {
            // a() runs only after the view is registered, and only if a session exists.
            adSession.a();
        }
    }

    @Override
    public void removeAllFriendlyObstructions() {
        OmAdSession2.OmAdSessionHelper.clearFriendlyObstructions(this);
    }

    @Override
    public void removeFriendlyObstruction(View view) {
        OmAdSession2.OmAdSessionHelper.removeObstruction(this, view);
    }

    @Override
    public void addFriendlyObstruction(View view, com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose purpose, String friendlyObstructionReason) {
        // friendlyObstructionReason is not forwarded; the helper receives only the view and
        // purpose.
        OmAdSession2.OmAdSessionHelper.addObstruction(this, view, purpose);
    }

    @Override
    public void endSession() {
        // After this, getAdSession returns null, so a repeated call has nothing left to finish.
        OmAdSession2.OmAdSessionHelper.finishSession(this);
    }
}
