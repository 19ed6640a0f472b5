package com.draratix.android.sdk.om;

import android.content.Context;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that resolves a file inside the OM SDK cache directory.
 */
public final class OpenFileFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final String fileName;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new OpenFileFunction(this.context, this.fileName, (Continuation) completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each call builds a fresh instance, so the lambda can run more than once. The scope
        // argument is not used.
        return new OpenFileFunction(this.context, this.fileName, (Continuation) completion).invokeSuspend(Unit.INSTANCE);
    }

    public OpenFileFunction(Context context, String fileName, Continuation<? super OpenFileFunction> completion) {
        super(2, (Continuation) completion);
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        // Only builds the path, as in "<cacheDir>/draratix_omsdk/<fileName>". It does not check that
        // the file exists or create it. This is the directory PutFileToDiskFunction writes to.
        return new File(this.context.getCacheDir().getAbsolutePath() + "/draratix_omsdk/" + this.fileName);
    }
}
