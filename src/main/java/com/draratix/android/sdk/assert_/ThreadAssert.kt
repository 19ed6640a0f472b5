package com.draratix.android.sdk.assert_

import android.os.Looper

class ThreadAssert {
    /**
     * Fails with IllegalStateException when called off the main thread.
     */
    fun runningOnMainThread() {
        // This compares loopers, so a background thread that has its own looper still fails.
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not running on the main thread" }
    }
}
