package com.draratix.android.sdk.graphics

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.VideoView
import com.draratix.android.sdk.utility.dpToPx
import kotlinx.coroutines.delay

/**
 *  DraraTixVideoController is the bar at the bottom of the video: a progress bar that follows the
 *  video and a close button.
 */
class DraraTixVideoController(context: Context, hasWebView: Boolean) : RelativeLayout(context) {

    private val closeButton = Button(context)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        // The VAST controller lays the skip control and the learn more button above this bar, so
        // the bar needs an id.
        id = View.generateViewId()
        setBackgroundColor(BAR_COLOR)
        val padding = dpToPx(PADDING_DP, context)
        setPadding(padding, padding, padding, padding)

        closeButton.apply {
            // The progress bar's LEFT_OF rule needs this id.
            id = View.generateViewId()
            text = "Close"
            // When a web view follows, closing ends only the video, otherwise it ends the ad.
            contentDescription = if (hasWebView) "Close video" else "Close ad"
            setTextColor(Color.WHITE)
            // A lighter shade while pressed tells the press apart from the resting button.
            backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(BUTTON_PRESSED_COLOR, BUTTON_COLOR)
            )
        }
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_RIGHT)
            addRule(CENTER_VERTICAL)
        })

        progressBar.apply {
            progressTintList = ColorStateList.valueOf(PROGRESS_COLOR)
            progressBackgroundTintList = ColorStateList.valueOf(PROGRESS_TRACK_COLOR)
        }
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_LEFT)
            addRule(LEFT_OF, closeButton.id)
            addRule(CENTER_VERTICAL)
            // With the close button gone, the progress bar reaches the right edge of the bar.
            alignWithParent = true
            // Keeps a gap between the progress bar and the close button.
            rightMargin = padding
        })
    }

    fun setCloseButtonOnClickListener(listener: View.OnClickListener) {
        closeButton.setOnClickListener(listener)
    }

    fun setCloseButtonVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so alignWithParent lets the progress bar take the freed
        // space.
        closeButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Shows the position of the video until the calling coroutine is cancelled.
     */
    suspend fun updateProgress(videoView: VideoView) {
        while (true) {
            // The duration stays unknown (-1 or 0) until the video is prepared.
            val duration = videoView.duration
            // The progress bar is in milliseconds: with a max of 4000, a position of 1000 fills a
            // quarter.
            if (duration > 0) {
                progressBar.max = duration
                progressBar.progress = videoView.currentPosition
            }
            // The loop never returns normally. It ends when delay throws CancellationException
            // after cancellation.
            delay(PROGRESS_INTERVAL_MILLIS)
        }
    }

    companion object {
        private const val PROGRESS_INTERVAL_MILLIS = 250L
        private const val PADDING_DP = 8
        private val BAR_COLOR = Color.argb(160, 0, 0, 0)
        private val BUTTON_COLOR = Color.rgb(66, 66, 66)
        private val BUTTON_PRESSED_COLOR = Color.rgb(117, 117, 117)
        private val PROGRESS_COLOR = Color.rgb(255, 193, 7)
        private val PROGRESS_TRACK_COLOR = Color.rgb(120, 120, 120)

        @Suppress("UNUSED_PARAMETER")
        fun getLayoutParams(activity: Activity): RelativeLayout.LayoutParams {
            return RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }
    }
}
