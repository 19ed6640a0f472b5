/*
 * Supplies the stopwatch clock: one shared no-argument function that returns milliseconds since
 * boot, counting deep sleep, boxed as a Long.
 */
package com.draratix.android.sdk.webtraffic;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ElapsedRealtimeSupplier extends Lambda implements Function0 {
  public static final ElapsedRealtimeSupplier INSTANCE = new ElapsedRealtimeSupplier();

  public ElapsedRealtimeSupplier() {
    super(0);
  }

  @Override
  public final Object invoke() {
    return Long.valueOf(SystemClock.elapsedRealtime());
  }
}
