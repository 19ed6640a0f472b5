package com.draratix.android.sdk.presentation

/**
 * Follows the state of the ad on screen; handed in by the SDK's caller.
 */
interface AdStateTracker {
    fun setAdState(adState: AdState)
}

/**
 * Presented is the only state an ad can be set to.
 */
enum class AdState {
    Presented
}
