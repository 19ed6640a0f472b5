package com.draratix.android.sdk.fullscreen

/**
 * Whether the ad is shown full screen.
 */
enum class FullScreenState
