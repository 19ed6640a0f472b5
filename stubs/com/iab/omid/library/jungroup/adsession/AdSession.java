/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * AdSession is one measured ad: it is created registered but not started, collects friendly
 * obstructions and is started once its ad view is registered.
 */
package com.iab.omid.library.jungroup.adsession;

import android.view.View;

import com.iab.omid.library.jungroup.d.c;

public abstract class AdSession {

    AdSession() {
    }

    /**
     * Creates the session and adds it to the registry of all sessions (b.a_2.c.a). Throws
     * IllegalArgumentException when the configuration or the context is null.
     */
    public static l createAdSession(AdSessionConfiguration adSessionConfiguration, AdSessionContext adSessionContext) {
        // The OM SDK throws IllegalStateException before activation; this stub never checks it.
        c.a(adSessionConfiguration, "AdSessionConfiguration is null");
        c.a(adSessionContext, "AdSessionContext is null");
        l session = new l(adSessionConfiguration, adSessionContext);
        com.iab.omid.library.jungroup.b.a_2.c.a.add(session);
        return session;
    }

    /**
     * Adds a friendly obstruction: a view over the ad that is not counted as covering it.
     */
    public abstract void a(View friendlyObstruction, FriendlyObstructionPurpose purpose, String detailedReason);

    /**
     * Starts the session.
     */
    public abstract void a();
}
