/*
 * Writes debug and error messages to Android's Log under one tag, so the SDK's lines can be
 * filtered together.
 */
package com.draratix.android.sdk.utility

import android.util.Log

/**
 * The SDK's log, under one tag.
 */
object DraraTixLog {
    private const val TAG = "DraraTix"

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
    }

    /**
     * Passes the throwable on, so Log prints its stack trace after the message.
     */
    @JvmStatic
    fun e(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }
}
