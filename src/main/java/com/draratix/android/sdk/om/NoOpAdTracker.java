/*
 * Implements VideoTracker with callbacks that record nothing. Each suspend method returns
 * Unit.INSTANCE at once, so it never suspends and the caller resumes immediately.
 * DefaultOpenMeasurementController.createTracker returns it when there is no session or the
 * session yields no tracker, so playback code can call tracker events without null checks.
 */
package com.draratix.android.sdk.om;

import com.draratix.android.sdk.tracking.VideoTracker;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NoOpAdTracker implements VideoTracker {
    @Override
    public Object onStart(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onFirstQuartile(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onMidpoint(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onThirdQuartile(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onNonViewable(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onView(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onViewable(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onResume(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onPause(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onComplete(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onSkip(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onImpression(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onClick(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onClose(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onSecond(long seconds, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object onError(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
