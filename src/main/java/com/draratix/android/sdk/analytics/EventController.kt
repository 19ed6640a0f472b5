package com.draratix.android.sdk.analytics

/**
 * Sends the ad's events; handed in by the SDK's caller.
 */
interface EventController {
    /**
     * Only the click event allows a null viewing id.
     */
    suspend fun sendClickEvent(viewingId: String?)

    suspend fun sendDurationUpdateEvent(url: String, viewingId: String, durationSeconds: Long)

    suspend fun sendCompletionEvent(url: String, viewingId: String)
}
