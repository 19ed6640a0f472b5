/*
 * Measures time across several running spans. resume records a start reading, and pause adds the
 * span since then to the running total. getElapsedMillis also adds the open span while running. A
 * new stopwatch is stopped at zero, and a repeated pause or resume does nothing, so a span is
 * counted once.
 */
package com.draratix.android.sdk.webtraffic;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PausableStopwatch implements Stopwatch {
  public boolean running;
  public long accumulatedMillis;
  public long startMillis;
  public final Function0<Long> clock;

  public PausableStopwatch(Function0<Long> elapsedRealTime) {
    Intrinsics.checkNotNullParameter(elapsedRealTime, "elapsedRealTime");
    this.clock = elapsedRealTime;
  }

  // Default-argument constructor: bit 0 of the mask selects the system elapsed-realtime clock
  public PausableStopwatch(Function0 elapsedRealTime, int defaultsMask) {
    this((defaultsMask & 1) != 0 ? ElapsedRealtimeSupplier.INSTANCE : null);
  }

  
  @Override
  public void pause() {
    if (this.running) {
      this.running = false;
      // For example, resuming at 1000 and pausing at 1500 adds 500 to the total.
      this.accumulatedMillis += this.clock.invoke() - this.startMillis;
    }
  }

  
  @Override
  public void resume() {
    if (!this.running) {
      this.running = true;
      this.startMillis = this.clock.invoke();
    }
  }

  
  @Override
  public long getElapsedMillis() {
    // With a total of 500, a start at 2000 and a reading of 2300 while running, this gives 800.
    return !this.running ? this.accumulatedMillis : this.accumulatedMillis + (this.clock.invoke() - this.startMillis);
  }
}
