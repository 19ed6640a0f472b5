/*
 * Forwards a video ad's playback milestones to an OM media events object;
 * OmAdSession.createTracker returns this tracker only once media events exist. Each callback takes
 * a Continuation but returns Unit.INSTANCE directly, so it completes without suspending. Start and
 * click use public MediaEvents calls, while complete, the quartiles, pause, resume and skip each
 * call c.b on mediaEvents.a and then pass a named event to f.a.a. Each forwarding callback logs
 * the exceptions it catches instead of passing them to the caller.
 */
package com.draratix.android.sdk.om;

import com.draratix.android.sdk.tracking.VideoTracker;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.iab.omid.library.jungroup.adsession.media.InteractionType;
import com.iab.omid.library.jungroup.adsession.media.MediaEvents;
import com.iab.omid.library.jungroup.b.f;
import com.iab.omid.library.jungroup.d.c;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class OmVideoTracker implements VideoTracker {
    /**
     * Comes from the OmAdSession that built this tracker; every forwarding callback goes through
     * it.
     */
    public final MediaEvents mediaEvents;
    public final float duration;

    /**
     * OM measures impression, view, viewability and close on its own, so these and the progress
     * callback report nothing to OM and complete immediately.
     */
    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onImpression(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onView(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onViewable(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onSecond(long seconds, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onNonViewable(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onClose(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onError(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    /**
     * The duration is the video's, fixed here and reported only with the start event; no later
     * callback changes what OM receives.
     */
    public OmVideoTracker(MediaEvents mediaEvents, float duration) {
        this.mediaEvents = mediaEvents;
        this.duration = duration;
    }

    /**
     * A click is sent as a CLICK user interaction; both exception types are logged, so a failing
     * call still returns Unit.
     */
    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onClick(Continuation<? super Unit> continuation) {
        DraraTixLog.d("onClick");
        try {
            this.mediaEvents.adUserInteraction(InteractionType.CLICK);
        } catch (IllegalStateException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error notifying video adUserInteraction with error msg - ", e.getLocalizedMessage()));
        } catch (IllegalArgumentException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error notifying video adUserInteraction with error msg - ", e.getLocalizedMessage()));
        }
        return Unit.INSTANCE;
    }

    /**
     * Sends the event named complete. Only IllegalStateException is caught in this and the other
     * named-event callbacks, so any other exception from those calls reaches the caller.
     */
    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onComplete(Continuation<? super Unit> continuation) {
        DraraTixLog.d("onComplete");
        try {
            c.b(this.mediaEvents.a);
            f.a.a(this.mediaEvents.a.e_3.c(), "complete", (JSONObject) null);
        } catch (IllegalStateException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error notifying video complete with error msg - ", e.getLocalizedMessage()));
        }
        return Unit.INSTANCE;
    }

    /**
     * Same pattern with the event name firstQuartile; like the other named events it carries no
     * JSON payload.
     */
    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onFirstQuartile(Continuation<? super Unit> continuation) {
        DraraTixLog.d("onFirstQuartile");
        try {
            // Checks the session state, then publishes the event on the session's web view
            c.b(this.mediaEvents.a);
            f.a.a(this.mediaEvents.a.e_3.c(), "firstQuartile", (JSONObject) null);
        } catch (IllegalStateException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error notifying video firstQuartile with error msg - ", e.getLocalizedMessage()));
        }
        return Unit.INSTANCE;
    }

    /**
     * Logs onMidPoint but sends the event named midpoint.
     */
    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onMidpoint(Continuation<? super Unit> continuation) {
        DraraTixLog.d("onMidPoint");
        try {
            c.b(this.mediaEvents.a);
            f.a.a(this.mediaEvents.a.e_3.c(), "midpoint", (JSONObject) null);
        } catch (IllegalStateException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error notifying video midpoint with error msg - ", e.getLocalizedMessage()));
        }
        return Unit.INSTANCE;
    }

    /**
     * Pause and resume send separate named events; this tracker keeps no paused flag, so calling
     * one twice sends it twice.
     */
    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onPause(Continuation<? super Unit> continuation) {
        DraraTixLog.d("onPause");
        try {
            c.b(this.mediaEvents.a);
            f.a.a(this.mediaEvents.a.e_3.c(), "pause", (JSONObject) null);
        } catch (IllegalStateException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error notifying video pause with error msg - ", e.getLocalizedMessage()));
        }
        return Unit.INSTANCE;
    }

    /**
     * Sends resume whether or not a pause was sent before.
     */
    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onResume(Continuation<? super Unit> continuation) {
        DraraTixLog.d("onResume");
        try {
            c.b(this.mediaEvents.a);
            f.a.a(this.mediaEvents.a.e_3.c(), "resume", (JSONObject) null);
        } catch (IllegalStateException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error notifying video resume with error msg - ", e.getLocalizedMessage()));
        }
        return Unit.INSTANCE;
    }

    /**
     * The event name sent for a skip is skipped, not skip.
     */
    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onSkip(Continuation<? super Unit> continuation) {
        DraraTixLog.d("onSkip");
        try {
            c.b(this.mediaEvents.a);
            f.a.a(this.mediaEvents.a.e_3.c(), "skipped", (JSONObject) null);
        } catch (IllegalStateException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error notifying video skipped with error msg - ", e.getLocalizedMessage()));
        }
        return Unit.INSTANCE;
    }

    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onStart(Continuation<? super Unit> continuation) {
        DraraTixLog.d("onStart");
        try {
            // The start event carries the constructor duration and a player volume of 1.0f. Both
            // exception types are logged and dropped, so a repeated start or a duration that is not
            // above 0 is not rethrown.
            this.mediaEvents.start(this.duration, 1.0f);
        } catch (IllegalArgumentException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error notifying video start with error msg - ", e.getLocalizedMessage()));
        } catch (IllegalStateException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error notifying video start with error msg - ", e.getLocalizedMessage()));
        }
        return Unit.INSTANCE;
    }

    /**
     * Sends thirdQuartile; nothing here checks that firstQuartile and midpoint came first, so the
     * order is up to the caller.
     */
    @Override // com.draratix.android.sdk.tracking.VideoTracker
    public Object onThirdQuartile(Continuation<? super Unit> continuation) {
        DraraTixLog.d("onThirdQuartile");
        try {
            c.b(this.mediaEvents.a);
            f.a.a(this.mediaEvents.a.e_3.c(), "thirdQuartile", (JSONObject) null);
        } catch (IllegalStateException e) {
            DraraTixLog.e(Intrinsics.stringPlus("Error notifying video thirdQuartile with error msg - ", e.getLocalizedMessage()));
        }
        return Unit.INSTANCE;
    }
}
