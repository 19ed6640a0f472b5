package com.draratix.android.sdk.om;

import android.content.Context;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

/**
 * Coroutine body that clears the OM SDK cache directory and writes the given content into it.
 */
public final class PutFileToDiskFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final String fileName;
    public final String content;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new PutFileToDiskFunction(this.context, this.fileName, this.content, (Continuation) completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return new PutFileToDiskFunction(this.context, this.fileName, this.content, (Continuation) completion).invokeSuspend(Unit.INSTANCE);
    }

    public PutFileToDiskFunction(Context context, String fileName, String content, Continuation<? super PutFileToDiskFunction> completion) {
        super(2, (Continuation) completion);
        this.context = context;
        this.fileName = fileName;
        this.content = content;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        // The whole draratix_omsdk directory is deleted first. Writing one file removes any earlier
        // file, whatever its name, so the directory holds only the latest file.
        File file = new File(this.context.getCacheDir().getAbsolutePath() + "/draratix_omsdk/");
        if (file.exists()) {
            DraraTixLog.d("Cleaning cache directory successful = " + FilesKt.deleteRecursively(file));
        }
        // mkdir creates only the draratix_omsdk level, and its result is not checked. A failure
        // surfaces as an exception from writeText.
        file.mkdir();
        // Written as UTF-8, replacing any earlier content of that file.
        FilesKt.writeText(new File(file, this.fileName), this.content, Charsets.UTF_8);
        return Unit.INSTANCE;
    }
}
