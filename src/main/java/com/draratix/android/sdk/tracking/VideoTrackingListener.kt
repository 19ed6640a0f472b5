package com.draratix.android.sdk.tracking

import android.widget.VideoView
import kotlinx.coroutines.delay

/**
 * Takes the playback events of a video ad and hands them on to the trackers added to it.
 */
interface VideoTrackingListener : VideoTracker {
    suspend fun onProgress(duration: Long, position: Long)

    suspend fun addTracker(tracker: VideoTracker)

    /**
     * While the video plays, feeds its duration and position to onProgress every 250 ms, until the
     * calling job is cancelled.
     */
    suspend fun trackProgress(videoView: VideoView) {
        // Never returns by itself; cancelling the calling job stops it at delay. A paused video is
        // polled but sends no progress.
        while (true) {
            if (videoView.isPlaying) {
                onProgress(videoView.duration.toLong(), videoView.currentPosition.toLong())
            }
            delay(250)
        }
    }
}
