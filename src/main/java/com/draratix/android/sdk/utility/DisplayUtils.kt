package com.draratix.android.sdk.utility

import android.content.Context
import kotlin.math.roundToInt

/**
 * Converts density-independent pixels to the screen's pixels.
 */
fun dpToPx(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density).roundToInt()
