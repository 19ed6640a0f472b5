package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.utility.DraraTixErrorType

/**
 * Reports the SDK's errors; handed in by the SDK's caller.
 */
interface ClientErrorController {
    /**
     * Not a suspend function, unlike EventController's, so it can be called outside a coroutine.
     */
    fun sendClientError(errorType: DraraTixErrorType, message: String, severity: Int)
}
