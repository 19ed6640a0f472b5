/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * MediaEvents sends a session's video playback events to its WebView; the session is field a.
 */
package com.iab.omid.library.jungroup.adsession.media;

import com.iab.omid.library.jungroup.adsession.AdSession;
import com.iab.omid.library.jungroup.adsession.l;
import com.iab.omid.library.jungroup.b.f;
import com.iab.omid.library.jungroup.d.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only start and adUserInteraction here; the OM SDK also publishes quartile, pause, resume, skip
 * and volume events.
 */
public final class MediaEvents {
    public final l a;

    private MediaEvents(l session) {
        this.a = session;
    }

    /**
     * Throws IllegalArgumentException for a null session and IllegalStateException for a finished
     * one. The session need not be started yet.
     */
    public static MediaEvents createMediaEvents(AdSession adSession) {
        c.a(adSession, "AdSession is null");
        l session = (l) adSession;
        if (session.g_3) {
            throw new IllegalStateException("AdSession is finished");
        }
        return new MediaEvents(session);
    }

    /**
     * Publishes "start" with the duration, the player volume and the device volume when known.
     * Throws IllegalArgumentException for a duration that is not above 0 or a volume outside 0..1,
     * and IllegalStateException when the session is not started or finished.
     */
    public void start(float duration, float mediaPlayerVolume) {
        if (!(duration > 0)) {
            throw new IllegalArgumentException("Invalid Media duration");
        }
        if (!(mediaPlayerVolume >= 0 && mediaPlayerVolume <= 1)) {
            throw new IllegalArgumentException("Invalid Media volume");
        }
        c.b(a);
        JSONObject data = new JSONObject();
        try {
            data.put("mediaPlayerVolume", Float.valueOf(mediaPlayerVolume));
            data.put("deviceVolume", com.iab.omid.library.jungroup.b.b.d.c);
            data.put("duration", Float.valueOf(duration));
        } catch (JSONException e) {
            // Only an infinite duration gets here; it is left out.
        }
        f.a.a(a.e_3.c(), "start", data);
    }

    /**
     * Publishes "adUserInteraction" with the type. Throws IllegalArgumentException for a null type
     * and IllegalStateException when the session is not started or finished.
     */
    public void adUserInteraction(InteractionType interactionType) {
        c.a(interactionType, "InteractionType is null");
        c.b(a);
        JSONObject data = new JSONObject();
        try {
            // This publishes the enum name, CLICK; the OM SDK publishes the lower-case value,
            // click.
            data.put("interactionType", interactionType.name());
        } catch (JSONException e) {
            // Not thrown for a string value.
        }
        f.a.a(a.e_3.c(), "adUserInteraction", data);
    }
}
