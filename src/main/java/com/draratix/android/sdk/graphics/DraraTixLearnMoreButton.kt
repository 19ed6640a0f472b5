package com.draratix.android.sdk.graphics

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.Button
import com.draratix.android.sdk.assert_.ThreadAssert

/**
 *  DraraTixLearnMoreButton opens the click through url of the ad.
 */
class DraraTixLearnMoreButton(context: Context, threadAssert: ThreadAssert) : Button(context) {

    init {
        // Checked before any view property is set.
        threadAssert.runningOnMainThread()
        text = "Learn more"
        setTextColor(Color.WHITE)
        // A lighter shade while pressed tells the press apart from the resting button.
        backgroundTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
            intArrayOf(PRESSED_COLOR, BUTTON_COLOR)
        )
    }

    companion object {
        private val BUTTON_COLOR = Color.rgb(21, 101, 192)
        private val PRESSED_COLOR = Color.rgb(66, 165, 245)
    }
}
