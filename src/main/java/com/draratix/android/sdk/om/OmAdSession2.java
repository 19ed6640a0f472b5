/*
 * Defines the operations the controller needs from an OM session, with getAdSession and
 * setAdSession exposing the underlying AdSession to shared code. OmAdSessionHelper holds that
 * shared code as static methods. Each takes an OmAdSession2, fetches its AdSession and casts it to
 * adsession.l to reach fields directly. Each helper skips its session work when getAdSession
 * returns null, and all but addObstruction also skip it once the session's g_3 flag is set, which
 * finishSession does. finishSession also changes library-wide static state shared by all sessions,
 * so the order of its steps matters.
 */
package com.draratix.android.sdk.om;

import android.os.Handler;
import android.view.View;

import com.draratix.android.sdk.tracking.VideoTracker;
import com.draratix.android.sdk.utility.DraraTixLog;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONException;

public interface OmAdSession2 {

    /**
     * The controller passes the playback maximum length here; JsOmAdSession ignores it.
     */
    VideoTracker createTracker(float playbackMaxLength);

    /**
     * JSONException lets an implementation reject malformed configuration; the controller catches
     * it in both start methods.
     */
    void startSession(View adView) throws JSONException;

    void addFriendlyObstruction(View friendlyObstruction, com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose purpose, String friendlyObstructionReason);

    void removeFriendlyObstruction(View friendlyObstruction);

    void removeAllFriendlyObstructions();

    void endSession();

    /**
     * The helpers call this with null to release the session once it is finished.
     */
    void setAdSession(com.iab.omid.library.jungroup.adsession.AdSession adSession);

    /**
     * Null means no session exists yet or it has been released, and every helper checks for that.
     */
    com.iab.omid.library.jungroup.adsession.AdSession getAdSession();

    /**
     * Keeps no state of its own, but changes fields inside the session and in library-wide static
     * objects.
     */
    static final class OmAdSessionHelper {
        /**
         * Finishes the OM ad session, stopping the shared tree walker once no session is active any more,
         * and clears the stored session.
         */
        public static void finishSession(OmAdSession2 omAdSession2) {

            com.iab.omid.library.jungroup.adsession.AdSession adSession = omAdSession2.getAdSession();
            if (adSession != null) {
                com.iab.omid.library.jungroup.adsession.l session = (com.iab.omid.library.jungroup.adsession.l) adSession;
                // A set g_3 means the session has already finished, so a second finishSession
                // skips all teardown and only releases the wrapper's reference.
                if (!session.g_3) {
                    session.d.clear();
                    if (!session.g_3) {
                        session.c.clear();
                    }
                    // Set before the registry and publisher steps, so from here on the other
                    // helpers treat the session as finished.
                    session.g_3 = true;
                    com.iab.omid.library.jungroup.publisher.a_2 publisher = session.e_3;
                    com.iab.omid.library.jungroup.b.f.a.a(publisher.c(), "finishSession");
                    com.iab.omid.library.jungroup.b.a_2 registry = com.iab.omid.library.jungroup.b.a_2.c;
                    // Captured before the removal, so the teardown below runs only when this
                    // removal takes hadActiveSessions from true to false. For example, finishing
                    // one of two active sessions leaves the shared state running.
                    boolean hadActiveSessions = registry.b();
                    registry.a.remove(session);
                    registry.b.remove(session);
                    if (hadActiveSessions && !registry.b()) {
                        com.iab.omid.library.jungroup.b.g manager = com.iab.omid.library.jungroup.b.g.a();
                        com.iab.omid.library.jungroup.walking.b walker = com.iab.omid.library.jungroup.walking.b.g;
                        Handler handler = com.iab.omid.library.jungroup.walking.b.i;
                        if (handler != null) {
                            // Removing the pending callback and nulling the static handler stops
                            // further scheduled runs before the walker is cleared.
                            handler.removeCallbacks(com.iab.omid.library.jungroup.walking.b.k);
                            com.iab.omid.library.jungroup.walking.b.i = null;
                        }
                        walker.a.clear();
                        com.iab.omid.library.jungroup.walking.b.h.post(new com.iab.omid.library.jungroup.walking.a_2(walker));
                        com.iab.omid.library.jungroup.b.b state = com.iab.omid.library.jungroup.b.b.d;
                        state.a = false;
                        state.b_3 = false;
                        state.c = null;
                        com.iab.omid.library.jungroup.a.d observer = manager.d;
                        observer.a.getContentResolver().unregisterContentObserver(observer);
                    }
                    // The publisher gets its b() call and is then dropped, so a finished session
                    // holds no publisher.
                    session.e_3.b();
                    session.e_3 = null;
                }
            }
            // Runs whether or not a session existed or had already finished, so the wrapper always
            // ends with no session.
            omAdSession2.setAdSession(null);
        }

        public static void clearFriendlyObstructions(OmAdSession2 omAdSession2) {

            com.iab.omid.library.jungroup.adsession.AdSession adSession = omAdSession2.getAdSession();
            if (adSession != null) {
                com.iab.omid.library.jungroup.adsession.l session = (com.iab.omid.library.jungroup.adsession.l) adSession;
                // Clears the same collection finishSession clears, but leaves the session open; a
                // finished session is left alone.
                if (!session.g_3) {
                    session.c.clear();
                }
            }
        }

        public static void removeObstruction(OmAdSession2 omAdSession2, View view) {

            try {
                com.iab.omid.library.jungroup.adsession.AdSession adSession = omAdSession2.getAdSession();
                if (adSession != null) {
                    com.iab.omid.library.jungroup.adsession.l session = (com.iab.omid.library.jungroup.adsession.l) adSession;
                    if (!session.g_3) {
                        // A null view is rejected only for an open session. The exception is
                        // caught below and logged, so callers never see it.
                        if (view == null) {
                            throw new IllegalArgumentException("FriendlyObstruction is null");
                        }
                        com.iab.omid.library.jungroup.b.c obstruction = session.a(view);
                        // When a(view) finds no match for the view, nothing is removed.
                        if (obstruction != null) {
                            session.c.remove(obstruction);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                DraraTixLog.e("Error removing registered obstruction with error msg - " + e.getLocalizedMessage());
            }
        }

        /**
         * Registers the ad view with the session and detaches it from any other session that tracked it.
         */
        public static void registerAdView(OmAdSession2 omAdSession2, View view) {

            com.iab.omid.library.jungroup.adsession.AdSession adSession = omAdSession2.getAdSession();
            if (adSession != null) {
                com.iab.omid.library.jungroup.adsession.l session = (com.iab.omid.library.jungroup.adsession.l) adSession;
                if (!session.g_3) {
                    com.iab.omid.library.jungroup.d.c.a(view, "AdView is null");
                    // Registering the view the session already holds changes nothing, including
                    // the publisher timestamp and state.
                    if (session.b() != view) {
                        session.d = new com.iab.omid.library.jungroup.e.a_2(view);
                        com.iab.omid.library.jungroup.publisher.a_2 publisher = session.e_3;
                        // The publisher gets a fresh System.nanoTime() timestamp and the idle
                        // state only when the view changes.
                        publisher.e = System.nanoTime();
                        publisher.d_3 = com.iab.omid.library.jungroup.publisher.a_2.a_3.AD_STATE_IDLE;
                        Collection sessions = Collections.unmodifiableCollection(com.iab.omid.library.jungroup.b.a_2.c.a);
                        if (sessions != null && !sessions.isEmpty()) {
                            for (com.iab.omid.library.jungroup.adsession.l otherSession : (Collection<com.iab.omid.library.jungroup.adsession.l>) sessions) {
                                // Any other registered session still holding this view has its
                                // reference cleared, so one view stays attached to a single
                                // session.
                                if (otherSession != session && otherSession.b() == view) {
                                    otherSession.d.clear();
                                }
                            }
                        }
                    }
                }
            }
        }

        public static void addObstruction(OmAdSession2 omAdSession2, View view, com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose purpose) {

            try {
                com.iab.omid.library.jungroup.adsession.AdSession adSession = omAdSession2.getAdSession();
                if (adSession != null) {
                    // The view and purpose go to the session's a method. An
                    // IllegalArgumentException it throws is logged here, and unlike the other
                    // helpers this one does not check g_3.
                    adSession.a(view, purpose, null);
                }
            } catch (IllegalArgumentException e) {
                DraraTixLog.e("Error registering obstruction with error msg - " + e.getLocalizedMessage());
            }
        }
    }
}
