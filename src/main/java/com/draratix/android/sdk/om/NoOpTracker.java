package com.draratix.android.sdk.om;

import com.draratix.android.sdk.tracking.VideoTracker;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NoOpTracker implements VideoTracker {
    @Override
    public Object a(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object b(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object c(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object d(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object e(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object f(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object g(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object h(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object i(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object j(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object k(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object l(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object m(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object n(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object a(long value, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
