package com.draratix.android.sdk.graphics

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.utility.dpToPx
import kotlin.math.ceil

/**
 *  DraraTixSkipControlView counts down the skip offset of the video in whole seconds while it is
 *  attached to a window. When the countdown reaches 0 it shows "Skip" and becomes clickable.
 */
class DraraTixSkipControlView(
    context: Context,
    skipOffsetMillis: Int,
    private val threadAssert: ThreadAssert
) : TextView(context) {

    interface SkipControllerListener {
        fun onCountdownFinished()
    }

    private val countdownHandler = Handler(Looper.getMainLooper())
    private var listener: SkipControllerListener? = null

    // A started second is counted as a whole one, so skipping never becomes possible before the
    // offset has passed.
    private var secondsLeft = ceil(skipOffsetMillis.coerceAtLeast(0) / 1000.0).toInt()
    private var countdownFinished = false

    /**
     * Each tick runs on the main looper one second after the last, then showCountdown schedules
     * the next.
     */
    private val countdownTick = Runnable {
        threadAssert.runningOnMainThread()
        secondsLeft--
        showCountdown()
    }

    init {
        // Until the countdown has finished the control is disabled and drawn in a dimmer colour.
        isEnabled = false
        text = "Skip in $secondsLeft"
        gravity = Gravity.CENTER
        // -state_enabled matches a disabled view. It comes first because the first matching state
        // set wins.
        setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                ),
                intArrayOf(DISABLED_TEXT_COLOR, PRESSED_TEXT_COLOR, TEXT_COLOR)
            )
        )
        setBackgroundColor(BACKGROUND_COLOR)
        val padding = dpToPx(PADDING_DP, context)
        setPadding(padding * 2, padding, padding * 2, padding)
    }

    fun setSkipControllerListener(listener: SkipControllerListener) {
        this.listener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new attach resumes the countdown from the seconds that are left.
        if (!countdownFinished) {
            showCountdown()
        }
    }

    override fun onDetachedFromWindow() {
        // secondsLeft keeps its value while detached. A second in progress is lost and is counted
        // again in full after reattaching.
        countdownHandler.removeCallbacks(countdownTick)
        super.onDetachedFromWindow()
    }

    // Clicks before the countdown has finished do nothing, even though the click listener made the
    // view clickable.
    override fun performClick(): Boolean {
        // isEnabled stays false until finishCountdown runs.
        if (!isEnabled) {
            return false
        }
        return super.performClick()
    }

    private fun showCountdown() {
        // Offsets of 0 or less give 0 seconds, so the first attach finishes at once. 5200 ms
        // counts down from 6.
        if (secondsLeft > 0) {
            text = "Skip in $secondsLeft"
            countdownHandler.postDelayed(countdownTick, ONE_SECOND_MILLIS)
        } else {
            finishCountdown()
        }
    }

    private fun finishCountdown() {
        // This guard keeps the listener from being called more than once.
        if (countdownFinished) {
            return
        }
        countdownFinished = true
        text = "Skip"
        isEnabled = true
        // A listener set after the countdown has finished is never called.
        listener?.onCountdownFinished()
    }

    companion object {
        private const val ONE_SECOND_MILLIS = 1000L
        private const val PADDING_DP = 8
        private val TEXT_COLOR = Color.WHITE
        private val PRESSED_TEXT_COLOR = Color.rgb(255, 193, 7)
        private val DISABLED_TEXT_COLOR = Color.rgb(170, 170, 170)
        private val BACKGROUND_COLOR = Color.argb(160, 0, 0, 0)
    }
}
