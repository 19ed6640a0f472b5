package com.draratix.android.sdk.webtraffic;

import android.os.SystemClock;

import kotlin.e.b.m;

/**
 * Zero-argument function that reports elapsed milliseconds since boot, a clock that wall-clock
 * changes do not affect.
 */
public final class ElapsedRealtimeSupplier extends m implements kotlin.e.a.a_2 {
  public static final ElapsedRealtimeSupplier INSTANCE = new ElapsedRealtimeSupplier();

  public ElapsedRealtimeSupplier() {
    super(0);
  }

  @Override
  public final Object invoke() {
    return Long.valueOf(SystemClock.elapsedRealtime());
  }
}
