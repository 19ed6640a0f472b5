/*
 * Wraps one Open Measurement session around a VAST video ad and hands out trackers for its
 * playback events. startSession runs the whole setup in order: createAdSessionContext turns the
 * ad's verifications and the OM script into a context, a video session is built from it, the ad
 * view is registered, ad and media events are made from the session, and the loaded event is sent
 * with createVideoProperties. The adSession, adEvents and videoEvents fields are the shared state
 * filled by that sequence. The later steps check those fields for null, so a step that failed
 * makes the steps that depend on it be skipped instead of throwing. Before startSession,
 * videoEvents is null, so createTracker only returns a measuring tracker after it.
 */
package com.draratix.android.sdk.om;

import android.view.View;

import com.draratix.android.sdk.assert_.ThreadAssert;
import com.draratix.android.sdk.model.vast.AdVerification;
import com.draratix.android.sdk.model.vast.JavaScriptResource;
import com.draratix.android.sdk.model.vast.VastAd;
import com.draratix.android.sdk.tracking.VideoTracker;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.iab.omid.library.jungroup.adsession.AdEvents;
import com.iab.omid.library.jungroup.adsession.AdSession;
import com.iab.omid.library.jungroup.adsession.AdSessionConfiguration;
import com.iab.omid.library.jungroup.adsession.AdSessionContext;
import com.iab.omid.library.jungroup.adsession.AdSessionContextType;
import com.iab.omid.library.jungroup.adsession.CreativeType;
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.jungroup.adsession.ImpressionType;
import com.iab.omid.library.jungroup.adsession.Owner;
import com.iab.omid.library.jungroup.adsession.Partner;
import com.iab.omid.library.jungroup.adsession.VerificationScriptResource;
import com.iab.omid.library.jungroup.adsession.media.MediaEvents;
import com.iab.omid.library.jungroup.adsession.media.Position;
import com.iab.omid.library.jungroup.adsession.media.VastProperties;
import com.iab.omid.library.jungroup.d.c;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds one OM session per VAST ad. startSession builds it step by step, and any field whose step
 * failed stays null, which later calls treat as no measurement.
 */
public final class OmAdSession implements OmAdSession2 {
    /**
     * Sent to OM inside the context; more than 256 characters makes createAdSessionContext throw,
     * and null skips that length check.
     */
    public final String customReferenceData;
    public final Partner partner;
    /**
     * Besides deciding whether measurement runs at all, this is the script content put into every
     * context built here.
     */
    public final String omJsContent;
    public final VastAd vastAd;
    public final ThreadAssert threadAssert;
    /**
     * Null until startSession builds a session, and null again after setAdSession; getAdSession
     * and startAdSession read it.
     */
    public AdSession adSession;
    /**
     * Made from adSession in startSession; while it is null, startSession skips both the loaded
     * event and its final step.
     */
    public AdEvents adEvents;
    /**
     * The media events object handed to each OmVideoTracker; null here makes createTracker return
     * a NoOpTracker.
     */
    public MediaEvents videoEvents;

    @Override // com.draratix.android.sdk.om.OmAdSession2
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        OmAdSession2.OmAdSessionHelper.addObstruction(this, view, purpose);
    }

    @Override // com.draratix.android.sdk.om.OmAdSession2
    public void endSession() {
        OmAdSession2.OmAdSessionHelper.finishSession(this);
    }

    @Override // com.draratix.android.sdk.om.OmAdSession2
    public AdSession getAdSession() {
        return this.adSession;
    }

    @Override // com.draratix.android.sdk.om.OmAdSession2
    public void setAdSession(AdSession finishedSession) {
        this.adSession = null;
    }

    /**
     * Public route to the same helper call that startSession makes for its view.
     */
    public void registerAdView(View view) {
        OmAdSession2.OmAdSessionHelper.registerAdView(this, view);
    }

    @Override // com.draratix.android.sdk.om.OmAdSession2
    public void removeAllFriendlyObstructions() {
        OmAdSession2.OmAdSessionHelper.clearFriendlyObstructions(this);
    }

    @Override // com.draratix.android.sdk.om.OmAdSession2
    public void removeFriendlyObstruction(View view) {
        OmAdSession2.OmAdSessionHelper.removeObstruction(this, view);
    }

    /**
     * Does nothing when no session exists, for example before startSession, after setAdSession, or
     * when building the context failed.
     */
    public void startAdSession() {
        AdSession currentSession = getAdSession();
        if (currentSession != null) {
            currentSession.a();
        }
    }

    public OmAdSession(Partner omPartner, String omJSContent, VastAd vastAd, String customReferenceData, ThreadAssert threadAssert) {
        this.partner = omPartner;
        this.omJsContent = omJSContent;
        this.vastAd = vastAd;
        this.customReferenceData = customReferenceData;
        this.threadAssert = threadAssert;
    }

    /**
     * Builds the context for a native session from the given verifications. A resource whose URL
     * cannot be parsed, or whose conversion throws in any other way, is logged and skipped while
     * the rest are kept: two resources where one URL is malformed give a list of one. An empty
     * verification list still gives a context, just with no verification resources.
     */
    public final AdSessionContext createAdSessionContext(List<AdVerification> list) {
        // An empty OM script turns measurement off: null is returned before any verification is
        // read, and startSession logs it.
        if (this.omJsContent.length() == 0) {
            return null;
        }
        ArrayList<VerificationScriptResource> resources = new ArrayList<>();
        for (AdVerification verification : list) {
            for (JavaScriptResource javaScriptResource : verification.javaScriptResources) {
                try {
                    VerificationScriptResource resource;
                    // With parameters present, the vendor key and parameters go into the resource;
                    // without them only the URL is kept and both are passed as null.
                    if (verification.verificationParameters != null) {
                        String vendorKey = verification.vendor;
                        URL url = new URL(javaScriptResource.url);
                        String parameters = verification.verificationParameters;
                        c.a(vendorKey, "VendorKey is null or empty");
                        c.a(url, "ResourceURL is null");
                        c.a(parameters, "VerificationParameters is null or empty");
                        resource = new VerificationScriptResource(vendorKey, url, parameters);
                    } else {
                        URL url = new URL(javaScriptResource.url);
                        c.a(url, "ResourceURL is null");
                        resource = new VerificationScriptResource(null, url, null);
                    }
                    resources.add(resource);
                } catch (Exception e) {
                    DraraTixLog.e(Intrinsics.stringPlus("Error converting vast AdVerification to OM VerificationScriptResource - ", e.getLocalizedMessage()));
                }
            }
        }
        // The shared fields are checked and the context built after the loop, so resource failures
        // caught above do not stop the context itself.
        Partner omPartner = this.partner;
        String jsContent = this.omJsContent;
        String referenceData = this.customReferenceData;
        c.a(omPartner, "Partner is null");
        c.a((Object) jsContent, "OM SDK JS script content is null");
        c.a(resources, "VerificationScriptResources is null");
        // The limit counts characters, so 257 characters of reference data throws
        // IllegalArgumentException, which startSession catches and logs, leaving no session.
        if (referenceData != null && referenceData.length() > 256) {
            throw new IllegalArgumentException("CustomReferenceData is greater than 256 characters");
        }
        return new AdSessionContext(omPartner, null, jsContent, resources, null, referenceData, AdSessionContextType.NATIVE);
    }

    /**
     * Describes the ad for the loaded event; non-skippable ads send no skip offset, and both cases
     * use the standalone position.
     */
    public final VastProperties createVideoProperties() {
        if (this.vastAd.isSkippable()) {
            // The skip offset is passed in seconds, so 5500 ms becomes 5.5.
            return new VastProperties(true, this.vastAd.skipOffset.milliseconds / 1000f, true, Position.STANDALONE);
        }
        return new VastProperties(false, null, true, Position.STANDALONE);
    }

    /**
     * Returns a tracker even when measurement is off; the duration is only kept by OmVideoTracker,
     * which reports it with the start event.
     */
    @Override // com.draratix.android.sdk.om.OmAdSession2
    public VideoTracker createTracker(float duration) {
        MediaEvents events = this.videoEvents;
        if (events == null) {
            return new NoOpTracker();
        }
        return new OmVideoTracker(events, duration);
    }

    @Override // com.draratix.android.sdk.om.OmAdSession2
    public void startSession(View adView) {
        // The same native owner is used for impressions and media events
        Owner owner = Owner.NATIVE;
        List<AdVerification> verifications = this.vastAd.getAdVerifications();
        // Only IllegalArgumentException is caught here, which covers the oversized reference data
        // thrown by createAdSessionContext; adSession stays null on that path.
        try {
            AdSessionContext adSessionContext = createAdSessionContext(verifications);
            if (adSessionContext == null) {
                DraraTixLog.e("OM AdSessionContext is null.");
            } else {
                this.adSession = AdSession.createAdSession(AdSessionConfiguration.createAdSessionConfiguration(CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER, owner, owner, false), adSessionContext);
            }
        } catch (IllegalArgumentException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error creating or configuring open measurement ad session: ", e.getLocalizedMessage()));
        }
        // Runs whether or not a session was created above.
        OmAdSession2.OmAdSessionHelper.registerAdView(this, adView);
        AdSession adSession = this.adSession;
        if (adSession != null) {
            try {
                // Both event objects come from the same session. If media events creation throws
                // after adEvents succeeded, adEvents stays set while videoEvents stays null, and
                // createTracker then falls back to the no-op tracker.
                this.adEvents = AdEvents.createAdEvents(adSession);
                this.videoEvents = MediaEvents.createMediaEvents(this.adSession);
            } catch (IllegalArgumentException e) {
                DraraTixLog.e(Intrinsics.stringPlus("Error creating ad or video events with error msg - ", e.getLocalizedMessage()));
            } catch (IllegalStateException e) {
                DraraTixLog.e(Intrinsics.stringPlus("Error creating ad or video events with error msg - ", e.getLocalizedMessage()));
            }
        }
        // Same step as startAdSession, taken after the event objects exist and before the loaded
        // event.
        AdSession currentSession = getAdSession();
        if (currentSession != null) {
            currentSession.a();
        }
        // Any exception from the loaded event is logged, so the step after it still runs.
        try {
            AdEvents events = this.adEvents;
            if (events != null) {
                events.loaded(createVideoProperties());
            }
        } catch (Exception e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error signaling ad load event with error msg - ", e.getLocalizedMessage()));
        }
        // Runs only when adEvents exists and always after the loaded attempt; here only
        // IllegalArgumentException and IllegalStateException are caught.
        try {
            AdEvents events = this.adEvents;
            if (events != null) {
                events.a();
            }
        } catch (IllegalArgumentException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error signaling impression with error msg - ", e.getLocalizedMessage()));
        } catch (IllegalStateException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error signaling impression with error msg - ", e.getLocalizedMessage()));
        }
    }
}
