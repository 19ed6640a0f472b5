/*
 * Declares the playback callbacks of one video ad as suspend functions, so an implementation may
 * make network requests while handling them.
 */
package com.draratix.android.sdk.tracking

/**
 * Receives the events of one video ad's playback.
 */
interface VideoTracker {
    suspend fun onStart()
    suspend fun onFirstQuartile()
    suspend fun onMidpoint()
    suspend fun onThirdQuartile()
    /**
     * Receives a count of seconds; TrampolineTracker passes it on as the duration update.
     */
    suspend fun onSecond(seconds: Long)
    suspend fun onNonViewable()
    suspend fun onView()
    suspend fun onViewable()
    suspend fun onResume()
    suspend fun onPause()
    suspend fun onComplete()
    suspend fun onSkip()
    suspend fun onImpression()
    suspend fun onClick()
    suspend fun onClose()
    suspend fun onError()
}
