/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * AdEvents sends a session's ad events (loaded, impression) to its WebView.
 */
package com.iab.omid.library.jungroup.adsession;

import com.iab.omid.library.jungroup.adsession.media.VastProperties;
import com.iab.omid.library.jungroup.b.f;
import com.iab.omid.library.jungroup.d.c;

public final class AdEvents {
    private final l session;

    private AdEvents(l session) {
        this.session = session;
    }

    /**
     * Throws IllegalArgumentException for a null session and IllegalStateException for a finished
     * one. The session need not be started yet.
     */
    public static AdEvents createAdEvents(AdSession adSession) {
        c.a(adSession, "AdSession is null");
        l session = (l) adSession;
        if (session.g_3) {
            throw new IllegalStateException("AdSession is finished");
        }
        return new AdEvents(session);
    }

    /**
     * Publishes "loaded" with the VAST properties. Throws IllegalStateException when the session is
     * not started or finished.
     */
    public void loaded(VastProperties vastProperties) {
        c.a(vastProperties, "VastProperties is null");
        c.b(session);
        f.a.a(session.e_3.c(), "loaded", vastProperties.toJson());
    }

    /**
     * The impression: publishes "impression". Throws IllegalStateException when the session is not
     * started or finished.
     */
    public void a() {
        c.b(session);
        f.a.a(session.e_3.c(), "impression");
    }
}
