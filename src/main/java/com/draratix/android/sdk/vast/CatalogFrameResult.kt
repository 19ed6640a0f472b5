package com.draratix.android.sdk.vast

/**
 * The answer of the catalog frame call for a VAST ad.
 */
sealed class CatalogFrameResult {
    class Success(val trampoline: Trampoline, val thankYouUrl: String) : CatalogFrameResult()

    /**
     * Failure carries no reason; the caller learns only that no trampoline came back.
     */
    object Failure : CatalogFrameResult()
}

/**
 * Where the viewing of a VAST ad is reported: its completion and the seconds watched.
 */
class Trampoline(val viewingId: String, val completionUrl: String, val durationUpdateUrl: String)
